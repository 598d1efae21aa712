/*
 * Drives a four-panel profile setup screen. onCreate fills the country, city, height, weight and
 * age pickers, the answer spinners and the relationship-goal grid from fixed lists and intent
 * extras, and each listener copies its choice into a field. The Next and Prev buttons slide
 * between panels. Goal checkboxes report to onCheckedChanged, which keeps up to five ids, and the
 * date picker fragment writes the static birthday. The final button needs at least one goal, then
 * sendToServer reads all those fields into a JSON profile and PUTs it; on success it stores the
 * gender and opens Step2Activity. A socket connects and announces the user on each resume and
 * disconnects on pause and stop.
 */
package com.renvovia.optlar.activities;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.easyandroidanimations.library.SlideInUnderneathAnimation;
import com.easyandroidanimations.library.SlideOutUnderneathAnimation;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.github.underscore.$;
import com.renvovia.optlar.NiceS.NiceSpinner;
import com.renvovia.optlar.R;
import com.renvovia.optlar.controllers.PlacesAutoCompleteAdapter;
import com.renvovia.optlar.models.City;
import com.renvovia.optlar.models.Country;
import com.renvovia.optlar.models.MainRelation;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;
import com.renvovia.optlar.spinnercaless.Acc;
import com.renvovia.optlar.spinnercaless.Build;
import com.renvovia.optlar.spinnercaless.Drink;
import com.renvovia.optlar.spinnercaless.Education;
import com.renvovia.optlar.spinnercaless.Eth;
import com.renvovia.optlar.spinnercaless.Income;
import com.renvovia.optlar.spinnercaless.Kid;
import com.renvovia.optlar.spinnercaless.Relation;
import com.renvovia.optlar.spinnercaless.Religion;
import com.renvovia.optlar.spinnercaless.Sex;
import com.renvovia.optlar.spinnercaless.Smoke;
import com.renvovia.optlar.spinnersadapters.AccAdapter;
import com.renvovia.optlar.spinnersadapters.BuildAdapter;
import com.renvovia.optlar.spinnersadapters.CountryAdapter;
import com.renvovia.optlar.spinnersadapters.DrinkAdapter;
import com.renvovia.optlar.spinnersadapters.EducationAdapter;
import com.renvovia.optlar.spinnersadapters.EthAdapter;
import com.renvovia.optlar.spinnersadapters.IncomeAdapter;
import com.renvovia.optlar.spinnersadapters.KidAdapter;
import com.renvovia.optlar.spinnersadapters.RelatAdapter;
import com.renvovia.optlar.spinnersadapters.RelationAdapter;
import com.renvovia.optlar.spinnersadapters.ReligionAdapter;
import com.renvovia.optlar.spinnersadapters.SexAdapter;
import com.renvovia.optlar.spinnersadapters.SmokeAdapter;
import com.renvovia.optlar.view.ExpandableHeightGridView;

import dmax.dialog.SpotsDialog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is an OnCheckedChangeListener. Its onCheckedChanged maps a checkbox to a
 * goal by the checkbox's position in relatsGridView.
 */
public class StepActivity extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener {

   
    private SmokeAdapter smokesadapter;
    private Spinner smokeSpinner;
    private DrinkAdapter drinksadapter;
    private Spinner drinkSpinner;
    private AccAdapter accsadapter;
    private Spinner accSpinner;
    private KidAdapter kidsadapter;
    private Spinner kidSpinner;
    private EthAdapter ethsadapter;
    private Spinner ethSpinner;
    private BuildAdapter buildsadapter;
    private Spinner buildSpinner;
    private IncomeAdapter incomesadapter;
    private Spinner incomeSpinner;
    private EducationAdapter educationsadapter;
    private Spinner educationSpinner;
    private RelationAdapter relationsadapter;
    private Spinner relationSpinner;
    private Spinner religionSpinner;
    private ReligionAdapter religionsadapter;
    private String religionValue;
    /**
     * heightValue and weightValue start at 150 and 40 in onCreate, the first entries of their
     * spinners, and follow the selection after that.
     */
    private int heightValue;
    private int weightValue;
    /**
     * minAge and maxAge hold the chosen ages themselves, not spinner positions. onCreate sets them
     * to 20 and 80, and their spinner listeners overwrite them.
     */
    private int minAge;
    private Spinner minAgeSpinner;
    private int maxAge;
    private int[] relation_ids;
    private Spinner maxAgeSpinner;
    /**
     * True only during the three seconds after a first Back press. A second press inside that
     * window ends the process.
     */
    private Boolean exit = false;
    private BootstrapButton mNext1btn;
    private BootstrapButton mPrev1btn;
    private BootstrapButton mNext2btn;
    private BootstrapButton mPrev2btn;
    private BootstrapButton mNext3btn;
    private BootstrapButton mPrev3btn;
    private BootstrapButton mFinalBtn;
    private RelativeLayout mRelative1;
    private RelativeLayout mRelative2;
    private RelativeLayout mRelative3;
    private RelativeLayout mRelative4;
    private ExpandableHeightGridView relatsGridView;
    private RelatAdapter relatsadapter;
    /**
     * Each answer value starts empty, which is the value of the "No answer" entry at the top of
     * its spinner. An untouched spinner therefore sends an empty string.
     */
    private String relationValue = "";
    private String educationValue = "";
    private String incomeValue = "";
    private String buildValue = "";
    private String ethnicityValue = "";
    private String kidsValue = "";
    private String accomodationValue = "";
    private String drinkingValue = "";
    private String smokingValue = "";
    /**
     * Set to "straight" in setUpSexualMenu, the lowercased value of that spinner's first entry.
     */
    private String sexualValue;
    /**
     * Ids of the checked relationship goals, in the order they were checked, at most five. The
     * list is created in setUpRelatsMenu and sent as relation_ids.
     */
    ArrayList <Integer> final_relations_ids;
    /**
     * Goal models from the allRelations extra. A checkbox's grid position indexes this array.
     */
    private MainRelation [] mainRelations;
    
