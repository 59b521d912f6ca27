/*
 * Shared lookup and registry for builders. It finds artifacts by identifier, fetches items from
 * handles, records built items under predefined identifiers, stores references, and supplies
 * server services and the authenticated contributor.
 */
package com.ibm.team.workitem.sample.money.internal.builder;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IOSLCReference;

public interface IPredefinedSampleContext {
	public <T> T getArtifact(IArtifactIdentifier<T> artifact) throws TeamRepositoryException;
	public IOSLCReference getReference(IArtifactIdentifier artifact);
	public <T extends IItem> T resolve(IItemHandle handle, Class<T> clazz) throws TeamRepositoryException;
	/**
	 * Records an item so that later getArtifact calls with the same identifier return it.
	 */
	public <T> void registerArtifact(IPredefinedArtifact<T> artifact, T item);
	public void registerArtifact(IArtifactIdentifier id, IOSLCReference reference);
	public <T> T getService(Class<T> clazz);
	public IContributorHandle getAuthenticatedContributor();
}
