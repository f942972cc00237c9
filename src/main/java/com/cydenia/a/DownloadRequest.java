/*
 * Downloads a URL into a local file on top of the GET request flow, and can unpack the file
 * afterwards. If the target file already exists, run reports success at once without a request.
 * Otherwise the base run loop builds the request through createHttpRequest, executes it and passes
 * the reply to handleResponse. handleResponse streams the body to mSaveFile, and can also copy it
 * to memory for the callback. It reports 1 on success or 9 on failure, and deletes the file on
 * failure so a later run does not take a partial file for a finished one.
 */
package com.cydenia.a;

import com.cydenia.c.j;
import com.cydenia.plugin.CydeNiaCallbackContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class DownloadRequest extends GetRequest {

    public static final String PARAM_LOCAL_PATH      = "localPath";
    public static final String PARAM_EXTRA           = "extra";
    
    public static final int     EXTRA_NONE = 0;
    /**
     * With EXTRA_ZIP, handleResponse passes the written file and its parent directory to
     * com.cydenia.c.d.d; EXTRA_NONE skips that step.
     */
    public static final int     EXTRA_ZIP = 1;

    protected File mSaveFile;
    protected int  mExtra = EXTRA_NONE;
    /**
     * Set by createHttpRequest when a file already exists, so handleResponse knows a Range header
     * was sent.
     */
    protected boolean mIsNeedRange = false;
    protected long mCacheLength;

    /**
     * Convenience form: no callback, priority 300, no response body, 5-second timeout, no
     * unpacking and UTF-8.
     */
    public DownloadRequest(final String url, final String localPath) {
        this(null, url, null, localPath, 300, false, 5, EXTRA_NONE, null, "UTF-8");
    }

    public DownloadRequest(final CydeNiaCallbackContext callbackContext,
                           final String url, final JSONObject requestHeader, final String localPath, final int priority,
                           final boolean returnResponses, final int timeout, final int extra,
                           final JSONObject responseHead, final String charset) {
        super(callbackContext, url, requestHeader, priority, returnResponses, timeout, responseHead, charset);
        mExtra = extra;
        // The parent directory is created up front so createNewFile and FileOutputStream have
        // somewhere to write. getParentFile is null for a bare file name, so localPath must
        // include a directory.
        mSaveFile = new File(localPath);
        if (!mSaveFile.getParentFile().exists()) {
            mSaveFile.getParentFile().mkdirs();
        }
    }

    @Override
    public HttpRequestBase createHttpRequest() {
        final HttpRequestBase httpRequestBase = super.createHttpRequest();

        // To resume, an existing file of 1024 bytes gives the header Range: bytes=1024-, which
        // asks only for the rest.
        if(mSaveFile.exists()) {
            mIsNeedRange = true;

            mCacheLength =  mSaveFile.length();
            httpRequestBase.setHeader("Range", String.format("bytes=%d-", mCacheLength));
        } else {
            mIsNeedRange = false;
        }

        return httpRequestBase;
    }
    
    @Override
    public void run() {
        // 保存文件已存在,不执行http请求
        if (mSaveFile.exists()) {
            // Touches the modification time and answers 200 without network access; when a body is
            // wanted, the result of com.cydenia.c.d.a on the file goes under response.
            mSaveFile.setLastModified(System.currentTimeMillis());
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("stateCode", HttpStatus.SC_OK);
                if (mReturnResponses) {
                    jsonObject.put("response", com.cydenia.c.d.a(mSaveFile));
                }
            } catch (Exception e) {

            }
            // JSON errors above are swallowed, so the callback still fires with result 1.
            notifyResponse(1, jsonObject);
            return ;
        }

        // 执行要下载的请求
        super.run();  
    }

    @Override
    public void handleResponse(HttpResponse httpResponse) {
        boolean isSucceed = false;
        // 以JSON返回对应的数据
        JSONObject jsonObject = new JSONObject();
        
        if (httpResponse != null) {
            final int stateCode = httpResponse.getStatusLine().getStatusCode();
            final HttpEntity httpEntity = httpResponse.getEntity();
            FileOutputStream fOutputStream = null;
            InputStream inputStream = null;
            
            try {
                jsonObject.put("stateCode", stateCode);
                // 错误状态的响应不保存
                if (stateCode != HttpStatus.SC_OK && stateCode != HttpStatus.SC_PARTIAL_CONTENT) {
                    // Any status other than 200 or 206 is thrown as an exception so it takes the
                    // shared failure path: log, delete the file, report 9. stateCode is already in
                    // the JSON at that point.
                    throw new IOException("HTTP " + stateCode);
                }

                if (!mSaveFile.exists()) mSaveFile.createNewFile();

                // If a Range request gets a full 200, the server ignored the offset, so the file
                // is recreated empty before the whole body is written.
                if (mIsNeedRange && stateCode != HttpStatus.SC_PARTIAL_CONTENT) {
                    mSaveFile.delete();
                    mSaveFile.createNewFile();
                }

                // A response without an entity throws here and ends in the failure path.
                inputStream = httpEntity.getContent();
                fOutputStream = new FileOutputStream(mSaveFile);
                int len = -1;
                // Reads in 4 KB chunks; the in-memory copy only grows when mReturnResponses is
                // set.
                byte[] buffer = new byte[4 * 1024];
                ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
                
                while ((len = inputStream.read(buffer)) != -1) {
                    fOutputStream.write(buffer, 0, len);
                    if (mReturnResponses) {
                        responseBytes.write(buffer, 0, len);
                    }
                }

                fOutputStream.flush();

                // Unpacking starts only after the whole body has been written.
                if (mExtra == EXTRA_ZIP) {
                    // 需要解压的
                    com.cydenia.c.d.d(mSaveFile, mSaveFile.getParentFile());
                }
                
                // The body text is returned only for a full 200, since for a 206 the buffer holds
                // just the requested tail.
                if (mReturnResponses && stateCode == HttpStatus.SC_OK) {
                    jsonObject.put("response", responseBytes.toString(mCharset));
                }
                setResponseHeader(jsonObject, httpResponse.getAllHeaders());
                isSucceed = true;
            } catch (Exception e) {
                com.cydenia.c.c.a(getClass(), e);
            } finally {
                // Both streams go to j.a whether or not an exception occurred; either may still be
                // null here.
                j.a(inputStream);
                j.a(fOutputStream);
            }
        }
        
        // Any failure, including a null response, removes the file so run will not later report it
        // as a finished download.
        if (!isSucceed && mSaveFile.exists()) mSaveFile.delete();
        notifyResponse(isSucceed ? 1 : 9, jsonObject);
    }

}
