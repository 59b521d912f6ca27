/*
 * Groups what the change summary shows for one component: its id and name, a count of inaccessible
 * changes, and lists of subcomponent changes and parent entries appended in bulk. The getters
 * return fresh arrays copied from the lists. Equality and hashing use only the component id, so
 * entries with the same id but different contents are equal.
 */
package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CombinedChangeSetsComponentEntry {

    private UUID componentId;
    private String componentName;
    private List<CombinedSubcomponentChangeEntry> subcomponentChanges;
    private List<CombinedChangeSetsParentEntry> parentEntries;
    /**
     * A positive value makes the label provider add a coloured inaccessible notice to the
     * component's label.
     */
    private long inaccessibleCount;

    public CombinedChangeSetsComponentEntry(UUID componentId, String componentName, long inaccessibleCount) {
        super();
        subcomponentChanges = new ArrayList<CombinedSubcomponentChangeEntry>();
        parentEntries = new ArrayList<CombinedChangeSetsParentEntry>();
        this.componentId = componentId;
        this.componentName = componentName;
        this.inaccessibleCount = inaccessibleCount;
    }

    public UUID getComponentId() {
        return componentId;
    }

    public String getComponentName() {
        return componentName;
    }

    public long getInaccessibleCount() {
        return inaccessibleCount;
    }
    /**
     * Appends in iteration order and keeps duplicates.
     */
    public void addAllSubcomponentChangeEntries(Collection<CombinedSubcomponentChangeEntry> entries) {
        subcomponentChanges.addAll(entries);
    }

    /**
     * Each call returns a new array copied from the list, so changing it does not affect this
     * entry.
     */
    public CombinedSubcomponentChangeEntry[] getSubcomponentChangeEntries() {
        return subcomponentChanges.toArray(new CombinedSubcomponentChangeEntry[subcomponentChanges.size()]);
    }

    public void addAllParentEntries(Collection<CombinedChangeSetsParentEntry> entries) {
        parentEntries.addAll(entries);
    }

    public CombinedChangeSetsParentEntry[] getParentEntries() {
        return parentEntries.toArray(new CombinedChangeSetsParentEntry[parentEntries.size()]);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The hash is 31 plus the id's hash, or 31 when the id is null; null ids also compare
        // equal to each other in equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((componentId == null) ? 0 : componentId.hashCode());
        return result;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CombinedChangeSetsComponentEntry other = (CombinedChangeSetsComponentEntry) obj;
        if (componentId == null) {
            if (other.componentId != null)
                return false;
        } else if (!componentId.equals(other.componentId))
            return false;
        return true;
    }

}
