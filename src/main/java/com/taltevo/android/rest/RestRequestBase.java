/*
 * Holds what GsonRequest needs to send one POST: the full URL, the command that is serialised as
 * the body, and the class that the reply is parsed into.
 */
package com.taltevo.android.rest;

import android.content.Context;

import com.taltevo.android.R;

/**
 * One call of the app's REST server: its address (the server's base address from the resources
 * and the API path), the command sent as its body, and the class its reply is parsed into.
 */
public class RestRequestBase {

    private final String url;

    private final Object command;

    private final Class<?> responseClazz;

    public RestRequestBase(Context context, String api, Object command, Class<?> responseClazz) {
        // The api string is appended as it is, so the base URL resource must end with a slash: a
        // base ending in /rest/ with group/get gives .../rest/group/get.
        this.url = context.getString(R.string.rest_server_url) + api;
        this.command = command;
        this.responseClazz = responseClazz;
    }

    public String getUrl() {
        return url;
    }

    public Object getCommand() {
        return command;
    }

    public Class<?> getResponseClazz() {
        return responseClazz;
    }
}
