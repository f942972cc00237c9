/*
 * Static registry of engine WebViews keyed by id in a concurrent map. Storing under an existing id
 * replaces the old view, and unknown ids give null.
 */
package com.cydenia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告引擎的 WebView, 按 id 保存
 */
public final class p {

    private static final Map<String, s> A = new ConcurrentHashMap<String, s>();

    public static void a(final String id, final s webview) {
        A.put(id, webview);
    }

    public static boolean h(final String id) {
        return A.containsKey(id);
    }

    public static s f(final String id) {
        return A.get(id);
    }
}
