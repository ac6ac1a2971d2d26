/*
 * Uploads files and text fields as a single multipart POST and parses the JSON reply into the type
 * named by a TypeReference. The constructor builds the multipart entity once from the two maps;
 * after that the maps are not read again. Volley asks getBodyContentType for the header that
 * carries the part boundary and getBody for the bytes, and both come from that same entity. The
 * reply is decoded, parsed with Jackson and handed to the listener through deliverResponse.
 */
package com.obvaro.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvaro.log.LogPrint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

public class MultipartRequest extends Request<Object> {
    private Response.Listener<Object> listener;
    // 要上传的参数
    private HashMap<String, String> params;
    // 要上传的文件
    private HashMap<String, File> fileParts;
    private HttpEntity httpEntity;
    /**
     * This builder is used once by buildMultipartEntity, and its build result is kept in
     * httpEntity.
     */
    private MultipartEntityBuilder entity = MultipartEntityBuilder.create();
    private final ObjectMapper mapper;
    private final TypeReference javaType;

    public MultipartRequest(String url, HashMap<String, File> fileParts, HashMap<String, String> params,
                            TypeReference javaType, Response.Listener<Object> listener,
                            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.javaType = javaType;
        this.fileParts = fileParts;
        this.mapper = new ObjectMapper();

        mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        buildMultipartEntity();
        LogPrint.e(url);
    }

    private void buildMultipartEntity() {

        // Writes part headers the way web browsers do for form uploads.
        entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        // File parts are added before text fields. A null or empty map adds no file parts.
        if (fileParts != null && fileParts.size() > 0) {
            for (Map.Entry<String, File> entry : fileParts.entrySet()) {
                entity.addPart(entry.getKey(), new FileBody(entry.getValue()));
            }
        }

        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each text field becomes its own part, named by its key.
                entity.addTextBody(entry.getKey(), entry.getValue());
            }
        }

        httpEntity = entity.build();
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            json = new String(response.data, "UTF-8");
            LogPrint.e("返回的json:" + json);
        } catch (UnsupportedEncodingException e) {
            json = new String(response.data);
            LogPrint.e("返回的json:" + json);
        }

        Response result;
        try {
            // Uses the request's current cache entry rather than one parsed from the response
            // headers.
            result = Response.success(mapper.readValue(json, javaType), getCacheEntry());
        } catch (Exception e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    protected void deliverResponse(Object response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Serializes the whole entity into memory, so on each call every file is read fully
            // into the byte array.
            httpEntity.writeTo(bos);

        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            // Rethrown as AuthFailureError because that is the only checked exception getBody may
            // throw.
            throw new AuthFailureError("IOException writing to ByteArrayOutputStream", e);
        }
        return bos.toByteArray();
    }

    public HttpEntity getHttpEntity() {
        return httpEntity;
    }

    @Override
    public String getBodyContentType() {
        // Returns multipart/form-data with the boundary chosen when the entity was built, which
        // matches the boundary written into the bytes from getBody.
        return httpEntity.getContentType().getValue();
    }
}
