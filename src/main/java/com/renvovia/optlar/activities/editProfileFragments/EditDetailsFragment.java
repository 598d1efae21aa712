/*
 * Lets a user edit the details of their profile: the fragment reads profile JSON from the "info"
 * extra of the hosting activity's intent, fills radio buttons, a switch, a relation checkbox grid,
 * an age range bar and many spinners from it, and keeps each current choice in a field. Each setUp
 * method pairs a fixed array of label/value options with a spinner, preselects the entry that
 * matches the stored value, and installs a listener that overwrites the matching field on every
 * selection. Pressing the edit button gathers all those fields into a "profile" object and sends
 * it as a PUT to the profile's URL, then shows a success or error dialog. The fragment is passed
 * to RelatAdapter and implements CompoundButton.OnCheckedChangeListener; onCheckedChanged keeps
 * the list of chosen relation ids at no more than five when adding. All setUp work runs only when
 * the intent carries extras.
 */
package com.renvovia.optlar.activities.editProfileFragments;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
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
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.github.underscore.$;
import com.renvovia.optlar.R;
import com.renvovia.optlar.models.MainRelation;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;
import com.renvovia.optlar.spinnercaless.Acc;
import com.renvovia.optlar.spinnercaless.Build;
import com.renvovia.optlar.spinnercaless.Cat;
import com.renvovia.optlar.spinnercaless.Dog;
import com.renvovia.optlar.spinnercaless.Drink;
import com.renvovia.optlar.spinnercaless.Education;
import com.renvovia.optlar.spinnercaless.Eth;
import com.renvovia.optlar.spinnercaless.Income;
import com.renvovia.optlar.spinnercaless.Job;
import com.renvovia.optlar.spinnercaless.Kid;
import com.renvovia.optlar.spinnercaless.Relation;
import com.renvovia.optlar.spinnercaless.Religion;
import com.renvovia.optlar.spinnercaless.Sex;
import com.renvovia.optlar.spinnercaless.Smoke;
import com.renvovia.optlar.spinnersadapters.AccAdapter;
import com.renvovia.optlar.spinnersadapters.BuildAdapter;
import com.renvovia.optlar.spinnersadapters.CatAdapter;
import com.renvovia.optlar.spinnersadapters.DogAdapter;
import com.renvovia.optlar.spinnersadapters.DrinkAdapter;
import com.renvovia.optlar.spinnersadapters.EducationAdapter;
import com.renvovia.optlar.spinnersadapters.EthAdapter;
import com.renvovia.optlar.spinnersadapters.IncomeAdapter;
import com.renvovia.optlar.spinnersadapters.JobAdapter;
import com.renvovia.optlar.spinnersadapters.KidAdapter;
import com.renvovia.optlar.spinnersadapters.RelatAdapter;
import com.renvovia.optlar.spinnersadapters.RelationAdapter;
import com.renvovia.optlar.spinnersadapters.ReligionAdapter;
import com.renvovia.optlar.spinnersadapters.SearchRelationAdapter;
import com.renvovia.optlar.spinnersadapters.SexAdapter;
import com.renvovia.optlar.spinnersadapters.SmokeAdapter;
import com.renvovia.optlar.view.ExpandableHeightGridView;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose fields hold the user's current answers between the setUp methods, the widget
 * listeners and the update request; nothing is saved until the edit button is pressed.
 */
