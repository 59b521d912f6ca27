/*
 * Accepts a POST whose body is a raw mail message and sends it through the repository mailer
 * service, but only for callers holding the "JazzAdmins" permission. Mail failures are mapped to
 * HTTP error statuses instead of being thrown.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.service.IJRSMailerService;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.internet.ParseException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Mailer Service implementation.
 */
public class JRSMailerService extends TeamRawService implements IJRSMailerService {
    
    @Override
    public void perform_POST(String uuidString, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        
        try {
            IPermissionService permService = getService(IPermissionService.class);
            // Checked before the body is read, so a caller without the permission gets 403 and no
            // mail is sent.
            permService.assertPermission("JazzAdmins");
            IMailerService mailerService = getService(IMailerService.class);
            // The request body is handed over as a stream, and the message is sent as given.
            mailerService.sendRawMail(req.getInputStream());
            // 200 is set only after sendRawMail returns without throwing.
            resp.setStatus(HttpServletResponse.SC_OK);
        }
        catch (PermissionDeniedException e) {
            // The 10004 code is sent in an extra header alongside the 403.
            resp.setHeader("X-Extended-Error-Code", "10004");                    
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);    
        }
        catch (ParseException e) {
            // A malformed message gets 400. ParseException, SendFailedException and
            // AuthenticationFailedException all extend MessagingException in JavaMail. Their
            // handlers must stay ahead of the general one below, or these failures would be
            // answered with 500.
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);                    
        }
        catch (SendFailedException e) {
            // SMTP address or domain doesn't exist on the server
            resp.sendError(HttpServletResponse.SC_BAD_GATEWAY);                                
        }
        catch (AuthenticationFailedException e) {
            // SMTP server requires authentication of user and it failed.
            resp.sendError(HttpServletResponse.SC_BAD_GATEWAY);            
        }
        catch (MessagingException e) {
            // no or invalid domain on from address
            // invalid header, etc
            getLog().error("MessagingException sending mail", e);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
