/*
 * Checks the app's helper classes and the player on their own, without a Phone. Each test builds
 * its own input, either files in a temporary folder written by AppActivityTest.song or media info
 * registered with ShadowMediaPlayer, then compares the returned values with fixed expectations.
 * The tests share nothing except the folder rule and the application context.
 */
package ch.torrelin.simplemp3player;

import static ch.torrelin.simplemp3player.AppActivityTest.song;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules that the app rests on, grouped by class.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	/**
	 * JUnit gives each test a new, empty folder, so files written by one test never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Keeps the files' order, so a sort result can be compared with a plain list of names.
	 */
	static ArrayList<String> names(ArrayList<File> files)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (File file : files)
		{
			names.add(file.getName());
		}
		return names;
	}

	@Test
	public void definitionFastForwardAndBackwardPositions()
	{
		// jump modes add seconds, fraction modes a part of the duration
		assertEquals(25000, Definition.getFastForwardPosition(1, 10000, 300000));
		// Mode 1 moves 10000 forward to 25000, mode 4 moves it to 70000, and mode 7 moves 62500
		// back to 47500; all three use a 300000 ms track.
		assertEquals(70000, Definition.getFastForwardPosition(4, 10000, 300000));
		assertEquals(47500, Definition.getFastBackwardPosition(7, 62500, 300000));
		// Going back from 10000 in mode 2 is expected to land on 0, the start of the track.
		assertEquals(0, Definition.getFastBackwardPosition(2, 10000, 300000));
		// no duration, or a position past it: unchanged
		assertEquals(10000, Definition.getFastForwardPosition(0, 10000, 0));
		// Position 10000 lies past the 5000 ms duration, so it comes back as it was.
		assertEquals(10000, Definition.getFastBackwardPosition(3, 10000, 5000));
	}

	/**
	 * Index 0 switches both kinds of sleep off, indexes 1 and 4 are times with no count, and 5 and
	 * 10 are song counts with no time.
	 */
	@Test
	public void definitionSleepTimeOrCount()
	{
		assertEquals(0, Definition.getSleepTime(0) + Definition.getSleepCount(0));
		assertEquals(15 * 60000, Definition.getSleepTime(1));
		assertEquals(0, Definition.getSleepCount(1));
		assertEquals(60 * 60000, Definition.getSleepTime(4));
		assertEquals(0, Definition.getSleepTime(5));
		assertEquals(1, Definition.getSleepCount(5));
		assertEquals(10, Definition.getSleepCount(10));
	}

	@Test
	public void helpStringTimeText()
	{
		// A negative time prints as zero.
		assertEquals("0:00", HelpString.fromMillisToHHMMSS(-5000));
		// 125999 ms is 125 s plus 999 ms; the milliseconds are cut off, not rounded, which gives
		// 2:05.
		assertEquals("2:05", HelpString.fromMillisToHHMMSS(125999));
		// 3723000 ms is 1 h, 2 min and 3 s; an hour field appears here but not in the shorter
		// times.
		assertEquals("1:02:03", HelpString.fromMillisToHHMMSS(3723000));
	}

	@Test
	public void helpFileListsFiltersAcceptsAndSorts() throws Exception
	{
		File dir = folder.getRoot();
		// Two folders whose names differ in case, music whose extension differs in case, a
		// non-music file, and a name that ends in mp3 without a dot.
		new File(dir, "Z").mkdir();
		new File(dir, "y").mkdir();
		song(dir, "B.mp3", 1);
		song(dir, "c.txt", 1);
		song(dir, "a.MP3", 1);
		song(dir, "dmp3", 1);
		String[] mp3 = {"mp3"};

		// The extension check ignores case.
		assertTrue(HelpFile.acceptFile(new File(dir, "a.MP3"), mp3));
		// It also needs the dot.
		assertFalse(HelpFile.acceptFile(new File(dir, "dmp3"), mp3));
		assertFalse(HelpFile.acceptFile(new File(dir, "y"), mp3));
		// With a null filter, a folder is accepted.
		assertTrue(HelpFile.acceptFile(new File(dir, "y"), null));

		// A folder that does not exist gives null, not an empty list.
		assertNull(HelpFile.listFiltertFiles(new File(dir, "gone"), true, true, false, mp3));
		assertEquals(Arrays.asList("y", "Z"), names(HelpFile.sortFiles(HelpFile.listFiltertFiles(dir, false, true, false, mp3), true, true, false, mp3)));
		// With the filter on, c.txt and dmp3 are dropped, folders come first, and names compare
		// without case, so y comes before Z and a.MP3 before B.mp3.
		assertEquals(Arrays.asList("y", "Z", "a.MP3", "B.mp3"), names(HelpFile.sortFiles(HelpFile.listFiltertFiles(dir, true, true, true, mp3), true, true, true, mp3)));
		// grouped without the filter: folders, music, then the rest
		ArrayList<File> all = HelpFile.listFiltertFiles(dir, true, true, false, mp3);
		assertEquals(Arrays.asList("y", "Z", "a.MP3", "B.mp3", "c.txt", "dmp3"), names(HelpFile.sortFiles(all, true, true, false, mp3)));
		// With false as the second sort argument, folders move to the end.
		assertEquals(Arrays.asList("a.MP3", "B.mp3", "c.txt", "dmp3", "y", "Z"), names(HelpFile.sortFiles(all, false, true, false, mp3)));
	}

	@Test
	public void helpFileCoverKeywordsInOrder() throws Exception
	{
		File dir = folder.getRoot();
		// An empty folder yields an empty string rather than null.
		assertEquals("", HelpFile.getPathCover(dir));
		song(dir, "x.jpeg", 1);
		song(dir, "zz.jpg", 1);
		// With no better-named image present, zz.jpg is picked over x.jpeg.
		assertEquals("zz.jpg", new File(HelpFile.getPathCover(dir)).getName());
		song(dir, "image1.jpg", 1);
		song(dir, "stop.jpg", 1);
		// Each file added from here on is expected to beat every image written before it.
		assertEquals("stop.jpg", new File(HelpFile.getPathCover(dir)).getName());
		song(dir, "Front.jpg", 1);
		assertEquals("Front.jpg", new File(HelpFile.getPathCover(dir)).getName());
		song(dir, "MyAlbum.JPG", 1);
		assertEquals("MyAlbum.JPG", new File(HelpFile.getPathCover(dir)).getName());
	}

	@Test
	public void helpFileMediaTextPlaceholders()
	{
		// Null and the two placeholder texts become empty, while "UNKNOWN" passes through
		// unchanged.
		assertEquals("", HelpFile.checkMediaText(null));
		assertEquals("", HelpFile.checkMediaText("<unknown>"));
		assertEquals("", HelpFile.checkMediaText("no title"));
		assertEquals("UNKNOWN", HelpFile.checkMediaText("UNKNOWN"));
	}

	@Test
	public void helpDiversSplitsTheSoundExtensions()
	{
		// Joining the preference's extensions and splitting them again gives the resource array
		// back.
		assertArrayEquals(context.getResources().getStringArray(R.array.preference_soundfile_value), HelpDivers.splitSongExtension(HelpDivers.getAllSoundExtension(context)));
		// Spaces are trimmed and the empty entry after the last ";" is dropped.
		assertArrayEquals(new String[]{"mp3", "wav"}, HelpDivers.splitSongExtension(" mp3; wav; "));
		// Empty input gives one empty entry, not an empty array.
		assertArrayEquals(new String[]{""}, HelpDivers.splitSongExtension(""));
	}

	@Test
	public void myPlayerNextFollowsRepeatAndShuffle()
	{
		// The paths do not exist on disk; the media info below is what lets the shadow player
		// prepare them.
		ArrayList<String> playList = new ArrayList<String>(Arrays.asList("/m/a.mp3", "/m/b.mp3", "/m/c.mp3"));
		for (String path : playList)
		{
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
		}
		MyPlayer player = new MyPlayer(context);
		// The player starts on the last of three tracks.
		player.eSetPlay(playList, 2);
		// With repeat off, there is no next track after the last one.
		assertFalse(player.eNext());
		player.setRepeat(MyPlayer.REPEAT_ONE);
		assertTrue(player.eNext());
		assertEquals(2, player.getCurrentTrack());
		player.setRepeat(MyPlayer.REPEAT_ALL);
		assertTrue(player.eNext());
		assertEquals(0, player.getCurrentTrack());

		player.setRepeat(MyPlayer.REPEAT_OFF);
		player.setShuffle(MyPlayer.SHUFFLE_ON);
		// With shuffle on, five draws in a row never repeat the current track.
		for (int i = 0; i < 5; i++)
		{
			int track = player.getCurrentTrack();
			assertTrue(player.eNext());
			assertNotEquals(track, player.getCurrentTrack());
		}
		// With a single track, next still succeeds and plays that track.
		player.eSetPlay(new ArrayList<String>(Arrays.asList("/m/b.mp3")), 0);
		assertTrue(player.eNext());
		assertEquals("/m/b.mp3", player.getCurrentFile());
		assertEquals(MyPlayer.STATE_PLAY, player.getState());
	}

	@Test
	public void myPlayerStopsAfterAFailedPrepare()
	{
		MyPlayer player = new MyPlayer(context);
		// No media info is registered for this path, so preparing it fails.
		assertFalse(player.eSetPlay(new ArrayList<String>(Arrays.asList("/m/undecodable.mp3")), 0));
		assertEquals(MyPlayer.STATE_STOP, player.getState());
		assertTrue(player.getPlayerStopptSelf());
		assertEquals(0, player.getDuration());
	}

	@Test
	public void notificationTextProgressbar()
	{
		NotificationReceiver receiver = new NotificationReceiver();
		assertEquals("|....", receiver.getTextProgressbar(4, 0, 0));
		assertEquals("|||.", receiver.getTextProgressbar(4, 100, 50));
		// A position past the total fills the bar and does not make it longer.
		assertEquals("||||", receiver.getTextProgressbar(4, 100, 500));
		// a total below the length: a cell is 1 ms
		assertEquals("||..", receiver.getTextProgressbar(4, 2, 1));
	}
}
