/*
 * Lets a user send a contact message to the server and offers links to the sign-up and sign-in
 * screens. The send button's listener checks that the email and message fields are filled, then
 * sendDataToServer builds a JSON body from both, shows a progress dialog and queues one Volley
 * POST. The success listener clears both fields and shows a success alert. The error listener
 * picks one of three error texts by whether a response arrived and by its status code. Both
 * listeners dismiss the progress dialog held in the shared dialog field.
 */
package com.renvovia.optlar.activities;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.renvovia.optlar.R;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends AppCompatActivity {
    TextView mGoToSignUpLink;
    private BootstrapButton mSendBtn;
    private EditText mEmailField;
    /**
     * Progress dialog for the request in flight; it is set by sendDataToServer and dismissed by
     * whichever listener runs.
     */
    private AlertDialog dialog;
    private String email;
    TextView mGoToSignIn;
    private EditText mMessageField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        mGoToSignUpLink = (TextView) findViewById(R.id.goToSignUp);
        mEmailField = (EditText) findViewById(R.id.emailField);
        mMessageField=(EditText)findViewById(R.id.messageField);
        mSendBtn = (BootstrapButton) findViewById(R.id.loginBtn);
        mGoToSignIn=(TextView) findViewById(R.id.goToSignIn);

        // click to send the message
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email is checked before the message, so with both empty only the email toast
                // appears. A value of only spaces is not empty and passes either check.
                if (mEmailField.getText().toString().isEmpty()) {
                    Toast.makeText(ContactUsActivity.this, "Kindly provide your email address", Toast.LENGTH_LONG).show();
                } else if (mMessageField.getText().toString().isEmpty()){
                    Toast.makeText(ContactUsActivity.this, "you can't send an empty message", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // Only the email is passed; the message text is read from its field again
                        // inside sendDataToServer.
                        sendDataToServer(mEmailField.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // click to go to sign up
        mGoToSignUpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactUsActivity.this, SignUpActivity.class);
                startActivity(intent);
            }
        });

        // click to go to sign in
        mGoToSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactUsActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the contact message and returns as soon as the request is queued; the outcome is
     * handled later by the two listeners.
     */
    private void sendDataToServer(String email) throws JSONException {
        Log.d("testoemail", email);
        String url = OptlarCon.OPTLAR_URl_PRODUCTION+"/contacts/create_from_api.json";
        dialog = new SpotsDialog(ContactUsActivity.this, "Sending Data");
        dialog.show();

        HashMap<String, JSONObject> params = new HashMap<>();

        JSONObject user = new JSONObject();
        user.put("email", email);
        user.put("body", mMessageField.getText().toString());
        params.put("contact", user);

        // Volley.newRequestQueue starts a new queue for this send.
        final RequestQueue queue = Volley.newRequestQueue(ContactUsActivity.this);
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(null,
                Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //getting response form server
                        mEmailField.setText("");
                        mMessageField.setText("");
                        new SweetAlertDialog(ContactUsActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success")
                                .setContentText("Your message sent successfully , we will contact you soon .")
                                .show();
                        dialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is closed first, so every branch below has it gone before an
                // alert shows.
                dialog.dismiss();
                VolleyLog.e("Error in sign up: ", error);
                NetworkResponse response = error.networkResponse;
                Log.d("testor",""+response);
                // There are three outcomes. A 403 with a body shows the server's own text. Any
                // other status with a body shows a generic server message. No response or no body,
                // as with a timeout or no network, shows the connection message.
                if (response != null && response.data != null) {
                    if (response.statusCode == 403) {
                        String responseBody = new String(response.data);
                        String message = null;
                        try {
                            // The 403 body must be JSON with a string "msg". If parsing fails,
                            // only the stack trace is printed and no alert appears.
                            message = new JSONObject(responseBody).getString("msg");
                            showLoginError(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.d("testorr", "" +  responseBody);
                    }else {
                        showLoginError("There is a problem in connecting the server right now , try again later ");
                    }
                }else {
                    showLoginError("Check your internet connection and try again");
                }
            }
        });
        // A 10000 ms timeout with 0 retries, so the request is tried once and reaches the error
        // listener after ten seconds without a reply.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);

    }
    /**
     * Shows s in an error-type alert; all three error branches use it.
     */
    private void showLoginError(String s) {
        new SweetAlertDialog(ContactUsActivity.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(s)
                .show();
    }
}
