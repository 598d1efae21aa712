/*
 * Loads, shows and saves a user's search filters. onCreateView finds the views and calls
 * getSearchData, whose response goes to handleDataFromResponse and then to the setUp menu methods;
 * these fill the spinners, range bars and switches, preselect the saved query held in
 * search_params, and attach listeners. Each listener copies its control's choice into a plain
 * field such as kidsValue, min_age or nearMeValue. sendSearchData reads only those fields, plus
 * the current country and city spinner items, to build the "q" object it posts. An empty string or
 * a zero bound stands for "not important" and is sent as an empty string, and the options menu's
 * settings item returns every control and field to that state.
 */
package com.renvovia.optlar.activities.mainFragments;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.renvovia.optlar.activities.MainActivity;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;
import com.renvovia.optlar.spinnercaless.Acc;
import com.renvovia.optlar.spinnercaless.Build;
import com.renvovia.optlar.spinnercaless.CityNormal;
import com.renvovia.optlar.spinnercaless.CountryNormal;
import com.renvovia.optlar.spinnercaless.Drink;
import com.renvovia.optlar.spinnercaless.Education;
import com.renvovia.optlar.spinnercaless.Eth;
import com.renvovia.optlar.spinnercaless.Income;
import com.renvovia.optlar.spinnercaless.Kid;
import com.renvovia.optlar.spinnercaless.Relation;
import com.renvovia.optlar.spinnercaless.Religion;
import com.renvovia.optlar.spinnercaless.Smoke;
import com.renvovia.optlar.spinnersadapters.AccAdapter;
import com.renvovia.optlar.spinnersadapters.BuildAdapter;
import com.renvovia.optlar.spinnersadapters.CityAdapter;
import com.renvovia.optlar.spinnersadapters.CountryAdapter;
import com.renvovia.optlar.spinnersadapters.DrinkAdapter;
import com.renvovia.optlar.spinnersadapters.EducationAdapter;
import com.renvovia.optlar.spinnersadapters.EthAdapter;
import com.renvovia.optlar.spinnersadapters.IncomeAdapter;
import com.renvovia.optlar.spinnersadapters.KidAdapter;
import com.renvovia.optlar.spinnersadapters.ReligionAdapter;
import com.renvovia.optlar.spinnersadapters.SearchRelationAdapter;
import com.renvovia.optlar.spinnersadapters.SmokeAdapter;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSettingsFragment extends Fragment {
    @InjectView(R.id.lookingToMeetSpinner)
    Spinner lookingToMeetSpinner;
    @InjectView(R.id.lookingForSpinner)
    Spinner lookingFor;
    @InjectView(R.id.kidsSpinner)
    Spinner kidsSpinner;
    @InjectView(R.id.zodiacSpinner)
    Spinner zodiacSpinner;
    @InjectView(R.id.educationSpinner)
    Spinner educationSpinner;
    @InjectView(R.id.buildSpinner)
    Spinner buildSpinner;
    @InjectView(R.id.ethSpinner)
    Spinner ethSpinner;
    @InjectView(R.id.religionSpinner)
    Spinner religionSpinner;
    @InjectView(R.id.smokingSpinner)
    Spinner smokingSpinner;
    @InjectView(R.id.drinkingSpinner)
    Spinner drinkingSpinner;
    @InjectView(R.id.accSpinner)
    Spinner accSpinner;
    @InjectView(R.id.incomeSpinner)
    Spinner incomeSpinner;
    @InjectView(R.id.nearMeSwitch)
    Switch nearMeSwitch;
    @InjectView(R.id.orderByMatchingSwitch)
    Switch orderByMatchingSwitch;
    View rootView;
    ProgressBar mLoadingProgressbar;
    ScrollView mScrollView;
    /**
     * Raw "countries" and "states" arrays from the last search-data response; citiesModels is
     * parsed from cities index for index.
     */
    JSONArray countries;
    JSONArray cities;
    /**
     * The "qy" object inside "info" of the search-data response, that is, the saved query. Every
     * setUp method reads it, so it must be set before they run.
     */
    JSONObject search_params;
    JSONObject city_matched;
    BootstrapButton searchFormBtn;
    Spinner countrySpinner;
    Spinner citySpinner;
    RangeSeekBar ageBar;
    RangeSeekBar heightBar;
    RangeSeekBar weightBar;
    /**
     * Country and city names taken from the saved query's country_eq and city_eq. Both city fields
     * come from city_eq, and an empty string means nothing was saved.
     */
    String firstSelectedCountry="";
    String firstSelectedCity="";
    String firstSelectedCityName="";
    String lookingToMeetValue = "";
    /**
     * Numeric bounds for sendSearchData, where 0 means no bound and is sent as an empty string.
     * The range-bar listeners store 0 whenever a thumb sits at or beyond the bar's end threshold.
     */
    int min_age=0;
    int max_age=0;
    /**
     * Selected relation id, 0 when the "Not important" entry is chosen. A non-zero value is sent
     * as a one-element array.
     */
    int lookingForValue=0;
    /**
     * Switch states held as 0 or 1, sent as the strings "0" and "1".
     */
    int orderByMatchValue=0;
    int height_min=0;
    int height_max=0;
    int weight_min=0;
    int weight_max=0;
    int nearMeValue=0;
    /**
     * The value sent for each spinner filter. Each holds the value, not the label, of the chosen
     * entry, and "" stands for the "Not important" entry.
     */
    String kidsValue = "";
    String zodiacValue = "";
    String educationValue = "";
    String buildValue = "";
    String ethValue = "";
    String religionValue = "";
    String smokerValue = "";
    String drinkingValue = "";
    String incomeValue = "";
    String accValue = "";
    CountryAdapter mCountryAdapter;
    CityAdapter mCityAdapter;
    /**
     * Parsed cities in the same order as cities; filterCountry picks from here by country_id.
     */
    CityNormal[] citiesModels;
    /**
     * Index 0 is a "Not important" placeholder without an id and index i+1 holds countries[i], so
     * indexes match country spinner positions.
     */
    CountryNormal[] countriesModels;
    /**
     * Current contents of the city spinner. Once filterCountry has built it, index 0 is the "Not
     * important" placeholder, so indexes match city spinner positions.
     */
    ArrayList<CityNormal> mFilteredCities;
    DrinkAdapter drinksadapter;
    SmokeAdapter smokesadapter;
    SearchRelationAdapter relationsadapter;
    KidAdapter kidsadapter;
    EducationAdapter educationadapter;
    BuildAdapter buildadapter;
    EthAdapter ethadapter;
    ReligionAdapter religionAdapter;
    IncomeAdapter incomesadapter;
    AccAdapter accsadapter;
    /**
     * Token from UserData, sent with both the load request and the update request.
     */
    String auth_token;
    private AlertDialog dialog;
    LinearLayout mErrorLayout;
    /**
     * Endpoint that receives the updated query in sendSearchData.
     */
    String searchUpdateUrl=OptlarCon.OPTLAR_URl_PRODUCTION+"/update_search.json";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_settings_fragment, container, false);
        // ButterKnife.inject searches rootView, so it can only run after inflation; it fills the
        // fourteen @InjectView fields.
        ButterKnife.inject(this, rootView);
        UserData mUserData=new UserData(getActivity());
        auth_token=mUserData.getAuth();
        mErrorLayout=(LinearLayout)rootView.findViewById(R.id.errorLayout);
        countrySpinner=(Spinner)rootView.findViewById(R.id.country_spinner);
        citySpinner=(Spinner)rootView.findViewById(R.id.city_spinner);
        mLoadingProgressbar=(ProgressBar)rootView.findViewById(R.id.searchLoadingBar);
        mScrollView=(ScrollView)rootView.findViewById(R.id.searchScrollBar);
        ageBar=( RangeSeekBar ) rootView.findViewById(R.id.ageRange);
        heightBar=(RangeSeekBar)rootView.findViewById(R.id.heightRange);
        weightBar=(RangeSeekBar)rootView.findViewById(R.id.weightRange);
        searchFormBtn=(BootstrapButton)rootView.findViewById(R.id.searchFormBtn);
        // Starts loading before the click listeners below are set. It changes the visibility of
        // mScrollView, mLoadingProgressbar and mErrorLayout at once, so those must be found first,
        // and the form stays hidden until the response arrives.
        getSearchData();
        // The error layout shown after a failed load doubles as a retry button that reruns the
        // whole load.
        mErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSearchData();
            }
        });
        // Submitting reads the country and city spinners' items, which exist only after a
        // successful load has set their adapters. A JSONException from building the body is only
        // printed.
        searchFormBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendSearchData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, and the reset item would not appear.
        setHasOptionsMenu(true);
        return rootView;
    }
    /**
     * Shows a progress dialog, builds the query from the fields the listeners keep current, and
     * posts it. The dialog is dismissed in both the success callback and the error callback.
     */
    private void sendSearchData() throws JSONException {
        dialog= new SpotsDialog(getActivity(), "updating search");
        dialog.show();
        // The body becomes {"q": form_data}, so every key below is nested under "q".
        HashMap<String,JSONObject> params = new HashMap<>();
        JSONObject form_data = new JSONObject();
        JSONArray relation_ids = new JSONArray();
        // Example: lookingForValue 3 gives relations_id_eq [3], while 0 (the "Not important"
        // entry) gives an empty string. JSONArray.put returns the array itself, which is why its
        // result can be passed straight to form_data.put.
        if(lookingForValue!=0){
            form_data.put("relations_id_eq",relation_ids.put(lookingForValue));
        }else{
            form_data.put("relations_id_eq","");
        }
        // These string fields already hold "" for "Not important", so they are put as they stand.
        form_data.put("gender_eq",lookingToMeetValue);
        form_data.put("education_eq",educationValue);
        form_data.put("z_sign_eq",zodiacValue);
        form_data.put("build_eq",buildValue);
        form_data.put("ethnicity_eq",ethValue);
        form_data.put("smoker_eq",smokerValue);
        form_data.put("drinking_eq",drinkingValue);
        form_data.put("income_eq",incomeValue);
        form_data.put("accomodation_eq",accValue);
        form_data.put("religion_eq",religionValue);
        form_data.put("kids_eq",kidsValue);
        // Country and city come from the spinners' current items, not from stored fields. Both
        // casts rely on the CountryAdapter and CityAdapter set in handleDataFromResponse and
        // filterCountry, whose placeholder entries are named "Not important".
        CountryNormal cont= (CountryNormal) countrySpinner.getSelectedItem();
        CityNormal contCity= (CityNormal) citySpinner.getSelectedItem();
        // The placeholder country at position 0 is sent as an empty string, and any other country
        // by its name.
        if(!cont.getName().toString().equals("Not important")){
            form_data.put("country_eq",cont.getName().toString());
        }
        else{
            form_data.put("country_eq","");
        }
        // The same rule applies to the city: the placeholder at index 0 of every filtered list is
        // sent as an empty string.
        if(!contCity.getName().toString().equals("Not important")){
            form_data.put("city_eq",contCity.getName().toString());
        }
        else{
            form_data.put("city_eq","");
        }
        // Each bound is sent as a number when set and as an empty string when 0. For example,
        // min_age 25 gives age_gteq 25, while a thumb left at 18 leaves min_age 0 and gives "".
        if(min_age!=0){
            form_data.put("age_gteq",min_age);
        }else{
            form_data.put("age_gteq","");
        }
        if(max_age!=0){
            form_data.put("age_lteq",max_age);
        }else{
            form_data.put("age_lteq","");
        }
        if(height_min!=0){
            form_data.put("height_gteq",height_min);
        }
        else{
            form_data.put("height_gteq","");
        }
        if(height_max!=0){
            form_data.put("height_lteq",height_max);
        }else{
            form_data.put("height_lteq","");
        }
        if(weight_min!=0){
            form_data.put("weight_gteq",weight_min);
        }else{
            form_data.put("weight_gteq","");
        }
        if(weight_max!=0){
            form_data.put("weight_lteq",weight_max);
        }else{
            form_data.put("weight_lteq","");
        }
        // Unlike the bounds, the two switch flags are always sent, as "1" or "0".
        if(nearMeValue==1){
            form_data.put("near","1");
        }
        else{
            form_data.put("near","0");
        }
        if(orderByMatchValue==1){
            form_data.put("matching_first","1");
        }
        else{
            form_data.put("matching_first","0");
        }
        params.put("q",form_data);
        // A new request queue is created from the application context for each submit.
        RequestQueue queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        // CustomJsonObjectRequest receives auth_token, the POST method, the update URL and the
        // JSON body, and its listeners handle the reply as a JSONObject.
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token,
                Request.Method.POST,searchUpdateUrl,new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // On success the dialog closes and the host activity, cast to MainActivity, is
                // asked to select item 2.
                dialog.dismiss();
                ((MainActivity) getActivity()).selectItem(2);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError",""+error);
                dialog.dismiss();
                // Error types are tested one by one. A branch that reports shows one of two
                // messages through showLoginError: a connection hint or an update-failed notice.
                // NoConnectionError is tested before NetworkError, its superclass in Volley, so it
                // gets its own branch.
                if (error instanceof TimeoutError) {
                    showLoginError("Check your internet connection and try again");
                } else if (error instanceof NoConnectionError) {
                    NetworkResponse response = error.networkResponse;
                    Log.v("reponse status",response+" ");
                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            case 401:
                                showLoginError("We can't update your search setting right now ,try again later");
                            break;
                            case 404:
                                showLoginError("We can't update your search setting right now ,try again later");                            break;
                            case 422:
                                showLoginError("We can't update your search setting right now ,try again later");                            break;
                            default: break;
                        }
                    }
                    else{
                        String exc= error.getMessage();
                        // This exact IOException text, compared without regard to case, gets the
                        // update-failed notice; any other message gets the connection hint.
                        if(exc.equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
                            showLoginError("We can't update your search setting right now ,try again later");
                        }
                        else{
                            showLoginError("Check your internet connection and try again");
                        }
                    }
                } else if (error instanceof AuthFailureError) {
                    //Auth error
                    showLoginError("We can't update your search setting right now ,try again later");
                } else if (error instanceof ServerError) {
                } else if (error instanceof NetworkError) {
                } else if (error instanceof ParseError) {
                    // A ParseError shows the connection hint. The ServerError and NetworkError
                    // branches above show no dialog, so only the log entry records them.
                    showLoginError("Check your internet connection and try again");
                }
            }
        });
        // 10000 ms timeout with 0 retries, so a slow server fails once after ten seconds instead
        // of the update being resent. With no retries, the backoff multiplier never applies.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);

    }
    /**
     * Hides the form and the error view and shows the loader, then GETs the search data with the
     * token header. Success fills the form, and failure shows the retry layout.
     */
    private void getSearchData(){
        mScrollView.setVisibility(View.INVISIBLE);
        mLoadingProgressbar.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.INVISIBLE);
        String get_search_data_url=OptlarCon.OPTLAR_URl_PRODUCTION+"/getsearchdata.json";
        RequestQueue queue= Volley.newRequestQueue(getActivity());
        StringRequest postRequest = new StringRequest(Request.Method.GET,get_search_data_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.v("search response",response.toString());
                        // The response can arrive after the fragment has left its activity.
                        // getActivity() is then null and the response is dropped.
                        if(getActivity()!=null) {
                            // Volley delivers responses on the main thread, so runOnUiThread runs
                            // this block at once.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mScrollView.setVisibility(View.VISIBLE);
                                    try {
                                        mLoadingProgressbar.setVisibility(View.INVISIBLE);
                                        // handleDataFromResponse must run first because it sets
                                        // search_params, which every setUp call reads. A
                                        // JSONException anywhere stops the remaining setups,
                                        // leaving later spinners without adapters or preselection.
                                        handleDataFromResponse(response);
                                        setUpDrinkMenu();
                                        setUpSmokeMenu();
                                        setUpAccMenu();
                                        setUpEducationMenu();
                                        setUpBuildMenu();
                                        setUpEthMenu();
                                        setUpReligionMenu();
                                        setUpEthMenu();
                                        setUpKidMenu();
                                        setUpIncomeMenu();
                                        setUpZodiacMenu();
                                        setUpLookingToMeet();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed load leaves the form hidden and shows mErrorLayout, whose click
                        // listener reruns this method.
                        mLoadingProgressbar.setVisibility(View.INVISIBLE);
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String > params = new HashMap<>();
                params.put("token", auth_token);
                return params;
            }
        };
        queue.add(postRequest);
        // Same policy as the update, 10000 ms timeout and no retries, set here after the request
        // has been queued.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
    /**
     * Selects a city position one second later, through a Handler bound to the calling thread's
     * looper. The country spinner's selection event runs filterCountry again and installs a new
     * city adapter, which resets the city to its placeholder; the delay lets the saved city be
     * selected afterwards. The rebuilt list for the same country has the same order, so the
     * position still fits.
     */
    private void updateCitySp(final int position){
        Log.e("confinal",""+position);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                citySpinner.setSelection(position);
            }
        }, 1000);
    }
    /**
     * Restores the saved country and city. Country names are compared exactly against
     * countriesModels, whose indexes already include the placeholder offset, so a match at index 3
     * calls filterCountry(3) and selects spinner position 3. Cities are then looked up by name in
     * mFilteredCities, the list filterCountry has just built, so a saved city is found only when
     * it belongs to the saved country.
     */
    private void setUpCountryMenu(String firstSelectedCountry,String firstSelectedCity,String firstSelectedCityName){
        if(!firstSelectedCountry.isEmpty()){
            for(int i=0;i<countriesModels.length;i++){
                CountryNormal gCon=countriesModels[i];
                if(gCon.getName().toString().equals(firstSelectedCountry)){
                    filterCountry(i);
                }
            }
        }
        // The city step needs all three names. firstSelectedCity and firstSelectedCityName both
        // come from city_eq, so they are set or empty together.
        if(!firstSelectedCountry.isEmpty() && !firstSelectedCity.isEmpty() && !firstSelectedCityName.isEmpty() ){
            Log.e("selected1",firstSelectedCityName);
            for(int i=0;i<mFilteredCities.size();i++ ){
                CityNormal tCity=mFilteredCities.get(i);
                if(tCity.getName().toString().equals(firstSelectedCityName.toString())){
                    Log.e("selected3",tCity.getName().toString());
                    updateCitySp(i);
                }
            }
        }
    }
    /**
     * Selects the country position and rebuilds the city spinner for it. Position 0 (the
     * placeholder) gives a list holding only "Not important". Any other position keeps the
     * placeholder first and appends every city whose country_id equals that country's id, in
     * cities order; for example, a country with two matching cities gives a three-entry list.
     */
    private void filterCountry( int  position)  {
        countrySpinner.setSelection(position);
        //search city
        if(position==0){
            //add not important to city menu
            citySpinner.setAdapter(null);
            mFilteredCities=new ArrayList<CityNormal>();
            CityNormal fakeCity=new CityNormal();
            fakeCity.setName("Not important");
            mFilteredCities.add(fakeCity);
            mCityAdapter=new CityAdapter(getActivity(),R.layout.spinner_list_item,mFilteredCities);
            citySpinner.setAdapter(mCityAdapter);
        }
        else{
            CountryNormal mFilteredCountry=countriesModels[position];
            int c_id=mFilteredCountry.getId();
            mFilteredCities=new ArrayList<CityNormal>();
            //add empty city to the mfiutered cities
            CityNormal fakeCity=new CityNormal();
            fakeCity.setName("Not important");
            mFilteredCities.add(fakeCity);
            //loop through cities
            for(int i=0;i<cities.length();i++){
                // The loop bound comes from cities.length(), which equals citiesModels.length
                // because citiesModels is built from cities in handleDataFromResponse.
                CityNormal mCityNormal=citiesModels[i];
                if(mCityNormal.getCountry_id()==c_id){
                    mFilteredCities.add(mCityNormal);
                }
            }
            // The old adapter is detached before the new one is set. Setting an adapter moves the
            // city spinner to its first entry, the placeholder.
            citySpinner.setAdapter(null);
            mCityAdapter=new CityAdapter(getActivity(),R.layout.spinner_list_item,mFilteredCities);
            citySpinner.setAdapter(mCityAdapter);
        }
    }
    /**
     * Parses the search-data response, which must contain the keys countries, states, relations
     * and info, with the saved query under info.qy. A missing key throws JSONException and aborts
     * the form setup in getSearchData. The method then fills the country, city and relation
     * spinners, restores saved bounds and switches from search_params, and attaches the listeners
     * that keep the shared fields current.
     */
    private void handleDataFromResponse(String response) throws JSONException {
        JSONObject data=new JSONObject(response);
        countries=data.getJSONArray("countries");
        cities=data.getJSONArray("states");
        JSONArray relations=data.getJSONArray("relations");
        JSONObject p_search_params=data.getJSONObject("info");
        search_params=p_search_params.getJSONObject("qy");
        // One extra slot holds the placeholder at index 0, and countries[i] goes to index i+1; for
        // example, 2 countries give a 3-entry array.
        countriesModels = new CountryNormal[countries.length()+1];
        CountryNormal fakeCountry=new CountryNormal();
        fakeCountry.setName("Not important");
        countriesModels[0]=fakeCountry;
        for(int i=0;i<countries.length();i++){
            JSONObject jsonCountry= countries.getJSONObject(i);
            CountryNormal mCountry=new CountryNormal();
            mCountry.setId(jsonCountry.getInt("id"));
            mCountry.setStates_count(jsonCountry.getInt("states_count"));
            mCountry.setName(jsonCountry.getString("name"));
            countriesModels[i+1]=mCountry;

        }
        mCountryAdapter=new CountryAdapter(getActivity(),R.layout.spinner_list_item,countriesModels);
        countrySpinner.setAdapter(mCountryAdapter);
        // Cities keep the response order. Each city's country_id is what filterCountry matches
        // against a country's id.
        citiesModels=new CityNormal[cities.length()];
        final ArrayList<CityNormal> firstCityNormals=new ArrayList<>(cities.length());
        for(int i=0;i<cities.length();i++){
            JSONObject jsonCity= cities.getJSONObject(i);
            CityNormal mCity=new CityNormal();
            mCity.setId(jsonCity.getInt("id"));
            mCity.setName(jsonCity.getString("name"));
            mCity.setCountry_id(jsonCity.getInt("country_id"));
            citiesModels[i]=mCity;
            firstCityNormals.add(mCity);
        }
        //setup prev value for cities and countries
        if(!search_params.isNull("country_eq") && !search_params.getString("country_eq").isEmpty()){
            firstSelectedCountry=search_params.getString("country_eq");
        }
        if(!search_params.isNull("city_eq") && !search_params.getString("city_eq").isEmpty()){
            firstSelectedCity=search_params.getString("city_eq");
        }
        if(!search_params.isNull("city_eq") && !search_params.getString("city_eq").isEmpty()){
            firstSelectedCityName=search_params.getString("city_eq");
        }
        // initialize the selection
        setUpCountryMenu(firstSelectedCountry,firstSelectedCity,firstSelectedCityName);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a country rebuilds the city list, which also returns the city choice to
                // the placeholder.
                filterCountry(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The city choice is only logged here; sendSearchData reads the city spinner's
                // current item directly.
                Log.e("cone",""+position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //height, weight and age ranges
        if(!search_params.isNull("height_gteq") && !search_params.getString("height_gteq").isEmpty()) {
            int value=Integer.parseInt(search_params.getString("height_gteq"));
            heightBar.setSelectedMinValue(value);
            height_min=value;
        }
        if(!search_params.isNull("height_lteq")&& !search_params.getString("height_lteq").isEmpty()) {
            int value=Integer.parseInt(search_params.getString("height_lteq"));
            heightBar.setSelectedMaxValue(value);
            height_max=value;
        }
        if(!search_params.isNull("weight_gteq")&& !search_params.getString("weight_gteq").isEmpty()) {
            int value=Integer.parseInt(search_params.getString("weight_gteq"));
            weightBar.setSelectedMinValue(value);
            weight_min=value;
        }
        if(!search_params.isNull("weight_lteq")&& !search_params.getString("weight_lteq").isEmpty()) {
            int value=Integer.parseInt(search_params.getString("weight_lteq"));
            weightBar.setSelectedMaxValue(value);
            weight_max=value;
        }
        if(!search_params.isNull("age_gteq")&& !search_params.getString("age_gteq").isEmpty()) {
            int value=Integer.parseInt(search_params.getString("age_gteq"));
            ageBar.setSelectedMinValue(value);
            min_age=value;
        }
        if(!search_params.isNull("age_lteq")&& !search_params.getString("age_lteq").isEmpty()) {
            int value=Integer.parseInt(search_params.getString("age_lteq"));
            ageBar.setSelectedMaxValue(value);
            max_age=value;
        }
        // A thumb inside the bar's thresholds keeps its value, and a thumb at or beyond a
        // threshold becomes 0 (no bound). Example: a minimum of 150 gives height_min 0 and 160
        // gives 160; a maximum of 220 gives height_max 0 and 200 gives 200. The bar's value is
        // turned into an int through String.valueOf and parseInt.
        heightBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                if(Integer.parseInt(String.valueOf(bar.getSelectedMinValue()))>150){
                    height_min=Integer.parseInt(String.valueOf(bar.getSelectedMinValue()));
                }else{
                    height_min=0;
                }
                if(Integer.parseInt(String.valueOf(bar.getSelectedMaxValue()))<220){
                    height_max=Integer.parseInt(String.valueOf(bar.getSelectedMaxValue()));
                }else{
                    height_max=0;
                }
            }
        });
        // Same rule for weight with thresholds 40 and 180: a minimum of 40 or less, or a maximum
        // of 180 or more, becomes 0.
        weightBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                if(Integer.parseInt(String.valueOf(bar.getSelectedMinValue()))>40){
                    weight_min=Integer.parseInt(String.valueOf(bar.getSelectedMinValue()));
                }else{
                    weight_min=0;
                }
                if(Integer.parseInt(String.valueOf(bar.getSelectedMaxValue()))<180){
                    weight_max=Integer.parseInt(String.valueOf(bar.getSelectedMaxValue()));
                }else{
                    weight_max=0;
                }
            }
        });
        // Same rule for age with thresholds 18 and 80. For example, 18 to 80 gives min_age 0 and
        // max_age 0, so no age bounds are sent, while 25 to 40 gives 25 and 40.
        ageBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                Log.d("min_age",""+Integer.parseInt(String.valueOf(bar.getSelectedMinValue())));
                if(Integer.parseInt(String.valueOf(bar.getSelectedMinValue()))>18){
                    min_age=Integer.parseInt(String.valueOf(bar.getSelectedMinValue()));
                }else{
                    min_age=0;
                }
                if(Integer.parseInt(String.valueOf(bar.getSelectedMaxValue()))<80){
                    max_age=Integer.parseInt(String.valueOf(bar.getSelectedMaxValue()));
                }else{
                    max_age=0;
                }
            }
        });
        // Only "0" and "1" are recognised; any other saved string leaves the switch and
        // nearMeValue unchanged.
        if(!search_params.isNull("near") && !search_params.getString("near").isEmpty()) {
            String near_val=search_params.getString("near").toString();
            if(near_val.equals("0")){
                nearMeSwitch.setChecked(false);
                nearMeValue=0;
            }
            else if(near_val.equals("1")){
                nearMeSwitch.setChecked(true);
                nearMeValue=1;
            }
        }
        // The listener keeps nearMeValue in step with the switch, including changes made by
        // resetValues.
        nearMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    nearMeValue = 1;
                    Log.e("check_checked","1");
                }
                else{
                    nearMeValue = 0;
                    Log.e("check_checked","0");
                }
            }

        });
        // Handled like near: "0" or "1" restores the switch and orderByMatchValue, and anything
        // else is ignored.
        if(!search_params.isNull("matching_first") && !search_params.getString("matching_first").isEmpty()) {
            String matching_val=search_params.getString("matching_first").toString();
            if(matching_val.equals("0")){
                orderByMatchingSwitch.setChecked(false);
                orderByMatchValue =0;
            }
            else if(matching_val.equals("1")){
                orderByMatchingSwitch.setChecked(true);
                orderByMatchValue =1;
            }
        }
        orderByMatchingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    orderByMatchValue = 1;
                }
                else{
                    orderByMatchValue = 0;
                }
            }

        });
        // Position 0 is a placeholder with value "", and position i holds relations[i-1] with its
        // id as a string value. Each label is the string resource named by the lowercased relation
        // name, so every relation name needs such a resource.
        Relation[] new_relations=new Relation[relations.length()+1];
        new_relations[0]=new Relation("Not important","");
        for (int i = 1; i < new_relations.length; i++) {
            JSONObject small_relation= relations.getJSONObject(i-1);
            String mLable= small_relation.getString("name");
            String mValue=small_relation.getInt("id")+"";
            new_relations[i]=new Relation(getStringResourceByName(mLable),mValue);
        }
        relationsadapter=new SearchRelationAdapter(getActivity(), R.layout.spinner_row, new_relations);
        lookingFor.setAdapter(relationsadapter);
        // The saved id is compared as a string with each entry's value; for "3", the matching
        // entry is selected and lookingForValue becomes 3.
        if(!search_params.isNull("relations_id_eq") && !search_params.getString("relations_id_eq").isEmpty()) {
            String prev_looking_for=search_params.getString("relations_id_eq");
            for(int i=0;i<new_relations.length;i++){
                Relation n_relation=new_relations[i];
                if(n_relation.getValue().toString().equals(prev_looking_for.toString())){
                    lookingFor.setSelection(i);
                    if(prev_looking_for.toString().isEmpty()){
                        lookingForValue=0;
                    }
                    else{
                        lookingForValue=Integer.parseInt(prev_looking_for);
                    }
                }
            }
        }
        // An empty value (the placeholder) maps to 0, and anything else is parsed as the relation
        // id.
        lookingFor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Relation relation = relationsadapter.getItem(position);
                if(relation.getValue().toString().isEmpty()){
                    lookingForValue=0;
                }
                else{
                    lookingForValue= Integer.parseInt(relation.getValue());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });
    }

    /**
     * Labels are fixed lowercase strings. The saved z_sign_eq is lowercased before comparing, so
     * "Leo" selects position 5 and sets zodiacValue to "leo"; without a saved value, position 0 is
     * selected.
     */
    private void setUpZodiacMenu() throws JSONException {
        String[] zodiacs = {"not important", "aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra",
                "scorpio", "sagittarius", "capricorn", "aquarius", "pisces"};
        //setup adapter
        ArrayAdapter<String> zodiacDataAdapter
                = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,zodiacs);
        zodiacSpinner.setAdapter(zodiacDataAdapter);
        if(!search_params.isNull("z_sign_eq") && !search_params.getString("z_sign_eq").isEmpty()) {
            String prev_selc=search_params.getString("z_sign_eq");
            for(int i=0;i<zodiacs.length;i++){
                String n_z=zodiacs[i].toString();
                if(n_z.equals(prev_selc.toString().toLowerCase())){
                    zodiacSpinner.setSelection(i);
                    zodiacValue=prev_selc.toString().toLowerCase();
                }
            }
        }
        else{
            //set default value
            zodiacSpinner.setSelection(0);
        }
        zodiacSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Same order as zodiacs but with "" at index 0, so choosing "not important" stores
                // an empty value while the shown label keeps its text.
                String[] zodiac_values = {"", "aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra",
                        "scorpio", "sagittarius", "capricorn", "aquarius", "pisces"};
                String n_val=zodiac_values[position].toString();
                zodiacValue=n_val;
                Log.v("position is ",n_val);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });
    }

    /**
     * name_values are the labels shown and names are the values sent, matched by index; "a girl"
     * at position 1 sends "female".
     */
    private void setUpLookingToMeet() throws JSONException {
        String[] name_values = {"all", "a girl", "a guy"};
        final String[] names = {"", "female", "male"};
        ArrayAdapter<String> dataAdapter
                = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,name_values);
        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        lookingToMeetSpinner.setAdapter(dataAdapter);
        // getString runs before the isNull test, so the saved query needs a gender_eq key for this
        // setup to finish.
        String prev_looking_to_meet=search_params.getString("gender_eq");
        if(!search_params.isNull("gender_eq") && !prev_looking_to_meet.isEmpty()) {
            for(int i=0;i<names.length;i++){
                String namo=names[i].toString();
                // The first exact match wins and the loop stops. A saved value not in names leaves
                // the spinner on "all" and lookingToMeetValue at "".
                if(namo.equals(prev_looking_to_meet)){
                    lookingToMeetValue=prev_looking_to_meet;
                    lookingToMeetSpinner.setSelection(i);
                    break;
                }
            }
        }
        lookingToMeetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String n_val=names[position];
                lookingToMeetValue=n_val;
                Log.v("position is ",n_val);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });
    }

    /**
     * Each entry pairs a shown label with the value sent. The saved smoker_eq is lowercased and
     * compared with the values, so "OC" selects "Social/occasional smoker" and sets smokerValue to
     * "oc". The drink, accommodation, kid, religion, ethnicity, build, income and education menus
     * below follow the same pattern.
     */
    private void setUpSmokeMenu() throws JSONException {
        Smoke[] smokes= {new Smoke("Not important", ""), new Smoke("No", "nop"), new Smoke("smoke", "smoke"),
                new Smoke("Social/occasional smoker", "oc"), new Smoke("Trying to quit", "try")};
        smokesadapter=new SmokeAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, smokes);
        smokingSpinner.setAdapter(smokesadapter);
        if(!search_params.isNull("smoker_eq") && !search_params.getString("smoker_eq").isEmpty()) {
            String prev_selc=search_params.getString("smoker_eq");
            for(int i=0;i<smokes.length;i++){
                Smoke smoke=smokes[i];
                if(smoke.getValue().toString().equals(prev_selc.toString().toLowerCase())){
                    smokingSpinner.setSelection(i);
                    smokerValue=prev_selc.toString().toLowerCase();
                }
            }
        }
        else{
            //default select not important
            smokingSpinner.setSelection(0);
        }
        // Stores the chosen entry's value lowercased; the placeholder stores "".
        smokingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Smoke smoke =smokesadapter.getItem(position);
                smokerValue=smoke.getValue().toString().toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });
    }
    /**
     * Drink values are all lowercase, so a saved value equal to one of them in any case is
     * restored.
     */
    private void setUpDrinkMenu() throws JSONException {
        Drink[] drinks= {new Drink("Not important", ""), new Drink("No", "nop"), new Drink("Social drinker", "so"),
                new Drink("like to drink", "like")};
        drinksadapter = new DrinkAdapter(getActivity(), android.R.layout.simple_spinner_item, drinks);
        drinkingSpinner.setAdapter(drinksadapter);
        if(!search_params.isNull("drinking_eq") && !search_params.getString("drinking_eq").isEmpty()) {
            String prev_selc=search_params.getString("drinking_eq");;
            // A saved "link", in any case, is read as "like", so it selects "like to drink" and
            // sets drinkingValue to "like".
            if(prev_selc.toLowerCase().equals("link")){
                //!important fix link/like
                prev_selc="like";
            }
            for(int i=0;i<drinks.length;i++){
                Drink drink=drinks[i];
                if(drink.getValue().toString().equals(prev_selc.toString().toLowerCase())){
                    drinkingSpinner.setSelection(i);
                    drinkingValue=prev_selc.toString().toLowerCase();
                }
            }
        }
        else{
            //default select not important
            drinkingSpinner.setSelection(0);
        }
        drinkingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Drink drink= drinksadapter.getItem(position);
                drinkingValue=drink.getValue().toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });
    }
    /**
     * Accommodation values are all lowercase, so a saved value equal to one of them in any case is
     * restored and kept lowercased.
     */
    private void setUpAccMenu() throws JSONException {
        Acc[] accs={new Acc("Not important", ""), new Acc("Private apartment (rented or own)", "pri"),
                new Acc("House/apartment share", "house"), new Acc("live with my parents", "livep"),
                new Acc("live with a friend", "livef"), new Acc("No permanent accommodation", "per")};
        accsadapter=new AccAdapter(getActivity(), android.R.layout.simple_spinner_item, accs);
        accSpinner.setAdapter(accsadapter);
        if(!search_params.isNull("accomodation_eq") && !search_params.getString("accomodation_eq").isEmpty()) {
            String prev_selc=search_params.getString("accomodation_eq");
            for(int i=0;i<accs.length;i++){
                Acc acc=accs[i];
                if(acc.getValue().toString().equals(prev_selc.toString().toLowerCase())){
                    accSpinner.setSelection(i);
                    accValue=prev_selc.toString().toLowerCase();
                }
            }
        }
        else{
            //default select not important
            accSpinner.setSelection(0);
        }
        accSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Acc acc=accsadapter.getItem(position);
                accValue=acc.getValue().toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });
    }
    /**
     * The listener stores values lowercased, so choosing the third entry sets kidsValue to
     * "nolike".
     */
    private void setUpKidMenu() throws JSONException {
        Kid[] kids= {new Kid("Not important", ""), new Kid("No", "nop"),
                new Kid("No, but I would like kids someday", "Nolike"), new Kid("Yes, we live together", "yeslive"),
                new Kid("Yes, but they don't live with me", "yesnolive")};
        kidsadapter=new KidAdapter(getActivity(), android.R.layout.simple_spinner_item, kids);
        kidsSpinner.setAdapter(kidsadapter);
        if(!search_params.isNull("kids_eq") && !search_params.getString("kids_eq").isEmpty()) {
            String prev_selc=search_params.getString("kids_eq");
            for(int i=0;i<kids.length;i++){
                Kid kid=kids[i];
                if(kid.getValue().toString().equals(prev_selc.toString().toLowerCase())){
                    kidsValue=prev_selc.toString().toLowerCase();
                    kidsSpinner.setSelection(i);
                }
            }
        }
        else{
            //default value
            kidsSpinner.setSelection(0);
        }
        kidsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Kid kid=kidsadapter.getItem(position);
                kidsValue=kid.getValue().toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }
    /**
     * Both sides are lowercased before comparing, so case is ignored on the entry values as well
     * as on the saved value.
     */
    private void setUpReligionMenu() throws JSONException {
        Religion[] religions= {new Religion("Not important", ""), new Religion("Christianity", "chris"),
                new Religion("Agnosticism", "agno"), new Religion("Atheism", "ath"), new Religion("Judaism", "jud"),
                new Religion("Catholicism", "cath"), new Religion("Islam", "isl"), new Religion("Hinduism", "hindu"),
                new Religion("Buddhism", "budd"), new Religion("Other", "other")};
        religionAdapter = new ReligionAdapter(getActivity(), android.R.layout.simple_spinner_item, religions);
        religionSpinner.setAdapter(religionAdapter);
        if(!search_params.isNull("religion_eq") && !search_params.getString("religion_eq").isEmpty()) {
            String prev_selc=search_params.getString("religion_eq");
            for(int i=0;i<religions.length;i++){
                Religion religion=religions[i];
                if(religion.getValue().toString().toLowerCase().equals(prev_selc.toString().toLowerCase())){
                    religionSpinner.setSelection(i);
                    religionValue=prev_selc.toString().toLowerCase();
                }
            }
        }
        else{
            //set default
            religionSpinner.setSelection(0);
        }
        religionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Religion religion=religionAdapter.getItem(position);
                religionValue=religion.getValue().toString().toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }
    /**
     * Both sides are lowercased before comparing, and the value kept is lowercase too. Choosing
     * "European" therefore sends "european", and "Middle Eastern" sends "me".
     */
    private void setUpEthMenu() throws JSONException {
        Eth[] eths={new Eth("Not important", ""), new Eth("European", "European"), new Eth("Caucasian", "Caucasian"),
                new Eth("Asian", "Asian"), new Eth("Indian", "Indian"), new Eth("Black", "Black"),
                new Eth("Hispanic/Latin", "latin"), new Eth("Middle Eastern", "ME"), new Eth("Native American", "NV"),
                new Eth("Mixed", "mixed"), new Eth("Other", "other")};
        ethadapter = new EthAdapter(getActivity(),android.R.layout.simple_spinner_item, eths);
        ethSpinner.setAdapter(ethadapter);
        if(!search_params.isNull("ethnicity_eq") && !search_params.getString("ethnicity_eq").isEmpty()) {
            String prev_selc=search_params.getString("ethnicity_eq");
            for(int i=0;i<eths.length;i++){
                Eth eth=eths[i];
                if(eth.getValue().toString().toLowerCase().equals(prev_selc.toString().toLowerCase())){
                    ethSpinner.setSelection(i);
                    ethValue=prev_selc.toString().toLowerCase();
                }
            }
        }
        else{
            //set default
            ethSpinner.setSelection(0);
        }
        ethSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Eth eth =ethadapter.getItem(position);
                ethValue=eth.getValue().toString().toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });

    }
    /**
     * The listener lowercases the chosen value, so "Average" sends "average".
     */
    private void setUpBuildMenu() throws JSONException {
        Build[] builds= {new Build("Not important", ""), new Build("Slim", "slim"), new Build("Average", "Average"),
                new Build("Athletic", "Athletic"), new Build("Muscular", "Muscular"),
                new Build("A few extra pounds", "fewpounds"), new Build("On the larger side", "largeside")};
        buildadapter = new BuildAdapter(getActivity(), android.R.layout.simple_spinner_item, builds);
        buildSpinner.setAdapter(buildadapter);
        if(!search_params.isNull("build_eq") && !search_params.getString("build_eq").isEmpty()) {
            String prev_selc=search_params.getString("build_eq");
            for(int i=0;i<builds.length;i++){
                Build build=builds[i];
                if(build.getValue().toString().equals(prev_selc.toString().toLowerCase())){
                    buildSpinner.setSelection(i);
                    buildValue=prev_selc.toString().toLowerCase();
                }
            }
        }
        else{
            buildSpinner.setSelection(0);
        }
        buildSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Build build=buildadapter.getItem(position);
                buildValue=build.getValue().toString().toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }
    /**
     * Income values are all lowercase, so a saved value equal to one of them in any case is
     * restored.
     */
    private void setUpIncomeMenu() throws JSONException {
        Income[] incomes = {new Income("Not important", ""), new Income("No steady income", "nosteady"),
                new Income("Steady low income", "lowincome"), new Income("Steady average income", "avincome"),
                new Income("High income", "higincome")};
        incomesadapter = new IncomeAdapter(getActivity(), android.R.layout.simple_spinner_item, incomes);
        incomeSpinner.setAdapter(incomesadapter);
        if(!search_params.isNull("income_eq") && !search_params.getString("income_eq").isEmpty()) {
            String prev_selc=search_params.getString("income_eq");
            for(int i=0;i<incomes.length;i++){
                Income income=incomes[i];
                if(income.getValue().toString().equals(prev_selc.toString().toLowerCase())){
                    incomeSpinner.setSelection(i);
                    incomeValue=prev_selc.toLowerCase();
                }
            }
        }
        else{
            //set default value not important (0)
            incomeSpinner.setSelection(0);
        }
        incomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Income income=incomesadapter.getItem(position);
                incomeValue=income.getValue().toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Education values are all lowercase, so a saved value equal to one of them in any case is
     * restored.
     */
    private void setUpEducationMenu() throws JSONException {
        Education[] educations = {new Education("Not important", ""), new Education("Secondary education", "sec"),
                new Education("Vocational secondary education", "vc"), new Education("Higher education", "higher"),
                new Education("Incomplete higher education", "inc"),
                new Education("Two or more higher education degrees", "twohig"),
                new Education("Academic degree", "acad")};
        educationadapter = new EducationAdapter(getActivity(), android.R.layout.simple_spinner_item, educations);
        educationSpinner.setAdapter(educationadapter);
        if(!search_params.isNull("education_eq") && !search_params.getString("education_eq").isEmpty()) {
            String prev_selc=search_params.getString("education_eq");
            for(int i=0;i<educations.length;i++){
                Education education=educations[i];
                if(education.getValue().toString().equals(prev_selc.toString().toLowerCase())){
                    educationSpinner.setSelection(i);
                    educationValue=prev_selc.toString().toLowerCase();
                }
            }
        }
        else{
            //set default
            educationSpinner.setSelection(0);
        }
        educationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Education education=educationadapter.getItem(position);
                educationValue=education.getValue().toString().toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }
    /**
     * Looks up a string resource in the app package whose name is the lowercased input.
     * getIdentifier returns 0 when there is none, and getString(0) then throws
     * Resources.NotFoundException.
     */
    private String getStringResourceByName(String resourceName)
    {
        return getResources().getString( getResources().getIdentifier(resourceName.toLowerCase(), "string",getActivity().getPackageName()));
    }
    /**
     * Shows an error-type SweetAlertDialog titled "error" with the given message; sendSearchData
     * uses it for every update failure it reports.
     */
    private void showLoginError(String message){
        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(message)
                .show();

    }
    /**
     * Adds the items of set_menu; this is reached only because onCreateView called
     * setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.e("peopleFragment", "menu created");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.set_menu, menu);
    }

    /**
     * The settings item resets the filters and is reported as handled; any other item is passed to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_settings:
                // reset all search filters
                handled = true;
                resetValues();
                break;
            default:

        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    /**
     * Returns every filter to "not important": each value field becomes "" or 0, and each filter
     * spinner goes to position 0, the placeholder. Selection changes still reach the listeners,
     * which store the same placeholder values.
     */
    private void resetValues(){
        lookingToMeetValue = "";
        lookingToMeetSpinner.setSelection(0);
        accValue = "";
        accSpinner.setSelection(0);
        incomeValue = "";
        incomeSpinner.setSelection(0);
        drinkingValue = "";
        drinkingSpinner.setSelection(0);
        smokerValue = "";
        smokingSpinner.setSelection(0);
        religionValue = "";
        religionSpinner.setSelection(0);
        ethValue = "";
        ethSpinner.setSelection(0);
        buildValue = "";
        buildSpinner.setSelection(0);
        zodiacValue = "";
        zodiacSpinner.setSelection(0);
        kidsValue = "";
        kidsSpinner.setSelection(0);
        // Moving the country to its placeholder makes its listener, when the position changes,
        // rebuild the city list with only "Not important".
        countrySpinner.setSelection(0);
        educationValue = "";
        educationSpinner.setSelection(0);
        //age
        ageBar.setSelectedMinValue(18);
        // The age thumbs go to 18 and 80, which the age listener also maps to 0, so the fields and
        // the bar agree.
        min_age=0;
        ageBar.setSelectedMaxValue(80);
        max_age =0;
        lookingForValue=0;
        lookingFor.setSelection(0);
        nearMeValue = 0;
        // setChecked fires the switch listener only when the state changes; either way nearMeValue
        // ends at 0.
        nearMeSwitch.setChecked(false);
        orderByMatchValue = 0;
        orderByMatchingSwitch.setChecked(false);
        //height
        heightBar.setSelectedMinValue(150);
        // 150 and 220 are the height listener's no-bound values, so height_min and height_max are
        // 0 either way.
        height_min=0;
        heightBar.setSelectedMaxValue(220);
        height_max =0;
        //weight
        weightBar.setSelectedMinValue(40);
        // 40 and 180 are the weight listener's no-bound values, so weight_min and weight_max end
        // at 0.
        weight_min =0;
        weightBar.setSelectedMaxValue(180);
        weight_max =0;
    }
}
