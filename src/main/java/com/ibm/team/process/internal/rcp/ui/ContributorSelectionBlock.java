package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.foundation.common.util.WildcardMatcher;
import com.ibm.team.process.internal.client.IProcessInternalClientService;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.dialogs.SearchPattern;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * The block owns no shell of its own; it asks the IBlockContainer for the shell, default button,
 * status line and page-complete state, and hands it the Add and Remove buttons for layout.
 */
public class ContributorSelectionBlock {
    
    /**
     * Keys into the IDialogSettings that storeBlockSettings writes and restoreBlockSettings reads
     * back; the history XML is stored under HISTORY_SETTINGS.
     */
    private static final String TEAM_CONTRIBUTOR_SELECTION_DIALOG_INCLUDE_ARCHIVED = "teamContributorSelectionDialog.includeArchived"; //$NON-NLS-1$

    private static final String TEAM_CONTRIBUTOR_SELECTION_DIALOG_OPEN_EDITORS = "teamContributorSelectionDialog.openEditors"; //$NON-NLS-1$

    /**
     * Message notifying user that max search results reached.
     */
    public static final int MAXIMUM_REACHED_STATUS = 55;


    private static final String HISTORY_SETTINGS = "History"; //$NON-NLS-1$

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    /**
     * Properties fetched for partial contributor items, both for history refresh and for the
     * repository query; they cover everything convertToDialogItem and getContributorLabel read:
     * name, e-mail, user id and the archived flag, whose name is taken from the EMF package.
     */
    private static final Collection fgContributorProperties = Arrays.asList(new String[] {
    		IContributor.NAME_PROPERTY, IContributor.EMAIL_ADDRESS_PROPERTY, IContributor.USERID_PROPERTY,
    		RepositoryPackage.eINSTANCE.getContributor_Archived().getName()
    });
	
    private ContentProvider contentProvider;
    private FilterHistoryJob filterHistoryJob;
    private FilterJob filterJob;
    private Text pattern;
    private TableViewer list;
	private ItemsListLabelProvider itemsListLabelProvider;
	private boolean canSelectMultiple;
	private Label progressLabel;
	private RemoveHistoryItemAction removeHistoryItemAction;
	private ActionContributionItem removeHistoryActionContributionItem;
	private ItemsFilter filter;
	private IStatus currentStatus;
	private RefreshCacheJob refreshCacheJob;
	private RefreshProgressMessageJob refreshProgressMessageJob;
	/**
	 * Sorted snapshot of the items left by the last completed query, paired with
	 * lastCompletedFilter; FilterJob.filterContent replays it instead of querying again when the
	 * new pattern equals the old one or is a sub filter and no result limit was hit.
	 */
	private List lastCompletedResult;
	private ItemsFilter lastCompletedFilter;
	/**
	 * When true, refresh restores the previous table selection; when false it selects row 0 and
	 * fires a Selection event, then sets this back to true so later refreshes keep the user's
	 * choice.
	 */
	private boolean refreshWithLastSelection = false;
	/**
	 * One-shot flag set by removeSelectedItems so that the next refresh moves focus into the table
	 * and clears it again.
	 */
	private boolean refreshWithFocus = false;
	/**
	 * A single separator instance shared by every list build; getFilteredItems renames it for each
	 * build and adds it at most once, so renaming it never leaves two different separator rows in
	 * the table.
	 */
	private ItemsListSeparator itemsListSeparator;
	
	private IBlockContainer fBlockContainer;
	private Label fHeaderLabel;
	private String fHeaderLabelText = Messages.ContributorSelectionBlock_7;
	private Object[] fResult;
	private Button fAddButton;
	private Button fRemoveButton;
	private DetailsContentViewer fDetails;
	/**
	 * ContributorDialogItems collected with the Add button; it is the input of fAddedViewer and,
	 * when not empty, computeResult uses it instead of the table selection.
	 */
	private List fAdded = new ArrayList();
	/**
	 * While true, ItemsFilter.equalsFilter reports no match; reapplyFilter and the archive toggle
	 * set it just before applyFilter, which clears it again, and fillContentProvider clears it
	 * once a query returns.
	 */
	private boolean fIsFilterBeingUpdated = false;
	private TableViewer fAddedViewer;
	private ContributorLabelProvider fContributorLabelProvider;
	private ITeamRepository fTeamRepository;
	/*
	 * Filter used on the last fetch during the search operation
	 */
	public ContributorSelectionBlock.ItemsFilter fLastFilter;
	
	/*
	 * Whether we need to refresh because of addition of new Contributors while search is going on
	 */
	public boolean fRefreshRequired;

	/**
	 * Set to true right before the repository query starts and back to false only by the element
	 * collector's done(); while true, refresh disables the pattern field, doSearch does not apply
	 * a new filter, and isSubFilter compares first characters even for shorter patterns.
	 */
	private boolean fFetching;
	
	/**
	 * Map of contributorId -> IContributor 
	 */
	private Map fContributors = new HashMap();
	
	/**
	 * Created and first scheduled by restoreBlockSettings when history is on; the archive toggle
	 * schedules it again so history entries are shown or hidden to match the new setting.
	 */
	private Job fUpdateHistoryJob;
	
	/**
	 * Whether to include archived contributors in the search.
	 */
	public boolean fIncludeArchived;
	/**
	 * Contributor(s) to filter out of the list.
	 */
	private List fFilteredContributors;
	/**
	 * Shell captured at construction; the UI jobs created in the constructor take its display, and
	 * reapplyFilter posts to it.
	 */
	private Shell fShell;
	private LocalResourceManager fResourceManager;
	private Label fListLabel;
	
	/**
	 * Contributors in the history that are archived.  These are hidden
	 * from the user and should not be counted in the history note.
	 */
	private List fFilteredHistoryItems = new ArrayList();
	private Action fToggleArchivedAction;	
	private final boolean fIncludeHistory;
	private Button fSearchButton;
	/**
	 * When this is <code>true</code>, search button has been clicked and substring search is
	 * performed rather than fetching and filtering in code.
	 */
	private boolean fSearched= false;
	/**
	 * -1 means the last query returned every match; otherwise it holds the limit the collector
	 * reported, which blocks reuse of the cached result and switches the list label and separator
	 * text to the limit messages. The pattern listener resets it to -1 when it clears visible
	 * items.
	 */
	protected int fMaximumReached = -1;
	/**
	 * If reset is set to true, the last query is not reused
	 */
	protected boolean fReset = false;
	/**
	 * Whether to open editors after finishing
	 */
	private Button fOpenEditors;
	/**
	 * When true, create puts the table into a two-column group with a toolbar holding the
	 * archived-contributors toggle.
	 */
	private final boolean fIncludeArchivedFilter;
	private UpdateTeamAreaNamesJob fUpdateTeamAreaNamesJob;
	/**
	 * Number of contributor ids sent per team-area request by UpdateTeamAreaNamesJob.
	 */
	private static final int PROCESSING_BATCH_SIZE = 10;
    /**
     * Default query passes the pattern, properties, archived flag, collector and monitor straight
     * to ContributorFetchingUtils.fetchAllContributors; setQueryRunnable can replace it with any
     * non-null runnable.
     */
    private ContributorQueryRunnable fQueryRunnable = new ContributorQueryRunnable() {
		public void queryContributors(String pattern, IElementCollector collector,	Collection properties, boolean includeArchived, 
				ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
			ContributorFetchingUtils.fetchAllContributors(pattern, properties, includeArchived, collector, repository, monitor);
		}
	};
    

	/**
	 * @param canSelectMultiple determines if multi-selection is available
	 * @param includeHistory if <code>true</code> keeps the history of previously selected contributors
	 * @param includeArchivedFilter if <code>true</code> filter on archived contributors is available
	 * @param filteredContributors List of {@link IContributorHandle} to filter from selection.
	 */
	public ContributorSelectionBlock(boolean canSelectMultiple, boolean includeHistory, boolean includeArchivedFilter, IBlockContainer blockContainer,
			ITeamRepository teamRepository, List filteredContributors) {
		this.canSelectMultiple = canSelectMultiple;
		fIncludeHistory = includeHistory;
		fIncludeArchivedFilter = includeArchivedFilter;
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		fBlockContainer = blockContainer;
		fShell = blockContainer.getShell();
		fTeamRepository = teamRepository;
		
		// These job constructors call fShell.getDisplay(), so the container must already return a
		// shell when the block is constructed.
		refreshProgressMessageJob= new RefreshProgressMessageJob();
		filterHistoryJob = new FilterHistoryJob();
		filterJob = new FilterJob();
		refreshCacheJob = new RefreshCacheJob();
		fUpdateTeamAreaNamesJob = new UpdateTeamAreaNamesJob();
		contentProvider = new ContentProvider();
		itemsListSeparator = new ItemsListSeparator(Messages.ContributorSelectionBlock_0);
		fContributorLabelProvider= new ContributorLabelProvider();
		// The history has to be set before restoreBlockSettings loads into it; without history,
		// getSelectionHistory returns null and all history operations in ContentProvider are
		// skipped.
		if (fIncludeHistory) {
			setSelectionHistory(new ContributorSelectionHistory());
		}
		setListLabelProvider(fContributorLabelProvider);
		
		// Excluded contributors are kept as UUID strings so ItemsFilter.matchItem can compare them
		// with ContributorDialogItem.getContributorId; addPressed and removePressed grow and
		// shrink this same list. The argument must not be null because its size is read first.
		fFilteredContributors= new ArrayList(filteredContributors.size());
		for (Iterator iter= filteredContributors.iterator(); iter.hasNext();) {
			IContributorHandle element= (IContributorHandle) iter.next();
			fFilteredContributors.add(element.getItemId().getUuidValue());
		}
    }
	
	/**
	 * Filters are kept in the order added and applied one after another to the sorted items in
	 * ContentProvider.getFilteredItems.
	 */
	public void addListFilter(ViewerFilter filter) {
		contentProvider.addFilter(filter);
	}

	public void setListLabelProvider(ILabelProvider listLabelProvider) {
		getItemsListLabelProvider().setProvider(listLabelProvider);
	}

	/**
	 * Created lazily with a plain LabelProvider and no decorator; the constructor immediately
	 * swaps in the contributor label provider through setProvider, which disposes the plain one.
	 */
	private ItemsListLabelProvider getItemsListLabelProvider() {
		if (itemsListLabelProvider == null)
			itemsListLabelProvider= new ItemsListLabelProvider(new LabelProvider(), null);
		return itemsListLabelProvider;
	}
	
	/**
	 * Without history only the open-editors checkbox is restored, and only if it exists. With
	 * history, the archive flag is read into the toggle action, so create must have built that
	 * action when the archive filter is on. Stored history XML is parsed into the selection
	 * history; a parse failure is reported through StatusManager and the method still goes on to
	 * schedule the refresh job.
	 */
	public void restoreBlockSettings(IDialogSettings settings) {
		if (!fIncludeHistory) {
			if (fOpenEditors != null) {
				fOpenEditors.setSelection(settings.getBoolean(TEAM_CONTRIBUTOR_SELECTION_DIALOG_OPEN_EDITORS));
			}
			return;
		}
		if (fIncludeArchivedFilter) {
			fIncludeArchived= settings.getBoolean(TEAM_CONTRIBUTOR_SELECTION_DIALOG_INCLUDE_ARCHIVED);
			fToggleArchivedAction.setChecked(fIncludeArchived);
		}
	
		String setting= settings.get(HISTORY_SETTINGS);
		if (setting != null) {
			try {
				IMemento memento= XMLMemento.createReadRoot(new StringReader(setting));
				contentProvider.loadHistory(memento);
			} catch (WorkbenchException e) {
				StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", IStatus.ERROR, Messages.ContributorSelectionBlock_1, e)); //$NON-NLS-1$
			}
		}
		
		// Refreshes history entries from the repository in the background; repository failures are
		// logged and returned as an error status, and cancellation becomes CANCEL_STATUS.
		fUpdateHistoryJob= new Job(Messages.ContributorSelectionBlock_2) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					updateHistory(monitor);
				} catch (TeamRepositoryException x) {
					ProcessRCPUIPlugin.getDefault().log(Messages.ContributorSelectionBlock_4, x);
					return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", IStatus.ERROR, Messages.ContributorSelectionBlock_5, x); //$NON-NLS-1$
				} catch (OperationCanceledException o) {
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		fUpdateHistoryJob.schedule();
	}
	
