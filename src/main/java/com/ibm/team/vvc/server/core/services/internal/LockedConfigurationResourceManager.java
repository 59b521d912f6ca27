/*
 * Process-wide registry of reserved configuration resource names, held in a plain ArrayList with
 * no synchronization. lockName adds an entry, lockedNameExists finds one, and unlockName removes
 * one. Lookups match space URI, mutability and title plus suffix, ignoring case.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.shared.core.models.ConfigurationResource;

import java.util.ArrayList;
import java.util.Collection;

public class LockedConfigurationResourceManager {
    private Collection<LockedConfigurationResource> lockedNames = new ArrayList<LockedConfigurationResource>();

    public static LockedConfigurationResourceManager INSTANCE = new LockedConfigurationResourceManager();

    private LockedConfigurationResourceManager() {
    }

    /**
     * Adds an entry even when an equal one is already held, so the list can contain duplicates.
     */
    public LockedConfigurationResource lockName(ConfigurationResource lockedName, String suffix, String spaceUri) {
        LockedConfigurationResource t = new LockedConfigurationResource(spaceUri,
                lockedName.getTitle() + suffix, lockedName.isMutable());

        lockedNames.add(t);
        return t;
    }

    public LockedConfigurationResource lockedNameExists(ConfigurationResource lockedName, String suffix, String spaceUri) {
        for (LockedConfigurationResource t : lockedNames) {
            if (matches(t, lockedName, suffix, spaceUri)) {
                return t;
            }
        }

        return null;
    }

    /**
     * Removes only the first match and returns at once, so the loop never continues over a list it
     * has just changed.
     */
    public LockedConfigurationResource unlockName(ConfigurationResource lockedName, String suffix, String spaceUri) {
        for (LockedConfigurationResource t : lockedNames) {
            if (matches(t, lockedName, suffix, spaceUri)) {
                lockedNames.remove(t);
                return t;
            }
        }

        return null;
    }

    /**
     * Relies on equals, so it removes the first equal entry, not necessarily the same object.
     */
    public boolean unlockName(LockedConfigurationResource lockedName) {
        return lockedNames.remove(lockedName);
    }

    /**
     * Title and suffix are lowercased before joining; for example, title "Main" with suffix
     * "_Copy" matches a stored "main_copy".
     */
    private boolean matches(LockedConfigurationResource t1, ConfigurationResource t2, String suffix, String spaceUri) {
        if (t1.getSpaceUri().equals(spaceUri) &&
          t1.getTitle().equals(t2.getTitle().toLowerCase() + suffix.toLowerCase()) &&
                t1.isMutable() == t2.isMutable()) {
            return true;
        }

        return false;
    }
}