    /**
     * Country and city pickers. The city picker is hidden with GONE when the chosen country has no
     * cities, and that changes how sendToServer builds the location.
     */
    NiceSpinner countrySpinner , citySpinner;
    
    CountryAdapter mCountryAdapter;
    
    
    /**
     * Both arrays are copied from intent extras in onCreate. Cities are matched to a country by
     * country id.
     */
    Country [] countries;
    City [] cities;
    
    
    TextView chooseCityText;
    
    
    private SexAdapter sexsadapter;
    private Spinner sexSpinner;
    private Spinner heightdropdown;
    ArrayAdapter<Integer> heightadapter;
    private Spinner weightdropdown;
    ArrayAdapter<Integer> weightadapter;

    @InjectView(R.id.radioGenderMale)
    RadioButton radioGenderMale;
    @InjectView(R.id.radioGenderFemale)
    RadioButton radioGenderFemale;
    

    private String gender;
    private static final String TAG = StepActivity.class.getSimpleName();
    public static final String checkLocationUrl = OptlarCon.OPTLAR_URl_PRODUCTION+"/check_location.json";

    @InjectView(R.id.guyRadio)
    RadioButton guyRadio;
    @InjectView(R.id.girlRadio)
    RadioButton girlRadio;
    private PlacesAutoCompleteAdapter mAdapter;
    @InjectView(R.id.nearMeRadio)
    RadioButton nearMeRadio;
    @InjectView(R.id.noNearMeRadio)
    RadioButton notNearMeRadio;
    private boolean near;
    @InjectView(R.id.wantFind)
    EditText wantFindText;
    private String want_find;
    @InjectView(R.id.finalBtn)
    BootstrapButton finalBtn;
    private String   token;
    /**
     * Static so the static DatePickerFragment can write the chosen date into it. It is assigned in
     * onCreate.
     */
    public  static TextView SelectedDateView;
    private String want_meet;
    /**
     * Static for the same reason. It holds the birthday as day-month-year joined by dashes and
     * starts at the default set in onCreate.
     */
    public static String birthday;
    private String mlocation;
    private AutoCompleteTextView mLocationField;
    /**
     * Progress dialog shown by sendToServer and dismissed by both response callbacks.
     */
    private AlertDialog dialog;
    ArrayAdapter<Integer> minAgeadapter;
    ArrayAdapter<Integer> maxAgeadapter;

