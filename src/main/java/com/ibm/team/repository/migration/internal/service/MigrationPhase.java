/*
 * Holds the migration phase name and answers the phase predicates by string comparison. It starts
 * as full offline import, and setPhase replaces the name; any name other than the four known ones
 * makes every predicate false.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.migration.IMigrationPhase;

public class MigrationPhase implements IMigrationPhase {

    // When using an offline repository full import assume that this is initial Full Offline Import
    private String phase = "fullOfflineExport"; //$NON-NLS-1$

    /**
     * Package-private, so instances are made within this package, as in the info service's
     * activate.
     */
    MigrationPhase() {
        super();
    }
    
    /**
     * The predicates call equals on the stored name, so it must not be null.
     */
    public void setPhase(String phase) {
        this.phase = phase;
    }

    public String getPhase() {
        return phase;
    }

    @Override
    public boolean isFullOfflineImport() {
        return phase.equals("fullOfflineExport"); //$NON-NLS-1$
    }

    @Override
    public boolean isInitialOnlineImport() {
        return phase.equals("initialOnlineExport"); //$NON-NLS-1$
    }

    @Override
    public boolean isOnlineIncrement() {
        return phase.equals("incrementalOnlineExport"); //$NON-NLS-1$
    }

    @Override
    public boolean isOfflineIncrement() {
        return phase.equals("incrementalOfflineExport"); //$NON-NLS-1$
    }

    @Override
    public boolean isOnline() {
        // Online covers the initial and incremental online phases; isIncrement below covers both
        // incremental phases.
        if(phase.equals("initialOnlineExport") || phase.equals("incrementalOnlineExport")) //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        else
            return false;
    }

    @Override
    public boolean isIncrement() {
        if(phase.equals("incrementalOfflineExport") || phase.equals("incrementalOnlineExport")) //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        else
            return false;
    }
}
