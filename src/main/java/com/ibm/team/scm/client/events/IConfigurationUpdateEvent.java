package com.ibm.team.scm.client.events;

import com.ibm.team.scm.common.dto.IUpdateReport;

/**
 * This event is fired when the user updates their local configuration.
 * 
 */
public interface IConfigurationUpdateEvent extends IWorkspaceEvent {
    /**
     * This event is fired when the user updates their local configuration.
     */
    public static final String CONFIGURATION_UPDATED = "com.ibm.team.scm.ConfigurationUpdate"; //$NON-NLS-1$

    /**
     * Report of the update that fired this event.
     */
    public IUpdateReport getUpdateReport();
}
