/*
 * Shows one conversation and keeps it live while on screen. onCreate reads the conversation id and
 * partner name from the intent, sets up the emoticon keyboard and the profile buttons, and calls
 * getData; its reply builds mMessages and then updateDisplay fills the header, list and load-more
 * header. Sending, retrying, paging in older messages and Faye pushes all change mMessages and
 * then notify the adapter that reads it. onResume connects Socket.IO and Faye and starts a
 * two-second mark-as-read loop, which onStop ends. Every request goes through one lazily created
 * Volley queue that onDestroy stops.
 */
package com.renvovia.optlar.activities;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.FlipHorizontalAnimation;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.github.underscore.$;
import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.bean.EmoticonBean;
import com.keyboard.view.EmoticonsEditText;
import com.keyboard.view.EmoticonsToolBarView;
import com.keyboard.view.I.IView;
import com.renvovia.optlar.R;
import com.renvovia.optlar.controllers.MessageListAdapter;
import com.renvovia.optlar.fayeFiles.FayeClient;
import com.renvovia.optlar.fayeFiles.FayeClientListener;
import com.renvovia.optlar.fayeFiles.MetaMessage;
import com.renvovia.optlar.models.Message;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;
import com.renvovia.optlar.utils.EmoticonsUtils;
import com.renvovia.optlar.utils.ImMsgBean;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.vdurmont.emoji.EmojiParser;

import dmax.dialog.SpotsDialog;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to show all messages in a conversation
 */
public class ConversationShowActivity extends ActionBarActivity
{
    
    //tag
    private static final String TAG = ConversationShowActivity.class.getSimpleName();
    
    /**
     * Partner name with its first letter upper-cased. onCreate sets it, and it is used for the
     * title, the header name and the extra passed to the profile screen.
     */
    String cap;
    
    //our user authentication token
    String auth_token;
    
    //conversation id
    int conversation_id;
    
    //conversation other parties profile id
    int pt_profile_id;
    
    //conversation profile name
    String profile_name;
    
    /**
     * Paging state taken from the server. getData and every loadOldMessages reply overwrite both
     * values. The next older page asked for is current_page + 1, and the load-more header is shown
     * only while total_pages is above current_page.
     */
    int total_pages;
    /**
     * Stays at the value of the last page received, so a failed load_more request leaves it
     * unchanged and the next tap asks for the same page again.
     */
    int current_page;
    
    /**
     * Raw message array of the first page, parsed once into mMessages by getData.
     */
    JSONArray messages;
    /**
     * Partner object from the first page. Its secret names the partner's Faye channel when
     * publishing, and its vip flag hides the online line in updateDisplay.
     */
    JSONObject pt;
    /**
     * Whole first-page reply. updateDisplay reads it again for pt_online and pt_online_normal, so
     * it must be set before updateDisplay runs.
     */
    JSONObject data;
    
    /**
     * Partner secret, also kept as a field when the first page arrives; publishing reads it from
     * pt directly.
     */
    String pt_secret;
    /**
     * Avatar URL. It stays empty when sending is blocked, and an empty value makes updateDisplay
     * skip loading the avatar.
     */
    String pt_image = "";
    /**
     * Folder name from the fol_name key, sent as folder_name in the updatemsgsapi payload after
     * each delivered message.
     */
    String pt_folder_name;
    
    //boolean to indicate if profile is favorite
    Boolean in_fav = false;
    
    //boolean to indicate if the favorite icon is currently animating
    Boolean fav_is_animated = false;
    
    // vip pt
    Boolean pt_vip;

    // one request queue for the screen, stopped when it is destroyed
    RequestQueue queue;
    
    //progress bar of the messages
    private ProgressBar mloadingProgressBar;
    /**
     * Error layout shown when the first page fails to load; tapping it runs getData again.
     */
    private LinearLayout mErrorLayout;
    /**
     * Partner header row, kept hidden from the start of getData until updateDisplay shows it.
     */
    private RelativeLayout mConvHeader;
    
    /**
     * Bottom area, hidden during loading and shown by updateDisplay with the other content views.
     */
    private LinearLayout mBottomLayout;
    private ListView chatListView;
    private ImageView conv_avatar;
    private TextView conv_user_name;
    private TextView conv_online;
    /**
     * Adapter over mMessages, created in updateDisplay. It is null until the first page arrives,
     * which is why the send, receive and seen paths check it before notifying.
     */
    private MessageListAdapter listAdapter;
    /**
     * Read only by the scroll check built in onScrollListener; no code in this class changes it
     * from 0.
     */
    private int pageCount=0;
    /**
     * Backing list of the adapter, oldest first. getData builds it from page 1, loadOldMessages
     * inserts older pages at index 0, and sent or pushed messages are appended at the end. Context
     * menu positions map onto it after subtracting the list's header count.
     */
    ArrayList<Message> mMessages;
    
    /**
     * Window layout parameters field; no code in this class assigns or reads it.
     */
    private WindowManager.LayoutParams windowLayoutParams;
    
    /**
     * Progress dialog of the block or report request. Each request replaces it with a new
     * SpotsDialog, and both the success and the error handlers dismiss it.
     */
    private AlertDialog dialog;
    
    
    /**
     * Set from the cant_send key of the first page, and false when that key is missing or null.
     * When true, updateDisplay hides the keyboard and brings cant_send_text to the front.
     */
    boolean cant_send=false;
    private TextView cant_send_text;//shown when messages can't be sent
    
    private boolean keyboardVisible;
    private int keyboardHeight;
    
    /**
     * Socket.IO client created in the instance initializer. onResume connects it and announces the
     * user; onPause and onStop disconnect it.
     */
    private Socket mSocket;
    /**
     * Faye client rebuilt on every onResume. It listens on the user's own secret channel and
     * publishes to the partner's channel after a message is delivered.
     */
    private FayeClient mFayeClient;
    /**
     * Main-looper handler that runs and re-posts myTask.
     */
    private Handler mHandler;
    
    private boolean showingEmoji;
    
    //variable to indicate if profile is currently loading
    private boolean isLoading = false;
    
    //list view header
    View list_header;
    
    //number of received messages not yet marked as seen
    int number_unseen = 0;
    
    /**
     * Label inside the list header. Its text also serves as the busy flag: the header click starts
     * loadOldMessages only while the text is not loading ..
     */
    TextView loadingMoreMsgsText;
    /**
     * Spinner inside the list header, shown while older messages load and hidden when the reply or
     * the error arrives.
     */
    private ProgressBar verySmallLoader;
    
    
    /**
     * Send icon inside the emoticon bar. sendIconWatcher switches it between the plain and the
     * active image depending on whether the input has text.
     */
    ImageView mBtn_send;
    
