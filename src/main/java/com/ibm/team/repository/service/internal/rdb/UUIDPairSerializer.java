/*
 * Fills the distributed-map serializer contract for UUIDPair keys with a String form. Both methods
 * throw IllegalStateException on every call, so no UUIDPair key can be converted through this
 * class in either direction.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;

/**
 * Default serializer for a UUIDPair key.
 */
public class UUIDPairSerializer implements IDistributedMap.Serializer<UUIDPair, String> {
    /**
     * {@inheritDoc}
     */
    public UUIDPair deserialize(String serializedOutput) throws DistributedOperationException {
        throw new IllegalStateException("Not implemented (because clustering support not needed)."); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public String serialize(UUIDPair originalInput) throws DistributedOperationException {
        throw new IllegalStateException("Not implemented (because clustering support not needed)."); //$NON-NLS-1$
    }
}
