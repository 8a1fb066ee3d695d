package com.jaldevex.app;

import static org.junit.Assert.assertEquals;

import com.jaldevex.BaseClass.MapManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {
	final MapManager manager = new MapManager(RuntimeEnvironment.getApplication());

	static String minutesAgo(long minutes) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - minutes * 60000);
	}

	@Test
	public void describesKnownCodesInOrderAndSkipsOthers() {
		assertEquals("紧急报警,非法开门报警,紧急报警,",
				manager.getUniAlertsDesc(new JSONArray(Arrays.asList("12289", "1", "12302", "12289"))));
		assertEquals("", manager.getUniAlertsDesc(new JSONArray()));
		assertEquals("设防,省电状态,", manager.getUniStatusDesc(new JSONArray(Arrays.asList("8193", "8197", "8196"))));
	}

	@Test
	public void statusIsMovingStillBlindOrOfflineWithTheLastCommaDropped() {
		String now = minutesAgo(0);
		assertEquals("行驶,设防, 60公里/小时", manager.getStatusDesc(now, 0, 60, "设防,", ""));
		assertEquals("静止,设防,紧急报警", manager.getStatusDesc(now, 2, 10, "设防,", "紧急报警,"));
		assertEquals("盲区", manager.getStatusDesc(now, 1, 20, "", ""));
		assertEquals("静止", manager.getStatusDesc(now, 3, 5, "", ""));
		assertEquals("离线2小时5分钟", manager.getStatusDesc(minutesAgo(125), 0, 60, "设防,", ""));
	}

	@Test
	public void toastCarNamesTheStateAndTheAction() {
		manager.ToastCar(2, "0");
		assertEquals("车辆处于熄火状态, 不能进行此操作", ShadowToast.getTextOfLatestToast());
		manager.ToastCar(0, "1");
		assertEquals("车辆处于启动状态, 不能进行此操作", ShadowToast.getTextOfLatestToast());
		manager.ToastCar(2, "1");
		assertEquals("开锁失败，当前为启动状态。", ShadowToast.getTextOfLatestToast());
		manager.ToastCar(3, "2");
		assertEquals("远程启动失败，当前为远程启动状态。", ShadowToast.getTextOfLatestToast());
		manager.ToastCar(0, "2");
		assertEquals("车辆处于远程启动状态, 不能进行此操作", ShadowToast.getTextOfLatestToast());
		manager.ToastCar(7, "1");
		assertEquals(5, ShadowToast.shownToastCount());
	}
}