    LinearLayout mSendBtn;
    /**
     * Emoticon keyboard bar holding the input field, the send button and the emoticon pages. Its
     * send callback is what calls sendMessage.
     */
    XhsEmoticonsKeyBoardBar kv_bar;
    FontAwesomeText sendFontAwesome;
    /**
     * Input field inside kv_bar. OnSendBtnClick reads its text for sendMessage before the bar
     * clears it.
     */
    EmoticonsEditText nEditText;
    
    private ImageView enterChatView1;
    private EditText chatEditText1;
    /**
     * Container of the keyboard inside kv_bar. getData hides it, updateDisplay shows it again, and
     * it is hidden again when sending is blocked.
     */
    private LinearLayout keyboard_layout;


    
    {
        // Runs for each instance before onCreate, so mSocket exists by the time onResume uses it.
        // A malformed URI only ends the catch block and leaves mSocket null.
        try {
            mSocket = IO.socket(OptlarCon.SOCKET_PRODUCTION, OptlarCon.SOCKET_OPTIONS);
        } catch (URISyntaxException e) {
        }
    }

    
    // runnable that runs every two seconds calling the api to mark all messages as read
    Runnable myTask = new Runnable()
    {
        // Re-posts itself after every run. Once onResume posts it, updateConvSeen repeats every
        // 2000 ms on the main looper until onStop removes the callbacks.
        @Override
        public void run()
        {
            updateConvSeen();
            // Going to be back in 2 seconds for repeating the task
            mHandler.postDelayed(myTask , 2000);
        }
    };
    
