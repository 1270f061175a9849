/*
 * Filled only by Gson from the reply; errorCode stays 0 when the reply lacks it.
 */
package com.taltevo.rest;

/**
 * The server's reply whose response is a plain string; errorCode 200 means success.
 */
public class StringRestResponse {

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
