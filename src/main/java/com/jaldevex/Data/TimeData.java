/*
 * Plain holder that pairs a SIM number with a command string and an int count, with getters,
 * setters and a toString for logging.
 */
package com.jaldevex.Data;

public class TimeData {

	public String sim;
	public int times;
	public String cmd;//命令
	public String getSim() {
		return sim;
	}
	public void setSim(String sim) {
		this.sim = sim;
	}
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	@Override
	public String toString() {
		return "TimeData [sim=" + sim + ", times=" + times + ", cmd=" + cmd
				+ "]";
	}
}
