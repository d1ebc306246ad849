package selmeno.apps.md;

import org.junit.Test;

/**
 * The app's start: MDActivity built by Robolectric, a few frames drawn with the GL10 stand-in,
 * then what the main screen holds. Run by mvn -B test -Dtest=Start.
 */
public class Start extends AppTest {
	@Test
	public void start() {
		startApp();
		frame();
		frame();
		System.out.println("Motion Spy Detector started");
		System.out.println("layout:      " + (MDActivity.CurrentLayout == MDActivity.LAYOUT_MAIN ? "main" : MDActivity.CurrentLayout));
		System.out.println("sensitivity: " + MDActivity.GlobalSensitivity);
		System.out.println("falloff:     " + MDActivity.Falloff);
		System.out.println("mode:        " + MDActivity.Mode);
		System.out.println("area:        " + (MDActivity.AreaEnabled ? "on" : "off"));
		System.out.println("licensed:    " + MDActivity.isok);
		System.out.println("preview:     " + (CamLayer.isPreviewRunning ? "running" : "stopped"));
		System.out.println("textures:    " + activity.textures.length + " loaded");
	}
}