	/**
	 * Work is split as 300 of 1000 ticks for fetching and 700 for team areas. Entries whose
	 * repository cannot be found are dropped; entries from the current repository are removed and
	 * re-fetched as partial items so names and archived state are current; entries from other
	 * repositories stay as they are. The fetched contributors are turned back into history dialog
	 * items with team area names and re-added with accessed.
	 */
	private void updateHistory(IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask(EMPTY_STRING, 1000);
		try {// first load the data from the cache
			Object[] history= getSelectionHistory().getHistoryItems();			
			if (history.length == 0) {
				return;
			}

			boolean updateHistory= false;
			ITeamRepositoryService teamRepositoryService= TeamPlatform.getTeamRepositoryService();
			
			List handles= new ArrayList(history.length);
			for (int i = 0; i < history.length; i++) {
				ContributorDialogItem contributorDialogItem= (ContributorDialogItem) history[i];

				String url= contributorDialogItem.getRepositoryURL();
				// The repository is looked up by the URL stored in the history entry, passing the
				// flag value 4 unchanged to the repository service.
				ITeamRepository repository= teamRepositoryService.getTeamRepository(url, 4);
				if (repository == null) {
					getSelectionHistory().remove(contributorDialogItem);
					updateHistory= true;
				} else if (fTeamRepository.getId().equals(repository.getId())) {
					getSelectionHistory().remove(contributorDialogItem);
					updateHistory= true;
					String contributorItemId= contributorDialogItem.getContributorId(); 
					IItemHandle contributorHandle= IContributor.ITEM_TYPE.createItemHandle(fTeamRepository, UUID
							.valueOf(contributorItemId), null);
								
					handles.add(contributorHandle);

				}
			}
			// Entries hidden on an earlier run were removed from the history then; adding them
			// back here makes them visible again without fetching, and the hidden list is emptied
			// because this run decides afresh what to hide.
			if (fIncludeArchived) {
				// We can clear filtered list, it will be updated again in the next for loop
				getSelectionHistory().accessed(fFilteredHistoryItems);
				fFilteredHistoryItems= new ArrayList();
			}
			
			// Only contributors from the current repository are fetched; null entries in the
			// returned list are skipped further down.
			List contributorsInHistory= null;
			if (fIncludeHistory) {
				contributorsInHistory= fTeamRepository.itemManager().fetchPartialItems(handles, 0, fgContributorProperties, monitor);
			} else {
				contributorsInHistory = new ArrayList();
			}
			monitor.worked(300);
			
			// get set of team area names for the contributors
			String[] contributorItemIds= new String[contributorsInHistory.size()];
			for (int i = 0; i < contributorsInHistory.size(); i++) {
				contributorItemIds[i] = ((IContributor) contributorsInHistory.get(i)).getItemId().getUuidValue();				
			}
			// Map keyed by contributor UUID, as getContributorLabel looks it up with getItemId;
			// 700 of the 1000 ticks go to this call.
			Map /* <UUID, List<<String>> */ contributorToTeamAreaNames= determineContributorTeamAreas(contributorItemIds, new SubProgressMonitor(monitor, 700));

			List accessed= new ArrayList();
			for (Iterator iterator= contributorsInHistory.iterator(); iterator.hasNext();) {
				IContributor contributor= (IContributor) iterator.next();
				if (contributor != null) {
					ContributorDialogItem dialogItem= convertToDialogItem(contributorToTeamAreaNames, contributor);
					dialogItem.setIsHistoryItem(true);
					// Archived contributors are hidden from the history when archived ones are
					// excluded, but kept in fFilteredHistoryItems so storeBlockSettings still
					// saves them.
					if (!fIncludeArchived && contributor.isArchived()) {
						fFilteredHistoryItems.add(dialogItem);
					} else {
						accessed.add(dialogItem);
					}
				}
			}
			getSelectionHistory().accessed(accessed);
			// If no entry was dropped or refreshed, the visible list did not change and no filter
			// pass is needed.
			if (!updateHistory) {
				return;
			}
			reapplyFilter();

		} finally {
			monitor.done();
		}
	}

	/**
	 * Releases the colours and fonts of the resource manager and cancels the filter,
	 * cache-refresh, progress and team-area jobs; cancelling the cache-refresh job also calls
	 * ContentProvider.stopReloadingCache through canceling.
	 */
	public void dispose() {
		fResourceManager.dispose();
		filterJob.cancel();
		refreshCacheJob.cancel();
		refreshProgressMessageJob.cancel();
		fUpdateTeamAreaNamesJob.cancel();
	}
	
