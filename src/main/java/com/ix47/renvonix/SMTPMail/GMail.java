/*
 * Builds a JavaMail session once in the constructor, then a plain text MIME message on request,
 * and sends it. createEmailMessage stores the message in a field and sendEmail sends whatever is
 * stored there, so createEmailMessage must be called first. Each new create call replaces the
 * stored message.
 */
package com.ix47.renvonix.SMTPMail;

import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain text e-mail over SMTP. The server comes from the standard mail.smtp.*
 * properties (mail.smtp.host, mail.smtp.port, ...) and is Gmail's unless they say otherwise.
 */
public class GMail {

	private static final String DEFAULT_HOST = "smtp.gmail.com";
	private static final String DEFAULT_PORT = "587";

	private String fromEmail;
	private List toEmails;
	private String emailSubject;
	private String emailBody;

	private Session mailSession;
	private MimeMessage emailMessage;

	public GMail(String fromEmail, List toEmails, String subject, String body) {
		this.fromEmail = fromEmail;
		this.toEmails = toEmails;
		this.emailSubject = subject;
		this.emailBody = body;

		Properties emailProperties = new Properties();
		emailProperties.put("mail.smtp.host", DEFAULT_HOST);
		emailProperties.put("mail.smtp.port", DEFAULT_PORT);
		emailProperties.put("mail.smtp.starttls.enable", "true");
		// Copied after the defaults, so a system property such as mail.smtp.port=465 replaces 587,
		// and mail.smtp.starttls.enable can switch STARTTLS off.
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("mail.smtp.")) {
				emailProperties.put(name, System.getProperty(name));
			}
		}
		mailSession = Session.getInstance(emailProperties, null);
	}

	public MimeMessage createEmailMessage() throws MessagingException {
		emailMessage = new MimeMessage(mailSession);
		emailMessage.setFrom(new InternetAddress(fromEmail));
		// Each entry's toString is parsed as an address; a malformed one throws AddressException,
		// a MessagingException, before anything is sent.
		for (Object toEmail : toEmails) {
			emailMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmail.toString()));
		}
		emailMessage.setSubject(emailSubject);
		emailMessage.setText(emailBody);
		return emailMessage;
	}

	public void sendEmail() throws MessagingException {
		Transport.send(emailMessage);
	}
}
