// Stand-in for xUtils 2 (com.lidroid.xutils): parameters of an HttpUtils request: body parameters
// (String, or File for a multipart upload), query-string parameters and headers.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<Object[]> bodyParams = new ArrayList<>();
    private final List<String[]> queryStringParams = new ArrayList<>();
    private final List<String[]> headers = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[]{name, value});
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    /** {name, value}, value a String (may be null) or a File */
    public List<Object[]> getBodyParams() {
        return bodyParams;
    }

    public List<String[]> getQueryStringParams() {
        return queryStringParams;
    }

    public List<String[]> getHeaders() {
        return headers;
    }
}
