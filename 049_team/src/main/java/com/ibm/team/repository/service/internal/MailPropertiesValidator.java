package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.eclipse.core.runtime.IStatus;

/**
 * This validator looks at the mail notification properties and ensures
 * that they are valid properties to control the flow of mail.
 *
 */
public class MailPropertiesValidator extends AbstractRepositoryConfigurationPropertyValidator {

    /**
     * Validates the mail properties. Unless <code>fast</code> is set, and if
     * no errors were found, the SMTP server is also contacted.
     */
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
        /* Some basic property validation */
        Map<String, IStatus> status = doSimpleValidation(properties);

        /* Validation that requires expensive accesses to the server */
        boolean noErrors = true;
        // Only ERROR severity blocks the server check; warnings such as a missing password still
        // allow it.
        for (IStatus s : status.values()) {
            if (s.getSeverity() == IStatus.ERROR) {
                noErrors = false;
                break;
            }
        }

        // With fast set, or after any error, no connection is attempted.
        if (noErrors && !fast) {
            doServerValidation(status, properties);
        }

        return status;
    }


    /**
     * @param status
     * @param properties
     */
    private void doServerValidation(Map<String, IStatus> status, Map<String, Object> properties) {

        // When mail is disabled no connection is attempted, even though the simple checks passed.
        Boolean mailEnabled = (Boolean) properties.get("notification.mail.enabled"); //$NON-NLS-1$
        if (mailEnabled == null || !mailEnabled) {
            return;
        }

        String server = (String) properties.get("notification.mail.smtp.server"); //$NON-NLS-1$
        // This point is reached only without errors, so port is non-null and not negative, and
        // server is non-empty.
        Integer port = (Integer) properties.get("notification.mail.smtp.server.port"); //$NON-NLS-1$
        String username = (String) properties.get("notification.mail.smtp.user"); //$NON-NLS-1$
        String password = (String) properties.get("notification.mail.smtp.password"); //$NON-NLS-1$
        Boolean useTLS = (Boolean) properties.get("notification.mail.smtp.starttls"); //$NON-NLS-1$

        Session session = MailerService.createSession(server, port, useTLS);
        try {
            // The transport is connected only to prove the settings work, then closed at once.
            Transport transport = MailerService.getConnectedTransport(session, server, username, password);
            transport.close();
        } catch (NoSuchProviderException e) {
            String message = NLS.bind(Messages.getClientString("_NoId.MailPropertiesValidator.SMTPProviderNotValid"), new Object[] { e.getMessage() }); //$NON-NLS-1$
            status.put("notification.mail.enabled", createWarning(message)); //$NON-NLS-1$
        } catch (AuthenticationFailedException e) {
            String message = NLS.bind(Messages.getClientString("_NoId.MailPropertiesValidator.AuthenticationProblem"), new Object[] { e.getMessage() }); //$NON-NLS-1$
            // An authentication failure is an error on the user name but only a warning on the
            // password.
            status.put("notification.mail.smtp.user", createError(message)); //$NON-NLS-1$
            status.put("notification.mail.smtp.password", createWarning(message)); //$NON-NLS-1$
        } catch (MessagingException e) {
            String message = NLS.bind(Messages.getClientString("_NoId.MailPropertiesValidator.ServerCouldNotBeContacted"), new Object[] { e.getMessage() }); //$NON-NLS-1$
            // Any other messaging failure is reported only as a warning on the server.
            status.put("notification.mail.smtp.server", createWarning(message)); //$NON-NLS-1$
        }
    }


    /**
     * @return the message to display when a required property is missing.
     */
    private String getRequiredPropertyMessage() {
        return Messages.getClientString("_NoId.MailPropertiesValidator.RequiredPropertyMissing"); //$NON-NLS-1$
    }

    /**
     * Perform some basic validation of properties such as the address formats
     * and non-empty values that are required.
     *
     * @param properties
     * @return the statuses of the invalid properties, keyed by property name
     */
    private Map<String, IStatus> doSimpleValidation(Map<String, Object> properties) {
        /* first some basic ensure-we-have-a-value-for-required-properties validation */
        Map<String, IStatus> allStatus = new HashMap<String, IStatus>();

        /* Ensure that the port is set and not negative */
        Integer port = (Integer) properties.get("notification.mail.smtp.server.port"); //$NON-NLS-1$
        // A missing port is an error. Zero passes; only negative values are rejected here.
        if (port == null) {
            String message = NLS.bind(getRequiredPropertyMessage(), new Object[]{ "notification.mail.smtp.server.port" }); //$NON-NLS-1$
            allStatus.put("notification.mail.smtp.server.port", createError(message)); //$NON-NLS-1$
        } else if (port < 0) {
            allStatus.put("notification.mail.smtp.server.port", createError(Messages.getClientString("_NoId.MailPropertiesValidator.InvalidSMTPPort"))); //$NON-NLS-1$ //$NON-NLS-2$
        }

        /* Check if the whitelist is empty, if it is, raise a warning if we are in restrictive mode*/
        Boolean restrictToWhitelist = (Boolean) properties.get("notification.mail.restrict_to_whitelist"); //$NON-NLS-1$
        String whitelist = (String) properties.get("notification.mail.whitelist"); //$NON-NLS-1$
        // Checked even when mail is disabled. A whitespace-only whitelist counts as empty, and
        // this yields only a warning.
        if (restrictToWhitelist != null && restrictToWhitelist && (whitelist == null || whitelist.trim().length() == 0)) {
            allStatus.put("notification.mail.whitelist", createWarning(Messages.getClientString("_NoId.MailPropertiesValidator.WhitelistIsEmpty"))); //$NON-NLS-1$ //$NON-NLS-2$
        }

        Boolean mailEnabled = (Boolean) properties.get("notification.mail.enabled"); //$NON-NLS-1$
        if (mailEnabled == null || !mailEnabled) {
            /* nothing to do if mail is not enabled */
        } else {
            /* mail is enabled */

            /* Ensure the SMTP server has been filled in */
            String server = (String) properties.get("notification.mail.smtp.server"); //$NON-NLS-1$
            // Unlike user, password and from address, the server is not trimmed, so only null or
            // "" fail.
            if (server == null || server.length() == 0) {
                /* server is missing or empty */
                String message = NLS.bind(getRequiredPropertyMessage(), new Object[] { "notification.mail.smtp.server" }); //$NON-NLS-1$
                allStatus.put("notification.mail.smtp.server", createError(message)); //$NON-NLS-1$
            }

            /* ensure that if a user name was given that we have the password */
            String username = (String) properties.get("notification.mail.smtp.user"); //$NON-NLS-1$
            // Blank user names and passwords are treated as absent. A password without a user name
            // gives no status.
            if (username != null && username.trim().length() == 0) {
                username = null;
            }
            String password = (String) properties.get("notification.mail.smtp.password"); //$NON-NLS-1$
            if (password != null && password.trim().length() == 0) {
                password = null;
            }
            if (username != null && password == null) {
                IStatus warning = createWarning(Messages.getClientString("_NoId.MailPropertiesValidator.PasswordIsMissing")); //$NON-NLS-1$
                allStatus.put("notification.mail.smtp.password", warning); //$NON-NLS-1$
            }

            /* check the from address */
            String fromAddress = (String) properties.get("notification.mail.from"); //$NON-NLS-1$

            if (fromAddress == null || fromAddress.trim().length() == 0) {
                IStatus error = createError(Messages.getClientString("_NoId.MailPropertiesValidator.FromAddressMissing")); //$NON-NLS-1$
                allStatus.put("notification.mail.from", error); //$NON-NLS-1$
            } else {
                try {
                    // The constructor parses the address and validate applies stricter checks.
                    // Either one throws AddressException, whose message is shown to the user.
                    InternetAddress addr = new InternetAddress(fromAddress);
                    addr.validate();
                } catch (AddressException e) {
                    IStatus error = createError(NLS.bind(Messages.getClientString("_NoId.MailPropertiesValidator.InvalidAddressFormat"), new Object[] { e.getMessage() })); //$NON-NLS-1$
                    allStatus.put("notification.mail.from", error); //$NON-NLS-1$
                }
            }
        }
        // An empty map means no problems were found.
        return allStatus;
    }
}
