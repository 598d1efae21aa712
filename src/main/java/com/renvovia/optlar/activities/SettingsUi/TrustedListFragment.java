/*
 * Shows the user's trusted users as a list and lets them open a user's profile or remove the user.
 * onCreateView inflates the layout and reads the stored auth token. update_forms must then be
 * called with the settings JSON to build mViews and attach a TrustAdapter, which sends clicks on
 * row views back to onClick. A confirmed removal sends an authenticated DELETE through
 * deleteRequest, and only a successful response slides the row out and drops it from mViews.
 * Errors from that request are mapped to one of two messages shown in an error dialog.
 */
package com.renvovia.optlar.activities.SettingsUi;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.SlideOutAnimation;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.ProfileShowActivity;
import com.renvovia.optlar.controllers.TrustAdapter;
import com.renvovia.optlar.models.OpRequest;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for views inside each row, because the adapter is handed this
 * fragment as its listener.
 */
public class TrustedListFragment extends ListFragment implements View.OnClickListener {
    JSONArray mMainViews;
    /**
     * Backing list shared with the adapter, with indexes that match list positions; removing an
     * item here and notifying the adapter keeps the list and the screen aligned.
     */
    ArrayList<OpRequest> mViews;
    ListView listView;
    OpRequest n_request;
    /**
     * pos and n_request hold the row of the most recent click; the confirm listener of the removal
     * dialog reads pos when it runs.
     */
    int pos;
    private TrustAdapter adapter;
    View rootView;
    private AlertDialog dialog;
    /**
     * Read once in onCreateView and sent with each delete request.
     */
    String auth_token;


