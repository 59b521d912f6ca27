package com.ibm.team.enterprise.scmee.common;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.internal.core.SharingMetadata2;

import java.util.Collection;
import java.util.Collections;

/**
 * Shares are never treated as nested. Only the exact location queried can be a share.
 */
public class SCMEESharingMetadata extends SharingMetadata2 {

    public SCMEESharingMetadata(ILocation copyFileAreaRoot, boolean isCaseSensitive, ILocation metadataRootLocation) throws FileSystemException {
        super(copyFileAreaRoot, isCaseSensitive, metadataRootLocation);
    }

    /**
     * Returns the given share path itself if it has a sharing descriptor,
     * otherwise null.
     */
    @Override
    public IRelativeLocation findConflictingShare(IRelativeLocation sharePath) throws FileSystemException {
        // Ancestors and descendants of sharePath are not searched.
        if (getSharingDescriptor(sharePath) == null) {
            return null; // we didn't find anything
        }
        return sharePath;
    }

    /**
     * Returns only the given location itself, if it has a sharing descriptor.
     */
    @Override
    public synchronized Collection<IRelativeLocation> allShares(IRelativeLocation parent) throws FileSystemException {
        // if the we find that 'parent' has a sharing descriptor, then return this singleton
        // else return an empty collection.
        if (getSharingDescriptor(parent) != null) {
            // The singleton list is immutable, so callers must copy it before adding to it.
            return Collections.singletonList(parent);
        }
        return Collections.emptyList();
    }

}
