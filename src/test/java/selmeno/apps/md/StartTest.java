package selmeno.apps.md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

	/**
	 * Each call opens a new adapter on the Robolectric application, and every caller closes it
	 * when done.
	 */
	static DBAdapter db() {
		return new DBAdapter(RuntimeEnvironment.getApplication()).open();
	}

	// Settings and the area grid written beforehand come back; the first frame loads the
	// textures and draws the OSD.
	@Test
	public void start() {
		DBAdapter db = db();
		db.setValue("sensitivity", "7");
		db.setValue("falloff", "3");
		db.setBoolValue("usedelay", false);
		// The string is 400 characters, one per area cell, so cells 0 and 399 are set and every
		// other cell is clear.
		db.setValue("area", "1" + "0".repeat(398) + "1");
		db.close();
		startApp();
		assertEquals(MDActivity.LAYOUT_MAIN, MDActivity.CurrentLayout);
		assertEquals(7, MDActivity.GlobalSensitivity);
		assertEquals(3, MDActivity.Falloff);
		assertFalse(MDActivity.useDelay);
		assertEquals(1, activity.AreaList[0]);
		assertEquals(0, activity.AreaList[1]);
		assertEquals(1, activity.AreaList[399]);
		assertFalse(MDActivity.isok);
		assertTrue(MDActivity.isRendered);
		// One texture is loaded for each bitmap in GameBitmaps.
		assertEquals(activity.GameBitmaps.size(), activity.textures.length);
		assertTrue(ink(osd()) > 0);
	}

	// The licence server refuses and billing answers unpaid; then the test's own purchase.
	@Test
	public void buyFullVersion() {
		startApp();
		// This touch opens the settings screen, and the touch at 640,550 lands on the "bsfull"
		// button.
		touch(1190, 235);
		assertEquals(MDActivity.LAYOUT_SETTINGS, MDActivity.CurrentLayout);
		touch(640, 550);
		assertFalse(MDActivity.isok);
		assertFalse(BillingHelper.latestPurchase.isPurchased());
		assertEquals("selmeno.apps.md.full", BillingHelper.latestPurchase.productId);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals("bsfull", Square.getButton(activity.settingsRenderer.Squares, 640, 550));

		license();
		assertTrue(MDActivity.isok);
		assertEquals("Thank you for your purchase.", ShadowToast.getTextOfLatestToast());
		// After the purchase, no button is found at the spot where "bsfull" was.
		assertEquals("", Square.getButton(activity.settingsRenderer.Squares, 640, 550));
		DBAdapter db = db();
		assertTrue(db.isReg(MDActivity.mdIDE));
		db.close();
	}

	@Test
	public void leavePauseResume() {
		DBAdapter db = db();
		db.setBoolValue("shutter", false);
		db.close();
		startApp();
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(am.isStreamMute(AudioManager.STREAM_SYSTEM));
		// With the shutter setting off, this touch starts the camera preview.
		touch(1017, 135);
		assertTrue(CamLayer.isPreviewRunning);

		controller.pause();
		assertFalse(CamLayer.isPreviewRunning);
		assertFalse(am.isStreamMute(AudioManager.STREAM_SYSTEM));
		controller.resume();
		// The preview is checked only after a frame has been drawn following resume.
		frame();
		assertTrue(CamLayer.isPreviewRunning);
		assertTrue(am.isStreamMute(AudioManager.STREAM_SYSTEM));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(MDActivity.isClosing);
		assertFalse(CamLayer.isPreviewRunning);
		assertTrue(activity.isFinishing());
	}

	// A missing or non-numeric value gives the default, and only "1" reads true.
	@Test
	public void settingValues() {
		DBAdapter db = db();
		assertEquals(4, db.getIntValue("missing", 4));
		assertTrue(db.getBoolValue("missing", true));
		db.setValue("number", "abc");
		assertEquals(4, db.getIntValue("number", 4));
		db.setValue("number", "12");
		assertEquals(12, db.getIntValue("number", 4));
		// "2" reads false even though the default passed is true, because the key now exists.
		db.setValue("flag", "2");
		assertFalse(db.getBoolValue("flag", true));
		db.setBoolValue("flag", true);
		assertTrue(db.getBoolValue("flag", false));
		db.close();
	}

	// The mail password is stored encoded and read back; a value that isn't Base64 gives "".
	@Test
	public void mailPassword() {
		startApp();
		MDActivity.sendMailpass = "secret";
		activity.SaveDBSettings();
		// Clearing the static field first proves that the value at the next assert comes from the
		// database.
		MDActivity.sendMailpass = "";
		DBAdapter db = db();
		String stored = db.getValue("sendmailpass");
		assertNotEquals("secret", stored);
		activity.LoadDBSettings();
		assertEquals("secret", MDActivity.sendMailpass);
		// The stored form is Base64 applied three times, so decoding it three times gives back the
		// plain text.
		assertEquals("secret", new String(Base64.getDecoder().decode(Base64.getDecoder().decode(Base64.getDecoder().decode(stored)))));

		// A single character is not a complete Base64 group, so decoding it fails.
		db.setValue("sendmailpass", "a");
		db.close();
		activity.LoadDBSettings();
		assertEquals("", MDActivity.sendMailpass);
	}
}
