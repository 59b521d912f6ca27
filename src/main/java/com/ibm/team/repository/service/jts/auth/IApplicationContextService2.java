package com.ibm.team.repository.service.jts.auth;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Adds the non-localized counterpart of getFullApplicationName. ApplicationContextService
 * implements this alongside IApplicationContextService.
 */
public interface IApplicationContextService2 {
    
    /**
     * Returns the application's non-localized full name (if registered) for the current context. If
     * the application has not been registered or the application cannot provide an
     * application name of its own, the value <code>null</code> is returned.
     * 
     * @return the application's name if the application has registered with the repository
     *         and the application can provide its own name or <code>null</code> otherwise
     * @throws TeamRepositoryException
     */
    String getNonLocalizedApplicationName()
    throws TeamRepositoryException;

}
