/*
 * Lets SmartWebView launch file pickers through a host that later returns their results.
 */
package com.alrano;

import android.content.Intent;

public interface ActivityLauncher {
    void startActivityForResult(Intent intent, int code);
}
