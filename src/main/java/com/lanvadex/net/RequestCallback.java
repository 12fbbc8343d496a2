/*
 * Callback pair for a request outcome, carrying result or error text.
 */
package com.lanvadex.net;

public interface RequestCallback {
	void onSuccess(String result);

	void onFailure(String error);
}
