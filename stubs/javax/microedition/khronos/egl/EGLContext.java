package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL11;

/**
 * Test stand-in for the device's EGL and OpenGL ES (a device and a renderer are not rebuilt). It
 * replaces android-all's EGLContext on the test class path, whose EGL needs Android's native
 * libraries. Robolectric loads javax.* outside its sandbox, so the whole stand-in stays in this file
 * and EGL10.java.
 *
 * Display, config, context and window-surface calls succeed. The context's GL records each call's
 * name and arguments, gives glGen* fresh ids and keeps the data of each buffer object.
 * eglSwapBuffers ends a frame: its calls become the last frame, the frame count rises, and it waits
 * one display refresh (16 ms) as a real swap does. Release calls are recorded by name.
 */
public abstract class EGLContext {
	private static final Device EGL_INSTANCE = new Device();

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();

	/**
	 * A recorded GL call
	 */
	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}
	}

	/**
	 * The device: its EGL, and the GL of its contexts
	 */
	public static final class Device implements EGL10, InvocationHandler {
		private final Object lock = new Object();
		private List<Call> drawing = new ArrayList<Call>();
		private List<Call> lastFrame = new ArrayList<Call>();
		private final List<String> released = new ArrayList<String>();
		private final Map<Integer, Buffer> buffers = new HashMap<Integer, Buffer>();
		private int frames = 0;
		private int lastId = 0;
		private int boundBuffer = 0;

		static final class Context extends EGLContext {
			private final GL gl;

			Context(GL gl) {
				this.gl = gl;
			}

			public GL getGL() {
				return gl;
			}
		}

		/** Forgets all frames, buffers and release calls, as a new device would. */
		public void reset() {
			synchronized (lock) {
				drawing = new ArrayList<Call>();
				lastFrame = new ArrayList<Call>();
				released.clear();
				buffers.clear();
				frames = 0;
			}
		}

		public int frames() {
			synchronized (lock) {
				return frames;
			}
		}

		public List<Call> lastFrame() {
			synchronized (lock) {
				return lastFrame;
			}
		}

		public List<String> released() {
			synchronized (lock) {
				return new ArrayList<String>(released);
			}
		}

		public Buffer bufferData(int id) {
			synchronized (lock) {
				return buffers.get(id);
			}
		}

		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			if (name.startsWith("glGen")) {
				int[] ids = (int[])args[1];
				for (int i = 0; i < (Integer)args[0]; i++) {
					ids[(Integer)args[2] + i] = ++lastId;
				}
			} else if (name.equals("glBindBuffer")) {
				boundBuffer = (Integer)args[1];
			} else if (name.equals("glBufferData")) {
				synchronized (lock) {
					buffers.put(boundBuffer, (Buffer)args[2]);
				}
			}
			drawing.add(new Call(name, args));
			return null;
		}

		private boolean release(String name) {
			synchronized (lock) {
				released.add(name);
			}
			return true;
		}

		public EGLDisplay eglGetDisplay(Object native_display) {
			return new EGLDisplay() { };
		}

		public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
			major_minor[0] = 1;
			major_minor[1] = 0;
			return true;
		}

		public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
			Arrays.fill(configs, 0, config_size, new EGLConfig() { });
			num_config[0] = config_size;
			return true;
		}

		public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
			return new Context((GL)Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class }, this));
		}

		public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
			return context != EGL_NO_CONTEXT || release("eglMakeCurrent(EGL_NO_CONTEXT)");
		}

		public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
			return new EGLSurface() { };
		}

		public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
			synchronized (lock) {
				lastFrame = drawing;
				drawing = new ArrayList<Call>();
				frames++;
			}
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return true;
		}

		public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
			return release("eglDestroySurface");
		}

		public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
			return release("eglDestroyContext");
		}

		public boolean eglTerminate(EGLDisplay display) {
			return release("eglTerminate");
		}
	}
}
