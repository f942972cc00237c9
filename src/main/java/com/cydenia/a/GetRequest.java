/*
 * Issues an HTTP GET through the HttpRequestTask run loop. createHttpClient builds a client from
 * createHttpParams, and createHttpRequest builds the HttpGet with the caller's headers.
 * handleResponse turns the reply into a JSON result for notifyResponse. The download and tracking
 * requests extend this class, overriding request building and response handling.
 */
package com.cydenia.a;

import com.cydenia.plugin.CydeNiaCallbackContext;

import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetRequest extends HttpRequestTask {

    public GetRequest(final String url) {
        // Defaults: no callback, priority 100, no response body, 5-second timeout, no header
        // capture and UTF-8.
        this(null, url, null, 100, false, 5, null, "UTF-8");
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
    public GetRequest(final CydeNiaCallbackContext callbackContext,
            final String url, final JSONObject requestHeader, final int priority,
            final boolean returnResponses, final int timeout, final JSONObject responseHead,
            final String charset) {
        super(callbackContext, url, requestHeader, priority, returnResponses, timeout, responseHead, charset);
    }

    @Override
    public HttpRequestBase createHttpRequest() {
        final HttpGet httpGet = new HttpGet(mUrl);
        if (mRequestHeader != null) {
            // Each key of the header JSON becomes one header. optString turns non-string values
            // into text, and setHeader replaces an earlier value, so each name is sent once.
            Iterator<String> iterator = mRequestHeader.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = mRequestHeader.optString(key);
                httpGet.setHeader(key, value);
            }
        }
        return httpGet;
    }

    @Override
    public HttpParams createHttpParams() {
        final HttpParams httpParams = new BasicHttpParams();
        // 设置链接超时和 Socket 超时
        httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, mTimeout);
        // mTimeout is already in milliseconds, because the base constructor multiplies seconds by
        // 1000, so 5 gives 5000 ms for connecting and for each socket read.
        httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, mTimeout);
        // 设置 Http 协议的版本
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        // This sets the default content charset; the reply body is decoded with mCharset in
        // handleResponse.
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
        // A null response means every attempt threw, and the result is then 9 with an empty JSON.
        if (httpResponse != null) {
            final int stateCode = httpResponse.getStatusLine().getStatusCode();
            try {
                jsonObject.put("stateCode", stateCode);

                // The body is read only when it was asked for and the status is exactly 200. Other
                // statuses still count as success with just stateCode, because only exceptions
                // mark failure.
                if (mReturnResponses && stateCode == HttpStatus.SC_OK) {
                    final HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        jsonObject.put("response", EntityUtils.toString(httpEntity, mCharset));
                    }
                }
                // Adds the wanted response headers under responseHeaders when a header list was
                // given.
                setResponseHeader(jsonObject, httpResponse.getAllHeaders());
                isSucceed = true;
            } catch (Exception e) {
                com.cydenia.c.c.a(getClass(), e);
            }
        }
        // 1 reports success and 9 failure; notifyResponse also picks the listener's success or
        // failure hook.
        notifyResponse(isSucceed ? 1 : 9, jsonObject);
    }


}
