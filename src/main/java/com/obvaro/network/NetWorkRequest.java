/*
 * Wraps one Volley queue and builds two kinds of request on it: a form POST whose parameters get
 * the shared fields from NetWorkHelper, and a multipart file upload. Each reports back through a
 * NetWorkCallBack.
 */
package com.obvaro.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.HashMap;

/**
 * @func 网络请求
 */
public final class NetWorkRequest {

    private RequestQueue requestQueue;

    public NetWorkRequest(Context context) {
        // Each instance creates and starts its own queue, with its own worker threads and cache.
        requestQueue = Volley.newRequestQueue(context);
    }

    public void jacksonMethodRequest(String url, HashMap<String, String> params, final TypeReference javaType, final NetWorkCallBack callBack) {
        if (params == null) {
            params = new HashMap<>();
        }
        // Adds the shared fields to the caller's map, so a map passed in comes back changed.
        NetWorkHelper.setCommonParams(params);
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // A null callback is allowed here, and the result is then dropped.
                if (callBack != null) {
                    callBack.onSuccess(response);
                }
            }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callBack != null) {
                    callBack.onFaile(error);
                }
            }
        };

        JacksonRequest jacksonRequest = new JacksonRequest(url, javaType, params, listener, errorListener);
        requestQueue.add(jacksonRequest);
    }

    public void uploadFile(String url, HashMap<String, File> files,
                   TypeReference javaType, final NetWorkCallBack callBack) {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                callBack.onSuccess(response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFaile(error);
            }
        };


        // Sends the files with no text fields and without the shared fields. callBack must not be
        // null, since both listeners call it without a check.
        requestQueue.add(new MultipartRequest(url, files, null, javaType, listener, errorListener));
    }
}
