/*
 * Static relay between native Android code and a Unity-side IUnityCallbacks listener.
 * registerCallbackHandler must run first: it stores the listener and activity and creates the
 * Handler that every Send method and OpenURL post through. Until then, those posts are dropped.
 * OpenURL packs the URL into a Bundle for a WebViewFragment, and SaveCookie persists WebView
 * cookies.
 */
package com.alrano;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class Bridge
{
	private static IUnityCallbacks unityCallback;
	/**
	 * Bound to the Looper of the thread that first calls registerCallbackHandler; later
	 * registrations keep this original handler.
	 */
	private static Handler unityMainThreadHandler;
	public static Activity unityActivity;

	public static void registerCallbackHandler( IUnityCallbacks callback, Activity activity )
	{
		unityCallback = callback;
		unityActivity = activity;

		if(unityMainThreadHandler == null){
			unityMainThreadHandler = new Handler();
		}

		// Posted through the handler just created, so it reaches the callback on a later loop
		// pass, not synchronously.
		SendMessageToUnity( "WebViewBridge", "Callback reqister success" );

		// Only the write permission is checked, but both storage permissions are requested
		// together with request code 0, so the outcome arrives in the activity's permission
		// callback.
		int permissionCheck = ContextCompat.checkSelfPermission(unityActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(Bridge.unityActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
		}
	}

	/**
	 * Run the specified Runnable in the Unity main thread.
	 * @param runnable the Runnable to be run in the Unity main thread
	 */
	private static void runOnUnityThread( Runnable runnable )
	{
		// With no handler registered, or a null runnable, the work is silently dropped rather than
		// run on the caller's thread.
		if( unityMainThreadHandler != null && runnable != null ) {
			unityMainThreadHandler.post( runnable );
		}
	}

	public static void SendMessageToUnity(final String message, final String data)
	{
		runOnUnityThread( new Runnable() {
			public void run() {
				// The callback is read when the runnable runs, not when it is posted, so a
				// re-registration in between redirects the message.
				if (unityCallback != null) {
					unityCallback.onMessage(message, data);
				}
			}
		} );
	}

	public static void SendOnPageFinished(final String message, final String data)
	{
		runOnUnityThread( new Runnable() {
			public void run() {
				if (unityCallback != null) {
					unityCallback.onPageFinished(message, data);
				}
			}
		} );
	}

	public static void SendOnPageLoading(final String message, final String data)
	{
		runOnUnityThread( new Runnable() {
			public void run() {
				if (unityCallback != null) {
					unityCallback.onPageLoading(message, data);
				}
			}
		} );
	}

	public static void OpenURL(final String URL) {
		Bundle args = new Bundle();
		args.putString(WebViewFragment.EXTRA_URL, URL);
		ShowDialogFragment(args);
	}

	private static void ShowDialogFragment(final Bundle args)
	{
		runOnUnityThread( new Runnable() {
			@Override
			public void run() {
				WebViewFragment dialog = new WebViewFragment();
				dialog.setArguments( args );
				dialog.Show();
			}
		});
	}

	public static void SaveCookie()
	{
		// Unity is told of success before the flush runs, so the message does not confirm that
		// cookies were written.
		Bridge.SendMessageToUnity("SaveCookie", "success");

		// Devices at API 22 and above persist cookies with CookieManager.flush; older ones fall
		// back to the deprecated CookieSyncManager.sync.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			CookieManager.getInstance().flush();
		} else {
			@SuppressWarnings("deprecation")
			CookieSyncManager cookieSyncManager= CookieSyncManager.getInstance();
			cookieSyncManager.sync();
		}
	}
}
