/*
 * Renders album image thumbnails and wires per-image actions back to the owning AlbumShowActivity.
 * getView asks the activity to load each thumbnail. A tap opens ImageShowActivity for that image
 * id. A long press on the user's own image opens a bottom sheet whose menu depends on whether the
 * image is in the main album and in view; the selected item then calls the activity's delete or
 * make-profile method with the row position and the image id.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.AlbumShowActivity;
import com.renvovia.optlar.activities.ImageShowActivity;
import com.renvovia.optlar.models.Image;

import java.util.ArrayList;

public class ImagesAdapter extends BaseAdapter {



    private Context mContext;

    private ArrayList<Image> mimages;

    /**
     * These widget fields are reassigned on each getView call and only refer to the latest row.
     */
    private ImageView mImage;

    private ProgressBar mProgressBar;

    TextView mIsProfileImage;

    private AlbumShowActivity mActivity;

    public ImagesAdapter(Context context, ArrayList<Image> images, AlbumShowActivity albumShowActivity) {
        mContext = context;
        mimages = images;
        mActivity = albumShowActivity;
    }


  @Override
  public int getCount() {
    return mimages.size();
  }

  @Override
  public Object getItem(int position) {
    return mimages.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

      View view = LayoutInflater.from(mContext).inflate(R.layout.image_list_item, null);

      // now we make our references accessible in memory
      mImage = (ImageView) view.findViewById(R.id.imageView1);
      mProgressBar = (ProgressBar) view.findViewById(R.id.albumImageProgressbar);
      mIsProfileImage = (TextView) view.findViewById(R.id.isProfileImage);

      Image image = mimages.get(position);
      // The profile-image marker appears only for the owner's own image in the main album whose
      // inview flag is set.
      if(image.isOwner() && image.getAlbum_is_main() && image.getInview()) {
          mIsProfileImage.setVisibility(View.VISIBLE);
      }
      mActivity.update_image(mImage, image.getImage_url(), mProgressBar);


      // myImage and position are final so the listener and the click handlers below can capture
      // this row's image.
      final Image myImage = image;
      final BottomSheetListener bListener = new BottomSheetListener() {
          @Override
          public void onSheetShown() {

          }

          @Override
          public void onSheetItemSelected(MenuItem menuItem) {

              // deleti and makeprofileimage are the item ids of the image option menus; any other
              // item is ignored.
              switch(menuItem.getItemId()) {
                  case R.id.deleti:
                      mActivity.del_image(position, myImage.getId());
                      break;
                  case R.id.makeprofileimage:

                      Log.e("itemclicked", "makeprofile");
                      mActivity.make_profile(position, myImage.getId());
                      break;
                  default:
                      break;
              }
          }

          @Override
          public void onSheetDismissed(int i) {

          }
      };


      view.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
              Log.e("postyfromimagelong", "" + myImage.getId());
              // Owner in the main album: the image_optionss menu when the image is in view,
              // otherwise image_options; owner in any other album: the delete-only menu;
              // non-owners get no sheet.
              if(myImage.isOwner() && myImage.getAlbum_is_main()) {
                  if (myImage.getInview()) {
                      new BottomSheet.Builder(mActivity).setSheet(R.menu.image_optionss).setListener(bListener).show();
                  } else {
                      new BottomSheet.Builder(mActivity).setSheet(R.menu.image_options).setListener(bListener).show();
                  }

              } else if(myImage.isOwner()) {
                  new BottomSheet.Builder(mActivity).setSheet(R.menu.image_options_del_only).setListener(bListener).show();
              }
              // Returning true consumes the long press even when no sheet is shown, so a plain
              // click does not also fire.
              return true;
          }
      });
      view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

              Log.e("postyfromimage", "" + myImage.getId());

              Intent intent = new Intent(mActivity, ImageShowActivity.class);
              intent.putExtra("image_id", myImage.getId());
              mActivity.startActivity(intent);
          }
      });
      return view;

    }

}
