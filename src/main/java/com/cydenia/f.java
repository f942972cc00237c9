/*
 * Forwards an engine event by name to the shared notification centre g, with the JSON data
 * unchanged.
 */
package com.cydenia;

import com.cydenia.c.g;

import org.json.JSONObject;

/**
 * 向广告引擎发送事件: 引擎在 g 上按事件名监听
 */
public final class f {

    private static final f A = new f();

    public static f a() {
        return A;
    }

    public void a(final String event, final JSONObject data) {
        g.a().c(event, data);
    }
}
