package com.ibm.team.workitem.sample.money.legacy.internal.builder;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Keeps a registry of different artifact references resolved by the sample.
 *
 * Provides a generic mechanism for resolving artifact dependencies described
 * as IArtifactIdentifier<T>. Allows registering the predefined artifacts descriptors
 * as item builder resolves them, serving as a "contingency" artifact resolving 
 * mechanism, to be used in case the provided artifact dependency was not yet provided.
 * 
 */
public interface IPredefinedSampleContext {
    <T> T getArtifact(IArtifactIdentifier<T> artifact) throws TeamRepositoryException;
    
    <T extends IItem> T resolve(IItemHandle handle, Class<T> clazz) throws TeamRepositoryException;

    <T> void registerArtifact(IPredefinedArtifact<T> descriptor, T artifact);

	<T> T getService(Class<T> service);

	/**
	 * Contributor handle the context operates as.
	 */
	IContributorHandle getAuthenticatedContributor();

	/**
	 * Reference registered for the descriptor through the registerArtifact overload below.
	 */
	OSLCReference getReference(IArtifactIdentifier descriptor);

	/**
	 * Separate from the typed registerArtifact. Raw types let descriptors of any artifact type
	 * share this registry.
	 */
	void registerArtifact(IArtifactIdentifier descriptor, OSLCReference reference);
}
