/*
 * Adds a component handle to the repository and connection of ConnectionDescriptor. Equality and
 * hashing extend the parent's, comparing the component by item id.
 */
package com.ibm.team.filesystem.client.internal.utils;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;

/**
 * Names a configuration: a component as seen through a connection (a workspace or a baseline) of a
 * repository. Two descriptors are equal when they name the same repository, connection item and
 * component item.
 */
public class ConfigurationDescriptor extends ConnectionDescriptor {

    /**
     * May be null; two descriptors with null components match each other only.
     */
    public final IComponentHandle componentHandle;

    public ConfigurationDescriptor(UUID repositoryId, String repositoryUri, IContextHandle connectionHandle, IComponentHandle componentHandle) {
        super(repositoryId, repositoryUri, connectionHandle);
        this.componentHandle = componentHandle;
    }

    public ConfigurationDescriptor(IConnection connection, IComponentHandle componentHandle) {
        super(connection);
        this.componentHandle = componentHandle;
    }

    public IComponentHandle getComponentHandle() {
        return componentHandle;
    }

    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Hashes the item id only, matching the sameItemId comparison in equals, so handles of one
        // item in different states hash alike.
        result = prime * result + ((componentHandle == null) ? 0 : componentHandle.getItemId().hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The parent checks the repository id and connection item first, so only the component is
        // left to compare below.
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof ConfigurationDescriptor))
            return false;
        ConfigurationDescriptor other = (ConfigurationDescriptor) obj;
        // Both components null count as equal; otherwise both must be present and name the same
        // item.
        if (componentHandle == null) {
            if (other.componentHandle != null)
                return false;
        } else if (other.componentHandle == null || !componentHandle.sameItemId(other.componentHandle))
            return false;
        return true;
    }
}
