/*
 * Collects a first name, email, password and confirmation, checks them locally and posts them with
 * an app version to the registration endpoint. The button listener checks the input and
 * connectivity before sendSignUpData builds and queues the JSON request. On success, the
 * response's update flags pick one of three paths: a blocking update prompt, an optional prompt,
 * or straight on. The paths that continue call get_to_next_activity, which stores the profile in
 * UserData and starts StepActivity with parcelled countries, cities and relations. Error bodies
 * are reduced by trimMessage to a message with duplicates removed and shown in an error dialog.
 */
package com.renvovia.optlar.activities;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.content.Intent;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.renvovia.optlar.R;
import com.renvovia.optlar.models.City;
import com.renvovia.optlar.models.Country;
import com.renvovia.optlar.models.MainRelation;
import com.renvovia.optlar.myclasses.UserData;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends ActionBarActivity {

    public static final String TAG = SignUpActivity.class.getSimpleName();
    /**
     * These four are filled from the form on each sign-up click and read by sendSignUpData, so
     * that method relies on the click handler having run first.
     */
    private String firstName;
    private String email;
    private String password;
    private TextView mGoToLoginLink;
    private String passwordConfirmation;
    private EditText mFirstNameField;
    private EditText mEmailField;
    private EditText mPasswordField;
    private EditText mPasswordConfirmationFIeld;
    private BootstrapButton mSignUp;
    private AlertDialog dialog;
    LinearLayout goToContactActivity;
    public static final String registerUrl = OptlarCon.OPTLAR_URl_PRODUCTION+"/users.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        goToContactActivity = (LinearLayout) findViewById(R.id.goToContactUs);

        mGoToLoginLink = (TextView) findViewById(R.id.goToLogin);
        mFirstNameField = (EditText) findViewById(R.id.firstNameField);
        mEmailField = (EditText) findViewById(R.id.emailField);
        mPasswordField = (EditText) findViewById(R.id.passwordField);
        mPasswordConfirmationFIeld = (EditText) findViewById(R.id.passwordConfirmationField);
        mSignUp = (BootstrapButton) findViewById(R.id.signUpBtn);

        goToContactActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignUpActivity.this, ContactUsActivity.class);
                startActivity(intent);
            }
        });

        mSignUp.setOnClickListener(new View.OnClickListener() {      // register button on click listener
            @Override
            public void onClick(View view) {
                firstName = mFirstNameField.getText().toString();
                email = mEmailField.getText().toString();
                password = mPasswordField.getText().toString();
                passwordConfirmation = mPasswordConfirmationFIeld.getText().toString();
                Log.v(TAG, "email" + email);
                // The checks run in order: any empty field, then a confirmation that does not
                // match, then no network; each failure shows a toast and sends nothing.
                if (!(email.isEmpty() || password.isEmpty() || passwordConfirmation.isEmpty() || firstName.isEmpty())) {
                    if (!passwordConfirmation.equals(password)) {

                        Toast.makeText(getApplicationContext(), "password confirmation doesn't match your password", Toast.LENGTH_LONG).show();
                    } else {
                        if (isNetworkOnline())
                            try {
                                sendSignUpData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        else
                            Toast.makeText(getApplicationContext(), "Check your internet connection and try again .", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "you need to fill the form fields", Toast.LENGTH_LONG).show();
                }
            }
        });

        mGoToLoginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends {"user": {the four form fields}, "app_data": {"app_version_id": 318}}; new
     * JSONObject(params) nests each map value as a child object. Because the body is non-null,
     * this JsonObjectRequest constructor issues a POST.
     */
    public void sendSignUpData() throws JSONException {

        dialog = new SpotsDialog(SignUpActivity.this, "Loading ..");
        dialog.show();
        HashMap<String, JSONObject> params = new HashMap<>();

        // insert user object
        JSONObject user = new JSONObject();
        user.put("first_name", firstName);
        user.put("email", email);
        user.put("password", password);
        user.put("password_confirmation", passwordConfirmation);
        params.put("user", user);

        // insert app data
        JSONObject app_data = new JSONObject();
        app_data.put("app_version_id", 318);
        params.put("app_data", app_data);

        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

        JsonObjectRequest sr = new JsonObjectRequest(registerUrl, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        dialog.dismiss();
                        // The defaults mean no update: when need_update is absent or null, or the
                        // reads throw, the flow goes straight on. A JSONException part way can
                        // leave earlier reads in place, e.g. final_app_version set while
                        // need_update stays false.
                        Boolean need_update = false, need_update_must = false;
                        int final_app_version = 0;
                        if (response.isNull("need_update") != true) {
                            try {
                                final_app_version = response.getInt("final_app_version");
                                need_update = response.getBoolean("need_update");
                                need_update_must = response.getBoolean("need_update_must");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (need_update) {
                            final UserData htUserData = new UserData(SignUpActivity.this);
                            // Mandatory update: only the store link is offered, and this path
                            // never calls get_to_next_activity, so the user stays on this screen.
                            if (need_update_must) {
                                new SweetAlertDialog(SignUpActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Update needed ")
                                        .setContentText("New version is available ,this version is not supported anymore , please update your application version to continue ")
                                        .setConfirmText("Update")
                                        .showCancelButton(true)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renvovia.optlar"));
                                                startActivity(intent);
                                            }
                                        }).show();
                            } else if (htUserData.getDisMissUpdateVersion(final_app_version)) {
                                try {
                                    get_to_next_activity(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Copied to a final local because final_app_version is reassigned,
                                // and the anonymous listener below can only capture final or
                                // effectively final values.
                                final int dismissedVersion = final_app_version;
                                new SweetAlertDialog(SignUpActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Update needed ")
                                        .setContentText("New version is available , update is needed")
                                        .setCancelText("Later")
                                        .setConfirmText("Update")
                                        .showCancelButton(true)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renvovia.optlar"));
                                                startActivity(intent);
                                            }
                                        })
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // Choosing Later records this version as dismissed,
                                                // so the next response with the same
                                                // final_app_version takes the branch above and goes
                                                // straight on.
                                                sDialog.cancel();
                                                htUserData.setDisMissUpdateVersion(dismissedVersion);
                                                try {
                                                    get_to_next_activity(response);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).show();
                            }
                        } else {
                            try {
                                get_to_next_activity(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                VolleyLog.e("Error in sign up: ", error.networkResponse);
                NetworkResponse networkResponse = error.networkResponse;
                // A 401, 404 or 422 with a body shows the server's errors; other statuses with a
                // body show nothing, and a missing response or body is reported as a connection
                // problem.
                if (networkResponse != null && networkResponse.data != null) {
                    switch (networkResponse.statusCode) {
                        case 401:
                        case 404:
                        case 422:
                            String response = new String(networkResponse.data);
                            try {
                                // If the body is not a JSON array, trimMessage throws and the raw
                                // body text is shown instead.
                                response = trimMessage(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (response != null) {
                                showLoginError(response);
                            }
                            break;
                    }
                } else {
                    showLoginError("Check your internet connection and try again");
                }

            }
        }
        );
        // 10-second timeout with no retries, so a slow server is never sent the registration
        // twice.
        sr.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);

    }

    /**
     * Requires user, relations, countries and states in the response, plus every user field read
     * below; a missing key throws JSONException before any activity starts, though the UserData
     * setters that already ran keep their values.
     */
    private void get_to_next_activity(JSONObject response) throws JSONException {
        final JSONObject user = response.getJSONObject("user");
        String token = user.getString("token");
        JSONArray relations = response.getJSONArray("relations");
        JSONArray countries = response.getJSONArray("countries");
        JSONArray states = response.getJSONArray("states");
        Intent intent = new Intent(SignUpActivity.this, StepActivity.class);
        intent.putExtra("token", token);

        UserData mUserData = new UserData(SignUpActivity.this);
        mUserData.setUser(user);
        mUserData.setAuth(token);
        mUserData.setCurrentVip(user.getBoolean("current_vip"));
        mUserData.setFirstName(user.getString("first_name"));
        mUserData.setMainImage(user.getString("main_image"));
        mUserData.setThumbImage(user.getString("thumb_image"));
        mUserData.setProfileId(user.getInt("profile_id"));
        mUserData.setUserCoins(user.getInt("coins"));
        mUserData.setGender(user.getString("gender"));
        mUserData.setVipTime(user.getString("vip_time"));
        mUserData.setNotificationsCount(user.getInt("notifs_count"));
        mUserData.setViewsCount(user.getInt("v_count"));
        mUserData.setUserId(user.getInt("id"));
        mUserData.setRequestsCount(user.getInt("requests_count"));
        mUserData.setUnreadMessagesCount(user.getInt("unread_messages"));
        // A null or empty city or country is stored as the text empty, so later readers get a
        // non-empty marker instead of null.
        if (user.isNull("city") != true && user.getString("city").isEmpty() != true)
            mUserData.setCity(user.getString("city"));
        else {
            mUserData.setCity("empty");
        }
        if (user.isNull("country") != true && user.getString("country").isEmpty() != true)
            mUserData.setCountry(user.getString("country"));
        else {
            mUserData.setCountry("empty");
        }
        mUserData.setSecret(user.getString("secret"));

        // Each JSON array becomes a typed array of the same length and order; for relations, the
        // JSON name goes to the short name and longName to the long one.
        MainRelation[] mainRelations = new MainRelation[relations.length()];
        for (int i = 0; i < relations.length(); i++) {
            JSONObject mainRelation = relations.getJSONObject(i);
            mainRelations[i] = new MainRelation();
            mainRelations[i].setId(mainRelation.getInt("id"));
            mainRelations[i].setLongName(mainRelation.getString("longName"));
            mainRelations[i].setShortName(mainRelation.getString("name"));
        }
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

        // These keys match the extras that SetUpLocationActivty reads with
        // getParcelableArrayExtra; the typed arrays go through the Parcelable[] overload of
        // putExtra.
        intent.putExtra("allCountries", mCountries);
        intent.putExtra("allCities", mCities);
        intent.putExtra("allRelations", mainRelations);
        startActivity(intent);
    }

    private void showLoginError(String msg) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(msg)
                .show();
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * it returns false.
     */
    public boolean isNetworkOnline() {
        boolean status = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            status = true;
        }
        return status;
    }

    /**
     * Parses the body as a JSON array of strings, removes duplicates with a HashSet and joins the
     * rest with " ,". For example ["Email taken","Email taken","Name blank"] gives two entries,
     * each followed by " ,", in HashSet order, which need not match the array order. A non-string
     * element throws ClassCastException rather than JSONException.
     */
    public String trimMessage(String json) throws JSONException {
        // json parse the trimmed json message
        JSONArray res = new JSONArray(json);
        ArrayList<String> modeifiedResoponse = new ArrayList<>();
        for (int i = 0; i < res.length(); i++) {
            String re = (String) res.get(i);
            modeifiedResoponse.add(i, re.toString());
        }

        Set<String> uniqueErrors = new HashSet<>(modeifiedResoponse);

        StringBuilder builder = new StringBuilder();
        for (String s : uniqueErrors) {
            builder.append(s + " ,");
        }
        Log.v("stiro", "" + builder.toString());
        return builder.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The action-bar home arrow behaves like the back button; every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