    //method that runs every 2 seconds to mark all messages as seen
    private void updateConvSeen()
    {
        // No pushed message has arrived since the last successful mark, so nothing is sent. Most
        // ticks of the two-second loop end here.
        if(number_unseen==0)return;
        
        
        // Also skips before the first page has built mMessages, because the success handler walks
        // that list.
        if(mMessages==null || mMessages.size()<=0)return;
        
        //first set values so that you can make request
        HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();
        
        // The conversation id goes in the sel query parameter, and the POST body is an empty JSON
        // object.
        String updateConvUrl = OptlarCon.OPTLAR_URl_PRODUCTION+"/make_read.json?sel="+conversation_id;
        
        // Every request method here creates the shared queue lazily, so whichever runs first
        // creates it and the rest reuse it.
        if (queue == null) queue = Volley.newRequestQueue(ConversationShowActivity.this);
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token, Request.Method.POST, updateConvUrl,new JSONObject(params),new Response.Listener<JSONObject>() {
            
            
            @Override
            public void onResponse(JSONObject response) {
                //here you have to mark all messages as seen
                
                for (int i =0;i<mMessages.size();i++){
                    // Every message still marked unseen, including pushes added after this request
                    // left, is set to seen before the adapter redraws.
                    Message gMessage = mMessages.get(i);
                    if (!gMessage.getIsSeen())
                        gMessage.setIsSeen(true);
                }
                
                if(listAdapter !=null)
                    listAdapter.notifyDataSetChanged();
                
                // Resetting the counter makes the next ticks skip until another push arrives. A
                // push counted between the request and this reply is cleared as well.
                number_unseen = 0;
            }
            
        },new Response.ErrorListener() {
            // Failures are ignored here. number_unseen stays above zero, so the next two-second
            // tick sends the request again.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 10-second timeout with zero retries, the policy every request in this class uses; for
        // this call the two-second loop repeats the attempt instead.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        queue.add(sr);
    }
    
    /**
     * Stops the seen loop and closes both push connections. onResume rebuilds them, so leaving the
     * screen and coming back reconnects everything.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Needed so that myTask stops re-posting itself while the screen is not visible.
        mHandler.removeCallbacks(myTask);
        Log.v("activity_status","disconnected");
        if (mSocket.connected())
        {
            mSocket.disconnect();
        }
        // The null check covers the time before onResume first creates the Faye client.
        if(mFayeClient != null && mFayeClient.isConnectedServer())
        {
            mFayeClient.disconnectServer();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Starts the seen loop 2000 ms after resuming; onStop removes it.
        mHandler.postDelayed(myTask , 2000);
        
        Log.v("activity_status","resume");
        // Reconnects the socket that onPause or onStop dropped, then announces the user under the
        // add_user event with their id and secret.
        if (!mSocket.connected())mSocket.connect();
        UserData nUserData = new UserData(ConversationShowActivity.this);
        
        JSONObject user_msg = new JSONObject();
        try{
            user_msg.put("id",nUserData.getUserId());
            user_msg.put("secret",nUserData.getSecret());
            
        }catch (JSONException e){
            e.printStackTrace();
        }
        mSocket.emit("add_user", user_msg);
        
        // Builds the subscribe extension: an authToken entry is attached to subscribe messages
        // through MetaMessage.
        MetaMessage metaMessage = new MetaMessage();
        final JSONObject extJ = new JSONObject();
        try{
            extJ.put("authToken","YOUR_FAYE_AUTH_TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        metaMessage.setSubscribeExtJSon(extJ);
        // A new client is built on every resume and replaces the one that onStop disconnected.
        mFayeClient = new FayeClient(OptlarCon.FAYE_PRODUCTION+"/faye",metaMessage);
        mFayeClient.setListener(new FayeClientListener() {
            @Override
            public void onConnectedServer(FayeClient fc) {
                Log.d("FayeClient", "Client connected to server:" + fc.isConnectedServer());
                UserData gUserData = new UserData(ConversationShowActivity.this);
                //subscribe to the user's own channel using the user secret
                String secret = gUserData.getSecret();
                // The user's own secret names the channel listened on. Senders publish to "/" plus
                // the partner's secret, so each side hears the other.
                fc.subscribeChannel("/" + secret);
                
            }
            @Override
            public void onDisconnectedServer(FayeClient fc) {
            }
            @Override
            public void onReceivedMessage(FayeClient fc, String msg) {
                Log.d("message is ",msg);
                try{
                    JSONObject receievedMessage = new JSONObject(msg);
                    final String msgType = receievedMessage.getString("type");
                    // getString and getInt throw when type or id is missing; the catch below logs
                    // that push and drops it.
                    final int msgConv = receievedMessage.getInt("id");
                    
                    // Only updatemsgsapi pushes for this conversation become rows. Other types,
                    // such as the updatemsgs payload published alongside it, and other
                    // conversations are ignored here.
                    if(msgType.equals("updatemsgsapi") && msgConv == conversation_id)
                    {
                        // The body arrives HTML-escaped; it is unescaped both for the log and for
                        // the stored message.
                        String msgBody = receievedMessage.getJSONObject("msg").getString("body");
                        
                        Log.d("message body ",StringEscapeUtils.unescapeHtml(msgBody));
                        
                        // Pushes carry no time, so the arrival time is formatted locally as h:mm
                        // a, for example 3:07 PM.
                        Date curDate = new Date();
                        SimpleDateFormat format = new SimpleDateFormat("h:mm a");
                        String created_at = format.format(curDate);
                        
                        final Message newMessage = new Message();
                        newMessage.setBody(StringEscapeUtils.unescapeHtml(msgBody));
                        // Starts unseen so that the next run of myTask posts make_read and then
                        // flips it to seen.
                        newMessage.setIsSeen(false);
                        newMessage.setError_in_sending(false);
                        newMessage.setCreated_at(created_at);
                        newMessage.setDelivered(true);
                        newMessage.setDone_sending(true);
                        newMessage.setEro_send(false);
                        newMessage.setFrom_me(false);
                        newMessage.setFrom_server(true);
                        // Tells updateConvSeen there is something to mark on its next tick.
                        number_unseen++;
                        
                        //add to list adapter
                        ConversationShowActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Before the first page loads there is no adapter, and the push is
                                // dropped rather than added to a list that getData replaces
                                // anyway.
                                if(listAdapter !=null)
                                {
                                    mMessages.add(newMessage);
                                    listAdapter.notifyDataSetChanged();
                                    // Plays the received-message sound. The completion listener
                                    // releases each player when it finishes, so players do not
                                    // build up.
                                    MediaPlayer mp = MediaPlayer.create(ConversationShowActivity.this,R.raw.waterdrop);
                                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.release();
                                        }
                                    });
                                    mp.start();
                                }
                                //try scrolling to bottom
                                scrollMyListViewToBottom();
                                
                            }
                            
                        });
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
        });
        
        if(!mFayeClient.isConnectedServer())
        {
            mFayeClient.connectServer();
        }
        
    }
    
    
    /**
     * Finds the emoticon keyboard views and wires their listeners.
     */
    public void findView() {
        // Relies on setContentView having run and chatListView being assigned, since it attaches a
        // scroll listener to the list; onCreate calls it after both.
        kv_bar = (XhsEmoticonsKeyBoardBar) findViewById(R.id.kv_bar);
        keyboard_layout = (LinearLayout) kv_bar.findViewById(R.id.key_board_l);
        
        // The builder from EmoticonsUtils supplies the emoticon sets that the pages show.
        kv_bar.setBuilder(EmoticonsUtils.getBuilder(this));
        nEditText = (EmoticonsEditText)kv_bar.findViewById(R.id.et_chat);
        nEditText.setSaveFromParentEnabled(false);
        nEditText.setSaveEnabled(true);
        mBtn_send = (ImageView) kv_bar.findViewById(R.id.btn_send);
        mBtn_send.setImageResource(R.drawable.ic_chat_send);
        // sendIconWatcher swaps the send icon according to whether the field is empty.
        nEditText.addTextChangedListener(sendIconWatcher);
        
        kv_bar.addToolView(R.drawable.icon_face_pop);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Fixed tool button on the right side of the bar; a tap deletes from the input through
        // kv_bar.del.
        View toolBtnView = inflater.inflate(R.layout.view_toolbtn_right_simple, null);
        toolBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kv_bar.del();
            }
        });
        kv_bar.addFixedView(toolBtnView, true);
        
        kv_bar.getEmoticonsToolBarView().addOnToolBarItemClickListener(new EmoticonsToolBarView.OnToolBarItemClickListener() {
            @Override
            public void onToolBarItemClick(int position) {
            }
        });
        
        
        kv_bar.getEmoticonsPageView().addIViewListener(new IView() {
            
            @Override
            public void onItemClick(EmoticonBean bean) {
                if (bean.getEventType() == 2) {
                    ImMsgBean imMsgBean = new ImMsgBean();
                    
                    imMsgBean.setContent(bean.getIconUri());
                    imMsgBean.setMsgType(12);
                    chatListView.setSelection(chatListView.getBottom());
                }
            }
            
            @Override
            public void onItemDisplay(EmoticonBean bean) {
                
            }
            
            @Override
            public void onPageChangeTo(int position) {
                
            }
        });
        
        // Whenever the keyboard or emoticon panel opens or closes, the selection moves to the last
        // row after layout, so the newest message stays visible above the panel.
        kv_bar.setOnKeyBoardBarViewListener(new XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener() {
            @Override
            public void OnKeyBoardStateChange(int state, int height) {
                //scroll ListView to bottom after keyboard visible
                chatListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the list so it runs after the list has been resized by the
                        // keyboard change.
                        chatListView.setSelection(chatListView.getAdapter().getCount() - 1);
                    }
                });
            }
            
            @Override
            public void OnSendBtnClick(String msg) {
                // Empty input is ignored here; sendMessage also rejects text that is only
                // whitespace.
                if (!TextUtils.isEmpty(msg)) {
                    ImMsgBean bean = new ImMsgBean();
                    
                    bean.setContent(msg);
                    chatListView.post(new Runnable() {
                        @Override
                        public void run() {
                            chatListView.setSelection(chatListView.getBottom());
                        }
                    });
                    // Sends the field's current text, then clears the field; the clear must come
                    // after the read or nothing would be sent.
                    sendMessage(nEditText.getText().toString());
                    kv_bar.clearEditText();
                }
            }
            
            @Override
            public void OnVideoBtnClick() {
            }
            
            @Override
            public void OnMultimediaBtnClick() {
            }
        });
        
        // Starting a touch scroll on the list collapses the emoticon panel through hideAutoView.
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        kv_bar.hideAutoView();
                        break;
                }
            }
            
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
            }
        });
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_show);
        // Fills the @InjectView fields through the generated injector. The button listeners set
        // below need those fields to be non-null.
        ButterKnife.inject(this);
        
        // Main-looper handler, so myTask runs on the UI thread, where updateConvSeen reads and
        // changes the message list.
        mHandler = new Handler(Looper.getMainLooper());
        cant_send_text = (TextView)findViewById(R.id.cant_send_text);
        conv_avatar   = (ImageView)findViewById(R.id.conv_avatar);
        conv_user_name = (TextView)findViewById(R.id.conv_user_name);
        conv_online = (TextView)findViewById(R.id.conv_online);
        // Without extras, conversation_id stays 0 and cap stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            conversation_id   = extras.getInt("conversation_id");
            profile_name   = extras.getString("conversationUserName");
            // Capitalises the first letter, so anna becomes Anna; an empty name makes substring(0,
            // 1) throw.
            cap = profile_name.substring(0, 1).toUpperCase() + profile_name.substring(1);
            setTitle(cap);
        }
        
        UserData mUserData = new UserData(ConversationShowActivity.this);
        auth_token = mUserData.getAuth();
        mloadingProgressBar = (ProgressBar)findViewById(R.id.convProgressBar);
        mErrorLayout = (LinearLayout)findViewById(R.id.errorLayout);
        mConvHeader = (RelativeLayout)findViewById(R.id.conv_header);
        mBottomLayout = (LinearLayout)findViewById(R.id.bottomlayout);
        chatListView = (ListView)findViewById(R.id.chat_list_view);
        
        // A tap on the error layout re-runs the full first-page load.
        mErrorLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        
        // Must run before getData, which hides keyboard_layout, a view that findView looks up.
        findView();
        
        //get conversation data and filter
        getData();
        
        // pt_profile_id is read at tap time, so it holds the value that getData stored; before the
        // first page arrives it is still 0.
        profilegiftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendGiftIntent = new Intent(ConversationShowActivity.this,SendGiftActivity.class);
                sendGiftIntent.putExtra("profile_id",pt_profile_id);
                sendGiftIntent.putExtra("profile_name",profile_name);
                startActivity(sendGiftIntent);
            }
        });
        
        profileReportBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The report request is sent only after the user confirms in this dialog; cancel
                // just closes it.
                new SweetAlertDialog(ConversationShowActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Report Profile")
                        .setContentText("Do you want to Report this profile ?")
                        .setCancelText("Cancel")
                        .setConfirmText("Report")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog sDialog)
                            {
                                sDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog sDialog)
                            {
                                reportProfile();
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
                
            }
        });
        
        // Same confirm-then-act dialog as report, calling blockProfile on confirm.
        profileBlockLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new SweetAlertDialog(ConversationShowActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Block Profile")
                        .setContentText("Do you want to Block this profile ?")
                        .setCancelText("Cancel")
                        .setConfirmText("Block")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog sDialog)
                            {
                                sDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog sDialog)
                            {
                                blockProfile();
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
                
            }
        });
    }
    
    
    
    public void initEvent() {
        
        
    }
    
    
    /**
     * Posts an empty JSON body to the partner's block_me endpoint while a progress dialog shows.
     * On success it shows a confirmation and opens MainActivity with the auth token as an extra.
     */
    private void blockProfile(){
        String blockUrl = OptlarCon.OPTLAR_URl_PRODUCTION+"/profiles/"+pt_profile_id+"/block_me.json";
        
        //show a progress dialog while the request runs
        dialog = new SpotsDialog(this, "Sending Report ..");
        dialog.show();
        
        //first set values so that you can make request
        HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();
        if (queue == null) queue = Volley.newRequestQueue(ConversationShowActivity.this);
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token, Request.Method.POST,blockUrl,new JSONObject(params),new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                Log.v("ProfileShow",response.toString());
                dialog.dismiss();
                new SweetAlertDialog(ConversationShowActivity.this,SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("Success")
                        .setContentText("Your blocked this profile  successfully  .")
                        .show();
                
                
                
                // Starts MainActivity on top of this screen; this activity itself is not finished
                // here.
                Intent goToHomeIntent = new Intent(ConversationShowActivity.this,MainActivity.class);
                goToHomeIntent.putExtra("auth",auth_token);
                startActivity(goToHomeIntent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                
                Log.e("VolleyError","" + error);
                dialog.dismiss();
                
                // Error bodies are read only for 422, 404 and 401, whose JSON message field is
                // shown; other status codes end after the log. With no response at all, as on a
                // timeout or a lost connection, a connection hint is shown instead.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    switch (response.statusCode) {
                        case 422:
                        case 404:
                        case 401:
                            Log.v("response from v",""+response.data.toString());
                            // The raw body bytes are decoded with the platform default charset
                            // before being parsed as JSON.
                            String json = new String(response.data);
                            try{
                                
                                String message = new JSONObject(json).getString("message");
                                showLoginError(message);
                                
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            
                            break;
                    }
                }else{
                    showLoginError("Check your internet connection and try again");
                }
            }
        });
        sr.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        queue.add(sr);
    
    }
    
    
    
    /**
     * Same flow as blockProfile but against report_me, and it stays on this screen after success.
     */
    private void reportProfile(){
        String reportUrl = OptlarCon.OPTLAR_URl_PRODUCTION+"/profiles/"+pt_profile_id+"/report_me.json";
    
    
        //show a progress dialog while the request runs
        dialog = new SpotsDialog(this, "Sending Report ..");
        dialog.show();
    
        //first set values so that you can make request
        HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();
        if (queue == null) queue = Volley.newRequestQueue(ConversationShowActivity.this);
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token, Request.Method.POST,reportUrl,new JSONObject(params),new Response.Listener<JSONObject>() {
        
            @Override
            public void onResponse(JSONObject response) {
                Log.v("ProfileShow",response.toString());
                
    
                // The success alert appears first and the progress dialog is dismissed right
                // after; they are separate dialogs.
                new SweetAlertDialog(ConversationShowActivity.this,SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Success")
                .setContentText("Your report sent successfully  .")
                .show();
                
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {

                Log.e("VolleyError","" + error);
                dialog.dismiss();

                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    switch (response.statusCode) {
                        case 422:
                        case 404:
                        case 401:
                            Log.v("response from v",""+response.data.toString());
                            String json = new String(response.data);
                            try{

                                String message = new JSONObject(json).getString("message");
                                showLoginError(message);

                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                            break;
                    }
                }else{
                    showLoginError("Check your internet connection and try again");
                }
            }
        });
        sr.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    
        queue.add(sr);
    }
    
    /**
     * Joins the message fields of a JSON array of strings, where each string is itself JSON object
     * text. Duplicates are dropped through a HashSet, so the output order need not match the array
     * order. For example, two identical {"message":"x"} strings yield x once. A non-string element
     * makes the cast throw ClassCastException.
     */
    public String trimMessage(String json) throws JSONException{
        
        JSONArray res = new JSONArray(json);
        
        ArrayList<String> modeifiedResoponse = new ArrayList<String>();
        
        for(int i=0;i<res.length();i++){
            String re = (String)res.get(i);
            modeifiedResoponse.add(i,re.toString());
        }
        
        
        // Identical error strings collapse into one entry here.
        Set<String> uniqueErrors = new HashSet<String>(modeifiedResoponse);
        
        StringBuilder builder = new StringBuilder();
        
        for(String s : uniqueErrors) {
            builder.append(new JSONObject(s).getString("message"));
        }
        Log.v("stiro",""+builder.toString());
        return builder.toString();
    }
    
    
    // show error dialog
    private void showLoginError(String s){
        // Every error path of the requests in this class shows its text through this alert.
        new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE)
                .setTitleText("error")
                .setContentText(s)
                .show();
    }
    
    /**
     * Appends the message locally as undelivered, scrolls to it, then posts it. On success it
     * marks the message delivered and publishes two Faye payloads to the partner's channel; on
     * failure it flags the message so the context menu offers a retry.
     */
    private void sendMessage(final String messageText){
        // Whitespace-only input is dropped before anything is added to the list.
        if(messageText.trim().length() == 0)
        {
            return;
        }
        final Message message = new Message();
        
        Date curDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("h:mm a");
        String created_at = format.format(curDate);
        
        // Own messages start undelivered and seen; the success reply later flips delivered and the
        // adapter redraws the row.
        message.setDelivered(false);
        message.setCreated_at(created_at);
        message.setBody(messageText);
        message.setError_in_sending(false);
        message.setIsSeen(true);
        message.setFrom_me(true);
        message.setFrom_server(false);
        // Appended at the end, the newest position, before the request starts so the user sees it
        // at once.
        mMessages.add(message);
        if(listAdapter !=null)
        {
            listAdapter.notifyDataSetChanged();
        }
        //try scrolling to bottom
        scrollMyListViewToBottom();
        String sendMsgUrl = OptlarCon.OPTLAR_URl_PRODUCTION+"/profiles/"+pt_profile_id+"/sendmsg.json";
        
        HashMap<String, String> params = new HashMap<String, String>();
        // EmojiParser turns emoji characters into their :alias: text, so the body sent holds plain
        // aliases instead of emoji characters.
        params.put("body", EmojiParser.parseToAliases(messageText));
        
        // getActivity returns this activity, so the queue built here uses the application context.
        if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token, Request.Method.POST,sendMsgUrl,new JSONObject(params),new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                Log.v("ConversationShow",response.toString());
                message.setDelivered(true);
                
                if(listAdapter !=null)
                {
                    listAdapter.notifyDataSetChanged();
                }
                
                //try publishing on faye
                try{
                    // pt comes from the first page, and its secret names the partner's Faye
                    // channel.
                    String ptSecret = "/"+pt.getString("secret");
                    // data_send from the send reply is relayed unchanged as the msg of the
                    // updatemsgs payload.
                    String data_send = response.getString("data_send");
                    JSONObject broJson = new JSONObject();
                    broJson.put("type","updatemsgs");
                    broJson.put("id",conversation_id);
                    broJson.put("msg",data_send);
                    
                    // The second payload has the shape onReceivedMessage expects: type
                    // updatemsgsapi, the conversation id, and a msg object with a body. A partner
                    // showing this conversation therefore appends it as a row.
                    JSONObject broJsonToApi = new JSONObject();
                    JSONObject broJsonBody = new JSONObject();
                    // from_me is false because the payload describes the message from the
                    // partner's side.
                    broJsonBody.put("from_me",false);
                    broJsonBody.put("delivered",false);
                    broJsonBody.put("ero_send",false);
                    broJsonBody.put("done_sending",true);
                    broJsonBody.put("body",EmojiParser.parseToAliases(messageText));
                    broJsonToApi.put("msg",broJsonBody);
                    broJsonToApi.put("id",conversation_id);
                    broJsonToApi.put("folder_name",pt_folder_name);
                    broJsonToApi.put("type","updatemsgsapi");
                    
                    // Publishing is skipped while Faye is not connected; the message was still
                    // accepted by the server request that just succeeded.
                    if(mFayeClient != null && mFayeClient.isConnectedServer())
                    {
                        mFayeClient.jsonpublish(ptSecret, broJson);
                        mFayeClient.jsonpublish(ptSecret, broJsonToApi);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e("VolleyError","" + error);
                
                // Marks the row as failed so that onCreateContextMenu offers the msg_options items
                // for it.
                message.setError_in_sending(true);
                
                if(listAdapter !=null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
        sr.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }
    
    /**
     * Hides all content and shows the spinner, then loads page 1. On success it stores paging,
     * partner and permission fields, rebuilds mMessages and calls updateDisplay; on failure it
     * shows the error layout.
     */
    public void getData(){
        chatListView.setVisibility(View.INVISIBLE);
        keyboard_layout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.INVISIBLE);
        mloadingProgressBar.setVisibility(View.VISIBLE);
        mConvHeader.setVisibility(View.INVISIBLE);
        mBottomLayout.setVisibility(View.INVISIBLE);
        
        // Always requests page 1; older pages come later from loadOldMessages.
        String url = OptlarCon.OPTLAR_URl_PRODUCTION+"/messages/"+conversation_id+".json?page=1";
        
        if (queue == null) queue = Volley.newRequestQueue(this);
        
        StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Each getX call below throws if its key is missing; the catch then
                            // logs it and updateDisplay is not called, so the spinner stays and
                            // the content stays hidden.
                            data = new JSONObject(response);
                            //get total_number of pages in this conversation as well as current page
                            total_pages = data.getInt("total_pages");
                            current_page = data.getInt("current_page");
                            
                            pt = data.getJSONObject("pt");
                            in_fav = data.getBoolean("in_fav");
                            pt_folder_name = data.getString("fol_name");
                            pt_vip  = pt.getBoolean("vip");
                            pt_profile_id = pt.getInt("profile_id");
                            pt_secret = pt.getString("secret");
                            messages  = data.getJSONArray("messages");
                            
                            // isNull is true both for a missing key and for a JSON null, so either
                            // case means sending is allowed.
                            if(data.isNull("cant_send"))
                            {
                                cant_send = false;
                            }
                            else
                            {
                                cant_send = data.getBoolean("cant_send"); 
                            }
                            
                            // When sending is blocked the avatar URL is not read and is forced
                            // empty.
                            if(!cant_send)
                            {
                                pt_image  = data.getString("pt_image");
                            }
                            else
                            {
                                pt_image = "";
                            }
                            Log.v("pt_image",pt_image);

                            //parse data into a list of message objects
                            mMessages  = new ArrayList<>();
                            // Keeps the server's order; every loaded message is marked seen and
                            // from_server.
                            for (int i = 0; i < messages.length(); i++) {
                                JSONObject jsonMessage = messages.getJSONObject(i);
                                Message message = new Message();
                                message.setId(jsonMessage.getInt("id"));
                                message.setBody(jsonMessage.getString("body"));
                                message.setError_in_sending(false);
                                message.setIsSeen(true);
                                message.setCreated_at(jsonMessage.getString("formatted_time"));
                                message.setCreated_at_to_iso(jsonMessage.getString("created_at_to_iso"));
                                message.setDelivered(jsonMessage.getBoolean("delivered"));
                                message.setDone_sending(jsonMessage.getBoolean("done_sending"));
                                message.setEro_send(jsonMessage.getBoolean("ero_send"));
                                message.setFrom_me(jsonMessage.getBoolean("from_me"));
                                message.setFrom_server(true);
                                mMessages.add(i,message);
                            }

                            // updateDisplay touches views, so it runs through runOnUiThread.
                            ConversationShowActivity.this.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        // Only the filled heart is set here; otherwise the icon
                                        // stays as the layout defines it.
                                        if(in_fav)
                                        {
                                           profileFavText.setIcon("fa-heart");
                                        }
                                        // updateDisplay reads pt, data and mMessages, all set just
                                        // above, so it must come after the parsing.
                                        ConversationShowActivity.this.updateDisplay();
                                    } catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("Response", response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Shows the tap-to-retry layout; the content views stay hidden from the
                        // start of getData.
                        mErrorLayout.setVisibility(View.VISIBLE);
                        mloadingProgressBar.setVisibility(View.INVISIBLE);
                        Log.d("ERROR","error => "+error.toString());
                    }
                }
        ) {
            // This plain StringRequest sends the auth token in a token header added here.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("token", auth_token);
                return params;
            }
        };
        
        queue.add(postRequest);
        // Same 10-second, no-retry policy as the other requests in this class.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
    
    /**
     * Posted so the selection happens after the list has laid out the adapter change. It selects
     * adapter index count - 1: with 20 rows, row 19.
     */
    private void scrollMyListViewToBottom() {
        chatListView.post(new Runnable()
        {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                if(listAdapter !=null)
                {
                    chatListView.setSelection(listAdapter.getCount() - 1);
                }
            }
        });
    }
    
    /**
     * Requests page current_page + 1 from load_more, so after page 1 it asks for page=2, then puts
     * the results before the existing messages.
     */
    private void loadOldMessages(){
        //make progressbar visible if listview header is not null
        if(list_header !=null)
        {
            // Setting this text also blocks repeated header taps until the reply or the error
            // changes it back.
            loadingMoreMsgsText.setText("loading ..");
            verySmallLoader.setVisibility(View.VISIBLE);
        }
        String newurl = OptlarCon.OPTLAR_URl_PRODUCTION+"/messages/"+conversation_id+"/load_more.json?page="+(current_page +1);
        
        if (queue == null) queue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.GET, newurl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            //parse the json response
                            JSONObject new_data = new JSONObject(response);
                            
                            //get the total amount of pages in this conversation as well as current page number
                            total_pages = new_data.getInt("total_pages");
                            // The server's current_page is stored, so the next tap asks for the
                            // page after the one just received.
                            current_page = new_data.getInt("current_page");
                            
                            JSONArray json_messages  = new_data.getJSONArray("messages");
                            //parse data into a list of message objects
                            ArrayList<Message> nMessages  = new ArrayList<>(json_messages.length());
                            for (int i = 0; i < json_messages.length(); i++) {
                                JSONObject jsonMessage = json_messages.getJSONObject(i);
                                Message message = new Message();
                                message.setId(jsonMessage.getInt("id"));
                                message.setBody(jsonMessage.getString("body"));
                                message.setError_in_sending(false);
                                message.setIsSeen(true);
                                message.setCreated_at(jsonMessage.getString("formatted_time"));
                                message.setCreated_at_to_iso(jsonMessage.getString("created_at_to_iso"));
                                message.setDelivered(jsonMessage.getBoolean("delivered"));
                                message.setDone_sending(jsonMessage.getBoolean("done_sending"));
                                message.setEro_send(jsonMessage.getBoolean("ero_send"));
                                message.setFrom_me(jsonMessage.getBoolean("from_me"));
                                message.setFrom_server(true);
                                nMessages.add(i,message);
                            }
                            Log.v("nmessages size 1",""+nMessages.size());
                            // Reversing, then inserting each at index 0, keeps the page's own
                            // order above the existing messages: a page a, b, c is inserted as c,
                            // then b, then a, and ends as a, b, c followed by the older list.
                            for (Message obj: $.reverse(nMessages)) {
                                mMessages.add(0,obj);
                                listAdapter.notifyDataSetChanged();
                            }
                            
                            ConversationShowActivity.this.chatListView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    //scroll to top of listview every time the call to the api ends
                                    chatListView.smoothScrollToPosition(0);
                                    //remove the header when the topmost page has been reached
                                    if(current_page >= total_pages)
                                    {
                                        chatListView.removeHeaderView(list_header);
                                    }
                                    else
                                    {
                                        verySmallLoader.setVisibility(View.INVISIBLE);
                                        loadingMoreMsgsText.setText("Load old Messages");
                                    }
                                    
                                }
                            });
                            Log.v("Mmessages size 2",""+mMessages.size());
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("Response", response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        //remove loading bar and mark error loading messages
                        verySmallLoader.setVisibility(View.INVISIBLE);
                        loadingMoreMsgsText.setText("Error loading messages ,click to try again");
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
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
    }
    
    
    
    /**
     * Runs once the first page is parsed. It shows the keyboard, wires the favourite button, fills
     * the online line, avatar and name, and attaches the adapter and the load-more header.
     */
    private void updateDisplay() throws JSONException {
        keyboard_layout.setVisibility(View.VISIBLE);
        
        // in_fav decides between add and remove at tap time. The success handler flips it and
        // animates, and fav_is_animated blocks taps while the 500 ms flip runs.
        profileFavBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                
                //ignore clicks while the favorite animation is still running
                if(!fav_is_animated)
                {
                    //this means the person is in our favorites so the button has to remove person when pressed
                    if(in_fav)
                    {
                        String removeFromFavUrl = OptlarCon.OPTLAR_URl_PRODUCTION+"/profiles/"+pt_profile_id+"/removefav.json";
                        HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();
                        if (queue == null) queue = Volley.newRequestQueue(ConversationShowActivity.this);
                        CustomJsonObjectRequest removeFavRequest = new CustomJsonObjectRequest(auth_token, Request.Method.POST,removeFromFavUrl,new JSONObject(params),new Response.Listener<JSONObject>() {
                            
                            @Override
                            public void onResponse(JSONObject response) {
                                //mark not in favorites if the request is success
                                in_fav = false;
                                // Set before the flip starts so that taps during the animation are
                                // ignored; onAnimationEnd clears it.
                                fav_is_animated = true;
                                new FlipHorizontalAnimation(profileFavText)
                                        .setInterpolator(new DecelerateInterpolator())
                                        .setDuration(500)
                                        .setDegrees(180).setListener(new AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //once the animation has ended show the empty heart icon
                                        profileFavText.setIcon("fa-heart-o");
                                        fav_is_animated = false;
                                    }
                                }).animate();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                
                                Log.e("VolleyError","" + error);
                                // On failure in_fav keeps its old value, so the next tap repeats
                                // the same action.
                                fav_is_animated = false;
                                NetworkResponse response = error.networkResponse;
                                if (response != null && response.data != null) {
                                    switch (response.statusCode) {
                                        case 422:
                                        case 404:
                                        case 401:
                                            Log.v("response from v",""+response.data.toString());
                                            String json = new String(response.data);
                                            try{
                                                
                                                // The favourite endpoints put their error text under
                                                // msg rather than message.
                                                String message = new JSONObject(json).getString("msg");
                                                showLoginError(message);
                                                
                                            }catch (JSONException e){
                                                e.printStackTrace();
                                            }
                                            
                                            break;
                                    }
                                }else{
                                    showLoginError("Check your internet connection and try again");
                                }
                            }
                        });
                        removeFavRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                                0,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        queue.add(removeFavRequest);
                    }
                    else
                    {
                        String addToFavUrl = OptlarCon.OPTLAR_URl_PRODUCTION+"/profiles/"+pt_profile_id+"/addtofav.json";
                        HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();
                        if (queue == null) queue = Volley.newRequestQueue(ConversationShowActivity.this);
                        CustomJsonObjectRequest addFavRequest = new CustomJsonObjectRequest(auth_token, Request.Method.POST,addToFavUrl,new JSONObject(params),new Response.Listener<JSONObject>() {
                            
                            @Override
                            public void onResponse(JSONObject response) {
                                //mark in favorites if the request is success
                                in_fav = true;
                                // Set before the flip starts so that taps during the animation are
                                // ignored; onAnimationEnd clears it after the filled heart is set.
                                fav_is_animated = true;
                                new FlipHorizontalAnimation(profileFavText)
                                        .setInterpolator(new DecelerateInterpolator())
                                        .setDuration(500)
                                        .setDegrees(180).setListener(new AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        //once the animation has ended show the filled heart icon
                                        profileFavText.setIcon("fa-heart");
                                        fav_is_animated = false;
                                    }
                                }).animate();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                
                                Log.e("VolleyError","" + error);
                                // On failure in_fav keeps its old value, so the next tap tries to
                                // add again.
                                fav_is_animated = false;
                                NetworkResponse response = error.networkResponse;
                                if (response != null && response.data != null) {
                                    switch (response.statusCode) {
                                        case 422:
                                        case 404:
                                        case 401:
                                            Log.v("response from v",""+response.data.toString());
                                            String json = new String(response.data);
                                            try{
                                                
                                                String message = new JSONObject(json).getString("msg");
                                                showLoginError(message);
                                                
                                            }catch (JSONException e){
                                                e.printStackTrace();
                                            }
                                            
                                            break;
                                    }
                                }else{
                                    showLoginError("Check your internet connection and try again");
                                }
                            }
                        });
                        addFavRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                                0,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        queue.add(addFavRequest);
                        
                    }
                }
            }
        });
        
        
        /**
         * check if the person in conversation is a vip
         */
        
            if(!pt.isNull("vip") && pt.getBoolean("vip"))
            {
                // VIP partners hide the online line. The branches below fall back to pt_online,
                // then to pt_online_normal, and otherwise hide it too.
                conv_online.setVisibility(View.INVISIBLE);
            }
            else if(!data.isNull("pt_online") && data.getBoolean("pt_online"))
            {
                // pt_online true shows Online in a fixed colour.
                conv_online.setText("Online");
                conv_online.setTextColor(Color.parseColor("#128B0D"));
            }
            else if(!data.isNull("pt_online_normal"))
            {
                conv_online.setText("last seen :"+data.getString("pt_online_normal"));
                // The last-seen text from pt_online_normal is shrunk to 8sp.
                conv_online.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
            }
            else
            {
                conv_online.setVisibility(View.INVISIBLE);
            }
            
            if(cant_send)
            {
                // keyboard_layout was made visible at the top of this method, so when sending is
                // blocked it is hidden again and the notice is brought forward.
                keyboard_layout.setVisibility(View.GONE);
                cant_send_text.bringToFront();
            }
            else
            {
                cant_send_text.setVisibility(View.GONE);
            }
            chatListView.setVisibility(View.VISIBLE);
            mConvHeader.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.INVISIBLE);
            mloadingProgressBar.setVisibility(View.INVISIBLE);
            
            // Skips loading when the URL is empty, as it is whenever cant_send is true, or equals
            // the blank avatar path, leaving the layout's image.
            if(!pt_image.isEmpty() && !pt_image.equals("img/blank_avatar4.png")){
                loadAvatar(pt_image,conv_avatar);
            }
            
            conv_user_name.setText(cap);
            
            conv_user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goToProfileIntent = new Intent(ConversationShowActivity.this,ProfileShowActivity.class);
                    goToProfileIntent.putExtra("profile_id",pt_profile_id);
                    goToProfileIntent.putExtra("profile_name",cap);
                    startActivity(goToProfileIntent);
                }
            });
            
            /**
             * Header to show when loading more messages
             */
            list_header = getActivity().getLayoutInflater().inflate(R.layout.list_header_conv, null);
            // The header is always inflated so that its label and spinner exist, even when it is
            // never added to the list.
            if(list_header !=null){
                loadingMoreMsgsText = (TextView)list_header.findViewById(R.id.loadingMoreMsgsText);
                verySmallLoader = (ProgressBar)list_header.findViewById(R.id.verysmallLoader);
            }
            // The header is added only while older pages remain: total_pages 3 and current_page 1
            // adds it, while 1 and 1 does not.
            if(total_pages >  current_page)
            {
                // Added before setAdapter. Header views take list positions, which is why the
                // context menu code subtracts getHeaderViewsCount.
                chatListView.addHeaderView(list_header);
            }
            listAdapter = new MessageListAdapter(mMessages,ConversationShowActivity.this);
            
            chatListView.setAdapter(listAdapter);
            // A long press on a row opens onCreateContextMenu.
            registerForContextMenu(chatListView);
            
            // Jumps to the newest message once the adapter is attached.
            scrollMyListViewToBottom();
    
            list_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("load_more", "load old messages");
                    // The label doubles as the busy flag: while it reads loading .. a request is
                    // in flight and the tap is ignored.
                    if (!loadingMoreMsgsText.getText().equals("loading ..")) {
                        //api call to load more messages
                        loadOldMessages();
                    }
                }
            });
    
    }
    /**
     * Picasso loads the URL into the avatar, fitted to the view's size, with image_bg shown while
     * it loads; both callbacks leave the view as it is.
     */
    private void loadAvatar(final String pt_image,final ImageView conv_avatar) {
        Picasso.with(ConversationShowActivity.this)
            .load(pt_image)
            .fit()
            .placeholder(R.drawable.image_bg)
            .into(conv_avatar, new Callback() {
              @Override
              public void onSuccess() {
      
              }
      
              @Override
              public void onError() {
                  // the placeholder stays, as on the other screens
              }
          });
    }
    /**
     * Resends the body of the message at this index of mMessages, first resetting it to pending.
     * The replies update the same object in the same way as sendMessage. onContextItemSelected
     * passes an index already corrected for the header.
     */
    public void retrySendingMessage(int position){
        
        final Message o_message = mMessages.get(position);
    
        o_message.setDelivered(false);
        o_message.setError_in_sending(false);
        o_message.setFrom_me(true);
        o_message.setIsSeen(true);
        o_message.setFrom_server(false);
        if(listAdapter !=null)
        {
            listAdapter.notifyDataSetChanged();
        }
        //try scrolling to bottom
        scrollMyListViewToBottom();
        String sendMsgUrl = OptlarCon.OPTLAR_URl_PRODUCTION+"/profiles/"+pt_profile_id+"/sendmsg.json";
    
        HashMap<String, String> params = new HashMap<String, String>();
        // The stored body is converted to emoji aliases again, exactly as in sendMessage.
        params.put("body", EmojiParser.parseToAliases(o_message.getBody()));
    
        if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token, Request.Method.POST,sendMsgUrl,new JSONObject(params),new Response.Listener<JSONObject>() {
        
            @Override
            public void onResponse(JSONObject response) {
                Log.v("ConversationShow",response.toString());
                o_message.setDelivered(true);
            
                if(listAdapter !=null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            
                //try publishing on faye
                try{
                    String ptSecret = "/"+pt.getString("secret");
                    String data_send = response.getString("data_send");
                    JSONObject broJson = new JSONObject();
                    broJson.put("type","updatemsgs");
                    broJson.put("id",conversation_id);
                    broJson.put("msg",data_send);
                
                    JSONObject broJsonToApi = new JSONObject();
                    JSONObject broJsonBody = new JSONObject();
                    broJsonBody.put("from_me",false);
                    broJsonBody.put("delivered",false);
                    broJsonBody.put("ero_send",false);
                    broJsonBody.put("done_sending",true);
                    broJsonBody.put("body",EmojiParser.parseToAliases(o_message.getBody()));
                    broJsonToApi.put("msg",broJsonBody);
                    broJsonToApi.put("id",conversation_id);
                    broJsonToApi.put("folder_name",pt_folder_name);
                    broJsonToApi.put("type","updatemsgsapi");
                
                    mFayeClient.jsonpublish(ptSecret, broJson);
                    mFayeClient.jsonpublish(ptSecret, broJsonToApi);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e("VolleyError","" + error);
            
                o_message.setError_in_sending(true);
            
                if(listAdapter !=null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
        sr.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    
        // Only rows of the chat list get a menu, and only failed messages get any options.
        if (v.getId()==R.id.chat_list_view) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Log.v("selected action",""+info.position);
            //list positions include the header view, if shown
            int index = info.position-chatListView.getHeaderViewsCount();
            // A negative index means the header row was long-pressed, so no menu is built.
            if(index < 0)
            {
                return;
            }
            Message r_message = mMessages.get(index);
        
    
            if(r_message.getError_in_sending())
            {
                menu.setHeaderTitle("message not sent");
                // Items get ids 0, 1, and so on in the order of R.array.msg_options;
                // onContextItemSelected treats 0 as resend and 1 as remove.
                String[] menuItems = getResources().getStringArray(R.array.msg_options);
            
                for (int i = 0; i<menuItems.length; i++) {
                    menu.add(Menu.NONE, i, i, menuItems[i]);
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The item id is the index in msg_options that onCreateContextMenu assigned.
        int menuItemIndex = item.getItemId();
        Log.v("selected action",""+info.position);
    
        switch (menuItemIndex)
        {
        
        
            // Resends after converting the list position to an index in mMessages by subtracting
            // the header count.
            case 0:
                //try resending message
                retrySendingMessage(info.position-chatListView.getHeaderViewsCount());
                break;
        
            // Removes only the local row; no request is made to the server.
            case 1:
                //try removing message from list
                mMessages.remove(info.position-chatListView.getHeaderViewsCount());
            
                if(listAdapter !=null)
                {
                    listAdapter.notifyDataSetChanged();
                }
                break;
        
            default:
                break;
        }
        
        // Returns true for every item, so the selection counts as handled here.
        return true;
    }
    
    
    
    /**
     * Builds a scroll listener whose idle check uses threshold 1: with 30 rows, a last visible
     * position of 29 is at least 30 - 1 and passes. The branch it guards has an empty body.
     */
    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int threshold = 1;
                int count = chatListView.getCount();
            
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (chatListView.getLastVisiblePosition() >= count - threshold && pageCount < 2 && !isLoading) {
                    }
                }
            }
        };
    }
    
    
    /**
     * The action-bar home button acts like back; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled ;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    
    
    /**
     * Returns this activity, so getActivity().getApplicationContext() in the send paths is the
     * application context.
     */
    private Activity getActivity(){
        return this;
    }
    
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its dispatchers, so requests still queued are no longer
        // processed.
        if (queue != null) queue.stop();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Drops the socket while the screen is paused; onResume reconnects it. Faye stays
        // connected until onStop.
        if (mSocket.connected()) {
            mSocket.disconnect();
        }
    }
    
    
    
    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }
    
    private void hideKeyboard() {
        // Hides the soft keyboard using the window token of the currently focused view.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }


    
    
    
    /**
     * Keeps the send icon in step with the input: active while there is text and plain when the
     * field is empty.
     */
    private final TextWatcher sendIconWatcher = new TextWatcher() {
        
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            // onTextChanged sets only the plain icon; afterTextChanged runs next for the same edit
            // and picks the final one.
            if(!nEditText.getText().toString().equals(""))
            {
                mBtn_send.setImageResource(R.drawable.ic_chat_send);
            }
        }
        
        
        @Override
        public void afterTextChanged(Editable s) {
            
            // An empty field, for example after kv_bar.clearEditText, shows the plain icon; any
            // text shows the active one.
            if( s.length() == 0) {
                mBtn_send.setImageResource(R.drawable.ic_chat_send);
            } else {
                mBtn_send.setImageResource(R.drawable.ic_chat_send_active);
            }
        }
    };
    
    
    /**
     * Filled by ConversationShowActivity$$ViewInjector during ButterKnife.inject in onCreate, and
     * set back to null by its reset.
     */
    @InjectView(R.id.profileFavBtn)
    LinearLayout profileFavBtn;
    
    @InjectView(R.id.profilegiftBtn)
    LinearLayout profilegiftBtn;
    
    @InjectView(R.id.profileReportBtn)
    LinearLayout profileReportBtn;
    
    /**
     * Bound from the profileBlockBtn id even though the field has a different name.
     */
    @InjectView(R.id.profileBlockBtn)
    LinearLayout profileBlockLayout;
    
    /**
     * Heart icon that the favourite flip animates; its icon switches between fa-heart and
     * fa-heart-o.
     */
    @InjectView(R.id.profileFavText)
    FontAwesomeText profileFavText;
}
