package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;

/**
 * An interface describing a descriptor for a configuration.
 */
public interface IConfigurationDescriptor {
	/**
	 * Returns the repository ID that this configuration is in.
	 * @return An {@link UUID}.
	 */
    public UUID getRepositoryId();
    /**
     * Returns a handle to the connection describing the configuration. It could be a handle to either a workspace or snapshot. 
     * @return A {@link IContextHandle}.
     */
    public IContextHandle getConnectionHandle();
    /**
     * Returns an {@link IComponentHandle component handle} of the component used for this configuration.
     * @return A {@link IComponentHandle component handle}.
     */
    public IComponentHandle getComponentHandle();
}
