/*
 * Shows a screen of five email-notification switches and sends their state to the server.
 * update_forms reads loaded settings into five Boolean fields and sets the switches, then attaches
 * listeners that keep each field in step with its switch. Pressing the form button runs
 * update_emo, which packs those fields into a JSON body, PUTs it to the emailnotifications record
 * named by emo_id, and reports the outcome in an alert. onCreateView must run before update_forms,
 * because the switches that update_forms writes are found there.
 */
package com.renvovia.optlar.activities.SettingsUi;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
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

public class EmailSettingsFragment extends Fragment {
    public  static  final String TAG="emailSettingsFragment";
    View rootView;
    /**
     * Found by id in onCreateView; update_forms sets them and attaches their listeners.
     */
    Switch emailMessageSwitch,emailGiftSwitch,emailNewsSwitch,emailTrustSwitch;
    @InjectView(R.id.emailVisitSwitch)
    Switch emailVisitsSwitch;
    BootstrapButton mEmoBtn;
    private String auth_token;
    /**
     * Id of the server's email-notification record, read in update_forms and placed in the PUT
     * URL; it stays 0 until then, giving a URL ending in /emailnotifications/0.json.
     */
    int emo_id;
    /**
     * These mirror the switches: update_forms loads them and the switch listeners change them.
     * They stay null until update_forms runs.
     */
    Boolean gift_value,views_value;
    Boolean messages_value,newsletters_value,trust_requests_value;

    /**
     * Progress dialog shown while a PUT is in flight; the response callbacks dismiss it.
     */
    private AlertDialog dialog;

    public EmailSettingsFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.email_settings_fragment, container, false);
        ButterKnife.inject(rootView);
        emailMessageSwitch=(Switch)rootView.findViewById(R.id.emailMessageSwitch);
        // emailVisitsSwitch is looked up by id here, the same way as the other four switches.
        emailVisitsSwitch=(Switch)rootView.findViewById(R.id.emailVisitSwitch);
        emailGiftSwitch=(Switch)rootView.findViewById(R.id.emailGiftSwitch);
        emailNewsSwitch=(Switch)rootView.findViewById(R.id.emailNewsSwitch);
        emailTrustSwitch=(Switch)rootView.findViewById(R.id.emailTrustSwitch);
        mEmoBtn=(BootstrapButton)rootView.findViewById(R.id.emailFormBtn);
        // A JSONException from building the body is only printed.
        mEmoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    update_emo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }
    //============================================================================
    //update email notificatio form
    public void  update_emo() throws JSONException {
        //send json object to server
        String emo_url=OptlarCon.OPTLAR_URl_PRODUCTION+"/emailnotifications/"+emo_id+".json";
        // The auth token is read fresh on each update and handed to CustomJsonObjectRequest.
        UserData mUserData=new UserData(getActivity());
        auth_token=mUserData.getAuth();
        //show pogress dialog
        dialog = new SpotsDialog(getActivity(), "updating email settings");
        dialog.show();
        // The body has the shape {"emailnotification": {...}}, with the five values nested under
        // that one key.
        HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();
        //create a json object program
        JSONObject emailnotification = new JSONObject();
        // JSONObject.put with a null value removes the key, so any Boolean field that is still
        // null because update_forms has not run is left out of the body.
        emailnotification.put("gift",gift_value);
        emailnotification.put("views",views_value);
        emailnotification.put("trust_requests",trust_requests_value);
        emailnotification.put("messages",messages_value);
        emailnotification.put("newsletters",newsletters_value);
        params.put("emailnotification",emailnotification);

        // Each update builds a new RequestQueue from the application context.
        RequestQueue queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token,com.android.volley.Request.Method.PUT, emo_url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v(TAG, response.toString());
                        // When the fragment is no longer attached to an activity, this returns
                        // before showing any alert.
                        if (getActivity() == null) return;
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success")
                                .setContentText("Your email settings updated successfully .")
                                .show();
                        dialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error);
                dialog.dismiss();
                // In Volley, NoConnectionError is a subclass of NetworkError, so it has to be
                // tested before the NetworkError branch; otherwise its own handling would never
                // run.
                if (error instanceof TimeoutError) {
                    showLoginError("Check your internet connection and try again");
                } else if (error instanceof NoConnectionError) {
                    NetworkResponse networkResponse = error.networkResponse;
                    Log.v("reponse status", networkResponse + " ");
                    // Only 401, 404 and 422 show a message; 400, 403, 500 and any other code end
                    // without an alert.
                    if (networkResponse != null && networkResponse.data != null) {

                        switch (networkResponse.statusCode) {
                            case 400:
                                break;
                            case 403:
                                break;
                            case 401:
                            case 404:
                            case 422:
                                showLoginError("You can't updated your email settings right now");
                                break;

                            case 500:
                                break;

                        }

                    } else {
                        // When there is no response body, this exact IOException text is treated
                        // as a refused update rather than as a connectivity problem.
                        if (error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
                            showLoginError("You can't updated your email settings right now");
                        }else{
                            showLoginError("Check your internet connection and try again");
                        }
                    }

                } else if (error instanceof AuthFailureError) {
                    showLoginError("You can't updated your email settings right now");
                } else if (error instanceof ServerError) {
                    showLoginError("You can't updated your email settings right now");
                } else if (error instanceof NetworkError) {
                    showLoginError("Check your internet connection and try again");
                } else if (error instanceof ParseError) {
                    showLoginError("Check your internet connection and try again");
                }

            }
        });
        // Allows a single attempt with a 10000 ms timeout; with zero retries the backoff
        // multiplier never comes into play.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }
    //===========================================================================
    public void  update_forms(JSONObject data){

        // Expects data.settings.emo to hold an id and five booleans. A missing key throws
        // JSONException, which is printed; any fields read before that point keep their new values
        // and no listeners are attached.
        try {
            JSONObject  _settings=data.getJSONObject("settings");
            // get email notification object
            JSONObject  emo=_settings.getJSONObject("emo");
            emo_id=emo.getInt("id");
            gift_value=emo.getBoolean("gift");
            messages_value=emo.getBoolean("messages");
            views_value=emo.getBoolean("views");
            newsletters_value=emo.getBoolean("newsletters");
            trust_requests_value=emo.getBoolean("trust_requests");
            //set the switches from the loaded values

            //gift,messages,views,newsletters,trust_requests
            if(views_value){
            emailVisitsSwitch.setChecked(true);
            }
           if(messages_value){
               emailMessageSwitch.setChecked(true);
            }
            if(gift_value){
                emailGiftSwitch.setChecked(true);
            }

            if(newsletters_value){
                emailNewsSwitch.setChecked(true);
            }
            if(trust_requests_value){
                emailTrustSwitch.setChecked(true);
            }
            // The listeners are attached after the initial setChecked calls, so each later toggle
            // writes the matching field that update_emo sends. Calling update_forms again replaces
            // them.
            emailVisitsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    views_value=isChecked;
                }
            });
            emailMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    messages_value=isChecked;
                }
            });
            emailGiftSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    gift_value=isChecked;
                }
            });
            emailNewsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    newsletters_value=isChecked;
                }
            });
            emailTrustSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    trust_requests_value=isChecked;
                }
            });




        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Shows an error alert with the given text for every PUT failure message; nothing is shown if
     * the fragment is detached.
     */
    private void showLoginError(String s) {
        if (getActivity() == null) return;
        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(s)
                .show();
    }

}
