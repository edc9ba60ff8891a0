/*
 * Static helpers that turn the app context into display text and pixel sizes, and pick icon
 * variants for the file browser buttons. App name and version come from resources and the package
 * manager, and getAppNameVersion joins them. The player-state methods map MyPlayer state codes to
 * resource strings. The icon setters compare path strings from HelpFile.getAbsolutPath, which
 * returns "" for null or missing files, so a missing directory compares like an empty path.
 */
package ch.torrelin.simplemp3player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.widget.ImageButton;

import java.io.File;

public class HelpDivers {

	public static String	getAppName(Context con)
	{
		String	ret	= con.getResources().getString(R.string.app_name);
		return ret;
	}
	
	public static String getAppVersion(Context con)
	{
		// "?" is kept when the package lookup throws NameNotFoundException, so a failed lookup
		// still yields printable text.
		String ret = "?";

		try 
		{
			PackageInfo pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
			ret = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) 
		{}

		return ret;
	}

	public static String getAppNameVersion(Context con)
	{
		// For example, name "Player" and version "1.2" give "Player V1.2".
		return String.format("%s V%s", HelpDivers.getAppName(con), HelpDivers.getAppVersion(con));
	}

	// play, pause, anything else = stop
	public static String getPlayerStateString(Context con, int playerState)
	{
		String stringState = "";
		if (playerState == MyPlayer.STATE_PLAY)
			stringState = con.getString(R.string.play);
		else if (playerState == MyPlayer.STATE_PAUSE)
			stringState = con.getString(R.string.pause);
		else 
			stringState = con.getString(R.string.stop);
		return stringState;
	}
	/**
	 * Same mapping as getPlayerStateString, except that play uses the short resource; pause and
	 * stop share the long strings.
	 */
	public static String getPlayerStateStringShort(Context con, int playerState)
	{
		String stringState = "";
		if (playerState == MyPlayer.STATE_PLAY)
			stringState = con.getString(R.string.play_short);
		else if (playerState == MyPlayer.STATE_PAUSE)
			stringState = con.getString(R.string.pause);
		else 
			stringState = con.getString(R.string.stop);
						
		return stringState;
	}
	
	// number of digits of count, limited to defaultTrimming
	public static int	getTrimPlaylistNumber(int count, int defaultTrimming)
	{
		int		trimming;
		// Counts the printed digits. For example, count 1234 gives "1234", length 4, and with
		// defaultTrimming 3 the result is 3. A negative count also counts its minus sign.
		String	temp	= String.format("%d", count);
		trimming	= temp.length();
		if (trimming	> defaultTrimming)
			trimming	= defaultTrimming;
		
		return trimming;
	}
	
	public static String[] splitSongExtension(String extension)
	{
		// Spaces are removed before splitting, and split drops trailing empty pieces. So the
		// output of getAllSoundExtension, such as "mp3; wav; ", becomes {"mp3","wav"}.
		String[] ext = extension.replace(" ", "").split(";");					
		return ext;
	}
	
	public static String	getAllSoundExtension(Context con)
	{
		String	retString	= "";
		String[] mfilterValues = con.getResources().getStringArray(R.array.preference_soundfile_value);
		
		for (int index=0; index < mfilterValues.length ;index++)
		{
			// Every value is followed by "; ", so the result ends with a separator that
			// splitSongExtension later discards.
			retString += String.format("%s; ", mfilterValues[index]);		
		}
		
		return retString;
	}
	
	public static int fromStringToInteger(String txt)
	{
		int num = 0;
		try {
			// Non-numeric or null text gives 0, which cannot be told apart from a real "0".
			num =  Integer.parseInt(txt);
		} catch(NumberFormatException nfe) {
		}
		return num;
	}

	public static String fromIntegerToString(int num)
	{
		String txt = Integer.toString(num);
		return txt;
	}

	public static float dpToPixel(Context con,float number) {
		
		// Scales by the display density; at density 2.0, 18 dp becomes 36 px.
		float ret = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, number, con.getResources().getDisplayMetrics());

		return ret;
	}
	
	// from 0 ... 2 to 16 ... 20 dp, converted to pixels
	public static float getPixelSize(Context con, int windowSize)
	{
		// Any windowSize outside 0 to 2 keeps 18 dp, the same as size 1.
		float defaultSize	= 18.0f;

		if (windowSize == 0)
			defaultSize	= 16.0f;
		if (windowSize == 1)
			defaultSize	= 18.0f;
		if (windowSize == 2)
			defaultSize	= 20.0f;
		
		float lineWidth = HelpDivers.dpToPixel(con, defaultSize);
		
		return lineWidth;
	}
	
	public static void setIconUpperFolder(ImageButton ibuttonUpperFolder, File currentDirectoryFile, File externRootDir)
	{
		String temp = HelpFile.getAbsolutPath(currentDirectoryFile);
		String temp2 = HelpFile.getAbsolutPath(externRootDir);
		// An empty root path, from a null or missing root, is compared as "/". This way a current
		// directory that is the filesystem root still selects the light20 icon.
		if (temp2.equals(""))
			temp2 = "/";
		
		if (temp.equals(temp2))
		{
			ibuttonUpperFolder.setImageResource(R.drawable.ic_folder_back_light20_36dp);			
		}
		else
		{
			ibuttonUpperFolder.setImageResource(R.drawable.ic_folder_back_36dp);			
		}		
	}
	
	public static void setIconPlayList(ImageButton ibuttonFolderSDCard, File currentDirectoryFile, String curSoundPath)
	{
		String temp = HelpFile.getAbsolutPath(currentDirectoryFile);
		// Both an empty sound path and a current directory equal to that path select the light20
		// icon. A missing current directory gives "", which differs from any non-empty sound path,
		// so it gets the normal icon.
		if (curSoundPath.equals(""))
		{
			ibuttonFolderSDCard.setImageResource(R.drawable.ic_queue_music_light20_36dp);						
		}
		else
		if (temp.equals(curSoundPath))
		{
			ibuttonFolderSDCard.setImageResource(R.drawable.ic_queue_music_light20_36dp);						
		}
		else
		{
			ibuttonFolderSDCard.setImageResource(R.drawable.ic_queue_music_36dp);									
		}		
	}
	public static void setIconMusicFolder(ImageButton ibuttonFolderSDCard, File currentDirectoryFile, File musicDir)
	{
		String temp = HelpFile.getAbsolutPath(currentDirectoryFile);
		String temp2 = HelpFile.getAbsolutPath(musicDir);
		// If both directories are missing, both paths are "" and equal, so the light20 variant is
		// shown.
		if (temp.equals(temp2))
		{
			ibuttonFolderSDCard.setImageResource(R.drawable.ic_folder_special_light20_36dp);			
		}
		else
		{
			ibuttonFolderSDCard.setImageResource(R.drawable.ic_folder_special_36dp);			
		}		
	}

}
