/*
 * Builds a new change log tree from an existing one, moving work item and OSLC link entries found
 * below a configured depth up so they sit directly under the copy of the entry at that depth, with
 * the path down to each linked change set rebuilt beneath them. run walks the old tree with
 * ChangeLogEntryVisitor2 and copies each entry at or above the depth one for one. The first deeper
 * entry on each branch hands its subtree to rerootDescendents, which calls reroot and
 * copyPathAndLast. Those merge new nodes into existing children with the same item id, and
 * copySubtree clones whole branches. copy makes childless copies of each DTO kind.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogBaselineEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogOslcLinkEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogRootEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntry2DTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogFactory;
import com.ibm.team.filesystem.common.internal.rest.client.core.ContributorDTO;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Move work item entries above existing work item entry in the change log tree
 * to their own root. Move the ancestors over too.
 */
public class WorkItemRerootVisitor {
    final ChangeLogRootEntryDTO oldRoot;
    /**
     * Ordinal of the configured depth on the same scale as entry types, compared in
     * isAboveRootPoint.
     */
    final int rerootParent;
    /**
     * Copies of entries at or above the depth, keyed by item id; the visitor reports only old
     * ancestors, so this is how a copy finds its parent's copy.
     */
    final Map<String, ChangeLogEntryDTO> newByUuid = new HashMap<String, ChangeLogEntryDTO>();
    /**
     * Set when the old root is visited; null until run has visited it.
     */
    private ChangeLogRootEntryDTO newRoot;

    public WorkItemRerootVisitor(ChangeLogRootEntryDTO root, String workItemRerootDepth) {
        this.oldRoot = root;
        this.rerootParent = ChangeLogItemComparator.ord(workItemRerootDepth);
    }

    public ChangeLogRootEntryDTO run() {
        ChangeLogEntryVisitor2.visit(new ChangeLogEntryVisitor2() {
            public boolean visit(Stack<ChangeLogEntryDTO> oldAncestors, ChangeLogEntryDTO oldDto) {
                return visitOldAncestor(oldAncestors, oldDto);
            }
        }, oldRoot);
        return newRoot;
    }

    /**
     * Called top down for each old entry; returning true lets the visitor descend into the entry's
     * children, false stops there. The old root must pass isAboveRootPoint, otherwise peek on the
     * empty stack throws EmptyStackException.
     */
    protected boolean visitOldAncestor(Stack<ChangeLogEntryDTO> oldAncestors, ChangeLogEntryDTO oldDto) {
        if (isAboveRootPoint(oldDto)) {
            ChangeLogEntryDTO newDto = copy(oldDto);
            newByUuid.put(oldDto.getItemId(), newDto);
            // An empty ancestor stack means the old root; the cast holds because copy returns the
            // same concrete class it was given.
            if (oldAncestors.size() == 0) {
                newRoot = (ChangeLogRootEntryDTO) newDto;
            } else {
                // The parent passed isAboveRootPoint, since the visitor only descends on true, so
                // its copy is already in the map.
                ChangeLogEntryDTO newParent = newByUuid.get(oldAncestors.peek().getItemId());
                newParent.getChildEntries().add(newDto);
            }
            return true;
        }

        // We've come to something that's bigger than the root point.
        // Reroot any child workitems we find.

        // We should now be 1 level above the root point
        rerootDescendents(newByUuid.get(oldAncestors.peek().getItemId()), oldDto);
        // Stop visiting - done all children.
        return false;
    }

