package com.ibm.team.vvc.sdk;

import com.ibm.team.vvc.shared.core.models.events.ChangesetEvent;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;
import com.ibm.team.vvc.shared.core.models.events.DependencyEvent;

/**
 * Represents a handler that is used to handle VVC events.
 */
public interface IEventHandler
{
    /**
     * Called when the specified configuration is unarchived.
     * 
     * @param executor The request executor.
     * @param event The configuration event.
     */
    public void handleConfigurationUnarchived(IRequestExecutor executor, ConfigurationEvent event);

    /**
     * Called when the specified configuration is archived.
     * 
     * @param executor The request executor.
     * @param event The configuration event.
     */
    public void handleConfigurationArchived(IRequestExecutor executor, ConfigurationEvent event);

    /**
     * Called when the specified configuration is updated.
     * 
     * @param executor The request executor.
     * @param event The configuration event.
     */
    public void handleConfigurationUpdated(IRequestExecutor executor, ConfigurationEvent event);

    /**
     * Called when the specified configuration is completed.
     * 
     * @param executor The request executor.
     * @param event The configuration event.
     */
    public void handleConfigurationCompleted(IRequestExecutor executor, ConfigurationEvent event);

    /**
     * Called when the specified configuration is deleted.
     * 
     * @param executor The request executor.
     * @param event The configuration event.
     */
    public void handleConfigurationDeleted(IRequestExecutor executor, ConfigurationEvent event);

    /**
     * Called when the specified configuration is added.
     * 
     * @param executor The request executor.
     * @param event The configuration event.
     */
    public void handleConfigurationAdded(IRequestExecutor executor, ConfigurationEvent event);

    /**
     * Called when a change set is created in a build change set tree.
     * 
     * @param executor The request executor.
     * @param event The event.
     */
    public void handleChangesetAddedEvent(IRequestExecutor executor, ChangesetEvent event);

    /**
     * Called when a change set is updated in a build change set tree.
     * 
     * @param executor The request executor.
     * @param event The event.
     */
    public void handleChangesetUpdatedEvent(IRequestExecutor executor, ChangesetEvent event);

    /**
     * Called when a change set is deleted from a build change set tree.
     * 
     * @param executor The request executor.
     * @param event The event.
     */
    public void handleChangesetDeletedEvent(IRequestExecutor executor, ChangesetEvent event);

    /**
     * Called when a change set is committed to a change set tree.
     * 
     * @param executor The request executor.
     * @param event The event.
     */
    public void handleChangesetCommittedEvent(IRequestExecutor executor, ChangesetEvent event);

    /**
     * Called when a dependency is added to the specified configuration.
     * 
     * @param executor The request executor.
     * @param event The dependency event.
     */
    public void handleDependencyAddedEvent(IRequestExecutor executor, DependencyEvent event);

    /**
     * Called when a dependency is removed from the specified configuration.
     * 
     * @param executor The request executor.
     * @param event The dependency event.
     */
    public void handleDependencyRemovedEvent(IRequestExecutor executor, DependencyEvent event);
}
