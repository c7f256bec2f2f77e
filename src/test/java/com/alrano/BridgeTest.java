/*
 * Registers a recorder through Bridge on a Robolectric activity, calls Bridge's static entry
 * points and compares the ordered strings collected in calls. Delivery to Unity is queued on the
 * main looper, so each test idles before it asserts, and the registration greeting always sits at
 * index 0. The file-chooser tests play the web engine by calling the view's WebChromeClient
 * directly. They feed results either through the activity or straight to
 * SmartWebView.onActivityResult.
 */
package com.alrano;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.alrano.SmartWebView.FILECHOOSER_RESULTCODE;
import static com.alrano.SmartWebView.REQUEST_SELECT_FILE;
import static com.alrano.UnityHostExample.anyFile;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebChromeClient;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Drives the plug-in as Unity does: through Bridge, with a plain Activity. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	static final Uri FILE = Uri.parse("content://files/1");
	/**
	 * Every recorder writes to this one list, so the name prefix on each entry shows which handler
	 * got the event and in what order.
	 */
	final List<String> calls = new ArrayList<>();
	Activity game;

	IUnityCallbacks recorder(String name) {
		return new IUnityCallbacks() {
			public void onMessage(String message, String data) { calls.add(name + " onMessage " + message + " " + data); }
			public void onPageFinished(String message, String data) { calls.add(name + " onPageFinished " + message + " " + data); }
			public void onPageLoading(String message, String data) { calls.add(name + " onPageLoading " + message + " " + data); }
		};
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void register() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Bridge.registerCallbackHandler(recorder("a"), game);
		idle();
	}

	SmartWebView openPage() {
		Bridge.OpenURL("https://example.org/");
		idle();
		// The lookup uses the tag that WebViewFragment.Show uses, and the fragment's view is the
		// SmartWebView that onCreateView returns.
		DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("WebViewFragment");
		assertTrue(dialog.getDialog().isShowing());
		return (SmartWebView) dialog.getView();
	}

	/** The intent that the last chooser started, checked for its request code. */
	Intent started(int requestCode) {
		// Peeking checks the request code without consuming the start, and the get then removes
		// it, so the next call sees the next start.
		assertEquals(requestCode, shadowOf(game).peekNextStartedActivityForResult().requestCode);
		return shadowOf(game).getNextStartedActivityForResult().intent;
	}

	@Test
	public void registeringGreetsUnityAndAsksForStorageOnlyWhenMissing() {
		assertEquals(asList("a onMessage WebViewBridge Callback reqister success"), calls);
		PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		assertEquals(0, asked.requestCode);
		assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, asked.requestedPermissions);

		// Granting only WRITE_EXTERNAL_STORAGE is enough for the next registration to ask for
		// nothing.
		shadowOf(game.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		Activity granted = Robolectric.buildActivity(Activity.class).setup().get();
		Bridge.registerCallbackHandler(recorder("a"), granted);
		assertNull(shadowOf(granted).getLastRequestedPermission());
	}

	@Test
	public void eachEventReachesItsOwnMethodAndFollowsReRegistration() {
		calls.clear();
		Bridge.SendMessageToUnity("m", "1");
		Bridge.SendOnPageLoading("l", "2");
		Bridge.SendOnPageFinished("f", "3");
		idle();
		// This is sent before b registers yet is delivered to b, because queued messages pick
		// their handler only when the looper runs; b's greeting follows it.
		Bridge.SendMessageToUnity("late", "4");
		Bridge.registerCallbackHandler(recorder("b"), game);
		idle();
		assertEquals(asList("a onMessage m 1", "a onPageLoading l 2", "a onPageFinished f 3", "b onMessage late 4",
				"b onMessage WebViewBridge Callback reqister success"), calls);
	}

	@Test
	public void openUrlShowsThePageAndRelaysItsLoad() {
		SmartWebView page = openPage();
		ShadowWebView engine = shadowOf(page);
		assertEquals("https://example.org/", engine.getLastLoadedUrl());
		// The test stands in for the engine by calling the client's callbacks itself.
		engine.getWebViewClient().onPageStarted(page, "https://example.org/", null);
		engine.getWebViewClient().onPageFinished(page, "https://example.org/");
		idle();
		// subList(1, 3) skips the greeting recorded at registration.
		assertEquals(asList("a onPageLoading WebView.onPageStarted https://example.org/",
				"a onPageFinished WebView.onPageFinished https://example.org/"), calls.subList(1, 3));
	}

	@Test
	public void saveCookieReportsSuccess() {
		Bridge.SaveCookie();
		idle();
		assertEquals("a onMessage SaveCookie success", calls.get(1));
	}

	@Test
	public void pageFileRequestsAreAnsweredOnceWithThePickOrNull() {
		SmartWebView page = openPage();
		WebChromeClient engine = shadowOf(page).getWebChromeClient();
		List<String> got = new ArrayList<>();
		assertTrue(engine.onShowFileChooser(page, uris -> got.add("1 " + Arrays.toString(uris)), anyFile()));
		// The result travels through the activity and the fragment to the view, which answers
		// callback 1 with a one-element array.
		shadowOf(game).receiveResult(started(REQUEST_SELECT_FILE), RESULT_OK, new Intent().setData(FILE));
		assertEquals(asList("1 [content://files/1]"), got);
		// A repeated result adds nothing, since callback 1 was already answered.
		page.onActivityResult(REQUEST_SELECT_FILE, RESULT_OK, new Intent().setData(FILE));
		engine.onShowFileChooser(page, uris -> got.add("2 " + Arrays.toString(uris)), anyFile());
		// Opening a second chooser while callback 2 is pending answers 2 with null.
		engine.onShowFileChooser(page, uris -> got.add("3 " + Arrays.toString(uris)), anyFile());
		// A result under the single-file code leaves the pending callback 3 alone, and the cancel
		// after it gives 3 null through parseResult.
		page.onActivityResult(FILECHOOSER_RESULTCODE, RESULT_OK, new Intent().setData(FILE));
		page.onActivityResult(REQUEST_SELECT_FILE, RESULT_CANCELED, null);
		assertEquals(asList("1 [content://files/1]", "2 null", "3 null"), got);
	}

	@Test
	public void withoutAChooserTheRequestIsDeclinedWithAToast() {
		SmartWebView page = openPage();
		// checkActivities(true) makes starting an intent that no activity resolves fail, so no
		// chooser can open.
		shadowOf(game.getApplication()).checkActivities(true);
		assertFalse(shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> fail(), anyFile()));
		// No callback is left waiting after the refusal.
		assertNull(page.uploadMessage);
		assertEquals("Cannot Open File Chooser", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void belowLollipopTheSingleFileChooserGetsThePick() {
		SmartWebView page = openPage();
		int sdk = Build.VERSION.SDK_INT;
		// Setting SDK_INT to 19 forces the pre-Lollipop path, and the finally block restores the
		// real value for the tests that run later.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		try {
			List<Uri> got = new ArrayList<>();
			shadowOf(page).getWebChromeClient().openFileChooser(got::add, "*/*", "");
			started(FILECHOOSER_RESULTCODE);
			page.onActivityResult(FILECHOOSER_RESULTCODE, RESULT_OK, new Intent().setData(FILE));
			assertEquals(asList(FILE), got);
			// A REQUEST_SELECT_FILE result at this point is not passed on and is reported with the
			// toast instead.
			page.onActivityResult(REQUEST_SELECT_FILE, RESULT_OK, null);
			assertEquals("Failed to Upload Image", ShadowToast.getTextOfLatestToast());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}
