/*
 * Loads a UTF-8 properties profile from the script's path and sends one message with it through
 * JavaMail. A missing profile or a sending failure becomes a ScriptRunException carrying a
 * resource text.
 */
package ims.script;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends the mail that a profile describes: a properties file named after it in the project's
 * folder, with JavaMail's mail.smtp.* keys and from, to, subject and text.
 */
public class SendMailImpl {
	private final ScriptJavaCall sjc;

	public SendMailImpl(ScriptJavaCall sjc) {
		this.sjc = sjc;
	}

	public void sendMail(String profile) throws ScriptRunException {
		Properties p = new Properties();
		try (Reader in = Files.newBufferedReader(new File(sjc.getPath(), profile + ".properties").toPath(), StandardCharsets.UTF_8)) {
			p.load(in);
		} catch (IOException e) {
			throw new ScriptRunException(sjc, sjc.getRq().RES.get("ims.script.SendMailImpl.profile", profile));
		}
		try {
			// The same properties configure the JavaMail session, so the profile's mail.smtp.*
			// keys choose the server.
			MimeMessage m = new MimeMessage(Session.getInstance(p));
			m.setFrom(new InternetAddress(p.getProperty("from")));
			// to may hold several comma-separated addresses, which InternetAddress.parse splits.
			m.setRecipients(Message.RecipientType.TO, InternetAddress.parse(p.getProperty("to")));
			m.setSubject(p.getProperty("subject"), "UTF-8");
			// Subject and text are encoded as UTF-8, and a missing text sends an empty body.
			m.setText(p.getProperty("text", ""), "UTF-8");
			Transport.send(m);
		} catch (MessagingException e) {
			throw new ScriptRunException(sjc, sjc.getRq().RES.get("ims.script.SendMailImpl.send", profile, e.getMessage()));
		}
	}
}
