package ch.torrelin.simplemp3player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	static List<String> rows(AppActivity app)
	{
		ListView list = (ListView) app.findViewById(R.id.listViewAppList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			MyListLayout row = (MyListLayout) list.getAdapter().getItem(i);
			rows.add(row.getTyp() + " " + row.getName());
		}
		return rows;
	}

	static String text(Activity app, int id)
	{
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	@Before
	public void setUp() throws Exception
	{
		music = folder.newFolder("Music");
		new File(music, "c").mkdir();
		song(new File(music, "c"), "d.mp3", 5);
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
		assertEquals(Arrays.asList("1 c", "21 a", "21 b"), rows(app));

		ListView list = (ListView) app.findViewById(R.id.listViewAppList);
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("21 d"), rows(app));
		app.findViewById(R.id.imageButtonAppUpperFolder).performClick();
		assertEquals(Arrays.asList("1 c", "21 a", "21 b"), rows(app));
	}

	@Test
	public void tapPlaysTheFolderAndTheServiceEndsAfterTheLastTrack() throws Exception
	{
		final int[] state = new int[1];
		phone.app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				state[0] = intent.getIntExtra("State", 0);
			}
		}, new IntentFilter(LocalService.ACTION_FROM_SERVICE));
		AppActivity app = phone.startApp();
		((ListView) app.findViewById(R.id.listViewAppList)).performItemClick(null, 1, 1);
		phone.run(2500);
		assertEquals("a", text(app, R.id.textViewAppTitel));
		assertEquals("Play: 1/2", text(app, R.id.textViewAppDetailLeft));
		assertTrue(text(app, R.id.textViewAppDetailRight).matches("0:0[12]/0:05"));
		assertEquals(Arrays.asList("1 c", "50 a", "31 b"), rows(app));

		app.findViewById(R.id.imageButtonAppNext).performClick();
		phone.run(1000);
		assertEquals("b", text(app, R.id.textViewAppTitel));
		assertEquals("Play: 2/2", text(app, R.id.textViewAppDetailLeft));

		app.finish();
		phone.idle();
		phone.run(6000);
		assertEquals(MyPlayer.STATE_PAUSE, state[0]);
		assertNotNull(phone.service());
		phone.run(3000);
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
}
