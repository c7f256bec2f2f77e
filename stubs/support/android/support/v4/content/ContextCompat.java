// Stand-in for the support library's ContextCompat (served only as an AAR): the one member Bridge
// calls, handed on to the framework. Compiled with the plug-in, left out of its jar.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // This stub uses the API 23 Context method. The support library calls checkPermission with
        // this process's pid and uid, and throws on a null permission.
        return context.checkSelfPermission(permission);
    }
}
