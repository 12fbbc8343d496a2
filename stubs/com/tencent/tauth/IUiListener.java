// Stand-in for QQ sign-in SDK's IUiListener, as LoginManager implements it; not the real SDK.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
