/*
 * Workspace event with no data beyond its flow-node connection source and its event type string.
 */
package com.ibm.team.scm.client.internal;

public class ComponentHierarchyChangeEvent extends WorkspaceEvent {

    private static final long serialVersionUID = 1L;

    ComponentHierarchyChangeEvent(FlowNodeConnection eventSource, String eventType) {
        super(eventSource, eventType);
    }

}
