/*
 * Shows the wallpaper's settings screen, building its preference lists from the pref XML resource.
 */
package jp.elradex.livewallsphereclub;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 設定画面 (背景色とロゴの表示)
 */
public class LiveWallSettings extends PreferenceActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref);
	}
}
