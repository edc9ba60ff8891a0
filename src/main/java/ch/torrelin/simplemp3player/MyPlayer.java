/*
 * Drives one MediaPlayer over a playlist of file paths, keeping the current index, a play state
 * and cached title, info and author text from HelpFile. Public e-methods set the index and refresh
 * that text, then call private a-methods that run the MediaPlayer calls. Any failure resets the
 * player, sets STOP and raises playerStopptSelf. The completion listener lowers countSong and
 * moves on through eEnd and eNext according to the shuffle and repeat modes. Other code polls the
 * getters for display. eRelease must come last.
 */
package ch.torrelin.simplemp3player;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Random;

public class MyPlayer
{
	private static final String TAG = MyPlayer.class.getSimpleName();
	public static final int STATE_STOP = 1;
	public static final int STATE_PLAY = 2;
	public static final int STATE_PAUSE = 3;
	public static final int SHUFFLE_OFF = 0;
	public static final int SHUFFLE_ON = 1;
	public static final int REPEAT_OFF = 0;
	public static final int REPEAT_ONE = 1;
	public static final int REPEAT_ALL = 2;
	private Context context = null;
	private MediaPlayer mediaPlayer = null;
	private int state = STATE_STOP; // Vorhandene Zustände: 1 = Stop, 2 = Play , 3 = Pause
	private int shuffleMode;
	private int repeatMode;
	/**
	 * Becomes true whenever the player goes idle on its own: an empty list, a failed call, or the
	 * end of the list reached in eEnd. Each successful start sets it back to false, and callers
	 * can also clear it with setResetPlayerStopptSelf.
	 */
	private boolean playerStopptSelf = false;
	/**
	 * ePrepare and eSetPlay assign the caller's list itself, so the clear() in eStop empties that
	 * same caller-owned list.
	 */
	private ArrayList<String> playList = null;
	private int track = 0;
	private String title;
	private String info;
	private String author;
	private boolean titleNoUnderline;
	/**
	 * Lowered by one on each finished track while above zero, so it never goes below zero; it is
	 * set from outside with setCountSong.
	 */
	private int countSong;

	public MyPlayer(Context context)
	{
		this.context = context;
		state = STATE_STOP;
		track = 0;
		title = "";
		titleNoUnderline = true;
		info = HelpDivers.getAppNameVersion(context);
		shuffleMode = SHUFFLE_OFF;
		repeatMode = REPEAT_OFF;
		countSong = 0;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp) // Wird nach jedem Track aufgerufen.
			{
				Trace.d(TAG, "onCompletion()");
				if (countSong > 0)
				{
					countSong -= 1;
				}
				eEnd();
			}
		});
		playList = new ArrayList<String>();
	}

