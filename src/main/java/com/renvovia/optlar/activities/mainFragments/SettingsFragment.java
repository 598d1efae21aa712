/*
 * Shows the settings screen as four swipeable tab pages and fills them from one settings request
 * to the server. onCreateView builds the pager and tab strip, then starts the load.
 * getSettingsData hides the pager behind a spinner and sends a GET with the stored token as a
 * header. On success it pushes the parsed JSON into whichever page fragments already exist. On
 * failure an error layout is shown, and tapping it repeats the same load; the last parsed JSON
 * stays in a field that getFragmentData returns.
 */
package com.renvovia.optlar.activities.mainFragments;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.astuetz.PagerSlidingTabStrip;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.SettingsUi.AccountFragment;
import com.renvovia.optlar.activities.SettingsUi.EmailSettingsFragment;
import com.renvovia.optlar.activities.SettingsUi.PrivacyFragment;
import com.renvovia.optlar.activities.SettingsUi.TrustedListFragment;
import com.renvovia.optlar.controllers.SettingsPagerAdapter;
import com.renvovia.optlar.myclasses.UserData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {

	private SettingsPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private PagerTabStrip mPagerTabStrip;
	private FragmentTabHost mTabHost;
    View rootView;
    /**
     * Read once in onCreateView and sent as the token header on each settings request.
     */
    String auth_token;
    /**
     * Last parsed settings response; stays null until a response parses without error.
     */
    JSONObject data;
    PagerSlidingTabStrip tabs;
    /**
     * Pager view id, used to rebuild the tags under which the child fragment manager stores each
     * page.
     */
    int viewPageId;
	 @InjectView(R.id.loadingSettingsProgressBar) ProgressBar mloadingProgressBar;
	 
	 @InjectView(R.id.errorLayout) LinearLayout mErrorLayout;
   String url=OptlarCon.OPTLAR_URl_PRODUCTION+"/get_user_settings.json";
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        
         rootView = inflater.inflate(R.layout.settings_fragment, container, false);
         ButterKnife.inject(this, rootView);
         
   //read the stored auth_token
         UserData mUserData= new UserData(getActivity());
         auth_token=mUserData.getAuth();


         mPagerAdapter = new SettingsPagerAdapter(getChildFragmentManager(),4);
         mViewPager = (ViewPager) rootView.findViewById(R.id.vpPager);
         
         
         // With four pages, a limit of 4 keeps every page alive once created, so each can still be
         // found by tag when the settings arrive.
         mViewPager.setOffscreenPageLimit(4);
         mViewPager.setAdapter(mPagerAdapter);
         viewPageId=mViewPager.getId();
         tabs = (PagerSlidingTabStrip)  rootView.findViewById(R.id.tabs);
         tabs.setViewPager(mViewPager);
         
         // The first load starts only after the pager, tabs and viewPageId are set, because the
         // response callback reads all three.
         getSettingsData();   
         
         mErrorLayout.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				getSettingsData();
   			}
   		});
        return rootView;
        
    }
    
    private void getSettingsData(){
    	// Everything but the spinner is hidden while the request runs, and the same reset happens
    	// on each retry.
    	mViewPager.setVisibility(rootView.INVISIBLE);
    	tabs.setVisibility(rootView.INVISIBLE);
    	mloadingProgressBar.setVisibility(rootView.VISIBLE);
    	mErrorLayout.setVisibility(rootView.INVISIBLE);
    	 // A new request queue is made on every call, including each retry from the error layout.
    	 RequestQueue queue = Volley.newRequestQueue(getActivity().getApplicationContext());
    	 
    	 StringRequest postRequest = new StringRequest(Request.Method.GET, url,
    			  new Response.Listener<String>() {
    			   @Override
    			   public void onResponse(String response) {
    			    // response
    				   mViewPager.setVisibility(rootView.VISIBLE);
    				   tabs.setVisibility(rootView.VISIBLE);
    				   mloadingProgressBar.setVisibility(rootView.INVISIBLE);
    				   mErrorLayout.setVisibility(rootView.INVISIBLE);
    				   try {
    					
    					// Parsing comes before the activity check, so data is kept even if the
    					// fragment was detached before the response came.
    					data = new JSONObject(response);
    					
    					// The child fragment manager is used past this point, so a detached
    					// fragment stops here.
    					if (getActivity() == null) return;
    					Log.v("allfragments", ""+SettingsFragment.this.getChildFragmentManager().getFragments() +mPagerAdapter.getCount());
    					// the pager's pages are looked up by their "android:switcher:<pager id>:<position>" tags
    					 Fragment accFr = SettingsFragment.this.getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPageId + ":" + 0);
    					// Positions map to page types: 0 account, 1 privacy, 2 trusted list, 3
    					// email settings. A page not yet created gives null and is skipped; each
    					// cast relies on the adapter putting that type at that position.
    					if(accFr!=null) ((AccountFragment) accFr).update_forms(data);
    					 Fragment prFr = SettingsFragment.this.getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPageId + ":" + 1);
    					if(prFr!=null) ((PrivacyFragment) prFr).update_forms(data);
    					 Fragment emFr = SettingsFragment.this.getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPageId + ":" + 3);
    					 if(emFr!=null){
    					 ((EmailSettingsFragment) emFr).update_forms(data);	
    					 }
    					Fragment trFr= SettingsFragment.this.getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPageId + ":" + 2);
   					if(trFr!=null) ((TrustedListFragment) trFr).update_forms(data);
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			   Log.d("Response", response);
    			   }
    			  }, 
    			  new Response.ErrorListener() {
    			   @Override
    			   public void onErrorResponse(VolleyError error) {
    				   
    				   // The pager and tabs stay hidden here, so the error layout is the only way
    				   // to start another load.
    				   mloadingProgressBar.setVisibility(rootView.INVISIBLE);
    				   mErrorLayout.setVisibility(rootView.VISIBLE);
    			   // error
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
    	 // Asks for a 10 second timeout with no retries.
    	 postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    
    /**
     * Returns the last parsed settings, or null before any response has parsed.
     */
    public JSONObject getFragmentData(){
    	return data;
    }
    public void onDestroyView() {
        super.onDestroyView();
        mTabHost = null;
    }


}
