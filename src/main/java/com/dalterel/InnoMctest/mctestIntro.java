/*
 * Builds the introduction screen for a multiple-choice quiz from a property-list file whose path
 * comes in the launching intent, then starts the quiz activity from one of two buttons. onCreate
 * loads the file and shows its title. It then renders one block per introduction section: an
 * optional bold header, bordered text and image rows, and an optional footer. Both buttons pass
 * the file path and an array of question indexes to mctest, one in file order and one shuffled by
 * shuffleArray. Before starting, each button stores the start time and a fresh answer array in
 * timer's static fields.
 */
package com.dalterel.InnoMctest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovio.Plist.MCPlist;
import com.elletec.www.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class mctestIntro  extends Activity {

	public MCPlist plist;
	int no_of_question;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);

    	// The launching intent must carry a "MultipleChoicePath" extra; the same path is passed on
    	// to the quiz as "filename".
    	String filename = getIntent().getExtras().getString("MultipleChoicePath");
    	plist = new MCPlist(filename, this);
		// Four entries of MultipleChoiceArray count as one question, so 20 entries give 5
		// questions; integer division drops any leftover entries.
		no_of_question = plist.MultipleChoiceArray.size() / 4;		
    	String SectionIntroductionTitle = (String) plist.Introduction.get("SectionIntroductionTitle");
    	
    	
    	TextView title = (TextView)findViewById(R.id.Title);
		title.setText(SectionIntroductionTitle);
		title.setPadding(5, 15, 5, 15);
		title.setTextSize(18);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(Color.rgb(173, 180, 160));
		title.setGravity(Gravity.CENTER_HORIZONTAL);
    	
		
	// Each element is one section dictionary with optional "SectionHeader" and "SectionFooter"
	// strings and a "SectionRows" list; an empty array adds no sections.
	ArrayList<HashMap<String, Object>>  SectionIntroductionContentDictionaryArray =  (ArrayList<HashMap<String, Object>>)plist.Introduction.get("SectionIntroductionContentDictionaryArray");
	
	for(int i = 0; i < SectionIntroductionContentDictionaryArray.size();i++) {
		
		
	       // Set layout params with margins
         LinearLayout.LayoutParams paramMargin = new LinearLayout.LayoutParams(
                 LinearLayout.LayoutParams.FILL_PARENT,
                 LinearLayout.LayoutParams.WRAP_CONTENT);
         // These margins apply only to the bordered content block, added to the section further
         // down.
         paramMargin.setMargins(5, 5, 5, 5);
		
		
		LinearLayout ll_section = new LinearLayout(this);
		ll_section.setOrientation(LinearLayout.VERTICAL);
		// Rows go into this bordered inner layout, while the header and footer sit outside the
		// border, in the order header, content, footer.
		LinearLayout ll_section_content = new LinearLayout(this);
		ll_section_content.setOrientation(LinearLayout.VERTICAL);
		ll_section_content.setBackgroundResource( R.drawable.my_border );
		
		if(SectionIntroductionContentDictionaryArray.get(i).get("SectionHeader") != null) {
			TextView tv = new TextView(this);
			SpannableString boldString = SpannableString.valueOf((String) SectionIntroductionContentDictionaryArray.get(i).get("SectionHeader"));
			// The span runs from 0 to the full length, so the whole header is bold.
			boldString.setSpan(new StyleSpan(Typeface.BOLD), 0, boldString.length(), 0);
			tv.setText(boldString);
			tv.setPadding(5, 15, 5, 5);
			tv.setTextSize(12);
			ll_section.addView(tv);
		}
		
		
		ArrayList<HashMap<String, Object>>  SectionRows =  (ArrayList<HashMap<String, Object>>)SectionIntroductionContentDictionaryArray.get(i).get("SectionRows");
		for(int j = 0; j < SectionRows.size();j++) {
			// Every row needs a "Type" value; rows whose type is neither "Text" nor "Image" add
			// nothing.
			if (SectionRows.get(j).get("Type").equals("Text")){
				TextView tv = new TextView(this);
				tv.setText( (String)SectionRows.get(j).get("Content"));
				tv.setPadding(5, 5, 5, 5);
				tv.setTextSize(14);
				ll_section_content.addView(tv);
			}
			if (SectionRows.get(j).get("Type").equals("Image")){
				ImageView iv = new ImageView(this);
				Bitmap bitmap = null;
			    try {
			    	// Images are read from the app's assets under the package name plus
			    	// "/MultipleChoice/" and the row's "Content"; if opening fails, the exception
			    	// is swallowed, bitmap stays null and an empty ImageView is still added.
			    	InputStream in = getResources().getAssets().open( getPackageName()+"/MultipleChoice/" + (String) SectionRows.get(j).get("Content") );
			    	bitmap = BitmapFactory.decodeStream(in);
			    	in.close();
				} catch (IOException e) {
				}
				iv.setImageBitmap(bitmap);
				// "Height" is stored as a string and parsed as an int, so a non-numeric value
				// throws NumberFormatException; the same value is used as both maximum and minimum
				// height.
				iv.setMaxHeight(  Integer.parseInt( (String)SectionRows.get(j).get("Height") ) );
				iv.setMinimumHeight(  Integer.parseInt( (String)SectionRows.get(j).get("Height") ) );
				ll_section_content.addView(iv);
			}
		}
		
		ll_section.addView(ll_section_content,paramMargin);
		
		if(SectionIntroductionContentDictionaryArray.get(i).get("SectionFooter") != null) {
			TextView tv = new TextView(this);
			tv.setText( (String) SectionIntroductionContentDictionaryArray.get(i).get("SectionFooter"));
			ll_section.addView(tv);
		}
		
         // add the section layout to the parent layout
         ((LinearLayout) findViewById(R.id.ll)).addView(ll_section); 
	}
	
    Button IntroBtn = (Button)findViewById(R.id.IntroBtn);
       
   // The in-order button is hidden when "ForceShuffleQuestions" is "true", which leaves only the
   // shuffled start.
   if(plist.Processing.get("ForceShuffleQuestions").equals("true")) 
       IntroBtn.setVisibility(View.GONE); 
    IntroBtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	Intent newIntent = new Intent(mctestIntro.this, mctest.class);
            newIntent.putExtra("filename", filename);
            
	        // randomInt maps each position to a question index, here the identity, so 3 questions
	        // give {0,1,2}; every answer slot starts at -1.
	        int[] randomInt = new int[no_of_question];
	        int[] ans = new int[no_of_question];
	        for (int i = 0; i < randomInt.length; i++) {
	        	randomInt[i] = i;
	        	ans[i] = -1;
	        }
            
            newIntent.putExtra("random", randomInt);
        	// The start time and answer array go into timer's static fields rather than the
        	// intent, so they must be set before startActivity.
        	timer.started = System.currentTimeMillis();
        	timer.answer = ans;
            startActivity(newIntent);
        }
  });
          
    Button IntroBtnB = (Button)findViewById(R.id.IntroBtnB);
    
	// The shuffled button is hidden for "GuidedPath" quizzes; if the in-order button was also
	// hidden above, neither button remains.
	if(plist.Type.equals("GuidedPath")) 
    IntroBtnB.setVisibility(View.GONE); 
      IntroBtnB.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
          	Intent newIntent = new Intent(mctestIntro.this, mctest.class);
              newIntent.putExtra("filename", filename);
              int[] randomInt = new int[no_of_question];
              int[] ans = new int[no_of_question];
              for (int i = 0; i < randomInt.length; i++) {
              	randomInt[i] = i;
              	ans[i] = -1;
              }
              // The setup matches the other button except that the index array is shuffled, so
              // {0,1,2} might become {2,0,1}.
              shuffleArray(randomInt);
              
	          newIntent.putExtra("random", randomInt);
              timer.started = System.currentTimeMillis();
              timer.answer = ans;
              startActivity(newIntent);
          }
    });
  }
    
    /**
     * Fisher–Yates shuffle in place: walking i down from the last index, it swaps array[i] with a
     * random index in [0, i], so each permutation is equally likely; the last step at i = 0 swaps
     * an element with itself, and an empty array is left unchanged.
     */
    private static  void shuffleArray(int[] array)
    {
      Random rnd = new Random();
      for (int i = array.length - 1; i >= 0; i--)
      {
        int index = rnd.nextInt(i + 1);
        // Simple swap
        int a = array[index];
        array[index] = array[i];
        array[i] = a;
      }
    }
    
    
}