public class EditDetailsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private BootstrapButton editFormBtn;

    /**
     * Adapter fields that spinner listeners read to turn a selected position back into its option
     * object; some setUp methods assign the differently named adapter fields declared further down
     * instead.
     */
    private SexAdapter sexsadapter;
    private KidAdapter kidsadapter;
    private IncomeAdapter incomesadapter;
    private DrinkAdapter drinksadapter;
    private JobAdapter jobadapter;
    private SmokeAdapter smokesadapter;
    private AccAdapter accsadapter;
    private EducationAdapter educationsadapter;
    private CatAdapter catsadapter;
    private DogAdapter dogsadapter;
    private RelationAdapter relationsadapter;
    private BuildAdapter buildsadapter;
    private EthAdapter ethsadapter;
    private ReligionAdapter religionsadapter;



    private Spinner sexSpinner;
    private Spinner kidSpinner ;
    private Spinner drinkSpinner;
    private Spinner incomeSpinner;
    private Spinner careerSpinner;
    private Spinner smokeSpinner;
    private Spinner accSpinner;
    private Spinner educationSpinner;
    private Spinner catsSpinner;
    private Spinner dogsSpinner;
    private Spinner relationSpinner;
    private Spinner buildSpinner;
    private Spinner ethSpinner;
    private Spinner religionSpinner;
    private Spinner weightdropdown, heightdropdown;
    /**
     * Assigned by ButterKnife.inject in onCreateView through the generated view injector, so it is
     * null until that call has run.
     */
    @InjectView(R.id.nearMeSwitch)
    Switch nearMeSwitch;

    /**
     * Codes for each answer as sent in the update body; each is filled from the stored profile
     * during setUp and then replaced whenever the user picks another spinner item.
     */
    String sexualValue = "" , kidsValue = "" ,zodiacValue = "",educationValue = "" , buildValue = "", ethValue = "" ,
            smokerValue = "",drinkingValue = "",incomeValue = "",accValue = "" ,relationValue = "" ,dogValue = "", catValue=""
            ,jobValue = "" ,religionValue;

    /**
     * Height and weight hold the chosen spinner numbers; min_age and max_age use 0 to mean no
     * bound, which the update sends as an empty string.
     */
    int heightValue = 0 , weightValue = 0,min_age = 0 ,max_age = 0;

    private ExpandableHeightGridView relatsGridView;

    private RadioGroup mRadioGroup;
    private RadioButton maleRadioBtn,femaleRadioBtn;


    private RelatAdapter relatsadapter;

    /**
     * Boxed flag set from the profile's "near" value in setUpRelatsMenu and then updated by the
     * switch listener; sent as "near".
     */
    Boolean profile_near;


    View rootView;


    private String auth_token;

    /**
     * Parallel to the relation grid: the item at index i is the relation shown at grid position i,
     * which onCheckedChanged relies on.
     */
    private MainRelation[] mainRelations;
    /**
     * Parsed from the "info" intent extra; every setUp method reads its stored value from this
     * object.
     */
    JSONObject profile;
    JSONObject detail;
    RangeSeekBar ageBar;

    /**
     * Taken from the profile's "id" and used to build the update URL.
     */
    int profile_id;


    /**
     * The profile's "main_optlar_relations" array, which lists every relation offered in the grid.
     */
    JSONArray all_relations;
    /**
     * Progress dialog shown while the update request is pending and dismissed in its callbacks.
     */
    private AlertDialog dialog;


    public static final String TAG = "EditDetailsFragment";
    EducationAdapter educationadapter;
    EthAdapter ethadapter;
    BuildAdapter buildadapter;
    ReligionAdapter religionAdapter;
    SearchRelationAdapter relatssadapter;
    /**
     * Ids of the relations that are currently checked, seeded from the profile, changed by
     * onCheckedChanged and sent as "relation_ids".
     */
    ArrayList<Integer> final_relations_ids;
    int max_relations = 5;




    /**
     * Inflates the layout, binds views, reads the auth token and the intent extras, runs every
     * setUp method and wires the edit button to the update request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.edit_details_fragment, container, false);


        // Must come before setUpRelatsMenu, which sets nearMeSwitch's state; before this call the
        // field is still null.
        ButterKnife.inject(this,rootView);


        // The token is kept for the update request, which passes it to CustomJsonObjectRequest.
        UserData mUserData = new UserData(getActivity());
        auth_token = mUserData.getAuth();

        editFormBtn = (BootstrapButton) rootView.findViewById(R.id.editFormBtn);

        // Input comes from the hosting activity's intent, not from fragment arguments, so any
        // activity showing this fragment has to carry the "info" and "details" extras.
        Intent frIntent = getActivity().getIntent();


        Bundle extras = frIntent.getExtras();

        // Looked up outside the extras check because setUpSmokeMenu configures these two spinners
        // through the fields.
        heightdropdown = (Spinner)rootView.findViewById(R.id.heightSpinner);
        weightdropdown = (Spinner)rootView.findViewById(R.id.weightSpinner);


        if (extras != null) {
            Log.d("details are ",frIntent.getStringExtra("details"));
            Log.d("profile is ",frIntent.getStringExtra("info"));

            try {
                // A JSONException here or in any later setUp call, for example a missing "id" or
                // "looking_for" key, skips every remaining setUp call; the catch only prints it,
                // so the view is still returned with those widgets left unfilled.
                profile = new JSONObject(frIntent.getStringExtra("info"));

                detail = new JSONObject(frIntent.getStringExtra("details"));
                profile_id = profile.getInt("id");


                // These three spinners are found here because setUpEthMenu, setUpReligionMenu and
                // setUpBuildMenu use the fields directly; they must be assigned before those
                // calls.
                ethSpinner = (Spinner) rootView.findViewById(R.id.ethSpinner);

                religionSpinner = (Spinner) rootView.findViewById(R.id.religionSpinner);

                buildSpinner = (Spinner) rootView.findViewById(R.id.buildSpinner);






                // Runs first because it creates mainRelations and final_relations_ids and sets up
                // the radio buttons and switch; the spinner setups that follow do not depend on
                // one another.
                setUpRelatsMenu();


                setUpSexualMenu();

                setUpEthMenu();

                setUpReligionMenu();

                setUpKidMenu();

                setUpIncomeMenu();

                setUpDrinkMenu();

                setUpJobMenu();

                setUpSmokeMenu();

                setUpAccMenu();

                setUpEducationMenu();

                setUpCatMenu();


                setUpDogMenu();

                setUpRelationMenu();

                setUpBuildMenu();


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Sends whatever the fields hold at the moment of the click; nothing is read back from the
        // widgets here.
        editFormBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateProfileDetailsData();
            }
        });










        return rootView ;
    }

    /**
     * Builds the details object from the fields, wraps it as {"profile": {...}} and sends it as a
     * PUT with the auth token to OPTLAR_URl_PRODUCTION + "/profiles/<id>.json"; with profile_id 42
     * the path ends in "/profiles/42.json". The response listeners close the progress dialog and
     * report the outcome.
     */
    private void updateProfileDetailsData() {
        dialog = new SpotsDialog(getActivity(), "Updaing Info");
        dialog.show();


        String update_url = OptlarCon.OPTLAR_URl_PRODUCTION+"/profiles/"+profile_id+".json";
        HashMap<String, JSONObject> params = new HashMap<>();


        JSONObject detail_values = new JSONObject();
        try {

            ArrayList<String> final_relations_ids_strings = new ArrayList<>();
            for (int i = 0;i < final_relations_ids.size();i++){

                final_relations_ids_strings.add(String.valueOf(final_relations_ids.get(i)));

            }

            // Ids are sent as JSON numbers in checked order; for example, checked relations 3 and
            // 9 give [3,9].
            JSONArray arr = new JSONArray();

            for (int i=0;i < final_relations_ids.size();i++){
                arr.put(final_relations_ids.get(i));
            }

            detail_values.put("relation_ids", arr);


            detail_values.put("kids", kidsValue);
            detail_values.put("ethnicity", ethValue);
            detail_values.put("religion", religionValue);
            detail_values.put("build", buildValue);
            detail_values.put("education", educationValue);
            detail_values.put("height", heightValue);
            detail_values.put("weight", weightValue);
            detail_values.put("relation", relationValue);
            detail_values.put("job", jobValue);
            detail_values.put("income", incomeValue);
            detail_values.put("accommodation", accValue);
            detail_values.put("pets_cats", catValue);
            detail_values.put("pets_dogs", dogValue);
            detail_values.put("smoker", smokerValue);
            detail_values.put("drinking", drinkingValue);
            detail_values.put("near", profile_near);

            // Zero marks "no bound": a bar left at its ends gives min_age 0, which is sent as "",
            // while a minimum of 25 is sent as 25.
            if (min_age > 0){ detail_values.put("min_age", min_age);}else {detail_values.put("min_age" ,"");}

            if (max_age > 0){ detail_values.put("max_age", max_age);}else {detail_values.put("max_age" ,"");}


            // Only the two radio buttons exist, so any state other than the guy button being
            // checked is sent as "girl".
            if (maleRadioBtn.isChecked()){
                detail_values.put("looking_for", "guy");

            }else {detail_values.put("looking_for", "girl");}


            detail_values.put("sexual", sexualValue);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The server receives the details nested under a single "profile" key.
        params.put("profile", detail_values);

        // A new request queue is created for each update.
        RequestQueue queue = Volley.newRequestQueue(getActivity().getApplicationContext());

        // PUT with the auth token; the success listener shows a confirmation and the error
        // listener maps the Volley error type to a message.
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token,Request.Method.PUT, update_url,new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, response.toString());
                // The response can arrive after the fragment has been detached, when getActivity
                // returns null and no dialog can be shown.
                if (getActivity() == null) return;
                new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Success")
                        .setContentText("Your Info updated successfully  " )
                        .show();

                dialog.dismiss();


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is dismissed before the error is classified, so every error
                // branch leaves it closed.
                Log.e("VolleyError", "" + error);

                dialog.dismiss();

                // TimeoutError is tested first; NoConnectionError is tested before NetworkError
                // because in Volley it is a subclass of NetworkError and would otherwise fall into
                // the general network branch.
                if (error instanceof TimeoutError) {

                    showLoginError("Check your internet connection and try again");

                }
                else if (error instanceof NoConnectionError) {
                    NetworkResponse response = error.networkResponse;

                    Log.v("reponse status", response + " ");

                    // With a response body, only statuses 401, 404 and 422 produce a message; any
                    // other status shows nothing.
                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            case 401:
                            case 404:
                            case 422:

                                showLoginError("You can't update your info right now ,try again later");


                                break;

                        }

                    }else {
                        // Without a response, this exact exception message is treated as an
                        // authentication problem and gets the "can't update" text; any other
                        // message is reported as a connection problem.
                        if (error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")){

                            showLoginError("You can't update your info right now ,try again later");
                        }else {

                            showLoginError("Check your internet connection and try again");
                        }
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


        // A 10 second socket timeout with zero retries, so the PUT is attempted only once.
        int socketTimeout = 10000;// 10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }

    /**
     * Shows an error dialog with the given text; returns without showing anything when the
     * fragment is no longer attached.
     */
    private void showLoginError(String s) {
        if (getActivity() == null) return;
        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(s)
                .show();
    }

    /**
     * Sets the looking-for radio buttons and the near switch from the profile, then builds
     * mainRelations from all offered relations, marking those whose id appears in the profile's
     * own "relations". For example, own ids [3,9] and offered ids [1,3,5,9] give check flags
     * false,true,false,true and final_relations_ids [3,9].
     */
    private void setUpRelatsMenu() throws JSONException {
        femaleRadioBtn = (RadioButton) rootView.findViewById(R.id.girlRadio);
        maleRadioBtn = (RadioButton) rootView.findViewById(R.id.guyRadio);

        // Only the exact string "girl" checks the girl button; any other value, including an empty
        // one, checks the guy button.
        if (profile.getString("looking_for").equals("girl")){
            femaleRadioBtn.setChecked(true);
        }else {
            maleRadioBtn.setChecked(true);
        }


        // optBoolean reads a missing or unparsable "near" value as false.
        if (profile.optBoolean("near")){
            nearMeSwitch.setChecked(true);
            profile_near = true;
        }else {
            nearMeSwitch.setChecked(false);
            profile_near = false;
        }

        // Installed after the initial setChecked calls, which is why profile_near is assigned
        // directly above rather than through this listener.
        nearMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){


                    profile_near = true;
                    Log.e("check_checked" , "1");


                }else {

                    profile_near = false;
                    Log.e("check_checked" , "0");
                }

            }
        });

        all_relations = profile.getJSONArray("main_optlar_relations");
        JSONArray profile_relations = profile.getJSONArray("relations");
        ArrayList<Integer> profile_relation_pre_ids = new ArrayList<Integer>(profile_relations.length());
        for(int i=0; i<profile_relations.length(); i++){

            // Adding at index i appends, because i always equals the list's current size at that
            // point.
            profile_relation_pre_ids.add(i, profile_relations.getJSONObject(i).getInt("id"));

        }


        mainRelations = new MainRelation[all_relations.length()];


        final_relations_ids = new ArrayList<>();


        for (int i = 0; i< all_relations.length(); i++) {

            JSONObject rel = all_relations.getJSONObject(i);

            MainRelation n_relation = new MainRelation();

            n_relation.setId(rel.getInt("id"));

            n_relation.setLongName(rel.getString("longName"));

            n_relation.setShortName(rel.getString("name"));



            // $.include tests membership of the boxed id in the profile's own ids; ids in
            // "relations" that are not offered are never added to final_relations_ids.
            if ($.include(profile_relation_pre_ids,rel.getInt("id"))){

                n_relation.setIs_check(true);
                // Seeded in the order of all_relations, not the order of the profile's
                // "relations".
                final_relations_ids.add(rel.getInt("id"));
            }else {


                n_relation.setIs_check(false);

            }

            mainRelations[i] = n_relation;




        }

        Log.v("all_final_relations" , ""+ final_relations_ids);


        // The fragment itself is passed in alongside the relation array that the grid displays.
        relatsadapter = new RelatAdapter(getActivity(), mainRelations,EditDetailsFragment.this);

        relatsGridView = (ExpandableHeightGridView) rootView.findViewById(R.id.relations_list);

        relatsGridView.setExpanded(true);


        relatsGridView.setAdapter(relatsadapter);

        relatsadapter.notifyDataSetChanged();


    }

    /**
     * Offers four orientation options, where the first has an empty code meaning no answer, and
     * preselects the stored "sexual" value. Matching compares each item's value unchanged against
     * the lowercased stored value; on a match it selects that index and records the lowercased
     * value.
     */
    private void setUpSexualMenu() throws JSONException {

        Sex[] sexs = new Sex[4];
        sexs[0] = new Sex("No answer", "");
        sexs[1] = new Sex("Straight", "Straight");
        sexs[2] = new Sex("Bisexual", "Bisexual");
        sexs[3] = new Sex("Gay", "Gay");


        sexsadapter = new SexAdapter(getActivity(), android.R.layout.simple_spinner_item, sexs);

        sexSpinner = (Spinner) rootView.findViewById(R.id.sexualSpinner);
        sexSpinner.setAdapter(sexsadapter);


        // A null or empty stored value selects "No answer" and leaves sexualValue at its default.
        if (!profile.isNull("sexual") && !profile.getString("sexual").isEmpty()) {

            String prev_selc = profile.getString("sexual");


            for (int i = 0; i < sexs.length; i++) {
                Sex sex = sexs[i];

                if (sex.getValue().toString().equals(prev_selc.toString().toLowerCase())) {
                    sexSpinner.setSelection(i);
                    sexualValue = prev_selc.toString().toLowerCase();

                }
            }
        } else {

            sexSpinner.setSelection(0);


        }




        // A Spinner normally reports its current selection to this listener once it is laid out,
        // so the field ends up as the lowercased code of the displayed item; picking "Gay" stores
        // "gay".
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Sex sex = sexsadapter.getItem(position);
                sexualValue = sex.getValue().toString().toLowerCase();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

    }


    /**
     * Same pattern as setUpSexualMenu, but both sides are lowercased before comparing, so the
     * stored casing does not matter. The spinner comes from the field assigned in onCreateView.
     */
    private void setUpReligionMenu() throws JSONException {

        Religion[] religions = new Religion[10];

        religions[0] = new Religion("No Answer", "");
        religions[1] = new Religion("Christianity", "chris");
        religions[2] = new Religion("Agnosticism", "agno");
        religions[3] = new Religion("Atheism", "ath");
        religions[4] = new Religion("Judaism", "jud");
        religions[5] = new Religion("Catholicism", "cath");
        religions[6] = new Religion("Islam", "isl");
        religions[7] = new Religion("Hinduism", "hindu");
        religions[8] = new Religion("Buddhism", "budd");
        religions[9] = new Religion("Other", "other");


        religionAdapter = new ReligionAdapter(getActivity(), android.R.layout.simple_spinner_item, religions);

        religionSpinner.setAdapter(religionAdapter);


        if (!profile.isNull("religion") && !profile.getString("religion").isEmpty()) {

            String prev_selc = profile.getString("religion");


            for (int i = 0; i < religions.length; i++) {
                Religion religion = religions[i];

                // Example: stored "Islam" is lowercased to "islam"; "isl" does not match it, so
                // the code comparison only succeeds when the stored value is one of the codes.
                if (religion.getValue().toString().toLowerCase().equals(prev_selc.toString().toLowerCase())) {
                    religionSpinner.setSelection(i);
                    religionValue = prev_selc.toString().toLowerCase();

                }
            }
        } else {

            religionSpinner.setSelection(0);


        }


        // Writes the lowercased code of the picked religion, for example "hindu" for "Hinduism".
        religionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Religion religion = religionAdapter.getItem(position);
                religionValue = religion.getValue().toString().toLowerCase();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

    }


    /**
     * Offers eleven ethnicity options and preselects the stored "ethnicity" value, comparing
     * case-insensitively; the spinner is the field set in onCreateView.
     */
    private void setUpEthMenu() throws JSONException {

        Eth[] eths = new Eth[11];
        eths[0] = new Eth("No Answer","");
        eths[1] = new Eth("European", "European");
        eths[2] = new Eth("Caucasian", "Caucasian");
        eths[3] = new Eth("Asian", "Asian");
        eths[4] = new Eth("Indian", "Indian");
        eths[5] = new Eth("Black", "Black");
        eths[6] = new Eth("Hispanic/Latin", "latin");
        eths[7] = new Eth("Middle Eastern", "ME");
        eths[8] = new Eth("Native American", "NV");
        eths[9] = new Eth("Mixed", "mixed");
        eths[10] = new Eth("Other", "other");


        ethadapter = new EthAdapter(getActivity(), android.R.layout.simple_spinner_item, eths);

        ethSpinner.setAdapter(ethadapter);


        if (!profile.isNull("ethnicity") && !profile.getString("ethnicity").isEmpty()) {

            String prev_selc = profile.getString("ethnicity");


            for (int i = 0; i < eths.length; i++) {
                Eth eth = eths[i];

                // Both sides are lowercased, so stored "european" matches the item coded
                // "European" at index 1 and ethValue becomes "european".
                if (eth.getValue().toString().toLowerCase().equals(prev_selc.toString().toLowerCase())) {
                    ethSpinner.setSelection(i);
                    ethValue = prev_selc.toString().toLowerCase();

                }
            }
        } else {

            ethSpinner.setSelection(0);


        }





        // Writes the lowercased code, so a selected "European" is sent as "european".
        ethSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Eth eth = ethadapter.getItem(position);
                ethValue = eth.getValue().toString().toLowerCase();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

    }

    /**
     * Offers seven build options and preselects the stored "build" value. The item value is
     * compared as written against the lowercased stored value, so stored "Slim" becomes "slim" and
     * matches index 1.
     */
    private void setUpBuildMenu() throws JSONException {

        Build[] builds = new Build[7];
        builds[0] = new Build("No Answer", "");
        builds[1] = new Build("Slim", "slim");
        builds[2] = new Build("Average", "Average");
        builds[3] = new Build("Athletic", "Athletic");
        builds[4] = new Build("Muscular", "Muscular");
        builds[5] = new Build("A few extra pounds", "fewpounds");
        builds[6] = new Build("On the larger side", "largeside");


        buildadapter = new BuildAdapter(getActivity(), android.R.layout.simple_spinner_item, builds);

        buildSpinner.setAdapter(buildadapter);


        if (!profile.isNull("build") && !profile.getString("build").isEmpty()) {

            String prev_selc = profile.getString("build");


            for (int i = 0; i < builds.length; i++) {
                Build build = builds[i];

                if (build.getValue().toString().equals(prev_selc.toString().toLowerCase())) {
                    buildSpinner.setSelection(i);
                    buildValue = prev_selc.toString().toLowerCase();

                }
            }
        } else {

            buildSpinner.setSelection(0);


        }



        // Writes the lowercased code of the picked build; "Athletic" is sent as "athletic".
        buildSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Build build = buildadapter.getItem(position);
                buildValue = build.getValue().toString().toLowerCase();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

    }
    /**
     * Offers seven relationship-status options, finds relationSpinner itself, and preselects the
     * stored "relation" value by comparing item codes as written against the lowercased stored
     * value.
     */
    private void setUpRelationMenu() throws JSONException {

        Relation[] relations = new Relation[7];
        relations[0] = new Relation("No answer", "");
        relations[1] = new Relation("No", "nop");
        relations[2] = new Relation("Nothing serious", "nth");
        relations[3] = new Relation("In long term relationship", "lgrt");
        relations[4] = new Relation("Married", "married");
        relations[5] = new Relation("Engaged", "engaged");
        relations[6] = new Relation("It's complicated", "comp");


        relationsadapter = new RelationAdapter(getActivity(), android.R.layout.simple_spinner_item, relations);
        relationSpinner = (Spinner) rootView.findViewById(R.id.relationSpinner);

        relationSpinner.setAdapter(relationsadapter);


        if (!profile.isNull("relation") && !profile.getString("relation").isEmpty()) {

            String prev_selc = profile.getString("relation");


            for (int i = 0; i < relations.length; i++) {
                Relation relation = relations[i];

                // Stored "Married" lowercases to "married" and matches index 4, setting
                // relationValue to "married".
                if (relation.getValue().toString().equals(prev_selc.toString().toLowerCase())) {
                    relationSpinner.setSelection(i);
                    relationValue = prev_selc.toString().toLowerCase();

                }
            }
        } else {

            relationSpinner.setSelection(0);


        }




        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Relation relation = relationsadapter.getItem(position);
                relationValue = relation.getValue().toString().toLowerCase();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

    }

    /**
     * Offers five kids options and preselects the stored "kids" value. Unlike the other setUp
     * methods, a match records the stored string with its original casing, while the listener
     * later records a lowercased code.
     */
    private void setUpKidMenu() throws JSONException {


        Kid[] kids = new Kid[5];
        kids[0] = new Kid("No answer", "");
        kids[1] = new Kid("No", "nop");
        kids[2] = new Kid("No, but I would like kids someday", "Nolike");
        kids[3] = new Kid("Yes, we live together", "yeslive");
        kids[4] = new Kid("Yes, but they don't live with me", "yesnolive");

        kidsadapter = new KidAdapter(getActivity(), android.R.layout.simple_spinner_item, kids);
        // This local spinner is used instead of the kidSpinner field, which this method does not
        // assign.
        Spinner kidsSpinner = (Spinner) rootView.findViewById(R.id.kidsSpinner);

        kidsSpinner.setAdapter(kidsadapter);





            if (!profile.isNull("kids") && !profile.getString("kids").isEmpty()) {

                String prev_selc = profile.getString("kids");


                for (int i = 0; i < kids.length; i++) {
                    Kid kid = kids[i];

                    // Item codes are compared as written against the lowercased stored value;
                    // stored "yeslive" matches index 3.
                    if (kid.getValue().toString().equals(prev_selc.toString().toLowerCase())) {
                        kidsValue = prev_selc.toString();
                        kidsSpinner.setSelection(i);
                    }
                }
            } else {

                kidsSpinner.setSelection(0);


            }





        kidsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Kid kid = kidsadapter.getItem(position);
                kidsValue = kid.getValue().toLowerCase();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Offers five income options and preselects the stored "income" value using the same matching
     * as the other spinners: item code as written against the lowercased stored value.
     */
    private void setUpIncomeMenu() throws JSONException {


        Income[] incomes = new Income[5];
        incomes[0] = new Income("No answer", "");
        incomes[1] = new Income("No steady income", "nosteady");
        incomes[2] = new Income("Steady low income", "lowincome");
        incomes[3] = new Income("Steady average income", "avincome");
        incomes[4] = new Income("High income", "higincome");

        incomesadapter = new IncomeAdapter(getActivity(), android.R.layout.simple_spinner_item, incomes);
        // This local hides the incomeSpinner field; only the local spinner is configured here.
        Spinner incomeSpinner = (Spinner) rootView.findViewById(R.id.incomeSpinner);

        incomeSpinner.setAdapter(incomesadapter);





        if (!profile.isNull("income") && !profile.getString("income").isEmpty()) {

            String prev_selc = profile.getString("income");


            for (int i = 0; i < incomes.length; i++) {
                Income income = incomes[i];

                if (income.getValue().toString().equals(prev_selc.toString().toLowerCase())) {
                    incomeSpinner.setSelection(i);
                    incomeValue = prev_selc.toLowerCase();

                }
            }
        } else {

            incomeSpinner.setSelection(0);


        }




        // Writes the lowercased code of the picked income level.
        incomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Income income = incomesadapter.getItem(position);
                incomeValue = income.getValue().toLowerCase();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Offers seven education options and preselects the stored "education" value; stored "Higher"
     * lowercases to "higher" and selects index 3.
     */
    private void setUpEducationMenu() throws JSONException {


        Education[] educations = new Education[7];
        educations[0] = new Education("No answer", "" );
        educations[1] = new Education("Secondary education", "sec");
        educations[2] = new Education("Vocational secondary education", "vc");
        educations[3] = new Education("Higher education", "higher");
        educations[4] = new Education("Incomplete higher education", "inc");
        educations[5] = new Education("Two or more higher education degrees", "twohig");
        educations[6] = new Education("Academic degree", "acad");


        educationadapter = new EducationAdapter(getActivity(), android.R.layout.simple_spinner_item, educations);
        // As in setUpIncomeMenu, a local with the field's name is configured and the field is left
        // as it was.
        Spinner educationSpinner = (Spinner) rootView.findViewById(R.id.educationSpinner);

        educationSpinner.setAdapter(educationadapter);



        if (!profile.isNull("education") && !profile.getString("education").isEmpty()) {

            String prev_selc = profile.getString("education");


            for (int i = 0; i < educations.length; i++) {
                Education education = educations[i];

                if (education.getValue().toString().equals(prev_selc.toString().toLowerCase())) {
                    educationSpinner.setSelection(i);
                    educationValue = prev_selc.toString().toLowerCase();

                }
            }
        } else {

            educationSpinner.setSelection(0);


        }





        // Writes the lowercased education code on every selection.
        educationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Education education = educationadapter.getItem(position);
                educationValue = education.getValue().toString().toLowerCase();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Besides the smoking spinner, this sets up the age range bar and the height and weight
     * spinners, so it has to run after heightdropdown and weightdropdown are found in
     * onCreateView.
     */
    private void setUpSmokeMenu() throws JSONException {

        ageBar = (RangeSeekBar) rootView.findViewById(R.id.ageRange);


        // Stored bounds are copied into both the bar and the fields; a null stored bound leaves
        // the bar's default and a field value of 0.
        if (!profile.isNull("min_age")){

            int prev_min_age = profile.getInt("min_age");
            ageBar.setSelectedMinValue(prev_min_age);
            min_age = prev_min_age;
        }

        if (!profile.isNull("max_age")){

            int prev_max_age = profile.getInt("max_age");
            ageBar.setSelectedMaxValue(prev_max_age);
            max_age = prev_max_age;
        }

        ageBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar rangeSeekBar, Object o, Object t1) {
                // The bar reports generic values, so they are turned into strings and parsed as
                // ints. A minimum of 18 or less counts as no minimum and a maximum of 80 or more
                // counts as no maximum; for example, thumbs at 18 and 45 give min_age 0 and
                // max_age 45.
                if (Integer.parseInt(String.valueOf(rangeSeekBar.getSelectedMinValue())) > 18){
                    min_age = Integer.parseInt(String.valueOf(rangeSeekBar.getSelectedMinValue()));
                }else {min_age = 0;}
                if (Integer.parseInt(String.valueOf(rangeSeekBar.getSelectedMaxValue())) < 80){
                    max_age = Integer.parseInt(String.valueOf(rangeSeekBar.getSelectedMaxValue()));
                }else {max_age = 0;}
            }
        });




        // Spinner Drop down elements

        int[] heightRange = $.range(150, 220);
        // Height and weight choices are the integer sequences that $.range produces from 150 and
        // from 40.
        int[] weightRange = $.range(40, 160);
        $.range(26, 80);




        // ArrayAdapter needs objects, so the int arrays are copied into boxed Integer arrays.
        Integer[] heights = new Integer[heightRange.length];
        Integer[] weights = new Integer[weightRange.length];

        for (int i = 0; i < heightRange.length; i++) {
            heights[i] = heightRange[i];
        }
        for (int i = 0; i < weightRange.length; i++) {
            weights[i] = weightRange[i];
        }

        final ArrayAdapter<Integer> heightadapter = new ArrayAdapter<Integer>(getActivity(),
                android.R.layout.simple_spinner_item, heights);

        final ArrayAdapter<Integer> weightadapter = new ArrayAdapter<Integer>(getActivity(),
                android.R.layout.simple_spinner_item, weights);

        heightdropdown.setAdapter(heightadapter);
        weightdropdown.setAdapter(weightadapter);

        if  (!profile.isNull("height")) {

            for (int i = 0; i < heightadapter.getCount(); i++) {
                // The Integer item unboxes against the int, so this compares numbers; a stored
                // height that is not in the list selects nothing here.
                if (heightadapter.getItem(i) == profile.getInt("height")) {
                    heightdropdown.setSelection(i);
                    heightValue = profile.getInt("height");
                }
            }
        }

        if  (!profile.isNull("weight")) {
            for (int i = 0; i < weightadapter.getCount(); i++) {
                if (weightadapter.getItem(i) == profile.getInt("weight")) {
                    weightdropdown.setSelection(i);
                    weightValue = profile.getInt("weight");
                }
            }
        }




        // Stores the number shown at the picked position; the weight listener below does the same
        // for weight.
        heightdropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                heightValue = heightadapter.getItem(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        weightdropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                weightValue = weightadapter.getItem(position);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });




        // Five smoking options, with an empty code labelled "Not important"; unlike the others,
        // this adapter uses the dropdown item layout.
        Smoke[] smokes = new Smoke[5];
        smokes[0] = new Smoke("Not important", "");
        smokes[1] = new Smoke("No", "nop");
        smokes[2] = new Smoke("I smoke", "smoke");
        smokes[3] = new Smoke("Social/occasional smoker", "oc");
        smokes[4] = new Smoke("Trying to quit", "try");

        smokesadapter = new SmokeAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, smokes);
        Spinner smokingSpinner = (Spinner) rootView.findViewById(R.id.smokingSpinner);



        smokingSpinner.setAdapter(smokesadapter);


        // Matches the stored "smoker" value as the other spinners do; stored "Smoke" becomes
        // "smoke" and selects index 2.
        if (!profile.isNull("smoker") && !profile.getString("smoker").isEmpty()) {

            String prev_selc = profile.getString("smoker");


            for (int i = 0; i < smokes.length; i++) {

                if (smokes[i].getValue().toString().equals(prev_selc.toString().toLowerCase())) {
                    smokingSpinner.setSelection(i);
                    smokerValue = prev_selc.toString().toLowerCase();

                }
            }
        } else {

            smokingSpinner.setSelection(0);


        }


        // Writes the lowercased code of the picked smoking option.
        smokingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                Smoke smoke = smokesadapter.getItem(position);
                smokerValue = smoke.getValue().toString().toLowerCase();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }



        });
    }

    /**
     * Offers four drinking options and preselects the stored "drinking" value after the remapping
     * below, comparing item codes as written against the lowercased stored value.
     */
    private void setUpDrinkMenu() throws JSONException {


        Drink[] drinks = new Drink[4];
        drinks[0] = new Drink("No answer", "");
        drinks[1] = new Drink("No", "nop");
        drinks[2] = new Drink("Social drinker", "so");
        drinks[3] = new Drink("like to drink", "like");

        drinksadapter = new DrinkAdapter(getActivity(), android.R.layout.simple_spinner_item, drinks);
        Spinner drinkingSpinner = (Spinner) rootView.findViewById(R.id.drinkingSpinner);


        drinkingSpinner.setAdapter(drinksadapter);



        if (!profile.isNull("drinking") && !profile.getString("drinking").isEmpty()) {

            String prev_selc = profile.getString("drinking");


            // stored values of "link" are treated as "like"
            if (prev_selc.toLowerCase().equals("link")){

                prev_selc="like";
            }


            // After remapping, a stored "like" selects index 3 and drinkingValue becomes "like".
            for (int i = 0; i < drinks.length; i++) {
                Drink drink = drinks[i];

                if (drink.getValue().toString().equals(prev_selc.toString().toLowerCase())) {
                    drinkingSpinner.setSelection(i);
                    drinkingValue = prev_selc.toString().toLowerCase();

                }
            }
        } else {

            drinkingSpinner.setSelection(0);


        }
        // Writes the lowercased code of the picked drinking option.
        drinkingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                Drink drink = drinksadapter.getItem(position);
                drinkingValue = drink.getValue().toLowerCase();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }



        });

    }

    /**
     * Offers twenty-two career options. Unlike the other option arrays, the code string is passed
     * first and the label second; matching below still goes through getValue().
     */
    private void setUpJobMenu() throws JSONException {

        Job[] jobs = new Job[22];
        jobs[0] = new Job("", "No answer");
        jobs[1] = new Job("student", "Student");
        jobs[2] = new Job("artmusic", "Art / Music / Writing");
        jobs[3] = new Job("banking", "Banking / Finance");
        jobs[4] = new Job("adm", "Administration");
        jobs[5] = new Job("tech", "Technology");
        jobs[6] = new Job("cons", "Construction");
        jobs[7] = new Job("edu", "Education");
        jobs[8] = new Job("ent", "Entertainment / Media");
        jobs[9] = new Job("manag", "Management");
        jobs[10] = new Job("hosp", "Hospitality");
        jobs[11] = new Job("law", "Law");
        jobs[12] = new Job("med", "Medicine");
        jobs[13] = new Job("milit", "Military");
        jobs[14] = new Job("ploit", "Politics / Government");
        jobs[15] = new Job("sales", "Sales / Marketing");
        jobs[16] = new Job("sci", "Science / Engineering");
        jobs[17] = new Job("trans", "Transportation");
        jobs[18] = new Job("unemp", "Unemployed");
        jobs[19] = new Job("other", "Other");
        jobs[20] = new Job("notsay", "Rather not say");
        jobs[21] = new Job("ret", "Retired");


        jobadapter = new JobAdapter(getActivity(), android.R.layout.simple_spinner_item, jobs);
        careerSpinner = (Spinner) rootView.findViewById(R.id.careerSpinner);

        careerSpinner.setAdapter(jobadapter);




        // A null or empty stored "job" selects the first entry; otherwise the lowercased stored
        // value is compared with each item's getValue() as written.
        if (!profile.isNull("job") && !profile.getString("job").isEmpty()) {

            String prev_selc = profile.getString("job");


            for (int i = 0; i < jobs.length; i++) {
                Job job = jobs[i];

                if (job.getValue().toString().equals(prev_selc.toString().toLowerCase())) {
                    careerSpinner.setSelection(i);
                    jobValue = prev_selc.toString().toLowerCase();

                }
            }
        } else {

            careerSpinner.setSelection(0);


        }




        // Writes the lowercased value of the picked career.
        careerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Job job = jobadapter.getItem(position);
                jobValue = job.getValue().toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Offers six accommodation options and preselects the stored "accommodation" value; stored
     * "house" selects index 2. As in setUpIncomeMenu, the local spinner hides the field of the
     * same name.
     */
    private void setUpAccMenu() throws JSONException {

        Acc[] accs = new Acc[6];
        accs[0] = new Acc("Not important", "" );
        accs[1] = new Acc("Private apartment (rented or own)", "pri");
        accs[2] = new Acc("House/apartment share", "house");
        accs[3] = new Acc("live with my parents", "livep");
        accs[4] = new Acc("live with a friend", "livef");
        accs[5] = new Acc("No permanent accommodation", "per");


        accsadapter = new AccAdapter(getActivity(), android.R.layout.simple_spinner_item, accs);
        Spinner accSpinner = (Spinner) rootView.findViewById(R.id.accSpinner);

        accSpinner.setAdapter(accsadapter);


        if (!profile.isNull("accommodation") && !profile.getString("accommodation").isEmpty()) {

            String prev_selc = profile.getString("accommodation");


            for (int i = 0; i < accs.length; i++) {
                Acc acc = accs[i];

                if (acc.getValue().toString().equals(prev_selc.toString().toLowerCase())) {
                    accSpinner.setSelection(i);
                    accValue = prev_selc.toString().toLowerCase();

                }
            }
        } else {

            accSpinner.setSelection(0);


        }


        // Writes the lowercased accommodation code on every selection.
        accSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Acc acc = accsadapter.getItem(position);
                accValue = acc.getValue().toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Offers four cat options and preselects the stored "pets_cats" value; stored "likecats"
     * selects index 2. Only the local spinner is configured, not the catsSpinner field.
     */
    private void setUpCatMenu() throws JSONException {

        Cat[] cats = new Cat[4];
        cats[0] = new Cat("Not important", "");
        cats[1] = new Cat("Has cats", "hascats");
        cats[2] = new Cat("Likes cats", "likecats");
        cats[3] = new Cat("Dislike cats", "dislikecats");

        catsadapter = new CatAdapter(getActivity(), android.R.layout.simple_spinner_item, cats);

        Spinner catsSpinner = (Spinner) rootView.findViewById(R.id.catsSpinner);

        catsSpinner.setAdapter(catsadapter);



        if (!profile.isNull("pets_cats") && !profile.getString("pets_cats").isEmpty()) {

            String prev_selc = profile.getString("pets_cats");


            for (int i = 0; i < cats.length; i++) {
                Cat cat = cats[i];

                if (cat.getValue().toString().equals(prev_selc.toString().toLowerCase())) {
                    catsSpinner.setSelection(i);
                    catValue = prev_selc.toString().toLowerCase();

                }
            }
        } else {

            catsSpinner.setSelection(0);


        }



        // Writes the lowercased cat code, which the update sends as "pets_cats".
        catsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Cat cat = catsadapter.getItem(position);
                catValue = cat.getValue().toLowerCase();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Mirrors setUpCatMenu for dogs using the "pets_dogs" key; stored "hasdogs" selects index 1.
     */
    private void setUpDogMenu() throws JSONException {

        Dog[] dogs = new Dog[4];
        dogs[0] = new Dog("Not important", "");
        dogs[1] = new Dog("Has dogs", "hasdogs");
        dogs[2] = new Dog("Likes dogs", "likedogs");
        dogs[3] = new Dog("Dislike dogs", "dislikedogs");

        dogsadapter = new DogAdapter(getActivity(), android.R.layout.simple_spinner_item, dogs);

        Spinner dogsSpinner = (Spinner) rootView.findViewById(R.id.dogsSpinner);
        dogsSpinner.setAdapter(dogsadapter);




        if (!profile.isNull("pets_dogs") && !profile.getString("pets_dogs").isEmpty()) {

            String prev_selc = profile.getString("pets_dogs");


            for (int i = 0; i < dogs.length; i++) {
                Dog dog = dogs[i];

                if (dog.getValue().toString().equals(prev_selc.toString().toLowerCase())) {
                    dogsSpinner.setSelection(i);
                    dogValue = prev_selc.toString().toLowerCase();

                }
            }
        } else {

            dogsSpinner.setSelection(0);


        }



        // Writes the lowercased dog code, which the update sends as "pets_dogs".
        dogsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Dog dog = dogsadapter.getItem(position);
                dogValue = dog.getValue().toLowerCase();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
    }

    /**
     * Looks up a string resource whose name is the lowercased argument, so "Gay" resolves to the
     * resource named "gay". getIdentifier returns 0 when no such resource exists, and getString
     * then throws Resources.NotFoundException.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getActivity().getPackageName();

        int resId = getResources().getIdentifier(aString.toLowerCase(), "string", packageName);

        return getResources().getString(resId);
    }





    /**
     * Receives checkbox changes from the relation grid and keeps final_relations_ids in step with
     * them, using the grid position of the toggled view to find its MainRelation.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


        // Finds which grid item contains the toggled checkbox; that position indexes mainRelations
        // because the adapter was built from the same array.
        int pos = relatsGridView.getPositionForView(buttonView);



        if (isChecked) {
            // at most five goals may be selected
            if (final_relations_ids.size() > 4){
                // Unchecks the box again so the grid does not show a sixth checked relation that
                // is not in the list.
                buttonView.setChecked(false);

                Toast.makeText(getActivity(), "you can only choose 5 goals", Toast.LENGTH_SHORT).show();
            }else{

                // Appends the relation's id; with [3,9] checked, checking the item with id 5 gives
                // [3,9,5].
                final_relations_ids.add(mainRelations[pos].getId());

            }



        }else {

            // The id is boxed, so indexOf searches by value; its position is found first because
            // remove(int) on this list removes by index, not by value. For example, unchecking id
            // 9 in [3,9,5] finds index 1 and leaves [3,5].
            int indo = final_relations_ids.indexOf(mainRelations[pos].getId());


            final_relations_ids.remove(indo);



        }

        Log.d("final_relation_checked", final_relations_ids + "");
    }


















}
