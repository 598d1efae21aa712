/*
 * Loads one member's profile from the server and shows the picture, name, age and location, a text
 * block of details and a grid of albums. profile_id comes from the intent, and own_profile
 * compares it with the stored user's profile id. Once data has loaded, that flag chooses between
 * the action row (message, gift, favourite, report, block) and the edit button. getProfileData
 * runs on create, on restart and from the error layout. updateDisplay keeps the parsed profile and
 * details objects for the edit screen and the favourite state for the heart button. profileAction
 * posts a favourite, report or block action and reacts to each one differently.
 */
package com.renvovia.optlar.activities;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.renvovia.optlar.R;
import com.renvovia.optlar.controllers.SmallAlbumsAdapter;
import com.renvovia.optlar.models.Album;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;
import com.renvovia.optlar.view.ExpandableHeightGridView;
import com.squareup.picasso.Picasso;

import dmax.dialog.SpotsDialog;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member's profile: picture, name, details and albums; message, gift, favourite, report and block on another
 * member's profile, edit on one's own.
 */
public class ProfileShowActivity extends AppCompatActivity {

    // profile codes shown through the string resources of the same name, with their labels
    private static final String[] CODES = {"relation", "Relationship", "sexual", "Orientation", "religion", "Religion",
            "ethnicity", "Ethnicity", "build", "Body type", "education", "Education", "job", "Job", "income", "Income",
            "kids", "Kids", "smoker", "Smoking", "drinking", "Drinking", "accommodation", "Living",
            "pets_cats", "Cats", "pets_dogs", "Dogs"};
    // free texts of the profile's detail, with their labels
    private static final String[] TEXTS = {"self_summary", "About me", "doing_life", "What I'm doing with my life",
            "good_at", "I'm really good at", "first_notice", "The first thing people notice about me",
            "fav_books", "Favourite books, movies, music", "spend_time", "I spend a lot of time thinking about",
            "friday", "On a typical Friday night I am", "things", "Things I can't live without",
            "message_if", "You should message me if"};

    /**
     * Read from UserData in onCreate and sent with the profile load and with every profileAction.
     */
    String auth_token;
    int profile_id;
    String profile_name;
    /**
     * Fixed in onCreate, when the intent's profile_id equals the stored user's profile id; with no
     * extras profile_id stays 0 and is compared as 0.
     */
    boolean own_profile;
    /**
     * Follows the server's in_fav on each load and is set directly after a successful addtofav or
     * removefav.
     */
    boolean in_fav = false;
    /**
     * 0 means no main picture; tapping the picture then does nothing.
     */
    int main_image_id;
    /**
     * Both stay null until the first successful load, and each reload replaces them; the edit
     * button passes them on as strings.
     */
    JSONObject profile;
    JSONObject detail;

    private ProgressBar mProgressBar;
    private LinearLayout mErrorLayout;
    private ScrollView mScrollView;
    private ImageView mMainImage;
    private FontAwesomeText profileFavText;
    private TextView mFavLabel;
    /**
     * Holds the waiting dialog of the latest profileAction, dismissed by either callback.
     */
    private AlertDialog dialog;
    private Socket mSocket;

