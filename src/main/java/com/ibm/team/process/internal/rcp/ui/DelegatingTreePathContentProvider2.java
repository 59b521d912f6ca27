/*
 * Supplies tree-path content where DomainSubtreeRoot objects sit at the top of the tree with no
 * category element above them, and each root's subtree comes from its domain's content provider.
 * computeChildren builds those roots in the background. With one category element it discards
 * non-supporting domains and makes a root for each supporting domain that passes the license
 * check; with several category elements it returns those elements themselves. Path-based calls
 * take the domain from a DomainSubtreeRoot at the first segment, and a domain that throws is
 * discarded.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * A diplexing content provider which takes a category and a domain manager and routes
 * calls to the appropriate domain content providers for the category.  This content
 * provider also implements the deferred fetching of elements.
 */
public class DelegatingTreePathContentProvider2 extends AbstractDelegatingTreePathContentProvider {

	/**
	 * Constructor
	 * @param domainManager The domain manager
	 * @param category The category
	 */
	public DelegatingTreePathContentProvider2(DomainManager domainManager, Category category) {
		super(domainManager, category);
		fInputChangedForDomain = new HashMap();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreePathContentProvider#getChildren(org.eclipse.jface.viewers.TreePath)
	 */
	public Object[] getChildren(TreePath parentPath) {
		// The first segment decides: only paths that start at a DomainSubtreeRoot have children,
		// so [root of D, x] asks D's provider for the children of the whole path.
		Object parentElement = parentPath.getFirstSegment();
		Domain domain = null;
		try {
			// if parentPath already refers to a domain, keep using it.
			if (parentElement instanceof DomainSubtreeRoot) {
				domain = ((DomainSubtreeRoot)parentElement).getDomain();
				callInputChanged(domain);
				return domain.getContentProvider().getChildren(parentPath);
			}
		} catch(Throwable e) {
			// discard the domain
			if (domain != null) {
				discardDomain(domain, e, true, true);
			}
		}
		return EMPTY;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreePathContentProvider#getParents(java.lang.Object)
	 */
	public TreePath[] getParents(Object element) {
		if (element instanceof DomainSubtreeRoot) {
			// Subtree roots are at the top level here, so their parent is the empty path.
			return new TreePath[] { new TreePath(EMPTY) };
		}

		Domain[] domains = fDomainManager.getDomains();
		List /*<TreePath>*/ paths = new ArrayList();
		for (int i = 0; i < domains.length; i++) {
			// Parents from every domain containing the element are merged, and a failing domain is
			// discarded.
			if (domains[i].contains(element)) {
				try {
					ITreePathContentProvider cp = domains[i].getContentProvider();
					TreePath[] parents = cp.getParents(element);
					if (parents != null) {
						paths.addAll(Arrays.asList(parents));
					}
				} catch(RuntimeException e) {
					// discard the domain
					discardDomain(domains[i], e, true, true);
				}
			}
		}
		return (TreePath[]) paths.toArray(new TreePath[paths.size()]);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreePathContentProvider#hasChildren(org.eclipse.jface.viewers.TreePath)
	 */
	public boolean hasChildren(TreePath path) {
		Object element = path.getLastSegment();
		if (element instanceof PendingUpdateAdapter) {
			return false;
		}
		if (element instanceof DomainSubtreeRoot) {
			Domain domain = ((DomainSubtreeRoot)element).getDomain();
			try {
				return domain.getContentProvider().hasChildren(path);
			} catch(RuntimeException e) {
				// discard the domain
				discardDomain(domain, e, true, true);
				return false;
			}
		}
		Domain domain = null;
		// The first segment gives the domain when it is a DomainSubtreeRoot; otherwise the domain
		// owning the last element is used.
		if (path.getSegmentCount() > 0 && path.getFirstSegment() instanceof DomainSubtreeRoot){
			domain = ((DomainSubtreeRoot)path.getFirstSegment()).getDomain();
		} else {
			domain = fDomainManager.getDomain(element);
		}
		if (domain != null) {
			try {
				ITreePathContentProvider cp = domain.getContentProvider();
				return cp.hasChildren(path);
			} catch(RuntimeException e) {
				// discard the domain
				discardDomain(domain, e, true, true);
				return false;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// The input is handed to the single-argument getChildren, so the top level comes from that
		// lookup rather than from getChildren(TreePath).
		return getChildren(inputElement);
	}
	
    protected Object[] computeChildren(Object parentElement, org.eclipse.ui.progress.IElementCollector collector, IProgressMonitor monitor) {
    	Category category;
    	DomainManager domainManager;
    	Object [] categoryElements;
    	// The fields and the category elements are read as one snapshot under the lock; a missing
    	// category or domain manager yields nothing.
    	synchronized (this) {
			category = fCategory;
			domainManager = fDomainManager;
			if (category == null || domainManager == null) {
				return EMPTY;
			}
			categoryElements = category.getCategoryElements();
		}
    	if (categoryElements == null || categoryElements.length == 0) {
			return EMPTY;
		}
    	// With more than one category element, the elements themselves are returned and no domain
    	// roots are built; two elements give a two-element result.
    	if (categoryElements.length > 1) {
			return categoryElements;
		}
		Object categoryElement = categoryElements[0];
 		
		// With exactly one category element, every non-supporting domain is discarded; if the
		// first discard fails, it is retried with the caught exception passed along.
		Domain[] nonSupportingDomains = domainManager.getNonSupportingDomains(category);
    	for (int i = 0; i < nonSupportingDomains.length; i++) {
			try {
				discardDomain(nonSupportingDomains[i], null, false, false);
			} catch(Throwable e) {
				discardDomain(nonSupportingDomains[i], e, false, false);
			}
		}
    	List roots = new ArrayList();
		Domain[] supportingDomains = domainManager.getSupportingDomains(category);
		String[] domainIds = getDomainIds(supportingDomains);
		try {
			// The license check uses the category's repository; the asserts line up with
			// supportingDomains by index, and only null entries get a root whose parent is the
			// single category element.
			String[] licenseAsserts = assertLicenses(domainIds, category.getTeamRepository(), monitor);
			for (int i = 0; i < licenseAsserts.length; i++) {
				if (licenseAsserts[i] == null) {
					DomainSubtreeRoot domainSubtreeRoot = new DomainSubtreeRoot(supportingDomains[i], categoryElement);
					roots.add(domainSubtreeRoot);
				}
			}
		} catch (OperationCanceledException e) {
			// Cancellation returns nothing; a repository error is logged and also returns nothing.
			return EMPTY;
		} catch (TeamRepositoryException e) {
			ProcessRCPUIPlugin.getDefault().log(Messages.DelegatingTreePathContentProvider2_1, e);
			return EMPTY;
		}
		return roots.toArray();
	}
	
}
