/*
 * Settings screen that loads a full or a minimal preference layout, chosen by the "showAllSetting"
 * intent extra, and shows each list preference's chosen entry as its summary. In the full layout,
 * a multi-choice file filter keeps one checked flag per entry. The flags are read from
 * index-suffixed keys in onResume and written back in onPause, together with the checked values
 * joined into one string. The filter dialog edits a working copy that replaces the committed flags
 * only on OK. The fast-forward value is parsed as an int and passed to LocalService, either in a
 * start intent or in a broadcast.
 */
package ch.torrelin.simplemp3player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

public class PrefActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener, OnPreferenceClickListener {
	/**
	 * Serves both as the key of the clickable filter preference and as the prefix of the per-entry
	 * flag keys, e.g. "KEY_FILTER_FILES0", "KEY_FILTER_FILES1".
	 */
	private static final String KEY_FILTER_FILES = "KEY_FILTER_FILES";
	public static final String KEY_FILTER_FILES_STRING = "KEY_FILTER_FILES_STRING";
	public static final String KEY_VIEW_LIST = "KEY_VIEW_LIST";
	public static final String KEY_VIEW_PLAYER = "KEY_VIEW_PLAYER";
	public static final String KEY_FASTFORWARD = "KEY_FASTFORWARD";
	public static final String KEY_SETTING_ALL = "KEY_SETTING_ALL";
	String[] mfilterValues;
	/**
	 * mfilterClicked holds the committed flags and mTempfilterClicked the dialog's working copy;
	 * both are allocated only when showAllSetting is true, so every use is guarded by that flag.
	 */
	boolean[] mfilterClicked;
	boolean[] mTempfilterClicked;
	boolean showAllSetting;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to false, so the minimal layout is used when the extra is absent.
		showAllSetting = getIntent().getBooleanExtra("showAllSetting", false);
		if (showAllSetting) {
			addPreferencesFromResource(R.xml.layout_preference);
		} else {
			addPreferencesFromResource(R.xml.layout_preference_minimal);
		}

