/*
 * Exposes the set of input entries that a build map holds.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common;

import java.util.Set;

public interface IInputs
{
    Set<IInput> getInputs();
}
