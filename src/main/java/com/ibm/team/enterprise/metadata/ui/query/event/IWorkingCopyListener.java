/*
 * A callback that receives changes to a query working copy.
 */
package com.ibm.team.enterprise.metadata.ui.query.event;

public interface IWorkingCopyListener {
    void workingCopyChanged(final WorkingCopyChangeEvent event);
}
