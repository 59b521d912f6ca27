/*
 * Supplies tree-path content for a viewer that shows category elements at the top, with each
 * domain's subtree hung beneath them and fetched in the background. A category element's children
 * come from computeChildren through a DeferredTreePathContentManager. That manager's element
 * collector carries the parent path recorded in fCurrentParentPath, so getChildren must record the
 * path before the collector is created. Every other request is routed by path to a domain's own
 * content provider, chosen from a DomainSubtreeRoot at segment 1 or from the first segment. A
 * domain that throws is handed to discardDomain while the rest of the tree keeps working.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.jface.labelProviders.IElementRemovedNotifier;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * A diplexing content provider which takes a category and a domain manager and routes
 * calls to the appropriate domain content providers for the category.  This content
 * provider also implements the deferred fetching of elements.
 */
public class DelegatingTreePathContentProvider extends AbstractDelegatingTreePathContentProvider {

	/**
	 * Set by getChildren just before a category element's children are requested, and read when a
	 * collector is created; one field serves all fetches, so it holds only the latest category
	 * path.
	 */
	private TreePath fCurrentParentPath;
	
	protected final class DeferredTreePathContentManager extends DeferredTreeContentManager {

		/**
		 * Constructor
		 * @param viewer The viewer
		 */
		protected DeferredTreePathContentManager(AbstractTreeViewer viewer) {
			super(viewer);
		}

		/**
		 * An upjoin of a category path prefix and a domain supplied element collector
		 */
		final class TreePathElementCollector implements org.eclipse.ui.progress.IElementCollector {

			private final PendingUpdateAdapter fPlaceholder;
			private final Object fParent;
			private final TreePath fCurrentParentPath;

			public TreePathElementCollector(TreePath currentParentPath, Object parent, PendingUpdateAdapter placeholder) {
				this.fCurrentParentPath = currentParentPath;
				fParent = parent;
				fPlaceholder = placeholder;
			}

			/**
			 * Results go straight to addChildren under the parent captured at creation, with a
			 * single element wrapped in a one-element array.
			 */
			public void add(Object element, IProgressMonitor monitor) {
				addChildren(fParent, new Object[] { element }, monitor);
			}

			public void add(Object[] elements, IProgressMonitor monitor) {
				addChildren(fParent, elements, monitor);
			}

			/**
			 * Removes the pending placeholder once the fetch reports it is finished.
			 */
			public void done() {
				runClearPlaceholderJob(fPlaceholder);
			}

			public TreePath getParentPath() {
				return fCurrentParentPath;
			}
			
		}

		@Override
        protected IDeferredWorkbenchAdapter getAdapter(Object element) {
			// Elements reported as having children are fetched through this provider's own adapter
			// methods; all others use the default adapter lookup.
			if (hasChildren(element)) {
				return DelegatingTreePathContentProvider.this;
			} else {
				return super.getAdapter(element);
			}
		}

		@Override
        protected String getFetchJobName(Object parent, IDeferredWorkbenchAdapter adapter) {
			String label = adapter.getLabel(parent);
			// A null label gets a fixed job name from Messages instead of the default name built
			// from the label.
			if (label == null) {
				return Messages.DelegatingTreePathContentProvider_3; 
			} else {
				return super.getFetchJobName(parent, adapter);
			}
		}

		protected org.eclipse.ui.progress.IElementCollector createElementCollector(final Object parent, final PendingUpdateAdapter placeholder) {
			// The path is copied from the shared field now, so a later getChildren call that
			// changes the field does not alter this collector.
			org.eclipse.ui.progress.IElementCollector elementCollector = new TreePathElementCollector(fCurrentParentPath, parent, placeholder);
			return elementCollector;
		}
	}

