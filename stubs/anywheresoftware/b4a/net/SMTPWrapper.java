// Stand-in for the B4A Net library class SMTPWrapper, written from the app's call sites (spotwallaservice._sendemail).
// Mail is built and sent with jakarta.mail (org.eclipse.angus:angus-mail).
package anywheresoftware.b4a.net;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import java.util.ArrayList;
import java.util.Properties;

public class SMTPWrapper {
    private String server, user, password, eventName;
    private int port;
    private final List to = new List();
    private String subject = "", body = "";
    private boolean htmlBody, useSSL, startTLS;
    private final ArrayList<java.io.File> attachments = new ArrayList<>();

    public void Initialize(String server, int port, String user, String password, String eventName) {
        this.server = server;
        this.port = port;
        this.user = user;
        this.password = password;
        this.eventName = eventName;
        to.Initialize();
    }

    /** The recipients of the next message. */
    public List getTo() {
        return to;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setHtmlBody(boolean html) {
        htmlBody = html;
    }

    /** Connect with SSL from the start (smtps). */
    public void setUseSSL(boolean ssl) {
        useSSL = ssl;
    }

    /** Connect in plain text, then switch with STARTTLS (takes precedence over UseSSL). */
    public void setStartTLSMode(boolean startTLS) {
        this.startTLS = startTLS;
    }

    public void AddAttachment(String dir, String fileName) {
        attachments.add(new java.io.File(dir, fileName));
    }

    /** Sends the message on a background thread, then raises MessageSent(Success) on the main thread. */
    public void Send(final BA ba) {
        final MimeMessage message;
        final Transport transport;
        try {
            Session session = Session.getInstance(properties());
            transport = session.getTransport(useSSL && !startTLS ? "smtps" : "smtp");
            message = build(session);
        } catch (Exception e) {
            clear();
            done(ba, e);
            return;
        }
        clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    transport.connect(server, port, user.isEmpty() ? null : user, user.isEmpty() ? null : password);
                    try {
                        transport.sendMessage(message, message.getAllRecipients());
                    } finally {
                        transport.close();
                    }
                } catch (Exception e) {
                    error = e;
                }
                done(ba, error);
            }
        }).start();
    }

    private Properties properties() {
        String p = useSSL && !startTLS ? "mail.smtps." : "mail.smtp.";
        Properties props = new Properties();
        props.put(p + "host", server);
        props.put(p + "port", String.valueOf(port));
        props.put(p + "auth", String.valueOf(!user.isEmpty()));
        props.put(p + "connectiontimeout", "30000");
        props.put(p + "timeout", "30000");
        if (startTLS) {
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", "true");
        }
        return props;
    }

    private MimeMessage build(Session session) throws Exception {
        MimeMessage m = new MimeMessage(session);
        m.setFrom(new InternetAddress(user));
        for (Object address : to.getObject())
            m.addRecipient(Message.RecipientType.TO, new InternetAddress(String.valueOf(address).trim()));
        m.setSubject(subject, "UTF-8");
        MimeMultipart parts = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body, "UTF-8", htmlBody ? "html" : "plain");
        parts.addBodyPart(text);
        for (java.io.File f : attachments) {
            MimeBodyPart a = new MimeBodyPart();
            a.attachFile(f);
            parts.addBodyPart(a);
        }
        m.setContent(parts);
        m.saveChanges();
        return m;
    }

    /** Recipients, attachments and body are cleared for the next message. */
    private void clear() {
        to.Initialize();
        attachments.clear();
        body = "";
    }

    private void done(BA ba, Exception error) {
        if (error != null)
            ba.setLastException(error);
        if (eventName != null && eventName.length() > 0)
            ba.raiseEventFromDifferentThread(this, null, 0, eventName + "_messagesent", false, new Object[] {error == null});
    }
}
