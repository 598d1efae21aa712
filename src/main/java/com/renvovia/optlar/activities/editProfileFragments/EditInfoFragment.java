/*
 * Lets the user edit free-text profile details and save them to the server. onCreateView binds the
 * views through ButterKnife, reads the auth token, and fills the fields from the "info" and
 * "details" JSON strings in the host activity's intent; updateEditTexts also records detail_id.
 * Pressing the update button runs sendDataForDeatils. It gathers all ten fields into a {"detail":
 * {...}} body, sends an authenticated PUT to /details/<detail_id>.json, and reports success or a
 * mapped error in a dialog.
 */
package com.renvovia.optlar.activities.editProfileFragments;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.renvovia.optlar.R;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoFragment extends Fragment {
    /**
     * Log tag used when the successful response is logged.
     */
    public static final String TAG = "ContactUsFragment";
    @InjectView(R.id.profileSummary)
    EditText profileSummary;
    @InjectView(R.id.profileWantFind)
    EditText profileWantFind;
    @InjectView(R.id.profileDoingLife)
    EditText profileDoingLife;
    @InjectView(R.id.profileReallyGood)
    EditText profileReallyGood;
    @InjectView(R.id.profileFirstThings)
    EditText profileFirstThings;
    @InjectView(R.id.profileFavBooks)
    EditText profileFavBooks;
    @InjectView(R.id.profileSpend)
    EditText profileSpend;
    @InjectView(R.id.profileThings)
    EditText profileThings;
    @InjectView(R.id.profileWeekend)
    EditText profileWeekend;
    /**
     * Bound to the view with id profileMessageMe.
     */
    @InjectView(R.id.profileMessageMe)
    EditText profileMessageIf;
    @InjectView(R.id.updateDetailbtn)
    BootstrapButton updateDetailsBtn;

    JSONObject profile;
    JSONObject detail;
    /**
     * Server id of the detail record. It stays 0 until updateEditTexts reads it, so a save before
     * that goes to /details/0.json.
     */
    int detail_id;
    View rootView;
    private String auth_token;
    private AlertDialog dialog;

    public EditInfoFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.edit_info_fragment, container, false);
        // Must run after inflation and before updateEditTexts, which writes into the injected
        // EditTexts.
        ButterKnife.inject(this, rootView);
        UserData mUserData = new UserData(getActivity());
        auth_token = mUserData.getAuth();

        //get the intent from the parent activity
        Intent frIntent = getActivity().getIntent();
        Bundle extras = frIntent.getExtras();
        // The fields are filled only when the intent has extras; the "info" and "details" strings
        // are each parsed as a JSON object.
        if (extras != null) {

            //get the details and set them in its editTexts
            Log.d("details are ", frIntent.getStringExtra("details"));
            Log.d("profile is ", frIntent.getStringExtra("info"));
            // A malformed string or a missing key throws JSONException, which is printed. Fields
            // set before the failure keep their new text, and the rest keep the text from the
            // layout.
            try {
                profile = new JSONObject(frIntent.getStringExtra("info"));
                detail = new JSONObject(frIntent.getStringExtra("details"));
                updateEditTexts();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return rootView;
    }

    private void updateEditTexts() throws JSONException {
        // Read first, so a detail object without "detail_id" throws before any field is filled.
        detail_id = detail.getInt("detail_id");
        // Each field is set only when its key is present, not null and not empty; otherwise the
        // field keeps its layout text.
        if (!profile.isNull("find_text") && !profile.getString("find_text").isEmpty())
            profileWantFind.setText(profile.getString("find_text"));
        // profileSummary can be set twice: first from about_sum in profile, then overridden by
        // self_summary in detail. With about_sum "A" and self_summary "B" the field shows "B";
        // with self_summary empty it shows "A".
        if (!profile.isNull("about_sum") && !profile.getString("about_sum").isEmpty())
            profileSummary.setText(profile.getString("about_sum"));
        if (!detail.isNull("self_summary") && !detail.getString("self_summary").isEmpty())
            profileSummary.setText(detail.getString("self_summary"));
        if (!detail.isNull("doing_life") && !detail.getString("doing_life").isEmpty())
            profileDoingLife.setText(detail.getString("doing_life"));
        if (!detail.isNull("good_at") && !detail.getString("good_at").isEmpty())
            profileReallyGood.setText(detail.getString("good_at"));
        if (!detail.isNull("first_notice") && !detail.getString("first_notice").isEmpty())
            profileFirstThings.setText(detail.getString("first_notice"));
        if (!detail.isNull("fav_books") && !detail.getString("fav_books").isEmpty())
            profileFavBooks.setText(detail.getString("fav_books"));
        if (!detail.isNull("spend_time") && !detail.getString("spend_time").isEmpty())
            profileSpend.setText(detail.getString("spend_time"));
        if (!detail.isNull("friday") && !detail.getString("friday").isEmpty())
            profileWeekend.setText(detail.getString("friday"));
        if (!detail.isNull("things") && !detail.getString("things").isEmpty())
            profileThings.setText(detail.getString("things"));
        if (!detail.isNull("message_if") && !detail.getString("message_if").isEmpty())
            profileMessageIf.setText(detail.getString("message_if"));
    }

    /**
     * Runs from the click listener that the injector attaches to the update button.
     */
    @OnClick(R.id.updateDetailbtn)
    public void sendDataForDeatils() {
        dialog = new SpotsDialog(getActivity(), "Updaing Info");
        dialog.show();
        String update_url = OptlarCon.OPTLAR_URl_PRODUCTION+"/details/" + detail_id + ".json";

        HashMap<String, JSONObject> params = new HashMap<>();
        // find_text is read from the profile object but sent back inside detail, together with the
        // other nine values.
        JSONObject detail_values = new JSONObject();
        try {
            detail_values.put("self_summary", profileSummary.getText().toString());
            detail_values.put("doing_life", profileDoingLife.getText().toString());
            detail_values.put("good_at", profileReallyGood.getText().toString());
            detail_values.put("first_notice", profileFirstThings.getText().toString());
            detail_values.put("fav_books", profileFavBooks.getText().toString());
            detail_values.put("spend_time", profileSpend.getText().toString());
            detail_values.put("friday", profileWeekend.getText().toString());
            detail_values.put("things", profileThings.getText().toString());
            detail_values.put("message_if", profileMessageIf.getText().toString());
            detail_values.put("find_text", profileWantFind.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Wraps the values so the body reads {"detail": {"self_summary": ..., ...}}.
        params.put("detail", detail_values);
        RequestQueue queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token,Request.Method.PUT, update_url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v(TAG, response.toString());
                        // A response that arrives after the fragment has detached skips the
                        // success dialog.
                        if (getActivity() == null) return;
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success")
                                .setContentText("Your Info updated successfully  ")
                                .show();
                        dialog.dismiss();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error + "");
                dialog.dismiss();
                // Timeouts, generic network errors and parse errors ask the user to check the
                // connection; auth failures and server errors say the update can't be made now.
                if (error instanceof com.android.volley.TimeoutError) {
                    showLoginError("Check your internet connection and try again");
                } else if (error instanceof NoConnectionError) {
                    NetworkResponse response = error.networkResponse;
                    Log.v("reponse status", response + " ");
                    // When there is a response with data, only 401, 404 and 422 show a message;
                    // any other status shows no dialog.
                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            case 401:
                            case 404:
                            case 422:
                                showLoginError("You can't update your info right now ,try again later");
                                break;
                        }
                    } else {
                        // When there is no response, the error message is compared ignoring case,
                        // and a match is reported as a refusal rather than a connection problem.
                        if ("java.io.IOException: No authentication challenges found".equalsIgnoreCase(error.getMessage())) {
                            showLoginError("You can't update your info right now ,try again later");
                        } else {
                            showLoginError("Check your internet connection and try again");
                        }
                    }
                } else if (error instanceof com.android.volley.AuthFailureError) {
                    showLoginError("You can't update your info right now ,try again later");
                } else if (error instanceof com.android.volley.ServerError) {
                    showLoginError("You can't update your info right now ,try again later");
                } else if (error instanceof com.android.volley.NetworkError) {
                    showLoginError("Check your internet connection and try again");
                } else if (error instanceof com.android.volley.ParseError) {
                    showLoginError("Check your internet connection and try again");
                }
            }
        });
        // Sets a 10000 ms timeout and 0 retries, so the PUT is sent once and reported as a
        // TimeoutError after ten seconds without an answer.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);

    }

    /**
     * Returns without showing anything when the fragment is detached, because the dialog needs an
     * activity context.
     */
    private void showLoginError(String message) {
        if (getActivity() == null) return;
        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(message)
                .show();
    }


}
