/*
 * Shows one album's pictures in a grid and lets the owner delete a picture or make it the profile
 * picture. onCreate reads the album id, the album name and an optional parcelled picture array
 * from the intent. It shows the parcelled pictures at once, unless they are absent, from_delo is
 * "true", or any picture belongs to the user; in those cases getAlbumData fetches the album and
 * rebuilds the list. The images list goes to ImagesAdapter together with this activity, and
 * imageRequest later edits that same list by position before asking the adapter to redraw. A
 * socket.io connection is opened and registered on resume and dropped on pause and stop.
 */
package com.renvovia.optlar.activities;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.renvovia.optlar.R;
import com.renvovia.optlar.controllers.ImagesAdapter;
import com.renvovia.optlar.models.Image;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;
import com.squareup.picasso.Picasso;

import dmax.dialog.SpotsDialog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An album's pictures in a grid (ImagesAdapter); the owner deletes a picture or makes it the profile picture.
 */
public class AlbumShowActivity extends AppCompatActivity {

    /**
     * Read once from UserData in onCreate and sent as the token header of the album load and as
     * the first argument of each CustomJsonObjectRequest.
     */
    String auth_token;
    int album_id;
    String album_name;
    /**
     * Backs the grid. It stays null until the intent supplies usable pictures or getAlbumData
     * parses the server's answer, and each reload replaces it with a new list.
     */
    private ArrayList<Image> images;
    private ImagesAdapter mAdapter;
    private GridView mGridView;
    private ProgressBar mProgressBar;
    private LinearLayout mErrorLayout;
    /**
     * Holds the waiting dialog of the latest imageRequest; each request overwrites it, and both
     * the success and the error callbacks dismiss it.
     */
    private AlertDialog dialog;
    private Socket mSocket;

