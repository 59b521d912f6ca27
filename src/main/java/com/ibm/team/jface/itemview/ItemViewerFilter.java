/*
 * Wraps a JFace ViewerFilter with an id, display name, group and optional sort order, so filters
 * can be listed, ordered and told apart by id. compareTo orders by explicit sort order when both
 * filters have one, and otherwise by locale-aware comparison of name, then id. equals and hashCode
 * use only the id. The nested WrappingFilter passes all filtering on to the wrapped filter and
 * reports only the "filter" property as affecting filtering.
 */
package com.ibm.team.jface.itemview;

import java.text.Collator;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ItemViewerFilter implements Comparable {
    
    /**
     * Group values are stored unchanged from the constructor's type argument; nothing checks that
     * the value is one of these three.
     */
    public static final int GROUP_DISPLAY 	= 0;
    public static final int GROUP_HIDE 		= 1;
    public static final int GROUP_SCOPE 	= 2;
    
    /**
     * A flag indicating that a given viewer filter only
     * effects one property.
     */
    public static final String FILTER_PROPERTY = "filter"; //$NON-NLS-1$

    private String fId;
    
    private String fName;
    
    private ViewerFilter fViewerFilter;
    
    private int fGroup;
    
    /**
     * A value of -1 means no explicit order, and compareTo then falls back to name and id.
     */
    private int fSortOrder;
    
    private boolean fIsEnabledByDefault = false;
    
    /**
     * Collator for the default locale, so name comparisons follow locale rules instead of raw
     * character codes.
     */
    private final Collator fCollator;
    
    public ItemViewerFilter(ViewerFilter filter, String id, String name, int type) {
    	// Defaults the sort order to -1, so this filter is ordered by name and id.
    	this(filter, id, name, type, -1);
    }
    
    public ItemViewerFilter(ViewerFilter filter, String id, String name, int type, int sortOrder) {
    	fCollator = Collator.getInstance();
    	// A null filter stays null, so getViewerFilter returns null for filters built without a
    	// ViewerFilter.
    	if (filter!= null) {
    		fViewerFilter = new WrappingFilter(filter);
        } else {
        	fViewerFilter = null;
        }
        fId = id;
        fName = name;
        fGroup = type;
        fSortOrder = sortOrder;
    }
    
    public String getId() {
        return fId;
    }

    public String getName() {
        return fName;
    }

    public ViewerFilter getViewerFilter() {
        return fViewerFilter;
    }

    public int getGroup() {
        return fGroup;
    }
    
    public boolean isEnabledByDefault() {
        return fIsEnabledByDefault;
    }
    
    public void setEnabledByDefault(boolean isEnabledByDefault) {
        fIsEnabledByDefault = isEnabledByDefault;
    }

	/*
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object object) {
		if (object instanceof ItemViewerFilter) {
			ItemViewerFilter other = (ItemViewerFilter) object;
			// Example: orders 2 and 5 give -1, and 5 and 2 give 1. Equal explicit orders give 1
			// rather than 0.
			if (fSortOrder != -1 && other.fSortOrder != -1) {
				return (fSortOrder < other.fSortOrder) ? -1 : 1;
			}
			// Reached when either order is -1, for example orders -1 and 3: names are compared
			// first, then ids break ties.
			int res = fCollator.compare(fName, other.fName);
			if (res != 0) {
				return res; 
			}
			return fCollator.compare(fId, other.fId);
		}
		// Any object that is not an ItemViewerFilter sorts after this one.
		return -1;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Hashes only the id, which matches equals, so two filters with the same id but different
		// names fall in the same bucket and count as equal.
		result = PRIME * result + ((fId == null) ? 0 : fId.hashCode());
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ItemViewerFilter other = (ItemViewerFilter) obj;
		// Two filters with null ids are equal to each other.
		if (fId == null) {
			if (other.fId != null)
				return false;
		} else if (!fId.equals(other.fId))
			return false;
		return true;
	}
	
	/** 
	 * Wrapper for viewer filter that is aware of filtering only tree-style properties.
	 * The client of this filter needs to tell the caller which properties the filter
	 * effects so that the caller doesn't have to refresh/filter the entire tree when
	 * only the label properties have changed.
	 */
	public static class WrappingFilter extends ViewerFilter {
		
		private ViewerFilter fWrapped;
		
		public WrappingFilter(ViewerFilter wrapped) {
			fWrapped = wrapped;
		}
		
		public ViewerFilter getWrapped() {
			return fWrapped;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ViewerFilter#isFilterProperty(java.lang.Object, java.lang.String)
		 */
		public boolean isFilterProperty(Object element, String property) {
			// Only the "filter" property is reported as affecting filtering, so changes to other
			// properties do not need the viewer to filter again.
			return FILTER_PROPERTY.equals(property);
		}
		
		/*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            return fWrapped.select(viewer, parentElement, element);
        }
		
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ViewerFilter#filter(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object[])
         */
        public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
            return fWrapped.filter(viewer, parent, elements);
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ViewerFilter#filter(org.eclipse.jface.viewers.Viewer, org.eclipse.jface.viewers.TreePath, java.lang.Object[])
         */
        public Object[] filter(Viewer viewer, TreePath parentPath,
                Object[] elements) {
            return fWrapped.filter(viewer, parentPath, elements);
        }
        
        
        public boolean equals(Object obj) {
			if (obj instanceof WrappingFilter) {
				// Two wrappers are equal when their wrapped filters are equal, and a wrapper also
				// equals any object that its wrapped filter equals.
				return fWrapped.equals(((WrappingFilter)obj).fWrapped);
			}
			return fWrapped.equals(obj);
        }
        
        public int hashCode() {
			return fWrapped.hashCode();
        }
    }
}
