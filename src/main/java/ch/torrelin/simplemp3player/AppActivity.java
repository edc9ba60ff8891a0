/*
 * Runs the main screen: a folder browser over the home folder and a player panel, both fed by
 * LocalService. onCreate finds the views, registers the receiver, loads the settings and lists the
 * starting folder. Taps, buttons and menu entries become SetMode commands, and sendService either
 * starts the service with them or broadcasts them. Replies reach receiver, where a Tick updates
 * the texts and seek bar and, when the state or file changes, relists the folder and reloads the
 * cover. The fields currentFilepath and playerState keep the last reported values, and showFolder
 * reads them to mark the playing row.
 */
package ch.torrelin.simplemp3player;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the explorer of the home folder and the player view. Every command goes to
 * LocalService, and the service's SEND_FROM_SERVICE broadcasts fill the display.
 */
public class AppActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	/**
	 * Preference keys that name the settings screen's checkboxes; loadSettings reads them with the
	 * defaults it gives each.
	 */
	public static final String                  KEY_SORTNAME           		= "KEY_SORTNAME";
	public static final String                  KEY_GROUPFOLDERS       		= "KEY_GROUPFOLDERS";
	public static final String                  KEY_FILENAMEUNDERLINE  		= "KEY_FILENAMEUNDERLINE";
	public static final String                  KEY_FILTERMP3          		= "KEY_FILTERMP3";
	public static final String                  KEY_MUSICTITEL         		= "KEY_MUSICTITEL";
	public static final String                  KEY_PL_ONLY_MUSIC      		= "KEY_PL_ONLY_MUSIC";
	public static final String                  KEY_PLAY_STATE         		= "KEY_PLAY_STATE";

	private static final String 				TAG 						= AppActivity.class.getSimpleName();
	/**
	 * Request codes passed to startActivityForResult and requestPermissions; onActivityResult uses
	 * them to tell the folder picker's answer from the settings screen's.
	 */
	private static final int					REQUEST_FOLDER				= 1;
	private static final int					REQUEST_SETTINGS			= 2;
	private static final int					REQUEST_PERMISSIONS			= 3;

	/**
	 * homeDirectory is where the home button returns; currentDirectory is the folder listed, moved
	 * by row taps and the folder buttons.
	 */
	private 	File 							homeDirectory;
	private 	File 							currentDirectory;
	/**
	 * showFolder clears and refills this same list object, so the adapter built on it in onCreate
	 * stays valid.
	 */
	private		List<MyListLayout>				myList;
	private		MyListAdapter					adapter;

	/**
	 * Accepted sound extensions from the filter setting; they decide which rows count as music
	 * and, with filterMp3, which files are listed at all.
	 */
	private		String[]						extension;
	private		boolean							filterMp3;
	private		boolean							sortName;
	private		boolean							groupFolders;
	private		boolean							fileNameUnderline;
	private		boolean							musicTitel;
	private		boolean							plOnlyMusic;
	private		boolean							playState;
	private		boolean							showAllSetting;

	/**
	 * Start empty and stopped; showTick compares each Tick with these values to detect a new state
	 * or file.
	 */
	private		String							currentFilepath				= "";
	private		int								playerState					= MyPlayer.STATE_STOP;
	/**
	 * Mirrors the service's sleep timer as reported by SetSleep, for the menu icon.
	 */
	private		boolean							sleepOn;
	private		boolean							seekBarTouched;

	private		ListView						listViewApp;
	private		View							relativeLayoutExplorer;
	private		View							relativeLayoutPlayer;
	private 	TextView 						textViewUpperFolder;
	private 	TextView 						textViewTitel;
	private 	TextView 						textViewDetailLeft;
	private 	TextView 						textViewDetailRight;
	private 	TextView 						textViewInfo;
	private 	TextView 						textViewDetailLeft2;
	private 	TextView 						textViewDetailRight2;
	private 	TextView 						textViewDetail2;
	private 	ImageButton 					imageButtonHomeFolder;
	private 	ImageButton 					imageButtonUpperFolder;
	private 	ImageButton 					imageButtonShowPlaylist;
	private 	ImageButton 					imageButtonPlay;
	private 	Button 							buttonShuffle;
	private 	Button 							buttonRepeat;
	private		SeekBar							seekBarApp;
	private		ImageView						imageViewApp;
	private		ImageView						imageViewApp2;
	/**
	 * Null until onCreateOptionsMenu runs, which is why setSleepIcon checks it.
	 */
	private		MenuItem						menuItemSleep;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_app);

		listViewApp = findViewById(R.id.listViewAppList);
		listViewApp.setOnItemClickListener(this);
		myList = new ArrayList<MyListLayout>();
		adapter = new MyListAdapter(this, myList);
		listViewApp.setAdapter(adapter);

		relativeLayoutExplorer = findViewById(R.id.RelativeLayout1);
		relativeLayoutPlayer = findViewById(R.id.RelativeLayout2);
		textViewUpperFolder = findViewById(R.id.textViewAppUpperFolder);
		textViewTitel = findViewById(R.id.textViewAppTitel);
		textViewDetailLeft = findViewById(R.id.textViewAppDetailLeft);
		textViewDetailRight = findViewById(R.id.textViewAppDetailRight);
		textViewInfo = findViewById(R.id.textViewAppInfo);
		textViewDetailLeft2 = findViewById(R.id.textViewAppDetailLeft2);
		textViewDetailRight2 = findViewById(R.id.textViewAppDetailRight2);
		textViewDetail2 = findViewById(R.id.textViewAppDetail2);
		imageViewApp = findViewById(R.id.imageViewApp);
		imageViewApp2 = findViewById(R.id.imageViewApp2);

		imageButtonHomeFolder = findViewById(R.id.imageButtonAppHomeFolder);
		imageButtonHomeFolder.setOnClickListener(this);
		imageButtonUpperFolder = findViewById(R.id.imageButtonAppUpperFolder);
		imageButtonUpperFolder.setOnClickListener(this);
		imageButtonShowPlaylist = findViewById(R.id.imageButtonAppShowPlaylist);
		imageButtonShowPlaylist.setOnClickListener(this);
		imageButtonPlay = findViewById(R.id.imageButtonAppPlay);
		imageButtonPlay.setOnClickListener(this);
		findViewById(R.id.imageButtonAppExplorer).setOnClickListener(this);
		findViewById(R.id.imageButtonAppPlayer).setOnClickListener(this);
		findViewById(R.id.imageButtonAppBackward).setOnClickListener(this);
		findViewById(R.id.imageButtonAppPrevious).setOnClickListener(this);
		findViewById(R.id.imageButtonAppNext).setOnClickListener(this);
		findViewById(R.id.imageButtonAppForward).setOnClickListener(this);
		buttonShuffle = findViewById(R.id.buttonAppShuffle);
		buttonShuffle.setOnClickListener(this);
		buttonRepeat = findViewById(R.id.buttonAppRepeat);
		buttonRepeat.setOnClickListener(this);
		seekBarApp = findViewById(R.id.seekBarApp);
		seekBarApp.setOnSeekBarChangeListener(this);

		IntentFilter filter = new IntentFilter(LocalService.ACTION_FROM_SERVICE);
		// The flag argument to registerReceiver exists only from API 33.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(receiver, filter);
		}

		// Granted permissions come back at once; a denial is shown in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSIONS);
		}

		// Settings load before the first listing because showFolder uses the filters and flags
		// they set, and after the views are found because loadSettings also sizes the player
		// texts.
		loadSettings();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored home folder is used only when getDirectory returns it non-null; otherwise the
		// initial directory becomes home.
		homeDirectory = HelpFile.getDirectory(prefs.getString(GetFolderDialog.KEY_FOLDER, ""));
		if (homeDirectory == null)
		{
			homeDirectory = HelpFile.getInitialDirectory();
		}
		currentDirectory = homeDirectory;
		showFolder();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Starts the service if needed and cancels its end timer; the answers fill the display.
		sendService("GetTick");
	}

	@Override
	protected void onDestroy()
	{
		Trace.d(TAG, "onDestroy()");
		// Balances the registration in onCreate.
		unregisterReceiver(receiver);
		// Without playback the service ends about 3 s later, unless the app comes back.
		if (LocalService.isServiceRunning() && playerState != MyPlayer.STATE_PLAY)
		{
			sendService("StartEnd");
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Each denied permission gets its own toast; any permission other than external storage is
		// reported with the phone-state text.
		for (int i = 0; i < permissions.length; i++)
		{
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
			{
				if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE))
				{
					showToast(R.string.no_permisson_extern_file);
				}
				else
				{
					showToast(R.string.no_permisson_phone_state);
				}
			}
		}
		// Relisting matters because a listing made before storage access was granted may have
		// failed.
		showFolder();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		// item3 is the sleep entry; its icon follows sleepOn, which an earlier SetSleep may
		// already have set.
		menuItemSleep = menu.findItem(R.id.item3);
		setSleepIcon();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.item3:
				showSleepDialog();
				break;
			case R.id.item4:
				// The picker opens at the current home folder and in the same list view mode; its
				// answer comes back through onActivityResult with REQUEST_FOLDER.
				Intent folderIntent = new Intent(this, GetFolderDialog.class);
				folderIntent.putExtra(GetFolderDialog.EXTRA_FOLDER_PATH_IN, HelpFile.getPath(homeDirectory));
				folderIntent.putExtra(GetFolderDialog.KEY_VIEW_MODE, MyListAdapter.viewMode);
				startActivityForResult(folderIntent, REQUEST_FOLDER);
				break;
			case R.id.item5:
				showSettings();
				break;
			case R.id.item6:
				startActivity(new Intent(this, AboutActivity.class));
				break;
		}
		// The superclass is called for every item, the handled ones included.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// GetFolderDialog returns RESULT_OK only with an existing folder; Abort changes nothing.
		if (requestCode == REQUEST_FOLDER && resultCode == RESULT_OK)
		{
			homeDirectory = HelpFile.getDirectory(data.getStringExtra(GetFolderDialog.EXTRA_FOLDER_PATH_OUT));
			currentDirectory = homeDirectory;
			showFolder();
		}
		else if (requestCode == REQUEST_SETTINGS)
		{
			// PrefActivity closes itself when KEY_SETTING_ALL changes; it opens again in the new mode.
			boolean lastShowAllSetting = showAllSetting;
			loadSettings();
			showFolder();
			if (showAllSetting != lastShowAllSetting)
			{
				showSettings();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long itemId)
	{
		// The row is checked against the disk first because the list can be stale: a file removed
		// since the last listing gives a toast and a fresh list.
		File file = myList.get(itemPosition).getFile();
		if (!file.exists())
		{
			showToast(R.string.file_error);
			showFolder();
		}
		else if (file.isDirectory())
		{
			Trace.d(TAG, "onItemClick() folder " + itemPosition);
			currentDirectory = file;
			showFolder();
		}
		else if (file.getPath().equals(currentFilepath))
		{
			sendService("PlayPause");
			showToast(R.string.toast_musicfile_same);
		}
		else
		{
			// The playlist is this folder's files in list order, only music with pl_only_music.
			ArrayList<File> playList = new ArrayList<File>();
			for (MyListLayout entry : myList)
			{
				File entryFile = entry.getFile();
				if (entryFile.isFile() && (!plOnlyMusic || HelpFile.acceptFile(entryFile, extension)))
				{
					playList.add(entryFile);
				}
			}
			// Only a found position sends SetPlay; with pl_only_music a tapped non-music file is
			// not in playList. E.g. rows c, a, b with a tapped give playList [a, b] and track 0,
			// shown as 1/2.
			int track = HelpFile.findFilePosition(playList, file);
			if (track >= 0)
			{
				Intent intent = new Intent();
				intent.putExtra("SetMode", "SetPlay");
				// The intent carries the playlist as a list of path strings.
				intent.putExtra("PlayList", HelpFile.arrayListFileToArrayListString(playList));
				intent.putExtra("Track", track);
				sendService(intent);
				showToast(R.string.toast_musicfile_change);
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.imageButtonAppHomeFolder:
				currentDirectory = homeDirectory;
				showFolder();
				break;
			case R.id.imageButtonAppUpperFolder:
				// When no parent comes back, the same folder is simply listed again.
				File parent = HelpFile.getParentDirectory(currentDirectory);
				if (parent != null)
				{
					currentDirectory = parent;
				}
				showFolder();
				break;
			case R.id.imageButtonAppShowPlaylist:
				// Jumps to the folder holding the current file; without a usable folder the
				// current one stays and is relisted.
				File playlistDirectory = HelpFile.getDirectory(HelpFile.getParentDirectory(currentFilepath));
				if (playlistDirectory != null)
				{
					currentDirectory = playlistDirectory;
				}
				showFolder();
				break;
			case R.id.imageButtonAppExplorer:
				relativeLayoutExplorer.setVisibility(View.VISIBLE);
				relativeLayoutPlayer.setVisibility(View.GONE);
				break;
			case R.id.imageButtonAppPlayer:
				relativeLayoutExplorer.setVisibility(View.GONE);
				relativeLayoutPlayer.setVisibility(View.VISIBLE);
				break;
			case R.id.imageButtonAppBackward:
				sendService("Backward");
				break;
			case R.id.imageButtonAppPrevious:
				sendService("Previous");
				break;
			case R.id.imageButtonAppPlay:
				sendService("PlayPause");
				break;
			case R.id.imageButtonAppNext:
				sendService("Next");
				break;
			case R.id.imageButtonAppForward:
				sendService("Forward");
				break;
			case R.id.buttonAppShuffle:
				sendService("Shuffle");
				break;
			case R.id.buttonAppRepeat:
				sendService("Repeat");
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// Ticks leave the bar alone while the user moves it.
		seekBarTouched = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// The released position goes out in the bar's units, which showTick makes milliseconds
		// through setMax(totalTime).
		seekBarTouched = false;
		Intent intent = new Intent();
		intent.putExtra("SetMode", "SeekTo");
		intent.putExtra("Position", seekBar.getProgress());
		sendService(intent);
	}

	/**
	 * Reads the settings of PrefActivity; the checkbox defaults match layout_preference.
	 */
	private void loadSettings()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Without a stored filter string, every sound extension is accepted.
		extension = HelpDivers.splitSongExtension(prefs.getString(PrefActivity.KEY_FILTER_FILES_STRING, HelpDivers.getAllSoundExtension(this)));
		filterMp3 = prefs.getBoolean(KEY_FILTERMP3, false);
		sortName = prefs.getBoolean(KEY_SORTNAME, true);
		groupFolders = prefs.getBoolean(KEY_GROUPFOLDERS, true);
		fileNameUnderline = prefs.getBoolean(KEY_FILENAMEUNDERLINE, true);
		musicTitel = prefs.getBoolean(KEY_MUSICTITEL, false);
		plOnlyMusic = prefs.getBoolean(KEY_PL_ONLY_MUSIC, true);
		playState = prefs.getBoolean(KEY_PLAY_STATE, true);
		showAllSetting = prefs.getBoolean(PrefActivity.KEY_SETTING_ALL, false);
		// viewMode is static, so every MyListAdapter shares it, and the folder picker is handed
		// the same value.
		MyListAdapter.viewMode = HelpDivers.fromStringToInteger(prefs.getString(PrefActivity.KEY_VIEW_LIST, "1"));

		// The size comes back in pixels, hence COMPLEX_UNIT_PX for all seven player texts.
		float size = HelpDivers.getPixelSize(this, HelpDivers.fromStringToInteger(prefs.getString(PrefActivity.KEY_VIEW_PLAYER, "1")));
		TextView[] playerTexts = {textViewTitel, textViewDetailLeft, textViewDetailRight, textViewInfo, textViewDetailLeft2, textViewDetailRight2, textViewDetail2};
		for (TextView textView : playerTexts)
		{
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	/**
	 * Lists the current folder again; the typ of each row picks its icon in MyListAdapter.
	 */
	public void showFolder()
	{
		myList.clear();
		textViewUpperFolder.setText(HelpFile.getName(currentDirectory, fileNameUnderline));
		String playlistPath = HelpFile.getParentDirectory(currentFilepath);

		// The listing is made before the checks; a missing folder shows the no-directory toast and
		// a null listing of an existing folder the read-error toast, both leaving the list empty.
		ArrayList<File> arrayFile = HelpFile.listFiltertFiles(currentDirectory, true, true, filterMp3, extension);
		if (currentDirectory == null || !currentDirectory.exists())
		{
			showToast(R.string.file_no_directory_error);
		}
		else if (arrayFile == null)
		{
			showToast(R.string.file_read_error);
		}
		else
		{
			// inPlaylist holds when this folder holds the current file, so its other files get the
			// playlist typ.
			boolean inPlaylist = HelpFile.getAbsolutPath(currentDirectory).equals(playlistPath);
			for (File file : HelpFile.sortFiles(arrayFile, groupFolders, sortName, filterMp3, extension))
			{
				boolean music = HelpFile.acceptFile(file, extension);
				int typ;
				// Cases are tried in order: folder, current file (only with play-state marking
				// on), playlist member, plain file. E.g. with a.mp3 paused in its own folder, a
				// gets 51 and b.mp3 beside it 31.
				if (file.isDirectory())
				{
					typ = 1;
				}
				else if (playState && file.getPath().equals(currentFilepath))
				{
					typ = playerState == MyPlayer.STATE_PLAY ? 50 : playerState == MyPlayer.STATE_PAUSE ? 51 : 52;
				}
				else if (inPlaylist && (music || !plOnlyMusic))
				{
					typ = music ? 31 : 30;
				}
				else
				{
					typ = music ? 21 : 20;
				}
				String name;
				// With musicTitel, music rows show the media title; every other row shows the file
				// name.
				if (musicTitel && music)
				{
					name = HelpFile.getMediaTitel(this, file.getPath(), fileNameUnderline);
				}
				else
				{
					name = HelpFile.getName(file, fileNameUnderline);
				}
				myList.add(new MyListLayout(file, name, typ));
			}
		}
		// Runs on the error paths too, so the emptied list is what is displayed.
		adapter.notifyDataSetChanged();

		// Button icons are set against the same currentDirectory and playlistPath the rows used.
		HelpDivers.setIconMusicFolder(imageButtonHomeFolder, currentDirectory, homeDirectory);
		HelpDivers.setIconUpperFolder(imageButtonUpperFolder, currentDirectory, null);
		HelpDivers.setIconPlayList(imageButtonShowPlaylist, currentDirectory, playlistPath);
	}

	private void showTick(Intent intent)
	{
		// Missing extras fall back to zero and the stop state.
		int totalTime = intent.getIntExtra("TotalTime", 0);
		int playedTime = intent.getIntExtra("PlayedTime", 0);
		int countTrack = intent.getIntExtra("CountTrack", 0);
		int currentTrack = intent.getIntExtra("CurrentTrack", 0);
		String filepath = intent.getStringExtra("CurrentFilepath");
		String title = intent.getStringExtra("Title");
		int state = intent.getIntExtra("State", MyPlayer.STATE_STOP);
		// Zero-based from the service, shown one-based, as in the widgets.
		if (countTrack > 0)
		{
			// E.g. CurrentTrack 0 with CountTrack 2 shows 1/2; with no tracks the count stays 0/0
			// and the title is replaced.
			currentTrack += 1;
		}
		else
		{
			title = getString(R.string.titel_initial0);
		}
		textViewTitel.setText(title);
		textViewDetailLeft.setText(String.format("%s: %d/%d", HelpDivers.getPlayerStateStringShort(this, state), currentTrack, countTrack));
		textViewDetailRight.setText(String.format("%s/%s", HelpString.fromMillisToHHMMSS(playedTime), HelpString.fromMillisToHHMMSS(totalTime)));
		textViewInfo.setText(intent.getStringExtra("Info"));
		textViewDetailLeft2.setText(String.format("%s %d/%d", HelpDivers.getPlayerStateString(this, state), currentTrack, countTrack));
		// Remaining time, e.g. 5000 ms total with 3000 played shows -0:02.
		textViewDetailRight2.setText(String.format("-%s", HelpString.fromMillisToHHMMSS(totalTime - playedTime)));
		textViewDetail2.setText(filepath);
		if (!seekBarTouched)
		{
			// setMax goes first so the new progress is not clamped to a smaller old maximum.
			seekBarApp.setMax(totalTime);
			seekBarApp.setProgress(playedTime);
		}
		// Play icon, list icons and cover follow only a new state or file.
		if (state != playerState || !filepath.equals(currentFilepath))
		{
			// newFile must be taken before currentFilepath is overwritten just below.
			boolean newFile = !filepath.equals(currentFilepath);
			playerState = state;
			currentFilepath = filepath;
			imageButtonPlay.setImageResource(state == MyPlayer.STATE_PLAY ? R.drawable.ic_pause_36dp : R.drawable.ic_play_arrow_36dp);
			// showFolder runs after the fields change because it reads them to choose the row
			// typs.
			showFolder();
			if (newFile)
			{
				showCover();
			}
		}
	}

	/**
	 * The cover jpg of the playing file's folder, else the app's picture, in every size that
	 * Definition hands to the widgets and the notification.
	 */
	private void showCover()
	{
		Bitmap cover = null;
		// An empty path means no cover; a file that fails to decode also leaves cover null and
		// falls back to the app pictures.
		String coverPath = HelpFile.getPathCover(HelpFile.getDirectory(HelpFile.getParentDirectory(currentFilepath)));
		if (!coverPath.equals(""))
		{
			cover = BitmapFactory.decodeFile(coverPath);
		}
		Bitmap large = cover;
		Bitmap small = cover;
		if (cover == null)
		{
			// The fallback uses a smaller resource for the 64 px version than for the larger
			// sizes.
			large = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_x128_96);
			small = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_x64_48);
		}
		Definition.setBitmap64(Bitmap.createScaledBitmap(small, 64, 64, true));
		Definition.setBitmap128(Bitmap.createScaledBitmap(large, 128, 128, true));
		Definition.setBitmap256(Bitmap.createScaledBitmap(large, 256, 256, true));
		Definition.setNotificationBitmap(Bitmap.createScaledBitmap(large, Definition.getLargeIconWidth(), Definition.getLargeIconHeight(), true));
		imageViewApp.setImageBitmap(Definition.getBitmap256());
		imageViewApp2.setImageBitmap(Definition.getBitmap64());
	}

	private void setSleepIcon()
	{
		if (menuItemSleep != null)
		{
			menuItemSleep.setIcon(sleepOn ? R.drawable.ic_snooze_aktive_36dp : R.drawable.ic_snooze_36dp);
		}
	}

	private void showSleepDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_sleep_titel);
		// The index into array sleep is the index into Definition.Sleep_Mode.
		builder.setItems(R.array.sleep, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent();
				intent.putExtra("SetMode", "Sleep");
				intent.putExtra("IntValue", which);
				sendService(intent);
			}
		});
		builder.create().show();
	}

	private void showSettings()
	{
		Intent intent = new Intent(this, PrefActivity.class);
		intent.putExtra("showAllSetting", showAllSetting);
		startActivityForResult(intent, REQUEST_SETTINGS);
	}

	private void showToast(int resId)
	{
		Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Wraps a bare command in an intent for the overload below.
	 */
	private void sendService(String setMode)
	{
		Intent intent = new Intent();
		intent.putExtra("SetMode", setMode);
		sendService(intent);
	}

	private void sendService(Intent intent)
	{
		// If the service is not running, it is started with the command as an extra. Otherwise the
		// command goes out as a broadcast with the same extras.
		intent.putExtra("SendFrom", LocalService.SEND_FROM_ACTIVITY);
		if (!LocalService.isServiceRunning())
		{
			intent.setClass(this, LocalService.class);
			startService(intent);
		}
		else
		{
			intent.setAction(LocalService.ACTION_FROM_ACTIVITY);
			sendBroadcast(intent);
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Each reply is chosen by IsMode; a mode not listed here is ignored.
			String mode = intent.getStringExtra("IsMode");
			if (mode.equals("Tick"))
			{
				showTick(intent);
			}
			else if (mode.equals("SetShuffle"))
			{
				// Any value other than SHUFFLE_ON shows the off icon.
				buttonShuffle.setBackgroundResource(intent.getIntExtra("ShuffleMode", MyPlayer.SHUFFLE_OFF) == MyPlayer.SHUFFLE_ON ? R.drawable.ic_shuffle_36dp : R.drawable.ic_shuffle_off_36dp);
			}
			else if (mode.equals("SetRepeat"))
			{
				int repeatMode = intent.getIntExtra("RepeatMode", MyPlayer.REPEAT_OFF);
				// REPEAT_ONE and REPEAT_ALL have their own icons; every other value shows repeat
				// off.
				buttonRepeat.setBackgroundResource(repeatMode == MyPlayer.REPEAT_ONE ? R.drawable.ic_repeat_one_36dp : repeatMode == MyPlayer.REPEAT_ALL ? R.drawable.ic_repeat_36dp : R.drawable.ic_repeat_off_36dp);
			}
			else if (mode.equals("SetSleep"))
			{
				sleepOn = intent.getBooleanExtra("SleepOn", false);
				setSleepIcon();
			}
			else if (mode.equals("SetCover"))
			{
				showCover();
			}
			else if (mode.equals("SettingSleep"))
			{
				// Lets the service open the same sleep dialog as the menu entry.
				showSleepDialog();
			}
			else if (mode.equals("CloseApp"))
			{
				finish();
			}
			else if (mode.equals("IsAppRunning"))
			{
				// Answers the service's query with an AppRunning command.
				sendService("AppRunning");
			}
		}
	};
}
