package selmeno.apps.md;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MDActivity under Robolectric and plays the GL thread's part with the GL10 stand-in.
 * Statics survive between tests, so the ones the app reads as defaults are reset first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	ActivityController<MDActivity> controller;
	MDActivity activity;
	GL10 gl;

	@Before
	public void resetStatics() {
		MDActivity.counter = 0;
		MDActivity.GlobalSensitivity = 5;
		MDActivity.Falloff = 1;
		MDActivity.Mode = 0;
		MDActivity.AreaEnabled = false;
		MDActivity.AreaSquare = false;
		MDActivity.startRec = false;
		MDActivity.startPreview = false;
		MDActivity.startArea = false;
		MDActivity.useDelay = true;
		MDActivity.sendMail = false;
		MDActivity.shutter = true;
		CamLayer.isPreviewRunning = false;
		CamLayer.isRecording = false;
	}

	MDActivity startApp() {
		controller = Robolectric.buildActivity(MDActivity.class).setup();
		activity = controller.get();
		gl = GLStub.create();
		activity.viewRenderer.onSurfaceCreated(gl, null);
		activity.viewRenderer.onSurfaceChanged(gl, 1280, 720);
		frame();
		return activity;
	}

	void frame() {
		activity.viewRenderer.onDrawFrame(gl);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void send(int action, float x, float y) {
		activity.viewRenderer.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Presses and releases at a point of the 1280x720 screen, then draws a frame. */
	void touch(float x, float y) {
		send(MotionEvent.ACTION_DOWN, x, y);
		send(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/** Lets ms pass on the app's clock, running what falls due on the main looper. */
	void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The test's own completed purchase, handed to the app's handler as billing would. */
	void license() {
		BillingHelper.latestPurchase = new BillingHelper.Purchase(MDActivity.pack + ".full", BillingHelper.Purchase.PURCHASED);
		activity.mTransactionHandler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	Bitmap osd() {
		return activity.GameBitmaps.get(Square.GetTexIndex(activity.GameBitmapNames, "main/osd"));
	}

	/** Pixels with non-zero alpha. */
	static int ink(Bitmap b) {
		int[] p = new int[b.getWidth() * b.getHeight()];
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		int n = 0;
		for (int c : p) if (c >>> 24 != 0) n++;
		return n;
	}

	/** A value as the database holds it. */
	String setting(String param) {
		DBAdapter db = new DBAdapter(activity).open();
		String value = db.getValue(param);
		db.close();
		return value;
	}

	/** The next start: pending saves done, this run's threads ended, statics back to defaults. */
	void restart() throws InterruptedException {
		for (int i = 0; i < 100 && ViewRenderer.initSave; i++) Thread.sleep(20);
		stopThreads();
		activity.viewRenderer.mySnapshotThread.join(2000);
		resetStatics();
		startApp();
	}

	@After
	public void stopThreads() {
		if (activity != null && activity.viewRenderer.myRefreshThread != null) {
			activity.viewRenderer.myRefreshThread.interrupt();
			activity.viewRenderer.mySnapshotThread.interrupt();
		}
	}
}
