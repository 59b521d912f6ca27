/*
 * Marker type that binds the generic active-resource rollup to IActiveAsynchTask instances.
 */
package com.ibm.team.server.monitoring.resources;

public interface IActiveAsynchTaskRollup extends IActiveResourceRollup<IActiveAsynchTask>
{

}
