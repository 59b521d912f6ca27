/*
 * Looks up a service implementation by the interface class requested.
 */
package com.ibm.team.qp.transport;

public interface IServiceProvider {
    public <T> T getService(Class<T> clientInterface);
}
