package com.ibm.team.calm.foundation.common;

import com.ibm.team.calm.foundation.common.linking.ILocalProjectLink;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Provides a {@link ILocalProjectLink local project link} that enables clients to access the local location of an artifact, including connected links/backlinks.
 */
public interface ILocalLinkProvider {

    /**
     * Retrieves the {@link ILocalProjectLink} for the local project's (<code>linkTargetURI</code>) path mapping.
     * 
     * @param linkTargetURI the project location as a URL, not a local location of the project
     * @return A {@link ILocalProjectLink}
     * @throws TeamRepositoryException
     */
    public ILocalProjectLink getLocalProjectLink(String linkTargetURI) throws TeamRepositoryException;
}
