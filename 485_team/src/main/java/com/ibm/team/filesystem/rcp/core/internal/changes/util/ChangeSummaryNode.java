/*
 * Wraps the change summary for one versionable item together with the change-set node it belongs
 * to, and exposes the item handle, before and after paths, and resource name. Paths come from the
 * summary's path hints: the after path uses the new path hint when the summary reports change type
 * 8 and the recorded hint otherwise, while the before path always uses the recorded hint. String
 * forms join those arrays through ComponentSyncUtil.toString. isSameChangeSummary decides equality
 * by item id, change type and before and after state ids.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * Represents a change to a single resource within a change-set.
 *
 */
public class ChangeSummaryNode implements IRemoteChangeSummary {

    /**
     * Taken from the summary at construction and final, so it stays the item captured then.
     */
    final IVersionableHandle handle;

    volatile IChangeSummary changeSummary;

    /**
     * The constructor casts the activity source, so callers must pass a ChangeSetNode or
     * construction fails with a ClassCastException.
     */
    final ChangeSetNode remoteActivity;

    public ChangeSummaryNode(IChangeSummary changeSummary, IRemoteActivity activitySource) {
        this.handle = changeSummary.item();
        this.changeSummary = changeSummary;
        this.remoteActivity = (ChangeSetNode) activitySource;
    }

    public IVersionableHandle getItem() {
        return handle;
    }

    public IRemoteActivity getActivity() {
        return remoteActivity;
    }

    public IChange getChange() {
        // The change is looked up from the owning change-set node by this item's handle, not
        // stored here.
        return remoteActivity.getChange(handle);
    }

    public IChangeSummary getChangeSummary() {
        return changeSummary;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary#getAfterPath()
     */
    public String getAfterPath() {
        return ComponentSyncUtil.toString(getAfterPathArray(), false);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary#getBeforePath()
     */
    public String getBeforePath() {
        return ComponentSyncUtil.toString(getBeforePathArray(), false);
    }

    public String getResourceName() {
        // The volatile field is read once into a local so the type check and the path read both
        // use the same summary.
        IChangeSummary summary = changeSummary;
        String[] name;
        if (summary.isChangeType(8)) {
            // the path after the change is applied
            name = summary.getNewPathHint();
        } else {
            // the path hint recorded for the change
            name = summary.getPathHint();
        }
        // The chosen hint must have at least one segment; for example {"src", "a", "B.java"}
        // yields "B.java".
        return name[name.length-1];
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary#getAfterPathArray()
     */
    public String[] getAfterPathArray() {
        IChangeSummary summary = changeSummary;
        if (summary.isChangeType(8)) {
            // the path after the change is applied
            return summary.getNewPathHint();
        } else {
            // the path hint recorded for the change
            return summary.getPathHint();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary#getBeforePathArray()
     */
    public String[] getBeforePathArray() {
        IChangeSummary summary = changeSummary;
        // Unlike the after path, this ignores the change type and always returns the recorded
        // hint.
        return summary.getPathHint();
    }

    boolean isSame(IChangeSummary that) {
        return isSameChangeSummary(this.changeSummary, that);
    }

    /**
     * Two nulls count as the same and one null does not; otherwise item ids, change types and
     * state ids must all match. When right's before or after state is null, left's must be null
     * too. When it is non-null, sameStateId receives left's state, which may be null.
     */
    boolean isSameChangeSummary(IChangeSummary left, IChangeSummary right) {
        if (right == null) {
            return left == null;
        }
        if (left == null) {
            return false;
        }
        if (!right.item().sameItemId(left.item())) {
            return false;
        }
        if (!right.isSameChangeType(left)) {
            return false;
        }
        if (right.beforeState() == null && left.beforeState() != null) {
            return false;
        }
        if (right.beforeState() != null && !right.beforeState().sameStateId(left.beforeState())) {
            return false;
        }
        if (right.afterState() == null && left.afterState() != null) {
            return false;
        }
        if (right.afterState() != null && !right.afterState().sameStateId(left.afterState())) {
            return false;
        }
        return true;
    }
}
