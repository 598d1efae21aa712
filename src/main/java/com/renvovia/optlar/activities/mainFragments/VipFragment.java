/*
 * Shows whether the signed-in user has VIP status and lets them request it. onCreateView binds the
 * views, reads the auth token from UserData and calls getData. getData sends a GET carrying the
 * token in a header and hands the JSON body to updateDisplay, which brings either the VIP or the
 * non-VIP layout to the front. The button calls becomeVipMember, which POSTs through
 * CustomJsonObjectRequest behind a progress dialog. On success it switches the layouts and stores
 * the VIP state in UserData; on failure it maps the Volley error type to a message shown by
 * showLoginError.
 */
package com.renvovia.optlar.activities.mainFragments;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.renvovia.optlar.R;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipFragment extends Fragment {
    public static final String TAG="VipFragment";
    View rootView;
    private LinearLayout mVipLayout;
    private LinearLayout mNotVipLayout;
    private TextView mShareTextView;
    private String shareText;
    private TextView mUserCoins;
    private TextView mVipTime;
    private AlertDialog dialog;
    private BootstrapButton mVipBtn;
    String auth_token;
    UserData mUserData;
    String vip_time;
    boolean is_vip;
    int user_id=0;
    RelativeLayout vipRelativeLayout;
    ProgressBar vipProgressBar;
    LinearLayout errorLayout;
    ScrollView vip_scroll_view;

    private ImageView mVipImage;

    /**
     * Endpoint for the POST in becomeVipMember, built once from the base URL when the fragment is
     * constructed.
     */
    private String vipUrl=OptlarCon.OPTLAR_URl_PRODUCTION+"/make_vip.json";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vip_fragment, container, false);

        mVipLayout=(LinearLayout)rootView.findViewById(R.id.isVipLayout);
        mNotVipLayout=(LinearLayout)rootView.findViewById(R.id.notVipLayout);
        mVipImage=(ImageView)rootView.findViewById(R.id.imageView4);
        mVipTime=(TextView)rootView.findViewById(R.id.vip_time);
        mVipBtn=(BootstrapButton)rootView.findViewById(R.id.vipBtn);
        vipProgressBar=(ProgressBar)rootView.findViewById(R.id.vipProgressBar);
        vipRelativeLayout=(RelativeLayout)rootView.findViewById(R.id.vip_relative_layout);
        errorLayout=(LinearLayout)rootView.findViewById(R.id.errorLayout);
        vip_scroll_view=(ScrollView)rootView.findViewById(R.id.vip_scroll_view);
        mUserData=new UserData(getActivity());
        // The token is read only here, so both requests send the value held when the view was
        // created.
        auth_token = mUserData.getAuth();

        //check vip  status

        getData();

        // The error layout doubles as a retry control; only getData's error listener makes it
        // visible.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        mVipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                becomeVipMember();
            }
        });

        return rootView;
    }

    /**
     * Hides the content and the error layout and shows the spinner before sending, so each retry
     * starts from the loading state.
     */
    private void getData() {
        String get_vip_status_url=OptlarCon.OPTLAR_URl_PRODUCTION+"/check_vip_status.json";
        /**
         * Creating Volley newRequestQueue .
         */
        vipRelativeLayout.setVisibility(View.INVISIBLE);
        errorLayout.setVisibility(View.INVISIBLE);
        vipProgressBar.setVisibility(View.VISIBLE);

        // A new RequestQueue is created on every call rather than being shared with
        // becomeVipMember.
        RequestQueue queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.GET, get_vip_status_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        // response

                        Log.d("Response", response);

                        // A response can arrive after the fragment has left its activity; in that
                        // case nothing is updated.
                        if(getActivity()!=null) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        vipRelativeLayout.setVisibility(View.VISIBLE);
                                        vipProgressBar.setVisibility(View.GONE);
                                        errorLayout.setVisibility(View.GONE);
                                        // The content becomes visible before parsing, so a
                                        // malformed body still reveals the layout, with both
                                        // sub-layouts left as they were.
                                        updateDisplay(response);

                                    } catch (JSONException e) {
                                        // Parse failures are only printed and are not shown to the
                                        // user.
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        errorLayout.setVisibility(View.VISIBLE);
                        // The content stays invisible from the start of getData, so only the error
                        // layout and its retry click remain.
                        vipProgressBar.setVisibility(View.INVISIBLE);

                        Log.d("ERROR", "error => " + error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // The server reads the auth token from a header named "token", not from the query
                // string.
                params.put("token", auth_token);
                return params;
            }

        };
        queue.add(postRequest);
        int socketTimeout = 10000;
        // A 10000 ms timeout with 0 retries means a single attempt before the error listener runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);


    }

    /**
     * Expects a body such as {"user":{"current_vip":true,"vip_time":"..."}}; a missing "user" or
     * "current_vip" key throws JSONException to the caller. For {"user":{"current_vip":false}} the
     * non-VIP layout comes to the front, the VIP layout is hidden and the image becomes
     * not_vip_big.
     */
    private void updateDisplay(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        JSONObject user = object.getJSONObject("user");
        Boolean user_is_vip = user.getBoolean("current_vip");
        if (user_is_vip) {

            // "vip_time" is read only for VIP users, so non-VIP responses may omit it.
            String vip_time_n = user.getString("vip_time");
            // bringToFront only changes the drawing order, so the other layout is also hidden to
            // keep it from showing through.
            mVipLayout.bringToFront();
            mNotVipLayout.setVisibility(View.INVISIBLE);
            mVipTime.setText(vip_time_n);

        } else {

            mNotVipLayout.bringToFront();
            mVipLayout.setVisibility(View.INVISIBLE);
            mVipImage.setImageResource(R.drawable.not_vip_big);

        }
        // Forces the scroll view to redraw after its children were reordered.
        vip_scroll_view.invalidate();
    }


    private void becomeVipMember() {

        // The dialog is kept in a field so both listeners can dismiss it.
        dialog=new SpotsDialog(getActivity(),"please wait ..");
        dialog.show();

        // The map stays empty, so the POST body is the empty JSON object {}.
        HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();
        final RequestQueue queue = Volley.newRequestQueue(getActivity().getApplicationContext());


        // The token goes to CustomJsonObjectRequest's constructor rather than through a getHeaders
        // override.
        CustomJsonObjectRequest sr=new CustomJsonObjectRequest(auth_token,Request.Method.POST, vipUrl, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.v(TAG,response.toString());

                SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                pDialog.setTitleText("Success")
                        .setContentText("You become vip now ")
                        .show();

                dialog.dismiss();
                mNotVipLayout.setVisibility(View.INVISIBLE);
                mVipLayout.setVisibility(View.VISIBLE);
                mVipLayout.bringToFront();
                // If "time" is missing, the layouts have already switched but UserData is not
                // updated and the old time text remains.
                try {
                    mVipTime.setText(response.getString("time"));
                    mUserData.setCurrentVip(true);
                    mUserData.setVipTime(response.getString("time"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Outside the try, so the VIP image is set even when reading "time" fails.
                mVipImage.setImageResource(R.drawable.vip_big);




            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error);

                dialog.dismiss();
                // Each error subclass gets its own message, and the progress dialog is closed
                // first in every case.
                if (error instanceof TimeoutError) {
                    showLoginError("Check your internet connection and try again");
                } else if (error instanceof NoConnectionError) {
                    // The network response can be null here, which is why it is checked before its
                    // status code is read.
                    NetworkResponse response = error.networkResponse;
                    Log.v("reponse status", response + " ");
                    if (response != null && response.data != null) {
                        // Only 401, 404 and 422 show a message; any other status closes the dialog
                        // silently.
                        switch (response.statusCode) {

                            case 401:
                                showLoginError("You can't become vip now");
                                break;
                            case 404:
                                showLoginError("You can't become vip now");
                                break;
                            case 422:
                                showLoginError("You can't become vip now");
                                break;
                        }
                    } else {
                        // An exact, case-insensitive match on this exception text is treated as a
                        // refusal rather than a connectivity problem.
                        if ("java.io.IOException: No authentication challenges found".equalsIgnoreCase(error.getMessage())) {
                            showLoginError("You can't become vip now");

                        } else {

                            showLoginError("Check your internet connection and try again");
                        }
                    }
                } else if (error instanceof AuthFailureError) {
                    showLoginError("You can't become vip now");

                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {
                    showLoginError("Check your internet connection and try again");
                }
            }
        });
        // A 10000 ms timeout with no retries and a backoff multiplier of 1.0, the same limits as
        // getData.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        queue.add(sr);
    }
    private void showLoginError(String s) {
        // Every failure message in becomeVipMember goes through this error dialog titled "error".
        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("error")
                .setContentText(s)
                .show();
    }


}
