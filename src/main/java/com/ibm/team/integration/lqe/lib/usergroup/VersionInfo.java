/*
 * Holds an immutable pair of a version number and a last-modified timestamp for a stored resource.
 * Two instances are equal only when both fields match, and the hash code combines both fields so
 * it agrees with equality.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import java.sql.Timestamp;

/**
 * <i>This class is thread-safe.</i>
 */
public class VersionInfo {
    private final long version;
    private final Timestamp lastModified;

    public VersionInfo(final long version, final Timestamp lastModified) {
        this.version = version;
        this.lastModified = lastModified;
    }

    /**
     * Construct a new "empty" version info object, for new resources.
     */
    public VersionInfo() {
        // New resources start at version 1, stamped with the current wall-clock time.
        this.version = 1L;
        this.lastModified = new Timestamp(System.currentTimeMillis());
    }

    public long getVersion() {
        return this.version;
    }

    public Timestamp getLastModified() {
        return this.lastModified;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof VersionInfo) {
            final VersionInfo other = (VersionInfo) o;
            // The timestamps are compared with Timestamp.equals, so two instances whose timestamps
            // differ only in nanoseconds are not equal.
            if (this.version == other.version && this.lastModified.equals(other.lastModified)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Folds the 64-bit version into an int by XORing its high and low halves; for version 1
        // this contributes 1.
        result = 31 * result + (int) (version ^ (version >>> 32));
        result = 31 * result + lastModified.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return String.format("version=%d;lastModified=%s", version, lastModified); //$NON-NLS-1$
    }
}
