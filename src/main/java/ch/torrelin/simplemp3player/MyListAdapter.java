/*
 * Feeds a list view with one row per MyListLayout entry, each row showing the entry's name and an
 * icon. getView reuses a recycled row when one is passed in. It sets the text size from
 * HelpDivers.getPixelSize for the current viewMode, and getIconId picks the icon from the entry's
 * type code and that same viewMode. viewMode is static, so changing it affects every adapter
 * instance, and rows take the new size only when they are bound again.
 */
package ch.torrelin.simplemp3player;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MyListAdapter extends BaseAdapter
{
	/**
	 * Shared by all instances and read on every getView and getIconId call; only the values 0, 1
	 * and 2 select an icon set.
	 */
	public static int viewMode = 1;
	private Context context = null;
	/**
	 * Kept by reference, not copied, so entries the caller adds or removes are seen by the next
	 * getCount and getView calls.
	 */
	private List<MyListLayout> daten = null;
	int lastEintrag = -1;

	public MyListAdapter(Context context, List<MyListLayout> daten)
	{
		this.context = context;
		this.daten = daten;
	}

	@Override
	public int getCount()
	{
		return daten.size();
	}

	@Override
	public Object getItem(int position)
	{
		return daten.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is just the position, so an entry's id changes when entries before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// Inflate only when no recycled row is given; a reused row still holds the previous
		// entry's text and icon, and the lines below overwrite both.
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listlayout, null);
		}
		TextView tvName = view.findViewById(R.id.textViewName);
		ImageView ivIcon = view.findViewById(R.id.imageViewIcon);
		MyListLayout myLayout = daten.get(position);
		// COMPLEX_UNIT_PX marks the value as already in pixels, so the view does not scale it
		// again.
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, HelpDivers.getPixelSize(context, viewMode));
		tvName.setText(myLayout.getName());
		ivIcon.setImageResource(getIconId(myLayout.getTyp()));
		return view;
	}

	// Icon size depends on viewMode (0 = 24dp, 1 = 30dp, 2 = 36dp)
	int getIconId(int typ)
	{
		// Each mode maps type codes 1, 20, 21, 30, 31, 50, 51 and 52 to the same icon family at
		// its own size, and unknown codes fall back to the books icon. A viewMode outside 0 to 2
		// matches no branch and leaves id at 0.
		int id = 0;
		if (MyListAdapter.viewMode == 0)
		{
			switch (typ)
			{
				case 1:
					id = R.drawable.ic_folder_open_24dp;
					break;
				case 20:
					id = R.drawable.ic_books_24dp;
					break;
				case 21:
					id = R.drawable.ic_music_light20_green_24dp;
					break;
				case 30:
					id = R.drawable.ic_books_green_24dp;
					break;
				case 31:
					id = R.drawable.ic_music_green_24dp;
					break;
				case 50:
					id = R.drawable.ic_play_circle_filled_24dp;
					break;
				case 51:
					id = R.drawable.ic_pause_circle_filled_24dp;
					break;
				case 52:
					id = R.drawable.ic_error_24dp;
					break;
				default:
					id = R.drawable.ic_books_24dp;
					break;
			}
		}
		if (MyListAdapter.viewMode == 1)
		{
			switch (typ)
			{
				case 1:
					id = R.drawable.ic_folder_open_30dp;
					break;
				case 20:
					id = R.drawable.ic_books_30dp;
					break;
				case 21:
					id = R.drawable.ic_music_light20_green_30dp;
					break;
				case 30:
					id = R.drawable.ic_books_green_30dp;
					break;
				case 31:
					id = R.drawable.ic_music_green_30dp;
					break;
				case 50:
					id = R.drawable.ic_play_circle_filled_30dp;
					break;
				case 51:
					id = R.drawable.ic_pause_circle_filled_30dp;
					break;
				case 52:
					id = R.drawable.ic_error_30dp;
					break;
				default:
					id = R.drawable.ic_books_30dp;
					break;
			}
		}
		if (MyListAdapter.viewMode == 2)
		{
			switch (typ)
			{
				case 1:
					id = R.drawable.ic_folder_open_36dp;
					break;
				case 20:
					id = R.drawable.ic_books_36dp;
					break;
				case 21:
					id = R.drawable.ic_music_light20_green_36dp;
					break;
				case 30:
					id = R.drawable.ic_books_green_36dp;
					break;
				case 31:
					id = R.drawable.ic_music_green_36dp;
					break;
				case 50:
					id = R.drawable.ic_play_circle_filled_36dp;
					break;
				case 51:
					id = R.drawable.ic_pause_circle_filled_36dp;
					break;
				case 52:
					id = R.drawable.ic_error_36dp;
					break;
				default:
					id = R.drawable.ic_books_36dp;
					break;
			}
		}
		return id;
	}
}
