package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IConsolidatedChangeInfo;
import com.ibm.team.scm.common.dto.IConsolidatedItemChanges;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Represents an IVersionableHandle item in the tree viewer within the <code>ChangeSummaryView</code>. The entry has an
 * associated parent entry which represents the containing folder entry.
 * <p>
 * An item entry is a combined view of a versioned item across one or more changeset revisions of that item. The UUIDs for
 * versioned items never change so the item ID is used as the unique identifier. Since there could be multiple changesets
 * on the same versioned item the most recent information about that versioned item is stored along with information about
 * the originating change set revisions in CombinedChangeSetsItemReviewEntry objects.
 * <dl>
 * <dt>Estimated Initial State</dt>
 * <dd>See IConsolidatedItemChanges.getUniqueStartingStateId</dd>
 * <dt>Estimated Final State</dt>
 * <dd>See IConsolidatedItemChanges.getUniqueEndingStateId</dd>
 * <dt>Review Entries</dt>
 * <dd>An ordered list of the changes that went into this item entry. This information is useful if more information is
 * required about the individual change.</dd>
 * </dl>
 * 
 */
public class CombinedChangeSetsItemEntry implements IAdaptable {
	private CombinedChangeSetsParentEntry parent;
	private String name;
	private String sourceName;
	private String fallbackName;
	private String path;
	private UUID pathUUID;
	private String sourcePath;
	private UUID sourcePathUUID;
	private IVersionableHandle versionableHandle;
	private UUID itemId;
	private UUID estimatedInitialState;
	private UUID estimatedFinalState;
	private IVersionableIdentifier versionIdentifier;
	private boolean incomplete;
	private List<CombinedChangeSetsItemReviewEntry> reviewEntries;

	/**
	 * The parent must be non-null, and changesReport must supply a versionable handle, whose item
	 * id becomes this entry's identity. Name and path fields stay null until their setters are
	 * called.
	 */
	public CombinedChangeSetsItemEntry(CombinedChangeSetsParentEntry parent, IConsolidatedItemChanges changesReport, List<IConsolidatedChangeInfo> changes) {
		reviewEntries = new ArrayList<CombinedChangeSetsItemReviewEntry>();
		Assert.isNotNull(parent);
		this.parent = parent;
		this.estimatedInitialState = changesReport.getUniqueStartingStateId();
		this.estimatedFinalState = changesReport.getUniqueEndingStateId();
		// Zero or one change never makes an entry incomplete. Two or more changes make it
		// incomplete only when they do not form a single line of descent.
		this.incomplete = changes.size() > 1 && !changesReport.isSingleLineOfDescent();
		this.versionableHandle = changesReport.getVersionableHandle();
		this.itemId = versionableHandle.getItemId();
		this.versionIdentifier = changesReport.getEndingVersionableIdentifier();
	}

	/**
	 * Returns the parent entry of this entry.
	 * 
	 * @return The parent entry of this entry.
	 */
	public CombinedChangeSetsParentEntry getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getFallbackName() {
		return fallbackName;
	}

	public void setFallbackName(String fallbackName) {
		this.fallbackName = fallbackName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public UUID getPathUUID() {
		return pathUUID;
	}

	public void setPathUUID(UUID pathUUID) {
		this.pathUUID = pathUUID;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public UUID getSourcePathUUID() {
		return sourcePathUUID;
	}

	public void setSourcePathUUID(UUID sourcePathUUID) {
		this.sourcePathUUID = sourcePathUUID;
	}

	public IVersionableHandle getVersionableHandle() {
		return versionableHandle;
	}

	public UUID getItemId() {
		return itemId;
	}

	public IVersionableIdentifier getVersionIdentifier() {
		return versionIdentifier;
	}

	public UUID getEstimatedInitialState() {
		return estimatedInitialState;
	}

	public UUID getEstimatedFinalState() {
		return estimatedFinalState;
	}

	public boolean isIncomplete() {
		return incomplete;
	}

	public void addReviewEntry(CombinedChangeSetsItemReviewEntry reviewEntry) {
		reviewEntries.add(reviewEntry);
	}

	public CombinedChangeSetsItemReviewEntry getReviewEntry(int index) {
		return reviewEntries.get(index);
	}

	/**
	 * Returns a new array in the order the entries were added. Changing the array does not alter
	 * this entry.
	 */
	public CombinedChangeSetsItemReviewEntry[] getReviewEntries() {
		return reviewEntries.toArray(new CombinedChangeSetsItemReviewEntry[reviewEntries.size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IVersionableHandle.class) {
			return versionableHandle;
		}
		return null;
	}

	/**
	 * Identity is the item id alone, so entries for the same item are equal whatever their parent,
	 * names or states. equals follows the same rule.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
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
		CombinedChangeSetsItemEntry other = (CombinedChangeSetsItemEntry) obj;
		if (itemId == null) {
			if (other.itemId != null)
				return false;
		} else if (!itemId.equals(other.itemId))
			return false;
		return true;
	}
}
