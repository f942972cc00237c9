/*
 * Sends a GET request that is tied to a track file, and passes that file to com.cydenia.c.d.b when
 * the server answers 200. The file constructor takes its URL from com.cydenia.c.d.a(file) and
 * keeps the given file. The callback constructor creates a new file named from the current time in
 * seconds and a random UUID, then passes the file and the URL to com.cydenia.c.d.a. Retries and
 * the pause between them come from the base run loop.
 */
package com.cydenia.a;

import android.text.format.Time;

import com.cydenia.plugin.CydeNiaCallbackContext;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

final public class TrackRequest extends GetRequest {

    private File mTrackFile;
    /**
     * Shared by all instances and reset to the current time in each constructor that creates a
     * file.
     */
    private static Time sTime = new Time();

    public TrackRequest(final File file, final long requestInterval, final int retryNumber) throws IOException {
        // With isSelfTrack false, the private constructor returns before creating a file.
        // mTrackFile and mRequestInterval are set afterwards, so the given file is reused.
        // Defaults: priority 200, 5-second timeout, no body.
        this(null, com.cydenia.c.d.a(file), null, 200, false, 5, false, null, retryNumber, "UTF-8");
        mTrackFile = file;
        mRequestInterval = requestInterval;
    }

    /**
     * 
     * @param callbackContext   回调接口,可空
     * @param url               请求的Url
     * @param requestHeader     Http头部参数
     * @param priority          请求优先级
     * @param returnResponses   是否返回响应内容
     * @param timeout           超时时间
     * @param responseHead      需要返回的头部参数,可空
     * @param charset           编码
     */
    public TrackRequest(final CydeNiaCallbackContext callbackContext,
                        final String url, final JSONObject requestHeader, final int priority,
            final boolean returnResponses, final int timeout,
            final JSONObject responseHead, final int retryNumber, final String charset) throws IOException {
        this(callbackContext, url, requestHeader, priority, returnResponses, timeout, true, responseHead, retryNumber, charset);      
    }

    private TrackRequest(final CydeNiaCallbackContext callbackContext,
            final String url, final JSONObject requestHeader, final int priority, final boolean returnResponses,
            final int timeout,final boolean isSelfTrack, final JSONObject responseHead,
            final int retryNumber, final String charset) throws IOException {
        super(callbackContext, url, requestHeader, priority, returnResponses, timeout, responseHead, charset);
        // Stored here so the base run loop can use it as the number of extra attempts.
        this.mRetryNumber = retryNumber;

        if (!isSelfTrack) {
            return ;
        }

        sTime.setToNow();
        // A millisecond value of 12345678 gives 12345, so the name becomes 12345_<uuid>.dat; the
        // UUID keeps names distinct within the same second.
        final String newTrackPath = com.cydenia.e.b + "Track/" + (sTime.toMillis(true) / 1000L) + "_"
                + UUID.randomUUID() + ".dat";
        this.mTrackFile = new File(newTrackPath);

        if (!mTrackFile.getParentFile().exists()) mTrackFile.getParentFile().mkdirs();

        com.cydenia.c.d.a(mTrackFile, mUrl, false);
    }
    
    @Override
    public final void handleResponse(HttpResponse httpResponse) {
        // Only an exact 200 leads to com.cydenia.c.d.b. Every reply, including null, still goes to
        // GetRequest.handleResponse, so the caller always gets a result.
        if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            com.cydenia.c.d.b(mTrackFile);
        }
        super.handleResponse(httpResponse);
    }


}
