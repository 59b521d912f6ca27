/*
 * Adapts an ITreeProvider to a team navigator Domain by lazily building a concurrent tree content
 * provider, a dirty-indicating label provider and an operation runner, each cached in a field and
 * released in dispose. The content provider works in tree paths, and its root-path parent lookup
 * uses the prefixes from getTreePathPrefixes to place this domain's subtrees. getLabelProvider
 * needs the content provider to already have a viewer, and its label changes reach that viewer
 * through a shared listener. The domain name comes from the extension's configuration.
 */
package com.ibm.team.repository.rcp.ui.internal;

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

public abstract class TreeProviderDomain extends Domain implements IExecutableExtension {
	
	/**
	 * A Domain where the tree is specified by an ITreeProvider.
	 */	

	private Object root;
	
	private ITreeProvider tree;
	
	private ConcurrentTreeContentProvider provider;
	
	private ITreePathLabelProvider fLabelProvider;
	
	/**
	 * Relabels viewer rows when the label provider reports a change. It does nothing once the SWT
	 * tree is disposed. An event with null elements means "everything", so with three known
	 * elements it updates those three; otherwise it updates only the event's elements.
	 */
	private ILabelProviderListener labelProviderListener = new ILabelProviderListener() {

		public void labelProviderChanged(LabelProviderChangedEvent event) {
			TreeViewer viewer = provider.getViewer();
			if(viewer != null && !viewer.getTree().isDisposed()) {
			Object[] elements = event.getElements();
			ISetWithListeners knownElements = provider.getKnownElements();
			if(elements == null && knownElements != null && knownElements.toCollection().size()>0) {
				viewer.update(knownElements.toArray(),null);
			} else {
				viewer.update(elements,null);
			}
			}
		}
	};
	
	private String name = ""; // name must be initialized to at least an empty string //$NON-NLS-1$
	
	private JobRunner rq;
	
	/**
	 * The root wraps a fresh Object, so each domain gets its own root. It is created once and then
	 * reused, which lets contains compare against it by identity.
	 */
	public Object getRoot() {
		if(root == null) {
			root = new DomainSubtreeRoot(this,new Object());
		}
		return root;
	}
	
	protected abstract ITreeProvider createTreeProvider();
	
	public final ITreeProvider getTreeProvider() {
		if(tree == null) {
			tree = createTreeProvider();
		}
		return tree;
	}
	
	/**
	 * Subclasses may override this. The notifier passed in is built over the content provider's
	 * known-element set.
	 */
	protected IViewerLabelProvider createLabelProvider(IElementRemovedNotifier input) {
		return new StandardLabelProvider(new DefaultLabelProvider(), input);
	}
	
	/**
	 * Returns null while the content provider has no viewer. Nothing is cached in that case, so a
	 * later call tries again. The wrapper passes only the last path segment to the element-based
	 * provider. Because isLabelProperty always answers true, any property change causes a relabel.
	 */
	public final ITreePathLabelProvider getLabelProvider() {
		if(fLabelProvider == null) {
			ConcurrentTreeContentProvider provider = internalGetContentProvider();
			TreeViewer viewer = provider.getViewer();
			if(viewer == null) return null;
			final DirtyIndicationLabelProvider lp = new DirtyIndicationLabelProvider(viewer.getControl(),
					provider, createLabelProvider(new SetWithListenersToRemoveNotifier(provider.getKnownElements())));
			ITreePathLabelProvider labelProv = new ITreePathLabelProvider() {
			
				public void addListener(ILabelProviderListener listener) {
					lp.addListener(listener);
				}
			
				public void dispose() {
					lp.dispose();
				}
			
				public void updateLabel(ViewerLabel label, TreePath elementPath) {
					Object element = elementPath.getLastSegment();
					 lp.updateLabel(label, element);
				}
			
				public boolean isLabelProperty(Object element, String property) {
					return true;
				}
			
				public void removeListener(ILabelProviderListener listener) {
					lp.removeListener(listener);
				}
			};
			fLabelProvider = labelProv;
			// Routes label changes to the viewer; dispose removes this listener before disposing
			// the provider.
			fLabelProvider.addListener(labelProviderListener);
		}
		return fLabelProvider;
	}
	
