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

/**
 * Represents a change review entry for one or more items entries.
 * <p>
 * A review entry represents a change (aka delta) before and after two states of an itemid. Review entries are
 * constructed for every change set that modified an item within a change set graph. For items that were modified within
 * multiple change sets the review entries give some insight for the user into the amount of modifications one or more
 * items had in the change set graph. The review entry provides the comments why a change was made in the review entry.
 * </p>
 * <p>
 * Considering the following example to give you an intuition for the before and after:
 * 
 * <pre>
 * Create a file
 * Contents
 * Modification A
 * Modification B
 * Modification C
 * </pre>
 * 
 * Each of the above modifications A, B and C are captured in their own review entries.
 * </p>
 * <p>
 * Some special cases shall also be captured.
 * <dl>
 * <dt>Initial Add</dt>
 * <dd>The before state will be <code>null</code> and the after state is the id of the after version.</dd>
 * <dt>Inbetween Changes</dt>
 * <dd>Both before and after have a valid state id, at least one, if not none, of the before and after will not match the
 * known estimated revisions of the item entry created above this item review entry.</dd>
 * <dt>Final Add</dt>
 * <dd>The before state will be the id of the before version and the after state will match the item entry estimated
 * final state revision.</dd>
 * </dl>
 * </p>
 * 
 */
public class CombinedChangeSetsItemReviewEntry {

	/**
	 * Null until setLinkSummary is called, since the constructor does not set it.
	 */
	private IChangeSetLinkSummary linkSummary;
	private String comment;
	private boolean active;
	private IContributorHandle author;
	private UUID changeSetItemId;
	private IVersionableHandle versionableHandle;
	private UUID before;
	private UUID after;
	private int kind;

	/**
	 * A missing state maps to a null UUID. For example, an initial add has a null before state.
	 */
	private static UUID getStateUUID(IConsolidatedStateInfo state) {
		return state == null ? null : state.getStateId();
	}

	private List<IVersionableHandle> merges;
	private Date timestamp;
	private IVersionableIdentifier versionIdentifier;

	/**
	 * Creates a new review entry for a change set. An item review entry is derived from an item entry
	 * (CombinedChangeSetsItemEntry), and a change (IConsolidatedChangeInfo) for a change set (IConsolidatedChangeSetInfo).
	 * 
	 * @param versionableHandle handle
	 * @param change change
	 * @param info info
	 */
	public CombinedChangeSetsItemReviewEntry(IVersionableHandle versionableHandle, IConsolidatedChangeInfo change, IConsolidatedChangeSetInfo info) {
		// Merges start empty and are added later through addMerge.
		merges = new ArrayList<IVersionableHandle>();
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
		// The version identifier stays null when the change has no after state.
		if (afterState != null)
			this.versionIdentifier = afterState.getVersionableIdentifier();
	}

	public IChangeSetLinkSummary getLinkSummary() {
		return linkSummary;
	}

	public void setLinkSummary(IChangeSetLinkSummary linkSummary) {
		this.linkSummary = linkSummary;
	}

	/**
	 * The comment that was provided for the changeset for which this review entry was created.
	 * 
	 * @return The changeset comment.
	 */
	public String getComment() {
		return this.comment;
	}

	/**
	 * @return True if the change set for which this review entry was created is active.
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * @return The author of the change set for which this review entry was created.
	 */
	public IContributorHandle getAuthor() {
		return this.author;
	}

	/**
	 * @return The change set item id associated with this review entry change. This is <em>not</em> a UUID of an item.
	 */
	public UUID getChangeSetItemId() {
		return changeSetItemId;
	}

	/**
	 * The versionable handle, with a non null itemId and generally null state.
	 * 
	 * @return The versionable handle for this change.
	 */
	public IVersionableHandle getVersionableHandle() {
		return versionableHandle;
	}

	/**
	 * Gets the before state of this review entry. This value may be null.
	 * 
	 * @return The before state of this revision.
	 */
	public UUID getBefore() {
		return this.before;
	}

	/**
	 * Gets the after state of this review entry. This value may be null.
	 * 
	 * @return The after state of this revision.
	 */
	public UUID getAfter() {
		return this.after;
	}

	public IVersionableIdentifier getVersionIdentifier() {
		return versionIdentifier;
	}

	/**
	 * @return The kind of change that this delta represents.
	 * 
	 * @see IConsolidatedChangeInfo#getKind()
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * Adds a merge versionable handle to the revision entry. This is the link from the version that was merged in for this
	 * change to the before and after of this review entry change.
	 * 
	 * @param merge the merged versionable handle
	 */
	public void addMerge(IVersionableHandle merge) {
		merges.add(merge);
	}

	/**
	 * Gets an array copy of the set of versionable handles that this review delta is attached to. Each of the versionable
	 * handles' before and after values will match the delta's before and after state.
	 * 
	 * @return A list of all known versionables merged for this delta.
	 */
	public IVersionableHandle[] getMerges() {
		// Returns a copy. Changing the array does not change this entry.
		return merges.toArray(new IVersionableHandle[merges.size()]);
	}

	/**
	 * @return The last changed timestamp.
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * Identity combines the change set item id with the item id of the versionable handle. States,
	 * kind, comment and merges are ignored, so one change set yields one entry per item.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((changeSetItemId == null) ? 0 : changeSetItemId.hashCode());

		result = prime * result + ((versionableHandle != null && versionableHandle.getItemId() != null) ? versionableHandle.getItemId().hashCode() : 0);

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
		// A null handle equals only another null handle. A handle with a null item id equals only
		// another handle whose item id is null. hashCode gives both cases 0, which keeps it
		// consistent with equals.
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
