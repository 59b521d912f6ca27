package com.ibm.team.scm.client.internal;

import com.ibm.team.scm.client.events.IConfigurationUpdateEvent;
import com.ibm.team.scm.common.dto.IUpdateReport;

/**
 * Eclipse event sent when changes are received that are related to a configuration
 * of interest to a workspace connection. 
 */
public class ConfigurationUpdateEvent extends WorkspaceEvent implements IConfigurationUpdateEvent {
    private static final long serialVersionUID = 1L;

    ConfigurationUpdateEvent(FlowNodeConnection workspace, IUpdateReport updateReport) {
        // The event type is always the same fixed string for this event.
        super(workspace, "com.ibm.team.scm.ConfigurationUpdate");
        // An update report is required; null throws.
        if (updateReport == null) {
            throw new IllegalArgumentException();
        }
        this.update = updateReport;
    }

    public IUpdateReport getUpdateReport() {
        return update;
    }

    private final IUpdateReport update;
}
