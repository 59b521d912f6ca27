/*
 * Owns the set of input entries for a build map and returns that same set, so callers add and
 * remove inputs through getInputs.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common.impl;

import com.ibm.team.enterprise.internal.teamz.buildmap.common.IInput;
import com.ibm.team.enterprise.internal.teamz.buildmap.common.IInputs;

import java.util.HashSet;
import java.util.Set;

public class Inputs implements IInputs
{
    private static final int DEFAULT_SIZE = 5;

    private final HashSet<IInput> fInputs;

    public Inputs()
    {
        super();

        // Input does not override equals or hashCode, so two entries wrapping the same artifact
        // are both kept.
        fInputs = new HashSet<IInput>(DEFAULT_SIZE);
    }

    public final Set<IInput> getInputs()
    {
        return fInputs;
    }
}
