/*
 * Signs a user in: the login button reads the email and password fields, checks that a network is
 * active and posts them as a form to the sign-in endpoint through Volley, with a progress dialog
 * shown until either callback runs. A successful reply is parsed as JSON. If the server reports an
 * update, a mandatory or optional update dialog appears first. Otherwise go_to_next_activity
 * stores the user fields through UserData and opens location setup, the second details step or the
 * main screen. The email, password and dialog fields are shared between the click handler and the
 * asynchronous request callbacks.
 */
package com.renvovia.optlar.activities;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.renvovia.optlar.R;
import com.renvovia.optlar.models.City;
import com.renvovia.optlar.models.Country;
import com.renvovia.optlar.models.MainRelation;
import com.renvovia.optlar.myclasses.UserData;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that holds the login form and the links to contact, password recovery and sign-up
 * screens.
 */
public class LoginActivity extends ActionBarActivity{

    /**
     * Set on each login click and read later by getParams when Volley builds the request body, so
     * they hold the values from the most recent click.
     */
    private String email , password;
    private EditText mEmailField;
    private EditText mPasswordField;
    private TextView mGoToSignUpLink;
    /**
     * Progress dialog replaced on every sendLoginData call; both the success and the error
     * listener dismiss it.
     */
    private AlertDialog dialog;
    public static final String loginUrl=OptlarCon.OPTLAR_URl_PRODUCTION+"/users/sign_in.json";
    private BootstrapButton mLogin;
    /**
     * Filled by go_to_next_activity from the reply's relations array.
     */
    JSONArray relations;
    public static final String TAG = LoginActivity.class
            .getSimpleName();
    TextView mGoToForgot;
    LinearLayout goToContactActivity ;
    private String vipUrl=OptlarCon.OPTLAR_URl_PRODUCTION+"/make_vip.json";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // set the title
        setTitle("Login");

        //initiate the views
        mEmailField = (EditText) findViewById(R.id.emailField);
        goToContactActivity = (LinearLayout) findViewById(R.id.goToContactUs);
        mPasswordField = (EditText) findViewById(R.id.passwordField);
        mLogin = (BootstrapButton) findViewById(R.id.loginBtn);
        mGoToSignUpLink = (TextView) findViewById(R.id.goToSignUp);
        mGoToForgot = (TextView) findViewById(R.id.goToForgetPassword);

