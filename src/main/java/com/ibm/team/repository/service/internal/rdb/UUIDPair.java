package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.UUID;

/**
 * Data refinement of two UUIDs into pair that implements equals() and hashCode().
 * This class is used when a UUID identifier is being extended with an additional
 * uniqueness attribute.
 */
public class UUIDPair implements Comparable {

    public final UUID major;
    public final UUID minor;

    /**
     * Creates a UUIDPair.
     *
     * @param major Major UUID part of the pair. Cannot be null.
     * @param minor Minor UUID part of the pair. Can be null.
     * @throws IllegalArgumentException if major is null.
     */
    public UUIDPair(UUID major, UUID minor) {
        if (major == null) {
            throw new IllegalArgumentException("major must not be null"); //$NON-NLS-1$
        }
        this.major = major;
        this.minor = minor;
    }

    @Override
    public int compareTo(Object o) {
        // Any other object, including null, compares as smaller, so this returns 1.
        if (o instanceof UUIDPair) {
            UUIDPair pair = (UUIDPair)o;
            int majorCompare = major.compareTo(pair.major);
            if (majorCompare != 0) {
                return majorCompare;
            } else {
                // With equal majors a null minor sorts first. For example, (A, null) < (A, B), and
                // two null minors compare equal.
                if (minor != null && pair.minor != null) {
                    return minor.compareTo(pair.minor);
                }
                // Either both are null or one is null and the other is not
                if (minor == null && pair.minor == null) {
                    return 0;
                } else if (pair.minor == null) {
                    return 1;
                } else {
                    return -1;
                }
            }
        } else {
            return 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof UUIDPair))
            return false;
        UUIDPair pair = (UUIDPair)o;
        if (minor != null && pair.minor != null) {
            if (minor.equals(pair.minor) && major.equals(pair.major)) {
                return true;
            }
            return false;
        } else if (minor == pair.minor && major.equals(pair.major)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A pair with a null minor hashes like its bare major UUID. This stays consistent with
        // equals, which needs both minors null for such pairs.
        if (minor == null) {
            return major.hashCode();
        } else {
            return major.hashCode() ^ minor.hashCode();
        }
    }
}
