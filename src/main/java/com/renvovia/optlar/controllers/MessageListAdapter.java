/*
 * Renders a chat conversation as list rows, one per Message, choosing between an outgoing-message
 * layout and an incoming-message layout. For outgoing messages it shows one of several send states
 * (from server, failed, delivered, still sending) by toggling an error icon, a delivered label and
 * a progress bar. Every row converts emoji aliases in the body to Unicode before display. The
 * public view fields are shared state: each getView call overwrites them with the views of the row
 * it just built.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.renvovia.optlar.R;
import com.renvovia.optlar.models.Message;
import com.renvovia.optlar.reoUtil.ReoTextView;
import com.vdurmont.emoji.EmojiParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {
    /**
     * Shared 24-hour hour:minute formatter, e.g. 14:05.
     */
    public final static SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("HH:mm");
    /**
     * These public fields always point at the views of the most recently built row, not at any
     * particular message's row.
     */
    public FontAwesomeText mErrorFont;
    public TextView delivered;
    public ProgressBar sendingBar;
    public ReoTextView mMessageBody;
    public TextView mMessageTime;

    private Context context;
    /**
     * Held by reference, so edits the caller makes to this list show up here once the list view is
     * refreshed.
     */
    private ArrayList<Message> chatMessages;

    public MessageListAdapter(ArrayList<Message> chatMessages, Context context) {
        this.chatMessages = chatMessages;
        this.context = context;

    }

    @Override
    public int getCount() {
        return chatMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = null;
        Message message = chatMessages.get(position);

        if (message.getFrom_me()) {
            // A new row is inflated on every call and convertView is ignored, so no row view is
            // reused between positions.
            vi = LayoutInflater.from(context).inflate(R.layout.chat_from_me_2, null, false);

            mMessageTime = (TextView) vi.findViewById(R.id.time_text);
            mErrorFont = (FontAwesomeText) vi.findViewById(R.id.errorFont);
            delivered = (TextView) vi.findViewById(R.id.user_reply_status);
            sendingBar = (ProgressBar) vi.findViewById(R.id.msg_small_loader);
            // Messages that came from the server show no send state: all three indicators are
            // hidden and the time is pinned to the right edge.
            if (message.getFrom_server()) {
                mErrorFont.setVisibility(View.GONE);
                delivered.setVisibility(View.GONE);
                sendingBar.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMessageTime.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mMessageTime.setLayoutParams(params);
            } else {
                // The state checks go in this order: error, then delivered, then pending. For
                // example, a message with both the error and delivered flags set shows the error
                // icon.
                if (message.getError_in_sending()) {
                    mErrorFont.setVisibility(View.VISIBLE);
                    delivered.setVisibility(View.INVISIBLE);
                    sendingBar.setVisibility(View.INVISIBLE);
                } else {
                    if (message.getDelivered()) {
                        mErrorFont.setVisibility(View.GONE);
                        delivered.setVisibility(View.VISIBLE);
                        sendingBar.setVisibility(View.INVISIBLE);
                    } else {
                        // In the pending case the error icon is not touched, so it keeps whatever
                        // visibility the freshly inflated layout gives it.
                        delivered.setVisibility(View.INVISIBLE);
                        sendingBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            vi = LayoutInflater.from(context).inflate(R.layout.chat_to_me_2, null, false);
            mMessageTime = (TextView) vi.findViewById(R.id.time_text);
        }
        Log.d("emojitesttext1", message.getBody() + "");
        // EmojiParser.parseToUnicode turns aliases such as :smile: in the body into the matching
        // Unicode emoji characters.
        String str = EmojiParser.parseToUnicode(message.getBody());
        Log.d("emojitesttext2", str + "");
        mMessageBody = (ReoTextView) vi.findViewById(R.id.message_text);
        mMessageBody.setText(str);
        // The creation time is shown exactly as the model stores it; it is not passed through
        // SIMPLE_DATE_FORMAT.
        mMessageTime.setText(message.getCreated_at());
        return vi;
    }

    @Override
    public int getViewTypeCount() {
        // Reports two view types, matching the two row layouts chosen in getView.
        return 2;
    }

    /**
     * Simple view-holder shapes for the two row layouts; getView above looks views up directly
     * instead.
     */
    private class ViewHolder1 {
        public TextView messageTextView;
        public TextView timeTextView;
    }

    private class ViewHolder2 {
        public TextView messageTextView;
        public TextView timeTextView;
        public ImageView messageStatus;
    }
}
