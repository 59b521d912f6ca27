package com.ibm.team.repository.service.jts.internal.mailer;

import com.ibm.team.repository.service.IMailerService;

/**
 * JTS Mailer service. Used internally by the server.
 */
public interface IInternalMailerService extends IMailerService
{
    // All methods are in IMailerService
}
