/*
 * Records one change to one item inside one change set, for display under an item entry. The
 * constructor copies the id, comment, author, last change date and active flag from the change-set
 * info, and the before and after states and kind from the change. A link summary can be set later,
 * and merged versionable handles are appended in order. Equality combines the change set's item id
 * with the versionable's item id.
 */
package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.dto.IConsolidatedChangeInfo;
import com.ibm.team.scm.common.dto.IConsolidatedChangeSetInfo;
import com.ibm.team.scm.common.dto.IConsolidatedStateInfo;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CombinedChangeSetsItemReviewEntry {
  
    private IChangeSetLinkSummary linkSummary;
    private String comment;
    private boolean active;
    private IContributorHandle author;
    private UUID changeSetItemId;
    private IVersionableHandle versionableHandle;
    private UUID before;
    private UUID after;
    private int kind;
    private List<IVersionableHandle> merges = new ArrayList<IVersionableHandle>();
    
    private Date timestamp;
    private IVersionableIdentifier versionIdentifier;
    
    /**
     * A missing state gives a null UUID rather than a NullPointerException, so before or after may
     * be null.
     */
    private static UUID getStateUUID(IConsolidatedStateInfo state) {
        return state == null ? null : state.getStateId();
    }
    
    public CombinedChangeSetsItemReviewEntry(IVersionableHandle versionableHandle, IConsolidatedChangeInfo change, IConsolidatedChangeSetInfo info) {
      
      IConsolidatedStateInfo afterState = change.getAfterState();
        this.versionableHandle = versionableHandle;
        this.changeSetItemId = info.getItemId();
        this.timestamp = info.getLastChangeDate();
        this.comment = info.getComment();
        this.author = info.getAuthor();
        this.before = getStateUUID(change.getBeforeState());
        this.after = getStateUUID(afterState);
        this.kind = change.getKind();
        this.active = info.isActive();
        // The version identifier comes only from the after state and stays null when the change
        // has none.
        if (afterState != null) {
          this.versionIdentifier = afterState.getVersionableIdentifier();
        }
    }
    
    public IChangeSetLinkSummary getLinkSummary() {
        return linkSummary;
    }
    
    public void setLinkSummary(IChangeSetLinkSummary linkSummary) {
        this.linkSummary = linkSummary;
    }

    public String getComment() {
        return comment;
    }

    public boolean isActive() {
        return active;
    }

    public IContributorHandle getAuthor() {
        return author;
    }

    public UUID getChangeSetItemId() {
        return changeSetItemId;
    }

    public IVersionableHandle getVersionableHandle() {
        return versionableHandle;
    }

    public UUID getBefore() {
        return before;
    }

    public UUID getAfter() {
        return after;
    }

    public IVersionableIdentifier getVersionIdentifier() {
        return versionIdentifier;
    }

    public int getKind() {
        return kind;
    }
    
    public void addMerge(IVersionableHandle merge) {
        merges.add(merge);
    }
    
    public IVersionableHandle[] getMerges() {
        // Returns a copy of the merges in the order addMerge received them.
        return merges.toArray(new IVersionableHandle[merges.size()]);
    }

    public Date getTimestamp() {
        return timestamp;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((changeSetItemId == null) ? 0 : changeSetItemId.hashCode());
        // The versionable is hashed by its item id, not by the handle object; a null handle or
        // null item id adds 0.
        result = prime * result + ((versionableHandle == null || versionableHandle.getItemId() == null) ? 0 : versionableHandle.getItemId().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CombinedChangeSetsItemReviewEntry other = (CombinedChangeSetsItemReviewEntry) obj;
        if (changeSetItemId == null) {
            if (other.changeSetItemId != null)
                return false;
        } else if (!changeSetItemId.equals(other.changeSetItemId))
            return false;
        // Handles are compared by item id, so two different handle objects for the same item in
        // the same change set are equal.
        if (versionableHandle == null) {
            if (other.versionableHandle != null)
                return false;
        } else if (other.versionableHandle == null) {
            return false;
        } else if (versionableHandle.getItemId() == null) {
            if (other.versionableHandle.getItemId() != null)
                return false;
        } else if (!versionableHandle.getItemId().equals(other.versionableHandle.getItemId()))
            return false;
        return true;
    }
}
