package com.ibm.team.server.monitoring.resources;

/**
 * This interface signifies a root resource of some sort, for use with ActiveResources drill-down.
 */
public interface IRootResource
{

}
