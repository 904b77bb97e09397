/*
 * A live wallpaper that draws animated coloured ring arcs and an optional logo with OpenGL ES 1.x
 * on its own thread. Each GLEngine starts a GLEngineSurface thread when its surface is created.
 * That thread sets up the EGL display, context and window surface, then builds a GLEngineRender,
 * which creates the ring vertex buffer and logo texture once. It then draws frames and swaps
 * buffers until destroyed. Visibility toggles a volatile pause flag, and surface destruction sets
 * a destroy flag and joins the thread, which releases EGL. Background colour and logo choice come
 * from default shared preferences.
 */
package jp.elradex.livewallsphereclub;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Live Wallpaper Sample
 */
public class LiveWallService extends WallpaperService {
	public WallpaperService.Engine onCreateEngine() {
		// A new engine, and so a separate render thread, is created for each engine the system
		// requests.
		return new GLEngine();
	}

	public void log(String s) {
	}

	/**
	 * 描画を担うWallpaperService.Engineの実装部分
	 */
	public class GLEngine extends WallpaperService.Engine {
		/**
		 * Render thread for the current surface; set in onSurfaceCreated and cleared only after
		 * onDestroy has joined the thread.
		 */
		private GLEngineSurface gl = null;

		public GLEngine() {
			super();
		}

		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		}

