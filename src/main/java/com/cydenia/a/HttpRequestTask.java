/*
 * Shared base for the HTTP tasks, run as a Runnable. run asks the subclass for a client and a
 * request and executes it, with optional retries and a pause after each failed try. It then hands
 * the response to the subclass's handleResponse, or null after the last failed try. Results reach
 * callers through the optional CydeNiaCallbackContext and through a listener h, whose a() runs on
 * success and b() on failure. Subclasses report through notifyResponse(int, Object), where 1 means
 * success. cancel is checked only before each attempt, so an execute already in progress runs to
 * its end.
 */
package com.cydenia.a;

import com.cydenia.c.j;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.n;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequestTask implements Runnable {
    
    public static final String PARAM_URL             = "url";
    public static final String PARAM_HEAD            = "head";
    public static final String PARAM_PRIORITY_LEVEL  = "priorityLevel";
    public static final String PARAM_NEED_RESPONSE   = "isNeedResponse";
    public static final String PARAM_TIMEOUT         = "timeOut";
    public static final String PARAM_RESPONSE_HEADERS= "responseHeaders";
    public static final String PARAM_CHARSET         = "charset";

    protected CydeNiaCallbackContext    mCallbackContext;
    
    protected String        mUrl; 
    protected JSONObject    mRequestHeader; 
    protected int           mPriority;  
    protected int           mTimeout;
    protected boolean       mReturnResponses;
    /**
     * Set by cancel and read at the top of each round of the retry loop.
     */
    protected boolean       mCancel = false;
    protected UUID          mId;
    /**
     * Milliseconds to sleep after a failed attempt. It is -1 by default, and any value of 0 or
     * less means no wait.
     */
    protected long          mRequestInterval;
    /**
     * Names of the response headers the caller wants. setResponseHeader fills in their values in
     * place and drops names the reply lacked, so each response changes this object.
     */
    protected JSONObject    mResponseHead;
    /**
     * Extra attempts after the first failure; 0 means a single try.
     */
    protected int           mRetryNumber = 0;
    protected String        mCharset;

    private h     mOnResponseListener;

    /**
     * 
     * @param callbackContext   回调接口,可空
     * @param url               请求的Url
     * @param requestHeader     Http头部参数
     * @param priority          请求优先级
     * @param returnResponses   是否返回响应内容
     * @param timeout           超时时间
     * @param responseHead      需要返回的头部参数,可空
     */
    protected HttpRequestTask(final CydeNiaCallbackContext callbackContext,
            final String url, final JSONObject requestHeader, final int priority,
            final boolean returnResponses, final int timeout, final JSONObject responseHead){
        this(callbackContext, url, requestHeader, priority, returnResponses, timeout, responseHead, HTTP.UTF_8);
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
    protected HttpRequestTask(final CydeNiaCallbackContext callbackContext,
                               final String url, final JSONObject requestHeader, final int priority,
                               final boolean returnResponses, final int timeout, final JSONObject responseHead,
                               final String charset){
        mCallbackContext = callbackContext;
        mUrl             = url;
        mRequestHeader   = requestHeader;
        mPriority        = priority;
        // Timeout is given in seconds and kept in milliseconds; the multiplication is done in
        // long, then cast, so 5 becomes 5000.
        mTimeout         = (int)(timeout * 1000L);
        mReturnResponses = returnResponses;

        // Random per task, so tasks can be told apart by getId.
        mId              = UUID.randomUUID();
        mRequestInterval = -1;
        mResponseHead    = responseHead;
        mCharset         = charset;
    }

    public void setOnResponseListener(h listener){
        this.mOnResponseListener = listener;
    }

    /**
     * Used by run for errors raised before any response exists. It forwards the status to the
     * callback and picks the listener hook by comparing it with n.STATUS_OK.
     */
    private void notifyResponse(final CydeNiaCallbackContext.a resultType) {
        if (mCallbackContext != null) {
            mCallbackContext.a(resultType);
        }
        if (resultType == n.STATUS_OK) {
            notifyResponseSuccess();
        } else {
            notifyResponseFail();
        }
    }
    
    /**
     * Any value other than 1, such as the 9 the subclasses send, fires the failure hook.
     */
    protected void notifyResponse(final int resultType, final Object bean) {
        if (mCallbackContext != null) {
            mCallbackContext.a(resultType, bean);
        }
        
        if (resultType == 1) {
            notifyResponseSuccess();
        } else {
            notifyResponseFail();
        }
    }

    private void notifyResponseSuccess(){
        if(mOnResponseListener != null)
            mOnResponseListener.a();
    }

    private void notifyResponseFail(){
        if(mOnResponseListener != null)
            mOnResponseListener.b();
    }

    public JSONObject getRequestHeader(){
        return mRequestHeader;
    }

    //取消此请求。
    public void cancel() {
        // Only sets a flag; run sees it before its next attempt and ends with an error.
        mCancel = true;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public boolean isReturnResponses() {
        return mReturnResponses;
    }

    public UUID getId() {
        return mId;
    }

    public abstract HttpRequestBase createHttpRequest();

    public abstract HttpParams createHttpParams();

    public abstract HttpClient createHttpClient();

    public abstract void handleResponse(final HttpResponse httpResponse);

    @Override
    public void run() {
        HttpResponse    httpResponse = null;
        HttpClient      httpClient   = null;
        HttpRequestBase httpRequest  = null;
        int             retryIndex   = 0;

        // 创建 HttpClient
        try {
            // If building the client fails, the task ends with an error before any request is
            // made.
            httpClient   = createHttpClient();
        } catch (Exception e) {
            notifyResponse(n.STATUS_ERROR);
            return ;
        }

        // 创建请求
        try {
            httpRequest = createHttpRequest();
        } catch (Exception e) {
            notifyResponse(n.STATUS_ERROR);
            // The client that already exists is passed to j.a before returning, as on every later
            // exit.
            j.a(httpClient);
            return ;
        }
        
        while (true) {
            if (mCancel) {
                notifyResponse(n.STATUS_ERROR);
                j.a(httpClient);
                return ;
            }

            // 发送请求
            try {
                // Only exceptions from execute count as failed attempts; any HTTP status,
                // including error codes, is handled as a response.
                httpResponse = httpClient.execute(httpRequest);
            } catch (Exception e) {
                retryIndex ++;

                // The sleep also follows the last failed attempt, and an interruption just cuts it
                // short.
                if(mRequestInterval > 0) {
                    try {
                        Thread.sleep(mRequestInterval);
                    } catch (InterruptedException e1) {
                    }
                }

                // With mRetryNumber 2, the first two failures set retryIndex to 1 and 2 and loop,
                // and the third sets it to 3 and falls through, so at most three attempts.
                // httpResponse is then still null, and handleResponse gets null.
                if(retryIndex <= mRetryNumber) {
                    continue;
                }
            }

            handleResponse(httpResponse);

            // 关闭 Http 连接
            j.a(httpClient);
            return ;
        }
    }

    /**
     * Builds the responseHead argument from a list of header names, each mapped to an empty
     * placeholder. A null or empty array gives null, which turns off header reporting, and a
     * repeated name collapses into one key.
     */
    public static JSONObject getResponseHeader(final JSONArray array) throws JSONException {
        JSONObject jsonObject = null;
        if (array != null && array.length() > 0) {
            jsonObject = new JSONObject();
            for (int i = 0, size = array.length(); i < size; i++) {
                jsonObject.put(array.getString(i), "");
            }
        }
        return jsonObject;
    }

    protected void setResponseHeader(final JSONObject jsonObject, 
            final Header[] headers) throws JSONException {
        if (mResponseHead != null) {
            Iterator<String> iterator = mResponseHead.keys();
            int size = headers.length;

            // Missing names are gathered and removed after the loop, so the key set does not
            // change while keys() is being iterated.
            ArrayList<String> missingKeys = new ArrayList<String>(size);
            while (iterator.hasNext()) {
                boolean isExist = false;
                String key = iterator.next();
                
                for (int i = 0; i < size; i++) {
                    String name = headers[i].getName();
                    // Matching ignores case and stops at the first hit. For example, the wanted
                    // key content-type matches Content-Type: text/html and stores text/html.
                    if (name.equalsIgnoreCase(key)) {
                        mResponseHead.put(key, headers[i].getValue());
                        isExist = true;
                        break;
                    }
                }
                if(!isExist){
                    missingKeys.add(key);
                }
            }

            for(String k: missingKeys){
                mResponseHead.remove(k);
            }
            
            // The same shared object is placed in the result, not a copy made here.
            jsonObject.put(PARAM_RESPONSE_HEADERS, mResponseHead);
        }
    }
}
