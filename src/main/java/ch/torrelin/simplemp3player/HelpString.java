/*
 * Static formatting and string-trimming helpers for times, dates, sorted string lists and display
 * file names. Each method stands alone and holds no state between calls. HelpFile passes its
 * titles and names through prepareFilename.
 */
package ch.torrelin.simplemp3player;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class HelpString {

	
	private static String STRING_CR_NL	= "\r\n";
	private static String STRING_NL		= "\n";
			
	public static String fromMillisToHHMMSS(int time) {
		String result;

		if (time < 0)
			time = 0;

		// For example, 3723000 ms gives sec 3, min 2 and hour 1, so "1:02:03"; 125000 ms gives
		// "2:05". Negative times show "0:00", and hours wrap at 24, so 25 hours shows as 1 hour.
		int sec = time/1000 % 60;
		int min = time/(1000*60) % 60;
		int hour = time/(1000*60*60) % 24;

		if (hour > 0)
			result = String.format("%d:%02d:%02d", hour, min, sec);
		else
			result = String.format("%d:%02d", min, sec);

		return result;
	}

	/**
	 * Uses the default locale and the default time zone.
	 */
	public static String getDate(long milliSeconds, String dateFormat)
	{
		// Create a DateFormatter object for displaying date in specified format.
		DateFormat formatter = new SimpleDateFormat(dateFormat);
	
		// Create a calendar object that will convert the date and time value in milliseconds to date. 
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}
	
	public static String getTime_Date() {  
		// Eight-digit date, underscore, six-digit time. The pattern kk counts hours 1 to 24, so
		// midnight prints as 24.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_kkmmss");   
	    java.util.Calendar cal = Calendar.getInstance();  
	    Date now = cal.getTime();  
	    String text = sdf.format(now); 
	    return text;
	}

	public static String[] 	sortStringABC(String[]	arrayString)
	{
        // The array is copied into a new list, so the input array keeps its order.
        ArrayList<String> arrayListString = new ArrayList<String>(Arrays.asList(arrayString));
  	    arrayListString	= sortStringABC(arrayListString);
    	String arrayStringOut[] = new String[arrayListString.size()];

    	arrayStringOut = arrayListString.toArray(arrayStringOut);
    	
  	    return arrayStringOut;
	}
	
	public static ArrayList<String>	sortStringABC(final ArrayList<String>	arrayListString)
	{
		// Sorts a copy, so unlike HelpFile.sortFilesABC the caller's list is not changed. Strings
		// equal except for case keep their input order, because Collections.sort is stable.
		ArrayList<String>	arrayListStringOut = new ArrayList<String>(arrayListString);
		
		Collections.sort(arrayListStringOut, new Comparator<String>() {

			@Override
			public int compare(String arg0, String arg1) {
				return arg0.compareToIgnoreCase(arg1);
			}
		});
		return arrayListStringOut;
	}
	
	public static String	trimLeftAtText(String string, String cutText)
	{
		int position;
		// Keeps the text before the first occurrence, so ("a.b.c", ".") gives "a"; text without
		// cutText is returned unchanged.
		position	= string.indexOf(cutText);

		if (position	>= 0)
		{
			string	= string.substring(0, position);
		}
		return string;
	}

	// pads with leading spaces up to count characters
	public static String trimRight(int count, String tempText)
	{
		String retText	= "";

		// With count 3, "5" becomes "  5". Text longer than count gets no padding and is not cut.
		for(int index=0; index < count-tempText.length();index++)
		{
			retText	+= " ";
		}
		
		return String.format("%s%s", retText, tempText);
	}
	
	// pads with trailing spaces up to count characters
	public static String trimLeft(int count, String tempText)
	{
		String retText	= "";

		for(int index=0; index < count-tempText.length();index++)
		{
			retText	+= " ";
		}
		
		return String.format("%s%s",  tempText,retText);
	}
	
	public static String trimRightAtText(String string, String cutText)
	{
		int position;
		position	= string.indexOf(cutText);

		if (position	>= 0)
		{
			// Keeps the text after the first occurrence, so ("key=val=x", "=") gives "val=x".
			string	= string.substring(position + cutText.length());
		}
		return string;
	}

	public static String deleteCSVEnding(String csv)
	{
		// Removes all trailing semicolons, so "a;b;;" gives "a;b".
		for (;csv.endsWith(";");)
		{
			csv	= csv.substring(0, csv.length()-1);
		}
		return csv;
	}
	
	public static String prepareFilename(String filename, boolean removeUnderline)
	{
		String retName = filename;

		if (removeUnderline)
			retName = retName.replace(" _ ", " ").replace("_ ", " ").replace(" _"," ").replace("_"," ");

		return retName;
	}
	
}
