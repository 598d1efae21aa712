/*
 * Asks the server to email password-reset instructions for an address the user enters, and links
 * to the sign-up screen. The send button's listener rejects an empty email. Then sendDataToServer
 * wraps the email in JSON, shows a progress dialog and queues one Volley POST. The success
 * listener clears the email field and shows a confirmation. The error listener dismisses the
 * dialog and chooses an error text by whether a response came back and by its status code.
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

public class ForgetPasswordActivity extends AppCompatActivity {
    TextView mGoToSignUpLink;
    private BootstrapButton mSendBtn;
    private EditText mEmailField;
    /**
     * Progress dialog for the pending request; it is set in sendDataToServer and dismissed by
     * either listener.
     */
    private AlertDialog dialog;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        mGoToSignUpLink = (TextView) findViewById(R.id.goToSignUp);
        mEmailField = (EditText) findViewById(R.id.emailField);
        mSendBtn = (BootstrapButton) findViewById(R.id.loginBtn);

        // click to request a password reset
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, with no format check, so a value of spaces passes.
                if (mEmailField.getText().toString().isEmpty()) {
                    Toast.makeText(ForgetPasswordActivity.this, "Kindly provide your email address", Toast.LENGTH_LONG).show();
                } else {
                    try {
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
                Intent intent = new Intent(ForgetPasswordActivity.this, SignUpActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the reset request and returns once it is queued; the listeners handle the reply.
     */
    private void sendDataToServer(String email) throws JSONException {
        Log.d("testoemail", email);
        String url = OptlarCon.OPTLAR_URl_PRODUCTION+"/send_me_pass.json";
        dialog = new SpotsDialog(ForgetPasswordActivity.this, "Sending Data");
        dialog.show();

        HashMap<String, JSONObject> params = new HashMap<>();

        JSONObject user = new JSONObject();
        user.put("email", email);
        params.put("user", user);

        // A new Volley queue is created for this send.
        final RequestQueue queue = Volley.newRequestQueue(ForgetPasswordActivity.this);
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(null,
                Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // getting response form server
                        mEmailField.setText("");
                        // The field was cleared just above, so a second tap shows the empty-email
                        // toast until a new address is typed.
                        new SweetAlertDialog(ForgetPasswordActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success")
                                .setContentText("An email was sent to your email account with reset password instructions ")
                                .show();
                        dialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed before any branch, so no error path leaves it on screen.
                dialog.dismiss();
                VolleyLog.e("Error in sign up: ", error.networkResponse);
                NetworkResponse response = error.networkResponse;
                Log.d("testor",""+response);
                // A 403 with a body shows the server's text. Any other status with a body shows a
                // generic message. No response or no body, such as a timeout or no connection,
                // shows the connection hint.
                if (response != null && response.data != null) {
                    if (response.statusCode == 403) {
                        String responseBody = new String(response.data);
                        String message = null;
                        try {
                            // The 403 text is read from the key "message", not "msg" as on the
                            // contact screen. A body without that key throws, so only the trace
                            // prints and no alert is shown.
                            message = new JSONObject(responseBody).getString("message");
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
        // A 10000 ms timeout and 0 retries make this a single attempt that ends in the error
        // listener after ten seconds without a reply.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);

    }
    /**
     * Shows s in an error-type alert for every failure branch above.
     */
    private void showLoginError(String s) {
        new SweetAlertDialog(ForgetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(s)
                .show();
    }
}
