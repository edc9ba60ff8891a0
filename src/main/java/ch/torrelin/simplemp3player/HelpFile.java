/*
 * File-system and media-metadata helpers for the player's browser and playlist. A directory
 * listing goes through listFiltertFiles, which filters by type and by extension via acceptFile,
 * and then through sortFiles, which optionally sorts by name and groups folders first. The result
 * goes to arrayListFileToArray or findFilePosition to locate the playing file. The title, artist
 * and info lookups query MediaStore by full path first. They fall back to MediaMetadataRetriever
 * when the store gives nothing usable, and checkMediaText turns null and placeholder values into
 * "". Path helpers answer null or missing input with "" or null instead of throwing.
 */
package ch.torrelin.simplemp3player;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HelpFile {

	private final static String TAG = HelpFile.class.getSimpleName();

	public static File getFile(String pathname)
	{
		// The result is null for a null path, an empty path or a path that does not exist.
		File 	retdir	= null;

		if (pathname != null)
		{
			if (!pathname.equals(""))
			{
				File file = new File(pathname);

				if(file.exists())
					retdir	= file;
			}
		}
		return retdir;
	}


	public static String getName(String pathname)
	{
		String retName	= "";

		if (pathname != null)
		{
			if (!pathname.equals(""))
			{
				File file = new File(pathname);
				
				if(file.exists())
				{
					if(file.isFile())
					{
						retName = file.getName();
						// Only the last extension is cut, and only when the dot is not the first
						// character. So "song.live.mp3" becomes "song.live", while ".mp3" stays
						// whole. Directory names keep their dots.
						int	dot	= retName.lastIndexOf(".");
						if (dot > 0)
						{
							// with extention
							retName	= retName.substring(0, dot);
						}

					}
					else
						retName = file.getName();
				}
			}
		}
		return retName;
	}

	public static String getName(File filename, boolean removeUnderline) { 

		String retName = getName(filename);
		return HelpString.prepareFilename(retName, removeUnderline);

	}


	/**
	 * Same rules as the String overload; "" for null or missing files.
	 */
	public static String getName(File filename)
	{
		String retName	= "";

		if (filename != null)
		{
			if(filename.exists())
			{
				if(filename.isFile())
				{
					retName = filename.getName();
					int	dot	= retName.lastIndexOf(".");
					if (dot > 0)
					{
						// with extention
						retName	= retName.substring(0, dot);
					}
				}
				else
					retName = filename.getName();
			}
		}
		return retName; 
	}


	public static String getFileDirectoryName(File fd)
	{
		String retName	= "";
		if (fd != null)
		{
			if(fd.exists())
				retName = fd.getName();
		}
		return retName;
	} 

	/**
	 * "" for null or missing files; the HelpDivers icon setters compare these strings directly.
	 */
	public static String getAbsolutPath(File fd)
	{
		String retName	= "";

		if (fd != null)
		{
			if (fd.exists())
			{
				retName = fd.getAbsolutePath();
			}
		}
		return retName;
	} 

	/**
	 * Unlike getAbsolutPath, this keeps the path as the File was built, so a relative File stays
	 * relative.
	 */
	public static String getPath(File fd)
	{
		String retName	= "";

		if (fd != null)
		{
			if (fd.exists())
			{
				retName = fd.getPath();
			}
		}
		return retName;
	} 


	@SuppressLint("NewApi")
	public static String getMediaTitel(Context con, String soundfilename, boolean removeUnderline)
	{
		// An empty filename means the path was null, empty or missing, and then both metadata
		// lookups are skipped.
		String filename = getName(soundfilename);

		String titel = null;

		if (!filename.equals("")) { 
			try {

				ContentResolver cr = con.getContentResolver();
				String[] projection = new String[] {MediaStore.Audio.Media.TITLE};
				// The DATA column is matched exactly against soundfilename, so only the same path
				// string stored by MediaStore finds the row.
				String selection = MediaStore.Audio.Media.DATA + "=?";
				String[] selArgs = { soundfilename }; 

				Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
						projection, selection, selArgs, null);

				if (c != null) {
					if (c.moveToFirst())
					{
						titel = c.getString(0); 
					}          
					c.close(); 
				}
			} catch (Exception e) {
				Trace.d(TAG,"getMediaTitel()Exception"+e);
			}  

			// Normalizing first lets null, "unknown", "<unknown>" and "no title" all trigger the
			// tag-reading fallback below.
			titel = checkMediaText(titel);

			// Workaround: mismatch because MediaStore is not updated
			if (titel.equals(""))
			{
				try {
					// Reads the tags from the file itself. An exception is logged and leaves titel
					// as it was.
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					mmr.setDataSource(soundfilename);
					titel   = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
					mmr.release();
				} catch (Exception e) {
					Trace.d(TAG,"getMediaTitel()Exception"+e);
				}  
			}
		}

		// A second normalization is needed because extractMetadata may return null, and because
		// titel is still null when the lookups were skipped.
		titel = checkMediaText(titel);

		if (titel.equals(""))
		{
			// A missing file shows the file_lost string; otherwise the name without its extension
			// is used.
			if (filename.equals(""))
				titel = con.getString(R.string.file_lost);
			else
				titel = filename;	// because no other information is available, show filename
		}

		// For example, "My_Song" with removeUnderline set becomes "My Song".
		return HelpString.prepareFilename(titel, removeUnderline);        
	}

	@SuppressLint("NewApi")
	public static String getMediaInfo(Context con, String soundfilename)
	{
		String filename = getName(soundfilename);

		String retText = "";
		String artist	= null;
		String album	= null;
		String year		= null;

		if (!filename.equals("")) {
			try {
				ContentResolver cr = con.getContentResolver();
				String[] projection = new String[] {MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.YEAR};
				String selection = MediaStore.Audio.Media.DATA + "=?";
				String[] selArgs = { soundfilename };          

				Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
						projection, selection, selArgs, null);

				if (c != null) {
					if (c.moveToFirst())
					{
						artist = c.getString(0); 
						album  = c.getString(1); 
						year   = c.getString(2); 
					}          
					c.close(); 
				}
			} catch (Exception e) {
				Trace.d(TAG,"getMediaInfo()Exception"+e);
			}       
			// Workaround: mismatch because MediaStore is not updated
			if (checkMediaText(artist).equals(""))
			{
				try {
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					mmr.setDataSource(soundfilename);
					artist   = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
					album   = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
					year   = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
					mmr.release();
				} catch (Exception e) {
					Trace.d(TAG,"getMediaInfo()Exception"+e);
				}       
			}
		}

		artist = checkMediaText(artist);
		album = checkMediaText(album);
		year = checkMediaText(year);

		// Artist "A", album "B" and year "1999" give "A\nB, 1999"; without a year they give
		// "A\nB". Without an artist but with an album, the result is album, newline, then year,
		// and that year may be empty.
		if (!artist.equals(""))
		{
			if (!year.equals(""))
			{
				retText = String.format("%s\n%s, %s", artist, album, year);   
			}
			else
			{
				retText = String.format("%s\n%s", artist, album);   
			}
		}
		else if(!album.equals(""))
		{
			retText = String.format("%s\n%s", album, year);                 
		}

		// If all three fields are empty, the info line shows the app name and version instead.
		if (artist.equals("") && album.equals("") && year.equals(""))
		{
			String name	= HelpDivers.getAppName(con);
			String version= HelpDivers.getAppVersion(con);
			retText	= String.format("%s V%s", name, version);
		}

		return retText;
	}

	@SuppressLint("NewApi")
	public static String getMediaAuthor(Context con, String soundfilename)
	{
		String filename = getName(soundfilename);

		String artist = null;

		if (!filename.equals("")) { 
			try {
				ContentResolver cr = con.getContentResolver();
				String[] projection = new String[] {MediaStore.Audio.Media.ARTIST};
				String selection = MediaStore.Audio.Media.DATA + "=?";
				String[] selArgs = { soundfilename };          

				Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
						projection, selection, selArgs, null);

				if (c != null) {
					if (c.moveToFirst())
					{
						artist = c.getString(0); 
					}          
					c.close(); 
				}
			} catch (Exception e) {
				Trace.d(TAG,"getMediaAuthor()Exception"+e);
			}  
			// The result is "" when neither source gives an artist.
			artist = checkMediaText(artist);

			// Workaround: mismatch because MediaStore is not updated
			if (artist.equals(""))
			{
				try {
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					mmr.setDataSource(soundfilename);
					artist   = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
					mmr.release();
				} catch (Exception e) {
					Trace.d(TAG,"getMediaAuthor()Exception"+e);
				}  
			}
		}
		artist = checkMediaText(artist);
		return artist;
	}

	/**
	 * The match is exact and case-sensitive against four placeholders, so for example "UNKNOWN"
	 * passes through unchanged.
	 */
	public static String checkMediaText(String mediaText)
	{
		if (mediaText == null)
	    	mediaText = "";
	    else
	    if (mediaText.equals("unknown") ||
	    	mediaText.equals("Unknown") ||
	    	mediaText.equals("<unknown>") ||
	    	mediaText.equals("no title"))
			mediaText = "";
		    
		return mediaText;
	}


	/**
	 * A null extension array accepts any non-null File without checking that it exists. Otherwise
	 * the File must be an existing file whose path ends with "." plus one of the extensions,
	 * ignoring case. For example, "/m/a.MP3" matches "mp3", but "/m/amp3" does not, because the
	 * character before "mp3" is not a dot.
	 */
	public static boolean acceptFile(File fd, String[] extension)
	{
		File f;
		boolean ret = false;

		if(fd != null) 
		{
			if (extension == null)
			{
				ret = true;
			}
			else
			{
				f = fd;
	        	if(f.exists() && f.isFile()){
	        	     String path = f.getAbsolutePath().toLowerCase();
	        	     for (String ext : extension) 
	        	     {
	        	    	 ext = ext.toLowerCase();
	        	    	 if(path.endsWith(ext) && (path.charAt(path.length() - ext.length() - 1) == '.')){
	        	    		 ret = true;
	        	    		 break;
	        	    	 }
	        	     }
	        	}  
			}
		}
		return ret;
	}

	/**
	 * List all Files from Directory
	 * @param fd			Directory / Path
	 * @param withFiles		real Files from SD-Card
	 * @param withFolder	Folders from SD-Card
	 * @param useExtension	set to true, if only Files from Type Extension
	 * @param extension		select List of files containing Extensions Eg: String[] FILE_SOUND = {"mp3", "mid", "wav", "mp2", "aac", "wma", "mka"};
	 * @return Directory with all Files, or null if the directory is missing or unreadable
	 */	
	public static ArrayList<File> listFiltertFiles(File fd, boolean withFiles, boolean withFolder, boolean useExtension, String[] extension) 
	{
		// Returns null for a null or missing directory, and also when listFiles gives null because
		// the directory cannot be read. Folders are added only when withFolder is set, and they
		// skip the extension filter. Files are added only when withFiles is set, and with
		// useExtension only if acceptFile passes. Entries keep the order that listFiles returns.
		File[] list = null;
		ArrayList<File> arrayFile = new ArrayList<File>();

		if (fd == null)
			return null;
			
		if (!fd.exists()) 
		{ 
			return null;
		} 
		else 
		{ 
			list = fd.listFiles(); 
			if (list != null)
			{
				for (File file : list) 
				{
					if(file.isDirectory())
					{
						if(withFolder == false)
						{
							continue;
						}
						else
						{
							arrayFile.add(file);
							continue;							
						}
					}
	
					if(withFiles == false)
					{
						continue;
					}
					
					if (useExtension)
					{
						if (acceptFile(file, extension))
						{
							arrayFile.add(file);
							continue;							
						}
					}
					else
					{
						arrayFile.add(file);
						continue;													
					}
				}
			}
			else
			{
				arrayFile = null;
			}
		}
		return arrayFile;
	}

	/**
	 * Group Files from Directory	 
	 * 
	 * @param listFile		Files of a directory
	 * @param groupFolder	set to true, if all Files from a Folder are grouped
	 * @param sortABC		Sort the Files from the Folder	(true = ABC / false = read by System)
	 * @param useExtension	set to true, if Files are already filtered by Extension
	 * @param extension		select List of files containing Extensions Eg: String[] FILE_SOUND = {"mp3", "mid", "wav", "mp2", "aac", "wma", "mka"};
	 * 
	 * @return Directory with generally/grouped Files
	 */
	public static ArrayList<File> sortFiles(ArrayList<File> listFile, boolean groupFolder, boolean sortABC, boolean useExtension, String[] extension) 
	{
		File tempFile;
		ArrayList<File> tempListFile		= new ArrayList<File>();	// used as Temporary for List
		ArrayList<File> groupListFile	= new ArrayList<File>();		// combined all
		
		int countFolder	= 0;
		int countMusic	= 0;
		
		// one more test if exist
		if (listFile == null)
			return null;
		
		// sortFilesABC sorts the passed list in place, so the caller's listFile is reordered as
		// well.
		if (sortABC)
			tempListFile	= sortFilesABC(listFile);
		else
			tempListFile	= listFile;
		
		int max	= tempListFile.size();
		if (max>0)
		{
			for (int index=0; index<max; index++)
			{
				tempFile = tempListFile.get(index);
				
				// and sort from Folder / Files if selected
				if (groupFolder && tempFile.isDirectory())
				{
					// Inserting each folder at countFolder keeps all folders at the front, in the
					// order they are met.
					groupListFile.add(countFolder, tempFile);	// Add on the Across allFolder
					countFolder++;
				}
				else
				{
					// and only Files from Filetype Extension if selected
					if (!useExtension)
					{
						// Matching files go in right after the folders and the earlier matches,
						// and other files are appended. For example, [a.txt, dir, b.mp3] with
						// "mp3" gives [a.txt], then [dir, a.txt], then [dir, b.mp3, a.txt]. With
						// useExtension set, the list counts as already filtered and files are
						// simply appended.
						if (groupFolder)
						{
							if (acceptFile(tempFile, extension))
							{
								groupListFile.add(countFolder+countMusic, tempFile);// Add at End allFolder, on the Across allMusicFiles						
								countMusic++;
							}
							else
								groupListFile.add(tempFile);	
						}
						else
							groupListFile.add(tempFile);	
					}
					else
						groupListFile.add(tempFile);
				}						
			}
		}
		
		return groupListFile;
	}
	
	
	/**
	 * Change ArrayList<File> to File[]
	 * @param listFiles		Eg: sortFiles()
	 * @return	Directory as File[]
	 */
	public static File[] arrayListFileToArray(ArrayList<File> listFiles)
	{
		// Both a null list and an empty list give null rather than an empty array.
		File[] newFiles = null;
		if (listFiles == null)
			return newFiles;
		
		int count = listFiles.size();
		if (count > 0)
		{
			newFiles = new File[count];	
			for(int i = 0; i<count;i++)
			{
				newFiles[i]	= listFiles.get(i);
			}
		}
		return newFiles;
	}

	/**
	 * Change Directory to ArrayList
	 * @param fd		Directory
	 * @return Directory as ArrayList<File>
	 */

	public static ArrayList<File> fromDirectoryToArrayListFile(File fd)
	{
		ArrayList<File> fileArrayList = new ArrayList<File>();
		// fd must not be null. A directory that cannot be read gives an empty list.
		File[] files = fd.listFiles();	// open / read directory

		if (files != null)
		{
			for (File file : files) 
			{	
				fileArrayList.add(file);
			}
		}

		return fileArrayList;
	}

	/**
	 * Change ArrayList<File> to ArrayList<String>
	 * @param listFiles		Directory
	 * @return Directory as ArrayList<String>
	 */
	public static ArrayList<String> arrayListFileToArrayListString(ArrayList<File> listFiles)
	{
		// An empty input list gives null rather than an empty list.
		ArrayList<String> names_SDCard	= null;
		int count = listFiles.size();
		if (count > 0)
		{
			names_SDCard	= new ArrayList<String>();
			File tempFile;

			for(int index=0; index<count; index++)
			{
				tempFile	= listFiles.get(index);
				names_SDCard.add(tempFile.getPath());
			}
		}
		return names_SDCard;
	}

	public static int findFilePosition(File[] lstFilesCompare, File currentPlayingFile)
	{
		
		if (lstFilesCompare == null)
			return -1;
		
		int max	= lstFilesCompare.length;
		
		// Returns -1 if the playing file is missing or the array is empty. Entries that no longer
		// exist are skipped.
		if (!currentPlayingFile.exists() || max <= 0)
			return -1;
		
		for (int i=0; i<max; i++)
		{
			if (!lstFilesCompare[i].exists())
				continue;

			// compareTo compares pathname strings, so the same file reached through a different
			// path string is not matched.
			if (lstFilesCompare[i].compareTo(currentPlayingFile)==0)
				return i;
		}
		return -1;
	}
	
	public static int findFilePosition(ArrayList<File> lstFilesCompare, File currentPlayingFile)
	{
		
		int max	= lstFilesCompare.size();
		
		// Same rules as the array overload, applied to a list.
		if (!currentPlayingFile.exists() || max <= 0)
			return -1;
		
		for (int i=0; i<max; i++)
		{
			File compareFile	= lstFilesCompare.get(i);
			
			if (!compareFile.exists())
				continue;

			if (compareFile.compareTo(currentPlayingFile)==0)
			{
				return i;
			}
		}
		return -1;
	}
	


	/**
	 * Sort by name, ignoring case
	 * @param listFiles		Directory as ArrayList<File>
	 * @return Directory as ArrayList<File>
	 */
	public static ArrayList<File> sortFilesABC(ArrayList<File> listFiles)
	{
		// Sorts the given list in place and returns that same list. Only the last name component
		// is compared, ignoring case.
		Collections.sort(listFiles, new Comparator<File>() {

			@Override
			public int compare(File arg0, File arg1) {
				return arg0.getName().compareToIgnoreCase(arg1.getName());
			}
		});
		return listFiles;
	}

	/**
	 * open Initial Root Directory
	 * @return Directory
	 */
	public static File getInitialDirectory()
	{
		File	temp	= null;
		
		// Uses the public music folder if it exists; otherwise it falls back to the external
		// storage root, which is not checked for existence.
		temp = getMusicDirectory();

		if (temp == null)
		{
			temp = Environment.getExternalStorageDirectory();
		}

		return temp;
	}

	/**
	 * open Music Directory
	 * @return Directory
	 */
	public static File getMusicDirectory()
	{
		File	temp	= null;
		// Below API level 8 (FROYO) there is no public music folder, so the storage root is used.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			temp = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		else
		{
			temp = Environment.getExternalStorageDirectory();
		}
		
		if (temp == null)
		{
			return null;
		}
		
		if (!temp.exists())
			temp = null;
		
		return temp;
	}

	/**
	 * open Extern Root Directory
	 * @return Main directory
	 */
	public static File getExternRootDirectory()
	{
		File	 tempFile	= Environment.getExternalStorageDirectory();
		File newFile	= tempFile;

		if (tempFile == null)
		{
			return null;
		}
		
		if (!tempFile.exists())
			return null;
		
		// Climbs through existing parents until getParentDirectory returns null, which ends on the
		// topmost existing ancestor.
		do
		{
			tempFile = getParentDirectory(newFile);
			if (tempFile != null)
			{
				newFile	= tempFile;
			}
		}
		while(tempFile != null);
		
		return newFile;		
	}

	/**
	 * open Extern StorageDirectory
	 * @return Highest directory allowed
	 */
	public static File getExternStorageDirectory()
	{
		File tempFile	= Environment.getExternalStorageDirectory();
		File newFile	= tempFile;

		if (tempFile == null)
		{
			return null;
		}
		
		if (!tempFile.exists())
			return null;
		
		// Climbs like getExternRootDirectory but stops one level below the filesystem root.
		// getName gives "" for "/", so the climb stops there. For example, /storage/emulated/0
		// climbs to /storage/emulated and then to /storage, whose parent "/" has an empty name, so
		// /storage is returned.
		do
		{
			tempFile = getParentDirectory(newFile);
			if (tempFile != null)
			{
				// stop below the file system root
				String strName = getName(tempFile);
				if (strName.length() <= 0 || strName.equals(File.separator))
					return newFile;

				newFile	= tempFile;
			}
		}
		while(tempFile != null);
		
		return newFile;		
	}
	
	/**
	 * from Directory to File
	 * @param pathDirectory
	 * @return File or null, if error or not exist
	 */
	public static File getDirectory(String pathDirectory)
	{
		// The result is null for a null path, an empty path or a path that does not exist.
		File	temp	= null;
		
		if (pathDirectory == null)
		{
			return null;
		}

		if (pathDirectory.equals(""))
		{
			return null;
		}
		
		temp	= new File(pathDirectory);
		
		if (temp != null)
		{
			if (!temp.exists())
				temp = null;
		}

		return temp;
	}

	/**
	 * One folder up
	 * @param pathDirectory
	 * @return Up folder directory or empty String
	 */
	public static String getParentDirectory(String pathDirectory)
	{
		// Returns "" for a null, empty or missing path, and when no existing parent is found;
		// otherwise the parent's path from getPath.
		String ret	= "";
		File	temp	= null;
		
		if (pathDirectory == null)
		{
			return ret;
		}
		
		if (pathDirectory.equals(""))
		{
			return ret;
		}
		
		temp	= getFile(pathDirectory);
		
		if (temp == null)
		{
			return ret;
		}
		
		if (temp.exists())
		{
			File	parent	= getParentDirectory(temp);
		
			if (parent  != null)
			{
				if (parent.exists())
				{
					ret	= getPath(parent);
				}
			}		
		}
		
		return ret;		
	}
	
	public static File getParentDirectory(File file)
	{
		File	temp	= null;
		
		if (file == null)
		{
			return temp;
		}

		if (!file.exists())
		{
			return temp;
		}
		
		// getParentFile works only on the path string, so a relative name with no separator has no
		// parent and gives null.
		temp	= file.getParentFile();
			
		if (temp != null)
		{
			if (!temp.exists())
				temp = null;
		}
	
		return temp;		
	}

	/*
	 * fileFolder:	folder searched for jpg pictures
	 * returns the path of the first picture whose name contains a known cover keyword
	 * (not case sensitiv), otherwise the first picture, or an empty String
	 */
	public static String getPathCover(File fileFolder)
	{
		String imagePathJPEG = "";
		
		ArrayList<File> tmpFiles = getFileExtensions(fileFolder, "jpg");
		
		if (tmpFiles != null)
		{
			if (tmpFiles.size() > 0)
			{
				// first search ....
			    int count = getFileName(tmpFiles, "Cover");
			    if (count >= 0)
			    	imagePathJPEG = tmpFiles.get(count).getPath();
			    else
			    {
				    count = getFileName(tmpFiles, "Album");
				    if (count >= 0)
				    	imagePathJPEG = tmpFiles.get(count).getPath();
				    else
				    {
					    count = getFileName(tmpFiles, "Front");
					    if (count >= 0)
					    	imagePathJPEG = tmpFiles.get(count).getPath();
					    else
					    {
						    count = getFileName(tmpFiles, "Folder");
						    if (count >= 0)
						    	imagePathJPEG = tmpFiles.get(count).getPath();
						    else
						    {
							    count = getFileName(tmpFiles, "Top");
							    if (count >= 0)
							    	imagePathJPEG = tmpFiles.get(count).getPath();
							    else
							    {
								    count = getFileName(tmpFiles, "Image");
								    if (count >= 0)
								    	imagePathJPEG = tmpFiles.get(count).getPath();
								    else
								    {
								    	// if nothing found ...
								    	// yes take first file from folder
								    	imagePathJPEG = tmpFiles.get(0).getPath();
								    }
							    }							    	
						    }
					    }					    
				    }				    	
			    }
			}
		}
		return imagePathJPEG;
	}

	
	public static int getFileName(ArrayList<File> tmpFiles, String imageSource)
	{
		// Substring match ignoring case; "Album" matches "myalbumart.jpg".
		String choosenFile	= imageSource.toLowerCase();

		if (tmpFiles != null)
		{
			for (int c = 0; c < tmpFiles.size(); c++) 
			{ 
				File tmpFile = tmpFiles.get(c);
				String fileName = tmpFile.getName(); 

				fileName = fileName.toLowerCase();

				if(fileName.contains(choosenFile))
					return c;
			}
		}

		return -1;
	}
			
	public static ArrayList<File> getFileExtensions(File fileFolder, String extension)
	{
		ArrayList<File> tmpFiles = new ArrayList<File>();
		File[] list = null;
		
		String[] tmpExtension = { extension };
		String path = "";
		
		// A null folder leaves an empty path, so nothing is listed and the list stays empty.
		if(fileFolder != null) 
			path = fileFolder.toString();				
		
			
			File f = new File(path);
			
			if(f.exists())
			{
				list = f.listFiles(); 
			
				if(list != null)
				{
					for (File file : list) 
					{
						if(file.isFile()) 
						{							
							// Only names ending in ".jpg" in any case pass; ".jpeg" does not.
							if (acceptFile(file, tmpExtension))
							{
								tmpFiles.add(file);
							}
						}
					}
				}
			}
		return tmpFiles;
	}

}
