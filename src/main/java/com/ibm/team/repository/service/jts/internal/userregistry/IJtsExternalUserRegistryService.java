package com.ibm.team.repository.service.jts.internal.userregistry;

import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.service.internal.IContributorServiceCallback;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistryProviderService;

/**
 * Extends the external user registry service with methods to register and
 * unregister a contributor service callback, which is notified when a user
 * changes.
 */
public interface IJtsExternalUserRegistryService extends IExternalUserRegistryService, IUserRegistryProviderService
{

    /**
     * Register a contributor service callback.
     *
     * @param cb the callback to register
     */
    public void registerContributorCallback(IContributorServiceCallback cb);

    /**
     * Unregister a contributor service callback.
     *
     * @param cb the callback to unregister
     */
    public void unregisterContributorCallback(IContributorServiceCallback cb);

}