	/**
	 * The header text comes from fHeaderLabelText, so setHeaderLabelText only has an effect if
	 * called before create.
	 */
	protected Label createHeader(Composite parent) {
		Composite header= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		layout.marginWidth= 0;
		layout.marginHeight= 0;
		header.setLayout(layout);

		fHeaderLabel= new Label(header, SWT.NONE);
		fHeaderLabel.setText(fHeaderLabelText);
		
		// A label cannot take focus itself, so its mnemonic is consumed here and focus is sent to
		// the pattern field instead.
		fHeaderLabel.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_MNEMONIC &&
						e.doit) {
					e.detail= SWT.TRAVERSE_NONE;
					pattern.setFocus();
				}				
			}
		});
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        fHeaderLabel.setLayoutData(gd);
        header.setLayoutData(gd);
        return fHeaderLabel;
	}
	
	public void setHeaderLabelText(String headerLabel) {
		fHeaderLabelText= headerLabel;
	}
	
	/**
	 * Two-column row: the list label on the left and the right-aligned progress label that
	 * RefreshProgressMessageJob fills; both share one GridData. The list label's mnemonic moves
	 * focus into the table.
	 */
	protected Label createLabels(Composite parent) {
		Composite labels= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		layout.marginWidth= 0;
		layout.marginHeight= 0;
		labels.setLayout(layout);
		fListLabel= new Label(labels, SWT.NONE);
		fListLabel.setText(Messages.ContributorSelectionBlock_8);
		fListLabel.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_MNEMONIC &&
						e.doit) {
					e.detail= SWT.TRAVERSE_NONE;
					list.getTable().setFocus();
				}				
			}
		});
		GridData gd= new GridData(GridData.FILL_HORIZONTAL);
		fListLabel.setLayoutData(gd);
		progressLabel= new Label(labels, SWT.RIGHT);
		progressLabel.setLayoutData(gd);
		labels.setLayoutData(gd);

		return fListLabel;
	}

	/**
	 * Callable from background jobs: the filter is re-applied later on the UI thread, because
	 * applyFilter creates an ItemsFilter that reads the pattern Text widget; nothing happens once
	 * the shell is disposed.
	 */
	private void reapplyFilter() {
		if(fShell != null && !fShell.isDisposed())
			fShell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if(fShell.isDisposed()) {
						return;
					}
					fIsFilterBeingUpdated= true;
					applyFilter();
				}
			});
	}

	protected void fillViewMenu(IMenuManager menuManager) {
	}

	/**
	 * The context menu is rebuilt each time it is about to show; the remove-from-history entry
	 * appears only when the selection is not empty and every selected element is a history entry
	 * rather than a separator.
	 */
	protected void createPopupMenu() {
		
		removeHistoryItemAction= new RemoveHistoryItemAction();
		removeHistoryActionContributionItem= new ActionContributionItem(removeHistoryItemAction);
		
		MenuManager manager= new MenuManager();
		manager.add(removeHistoryActionContributionItem);
		manager.addMenuListener(new IMenuListener() {
			
			public void menuAboutToShow(IMenuManager manager) {
				
				List selectedElements= ((StructuredSelection) list.getSelection()).toList();
				Object item= null;
				
				// Remove the remove history item action if a non history item is highlighted
				manager.remove(removeHistoryActionContributionItem);
				for(Iterator it= selectedElements.iterator(); it.hasNext();){
					item= it.next();
					if(item instanceof ItemsListSeparator || !isHistoryElement(item)){
						return;
					}
				}				
				if(selectedElements.size() > 0){
					
					removeHistoryItemAction.setText(Messages.ContributorSelectionBlock_9);
					manager.add(removeHistoryActionContributionItem);
				}
			}
		});
		
		Menu menu= manager.createContextMenu(list.getControl());
		list.getTable().setMenu(menu);
	}

	/**
	 * Creates the extra widgets when selection of multiple elements is enabled.
	 * 
	 * @param parent the parent composite
	 * @return the dialog composite
	 */
	protected Control createExtendedContentArea(Composite parent) {
		// In single-selection mode only the details control is returned. In multi-selection mode,
		// focus on the result table makes Add the shell's default button so Enter adds the
		// selection, and losing focus gives the container's default button back.
		if (canSelectMultiple) {
			list.getTable().addFocusListener(new FocusAdapter(){
				public void focusGained(FocusEvent e) {
					Shell shell= fBlockContainer.getShell();
					if (shell != null) {
						shell.setDefaultButton(fAddButton);
					}
				}

				public void focusLost(FocusEvent e) {
					Shell shell= fBlockContainer.getShell();
					if (shell != null) {
						shell.setDefaultButton(fBlockContainer.getDefaultButton());
					}
				}	
			});
			
			Composite extra= new Composite(parent, SWT.NONE);
	        GridData gd= new GridData(SWT.FILL, SWT.FILL, true, true);
	        extra.setLayoutData(gd);
	
	        GridLayout layout= new GridLayout();
	        layout.numColumns= 1;
	        layout.marginWidth= 0;
	        layout.marginHeight= 0;
	        extra.setLayout(layout);
	        
	        Composite buttonGroup= new Composite(extra, SWT.NONE);
	        gd= new GridData(SWT.FILL, SWT.FILL, true, false);
	        buttonGroup.setLayoutData(gd);
	        layout= new GridLayout();
	        layout.numColumns= 3;
	        layout.marginWidth= 0;
	        layout.marginHeight= 0;
	        buttonGroup.setLayout(layout);

	        Label tableTitle= new Label(buttonGroup, SWT.NONE);
			tableTitle.setText(Messages.ContributorSelectionBlock_10);
			tableTitle.addTraverseListener(new TraverseListener() {
				public void keyTraversed(TraverseEvent e) {
					if (e.detail == SWT.TRAVERSE_MNEMONIC &&
							e.doit) {
						e.detail= SWT.TRAVERSE_NONE;
						fAddedViewer.getTable().setFocus();
					}				
				}
			});
			
			gd= new GridData(SWT.FILL, SWT.BOTTOM, true, false);
	        tableTitle.setLayoutData(gd);
	        
	        fAddButton= new Button(buttonGroup, SWT.PUSH);
	        fAddButton.setText(Messages.ContributorSelectionBlock_11);
	        fAddButton.setEnabled(false);
	        // Add starts disabled; handleSelected enables it whenever the table selection holds at
	        // least one non-separator element.
	        fAddButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					addPressed();
				}
			});
	        fRemoveButton= new Button(buttonGroup, SWT.PUSH);
	        fRemoveButton.setText(Messages.ContributorSelectionBlock_12);
	        fRemoveButton.setEnabled(false);
	        fRemoveButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					removePressed();
				}
			});
	    	fAddedViewer= new TableViewer(extra, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
	    	// The added table shows fAdded directly, sorted by the ViewerComparator on label text;
	    	// Remove is enabled only while something in it is selected.
	    	fAddedViewer.setContentProvider(new IStructuredContentProvider() {

				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

				public void dispose() {}

				public Object[] getElements(Object inputElement) {
					return fAdded.toArray();
				} 
	    	});
			fAddedViewer.addSelectionChangedListener(new ISelectionChangedListener(){

				public void selectionChanged(SelectionChangedEvent event) {
					fRemoveButton.setEnabled(!event.getSelection().isEmpty());
				}
				
			});
			fAddedViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					if (e.childID == ACC.CHILDID_SELF) {
						String labelText = Messages.ContributorSelectionBlock_10;
						// Screen readers get the table title with its mnemonic markers removed.
						e.result = labelText.replace("&", EMPTY_STRING); //$NON-NLS-1$
					}
				}
			});
	    	fAddedViewer.setLabelProvider(fContributorLabelProvider);
	    	fAddedViewer.setComparator(new ViewerComparator());
	    	fAddedViewer.setInput(fAdded);

	    	gd= new GridData(SWT.FILL, SWT.FILL, true, true);
	        // Gives the added table room for about five rows by default.
	        gd.heightHint= fAddedViewer.getTable().getItemHeight() * 5;
			fAddedViewer.getControl().setLayoutData(gd);
			
	        if (fBlockContainer.allowOpenEditorsOnFinish()) {
				fOpenEditors= new Button(extra, SWT.CHECK);
		        fOpenEditors.setText(Messages.ContributorSelectionBlock_53);
	        }
	    	Dialog.applyDialogFont(parent);
			
			/* 
			 * Register Add and Remove button to BlockContainer 
			 */
	    	fBlockContainer.setLayoutData(fAddButton);
	    	fBlockContainer.setLayoutData(fRemoveButton);
	    	return extra;
		}
		return fDetails.getControl();
	}
	
	/**
	 * Assembles the header, the pattern row with the search button, the label row, the table group
	 * with the optional archive toolbar and the details pane, and finally the extended area; the
	 * parent, not the new content composite, is returned.
	 */
	public Control create(Composite parent) {
		Composite content= new Composite(parent, SWT.NONE);
        GridData gd= new GridData(GridData.FILL_BOTH);
        content.setLayoutData(gd);
        GridLayout layout= new GridLayout();
        layout.numColumns= 1;
        layout.marginWidth= 0;
        layout.marginHeight= 0;
        content.setLayout(layout);
        
		final Label headerLabel= createHeader(content);
		
		Composite patternComposite= new Composite(content, SWT.NONE);
        gd= new GridData(GridData.FILL_HORIZONTAL);
        patternComposite.setLayoutData(gd);
        layout= new GridLayout();
        layout.numColumns= 2;
        layout.marginWidth= 0;
        layout.marginHeight= 0;
        patternComposite.setLayout(layout);
		
		pattern= new Text(patternComposite, SWT.SINGLE | SWT.BORDER);
		pattern.addModifyListener(new ModifyListener() {
			
			// Each keystroke clears the status and builds a new ItemsFilter. If no result limit
			// was hit and the last completed filter has the same pattern or accepts the new one as
			// a sub filter, the cached result stays valid and only its filter is replaced.
			// Otherwise the cache and the visible items are dropped, and, unless a fetch is
			// running, the search button is enabled for non-blank text and fSearched is cleared so
			// FilterJob does not query until Search is pressed.
			public void modifyText(ModifyEvent e) {
				resetStatus();
				ItemsFilter newFilter= createFilter();
			    if (fMaximumReached == -1 && lastCompletedFilter != null && 
			        (lastCompletedFilter.getPattern().equals(newFilter.getPattern()) || lastCompletedFilter.isSubFilter(newFilter))) {
				    // Can reuse latest query
				    lastCompletedFilter = newFilter;
			    } else {
			    	fReset = true;
			    	if (contentProvider.hasItems()) {
			    		contentProvider.reset();
			    		contentProvider.refresh();
			    		fMaximumReached = -1;
			    	}
			    	lastCompletedFilter = null;
			    	lastCompletedResult = null;
			    	if (!fFetching) {
			    		fSearchButton.setEnabled(pattern.getText().trim().length() > 0);
			    		if (fSearchButton.isEnabled()) {
			    			// Making the search button the default lets Enter start a search from
			    			// the pattern field.
			    			fSearchButton.getShell().setDefaultButton(fSearchButton);
			    		}
			    		fSearched = false;
			    	}
				}
			}
		});
		
		fSearchButton= new Button(patternComposite, SWT.PUSH);
		fSearchButton.setText(Messages.ContributorSelectionBlock_13);
		fSearchButton.setToolTipText(Messages.ContributorSelectionBlock_14);
		fSearchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doSearch();
			}
		});
		// Starts in searched mode with the button disabled; the first edit of the pattern clears
		// fSearched and enables the button once non-blank text is present.
		fSearched= true;
		fSearchButton.setEnabled(false);
		
		pattern.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result= LegacyActionTools.removeMnemonics(headerLabel.getText());
			}
		});
		gd= new GridData(GridData.FILL_HORIZONTAL);
		pattern.setLayoutData(gd);
		
		final Label listLabel= createLabels(content);
		
		Composite tableGroup= new Composite(content, SWT.NONE);
        gd= new GridData(GridData.FILL_BOTH);
        tableGroup.setLayoutData(gd);
        layout= new GridLayout();
        // The second column holds the archived toggle toolbar created below.
        layout.numColumns= fIncludeArchivedFilter?2:1;
        layout.marginWidth= 0;
        layout.marginHeight= 0;
        tableGroup.setLayout(layout);
        
		// The table is virtual and backed by ILazyContentProvider, so rows are filled through
		// updateElement and the item count must always match the content provider's current
		// elements.
		int style= SWT.BORDER | SWT.V_SCROLL | SWT.VIRTUAL
				| (canSelectMultiple ? SWT.MULTI : SWT.SINGLE);
		list= new TableViewer(tableGroup, style);
		list.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result= LegacyActionTools.removeMnemonics(listLabel.getText());
			}
		});
		list.setContentProvider(contentProvider);
		list.setLabelProvider(getItemsListLabelProvider());
		list.setInput(new Object[0]);
		// ContentProvider ignores the input, so the empty array only satisfies the viewer; the
		// real rows come from getElements.
		list.setItemCount(contentProvider.getElements(null).length);

		gd= new GridData(GridData.FILL_BOTH);
		gd.heightHint = list.getTable().getItemHeight() * 8;
		list.getTable().setLayoutData(gd);

		if (fIncludeArchivedFilter) {
			createFilterArchiveAction(tableGroup);
			// Registered after the first pattern listener, so it runs after it on each edit: it
			// narrows the already loaded items to the new filter, adds matching history entries,
			// rebuilds the displayed list synchronously and refreshes.
			pattern.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					updateCurrentItems();
				}

				private void updateCurrentItems() {
					ItemsFilter newFilter = createFilter();
					contentProvider.resetItems(newFilter);
					refreshWithLastSelection = false;
					contentProvider.reloadCache(new NullProgressMonitor());
					refresh();
				}
			});
		}
		createPopupMenu();

		// Down arrow in the pattern field moves into the table, but only when it has rows.
		pattern.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ARROW_DOWN) {
					if (list.getTable().getItemCount() > 0)
						list.getTable().setFocus();
				}
			}
		});

		list.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection= (StructuredSelection) event.getSelection();
				handleSelected(selection);
			}			
		});
		list.addDoubleClickListener(new IDoubleClickListener() {
			
			public void doubleClick(DoubleClickEvent event) {
				handleDoubleClick();
			}
		});

		list.getTable().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Delete removes the selection from history only if every selected element is a
				// history entry; a mixed or separator selection is left alone.
				if (e.keyCode == SWT.DEL) {
					List selectedElements= ((StructuredSelection) list.getSelection()).toList();
					boolean isSelectedHistory= true;
					Object item= null;
					
					for (Iterator it= selectedElements.iterator(); it.hasNext();) {
						item= it.next();
						if (item instanceof ItemsListSeparator || !isHistoryElement(item)){
							isSelectedHistory= false;
							break;
						}
					}
					if (isSelectedHistory) {
						removeSelectedItems(selectedElements);
					}
				}		
				// Ctrl+Shift+Up with exactly one selected row: on the first row focus returns to
				// the pattern field; if the row above is the separator the selection is moved onto
				// it, and a Selection event is sent so details and buttons follow.
				if (e.keyCode == SWT.ARROW_UP && (e.stateMask & SWT.SHIFT)!=0 && ((e.stateMask & SWT.CONTROL)!=0)) {
					StructuredSelection selection = (StructuredSelection)list.getSelection();
		        	if (selection.size()==1) {
		        		Object element = selection.getFirstElement();
		        		if (element.equals(list.getElementAt(0))) {
		        			pattern.setFocus();
		        		} 
		                	if(list.getElementAt(list.getTable().getSelectionIndex()-1) instanceof ItemsListSeparator ) {
		                		list.getTable().setSelection(list.getTable().getSelectionIndex()-1);
		                	}
	                		list.getTable().notifyListeners(SWT.Selection, new Event());
	                	
	                }
		        }
		        // Ctrl+Shift+Down does the same for the row below: the separator below becomes
		        // selected, and a Selection event is always sent.
		        if (e.keyCode == SWT.ARROW_DOWN && (e.stateMask & SWT.SHIFT)!=0 && ((e.stateMask & SWT.CONTROL)!=0)) {
		        	if(list.getElementAt(list.getTable().getSelectionIndex()+1) instanceof ItemsListSeparator ) {
                		list.getTable().setSelection(list.getTable().getSelectionIndex()+1);
                	}
	                list.getTable().notifyListeners(SWT.Selection, new Event());
		        }
		    }
		});
		
		// The details pane spans the table width and shows the detail label of a single selection
		// or a count message for several.
		fDetails= new DetailsContentViewer(tableGroup, SWT.FLAT | SWT.BORDER);
		fDetails.setLabelProvider(new ContributorDetailsLabelProvider());
        gd= new GridData(SWT.FILL, SWT.FILL, true, false);
        fDetails.getControl().setLayoutData(gd);
        fDetails.setVisible(true);

		createExtendedContentArea(content);
		
		Dialog.applyDialogFont(content);

		return parent;
	}

	private void createFilterArchiveAction(Composite tableGroup) {
		ToolBarManager toolBarManager= new ToolBarManager(SWT.FLAT);
		ToolBar toolBar= toolBarManager.createControl(tableGroup);
		toolBar.setLayoutData(new GridData(SWT.END, SWT.TOP, false, true));

		// The toggle flips the archived flag, drops the cached query result because the set of
		// matches changes, re-applies the filter, and reschedules the history update so archived
		// history entries are shown or hidden accordingly.
		fToggleArchivedAction= new Action() {
			public ImageDescriptor getImageDescriptor() {
				return ImagePool.ARCHIVED_USER;
			}
			
			public void run() {
				fIncludeArchived= !fIncludeArchived;
				fIsFilterBeingUpdated= true;
				lastCompletedFilter= null;
				applyFilter();
				fUpdateHistoryJob.schedule();
			}
		};
		fToggleArchivedAction.setChecked(fIncludeArchived);
		fToggleArchivedAction.setToolTipText(Messages.ContributorSelectionBlock_15);
		toolBarManager.add(fToggleArchivedAction);
		toolBarManager.update(true);
	}

	/**
	 * The selection is read without separators. For example, two contributors plus the separator
	 * selected give a size of 2, so the details pane shows the count message bound with 2; one
	 * gives that item's detail label, none clears the pane.
	 */
	private void refreshDetails() {
		List selection= new ArrayList();
		getSelectedItems(false, selection);
		if (fDetails == null) {
			return;
		}
		switch(selection.size()) {
			case 0:
				fDetails.setInput(null);
				break;
			case 1:
				fDetails.setInput(selection.get(0));
				break;
			default: 
				fDetails.setInput(NLS.bind(Messages.ContributorSelectionBlock_16, new Integer(selection.size())));
		}
	}

	/**
	 * In single-selection mode the page is complete only when the selection is not empty of real
	 * items and has at most one element; any separator in a multi-row selection counts towards
	 * that size.
	 */
	protected void handleSelected(IStructuredSelection selection) {
		if (selection == null ) {
			return;
		}
		boolean isValid= isValid(selection);
		if (!isValid) {
			updateStatus(new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui",  //$NON-NLS-1$
					IStatus.ERROR, Messages.ContributorSelectionBlock_52, null));
		}
		boolean isEmpty= isEmpty(selection);
		// The add button is created after the table, so early selection events may arrive before
		// it exists.
		if (canSelectMultiple) {
			if (fAddButton != null) {// Can be null when creating content so defend against not being set yet
				fAddButton.setEnabled(!isEmpty && isValid);
			}
		} else {
			boolean tooManySelected= selection.size() > 1;
			boolean isPageComplete= !isEmpty && isValid && !tooManySelected;
			setPageComplete(isPageComplete);
		}
		refreshDetails();
	}

	private boolean isValid(IStructuredSelection selection) {
		if (getSelectedItems(false, new ArrayList())) {
			return false;
		}
		return true;		
	}

	/**
	 * A selection made only of separator rows counts as empty.
	 */
	private boolean isEmpty(IStructuredSelection selection) {
		if (selection.isEmpty()) {
			return true;
		}
		else {
			List selectionList= selection.toList();
			for (Iterator iterator= selectionList.iterator(); iterator.hasNext();) {
				Object element= iterator.next();
				if (!(element instanceof ItemsListSeparator)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Runs on the UI thread. It stores the current selection, resizes the virtual table to the new
	 * element count and refreshes it, then either restores that selection or selects row 0 and
	 * fires a Selection event. Afterwards it chooses the list label from the match count and
	 * search state, enables the pattern field unless a fetch is running, applies one-shot focus,
	 * and schedules a progress-label refresh.
	 */
	public void refresh() {
		if (list == null || list.getTable().isDisposed()) {
			scheduleProgressMessageRefresh();
			return;
		}

		List lastRefreshSelection= ((StructuredSelection) list.getSelection())
				.toList();

		Object[] elements= contentProvider.getElements(null);

		list.setItemCount(elements.length);
		list.refresh();

		// With no rows the selection is cleared so details and buttons reflect an empty list.
		int itemCount= list.getTable().getItemCount();
		if (itemCount > 0) {
			if (refreshWithLastSelection && lastRefreshSelection != null
					&& lastRefreshSelection.size() > 0) {
				list.setSelection(new StructuredSelection(lastRefreshSelection));
			} else {
				refreshWithLastSelection= true;
				// set selection to 0 does not do that
				list.getTable().setSelection(0);
				list.getTable().notifyListeners(SWT.Selection, new Event());
			}
		} else
			list.setSelection(StructuredSelection.EMPTY);
		if (pattern.getText().trim().length() > 0) {
			// The separator is not a match, so it is subtracted once: elements [H1, separator, C1,
			// C2] give found = 3.
			int found= elements.length;
			for (int i= 0; i < elements.length; i++) {
				Object element= elements[i];
				if (element instanceof ItemsListSeparator) {
					found--;
					break;
				}
			}
			// While fetching, or right after a reset, the counts are not final, so a neutral label
			// is shown and the reset flag is consumed.
			if (fFetching || fReset) {
				fReset = false;
				if (!fSearched && fIncludeHistory) {
					fListLabel.setText(Messages.ContributorSelectionBlock_22);
				} else {
					fListLabel.setText(Messages.ContributorSelectionBlock_8);
				}
				
			} else if (found == 1) {
				if (fSearched) {
					fListLabel.setText(Messages.ContributorSelectionBlock_17);
				} else {
					fListLabel.setText(Messages.ContributorSelectionBlock_3);
				}
			} else {
				// A reported limit takes precedence over the count: the label names the limit and
				// a warning status is set.
				if (fMaximumReached != -1) {
					fListLabel.setText(NLS.bind(Messages.ContributorSelectionBlock_6, Integer.toString(fMaximumReached)));
					updateStatus(new Status(IStatus.WARNING, "com.ibm.team.process.rcp.ui", //$NON-NLS-1$
								Messages.ContributorSelectionBlock_19));	
				} else if (fSearched) {
					fListLabel.setText(NLS.bind(Messages.ContributorSelectionBlock_20, Integer.toString(found)));
				} else {
					fListLabel.setText(NLS.bind(Messages.ContributorSelectionBlock_21, Integer.toString(found)));
				}
			}			
		} else if (fIncludeHistory) {
			fListLabel.setText(Messages.ContributorSelectionBlock_55);
		} else {
			fListLabel.setText(Messages.ContributorSelectionBlock_56);
		}
		fListLabel.pack();

		// Typing is blocked while a query runs; focus goes back to the pattern field once it is
		// enabled.
		pattern.setEnabled(!fFetching);
		if (!fFetching)
			pattern.setFocus();

		if (refreshWithFocus) {
			list.getTable().setFocus();
			refreshWithFocus= false;
		}

		scheduleProgressMessageRefresh();
	}

	/**
	 * Populates the list of contributors based only on the cache.
	 */
	public void reloadCache(IProgressMonitor monitor) {
		// Does nothing before create has built the table or after the table is disposed.
		if (list == null || list.getTable().isDisposed() || contentProvider == null) {
			return;
		}
		contentProvider.reloadCache(monitor);
	}

	/**
	 * Cancelling both the cache job and its follow-up UI job before rescheduling collapses a burst
	 * of refresh requests into one run.
	 */
	public void scheduleRefresh() {
		refreshCacheJob.cancelAll();
		refreshCacheJob.schedule();
	}

	/**
	 * Passing null makes the progress job clear the label and stop rescheduling itself; it is
	 * skipped while the filter job or the progress job is running, since those keep the label
	 * current.
	 */
	public void scheduleProgressMessageRefresh() {
		if (filterJob.getState() != Job.RUNNING && refreshProgressMessageJob.getState() != Job.RUNNING)
			refreshProgressMessageJob.scheduleProgressRefresh(null);
	}


	/**
	 * The result comes from fAdded when the user added contributors, otherwise from the table
	 * selection; if any selected item is invalid, the whole selection is discarded and the result
	 * is empty. Each dialog item is mapped through fContributors: a fetched IContributor becomes
	 * its item handle, an IExternalUser is returned as is, and anything else, such as a history
	 * entry not fetched in this session, gets a new handle built from its id.
	 */
	public void computeResult(boolean updateHistory) {
		List oldResult = new ArrayList();
		boolean addToHistory= false;
		if (fAdded.isEmpty()) {
			addToHistory = true;
			if (getSelectedItems(true, oldResult)) {
				oldResult = Collections.EMPTY_LIST;
			}
		} else {
			oldResult = fAdded;
			addToHistory = true;
		}
		List newResult = new ArrayList(oldResult.size());
		for (Iterator iter = oldResult.iterator(); iter.hasNext();) {
			ContributorDialogItem item = (ContributorDialogItem) iter.next();
			Object selected= fContributors.get(item.getContributorId());
			if (selected instanceof IContributor) {
				newResult.add(((IContributor)selected).getItemHandle());
			} else if (selected instanceof IExternalUser) {
				newResult.add(selected);
			} else {
				IContributorHandle iContributorHandle= (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(fTeamRepository, UUID.valueOf(item.getContributorId()), null);
				newResult.add(iContributorHandle);
			}
		}
		
		// History is updated only when history is on and the caller asks for it; the unmapped
		// dialog items are what the history stores.
		if (fIncludeHistory && addToHistory && updateHistory) {
			accessedHistoryItems(oldResult);		
		}
		setResult(newResult);
	}
	
	protected void setResult(List newResult) {
		if (newResult == null) {
			fResult = null;
		} else {
			fResult = new Object[newResult.size()];
			newResult.toArray(fResult);
		}
	}
	
	public Object[] getResult() {
		return fResult;
	}
	
	/**
	 * The status is kept for valid and forwarded to the container.
	 */
	protected void updateStatus(IStatus status) {
		currentStatus= status;
		fBlockContainer.setStatus(status);
	}
	
	private void resetStatus() {
    	updateStatus(new Status(IStatus.OK, "com.ibm.team.process.rcp.ui", EMPTY_STRING)); //$NON-NLS-1$

	}

	/**
	 * False until a status has been set; otherwise true for an OK status or one whose code is 1.
	 */
	protected boolean valid() {
		return (currentStatus != null && (currentStatus.isOK() || currentStatus.getCode() == 1));
	}

	/*
	 * Returns whether an invalid selection was removed
	 */
	private boolean getSelectedItems(boolean removeInvalid, List selectedItems) {
		StructuredSelection selection= (StructuredSelection) list.getSelection();
		selectedItems.addAll(selection.toList());
		boolean invalidRemoved= false;
		for (Iterator it= selectedItems.iterator(); it.hasNext();) {
			Object item= it.next();
			if (item instanceof ItemsListSeparator) {
				it.remove();
			} else if (removeInvalid && item instanceof ContributorDialogItem && !((ContributorDialogItem)item).isValid()) {
				it.remove();
				invalidRemoved = true;
			}
		}
		return invalidRemoved;
	}

	/**
	 * Each call yields a new filter holding the pattern text at that moment; ContentProvider
	 * compares filters by identity, so items delivered for an older filter are rejected once a new
	 * one is current.
	 */
	protected ItemsFilter createFilter() {		
		ItemsFilter is= new ItemsFilter();
		return is;
	}
	
	/**
	 * Rebuilds the displayed element list on the calling thread, typically a job, and then posts
	 * the table refresh to the UI thread.
	 */
	private void asyncRefresh() {
		reloadCache(new NullProgressMonitor());
		final Shell shell= fBlockContainer.getShell();
		if(shell != null && !shell.isDisposed()) {
			shell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if(shell.isDisposed()) {
						return;
					}
					refresh();
				}
			});
		}	
	}
	/**
	 * The new filter becomes both the current filter and fLastFilter, so a query still running for
	 * an older filter adds its later results under the new one. Running history, filter and
	 * team-area jobs are cancelled before the history job is scheduled, and that job chains
	 * FilterJob.
	 */
	public void applyFilter() {
		ItemsFilter newFilter = createFilter();
		fRefreshRequired = false;
		fLastFilter = newFilter;
		fIsFilterBeingUpdated = false;
		filterHistoryJob.cancel();
		filterJob.cancel();
		fUpdateTeamAreaNamesJob.cancel();
		filter = newFilter;
		if (filter != null)
			filterHistoryJob.schedule();
	}
	
	/**
	 * Only two ContributorDialogItems are ordered by their own compareTo; any pair involving
	 * another kind of element compares as equal.
	 */
	protected Comparator getItemsComparator() {
		return new Comparator() {
			public int compare(Object o1, Object o2) {
				if (o1 instanceof ContributorDialogItem && o2 instanceof ContributorDialogItem) {
					return ((ContributorDialogItem) o1).compareTo(o2);
				} else {
					return 0;
				}
			}
		};

	}	
	
	/**
	 * A null runnable is ignored so a query is always available.
	 */
	public void setQueryRunnable(ContributorQueryRunnable runnable) {
		if (runnable != null) {
			fQueryRunnable = runnable;
		}
	}
	
	/**
	 * Runs inside FilterJob with 990 of its 1000 ticks given to the query. The team-area map
	 * handed to the collector starts empty, so items first appear without team names until
	 * UpdateTeamAreaNamesJob, scheduled after the query returns, relabels them.
	 */
	protected void fillContentProvider(final ContentProvider provider, final ItemsFilter itemsFilter, IProgressMonitor monitor) {
        monitor.beginTask(Messages.ContributorSelectionBlock_23, 1000);
        final Map contributorToTeamAreaNames = new HashMap();
        final IElementCollector elementCollector = getElementCollector(contributorToTeamAreaNames, provider, itemsFilter);
        try {
    		// Set before the query so isSubFilter and the pattern listener already see a fetch in
    		// progress while the first results arrive.
    		fFetching = true;
        	fQueryRunnable.queryContributors(getPattern(itemsFilter), elementCollector, fgContributorProperties, fIncludeArchived, fTeamRepository, new SubProgressMonitor(monitor, 990));
        	fIsFilterBeingUpdated = false;
        	// fRefreshRequired is public and only cleared here and in applyFilter; when it is set,
        	// the filter is re-applied on the UI thread once the query returns.
        	if (fRefreshRequired) {
				reapplyFilter();
				fRefreshRequired = false;
			}
        	fUpdateTeamAreaNamesJob.schedule();
        }  catch (final TeamRepositoryException e) {
        	// On a repository failure the collector is finished by hand so fFetching is cleared
        	// and the list refreshed, then the error is logged and shown as a status on the UI
        	// thread.
        	elementCollector.done();
			ProcessRCPUIPlugin.getDefault().log(e);			
			final Shell shell= fBlockContainer.getShell();
			if(shell != null && !shell.isDisposed()) {
				final String message = e.getMessage();
				final TeamRepositoryException exception = e;
				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if(shell.isDisposed()) {
							return;
						}
						updateStatus(new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", message, exception)); //$NON-NLS-1$
					}
				});
			}
		} finally {
        	monitor.done();
        }
	}

	/**
	 * Removes one trailing '*', such as the one CollationAwareSearchPattern appends, so the query
	 * gets the typed text; the pattern must not be empty, which FilterJob ensures before querying.
	 */
	private String getPattern(ItemsFilter itemsFilter) {
		String pattern = itemsFilter.getPattern();
		if (pattern.charAt(pattern.length()-1) == '*') {
			pattern = pattern.substring(0, pattern.length() - 1);
		}
		return pattern;
	}

	/**
	 * The collector turns each delivered element into a ContributorDialogItem and passes it to
	 * ContentProvider: IExternalUser elements are wrapped directly, IContributor elements go
	 * through convertToDialogItem, and both are recorded in fContributors for computeResult and
	 * the team-area job. done clears fFetching and refreshes.
	 */
	private IElementCollector getElementCollector(final Map contributorToTeamAreaNames, final ContentProvider provider, final ItemsFilter itemsFilter) {
		IElementCollector elementCollector = new IElementCollector() {

            public void done() {
            	fFetching = false;
            	asyncRefresh();
            }

			public void setMaximumSearchLimitReached(int maximumReached) {
                fMaximumReached = maximumReached;               
			}

			public void add(Object[] elements) {
				// Making fLastFilter the current filter keeps ContentProvider's identity check
				// passing after applyFilter ran during the fetch, so results keep flowing under
				// the newest pattern.
				if (fLastFilter != null) { // Apply new filter
					filter = fLastFilter;
				}
				// An empty batch changes nothing, so it skips the refresh.
				boolean refreshNeeded = elements.length > 0;
				for (int i= 0; i < elements.length; i++) {
					if(elements[i] instanceof IExternalUser){
						ItemsFilter currentFilter= itemsFilter;
						if (fLastFilter != null) { // Apply new filter
							currentFilter= fLastFilter;
						}			
						
						ContributorDialogItem dialogItem= new ContributorDialogItem((IExternalUser) elements[i]);
						fContributors.put(dialogItem.getContributorId(), elements[i]);
						provider.add(dialogItem, currentFilter);
					} else {
						IContributor contributor = (IContributor) elements[i];		
						addContributor(contributor);		
					}				
				}
				
				if(refreshNeeded) {
					asyncRefresh();
				}
			}  
            
			public void add(Object element) {
				if (fLastFilter != null) { // Apply new filter
					filter = fLastFilter;
				}
				if(element instanceof IExternalUser){
					ItemsFilter currentFilter= itemsFilter;
					if (fLastFilter != null) { // Apply new filter
						currentFilter= fLastFilter;
					}			
					
					ContributorDialogItem dialogItem= new ContributorDialogItem((IExternalUser) element);
					fContributors.put(dialogItem.getContributorId(), element);
					provider.add(dialogItem, currentFilter);
					asyncRefresh();
				} else {
					IContributor contributor = (IContributor) element;
					addContributor(contributor);
					asyncRefresh();
				}
			}

			private void addContributor(IContributor contributor) {
				ItemsFilter currentFilter= itemsFilter;
				if (fLastFilter != null) { // Apply new filter
					currentFilter= fLastFilter;
				}
				
				fContributors.put(contributor.getItemId().getUuidValue(), contributor);
				ContributorDialogItem dialogItem= convertToDialogItem(contributorToTeamAreaNames, contributor);
				provider.add(dialogItem, currentFilter);
			}			
		};
		return elementCollector;
	}

	/**
	 * The detail label is built from an optional archived marker, the e-mail part only when the
	 * address is not empty, then the user id; the dialog item also carries the item id, the
	 * current repository URI, the list label and the plain name used by matchItem.
	 */
	private ContributorDialogItem convertToDialogItem(Map teamAreas, IContributor contributor) {
		StringBuffer detailLabel= new StringBuffer();
		if(contributor.isArchived()){
			detailLabel.append(Messages.ContributorSelectionBlock_28);
		}
		if(contributor.getEmailAddress().length() > 0){
			detailLabel.append(Messages.ContributorSelectionBlock_29);
			detailLabel.append(contributor.getEmailAddress());
			detailLabel.append(" - "); //$NON-NLS-1$
		}
		detailLabel.append(Messages.ContributorSelectionBlock_31);
		detailLabel.append(contributor.getUserId());
		
		ContributorDialogItem entry = new ContributorDialogItem(contributor.getItemId(), fTeamRepository.getRepositoryURI(),
				getContributorLabel(teamAreas, contributor), detailLabel.toString(), contributor.getName());
		return entry;
	}

	/**
	 * Team names are sorted and joined: teams [QA, Dev] produce ", Dev, QA", and substring(2)
	 * drops the leading separator, giving "<name> - Dev, QA". The list in the map is sorted in
	 * place, and a contributor with no entry gets just the name and archive marker.
	 */
	private String getContributorLabel(Map teamAreas, IContributor contributor) {
		StringBuffer label= new StringBuffer(contributor.getName());
		if (contributor.isArchived()) {
			label.append(Messages.ContributorSelectionBlock_25);
		}		
			 
		List teams = (List)teamAreas.get(contributor.getItemId());
		StringBuffer teamList= new StringBuffer();
		if(teams != null){
			Collections.sort(teams);
			for (Iterator teamsIterator = teams.iterator(); teamsIterator	.hasNext();) {					
				String teamName = (String) teamsIterator.next();
				teamList.append(", "); //$NON-NLS-1$
				teamList.append(teamName);
			}
		}
		if (teamList.length() > 0) {
			label.append(" - "); //$NON-NLS-1$
			label.append(teamList.substring(2));
		}
	
		return label.toString();
	}
	
	/**
	 * Returns a map of team area names for each requested contributor
	 * 
	 * @param contributorItemIds
	 * @param monitor
	 * @return a map of <code>UUID</code> -> ordered <code>List<String></code> of team area names.
	 * @throws TeamRepositoryException 
	 */
	private HashMap determineContributorTeamAreas(String[] contributorItemIds, IProgressMonitor monitor) throws TeamRepositoryException {
		
		monitor.beginTask(EMPTY_STRING, 1000);
		try {
			// Empty or null id arrays return an empty map without calling the process service;
			// otherwise 700 of the 1000 ticks go to that call.
			if (contributorItemIds != null && contributorItemIds.length > 0) {

				IProcessInternalClientService processService= (IProcessInternalClientService) fTeamRepository.getClientLibrary(IProcessInternalClientService.class);
				HashMap contributorToTeamAreas= processService.getContributorToTeamAreaNames(contributorItemIds, new SubProgressMonitor(monitor, 700));
					
				return contributorToTeamAreas;
			} else {
				return new HashMap();
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * After removing the entries from history, the lowest previously selected index is selected
	 * again, clamped to the last row; the flags make the next refresh keep that selection and
	 * focus the table. For example, removing rows 4 and 5 of a 6-row table reselects row 4.
	 */
	private void removeSelectedItems(List items) {
		removeHistoryItems(items);
		
		// Attempt to restore selection index
		int firstSelectionIndex= -1;

		if (list != null && !list.getTable().isDisposed()) {
		
			// The row count here is still the one before refresh, so the clamp uses the table as
			// it is now.
			int[] selectionIndexes= list.getTable().getSelectionIndices();
			for (int selectionIndex : selectionIndexes) {
				firstSelectionIndex= firstSelectionIndex < 0 ? selectionIndex : Math.min(selectionIndex, firstSelectionIndex);
			}
		}
		
		if(firstSelectionIndex >= 0){
			int newSelectionIndex = Math.min(firstSelectionIndex, list.getTable().getItemCount() - 1);
			list.getTable().setSelection(newSelectionIndex);
			list.getTable().setFocus();
			refreshWithLastSelection= true;
			refreshWithFocus= true;
		} else {
			refreshWithLastSelection = false;
			refreshWithFocus = false;
		}
		
		contentProvider.refresh();
	}
	
	protected void removeHistoryItems(List items) {
		contentProvider.removeHistoryElements(items);
	}
	
	public void accessedHistoryItems(List items) {
		contentProvider.addHistoryElements(items);
	}

	/**
	 * A new comparator per call, so camel-case categories are computed against the filter current
	 * at sort time.
	 */
	private Comparator getHistoryComparator() {
		return new HistoryComparator();
	}

	public ContributorSelectionHistory getSelectionHistory() {
		return contentProvider.getSelectionHistory();
	}

	public void setSelectionHistory(ContributorSelectionHistory selectionHistory) {
		if (contentProvider != null) {
			contentProvider.setSelectionHistory(selectionHistory);
		}
	}

	public boolean isHistoryElement(Object item) {
		return contentProvider.isHistoryElement(item);
	}

	public void setSeparatorLabel(String separatorLabel) {
		itemsListSeparator= new ItemsListSeparator(separatorLabel);
	}

	/**
	 * matchesRawNamePattern compares against this text, so the list label provider decides what a
	 * prefix match sees.
	 */
	public String getElementName(Object item) {
		if (getItemsListLabelProvider() != null) {
			return getItemsListLabelProvider().getText(item);
		}
		return item.toString();
	}
	
	/**
	 * The action works on the whole table selection; the popup menu only offers it when all
	 * selected elements are history entries.
	 */
	private class RemoveHistoryItemAction extends Action {
		public RemoveHistoryItemAction() {
			super(Messages.ContributorSelectionBlock_36); 
		}
		
		/*
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			List selectedElements= ((StructuredSelection) list.getSelection()).toList();
			removeSelectedItems(selectedElements);
		}
	}
	
	/**
	 * Wraps the real label provider: separator rows get a dashed label and shadow foreground,
	 * colours and fonts are taken from the wrapped provider when it supports them, an optional
	 * decorator touches selected rows only, and change events from the wrapped provider and
	 * decorator are passed on to this provider's own listeners.
	 */
	private class ItemsListLabelProvider extends LabelProvider implements IColorProvider, IFontProvider, ILabelProviderListener {
		private ILabelProvider provider;

		private ILabelDecorator selectionDecorator;
		private ListenerList listeners= new ListenerList();


		public ItemsListLabelProvider(ILabelProvider provider, ILabelDecorator selectionDecorator) {
			Assert.isNotNull(provider);
			this.provider = provider;
			this.selectionDecorator = selectionDecorator;
			provider.addListener(this);
			if (selectionDecorator != null)
				selectionDecorator.addListener(this);
		}
		
		public void setSelectionDecorator(ILabelDecorator newSelectionDecorator) {
			if (selectionDecorator != null) {
				selectionDecorator.removeListener(this);
				selectionDecorator.dispose();
			}
			selectionDecorator= newSelectionDecorator;
			if (selectionDecorator != null)
				selectionDecorator.addListener(this);
		}
		
		public ILabelDecorator getSelectionDecorator() {
			return selectionDecorator;
		}
		

		/**
		 * The old provider is detached and disposed before the new one is attached, so callers
		 * must not reuse the old provider.
		 */
		public void setProvider(ILabelProvider newProvider) {
			Assert.isNotNull(newProvider);
			provider.removeListener(this);
			provider.dispose();
			provider = newProvider;
			if (provider != null)
				provider.addListener(this);
		}

		public ILabelProvider getProvider() {
			return provider;
		}

		public Image getImage(Object element) {
			return provider.getImage(element);
		}

		public String getText(Object element) {
			if (element instanceof ItemsListSeparator)
				return getSeparatorLabel(((ItemsListSeparator)element).getName());
			
			String text = provider.getText(element);
			// The decorator applies only when the element equals the element at one of the
			// selected indices of the current list.
			if (selectionDecorator != null && element != null) {
				int[] selectionIndices= list.getTable().getSelectionIndices();
				List elements = Arrays.asList(contentProvider.getElements(null));
				for (int i = 0; i < selectionIndices.length; i++) {
					if (elements.size() > selectionIndices[i] && element.equals(elements.get(selectionIndices[i]))) {
						text= selectionDecorator.decorateText(text, element);
						return text;
					}
				}
			}
			return text;
		}

		/**
		 * Pads the separator name with dashes to centre it across the table width, measured with
		 * the table's font.
		 */
		private String getSeparatorLabel(String separatorLabel) {
			//---- Add separators ----
			Rectangle rect= list.getTable().getBounds();
			int borderWidth = list.getTable().computeTrim(0, 0, 0, 0).width;
			int width = rect.width-borderWidth;
			GC gc= new GC(list.getTable());
			gc.setFont(list.getTable().getFont());
			int separatorWidth= gc.getAdvanceWidth('-');

			int messageLength= gc.textExtent(separatorLabel).x;
			gc.dispose();

			StringBuffer dashes= new StringBuffer();
			// Dashes per side = (usable width - text width) / dash width / 2; a 400-pixel table
			// with 4 pixels of trim, a 96-pixel name and 5-pixel dashes gives (396 - 96) / 5 / 2 =
			// 30. A name wider than the table gives no dashes.
			int chars= (width - messageLength) / separatorWidth / 2;
			for (int i= 0; i < chars; i++) {
				dashes.append('-');
			}
			StringBuffer result= new StringBuffer(dashes);
			result.append(' ' + separatorLabel + ' ');
			result.append(dashes);
			return result.toString();
		}

		public void addListener(ILabelProviderListener listener) {
			listeners.add(listener);	
		}

		public void dispose() {
			provider.removeListener(this);
			provider.dispose();
			if (selectionDecorator != null) {
				selectionDecorator.removeListener(this);
				selectionDecorator.dispose();
			}
			super.dispose();
		}

		public boolean isLabelProperty(Object element, String property) {
			if (provider.isLabelProperty(element, property))
				return true;
			if (selectionDecorator != null && selectionDecorator.isLabelProperty(element, property))
				return true;
			
			return false;
		}


		public void removeListener(ILabelProviderListener listener) {
			listeners.remove(listener);
		}

		/*
		 * @see IColorProvider#getBackground
		 */
		public Color getBackground(Object element) {
			if (element instanceof ItemsListSeparator)
				return null;
			if (provider instanceof IColorProvider)
				return ((IColorProvider) provider).getBackground(element);
			else
				return null;
		}

		/*
		 * @see IColorProvider#getForeground
		 */
		public Color getForeground(Object element) {
			if (element instanceof ItemsListSeparator)
				return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
			if (provider instanceof IColorProvider)
				return ((IColorProvider) provider).getForeground(element);
			else
				return null;
		}
		
		/*
		 * @see IFontProvider#getFont
		 */
		public Font getFont(Object element) {
			if (element instanceof ItemsListSeparator)
				return null;
			if (provider instanceof IFontProvider)
				return ((IFontProvider) provider).getFont(element);
			else
				return null;
		}

		/**
		 * Events are relayed from a snapshot, so listeners added or removed during delivery do not
		 * disturb the loop.
		 */
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			Object[] currentListeners= listeners.getListeners();
			for (int i= 0; i < listeners.size(); i++) {
				((ILabelProviderListener) currentListeners[i]).labelProviderChanged(event);
			}
		}
	}

	/**
	 * The name is mutable so the one shared instance can be relabelled for each list build.
	 */
	private class ItemsListSeparator {
		private String fName;
		
		public ItemsListSeparator(String name) {
			fName= name;
		}
		
		public String getName() {
			return fName;
		}
		
		public void setName(String name) {
			fName= name;
		}
	}

	/**
	 * Records task name, subtask, total and work done so RefreshProgressMessageJob can render a
	 * progress message while still forwarding every call to the wrapped monitor.
	 */
	private class GranualProgressMonitor extends ProgressMonitorWrapper {

		private String name;
		private String subName;
		private int totalWork;
		private double worked;
		private boolean done;

		public GranualProgressMonitor(IProgressMonitor monitor) {
			super(monitor);
		}

		public boolean isDone() {
			return done;
		}

		public void setTaskName(String name) {
			super.setTaskName(name);
			this.name= name;
			this.subName= null;
		}

		public void subTask(String name) {
			super.subTask(name);
			this.subName= name;
		}

		/**
		 * Only the first task name is kept, while setTaskName replaces it and clears the subtask;
		 * starting a task hands this monitor to the progress job.
		 */
		public void beginTask(String name, int totalWork) {
			super.beginTask(name, totalWork);
			if (this.name == null)
				this.name= name;
			this.totalWork= totalWork;
			refreshProgressMessageJob.scheduleProgressRefresh(this);
		}

		public void worked(int work) {
			super.worked(work);
			internalWorked(work);
		}

		public void done() {
			done= true;
			super.done();
		}

		public void setCanceled(boolean b) {
			done= b;
			super.setCanceled(b);
		}

		public void internalWorked(double work) {
			worked+= work;
		}

		private String getMessage() {
			if (done)
				return EMPTY_STRING;

			String message;
			if (name == null)
				message= subName == null ? EMPTY_STRING : subName;
			else
				message= subName == null ? name : NLS.bind(Messages.ContributorSelectionBlock_18, name, subName);

			// Without a total there is nothing to compute, so only the message is shown.
			if (totalWork == 0)
				return message;

			// Percentage is worked * 100 / totalWork, truncated: 250 of 1000 gives 25.
			return NLS.bind(Messages.ContributorSelectionBlock_32, message, new Integer((int) (worked * 100 / totalWork)));
		}
	}

	/**
	 * UI job that writes the monitor's message into the progress label 200 ms after being
	 * scheduled and then every 500 ms until the monitor is null or done.
	 */
	private class RefreshProgressMessageJob extends UIJob {

		private GranualProgressMonitor progressMonitor;

		public RefreshProgressMessageJob() {
			super(fShell.getDisplay(), Messages.ContributorSelectionBlock_34);
			setSystem(true);
		}

		public IStatus runInUIThread(IProgressMonitor monitor) {
			if (!progressLabel.isDisposed())
				progressLabel.setText(progressMonitor == null ? EMPTY_STRING : progressMonitor.getMessage());
			// Returning a cancel status without rescheduling ends the polling loop.
			if (progressMonitor == null || progressMonitor.isDone()) 
				return new Status(IStatus.CANCEL, "com.ibm.team.process.rcp.ui", IStatus.CANCEL, EMPTY_STRING, null); //$NON-NLS-1$
			
			schedule(500);
			return new Status(IStatus.OK, "com.ibm.team.process.rcp.ui", IStatus.OK, EMPTY_STRING, null); //$NON-NLS-1$
		}

		public void scheduleProgressRefresh(GranualProgressMonitor progressMonitor) {
			this.progressMonitor= progressMonitor;
			this.schedule(200);
		}
	}

	/**
	 * UI-thread half of a cache refresh: scheduled by RefreshCacheJob after the element list was
	 * rebuilt, and skipped when already cancelled.
	 */
	private class RefreshJob extends UIJob {

		public RefreshJob() {
			super(fShell.getDisplay(), Messages.ContributorSelectionBlock_33);
			setSystem(true);
		}
		
		public IStatus runInUIThread(IProgressMonitor monitor) {
			if (monitor.isCanceled()) {
				return new Status(IStatus.OK, "com.ibm.team.process.rcp.ui", IStatus.OK, EMPTY_STRING, null); //$NON-NLS-1$
			}
			if (ContributorSelectionBlock.this != null) {
				refresh();
			}
			return new Status(IStatus.OK, "com.ibm.team.process.rcp.ui", IStatus.OK, EMPTY_STRING, null); //$NON-NLS-1$
		}

	}

	/**
	 * Rebuilds the displayed element list in the background with a progress-reporting monitor,
	 * then schedules RefreshJob unless cancelled; cancelAll stops both halves.
	 */
	private class RefreshCacheJob extends Job {
		private RefreshJob refreshJob;

		public RefreshCacheJob() {
			super(Messages.ContributorSelectionBlock_35);
			this.refreshJob= new RefreshJob();
			setSystem(true);
		}

		public void cancelAll() {
			cancel();
			refreshJob.cancel();
		}

		protected IStatus run(final IProgressMonitor monitor) {
			if (monitor.isCanceled()) {
				return new Status(IStatus.CANCEL, "com.ibm.team.process.rcp.ui", IStatus.CANCEL, EMPTY_STRING, null); //$NON-NLS-1$
			}
			if (ContributorSelectionBlock.this != null) {
				GranualProgressMonitor wrappedMonitor= new GranualProgressMonitor(monitor);
				reloadCache(wrappedMonitor);
			}
			if (!monitor.isCanceled()) {
				refreshJob.schedule();
			}
			return new Status(IStatus.OK, "com.ibm.team.process.rcp.ui", IStatus.OK, EMPTY_STRING, null); //$NON-NLS-1$
		}

		/**
		 * Cancelling marks the content provider's reset flag through stopReloadingCache.
		 */
		protected void canceling() {
			super.canceling();
			contentProvider.stopReloadingCache();
		}
	}

	/**
	 * Captures the current filter once, queries or replays results only when a search was
	 * requested and the pattern is not empty, and always schedules a list refresh unless
	 * cancelled, so history-only results still show.
	 */
	private class FilterJob extends Job {

		protected ItemsFilter itemsFilter;

		public FilterJob() {
			super(Messages.ContributorSelectionBlock_40);
			setSystem(true);
		}

		protected final IStatus run(IProgressMonitor parent) {
			GranualProgressMonitor monitor= new GranualProgressMonitor(parent);
			return doRun(monitor);
		}

		protected IStatus doRun(GranualProgressMonitor monitor) {
			internalRun(monitor);
			return Status.OK_STATUS;
		}

		private void internalRun(GranualProgressMonitor monitor) {
			try {
				if (monitor.isCanceled())
					return;

				// Without a search only the history entries that FilterHistoryJob added are
				// refreshed into the list.
				itemsFilter= getFilter();
				// Search for the pattern if there is one and a search has been requested
				if (fSearched && getFilter().getPattern().length() != 0) {
					filterContent(monitor);
				}
				if (monitor.isCanceled())
					return;

				contentProvider.refresh();
			} finally {
				monitor.done();
			}
		}

		/**
		 * Replays the cached result only when no limit was hit and either history is excluded and
		 * the pattern is unchanged, or the cached filter accepts the new one as a sub filter; each
		 * cached item goes through contentProvider.add, so it is matched against the new filter
		 * again. Otherwise the cache is dropped and the repository is queried.
		 */
		protected void filterContent(GranualProgressMonitor monitor) {
			if (lastCompletedFilter != null && fMaximumReached == -1 &&	// Only reuse the last completed result if it reached all matches
			// Sub-filtering is not reusable when history is included
					(!fIncludeHistory && lastCompletedFilter.getPattern().equals(itemsFilter.getPattern()) // 
					|| lastCompletedFilter.isSubFilter(itemsFilter))) {

				// One tick per cached item, checking cancellation before each.
				monitor.beginTask(Messages.ContributorSelectionBlock_41, lastCompletedResult.size());
				for (int pos= 0; pos < lastCompletedResult.size(); pos++) {
					Object item= lastCompletedResult.get(pos);
					if (monitor.isCanceled())
						break;
					contentProvider.add(item, itemsFilter);
					monitor.worked(1);
				}
				contentProvider.rememberResult(itemsFilter);
			} else {
				lastCompletedFilter= null;
				lastCompletedResult= null;
				fillContentProvider(contentProvider, itemsFilter, monitor);
				contentProvider.rememberResult(itemsFilter);
			}
		}

	}

	/**
	 * Clears the provider and adds matching history entries first, then chains FilterJob;
	 * resetting refreshWithLastSelection makes the next refresh select the top row.
	 */
	private class FilterHistoryJob extends Job {

		private ItemsFilter itemsFilter;

		public FilterHistoryJob() {
			super(Messages.ContributorSelectionBlock_39);
			setSystem(true);
		}

		protected IStatus run(IProgressMonitor monitor) {
			itemsFilter= getFilter();
			contentProvider.reset();
			refreshWithLastSelection= false;

			contentProvider.addHistoryItems(itemsFilter);
			filterJob.schedule();
			return Status.OK_STATUS;
		}

	}
	
	/**
	 * Appends '*' to any non-empty pattern, so "jo" is set as "jo*" and matches names starting
	 * with it; when the resulting rule is pattern matching, WildcardMatcher does the matching
	 * instead of SearchPattern's own logic.
	 */
	private static class CollationAwareSearchPattern extends SearchPattern {
		/**
		 * The wildcard matcher, or <code>null</code> if none.
		 */
		private WildcardMatcher fWildcardMatcher;

		public void setPattern(String stringPattern) {
			
			if (stringPattern.length() == 0) {
				super.setPattern(stringPattern);
			} else {
				super.setPattern(stringPattern + '*');
			}
			// The matcher is only created for the pattern-match rule, which is also the only case
			// in which matches uses it.
			if (getMatchRule() == SearchPattern.RULE_PATTERN_MATCH) {
				fWildcardMatcher= new WildcardMatcher(getPattern());
			}
		}


		public boolean matches(String text) {
			if (getMatchRule() == SearchPattern.RULE_PATTERN_MATCH) {
				return fWildcardMatcher.match(text);
			}
			return super.matches(text);
		}

	}

	/**
	 * Holds the pattern text read at construction; later edits of the field need a new filter.
	 */
	public class ItemsFilter {
		protected SearchPattern patternMatcher= new CollationAwareSearchPattern();

		public ItemsFilter() {
			String stringPattern= EMPTY_STRING;
			if (pattern != null)
				stringPattern= pattern.getText();

			patternMatcher.setPattern(stringPattern);
		}

		/**
		 * The argument's pattern is compared with this filter's pattern. Equal patterns always
		 * pass. Otherwise both must be non-empty, and either a fetch is running or this pattern is
		 * shorter; then only the first characters are compared case-insensitively, or the second
		 * characters when both start with a space separator. For example, this pattern "jo" and
		 * argument "John" pass, while "john" and "jo" fail when no fetch is running.
		 */
		public boolean isSubFilter(ItemsFilter filter) {
			String lastFilterPattern= filter.getPattern();
			String filterPattern= getPattern();

			if (lastFilterPattern.equals(filterPattern)) // the same pattern
				return true;

			// when neither of the patterns is ""
			if (lastFilterPattern.length() > 0 && filterPattern.length() > 0) { 
				// each pattern is at least one character long
				
				if (fFetching || (filterPattern.length() < lastFilterPattern.length())) {
					// The new filter is applied while processing (refreshed based on fLastFilter) 
					// so last filter has more text that are yet entered
					char lastSubstring= lastFilterPattern.charAt(0);
					char filterSubstring= filterPattern.charAt(0);
					
					// A leading space marks a last-name search, so the first real character is the
					// second one.
					if (Character.getType(lastSubstring) == Character.SPACE_SEPARATOR && Character.getType(filterSubstring) == Character.SPACE_SEPARATOR) {
						if (lastFilterPattern.length() > 1 && filterPattern.length() > 1 && lastFilterPattern.substring(1, 2).equalsIgnoreCase(filterPattern.substring(1, 2)))
	        				return true;
						else
							return false;					
					}
					else {
						if(Character.toLowerCase(lastSubstring) == Character.toLowerCase(filterSubstring))
							return true;
						else
							return false;
					}
		    	}
			}

		    return false;
		}
		
		/**
		 * Always false while a filter update is flagged, so a pending update is never taken for an
		 * unchanged filter.
		 */
		public boolean equalsFilter(ItemsFilter filter) {
			if (fIsFilterBeingUpdated) {
				return false;
			}
			if (filter != null && filter.patternMatcher.equalsPattern(patternMatcher)) {
				return true;
			}
			return false;
		}

		public boolean isCamelCasePattern() {
			if (patternMatcher.getMatchRule() == SearchPattern.RULE_CAMELCASE_MATCH) {
				return true;
			}
			return false;
		}

		public String getPattern() {
			return patternMatcher.getPattern();
		}

		public int getMatchRule() {
			return patternMatcher.getMatchRule();
		}

		protected boolean matches(String text) {
			return patternMatcher.matches(text);
		}

		/**
		 * Case-insensitive prefix test of the raw pattern against the label text, scanning from
		 * the end of the prefix; a text shorter than the pattern fails at once.
		 */
		public boolean matchesRawNamePattern(Object item) {
			String prefix = patternMatcher.getPattern();
			String text = getElementName(item);
			if (text == null) {
				return false;
			}

			int textLength = text.length();
			int prefixLength = prefix.length();
			if (textLength < prefixLength) {
				return false;
			}
			for (int i = prefixLength - 1; i >= 0; i--) {
				if(Character.toLowerCase(prefix.charAt(i)) != Character.toLowerCase(text.charAt(i))){
					return false;
				}
			}
			return true;
		}	
		
		/**
		 * An item passes three gates: it belongs to the current repository, it is not excluded,
		 * and its name matches in the right position. Without a leading space in the pattern only
		 * the whole name may match; with a leading space only a later word may match.
		 */
		public boolean matchItem(Object item) {
			String text= null;
			ContributorDialogItem cdi= (ContributorDialogItem) item;
			// the item must belong to the current repository
		    if (cdi.getRepositoryURL() != null) {
		        // A single trailing slash is ignored on both URLs, so "repo/" and "repo" compare
		        // equal.
		        String cdiRepo = cdi.getRepositoryURL().trim();
		        String currentRepo = fTeamRepository.getRepositoryURI().trim();
		        if ( cdiRepo.endsWith("/") && cdiRepo.length() > 1) { //$NON-NLS-1$
		        	cdiRepo = cdiRepo.substring(0, cdiRepo.length()-1);
		        }
		        if ( currentRepo.endsWith("/") && currentRepo.length() > 1) { //$NON-NLS-1$
		        	currentRepo = currentRepo.substring(0,currentRepo.length()-1);
		        }
		        if (!cdiRepo.equals(currentRepo)) {
		            return false;
		        }			    
		    }
		
			// Excluded contributors are those passed to the constructor plus those already added
			// in the multi-selection table.
			if (fFilteredContributors != null) {
				for (Iterator iter= fFilteredContributors.iterator(); iter.hasNext();) {
					String filteredUUID = (String) iter.next();
					if (filteredUUID.equals(cdi.getContributorId())) {
						return false;
					}
				}
			}
			
			// The plain contributor name is preferred, so team names in the label do not take part
			// in matching.
			if (cdi.getContributorName() != null) {
				text = cdi.getContributorName();
			} else {
				text = cdi.getLabel();
			}
			// A pattern starting with a Unicode space separator switches to last-name search.
			boolean lastNameSearch= getPattern().length() > 0 && Character.getType(getPattern().charAt(0)) == Character.SPACE_SEPARATOR;
			// Each pass drops the text before the first space and trims: "Ann Bo Lee" is tried as
			// "Ann Bo Lee", then "Bo Lee", then "Lee". Without last-name search a match on a later
			// pass returns false at once; with it, a match on the first pass is ignored.
			for (int i= 0; i != -1; i= indexOfFirstSpace(text)) {
				text= trimWhitespace(text.substring(i));
				if (matches(text)) {
					if (!lastNameSearch) {
						if (i == 0) {
							return true;
						}
						// We are searching only first names
						return false;
					} else {
						if (i != 0) {
							return true;
						}
					}
					
				}
			}
			return false;
		}
	}

	/**
	 * Besides String.trim, strips leading and trailing Unicode space separators such as the
	 * no-break space, which trim does not remove.
	 */
	private String trimWhitespace(String text) {
		text= text.trim();
		int start= 0;
		char[] chars= text.toCharArray();
		for (int i= 0; i < chars.length && Character.getType(chars[i]) == Character.SPACE_SEPARATOR; i++) {
			start++;
		}
		int end= text.length();
		// The backward scan stops before index 0, so it never removes the first character.
		for (int i= chars.length - 1; i > 0 && Character.getType(chars[i]) == Character.SPACE_SEPARATOR; i--) {
			end--;
		}
		return text.substring(start, end);
	}

	/**
	 * Only Unicode space separators count, so tabs are not split points.
	 */
	private int indexOfFirstSpace(String text) {
		char[] chars= text.toCharArray();
		for (int i= 0; i < chars.length; i++) {
			if (Character.getType(chars[i]) == Character.SPACE_SEPARATOR) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Renders a ContributorDialogItem as its detail label and passes through the String count
	 * message that refreshDetails sets for several selected items.
	 */
	private static class ContributorDetailsLabelProvider extends LabelProvider {
		
		public String getText(Object element) {
			if (element instanceof ContributorDialogItem) {
				return ((ContributorDialogItem) element).getDetailLabel();
			} else if (element instanceof String) {
				return (String) element;
			}
			return null;
		}
		
	}
	
	/**
	 * Keeps three layers: items, the unsorted matches filled by jobs and the collector;
	 * lastSortedItems, a sorted copy; and lastFilteredItems, the prepared rows with separators
	 * that the virtual table reads and that reloadCache replaces as a whole.
	 */
	private class ContentProvider implements IStructuredContentProvider, ILazyContentProvider {

		private ContributorSelectionHistory selectionHistory;

		/**
		 * A synchronized set, so jobs and the UI thread can add and read concurrently and an item
		 * delivered twice is held once, as its equals defines.
		 */
		private Set items= Collections.synchronizedSet(new HashSet(2048));

		private List filters;

		private List lastFilteredItems= new ArrayList();
		// synchronization on this.lastSortedItems
		private List lastSortedItems= Collections.synchronizedList(new ArrayList(2048));

		/**
		 * Set by reset and stopReloadingCache, cleared at the start of reloadCache, and checked
		 * after the filtered items are built.
		 */
		private boolean reset;

		public ContentProvider() {
			// Empty constructor
		}

		public boolean hasItems() {
			return !items.isEmpty();
		}
		
		public void setSelectionHistory(ContributorSelectionHistory selectionHistory) {
			this.selectionHistory= selectionHistory;
		}

		public ContributorSelectionHistory getSelectionHistory() {
			return selectionHistory;
		}
		
		/**
		 * Clears both the matches and the sorted copy; the displayed rows stay until the next
		 * reloadCache.
		 */
		public void reset() {
			reset= true;
			items.clear();
			lastSortedItems.clear();
		}
		
		/**
		 * Keeps non-history items that match the new filter and re-adds history entries that
		 * match; with a null filter every non-history item goes and every history entry is kept.
		 */
		public void resetItems(ItemsFilter itemsFilter) {
			List oldItems= new ArrayList(items);
			items.clear();
			for (Iterator iterator= oldItems.iterator(); iterator.hasNext();) {
				Object item= iterator.next();
				if (itemsFilter != null && !isHistoryElement(item) && itemsFilter.matchItem(item)) {
					items.add(item);
				}
			}
			if (selectionHistory != null) {
				Object[] historyItems= selectionHistory.getHistoryItems();
				for (int i= 0; i < historyItems.length; i++) {
					Object item= historyItems[i];
					if (itemsFilter == null || itemsFilter.matchItem(item)) {
						items.add(item);

					}
				}
			}
		}

		public void stopReloadingCache() {
			reset= true;
		}

		/**
		 * Items delivered for a filter other than the current one by identity are dropped; a null
		 * filter accepts everything.
		 */
		public void add(Object item, ItemsFilter itemsFilter) {
			
			if (itemsFilter != getFilter()) {
				return;
			}
	
			if (itemsFilter != null) {
				if (itemsFilter.matchItem(item)) {
					items.add(item);
				}
			} else {
				items.add(item);
			}
		}

		/**
		 * History entries are added only while the given filter is still current.
		 */
		public void addHistoryItems(ItemsFilter itemsFilter) {
			if (selectionHistory != null) {
				Object[] items= selectionHistory.getHistoryItems();
				for (int i= 0; i < items.length; i++) {
					Object item= items[i];
					if (itemsFilter == getFilter() && itemsFilter != null
							&& itemsFilter.matchItem(item)) {
						this.items.add(item);
					}
				}
			}
		}

		public void refresh() {
			scheduleRefresh();
		}

		/**
		 * Entries always leave the history, but with a non-empty pattern they stay in the visible
		 * items; the sorted copy is then resorted.
		 */
		public void removeHistoryElements(List itemsToRemove) {
			Object item;
			for(Iterator it= itemsToRemove.iterator(); it.hasNext();){
				item= it.next();
				if (selectionHistory != null) {
					selectionHistory.remove(item);
				}
				// With an active pattern the entry stays listed among the current matches.
				if(	getFilter() != null && getFilter().getPattern().length() != 0){
					continue;
				}
				items.remove(item);
				lastSortedItems.remove(item);
			}
			synchronized (lastSortedItems) {
				Collections.sort(lastSortedItems, getHistoryComparator());
			}
		}
		
		/**
		 * Records the entries in the history, then removes from the visible items those the
		 * current filter does not match, or all of them when there is no filter, resorts and
		 * schedules a refresh.
		 */
		public void addHistoryElements(List itemsToAdd) {
			if (selectionHistory != null) {
				selectionHistory.accessed(itemsToAdd);
			}
			for (Iterator it= itemsToAdd.iterator(); it.hasNext();) {
				Object item= it.next();
				// Entries matching the current filter stay, so an entry just added to history
				// remains visible.
				if(	getFilter() != null && getFilter().matchItem(item)){
					continue;
				}
				items.remove(item);
				lastSortedItems.remove(item);
			}
			synchronized (lastSortedItems) {
				Collections.sort(lastSortedItems, getHistoryComparator());
			}
			refresh();
		}

		/**
		 * A dialog item's own history flag decides first; other objects count as history when the
		 * history contains them.
		 */
		public boolean isHistoryElement(Object item) {
			if (item instanceof ContributorDialogItem) {
				return ((ContributorDialogItem) item).isHistoryItem();
			}
			if (selectionHistory != null) {
				return selectionHistory.contains(item);
			}
			return false;
		}

		public void loadHistory(IMemento memento) {
			if (selectionHistory != null) {
				selectionHistory.load(memento);
			}
		}

		public void saveHistory(IMemento memento) {
			if (selectionHistory != null) {
				selectionHistory.save(memento);
			}
		}

		/**
		 * The sorted copy is rebuilt only when its size differs from items; the remove and add
		 * methods keep both in step by removing from both and resorting.
		 */
		private Object[] getSortedItems() {
			if (lastSortedItems.size() != items.size()) {
				synchronized (lastSortedItems) {
					lastSortedItems.clear();
					lastSortedItems.addAll(items);
					Collections.sort(lastSortedItems, getHistoryComparator());
				}
			}
			return lastSortedItems.toArray();
		}

		/**
		 * The snapshot becomes the reusable result only if the filter is still current, so a
		 * cancelled or superseded query cannot overwrite it.
		 */
		public void rememberResult(ItemsFilter itemsFilter) {
			List itemsList= Collections.synchronizedList(Arrays.asList(getSortedItems()));
			if (itemsFilter == getFilter()) {
				lastCompletedFilter= itemsFilter;
				lastCompletedResult= itemsList;
			}
		}

		/**
		 * Returns the prepared rows regardless of input, so refresh and the item count always see
		 * the same list.
		 */
		public Object[] getElements(Object inputElement) {
			return lastFilteredItems.toArray();
		}

		public void dispose() {

		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

		/**
		 * Virtual table callback; an index beyond the prepared rows yields a null element.
		 */
		public void updateElement(int index) {
			list.replace(lastFilteredItems.size() > index ? lastFilteredItems.get(index) : null, index);
		}

		/**
		 * The prepared rows are replaced even when reset was set during the build; only the
		 * progress monitor is finished either way.
		 */
		public void reloadCache(IProgressMonitor monitor) {
			reset= false;
			if (monitor != null) {
				monitor.beginTask(Messages.ContributorSelectionBlock_49, 100);
			}
			lastFilteredItems= Arrays.asList(getFilteredItems(list.getInput(), monitor != null ? new SubProgressMonitor(monitor, 100) : null));
			if (reset || (monitor != null && monitor.isCanceled())) {
				if (monitor != null) {
					monitor.done();
				}
				return;
			}
			if (monitor != null) {
				monitor.done();
			}
		}

		/**
		 * Sorts the matches with history first, runs the added viewer filters, then inserts the
		 * separator at the first non-history item and adds a closing separator when needed.
		 */
		protected Object[] getFilteredItems(Object parent, IProgressMonitor monitor) {
			int ticks= 100;
			if (monitor != null) {
				monitor.beginTask(Messages.ContributorSelectionBlock_50, ticks);
				if (filters != null) {
					// Progress is split evenly among sorting, each filter and the final pass: with
					// two filters each gets 100 / 4 = 25 ticks.
					ticks /= filters.size() + 2;
				}
				else
					ticks /= 2;
			}

			Object[] filteredElements= getSortedItems();

			if (monitor != null) {
				monitor.worked(ticks);
			}
			if (filters != null && filteredElements != null) {
				for (Iterator iter= filters.iterator(); iter.hasNext();) {
					ViewerFilter f= (ViewerFilter) iter.next();
					filteredElements= f.filter(list, parent, filteredElements);
					if (monitor != null) {
						monitor.worked(ticks);
					}
				}
			}
			if (filteredElements == null || (monitor != null && monitor.isCanceled())) {
				if (monitor != null) {
					monitor.done();
				}
				return new Object[0];
			}
			// The separator is renamed to its default text for each build before any case renames
			// it again.
			ArrayList preparedElements= new ArrayList();
			boolean hasHistory = false;
			itemsListSeparator.setName(Messages.ContributorSelectionBlock_0);

			// Because history sorts first, history is only present when the first element is a
			// history entry.
			if (filteredElements.length > 0) {
				if (isHistoryElement(filteredElements[0])) {
					hasHistory= true;
				}
			}

			// One tick per reportEvery items in the final pass: 500 items over 25 ticks report
			// every 20 items; fewer items than ticks report nothing.
			int reportEvery= filteredElements.length / ticks;
			for (int i= 0; i < filteredElements.length; i++) {
				Object item= filteredElements[i];
				if (hasHistory && !isHistoryElement(item)) {
					if(fMaximumReached != -1){
						itemsListSeparator.setName(NLS.bind(Messages.ContributorSelectionBlock_26, Integer.toString(fMaximumReached)));
					}
					preparedElements.add(itemsListSeparator);
					hasHistory= false;
				}
				preparedElements.add(item);

				if (monitor != null && reportEvery != 0 && (i + 1) % reportEvery == 0) {
					monitor.worked(1);
				}
			}
			// Before a search, a closing separator marks an all-history list or an empty one;
			// after a search it marks only an all-history list.
			if (!fSearched) {
				if (hasHistory){
					itemsListSeparator.setName(Messages.ContributorSelectionBlock_27);
					preparedElements.add(itemsListSeparator);
				} else if(filteredElements.length == 0) {
					itemsListSeparator.setName(Messages.ContributorSelectionBlock_30);
					preparedElements.add(itemsListSeparator);
				}
			} else {
				if (hasHistory){					
					itemsListSeparator.setName(Messages.ContributorSelectionBlock_27);
					preparedElements.add(itemsListSeparator);
				}

			}
			
			if (monitor != null) {
				monitor.done();
			}
			return preparedElements.toArray();
		}

		/**
		 * Filters are applied in the order added, each on the output of the previous one.
		 */
		public void addFilter(ViewerFilter filter) {
			if (filters == null) {
				filters= new ArrayList();
			}
			filters.add(filter);
		}

	}

	/**
	 * With a camel-case pattern, items whose name starts with the raw pattern sort before the
	 * others; within a group the item comparator decides.
	 */
	private class CamelCaseComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			int leftCategory = getCamelCaseCategory(o1);
			int rightCategory = getCamelCaseCategory(o2);
			if (leftCategory < rightCategory) {
				return -1;
			} else if (leftCategory > rightCategory) {
				return 1;
			}
			return getItemsComparator().compare(o1, o2);
		}

		/**
		 * Category 0 when there is no filter, the pattern is not camel case, or the name starts
		 * with the pattern; 1 otherwise.
		 */
		private int getCamelCaseCategory(Object item) {
			if (getFilter() == null) {
				return 0;
			}
			if (!getFilter().isCamelCasePattern()) {
				return 0;
			}
			return getFilter().matchesRawNamePattern(item) ? 0 : 1;
		}
	}

	/**
	 * History entries sort before all other items; items of the same kind fall through to the
	 * camel-case comparator.
	 */
	private class HistoryComparator implements Comparator {

		private CamelCaseComparator camelCaseComparator;

		public HistoryComparator() {
			camelCaseComparator = new CamelCaseComparator();
		}

		/**
		 * The magnitude of -2 and 2 carries no meaning; only the sign matters to the sort.
		 */
		public int compare(Object o1, Object o2) {
			if ((isHistoryElement(o1) && isHistoryElement(o2)) || (!isHistoryElement(o1) && !isHistoryElement(o2))) {
				return camelCaseComparator.compare(o1, o2);
			} else if (isHistoryElement(o1)) {
				return -2;
			} else if (isHistoryElement(o2)) {
				return 2;
			} else {
				return 0;
			}
		}
	}

	public Control getPatternControl() {
		return pattern;
	}

	/**
	 * Removes the selected contributors from the added list.
	 */
	private void removePressed() {
		IStructuredSelection selection= (IStructuredSelection) fAddedViewer.getSelection();
		List selected= selection.toList();
		fAdded.removeAll(selected);
		for (Iterator iterator= selected.iterator(); iterator.hasNext();) {
			ContributorDialogItem item = (ContributorDialogItem) iterator.next();
			fFilteredContributors.remove(item.getContributorId());
		}
		// Reset the cached filter result so that the removed contributors
		// are no longer filtered out
		lastCompletedFilter = null;
		lastCompletedResult = null;
		refreshForAddedViewerChanges();
		if (fAdded.isEmpty()) {
			setPageComplete(false);
		}
	}

	/**
	 * Re-filtering hides newly added contributors and shows removed ones again; focus returns to
	 * the pattern with its text selected so the next name can be typed over it.
	 */
	private void refreshForAddedViewerChanges() {
		fAddedViewer.refresh();
		reapplyFilter();

		Text patternControl= (Text) getPatternControl();
		patternControl.forceFocus();
		patternControl.selectAll();
	}
	
	/**
	 * Adds the selected contributors to the added list.
	 */
	private void addPressed() {
		List selected= new ArrayList();
		boolean invalidRemoved= getSelectedItems(true, selected);

		if(selected.isEmpty() || invalidRemoved){
			return;
		}
		
		// A cached result need not be dropped here, because replayed items pass through matchItem
		// again and are excluded there.
		fAdded.addAll(selected);
		for (Iterator iterator= selected.iterator(); iterator.hasNext();) {
			ContributorDialogItem item = (ContributorDialogItem) iterator.next();
			fFilteredContributors.add(item.getContributorId());
		}
		
		refreshForAddedViewerChanges();
		setPageComplete(true);		
	}

	private void setPageComplete(boolean complete) {
		fBlockContainer.setPageComplete(complete);		
	}

	/**
	 * With nothing added, a double click on a valid selection finishes the container; otherwise it
	 * acts as Add.
	 */
	protected void handleDoubleClick() {
		if (fAdded.isEmpty()) {
			List selected= new ArrayList();
			boolean invalidRemoved=getSelectedItems(true, selected);
			if (selected.isEmpty() || invalidRemoved) {
				return;
			}
			fBlockContainer.finish();
		} else {
			addPressed();
		}
	}

	public boolean isShowingArchived() {
		return this.fIncludeArchived;
	}

	/**
	 * Replaces the current filter that ContentProvider compares incoming items against.
	 */
	public void setFilter(ItemsFilter filter) {
		this.filter = filter;
	}

	public ItemsFilter getFilter() {
		return filter;
	}

	/**
	 * The open-editors and archived flags are always written; the history is written only when it
	 * is enabled.
	 */
	public void storeBlockSettings(IDialogSettings settings) {
		settings.put(TEAM_CONTRIBUTOR_SELECTION_DIALOG_OPEN_EDITORS, openEditorsOnFinish());

		settings.put(TEAM_CONTRIBUTOR_SELECTION_DIALOG_INCLUDE_ARCHIVED, isShowingArchived());

		if (!fIncludeHistory) {
			return;
		}
		XMLMemento memento= XMLMemento.createWriteRoot("History"); //$NON-NLS-1$
		
		// Hidden archived entries are put back into the history before saving so they survive to
		// the next session.
		getSelectionHistory().accessed(fFilteredHistoryItems);
		contentProvider.saveHistory(memento);
		StringWriter writer= new StringWriter();
		try {
			memento.save(writer);
			settings.put(HISTORY_SETTINGS, writer.getBuffer().toString());
		} catch (IOException e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "org.eclipse.ui", IStatus.ERROR, Messages.ContributorSelectionBlock_51, e)); //$NON-NLS-1$
		}
	}
	
	/**
	 * Marks searched mode and disables the field and button; refresh re-enables the field once
	 * fetching ends, and the container's default button is restored.
	 */
	private void doSearch() {
		fSearchButton.setEnabled(false);
		fSearched= true;
		pattern.setEnabled(false);
		// During a running fetch no new filter is applied; the running query already picks up
		// fLastFilter.
		if (!fFetching) {
			applyFilter();
		}
		fSearchButton.getShell().setDefaultButton(fBlockContainer.getDefaultButton());
	}

	public void setTeamRepository(ITeamRepository teamRepository) {
		this.fTeamRepository = teamRepository;
	}

	/**
	 * False when the checkbox was not created.
	 */
	public boolean openEditorsOnFinish() {
		boolean openEditors= false;
		if (fOpenEditors != null) {
			openEditors= fOpenEditors.getSelection();
		}
		return openEditors;
	}
	
	public boolean isSearching() {
		return fFetching;
	}
	
	/**
	 * Cancels the same jobs as dispose but keeps the resource manager, so the block stays usable.
	 */
	public void cancelSearch() {
		filterJob.cancel();
		refreshCacheJob.cancel();
		refreshProgressMessageJob.cancel();
		fUpdateTeamAreaNamesJob.cancel();
	}

	/**
	 * Adds team area names to fetched contributors after a query. Only items whose fContributors
	 * entry is an IContributor are looked up, so external users and history entries not fetched in
	 * this session keep their labels.
	 */
	private class UpdateTeamAreaNamesJob extends Job {
		
		public UpdateTeamAreaNamesJob() {
			super(Messages.ContributorSelectionBlock_63);
			setSystem(true);
		}

		protected final IStatus run(IProgressMonitor monitor) {
            monitor.beginTask(Messages.ContributorSelectionBlock_64, 1000);
            try {
				if (monitor.isCanceled())
					return Status.OK_STATUS;
            	// Works on the sorted items as they are when the job starts; items added later are
            	// not relabelled by this run.
            	Object[] dialogItems = contentProvider.getSortedItems();
            	if (dialogItems != null && dialogItems.length > 0) {

            		List contributorItemIds= new ArrayList();
            		// Ids are collected in sorted order, so the top of the list is relabelled
            		// first.
            		for (Object dialogItem : dialogItems) {
            			if (dialogItem instanceof ContributorDialogItem) {
            				String contributorId = ((ContributorDialogItem)dialogItem).getContributorId();
							Object selected= fContributors.get(contributorId);
							if (selected instanceof IContributor) {
								contributorItemIds.add(((IContributor)selected).getItemId().getUuidValue());		
							}
            			}
            		}
            		if (contributorItemIds.size() > 0) {
            			// Batch count is size / 10 + 1: 25 ids give 3 batches of 10, 10 and 5; 20
            			// ids also give 3, and the empty third batch is skipped. Each batch gets
            			// 1000 / 3 = 333 ticks.
            			int processingTimes = contributorItemIds.size() / PROCESSING_BATCH_SIZE + 1;
            			for (int i = 0; i < processingTimes; i++) {
            				if (monitor.isCanceled())
            					return Status.OK_STATUS;

            				List processingIds = new ArrayList();

            				for (int j = 0; j < PROCESSING_BATCH_SIZE; j++) {
            					int index = PROCESSING_BATCH_SIZE * i + j;
            					if (index == contributorItemIds.size())
            						break;
            					processingIds.add(contributorItemIds.get(index));
            				}
            				if (processingIds.size() > 0) {
            					HashMap contributorToTeamAreaNames = determineContributorTeamAreas((String[])processingIds.toArray(new String[processingIds.size()]), 
            							new SubProgressMonitor(monitor, 1000 / processingTimes));

            					// Every dialog item is checked against each batch's map, and the
            					// list is refreshed after each batch that returned names.
            					if (contributorToTeamAreaNames != null && contributorToTeamAreaNames.size() > 0) {
            						for (Object dialogItem : dialogItems) {
            							if (dialogItem instanceof ContributorDialogItem) {
            								String contributorId = ((ContributorDialogItem)dialogItem).getContributorId();
            								Object selected= fContributors.get(contributorId);
            								if (selected instanceof IContributor) {
            									UUID contributorItemId = ((IContributor)selected).getItemId();
            									if (contributorToTeamAreaNames.containsKey(contributorItemId)) {
            										((ContributorDialogItem)dialogItem).setLabel(getContributorLabel(contributorToTeamAreaNames, ((IContributor)selected)));
            									}
            								}
            							}
            						}
			            			contentProvider.refresh();
            					}
            				}
            			}
            		}
                }
				return Status.OK_STATUS;
			} catch (TeamRepositoryException x) {
				ProcessRCPUIPlugin.getDefault().log(Messages.ContributorSelectionBlock_61, x);
				return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", IStatus.ERROR, Messages.ContributorSelectionBlock_62, x); //$NON-NLS-1$
			} catch (OperationCanceledException o) {
				return Status.CANCEL_STATUS;
			} finally {
				monitor.done();
			}
		}
	}
}
