// Stand-in for the support library's ActivityCompat (served only as an AAR): the one member Bridge
// calls, handed on to the framework. Compiled with the plug-in, left out of its jar.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // This stub always calls the framework method, which exists from API 23. Below that level,
        // the support library instead reports the current grant results to the activity.
        activity.requestPermissions(permissions, requestCode);
    }
}
