/*
 * Takes the plug-in through one host session in order and prints each callback. The session
 * registers, opens the url property, replays the page's start and finish, answers one file request
 * with the pick property, and then saves cookies. anyFile also serves BridgeTest as the page's
 * file input.
 */
package com.alrano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part, with Robolectric as the Android host and the test standing in for the web
 * engine: mvn -q test -Dtest=UnityHostExample -Durl=PAGE -Dpick=URI (an empty pick cancels).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	/** The page's file input: asks for any file through a GET_CONTENT intent. */
	static WebChromeClient.FileChooserParams anyFile() {
		return new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] {"*/*"}; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() {
				return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
			}
		};
	}

	@Test
	public void run() {
		String pick = System.getProperty("pick", "");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Bridge.registerCallbackHandler(new IUnityCallbacks() {
			public void onMessage(String message, String data) { System.out.println("onMessage: " + message + " | " + data); }
			public void onPageFinished(String message, String data) { System.out.println("onPageFinished: " + message + " | " + data); }
			public void onPageLoading(String message, String data) { System.out.println("onPageLoading: " + message + " | " + data); }
		}, game);
		Bridge.OpenURL(System.getProperty("url", "about:blank"));
		// Idling lets the dialog show and create its view before the fragment is looked up.
		shadowOf(Looper.getMainLooper()).idle();

		SmartWebView page = (SmartWebView) game.getFragmentManager().findFragmentByTag("WebViewFragment").getView();
		String url = shadowOf(page).getLastLoadedUrl();
		// The events carry the URL that was actually loaded, which is about:blank when -Durl is
		// not given.
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(page).getWebChromeClient().onShowFileChooser(page,
				uris -> System.out.println("page received: " + Arrays.toString(uris)), anyFile());
		// Reusing the intent that the chooser started lets receiveResult route the answer back to
		// that same request.
		Intent chooser = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).receiveResult(chooser, pick.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				pick.isEmpty() ? null : new Intent().setData(Uri.parse(pick)));
		Bridge.SaveCookie();
		shadowOf(Looper.getMainLooper()).idle();
		// The fresh activity holds no storage permission, so registration will have asked for it.
		System.out.println("permissions asked: " + Arrays.toString(shadowOf(game).getLastRequestedPermission().requestedPermissions));
	}
}
