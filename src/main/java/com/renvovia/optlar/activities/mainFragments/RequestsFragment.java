/*
 * Shows the signed-in user's pending trust requests in a paged list, loaded from the server with
 * Volley, and lets the user accept or delete each one. getData fetches page 1,
 * handleDataFromJsonHome turns it into OpRequest objects in mViews, and updateDisplay builds the
 * adapter, the footer and the scroll listener. Scrolling to the end calls loadMoreData, which
 * appends later pages to mViews until current_page passes total_pages. Row buttons route through
 * onClick to a POST or DELETE call, and on success removeItemFromList slides the row out before
 * dropping it from mViews. Every request reuses one lazily created queue and sends the stored
 * token as a header.
 */
package com.renvovia.optlar.activities.mainFragments;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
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
import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.SlideOutAnimation;
import com.renvovia.optlar.R;
import com.renvovia.optlar.controllers.RequestsAdapter;
import com.renvovia.optlar.models.OpRequest;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;
import com.reginald.swiperefresh.CustomSwipeRefreshLayout;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestsFragment extends ListFragment implements View.OnClickListener {


   /**
    * Rebuilt on every first-page load in updateDisplay; null until the first successful response,
    * which getData checks before clearing it.
    */
   private RequestsAdapter adapter;
   /**
    * Shared by all four request kinds, created on first use from the application context, and
    * stopped in onDestroy.
    */
   private RequestQueue queue;
    View rootView;
    View footerView;
    ListView listView;
    TextView empty;
    JSONObject homeData;
    ProgressBar mProgressBar;
    private AlertDialog dialog;

    /**
     * Raw "requests" array of the most recent first-page response; later pages only read its
     * length as a starting capacity.
     */
    JSONArray mMainViews;
    /**
     * Backing list handed to the adapter; later pages append to it and removals shrink it,
     * followed by notifyDataSetChanged.
     */
    ArrayList<OpRequest> mViews;
    /**
     * Compared with total_pages to decide whether a footer is needed, so a single page of results
     * gets no footer.
     */
    int first_page = 1;
    /**
     * Only read by the scroll listener and never changed here, so its test there always passes.
     */
    private int pageCount = 0;
    CustomSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Sent as the "token" header on every request this fragment makes.
     */
    String auth_token = "";
    LinearLayout mErrorLayout;

    ProgressBar moreDataProgressBar;
    TextView loadingText;
    /**
     * Stops the scroll listener from starting a second page request while one is in flight; set
     * just before a page request is queued and cleared when it succeeds or fails.
     */
    private boolean isLoading = false;
    /**
     * total_pages comes from the first page's "total_pages" value; current_page is the next page
     * loadMoreData will request.
     */
    private int total_pages; private int current_page = 1;
    /**
     * Base endpoint; the page number is added as a "page" query parameter.
     */
    public static final String Url = OptlarCon.OPTLAR_URl_PRODUCTION+"/trust_requests.json";


    /**
     * Finds the views, reads the token, wires the retry tap on the error layout and starts the
     * first load at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.requests_fragment,
                container, false);
        // The token must be read before getData, because getHeaders reads auth_token when the
        // request is sent.
        UserData mUserData = new UserData(getActivity().getApplicationContext());
        auth_token = mUserData.getAuth();

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.inboxProgressBar1);
        mErrorLayout = (LinearLayout) rootView.findViewById(R.id.errorLayout);
        // Inflated once and reused: getData removes it on refresh and updateDisplay adds it back
        // only when more pages exist.
        footerView = inflater.inflate(R.layout.grid_view_footer, null);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        empty = (TextView) rootView.findViewById(R.id.empty);
        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipelayout);


        // Keeps the error layout above the list so its tap-to-retry can be seen and tapped when a
        // load fails.
        mErrorLayout.bringToFront();
        mErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("errorclicked", "error clicked");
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

    /**
     * Stopping the shared queue halts its dispatchers, so no further requests are sent once the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) queue.stop();
    }

    /**
     * Reloads from page 1. Clears any rows and the footer already shown, resets current_page,
     * shows the spinner, then fetches page 1 and hands the result to updateDisplay. Used for the
     * first load, pull-to-refresh and the error-layout retry.
     */
    private void getData() {

        // Registered again on each call; every refresh calls back into this same method.
        mSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // Emptying the old adapter before the new request makes a refresh start from a blank list
        // rather than showing stale rows.
        if (adapter != null) {
            adapter.clearData();
            listView.removeFooterView(footerView);
            Log.v("listCount", "" + adapter.getCount());
            adapter.notifyDataSetChanged();
        }

        // Reset here and bumped to 2 by handleDataFromJsonHome, so loadMoreData's first request
        // asks for page 2.
        current_page = 1;
        empty.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.INVISIBLE);
        if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.GET, Url + "?page=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // Ends the swipe spinner whether or not the body parses.
                        mSwipeRefreshLayout.refreshComplete();
                        Log.d("Response", response);
                        try {
                            homeData = new JSONObject(response);
                            handleDataFromJsonHome(homeData);

                            // Skips the view update when the fragment is no longer attached, since
                            // updateDisplay needs getActivity for the adapter.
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

                    // Shows the tappable error layout and hides the spinner; a tap on it calls
                    // getData again.
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        mSwipeRefreshLayout.refreshComplete();
                        mErrorLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        Log.d("ERROR", "error => " + error.toString());
                    }
                }
        ) {
            // Adds the auth token as a "token" header; no other headers are set.
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", auth_token);


                return params;
            }

        };
        queue.add(postRequest);
        // 10 second timeout with zero retries, so one slow or failed attempt goes straight to the
        // error listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Starts a page load when scrolling stops with the last row or the footer in view.
     */
    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // count includes the footer once it is added, so with 10 rows plus footer count is
                // 11 and the load starts when the last visible position is 10 or more.
                final int threshold = 1;
                final int count = listView.getCount();


                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (listView.getLastVisiblePosition() >= count
                            - threshold && pageCount < 2) {
                        // While a page is already in flight, reaching the end hides the footer
                        // indicators instead of starting a second request.
                        if (!isLoading) {
                            showLoadingIndicators();
                            loadMoreData();

                        } else {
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

    /**
     * Requests page current_page while it is at most total_pages. With total_pages 3 it fetches
     * page 2, then page 3, and then current_page is 4, so the next call only hides the indicators.
     * Depends on updateDisplay having found moreDataProgressBar and loadingText in the footer.
     */
    private void loadMoreData(){
        Log.v("current_page", "" + current_page);
        showLoadingIndicators();
        if (current_page <= total_pages) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
            String nextUrl = Url + "?page=" + current_page;
            // Set before queuing so the scroll listener refuses a second load until this one ends.
            isLoading = true;
            StringRequest postRequest = new StringRequest(Request.Method.GET, nextUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            hideLoadingIndicators();
                            try {
                                homeData = new JSONObject(response);
                                addMoreDataFromJsonHome(homeData);
                                // Advanced only after the page parsed and was appended, so a
                                // failed page is requested again on the next attempt.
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
                            // Leaves the footer text showing the error message; the footer's click
                            // listener in updateDisplay compares against this exact string to
                            // allow a retry.
                            isLoading = false;
                            moreDataProgressBar.setVisibility(View.INVISIBLE);
                            loadingText.setText("Error loading your trust requests,try again");
                            // getResources needs an attached fragment, so the red color is skipped
                            // after detaching while the message text is still set.
                            if (getActivity() == null) return;
                            loadingText.setTextColor(getResources().getColor(R.color.indicator_red));
                            Log.d("ERROR", "error => " + error.toString());
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", auth_token);


                    return params;
                }

            };
            queue.add(postRequest);
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }else {
            hideLoadingIndicators();
        }
    }

    /**
     * Resets the footer text to the loading message, which also turns off the tap-to-retry check
     * that needs the error text.
     */
    private void hideLoadingIndicators() {

        loadingText.setText("loading more trust requests");
        moreDataProgressBar.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the green color, undoing the red set after a failed page load.
     */
    private void showLoadingIndicators() {
        loadingText.setText("loading more trust requests");
        loadingText.setTextColor(getResources().getColor(R.color.indicator_green));
        moreDataProgressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);

    }

    /**
     * Parses a first-page response. Stores the array and total_pages, advances current_page, and
     * builds a fresh mViews list. Throws JSONException if "requests", "total_pages" or a required
     * field is missing, and the caller then only prints the stack trace.
     */
    private ArrayList<OpRequest> handleDataFromJsonHome(JSONObject homeData) throws JSONException {
        mMainViews = homeData.getJSONArray("requests");
        total_pages = homeData.getInt("total_pages");
        // Page 1 is the one just parsed, so current_page goes from 1 to 2.
        current_page++;
        Log.v("profiles", "" + mMainViews);
        // Shows the empty-state text when the server returns no requests; the list is still built
        // with zero items.
        if (mMainViews.length() < 1) {
            empty.setVisibility(View.VISIBLE);
        }
        JSONObject jsonView;


        mViews = new ArrayList<OpRequest>(mMainViews.length());

        for (int i = 0; i < mMainViews.length(); i++) {
            jsonView = mMainViews.getJSONObject(i);
            OpRequest view = new OpRequest();
            view.setId(jsonView.getInt("id"));
            view.setAge(jsonView.getInt("age"));
            view.setBanned(jsonView.getBoolean("banned"));
            view.setProfile_id(jsonView.getInt("profile_id"));
            view.setGender(jsonView.getString("gender"));
            view.setCreated_at(jsonView.getString("created_at"));
            // A JSON null image or location is stored as the string "empty" rather than null.
            if (jsonView.isNull("image")) {
                view.setImage("empty");

            } else {
                view.setImage(jsonView.getString("image"));
            }
            view.setName(jsonView.getString("name"));
            if (jsonView.isNull("location")) {
                view.setLocation("empty");

            } else {
                view.setLocation(jsonView.getString("location"));
            }

            mViews.add(i, view);

        }


        return mViews;
    }

    /**
     * Parses a later page with the same field mapping as the first page and appends the results to
     * mViews, then refreshes the adapter. Unlike the first-page parser it does not read
     * total_pages, so the page count stays as given by page 1.
     */
    private ArrayList<OpRequest> addMoreDataFromJsonHome(JSONObject homeData) throws JSONException {
        JSONArray newConversations = homeData.getJSONArray("requests");
        Log.v("profiles", "" + newConversations);
        JSONObject jsonView;


        ArrayList<OpRequest> newDataViews = new ArrayList<OpRequest>(mMainViews.length());

        for (int i = 0; i < newConversations.length(); i++) {
            jsonView = newConversations.getJSONObject(i);
            OpRequest view = new OpRequest();
            view.setId(jsonView.getInt("id"));
            view.setAge(jsonView.getInt("age"));
            view.setBanned(jsonView.getBoolean("banned"));
            view.setProfile_id(jsonView.getInt("profile_id"));
            view.setGender(jsonView.getString("gender"));
            view.setCreated_at(jsonView.getString("created_at"));
            if (jsonView.isNull("image")) {
                view.setImage("empty");

            } else {
                view.setImage(jsonView.getString("image"));
            }
            view.setName(jsonView.getString("name"));
            if (jsonView.isNull("location")) {
                view.setLocation("empty");

            } else {
                view.setLocation(jsonView.getString("location"));
            }

            newDataViews.add(i, view);

        }
        // mViews is the list passed to the adapter in updateDisplay, so appending here and
        // notifying shows the new rows under the existing ones.
        mViews.addAll(newDataViews);
        adapter.notifyDataSetChanged();

        return newDataViews;
    }

    /**
     * Builds a new adapter over mViews with this fragment as the row-button click listener, adds
     * the footer if needed, and starts watching scroll state.
     */
    private void updateDisplay(View rootView) {
        mProgressBar.setVisibility(View.INVISIBLE);
        adapter = new RequestsAdapter(getActivity().getApplicationContext(),mViews,getActivity(),this);
        // The footer is added before setAdapter, so it is in place when the adapter is attached
        // and is counted in the scroll listener's item count.
        if (first_page < total_pages) {
            listView.addFooterView(footerView);
        }
        listView.setAdapter(adapter);
        listView.setOnScrollListener(onScrollListener());

        // The footer widgets are looked up here, so loadMoreData and the indicator methods must
        // not run before the first successful load.
        moreDataProgressBar = (ProgressBar) footerView.findViewById(R.id.moreDataProgressbar);
        loadingText = (TextView) footerView.findViewById(R.id.loadingText);
        loadingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tapping the footer retries only after a failed page load
                if (loadingText.getText().equals("Error loading your trust requests,try again")) {
                    loadMoreData();
                }
            }
        });
        // The footer starts hidden; it appears only when a page load starts.
        hideLoadingIndicators();

    }

    /**
     * Handles the accept and refuse buttons of list rows. The clicked button's row position
     * indexes mViews, and the row's view is passed on for the slide-out animation.
     */
    @Override
    public void onClick(View v) {
        final ListView lv = getListView();
        // Gives the adapter position of the row that holds the clicked button.
        int position = lv.getPositionForView(v);
        switch (v.getId()) {
            case R.id.acceptBtn: {
                Log.v("acc", "accept btn");
                Log.v("acc", "refuse btn");
                // getChildAt takes an index among the visible rows
                View item = lv.getChildAt(position - lv.getFirstVisiblePosition());
                accept_request(item, position);
            }
            break;
            case R.id.refuseBtn: {
                Log.v("acc", "refuse btn");
                View item = lv.getChildAt(position - lv.getFirstVisiblePosition());

                // Deletion needs confirmation; accepting does not.
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Delete Request")
                        .setContentText("Do you want to delete this request")
                        .setCancelText("No")
                        .setConfirmText("Yes")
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
                                sDialog.cancel();
                                // The confirm callback uses the row view and position taken when
                                // the button was tapped.
                                deleteRequest(item, position);
                            }
                        })
                        .show();
            }

            break;
        }

        Log.v("reqo", "" + position);

    }

    /**
     * POSTs to the request's accept endpoint with an empty JSON body, with a progress dialog shown
     * until the call ends. On success the row is animated out and removed.
     */
    private void accept_request(View item, int position) {

        int id = mViews.get(position).getId();
        String acceptRequestUrl = OptlarCon.OPTLAR_URl_PRODUCTION+"/trusts/" + id + "/accept.json";
        dialog = new SpotsDialog(getActivity(),"accepting request ..");
        dialog.show();
        HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();
        if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        // The token is passed to the request's constructor rather than through a getHeaders
        // override.
        CustomJsonObjectRequest sry = new CustomJsonObjectRequest(auth_token,Request.Method.POST, acceptRequestUrl, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.v("requestfr", response.toString());
                dialog.dismiss();
                removeItemFromList(item, position);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error);
                dialog.dismiss();
                // TimeoutError is tested first; it and NoConnectionError are separate NetworkError
                // subtypes in Volley, and both are checked before the general NetworkError branch.
                if (error instanceof TimeoutError) {
                    showLoginError("Check your internet connection and try again");
                } else if (error instanceof NoConnectionError) {
                    // With a response, only status 404, 422 or 401 brings up a message; any other
                    // code shows nothing.
                    NetworkResponse response = error.networkResponse;
                    Log.v("reponse status", response + " ");
                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            case 404:
                            case 422:
                            case 401:
                                showLoginError("You can't accept the request now");
                                break;
                        }
                    } else {
                        // A missing response with this IOException message is treated as a refusal
                        // rather than a connection problem.
                        if (error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
                            showLoginError("You can't accept the request now");
                        }else {
                            showLoginError("Check your internet connection and try again");
                        }


                    }

                } else if (error instanceof AuthFailureError) {
                    // ServerError and NetworkError fall through to empty branches, so they only
                    // close the dialog and log the error.
                    showLoginError("You can't accept the request now");
                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {
                    showLoginError("Check your internet connection and try again");
                }


            }


        });
        // Same single 10 second attempt as the list requests.
        sry.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sry);

    }

    /**
     * Sends DELETE to the request's endpoint, with the same dialog, success path and error mapping
     * as accept_request but with "delete" in the refusal messages.
     */
    private void deleteRequest(View item,int position) {
        int id = mViews.get(position).getId();
        String deleteRequestUrl = OptlarCon.OPTLAR_URl_PRODUCTION+"/trusts/" + id + ".json";
        dialog = new SpotsDialog(getActivity(),"Deleting request ..");
        dialog.show();
        HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();
        if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token,Request.Method.DELETE, deleteRequestUrl, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.v("requestfr", response.toString());
                dialog.dismiss();
                // Deleting and accepting both remove the row, since either way the request leaves
                // the pending list.
                removeItemFromList(item, position);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error);
                dialog.dismiss();
                if (error instanceof TimeoutError) {
                    showLoginError("Check your internet connection and try again");
                } else if (error instanceof NoConnectionError) {
                    NetworkResponse response = error.networkResponse;
                    Log.v("reponse status", response + " ");
                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            case 404:
                            case 422:
                            case 401:
                                showLoginError("You can't delete the request now");
                                break;
                        }
                    } else {
                        if (error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
                            showLoginError("You can't delete the request now");
                        }else {
                            showLoginError("Check your internet connection and try again");
                        }


                    }

                } else if (error instanceof AuthFailureError) {
                    showLoginError("You can't delete the request now");
                } else if (error instanceof ServerError) {

                } else if (error instanceof NetworkError) {

                } else if (error instanceof ParseError) {
                    showLoginError("Check your internet connection and try again");
                }


            }


        });
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Slides the row view out over 500 ms and only then drops the item from mViews, so the data
     * and the list change together after the animation.
     */
    private void removeItemFromList(View item,int position) {

        new SlideOutAnimation(item).setDirection(1).setDuration(500).setListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Removed by position, so it relies on mViews keeping the same order between the
                // tap and the end of the animation.
                mViews.remove(position);
                adapter.notifyDataSetChanged();
                // Shows the empty-state text once the last request is gone.
                if (mViews.size() < 1){
                    empty.setVisibility(View.VISIBLE);
                }
            }
        }).animate();

    }

    /**
     * Shows the given message in an error-style dialog titled "error"; it is used for both network
     * and refusal messages.
     */
    private void showLoginError(String s) {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(s)
                .show();
    }



}
