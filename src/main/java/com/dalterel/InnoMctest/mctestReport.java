/*
 * Shows the results of a finished quiz, all read from extras of the launching intent. These are
 * the title, question counts, score percentage, correct and incorrect counts, and time used as
 * minutes and seconds. Only the title read checks whether extras exist; every other read needs
 * them.
 */
package com.dalterel.InnoMctest;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elletec.www.R;

public class mctestReport  extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mctestreport);

        String title;
        int Questions;
        int Answered;
        int Unanswered;
        int Score;
        int Correct;
        int Incorrect;
        String PassFail;
        int Timeused;

        TextView txtView = (TextView)findViewById(R.id.Title);
        title = getIntent().getExtras() != null ? getIntent().getExtras().getString("Title") : "";
        txtView.setText(title);

        // Bundle.getInt returns 0 for a missing key, so an absent count is displayed as 0.
        Questions=getIntent().getExtras().getInt("Questions");
        Answered=getIntent().getExtras().getInt("Answered");
        Unanswered=getIntent().getExtras().getInt("Unanswered");
        Score=getIntent().getExtras().getInt("Score");
        Correct=getIntent().getExtras().getInt("Correct");
        Incorrect=getIntent().getExtras().getInt("Incorrect");
        PassFail = getIntent().getExtras().getString("PassFail");
        Timeused = getIntent().getExtras().getInt("Timeused");
        
        // Timeused is split as whole seconds: 125 gives 2 minutes and 5 seconds.
        final int seconds = Timeused % 60;
        final int minutes = Timeused / 60;
        
        TextView TimeusedView = (TextView)findViewById(R.id.Timeused);
        TextView QuestionsView = (TextView)findViewById(R.id.Questions);
        TextView AnsweredView = (TextView)findViewById(R.id.Answered);
        TextView UnansweredView = (TextView)findViewById(R.id.Unanswered);
        TextView ScoreView = (TextView)findViewById(R.id.Score);
        TextView CorrectView = (TextView)findViewById(R.id.Correct);
        TextView IncorrectView = (TextView)findViewById(R.id.Incorrect);
        
        // Each part is padded to two digits, so 125 seconds show "02:05"; minutes are not capped,
        // so 6000 seconds show "100:00".
        TimeusedView.setText( "Time used: " + (minutes < 10 ? "0" + minutes: minutes) + ":" +  (seconds< 10 ? "0" + seconds: seconds));
        QuestionsView.setText("Questions: " + String.valueOf(getIntent().getExtras().getInt("Questions")));
        AnsweredView.setText("Answered:\t\t\t" + String.valueOf(getIntent().getExtras().getInt("Answered")));
        UnansweredView.setText("Unanswered:\t\t" + String.valueOf(getIntent().getExtras().getInt("Unanswered")));
        // The score is shown as received, with a percent sign added; no percentage is computed
        // here.
        ScoreView.setText("Score: " + String.valueOf(getIntent().getExtras().getInt("Score")) + "%");
        CorrectView.setText("Correct:\t\t\t" + String.valueOf(getIntent().getExtras().getInt("Correct")));
        IncorrectView.setText("Incorrect:\t\t" + String.valueOf(getIntent().getExtras().getInt("Incorrect")));
      }
}