    public TrustedListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trusted_list_fragment, container, false);
        UserData mUserData = new UserData(getActivity());
        auth_token = mUserData.getAuth();
        return rootView;
    }


    /**
     * Replaces the whole list with the entries in data.settings.trusts and attaches a new adapter.
     * A JSONException, such as a missing "settings" key or a non-numeric "id", is printed, and no
     * adapter is attached in that call.
     */
    public void update_forms(JSONObject data) {
        JSONObject jsonView;
        OpRequest view;
        JSONArray trusts;
        try {
            trusts = data.getJSONObject("settings").getJSONArray("trusts");

            mViews = new ArrayList<OpRequest>(trusts.length());
            for (int i = 0; i < trusts.length(); i++) {
                jsonView = trusts.getJSONObject(i);
                view = new OpRequest();

                view.setId(jsonView.getInt("id"));
                view.setBanned(jsonView.getBoolean("banned"));
                view.setProfile_id(jsonView.getInt("profile_id"));
                // Banned entries get "empty" even when an image is present. For example,
                // {"banned":true,"image":"a.png"} stores "empty", as does an entry whose image is
                // null.
                if (jsonView.isNull("image") || jsonView.getBoolean("banned")) {
                    view.setImage("empty");
                } else {
                    view.setImage(jsonView.getString("image"));
                }
                view.setName(jsonView.getString("name"));
                mViews.add(i, view);
            }
            // A new adapter is created on each call, so repeated calls replace the rows rather
            // than append to them.
            listView = (ListView) rootView.findViewById(android.R.id.list);
            adapter = new TrustAdapter(getActivity(), mViews, this, getActivity());
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked child view back to its list position, so one handler serves every row.
        pos = listView.getPositionForView(v);
        n_request = mViews.get(pos);
        switch (v.getId()) {
            case R.id.userName:
                Intent profileIntent = new Intent(getActivity(), ProfileShowActivity.class);
                profileIntent.putExtra("profile_id", n_request.getProfile_id());
                profileIntent.putExtra("profile_name", n_request.getName());
                getActivity().startActivity(profileIntent);

                break;
            case R.id.refuseBtn:
                Log.v("acc", "refuse btn");
                // getChildAt takes an index among the visible children, so the absolute position
                // is offset by the first visible one. Position 7 with position 5 first visible
                // gives child 2.
                View item = listView.getChildAt(pos - listView.getFirstVisiblePosition());
                // Final copy so that the anonymous confirm listener can pass the row view on to
                // deleteRequest.
                final View myitem = item;
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Remove User")
                        .setContentText("Do you want to remove this user from your trusted list")
                        .setCancelText("No")
                        .setConfirmText("Yes")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                // code here is excuted when cancel btn is clicked
                                sDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                // Closes the confirmation before the request starts, so the
                                // progress dialog shown in deleteRequest appears on its own.
                                sDialog.cancel();
                                deleteRequest(myitem, pos);
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Sends DELETE /trusts/<id>.json, where id is the entry's id and not its profile_id; the body
     * is an empty JSON object. The progress dialog stays up until one of the two callbacks
     * dismisses it.
     */
    private void deleteRequest(final View item, final int position) {
        final int id = mViews.get(position).getId();
        String deleteRequestUrl = OptlarCon.OPTLAR_URl_PRODUCTION+"/trusts/" + id + ".json";
        dialog = new SpotsDialog(getActivity(), "Removing user  ..");
        dialog.show();
        HashMap<String, JSONObject> params = new HashMap<>();
        // Builds and starts a new request queue for this call.
        RequestQueue queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token, Request.Method.DELETE, deleteRequestUrl, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("requestfr", response.toString());
                        dialog.dismiss();
                        // The row is removed only after the server answers with success.
                        removeItemFromList(item, position);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error + "");
                dialog.dismiss();
                // Timeouts, generic network errors and parse errors ask the user to check the
                // connection; auth failures and server errors say the user can't be removed.
                if (error instanceof com.android.volley.TimeoutError) {
                    showLoginError("Check your internet connection and try again");
                } else if (error instanceof NoConnectionError) {
                    NetworkResponse response = error.networkResponse;
                    Log.v("reponse status", response + " ");
                    // When there is a response with data, only 401, 404 and 422 show a message;
                    // any other status shows no dialog.
                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            case 401:
                            case 404:
                            case 422:
                                showLoginError("You can't remove this user right now");
                                break;
                        }
                    } else {
                        // When there is no response, the error message is compared ignoring case,
                        // and a match is reported as a refusal rather than a connection problem.
                        if ("java.io.IOException: No authentication challenges found".equalsIgnoreCase(error.getMessage())) {
                            showLoginError("You can't remove this user right now");
                        } else {
                            showLoginError("Check your internet connection and try again");
                        }
                    }
                } else if (error instanceof com.android.volley.AuthFailureError) {
                    showLoginError("You can't remove this user right now");
                } else if (error instanceof com.android.volley.ServerError) {
                    showLoginError("You can't remove this user right now");
                } else if (error instanceof com.android.volley.NetworkError) {
                    showLoginError("Check your internet connection and try again");
                } else if (error instanceof com.android.volley.ParseError) {
                    showLoginError("Check your internet connection and try again");
                }
            }
        });
        // Sets a 10000 ms timeout and 0 retries, so the DELETE is sent once and reported as a
        // TimeoutError after ten seconds without an answer.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Slides the row view out over 500 ms, then removes the entry at position and notifies the
     * adapter. The removal waits for the end of the animation so the row's view is still in place
     * while it slides.
     */
    private void removeItemFromList(View item, int position) {
        final int myposition = position;
        SlideOutAnimation slideOutAnimation = new SlideOutAnimation(item);
        slideOutAnimation.setDirection(1)
                .setDuration(500l)
                .setListener(new AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mViews.remove(myposition);
                        adapter.notifyDataSetChanged();
                    }
                })
                .animate();
    }

    /**
     * Returns without showing anything when the fragment is detached, for example when a response
     * arrives after the user has left the screen, because the dialog needs an activity context.
     */
    private void showLoginError(String message) {
        if (getActivity() == null) return;
        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(message)
                .show();
    }
}
