/*
 * Sends an HTTP POST with an optional string body through the HttpRequestTask run loop, in the
 * same way as the GET request. createHttpClient and createHttpParams set the timeouts and
 * HTTP/1.1, and createHttpRequest attaches the body and the caller's headers. handleResponse
 * reports the status, an optional body and the selected headers as JSON to notifyResponse, using 1
 * for success and 9 for failure.
 */
package com.cydenia.a;

import android.text.TextUtils;

import com.cydenia.plugin.CydeNiaCallbackContext;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PostRequest extends HttpRequestTask {

    public static final String PARAM_DATA = "data";

    protected String mData ;

    public PostRequest(final String url, final String data) {
        // Defaults: no callback, no extra headers, priority 400, no response body, 5-second
        // timeout, no header capture and UTF-8 decoding.
        this(null, url, null, data, 400, false, 5, null, "UTF-8");
    }

    public PostRequest(final CydeNiaCallbackContext callbackContext,
            final String url, final JSONObject requestHeader, final String data,
            final int priority, final boolean returnResponses, final int timeout,
            final JSONObject responseHead, final String charset) {
        super(callbackContext, url, requestHeader, priority, returnResponses, timeout, responseHead, charset);
        mData = data;
    }

    @Override
    public HttpRequestBase createHttpRequest(){
        final HttpPost httpPost = new HttpPost(mUrl);
        // Null or empty data sends a POST with no entity.
        if (!TextUtils.isEmpty(mData)) {
            // 设置传递的 POST 参数
            try {
                // The body is always encoded as UTF-8 here, while mCharset only affects how the
                // reply is decoded. If the encoding were rejected, the exception is ignored and
                // the request goes out without a body.
                httpPost.setEntity(new StringEntity(mData, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {

            }
        }

        if (mRequestHeader != null) {
            Iterator<String> iterator = mRequestHeader.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = mRequestHeader.optString(key);
                // Caller headers are applied after the entity, and setHeader replaces an earlier
                // value, so each name appears once.
                httpPost.setHeader(key, value);
            }
        }

        return httpPost;
    }

    @Override
    public HttpParams createHttpParams() {
        final HttpParams httpParams = new BasicHttpParams();
        // 设置链接超时和 Socket 超时
        httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mTimeout);
        // mTimeout is already in milliseconds, so a 5-second timeout gives 5000 ms for both
        // connecting and reading.
        httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, mTimeout);
        // 设置 Http 协议的版本
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        return httpParams;
    }

    @Override
    public HttpClient createHttpClient() {
        // run calls this once per task, so each task gets its own client.
        return new DefaultHttpClient(createHttpParams());
    }

    @Override
    public void handleResponse(final HttpResponse httpResponse) {
        boolean isSucceed = false;
        // 以JSON返回对应的数据
        JSONObject jsonObject = new JSONObject();
        if (httpResponse != null) {
            // A null response means every attempt threw, so the result is 9 with an empty JSON.
            final int stateCode = httpResponse.getStatusLine().getStatusCode();
            try {
                jsonObject.put("stateCode", stateCode);

                // The body is decoded with mCharset only when asked for and the status is exactly
                // 200. Other statuses still succeed with just stateCode, because only exceptions
                // count as failure.
                if (mReturnResponses && stateCode == HttpStatus.SC_OK) {
                    final HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        jsonObject.put("response", EntityUtils.toString(httpEntity, mCharset));
                    }
                }
                // Adds the wanted response headers under responseHeaders when the caller listed
                // any.
                setResponseHeader(jsonObject, httpResponse.getAllHeaders());
                isSucceed = true;
            } catch (Exception e) {
                com.cydenia.c.c.a(getClass(), e);
            }
        }
        // 1 reports success and fires the listener's success hook; 9 fires its failure hook.
        notifyResponse(isSucceed ? 1 : 9, jsonObject);
    }


}
