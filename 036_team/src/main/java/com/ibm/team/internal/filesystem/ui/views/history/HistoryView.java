/*
 * Shows the history of an input (a versionable item, a component, or a workspace or baseline
 * configuration) as a paged table of history entries. A second pane can list the states of the
 * focus item inside the selected change set. setInput adapts the incoming object to an
 * AbstractHistoryViewInput. inputChanged resets columns, listeners and actions, then updateInput
 * builds the query that fills the paged table. Slow work runs on the site's operation runner and
 * posts results back to the display thread: fetching states, finding the highlighted row,
 * resolving flow targets and registering the commit listener. Listeners on repositories,
 * connections, preferences and the active editor trigger refreshes, and dispose detaches them.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ICopyFileAreaEvent;
import com.ibm.team.filesystem.client.ICopyFileAreaListener;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.SearchForBaselinesAction;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.SearchForChangeSetsAction;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeSetNodeUtil;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.CopyChangeSetWebURLAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenRemoteFileAction;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.editor.PartUtil;
import com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.operations.LiveAnnotateUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.ChangeSetSelectionTester;
import com.ibm.team.internal.filesystem.ui.adapters.IChangeSetSelector;
import com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.GraphicalBaselinesEditor;
import com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines.GraphicalBaselinesEditorInput;
import com.ibm.team.internal.filesystem.ui.labelproviders.DateLabelProvider;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.internal.filesystem.ui.views.history.actions.CompareHistoryFilesAction;
import com.ibm.team.internal.filesystem.ui.views.history.actions.CompareHistoryWithLocalWorkspaceAction;
import com.ibm.team.internal.filesystem.ui.views.history.actions.CompareWithLocalFileAction;
import com.ibm.team.internal.filesystem.ui.views.history.actions.SwitchHistoryInputAction;
import com.ibm.team.internal.filesystem.ui.views.history.columns.AddedByColumn;
import com.ibm.team.internal.filesystem.ui.views.history.columns.BaselineDescriptionColumn;
import com.ibm.team.internal.filesystem.ui.views.history.columns.CommentColumn;
import com.ibm.team.internal.filesystem.ui.views.history.columns.CreatorColumn;
import com.ibm.team.internal.filesystem.ui.views.history.columns.DateAddedColumn;
import com.ibm.team.internal.filesystem.ui.views.history.columns.DateModifiedColumn;
import com.ibm.team.internal.filesystem.ui.views.history.columns.IHistoryViewColumn;
import com.ibm.team.internal.filesystem.ui.views.history.columns.MergesColumn;
import com.ibm.team.internal.filesystem.ui.views.history.columns.PlannedForColumn;
import com.ibm.team.internal.filesystem.ui.views.history.columns.VersionIdColumn;
import com.ibm.team.internal.filesystem.ui.views.history.entries.BaselineHistoryEntry;
import com.ibm.team.internal.filesystem.ui.views.history.entries.VersionableHistoryEntry;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.BaselineConfigurationHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.BaselinesInRepositoryHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.BaselinesInWorkspaceHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.VersionableInBaselineHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.VersionableInRepositoryHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.VersionableInWorkspaceHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.WorkspaceConfigurationHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.queries.ConfigurationHistoryViewQuery;
import com.ibm.team.internal.filesystem.ui.views.history.queries.VersionableHistoryViewQuery;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.SimpleLocalSelectionTargetAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.core.preferences.RecursivePreferenceListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.menus.AbstractActionExt;
import com.ibm.team.repository.rcp.ui.internal.menus.CheckAction;
import com.ibm.team.repository.rcp.ui.internal.menus.IActionExt;
import com.ibm.team.repository.rcp.ui.internal.menus.IMenuExt;
import com.ibm.team.repository.rcp.ui.internal.menus.MenuExt;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;
import com.ibm.team.repository.rcp.ui.internal.menus.SeparatorExt;
import com.ibm.team.repository.rcp.ui.internal.parts.PreferencesInputFactory;
import com.ibm.team.repository.rcp.ui.internal.query.PagedTable;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.utils.IRunnableWithSelection;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.DelegatingLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRefreshable;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.internal.viewers.TableViewerColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IContextMenuHandler;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.IMenuProvider;
import com.ibm.team.repository.rcp.ui.parts.IPartSiteServices;
import com.ibm.team.repository.rcp.ui.parts.IReusablePart;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.wizards.IRunnableWithResult;
import com.ibm.team.repository.rcp.ui.wizards.WizardUtil;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopyFactory;
import com.ibm.team.repository.rcp.ui.workingcopy.WorkingCopies;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.events.ICommitEvent;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.changenodes.IChangeNode;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.revisions.IRevisionRulerColumn;
import org.eclipse.jface.text.revisions.IRevisionRulerColumnExtension;
import org.eclipse.jface.text.revisions.Revision;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.IViewerLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The part owns the whole UI of the history pane. The constructor builds it and calls setInput
 * last, so every column, action and listener must exist before the first input is applied.
 */
public class HistoryView extends AbstractPart implements IRefreshable, IReusablePart, IMenuProvider {
	/**
	 * Context menu id for the state table, registered in createStateSection.
	 */
	private static final String HISTORY_MENU_STATES_ID = "com.ibm.team.filesystem.history.states"; //$NON-NLS-1$
	/**
	 * Context menu id for the history table, registered in the constructor when a context menu
	 * handler is available.
	 */
	public static final String HISTORY_MENU_ID = "com.ibm.team.filesystem.history"; //$NON-NLS-1$

	/**
	 * Preference key for how many entries a query asks for; updateInput reads it with
	 * DEFAULT_COUNT (100) as fallback and passes the value to createQuery.
	 */
	public static final String COUNT = "count"; //$NON-NLS-1$
    public static final int DEFAULT_COUNT = 100;
    
    /**
     * Values stored under DOUBLECLICKACTION and read by openHandler on each double-click; the
     * handler's fallback is HISTORY_ACTION_COMPARE.
     */
    public static final int HISTORY_ACTION_COMPARE_WITH_LOCAL = 2;
    public static final int HISTORY_ACTION_COMPARE = 1;
    public static final int HISTORY_ACTION_OPEN = 0;
    public static final String DOUBLECLICKACTION = "doubleclickaction"; //$NON-NLS-1$
    
    public static final String FILE_HISTORY_ALGORITHM = "filehistoryalgorithm"; //$NON-NLS-1$
    public static final int ALGORITHM_NEW_SERVER_SIDE_HISTORY = 0;
    public static final int ALGORITHM_SERVER_SIDE_HISTORY = 1;
    public static final int DEFAULT_HISTORY_ALGORITHM = ALGORITHM_SERVER_SIDE_HISTORY;
    
    /**
     * Preference key for showing the state pane; with the default of false the history section is
     * maximized and the state pane is hidden.
     */
    public static final String STATES = "states"; //$NON-NLS-1$
    public static final boolean HISTORY_STATES_DEFAULT = false;
    
    /**
     * The boolean stored under this key is the hiding flag itself. toggleBaselinesAction writes it
     * as the inverse of its checked state, so true means baselines are hidden.
     */
    public static final String IS_HIDING_BASELINES = "showBaselines"; //$NON-NLS-1$
    public static final boolean IS_HIDING_BASELINES_DEFAULT = false;
    
	/**
	 * Orientation values persisted in the UI plug-in preference prefs_history_view_orientation and
	 * mapped by setOrientation to SWT.VERTICAL or SWT.HORIZONTAL for the sash form.
	 */
	static final int VIEW_ORIENTATION_VERTICAL = 0;
	static final int VIEW_ORIENTATION_HORIZONTAL = 1;
	
    /**
     * Preference key applied in updateInput to VersionableHistoryViewQuery through
     * setSearchIntermediates; other query types ignore it.
     */
    public static final String SEARCH_INTERMEDIATE = "searchIntermediateChangeSet"; //$NON-NLS-1$
    public static final boolean HISTORY_SEARCH_INTERMEDIATE_DEFAULT = false;
	
	/**
	 * Background job that computes the change nodes of the focus item within one entry's change
	 * set, marks their deleted-content status and publishes them into the state table's input on
	 * the given realm.
	 */
	public class UpdateStatesJob extends RepositoryOperation {
        /**
         * Realm of stateEntryInput; the computed nodes are written to the set only through this
         * realm.
         */
        private final Realm realm;
        private final VersionableHistoryEntry entry;
        public UpdateStatesJob(Realm realm, VersionableHistoryEntry entry) {
            this.realm = realm;
            this.entry = entry;
        }

        @Override
        public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
            // Reads the view's current input at run time, not at creation; with no focus item the
            // job returns and the state table keeps its previous rows.
            if (input.getFocusItem() == null)
                return ;
            
            final IVersionableHandle versionable = (IVersionableHandle)input.getFocusItem().getItem().toHandle();
            final IChangeSet changeSet = entry.getChangeSet().getChangeSet();
            final ITeamRepository repo = entry.getRepository();
            // Two units of work, one for each server round trip below.
            SubMonitor progress = SubMonitor.convert(monitor, 2);
            // Fetches the nodes describing how the focus versionable changed inside the change
            // set, resolved against the input's namespace.
            final List<ChangeNode> changeNodes =  ChangeSetNodeUtil.getChangeNodes(changeSet, versionable, repo, input.getNamespace(), progress.newChild(1));
            
            // The list is reversed in place before the deleted-content lookup; on screen the state
            // table still orders rows by descending node index through its sorter, not by list
            // order.
            Collections.reverse(changeNodes);
            
            // Second call fills in whether each node's content was deleted, producing the list
            // that is published.
            final List<ChangeNode> updatedChangeNodes = ChangeSetNodeUtil.getContentDeletedStatus(repo, changeNodes, progress.newChild(1));
           
