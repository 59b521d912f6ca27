package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.foundation.rcp.ui.dnd.ViewerDragSupport;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.ConvertingSelectionProvider;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.rcp.ui.ContextMenuHelper2;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.UIJob;

public class DomainNavigator2 implements IDomainNavigator {
	/**
	 * Maps each category element to its pending validation job, so expanding the same element
	 * again does not start a second job. Entries are removed once makeValid returns.
	 */
	private Map fValidationJobs = new HashMap();

	// the workbench part that is containing the domain navigator
	private final IWorkbenchPart fWorkbenchPart;

	// the tree viewer...
	private TreeViewer fTreeViewer;

	// ... and it's selection provider
	private ISelectionProvider fSelectionProvider;

	// the category instance which is responsible for this domain navigator
	private Category fCategory;

	// the domain manager responsible for this domain navigator
	private DomainManager fDomainManager;

	/**
	 * Create a {@link DomainNavigator2} for a workbench part.
	 * 
	 * @param workbenchPart
	 */
	public DomainNavigator2(IWorkbenchPart workbenchPart) {
		fWorkbenchPart = workbenchPart;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.process.internal.rcp.ui.IDomainNavigator#getWorkbenchPart
	 * ()
	 */
	public IWorkbenchPart getWorkbenchPart() {
		return fWorkbenchPart;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.process.internal.rcp.ui.IDomainNavigator#refresh()
	 */
	public void refresh() {
		if (fTreeViewer != null && !fTreeViewer.getControl().isDisposed())
			fTreeViewer.refresh();
	}

	/**
	 * Configure the DomainNavigator for a specific category.
	 * 
	 * @param category
	 * @param registry
	 */
	public void configure(Category category, IConnectedProjectAreaRegistry registry) {
		// configure and createPartControl may run in either order. Whichever runs second
		// initializes the viewer, because that needs both the domain manager and the tree.
		fCategory = category;
		fDomainManager = new DomainManager(this, category, registry);
		if (fTreeViewer != null)
			initializeTreeViewer();
	}

	/**
	 * Set the viewer's selection provider...
	 * TODO: id the selection provider in DomainNavigator really necessary??
	 * 
	 * @param provider
	 */
	private void setSelectionProvider(ISelectionProvider provider) {
		fSelectionProvider = provider;
	}

	/**
	 * Return the original selection. Must only be called when the selection
	 * provider has returned a {@link DomainSelection}.
	 * 
	 * @return the original (source) selection.
	 */
	public ISelection getOriginalSelection() {
		return ((DomainSelection) fSelectionProvider.getSelection()).getOriginal();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.process.internal.rcp.ui.IDomainNavigator#createPartControl
	 * (org.eclipse.swt.widgets.Composite,
	 * org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	public Control createPartControl(Composite parent, FormToolkit toolKit) {
		fTreeViewer = new TreeViewer(toolKit.createTree(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER));
		// Hash lookup finds items through the DelegatingComparer installed in
		// initializeTreeViewer, so element equality is decided by the domain manager.
		fTreeViewer.setUseHashlookup(true);

		// Added before the selection provider exists. Until then, drags use the viewer's raw
		// selection.
		addDragSupport(fTreeViewer);

		if (fDomainManager != null) // cannot initialize, domain manager not yet available?
			initializeTreeViewer();

		return fTreeViewer.getControl();
	}

	/**
	 * Initialize the tree viewer.
	 */
	private void initializeTreeViewer() {
		DelegatingTreePathContentProvider2 delegatingContentProvider = new DelegatingTreePathContentProvider2(
				fDomainManager, fCategory);
		DelegatingTreePathLabelProvider2 delegatingLabelProvider = new DelegatingTreePathLabelProvider2(fDomainManager,
				fCategory, delegatingContentProvider);
		fTreeViewer.setContentProvider(delegatingContentProvider);
		fTreeViewer.setLabelProvider(delegatingLabelProvider);
		fTreeViewer.setSorter(new DelegatingTreePathSorter(fDomainManager));
		fTreeViewer.setComparer(new DelegatingComparer(fDomainManager));

		// set the domain manager up as the view's root input...
		fTreeViewer.setInput(fDomainManager);

		// ...and open whatever is selected
		fTreeViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				// Opens the converted DomainSelection, not the raw tree selection. openContainers
				// is false for a normal double-click or Enter.
				openSelection(fSelectionProvider.getSelection(), false);
			}
		});

		// we need top-make-valid support since a domain could possible
		// not yet contain its subtrees after having been created.
		// Once it has been made valid, it get expanded or
		// collapsed as soon as the user expands the categoryagain.
		fTreeViewer.addTreeListener(new ITreeViewerListener() {
			public void treeCollapsed(TreeExpansionEvent event) {
				// nothing at all
			}

			public void treeExpanded(TreeExpansionEvent event) {
				// Expanding may reach an element whose subtree is not built yet. Validation builds
				// it in the background and then re-expands or collapses it.
				validateCategoryElement(event.getElement());
			}
		});

		// From here on, listeners, the context menu and drag support see DomainSelection instances
		// of model elements rather than tree items.
		setSelectionProvider(new ConvertingSelectionProvider(fTreeViewer) {
			protected ISelection convertFrom(ISelection viewerSelection) {
				return convertSelection2Model(viewerSelection);
			}
		});
		hookContextMenu(fTreeViewer);

		new TooltipSupport(fTreeViewer.getControl(), true, true) {
			private Domain fCurrentDomain;
			private TreePath fPath;

			protected Object mapElement(int x, int y) {
				Object element = super.mapElement(x, y);
				// Reset on every hover, so getMarkup and openRequested never use the domain or
				// path of an earlier element.
				fCurrentDomain = null;

				fPath = null;
				/*
				 * Convert the given x/y position into a tree item, then work up
				 * that item's parent chain in order to determine the proper
				 * domain. Once it has been found, use it to produce the
				 * corresponding model element required for showing the hover.
				 */
				if (element != null) {
					LinkedList pathelems = new LinkedList();
					pathelems.add(element);
					// element is non-null, so an item exists at this point. Its ancestors are
					// walked upward and prepended, giving a path from the root to the hovered
					// element.
					TreeItem item = fTreeViewer.getTree().getItem(new Point(x, y));
					while (item.getParentItem() != null) {
						item = item.getParentItem();
						Object data = item.getData();
						pathelems.addFirst(data);
						// The walk continues to the top, so the outermost DomainSubtreeRoot
						// ancestor wins. The hovered element itself is not checked.
						if (data instanceof DomainSubtreeRoot)
							fCurrentDomain = ((DomainSubtreeRoot) data).getDomain();
					}
					fPath = new TreePath(pathelems.toArray());

					// check if we have managed to locate the domain already...
					if (fCurrentDomain == null)
						fCurrentDomain = fDomainManager.getDomain(element);
					// has the domain been found+
					if (fCurrentDomain != null) {
						try {
							element = fCurrentDomain.convertToModel(element);
						} catch (RuntimeException e) {
							// On failure the domain is unloaded and the unconverted element is
							// returned.
							discardDomain(fCurrentDomain, e, true);
						}
					}
				}
				return element;
			}

			protected String getMarkup(Object element, boolean isFocus) {
				// Markup from the base support takes precedence over the domain's hover.
				String markup = super.getMarkup(element, isFocus);
				if (markup != null)
					return markup;
				if (element != null && fCurrentDomain != null) {
					try {
						return fCurrentDomain.getHoverMarkupForObject(element);
					} catch (RuntimeException e) {
						discardDomain(fCurrentDomain, e, true);
					}
				}
				return null;
			}

			protected void openRequested(Object element) {
				// Uses the path recorded by the last mapElement call. The single path is the
				// original, and the element is the converted one.
				TreeSelection treesel = new TreeSelection(fPath);
				List elts = new ArrayList();
				elts.add(element);
				DomainSelection ds = new DomainSelection(treesel, elts);
				openSelection(ds, true);
			}
		};
	}

	/**
	 * Validate the category elements attached with the given element. Ensure
	 * that the whole sub-tree below the element is created by running the
	 * category's makeValid method on the element in a background job. If the
	 * element is valid afterwards, it will be expanded, otherwise collapsed.
	 * 
	 * @param element
	 *            the element containing the category element to be expanded.
	 */
	public void validateCategoryElement(final Object element) {
		// Only invalid category elements with no job already pending are validated.
		if (fCategory.isCategoryElement(element) && !fCategory.isValid(element) && !fValidationJobs.containsKey(element)) {
			Job job = new Job(fCategory.getValidationJobName(element)) {
				protected IStatus run(IProgressMonitor monitor) {
					// Runs in the background job's thread. Tree updates are handed to the UI job
					// below.
					fCategory.makeValid(element, monitor);
					new UIJob(Messages.DomainNavigator2_0) {
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// The view may have been closed while makeValid ran.
							if (fTreeViewer.getTree().isDisposed())
								return Status.OK_STATUS;
							if (fCategory.isValid(element))
								fTreeViewer.expandToLevel(element, 1);
							else
								// return to the initial, collapsed state
								fTreeViewer.collapseToLevel(element, TreeViewer.ALL_LEVELS);
							return Status.OK_STATUS;
						}
					}.schedule();
					// Removed once the UI job is scheduled, not after it runs.
					fValidationJobs.remove(element);
					return Status.OK_STATUS;
				}
			};
			// Registered before scheduling. If the job finished first, its remove would run before
			// this put and leave an entry that blocks every later validation of the element.
			fValidationJobs.put(element, job);
			job.schedule();
		}
	}

