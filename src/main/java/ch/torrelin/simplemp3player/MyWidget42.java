/*
 * Drives a music-player home-screen widget. onUpdate builds the layout for each widget id, points
 * every button at a broadcast back to this same receiver, and then asks the service for a tick.
 * onReceive handles two kinds of broadcast. Button actions are passed to LocalService as a
 * "SetMode" string through sendService, and some also open AppActivity. ACTION_FROM_SERVICE
 * broadcasts carry an "IsMode" extra that picks which part of the widget to refresh. Each receive
 * builds a fresh RemoteViews holding only the views it changes and pushes it to this provider's
 * widgets. sendService starts the service when it is not running and otherwise broadcasts to it.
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

public class MyWidget42 extends AppWidgetProvider {

    private static final String TAG = MyWidget42.class.getSimpleName();

    /**
     * Each action string is set as the intent action of one button's PendingIntent in onUpdate and
     * matched with equals in onReceive. The values must differ from each other, because onReceive
     * takes the first matching branch and a duplicate would make a later branch unreachable.
     */
    public static final String ACTION_BACKWARD = "ch.torrelin.simplemp3player.ACTION_BACKWARD";
    public static final String ACTION_FORWARD = "ch.torrelin.simplemp3player.ACTION_FORWARD";
    public static final String ACTION_NEXT = "ch.torrelin.simplemp3player.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "ch.torrelin.simplemp3player.ACTION_PREVIOUS";
    public static final String ACTION_PLAY_PAUSE = "ch.torrelin.simplemp3player.ACTION_PLAY_PAUSE";
    public static final String ACTION_SHUFFLE = "ch.torrelin.simplemp3player.ACTION_SHUFFLE";
    public static final String ACTION_REPEAT = "ch.torrelin.simplemp3player.ACTION_REPEAT";
    public static final String ACTION_FULL_SCREEN = "ch.torrelin.simplemp3player.ACTION_FULL_SCREEN";
    public static final String ACTION_SLEEP = "ch.torrelin.simplemp3player.ACTION_SLEEP";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // With a null context the call only logs, so no widget gets its layout or click handlers.
        if (context == null) {
            Trace.spezial1(TAG, "onUpdate42() context ist null");
        } else {
            // Orientation is only logged; the same layout is built in both cases.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Trace.spezial1(TAG, "onUpdate42() Port Ids " + appWidgetIds.length);
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Trace.spezial1(TAG, "onUpdate42() Land Ids " + appWidgetIds.length);
            }

            final int N = appWidgetIds.length; // for every widget
            for (int i = 0; i < N; i++) {
                int appWidgetId = appWidgetIds[i];

                // A new RemoteViews is built per widget id. updateAppWidget replaces the whole
                // widget view, so every click handler has to be set again here on each update.
                RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget42);

                // All buttons use requestCode 0 and no flags, but their intents differ in action.
                // Intent.filterEquals therefore treats them as different, and each button gets its
                // own PendingIntent instead of sharing one.
                updateViews.setOnClickPendingIntent(R.id.imageButtonWidget42Previous, buildButtonPendingIntent(context, ACTION_PREVIOUS));
                updateViews.setOnClickPendingIntent(R.id.imageButtonWidget42Play, buildButtonPendingIntent(context, ACTION_PLAY_PAUSE));

                updateViews.setOnClickPendingIntent(R.id.imageButtonWidget42Next, buildButtonPendingIntent(context, ACTION_NEXT));
                updateViews.setOnClickPendingIntent(R.id.imageButtonWidget42Forward, buildButtonPendingIntent(context, ACTION_FORWARD));
                updateViews.setOnClickPendingIntent(R.id.imageButtonWidget42Backward, buildButtonPendingIntent(context, ACTION_BACKWARD));

                updateViews.setOnClickPendingIntent(R.id.buttonWidget42Shuffle, buildButtonPendingIntent(context, ACTION_SHUFFLE));
                updateViews.setOnClickPendingIntent(R.id.buttonWidget42Repeat, buildButtonPendingIntent(context, ACTION_REPEAT));
                updateViews.setOnClickPendingIntent(R.id.buttonWidget42Sleep, buildButtonPendingIntent(context, ACTION_SLEEP));

                updateViews.setOnClickPendingIntent(R.id.imageViewWidget42, buildButtonPendingIntent(context, ACTION_FULL_SCREEN));

                // The bar is reset to 0 of 100. It shows real values only once a Tick reaches
                // onReceive, which rescales it to the track's total time.
                updateViews.setProgressBar(R.id.progressBarWidget42, 100, 0, false);

                appWidgetManager.updateAppWidget(appWidgetId, updateViews);
            }

            // Sent once after all widget ids are set up. Title, info, times and progress are
            // filled in only by the Tick branch of onReceive, from whatever the service broadcasts
            // back.
            sendService(context, "GetTick");

        }
    }

    /**
     * Get the PendingIntent for one of the buttons on the widget.
     */
    private static PendingIntent buildButtonPendingIntent(Context context, String action) {
        // The explicit target class makes each click come back to this provider's onReceive rather
        // than going to the service directly.
        Intent intent = new Intent(context, MyWidget42.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0 /* no requestCode */,
                intent, 0 /* no flags */);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Trace.spezial1(TAG, "onReceive42() context oder intent ist null");
        } else {
            // This RemoteViews starts empty and collects only what this broadcast changes. On the
            // partial-update path these views are merged into the existing widget, so the click
            // handlers from onUpdate stay in place.
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget42);
            ComponentName widgetThis = new ComponentName(context, MyWidget42.class);


            String action = intent.getAction();
            // With a null or empty action nothing else runs: neither the widget push below nor
            // super.onReceive.
            if (action == null || action.equals("")) {
                Trace.spezial1(TAG, "onReceive42() action is null");
            } else {
                Trace.spezial1(TAG, "onReceive42() " + action);

                String text;
                // Previous, PlayPause and Next write the button label into the title line as
                // instant feedback. The next Tick overwrites it with the real title.
                if (action.equals(ACTION_PREVIOUS)) {
                    Trace.d(TAG, "onReceive() Button Previous pressed");
                    text = context.getString(R.string.button_previous);
                    updateViews.setTextViewText(R.id.textViewWidget42Titel, text);
                    sendService(context, "Previous");
                } else if (action.equals(ACTION_PLAY_PAUSE)) {
                    Trace.d(TAG, "onReceive() Button PlayPause pressed");
                    text = context.getString(R.string.button_playpause);
                    updateViews.setTextViewText(R.id.textViewWidget42Titel, text);
                    sendService(context, "PlayPause");
                } else if (action.equals(ACTION_NEXT)) {
                    Trace.d(TAG, "onReceive() Button Next pressed");
                    text = context.getString(R.string.button_next);
                    updateViews.setTextViewText(R.id.textViewWidget42Titel, text);
                    sendService(context, "Next");
                } else if (action.equals(ACTION_FORWARD)) {
                    // Forward, Backward, Shuffle and Repeat only pass the command on. The empty
                    // updateViews pushed below changes nothing visible.
                    Trace.d(TAG, "onReceive() Button Forward pressed");
                    sendService(context, "Forward");
                } else if (action.equals(ACTION_BACKWARD)) {
                    Trace.d(TAG, "onReceive() Button Backward pressed");
                    sendService(context, "Backward");
                } else if (action.equals(ACTION_SHUFFLE)) {
                    Trace.d(TAG, "onReceive() Button Shuffle pressed");
                    sendService(context, "Shuffle");
                } else if (action.equals(ACTION_REPEAT)) {
                    Trace.d(TAG, "onReceive() Button Repeat pressed");
                    sendService(context, "Repeat");
                } else if (action.equals(ACTION_FULL_SCREEN)) {
                    Trace.d(TAG, "onReceive() Button FullScreen pressed");
                    // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                    // Activity.
                    Intent activityintent = new Intent(context, AppActivity.class);
                    activityintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activityintent);
                } else if (action.equals(ACTION_SLEEP)) {
                    Trace.d(TAG, "onReceive() Button Sleep pressed");

                    // Sleep brings the activity to the front first and then sends "SettingSleep"
                    // to the service.
                    Intent activityintent = new Intent(context, AppActivity.class);
                    activityintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activityintent);

                    sendService(context, "SettingSleep");
                } else if (action.equals(LocalService.ACTION_FROM_SERVICE)) {
                    // "IsMode" picks which widget part to refresh. A mode matching no branch
                    // leaves updateViews empty.
                    String mode = intent.getStringExtra("IsMode");
                    if (mode.equals("Tick")) {
                        int totalTime = intent.getIntExtra("TotalTime", 0);
                        int playedTime = intent.getIntExtra("PlayedTime", 0);
                        int countTrack = intent.getIntExtra("CountTrack", 0); // = 0, wenn kein Track in Liste
                        int currentTrack = intent.getIntExtra("CurrentTrack", 0);
                        String title = intent.getStringExtra("Title");
                        String info = intent.getStringExtra("Info");
                        // State defaults to stop when the extra is absent.
                        int state = intent.getIntExtra("State", MyPlayer.STATE_STOP);
                        String stateString = HelpDivers.getPlayerStateStringShort(context, state);
                        boolean stateChanged = intent.getBooleanExtra("StateChanged", false);

                        // currentTrack arrives zero-based and is shown one-based. For example,
                        // CurrentTrack 2 with CountTrack 10 shows "<state>: 3/10". With an empty
                        // list the numbers stay 0/0, and the placeholder title replaces whatever
                        // Title held.
                        if (countTrack > 0) {
                            currentTrack += 1;
                        } else {
                            title = context.getString(R.string.titel_initial0);
                        }

                        updateViews.setTextViewText(R.id.textViewWidget42Titel, title);
                        updateViews.setTextViewText(R.id.textViewWidget42Info, info);

                        String detailLeft = String.format("%s: %d/%d", stateString, currentTrack, countTrack);
                        updateViews.setTextViewText(R.id.textViewWidget42DetailLeft, detailLeft);

                        // The right detail reads "<time label>: played/total", with both
                        // millisecond values formatted by HelpString.fromMillisToHHMMSS.
                        String detailRight = String.format("%s: %s/%s", context.getString(R.string.time), HelpString.fromMillisToHHMMSS(playedTime), HelpString.fromMillisToHHMMSS(totalTime));
                        updateViews.setTextViewText(R.id.textViewWidget42DetailRight, detailRight);
                        Trace.poll(TAG, "onReceive() Tick: " + detailLeft + " " + detailRight);


                        // The bar's max is totalTime in milliseconds, so playedTime is used as the
                        // progress with no scaling.
                        updateViews.setProgressBar(R.id.progressBarWidget42, totalTime, playedTime, false);

                        // The play icon is swapped only when the service flags a state change, not
                        // on every tick. Play selects the active icon and every other state the
                        // passive one.
                        if (stateChanged) {
                            if (state == MyPlayer.STATE_PLAY) {
                                updateViews.setImageViewResource(R.id.imageButtonWidget42Play, R.drawable.ic_play_circle_filled_36dp);
                            } else {
                                updateViews.setImageViewResource(R.id.imageButtonWidget42Play, R.drawable.ic_play_passive_circle_filled_36dp);
                            }

                        }

                    } else if (mode.equals("SetCover")) {

                        // The cover is taken from Definition.getBitmap64(), not from the intent.
                        // setImageBitmap is invoked by name on the ImageView.
                        updateViews.setBitmap(R.id.imageViewWidget42, "setImageBitmap", Definition.getBitmap64());

                    } else if (mode.equals("SetShuffle")) {
                        // An absent extra falls back to SHUFFLE_OFF, which shows the off icon.
                        int shuffleMode = intent.getIntExtra("ShuffleMode", MyPlayer.SHUFFLE_OFF);

                        if (shuffleMode == MyPlayer.SHUFFLE_ON) {
                            updateViews.setInt(R.id.buttonWidget42Shuffle, "setBackgroundResource", R.drawable.ic_shuffle_36dp);
                        } else {
                            updateViews.setInt(R.id.buttonWidget42Shuffle, "setBackgroundResource", R.drawable.ic_shuffle_off_36dp);
                        }
                    } else if (mode.equals("SetRepeat")) {
                        // Defaults to one when absent. Values other than off, one and all leave
                        // the repeat icon unchanged.
                        int repeatMode = intent.getIntExtra("RepeatMode", MyPlayer.REPEAT_ONE);

                        if (repeatMode == MyPlayer.REPEAT_OFF) {
                            updateViews.setInt(R.id.buttonWidget42Repeat, "setBackgroundResource", R.drawable.ic_repeat_off_36dp);
                        } else if (repeatMode == MyPlayer.REPEAT_ONE) {
                            updateViews.setInt(R.id.buttonWidget42Repeat, "setBackgroundResource", R.drawable.ic_repeat_one_36dp);
                        } else if (repeatMode == MyPlayer.REPEAT_ALL) {
                            updateViews.setInt(R.id.buttonWidget42Repeat, "setBackgroundResource", R.drawable.ic_repeat_36dp);
                        }
                    } else if (mode.equals("SetSleep")) {
                        // An absent extra counts as off and shows the plain snooze icon.
                        boolean sleepOn = intent.getBooleanExtra("SleepOn", false);

                        if (sleepOn) {
                            updateViews.setInt(R.id.buttonWidget42Sleep, "setBackgroundResource", R.drawable.ic_snooze_aktive_36dp);
                        } else {
                            updateViews.setInt(R.id.buttonWidget42Sleep, "setBackgroundResource", R.drawable.ic_snooze_36dp);
                        }
                    }
                }

                // From Honeycomb on, partiallyUpdateAppWidget changes only the views set in
                // updateViews for every id of this provider. On older versions updateAppWidget
                // replaces the whole widget with updateViews.
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    int[] ids = mgr.getAppWidgetIds(widgetThis);
                    mgr.partiallyUpdateAppWidget(ids, updateViews);
                } else {
                    mgr.updateAppWidget(widgetThis, updateViews);
                }

                // super.onReceive dispatches the standard widget broadcasts, such as
                // APPWIDGET_UPDATE, to onUpdate and related callbacks. Such a broadcast matches
                // none of the branches above, so it pushes an empty partial update first and then
                // reaches onUpdate.
                super.onReceive(context, intent);
            }

        }
    }

    /**
     * Both paths carry the same "SetMode" and "SendFrom" extras. A stopped service receives them
     * in its start intent through startService. A running one receives them as an
     * ACTION_FROM_WIDGET broadcast.
     */
    private void sendService(Context context, String setMode) {
        if (!LocalService.isServiceRunning()) {
            Intent intent = new Intent(context, LocalService.class);
            intent.putExtra("SetMode", setMode);
            intent.putExtra("SendFrom", LocalService.SEND_FROM_WIDGET);
            context.startService(intent);
        } else {
            Intent intent = new Intent(LocalService.ACTION_FROM_WIDGET);
            intent.putExtra("SetMode", setMode);
            intent.putExtra("SendFrom", LocalService.SEND_FROM_WIDGET);
            context.sendBroadcast(intent);
        }
    }


}
