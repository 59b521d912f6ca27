/*
 * Implements an Eclipse view that shows a tree of domain elements under one category, with a panel
 * of setup links that takes over the view whenever no team repository is known. A DomainManager,
 * built from the category in createPartControl, is the tree input and backs the content, label,
 * sorting and comparing providers. Viewer selections travel as tree paths and are turned into
 * model objects by convertSelection, which picks a domain from the path the same way
 * determineDomain does. Open, context menu, tooltip and drag-and-drop requests are each routed to
 * the domain owning the path, and any domain that throws a RuntimeException is logged and unloaded
 * through discardDomain. setCategory must be called before createPartControl, and dispose undoes
 * the listener and action registrations made there.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.foundation.rcp.ui.dnd.ViewerDragSupport;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.util.ConvertingSelectionProvider;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.ContextMenuHelper2;
import com.ibm.team.process.rcp.ui.RepositoryCreationWizard;
import com.ibm.team.process.rcp.ui.teamnavigator.Category;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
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
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.intro.config.IIntroURL;
import org.eclipse.ui.intro.config.IntroURLFactory;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;

/**
 * ViewPart for a tree navigator
 */
public abstract class DomainNavigator extends ViewPart implements IDomainNavigator, IShowInTarget {
	
	/**
	 * Tree whose input is fDomainManager; its elements are viewer nodes that must be converted to
	 * model objects before leaving the view.
	 */
	private TreeViewer fTreeViewer;
	/**
	 * Decides which top-level elements are category elements and validates them; createPartControl
	 * hands it to the domain manager and providers, so it must be set first.
	 */
	private Category fCategory;
	private DomainManager fDomainManager;
	private SashForm fSashForm;
	private Composite fLinkComposite;
	/**
	 * Registered at the end of createPartControl and removed in dispose; it refreshes the link
	 * panel when repositories come or go.
	 */
	private ITeamRepositoryService.IRepositoryServiceListener fRepositoryServiceListener;
	/**
	 * Toolbar toggle for the link panel; created in addToolBar, which has to run before
	 * updateTopComposite because that method reads it.
	 */
	private Action fShowLinksAction;
	private Label fLinksDescription;
	protected final static String fgViewActionsGroupMarker = "viewActions"; //$NON-NLS-1$

	/**
	 * Casts the site selection to DomainSelection, relying on the site provider installed in
	 * createPartControl; convertSelection produces a DomainSelection for every tree selection, and
	 * this returns the viewer-level selection it wraps.
	 */
	public ISelection getOriginalSelection() {
		return (((DomainSelection) getSite().getSelectionProvider().getSelection()).getOriginal());
	}
	
