/*
 * Shows the pages of EditProfilePagerAdapter in a swipeable ViewPager under a sliding tab strip,
 * and keeps a Socket.IO connection open only while the screen is in the foreground. The socket is
 * built once in the constructor. onResume connects it and announces the user with an add_user
 * message, and onPause or onStop disconnects it, so each return to the foreground registers the
 * user again. The toolbar home button behaves like Back.
 */
package com.renvovia.optlar.activities;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.astuetz.PagerSlidingTabStrip;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.renvovia.optlar.R;
import com.renvovia.optlar.controllers.EditProfilePagerAdapter;
import com.renvovia.optlar.myclasses.UserData;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener {

    private ViewPager mViewPager;
    private EditProfilePagerAdapter mPagerAdapter;
    private PagerTabStrip mPagerTabStrip;
    private FragmentTabHost mTabHost;

    public ProfileEditActivity(){
        try {
            // The socket object is created here but not connected; connecting is left to onResume.
            mSocket = IO.socket(OptlarCon.SOCKET_PRODUCTION, OptlarCon.SOCKET_OPTIONS);
        } catch (URISyntaxException e) {}
    }

    private Socket mSocket;

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onStop both disconnect, and this check turns the second call into a no-op.
        if(mSocket.connected()) {
            mSocket.disconnect();
        }
    }


    @Override
    public void onStop(){
        super.onStop();
        Log.v("activity_status", "disconnected");
        if(mSocket.connected()) {
            mSocket.disconnect();
        }
    }




    @Override
    protected void onResume() {
        super.onResume();
        Log.v("activity_status", "resume");
        // Connect first, then send add_user with the stored id and secret; this runs on every
        // resume, so each reconnect is announced again.
        if (!mSocket.connected())
            mSocket.connect();
        UserData nUserData = new UserData(ProfileEditActivity.this);
        JSONObject user_msg = new JSONObject();
        // If put fails, the error is printed and add_user is still emitted with whatever fields
        // were set.
        try {
            user_msg.put( "id", nUserData.getUserId() );
            user_msg.put( "secret", nUserData.getSecret());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("user_msg", user_msg.optString("id") + "");
        mSocket.emit("add_user",user_msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        // Initialize the ViewPager and set an adapter
        mPagerAdapter = new EditProfilePagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.vpPager);
        mViewPager.setAdapter(mPagerAdapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // The strip is bound after setAdapter because it builds its tabs from the pager's adapter.
        tabs.setViewPager(mViewPager);

    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The action bar's up/home item acts like the Back key; every other item goes to the
            // default handling, whose result is returned.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
