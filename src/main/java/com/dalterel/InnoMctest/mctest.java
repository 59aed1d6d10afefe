/*
 * Shows one multiple-choice question per activity instance and chains instances to walk through a
 * quiz. Each instance reads the quiz file, a question order and running totals from its intent
 * extras, builds the question and answer buttons, and on Next starts the next instance with
 * updated totals. Choices persist across instances in the static timer.answer array. The plist
 * Type picks the flow: GuidedPath jumps to an index taken from the chosen answer, WeightedSum
 * shows a score band's HTML, and any other type ends on a report. Finishing unwinds through result
 * code 1.
 */
package com.dalterel.InnoMctest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovio.Plist.MCPlist;
import com.elletec.www.R;

import java.util.ArrayList;
import java.util.HashMap;

public class mctest extends Activity {

	public MCPlist plist;
	int no_of_question;
	String type;
	/**
	 * Position in the random order, not a direct question number.
	 */
	int QuestionNow;
	int ScoreNow;
	/**
	 * trueNow and falseNow count answered questions whose IsCorrect flag was true or false.
	 */
	int trueNow;
	int falseNow;

	/**
	 * Offsets inside each four-entry question block: base+1 holds the answer list, base+2 the
	 * explanation and base+3 the question content; base+0 is not read here.
	 */
	final int Answer = 1;
	final int Explanation = 2;
	final int Question = 3;

	/**
	 * Index into AnswerListArray of the current choice, or -1 while nothing is chosen.
	 */
	int selectedAnswer = -1;

