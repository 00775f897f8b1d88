// Stand-in for SafeDK's com.safedk.android.utils.Logger (the library is not served): only d(String), to Android's log.
package com.safedk.android.utils;

public final class Logger {
    public static void d(String msg) { android.util.Log.d("SafeDK", msg); }
}
