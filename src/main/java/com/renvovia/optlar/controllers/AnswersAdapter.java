/*
 * Builds one list row per Answer, choosing between two row layouts by whether the answer is main,
 * showing its name with the first letter capitalised and a check icon when it is marked as
 * checked.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.renvovia.optlar.R;
import com.renvovia.optlar.models.Answer;

import java.util.ArrayList;

public class AnswersAdapter extends BaseAdapter {

    ArrayList<Answer> mAnswers;
    Context mContext;
    private TextView answerTitle;
    private FontAwesomeText mChechedText;

    public AnswersAdapter(Context context, ArrayList<Answer> answers) {
        mContext = context;
        mAnswers = answers;
    }

  @Override
  public int getCount() {
    return mAnswers.size();
  }

  @Override
  public Object getItem(int position) {
    return mAnswers.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
      View view;
      Answer answer = mAnswers.get(position);
      // Main answers and other answers use different row layouts; both must contain textViewName
      // and checkText or the lookups below return null.
      if(answer.getMain()) {
          view = LayoutInflater.from(mContext).inflate(R.layout.answer_list_item, null);
      } else {
          view = LayoutInflater.from(mContext).inflate(R.layout.pref_answer_list_item, null);
      }

      //SET FIELDS TO VIEW
      answerTitle = (TextView) view.findViewById(R.id.textViewName);
      mChechedText = (FontAwesomeText) view.findViewById(R.id.checkText);
      // Capitalises only the first letter, so "blue" becomes "Blue"; the name must be non-empty,
      // since substring(0, 1) throws on an empty string.
      String answer_name =  answer.getName().substring(0, 1).toUpperCase() + answer.getName().substring(1);
      answerTitle.setText(answer_name);
      // The icon is hidden with INVISIBLE rather than GONE, so the row keeps the same width
      // whether or not the icon shows.
      if(answer.getCheched()) {
          mChechedText.setVisibility(View.VISIBLE);
      } else {
          mChechedText.setVisibility(View.INVISIBLE);
      }

      return view;

    }
}
