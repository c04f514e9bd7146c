/*
 * Sends one HTTP request through Volley and hands the reply, decoded by Gson into the class given
 * at construction, to the listener. For a GET, parameters added before the request runs are
 * appended to the URL when Volley asks for it. Parsing happens in parseNetworkResponse, and the
 * listener gets the result through Volley's delivery in deliverResponse.
 */
package com.lantarix.meegasdk.core.io.net;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose JSON reply Gson turns into clazz; the parameters of a GET go into its
 * query.
 */
public class MeegaRequest<T> extends Request<T> {

    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;
    private final Gson mGson;
    private final Map<String, String> mParams = new HashMap<>();

    public MeegaRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                        Response.ErrorListener errorListener, Gson gson) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
        mGson = gson;
    }

    public void addParameter(String key, String value) {
        mParams.put(key, value);
    }

    @Override
    public String getUrl() {
        // Other methods, and a GET without parameters, keep the URL as constructed.
        if (getMethod() != Method.GET || mParams.isEmpty()) {
            return super.getUrl();
        }
        // Uri.Builder encodes each value; e.g. a base ending in /apps with lang=en becomes
        // /apps?lang=en. HashMap iteration means the parameters may come out in any order.
        Uri.Builder builder = Uri.parse(super.getUrl()).buildUpon();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to UTF-8 when the
            // header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // Passing the cache headers lets Volley's cache keep the reply under its expiry rules.
            return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            // A bad encoding or malformed JSON reaches the error listener as a ParseError instead
            // of throwing.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
