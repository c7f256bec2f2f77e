/*
 * WebView subclass that enables JavaScript, DOM storage and file access, and routes HTML
 * file-input requests through an ActivityLauncher. When a page asks for a file, the inner chrome
 * client stores the page's callback in uploadMessage (API 21+) or mUploadMessage (older hooks) and
 * launches a picker with a matching request code. The host must forward its onActivityResult to
 * this view, which hands the chosen URIs back to the stored callback and clears it. Only the
 * public constructor wires in the launcher and settings.
 */
package com.alrano;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

public class SmartWebView extends WebView {
    /**
     * Request code for the API 21+ chooser path; onActivityResult matches it only when running on
     * Lollipop or later.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Request code for the pre-Lollipop openFileChooser path.
     */
    public final static int FILECHOOSER_RESULTCODE = 10;
    /**
     * MIME filter that admits every file type in the legacy picker intents.
     */
    private static final String ALLOWED_FILES = "*/*";
    /**
     * Pending callback from onShowFileChooser; non-null means the page is still waiting for a
     * selection.
     */
    public ValueCallback<Uri[]> uploadMessage;
    private ValueCallback<Uri> mUploadMessage;
    private ActivityLauncher activityLauncher;

    public SmartWebView(Context context, ActivityLauncher activityLauncher) {
        super(context);
        this.activityLauncher = activityLauncher;
        init();
    }

    /**
     * Neither of these constructors stores a launcher or calls init, so a view built this way
     * keeps default settings and a null activityLauncher.
     */
    private SmartWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private SmartWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(){
        setWebChromeClient(new SmartWebChromeClient());

        WebSettings mWebSettings = getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setAllowContentAccess(true);
        // Pages loaded from file URLs get no cross-origin access, even though file and content
        // access are enabled above.
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
    }

    /**
     * Returning true marks the view as a text editor to the input method framework, so the soft
     * keyboard can be shown for page inputs.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /**
     * Assumes the view was built with an Activity context; any other Context makes this cast throw
     * ClassCastException.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    @SuppressLint("WrongConstant")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result is reported to Unity before any filtering, including results unrelated to
        // file selection.
        Bridge.SendMessageToUnity("WebView.onActivityResult", "requestCode: " +requestCode+ " resultCode:" + resultCode);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Results for other request codes, or arriving with no pending callback, are ignored
            // on this path.
            if (requestCode != REQUEST_SELECT_FILE || uploadMessage == null)
                return;

            // parseResult yields null when the picker was cancelled, which tells the page no file
            // was chosen; the callback is then cleared because it may be used only once.
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;

        } else {
            // On older devices, any other request code is treated as a failed upload and shown as
            // a toast.
            if (requestCode != FILECHOOSER_RESULTCODE) {
                Toast.makeText(getActivity().getApplicationContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
            } else {
                if (mUploadMessage == null)
                    return;
                // For example, a cancelled picker returns RESULT_CANCELED, so result is null even
                // if data is present.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                Log.d("kokosoft", "result : "+ result);
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }

    }

    private class SmartWebChromeClient extends WebChromeClient{

        //For Android 5.0+
        @Override
        @SuppressLint("WrongConstant")
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A new request while one is pending first completes the old callback with null, so
            // the earlier file input is not left waiting.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;

            try {
                // createIntent builds the picker from the page's accept types; the selection comes
                // back through onActivityResult with REQUEST_SELECT_FILE.
                activityLauncher.startActivityForResult(fileChooserParams.createIntent(), REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                // Returning false after clearing the callback tells the WebView the chooser was
                // not shown, and the callback is not invoked here.
                uploadMessage = null;
                Toast.makeText(SmartWebView.this.getActivity().getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

        /**
         * acceptType and capture are ignored in favour of ALLOWED_FILES, and a pending
         * mUploadMessage is replaced without being completed.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(ALLOWED_FILES);
            activityLauncher.startActivityForResult(Intent.createChooser(intent, "File Browser"),  FILECHOOSER_RESULTCODE);
        }

        /**
         * Single-argument variant that opens the same picker under a different chooser title and
         * also overwrites any pending callback.
         */
        protected void openFileChooser(ValueCallback<Uri> uploadMsg){
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(ALLOWED_FILES);
            activityLauncher.startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);
        }
    }
}
