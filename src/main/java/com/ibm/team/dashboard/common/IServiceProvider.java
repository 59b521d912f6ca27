package com.ibm.team.dashboard.common;

/**
 * A service provider that is used to obtain services, notably the process model.
 */
public interface IServiceProvider {

    /**
     * Returns the service of the specified type.
     */
    public <T> T getService(Class<T> serviceType);
}
