/*
 * Exercises the main screen's buttons and the settings screens by touching layout points. It then
 * checks the static settings, the current layout, the OSD bitmap and the database. saved polls
 * because values reach the database only after the touch returns. Several tests restart the app to
 * show the values load back. getButton checks touch scaling and the rule that the last square
 * added wins.
 */
package selmeno.apps.md;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The main screen's buttons and the settings screens, driven by touches and the Back key. */
public class ScreensTest extends AppTest {
	void back() {
		// Back goes through the activity's key handler; the frame then draws whatever layout
		// results.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame();
	}

	/** Waits up to 2 s for the snapshot thread to store want under key. */
	void saved(String key, String want) throws InterruptedException {
		for (int i = 0; i < 100 && !want.equals(setting(key)); i++) Thread.sleep(20);
		assertEquals(key, want, setting(key));
	}

	@Test
	public void sensitivity() throws Exception {
		startApp();
		Bitmap five = osd();
		// 1192,435 raises the sensitivity and 1017,435 lowers it. The OSD bitmap follows the value
		// and matches the original again once it is back at 5.
		touch(1192, 435);
		assertEquals(6, MDActivity.GlobalSensitivity);
		assertFalse(osd().sameAs(five));
		touch(1017, 435);
		assertTrue(osd().sameAs(five));
		// Six raises from 5 stop at 9, and ten lowers stop at 1, so the range is 1..9; falloff
		// stops at the same bounds.
		for (int i = 0; i < 6; i++) touch(1192, 435);
		assertEquals(9, MDActivity.GlobalSensitivity);
		for (int i = 0; i < 10; i++) touch(1017, 435);
		assertEquals(1, MDActivity.GlobalSensitivity);
		touch(1017, 535);
		assertEquals(1, MDActivity.Falloff);
		for (int i = 0; i < 10; i++) touch(1192, 535);
		assertEquals(9, MDActivity.Falloff);
		saved("sensitivity", "1");
		saved("falloff", "9");
	}

	@Test
	public void mode() throws Exception {
		startApp();
		assertTrue(ink(osd()) > 0);
		// Mode cycles 1, 2, 3, 0. The OSD shows text in modes 0 to 2 and none in mode 3.
		for (int m = 1; m <= 4; m++) {
			touch(1017, 235);
			assertEquals(m % 4, MDActivity.Mode);
			assertEquals("text in mode " + m % 4, m % 4 < 3, ink(osd()) > 0);
			if (m == 3) saved("mode", "3");
		}
		saved("mode", "0");
	}

	@Test
	public void area() throws Exception {
		startApp();
		touch(1017, 135);
		assertTrue(CamLayer.isPreviewRunning);
		// Filling the grid first shows that starting area drawing clears all 400 cells.
		Arrays.fill(activity.AreaList, (byte) 1);
		touch(1017, 335);
		assertTrue(MDActivity.AreaSquare);
		assertArrayEquals(new byte[400], activity.AreaList);
		// a stroke across cells 15..19 of row 10
		send(MotionEvent.ACTION_DOWN, 700, 300);
		frame();
		// A frame follows each move, as on a device. Afterwards marks are allowed only in rows 9
		// to 11 and columns 14 and up.
		for (int i = 1; i <= 3; i++) {
			send(MotionEvent.ACTION_MOVE, 700 + 60 * i, 300);
			frame();
		}
		send(MotionEvent.ACTION_UP, 880, 300);
		frame();
		String grid = "";
		for (int i = 0; i < 400; i++) {
			grid += activity.AreaList[i];
			if (activity.AreaList[i] == 1) assertTrue("cell " + i, i / 20 >= 9 && i / 20 <= 11 && i % 20 >= 14);
		}
		for (int c = 15; c < 20; c++) assertEquals("cell " + c, 1, activity.AreaList[200 + c]);
		assertTrue(MDActivity.AreaEnabled);
		// The area is stored as its 400 cell values written out as one digit string.
		assertEquals(grid, setting("area"));
		// 1192,335 switches the area off and on again; switching it on also ends drawing mode.
		touch(1192, 335);
		assertFalse(MDActivity.AreaEnabled);
		touch(1192, 335);
		assertTrue(MDActivity.AreaEnabled);
		assertFalse(MDActivity.AreaSquare);
		byte[] drawn = activity.AreaList.clone();
		// The drawn grid survives a restart unchanged.
		restart();
		assertArrayEquals(drawn, activity.AreaList);
	}

	@Test
	public void settings() {
		startApp();
		touch(1192, 235);
		// 160,75 leaves settings the way Back does. Opening settings paused the preview, and
		// leaving them restarts it.
		assertEquals(MDActivity.LAYOUT_SETTINGS, MDActivity.CurrentLayout);
		touch(160, 75);
		assertEquals(MDActivity.LAYOUT_MAIN, MDActivity.CurrentLayout);
		touch(1192, 235);
		assertEquals(MDActivity.LAYOUT_SETTINGS, MDActivity.CurrentLayout);
		back();
		assertEquals(MDActivity.LAYOUT_MAIN, MDActivity.CurrentLayout);
		touch(1017, 135);
		touch(1192, 235);
		assertFalse(CamLayer.isPreviewRunning);
		touch(160, 75);
		assertTrue(CamLayer.isPreviewRunning);
	}

