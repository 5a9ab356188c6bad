// Stand-in for the QQ SDK's IUiListener: receives the outcome of a QQ sign-in, share or request.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
