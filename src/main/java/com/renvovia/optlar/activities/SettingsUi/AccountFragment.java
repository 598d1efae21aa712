/*
 * Drives an account settings screen: a first name field, gender radio buttons, a birthday picker,
 * country and city spinners, and buttons to save the profile or deactivate the account. The form
 * stays empty until update_forms receives a JSON payload; that call fills the spinners and fields
 * and stores the profile id used in both endpoint URLs. Saving posts a "profile" object to the
 * update endpoint, and deactivating posts to the deactivate endpoint. Both requests send the auth
 * token read in onCreateView and report failures through showLoginError. The birthday moves
 * through static fields shared with the nested DatePickerFragment. Because update_forms writes to
 * views found in onCreateView, it must be called after onCreateView, and saving relies on
 * update_forms having run.
 */
package com.renvovia.optlar.activities.SettingsUi;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.renvovia.optlar.R;
import com.renvovia.optlar.controllers.ConversationsAdapter;
import com.renvovia.optlar.controllers.PlacesAutoCompleteAdapter;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;
import com.renvovia.optlar.spinnercaless.CityNormal;
import com.renvovia.optlar.spinnercaless.CountryNormal;
import com.renvovia.optlar.spinnersadapters.CityAdapter;
import com.renvovia.optlar.spinnersadapters.CountryAdapter;
import com.reginald.swiperefresh.CustomSwipeRefreshLayout;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

public class AccountFragment extends Fragment {
    private static final String TAG = AccountFragment.class.getSimpleName();

    /**
     * Read from UserData in onCreateView and passed to every CustomJsonObjectRequest, so it is
     * null if a request is built before the view exists.
     */
    private String auth_token;

    private BootstrapButton mAccountBtn;
    public static final String Url = OptlarCon.OPTLAR_URl_PRODUCTION+"/inbox/favourites.json";
    private ImageView mBirthdayBtn;
    /**
     * Static so the static nested DatePickerFragment can write the picked date into it; it points
     * at the view of whichever instance ran onCreateView last.
     */
    public static TextView SelectedDateView;
    private TextView accountFirstName;
    /**
     * Static and shared with DatePickerFragment: update_forms seeds it from "normal_birthday", a
     * picked date replaces it in day-month-year form, and updateAccountInfo sends it as
     * "birthday".
     */
    public static String birthdayBeforeFormat;

    private RadioButton maleRadioBtn;
    private RadioButton femaleRadioBtn;
    /**
     * Display text for the birthday as the server sent it; only the separate birthdayBeforeFormat
     * value is sent back.
     */
    public String birthdayValue;
    private PlacesAutoCompleteAdapter mAdapter;
    private ConversationsAdapter adapter;
    View rootView;
    View footerView;
    private AlertDialog dialog;
    BootstrapButton mDeactivateBtn;
    /**
     * Copied from settings.profile in update_forms; locationValue must be non-empty for the save
     * button to send anything.
     */
    String profile_country, profile_city;
    String genderValue, firstNameValue, locationValue;
    CustomSwipeRefreshLayout mSwipeRefreshLayout;
    String gGender;
    /**
     * Stays 0 until update_forms reads profile.id. With id 42 the endpoints become
     * ".../profiles/42/deactivate.json" and ".../profiles/42/update_from_api.json".
     */
    int profile_id;
    /**
     * Raw JSON kept from update_forms; "states" is stored as cities and scanned again by both
     * filter methods.
     */
    JSONObject city_matched;
    JSONArray countries;
    JSONArray cities;

