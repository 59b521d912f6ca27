package com.ibm.team.calm.foundation.sample.service;

/**
 * 
 * Artifact Identifiers are expected to be defined as static final fields within
 * the {@link ISampleContribution} or {@link ISampleContext} service methods
 * will be called from.
 * 
 * 
 */
public interface IArtifactIdentifier<T> {
    /**
     * Get the id of this {@link IArtifactIdentifier}.
     * 
     * @return the id
     */
    public String getId();
}