	@Test
	public void afterStart() throws Exception {
		startApp();
		touch(1192, 235);
		touch(260, 280);
		assertEquals(MDActivity.LAYOUT_AFTER_START, MDActivity.CurrentLayout);
		// Each touch toggles one start option. The third touch on 340,420 turns startArea on
		// again, so all three are saved as 1.
		touch(340, 240);
		assertTrue(MDActivity.startPreview);
		touch(940, 240);
		assertTrue(MDActivity.startRec);
		touch(340, 420);
		assertTrue(MDActivity.startArea);
		touch(340, 420);
		assertFalse(MDActivity.startArea);
		touch(340, 420);
		touch(160, 75);
		assertEquals(MDActivity.LAYOUT_SETTINGS, MDActivity.CurrentLayout);
		touch(160, 75);
		saved("startpreview", "1");
		saved("startrec", "1");
		saved("startarea", "1");
		// After restart the options start the preview, recording and the area.
		restart();
		assertTrue(CamLayer.isPreviewRunning);
		assertTrue(CamLayer.isRecording);
		assertTrue(MDActivity.AreaEnabled);
	}

	@Test
	public void cameraOptions() throws Exception {
		startApp();
		touch(1192, 235);
		touch(640, 280);
		assertEquals(MDActivity.LAYOUT_PHOTO, MDActivity.CurrentLayout);
		// On this screen 340,240 toggles useDelay, so three touches leave it off, saved as 0. Back
		// from here returns to settings, not to the main screen.
		touch(340, 240);
		assertFalse(MDActivity.useDelay);
		touch(340, 240);
		assertTrue(MDActivity.useDelay);
		touch(340, 240);
		touch(160, 75);
		assertEquals(MDActivity.LAYOUT_SETTINGS, MDActivity.CurrentLayout);
		touch(640, 280);
		back();
		assertEquals(MDActivity.LAYOUT_SETTINGS, MDActivity.CurrentLayout);
		back();
		assertEquals(MDActivity.LAYOUT_MAIN, MDActivity.CurrentLayout);
		saved("usedelay", "0");
	}

	@Test
	public void about() {
		startApp();
		touch(1192, 235);
		touch(1020, 550);
		assertEquals(MDActivity.LAYOUT_ABOUT, MDActivity.CurrentLayout);
		touch(160, 75);
		assertEquals(MDActivity.LAYOUT_SETTINGS, MDActivity.CurrentLayout);
		touch(1020, 550);
		back();
		assertEquals(MDActivity.LAYOUT_SETTINGS, MDActivity.CurrentLayout);
	}

	@Test
	public void getButton() {
		startApp();
		ArrayList<Square> main = activity.mainRenderer.Squares;
		// the half-transparent area overlay is no button and doesn't hide the camera
		assertSame("camera", Square.getButton(main, 400, 300));
		// 600,650 lies on no button, which gives the empty string.
		assertEquals("", Square.getButton(main, 600, 650));
		ArrayList<Square> two = new ArrayList<Square>();
		Square.AddSquare(activity, two, 0, 0, 100, 100, "low", 0, false, 0);
		Square.AddSquare(activity, two, 50, 50, 150, 150, "top", 0, false, 0);
		Square.SetButton(two, "low", false, "menu", false);
		Square.SetButton(two, "top", false, "menu", false);
		// Where both squares cover the point the later one wins; elsewhere the earlier one still
		// answers.
		assertEquals("top", Square.getButton(two, 75, 75));
		assertEquals("low", Square.getButton(two, 25, 25));
		// Halving the surface doubles the scale: 508,67 becomes 1016,134 on bplay, 596,217 becomes
		// 1192,434 (sensitivity up) and 596,117 becomes 1192,234.
		activity.viewRenderer.onSurfaceChanged(gl, 640, 360);
		assertEquals("bplay", Square.getButton(main, 508, 67));
		touch(596, 217);
		assertEquals(6, MDActivity.GlobalSensitivity);
		touch(596, 117);
		assertEquals(MDActivity.LAYOUT_SETTINGS, MDActivity.CurrentLayout);
	}

	@Test
	public void pressRelease() {
		startApp();
		// Pressing one button and releasing over another triggers neither, both for a value button
		// and for a layout switch.
		send(MotionEvent.ACTION_DOWN, 1192, 435);
		send(MotionEvent.ACTION_MOVE, 1017, 435);
		send(MotionEvent.ACTION_UP, 1017, 435);
		frame();
		assertEquals(5, MDActivity.GlobalSensitivity);
		touch(1192, 235);
		send(MotionEvent.ACTION_DOWN, 260, 280);
		send(MotionEvent.ACTION_MOVE, 640, 280);
		send(MotionEvent.ACTION_UP, 640, 280);
		frame();
		assertEquals(MDActivity.LAYOUT_SETTINGS, MDActivity.CurrentLayout);
	}
}
