/*
 * Drives LocalService through a Phone built on three songs, with d written at twenty times the
 * size of a and b. The service is reached from a widget, its notification, headset and phone-state
 * broadcasts, and preferences written as a pause of an earlier run would leave them. phone.run
 * lets the service's ticks pass, and the results are read from widget views, the notification,
 * AppActivity's texts, the music volume and toasts. tearDown ends the service, so no timer thread
 * outlives a test.
 */
package ch.torrelin.simplemp3player;

import static ch.torrelin.simplemp3player.AppActivityTest.list;
import static ch.torrelin.simplemp3player.AppActivityTest.song;
import static ch.torrelin.simplemp3player.AppActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * LocalService with what it serves besides AppActivity: widgets, notification, its saved state.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Phone phone;
	/**
	 * Set only by playWithSleepIn2Seconds.
	 */
	AudioManager audio;

	@Before
	public void setUp() throws Exception
	{
		song(folder.getRoot(), "a.mp3", 5);
		song(folder.getRoot(), "b.mp3", 5);
		song(folder.getRoot(), "d.mp3", 100);
		// Phone registers durations only for files that exist when it is built, so the songs are
		// written first.
		phone = new Phone(folder.getRoot());
	}

	@After
	public void tearDown()
	{
		phone.end();
	}

	/** What a service of an earlier run saved on a pause. */
	void savePlaylist(int track, String... names)
	{
		// Paths are built under phone.music, the same path that Phone.decode used for the
		// durations, so the saved entries match the registered media info.
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(phone.app).edit();
		edit.putInt("countTrack", names.length);
		for (int i = 0; i < names.length; i++)
		{
			edit.putString("playList_Entry" + i, new File(phone.music, names[i]).getPath());
		}
		// commit writes synchronously, so the values are stored before any service reads them.
		edit.putInt("track", track).commit();
	}

	@Test
	public void widgetButtonsReachTheServiceAndItsTicksFillTheWidget() throws Exception
	{
		savePlaylist(0, "a.mp3", "b.mp3");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(phone.app));
		// Two widget sizes are created, so the test can check that both receive the same update.
		int id = widgets.createWidget(MyWidget42.class, R.layout.layout_widget42);
		View widget41 = widgets.getViewFor(widgets.createWidget(MyWidget41.class, R.layout.layout_widget41));
		phone.idle();
		// This ends any service started while the widgets were set up, so the clicks below reach
		// the service from a stopped state.
		phone.end();
		View widget = widgets.getViewFor(id);
		widget.findViewById(R.id.imageButtonWidget42Next).performClick();
		widget.findViewById(R.id.buttonWidget42Shuffle).performClick();
		// 1100 ms lets the service tick and push its partial updates through Phone.WidgetHost.
		phone.run(1100);
		assertEquals("b", ((TextView) widget.findViewById(R.id.textViewWidget42Titel)).getText().toString());
		// Next moved playback to track 2 of the 2 saved tracks.
		assertEquals("Play: 2/2", ((TextView) widget.findViewById(R.id.textViewWidget42DetailLeft)).getText().toString());
		assertEquals("Play: 2/2", ((TextView) widget41.findViewById(R.id.textViewWidget41DetailLeft)).getText().toString());
		assertEquals(R.drawable.ic_shuffle_36dp, shadowOf(widget.findViewById(R.id.buttonWidget42Shuffle).getBackground()).getCreatedFromResId());

		// The sleep button is expected to open AppActivity with the sleep dialog.
		widget.findViewById(R.id.buttonWidget42Sleep).performClick();
		phone.run(600);
		assertTrue(phone.top() instanceof AppActivity);
		assertEquals(phone.app.getString(R.string.dialog_sleep_titel), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
	}

	/**
	 * Counts threads whose names start with "Timer-", the default naming of java.util.Timer
	 * threads, to see whether the service's timers are gone.
	 */
	static int timers()
	{
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread.getName().startsWith("Timer-"))
			{
				count++;
			}
		}
		return count;
	}

	@Test
	public void notificationFollowsTheTicksAndItsCloseEndsServiceAndApp() throws Exception
	{
		// The baseline is taken before the service exists.
		int timers = timers();
		AppActivity app = phone.startApp();
		list(app).performItemClick(null, 0, 0);
		phone.run(1100);
		NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is the one that carries the player state.
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("a", notification.extras.getString(Notification.EXTRA_TITLE));
		// The subtext is the track number, "1/3", followed by the text progress bar.
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString().startsWith("1/3 |"));
		assertEquals(3, notification.actions.length);

		// The third action is the notification's close button.
		notification.actions[2].actionIntent.send();
		phone.idle();
		assertNull(phone.service());
		assertNull(phone.top());
		assertNull(shadowOf(notifications).getNotification(1));
		// This gives cancelled timer threads time to end before they are counted.
		phone.run(200);
		assertEquals(timers, timers());
	}

	@Test
	public void theServiceCreatedAgainHasPlaylistTrackPositionAndShuffleBack() throws Exception
	{
		AppActivity app = phone.startApp();
		list(app).performItemClick(null, 0, 0);
		// Next moves to track 2, and shuffle is switched on.
		app.findViewById(R.id.imageButtonAppNext).performClick();
		app.findViewById(R.id.buttonAppShuffle).performClick();
		phone.run(1500);
		// The play button now pauses, and the following run lets the seek bar show the paused
		// position.
		app.findViewById(R.id.imageButtonAppPlay).performClick();
		phone.run(1100);
		int position = ((SeekBar) app.findViewById(R.id.seekBarApp)).getProgress();
		assertTrue(position > 0);
		// Ending the service and finishing the app leaves only the saved state for the new service
		// to read.
		phone.end();
		app.finish();
		phone.idle();

		app = phone.startApp();
		// the first tick may read the position before the player's seek is done
		phone.run(1100);
		assertEquals("Pause: 2/3", text(app, R.id.textViewAppDetailLeft));
		assertEquals(position, ((SeekBar) app.findViewById(R.id.seekBarApp)).getProgress());
		assertEquals(R.drawable.ic_shuffle_36dp, shadowOf(app.findViewById(R.id.buttonAppShuffle).getBackground()).getCreatedFromResId());
	}

	@Test
	public void headsetUnplugAndRingingPhonePausePlayback() throws Exception
	{
		AppActivity app = phone.startApp();
		list(app).performItemClick(null, 0, 0);
		phone.run(1100);
		// Plugging a headset in (state 1) changes nothing; only unplugging pauses playback.
		phone.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		phone.idle();
		assertEquals("Play: 1/3", text(app, R.id.textViewAppDetailLeft));
		phone.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		phone.idle();
		assertEquals("Pause: 1/3", text(app, R.id.textViewAppDetailLeft));

		app.findViewById(R.id.imageButtonAppPlay).performClick();
		phone.run(1100);
		assertEquals("Play: 1/3", text(app, R.id.textViewAppDetailLeft));
		// A ringing phone pauses playback in the same way.
		phone.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		phone.idle();
		assertEquals("Pause: 1/3", text(app, R.id.textViewAppDetailLeft));
	}

	/** d.mp3 plays at volume 2, with 2 s left on the sleep timer. */
	AppActivity playWithSleepIn2Seconds()
	{
		savePlaylist(0, "d.mp3");
		// A saved sleep timer of 2000 means sleep is due 2 s after playback starts.
		PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putInt("sleepTimer", 2000).commit();
		audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
		// A volume of 2 leaves room for the fade to step down to 0.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		AppActivity app = phone.startApp();
		app.findViewById(R.id.imageButtonAppPlay).performClick();
		return app;
	}

	@Test
	public void sleepMinutesFadeTheVolumeOutThenPauseAndRestoreIt() throws Exception
	{
		AppActivity app = playWithSleepIn2Seconds();
		// The loop records the lowest volume seen, in 100 ms steps, until the "sleep now" toast
		// appears or 8 s have passed.
		int lowest = 2;
		for (int time = 0; time < 8000 && !app.getString(R.string.toast_sleep_now).equals(ShadowToast.getTextOfLatestToast()); time += 100)
		{
			phone.run(100);
			lowest = Math.min(lowest, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
		assertEquals(0, lowest);
		// After the pause, the volume is back at 2.
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Pause: 1/1", text(app, R.id.textViewAppDetailLeft));
	}

	@Test
	public void sleepSwitchedOffDuringTheFadeGivesTheVolumeBackAndPlaysOn() throws Exception
	{
		AppActivity app = playWithSleepIn2Seconds();
		// Waits up to 3 s for the fade to begin, which shows as the volume dropping below 2.
		for (int time = 0; time < 3000 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 2; time += 100)
		{
			phone.run(100);
		}
		// item3 opens the sleep dialog, and its row 0 switches sleep off.
		shadowOf(app).clickMenuItem(R.id.item3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		phone.idle();
		assertEquals(app.getString(R.string.toast_sleep_off), ShadowToast.getTextOfLatestToast());
		// 3 s runs past the moment sleep would have paused playback, so the playing state shows
		// the timer is gone.
		phone.run(3000);
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Play: 1/1", text(app, R.id.textViewAppDetailLeft));
	}
}