    /**
     * Builds {"profile": {...}} from the current fields and views and sends it as a PUT to this
     * profile's URL, passing the UserData auth token to CustomJsonObjectRequest. The progress
     * dialog opens first and each callback closes it. The declared JSONException comes from
     * JSONObject.put.
     */
    public  void  sendToServer () throws  JSONException {
         dialog = new SpotsDialog(this, "Updating Info");
        dialog.show();
        UserData pUserData = new UserData(this);
        int profile_id = pUserData.getProfileId();
        String auth_token = pUserData.getAuth();
        // Example: profile id 42 gives the production base URL followed by /profiles/42.json.
        String update_url = OptlarCon.OPTLAR_URl_PRODUCTION+"/profiles/"+profile_id+".json";
           HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();
        JSONObject profile = new JSONObject();
        JSONArray arr = new JSONArray();
            // Copies the goal ids in check order. The final button calls this only when at least
            // one id is held.
            for (int i = 0; i < final_relations_ids.size() ; i++){
                arr.put(final_relations_ids.get(i));
            }
        profile.put("relation_ids",   arr);
        // set gender
        if (radioGenderFemale.isChecked()) {
            profile.put("gender", "female");

        } else {
            // The else also covers the case where neither gender radio is checked, so that case is
            // sent as male.
            profile.put("gender", "male");
        }
        // set birthday
        profile.put("birthday", birthday);

            // When the city spinner is GONE the chosen country has no cities, and the country name
            // fills both parts. Otherwise the value is "city,country": for example, city A in
            // country B gives "A,B".
            String loc;
        // set location
          if(citySpinner.getVisibility() == View.GONE){
           loc = countrySpinner.getText().toString()+","+countrySpinner.getText().toString();
          }else {
              loc = citySpinner.getText().toString() + "," + countrySpinner.getText().toString();
          }
        profile.put("location",    loc);
        // set  weight
        profile.put("weight",   weightValue);
        // set  height
        profile.put("height",   heightValue);
        //set religion
        profile.put("religion",   religionValue);
        // set relation
        profile.put("relation",   relationValue);
        // set education
        profile.put("education",   educationValue);
        // income
        profile.put("income",   incomeValue);
        // build up
        profile.put("build",   buildValue);
        // ethincity
        profile.put("ethnicity",   ethnicityValue);
        // kids
        profile.put("kids",   kidsValue);
        // accommodation
        profile.put("accommodation",   accomodationValue);
        // smoker
        profile.put("smoker",   smokingValue);
        // drinking
        profile.put("drinking",   drinkingValue);
        // sexual
        profile.put("sexual",   sexualValue);
        // looking for gender
        if (guyRadio.isChecked()) {
            // Only guyRadio is read, so any state where it is unchecked sends girl.
            profile.put("looking_for", "guy");
        } else {
            profile.put("looking_for", "girl");
        }
        // put "min_age"
        profile.put("min_age",   minAge);
        // put "max_age"
        profile.put("max_age",   maxAge);
        // "near"
        if(nearMeRadio.isChecked()){
            // near is sent as a JSON boolean, while the other answers go as strings or ints.
            profile.put("near",   true);
        }else {
            profile.put("near",   false);
        }
        // put "find_text"
       profile.put("find_text",   wantFindText.getText().toString());
        // The map has one key, so new JSONObject(params) yields an object whose only member is
        // profile.
        params.put("profile", profile);
        RequestQueue queue = Volley.newRequestQueue(this);
        // PUT with the token as the first argument. Volley delivers these callbacks on the main
        // thread, so they can show dialogs and start activities directly.
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token,Request.Method.PUT ,update_url,  new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Shows the success alert and closes the progress dialog. It then saves the gender
                // locally from the same radio the request used and opens Step2Activity; this
                // activity is not finished.
                Log.v(TAG, response.toString());
               new SweetAlertDialog(StepActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Success")
                        .setContentText("Your Info updated successfully  ")
                        .show();
                dialog.dismiss();
                UserData newUserData = new UserData(StepActivity.this);
                if (radioGenderFemale.isChecked()){
                    newUserData.setGender("female");
                }else{
                    newUserData.setGender("male");
                }
                Intent mIntent = new Intent( StepActivity.this , Step2Activity.class);
                startActivity(mIntent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Maps each Volley error class to one of two messages, a connectivity hint or a
                // try-later notice. The instanceof chain is tested in the order written, and an
                // error matching none of the branches only closes the progress dialog.
                Log.e("VolleyError", "" + error);
                dialog.dismiss();
                if (error instanceof TimeoutError) {
                    showLoginError("Check your internet connection and try again");
                } else if (error instanceof NoConnectionError) {
                    // Inside the no-connection branch, a response carrying data is switched on its
                    // status. Codes 404, 401 and 422 show the try-later notice, and any other code
                    // shows nothing.
                    NetworkResponse response = error.networkResponse;
                    Log.v("reponse status", response+" ");
                        if (response != null && response.data != null) {
                            switch (response.statusCode) {
                                case 404:
                                    showLoginError("You can't update your info right now ,try again later");
                                    break;
                                case 401:
                                        showLoginError("You can't update your info right now ,try again later");

                                    break;
                                case 422:
                                        showLoginError("You can't update your info right now ,try again later");

                                    break;
                            }
                        }else if (error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")){
                            showLoginError("You can't update your info right now ,try again later");
                        }else {
                            showLoginError("Check your internet connection and try again");
                        }
                } else if (error instanceof AuthFailureError) {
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
        // 10 second timeout, no retries
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);   // request to the server .
    }

    /**
     * Shows an error-type alert with the given text. It is called from onErrorResponse.
     */
    private void showLoginError(String s) {
        new SweetAlertDialog(StepActivity.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(s)
                .show();
    }

        /**
         * Created in the constructor with options from OptlarCon. onResume connects it, and
         * onPause and onStop disconnect it.
         */
        private Socket mSocket ;
    /**
     * Creates the socket client without connecting it. When no handler exists yet, it also starts
     * a background HandlerThread whose handler refreshes mAdapter.
     */
    public  StepActivity (){
        try {
            mSocket = IO.socket(OptlarCon.SOCKET_PRODUCTION, OptlarCon.SOCKET_OPTIONS);
        } catch (URISyntaxException e) {}
        if (mThreadHandler == null) {
                mHandlerThread = new HandlerThread(
                        TAG, android.os.Process.THREAD_PRIORITY_BACKGROUND);
                mHandlerThread.start();
                mThreadHandler = new Handler(mHandlerThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Message code 1 means mAdapter's resultList may have changed. The list is
                        // read on the background thread, but the adapter is notified on the UI
                        // thread because notifications update views.
                        if (msg.what == 1) {
                            if (mAdapter == null) return;
                            final ArrayList<String> results = mAdapter.resultList;

                            // A non-empty list redraws with the new rows. A null or empty list
                            // invalidates the adapter so its data is treated as no longer valid.
                            if (results != null && results.size() > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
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

    /**
     * Created once in the constructor and quit in onDestroy.
     */
    HandlerThread mHandlerThread;
    Handler mThreadHandler;

    @Override
    protected  void onPause(){
        super.onPause();
        // onStop follows onPause with the same check, so the second call finds the socket already
        // disconnected and skips it.
        if(mSocket.connected()){
            mSocket.disconnect();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.v("activity_status" ,"disconnected");
        if(mSocket.connected()){
            mSocket.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("activity_status" ,"resume");
        // Connects only when not already connected, then emits add_user with the stored user id
        // and secret on every resume, so the server hears about the user each time the screen
        // comes back.
        if(!mSocket.connected()){
            mSocket.connect();
        }
        UserData nUserData = new UserData(this);
        JSONObject user_msg = new JSONObject();
        try {
            user_msg.put("id" ,nUserData.getUserId());
            user_msg.put("secret" ,nUserData.getSecret());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("user_msg" ,""+user_msg.opt("id"));
        mSocket.emit("add_user" ,user_msg);
    }


    /**
     * Shows the cities of countries[n]. It filters cities by the country's id, then either loads
     * the names into citySpinner with its label shown, or hides both with GONE when there are
     * none. Example: if two cities carry that id, the spinner gets those two names in array order.
     * n must be a valid index into countries.
     */
    private void setUpCityList(int n){
        citySpinner.setVisibility(View.INVISIBLE);
        Country mainCountry = countries[n];
        int c_id = mainCountry.getId();
        ArrayList<String> cityNames = new ArrayList<String>();
        for(int i =0 ; i < cities.length ;i++){
            City city = cities[i];
            if(city.getCountry_id() == c_id){
                cityNames.add(city.getName());
            }
        }
        // Restoring visibility before the check undoes a GONE left behind by an earlier country
        // without cities.
        citySpinner.setVisibility(View.VISIBLE);
        if(cityNames.size() > 0){
            chooseCityText.setVisibility(View.VISIBLE);
            citySpinner.attachDataSource(cityNames);
        }else{
            chooseCityText.setVisibility(View.GONE);
            citySpinner.setVisibility(View.GONE);
        }
    }
  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step);
        // Injection must come after setContentView so the annotated ids resolve in this layout.
        ButterKnife.inject(this);
        countrySpinner = (NiceSpinner)findViewById(R.id.country_spinner);
        citySpinner =(NiceSpinner)findViewById(R.id.city_spinner);
        chooseCityText = (TextView) findViewById(R.id.chooseCityText);
        Intent intent  = getIntent();
        // The allCities, allCountries and allRelations extras must be present. Arrays.copyOf with
        // City[].class copies the Parcelable array into a typed array and throws
        // ArrayStoreException if an element is not a City.
        Parcelable citiesparcelables[]  = intent.getParcelableArrayExtra("allCities");
        cities = Arrays.copyOf(citiesparcelables, citiesparcelables.length, City[].class);
        Parcelable[] parcelables = intent.
                getParcelableArrayExtra("allCountries");
        countries = Arrays.copyOf(parcelables, parcelables.length, Country[].class);
        ArrayList<String > list = new ArrayList<String>();
        // Country names go into the spinner in array order, so a clicked position is also an index
        // into countries, which setUpCityList relies on.
        for(int i =0 ; i < countries.length ; i++){
            list.add(countries[i].getName());
        }
        countrySpinner.attachDataSource(list);
        countrySpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("country_positio" ,""+position);
                setUpCityList(position);
            }
        });
        // Fills the city list for the first country before any click, so countries must not be
        // empty here.
        setUpCityList(0);
        UserData mUserData = new UserData(this);
        token = mUserData.getAuth();
        finalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks sending until at least one goal is checked; the count comes from
                // onCheckedChanged.
                if (final_relations_ids.size() < 1){
                    new SweetAlertDialog(StepActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("error")
                            .setContentText("Choose at least one relationship goal")
                            .show();
                }else  {
                    try {
                        sendToServer();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        SelectedDateView = (TextView)findViewById(R.id.birthdayValueField);
        mNext1btn = (BootstrapButton) findViewById (R.id.next1Btn);
        mPrev1btn = (BootstrapButton) findViewById (R.id.prev1Btn);

        mNext2btn = (BootstrapButton) findViewById (R.id.next2Btn);
        mPrev2btn = (BootstrapButton) findViewById (R.id.prev2Btn);

        mNext3btn = (BootstrapButton) findViewById (R.id.next3Btn);
        mPrev3btn = (BootstrapButton) findViewById (R.id.prev3Btn);

        mFinalBtn = (BootstrapButton) findViewById (R.id.finalBtn);

        mRelative1 = (RelativeLayout) findViewById(R.id.stepRelative1);
        mRelative2 = (RelativeLayout) findViewById(R.id.stepRelative2);
        mRelative3 = (RelativeLayout) findViewById(R.id.stepRelative3);
        mRelative4 = (RelativeLayout) findViewById(R.id.stepRelative4);
        // get height, weight and age spinner views
         heightdropdown = (Spinner)findViewById(R.id.heightmenu);
         weightdropdown = ( Spinner)findViewById(R.id.weightmenu);
         minAgeSpinner = (Spinner)findViewById(R.id.minAgespinner);
         maxAgeSpinner = (Spinner)findViewById(R.id.maxAgespinner);
        // keep the "looking for" radios opposite to the own gender
        radioGenderFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Checking female selects guy and unchecking it selects girl. The male listener
                // below does the mirror image, so the two agree whichever radio fires.
                if (b==true)
                {
                    girlRadio.setChecked(false);
                    guyRadio.setChecked(true);
                }
                else
                {
                    girlRadio.setChecked(true);
                    guyRadio.setChecked(false);
                }
            }
        });
        radioGenderMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b==true)
                {
                    girlRadio.setChecked(true);
                    guyRadio.setChecked(false);
                }
                else
                {
                    girlRadio.setChecked(false);
                    guyRadio.setChecked(true);

                }
            }
        });
        // $.range stops before the end value. Heights therefore run 150 to 219 (70 entries),
        // weights 40 to 159, and ages 20 to 80 (61 entries).
        int []heightRange = $.range(150, 220);
        int []weightRange = $.range(40, 160);
        int []ageRange = $.range(20, 81);
        // ArrayAdapter takes objects, so the int ranges are boxed into Integer arrays.
        Integer []heights = new Integer[heightRange.length];
        Integer []weights = new Integer[weightRange.length];
        Integer []ages = new Integer[ageRange.length];

        for (int i =0 ; i < heightRange.length; i++){
            heights[i] = heightRange[i];
        }
        for (int i =0 ; i < weightRange.length; i++){
            weights[i] = weightRange[i];
        }
        for (int i =0 ; i < ageRange.length; i++){
            ages[i] = ageRange[i];
        }
        // make heigh adapter
            heightadapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, heights);
        weightadapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, weights);
        // The min and max age spinners share the ages array but each has its own adapter, so their
        // selections are independent.
        minAgeadapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, ages);
        maxAgeadapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, ages);
        heightdropdown.setAdapter(heightadapter);
        weightdropdown.setAdapter(weightadapter);
        minAgeSpinner.setAdapter( minAgeadapter);
        maxAgeSpinner.setAdapter(maxAgeadapter);
        // set default value for max and min ages
        minAge = 20 ;maxAge = 80;
        
        // set listener for spinners
        minAgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The value is read back from the adapter, so position i gives age 20 + i; for
                // example, position 5 gives 25.
                minAge = minAgeadapter.getItem(i).intValue();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Preselects the last age, 80, so the spinner agrees with the maxAge default.
        maxAgeSpinner.setSelection(ages.length-1);
        maxAgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                maxAge =maxAgeadapter.getItem(i).intValue();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Matches the first height entry, which a fresh spinner shows.
        heightValue = 150;
        heightdropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                heightValue = heightadapter.getItem(i).intValue();

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        weightValue = 40;
        weightdropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                weightValue = weightadapter.getItem(i).intValue();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    // Each setUp method builds one spinner, or the goal grid, and initialises the field it feeds.
    // setUpRelatsMenu also creates final_relations_ids, which the final button and
    // onCheckedChanged depend on.
    setUpReligionMenu();
    setUpRelationMenu();
    setUpEducationMenu();
    setUpIncomeMenu();
    setUpBuildMenu();
    setUpEthMenu();
    setUpKidMenu();
    setUpAccMenu();
    setUpSmokeMenu();
    setUpDrinkMenu();
    setUpSexualMenu();
    setUpRelatsMenu();
      //intail birthday
        birthday = "11-08-1997";
      // set on click for btns (direction 1 = left, 2 = right)
        mNext1btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next slides the current panel out with direction 1 and the following panel in
                // with direction 2, both over 500 ms. The three Next handlers step through panels
                // 1 to 4 this way.
                new SlideOutUnderneathAnimation(mRelative1)
                        .setDirection(1)
                        .setDuration(500)
                        .animate();
                new SlideInUnderneathAnimation(mRelative2)
                        .setDirection(2)
                        .setDuration(500)
                        .animate();
            }
        });
        mNext2btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SlideOutUnderneathAnimation(mRelative2)
                        .setDirection(1)
                        .setDuration(500)
                        .animate();
                new SlideInUnderneathAnimation(mRelative3)
                        .setDirection(2)
                        .setDuration(500)
                        .animate();
            }
        });

        mNext3btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SlideOutUnderneathAnimation(mRelative3)
                        .setDirection(1)
                        .setDuration(500)
                        .animate();
                new SlideInUnderneathAnimation(mRelative4)
                        .setDirection(2)
                        .setDuration(500)
                        .animate();
            }
        });
            // set on click for btns
        mPrev1btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prev swaps the roles: the earlier panel slides in with direction 1 and the
                // current one slides out with direction 2.
                new SlideInUnderneathAnimation(mRelative1)
                        .setDirection(1)
                        .setDuration(500)
                        .animate();
                new SlideOutUnderneathAnimation(mRelative2)
                        .setDirection(2)
                        .setDuration(500)
                        .animate();
            }
        });
        mPrev2btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SlideInUnderneathAnimation(mRelative2)
                        .setDirection(1)
                        .setDuration(500)
                        .animate();
                new SlideOutUnderneathAnimation(mRelative3)
                        .setDirection(2)
                        .setDuration(500)
                        .animate();
            }
        });
        mPrev3btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SlideInUnderneathAnimation(mRelative3)
                        .setDirection(1)
                        .setDuration(500)
                        .animate();
                new SlideOutUnderneathAnimation(mRelative4)
                        .setDirection(2)
                        .setDuration(500)
                        .animate();
            }
        });

        // Created last. Until this field is set, the background handler returns early on every
        // message.
        mAdapter = new PlacesAutoCompleteAdapter(this, R.layout.autocomplete_list_item);

    }

    /**
     * Creates an empty goal-id list, loads the goals from the allRelations extra and shows them in
     * the grid with setExpanded(true). Recreating final_relations_ids here drops any earlier
     * choices.
     */
    private void setUpRelatsMenu() {
        final_relations_ids = new ArrayList<>();
        Intent intent = getIntent();
        Parcelable[] lparcelables = intent.
                getParcelableArrayExtra("allRelations");
       mainRelations = Arrays.copyOf(lparcelables, lparcelables.length, MainRelation[].class);
        relatsadapter = new RelatAdapter(StepActivity.this,
                mainRelations ,null);
        relatsGridView = (ExpandableHeightGridView)findViewById(R.id.relations_list);
        relatsGridView.setExpanded(true);
        relatsGridView.setAdapter(relatsadapter);
        relatsadapter.notifyDataSetChanged();
    }

    /**
     * Each entry pairs a label with the value sent. The listener stores the value lowercased, so
     * Straight becomes straight and No answer sends an empty string.
     */
    private void setUpSexualMenu() {
        Sex sexs [] = new Sex[]{
                new Sex("Straight" , "Straight"),
                new Sex("Bisexual" ,"Bisexual"),new Sex("Gay" ,"Gay"),
                new Sex( "No answer" , "")
        };
        sexsadapter = new SexAdapter(StepActivity.this,
                android.R.layout.simple_spinner_item ,
                sexs);
        sexSpinner = (Spinner)findViewById(R.id.sexualmenu);
        sexSpinner.setAdapter(sexsadapter);
        // Matches the lowercased value of the first entry until the listener runs.
        sexualValue = "straight";
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Sex sex = sexsadapter.getItem(position);
                sexualValue= sex.getValue().toLowerCase();

            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Values are lowercased before storing, so Social drinker stores so and No stores nop.
     */
    private void setUpDrinkMenu() {
        Drink drinks []= new Drink[]{
                new Drink ("No answer" , ""),
                new Drink ("No" , "nop"),
                new Drink ("Social drinker" , "so"),
                new Drink ("like to drink" , "like")
        };
        drinksadapter = new DrinkAdapter(StepActivity.this,
                android.R.layout.simple_spinner_item ,
                drinks);
        drinkSpinner = (Spinner)findViewById(R.id.drinkmenu);
        drinkSpinner.setAdapter(drinksadapter);
        drinkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Drink drink = drinksadapter.getItem(position);
                drinkingValue = drink.getValue().toLowerCase();

            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Stored lowercased like the drink menu; Trying to quit stores try.
     */
    private void setUpSmokeMenu() {
        Smoke smokes[] = new Smoke[]{
                new Smoke("No answer",""),
                new Smoke("No","nop"),
                new Smoke("smoke","smoke"),
                new Smoke("Social/occasional smoker","oc"),
                new Smoke("Trying to quit","try")
        };
        smokesadapter = new SmokeAdapter(StepActivity.this,
                android.R.layout.simple_spinner_item ,
                smokes);
        smokeSpinner = (Spinner)findViewById(R.id.smokemenu);
        smokeSpinner.setAdapter(smokesadapter);
        smokeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Smoke smoke = smokesadapter.getItem(position);
                smokingValue = smoke.getValue().toLowerCase();
            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Stored lowercased; for example, House/apartment share stores house.
     */
    private void setUpAccMenu() {
        Acc accs []= new Acc[]{
                new Acc("No answer" , ""),
                new Acc("Private apartment (rented or own)" , "pri"),
                new Acc("House/apartment share" , "house"),
                new Acc("live with my parents" , "livep"),
                new Acc("live with a friend" , "livef"),
                new Acc("No permanent accommodation" , "per")
        };
        accsadapter = new AccAdapter(StepActivity.this,
                android.R.layout.simple_spinner_item ,
                accs);
        accSpinner = (Spinner)findViewById(R.id.accmenu);
        accSpinner.setAdapter(accsadapter);
        accSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Acc acc = accsadapter.getItem(position);
               accomodationValue = acc.getValue().toLowerCase();
            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Lowercasing changes a value here: Nolike is stored as nolike.
     */
    private void setUpKidMenu() {
        Kid [] kids = new Kid[]{
                new Kid("No answer",""),
                new Kid("No","nop"),
                new Kid("No, but I would like kids someday","Nolike"),
                new Kid("Yes, we live together","yeslive"),
                new Kid("Yes, but they don't live with me","yesnolive")
        };
        kidsadapter = new KidAdapter(StepActivity.this,
                android.R.layout.simple_spinner_item ,
                kids);
        kidSpinner = (Spinner)findViewById(R.id.kidsmenu);
        kidSpinner.setAdapter(kidsadapter);
        kidSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
               Kid kid = kidsadapter.getItem(position);
                kidsValue = kid.getValue().toLowerCase();
            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Stored lowercased, so European becomes european and ME becomes me.
     */
    private void setUpEthMenu() {
        Eth eths[] = new Eth[]{
                new Eth("No answer", ""),
                new Eth("European","European"),
                new Eth("Caucasian","Caucasian"),
                new Eth("Asian","Asian"),
                new Eth("Indian","Indian"),
                new Eth("Black","Black"),
                new Eth("Hispanic/Latin","latin"),
                new Eth("Middle Eastern","ME"),
                new Eth("Native American","NV"),
                new Eth("Mixed","mixed"),
                new Eth("Other","other")
        };
        ethsadapter = new EthAdapter(StepActivity.this,
                android.R.layout.simple_spinner_item ,
               eths);
        ethSpinner = (Spinner)findViewById(R.id.ethmenu);
        ethSpinner.setAdapter(ethsadapter);
        ethSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Eth eth = ethsadapter.getItem(position);
                ethnicityValue =eth.getValue().toLowerCase();

            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Unlike the menus above, this value is stored as written, so Average is sent as Average while
     * slim stays slim.
     */
    private void setUpBuildMenu() {
        Build builds [] = new Build[]{
                new Build("No answer", ""),
                new Build("Slim","slim"),
                new Build("Average","Average"),
                new Build("Athletic","Athletic"),
                new Build("Muscular","Muscular"),
                new Build("A few extra pounds","fewpounds"),
                new Build("On the larger side","largeside")
        };
        buildsadapter = new BuildAdapter(StepActivity.this,
                android.R.layout.simple_spinner_item ,
                builds);
        buildSpinner = (Spinner)findViewById(R.id.buildmenu);
        buildSpinner.setAdapter(buildsadapter);
        buildSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Build build =buildsadapter.getItem(position);
                buildValue = build.getValue();
            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Stored as written, without lowercasing; No answer sends an empty string.
     */
    private void setUpIncomeMenu() {
        Income incomes[] = new Income[]{
                new Income("No answer", ""),
                new Income("No steady income","nosteady"),
                new Income("Steady low income","lowincome"),
                new Income("Steady average income","avincome"),
                new Income("High income", "higincome")};

        incomesadapter = new IncomeAdapter(StepActivity.this,
                android.R.layout.simple_spinner_item ,
                incomes);
        incomeSpinner = (Spinner)findViewById(R.id.incomemenu);
        incomeSpinner.setAdapter(incomesadapter);
        incomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Income income= incomesadapter.getItem(position);
                incomeValue = income.getValue();

            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Stored as written; for example, Academic degree sends acad.
     */
    private void setUpEducationMenu() {
        Education []educations =new Education[]{
                new Education("No answer", ""),
                new Education("Secondary education","sec"),
                new Education("Vocational secondary education","vc"),
                new Education("Incomplete higher education","inc"),
                new Education("Two or more higher education degrees", "twohig"),
                new Education("Academic degree","acad")};

        educationsadapter = new EducationAdapter(StepActivity.this,
                android.R.layout.simple_spinner_item ,
                educations);
        educationSpinner = (Spinner)findViewById(R.id.educationmenu);
        educationSpinner.setAdapter(educationsadapter);
        educationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Education education =educationsadapter.getItem(position);
                educationValue = education.getValue();
            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Stored as written; No answer sends an empty string, matching the field's default.
     */
    private void setUpRelationMenu() {
        Relation []relations =new Relation[]{
                new Relation("No answer", ""),
                new Relation("No","nop"),
                new Relation("Nothing serious","nth"),
                new Relation("In long term relationship","lgrt"),
                new Relation("Married","married"),
                new Relation("Engaged","engaged"),
                new Relation("It's complicated","comp")};

        relationsadapter = new RelationAdapter(StepActivity.this,
                android.R.layout.simple_spinner_item ,
                relations);
        relationSpinner = (Spinner)findViewById(R.id.relationmenu);
        relationSpinner.setAdapter(relationsadapter);
        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Relation relation = relationsadapter.getItem(position);
                relationValue = relation.getValue();
            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * This menu has no empty "No answer" entry. religionValue starts at chris, the first entry's
     * value, and values are stored without lowercasing.
     */
    private void setUpReligionMenu() {
        Religion religions[] =new Religion[]{
                new Religion ("Christianity" ,"chris"),
                new Religion ("Agnosticism" ,"agno"),
                new Religion ("Atheism" ,"ath"),
                new Religion ("Judaism" ,"jud"),
                new Religion ("Catholicism" ,"cath"),
                new Religion ("Islam" ,"isl"),
                new Religion ("Hinduism" ,"hindu"),
                new Religion ("Buddhism" ,"budd"),
                new Religion ("Other" ,"other")

        };
        religionsadapter = new ReligionAdapter(StepActivity.this,
                android.R.layout.simple_spinner_item , religions );

        religionSpinner = (Spinner)findViewById(R.id.religiousmenu);
        religionSpinner.setAdapter(religionsadapter);
        religionValue = "chris";
        religionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Religion religion =religionsadapter.getItem(position);
                religionValue = religion.getValue();
            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }


    /**
     * Stops the background thread started in the constructor. The null check covers a handler that
     * was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mThreadHandler!= null) {
            mThreadHandler.removeCallbacksAndMessages(null); // should remove all pending handler messages
            mHandlerThread.quit();
        }
    }

    /**
     * Maps a checkbox to a goal through its grid position and keeps final_relations_ids in step
     * with it. Checking adds the goal's id unless five are already held, in which case the box is
     * unchecked and a toast is shown. Unchecking removes the id if it is present.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int pos = relatsGridView.getPositionForView(compoundButton);
        // checkbox checked
        if(b)
        {
            // add to final relations ids
            if(final_relations_ids.size()> 4){
                compoundButton.setChecked(false);
                Toast.makeText(this, "you can only choose 5 goals", Toast.LENGTH_SHORT).show();
            }
            else{
                final_relations_ids.add(mainRelations[pos].getId());
            }
        }
        // checkbox not checked
        else {
            // remove it from final_relation_ids;
            int index = final_relations_ids.indexOf(mainRelations[pos].getId());
            if (index >= 0) {
                final_relations_ids.remove(index);
            }
        }
        Log.d("final_relation_checked", "" + final_relations_ids);
    }
    
    /**
     * Static so the system can recreate the fragment without an activity instance. It reports the
     * chosen date through the static SelectedDateView and birthday.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // fixed default date shown in the picker
            int year = 1997;
            int month = 7; // 0-based: August, as the birthday default 11-08-1997
            int day =11;

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Example: choosing 11 August 1997 arrives as month 7, shows 11/8/1997 and stores
         * 11-8-1997. Days and months are not zero-padded, unlike the default 11-08-1997.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            SelectedDateView.setText( day +"/" + (month+1) + "/"+ year);
            birthday = day+"-"+(month+1)+"-"+year;
        }
    }
    /**
     * Shows a new picker fragment under the tag datePicker on each call.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    /**
     * The first press arms exit and shows a hint, and a handler disarms it after 3 seconds. A
     * second press inside that window moves the task back and kills the process.
     */
    @Override
    public void onBackPressed() {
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
