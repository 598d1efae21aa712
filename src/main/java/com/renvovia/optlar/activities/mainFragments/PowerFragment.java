/*
 * Shows the signed-in user's coin count and a referral link they can share. onCreateView reads the
 * cached user JSON from UserData to get the user id and build the link, wires the share button and
 * a tap-to-retry error layout, then calls getData. getData hides the content, shows the progress
 * bar and sends a GET carrying the auth token in a header. On success, updateDisplay parses the
 * server's coin count into the coin TextView and shows the content; on failure, the error layout
 * is shown instead.
 */
package com.renvovia.optlar.activities.mainFragments;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.renvovia.optlar.R;
import com.renvovia.optlar.myclasses.UserData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerFragment extends Fragment {
    String auth_token, shareText;
    UserData mUserData;
    TextView mUserCoins, mShareTextView;
    BootstrapButton mShareBtn;
    View rootView;
    LinearLayout powerLinearLayout, errorLayout;
    ProgressBar vipProgressBar;
    ScrollView vip_scroll_view;
    /**
     * Stays 0 if the cached user JSON cannot be read, so the link would then end in "?ref=0".
     */
    int user_id = 0;

    public PowerFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.power_fragment, container, false);

        mUserData = new UserData(getActivity());
        auth_token = mUserData.getAuth();
        JSONObject user = mUserData.getUser();

        vipProgressBar = (ProgressBar) rootView.findViewById(R.id.vipProgressBar);
        powerLinearLayout = (LinearLayout) rootView.findViewById(R.id.power_linear_layout);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.errorLayout);
        vip_scroll_view = (ScrollView) rootView.findViewById(R.id.vip_scroll_view);


        String userCoins = "";
        try {
            // "coins" is read before "id", so if "coins" is missing the exception skips the id
            // read too and user_id keeps its default of 0.
            userCoins = "" + user.getInt("coins");
            user_id = user.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //get a reference to TextView
        mUserCoins = (TextView) rootView.findViewById(R.id.userCoins);

        mShareTextView = (TextView) rootView.findViewById(R.id.shareIdTextView);
        //build the referral link
        shareText = "http://www.sharelink.example?ref=" + user_id;
        mShareBtn = (BootstrapButton) rootView.findViewById(R.id.shareBtn);
        // The same string is shown here and sent as the share text, so both always carry the same
        // link.
        mShareTextView.setText(shareText);

        // Tapping the error layout reruns getData, which hides this layout again and brings back
        // the progress bar.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //retry loading
                getData();
            }
        });
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with type text/plain lets any app that accepts plain text receive
                // the link, and createChooser makes the system show an app picker every time.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out this Optlar");
                startActivity(Intent.createChooser(i, "Share"));

            }
        });


        //make the api call
        getData();

        return rootView;
    }

    /**
     * Every call builds a new request queue and request, so each retry is an independent fetch.
     */
    private void getData() {
        String get_vip_status_url = OptlarCon.OPTLAR_URl_PRODUCTION+"/check_points.json";
        //Hide layout.
        powerLinearLayout.setVisibility(View.INVISIBLE);
        //Hide error layout
        errorLayout.setVisibility(View.INVISIBLE);
        //Show progress bar to the user
        vipProgressBar.setVisibility(View.VISIBLE);

        RequestQueue queue;
        queue = Volley.newRequestQueue(getActivity().getApplicationContext());

        StringRequest postRequest = new StringRequest(Request.Method.GET, get_vip_status_url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Inside this listener, getActivity() returns null once the fragment is
                        // detached, for example after the user leaves the screen before the reply
                        // arrives, and the check skips the update so those view calls are never
                        // made.
                        Log.d("Response", response);
                        //Runs on UI thread
                        if (getActivity() != null) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updateDisplay(response);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    // Only the progress bar and error layout change here, and the content layout
                    // stays invisible as getData left it.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //Show error layout displaying there was problem
                        errorLayout.setVisibility(View.VISIBLE);
                        vipProgressBar.setVisibility(View.INVISIBLE);
                        Log.d("ERROR","error => "+error.toString());
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", auth_token);
                return params;
            }
        };
        queue.add(postRequest);
        // A 10000 ms timeout with 0 retries and a backoff multiplier of 1.0 means one attempt, and
        // a timeout after ten seconds goes to the error listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                1.0f));
    }

    /**
     * The visibility is switched before parsing, so a malformed body still shows the content, with
     * the error layout hidden and the coin text unchanged. The body must hold an object like
     * {"user":{"coins":42}}, which sets the text to "42".
     */
    private void updateDisplay(String response) throws JSONException {
        //Show layout.
        powerLinearLayout.setVisibility(View.VISIBLE);
        //Hide progress bar to the user
        vipProgressBar.setVisibility(View.GONE);
        //Hide error layout
        errorLayout.setVisibility(View.GONE);

        JSONObject objectResponse = new JSONObject(response);
        int userCurrentCoins = objectResponse.getJSONObject("user").getInt("coins");
        mUserCoins.setText(userCurrentCoins+"");
        vip_scroll_view.invalidate();
    }
}
