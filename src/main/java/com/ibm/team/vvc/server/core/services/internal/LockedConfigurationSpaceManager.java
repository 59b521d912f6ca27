/*
 * Process-wide registry of reserved configuration space titles in an unsynchronized ArrayList,
 * matched by title alone and without regard to case. lockName adds an entry, lockedNameExists
 * finds one, and unlockName removes one.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;

import java.util.ArrayList;
import java.util.Collection;

public class LockedConfigurationSpaceManager {
    private Collection<LockedConfigurationSpace> lockedNames = new ArrayList<LockedConfigurationSpace>();

    public static LockedConfigurationSpaceManager INSTANCE = new LockedConfigurationSpaceManager();

    private LockedConfigurationSpaceManager() {
    }

    /**
     * Adds an entry even when an equal one is already held; a null title fails in the constructor.
     */
    public LockedConfigurationSpace lockName(ConfigurationSpace lockedName) {
        LockedConfigurationSpace t = new LockedConfigurationSpace(lockedName.getTitle());

        lockedNames.add(t);
        return t;
    }

    public LockedConfigurationSpace lockedNameExists(ConfigurationSpace lockedName) {
        for (LockedConfigurationSpace t : lockedNames) {
            if (matches(t, lockedName)) {
                return t;
            }
        }

        return null;
    }

    /**
     * The suffix and spaceUri parameters are not used. The first entry with a matching title is
     * removed and returned at once.
     */
    public LockedConfigurationSpace unlockName(ConfigurationSpace lockedName, String suffix, String spaceUri) {
        for (LockedConfigurationSpace t : lockedNames) {
            if (matches(t, lockedName)) {
                lockedNames.remove(t);
                return t;
            }
        }

        return null;
    }

    /**
     * Removes the first entry equal by lowercased title.
     */
    public boolean unlockName(LockedConfigurationSpace lockedName) {
        return lockedNames.remove(lockedName);
    }

    private boolean matches(LockedConfigurationSpace t1, ConfigurationSpace t2) {
        if (t1.getTitle().equals((t2.getTitle()).toLowerCase())) {
            return true;
        }

        return false;
    }
}
