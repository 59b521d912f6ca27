/*
 * Wraps one build artifact as an input entry whose artifact can be replaced.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common;

public interface IInput
{
    void setArtifact(IBuildArtifact buildArtifact);

    IBuildArtifact getArtifact();
}
