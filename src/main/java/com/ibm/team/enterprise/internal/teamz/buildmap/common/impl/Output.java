/*
 * Holds one build artifact as an output entry. The artifact is given at construction and can be
 * replaced later with setArtifact.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common.impl;

import com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildArtifact;
import com.ibm.team.enterprise.internal.teamz.buildmap.common.IOutput;

public class Output implements IOutput
{

    private IBuildArtifact fArtifact;

    public Output(IBuildArtifact artifact)
    {
        super();

        fArtifact = artifact;
    }

    /**
     * Declared final, so subclasses cannot change how the artifact is read or replaced.
     */
    public final IBuildArtifact getArtifact()
    {
        return fArtifact;
    }

    public final void setArtifact(IBuildArtifact artifact)
    {
        fArtifact = artifact;
    }
}
