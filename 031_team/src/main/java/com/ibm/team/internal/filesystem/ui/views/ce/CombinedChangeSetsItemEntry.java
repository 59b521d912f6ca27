/*
 * Holds one changed versionable item in the combined change summary, taken from a consolidated
 * change report, together with its names, paths and the review entries behind it. The constructor
 * fixes the estimated initial and final states and the merge and comparable flags. Names, paths
 * and their source values are filled afterwards through setters and stay null until then. The
 * label provider and property tester read these values, and equality uses only the item id.
 */
package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IConsolidatedItemChanges;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;

public class CombinedChangeSetsItemEntry implements IAdaptable {
	/**
	 * Never null; the constructor asserts it.
	 */
	private CombinedChangeSetsParentEntry parent;

	private String name;
	private String sourceName;
	/**
	 * Shown in place of name when name is unset.
	 */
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

	private boolean comparable;
	private boolean merge;
	private int mergeCount;

	/**
	 * Review entries appended by addReviewEntry; getReviewEntries copies them into a new array on
	 * each call.
	 */
	private List<CombinedChangeSetsItemReviewEntry> reviewEntries;

	/**
	 * Requires a non-null parent. The comparable flag is settled by the last statement: true for a
	 * single line of descent, or for a unique ending state reached with at least one merge state
	 * id.
	 */
	public CombinedChangeSetsItemEntry(CombinedChangeSetsParentEntry parent, IConsolidatedItemChanges changesReport) {
		Assert.isNotNull(parent);
		this.parent = parent;
		reviewEntries = new ArrayList<CombinedChangeSetsItemReviewEntry>();

		// The initial state comes from the unique starting state, else from the last merge state
		// id; with merge states [A, B, C] it is C and mergeCount is 2.
		if (changesReport.isUniqueStartingState()) {
			estimatedInitialState = changesReport.getUniqueStartingStateId();
		} else if (!changesReport.getMergeStateIds().isEmpty()) {
			estimatedInitialState = (UUID) changesReport.getMergeStateIds().get(changesReport.getMergeStateIds().size() - 1);
			merge = true;
	        mergeCount = changesReport.getMergeStateIds().size()-1;
		} else {
			comparable = false;
		}

		// Without a unique ending state there is no final state and the entry is not treated as a
		// merge.
		if (changesReport.isUniqueEndingState()) {
			estimatedFinalState = changesReport.getUniqueEndingStateId();
		} else {
			comparable = false;
			merge = false;
		}

		versionableHandle = changesReport.getVersionableHandle();
        // itemId is copied out of the handle here because equality and hashing read this field.
        itemId = versionableHandle.getItemId();
		versionIdentifier = changesReport.getEndingVersionableIdentifier();
			
		// comparable if single line of descent, or a unique ending state reached through a merge
		comparable = (changesReport.isSingleLineOfDescent() || (changesReport.isUniqueEndingState() && !changesReport.getMergeStateIds().isEmpty()));
	}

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

    public UUID getItemId()
    {
        return itemId;
    }
    
    public IVersionableIdentifier getVersionIdentifier()
    {
        return versionIdentifier;
    }
	
	public UUID getEstimatedInitialState() {
		return estimatedInitialState;
	}

	public UUID getEstimatedFinalState() {
		return estimatedFinalState;
	}

	public boolean isMerge() {
		return merge;
	}

	public boolean isComparable() {
		return comparable;
	}

    public int getMergeCount() {
        return mergeCount;
    }
    
	public void addReviewEntry(CombinedChangeSetsItemReviewEntry reviewEntry) {
		reviewEntries.add(reviewEntry);
	}

	public CombinedChangeSetsItemReviewEntry getReviewEntry(int index) {
		return reviewEntries.get(index);
	}

	public CombinedChangeSetsItemReviewEntry[] getReviewEntries() {
		return reviewEntries.toArray(new CombinedChangeSetsItemReviewEntry[reviewEntries.size()]);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// from IAdaptable
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public Object getAdapter(Class adapter) {
		// Only IVersionableHandle is adapted; any other class gives null.
		if (adapter == IVersionableHandle.class) {
			return versionableHandle;
		}
		return null;
	}

    /**
     * Hash and equality use only itemId, so two entries for the same item are equal even with
     * different parents or states.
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

    /**
     * True for disjoint entries, the inverse of isComparable.
     */
    public boolean isIncomplete() {
        return !isComparable();
    }
    
}