    {
        try {
            mSocket = IO.socket(OptlarCon.SOCKET_PRODUCTION, OptlarCon.SOCKET_OPTIONS);
        } catch (URISyntaxException e) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_show);
        UserData mUserData = new UserData(this);
        auth_token = mUserData.getAuth();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            profile_id = extras.getInt("profile_id");
            profile_name = extras.getString("profile_name");
            if (profile_name != null && !profile_name.isEmpty()) {
                setTitle(profile_name.substring(0, 1).toUpperCase() + profile_name.substring(1));
            }
        }
        // profile_id is 0 when the extras or the key are missing.
        own_profile = profile_id == mUserData.getProfileId();

        mProgressBar = (ProgressBar) findViewById(R.id.profileProgressBar);
        mErrorLayout = (LinearLayout) findViewById(R.id.errorLayout);
        mScrollView = (ScrollView) findViewById(R.id.profileScroll);
        mMainImage = (ImageView) findViewById(R.id.profileMainImage);
        profileFavText = (FontAwesomeText) findViewById(R.id.profileFavText);
        mFavLabel = (TextView) findViewById(R.id.profileFavLabel);

        mErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProfileData();
            }
        });
        mMainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picture only when the profile reported a main_image_id other than 0.
                if (main_image_id != 0) {
                    Intent intent = new Intent(ProfileShowActivity.this, ImageShowActivity.class);
                    intent.putExtra("image_id", main_image_id);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.profileMsgBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWithProfile(SendMessageActivity.class);
            }
        });
        findViewById(R.id.profilegiftBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWithProfile(SendGiftActivity.class);
            }
        });
        findViewById(R.id.profileFavBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen from in_fav at tap time: addtofav when not yet a favourite,
                // removefav when it is one.
                profileAction(in_fav ? "removefav" : "addtofav");
            }
        });
        findViewById(R.id.profileReportBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Report and block ask for confirmation first, while the favourite toggle is sent
                // at once.
                confirmAction("Report", "report_me");
            }
        });
        findViewById(R.id.profileBlockBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAction("Block", "block_me");
            }
        });
        findViewById(R.id.profileEditBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EditInfoFragment and EditDetailsFragment read these two JSON strings
                Intent intent = new Intent(ProfileShowActivity.this, ProfileEditActivity.class);
                intent.putExtra("info", profile.toString());
                intent.putExtra("details", detail.toString());
                startActivity(intent);
            }
        });
        // The first load; until it succeeds, the fields filled by updateDisplay keep their
        // defaults.
        getProfileData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // the profile may have been edited, or its pictures changed, meanwhile
        getProfileData();
    }

    /**
     * Passes the id and the current name; after each load profile_name holds the server's
     * first_name.
     */
    private void startWithProfile(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        intent.putExtra("profile_id", profile_id);
        intent.putExtra("profile_name", profile_name);
        startActivity(intent);
    }

    /*
     * GET /profiles/{id}.json (header token) answers:
     * {"profile": {"id", "first_name", "age" (int), "location" ("City, Country"), "main_image" (url or "empty"),
     *              "main_image_id" (int, 0 = none), "in_fav" (bool),
     *              and the fields of the `info` extra EditDetailsFragment/EditInfoFragment read: "looking_for", "near",
     *              "min_age", "max_age", "height", "weight" (int or null), "relations" [{id, name, longName}],
     *              "main_optlar_relations" [{id, name, longName}], "find_text", "about_sum", and the codes "relation",
     *              "sexual", "religion", "ethnicity", "build", "education", "job", "income", "kids", "smoker",
     *              "drinking", "accommodation", "pets_cats", "pets_dogs" (code, "" or null)},
     *  "details": {"detail_id" (int), "self_summary", "doing_life", "good_at", "first_notice", "fav_books",
     *              "spend_time", "friday", "things", "message_if" (text or null)},
     *  "albums": [{"id", "name", "images_count", "main_image" (url or "empty"),
     *              "album_images": [{"id", "url", "confirmed", "owner", "voter" (bool or null)}]}]}
     */
    private void getProfileData() {
        // Shows progress and hides the error layout before the request, so a retry begins from a
        // clean screen.
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.INVISIBLE);
        String url = OptlarCon.OPTLAR_URl_PRODUCTION + "/profiles/" + profile_id + ".json";
        // A new RequestQueue is created for each load.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        try {
                            // A parse failure anywhere in updateDisplay reaches the catch below
                            // and shows the error layout; views filled before the failure keep
                            // their new values.
                            updateDisplay(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mErrorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", "error => " + error.toString());
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", auth_token);
                return params;
            }
        };
        // A 10 second timeout with 0 retries sends any failure straight to the error listener.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(getRequest);
    }

    private void updateDisplay(JSONObject data) throws JSONException {
        // getJSONObject throws when profile or details is missing, and getProfileData turns that
        // into the error layout.
        profile = data.getJSONObject("profile");
        detail = data.getJSONObject("details");
        // optBoolean and optInt fall back to false and 0 when the keys are absent, so the heart
        // shows empty and the picture cannot be opened.
        in_fav = profile.optBoolean("in_fav");
        main_image_id = profile.optInt("main_image_id");
        profile_name = profile.getString("first_name");
        // Upper-cases only the first character, and the result is used for both the title and the
        // name view.
        String cap = profile_name.substring(0, 1).toUpperCase() + profile_name.substring(1);
        setTitle(cap);
        ((TextView) findViewById(R.id.profileName)).setText(cap);
        ((TextView) findViewById(R.id.profileAgeLocation)).setText(profile.getInt("age") + " years, " + profile.getString("location"));

        String main_image = profile.getString("main_image");
        // "empty" marks a profile without a picture, so the bundled no_photos image is loaded
        // instead.
        if (main_image.equals("empty")) {
            Picasso.with(this).load(R.drawable.no_photos).fit().noFade().into(mMainImage);
        } else {
            Picasso.with(this).load(main_image).fit().noFade().placeholder(R.drawable.image_bg).into(mMainImage);
        }

        StringBuilder text = new StringBuilder();
        // optJSONArray gives null for a missing relations key. The longName of each entry is
        // joined with commas, e.g. two entries give "Looking for: A, B".
        JSONArray relations = profile.optJSONArray("relations");
        if (relations != null && relations.length() > 0) {
            text.append("Looking for: ");
            for (int i = 0; i < relations.length(); i++) {
                text.append(i > 0 ? ", " : "").append(relations.getJSONObject(i).optString("longName"));
            }
            text.append("\n");
        }
        // CODES holds key and label pairs, so i steps by 2 and CODES[i + 1] is the label; a null
        // or empty code is skipped. E.g. smoker "try" becomes "Smoking: " followed by the text of
        // the tryq string resource.
        for (int i = 0; i < CODES.length; i += 2) {
            if (!profile.isNull(CODES[i]) && !profile.getString(CODES[i]).isEmpty()) {
                text.append(CODES[i + 1]).append(": ").append(codeText(profile.getString(CODES[i]))).append("\n");
            }
        }
        // Height and weight are printed only when not JSON null, each with its unit.
        if (!profile.isNull("height")) text.append("Height: ").append(profile.getInt("height")).append(" cm\n");
        if (!profile.isNull("weight")) text.append("Weight: ").append(profile.getInt("weight")).append(" kg\n");
        // Each free text gets a blank line, its label on its own line and then the text. The trim
        // below removes the leading newline of the first block and the final newline.
        for (int i = 0; i < TEXTS.length; i += 2) {
            if (!detail.isNull(TEXTS[i]) && !detail.getString(TEXTS[i]).isEmpty()) {
                text.append("\n").append(TEXTS[i + 1]).append("\n").append(detail.getString(TEXTS[i])).append("\n");
            }
        }
        ((TextView) findViewById(R.id.profileDetails)).setText(text.toString().trim());

        JSONArray jsonAlbums = data.getJSONArray("albums");
        // The array is sized from the answer, so an empty albums list gives an empty grid.
        Album[] albums = new Album[jsonAlbums.length()];
        for (int i = 0; i < jsonAlbums.length(); i++) {
            JSONObject jsonAlbum = jsonAlbums.getJSONObject(i);
            albums[i] = new Album();
            albums[i].setId(jsonAlbum.getInt("id"));
            albums[i].setName(jsonAlbum.getString("name"));
            albums[i].setImages_count(jsonAlbum.getInt("images_count"));
            albums[i].setMain_image(jsonAlbum.getString("main_image"));
            // The raw album_images array is kept on each Album as JSON.
            albums[i].setAlbum_images(jsonAlbum.getJSONArray("album_images"));
        }
        ExpandableHeightGridView albumsGrid = (ExpandableHeightGridView) findViewById(R.id.profileAlbumsGrid);
        albumsGrid.setExpanded(true);
        albumsGrid.setAdapter(new SmallAlbumsAdapter(this, albums));

        // On one's own profile the action row is hidden and the edit button shown; on another
        // member's profile it is the reverse.
        findViewById(R.id.profileActions).setVisibility(own_profile ? View.GONE : View.VISIBLE);
        findViewById(R.id.profileEditBtn).setVisibility(own_profile ? View.VISIBLE : View.GONE);
        showFav();
        // The scroll view appears only after the whole answer has been parsed and drawn.
        mScrollView.setVisibility(View.VISIBLE);
    }

    // a stored code as text through the string resource of that name (smoker "try" is stored as tryq, "link" is like)
    private String codeText(String code) {
        // The code is lower-cased before the lookup, so stored upper-case codes still find their
        // resource.
        String name = code.toLowerCase();
        if (name.equals("try")) name = "tryq";
        if (name.equals("link")) name = "like";
        // getIdentifier returns 0 when no string of that name exists, and then the code is shown
        // as received.
        int id = getResources().getIdentifier(name, "string", getPackageName());
        return id != 0 ? getString(id) : code;
    }

    private void showFav() {
        // A filled heart marks a favourite and an outlined one a non-favourite; the label names
        // the action a tap will take.
        profileFavText.setIcon(in_fav ? "fa-heart" : "fa-heart-o");
        mFavLabel.setText(in_fav ? "Remove favourite" : "Add favourite");
    }

    private void confirmAction(final String what, final String action) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(what + " Profile")
                .setContentText("Do you want to " + what + " this profile ?")
                .setCancelText("Cancel")
                .setConfirmText(what)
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
                        sDialog.dismiss();
                        // Only the confirm button sends the action; the cancel button just closes
                        // the dialog.
                        profileAction(action);
                    }
                })
                .show();
    }

    // POST /profiles/{id}/addtofav|removefav|report_me|block_me.json, as ConversationShowActivity's header buttons
    private void profileAction(final String action) {
        // The same waiting text is used for every action.
        dialog = new SpotsDialog(this, "Sending ..");
        dialog.show();
        String url = OptlarCon.OPTLAR_URl_PRODUCTION + "/profiles/" + profile_id + "/" + action + ".json";
        RequestQueue queue = Volley.newRequestQueue(this);
        // An empty JSON body is sent, because the action is carried in the path.
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token, Request.Method.POST, url, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("ProfileShow", response.toString());
                dialog.dismiss();
                if (action.equals("report_me")) {
                    new SweetAlertDialog(ProfileShowActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Success")
                            .setContentText("Your report sent successfully  .")
                            .show();
                } else if (action.equals("block_me")) {
                    new SweetAlertDialog(ProfileShowActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Success")
                            .setContentText("Your blocked this profile  successfully  .")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    Intent goToHomeIntent = new Intent(ProfileShowActivity.this, MainActivity.class);
                                    goToHomeIntent.putExtra("auth", auth_token);
                                    // CLEAR_TOP finishes any activities above a MainActivity
                                    // already in the task, and finish closes this one, so Back
                                    // does not lead back to the blocked profile.
                                    goToHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(goToHomeIntent);
                                    finish();
                                }
                            })
                            .show();
                } else {
                    // Only addtofav and removefav reach this branch; the new state follows the
                    // action sent, not the answer body.
                    in_fav = action.equals("addtofav");
                    showFav();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error);
                dialog.dismiss();
                NetworkResponse response = error.networkResponse;
                // An HTTP error body is read as JSON and its message, or else its msg, is shown;
                // when neither key exists the text is empty.
                if (response != null && response.data != null) {
                    try {
                        JSONObject json = new JSONObject(new String(response.data));
                        showError(json.optString("message", json.optString("msg")));
                    } catch (JSONException e) {
                        // A body that is not JSON gets a generic message.
                        showError("You can't do this right now");
                    }
                } else {
                    // No HTTP answer arrived, as on a lost connection or a timeout.
                    showError("Check your internet connection and try again");
                }
            }
        });
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    private void showError(String s) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(s)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connects only if needed, then registers the user with add_user on every resume.
        if (!mSocket.connected()) {
            mSocket.connect();
        }
        UserData nUserData = new UserData(this);
        JSONObject user_msg = new JSONObject();
        try {
            user_msg.put("id", nUserData.getUserId());
            user_msg.put("secret", nUserData.getSecret());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("add_user", user_msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disconnects on both pause and stop; the connected() check makes the later call do
        // nothing.
        if (mSocket.connected()) {
            mSocket.disconnect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSocket.connected()) {
            mSocket.disconnect();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button acts as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