    {
        // IO.socket only builds the client here in the instance initializer, before onCreate runs;
        // onResume is what connects it.
        try {
            mSocket = IO.socket(OptlarCon.SOCKET_PRODUCTION, OptlarCon.SOCKET_OPTIONS);
        } catch (URISyntaxException e) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_show);
        auth_token = new UserData(this).getAuth();
        mGridView = (GridView) findViewById(R.id.albumGrid);
        // The empty-text view shows in place of the grid while no adapter is set and whenever the
        // adapter holds no pictures, as with an album that loads with zero pictures.
        mGridView.setEmptyView(findViewById(R.id.albumEmptyText));
        mProgressBar = (ProgressBar) findViewById(R.id.albumProgressBar);
        mErrorLayout = (LinearLayout) findViewById(R.id.errorLayout);
        // Tapping the error layout retries the load; getAlbumData hides the layout again as its
        // first step.
        mErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAlbumData();
            }
        });

        Bundle extras = getIntent().getExtras();
        // getInt gives 0 when the album_id extra is missing, and that 0 then goes into the request
        // path.
        album_id = extras.getInt("album_id");
        album_name = extras.getString("album_name");
        if (album_name != null && !album_name.isEmpty()) {
            // Upper-cases only the first character for the title; the guard keeps substring(0, 1)
            // from throwing on an empty name.
            setTitle(album_name.substring(0, 1).toUpperCase() + album_name.substring(1));
        }
        Parcelable[] parcels = getIntent().getParcelableArrayExtra("images");
        boolean owner = false;
        // The parcelled pictures are ignored when from_delo is the string "true". That leaves
        // images null and forces a server load.
        if (parcels != null && !"true".equals(extras.getString("from_delo"))) {
            // Arrays.copyOf with Image[].class casts each Parcelable into an Image array. Wrapping
            // it in a new ArrayList makes the list resizable, which the DELETE branch of
            // imageRequest needs for remove.
            images = new ArrayList<Image>(Arrays.asList(Arrays.copyOf(parcels, parcels.length, Image[].class)));
            for (Image image : images) {
                // owner becomes true as soon as one picture is the user's. For other members'
                // albums the cleared flags stay false, so no picture is offered as a
                // profile-picture candidate or marked as the current one.
                owner = owner || image.isOwner();
                image.setAlbum_is_main(false);
                image.setInview(false);
            }
        }
        // the parcel lacks the owner flags (main album, profile picture): an own album is loaded with them
        if (images == null || owner) {
            // A null list (no parcel, or from_delo set) or an owned album both take the network
            // path; only a parcelled album of another member is shown directly.
            getAlbumData();
        } else {
            showImages();
        }
    }

    private void showImages() {
        // Builds a new adapter over the current images list; this is the same list object that
        // imageRequest later edits in place.
        mAdapter = new ImagesAdapter(this, images, this);
        mGridView.setAdapter(mAdapter);
    }

    /*
     * GET /albums/{id}.json (header token) answers:
     * {"album": {"id", "name", "is_main" (bool: the owner's main album, whose pictures can be the profile picture),
     *            "album_images": [{"id", "url", "confirmed", "owner", "voter" (bool or null),
     *                              "inview" (bool: it is the profile picture)}]}}
     */
    private void getAlbumData() {
        // The progress bar shows and the error layout hides before the request, so a retry started
        // from the error layout begins from a clean screen.
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.INVISIBLE);
        // A new RequestQueue is created on every call rather than shared across requests.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest getRequest = new StringRequest(Request.Method.GET, OptlarCon.OPTLAR_URl_PRODUCTION + "/albums/" + album_id + ".json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        try {
                            JSONObject album = new JSONObject(response).getJSONObject("album");
                            JSONArray jsonImages = album.getJSONArray("album_images");
                            // A fresh list replaces any earlier one, so a reload never duplicates
                            // pictures; it is filled completely before showImages hands it to a
                            // new adapter.
                            images = new ArrayList<Image>();
                            for (int i = 0; i < jsonImages.length(); i++) {
                                JSONObject jsonImage = jsonImages.getJSONObject(i);
                                Image image = new Image();
                                image.setId(jsonImage.getInt("id"));
                                image.setImage_url(jsonImage.getString("url"));
                                image.setConfirmed(jsonImage.getBoolean("confirmed"));
                                image.setOwner(jsonImage.getBoolean("owner"));
                                // voter may be JSON null; both null and false give false.
                                image.setVoter(!jsonImage.isNull("voter") && jsonImage.getBoolean("voter"));
                                // optBoolean gives false when inview is missing or not a boolean.
                                image.setInview(jsonImage.optBoolean("inview"));
                                // The album-level is_main, id and name are copied onto every
                                // picture, because each Image carries its own album data.
                                image.setAlbum_is_main(album.getBoolean("is_main"));
                                image.setAlbum_id(album_id);
                                image.setAlbum_title(album.getString("name"));
                                images.add(image);
                            }
                            showImages();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mErrorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", "error => " + error.toString());
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", auth_token);
                return params;
            }
        };
        // A 10 second timeout with 0 retries means a slow or failed request reaches the error
        // listener once rather than being sent again.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(getRequest);
    }

    /**
     * Loads url into v, scaled to the view by fit(), with image_bg as the placeholder. The cell's
     * progress bar is hidden whether the load succeeds or fails.
     */
    public void update_image(ImageView v, String url, final ProgressBar progress) {
        Picasso.with(this)
                .load(url)
                .fit()
                .noFade()
                .placeholder(R.drawable.image_bg)
                .into(v, new com.squareup.picasso.Callback() {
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

    /**
     * Nothing is sent until the user confirms; position and imageId are captured for the DELETE
     * request that follows.
     */
    public void del_image(final int position, final int imageId) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Delete image")
                .setContentText("Do you want to delete this image ?")
                .setCancelText("Cancel")
                .setConfirmText("Delete")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // cancel only closes the dialog; no request is made.
                        sDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        imageRequest(Request.Method.DELETE, "/images/" + imageId + ".json", "Deleting image ..", position);
                    }
                })
                .show();
    }

    /*
     * POST /images/{id}/make_profile.json (body {}) makes the picture the user's profile picture and answers
     * {"main_image": url, "thumb_image": url}.
     */
    public void make_profile(int position, int imageId) {
        imageRequest(Request.Method.POST, "/images/" + imageId + "/make_profile.json", "Changing profile image ..", position);
    }

    // DELETE drops the picture from the grid; POST make_profile marks it as the profile picture
    private void imageRequest(final int method, String path, String wait, final int position) {
        // The given wait text is shown while the request runs.
        dialog = new SpotsDialog(this, wait);
        dialog.show();
        RequestQueue queue = Volley.newRequestQueue(this);
        // Both methods send an empty JSON object as the body; the action lies entirely in the
        // method and path.
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token, method, OptlarCon.OPTLAR_URl_PRODUCTION + path, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                if (method == Request.Method.DELETE) {
                    // Removes by index in the shared list, e.g. with pictures [a, b, c], deleting
                    // position 1 leaves [a, c].
                    images.remove(position);
                } else {
                    // Marks only the chosen picture as the profile picture and clears all others,
                    // e.g. position 2 of four pictures gives false, false, true, false.
                    for (int i = 0; i < images.size(); i++) {
                        images.get(i).setInview(i == position);
                    }
                    UserData mUserData = new UserData(AlbumShowActivity.this);
                    // optString with a fallback keeps the stored image when the answer lacks
                    // main_image or thumb_image.
                    mUserData.setMainImage(response.optString("main_image", mUserData.getMainImage()));
                    mUserData.setThumbImage(response.optString("thumb_image", mUserData.getThumbImage()));
                }
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", "" + error);
                dialog.dismiss();
                new SweetAlertDialog(AlbumShowActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("error")
                        .setContentText(error.networkResponse == null ? "Check your internet connection and try again"
                                : method == Request.Method.DELETE ? "You can't remove this image right now" : "You can't change your profile image right now")
                        .show();
            }
        });
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connects only if not already connected, then registers the user with add_user; both
        // steps run on every resume.
        if (!mSocket.connected()) {
            mSocket.connect();
        }
        UserData nUserData = new UserData(this);
        JSONObject user_msg = new JSONObject();
        try {
            user_msg.put("id", nUserData.getUserId());
            user_msg.put("secret", nUserData.getSecret());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("add_user", user_msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disconnects in both onPause and onStop; the connected() check makes the second call do
        // nothing after onPause has already disconnected.
        if (mSocket.connected()) {
            mSocket.disconnect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSocket.connected()) {
            mSocket.disconnect();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button acts as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
