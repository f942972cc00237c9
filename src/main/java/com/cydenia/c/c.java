/*
 * Logs an exception at error level, tagged with the class's simple name.
 */
package com.cydenia.c;

import android.util.Log;

public final class c {

    public static void a(final Class<?> cls, final Exception e) {
        Log.e(cls.getSimpleName(), String.valueOf(e.getMessage()), e);
    }
}
