/*
 * Runs a four-page introduction carousel whose dot indicators and bottom login area follow the
 * selected page, and offers email login, sign-up and Facebook login. A successful Facebook login
 * hands its access token to sendFbAuthToServer, which posts it to the server while a progress
 * dialog is shown. The reply may first trigger an update prompt; otherwise, or once the prompt is
 * passed, get_to_next_activity_from_fb copies the reply into UserData. That method also fills the
 * shared countries, states and relations fields, turns them into model arrays and starts the next
 * screen based on the stored location and detail flags. onActivityResult must forward to the
 * Facebook callback manager for the login callback to run at all.
 */
package com.renvovia.optlar;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.renvovia.optlar.activities.LoginActivity;
import com.renvovia.optlar.activities.MainActivity;
import com.renvovia.optlar.activities.SetUpLocationActivty;
import com.renvovia.optlar.activities.SignUpActivity;
import com.renvovia.optlar.activities.Step2Activity;
import com.renvovia.optlar.activities.StepActivity;
import com.renvovia.optlar.models.City;
import com.renvovia.optlar.models.Country;
import com.renvovia.optlar.models.MainRelation;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;
import com.renvovia.optlar.pagers.TourPager;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourActivity extends AppCompatActivity {
    /**
     * Full address of the access-check endpoint, built by appending the path to the production
     * base address from OptlarCon.
     */
    public static final String check_auth_url=OptlarCon.OPTLAR_URl_PRODUCTION+"/check_access";

    ViewPager viewPager;
    TourPager mAdapter;
    String token;
    /**
     * Set by check_auth: true when a stored auth token exists, false otherwise.
     */
    boolean is_active;
    public static final String TAG = TourActivity.class.getSimpleName();
    private BootstrapButton mLogin,mSignUp;
    private Boolean exit = false;
    /**
     * Progress dialog created for each Facebook check request; both the success and the error
     * listener dismiss it before doing anything else.
     */
    private AlertDialog dialog;
    LinearLayout tourLayout;
    /**
     * Page indicator dots, one per carousel page; onPageSelected swaps which of them shows the
     * selected drawable.
     */
    ImageView img_page1,img_page2,img_page3,img_page4,img_page5;
    TextView skipText;


    LoginButton loginButton;
    CallbackManager callbackManager;
    LinearLayout fbLoginLayout;
    Boolean fb_clicked=false;

    /**
     * Container that onPageSelected shows only on the last page and hides on every other page.
     */
    LinearLayout logins;

    JSONObject data;
    /**
     * The countries, relations and states arrays are shared between the two navigation methods;
     * get_to_next_activity_from_fb assigns them from the server reply before it builds the model
     * arrays from them.
     */
    JSONArray countries;
    JSONArray relations;
    JSONArray states;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour);

        logins=(LinearLayout)findViewById(R.id.logins);

        // The SDK is initialised and the callback manager is created before the login callback is
        // registered, because registerCallback needs that manager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        loginButton=(LoginButton)findViewById(R.id.login_button);
        callbackManager = CallbackManager.Factory.create();
        // Clears any cached Facebook session so every tap on the button runs a new login and
        // yields a new access token to send to the server.
        LoginManager.getInstance().logOut();
        loginButton.setText("Connect with Facebook");

        // Only success does work: it forwards the raw token string to the server. Cancel is
        // ignored and errors are only logged, so the user stays on this screen in both cases.
        loginButton.registerCallback(callbackManager ,new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.e("facebook success", "" + loginResult.getAccessToken());
                Log.e("facebook success token", "received");

                try {
                    // The JSONException can only come from building the request body inside
                    // sendFbAuthToServer; network failures are handled by its Volley error
                    // listener instead.
                    sendFbAuthToServer(loginResult.getAccessToken().getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
            @Override
            public void onError(FacebookException error) {
                Log.e("facebook", "" + error);
            }
        });

        mLogin=(BootstrapButton)findViewById(R.id.loginBtn);
        mSignUp=(BootstrapButton)findViewById(R.id.signUpBtn);

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(intent);
            }
        });
        mSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),SignUpActivity.class);
                startActivity(intent);
            }
        });


        img_page1=(ImageView)findViewById(R.id.img1);
        img_page2=(ImageView)findViewById(R.id.img2);
        img_page3=(ImageView)findViewById(R.id.img3);
        img_page4=(ImageView)findViewById(R.id.img4);

        skipText=(TextView)findViewById(R.id.skipText);

        // The image, title and description arrays are matched by index, so page i shows
        // mResources[i], msgs[i] and descs[i]; all three must keep the same length of four.
        final int mResources[]=
                {
                        R.drawable.o1,
                        R.drawable.o2,
                        R.drawable.o3,
                        R.drawable.o5
                };
        final String msgs[]={
                " What is Optlar ?",
                "How Optlar works?",
                "What is Optlar matching algorithm ?",
                "Give it a try "
        };

        // Descriptions are HTML fragments that TourPager is given as-is; the last page has an
        // empty description because it only invites the user to log in.
        final String descs[]={
                "<p>Optlar is a highly performance matching engine .<br> <br>Our goal is to make people happy by helping them to find their future life partners .<br> <br> Optlar is a FREE service .</p>",
                "<p>1-First you need to make a profile on Optlar . <br> 2-Add some images (only members with a profile image are visible in search .<br> 3-Complete your profile info and details .<br> 4-Answer matching questions ,the more you answer , the more you have luck in finding your match .</p>",
                "<p> Optlar matching engine depends on an algorithm that calculates the matching percentage between two members by many factors (the info they provided , the age , the matching questions , religion , distance between both of them ...etc) .",
                "",
        };

        viewPager=(ViewPager)findViewById(R.id.viewPager);
        // The adapter keeps the arrays and this activity as context, so the pager shows exactly
        // four pages.
        mAdapter=new TourPager(mResources,msgs,descs,this);


        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                skipText.setText(i == 3 ? "FINISH" : "SKIP");
                // The switch covers indexes 0 to 3 only; any other index would leave the dots and
                // the login area unchanged.
                switch (i) {
                    case 0:
                        img_page1.setImageResource(R.drawable.dot_selected);
                        img_page2.setImageResource(R.drawable.dot);
                        img_page3.setImageResource(R.drawable.dot);
                        img_page4.setImageResource(R.drawable.dot);
                        logins.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        img_page1.setImageResource(R.drawable.dot);
                        img_page2.setImageResource(R.drawable.dot_selected);
                        img_page3.setImageResource(R.drawable.dot);
                        img_page4.setImageResource(R.drawable.dot);
                        logins.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        img_page1.setImageResource(R.drawable.dot);
                        img_page2.setImageResource(R.drawable.dot);
                        img_page3.setImageResource(R.drawable.dot_selected);
                        img_page4.setImageResource(R.drawable.dot);
                        logins.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        img_page1.setImageResource(R.drawable.dot);
                        img_page2.setImageResource(R.drawable.dot);
                        img_page3.setImageResource(R.drawable.dot);
                        img_page4.setImageResource(R.drawable.dot_selected);
                        logins.setVisibility(View.VISIBLE);
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Both SKIP and FINISH act like the back key, so leaving the tour follows the same path as
        // pressing back.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Reads the user object from the data field's "user" key and copies its values into UserData.
     * Any missing user key throws JSONException to the caller before navigation. It then builds
     * model arrays from the shared countries, states and relations fields and starts the next
     * screen, using the same rules as get_to_next_activity_from_fb.
     */
    private void get_to_the_next_activity(String response) throws JSONException {

        JSONObject user = data.getJSONObject("user");

        UserData nUserData = new UserData(this);

        nUserData.setUser(user);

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

        // A null or blank city is stored as the text "empty", and the routing check below treats
        // that text as no location. The same holds for country.
        if(!user.isNull("city") && !user.getString("city").isEmpty()){
            nUserData.setCity(user.getString("city"));
        }else{
            nUserData.setCity("empty");
        }

        if(!user.isNull("country") && !user.getString("country").isEmpty()){
            nUserData.setCountry(user.getString("country"));
        }else{
            nUserData.setCountry("empty");
        }

        nUserData.setSecret(user.getString("secret"));

        Log.v("check_user", "response received");

        // Each model array has the same length as its JSON array, so slot i always matches JSON
        // element i.
        Country[] mCountries=new Country[countries.length()];

        for (int i = 0; i < countries.length(); i++) {
            JSONObject jsonCountry = countries.getJSONObject(i);

            Country country = new Country();

            country.setId(jsonCountry.getInt("id"));
            country.setName(jsonCountry.getString("name"));

            mCountries[i] = country;
        }

        City[] mCities=new City[states.length()];
        for (int i = 0; i < states.length(); i++) {
            JSONObject jsonCity = states.getJSONObject(i);

            City city = new City();

            city.setId(jsonCity.getInt("id"));
            city.setName(jsonCity.getString("name"));
            city.setCountry_id(jsonCity.getInt("country_id"));


            mCities[i] = city;
        }

        MainRelation[] mainRelations = new MainRelation[relations.length()];

        for (int i = 0; i < relations.length(); i++) {
            // Each relation is parsed in its own try block, so one bad entry leaves only its slot
            // null and the loop goes on with the rest.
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
        // A second UserData instance reads back the values just stored, so routing depends on
        // stored values, including any details flag kept from earlier sessions.
        UserData oUserData=new UserData(this);

        Log.d("checko",""+oUserData.getNeedDetails(oUserData.getUserId()));
        // Missing country or city goes to location setup with the lists and token. Otherwise the
        // detail steps are shown only when the server reports empty details and the local flag for
        // this user id also asks for them. Every other case opens the main screen.
        if(oUserData.getCountry().equals("empty") || (oUserData.getCity().equals("empty"))){
            Intent intent=new Intent(this  , SetUpLocationActivty.class);
            intent.putExtra("allRelations",mainRelations);
            intent.putExtra("allCountries",mCountries);
            intent.putExtra("allCities",mCities);
            intent.putExtra("auth",token);
            startActivity(intent);
        }else {
            if(user.getBoolean("empty_details") && oUserData.getNeedDetails(oUserData.getUserId())){
                Intent intent=new Intent(this  ,Step2Activity.class);
                intent.putExtra("auth",token);
                startActivity(intent);
            }else{
                Intent intent=new Intent(this,MainActivity.class);
                intent.putExtra("auth",token);
                startActivity(intent);
            }
        }

    }

    /**
     * Posts {"auth": {"token": token, "app_version_id": ...}} to the Facebook check endpoint. The
     * success listener first handles optional update flags, then passes the whole reply to
     * get_to_next_activity_from_fb. The error listener maps the Volley error type to one of two
     * messages.
     */
    private void sendFbAuthToServer(final String token) throws JSONException {
        String fbUrl=OptlarCon.OPTLAR_URl_PRODUCTION+"/check_fb.json";

        dialog= new SpotsDialog(TourActivity.this, "Connecting with facebook ..");
        dialog.show();

        HashMap<String, JSONObject> params = new HashMap<>();
        JSONObject auth=new JSONObject();
        auth.put("token",token);
        auth.put("app_version_id","318");
        params.put("auth", auth);

        // A new request queue is created on each call rather than kept in a field.
        RequestQueue queue= Volley.newRequestQueue(getApplicationContext());

        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(null,Request.Method.POST,fbUrl,new JSONObject(params),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {

                        // The Facebook session is dropped in both listeners, so a later tap always
                        // goes through a full Facebook login again.
                        LoginManager.getInstance().logOut();
                        Log.v(TAG,"facebook check response received");
                        dialog.dismiss();

                        // The defaults mean a reply without need_update goes straight on to
                        // navigation. The keys are read in order, so if need_update_must is
                        // missing, need_update is already true and the catch leaves
                        // need_update_must false, which gives the optional prompt.
                        Boolean need_update=false;
                        Boolean need_update_must=false;
                        int final_app_version = 0;
                        if(!response.isNull("need_update")){
                            try {
                                final_app_version=response.getInt("final_app_version");
                                need_update=response.getBoolean("need_update");
                                need_update_must=response.getBoolean("need_update_must");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (need_update){

                            final UserData htUserData=new UserData(TourActivity.this);

                            // Forced update: the confirm button opens the store listing, and
                            // nothing in this branch calls get_to_next_activity_from_fb, so login
                            // does not complete.
                            if(need_update_must){
                                SweetAlertDialog sDialog =new SweetAlertDialog(TourActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Update needed ")
                                        .setContentText("New version is available ,this version is not supported anymore , please update your application version to continue ")
                                        .setConfirmText("Update")
                                        .showCancelButton(true);
                                sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // A market: URI with the app's package id, which a store
                                        // app can handle to open the app's listing.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renvovia.optlar"));
                                        startActivity(intent);
                                    }
                                });
                                sDialog.show();
                            }else{
                                // A final copy is needed because the anonymous cancel listener
                                // cannot capture final_app_version, which is reassigned above.
                                final int final_app_version1=final_app_version;

                                // If the user already chose Later for this final version, the
                                // prompt is skipped and login goes on directly.
                                if (htUserData.getDisMissUpdateVersion(final_app_version)) {
                                    try {
                                        get_to_next_activity_from_fb(response);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else{

                                    SweetAlertDialog sDialog =new SweetAlertDialog(TourActivity.this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("Update needed ")
                                            .setContentText("New version is available , update is needed")
                                            .setCancelText("Later")
                                            .setConfirmText("Update")
                                            .showCancelButton(true);
                                    sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renvovia.optlar"));
                                            startActivity(intent);
                                        }
                                    });

                                    // Later closes the prompt and records this version as
                                    // dismissed, so the next login that reports the same
                                    // final_app_version skips the prompt. It then finishes
                                    // navigation from the same reply.
                                    sDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                            htUserData.setDisMissUpdateVersion(final_app_version1);

                                            try {
                                                get_to_next_activity_from_fb(response);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    sDialog.show();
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
                },new com.android.volley.Response.ErrorListener( ) {
            @Override
            public void onErrorResponse(VolleyError error) {

                LoginManager.getInstance().logOut();

                Log.e("VolleyError" , ""+error);
                dialog.dismiss();

                // NoConnectionError is tested before NetworkError because in Volley it is a
                // subclass of NetworkError; swapping the branches would send it to the generic
                // message.
                if (error instanceof TimeoutError) {
                    showLoginError("Check your internet connection and try again");


                }else if (error instanceof NoConnectionError) {
                    // When a response body is present, only status 401, 404 or 422 shows the
                    // authentication message; any other status in this branch shows nothing.
                    NetworkResponse response = error.networkResponse;

                    Log.v("reponse status", response+ " ");
                    if(response!=null && response.data != null) {
                        switch(response.statusCode){
                            case 401:
                            case 404:
                            case 422:
                                showLoginError("There is an error in authentication with your facebook account ");
                                break;
                        }
                    }else if("java.io.IOException: No authentication challenges found".equalsIgnoreCase(error.getMessage())){
                        showLoginError("There is an error in authentication with your facebook account ");
                    } else{
                        showLoginError("Check your internet connection and try again");
                    }
                }
                else if (error instanceof AuthFailureError) {
                    showLoginError("There is an error in authentication with your facebook account ");

                }
                else if (error instanceof ServerError) {
                    showLoginError("There is an error in authentication with your facebook account ");

                }
                else if (error instanceof NetworkError) {
                    showLoginError("There is an error in authentication with your facebook account ");

                }
                else if (error instanceof ParseError) {
                    // A parse failure calls showLoginError twice, and each call builds its own
                    // dialog, so both messages appear.
                    showLoginError("There is an error in authentication with your facebook account ");
                    showLoginError("Check your internet connection and try again");
                }
            }
        });
        // A 10-second timeout with zero retries means a slow server yields one TimeoutError after
        // about ten seconds, and the login is never posted twice.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);

    }

    /**
     * The whole server reply is used as the user object. Inside one try block it first sets the
     * shared relations, countries and states fields, then copies the user values into UserData. A
     * missing key skips the rest of that block, and the method goes on with whatever was already
     * set.
     */
    private void get_to_next_activity_from_fb(JSONObject response) throws JSONException {

        JSONObject user = response;

        UserData nUserData = new UserData(this);
        nUserData.setUser(user);

        try {
            relations=response.getJSONArray("relations");
            countries=response.getJSONArray("countries");
            states=response.getJSONArray("states");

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

            if(!user.isNull("city") && !user.getString("city").isEmpty()){
                nUserData.setCity(user.getString("city"));
            }else{
                nUserData.setCity("empty");
            }

            if(!user.isNull("country") && !user.getString("country").isEmpty()){
                nUserData.setCountry(user.getString("country"));
            }else{
                nUserData.setCountry("empty");
            }

            nUserData.setSecret(user.getString("secret"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These loops read the fields assigned at the start of this method, so their sizes follow
        // the arrays in the latest reply.
        Country[] mCountries=new Country[countries.length()];

        for (int i = 0; i < countries.length(); i++) {
            JSONObject jsonCountry = countries.getJSONObject(i);

            Country country = new Country();

            country.setId(jsonCountry.getInt("id"));
            country.setName(jsonCountry.getString("name"));

            mCountries[i] = country;
        }

        City[] mCities=new City[states.length()];
        for (int i = 0; i < states.length(); i++) {
            JSONObject jsonCity = states.getJSONObject(i);

            City city = new City();

            city.setId(jsonCity.getInt("id"));
            city.setName(jsonCity.getString("name"));
            city.setCountry_id(jsonCity.getInt("country_id"));


            mCities[i] = city;
        }

        MainRelation[] mainRelations=new MainRelation[relations.length()];

        for (int i=0;i<relations.length();i++){
            try {
                JSONObject mainRelation=relations.getJSONObject(i);
                mainRelations[i]=new MainRelation();
                mainRelations[i].setId(mainRelation.getInt("id"));
                mainRelations[i].setLongName(mainRelation.getString("longName"));
                mainRelations[i].setShortName(mainRelation.getString("name"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        UserData oUserData=new UserData(this);
        // With no stored location, the choice between location setup and the full step flow
        // depends on sign_in_count. Both screens get the lists and the token taken from the reply.
        if(oUserData.getCountry().equals("empty") || (oUserData.getCity().equals("empty"))){
            try {
                // returning users only set up their location, first-time users go through the steps
                if(response.getInt("sign_in_count") > 1){
                    Intent intent=new Intent(this  , SetUpLocationActivty.class);
                    intent.putExtra("allCountries",mCountries);
                    intent.putExtra("allCities",mCities);
                    intent.putExtra("allRelations",mainRelations);


                    try {
                        // A missing token key is only printed; the screen is still started, just
                        // without the auth extra.
                        intent.putExtra("auth",response.getString("token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    startActivity(intent);
                }else{
                    Intent intent=new Intent(this  , StepActivity.class);
                    intent.putExtra("allCountries",mCountries);
                    intent.putExtra("allCities",mCities);
                    intent.putExtra("allRelations",mainRelations);


                    try {
                        intent.putExtra("auth",response.getString("token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // Same detail rule as get_to_the_next_activity: both the server's empty_details flag
            // and the stored per-user flag must be true. This branch passes the activity's token
            // field, while the main-screen branch passes the reply's token.
            if(user.getBoolean("empty_details") && oUserData.getNeedDetails(oUserData.getUserId())){
                Intent intent=new Intent(this  ,Step2Activity.class);
                intent.putExtra("auth",token);

                startActivity(intent);
            }
            else{
                Intent intent=new Intent(this,MainActivity.class);

                try {
                    intent.putExtra("auth",response.getString("token"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                startActivity(intent);
            }
        }

    }

    /**
     * Builds and shows a new error dialog on every call, with a fixed title and the given message.
     */
    private void showLoginError(String message){

        new SweetAlertDialog(TourActivity.this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(message)
                .show();

    }

    /**
     * Facebook login returns through an activity result, and forwarding it to the callback manager
     * is what makes the registered onSuccess, onCancel or onError run.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the stored auth token into the token field and reports true whenever that token is
     * non-null.
     */
    private  boolean check_auth(){
        is_active=false;
        UserData mUserData = new UserData(this);
        token = mUserData.getAuth();
        if (token != null) {
            is_active = true;
        }
        Log.v(TAG, "before is true");
        return is_active;
    }

}
