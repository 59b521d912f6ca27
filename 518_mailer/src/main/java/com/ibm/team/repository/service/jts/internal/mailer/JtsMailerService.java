/*
 * Routes each mail operation to one of two mailer services, which are looked up at call time
 * through getService. Every public method first calls isThisJazzTeamServer, which asks the server
 * description service whether this server provides core integration services. The method then
 * forwards its arguments unchanged to the internal mailer when the answer is true, or to the
 * compatibility mailer otherwise. No state is kept, so the check and the lookups are repeated on
 * every call. Return values and exceptions from the chosen service reach the caller as they are.
 */
package com.ibm.team.repository.service.jts.internal.mailer;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.MailSender;
import com.ibm.team.repository.service.compatibility.internal.mailer.ICompatibilityMailerService;

import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.Multipart;

/**
 * This service delegates all calls to either the compatibility service or the
 * internal one depending on what is this server.
 */
public class JtsMailerService extends AbstractService implements IMailerService
{

    /**
     * Returns the MailSender of whichever mailer the core-integration check selects, so the
     * default sender can differ between the two kinds of server.
     */
    @Override
    public MailSender getDefaultSender()
    {
        if (isThisJazzTeamServer()) {
            return getInternalMailerService().getDefaultSender();
        }
        
        return getCompatibilityMailerService().getDefaultSender();
    }

    /**
     * Reports the selected service's setting, not a combined one; mail can be enabled on one
     * service and disabled on the other.
     */
    @Override
    public boolean isMailEnabled()
    {
        if (isThisJazzTeamServer()) {
            return getInternalMailerService().isMailEnabled();
        }
        
        return getCompatibilityMailerService().isMailEnabled();
    }

    @Override
    public void sendMail(MailSender sender, String toAddress,
            String subject, String msg, String cc) throws MessagingException
    {
        if (isThisJazzTeamServer()) {
            getInternalMailerService().sendMail(sender, toAddress, subject, msg, cc);
        } else {
            getCompatibilityMailerService().sendMail(sender, toAddress, subject, msg, cc);
        }
    }

    @Override
    public void sendMailToContributor(MailSender sender, IContributorHandle toContributor,
            String subject, String msg, String cc) throws MessagingException
    {
        if (isThisJazzTeamServer()) {
            getInternalMailerService().sendMailToContributor(sender, toContributor, subject, msg, cc);
        } else {
            getCompatibilityMailerService().sendMailToContributor(sender, toContributor, subject, msg, cc);
        }
    }

    @Override
    public void sendMultipartMail(MailSender sender, String toAddress, String subject,
            Multipart msg, String cc) throws MessagingException
    {
        if (isThisJazzTeamServer()) {
            getInternalMailerService().sendMultipartMail(sender, toAddress, subject, msg, cc);
        } else {
            getCompatibilityMailerService().sendMultipartMail(sender, toAddress, subject, msg, cc);
        }
    }

    /**
     * The stream is passed on without being read here, so the selected service alone consumes it
     * and decides how partial failures are handled.
     */
    @Override
    public void sendRawMailAllOrNone(InputStream mailMessage)
            throws MessagingException, IOException
    {
        if (isThisJazzTeamServer()) {
            getInternalMailerService().sendRawMailAllOrNone(mailMessage);
        } else {
            getCompatibilityMailerService().sendRawMailAllOrNone(mailMessage);
        }        
    }

    @Override
    public void sendRawMail(InputStream mailMessage) throws MessagingException,
            IOException
    {
        if (isThisJazzTeamServer()) {
            getInternalMailerService().sendRawMail(mailMessage);
        } else {
            getCompatibilityMailerService().sendRawMail(mailMessage);
        }
    }

    ////////////////////////////////////////////////////////
    // Helper methods
    ////////////////////////////////////////////////////////
    
    protected IServerDescriptionService getServerDescriptionService()
    {
        // Each helper calls getService again on every invocation, and the cast relies on the
        // registered service implementing the requested interface.
        return (IServerDescriptionService) getService(IServerDescriptionService.class);
    }

    protected ICompatibilityMailerService getCompatibilityMailerService()
    {
        return (ICompatibilityMailerService) getService(ICompatibilityMailerService.class);
    }
    
    protected IInternalMailerService getInternalMailerService()
    {
        return (IInternalMailerService) getService(IInternalMailerService.class);
    }
    
    /**
     * @return true if this server provides the core integration services.
     */
    protected boolean isThisJazzTeamServer() {
        // The result is not cached, so the routing decision is made afresh for each mail call.
        return getServerDescriptionService().providesCoreIntegrationServices();
    }
}
