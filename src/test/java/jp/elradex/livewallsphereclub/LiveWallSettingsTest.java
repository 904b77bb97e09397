package jp.elradex.livewallsphereclub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveWallSettingsTest {
	@Test
	public void pickerOpensSettingsAndPickIsStored() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, services.size());
		WallpaperInfo info = new WallpaperInfo(context, services.get(0));
		Intent intent = new Intent().setClassName(info.getPackageName(), info.getSettingsActivity());
		PreferenceActivity activity = (PreferenceActivity)Robolectric.buildActivity(
				Class.forName(info.getSettingsActivity()).asSubclass(Activity.class), intent).setup().get();

		ListPreference pattern = (ListPreference)activity.findPreference("pattern_list_key");
		assertArrayEquals(new String[] { "Blue", "Purple", "Pink", "Orange", "Green" }, strings(pattern.getEntries()));
		assertArrayEquals(new String[] { "0", "1", "2", "3", "4" }, strings(pattern.getEntryValues()));
		ListPreference logo = (ListPreference)activity.findPreference("logo_list_key");
		assertArrayEquals(new String[] { "Hide", "Show" }, strings(logo.getEntries()));
		assertArrayEquals(new String[] { "0", "1" }, strings(logo.getEntryValues()));

		// The user taps the colour list, then "Orange" in its dialog.
		ListView list = activity.getListView();
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		// The dialog's window is laid out, then its item click posts the dismissal to its view.
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
		ShadowLooper.idleMainLooper();
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(context).getString("pattern_list_key", null));
	}

	static String[] strings(CharSequence[] texts) {
		String[] result = new String[texts.length];
		for (int i = 0; i < texts.length; i++) {
			result[i] = texts[i].toString();
		}
		return result;
	}
}
