/*
 * Converts repository UUID keys to and from Strings for a distributed map. serialize takes the
 * UUID's string value, and deserialize parses it back with UUID.valueOf.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.repository.common.UUID;

/**
 * Default serializer for a UUID key.
 */
public class UUIDKeySerializer implements IDistributedMap.Serializer<UUID, String> {
    /**
     * {@inheritDoc}
     */
    public UUID deserialize(String string) {
        return UUID.valueOf(string);
    }

    /**
     * {@inheritDoc}
     */
    public String serialize(UUID key) {
        return key.getUuidValue();
    }
}
