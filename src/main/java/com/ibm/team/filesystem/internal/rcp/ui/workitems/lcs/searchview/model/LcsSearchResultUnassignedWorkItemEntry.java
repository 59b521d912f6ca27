/*
 * A search result entry with no backing object; getModelInstance always returns null, and
 * everything else comes from the superclass.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model;

public class LcsSearchResultUnassignedWorkItemEntry extends LcsSearchResultEntry {
    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultEntry#getModelInstance()
     */
    @Override
    public Object getModelInstance() {
        return null;
    }
}
