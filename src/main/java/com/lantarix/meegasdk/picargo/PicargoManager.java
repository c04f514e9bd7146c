/*
 * Loads one page of Picargo items. load builds a GET request to the url given to init, adds the
 * page number as a request parameter, has the reply parsed into a PicargoResponse with the shared
 * Gson, and queues the request on RequestManager. A parsed response passes its data list to the
 * callback's onSuccess, and any Volley error calls onFail.
 */
package com.lantarix.meegasdk.picargo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lantarix.meegasdk.core.app.GlobalConfig;
import com.lantarix.meegasdk.core.io.net.MeegaRequest;
import com.lantarix.meegasdk.core.io.net.RequestManager;

import java.util.List;

public class PicargoManager {


    private String mUrl;

    public void init(String url) {
        mUrl = url;
    }

    public void load(int page, final Callback callback) {
            MeegaRequest<PicargoResponse> request
                    = new MeegaRequest<>(Request.Method.GET,
                    mUrl,
                    PicargoResponse.class,
                    new Response.Listener<PicargoResponse>() {
                        @Override
                        public void onResponse(PicargoResponse response) {
                            // The list is null when the parsed response has no data, so callbacks
                            // must allow for it.
                            callback.onSuccess(response.getData());
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            callback.onFail();
                        }
                    },
                    GlobalConfig.getGson());

            request.addParameter("page", String.valueOf(page));

            RequestManager.add(request);
        }

        private class PicargoResponse {

            private List<Picargo> data;

            public List<Picargo> getData() {
                return data;
            }

            public void setData(List<Picargo> data) {
                this.data = data;
            }

    }
}
