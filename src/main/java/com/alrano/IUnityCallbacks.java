/*
 * Unity-side receiver for Bridge's general, page-loading and page-finished string messages.
 */
package com.alrano;

public interface IUnityCallbacks {
	void onMessage(String message, String data);
	void onPageFinished(String message, String data);
	void onPageLoading(String message, String data);
}
