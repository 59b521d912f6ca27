/*
 * Validates mail configuration properties in two stages: offline checks of single values, then
 * optionally a live SMTP connection. The three-argument validateProperties first consults
 * shouldValidate, then runs doSimpleValidation to build a map from property key to IStatus. Only
 * when that map holds no ERROR and quick validation was not requested does doServerValidation
 * connect with MailerService's helpers, adding entries to the same map. The two-argument form
 * always throws, so callers must supply the extra map. Keys absent from the returned map passed
 * the checks.
 */
package com.ibm.team.repository.service.jts.internal.mailer;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.jts.internal.mailer.nls.Messages;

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

public class MailPropertiesValidator extends AbstractRepositoryConfigurationPropertyValidator
{
    @Override
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean performQuickValidation, Map<String, Object> newProperties)
    {
        // Starts empty so that a skipped validation returns an empty map rather than null.
        Map<String, IStatus> status = new HashMap<String, IStatus>();
        if (shouldValidate(properties, performQuickValidation, newProperties))
        {   
            // Do simple, non server connection checks to determine if it is
            // worth attempting to connect to the server with the properties
            status = doSimpleValidation(properties);
            
            // if there are no existing errors then we can attempt to connect to the server
            boolean noErrors = true;
            // One ERROR entry is enough to block the connection attempt, hence the break; entries
            // of other severities still let it go ahead.
            for (IStatus s : status.values())
            {
                if (s.getSeverity() == IStatus.ERROR)
                {
                    noErrors = false;
                    break;
                }
            }
        
            // Quick validation never touches the network, even when every simple check passed.
            if (noErrors && !performQuickValidation)
            {
                doServerValidation(status, properties);
            }
        }
        
        return status;
    }
   
    @Override
    public Map<String, IStatus> validateProperties(Map<String, Object> properties,
            boolean performQuickValidation)
    {
        throw new UnsupportedOperationException("Service dependencies are needed to validate the configuration properties for " + this.getClass().getName()); //$NON-NLS-1$
    }
    
    ///////////////////////////////////
    // Helper methods
    ///////////////////////////////////
    
    private void doServerValidation(Map<String, IStatus> status, Map<String, Object> properties)
    {
        // A missing flag counts as disabled; the null check guards the Boolean unboxing, and a
        // value of another type would throw ClassCastException on the cast.
        Boolean mailEnabled = (Boolean) properties.get("notification.mail.enabled"); //$NON-NLS-1$
        if (mailEnabled != null && mailEnabled)
        {
            String server = (String) properties.get("notification.mail.smtp.server"); //$NON-NLS-1$
            Integer port = (Integer) properties.get("notification.mail.smtp.server.port"); //$NON-NLS-1$
            String username = (String) properties.get("notification.mail.smtp.user"); //$NON-NLS-1$
            String password = (String) properties.get("notification.mail.smtp.password"); //$NON-NLS-1$
            Boolean useTLS = (Boolean) properties.get("notification.mail.smtp.starttls"); //$NON-NLS-1$
            
            // Connecting and immediately closing tests only reachability and credentials, using
            // the same static helpers as MailerService; no message is sent.
            Session session = MailerService.createSession(server, port, useTLS);
            try
            {
                Transport t = MailerService.getConnectedTransport(session, server, username, password);
                // A failure in close is also a MessagingException, so it lands in the generic
                // handler below and is reported against the server.
                t.close();
            }
            catch (NoSuchProviderException e)
            {
                // This handler and the authentication one must come before the MessagingException
                // handler, because both exceptions are subclasses of it.
                String message = NLS.bind(Messages.getClientString("_NoId.MailPropertiesValidator.SMTPProviderNotValid"), e.getMessage()); //$NON-NLS-1$
                status.put("notification.mail.enabled", createWarning(message)); //$NON-NLS-1$
            }
            catch (AuthenticationFailedException e)
            {
                // Authentication failed. Flag the user as an error
                // and the password as a warning
                String message = NLS.bind(Messages.getClientString("_NoId.MailPropertiesValidator.AuthenticationProblem"), e.getMessage()); //$NON-NLS-1$
                // The user gets an ERROR while the password only gets a warning, so a bad login
                // marks the user as the failing property.
                status.put("notification.mail.smtp.user", createError(message)); //$NON-NLS-1$
                status.put("notification.mail.smtp.password", createWarning(message)); //$NON-NLS-1$
            }
            catch (MessagingException e)
            {
                // Could not contact the server, flag a warning
                String message = NLS.bind(Messages.getClientString("_NoId.MailPropertiesValidator.ServerCouldNotBeContacted"), e.getMessage()); //$NON-NLS-1$
                status.put("notification.mail.smtp.server", createWarning(message)); //$NON-NLS-1$
            }
        }
    }
    
    private String getRequiredPropertyMessage()
    {
        return Messages.getClientString("_NoId.MailPropertiesValidator.RequiredPropertyMissing"); //$NON-NLS-1$
    }
    
    private Map<String, IStatus> doSimpleValidation(Map<String, Object> properties)
    {
        Map<String, IStatus> allStatus = new HashMap<String, IStatus>();
        
        // A null port is a missing required value, and a negative port is invalid. Zero and every
        // positive value pass, with no upper bound: 0 passes, -1 fails.
        Integer port = (Integer) properties.get("notification.mail.smtp.server.port"); //$NON-NLS-1$
        if (port == null)
        {
            String message = NLS.bind(getRequiredPropertyMessage(), "notification.mail.smtp.server.port"); //$NON-NLS-1$
            allStatus.put("notification.mail.smtp.server.port", createError(message)); //$NON-NLS-1$
        }
        else if (port < 0)
            allStatus.put("notification.mail.smtp.server.port", createError(Messages.getClientString("_NoId.MailPropertiesValidator.InvalidSMTPPort"))); //$NON-NLS-1$ //$NON-NLS-2$
        
        Integer reuseTransportNoop = (Integer) properties.get("notification.mail.reuse_transport_noop"); //$NON-NLS-1$
        if (reuseTransportNoop == null)
        {
            String message = NLS.bind(getRequiredPropertyMessage(), "notification.mail.reuse_transport_noop"); //$NON-NLS-1$
            allStatus.put("notification.mail.reuse_transport_noop", createError(message)); //$NON-NLS-1$
        }
        else if (reuseTransportNoop < -1 || reuseTransportNoop == 0)
            allStatus.put("notification.mail.reuse_transport_noop", createError(Messages.getClientString("MailPropertiesValidator.InvalidReuseTransportNoop"))); //$NON-NLS-1$ //$NON-NLS-2$

        Boolean restrictToWhitelist = (Boolean) properties.get("notification.mail.restrict_to_whitelist"); //$NON-NLS-1$
        String whitelist = (String) properties.get("notification.mail.whitelist"); //$NON-NLS-1$
        // The whitelist is checked only when restriction is on; whitespace-only text counts as
        // empty, and the result is a warning, not an error.
        if (restrictToWhitelist != null && restrictToWhitelist)
        {
            if (whitelist == null || whitelist.trim().length() == 0)
                allStatus.put("notification.mail.whitelist", createWarning(Messages.getClientString("_NoId.MailPropertiesValidator.WhitelistIsEmpty"))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        Boolean mailEnabled = (Boolean) properties.get("notification.mail.enabled"); //$NON-NLS-1$
        // The remaining checks run only for enabled mail, so a disabled configuration without
        // server or from address produces no entries for them.
        if (mailEnabled != null && mailEnabled)
        {            
            String server = (String) properties.get("notification.mail.smtp.server"); //$NON-NLS-1$
            // Unlike the user, password and from address, the server name is not trimmed, so a
            // name made only of spaces passes here.
            if (server == null || server.length() == 0)
            {
                String message = NLS.bind(getRequiredPropertyMessage(), "notification.mail.smtp.server"); //$NON-NLS-1$
                allStatus.put("notification.mail.smtp.server", createError(message)); //$NON-NLS-1$
            }
            
            String username = (String) properties.get("notification.mail.smtp.user"); //$NON-NLS-1$
            // Blank user and password values are normalised to null, so "  " is treated the same
            // as absent in the pairing check below.
            if (username != null && username.trim().length() == 0)
                username = null;
            
            String password = (String) properties.get("notification.mail.smtp.password"); //$NON-NLS-1$
            if (password != null && password.trim().length() == 0)
                password = null;
            
            // A user without a password yields a warning, while a password without a user is not
            // flagged at all.
            if (username != null && password == null)
            {
                IStatus associatedStatus = createWarning(Messages.getClientString("_NoId.MailPropertiesValidator.PasswordIsMissing")); //$NON-NLS-1$
                allStatus.put("notification.mail.smtp.password", associatedStatus); //$NON-NLS-1$
            }
                        
            // Check that from address is valid
            String fromAddress = (String) properties.get("notification.mail.from"); //$NON-NLS-1$
            // A blank or missing from address is an error. Otherwise InternetAddress parses it,
            // and validate applies stricter syntax rules; the parser's message is bound into the
            // status text.
            if (fromAddress != null && fromAddress.trim().length() != 0)
            {
	            try
	            {
	                InternetAddress addr = new InternetAddress(fromAddress);
	                addr.validate();
	            }
	            catch (AddressException e)
	            {
	                IStatus associatedStatus = createError(NLS.bind(Messages.getClientString("_NoId.MailPropertiesValidator.InvalidAddressFormat"), e.getMessage())); //$NON-NLS-1$
	                allStatus.put("notification.mail.from", associatedStatus); //$NON-NLS-1$
	            }
            }
            else
            {
                IStatus associatedStatus = createError(Messages.getClientString("_NoId.MailPropertiesValidator.FromAddressMissing")); //$NON-NLS-1$
                allStatus.put("notification.mail.from", associatedStatus); //$NON-NLS-1$
            }
        }
        
        // The map can be empty, and it is mutated further by doServerValidation when the
        // connection test runs.
        return allStatus;
    }
}
