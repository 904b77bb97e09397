/*
 * Checks that the settings activity named in the wallpaper's description shows both lists, and
 * that a pick is written to the default shared preferences. Labels match values by index: Blue is
 * 0 and Green is 4, and Hide is 0 and Show is 1.
 */
package jp.elradex.livewallsphereclub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveWallSettingsTest {
	@Test
	public void pickerOpensSettingsAndPickIsStored() throws Exception {
		WallpaperHost host = new WallpaperHost();
		PreferenceActivity settings = host.openSettings();

		ListPreference pattern = (ListPreference)settings.findPreference("pattern_list_key");
		assertArrayEquals(new String[] { "Blue", "Purple", "Pink", "Orange", "Green" }, strings(pattern.getEntries()));
		assertArrayEquals(new String[] { "0", "1", "2", "3", "4" }, strings(pattern.getEntryValues()));
		ListPreference logo = (ListPreference)settings.findPreference("logo_list_key");
		assertArrayEquals(new String[] { "Hide", "Show" }, strings(logo.getEntries()));
		assertArrayEquals(new String[] { "0", "1" }, strings(logo.getEntryValues()));

		// Value 3 is Orange, and it is picked by tapping the list and then its dialog entry.
		WallpaperHost.pick(settings, "pattern_list_key", "3");
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(host.context).getString("pattern_list_key", null));
	}

	/**
	 * Turns CharSequence entries into Strings so that assertArrayEquals compares text instead of
	 * object identity.
	 */
	static String[] strings(CharSequence[] texts) {
		String[] result = new String[texts.length];
		for (int i = 0; i < texts.length; i++) {
			result[i] = texts[i].toString();
		}
		return result;
	}
}