	/**
	 * A single-element selection with a registered OpenAction is opened directly; anything else
	 * falls back to the base behaviour.
	 */
	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		if(selection.size() == 1) {
			Object element = selection.getFirstElement();
			if(OpenAction.getActionFor(element) != null) {
				OpenAction.openObject(element, site.getShell(), site.getPage());
				return true;
			}
		}
		return super.open(site, selection);
	}
	
	public final ITreePathContentProvider getContentProvider() {
		return internalGetContentProvider();
	}

	/**
	 * Created once with tree paths enabled; dispose clears the field, so the next call builds a
	 * new one.
	 */
	protected final ConcurrentTreeContentProvider internalGetContentProvider() {
		if(provider == null) {
			provider = new ConcurrentTreeContentProvider(getTreeProvider(),Messages.TreeProviderDomain_0, false);
			provider.useTreePaths(true);
			// For a DomainSubtreeRoot, the parent is the last segment of its prefix path. Any
			// other child is searched for through all prefixes, and the segment before its first
			// match is returned. With prefix [A,B,C], child B gives A, while A, at index 0, gives
			// null. A child that is not found also gives null.
			provider.setRootPath(new IParentProvider() {
				public Object getParent(Object child) {
					Map<DomainSubtreeRoot, TreePath> treePathPrefixes = getTreePathPrefixes();
					if(child instanceof DomainSubtreeRoot) {
						TreePath prefix = treePathPrefixes.get(child);
						if(prefix == null) return null;
						return prefix.getLastSegment();
					}
					Collection<TreePath> prefixes = treePathPrefixes.values();
					if(prefixes == null) return null;
					for (TreePath prefix : prefixes) {
						for(int idx = 0; idx < prefix.getSegmentCount(); idx++) {
							if(prefix.getSegment(idx).equals(child)) {
								if(idx==0) return null;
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
	 * A DomainSubtreeRoot counts only when its domain is this one. Any other element counts if it
	 * is the root or the content provider can give it a parent.
	 */
	public final boolean contains(Object element) {
		if(element instanceof DomainSubtreeRoot) {
			DomainSubtreeRoot dsr = (DomainSubtreeRoot)element;
			if(dsr.getDomain() == this) return true;
			return false;
		}
		if(element == getRoot()) return true;
		Object parent = internalGetContentProvider().getParent(element);
		if(parent != null) return true;
		return false;
	}
	
	public abstract ViewerSorter getSorter();
	
	/**
	 * Each resource is released and its field nulled, so the lazy getters would build fresh
	 * instances afterwards.
	 */
	public void dispose() {
		if(provider != null) {
			provider.dispose();
			provider = null;
		}
		if(fLabelProvider != null) {
			fLabelProvider.removeListener(labelProviderListener);
			fLabelProvider.dispose();
			fLabelProvider = null;
		}
		if(rq != null) {
			rq.dispose();
			rq = null;
		}
		super.dispose();
	}
	
	/**
	 * Tied to the part's site when a workbench part exists, otherwise a plain JobRunner named
	 * after the domain. The choice is fixed at the first call.
	 */
	protected final IOperationRunner getOperationRunner() {
		if(rq == null) {
			IWorkbenchPart workbenchPart = getWorkbenchPart();
			if(workbenchPart != null) {
				rq = new PartSiteJobRunner(workbenchPart.getSite(),false);
			} else {
				rq = new JobRunner(name, false);
			}
		}
		return rq;
	}

	/**
	 * Returns true only when the element's children set adapts to IRefreshable and reports that it
	 * can refresh. Otherwise nothing is refreshed and false is returned.
	 */
	public boolean refresh(Object element) {
		element = convertToSelection(element);
		ConcurrentTreeContentProvider cp = internalGetContentProvider();
		ISetWithListeners swl = cp.getChildrenSet(element);
		IRefreshable refreshable = (IRefreshable) Adapters.getAdapter(swl, IRefreshable.class);
		if(refreshable != null && refreshable.canRefresh()) {
			refreshable.refresh();
			return true;
		}
		return false;
	}
	
	protected static final String ATTR_NAME = "name"; //$NON-NLS-1$
	
	public String getName() {
		return name;
	}
	
	/**
	 * Reads the "name" attribute from the extension configuration; getName returns it and
	 * getOperationRunner uses it as the job runner name.
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		name = config.getAttribute(ATTR_NAME);
	}

}
