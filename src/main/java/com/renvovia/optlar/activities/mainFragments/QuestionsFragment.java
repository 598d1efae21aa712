/*
 * Runs a one-question-at-a-time survey. After the start panel slides away, it fetches the pending
 * question list and shows the first question with its answers twice: once as a single own choice
 * and once as a multi-select of preferred answers, plus a four-step importance scale. Answering
 * posts the choice, the preferred ids and the importance; skipping posts a skip. Either action
 * then fades the card out and fetches again, passing the handled question's id. State for the
 * shown question lives in fields that handleDataFromJson resets and the click listeners read. One
 * lazily created Volley queue serves every request and is stopped in onDestroy.
 */
package com.renvovia.optlar.activities.mainFragments;

import com.renvovia.optlar.myclasses.OptlarCon;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.FadeOutAnimation;
import com.easyandroidanimations.library.ScaleInAnimation;
import com.easyandroidanimations.library.SlideOutAnimation;
import com.github.underscore.$;
import com.renvovia.optlar.ExpandedListView;
import com.renvovia.optlar.R;
import com.renvovia.optlar.controllers.AnswersAdapter;
import com.renvovia.optlar.controllers.QuestionsAdapter;
import com.renvovia.optlar.models.Answer;
import com.renvovia.optlar.models.Question;
import com.renvovia.optlar.myclasses.CustomJsonObjectRequest;
import com.renvovia.optlar.myclasses.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsFragment extends Fragment  {

    @InjectView(R.id.questionLayout)
    RelativeLayout questionLayout;
    @InjectView(R.id.errorLayout)
    LinearLayout mErrorLayout;
    @InjectView(R.id.homeProgressBar)
    ProgressBar mProgressBar;
    @InjectView(R.id.skipBtn)
    BootstrapButton skipBtn;
    @InjectView(R.id.answerBtn)
    BootstrapButton answerBtn;
    @InjectView(R.id.impo_1)
    RelativeLayout impo1Layout;
    @InjectView(R.id.impo_2)
    RelativeLayout impo2Layout;
    @InjectView(R.id.impo_3)
    RelativeLayout impo3Layout;
    @InjectView(R.id.impo_4)
    RelativeLayout impo4Layout;
    @InjectView(R.id.impoShadow1)
    View impo1Shadow;
    @InjectView(R.id.impoShadow2)
    View impo2Shadow;
    @InjectView(R.id.impoShadow3)
    View impo3Shadow;
    @InjectView(R.id.impoShadow4)
    View impo4Shadow;
    @InjectView(R.id.importanceText)
    TextView importanceText;
    @InjectView(R.id.questionsStart)
    RelativeLayout questionStart;
    @InjectView(R.id.questionsFinish)
    RelativeLayout noMoreQ;
    /**
     * Kept so that handleDataFromJson can look up the title and list views after injection.
     */
    View rootView ;
    /**
     * Read from UserData when the view is created. It is sent as the token header of the question
     * fetch and handed to each CustomJsonObjectRequest.
     */
    String auth_token;
    /**
     * Created on the first request from the application context and shared by the fetch, answer
     * and skip requests.
     */
    private RequestQueue queue;
    /**
     * The last "questions" array parsed from the server, held in a field so the runOnUiThread
     * runnable can read it.
     */
    JSONArray questions;
    QuestionsAdapter adapter;
    /**
     * The shown question, always index 0 of the fetched list. Its id goes into the answer body and
     * the skip URL, and it is passed to getData to avoid showing the same question again at once.
     */
    Question mainQuestion;
    /**
     * Id of the single own answer. It is set to the first answer whenever a question is shown, so
     * an answer id is sent even without a tap.
     */
    private int selectedAnswerId;
    String all_questions_url = OptlarCon.OPTLAR_URl_PRODUCTION+"/all_questions.json";
    ArrayList<Question> mQuestions;
    /**
     * True while the 800 ms fade-out runs. Answer and skip taps are ignored meanwhile, so a double
     * tap cannot start two fetches.
     */
    Boolean is_sliding = false;
    /**
     * Importance sent with the answer: 0, 10, 50 or 250, set through setImportance and reset to 0
     * for every new question.
     */
    int question_importance = 0 ;
    /**
     * Ids of the ticked preferred answers, in tick order. Cleared when a new question is shown and
     * sent as custom_field.
     */
    private ArrayList<Integer> selectedPrefAnswersIds;
    /**
     * Count of preferred answers offered for the current question. While all of them are ticked,
     * the importance steps above 0 cannot be chosen.
     */
    int number_of_pref_answers = 0 ;
    private TextView questionTitle;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView =  inflater.inflate(
                R.layout.question_fragment, container, false);
        // Views must be bound before any listener is attached, because every listener below is set
        // on an injected field.
        ButterKnife.inject(this,rootView);
        UserData mUserData = new UserData(getActivity());
        auth_token = mUserData.getAuth();
        // The first fetch waits for the start panel's 100 ms slide-out to end; getData(0) excludes
        // no question.
        questionStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideOutAnimation animation = new SlideOutAnimation(questionStart).setDuration(100).setListener(new AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        questionStart.setVisibility(View.GONE);
                        getData(0);
                    }
                });
                animation.animate();
            }
        });
        // Tapping the error panel retries the fetch from scratch.
        mErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(0);
            }
        });
        // Created once here so that the answer and importance listeners can read it before any
        // question arrives; handleDataFromJson only clears it.
        selectedPrefAnswersIds = new ArrayList<Integer>();
        answerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one preferred answer is required; otherwise nothing is sent and the
                // card stays in place.
                if(selectedPrefAnswersIds.isEmpty()){
                    Toast.makeText(getActivity(),"you need to select at least one preferred answer",Toast.LENGTH_SHORT).show();
                }
                else{
                    // The POST is queued before the fade starts. A JSONException while building
                    // the body is only logged, and the card still fades and moves on.
                    try {
                        sendAnswer();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(!is_sliding){
                        is_sliding = true;
                        FadeOutAnimation fadeOut = new FadeOutAnimation(questionLayout);
                        fadeOut.setDuration(800);
                        fadeOut.setListener(new AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                is_sliding = false ;
                                // Passing the answered id lets getData fetch again if the server
                                // still lists this question first.
                                getData(mainQuestion.getId());
                            }
                        });
                        fadeOut.animate();
                    }
                }
            }
        });
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!is_sliding){
                    is_sliding = true;
                    FadeOutAnimation fadeOut = new FadeOutAnimation(questionLayout);
                    fadeOut.setDuration(800);
                    fadeOut.setListener(new AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            is_sliding = false ;
                            // The skip POST and the next fetch are queued back to back, without
                            // waiting for the skip's response.
                            skipQuestion(mainQuestion.getId());
                            getData(mainQuestion.getId());
                        }
                    });
                    fadeOut.animate();
                }
            }
        });
        // The lowest step needs no preferred answer and can always be chosen.
        impo1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(question_importance != 0){
                    setImportance(0);
                }
            }
        });
        // Steps 10, 50 and 250 need at least one preferred answer ticked but not all of them. For
        // example, with 3 preferred answers, 1 or 2 ticked allows the step, while 3 ticked ignores
        // the tap silently, since ticking every answer already forced importance 0.
        impo2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(question_importance != 10){
                    if(selectedPrefAnswersIds.size() > 0){
                        if(selectedPrefAnswersIds.size() != number_of_pref_answers){
                            setImportance(10);
                        }
                    }
                    else{
                        Toast.makeText(getActivity(),"you need to select at least one preferred answer",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        impo3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(question_importance != 50){
                    if(selectedPrefAnswersIds.size() > 0){
                        if(selectedPrefAnswersIds.size() != number_of_pref_answers){
                            setImportance(50);
                        }
                    }
                    else{
                        Toast.makeText(getActivity(),"you need to select at least one preferred answer",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        impo4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(question_importance != 250){
                    if(selectedPrefAnswersIds.size() > 0){
                        if(selectedPrefAnswersIds.size() != number_of_pref_answers){
                            setImportance(250);
                        }
                    }
                    else{
                        Toast.makeText(getActivity(),"you need to select at least one preferred answer",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return rootView;

    }

    /**
     * Stops the shared queue's dispatching once the fragment is destroyed; the guard covers a
     * fragment that never made a request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (queue != null) queue.stop();
    }

    /**
     * Posts an empty JSON body to questions/<id>/skip.json. Success is only logged and failure
     * shows a toast; no fragment state changes either way.
     */
    private void skipQuestion(int id) {
        String answerQurl = OptlarCon.OPTLAR_URl_PRODUCTION+"/questions/" + id +"/skip.json" ;
        JSONObject obj = new JSONObject();

        if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());

        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token,Request.Method.POST,answerQurl,obj,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("q_u","done");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("q_u error",error+"");
                Toast.makeText(getActivity(),"There was an error in skip that question",Toast.LENGTH_SHORT).show();
            }
        });
        // A 10 s timeout with zero retries, so a slow or failed request reaches the error listener
        // once.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(sr);
    }

    /**
     * Builds the body from the current fields and posts it to useranswers.json. For example,
     * question 7, answer 31, preferred ids 31 and 33, and importance 50 give useranswer
     * {question_id 7, answer_id 31, importance 50} and custom_field [31, 33]. The response is not
     * read, and a failure only shows a toast.
     */
    private void sendAnswer() throws JSONException {
        String answerQurl = OptlarCon.OPTLAR_URl_PRODUCTION+"/useranswers.json" ;
        JSONObject obj = new JSONObject();

        JSONArray custom_field = new JSONArray();
        // Ids are copied in tick order. An id cannot appear twice, because the preference listener
        // adds an id only when its row was unticked and removes it on untick.
        for(int i = 0 ; i< selectedPrefAnswersIds.size(); i++){
            int prefAnswerId = selectedPrefAnswersIds.get(i);
            custom_field.put(prefAnswerId);
        }
        Log.v("custom_fields",""+custom_field);

        JSONObject useranswer = new JSONObject();
        useranswer.put("question_id", mainQuestion.getId());
        useranswer.put("answer_id", selectedAnswerId);
        useranswer.put("importance", question_importance);
        obj.put("useranswer",useranswer);
        obj.put("custom_field",custom_field);


        if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());

        CustomJsonObjectRequest sr = new CustomJsonObjectRequest(auth_token,Request.Method.POST,answerQurl,obj,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("q_u","done");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("q_u error",error+"");
                Toast.makeText(getActivity(),"There was an error in sending your answers to the server",Toast.LENGTH_SHORT).show();
            }
        });
        sr.setRetryPolicy(new DefaultRetryPolicy(
                10000,0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(sr);
    }

    /**
     * Stores the level and makes exactly one shadow visible, with its label. The values 0, 10 and
     * 50 each have a branch; any other value, in practice 250, falls into the last branch and
     * shows Mandatory. Callers decide whether a level is allowed.
     */
    public void setImportance(int importance){
        question_importance = importance ;
        if(importance == 0){
            importanceText.setText("A little important(Irrelevant )");
            impo1Shadow.setVisibility(View.VISIBLE);
            impo2Shadow.setVisibility(View.INVISIBLE);
            impo3Shadow.setVisibility(View.INVISIBLE);
            impo4Shadow.setVisibility(View.INVISIBLE);
        }
        else if(importance == 10){
            importanceText.setText("Somewhat important");
            impo1Shadow.setVisibility(View.INVISIBLE);
            impo2Shadow.setVisibility(View.VISIBLE);
            impo3Shadow.setVisibility(View.INVISIBLE);
            impo4Shadow.setVisibility(View.INVISIBLE);
        }
        else if(importance == 50){
            importanceText.setText("Very important");
            impo1Shadow.setVisibility(View.INVISIBLE);
            impo2Shadow.setVisibility(View.INVISIBLE);
            impo3Shadow.setVisibility(View.VISIBLE);
            impo4Shadow.setVisibility(View.INVISIBLE);
        }
        else{
            impo1Shadow.setVisibility(View.INVISIBLE);
            impo2Shadow.setVisibility(View.INVISIBLE);
            impo3Shadow.setVisibility(View.INVISIBLE);
            impo4Shadow.setVisibility(View.VISIBLE);
            importanceText.setText("Mandatory");
        }
    }

    /**
     * Hides the card and the error panel, shows the spinner, then GETs the whole question list.
     * q_id is the id of the question just handled, or 0. On success, an empty list scales in
     * noMoreQ, and a list whose first id differs from q_id is shown via handleDataFromJson. Any
     * network error shows the error panel instead.
     */
    private void getData(final int q_id) {
        questionLayout.setVisibility(View.INVISIBLE);
        mErrorLayout.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        if (queue == null) queue = Volley.newRequestQueue(getActivity().getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.GET, all_questions_url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        try {
                            JSONObject data = new JSONObject(response);
                            questions = data.getJSONArray("questions");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty array means nothing is left, so the card stays invisible and
                        // noMoreQ scales in.
                        if(questions.length() < 1 ){
                            ScaleInAnimation noMoreScale = new ScaleInAnimation(noMoreQ);
                            noMoreScale.setDuration(800);
                            noMoreScale.animate();
                        }
                        else{
                            try {
                                // Only the first question is compared, since only that one is
                                // shown.
                                int q_o_id = questions.getJSONObject(0).getInt("id");
                                if(q_id != q_o_id){
                                    // View updates are skipped once the fragment is detached,
                                    // because getActivity then returns null.
                                    if(getActivity() != null){
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    questionLayout.setVisibility(View.VISIBLE);
                                                    mErrorLayout.setVisibility(View.INVISIBLE);
                                                    mProgressBar.setVisibility(View.INVISIBLE);
                                                    handleDataFromJson(questions);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                                else{
                                    // the server still returns the question just handled, so fetch again once;
                                    // what that fetch returns is shown, even the same question if its skip or answer failed
                                    getData(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        questionLayout.setVisibility(View.INVISIBLE);
                        mErrorLayout.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        Log.d("ERROR","error => "+error.toString());
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String>();
                // The fetch sends the token in a plain "token" header, while the POSTs pass it to
                // CustomJsonObjectRequest.
                params.put("token",auth_token);
                return params;
            }
        };
        queue.add(postRequest);

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }


    /**
     * Rebuilds the per-question state from the list's first entry. It clears the preferred ids,
     * resets importance to 0, and parses every entry into a Question. It then builds two Answer
     * lists from the first question's answers, one with main set for the own choice and one
     * without for the preferred multi-select, and binds each list to its own AnswersAdapter. The
     * listeners created here close over these new lists, so each fetch replaces lists, adapters
     * and listeners together.
     */
    private void handleDataFromJson(JSONArray questions) throws JSONException {
        selectedPrefAnswersIds.clear();
        ScaleInAnimation questionScale = new ScaleInAnimation(questionLayout);
        questionScale.setDuration(800);
        questionScale.animate();
        // Every fetched question is parsed, but only mQuestions.get(0) is used. An entry lacking
        // id, title or answers throws out of this method, and the runnable in getData catches it.
        mQuestions = new ArrayList<Question>(questions.length());
        setImportance(0);
        for (int i = 0; i < (questions.length()); i++) {
            JSONObject questionFromJSon = questions.getJSONObject(i);
            Question question = new Question();
            question.setId(questionFromJSon.getInt("id"));
            question.setTitle(questionFromJSon.getString("title"));
            question.setAnswers(questionFromJSon.getJSONArray("answers"));
            question.setPriority(0);
            // Preferred answers come from the same answers array as the own answers, so the second
            // loop below can count by getAnswers().
            question.setPref_answers(questionFromJSon.getJSONArray("answers"));
            mQuestions.add(question);
        }
        questionTitle = (TextView) rootView.findViewById(R.id.questionTitleTextView);
        mainQuestion = mQuestions.get(0);
        questionTitle.setText(mainQuestion.getTitle());
        final ArrayList<Answer> question_answers = new ArrayList<Answer>(mainQuestion.getAnswers().length());
        for (int i = 0; i < mainQuestion.getAnswers().length(); i++) {
            try {
                JSONObject jsonAnswer = mainQuestion.getAnswers().getJSONObject(i);
                Answer answer = new Answer();
                answer.setId(jsonAnswer.getInt("id"));
                answer.setName(jsonAnswer.getString("title"));
                answer.setCheched(false);
                answer.setMain(true);
                answer.setQuestion_id(mainQuestion.getId());
                question_answers.add(answer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final ArrayList<Answer> question_pref_answers = new ArrayList<Answer>(mainQuestion.getPref_answers().length());
        for (int i = 0; i < mainQuestion.getAnswers().length(); i++) {
            try {
                JSONObject jsonAnswer = mainQuestion.getAnswers().getJSONObject(i);
                Answer answer = new Answer();
                answer.setId(jsonAnswer.getInt("id"));
                answer.setName(jsonAnswer.getString("title"));
                answer.setCheched(false);
                answer.setMain(false);
                answer.setQuestion_id(mainQuestion.getId());
                question_pref_answers.add(answer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ExpandedListView answersListView = (ExpandedListView) rootView.findViewById(R.id.answersListView);
        ExpandedListView prefListView = (ExpandedListView) rootView.findViewById(R.id.prefanswersListView);
        final AnswersAdapter answersAdapter = new AnswersAdapter(getActivity(), question_answers);
        final AnswersAdapter prefanswersAdapter = new AnswersAdapter(getActivity(), question_pref_answers);
        answersListView.setAdapter(answersAdapter);
        answersListView.setSelection(0);
        // The first answer starts ticked, so selectedAnswerId always holds a real id. This
        // requires the main question to have at least one answer.
        final Answer selectedAnswer = question_answers.get(0);
        selectedAnswer.setCheched(true);
        answersAdapter.notifyDataSetChanged();
        selectedAnswerId = selectedAnswer.getId();
        number_of_pref_answers = question_pref_answers.size();
        // The own answer behaves like a radio group. Tapping an unticked row unticks every row and
        // ticks that one; tapping the ticked row does nothing, so exactly one row stays selected.
        answersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Answer answer = question_answers.get(position);
                if (!answer.getCheched()) {
                    for (int i = 0; i < question_answers.size(); i++) {
                        Answer nanswer = question_answers.get(i);
                        nanswer.setCheched(false);
                    }
                    answer.setCheched(true);
                    selectedAnswerId = answer.getId();
                    answersAdapter.notifyDataSetChanged();
                }
            }
        });
        // Preferred answers toggle on each tap. Ticking the last unticked one, for example the 4th
        // of 4, shows a toast and forces importance 0, since accepting every answer makes the
        // question irrelevant.
        prefListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Answer answer = question_pref_answers.get(position);
                if (answer.getCheched()) {
                    answer.setCheched(false);
                    // $.indexOf returns an int, so ArrayList.remove(int) drops the element at that
                    // position rather than an element equal to the id.
                    selectedPrefAnswersIds.remove($.indexOf(selectedPrefAnswersIds, answer.getId()));
                } else {
                    answer.setCheched(true);
                    selectedPrefAnswersIds.add(answer.getId());
                    if (selectedPrefAnswersIds.size() == question_pref_answers.size()) {
                        Toast.makeText(getActivity(), "this question will be irrelevant as you selected all preferred answers", Toast.LENGTH_SHORT).show();
                        setImportance(0);
                    }
                }
                prefanswersAdapter.notifyDataSetChanged();
            }
        });
        prefListView.setAdapter(prefanswersAdapter);
    }


}
