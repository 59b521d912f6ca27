package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.common.UUID;

/**
 * Reads the UUIDs that the database keeps in their string form.
 */
public final class DBUUID {

    private DBUUID() {
    }

    /**
     * Returns the UUID of the given string form, or null for a column that holds no value.
     */
    public static UUID valueOfNullable(String value) {
        if (value == null) {
            return null;
        }
        return UUID.valueOf(value);
    }
}
