/*
 * One process-wide static flag; nothing in this class sets it.
 */
package com.lanvadex.msdk;

/**
 * SDK弹窗盖住游戏时为 true，此时悬浮窗保持隐藏
 */
public class FloatWindowState {
	public static boolean dialogShowing = false;
}
