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

        Questions=getIntent().getExtras().getInt("Questions");
        Answered=getIntent().getExtras().getInt("Answered");
        Unanswered=getIntent().getExtras().getInt("Unanswered");
        Score=getIntent().getExtras().getInt("Score");
        Correct=getIntent().getExtras().getInt("Correct");
        Incorrect=getIntent().getExtras().getInt("Incorrect");
        PassFail = getIntent().getExtras().getString("PassFail");
        Timeused = getIntent().getExtras().getInt("Timeused");
        
        final int seconds = Timeused % 60;
        final int minutes = Timeused / 60;
        
        TextView Timeused1 = (TextView)findViewById(R.id.Timeused);
        TextView Questions1 = (TextView)findViewById(R.id.Questions);
        TextView Answered1 = (TextView)findViewById(R.id.Answered);
        TextView Unanswered1 = (TextView)findViewById(R.id.Unanswered);
        TextView Score1 = (TextView)findViewById(R.id.Score);
        TextView Correct1 = (TextView)findViewById(R.id.Correct);
        TextView Incorrect1 = (TextView)findViewById(R.id.Incorrect);
        
        Timeused1.setText( "Time used: " + (minutes < 10 ? "0" + minutes: minutes) + ":" +  (seconds< 10 ? "0" + seconds: seconds));
        Questions1.setText("Questions: " + String.valueOf(getIntent().getExtras().getInt("Questions")));
        Answered1.setText("Answered:\t\t\t" + String.valueOf(getIntent().getExtras().getInt("Answered")));
        Unanswered1.setText("Unanswered:\t\t" + String.valueOf(getIntent().getExtras().getInt("Unanswered")));
        Score1.setText("Score: " + String.valueOf(getIntent().getExtras().getInt("Score")) + "%");
        Correct1.setText("Correct:\t\t\t" + String.valueOf(getIntent().getExtras().getInt("Correct")));
        Incorrect1.setText("Incorrect:\t\t" + String.valueOf(getIntent().getExtras().getInt("Incorrect")));
      }
}