        //listen to went to contact us activity link
        goToContactActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ContactUsActivity.class);
                startActivity(intent);
            }
        });

        //listen to went to forget password activity link
        mGoToForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

        //listen to went to Sign up activity link
        mGoToSignUpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivity(intent);
            }
        });

        //listen to Login user button
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at click time, not when the request body is built.
                email = mEmailField.getText().toString();
                password = mPasswordField.getText().toString();
                Log.v(TAG, "email" + email);
                // Both fields must be non-empty; isEmpty does not trim, so a field holding only
                // spaces counts as filled.
                if (!email.isEmpty() && !password.isEmpty()) {

                    // Only checks that the device has a connected network; it does not show that
                    // the server can be reached.
                    if (isNetworkOnline()) {
                        sendLoginData();

                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Check your internet connection and try again .",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "you need to fill the login fields"
                    , Toast.LENGTH_LONG).show();
                }
            }

            // Declared inside the click listener, so it reaches the activity's fields and methods
            // through the enclosing instance.
            public void sendLoginData() {
                dialog = new SpotsDialog(LoginActivity.this, "Connecting..");
                dialog.show();
                // A new RequestQueue is created for every login attempt.
                RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
                StringRequest sr = new StringRequest(Request.Method.POST, loginUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.v(TAG, response.toString());
                        JSONObject mData = null;
                        try {
                            // A body that is not a JSON object is reported like a connection
                            // problem; the progress dialog is closed before returning so it does
                            // not stay on screen.
                            mData = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            showLoginError("Check your internet connection and try again");
                            return;
                        }
                        // Closed before any branch so that an update dialog or the next screen
                        // does not appear under the spinner.
                        dialog.dismiss();
                        Boolean need_update = false;
                        Boolean need_update_must = false;
                        int final_app_version = 0;
                        // The update keys are read only when need_update is present and not null.
                        // They are read in order, so a JSONException keeps what was already read:
                        // if final_app_version is missing, the exception comes first and both
                        // flags stay false, so login goes on as if no update were needed.
                        if (!mData.isNull("need_update")) {
                            try {
                                final_app_version = mData.getInt("final_app_version");
                                need_update = mData.getBoolean("need_update");
                                need_update_must = mData.getBoolean("need_update_must");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Three outcomes: no update goes straight on, a mandatory update blocks,
                        // and an optional update asks unless it was already put off for this
                        // version.
                        if (need_update) {
                            final UserData htUserData = new UserData(LoginActivity.this);
                            // This branch never calls go_to_next_activity, so the user stays on
                            // the login screen; the confirm button only opens the store page.
                            if (need_update_must) {
                                SweetAlertDialog sDialog =
                                        new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE);
                                sDialog.setTitleText("Update needed ")
                                        .setContentText("New version is available ,this version is not supported anymore , please update your application version to continue ")
                                        .setConfirmText("Update")
                                        .showCancelButton(true)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=com.renvovia.optlar"));
                                                startActivity(intent);
                                            }
                                        })
                                        .show();
                            } else {
                                // A dismissal recorded through setDisMissUpdateVersion for this
                                // final_app_version skips the dialog and continues the login with
                                // the same response.
                                if (htUserData.getDisMissUpdateVersion(final_app_version) == true) {
                                    go_to_next_activity(response);
                                } else {
                                    // The anonymous cancel listener can only capture a final
                                    // local, and final_app_version is reassigned above, so its
                                    // value is copied here.
                                    final int final_app_version1 = final_app_version;
                                    SweetAlertDialog sDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.WARNING_TYPE);
                                    sDialog.setTitleText("Update needed ")
                                            .setContentText("New version is available , update is needed")
                                            .setCancelText("Later")
                                            .setConfirmText("Update")
                                            .showCancelButton(true)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                // Opens the store page through ACTION_VIEW without
                                                // finishing the login.
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id=com.renvovia.optlar"));
                                                    startActivity(intent);
                                                }
                                            })
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    // Choosing Later closes the dialog, records the
                                                    // version so the prompt is skipped next time, then
                                                    // continues with the original response string.
                                                    sDialog.cancel();
                                                    htUserData.setDisMissUpdateVersion(final_app_version1);
                                                    go_to_next_activity(response);

                                                }
                                            })
                                            .show();
                                }
                            }
                        } else {
                            go_to_next_activity(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Branch order matters: in Volley NoConnectionError is a subclass of
                        // NetworkError, so it must be tested before the combined ServerError or
                        // NetworkError branch or its status handling would never run.
                        Log.e("VolleyError", "" + error);
                        dialog.dismiss();
                        if (error instanceof TimeoutError) {
                            showLoginError("Check your internet connection and try again");

                        } else if (error instanceof NoConnectionError) {
                            //Additional cases
                            NetworkResponse response = error.networkResponse;
                            // The response is often null for this error type; string concatenation
                            // logs it as "null" without throwing.
                            Log.v("reponse status", response + " ");
                            if (response == null || response.data == null) {
                                // With no response body, the exception message is compared
                                // case-insensitively with this exact text. A match is shown as bad
                                // credentials, and any other message as a connection problem.
                                if ("java.io.IOException: No authentication challenges found".equalsIgnoreCase(error.getMessage())) {
                                    showLoginError("Invalid Email or password");
                                } else {
                                    showLoginError("Check your internet connection and try again");
                                }


                            } else {
                                int statuscode = response.statusCode;
                                // 422, 404 and 401 share the credentials message. Any other code,
                                // 500 included, shows no dialog, so the user sees only the
                                // progress dialog closing.
                                switch (statuscode) {
                                    case 422:
                                    case 404:
                                    case 401:
                                        showLoginError("Invalid Email or password");
                                        break;
                                    case 500:
                                        break;
                                }
                            }

                        } else if (error instanceof AuthFailureError) {
                            showLoginError("Invalid Email or password ");

                        } else if (error instanceof ServerError || error instanceof NetworkError) {
                            showLoginError("Check your internet connection and try again");

                        } else if (error instanceof ParseError) {
                            showLoginError("Check your internet connection and try again");
                        }
                    }
                }) {


                    @Override
                    protected Map<String, String> getParams() {
                        // Form fields sent with each login; app_version_id is the same fixed
                        // string on every request.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("email", email);
                        params.put("password", password);
                        params.put("app_version_id", "318");
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // Declares the body as a URL-encoded form, the format StringRequest uses
                        // for the map from getParams.
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                        return params;
                    }
                };
                //Add the request to the RequestQueue.
                sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The request runs asynchronously; Volley by default delivers onResponse or
                // onErrorResponse on the main thread, which the dialog calls inside them rely on.
                queue.add(sr);

            }

        });


    }

    /**
     * The whole body sits in one try: any required key that is missing or has the wrong type stops
     * the method after printing the stack trace. The progress dialog is already closed by then, so
     * the user stays on the login form with no message.
     */
    private void go_to_next_activity(String response) {
        try {
            JSONObject data = new JSONObject(response);

            // relations, countries, states and user must all be present; getJSONArray and
            // getJSONObject throw rather than return null.
            relations = data.getJSONArray("relations");
            JSONArray countries = data.getJSONArray("countries");
            JSONArray states = data.getJSONArray("states");

            JSONObject user = data.getJSONObject("user");
            // The auth token comes from the nested user object and is saved below. It is also
            // passed as the "auth" extra to the location setup and main screens.
            String auth_token = user.getString("token");

            // Copies the user's profile fields, counters and token into UserData; getInt and
            // getBoolean throw on any missing key, which aborts the whole routing.
            UserData mUserData = new UserData(LoginActivity.this);
            mUserData.setUser(user);
            mUserData.setAuth(auth_token);
            mUserData.setCurrentVip(user.getBoolean("current_vip"));
            mUserData.setFirstName(user.getString("first_name"));
            mUserData.setMainImage(user.getString("main_image"));
            mUserData.setThumbImage(user.getString("thumb_image"));
            mUserData.setGender(user.getString("gender"));
            mUserData.setProfileId(user.getInt("profile_id"));
            mUserData.setUserCoins(user.getInt("coins"));
            mUserData.setUserId(user.getInt("id"));
            mUserData.setVipTime(user.getString("vip_time"));
            mUserData.setNotificationsCount(user.getInt("notifs_count"));
            mUserData.setViewsCount(user.getInt("v_count"));
            mUserData.setRequestsCount(user.getInt("requests_count"));
            mUserData.setUnreadMessagesCount(user.getInt("unread_messages"));
            // A null or empty city is stored as the string "empty", the marker tested further down
            // to decide whether location setup is needed.
            if (!user.isNull("city") && !user.getString("city").isEmpty()) {
                mUserData.setCity(user.getString("city"));
            } else {
                mUserData.setCity("empty");
            }
            // The same null or empty check for country, also storing the "empty" marker.
            if (!user.isNull("country") && !user.getString("country").isEmpty()) {
                mUserData.setCountry(user.getString("country"));
            } else {
                mUserData.setCountry("empty");
            }
            mUserData.setSecret(user.getString("secret"));

            Log.v(TAG, "user token received");
            //make an array of all countries
            Country[] mCountries = new Country[countries.length()];
            for (int i = 0; i < countries.length(); i++) {
                JSONObject jsonCountry = countries.getJSONObject(i);
                Country country = new Country();
                country.setId(jsonCountry.getInt("id"));
                country.setName(jsonCountry.getString("name"));
                mCountries[i] = country;
            }

            //make an array of all cities
            City[] mCities = new City[states.length()];
            // States are turned into City objects that keep their country_id, so cities can later
            // be matched to a country.
            for (int i = 0; i < states.length(); i++) {
                JSONObject jsonCity = states.getJSONObject(i);
                City city = new City();
                city.setId(jsonCity.getInt("id"));
                city.setName(jsonCity.getString("name"));
                city.setCountry_id(jsonCity.getInt("country_id"));
                mCities[i] = city;
            }

            //make an array of main relations
            MainRelation[] mainRelations = new MainRelation[relations.length()];
            // Unlike countries and cities, each relation has its own try: a bad entry leaves a
            // null slot in mainRelations and the loop goes on with the next one.
            for (int i = 0; i < relations.length(); i++) {
                try {
                    JSONObject mainRelation = relations.getJSONObject(i);
                    mainRelations[i] = new MainRelation();
                    mainRelations[i].setId(mainRelation.getInt("id"));
                    mainRelations[i].setLongName(mainRelation.getString("longName"));
                    mainRelations[i].setShortName(mainRelation.getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // A fresh UserData reads back the country and city written above; either one equal to
            // "empty" sends the user to location setup.
            UserData oUserData = new UserData(LoginActivity.this);
            //check if user needs to fill his location
            if (oUserData.getCountry().equals("empty") || oUserData.getCity().equals("empty")) {
                //should fill his country ,city
                Intent intent = new Intent(this, SetUpLocationActivty.class);
                // The parsed lists travel as intent extras so the setup screen has them without
                // another request.
                intent.putExtra("allCountries", mCountries);
                intent.putExtra("allCities", mCities);
                intent.putExtra("allRelations", mainRelations);
                intent.putExtra("auth", auth_token);
                startActivity(intent);
            } else {
                //didn't need to fill his location
                if (user.getBoolean("empty_details") && oUserData.getNeedDetails(oUserData.getUserId())
                        ) {
                    //go to step 2 to fill his other information
                    Intent intent = new Intent(this, Step2Activity.class);
                    // Step2Activity gets no extras; it must rely on what was stored in UserData.
                    startActivity(intent);

                } else {
                    //did't need to fill others info so go to main activity
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("auth", auth_token);
                    startActivity(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a modal error dialog titled "error" with the given message; the login form stays open
     * behind it.
     */
    private void showLoginError(String s) {
        SweetAlertDialog sDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
        sDialog.setTitleText("error").setContentText(s).show();

    }


    /**
     * Returns false when there is no active network at all, or when the active one is not in the
     * connected state.
     */
    public boolean isNetworkOnline() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Writes the token under "auth_token" in the private "userData" preferences; commit writes
     * synchronously and returns only when the write is done.
     */
    public void saveAuth(String auth) {
        //save a refrence to the shared preferences file
        SharedPreferences preferences = this.getSharedPreferences("userData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("auth_token", auth);
        editor.commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action bar's home button behaves like the system back button.
            case android.R.id.home:
                // app icon in action bar clicked; go back.
                onBackPressed();
                return true;

            default:
                // Other items fall through to the default handling.
                return super.onOptionsItemSelected(item);


        }
    }





}
