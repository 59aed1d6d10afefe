/*
 * Loads a book's manifest plist from external storage and flattens it into public fields the rest
 * of the app reads: display settings, book and author info, camera frames, and table-of-contents
 * data for each item. The constructor picks a device class from the screen size, then builds
 * lookup paths from the book type, the version and that device class. Each TOC item across all
 * sections appends one entry to every per-item list, so a single index addresses the same item in
 * all of them. Content paths are strings joined from the project name, the image or PDF folder and
 * each entry's file name.
 */
package com.fenrovio.Plist;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;

import com.dalterel.InnoBook.GlobalVariable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Plist {
	PhrasePList plist;
	/**
	 * Folder under the project that holds pages for the current book type and device class; it is
	 * the second segment of every content path.
	 */
	String FolderPath;

	public String BookImageUri;
	public String project_name;

	/**
	 * Counts TOC items that name both a special content type and its info.
	 */
	public int contentNum=0;
	public String ScreenSize;
	public String BookInfo_Title;
	public String TitleBar;
	public String FrontCoverImage;
	public String BookType;
	public String BookInfo_Description;
	public String VersionType;
	public String PenName;
	public String PublisherInfo;
	public String Encrypted;
	public String ReadingDirection;
	/**
	 * These per-item lists, along with title, titleIcon, SectionContentArray, SectionName2,
	 * ContentArray2 and ContentArrayTN2, each get one entry per TOC item in manifest order.
	 */
	public ArrayList<String> SpecialTriggerType = new ArrayList<String>();
	public ArrayList<String> SpecialTriggerMessage = new ArrayList<String>();
	public ArrayList<String> InnoSpecialContentType = new ArrayList<String>();
	public ArrayList<String> InnoSpecialContentInfo = new ArrayList<String>();
	public ArrayList<String> InnoFunctionType = new ArrayList<String>();
	public HashMap<String, Object> BookInfo = new HashMap<String, Object>();
	public HashMap<String, Object> AuthorInfo = new HashMap<String, Object>();
	public ArrayList<HashMap<String, Object>> ImprovisationBubble = new ArrayList<HashMap<String, Object>>();
	public ArrayList<HashMap<String, Object>> FunCamera = new ArrayList<HashMap<String, Object>>();
	/**
	 * For each item, the labels of its subsections, or a single entry with the item's own label
	 * when it has none.
	 */
	public ArrayList<ArrayList<String>> SectionName2 = new ArrayList<ArrayList<String>>();
	public ArrayList<ArrayList<HashMap<String, Object>>> SectionContentArray = new ArrayList<ArrayList<HashMap<String, Object>>>();
	public ArrayList<String> title = new ArrayList<String>();
	public ArrayList<String> titleIcon = new ArrayList<String>();
	/**
	 * For each item and each subsection, the list of page paths; ContentArrayTN2 has the same
	 * shape but holds thumbnail paths.
	 */
	public ArrayList<ArrayList<ArrayList<String>>> ContentArray2 = new ArrayList<ArrayList<ArrayList<String>>>();
	public ArrayList<ArrayList<ArrayList<String>>> ContentArrayTN2 = new ArrayList<ArrayList<ArrayList<String>>>();

	public Plist(Context activity, String _project_name, String _VersionType) {

		// Sets a shared path that other code reads; the manifest is then looked up at
		// <bookPath>/<project>/<project>_Manifest.plist.
		GlobalVariable.bookPath = Environment.getExternalStorageDirectory() +"/"+ "Dalterel/"+ activity.getPackageName(); // 指定於程式獨立的目錄
		project_name = _project_name;
		// Only extra-large screen layouts count as "iPad"; every other size uses the "iPhone"
		// entries of the manifest.
		if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			ScreenSize = "iPad";
		} else {
			ScreenSize = "iPhone";
		}

		InputStream pFileStream = null;
		
		try {
			if(GlobalVariable.bookPath != null) {
				File pFile=new File(GlobalVariable.bookPath + "/" + project_name + "/" + project_name + "_Manifest.plist");
		        // A missing manifest throws FileNotFoundException, which the catch below rethrows
		        // unchecked.
		        pFileStream = new FileInputStream(pFile);  
				if(pFileStream != null) 
					plist = new PhrasePList(pFileStream);
				// parse reads the stream through the end of the plist before returning, so the
				// stream can be closed here.
				pFileStream.close();
			} else {
				if(activity != null) 
					plist = new PhrasePList(activity.getAssets().open(project_name + "_Manifest.plist"));
			} 
			
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// BookType must be present, because the equals call below throws on null.
		BookType = (String) plist.getConfigurationObject("BookType");

		if (BookType.equals("PDF")) {
			FolderPath = (String) plist.getConfigurationObject("Content.PDFFolderPath." + ScreenSize);
		} else {
			// Example: a BookType of "Image" with ScreenSize "iPad" reads
			// "Content.ImageImagesFolderPath.iPad".
			FolderPath = (String) plist.getConfigurationObject("Content."
					+ BookType + "ImagesFolderPath." + ScreenSize);
		}

		VersionType = (String) plist
				.getConfigurationObject("Content.TOC.Type");
		
		ReadingDirection = (String) plist
				.getConfigurationObject("Content.ReadingDirection");
		// Matches "rtl" in any case; a missing value or any other value means left to right.
		if(ReadingDirection == null){
			ReadingDirection = "LTR";
		}else if(ReadingDirection.toLowerCase().equals("rtl")){
			ReadingDirection = "RTL"; //right to left
		}else{
			ReadingDirection = "LTR"; //left to right
		}
		if (VersionType == null) {
			VersionType = "Full";
		}

		// A non-null argument overrides both the manifest value and the "Full" default.
		if (_VersionType != null) {
			VersionType = _VersionType;
		}

		BookInfo_Title = (String) plist
				.getConfigurationObject("BookInfo.Title");
		BookInfo_Description = (String) plist
				.getConfigurationObject("BookInfo.Description");
		BookInfo = (HashMap<String, Object>) plist
				.getConfigurationObject("BookInfo");
		AuthorInfo = (HashMap<String, Object>) plist
				.getConfigurationObject("AuthorInfo");

		PenName = "NULL";
		// The lookup replaces "NULL", so PenName is null when the key is absent; the same holds
		// for PublisherInfo.
		PenName = (String) plist.getConfigurationObject("AuthorInfo.PenName");
		PublisherInfo = "NULL";
		PublisherInfo = (String) plist
				.getConfigurationObject("PublisherInfo.Name");
		Encrypted = (String) plist
				.getConfigurationObject("BookInfo.Encrypted");
		if (Encrypted == null) {
			Encrypted = "false";
		}
		// A missing cover entry concatenates as "null", giving "<project>/null".
		FrontCoverImage = project_name
				+ "/"
				+ (String) plist
						.getConfigurationObject("Content.FrontCoverImage."
								+ ScreenSize);
		TitleBar = project_name + "/"
				+ (String) plist.getConfigurationObject("Content.TitleBarImage");

		// Content.TOC.Version.Full.iPhone.SectionArray.
		ArrayList<HashMap<String, Object>> SectionArray = (ArrayList<HashMap<String, Object>>) plist
				.getConfigurationObject("Content.TOC.Version." + VersionType
						+ "." + BookType + "." + ScreenSize + ".SectionArray");
		ImprovisationBubble = (ArrayList<HashMap<String, Object>>) plist
				.getConfigurationObject("Functions.ImprovisationBubble."
						+ ScreenSize);
		FunCamera = (ArrayList<HashMap<String, Object>>) plist
				.getConfigurationObject("Functions.FunCamera.Frames");
		// Prefers the shared Frames list and falls back to the device-specific FullScreenFrame
		// list only when Frames is missing or empty.
		if(FunCamera==null||FunCamera.size()==0){
			FunCamera = (ArrayList<HashMap<String, Object>>) plist
					.getConfigurationObject("Functions.FunCamera."+ScreenSize+".FullScreenFrame");
		}

		// SectionArray comes from
		// Content.TOC.Version.<VersionType>.<BookType>.<ScreenSize>.SectionArray, for example
		// Version.Full.PDF.iPhone, and must exist or size() throws.
		for (int i = 0; i < SectionArray.size(); i++) {

			ArrayList<HashMap<String, Object>> itemArray = (ArrayList<HashMap<String, Object>>) SectionArray
					.get(i).get("ItemArray");

			for (int j = 0; j < itemArray.size(); j++) {
				// hasSubSection must exist as the string "true" or "false", which is how the
				// parser stores plist booleans; a missing key throws here.
				boolean hasSubSection = ((String) itemArray.get(j).get(
						"hasSubSection")).equals("true");
				ArrayList<String> SectionName = new ArrayList<String>();
				String sectionFullLabel = (String) itemArray.get(j).get("SectionFullLabel");
				title.add(sectionFullLabel);
				
				String triggerType = (String) itemArray.get(j).get("SpecialTriggerType");
				String triggerMessage = (String) itemArray.get(j).get("SpecialTriggerMessage");
				
				String contentType = (String) itemArray.get(j).get("InnoSpecialContentType");
				String contentInfo = (String) itemArray.get(j).get("InnoSpecialContentInfo");
				
				String functionType = (String) itemArray.get(j).get("InnoFunctionType");
				
				SpecialTriggerType.add(triggerType);
				SpecialTriggerMessage.add(triggerMessage);
				
				InnoSpecialContentType.add(contentType);
				InnoSpecialContentInfo.add(contentInfo);	
				InnoFunctionType.add(functionType);	
				
				if (contentType != null && contentInfo != null){
					contentNum++;
				}	
				
				
				String sectionIcon = (String) itemArray.get(j).get("SectionIcon");
				// A missing icon gives "<project>/null", so titleIcon keeps one entry per item.
				titleIcon.add(project_name + "/" + sectionIcon);

				ArrayList<HashMap<String, Object>> sectionContent = (ArrayList<HashMap<String, Object>>) itemArray
						.get(j).get("SectionContentArray");
				// The raw manifest entries are kept alongside the paths derived from them below.
				SectionContentArray.add(sectionContent);
				if (hasSubSection) {
					// Each group in sectionContent has its own ItemArray, and every sub-item adds
					// one label to SectionName and one path list to ContentArray and
					// ContentArrayTN, keeping these three aligned across all groups.
					ArrayList<ArrayList<String>> ContentArray = new ArrayList<ArrayList<String>>();
					ArrayList<ArrayList<String>> ContentArrayTN = new ArrayList<ArrayList<String>>();
					for (int x = 0; x < sectionContent.size(); x++) {

						ArrayList<HashMap<String, Object>> subItemArray = (ArrayList<HashMap<String, Object>>) sectionContent
								.get(x).get("ItemArray");

						for (int l = 0; l < subItemArray.size(); l++) {

							String subSectionLabel = (String) subItemArray.get(l).get(
									"SectionFullLabel");
							SectionName.add(subSectionLabel);

							ArrayList<HashMap<String, Object>> subSectionContent = (ArrayList<HashMap<String, Object>>) subItemArray
									.get(l).get("SectionContentArray");

							ArrayList<String> imgPaths = new ArrayList<String>();
							ArrayList<String> imgPathsTN = new ArrayList<String>();
							for (int m = 0; m < subSectionContent.size(); m++) {
								// PDF pages in subsections join the file and page with "#", e.g.
								// proj/pdf/book#3, and add no thumbnails, so imgPathsTN stays
								// empty.
								if(BookType.equals("PDF")){
									imgPaths.add(project_name
											+ "/"
											+ FolderPath
											+ "/"
											+ (String) subSectionContent.get(m)
													.get("PDFFilename")
											+ "#" 
											+ (String) subSectionContent.get(m).get("PageNumber"));							
								}else{
									
									// Example: project "proj", folder "img", ImageFilename "p01"
									// and ImageExtension "png" give "proj/img/p01.png" and the
									// thumbnail "proj/img/Thumbnails/p01_thumb.png".
									imgPaths.add(project_name
											+ "/"
											+ FolderPath
											+ "/"
											+ (String) subSectionContent.get(m)
													.get("ImageFilename")
											+ "." 
											+ (String) subSectionContent.get(m).get("ImageExtension"));
									
									imgPathsTN.add(project_name
											+ "/"
											+ FolderPath
											+ "/"
											+ "Thumbnails"
											+ "/"
											+ (String) subSectionContent.get(m).get("ImageFilename")
											+ "_thumb"
											+ "."
											+ (String) subSectionContent.get(m).get("ImageExtension"));
								}
							}
							// Added even when the PDF branch left imgPathsTN empty, so the
							// thumbnail lists stay aligned with the page lists.
							ContentArray.add(imgPaths);
							ContentArrayTN.add(imgPathsTN);

						}

					}
					// One entry per item, holding the labels and paths of every subsection.
					SectionName2.add(SectionName);
					ContentArray2.add(ContentArray);
					ContentArrayTN2.add(ContentArrayTN);

				} else {
					// An item without subsections is stored as a single subsection whose pages are
					// all of sectionContent, so readers can index both cases the same way.
					ArrayList<ArrayList<String>> ContentArray = new ArrayList<ArrayList<String>>();
					ArrayList<String> imgPaths = new ArrayList<String>();
					ArrayList<ArrayList<String>> ContentArrayTN = new ArrayList<ArrayList<String>>();
					ArrayList<String> imgPathsTN = new ArrayList<String>();
					for (int k = 0; k < sectionContent.size(); k++) {
						if(BookType.equals("PDF")){
							// Uses the same file#page form as in subsections; no thumbnail is
							// added, so imgPathsTN stays empty for PDF books.
							imgPaths.add(project_name
									+ "/"
									+ FolderPath
									+ "/"
									+ (String) sectionContent.get(k)
											.get("PDFFilename")
									+ "#" 
									+ (String) sectionContent.get(k).get("PageNumber"));

						}else{
							// ImageExtension must be present, and an empty one means ImageFilename
							// is used as is.
							if (((String) sectionContent.get(k).get("ImageExtension")).length() > 0) {
								
								imgPaths.add(project_name
										+ "/"
										+ FolderPath
										+ "/"
										+ (String) sectionContent.get(k)
												.get("ImageFilename")
										+ "."
										+ (String) sectionContent.get(k)
												.get("ImageExtension"));
								imgPathsTN.add(project_name
										+ "/"
										+ FolderPath
										+ "/"
										+ "Thumbnails"
										+ "/"
										+ (String) sectionContent.get(k)
												.get("ImageFilename")
										+ "_thumb"
										+ "."
										+ (String) sectionContent.get(k)
												.get("ImageExtension"));
							} else {
								// Example: ImageFilename "p01" with an empty extension gives
								// "proj/img/p01" and the thumbnail
								// "proj/img/Thumbnails/p01_thumb.jpg", so thumbnails default to
								// .jpg.
								imgPaths.add(project_name
										+ "/"
										+ FolderPath
										+ "/"
										+ (String) sectionContent.get(k)
												.get("ImageFilename"));
								imgPathsTN.add(project_name
										+ "/"
										+ FolderPath
										+ "/"
										+ "Thumbnails"
										+ "/"
										+ (String) sectionContent.get(k)
												.get("ImageFilename")
										+ "_thumb"
										+ ".jpg");
							}
						}
					}
					
					ContentArray.add(imgPaths);
					ContentArray2.add(ContentArray);
					ContentArrayTN.add(imgPathsTN);
					ContentArrayTN2.add(ContentArrayTN);
					// The item's own label serves as the name of its one subsection.
					SectionName.add(sectionFullLabel);
					SectionName2.add(SectionName);
				}

			}

		}

	}

}
