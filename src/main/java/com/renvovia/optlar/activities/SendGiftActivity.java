/*
 * Sends one gift to one profile: the user picks from a fixed grid of 36 gifts, and the pick is
 * posted to the server. The profile id and name come from intent extras, and gift_id holds the
 * pick, with 0 meaning none. Tapping a grid item moves the single selected flag to it. The send
 * button calls sendGiftToProfile, and isSendingGift blocks further sends until that request
 * succeeds or fails. On success the stored coin count drops by one and the selection is cleared; a
 * Socket.IO connection is held only while the screen is in the foreground.
 */
package com.renvovia.optlar.activities;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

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
import com.renvovia.optlar.controllers.GiftsAdapter;
import com.renvovia.optlar.models.Gift;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;

import dmax.dialog.SpotsDialog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGiftActivity extends  AppCompatActivity {
    /**
     * Auth token read from UserData in onCreate and passed to each gift request.
     */
    private String auth_token;
    private AlertDialog dialog;
    UserData mUserData ;
    int profile_id;
    String profile_name;
    String cap;
    /**
     * 0 means nothing is picked; catalog ids start at 1, so 0 never names a gift.
     */
    int  gift_id =0;
    BootstrapButton mSendBtn;
    ArrayList<Gift> gifts;
    GiftsAdapter madapter;
    /**
     * True from the moment a request is queued until one of its listeners runs; the send button
     * ignores taps while it is set.
     */
    Boolean isSendingGift = false;

    GridView mGridView;

    public SendGiftActivity(){
        try {
            mSocket = IO.socket(OptlarCon.SOCKET_PRODUCTION, OptlarCon.SOCKET_OPTIONS);
        } catch (URISyntaxException e) {}
    }

    private Socket mSocket;

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onStop both disconnect, and the connected check turns the second call into a
        // no-op.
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
        // Connect, then announce the user with id and secret; this is repeated on each resume
        // because pausing drops the connection.
        if (!mSocket.connected())
            mSocket.connect();
        UserData nUserData = new UserData(SendGiftActivity.this);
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
        setContentView(R.layout.activity_send_gift);
        mSendBtn = (BootstrapButton) findViewById(R.id.sendBtn);
        mUserData = new UserData(this);
        auth_token = mUserData.getAuth();
        Bundle extras = getIntent().getExtras();
        // Without extras, profile_id stays 0 and the title is left unchanged.
        if (extras != null) {
            profile_id = extras.getInt("profile_id");
            profile_name = extras.getString("profile_name");
            setTitle("Send gift");
        }
        // The catalog is hard-coded: ids 1 to 36 in order, each with its name, and none selected
        // at the start.
        gifts = new ArrayList<>(36);

        gifts.add(new Gift(1,"angel",false));
        gifts.add(new Gift(2,"balls", false));
        gifts.add(new Gift(3,"cacke_man" ,false));
        gifts.add(new Gift(4,"cake",false));
        gifts.add(new Gift(5,"candy",false));
        gifts.add(new Gift(6,"christmas_tree",false));
        gifts.add(new Gift(7,"coconut",false));
        gifts.add(new Gift(8,"cupcake",false));
        gifts.add(new Gift(9,"flower",false));
        gifts.add(new Gift(10,"flower_2",false));
        gifts.add(new Gift(11,"flower_3",false));
        gifts.add(new Gift(12,"flower_4",false));
        gifts.add(new Gift(13,"flower_5",false));
        gifts.add(new Gift(14,"glamour_cat",false));
        gifts.add(new Gift(15,"glamour_dog",false));
        gifts.add(new Gift(16,"glamour_perfum",false));
        gifts.add(new Gift(17,"glamour_shampanskoe",false));
        gifts.add(new Gift(18,"glamour_tufli",false));
        gifts.add(new Gift(19,"gold_brain",false));
        gifts.add(new Gift(20,"goldnut",false));
        gifts.add(new Gift(21,"hat",false));
        gifts.add(new Gift(22,"heart2",false));
        gifts.add(new Gift(23,"horse",false));
        gifts.add(new Gift(24,"ice_man",false));
        gifts.add(new Gift(25,"Iloveyou",false));
        gifts.add(new Gift(26,"Junglebell",false));
        gifts.add(new Gift(27,"newheart",false));
        gifts.add(new Gift(28,"one_flower",false));
        gifts.add(new Gift(29,"red_rose",false));
        gifts.add(new Gift(30,"ring",false));
        gifts.add(new Gift(31,"rouge",false));
        gifts.add(new Gift(32,"saint_clause2",false));
        gifts.add(new Gift(33,"saint_clause",false));
        gifts.add(new Gift(34,"snowball",false));
        gifts.add(new Gift(35,"sphinx",false));
        gifts.add(new Gift(36,"strawberries",false));

        madapter = new GiftsAdapter(this,gifts);
        mGridView = (GridView) findViewById(R.id.gifts_list);
        mGridView.setAdapter(madapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, long id) {
                // position is used directly as an index into gifts, the same list handed to
                // GiftsAdapter.
                final Gift clickedGift = gifts.get(position);
                // Clear every selected flag first so that after the click exactly one gift is
                // marked; for example, tapping position 4 leaves only the gift with id 5 selected.
                for(int i=0;i<gifts.size();i++){
                    Gift gift = gifts.get(i);
                    if (gift.isSelectedToSend()){

                        gift.setSelectedToSend(false);
                    }
                }
                clickedGift.setSelectedToSend(true);
                gift_id = clickedGift.getId();
                Log.d("gift_id",gift_id+"");
                // Redraw the grid so both the old and the new selection states show.
                if(madapter !=null)
                    madapter.notifyDataSetChanged();

            }
        });

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("gift_id",gift_id+"");
                // With no pick, the user gets an error dialog; with a pick, a tap during an active
                // send is ignored.
                if(gift_id != 0){
                    if (!isSendingGift)
                        sendGiftToProfile();
                }
                else {
                    showLoginError("You didn't choose any gift yet");
                }

            }
        });
    }
    private void sendGiftToProfile(){

        // Set before anything else, so a second tap while the dialog is up does not queue a
        // duplicate request.
        isSendingGift = true;
        // The gift travels in the query string; for example, profile 7 and gift 3 give
        // <base>/profiles/7/send_me.json?gift_id=3. The POST body is an empty JSON object built
        // from the empty map.
        String sendGiftUrl = OptlarCon.OPTLAR_URl_PRODUCTION+"/profiles/"+profile_id +"/send_me.json?gift_id="+gift_id;
        dialog = new SpotsDialog(this,"Sending gift ..") ;
        dialog.show();
        HashMap<String, JSONObject> params = new HashMap<>();
        RequestQueue queue = Volley.newRequestQueue(this);
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token,com.android.volley.Request.Method.POST, sendGiftUrl, new JSONObject(params),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Clear the guard first so another gift can be sent once this one is
                        // confirmed.
                        isSendingGift = false;
                        Log.v("ProfileShow", response.toString());
                        dialog.dismiss();
                        new SweetAlertDialog(SendGiftActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success")
                                .setContentText("Your gift sent  successfully  .")
                                .show();
                        // Each successful send costs one coin in the locally stored count, so 5
                        // becomes 4; the response is not read for a new balance.
                        int coins = mUserData.getUserCoins();
                        coins --;
                        mUserData.setUserCoins(coins) ;
                        for(int i=0;i<gifts.size();i++){
                            Gift gift = gifts.get(i);
                            if (gift.isSelectedToSend()){
                                gift.setSelectedToSend(false);
                            }
                        }
                        // Reset the pick to the none value so the next send needs a fresh
                        // selection.
                        gift_id =0;
                        if(madapter !=null)
                            madapter.notifyDataSetChanged();

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The guard and the spinner are both cleared on every failure, before the cause is
                // examined.
                isSendingGift = false;
                dialog.dismiss();
                VolleyLog.e("Error in sign up: ", error.networkResponse);
                NetworkResponse response = error.networkResponse;
                // A response with a body means the server answered; only 404, 422 and 401 are
                // turned into a dialog, and any other status closes quietly.
                if (response != null && response.data != null) {
                    switch (response.statusCode) {
                        case 404:
                        case 422:
                        case 401:
                            String json = new String(response.data);
                            try {
                                // If the body is not JSON or has no message field, trimMessage
                                // throws and json keeps the raw body, which is then shown as is.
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
        // A 10 second timeout with 0 retries, so a slow POST fails instead of being sent again.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }
    /**
     * Returns the message field of a JSON error body; throws JSONException when the text is not a
     * JSON object or lacks that field.
     */
    public String trimMessage(String json) throws JSONException {
        String trimmedString = null;
        JSONObject object = new JSONObject(json);
        trimmedString = object.getString("message");
        return trimmedString;
    }
    /**
     * Shows s in an error-type SweetAlertDialog; it is used for both the no-pick check and server
     * errors.
     */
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
            // Home/up acts as Back; other items use the default handling and return its result.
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
