/*
 * Shows a paged list of profile views fetched from the server, with pull-to-refresh and a footer
 * that loads more pages when the list is scrolled to its end. getData resets the list and fetches
 * page 1. handleDataFromJsonHome parses that page and records the page count, and updateDisplay
 * then builds the adapter, footer and scroll listener. The scroll listener calls loadMoreData,
 * which fetches the page held in current_page and appends it through addMoreDataFromJsonHome.
 * current_page, total_pages, isLoading and mViews are shared by these callbacks, which all run
 * through one lazily created request queue that onDestroy stops.
 */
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
import com.renvovia.optlar.controllers.ViewsAdapter;
import com.renvovia.optlar.models.LmView;
import com.renvovia.optlar.myclasses.UserData;
import com.reginald.swiperefresh.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewsFragment extends ListFragment
{   
	View rootView;
	private RequestQueue queue;
	View footerView;
	/**
	 * Endpoint of the list; the page number is appended as a page query parameter.
	 */
	public static final String Url = OptlarCon.OPTLAR_URl_PRODUCTION+"/views.json";
	ProgressBar moreDataProgressBar;
	LinearLayout mErrorLayout;
	TextView loadingText;
	ArrayList<LmView> mViews;
	JSONObject homeData;
	CustomSwipeRefreshLayout mSwipeRefreshLayout;
	
	ListView listView;
	TextView empty;
	private ViewsAdapter adapter;
	
	ProgressBar mProgressBar;
	JSONArray mMainViews;
		private int pageCount = 0;
		/**
		 * Page count the server reports with the first page; loadMoreData stops once current_page
		 * goes past it.
		 */
		private int total_pages;
		/**
		 * Only ever 1; compared with total_pages to decide whether a footer is needed.
		 */
		int first_page=1;
		String auth_token="";
		

		
		
		/**
		 * True while a next-page request is in flight, so further scrolls to the end do not start
		 * a second one.
		 */
		private boolean isLoading = false;
/**
 * Number of the next page to request. getData sets it to 1, and each parsed page moves it on by
 * one.
 */
private int current_page=1;


@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{	
	rootView = inflater.inflate(R.layout.views_fragment, container, false);
	UserData mUserData= new UserData(getActivity().getApplicationContext());
	auth_token=mUserData.getAuth();
	mProgressBar=(ProgressBar) rootView.findViewById(R.id.inboxProgressBar1);
	mErrorLayout=(LinearLayout) rootView.findViewById(R.id.errorLayout);
	// The footer is inflated once and reused; only updateDisplay attaches it to the list.
	footerView =  inflater.inflate(R.layout.grid_view_footer, null, false);
	listView=(ListView) rootView.findViewById(android.R.id.list);
	empty= (TextView) rootView.findViewById(R.id.empty);
	mSwipeRefreshLayout=(CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipelayout);
                 // Brought in front of its siblings so it is drawn over the list and receives the
                 // tap that reloads.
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
public void onResume() {
    super.onResume();
}	   

@Override
public void onDestroy() {
    super.onDestroy();
    // Stopping the shared queue ends its dispatching, so requests still waiting are not sent after
    // the fragment is destroyed.
    if (queue != null) queue.stop();
}


	private void getData(){
		// The refresh listener is registered again on each call, and a pull-to-refresh repeats
		// this full reload.
		mSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                    getData();
            }
    });

