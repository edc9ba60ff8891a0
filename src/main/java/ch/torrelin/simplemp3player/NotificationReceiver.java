/*
 * Keeps one ongoing notification in step with the player service. onReceive takes
 * ACTION_FROM_SERVICE broadcasts: it reposts the notification on each "Tick" when
 * LocalService.showNotification() allows, and removes it on "SetCancelNotification".
 * showNotification reads the same tick extras the widget uses and adds a text bar from
 * getTextProgressbar. It builds the notification with Notification.Builder according to API level
 * and posts it under the fixed NOTIFICATION_ID, so each tick replaces the previous one. On Jelly
 * Bean and later it adds play/pause, next and close actions that start LocalService directly.
 */
package ch.torrelin.simplemp3player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationReceiver.class.getSimpleName();
    /**
     * notify and cancel share this id, so every tick updates the same notification and
     * cancelNotification removes exactly that one.
     */
    private static final int NOTIFICATION_ID = 1;

    public NotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Trace.e(TAG, "onReceive() context oder intent ist null");
        } else {
            if (intent.getAction().equals(LocalService.ACTION_FROM_SERVICE)) {

                String mode = intent.getStringExtra("IsMode");
                if (mode.equals("Tick")) {
                    // Ticks arrive repeatedly. The notification is reposted only while the service
                    // reports that it should be shown.
                    if (LocalService.showNotification()) {
                        showNotification(context, intent);
                    }
                } else if (mode.equals("SetCancelNotification")) {
                    cancelNotification(context);
                }
            }
        }
    }


    @SuppressLint("NewApi")
    public void showNotification(Context context, Intent inIntent) {
        if (context == null || inIntent == null) {
            Trace.e(TAG, "onReceive() context oder intent ist null");
        } else {
            // Below Honeycomb nothing is posted at all.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return;
            } else {
                Configuration config = context.getResources().getConfiguration();
                int lengthProgressbar;
                // Configuration.SCREENLAYOUT_SIZE_SMALL,SCREENLAYOUT_SIZE_NORMAL,SCREENLAYOUT_SIZE_LARGE, SCREENLAYOUT_SIZE_XLARGE
                if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    lengthProgressbar = 40;
                } else {
                    lengthProgressbar = 80;

                }

                int totalTime = inIntent.getIntExtra("TotalTime", 0);
                int playedTime = inIntent.getIntExtra("PlayedTime", 0);
                int countTrack = inIntent.getIntExtra("CountTrack", 0); // = 0, wenn kein Track in Liste
                int currentTrack = inIntent.getIntExtra("CurrentTrack", 0);
                String title = inIntent.getStringExtra("Title");
                String author = inIntent.getStringExtra("Author");
                int state = inIntent.getIntExtra("State", MyPlayer.STATE_STOP);

                CharSequence tickerTextCS = context.getString(R.string.notification_ticker);
                long iconWhenLong = System.currentTimeMillis();
                if (countTrack > 0) {
                    currentTrack += 1;
                } else {
                    title = context.getString(R.string.titel_initial0);
                }
                // The time left is total minus played, with a leading minus. For example, 200000
                // total and 50000 played formats 150000 ms.
                String remainingTime = String.format("-%s", HelpString.fromMillisToHHMMSS(totalTime - playedTime));
                String progressbar = getTextProgressbar(lengthProgressbar, totalTime, playedTime);
                // With CurrentTrack 2, CountTrack 10 and a 40-wide bar this reads "3/10 |||...
                // -<remaining>".
                String subText = String.format("%d/%d %s %s", currentTrack, countTrack, progressbar, remainingTime);

                Trace.poll(TAG, "onReceive() Tick: " + remainingTime + " " + totalTime);

                int iState;
                String textState;
                // Play offers the pause action; any other state offers play.
                if (state == MyPlayer.STATE_PLAY) {
                    iState = R.drawable.ic_pause_passive_circle_filled_36dp;
                    textState = context.getString(R.string.pause);
                } else {
                    iState = R.drawable.ic_play_passive_circle_filled_36dp;
                    textState = context.getString(R.string.play);
                }

                Notification notification;

                Intent iApp = new Intent(context, AppActivity.class);
                iApp.setAction(LocalService.ACTION_FROM_NOTIFICATION);
                PendingIntent piApp = PendingIntent.getActivity(context, 0, iApp, 0);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // 16

                    Intent iPlayPause = new Intent(context, LocalService.class);
                    iPlayPause.setAction(LocalService.ACTION_FROM_NOTIFICATION);
                    iPlayPause.putExtra("SetMode", "PlayPause");
                    // These three intents differ only in their extras, which Intent.filterEquals
                    // ignores. The distinct request codes 0, 1 and 2 keep them as separate
                    // PendingIntents. With one shared code and flags 0, all three buttons would
                    // return the first PendingIntent created, with its "SetMode".
                    PendingIntent piPlayPause = PendingIntent.getService(context, 0, iPlayPause, 0);


                    Intent iNext = new Intent(context, LocalService.class);
                    iNext.setAction(LocalService.ACTION_FROM_NOTIFICATION);
                    iNext.putExtra("SetMode", "Next");
                    PendingIntent piNext = PendingIntent.getService(context, 1, iNext, 0);


                    Intent iClose = new Intent(context, LocalService.class);
                    iClose.setAction(LocalService.ACTION_FROM_NOTIFICATION);
                    iClose.putExtra("SetMode", "End");
                    PendingIntent piClose = PendingIntent.getService(context, 2, iClose, 0);


                    notification = new Notification.Builder(context)
                            .setContentTitle(title)
                            .setContentText(author)
                            .setSubText(subText)
                            .setTicker(tickerTextCS)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(Definition.getNotificationBitmap())
                            .setContentIntent(piApp)
                            .addAction(iState, textState, piPlayPause)
                            .addAction(R.drawable.ic_skip_next_36dp, context.getString(R.string.button_next), piNext)
                            .addAction(R.drawable.ic_close_36dp, context.getString(R.string.button_close), piClose)
                            .build();

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {


                    String contentText = String.format("%s %s", remainingTime, author);
                    Notification.Builder builder = new Notification.Builder(context);
                    builder.setContentTitle(title)
                            .setContentText(contentText)
                            .setTicker(tickerTextCS)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentIntent(piApp)
                            .setWhen(iconWhenLong);

                    // getNotification() is used here because build() needs API 16. This variant
                    // puts the remaining time and author in one content line and has no action
                    // buttons.
                    notification = builder.getNotification();


                } else {
                    notification = new Notification(R.drawable.ic_launcher, tickerTextCS, iconWhenLong);
                }

                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);

                // Plain assignment replaces whatever flags the builder set. FLAG_NO_CLEAR keeps
                // the notification from being removed by clear-all.
                notification.flags = Notification.FLAG_NO_CLEAR;

                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    }

    /**
     * Cancels through the application context using the same NOTIFICATION_ID that showNotification
     * posts under.
     */
    public void cancelNotification(Context context) {
        String ns = Context.NOTIFICATION_SERVICE;
        if (ns != null) {
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(ns);
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Returns a leading "|" followed by one "|" per elapsed slice and "." for the rest. With a
     * positive total the string is exactly length characters long. For example, length 40, total
     * 200000 and actual 50000 give a slice of 5000, so 10 bars and 29 dots follow the lead. With
     * total of zero or less it returns "|" plus length dots, which is length+1 characters.
     */
    public String getTextProgressbar(int length, int total, int actual) {
        String bar = "";
        // Clamping keeps played time past the end from overfilling the bar.
        if (actual > total) {
            actual = total;
        }

        int length1 = length;
        int pieceOfTotal = 0;
        int piecesActual = 0;
        if (total > 0 && total >= actual) { // Laenge Balken, aber bitten geerundete Zahl
            length1 = length - 1; // Cursor abziehen
            // When total is shorter than length, total/length truncates to 0. The floor of 1 ms
            // avoids dividing by zero: with total 30 and length 40, each ms is one slice.
            // Truncation can make the slice smaller than exact, so piecesActual may pass length1,
            // and the loop then fills the whole bar.
            pieceOfTotal = Math.max(1, total / length); // Zeit eines Striches, mindestens 1 ms
            piecesActual = actual / pieceOfTotal; // Suchstriche fuer actual erstellen
        }
        bar += "|";
        for (int i = 0; i < length1; i++) {
            if (piecesActual > i) {
                bar += "|";
            } else {
                bar += ".";
            }
        }
        return bar;
    }

}
