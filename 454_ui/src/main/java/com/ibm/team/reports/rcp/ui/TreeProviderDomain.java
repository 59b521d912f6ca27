package com.ibm.team.reports.rcp.ui;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.jface.labelProviders.IElementRemovedNotifier;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.reports.rcp.ui.internal.Messages;
import com.ibm.team.reports.rcp.ui.internal.openactions.OpenAction;
import com.ibm.team.reports.rcp.ui.internal.operations.JobRunner;
import com.ibm.team.reports.rcp.ui.internal.parts.DefaultLabelProvider;
import com.ibm.team.reports.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.reports.rcp.ui.internal.tree.IParentProvider;
import com.ibm.team.reports.rcp.ui.internal.viewers.ConcurrentTreeContentProvider;
import com.ibm.team.reports.rcp.ui.internal.viewers.DirtyIndicationLabelProvider;
import com.ibm.team.reports.rcp.ui.internal.viewers.IRefreshable;
import com.ibm.team.reports.rcp.ui.internal.viewers.SetWithListenersToRemoveNotifier;
import com.ibm.team.reports.rcp.ui.operations.IOperationRunner;
import com.ibm.team.reports.rcp.ui.viewers.ISetWithListeners;
import com.ibm.team.reports.rcp.ui.viewers.ITreeProvider;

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

/**
 * The domain implementation that uses a standard tree content provider and
 * label provider(default or custom).
 */