	/**
	 * Set the selection for the domain navigator.
	 * 
	 * @param selection
	 *            the selection to be used for selection state of this domain
	 *            navigator.
	 */
	public void setSelection(ISelection selection) {
		if (fSelectionProvider != null)
			fSelectionProvider.setSelection(selection);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.process.internal.rcp.ui.IDomainNavigator#getDomains()
	 */
	public Domain[] getDomains() {
		return fDomainManager.getDomains();
	}

	/**
	 * Internally converts selection to model elements.
	 * 
	 * @param selection
	 *            a tree selection.
	 * 
	 * return the converted selection.
	 */
	ISelection convertSelection2Model(ISelection selection) {
		return convertSelection(selection, false);
	}

	/**
	 * Internally converts model elements to selection elements.
	 * 
	 * @param selection
	 *            a tree selection.
	 * 
	 * return the converted selection.
	 */
	ISelection convertModel2Selection(ISelection selection) {
		return convertSelection(selection, true);
	}

	/**
	 * Convert a tree selection to a corresponding selection that is pointing to
	 * model elements. We'll also have to convert the paths of the tree
	 * selection in the properties.
	 * 
	 * @param selection
	 *            the original tree selection.
	 * 
	 * @return the converted selection.
	 */
	private ISelection convertSelection(ISelection selection, boolean isModelSelection) {
		// Anything other than a tree selection, including null, is returned unchanged.
		if (!(selection instanceof ITreeSelection))
			return selection;
		ITreeSelection ss = (ITreeSelection) selection;
		TreePath[] paths = ss.getPaths();
		List result = new ArrayList(paths.length); // need not be larger...
		for (int i = 0; i < paths.length; i++) {
			Object object = paths[i].getLastSegment();

			// A top-level category element is converted by the category itself, not by a domain.
			if (paths[i].getSegmentCount() == 1 && fCategory.isCategoryElement(object)) {
				result.add(fCategory.convertModel(object));
			} else {
				Domain domain = null;

				// The domain comes from a DomainSubtreeRoot in the second segment. Otherwise the
				// domain manager resolves it from the element.
				if (paths[i].getSegmentCount() > 1 && paths[i].getSegment(1) instanceof DomainSubtreeRoot)
					domain = ((DomainSubtreeRoot) paths[i].getSegment(1)).getDomain();
				else
					domain = fDomainManager.getDomain(object);
				// Elements with no domain are dropped, so the result can hold fewer elements than
				// there are paths.
				if (domain != null) {
					Object r = null;
					try {
						if (isModelSelection)
							r = domain.convertToSelection(object);
						else { // to model
							DomainSubtreeRoot doro = null;

							// attention: we need this to check if the
							// object passed into this method is
							// actually a
							// DomainSubtreeRoot.
							if (object instanceof DomainSubtreeRoot)
								doro = (DomainSubtreeRoot) object;

							r = domain.convertToModel(object);

							// avoid to accidentally return the same object
							// in its selection state as well
							if (doro != null && r == object)
								r = doro;
						}
					} catch (RuntimeException e) {
						// A failing domain is unloaded and its element skipped. The remaining
						// paths are still converted.
						discardDomain(domain, e, true);
					}
					if (r != null)
						result.add(r);
				}
			}
		}

		// The unconverted tree selection is kept as the original, so callers can still reach the
		// paths.
		return new DomainSelection(ss, result);
	}

	/**
	 * Hook a context menu for the tree viewer.
	 * 
	 * @param viewer
	 *            the viewer to hook the context menu for.
	 */
	private void hookContextMenu(TreeViewer viewer) {
		MenuManager menuMgr = new MenuManager("#TeamArtifactsPopupMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing and rebuilt by the listener below.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// The standard groups must exist before the standard actions and domain
				// contributions that are placed into them.
				ContextMenuHelper.buildStandardContextMenuGroups(manager);
				ContextMenuHelper2.addStandardActions(manager, fSelectionProvider, fWorkbenchPart.getSite(),
						IMenuOperationTarget.ALL_TYPES);
				addDomainActions(manager);
			}
		});
		final Menu menu = menuMgr.createContextMenu(viewer.getControl());
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				// @@TODO fix the constant string, use an object instead
				// like the act builder
				menu.setDefaultItem(findItemForAction(menu, "jazz.open")); //$NON-NLS-1$
			}
		});

		// Lets other plug-ins contribute to this menu under the part's site id plus
		// ".teamArtifacts".
		fWorkbenchPart.getSite().registerContextMenu(
				fWorkbenchPart.getSite().getId() + ".teamArtifacts", menuMgr, viewer); //$NON-NLS-1$
		viewer.getControl().setMenu(menu);
	}

	/**
	 * In order to select a default menu item, we'll need to know which menu
	 * items in the SWT Menu contain ActionContributionItems with the right
	 * action Id.
	 * 
	 * @param menu
	 * @param id
	 * @return the menu item for the action with the given id, or
	 *         <code>null</code> if there is none.
	 */
	private MenuItem findItemForAction(Menu menu, String id) {
		MenuItem[] items = menu.getItems();

		// Only top-level items are searched. Submenus are not entered.
		for (int i = 0; i < items.length; i++) {
			MenuItem item = items[i];
			if (item.getData() instanceof ActionContributionItem) {
				ActionContributionItem ci = (ActionContributionItem) item.getData();

				if (id.equals(ci.getId()))
					return item;
			}
		}

		return null;
	}

	/**
	 * Retrieve the domain contributions the to context menu, and add the
	 * results to it.
	 * 
	 * @param manager
	 *            the menu manager to add the contributions to.
	 */
	private void addDomainActions(IMenuManager manager) {
		ISelection selection = fSelectionProvider.getSelection();

		if (!(selection instanceof DomainSelection))
			return;
		DomainSelection domsel = (DomainSelection) selection;
		TreeSelection origtreesel = (TreeSelection) domsel.getOriginal();
		Domain domain = null;

		// first of all, figure out whether we have all treepaths under
		// the same domain, and if so remember it...
		TreePath[] paths = origtreesel.getPaths();
		// All paths must lie under one domain, or no domain actions are added. A path without a
		// DomainSubtreeRoot head is passed over while no domain is known yet, but ends the method
		// once one is known. An empty selection leaves domain null.
		for (int i = 0; i < paths.length; i++) {
			Domain actdomain = null;

			// try to locate the actual domain
			if (paths[i].getFirstSegment() instanceof DomainSubtreeRoot)
				actdomain = ((DomainSubtreeRoot) paths[i].getFirstSegment()).getDomain();

			// if it's the first sub-tree, initialize
			if (domain == null)
				domain = actdomain;
			else if (domain != actdomain)
				return; // selections go across domains!
		}

		// do nothing unless we actually do have a domain
		if (domain == null)
			return;

		final Domain finalDomain = domain;
		final IStructuredSelection origsel = domsel.getOriginal();
		ContextMenuHelper.addNewSubmenu(manager, false);
		// An exception from the domain's contribution is caught by SafeRunner instead of breaking
		// the menu.
		SafeRunner.run(new SafeRunnable() {
			public void run() {
				finalDomain.contributeContextMenuActions(manager, origsel);
			}
		});
	}

	/**
	 * Ensure support for drag-n-drop from the team artifact viewer.
	 * 
	 * @param treeViewer
	 *            the viewer to add the drag support for.
	 */
	private void addDragSupport(TreeViewer treeViewer) {
		new ViewerDragSupport(treeViewer, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK) {
			public ISelection getSelection() {
				// fSelectionProvider is null until initializeTreeViewer has run.
				ISelectionProvider provider = fSelectionProvider;
				if (provider != null)
					return provider.getSelection();
				return super.getSelection();
			}
		};
	}

	/**
	 * Open the elements of a domain selection with their domains. If a single
	 * element could not be opened, its expansion state is toggled instead.
	 * 
	 * @param selection
	 *            the selection to open.
	 * @param openContainers
	 */
	public void openSelection(ISelection selection, boolean openContainers) {
		// a map for finding selections by a single domain only...
		Map selections = new HashMap();

		// we'll first find out which domain is responsible and their
		// model objects, and we'll do this by converting the original
		// tree selection and then map the to domain selections.
		if (selection instanceof DomainSelection) {
			DomainSelection domsel = (DomainSelection) selection;
			// Assumes the original is a TreeSelection, as produced by convertSelection and
			// openRequested.
			TreeSelection treeSelection = (TreeSelection) domsel.getOriginal();
			TreePath[] paths = treeSelection.getPaths();

			for (int i = 0; i < paths.length; i++)
				if (paths[i].getSegmentCount() > 1 && paths[i].getFirstSegment() instanceof DomainSubtreeRoot) {
					Domain domain = ((DomainSubtreeRoot) paths[i].getFirstSegment()).getDomain();
					Object element = domain.convertToModel(paths[i].getLastSegment());
					List list = (List) selections.get(domain);
					if (list == null) {
						list = new ArrayList();
						selections.put(domain, list);
					}
					list.add(element);
				}

			// we might have been successful openeing the selection, so we need to remember
			// the success for later.
			boolean opened = false;
			// Each domain opens its own elements once. HashMap order means domains are visited in
			// no fixed order.
			for (Iterator iterator = selections.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry domainEntry = (Map.Entry) iterator.next();
				IStructuredSelection s = new StructuredSelection((List) domainEntry.getValue());
				try {
					if (((Domain) domainEntry.getKey()).open(fWorkbenchPart.getSite(), s))
						opened = true;
				} catch (RuntimeException e) {
					ProcessRCPUIPlugin.getDefault().log(
							NLS.bind(Messages.DomainNavigator2_6, ((Domain) domainEntry.getKey()).getName()), e);
					// After a failure, the remaining domains are not opened and the expansion
					// toggle below is skipped.
					return;
				}
			}
			// If nothing opened a single selected element, its expansion state is toggled instead.
			if (domsel.size() == 1 && ! opened)
				fTreeViewer.setExpandedState(treeSelection.getFirstElement(),
						!fTreeViewer.getExpandedState(treeSelection.getFirstElement()));
		}
	}

	/**
	 * A runtime exception has been thrown by a domain. Unload the domain form
	 * the domain navigator, in a bid to avoid further problems.
	 * 
	 * @param domain
	 *            the domain that caused the problems.
	 * @param e
	 *            the exception that caused the runtime problem for that domain.
	 */
	protected void discardDomain(Domain domain, RuntimeException e, boolean refresh) {
		// Logged before unloading, so the message can still use the domain's name.
		ProcessRCPUIPlugin.getDefault().log(
				NLS.bind(Messages.DomainNavigator2_7, domain.getName()), e);
		fDomainManager.unloadDomain(domain, refresh);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.process.internal.rcp.ui.IDomainNavigator#dispose()
	 */
	public void dispose() {
		// dispose the element comparer
		IElementComparer comparer = fTreeViewer.getComparer();
		// Requires createPartControl to have run, since fTreeViewer is used without a null check.
		if (comparer instanceof DelegatingComparer)
			((DelegatingComparer) comparer).dispose();
		setSelection(null); // clear the selection
		// shut down the domains
		if (fDomainManager != null)
			fDomainManager.dispose();
	}

}