    /**
     * The visitor here reports ancestors relative to oldDto, with an empty stack at oldDto itself,
     * so rebuilt paths start at oldDto rather than at the root.
     */
    private void rerootDescendents(final ChangeLogEntryDTO newParent, ChangeLogEntryDTO oldDto) {
        ChangeLogEntryVisitor2.visit(new ChangeLogEntryVisitor2() {
            public boolean visit(Stack<ChangeLogEntryDTO> oldAncestors, ChangeLogEntryDTO item) {
                // Each linked work item or OSLC link gets its own branch. Example: component C
                // holds change set S linked to W1 and W2; newParent gains W1 -> C -> S and W2 -> C
                // -> S, each S copy listing only the other link.
                if (item instanceof ChangeLogChangeSetEntryDTO) {
                    ChangeLogChangeSetEntryDTO csDto = (ChangeLogChangeSetEntryDTO) item;
                    boolean hasWis = false;
                    for (ChangeLogEntryDTO wi : csDto.getWorkItems()) {
                        reroot(newParent, oldAncestors, item, wi);
                        hasWis = true;
                    }
                    for (ChangeLogEntryDTO wi : csDto.getOslcLinks()) {
                        reroot(newParent, oldAncestors, item, wi);
                        hasWis = true;
                    }
                    // A change set with no links is copied with its path directly under newParent
                    // so it is still kept.
                    if (!hasWis) {
                        copyPathAndLast(newParent, oldAncestors, item, null);
                    }
                    // copyPathAndLast already copied the change set's children, so the visitor
                    // must not descend again.
                    return false;
                }
                if (item instanceof ChangeLogWorkItemEntryDTO) {
                    // When the work item has newParent's id, neither it nor anything below it is
                    // copied by this branch.
                    if (newParent.getItemId().equals(item.getItemId())) {
                        return false;
                    }
                    // Example: W under component C gives newParent -> W -> C, with W's own
                    // children placed under the C copy, since W is excluded as the last entry.
                    reroot(newParent, oldAncestors, item, item);
                    return false;
                }
                if (item instanceof ChangeLogOslcLinkEntryDTO) {
                    if (newParent.getItemId().equals(item.getItemId())) {
                        return false;
                    }
                    reroot(newParent, oldAncestors, item, item);
                    return false;
                }
                // Leaves are copied with their path; inner entries return true so the search for
                // change sets and work items continues below them.
                if (item.getChildEntries().isEmpty()) {
                    copyPathAndLast(newParent, oldAncestors, item, null);
                }
                return true;
            }
        }, oldDto);
    }

    /**
     * Are we inside one of the items we want a dupe of?
     * @param oldAncestors
     * @return true if work item change set oslc link
     */
    protected boolean alreadyVisitingRerootableItem(Stack<ChangeLogEntryDTO> oldAncestors) {
        // Stack iteration runs outermost first; true at the first change set, work item or OSLC
        // link ancestor at any depth.
        for (ChangeLogEntryDTO oldAncestor : oldAncestors) {
            if (oldAncestor instanceof ChangeLogChangeSetEntryDTO) {
                return true;
            }
            if (oldAncestor instanceof ChangeLogWorkItemEntryDTO) {
                return true;
            }
            if (oldAncestor instanceof ChangeLogOslcLinkEntryDTO) {
                return true;
            }
        }
        return false;
    }

    /**
     * A work item reached again reuses the copy found by item id, so every change set linked to it
     * ends up under one node.
     */
    protected void reroot(ChangeLogEntryDTO newParent, Stack<ChangeLogEntryDTO> oldAncestors, ChangeLogEntryDTO oldItem, ChangeLogEntryDTO wi) {
        ChangeLogEntryDTO newItem = findChildWithUuid(newParent, wi.getItemId());
        if (newItem == null) {
            newItem = copy(wi);
            newParent.getChildEntries().add(newItem);
        }
        copyPathAndLast(newItem, oldAncestors, oldItem, wi);
    }

    /**
     * Copy everything under a specific upper path
     * 
     * @param newParent
     * @param oldAncestors
     * @param oldItem
     * @param toExclude  entry to leave out of the copy
     */
    private void copyPathAndLast(ChangeLogEntryDTO newParent, Stack<ChangeLogEntryDTO> oldAncestors, ChangeLogEntryDTO oldItem, ChangeLogEntryDTO toExclude) {
        // copy the path
        ChangeLogEntryDTO lastOnPath = newParent;
        // Stack iterates from bottom to top, so the path is rebuilt in its old order; each level
        // reuses an existing child with the same id, letting branches that share ancestors share
        // one copy.
        for (ChangeLogEntryDTO oldAncestor : oldAncestors) {
            // Compared by item id against the entry that became newItem in reroot.
            if (toExclude != null && oldAncestor.getItemId().equals(toExclude.getItemId())) {
                // skip path up to the item where we rerooted the entry
                continue;
            }
            ChangeLogEntryDTO child = findChildWithUuid(lastOnPath, oldAncestor.getItemId());
            if (child == null) {
                child = copy(oldAncestor);
                lastOnPath.getChildEntries().add(child);
            }
            lastOnPath = child;
        }
        // copy last
        if (toExclude == null || !oldItem.getItemId().equals(toExclude.getItemId())) {
            // Skipped when oldItem is the rerooted work item itself, whose children then go
            // straight under the path's end. Passing toExclude makes a change set copy drop that
            // link from its lists.
            ChangeLogEntryDTO child = findChildWithUuid(lastOnPath, oldItem.getItemId());
            if (child == null) {
                child = copy(oldItem, toExclude);
                lastOnPath.getChildEntries().add(child);
            }
            lastOnPath = child;
        }
        // copy children of last
        for (ChangeLogEntryDTO oldChild : oldItem.getChildEntries()) {
            // Children are appended without the id check used above, each as a full copy of its
            // subtree.
            lastOnPath.getChildEntries().add(copySubtree(oldChild, toExclude));
        }
    }