// ********************************************************************************************************************
// Externes Interface
// ********************************************************************************************************************
	public boolean ePrepare(ArrayList<String> playListTemp, int currentTrack, int currentPosition)
	{
		// Loads the track and seeks to currentPosition without starting it, leaving state PAUSE on
		// success. A negative index is treated as 0. Title, info and author are refreshed first,
		// or set back to the app name and empty text when the list is empty.
		playList = playListTemp;
		track = currentTrack;
		if (track < 0)
		{
			track = 0;
		}
		if (playList == null || playList.size() == 0)
		{
			title = "";
			info = HelpDivers.getAppNameVersion(context);
			author = "";
		}
		else
		{
			title = HelpFile.getMediaTitel(context, playList.get(track), titleNoUnderline);
			info = HelpFile.getMediaInfo(context, playList.get(track));
			author = HelpFile.getMediaAuthor(context, playList.get(track));
		}
		return aPrepare(currentPosition);
	}

	public boolean eSetPlay(ArrayList<String> playListTemp, int currentTrack)
	{
		// Same setup as ePrepare, except that playback starts from the beginning of the track.
		playList = playListTemp;
		track = currentTrack;
		if (track < 0)
		{
			track = 0;
		}
		if (playList == null || playList.size() == 0)
		{
			title = "";
			info = HelpDivers.getAppNameVersion(context);
			author = "";
		}
		else
		{
			title = HelpFile.getMediaTitel(context, playList.get(track), titleNoUnderline);
			info = HelpFile.getMediaInfo(context, playList.get(track));
			author = HelpFile.getMediaAuthor(context, playList.get(track));
		}
		return aPreparePlay();
	}

	public int ePlayPause()
	{
		// From STOP the current track is loaded and started from scratch, from PLAY it pauses, and
		// from PAUSE it resumes. The returned state reflects a failure, because the failing step
		// sets STOP.
		if (state == STATE_STOP) aPreparePlay();
		else if (state == STATE_PLAY) aPause();
		else if (state == STATE_PAUSE) aPlay();
		return state;
	}

	public void eStop()
	{
		try
		{
			// An exception from stop() is only logged, so the fields below are reset even if the
			// player was not in a state that allows stopping.
			mediaPlayer.stop();
		}
		catch (Exception e)
		{
			Trace.e(TAG, "eStop()", e);
		}
		state = STATE_STOP;
		playList.clear();
		track = 0;
		title = "";
		info = HelpDivers.getAppNameVersion(context);
		author = "";
	}

	public boolean ePause()
	{
		return aPause();
	}

	public boolean eSeekTo(int addTime)
	{
		// The value goes unchanged to MediaPlayer.seekTo, which takes an absolute position in
		// milliseconds.
		return aSeekTo(addTime);
	}

	public boolean ePrevious()
	{
		boolean Ret = false;
		// On the first track nothing happens and false is returned; there is no wrap to the end
		// and shuffle is ignored.
		if (track > 0)
		{
			track -= 1;
			if (playList == null || playList.size() == 0)
			{
				title = "";
				info = HelpDivers.getAppNameVersion(context);
				author = "";
			}
			else
			{
				title = HelpFile.getMediaTitel(context, playList.get(track), titleNoUnderline);
				info = HelpFile.getMediaInfo(context, playList.get(track));
				author = HelpFile.getMediaAuthor(context, playList.get(track));
			}
			Ret = aPreparePlay();
		}
		return Ret;
	}

	public boolean eNext()
	{
		boolean Ret = false;
		boolean playNext = false;
		int tmpSize = 0;
		if (playList != null)
		{
			tmpSize = playList.size();
		}
		// REPEAT_ONE wins over shuffle and replays the same index. Shuffle picks a random
		// different index. Otherwise the index advances and wraps to 0 only under REPEAT_ALL.
		// Example with 5 tracks at index 4 and shuffle off: REPEAT_OFF yields no next track and
		// returns false, while REPEAT_ALL sets index 0 and plays it.
		if (repeatMode == REPEAT_ONE)
		{
			playNext = true;
		}
		else if (shuffleMode == SHUFFLE_ON)
		{
			Random r = new Random();
			if (tmpSize > 1)
			{
				int tempTrack = track;
				// The loop ends because a list of at least two tracks always has another index; a
				// single track is simply replayed.
				do
				{
					tempTrack = r.nextInt(tmpSize);
				}
				while (tempTrack == track);
				track = tempTrack;
				playNext = true;
			}
			else if (tmpSize == 1)
			{
				playNext = true;
			}
		}
		else
		{
			if (track < (tmpSize - 1))
			{
				track += 1;
				playNext = true;
			}
			else if (repeatMode == REPEAT_ALL)
			{
				track = 0;
				playNext = true;
			}
		}
		if (playNext)
		{
			if (tmpSize == 0)
			{
				title = "";
				info = HelpDivers.getAppNameVersion(context);
				author = "";
			}
			else
			{
				title = HelpFile.getMediaTitel(context, playList.get(track), titleNoUnderline);
				info = HelpFile.getMediaInfo(context, playList.get(track));
				author = HelpFile.getMediaAuthor(context, playList.get(track));
			}
			Ret = aPreparePlay();
		}
		return Ret;
	}

	private void eEnd()
	{
		// With no next track, a playing player is left paused at position 0 and flagged as
		// self-stopped, so a later ePlayPause resumes that track from its start. If eNext tried to
		// start a track and failed, state is already STOP and this branch is skipped.
		if (!eNext())
		{
			if (state == STATE_PLAY)
			{
				state = STATE_PAUSE;
				try
				{
					mediaPlayer.seekTo(0);
				}
				catch (Exception e)
				{
					Trace.e(TAG, "eEnd()", e);
				}
				playerStopptSelf = true;
			}
		}
	}

	public void eRelease()
	{
		// mediaPlayer is null afterwards, and most other methods dereference it.
		mediaPlayer.release();
		mediaPlayer = null;
	}


