/*
 * Sends a text message to one profile: the user types text, and it is posted to the server as the
 * body field. The profile id and name come from intent extras and fill the heading above the text
 * box. An empty box is rejected with an error dialog. Otherwise sendMessage shows a spinner and
 * posts the text, and on success it clears the box and shows a confirmation. Server and network
 * errors become error dialogs, and a Socket.IO connection is held only while the screen is in the
 * foreground.
 */
package com.renvovia.optlar.activities;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.renvovia.optlar.R;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;

import dmax.dialog.SpotsDialog;

import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageActivity extends  AppCompatActivity {
    /**
     * Auth token read in onCreate and passed to each message request.
     */
    private String auth_token;
    private AlertDialog dialog;
    EditText messageContent;
    int profile_id;
    String profile_name;
    String cap;
    BootstrapButton sendBtn;
    TextView sendMessageTitle;
    public static final String TAG = "ContactUsFragment";
    public SendMessageActivity(){
        try {
            // The socket is created unconnected; onResume connects it, and onPause or onStop
            // disconnects it.
            mSocket = IO.socket(OptlarCon.SOCKET_PRODUCTION, OptlarCon.SOCKET_OPTIONS);
        } catch (URISyntaxException e) {}
    }
    private Socket mSocket;

    @Override
    protected void onPause() {
        super.onPause();
        if(mSocket.connected()) {
            mSocket.disconnect();
        }
    }


    @Override
    public void onStop(){
        super.onStop();
        Log.v("activity_status", "disconnected");
        if(mSocket.connected()) {
            mSocket.disconnect();
        }
    }




    @Override
    protected void onResume() {
        super.onResume();
        Log.v("activity_status", "resume");
        // Connect, then send add_user with the stored id and secret; this is repeated on every
        // resume because pausing disconnects.
        if (!mSocket.connected())
            mSocket.connect();
        UserData nUserData = new UserData(SendMessageActivity.this);
        JSONObject user_msg = new JSONObject();
        try {
            user_msg.put( "id", nUserData.getUserId() );
            user_msg.put( "secret", nUserData.getSecret());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("user_msg", user_msg.optString("id") + "");
        mSocket.emit("add_user",user_msg);
    }







    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        UserData lUserData = new UserData(this);
        auth_token = lUserData.getAuth();
        sendBtn = (BootstrapButton) findViewById(R.id.sendBtny);
        messageContent = (EditText) findViewById(R.id.messageField);
        sendMessageTitle = (TextView) findViewById(R.id.sendUsTextView);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
             profile_id = extras.getInt("profile_id");
             profile_name = extras.getString("profile_name");
             // The heading capitalizes only the first letter of the name, so user42 becomes Send
             // message to User42.
             cap= "Send message to " + profile_name.substring(0, 1).toUpperCase() + profile_name.substring(1);
            setTitle("Send Message");
        }
        sendMessageTitle.setText(cap);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with an empty string turns the Editable into a String; only
                // zero-length text is rejected, so spaces alone are sent.
                String message = messageContent.getText()+"";
                if (message.isEmpty()){
                    new SweetAlertDialog(SendMessageActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("error")
                            .setContentText("You can't send any empty message")
                            .show();
                }
                else {
                    sendMessage(message);
                }

            }
        });
    }
    private void sendMessage(String message){

        // The target profile is in the path, so profile 7 gives <base>/profiles/7/sendmsg.json;
        // the text goes in the JSON body as its body field.
        String url = OptlarCon.OPTLAR_URl_PRODUCTION+"/profiles/"+profile_id +"/sendmsg.json";
        dialog = new SpotsDialog(this,"Sending message") ;
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("body",message);
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token,com.android.volley.Request.Method.POST, url, new JSONObject(params),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v(TAG, response.toString());
                        // The text box is emptied only on success; after an error the typed text
                        // stays for another try.
                        messageContent.setText("");
                        new SweetAlertDialog(SendMessageActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success")
                                .setContentText("Your message Sent successfully ")
                                .show();
                        dialog.dismiss();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner is dismissed on every failure, before the cause is examined.
                dialog.dismiss();
                VolleyLog.e("Error in sign up: ", error.networkResponse);
                NetworkResponse response = error.networkResponse;
                // Only 404, 422 and 401 responses with a body produce a dialog; other statuses
                // with a body show nothing.
                if (response != null && response.data != null) {
                    switch (response.statusCode) {
                        case 404:
                        case 422:
                        case 401:
                            String json = new String(response.data);
                            try {
                                // On a JSONException, json keeps the raw body, which is then shown
                                // as the error text.
                                json = trimMessage(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (json != null) showLoginError(json);
                            break;
                    }
                }
                else
                {
                    // A missing response or body, as after a timeout, is reported as a connection
                    // problem.
                    showLoginError("Check your internet connection and try again");
                }
            }
        });
        // A 10 second timeout with no retries, so a message is not posted twice by a retry.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }
    /**
     * Extracts the message field from a JSON error body; throws JSONException if the text is not a
     * JSON object or lacks that field.
     */
    public String trimMessage(String json) throws JSONException {
        String trimmedString = null;
        JSONObject object = new JSONObject(json);
        trimmedString = object.getString("message");
        return trimmedString;
    }
    private void showLoginError(String s) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(s)
                .show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Home/up acts as Back; other items use the default handling.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
