/*
 * Shows a privacy screen with a search switch and two single-choice lists, and sends the chosen
 * values to the user's profile. onCreateView builds the lists from arrays of labels paired with
 * arrays of server codes. update_forms loads the profile id, the search flag and the two codes
 * from settings data, marks the matching rows, and attaches listeners that store each new choice.
 * update_privacy PUTs the three values to the profile record and reports the result in an alert.
 * Before update_forms has run, it targets profile 0 and sends no list codes.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;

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
import com.renvovia.optlar.ExpandedListView;
import com.renvovia.optlar.R;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyFragment extends Fragment {
    public  static  final String TAG="privacyFragment";
    Switch allowMeSearchSwitch;
    BootstrapButton updatePrivacyBtn;
    ExpandedListView seeMeListView,sendMeListView;
    /**
     * Each label array is paired with a code array by index: label i is shown and code i is sent.
     * The see-me pair has six entries and the send-me pair has five.
     */
    String[] can_see_me_values,can_send_me_values,can_send_me_server_values;
    String[] can_see_me_server_values;
    private AlertDialog dialog;
    private String auth_token;
    /**
     * Id of the profile record used in the PUT URL; it is 0 until update_forms sets it.
     */
    int profile_id;
    boolean allow_search;
    /**
     * Server codes of the current choices; they are null until update_forms reads them.
     */
    String see_me_value,send_me_value;
    View rootView;
    public PrivacyFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.privacy_fragment, container, false);
        allowMeSearchSwitch=(Switch)rootView.findViewById(R.id.allowmeSearchSwitch);
        updatePrivacyBtn=(BootstrapButton)rootView.findViewById(R.id.privacyFormBtn);
        updatePrivacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update_privacy();
            }
        });
        //set see me and send me values to string array
        //values that show to the user
        can_see_me_values=new String[]{"1-Every one","2-Members with a profile picture","3-Members from my country with a profile picture","4-Real members only","5-People from my country only","6-People in my trusted list only"};
        // Follows the same order as can_see_me_values; for example, row 1 "2-Members with a
        // profile picture" maps to picpeople.
        can_see_me_server_values=new String[]{"everyone","picpeople","picpeopleimage","realpeople","peoplecountry","peopletrusted"};
         can_send_me_values=new String[]{"1-Every one","2-Members from my country with a profile picture","3-Real members only","4-People from my country only","5-People in my trusted list only"};
         // The send-me list has no picpeople option, so its indexes differ from the see-me list:
         // realpeople is row 2 here but row 3 in the see-me list.
         can_send_me_server_values=new String[]{"everyone","picpeopleimage","realpeople","peoplecountry","peopletrusted"};
        //define adapters for two expandlist item
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_list_item_checked,
                android.R.id.text1,
                can_see_me_values
        );
        // simple_list_item_checked rows show a check mark on the item that setItemChecked marks.
        ArrayAdapter<String> sadapter =new ArrayAdapter<String>(
                getActivity(),android.R.layout.simple_list_item_checked,
                android.R.id.text1,
                can_send_me_values
        );
        seeMeListView = (ExpandedListView)rootView.findViewById(R.id.canSeeMeList);
        sendMeListView = (ExpandedListView)rootView.findViewById(R.id.canSendMeList);
        seeMeListView.setAdapter(adapter);
        sendMeListView.setAdapter(sadapter);

        return rootView;
    }
    //update privacy information
    public  void  update_privacy(){
        //send json object to server
        String privacy_url=OptlarCon.OPTLAR_URl_PRODUCTION+"/profiles/"+profile_id+".json";
        UserData mUserData=new UserData(getActivity());
        auth_token=mUserData.getAuth();
        //show pogress dialog
        dialog = new SpotsDialog(getActivity(), "updating your privacy settings");
        dialog.show();
        // The body has the shape {"profile": {allow_search, allow_view, allow_msg}}. A null
        // see_me_value or send_me_value is dropped by put, while allow_search is always written as
        // a boolean.
        HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();
        //create a json object program
        JSONObject  mprofile=new JSONObject();
        // A JSONException here is only printed, and the request is still sent with whatever keys
        // were added.
        try {
            mprofile.put("allow_search",allow_search);
            mprofile.put("allow_view",see_me_value);
            mprofile.put("allow_msg",send_me_value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("profile",mprofile);
        // Each update builds a new RequestQueue from the application context.
        RequestQueue queue = Volley.newRequestQueue(getActivity().getApplicationContext());
    CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token,com.android.volley.Request.Method.PUT, privacy_url, new JSONObject(params),
            new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.v(TAG, response.toString());
            // When the fragment is no longer attached to an activity, this returns before showing
            // any alert.
            if (getActivity() == null) return;
            new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText("Success")
                    .setContentText("Your privacy settings updated successfully .")
                    .show();
            dialog.dismiss();
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("VolleyError", "" + error);
            dialog.dismiss();
            // NoConnectionError extends NetworkError in Volley, so it has to be tested before the
            // NetworkError branch for its own handling to run.
            if (error instanceof TimeoutError) {
                showLoginError("Check your internet connection and try again");
            } else if (error instanceof NoConnectionError) {
                NetworkResponse networkResponse = error.networkResponse;
                Log.v("reponse status", networkResponse + " ");
                if (networkResponse != null && networkResponse.data != null) {

                    // Only 401, 404 and 422 show a message; 400, 403, 500 and any other code end
                    // without an alert.
                    switch (networkResponse.statusCode) {
                        case 400:
                            break;
                        case 403:
                            break;
                        case 401:
                        case 404:
                        case 422:
                            showLoginError("You can't updated your privacy settings right now");
                            break;

                        case 500:
                            break;

                    }

                } else {
                    // When there is no response body, this exact IOException text is treated as a
                    // refused update rather than as a connectivity problem.
                    if (error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
                        showLoginError("You can't updated your privacy settings right now");
                    }else{
                        showLoginError("Check your internet connection and try again");
                    }
                }

            } else if (error instanceof AuthFailureError) {
                showLoginError("You can't updated your privacy settings right now");
            } else if (error instanceof ServerError) {
                showLoginError("You can't updated your privacy settings right now");
            } else if (error instanceof NetworkError) {
                showLoginError("Check your internet connection and try again");
            } else if (error instanceof ParseError) {
                showLoginError("Check your internet connection and try again");
            }

        }
    });
        // Allows a single attempt with a 10000 ms timeout and no retries.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }
    //set values to the privacy overview view
    public  void  update_forms(JSONObject data){

        // Expects data.settings.profile.id, plus data.settings.search_data with allow_search,
        // allow_msg and allow_view. A missing key throws; the exception is printed and the rest is
        // skipped, so later rows are not marked and later listeners are not attached. The arrays
        // and views from onCreateView must already exist.
        try {

            JSONObject  _settings=data.getJSONObject("settings");
            JSONObject profile = _settings.getJSONObject("profile");
            profile_id = profile.getInt("id");
            JSONObject  search_data = _settings.getJSONObject("search_data");
            allow_search=search_data.getBoolean("allow_search");

            // Sets the switch to the loaded value either way, before its listener is attached.
            if(allow_search)
            allowMeSearchSwitch.setChecked(true);
            else
            allowMeSearchSwitch.setChecked(false);

            allowMeSearchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    allow_search=isChecked;
                }
            });
            //set the primary value of send me
             send_me_value=search_data.getString("allow_msg");
            // Checks the row whose server code equals the loaded one; for example, "peoplecountry"
            // checks row 3 of the send list. A code that is not in the array checks nothing, but
            // send_me_value still holds it and sends it back unchanged unless a row is clicked.
            // The loop bound uses the label array, which has the same length as the code array.
            for(int i=0;i< can_send_me_values.length;i++){
            if(can_send_me_server_values[i].toString().equals(send_me_value)){
            sendMeListView.setItemChecked(i,true);
            }
            }
            //set the primary value of see me
             see_me_value=search_data.getString("allow_view");
            // Does the same lookup for the see-me list, where "peoplecountry" is row 4.
            for(int i=0;i< can_see_me_values.length;i++){
                if(can_see_me_server_values[i].toString().equals(see_me_value)){
                    seeMeListView.setItemChecked(i, true);
                }
            }


            // A click stores the code at the clicked position; for example, position 0 gives
            // everyone.
            seeMeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    see_me_value=can_see_me_server_values[position].toString();
                    Log.v("seee_e",see_me_value);
                }
            });
            sendMeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    send_me_value=can_send_me_server_values[position].toString();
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
