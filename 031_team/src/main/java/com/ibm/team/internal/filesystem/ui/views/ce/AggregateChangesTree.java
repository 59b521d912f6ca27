/*
 * Shows combined change-set contents as a tree of components, folders and item entries, above a
 * table of the individual change sets that touched the selected item. When one item entry is
 * selected, a background operation (reviewJob) fetches authors and link summaries and caches the
 * resulting rows in graphEntries; show() clears that cache, and the table is filled on the UI
 * thread. Opening an item or a table row enqueues an operation that builds before and after
 * FileStates from the repository and then opens the internal compare editor or an external tool.
 * The constructor registers preference and colour-registry listeners that toggle the details pane,
 * add or remove the versions column, or refresh labels; they are removed when the sash form is
 * disposed. setSnapshot supplies the repository used by every enqueued operation, and
 * createControls creates the viewers that show(), react() and the listeners work on.
 */
package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.calm.OslcLinkUtil;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileChangeEditorInput;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.OpenFileChangeInExternalCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInCompareAction;
import com.ibm.team.filesystem.ui.changes.views.DecorationImageDescriptor;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.DateLabelProvider;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.process.rcp.ui.UserLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.progress.WorkbenchJob;

public class AggregateChangesTree {
	/**
	 * Chooses the compare tool: INTERNAL and EXTERNAL force one, while CHECK_PREFERENCE asks
	 * ExternalCompareToolUtils using the file's name (see openCompareEditor(FileState, FileState,
	 * CompareEditorType)).
	 */
	public enum CompareEditorType {
		INTERNAL,
		EXTERNAL,
		CHECK_PREFERENCE;
	}

	/**
	 * Table rows for each item entry, filled by reviewJob on a background operation and read by
	 * react when that entry is selected again. show() clears it, so a new result is always fetched
	 * again. Lookups depend on the item entry's equals and hashCode.
	 */
	private Map<CombinedChangeSetsItemEntry, List<MergeGraphEntry>> graphEntries = new HashMap<CombinedChangeSetsItemEntry, List<MergeGraphEntry>>();
	private SashForm sashForm;
	private TreeViewer viewer;
	private TableViewer mergeGraphViewer;
	private MergeGraphColumn mergeGraphColumn;
	private IOperationRunner runner;
	private SnapshotId snapshot;
	private ITeamRepository repository;
	private IWorkbenchPage page;
	private TableViewerColumn versionsColumn;
	/**
	 * Remembers the versions column width while the column is hidden, so showing it again restores
	 * the width the user left; it starts at 120 pixels.
	 */
	private int versionsColumnWidth = 120;

