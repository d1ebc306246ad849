/*
 * Checks motion detection from two sides. Whole-app tests feed synthetic NV21 frames through the
 * shadow camera, then read the 20x20 grid in viewRenderer.Falloff and the 256x256 RGB texture. The
 * native yuv420sp2rgb is also called directly on an 8x8 frame with a 2x2 grid. A cell counts as
 * marked while its byte is above zero. Recording tests check the saved picture and its naming, the
 * time stamp in Chart and the chart bitmap.
 */
package selmeno.apps.md;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MotionTest extends AppTest {
	static final int RED = 0xFF0000;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * RGB output of the 8x8 native calls, three bytes per pixel, 64 pixels.
	 */
	byte[] out = new byte[192];
	/**
	 * Per-cell averages the native code writes for the current frame. skipped expects them
	 * untouched when analyse is 0.
	 */
	int[] cur = new int[4];

	/** NV21 mid-grey scene with a bright block over cells c..c+1 of both axes (none if c < 0). */
	byte[] scene(int c) {
		// For a 640x480 frame, c = 4 brightens rows 96..143 and columns 128..191, which are cells
		// 4 and 5 of each axis. With c = -1 the start row is below zero, so the loop ends at once.
		int w = MDActivity.CameraWidth, h = MDActivity.CameraHeight;
		// NV21 is a full-size luma plane followed by half as many chroma bytes, hence the 3/2;
		// only luma is brightened.
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, (byte) 128);
		for (int y = c * h / 20; y >= 0 && y < (c + 2) * h / 20; y++)
			Arrays.fill(f, y * w + c * w / 20, y * w + (c + 2) * w / 20, (byte) 250);
		return f;
	}

	void feed(int c) {
		// Moves the app's clock 250 ms before each frame reaches the camera's preview callback.
		advance(250);
		shadowOf(activity.mPreview.mCamera).invokePreviewCallback(scene(c));
	}

	byte[] tex() throws Exception {
		// frameData is private, so reflection reads it; its backing array holds the renderer's RGB
		// texture.
		Field f = ViewRenderer.class.getDeclaredField("frameData");
		f.setAccessible(true);
		return ((ByteBuffer) f.get(activity.viewRenderer)).array();
	}

	int rgb(byte[] t, int i) {
		return (t[3 * i] & 255) << 16 | (t[3 * i + 1] & 255) << 8 | t[3 * i + 2] & 255;
	}

	int count(byte[] t, int n, int color) {
		int k = 0;
		for (int i = 0; i < n; i++)
			if (rgb(t, i) == color) k++;
		return k;
	}

	int marks() {
		int k = 0;
		for (byte b : activity.viewRenderer.Falloff)
			if (b > 0) k++;
		return k;
	}

	// cell marked in amask and a red dot at its centre in the texture
	boolean hit(int col, int row) throws Exception {
		// Texel at a grid cell's centre in the 256-wide texture; for cell 4, (2*4+1)*256/40 = 57.
		int c = (2 * col + 1) * 256 / 40, r = (2 * row + 1) * 256 / 40;
		return activity.viewRenderer.Falloff[row * 20 + col] > 0 && rgb(tex(), r * 256 + c) == RED;
	}

	void play() {
		startApp();
		touch(1000, 130);
	}

	/** Preview on a settled grey scene, then recording (no delay) and a block that appears. */
	void record(boolean lic) {
		// Without the delay, recording reacts to the block right away instead of after the waiting
		// period the delay test covers.
		MDActivity.useDelay = false;
		startApp();
		if (lic) license();
		MDActivity.FileFolder = tmp.getRoot().getPath();
		touch(1000, 130);
		// Two grey frames settle the scene before recording starts; the block in cells 4..5 then
		// is the motion that leads to a saved picture.
		feed(-1);
		feed(-1);
		touch(1190, 130);
		feed(4);
	}

	Date stamp() throws Exception {
		// Polls for up to 3 s for a Chart entry while no snapshot is in progress.
		for (int i = 0; i < 150; i++, Thread.sleep(20))
			for (Date d : activity.Chart)
				if (d != null && !activity.viewRenderer.takingSnapshot) return d;
		return null;
	}

	/** The native code on an 8x8 frame of luma y (chroma 200) with a 2x2 grid and a one-pixel dot. */
	int nat(int y, int[] prev, byte[] mask, int sens, int mode, int analyse) {
		// 96 bytes are the 8x8 frame's 64 luma and 32 chroma bytes; dot is 26x26 with one set
		// value at 13,13.
		byte[] in = new byte[96], dot = new byte[676];
		Arrays.fill(in, 0, 64, (byte) y);
		Arrays.fill(in, 64, 96, (byte) 200);
		dot[26 * 13 + 13] = 1;
		// Width, height and stride 8, a 2x2 grid, falloff 3 and a four-byte zero area list. The
		// tests read the result as 1 when a cell changed and 0 otherwise.
		return activity.yuv420sp2rgb(in, 8, 8, 8, out, 2, 2, prev, cur, mask, sens, (byte) 3, new byte[4], 0, mode, analyse, dot);
	}

	@Test
	public void preview() throws Exception {
		play();
		Camera cam = activity.mPreview.mCamera;
		assertNotNull(cam);
		assertTrue(CamLayer.isPreviewRunning);
		assertTrue(shadowOf(cam).isPreviewing());
		Camera.Parameters p = cam.getParameters();
		assertEquals(640, p.getPreviewSize().width);
		assertEquals(480, p.getPreviewSize().height);
		assertEquals("off", p.getFlashMode());
		assertFalse(activity.viewRenderer.bindCameraTexture(gl));
		feed(-1);
		assertTrue(activity.viewRenderer.bindCameraTexture(gl));
		feed(-1);
		// Uniform grey 128 gives 0x808080 in all 256x256 texels.
		assertEquals(256 * 256, count(tex(), 256 * 256, 0x808080));
		touch(1000, 130);
		assertFalse(CamLayer.isPreviewRunning);
		assertFalse(shadowOf(cam).isPreviewing());
		// paused, frames no longer reach the texture
		feed(4);
		assertEquals(256 * 256, count(tex(), 256 * 256, 0x808080));
	}

	@Test
	public void motion() throws Exception {
		play();
		feed(-1);
		feed(-1);
		assertEquals(0, marks());
		feed(4);
		// The block over cells 4..5 of both axes changes four cells. Showing the same block again
		// is no change, so with Falloff 1 the marks are gone.
		assertEquals(4, marks());
		feed(4);
		assertEquals(0, marks());
		assertEquals(0, count(tex(), 256 * 256, RED));
		// Moving the block to cells 12..13 changes both the four old cells and the four new ones,
		// eight in all. Cell 8,8 in between stays clear.
		feed(12);
		assertEquals(8, marks());
		assertTrue(hit(4, 4) && hit(5, 5) && hit(12, 13) && hit(13, 12));
		assertFalse(hit(8, 8));
		// an empty motion area takes in nothing
		MDActivity.AreaEnabled = true;
		// With the area on and every AreaList cell zero, no cell is taken in, so the block marks
		// nothing.
		Arrays.fill(activity.AreaList, (byte) 0);
		feed(4);
		assertEquals(0, marks());
		assertEquals(0, count(tex(), 256 * 256, RED));
		MDActivity.AreaEnabled = false;
		// Mode 3 marks nothing and draws no red, even though the block moves.
		MDActivity.Mode = 3;
		feed(12);
		assertEquals(0, marks());
		assertEquals(0, count(tex(), 256 * 256, RED));
	}

	@Test
	public void delay() {
		play();
		touch(1190, 130);
		MainRenderer m = activity.mainRenderer;
		assertTrue(CamLayer.isRecording);
		// Recording with useDelay starts in a delay whose isTick flips as time passes. Motion
		// during it still marks cells but leaves wasFull false.
		assertTrue(m.isDelay);
		boolean tick = m.isTick;
		advance(300);
		frame();
		assertNotEquals(tick, m.isTick);
		// motion during the delay asks for no snapshot
		feed(-1);
		assertFalse(activity.viewRenderer.wasFull);
		feed(4);
		assertEquals(4, marks());
		assertFalse(activity.viewRenderer.wasFull);
		// After 5 s more, the delay has ended.
		advance(5000);
		frame();
		assertFalse(m.isDelay);
		touch(1190, 130);
		assertFalse(CamLayer.isRecording);
	}

	@Test
	public void snapshot() throws Exception {
		record(true);
		File[] days = null;
		// The picture appears only after the touch returns, so the root is polled for up to 3 s
		// for the day folder.
		for (int i = 0; i < 150 && (days == null || days.length == 0); i++, Thread.sleep(20))
			days = tmp.getRoot().listFiles();
		assertEquals(1, days.length);
		String day = days[0].getName();
		// The day folder is three two-digit fields joined by underscores. The file name repeats
		// it, then three more fields and a three-digit part.
		assertTrue(day.matches("\\d\\d_\\d\\d_\\d\\d"));
		String[] jpg = days[0].list();
		assertEquals(1, jpg.length);
		assertTrue(jpg[0], jpg[0].matches(day + "-\\d\\d_\\d\\d_\\d\\d_\\d{3}\\.jpg"));
		assertNotNull(stamp());
	}

	@Test
	public void unlicensed() throws Exception {
		record(false);
		assertNotNull(stamp());
		// Without a license the stamp still reaches Chart, but nothing is written under
		// FileFolder.
		assertEquals(0, tmp.getRoot().list().length);
	}

	@Test
	public void chart() throws Exception {
		record(false);
		assertNotNull(stamp());
		ViewRenderer v = activity.viewRenderer;
		int[] px = new int[512 * 512];
		int left = 512;
		// Polls until the chart is ready and a non-white pixel appears, keeping the leftmost such
		// column.
		for (int i = 0; i < 150 && (left == 512 || !v.initChart); i++, Thread.sleep(20)) {
			if (v.ChartBitmap == null) continue;
			v.ChartBitmap.getPixels(px, 0, 512, 0, 0, 512, 512);
			for (int j = 0; j < px.length; j++)
				if (px[j] != -1) left = Math.min(left, j % 512);
		}
		// the newest slot is marked at the right end
		assertTrue("" + left, left > 400 && left < 512);
		frame();
		Bitmap b = activity.GameBitmaps.get(Square.GetTexIndex(activity.GameBitmapNames, "main/chart512"));
		// After a frame, the chart's entry in GameBitmaps is the same ChartBitmap object.
		assertSame(v.ChartBitmap, b);
	}

	@Test
	public void modes() {
		startApp();
		// Only cell 0 is marked. Its red dot sits at 2,2, the centre of the 4x4 cell. Modes 1 and
		// 2 turn the other 63 pixels grey 100 or black; mode 0 leaves no pixel at that grey.
		byte[] mask = {1, 0, 0, 0};
		nat(100, new int[4], mask, 5, 0, 0);
		assertEquals(0, count(out, 64, 0x646464));
		nat(100, new int[4], mask, 5, 1, 0);
		assertEquals(63, count(out, 64, 0x646464));
		assertEquals(RED, rgb(out, 2 * 8 + 2));
		nat(100, new int[4], mask, 5, 2, 0);
		assertEquals(63, count(out, 64, 0));
		assertEquals(RED, rgb(out, 2 * 8 + 2));
	}

	// not analysed: no comparison, no countdown, dots still drawn
	@Test
	public void skipped() {
		startApp();
		byte[] mask = {2, 0, 0, 0};
		// The mask stays {2,0,0,0} and cur stays zero, so the call left both alone.
		assertEquals(0, nat(200, new int[4], mask, 5, 0, 0));
		assertArrayEquals(new byte[] {2, 0, 0, 0}, mask);
		assertArrayEquals(new int[4], cur);
		assertEquals(RED, rgb(out, 2 * 8 + 2));
		assertEquals(1, count(out, 64, RED));
		// With analyse 1, each cell's 200 differs from the zero previous values, so every cell is
		// set to the falloff 3 and cur takes the averages.
		assertEquals(1, nat(200, new int[4], mask, 5, 0, 1));
		assertArrayEquals(new byte[] {3, 3, 3, 3}, mask);
		assertArrayEquals(new int[] {200, 200, 200, 200}, cur);
	}

	@Test
	public void countdown() {
		startApp();
		int[] still = {100, 100, 100, 100};
		// On an unchanged scene each marked cell drops by one per analysed frame, 3 to 2 and 1 to
		// 0, and only cells still above zero get a dot. Two more frames bring cell 0 to zero.
		byte[] mask = {3, 1, 0, 0};
		assertEquals(0, nat(100, still, mask, 5, 0, 1));
		assertArrayEquals(new byte[] {2, 0, 0, 0}, mask);
		assertEquals(1, count(out, 64, RED));
		nat(100, still, mask, 5, 0, 1);
		nat(100, still, mask, 5, 0, 1);
		assertArrayEquals(new byte[4], mask);
		assertEquals(0, count(out, 64, RED));
	}

	@Test
	public void sensitivity() {
		startApp();
		int[] prev = {100, 100, 100, 100};
		byte[] mask = new byte[4];
		// Against previous values of 100, a change of 20 at sensitivity 5 and of 10 at 7 mark
		// nothing. A change of 10 at 8 marks every cell, and 21 at 5 counts as change.
		assertEquals(0, nat(120, prev, mask, 5, 0, 1));
		assertEquals(0, nat(110, prev, mask, 7, 0, 1));
		assertArrayEquals(new byte[4], mask);
		assertEquals(1, nat(110, prev, mask, 8, 0, 1));
		assertArrayEquals(new byte[] {3, 3, 3, 3}, mask);
		assertEquals(1, nat(121, prev, mask, 5, 0, 1));
	}
}
