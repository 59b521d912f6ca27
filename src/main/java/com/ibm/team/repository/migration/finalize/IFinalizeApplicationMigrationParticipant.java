package com.ibm.team.repository.migration.finalize;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.ApplicationMigrationInfo;

/**
 * The extension point implementation class of this interface is called during the online migration in
 * the lifecycle of a re-hosted application by offering a number of hooks where additional processing
 * can be applied.
 */
public interface IFinalizeApplicationMigrationParticipant {

    /**
     * Will be called during the <i>finalization</i> step of the migration process when all enabled
     * migration participants perform their <i>finalizeApplicationMigration()</i> method in arbitrary
     * order. This step is in particular useful if additional databases referencing the migrated project
     * area are to be cleaned up or persisted friend information is to be removed. <br>
     * Potential threads switching back to a regular operational mode shall be notified at their
     * earliest convenience.<br>
     * The participants of this step might have also use to notify other registered services in
     * preparation of the actual <i>process termination</i> after the finalization step has been
     * completed.
     * 
     * A provided implementation of this method should therefore return as fast as possible to minimize
     * downtime during the final altering of the database schemes.
     * 
     * @throws TeamRepositoryException if the participant faces serious issues and would like to abort
     *             the ongoing online migration handler.
     */
    void finalizeApplicationMigration() throws TeamRepositoryException;

    /**
     * Will be called during the <i>finalization</i> step of the migration process if a hybrid
     * application is migrated to RTC-only: The processing chain will then initiate the participants as
     * follows:
     * <ol>
     * <li>finalizeHybridApplicationMigrationOnJTS(), performed once on JTS
     * <li>finalizeApplicationMigration(), performed once during finalization step of the application
     * to be migrated.
     * </ol>
     * 
     * Data relevant to the migrated hybrid application shall be migrated, cloned and/or initiated
     * during <i>exactly this</i> method.
     * 
     * @param applicationMigrationInfo Contains information about the migrated application needed by
     *            the extension.
     * @throws TeamRepositoryException if the participant faces serious issues and would like to abort
     *             the ongoing online migration handler.
     */
    void finalizeHybridApplicationMigrationOnJTS(ApplicationMigrationInfo applicationMigrationInfo)
            throws TeamRepositoryException;

    /**
     * This setter is called upon initialization of this service by xpath implicitly pointing to the
     * attribute <i>name</i> in the configuration of this service.
     * 
     * @param name from config file.
     */
    void setName(String name);

    /**
     * Returns the name set by {@link #setName(String)}.
     */
    String getName();

    /**
     * This setter is called upon initialization of this service by xpath implicitly pointing to the
     * attribute <i>id</i> in the configuration of this service.
     * 
     * @param id from config file.
     */
    void setId(String id);

    /**
     * Returns the id set by {@link #setId(String)}.
     */
    String getId();

}
