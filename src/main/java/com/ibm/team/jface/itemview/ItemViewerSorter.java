package com.ibm.team.jface.itemview;

import java.text.Collator;

import org.eclipse.jface.viewers.ViewerSorter;

/**
 * A named viewer sorter that an item view offers to choose from. Equality and hashing use only the
 * id; a sorter also equals the viewer sorter it holds, so that it can be matched with the one a
 * viewer is using. Ordering uses the name, then the id.
 */
public class ItemViewerSorter implements Comparable {

    private final ViewerSorter fViewerSorter;

    private final String fId;

    private final String fName;

    private final Collator fCollator;

    public ItemViewerSorter(ViewerSorter sorter, String id, String name) {
        fViewerSorter = sorter;
        fId = id;
        fName = name;
        fCollator = Collator.getInstance();
    }

    public String getId() {
        return fId;
    }

    public String getName() {
        return fName;
    }

    public ViewerSorter getViewerSorter() {
        return fViewerSorter;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object object) {
        if (object instanceof ItemViewerSorter) {
            ItemViewerSorter other = (ItemViewerSorter) object;
            int res = fCollator.compare(fName == null ? "" : fName, other.fName == null ? "" : other.fName); //$NON-NLS-1$ //$NON-NLS-2$
            if (res != 0) {
                return res;
            }
            return fCollator.compare(fId == null ? "" : fId, other.fId == null ? "" : other.fId); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return -1;
    }

    public int hashCode() {
        return 31 + ((fId == null) ? 0 : fId.hashCode());
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (fViewerSorter != null && obj == fViewerSorter)
            return true;
        if (getClass() != obj.getClass())
            return false;
        final ItemViewerSorter other = (ItemViewerSorter) obj;
        return fId == null ? other.fId == null : fId.equals(other.fId);
    }
}