    /**
     * Copy oldDto and all children recursively
     * @param oldDto
     * @param toExclude  entry to leave out of the copy
     */
    private ChangeLogEntryDTO copySubtree(ChangeLogEntryDTO oldDto, final ChangeLogEntryDTO toExclude) {
        // family maps item ids to new copies so each copied entry finds its parent's copy through
        // the old parent's id; a repeated id in the subtree replaces the earlier mapping.
        ChangeLogEntryDTO newDto = copy(oldDto, toExclude);
        final Map<String, ChangeLogEntryDTO> family = new HashMap<String, ChangeLogEntryDTO>();
        family.put(newDto.getItemId(), newDto);
        ChangeLogEntryVisitor2.visit(new ChangeLogEntryVisitor2() {
            public boolean visit(Stack<ChangeLogEntryDTO> oldAncestors, ChangeLogEntryDTO item) {
                // The subtree root was already copied before the visit.
                if (oldAncestors.size() == 0) {
                    return true;
                }
                // Work items and OSLC links whose parent is a change set are not added as child
                // entries; copy carries a change set's own work item and link lists.
                if (item instanceof ChangeLogWorkItemEntryDTO && oldAncestors.peek() instanceof ChangeLogChangeSetEntryDTO) {
                    // skip workitems attached to change set
                    return true;
                }
                if (item instanceof ChangeLogOslcLinkEntryDTO && oldAncestors.peek() instanceof ChangeLogChangeSetEntryDTO) {
                    // skip oslc links attached to change set
                    return true;
                }
                // Returning true here still lets the visitor descend below the skipped entry.
                if (toExclude != null && item.getItemId().equals(toExclude.getItemId())) {
                    // skip as instructed by caller
                    return true;
                }
                ChangeLogEntryDTO copy = WorkItemRerootVisitor.copy(item, toExclude);
                family.put(copy.getItemId(), copy);
                ChangeLogEntryDTO parent = family.get(oldAncestors.peek().getItemId());
                parent.getChildEntries().add(copy);
                return true;
            }
        }, oldDto);
        return newDto;
    }

    /**
     * Linear scan of direct children only, returning the first match or null; uuid must be
     * non-null because equals is called on it.
     */
    protected ChangeLogEntryDTO findChildWithUuid(ChangeLogEntryDTO dto, String uuid) {
        for (ChangeLogEntryDTO child : dto.getChildEntries()) {
            if (uuid.equals(child.getItemId())) {
                return child;
            }
        }
        return null;
    }

    private boolean isAboveRootPoint(ChangeLogEntryDTO dto) {
        // Example: if the depth's ordinal is 2, entries whose type ordinal is 1 or 2 are copied
        // one for one and an entry with ordinal 3 starts rerooting.
        if (ChangeLogItemComparator.ord(dto.getEntryType()) <= rerootParent) {
            return true;
        }
        return false;
    }

    /**
     * Copy DTO without children
     * @param dto
     * @return copy
     */
    private static <T extends ChangeLogEntryDTO> T copy(ChangeLogEntryDTO dto) {
        // No exclusion, so a change set copy keeps all its work items and OSLC links.
        return copy(dto, null);
    }

