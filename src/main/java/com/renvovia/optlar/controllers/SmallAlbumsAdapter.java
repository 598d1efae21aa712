/*
 * Shows a grid or list of a user's albums, one row per Album, with a capitalised name, image count
 * and cover picture. A tap on a row turns the album's JSON image array into an Image[] and starts
 * AlbumShowActivity with it, plus the album id and name. The albums array is fixed when the
 * adapter is built.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.AlbumShowActivity;
import com.renvovia.optlar.models.Album;
import com.renvovia.optlar.models.Image;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallAlbumsAdapter extends BaseAdapter {

    TextView profileUserName, profileImagesCount,profileOnline;
    ImageView profileImage;

    private Context mContext;
    /**
     * Array passed in by the caller; getCount and getView index it directly, so its length is the
     * row count.
     */
    private Album[] mAlbums;

    public static class ViewHolder {

    }

    public SmallAlbumsAdapter(Context context, Album[] albums) {
        mContext = context;
        mAlbums = albums;
    }

    @Override
    public int getCount() {
        return mAlbums.length;
    }

    @Override
    public Object getItem(int position) {
        return mAlbums[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated each time, ignoring convertView.
        View row = LayoutInflater.from(mContext).inflate(R.layout.small_albums_list_item, null);

        profileUserName = (TextView) row.findViewById(R.id.textView1);
        profileImage = (ImageView) row.findViewById(R.id.imageView1);
        profileOnline = (TextView) row.findViewById(R.id.onlineLabel);
        profileImagesCount = (TextView) row.findViewById(R.id.imagesCount);

        final Album album = mAlbums[position];
        // Upper-cases only the first character, e.g. "summer" becomes "Summer"; the name needs at
        // least one character or substring throws.
        String cap_name = album.getName().substring(0, 1).toUpperCase() + album.getName().substring(1);

        profileUserName.setText(cap_name);
        profileImagesCount.setText(""+album.getImages_count());


        // "empty" marks an album with no cover, so the bundled no-photos drawable is loaded
        // through Picasso with the same placeholder and fit settings.
        if (album.getMain_image().equals("empty")) {

            Picasso.with(mContext)
                    .load(R.drawable.no_photos)
                    .noFade()
                    .placeholder(R.drawable.image_bg)
                    .fit()
                    .into(profileImage);
        } else {
            Log.d("my url", album.getMain_image().toString());

            Picasso.with(mContext)
                    .load(album.getMain_image())
                    .noFade()
                    .placeholder(R.drawable.image_bg)
                    .fit()
                    .into(profileImage);
        }

        // The image array is built only when the row is tapped, from the album's JSON each time.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AlbumShowActivity.class);
                // The output array is sized to the JSON array length, so every index the loop
                // visits has a slot.
                int num_imgs = album.getAlbum_images().length();

                Image[] my_images = new Image[num_imgs];
                for(int iter=0; iter < album.getAlbum_images().length(); iter++){
                    JSONObject current_img = null;
                    // If reading one image fails, that slot stays null when getJSONObject throws,
                    // or stays partly filled when a later field is missing; the loop then moves on
                    // to the next image.
                    try {
                        current_img = album.getAlbum_images().getJSONObject(iter);
                        my_images[iter] = new Image();
                        my_images[iter].setId(current_img.getInt("id"));
                        my_images[iter].setConfirmed(current_img.getBoolean("confirmed"));
                        my_images[iter].setImage_url(current_img.getString("url"));
                        my_images[iter].setOwner(current_img.getBoolean("owner"));

                        // isNull is true both for a missing "voter" key and for an explicit JSON
                        // null, and both are stored as false.
                        if(current_img.isNull("voter")){
                            my_images[iter].setVoter(false);
                        }else{
                            my_images[iter].setVoter(current_img.getBoolean("voter"));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The whole Image[] goes into the intent as one extra alongside the album id and
                // name.
                intent.putExtra("images", my_images);
                intent.putExtra("album_id", album.getId());
                intent.putExtra("album_name", album.getName());
                mContext.startActivity(intent);

            }
        });


        return row;
    }
}
