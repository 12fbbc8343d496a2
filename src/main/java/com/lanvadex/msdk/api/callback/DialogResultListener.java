/*
 * Listener receiving a dialog's result code and a Bundle of data.
 */
package com.lanvadex.msdk.api.callback;

import android.os.Bundle;

public interface DialogResultListener {
	public void onResult(int code, Bundle data);
}
