/*
 * Shows a paged grid of small member profiles fetched from the home endpoint, with a settings menu
 * that picks which listing appears. onCreateView sets the title from the stored gender and calls
 * getData, which requests the first page for the stored home preference. Its response fills
 * smallProfiles through handleDataFromJsonHome and builds the grid in updateDisplay. Stopping the
 * scroll at the end then calls loadMoreData, which appends further pages through
 * addMoreDataFromJsonHome until current_page passes total_pages. The queue, profile list, adapter
 * and paging counters are shared by these callbacks, so getData must succeed before loadMoreData
 * can run.
 */
package com.renvovia.optlar.activities.mainFragments;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.MainActivity;
import com.renvovia.optlar.controllers.ProfilesAdpater;
import com.renvovia.optlar.models.SmallProfile;
import com.renvovia.optlar.myclasses.UserData;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    public static final String TAG = "createFragment";
    public static final String Url = OptlarCon.OPTLAR_URl_PRODUCTION+"/home.json";
    /**
     * One queue, created lazily and reused by getData and loadMoreData; onDestroy stops it.
     */
    private RequestQueue queue;


    View rootView;

    ArrayList<SmallProfile> smallProfiles;
    private ProfilesAdpater adapter;
    GridViewWithHeaderAndFooter gv;
    LinearLayout mErrorLayout;
    ProgressBar mProgressBar;
    ProgressBar moreDataProgressBar;
    TextView loadingText;
    MaterialDialog mMaterialDialog;

    Context context;


    private int pageCount = 0;
    /**
     * Set while a page request is in flight, so repeated scroll-idle events do not start a second
     * request for the same page; cleared on success or on error.
     */
    private boolean isLoading = false;
    /**
     * Page count from the first-page response; loadMoreData makes no request once current_page
     * exceeds it.
     */
    private int total_pages;
    /**
     * Next page number to request. It starts at 1 and each first-page parse increments it, so the
     * first loadMoreData asks for page 2.
     */
    private int current_page = 1;
    View footerView;
    View headerView;

    JSONArray mProfiles;
    JSONObject homeData;
    private String auth_token;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment, container, false);


        UserData mUserData = new UserData(getActivity());
        Log.d("geno", mUserData.getGender() + " ");

        // Any gender other than exactly "male", including a different letter case, gets the guys
        // title.
        if (mUserData.getGender().equals("male"))
            getActivity().setTitle("new members (girls)");
        else
            getActivity().setTitle("new members (guys)");

        auth_token = mUserData.getAuth();

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.homeProgressBar);

        moreDataProgressBar = (ProgressBar) rootView.findViewById(R.id.moreDataProgressbar);
        loadingText = (TextView) rootView.findViewById(R.id.loadingText);

        mErrorLayout = (LinearLayout) rootView.findViewById(R.id.errorLayout);
        // Inflated without a parent so updateDisplay can attach it as the grid's footer later.
        footerView = inflater.inflate(R.layout.grid_view_footer, null);
        headerView = inflater.inflate(R.layout.grid_view_header, null);
        // Runs before the retry listener is attached; each request hides the error layout at its
        // start, and a failure shows it again.
        getData();
        mErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the fragment goes away; the queue is still null if no
        // request was ever made.
        if (queue != null) queue.stop();
    }

    /**
     * Loads the first page for the stored home preference. It shows the main spinner and hides the
     * error layout first. On success it parses and then builds the grid; on failure it shows the
     * error layout again, which retries when tapped.
     */
    private void getData() {
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.INVISIBLE);
        String homeUrl;
        UserData homeUserData = new UserData(getActivity());



        if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());


        // "new" uses the bare URL and "pop" adds ?typo=pop; every other stored value falls through
        // to ?typo=match.
        if (homeUserData.getHomePref().equals("new"))
            homeUrl = Url;
        else if (homeUserData.getHomePref().equals("pop"))
            homeUrl = Url + "?typo=pop";
        else
            homeUrl = Url + "?typo=match";


        StringRequest postRequest = new StringRequest(Request.Method.GET, homeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("Response", response);
                        try {


                            homeData = new JSONObject(response);
                            handleDataFromJsonHome(homeData);

                            // Skipped when the fragment is detached, because updateDisplay needs
                            // the activity to build the adapter; the parsed data is kept either
                            // way.
                            if (getActivity() != null)

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateDisplay(rootView);
                                    }
                                });


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },


                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mErrorLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.INVISIBLE);

                        Log.d("ERROR", "error => " + error.toString());


                    }

                }) {

            // Sends the stored auth token in a header named token.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", auth_token);
                return params;
            }
        };
        queue.add(postRequest);

        // 10 second timeout and no retries, so a slow page shows the error after a single attempt.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Returns a listener that acts only when scrolling stops. With threshold 1, the last position
     * counts as the end: with a grid count of 20, a last visible position of 19 meets 19 >= 20 - 1
     * and triggers a load.
     */
    private AbsListView.OnScrollListener onScrollListener() {

        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int st) {
                int threshold = 1;
                int count = gv.getCount();

                if (st == SCROLL_STATE_IDLE) {
                    if (gv.getLastVisiblePosition() >= count - threshold && pageCount < 2 ) {
                        if (!isLoading) {
                            Log.i(TAG, "loading more data");
                            loadMoreData();
                        }
                        else
                        {
                            // A request is already running, so the footer indicators are hidden
                            // instead of starting another one.
                            hideLoadingIndicators();
                        }
                    }
                }

            }

            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
            }

        };

    }

    /**
     * Requests current_page using the same preference mapping as getData, plus a page parameter.
     * Example with total_pages 3: after the first load current_page is 2, so successive scrolls
     * fetch pages 2 and 3 and current_page reaches 4. The next call then only hides the
     * indicators.
     */
    private void loadMoreData() {
        showLoadingIndicators();

        String hUrl;


        Log.e("current_page", "" + current_page);

        if (current_page <= total_pages) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
            UserData homeUserData = new UserData(getActivity());

            if (homeUserData.getHomePref().equals("new"))
                hUrl = Url + "?page=" + current_page;
            else if (homeUserData.getHomePref().equals("pop"))
                hUrl = Url + "?typo=pop" + "&page=" + current_page;
            else
                hUrl = Url + "?typo=match" + "&page=" + current_page;



            // Set before the request is queued, so scroll events that arrive during the wait see
            // it.
            isLoading = true;

            StringRequest postRequest = new StringRequest(Request.Method.GET, hUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.d("Response", response);
                            // Indicators are hidden as soon as any response arrives, before
                            // parsing starts.
                            hideLoadingIndicators();
                            try {


                                homeData = new JSONObject(response);
                                addMoreDataFromJsonHome(homeData);

                                // The page counter advances only after the new profiles have been
                                // parsed and appended.
                                current_page++;
                                isLoading = false;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    },


                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Clears the in-flight flag so the same page can be requested again.
                            // The footer text switches to the error wording, which the click
                            // handler set in updateDisplay treats as the retry trigger.
                            isLoading = false;
                            moreDataProgressBar.setVisibility(View.INVISIBLE);
                            loadingText.setText("Error loading profiles ,try again");
                            // getResources needs an attached activity, so the colour change is
                            // skipped once the fragment is detached.
                            if (getActivity() == null) return;
                            loadingText.setTextColor(getResources().getColor(R.color.indicator_red));



                            Log.d("ERROR", "error => " + error.toString());


                        }

                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", auth_token);
                    return params;
                }
            };
            queue.add(postRequest);

            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        else {
            // No pages remain: only the footer indicators are hidden and no request is made.
            hideLoadingIndicators();
            //stop the loading indicators
        }

    }

    /**
     * Resets the footer text to the loading wording, so an earlier error text no longer makes a
     * tap retry, and then hides both footer views.
     */
    private void hideLoadingIndicators() {
        loadingText.setText("loading more profiles");
        moreDataProgressBar.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the footer text in green together with the spinner; the error listener later turns the
     * text red.
     */
    private void showLoadingIndicators() {
        loadingText.setText("loading more profiles");
        loadingText.setTextColor(getResources().getColor(R.color.indicator_green));
        moreDataProgressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
    }


    /**
     * Builds the grid after the first page. It hides the main spinner, binds a new adapter over
     * smallProfiles, and adds the footer and the scroll listener. The footer's own spinner and
     * text then replace the references taken from rootView, so later show and hide calls act on
     * the footer.
     */
    private void updateDisplay(View rootView) {


        mProgressBar.setVisibility(View.INVISIBLE);


        adapter = new ProfilesAdpater(getActivity().getApplicationContext(), smallProfiles, getActivity(), this, "home");

        gv = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridView1);

        gv.addFooterView(footerView);
        gv.setAdapter(adapter);
        gv.setOnScrollListener(onScrollListener());
        moreDataProgressBar = (ProgressBar) footerView.findViewById(R.id.moreDataProgressbar);
        loadingText = (TextView) footerView.findViewById(R.id.loadingText);
        // A tap on the footer retries only while it shows the error text set by the error
        // listener.
        loadingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadingText.getText().equals("Error loading profiles ,try again"))
                loadMoreData();
            }
        });
        hideLoadingIndicators();


    }


    /**
     * Loads a profile image into v with 5dp rounded corners and hides mp once the load succeeds;
     * on error the spinner stays visible. Each call picks the placeholder at random from the ten
     * background drawables.
     */
    public void update_image(ImageView v, String url, ProgressBar mp) {



        int[] random_images = {R.drawable.image_bg, R.drawable.image_bg_darkblue, R.drawable.image_bg_darkred, R.drawable.image_bg_pink, R.drawable.image_bg_purple, R.drawable.image_bg_lightpink, R.drawable.image_bg_darkorange, R.drawable.image_bg_lightblue, R.drawable.image_bg_orange, R.drawable.image_bg_darkorangec};

        Random randomizer = new Random();
        // nextInt(length) returns 0 to 9 here, so every index falls inside the array.
        int random_image = random_images[randomizer.nextInt(random_images.length)];

        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(5)
                .oval(false)
                .build();

        Picasso.with(getActivity()).load(url).noFade().placeholder(random_image).transform(transformation).into(v, new Callback() {
            @Override
            public void onSuccess() {
                mp.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });

    }


    /**
     * Parses a first-page response. It reads sprofiles and total_pages, advances current_page, and
     * replaces smallProfiles with a new list built from each entry. A missing key or a wrong type
     * throws JSONException, which the caller logs, and the grid is then not built.
     */
    private ArrayList<SmallProfile> handleDataFromJsonHome(JSONObject homeData) throws JSONException {

        this.mProfiles = homeData.getJSONArray("sprofiles");
        total_pages = homeData.getInt("total_pages");
        // The first page has just been consumed, so the next page to fetch is one higher.
        current_page++;
        Log.v("profiles", "" + mProfiles);
        smallProfiles = new ArrayList<SmallProfile>(mProfiles.length());
        for (int i = 0; i < mProfiles.length(); i++) {
            JSONObject jsonProfile = mProfiles.getJSONObject(i);

            SmallProfile profile = new SmallProfile();

            profile.setId(jsonProfile.getInt("id"));
            profile.setVip(jsonProfile.getBoolean("vip"));
            profile.setOnline(jsonProfile.getBoolean("online"));
            profile.setSmallImage(jsonProfile.getString("thumb_image"));
            profile.setUserName(jsonProfile.getString("first_name"));
            profile.setImagesCount(jsonProfile.getInt("images_count"));
            profile.setAge(jsonProfile.getInt("age"));
            profile.setLocation(jsonProfile.getString("location"));
            profile.setMatchCount(jsonProfile.getInt("match_count"));

            smallProfiles.add(i, profile);
        }

        return smallProfiles;
    }

    /**
     * Parses a further page the same way and appends it to smallProfiles. It relies on
     * smallProfiles, mProfiles and adapter having been set by the first page.
     */
    private ArrayList<SmallProfile> addMoreDataFromJsonHome(JSONObject homeData) throws JSONException {

        JSONArray newProfiles = homeData.getJSONArray("sprofiles");

        Log.v("profiles", "" + newProfiles);
        ArrayList<SmallProfile> newDataProfiles = new ArrayList<SmallProfile>(mProfiles.length());
        for (int i = 0; i < newProfiles.length(); i++) {
            JSONObject jsonProfile = newProfiles.getJSONObject(i);

            SmallProfile profile = new SmallProfile();

            profile.setId(jsonProfile.getInt("id"));
            profile.setVip(jsonProfile.getBoolean("vip"));
            profile.setOnline(jsonProfile.getBoolean("online"));
            profile.setSmallImage(jsonProfile.getString("thumb_image"));
            profile.setUserName(jsonProfile.getString("first_name"));
            profile.setImagesCount(jsonProfile.getInt("images_count"));
            profile.setAge(jsonProfile.getInt("age"));
            profile.setLocation(jsonProfile.getString("location"));
            profile.setMatchCount(jsonProfile.getInt("match_count"));

            newDataProfiles.add(i, profile);
        }
        smallProfiles.addAll(newDataProfiles);


        // Tells the adapter its data changed, so the grid redraws with the appended profiles.
        adapter.notifyDataSetChanged();


        return newDataProfiles;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.e("peopleFragment", "menu created");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_index, menu);
    }

    /**
     * Only the settings item is handled here; it opens the home options dialog and consumes the
     * event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            openHomeOptions();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a dialog whose layout variant matches the stored preference; any value other than new
     * or pop gets the match layout. Each of the three choices saves its preference, closes the
     * dialog and asks MainActivity to select item 1. The close button only dismisses the dialog.
     */
    private void openHomeOptions() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String homePref;
        View layout;


        final UserData kUserData = new UserData(getActivity());
        homePref = kUserData.getHomePref();

        if (homePref.equals("new"))
            layout = layoutInflater.inflate(R.layout.home_options, null);
        else if (homePref.equals("pop"))
            layout = layoutInflater.inflate(R.layout.home_options_pop, null);
        else
            layout = layoutInflater.inflate(R.layout.home_options_match, null);

        RelativeLayout ch1 = (RelativeLayout) layout.findViewById(R.id.ch1);
        RelativeLayout ch2 = (RelativeLayout) layout.findViewById(R.id.ch2);
        RelativeLayout ch3 = (RelativeLayout) layout.findViewById(R.id.ch3);
        Button closeDBtn = (Button) layout.findViewById(R.id.close);


        mMaterialDialog = new MaterialDialog(getActivity())
                .setContentView(layout);


        mMaterialDialog.show();

        closeDBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });


        ch1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saved before navigating, so the next getData builds its URL from the new choice.
                kUserData.setHomePref("new");
                mMaterialDialog.dismiss();
                ((MainActivity) getActivity()).selectItem(1);


            }
        });

        ch2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                kUserData.setHomePref("pop");
                mMaterialDialog.dismiss();
                ((MainActivity) getActivity()).selectItem(1);


            }
        });

        ch3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                kUserData.setHomePref("match");
                mMaterialDialog.dismiss();
                ((MainActivity) getActivity()).selectItem(1);


            }
        });

    }
}
