/*
 * Snapshot entry whose date strings SnapshotWorkItem parses into instants in its getters.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class SnapshotTypeWorkItemDTO extends UIItemDTO {

    public String itemId;
    public String scheduledStart;
    public String scheduledEnd;
    
}
