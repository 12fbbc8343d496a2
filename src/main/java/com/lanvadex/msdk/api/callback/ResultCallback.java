/*
 * Callback receiving a result either as a Bundle or as a String.
 */
package com.lanvadex.msdk.api.callback;

import android.os.Bundle;

public interface ResultCallback {
	void onResult(Bundle data);

    void onResult(String data);
}
