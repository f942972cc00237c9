/*
 * Main-thread helpers: c tells whether the caller runs on the main looper, and b makes a new
 * Handler that posts to that looper.
 */
package com.cydenia.plugin;

import android.os.Handler;
import android.os.Looper;

public final class l {

    private static final l A = new l();

    public static l a() {
        return A;
    }

    // 是否在主线程
    public static boolean c() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Handler b() {
        return new Handler(Looper.getMainLooper());
    }
}
