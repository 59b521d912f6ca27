/*
 * Public-field holder for a work item's numeric id, item ID string and summary, filled by the
 * constructor.
 */
package com.ibm.team.git.common;

public class WorkItemInfo {
    public WorkItemInfo(int id, String itemId, String summary) {
        this.id = id;
        this.itemId = itemId;
        this.summary = summary;
    }
    public int id;
    public String itemId;
    public String summary;

}
