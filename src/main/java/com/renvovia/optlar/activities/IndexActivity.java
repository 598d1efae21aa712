/*
 * Launch screen that sends each user on to login, first-time setup, location setup, details entry
 * or the main screen. On create it reads a saved auth token; if there is one, it posts it to the
 * check_access endpoint. The JSON reply is stored in the data, relations, countries and states
 * fields, an optional or mandatory update prompt may be shown, and get_to_the_next_activity then
 * saves the user into UserData and picks the next screen. Without a token, the login and sign-up
 * buttons are shown instead. A Facebook login takes a parallel path: the SDK callback hands the
 * access token to sendFbAuthToServer, which posts it, runs the same update check, and calls
 * get_to_next_activity_from_fb. The routing methods read the shared fields, so they must run only
 * after a reply has filled them.
 */
package com.renvovia.optlar.activities;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.renvovia.optlar.R;
import com.renvovia.optlar.TourActivity;
import com.renvovia.optlar.models.City;
import com.renvovia.optlar.models.Country;
import com.renvovia.optlar.models.MainRelation;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;
import com.renvovia.optlar.utils.EmoticonsUtils;
import com.vstechlab.easyfonts.EasyFonts;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry activity; all network work happens in Volley callbacks on the main thread, and every exit
 * from this screen is a startActivity call.
 */
public class IndexActivity extends ActionBarActivity {



    public static final String TAG = IndexActivity.class.getSimpleName();
    /**
     * Built by joining the base URL from OptlarCon with "/check_access"; only the startup token
     * check posts here.
     */
    public static final String check_auth_url = OptlarCon.OPTLAR_URl_PRODUCTION+"/check_access";
    /**
     * Parsed check_access reply; get_to_the_next_activity reads its "user" object, so it must be
     * set before that method runs.
     */
    JSONObject data;

    /**
     * Filled by check_auth from UserData, sent as the "token" POST parameter and passed on as the
     * "auth" extra when routing.
     */
    String token;
    /**
     * Set by check_auth to whether a stored token was found; kept for the method's return value.
     */
    boolean is_active;
    /**
     * Lists from the server reply, replaced by whichever of the two login paths answered last,
     * then turned into model arrays for the next screen.
     */
    JSONArray relations;
    JSONArray countries;
    JSONArray states;
    LinearLayout mLinearLayout;
    ProgressBar mProgressBar;
    private BootstrapButton mLogin;
    private BootstrapButton mSignUp;
    private AlertDialog dialog;
    /**
     * Armed by the first back press and reset after three seconds; a second press while it is true
     * ends the app.
     */
    private Boolean exit = false;
    TextView optlarlogo_sub;
    LinearLayout tourLayout;
    //------FACEBOOK-------
    CallbackManager callbackManager;
    LoginButton loginButton;
    Boolean fb_clicked = false;
    LinearLayout fbLoginLayout;
    //---------------------


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prepares the emoticons database with the application context before any screen that
        // might use it is started.
        EmoticonsUtils.initEmoticonsDB(getApplicationContext());
        //FACEBOOK
        FacebookSdk.sdkInitialize(getApplicationContext());

        // The Facebook SDK is initialised on the line above, before this layout inflates the
        // LoginButton that depends on it.
        setContentView(R.layout.activity_new_index);
        optlarlogo_sub = (TextView) findViewById(R.id.optlarLogo_sub);

        // The subtitle gets a bundled bold font from the EasyFonts library.
        optlarlogo_sub.setTypeface(EasyFonts.walkwayBold(this));

        tourLayout = (LinearLayout) findViewById(R.id.tourLayout);

