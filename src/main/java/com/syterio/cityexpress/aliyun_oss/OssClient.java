/*
 * Builds an Alibaba Cloud OSS client whose credentials are temporary STS tokens fetched from the
 * app's own server, and wraps asynchronous file uploads to it. When the SDK asks the credential
 * provider for a token, fetchStsToken makes a blocking GET with the user session values as headers
 * and parses the JSON reply into an OSSFederationToken. The upload helpers take a client made by
 * createOssClient and queue a put-object request on it.
 */
package com.syterio.cityexpress.aliyun_oss;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.net.ApiClient;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OssClient implements OssConfig {
    public static OSS createOssClient(Context context) {
        // The client is built on the application context, so it doesn't keep a reference to the
        // passed context.
        String endPoint = "http://oss-cn-shenzhen.aliyuncs.com";// 点操作OSS时的域名
        OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                OSSFederationToken token = fetchStsToken();// 利用OkHttp同步请求向业务服务器获取STS凭证
                int reTryCount = 5;// 重新请求次数
                // Post-decrement allows five retries after the first attempt, six requests in all
                // with no delay between them; null goes back to the SDK if every one fails.
                while (token == null && reTryCount-- > 0) {
                    token = fetchStsToken();
                }
                return token;
            }
        };
        return new OSSClient(context.getApplicationContext(), endPoint, credentialProvider);
    }

    /**
     * 向服务器获取STS
     */
    private static OSSFederationToken fetchStsToken() {
        // Returns null on any failure (network error, non-2xx status, missing body, malformed JSON
        // or a code other than 1); errors are logged, never thrown.
        OSSFederationToken ossFederationToken = null;
        Request.Builder builder = new Request.Builder().get().url(ApiUrls.stsCredentialUrl);
        Map<String, String> params = UserSession.getRequestParams();
        // Each session parameter travels as an HTTP header, not as a query parameter.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        Request request = builder.build();
        Response response = null;
        try {
            // Blocking call on the shared ApiClient, so this must run off the main thread.
            response = ApiClient.instance.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("Unexpected code " + response.code());
            }
            // string() reads the whole body into memory, so the response can be closed before
            // parsing.
            String data = body.string();
            if (response != null) {
                response.close();
            }
            JSONObject objectJSON = null;
            try {
                objectJSON = new JSONObject(data);
                // Expects code 1 and an object holding accessKeyId, accessKeySecret, securityToken
                // and expiration; any other code leaves the token null without logging anything.
                if (objectJSON.getInt("code") == 1) {
                    JSONObject object = objectJSON.getJSONObject("object");
                    String ak = object.getString("accessKeyId");
                    String sk = object.getString("accessKeySecret");
                    String token = object.getString("securityToken");
                    long expiration = object.getLong("expiration");
                    ossFederationToken = new OSSFederationToken(ak, sk, token, expiration);
                }
            } catch (JSONException e) {
                Log.e("GetSTSTokenFail", e.toString());
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("GetSTSTokenFail", ex.toString());
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return ossFederationToken;
    }

    /**
     * 上传文件到存储空间
     *
     * @param ossClient        the OSS client
     * @param bucketName       the name of bucket
     * @param objectKey        the object key
     * @param uploadFilePath   the path of file for upload
     * @param completedCallback the callback
     * @return the upload task, or null if ossClient is null
     */
    public static OSSAsyncTask uploadFile(
            OSS ossClient,
            String bucketName,
            String objectKey,
            String uploadFilePath,
            final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        // Same upload with no progress reporting.
        return uploadFile(ossClient, bucketName, objectKey, uploadFilePath, null, completedCallback);
    }

    /**
     * 上传文件到存储空间
     *
     * @param ossClient        the OSS client
     * @param bucketName       the name of bucket
     * @param objectKey        the object key
     * @param uploadFilePath   the path of file for upload
     * @param progressCallback 上传过程中的回调，可传null
     * @param completedCallback the callback
     * @return the upload task, or null if ossClient is null
     */
    public static OSSAsyncTask uploadFile(
            OSS ossClient,
            String bucketName,
            String objectKey,
            String uploadFilePath,
            OSSProgressCallback<PutObjectRequest> progressCallback,
            final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        // Returns null instead of throwing when no client exists, so callers must check the
        // returned task.
        if (ossClient == null) {
            Log.e("OSSManager", "OSS 未完成初始化");
            return null;
        }
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, objectKey, uploadFilePath);
        if (progressCallback != null) {
            putObjectRequest.setProgressCallback(progressCallback);
        }
        // asyncPutObject returns at once; the outcome arrives through completedCallback, and the
        // returned task lets the caller cancel the upload.
        return ossClient.asyncPutObject(putObjectRequest, completedCallback);
    }
}
