/*
 * A home-screen widget that gives playback buttons and shows track progress. onUpdate builds a
 * layout for each widget id and wires each button to a broadcast back to this class with its own
 * action, then sends GetTick to the service. onReceive turns those actions into commands for
 * LocalService, or opens AppActivity for the image. It turns ACTION_FROM_SERVICE broadcasts, in
 * Tick or SetCover mode, into partial updates applied to all instances. sendService starts the
 * service or broadcasts to it, depending on whether it is running.
 */
package ch.torrelin.simplemp3player;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.widget.RemoteViews;

public class MyWidget41 extends AppWidgetProvider
{
	private static final String TAG = MyWidget41.class.getSimpleName();
	/**
	 * Custom actions carried by the button intents; onReceive matches them by string equality.
	 */
	public static final String ACTION_PREVIOUS = "ch.torrelin.simplemp3player.ACTION_PREVIOUS";
	public static final String ACTION_PLAY_PAUSE = "ch.torrelin.simplemp3player.ACTION_PLAY_PAUSE";
	public static final String ACTION_NEXT = "ch.torrelin.simplemp3player.ACTION_NEXT";
	public static final String ACTION_FORWARD = "ch.torrelin.simplemp3player.ACTION_FORWARD";
	public static final String ACTION_FULL_SCREEN = "ch.torrelin.simplemp3player.ACTION_FULL_SCREEN";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// This code updates all application instances
		if (context == null)
		{
			Trace.spezial1(TAG, "onUpdate41() context ist null");
		}
		else
		{
			// Orientation only changes the log line; every widget gets the same layout.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				Trace.spezial1(TAG, "onUpdate41() Port " + "Ids " + appWidgetIds.length);
			}
			else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				Trace.spezial1(TAG, "onUpdate41() Land " + "Ids " + appWidgetIds.length);
			}
			int countWidgets = appWidgetIds.length;
			for (int i = 0; i < countWidgets; i++)
			{
				int appWidgetId = appWidgetIds[i];
				// A new RemoteViews is built for each id, so each instance gets fresh click
				// intents and a progress bar reset to 0 of 100.
				RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget41);
				// Buttons
				updateViews.setOnClickPendingIntent(R.id.imageButtonWidget41Previous, buildButtonPendingIntent(context, MyWidget41.ACTION_PREVIOUS));
				updateViews.setOnClickPendingIntent(R.id.imageButtonWidget41Play, buildButtonPendingIntent(context, MyWidget41.ACTION_PLAY_PAUSE));
				updateViews.setOnClickPendingIntent(R.id.imageButtonWidget41Next, buildButtonPendingIntent(context, MyWidget41.ACTION_NEXT));
				updateViews.setOnClickPendingIntent(R.id.imageButtonWidget41Forward, buildButtonPendingIntent(context, MyWidget41.ACTION_FORWARD));
				updateViews.setOnClickPendingIntent(R.id.imageViewWidget41, buildButtonPendingIntent(context, MyWidget41.ACTION_FULL_SCREEN));
				updateViews.setProgressBar(R.id.progressBarWidget41, 100, 0, false);
				appWidgetManager.updateAppWidget(appWidgetId, updateViews);
			}
			// Sent once after all ids are set up, not once per widget.
			sendService(context, "GetTick");
		}
	}

	private static PendingIntent buildButtonPendingIntent(Context context, String mode)
	{
		// Broadcast back to this widget with the given action
		Intent intent = new Intent(context, MyWidget41.class);
		// The intent names this class and differs only in its action. PendingIntent matching
		// compares the action, so each button gets its own PendingIntent even though every request
		// code is 0.
		intent.setAction(mode);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Trace.d(TAG, "onReceive()" + intent + intent.getAction());
		if (context == null || intent == null)
		{
			Trace.e(TAG, "onReceive41() context oder intent ist null");
		}
		else
		{
			// Collects only the fields changed by this broadcast; it is applied to every instance
			// at the end.
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget41);
			ComponentName myWidget = new ComponentName(context, MyWidget41.class);
			String action = intent.getAction();
			if (action != null && !action.equals(""))
			{
				Trace.spezial1(TAG, "onReceive41() " + action);
				String setTitel;
				if (action.equals(ACTION_PREVIOUS))
				{
					Trace.d(TAG, "onReceive() Button Previous pressed");
					setTitel = context.getString(R.string.button_previous);
					// The button label is written into the title field; a later Tick overwrites it
					// with the track title.
					updateViews.setTextViewText(R.id.textViewWidget41Titel, setTitel);
					sendService(context, "Previous");
				}
				else if (action.equals(ACTION_PLAY_PAUSE))
				{
					Trace.d(TAG, "onReceive() Button PlayPause pressed");
					setTitel = context.getString(R.string.button_playpause);
					updateViews.setTextViewText(R.id.textViewWidget41Titel, setTitel);
					sendService(context, "PlayPause");
				}
				else if (action.equals(ACTION_NEXT))
				{
					Trace.d(TAG, "onReceive() Button Next pressed");
					setTitel = context.getString(R.string.button_next);
					updateViews.setTextViewText(R.id.textViewWidget41Titel, setTitel);
					sendService(context, "Next");
				}
				else if (action.equals(ACTION_FORWARD))
				{
					Trace.d(TAG, "onReceive() Button Forward pressed");
					sendService(context, "Forward");
				}
				else if (action.equals(ACTION_FULL_SCREEN))
				{
					Trace.d(TAG, "onReceive() Button FullScreen pressed");
					// Starte Lokale View
					Intent aIntent = new Intent(context, AppActivity.class);
					// A receiver's context is not an Activity, so starting an activity from it
					// needs a new task.
					aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(aIntent);
				}
				else if (action.equals(LocalService.ACTION_FROM_SERVICE))
				{
					String mode = intent.getStringExtra("IsMode");
					if (mode.equals("Tick"))
					{
						int totalTime = intent.getIntExtra("TotalTime", 0);
						int playedTime = intent.getIntExtra("PlayedTime", 0);
						int countTrack = intent.getIntExtra("CountTrack", 0);
						int currentTrack = intent.getIntExtra("CurrentTrack", 0);
						// Titel aktualisieren
						String title = intent.getStringExtra("Title");
						int state = intent.getIntExtra("State", MyPlayer.STATE_STOP);
						String stateString = HelpDivers.getPlayerStateStringShort(context, state);
						boolean stateChanged = intent.getBooleanExtra("StateChanged", false);
						// The service sends a zero-based index, which is shown one-based when
						// tracks exist: CurrentTrack 2 with CountTrack 5 shows "<state>: 3/5".
						// With no tracks the title becomes the initial text and the index is shown
						// as sent.
						if (countTrack > 0)
						{
							currentTrack += 1;
						}
						else
						{
							title = context.getString(R.string.titel_initial0);
						}
						updateViews.setTextViewText(R.id.textViewWidget41Titel, title);
						String detailLeft = String.format("%s: %d/%d", stateString, currentTrack, countTrack);
						updateViews.setTextViewText(R.id.textViewWidget41DetailLeft, detailLeft);
						// Shows the remaining time with a leading minus; for example, TotalTime
						// 200000 and PlayedTime 50000 pass 150000 ms to the formatter.
						String detailRight = String.format("-%s", HelpString.fromMillisToHHMMSS(totalTime - playedTime));
						updateViews.setTextViewText(R.id.textViewWidget41DetailRight, detailRight);
						Trace.poll(TAG, "onReceive() Tick: " + detailLeft + " " + detailRight);
						// ProgressBar aktualisieren
						updateViews.setProgressBar(R.id.progressBarWidget41, totalTime, playedTime, false);
						// Play Button ändern
						if (stateChanged)
						{
							// The play icon is changed only when the service flags a state change;
							// otherwise the partial update keeps the icon already shown.
							if (state == MyPlayer.STATE_PLAY)
							{
								updateViews.setImageViewResource(R.id.imageButtonWidget41Play, R.drawable.ic_play_circle_filled_36dp);
							}
							else
							{
								updateViews.setImageViewResource(R.id.imageButtonWidget41Play, R.drawable.ic_play_passive_circle_filled_36dp);
							}
						}
					}
					if (mode.equals("SetCover"))
					{
						// Calls ImageView.setImageBitmap by name on the image view, with the
						// bitmap from Definition.getBitmap64().
						updateViews.setBitmap(R.id.imageViewWidget41, "setImageBitmap", Definition.getBitmap64());
					}
				}
				AppWidgetManager mgr = AppWidgetManager.getInstance(context);
				// partiallyUpdateAppWidget, which exists from Honeycomb on, merges only the fields
				// set above and keeps earlier ones such as the click intents; older versions
				// replace the whole widget.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					int[] appWidgetIds = mgr.getAppWidgetIds(myWidget);
					mgr.partiallyUpdateAppWidget(appWidgetIds, updateViews);
				}
				else
				{
					mgr.updateAppWidget(myWidget, updateViews);
				}
				// Lets AppWidgetProvider dispatch standard widget broadcasts, such as updates to
				// onUpdate; it runs only for a non-empty action.
				super.onReceive(context, intent);
			}
			else
			{
				Trace.spezial1(TAG, "onReceive41() action is null");
			}
		}
	}

	private void sendService(Context context, String setMode)
	{
		// Picks the path by whether LocalService reports itself running: a start intent if not,
		// otherwise a broadcast on ACTION_FROM_WIDGET. Both carry the command in SetMode and the
		// widget as sender in SendFrom.
		if (!LocalService.isServiceRunning())
		{
			// Starte Service, und übermittle diesem den Auftrag
			Intent service = new Intent(context, LocalService.class);
			service.putExtra("SetMode", setMode);
			service.putExtra("SendFrom", LocalService.SEND_FROM_WIDGET);
			context.startService(service);
		}
		else
		{
			// Service läuft schon, Auftrag übermitteln
			Intent intent = new Intent(LocalService.ACTION_FROM_WIDGET);
			intent.putExtra("SetMode", setMode);
			intent.putExtra("SendFrom", LocalService.SEND_FROM_WIDGET);
			context.sendBroadcast(intent);
		}
	}
}
