/*
 * Renders inbox conversation rows and hands avatar loading and row clicks to whichever of three
 * inbox list fragments created the adapter. The constructor records which fragment that is as a
 * type string, and getView uses that string to choose the target for image loading and the click
 * listener. Each row shows the partner's first name in upper case, an unread badge, the last
 * message with emoji aliases turned into Unicode, and the last update time. clearData empties the
 * shared list it was given, so the owner must call notifyDataSetChanged afterwards.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvovia.optlar.R;
import com.renvovia.optlar.activities.inboxUi.InboxFavAdapter;
import com.renvovia.optlar.activities.inboxUi.InboxIgnoredAdapter;
import com.renvovia.optlar.activities.inboxUi.InboxMainAdapter;
import com.renvovia.optlar.models.Conversation;
import com.renvovia.optlar.reoUtil.ReoTextView;
import com.vdurmont.emoji.EmojiParser;
import com.vstechlab.easyfonts.EasyFonts;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationsAdapter extends BaseAdapter {

    /**
     * These row widget fields are overwritten on every getView call and only point at the most
     * recently built row.
     */
    ImageView avatar;

    TextView conversationUserName;

    TextView conversationUnreadCount;

    ReoTextView conversationLastMessage;

    TextView conversationUpdatedAt;

    ProgressBar loadingImageProgressBar;

    private Context mContext;

    private ArrayList<Conversation> mConversations;

    /**
     * Exactly one of these is expected to be non-null; getView calls the one named by
     * typeofFragment.
     */
    InboxMainAdapter mInboxMainAdapter = null;
    InboxIgnoredAdapter mInboxIgnoredAdapter = null;
    InboxFavAdapter mInboxFavAdapter = null;

    private ViewHolder holder;

    /**
     * Holds "fav", "ignored" or "main"; it stays null if all three fragments passed in are null,
     * and getView then throws when it compares it.
     */
    String typeofFragment ;

    public void clearData() {
        // clear the data
        mConversations.clear();
    }

    public ConversationsAdapter(Context context, ArrayList<Conversation> conversations, InboxFavAdapter inboxFavAdapter, InboxIgnoredAdapter inboxIgnoredAdapter, InboxMainAdapter inboxMainAdapter) {
        mContext = context;
        mConversations = conversations;
        mInboxFavAdapter =  inboxFavAdapter;
        mInboxIgnoredAdapter =  inboxIgnoredAdapter;
        mInboxMainAdapter = inboxMainAdapter;
        // The checks run in this order, so if several fragments are passed, main wins over
        // ignored, and ignored wins over fav.
        if(inboxFavAdapter != null) {
            typeofFragment = "fav";
        }
        if(inboxIgnoredAdapter != null) {
            typeofFragment = "ignored";
        }
        if(inboxMainAdapter != null) {
            typeofFragment = "main";
        }
    }

    @Override
    public int getCount() {
        return mConversations.size();
    }

    @Override
    public Object getItem(int position) {
        return mConversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is not reused, so each call inflates a fresh row; this is why the unread
        // badge below only ever needs hiding, never showing again.
        View view = LayoutInflater.from(mContext).inflate(R.layout.large_conversation_list_item, null);



        // now we make our references accessible in memory
        avatar = (ImageView) view.findViewById(R.id.conv_user_image_view);
        conversationUserName = (TextView) view.findViewById(R.id.conv_user_name_field);
        conversationUserName.setTypeface(EasyFonts.robotoBold(mContext));
        conversationLastMessage = (ReoTextView) view.findViewById(R.id.conv_message_body);
        loadingImageProgressBar = (ProgressBar) view.findViewById(R.id.smallProgressBar);
        conversationUnreadCount =(TextView) view.findViewById(R.id.unread_conv_count_field);
        conversationUnreadCount.setTypeface(EasyFonts.robotoLight(mContext));
        conversationUpdatedAt =(TextView) view.findViewById(R.id.conv_updated_at_field);
        //getting/setting holder to the view
        view.setTag(holder);



        Conversation conversation = mConversations.get(position);
        JSONObject pt = conversation.getPt();
        // A missing "first_name" key is only logged, and the name field keeps its layout text.
        try {
            conversationUserName.setText((pt.getString("first_name")).toUpperCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(conversation.getUnreadForMe() > 0) {
            // The count is turned into a String so that setText does not treat the int as a string
            // resource id.
            conversationUnreadCount.setText(conversation.getUnreadForMe() + "");
        }else {
            conversationUnreadCount.setVisibility(View.INVISIBLE);
        }
        String result = EmojiParser.parseToUnicode(conversation.getLastMessage());
        conversationLastMessage.setText(result);
        conversationUpdatedAt.setText(conversation.getLastUpdated());


        // "empty" is the avatar value meaning no picture; blocked conversations also get the blank
        // avatar, and the spinner is removed because nothing will load.
        if (!conversation.getAvatar().equals("empty") && !conversation.isBlocked()) {
            if (typeofFragment.equals("fav")) {
                mInboxFavAdapter.update_image_profiles(avatar, conversation.getAvatar(), loadingImageProgressBar);
            } else if(typeofFragment.equals("main")){
                mInboxMainAdapter.update_image_profiles(avatar, conversation.getAvatar(), loadingImageProgressBar);
            } else {
                mInboxIgnoredAdapter.update_image_profiles(avatar, conversation.getAvatar(), loadingImageProgressBar);
            }
        } else {
            avatar.setImageResource(R.drawable.blank_avatar4);
            loadingImageProgressBar.setVisibility(View.GONE);
        }

        // The fragment itself serves as the row's click listener, so it must implement
        // View.OnClickListener.
        if (typeofFragment.equals("fav")) {
            view.setOnClickListener(mInboxFavAdapter);
        } else if (typeofFragment.equals("main")) {
            view.setOnClickListener(mInboxMainAdapter);
        } else {
            view.setOnClickListener(mInboxIgnoredAdapter);
        }

        return view;
    }
    public static class ViewHolder {

    }
}