		getListView().setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_settings));

		// ab Version 3.0 soll es eine Actionbar geben
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		if (showAllSetting) {
			// eigener Klick listener fer das multiselect Feld.
			Preference customPref = findPreference(KEY_FILTER_FILES);
			customPref.setOnPreferenceClickListener(this);

			// Listeneintrage anlegen
			// erst die Strings aus der strings.xml holen
			mfilterValues = getResources().getStringArray(R.array.preference_soundfile_value);
			// auf diese länge wird ein Array angelegt welches den Gecklickt
			// zustand hält
			mfilterClicked = new boolean[mfilterValues.length];
			// Index i of these arrays matches item i of the dialog list built from
			// preference_soundfile_stringvalue, so both resource arrays need the same order and
			// length.
			mTempfilterClicked = new boolean[mfilterValues.length];
		}

		// bei layout size normal oder small auf portrate umstellen
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// The masked size for small and normal screens is below LARGE, so only those are
			// locked to portrait; large and xlarge screens may rotate.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// listener auf den sharedPreferences setzen
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		if (showAllSetting) {
			// clicked-Zustand der Einträge auslesen
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			for (int i = 0; i < mfilterClicked.length; i++) {
				String keyName = String.format("%s%d", KEY_FILTER_FILES, i);
				// The default is true, so with nothing stored every filter entry starts checked.
				mfilterClicked[i] = prefs.getBoolean(keyName, true);
			}
			// als temporäre Datenstruktur speichern
			System.arraycopy(mfilterClicked, 0, mTempfilterClicked, 0, mfilterClicked.length);
			// Wert des Mulituselect aktualisieren
			updatePreference(KEY_FILTER_FILES);
		}
		// These run on every resume, so summaries match the stored values, and the fast-forward
		// value is sent to the service again each time. If a preference is absent from the layout,
		// findPreference yields null and the instanceof check skips it.
		updatePreference(KEY_FASTFORWARD);
		updatePreference(KEY_VIEW_LIST);
		updatePreference(KEY_VIEW_PLAYER);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// listener von den shardPreferences wider enfernen.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

		if (showAllSetting) {
			// clicked-Zustand der Einträge speichern
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor edit = prefs.edit();
			for (int i = 0; i < mfilterClicked.length; i++) {
				String keyName = String.format("%s%d", KEY_FILTER_FILES, i);
				edit.putBoolean(keyName, mfilterClicked[i]);
			}

			// gefilterte String abspeichern
			String stringValue = getFilterString();
			edit.putString(KEY_FILTER_FILES_STRING, stringValue);
			// commit writes synchronously, so the flags and the string are stored before the pause
			// finishes.
			edit.commit();
		}

	}

	/**
	 * For values A, B, C with A and C checked, the result is "A; C; ", with the trailing separator
	 * kept; nothing checked gives an empty string.
	 */
	private String getFilterString() {
		String stringValue = "";
		for (int i = 0; i < mfilterClicked.length; i++) {
			if (mfilterClicked[i]) {
				stringValue += String.format("%s; ", mfilterValues[i]);
			}
		}
		return stringValue;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// die Änderungen an der PreferenceView übernehmen
		updatePreference(key);
	}

	private void updatePreference(String key) {
		// Keys that match no branch are ignored.
		if (key.equals(KEY_FASTFORWARD)) {
			Preference updatePref = findPreference(key);

			if (updatePref instanceof ListPreference) {
				ListPreference editListPref = (ListPreference) updatePref;
				CharSequence entry = editListPref.getEntry();
				String summaryText = getString(R.string.setting) + " " + entry;
				editListPref.setSummary(summaryText);

				//Den Service über die Änderung informieren
				String stringValue = editListPref.getValue();
				// The list's value must be a decimal integer string, or parseInt throws.
				int intValue = Integer.parseInt(stringValue);
				sendService("FastForward", intValue);

			}
		} else if (key.equals(KEY_VIEW_LIST)) {
			Preference updatePref = findPreference(key);

			if (updatePref instanceof ListPreference) {
				ListPreference editListPref = (ListPreference) updatePref;
				CharSequence entry = editListPref.getEntry();
				String summaryText = getString(R.string.setting) + " " + entry;
				editListPref.setSummary(summaryText);
			}

		} else if (key.equals(KEY_VIEW_PLAYER)) {
			Preference updatePref = findPreference(key);

			if (updatePref instanceof ListPreference) {
				ListPreference editListPref = (ListPreference) updatePref;
				CharSequence entry = editListPref.getEntry();
				String summaryText = getString(R.string.setting) + " " + entry;
				editListPref.setSummary(summaryText);
			}

		} else if (key.equals(KEY_FILTER_FILES)) {
			Preference updatePref = findPreference(key);

			String summaryText = getString(R.string.setting) + " " + getFilterString();
			updatePref.setSummary(summaryText);

		} else if (key.equals(KEY_SETTING_ALL)) {
			// A change to this key closes the screen.
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up button closes the screen; the item is still passed on to super.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// wenn eime Preference geclickt wird
	@Override
	public boolean onPreferenceClick(Preference pref) {
		if (pref.getKey().equals(KEY_FILTER_FILES)) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getString(R.string.dialog_filter_titel));
			// temporäres Array betüllen
			System.arraycopy(mfilterClicked, 0, mTempfilterClicked, 0, mfilterClicked.length);
			// Multiconfig dialog
			alertDialog.setMultiChoiceItems(R.array.preference_soundfile_stringvalue, mTempfilterClicked, new OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// bei änderung nur das temporäre Array ümschreiben
					mTempfilterClicked[which] = isChecked;
				}
			});

			// A null listener only dismisses the dialog, leaving mfilterClicked unchanged.
			alertDialog.setNegativeButton(R.string.button_abort, null);
			alertDialog.setPositiveButton(R.string.button_ok, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// bei positiv werden die Einträge gespeichert
					System.arraycopy(mTempfilterClicked, 0, mfilterClicked, 0, mfilterClicked.length);
					// die Preference aktualisieren
					updatePreference(KEY_FILTER_FILES);
					dialog.cancel();
				}
			});

			AlertDialog alert = alertDialog.create();
			alert.show();
		}
		// The click is always reported as not handled, including after the dialog is shown.
		return false;
	}

	private void sendService(String setMode, int intValue) {
		// If the service is not running, it is started with the values as intent extras. Otherwise
		// the same three extras go out as an ACTION_FROM_ACTIVITY broadcast.
		if (!LocalService.isServiceRunning()) {
			Intent serviceIntent = new Intent(this, LocalService.class);
			serviceIntent.putExtra("SetMode", setMode);
			serviceIntent.putExtra("SendFrom", LocalService.SEND_FROM_ACTIVITY);
			serviceIntent.putExtra("IntValue", intValue);
			startService(serviceIntent);
		} else {
			Intent broadcastIntent = new Intent(LocalService.ACTION_FROM_ACTIVITY);
			broadcastIntent.putExtra("SetMode", setMode);
			broadcastIntent.putExtra("SendFrom", LocalService.SEND_FROM_ACTIVITY);
			broadcastIntent.putExtra("IntValue", intValue);
			sendBroadcast(broadcastIntent);
		}

	}
}
