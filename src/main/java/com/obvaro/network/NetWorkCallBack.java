/*
 * Receives either the parsed response object or the Volley error of a request.
 */
package com.obvaro.network;

import com.android.volley.VolleyError;

public interface NetWorkCallBack {

    void onSuccess(Object response);

    void onFaile(VolleyError error);
}