// On a reload the old rows and the footer are removed first. The adapter is null only until the
// first load reaches updateDisplay.
if(adapter!=null){
adapter.clearData();
	listView.removeFooterView(footerView);
	Log.v("listCount", ""+adapter.getCount());
adapter.notifyDataSetChanged();
	}
	// Starts again from page 1; handleDataFromJsonHome advances it after parsing.
	current_page=1;
	empty.setVisibility(rootView.INVISIBLE);
	mProgressBar.setVisibility(rootView.VISIBLE);
	mErrorLayout.setVisibility(rootView.INVISIBLE);
	 // The queue is created on first use and then shared with loadMoreData.
	 if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
	 
	 StringRequest postRequest = new StringRequest(Request.Method.GET, Url+"?page="+current_page,
			  new Response.Listener<String>() {
			   @Override
			   public void onResponse(String response) {
				   // Ends the pull-to-refresh spinner whether or not the body parses.
				   mSwipeRefreshLayout.refreshComplete();
			    // response
			   Log.d("Response", response);
			   if(getActivity()!=null){
			   ((MainActivity)getActivity()).resetCount("views");}
			   try {
				  homeData= new JSONObject(response);
				  handleDataFromJsonHome(homeData);
				  if(getActivity()!=null){
						getActivity().runOnUiThread(new Runnable(){
							public void run() {
								updateDisplay();
								
							}

							});// updateDisplay() will run in UI thread
				  }
				  }  catch (JSONException e) {
					e.printStackTrace();
				  }
			   }
			  }, 
			  new Response.ErrorListener() {
			   @Override
			   public void onErrorResponse(VolleyError error) {
				   mSwipeRefreshLayout.refreshComplete();
				   mErrorLayout.setVisibility(rootView.VISIBLE);
			    // error
		  	     mProgressBar.setVisibility(rootView.INVISIBLE);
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
	 postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	}
	private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
    		
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With a threshold of 1 the load fires when the last visible position reaches the
                // last row, and the count includes the footer. For example, 20 rows plus a footer
                // give a count of 21, so position 20 or more fires.
                int threshold = 1;
                int count = listView.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    if (listView.getLastVisiblePosition() >= count
                            - threshold && pageCount < 2 ) {
                    		// If a request is already running, the indicators are hidden instead
                    		// of starting another.
                    		if(!isLoading){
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
		
		private void loadMoreData(){
			Log.v("current_page", ""+current_page);
			showLoadingIndicators();
			// Example: with total_pages 3, the first load leaves current_page at 2, so later
			// scrolls fetch pages 2 and 3. After page 3 it is 4, and this branch only hides the
			// indicators.
			if(current_page<=total_pages){
					if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
					 String nextUrl=Url+"?page="+current_page;
					isLoading=true;
					StringRequest postRequest = new StringRequest(Request.Method.GET, nextUrl,
							  new Response.Listener<String>() {
							   @Override
							   public void onResponse(String response) {
							    // response
							   Log.d("Response", response);
								 hideLoadingIndicators();
							   try {
								  homeData= new JSONObject(response);
								  addMoreDataFromJsonHome(homeData);
								  // Only a parsed page moves the counter, so after a network error
								  // the same page is requested again.
								  current_page++;
								isLoading=false;
								  }  catch (JSONException e) {
									e.printStackTrace();
								  }
							   }
							  }, 
							  new Response.ErrorListener() {
							   @Override
							   public void onErrorResponse(VolleyError error) {
							    // error
								   isLoading=false;
								   moreDataProgressBar.setVisibility(rootView.INVISIBLE);
								   // The footer's click listener checks for this exact text to
								   // decide whether to retry.
								   loadingText.setText("Error loading views,try again");
								   // getResources needs an attached fragment, so the colour change
								   // is skipped once detached.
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
					 postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			}else{
				hideLoadingIndicators();

				}
			
		}
		
		
		private void hideLoadingIndicators(){
			// Resetting the text also turns off retry-on-tap, since the click listener acts only
			// on the error text.
			loadingText.setText("loading more views");
			moreDataProgressBar.setVisibility(rootView.INVISIBLE);
			
			loadingText.setVisibility(rootView.INVISIBLE);
			
		}
		private void showLoadingIndicators(){
			loadingText.setText("loading more views");
			loadingText.setTextColor(getResources().getColor(R.color.indicator_green));
			moreDataProgressBar.setVisibility(rootView.VISIBLE);
			loadingText.setVisibility(rootView.VISIBLE);
			
		}
		/**
		 * Parses the first page: it stores the raw array and total_pages, moves current_page from
		 * 1 to 2, and builds a fresh mViews from each entry's id, created_at, viewer and via. A
		 * missing key throws JSONException, which getData's listener only logs, so updateDisplay
		 * does not run.
		 */
		private ArrayList<LmView> handleDataFromJsonHome(JSONObject homeData) throws JSONException
		{
			mMainViews=homeData.getJSONArray("views");
			total_pages=homeData.getInt("total_pages");
			current_page++;
			
			  Log.v("profiles", ""+mMainViews);
			     // An empty first page shows the empty-state text, and the list is still built
			     // with no rows.
			     if(mMainViews.length()<1){
						empty.setVisibility(rootView.VISIBLE);
						
					}
			mViews=new ArrayList<LmView>(mMainViews.length());
			for(int x=0;x<mMainViews.length();x++){
				 JSONObject jsonView=mMainViews.getJSONObject(x);
				 LmView view=new LmView();
				  view.setId(jsonView.getInt("id"));
				 view.setCreatedAt(jsonView.getString("created_at"));
				 view.setViewer(jsonView.getJSONObject("viewer"));
				 view.setVia(jsonView.getString("via"));

							 mViews.add(x,view);
			}
			
			return mViews;
		}
		/**
		 * Parses a later page the same way, appends its rows to mViews and asks the adapter to
		 * redraw. mMainViews is used here only for the initial list capacity.
		 */
		private ArrayList<LmView> addMoreDataFromJsonHome(JSONObject homeData) throws JSONException
		{JSONArray newConversations=homeData.getJSONArray("views");
			
		  Log.v("profiles", ""+newConversations);
		     
			ArrayList<LmView> newDataViews=new ArrayList<LmView>(mMainViews.length());
			
			
			for(int x=0;x< newConversations.length();x++){
				 JSONObject jsonView=newConversations.getJSONObject(x);
				 LmView view=new LmView();
				  view.setId(jsonView.getInt("id"));
				 view.setCreatedAt(jsonView.getString("created_at"));
				 view.setViewer(jsonView.getJSONObject("viewer"));
				 view.setVia(jsonView.getString("via"));

							 newDataViews.add(x,view);
			}
			mViews.addAll(newDataViews);
			adapter.notifyDataSetChanged();

			return newDataViews;
		}
		
				
			    
			    
			    /**
			     * Runs after each first-page load. It replaces the adapter, adds the footer only
			     * when the server reports more than one page, and looks up the footer's spinner
			     * and text for later use.
			     */
			    private void updateDisplay(){
			    	
			    	mProgressBar.setVisibility(rootView.INVISIBLE);
				adapter = new ViewsAdapter(getActivity().getApplicationContext(),mViews,getActivity());
				 // The footer is added before setAdapter, the order that older ListView versions
				 // require.
				 if(first_page<total_pages){
				listView.addFooterView(footerView);}
					
			    	listView.setAdapter(adapter);
		            listView.setOnScrollListener(onScrollListener());
                    // These footer views are found only here, and the scroll listener that leads
                    // to loadMoreData is also set only here.
                    moreDataProgressBar = (ProgressBar)footerView.findViewById(R.id.moreDataProgressbar);
                    loadingText=(TextView) footerView.findViewById(R.id.loadingText);
            
			    loadingText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only the error text starts a retry; taps while the footer shows the
						// loading text do nothing.
						if(loadingText.getText().equals("Error loading views,try again")){
							loadMoreData();
						}
						
					}
				});
			    // The footer indicators stay hidden until a scroll reaches the end of the list.
			    hideLoadingIndicators();
			}
			    

}
