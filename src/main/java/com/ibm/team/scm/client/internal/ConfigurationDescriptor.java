/*
 * Extends a connection descriptor with a component handle, so that a descriptor names one
 * component within a connection. The repository identity and connection handle come from
 * ConnectionDescriptor, and the component is added to equality and hashing by item id.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;

public class ConfigurationDescriptor extends ConnectionDescriptor implements IConfigurationDescriptor {

    public ConfigurationDescriptor(UUID repositoryId, String repositoryUri, IContextHandle connectionHandle, IComponentHandle componentHandle) {
        super(repositoryId, repositoryUri, connectionHandle);
        this.componentHandle = componentHandle;
    }
    
    /**
     * Adds 31 times the parent hash to the component's item-id hash, using 0 when there is no
     * component, so equal descriptors hash alike.
     */
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((componentHandle == null) ? 0 : componentHandle.getItemId().hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The parent's checks run first, so the repository and connection must already match
        // before the component is compared.
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof IConfigurationDescriptor))
            return false;
        final IConfigurationDescriptor other = (IConfigurationDescriptor) obj;
        // A null handle equals only a null handle; otherwise handles match by item id alone, so
        // different handle objects for one component compare equal.
        if (componentHandle == null) {
            if (other.getComponentHandle() != null)
                return false;
        } else if (!componentHandle.sameItemId(other.getComponentHandle()))
            return false;
        return true;
    }

    public IComponentHandle getComponentHandle() {
        return componentHandle;
    }

    @Override
    public IContextHandle getConnectionHandle() {
        return connectionHandle;
    }

    @Override
    public UUID getRepositoryId() {
        return id;
    }

    public final IComponentHandle componentHandle;

}
