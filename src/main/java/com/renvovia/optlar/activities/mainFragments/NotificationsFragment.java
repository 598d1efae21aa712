package com.renvovia.optlar.activities.mainFragments;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.MainActivity;
import com.renvovia.optlar.controllers.NotificationsAdapter;
import com.renvovia.optlar.models.Notification;
import com.renvovia.optlar.myclasses.UserData;
import com.reginald.swiperefresh.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends ListFragment{

    private NotificationsAdapter adapter;
    public static final String Url=OptlarCon.OPTLAR_URl_PRODUCTION+"/notifications.json";
    private RequestQueue queue;
    View footerView;
    JSONObject homeData;
    ArrayList<Notification> mViews;
    JSONArray mMainViews;
    int first_page = 1;
    ListView listView;
    TextView loadingText;
    ProgressBar moreDataProgressBar,mProgressBar;
    LinearLayout mErrorLayout;
    private boolean isLoading = false;
    private int current_page = 1;
    private int total_pages;
    private int pageCount = 0;
    TextView empty;
    String auth_token="";
    View rootView ;
    CustomSwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notifications_fragment, container, false);
        UserData mUserData = new UserData(getActivity().getApplicationContext());
        auth_token = mUserData.getAuth();
        mProgressBar= (ProgressBar)rootView.findViewById(R.id.inboxProgressBar1);
        mErrorLayout = (LinearLayout)rootView.findViewById(R.id.errorLayout);
        footerView = inflater.inflate(R.layout.grid_view_footer, null);
        listView = (ListView)rootView.findViewById(android.R.id.list);
        empty = (TextView) rootView.findViewById(R.id.empty);
        mSwipeRefreshLayout = (CustomSwipeRefreshLayout)rootView.findViewById(R.id.swipelayout);
        mErrorLayout.bringToFront();
        mErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.v("errorclicked","error clicked");
                getData();
            }
        });
        getData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) queue.stop();
    }

    private void getData() {

        mSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
             getData();
            }
        });
                if(adapter != null){
            adapter.clearData();
            listView.removeFooterView(footerView);
                    Log.v("listCount", "" +adapter.getCount());
            adapter.notifyDataSetChanged();
        }

        current_page = 1;
        empty.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.INVISIBLE);
        if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());


        String first_url = Url+"?page=1";


        StringRequest postRequest = new StringRequest(Request.Method.GET, first_url ,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {


                        if (getActivity() != null) {
                            ((MainActivity)getActivity()).resetCount("notifs");
                        }


                        mSwipeRefreshLayout.refreshComplete();
                        Log.d("Response", response);

                        try {
                            homeData = new JSONObject(response);
                            handleDataFromJsonHome(homeData);

                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        updateDisplay();

                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSwipeRefreshLayout.refreshComplete();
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
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int threshold = 1;
                int count = listView.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    if (listView.getLastVisiblePosition() >= count
                            - threshold && pageCount < 2) {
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
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

        };
    }

    private void loadMoreData() {

        Log.v("current_page",""+current_page);
        showLoadingIndicators();
        if(current_page <= total_pages) {

        if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());

        String next_url = Url+"?page="+current_page;
        isLoading = true;
        StringRequest postRequest = new StringRequest(Request.Method.GET, next_url ,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        Log.d("Response", response);
                        hideLoadingIndicators();
                        try {
                            homeData = new JSONObject(response);
                            addMoreDataFromJsonHome(homeData);
                            current_page++;
                            isLoading = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        isLoading = false;
                        moreDataProgressBar.setVisibility(View.INVISIBLE);
                        loadingText.setText("Error loading your notifications,try again");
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
            hideLoadingIndicators();
        }
    }

    private void hideLoadingIndicators(){
        loadingText.setText("loading more notifications");
        moreDataProgressBar.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
    }

    private void showLoadingIndicators(){
        loadingText.setText("loading more notifications");
        loadingText.setTextColor(getResources().getColor(R.color.indicator_green));
        moreDataProgressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
    }

    private ArrayList<Notification> handleDataFromJsonHome(JSONObject homeData) throws JSONException {
        mMainViews = homeData.getJSONArray("notifications");
        total_pages = homeData.getInt("total_pages");
        current_page ++;
        Log.v("profiles",""+mMainViews);
        mViews=new ArrayList<Notification>(mMainViews.length());
        for(int i=0; i<mMainViews.length();i++) {
            JSONObject jsonView = mMainViews.getJSONObject(i);
            Notification view = new Notification();
            view.setId(jsonView.getInt("id"));
            view.setN_type(jsonView.getString("n_type"));

            if(jsonView.getString("n_type").equals("Vote") || jsonView.getString("n_type").equals("Approve")){
                view.setImage_url(jsonView.getString("image_url"));

            }

            if(jsonView.getString("n_type").equals("Gift") || jsonView.getString("n_type").equals("Trust")){
                if(jsonView.getString("n_type").equals("Gift")){
                    view.setGift_name(jsonView.getString("gift_name"));
                }
                view.setSender(jsonView.getJSONObject("sender"));
            }

            if(!jsonView.isNull("n_object_id")){
                view.setN_object_id(jsonView.getInt("n_object_id"));
            }


            view.setCreated_at_not_iso(jsonView.getString("created_at_not_iso"));

            mViews.add(i, view);


        }

        return mViews;
    }

    private ArrayList<Notification> addMoreDataFromJsonHome(JSONObject homeData) throws JSONException {
        JSONArray newConversations = homeData.getJSONArray("notifications");
        Log.v("profiles",""+newConversations);

        ArrayList<Notification> newDataViews=new ArrayList<Notification>(mMainViews.length());

        for(int i=0; i<newConversations.length();i++) {
            JSONObject jsonView = newConversations.getJSONObject(i);
            Notification view = new Notification();
            view.setId(jsonView.getInt("id"));
            view.setN_type(jsonView.getString("n_type"));

            if(jsonView.getString("n_type").equals("Vote") || jsonView.getString("n_type").equals("Approve")){
                view.setImage_url(jsonView.getString("image_url"));

            }

            if(jsonView.getString("n_type").equals("Gift") || jsonView.getString("n_type").equals("Trust")){
                if(jsonView.getString("n_type").equals("Gift")){
                    view.setGift_name(jsonView.getString("gift_name"));
                }
                view.setSender(jsonView.getJSONObject("sender"));
            }

            if(!jsonView.isNull("n_object_id")){
                view.setN_object_id(jsonView.getInt("n_object_id"));
            }

            view.setCreated_at_not_iso(jsonView.getString("created_at_not_iso"));



            newDataViews.add(i, view);


        }

        mViews.addAll(newDataViews);
        adapter.notifyDataSetChanged();

        return newDataViews;
    }

    private void updateDisplay() {
        mProgressBar.setVisibility(View.INVISIBLE);
        adapter = new NotificationsAdapter(getActivity().getApplicationContext(),mViews,getActivity());
        if(mViews.size() < 1){
            empty.setVisibility(View.VISIBLE);
        }
        if(first_page < total_pages) {
            listView.addFooterView(footerView);
        }
        listView.setAdapter(adapter);
        listView.setOnScrollListener(onScrollListener());
        moreDataProgressBar = (ProgressBar)footerView.findViewById(R.id.moreDataProgressbar);
        loadingText = (TextView)footerView.findViewById(R.id.loadingText);
        loadingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(loadingText.getText().equals("Error loading your notifications,try again")){
                    loadMoreData();
                }

            }
        });
        hideLoadingIndicators();

    }

}
