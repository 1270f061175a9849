/*
 * Volley calls getBodyContentType and getBody when it sends the request, parseNetworkResponse on a
 * network thread, and deliverResponse on the main thread with the parsed object. The URL, the
 * command and the response class all come from the RestRequestBase.
 */
package com.taltevo.android.volley.vendor.impl;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.taltevo.android.rest.RestRequestBase;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Posts a REST request's command as JSON and parses the reply into the request's response class.
 */
public class GsonRequest<T> extends Request<T> {

    private static final Gson GSON = new Gson();

    private final RestRequestBase restRequest;

    private final Response.Listener<T> listener;

    public GsonRequest(RestRequestBase restRequest, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, restRequest.getUrl(), errorListener);
        this.restRequest = restRequest;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Gson leaves out null fields, so a GetGroupCommand with no groupId is sent as {}.
        return GSON.toJson(restRequest.getCommand()).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or UTF-8 when the header names none;
            // an unknown charset throws UnsupportedEncodingException.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // T is not checked against the response class, so the listener's type and the
            // request's class must agree.
            T result = (T) GSON.fromJson(json, restRequest.getResponseClazz());
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // Parse failures reach the error listener as a ParseError, never the success listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
