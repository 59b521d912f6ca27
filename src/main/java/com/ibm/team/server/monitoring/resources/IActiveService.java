package com.ibm.team.server.monitoring.resources;

/**
 * Active resource for incoming service invocation.
 * 
 */
public interface IActiveService extends IActiveScenarioResource, IRootResource
{

    /**
     * Get interned (!) method id
     * 
     * @return
     */
    public int getMethodId();

}
