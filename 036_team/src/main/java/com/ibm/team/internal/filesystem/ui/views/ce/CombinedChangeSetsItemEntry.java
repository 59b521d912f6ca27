/*
 * Models one versionable item in the combined change-sets view, placed under a folder entry. The
 * constructor derives the initial and final states, the merge flag, the merge count and
 * comparability from a consolidated changes report, and the setters fill in names and paths later.
 * Review entries for the item are kept in the order they are added and read back by index or as an
 * array copy. Equality and hashing use only the item id, so two entries for the same item are
 * equal whatever their parents, names or review entries.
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
    
    private boolean comparable;
    private boolean merge;
    private int mergeCount;
    
    private List<CombinedChangeSetsItemReviewEntry> reviewEntries = new ArrayList<CombinedChangeSetsItemReviewEntry>();
        
    /**
     * The report must give a non-null versionable handle, because its item id is read without a
     * null check.
     */
    public CombinedChangeSetsItemEntry(CombinedChangeSetsParentEntry parent, IConsolidatedItemChanges changesReport) {
        Assert.isNotNull(parent);
        this.parent = parent;
        
        // A unique starting state is taken directly as the estimated initial state.
        if (changesReport.isUniqueStartingState()) {
            this.estimatedInitialState = changesReport.getUniqueStartingStateId();
        } else if (!changesReport.getMergeStateIds().isEmpty()) {
            // Without a unique start, the last merge state id becomes the initial state and the
            // earlier ones are counted: three merge ids give the third as the initial state, a
            // mergeCount of 2, and merge set to true.
            this.estimatedInitialState = (UUID) changesReport.getMergeStateIds().get(changesReport.getMergeStateIds().size()-1);
            this.merge = true;
            this.mergeCount = changesReport.getMergeStateIds().size()-1; 
        } else {
            // Neither a unique start nor any merge states leaves estimatedInitialState null; the
            // final comparable value is set at the end of the constructor.
            this.comparable = false;
        }
        if (changesReport.isUniqueEndingState()) {
            this.estimatedFinalState = changesReport.getUniqueEndingStateId();
        } else {
            // Without a unique ending state, merge is cleared even if it was set above, while
            // mergeCount keeps its value and estimatedFinalState stays null.
            this.comparable = false;
            this.merge = false;
        }

        this.versionableHandle = changesReport.getVersionableHandle();
        this.itemId = versionableHandle.getItemId();
        
        this.versionIdentifier = changesReport.getEndingVersionableIdentifier();
            
        // Comparable is true for a single line of descent, or for a unique ending state with at
        // least one merge state; for example, a unique end with two merge ids is comparable even
        // without a single line of descent.
        this.comparable = changesReport.isSingleLineOfDescent() || (changesReport.isUniqueEndingState() && !changesReport.getMergeStateIds().isEmpty());
    }
    
    /**
     * @return the parent
     */
    public CombinedChangeSetsParentEntry getParent() {
        return parent;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * @return the sourceName
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * @param sourceName the sourceName to set
     */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
    
    /**
     * @return the fallback name
     */
    public String getFallbackName() {
        return fallbackName;
    }
    
    /**
     * @param fallbackName the name to use if {@link #getName()} is not set
     */
    public void setFallbackName(String fallbackName) {
        this.fallbackName = fallbackName;
    }
    
    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }
    
    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }
    
    /**
     * @return the pathUUID
     */
    public UUID getPathUUID() {
        return pathUUID;
    }

    /**
     * @param pathUUID the pathUUID to set
     */
    public void setPathUUID(UUID pathUUID) {
        this.pathUUID = pathUUID;
    }
    
    /**
     * @return the sourcePath
     */
    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * @param sourcePath the sourcePath to set
     */
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * @return the sourcePathUUID
     */
    public UUID getSourcePathUUID() {
        return sourcePathUUID;
    }

    /**
     * @param sourcePathUUID the sourcePathUUID to set
     */
    public void setSourcePathUUID(UUID sourcePathUUID) {
        this.sourcePathUUID = sourcePathUUID;
    }    
    
    /**
     * @return the versionableHandle
     */
    public IVersionableHandle getVersionableHandle() {
        return versionableHandle;
    }  
    
    /**
     * @return the itemId
     */
    public UUID getItemId() {
        return itemId;
    }

    /**
     * @return the versionIdentifier
     */
    public IVersionableIdentifier getVersionIdentifier() {
        return versionIdentifier;
    }
    
    /**
     * @return the estimatedInitialState
     */
    public UUID getEstimatedInitialState() {
        return estimatedInitialState;
    }

    /**
     * @return the estimatedFinalState
     */
    public UUID getEstimatedFinalState() {
        return estimatedFinalState;
    }

    /**
     * @return the merge
     */
    public boolean isMerge() {
        return merge;
    }
    
    /**
     * @return the comparable
     */
    public boolean isComparable() {
        return comparable;
    }
    
    /**
     * Number of merge state ids minus one, or 0 when the initial state did not come from merge
     * states.
     */
    public int getMergeCount() {
        return mergeCount;
    }

    public void addReviewEntry(CombinedChangeSetsItemReviewEntry reviewEntry) {
        reviewEntries.add(reviewEntry);
    }
    
    /**
     * Throws IndexOutOfBoundsException for an index outside the entries added so far.
     */
    public CombinedChangeSetsItemReviewEntry getReviewEntry(int index) {
        return reviewEntries.get(index);
    }
    
    public CombinedChangeSetsItemReviewEntry[] getReviewEntries() {
        // Returns a new array on each call, so changing it does not affect the stored entries.
        return reviewEntries.toArray(new CombinedChangeSetsItemReviewEntry[reviewEntries.size()]);
    }
    
    /**
     * Only IVersionableHandle is supported, and any other adapter class gives null.
     */
    public Object getAdapter(Class adapter) {
        if (adapter == IVersionableHandle.class) {
            return versionableHandle;
        }
        return null;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the item id alone, which matches equals; a null id hashes to 31.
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
        // Two entries with null item ids are equal, and otherwise the ids must be equal.
        if (itemId == null) {
            if (other.itemId != null)
                return false;
        } else if (!itemId.equals(other.itemId))
            return false;
        return true;
    }
    
    /**
     * Incomplete is simply the inverse of comparable as set in the constructor.
     */
    public boolean isIncomplete() {
        return !isComparable();
    }
}
