/*
 * Sends a form-encoded POST through Volley and turns the JSON reply into an object of the type
 * given by a Jackson TypeReference. The constructor replaces null parameter values with empty
 * strings and stores the map. Volley then reads that map through getParams to build the body,
 * parses the reply in parseNetworkResponse, and passes the result to deliverResponse, which
 * forwards it to the listener.
 */
package com.obvaro.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvaro.log.LogPrint;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @func post 请求
 */
public class JacksonRequest<T> extends Request {
    private final ObjectMapper mapper = new ObjectMapper();
    private final Response.Listener listener;
    private final TypeReference javaType;
    private final HashMap<String, String> params;

    public JacksonRequest(String url, TypeReference javaType, HashMap<String, String> params,
                          Response.Listener listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, errorListener);
        // Lets replies that quote names or strings with single quotes still parse.
        mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        // Used only for logging: holds the url, a '?', then each key followed by '&', with the
        // values left out. For example, url "u" with keys a and b gives "u?a&b&", in HashMap
        // order.
        StringBuilder curl = new StringBuilder(url);
        if (params != null) {
            curl.append("?");
            // 遍历Map
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                if (entry.getValue() == null) {
                    // This overwrites an existing key, so the map's size does not change during
                    // the loop. Afterwards no parameter returned by getParams carries null.
                    params.put(entry.getKey(), "");
                }
                curl.append(entry.getKey()).append("&");
            }
        }
        LogPrint.e(curl.toString());
        // JSON fields that the target type lacks are skipped instead of failing the parse.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.params = params;
        this.listener = listener;
        this.javaType = javaType;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected void deliverResponse(Object response) {
        listener.onResponse(response);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        Response result;
        String json;
        try {
            // Decodes the body as UTF-8 and ignores any charset named in the response headers.
            json = new String(response.data, "UTF-8");
            LogPrint.e("返回的json:" + json);
            result = Response.success(mapper.readValue(json, javaType) , HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset and repeats the same parse.
            json = new String(response.data);
            LogPrint.e("json:" + json);
            try {
                result = Response.success(mapper.readValue(json, javaType), HttpHeaderParser.parseCacheHeaders(response));
            } catch (IOException e1) {
                result = Response.error(new ParseError(e));
            }
        } catch (IOException e) {
            // Malformed JSON or a type mismatch ends here and reaches the error listener instead
            // of deliverResponse.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
