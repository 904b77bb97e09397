package jp.elradex.livewallsphereclub;

import android.app.Activity;
import android.app.Service;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.ListView;

import com.android.internal.os.HandlerCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Stand-in for the Android wallpaper system, run in Robolectric: it finds the wallpaper service and
 * its settings activity as the picker does, binds the service, attaches its engine as far as the
 * engine needs and drives it through the system's calls. Start it with
 * mvn -B test -Dtest=WallpaperHost [-Dsize=WxH] [-Dpattern=N] [-Dlogo=N]
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
	/** How long a wait on the render thread may take before it fails */
	static final long TIMEOUT = 10000;

	public final Context context = RuntimeEnvironment.getApplication();
	public final EGLContext.Device device = (EGLContext.Device)EGLContext.getEGL();
	public WallpaperService.Engine engine;
	public Thread renderThread;

	/**
	 * A finished frame as the render thread drew it
	 */
	public static class Frame {
		public int number;
		public int width;
		public int height;
		public String background;
		/** The buffer object that the frame binds for the rings */
		public int buffer;
		/** The first vertex of each ring strip */
		public final List<Integer> ringStarts = new ArrayList<Integer>();
		public final List<Float> rotations = new ArrayList<Float>();
		public boolean logo = false;

		Frame(int number, List<EGLContext.Call> calls) {
			this.number = number;
			String previous = "";
			boolean textured = false;
			for (EGLContext.Call call : calls) {
				Object[] a = call.args;
				if (call.name.equals("glViewport")) {
					// The frame starts here; frame 1 also holds the VBO and texture setup before it.
					width = (Integer)a[2];
					height = (Integer)a[3];
					textured = false;
				} else if (call.name.equals("glClearColor")) {
					background = "rgb(" + Math.round((Float)a[0] * 255) + "," + Math.round((Float)a[1] * 255) + "," + Math.round((Float)a[2] * 255) + ")";
				} else if (call.name.equals("glBindBuffer") && (Integer)a[1] != 0) {
					buffer = (Integer)a[1];
				} else if (call.name.equals("glRotatef")) {
					rotations.add((Float)a[0]);
				} else if (call.name.equals("glBindTexture")) {
					textured = (Integer)a[1] != 0;
				} else if (call.name.equals("glDrawArrays")) {
					// Rings are rotated strips of the VBO; the logo is a strip over the bound texture.
					if (previous.equals("glRotatef")) {
						ringStarts.add((Integer)a[1]);
					} else if (textured) {
						logo = true;
					}
				}
				previous = call.name;
			}
		}

		public String toString() {
			return "frame " + number + ": viewport " + width + "x" + height + ", background " + background
					+ ", ring strips " + ringStarts.size() + ", logo " + (logo ? "drawn" : "not drawn");
		}
	}

	/**
	 * Finds the wallpaper service and reads its description, as the picker does.
	 */
	public WallpaperInfo wallpaperInfo() throws Exception {
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		return new WallpaperInfo(context, services.get(0));
	}

	/**
	 * Binds the wallpaper service and shows its engine on a surface of that size, as the system does.
	 */
	public void start(int width, int height) throws Exception {
		device.reset();
		WallpaperService service = (WallpaperService)Robolectric.buildService(
				Class.forName(wallpaperInfo().getServiceName()).asSubclass(Service.class)).create().get();
		engine = service.onCreateEngine();
		// The system's attach gives the engine the caller through which its surface holder posts.
		ReflectionHelpers.setField(engine, "mCaller", new HandlerCaller(context, Looper.getMainLooper(), msg -> { }, true));
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		// Runs the surface update that setType posted; the host has nothing to do for it.
		ShadowLooper.idleMainLooper();
		engine.onSurfaceCreated(holder);
		renderThread = ReflectionHelpers.getField(engine, "gl");
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
	}

	/**
	 * Waits, polling with a time-out, until the render thread has finished more than count frames.
	 */
	public Frame awaitFrameAfter(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (device.frames() <= count) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no frame after " + count + " within " + TIMEOUT + " ms");
			}
			Thread.sleep(5);
		}
		return new Frame(device.frames(), device.lastFrame());
	}

	/**
	 * A frame that the render thread began after this call
	 */
	public Frame nextFrame() throws InterruptedException {
		return awaitFrameAfter(device.frames() + 1);
	}

	/**
	 * Hides the wallpaper as the system does, and waits until a frame begun before has ended.
	 */
	public void hide() throws InterruptedException {
		engine.onVisibilityChanged(false);
		for (int i = 0; i < 20 && framesWithin(50) > 0; i++) {
		}
	}

	/** How many frames the render thread finishes while this waits that long */
	public int framesWithin(long millis) throws InterruptedException {
		int before = device.frames();
		Thread.sleep(millis);
		return device.frames() - before;
	}

	/**
	 * Opens the settings activity that the wallpaper's description names, as the picker does.
	 */
	public PreferenceActivity openSettings() throws Exception {
		WallpaperInfo info = wallpaperInfo();
		Intent intent = new Intent().setClassName(info.getPackageName(), info.getSettingsActivity());
		return (PreferenceActivity)Robolectric.buildActivity(
				Class.forName(info.getSettingsActivity()).asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * Taps the list under key, then the entry with that value in its dialog. A value that the list
	 * does not offer is stored through the list as it is, as a restored setting would be.
	 */
	public static void pick(PreferenceActivity settings, String key, String value) {
		ListPreference preference = (ListPreference)settings.findPreference(key);
		int index = preference.findIndexOfValue(value);
		if (index < 0) {
			preference.setValue(value);
			return;
		}
		ListView list = settings.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == preference) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
			}
		}
		// Lays out the dialog's window; its item click posts the dismissal, which stores the pick.
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Destroys the surface as the system does; returns once onSurfaceDestroyed has returned.
	 */
	public void destroy() {
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
	}

	@Test
	public void run() throws Exception {
		String[] size = System.getProperty("size", "1080x1920").split("x");
		String pattern = System.getProperty("pattern");
		String logo = System.getProperty("logo");
		start(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		try {
			System.out.println("before the pick: " + nextFrame());
			if (pattern != null || logo != null) {
				PreferenceActivity settings = openSettings();
				if (pattern != null) {
					pick(settings, "pattern_list_key", pattern);
				}
				if (logo != null) {
					pick(settings, "logo_list_key", logo);
				}
			}
			System.out.println("after the pick (pattern " + pattern + ", logo " + logo + "): " + nextFrame());
			hide();
			System.out.println("frames while hidden (300 ms): " + framesWithin(300));
			engine.onVisibilityChanged(true);
			System.out.println("frames after showing again (300 ms): " + framesWithin(300));
		} finally {
			destroy();
		}
		System.out.println("after onSurfaceDestroyed: render thread alive " + renderThread.isAlive()
				+ ", EGL release calls " + device.released());
	}
}