    /**
     * Picks the concrete type with an instanceof chain and never copies child entries. T is
     * inferred from the caller through an unchecked cast, so a caller expecting another type gets
     * a ClassCastException at its own site.
     */
    private static <T extends ChangeLogEntryDTO> T copy(ChangeLogEntryDTO dto, ChangeLogEntryDTO toExclude) {
        if (dto instanceof ChangeLogWorkItemEntryDTO) {
            ChangeLogWorkItemEntryDTO wiDto = (ChangeLogWorkItemEntryDTO) dto;
            ChangeLogWorkItemEntryDTO newDto = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogWorkItemEntryDTO();
            copyCommonFields(newDto, wiDto);
            newDto.setResolver(copyContributorDTO(wiDto.getResolver()));
            newDto.setWorkItemNumber(wiDto.getWorkItemNumber());
            return (T) newDto;
        } else if (dto instanceof ChangeLogOslcLinkEntryDTO) {
            ChangeLogOslcLinkEntryDTO wiDto = (ChangeLogOslcLinkEntryDTO) dto;
            ChangeLogOslcLinkEntryDTO newDto = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogOslcLinkEntryDTO();
            copyCommonFields(newDto, wiDto);
            newDto.setTargetUri(wiDto.getTargetUri());
            return (T) newDto;
        } else if (dto instanceof ChangeLogDirectionEntryDTO) {
            ChangeLogDirectionEntryDTO dirDto = (ChangeLogDirectionEntryDTO) dto;
            ChangeLogDirectionEntryDTO newDto = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogDirectionEntryDTO();
            copyCommonFields(newDto, dirDto);
            newDto.setFlowDirection(dirDto.getFlowDirection());
            return (T) newDto;
        } else if (dto instanceof ChangeLogBaselineEntryDTO) {
            ChangeLogBaselineEntryDTO clDto = (ChangeLogBaselineEntryDTO) dto;
            ChangeLogBaselineEntryDTO newDto = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogBaselineEntryDTO();
            copyCommonFields(newDto, clDto);
            newDto.setBaselineId(clDto.getBaselineId());
            newDto.setCreationDate(clDto.getCreationDate());
            newDto.setCreator(copyContributorDTO(clDto.getCreator()));
            return (T) newDto;
        } else if (dto instanceof ChangeLogVersionableEntryDTO) {
            ChangeLogVersionableEntryDTO verDto = (ChangeLogVersionableEntryDTO) dto;
            ChangeLogVersionableEntryDTO newEntry;
            // Entry2 is tested inside the versionable branch because it is assignable to
            // ChangeLogVersionableEntryDTO and would otherwise lose its version ids.
            if (dto instanceof ChangeLogVersionableEntry2DTO) {
                newEntry = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogVersionableEntry2DTO();
                ((ChangeLogVersionableEntry2DTO)newEntry).setShortVersionId(((ChangeLogVersionableEntry2DTO)verDto).getShortVersionId());
                ((ChangeLogVersionableEntry2DTO)newEntry).setLongVersionId(((ChangeLogVersionableEntry2DTO)verDto).getLongVersionId());
            } else {
                newEntry = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogVersionableEntryDTO();
            }
            copyCommonFields(newEntry, verDto);
            newEntry.setResolved(verDto.isResolved());
            newEntry.getSegments().addAll(verDto.getSegments());
            return (T) newEntry;
        } else if (dto instanceof ChangeLogChangeSetEntryDTO) {
            ChangeLogChangeSetEntryDTO csDto = (ChangeLogChangeSetEntryDTO) dto;
            ChangeLogChangeSetEntryDTO newDto = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogChangeSetEntryDTO();
            copyCommonFields(newDto, csDto);
            newDto.setCreationDate(csDto.getCreationDate());
            newDto.setCreator(copyContributorDTO(csDto.getCreator()));
            for (ChangeLogWorkItemEntryDTO wiDto : csDto.getWorkItems()) {
                // Exclusion is by item id, so only the link being rerooted is dropped from the
                // lists.
                if (toExclude != null && toExclude.getItemId().equals(wiDto.getItemId())) {
                    continue;
                }
                newDto.getWorkItems().add(copy(wiDto));
            }
            for (ChangeLogOslcLinkEntryDTO wiDto : csDto.getOslcLinks()) {
                if (toExclude != null && toExclude.getItemId().equals(wiDto.getItemId())) {
                    continue;
                }
                newDto.getOslcLinks().add(copy(wiDto));
            }
            return (T) newDto;
        } else if (dto instanceof ChangeLogComponentEntryDTO) {
            ChangeLogComponentEntryDTO compDto = (ChangeLogComponentEntryDTO) dto;
            ChangeLogComponentEntryDTO newDto = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogComponentEntryDTO();
            copyCommonFields(newDto, compDto);
            newDto.setChangeType(compDto.getChangeType());
            newDto.setContextWherePresent(compDto.getContextWherePresent());
            newDto.setContextWhereNotPresent(compDto.getContextWhereNotPresent());
            return (T) newDto;
        } else if (dto instanceof ChangeLogRootEntryDTO) {
            ChangeLogRootEntryDTO oldDto = (ChangeLogRootEntryDTO) dto;
            ChangeLogRootEntryDTO newDto = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogRootEntryDTO();
            copyCommonFields(newDto, oldDto);
            newDto.setRepositoryId(oldDto.getRepositoryId());
            newDto.setRepositoryUri(oldDto.getRepositoryUri());
            return (T) newDto;
        } else {
            // Any entry type not listed above is rejected.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Item id is kept so lookups by id match across the old and new trees.
     */
    private static void copyCommonFields(ChangeLogEntryDTO newDto, ChangeLogEntryDTO oldDto) {
        newDto.setEntryName(oldDto.getEntryName());
        newDto.setEntryType(oldDto.getEntryType());
        newDto.setItemId(oldDto.getItemId());
    }

    private static ContributorDTO copyContributorDTO(ContributorDTO dto) {
        // EcoreUtil.copy gives the new entry its own contributor object instead of sharing the old
        // one.
        return (ContributorDTO) EcoreUtil.copy(dto);
    }

}
