/*
 * Result payload whose work items Snapshot turns into a lookup keyed by item id.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class SnapshotTypeListDTO extends ResultDTO {

    public String _trace;
    public String type;
    public SnapshotTypeWorkItemDTO[] workItems;

}
