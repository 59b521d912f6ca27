/*
 * Contract for an eTag provider descriptor: it gives the component id it serves and hands out its
 * provider. It also starts or stops the backing extension service.
 */
package com.ibm.team.repository.service.internal.eTagProvider;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.IItemETagProvider;

public interface IItemETagProviderDescriptor {
	public String getComponentId();
	public IItemETagProvider getETagProvider();
    public void startExtensionService() throws TeamServiceRegistryException;
    public void stopExtensionService() throws TeamServiceRegistryException;
}
