/*
 * Holds one rectangle of a screen layout drawn in a fixed 1280x720 space, turns it into GL
 * vertices at the activity's depth z, and answers touch hit tests against lists of such
 * rectangles. Static helpers load asset bitmaps into the activity's shared bitmap and name lists,
 * upload them as textures and bind a texture by name. The name list and the texture array must
 * keep the same order, since a name's index picks its texture. A square answers getButton only
 * after SetButton has marked it.
 */
package selmeno.apps.md;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured square of a layout in the fixed 1280x720 space. The bitmaps are kept in
 * MDActivity.main.GameBitmaps under their names, and their textures in MDActivity.main.textures at
 * the same index.
 */
public class Square {

	public static boolean useNPOT = false;
	public static long memTotal = 128;

	public String desc;
	public int foutaction = 0;

	/**
	 * Layout coordinates with top above bottom. getButton tests touches against these values, not
	 * against the GL vertices.
	 */
	float left, top, right, bottom;
	boolean isButton = false;
	boolean isDisabled = false;

	private FloatBuffer vertexBuffer;

	public Square(float left, float top, float right, float bottom, String desc)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.desc = desc;

		// At depth z the 45 degree perspective shows 2*|z|*tan(22.5) units high and 1280/720 of
		// that wide, so the layout fills the screen.
		float h = (float) (-MDActivity.z * Math.tan(Math.toRadians(22.5)));
		float w = h * 1280f / 720f;
		// Maps x from 0..1280 to -w..w and y from 0..720 to h..-h, flipping y because GL's y grows
		// upward; for example, left 640 gives 0 and top 0 gives h.
		float l = (left / 640f - 1) * w;
		float r = (right / 640f - 1) * w;
		float t = (1 - top / 360f) * h;
		float b = (1 - bottom / 360f) * h;
		// Vertices follow triangle-strip order (bottom left, bottom right, top left, top right),
		// so the four points draw the rectangle as two triangles.
		vertexBuffer = makeBuffer(new float[] { l, b, 0, r, b, 0, l, t, 0, r, t, 0 });
	}

	private static FloatBuffer makeBuffer(float[] values)
	{
		// A direct buffer in native order, four bytes per float, is what GL reads; resetting the
		// position makes GL start at the first value.
		ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(values);
		fb.position(0);
		return fb;
	}

	// Matches the vertex order of draw: bottom left, bottom right, top left, top right.
	public static FloatBuffer getTextureBuffer()
	{
		return makeBuffer(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 });
	}

	public void InitSquare()
	{
		isButton = false;
		isDisabled = false;
	}

	public void draw(GL10 gl)
	{
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * Only the rectangle and desc reach the new square; the other parameters change nothing here.
	 */
	public static void AddSquare(Context ctx, ArrayList<Square> list, float left, float top, float right, float bottom, String desc, int type, boolean check, int action)
	{
		list.add(new Square(left, top, right, bottom, desc));
	}

	/**
	 * A disabled button is drawn dimmed and doesn't answer a touch.
	 */
	public static void SetButton(ArrayList<Square> list, String desc, boolean disabled, String group, boolean pressed)
	{
		// Matching ignores case, and every square with that desc is marked, so duplicates all
		// become buttons.
		for (int i = 0; i < list.size(); i++)
		{
			Square square = list.get(i);
			if (square.desc.equalsIgnoreCase(desc))
			{
				square.isButton = true;
				square.isDisabled = disabled;
			}
		}
	}

	/**
	 * Gives the desc of the topmost enabled button under the screen point, or "".
	 */
	public static String getButton(ArrayList<Square> list, float x, float y)
	{
		// Scales the touch from the surface size to layout space; on a 640x360 surface a touch at
		// 508,67 becomes 1016,134.
		float lx = x * 1280f / MDActivity.Width;
		float ly = y * 720f / MDActivity.Height;
		// Walks from the end, so where squares overlap the last one added wins. Left and top are
		// inclusive, right and bottom exclusive.
		for (int i = list.size() - 1; i >= 0; i--)
		{
			Square square = list.get(i);
			boolean inside = lx >= square.left & lx < square.right & ly >= square.top & ly < square.bottom;
			if (square.isButton & !square.isDisabled & inside) return square.desc;
		}
		return "";
	}

	public static void CheckColor(GL10 gl, Square square, String downSquare)
	{
		// A disabled square, or the one whose desc equals downSquare, is drawn at half brightness;
		// all others get full white.
		if (square.isDisabled | square.desc.equals(downSquare))
			gl.glColor4f(0.5f, 0.5f, 0.5f, 1.0f);
		else
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}

	public static Bitmap getBitmapFromAsset(Context ctx, String path)
	{
		try {
			// A missing asset is logged and gives null. AddBitmapWithName stores that null too, so
			// the bitmap and name lists keep the same length.
			InputStream is = ctx.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			myLog.e("Square", "No asset " + path);
			return null;
		}
	}

	public static void AddBitmap(Context ctx, String folder, String file)
	{
		// The name loses its .png and gains the folder prefix, so main/osd.png is looked up as
		// main/osd.
		AddBitmapWithName(ctx, folder, file, file.replace(".png", ""));
	}

	public static void AddBitmapWithName(Context ctx, String folder, String file, String name)
	{
		// The bitmap and its name are appended together, so a name's index in GameBitmapNames is
		// its bitmap's index.
		MDActivity.main.GameBitmaps.add(getBitmapFromAsset(ctx, folder + "/" + file));
		MDActivity.main.GameBitmapNames.add(folder + "/" + name);
	}

	public static int GetTexIndex(ArrayList<String> names, String name)
	{
		return names.indexOf(name);
	}

	public static int[] loadSquareTextures(GL10 gl, ArrayList<String> names, ArrayList<Bitmap> bitmaps)
	{
		// One texture id per bitmap in list order, so textures[i] belongs to bitmaps.get(i) and to
		// the name at i.
		int[] textures = new int[bitmaps.size()];
		gl.glGenTextures(textures.length, textures, 0);
		for (int i = 0; i < textures.length; i++)
		{
			uploadTexture(gl, textures[i], bitmaps.get(i));
		}
		return textures;
	}

	public static void replaceSquareTexture(GL10 gl, Bitmap bitmap, int index, int[] textures, ArrayList<Bitmap> bitmaps)
	{
		// Re-uploads into the existing texture id and keeps the bitmap list in step, so the name's
		// index stays valid.
		bitmaps.set(index, bitmap);
		uploadTexture(gl, textures[index], bitmap);
	}

	private static void uploadTexture(GL10 gl, int texture, Bitmap bitmap)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Uploads level 0 only; with both filters linear, no mipmaps are needed.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	public static void AssignTex(GL10 gl, String name)
	{
		int index = GetTexIndex(MDActivity.main.GameBitmapNames, name);
		// An unknown name leaves the texture that is already bound in place.
		if (index >= 0) gl.glBindTexture(GL10.GL_TEXTURE_2D, MDActivity.main.textures[index]);
	}
}
