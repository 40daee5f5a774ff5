/*
 * Builds OkHttp GET and POST requests for a URL, with overloads that fill in an empty header set
 * and an empty form body when the caller passes none. Each call returns a new Request and sends
 * nothing.
 */
package org.cocos2dx.javascript;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public class Requests
{
    /**
     * Shared defaults: no headers, and a form body with no fields for POSTs sent without data.
     */
    private static Headers DEFAULT_HEADERS = new Headers.Builder().build();
    private static RequestBody DEFAULT_BODY = new FormBody.Builder().build();

    public static Request GET(String url)
    {
        return GET(url, DEFAULT_HEADERS);
    }

    public static Request GET(String url, Headers headers)
    {
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .build();

        return request;
    }

    public static Request POST(String url)
    {
        return POST(url, DEFAULT_HEADERS, DEFAULT_BODY);
    }

    public static Request POST(String url, Headers headers)
    {
        return POST(url, headers, DEFAULT_BODY);
    }

    public static Request POST(String url, Headers headers, RequestBody body)
    {
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .post(body)
                .build();

        return request;
    }
}
