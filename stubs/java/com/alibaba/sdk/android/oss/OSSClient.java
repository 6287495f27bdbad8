// Stand-in for the Aliyun OSS SDK client. asyncPutObject uploads on a worker thread: it asks the
// credential provider for a federation token, then PUTs the file to endpoint/bucket/key with
// header x-oss-security-token. The callback runs on that worker thread.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OSSClient implements OSS {
    private static final OkHttpClient httpClient = new OkHttpClient();

    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;

    /**
     * The context is ignored here; the real OSSClient keeps it.
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
    }

    @Override
    public OSSAsyncTask<PutObjectResult> asyncPutObject(final PutObjectRequest request,
            final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        final OSSAsyncTask<PutObjectResult> task = new OSSAsyncTask<PutObjectResult>();
        new Thread("OSSClient-put") {
            @Override
            public void run() {
                OSSFederationToken token = credentialProvider.getFederationToken();
                if (token == null) {
                    callback.onFailure(request, new ClientException("federation token is null"), null);
                    return;
                }
                // Path-style URL with only the STS token header, whereas the real client defaults
                // to bucket.endpoint hosts and signs each request.
                Request put = new Request.Builder()
                        .url(endpoint + "/" + request.getBucketName() + "/" + request.getObjectKey())
                        .header("x-oss-security-token", token.getSecurityToken())
                        .put(RequestBody.create(MediaType.parse("application/octet-stream"),
                                new File(request.getUploadFilePath())))
                        .build();
                Call call = httpClient.newCall(put);
                if (!task.start(call)) {
                    callback.onFailure(request, new ClientException("task canceled"), null);
                    return;
                }
                try {
                    Response response = call.execute();
                    try {
                        if (response.isSuccessful()) {
                            callback.onSuccess(request, new PutObjectResult());
                        } else {
                            // The raw status and body are passed on as they are, whereas the real
                            // SDK parses the XML error body into separate fields.
                            callback.onFailure(request, null,
                                    new ServiceException(response.code(), response.body().string()));
                        }
                    } finally {
                        response.close();
                    }
                } catch (IOException e) {
                    callback.onFailure(request, new ClientException(String.valueOf(e.getMessage()), e), null);
                }
            }
        }.start();
        return task;
    }
}