		public void onVisibilityChanged(boolean visible) {
			log("onVisibilityChanged : " + visible);
			super.onVisibilityChanged(visible);
			// Visible resumes the draw loop; hidden makes the loop sleep in 10 ms steps instead of
			// drawing.
			if (visible) {
				gl.onResume();
			} else {
				gl.onPause();
			}
		}

		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			// context / surface の作成と描画を担うスレッドをここで起動する
			gl = new GLEngineSurface(getSurfaceHolder());
			// EGL setup happens inside run, so the GL context is current only on this new thread
			// and all GL calls must stay there.
			gl.start();
		}

		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			log("onSurfaceChanged");
			log(width + " x " + height);
			super.onSurfaceChanged(holder, format, width, height);
			// These volatile fields are read by the render loop on every frame, which copies them
			// into the renderer and the viewport.
			gl.windowWidth = width;
			gl.windowHeight = height;
		}

		public void onSurfaceDestroyed(SurfaceHolder holder) {
			log("onSurfaceDestroyed");
			super.onSurfaceDestroyed(holder);
			if (gl != null) {
				// Blocks until the render loop exits and disposes EGL, so the surface is no longer
				// drawn to once this callback returns.
				gl.onDestroy();
				gl = null;
			}
		}
	}

	/**
	 * 描画処理
	 *
	 */
	public class GLEngineRender implements SharedPreferences.OnSharedPreferenceChangeListener {
		/**
		 * 円周の分割数
		 */
		public final static int DIVNUM = 100;
		/**
		 * 同心円の数
		 */
		public final static int OBJECTNUM = 20;
		/**
		 * 1つの同心円の頂点数
		 */
		public final static int VERTNUM = 202;
		/**
		 * GL buffer name holding every ring strip, OBJECTNUM rings of VERTNUM vertices with 3
		 * floats each; 0 until onSurfaceChanged runs.
		 */
		int vertexBufferObject = 0;
		int textureID = 0;
		/**
		 * Texture name of the logo bitmap, used by drawTexture in onDrawFrame.
		 */
		int logoID = 0;
		int textureHeight = 0;
		int textureWidth = 0;
		int windowWidth = 0;
		int windowHeight = 0;
		/**
		 * Per-ring rotation offsets in degrees, advanced at the end of each onDrawFrame; only the
		 * first 15 entries change.
		 */
		float[] angle = {
				0, 0, 0, 0, 0,
				0, 0, 0, 0, 0,
				0, 0, 0, 0, 0,
				0, 0, 0, 0, 0 };
		/**
		 * Kept only if the stored pattern value is not one of "0" to "4", since the constructor
		 * applies the stored preference right away.
		 */
		int bgcolor = Color.rgb(0xff, 0xb6, 0xff);
		int logo = 1;

		public GLEngineRender() {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			pref.registerOnSharedPreferenceChangeListener(this);
			// Applying both keys once here makes the fields match the stored preferences before
			// the first frame is drawn.
			onSharedPreferenceChanged(pref, "pattern_list_key");
			onSharedPreferenceChanged(pref, "logo_list_key");
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (key.equals("pattern_list_key")) {
				// Values outside "0" to "4" leave bgcolor unchanged; for example "2" gives
				// rgb(223, 114, 186).
				String select = sharedPreferences.getString(key, "0");
				if (select.equals("0")) {
					bgcolor = Color.rgb(43, 115, 215);
				} else if (select.equals("1")) {
					bgcolor = Color.rgb(90, 23, 206);
				} else if (select.equals("2")) {
					bgcolor = Color.rgb(223, 114, 186);
				} else if (select.equals("3")) {
					bgcolor = Color.rgb(255, 150, 33);
				} else if (select.equals("4")) {
					bgcolor = Color.rgb(116, 225, 29);
				}
			} else if (key.equals("logo_list_key")) {
				// Defaults to "1", so the logo is shown when nothing is stored; any other value
				// leaves logo unchanged.
				String select = sharedPreferences.getString(key, "1");
				if (select.equals("0")) {
					logo = 0;
				} else if (select.equals("1")) {
					logo = 1;
				}
			}
		}

		public int getWindowWidth() {
			return windowWidth;
		}

		public int getWindowHeight() {
			return windowHeight;
		}

		/**
		 * 画面サイズが変わったときに呼ばれます
		 * ここに初期化処理等を記述するとよいでしょう
		 */
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			windowWidth = width;
			windowHeight = height;
			// 606 floats per ring is VERTNUM (202) vertices times 3 coordinates.
			float[] vertices = new float[606 * OBJECTNUM];
			// ステップ
			float[] step = new float [OBJECTNUM];
			// Radial thickness of each ring band; rings 14 to 19 get zero radius and step, so they
			// collapse to the origin.
			step[0] = 0.06f;
			step[1] = 0.29f;
			step[2] = 0.1f;
			step[3] = 0.17f;
			step[4] = 0.16f;
			step[5] = 0.1f;
			step[6] = 0.15f;
			step[7] = 0.16f;
			step[8] = 0.18f;
			step[9] = 0.17f;
			step[10] = 0.19f;
			step[11] = 0.18f;
			step[12] = 0.12f;
			step[13] = 0.18f;
			step[14] = 0.0f;
			step[15] = 0.0f;
			step[16] = 0.0f;
			step[17] = 0.0f;
			step[18] = 0.0f;
			step[19] = 0.0f;
			// 開始半径
			float[] radius = new float[OBJECTNUM];
			// Inner radius of each ring, in the same units as the model view at z = 0.
			radius[0] = 0.76f;
			radius[1] = 0.86f;
			radius[2] = 1.30f;
			radius[3] = 1.30f;
			radius[4] = 1.35f;
			radius[5] = 1.40f;
			radius[6] = 1.45f;
			radius[7] = 1.45f;
			radius[8] = 1.45f;
			radius[9] = 1.47f;
			radius[10] = 1.65f;
			radius[11] = 1.72f;
			radius[12] = 1.85f;
			radius[13] = 1.91f;
			radius[14] = 0.0f;
			radius[15] = 0.0f;
			radius[16] = 0.0f;
			radius[17] = 0.0f;
			radius[18] = 0.0f;
			radius[19] = 0.0f;
			// 配列を作成
			for (int j = 0; j < OBJECTNUM; j++) {
				int offset = j * 606;
				// With v = i / 3 as the vertex index, v / 2 picks one of 101 angle slots 3.6
				// degrees apart, and even v lies on the inner radius, odd v on the outer, forming
				// a triangle-strip band. For example ring 0, v = 3 gives t = 3.6 degrees and r =
				// 0.76 + 0.06 = 0.82; slot 100 reaches 360 degrees and closes the circle.
				for (int i = 0; i < 606; i += 3) {
					double t = Math.toRadians((360.0f / DIVNUM) * ((i / 3) / 2));
					float r = radius[j] + ((i / 3) % 2) * step[j];
					vertices[offset + i] = (float)(r * Math.cos(t));
					vertices[offset + i + 1] = (float)(r * Math.sin(t));
					vertices[offset + i + 2] = 0.0f;
				}
			}
			// バッファオブジェクトに登録
			ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
			// GL reads the raw bytes, so the buffer must use the platform byte order.
			vbb.order(ByteOrder.nativeOrder());
			FloatBuffer vertexBuffer = vbb.asFloatBuffer();
			vertexBuffer.put(vertices);
			vertexBuffer.position(0);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			GL11 gl11 = (GL11)gl;
			int buffer[] = new int[1];
			gl11.glGenBuffers(1, buffer, 0);
			vertexBufferObject = buffer[0];
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferObject);
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4, vertexBuffer, GL11.GL_STATIC_DRAW);
			// With the buffer bound, the last argument is a byte offset into it rather than a
			// client array.
			gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
			// Unbinding keeps later client-side pointers, such as those in drawTexture, from being
			// read as buffer offsets.
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			// ロゴ画像をテクスチャとして読み込み
			Bitmap bitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.splogo);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			// テクスチャIDを取得
			int[] textureIDs = new int[1];
			gl.glGenTextures(1, textureIDs, 0);
			logoID = textureIDs[0];
			// テクスチャサイズを保持
			textureWidth = bitmap.getWidth();
			textureHeight = bitmap.getHeight();
			// テクスチャを作成
			gl.glBindTexture(GL10.GL_TEXTURE_2D, logoID);
			// Only mip level 0 is uploaded, so the min filter below must be a non-mipmap mode or
			// the texture would be incomplete.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			// テクスチャを引き伸ばし/縮めしたときの補間方法を設定
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			// 読み込んだビットマップが不要になったので破棄
			bitmap.recycle();
		}

		/**
		 * 2D描画
		 * @param gl
		 * @param x
		 * @param y
		 * @param width
		 * @param height
		 */
		public void drawQuad(GL10 gl, int x, int y, int width, int height) {
			// Pixel sizes become normalized device units, two units per window dimension; for a
			// 1080-wide window and width 540, scaleX is 1.0 and x = 0 shifts the centre to -0.5,
			// so a unit quad centred on the origin fills the left half.
			float scaleX = (((float)width) / getWindowWidth()) * 2;
			float scaleY = (((float)height) / getWindowHeight()) * 2;
			float transX = (((float)x) / getWindowWidth()) * 2;
			float transY = (((float)y) / getWindowHeight()) * 2;
			// 描画基準位置を平行移動
			// X=-1,Y=1に移動
			gl.glLoadIdentity();
			// 指定座標に移動
			gl.glTranslatef(
					-1.0f + (scaleX / 2.0f) + transX,
					 1.0f - (scaleY / 2.0f) - transY,
					 0.0f);
			gl.glScalef(scaleX, scaleY, 1.0f);
			// Draws the first four vertices of whatever vertex array is currently set.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}

		/**
		 * 3D描画
		 * @param gl
		 * @param x
		 * @param y
		 * @param z
		 * @param width
		 * @param height
		 */
		public void drawQuad3D(GL10 gl, float x, float y, float z, float width, float height) {
			gl.glLoadIdentity();
			gl.glTranslatef(x, y, z);
			// Same as drawQuad but in model units, with the quad centred at (x, y, z).
			gl.glScalef(width, height, 1.0f);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}

		/**
		 * 同心円の描画
		 * @param gl
		 * @param x
		 * @param y
		 * @param z
		 * @param i       同心円の番号
		 * @param angle
		 * @param offset
		 * @param vertnum 描画する頂点数
		 */
		public void drawRing3D(GL10 gl, float x, float y, float z, int i, float angle, double offset, int vertnum) {
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glTranslatef(x, y, z);
			gl.glScalef(1.0f, 1.0f, 1.0f);
			// Rotates about the z axis by angle degrees, so arcs turn in the screen plane.
			gl.glRotatef(angle, 0, 0, 1);
			// Caps the count at one ring's worth; 50 vertices span 24 slots (86.4 degrees), 102
			// span 180 degrees and 202 the full circle.
			int num = vertnum >= VERTNUM ? VERTNUM : vertnum;
			// Ring i starts at vertex VERTNUM * i; for example ring 2 starts at vertex 404.
			int index = VERTNUM * (i >= OBJECTNUM ? OBJECTNUM : i);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, index, num);
		}

		/**
		 * テクスチャの表示部を移動/拡縮する
		 * @param gl
		 * @param x
		 * @param y
		 * @param width
		 * @param height
		 */
		private void setTextureArea(GL10 gl, int x, int y, int width, int height) {
			// Maps texture coordinates 0..1 onto a pixel rectangle; with a 512-wide texture, x =
			// 128 and width = 256 give a shift of 0.25 and a scale of 0.5, so s runs from 0.25 to
			// 0.75.
			float scaleX = ((float)   width) / textureWidth;
			float scaleY = ((float)  height) / textureHeight;
			float transX = ((float)      x) / textureWidth;
			float transY = ((float)      y) / textureHeight;
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef(transX, transY, 0);
			gl.glScalef(scaleX, scaleY, 1.0f);
			// 他のmatrixに影響を与えないため元のmatrixに戻しておく
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}

		/**
		 * 配列からFloatBufferを作成
		 * @param array
		 * @return
		 */
		private FloatBuffer makeFloatBuffer(float[] array) {
			// Four bytes per float; position is reset so GL reads from the first element.
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 4);
			byteBuffer.order(ByteOrder.nativeOrder());
			FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
			floatBuffer.put(array);
			floatBuffer.position(0);
			return floatBuffer;
		}

		/**
		 * テクスチャ画像の描画
		 * @param gl     OpenGL
		 * @param x      描画座標x
		 * @param y      描画座標y
		 * @param width  描画幅
		 * @param height 描画高さ
		 * @param id     テクスチャのID
		 * @param red    乗算色のR (値域 0.0〜1.0)
		 * @param green  乗算色のG (値域 0.0〜1.0)
		 * @param blue   乗算色のB (値域 0.0〜1.0)
		 * @param alpha  乗算色のA (値域 0.0〜1.0)
		 */
		private void drawTexture(GL10 gl, float x, float y, float width, float height,
				int id, float red, float green, float blue, float alpha) {
			// 矩形を作成
			float[] vertices = new float[] {
					-0.5f * width + x, -0.5f * height + y,
					 0.5f * width + x, -0.5f * height + y,
					-0.5f * width + x,  0.5f * height + y,
					 0.5f * width + x,  0.5f * height + y,
			};
			// Every vertex gets the same colour, which is multiplied into the texture colour.
			float[] colors = new float[] {
					red, green, blue, alpha,
					red, green, blue, alpha,
					red, green, blue, alpha,
					red, green, blue, alpha,
			};
			FloatBuffer polygonVertices = makeFloatBuffer(vertices);
			FloatBuffer polygonColors   = makeFloatBuffer(colors);
			// テクスチャマッピング用の定数
			float[] textureVertices = new float[] {
					0.f, 1.f,
					1.f, 1.f,
					0.f, 0.f,
					1.f, 0.f,
			};
			// The v coordinate is flipped so the bitmap's top row, uploaded at t = 0, lands on the
			// top vertices and the image appears upright.
			FloatBuffer textureVerticesBuffer = makeFloatBuffer(textureVertices);
			// gl描画用のフラグを有効化
			gl.glEnable(   GL10.GL_TEXTURE_2D);
			// The vertex array stays enabled afterwards; the colour and texcoord arrays are turned
			// off at the end so the rings' glColor4f takes effect again.
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			// 描画するテクスチャを選択
			gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
			// 頂点、色情報、テクスチャマッピング用座標をセット
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, polygonVertices);
			gl.glColorPointer( 4, GL10.GL_FLOAT, 0, polygonColors);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureVerticesBuffer);
			// モデルビュー行列を初期化
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			// With an identity model view, the rectangle sits in world units at z = 0 under the
			// perspective set in onDrawFrame, seen from 10 units away.
			gl.glLoadIdentity();
			// gl.glDrawArraysで頂点、色情報、テクスチャマッピング用座標を描画
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			// gl描画用のフラグを無効化
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			// Texturing is switched off so that rings drawn in the next frame are plain coloured.
			gl.glDisable(    GL10.GL_TEXTURE_2D);
		}

		/**
		 * 画面に描画を行う
		 * onDrawFrame()の呼び出しはユーザ定義スレッド内で行われます。
		 */
		public void onDrawFrame(GL10 gl) {
			// 背景色で画面をクリア
			gl.glClearColor(Color.red(bgcolor) / 255.0f, Color.green(bgcolor) / 255.0f, Color.blue(bgcolor) / 255.0f, 1.0f);
			// Channels of the packed colour are scaled from 0..255 to 0..1.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			// 透視投影の設定を行う
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// 奥行き0.01-100まで45度の視野で描画するように設定
			GLU.gluPerspective(gl, 45.0f, ((float)windowWidth / windowHeight), 0.01f, 100.0f);
			// カメラを平行移動(z+10)
			GLU.gluLookAt(gl, 0.0f, 0.0f, 10.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
			// glMatrixModeの設定をOpenGLの初期設定と同じに戻す
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			GL11 gl11 = (GL11)gl;
			// drawTexture leaves a client-array vertex pointer behind, so each frame points the
			// vertex array back at the ring buffer.
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferObject);
			gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			// 透明部分を有効にする
			gl.glEnable(GL10.GL_BLEND);
			gl.glEnable(GL10.GL_ALPHA_TEST);
			// Colour alpha controls blending; with no depth test, later arcs paint over earlier
			// ones, so draw order sets layering.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(0.9098039f, 0.45882353f, 0.6784314f, 1.0f);
			// Four quarter arcs of ring 0, each 50 vertices (86.4 degrees), placed 90 degrees
			// apart and turning together with angle[0].
			drawRing3D(gl, 0, 0, 0, 0, 0.0f + angle[0], 0, DIVNUM / 2);
			gl.glColor4f(0.54901963f, 0.7294118f, 0.21176471f, 1.0f);
			drawRing3D(gl, 0, 0, 0, 0, 90.0f + angle[0], 0, DIVNUM / 2);
			gl.glColor4f(0.6156863f, 0.28627452f, 0.6156863f, 1.0f);
			drawRing3D(gl, 0, 0, 0, 0, 180.0f + angle[0], 0, DIVNUM / 2);
			gl.glColor4f(0.9607843f, 0.7921569f, 0.105882354f, 1.0f);
			drawRing3D(gl, 0, 0, 0, 0, 270.0f + angle[0], 0, DIVNUM / 2);
			gl.glColor4f(0.1254902f, 0.28235295f, 1.00f, 1.00f);
			// Ring 1 is a full circle with no animated angle.
			drawRing3D(gl, 0, 0, 0, 1, 0.0f, 0, DIVNUM * 2 + 2);
			gl.glColor4f(0.65882355f, 0.7490196f, 0.12941177f, 1.00f);
			drawRing3D(gl, 0, 0, 0, 4, 240.0f + angle[1], 0, DIVNUM);
			gl.glColor4f(0.9098039f, 0.45882353f, 0.6784314f, 1.00f);
			drawRing3D(gl, 0, 0, 0, 2, 208.0f + angle[2], 0, DIVNUM + 2);
			gl.glColor4f(0.9529412f, 0.7647059f, 0.047058824f, 1.00f);
			drawRing3D(gl, 0, 0, 0, 3, 105.0f + angle[3], 0, DIVNUM / 2 + 2);
			gl.glColor4f(0.7254902f, 0.78039217f, 0.09411765f, 1.00f);
			drawRing3D(gl, 0, 0, 0, 8, 0, 0, DIVNUM * 2 + 2);
			gl.glColor4f(0.12156863f, 0.61960787f, 0.22745098f, 1.00f);
			drawRing3D(gl, 0, 0, 0, 9, -15.0f + angle[4], 0, DIVNUM / 2 + 2);
			gl.glColor4f(0.44313726f, 0.32156864f, 0.65882355f, 1.00f);
			drawRing3D(gl, 0, 0, 0, 6,  74.0f + angle[5], 0, DIVNUM / 2 + 2);
			gl.glColor4f(0.627451f, 0.7372549f, 0.13333334f, 1.00f);
			drawRing3D(gl, 0, 0, 0, 7, 118.0f + angle[6], 0, DIVNUM + 4);
			gl.glColor4f(0.44313726f, 0.32156864f, 0.65882355f, 1.00f);
			drawRing3D(gl, 0, 0, 0, 5, 150.0f + angle[7], 0, DIVNUM / 2 + 2);
			gl.glColor4f(0.94509804f, 0.5882353f, 0.4627451f, 1.00f);
			drawRing3D(gl, 0, 0, 0, 10,  90.0f + angle[8], 0, DIVNUM + 2);
			gl.glColor4f(0.95686275f, 0.78039217f, 0.023529412f, 1.00f);
			// 60 vertices span 29 slots, about 104.4 degrees of ring 10.
			drawRing3D(gl, 0, 0, 0, 10,  0.0f + angle[9], 0, 60);
			gl.glColor4f(0.94509804f, 0.5882353f, 0.4627451f, 0.80f);
			drawRing3D(gl, 0, 0, 0, 11, -75.0f + angle[10], 0, 54);
			gl.glColor4f(0.8980392f, 0.24313726f, 0.6f, 0.80f);
			drawRing3D(gl, 0, 0, 0, 11,  60.0f + angle[11], 0, DIVNUM + 2);
			gl.glColor4f(0.41960785f, 0.29803923f, 0.627451f, 0.90f);
			drawRing3D(gl, 0, 0, 0, 12, 45.0f + angle[12], 0, DIVNUM / 2 + 2);
			gl.glColor4f(0.41960785f, 0.29803923f, 0.627451f, 0.90f);
			drawRing3D(gl, 0, 0, 0, 12, 200.0f + angle[12], 0, DIVNUM + 2);
			gl.glColor4f(0.654902f, 0.74509805f, 0.12941177f, 0.80f);
			// 14 vertices span 6 slots, a 21.6 degree sliver of ring 12.
			drawRing3D(gl, 0, 0, 0, 12, 160.0f + angle[13], 0, 14);
			gl.glColor4f(0.95686275f, 0.78039217f, 0.023529412f, 1.00f);
			drawRing3D(gl, 0, 0, 0, 13, -115.0f + angle[14], 0, DIVNUM / 2);
			// 透明部分の有効を解除する
			gl.glDisable(GL10.GL_BLEND);
			gl.glDisable(GL10.GL_ALPHA_TEST);
			// ロゴ描画
			if (logo == 1) {
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				// 矩形にテクスチャを貼り付けて描画
				drawTexture(gl, 0.02f, -0.05f, 2.7f, 0.6f, logoID, 1.0f, 1.0f, 1.0f, 1.0f);
				// 透明部分を無効にする
				gl.glDisable(GL10.GL_BLEND);
			}
			// フレームごとに角度をずらす
			float cycle = 1.0f;
			// Angles change by a fixed amount per frame with no time measurement, so the animation
			// speed follows the frame rate; angle[0] turns at 0.06 degrees and the rest at 1
			// degree per frame.
			angle[0] -= 0.06f;
			angle[1] += cycle;
			angle[2] -= cycle;
			angle[3] -= cycle;
			angle[4] += cycle;
			angle[5] -= cycle;
			angle[6] += cycle;
			angle[7] -= cycle;
			angle[8] += cycle;
			angle[9] -= cycle;
			angle[10] -= cycle;
			angle[11] += cycle;
			angle[12] -= cycle;
			angle[13] -= cycle;
			angle[14] -= cycle;
		}
	}

	/**
	 * Surface / Context の制御とレンダリングを行うThread
	 */
	public class GLEngineSurface extends Thread {
		private EGL10 egl;

		/**
		 * Written from the engine's thread and polled by the render loop, hence volatile.
		 */
		private volatile boolean destroy = false;

		private volatile boolean pause = false;
		private EGLContext eglContext = null;
		private EGLDisplay eglDisplay = null;
		private EGLSurface eglSurface = null;
		private EGLConfig  eglConfig  = null;

		protected GL10 gl10   = null;
		private SurfaceHolder holder;
		/**
		 * Stays -1 until the engine's onSurfaceChanged sets it.
		 */
		private volatile int windowWidth  = -1;
		private volatile int windowHeight = -1;
		private int color        = Color.rgb(255, 255, 255);

		public GLEngineSurface(SurfaceHolder holder) {
			this.holder = holder;
		}

		private void initialize() {
			egl = (EGL10)EGLContext.getEGL();
			eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			// Each setup step returns early on failure, leaving later handles null; dispose checks
			// each handle for null.
			if (!egl.eglInitialize(eglDisplay, version)) {
				log("!eglInitialize");
				return;
			}
			EGLConfig[] configs = new EGLConfig[1];
			int[] num_config = new int[1];
			// An empty attribute list places no constraints, so the first matching config is used.
			int[] configSpec = new int[] {
					EGL10.EGL_NONE,
			};

			if (!egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, num_config)) {
				log("!eglChooseConfig");
				return;
			}
			eglConfig  = configs[0];
			eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, null);
			if (eglContext == EGL10.EGL_NO_CONTEXT) {
				log("glContext == EGL10.EGL_NO_CONTEXT");
				return;
			}
			// Any current binding is released before the window surface is created for this
			// holder.
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
			if (eglSurface == EGL10.EGL_NO_SURFACE) {
				log("glSurface == EGL10.EGL_NO_SURFACE");
				return;
			}
			gl10 = (GL10)eglContext.getGL();
			if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
				log("!eglMakeCurrent");
				return;
			}
		}

		private void dispose() {
			if (eglSurface != null) {
				// The context is unbound before the surface is destroyed, then the context is
				// destroyed and the display terminated, in that order.
				egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(eglDisplay, eglSurface);
				eglSurface = null;
			}
			if (eglContext != null) {
				egl.eglDestroyContext(eglDisplay, eglContext);
				eglContext = null;
			}
			if (eglDisplay != null) {
				egl.eglTerminate(eglDisplay);
				eglDisplay = null;
			}
		}

		public void run() {
			// The renderer is built on this thread so its GL setup runs where the context will be
			// current.
			GLEngineRender draw = new GLEngineRender();
			initialize();
			// Geometry and texture are created once, after initialize has made the context
			// current.
			draw.onSurfaceChanged(gl10, windowWidth, windowHeight);
			while (!destroy) {
				if (!pause) {
					draw.windowHeight = windowHeight;
					draw.windowWidth = windowWidth;
					// The viewport is reset every frame so a size change from onSurfaceChanged
					// takes effect without rebuilding anything.
					gl10.glViewport(0, 0, windowWidth, windowHeight);
					draw.onDrawFrame(gl10);
					// Swapping presents the finished frame on the wallpaper surface.
					egl.eglSwapBuffers(eglDisplay, eglSurface);
				} else {
					try {
						// 一時停止中のCPU負荷を下げる
						Thread.sleep(10);
					} catch (Exception e) { }
				}
			}
			// EGL is released on the same thread that owns the context, after the loop sees
			// destroy.
			dispose();
		}

		public void onPause() {
			pause = true;
		}

		public void onResume() {
			pause = false;
		}

		public void onDestroy() {
			synchronized (this) {
				destroy = true;
			}
			try {
				// Waits for the loop to finish its current frame and dispose; on interruption the
				// interrupt flag is restored for the caller.
				this.join();
			} catch (InterruptedException e) {
				currentThread().interrupt();
			}
		}
	}
}
