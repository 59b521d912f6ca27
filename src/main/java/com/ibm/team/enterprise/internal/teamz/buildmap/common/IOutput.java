/*
 * Wraps one build artifact as an output entry whose artifact can be replaced.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common;

public interface IOutput
{
    void setArtifact(IBuildArtifact artifact);

    IBuildArtifact getArtifact();
}
