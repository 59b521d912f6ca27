/*
 * Orders tree elements under two regimes. At top level, where the parent path is null, fixed
 * categories put repository domains first, then grouping categories and elements without a domain,
 * then other domains, and the base sorter breaks ties. Below that, the sorter of the domain owning
 * the subtree decides, with the base sorter as the fallback. The owning domain comes from a
 * DomainSubtreeRoot at path segment 1 when present, otherwise from the path's first segment
 * through the DomainManager. A domain sorter that throws is logged and the next fallback is tried.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreePathViewerSorter;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Comparator that delegates comparison to the sorter for the
 * appropriate domain, or sorts as default.
 */
public class DelegatingTreePathSorter extends TreePathViewerSorter {

    private DomainManager fDomainManager;

    public DelegatingTreePathSorter(DomainManager domainManager) {
        this.fDomainManager = domainManager;
    }

    /**
     * Repository domains get 0 and grouping-category elements get 1 at any depth. Top-level
     * elements get 1 or 1000. Deeper elements take the owning domain sorter's category or the base
     * class default.
     */
    public int category(TreePath parentPath, Object element) {
        if (element instanceof RepositoryDomain) {
            return 0;
        }
        
        if (fDomainManager.getCategory().isCategoryElement(element)) {
            return 1;
        }
        
        // At top level, an element the DomainManager maps to a domain gets 1000, which places
        // domains after the categories and unowned elements at 1.
        if (parentPath == null) {
            Domain domain = fDomainManager.getDomain(element);
            if (domain == null) {
                return 1;
            }
            return 1000;
        }
        
        // Under a parent path like [top, subtreeRoot, ...], the subtree root's domain sorter
        // decides. A TreePathViewerSorter receives the full path, while a plain sorter receives
        // only the element.
        if (parentPath.getSegmentCount() > 1 && parentPath.getSegment(1) instanceof DomainSubtreeRoot) {
            DomainSubtreeRoot domainroot = (DomainSubtreeRoot) parentPath.getSegment(1);
            Domain domain = domainroot.getDomain();   
            ViewerSorter sorter = domain.getSorter();
            if (sorter != null) {
                if (sorter instanceof TreePathViewerSorter) {
                    return ((TreePathViewerSorter)sorter).category(parentPath, element);
                } else {
                    return sorter.category(element);
                }
            }
            return super.category(parentPath, element); //default behavior
        } else {
            // Outside a domain subtree, the element's own domain picks the sorter, not the path.
            Domain domain = fDomainManager.getDomain(element);
            if (domain == null) {
                return super.category(parentPath, element); //default behavior
            }
            ViewerSorter sorter = domain.getSorter();
            if (sorter != null) {
                return sorter.category(element);
            }
            return super.category(parentPath,element); //default behavior
        }
    }
    
    public int compare(Viewer viewer, TreePath parentPath, Object e1, Object e2) {
        if (parentPath == null) {
            // Domains are always sorted by category and sub-sorted by alpha with Repos on top.  A domain can override category, but not sub-sort
            int cat1 = category(null, e1);                  
            int cat2 = category(null, e2);
            // With categories of only 0, 1 and 1000, the difference cannot overflow. For example,
            // a repository domain against another domain gives 0 - 1000 = -1000, so the repository
            // sorts first.
            if (cat1 != cat2) {
                return cat1 - cat2;
            }
            return super.compare(viewer, null, e1, e2);
        }
 
        // Don't want category sorting to affect subtree-content
        // so don't check top level. 
        if (parentPath.getSegmentCount() > 1 && parentPath.getSegment(1) instanceof DomainSubtreeRoot) {
            // Only paths with a subtree root at segment 1 reach here; the root-level children use
            // the first-segment routing below.
            Domain domain = ((DomainSubtreeRoot)parentPath.getSegment(1)).getDomain();  
            ViewerSorter sorter = domain.getSorter();
            if (sorter != null) {
                try {
                    if (sorter instanceof TreePathViewerSorter) {
                        return ((TreePathViewerSorter)sorter).compare(viewer, parentPath, e1, e2);
                    }
                    return sorter.compare(viewer, e1, e2); 
                } catch (Throwable t) {
                    // A failing subtree sorter is only logged, and comparison goes on to the
                    // first-segment domain and then to the default.
                    ProcessRCPUIPlugin.getDefault().log(Messages.DelegatingTreePathSorter_0, t); 
                }
            }
        }

        if (!fDomainManager.getCategory().isCategoryElement(parentPath.getFirstSegment())) {
            //only sub-sort if it's not a grouping category element
            Domain domain = fDomainManager.getDomain(parentPath.getFirstSegment());
            // The parent path's first segment picks the domain here, not either element being
            // compared.
            if (domain != null) {
                ViewerSorter sorter = domain.getSorter();
                if (sorter != null) {
                    try {
                        if (sorter instanceof TreePathViewerSorter) {
                            return ((TreePathViewerSorter)sorter).compare(viewer, parentPath, e1, e2);
                        }
                        return sorter.compare(viewer, e1, e2); 
                    } catch (Throwable t) {
                        // A failing sorter is logged and the default comparison is used.
                        ProcessRCPUIPlugin.getDefault().log(Messages.DelegatingTreePathSorter_1, t); 
                    }
                }
            }
        }
        return super.compare(viewer, parentPath, e1, e2); // default behavior - by category then alpha
    } 

}
