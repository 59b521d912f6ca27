package com.ibm.team.qp.transport;

/**
 * Enables services to be obtained outside of code tied to exposing the transport mechanism.
 */
public interface IServiceProvider {

    /**
     * Same value as Activator.PLUGIN_ID; keep the two in step.
     */
    final String COMPONENT_ID="com.ibm.team.qp.transport";

    /**
     * returns the service with the specified service interface class.
     *
     * @param serviceInterfaceClass the service interface class
     *
     * @return the service
     */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceInterfaceClass);

}
