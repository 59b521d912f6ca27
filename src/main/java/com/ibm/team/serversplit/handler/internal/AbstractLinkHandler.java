package com.ibm.team.serversplit.handler.internal;

import com.ibm.team.repository.service.AbstractService;

/**
 * Abstract link handler implementation.
 */
public abstract class AbstractLinkHandler extends AbstractService {

}
