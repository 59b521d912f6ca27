/*
 * Holds a build's outputs as one mutable set that callers fill in place; this class has no other
 * state.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common.impl;

import com.ibm.team.enterprise.internal.teamz.buildmap.common.IOutput;
import com.ibm.team.enterprise.internal.teamz.buildmap.common.IOutputs;

import java.util.HashSet;
import java.util.Set;

public class Outputs implements IOutputs {

    /** Default collection size. */
    private static final int DEFAULT_SIZE = 5;

    private final HashSet<IOutput> fOutputs = new HashSet<IOutput>(DEFAULT_SIZE);

    /**
     * Returns the live set, so callers add to it directly, and outputs equal by equals and
     * hashCode are kept only once.
     */
    public final Set<IOutput> getOutputs() {
        return fOutputs;
    }
}