	/**
	 * Builds the domain manager, then the vertical sash with the tree on top and the link panel
	 * below. createSetupLinks sets fLinksDescription and addToolBar creates fShowLinksAction, so
	 * both must run before updateTopComposite, which reads them.
	 */
	public void createPartControl(Composite parent) {
		fDomainManager= new DomainManager(this, fCategory, ConnectedProjectAreaRegistry.getDefault());
		
		fSashForm= new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		fSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		final DelegatingTreePathContentProvider delegatingContentProvider= new DelegatingTreePathContentProvider(fDomainManager, fCategory);
		
		DelegatingTreePathLabelProvider delegatingLabelProvider= new DelegatingTreePathLabelProvider(fDomainManager, fCategory, delegatingContentProvider);
		
		// When an item already holds a full IItem from a logged-in repository and the new data is
		// only a handle without full state, the item keeps its old data and super.associate is
		// skipped; disposed items are ignored.
		fTreeViewer= new TreeViewer(fSashForm, SWT.MULTI | SWT.V_SCROLL) {
			protected void associate(Object newData, Item item) {
				if (!(item.isDisposed())) {
					Object currentData = item.getData();
					if (currentData instanceof IItem && newData instanceof IItemHandle
							&& !((IItemHandle) newData).hasFullState()
							&& ((ITeamRepository)((IItem)currentData).getOrigin()).loggedIn()) 
						return;
					else
						super.associate(newData, item);
				}
			}
		};
		// Lookups in the hash table go through the DelegatingComparer set below, so element
		// equality is whatever the domain manager decides.
		fTreeViewer.setUseHashlookup(true);
		fTreeViewer.setContentProvider(delegatingContentProvider);
		fTreeViewer.setLabelProvider(delegatingLabelProvider);
		fTreeViewer.setSorter(new DelegatingTreePathSorter(fDomainManager));
		fTreeViewer.setComparer(new DelegatingComparer(fDomainManager));
		fTreeViewer.setInput(fDomainManager);
		// Opening by double click passes the converted site selection with openContainers false,
		// so a single top-level category element just toggles its expansion.
		fTreeViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				openSelection(DomainNavigator.this.getSite().getSelectionProvider().getSelection(), false);
			}
		});
		fTreeViewer.addTreeListener(new ITreeViewerListener() {
			
			// Does nothing for elements that are not unvalidated category elements; otherwise
			// makeValid runs in the background and this UIJob then expands one level if the
			// element became valid, or collapses it fully if it did not.
			public void treeExpanded(TreeExpansionEvent event) {
				final Object element = event.getElement();
				validateCategoryElement(element, new UIJob(Messages.DomainNavigator_8) {
					public IStatus runInUIThread(IProgressMonitor monitor) {
						// The job runs after validation finishes, by which time the view may
						// already be closed.
						if (fTreeViewer.getTree().isDisposed())
							return Status.OK_STATUS;

						if (fCategory.isValid(element))
							fTreeViewer.expandToLevel(element, 1);
						else
							fTreeViewer.collapseToLevel(element, -1);
						return Status.OK_STATUS;
					}
				});
			}
			
			public void treeCollapsed(TreeExpansionEvent event) {}
		});
		
		// Convert the viewer selection into a model selection for the site's selection provider.
		getSite().setSelectionProvider(new ConvertingSelectionProvider(fTreeViewer) {
			protected ISelection convertFrom(ISelection viewerSelection) {
				return DomainNavigator.this.convertSelection2Model(viewerSelection);
			}
		});
		
		// Second child of the sash; the 75/25 weights only matter when neither child is maximized,
		// that is, when showLinks(true) is in effect.
		fLinkComposite= new Composite(fSashForm, SWT.NONE);
		fLinkComposite.setLayout(new GridLayout());
		fLinkComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		fLinkComposite.setBackground(fLinkComposite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		fSashForm.setWeights(new int[] {75, 25});

		createSetupLinks(fLinkComposite);
		
		createStandardActions();
		hookContextMenu(fTreeViewer);
		addDragSupport(fTreeViewer);
		addDropSupport(fTreeViewer);
		
		addToolBar();
		updateTopComposite();
		
		/* Hookup the tooltips for this domain navigator */
		new TooltipSupport(fTreeViewer.getControl(), true, true) {
			private Domain fCurrentDomain;
			private TreePath fPath;
	
			// Walks up from the item under the pointer to the root, building a root-first path and
			// noting a domain in fields that getMarkup and openRequested read later, so they
			// depend on this having run first. Each ancestor that is a DomainSubtreeRoot
			// overwrites fCurrentDomain, so the one nearest the top wins; for [top,
			// subtreeRoot(D), leaf], fPath is those three and the domain is D.
			protected Object mapElement(int x, int y) {
				Object element= super.mapElement(x, y);
				fCurrentDomain = null;
				fPath = null;
				if (element != null) {
	
					// Compute the path by starting bottom up.
					LinkedList pathelems = new LinkedList();
					pathelems.add(element);
					TreeItem item = fTreeViewer.getTree().getItem(new Point(x, y));
					while (item.getParentItem() != null) {
						item = item.getParentItem();
						Object data = item.getData();
						pathelems.addFirst(data);
						if (data instanceof DomainSubtreeRoot) {
							fCurrentDomain = ((DomainSubtreeRoot) data).getDomain();
						}
					}
					fPath = new TreePath(pathelems.toArray());
	
					// If there was no DomainSubtreeRoot above it, ask the
					// domain manager for the element's domain.
					if (fCurrentDomain == null)
						fCurrentDomain = fDomainManager.getDomain(element);
	
					// Convert the tree to model.
					if (fCurrentDomain != null) {
						try {
							element = fCurrentDomain.convertToModel(element);
						} catch (RuntimeException e) {
							// On failure the domain is unloaded and the tooltip falls back to the
							// unconverted tree node.
							discardDomain(fCurrentDomain, e, true);
						}
					}
				}
				return element;
			}
	
			// Markup from the base class takes precedence; only when it gives none is the domain
			// asked for hover markup on the converted element, and a throwing domain is discarded
			// and null returned.
			protected String getMarkup(final Object element, boolean isFocus) {
				String markup = super.getMarkup(element, isFocus);
				if (markup != null)
					return markup;

				if (element != null) {
					if (fCurrentDomain != null) {
						try {
							return fCurrentDomain.getHoverMarkupForObject(element);
						} catch (RuntimeException e) {
							discardDomain(fCurrentDomain, e, true);
						}
					}
				}
	
				return null;
			}
	
			// Rebuilds a DomainSelection from the path recorded in mapElement and opens it with
			// openContainers true, so a category element may be opened by the category instead of
			// just toggled.
			protected void openRequested(Object element) {
				// Build the appropriate selections to open
				TreeSelection treesel = new TreeSelection(fPath);
				List elts = new ArrayList();
				elts.add(element);
				DomainSelection ds = new DomainSelection(treesel, elts);
				openSelection(ds, true);
			}
		};
		
		// Any repository added or removed re-evaluates whether the tree or the link panel is
		// shown; the event may arrive off the UI thread, hence asyncExec and the disposal check
		// before touching widgets.
		fRepositoryServiceListener = new ITeamRepositoryService.IRepositoryServiceListener() {
			
			public void addedRepository(ITeamRepository repository) {
				update();
			}

			public void removedRepository(ITeamRepository repository) {
				update();
			}
			
			private void update() {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (!fSashForm.isDisposed()) {
							updateTopComposite();
						}
					}
				});
			}
		};
		
		TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(fRepositoryServiceListener);
	}
	
	
	/**
	 * Fills the panel in order: a wrapping description, one link per contributed extension
	 * element, a link that opens the repository creation wizard, a spacer, and a link to the intro
	 * page.
	 */
	private void createSetupLinks(final Composite parent) {
		fLinksDescription= new Label(parent, SWT.WRAP);
		fLinksDescription.setLayoutData(new GridData());
		fLinksDescription.setBackground(parent.getBackground());
		fLinksDescription.setText(Messages.DomainNavigator_0);
		// Pins the label's width hint to the panel width on each resize so the wrapped text breaks
		// at the panel edge instead of widening the layout.
		parent.addListener(SWT.Resize, new Listener() {
			
			public void handleEvent(Event event) {
				GridData data= new GridData();
				data.widthHint= parent.getSize().x;
				fLinksDescription.setLayoutData(data);
			}
		});
		
		// Elements whose "label" attribute is missing or blank get no link; each other element's
		// "runnableClass" is instantiated and run anew on every click.
		IConfigurationElement[] configurationElements= Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.team.process.rcp.ui", "internalTANLinks"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i= 0; i < configurationElements.length; i++) {
			final IConfigurationElement configurationElement= configurationElements[i];
			final String label= configurationElement.getAttribute("label"); //$NON-NLS-1$
			if (label == null || label.trim().length() <= 0)
				continue;
			final Link link= createLink(parent, label);
			link.addSelectionListener(new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent event) {
					try {
						Runnable runnable= (Runnable) configurationElement.createExecutableExtension("runnableClass"); //$NON-NLS-1$
						runnable.run();
					} catch (CoreException exception) {
						// A class that cannot be created is shown in an error dialog naming the
						// link label and is also logged.
						ErrorDialog.openError(link.getShell(), Messages.DomainNavigator_5, NLS.bind(Messages.DomainNavigator_6, label), exception.getStatus());
						ProcessRCPUIPlugin.getDefault().log(exception);
					}
				}
			});
		}
		
		Link link= createLink(parent, Messages.DomainNavigator_18);
		link.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent event) {
				WizardDialog wd= new WizardDialog(((Control)event.getSource()).getShell(), new RepositoryCreationWizard());
				wd.open();
			}
		});

		// Empty label acting as a vertical spacer between the wizard link and the intro link.
		new Label(parent, SWT.NONE);
		
		link= createLink(parent, Messages.DomainNavigator_17);
		// The intro is opened from a later asyncExec rather than directly inside the link's
		// selection event.
		final Display display= link.getDisplay();
		link.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent event) {
				display.asyncExec(new Runnable() {
					public void run() {
						openFirstStepsWelcomePage();						
					}
				});
			}
		});
		
	}


	/**
	 * Wraps the whole text in one anchor with an empty href so the full label is clickable; the
	 * hint of 500 pixels sets a preferred width for the link.
	 */
	private Link createLink(Composite parent, String linkText) {
		Link link;
		link= new Link(parent, SWT.NONE);
		link.setBackground(parent.getBackground());
		GridData gridData= new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment= SWT.BEGINNING;
		gridData.verticalAlignment= SWT.BEGINNING;
		gridData.widthHint= 500;
		link.setLayoutData(gridData);
		link.setText("<a href=\"\">" + linkText + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		return link;
	}
	
	/**
	 * With zero repositories, only the link panel shows, maximized, and the toggle is disabled and
	 * unchecked; otherwise the description changes and showLinks(false) maximizes the tree and
	 * re-enables the toggle, leaving its checked state as it was.
	 */
	private void updateTopComposite() {
		if(TeamPlatform.getTeamRepositoryService().getTeamRepositories().length == 0) {
			fTreeViewer.getControl().setVisible(false);
			fLinkComposite.setVisible(true);
			fSashForm.setMaximizedControl(fLinkComposite);
			fShowLinksAction.setEnabled(false);
			fShowLinksAction.setChecked(false);
			fLinksDescription.setText(Messages.DomainNavigator_0);
		} else {
			fLinksDescription.setText(Messages.DomainNavigator_19);
			showLinks(false);
		}
	}
	
	/**
	 * Maps each category element to its pending validation job so a second request for the same
	 * element is dropped, along with its postValidationJob, until the first job removes its entry.
	 */
	private Map fValidationJobs= new HashMap();
	/**
	 * Schedules background validation only for a category element that is not yet valid and has no
	 * pending job; in every other case, including already-valid elements, postValidationJob is
	 * never scheduled.
	 */
	public void validateCategoryElement(final Object element, final UIJob postValidationJob) {
		if (fCategory.isCategoryElement(element) && !fCategory.isValid(element) && !fValidationJobs.containsKey(element)) {
			Job job= new Job(fCategory.getValidationJobName(element)) {
				protected IStatus run(final IProgressMonitor monitor) {
					fCategory.makeValid(element, monitor);
					// Scheduled only after makeValid returns, and since it is a UIJob its
					// follow-up work runs on the UI thread.
					if (postValidationJob != null) {
						postValidationJob.schedule();
					}
					fValidationJobs.remove(element);
					return Status.OK_STATUS;
				}
			};
			fValidationJobs.put(element, job);
			job.schedule();
		}
	}
	
	private void createStandardActions(){
			ContextMenuHelper2.createStandardActions(DomainNavigator.this, IMenuOperationTarget.ALL_TYPES);
	}

	/**
	 * Goes through the site's converting provider, which wraps the tree viewer; when no provider
	 * is set the call does nothing.
	 */
	public void setSelection(ISelection selection) {
		ISelectionProvider selectionProvider = getSite().getSelectionProvider();
		if (selectionProvider != null)
			selectionProvider.setSelection(selection);
	}
	
	/**
	 * Converts an incoming model selection into viewer elements and applies it only when every
	 * element converted. For example three model elements of which one has no domain give two
	 * results, so it returns false and leaves the selection alone; a structured selection that is
	 * not a tree selection comes back unchanged and is applied as is.
	 */
	public boolean show(ShowInContext context) {
		if (!(context.getSelection() instanceof IStructuredSelection))
    		return false;
        
        IStructuredSelection selection = (IStructuredSelection)context.getSelection();
        IStructuredSelection internalSelection;
        internalSelection = (IStructuredSelection) convertModel2Selection(selection);
        if (selection.size() != internalSelection.size())
        	return false;
        setSelection(internalSelection);
        return true;
	}
	
	/**
	 * Ignores a repeated call with the same category instance.
	 */
	protected void setCategory(Category category) {
		if (category == fCategory)
			return;
		fCategory = category;
	}
	
	public void setFocus() {
		fTreeViewer.getControl().setFocus();
	}
	
	public Domain[] getDomains() {
		return fDomainManager.getDomains();
	}
	
	DomainManager getDomainManager() {
		return fDomainManager;
	}
	
	public TreeViewer getTreeViewer() {
		return fTreeViewer;
	}
	
	/**
	 * Returns whichever sash child is maximized, or null when both tree and links are shown.
	 */
	public Control getTopControl() {
		return fSashForm.getMaximizedControl();
	}
	
	public IWorkbenchPart getWorkbenchPart() {
		return this;
	}
	
	/**
	 * Adds collapse-all, then the view-actions group and the additions group each starting with a
	 * separator, then the show-links toggle appended to the additions group.
	 */
	protected void addToolBar() {
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager viewToolBarManager = bars.getToolBarManager();	
		
		// Add collapse all action
		Action collapseAll = new Action() {
			public void run() {
				fTreeViewer.collapseAll();
			}
		};
		collapseAll.setToolTipText(Messages.DomainNavigator_9);
		collapseAll.setImageDescriptor(com.ibm.team.jface.internal.ImagePool.COLLAPSE_ALL);
		viewToolBarManager.add(collapseAll);

		// Add view specific actions
		viewToolBarManager.add(new GroupMarker(fgViewActionsGroupMarker));
		viewToolBarManager.appendToGroup(fgViewActionsGroupMarker,
				new Separator());
		viewToolBarManager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		viewToolBarManager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS,
				new Separator());
		
		// Called after the toggle flips, so isChecked already holds the new state.
		fShowLinksAction= new Action() {
			public void run() {
				showLinks(isChecked());				
			}
		};
		fShowLinksAction.setToolTipText(Messages.DomainNavigator_20);
		fShowLinksAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui", "icons/elcl16/get_start.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		fShowLinksAction.setDisabledImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.process.rcp.ui","icons/dlcl16/get_start.gif")); //$NON-NLS-1$ //$NON-NLS-2$
		fShowLinksAction.setChecked(false);
		viewToolBarManager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS, fShowLinksAction);
		
	}
	
	/**
	 * True shows both children with none maximized, so the sash weights apply; false hides the
	 * link panel and maximizes the tree. Either way the toggle ends up enabled.
	 */
	protected void showLinks(boolean showLinks) {
		if(showLinks) {
			fTreeViewer.getControl().setVisible(true);
			fLinkComposite.setVisible(true);
			fSashForm.setMaximizedControl(null);
		} else {
			fTreeViewer.getControl().setVisible(true);
			fLinkComposite.setVisible(false);
			fSashForm.setMaximizedControl(fTreeViewer.getControl());
		}
		fShowLinksAction.setEnabled(true);
	}
	
	/**
	 * Convert a viewer selection into a selection in the model that this
	 * navigator's domain understands.
	 */
	ISelection convertSelection2Model(ISelection selection) {
		return convertSelection(selection, false);
	}

	ISelection convertModel2Selection(ISelection selection) {
		return convertSelection(selection, true);
	}

	/**
	 * For each path picks a converter: a single-segment category element goes to the category;
	 * otherwise a DomainSubtreeRoot in the second segment, then a Domain in the first segment of a
	 * longer path, then a domain-manager lookup on the last segment. Null results and elements
	 * whose domain throws are dropped, so the result can be shorter than the input, which show
	 * relies on. Non-tree selections are returned unchanged.
	 */
	private ISelection convertSelection(ISelection selection, boolean isModelSelection) {
		if (selection instanceof ITreeSelection) {
			ITreeSelection ss = (ITreeSelection) selection;
			TreePath[] paths = (ss).getPaths();
			List result = new ArrayList(paths.length);
			for (int i = 0; i < paths.length; i++) {
				Object object = paths[i].getLastSegment();
				if (paths[i].getSegmentCount() == 1 && fCategory.isCategoryElement(object))
					result.add(fCategory.convertModel(object));
				else {
					Domain domain = null;
					// For a path [top, subtreeRoot(D), leaf], the leaf is converted by D.
					if (paths[i].getSegmentCount() > 1 && paths[i].getSegment(1) instanceof DomainSubtreeRoot)
						domain = ((DomainSubtreeRoot) paths[i].getSegment(1)).getDomain();
					else if (paths[i].getSegmentCount() > 1 && paths[i].getSegment(0) instanceof Domain)
						domain = (Domain) paths[i].getSegment(0);
					else
						domain = fDomainManager.getDomain(object);

					if (domain != null) {
						Object r = null;
						try {
							if(isModelSelection) {
								r = domain.convertToSelection(object);
							} else {
								// make sure selections on the DomainSubtreeRoot element are preserved
								DomainSubtreeRoot doro = null;
								if (object instanceof DomainSubtreeRoot) {
									doro = (DomainSubtreeRoot) object;
								}

								r = domain.convertToModel(object);
								
								// if the DomainSubtreeRoot is selected, convert to it.
								if (doro != null && r == object) {
									r = doro;
								}
							}
						} catch (RuntimeException e) {
							// The failing domain is unloaded with a refresh and its element is
							// left out of the result.
							discardDomain(domain, e, true);
						}
						if (r != null)
							result.add(r);
					}
				}
			}
			// Keeps the original tree selection so addDomainActions and openSelection can still
			// read the paths after conversion.
			return new DomainSelection(ss, result);
		}
		return selection;
	}
	
	
	/**
	 * With remove-all-when-shown the menu is rebuilt on each opening from the current selection:
	 * standard groups, standard actions, then the actions of the selected domain.
	 */
	private void hookContextMenu(TreeViewer viewer) {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ContextMenuHelper.buildStandardContextMenuGroups(manager);
				ContextMenuHelper2.addStandardActions(manager, DomainNavigator.this, IMenuOperationTarget.ALL_TYPES);
				addDomainActions(manager);
			}
		});
		final Menu menu = menuMgr.createContextMenu(viewer.getControl());
		// Sets the menu's default item: none when the first selected element is a project area
		// handle, otherwise the item whose action id is "jazz.open", or none when no such item
		// exists.
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				IStructuredSelection selection = (IStructuredSelection) getSite().getSelectionProvider().getSelection();
				if (selection.getFirstElement() instanceof IProjectAreaHandle) {
					menu.setDefaultItem(null);
				} else {
					menu.setDefaultItem(findItemForAction(menu, "jazz.open")); //$NON-NLS-1$
				}
			}
		});
		// Registering with the view site lets other plug-ins contribute to this menu.
		getViewSite().registerContextMenu(menuMgr, viewer);
		viewer.getControl().setMenu(menu);
	}

	/**
	 * Scans only the top-level items of the menu and matches on the contribution item's id;
	 * returns null when nothing matches.
	 */
	private MenuItem findItemForAction(Menu menu, String id) {
		MenuItem[] items = menu.getItems();
		for (int i = 0; i < items.length; i++) {
			MenuItem item = items[i];
			if (item.getData() instanceof ActionContributionItem) {
				ActionContributionItem ci = (ActionContributionItem)item.getData();
				if (id.equals(ci.getId())) {
					return item;
				}
			}
		}
		return null;
	}
	
	private void addDomainActions(IMenuManager manager) {
		// Adds menu items for the selected set.
		// If a selected path is a top level category element, add the category's actions.
		// Otherwise, if all selected paths belong to the same domain, add that domain's actions.
		// If the selected paths belong to different domains, add nothing.
		ISelection selection = getSite().getSelectionProvider().getSelection();
		
		// The original selection is cast to TreeSelection, which holds for DomainSelections built
		// by convertSelection from the tree viewer.
		if (selection instanceof DomainSelection) {
			DomainSelection domsel = (DomainSelection) selection;
			TreeSelection origtreesel = (TreeSelection) domsel.getOriginal();
			Domain domain = null;
			TreePath[] paths = origtreesel.getPaths();
			for (int i = 0; i < paths.length; i++) {
				Domain actdomain = null;
				// Add the category menu items
				if (paths[i].getSegmentCount() == 1 && fCategory.isCategoryElement(paths[i].getFirstSegment())){			
					fCategory.contributeContextMenuActions(getSite(), manager, (IStructuredSelection)selection);	
					// Add a "New Submenu" so that this domain's actions
					// won't be cannibalized by other domains
					ContextMenuHelper.addNewSubmenu(manager, false);
					return;
				}

				actdomain = determineDomain(paths[i]);

				// A path with no domain is logged and stops the method, so no domain actions are
				// added for the whole selection.
				if (actdomain == null) {
					ProcessRCPUIPlugin.getDefault().log(Messages.DomainNavigator_14, new NullPointerException());
					return;
				}

				if (domain == null) {
					domain = actdomain;
				}

				// Domains are compared by identity; two selected paths in different domains yield
				// no domain actions.
				if (domain != actdomain)
					return;
			}
			if(domain == null) {
				return;
			}
			
			// Contribute this domain's actions
			final Domain finalDomain = domain;
			final IStructuredSelection origsel = domsel.getOriginal();
			
			// Add a "New Submenu" so that this domain's actions
			// won't be cannibalized by other domains
			ContextMenuHelper.addNewSubmenu(manager, false);

			// Running the domain's contribution through SafeRunner keeps an exception in it from
			// breaking the rest of the menu.
			SafeRunner.run(new SafeRunnable() {
				public void run() {
					finalDomain.contributeContextMenuActions(manager, origsel);
				}
			});
		}
	}
	
	/**
	 * The drop domain is recomputed on dragEnter and whenever dragOver moves to a new target or
	 * location; validateDrop and performDrop both delegate to it, and a domain that throws is
	 * discarded and cleared so later calls reject the drop.
	 */
	private void addDropSupport(final TreeViewer treeViewer) {
		ViewerDropAdapter dropAdapter = new ViewerDropAdapter(fTreeViewer) {
			
			// Shared between drag events; null means the current target accepts no drop.
			private Domain fDropDomain;
			
			public boolean performDrop(Object data) {
			    if (!(data instanceof ISelection))
			        return false;

			    if (fDropDomain == null)
					return false;

				Object target = getCurrentTarget();
				if (target != null) {
					try {
						return fDropDomain.performDrop(target,(ISelection)data, getCurrentOperation());
					} catch (RuntimeException e) {					
						discardDomain(fDropDomain, e, true);
						fDropDomain = null;
						return false;
					}
				}
				return false;
			}
			
			/**
			 * Return the drop domain for the tree item.  
			 */
			private Domain getDropDomain(Object dropTarget) {

				Domain dropDomain = null;
				if (dropTarget != null && ! fCategory.isCategoryElement(dropTarget)){
					TreePath dropTargetPath =createTreePath((TreeItem) fTreeViewer.testFindItem(dropTarget));
					dropDomain = determineDomain(dropTargetPath);
				}
				return dropDomain;

			}

			// Accepts only local selection transfers and validates the selection held by that
			// transfer rather than anything carried in the event.
			public boolean validateDrop(Object target, int operation, TransferData transferType) {
			    if (!LocalSelectionTransfer.getTransfer().isSupportedType(transferType))
					return false;

			    if (fDropDomain == null) 
					return false;

				if (target != null) {
					try {
						ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
						return fDropDomain.validateDrop(target, selection, operation);
					} catch (RuntimeException e) {					
						discardDomain(fDropDomain, e, true);
						fDropDomain = null;
						return false;
					}
				}
				return false;
			}
			// Outside a tree item the previous drop domain is kept; the event detail is still
			// updated from it.
			public void dragEnter(DropTargetEvent event) {
				
				if (event.item instanceof TreeItem)		
				   fDropDomain = getDropDomain(getCurrentTarget());
			    updateEventDetail(event);
			    
			}
			
			// Asks the domain which operations it supports for the dragged selection; with no
			// domain the mask stays 0, which yields DROP_NONE.
			private void updateEventDetail(DropTargetEvent event) {
			    int operations = 0;
			    ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
			    if (fDropDomain != null)
			    	operations |= fDropDomain.getSupportedOperationsForSelection(selection);
			    updateEventDetail(event, operations);
			}

			// super.dragOver updates the current target and location, so the old values are
			// captured first; the domain is recomputed only when either changed, and the detail
			// only when the domain changed.
			public void dragOver(DropTargetEvent event) {
				Object oldTarget = getCurrentTarget();
				int oldLocation = getCurrentLocation();
				super.dragOver(event);
				
				if (event.item instanceof TreeItem &&
						(oldTarget != getCurrentTarget() || getCurrentLocation() != oldLocation)) {
					Domain oldDomain= fDropDomain;
					fDropDomain= getDropDomain(getCurrentTarget());  // Always call getDropDomain after super.dragOver()
				    if (oldDomain != fDropDomain)
				    	updateEventDetail(event);
				}
			}

			// Inserts each item's data at index 0 while climbing, so item c under b under a gives
			// [a, b, c]; a null item gives an empty path.
			private TreePath createTreePath(TreeItem item) {
			    List path = new ArrayList();
			    TreeItem current = item;
			    while (current != null) {
			        path.add(0, current.getData());
			        current = current.getParentItem();
			    }
			    return new TreePath(path.toArray());
			}
			
			// Picks the first of LINK, COPY, MOVE, DEFAULT that both the event and the domain
			// allow; for an event allowing COPY|MOVE and a domain supporting MOVE|LINK the result
			// is MOVE.
			private void updateEventDetail(DropTargetEvent event, int operations) {
			    if ((event.operations & DND.DROP_LINK) != 0 && (operations & DND.DROP_LINK) != 0) {
			        event.detail = DND.DROP_LINK;
			    } else if ((event.operations & DND.DROP_COPY) != 0 && (operations & DND.DROP_COPY) != 0) {
			        event.detail = DND.DROP_COPY;
			    } else if ((event.operations & DND.DROP_MOVE) != 0 && (operations & DND.DROP_MOVE) != 0) {
			        event.detail = DND.DROP_MOVE;
			    } else if ((event.operations & DND.DROP_DEFAULT) != 0 && (operations & DND.DROP_DEFAULT) != 0) {
			        event.detail = DND.DROP_DEFAULT;
			    } else {
			        event.detail = DND.DROP_NONE;
			    }
			}
		};
		// Insertion feedback is turned off, and only local selection transfers are registered as
		// drop types.
		dropAdapter.setFeedbackEnabled(false);
		treeViewer.addDropSupport(DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT, 
				new Transfer[] {LocalSelectionTransfer.getTransfer()}, dropAdapter);
	}

	/**
	 * Drags carry the site's converted selection, so the domain receiving a drop sees model
	 * objects; the viewer selection is used only when the site has no provider.
	 */
	private void addDragSupport(final TreeViewer treeViewer) {
		new ViewerDragSupport(treeViewer, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK) {
			/*
			 * Override getSelection instead of createTransfer().
			 */
			public ISelection getSelection() {
				ISelectionProvider provider = DomainNavigator.this.getSite().getSelectionProvider();
				if (provider != null)
					return provider.getSelection();
				
				return super.getSelection();
			}		
		};
	}
	
	
	/**
	 * Non-DomainSelections are ignored. A single category element is handled by the category or by
	 * toggling; otherwise the selected paths are grouped by domain and each domain is asked to
	 * open its converted elements.
	 */
	public void openSelection(ISelection selection, boolean openContainers) {
		// Dispatch the open command to the appropriate domains
		// group selections by domain
		Map selections= new HashMap();
		if(selection instanceof DomainSelection) {
			DomainSelection domsel = (DomainSelection) selection;
			TreeSelection treeSelection = (TreeSelection) domsel.getOriginal();
			TreePath[] paths = treeSelection.getPaths();
			final Object firstElement= domsel.getFirstElement();
			if (domsel.size() == 1 && fCategory.isCategoryElement(firstElement)){
				TreePath path = (paths != null && paths.length == 1) ? paths[0] : null;
	
				// A category element below the top level is always handed to the category; a
				// top-level one toggles its expansion unless openContainers is set and the
				// category reports that it opened it.
				if (path != null && path.getSegmentCount() != 1) {
					fCategory.open(getSite(), firstElement);
				} else {
					if (!openContainers || !fCategory.open(getSite(), firstElement)) {
						fTreeViewer.setExpandedState(firstElement, !fTreeViewer.getExpandedState(firstElement));
					} 
				}
				
				// If the element still needs validation, the same decision is repeated on the UI
				// thread once makeValid finishes; an already valid element schedules nothing here.
				validateCategoryElement(firstElement, new UIJob("") { //$NON-NLS-1$
					public IStatus runInUIThread(IProgressMonitor monitor) {
						TreePath path = (paths != null && paths.length == 1) ? paths[0] : null;			

						if (path != null && path.getSegmentCount() != 1) {
							fCategory.open(getSite(), firstElement);
						} else {
							if (!openContainers || !fCategory.open(getSite(), firstElement)) {
								fTreeViewer.setExpandedState(firstElement, !fTreeViewer.getExpandedState(firstElement));
							} 
						}
						return Status.OK_STATUS;
					}
				});
				return;
			}
			else {
				// Category elements are skipped in a mixed selection; for paths a1 and a2 in
				// domain A and b1 in B, A later gets one open call with a1 and a2 converted and B
				// one with b1.
				for (int i = 0; i < paths.length; i++) {
					if (fCategory.isCategoryElement(paths[i].getLastSegment())) {
						continue;
					} else {
						Domain domain = determineDomain(paths[i]); 
						if(domain != null) {
							Object elem = domain.convertToModel(paths[i].getLastSegment());
							List list= (List)selections.get(domain);
							if(list == null) {
								list= new ArrayList();
							}
							list.add(elem);
							selections.put(domain,list);
						}
					}
				}
				// When no path resolved to a domain, the first element's expansion is toggled
				// instead.
				if(selections.isEmpty() && firstElement != null) {
					fTreeViewer.setExpandedState(firstElement, !fTreeViewer.getExpandedState(firstElement));
				}
				
				// Dispatch the open commands
				// Keep track of whether open was successful
				boolean opened = false;
				for(Iterator iterator= selections.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry domainEntry= (Map.Entry)iterator.next();
					IStructuredSelection s = new StructuredSelection((List)domainEntry.getValue());

					// A domain that throws is logged by name and ends the method, so later domains
					// are not opened and no toggle follows.
					try {
						if (((Domain)domainEntry.getKey()).open(getSite(), s)) {
							opened = true;
						}
					} catch (RuntimeException e) {
						ProcessRCPUIPlugin.getDefault().log(NLS.bind(Messages.DomainNavigator_15, ((Domain)domainEntry.getKey()).getName()), e);
						return;
					}
				}

				// If there's just one selection and it wasn't opened, toggle expanded state
				if (domsel.size() == 1 && !opened) {
					fTreeViewer.setExpandedState(treeSelection.getFirstElement(), !fTreeViewer.getExpandedState(treeSelection.getFirstElement()));
				}
			}
		}
	}

	
	/**
	 * Logs the failure with the domain's name and unloads it from the manager, which refreshes the
	 * tree when refresh is true.
	 */
	protected void discardDomain(Domain domain, RuntimeException e, boolean refresh) {
		ProcessRCPUIPlugin.getDefault().log(NLS.bind(Messages.DomainNavigator_16, domain.getName()), e);
		fDomainManager.unloadDomain(domain, refresh);
	}
	
	/**
	 * Releases in order: the comparer, the site selection, the domain manager, the standard
	 * actions and the repository listener, before the superclass disposes the part.
	 */
	public void dispose() {
		// Give DelegatingComparer a chance to clean up
		IElementComparer comparer= fTreeViewer.getComparer();
		if (comparer instanceof DelegatingComparer)
			((DelegatingComparer) comparer).dispose();

		setSelection(null);
		
		if (fDomainManager != null) {
			fDomainManager.dispose();
		}
		
		// Remove the standard actions when this part is disposed.
		ContextMenuHelper2.removeStandardActions(this);
		
		TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(fRepositoryServiceListener);
		
		super.dispose();
	}
	
	/**
	 * Shows the intro in full rather than standby mode; returns false when no intro part exists,
	 * otherwise the result of executing the intro URL.
	 */
	private boolean openFirstStepsWelcomePage() {
		IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
	    IIntroPart intro = introManager.showIntro(null, false);
	    if (intro == null)
	    	return false;
	    IIntroURL url = IntroURLFactory.createIntroURL("http://org.eclipse.ui.intro/showPage?id=firststeps");//$NON-NLS-1$
	    return url.execute();
	}
	
	/**
	 * A DomainSubtreeRoot in the second segment wins; otherwise a first segment that is not a
	 * category element is looked up in the domain manager. For [categoryElement,
	 * DomainSubtreeRoot(D), x] this gives D, and for [categoryElement, x] it gives null.
	 */
	private Domain determineDomain(TreePath treePath) {
		if (treePath.getSegmentCount() > 1 && treePath.getSegment(1) instanceof DomainSubtreeRoot)
			return ((DomainSubtreeRoot) treePath.getSegment(1)).getDomain();
		else if (!fCategory.isCategoryElement(treePath.getFirstSegment()))
			return fDomainManager.getDomain((treePath.getFirstSegment()));
		return null;
	}
}
