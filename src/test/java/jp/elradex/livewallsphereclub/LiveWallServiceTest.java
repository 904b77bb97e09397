/*
 * Tests the running wallpaper through WallpaperHost, which binds the service in Robolectric and
 * reads each finished frame from the EGL device's recorded GL calls. Each test starts a 720x1280
 * surface and waits for frames. The @After hook destroys the surface whenever a test started an
 * engine, so the render thread ends between tests.
 */
package jp.elradex.livewallsphereclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveWallServiceTest {
	final WallpaperHost host = new WallpaperHost();

	/**
	 * Skips tests that never called start, because destroy needs the engine.
	 */
	@After
	public void destroySurface() {
		if (host.engine != null) {
			host.destroy();
		}
	}

	@Test
	public void drawsRingsAndLogoFrameAfterFrame() throws Exception {
		host.start(720, 1280);
		WallpaperHost.Frame first = host.nextFrame();
		WallpaperHost.Frame second = host.nextFrame();
		// nextFrame waits for a frame begun after the call, so its number must be higher.
		assertTrue(second.number > first.number);
		assertEquals(720, second.width);
		assertEquals(1280, second.height);
		assertEquals("rgb(43,115,215)", second.background);
		// Each ring strip takes 202 vertices, so a start of 808 is ring 4.
		assertEquals(Arrays.asList(0, 0, 0, 0, 202, 808, 404, 606, 1616, 1818, 1212, 1414, 1010,
				2020, 2020, 2222, 2222, 2424, 2424, 2424, 2626), second.ringStarts);
		assertTrue(second.logo);
		// Differing rotations show that the rings animate from frame to frame.
		assertNotEquals(first.rotations, second.rotations);

		// Ring 0: vertex 1 at radius 0.76+0.06 at 0 degrees, vertex 2 at 0.76 at 3.6 degrees.
		FloatBuffer vbo = (FloatBuffer)host.device.bufferData(second.buffer);
		// Vertices hold 3 floats, so 20 rings of 606 floats are 20 * 202 vertices.
		assertEquals(20 * 606, vbo.capacity());
		assertEquals(0.82f, vbo.get(3), 1e-5f);
		assertEquals(0f, vbo.get(4), 1e-5f);
		// Vertex 2 lies at floats 6 and 7; one step of 3.6 degrees is 360 / 100.
		assertEquals(0.76 * Math.cos(Math.toRadians(3.6)), vbo.get(6), 1e-5);
		assertEquals(0.76 * Math.sin(Math.toRadians(3.6)), vbo.get(7), 1e-5);
	}

	@Test
	public void hiddenWallpaperDrawsNoFramesUntilShown() throws Exception {
		host.start(720, 1280);
		host.nextFrame();
		host.hide();
		// A swap takes at least 16 ms, so 300 ms would hold about 18 frames; none means the loop
		// has paused.
		assertEquals(0, host.framesWithin(300));
		// If drawing did not resume, nextFrame would fail after its 10 s time-out.
		host.engine.onVisibilityChanged(true);
		host.nextFrame();
	}

	@Test
	public void surfaceDestroyedReturnsAfterRenderThreadReleasedEgl() throws Exception {
		host.start(720, 1280);
		host.nextFrame();
		host.destroy();
		// destroy returns only after onSurfaceDestroyed has returned, so the thread must already
		// have ended.
		assertFalse(host.renderThread.isAlive());
		List<String> released = host.device.released();
		// The context is unbound before the surface and context are destroyed, and the display is
		// terminated last.
		assertEquals(Arrays.asList("eglMakeCurrent(EGL_NO_CONTEXT)", "eglDestroySurface", "eglDestroyContext", "eglTerminate"),
				released.subList(released.size() - 4, released.size()));
	}

	@Test
	public void picksWhileRunningChangeColourAndLogoLive() throws Exception {
		host.start(720, 1280);
		host.nextFrame();
		PreferenceActivity settings = host.openSettings();
		String[] colours = { "rgb(43,115,215)", "rgb(90,23,206)", "rgb(223,114,186)", "rgb(255,150,33)", "rgb(116,225,29)" };
		// Value 4 comes first because 0 matches the starting colour and would not show a change.
		for (int i : new int[] { 4, 0, 1, 2, 3 }) {
			WallpaperHost.pick(settings, "pattern_list_key", String.valueOf(i));
			assertEquals(colours[i], host.nextFrame().background);
		}
		WallpaperHost.pick(settings, "logo_list_key", "0");
		assertFalse(host.nextFrame().logo);

		// Values outside the lists leave the colour and the logo as they are.
		WallpaperHost.pick(settings, "pattern_list_key", "9");
		WallpaperHost.pick(settings, "logo_list_key", "7");
		WallpaperHost.Frame left = host.nextFrame();
		// The colour stays at value 3, the last valid pick in the loop.
		assertEquals(colours[3], left.background);
		assertFalse(left.logo);
		WallpaperHost.pick(settings, "logo_list_key", "1");
		assertTrue(host.nextFrame().logo);
	}

	@Test
	public void storedValuesApplyAtStart() throws Exception {
		// commit runs before start, so the engine must read these values when it starts.
		PreferenceManager.getDefaultSharedPreferences(host.context).edit()
				.putString("pattern_list_key", "4").putString("logo_list_key", "0").commit();
		host.start(720, 1280);
		// Any frame at all counts here, including the first one drawn.
		WallpaperHost.Frame first = host.awaitFrameAfter(0);
		assertEquals("rgb(116,225,29)", first.background);
		assertFalse(first.logo);
	}
}
