/*
 * Opens a plist from the app's assets by file name, parses it with PhrasePList, and copies five
 * entries into public fields: three top-level entries and two reached through dotted paths under
 * Processing.
 */
package com.fenrovio.Plist;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MCPlist {
	PhrasePList plist;
	protected String file_name;

	public ArrayList<HashMap<String, Object>> MultipleChoiceArray;
	public HashMap<String, Object> Processing;
	public HashMap<String, Object> Introduction;
	public String Type;
	public ArrayList<HashMap<String, Object>> Bands;

	
	public MCPlist(String _file_name, Context myContext) {

		file_name = _file_name;
		try {
			plist = new PhrasePList(myContext.getAssets().open(file_name));
		} catch (IOException e) {
			// Callers need not handle IOException, but a missing or unreadable asset fails
			// construction.
			throw new RuntimeException(e);
		}
		Processing = (HashMap<String, Object>) plist.getConfigurationObject("Processing");
		MultipleChoiceArray = (ArrayList<HashMap<String, Object>>) plist.getConfigurationObject("MultipleChoiceArray");
		Introduction = (HashMap<String, Object>) plist.getConfigurationObject("Introduction");
		// This is null when Processing or this key is absent, and a non-string value here throws
		// ClassCastException at the cast.
		Type = (String) plist.getConfigurationObject("Processing.Type_IndependentQuestions_or_GuidedPath_or_WeightedSum");
		// The lookup descends Processing, then WeightedSumFinalAnalysis, and returns the first
		// non-dictionary it meets, so this is the Bands array when both dictionaries exist.
		Bands=(ArrayList<HashMap<String, Object>>) plist.getConfigurationObject("Processing.WeightedSumFinalAnalysis.Bands");
	}
}
