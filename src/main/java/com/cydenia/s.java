/*
 * A WebView that keeps the frame rectangle it was created with and returns that same object from
 * g.
 */
package com.cydenia;

import android.content.Context;
import android.graphics.Rect;
import android.webkit.WebView;

/**
 * 广告引擎的 WebView
 */
public class s extends WebView {

    private final Rect mFrame;

    public s(final Context context, final Rect frame) {
        super(context);
        mFrame = frame;
    }

    public Rect g() {
        return mFrame;
    }
}
