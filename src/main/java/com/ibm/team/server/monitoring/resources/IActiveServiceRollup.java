/*
 * Binds the generic active-resource rollup to IActiveService instances and adds no members.
 */
package com.ibm.team.server.monitoring.resources;

public interface IActiveServiceRollup extends IActiveResourceRollup<IActiveService>
{

}
