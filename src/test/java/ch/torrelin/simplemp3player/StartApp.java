/*
 * Runs as a JUnit test so that it can print the app's screens for the folder and steps given as
 * system properties. start builds a Phone, opens AppActivity, and for each step takes the showing
 * dialog's window, or else the top activity's window, as the screen. It performs the step there,
 * idles the phone so that started components and results settle, and then prints. Printing walks
 * the view tree, listing list rows and non-empty texts, and shows a toast only when it differs
 * from the one printed before.
 */
package ch.torrelin.simplemp3player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The README's start command, not a test: AppActivity under Robolectric on the folder that
 * -Dfolder names. -Dsteps holds steps split by ",": "tap NAME" taps a list row, "click ID" a view
 * or dialog button, "menu ID" a menu item, "choose N" row N of the open dialog, "wait S" lets S
 * seconds pass. What the screen shows is printed at the start and after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	private final PrintStream out = System.out;
	/**
	 * ShadowToast keeps returning the latest toast, so this remembers the one already printed and
	 * keeps it from printing twice.
	 */
	private String lastToast;

	@Test
	public void start() throws Exception
	{
		// Robolectric prints every broadcast to stderr
		System.setErr(new PrintStream(OutputStream.nullOutputStream()));
		// With no -Dfolder, new File(null) throws NullPointerException.
		Phone phone = new Phone(new File(System.getProperty("folder")));
		phone.startApp();
		print(phone);
		// The default "" splits into one empty step, which the length check skips.
		for (String step : System.getProperty("steps", "").split(","))
		{
			// At most two parts, so a name that contains spaces stays whole.
			String[] words = step.trim().split(" +", 2);
			if (words.length < 2)
			{
				continue;
			}
			Activity top = phone.top();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only a dialog that is still showing counts; the latest one may already be dismissed.
			View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
			if (words[0].equals("tap"))
			{
				tap(screen, words[1]);
			}
			else if (words[0].equals("click"))
			{
				screen.findViewById(id(top, words[1])).performClick();
			}
			else if (words[0].equals("menu"))
			{
				shadowOf(top).clickMenuItem(id(top, words[1]));
			}
			else if (words[0].equals("choose"))
			{
				int row = Integer.parseInt(words[1]);
				// The row number serves as both position and id.
				findList(screen).performItemClick(null, row, row);
			}
			else if (words[0].equals("wait"))
			{
				phone.run(Long.parseLong(words[1]) * 1000);
			}
			// Processes activities and services started by the step before the screen is printed.
			phone.idle();
			out.println("> " + step.trim());
			print(phone);
		}
		phone.end();
	}

	/**
	 * Looks up the name in the app's ids first, then in the platform's, so names such as button1
	 * reach an AlertDialog's buttons; getIdentifier returns 0 when a name is unknown.
	 */
	private static int id(Activity activity, String name)
	{
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		return id != 0 ? id : activity.getResources().getIdentifier(name, "id", "android");
	}

	/**
	 * Depth first, returns the first shown AdapterView, or null.
	 */
	private static AdapterView<?> findList(View view)
	{
		if (view instanceof AdapterView && view.isShown())
		{
			return (AdapterView<?>) view;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				AdapterView<?> list = findList(((ViewGroup) view).getChildAt(i));
				if (list != null)
				{
					return list;
				}
			}
		}
		return null;
	}

	private static String row(Object item)
	{
		// A MyListLayout row prints as its type and name; any other item prints as its string.
		return item instanceof MyListLayout ? ((MyListLayout) item).getTyp() + " " + ((MyListLayout) item).getName() : String.valueOf(item);
	}

	private static void tap(View screen, String name)
	{
		AdapterView<?> list = findList(screen);
		for (int i = 0; i < list.getCount(); i++)
		{
			Object item = list.getItemAtPosition(i);
			// Matches the name part after a space, or the start of the row, so either a name or a
			// type prefix works; the first matching row wins.
			if (row(item).endsWith(" " + name) || row(item).startsWith(name))
			{
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new IllegalArgumentException("no row " + name);
	}

	private void print(Phone phone)
	{
		Activity top = phone.top();
		Dialog dialog = ShadowDialog.getLatestDialog();
		out.println("== " + (top == null ? "(closed)" : top.getClass().getSimpleName()));
		if (top != null)
		{
			print(top.getWindow().getDecorView());
		}
		if (dialog != null && dialog.isShowing())
		{
			out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast))
		{
			out.println("toast: " + toast);
		}
		lastToast = toast;
		out.println();
	}

	private void print(View view)
	{
		if (!view.isShown())
		{
			return;
		}
		// A list prints its items rather than its child views; TextView is checked before
		// ViewGroup so buttons print their text.
		if (view instanceof AdapterView)
		{
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++)
			{
				out.println("  row " + row(list.getItemAtPosition(i)));
			}
		}
		else if (view instanceof TextView)
		{
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0)
			{
				// Views without an id print as "text"; text spread over several lines gets extra
				// indentation.
				String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "text";
				out.println("  " + name + ": " + text.toString().replace("\n", "\n    "));
			}
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
