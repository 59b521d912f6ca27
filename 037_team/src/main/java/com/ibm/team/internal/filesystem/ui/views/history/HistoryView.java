/*
 * Shows the history of an adapted input in a paged table, with an optional second table that lists
 * the item states of the selected entry's change set, both held in one SashForm. The constructor
 * builds both tables, their columns, actions and listeners, reads the view's configuration
 * preferences and then calls setInput. setInput adapts the object and, when it differs from the
 * last one, inputChanged moves the repository listeners to the new input's repository and rebuilds
 * the query. Work that needs the repository runs as operations on the site's operation runner, and
 * those operations post their results back to the display thread or to the observable set's realm.
 * dispose removes every listener this view registered and flushes its preferences.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ICopyFileAreaEvent;
import com.ibm.team.filesystem.client.ICopyFileAreaListener;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.SearchForChangeSetsAction;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeSetNodeUtil;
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
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.ChangeSetSelectionTester;
import com.ibm.team.internal.filesystem.ui.adapters.IChangeSetSelector;
import com.ibm.team.internal.filesystem.ui.labelproviders.DateLabelProvider;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.internal.filesystem.ui.views.history.actions.CompareHistoryFilesAction;
import com.ibm.team.internal.filesystem.ui.views.history.actions.CompareHistoryWithLocalWorkspaceAction;
import com.ibm.team.internal.filesystem.ui.views.history.actions.CompareWithLocalFileAction;
import com.ibm.team.internal.filesystem.ui.views.history.actions.SwitchHistoryInputAction;
import com.ibm.team.internal.filesystem.ui.views.history.entries.BaselineHistoryEntry;
import com.ibm.team.internal.filesystem.ui.views.history.entries.VersionableHistoryEntry;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.BaselinesInRepositoryHistoryInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.BaselinesInWorkspaceHistoryInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.VersionableHistoryInput;
import com.ibm.team.internal.filesystem.ui.views.history.queries.HistoryViewQuery;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ChangeSetSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.SimpleLocalSelectionTargetAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.common.NullUtil;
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
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.DelegatingLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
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
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.changenodes.IChangeNode;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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
import org.eclipse.jface.action.IAction;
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
import org.eclipse.jface.util.LocalSelectionTransfer;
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

public class HistoryView extends AbstractPart implements IRefreshable,
IReusablePart, IMenuProvider {

	/**
	 * Fetches the change nodes of the view's focus item inside the entry's change set, adds their
	 * content-deleted status, and hands the list to the state table. It reads the view's input
	 * when it runs, not when it is queued, so the nodes belong to whatever input is current at
	 * that moment.
	 */
	public class UpdateStatesJob extends RepositoryOperation {
		private final Realm realm;
		private final VersionableHistoryEntry entry;
		public UpdateStatesJob(Realm realm, VersionableHistoryEntry entry) {
			this.realm = realm;
			this.entry = entry;
		}
		@Override
		public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {

			// Dereferences the current input's focus item directly, so that item must be non-null
			// when the job runs.
			IVersionableHandle versionable = (IVersionableHandle) input.getFocusItem().getItem().toHandle();
			IChangeSet changeSet = entry.getChangeSet().getChangeSet();
			ITeamRepository repo = entry.getRepository();

			// Two units of work, one for fetching the nodes and one for the content-deleted
			// lookup.
			SubMonitor progress = SubMonitor.convert(monitor, 2);
			List<ChangeNode> changeNodes = ChangeSetNodeUtil.getChangeNodes(changeSet, versionable, repo, input.getNamespace(), progress.newChild(1));
			// Reverses the list as returned. The state table still applies its own index sorter
			// for display.
			Collections.reverse(changeNodes);

			final List<ChangeNode> updatedChangeNodes = ChangeSetNodeUtil.getContentDeletedStatus(repo, changeNodes, progress.newChild(1));

			// The job runs on the operation runner, so the observable set is only written on its
			// own realm.
			realm.asyncExec(new Runnable() {
				public void run() {
					stateEntryInput.setContents(updatedChangeNodes);
				}
			});
		}
	}

	/**
	 * Orders the date column's cells oldest first. It assumes the column's conversion yields Date
	 * objects, as the date column's conversion does.
	 */
	private final class DateComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			return ((Date) o1).compareTo((Date) o2);
		}
	}

	/**
	 * Compares contributor names ignoring case, so "alice" sorts before "Bob" because the result
	 * of comparing them is negative.
	 */
	private final class ContributorComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			ContributorWrapper cw1 = (ContributorWrapper) o1;
			ContributorWrapper cw2 = (ContributorWrapper) o2;
			return cw1.getContributor().getName().compareToIgnoreCase(cw2.getContributor().getName());
		}
	}	

	/**
	 * Menu item that only carries the orientation submenu; running it does nothing. The SashForm
	 * override in the constructor shows it only while both sections are visible.
	 */
	public class LayoutAction extends AbstractActionExt {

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
			// nothing
		}
		
		public void setEnabled(boolean isEnabled) {
			super.setEnabled(isEnabled);
		}

		public void setVisible(boolean isVisible) {
			super.setVisible(isVisible);
		}

	}

	/**
	 * One instance exists per orientation. It reports itself selected when the view's orientation
	 * matches its own, and running it switches the view to that orientation.
	 */
	private class ToggleOrientationAction extends AbstractActionExt {
	
		private final int actionOrientation;
	
		public ToggleOrientationAction(int orientation) {
			// The label is chosen after the super call. Any value other than the horizontal
			// constant gets the vertical label.
			super(""); //$NON-NLS-1$
			if (orientation == VIEW_ORIENTATION_HORIZONTAL) {
				setText(Messages.HistoryView_horizontalOrientationLabel);
			} else {
				setText(Messages.HistoryView_verticalOrientationLabel);
			}
			this.actionOrientation = orientation;
		}
	
		public int getStyle() {
			return 16;
		}
	
		public boolean getSelection() {
			if (getOrientation() == this.actionOrientation) {
				return true;
			}
			return false;
		}
		
		public void run() {
			// Skips setOrientation when the orientation is already active, so the preference is
			// not rewritten needlessly.
			if (getOrientation() != actionOrientation) {
				int orientation = actionOrientation;
				setOrientation(orientation);
			}
		}
	}

	/**
	 * Id under which the state table's context menu is registered in createStateSection.
	 */
	private static final String HISTORY_MENU_STATES_ID = "com.ibm.team.filesystem.history.states"; //$NON-NLS-1$
	public static final String HISTORY_MENU_ID = "com.ibm.team.filesystem.history"; //$NON-NLS-1$
	/**
	 * Preference key for the entry count passed to createQuery; updateInput uses 100 when it is
	 * unset.
	 */
	public final static String COUNT = "count"; //$NON-NLS-1$
	/**
	 * Values of the DOUBLECLICKACTION preference that openHandler switches on. Compare is the
	 * default.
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
	 * Preference key for showing the state section. It is read in the constructor, written by
	 * showItemStatesAction, and reacted to by the preference listener.
	 */
	public final static String STATES = "states"; //$NON-NLS-1$
	public static final boolean HISTORY_STATES_DEFAULT = false;
	

	/**
	 * Stored under "prefs_history_view_orientation" and mapped to SWT sash orientations in
	 * setOrientation.
	 */
	static final int VIEW_ORIENTATION_VERTICAL = 0;
	static final int VIEW_ORIENTATION_HORIZONTAL = 1;

	/**
	 * Preference key that updateInput copies into a VersionableHistoryInput before creating its
	 * query.
	 */
	public static final String SEARCH_INTERMEDIATE = "searchIntermediateChangeSet"; //$NON-NLS-1$
	public static final boolean HISTORY_SEARCH_INTERMEDIATE_DEFAULT = false;

	private SimpleTableViewer<IHistoryEntry> viewer;
	/**
	 * Repository whose "state" and "content_deleted" listeners are currently registered.
	 * inputChanged moves them and dispose removes them.
	 */
	private ITeamRepository server;

	private IAction copyAction;
	private IAction copyWebURLAction;
	/**
	 * Created lazily on the first copy and disposed in dispose.
	 */
	private Clipboard cb;

	/**
	 * Reads the double-click preference on every double-click, so a change applies without
	 * rebuilding the view. Unknown values do nothing.
	 */
	private IRunnableWithSelection openHandler = new IRunnableWithSelection() {
		public void run(Object selection, Shell targetShell) {
			IHistoryEntry entry = (IHistoryEntry) selection;
			switch (prefs.getInt(DOUBLECLICKACTION, HISTORY_ACTION_COMPARE)) {
				case HISTORY_ACTION_OPEN:
					doOpen(entry);
					break;
				case HISTORY_ACTION_COMPARE:
					doCompare(entry);
					break;
				case HISTORY_ACTION_COMPARE_WITH_LOCAL:
					doCompareWithLocal(entry);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Opens the remote file of the double-clicked state row.
	 */
	private IRunnableWithSelection doubleClickStateHandler =  new IRunnableWithSelection() {
		public void run(Object selectedObject, Shell targetShell) {
			IChangeNode node = (IChangeNode) selectedObject;
			doOpenState(node, targetShell);
		}
	};
	private PushAction preferencesAction;
	private SwitchHistoryInputAction showAllStatesAction;
	private SwitchHistoryInputAction showBiggerInputAction;
	private SwitchHistoryInputAction showCollaboratorStreamHistory;
	private CheckAction showItemStatesAction;
	private RecursivePreferenceListener preferenceListener;
	private IEclipsePreferences prefs;

	/**
	 * Finds where the focus item is shared, reads that share's remote state and highlights the
	 * matching row. Progress is split 70 for the lookup and 30 for the remote read. When no share
	 * or no remote state is found, setHighlight is not called. FileSystemException is logged, not
	 * reported as a failure.
	 */
	private Operation highlightJob = new Operation() {
		public void run(IProgressMonitor reporter, IStatusCollector problems) throws OperationFailedException {
			final SubMonitor progress = SubMonitor.convert(reporter, 100);
			try {
				StateId highlightedEntry = null;
				AbstractFileSystemItemWrapper focusItem = input.getFocusItem();
				// Inputs without a focus item have nothing to highlight.
				if (focusItem == null)
					return;
				IShareable shareable = null;
				ISharingManager mgr = FileSystemCore.getSharingManager();
				ItemId<IVersionable> item = focusItem.getFileItem().getItemId();
				if (!item.isNull()) {
					Collection shareables = mgr.findShareables((IVersionableHandle) item.toHandle(), progress.newChild(70));
					if (shareables.size() > 0) {
						// When several shares exist, only the first one returned is used.
						shareable = (IShareable) shareables.iterator().next();
					}
					if (shareable != null) {
						// The listener is attached before the remote is read, so a later change at
						// that share's local path re-runs this job even if this run finds no
						// state.
						attachShareListener(shareable);
						IVersionableHandle handle = shareable.getRemote(progress.newChild(30));
						if (handle != null)
							highlightedEntry = new StateId(handle);
					}
					if (highlightedEntry != null) {
						final StateId finalState = highlightedEntry;
						// The job runs on the operation runner, so the decorator change is handed
						// to the display thread.
						SWTUtil.greedyExec(display, viewer.getTable(), new Runnable() {
							public void run() {
								setHighlight(finalState);
							}
						});
					}
				}
			} catch (FileSystemException e) {
				StatusUtil.log(this, e);
			}
		}
	};

	/**
	 * Marks the row whose state matches the StateId passed to setHighlight.
	 */
	private HistoryViewRowDecorator rowDecorator = new HistoryViewRowDecorator();
	/**
	 * Share the copy-file-area listener belongs to. attachShareListener compares it by identity to
	 * avoid re-registering.
	 */
	private IShareable shareListenerAttached;
	private ICopyFileAreaListener copyFileAreaListener;
	
	/**
	 * Revision selection provider of the active editor's revision ruler. It is listened to so that
	 * selecting a revision there selects its change set here.
	 */
	private ISelectionProvider revisionSelectionProvider;

	private ISelectionChangedListener revisionListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			ISelection sel = event.getSelection();
			highlightRevision(sel);
		}

		// Only the first element is used, and only when it is a Revision.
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
	 * Activation and bring-to-top re-check the active editor for a revision ruler; the other part
	 * events are ignored.
	 */
	private IPartListener partListener = new IPartListener() {
		public void partActivated(IWorkbenchPart part) {
			listenToActiveEditor();
		}
		
		public void partBroughtToTop(IWorkbenchPart part) {
			listenToActiveEditor();
		}
		
		public void partClosed(IWorkbenchPart part) {
			//nothing
		}
		
		public void partDeactivated(IWorkbenchPart part) {
			//nothing
		}
		
		public void partOpened(IWorkbenchPart part) {
			//nothing
		}
	};

	private AbstractHistoryViewInput input;
	/**
	 * Set given to the paged table: the query from input.createQuery, or an empty writable set
	 * when there is no input.
	 */
	private ISetWithListeners currentQuery;

	private IPartSiteServices partServices;

	/**
	 * Last adapted input. setInput compares against it so that an equal input does not rerun
	 * inputChanged.
	 */
	private Object currentInput;

	/**
	 * Built once, on first request, by getMenuContributions and getToolbarContributions.
	 */
	private MenuExt menu;
	private MenuExt toolbar;

	private IContextMenuHandler contextMenuHandler;
	private Display display;
	/**
	 * Remote namespace the collaborator-stream action currently points at. It is null when there
	 * is none or when it equals the input's own namespace.
	 */
	private ItemNamespace currentCollaboration;
	/**
	 * Reacts to "refreshedRemoteCompleted" events whose source is a component sync context. Only
	 * contexts whose local namespace equals this view's namespace update the collaboration, on the
	 * display thread. It dereferences input, so events are expected only after an input is set.
	 */
	private IListener collaborationListener = new IListener() {
		public void handleEvents(List events) {
			for(Object next : events) {
				IEvent event = (IEvent) next;
				if (event.getEventSource() instanceof IComponentSyncContext) {
					IComponentSyncContext context = (IComponentSyncContext) event.getEventSource();
					final ItemNamespace localNamespace = PendingChangesUtil.getLocalNamespace(context);
					final ItemNamespace remoteNamespace = PendingChangesUtil.getRemoteNamespace(context);
					if (localNamespace.equals(input.getNamespace())) {
						SWTUtil.greedyExec(display, new Runnable() {
							public void run() {
								updateCollaboration(remoteNamespace);
							}
						});
					}
				}
			}
		}};
	/**
	 * Any "state" event from the current repository recomputes the collaborator, bigger-input and
	 * all-states actions on the display thread. The event contents are not inspected.
	 */
	private IListener repositoryListener = new IListener() {
		public void handleEvents(List events) {
			SWTUtil.greedyExec(display,  new Runnable() {
				public void run() {
					updateCollaboratorStream();
				}});
		}
	};
	/**
	 * When the state section is visible and an entry's states are shown, refetches them so that
	 * the content-deleted marks are current.
	 */
	private IListener contentDeletedListener = new IListener() {
		public void handleEvents(List events) {
			if (sashForm.getMaximizedControl() == null && currentStateInput != null) {
				UpdateStatesJob updateStatesJob = new UpdateStatesJob(stateEntryInput.getRealm(), currentStateInput);
				getControlSite().getOperationRunner().enqueue(Messages.HistoryView_fetchingItemStatesOpName, updateStatesJob);
			}
		}
	};

	/**
	 * Exists only with part services. It maps the part's visibility to deferUpdates.
	 */
	private AbstractPartTracker tracker;

	/**
	 * Merges column. updateInput shows it only when the input has a focus item.
	 */
	private MergesColumn orderColumn;

	/**
	 * Shown by updateInput only for the two baseline input types.
	 */
	private ConvertColumn<IHistoryEntry, IConversion> baselineDescriptionColumn;

	private PagedTable<IHistoryEntry> pagedTable;

	private SimpleTableViewer<ChangeNode> stateViewer;

	/**
	 * Mirror of the STATES preference, updated by the check action and the preference listener.
	 */
	boolean showStates;

	/**
	 * First child is the history section and second is the state section. Maximizing the history
	 * section hides the states.
	 */
	private SashForm sashForm;

	private int orientation;

	private ToggleOrientationAction[] toggleOrientationActions;

	private LayoutAction layoutAction;

	private Composite changeHistorySection;

	/**
	 * Observable set the state table shows. It is written on its realm, or cleared directly from
	 * UI code.
	 */
	private WritableSetWithListeners<ChangeNode> stateEntryInput;

	/**
	 * Entry whose states were last requested. updateStateInput uses it to skip a repeated fetch.
	 */
	private VersionableHistoryEntry currentStateInput;

	/**
	 * Bound to the state table, so the images and colors it creates are released with that table.
	 */
	private LocalResourceManager resourceManager;

	
	/**
	 * The order matters. The SashForm and its two sections come first, then prefs and showStates,
	 * then the state section, then the history table and actions. setInput comes only after the
	 * viewer and actions exist, because inputChanged uses them.
	 */
	public HistoryView(IControlSite viewSite, Object initialInput) {
		super(viewSite, initialInput);
		// Captures the display of the constructing thread; background jobs later post their UI
		// updates to it.
		display = Display.getCurrent();
		// Either adapter may be null. Later code checks partServices before using it.
		partServices = (IPartSiteServices) Adapters.getAdapter(viewSite, IPartSiteServices.class);
		contextMenuHandler = (IContextMenuHandler) Adapters.getAdapter(viewSite, IContextMenuHandler.class);
		
		stateEntryInput = new WritableSetWithListeners<ChangeNode>();
		
		Composite parent = viewSite.getParent();
		// Keeps the layout menu item visible only while both sections are shown. getLayoutAction
		// returns null until the menu has been built.
		sashForm = new SashForm(parent, SWT.VERTICAL) {
			@Override
			public void setMaximizedControl(Control control) {
				super.setMaximizedControl(control);
				LayoutAction action = getLayoutAction();
				if (action != null)
					action.setVisible(control == null);
			}
		};
		
		IPreferenceStore preferences = UiPlugin.getDefault().getPreferenceStore();
		// The SashForm already exists here, so the stored orientation takes effect. setOrientation
		// also writes the value back to the preference store.
		setOrientation(preferences.getInt("prefs_history_view_orientation")); //$NON-NLS-1$
		
		changeHistorySection = new Composite(sashForm, SWT.NONE);

		Composite stateSection = new Composite(sashForm, SWT.NONE);
		
		prefs = getConfigPrefs();
		// Must be read before createStateSection, which initializes the check action from it.
		showStates = prefs.getBoolean(STATES, HISTORY_STATES_DEFAULT);
		
		createStateSection(viewSite, stateSection);
		
		// With states off, only the history section is shown.
		sashForm.setMaximizedControl(showStates ? null : changeHistorySection);
		
		// Every preference change re-reads showStates. A change of STATES re-evaluates the state
		// section for the current first selection, and any other key rebuilds the input.
		preferenceListener = new RecursivePreferenceListener(new IEclipsePreferences.IPreferenceChangeListener() {
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {

				showStates = prefs.getBoolean(STATES, HISTORY_STATES_DEFAULT);

				if (event.getKey().equals(STATES)) {
					// A null first selection passes null, which hides or clears the state list
					// depending on showStates.
					updateStateInput((VersionableHistoryEntry) viewer.getSelection().getFirstElement());
				} else {
					// Rebuild the input once on the UI thread
					SWTUtil.runOnce(display, (Control) getControlSite().getParent(), new Runnable() {
						public void run() {
							updateInput();
						}
					});
				}
			}
		});
		try {
			preferenceListener.attachTo(prefs);
		} catch (BackingStoreException e) {
			// A backing-store failure while attaching aborts construction.
			throw new RuntimeException(e);
		}

		// Column settings are kept under the "table_v2" child node of the view's preferences.
		pagedTable = new PagedTable<IHistoryEntry>(changeHistorySection, viewSite.getContext(), 82690, prefs.node("table_v2"), contextMenuHandler); //$NON-NLS-1$
		viewer = pagedTable.getViewer();
		viewer.setProgressService(viewSite);
		final IOperationRunner runner = viewSite.getOperationRunner();
		viewer.setRowDecorator(rowDecorator);
		
		// Only versionable entries change the state section; selecting any other kind of entry
		// leaves it as it was.
		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Object element = selection.getFirstElement();
				if (element instanceof VersionableHistoryEntry)
					updateStateInput((VersionableHistoryEntry) element);				
			}
		});
		
		// Created before the menu is built, because addMenuEntries places them in the layout
		// submenu.
		toggleOrientationActions = new ToggleOrientationAction[] {
				new ToggleOrientationAction(VIEW_ORIENTATION_VERTICAL),
				new ToggleOrientationAction(VIEW_ORIENTATION_HORIZONTAL) };

		// Columns appear in the order they are created: merges, comment, baseline description,
		// creator, date.
		orderColumn = new MergesColumn(viewer, Messages.HistoryView_mergesColumn, 75);
		LabelColumn c =new LabelColumn(viewer, Messages.HistoryView_commentColumn, 350, new HistoryEntryLabelProvider(viewer.getKnownElements(), runner));
		// The hover receives the entry itself.
		c.setHoverProvider(new IConversion() {
			public Object createAdapter(Object source) {
				return source;
			}
		});
		// Entries that are not baselines show an empty description.
		baselineDescriptionColumn = new ConvertColumn<IHistoryEntry, IConversion>(viewer, Messages.HistoryView_descriptionColumnName, 300, new IConversion() {
			public Object createAdapter(Object source) {
				IHistoryEntry entry = (IHistoryEntry) source;
				if (entry instanceof BaselineHistoryEntry) {
					BaselineHistoryEntry b = (BaselineHistoryEntry) entry;
					return b.getBaselineDescription();
				}
				return ""; //$NON-NLS-1$
			}
		}, true);
		// Resolves each entry's creator through an ItemLocator on the entry's repository. The
		// cells sort by contributor name.
		new ConvertColumn<IHistoryEntry, IConversion>(viewer, Messages.HistoryView_creatorColumn, 150, new ContributorFunction<IHistoryEntry>(viewer.getKnownElements(), runner) {
			protected ItemLocator<IContributor> getContributor(IHistoryEntry element) {
				return new ItemLocator(element.getRepository(), element.getCreatedBy());
			}}).setCellComparator(new ContributorComparator());
		new ConvertColumn(viewer, Messages.HistoryView_dateColumn, 150, new IConversion() {
			public Object createAdapter(Object source) {
				IHistoryEntry entry = (IHistoryEntry) source;
				return entry.getCreationTime();
			}
		}, true).setCellComparator(new DateComparator());
		
		viewer.setDoubleClickHandler(openHandler);
		viewer.setSorter(new HistoryEntrySorter());
		// Makes the history table's selection the site's selection.
		viewSite.setSelectionProvider(viewer.getSelectionProvider());

		// These actions receive this view as owner. Their inputs are set later by
		// updateCollaboratorStream and updateCollaboration.
		showAllStatesAction = new SwitchHistoryInputAction(ImagePool.ALL_FILE_STATES, ImagePool.ALL_FILE_STATES_DISABLED, Messages.HistoryView_showAllAction, this);
		preferencesAction = new PushAction(Messages.HistoryView_preferencesAction, new Runnable() {
			public void run() {
				openPreferences();
			}
		});
		showBiggerInputAction = new SwitchHistoryInputAction(ImagePool.HISTORY_OF_STREAM, ImagePool.HISTORY_OF_STREAM_DISABLED, Messages.HistoryView_showComponentHistoryAction, this);
		showCollaboratorStreamHistory = new SwitchHistoryInputAction(ImagePool.OPEN_COLLABORATOR_STREAM, ImagePool.OPEN_COLLABORATOR_STREAM_DISABLED, Messages.HistoryView_showCollaborationHistoryAction, this);

		if (contextMenuHandler != null) {
			contextMenuHandler.registerContextMenu(HISTORY_MENU_ID, viewer.getContextMenu(), viewer.getSelectionProvider());
		}

		if (partServices != null) {
			partServices.getPage().addPartListener(partListener);
		}
		
		// Runs the full input path, including background jobs, before the remaining listeners and
		// actions below are created.
		setInput(initialInput);
		
		// Removed again in dispose.
		FileSystemResourcesPlugin.getComponentSyncModel().addGenericListener("refreshedRemoteCompleted", collaborationListener); //$NON-NLS-1$
		
		final IControlSite site = getControlSite();
		// Copies web URLs for the selected entries that adapt to change sets.
		copyWebURLAction = new Action(Messages.HistoryView_copyWebUrlAction) {
			@Override
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				CopyChangeSetWebURLAction.copyToClipboard(getActionContext(), AdapterUtil.<ChangeSetWrapper>adaptList(selection.toList(), ChangeSetWrapper.class));
			}};

		/*
		 * Copies the selected rows to the clipboard as quoted, comma-separated
		 * text, preceded by a header line built from the visible column titles.
		 */
		this.copyAction = new Action(Messages.HistoryView_copyTextAction) {

			// Writes one CSV field: wraps it in double quotes and doubles any quote inside, so He
			// said "hi" becomes "He said ""hi""".
			private void append(StringBuffer sb, String string) {
				sb.append('\"');
				for (char c : string.toCharArray()) {
					if (c == '\"') {
						sb.append('\"');
					}
					sb.append(c);
				}
				sb.append('\"');
			}

			@Override
			public void run() {
				// Reuses one clipboard for the life of the view.
				if (cb == null) {
					cb = new Clipboard(site.getShell().getDisplay());			
				}

				Table table = viewer.getTable();
				int columnCount = table.getColumnCount();
				int columnVisibleCount = 0;
				boolean mergesColumnVisible = false;
				boolean mergeColumnFound = false;
				int mergeColumnIndex = -1;
				String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$

				TableItem[] items = table.getSelection();
				int itemCount = items.length;
				StringBuffer sb = new StringBuffer();

				// First pass: counts the visible columns (width above zero) and notes whether the
				// merges column is among them.
				for (int i = 0; i < columnCount; i++) {
					String columnText = table.getColumn(i).getText();
					if (columnText.equals(Messages.HistoryView_mergesColumn) && table.getColumn(i).getWidth() > 0){
						mergesColumnVisible = true;
					}
					if (table.getColumn(i).getWidth() > 0){
						columnVisibleCount++;
					}
				}
				
				boolean columnTitleEntered = false;
				// Header pass: the merges column is never written, only its index is recorded.
				// Each other visible title is quoted. With all four of merges, comment, creator
				// and date visible, the header becomes "Comment", "Creator", "Date". No comma
				// follows the last column, and no comma is written when the only two visible
				// columns include merges.
				for (int i = 0; i < columnCount; i++) {
					String columnText = table.getColumn(i).getText();
						if (columnText.equals(Messages.HistoryView_mergesColumn)){
							mergeColumnFound = true;
							mergeColumnIndex = i;
						} else if (table.getColumn(i).getWidth() > 0){
							append(sb, columnText);
							columnTitleEntered = true;
						}
					if (columnTitleEntered && i < columnCount-1 && i < columnVisibleCount && table.getColumn(i).getWidth()>0 && !(columnVisibleCount == 2 && mergesColumnVisible)){
						sb.append(", "); //$NON-NLS-1$
					}
				}	
				// Inserts '<' after the first quote and '>' before the last one, giving
				// "<Comment", "Creator", "Date>", then ends the header line. This happens only
				// when at least one title was written.
				if (sb.length()>1){
					sb.insert(1, '<');
					sb.insert(sb.length()-1, '>');
					sb.append(lineSeparator);
				}

				// Row cells use the same visible-column and comma rules as the header. Cells are
				// written only when the merges column was found in the header pass, and a line
				// separator follows every row except the last.
				for (int i = 0; i < itemCount; i++) {
					boolean itemColumnEntered = false;
					for (int j = 0; j < columnCount; j++) {
						if (mergeColumnFound && j != mergeColumnIndex){
							if (table.getColumn(j).getWidth() > 0){
								append(sb, items[i].getText(j));
								itemColumnEntered = true;
							}
						}
						if (itemColumnEntered && j < columnCount-1 && j < columnVisibleCount && table.getColumn(j).getWidth()>0 && !(columnVisibleCount == 2 && mergesColumnVisible)){
							sb.append(", "); //$NON-NLS-1$
						}
					}
					if (i<itemCount-1){
						sb.append(lineSeparator);
					}
				}

				// The clipboard is left untouched when nothing was built.
				if (sb.length() > 0) {
					TextTransfer textTransfer = TextTransfer.getInstance();
					cb.setContents(new Object[]{sb.toString()}, new Transfer[]{textTransfer});
				}
			}};

		viewer.getContextMenu().appendToGroup("jazz.refactoring.group", new Separator()); //$NON-NLS-1$
		viewer.getContextMenu().appendToGroup("jazz.refactoring.group", copyWebURLAction); //$NON-NLS-1$
		viewer.getContextMenu().appendToGroup("jazz.refactoring.group", copyAction); //$NON-NLS-1$
		// Every header click goes to headerClicked, which may offer a change-set search instead of
		// a local sort.
		viewer.addHeaderListener(new IPartResult<TableViewerColumn<IHistoryEntry>>() {
			public void setResult(TableViewerColumn<IHistoryEntry> result) {
				headerClicked();
			}
		});
		// Copy-text is enabled for any non-empty selection; copy-URL is enabled as
		// CopyChangeSetWebURLAction decides for the adapted change sets.
		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				copyWebURLAction.setEnabled(CopyChangeSetWebURLAction.shouldEnable(AdapterUtil.<ChangeSetWrapper>adaptList(((IStructuredSelection)event.getSelection()).toList(), ChangeSetWrapper.class)));
				copyAction.setEnabled(!event.getSelection().isEmpty());
			}
		});

		viewer.addDragSupport(DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new SimpleLocalSelectionTargetAdapter(viewer));
		if (partServices != null) {
			// While the part is hidden, updates are deferred and the parent stops redrawing; both
			// are restored when it becomes visible.
			tracker = new AbstractPartTracker(partServices.getPage(), partServices.getPart().getSite().getId()) {
				protected void visibilityChanged(boolean visible) {
					deferUpdates(!visible);
				}
			};
		}

		PlatformUI.getWorkbench().getHelpSystem().setHelp(sashForm, "com.ibm.team.filesystem.ide.ui.view_history"); //$NON-NLS-1$
		changeHistorySection.setLayout(new FillLayout());
	}

	/**
	 * Builds the state table with merge-state, type and date columns, the show-states check
	 * action, a grey row decorator and an index sorter. It relies on prefs and showStates already
	 * being set, and on a context menu handler being present.
	 */
	private void createStateSection(IControlSite viewSite, Composite stateSection) {
		currentStateInput = null;
		
		stateViewer = new SimpleTableViewer<ChangeNode>(stateSection);
		stateViewer.setInput(stateEntryInput);
		showItemStatesAction = new CheckAction(Messages.HistoryView_showCheckInHistoryAction);
		
		resourceManager = new LocalResourceManager(JFaceResources.getResources(), stateViewer.getTable());
		
		showItemStatesAction.setSelected(showStates);
		// Reacts only to selection changes. Writing the preference then triggers the preference
		// listener, which shows or hides the section.
		showItemStatesAction.addChangeListener(new IChangeListener() {
			public void changed(Object source, Object property) {
				if (property != AbstractActionExt.PROP_SELECTED)
					return;
				showStates = showItemStatesAction.getSelection();
				prefs.putBoolean(STATES, showItemStatesAction.getSelection());
			}
		});
		
		// Sizes the first column to the width of its tooltip text.
		new StateMergesColumn(stateViewer, Messages.HistoryView_checkinHistoryColumnName, Messages.HistoryView_stateMergeColumnTooltip, SWTUtil.getTextWidth(stateSection, Messages.HistoryView_stateMergeColumnTooltip));
		LabelColumn typeColumn = new LabelColumn(stateViewer, Messages.HistoryView_typeColumnName, Messages.HistoryView_typeColumnTooltip, 300);
		LabelColumn dateColumn = new LabelColumn(stateViewer, Messages.HistoryView_dateColumnName, Messages.HistoryView_dateColumnTooltip, 210);
		
		// Shows each node's date through the shared date formatter. Elements that are not change
		// nodes get no label update.
		dateColumn.setLabelProvider(new DelegatingLabelProvider(new DateLabelProvider()) {
			@Override
			public void updateLabel(ViewerLabel label, Object element) {
				if(element instanceof ChangeNode){
					ChangeNode node = (ChangeNode) element;
					super.updateLabel(label, node.getDate());
				}
			}
		});
		
		// Starts from the "initial" text and replaces it per node type, setting a matching image.
		// BEFORE keeps the initial text. Every MERGE reads as proposed, but one with a null state
		// gets the merge-delete image.
		typeColumn.setLabelProvider(new BaseLabelProvider() {
			@Override
			public void updateLabel(ViewerLabel label, Object element) {
				String text = Messages.HistoryView_stateInitial;
				if(element instanceof ChangeNode){
					ChangeNode node = (ChangeNode) element;	
					if (node.getType() == IChangeNode.NodeType.AFTER) {
						label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_MODIFY));
						text = Messages.HistoryView_stateModified;
					} else if (node.getType() == IChangeNode.NodeType.RENAME) {
						label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_RENAME));
						text = Messages.HistoryView_stateRenamed;
					} else if (node.getType() == IChangeNode.NodeType.MOVE) {
						label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_MOVE));
						text = Messages.HistoryView_stateMoved;
					} else if(node.getType() == IChangeNode.NodeType.BEFORE){
						label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_INITIAL));
					} else if (node.getType() == IChangeNode.NodeType.MERGE){
						if (node.getState() == null){
							label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_MERGE_DELETE));
							
						} else {
							label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_MERGE));
						}
						text = Messages.HistoryView_stateProposed;
					}else if (node.getType() == IChangeNode.NodeType.DELETE){
						label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_DELETE));
						text = Messages.HistoryView_stateDeleted;
					}else if (node.getType() == IChangeNode.NodeType.ADDITION){
						label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_ADD));
						text = Messages.HistoryView_stateAdded;
					}else if (node.getType() == IChangeNode.NodeType.UNDO){
						label.setImage(resourceManager.createImage(ImagePool.HISTORY_VIEW_STATE_UNDO));
						text = Messages.HistoryView_stateUndo;
					}
					
					// The last node of a change set also shows whether that change set is active
					// or complete.
					if (node.isLast()){
						String csStatus = ""; //$NON-NLS-1$
						if (node.isActive()){
							csStatus = Messages.HistoryView_changeSetStatusActive;
						} else {
							csStatus = Messages.HistoryView_changeSetStatusComplete;
						}
						text = NLS.bind(Messages.HistoryView_changeSetTypeAndStatus,csStatus,new Object[] {text});
					}
					
					// Nodes whose content was deleted get a suffix naming who deleted it and when,
					// with fallback texts when either is unknown. The date uses a medium date and
					// short time.
					if (!node.hasContent()) {
						DateFormat shortDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
						
						String decorator = NLS.bind(Messages.HistoryView_contentDeletedDecorator,
								node.getDeletedBy() == null ? Messages.HistoryView_contentDeletedUnknownContributor
										: node.getDeletedBy().getName(),
								new Object[] {node.getDeletedByDate() == null ? Messages.HistoryView_contentDeletedUnknownDate
										: shortDateFormat.format(node.getDeletedByDate())});
						text = NLS.bind(Messages.HistoryView_changeSetTextAndDeletedDecorator, text, new Object[] {decorator});
					}
				}
				
				label.setText(text);
			}
		});
		// Greys the foreground of rows whose content was deleted, using RGB 160,160,160. The color
		// descriptor is created on first use, and the color is destroyed in dispose.
		stateViewer.setRowDecorator(new IViewerLabelProvider() {
			private ColorDescriptor deletedColor;

			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
				resourceManager.destroyColor(deletedColor);
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}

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
		// Higher indexes come first; for indexes 5 and 2 the result is 2 - 5 = -3, so 5 sorts
		// above 2.
		stateViewer.setSorter(new Comparator<ChangeNode>() {
			public int compare(ChangeNode o1, ChangeNode o2) {
				return o2.getIndex() - o1.getIndex();
			}
		});
		stateViewer.setDoubleClickHandler(doubleClickStateHandler);
		contextMenuHandler.registerContextMenu(HISTORY_MENU_STATES_ID, stateViewer.getContextMenu(), stateViewer.getSelectionProvider());

		GridLayoutFactory.fillDefaults().spacing(0, 0).generateLayout(stateSection);
	}

	/**
	 * Uses the part as context when part services exist, otherwise the site's shell.
	 */
	private UIContext getActionContext() {
		if (partServices != null) {
			return UIContext.createPartContext(partServices.getPart());
		} else {
			return UIContext.createShellContext(getControlSite().getShell());
		}
	}

	/**
	 * Only versionable history offers to turn a header-click sort into a change-set search. When
	 * the prompt preference is false, no dialog opens and proceed stays false, so no search
	 * starts.
	 */
	protected void headerClicked() {
		if (!(input instanceof VersionableHistoryInput)) {
			return;
		}
		
		final IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
		boolean prompt = store.getBoolean("prompt_sort_change_set_history"); //$NON-NLS-1$
		
		boolean proceed = false;
		if (prompt) {
			MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(
					getControlSite().getShell(),
					Messages.HistoryView_sortChangeSetsDialogTitle,
					Messages.HistoryView_sortChangeSetsDialogText,
					Messages.HistoryView_dontAskAgainText, 
					false, 
					null, 
					null);
			if (dialog.getReturnCode() == Window.OK) {
				proceed = true;
				// Stores the inverse of the toggle, so ticking "don't ask again" turns the prompt
				// preference off.
				store.setValue("prompt_sort_change_set_history", !dialog.getToggleState()); //$NON-NLS-1$
			}
		}
		
		if (proceed) {
			final UIContext context = getActionContext();
			// The search criteria need repository calls, so they are computed on the user
			// operation runner. The search dialog is then opened back through the context.
			context.getUserOperationRunner().enqueue(Messages.HistoryView_computingCriteriaJobName, new RepositoryOperation() {
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
					final ChangeSetSearchCriteriaPart.Input input = HistoryView.this.getEquivalentSearchCriteria(monitor);
					context.asyncExec(new Runnable() {
						public void run() {
							AbstractSearchAction.promptAndSearch(context, SearchForChangeSetsAction.ARGS, input);
						}});
				}});
		}
	}

	/**
	 * Builds the criteria from the current input's repository, namespace and focus item.
	 */
	private ChangeSetSearchCriteriaPart.Input getEquivalentSearchCriteria(IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = input.getRepository();
		ItemNamespace namespace = input.getNamespace();
		AbstractFileSystemItemWrapper focusItem = input.getFocusItem();
		return getEquivalentSearchCriteria(repository, namespace, focusItem, monitor);
	}

	/**
	 * Fills a search input with the repository, the component fetched from the namespace (all 100
	 * progress units), the namespace's context handle and, when given, the focus item's file item.
	 * It blocks on the component fetch.
	 */
	public static ChangeSetSearchCriteriaPart.Input getEquivalentSearchCriteria(ITeamRepository repository, ItemNamespace namespace, AbstractFileSystemItemWrapper focusItem, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ChangeSetSearchCriteriaPart.Input result = new ChangeSetSearchCriteriaPart.Input();
		result.setRepository(repository);
		ItemId<IComponent> component = namespace.fetchComponentId(progress.newChild(100));
		result.getSearchCriteria().setComponent((IComponentHandle) component.toHandle());
		IContextHandle handle = namespace.getContextHandle();
		result.getSearchCriteria().setContext(handle);
		if (focusItem != null)
			result.getSearchCriteria().setItem((IVersionableHandle) focusItem.getFileItem().toHandle());
		return result;
	}

	/**
	 * When b is true, the viewer defers updates and the parent stops redrawing; false restores
	 * both.
	 */
	protected void deferUpdates(boolean b) {
		viewer.deferUpdates(b);
		((Control) getControlSite().getParent()).setRedraw(!b);
	}

	/**
	 * Normalizes a remote namespace equal to the input's own namespace to null, and returns if
	 * nothing changed. With null or a repository that is not logged in, it clears the collaborator
	 * action. Otherwise it computes the input for that namespace in the background and sets it on
	 * the action on the display thread.
	 */
	protected void updateCollaboration(
			ItemNamespace remoteNamespace) {
		if (NullUtil.equals(remoteNamespace, input.getNamespace())) {
			remoteNamespace = null;
		}
		if (NullUtil.equals(currentCollaboration, remoteNamespace))
			return;
		currentCollaboration = remoteNamespace;
		if (remoteNamespace == null || !RepositoryUtils.isRepositoryLoggedIn(remoteNamespace.getRepository())) {
			showCollaboratorStreamHistory.setInput(null);
			return;
		}
		final ItemNamespace finalNamespace = remoteNamespace;
		// Must be called on the display thread so the result can be posted back to it.
		final Display d = Display.getCurrent();
		getControlSite().getOperationRunner().enqueue(Messages.HistoryView_updatingFlowTargetJobName, new RepositoryOperation() {
			public void repositoryRun(
					IProgressMonitor monitor,
					IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				final AbstractHistoryViewInput newInput = input.getInputForNamespace(finalNamespace, monitor);
				SWTUtil.greedyExec(d, new Runnable() {
					public void run() {
						showCollaboratorStreamHistory.setInput(newInput);
					}
				});
			}});
	}
	
	/**
	 * Only team revisions carry a change set; it is selected through a change-set selection
	 * tester.
	 */
	protected void showRevision(Revision rev) {
		if (rev instanceof LiveAnnotateUtil.TeamRevision) {
			LiveAnnotateUtil.TeamRevision teamRevision = (LiveAnnotateUtil.TeamRevision) rev;
			setSelection(new ChangeSetSelectionTester(new ItemId<IChangeSet>(teamRevision.getChangeSet())));
		}
	}

	/**
	 * Replaces any previous share listener. When an event arrives for this share's local path, the
	 * listener detaches itself and re-queues highlightJob, which attaches a new one.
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
	 * Prefers an IResource adapter when one exists, then adapts to a history input. Objects with
	 * no such adapter yield null, which setInput ignores.
	 */
	protected Object adaptInput(Object input) {
		if (input == null)
			return null;
		if (input instanceof IAdaptable) {
			IResource resource = (IResource) ((IAdaptable) input).getAdapter(IResource.class);
			if (resource != null)
				input = resource;
		}
		Object result = Adapters.getAdapter(input, AbstractHistoryViewInput.class);
		if (result != null)
			return result;
		return null;
	}
	
	/**
	 * Needs a workbench part for the compare context, so it does nothing without part services.
	 */
	protected void doCompare(IHistoryEntry entry) {
		if (partServices == null)
			return;
		CompareHistoryFilesAction.compareWithPrevious(UIContext.createPartContext(partServices.getPart()), entry);
	}
	
	/**
	 * File and symbolic-link targets are compared with their local copies; other target types do
	 * nothing. Entries without a target but with a snapshot are compared with the local workspace.
	 */
	protected void doCompareWithLocal(IHistoryEntry entry) {
			AbstractFileSystemItemWrapper targetItem = entry.getTargetItem();
		
		if (targetItem != null){
			if (targetItem instanceof FileItemWrapper || targetItem instanceof SymbolicLinkItemWrapper){
				UIContext context = UIContext.createPartContext(partServices.getPart());
				CompareWithLocalFileAction.compareFile(context, targetItem);
			}
		} else if (entry.hasSnapshot()) {
			CompareHistoryWithLocalWorkspaceAction.compareHistory(getControlSite().getOperationRunner(), getControlSite().getShell(), partServices.getPage(), entry);
		}
	}
	
	/**
	 * A file target opens in an editor, and other target types do nothing. Entries without a
	 * target open in the repository files view.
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
	 * Resets the three navigation actions, then recomputes them in the background. It moves the
	 * listeners from the old repository to the new one, queues highlighting, rebuilds the query,
	 * and finally applies the input's own selection tester if it has one.
	 */
	protected void inputChanged(Object newInput) {
		AbstractHistoryViewInput input = (AbstractHistoryViewInput) newInput;
		this.input = input;
		currentCollaboration = null;
		showBiggerInputAction.setInput(null);
		showAllStatesAction.setInput(null);
		showCollaboratorStreamHistory.setInput(null);
		updateCollaboratorStream();
		if (server != null) {
			server.removeGenericListener("state", repositoryListener); //$NON-NLS-1$
			server.removeGenericListener("content_deleted", contentDeletedListener); //$NON-NLS-1$
		}
		
		server = input.getRepository();
		if (server != null){
			server.addGenericListener("state", repositoryListener); //$NON-NLS-1$
			server.addGenericListener("content_deleted", contentDeletedListener); //$NON-NLS-1$
		}
		
		recomputeHighlightedRow();
		updateInput();
		IFilter entry = input.getSelectionTester();
		if (entry != null)
			setSelection(entry);
	}

	/**
	 * Captures the input at queue time, so the results belong to that input even if it changes
	 * meanwhile. A NotLoggedInException leaves the remaining values null, which clears those
	 * actions. Progress is split 20, 40 and 40.
	 */
	private void updateCollaboratorStream() {
		final AbstractHistoryViewInput input = this.input;
		if (input == null)
			return;
		final Display display = Display.getCurrent();
		final Control c = getControlSite().getParent();
		getControlSite().getOperationRunner().enqueue(Messages.HistoryView_fetchingFlowTargetJobName, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor,
					IStatusCollector problems) throws TeamRepositoryException {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				AbstractHistoryViewInput allStatesInput = null;
				AbstractHistoryViewInput biggerInput = null;
				ItemNamespace currentCollaboration = null;
				try {
					allStatesInput = input.getAllStatesInput(progress.newChild(20));
					biggerInput = input.getBiggerInput(progress.newChild(40));
					currentCollaboration = PendingChangesUtil.getCurrentCollaboration((ItemNamespace) input.getNamespace(), progress.newChild(40));
				} catch (NotLoggedInException e) {
					// ignore
				}
				final ItemNamespace finalCollaboration = currentCollaboration;
				final AbstractHistoryViewInput finalBiggerInput = biggerInput;
				final AbstractHistoryViewInput finalAllStatesInput = allStatesInput;
				SWTUtil.greedyExec(display, c, new Runnable() {
					public void run() {
						updateCollaboration(finalCollaboration);
						showAllStatesAction.setInput(finalAllStatesInput);
						showBiggerInputAction.setInput(finalBiggerInput);
						showBiggerInputAction.setDescription(input.getBiggerInputDescription());
					}});
			}});
	}

	private void recomputeHighlightedRow() {
		getControlSite().getOperationRunner().enqueue(Messages.HistoryView_computingHighlightJobName, highlightJob);
	}

	/**
	 * Keeps the current selection across the rebuild, names the view in the background, creates
	 * the query with the configured entry count, then adjusts the merges and baseline columns and
	 * the show-states action. It also resets the state list and the editor revision link.
	 */
	private void updateInput() {
		AbstractFileSystemItemWrapper focusItem = null;
		if (input != null) {
			int entryCount = prefs.getInt(COUNT, 100);
			IFilter newSelection = input.getSelectionTester();
			if (newSelection == null) {
				// Collects the change-set ids of the selected entries so the same change sets stay
				// selected in the new query; entries without a change set are skipped.
				List<IHistoryEntry> entries = getSelection();
				HashSet<ItemId<IChangeSet>> changeSets = NewCollection.hashSet();
				for (IHistoryEntry next : entries) {
					ChangeSetWrapper changeSet = next.getChangeSet();
					if (changeSet != null) {
						changeSets.add(ChangeSetUtil.getChangeSet(changeSet.getChangeSet()));
					}
				}
				setSelection(new ChangeSetSelectionTester(changeSets));
			}
			final Display d = Display.getCurrent();
			getControlSite().getOperationRunner().enqueue(Messages.HistoryView_computingInputNameJobName, new RepositoryOperation() {
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
					final String inputName = input.computeInputName(monitor);
					SWTUtil.greedyExec(d, new Runnable() {
						public void run() {
							getControlSite().getNameable().setContentDescription(inputName);
						}});
				}});
			if (input instanceof VersionableHistoryInput) {
				VersionableHistoryInput versionableHistoryInput = (VersionableHistoryInput)input;
				versionableHistoryInput.setSearchIntermediate(prefs.getBoolean(SEARCH_INTERMEDIATE, HISTORY_SEARCH_INTERMEDIATE_DEFAULT));
			}
			currentQuery = input.createQuery(getControlSite().getOperationRunner(), entryCount);
			focusItem = input.getFocusItem();
			pagedTable.setInput(currentQuery);
		} else {
			// With no input, the table shows an empty set.
			currentQuery = new WritableSetWithListeners<IHistoryEntry>();
			pagedTable.setInput(currentQuery);
		}
		if (focusItem != null) {
			showItemStatesAction.setEnabled(true);
			ItemId id = focusItem.getItem();
			orderColumn.setTargetItem(id);
			viewer.setVisible(orderColumn, true);
			showItemStatesAction.setEnabled(true);
		} else {
			showItemStatesAction.setEnabled(false);
			orderColumn.setTargetItem(ItemId.getNullItem(IFileItem.ITEM_TYPE));
			viewer.setVisible(orderColumn, false);
			showItemStatesAction.setEnabled(false);
		}
		// Tests currentInput, the adapted object stored by setInput.
		if ((currentInput instanceof BaselinesInWorkspaceHistoryInput) || (currentInput instanceof BaselinesInRepositoryHistoryInput)) {
			viewer.setVisible(baselineDescriptionColumn, true);
		} else {
			viewer.setVisible(baselineDescriptionColumn, false);
		}
		
		// With states shown, this forgets currentStateInput and clears the list. With states
		// hidden, updateStateInput returns early once an entry was already recorded.
		updateStateInput(null);
		listenToActiveEditor();
	}

	/**
	 * Follows the active editor's revision ruler, or drops the link when the editor has none or
	 * there are no part services.
	 */
	private void listenToActiveEditor() {
		if (partServices == null)
			return;
		IEditorPart editor = partServices.getPage().getActiveEditor();
		ISelectionProvider newProvider = null;
		if (editor != null) {
			IRevisionRulerColumn column = (IRevisionRulerColumn) editor.getAdapter(IRevisionRulerColumn.class);
			if (column instanceof IRevisionRulerColumnExtension) {
				IRevisionRulerColumnExtension revisionRulerColumnExtension = (IRevisionRulerColumnExtension) column;
				newProvider = revisionRulerColumnExtension.getRevisionSelectionProvider();
			}
		}
		setRevisionSelectionProvider(newProvider);
	}

	/**
	 * Moves revisionListener from the old provider to the new one; an identical provider changes
	 * nothing.
	 */
	private void setRevisionSelectionProvider(ISelectionProvider newProvider) {
		if (newProvider != revisionSelectionProvider) {
			if (revisionSelectionProvider != null) {
				revisionSelectionProvider.removeSelectionChangedListener(revisionListener);
			}
			revisionSelectionProvider = newProvider;
			if (revisionSelectionProvider != null) {
				revisionSelectionProvider.addSelectionChangedListener(revisionListener);
			}
		}
	}

	/**
	 * Drops selected elements that are not history entries.
	 */
	public List<IHistoryEntry> getSelection() {
		return CollectionUtil.filterByType(viewer.getSelection().toList(), IHistoryEntry.class);
	}
	
	/**
	 * Table preferences are stored before the flush below, so they are written out. Listeners are
	 * removed before super.dispose releases the controls.
	 */
	public void dispose() {
		if (tracker != null)
			tracker.dispose();
		viewer.storePrefs();
		Preferences cp = getConfigPrefs();
		FileSystemResourcesPlugin.getComponentSyncModel().removeGenericListener("refreshedRemoteCompleted", collaborationListener); //$NON-NLS-1$
		if (cb != null) {
			cb.dispose();
		}
		if (partServices != null) {
			partServices.getPage().removePartListener(partListener);
		}
		if (server != null){
			server.removeGenericListener("state", repositoryListener); //$NON-NLS-1$
			server.removeGenericListener("content_deleted", contentDeletedListener); //$NON-NLS-1$
		}
		repositoryListener = null;
		contentDeletedListener = null;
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
	 * Applies the filter to the table. A paged HistoryViewQuery also pages to the selected change
	 * set, or back to the start for other filters.
	 */
	public void setSelection(IFilter newSelection) {
		viewer.setSelectionCriteria(newSelection);
		if (currentQuery instanceof HistoryViewQuery) {
			HistoryViewQuery q = (HistoryViewQuery) currentQuery;
			if (newSelection instanceof IChangeSetSelector) {
				IChangeSetSelector css = (IChangeSetSelector) newSelection;
				ItemId<IChangeSet> selectedChangeSet = css.getSelectedChangeSet();
				q.makeVisible(selectedChangeSet);
			} else {
				q.setStartPosition(0);
			}
		}
	}

	/**
	 * Order: preferences, history navigation actions, show-states toggle, then the layout submenu.
	 * A new LayoutAction is created on each call, visible only while both sections are shown.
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
		for (int i = 0; i < toggleOrientationActions.length; i++)
			layoutMenu.add(toggleOrientationActions[i]);
		layoutAction.setSubMenu(layoutMenu);
		output.add(layoutAction);
	}

	public void addToolbarEntries(List output) {
		addHistoryActions(output);
	}

	private void addHistoryActions(List<IActionExt> result) {
		result.add(SeparatorExt.getInstance());
		result.add(showCollaboratorStreamHistory);
		result.add(showBiggerInputAction);
		result.add(showAllStatesAction);
	}

	/**
	 * The node is keyed by the runtime class name, so a subclass gets its own preferences, for
	 * example
	 * "com.ibm.team.filesystem.ide.ui/com.ibm.team.internal.filesystem.ui.views.history.HistoryView".
	 */
	protected IEclipsePreferences getConfigPrefs() {
		IEclipsePreferences result =new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/"+getClass().getName()); //$NON-NLS-1$
		return result;
	}

	/**
	 * Only a refreshable query can refresh; the empty set used without an input cannot.
	 */
	public boolean canRefresh() {
		if (currentQuery instanceof IRefreshable) {
			IRefreshable refreshable = (IRefreshable) currentQuery;
			return refreshable.canRefresh();
		}
		return false;
	}

	public void refresh() {
		if (currentQuery instanceof IRefreshable) {
			IRefreshable refreshable = (IRefreshable) currentQuery;
			refreshable.refresh();
		}
	}

	/**
	 * With part services, goes through the workbench to show the history; otherwise it sets the
	 * input on this view directly.
	 */
	public void requestInputChange(AbstractHistoryViewInput input) {
		if (partServices != null) {
			HistoryViewUtil.showHistory(UIContext.createPartContext(partServices.getPart()), input);
		} else {
			setInput(input);
		}
	}

	/**
	 * Ignores null and unadaptable inputs. Shows the pending description until updateInput
	 * computes the real name.
	 */
	public final void setInput(Object input) {
		input = adaptInput(input);
		if (input == null)
			return;
		if (!Util.equals(currentInput, input)) {
			getControlSite().getNameable().setContentDescription(Messages.HistoryView_pendingDescription);
			currentInput = input;
			inputChanged(input);
		}
	}

	/**
	 * Built once; later calls return the cached menu, so addMenuEntries runs only the first time.
	 */
	public final IMenuExt getMenuContributions() {
		if (menu == null) {
			menu = new MenuExt();
			List<IActionExt> menuContents = new ArrayList<IActionExt>();
			addMenuEntries(menuContents);
			for(Iterator<IActionExt> iter = menuContents.iterator(); iter.hasNext();) {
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
			for(Iterator<IActionExt> iter = menuContents.iterator(); iter.hasNext();) {
				IActionExt next = iter.next();
				toolbar.add(next);
			}
		}
		return toolbar;
	}

	/**
	 * Opens a wizard over a working copy of this view's configuration node, the same node the
	 * preference listener watches, and saves the working copy when the wizard finishes.
	 */
	private void openPreferences() {
		PartFactory factory = new PartFactory(HistoryPreferencesPart.class);
		IWorkingCopyFactory input = PreferencesInputFactory.getPreferencesWorkingCopy("configuration", //$NON-NLS-1$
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
		},"com.ibm.team.filesystem.ide.ui.preference_page_history_view"); //$NON-NLS-1$
	}
	/**
	 * Shows both sections only when states are on and the input has a focus item. It skips the
	 * fetch when the entry matches the recorded one, or when states are off and an entry was
	 * already recorded. Otherwise it records the entry and queues a fetch, or clears the list when
	 * there is no entry or focus item.
	 */
	private void updateStateInput(final VersionableHistoryEntry entry) {
		if (showStates && input.getFocusItem() != null){
			sashForm.setMaximizedControl(null);
		} else {
			sashForm.setMaximizedControl(changeHistorySection);	
		}
		if (currentStateInput != null && (currentStateInput.equals(entry) || !showStates)) {
			return;
		}
		currentStateInput = entry;
		if (entry != null && input.getFocusItem() != null) {
			if (entry == null)
				return;
			Realm realm = stateEntryInput.getRealm();
			getControlSite().getOperationRunner().enqueue(Messages.HistoryView_fetchingItemStatesOpName, new UpdateStatesJob(realm, entry));
		} else {
			stateEntryInput.clear();
		}
	}
	/**
	 * Null until addMenuEntries has run.
	 */
	LayoutAction getLayoutAction() {
		return this.layoutAction;
	}
	int getOrientation() {
		return this.orientation;
	}
	/**
	 * Does nothing before the SashForm exists or after it is disposed. Otherwise it stores the
	 * orientation, persists it in the plugin preference store and applies the matching SWT sash
	 * orientation.
	 */
	void setOrientation(int orientation) {
		if (sashForm == null || sashForm.isDisposed()) return;

		this.orientation = orientation;

		IPreferenceStore preferences = UiPlugin.getDefault().getPreferenceStore();
		preferences.setValue("prefs_history_view_orientation", orientation); //$NON-NLS-1$

		sashForm.setOrientation(orientation == VIEW_ORIENTATION_HORIZONTAL ? SWT.HORIZONTAL : SWT.VERTICAL);
	}
	/**
	 * Needs an active workbench window to open the remote file; without one, it does nothing.
	 */
	private void doOpenState(IChangeNode node, Shell shell) {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return;
		}
		OpenRemoteFileAction openRemoteFileAction = new OpenRemoteFileAction();		
		openRemoteFileAction.run(shell, activeWorkbenchWindow.getActivePage(), new StructuredSelection(node));
	}
}
