package com.ibm.team.lpa.sample.sdk.service;

/**
 * T is the domain type that ISampleContext.resolveArtifact returns for this identifier.
 */
public interface IArtifactIdentifier<T> {

    /**
     * @return String uniquely identifying the artifact
     */
    public String getId();
}
