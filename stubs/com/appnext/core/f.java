// Stand-in for the Appnext SDK's error reporter: writes the error to the Android log.
package com.appnext.core;

import android.util.Log;

public class f {
    public static void c(Throwable t) {
        Log.e("appnext", "error", t);
    }
}