	private static final int MENU_EXIT = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mctest);

		final String filename = getIntent().getExtras().getString("filename");
		// Maps positions to question numbers, so the block for position QuestionNow starts at
		// random[QuestionNow]*4.
		final int[] random = getIntent().getExtras().getIntArray("random");

		plist =  new MCPlist(filename,this);

		final String SectionIntroductionTitle = (String)plist.Introduction.get("SectionIntroductionTitle");
		TextView title = (TextView) findViewById(R.id.Title);
		title.setText(SectionIntroductionTitle);
		title.setPadding(5, 15, 5, 15);
		title.setTextSize(18);
		title.setTextColor(Color.WHITE);

		// E.g. 40 entries give 10 questions; integer division drops any partial trailing block.
		no_of_question = (plist.MultipleChoiceArray.size()/4);

		type = plist.Type;
		
		// All counters default to 0, which is the state when the first question opens.
		QuestionNow = getIntent().getExtras().getInt("QuestionNow", 0);
		ScoreNow = getIntent().getExtras().getInt("ScoreNow", 0);
		trueNow = getIntent().getExtras().getInt("trueNow", 0);
		falseNow = getIntent().getExtras().getInt("falseNow", 0);
		// With random[QuestionNow] = 2 the answers come from entry 2*4+1 = 9.
		final ArrayList<HashMap<String,Object>> AnswerListArray = (ArrayList<HashMap<String,Object>>)plist.MultipleChoiceArray.get(random[QuestionNow]*4+Answer).get("AnswerListArray");
		
		// A stored value other than -1 means this position was answered on an earlier visit, so
		// the choice is restored and shown.
		if(timer.answer[QuestionNow] != -1){
			selectedAnswer = timer.answer[QuestionNow];
			TextView answerd = (TextView) findViewById(R.id.answerd);
			answerd.setText("Answered:" + (String)AnswerListArray.get(timer.answer[QuestionNow]).get("Text"));
		}
		
		LinearLayout qView = (LinearLayout) findViewById(R.id.qlayout);		
		qView.setBackgroundResource(R.drawable.my_border);
		
		
		String QuestionContentHTML = (String)plist.MultipleChoiceArray.get(random[QuestionNow]*4+Question).get("QuestionContentHTML");
		// Non-empty HTML goes to the WebView with its script and stylesheet file names rewritten
		// to absolute URLs in this package's MultipleChoice asset folder; otherwise the content
		// table is rendered as text views.
		if(!QuestionContentHTML.equals("")){
			WebView questionView = (WebView) findViewById(R.id.question);	
			
			QuestionContentHTML = QuestionContentHTML.replace("jquery-1.5.2.min.js", "file:///android_asset/" + this.getPackageName() + "/MultipleChoice/jquery-1.5.2.min.js");
			QuestionContentHTML = QuestionContentHTML.replace("jquery.mobile-1.0a4.1.min.css", "file:///android_asset/" + this.getPackageName() + "/MultipleChoice/jquery.mobile-1.0a4.1.min.css");
			QuestionContentHTML = QuestionContentHTML.replace("jquery.mobile-1.0a4.1.min.js", "file:///android_asset/" + this.getPackageName() + "/MultipleChoice/jquery.mobile-1.0a4.1.min.js");
			
			questionView.loadDataWithBaseURL("", QuestionContentHTML, "text/html", "utf-8", "");

		}else{
			ArrayList<HashMap<String,Object>>  QuestionContentTableArray  = (ArrayList<HashMap<String,Object>>)plist.MultipleChoiceArray.get(random[QuestionNow]*4+Question).get("QuestionContentTableArray");

			LinearLayout ContentView = (LinearLayout) findViewById(R.id.questionlayout);	
			ArrayList <TextView> ContentTable = new ArrayList<TextView>();	
			int no_of_Content = QuestionContentTableArray.size();
			for(int i=0;i<no_of_Content;i++){
				TextView contentText = new TextView(this);

				// Only entries of type Text get content; other types still add an empty TextView.
				if(((String)QuestionContentTableArray.get(i).get("Type")).equals("Text")){
					contentText.setText((String)QuestionContentTableArray.get(i).get("Content")+"\n");
				}
				ContentTable.add(contentText);
				ContentView.addView(contentText);
			}
		}
		
		int no_of_answer = AnswerListArray.size();
		LinearLayout answerView = (LinearLayout) findViewById(R.id.answer);	
		ArrayList<Button> answerButtons = new ArrayList<Button>();
		for(int i=0;i<no_of_answer;i++){
			Button answerButton =new Button(this);
			// Zero width with weight 1 shares the row equally among the answer buttons.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.weight = 1;
			answerButton.setText((String)AnswerListArray.get(i).get("Text"));
			// Copied to a final local so each listener captures its own index.
			final int answerIndex = i;
			answerButton.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View view){
					// Only the label changes here; the choice reaches timer.answer when Back or
					// Next is pressed.
					selectedAnswer=answerIndex;
					TextView answerd = (TextView) findViewById(R.id.answerd);
					answerd.setText("Answered:" + (String)AnswerListArray.get(answerIndex).get("Text"));
				}
			});
			answerButtons.add(answerButton);
			answerView.addView(answerButton,p);
		}
		
		// With no answers, result 1 is set ahead and Next is hidden below, so leaving through Back
		// also closes the chain of earlier instances.
		if(answerButtons.size()==0){
			this.setResult(1);
		}
		
		
		String ExplanationContentHTML = (String)plist.MultipleChoiceArray.get(random[QuestionNow]*4+Explanation).get("ExplanationContentHTML");
		
		Button ExplanationBtn = (Button) findViewById(R.id.ExplanationBtn);

		// INVISIBLE keeps the button's space in the layout.
		if(ExplanationContentHTML.equals(""))
			ExplanationBtn.setVisibility(View.INVISIBLE);
		
		ExplanationBtn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view){
				Intent newIntent= new Intent(mctest.this,mctestExplanation.class);
				newIntent.putExtra("Title",SectionIntroductionTitle);
				// Read again from the plist and given the same asset rewriting before being passed
				// on.
				String ExplanationContentHTML =  (String)plist.MultipleChoiceArray.get(random[QuestionNow]*4+Explanation).get("ExplanationContentHTML");

				ExplanationContentHTML = ExplanationContentHTML.replace("jquery-1.5.2.min.js", "file:///android_asset/" + mctest.this.getPackageName() + "/MultipleChoice/jquery-1.5.2.min.js");
				ExplanationContentHTML = ExplanationContentHTML.replace("jquery.mobile-1.0a4.1.min.css", "file:///android_asset/" + mctest.this.getPackageName() + "/MultipleChoice/jquery.mobile-1.0a4.1.min.css");
				ExplanationContentHTML = ExplanationContentHTML.replace("jquery.mobile-1.0a4.1.min.js", "file:///android_asset/" + mctest.this.getPackageName() + "/MultipleChoice/jquery.mobile-1.0a4.1.min.js");

				
				newIntent.putExtra("Explanation",ExplanationContentHTML);
				startActivity(newIntent);
			}
		});

		
		
		Button BackBtn = (Button) findViewById(R.id.BackBtn);
		BackBtn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view){
				// Saving the choice lets a later instance opened at this position restore it.
				timer.answer[QuestionNow]=selectedAnswer;
				finish();
			}
		});

		Button NextBtn = (Button) findViewById(R.id.NextBtn);

		if(answerButtons.size()==0){
			NextBtn.setVisibility(View.GONE);
		}

		
		NextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view){
				timer.answer[QuestionNow]=selectedAnswer;
				
				//	check the type of this mcpath
				if(type.equals("GuidedPath")){
					if(selectedAnswer!=-1){
					//	intent to the next question
						Intent newIntent= new Intent(mctest.this,mctest.class);
						newIntent.putExtra("filename",filename);
						newIntent.putExtra("random", random);
						newIntent.putExtra("QuestionNow",Integer.parseInt((String) AnswerListArray.get(selectedAnswer).get("ScoreValue")));
						newIntent.putExtra("ScoreNow",0);
						startActivityForResult(newIntent,1); 					
					}else{
						TextView answerd = (TextView) findViewById(R.id.answerd);
						answerd.setText("Should answer this question");
					}				
				}else if(type.equals("WeightedSum")){
					// On the last question the final answer's score is added, then the first band
					// whose inclusive ScoreFrom to ScoreTo range holds the total is chosen, or
					// band 0 if none does; e.g. total 7 with bands 0–5 and 6–10 picks band 1.
					if(QuestionNow>=no_of_question-1){
						int total = ScoreNow;
						if(selectedAnswer!=-1){
							int scoreValue = Integer.parseInt((String) AnswerListArray.get(selectedAnswer).get("ScoreValue"));
							total+=scoreValue;
						}
						int band=0;
						for(int i=0;i<plist.Bands.size();i++){
							if(total>=(Integer)plist.Bands.get(i).get("ScoreFrom") && total<=(Integer)plist.Bands.get(i).get("ScoreTo")){		
								band=i;
								break;
							}							
						}
						
						String bandHtml = (String)plist.Bands.get(band).get("HTML");
					
						bandHtml = bandHtml.replace("jquery-1.5.2.min.js", "file:///android_asset/" + mctest.this.getPackageName() + "/MultipleChoice/jquery-1.5.2.min.js");
						bandHtml = bandHtml.replace("jquery.mobile-1.0a4.1.min.css", "file:///android_asset/" + mctest.this.getPackageName() + "/MultipleChoice/jquery.mobile-1.0a4.1.min.css");
						bandHtml = bandHtml.replace("jquery.mobile-1.0a4.1.min.js", "file:///android_asset/" + mctest.this.getPackageName() + "/MultipleChoice/jquery.mobile-1.0a4.1.min.js");
						
						
						Intent newIntent= new Intent(mctest.this,mctestExplanation.class);
						newIntent.putExtra("Title",SectionIntroductionTitle);
						newIntent.putExtra("Explanation",bandHtml);
						// The explanation starts first, then result 1 and finish close this
						// instance and, through onActivityResult, every earlier one, leaving the
						// explanation shown.
						startActivityForResult(newIntent,1);
						
						setResult(1); 
						finish();
						
					}else{
						//	intent to the next question
						Intent newIntent= new Intent(mctest.this,mctest.class);
						newIntent.putExtra("filename",filename);
						newIntent.putExtra("random", random);
						newIntent.putExtra("QuestionNow",QuestionNow+1);
						// An unanswered question adds nothing to the score.
						if(selectedAnswer!=-1){
							int scoreValue = Integer.parseInt((String) AnswerListArray.get(selectedAnswer).get("ScoreValue"));
							newIntent.putExtra("ScoreNow",ScoreNow+scoreValue);	
						}
						else
							newIntent.putExtra("ScoreNow",ScoreNow);	
						startActivityForResult(newIntent,1); 
					}
				}else{
					// Any other type tracks IsCorrect counts alongside the ScoreValue sum.
					if(QuestionNow<no_of_question-1){
						Intent newIntent= new Intent(mctest.this,mctest.class);
	
						int truetotal = trueNow;
						int falsetotal = falseNow;
						if(selectedAnswer!=-1){
							// An answered question adds 1 to exactly one counter when IsCorrect is
							// the string true or false; any other value adds to neither.
							truetotal = trueNow + (((String) AnswerListArray.get(selectedAnswer).get("IsCorrect")).equals("true")?1:0);
							falsetotal = falseNow + (((String) AnswerListArray.get(selectedAnswer).get("IsCorrect")).equals("false")?1:0);
						}
						
						newIntent.putExtra("filename",filename);
	
						newIntent.putExtra("random", random); 
						newIntent.putExtra("QuestionNow",QuestionNow+1);
						if(selectedAnswer!=-1){
							int scoreValue = Integer.parseInt((String) AnswerListArray.get(selectedAnswer).get("ScoreValue"));
							newIntent.putExtra("ScoreNow",ScoreNow+scoreValue);	
						}
						else
							newIntent.putExtra("ScoreNow",ScoreNow);	
						newIntent.putExtra("trueNow",truetotal);
						newIntent.putExtra("falseNow",falsetotal);
						startActivityForResult(newIntent,1); 
					}else{
						int truetotal = trueNow;
						int falsetotal = falseNow;
						if(selectedAnswer!=-1){
							truetotal = trueNow + (((String) AnswerListArray.get(selectedAnswer).get("IsCorrect")).equals("true")?1:0);
							falsetotal = falseNow + (((String) AnswerListArray.get(selectedAnswer).get("IsCorrect")).equals("false")?1:0);
						}
						
						Intent newIntent= new Intent(mctest.this,mctestReport.class);
						newIntent.putExtra("Title",SectionIntroductionTitle);
						
						// calculate score
						double Score;
						if(selectedAnswer!=-1){
							int scoreValue = Integer.parseInt((String) AnswerListArray.get(selectedAnswer).get("ScoreValue"));
							// Percent of summed ScoreValue over the question count; e.g. a total
							// of 7 over 10 questions gives 70. It is cut to an int before
							// comparing with PassingScore.
							Score = ((double)ScoreNow + scoreValue)/no_of_question * 100;
						}
						else{
							Score = (double)ScoreNow/no_of_question * 100;
						}
						
						// check score and decide pass or failed
						String passFail;
						if((int)Score<(Integer)plist.Processing.get("PassingScore")){
							passFail = "Failed";
						}else{
							passFail = "Passed";
						}
						
						// Unanswered is questions minus answered ones; elapsed seconds come from
						// timer.started, in milliseconds, divided by 1000.
						newIntent.putExtra("Explanation","Questions:" + no_of_question +
														  "\nAnswered:" + (truetotal + falsetotal) + 
														  "\nUnanswered:" + (no_of_question-(truetotal + falsetotal)) +
														  "\nTime used:" + Integer.valueOf((int) (System.currentTimeMillis() - timer.started))/1000 + "s" +
														  "\nCorrect:" + truetotal + 
														  "\nIncorrect:" + falsetotal +
														  "\nScore:" + (int)Score + "%" +
														  "\n" + passFail);
						
						// The same figures also go out as separate extras for the report screen.
						newIntent.putExtra("Timeused",Integer.valueOf((int) (System.currentTimeMillis() - timer.started))/1000);
						newIntent.putExtra("Questions",no_of_question);
						newIntent.putExtra("Answered",truetotal + falsetotal);
						newIntent.putExtra("Unanswered",( no_of_question-(truetotal + falsetotal)));
						newIntent.putExtra("Score",(int)Score);
						newIntent.putExtra("Correct",truetotal);
						newIntent.putExtra("Incorrect",falsetotal);
						newIntent.putExtra("PassFail",passFail);

						startActivityForResult(newIntent,1); 
						setResult(1);
						finish();
					}
				}			
			}
		});
	}
	
	/**
	 * Result 1 from a child started with request code 1 closes this instance and passes 1 upward,
	 * unwinding the whole chain of question screens.
	 */
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1 && resultCode==1){
			//	for big loop finish
			setResult(1); // let the parent quit at the same time as this activity
			finish();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,MENU_EXIT,2,"Exit");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		// Exit unwinds the chain the same way a finished quiz does.
		case MENU_EXIT:
			setResult(1); // let the parent quit at the same time as this activity
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