    /**
     * Starts a background HandlerThread and a Handler on its looper. Message code 1 makes the
     * handler check mAdapter's result list and post the matching adapter notification back to the
     * UI thread, because adapter notifications have to run on the main thread.
     */
    public AccountFragment()
    {
        if(mThreadHandler == null) {
            mHandlerThread = new HandlerThread(TAG,THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
            mThreadHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // 1 is the only message code handled; any other code is ignored.
                    if(msg.what==1) {

                        if(mAdapter!=null){

                            ArrayList<String> results = mAdapter.resultList;
                            // A non-empty list refreshes the adapter, while a null or empty one
                            // invalidates it so the list shows nothing.
                            if(results!=null && results.size()>0) {
                                // getActivity() returns null once the fragment is detached, and
                                // then nothing is posted.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }else
                            {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.notifyDataSetInvalidated();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            };
        }
    }
    /**
     * countriesModels indexes line up with countrySpinner positions, and after each filter call
     * mFilteredCities indexes line up with citySpinner positions.
     */
    Spinner countrySpinner,citySpinner;
    CountryAdapter mCountryAdapter;
    CountryNormal[] countriesModels;
    CityAdapter mCityAdapter;
    CityNormal[] citiesModels;
    ArrayList<CityNormal> mFilteredCities;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView= inflater.inflate(R.layout.account_fragment,container,false);
        Log.v("tago", getTag() + "");
        final UserData mUserData  = new UserData(getActivity());
        accountFirstName = (TextView)rootView.findViewById(R.id.firstNameField);
        auth_token = mUserData.getAuth();

        footerView =  inflater.inflate(R.layout.grid_view_footer, null);
        countrySpinner = (Spinner)rootView.findViewById(R.id.country_spinner);
        citySpinner = (Spinner)rootView.findViewById(R.id.city_spinner);
        mAccountBtn=(BootstrapButton)rootView.findViewById(R.id.accountFormBtn);
        mDeactivateBtn=(BootstrapButton)rootView.findViewById(R.id.deactivateBtn);
        maleRadioBtn=(RadioButton)rootView.findViewById(R.id.guyRadio);
        femaleRadioBtn=(RadioButton)rootView.findViewById(R.id.girlRadio);
        mSwipeRefreshLayout =  (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipelayout);
        // Assigned to the static field so DatePickerFragment can show the picked date here.
        SelectedDateView = (TextView) rootView.findViewById(R.id.birthdayValueField);
        mBirthdayBtn=(ImageView)rootView.findViewById(R.id.birthdayBtn);
        // The date text and the calendar icon both open the same picker.
        SelectedDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        mBirthdayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        // Only the confirm button calls deactivate_account; the cancel button just closes the
        // warning dialog.
        mDeactivateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Account Deactivation")
                        .setContentText("Are you sure that you want to deactivate your account ?")
                        .setCancelText("Cancel")
                        .setConfirmText("Deactivate")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                sDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                       deactivate_account();

                            }
                        })
                        .show();

            }
        });

        mAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read at click time, but locationValue comes only from update_forms
                // and not from the spinners. An empty name or a missing location shows an error
                // dialog and sends no request.
                firstNameValue = accountFirstName.getText().toString();

                if(!firstNameValue.isEmpty() && locationValue != null && !locationValue.isEmpty()){

                    try {
                        // JSONException can only come from building the request body, and here it
                        // is just logged.
                        updateAccountInfo();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{

                    showLoginError("you can update empty fields");

                }

            }
        });

        return rootView;
    }

    /**
     * Shows a progress dialog kept in the shared dialog field and sends a POST with no body. It
     * builds a new Volley RequestQueue for each call.
     */
    private void deactivate_account() {
        String de_url=OptlarCon.OPTLAR_URl_PRODUCTION+"/profiles/"+profile_id+"/deactivate.json";
        dialog = new SpotsDialog(getActivity(),"Deactivate account");
        dialog.show();
        RequestQueue queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token, Request.Method.POST, de_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // If the fragment was detached before the response arrived, it returns
                        // without touching the stored user data.
                        if (getActivity() == null) return;
                                    UserData mUserData  = new UserData(getActivity());
                                    // Success clears both the stored auth token and the stored
                                    // user, then closes the host activity.
                                    mUserData.removeAuth();
                                    mUserData.removeUser();
                                    dialog.dismiss();
                        getActivity().finish();

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError",""+error);
                dialog.dismiss();
                // In Volley, NoConnectionError extends NetworkError, so its branch has to stay
                // ahead of the NetworkError branch or it would never be reached.
                if (error instanceof TimeoutError) {
                   showLoginError("Check your internet connection and try again");
                }else if (error instanceof NoConnectionError) {
                    // When a response body exists, only status 401, 404 or 422 shows a message and
                    // any other code shows nothing. Without a body, an error message equal
                    // (ignoring case) to the IOException text is treated as an account problem,
                    // and anything else as a connection problem.
                    NetworkResponse response = error.networkResponse;
                    Log.v("reponse status",response +" ");
                    if(response!=null && response.data!=null){
                        switch (response.statusCode){
                            case 401:
                            case 404:
                            case 422:
                                showLoginError("Problem in deactivating your account now , try again later");

                                break;
                        }

                    } else if(error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")){
                        showLoginError("Problem in deactivating your account now , try again later");
                    } else {
                        showLoginError("Check your internet connection and try again");
                    }

                } else if (error instanceof AuthFailureError) {
                    showLoginError("Problem in deactivating your account now , try again later");

                } else if (error instanceof ServerError) {
                    showLoginError("Problem in deactivating your account now , try again later");

                } else if (error instanceof NetworkError) {
                    showLoginError("Check your internet connection and try again");

                } else if (error instanceof ParseError) {
                    showLoginError("Check your internet connection and try again");
                }
            }

        });
        // A 10 second timeout with zero retries, so Volley sends the POST once and does not retry
        // it on timeout.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000,0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Builds {"profile":{"first_name","location","gender","birthday"}} from the current form state
     * and posts it with the auth token, reusing the shared dialog field for its progress dialog.
     */
    private void updateAccountInfo() throws JSONException {
        String account_url=OptlarCon.OPTLAR_URl_PRODUCTION+"/profiles/"+profile_id+"/update_from_api.json";
        dialog = new SpotsDialog(getActivity(),"updating your basic info");
        dialog.show();
        HashMap<String , JSONObject> params = new HashMap<>();
        JSONObject mprofile = new JSONObject();
        mprofile.put("first_name",firstNameValue);
        // The selected items are cast straight to the model types, so the spinners must hold the
        // CountryAdapter and CityAdapter set up in update_forms.
        CountryNormal mCon = (CountryNormal) countrySpinner.getSelectedItem();
        CityNormal mCin = (CityNormal) citySpinner.getSelectedItem();
        // City "Lyon" with country "France" gives "Lyon,France". When the filtered city list is
        // empty, no city is selected and the country name is used twice, as in "France,France".
        String location = (mCin == null ? mCon.getName() : mCin.getName()) + "," +mCon.getName();

        mprofile.put("location",location );

        // Anything other than a checked male button, including neither button checked, sends
        // "female". gGender keeps the value so the success handler can store it.
        if(maleRadioBtn.isChecked()){

            mprofile.put("gender", "male");
            gGender = "male";
        }else{

            mprofile.put("gender", "female");
            gGender = "female";
        }
        mprofile.put("birthday",birthdayBeforeFormat);
        // The map becomes the top-level JSON object, so "profile" is the only key in the body.
        params.put("profile",mprofile);
        RequestQueue queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token, Request.Method.POST, account_url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        Log.v(TAG, response.toString());
                        // A detached fragment skips the success dialog and the local gender
                        // update.
                        if (getActivity() == null) return;
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Success")
                                .setContentText("Your account basic info updated successfully .")
                                .show();
                        dialog.dismiss();
                        // Only the gender is saved locally; the first name, location and birthday
                        // are stored on the server alone.
                        UserData kUserData = new UserData(getActivity());
                        kUserData.setGender(gGender);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError",""+error);
                dialog.dismiss();
                if (error instanceof TimeoutError) {
                   showLoginError("Check your internet connection and try again");
                }else if (error instanceof NoConnectionError) {
                    NetworkResponse response = error.networkResponse;
                    Log.v("reponse status",response +" ");
                    if(response!=null && response.data!=null){
                        Log.v("response data ", response.data + "");
                        switch (response.statusCode){

                            case 401:
                            case 404:
                            case 422:
                                showLoginError("You can't updated your account basic info right now");
                                break;
                        }

                    } else if(error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")){
                        showLoginError("You can't updated your account basic info right now");
                    } else {
                        showLoginError("Check your internet connection and try again");
                    }

                } else if (error instanceof AuthFailureError) {
                    showLoginError("You can't updated your account basic info right now");

                } else if (error instanceof ServerError) {
                    showLoginError("a problem in recognizing your location ,try again");


                } else if (error instanceof NetworkError) {
                    showLoginError("Check your internet connection and try again");


                } else if (error instanceof ParseError) {
                    showLoginError("You can't updated your account basic info right now");
                    showLoginError("Check your internet connection and try again");
                }else{
                    // Any other VolleyError subclass gets the generic message here, while the
                    // deactivate handler shows nothing in that case.
                    showLoginError("You can't updated your account basic info right now");
                }
            }
        });
        sr.setRetryPolicy(new DefaultRetryPolicy(10000,0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }


    /**
     * Shows an error-style SweetAlertDialog with the given text. The request handlers and the form
     * check both use it, and it does nothing once the fragment is detached.
     */
    private void showLoginError(String s) {
        if (getActivity() == null) return;
        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(s)
                .show();

    }

    @Override
    public void onResume() {
        super.onResume();

    }



    /**
     * Expects data.settings to hold "countries", "states", "profile" and an optional
     * "city_matched". A missing required key throws JSONException, which is logged, and whatever
     * was set before it stays. For example, a missing "profile" leaves the spinners filled but
     * profile_id at 0 and the text fields empty.
     */
    public void update_forms(JSONObject data) {

        try {
            JSONObject settings = data.getJSONObject("settings");
             // optJSONObject returns null when the key is absent or is not an object, and that
             // leads to filterCountry(0) below.
             city_matched = settings.optJSONObject("city_matched");
             countries = settings.getJSONArray("countries");
             cities = settings.getJSONArray("states");
            CountryNormal mCountry;
            // Countries are kept in server order, and that order becomes the country spinner's
            // positions.
            countriesModels = new CountryNormal[countries.length()];
            for (int i=0; i<countries.length();i++){
                JSONObject jsonCountry = countries.getJSONObject(i);
                mCountry = new CountryNormal();
                mCountry.setId(jsonCountry.getInt("id"));
                mCountry.setStates_count(jsonCountry.getInt("states_count"));
                mCountry.setName(jsonCountry.getString("name"));
                countriesModels[i]=mCountry;
            }

            mCountryAdapter = new CountryAdapter(getActivity(),R.layout.spinner_list_item,countriesModels);
            countrySpinner.setAdapter(mCountryAdapter);

            CityNormal mCity;

            citiesModels = new CityNormal[cities.length()];
            ArrayList<CityNormal> firstCityNormals = new ArrayList<>(cities.length());
for(int i=0;i<cities.length();i++){
    JSONObject jsonCity = cities.getJSONObject(i);
    mCity = new CityNormal();
    mCity.setId(jsonCity.getInt("id"));
    mCity.setName(jsonCity.getString("name"));
    mCity.setCountry_id(jsonCity.getInt("country_id"));
    citiesModels[i]=mCity;
    firstCityNormals.add(mCity);
}
            Log.e("con",city_matched + "");
            // Scans every country and keeps the last index whose id equals
            // city_matched.country_id; if none matches, the index stays 0.
            if(city_matched!=null) {
                int countryPosition = 0;
                int co_id = city_matched.getInt("country_id");
                for (int i = 0; i < countriesModels.length; i++) {
                    CountryNormal gCountry = countriesModels[i];
                    if (gCountry.getId() == co_id) {
                        Log.e("con1", i + "");
                        countryPosition = i;
                    }

                }
                // This check tells "found at index 0" apart from "not found". With country ids
                // [3,7,9], a co_id of 9 gives position 2 and selects the matched city, while a
                // co_id of 5 leaves position 0, where id 3 is not 5, so filterCountry(0) runs.
                if (countriesModels[countryPosition].getId() == co_id) {
                    int cityId = city_matched.getInt("id");

                    filterCountryandCity(countryPosition, cityId);
                } else {
                    filterCountry(0);

                }
            }else{
                filterCountry(0);
            }

            // Each country change rebuilds the city list for that country through filterCountry.
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    filterCountry(position);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The city listener only logs; updateAccountInfo reads the city spinner's selection
            // directly.
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("cone", position + "");

            }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

           JSONObject profile = settings.getJSONObject("profile");
            profile_country = profile.getString("profile_country");
            profile_city = profile.getString("profile_city");
            profile_id = profile.getInt("id");
            firstNameValue = profile.getString("first_name");
            genderValue=profile.getString("gender");
            // Any gender other than exactly "male", including an empty string, checks the female
            // button.
            if(genderValue.equals("male")){
                 maleRadioBtn.setChecked(true);
            }else{
                femaleRadioBtn.setChecked(true);
            }
            birthdayValue=profile.getString("birthday");
            locationValue = profile.getString("location");
            SelectedDateView.setText(birthdayValue);
            // Seeds the value that is sent on save, so saving without picking a new date sends
            // back the server's own "normal_birthday".
            birthdayBeforeFormat = profile.getString("normal_birthday");
            accountFirstName.setText(firstNameValue);



        } catch (JSONException e1) {
            e1.printStackTrace();
        }



    }

    /**
     * Selects country n, rebuilds the city adapter with that country's cities in source order,
     * finds the last index whose id equals cityId (0 if absent), and schedules that city to be
     * selected.
     */
    private void filterCountryandCity(int n,int cityId){


        countrySpinner.setSelection(n);
        CountryNormal mFilteredCountry = countriesModels[n];
        int c_id = mFilteredCountry.getId();
        // A new list on each call gives each CityAdapter its own list.
        mFilteredCities = new ArrayList<>();

        // cities.length() equals citiesModels.length because both come from the same "states"
        // array.
        for(int i=0;i<cities.length();i++){
            CityNormal mCityNormal = citiesModels[i];

            if(mCityNormal.getCountry_id()==c_id)
                mFilteredCities.add(mCityNormal);
        }

        mCityAdapter = new CityAdapter(getActivity(),R.layout.spinner_list_item,mFilteredCities);
        mCityAdapter.notifyDataSetChanged();
        citySpinner.setAdapter(mCityAdapter);

        int cityPosition = 0;
        for (int i = 0; i < mFilteredCities.size(); i++) {
            CityNormal iCity = mFilteredCities.get(i);
            if(iCity.getId()==cityId){
                Log.e("con4", i+ "");
                cityPosition = i;

            }

        }

        // The position refers to mFilteredCities, which is the same list filterCountry builds for
        // the same country, so it stays valid if the country listener rebuilds the adapter before
        // the delayed selection runs.
        updateCitySp(cityPosition);
    }

    /**
     * Sets the city spinner's position one second later instead of at once.
     */
    private void updateCitySp(final int position) {
        Log.e("confinal", position + "");
         // new Handler() binds to the calling thread's looper, so update_forms must be called on a
         // thread with a Looper, such as the main thread, since the runnable changes a view.
         Handler handler = new Handler();


         handler.postDelayed(new Runnable() {
            public void run() {
                citySpinner.setSelection(position);
            }
        }, 1000);
    }

    /**
     * Same filtering as filterCountryandCity but without choosing a city, so the spinner shows the
     * country's first city, or nothing when the country has no cities.
     */
    private void filterCountry(int n) {


        countrySpinner.setSelection(n);
        CountryNormal mFilteredCountry = countriesModels[n];
        int c_id = mFilteredCountry.getId();
        mFilteredCities = new ArrayList<>();


        for(int i=0;i<cities.length();i++){
            CityNormal mCityNormal = citiesModels[i];

            if(mCityNormal.getCountry_id()==c_id)
            mFilteredCities.add(mCityNormal);
        }

        // Clearing the adapter before setting the new one drops the old city list from the spinner
        // first.
        citySpinner.setAdapter(null);
        mCityAdapter = new CityAdapter(getActivity(),R.layout.spinner_list_item,mFilteredCities);
        citySpinner.setAdapter(mCityAdapter);
    }


    /**
     * Static so the framework can recreate it; it reaches the form only through the static
     * SelectedDateView and birthdayBeforeFormat fields.
     */
    public static class DatePickerFragment extends DialogFragment  implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // DatePickerDialog months are zero-based, so the picker opens on 11 September 1997.
            return new DatePickerDialog(getActivity(), this, 1997, 8, 11);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Adds 1 to the zero-based month for display: picking 5 March 2000 arrives as month 2
            // and shows "5/3/2000", with no zero padding.
            SelectedDateView.setText(day + "/" + (month + 1) + "/" + year);
            // The same date is stored dash-separated, here "5-3-2000", and updateAccountInfo sends
            // it as "birthday".
            birthdayBeforeFormat = (day + "-" + (month + 1) + "-" + year);

        }

    }

    /**
     * Opens the picker through the activity's support fragment manager under the tag "datePicker".
     */
    public void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getActivity().getSupportFragmentManager(),  "datePicker");

    }

    /**
     * Both are created in the constructor; the thread processes the handler's messages away from
     * the main thread.
     */
    HandlerThread mHandlerThread;
    Handler mThreadHandler;
}
