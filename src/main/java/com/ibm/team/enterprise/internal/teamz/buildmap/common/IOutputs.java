/*
 * Exposes the set of output entries that a build map holds.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common;

import java.util.Set;

public interface IOutputs
{
    Set<IOutput> getOutputs();
}
