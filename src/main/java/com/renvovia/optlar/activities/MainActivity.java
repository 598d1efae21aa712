/*
 * Hosts the main screens in a content frame behind a navigation drawer, whose list has the user's
 * header at position 0 and the thirteen TITLES at positions 1 to 13. selectItem maps a drawer
 * position to a new fragment and replaces the content. openFromIntent chooses the first screen
 * from a noti_type extra, both on first creation and on each new intent. Badge counts for the
 * Inbox, Trust requests, Notifications and Profile views rows are read from UserData, and they are
 * redrawn by notifying the drawer adapter whenever they change. On resume the activity refreshes
 * the header, registers with the socket.io server and, if no client exists, opens a Faye client
 * subscribed to the user's secret channel. Live messages from it raise the unread count and are
 * passed to a visible InboxFragment; onStop drops both connections.
 */
package com.renvovia.optlar.activities;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.mainFragments.ContactUsFragment;
import com.renvovia.optlar.activities.mainFragments.HelpFragment;
import com.renvovia.optlar.activities.mainFragments.HomeFragment;
import com.renvovia.optlar.activities.mainFragments.InboxFragment;
import com.renvovia.optlar.activities.mainFragments.NotificationsFragment;
import com.renvovia.optlar.activities.mainFragments.PeopleFragment;
import com.renvovia.optlar.activities.mainFragments.PowerFragment;
import com.renvovia.optlar.activities.mainFragments.QuestionsFragment;
import com.renvovia.optlar.activities.mainFragments.RequestsFragment;
import com.renvovia.optlar.activities.mainFragments.SearchSettingsFragment;
import com.renvovia.optlar.activities.mainFragments.SettingsFragment;
import com.renvovia.optlar.activities.mainFragments.ViewsFragment;
import com.renvovia.optlar.activities.mainFragments.VipFragment;
import com.renvovia.optlar.fayeFiles.FayeClient;
import com.renvovia.optlar.fayeFiles.FayeClientListener;
import com.renvovia.optlar.fayeFiles.MetaMessage;
import com.renvovia.optlar.myclasses.UserData;
import com.squareup.picasso.Picasso;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: a navigation drawer over the main fragments. Drawer position 0 is the header (the user's own
 * profile); positions 1..13 are the screens below, in the order of TITLES (callers fix 1, 2, 7, 9, 10 and 11).
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Indexed by drawer position minus one, because the header takes list position 0; e.g. drawer
     * position 3 is TITLES[2], "Inbox".
     */
    private static final String[] TITLES = {"Home", "People", "Inbox", "Trust requests", "Notifications",
            "Profile views", "Search settings", "Questions", "Coins", "Vip", "Contact us", "Help", "Settings"};

    /**
     * Both drawer references are set in onCreate and used by every method that closes the drawer
     * or checks a row.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private ArrayAdapter<String> mDrawerAdapter;
    private TextView mUserName;
    private ImageView mUserImage;
    private UserData mUserData;
    private FayeClient mFayeClient;
    private Socket mSocket;

    {
        try {
            mSocket = IO.socket(OptlarCon.SOCKET_PRODUCTION, OptlarCon.SOCKET_OPTIONS);
        } catch (URISyntaxException e) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mUserData = new UserData(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Inflated with the list as parent but not attached, so it gets list layout params;
        // addHeaderView then makes it list position 0.
        View header = getLayoutInflater().inflate(R.layout.drawer_header, mDrawerList, false);
        mUserName = (TextView) header.findViewById(R.id.drawerUserName);
        mUserImage = (ImageView) header.findViewById(R.id.drawerUserImage);
        mDrawerList.addHeaderView(header);

        // The adapter counts from 0 without the header, so adapter position p is drawer position p
        // + 1.
        mDrawerAdapter = new ArrayAdapter<String>(this, R.layout.drawer_list_item, R.id.drawerItemTitle, TITLES) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView badge = (TextView) row.findViewById(R.id.drawerItemCount);
                int count = 0;
                // position + 1 converts to the drawer numbering used by selectItem: 3 Inbox, 4
                // Trust requests, 5 Notifications, 6 Profile views; every other row gets 0.
                switch (position + 1) {
                    case 3: count = mUserData.getUnreadMessagesCount(); break;
                    case 4: count = mUserData.getRequestsCount(); break;
                    case 5: count = mUserData.getNotificationsCount(); break;
                    case 6: count = mUserData.getViewsCount(); break;
                }
                badge.setText("" + count);
                // A zero count hides the badge. Rows are recycled, so the visibility must be set
                // on every call or a reused row would keep an old badge.
                badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                return row;
            }
        };
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position counts the header, so 0 is the header and 1 to 13 pass straight to
                // selectItem.
                if (position == 0) {
                    // the header opens the user's own profile
                    Intent intent = new Intent(MainActivity.this, ProfileShowActivity.class);
                    intent.putExtra("profile_id", mUserData.getProfileId());
                    intent.putExtra("profile_name", mUserData.getFirstName());
                    startActivity(intent);
                    mDrawerLayout.closeDrawer(mDrawerList);
                } else {
                    selectItem(position);
                }
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Only on first creation; after recreation the fragment manager restores the fragment that
        // was shown.
        if (savedInstanceState == null) {
            openFromIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        openFromIntent(intent);
    }

    // a pushed notification (MyGcmListenerService) names the screen to open; none opens Home
    private void openFromIntent(Intent intent) {
        String noti_type = intent.getStringExtra("noti_type");
        // Maps noti_type to drawer positions: msg opens 3 (Inbox), rq 4, nots 5 and vs 6; any
        // other value opens 1 (Home).
        if ("msg".equals(noti_type)) {
            selectItem(3);
        } else if ("rq".equals(noti_type)) {
            selectItem(4);
        } else if ("nots".equals(noti_type)) {
            selectItem(5);
        } else if ("vs".equals(noti_type)) {
            selectItem(6);
        } else {
            selectItem(1);
        }
    }

    /**
     * Shows a fresh fragment for the drawer position, even when that position is already shown
     * (HomeFragment reloads itself this way).
     */
    public void selectItem(int position) {
        Fragment fragment;
        switch (position) {
            case 1: fragment = new HomeFragment(); break;
            case 2: fragment = new PeopleFragment(); break;
            case 3: fragment = new InboxFragment(); break;
            case 4: fragment = new RequestsFragment(); break;
            case 5: fragment = new NotificationsFragment(); break;
            case 6: fragment = new ViewsFragment(); break;
            case 7: fragment = new SearchSettingsFragment(); break;
            case 8: fragment = new QuestionsFragment(); break;
            case 9: fragment = new PowerFragment(); break;
            case 10: fragment = new VipFragment(); break;
            case 11: fragment = new ContactUsFragment(); break;
            case 12: fragment = new HelpFragment(); break;
            case 13: fragment = new SettingsFragment(); break;
            // Positions outside 1 to 13, including the header's 0, change nothing.
            default: return;
        }
        // allowing state loss: SearchSettingsFragment calls this from a Volley callback
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
        // setItemChecked takes a ListView position, which counts the header, so drawer position p
        // checks exactly row p.
        mDrawerList.setItemChecked(position, true);
        // position - 1 is always in range here, because only 1 to 13 get past the switch.
        setTitle(TITLES[position - 1]);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /** Called by ViewsFragment ("views") and NotificationsFragment ("notifs") once their list is seen. */
    public void resetCount(String which) {
        // Any other value resets nothing but still redraws the drawer.
        if (which.equals("views")) {
            mUserData.setViewsCount(0);
        } else if (which.equals("notifs")) {
            mUserData.setNotificationsCount(0);
        }
        // Redraws the rows so the zeroed badge disappears.
        mDrawerAdapter.notifyDataSetChanged();
    }

    private void updateHeader() {
        // Runs on every resume, so a name or picture changed on another screen shows when the user
        // returns.
        mUserName.setText(mUserData.getFirstName());
        String thumb = mUserData.getThumbImage();
        // Only a value starting with http is loaded; null or anything else leaves the current
        // image in place.
        if (thumb != null && thumb.startsWith("http")) {
            Picasso.with(this).load(thumb).fit().placeholder(R.drawable.image_bg).into(mUserImage);
        }
        mDrawerAdapter.notifyDataSetChanged();
    }

    // a message for the user arrived live: count it, and hand it on to the inbox when it is shown
    private void onLiveMessage(String folder_name, int conv_id, String body) {
        // The count is stored in UserData, so the Inbox badge shows it after the adapter redraw.
        mUserData.setUnreadMessagesCount(mUserData.getUnreadMessagesCount() + 1);
        mDrawerAdapter.notifyDataSetChanged();
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // isVisible leaves out an InboxFragment that is attached but not currently shown.
        if (shown instanceof InboxFragment && shown.isVisible()) {
            ((InboxFragment) shown).increaseFolderCount(folder_name);
            ((InboxFragment) shown).update_folder_and_conv(folder_name, conv_id, body);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateHeader();
        // Connects only if needed, then registers the user with add_user on every resume.
        if (!mSocket.connected()) {
            mSocket.connect();
        }
        JSONObject user_msg = new JSONObject();
        try {
            user_msg.put("id", mUserData.getUserId());
            user_msg.put("secret", mUserData.getSecret());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSocket.emit("add_user", user_msg);

        // At most one Faye client exists at a time. onStop disconnects and nulls it, so the next
        // onResume after a stop builds a new one, while a pause without a stop keeps the running
        // client.
        if (mFayeClient == null) {
            mFayeClient = new FayeClient(OptlarCon.FAYE_PRODUCTION + "/faye", new MetaMessage());
            mFayeClient.setListener(new FayeClientListener() {
                @Override
                public void onConnectedServer(FayeClient fc) {
                    //subscribe to the user's own channel using the user secret
                    fc.subscribeChannel("/" + mUserData.getSecret());
                }

                @Override
                public void onDisconnectedServer(FayeClient fc) {
                }

                @Override
                public void onReceivedMessage(FayeClient fc, String msg) {
                    try {
                        final JSONObject received = new JSONObject(msg);
                        // Only updatemsgsapi messages are used. Other types, and messages missing
                        // any field read here, are dropped; the failed ones are logged.
                        if (received.getString("type").equals("updatemsgsapi")) {
                            final int conv_id = received.getInt("id");
                            final String folder_name = received.getString("folder_name");
                            final String body = received.getJSONObject("msg").getString("body");
                            // The values are parsed here and the UI update is posted through
                            // runOnUiThread, which lets onLiveMessage touch views and the adapter.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onLiveMessage(folder_name, conv_id, body);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        Log.d("MainActivity", "faye message ignored: " + e);
                    }
                }
            });
            mFayeClient.connectServer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSocket.connected()) {
            // The socket is dropped on each pause; the Faye client stays until onStop.
            mSocket.disconnect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSocket.connected()) {
            mSocket.disconnect();
        }
        if (mFayeClient != null) {
            // also closes a client still connecting
            mFayeClient.disconnectServer();
            mFayeClient = null;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState after the activity's state is restored makes the toggle icon match whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items fall
        // through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
