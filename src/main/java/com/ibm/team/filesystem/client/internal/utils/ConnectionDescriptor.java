/*
 * Holds a repository id and URI and a connection handle as public final fields, set once by either
 * constructor. Equality and hashing use the id and the connection's item id only.
 */
package com.ibm.team.filesystem.client.internal.utils;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IContextHandle;

/**
 * Names a connection (a workspace or a baseline) of a repository: the repository's id and URI and
 * the handle of the connection. Two descriptors are equal when they name the same repository and
 * the same connection item.
 */
public class ConnectionDescriptor {

    public final UUID id;

    /**
     * The URI takes no part in equals or hashCode, so descriptors differing only in URI are equal.
     */
    public final String uri;

    public final IContextHandle connectionHandle;

    public ConnectionDescriptor(UUID repositoryId, String repositoryUri, IContextHandle connectionHandle) {
        this.id = repositoryId;
        this.uri = repositoryUri;
        this.connectionHandle = connectionHandle;
    }

    public ConnectionDescriptor(IConnection connection) {
        // Reads the repository id, URI and context handle from the connection, which must not be
        // null.
        this(connection.teamRepository().getId(), connection.teamRepository().getRepositoryURI(), connection.getContextHandle());
    }

    public UUID getRepositoryId() {
        return id;
    }

    public String getRepositoryUri() {
        return uri;
    }

    public IContextHandle getConnectionHandle() {
        return connectionHandle;
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        // Uses the item id rather than the handle itself, since equals compares handles with
        // sameItemId.
        result = prime * result + ((connectionHandle == null) ? 0 : connectionHandle.getItemId().hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ConnectionDescriptor))
            return false;
        ConnectionDescriptor other = (ConnectionDescriptor) obj;
        // Two null ids count as equal; a null id never equals a non-null one.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        // The connection handles must either both be null or name the same item.
        if (connectionHandle == null) {
            if (other.connectionHandle != null)
                return false;
        } else if (other.connectionHandle == null || !connectionHandle.sameItemId(other.connectionHandle))
            return false;
        return true;
    }
}
