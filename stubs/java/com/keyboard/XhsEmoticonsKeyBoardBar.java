// Stand-in for the emoticon keyboard's com.keyboard.XhsEmoticonsKeyBoardBar, which no registry serves: the chat input
// bar (layout view_keyboard_bar): a text field, a send button handing the text to the listener, and an emoticon panel
// (opened by the face button) that puts the chosen emoticon into the field.
package com.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.view.EmoticonsEditText;
import com.keyboard.view.EmoticonsPageView;
import com.keyboard.view.EmoticonsToolBarView;
import com.keyboard.view.I;
import com.renvovia.optlar.R;

/**
 * In this stub only the face and send buttons and panel event types 0 and 1 act; OnVideoBtnClick
 * and OnMultimediaBtnClick are never called, and a state change is reported only when the face
 * button or hideAutoView toggles the panel.
 */
public class XhsEmoticonsKeyBoardBar extends LinearLayout {

    public interface KeyBoardBarViewListener {
        void OnKeyBoardStateChange(int state, int height);

        void OnSendBtnClick(String msg);

        void OnVideoBtnClick();

        void OnMultimediaBtnClick();
    }

    // states told to OnKeyBoardStateChange: panel closed, panel open
    private static final int KEYBOARD_STATE_NONE = 100;
    private static final int KEYBOARD_STATE_FUNC = 102;

    private EmoticonsEditText mEditText;
    private View mPanel;
    private EmoticonsPageView mPageView;
    private EmoticonsToolBarView mToolBarView;
    private KeyBoardBarViewListener mListener;

    public XhsEmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_keyboard_bar, this);
        mEditText = (EmoticonsEditText) findViewById(R.id.et_chat);
        mPanel = findViewById(R.id.ly_foot_func);
        mPageView = (EmoticonsPageView) findViewById(R.id.view_epv);
        mToolBarView = (EmoticonsToolBarView) findViewById(R.id.view_etv);

        findViewById(R.id.btn_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPanel.getVisibility() == VISIBLE) {
                    hideAutoView();
                } else {
                    mPanel.setVisibility(VISIBLE);
                    // The height reported is the panel's layout-params height, which can be the
                    // negative MATCH_PARENT or WRAP_CONTENT constant instead of pixels.
                    stateChanged(KEYBOARD_STATE_FUNC, mPanel.getLayoutParams().height);
                }
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.OnSendBtnClick(mEditText.getText().toString());
                }
            }
        });
        mPageView.addIViewListener(new I.IView() {
            @Override
            public void onItemClick(EmoticonBean bean) {
                if (bean.getEventType() == 0) {
                    // Math.max inserts at 0 when the field has no selection, since
                    // getSelectionStart then gives -1.
                    mEditText.getText().insert(Math.max(mEditText.getSelectionStart(), 0), bean.getContent());
                } else if (bean.getEventType() == 1) {
                    del();
                }
            }

            @Override
            public void onItemDisplay(EmoticonBean bean) {
            }

            @Override
            public void onPageChangeTo(int position) {
            }
        });
    }

    public void setBuilder(EmoticonsKeyboardBuilder builder) {
        mPageView.setEmoticons(builder.getEmoticonList());
    }

    public void addToolView(int icon) {
        mToolBarView.addToolView(icon);
    }

    public void addFixedView(View view, boolean isRight) {
        mToolBarView.addFixedView(view, isRight);
    }

    /** Deletes what is before the cursor, as the soft keyboard's delete key does. */
    public void del() {
        mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public EmoticonsToolBarView getEmoticonsToolBarView() {
        return mToolBarView;
    }

    public EmoticonsPageView getEmoticonsPageView() {
        return mPageView;
    }

    public void setOnKeyBoardBarViewListener(KeyBoardBarViewListener listener) {
        mListener = listener;
    }

    public void clearEditText() {
        mEditText.setText("");
    }

    /** Closes the emoticon panel. */
    public void hideAutoView() {
        if (mPanel.getVisibility() == VISIBLE) {
            mPanel.setVisibility(GONE);
            stateChanged(KEYBOARD_STATE_NONE, 0);
        }
    }

    private void stateChanged(int state, int height) {
        if (mListener != null) {
            mListener.OnKeyBoardStateChange(state, height);
        }
    }
}
