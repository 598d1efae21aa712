package com.renvovia.optlar.myclasses;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request that sends the user's token in the "token" header, like every StringRequest of the
 * app does by hand. A null token sends no header; a null body sends no body.
 */
public class CustomJsonObjectRequest extends JsonObjectRequest {

    private String mToken;

    public CustomJsonObjectRequest(String token, int method, String url, JSONObject body,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        mToken = token;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        if (mToken != null) {
            headers.put("token", mToken);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // An empty answer (e.g. to a DELETE) counts as success with an empty object.
        if (response.data == null || response.data.length == 0) {
            return Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
        }
        return super.parseNetworkResponse(response);
    }
}
