/*
 * Drives the folder picker, the mail settings screen and mail sending through the running app.
 * folder and mailSettings first show that the feature is refused before license(), then repeat the
 * touch after it. They check that the choice reaches the static fields and the database and comes
 * back after restart. send runs a local SMTP server and points Mail at it through system
 * properties.
 */
package selmeno.apps.md;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MailTest extends AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	void edit(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void folder() throws Exception {
		startApp();
		// startApp sets the surface to 1280x720, so touch points map one to one onto layout
		// coordinates.
		touch(1200, 230); // boptions
		touch(1000, 300); // bsfolder
		assertEquals("Sorry. Saving images is available only in full version.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		license();
		// The root's only entry, so the picker should list the select entry, the up entry and this
		// folder.
		File sub = tmp.newFolder("sub");
		MDActivity.FileFolder = tmp.getRoot().getPath();
		touch(1000, 300);
		Intent i = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Before the picker starts, the app copies FileFolder into FileDialog's static field,
		// which sets the picker's start folder.
		assertEquals(tmp.getRoot().getPath(), FileDialog.fileName);
		FileDialog fd = Robolectric.buildActivity(FileDialog.class, i).setup().get();
		// [Select this folder], .., sub
		assertEquals(3, fd.getListAdapter().getCount());
		// Position 2 is sub, after the two fixed entries. Opening it leaves only those two
		// entries, since sub has no subfolders.
		shadowOf(fd.getListView()).performItemClick(2);
		assertEquals(2, fd.getListAdapter().getCount());
		shadowOf(fd.getListView()).performItemClick(0);
		assertTrue(fd.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(fd).getResultCode());
		assertEquals(sub.getPath(), FileDialog.fileName);
		// Delivers the picker's result with no data; the checks after it show the folder reached
		// FileFolder and the filefolder setting.
		shadowOf(activity).receiveResult(i, Activity.RESULT_OK, null);
		assertEquals(sub.getPath(), MDActivity.FileFolder);
		assertEquals(sub.getPath(), setting("filefolder"));
		// Clearing the static field shows that the value after restart comes from the database.
		MDActivity.FileFolder = "";
		restart();
		assertEquals(sub.getPath(), MDActivity.FileFolder);
	}

	@Test
	public void mailSettings() throws Exception {
		startApp();
		touch(1200, 230);
		touch(200, 500); // bsmail
		assertEquals("Sorry. Sending emails is available only in full version.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		license();
		// With sendMailuser empty, the user field shows this device account's name, as the
		// assertion below checks.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("me@gmail.com", "com.google"));
		MDActivity.sendMail = true;
		MDActivity.sendMailuser = "";
		MDActivity.sendMailpass = "old";
		MDActivity.sendMailsendTo = "old@x.org";
		touch(200, 500);
		Intent i = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MailSettings.class.getName(), i.getComponent().getClassName());
		MailSettings ms = Robolectric.buildActivity(MailSettings.class, i).setup().get();
		assertTrue(((CheckBox) ms.findViewById(R.id.checkSM)).isChecked());
		assertEquals("me@gmail.com", text(ms, R.id.editUser));
		assertEquals("old", text(ms, R.id.editPass));
		assertEquals("old@x.org", text(ms, R.id.editTo));
		edit(ms, R.id.editUser, "u@x.org");
		edit(ms, R.id.editPass, "secret");
		edit(ms, R.id.editTo, "to@x.org");
		// Back closes the screen and stores the fields. The stored password must be non-empty and
		// must not contain the typed text.
		ms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		String stored = setting("sendmailpass");
		assertFalse(stored.isEmpty());
		assertFalse(stored.contains("secret"));
		MDActivity.sendMail = false;
		// Blanking the statics means the restart's values can only come from the database, with
		// the password turned back into the typed text.
		MDActivity.sendMailuser = MDActivity.sendMailpass = MDActivity.sendMailsendTo = "";
		restart();
		assertTrue(MDActivity.sendMail);
		assertEquals("u@x.org", MDActivity.sendMailuser);
		assertEquals("secret", MDActivity.sendMailpass);
		assertEquals("to@x.org", MDActivity.sendMailsendTo);
	}

	@Test
	public void send() throws Exception {
		// Local SMTP server on a free port with one account, whose login matches the user and
		// password set below.
		GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		mail.setUser("me@x.org", "me@x.org", "pw");
		// Mail reads these properties on every send, so they redirect it here, and later to a
		// closed port.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "" + mail.getSmtp().getPort());
		try {
			startApp();
			license();
			MDActivity.FileFolder = tmp.getRoot().getPath();
			MDActivity.sendMailuser = "me@x.org";
			MDActivity.sendMailpass = "pw";
			MDActivity.sendMailsendTo = "to@x.org";
			// mail off: the picture is saved but not queued, nothing is sent
			activity.TakePicture(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2}, null);
			// The picture lands in a single new day folder under FileFolder and isn't queued.
			// Starting the preview then brings no mail within 1.5 s.
			assertEquals(1, tmp.getRoot().listFiles()[0].list().length);
			assertTrue(activity.MailFiles.isEmpty());
			touch(1000, 130); // bplay
			assertTrue(CamLayer.isPreviewRunning);
			assertFalse(mail.waitForIncomingEmail(1500, 1));
			MDActivity.sendMail = true;
			activity.TakePicture(new byte[] {(byte) 0xFF, (byte) 0xD8, 3, 4}, null);
			assertEquals(1, activity.MailFiles.size());
			// The test waits up to 5 s for the message. Once it arrives, the queue is empty again.
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(1, got.length);
			assertEquals("to@x.org", got[0].getAllRecipients()[0].toString());
			Multipart mp = (Multipart) got[0].getContent();
			// Mail puts the text part first, so the attachment is the last body part.
			BodyPart att = mp.getBodyPart(mp.getCount() - 1);
			assertTrue(att.getFileName().endsWith(".jpg"));
			assertTrue(activity.MailFiles.isEmpty());
			// nothing listens on port 1: the send fails and says so
			System.setProperty("mail.smtp.port", "1");
			activity.TakePicture(new byte[] {(byte) 0xFF, (byte) 0xD8, 5, 6}, null);
			// Polls for up to 5 s, idling the main looper each time so the failure toast can be
			// posted.
			for (int i = 0; i < 100 && !"Email was not sent.".equals(ShadowToast.getTextOfLatestToast()); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("Email was not sent.", ShadowToast.getTextOfLatestToast());
		} finally {
			// Cleared even on failure, so later tests don't keep sending to this server or to port
			// 1.
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
			mail.stop();
		}
	}
}