	/**
	 * The preference value may arrive as a Boolean or as its String form, depending on how the
	 * store fired the event, so both are accepted; any other type is ignored.
	 */
	private IPropertyChangeListener detailsPanePropertyChangeListener = new IPropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if ("PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE".equals(event.getProperty())) { //$NON-NLS-1$
				Object newValue = event.getNewValue();
				if (newValue instanceof Boolean) {
					toggleDetailsPane((Boolean)newValue);
				} else if (newValue instanceof String) {
					toggleDetailsPane(Boolean.parseBoolean((String)newValue));
				}
			}
		}
	};

	/**
	 * The repository-id preference only changes how version identifiers are rendered, so both
	 * viewers just refresh their labels. The change-summary preference adds or removes the whole
	 * versions column.
	 */
	private IPropertyChangeListener versionIdentifiersPropertyChangeListener = new IPropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			String property = event.getProperty();
			if ("pref_show_version_identifiers_repository_id".equals(property)) { //$NON-NLS-1$
				viewer.refresh(true);
				mergeGraphViewer.refresh(true);
			} else if ("pref_show_version_identifiers_change_summary".equals(property)) { //$NON-NLS-1$
				Object newValue = event.getNewValue();
				boolean show = false;
				if (newValue instanceof Boolean) {
					show = (Boolean)newValue;
				} else if (newValue instanceof String) {
					show = Boolean.parseBoolean((String)newValue);
				}
				if (show) {
					createVersionsColumn(versionsColumnWidth);
					mergeGraphViewer.refresh(true);
				} else {
					// The width is saved before the column is disposed, so the next
					// createVersionsColumn call restores it.
					versionsColumnWidth = versionsColumn.getColumn().getWidth();
					versionsColumn.getColumn().dispose();
				}
				viewer.refresh(true);
			}
		}
	};
	/**
	 * Tree labels use the decorations colour from the JFace colour registry, so a change to that
	 * entry needs a label refresh; the table does not use it.
	 */
	private IPropertyChangeListener decorationsPropertyChangeListener = new IPropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if ("DECORATIONS_COLOR".equals(event.getProperty())) { //$NON-NLS-1$
				viewer.refresh(true);
			}
		}
	};

	/**
	 * The three listeners are registered on shared, global stores and stay there until dispose()
	 * runs from the sash form's dispose listener, which only exists once createControls has been
	 * called.
	 */
	public AggregateChangesTree(IWorkbenchPage page, IOperationRunner runner) {
		this.page = page;
		this.runner = runner;
		RcpUiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(versionIdentifiersPropertyChangeListener);
		UiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(detailsPanePropertyChangeListener);
		JFaceResources.getColorRegistry().addListener(decorationsPropertyChangeListener);
	}

	/**
	 * The repository taken from the snapshot backs every enqueued RepositoryOperation and the
	 * author and link-summary fetches, so this must be set before the user can select or open
	 * anything.
	 */
	void setSnapshot(SnapshotId snapshot) {
		this.snapshot = snapshot;
		this.repository = snapshot.getRepository();
	}

	/**
	 * Removes the listeners added in the constructor so the global stores stop referencing this
	 * instance; it is called only from the sash form's dispose listener.
	 */
	private void dispose() {
		RcpUiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(versionIdentifiersPropertyChangeListener);
		UiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(detailsPanePropertyChangeListener);
		JFaceResources.getColorRegistry().removeListener(decorationsPropertyChangeListener);
	}

	/**
	 * Builds a vertical sash with the tree first and the merge-graph table (added by createTable)
	 * second. toggleDetailsPane hides the table by maximizing the tree, so the table must exist
	 * before toggleDetailsPane runs here.
	 */
	Control createControls(Composite parent) {
		sashForm = new SashForm(parent, SWT.VERTICAL);
		viewer = new TreeViewer(sashForm, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new ChangeSummaryLabelProvider()));
		viewer.setContentProvider(new ITreeContentProvider() {
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

			public void dispose() {}

			@Override
			public boolean hasChildren(Object element) {
				// A component node is expandable when it has subcomponent changes or folder
				// entries; if both arrays are empty it is shown as a leaf.
				if (element instanceof CombinedChangeSetsComponentEntry) {
					CombinedChangeSetsComponentEntry entry = (CombinedChangeSetsComponentEntry)element;
					if (entry.getSubcomponentChangeEntries().length == 0 && entry.getParentEntries().length == 0) {
						return false;
					} else {
						return true;
					}
				} else if (element instanceof CombinedChangeSetsParentEntry) {
					CombinedChangeSetsParentEntry entry = (CombinedChangeSetsParentEntry)element;
					if (entry.getItemEntries().length != 0) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
			
			@Override
			public Object getParent(Object element) {
				// Only item entries report a parent (their folder); every other element returns
				// null.
				if (element instanceof CombinedChangeSetsItemEntry) {
					return ((CombinedChangeSetsItemEntry)element).getParent();
				} else {
					return null;
				}
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// The input is an array when show() flattened a single component, and a Collection
				// of component entries otherwise.
				if (inputElement instanceof Object[]) {
					return (Object[])inputElement;
				} else {
					return ((Collection<?>)inputElement).toArray();
				}
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				// Subcomponent changes are listed before folders, the same order show() uses when
				// it flattens a single component into the root.
				if (parentElement instanceof CombinedChangeSetsComponentEntry) {
					CombinedChangeSetsComponentEntry entry = ((CombinedChangeSetsComponentEntry)parentElement);
					CombinedSubcomponentChangeEntry[] subcomponentChanges = entry.getSubcomponentChangeEntries();
					CombinedChangeSetsParentEntry[] folders = entry.getParentEntries();
					List<Object> result = new ArrayList<Object>(subcomponentChanges.length + folders.length);
					result.addAll(Arrays.asList(subcomponentChanges));
					result.addAll(Arrays.asList(folders));
					return result.toArray();
				} else if (parentElement instanceof CombinedChangeSetsParentEntry) {
					return ((CombinedChangeSetsParentEntry)parentElement).getItemEntries();
				} else {
					return new Object[0];
				}
			}
		});
		createTable();
		// The tree menu holds only an "additions" group marker, so actions contributed elsewhere
		// have a place; this class adds none itself.
		MenuManager menuManager = new MenuManager();
		menuManager.add(new Separator("additions")); //$NON-NLS-1$
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		// Applies the stored preference once at creation; later changes reach toggleDetailsPane
		// through detailsPanePropertyChangeListener.
		toggleDetailsPane(UiPlugin.getDefault().getPreferenceStore().getBoolean("PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE")); //$NON-NLS-1$
		addListeners();
		return sashForm;
	}

	TreeViewer getTreeViewer() {
		return viewer;
	}

	private void addListeners() {
		// A post-selection listener is used, so the table reacts once the selection settles (for
		// example after keyboard navigation) rather than on every intermediate change.
		viewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				react((IStructuredSelection) event.getSelection());
			}
		});

		viewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				openSelection((IStructuredSelection)event.getSelection(), CompareEditorType.CHECK_PREFERENCE);
			}
		});

		sashForm.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
	}

	/**
	 * Maps the flag to EXTERNAL or INTERNAL; this overload never yields CHECK_PREFERENCE.
	 */
	void openSelection(IStructuredSelection selection, boolean external) {
		openSelection(selection, external ? CompareEditorType.EXTERNAL : CompareEditorType.INTERNAL);
	}

	/**
	 * Acts only when exactly one element is selected; a multi-selection does nothing. Folders and
	 * components toggle their expansion, a subcomponent change opens the component editor when its
	 * component is available, and an item entry opens a compare.
	 */
	void openSelection(IStructuredSelection selection, CompareEditorType type) {
		if (selection.size() == 1) {
			Object e = selection.getFirstElement();
			if (e instanceof CombinedChangeSetsParentEntry || e instanceof CombinedChangeSetsComponentEntry) {
				viewer.setExpandedState(e, !viewer.getExpandedState(e));
			} else if (e instanceof CombinedSubcomponentChangeEntry) {
				CombinedSubcomponentChangeEntry entry = (CombinedSubcomponentChangeEntry)e;
				ITeamRepository repo = entry.getRepository();
				IComponent component = entry.getComponent();
				if (component != null) {
					ComponentEditor.open(page, ComponentEditorInput.newForEdit(new ComponentWrapper(repo, component)));
				}
			} else if (e instanceof CombinedChangeSetsItemEntry) {
				CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry)e;
				// An incomplete entry cannot be compared. Instead the details pane preference is
				// set to true, so the preference listener shows the table if it was hidden, and an
				// informational dialog explains why unless the user has turned that prompt off.
				if (!entry.isComparable()) {
					UiPlugin.getDefault().getPreferenceStore().setValue("PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE", true); //$NON-NLS-1$
					IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
					if (store.getBoolean("PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE_PROMPT_ON_INCOMPLETE_CHANGE")) { //$NON-NLS-1$
						MessageDialogWithToggle dialog = MessageDialogWithToggle.openInformation(viewer.getControl().getShell(),
								Messages.AggregateChangesTree_incompleteAggregateDialogTitle,
								Messages.AggregateChangesTree_incompleteAggregateDialogMessage,
								Messages.DetailsDialog_DontShowMeThisAgain, false,
								store, "PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE_PROMPT_ON_INCOMPLETE_CHANGE"); //$NON-NLS-1$
						// Ticking the "don't show again" toggle turns the prompt preference off,
						// so later incomplete entries skip the dialog.
						if (dialog.getToggleState()) {
							store.setValue("PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE_PROMPT_ON_INCOMPLETE_CHANGE", false); //$NON-NLS-1$
						}
					}
				} else if (entry.getVersionableHandle() instanceof IFileItemHandle || entry.getVersionableHandle() instanceof ISymbolicLinkHandle) {
					enqueueOpenCompareEditor(e, type);
				}
			}
		}
	}

	/**
	 * Runs inside an enqueued operation, fetching two states with one monitor tick each before
	 * handing them on. For a review entry that has merges, the before side is the last merge's
	 * state instead of getBefore(). For example, merges [m1, m2] compare getAfter() against m2's
	 * state.
	 */
	private void openCompareEditor(Object input, CompareEditorType type, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
		if (input instanceof CombinedChangeSetsItemEntry) {
			CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry)input;
			FileState after = createAfterFileState(entry, subMonitor.newChild(1));
			FileState before = createBeforeFileState(entry, subMonitor.newChild(1));
			openCompareEditor(after, before, type);
		} else if (input instanceof CombinedChangeSetsItemReviewEntry) {
			CombinedChangeSetsItemReviewEntry entry = (CombinedChangeSetsItemReviewEntry)input;
			IVersionableHandle[] merges = entry.getMerges();
			if (merges.length == 0) {
				FileState after = createAfterFileState(entry, subMonitor.newChild(1));
				FileState before = createBeforeFileState(entry, subMonitor.newChild(1));
				openCompareEditor(after, before, type);
			} else {
				// A null last merge gives a null state id, which createFileState turns into an
				// empty FileState for the item type.
				IVersionableHandle lastMergeState = merges[merges.length - 1];
				FileState after = createAfterFileState(entry, subMonitor.newChild(1));
				FileState before = createFileState(entry.getVersionableHandle(), (lastMergeState == null ? null : lastMergeState.getStateId()), subMonitor.newChild(1));
				openCompareEditor(after, before, type);
			}
		}
	}

	private void openCompareEditor(FileState left, FileState right, final CompareEditorType type) {
		// Because && binds tighter than ||, EXTERNAL always goes to the external tool,
		// CHECK_PREFERENCE goes there only when the tool is configured for this file's name, and
		// INTERNAL always uses the internal editor.
		if (type == CompareEditorType.EXTERNAL || type == CompareEditorType.CHECK_PREFERENCE && ExternalCompareToolUtils.shouldUseExternalCompareTool(left.getPath().getName())) {
			final FileState finalLeft = left;
			final FileState finalRight = right;
			// The external action needs the shell, so it runs in a WorkbenchJob on the UI thread.
			// FileChange receives the right state first and the left state second, so right is the
			// before side and left the after side.
			WorkbenchJob job = new WorkbenchJob(sashForm.getDisplay(), Messages.AggregateChangesTree_compareCalculationOperationTitle) {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					OpenFileChangeInExternalCompareAction action = new OpenFileChangeInExternalCompareAction();
					action.run(sashForm.getShell(), page,
							new StructuredSelection(new FileChange(finalRight, finalLeft, null)));
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} else {
			FileChangeEditorInput input = createInput(left, right);
			OpenInCompareAction.openCompareEditor(input, page);			
		}
	}

	/**
	 * Wraps openCompareEditor in a RepositoryOperation so repository fetches run through the
	 * operation runner and not in the listener. The object is expected to be an item entry or a
	 * review entry; openCompareEditor does nothing for any other type.
	 */
	private void enqueueOpenCompareEditor(final Object o, final CompareEditorType type) {
		runner.enqueue(Messages.AggregateChangesTree_compareCalculationOperationTitle, new RepositoryOperation(repository) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				openCompareEditor(o, type, monitor);
			}
		});
	}

	/**
	 * Compares the after states of two change sets, with no before state involved. If rows A and B
	 * are selected in that order, the left side is the content A produced and the right side is
	 * the content B produced; the external-tool preference still applies.
	 */
	private void compare(final CombinedChangeSetsItemReviewEntry after, final CombinedChangeSetsItemReviewEntry before) {
		runner.enqueue(Messages.AggregateChangesTree_compareCalculationOperationTitle, new RepositoryOperation(repository) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
				FileState left = createAfterFileState(after, subMonitor.newChild(1));
				FileState right = createAfterFileState(before, subMonitor.newChild(1));
				openCompareEditor(left, right, CompareEditorType.CHECK_PREFERENCE);
			}
		});
	}

	/**
	 * The side labels come from OpenAction_0 (left) and OpenAction_1 (right).
	 */
	private static FileChangeEditorInput createInput(FileState left, FileState right) {
		FileChangeEditorInput input = FileChangeEditorInput.createFrom(left, right, false);
		input.setLabels(Messages.OpenAction_0, Messages.OpenAction_1);
		return input;
	}

	private static FileState createBeforeFileState(CombinedChangeSetsItemReviewEntry entry, IProgressMonitor monitor) throws TeamRepositoryException {
		return createFileState(entry.getVersionableHandle(), entry.getBefore(), monitor);
	}

	/**
	 * When exactly one change set touched the item and it has merges, the before state is the last
	 * merged state; otherwise it is the estimated initial state. For example, one review entry
	 * with merges [m1, m2] gives m2's state, while two review entries always give the estimated
	 * initial state.
	 */
	public static FileState createBeforeFileState(CombinedChangeSetsItemEntry entry, IProgressMonitor monitor) throws TeamRepositoryException {
		CombinedChangeSetsItemReviewEntry[] reviewEntries = entry.getReviewEntries();
		if (reviewEntries.length == 1) {
			IVersionableHandle[] merges = reviewEntries[0].getMerges();
			if (merges.length > 0) {
				IVersionableHandle lastMergeState = merges[merges.length - 1];
				return createFileState(entry.getVersionableHandle(), (lastMergeState == null ? null : lastMergeState.getStateId()), monitor);
			}
		}
		return createFileState(entry.getVersionableHandle(), entry.getEstimatedInitialState(), monitor);
	}

	/**
	 * Builds a handle for the same item at the given state id, on the repository the original
	 * handle came from. A null state means the item does not exist on that side (added or deleted)
	 * and yields an empty FileState.
	 */
	private static FileState createFileState(IVersionableHandle versionableHandle, UUID state, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = (ITeamRepository) versionableHandle.getOrigin();
		IItemType itemType = versionableHandle.getItemType();
		IVersionableHandle handle = state == null ? null : (IVersionableHandle)itemType.createItemHandle(repository, versionableHandle.getItemId(), state);
		return createFileItemFileState(repository, handle, itemType, monitor);
	}

	private static FileState createAfterFileState(CombinedChangeSetsItemReviewEntry entry, IProgressMonitor monitor) throws TeamRepositoryException {
		return createFileState(entry.getVersionableHandle(), entry.getAfter(), monitor);
	}

	public static FileState createAfterFileState(CombinedChangeSetsItemEntry entry, IProgressMonitor monitor) throws TeamRepositoryException {
		return createFileState(entry.getVersionableHandle(), entry.getEstimatedFinalState(), monitor);
	}

	private static FileState createFileItemFileState(ITeamRepository repository, IVersionableHandle handle, IItemType itemType, IProgressMonitor monitor) throws TeamRepositoryException {
		// With no handle there is nothing to fetch, so an empty state of the item type is returned
		// without any network call.
		if (handle == null) {
			return ClientFileStateFactory.create(itemType);
		}
		IVersionableManager versionableManager = SCMPlatform.getWorkspaceManager(repository).versionableManager();
		// Fetches the full versionable from the repository; a TeamRepositoryException propagates
		// to the enqueued operation.
		IVersionable versionable = versionableManager.fetchCompleteState(handle, monitor);
		return ClientFileStateFactory.create(repository,
				itemType, versionable);
	}

	/**
	 * The table loads only for a single selection while the details pane is visible (no maximized
	 * control); in every other case it is cleared. A cached entry is shown at once, while an
	 * uncached one enqueues review() and the table is filled when that finishes.
	 */
	void react(IStructuredSelection selection) { 
		if (selection.size() == 1 && sashForm.getMaximizedControl() == null) {
			Object o = selection.getFirstElement();
			if (o instanceof CombinedChangeSetsItemEntry) {
				CombinedChangeSetsItemEntry entry = (CombinedChangeSetsItemEntry)o;
				final List<MergeGraphEntry> entries = graphEntries.get(entry);
				if (entries == null) {
					review(entry);
				} else {
					// The array from getReviewEntries is sorted in place by timestamp, newest
					// first, the same order reviewJob uses, so the graph column paints entries in
					// the same order as the table rows.
					CombinedChangeSetsItemReviewEntry[] clone = entry.getReviewEntries();
					Arrays.sort(clone, new Comparator<CombinedChangeSetsItemReviewEntry>() {
						@Override
						public int compare(CombinedChangeSetsItemReviewEntry object1, CombinedChangeSetsItemReviewEntry object2) {
							return object2.getTimestamp().compareTo(object1.getTimestamp());
						}
					});
					updateTable(entries, clone);
				}
			} else {
				mergeGraphViewer.setInput(new Object[0]);
			}
		} else {
			mergeGraphViewer.setInput(new Object[0]);
		}
	}

	/**
	 * Runs off the UI thread. It fetches every author in one call, sorts the review entries newest
	 * first, fetches link summaries for those change sets, builds the table rows, caches them and
	 * posts the table update to the UI thread. Two monitor ticks cover the two repository calls.
	 */
	private void reviewJob(CombinedChangeSetsItemEntry entry, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
		CombinedChangeSetsItemReviewEntry[] reviewEntries = entry.getReviewEntries();
		List<IItemHandle> authorHandles = new ArrayList<IItemHandle>(reviewEntries.length);
		for (CombinedChangeSetsItemReviewEntry review : reviewEntries) {
			IItemHandle author = review.getAuthor();
			authorHandles.add(author);
		}
		// The authors list is read by index when the rows are built, so it relies on following the
		// order of authorHandles, which is the unsorted getReviewEntries order.
		List<?> authors = repository.itemManager().fetchCompleteItems(authorHandles, 0, subMonitor.newChild(1));
		final CombinedChangeSetsItemReviewEntry[] clone = entry.getReviewEntries();
		Arrays.sort(clone, new Comparator<CombinedChangeSetsItemReviewEntry>() {
			@Override
			public int compare(CombinedChangeSetsItemReviewEntry object1, CombinedChangeSetsItemReviewEntry object2) {
				return object2.getTimestamp().compareTo(object1.getTimestamp());
			}
		});
		// Change-set handles are built with a null state id, in the newest-first order of the
		// sorted array.
		List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>();
		for(CombinedChangeSetsItemReviewEntry reviewEntry : clone) {
			changeSetHandles.add((IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(repository, reviewEntry.getChangeSetItemId(), null));
		}
		// Summaries are reset first, so an entry whose change set no longer has links does not
		// keep a summary from an earlier fetch.
		for (CombinedChangeSetsItemReviewEntry reviewEntry : entry.getReviewEntries()) {
			reviewEntry.setLinkSummary(null);
		}
		List<IChangeSetLinkSummary> linkSummaries = OslcLinkUtil.getChangeSetLinkSummary(repository, changeSetHandles, IRepositoryResolver.EXISTING_SHARED, subMonitor.newChild(1));
		// Summaries with no links are skipped, leaving that entry's summary null. The others
		// attach to the first review entry whose change-set item id matches.
		for (IChangeSetLinkSummary linkSummary : linkSummaries) {
			if (linkSummary.getLinks().isEmpty()) {
				continue;
			}
			for (CombinedChangeSetsItemReviewEntry reviewEntry : entry.getReviewEntries()) {
				if (reviewEntry.getChangeSetItemId().equals(linkSummary.getChangeSet().getItemId())) {
					reviewEntry.setLinkSummary(linkSummary);
					break;
				}
			}
		}
		// Rows are built from the last index down to the first, pairing review entry i with author
		// i from the same unsorted order; for example, three entries give rows for indices 2, 1
		// and 0.
		final List<MergeGraphEntry> entries = new ArrayList<MergeGraphEntry>();
		for (int i = clone.length - 1; i >= 0; i--) {
			MergeGraphEntry mge = new MergeGraphEntry(entry.getReviewEntry(i), (IContributor) authors.get(i));
			entries.add(mge);
		}
		// The rows are cached before the UI update is posted, so reselecting the entry while the
		// update is pending finds them.
		graphEntries.put(entry, entries);
		// Disposal is checked twice: here so the display is not used after the view closed, and
		// again inside the runnable because the view may close before it runs.
		if (!viewer.getControl().isDisposed()) {
			viewer.getControl().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!viewer.getControl().isDisposed()) {
						updateTable(entries, clone);
					}
				}
			});
		}
	}

	/**
	 * Inserts the column at position 4 of the table's columns. A negative width fails
	 * Assert.isLegal.
	 */
	private void createVersionsColumn(int width) {
		Assert.isLegal(width >= 0);
		versionsColumn = new TableViewerColumn(mergeGraphViewer, SWT.LEFT, 4);
		versionsColumn.getColumn().setText(Messages.HistoryView_versionIdColumn);
		versionsColumn.getColumn().setWidth(width);
		versionsColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				CombinedChangeSetsItemReviewEntry entry = ((MergeGraphEntry)element).getReviewEntry();
				IItemHandle handle = entry.getVersionableHandle();
				// Folders have no version identifier, so they show blank. With a null identifier,
				// a missing after state shows the deleted label and any other case shows blank.
				if (handle instanceof IFolderHandle) {
					return ""; //$NON-NLS-1$
				}
				IVersionableIdentifier versionId = entry.getVersionIdentifier();
				if (versionId == null) {
					return entry.getAfter() == null ? Messages.HistoryView_deletedVersionLabel : ""; //$NON-NLS-1$
				}
				// The repository-id preference is read on each label request, so a refresh after
				// it changes shows the long or short form.
				boolean showRepo = RcpUiPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_version_identifiers_repository_id"); //$NON-NLS-1$
				return showRepo ? versionId.getLongVersionId() : versionId.getShortVersionId();
			}
		});
	}

	/**
	 * Builds the lower table: a merges column whose cells are drawn by MergeGraphColumn's
	 * PaintItem listener, then comment, creator, date and the optional versions column, plus open
	 * listeners and a context menu.
	 */
	private void createTable() {
		mergeGraphViewer = new TableViewer(sashForm, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		mergeGraphViewer.getTable().setHeaderVisible(true);
		mergeGraphViewer.getTable().setLinesVisible(true);
		mergeGraphViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Double-clicking a row opens a compare for that row's review entry, checking the
		// external-tool preference.
		mergeGraphViewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				Object o = ((IStructuredSelection)event.getSelection()).getFirstElement();
				enqueueOpenCompareEditor(((MergeGraphEntry)o).getReviewEntry(), CompareEditorType.CHECK_PREFERENCE);
			}
		});
		TableViewerColumn mergesColumn = new TableViewerColumn(mergeGraphViewer, SWT.LEFT);
		mergesColumn.getColumn().setText(Messages.AggregateChangesTree_reviewTableMergesColumnText);
		mergesColumn.getColumn().setWidth(130);
		// The merges column shows no text; its cells are painted by the listener registered just
		// below.
		mergesColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ""; //$NON-NLS-1$
			}
		});
		mergeGraphColumn = new MergeGraphColumn(mergeGraphViewer);
		mergeGraphViewer.getTable().addListener(SWT.PaintItem, mergeGraphColumn.getPaintListener());
		TableViewerColumn commentColumn = new TableViewerColumn(mergeGraphViewer, SWT.LEFT);
		commentColumn.getColumn().setText(Messages.HistoryView_commentColumn);
		commentColumn.getColumn().setWidth(320);
		commentColumn.setLabelProvider(new ColumnLabelProvider() {
			// Decorated images are cached per descriptor, so each distinct decoration is created
			// once and disposed with the provider. A cache hit depends on
			// DecorationImageDescriptor equality.
			private Map<ImageDescriptor, Image> images = new HashMap<ImageDescriptor, Image>();

			@Override
			public void dispose() {
				for (Image image : images.values()) {
					image.dispose();
				}
				images.clear();
				super.dispose();
			}

			private Image getImage(ImageDescriptor descriptor) {
				Image image = images.get(descriptor);
				if (image == null) {
					image = descriptor.createImage();
					images.put(descriptor, image);
				}
				return image;
			}

			private DecorationImageDescriptor createImageDescriptor(CombinedChangeSetsItemReviewEntry entry) {
				// Active change sets use the plain CHANGE icon with no flags. Completed ones use
				// CHANGE_COMPLETED with flag bit 3 set.
				BitSet flags = new BitSet();
				if (entry.isActive()) {
					return new DecorationImageDescriptor(ImagePool.CHANGE, flags, 0);
				} else {
					flags.set(3);
					return new DecorationImageDescriptor(ImagePool.CHANGE_COMPLETED, flags, 0);
				}
			}

			@Override
			public Image getImage(Object element) {
				CombinedChangeSetsItemReviewEntry entry = ((MergeGraphEntry)element).getReviewEntry();
				DecorationImageDescriptor descriptor = createImageDescriptor(entry);
				IChangeSetLinkSummary linkSummary = entry.getLinkSummary();
				if (linkSummary == null) {
					return getImage(descriptor);
				}
				// The adornment depends on the link count: none for a missing summary or zero
				// links, 16 for exactly one link and 17 for two or more.
				switch(linkSummary.getLinks().size()) {
				case 0:
					return getImage(descriptor);
				case 1:
					descriptor.addAdornment(16);
					return getImage(descriptor);
				default:
					descriptor.addAdornment(17);
					return getImage(descriptor);
				}
			}

			@Override
			public String getText(Object element) {
				CombinedChangeSetsItemReviewEntry entry = ((MergeGraphEntry)element).getReviewEntry();
				IChangeSetLinkSummary linkSummary = entry.getLinkSummary();
				// Text rules: without a summary the comment is shown, or the no-comment message if
				// the comment is empty; with a summary and an empty comment only the summary is
				// shown; with both, the two are bound into the link message.
				String summary = linkSummary == null ? null : linkSummary.getSummary();
				String comment = entry.getComment();
				if (summary == null) {
					return comment.isEmpty() ? Messages.AggregateChangesTree_reviewTableNoComment : comment;
				} else {
					if (comment.isEmpty()) {
						return summary;
					} else {
						return NLS.bind(Messages.AggregateChangesTree_reviewTableChangeSetLink, summary, comment);
					}
				}
			}
		});
		TableViewerColumn creatorColumn = new TableViewerColumn(mergeGraphViewer, SWT.LEFT);
		creatorColumn.getColumn().setText(Messages.HistoryView_creatorColumn);
		creatorColumn.getColumn().setWidth(75);
		creatorColumn.setLabelProvider(new ColumnLabelProvider() {
			// Each column owns its own label provider for user names and images and disposes it
			// with the column.
			private UserLabelProvider userLabelProvider = new UserLabelProvider();

			@Override
			public String getText(Object element) {
				return userLabelProvider.getText(((MergeGraphEntry)element).getAuthor());
			}
			
			@Override
			public Image getImage(Object element) {
				return userLabelProvider.getImage(((MergeGraphEntry)element).getAuthor());
			}
			
			@Override
			public void dispose() {
				userLabelProvider.dispose();
				super.dispose();
			}
		});
		TableViewerColumn dateColumn = new TableViewerColumn(mergeGraphViewer, SWT.LEFT);
		dateColumn.getColumn().setText(Messages.HistoryView_dateColumn);
		dateColumn.getColumn().setWidth(150);
		dateColumn.setLabelProvider(new ColumnLabelProvider() {
			private DateLabelProvider dateLabelProvider = new DateLabelProvider();
			@Override
			public String getText(Object element) {
				return dateLabelProvider.getText(((MergeGraphEntry)element).getReviewEntry().getTimestamp());
			}

			@Override
			public void dispose() {
				dateLabelProvider.dispose();
				super.dispose();
			}
		});
		// The versions column is created here only when its preference is on; otherwise
		// versionIdentifiersPropertyChangeListener adds it later.
		if (RcpUiPlugin.getDefault().getPreferenceStore().getBoolean("pref_show_version_identifiers_change_summary")) { //$NON-NLS-1$
			createVersionsColumn(versionsColumnWidth);
		}
		mergeGraphViewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				enqueueOpenCompareEditor(selection.getFirstElement(), CompareEditorType.CHECK_PREFERENCE);				
			}
		});
		MenuManager manager = new MenuManager();
		// The menu is emptied and rebuilt each time it is shown, so the actions capture the
		// selection of that moment.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				final IStructuredSelection selection = (IStructuredSelection)mergeGraphViewer.getSelection();
				// With nothing selected the menu stays empty.
				if (selection.isEmpty()) {
					return;
				}
				Action openAction = new Action(Messages.AggregateChangesTree_openInCompareEditor) {
					@Override
					public void run() {
						MergeGraphEntry entry = (MergeGraphEntry)selection.getFirstElement();
						enqueueOpenCompareEditor(entry.getReviewEntry(), CompareEditorType.CHECK_PREFERENCE);
					}
				};
				Action openChangeSummaryAction = new Action(Messages.AggregateChangesTree_changeSummary, ImagePool.CHANGE_SUMMARY_OBJ) {
					@Override
					public void run() {
						// Each handle uses the repository of that entry's versionable handle; the
						// view is opened with these handles and the current snapshot.
						List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>();
						for (Object o : selection.toArray()) {
							CombinedChangeSetsItemReviewEntry entry = ((MergeGraphEntry)o).getReviewEntry();
							changeSetHandles.add((IChangeSetHandle)IChangeSet.ITEM_TYPE.createItemHandle(entry.getVersionableHandle().getOrigin(), entry.getChangeSetItemId(), null));
						}
						ChangeSummaryView.open(snapshot, changeSetHandles);
					}
				};
				Action openChangeExplorerAction = new Action(Messages.AggregateChangesTree_changeExplorer, ImagePool.CHANGES_VIEW_ICON) {
					@Override
					public void run() {
						List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>();
						for (Object o : selection.toArray()) {
							MergeGraphEntry entry = ((MergeGraphEntry)o);
							changeSetHandles.add((IChangeSetHandle)IChangeSet.ITEM_TYPE.createItemHandle(entry.getReviewEntry().getChangeSetItemId(), null));
						}
						// The Change Explorer opens on the current snapshot together with the
						// change sets of the selected rows.
						ChangesViewConverter.openChangeExplorer(page, new ChangeSetInput(snapshot, changeSetHandles));
					}
				};
				Action compareAction = new Action(Messages.AggregateChangesTree_compareWithEachOther) {
					@Override
					public void run() {
						// Takes the first two selected rows in selection order as the left and
						// right sides. The action is enabled only when exactly two rows are
						// selected.
						Object[] array = selection.toArray();
						MergeGraphEntry after = (MergeGraphEntry)array[0];
						MergeGraphEntry before = (MergeGraphEntry)array[1];
						compare(after.getReviewEntry(), before.getReviewEntry());
					}
				};
				manager.add(openAction);
				MenuManager subMenu = new MenuManager(Messages.AggregateChangesTree_openWith);
				subMenu.add(openChangeSummaryAction);
				subMenu.add(openChangeExplorerAction);
				manager.add(subMenu);
				manager.add(compareAction);
				// Enablement by row count: one row enables Open, two rows enable Compare, and
				// three or more leave only the Open With submenu, whose actions stay enabled for
				// any count.
				if (selection.size() == 1) {
					compareAction.setEnabled(false);
				} else if (selection.size() == 2) {
					openAction.setEnabled(false);
				} else {
					compareAction.setEnabled(false);
					openAction.setEnabled(false);
				}
			}
		});
		manager.createContextMenu(mergeGraphViewer.getControl());
		mergeGraphViewer.getControl().setMenu(manager.getMenu());
	}

	/**
	 * The rows become the table input, and the sorted review entries go to the graph column, which
	 * uses them when painting. This runs on the UI thread.
	 */
	private void updateTable(List<MergeGraphEntry> pairs, CombinedChangeSetsItemReviewEntry[] reviewEntries) {
		mergeGraphViewer.setInput(pairs);
		mergeGraphColumn.setReviewEntries(reviewEntries);
	}

	/**
	 * Queues reviewJob on the operation runner so author and link fetches stay off the UI thread.
	 */
	private void review(final CombinedChangeSetsItemEntry entry) {
		runner.enqueue(Messages.AggregateChangesTree_reviewCalculationOperationTitle, new RepositoryOperation(repository) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				reviewJob(entry, monitor);
			}
		});
	}

	/**
	 * The cache is cleared because the new result may hold different entries. A single accessible
	 * component is flattened so its subcomponent changes and folders form the root; otherwise
	 * there is one root node per component. The table is emptied until something is selected.
	 */
	void show(List<CombinedChangeSetsComponentEntry> result, int inaccessibleComponents) {
		graphEntries.clear();
		if (result.size() == 1 && inaccessibleComponents == 0) {
			CombinedChangeSetsComponentEntry entry = result.get(0);
			CombinedSubcomponentChangeEntry[] subcomponentChanges = entry.getSubcomponentChangeEntries();
			CombinedChangeSetsParentEntry[] folders = entry.getParentEntries();
			List<Object> rootEntries = new ArrayList<Object>(subcomponentChanges.length + folders.length);
			rootEntries.addAll(Arrays.asList(subcomponentChanges));
			rootEntries.addAll(Arrays.asList(folders));
			viewer.setInput(rootEntries.toArray());
		} else {
			viewer.setInput(result);
		}
		mergeGraphViewer.setInput(new Object[0]);
	}

	private void toggleDetailsPane(boolean show) {
		if (show) {
			// Showing the pane restores both controls and reloads the table for the current
			// selection, since react skipped loading while the tree was maximized. Hiding the pane
			// maximizes the tree.
			sashForm.setMaximizedControl(null);
			react((IStructuredSelection) viewer.getSelection());
		} else {
			sashForm.setMaximizedControl(viewer.getControl());
		}
	}
}
