/*
 * Lets subclasses build Volley requests on their worker thread and hand them to executeRequest.
 * One queue is shared by all services in the process.
 */
package com.taltevo.android.services;

import android.app.IntentService;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * An IntentService that sends its REST requests through the app's Volley queue.
 */
public abstract class IntentServiceBase extends IntentService {

    private static RequestQueue sRequestQueue;

    public IntentServiceBase(String name) {
        super(name);
    }

    protected void executeRequest(Request<?> request) {
        synchronized (IntentServiceBase.class) {
            if (sRequestQueue == null) {
                // The queue is created lazily under the class lock, with the application context,
                // so it outlives any one service instance.
                sRequestQueue = Volley.newRequestQueue(getApplicationContext());
            }
        }
        sRequestQueue.add(request);
    }
}
