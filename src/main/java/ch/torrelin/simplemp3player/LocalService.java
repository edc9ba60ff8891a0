/*
 * Runs music playback in the background as a started service that is driven entirely by start
 * commands and broadcast intents. Commands from the widget, the activity, the notification and the
 * service's own timers all go through externEvents. externEvents calls into MyPlayer, saves state
 * to the default shared preferences and answers with broadcasts on ACTION_FROM_SERVICE. A
 * fixed-rate tick timer reports progress every second and runs the sleep countdown, the volume
 * fade and the song-count limit, and it posts LocalSleepEnd back to the service when one of them
 * runs out. A second, faster timer counts down to an End broadcast that shuts the service down
 * unless the activity answers AppRunning first. The playlist, settings and any running sleep or
 * fade state are restored in onCreate, so a restart resumes from the last save.
 */
package ch.torrelin.simplemp3player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LocalService extends Service {
	private static final String TAG = LocalService.class.getSimpleName();
	
	public static final String SEND_FROM_WIDGET = "SEND_FROM_WIDGET";
	public static final String SEND_FROM_ACTIVITY = "SEND_FROM_ACTIVITY";
	public static final String SEND_FROM_SERVICE = "SEND_FROM_SERVICE";
	public static final String SEND_FROM_SERVICE_SELF = "SEND_FROM_SERVICE_SELF";
	public static final String SEND_FROM_NOTIFICATION = "SEND_FROM_NOTIFICATION";
	/**
	 * The ACTION_ strings are the intent actions the receiver filters on. The SEND_FROM_ values go
	 * in the "SendFrom" extra, where only SEND_FROM_WIDGET changes how a command is handled.
	 */
	public static final String ACTION_FROM_WIDGET = "ch.torrelin.simplemp3player" + "." + SEND_FROM_WIDGET;
	public static final String ACTION_FROM_ACTIVITY = "ch.torrelin.simplemp3player" + "." + SEND_FROM_ACTIVITY;
	public static final String ACTION_FROM_SERVICE = "ch.torrelin.simplemp3player" + "." + SEND_FROM_SERVICE;
	public static final String ACTION_FROM_SERVICE_SELF = "ch.torrelin.simplemp3player" + "." + SEND_FROM_SERVICE_SELF;
	public static final String ACTION_FROM_NOTIFICATION = "ch.torrelin.simplemp3player" + "." + SEND_FROM_NOTIFICATION;

	/**
	 * Periods in milliseconds: TIMER_RATE_1000 drives the tick timer and TIMER_RATE_100 drives the
	 * end timer.
	 */
	private static int TIMER_RATE_1000 = 1000;
	private static int TIMER_RATE_200 = 200;
	private static int TIMER_RATE_100 = 100;
	
	private MyPlayer player;
	
	/**
	 * Holds a MyPlayer.REPEAT_* value; each change is pushed to the player and persisted.
	 */
	private int repeatMode;
	private int shuffleMode; // 0=Shuffle Off, 1=Shuffle On
	/**
	 * Remaining sleep time in milliseconds, counted down by the tick only while playing; 0 means
	 * no timed sleep. sleepCountSong is the chosen song limit and sleepCounter is the last count
	 * read back from the player.
	 */
	private int sleepTimer;
	private int sleepCountSong;
	private int sleepCounter;
	private AudioManager audio;
	/**
	 * 0xffff means no fade is running; otherwise this holds the volume the fade has reached. It is
	 * lowered by fadeOutStep each tick, starting from actualVolume, which Sleep and LocalSleepEnd
	 * restore when they end the fade.
	 */
	private int fadeOutCounter;
	private int fadeOutStep;
	private int actualVolume;
	private Timer timerTick;
	private int timerTickRate;
	/**
	 * The tick task sets this for the length of each run, so stopTimerTick, running on another
	 * thread, can wait for a run in progress; volatile makes the write visible across threads.
	 */
	private volatile boolean timerTickIsWorking;
	/**
	 * The last state reported by sendTick. It starts at STOP, so the first tick flags a change
	 * unless the player is stopped.
	 */
	private int lastState = MyPlayer.STATE_STOP;
	private int fastforwardMode;
	/**
	 * Starts false, so an unplug event pauses only after a plug event has been seen.
	 */
	private boolean headsetConnected = false;
	
	/**
	 * timerEndCounter counts 100 ms ticks down to an End broadcast, with 0 meaning idle;
	 * timerEndReset asks the timer thread to zero it.
	 */
	private Timer timerEnd;
	private int timerEndRate;
	private int timerEndCounter;
	private boolean timerEndReset;
	
	/**
	 * Static, so other components can query the service through the static getters without binding
	 * to it.
	 */
	private static boolean serviceIsRunning = false;
	private static boolean serviceIsClosing = false;
	private static boolean showNotification = false;

	@Override
	public IBinder onBind(Intent i) {
		Trace.d(TAG, "onBind()");
		return null;
	}

	@Override
	public void onCreate() {
		Trace.d(TAG, "onCreate()");
		
		serviceIsRunning = true;
		
		player = new MyPlayer(this);
		
		// Must run after the player exists, since it restores the saved playlist and settings into
		// it.
		loadSetPlayerData();
		
		// Fires at once and then every timerTickRate ms for the life of the service.
		timerTick = new Timer();
		timerTickRate = TIMER_RATE_1000;
		initTimerTick();
		
		// Runs continuously every 100 ms but does nothing while timerEndCounter is 0.
		timerEnd = new Timer();
		timerEndRate = TIMER_RATE_100;
		timerEndCounter = 0;
		timerEndReset = false;
		initTimerEnd();

		audio = (AudioManager) getSystemService(AUDIO_SERVICE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_FROM_WIDGET);
		filter.addAction(ACTION_FROM_ACTIVITY);
		filter.addAction(ACTION_FROM_SERVICE_SELF);
		filter.addAction(ACTION_FROM_NOTIFICATION);
		filter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
		filter.addAction(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// From API 33 the receiver is registered as not exported, so other apps cannot deliver to
		// it; older releases use the plain registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		
		// Reads the platform's notification large-icon size in pixels and hands it to Definition.
		int mLargeIconWidth = (int) getResources().getDimension(android.R.dimen.notification_large_icon_width);
		Definition.setLargeIconWidth(mLargeIconWidth);
		int mLargeIconHeight = (int) getResources().getDimension(android.R.dimen.notification_large_icon_height);
		Definition.setLargeIconHeight(mLargeIconHeight);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Raised before handling and dropped again when externEvents returns false: on a null
		// intent, a missing SetMode extra, or a command that stops the service.
		showNotification = true;
		
		if (!externEvents(intent)) {
			showNotification = false;
			sendCancelNotification();
		}

	    return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Dispatches one command named by the SetMode extra. It returns false only when there is
	 * nothing to do or the service has started stopping itself, and true otherwise, including for
	 * unknown modes.
	 */
	private boolean externEvents(Intent intent) {
		if (intent == null) {
			Trace.d(TAG, "externEvents() intent=null");
			return false;
		}
		String mode = intent.getStringExtra("SetMode");
		if (mode == null) {
			Trace.d(TAG, "externEvents() mode=null");
			return false;
		}
		String transmitter = intent.getStringExtra("SendFrom");
		boolean fromWidget = false;
		boolean fromNotification = false;
		if (transmitter != null) {
			if (transmitter.equals(SEND_FROM_WIDGET)) {
				fromWidget = true;
			} else if (transmitter.equals(SEND_FROM_SERVICE_SELF)) {
			}
		}
		String action = intent.getAction();
		// Notification commands are recognised by the intent action, not by SendFrom; this matters
		// only for End, which then also broadcasts CloseApp.
		if (action != null && action.equals(ACTION_FROM_NOTIFICATION)) {
			fromNotification = true;
		}

		if (mode.equals("SetPlay")) {
			int state = player.getState();
			if (state != MyPlayer.STATE_PLAY) {
				// Starting from a non-playing state shows the pending sleep and cancels any end
				// countdown, so End does not stop the service under the new playback.
				showSleepToast();
				// cancel the timer if it is running
				stopTimerEnd();
			}
			// A missing PlayList extra passes null and a missing Track passes 0 to the player.
			ArrayList<String> playList = intent.getStringArrayListExtra("PlayList");
			int track = intent.getIntExtra("Track", 0);
			player.eSetPlay(playList, track);
			sendSetCover();
		} else if (mode.equals("PlayPause")) {
			// ePlayPause toggles and returns the resulting state; a pause is saved so the position
			// survives a shutdown.
			int state = player.ePlayPause();
			if (state == MyPlayer.STATE_PAUSE) {
				savePlayerData();
			} else if (state == MyPlayer.STATE_PLAY) {
				showSleepToast();
				// cancel the timer if it is running
				stopTimerEnd();
			}
			// A widget command that leaves the player in any state other than play shuts the
			// service down; nothing else would keep it running.
			if (state != MyPlayer.STATE_PLAY) {
				if (fromWidget) {
					sendTick();
					savePlayerData();
					stopTimerTick();
					stopForeground(true);
					stopSelf();
					return false;
				}
			}
		} else if (mode.equals("Stop")) {
			player.eStop();
			sendTick();
			savePlayerData();
			sendSetCover();
		} else if (mode.equals("SeekTo")) {
			int position = intent.getIntExtra("Position", 0);
			player.eSeekTo(position);
			int state = player.getState();
			if (state != MyPlayer.STATE_PLAY) {
				savePlayerData();
			}
		} else if (mode.equals("Previous")) {
			// The state is read before ePrevious, so the toast and the end-timer cancel happen
			// only when a successful skip starts from a non-playing state. It is read again
			// afterwards to decide whether a widget command stops the service.
			int state = player.getState();
			boolean ok = player.ePrevious();
			if (ok) {
				if (state != MyPlayer.STATE_PLAY) {
					showSleepToast();
					// cancel the timer if it is running
					stopTimerEnd();
				}
			}
			state = player.getState();
			if (state != MyPlayer.STATE_PLAY) {
				if (fromWidget) {
					sendTick();
					savePlayerData();
					stopTimerTick();
					stopForeground(true);
					stopSelf();
					return false;
				}
			}
		} else if (mode.equals("Next")) {
			int state = player.getState();
			boolean ok = player.eNext();
			if (ok) {
				if (state != MyPlayer.STATE_PLAY) {
					showSleepToast();
					// cancel the timer if it is running
					stopTimerEnd();
				}
			}
			state = player.getState();
			if (state != MyPlayer.STATE_PLAY) {
				if (fromWidget) {
					sendTick();
					savePlayerData();
					stopTimerTick();
					stopForeground(true);
					stopSelf();
					return false;
				}
			}
		} else if (mode.equals("Forward")) {
			// A widget command while not playing stops the service without seeking. A position of
			// 0 skips the seek, and Definition computes the target from fastforwardMode.
			int position = player.getCurrentPosition();
			int duration = player.getDuration();
			if (fromWidget) {
				int state = player.getState();
				if (state != MyPlayer.STATE_PLAY) {
					stopTimerTick();
					stopForeground(true);
					stopSelf();
					return false;
				}
			}
			if (position > 0) {
				player.eSeekTo(Definition.getFastForwardPosition(fastforwardMode, position, duration));
			}
			sendTick();
			savePlayerData();
		} else if (mode.equals("Backward")) {
			int position = player.getCurrentPosition();
			int duration = player.getDuration();
			if (fromWidget) {
				int state = player.getState();
				if (state != MyPlayer.STATE_PLAY) {
					stopTimerTick();
					stopForeground(true);
					stopSelf();
					return false;
				}
			}
			if (position > 0) {
				player.eSeekTo(Definition.getFastBackwardPosition(fastforwardMode, position, duration));
			}
			sendTick();
			savePlayerData();
		} else if (mode.equals("Shuffle")) {
			// Toggles between off and on; any other stored value is left unchanged.
			if (shuffleMode == MyPlayer.SHUFFLE_OFF) {
				shuffleMode = MyPlayer.SHUFFLE_ON;
			} else if (shuffleMode == MyPlayer.SHUFFLE_ON) {
				shuffleMode = MyPlayer.SHUFFLE_OFF;
			}
			player.setShuffle(shuffleMode);
			sendShuffle();
			savePlayerData();
			int state = player.getState();
			if (state != MyPlayer.STATE_PLAY) {
				if (fromWidget) {
					stopTimerTick();
					stopForeground(true);
					stopSelf();
					return false;
				}
			}
		} else if (mode.equals("Repeat")) {
			// Cycles off -> one -> all -> off; values outside that range stay as they are.
			if (repeatMode == MyPlayer.REPEAT_OFF) {
				repeatMode = MyPlayer.REPEAT_ONE;
			} else if (repeatMode == MyPlayer.REPEAT_ONE) {
				repeatMode = MyPlayer.REPEAT_ALL;
			} else if (repeatMode == MyPlayer.REPEAT_ALL) {
				repeatMode = MyPlayer.REPEAT_OFF;
			}
			player.setRepeat(repeatMode);
			sendRepeat();
			savePlayerData();
			int state = player.getState();
			if (state != MyPlayer.STATE_PLAY) {
				if (fromWidget) {
					stopTimerTick();
					stopForeground(true);
					stopSelf();
					return false;
				}
			}
		} else if (mode.equals("Sleep")) {
			// The IntValue extra selects the sleep mode. Definition maps it to a time in ms and a
			// song count, and isSleepOn then chooses which toast appears.
			int sleepMode = intent.getIntExtra("IntValue", 0);
			sleepTimer = Definition.getSleepTime(sleepMode);
			// Both counts start at the chosen value, and the player is told to count songs down
			// from it.
			sleepCountSong = sleepCounter = Definition.getSleepCount(sleepMode);
			player.setCountSong(sleepCountSong);
			// A new choice ends a fade that is running and gives the volume back.
			if (fadeOutCounter < 0xffff) {
				fadeOutCounter = 0xffff;
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, actualVolume, 0);
			}
			if (isSleepOn()) {
				showSleepToast();
			} else {
				Toast toast = Toast.makeText(this, getString(R.string.toast_sleep_off), Toast.LENGTH_LONG);  	
	    		toast.show();
			}
			sendSleep();
			savePlayerData();
		} else if (mode.equals("FastForward")) {
			fastforwardMode = intent.getIntExtra("IntValue", 0);
			savePlayerData();
		} else if (mode.equals("StartEnd")) {
			// Arms the end countdown; the service ends about 3 s later unless AppRunning or a play
			// command cancels it.
			startTimerEnd();
		} else if (mode.equals("End")) {
			int state = player.getState();
			if (state == MyPlayer.STATE_PLAY) {
				if (player.ePause()) {
					savePlayerData();
				}
			} else if (state == MyPlayer.STATE_STOP) {
				savePlayerData();
			} 
			sendTick();
			if (fromNotification) {
				sendCloseApp();
			}
			// Stays true until onDestroy, so other components can tell a closing service from a
			// running one.
			serviceIsClosing = true;
			stopTimerTick();
			stopForeground(true);
			stopSelf();
			return false;
		} else if (mode.equals("LocalSleepEnd")) {
			// pause if playing
			int state = player.getState();
			// Reached through the tick task's self-broadcast when the fade hits zero or the song
			// limit is used up.
			if (state == MyPlayer.STATE_PLAY) {
				if (player.ePause()) {
				}
			}
			
			Toast toast = Toast.makeText(this, getString(R.string.toast_sleep_now), Toast.LENGTH_LONG);  	
    		toast.show();
    		
			// Restores the volume saved before the fade and resets the fade marker, so the fade no
			// longer counts toward isSleepOn.
			if (fadeOutCounter < 0xffff) {
				fadeOutCounter = 0xffff;
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, actualVolume, 0);
			}
			savePlayerData();
			// update Activity
			sendTick();
			sendSleep();
			// ask whether the Activity is running and start the end timer
			sendIsAppRunning();
			// If the activity replies AppRunning within the countdown, stopTimerEnd keeps the
			// service alive; otherwise End stops it.
			startTimerEnd();
		} else if (mode.equals("AppRunning")) {        
			// Reply to IsAppRunning; cancels the pending End.
			stopTimerEnd();
	    } else if (mode.equals("GetTick")) {
	    	// Forces the next Tick to report StateChanged unless the player is stopped.
	    	lastState = MyPlayer.STATE_STOP;
	    	stopTimerEnd();
			sendTick();
			sendShuffle();
			sendRepeat();
			sendSleep();
			sendSetCover();
		} else if (mode.equals("SettingSleep")) {
			// The Handler binds to the looper of the thread handling the command, and SettingSleep
			// goes out 500 ms later.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sendSettingSleep();
				}
			}, 500);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		Trace.d(TAG, "onDestroy()");
		// Waits out any running tick before the player is released, so no tick reads a released
		// player; then the end timer, the player and the receiver are released.
		stopTimerTick();
		timerEnd.cancel();
		player.eRelease();
		unregisterReceiver(receiver);
		
		serviceIsClosing = false;
		serviceIsRunning = false;
	}

	private void initTimerTick() {
		// Each run goes in order: sleep countdown, fade, song limit, self-stop detection, then the
		// tick broadcast.
		timerTick.schedule(new TimerTask() {
			@Override
			public void run() {
				boolean stopPlayer = false;
				timerTickIsWorking = true;
				int state = player.getState();
				if (state == MyPlayer.STATE_PLAY) {
					if (sleepTimer > 0) {
						// Counts down one tick per period while playing. Starting from 60000 at
						// 1000 ms per tick, the fade begins on the 59th tick, when 1000 is left.
						sleepTimer -= timerTickRate;
					}
					// Once one period remains, the timer is cleared and a fade starts from the
					// current music volume. Example: at 40 the step is 40/16+1 = 3, so the volume
					// goes 40, 37, …, 1 and clamps to 0 on the 14th tick; at 15 or below the step
					// is 1.
					if (sleepTimer == timerTickRate) {
						sleepTimer = 0;
						actualVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
						fadeOutCounter = actualVolume;
						fadeOutStep = 1;
						// if volume bigger than 16, reduce steps to increase smooth
						if (actualVolume >= 16) {
							fadeOutStep = (actualVolume / 16) + 1;
						}
					}
					if (fadeOutCounter < 0xffff) {
						if (fadeOutCounter > 0) {
							fadeOutCounter -= fadeOutStep;
							if (fadeOutCounter < 0) {
								fadeOutCounter = 0;
							}
							audio.setStreamVolume(AudioManager.STREAM_MUSIC, fadeOutCounter, 0);
						} else if (fadeOutCounter == 0) {
							stopPlayer = true;
						}
					}
				}
				// The song limit is polled from the player on every tick, playing or not; when the
				// player's count reaches 0 the limit is cleared and sleep ends.
				if (sleepCountSong > 0) {
					sleepCounter = player.getCountSong();
					if (sleepCounter == 0) {
						sleepCountSong = 0;
						stopPlayer = true;
					}
				}
				if (stopPlayer) {
    				// Sent as a broadcast to this service's own receiver, so it is handled on the
    				// main thread rather than on this timer thread.
    				Intent intent = new Intent(ACTION_FROM_SERVICE_SELF);
    				intent.putExtra("SetMode", "LocalSleepEnd");
    				sendBroadcast(intent);
				}
				
				if (player.getPlayerStopptSelf()) {
					// The flag is reset at once, so this block runs once per self-stop; the
					// service then asks whether the activity is running and arms the end
					// countdown.
					player.setResetPlayerStopptSelf();
					savePlayerData();
					// ask the Activity whether it is running
					sendIsAppRunning();
					// if no answer comes back, the end timer sends an "End" broadcast
					startTimerEnd();
				}
				// Also updates lastState through isStateChanged on every period.
				sendTick();
				timerTickIsWorking = false;
			}
		}, 0, timerTickRate);
	}

	private void stopTimerTick() {
		// wait until the timer-thread is not working any more
		while (timerTickIsWorking) {
			SystemClock.sleep(1);
		}
		timerTick.cancel();
	}

	private void initTimerEnd() {
		timerEnd.schedule(new TimerTask() {
			@Override
			public void run() {
				// The reset requested by stopTimerEnd is applied here, on the timer thread, before
				// the countdown step. Example: startTimerEnd sets 30, ticks 1 to 29 lower it to 1,
				// and tick 30, about 3 s later, zeroes it and sends End.
				if (timerEndReset) {
					timerEndReset = false;
					timerEndCounter = 0;
				}
				if (timerEndCounter > 1) {
					--timerEndCounter;
				} else if (timerEndCounter == 1) {
					timerEndCounter = 0;
	   				// Goes out as a self-broadcast with SendFrom set to the service, so it is not
	   				// handled as a widget or notification command.
	   				Intent intent = new Intent(ACTION_FROM_SERVICE_SELF);
					intent.putExtra("SetMode", "End");
					intent.putExtra("SendFrom", SEND_FROM_SERVICE_SELF);
					intent.putExtra("IntValue", 0);
					sendBroadcast(intent);
				}
			}
		}, 0, timerEndRate);
	}
	
	private void startTimerEnd() {
		// Re-arming while a countdown runs restarts it from 30.
		timerEndCounter = 30; // ticks of timerEndRate
	}
	
	private void stopTimerEnd() {
		// Only sets a flag; the counter is zeroed on the end timer's next tick, so a startTimerEnd
		// made before that tick is also undone.
		timerEndReset = true;
	}

	private boolean isSleepOn() {
		// Sleep counts as on while a fade runs, time remains, or a song limit is set.
		return (fadeOutCounter < 0xffff) || (sleepTimer > 0) || (sleepCountSong > 0);
	}

	private void showSleepToast() {
		Toast toast;
		String Text;
		if (fadeOutCounter < 0xffff) {
			// During a fade, the remaining time is shown as 0 minutes.
			Text = String.format(getString(R.string.toast_sleep_in) + " %d " + getString(R.string.minute), 0);
			toast = Toast.makeText(this, Text, Toast.LENGTH_LONG);
			toast.show();
		} else if (sleepTimer > 0) {
			// Rounds up: 90000 ms gives 1 with 30000 left over, so 2 minutes; exactly 60000 gives
			// 1 minute.
			int time = sleepTimer / 60000;
			if (sleepTimer % 60000 > 0) {
				++time;
			}
			if (time > 1) {
				Text = String.format(getString(R.string.toast_sleep_in) + " %d " + getString(R.string.minutes), time);
			} else {
				Text = String.format(getString(R.string.toast_sleep_in) + " %d " + getString(R.string.minute), time);
			}
			toast = Toast.makeText(this, Text, Toast.LENGTH_LONG);
			toast.show();
		} else if (sleepCounter > 0) {
			if (sleepCounter > 1) {
				Text = String.format(getString(R.string.toast_sleep_in) + " %d " + getString(R.string.songs), sleepCounter);
			} else {
				Text = String.format(getString(R.string.toast_sleep_in) + " %d " + getString(R.string.song), sleepCounter);
			}
			toast = Toast.makeText(this, Text, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private void sendTick() {
		// A full status snapshot broadcast on ACTION_FROM_SERVICE.
		Intent intent = new Intent(ACTION_FROM_SERVICE);
		intent.putExtra("IsMode", "Tick");
		intent.putExtra("TotalTime", player.getDuration());
		intent.putExtra("PlayedTime", player.getCurrentPosition());
		intent.putExtra("CountTrack", player.getCountTrack());
		intent.putExtra("CurrentTrack", player.getCurrentTrack());
		intent.putExtra("CurrentFilepath", player.getCurrentFile());
		intent.putExtra("Title", player.getTitle());
		intent.putExtra("Info", player.getInfo());
		intent.putExtra("Author", player.getAuthor());
		intent.putExtra("State", player.getState());
		// isStateChanged updates lastState, so each change is flagged on exactly one tick.
		intent.putExtra("StateChanged", isStateChanged());
		sendBroadcast(intent);
	}

	private void sendShuffle() {
		Intent intent = new Intent(ACTION_FROM_SERVICE);
		intent.putExtra("IsMode", "SetShuffle");
		intent.putExtra("ShuffleMode", shuffleMode);
		sendBroadcast(intent);
	}

	private void sendRepeat() {
		Intent intent = new Intent(ACTION_FROM_SERVICE);
		intent.putExtra("IsMode", "SetRepeat");
		intent.putExtra("RepeatMode", repeatMode);
		sendBroadcast(intent);
	}

	private void sendSleep() {
		Intent intent = new Intent(ACTION_FROM_SERVICE);
		intent.putExtra("IsMode", "SetSleep");
		intent.putExtra("SleepOn", isSleepOn());
		sendBroadcast(intent);
	}

	private void sendCancelNotification() {
		Intent intent = new Intent(ACTION_FROM_SERVICE);
		intent.putExtra("IsMode", "SetCancelNotification");
		sendBroadcast(intent);
	}
	
	private void sendSettingSleep() {
		Intent intent = new Intent(ACTION_FROM_SERVICE);
		intent.putExtra("IsMode", "SettingSleep");
		sendBroadcast(intent);
	}

	private void sendSetCover() {
		Intent intent = new Intent(ACTION_FROM_SERVICE);
		intent.putExtra("IsMode", "SetCover");
		sendBroadcast(intent);
	}

	private void sendCloseApp() {
		Intent intent = new Intent(ACTION_FROM_SERVICE);
		intent.putExtra("IsMode", "CloseApp");
		sendBroadcast(intent);
	}
	
	private void sendIsAppRunning() {
		Intent intent = new Intent(ACTION_FROM_SERVICE);
		intent.putExtra("IsMode", "IsAppRunning");
		sendBroadcast(intent);
	}

	private boolean isStateChanged() {
		boolean changed = false;
		int state = player.getState();
		if (lastState != state) {
			changed = true;
		}
		lastState = state;
		return changed;
	}

	private void savePlayerData() {
		// Entries are written as playList_Entry0 up to one less than the size, under countTrack.
		// Keys left from a longer earlier list are not removed but are ignored, because loading
		// reads only countTrack entries. commit writes synchronously.
		ArrayList<String> playList = player.getPlayList();
		String keyName = "";
		int track = player.getCurrentTrack();
		int position = player.getCurrentPosition();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.putInt("countTrack", playList.size());
	    for (int i=0; i < playList.size(); i++) {
	       	keyName = String.format("playList_Entry%d", i);
	       	edit.putString(keyName, playList.get(i));
	    }
       	edit.putInt("track", track);
       	edit.putInt("currentPosition", position);
	    edit.putInt("shuffleMode", shuffleMode);
	    edit.putInt("repeatMode", repeatMode);
	    edit.putInt("sleepTimer", sleepTimer);
	    edit.putInt("sleepCountSong", sleepCountSong);
	    edit.putInt("sleepCounter", sleepCounter);
	    edit.putInt("fastforwardMode", fastforwardMode);
	    // Fade state is saved too, so a service restarted mid-fade continues the fade.
	    edit.putInt("fadeOutCounter", fadeOutCounter);
	    edit.putInt("actualVolume", actualVolume);
	    edit.putInt("fadeOutStep", fadeOutStep);
	    edit.commit();
	}

	private void loadSetPlayerData() {
		ArrayList<String> playList = new ArrayList<String>();
		String keyName = "";
		String filename = "";

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
 		// Missing entries load as empty strings; with no saved data the list is empty and track
 		// and position are 0.
 		int countTrack = prefs.getInt("countTrack", 0);
		for (int i=0; i < countTrack; i++) {
		   	keyName = String.format("playList_Entry%d", i);
		   	filename = prefs.getString(keyName, "");
			playList.add(filename);
	    }
		int track = prefs.getInt("track", 0);
		int position = prefs.getInt("currentPosition", 0);
		shuffleMode = prefs.getInt("shuffleMode", MyPlayer.SHUFFLE_OFF);
		repeatMode = prefs.getInt("repeatMode", MyPlayer.REPEAT_OFF);
		sleepTimer = prefs.getInt("sleepTimer", 0);
		sleepCountSong = prefs.getInt("sleepCountSong", 0);
		sleepCounter = prefs.getInt("sleepCounter", 0);
		fastforwardMode = prefs.getInt("fastforwardMode", 0);
		// The 0xffff default means no fade is running.
		fadeOutCounter = prefs.getInt("fadeOutCounter", 0xffff);
	    actualVolume = prefs.getInt("actualVolume", 0);
	    fadeOutStep = prefs.getInt("fadeOutStep", 1);
		
	    player.ePrepare(playList, track, position);
	    player.setShuffle(shuffleMode);
	    player.setRepeat(repeatMode);
	    // The player's song counter is seeded from sleepCounter, the remaining count at save time,
	    // not from sleepCountSong.
	    player.setCountSong(sleepCounter);
	}
	
	public static boolean isServiceRunning() {
		return serviceIsRunning;
	}
	
	public static boolean isServiceClosing() {
		return serviceIsClosing;
	}
	
	public static boolean showNotification() {
		return showNotification;
	}
	
	/**
	 * Handles the service's own command actions the same way onStartCommand does, and pauses
	 * playback when a headset is unplugged or a call rings.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			boolean playerPausing = false;
			if (intent.getAction().equals(ACTION_FROM_WIDGET) ||
					intent.getAction().equals(ACTION_FROM_ACTIVITY) ||
					intent.getAction().equals(ACTION_FROM_NOTIFICATION) ||
					intent.getAction().equals(ACTION_FROM_SERVICE_SELF)) {
				showNotification = true;
				if (!externEvents(intent)) {
					showNotification = false;
					sendCancelNotification();
				}
			} else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// The headset state extra is 0 for unplugged and 1 for plugged; the -1 default for
				// a missing extra matches neither branch.
				int state = intent.getIntExtra("state", -1);
				if (headsetConnected && state == 0) {
					// unplugged
					Trace.d(TAG, "Headset is unplugged");
					headsetConnected = false;
					playerPausing = true;
				} else if (!headsetConnected && state == 1) {
					// plugged
					Trace.d(TAG, "Headset is plugged");
					headsetConnected = true;
				}

			} else if (intent.getAction().equals(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				String state = intent.getStringExtra(android.telephony.TelephonyManager.EXTRA_STATE);
				if (state != null && state.equals(android.telephony.TelephonyManager.EXTRA_STATE_RINGING)) {
					Trace.d(TAG, "incomming call");
					playerPausing = true;
				}
			}
			
			if (playerPausing) {
				// Pauses, publishes a tick and saves only when the player reports state 2; any
				// other state leaves playback untouched.
				if (player.getState() == 2) {
					player.ePause();
					sendTick();
					savePlayerData();
				}
			}
		}
		
	};

}
