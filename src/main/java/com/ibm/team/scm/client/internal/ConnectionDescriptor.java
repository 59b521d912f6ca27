package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IContextHandle;

/**
 * Names a connection (a workspace or a baseline) of a repository, as the scm client's flow tables
 * and collaborations give it: the repository's id and URI and the handle of the connection. The
 * fields, accessors and equality are those of the file system client's descriptor, which this one
 * is.
 */
public class ConnectionDescriptor extends com.ibm.team.filesystem.client.internal.utils.ConnectionDescriptor {

    public ConnectionDescriptor(UUID repositoryId, String repositoryUri, IContextHandle connectionHandle) {
        super(repositoryId, repositoryUri, connectionHandle);
    }
}
