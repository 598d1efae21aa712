/*
 * Shows the signed-in user's favourite conversations as a paged, pull-to-refresh list. getData
 * fetches page 1 from the favourites JSON endpoint with the user's token as a header.
 * handleDataFromJsonHome parses that page into mConversations and total_pages, and updateDisplay
 * builds a ConversationsAdapter over that same list and adds the footer and scroll listener. When
 * the user scrolls to the bottom, loadMoreData requests the page held in current_page and
 * addMoreDataFromJsonHome appends it to the shared list. current_page, total_pages and isLoading
 * tie these steps together, so page 1 must be parsed before any later page is requested.
 */
package com.renvovia.optlar.activities.inboxUi;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.ConversationShowActivity;
import com.renvovia.optlar.activities.mainFragments.InboxFragment;
import com.renvovia.optlar.controllers.ConversationsAdapter;
import com.renvovia.optlar.models.Conversation;
import com.renvovia.optlar.myclasses.UserData;
import com.reginald.swiperefresh.CustomSwipeRefreshLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxFavAdapter extends ListFragment implements View.OnClickListener {
    private int pageCount = 0;
    /**
     * Created lazily by getData or loadMoreData on first use, then reused for every later request
     * until onDestroy stops it.
     */
    private RequestQueue queue;
    ListView listView;
    /**
     * Each request adds a "?page=N" query to this endpoint; page 1 comes from getData and later
     * pages from loadMoreData.
     */
    public static final String Url = OptlarCon.OPTLAR_URl_PRODUCTION+"/inbox/favourites.json";
    /**
     * Compared with total_pages in updateDisplay: the "load more" footer is added only when the
     * server reports more than one page.
     */
    int first_page = 1;
    JSONObject homeData;
    JSONArray mMainConversations;
    boolean get_data_sent = false;
    /**
     * The same list instance is handed to the adapter in updateDisplay, so appending to it and
     * calling notifyDataSetChanged is how new rows appear.
     */
    ArrayList<Conversation> mConversations;
    View rootView;
    String auth_token;
    ProgressBar mProgressBar, moreDataProgressBar;
    LinearLayout mErrorLayout;
    private ConversationsAdapter adapter;
    View footerView;
    CustomSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True while a next-page request is in flight; both of that request's callbacks set it back to
     * false.
     */
    private boolean isLoading = false;
    TextView loadingText;
    /**
     * Next page to fetch. getData resets it to 1, and parsing page 1 raises it to 2; each page
     * loaded by loadMoreData raises it by one more.
     */
    private int current_page = 1;
    private int total_pages;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers together with the fragment; the queue exists only after a
        // first request has been made.
        if (queue != null) queue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inbox_b, container, false);
        UserData gUserData = new UserData(getActivity());
        auth_token = gUserData.getAuth();
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.inboxProgressBar1);
        mErrorLayout = (LinearLayout) rootView.findViewById(R.id.errorLayout);
        // Inflated with no parent so that updateDisplay can attach it to the list with
        // addFooterView.
        footerView = inflater.inflate(R.layout.grid_view_footer, null);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipelayout);
        // Kept above the list so that a tap on the error layout reaches its listener, which
        // retries the first-page load.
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
        // The first page is fetched only on the first resume of this fragment instance; later
        // resumes keep the list as it is, and pull-to-refresh or the error layout reloads it.
        if (get_data_sent == false) {
            getData();
            get_data_sent = true;
        }
    }

    /**
     * Loads the image at url into v with 5dp rounded corners and a placeholder. The progress bar
     * mp is hidden only on success and stays visible if loading fails.
     */
    public void update_image_profiles(ImageView v, String url, final ProgressBar mp) {
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(5).oval(false).build();
        Picasso.with(getActivity()).load(url).noFade().placeholder(R.drawable.image_bg).transform(transformation).into(v, new com.squareup.picasso.Callback() {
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
     * Adds one to the unread count of the conversation whose id matches conv_id and sets its last
     * message, unescaping HTML entities in it. Then it asks the adapter to redraw.
     */
    public void update_conv_count(int conv_id, String last_msg_b) {
        for (int i = 0; i < mConversations.size(); i++) {
            Conversation nConversation = mConversations.get(i);

            if (nConversation.getId() == conv_id) {
                int pre_num = nConversation.getUnreadForMe();
                nConversation.setUnreadForMe(pre_num + 1);
                nConversation.setLastMessage(StringEscapeUtils.unescapeHtml(last_msg_b));

            }
            if (adapter != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            //the getView method will be called and conversation count will be updated
        }
    }

    /**
     * Reloads from page 1: it empties the adapter, removes the footer and shows the spinner, then
     * requests the first page. The footer is removed here because updateDisplay adds it again, and
     * it would otherwise be added twice.
     */
    private void getData() {
        // Registered again on each call, so pull-to-refresh always runs a full reload through this
        // same method.
        mSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        if (adapter != null) {
            adapter.clearData();
            listView.removeFooterView(footerView);
            Log.v("listCount", adapter.getCount() + "");
            adapter.notifyDataSetChanged();
        }
        current_page = 1;
        // Assumes the list has an empty view and that it is a TextView. It is hidden while a load
        // is in progress.
        TextView empty = (TextView) getListView().getEmptyView();
        empty.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.INVISIBLE);
        if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.GET, Url + "?page=1",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Ends the pull-to-refresh animation on success and on failure alike, so
                        // the refresh spinner never stays stuck.
                        mSwipeRefreshLayout.refreshComplete();
                        Log.d("Response", response);
                        try {
                            homeData = new JSONObject(response);
                            // Missing keys such as "conversations" or "total_pages" throw
                            // JSONException, which lands in the catch below and shows the error
                            // layout instead of a partial list.
                            handleDataFromJsonHome(homeData);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        updateDisplay(rootView);

                                    }
                                });
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            mErrorLayout.setVisibility(View.VISIBLE);
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSwipeRefreshLayout.refreshComplete();
                        mErrorLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        Log.d("ERROR", "error => " + error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The auth token is sent as a "token" request header, not as a query parameter.
                params.put("token", auth_token);
                return params;
            }
        };
        queue.add(postRequest);
        // A 10-second timeout with zero retries, so a failed request goes straight to the error
        // listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private AbsListView.OnScrollListener onScrollListener() {

        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Acts only once scrolling stops with the last item visible. While a request
                    // is already running, the indicators are hidden rather than a second page
                    // being requested.
                    if (listView.getLastVisiblePosition() >= listView.getCount() - 1 && pageCount < 2) {
                        if (isLoading == false) {
                            showLoadingIndicators();
                            loadMoreData();
                        } else {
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

    private void loadMoreData() {
        Log.v("current_page", current_page + "");
        showLoadingIndicators();
        // Example: with total_pages 3, pages 2 and 3 are fetched as current_page moves 2, 3, 4.
        // The next scroll finds 4 greater than 3, so the footer is only hidden.
        if (current_page <= total_pages) {
            if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
            final String nextUrl = Url + "?page=" + current_page;
            isLoading = true;
            StringRequest postRequest = new StringRequest(Request.Method.GET, nextUrl,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                            hideLoadingIndicators();
                            try {
                                homeData = new JSONObject(response);
                                addMoreDataFromJsonHome(homeData);
                                // current_page advances only after a page parses. A failed or
                                // malformed page keeps the same number, so a retry requests that
                                // page again.
                                current_page++;
                                isLoading = false;

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                isLoading = false;
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            isLoading = false;
                            // The fragment may already be detached when the response arrives;
                            // getResources below would then fail, so the method returns early.
                            if (getActivity() == null) return;
                            moreDataProgressBar.setVisibility(View.INVISIBLE);
                            // This exact text is also the retry signal: the footer's click
                            // listener in updateDisplay compares against it before calling
                            // loadMoreData again.
                            loadingText.setText("Error loading conversations,try again");
                            loadingText.setTextColor(getResources().getColor(R.color.indicator_red));

                            Log.d("ERROR", "error => " + error.toString());

                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", auth_token);
                    return params;
                }
            };
            queue.add(postRequest);
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            hideLoadingIndicators();
        }
    }

    private void hideLoadingIndicators() {
        // Resets the text so that a tap on the hidden footer no longer matches the error string
        // and cannot start a retry.
        loadingText.setText("loading more conversations");
        moreDataProgressBar.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
    }


    private void showLoadingIndicators() {
        loadingText.setText("loading more conversations");
        // Resets the colour because the error path turns the text red.
        loadingText.setTextColor(getResources().getColor(R.color.indicator_green));
        moreDataProgressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the first page: it stores the raw array and total_pages, sends the folder's unread
     * count to the parent screen, and rebuilds mConversations from scratch. The list is replaced,
     * not appended to.
     */
    private ArrayList<Conversation> handleDataFromJsonHome(JSONObject homeData) throws JSONException {
        mMainConversations = homeData.getJSONArray("conversations");
        total_pages = homeData.getInt("total_pages");
        final int unread_for_folder = homeData.getInt("unread_for_folder");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // the inbox screen writes the unread count into the "Favourites" tab title
                    Handler handler = new Handler();
                    // The count is delivered 100 ms later on the UI thread. getParentFragment must
                    // be an InboxFragment, or the cast throws.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((InboxFragment) getParentFragment()).update_folder_count("fav", unread_for_folder);
                        }
                    }, 100);
                    Log.v("count is", unread_for_folder + "");
                }
            });
        }
        //get profile and loop through data
        current_page++;
        Log.v("profiles", mMainConversations + "");
        mConversations = new ArrayList<Conversation>(mMainConversations.length());
        for (int i = 0; i < mMainConversations.length(); i++) {
            JSONObject jsonProfile = mMainConversations.getJSONObject(i);
            Conversation conversation = new Conversation();
            conversation.setId(jsonProfile.getInt("id"));
            conversation.setPt(jsonProfile.getJSONObject("pt"));
            conversation.setLastMessage(jsonProfile.getString("last_message"));
            // Blocked conversations and those without an avatar both get the marker "empty"
            // instead of a URL. For a null avatar, "blocked" is not read here because of the
            // short-circuit, but it is still read on the next statement.
            if (jsonProfile.isNull("avatar") || jsonProfile.getBoolean("blocked")) {
                conversation.setAvatar("empty");
            } else {
                conversation.setAvatar(jsonProfile.getString("avatar"));
            }
            conversation.setBlocked(jsonProfile.getBoolean("blocked"));
            conversation.setUnreadForMe(jsonProfile.getInt("unread_for_me"));
            conversation.setOnline(jsonProfile.getBoolean("online"));
            conversation.setLastUpdated(jsonProfile.getString("last_updated"));
            mConversations.add(i, conversation);
        }
        return mConversations;
    }

    /**
     * Parses a later page the same way as the first and appends its conversations to the shared
     * list in server order. Then it asks the adapter to redraw.
     */
    private ArrayList<Conversation> addMoreDataFromJsonHome(JSONObject homeData) throws JSONException {

        JSONArray newConversations = homeData.getJSONArray("conversations");
        Log.v("profiles", newConversations + "");
        //loop through the new page and append it
        ArrayList<Conversation> newDataProfiles = new ArrayList<Conversation>(mMainConversations.length());
        for (int i = 0; i < newConversations.length(); i++) {
            JSONObject jsonProfile = newConversations.getJSONObject(i);
            Conversation conversation = new Conversation();
            conversation.setId(jsonProfile.getInt("id"));
            conversation.setPt(jsonProfile.getJSONObject("pt"));
            conversation.setLastMessage(jsonProfile.getString("last_message"));
            if (jsonProfile.isNull("avatar") || jsonProfile.getBoolean("blocked")) {
                conversation.setAvatar("empty");
            } else {
                conversation.setAvatar(jsonProfile.getString("avatar"));
            }
            conversation.setBlocked(jsonProfile.getBoolean("blocked"));
            conversation.setUnreadForMe(jsonProfile.getInt("unread_for_me"));
            conversation.setOnline(jsonProfile.getBoolean("online"));
            conversation.setLastUpdated(jsonProfile.getString("last_updated"));
            newDataProfiles.add(i, conversation);
        }
        mConversations.addAll(newDataProfiles);
        adapter.notifyDataSetChanged();
        return newDataProfiles;
    }

    /**
     * Runs after page 1 is parsed. It creates a fresh adapter over mConversations and attaches the
     * footer before setAdapter, then looks up the footer's progress bar and text. The lookups must
     * happen before any scroll can call the indicator methods.
     */
    private void updateDisplay(View rootView) {

        mProgressBar.setVisibility(View.INVISIBLE);
        adapter =
                new ConversationsAdapter(getActivity().getApplicationContext(), mConversations, this, null, null);
        if (first_page < total_pages) {
            listView.addFooterView(footerView);
        }
        listView.setAdapter(adapter);
        listView.setOnScrollListener(onScrollListener());
        moreDataProgressBar = (ProgressBar) footerView.findViewById(R.id.moreDataProgressbar);
        loadingText = (TextView) footerView.findViewById(R.id.loadingText);
        loadingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer text acts as a retry button only while it shows the error message set
                // by loadMoreData.
                if (loadingText.getText().equals("Error loading conversations,try again")) {
                    loadMoreData();
                }
            }
        });
        hideLoadingIndicators();
    }


    /**
     * Handles row clicks routed to this fragment. The clicked view's list position is used as the
     * index into mConversations; this holds because no header views are added and the footer sits
     * after all rows.
     */
    @Override
    public void onClick(View v) {
        int pos;
        pos = listView.getPositionForView(v);
        Conversation n_conversation = mConversations.get(pos);
        switch (v.getId()) {
            case R.id.conv_list:
                //open the selected conversation
                Intent convShowIntent = new Intent(getActivity(), ConversationShowActivity.class);
                convShowIntent.putExtra("conversation_id", n_conversation.getId());
                try {
                    // The other person's first name is read from the "pt" object. If that key is
                    // missing, the activity still starts, just without a name.
                    convShowIntent.putExtra("conversationUserName", n_conversation.getPt().getString("first_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getActivity().startActivity(convShowIntent);
                break;
            default:
                break;
        }
    }
}