public abstract class TreeProviderDomain extends Domain implements
		IExecutableExtension {
	/** Marker object to represent the root of the domain */
	private Object root;
	/** Tree provider to use */
	private ITreeProvider tree;
	/** Content provider to use */
	private ConcurrentTreeContentProvider provider;
	/** Label provider to use */
	private ITreePathLabelProvider fLabelProvider;

	/**
	 * LabelProviderListener to respond to changes to the underlying label
	 * provider.
	 */
	private ILabelProviderListener labelProviderListener = new ILabelProviderListener() {

		@Override
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			// Labels are pushed only while the viewer's tree widget is still alive, so events that
			// arrive after the widget is disposed are ignored.
			TreeViewer viewer = provider.getViewer();
			// update tree viewer's labels
			if (viewer != null && !viewer.getTree().isDisposed()) {
				Object[] elements = event.getElements();
				// use the last known element if none are provided
				// TODO: why is this done?
				ISetWithListeners knownElements = provider.getKnownElements();
				// When the event names no elements and the content provider knows some, every
				// known element is relabelled. Otherwise the event's own array is passed through
				// unchanged.
				if ((elements == null) && (knownElements != null)
						&& (knownElements.size() > 0)) {
					viewer.update(knownElements.toArray(), null);
				} else {
					viewer.update(elements, null);
				}
			}
		}

	};

	/** The name of this domain */
	private String name = ""; //$NON-NLS-1$

	/** the operation runner for background jobs */
	private JobRunner rq;
	/** the name used in the configuration element */
	protected static final String ATTR_NAME = "name"; //$NON-NLS-1$

	/**
	 * Return the root element for the domain. In this implementation, it's a
	 * DomainSubtreeRoot
	 *
	 * @return Object Root element for this domain.
	 */
	public Object getRoot() {
		// The root is created on first use and then reused, so identity checks such as the one in
		// contains keep matching it.
		if (root == null) {
			root = new DomainSubtreeRoot(this, new Object());
		}
		return root;
	}

	/**
	 * Create an instance of a tree provider.
	 *
	 * @return ITreeProvider The tree provider for use in this domain.
	 */
	protected abstract ITreeProvider createTreeProvider();

	/**
	 * Return the tree provider. Can be null.
	 *
	 * @return ITreeProvider Tree provider in use in this domain.
	 */
	public final ITreeProvider getTreeProvider() {
		// createTreeProvider runs once if it returns non-null. A null result is not cached, so the
		// next call tries again.
		if (tree == null) {
			tree = createTreeProvider();
		}
		return tree;
	}

	/**
	 * The point at which subclasses may override the default label provider.
	 *
	 * @param input
	 *            Notifier for removed elements.
	 * @return IViewerLabelProvider A new label provider.
	 */
	protected IViewerLabelProvider createLabelProvider(
			final IElementRemovedNotifier input) {
		// Subclasses override this to replace the default labels. The notifier tells the label
		// provider about removed known elements.
		return new StandardLabelProvider(new DefaultLabelProvider(), input);
	}

	/**
	 * @return ITreePathLabelProvider Label provider for this domain, or null
	 *         if the content provider has no viewer yet.
	 */
	public final ITreePathLabelProvider getLabelProvider() {
		// Building the label provider needs the viewer's control, so it cannot be built until the
		// content provider has a viewer. Until then null is returned and nothing is cached, so a
		// later call retries.
		if (fLabelProvider == null) {
			final ConcurrentTreeContentProvider provider = internalGetContentProvider();
			TreeViewer viewer = provider.getViewer();
			if (viewer == null) {
				return null;
			}
			final DirtyIndicationLabelProvider lp = new DirtyIndicationLabelProvider(
					viewer.getControl(), provider,
					createLabelProvider(new SetWithListenersToRemoveNotifier(
							provider.getKnownElements())));

			// This adapts the element-based provider to tree paths by labelling only the last
			// segment of each path.
			ITreePathLabelProvider labelProv = new ITreePathLabelProvider() {

				public void addListener(ILabelProviderListener listener) {
					lp.addListener(listener);
				}

				public void dispose() {
					lp.dispose();
				}

				public void updateLabel(ViewerLabel label, TreePath elementPath) {
					Object element = elementPath.getLastSegment();
					label.setText(lp.getText(element));
					label.setImage(lp.getImage(element));
				}

				public boolean isLabelProperty(Object element,
						final String property) {
					// Every property counts as affecting the label, so any property update makes
					// the viewer relabel the element.
					return true;
				}

				public void removeListener(ILabelProviderListener listener) {
					lp.removeListener(listener);
				}
			};

			fLabelProvider = labelProv;
			// The listener is added only when the cached provider is created. dispose removes it
			// before disposing the provider.
			fLabelProvider.addListener(labelProviderListener);
		}
		return fLabelProvider;
	}

	@Override
	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		// Only a single selected element that has an open action is handled here. Anything else
		// goes to the superclass.
		if (selection.size() == 1) {
			Object element = selection.getFirstElement();
			if (OpenAction.getActionFor(element) != null) {
				OpenAction.openObject(element, site.getShell(), site
						.getPage());
				// TODO have the OpenAction decide whether to close dialog or
				// not.
				return true;
			}
		}

		return super.open(site, selection);
	}

	/**
	 * @return ITreePathContentProvider Content provider to use for this
	 *         domain.
	 */
	public final ITreePathContentProvider getContentProvider() {
		return internalGetContentProvider();
	}

	/**
	 * @return ConcurrentTreeContentProvider Content provider in use.
	 *
	 */
	protected final ConcurrentTreeContentProvider internalGetContentProvider() {
		if (provider == null) {
			// The content provider is created once, with tree paths enabled. The root path
			// resolver finds parents through the navigator's tree path prefixes.
			provider = new ConcurrentTreeContentProvider(getTreeProvider(),
					Messages.TreeProviderDomain_0, false);
			provider.useTreePaths(true);
			provider.setRootPath(new IParentProvider() {

				public Object getParent(Object child) {
					Map<DomainSubtreeRoot, TreePath> treePathPrefixes = getTreePathPrefixes();
					// special case the DomainSubtreeRoot, which can't be in a
					// TreePath
					if (child instanceof DomainSubtreeRoot) {
						// A DomainSubtreeRoot cannot be a TreePath segment, so its parent is the
						// last segment of its recorded prefix, or null if it has none.
						TreePath prefix = treePathPrefixes.get(child);
						if (prefix == null) {
							return null;
						}
						return prefix.getLastSegment();
					}

					// search possible parents until match found or no found
					// prefixes
					Collection<TreePath> prefixes = treePathPrefixes.values();
					if (prefixes == null) {
						return null;
					}
					for (TreePath prefix : prefixes) {
						// find segment that matches
						// assuming very few levels so this is fine
						for (int idx = 0; idx < prefix.getSegmentCount(); idx++) {
							if (prefix.getSegment(idx).equals(child)) {
								if (idx == 0) {
									// original root tree prefix
									return null;
								}
								return prefix.getSegment(idx - 1);
							}
						}
					}
					return null;
				}

			});
		}

		return provider;
	}

	public final boolean contains(Object element) {
		// A subtree root belongs to this domain only if it was created for this same instance.
		if (element instanceof DomainSubtreeRoot) {
			DomainSubtreeRoot dsr = (DomainSubtreeRoot) element;
			if (dsr.getDomain() == this) {
				return true;
			} else {
				return false;
			}
		}
		if (element == getRoot()) {
			return true;
		}
		// Any element the content provider can resolve a parent for counts as part of this domain.
		if (internalGetContentProvider().getParent(element) != null) {
			return true;
		}
		return false;
	}

	public abstract ViewerSorter getSorter();

	@Override
	public void dispose() {
		if (provider != null) {
			provider.dispose();
			provider = null;
		}

		if (fLabelProvider != null) {
			// The listener is removed before dispose so that no further label events reach the
			// viewer update code.
			fLabelProvider.removeListener(labelProviderListener);
			fLabelProvider.dispose();
			fLabelProvider = null;
		}

		if (rq != null) {
			rq.dispose();
			rq = null;
		}
		super.dispose();
	}

	/**
	 * The operation runner used to revitalize scalar queries.
	 *
	 * @return IOperationRunner The operation runner
	 */
	protected final IOperationRunner getOperationRunner() {
		// Jobs go through the workbench part's site when there is a part, and otherwise through a
		// plain runner named after the domain. The choice is made once and kept until dispose.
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
		// Only a children set that adapts to IRefreshable and currently allows refreshing is
		// refreshed. The return value says whether a refresh was started.
		element = convertToSelection(element);
		// trigger refresh of descendants as necessary
		ConcurrentTreeContentProvider cp = internalGetContentProvider();
		ISetWithListeners swl = cp.getChildrenSet(element);
		IRefreshable refreshable = (IRefreshable) Adapters.getAdapter(swl,
				IRefreshable.class);
		if (refreshable != null && refreshable.canRefresh()) {
			refreshable.refresh();
			return true;
		}
		return false;
	}

	/**
	 * The name of the domain.
	 *
	 * @return String The name of the domain.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get initialization data from the configuration element.
	 *
	 * @param config
	 *            The configuration element holding the domain name.
	 * @param propertyName
	 *            The property name (no class name in this case)
	 * @param data
	 *            The initialization data for this provider.
	 * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement,
	 *      java.lang.String, java.lang.Object
	 */
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		// getAttribute returns null if the attribute is absent. Until this method runs, the name
		// is empty.
		name = config.getAttribute(ATTR_NAME);
	}

}
