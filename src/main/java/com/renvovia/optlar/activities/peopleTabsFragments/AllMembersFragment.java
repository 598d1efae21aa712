/*
 * Shows a paged list of member profiles fetched from the server's mysearch.json endpoint, sending
 * the user's auth token as a "token" header. Each onResume, swipe-to-refresh or error tap runs
 * getData, which clears the list and asks for page 1. handleDataFromJsonHome turns that page into
 * smallProfiles, and updateDisplay builds the adapter, a header sentence describing the search
 * filters and a loading footer. Scrolling to the bottom then calls loadMoreData, which appends
 * later pages through addMoreDataFromJsonHome. current_page, total_pages, isLoading, smallProfiles
 * and adapter are shared by all these steps.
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
import com.android.volley.Request;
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

public class AllMembersFragment extends ListFragment{
	public static final String Url = OptlarCon.OPTLAR_URl_PRODUCTION+"/mysearch.json";
	private RequestQueue queue;
	View rootView;
	String auth_token;
	ProgressBar mProgressBar,moreDataProgressBar;
	LinearLayout mErrorLayout;
	JSONArray  mProfiles,mMainConversations;
	JSONObject homeData,q_m;
	CustomSwipeRefreshLayout mSwipeRefreshLayout;
	ArrayList<LargeProfile> smallProfiles;
	private LargeProfileAdapter adapter;
	ListView listView;
	TextView loadingText,insideSearch;
	LinearLayout insideSearchl;
	/**
	 * total_pages comes from the page-1 response and bounds loadMoreData. current_page is the next
	 * page number to request.
	 */
	private int pageCount=0,total_pages;
    View footerView,headerView;
    int  first_page=1;
    /**
     * Set while a next-page request is in flight, so idle scroll events during that time do not
     * start a second request.
     */
    private boolean isLoading=false;
    private int current_page=1;
 	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // The error layout is clickable and retries the full first-page load through getData.
		 rootView = inflater.inflate(R.layout.fragment_a, container, false);
        UserData gUserData=new UserData(getActivity());
        auth_token=gUserData.getAuth();
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.inboxProgressBar1);
        mErrorLayout=(LinearLayout) rootView.findViewById(R.id.errorLayout);
        footerView= inflater.inflate(R.layout.grid_view_footer, null, false);
        headerView= inflater.inflate(R.layout.search_results_header, null, false);
		listView=(ListView) rootView.findViewById(android.R.id.list);
        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipelayout);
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
    // Runs on every resume, so coming back to this fragment always reloads from page 1 and drops
    // any pages added by scrolling.
    getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the lazily created Volley queue. No network work continues after the fragment is
        // gone.
        if (queue != null) queue.stop();
    }

    private  void getData(){
        //PROGRESS SWIPE LAYOUT
        mSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        //hide the search header
        LinearLayout insideSearchLayout=(LinearLayout) rootView.findViewById(R.id.insideSearchLayout);
        // updateDisplay shows this layout again only when the result is empty, so it starts hidden
        // for each reload.
        insideSearchLayout.setVisibility(View.GONE);
        // updateDisplay adds the header and footer on every load, so they are removed here first.
        // Without this, a refresh would stack duplicate header and footer rows. The adapter is
        // null before the first successful load, so there is nothing to clear then.
        if (adapter!=null){
            adapter.clearData();
            if (headerView!=null){
                listView.removeHeaderView(headerView);
            }
            listView.removeFooterView(footerView);
            Log.v("listCount",""+adapter.getCount());
            adapter.notifyDataSetChanged();
        }
        // handleDataFromJsonHome bumps this to 2 after page 1 arrives, so the first
        // scroll-triggered request asks for page 2.
        current_page=1;
        // Assumes the layout gives the ListFragment an empty view that is a TextView. It is hidden
        // so it does not show while the spinner is up.
        TextView empty = (TextView) getListView().getEmptyView();
        empty.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.INVISIBLE);
        // Built on the application context and reused for both the first-page and next-page
        // requests.
        if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        // Always requests page 1, whatever current_page holds, because this path resets the whole
        // list.
        StringRequest postRequest = new StringRequest(Request.Method.GET,OptlarCon.OPTLAR_URl_PRODUCTION+"/mysearch.json"+"?page="+1,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        mSwipeRefreshLayout.refreshComplete();
                        Log.d("Response", response);
                        try {
                            homeData = new JSONObject(response);
                            // If any expected key is missing or has the wrong type, a
                            // JSONException skips updateDisplay, so none of the page is shown and
                            // the spinner stays visible.
                            handleDataFromJsonHome(homeData);
                            // A null activity means the fragment is no longer attached, so the
                            // display is not touched.
                            if (getActivity()!= null) {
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
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSwipeRefreshLayout.refreshComplete();
                        // The visible error layout is the retry control wired up in onCreateView.
                        mErrorLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        Log.d("ERROR","error => "+error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("token",auth_token);
                return params;
            }};
        queue.add(postRequest);
        // Gives each request a 10-second timeout and zero retries, with the default backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    /**
     * Loads more only when scrolling stops, not on every scroll frame.
     */
    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int threshold = 1;
                int count = listView.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getCount includes the header and footer rows. For example, 20 profiles plus
                    // header and footer gives 22 rows, so reaching position 21 (22 minus the
                    // threshold of 1) triggers the next page.
                    if (listView.getLastVisiblePosition() >= count - threshold && pageCount < 2) {
                        if(!isLoading) {
                            showLoadingIndicators();
                            loadMoreData();
                        }
                        else{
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

    /**
     * Needs updateDisplay to have run, because it uses the footer views and the adapter set up
     * there. Both of its callers, the scroll listener and the footer text click, are attached in
     * updateDisplay.
     */
    private  void loadMoreData(){
        Log.v("current_page",""+current_page);
        showLoadingIndicators();

        // With total_pages of 3, pages 2 and 3 are fetched. current_page then becomes 4, and later
        // calls only hide the indicators.
        if(current_page<=total_pages) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
            String nextUrl=OptlarCon.OPTLAR_URl_PRODUCTION+"/mysearch.json"+"?page="+current_page;
            isLoading = true;
            StringRequest postRequest = new StringRequest(Request.Method.GET, nextUrl,
                    new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // response
                Log.d("Response", response);
                hideLoadingIndicators();
                try {
                    homeData = new JSONObject(response);
                    addMoreDataFromJsonHome(homeData);
                    // The page counter moves forward only after a successful parse. A failed
                    // request, or a response that fails to parse, keeps the same page for the next
                    // attempt.
                    current_page++;
                    // When parsing throws, this line is skipped and isLoading stays true. Later
                    // scroll events then only hide the indicators.
                    isLoading = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isLoading = false;
                    moreDataProgressBar.setVisibility(View.INVISIBLE);
                    // This exact text is what the footer click listener in updateDisplay checks
                    // before it retries, so the two strings must match.
                    loadingText.setText("Error loading profiles,try again");
                    // getResources needs an attached activity, so the red colour is skipped once
                    // the fragment is detached.
                    if (getActivity() == null) return;
                    loadingText.setTextColor(getResources().getColor(R.color.indicator_red));
                    Log.d("ERROR", "error => " + error.toString());
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
              Map<String, String>  params = new HashMap<String, String>();
                params.put("token",auth_token);
                return params;
            }
        };
        queue.add(postRequest);
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
        else{
            hideLoadingIndicators();

    }
    }
    private void hideLoadingIndicators(){
        // Also resets any error message, which turns off the tap-to-retry behaviour of the footer
        // text.
        loadingText.setText("loading more profiles");
        moreDataProgressBar.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
    }
    private void showLoadingIndicators(){
        loadingText.setText("loading more profiles");
        loadingText.setTextColor(getResources().getColor( R.color.indicator_green));
        moreDataProgressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
    }
    /**
     * Replaces smallProfiles with a fresh list for page 1 and stores total_pages and the filter
     * object q_m for updateDisplay. A missing required key or a wrong type throws JSONException
     * and aborts the whole page.
     */
    private ArrayList<LargeProfile> handleDataFromJsonHome(JSONObject homeData) throws JSONException{
        mProfiles=homeData.getJSONArray("sprofiles");
        total_pages=homeData.getInt("total_pages");
        q_m=homeData.getJSONObject("q_m");
        current_page++;
        Log.v("profiles",""+mProfiles);
        JSONObject jsonProfile;
        smallProfiles=new ArrayList<LargeProfile>(mProfiles.length());
        for (int i=0;i<mProfiles.length();i=i+1){
            jsonProfile=mProfiles.getJSONObject(i);
            LargeProfile profile= new LargeProfile();
            profile.setId(jsonProfile.getInt("id"));
            // Country is replaced by the literal "empty" when either country or city is null, even
            // if country itself has a value.
            if(jsonProfile.isNull("country")==false && jsonProfile.isNull("city")==false){
                profile.setCountry(jsonProfile.getString("country"));
            }
            else{
                profile.setCountry("empty");
            }
            profile.setCity(jsonProfile.getString("city"));
            profile.setMatchCount(""+jsonProfile.getInt("match_count"));
            profile.setSmallImage(jsonProfile.getString("thumb_image"));
            profile.setUserName(jsonProfile.getString("first_name"));
            profile.setGender(jsonProfile.getString("gender"));
            profile.setAge(jsonProfile.getInt("age"));
            profile.setLookingFor(jsonProfile.getString("looking_for"));
            smallProfiles.add(i,profile);
        }
        return smallProfiles;
    }
    /**
     * Only valid after a first page has loaded, because it reads mProfiles and adapter from that
     * load. mProfiles is used only as a capacity hint.
     */
    private ArrayList<LargeProfile> addMoreDataFromJsonHome(JSONObject homeData) throws JSONException{
        JSONArray profiles=homeData.getJSONArray("sprofiles");
        Log.v("profiles",""+profiles);
        ArrayList<LargeProfile> newDataProfiles=new ArrayList<LargeProfile>(mProfiles.length());
        JSONObject jsonProfile;
        for (int i=0;i<profiles.length();i=i+1){
            jsonProfile=profiles.getJSONObject(i);
            LargeProfile profile= new LargeProfile();
            profile.setId(jsonProfile.getInt("id"));
            if(jsonProfile.isNull("country")==false && jsonProfile.isNull("city")==false){
                profile.setCountry(jsonProfile.getString("country"));
            }
            else{
                profile.setCountry("empty");
            }
            profile.setCity(jsonProfile.getString("city"));
            profile.setMatchCount(""+jsonProfile.getInt("match_count"));
            profile.setSmallImage(jsonProfile.getString("thumb_image"));
            profile.setUserName(jsonProfile.getString("first_name"));
            profile.setGender(jsonProfile.getString("gender"));
            profile.setAge(jsonProfile.getInt("age"));
            profile.setLookingFor(jsonProfile.getString("looking_for"));
            newDataProfiles.add(i,profile);
        }
        // Appends to smallProfiles, the same list passed to the adapter in updateDisplay, and then
        // notifies the adapter so the new rows are drawn.
        smallProfiles.addAll(newDataProfiles);
        adapter.notifyDataSetChanged();
        return newDataProfiles;
    }
    /**
     * Loads the image into the given view with 5dp rounded, non-oval corners, a placeholder and no
     * fade. The given progress bar is hidden only on success, so after a failed load it stays
     * visible.
     */
    public void update_image_profiles(ImageView v, String url,final ProgressBar mp) {
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(5.0f)
                .oval(false)
                .build();
        Picasso.with(getActivity())
                .load(url)
                .noFade()
                .placeholder(R.drawable.image_bg)
                .transform(transformation)
                .into(v, new Callback() {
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
     * Creates a new adapter on each first-page load. With results, the filter sentence goes into
     * the list header. With no results, it goes into the layout inside the root view.
     */
    private void updateDisplay(View rootView) throws JSONException {
        mProgressBar.setVisibility(View.INVISIBLE);
        adapter = new LargeProfileAdapter(getActivity().getApplicationContext(),smallProfiles,getActivity(),this,null,null);
        if (smallProfiles.size()>0) {
            listView.addHeaderView(headerView);
            insideSearch=(TextView) headerView.findViewById(R.id.textSearch);
            insideSearchl=(LinearLayout) rootView.findViewById(R.id.insideSearchLayout);
            insideSearchl.setVisibility(View.GONE);
        }
        else{
            insideSearchl=(LinearLayout) rootView.findViewById(R.id.insideSearchLayout);
            insideSearchl.setVisibility(View.VISIBLE);
            insideSearch=(TextView) rootView.findViewById(R.id.textSearch);
        }
        // Builds an HTML sentence from q_m. For example, gender_eq "female", age_gteq 25, age_lteq
        // 0, country_eq "" and near 1 give "You are searching for All women with age above 25
        // years old  Located <em>  near me </em>  ".
        String texto="You are searching for ";
        if(q_m.isNull("gender_eq")){
            texto=texto+"All members ";
        }
        else{
            if(q_m.getString("gender_eq").isEmpty()){
                texto=texto+"All members ";
            }
            else{
                // Any non-empty gender value other than "female" is shown as "All men".
                if(q_m.getString("gender_eq").equals("female")){
                    texto=texto+"All women ";
                }
                else{
                    texto=texto+"All men ";
                }
            }
        }
        // Null and 0 both mean an open bound here. Only an upper bound gives "less than", only a
        // lower bound gives "above", and both give "between". The same pattern repeats for height
        // and weight.
        if(q_m.isNull("age_gteq")){
            if(q_m.isNull("age_lteq")==false && q_m.getInt("age_lteq")!=0){
                texto=texto+"with age less than  "+q_m.getInt("age_lteq")+" years old ";
            }
        }else{
            if(q_m.getInt("age_gteq")==0){
                if(q_m.isNull("age_lteq")==false && q_m.getInt("age_lteq")!=0){
                    texto=texto+"with age less than  "+q_m.getInt("age_lteq")+" years old ";
                }
            }
            else{
                if(q_m.isNull("age_lteq")){
                    texto = texto + "with age above " + q_m.getInt("age_gteq") + " years old  ";
                }
                else{
                    if(q_m.getInt("age_lteq")==0){
                        texto = texto + "with age above " + q_m.getInt("age_gteq") + " years old  ";
                    }
                    else{
                        texto = texto + "with age between " + q_m.getInt("age_gteq")+"-" +q_m.getInt("age_lteq") + " years old ";
                    }
                }
            }
        }
        // When no country is set, near equal to 1 gives "near me". Any other value, or a null
        // near, gives "anywhere".
        if(q_m.isNull("country_eq")){
            if(q_m.isNull("near")==false){
                if(q_m.getInt("near")==1) {
                    texto = texto + "Located <em>  near me </em>  ";
                }
                else{
                    texto = texto + "Located <em> anywhere </em>";
                }
            }
            else{
                texto = texto + "Located <em> anywhere </em>";
            }
        }
        else{
            if(q_m.getString("country_eq").isEmpty()){
                if(q_m.isNull("near")==false){
                    if(q_m.getInt("near")==1) {
                        texto = texto + "Located <em>  near me </em>  ";
                    }
                    else{
                        texto = texto + "Located <em> anywhere </em>";}
                }
                else{
                    texto = texto + "Located <em> anywhere </em>";
                }
            }
            else{
                // A city is shown only together with its country. A null or empty city falls back
                // to the country alone.
                if(q_m.isNull("city_eq")){
                    texto = texto + "living in " +q_m.getString("country_eq") ;
                }
                else{
                    if(q_m.getString("city_eq").isEmpty()){
                        texto = texto + "living in " +q_m.getString("country_eq") ;
                    }
                    else {
                        texto=texto+"living in <em>"+q_m.getString("city_eq") + "," + q_m.getString("country_eq") + " </em>";
                    }
                }
            }
        }
        if(q_m.isNull("height_gteq")){
            if(q_m.isNull("height_lteq")==false && q_m.getInt("height_lteq")!=0){
                texto=texto+",height less than  <em>"+q_m.getInt("height_lteq")+"</em> CMs ";
            }
        }else{
            if(q_m.getInt("height_gteq")==0){
                if(q_m.isNull("height_lteq")==false && q_m.getInt("height_lteq")!=0){
                    texto=texto+", height less than  <em>"+q_m.getInt("height_lteq")+"</em> CMs ";
                }
            }
            else{
                if(q_m.isNull("height_lteq")){
                    texto = texto + ", height above <em>" + q_m.getInt("height_gteq") + "</em> CMs ";
                }
                else{
                    if(q_m.getInt("height_lteq")==0){
                        texto = texto + ", height above <em>" + q_m.getInt("height_gteq") + "</em> CMs ";
                    }
                    else{
                        texto = texto + ", height between <em>" + q_m.getInt("height_gteq")+"-" +q_m.getInt("height_lteq") + " </em> CMs ";
                    }
                }
            }
        }
        if(q_m.isNull("weight_gteq")){
            if(q_m.isNull("weight_lteq")==false && q_m.getInt("weight_lteq")!=0){
                texto=texto+", weight less than  <em>"+q_m.getInt("weight_lteq")+"</em> KGs ";
            }
        }else{
            if(q_m.getInt("weight_gteq")==0){
                if(q_m.isNull("weight_lteq")==false && q_m.getInt("weight_lteq")!=0){
                    texto=texto+", weight less than  <em>"+q_m.getInt("weight_lteq")+"</em> KGs ";
                }
            }
            else{
                if(q_m.isNull("weight_lteq")){
                    texto = texto + ", weight above <em>" + q_m.getInt("weight_gteq") + "</em> KGs ";
                }
                else{
                    if(q_m.getInt("weight_lteq")==0){
                        texto = texto + ", weight above <em>" + q_m.getInt("weight_gteq") + "</em> KGs ";
                    }
                    else{
                        texto = texto + ", weight between <em>" + q_m.getInt("weight_gteq")+"-" +q_m.getInt("weight_lteq") + " </em> KGs ";
                    }
                }
            }
        }
        //religion
        if(!q_m.isNull("religion_eq")){
            if(!q_m.getString("religion_eq").isEmpty()) {
                // getStringResourceByName throws if the value has no matching string resource,
                // which aborts the rest of this method.
                texto = texto + ", religion is   <em>" + getStringResourceByName(q_m.getString("religion_eq")) + "</em>";
            }
        }
        //build
        if(!q_m.isNull("build_eq")){
            if(!q_m.getString("build_eq").isEmpty()) {
                texto = texto + ",  <em>" + getStringResourceByName(q_m.getString("build_eq")) + "</em>";
            }
        }
        //zodiac
        if(!q_m.isNull("z_sign_eq")){
            if(!q_m.getString("z_sign_eq").isEmpty()) {
                texto = texto + ",  <em>" + q_m.getString("z_sign_eq") + "</em>";
            }
        }
        //kids
        if(!q_m.isNull("kids_eq")){
            if(!q_m.getString("kids_eq").isEmpty()) {
                texto = texto + ", kids  <em>" + getStringResourceByName(q_m.getString("kids_eq")) + "</em>";
            }
        }
        //accommodation
        if(!q_m.isNull("accomodation_eq")){
            if(!q_m.getString("accomodation_eq").isEmpty()) {
                texto = texto + ", accomodation is  <em>" + getStringResourceByName(q_m.getString("accomodation_eq")) + "</em>";
            }
        }
        //income
        if(!q_m.isNull("income_eq")){
            if(!q_m.getString("income_eq").isEmpty()) {
                texto = texto + ",   <em>" + getStringResourceByName(q_m.getString("income_eq"))+"</em>";
            }
        }
        //ethnicity
        if(!q_m.isNull("ethnicity_eq")){
            if(!q_m.getString("ethnicity_eq").isEmpty()) {
                texto = texto + ",  <em>" + getStringResourceByName(q_m.getString("ethnicity_eq"))+ "</em>";
            }
        }
        //education
        if(!q_m.isNull("education_eq")){
            if(!q_m.getString("education_eq").isEmpty()) {
                texto = texto + ", education level is   <em>" + getStringResourceByName(q_m.getString("education_eq"))+ "</em>";
            }
        }
        //smoking
        if(!q_m.isNull("smoker_eq")){
            if(!q_m.getString("smoker_eq").isEmpty()) {
                // The value "try" is looked up as the resource "tryq" and is not used as a
                // resource name directly.
                if(q_m.getString("smoker_eq").equals("try")){
                    texto = texto + ",  smoking habit   <em>" + getStringResourceByName("tryq")+"</em>";
                }
                else{
                    texto = texto + ",  smoking habit    <em>" + getStringResourceByName(q_m.getString("smoker_eq")) + "</em>";
                }
            }
        }
        //drinking habit
        if(!q_m.isNull("drinking_eq")){
            if(!q_m.getString("drinking_eq").isEmpty()) {
                if(q_m.getString("drinking_eq").equals("try")) {
                    texto = texto + ", drinking habit is  <em>" +  getStringResourceByName("tryq")  + "</em>";
                }
                else{
                    // The value "link" is shown using the "like" resource. Other values are looked
                    // up under their own lowercased name.
                    if(q_m.getString("drinking_eq").equals("link")) {
                        texto=texto+", drinking habit is  <em>" + getStringResourceByName("like") + "</em>";
                    }
                    else{
                        texto = texto + ", drinking habit is  <em>" + getStringResourceByName(q_m.getString("drinking_eq")) + "</em>";
                    }
                }
            }
        }
        if(!q_m.isNull("matching_first")){
            if(q_m.getInt("matching_first")!=0){
                texto=texto+",Order by Matching results";
            }
        }
        insideSearch.setText(Html.fromHtml(texto));
        // The loading footer is added only when the server reports more than one page, since
        // first_page is 1.
        if(first_page<total_pages) {
            listView.addFooterView(footerView);
        }
        listView.setAdapter(adapter);
        // The scroll listener is attached only after the adapter is set, so next-page loads cannot
        // start before the first page is shown.
        listView.setOnScrollListener(onScrollListener());
        moreDataProgressBar=(ProgressBar) footerView.findViewById(R.id.moreDataProgressbar);
        loadingText=(TextView) footerView.findViewById(R.id.loadingText);
        loadingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer text acts as a retry button only while it shows the error message set
                // by loadMoreData.
                if(loadingText.getText().equals("Error loading profiles,try again")){
                    loadMoreData();
                }
            }
        });
        // Leaves the footer present but blank until a scroll reaches the end of the list.
        hideLoadingIndicators();
    }
    private String getStringResourceByName(String aString) {
        // Looks up a string resource whose name is the lowercased value. getIdentifier returns 0
        // for an unknown name, and getString then throws Resources.NotFoundException.
        return  getResources().getString(getResources().getIdentifier(aString.toLowerCase(),"string", getActivity().getPackageName()));
    }
}
