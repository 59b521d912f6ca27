/*
 * Turns stored metric updates into plain-text mail notifications. notify filters each key and JSON
 * value by configured recipients, an allowed metric type, the mailer's running state and a
 * "type:status" category. createMessage then builds the headers and body, which are handed to the
 * mailer. The only mutable state is a flag that keeps the disabled-mailer warning to one log entry
 * per outage.
 */
package com.ibm.team.jis.lqe.notifications;

import com.ibm.team.jis.lqe.config.INotificationConfig;
import com.ibm.team.jis.lqe.metrics.IMetricFormatter;
import com.ibm.team.jis.lqe.metrics.MetricFormatterFactory;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.DateUtil;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.mail.internet.MimeUtility;

import org.apache.http.Consts;
import org.apache.log4j.Logger;

public class Notifier implements INotifier {

    final IMailer _mailer;
    final INotificationConfig _config; 

    private static Logger logger = Logger.getLogger(Notifier.class);

    private boolean loggedMailerDisabled = false;

    /**
     * Metric types, read from the key's type parameter, that may produce mail at all. Any other
     * type is dropped before the mailer is contacted.
     */
    protected static final Set<String> ENABLED_METRICS = new HashSet<String>();
    static {
        ENABLED_METRICS.add("changelog"); //$NON-NLS-1$
        ENABLED_METRICS.add("initialindex"); //$NON-NLS-1$
        ENABLED_METRICS.add("reindex"); //$NON-NLS-1$
        ENABLED_METRICS.add("remove"); //$NON-NLS-1$
        ENABLED_METRICS.add("backup"); //$NON-NLS-1$
        ENABLED_METRICS.add("restore"); //$NON-NLS-1$
        ENABLED_METRICS.add("diagnostic"); //$NON-NLS-1$
    }

    public Notifier(INotificationConfig config, IMailer mailer) {
        if (config == null) {
            throw new IllegalArgumentException("config must not be null"); //$NON-NLS-1$
        }
        this._config = config;
        this._mailer = mailer;
    }
    
    public void notify(String key, Object value) throws IOException {
        // Values that are not strings are ignored without error, because the content is parsed as
        // JSON text below.
        if (key == null || value == null || !(value instanceof String)) {
            return;
        }
        // Read on every call, so configuration changes apply to the next notification. No
        // recipients or no categories means nothing is sent.
        Set<String> recipients = _config.getRecipients();
        Set<String> categories = _config.getCategories();
        if (recipients.isEmpty() || categories.isEmpty()) {
            return;
        }
        String type = StorageKeyFactory.getParamFromKey(key, "type"); //$NON-NLS-1$
        if (!ENABLED_METRICS.contains(type)) {
            return;
        }
        // Asks the mail service for its status on each notification that passes the filters. An
        // IOException here propagates unwrapped, because it is outside the try block.
        if (_mailer.isMailerEnabled()) { 
            if (loggedMailerDisabled) {
                loggedMailerDisabled = false; // allow a new warning if the mailer gets disabled again
            }
        } else {
            // warn admin only once while the mailer stays disabled
            if (!loggedMailerDisabled) {
                logger.error(MessageFormat.format(Messages.getServerString("JTS.Mailer.Disabled"), "Jazz Team Server")); //$NON-NLS-1$ //$NON-NLS-2$
                loggedMailerDisabled = true;
            }
            return;
        }
              
        try {            
            JSONObject json = JSONObject.parse(new StringReader((String) value));
            JSONObject base = (JSONObject) json.get("basemetric"); //$NON-NLS-1$
            // A status inside basemetric wins. The top-level status is used only when the
            // basemetric object is absent.
            String status = base == null ? (String) json.get("status") : (String) base.get("status"); //$NON-NLS-1$ //$NON-NLS-2$
            if (null == status) {
                return;
            }
            // For example, type "backup" with status "failed" gives "backup:failed", and mail is
            // sent only if that exact string is among the configured categories.
            String category = MessageFormat.format("{0}:{1}", type, status); //$NON-NLS-1$
            if (categories.contains(category)) {
                String message = createMessage(recipients, key, json);
                _mailer.send(message);
            }
        } catch (Exception e) {
            // Parse, format and send failures, including an IOException thrown by send, all leave
            // wrapped in a new IOException.
            throw new IOException(e);
        }
    }

    private String createMessage(Set<String> recipients, String key, JSONObject json) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Iterator<String> i = recipients.iterator(); i.hasNext();) {
            // Each address is MIME-encoded separately, which leaves plain ASCII unchanged. The
            // encoded addresses are joined with comma and space, e.g. "a@x, b@y".
            sb.append(MimeUtility.encodeText(i.next(), Consts.UTF_8.toString(), null));
            if (i.hasNext()) {
                sb.append(", "); //$NON-NLS-1$
            }
        }
        String to = sb.toString();
        // This costs another status request. It returns null when that fails or no from value
        // exists, and the From header is then left out.
        String from = _mailer.getDefaultFromValue();
        if (null != from) {
        	from = MimeUtility.encodeText(from, Consts.UTF_8.toString(), null);
        }
            
        String date = MimeUtility.encodeText(DateUtil.formatTimeRFC822(new Date(System.currentTimeMillis())), Consts.UTF_8.toString(), null);
        // The formatter picked for this key and JSON supplies both the subject title and the body
        // text.
        IMetricFormatter formatter = MetricFormatterFactory.getFormatter(key, json);
        // Only the title is encoded, and the "[LQE] " prefix stays plain.
        String subject = MessageFormat.format("[LQE] {0}", MimeUtility.encodeText(formatter.titleAsText(), Consts.UTF_8.toString(), null)); //$NON-NLS-1$
        // The body is inserted unencoded, matching the 8bit UTF-8 declaration in the headers.
        String body = formatter.detailsAsText();
        // The two templates differ only by the From line, which shifts the placeholder numbers of
        // every later field by one.
        String message = from == null ? (
        	MessageFormat.format(
	            "To: {0}\r\n" //$NON-NLS-1$
	                + "Date: {1}\r\n" //$NON-NLS-1$
	                + "Subject: {2}\r\n" //$NON-NLS-1$
	                + "Content-Type:text/plain; charset=UTF-8" + "\r\n" //$NON-NLS-1$ //$NON-NLS-2$
	                + "Content-Transfer-Encoding:8bit" + "\r\n" //$NON-NLS-1$ //$NON-NLS-2$
	                + "{3}", //$NON-NLS-1$
	            	to, date, subject, body)
        	) : (
        		            		MessageFormat.format(
        		            	            "To: {0}\r\n" //$NON-NLS-1$
        		            	                + "From: {1}\r\n" //$NON-NLS-1$
        		            	                + "Date: {2}\r\n" //$NON-NLS-1$
        		            	                + "Subject: {3}\r\n" //$NON-NLS-1$
        		            	                + "Content-Type:text/plain; charset=UTF-8" + "\r\n" //$NON-NLS-1$ //$NON-NLS-2$
        		            	                + "Content-Transfer-Encoding:8bit" + "\r\n" //$NON-NLS-1$ //$NON-NLS-2$
        		            	                + "{4}", //$NON-NLS-1$
        		            	            	to, from, date, subject, body)
            		);
        return message;
    }
}
