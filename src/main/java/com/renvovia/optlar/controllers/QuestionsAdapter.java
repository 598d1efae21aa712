/*
 * Shows each Question as a row with its title and two nested answer lists. For every row it parses
 * the question's JSON answers into fresh Answer objects, each unchecked and tagged with the
 * question id. It then attaches them to two ExpandedListViews through separate AnswersAdapter
 * instances.
 */
package com.renvovia.optlar.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvovia.optlar.ExpandedListView;
import com.renvovia.optlar.R;
import com.renvovia.optlar.models.Answer;
import com.renvovia.optlar.models.Question;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsAdapter extends BaseAdapter {
    Context mContext;
    private ArrayList<Question> mQuestions;
    private TextView questionTitle;

    public QuestionsAdapter(Context context, ArrayList<Question> questions) {
        mContext = context;
        mQuestions = questions;
    }

    public int getCount() {
        return mQuestions.size();
    }

    public Object getItem(int position) {
        return mQuestions.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with the parent for layout params but attachToRoot false, because the list view
        // adds the row itself; convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.question_list_itme, parent, false);
        questionTitle = (TextView) view.findViewById(R.id.questionTitleTextView);
        Question question = mQuestions.get(position);
        questionTitle.setText(question.getTitle());
        // Each JSON answer needs an int "id" and a string "title". An entry missing either throws,
        // is logged, and is skipped, so the list can end up shorter than the JSON array.
        ArrayList<Answer> question_answers = new ArrayList<Answer>(question.getAnswers().length());
        for (int i = 0; i < question.getAnswers().length(); i++) {
            try {
                JSONObject jsonAnswer = question.getAnswers().getJSONObject(i);
                Answer answer = new Answer();
                answer.setId(jsonAnswer.getInt("id"));
                answer.setName(jsonAnswer.getString("title"));
                answer.setCheched(false);
                answer.setQuestion_id(question.getId());
                question_answers.add(answer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A second, separate set of Answer objects is built, so the two nested lists never share
        // Answer instances or checked state.
        ArrayList<Answer> question_pref_answers = new ArrayList<Answer>(question.getPref_answers().length());
        for (int i = 0; i < question.getAnswers().length(); i++) {
            try {
                JSONObject jsonAnswer = question.getAnswers().getJSONObject(i);
                Answer answer = new Answer();
                answer.setId(jsonAnswer.getInt("id"));
                answer.setName(jsonAnswer.getString("title"));
                answer.setCheched(false);
                answer.setQuestion_id(question.getId());
                question_pref_answers.add(answer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Both nested lists are ExpandedListViews placed inside this row.
        ExpandedListView answersListView = (ExpandedListView) view.findViewById(R.id.answersListView);
        ExpandedListView prefListView = (ExpandedListView) view.findViewById(R.id.prefanswersListView);
        // Each list gets its own adapter over its own answer list.
        AnswersAdapter answersAdapter = new AnswersAdapter(mContext, question_answers);
        AnswersAdapter prefanswersAdapter = new AnswersAdapter(mContext, question_pref_answers);
        answersListView.setAdapter(answersAdapter);
        prefListView.setAdapter(prefanswersAdapter);
        return view;
    }

}
