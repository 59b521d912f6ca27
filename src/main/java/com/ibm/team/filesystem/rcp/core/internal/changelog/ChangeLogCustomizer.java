/*
 * Holds the switches that shape a change-log tree: which entry kinds to keep, which flow
 * directions to show, whether work items are re-rooted and which empty nodes are pruned. Every
 * setter returns the same instance so options can be chained. After pruning, postPruneFixup walks
 * the tree and reorders each node's children so versionable entries come last. makeVersionablePath
 * turns path segments into a slash-separated display path.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntryDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChangeLogCustomizer {
    private boolean includeComponents = true;
    private boolean includePaths = true;
    private boolean includeChangeSets = true;
    private boolean includeWorkItems = true;
    private boolean includeBaselines = true;
    private boolean includeContributors = true;
    private boolean includeDirection = true;
    private boolean makeWorkItemsRoots = false;
    /**
     * Both makes shouldIncludeIncoming and shouldIncludeOutgoing return true; Incoming or Outgoing
     * enables only the matching one.
     */
    private FlowType flowtype = FlowType.Both;
    /**
     * Stored as given and null unless set; this class only hands it back through the getter.
     */
    private String workItemRerootDepth = null;
    private boolean pruneUnchangedComponents = false;
    private boolean pruneEmptyDirections = false;
    
    /**
     * An unresolved path ignores the segments and returns a fixed message. Otherwise each segment
     * gets a leading slash, so {"a", "b"} becomes "/a/b" and an empty array yields an empty
     * string.
     */
    public String makeVersionablePath(String[] pathSegments, boolean resolved) {
        if (!resolved) {
            return Messages.ChangeLogCustomizer_UNRESOLVED_PATH;
        }
        StringBuffer buf = new StringBuffer();
        for (String segment : pathSegments) {
            buf.append("/"); //$NON-NLS-1$
            buf.append(segment);
        }
        return buf.toString();
    }
    
    public ChangeLogCustomizer setIncludeComponents(boolean include) {
        this.includeComponents = include;
        return this;
    }
    
    public boolean shouldIncludeComponents() {
        return includeComponents;
    }
    
    public ChangeLogCustomizer setIncludePaths(boolean includePaths) {
        this.includePaths = includePaths;
        return this;
    }
    
    /**
     * Marks that the top node of all work item sub-trees should be re-rooted to
     * be at the same level as the top aggregation node.
     */
    public ChangeLogCustomizer setMakeWorkItemsRoots(boolean make) {
        this.makeWorkItemsRoots = make;
        return this;
    }

    public boolean shouldIncludePaths() {
        return includePaths;
    }

    public boolean shouldMakeWorkItemsRoots() {
        return makeWorkItemsRoots;
    }

    public ChangeLogCustomizer setIncludeChangeSets(boolean include) {
        this.includeChangeSets = include;
        return this;
    }
    
    public boolean shouldIncludeChangeSets() {
        return includeChangeSets;
    }
    
    public ChangeLogCustomizer setIncludeWorkItems(boolean includeWorkItems) {
        this.includeWorkItems = includeWorkItems;
        return this;
    }
    
    public boolean shouldIncludeWorkItems() {
        return includeWorkItems;
    }
    
    public boolean shouldIncludeBaselines() {
        return includeBaselines;
    }
    
    public boolean shouldIncludeDirection() {
        return includeDirection;
    }
    
    public ChangeLogCustomizer setIncludeDirection(boolean include) {
        this.includeDirection = include;
        return this;
    }
    
    public ChangeLogCustomizer setFlowsToInclude(FlowType flow) {
        this.flowtype = flow;
        return this;
    }
    
    public ChangeLogCustomizer setIncludeBaselines(boolean includeBaselines) {
        this.includeBaselines = includeBaselines;
        return this;
    }
    
    public boolean shouldIncludeContributors() {
        return includeContributors;
    }

    public ChangeLogCustomizer setIncludeContributors(boolean includeContributors) {
        this.includeContributors = includeContributors;
        return this;
    }

    /**
     * Visit all nodes in the given tree after pruning has been completed.
     */
    public void postPruneFixup(ChangeLogEntryDTO root) {
        // The linked list acts as a FIFO queue: taking index 0 and appending children gives
        // breadth-first order. Each node is fixed before its children are queued, so they are
        // visited in their reordered sequence.
        List<ChangeLogEntryDTO> todo = new LinkedList<ChangeLogEntryDTO>();
        todo.add(root);
        while (!todo.isEmpty()) {
            ChangeLogEntryDTO dto = todo.remove(0);
            fixupVersionableChildren(dto);
            // Only the ordinary child list is followed; entries held elsewhere, such as a change
            // set's work-item list, are not reordered.
            todo.addAll(dto.getChildEntries());
        }
    }

    /**
     * Ensures that all versionable children appear after any other children.
     */
    protected void fixupVersionableChildren(ChangeLogEntryDTO dto) {
        // Versionable children are removed through the iterator, which allows the list to shrink
        // mid-scan, then appended in their original relative order. Example: children [V1, C, V2]
        // become [C, V1, V2].
        Iterator<ChangeLogEntryDTO> iter = dto.getChildEntries().iterator();
        ArrayList<ChangeLogVersionableEntryDTO> versionables = null;
        while (iter.hasNext()) {
            ChangeLogEntryDTO value = iter.next();
            if ("clentry_versionable".equals(value.getEntryType())) { //$NON-NLS-1$
                // The list is created lazily, so nodes without versionable children allocate
                // nothing; the child count bounds its size.
                if (versionables == null) {
                    versionables = new ArrayList<ChangeLogVersionableEntryDTO>(dto.getChildEntries().size());
                }
                versionables.add((ChangeLogVersionableEntryDTO) value);
                iter.remove();
            }
        }
        // The versionables go back into the same child list, after the remaining children; when
        // none were found the list is left untouched.
        if (versionables != null && versionables.size() > 0) {
            dto.getChildEntries().addAll(versionables);
        }
    }

    public boolean shouldIncludeIncoming() {
        // Any flow value other than Incoming or Both, including null, yields false.
        if (flowtype == FlowType.Incoming || flowtype == FlowType.Both) {
            return true;
        }
        return false;
    }

    public boolean shouldIncludeOutgoing() {
        if (flowtype == FlowType.Outgoing || flowtype == FlowType.Both) {
            return true;
        }
        return false;
    }

    public String getWorkItemRerootDepth() {
        return workItemRerootDepth;
    }

    public ChangeLogCustomizer setWorkItemRerootDepth(String workItemRerootDepth) {
        this.workItemRerootDepth = workItemRerootDepth;
        return this;
    }

    public ChangeLogCustomizer setPruneUnchangedComponents(boolean prune) {
        pruneUnchangedComponents = prune;
        return this;
    }
    
    public boolean shouldPruneUnchangedComponents() {
        return pruneUnchangedComponents;
    }
    
    public ChangeLogCustomizer setPruneEmptyDirections(boolean prune) {
        pruneEmptyDirections = prune;
        return this;
    }

    public boolean shouldPruneEmptyDirections() {
        return pruneEmptyDirections;
    }
}
