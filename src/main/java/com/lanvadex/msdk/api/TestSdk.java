/*
 * In test mode, submitGameInfo only writes the kind and data to the debug log.
 */
package com.lanvadex.msdk.api;

import com.lanvadex.msdk.SdkLog;

import java.util.HashMap;

/**
 * 测试模式（配置 test=1）：回显游戏上报的数据
 */
public class TestSdk {

	public void submitGameInfo(String kind, HashMap<String, String> data) {
		SdkLog.debug("测试模式 submitGameInfo " + kind + " " + data);
	}
}
