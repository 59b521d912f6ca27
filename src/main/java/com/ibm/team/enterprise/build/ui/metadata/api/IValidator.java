package com.ibm.team.enterprise.build.ui.metadata.api;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * An interface representing a validator.
 */
public interface IValidator {
    /**
     * Validates an IMetadata.
     */
    public IStatus validate(IMetadata metadata);
    
    /**
     * Validates the value of the given key of an IMetadata.
     */
    public IStatus validate(IMetadata metadata, String metadataKey);
    
    /**
     * Validates a single value, as used by {@link AbstractMetadata#setProperty(String, String)}
     * and {@link AbstractMetadata#setProperties(java.util.Properties)}.
     */
    public IStatus validate(String metadataValue);
    
    /**
     * Get the valid values for a metadata key
     */
    public List<String> getValidValues(String metadataKey);
}
