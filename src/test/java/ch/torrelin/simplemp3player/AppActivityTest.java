/*
 * Drives AppActivity end to end under Robolectric against a temporary Music folder with a.mp3 and
 * b.mp3 of 5 s each and a subfolder c holding d.mp3 of 100 s. A Phone built on that folder starts
 * the app; each test taps views or menu items, lets phone.run or phone.idle pass the work, then
 * reads back row typs and names, view texts, toasts and the resource ids behind icons. Between
 * them they cover browsing, permission and vanished-file toasts, playback through the service and
 * its end, the about screen, sleep, the home folder picker, the settings modes with the file
 * filter, and fast forward.
 */
package ch.torrelin.simplemp3player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Phone phone;
	File music;

	/** A music file of the given seconds, as a 128 kbit/s MP3. */
	static File song(File dir, String name, int seconds) throws Exception
	{
		File file = new File(dir, name);
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(seconds * 16000L);
		raf.close();
		return file;
	}

	/**
	 * Each row as typ and name, e.g. "1 c" for the folder or "21 a" for a music file that is not
	 * playing.
	 */
	static List<String> rows(AppActivity app)
	{
		ListView list = list(app);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			MyListLayout row = (MyListLayout) list.getAdapter().getItem(i);
			rows.add(row.getTyp() + " " + row.getName());
		}
		return rows;
	}

	static ListView list(Activity app)
	{
		return (ListView) app.findViewById(R.id.listViewAppList);
	}

	/**
	 * Resource id the drawable was created from, read through its shadow.
	 */
	static int icon(Activity app, int id)
	{
		return shadowOf(((ImageView) app.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(Activity app, int id)
	{
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	@Before
	public void setUp() throws Exception
	{
		// The files exist before Phone is built, so the first listing already shows them.
		music = folder.newFolder("Music");
		new File(music, "c").mkdir();
		song(new File(music, "c"), "d.mp3", 100);
		song(music, "b.mp3", 5);
		song(music, "a.mp3", 5);
		phone = new Phone(music);
	}

	@After
	public void tearDown()
	{
		phone.end();
	}

	@Test
	public void startListsFolderFirstThenFilesAndBrowses()
	{
		AppActivity app = phone.startApp();
		assertEquals("Music", text(app, R.id.textViewAppUpperFolder));
		// Folder first, then files by name although b.mp3 was made before a.mp3, and names appear
		// without the extension.
		assertEquals(Arrays.asList("1 c", "21 a", "21 b"), rows(app));
		assertEquals(R.drawable.ic_folder_special_light20_36dp, icon(app, R.id.imageButtonAppHomeFolder));

		// Row 0 is folder c; leaving home changes the home button's icon.
		list(app).performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("21 d"), rows(app));
		assertEquals(R.drawable.ic_folder_special_36dp, icon(app, R.id.imageButtonAppHomeFolder));
		app.findViewById(R.id.imageButtonAppUpperFolder).performClick();
		assertEquals(Arrays.asList("1 c", "21 a", "21 b"), rows(app));
	}

	@Test
	public void deniedPermissionsAndVanishedFilesAreShown() throws Exception
	{
		AppActivity app = phone.startApp();
		// Storage is granted and phone state denied, so only the phone-state toast appears.
		app.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertEquals(app.getString(R.string.no_permisson_phone_state), ShadowToast.getTextOfLatestToast());

		new File(music, "a.mp3").delete();
		// Row 1 is a.mp3, deleted after listing, so the tap reports file_error and relists without
		// it.
		list(app).performItemClick(null, 1, 1);
		assertEquals(app.getString(R.string.file_error), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("1 c", "21 b"), rows(app));
		list(app).performItemClick(null, 0, 0);
		new File(music, "c/d.mp3").delete();
		new File(music, "c").delete();
		// Folder c has been removed while listed, so the relist from the playlist button reports
		// no directory.
		app.findViewById(R.id.imageButtonAppShowPlaylist).performClick();
		assertEquals(app.getString(R.string.file_no_directory_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapPlaysTheFolderAndTheServiceEndsAfterTheLastTrack() throws Exception
	{
		// Registered apart from the activity so it keeps recording Tick states after the activity
		// finishes.
		final int[] state = new int[1];
		phone.app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent.getStringExtra("IsMode").equals("Tick"))
				{
					state[0] = intent.getIntExtra("State", 0);
				}
			}
		}, new IntentFilter(LocalService.ACTION_FROM_SERVICE));
		AppActivity app = phone.startApp();
		list(app).performItemClick(null, 1, 1);
		phone.run(2500);
		assertEquals("a", text(app, R.id.textViewAppTitel));
		assertEquals("Play: 1/2", text(app, R.id.textViewAppDetailLeft));
		assertTrue(text(app, R.id.textViewAppDetailRight).matches("0:0[12]/0:05"));
		// Tapping a makes the playlist a and b, so a is marked playing (50) and b a playlist
		// member (31).
		assertEquals(Arrays.asList("1 c", "50 a", "31 b"), rows(app));

		app.findViewById(R.id.imageButtonAppNext).performClick();
		phone.run(1100);
		assertEquals("b", text(app, R.id.textViewAppTitel));
		assertEquals("Play: 2/2", text(app, R.id.textViewAppDetailLeft));

		// Finishing while playing skips StartEnd in onDestroy; after both tracks ran out the last
		// state is pause and the service is gone.
		app.finish();
		phone.idle();
		phone.run(9500);
		assertEquals(MyPlayer.STATE_PAUSE, state[0]);
		assertNull(phone.service());
	}

	@Test
	public void aboutShowsNameVersionAndTextsAndUpClosesIt()
	{
		AppActivity app = phone.startApp();
		shadowOf(app).clickMenuItem(R.id.item6);
		phone.idle();
		Activity about = phone.top();
		assertEquals("MP3 Player V2.1", text(about, R.id.textViewAboutAppNameVersion));
		assertTrue(text(about, R.id.textViewAboutDetail).contains("Version 2.1 (04.03.2016)\n" + app.getString(R.string.about2_1_text1)));
		shadowOf(about).clickMenuItem(android.R.id.home);
		phone.idle();
		assertSame(app, phone.top());
	}

	@Test
	public void controlsReachTheServiceAndThePlayerViewShowsTheTrack() throws Exception
	{
		// Cleared so that a 256 px width proves showCover ran for the new file.
		Definition.setBitmap256(null);
		AppActivity app = phone.startApp();
		list(app).performItemClick(null, 1, 1);
		phone.run(1100);
		assertEquals(R.drawable.ic_pause_36dp, icon(app, R.id.imageButtonAppPlay));
		assertEquals(256, Definition.getBitmap256().getWidth());
		app.findViewById(R.id.imageButtonAppPlayer).performClick();
		assertEquals(View.GONE, app.findViewById(R.id.RelativeLayout1).getVisibility());
		assertEquals(View.VISIBLE, app.findViewById(R.id.RelativeLayout2).getVisibility());
		assertEquals("Play 1/2", text(app, R.id.textViewAppDetailLeft2));
		assertEquals("MP3 Player V2.1", text(app, R.id.textViewAppInfo));
		assertTrue(text(app, R.id.textViewAppDetail2).endsWith("Music/a.mp3"));

		app.findViewById(R.id.imageButtonAppPlay).performClick();
		// One tap each turns shuffle on and repeat to one-track mode, as the button icons checked
		// below show.
		app.findViewById(R.id.buttonAppShuffle).performClick();
		app.findViewById(R.id.buttonAppRepeat).performClick();
		SeekBar seekBar = (SeekBar) app.findViewById(R.id.seekBarApp);
		// 3000 ms into the 5000 ms song, so the paused player shows -0:02 remaining.
		seekBar.setProgress(3000);
		app.onStopTrackingTouch(seekBar);
		phone.run(1100);
		assertEquals("Pause 1/2", text(app, R.id.textViewAppDetailLeft2));
		assertEquals("-0:02", text(app, R.id.textViewAppDetailRight2));
		assertEquals(R.drawable.ic_shuffle_36dp, shadowOf(app.findViewById(R.id.buttonAppShuffle).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.ic_repeat_one_36dp, shadowOf(app.findViewById(R.id.buttonAppRepeat).getBackground()).getCreatedFromResId());

		app.findViewById(R.id.imageButtonAppExplorer).performClick();
		assertEquals(View.VISIBLE, app.findViewById(R.id.RelativeLayout1).getVisibility());
		// Entering c and then the playlist button brings back Music with a paused (51).
		list(app).performItemClick(null, 0, 0);
		app.findViewById(R.id.imageButtonAppShowPlaylist).performClick();
		assertEquals(Arrays.asList("1 c", "51 a", "31 b"), rows(app));
	}

	@Test
	public void sleepAfterOneSongPausesWhenTheTrackEnds() throws Exception
	{
		AppActivity app = phone.startApp();
		// as the action bar does
		RoboMenu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		list(app).performItemClick(null, 1, 1);
		phone.run(1000);
		shadowOf(app).clickMenuItem(R.id.item3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
		phone.idle();
		assertEquals("Sleep in 1 song", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_snooze_aktive_36dp, shadowOf(menu.findItem(R.id.item3).getIcon()).getCreatedFromResId());
		// When a ends the sleep fires, leaving the player paused on track 2.
		phone.run(6000);
		assertEquals(app.getString(R.string.toast_sleep_now), ShadowToast.getTextOfLatestToast());
		assertEquals("Pause: 2/2", text(app, R.id.textViewAppDetailLeft));
	}

	@Test
	public void homeFolderPickerAbortKeepsTheFolderAndOkStoresAndShowsIt()
	{
		AppActivity app = phone.startApp();
		shadowOf(app).clickMenuItem(R.id.item4);
		phone.idle();
		Activity picker = phone.top();
		assertEquals("Music", text(picker, R.id.textViewGetFolderFolder));
		// Abort returns nothing, so home and the listed folder stay Music.
		picker.findViewById(R.id.buttonGetFolderAbort).performClick();
		phone.idle();
		assertSame(app, phone.top());
		assertEquals("Music", text(app, R.id.textViewAppUpperFolder));

		shadowOf(app).clickMenuItem(R.id.item4);
		phone.idle();
		picker = phone.top();
		((ListView) picker.findViewById(R.id.listViewGetFolderList)).performItemClick(null, 0, 0);
		picker.findViewById(R.id.buttonGetFolderOK).performClick();
		phone.idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString(GetFolderDialog.KEY_FOLDER, "").endsWith("Music/c"));
		assertEquals("c", text(app, R.id.textViewAppUpperFolder));
		// Upper and then home lands back in c, the new home.
		app.findViewById(R.id.imageButtonAppUpperFolder).performClick();
		app.findViewById(R.id.imageButtonAppHomeFolder).performClick();
		assertEquals(Arrays.asList("21 d"), rows(app));
	}

	@Test
	public void settingsSwitchTheirModeAndTheFileFilterHidesMp3Files() throws Exception
	{
		// Added before the app starts so the first listing already sees it.
		song(music, "e.wav", 5);
		AppActivity app = phone.startApp();
		shadowOf(app).clickMenuItem(R.id.item5);
		phone.idle();
		PrefActivity settings = (PrefActivity) phone.top();
		assertNull(settings.findPreference("KEY_FILTER_FILES"));
		((CheckBoxPreference) settings.findPreference(PrefActivity.KEY_SETTING_ALL)).setChecked(true);
		phone.idle();
		settings = (PrefActivity) phone.top();
		assertNotNull(settings.findPreference("KEY_FILTER_FILES"));

		((CheckBoxPreference) settings.findPreference(AppActivity.KEY_FILTERMP3)).setChecked(true);
		settings.onPreferenceClick(settings.findPreference("KEY_FILTER_FILES"));
		AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < filter.getListView().getCount(); i++)
		{
			if (!filter.getListView().getItemAtPosition(i).equals("WAV"))
			{
				// checked as its laid-out row shows it, then tapped
				filter.getListView().setItemChecked(i, true);
				filter.getListView().performItemClick(null, i, i);
			}
		}
		filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settings.finish();
		phone.idle();
		assertSame(app, phone.top());
		assertEquals(Arrays.asList("1 c", "21 e"), rows(app));
	}

	@Test
	public void forwardJumpsByTheFastForwardSetting() throws Exception
	{
		AppActivity app = phone.startApp();
		shadowOf(app).clickMenuItem(R.id.item5);
		phone.idle();
		((ListPreference) ((PrefActivity) phone.top()).findPreference(PrefActivity.KEY_FASTFORWARD)).setValue("2");
		phone.top().finish();
		phone.idle();
		// Enters c, then taps d.mp3, the 100 s song.
		list(app).performItemClick(null, 0, 0);
		list(app).performItemClick(null, 0, 0);
		phone.run(1500);
		app.findViewById(R.id.imageButtonAppForward).performClick();
		phone.run(1100);
		// With the setting at "2", one forward from about 0:01 lands between 0:31 and 0:34 of
		// 1:40.
		assertTrue(text(app, R.id.textViewAppDetailRight).matches("0:3[1-4]/1:40"));
	}
}
