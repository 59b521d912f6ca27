/*
 * Adapts a subclass-supplied ITreeProvider into a team navigator Domain. On first request it
 * lazily builds a concurrent tree-path content provider, a label provider and a job runner. The
 * label provider can only be built once the content provider has a viewer, and its change events
 * are fed back into that viewer. Parent lookup uses the domain's tree path prefixes, and
 * membership checks rely on it. The domain name comes from the extension's "name" attribute.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.jface.labelProviders.IElementRemovedNotifier;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.rcp.ui.internal.parts.DefaultLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.internal.tree.IParentProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConcurrentTreeContentProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.DirtyIndicationLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRefreshable;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.SetWithListenersToRemoveNotifier;
import com.ibm.team.repository.rcp.ui.openactions.OpenAction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

public abstract class TreeProviderDomain extends Domain implements
		IExecutableExtension {

	private Object root;

	@Override
	public Object getRoot() {
		// Created once and kept, so every call returns the same instance; contains compares
		// against it by identity.
		if (root == null) {
			root = new DomainSubtreeRoot(this, new Object());
		}
		return root;
	}

	private ITreeProvider tree;

	protected abstract ITreeProvider createTreeProvider();

	/**
	 * The tree provider is built once and is not cleared by dispose, so a recreated content
	 * provider reuses it.
	 */
	public final ITreeProvider getTreeProvider() {
		if (tree == null)
			tree = createTreeProvider();
		return tree;
	}

	protected IViewerLabelProvider createLabelProvider(IElementRemovedNotifier input) {
		return new StandardLabelProvider(new DefaultLabelProvider(), input);

	}
	
	/**
	 * Ignores events when there is no viewer or its tree widget is already disposed. A null
	 * element array means every label may have changed, so the whole viewer is refreshed;
	 * otherwise only the listed elements are updated. It reads the provider field, which
	 * getLabelProvider sets before registering this listener.
	 */
	private ILabelProviderListener labelProviderListener = new ILabelProviderListener() {
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			TreeViewer viewer = provider.getViewer();
			if (viewer != null && !viewer.getTree().isDisposed()) {
				Object[] elements = event.getElements();
				if (elements == null) {
					viewer.refresh();
				} else {
					viewer.update(elements, null);
				}
			}
		}
	};
	

	private ITreePathLabelProvider fLabelProvider;

	public final ITreePathLabelProvider getLabelProvider() {
		if (fLabelProvider == null) {
			final ConcurrentTreeContentProvider provider = internalGetContentProvider();
			TreeViewer viewer = provider.getViewer();
			// Nothing is cached here, so a later call made after the viewer is attached builds the
			// label provider.
			if (viewer == null) {
				return null;
			}
			// The removal notifier is driven by the content provider's set of known elements, so
			// labels can react when elements leave the tree.
			final DirtyIndicationLabelProvider lp = new DirtyIndicationLabelProvider(viewer.getControl(), provider, createLabelProvider(new SetWithListenersToRemoveNotifier(provider.getKnownElements())));
			ITreePathLabelProvider labelProv = new ITreePathLabelProvider() {
				public void addListener(ILabelProviderListener listener) {
					lp.addListener(listener);
				}

				public void dispose() {
					lp.dispose();
				}

				// Only the last path segment is labelled, so the same element gets the same text
				// and image wherever it appears.
				public void updateLabel(ViewerLabel label, TreePath elementPath) {
					Object element = elementPath.getLastSegment();
					label.setText(lp.getText(element));
					label.setImage(lp.getImage(element));
				}

				// Returning true means any property change on any element causes a relabel.
				public boolean isLabelProperty(Object element, String property) {
					return true;
				}

				public void removeListener(ILabelProviderListener listener) {
					lp.removeListener(listener);
				}
			};
			fLabelProvider = labelProv;
			fLabelProvider.addListener(labelProviderListener);
		}

		return fLabelProvider;
	}

	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		// A single selected element with a registered open action is opened directly; multiple
		// selections or unsupported elements fall back to the Domain behaviour.
		if (selection.size() == 1) {
			Object element = selection.getFirstElement();
			if (OpenAction.getActionFor(element) != null) {
				OpenAction.openObject(element, site.getShell(), site.getPage());
				return true;
			}
		}
		return super.open(site, selection);
	}

	public final ITreePathContentProvider getContentProvider() {
		return internalGetContentProvider();
	}

	private ConcurrentTreeContentProvider provider;

	protected final ConcurrentTreeContentProvider internalGetContentProvider() {
		if (provider == null) {
			provider = new ConcurrentTreeContentProvider(getTreeProvider(), Messages.TreeProviderDomain_1, false);
			provider.useTreePaths(true);
			// For a subtree root, the parent is the last segment of its registered prefix, or null
			// if it has none. For any other element, the prefixes are scanned for the first
			// segment equal to it, and the segment before it is returned. For example, with prefix
			// [A, B, C], B yields A, while A yields null because it is the first segment. If an
			// element appears in several prefixes, the map's iteration order decides which one
			// wins.
			provider.setRootPath(new IParentProvider() {
				public Object getParent(Object child) {
					Map treePathPrefixes = getTreePathPrefixes();
					if (child instanceof DomainSubtreeRoot)
					{
						TreePath prefix = (TreePath)treePathPrefixes.get(child);
						if (prefix == null)
							return null;
						return prefix.getLastSegment();
					} 
					Collection prefixes = treePathPrefixes.values();
					if (prefixes == null)
						return null;
					for (Iterator iterator = prefixes.iterator(); iterator.hasNext();) {
						TreePath prefix = (TreePath) iterator.next();
						for (int idx=0; idx<prefix.getSegmentCount(); idx++)
						{
							if (prefix.getSegment(idx).equals(child))
							{
								if (idx==0)
									return null; 
								else
									return prefix.getSegment(idx-1);
							}
						}
					}
					return null;
				}
			});
		}
		return provider;
	}

	/**
	 * Subtree roots belong only to the domain that created them. Other elements count as members
	 * when the content provider can resolve a non-null parent for them.
	 */
	public final boolean contains(Object element) {
		if (element instanceof DomainSubtreeRoot) {
			DomainSubtreeRoot dsr = (DomainSubtreeRoot) element;
			if (dsr.getDomain() == this)
				return true;
			else
				return false;
		} else if (element == getRoot()) {
			return true;
		}
		Object parent = internalGetContentProvider().getParent(element);
		if (parent != null)
			return true;
		return false;
	}

	public abstract ViewerSorter getSorter();

	/**
	 * Each helper is nulled after disposal so that its lazy getter builds a fresh one if the
	 * domain is used again.
	 */
	public void dispose() {
		if (provider != null) {
			provider.dispose();
			provider = null;
		}
		if (fLabelProvider != null) {
			fLabelProvider.dispose();
			fLabelProvider = null;
		}
		if (rq != null) {
			rq.dispose();
			rq = null;
		}
		super.dispose();
	}

	private JobRunner rq;

	protected final IOperationRunner getOperationRunner() {
		// A part-site runner is used when a workbench part is available. Otherwise the plain
		// runner is named after the domain, which is empty until setInitializationData has run.
		if (rq == null) {
			IWorkbenchPart workbenchPart = getWorkbenchPart();
			if (workbenchPart != null) {
				rq = new PartSiteJobRunner(workbenchPart.getSite(), false);
			} else {
				rq = new JobRunner(name, false);
			}
		}
		return rq;
	}

	public boolean refresh(Object element) {
		// try to find list of children for the selection
		element = convertToSelection(element);
		ConcurrentTreeContentProvider cp = internalGetContentProvider();
		ISetWithListeners swl = cp.getChildrenSet(element);
		
		IRefreshable refreshable = (IRefreshable) Adapters.getAdapter(swl, IRefreshable.class);

		if (refreshable != null && refreshable.canRefresh()) {
			refreshable.refresh();
			return true;
		}
		return false;
	}

	private String name = ""; //$NON-NLS-1$

	public String getName() {
		return name;
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
			throws CoreException {
		name = config.getAttribute("name"); //$NON-NLS-1$
	}
}
