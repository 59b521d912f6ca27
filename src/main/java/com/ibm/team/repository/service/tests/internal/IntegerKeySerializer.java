/*
 * Converts the cache's Integer keys to decimal strings and back for LRUCacheTest.
 */
package com.ibm.team.repository.service.tests.internal;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;

class IntegerKeySerializer implements IDistributedMap.Serializer<Integer, String> {

    /**
     * Integer.parseInt throws NumberFormatException, not the declared exception, on non-numeric
     * text.
     */
    public Integer deserialize(String serializedOutput) throws DistributedOperationException {
        return Integer.parseInt(serializedOutput);
    }

    public String serialize(Integer originalInput) throws DistributedOperationException {
        return originalInput.toString();
    }
}
