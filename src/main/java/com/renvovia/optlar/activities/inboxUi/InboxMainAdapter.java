/*
 * Shows the signed-in user's inbox conversations as a paged list. On the first resume, on a swipe
 * refresh, or on a tap of the error layout, getData clears the list and fetches page 1.
 * handleDataFromJsonHome parses that page into mConversations, records total_pages and updates the
 * Inbox tab title. updateDisplay then builds the ConversationsAdapter and the footer. When the
 * list stops scrolling at its bottom, loadMoreData fetches current_page and
 * addMoreDataFromJsonHome appends it, so both paths share current_page, total_pages and
 * mConversations.
 */
package com.renvovia.optlar.activities.inboxUi;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.content.Intent;
import android.graphics.Color;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.astuetz.PagerSlidingTabStrip;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.ConversationShowActivity;
import com.renvovia.optlar.controllers.ConversationsAdapter;
import com.renvovia.optlar.models.Conversation;
import com.renvovia.optlar.myclasses.UserData;
import com.reginald.swiperefresh.CustomSwipeRefreshLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxMainAdapter extends ListFragment implements
		View.OnClickListener {

	/**
	 * The page number is appended as a "?page=" query to this endpoint.
	 */
	public static final String Url = OptlarCon.OPTLAR_URl_PRODUCTION+"/inbox/main.json";
	/**
	 * The scroll listener compares this against 2 before it requests another page.
	 */
	private int pageCount = 0;
	/**
	 * Holds the conversations array from the latest first-page response; addMoreDataFromJsonHome
	 * uses its length only as an initial list capacity.
	 */
	JSONArray mMainConversations;
	/**
	 * Backs the adapter: each first-page load replaces this list, and each later page is appended
	 * to it.
	 */
	ArrayList<Conversation> mConversations;
	private ConversationsAdapter adapter;
	private RequestQueue queue;
	String auth_token;
	JSONObject homeData;
	/**
	 * Compared with total_pages in updateDisplay to decide whether the paging footer is added.
	 */
	int first_page = 1;
	View rootView;
	LinearLayout mErrorLayout;
	ProgressBar mProgressBar;
	CustomSwipeRefreshLayout mSwipeRefreshLayout;
	ListView listView;

	private boolean isLoading = false;
	/**
	 * The next page to request. getData resets it to 1, parsing page 1 moves it to 2, and each
	 * parsed later page adds 1. With total_pages 3 it goes 2, 3, 4, and at 4 loadMoreData only
	 * hides the indicators.
	 */
	private int current_page = 1;
	private int total_pages;
	ProgressBar moreDataProgressBar;
	TextView loadingText;
	View footerView;
	/**
	 * Makes onResume start the initial fetch once per fragment instance; later reloads come from
	 * swipe refresh or the error layout.
	 */
	boolean get_data_sent = false;
	Boolean is_loading_more_data = false;

	@Override
	public View onCreateView(LayoutInflater inflarter, ViewGroup container,
			Bundle savedInstanceState) {

		// The footer is inflated without a parent so updateDisplay can attach it to the list
		// later.
		rootView = inflarter.inflate(R.layout.fragment_inbox_a, container,
				false);
		// The token is read once here and is sent as the "token" header on every request.
		UserData gUserData = new UserData(getActivity());
		auth_token = gUserData.getAuth();
		mProgressBar = (ProgressBar) rootView
				.findViewById(R.id.inboxProgressBar1);
		mErrorLayout = (LinearLayout) rootView.findViewById(R.id.errorLayout);
		footerView = inflarter.inflate(R.layout.grid_view_footer, null);
		listView = (ListView) rootView.findViewById(android.R.id.list);
		mSwipeRefreshLayout = (CustomSwipeRefreshLayout) rootView
				.findViewById(R.id.swipelayout);

		// Keeps the error layout above the list so it gets the taps; a tap reloads from page 1.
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
		// This runs after onCreateView, so the list view and the layouts used by getData already
		// exist.
		if (!get_data_sent) {
			getData();
			get_data_sent = true;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so it processes no more of this fragment's requests.
		if (queue != null) queue.stop();
	}

	/**
	 * Loads url into v with 5dp rounded corners and shows a placeholder until the image arrives;
	 * mp is hidden only on success and stays visible on error.
	 */
	public void update_image_profiles(ImageView v, String url,
			final ProgressBar mp) {
		Transformation transformation = new RoundedTransformationBuilder()
				.cornerRadiusDp(5).oval(false).build();
		Picasso.with(getActivity()).load(url).noFade()
				.placeholder(R.drawable.image_bg).transform(transformation)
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
	 * Each conversation whose id equals conv_id gets one more unread message and the
	 * HTML-unescaped last message. The adapter refresh is posted to the UI thread, so callers need
	 * not be on it.
	 */
	public void update_conv_count(int conv_id, String last_msg_b) {

		for (int i = 0; i < mConversations.size(); i++) {
			Conversation nConversation = mConversations.get(i);
			if (nConversation.getId() == conv_id) {
				int pre_num = nConversation.getUnreadForMe();
				nConversation.setUnreadForMe(pre_num + 1);
				nConversation.setLastMessage(StringEscapeUtils
						.unescapeHtml(last_msg_b));

			}
			if (this.adapter != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();

					}
				});
			}

		}

	}

	/**
	 * Reloads from page 1 with a GET that times out after 10 seconds and is not retried. On
	 * success the data is parsed and the list rebuilt on the UI thread. A parse failure or network
	 * error hides the spinner and shows the error layout.
	 */
	private void getData() {

		mSwipeRefreshLayout
				.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getData();
					}
				});

		// Clears the old rows and removes the footer so updateDisplay can add it once more without
		// a duplicate.
		if (adapter != null) {
			adapter.clearData();
			listView.removeFooterView(footerView);
			Log.v("listCount", adapter.getCount() + "");
			adapter.notifyDataSetChanged();
		}

		current_page = 1;


		// The list's empty view is cast to a TextView and hidden while the request runs.
		TextView empty=(TextView)getListView().getEmptyView();
		empty.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mErrorLayout.setVisibility(View.INVISIBLE);
		// The queue is created lazily on the application context and shared with loadMoreData.
		if (queue == null) queue = Volley.newRequestQueue(getActivity()
				.getApplicationContext());

		StringRequest postRequest = new StringRequest(Request.Method.GET, Url
				+ "?page=1", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The swipe spinner stops whether or not the body parses.
				mSwipeRefreshLayout.refreshComplete();
				Log.d("Response", response);

				try {
					homeData = new JSONObject(response);
					handleDataFromJsonHome(homeData);
					// The activity can be gone by the time the response arrives; the list is then
					// not rebuilt.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

								updateDisplay(rootView);
							}
						});
					}

				} catch (JSONException e) {
					// A missing key or malformed body lands here, and the error layout offers a
					// retry.
					e.printStackTrace();
					mErrorLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.INVISIBLE);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mSwipeRefreshLayout.refreshComplete();
				mErrorLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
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
		// Sets a 10000 ms timeout with zero retries.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * Triggers paging when scrolling comes to rest near the end of the list; the getCount total
	 * includes the footer row.
	 */
	private AbsListView.OnScrollListener onScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				int threshold = 1;
				int count = listView.getCount();

				if (scrollState == SCROLL_STATE_IDLE) {
					// With 20 rows plus the footer, count is 21, so paging fires once the last
					// visible position reaches 20, which is the footer.
					if (listView.getLastVisiblePosition() >= count - threshold
							&& pageCount < 2) {

						// A page request already in flight blocks a second one; the indicators are
						// hidden instead.
						if (!isLoading)

						{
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
	 * Fetches current_page while it does not exceed total_pages. Success appends the rows and
	 * advances the page. A parse error only clears isLoading, so the same page is asked for again
	 * on the next scroll. A network error shows red retry text in the footer.
	 */
	private void loadMoreData() {

		Log.v("current_page", current_page + "");
		showLoadingIndicators();
		if (current_page <= total_pages) {
			if (queue == null) queue = Volley.newRequestQueue(getActivity()
					.getApplicationContext());
			final String nextUrl = Url + "?page=" + current_page;
			// Set before the request is queued so further scroll events do not send a duplicate.
			isLoading = true;
			StringRequest postRequest = new StringRequest(Request.Method.GET,
					nextUrl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("Response", response);
							hideLoadingIndicators();
							try {
								homeData = new JSONObject(response);

								addMoreDataFromJsonHome(homeData);
								// The page advances only after its rows have been appended.
								current_page++;
								isLoading = false;

							} catch (JSONException e) {
								e.printStackTrace();
								isLoading = false;
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							isLoading = false;
							// Without an activity the footer colour resource cannot be resolved.
							if (getActivity() == null) return;
							moreDataProgressBar.setVisibility(View.INVISIBLE);
							// updateDisplay's click listener matches this exact text to offer a
							// retry, so change both together.
							loadingText
									.setText("Error loading conversations,try again");
							loadingText.setTextColor(getResources().getColor(
									R.color.indicator_red));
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
			postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		} else
			hideLoadingIndicators();
	}

	private void hideLoadingIndicators() {
		// Resetting the text also clears the error text, which ends the footer's retry state.
		loadingText.setText("loading more conversations");
		moreDataProgressBar.setVisibility(View.INVISIBLE);
		loadingText.setVisibility(View.INVISIBLE);

	}

	private void showLoadingIndicators() {
		loadingText.setText("loading more conversations");
		// Normal loading shows green; the error path switches the text to red.
		loadingText.setTextColor(getResources().getColor(
				R.color.indicator_green));
		moreDataProgressBar.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.VISIBLE);
	}

	/**
	 * Parses the first page and replaces mConversations. It throws JSONException if conversations,
	 * total_pages, unread_for_folder or any per-item key is missing.
	 */
	private ArrayList<Conversation> handleDataFromJsonHome(
			JSONObject homeData) throws JSONException {
		mMainConversations = homeData.getJSONArray("conversations");

		total_pages = homeData.getInt("total_pages");
		final int unread_for_folder = homeData.getInt("unread_for_folder");
		if (getActivity() != null) {
			// show the unread count in the inbox tab title
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// After 100 ms, the first tab's first TextView in the parent fragment's
					// activity is set. An unread count of 3 gives green "Inbox(3)", and a count of
					// 0 gives grey "Inbox".
					new android.os.Handler().postDelayed(new Runnable() {
								public void run() {
									if (getActivity() == null) return;
									if (unread_for_folder != 0) {
										PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) getParentFragment().getActivity().findViewById(R.id.tabs);
										Log.v("count is tabs", tabs+"");
										LinearLayout layout2 = (LinearLayout) tabs.getChildAt(0);

										TextView textView = (TextView) layout2.getChildAt(0);
										String namo = "Inbox" + "(" + unread_for_folder + ")";
										textView.setText(namo);
										textView.setTextColor(Color.parseColor("#128B0D"));


									} else {
										PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) getParentFragment().getActivity().findViewById(R.id.tabs);
										LinearLayout layout2 = (LinearLayout) tabs
												.getChildAt(0);
										TextView textView = (TextView) layout2.getChildAt(0);
										String namo = "Inbox";
										textView.setText(namo);
										textView.setTextColor(Color.parseColor("#666666"));

									}
								}
							}, 100);
							Log.v("count is", unread_for_folder + "");

						}
					});
		}

		// Moves current_page from 1 to 2 so the first loadMoreData asks for page 2.
		current_page++;
		Log.v("profiles", mMainConversations + "");
		mConversations = new ArrayList<Conversation>(
				mMainConversations.length());
		for (int i = 0; i < mMainConversations.length(); i++) {
			JSONObject jsonProfile = mMainConversations.getJSONObject(i);

			Conversation conversation = new Conversation();
			conversation.setId(jsonProfile.getInt("id"));
			conversation.setPt(jsonProfile.getJSONObject("pt"));
			conversation.setLastMessage(jsonProfile.getString("last_message"));
			// Blocked conversations and null avatars store the literal "empty" instead of a URL.
			if (jsonProfile.isNull("avatar")
					|| jsonProfile.getBoolean("blocked")) {

				conversation.setAvatar("empty");
			} else
				conversation.setAvatar(jsonProfile.getString("avatar"));
			conversation.setBlocked(jsonProfile.getBoolean("blocked"));
			conversation.setUnreadForMe(jsonProfile.getInt("unread_for_me"));
			conversation.setOnline(jsonProfile.getBoolean("online"));
			conversation.setLastUpdated(jsonProfile.getString("last_updated"));
			// Here i always equals the list size, so this is an append.
			mConversations.add(i, conversation);

		}

		return mConversations;
	}

	/**
	 * Parses a later page the same way as the first page, appends it to the shared list and
	 * refreshes the adapter.
	 */
	private ArrayList<Conversation> addMoreDataFromJsonHome(
			JSONObject homeData) throws JSONException {

		JSONArray newConversations = homeData.getJSONArray("conversations");

		Log.v("profiles", newConversations + "");
		// The first page's length sets only the initial capacity; the list still grows to fit any
		// page size.
		ArrayList<Conversation> newDataProfiles = new ArrayList<>(
				mMainConversations.length());
		for (int i = 0; i < newConversations.length(); i++) {
			JSONObject jsonProfile = newConversations.getJSONObject(i);
			Conversation conversation = new Conversation();
			conversation.setId(jsonProfile.getInt("id"));
			conversation.setPt(jsonProfile.getJSONObject("pt"));
			conversation.setLastMessage(jsonProfile.getString("last_message"));
			if (jsonProfile.isNull("avatar")
					|| jsonProfile.getBoolean("blocked")) {

				conversation.setAvatar("empty");
			} else
				conversation.setAvatar(jsonProfile.getString("avatar"));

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
	 * Builds a new adapter over mConversations, with this fragment as its row click listener. The
	 * footer is attached before setAdapter, as older ListView versions require.
	 */
	private void updateDisplay(View rootView) {

		mProgressBar.setVisibility(View.INVISIBLE);

		adapter = new ConversationsAdapter(
				getActivity().getApplicationContext(), mConversations, null,
				null, this);
		// Because first_page is 1, the footer appears only when the server reports more than one
		// page.
		if (first_page < total_pages)
			listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(onScrollListener());
		// The footer widgets are looked up only here, so the loading-indicator methods depend on
		// updateDisplay having run first.
		moreDataProgressBar = (ProgressBar) footerView
				.findViewById(R.id.moreDataProgressbar);
		loadingText = (TextView) footerView.findViewById(R.id.loadingText);
		loadingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A footer tap retries only while the error text is shown.
				if (loadingText.getText().equals(
						"Error loading conversations,try again")) {

					loadMoreData();

				}
			}
		});
		hideLoadingIndicators();

	}

	/**
	 * Overrides onClick response for an item on the list to go to that item
	 */
	@Override
	public void onClick(View v) {
		// The row position comes from the tapped view. Only a view with the conv_list id opens the
		// conversation, and a missing first_name still opens it, just without the name extra.
		int pos = listView.getPositionForView(v);
		final Conversation n_conversation = mConversations.get(pos);
		switch (v.getId()) {
		case R.id.conv_list:

			Intent convShowIntent = new Intent(getActivity(),
					ConversationShowActivity.class);
			convShowIntent.putExtra("conversation_id", n_conversation.getId());
			try {
				convShowIntent.putExtra("conversationUserName",
						n_conversation.getPt().getString("first_name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			getActivity().startActivity(convShowIntent);
			break;

		}
	}

}