	/**
	 * Constructor
	 * @param domainManager The domain manager
	 * @param category The category
	 */
	public DelegatingTreePathContentProvider(DomainManager domainManager, Category category) {
		super(domainManager, category);
		fInputChangedForDomain = new HashMap();
		
		Domain[] domains = domainManager.getDomains();
		for (int i = 0; i < domains.length; i++) {
			ITreePathContentProvider cp = domains[i].getContentProvider();
			// Only providers that report removals get this provider registered as a listener; the
			// others are used without it.
			if (cp instanceof IElementRemovedNotifier) {
				IElementRemovedNotifier notifier = (IElementRemovedNotifier) cp;
				notifier.addElementRemovedListener(this);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreePathContentProvider#getChildren(org.eclipse.jface.viewers.TreePath)
	 */
	public Object[] getChildren(TreePath parentPath) {
		Object parentElement = parentPath.getLastSegment();

		if (fCategory.isCategoryElement(parentElement)) {
			// An invalid category element shows no children; for a valid one, the path is recorded
			// before delegating so the collector made for this request gets it as its prefix.
			if (fCategory.isValid(parentElement)) {
				this.fCurrentParentPath = parentPath;
				return getChildren(parentElement);
			}
			return EMPTY;
		}

		Domain domain = null;
		try {
			// if parentPath already refers to a domain, keep using it.
			if (parentPath.getSegmentCount() > 1 && parentPath.getSegment(1) instanceof DomainSubtreeRoot) {
				domain = ((DomainSubtreeRoot) parentPath.getSegment(1)).getDomain();
				callInputChanged(domain);
				return domain.getContentProvider().getChildren(parentPath);
			}
			// Otherwise the first segment picks the domain: a one-segment path lists the elements
			// of the domain root, and a longer one asks for the children of the full path.
			domain = fDomainManager.getDomain(parentPath.getFirstSegment());
			if (domain != null) {
				if (parentPath.getSegmentCount() == 1) {
					return domain.getContentProvider().getElements(domain.getRoot());
				} else {
					return domain.getContentProvider().getChildren(parentPath);
				}
			}
		} catch(Throwable e) {
			// discard the domain
			discardDomain(domain, e, true, true);
		}
		// Reached when no domain owns the path, or when the domain threw and was discarded.
		return EMPTY;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreePathContentProvider#getParents(java.lang.Object)
	 */
	public TreePath[] getParents(Object element) {
		if (fCategory.isCategoryElement(element)) {
			// Category elements sit at the top, so their only parent path is the empty path.
			return new TreePath[]{ new TreePath(EMPTY)};
		}
		if (element instanceof DomainSubtreeRoot) {
			return new TreePath[] {new TreePath(new Object[] {((DomainSubtreeRoot)element).getCategoryElement()})};
		}

		Domain[] domains = fDomainManager.getDomains();
		List /*<TreePath>*/ paths = new ArrayList();
		for (int i = 0; i < domains.length; i++) {
			// Parents from every domain containing the element are merged, so an element shown by
			// two domains gets both paths; a domain that throws is discarded and contributes none.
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
		// Placeholders shown during a fetch are never expandable.
		if (element instanceof PendingUpdateAdapter) {
			return false;
		}
		if (fCategory.isCategoryElement(element)) {
			// Category elements always report children, so they can be expanded and their deferred
			// fetch started even if it later yields nothing.
			return true;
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
		if (element instanceof IAdaptable) {
			IWorkbenchAdapter adapter = (IWorkbenchAdapter) ((IAdaptable) element).getAdapter(IWorkbenchAdapter.class);
			if (adapter != null) {
				try {
					// Children are computed in full only to test for at least one; a failure is
					// logged and the element is treated as a leaf.
					return adapter.getChildren(element).length > 0;
				} catch (RuntimeException e) {
					ProcessRCPUIPlugin.getDefault().log(Messages.DelegatingTreePathContentProvider_0, e);
					return false;
				}
			}
		}
		Domain domain;
		// The domain is chosen as in getChildren: segment 1 if it is a DomainSubtreeRoot,
		// otherwise the domain owning the element.
		if (path.getSegmentCount() > 1 && path.getSegment(1) instanceof DomainSubtreeRoot){
			domain = ((DomainSubtreeRoot)path.getSegment(1)).getDomain();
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
		Object[] catElems = fCategory.getCategoryElements();
		// A null list of category elements is treated as empty, leaving only the domain roots.
		if (catElems == null) {
			catElems = EMPTY;
		}
		Domain[] nonSupportingDomains = fDomainManager.getNonSupportingDomains(fCategory);
		List children = new ArrayList(Arrays.asList(catElems));
		// Domains that do not support the category put their roots at the top level beside the
		// category elements; a domain that fails here is discarded and the others are still
		// listed.
		for (int i = 0; i < nonSupportingDomains.length; i++) {
			try {
				callInputChanged(nonSupportingDomains[i]);
				children.add(nonSupportingDomains[i].getRoot());
			} catch(Throwable e) {
				// discard the domain
				discardDomain(nonSupportingDomains[i], e, false, true);
			}
		}
		return children.toArray();
	}

    protected Object[] computeChildren(Object parentElement, org.eclipse.ui.progress.IElementCollector collector, IProgressMonitor monitor) {
		Category category;
		DomainManager domainManager;
		// get a stable copy of category and domainManager in case they are changed while we are running
		synchronized (this) {
			category = fCategory;
			domainManager = fDomainManager;
		}
		// Only repository items get domain subtrees; any other parent, or a cleared domain
		// manager, yields nothing.
		if ( domainManager == null || !(parentElement instanceof IItem)) {
			return EMPTY;
		} 
		IItem parentItem = (IItem) parentElement;
		// The cast relies on the collector having come from createElementCollector; a null prefix
		// means no category path was recorded, which is reported as an illegal state.
		TreePath treePathPrefix = ((DeferredTreePathContentManager.TreePathElementCollector)collector).getParentPath();
		if (treePathPrefix == null) {
			throw new IllegalStateException(Messages.DelegatingTreePathContentProvider_4);
		}
		Domain[] supportingDomains = domainManager.getSupportingDomains(category);
		List roots = new ArrayList(supportingDomains.length);
		// The parent item's origin is the repository the license check runs against.
		ITeamRepository teamRepository = (ITeamRepository) parentItem.getOrigin();
		
		String[] domainIds = getDomainIds(supportingDomains);
		try {
			// The asserts line up with supportingDomains by index, and only a null entry keeps its
			// domain; for three domains with asserts [null, non-null, null], roots are built for
			// domains 0 and 2.
			String[] licenseAsserts = assertLicenses(domainIds, teamRepository, monitor);
			for (int i = 0; i < licenseAsserts.length; i++) {
				if (licenseAsserts[i] == null) {
					Domain domain = supportingDomains[i];
					DomainSubtreeRoot domainSubtreeRoot = new DomainSubtreeRoot(domain, parentElement);
					try {
						// Each root is registered with the recorded path prefix before it is
						// returned; a domain that fails this step is discarded and gets no root.
						domain.addTreePathPrefix(domainSubtreeRoot, treePathPrefix);
						roots.add(domainSubtreeRoot);
					} catch(Throwable e) {
						// discard the domain
						discardDomain(domain, e, false, true);
					}
				}
			}
		} catch (OperationCanceledException e) {
			// A cancelled fetch gives an empty result; a repository error is logged and also gives
			// an empty result.
			return EMPTY;
		} catch (TeamRepositoryException e) {
			ProcessRCPUIPlugin.getDefault().log(Messages.DelegatingTreePathContentProvider2_1, e);
			return EMPTY;
		}
		return roots.toArray();
	}

    /**
	 * Return the deferred content manager for this content provider.
	 * @return the content manager, or <code>null</code> if content is not being deferred.
	 */
	protected DeferredTreeContentManager getContentManager() {
		// Created lazily once a viewer is known; before that, null is returned and content is not
		// deferred.
		if (fContentManager == null && fViewer != null) {
			fContentManager = new DeferredTreePathContentManager(fViewer);
		}
		return fContentManager;
	}
}
