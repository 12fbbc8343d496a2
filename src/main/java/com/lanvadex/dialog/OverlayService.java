/*
 * Bound service that owns one OverlayWindow and lets a bound client show, hide, update or destroy
 * it through the instance LocalBinder returns. The window is built in onCreate only when overlay
 * drawing is allowed, so each control method checks for null and does nothing when no window
 * exists.
 */
package com.lanvadex.dialog;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.lanvadex.msdk.api.AccountConstants;

public class OverlayService extends Service {
	private OverlayWindow overlayWindow;

    @SuppressLint("NewApi")
    public boolean canDrawOverlays() {

        // SYSTEM_ALERT_WINDOW permission not granted
        if (!Settings.canDrawOverlays(this)) {
            return false;
        }else{
        	return true;
        }

    }

    public void updateWindow(){
    	if(overlayWindow !=null && AccountConstants.account!=""){
    		overlayWindow.update();
    	}
    }
    
	public void showWindow() {
		if (overlayWindow != null) {
			overlayWindow.show();
		}
	}

	public void hideWindow() {
		if (overlayWindow != null) {
			overlayWindow.hide();
		}
	}

	public void destroyWindow() {
		if (overlayWindow != null) {
			overlayWindow.destroy();
		}
		// Clearing the field turns later show, hide and update calls into no-ops, and a second
		// destroy call is harmless.
		overlayWindow = null;
	}

	public class LocalBinder extends Binder {
		public OverlayService getService() {
			return OverlayService.this;
		}
	}


	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Android 8.0及以上且targetSdkVersion大于22时，只有获得悬浮窗权限才创建悬浮窗
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final int targetSdkVersion = this.getApplicationContext().getApplicationInfo().targetSdkVersion;
            // Overlay permission is checked only on Android 8.0 and above with a target SDK above
            // 22; in every other case the window is built without checking. If permission is
            // missing, overlayWindow stays null.
            if (targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {

                if (!canDrawOverlays()) {
                } else {
                	overlayWindow = new OverlayWindow(this);
                }
            } else {
        		overlayWindow = new OverlayWindow(this);
            }
        } else {
        	overlayWindow = new OverlayWindow(this);
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		destroyWindow();
	}
}
