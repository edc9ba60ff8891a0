/*
 * Lets the user browse the file system and pick a folder, optionally seeing files too. The start
 * folder comes from the launching intent. Two fields hold the browsing state: currentDirectory and
 * showFiles. Every navigation path (list tap, up button, storage shortcut buttons, show-files
 * toggle) changes that state and then calls showFolder, which rebuilds the list from
 * listCurrentDirectory. On OK an existing folder is saved in the default shared preferences under
 * KEY_FOLDER and returned to the caller as EXTRA_FOLDER_PATH_OUT with RESULT_OK.
 */
package ch.torrelin.simplemp3player;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetFolderDialog extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	/**
	 * KEY_FOLDER is the preferences key written on OK; the EXTRA_ keys carry the folder path into
	 * and out of this activity; KEY_VIEW_MODE carries the text size mode.
	 */
	public static final String                  KEY_FOLDER             		= "KEY_FOLDER";
	public static final String                 	EXTRA_FOLDER_PATH_IN   		= "FOLDER_PATH_IN";
	public static final String                 	EXTRA_FOLDER_PATH_OUT   	= "FOLDER_PATH_OUT";
	public static final String                  KEY_VIEW_MODE          		= "KEY_VIEW_MODE";


	private static final String 				TAG 						= GetFolderDialog.class.getSimpleName();

	/**
	 * Folder being shown; it stays null if the incoming path could not be turned into a File by
	 * setFolder.
	 */
	private 	File 							currentDirectory;
	/**
	 * When true the listing includes files as well as folders; it is passed to
	 * HelpFile.listFiltertFiles on every listing.
	 */
	private		boolean							showFiles;

	private		ListView						listViewFolder;
	private		HorizontalScrollView 			scrollViewFiles;
	private 	TextView 						textViewFolder;
	private 	TextView 						textViewPath;
	private 	ImageButton 					imageButtonUpperFolder;
	private 	ToggleButton 					toggleShowFiles;

	private 	Button 							buttonOK;
	private 	Button 							buttonAbort;
	private 	Button 							buttonExternRoot;
	private 	Button 							buttonStorage;
	private 	Button 							buttonIntern;
	private 	Button 							buttonMusic;
	private 	Button 							buttonExtern;
	private 	Button 							buttonEmulated;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_dialog_getfolder);

		listViewFolder = findViewById(R.id.listViewGetFolderList);
		listViewFolder.setOnItemClickListener(this);


		scrollViewFiles = findViewById(R.id.scrollViewGetFolderList);

		textViewFolder = findViewById(R.id.textViewGetFolderFolder);
		textViewPath = findViewById(R.id.textViewGetFolderPath);

		imageButtonUpperFolder = findViewById(R.id.imageButtonGetFolderUpperFolder);
		imageButtonUpperFolder.setOnClickListener(this);
		
		buttonOK = findViewById(R.id.buttonGetFolderOK);
		buttonOK.setOnClickListener(this);
		buttonAbort = findViewById(R.id.buttonGetFolderAbort);
		buttonAbort.setOnClickListener(this);
		buttonExternRoot = findViewById(R.id.buttonGetFolderExternRoot);
		buttonExternRoot.setOnClickListener(this);
		buttonStorage = findViewById(R.id.buttonGetFolderStorage);
		buttonStorage.setOnClickListener(this);
		buttonIntern = findViewById(R.id.buttonGetFolderIntern);
		buttonIntern.setOnClickListener(this);
		buttonMusic = findViewById(R.id.buttonGetFolderMusic);
		buttonMusic.setOnClickListener(this);
		buttonExtern = findViewById(R.id.buttonGetFolderExtern);
		buttonExtern.setOnClickListener(this);
		buttonEmulated = findViewById(R.id.buttonGetFolderEmulated);
		buttonEmulated.setOnClickListener(this);
		
		// The flag is reset before the toggle listener is attached, so the first listing shows
		// folders only.
		showFiles = false;
		toggleShowFiles = findViewById(R.id.toggleButtonShowFiles);
		// Both branches store the new state and re-render, so toggling always refreshes the list
		// at once.
		toggleShowFiles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
		        if (isChecked) 
		        {
		        	showFiles = true;
		        	showFolder();
		        } 
		        else 
		        {
					showFiles = false;
		        	showFolder();
		        }
				
			}
		});
		
		// Wenn interne SDCard fehlt, dann Button Intern unsichtbar machen
		// Dito 'wenn EXTERNAL_STORAGE leer oder = intern -> dann unsichtbar machen'
		// Dito 'wenn EMULATED_STORAGE_TARGET leer oder = intern/extern -> dann unsichtbar machen'
		File intern = Environment.getExternalStorageDirectory();
		String internPath = HelpFile.getAbsolutPath(intern);
		if (intern == null || !intern.exists())
		{
			buttonIntern.setVisibility(View.GONE);
		}
		// The extern shortcut is also hidden when it points to the same path as the intern one, so
		// one location never gets two buttons.
		String externPath = System.getenv("EXTERNAL_STORAGE");
		if (externPath == null || externPath.equals(""))
		{
			buttonExtern.setVisibility(View.GONE);
		}
		else
		{
			if (externPath.equals(internPath))
			{
				buttonExtern.setVisibility(View.GONE);
			}
		}
		// The emulated shortcut is hidden when empty or equal to either the intern or the extern
		// path.
		String emulatedPath = System.getenv("EMULATED_STORAGE_TARGET");
		if (emulatedPath == null || emulatedPath.equals(""))
		{
			buttonEmulated.setVisibility(View.GONE);
		}
		else
		{
			if (emulatedPath.equals(internPath))
			{
				buttonEmulated.setVisibility(View.GONE);
			}
			else if (emulatedPath.equals(externPath))
			{
				buttonEmulated.setVisibility(View.GONE);
			}
		}
			
		Intent intent = getIntent();
		// The view mode defaults to 1 when the caller sends none; it only sets the pixel text size
		// of the folder title.
		int viewMode = intent.getIntExtra(KEY_VIEW_MODE, 1);
		String folderPath = intent.getStringExtra(EXTRA_FOLDER_PATH_IN);

		textViewFolder.setTextSize(TypedValue.COMPLEX_UNIT_PX, HelpDivers.getPixelSize(this, viewMode));
		
		// The incoming path has to be applied before the first showFolder, which lists
		// currentDirectory.
		setFolder(folderPath);
		showFolder();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long itemId)
	{
		// The clicked entry is found by listing the directory again rather than reading the
		// adapter. This only matches because listCurrentDirectory uses the same filter and sort as
		// showFolder. The length check covers a folder that lost entries since it was shown.
		if (adapterView.equals(listViewFolder))
		{
			File[] tempFiles = listCurrentDirectory();
			if (tempFiles != null && itemPosition < tempFiles.length)
			{
				File tempFile = tempFiles[itemPosition];
				if (tempFile != null && tempFile.exists())
				{
					if (tempFile.isDirectory())
					{
						Trace.d(TAG, "onItemClick() Select pressed " + itemPosition);

						currentDirectory = tempFile;
						showFolder();
					}
					else if (tempFile.isFile())
					{
						// Tapping a file only logs it; the result is always a folder, chosen with
						// OK.
						Trace.d(TAG, "onItemClick() File selected");
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		// The checks are independent ifs, not else-ifs, so each button is compared in turn; every
		// shortcut sets currentDirectory and re-renders.
		if (view.equals(imageButtonUpperFolder))
		{
			goInUpperDirectory();
		}
		if (view.equals(buttonExternRoot))
		{
			currentDirectory = HelpFile.getExternRootDirectory();
			showFolder();
		}
		if (view.equals(buttonStorage))
		{
			currentDirectory = HelpFile.getExternStorageDirectory();
			showFolder();
		}
		if (view.equals(buttonIntern))
		{
			currentDirectory = Environment.getExternalStorageDirectory();
			showFolder();
		}
		if (view.equals(buttonMusic))
		{
	        // The public music folder exists only from API 8 (Froyo); older devices fall back to
	        // the external storage root.
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
	        {
	            currentDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
	        }
	        else
	        {
	        	currentDirectory = Environment.getExternalStorageDirectory();
	        }
			showFolder();
		}
		if (view.equals(buttonExtern))
		{
			// This button is only visible when the variable was non-empty in onCreate, so the path
			// here is normally set.
			String dir = System.getenv("EXTERNAL_STORAGE");
			currentDirectory = HelpFile.getDirectory(dir);
			showFolder();
		}
		if (view.equals(buttonEmulated))
		{
			String dir = System.getenv("EMULATED_STORAGE_TARGET");
			currentDirectory = HelpFile.getDirectory(dir);
			showFolder();
		}
		// OK
		if (view.equals(buttonOK))
		{
			Trace.d(TAG, "onClick() Button OK pressed");
			
			// With no folder or a folder that no longer exists, the activity closes without
			// setResult, so the caller receives the default RESULT_CANCELED and no path.
			if (currentDirectory != null && currentDirectory.exists())
			{
				String folder = HelpFile.getPath(currentDirectory);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GetFolderDialog.this);
				final SharedPreferences.Editor edit = prefs.edit();
				edit.putString(KEY_FOLDER, folder);
				// commit writes the preference synchronously, so the value is stored before the
				// result is delivered.
				edit.commit();
				
				Intent returnIntent = new Intent();
				returnIntent.putExtra(GetFolderDialog.EXTRA_FOLDER_PATH_OUT, folder);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
			else
			{
				finish();
			}
		}
		// Abbruch
		else if (view.equals(buttonAbort))
		{
			Trace.d(TAG, "onClick() Button Abort pressed");
			
			finish();
		}
	}
	
    /**
     * A path that HelpFile.getFile cannot resolve returns null and leaves the previous
     * currentDirectory in place.
     */
    public void setFolder(String folderPath)
    {
        File directory = HelpFile.getFile(folderPath);
        if (directory != null)
        {
        	currentDirectory = directory;
        }	    	
    }
    
	/**
	 * Rebuilds the whole screen for currentDirectory: up-button icon, title, full path and the
	 * list. The horizontal scroll is reset to its start so a new folder is never shown scrolled
	 * sideways. Each entry becomes a MyListLayout typed 1 for a directory, 20 for a file, or -1
	 * (with an error log) when it is neither.
	 */
	public void showFolder()
	{
		List<MyListLayout> myList = new ArrayList<MyListLayout>();
		
		File[] tempFiles = listCurrentDirectory();

		HelpDivers.setIconUpperFolder(imageButtonUpperFolder, currentDirectory, null);

		scrollViewFiles.scrollTo(0, 0);
		String tempName = HelpFile.getFileDirectoryName(currentDirectory);
		textViewFolder.setText(tempName);
		textViewPath.setText(HelpFile.getAbsolutPath(currentDirectory));

		if (tempFiles != null && tempFiles.length > 0)
		{
			for (File file : tempFiles)
			{
				int typ = -1;
				if (file.isDirectory())
				{
					// Listentyp Verzeichnis
					typ = 1;
				}
				else if (file.isFile())
				{
					// Listentyp Datei
					typ = 20;
				}
				else
				{
					Trace.e(TAG, "Fehler, Verzeichnis/Datei nicht lesbar");
				}

				tempName = HelpFile.getFileDirectoryName(file);
				myList.add(new MyListLayout(file, tempName, typ));
			}
		}
		
		MyListAdapter adapter = new MyListAdapter(this, myList);
		listViewFolder.setAdapter(adapter);
	}

	/**
	 * Lists currentDirectory through HelpFile with the current showFiles flag, sorts the result
	 * and converts it to an array. Both HelpFile calls receive null for their trailing String[]
	 * argument. showFolder and onItemClick both depend on this one method for the same entry
	 * order.
	 */
	public File[] listCurrentDirectory()
	{
		String[] dummy = null;
		ArrayList<File> arrayFile = HelpFile.listFiltertFiles(currentDirectory, showFiles, true, false, dummy);
		File[] files = HelpFile.arrayListFileToArray(HelpFile.sortFiles(arrayFile, true, true, false, dummy));

		return files;
	}

	/**
	 * Moves to the parent when HelpFile returns one; otherwise it stays put. It re-renders in
	 * either case.
	 */
	public void goInUpperDirectory()
	{
		File tempFile = HelpFile.getParentDirectory(currentDirectory);
		if (tempFile != null)
		{
			currentDirectory = tempFile;
		}
		showFolder();
	}
	
	
}
