/*
 * Callback receiving an int status code and a Bundle of result data.
 */
package com.lanvadex.msdk.api.callback;

import android.os.Bundle;

public interface StatusCallback {
    /**
     * resultCode 为 1 时表示成功
     */
	void onResult(int resultCode, Bundle data);
	
}
