/*
 * Callbacks a native ad delivers to its host. In the tests a filled slot gives success and then
 * content success, an unknown token gives an error, and each reported show or click gives one
 * call.
 */
package com.jallatix.android;

/**
 * 原生广告的回调
 */
public interface JallaTixAdNativeListener {

	void onJallaTixNativeSuccess(JallaTixAdNative adNative);

	void onJallaTixNativeError(JallaTixAdNative adNative, String error);

	void onJallaTixNativeShow(JallaTixAdNative adNative);

	void onJallaTixNativeClick(JallaTixAdNative adNative);

	void onJallaTixContentSuccess(JallaTixAdNative adNative);

	void onJallaTixContentFailed(JallaTixAdNative adNative, String error);

	void onJallaTixNativePopupWindow(JallaTixAdNative adNative);

	void onJallaTixNativeHideWindow(JallaTixAdNative adNative);
}
