package com.ibm.team.server.monitoring.resources;

/**
 * Asynchronous task. There are no children asynchronous tasks. It is not a good idea to combine activities of
 * asynchronous tasks with the activities that initiate task creation.
 * 
 * 
 * 
 */
public interface IActiveAsynchTask extends IActiveScenarioResource, IRootResource
{
}
