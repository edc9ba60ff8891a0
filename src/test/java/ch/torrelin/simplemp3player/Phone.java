package ch.torrelin.simplemp3player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Stand-in for the phone, not a test: what a device does for the app and Robolectric does not.
 * Its external storage holds the given folder as Music (a link in a new folder). It grants the app's two permissions, decodes each music
 * file as a 128 kbit/s MP3 plays (16 bytes a millisecond), runs the services and activities that
 * the app starts, hands results back, and lets time pass for the looper and the service's timers.
 * Its home screen (WidgetHost, in robolectric.properties) applies the widgets' partial updates.
 */
public class Phone
{
	public final Application app = RuntimeEnvironment.getApplication();
	public final File music;
	private final ArrayList<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private ServiceController<LocalService> service;
	private int startId;

	public Phone(File music) throws IOException
	{
		Path storage = Files.createTempDirectory("storage");
		storage.toFile().deleteOnExit();
		Files.createSymbolicLink(storage.resolve("Music"), music.getAbsoluteFile().toPath()).toFile().deleteOnExit();
		ShadowEnvironment.setExternalStorageDirectory(storage);
		ShadowEnvironment.setExternalStoragePublicDirectory(storage);
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		this.music = storage.resolve("Music").toFile();
		decode(this.music);
	}

	/**
	 * Gives every music file below folder its duration, as the device's decoder would.
	 */
	public void decode(File folder)
	{
		String[] extension = app.getResources().getStringArray(R.array.preference_soundfile_value);
		for (File file : folder.listFiles())
		{
			if (file.isDirectory())
			{
				decode(file);
			}
			else if (HelpFile.acceptFile(file, extension))
			{
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo((int) (file.length() / 16), 0));
			}
		}
	}

	/**
	 * Starts AppActivity as the launcher does.
	 */
	public AppActivity startApp()
	{
		app.startActivity(new Intent(app, AppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		idle();
		return (AppActivity) top();
	}

	public Activity top()
	{
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	public LocalService service()
	{
		return service == null ? null : service.get();
	}

	/**
	 * Lets ms pass in steps of 100 ms: in real time for the service's timers, and on the clock.
	 */
	public void run(long ms) throws InterruptedException
	{
		for (long time = 0; time < ms; time += 100)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			idle();
		}
	}

	/**
	 * Delivers what is due, then starts, stops and finishes components until nothing changes.
	 */
	public void idle()
	{
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent != null)
			{
				if (service == null)
				{
					service = Robolectric.buildService(LocalService.class, intent).create();
				}
				service.withIntent(intent).startCommand(0, ++startId);
				continue;
			}
			if (service != null && shadowOf(service.get()).isStoppedBySelf())
			{
				service.destroy();
				service = null;
				continue;
			}
			intent = shadowOf(app).getNextStartedActivity();
			if (intent != null && intent.getComponent() == null)
			{
				// the system's permission screen: the permissions are granted already
				continue;
			}
			if (intent != null)
			{
				if (!activities.isEmpty())
				{
					activities.get(activities.size() - 1).pause().stop();
				}
				try
				{
					activities.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
				}
				catch (ClassNotFoundException e)
				{
					throw new IllegalStateException(e);
				}
				continue;
			}
			if (activities.isEmpty() || !top().isFinishing())
			{
				return;
			}
			ActivityController<? extends Activity> finished = activities.remove(activities.size() - 1);
			finished.pause().stop().destroy();
			if (!activities.isEmpty())
			{
				shadowOf(top()).receiveResult(finished.getIntent(), shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
				activities.get(activities.size() - 1).restart().resume();
			}
		}
	}

	/**
	 * Ends the service as the notification's close does, so that no timer outlives the test.
	 */
	public void end()
	{
		if (service != null)
		{
			Intent intent = new Intent(app, LocalService.class).putExtra("SetMode", "End");
			app.startService(intent);
			idle();
		}
	}

	/**
	 * The home screen applies a widget's partial update to the widget's views; Robolectric's
	 * widget manager leaves partiallyUpdateAppWidget out.
	 */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager
	{
		@Implementation
		protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views)
		{
			for (int appWidgetId : appWidgetIds)
			{
				views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
			}
		}
	}
}
