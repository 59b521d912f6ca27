package com.ibm.team.enterprise.build.ui.metadata.api;

import java.io.File;

/**
 * An interface used to create an IMetadata implementation.
 */
public interface IMetadataFactory {
    /**
     *  Returns an IMetadata implementation for a given file.
     */
    public IMetadata getMetadata(File sourceFile);
    
    /**
     * Returns an IMetadata implementation for a given location.
     */
    public IMetadata getContainerMetadata(File sourceFile);
}
