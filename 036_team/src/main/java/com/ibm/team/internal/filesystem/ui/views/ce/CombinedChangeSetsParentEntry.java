/*
 * Groups the item entries that share a folder path within one component entry of the combined
 * change-sets view. Entries are appended in any order, and sort reorders them in place with
 * folders before files and then by name. The folder's item id is set after construction and is the
 * only field used by equals and hashCode.
 */
package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IFolderHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.Assert;

public class CombinedChangeSetsParentEntry {
    
    /**
     * Orders folders before non-folders, then by name or, when the name is null, by fallback name;
     * for example, a folder named b sorts before a file named a. Every entry needs a name or a
     * fallback name, or compareTo throws NullPointerException.
     */
    private static final Comparator<CombinedChangeSetsItemEntry> COMPARATOR = new Comparator<CombinedChangeSetsItemEntry>() {
        public int compare(CombinedChangeSetsItemEntry object1, CombinedChangeSetsItemEntry object2) {
            if (object1.getVersionableHandle() instanceof IFolderHandle) {
                if (!(object2.getVersionableHandle() instanceof IFolderHandle)) {
                    return -1;
                }
            } else {
                if (object2.getVersionableHandle() instanceof IFolderHandle) {
                    return 1;
                }
            }
            String name1 = object1.getName();
            String name2 = object2.getName();
            if (name1 == null) {
                name1 = object1.getFallbackName();
            }
            if (name2 == null) {
                name2 = object2.getFallbackName();
            }
            // String.compareTo is case-sensitive, so Zeta sorts before alpha.
            return name1.compareTo(name2);
        }
    };
    
    private final CombinedChangeSetsComponentEntry parent;
    private UUID folderItemId;
    private final String path;
    private final boolean pathInContext;
    private List<CombinedChangeSetsItemEntry> itemEntries = new ArrayList<CombinedChangeSetsItemEntry>();

    public CombinedChangeSetsParentEntry(CombinedChangeSetsComponentEntry parent, String path, boolean pathInContext) {
        // A component entry and a path are required, while folderItemId may stay null.
        Assert.isNotNull(parent);
        Assert.isNotNull(path);
        this.parent = parent;
        this.path = path; 
        this.pathInContext = pathInContext;        
    }
       
    /**
     * @return the parent
     */
    public CombinedChangeSetsComponentEntry getParent() {
        return parent;
    }

    /**
     * @return the folderItemId
     */
    public UUID getFolderItemId() {
        return folderItemId;
    }

    /**
     * @param folderItemId the folderItemId to set
     */
    public void setFolderItemId(UUID folderItemId) {
        this.folderItemId = folderItemId;
    }
 
    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }
    
    /**
     * @return the pathInContext
     */
    public boolean isPathInContext() {
        return pathInContext;
    }
    
    public void sort() {
        // Sorts the list in place; entries added after this call stay unsorted until sort runs
        // again.
        Collections.sort(itemEntries, COMPARATOR);
    }

    public void addItemEntry(CombinedChangeSetsItemEntry itemEntry) {
        itemEntries.add(itemEntry);
    }
    
    public CombinedChangeSetsItemEntry[] getItemEntries() {
        // Returns a copy, so callers cannot reorder or extend the stored list through it.
        return itemEntries.toArray(new CombinedChangeSetsItemEntry[itemEntries.size()]);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashing depends on the mutable folderItemId, so set it before storing the entry in a
        // hash-based collection.
        result = prime * result + ((folderItemId == null) ? 0 : folderItemId.hashCode());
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
        CombinedChangeSetsParentEntry other = (CombinedChangeSetsParentEntry) obj;
        // Entries whose folderItemId is null are all equal to one another, whatever their paths.
        if (folderItemId == null) {
            if (other.folderItemId != null)
                return false;
        } else if (!folderItemId.equals(other.folderItemId))
            return false;
        return true;
    }
}