            // The set is replaced on its realm rather than from the job thread, so the state
            // viewer sees the change on the thread it expects.
            realm.asyncExec(new Runnable() {
                public void run() {
                    stateEntryInput.setContents(updatedChangeNodes);
                }
            });
        }
    }
    
    /**
     * Menu entry that only hosts the orientation submenu; its run does nothing. addMenuEntries
     * creates it and sets its visibility, and the sash form's setMaximizedControl override updates
     * it.
     */
    public class LayoutAction extends AbstractActionExt {
        
        /**
         * Submenu holding the two ToggleOrientationAction entries, assigned in addMenuEntries.
         */
        private IMenuExt menuExt;

        public LayoutAction() {
            super(Messages.HistoryView_layoutOrientationLabel);
        }
    
        public int getStyle() {
            return 64;
        }
    
        public void setSubMenu(IMenuExt menuExt) {
            this.menuExt = menuExt;
        }

        public IMenuExt getSubmenu() {
            return menuExt;
        }
    
        public void run() {
        }
        
        public void setEnabled(boolean isEnabled) {
            super.setEnabled(isEnabled);
            
        }
        
        public void setVisible(boolean isVisible) {
            super.setVisible(isVisible);
        }

    }
    
    /**
     * One entry per orientation in the layout submenu. It reports itself selected when the view's
     * orientation matches and switches the view to its orientation when run.
     */
    private class ToggleOrientationAction extends AbstractActionExt {
    	 
		private final int actionOrientation;

		/**
         * Creates an action that switches the view to the given orientation.
         *
         * @param orientation the orientation.
         */
        public ToggleOrientationAction(final int orientation) {
            // The label is chosen right below from the orientation; any value other than
            // horizontal receives the vertical label.
            super(""); //$NON-NLS-1$
            if (orientation == VIEW_ORIENTATION_HORIZONTAL)
                setText(Messages.HistoryView_horizontalOrientationLabel);
            else
                setText(Messages.HistoryView_verticalOrientationLabel);
            actionOrientation = orientation;
        }
        
        public int getStyle() {
            return 16;
        }
        
        /**
         * Selection is derived from the view each time instead of being stored, so the two entries
         * can never both appear selected.
         */
        public boolean getSelection() {
    		if (getOrientation() == actionOrientation)
    			return true;
    		else
    			return false;
        }

        /**
         * Running the entry for the orientation already in use does nothing; otherwise
         * setOrientation changes the sash and saves the choice.
         */
        public void run() {
        	if (getOrientation() != actionOrientation) {
        		final int orientation = actionOrientation;
        		setOrientation(orientation);
        	}
        }


    }
    
	/**
	 * Double-click handler for history rows. The action comes from the DOUBLECLICKACTION
	 * preference at the moment of the click, so a changed preference applies without rebuilding
	 * the view; values other than 0, 1 and 2 do nothing.
	 */
	private IRunnableWithSelection openHandler = new IRunnableWithSelection() {
        
        public void run(Object selection, Shell targetShell) {
            // The viewer holds IHistoryEntry rows, so the selected object is cast directly.
            IHistoryEntry entry = (IHistoryEntry)selection;
            switch (prefs.getInt(DOUBLECLICKACTION, HISTORY_ACTION_COMPARE)) {
            case HISTORY_ACTION_COMPARE_WITH_LOCAL:
                doCompareWithLocal(entry);
                break;
            case HISTORY_ACTION_COMPARE:
                doCompare(entry);
                break;
            case HISTORY_ACTION_OPEN:
                doOpen(entry);
                break;
            }
           
        }
    };
    
    /**
     * Double-clicking a state row opens the file content of that change node through doOpenState.
     */
    private IRunnableWithSelection doubleClickStateHandler = new IRunnableWithSelection() {
    	
		public void run(Object selectedObject, Shell targetShell) {
			IChangeNode node = (IChangeNode)selectedObject;
			doOpenState(node, targetShell);
		}
	};
    
    /**
     * Viewer of the paged table; its selection drives the state pane, copy actions and the site's
     * selection provider.
     */
    private SimpleTableViewer<IHistoryEntry> viewer;
    /**
     * Repository the "state" and "content_deleted" listeners are registered on. inputChanged moves
     * them when the input's repository changes, and dispose removes them.
     */
    private ITeamRepository server;
    private IAction copyAction;
    private IAction copyWebURLAction;
    
	private PushAction preferencesAction;
    private SwitchHistoryInputAction showAllStatesAction;
    private SwitchHistoryInputAction showBiggerInputAction;
    private CheckAction toggleBaselinesAction;
    private SwitchHistoryInputAction showIncomingCollaboratorStreamHistory;
    private SwitchHistoryInputAction showOutgoingCollaboratorStreamHistory;
    private SwitchHistoryInputAction showBaselineDiagramAction;
    private CheckAction showItemStatesAction;
    /**
     * Watches prefs and its children; attached in the constructor and detached in dispose before
     * the node is flushed.
     */
    private RecursivePreferenceListener preferenceListener;
    /**
     * Configuration-scope node returned by getConfigPrefs; holds count, double-click, states,
     * baselines and search preferences.
     */
    private IEclipsePreferences prefs;
    
    /**
     * Reusable job, enqueued by recomputeHighlightedRow, that finds the local copy of the focus
     * item and highlights the history row for the state that copy is based on.
     */
    private Operation highlightJob = new Operation() {
        @Override
        public void run(IProgressMonitor reporter, IStatusCollector problems) throws OperationFailedException {
            // Progress split: 60 units to find shareables, 10 to read their shares, 30 to fetch
            // the remote state.
            SubMonitor progress = SubMonitor.convert(reporter, 100);
            try {
                StateId highlightedEntry = null;
                final AbstractFileSystemItemWrapper focusItem = input.getFocusItem();
                if (focusItem == null)
                    return;
                
                IShareable shareable = null;
                ISharingManager mgr = FileSystemCore.getSharingManager();
                ItemId<IVersionable> item = focusItem.getFileItem().getItemId();
                // A null item id means the focus item has no repository identity, so there is
                // nothing to highlight.
                if (item.isNull())
                    return;
                
                // find the local copy of this item, preferring one shared from the focus item's workspace
                {
                    // Among all local copies, the one whose share connection is the focus item's
                    // workspace wins. For example, if the item is loaded from workspaces A and B
                    // and the focus item belongs to B, B's copy is used. With no match the first
                    // copy found is used.
                    Collection<IShareable> shareables = mgr.findShareables((IVersionableHandle)item.toHandle(), progress.newChild(60));
                    if (shareables.size() > 0) {
                        // Each shareable receives one unit of the 10 reserved for reading shares.
                        SubMonitor progressShareables = SubMonitor.convert(progress.newChild(10), shareables.size());
                        for (IShareable shareableItem: shareables) {
                            IShare share = shareableItem.getShare(progressShareables.newChild(1));
                            IContextHandle context = focusItem.getWorkspace().getContextHandle();
                            if (share.getSharingDescriptor().getConnectionHandle().sameItemId(context)) {
                                shareable = shareableItem;
                                break;
                            }
                        }
                        if (shareable == null)
                            shareable = shareables.iterator().next();
                    }
                }
                if (shareable != null) {
                    // The listener is attached before reading the remote state, so a later change
                    // to that local file triggers a new highlight computation.
                    attachShareListener(shareable);
                    // The state the local copy came from; its StateId identifies the row to
                    // highlight.
                    IVersionableHandle handle = shareable.getRemote(progress.newChild(30));
                    if (handle != null) {
                        highlightedEntry = new StateId(handle);
                    }
                }
                if (highlightedEntry!=null) {
                    final StateId finalState = highlightedEntry;
                    // The decorator is updated on the display thread because it belongs to the
                    // table.
                    SWTUtil.greedyExec(display, viewer.getTable(), new Runnable() {
                        public void run() {
                            setHighlight(finalState);
                        }
                    });
                }
              
            } catch (FileSystemException e) {
                StatusUtil.log(this, e);
            }
        }
    };

    /**
     * Row decorator that marks the row matching the StateId passed to setHighlight.
     */
    private HistoryViewRowDecorator rowDecorator = new HistoryViewRowDecorator();

    /**
     * Shareable the copy file area listener was registered for. attachShareListener compares it by
     * identity so the same shareable is not registered twice.
     */
    private IShareable shareListenerAttached;

    /**
     * Listener registered on the sharing manager; null when none is attached, which
     * detachShareListener relies on.
     */
    private ICopyFileAreaListener copyFileAreaListener;

    /**
     * Revision selection provider of the active editor's revision ruler; selections there are
     * mirrored as change-set selections in the table.
     */
    private ISelectionProvider revisionSelectionProvider;

    /**
     * Mirrors annotation selections from the editor; only the first element of a non-empty
     * structured selection is used, and only when it is a Revision.
     */
    private ISelectionChangedListener revisionListener = new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
            ISelection sel = event.getSelection();
            highlightRevision(sel);
        }

        private void highlightRevision(ISelection sel) {
            if (sel instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) sel;
                if (!ss.isEmpty()) {
                    Object first = ss.getFirstElement();
                    if (first instanceof Revision) {
                        Revision rev = (Revision) first;
                        showRevision(rev);
                    }
                }
            }
        }
        
    };
    /**
     * On activation or bring-to-top the active editor is looked up again. Close and deactivate
     * events are ignored, because the next lookup replaces or clears the provider.
     */
    private IPartListener partListener = new IPartListener() {
        public void partActivated(IWorkbenchPart part) {
            listenToActiveEditor();
        }
        public void partBroughtToTop(IWorkbenchPart part) {
            listenToActiveEditor();
        }
        public void partClosed(IWorkbenchPart part) {
        }
        public void partDeactivated(IWorkbenchPart part) {
        }
        public void partOpened(IWorkbenchPart part) {
        }
    };
    /**
     * Current input; null until setInput receives something that adapts.
     */
    private AbstractHistoryViewInput input;
    /**
     * Set of history entries shown by the paged table. It is an empty writable set when there is
     * no input, and it may be refreshable, which canRefresh and refresh depend on.
     */
    private ISetWithListeners currentQuery;
    private IPartSiteServices partServices;
    
    /**
     * Lazily built and cached by getMenuContributions and getToolbarContributions, so
     * addMenuEntries and addToolbarEntries normally run once.
     */
    private MenuExt menu;
	private MenuExt toolbar;
    
    private IContextMenuHandler contextMenuHandler;

    /**
     * Display captured in the constructor so background jobs can post work back to the UI thread.
     */
    private Display display;

    /**
     * Handles "refreshedRemoteCompleted" events of the component sync model. Only contexts whose
     * local namespace equals the input's namespace update the collaborator actions, and each batch
     * ends by recomputing the highlighted row.
     */
    private IListener collaborationListener = new IListener() {

        public void handleEvents(List events) {
            if (input == null)
                return;
            for (Iterator iter = events.iterator(); iter.hasNext();) {
                IEvent event = (IEvent) iter.next();
                if (event.getEventSource() instanceof IComponentSyncContext) {
                    final IComponentSyncContext context = (IComponentSyncContext) event.getEventSource();
                    ItemNamespace localNamespace = PendingChangesUtil.getLocalNamespace(context);
                    if (localNamespace.equals(input.getNamespace())) {
                        SWTUtil.greedyExec(display, new Runnable() {
                            public void run() {
                                // The runnable may run after the view is gone, so it stops when
                                // the table control is disposed.
                                if (pagedTable == null || pagedTable.getControl().isDisposed()) {
                                    return;
                                }
                                ItemNamespace remoteIncomingNamespace = PendingChangesUtil.getRemoteIncomingNamespace(context);
                                ItemNamespace remoteOutgoingNamespace = PendingChangesUtil.getRemoteOutgoingNamespace(context);
                                updateActions(remoteIncomingNamespace, remoteOutgoingNamespace);
                            }
                        });
                    }
                }
            }
            // Runs once per event batch, whether or not any event matched the input's namespace.
            recomputeHighlightedRow();
        }
    };
    
    /**
     * On "state" events of the input's repository, the incoming and outgoing collaborator actions
     * are recomputed on the display thread.
     */
    private IListener repositoryListener = new IListener() {
        public void handleEvents(List events) {
            SWTUtil.greedyExec(display, new Runnable() {
                public void run() {
                    updateCollaboratorStream();
                }
            });
        }
    };

    /**
     * When content of the repository is deleted, the states are fetched again so rows can show the
     * deleted decorator. This only happens while the state pane is visible, meaning no control of
     * the sash is maximized.
     */
    private IListener contentDeletedListener = new IListener() {
        public void handleEvents(List events) {
            if (sashForm.getMaximizedControl() == null) { 
                UpdateStatesJob updateStatesJob = new UpdateStatesJob(stateEntryInput.getRealm(), currentStateInput);
                getControlSite().getOperationRunner().enqueue(Messages.HistoryView_fetchingItemStatesOpName, updateStatesJob);
            }
        }
    };

	/**
	 * Reacts to the UI preference that switches version identifiers between long and short form.
	 * The history table and, when an entry is selected, its states are reloaded so both show the
	 * new form.
	 */
	private IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent event) {
			if ("pref_show_version_identifiers_repository_id".equals(event.getProperty())) { //$NON-NLS-1$
				refresh();

				if (currentStateInput != null) {
					Realm realm = stateEntryInput.getRealm();
					UpdateStatesJob updateStatesJob = new UpdateStatesJob(realm, currentStateInput);
					getControlSite().getOperationRunner().enqueue(Messages.HistoryView_fetchingItemStatesOpName, updateStatesJob);
				}

			}
		}
	};

    /**
     * Commit events arrive from the input's connection. The selected entry's states are fetched
     * again only when the state pane is visible, the entry's change set is active, and some commit
     * event is for that same change set.
     */
    private IListener commitListener = new IListener() {
        public void handleEvents(final List events) {
            // Checked again inside the runnable because the selection or the pane may change
            // before it runs.
            if (stateEntryInput == null)
                return;
            stateEntryInput.getRealm().asyncExec(new Runnable() {
                public void run() {
                    if (stateEntryInput == null || currentStateInput == null)
                        return;
                    if (sashForm.getMaximizedControl() != null)
                        return;
                    
                    ChangeSetWrapper wrapper = currentStateInput.getChangeSet();
                    if (wrapper == null)
                        return;
                    
                    // shortcut in case of inactive changesets
                    if (!wrapper.getChangeSet().isActive())
                        return;
                    
                    boolean shouldRefresh = false;
                    // Non-commit events are skipped; the first matching change set is enough to
                    // schedule one refresh.
                    for (Iterator iterator = events.iterator(); iterator.hasNext();) {
                        Object event = iterator.next();
                        if (!(event instanceof ICommitEvent))
                            continue;
                        ICommitEvent commitEvent = (ICommitEvent)event;
                        if (wrapper.getChangeSet().sameItemId(commitEvent.getChangeSet())) {
                            shouldRefresh = true;
                            break;
                        }
                    }
                    if (shouldRefresh) {
                        UpdateStatesJob updateStatesJob = new UpdateStatesJob(stateEntryInput.getRealm(), currentStateInput);
                        getControlSite().getOperationRunner().enqueue(Messages.HistoryView_fetchingItemStatesOpName, updateStatesJob);
                    }
                }
            });
        }
	};
    /**
     * Connection the commit listener is attached to; at most one at a time, swapped in
     * registerCommitListener.
     */
    private IConnection commitListenerConnection;
    /**
     * Tracks the view's visibility so updates are deferred while it is hidden; exists only with
     * part services.
     */
    private AbstractPartTracker tracker;

    /**
     * Columns of the history table, created in the constructor; inputChanged recomputes their
     * visibility for each input.
     */
    private MergesColumn orderColumn;
    private CommentColumn commentColumn;
    private BaselineDescriptionColumn baselineDescriptionColumn;
    private CreatorColumn creatorColumn;
    private DateModifiedColumn dateModifiedColumn;
    private DateAddedColumn dateAddedColumn;
    private AddedByColumn addedByColumn;
    private VersionIdColumn versionColumn;
    private PlannedForColumn plannedForColumn;
    
    /**
     * Paged table hosting the history viewer; its input is replaced with each new query.
     */
    private PagedTable<IHistoryEntry> pagedTable;
    private SimpleTableViewer<ChangeNode> stateViewer;
    /**
     * Mirror of the STATES preference, updated by the preference listener and by
     * showItemStatesAction.
     */
    boolean showStates;
	/**
	 * Mirror of the IS_HIDING_BASELINES preference, updated by the preference listener and by
	 * toggleBaselinesAction.
	 */
	private boolean isHidingBaselines;
	/**
	 * Sash with the history section and the state section as children; maximizing the history
	 * section hides the state pane.
	 */
	private SashForm sashForm;
	/**
	 * Current orientation, one of the VIEW_ORIENTATION values.
	 */
	private int orientation;
	/**
	 * Index 0 is the vertical entry and index 1 the horizontal one; both go into the layout
	 * submenu.
	 */
	private ToggleOrientationAction toggleOrientationActions[];
	/**
	 * Null until addMenuEntries runs, so the sash override checks it before use.
	 */
	private LayoutAction layoutAction;
	private Composite changeHistorySection;
	/**
	 * Rows of the state table. UpdateStatesJob writes it on its realm, and updateStateInput clears
	 * it.
	 */
	private WritableSetWithListeners<ChangeNode> stateEntryInput;
	/**
	 * History entry whose states are shown or being fetched; null when the pane is empty.
	 */
	private VersionableHistoryEntry currentStateInput;
	/**
	 * Owned by the state table so the icons and colors created for state rows are released with
	 * it.
	 */
	private LocalResourceManager resourceManager;
    
    /**
     * Construction order matters. The sash must exist before setOrientation, because that method
     * returns early on a missing sash. showStates must be read before createStateSection. The
     * input is set only after columns and actions exist, because inputChanged uses them.
     */
    public HistoryView(IControlSite viewSite, Object initialInput) {
        super(viewSite, initialInput);
		// Display.getCurrent returns null off the UI thread, so the view must be constructed on
		// the display thread.
		display = Display.getCurrent();
        // Either adapter may be null; methods that need the workbench page check partServices
        // first.
        partServices = (IPartSiteServices) Adapters.getAdapter(viewSite, IPartSiteServices.class);
        this.contextMenuHandler = (IContextMenuHandler) Adapters.getAdapter(viewSite, IContextMenuHandler.class);
        this.stateEntryInput = new WritableSetWithListeners<ChangeNode>();
        
        Composite parent = viewSite.getParent();
        // The override keeps the layout menu entry visible only when both panes show, since
        // orientation matters only then.
        sashForm = new SashForm(parent, SWT.VERTICAL) {
        	public void setMaximizedControl(Control control) {
        		super.setMaximizedControl(control);
        		LayoutAction action = getLayoutAction();
        		if (action != null) {
        			action.setVisible(control == null);
        		}
        	}
        };
        
        final IPreferenceStore preferences = UiPlugin.getDefault().getPreferenceStore();
        // Restores the orientation saved in the UI preference store; setOrientation writes the
        // same value back.
        setOrientation(preferences.getInt("prefs_history_view_orientation")); //$NON-NLS-1$
		// The history section is created first, so it is the first pane in the sash.
		changeHistorySection = new Composite(sashForm, SWT.NONE);
        Composite stateSection = new Composite(sashForm, SWT.NONE);
        
        prefs = getConfigPrefs();
        showStates = prefs.getBoolean(STATES, HISTORY_STATES_DEFAULT);
		isHidingBaselines = prefs.getBoolean(IS_HIDING_BASELINES, IS_HIDING_BASELINES_DEFAULT);
        
        // Creates the state viewer and showItemStatesAction before any code maximizes a pane or
        // touches them.
        createStateSection(viewSite, stateSection);
		// With states hidden the history section is maximized and the state pane is invisible.
		sashForm.setMaximizedControl(showStates ? null : changeHistorySection);
        
        // A change to STATES only updates the state pane for the current selection. Any other key
        // rebuilds the query through updateInput. For example, changing the count from 100 to 50
        // recreates the query asking for 50 entries.
        preferenceListener = new RecursivePreferenceListener(new IEclipsePreferences.IPreferenceChangeListener() {
            public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
                showStates = prefs.getBoolean(STATES, HISTORY_STATES_DEFAULT);
                isHidingBaselines = prefs.getBoolean(IS_HIDING_BASELINES, IS_HIDING_BASELINES_DEFAULT);
                
                if (event.getKey().equals(STATES)) {
                    updateStateInput((VersionableHistoryEntry) viewer.getSelection().getFirstElement());
                }
                else {
	                // The rebuild runs through SWTUtil.runOnce on the display thread tied to the
	                // site's parent control.
	                SWTUtil.runOnce(display, getControlSite().getParent(), new Runnable() {
						public void run() {
							updateInput();
						}
					});
                }
            }
        });
        // A failure to attach is rethrown unchecked, which aborts construction of the view.
        try {
            preferenceListener.attachTo(prefs);
        } catch (BackingStoreException e1) {
            throw new RuntimeException(e1);
        }
        
        // Column layout preferences live in the "table_v2" child of the configuration node.
        pagedTable = new PagedTable<IHistoryEntry>(changeHistorySection, viewSite.getContext(), 82690, prefs.node("table_v2"), contextMenuHandler); //$NON-NLS-1$
        this.viewer = pagedTable.getViewer();
        viewer.setProgressService(viewSite);
        IOperationRunner runner = viewSite.getOperationRunner();
        viewer.setRowDecorator(rowDecorator);
        // Selecting a versionable entry loads its states. Other entry types leave the state pane
        // as it was.
        viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(final SelectionChangedEvent event) {
				final IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				
				final Object element = selection.getFirstElement();
				if (element instanceof VersionableHistoryEntry) {
					updateStateInput((VersionableHistoryEntry)element);
				}
			}
        });
        
        toggleOrientationActions = new ToggleOrientationAction[]{
        	new ToggleOrientationAction(VIEW_ORIENTATION_VERTICAL),
        	new ToggleOrientationAction(VIEW_ORIENTATION_HORIZONTAL)
        };
        // The numbers are the initial widths passed to each column.
        orderColumn = new MergesColumn(viewer, Messages.HistoryView_mergesColumn, 75);
        
        commentColumn = new CommentColumn(viewer, Messages.HistoryView_commentColumn, 350);
        // The label provider is told whether baselines are shown. It is rebuilt in inputChanged
        // and updateInput because the hiding flag can change.
        commentColumn.setLabelProvider(new HistoryEntryLabelProvider(viewer.getKnownElements(), !isHidingBaselines, getControlSite().getOperationRunner()));
       
        baselineDescriptionColumn = new BaselineDescriptionColumn(viewer, Messages.HistoryView_descriptionColumnName, 300);
        creatorColumn = new CreatorColumn(viewer, Messages.HistoryView_creatorColumn, 150, runner);
        
        dateModifiedColumn =  new DateModifiedColumn(viewer, Messages.HistoryView_dateColumn, 150);
        
        addedByColumn = new AddedByColumn(viewer, Messages.HistoryView_AddedByColumn, 150, runner);
        
        dateAddedColumn =  new DateAddedColumn(viewer, Messages.HistoryView_DateAddedColumn, 150);
        versionColumn = new VersionIdColumn(viewer, Messages.HistoryView_versionIdColumn, 110);
        plannedForColumn = new PlannedForColumn(viewer, Messages.HistoryView_plannedForColumn, 150, runner);

        // Double-clicking a row runs openHandler, which picks compare, compare-with-local or open.
        viewer.setDoubleClickHandler(openHandler);

        // Row order in the history table comes from HistoryEntrySorter.
        viewer.setSorter(new HistoryEntrySorter());
        

        // The history selection becomes the site's selection so other parts can react to it.
        viewSite.setSelectionProvider(viewer.getSelectionProvider());
        
        this.showAllStatesAction = new SwitchHistoryInputAction(ImagePool.ALL_FILE_STATES, ImagePool.ALL_FILE_STATES_DISABLED, Messages.HistoryView_showAllAction, this);
		// Opens the graphical baselines editor. It only acts for a baselines-in-workspace input
		// whose namespace is a workspace namespace and when part services exist; any other state
		// returns immediately.
		this.showBaselineDiagramAction = new SwitchHistoryInputAction(ImagePool.GRAPHICAL_BASELINES, ImagePool.GRAPHICAL_BASELINES_DISABLED, Messages.HistoryView_showBaselineDiagramAction, this) {
        	
			public void run() {
				AbstractHistoryViewInput input = this.getInput();
				if (!(partServices != null && input instanceof BaselinesInWorkspaceHistoryViewInput && input.getNamespace() instanceof WorkspaceNamespace)) {
					return;
				}
				
				// Captured on the UI thread before enqueueing, because the background job has no
				// current display.
				final Display display = Display.getCurrent();
				final Control c = getControlSite().getParent();
				
				final BaselinesInWorkspaceHistoryViewInput baselinesHistoryInput = (BaselinesInWorkspaceHistoryViewInput)input;
				final ITeamRepository repo = baselinesHistoryInput.getRepository();
				
				final WorkspaceNamespace workspaceContext = (WorkspaceNamespace)input.getNamespace();
				
				getControlSite().getOperationRunner().enqueue(Messages.HistoryView_OpenBaselineDiagramJobName, new RepositoryOperation(baselinesHistoryInput.getRepository()) {

					@Override
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
							throws TeamRepositoryException, OperationFailedException {
						// Progress split: 40 to fetch the workspace, 20 to resolve the component
						// id, 40 to fetch the component.
						SubMonitor progress = SubMonitor.convert(monitor, 100);
						ItemId<IWorkspace> workspaceID = workspaceContext.getWorkspaceId();
						final IWorkspace workspace = (IWorkspace) RepoFetcher.fetchCurrent(baselinesHistoryInput.getRepository(), workspaceID, progress.newChild(40)); 
						ItemId<IComponent> componentId = workspaceContext.fetchComponentId(progress.newChild(20));
						final IComponent component = (IComponent) RepoFetcher.fetchCurrent(baselinesHistoryInput.getRepository(), componentId, progress.newChild(40));
						
						// The editor opens only when both the workspace and the component were
						// fetched.
						if (workspace != null && component != null)
							SWTUtil.greedyExec(display, c, new Runnable() {
								public void run() {
									final GraphicalBaselinesEditorInput input = new GraphicalBaselinesEditorInput();
									input.setRepository(repo);
									input.setWorkspaces(Collections.singletonList(workspace));
									input.setComponent(component);
									GraphicalBaselinesEditor.open(partServices.getPage(), input);
								}
							});
					}
	        	});
				
			}
        };
        
        this.preferencesAction =  new PushAction(Messages.HistoryView_preferencesAction, new Runnable() {
            
            public void run() {
                openPreferences();
            }
        });

        this.showBiggerInputAction = new SwitchHistoryInputAction(ImagePool.HISTORY_OF_STREAM, ImagePool.HISTORY_OF_STREAM_DISABLED, Messages.HistoryView_showComponentHistoryAction, this);
        // The button is checked when baselines are shown. Toggling it writes IS_HIDING_BASELINES,
        // which fires the preference listener and rebuilds the query through updateInput.
        this.toggleBaselinesAction = new CheckAction(ImagePool.BASELINE, Messages.ToggleBaselinesAction_Show_Baselines);
        this.toggleBaselinesAction.setSelected(!isHidingBaselines);
        this.toggleBaselinesAction.addChangeListener(new IChangeListener() {
			public void changed(Object source, Object property) {
				// Only changes of the selected property are relevant; other property notifications
				// are ignored.
				if (property != AbstractActionExt.PROP_SELECTED) return;
				isHidingBaselines = !toggleBaselinesAction.getSelection();
				prefs.putBoolean(IS_HIDING_BASELINES, isHidingBaselines);
			}
		});
        this.toggleBaselinesAction.setEnabled(true);
        this.showIncomingCollaboratorStreamHistory = new SwitchHistoryInputAction(ImagePool.OPEN_INCOMING_COLLABORATOR_STREAM, ImagePool.OPEN_INCOMING_COLLABORATOR_STREAM_DISABLED, Messages.HistoryView_showIncomingCollaborationHistoryAction, this);
        this.showOutgoingCollaboratorStreamHistory = new SwitchHistoryInputAction(ImagePool.OPEN_OUTGOING_COLLABORATOR_STREAM, ImagePool.OPEN_OUTGOING_COLLABORATOR_STREAM_DISABLED, Messages.HistoryView_showOutgoingCollaborationHistoryAction, this);

        // The context menu is registered only when the site provides a handler.
        if (contextMenuHandler != null)
            contextMenuHandler.registerContextMenu(HISTORY_MENU_ID, viewer.getContextMenu(), viewer.getSelectionProvider());
        if (partServices != null)
            partServices.getPage().addPartListener(partListener);
		// Listens for the version identifier display preference handled by propertyChangeListener.
		RcpUiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(propertyChangeListener);

        // Applies the initial input; an input that does not adapt leaves the view without one.
        setInput(initialInput);
		FileSystemResourcesPlugin.getComponentSyncModel().addGenericListener("refreshedRemoteCompleted", collaborationListener); //$NON-NLS-1$
		
        final IControlSite site = getControlSite();
        
        // Change sets take precedence. Baseline URLs are copied only when the selection adapts to
        // no change set at all.
        copyWebURLAction = new Action(Messages.HistoryView_copyWebUrlAction) {
			public void run() {
				final IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				List<ChangeSetWrapper> csWrappers = AdapterUtil.adaptList(selection.toList(), ChangeSetWrapper.class);
				if (csWrappers.size() > 0) {
					CopyChangeSetWebURLAction.copyToClipboard(getActionContext(), csWrappers);
					return;
				}
				List<BaselineHistoryEntry> blWrappers = AdapterUtil.adaptList(selection.toList(), BaselineHistoryEntry.class);
				if (blWrappers.size() > 0) {
					copyToClipboard(getActionContext(), blWrappers);
					return;
				}
			}
		};
		
        // Copies the visible columns of the selected rows as quoted, comma-separated text, with a
        // header line of column titles.
        copyAction = new Action(Messages.HistoryView_copyTextAction) {
				// Wraps a value in double quotes and doubles any embedded quote, so He said "hi"
				// becomes "He said ""hi""".
				private void append(final StringBuffer sb, final String string) {
					final char QUOTE = '"';
					sb.append(QUOTE);
					for (final char c : string.toCharArray()) {
						if (c == QUOTE)
							sb.append(QUOTE);
						sb.append(c);
					}
					sb.append(QUOTE);
				}
	
				public void run() {
                    Table table = viewer.getTable();
                    int columnCount = table.getColumnCount();
                    TableItem[] items = table.getSelection();
                    int itemCount = items.length;
                    String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
                    StringBuffer sb = new StringBuffer();
                    int columnVisibleCount = 0;
                    boolean mergesColumnVisible = false;
                    boolean mergeColumnFound = false;
                    int mergeColumnIndex = -1;
                    // First pass: count columns with a width above zero and note whether the
                    // merges column is among them.
                    for (int i = 0; i < columnCount; i++) {
                        String columnText = table.getColumn(i).getText();
                        if (columnText.equals(Messages.HistoryView_mergesColumn) && table.getColumn(i).getWidth() > 0)
                            mergesColumnVisible = true;
                        if (table.getColumn(i).getWidth() > 0)
                            columnVisibleCount++;
                    }
                    boolean columnTitleEntered = false; 
                    // Header pass: the merges column is never written, and other visible titles
                    // are quoted. A comma follows a title when the column is not last and its
                    // index is below the visible count. The exception is exactly two visible
                    // columns, one of them merges, where no comma is written.
                    for (int i = 0; i < columnCount; i++) {
                        String columnText = table.getColumn(i).getText();
                        if (columnText.equals(Messages.HistoryView_mergesColumn)) {
                            mergeColumnFound = true;
                            mergeColumnIndex = i;
                        } else if (table.getColumn(i).getWidth() > 0){
                            append(sb, columnText);
                            columnTitleEntered = true;
                        }
                        if (columnTitleEntered) {
                            if (i < columnCount - 1 && i < columnVisibleCount) {
                                if (table.getColumn(i).getWidth() > 0) {
                                    
                                    boolean commaOk = true;
                                    if (columnVisibleCount == 2) { // only one column after the merges column
                                        if (mergesColumnVisible)
                                            commaOk = false;
                                    }
                                    if (commaOk)
                                        sb.append(", "); //$NON-NLS-1$
                                }
                            }
                        }
                    }
                    // Angle brackets go inside the first and last quote of the header. For
                    // example, "Comment", "Creator" becomes "<Comment", "Creator>", followed by a
                    // line separator.
                    if (sb.length() > 1) {
                        sb.insert(1, '<');
                        sb.insert(sb.length() - 1, '>');
                        sb.append(lineSeparator);
                    }
                    // Row pass: a cell is written when a merges column exists, the cell is not in
                    // it, and its column is visible. Commas follow the same rule as the header.
                    for (int i = 0; i < itemCount; i++) {
                        boolean itemColumnEntered = false;
                        for (int j = 0; j < columnCount; j++) {
                            if (mergeColumnFound && j!= mergeColumnIndex && table.getColumn(j).getWidth() > 0) {
                                append(sb, items[i].getText(j));
                                itemColumnEntered = true;
                            }
                            if (itemColumnEntered) {
                                if (j < columnCount - 1 && j < columnVisibleCount) {
                                    if (table.getColumn(j).getWidth() > 0) {
                                        
                                        boolean commaOk = true;
                                        if (columnVisibleCount == 2) { // only one column after the merges column
                                            if (mergesColumnVisible)
                                                commaOk = false;
                                        }
                                        if (commaOk)
                                            sb.append(", "); //$NON-NLS-1$
                                    }
                                }
                            }
                        }
                        // Rows are separated by line separators, with none after the last row.
                        if (i < itemCount - 1)
                        	sb.append(lineSeparator);
                    }
                    // Nothing is put on the clipboard when no text was produced.
                    if (sb.length() > 0)
                        copyStringToClipboard(site.getShell().getDisplay(), sb.toString());
                }

            };
            
            // Copies one line per selected element. The line holds the version id, or the deleted
            // label when the id is null and the target item is deleted; otherwise it is empty.
            // Non-versionable entries also yield empty lines.
            IAction copyVersionIdAction = new Action(Messages.HistoryView_copyVersionIdAction) {
                
                @Override
                public void run() {
                    
                    String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
                    IStructuredSelection selection = (IStructuredSelection)viewer.getSelectionProvider().getSelection();
                    StringBuilder builder = new StringBuilder();
                    
                    for (Object o : selection.toArray()) {
                        
                        if(o instanceof VersionableHistoryEntry) {
                            VersionableHistoryEntry entry = (VersionableHistoryEntry)o;
                            
                            String versionId = entry.getVersionId();
                            
                            if(versionId == null) {
                                AbstractFileSystemItemWrapper item = entry.getTargetItem();
                                
                                if(item != null && item.getFileItem().isDeleted()) {
                                    builder.append(Messages.HistoryView_deletedVersionLabel);
                                }
                            }
                            else {
                                builder.append(versionId);
                            }
                           
                        }
                        builder.append(lineSeparator);
                    }
                    
                    // drop the trailing line separator
                    if (builder.length() >= lineSeparator.length())
                        builder.setLength(builder.length() - lineSeparator.length());
                    copyStringToClipboard(site.getShell().getDisplay(), builder.toString());
                    
                }
                
            };
            
            // Wrapped in a contribution item so the selection listener can remove it and append it
            // again.
            IContributionItem copyVersionIdItem = new ActionContributionItem(copyVersionIdAction);
            
            // Separator and copy entries are placed once; the version id entry is added per
            // selection change below.
            this.viewer.getContextMenu().appendToGroup("jazz.refactoring.group", new Separator()); //$NON-NLS-1$
            this.viewer.getContextMenu().appendToGroup("jazz.refactoring.group", copyWebURLAction); //$NON-NLS-1$
            this.viewer.getContextMenu().appendToGroup("jazz.refactoring.group", copyAction); //$NON-NLS-1$
            
		// Clicking a column header goes to headerClicked, which may offer a search instead of
		// sorting.
		this.viewer.addHeaderListener(new IPartResult<TableViewerColumn<IHistoryEntry>>() {
			public void setResult(final TableViewerColumn<IHistoryEntry> result) {
				headerClicked();
			}
		});
		
		// On each selection change the copy actions are re-enabled. The version id entry is
		// removed and appended again only when the input has a focus item, so it appears only for
		// item histories and stays last in the group.
		this.viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				boolean canCopy = checkEnabled(event);
				copyWebURLAction.setEnabled(canCopy);
				copyAction.setEnabled(!event.getSelection().isEmpty());
				
				MenuManager manager = viewer.getContextMenu();
				manager.remove(copyVersionIdItem);
				
				if(input.getFocusItem() != null) {
                    copyVersionIdAction.setEnabled(!event.getSelection().isEmpty());
                    manager.appendToGroup("jazz.refactoring.group", copyVersionIdItem); //$NON-NLS-1$
                }
			}
			// Enablement rule for copying web URLs: false for an empty selection; otherwise
			// CopyChangeSetWebURLAction decides for change sets, and any baseline entry enables
			// it.
			private boolean checkEnabled(SelectionChangedEvent event) {
				if (event.getSelection().isEmpty()) return false;
				List<ChangeSetWrapper> changeSetWrappers = AdapterUtil.adaptList(((IStructuredSelection) event.getSelection()).toList(), ChangeSetWrapper.class);
				if (changeSetWrappers.size() > 0) return CopyChangeSetWebURLAction.shouldEnable(changeSetWrappers);
				List<BaselineHistoryEntry> baselineWrappers = AdapterUtil.adaptList(((IStructuredSelection) event.getSelection()).toList(), BaselineHistoryEntry.class);
				if (baselineWrappers.size() > 0) return true;
				return false;
			}
		});
		
		// Rows can be dragged to other parts as a local selection.
		viewer.addDragSupport(DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_LINK, new Transfer[] {
				LocalSelectionTransfer.getTransfer()}, new SimpleLocalSelectionTargetAdapter(viewer));
		
        // While the view is hidden, deferUpdates(true) pauses viewer updates and redraw; showing
        // the view reverses both.
        if (partServices != null)
            tracker = new AbstractPartTracker(partServices.getPage(), partServices.getPart().getSite().getId()) {
                protected void visibilityChanged(boolean visible) {
                    deferUpdates(!visible);
                }
            };

		PlatformUI.getWorkbench().getHelpSystem().setHelp(sashForm, "com.ibm.team.filesystem.ide.ui.view_history"); //$NON-NLS-1$

		// The history section holds only the paged table, so it fills the section.
		changeHistorySection.setLayout(new FillLayout());
    }

	/**
	 * Copies one absolute item URI per baseline, separated by line separators. The repository's
	 * public URI root is used, falling back to its repository URI when the root is null.
	 */
	protected void copyToClipboard(UIContext context, List<BaselineHistoryEntry> blWrappers) {
		StringBuilder buf = new StringBuilder();
		String sep = System.getProperty("line.separator"); //$NON-NLS-1$
		for (BaselineHistoryEntry bl : blWrappers) {
			if (buf.length() > 0) {
				buf.append(sep);
			}
			String repoURI = bl.getRepository().publicUriRoot();
			if (repoURI == null)
				repoURI = bl.getRepository().getRepositoryURI();
			Location loc = Location.itemLocation(bl.getBaseline(), repoURI);
			buf.append(loc.toAbsoluteUri().toString());
		}
		copyStringToClipboard(context.getDisplay(), buf.toString());
	}
	
    /**
     * A new clipboard is created for each copy and disposed right after its plain-text contents
     * are set.
     */
    private void copyStringToClipboard(Display display, String toCopy) {
        Clipboard clipBoard = new Clipboard(display);
        TextTransfer textTransfer = TextTransfer.getInstance();
        clipBoard.setContents(new Object[] { toCopy },
                new Transfer[] { textTransfer });
        clipBoard.dispose();
    }
    
    /**
     * Builds the state pane: a table of change nodes bound to stateEntryInput, its columns and
     * label logic, a row color for deleted content, a sorter and the double-click handler. It also
     * creates showItemStatesAction, which reads showStates, so showStates must be set before this
     * call.
     */
    private void createStateSection(IControlSite viewSite, Composite pane) {
        // Starts with no entry, so the first selection always schedules a fetch.
        currentStateInput = null;
        stateViewer = new SimpleTableViewer<ChangeNode>(pane);
        // The table is bound to the set once. UpdateStatesJob and clear change the set's contents,
        // not the viewer input.
        stateViewer.setInput(stateEntryInput);
        showItemStatesAction = new CheckAction(Messages.HistoryView_showCheckInHistoryAction);
        // Images and colors for state rows are created through this manager and released when the
        // state table is disposed.
        resourceManager = new LocalResourceManager(JFaceResources.getResources(), stateViewer.getTable());
        showItemStatesAction.setSelected(showStates);
        // Toggling writes STATES, which fires the preference listener; that listener calls
        // updateStateInput to show or hide the pane.
        showItemStatesAction.addChangeListener(new IChangeListener() {
			public void changed(Object source, Object property) {
				if (property != AbstractActionExt.PROP_SELECTED) return;
				showStates = showItemStatesAction.getSelection();
				prefs.putBoolean(STATES, showItemStatesAction.getSelection());
			}
		});
        
        // The merges column is sized to the width of its tooltip text.
        new StateMergesColumn(stateViewer, Messages.HistoryView_checkinHistoryColumnName, Messages.HistoryView_stateMergeColumnTooltip,
				SWTUtil.getTextWidth(pane, Messages.HistoryView_stateMergeColumnTooltip));
        
        LabelColumn typeColumn = new LabelColumn(stateViewer, Messages.HistoryView_typeColumnName, Messages.HistoryView_typeColumnTooltip, 300);
        LabelColumn dateColumn = new LabelColumn(stateViewer, Messages.HistoryView_dateColumnName,Messages.HistoryView_dateColumnTooltip,210);
        LabelColumn versionsColumn = new LabelColumn(stateViewer, Messages.HistoryView_versionIdColumn, Messages.HistoryView_versionIdColumnTooltip, 150);
        
        // DELETE nodes show the deleted label. Other nodes show the long or short version id
        // according to the UI preference, and a node without an identifier leaves the cell empty.
        versionsColumn.setLabelProvider(new BaseLabelProvider() {
            @Override
            public void updateLabel(ViewerLabel label, Object element) {
                if(element instanceof ChangeNode) {
                    
                    ChangeNode node = (ChangeNode)element;
                    
                    if(node.getType() == IChangeNode.NodeType.DELETE) {
                        label.setText(Messages.HistoryView_deletedVersionLabel);
                    } else {
                        IVersionableIdentifier identifier = node.getIdentifier();
                        if(identifier != null) {
                        	boolean showRepo = RcpUiPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_version_identifiers_repository_id"); //$NON-NLS-1$
                            
							label.setText((showRepo) ? identifier.getLongVersionId() : identifier.getShortVersionId());
                        }
                    }
                }
            }});
        
        // Date cells pass the node's date to the delegate provider for formatting.
        dateColumn.setLabelProvider(new DelegatingLabelProvider(new DateLabelProvider()) {
             @Override
            public void updateLabel(ViewerLabel label, Object element) {
                 if(element instanceof ChangeNode) {
                     IChangeNode node = (IChangeNode)element;
                     super.updateLabel(label, node.getDate());
                 }
            }
        });
        
        // Each node type gets an icon and a word; BEFORE nodes and unlisted types keep the initial
        // text. A MERGE node with no state gets the merge-delete icon instead of the merge icon.
        typeColumn.setLabelProvider(new BaseLabelProvider() {
            @Override
			public void updateLabel(ViewerLabel label, Object element) {
                String text = Messages.HistoryView_stateInitial; 
                if (element instanceof ChangeNode) {
                    ChangeNode node = (ChangeNode)element;
                    if (node.getType() == IChangeNode.NodeType.AFTER) { 
                        label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_MODIFY));
                        text = Messages.HistoryView_stateModified; 
                    } else if (node.getType() == IChangeNode.NodeType.RENAME){
                        label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_RENAME));
                        text = Messages.HistoryView_stateRenamed;
                    } else if(node.getType() == IChangeNode.NodeType.MOVE){
                    	label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_MOVE));
                        text = Messages.HistoryView_stateMoved;
                    } else if(node.getType() == IChangeNode.NodeType.BEFORE){
                        label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_INITIAL));
                    } else if (node.getType() == IChangeNode.NodeType.MERGE) {
                        if (node.getState() == null) {
                            label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_MERGE_DELETE));
                        } else {
                            label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_MERGE));
                        }
                        text = Messages.HistoryView_stateProposed;
                    } else if (node.getType() == IChangeNode.NodeType.DELETE) {
                        label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_DELETE));
                        text = Messages.HistoryView_stateDeleted;
                    } else if (node.getType() == IChangeNode.NodeType.ADDITION) {
                        label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_ADD));
                        text = Messages.HistoryView_stateAdded;
                    } else if (node.getType() == IChangeNode.NodeType.UNDO) {
                        label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_UNDO));
                        text = Messages.HistoryView_stateUndo;
                    }  
                    // The last node of the change set also carries the change set's status. For
                    // example, a modified last node in an active change set is bound with the
                    // active status text and the modified text.
                    if (node.isLast()) {
                        String csStatus = "";  //$NON-NLS-1$
                        if (node.isActive())
                            csStatus = Messages.HistoryView_changeSetStatusActive;
                        else
                            csStatus = Messages.HistoryView_changeSetStatusComplete;
                        text = NLS.bind(Messages.HistoryView_changeSetTypeAndStatus, csStatus, new Object [] { text }); 
                    }
                    
                    // Nodes whose content was deleted get a decorator naming who deleted it and
                    // when. A missing name or date is replaced by the unknown texts, and dates use
                    // a medium date with a short time.
                    if (!node.hasContent()){
                        DateFormat shortDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                        String decorator = NLS.bind(Messages.HistoryView_contentDeletedDecorator, 
                                node.getDeletedBy() == null ? Messages.HistoryView_contentDeletedUnknownContributor : node.getDeletedBy().getName(), 
                                        new Object[] {node.getDeletedByDate() == null ? Messages.HistoryView_contentDeletedUnknownDate : shortDateFormat.format(node.getDeletedByDate())});
                        text = NLS.bind(Messages.HistoryView_changeSetTextAndDeletedDecorator, text, new Object[] { decorator });
                    }
                }
                label.setText(text);
            }
        });
        
        // Rows whose content was deleted are drawn in gray (160, 160, 160). The color descriptor
        // is created on first need and its color is destroyed when the decorator is disposed.
        stateViewer.setRowDecorator(new IViewerLabelProvider() {
        	
        	private ColorDescriptor deletedColor;

        	public void addListener(ILabelProviderListener listener) {}

			public void dispose() {
				resourceManager.destroyColor(deletedColor);
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {}

			public void updateLabel(ViewerLabel label, Object element) {
				ChangeNode node = (ChangeNode) element;
				if (!node.hasContent()) {
					if (deletedColor == null)
						deletedColor = ColorDescriptor.createFrom(new RGB(160, 160, 160));
					Color color = resourceManager.createColor(deletedColor);
					label.setForeground(color);
				}
			}
        });
        
        // Highest index first; for example, nodes with indexes 5 and 2 show 5 on top.
        stateViewer.setSorter(new Comparator<ChangeNode>() {
            public int compare(ChangeNode o1, ChangeNode o2) {
                return o2.getIndex() - o1.getIndex();
            }
        });
        
        stateViewer.setDoubleClickHandler(doubleClickStateHandler);
        contextMenuHandler.registerContextMenu(HISTORY_MENU_STATES_ID, stateViewer.getContextMenu(), stateViewer.getSelectionProvider());
        
        // The state pane uses a grid layout with zero spacing between its children.
        GridLayoutFactory.fillDefaults().spacing(0, 0).generateLayout(pane);
    }
    
    /**
     * Uses the part as context when part services exist, otherwise the site's shell.
     */
    private UIContext getActionContext() {
        if (partServices != null)
            return UIContext.createPartContext(partServices.getPart());
        return UIContext.createShellContext(getControlSite().getShell());
    }

	/**
	 * For baseline inputs a header click offers a baseline search; for change-set based inputs it
	 * offers a change set search; other inputs do nothing. A search starts only when
	 * prompt_sort_history is true and the user confirms. Once that preference is false, proceed
	 * stays false and no search starts.
	 */
	protected void headerClicked() {
		if (input instanceof BaselinesInRepositoryHistoryViewInput || input instanceof BaselinesInWorkspaceHistoryViewInput) {
			IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
			boolean prompt = store.getBoolean("prompt_sort_history"); //$NON-NLS-1$
			boolean proceed = false;
			if (prompt) {
				MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(getControlSite().getShell(), Messages.HistoryView_sortBaselineDialogTitle, 
						Messages.HistoryView_sortBaselinesDialogText, 
						Messages.HistoryView_dontAskAgainText,
						false, null, null);
				if (dialog.getReturnCode() == Window.OK) {
					proceed = true;
					// A ticked "don't ask again" box stores false for the prompt preference.
					store.setValue("prompt_sort_history", !dialog.getToggleState()); //$NON-NLS-1$
				}
			}

			if (proceed) {

				final UIContext context = getActionContext();
				// The criteria need a server call to resolve the component, so they are built in
				// the background; the search prompt is then shown on the UI thread.
				context.getUserOperationRunner().enqueue(Messages.BaselineSearchCriteriaPart_searchForBaselinesPartName, new RepositoryOperation() {
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
						final BaselineSearchCriteria baselineCriteria = getBaselineSearchCriteria(monitor);
						context.asyncExec(new Runnable() {
							public void run() {
								AbstractSearchAction.promptAndSearch(context, SearchForBaselinesAction.ARGS, baselineCriteria);
							}
						});
					}
				});
			}
		} else if (isChangeSetBasedInput(input)) {
			IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
			boolean prompt = store.getBoolean("prompt_sort_history"); //$NON-NLS-1$
			boolean proceed = false;
			if (prompt) {
				MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(getControlSite().getShell(), Messages.HistoryView_sortChangeSetsDialogTitle,
						Messages.HistoryView_sortChangeSetsDialogText, Messages.HistoryView_dontAskAgainText, false, null, null);
				if (dialog.getReturnCode() == Window.OK) {
					proceed = true;
					store.setValue("prompt_sort_history", !dialog.getToggleState()); //$NON-NLS-1$
				}
			}

			if (proceed) {
				final UIContext context = getActionContext();
				context.getUserOperationRunner()
				.enqueue(Messages.HistoryView_computingCriteriaJobName, new RepositoryOperation() {
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
						final ChangeSetSearchCriteriaPart.Input input = getEquivalentSearchCriteria(monitor);
						context.asyncExec(new Runnable() {
							public void run() {
								AbstractSearchAction.promptAndSearch(context, SearchForChangeSetsAction.ARGS, input);
							}
						});
					}});
	        }
		} 
	}

	private BaselineSearchCriteria getBaselineSearchCriteria(IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = input.getRepository();
		ItemNamespace namespace  = input.getNamespace();
		return getBaselineSearchCriteria(repository, namespace, monitor);
	}
	
	/**
	 * Fills only the repository and the namespace's component; the other criteria arguments are
	 * null and the last argument is 100.
	 */
	public static BaselineSearchCriteria getBaselineSearchCriteria(ITeamRepository repository, ItemNamespace namespace, IProgressMonitor monitor) throws TeamRepositoryException{
		SubMonitor progress = SubMonitor.convert(monitor,100);
		ItemId<IComponent> component = namespace.fetchComponentId(progress.newChild(100));
		BaselineSearchCriteria result = BaselineSearchCriteria.create(repository, (IComponentHandle) component.toHandle(), null, null, null, null, 100);
		return result;
	}
	
	private ChangeSetSearchCriteriaPart.Input getEquivalentSearchCriteria(IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = input.getRepository();
		ItemNamespace namespace  = input.getNamespace();
		AbstractFileSystemItemWrapper focusItem = input.getFocusItem();
		return getEquivalentSearchCriteria(repository, namespace, focusItem, monitor);
	}
	
	/**
	 * The criteria hold the repository, the namespace's component and context, and the focus item
	 * when there is one, which narrows the search to that item.
	 */
	public static ChangeSetSearchCriteriaPart.Input getEquivalentSearchCriteria(ITeamRepository repository, ItemNamespace namespace, AbstractFileSystemItemWrapper focusItem, IProgressMonitor monitor) throws TeamRepositoryException{
		SubMonitor progress = SubMonitor.convert(monitor,100);
		ChangeSetSearchCriteriaPart.Input result = new ChangeSetSearchCriteriaPart.Input();
		result.setRepository(repository);
		ItemId<IComponent> component = namespace.fetchComponentId(progress.newChild(100));
		result.getSearchCriteria().setComponent((IComponentHandle) component.toHandle());
		IContextHandle handle = namespace.getContextHandle();
		result.getSearchCriteria().setContext(handle);
		if (focusItem != null) {
			result.getSearchCriteria().setItem((IVersionableHandle) focusItem.getFileItem().toHandle());
		}
		return result;
	}

    /**
     * Pauses or resumes viewer updates and parent redraw together, driven by the tracker's
     * visibility callback.
     */
    protected void deferUpdates(boolean b) {
        viewer.deferUpdates(b);
        getControlSite().getParent().setRedraw(!b);
    }

    /**
     * Selects the change set behind an annotation revision. Revisions of other types, or without a
     * change set, are ignored.
     */
    protected void showRevision(Revision rev) {
        if (rev instanceof LiveAnnotateUtil.TeamRevision) {
            LiveAnnotateUtil.TeamRevision teamRevision = (LiveAnnotateUtil.TeamRevision) rev;
            if (teamRevision.getChangeSet()!=null) {
                setSelection(new ChangeSetSelectionTester(new ItemId<IChangeSet>(teamRevision.getChangeSet())));
            }
		}

	}

	/**
	 * Keeps at most one copy file area listener. It is registered only when the shareable differs
	 * by identity from the current one. When an event hits the shareable's local path, the
	 * listener removes itself and recomputes the highlight, and that run attaches a listener
	 * again.
	 */
	protected void attachShareListener(final IShareable shareable) {
        if (shareListenerAttached != shareable) {
            detachShareListener();
            shareListenerAttached = shareable;
            ISharingManager mgr = FileSystemCore.getSharingManager();
            copyFileAreaListener = new ICopyFileAreaListener() {
                public void change(ICopyFileAreaEvent[] events) {
                    for (int i = 0; i < events.length; i++) {
                        ICopyFileAreaEvent event = events[i];
                        if (shareable.getLocalPath().equals(event.getPath())) {
                            detachShareListener();														  
                            recomputeHighlightedRow();
                            break;
                        }
                    }
                }
               
            };
            mgr.addListener(copyFileAreaListener);
        }
    }

    /**
     * Safe to call repeatedly; the field is cleared after removal so a second call does nothing.
     */
    private void detachShareListener() {
        if (copyFileAreaListener != null) {
            ISharingManager mgr = FileSystemCore.getSharingManager();
            mgr.removeListener(copyFileAreaListener);
            copyFileAreaListener = null;
        }
    }

    protected void setHighlight(StateId highlight) {
        rowDecorator.setSelectedRow(highlight);
    }

    /**
     * An adaptable that yields a resource is replaced by that resource before adapting. The result
     * is the history input or null when nothing adapts, and setInput ignores null.
     */
    protected AbstractHistoryViewInput adaptInput(Object input) {
        if (input == null)
            return null;
        if (input instanceof IAdaptable) {
            IResource resource = (IResource) ((IAdaptable) input).getAdapter(IResource.class);
            if (resource != null)
                input = resource;
        }
        AbstractHistoryViewInput result = (AbstractHistoryViewInput) Adapters.getAdapter(input, AbstractHistoryViewInput.class);
        if (result != null)
            return result;
        return null;
    }

    /**
     * Compares the entry with its predecessor; needs part services for the context.
     */
    protected void doCompare(IHistoryEntry entry) {
        if (partServices == null)
            return;
        CompareHistoryFilesAction.compareWithPrevious(UIContext.createPartContext(partServices.getPart()), entry);
    
    }

    /**
     * A file or symbolic link target is compared with its local copy, and other targets do
     * nothing. An entry without a target is compared with the local workspace only when it has a
     * snapshot.
     */
    protected void doCompareWithLocal(IHistoryEntry entry) {
        AbstractFileSystemItemWrapper targetItem = entry.getTargetItem();
        if (targetItem != null) {
            if (targetItem instanceof FileItemWrapper || targetItem instanceof SymbolicLinkItemWrapper) {
                UIContext context = UIContext.createPartContext(partServices.getPart());
                CompareWithLocalFileAction.compareFile(context, targetItem);
            }
        } else {
            if (entry.hasSnapshot())
                CompareHistoryWithLocalWorkspaceAction.compareHistory(getControlSite().getOperationRunner(), getControlSite().getShell(), partServices.getPage(), entry);
        }
        
    }

    /**
     * A file target opens in an editor, and other targets do nothing. An entry without a target
     * opens the repository files view on that entry.
     */
    private void doOpen(IHistoryEntry entry) {
        if (partServices == null)
            return;
        AbstractFileSystemItemWrapper target = entry.getTargetItem();
        if (target != null) {
            if (target instanceof FileItemWrapper) {
                FileItemWrapper fileItemWrapper = (FileItemWrapper) target;
                PartUtil.openEditor(UIContext.createPageContext(viewer.getTable().getShell(), partServices.getPage()), fileItemWrapper);
            }
        } else {
            Parts.openView(partServices.getPage(), new RepositoryFilesViewInput(entry), "com.ibm.team.filesystem.history.FileSystemView"); //$NON-NLS-1$
        }
    }

    /**
     * Column visibility is compared against the old input before input is replaced. Repository
     * listeners then move to the new repository, and the highlight and query are rebuilt for the
     * new input.
     */
    protected void inputChanged(final AbstractHistoryViewInput newInput) {

        boolean hasVersionable = newInput.getFocusItem() != null;       
        // Without a focus item the merges column gets a null item id of the file item type.
        ItemId id = hasVersionable ? newInput.getFocusItem().getItem() : ItemId.getNullItem(IFileItem.ITEM_TYPE);
        orderColumn.setTargetItem(id);
        
        // The state pane and the baseline toggle only make sense for some inputs, so their actions
        // are enabled accordingly.
        this.showItemStatesAction.setEnabled(hasVersionable);
        this.toggleBaselinesAction.setEnabled(newInput instanceof WorkspaceConfigurationHistoryViewInput);
        this.commentColumn.setLabelProvider(new HistoryEntryLabelProvider(viewer.getKnownElements(), !isHidingBaselines, getControlSite().getOperationRunner()));
        registerCommitListener(newInput, hasVersionable);

        // Each call only changes a column whose default visibility differs between the two inputs,
        // so a column the user showed or hid keeps its state when both inputs agree.
        setVisible(viewer, orderColumn, newInput, input);
        setVisible(viewer, commentColumn, newInput, input);
        setVisible(viewer, baselineDescriptionColumn, newInput, input);
        setVisible(viewer, creatorColumn, newInput, input);
        setVisible(viewer, dateModifiedColumn, newInput, input);
        setVisible(viewer, addedByColumn, newInput, input);
        setVisible(viewer, dateAddedColumn, newInput, input);
        setVisible(viewer, versionColumn, newInput, input);
        setVisible(viewer, plannedForColumn, newInput, input);
        
        input = newInput;
        // Listeners are removed from the old repository before the field is overwritten, so events
        // from it stop.
        if (server != null) {
            server.removeGenericListener("state", repositoryListener); //$NON-NLS-1$
            server.removeGenericListener("content_deleted", contentDeletedListener); //$NON-NLS-1$
        }
        server = input.getRepository();
        if (server != null) {
            server.addGenericListener("state", repositoryListener); //$NON-NLS-1$
            server.addGenericListener("content_deleted", contentDeletedListener); //$NON-NLS-1$
        }
        recomputeHighlightedRow();
        updateInput();

        // An input that names an entry to select applies it after the query is installed.
        IFilter entry = input.getSelectionTester();  
        if (entry != null)
            setSelection(entry);
    }

	/**
	 * The old commit listener is removed at once. Without a focus item no new one is registered.
	 * Otherwise the connection is resolved in the background and the listener is added on the
	 * display thread, first removing any listener another run registered meanwhile, so only one
	 * connection is listened to.
	 */
	private void registerCommitListener(final AbstractHistoryViewInput input, boolean hasVersionable) {
		if (commitListenerConnection != null) {
			commitListenerConnection.removeGenericListener("com.ibm.team.scm.Commit", commitListener); //$NON-NLS-1$
			commitListenerConnection = null;
		}
		if (!hasVersionable) {
			return;
		}
		getControlSite().getOperationRunner().enqueue(Messages.HistoryView_RegisterCheckInListenerJobName, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				try {
					final IConnection newConnection = input.getNamespace().getConnection(progress.newChild(100));
					if (newConnection != null) {
						viewer.getTable().getDisplay().asyncExec(new Runnable() {
							public void run() {
                                // The view may be disposed before the runnable runs.
                                if (viewer == null || viewer.getTable().isDisposed())
                                    return;
								if (commitListenerConnection != null) {
									commitListenerConnection.removeGenericListener("com.ibm.team.scm.Commit", commitListener); //$NON-NLS-1$
								}
								newConnection.addGenericListener("com.ibm.team.scm.Commit", commitListener); //$NON-NLS-1$
								commitListenerConnection = newConnection;
							}
						});
					}
				} catch (TeamRepositoryException e) {
					StatusUtil.log(this, e);
				}
			}
		});
	}
    /**
     * Example: a column hidden by default for the old input but shown for the new one is shown; a
     * column shown by default for both is left as the user set it. With no old input every column
     * gets its default.
     */
    private void setVisible(SimpleTableViewer<IHistoryEntry> viewer, TableViewerColumn<IHistoryEntry> column, final AbstractHistoryViewInput newInput, AbstractHistoryViewInput oldInput) {
        IHistoryViewColumn historyViewColumn = (IHistoryViewColumn)column;
        if (oldInput == null || historyViewColumn.getDefaultVisible(newInput) != historyViewColumn.getDefaultVisible(oldInput))
            viewer.setVisible(column, historyViewColumn.getDefaultVisible(newInput));
    }

    /**
     * Snapshots the input and the UI display, then resolves flow targets in the background.
     */
    private void updateCollaboratorStream() {
        final AbstractHistoryViewInput input = this.input;
        if (input == null)
            return;
        
        final Display display = Display.getCurrent();
        final Control control = getControlSite().getParent();
        
        getControlSite().getOperationRunner().enqueue(Messages.HistoryView_fetchingFlowTargetJobName, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                updateActionsBasedOnFlows(input, display, control, monitor);
            }
        });
    }

    /**
     * Only workspace connections have flow targets. Incoming uses the collaborator stream first,
     * then the current accept flow when it points to a workspace. Outgoing does the same with the
     * deliver flow. Targets that cannot be found stay null, and a not-logged-in error leaves the
     * actions unchanged.
     */
    private void updateActionsBasedOnFlows(final AbstractHistoryViewInput input, final Display display, final Control control, IProgressMonitor monitor) throws TeamRepositoryException {
        try {
            // Progress split: 50 to fetch the component id, 50 to get the connection.
            final SubMonitor progress = SubMonitor.convert(monitor, 100); 
            IComponentHandle component = (IComponentHandle) input.getNamespace().fetchComponentId(progress.newChild(50)).toHandle();
            IConnection connection = input.getNamespace().getConnection(progress.newChild(50));
            
            ItemNamespace finalIncomingFlow = null;
            ItemNamespace finalOutgoingFlow = null;
            
            if (connection != null && connection instanceof IWorkspaceConnection) {
                IWorkspaceConnection wc = (IWorkspaceConnection) connection;
                IWorkspaceConnection incomingFlowConnection = PendingChangesUtil.getIncomingCollaboratorStream(wc, component);
                if (incomingFlowConnection != null)
                    finalIncomingFlow = WorkspaceNamespace.create(incomingFlowConnection, component);
                else {
                    // is there an incoming flow?
                    IFlowEntry incomingComponentFlowEntry = wc.getFlowTable().getCurrentAcceptFlow();
                    if (incomingComponentFlowEntry != null && incomingComponentFlowEntry.getFlowNode() instanceof IWorkspaceHandle)
                        finalIncomingFlow = WorkspaceNamespace.create((IWorkspaceHandle)incomingComponentFlowEntry.getFlowNode(), component);
                }
                
                IWorkspaceConnection outgoingFlowConnection = PendingChangesUtil.getOutgoingCollaboratorStream(wc, component);
                if (outgoingFlowConnection != null) {
                    finalOutgoingFlow = WorkspaceNamespace.create(outgoingFlowConnection, component);          
                }
                else {
                    // is there an outgoing flow?
                    IFlowEntry outgoingFlowEntry = wc.getFlowTable().getCurrentDeliverFlow();
                    if (outgoingFlowEntry != null && outgoingFlowEntry.getFlowNode() instanceof IWorkspaceHandle)
                        finalOutgoingFlow = WorkspaceNamespace.create((IWorkspaceHandle)outgoingFlowEntry.getFlowNode(), component);
                }
            }
           
            final ItemNamespace finalIncomingFlow2 = finalIncomingFlow;
            final ItemNamespace finalOutgoingFlow2 = finalOutgoingFlow;
            SWTUtil.greedyExec(display, control, new Runnable() {
                public void run() {
                    if (!control.isDisposed())
                        updateActions(finalIncomingFlow2, finalOutgoingFlow2);
                }
            });
        }
        catch (NotLoggedInException e) {
            // ignore, user is not logged in
        }
      
    }

    /**
     * Points each input-switching action at its target input. A collaborator target equal to the
     * current namespace yields null, so the action has no input. The baseline diagram gets the
     * input only for baselines in a workspace namespace.
     */
    private void updateActions(ItemNamespace currentIncomingCollaboration, ItemNamespace currentOutgoingCollaboration) {
        String biggerInputDescription = input.getBiggerInputDescription();
        AbstractHistoryViewInput biggerInput = input.getBiggerInput();
        AbstractHistoryViewInput allStatesInput = input.getAllStatesInput();
        final AbstractHistoryViewInput incomingCollaboratingInput = input.getNamespace().equals(currentIncomingCollaboration) ? null : input.getHistoryInputForCurrentFlowTarget(currentIncomingCollaboration);
        final AbstractHistoryViewInput outgoingCollaboratingInput = input.getNamespace().equals(currentOutgoingCollaboration) ? null : input.getHistoryInputForCurrentFlowTarget(currentOutgoingCollaboration);
        // A null description keeps the action's previous description.
        if (biggerInputDescription != null)
            showBiggerInputAction.setDescription(biggerInputDescription);
        showBiggerInputAction.setInput(biggerInput);        
        showAllStatesAction.setInput(allStatesInput);
        showIncomingCollaboratorStreamHistory.setInput(incomingCollaboratingInput);
        showOutgoingCollaboratorStreamHistory.setInput(outgoingCollaboratingInput);
        showBaselineDiagramAction.setInput(input instanceof BaselinesInWorkspaceHistoryViewInput && input.getNamespace() instanceof WorkspaceNamespace ? input : null);
    }

    /**
     * Reuses the single highlightJob instance for every recomputation.
     */
    private void recomputeHighlightedRow() {
        getControlSite().getOperationRunner().enqueue(Messages.HistoryView_computingHighlightJobName, highlightJob);
    }

    /**
     * Rebuilds the history query for the current input. When the input does not name its own
     * selection, the change sets of the selected rows are kept as the new selection. For example,
     * two selected entries with change sets produce a tester for those two ids, and entries
     * without change sets are skipped. The state pane is cleared and the editor listener refreshed
     * at the end.
     */
    private void updateInput() {
        final AbstractHistoryViewInput input = this.input;
        if (input != null) {
            // Page size from the COUNT preference, default 100.
            int entryCount = prefs.getInt(COUNT, DEFAULT_COUNT);
            IFilter newSelection = input.getSelectionTester();
            if (newSelection == null) {
                List<IHistoryEntry> entries = getSelection();
                HashSet<ItemId<IChangeSet>> changeSets = NewCollection.hashSet();
                for (IHistoryEntry next : entries) {
                    ChangeSetWrapper changeSet = next.getChangeSet();
                    if (changeSet != null)
                        changeSets.add(ChangeSetUtil.getChangeSet(changeSet.getChangeSet()));
                }
                setSelection(new ChangeSetSelectionTester(changeSets));
            }
            final Display display = Display.getCurrent();
            final Control control = getControlSite().getParent();
			// Flow targets and the input's display name both need server calls, so they run in the
			// background with half the progress each.
			getControlSite().getOperationRunner().enqueue(Messages.HistoryView_computingInputNameJobName, new RepositoryOperation() {
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                    SubMonitor progress = SubMonitor.convert(monitor,100);
                    
                    updateActionsBasedOnFlows(input, display, control, progress.newChild(50));
                    final String inputName = input.computeInputName(progress.newChild(50));
                    SWTUtil.greedyExec(display, new Runnable() {
                        public void run() {
                            // The content description is set only if the view still exists when
                            // the name arrives.
                            if (!control.isDisposed())
                                getControlSite().getNameable().setContentDescription(inputName);
                        }
                    }); 
                }
            });
            // The hiding flag is applied to the input before its query is created, and the comment
            // column's provider is rebuilt to match.
            if(input instanceof WorkspaceConfigurationHistoryViewInput) {
                ((WorkspaceConfigurationHistoryViewInput)input).setHideBaselines(isHidingBaselines);
                commentColumn.setLabelProvider(new HistoryEntryLabelProvider(viewer.getKnownElements(), !isHidingBaselines, getControlSite().getOperationRunner()));
            }
            currentQuery = input.createQuery(getControlSite().getOperationRunner(), entryCount);
            if(currentQuery instanceof VersionableHistoryViewQuery) {
                VersionableHistoryViewQuery historyViewQuery = (VersionableHistoryViewQuery)currentQuery;
                
                historyViewQuery.setSearchIntermediates(prefs.getBoolean(SEARCH_INTERMEDIATE, HISTORY_SEARCH_INTERMEDIATE_DEFAULT));
            }
            pagedTable.setInput(currentQuery);
            
        } else {
            // Without an input the table shows an empty set.
            currentQuery = new WritableSetWithListeners();
            pagedTable.setInput(currentQuery);
        }
        // Any previous state rows belong to the old query, so the pane is cleared.
        updateStateInput(null);
        listenToActiveEditor();
    }

    /**
     * Finds the revision selection provider of the active editor's revision ruler, if there is
     * one, and switches the listener to it; with no such provider the listener is removed.
     */
    private void listenToActiveEditor() {
        if (partServices == null)
            return;
        IEditorPart editor = partServices.getPage().getActiveEditor();
        ISelectionProvider newProvider = null;
        if (editor != null) {
            IRevisionRulerColumn column = (IRevisionRulerColumn) editor.getAdapter(IRevisionRulerColumn.class);
            if (column instanceof IRevisionRulerColumnExtension) {
                newProvider = ((IRevisionRulerColumnExtension) column).getRevisionSelectionProvider();
            }
        }
        setRevisionSelectionProvider(newProvider);
    }

    /**
     * Moves revisionListener from the old provider to the new one; passing the same provider does
     * nothing, and null detaches it.
     */
    private void setRevisionSelectionProvider(ISelectionProvider newProvider) {
        if (newProvider != revisionSelectionProvider) {
            if (revisionSelectionProvider != null)
                revisionSelectionProvider.removeSelectionChangedListener(revisionListener);
            revisionSelectionProvider = newProvider;
            if (revisionSelectionProvider != null)
                revisionSelectionProvider.addSelectionChangedListener(revisionListener);
        }
    }

    /**
     * Keeps only IHistoryEntry elements of the viewer's selection.
     */
    public List<IHistoryEntry> getSelection() {
    	return CollectionUtil.filterByType(viewer.getSelection().toList(), IHistoryEntry.class);
    }


    /**
     * Stops tracking, stores the table layout, removes every listener this view registered,
     * detaches the preference listener and flushes the configuration node. prefs and cp come from
     * the same path. A flush failure is logged, and the superclass dispose runs last.
     */
    public void dispose() {
        if (tracker != null)
            tracker.dispose();
        viewer.storePrefs();
        Preferences cp = getConfigPrefs();
        FileSystemResourcesPlugin.getComponentSyncModel().removeGenericListener("refreshedRemoteCompleted", collaborationListener); //$NON-NLS-1$
        if (partServices != null)
            partServices.getPage().removePartListener(partListener);
        if (server != null) {
            server.removeGenericListener("state", repositoryListener); //$NON-NLS-1$
            server.removeGenericListener("content_deleted", contentDeletedListener); //$NON-NLS-1$
        }
        if (commitListenerConnection != null) {
            commitListenerConnection.removeGenericListener("com.ibm.team.scm.Commit", commitListener); //$NON-NLS-1$
            commitListenerConnection = null;
        }
		RcpUiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(propertyChangeListener);
        this.repositoryListener = null;
        this.contentDeletedListener = null;
        setRevisionSelectionProvider(null);
        detachShareListener();
        try {
            preferenceListener.detachFrom(prefs);
            prefs.flush();
            cp.flush();
        } catch (BackingStoreException e) {
            StatusUtil.log(getClass(), e);
        }
        super.dispose();
    }

    /**
     * The viewer selects rows matching the filter. Configuration queries also scroll so the
     * selected change set becomes visible, or reset to the start when the filter names no change
     * set.
     */
    public void setSelection(IFilter newSelection) {
        viewer.setSelectionCriteria(newSelection);
        if (currentQuery instanceof ConfigurationHistoryViewQuery) {
            ConfigurationHistoryViewQuery q = (ConfigurationHistoryViewQuery)currentQuery;
            if (newSelection instanceof IChangeSetSelector) {
                IChangeSetSelector css = (IChangeSetSelector)newSelection;
                ItemId<IChangeSet> selectedChangeSet = css.getSelectedChangeSet();
                q.makeVisible(selectedChangeSet);
            } else {
                q.setStartPosition(0);
            }
        }
    }

    /**
     * Order of the view menu. The layout entry is created anew on each call and is visible only
     * while both panes show.
     */
    public void addMenuEntries(List output) {
    	output.add(preferencesAction);
    	addHistoryActions(output);
    	output.add(SeparatorExt.getInstance());
    	output.add(showItemStatesAction);
        output.add(SeparatorExt.getInstance());
        layoutAction = new LayoutAction();
        layoutAction.setVisible(sashForm != null ? sashForm.getMaximizedControl() == null : false);
        MenuExt layoutMenu = new MenuExt();
        for (int i = 0; i < toggleOrientationActions.length; i++) {
			layoutMenu.add(toggleOrientationActions[i]);
		}
        layoutAction.setSubMenu(layoutMenu);

        output.add(layoutAction);
    }
    
    public void addToolbarEntries(List output) {
    	addHistoryActions(output);
    }

	/**
	 * Shared by the view menu and the toolbar, so both carry the same action instances.
	 */
	private void addHistoryActions(List result) {
		result.add(SeparatorExt.getInstance());
		result.add(showIncomingCollaboratorStreamHistory);
		result.add(showOutgoingCollaboratorStreamHistory);
		result.add(showBiggerInputAction);
		result.add(showAllStatesAction);
		result.add(showBaselineDiagramAction);
		result.add(toggleBaselinesAction);
	}
    
    /**
     * Node path is the plug-in id plus the runtime class name, so a subclass gets its own
     * preference node.
     */
    protected IEclipsePreferences getConfigPrefs() {
        IEclipsePreferences result = new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui"+"/"+getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
        return result;
    }

    /**
     * Only a refreshable query can refresh; an empty writable set cannot.
     */
    public boolean canRefresh() {
        if (currentQuery instanceof IRefreshable) {
            IRefreshable refreshable = (IRefreshable)currentQuery;
            return refreshable.canRefresh();
        }
        return false;
    }

    /**
     * After the query refreshes, the highlight is recomputed and states of an active change set
     * are fetched again.
     */
    public void refresh() {
        if (currentQuery instanceof IRefreshable) {
            IRefreshable refreshable = (IRefreshable)currentQuery;
            refreshable.refresh();
            recomputeHighlightedRow();
            refreshSelectedItemStates();
        } 
    }

    /**
     * Only active change sets can gain new states, so completed ones are not fetched again.
     */
    private void refreshSelectedItemStates() {
        if (showStates && currentStateInput != null) {
           ChangeSetWrapper wrapper = currentStateInput.getChangeSet();
           if (wrapper != null && wrapper.getChangeSet().isActive()) {
               Realm realm = stateEntryInput.getRealm();
               getControlSite().getOperationRunner().enqueue(Messages.HistoryView_fetchingItemStatesOpName, new UpdateStatesJob(realm, currentStateInput));
           }
        }
    }

    /**
     * With part services the request goes through HistoryViewUtil.showHistory; without them the
     * input is set on this view directly.
     */
    public void requestInputChange(AbstractHistoryViewInput input) {
        if (partServices != null) {
            HistoryViewUtil.showHistory(UIContext.createPartContext(partServices.getPart()), input);
        } else {
            setInput(input);
        }
    }

    /**
     * This should not be overridden
     */
    public final void setInput(Object item) {
        // Inputs that do not adapt are ignored, and an input equal to the current one triggers no
        // rebuild. The pending description shows until the computed input name replaces it.
        AbstractHistoryViewInput newInput = adaptInput(item);
        if (newInput == null) {
            return;
        }
        if (!Util.equals(input, newInput)) {
            getControlSite().getNameable().setContentDescription(Messages.HistoryView_pendingDescription);
            inputChanged(newInput);
        }
    }

	/**
	 * Built once on first request from addMenuEntries and returned from the cache afterwards.
	 */
	public final IMenuExt getMenuContributions() {
		if (menu == null) {
			menu = new MenuExt();
			List<IActionExt> menuContents = new ArrayList<IActionExt>();

			addMenuEntries(menuContents);

			Iterator<IActionExt> iter = menuContents.iterator();
			while (iter.hasNext()) {
				IActionExt next = iter.next();
				menu.add(next);
			}
		}
		return menu;
	}

	public final IMenuExt getToolbarContributions() {
		if (toolbar == null) {
			toolbar = new MenuExt();
			List<IActionExt> menuContents = new ArrayList<IActionExt>();

			addToolbarEntries(menuContents);

			Iterator<IActionExt> iter = menuContents.iterator();
			while (iter.hasNext()) {
				IActionExt next = iter.next();
				toolbar.add(next);
			}
		}
		return toolbar;
	}
	
	/**
	 * Edits a working copy of the configuration node at the same path the preference listener
	 * watches, and saves it when the dialog finishes.
	 */
	private void openPreferences() {
 		PartFactory factory = new PartFactory(HistoryPreferencesPart.class);

		IWorkingCopyFactory input = PreferencesInputFactory.getPreferencesWorkingCopy("configuration",  //$NON-NLS-1$
				getConfigPrefs().absolutePath(), Messages.HistoryView_historyPreferencesWorkingCopyName);
		
		final IWizardPage wizardPage = Parts.createWizardPage(input, factory, "prefs", null); //$NON-NLS-1$

		final Shell shell = getControlSite().getShell();
		WizardUtil.open(shell, Messages.HistoryView_preferencesDialogTitle, wizardPage, new IRunnableWithResult<Boolean>() {
			public Boolean run() {
				HistoryPreferencesPart part = (HistoryPreferencesPart) Adapters.getAdapter(wizardPage, HistoryPreferencesPart.class);
				IWorkingCopy wc = part.getWorkingCopy();
				WorkingCopies.performSave(shell, wc, null);
				return true;
			}
		}, "com.ibm.team.filesystem.ide.ui.preference_page_history_view"); //$NON-NLS-1$
	}
	
	/**
	 * First shows the state pane only when states are on and the input has a focus item. It then
	 * returns early if the current entry is unchanged or states are hidden while an entry is
	 * already set. A null entry or missing focus item clears the rows; otherwise a fetch job is
	 * enqueued. For example, with states hidden and entry X current, selecting Y keeps X.
	 */
	private void updateStateInput(VersionableHistoryEntry entry) {
		if (showStates && input != null && input.getFocusItem() != null)
			sashForm.setMaximizedControl(null);
		else
			sashForm.setMaximizedControl(changeHistorySection);
		
        if (currentStateInput != null && (currentStateInput.equals(entry) || !showStates)) {
            return;
        }
        currentStateInput = entry;
		if (entry == null || input.getFocusItem() == null) {
			stateEntryInput.clear();
			return;
		}
		
        if (entry != null) {
            Realm realm = stateEntryInput.getRealm();
            getControlSite().getOperationRunner().enqueue(Messages.HistoryView_fetchingItemStatesOpName, new UpdateStatesJob(realm, entry));
        }
	}

	LayoutAction getLayoutAction() {
		return this.layoutAction;
	}
	
	int getOrientation() {
		return this.orientation;
	}

	/**
	 * Does nothing before the sash exists or after it is disposed. Otherwise it stores the value
	 * in the UI preferences and turns the sash.
	 */
	void setOrientation(int orientation) {
		if (sashForm == null || sashForm.isDisposed())
			return;
		this.orientation = orientation;

		final IPreferenceStore preferences = UiPlugin.getDefault().getPreferenceStore();
		preferences.setValue("prefs_history_view_orientation", orientation); //$NON-NLS-1$
		sashForm.setOrientation((orientation == VIEW_ORIENTATION_HORIZONTAL) ? SWT.HORIZONTAL : SWT.VERTICAL);
	}
	
	/**
	 * Opens the remote file for the state in the active page; with no active workbench window
	 * nothing happens.
	 */
	private void doOpenState(IChangeNode node, Shell shell) {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null)
			return;
		OpenRemoteFileAction openRemoteFileAction = new OpenRemoteFileAction();
		openRemoteFileAction.run(shell, activeWorkbenchWindow.getActivePage(), new StructuredSelection(node));
	}
	
    /**
     * These five input types list change sets, so a header click on them offers a change set
     * search.
     */
    private boolean isChangeSetBasedInput(AbstractHistoryViewInput input) {
        if (input instanceof BaselineConfigurationHistoryViewInput ||
                input instanceof WorkspaceConfigurationHistoryViewInput ||
                input instanceof VersionableInWorkspaceHistoryViewInput ||
                input instanceof VersionableInRepositoryHistoryViewInput ||
                input instanceof VersionableInBaselineHistoryViewInput)
            return true;
        return false;
    }
}
