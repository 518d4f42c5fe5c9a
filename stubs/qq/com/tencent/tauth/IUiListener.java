// Stand-in for the QQ SDK's com.tencent.tauth.IUiListener (the SDK is served by no registry):
// the callback a share reports to. Only the members the app calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
