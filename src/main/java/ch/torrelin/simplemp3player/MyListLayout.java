package ch.torrelin.simplemp3player;

import java.io.File;

/**
 * One row of MyListAdapter: the file it stands for, the name shown and its typ, which picks the
 * icon (1 folder; 20/21 file/music, 30/31 in the playlist, 50/51/52 playing/paused/stopped).
 */
public class MyListLayout
{
	private File file;
	private String name;
	private int typ;

	public MyListLayout(File file, String name, int typ)
	{
		this.file = file;
		this.name = name;
		this.typ = typ;
	}

	public File getFile()
	{
		return file;
	}

	public String getName()
	{
		return name;
	}

	public int getTyp()
	{
		return typ;
	}
}
