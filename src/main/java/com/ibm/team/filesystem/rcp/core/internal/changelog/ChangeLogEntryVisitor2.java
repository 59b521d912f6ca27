/*
 * Walks a change log entry tree depth-first, calling the abstract visit method on each entry
 * before its children and passing the entries above it. The static visit starts the walk with an
 * empty Stack. visitInternal then shares that one stack across the recursion, pushing an entry
 * before descending into it and popping it afterwards. For a change set, its work items are walked
 * first, then its OSLC links, then its child entries.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogOslcLinkEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;

import java.util.Stack;

public abstract class ChangeLogEntryVisitor2 {

    /**
     * Visiting an item. If this returns false prevent visiting children
     * 
     * @param ancestors
     * @param item
     */
    public abstract boolean visit(Stack<ChangeLogEntryDTO> ancestors, ChangeLogEntryDTO item);

    public static void visit(ChangeLogEntryVisitor2 visitor, ChangeLogEntryDTO root) {
        visitInternal(visitor, new Stack<>(), root);
    }

    /**
     * The stack passed to visit holds the path from the root down to the parent but never the item
     * itself; for root → component → baseline, the baseline sees [root, component]. Returning
     * false skips the item's whole subtree, and nothing is pushed.
     */
    private static void visitInternal(ChangeLogEntryVisitor2 visitor, Stack<ChangeLogEntryDTO> ancestors, ChangeLogEntryDTO item) {
        if (!visitor.visit(ancestors, item))
            return;
        ancestors.push(item);
        if (item instanceof ChangeLogChangeSetEntryDTO) {
            ChangeLogChangeSetEntryDTO cs = (ChangeLogChangeSetEntryDTO) item;
            for (ChangeLogWorkItemEntryDTO wi : cs.getWorkItems()) {
                visitInternal(visitor, ancestors, wi);
            }
            for (ChangeLogOslcLinkEntryDTO wi : cs.getOslcLinks()) {
                visitInternal(visitor, ancestors, wi);
            }
        }
        for (ChangeLogEntryDTO child : item.getChildEntries()) {
            visitInternal(visitor, ancestors, child);
        }
        // Popping restores the stack, so the next sibling sees the same ancestors as this item
        // did.
        ancestors.pop();
    }
}
