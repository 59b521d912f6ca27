package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.rollup.IManagedRollup;

/**
 * Rollup for active resources. This interface may contain just actions. Measurements will be specialized.
 * 
 * @param <T>
 */
public interface IActiveResourceRollup<T> extends IManagedRollup<T>
{
}
