/*
 * Walks a change-log entry tree depth-first: enter may stop the walk into a node and its subtree,
 * visitChild runs for each parent/child pair before recursing, and exit runs after all children.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;

public class ChangeLogEntryVisitor {
    public boolean enter(ChangeLogEntryDTO item) {
        return true;
    }
    
    public void visitChild(ChangeLogEntryDTO parent, ChangeLogEntryDTO child) {
    }
    
    public void exit(ChangeLogEntryDTO item) {
    }
    
    public static void acceptInto(ChangeLogEntryDTO root, ChangeLogEntryVisitor visitor) {
        if (!visitor.enter(root)) {
            return;
        }
        // A change set keeps its work items in a separate list, not among its child entries, so
        // they are walked first, before the ordinary children.
        if ("clentry_changeset".equals(root.getEntryType())) { //$NON-NLS-1$
            ChangeLogChangeSetEntryDTO cs = (ChangeLogChangeSetEntryDTO)root;
            for (ChangeLogWorkItemEntryDTO wi : cs.getWorkItems()) {
                visitor.visitChild(root, wi);
                acceptInto(wi, visitor);
            }
        }
        for (ChangeLogEntryDTO child : root.getChildEntries()) {
            visitor.visitChild(root, child);
            acceptInto(child, visitor);
        }
        visitor.exit(root);
    }
}
