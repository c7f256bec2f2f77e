/*
 * Show adds the dialog to the Unity activity's fragment manager under the tag that callers use to
 * look it up. onCreateView then builds the SmartWebView, ties page start and finish to Bridge, and
 * loads the URL taken from the arguments. Because webView is only set in onCreateView,
 * onActivityResult relies on the view having been created first.
 */
package com.alrano;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Dialog over the Unity activity that shows the page under EXTRA_URL in a SmartWebView, relays its
 * load events to Unity and hands file chooser results back to the view.
 */
public class WebViewFragment extends DialogFragment implements ActivityLauncher
{
	public static final String EXTRA_URL = "url";
	private SmartWebView webView;

	public void Show()
	{
		show(Bridge.unityActivity.getFragmentManager(), "WebViewFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		webView = new SmartWebView(getActivity(), this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Bridge.SendOnPageLoading("WebView.onPageStarted", url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Bridge.SendOnPageFinished("WebView.onPageFinished", url);
			}
		});
		// The arguments must already hold EXTRA_URL when the fragment is shown, because Show sets
		// none.
		webView.loadUrl(getArguments().getString(EXTRA_URL));
		return webView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		webView.onActivityResult(requestCode, resultCode, data);
	}
}
