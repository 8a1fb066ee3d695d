package com.jaldevex.app;

import static org.junit.Assert.assertEquals;

import com.jaldevex.BaseClass.GetSystem;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class GetSystemTest {
	final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void changeTimeGivesLocalTimeInEachFormat() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		assertEquals("2026-12-16 15:05:09", GetSystem.ChangeTime("2026-12-16T07:05:09.123Z", 0));
		assertEquals("2026-12-17", GetSystem.ChangeTime("2026-12-16T20:00:00.000Z", 1));
		assertEquals("2026-12-16 15:05", GetSystem.ChangeTime("2026-12-16T07:05:09.123Z", 2));
	}

	@Test(expected = IllegalArgumentException.class)
	public void changeTimeRefusesAnotherFormat() {
		GetSystem.ChangeTime("2026-12-16 07:05:09", 0);
	}

	@Test
	public void offlineTimeCountsMinutesHoursAndDays() {
		String fiveMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - 300500);
		assertEquals(5, GetSystem.GetTimeDiff(fiveMinutesAgo));
		assertEquals("5分钟", GetSystem.ShowOfflineTime(5));
		assertEquals("2小时5分钟", GetSystem.ShowOfflineTime(125));
		assertEquals("1天0小时5分钟", GetSystem.ShowOfflineTime(1445));
		assertEquals("1天2小时5分钟", GetSystem.ShowOfflineTime(1565));
	}

	@Test
	public void namesEachCommand() {
		String[] names = { "SF", "设防", "CF", "撤防", "GS", "关锁", "KS", "开锁", "QD", "启动", "XH", "熄火", "DW", "定位", "ZZ", "" };
		for (int i = 0; i < names.length; i += 2) {
			assertEquals(names[i + 1], GetSystem.GetCmdName(names[i]));
		}
	}
}
