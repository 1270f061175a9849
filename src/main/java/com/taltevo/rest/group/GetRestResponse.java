/*
 * Gson fills both fields from the reply; response is null when the reply has no group.
 */
package com.taltevo.rest.group;

/**
 * The server's reply to group/get; errorCode 200 means success.
 */
public class GetRestResponse {

    private int errorCode;

    private GroupDTO response;

    public int getErrorCode() {
        return errorCode;
    }

    public GroupDTO getResponse() {
        return response;
    }
}
