/*
 * Collects nine free-text profile answers on a stack of five cards and sends them to the server in
 * one request. Each of the first four next buttons slides its own card out and animates the top
 * margins of the cards below it. The fifth button posts the answers and the skip button bypasses
 * them. Both the successful response and the skip button call setNeedDetails with the user id and
 * then open MainActivity. The progress dialog and the auth token are fields because the Volley
 * callbacks use them after sendDataForDeatils has already returned.
 */
package com.renvovia.optlar.activities;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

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
import com.easyandroidanimations.library.SlideOutUnderneathAnimation;
import com.renvovia.optlar.R;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Step2Activity extends AppCompatActivity {

    /**
     * The nine EditText fields each become one key of the JSON body built in sendDataForDeatils.
     */
    @InjectView(R.id.profileSummary)
    EditText profileSummary;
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
     * Bound to the layout id profileMessageMe and sent to the server under the key message_if.
     */
    @InjectView(R.id.profileMessageMe)
    EditText profileMessageIf;

    /**
     * next1 to next4 each dismiss the matching card l_1 to l_4, and next5 submits the form.
     */
    @InjectView(R.id.next1)
    BootstrapButton next1;
    @InjectView(R.id.next2)
    BootstrapButton next2;
    @InjectView(R.id.next3)
    BootstrapButton next3;
    @InjectView(R.id.next4)
    BootstrapButton next4;
    @InjectView(R.id.next5)
    BootstrapButton next5;
    @InjectView(R.id.skip)
    BootstrapButton skipBtn;

    /**
     * The card containers. The animations cast their layout params to FrameLayout.LayoutParams, so
     * each card must sit directly inside a FrameLayout, or the cast throws ClassCastException.
     */
    @InjectView(R.id.l_1)
    LinearLayout l_1;
    @InjectView(R.id.l_2)
    LinearLayout l_2;
    @InjectView(R.id.l_3)
    LinearLayout l_3;
    @InjectView(R.id.l_4)
    LinearLayout l_4;
    @InjectView(R.id.l_5)
    LinearLayout l_5;

    /**
     * Shown when sendDataForDeatils starts and dismissed in both the success and error callbacks.
     */
    private AlertDialog dialog;
    /**
     * Read once in onCreate and passed to every update request.
     */
    private String auth_token;
    public static final String TAG = "ContactUsFragment";
    int detail_id;
    JSONObject detail,profile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step2);
        // Must follow setContentView, because the injector looks the views up in the inflated
        // layout.
        ButterKnife.inject(this);
        UserData oUserData = new UserData(this);
        auth_token=oUserData.getAuth();

        // Slides l_1 out. Over the same 200 ms it animates the top margins of the remaining cards
        // to 0, 10, 20 and 30 for l_2 to l_5.
        next1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SlideOutUnderneathAnimation(l_1)
                        .setDirection(1)
                        .setDuration(200)
                        .animate();
                Animation a2 = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) l_2.getLayoutParams();
                        // Multiplying by 0.0f gives 0 at every step, so this only holds l_2's
                        // margin at 0 for the duration.
                        params.topMargin = (int) (0.0f * interpolatedTime);
                        l_2.setLayoutParams(params);
                    }
                };
                a2.setDuration(200); // in ms
                l_2.startAnimation(a2);

                Animation a3 = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) l_3.getLayoutParams();
                        params.topMargin = (int) (10.0f * interpolatedTime);
                        l_3.setLayoutParams(params);
                    }
                };
                a3.setDuration(200); // in ms
                l_3.startAnimation(a3);

                Animation a4 = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) l_4.getLayoutParams();
                        // The margin grows from 0 toward its final value rather than from the
                        // card's current margin. For example, at interpolatedTime 0.5 this gives
                        // (int)(20.0f * 0.5) = 10.
                        params.topMargin = (int) (20.0f * interpolatedTime);
                        l_4.setLayoutParams(params);
                    }
                };
                a4.setDuration(200); // in ms
                l_4.startAnimation(a4);

                Animation a5 = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) l_5.getLayoutParams();
                        params.topMargin = (int) (30.0f * interpolatedTime);
                        l_5.setLayoutParams(params);
                    }
                };
                a5.setDuration(200); // in ms
                l_5.startAnimation(a5);

            }
        });

        // Same pattern one card further on: l_2 slides out and l_3, l_4 and l_5 animate to margins
        // 0, 10 and 20.
        next2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SlideOutUnderneathAnimation(l_2)
                        .setDirection(1)
                        .setDuration(200)
                        .animate();
                Animation a3 = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) l_3.getLayoutParams();
                        params.topMargin = (int) (0.0f * interpolatedTime);
                        l_3.setLayoutParams(params);
                    }
                };
                a3.setDuration(200); // in ms
                l_3.startAnimation(a3);

                Animation a4 = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) l_4.getLayoutParams();
                        params.topMargin = (int) (10.0f * interpolatedTime);
                        l_4.setLayoutParams(params);
                    }
                };
                a4.setDuration(200); // in ms
                l_4.startAnimation(a4);

                Animation a5 = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) l_5.getLayoutParams();
                        params.topMargin = (int) (20.0f * interpolatedTime);
                        l_5.setLayoutParams(params);
                    }
                };
                a5.setDuration(200); // in ms
                l_5.startAnimation(a5);

            }
        });

        // l_3 slides out, and l_4 and l_5 animate to margins 0 and 10.
        next3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SlideOutUnderneathAnimation(l_3)
                        .setDirection(1)
                        .setDuration(200)
                        .animate();
                Animation a4 = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) l_4.getLayoutParams();
                        params.topMargin = (int) (0.0f * interpolatedTime);
                        l_4.setLayoutParams(params);
                    }
                };
                a4.setDuration(200); // in ms
                l_4.startAnimation(a4);

                Animation a5 = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) l_5.getLayoutParams();
                        params.topMargin = (int) (10.0f * interpolatedTime);
                        l_5.setLayoutParams(params);
                    }
                };
                a5.setDuration(200); // in ms
                l_5.startAnimation(a5);

            }
        });

        // l_4 slides out, leaving only l_5, which animates to margin 0.
        next4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SlideOutUnderneathAnimation(l_4)
                        .setDirection(1)
                        .setDuration(200)
                        .animate();
                Animation a5 = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) l_5.getLayoutParams();
                        params.topMargin = (int) (0.0f * interpolatedTime);
                        l_5.setLayoutParams(params);
                    }
                };
                a5.setDuration(200); // in ms
                l_5.startAnimation(a5);

            }
        });

        next5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No check is made here, so empty fields are sent as empty strings.
                sendDataForDeatils();
            }
        });

        // Sends no answers. It records setNeedDetails with the user id and opens MainActivity, the
        // same steps as a successful update.
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserData vUserData=new UserData(Step2Activity.this);
                vUserData.setNeedDetails(vUserData.getUserId());
                Intent intent = new Intent(Step2Activity.this,MainActivity.class);
                startActivity(intent);
            }
        });





    }


    /**
     * Builds the body {"detail": {...nine answers...}} and posts it to the profile's
     * update_details.json with the stored auth token. The call only queues the request; the
     * outcome arrives later in the listener or the error listener, and both of them dismiss the
     * dialog.
     */
    public void sendDataForDeatils()
    {
        // The dialog stays on screen until one of the Volley callbacks dismisses it.
        dialog = new SpotsDialog(this, "Updaing Info");
        dialog.show();

        UserData jUserData= new UserData(this);
        int profile_id = jUserData.getProfileId();

        // With profile id 42, for example, this gives OPTLAR_URl_PRODUCTION +
        // "/profiles/42/update_details.json".
        String update_url=OptlarCon.OPTLAR_URl_PRODUCTION+"/profiles/"+profile_id+"/update_details.json";
        HashMap<String,JSONObject> params = new HashMap<>();
        JSONObject detail_values= new JSONObject();
        // If a put throws, the stack trace is printed and the request is still sent with whatever
        // keys were added before the failure.
        try {
            detail_values.put("self_summary",profileSummary.getText().toString());
            detail_values.put("doing_life",profileDoingLife.getText().toString());
            detail_values.put("good_at",profileReallyGood .getText().toString());
            detail_values.put("first_notice",profileFirstThings .getText().toString());
            detail_values.put("fav_books",profileFavBooks .getText().toString());
            detail_values.put("spend_time",profileSpend.getText().toString());
            // The weekend answer is sent under the key friday, and the things answer under things.
            detail_values.put("friday",profileWeekend.getText().toString());
            detail_values.put("things",profileThings.getText().toString());
            detail_values.put("message_if",profileMessageIf.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The answers are nested under a single key, detail, in the outer map.
        params.put("detail", detail_values);

        // A new request queue is created on every submit.
        RequestQueue queue = Volley.newRequestQueue(this);
        // new JSONObject(params) turns the one-entry map into the outer JSON object. The listeners
        // run on the main thread, so they can update dialogs and start activities directly.
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token, Request.Method.POST, update_url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Dismisses the dialog before leaving for MainActivity.
                dialog.dismiss();
                UserData vUserData=new UserData(Step2Activity.this);
                vUserData.setNeedDetails(vUserData.getUserId());
                Intent intent = new Intent(Step2Activity.this,MainActivity.class);
                startActivity(intent);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // handle error response
                Log.e("VolleyError", "" + error);

                dialog.dismiss();

                // The order of the checks matters: in Volley, NoConnectionError is a subclass of
                // NetworkError, so it must be tested before the NetworkError branch below would
                // catch it.
                if (error instanceof TimeoutError) {
                    showLoginError("Check your internet connection and try again");

                } else if (error instanceof NoConnectionError) {
                    // networkResponse can be null for a connection failure, which the check below
                    // handles.
                    NetworkResponse response = error.networkResponse;
                    Log.v("reponse status", response + " ");

                    // A response with a body is mapped by status code. The three codes handled all
                    // show the same update message.
                    if (response != null && response.data != null) {
                        int status_code = response.statusCode;
                        switch (status_code) {
                            case 401:
                                showLoginError("You can't update your info right now ,try again later");

                                break;
                            case 404:
                                showLoginError("You can't update your info right now ,try again later");
                                break;
                            case 422:
                                showLoginError("You can't update your info right now ,try again later");
                                break;
                        }
                    }
                    else
                    {
                        // When no response came back, this exact IOException text selects the
                        // update message; any other message is treated as a connectivity problem.
                        if((error.getMessage()).equalsIgnoreCase("java.io.IOException: No authentication challenges found"))
                            showLoginError("You can't update your info right now ,try again later");
                        else
                            showLoginError("Check your internet connection and try again");

                    }
                } else if (error instanceof AuthFailureError) {
                    // Authentication and server failures get the update message, while network and
                    // parse failures get the connectivity message.
                    showLoginError("You can't update your info right now ,try again later");
                } else if (error instanceof ServerError) {
                    showLoginError("You can't update your info right now ,try again later");
                } else if (error instanceof NetworkError) {
                    showLoginError("Check your internet connection and try again");
                } else if (error instanceof ParseError) {
                    showLoginError("Check your internet connection and try again");
                }

            }
        });

        // 10 s timeout, no retries
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley runs the request on its own threads, so this returns at once.
        queue.add(sr);

    }

    /**
     * Shows every failure message from the update request in an error-style SweetAlert dialog
     * titled "error".
     */
    private void showLoginError(String message) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(message)
                .show();
    }

    /**
     * The settings item is consumed with no further action, and every other item is passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
