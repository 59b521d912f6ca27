package com.ibm.team.workitem.rcp.ui.internal.feed;

import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Class which provides an abstract implementation for a migration
 * handler in the feed service
 * 
 * 
 */
public abstract class AbstractFeedMigrationHandler {


    /**
     * The set of migrated repositories
     */
    Set<String> fMigrated;


    /**
     * Returns a numeric id that identifies this migration.
     */
    public abstract int getMigrationId();


    /**
     * Returns the set of migrated repositories
     * 
     * @return Set the migrated repositories
     */
    public Set<String> getMigratedRepositories() {
        // Returns the stored set itself, so changes made by callers affect this handler. It is
        // null until setMigratedRepositories() is called.
        return fMigrated;
    }


    /**
     * Sets the set of migrated repositories
     * 
     * @param set the migrated repositories
     */
    public void setMigratedRepositories(Set<String> set) {
        // The set is stored as given, without a copy.
        fMigrated = set;
    }

        
    /**
     * Populate channel migration locations as well as other feed specific migrations
     * 
     * @param repo the repository
     * @param channels array of channels to migrate
     */
    public abstract void migrate(ITeamRepository repo, Channel[] channels);


    /**
     * Returns an error status created from the given exception
     * 
     * @param error
     * @return IStatus
     */
    protected IStatus getErrorStatus(Exception error) {
        // Builds an ERROR status for the com.ibm.team.workitem.rcp.ui plug-in, with a fixed
        // message and the exception attached as its cause.
        return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", //$NON-NLS-1$
                Messages.AbstractFeedMigrationHandler_ERROR_MIGRATING, error);
    }


}
