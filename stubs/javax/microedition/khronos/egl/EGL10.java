package javax.microedition.khronos.egl;

/**
 * Test stand-in for the device's EGL 1.0 interface: the members and constants that the project
 * uses. It replaces android-all's EGL10 on the test class path, since that one's constants need
 * Android's native EGL library. EGLContext.Device implements it.
 */
public interface EGL10 extends EGL {
	int EGL_NONE = 0x3038;
	Object EGL_DEFAULT_DISPLAY = null;
	EGLContext EGL_NO_CONTEXT = new EGLContext.Device.Context(null);
	EGLSurface EGL_NO_SURFACE = new EGLSurface() { };

	EGLDisplay eglGetDisplay(Object native_display);

	boolean eglInitialize(EGLDisplay display, int[] major_minor);

	boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config);

	EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list);

	boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);

	EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list);

	boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);

	boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);

	boolean eglDestroyContext(EGLDisplay display, EGLContext context);

	boolean eglTerminate(EGLDisplay display);
}