        // Tapping the tour area opens the tour screen without touching login state.
        tourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToTourIntent = new Intent(IndexActivity.this, TourActivity.class);
                startActivity(goToTourIntent);

            }
        });





        //-----------FACEBOOK-----------

        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Receives the login result that onActivityResult forwards; without that forwarding the
        // callbacks below never fire.
        callbackManager = CallbackManager.Factory.create();
        // Drops any cached Facebook session, so every tap on the button runs a fresh login and
        // onSuccess gets a new access token.
        LoginManager.getInstance().logOut();
        loginButton.setText("Connect with Facebook");

        // Only onSuccess leads anywhere; a cancel does nothing and an error is only logged,
        // leaving the user on this screen.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("facebook success", "" + loginResult.getAccessToken());
                try {
                    // Only the raw access token string is sent; if building the JSON body fails,
                    // the error is logged and no request goes out.
                    sendFbAuthToServer(loginResult.getAccessToken().getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                Log.e("facebook", "" + e);
            }
        });

        mLogin = (BootstrapButton) findViewById(R.id.loginBtn);
        mSignUp = (BootstrapButton) findViewById(R.id.signUpBtn);
        mProgressBar = (ProgressBar) findViewById(R.id.checkProgressBar);
        mLinearLayout = (LinearLayout) findViewById(R.id.loginLinearLayout);
        // Buttons stay hidden while the stored token is checked; they are revealed only when there
        // is no token or the check request fails.
        mLinearLayout.setVisibility(View.INVISIBLE);


        if (check_auth()) {
            // A new request queue is created per request instead of a shared one.
            RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
            StringRequest sr = new StringRequest(Request.Method.POST, check_auth_url, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    try {

                        // getJSONArray throws when a key is missing, so relations, countries and
                        // states are all required; any missing key falls to the catch at the end
                        // and nothing navigates.
                        data = new JSONObject(response);
                        relations = data.getJSONArray("relations");
                        countries = data.getJSONArray("countries");
                        states = data.getJSONArray("states");
                        Log.e("countries", "" + countries);
                        Log.e("states", "" + states);

                        Boolean need_update = false;
                        Boolean need_update_must = false;
                        // final_app_version is required here even when no update is flagged;
                        // need_update_must is read only when need_update is present and not null.
                        final int final_app_version = data.getInt("final_app_version");
                        // isNull is true both for an absent key and for JSON null, and in either
                        // case both flags stay false and the user goes straight on.
                        if (!data.isNull("need_update")) {
                            need_update = data.getBoolean("need_update");
                            need_update_must = data.getBoolean("need_update_must");
                        }
                        Log.d("testo1", need_update + "");
                        Log.d("testo2", need_update_must + "");
                        // Three outcomes: no update, route at once; mandatory, a dialog whose only
                        // action opens the store, with no path onward; optional, a dialog that can
                        // be put off per version.
                        if (need_update) {
                            final UserData htUserData = new UserData(IndexActivity.this);
                            if (need_update_must) {
                                //user needs to update
                                new SweetAlertDialog(IndexActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Update needed ")
                                        .setContentText("New version is available ,this version is not supported anymore , please update your application version to continue ")
                                        .setConfirmText("Update")
                                        .showCancelButton(true)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                final String appName = "com.renvovia.optlar";
                                                // The market URI asks the platform to open the store
                                                // listing for this package name.
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
                                                startActivity(intent);
                                            }
                                        })
                                        .show();
                            } else {
                                //user prompt return from local database if dismissed or not
                                if (htUserData.getDisMissUpdateVersion(final_app_version)) {

                                    // Dismissed before, so the dialog is skipped and routing goes
                                    // ahead with the already-parsed reply.
                                    get_to_the_next_activity(response);
                                } else {
                                    new SweetAlertDialog(IndexActivity.this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("Update needed ")
                                            .setContentText("New version is available , update is needed")
                                            .setCancelText("Later")
                                            .setConfirmText("Update")
                                            .showCancelButton(true)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    final String appName = "com.renvovia.optlar";
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
                                                    startActivity(intent);
                                                }
                                            })
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    // Closes the dialog first, records the dismissal for
                                                    // this version, then routes, so the next launch with
                                                    // the same version skips the prompt.
                                                    sDialog.cancel();
                                                    htUserData.setDisMissUpdateVersion(final_app_version);
                                                    try {
                                                        get_to_the_next_activity(response);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            })
                                            .show();
                                }

                            }
                        } else {
                            get_to_the_next_activity(response);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only a timeout gets a dialog; every other failure just hides the spinner and
                    // shows the login and sign-up buttons so the user can sign in by hand.
                    Log.e(TAG, "is false");
                    if (error instanceof TimeoutError) {
                        new SweetAlertDialog(IndexActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("error")
                                .setContentText("Check your internet connection and try again ")
                                .show();
                    }

                    mProgressBar.setVisibility(View.INVISIBLE);
                    mLinearLayout.setVisibility(View.VISIBLE);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Form fields: the stored auth token and a fixed app_version_id string, the
                    // same value the Facebook path sends.
                    params.put("token", token);
                    params.put("app_version_id", "318");

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    // Sets the body type to form encoding, which matches the params map above.
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }
            };

            // Fifteen-second timeout with zero retries, so the POST is sent once and a slow server
            // shows up as the TimeoutError handled above.
            sr.setRetryPolicy(new DefaultRetryPolicy(
                    15 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);

        } else {

            // No stored token, so there is nothing to check and the login choices are shown at
            // once.
            mProgressBar.setVisibility(View.INVISIBLE);
            mLinearLayout.setVisibility(View.VISIBLE);

        }


        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login and sign-up screens are started with the application context; this
                // activity stays on the back stack.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);

            }
        });

        mSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
                startActivity(intent);

            }
        });

    }

    /**
     * Reads the user from the data field, not from the response argument, saves every profile
     * value into UserData, turns the server lists into model arrays and starts one of three
     * screens; a missing user key throws to the caller's catch before any navigation.
     */
    private void get_to_the_next_activity(String response) throws JSONException {


        // The startup reply nests the profile under "user", unlike the Facebook reply where the
        // profile fields sit at the top level.
        JSONObject user = data.getJSONObject("user");
        UserData nUserData = new UserData(this);
        nUserData.setUser(user);
        // Each getter throws on a missing key, so the first absent field stops the method and
        // leaves the remaining setters unapplied.
        nUserData.setCurrentVip(user.getBoolean("current_vip"));
        nUserData.setFirstName(user.getString("first_name"));
        nUserData.setGender(user.getString("gender"));
        nUserData.setMainImage(user.getString("main_image"));
        nUserData.setThumbImage(user.getString("thumb_image"));
        nUserData.setProfileId(user.getInt("profile_id"));
        nUserData.setUserCoins(user.getInt("coins"));
        nUserData.setAuth(user.getString("token"));
        nUserData.setVipTime(user.getString("vip_time"));
        nUserData.setUserId(user.getInt("id"));
        nUserData.setNotificationsCount(user.getInt("notifs_count"));
        nUserData.setViewsCount(user.getInt("v_count"));
        nUserData.setRequestsCount(user.getInt("requests_count"));
        nUserData.setUnreadMessagesCount(user.getInt("unread_messages"));
        // A null or blank city is stored as the sentinel "empty", which the routing check below
        // tests for; country gets the same treatment.
        if (user.isNull("city") || user.getString("city").isEmpty())
            nUserData.setCity("empty");
        else
            nUserData.setCity(user.getString("city"));
        if (user.isNull("country") || user.getString("country").isEmpty())
            nUserData.setCountry("empty");
        else
            nUserData.setCountry(user.getString("country"));

        nUserData.setSecret(user.getString("secret"));

        // Arrays are sized to the JSON lengths and filled by index, so element i matches server
        // entry i; one bad country or state aborts the whole method.
        Country[] mCountries = new Country[countries.length()];

        for (int i = 0; i < countries.length(); i++) {
            JSONObject jsonCountry = countries.getJSONObject(i);
            Country country = new Country();
            country.setId(jsonCountry.getInt("id"));
            country.setName(jsonCountry.getString("name"));
            mCountries[i] = country;
        }
        City[] mCities = new City[states.length()];

        for (int i = 0; i < states.length(); i++) {
            JSONObject jsonCity = states.getJSONObject(i);
            City city = new City();
            city.setId(jsonCity.getInt("id"));
            city.setName(jsonCity.getString("name"));
            city.setCountry_id(jsonCity.getInt("country_id"));
            mCities[i] = city;
        }

        // Unlike countries and states, each relation is parsed in its own try, so a broken entry
        // leaves a null at that index and the loop goes on.
        MainRelation[] mainRelations = new MainRelation[relations.length()];

        //Get all relations from the server
        for (int i = 0; i < relations.length(); i++) {
            JSONObject mainRelation = null;
            try {
                mainRelation = relations.getJSONObject(i);
                mainRelations[i] = new MainRelation();
                mainRelations[i].setId(mainRelation.getInt("id"));
                mainRelations[i].setLongName(mainRelation.getString("longName"));
                mainRelations[i].setShortName(mainRelation.getString("name"));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A fresh UserData reads back the values just saved above, so the sentinel check sees this
        // reply's city and country.
        UserData oUserData = new UserData(this);
        Log.d("checko", oUserData.getNeedDetails(oUserData.getUserId()) + "");

        // Either sentinel sends the user to location setup, which gets all three lists and the
        // stored token as extras.
        if (oUserData.getCountry().equals("empty") || oUserData.getCity().equals("empty")) {
            //user didn't enter locations yet
            Intent intent = new Intent(this, SetUpLocationActivty.class);
            intent.putExtra("allRelations", mainRelations);
            intent.putExtra("allCountries", mCountries);
            intent.putExtra("allCities", mCities);
            intent.putExtra("auth", token);
            startActivity(intent);

        } else {
            //User entered location
            if (user.getBoolean("empty_details") && oUserData.getNeedDetails(oUserData.getUserId())) {
                Intent intent = new Intent(this, Step2Activity.class);
                intent.putExtra("auth", token);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("auth", token);
                startActivity(intent);
            }

        }


    }

    /**
     * Shows a spinner dialog, posts the Facebook access token as JSON to check_fb.json, and on
     * reply runs the same update logic as startup before routing with
     * get_to_next_activity_from_fb; the token parameter hides the token field here.
     */
    private void sendFbAuthToServer(String token) throws JSONException {
        String fbUrl = OptlarCon.OPTLAR_URl_PRODUCTION+"/check_fb.json";
        dialog = new SpotsDialog(this, "Connecting with facebook ..");

        dialog.show();

        // The body nests the values, for example {"auth":{"token":"<fb
        // token>","app_version_id":"318"}}.
        HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();
        JSONObject auth = new JSONObject();
        auth.put("token", token);
        auth.put("app_version_id", "318");
        params.put("auth", auth);
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        final CustomJsonObjectRequest sr = new CustomJsonObjectRequest(null, Request.Method.POST, fbUrl, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The Facebook session is cleared again once the server answers, so the next
                // button tap starts a new login.
                LoginManager.getInstance().logOut();

                dialog.dismiss();
                Boolean need_update = false;
                Boolean need_update_must = false;

                // Defaults to 0 and, unlike startup, is read only when need_update is present; a
                // parse error is caught here, so if need_update is true but need_update_must is
                // missing, the update is treated as optional.
                int final_app_version = 0;
                if (!response.isNull("need_update")) {
                    try {
                        final_app_version = response.getInt("final_app_version");
                        need_update = response.getBoolean("need_update");
                        need_update_must = response.getBoolean("need_update_must");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                if (need_update) {
                    final UserData htUserData = new UserData(IndexActivity.this);
                    if (need_update_must) {
                        //user needs to update
                        new SweetAlertDialog(IndexActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Update needed ")
                                .setContentText("New version is available ,this version is not supported anymore , please update your application version to continue ")
                                .setConfirmText("Update")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        final String appName = "com.renvovia.optlar";
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    } else {
                        //user prompt return from local database if dismissed or not
                        if (htUserData.getDisMissUpdateVersion(final_app_version)) {
                            try {
                                get_to_next_activity_from_fb(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Copied into a final local because final_app_version is reassigned
                            // above and an anonymous listener can only capture a final variable.
                            final int final_app_version1 = final_app_version;
                            new SweetAlertDialog(IndexActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("Update needed ")
                                    .setContentText("New version is available , update is needed")
                                    .setCancelText("Later")
                                    .setConfirmText("Update")
                                    .showCancelButton(true)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            final String appName = "com.renvovia.optlar";
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
                                            startActivity(intent);
                                        }
                                    })
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.cancel();
                                            htUserData.setDisMissUpdateVersion(final_app_version1);
                                            try {
                                                get_to_next_activity_from_fb(response);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .show();
                        }

                    }
                } else {
                    try {
                        get_to_next_activity_from_fb(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both the session and the spinner are cleared on failure too, so the user can
                // retry with the button.
                LoginManager.getInstance().logOut();
                Log.e("VolleyError", error + "");
                dialog.dismiss();

                // Order matters: in Volley NoConnectionError is a subclass of NetworkError, so it
                // must be tested before the NetworkError branch or it would never be reached.
                if (error instanceof TimeoutError) {
                    showLoginError("Check your internet connection and try again");

                } else if (error instanceof NoConnectionError) {
                    // With a response, status 404, 422 or 401 shows the authentication message and
                    // other codes show nothing; without one, the exception text decides between
                    // the authentication message and the connection message.
                    NetworkResponse response = error.networkResponse;
                    Log.v("reponse status", response + " ");
                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            case 404:
                                showLoginError("There is an error in authentication with your facebook account ");
                                break;
                            case 422:
                                showLoginError("There is an error in authentication with your facebook account ");
                                break;
                            case 401:
                                showLoginError("There is an error in authentication with your facebook account ");
                                break;
                        }
                    } else {
                        // This exact IOException text reports an authentication failure that came
                        // without a response body, so it gets the authentication message instead
                        // of the connection one.
                        if (error.getMessage()
                                .equalsIgnoreCase("java.io.IOException: No authentication challenges found"))
                            showLoginError("There is an error in authentication with your facebook account ");
                        else
                            showLoginError("Check your internet connection and try again");
                    }
                } else if (error instanceof AuthFailureError) {
                    showLoginError("There is an error in authentication with your facebook account ");
                } else if (error instanceof ServerError) {
                    showLoginError("There is an error in authentication with your facebook account ");
                } else if (error instanceof NetworkError) {
                    showLoginError("There is an error in authentication with your facebook account ");
                } else if (error instanceof ParseError) {
                    showLoginError("There is an error in authentication with your facebook account ");
                    showLoginError("Check your internet connection and try again");
                }

            }
        });
        // Ten-second timeout and zero retries, so the token is posted once per login.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);


    }

    /**
     * Here the whole reply is the profile object, and the shared relations, countries and states
     * fields are overwritten from it; a missing key in the try below skips the remaining setters
     * but not the routing that follows.
     */
    private void get_to_next_activity_from_fb(JSONObject response) throws JSONException {
        JSONObject user = response;

        UserData nUserData = new UserData(this);
        nUserData.setUser(user);
        try {
            // Assigning these fields first means the conversion loops below use this reply's
            // lists, not the ones from an earlier startup check.
            relations = response.getJSONArray("relations");
            countries = response.getJSONArray("countries");
            states = response.getJSONArray("states");
            nUserData.setCurrentVip(user.getBoolean("current_vip"));
            nUserData.setFirstName(user.getString("first_name"));
            nUserData.setGender(user.getString("gender"));
            nUserData.setMainImage(user.getString("main_image"));
            nUserData.setAuth(user.getString("token"));
            nUserData.setThumbImage(user.getString("thumb_image"));
            nUserData.setProfileId(user.getInt("profile_id"));
            nUserData.setUserCoins(user.getInt("coins"));
            nUserData.setVipTime(user.getString("vip_time"));
            nUserData.setUserId(user.getInt("id"));
            nUserData.setNotificationsCount(user.getInt("notifs_count"));
            nUserData.setViewsCount(user.getInt("v_count"));
            nUserData.setRequestsCount(user.getInt("requests_count"));
            nUserData.setUnreadMessagesCount(user.getInt("unread_messages"));
            // Same "empty" sentinel as the startup path, so the location check below works the
            // same way for both logins.
            if (user.isNull("city") || user.getString("city").isEmpty())
                nUserData.setCity("empty");
            else
                nUserData.setCity(user.getString("city"));
            if (user.isNull("country") || user.getString("country").isEmpty())
                nUserData.setCountry("empty");
            else
                nUserData.setCountry(user.getString("country"));

            nUserData.setSecret(user.getString("secret"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A bad country or state entry throws out of the method to the caller, which logs it, so
        // no screen opens.
        Country[] mCountries = new Country[countries.length()];

        for (int i = 0; i < countries.length(); i++) {
            JSONObject jsonCountry = countries.getJSONObject(i);
            Country country = new Country();
            country.setId(jsonCountry.getInt("id"));
            country.setName(jsonCountry.getString("name"));
            mCountries[i] = country;
        }
        City[] mCities = new City[states.length()];

        for (int i = 0; i < states.length(); i++) {
            JSONObject jsonCity = states.getJSONObject(i);
            City city = new City();
            city.setId(jsonCity.getInt("id"));
            city.setName(jsonCity.getString("name"));
            city.setCountry_id(jsonCity.getInt("country_id"));
            mCities[i] = city;
        }

        MainRelation[] mainRelations = new MainRelation[relations.length()];

        //Get all relations from the server
        for (int i = 0; i < relations.length(); i++) {
            JSONObject mainRelation = null;
            try {
                mainRelation = relations.getJSONObject(i);
                mainRelations[i] = new MainRelation();
                mainRelations[i].setId(mainRelation.getInt("id"));
                mainRelations[i].setLongName(mainRelation.getString("longName"));
                mainRelations[i].setShortName(mainRelation.getString("name"));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        UserData oUserData = new UserData(this);
        // Both screens opened in this branch receive the three lists and the token taken from this
        // reply.
        if (oUserData.getCountry().equals("empty") || oUserData.getCity().equals("empty")) {
            //user didn't enter locations yet
            try {
                // A sign_in_count above 1 means an existing account without a location, which goes
                // to location setup; a count of 1, as on a first Facebook sign-up, goes to the
                // first-time StepActivity.
                if (response.getInt("sign_in_count") > 1) {
                    //user have signed up before and didn't finish his/her informations before.
                    Intent intent = new Intent(this, SetUpLocationActivty.class);
                    intent.putExtra("allCountries", mCountries);
                    intent.putExtra("allCities", mCities);
                    intent.putExtra("allRelations", mainRelations);
                    try {
                        // Token comes from the server reply; if it is missing, the error is logged
                        // and the screen opens without the extra.
                        intent.putExtra("auth", response.getString("token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                } else {
                    //first time to sign up
                    Intent intent = new Intent(this, StepActivity.class);
                    intent.putExtra("allCountries", mCountries);
                    intent.putExtra("allCities", mCities);
                    intent.putExtra("allRelations", mainRelations);
                    try {
                        intent.putExtra("auth", response.getString("token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //User entered location
            if (user.getBoolean("empty_details") && oUserData.getNeedDetails(oUserData.getUserId())) {
                Intent intent = new Intent(this, Step2Activity.class);
                intent.putExtra("auth", token);
                startActivity(intent);
            } else {
                // The main screen gets the token from this reply, with a logged failure and no
                // extra if it is missing.
                Intent intent = new Intent(this, MainActivity.class);
                try {
                    intent.putExtra("auth", response.getString("token"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        }

    }

    /**
     * Shows an error-styled SweetAlert with a fixed "error" title and the given text; the Facebook
     * failure handler uses it for every message.
     */
    private void showLoginError(String s) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(s)
                .show();

    }

    /**
     * First press shows a toast and arms exit for three seconds; a second press in that window
     * moves the task back, kills the process and exits the JVM.
     */
    @Override
    public void onBackPressed() {
        if (exit) {
            this.moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } else {
            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit = true;
            // The Handler is created on the main thread, so the reset runs on the main looper
            // three seconds later; a press after that needs two presses again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }
    }

    /**
     * The Facebook login screen returns its result here; forwarding it to callbackManager is what
     * triggers the callbacks registered in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //FACEBOOK
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the saved auth token in the token field and reports true for any non-null value;
     * whether the token is still valid is left to the check_access request.
     */
    private boolean check_auth() {
        is_active = false;
        UserData mUserData = new UserData(this);
        token = mUserData.getAuth();
        if (token != null)
            is_active = true;
        Log.v(TAG, "before is true");
        return is_active;
    }





}
