/*
 * Sends a free-text message from the signed-in user to the contacts endpoint and reports the
 * outcome in dialogs. onCreateView reads the stored auth token and wires the send button. A click
 * copies the text field into message and, when that is not empty, calls sendContactUsData. That
 * method shows a progress dialog and posts the message as JSON through a new Volley queue. Its
 * listeners then clear the field and show success, or map the Volley error type to a user-facing
 * text through showLoginError; both listeners dismiss the shared progress dialog.
 */
package com.renvovia.optlar.activities.mainFragments;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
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

public class ContactUsFragment extends Fragment {
    public static final String TAG = "ContactUsFragment";
    private View rootView;
    private BootstrapButton mSendBtn;
    /**
     * Endpoint for contact posts, built once per fragment instance from the production base URL.
     */
    private String url = OptlarCon.OPTLAR_URl_PRODUCTION+"/contacts.json";

    /**
     * Text captured at click time; sendContactUsData reads this field rather than the EditText, so
     * it must be set before that call.
     */
    private String message;
    private String auth_token;
    private EditText mMessageField;
    /**
     * Progress dialog shown while a send is in flight; each send replaces it and both response
     * callbacks dismiss it.
     */
    private AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contact_us_fragment, container, false);
        UserData mUserData = new UserData(getActivity().getApplicationContext());
        // Token is read once when the view is created and passed with every send made from this
        // view.
        auth_token = mUserData.getAuth();
        mSendBtn = (BootstrapButton) rootView.findViewById(R.id.finalBtn);
        mMessageField = (EditText) rootView.findViewById(R.id.messageField);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                message = mMessageField.getText().toString();
                // Only a zero-length string is rejected; a message made only of spaces passes and
                // is sent.
                if (message.isEmpty()) {
                    Log.e("getActivity", getActivity().getApplicationContext().toString());
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("error").setContentText("You can't send any empty message")
                            .show();
                } else {

                    try {
                        sendContactUsData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        return rootView;
    }

    /**
     * Builds the body {"contact": {"body": message}} by putting a nested object into a map and
     * converting the map to a JSONObject. A new request queue is created for each send.
     * JSONException can only come from put, and the click handler catches it.
     */
    private void sendContactUsData() throws JSONException {
        dialog = new SpotsDialog(getActivity(), "Sending message");
        dialog.show();
        HashMap<String, JSONObject> params = new HashMap<>();
        JSONObject contact = new JSONObject();
        contact.put("body", message);
        params.put("contact", contact);


        RequestQueue queue = Volley.newRequestQueue(getActivity().getApplicationContext());

        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token,Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, response.toString());
                mMessageField.setText("");
                // The fragment may be detached by the time the response arrives, so the success
                // dialog appears only while an activity is attached; the field is cleared either
                // way.
                if (getActivity() != null) new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Success").setContentText("Your message Sent successfully ")
                        .show();
                dialog.dismiss();
            }
        },



        new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VolleyError", "" + error);
                // Dismissed before the detach check so the progress dialog does not stay open
                // after a failure.
                dialog.dismiss();
                // Error types are tested in order. In Volley NoConnectionError is a subclass of
                // NetworkError, so it has to be tested before the NetworkError branch to get its
                // own handling.
                if (getActivity() == null) return;
                //handle Error
                if (error instanceof TimeoutError) {
                    showLoginError("Check your internet connection and try again");
                } else if (error instanceof NoConnectionError) {


                    NetworkResponse response = error.networkResponse;
                    Log.v("reponse status", response + " ");
                    // With a response body, only 401, 404 and 422 show a message, and any other
                    // status shows nothing. Without a body, the exception message decides between
                    // a send-failure text and a connectivity hint.
                    if (response != null && response.data != null) {

                        switch (response.statusCode) {
                            case 401:
                            case 404:
                            case 422:
                                showLoginError("Message can't be send now, try again later");
                                break;

                        }
                    } else {
                        if (error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
                            showLoginError("Message can't be send now, try again later");
                        } else {
                            showLoginError("Check your internet connection and try again");
                        }
                    }
                } else if (error instanceof AuthFailureError) {
                    showLoginError("Invalid Email or password ");
                } else if (error instanceof ServerError) {
                    showLoginError("Message can't be send now, try again later");
                } else if (error instanceof NetworkError) {
                    showLoginError("Message can't be send now, try again later");
                } else if (error instanceof ParseError) {
                    showLoginError("Check your internet connection and try again");
                }

            }

        });


        // 10 second timeout with zero retries, so each send is attempted exactly once.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(sr);
    }


    /**
     * Shows an error dialog with the given text; it needs an attached activity, which the error
     * listener checks before calling it.
     */
    private void showLoginError(String s) {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error").setContentText(s)
                .show();
    }
}