// ********************************************************************************************************************
// Internes Interface
// ********************************************************************************************************************
	private boolean aPreparePlay()
	{
		boolean Ret = false;
		if (playList == null || playList.size() == 0)
		{
			state = STATE_STOP;
			playerStopptSelf = true;
		}
		else
		{
			try
			{
				// reset() returns the MediaPlayer to idle from any state, as setDataSource
				// requires. prepare() loads the file synchronously and must finish before start().
				mediaPlayer.reset();
				mediaPlayer.setDataSource(playList.get(track));
				mediaPlayer.prepare();
				mediaPlayer.start();
				state = STATE_PLAY;
				playerStopptSelf = false;
				Ret = true;
			}
			catch (Exception e)
			{
				Trace.e(TAG, "aPreparePlay()", e);
			}
			// After any failure the player is reset to idle, so the next call begins from a known
			// state and getState reports STOP.
			if (!Ret)
			{
				state = STATE_STOP;
				playerStopptSelf = true;
				mediaPlayer.reset();
			}
		}
		return Ret;
	}

	private boolean aPrepare(int currentPosition)
	{
		boolean Ret = false;
		if (playList == null || playList.size() == 0)
		{
			state = STATE_STOP;
			playerStopptSelf = true;
			Ret = false;
		}
		else
		{
			try
			{
				mediaPlayer.reset();
				mediaPlayer.setDataSource(playList.get(track));
				mediaPlayer.prepare();
				// Seeking right after prepare() places the track at the saved position without
				// playing it; state PAUSE then lets ePlayPause resume it with start().
				mediaPlayer.seekTo(currentPosition);
				state = STATE_PAUSE;
				Ret = true;
			}
			catch (Exception e)
			{
				Trace.e(TAG, "aPrepare()", e);
			}
			if (!Ret)
			{
				state = STATE_STOP;
				playerStopptSelf = true;
				mediaPlayer.reset();
			}
		}
		return Ret;
	}

	private boolean aPlay()
	{
		boolean Ret = false;
		if (playList == null || playList.size() == 0)
		{
			state = STATE_STOP;
			playerStopptSelf = true;
		}
		else
		{
			try
			{
				// Resumes the source that is already prepared, without loading the file again.
				mediaPlayer.start();
				state = STATE_PLAY;
				playerStopptSelf = false;
				Ret = true;
			}
			catch (Exception e)
			{
				Trace.e(TAG, "aPlay()", e);
			}
			if (!Ret)
			{
				state = STATE_STOP;
				playerStopptSelf = true;
				mediaPlayer.reset();
			}
		}
		return Ret;
	}

	private boolean aPause()
	{
		boolean Ret = false;
		try
		{
			mediaPlayer.pause();
			state = STATE_PAUSE;
			Ret = true;
		}
		catch (Exception e)
		{
			Trace.e(TAG, "aPause()", e);
		}
		if (!Ret)
		{
			state = STATE_STOP;
			playerStopptSelf = true;
			mediaPlayer.reset();
		}
		return Ret;
	}

	private boolean aSeekTo(int position)
	{
		boolean Ret = false;
		try
		{
			mediaPlayer.seekTo(position);
			Ret = true;
		}
		catch (Exception e)
		{
			Trace.e(TAG, "aSeekTo()", e);
		}
		return Ret;
	}

	// ********************************************************************************************************************
// Abgrage-Interface
// ********************************************************************************************************************
	public ArrayList<String> getPlayList()
	{
		return playList;
	}

	public int getDuration()
	{
		int duration = 0;
		// Duration and position are read only while playing or paused; in STOP the player has been
		// reset or never prepared, so 0 is returned.
		if (mediaPlayer.isPlaying())
		{
			duration = mediaPlayer.getDuration();
		}
		else if (state == STATE_PAUSE)
		{
			duration = mediaPlayer.getDuration();
		}
		return duration;
	}

	public int getCurrentPosition()
	{
		int currentPosition = 0;
		if (mediaPlayer.isPlaying())
		{
			currentPosition = mediaPlayer.getCurrentPosition();
		}
		else if (state == STATE_PAUSE)
		{
			currentPosition = mediaPlayer.getCurrentPosition();
		}
		return currentPosition;
	}

	public int getCountTrack()
	{
		int tempCount = 0;
		if (playList != null && playList.size() > 0)
		{
			tempCount = playList.size();
		}
		return tempCount;
	}

	public int getCurrentTrack()
	{
		// A null or empty list reports index 0 whatever index is stored.
		int tempTrack = 0;
		if (playList != null && playList.size() > 0)
		{
			tempTrack = track;
		}
		return tempTrack;
	}

	public String getCurrentFile()
	{
		String filePath = "";
		if (playList != null && playList.size() > 0)
		{
			filePath = playList.get(track);
		}
		return filePath;
	}

	public String getTitle()
	{
		return title;
	}

	public String getInfo()
	{
		return info;
	}

	public String getAuthor()
	{
		return author;
	}

	public int getState()
	{
		return state;
	}

	public boolean getPlayerStopptSelf()
	{
		return playerStopptSelf;
	}

	public int getCountSong()
	{
		return countSong;
	}

	public void setShuffle(int shuffleMode)
	{
		this.shuffleMode = shuffleMode;
	}

	public void setRepeat(int repeatMode)
	{
		this.repeatMode = repeatMode;
	}

	public void setCountSong(int countSong)
	{
		this.countSong = countSong;
	}

	public void setResetPlayerStopptSelf()
	{
		playerStopptSelf = false;
	}

}
