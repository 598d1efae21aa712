/*
 * Shows a paged list of the newest member profiles, fetched as JSON from the server, with a header
 * sentence that sums up the search filters the server reports back. Each resume, swipe-to-refresh
 * or tap on the error screen runs getData, which clears the list and requests page 1. Its response
 * fills smallProfiles, total_pages and q_m, and then updateDisplay builds the adapter, the summary
 * text and the footer. Scrolling to the end of the list while idle calls loadMoreData, which
 * fetches current_page and appends its profiles to the same list. current_page, total_pages and
 * isLoading are shared between these two request paths.
 */
package com.renvovia.optlar.activities.peopleTabsFragments;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.renvovia.optlar.R;
import com.renvovia.optlar.controllers.LargeProfileAdapter;
import com.renvovia.optlar.models.LargeProfile;
import com.renvovia.optlar.myclasses.UserData;
import com.reginald.swiperefresh.CustomSwipeRefreshLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMembersFragment extends ListFragment {
    /**
     * Endpoint for every request in this fragment; getData and loadMoreData append "?page=N" to
     * it, with N starting at 1.
     */
    public static final String Url = OptlarCon.OPTLAR_URl_PRODUCTION+"/searchnew.json";
    /**
     * Created lazily on the first request with the application context, reused for all later
     * pages, and stopped in onDestroy.
     */
    private RequestQueue queue;
    private LargeProfileAdapter adapter;
    ListView listView;
    View footerView;
    View headerView;
    ProgressBar moreDataProgressBar;
    ProgressBar mProgressBar;
    TextView insideSearch;
    LinearLayout insideSearchl;
    LinearLayout mErrorLayout;
    /**
     * Search criteria object taken from the page-1 response; updateDisplay reads its keys to build
     * the summary sentence.
     */
    JSONObject q_m;
    /**
     * Read once in onCreateView and sent as the "token" header on every request.
     */
    String auth_token;
    //pagination
    private int pageCount = 0;
    /**
     * Fixed at 1; updateDisplay adds the footer only when total_pages is greater than this, that
     * is, when at least a second page exists.
     */
    int first_page = 1;
    /**
     * Set just before a next-page request is queued and cleared on its success or error, so an
     * idle scroll at the end does not start a second request for the same page.
     */
    private boolean isLoading = false;     //true when you are fetching data
    /**
     * Number of the next page to request. getData resets it to 1, handleDataFromJsonHome raises it
     * to 2 after page 1 arrives, and each successful loadMoreData adds one more.
     */
    private int current_page = 1;       //fetch the current page you are in
    /**
     * Taken from the page-1 response; loadMoreData stops requesting once current_page passes it.
     */
    private int total_pages;            //total number of pages to fetch
    /**
     * Profiles shown by the list. A page-1 response replaces it, and later pages are appended to
     * it.
     */
    ArrayList<LargeProfile> smallProfiles;
    TextView loadingText;
    //data
    JSONArray mProfiles;
    JSONArray mMainConversations;
    JSONObject homeData;
    View rootView;
    CustomSwipeRefreshLayout mSwipeRefreshLayout;

    public  NewMembersFragment(){
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The footer and header are inflated here but only attached to the list in updateDisplay,
        // once the first page is known.
        rootView = inflater.inflate(R.layout.fragment_c, container, false);

        UserData gUserData = new UserData(getActivity());
        // Read at view creation, so the token used by the header overrides below is the one stored
        // at that moment.
        auth_token = gUserData.getAuth();

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.inboxProgressBar1);
        mErrorLayout = (LinearLayout) rootView.findViewById(R.id.errorLayout);

        //Footer
        footerView = inflater.inflate(R.layout.grid_view_footer, null);

        headerView = inflater.inflate(R.layout.search_results_header, null);

        listView = (ListView) rootView.findViewById(android.R.id.list);

        //swipelayout
        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipelayout);

        // Resend the request when user clicked error screen
        mErrorLayout.bringToFront();
        mErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("errorclicked", "error clicked");
                getData();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this tab always reloads from page 1 and drops
        // any pages already appended.
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue so pending requests are not dispatched after the fragment is gone.
        if (queue != null) queue.stop();
    }

    // get data
    private void  getData(){
        // Reload data on swipe
        mSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        LinearLayout insideSearchLayout = (LinearLayout) rootView.findViewById(R.id.insideSearchLayout);
        insideSearchLayout.setVisibility(View.GONE);

        // On a reload, empties the old data and detaches the header and footer so updateDisplay
        // can attach them again without adding them twice; on the first load the adapter is still
        // null and this step is skipped.
        if (adapter != null) {
            adapter.clearData();
            if (headerView != null) {
                listView.removeHeaderView(headerView);
            }
            listView.removeFooterView(footerView);
            Log.v("listCount", "" + adapter.getCount());
            adapter.notifyDataSetChanged();
        }

        // Reset before the request so that handleDataFromJsonHome's increment leaves it at 2, the
        // next page to fetch.
        current_page = 1;

        //Hide the no result TextView while loading
        TextView empty = (TextView) getListView().getEmptyView();
        // Hides the empty-list message while loading; it is cast to TextView, so the list's empty
        // view must be a TextView.
        empty.setVisibility(View.INVISIBLE);

        //Hide error screen and show spinner
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.INVISIBLE);


        // Instantiate the RequestQueue.
        if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        // Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.GET, Url+"?page=1",
                new Response.Listener<String>() { @Override public void onResponse(String response) {
                    // response
                    mSwipeRefreshLayout.refreshComplete();
                    Log.d("Response", response);
                    try {
                        // Any JSONException from parsing or from a missing key is only printed, so
                        // the spinner stays visible and the error screen is not shown.
                        homeData = new JSONObject(response);

                        handleDataFromJsonHome(homeData);
                        // Skips the display update when the fragment is no longer attached, since
                        // updateDisplay calls getActivity() to build the adapter.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        updateDisplay(rootView);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                },
                new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                    // error
                    mSwipeRefreshLayout.refreshComplete();
                    // On a network or server error the spinner is swapped for the error screen,
                    // which retries getData when tapped.
                    mErrorLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    Log.d("ERROR","error => "+error.toString());
                }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("token", auth_token);
                return params;
            }
        };
        queue.add(postRequest);
        // 10-second timeout and zero retries, so a slow first page fails after one attempt and the
        // error screen appears.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    //pagination

    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the header and footer rows. For example, with a header, 20
                // profiles and the footer, the count is 22, and a load starts only when the last
                // visible position is at least 21, the footer row.
                int threshold = 1;
                int count = listView.getCount();

                // Checks only when scrolling stops, not on each scroll frame, which limits how
                // often a load can start.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (listView.getLastVisiblePosition() >= count - threshold && pageCount < 2) {
                        // Load the next page when the end of the list is reached
                        if (!isLoading) {
                            showLoadingIndicators();
                            loadMoreData();
                        }else{
                           hideLoadingIndicators();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    private void loadMoreData(){
        Log.v("current_page",""+current_page);
        // Shows the indicators even when the page test below fails; the else branch hides them
        // again right away.
        showLoadingIndicators();
        // Check which page to be loaded
        if(current_page <= total_pages){
            // Instantiate the RequestQueue.
            if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
            //Build URL
            String nextURL = Url+"?page="+current_page;
            isLoading = true;
            // Request a string response from the provided URL.
            StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.GET, nextURL,
                    new Response.Listener<String>() { @Override public void onResponse(String response) {
                        // response
                        Log.d("Response", response);
                        hideLoadingIndicators();
                        try {
                            homeData = new JSONObject(response);
                            addMoreDataFromJsonHome(homeData );
                            // Advances only after a successful parse; on a JSONException isLoading
                            // stays true, and the scroll listener starts no more loads until the
                            // next getData.
                            current_page += 1; //fetch the next page when user scrolls again
                            isLoading = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    },
                    new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) {
                        // error
                        isLoading = false; // ask if he wants data again
                        moreDataProgressBar.setVisibility(View.INVISIBLE);
                        // This exact text is what the footer's click listener checks before it
                        // retries loadMoreData.
                        loadingText.setText("Error loading profiles,try again");
                        // getResources needs an attached fragment, so the red colour is skipped if
                        // the activity is gone.
                        if (getActivity() == null) return;
                        loadingText.setTextColor(getResources().getColor(R.color.indicator_red));
                        Log.d("ERROR","error => "+error.toString());
                    }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("token", auth_token);
                    return params;
                }
            };
            queue.add(postRequest);
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }else{
            hideLoadingIndicators();  //indicating that theres no more data to display
        }
    }

    private void hideLoadingIndicators(){
        // Resets the text away from the error message, so a tap on the hidden footer no longer
        // triggers a retry.
        loadingText.setText("loading more profiles");
        moreDataProgressBar.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
    }

    private void showLoadingIndicators(){
        loadingText.setText("loading more profiles");
        // Sets green again because the error path may have left the text red.
        loadingText.setTextColor(getResources().getColor(R.color.indicator_green));
        moreDataProgressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
    }

    //handles data from profiles
    private ArrayList<LargeProfile> handleDataFromJsonHome(JSONObject homeData )throws JSONException {
        //request profiles
        mProfiles = homeData.getJSONArray("sprofiles");
        // getJSONArray, getInt and getJSONObject throw JSONException when a key is missing, which
        // aborts the whole page in getData.
        total_pages = homeData.getInt("total_pages");
        q_m =  homeData.getJSONObject("q_m");

        // Moves current_page from 1 to 2, because this method only handles the page-1 response.
        current_page++;
        Log.v("profiles", ""+mProfiles);

        // A new list object replaces the field, and updateDisplay then builds the adapter around
        // this new list.
        smallProfiles = new ArrayList<LargeProfile>(mProfiles.length());

        for(int i = 0; i < mProfiles.length(); i++){
            JSONObject jsonProfile = mProfiles.getJSONObject(i);

            LargeProfile profile = new LargeProfile();
            profile.setId(jsonProfile.getInt("id"));
            // Country is replaced by the text "empty" when either country or city is null; city is
            // still read unconditionally on the next line.
            if(!jsonProfile.isNull("country") && !jsonProfile.isNull("city")) {
                profile.setCountry(jsonProfile.getString("country"));
            } else {
                profile.setCountry("empty");
            }
            profile.setCity(jsonProfile.getString("city"));
            // Match count is kept as a string for the model's setter.
            profile.setMatchCount("" + jsonProfile.getInt("match_count"));
            profile.setSmallImage(jsonProfile.getString("thumb_image"));
            profile.setUserName(jsonProfile.getString("first_name"));
            profile.setGender(jsonProfile.getString("gender"));
            profile.setAge(jsonProfile.getInt("age"));
            profile.setLookingFor(jsonProfile.getString("looking_for"));

            smallProfiles.add(i, profile);
        }

        return smallProfiles;
    }

    private ArrayList<LargeProfile> addMoreDataFromJsonHome(JSONObject homeData )throws JSONException {

        //request profiles
        JSONArray newProfiles = homeData.getJSONArray("sprofiles");

        Log.v("profiles",""+newProfiles);

        // The initial capacity comes from the page-1 array size; it only sizes the new list and
        // does not limit how many profiles are added.
        ArrayList<LargeProfile> newDataProfiles = new ArrayList<LargeProfile>(mProfiles.length());

        for(int i = 0; i < newProfiles.length(); i++){
            JSONObject jsonProfile = newProfiles.getJSONObject(i);

            LargeProfile profile = new LargeProfile();

            profile.setId(jsonProfile.getInt("id"));
            if(!jsonProfile.isNull("country") && !jsonProfile.isNull("city")) {
                profile.setCountry(jsonProfile.getString("country"));
            } else {
                profile.setCountry("empty");
            }

            profile.setCity(jsonProfile.getString("city"));
            profile.setMatchCount("" + jsonProfile.getInt("match_count"));
            profile.setSmallImage(jsonProfile.getString("thumb_image"));
            profile.setUserName(jsonProfile.getString("first_name"));
            profile.setGender(jsonProfile.getString("gender"));
            profile.setAge(jsonProfile.getInt("age"));
            profile.setLookingFor(jsonProfile.getString("looking_for"));

            newDataProfiles.add(i, profile);
        }

        // Appends to smallProfiles, the list the adapter was built with in updateDisplay, so
        // updateDisplay must have run before any later page arrives.
        smallProfiles.addAll(newDataProfiles);
        adapter.notifyDataSetChanged();



        return newDataProfiles;
    }

    //show the picture when its finished loading
    public void update_image_profiles(ImageView v, String url, final ProgressBar mp){
        // Rounds the corners by 5 dp without cropping to an oval; the placeholder shows until the
        // image loads.
        final Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(5)
                .oval(false)
                .build();
        Picasso.with(getActivity()).load(url).noFade().placeholder(R.drawable.image_bg)
                .transform(transformation).into(v, new Callback(){

            @Override
            public void onSuccess(){
                // Only a successful load hides the caller's progress bar; on error it stays as it
                // is.
                mp.setVisibility(View.GONE);
            }

            @Override
            public void onError(){
            }
        });
    }
    //updates the view
    private void updateDisplay(View rootView) throws JSONException {
        mProgressBar.setVisibility(View.INVISIBLE);
        // A new adapter is built over the current smallProfiles on each page-1 load.
        adapter = new LargeProfileAdapter(getActivity().getApplicationContext(),smallProfiles,  getActivity(), null, this,null);
        //inside search bar
        if(smallProfiles.size()>0) {
            // The header is added before setAdapter below, since older Android versions only allow
            // header views to be added before an adapter is set.
            listView.addHeaderView(headerView);
            insideSearch = (TextView) headerView.findViewById(R.id.textSearch);
            insideSearchl = (LinearLayout) rootView.findViewById(R.id.insideSearchLayout);
            insideSearchl.setVisibility(View.GONE);
        }else{
            insideSearchl = (LinearLayout) rootView.findViewById(R.id.insideSearchLayout);
            insideSearchl.setVisibility(View.VISIBLE);
            insideSearch = (TextView) rootView.findViewById(R.id.textSearch);
        }

        String texto="You are searching for ";
        // A null or empty gender_eq reads as "New members", "female" as "New women", and any other
        // value as "New men".
        if(q_m.isNull("gender_eq")){
            texto+="New members ";
        }else if(q_m.getString("gender_eq").isEmpty()){
            texto+="New members ";
        }else if(q_m.getString("gender_eq").equals("female")){
            texto+="New women ";
        }else{
            texto+="New men ";
        }

        // A bound of 0 counts the same as a missing one. For example, age_gteq 25 and age_lteq 0
        // give "with age above 25 years old", and 25 with 35 give "with age between 25-35 years
        // old".
        if(q_m.isNull("age_gteq")){
            if(!q_m.isNull("age_lteq") && q_m.getInt("age_lteq") != 0) {
                texto+="with age less than  "+q_m.getInt("age_lteq")+" years old ";
            }
        }else if(q_m.getInt("age_gteq")== 0){
            if(!q_m.isNull("age_lteq") && q_m.getInt("age_lteq") != 0){
                texto+="with age less than  "+q_m.getInt("age_lteq")+" years old ";
            }
        }else if(q_m.isNull("age_lteq")){
            texto+="with age above "+q_m.getInt("age_gteq")+" years old  ";
        }else if(q_m.getInt("age_lteq")== 0){
            texto += "with age above " + q_m.getInt("age_gteq") + " years old  ";
        }else{
            texto+="with age between "+q_m.getInt("age_gteq")+"-"+q_m.getInt("age_lteq")+" years old ";
        }

        // Without a country, near equal to 1 gives "near me" and anything else "anywhere". With a
        // country, the city is shown in front of it only when city_eq is non-empty.
        if(q_m.isNull("country_eq")){
            if(!q_m.isNull("near")){
                if(q_m.getInt("near") == 1){
                    texto += "Located <em>  near me </em>  ";
                }else{
                    texto += "Located <em> anywhere </em>";
                }
            }else{
                texto += "Located <em> anywhere </em>";
            }
        }else if(q_m.getString("country_eq").isEmpty()){
            if(!q_m.isNull("near")){
                if(q_m.getInt("near") == 1){
                    texto += "Located <em>  near me </em>  ";
                }else{
                    texto += "Located <em> anywhere </em>";
                }
            }else{
                texto += "Located <em> anywhere </em>";
            }
        }else {
            if (q_m.isNull("city_eq")) {
                texto += "living in " + q_m.getString("country_eq");
            } else if (q_m.getString("city_eq").isEmpty()) {
                texto += "living in " + q_m.getString("country_eq");
            } else{
                texto += "living in <em>" + q_m.getString("city_eq") + "," + q_m.getString("country_eq") + " </em>";
            }
        }

        // Height and weight below follow the same 0-as-unset rule as age, with CMs and KGs as
        // units.
        if(q_m.isNull("height_gteq")){
            if(!q_m.isNull("height_lteq") && q_m.getInt("height_lteq") != 0){
                texto+=",height less than  <em>"+q_m.getInt("height_lteq")+"</em> CMs ";
            }
        }else if(q_m.getInt("height_gteq")== 0){
            if(!q_m.isNull("height_lteq") && q_m.getInt("height_lteq") != 0){
                texto+=", height less than  <em>"+q_m.getInt("height_lteq")+"</em> CMs ";
            }
        }else if(q_m.isNull("height_lteq")){
            texto+=", height above <em>"+q_m.getInt("height_gteq")+"</em> CMs ";
        }else if(q_m.getInt("height_lteq")== 0){
            texto+=", height above <em>"+q_m.getInt("height_gteq")+"</em> CMs ";
        }else{
            texto+=", height between <em>"+q_m.getInt("height_gteq")+"-"+q_m.getInt("height_lteq")+" </em> CMs ";
        }

        if(q_m.isNull("weight_gteq")){
            if(!q_m.isNull("weight_lteq") && q_m.getInt("weight_lteq") != 0){
                texto+=", weight less than  <em>"+q_m.getInt("weight_lteq")+"</em> KGs ";
            }
        }else if(q_m.getInt("weight_gteq")== 0){
            if(!q_m.isNull("weight_lteq") && q_m.getInt("weight_lteq") != 0){
                texto+=", weight less than  <em>"+q_m.getInt("weight_lteq")+"</em> KGs ";
            }
        }else if(q_m.isNull("weight_lteq")){
            texto+=", weight above <em>"+q_m.getInt("weight_gteq")+"</em> KGs ";
        }else if(q_m.getInt("weight_lteq")== 0){
            texto+=", weight above <em>"+q_m.getInt("weight_gteq")+"</em> KGs ";
        }else{
            texto+=", weight between <em>"+q_m.getInt("weight_gteq")+"-"+q_m.getInt("weight_lteq")+" </em> KGs ";
        }


        // Each of these values is turned into display text through a string resource of the same
        // name, lowercased; zodiac sign is the only one shown raw.
        if(!q_m.isNull("religion_eq") && !q_m.getString("religion_eq").isEmpty()){
            texto+=", religion is   <em>"+getStringResourceByName(q_m.getString("religion_eq"))+"</em>";
        }

        if(!q_m.isNull("build_eq") && !q_m.getString("build_eq").isEmpty()){
            texto+=",  <em>"+getStringResourceByName(q_m.getString("build_eq"))+"</em>";
        }

        if(!q_m.isNull("z_sign_eq") && !q_m.getString("z_sign_eq").isEmpty()){
            texto+=",  <em>"+q_m.getString("z_sign_eq")+"</em>";
        }

        if(!q_m.isNull("kids_eq") && !q_m.getString("kids_eq").isEmpty()){
            texto+=", kids  <em>"+getStringResourceByName(q_m.getString("kids_eq"))+"</em>";
        }

        if(!q_m.isNull("accomodation_eq") && !q_m.getString("accomodation_eq").isEmpty()){
            texto+=", accomodation is  <em>"+getStringResourceByName(q_m.getString("accomodation_eq"))+"</em>";
        }

        if(!q_m.isNull("income_eq") && !q_m.getString("income_eq").isEmpty()){
            texto+=",   <em>"+getStringResourceByName(q_m.getString("income_eq"))+"</em>";
        }

        if(!q_m.isNull("ethnicity_eq") && !q_m.getString("ethnicity_eq").isEmpty()){
            texto+=",  <em>"+getStringResourceByName(q_m.getString("ethnicity_eq"))+"</em>";
        }

        if(!q_m.isNull("education_eq") && !q_m.getString("education_eq").isEmpty()){
            texto+=", education level is   <em>"+getStringResourceByName(q_m.getString("education_eq"))+"</em>";
        }

        if(!q_m.isNull("smoker_eq") && !q_m.getString("smoker_eq").isEmpty()){
            // The raw value "try" is looked up as the "tryq" resource, and for drinking "link" is
            // looked up as "like"; other values are used as resource names directly.
            if(q_m.getString("smoker_eq").equals("try")){
                texto+=",  smoking habit   <em>"+getStringResourceByName("tryq")+"</em>";
            }else{
                texto+=",  smoking habit    <em>"+getStringResourceByName(q_m.getString("smoker_eq"))+"</em>";
            }
        }

        if(!q_m.isNull("drinking_eq") && !q_m.getString("drinking_eq").isEmpty()){
            if(q_m.getString("drinking_eq").equals("try")){
                texto+=", drinking habit is  <em>"+getStringResourceByName("tryq")+"</em>";
            }else if(q_m.getString("drinking_eq").equals("link")){
                texto+=", drinking habit is  <em>"+getStringResourceByName("like")+"</em>";
            }else{
                texto+=", drinking habit is  <em>"+getStringResourceByName(q_m.getString("drinking_eq"))+"</em>";
            }
        }

        if(!q_m.isNull("matching_first") && q_m.getInt("matching_first") != 0){
            texto+=",Order by Matching results";
        }

        // Html.fromHtml renders the em tags as emphasis in the summary.
        insideSearch.setText(Html.fromHtml(texto));

        if(first_page < total_pages){
            // Added before setAdapter for the same reason as the header. With total_pages = 1
            // there is no footer, so the end-of-list check falls on the last profile row.
            listView.addFooterView(footerView);   //add footer if theres much more pages to be loaded
        }
        // The scroll listener is set only here, so next pages load only after the first page has
        // been displayed.
        listView.setAdapter(adapter);
        listView.setOnScrollListener(onScrollListener());


        // The footer views are looked up before the show and hide indicator methods can run, since
        // both use them directly.
        moreDataProgressBar = (ProgressBar) footerView.findViewById(R.id.moreDataProgressbar);
        loadingText = (TextView) footerView.findViewById(R.id.loadingText);
        loadingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only while the footer shows the error message set by loadMoreData's
                // error listener; a tap on the normal loading text does nothing.
                if(loadingText.getText().equals("Error loading profiles,try again")){
                    loadMoreData();
                }
            }
        });
        // Starts with the footer content hidden until the user scrolls to the end.
        hideLoadingIndicators();
    }

    private String getStringResourceByName(String aString)
    {
        // getIdentifier returns 0 when no string resource has that name, and getString(0) then
        // throws Resources.NotFoundException, so every value shown this way needs a matching
        // resource.
        return getResources().getString(getResources().getIdentifier(aString.toLowerCase(), "string", getActivity().getPackageName()));
    }
}
