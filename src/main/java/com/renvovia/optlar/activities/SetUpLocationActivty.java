/*
 * Lets a newly registered user pick a country and a city from lists passed in by the starting
 * Intent, then posts that choice to the server. onCreate unpacks the parcelled country and city
 * arrays, fills the country spinner and calls setUpCityList, which refills the city spinner
 * whenever a country is picked. The finish button calls sendDataToServer, whose request reads both
 * spinners in getParams, so the location sent is what the spinners show when Volley builds the
 * body. A background HandlerThread, started in the constructor and quit in onDestroy, refreshes
 * the places adapter on the UI thread when it receives message 1.
 */
package com.renvovia.optlar.activities;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.renvovia.optlar.NiceS.NiceSpinner;
import com.renvovia.optlar.R;
import com.renvovia.optlar.controllers.PlacesAutoCompleteAdapter;
import com.renvovia.optlar.models.City;
import com.renvovia.optlar.models.Country;
import com.renvovia.optlar.myclasses.UserData;
import com.renvovia.optlar.spinnersadapters.CountryAdapter;
import com.renvovia.optlar.widgets.SimpleLocation;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUpLocationActivty extends AppCompatActivity {
    AutoCompleteTextView autocompleteView;
    NiceSpinner citySpinner, countrySpinner;
    TextView chooseCityText;
    /**
     * Typed copies of the Intent extras; setUpCityList links them by matching City.getCountry_id
     * against Country.getId.
     */
    City[] cities;
    Country[] countries;
    CountryAdapter mCountryAdapter;
    String auth_token;
    private static final String TAG = SetUpLocationActivty.class.getSimpleName();
    /**
     * Set by the first back press and cleared 3 seconds later; a second press while it is true
     * ends the process.
     */
    private Boolean exit = false;
    private PlacesAutoCompleteAdapter mAdapter;
    private BootstrapButton finishBtn;
    private AutoCompleteTextView mLocationField;
    private SimpleLocation mlocation;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_location_activty);
        countrySpinner = (NiceSpinner) findViewById(R.id.country_spinner);
        citySpinner = (NiceSpinner) findViewById(R.id.city_spinner);
        chooseCityText = (TextView) findViewById(R.id.chooseCityText);

        Intent intent = getIntent();
        Parcelable[] cities_parcelles = intent.getParcelableArrayExtra("allCities");
        // getParcelableArrayExtra returns a Parcelable[] that cannot be cast to City[] directly,
        // so Arrays.copyOf copies it into a typed array; an element that is not a City throws
        // ArrayStoreException, and a missing extra throws NullPointerException on length.
        cities = Arrays.copyOf(cities_parcelles, cities_parcelles.length, City[].class);
        Parcelable[] countries_parcelles = intent.getParcelableArrayExtra("allCountries");
        countries = Arrays.copyOf(countries_parcelles, countries_parcelles.length, Country[].class);

        ArrayList<String> list = new ArrayList<String>();

        // Spinner positions follow array order, so the index i handed to the click listener below
        // is also the index into countries.
        for (int i = 0; i < countries.length; i++) {
            list.add(countries[i].getName());
        }
        countrySpinner.attachDataSource(list);

        countrySpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("country_positio", i + "");

                setUpCityList(i);
            }
        });

        // Fills the city spinner for the first country before any click; this needs countries to
        // be non-empty, or countries[0] throws.
        setUpCityList(0);

        mAdapter = new PlacesAutoCompleteAdapter(this, R.layout.autocomplete_list_item);

        mlocation = new SimpleLocation(SetUpLocationActivty.this);
        // Reverse-geocodes the current position only when location is enabled; an IOException from
        // the Geocoder is printed and setup carries on.
        if (mlocation.hasLocationEnabled()) {
            Log.d("ad sizel", mlocation + "");
            Geocoder gcd = new Geocoder(getBaseContext(), Locale.getDefault());
            List<Address> addresses = null;
            try {
                addresses = gcd.getFromLocation(mlocation.getLatitude(),
                        mlocation.getLongitude(), 1);
                Log.d("ad size", "" + addresses.size());
                if (!addresses.isEmpty()) {
                    if (addresses.get(0) != null) {
                        Log.d("ad size1", addresses.get(0) + "");
                        addresses.get(0).getLocality();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        UserData mUserData = new UserData(this);
        // Read once here and sent later as the token header by getHeaders.
        auth_token = mUserData.getAuth();

        finishBtn = (BootstrapButton) findViewById(R.id.finishBtn);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDataToServer();
            }

        });
    }

    /**
     * Shows the names of the cities whose country id matches countries[n]. For example, with
     * countries[n].getId() == 3 and cities whose country ids are 3, 5, 3, the first and third
     * names are attached. When no city matches, the label and the spinner both become GONE, and
     * getParams later uses that visibility to decide what to send.
     */
    private void setUpCityList(int n) {
        // make it hidden
        citySpinner.setVisibility(View.INVISIBLE);
        Country mainCountry = countries[n];
        int c_id = mainCountry.getId();
        ArrayList<String> cityNames = new ArrayList<String>();

        for (int i = 0; i < cities.length; i++) {
            City city = cities[i];
            if (city.getCountry_id() == c_id) {
                cityNames.add(city.getName());
            }
        }
        // make it visible
        citySpinner.setVisibility(View.VISIBLE);
        if (cityNames.size() > 0) {
            chooseCityText.setVisibility(View.VISIBLE);
            citySpinner.attachDataSource(cityNames);
        } else {
            chooseCityText.setVisibility(View.GONE);
            citySpinner.setVisibility(View.GONE);
        }

    }

    private void sendDataToServer() {
        String checkLocationUrl = OptlarCon.OPTLAR_URl_PRODUCTION+"/update_location.json";

        // Kept in a field so that both listeners can dismiss it; each of them dismisses it before
        // doing anything else.
        dialog = new SpotsDialog(SetUpLocationActivty.this, "Sending your location");
        dialog.show();

        RequestQueue queue = Volley.newRequestQueue(SetUpLocationActivty.this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, checkLocationUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        dialog.dismiss();
                        Log.v("done", "done");

                        try {

                            // A response with no profile, or a null one, skips storing the gender;
                            // a JSONException is printed, and MainActivity is started in either
                            // case.
                            JSONObject data = new JSONObject(response);
                            if (data != null && data.isNull("profile") != true) {
                                JSONObject serverProfile = data.getJSONObject("profile");
                                String gender = serverProfile.getString("gender");
                                UserData newUserData = new UserData(SetUpLocationActivty.this);
                                newUserData.setGender(gender);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent mIntent = new Intent(SetUpLocationActivty.this, MainActivity.class);
                        startActivity(mIntent);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("error auth", error + " ");
                        dialog.dismiss();
                        // When a status is present, only 401, 404 and 422 show a message; other
                        // statuses just close the progress dialog. Without a response, an
                        // AuthFailureError and any other error get different texts.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            switch (networkResponse.statusCode) {
                                case 401:
                                case 404:
                                case 422:
                                    showLoginError("We can't recognize your location ,try again");
                                    break;
                            }
                        } else if (error instanceof AuthFailureError) {
                            showLoginError("We can't recognize your location ,try again !");
                        } else {
                            showLoginError("Check your internet connection and try again");
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // With the city spinner GONE, the country name fills both halves, so the value is
                // always two comma-joined names, e.g. city Lyon in France gives Lyon,France.
                String loc;
                Map<String, String> params = new HashMap<>();
                if (citySpinner.getVisibility() == View.GONE) {
                    loc = countrySpinner.getText().toString() + "," + countrySpinner.getText().toString();
                } else {
                    loc = citySpinner.getText().toString() + "," + countrySpinner.getText().toString();
                }
                params.put("location", loc);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", auth_token);

                return params;
            }
        };
        queue.add(postRequest);
        // 10-second timeout with 0 retries, so a slow server produces one error callback rather
        // than a resent POST.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private void showLoginError(String msg) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(msg)
                .show();
    }

    HandlerThread mHandlerThread;
    Handler mThreadHandler;

    /**
     * Starts a background looper as soon as the activity object is built, before onCreate. A
     * message with what == 1 checks mAdapter.resultList: a non-empty list tells the adapter its
     * data changed, and a null or empty one invalidates it. Both calls are posted to the UI thread
     * because adapters must be touched there.
     */
    public SetUpLocationActivty() {
        if (mThreadHandler == null) {
            mHandlerThread = new HandlerThread(TAG, android.os.Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
            mThreadHandler = new Handler(mHandlerThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1 && mAdapter != null) {
                        ArrayList<String> list = mAdapter.resultList;
                        if (list != null && list.size() > 0) {
                            SetUpLocationActivty.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            SetUpLocationActivty.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetInvalidated();
                                }
                            });
                        }
                    }

                }
            };
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages before quitting the thread, so no queued refresh runs for the
        // destroyed activity.
        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quit();
        }
    }
    @Override
    public void onBackPressed() {
        // The first press arms exit for 3000 ms; a second press inside that window moves the task
        // to the back and kills the process.
        if (exit) {
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } else {
            Toast.makeText(this, "Press Back again to Exit.",
                    Toast.LENGTH_SHORT).show();
            exit = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }
    }
}
