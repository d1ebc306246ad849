/*
 * Builds and sends one authenticated SMTP message: a text part first, then one attachment part per
 * file path, and a boolean reports whether it went out. The constructor keeps the credentials, and
 * sendMail hands them to the session through an Authenticator. Host and port are read from system
 * properties inside sendMail, so a caller can redirect sending between calls.
 */
package selmeno.apps.md;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one message with the given files attached. The SMTP server is Gmail unless the system
 * properties mail.smtp.host and mail.smtp.port say otherwise.
 */
public class Mail {

	private String user;
	private String pass;

	public Mail(String user, String pass)
	{
		this.user = user;
		this.pass = pass;
	}

	/**
	 * Returns false when addressing, attaching or sending throws. A file that can't be read makes
	 * attachFile throw IOException, so no message goes out without one of its attachments.
	 */
	public boolean sendMail(String[] to, String from, String subject, String body, ArrayList<String> files)
	{
		Properties props = new Properties();
		// The defaults apply only while the property is unset, and a property changed between
		// sends takes effect on the next call.
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");

		// With mail.smtp.auth on, the server's login request is answered with the user and pass
		// given to the constructor.
		Session session = Session.getInstance(props, new Authenticator()
		{
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication(user, pass);
			}
		});

		try
		{
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			InternetAddress[] addressTo = new InternetAddress[to.length];
			for(int i=0;i<to.length;i++)
			{
				addressTo[i] = new InternetAddress(to[i]);
			}
			msg.setRecipients(Message.RecipientType.TO, addressTo);
			msg.setSubject(subject);

			MimeMultipart multipart = new MimeMultipart();
			// The body goes first, so the last body part is the last file in list order.
			MimeBodyPart text = new MimeBodyPart();
			text.setText(body);
			multipart.addBodyPart(text);
			for(int i=0;i<files.size();i++)
			{
				MimeBodyPart part = new MimeBodyPart();
				part.attachFile(files.get(i));
				multipart.addBodyPart(part);
			}
			msg.setContent(multipart);

			Transport.send(msg);
			return true;
		}
		catch(MessagingException e)
		{
			return false;
		}
		catch(IOException e)
		{
			return false;
		}
	}

}
