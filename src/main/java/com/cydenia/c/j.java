/*
 * Closing helpers that ignore failures: a Closeable is closed with any exception dropped, and an
 * HttpClient has its connection manager shut down. Both accept null.
 */
package com.cydenia.c;

import java.io.Closeable;

import org.apache.http.client.HttpClient;

public final class j {

    // 静默关闭流
    public static void a(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    // 关闭 HttpClient 的连接
    @SuppressWarnings("deprecation")
    public static void a(final HttpClient httpClient) {
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
