/*
 * Shows one album's images as a swipeable gallery, opened at the image whose id arrives in the
 * intent extra "image_id", and lets the user vote, unvote or delete an image through authenticated
 * HTTP calls. On create, getImagesData sends a GET request, and handleDataForImage turns the JSON
 * into an Image list, hands it to a GalleryPagerAdapter and keeps an "n of m" counter and a vote
 * count in step with page swipes. The images list, the adapter, the shared progress dialog and
 * auth_token are activity fields that the vote and delete requests read and update, so those
 * actions only work once the gallery has loaded. The public methods update_image, update_votes and
 * del_image are not called in this class and receive their views and positions from outside
 * callers. A socket connection is opened on resume, where it announces the user, and closed on
 * pause or stop.
 */
package com.renvovia.optlar.activities;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.renvovia.optlar.R;
import com.renvovia.optlar.controllers.GalleryPagerAdapter;
import com.renvovia.optlar.models.Image;
import com.renvovia.optlar.myclasses.UserData;
import com.squareup.picasso.Picasso;

import dmax.dialog.SpotsDialog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageShowActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Spinner shown only while the image list request is pending.
     */
    ProgressBar mProgressBar;
    private TextView mImageIndexTextView;
    private TextView mVotesText;
    /**
     * Null until the first successful response; every position used by the vote, unvote and delete
     * code indexes into this list.
     */
    private ArrayList<Image> images;
    /**
     * Read once in onCreate and sent as the "token" header on every request this activity makes.
     */
    String auth_token;
    /**
     * Shared progress dialog: each vote, unvote or delete replaces it, and the response callbacks
     * dismiss whichever dialog the field holds when they run.
     */
    private AlertDialog dialog;
    /**
     * Lets the back layout trigger onBackPressed once; later taps are ignored.
     */
    private boolean can_go_back;
    private ViewPager mViewPager;
    private GalleryPagerAdapter mCustomPagerAdapter;
    private LinearLayout mBacklayout;
    private LinearLayout mVotesCountLayout;
    private LinearLayout mErrorLayout;
    /**
     * Id from the intent extra, used only to build image_show_url.
     */
    private int main_image_id;
    /**
     * Stays null when the intent carries no extras.
     */
    private String image_show_url;

    /**
     * Zero-based position of the opened image in the list, taken from the response; the counter
     * shows it plus one.
     */
    int main_index;
    private Socket mSocket;

    {
        // Instance initializer: the socket client is built when the activity object is
        // constructed, before onCreate, but it is not connected until onResume.
        try {

            mSocket = IO.socket(OptlarCon.SOCKET_PRODUCTION, OptlarCon.SOCKET_OPTIONS);
            } catch (URISyntaxException e) {}
    }

    @Override
    protected void onPause() {
        // The socket lives only while the activity is in the foreground; onResume reconnects it.
        super.onPause();
        if (mSocket.connected()) {
            mSocket.disconnect();
        }
    }

    public void onStop() {
        super.onStop();
        Log.v("activity_status","disconnected");
        // Reached after onPause, so the connected() check usually skips a second disconnect.
        if (mSocket.connected()) {
            mSocket.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("activity_status","resume");
        // Connect only if the socket is not already connected, so repeated resumes do not open a
        // second connection.
        if (!mSocket.connected()) {
            mSocket.connect();
        }

        // The user id and secret are sent under "add_user" on every resume, right after the
        // connect call.
        UserData nUserData= new UserData(this);
        JSONObject user_msg = new JSONObject();
        try {
            user_msg.put("id", nUserData.getUserId());
            user_msg.put("secret", nUserData.getSecret());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // only the user id is logged, never the secret
        Log.v("user_msg",""+user_msg.opt("id"));
        mSocket.emit("add_user", user_msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        mErrorLayout= (LinearLayout) findViewById(R.id.errorLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.gallaryLoaderProgressBar);
        mBacklayout = (LinearLayout) findViewById(R.id.galleryBackLayout);
        mImageIndexTextView = (TextView) findViewById(R.id.imageIndex);
        mVotesCountLayout = (LinearLayout) findViewById(R.id.votesCountLayout);
        mVotesText = (TextView) findViewById(R.id.votesCount);
        UserData mUserData = new UserData(this);
        auth_token = mUserData.getAuth();
        // Reset on each create, so the back layout works again for a new instance.
        can_go_back=true;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            main_image_id = extras.getInt("image_id");
            // For example, id 42 gives the base URL followed by "/images/42.json".
            image_show_url=OptlarCon.OPTLAR_URl_PRODUCTION+"/images/"+main_image_id+".json";
        }
        // The first fetch starts immediately; the views are bound above because getImagesData
        // changes their visibility.
        getImagesData();
        mBacklayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(can_go_back){
                    onBackPressed();
                    can_go_back=false;
                }
            }
        });

        // The error layout doubles as a retry button, repeating the same GET request.
        mErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImagesData();
            }
        });
    }

    /**
     * Hides the counter, vote count, back and error layouts and shows the spinner, then sends one
     * GET with the token header; success restores the layouts and builds the gallery, and failure
     * shows only the error layout. Each call creates a new RequestQueue.
     */
    private void getImagesData() {
        mVotesCountLayout.setVisibility(View.INVISIBLE);
        mImageIndexTextView.setVisibility(View.INVISIBLE);
        mBacklayout.setVisibility(View.INVISIBLE);
        mErrorLayout.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest postRequest = new StringRequest
                (Request.Method.GET, image_show_url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                mProgressBar.setVisibility(View.INVISIBLE);
                                mVotesCountLayout.setVisibility(View.VISIBLE);
                                // Raises the vote count and the back layout above the pager so
                                // they are drawn on top of the images.
                                mVotesText.bringToFront();
                                mImageIndexTextView.setVisibility(View.VISIBLE);
                                mBacklayout.setVisibility(View.VISIBLE);
                                mBacklayout.bringToFront();

                                Log.v("images_response", response.toString());
                                // Volley delivers listener callbacks on the main thread, so this
                                // runs the parsing straight away on that thread. JSON errors are
                                // only printed and never shown to the user.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            handleDataForImage(response);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The counter and vote layouts were already hidden when the
                                // request started, so only the error layout remains visible.
                                mBacklayout.setVisibility(View.INVISIBLE);
                                mProgressBar.setVisibility(View.INVISIBLE);
                                mErrorLayout.setVisibility(View.VISIBLE);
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
        // One attempt with a 10000 ms timeout and zero retries, so a slow server produces a
        // TimeoutError after about ten seconds.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Expects
     * {"image":{"main_index","title","album_id","images":[{"id","owner","votes_count","confirmed","index","voter"?,"url"}]}}.
     * Any other missing key or wrong type throws a JSONException and stops the build before the
     * pager is set up.
     */
    private void handleDataForImage(String response) throws JSONException {
        JSONObject jsonobject = new JSONObject(response);
        JSONObject main_image=jsonobject.getJSONObject("image");
         main_index=main_image.getInt("main_index");
        JSONArray small_images= main_image.getJSONArray("images");
        // A fresh list replaces the one from any earlier load, for example after a retry.
        images = new ArrayList<Image>();

        for (int i=0;i<small_images.length();i++){

            JSONObject jsonImage=small_images.getJSONObject(i);
            Image image=new Image();
            // The album title and id come from the parent object and are copied into every image,
            // so delete_image can read them from any position.
            image.setAlbum_title(main_image.getString("title"));
            image.setAlbum_id(main_image.getInt("album_id"));
            image.setId(jsonImage.getInt("id"));
            image.setOwner(jsonImage.getBoolean("owner"));
            image.setVotes_count(jsonImage.getInt("votes_count"));
            image.setConfirmed(jsonImage.getBoolean("confirmed"));
            image.setMain_index(jsonImage.getInt("index"));

            // isNull is true both for an absent key and for a JSON null, so "voter" is optional
            // and the Image keeps its default value in that case.
            if(! jsonImage.isNull("voter"))
                image.setVoter(jsonImage.getBoolean("voter"));

            image.setImage_url(jsonImage.getString("url"));

            //adding the image object to the array of images
            images.add(image);
        }



        // The adapter receives this activity twice, as context and as click listener, and is
        // rebuilt on every load.
        mCustomPagerAdapter = new GalleryPagerAdapter(this,images,this);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mCustomPagerAdapter);
        // Opens the pager at the index the server marked as the main image.
        mViewPager.setCurrentItem(main_index);


        // For example, main_index 2 with five images gives "3 of 5".
        String myimageIndex=(main_index +1)+" of "+images.size();
        mImageIndexTextView.setText(myimageIndex);
        Log.v("votes_count",""+images.get(main_index).getVotes_count());
        mVotesText.setText(""+images.get(main_index).getVotes_count());


        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The list size is captured once, when the listener is created.
            final int images_length = images.size();
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.v("position",""+position);
                String myimageIndex=(position +1)+" of "+images_length;
                mImageIndexTextView.setText(myimageIndex);

                // Reads the count from the list, so votes changed by update_votes show up when the
                // user swipes back to that page.
                mVotesText.setText(""+images.get(position).getVotes_count());



            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Loads the URL into the given view, fitted to its bounds, without the fade-in and with a
     * placeholder drawable. Both callbacks hide the given progress bar, so it never keeps spinning
     * after a failed load.
     */
    public void update_image(ImageView v,String url, final ProgressBar progress){

        Picasso.with(this)
                .load(url)
                .fit()
                .noFade()
                .placeholder(R.drawable.image_bg)
                .into(v, new com.squareup.picasso.Callback()
                {
                    @Override
                    public void onSuccess() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progress.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image_show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The action bar's home (up) button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Attaches a click listener to the given vote label. The label's current text decides the
     * action: exactly "Vote for this image" sends a vote, and any other text sends an unvote. On
     * success the cached count changes by one, the voter flag flips, the adapter is notified, and
     * both the shared counter and the label are updated. position must be a valid index into
     * images.
     */
    public void update_votes(final TextView mVoteText, final int position) {

        mVoteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label text is the only vote state consulted here; the Image's voter flag is
                // not read.
                if(mVoteText.getText().toString().equals("Vote for this image")){
                    // image not voted for yet
                    dialog = new SpotsDialog(ImageShowActivity.this,"Voting ..");
                    dialog.show();

                    // For example, image id 7 gives "/images/7/vote.json" under the base URL.
                    String vote_for_image_url = OptlarCon.OPTLAR_URl_PRODUCTION+"/images/" + images.get(position).getId() + "/vote.json";

                    RequestQueue queue = Volley.newRequestQueue(ImageShowActivity.this);
                    StringRequest voteRequest = new StringRequest(Request.Method.POST, vote_for_image_url, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    // The new count is computed from the cached value and not from
                                    // the response body; for example, 4 becomes 5.
                                    int next_votes_count=images.get(position).getVotes_count()+1;
                                    images.get(position).setVotes_count(next_votes_count);
                                    images.get(position).setVoter(true);
                                    // Tells the pager its data changed so it can redraw the pages.
                                    mCustomPagerAdapter.notifyDataSetChanged();
                                    // mVotesText is the activity's shared counter, while mVoteText
                                    // is the clicked label passed in.
                                    mVotesText.setText(""+next_votes_count);
                                    mVoteText.setText("Remove your vote");
                                    mVoteText.setTextColor(Color.parseColor("#BC2525"));

                                }
                            });

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Error mapping: a timeout gives the connection message; a
                            // NoConnectionError carrying a response with status 401, 404 or 422
                            // gives a refusal, and other statuses show nothing. The Volley
                            // NoConnectionError type extends NetworkError, so it must be tested
                            // before the NetworkError branch.
                            Log.e("VolleyError",""+error);
                            dialog.dismiss();
                            if (error instanceof TimeoutError) {
                                showLoginError("Check your internet connection and try again");
                            } else if (error instanceof NoConnectionError) {

                                NetworkResponse response = error.networkResponse;
                                Log.v("reponse status",response+" ");
                                // This branch also needs a response body; the unvote and delete
                                // handlers check only that a response exists.
                                if(response!=null && response.data!=null) {
                                    switch (response.statusCode) {

                                        case 401:
                                        case 404:
                                        case 422:
                                            showLoginError("You can't vote for this image right now");
                                            break;
                                        default:
                                            break;
                                    }
                                }else {
                                    // Without a response, the exact exception message, compared
                                    // ignoring case, is treated as a refusal; any other message
                                    // gives the connection message.
                                    if (error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
                                        showLoginError("You can't vote for this image right now");
                                    } else
                                        showLoginError("Check your internet connection and try again");

                                }
                            } else if (error instanceof AuthFailureError) {
                                // AuthFailureError always means the vote was refused, whatever its
                                // status code.
                                showLoginError("You can't vote for this image right now");

                            } else if (error instanceof ServerError) {
                                showLoginError("Check your internet connection and try again");

                            } else if (error instanceof NetworkError) {
                                showLoginError("Check your internet connection and try again");
                            } else if (error instanceof ParseError) {
                                showLoginError("Check your internet connection and try again");
                            }
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("token", auth_token);
                            return params;
                        }

                    };
                    queue.add(voteRequest);
                    // Same single-attempt policy as the gallery load.
                    voteRequest.setRetryPolicy(new DefaultRetryPolicy(
                            10000,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                }else{
                         // image already voted for
                    dialog = new SpotsDialog(ImageShowActivity.this,"Remove voting");
                    dialog.show();

                    String unvote_for_image_url = OptlarCon.OPTLAR_URl_PRODUCTION+"/images/" + images.get(position).getId() + "/unvote.json";

                    RequestQueue queue = Volley.newRequestQueue(ImageShowActivity.this);
                    StringRequest unvoteRequest = new StringRequest(Request.Method.POST, unvote_for_image_url, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    // For example, 5 becomes 4; the value comes from the cached
                                    // count only.
                                    int next_votes_count=images.get(position).getVotes_count()-1;
                                    images.get(position).setVotes_count(next_votes_count);
                                    images.get(position).setVoter(false);
                                    mCustomPagerAdapter.notifyDataSetChanged();
                                    mVotesText.setText(""+next_votes_count);
                                    // Putting the prompt text back makes the next tap on this
                                    // label take the vote branch again.
                                    mVoteText.setText("Vote for this image");
                                    mVoteText.setTextColor(Color.parseColor("#E48331"));
                                }
                            });

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Same error mapping as for voting, but with unvote wording.
                            Log.e("VolleyError",""+error);
                            dialog.dismiss();
                            if (error instanceof TimeoutError) {
                                showLoginError("Check your internet connection and try again");
                            } else if (error instanceof NoConnectionError) {
                                NetworkResponse response = error.networkResponse;
                                Log.v("reponse status",response+" ");
                                // Only a non-null response is required here, with no check on its
                                // body.
                                if(response!=null) {
                                    switch (response.statusCode) {

                                        case 401:
                                        case 404:
                                        case 422:
                                            showLoginError("You can't remove your votine for this image right now");
                                            break;
                                        default:
                                            break;
                                    }
                                }else {
                                    if (error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
                                        showLoginError("You can't remove your votine for this image right now");
                                    } else
                                        showLoginError("Check your internet connection and try again");

                                }
                            } else if (error instanceof AuthFailureError) {
                                showLoginError("You can't remove your votine for this image right now");

                            } else if (error instanceof ServerError) {
                                showLoginError("Check your internet connection and try again");

                            } else if (error instanceof NetworkError) {

                                showLoginError("Check your internet connection and try again");
                            } else if (error instanceof ParseError) {
                                showLoginError("Check your internet connection and try again");
                            }
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("token", auth_token);
                            return params;
                        }

                    };
                    queue.add(unvoteRequest);
                    unvoteRequest.setRetryPolicy(new DefaultRetryPolicy(
                            10000,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));



                }
            }
        });
    }

    /**
     * Shows a SweetAlert error dialog with the fixed title "error"; every request failure in this
     * activity uses it, not only login failures.
     */
    private void showLoginError(String error_content) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(error_content)
                .show();
    }

    /**
     * The activity is handed to the adapter as a click listener, but clicks that reach it here do
     * nothing.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Asks for confirmation first. Cancel only closes the dialog, while confirm closes it and
     * calls delete_image with the same position.
     */
    public void del_image(final int position) {
       Log.d("pos",""+position);
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Delete image")
                .setContentText("Do you want to delete this image ?")
                .setCancelText("Cancel")
                .setConfirmText("Delete")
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
                        sDialog.dismiss();
                        delete_image(position);
                    }
                })
                .show();


    }

    /**
     * Sends a DELETE for the image at the given position with the token header. On success it
     * opens AlbumShowActivity with the album id, album title and a "from_delo" flag; this activity
     * is not finished. Errors are mapped the same way as for votes.
     */
    private void delete_image(final int imagePosition) {
        // The id is read now, so the URL targets the image at this position when the request is
        // built.
        int imageId=images.get(imagePosition).getId();

        dialog = new SpotsDialog(ImageShowActivity.this,"Deleting image ..");
        dialog.show();

        // For example, id 7 gives "/images/7.json", the same path the gallery GET uses for its own
        // image.
        String del_for_image_url = OptlarCon.OPTLAR_URl_PRODUCTION+"/images/" + imageId + ".json";
        RequestQueue queue = Volley.newRequestQueue(ImageShowActivity.this);
        StringRequest deleteRequest = new StringRequest(Request.Method.DELETE, del_for_image_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Intent i = new Intent(ImageShowActivity.this, AlbumShowActivity.class);
                        // The album fields are read from the list when the response arrives, using
                        // the same position.
                        i.putExtra("album_id", images.get(imagePosition).getAlbum_id());
                        i.putExtra("album_name", images.get(imagePosition).getAlbum_title());
                        // The flag is sent as the string "true", not as a boolean extra.
                        i.putExtra("from_delo", "true");
                        Log.d("imagomove", "moving");
                        startActivity(i);

                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error);
                dialog.dismiss();
                // A timeout gives the connection message; a NoConnectionError with status 401, 404
                // or 422 gives the refusal message, and other statuses show nothing.
                if (error instanceof TimeoutError) {
                    showLoginError("Check your internet connection and try again");
                } else if (error instanceof NoConnectionError) {
                    NetworkResponse response = error.networkResponse;
                    Log.v("reponse status", response + " ");
                    if (response != null) {
                        switch (response.statusCode) {

                            case 401:
                            case 404:
                            case 422:
                                showLoginError("You can't remove this image right now");
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Without a response, the exact message text again separates a refusal
                        // from a connection problem.
                        if (error.getMessage().equalsIgnoreCase("java.io.IOException: No authentication challenges found")) {
                            showLoginError("You can't remove this image right now");
                        } else
                            showLoginError("Check your internet connection and try again");

                    }
                } else if (error instanceof AuthFailureError) {
                    // Any AuthFailureError is reported as a refusal to remove the image.
                    showLoginError("You can't remove  this image right now");

                } else if (error instanceof ServerError) {
                    showLoginError("Check your internet connection and try again");

                } else if (error instanceof NetworkError) {

                    showLoginError("Check your internet connection and try again");
                } else if (error instanceof ParseError) {
                    showLoginError("Check your internet connection and try again");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", auth_token);
                return params;
            }

        };
        queue.add(deleteRequest);
        // Same policy: one attempt with a 10000 ms timeout.
        deleteRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }
}
