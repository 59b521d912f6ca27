/*
 * Builds and shows a summary of what a list of change sets changed, grouped by component, then
 * parent folder, then item, and keeps a short back/forward history of such summaries. The static
 * open and schedule entry points run consolidateChanges in a background repository job. That job
 * fetches a consolidated changes report, chooses a context snapshot, asks the server for parent
 * folder paths and parses everything into an Input. openView then picks or creates a view instance
 * on the UI thread and calls open(Input), which records the input in history, hands the parsed
 * entries to the tree and shows or hides rows of a warning strip. Refresh and change-context jobs
 * rewrite an existing Input in place and display it only if it is still currentInput.
 */
package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.filesystem.client.internal.FileContentInputStreamProvider;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineId;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.HistoryReferenceId;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.internal.FileItemHandle;
import com.ibm.team.filesystem.common.internal.FilesystemFactory;
import com.ibm.team.filesystem.common.internal.util.SubComponentUtil;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.MenuUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.GenerateChangeLogRepositoryOperation;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.StructuralChangesViewInput;
import com.ibm.team.jface.internal.ImagePool;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.internal.query.PopupLayout;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IConsolidatedChangeInfo;
import com.ibm.team.scm.common.dto.IConsolidatedChangeSetInfo;
import com.ibm.team.scm.common.dto.IConsolidatedChangeSetsPathReport;
import com.ibm.team.scm.common.dto.IConsolidatedChangesComponentReport;
import com.ibm.team.scm.common.dto.IConsolidatedChangesReport;
import com.ibm.team.scm.common.dto.IConsolidatedItemChanges;
import com.ibm.team.scm.common.dto.IConsolidatedParentPathInfo;
import com.ibm.team.scm.common.dto.IConsolidatedStateInfo;
import com.ibm.team.scm.common.dto.IPagedFetchDescriptor;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.WorkbenchJob;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * View for What's Changed view
 * 
 */
public class ChangeSummaryView extends ViewPart {
	/**
	 * Compared with view reference ids in showView and passed to the page when a new instance is
	 * opened, so it has to be the id this view is registered under.
	 */
	public static final String VIEW_ID = "com.ibm.team.filesystem.ce.ChangeSummaryView"; //$NON-NLS-1$

	/**
	 * Upper bound for history. removeEarlyHistory inserts at index 0 and then drops index 10, so
	 * opening an eleventh summary discards the oldest one.
	 */
	private static final int HISTORY_SIZE = 10;

	/**
	 * Holds one summary: the selected change set handles, the report built from them, the snapshot
	 * that paths were resolved against, the derived context handle, component namespaces, the
	 * parsed tree entries, the content description and the inaccessible item count.
	 * consolidateChanges fills a new instance, while refresh and recomputePaths overwrite the
	 * fields of an existing one, so an object already stored in history keeps its identity while
	 * its content changes. equals and hashCode look only at snapshotId and the change set handles,
	 * and that is what history.indexOf, history.contains and openView use to decide whether two
	 * summaries are the same.
	 */
	public static class Input {
		private List<? extends IChangeSetHandle> changeSetHandles;
		private IConsolidatedChangesReport report;
		private SnapshotId snapshotId;
		private IContextHandle context;
		private Map<UUID, ItemNamespace> componentNamespaces; // component id -> root namespace
		/**
		 * Component entries produced by parse; setInput shows them and findUnresolvedPaths scans
		 * their parent entries.
		 */
		private List<CombinedChangeSetsComponentEntry> output;
		/**
		 * Text used both as the view's content description and as the history drop-down item text,
		 * built by computeContentDescription.
		 */
		private String label;
		/**
		 * Sum of getInaccessibleCount over all component reports; zero hides the inaccessible
		 * items warning.
		 */
		private long inaccessibleItems;

		/**
		 * Mixes the change set list hash and the snapshot id hash with the usual multiplier 31,
		 * counting a null field as 0.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((changeSetHandles == null) ? 0 : changeSetHandles.hashCode());
			result = prime * result + ((snapshotId == null) ? 0 : snapshotId.hashCode());
			return result;
		}

		/**
		 * Snapshot ids must both be null or be equal; when they are set, the two lists must also
		 * have the same size. Then every handle here must have a handle with the same item id in
		 * the other list, so order does not matter: [A, B] and [B, A] on one snapshot are equal,
		 * while [A, B] and [A, C] are not. The nested search costs the product of the two list
		 * sizes.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Input other = (Input) obj;
			if (snapshotId == null) {
				if (other.snapshotId != null)
					return false;
			} else {
				if (!snapshotId.equals(other.snapshotId))
					return false;
				if (changeSetHandles.size() != other.changeSetHandles.size())
					return false;
			}
			for (IChangeSetHandle changeSetHandle : changeSetHandles) {
				boolean found = false;
				for (IChangeSetHandle otherChangeSetHandle : other.changeSetHandles) {
					if (changeSetHandle.sameItemId(otherChangeSetHandle)) {
						found = true;
						break;
					}
				}
				if (!found)
					return false;
			}
			return true;
		}
	}

	/**
	 * Tree viewer owned by aggregateChangesTree; it is also registered as the site's selection
	 * provider, so other parts see its selection.
	 */
	private TreeViewer viewer;
	private AggregateChangesTree aggregateChangesTree;

	private Action changeLogAction;
	private Action detailsAction;
	/**
	 * Input currently displayed, or null before the first open. Background jobs compare their
	 * input against it by identity to notice that the user has moved on.
	 */
	private Input currentInput;
	/**
	 * Last queued path recalculation; recomputePaths dequeues it before queuing the next, so a
	 * newer context choice replaces a pending one.
	 */
	private Operation changeContextOperation;
	/**
	 * True while a refresh job is queued or running; refresh ignores further clicks until the
	 * job's finally block clears it.
	 */
	private AtomicBoolean refreshBoolean = new AtomicBoolean(false);
	/**
	 * Snapshot chosen for path recalculation. It is set just before the job is queued and read
	 * when the job runs, so the job uses the latest value.
	 */
	private AtomicReference<SnapshotId> atomicSnapshot = new AtomicReference<SnapshotId>();
	/**
	 * Inputs seen in this view, newest at index 0; back moves to larger indexes and forward to
	 * smaller ones.
	 */
	private List<Input> history = new ArrayList<Input>(HISTORY_SIZE);
	private Action backAction;
	private Action forwardAction;
	/**
	 * Flipped by the pin toolbar action; showView passes over a pinned instance when it searches
	 * for another view to reuse.
	 */
	private boolean pinned = false;
	private Composite parent;
	private Composite toasterComposite;
	/**
	 * Layout of the parent; createPartControl sets the tree control as its main control, and the
	 * warning strip is the other child.
	 */
	private PopupLayout popupLayout;
	private Composite pagingWarningComposite;
	private Composite inaccessibleItemsComposite;
	private Label inaccessibleItemsLabel;
	private Composite inaccessibleComponentsComposite;
	private Label inaccessibleComponentsLabel;
	private Composite unresolvedPathsWarningComposite;
	/**
	 * Created in createToaster, shared by the icons of every warning row, and disposed in dispose.
	 */
	private Image warningImage;
	private FormColors formColors;
	/**
	 * Job runner bound to the part site, used for refresh, change log and path recalculation jobs;
	 * the static schedule path creates its own JobRunner instead.
	 */
	private IOperationRunner runner;
	/**
	 * Keeps the details pane checkbox in step with the preference that detailsAction writes. The
	 * new value may arrive as a Boolean or as a String and is parsed accordingly; any other type
	 * leaves the checkbox unchanged. The listener is added in createPartControl and removed in
	 * dispose.
	 */
	private IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if("PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE".equals(event.getProperty())) { //$NON-NLS-1$
				Object newValue = event.getNewValue();
				if(newValue instanceof Boolean) {
					detailsAction.setChecked((Boolean) newValue);
				} else if(newValue instanceof String) {
					detailsAction.setChecked(Boolean.parseBoolean((String) newValue));
				}
			} 
		}
	};

	/**
	 * Builds the view in an order the later steps depend on: the runner exists before the tree
	 * that receives it, the viewer is fetched before the selection provider and context menu use
	 * it, and the actions exist before updateEnablement sets their state. With no input yet, that
	 * first updateEnablement disables the change log, back and forward actions.
	 */
	public void createPartControl(Composite parent) {
		this.parent = parent;
		popupLayout = new PopupLayout();
		parent.setLayout(popupLayout);
		runner = new PartSiteJobRunner(getSite(), false);
		aggregateChangesTree = new AggregateChangesTree(getSite().getPage(), runner);
		Control control = aggregateChangesTree.createControls(parent);
		popupLayout.setMainControl(control);
		viewer = aggregateChangesTree.getTreeViewer();
		createToaster(parent);
		getSite().setSelectionProvider(viewer);
		createContextMenu();
		createToolBarActions();
		createMenuActions();
		updateEnablement();
		UiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(propertyChangeListener);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.view_changesummary"); //$NON-NLS-1$
	}

	/**
	 * Releases what createPartControl and createToaster acquired: the preference listener, the
	 * warning image and the form colors. Fields are nulled after disposal so a second call does
	 * not dispose them again.
	 */
	@Override
	public void dispose() {
		UiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(propertyChangeListener);
		if (warningImage != null) {
			warningImage.dispose();
			warningImage = null;
		}
		if (formColors != null) {
			formColors.dispose();
			formColors = null;
		}
		super.dispose();
	}

	/**
	 * Builds the warning strip, hidden at first: a separator and four rows (paging, inaccessible
	 * items, inaccessible components, unresolved paths). Each row sits in its own composite so a
	 * show method can hide one row with GridData.exclude and setVisible. The background is applied
	 * last because setToasterBackground walks only the children that exist at that moment.
	 */
	private void createToaster(Composite parent) {
		formColors = new FormColors(parent.getDisplay());
		warningImage = ImagePool.WARN_ICON.createImage();
		toasterComposite = new Composite(parent, 2);
		toasterComposite.setVisible(false);
		final GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		toasterComposite.setLayout(layout);
		Label label = new Label(toasterComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		createPagingWarning();
		createInaccessibleItemsWarning();
		createInaccessibleComponentsWarning();
		createUnresolvedPathsWarning();
		setToasterBackground();
	}

	private void setToasterBackground() {
		Color background = formColors.getBackground();
		toasterComposite.setBackground(background);
		setBackground(toasterComposite.getChildren(), background);
	}

	/**
	 * Recurses into each composite before coloring it, so labels and links nested at any depth get
	 * the form background too.
	 */
	private void setBackground(Control[] controls, Color background) {
		for (Control control : controls) {
			if (control instanceof Composite) {
				setBackground(((Composite) control).getChildren(), background);
			}
			control.setBackground(background);
		}
	}

	/**
	 * Two columns, warning icon then text, with no margins except a bottom margin of the standard
	 * vertical spacing so stacked rows stay apart.
	 */
	private GridLayout createToasterItemLayout() {
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginBottom = LayoutConstants.getSpacing().y;
		return layout;
	}

	/**
	 * Row shown by showPagingWarning when a component report has a next page descriptor. Its link
	 * opens the change explorer on a ChangeSetInput built from currentInput at click time, so it
	 * refers to the summary on screen at that moment.
	 */
	private void createPagingWarning() {
		pagingWarningComposite = new Composite(toasterComposite, SWT.NONE);
		pagingWarningComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pagingWarningComposite.setLayout(createToasterItemLayout());
		Label icon = new Label(pagingWarningComposite, SWT.HORIZONTAL);
		icon.setImage(warningImage);
		GridData iconGD = new GridData(1, 1, false, false);
		iconGD.horizontalIndent = 5;
		icon.setLayoutData(iconGD);
		Link l = new Link(pagingWarningComposite, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		l.setText(Messages.ChangeSummaryView_pagingWarningText);
		l.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				StructuralChangesViewInput input = new ChangeSetInput(currentInput.snapshotId, currentInput.changeSetHandles);
				ChangesViewConverter.openChangeExplorer(getSite().getPage(), input);
			}
		});
	}

	/**
	 * Row whose label text is set by showInaccessibleItemsWarning; the label wraps so long
	 * messages stay within the view width.
	 */
	private void createInaccessibleItemsWarning() {
		inaccessibleItemsComposite = new Composite(toasterComposite, SWT.NONE);
		inaccessibleItemsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		inaccessibleItemsComposite.setLayout(createToasterItemLayout());
		Label icon = new Label(inaccessibleItemsComposite, SWT.HORIZONTAL);
		icon.setImage(warningImage);
		GridData iconGD = new GridData(1, 1, false, false);
		iconGD.horizontalIndent = 5;
		icon.setLayoutData(iconGD);

		inaccessibleItemsLabel = new Label(inaccessibleItemsComposite, SWT.LEFT | SWT.WRAP);
		inaccessibleItemsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
	}

	/**
	 * Same layout as the items row; showInaccessibleComponentsWarning sets the text from the
	 * report's inaccessible component count.
	 */
	private void createInaccessibleComponentsWarning() {
		inaccessibleComponentsComposite = new Composite(toasterComposite, SWT.NONE);
		inaccessibleComponentsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		inaccessibleComponentsComposite.setLayout(createToasterItemLayout());
		Label icon = new Label(inaccessibleComponentsComposite, SWT.HORIZONTAL);
		icon.setImage(warningImage);
		GridData iconGD = new GridData(1, 1, false, false);
		iconGD.horizontalIndent = 5;
		icon.setLayoutData(iconGD);

		inaccessibleComponentsLabel = new Label(inaccessibleComponentsComposite, SWT.LEFT | SWT.WRAP);
		inaccessibleComponentsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
	}

	/**
	 * Row shown by findUnresolvedPaths; its link calls changeContext so the user can pick a stream
	 * against which the paths might resolve.
	 */
	private void createUnresolvedPathsWarning() {
		unresolvedPathsWarningComposite = new Composite(toasterComposite, SWT.NONE);
		unresolvedPathsWarningComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		unresolvedPathsWarningComposite.setLayout(createToasterItemLayout());
		Label icon = new Label(unresolvedPathsWarningComposite, SWT.HORIZONTAL);
		icon.setImage(warningImage);
		GridData iconGD = new GridData(1, 1, false, false);
		iconGD.horizontalIndent = 5;
		icon.setLayoutData(iconGD);
		Link l = new Link(unresolvedPathsWarningComposite, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		l.setText(Messages.ChangeSummaryView_unableToResolveLinkText);
		l.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				changeContext();
			}
		});
	}

	/**
	 * Does nothing without an input. The dialog offers only streams of the repository of the
	 * current snapshot, and a null result means the user cancelled. The chosen place is wrapped as
	 * a WorkspaceId, and recomputePaths reuses the report already in the input instead of fetching
	 * it again.
	 */
	private void changeContext() {
		if (currentInput != null) {
			Input input = currentInput;
			ITeamRepository repo = input.snapshotId.getRepository();
			AbstractPlaceWrapper place = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(getSite().getShell(), repo, null, null,
					WORKSPACES_OR_STREAMS.STREAMS, true, null, null);
			if (place != null) {
				SnapshotId snapshotToUse = WorkspaceId.create(repo, place.getWorkspace());
				recomputePaths(input, snapshotToUse);
			}
		}
	}

	/**
	 * Queues a job that recomputes parent paths and namespaces for input against the new snapshot
	 * and then reopens it. The snapshot goes through atomicSnapshot, set just before enqueue, so a
	 * job that starts after a later choice picks up that later snapshot. Progress is split into 11
	 * units: 1 to load the snapshot, 8 for paths, 1 for namespaces and 1 for parsing.
	 */
	private void recomputePaths(final Input input, SnapshotId snapshotId) {
		if (changeContextOperation != null) {
			runner.dequeue(changeContextOperation);
		}
		changeContextOperation = new RepositoryOperation(input.snapshotId.getRepository()) {
			private SnapshotId getSnapshot() {
				return atomicSnapshot.get();
			}

			// Throws a cancellation when the user has opened a different input since the job was
			// queued. It runs before the server calls and again after the path calculation, the
			// longest step.
			private void checkInput() {
				if (input != currentInput) {
					throw new OperationCanceledException();
				}
			}

			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				checkInput();
				SnapshotId currentSnapshot = getSnapshot();
				ITeamRepository repo = currentSnapshot.getRepository();
				SubMonitor sub = SubMonitor.convert(monitor, 11);
				ISnapshot snapshot = currentSnapshot.getSnapshot(sub.newChild(1));
				IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
				Collection<IConsolidatedChangesComponentReport> reports = input.report.getReports();
				IContextHandle workspace = getWorkspace(currentSnapshot);
				List<IConsolidatedChangeSetsPathReport> pathReports = null;
				// Path calculation returns null after a permission error; dropping the context
				// then makes the label show an unknown context and makes parse treat every parent
				// as unresolved.
				if (workspace != null) {
					pathReports = calculateParentPaths(wm, workspace, reports, sub.newChild(8));
					if (pathReports == null) {
						workspace = null;
					}
				}
				checkInput();
				// The fields are written into the same Input object that history holds, so the
				// stored entry now shows the new paths. Its snapshotId also changes, which changes
				// what it is equal to.
				input.componentNamespaces = createComponentNamespaces(snapshot, reports, sub.newChild(1));
				input.snapshotId = currentSnapshot;
				input.context = workspace;
				input.output = parse(repo, reports, pathReports, sub.newChild(1));
				input.label = computeContentDescription(input.changeSetHandles.size(), input.context == null ? null : snapshot.getName());
				// remove other history entries that are now equal to this input
				for (int i = 0; i < history.size(); i++) {
					Input storedInput = history.get(i);
					// Because equals changed with the new snapshot, another history entry for the
					// same change sets on that snapshot now duplicates this one and is removed. i
					// is stepped back so the element that slid into slot i is checked too.
					// Example: history [X, Y, Z] with Z now equal to X leaves [X, Y].
					if (storedInput.equals(input) && storedInput != input) {
						history.remove(i);
						i--;
					}
				}
				// Display work must run on the UI thread; the job opens the input only if it is
				// still the one on screen.
				WorkbenchJob job = new WorkbenchJob(PlatformUI.getWorkbench().getDisplay(), Messages.ChangeSummaryView_pathCalculationOperationTitle) {
					@Override
					public IStatus runInUIThread(IProgressMonitor arg0) {
						if (input == currentInput) {
							open(input);
						}
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
		};
		atomicSnapshot.set(snapshotId);
		runner.enqueue(Messages.ChangeSummaryView_pathCalculationOperationTitle, changeContextOperation);
	}

	/**
	 * Scans for the first component report with a next page descriptor; finding one shows the row.
	 * Setting GridData.exclude keeps a hidden row from taking space. The strip is visible when any
	 * of the four rows is; open calls the four show methods in turn, so the last one called
	 * settles the final state.
	 */
	private void showPagingWarning(Collection<IConsolidatedChangesComponentReport> reports) {
		IPagedFetchDescriptor descriptor = null;
		for (IConsolidatedChangesComponentReport report : reports) {
			descriptor = report.getNextPageDescriptor();
			if (descriptor != null) {
				break;
			}
		}
		boolean show = descriptor != null ? true : false;
		GridData gd = (GridData) pagingWarningComposite.getLayoutData();
		gd.exclude = !show;
		pagingWarningComposite.setVisible(show);
		toasterComposite.setVisible(pagingWarningComposite.getVisible() || inaccessibleItemsComposite.getVisible() || inaccessibleComponentsComposite.getVisible()
				|| unresolvedPathsWarningComposite.getVisible());
	}

	/**
	 * Toggles only this row; the overload taking a count also recomputes the strip's visibility.
	 */
	private void showInaccessibleItemsWarning(boolean visible) {
		GridData gd = (GridData) inaccessibleItemsComposite.getLayoutData();
		gd.exclude = !visible;
		inaccessibleItemsComposite.setVisible(visible);
	}

	/**
	 * Zero hides the row, one uses the singular message, and any larger count is bound into the
	 * plural message; for example 5 gives the plural text with "5".
	 */
	private void showInaccessibleItemsWarning(long inaccessibleCount) {
		if (inaccessibleCount == 0L) {
			showInaccessibleItemsWarning(false);
		} else if (inaccessibleCount == 1L) {
			showInaccessibleItemsWarning(true);
			inaccessibleItemsLabel.setText(Messages.ChangeSummaryView_inaccessibleItemsWarningTextSingular);
		} else {
			showInaccessibleItemsWarning(true);
			inaccessibleItemsLabel.setText(NLS.bind(Messages.ChangeSummaryView_inaccessibleItemsWarningTextPlural, Long.toString(inaccessibleCount)));
		}
		toasterComposite.setVisible(pagingWarningComposite.getVisible() || inaccessibleItemsComposite.getVisible() || inaccessibleComponentsComposite.getVisible()
				|| unresolvedPathsWarningComposite.getVisible());
	}

	private void showInaccessibleComponentsWarning(boolean visible) {
		GridData gd = (GridData) inaccessibleComponentsComposite.getLayoutData();
		gd.exclude = !visible;
		inaccessibleComponentsComposite.setVisible(visible);
	}

	/**
	 * Same scheme as the items warning, with the int count from the report converted through
	 * Long.toString for the plural message.
	 */
	private void showInaccessibleComponentsWarning(int inaccessibleCount) {
		if (inaccessibleCount == 0) {
			showInaccessibleComponentsWarning(false);
		} else if (inaccessibleCount == 1) {
			showInaccessibleComponentsWarning(true);
			inaccessibleComponentsLabel.setText(Messages.ChangeSummaryView_inaccessibleComponentsWarningTextSingular);
		} else {
			showInaccessibleComponentsWarning(true);
			inaccessibleComponentsLabel.setText(NLS.bind(Messages.ChangeSummaryView_inaccessibleComponentsWarningTextPlural, Long.toString(inaccessibleCount)));
		}
		toasterComposite.setVisible(pagingWarningComposite.getVisible() || inaccessibleItemsComposite.getVisible() || inaccessibleComponentsComposite.getVisible()
				|| unresolvedPathsWarningComposite.getVisible());
	}

	/**
	 * Unlike the paging method, the decision is made by the caller, findUnresolvedPaths.
	 */
	private void showUnresolvedPathsWarning(boolean show) {
		GridData gd = (GridData) unresolvedPathsWarningComposite.getLayoutData();
		gd.exclude = !show;
		unresolvedPathsWarningComposite.setVisible(show);
		toasterComposite.setVisible(pagingWarningComposite.getVisible() || inaccessibleItemsComposite.getVisible() || inaccessibleComponentsComposite.getVisible()
				|| unresolvedPathsWarningComposite.getVisible());
	}

	/**
	 * The "additions" separator is where items contributed to this view's registered context menu
	 * are placed. Each time the menu opens, the default item is recomputed from the current
	 * selection.
	 */
	private void createContextMenu() {
		final MenuManager menuMgr = new MenuManager();
		menuMgr.add(new Separator("additions")); //$NON-NLS-1$
		final Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				ISelection selection = viewer.getSelection();
				if (selection instanceof IStructuredSelection) {
					MenuItem defaultMenu = getDefaultMenuItem(menu, (IStructuredSelection) selection);
					// A disabled item is never made the default; passing null clears any earlier
					// default.
					if (defaultMenu != null && !defaultMenu.isEnabled()) {
						defaultMenu = null;
					}
					menu.setDefaultItem(defaultMenu);
				}
			}
		});
		getViewSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * Only a single selected item entry gets a default. It is the external compare action when
	 * ExternalCompareToolUtils says the selection should use an external tool, and otherwise the
	 * compare editor command. Anything else, including a multi-selection, yields null.
	 */
	private MenuItem getDefaultMenuItem(Menu menu, IStructuredSelection selection) {
		if (selection != null && selection.size() == 1) {
			Object o = selection.getFirstElement();
			if (o instanceof CombinedChangeSetsItemEntry) {
				if (ExternalCompareToolUtils.shouldUseExternalCompareTool(selection)) {
					return MenuUtil.findItemForAction(menu, "com.ibm.team.filesystem.ui.changes.actions.OpenConflictInExternalCompareAction"); //$NON-NLS-1$
				}
				return MenuUtil.findItemForAction(menu, "com.ibm.team.filesystem.ide.ui.command.openCompareEditor"); //$NON-NLS-1$
			}
			return null;
		}
		return null;
	}

	/**
	 * Toolbar order follows the add calls: refresh, separator, change context, collapse all,
	 * expand all, separator, back, forward, pin.
	 */
	private void createToolBarActions() {
		Action refreshAction = new Action(null, ImagePool.REFRESH) {
			public void run() {
				refresh();
			}
		};
		refreshAction.setToolTipText(Messages.ChangeSummaryView_refresh);
		getViewSite().getActionBars().getToolBarManager().add(refreshAction);
		getViewSite().getActionBars().getToolBarManager().add(new Separator());

		Action selectContextAction = new Action(null, com.ibm.team.internal.filesystem.ui.ImagePool.SUMMARY_CHANGE_CONTEXT) {
			public void run() {
				changeContext();
			}
		};
		selectContextAction.setToolTipText(Messages.ChangeSummaryView_selectContextAction);
		getViewSite().getActionBars().getToolBarManager().add(selectContextAction);

		Action collapseAll = new Action(null, PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_ELCL_COLLAPSEALL")) { //$NON-NLS-1$
					public void run() {
						viewer.collapseAll();
					}
				};
		collapseAll.setToolTipText(Messages.ChangeSummaryView_collapseAll);
		getViewSite().getActionBars().getToolBarManager().add(collapseAll);

		Action expandAll = new Action(null, ImagePool.EXPAND_ALL) {
			public void run() {
				viewer.expandAll();
			}
		};
		expandAll.setToolTipText(Messages.ChangeSummaryView_expandAll);
		getViewSite().getActionBars().getToolBarManager().add(expandAll);
		getViewSite().getActionBars().getToolBarManager().add(new Separator());

		backAction = new Action(null, com.ibm.team.repository.rcp.ui.internal.ImagePool.BACK) {
			public void run() {
				// History keeps the newest entry at index 0, so going back means index + 1.
				// Example: history [C, B, A] with B current opens A. Since A is already in
				// history, open leaves the list unchanged.
				open(history.get(history.indexOf(currentInput) + 1));
			}
		};
		backAction.setMenuCreator(new IMenuCreator() {
			private Menu menu;

			public Menu getMenu(Menu parent) {
				return null;
			}

			// The drop-down is rebuilt each time it is requested: old items are disposed and one
			// item is added per entry older than the current one, nearest first. getMenu(Menu)
			// returns null, so the list is offered only from the toolbar control.
			public Menu getMenu(Control parent) {
				if (menu == null) {
					menu = new Menu(parent);
				}
				for (MenuItem item : menu.getItems()) {
					item.dispose();
				}
				int index = history.indexOf(currentInput);
				for (int i = index + 1; i < history.size(); i++) {
					createNavigationMenuItem(menu, history.get(i));
				}
				return menu;
			}

			public void dispose() {
				if (menu != null) {
					menu.dispose();
					menu = null;
				}
			}

		});
		backAction.setToolTipText(Messages.ChangeSummaryView_back);
		backAction.setEnabled(false);

		forwardAction = new Action(null, com.ibm.team.repository.rcp.ui.internal.ImagePool.FORWARD) {
			public void run() {
				// Forward goes to index - 1, the next newer entry; updateHistoryActionsEnablement
				// disables it when the current entry is at index 0.
				open(history.get(history.indexOf(currentInput) - 1));
			}
		};
		forwardAction.setMenuCreator(new IMenuCreator() {
			private Menu menu;

			public Menu getMenu(Menu parent) {
				return null;
			}

			public Menu getMenu(Control parent) {
				if (menu == null) {
					menu = new Menu(parent);
				}
				for (MenuItem item : menu.getItems()) {
					item.dispose();
				}
				int index = history.indexOf(currentInput);
				// Lists entries newer than the current one, walking down to index 0 so the nearest
				// newer entry comes first.
				for (int i = index - 1; i >= 0; i--) {
					createNavigationMenuItem(menu, history.get(i));
				}
				return menu;
			}

			public void dispose() {
				if (menu != null) {
					menu.dispose();
					menu = null;
				}
			}

		});
		forwardAction.setToolTipText(Messages.ChangeSummaryView_forward);
		forwardAction.setEnabled(false);

		getViewSite().getActionBars().getToolBarManager().add(backAction);
		getViewSite().getActionBars().getToolBarManager().add(forwardAction);

		// The checkbox state and pinned both start false and flip together on each run.
		Action pinView = new Action(null, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				pinned = !pinned;
			}
		};
		pinView.setImageDescriptor(com.ibm.team.repository.rcp.ui.internal.ImagePool.PIN_VIEW);
		pinView.setToolTipText(com.ibm.team.repository.rcp.ui.internal.Messages.AbstractViewWithInput_3);
		getViewSite().getActionBars().getToolBarManager().add(pinView);
	}

	/**
	 * The change log action builds a ChangeSetInput from the current snapshot and change sets,
	 * computes a sync report in a background job and hands both to createChangeLog. The details
	 * action writes its checked state to the preference store, and propertyChangeListener reads it
	 * back.
	 */
	private void createMenuActions() {
		this.changeLogAction = new Action(Messages.StructuralChangesView_saveChangeLog, com.ibm.team.internal.filesystem.ui.ImagePool.CREATE_CHANGELOG) {
			public void run() {
				if (currentInput != null) {
					runner.enqueue(Messages.StructuralChangesView_computingInputJobName, new RepositoryOperation(currentInput.snapshotId.getRepository()) {
						@Override
						public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
							StructuralChangesViewInput input = new ChangeSetInput(currentInput.snapshotId, currentInput.changeSetHandles);
							SnapshotSyncReport syncReport = input.computeSyncReport(true, null);
							createChangeLog(input, syncReport);
						}
					});
				}
			}
		};
		this.detailsAction = new Action(Messages.ChangeSummaryView_showDetailsPaneAction, IAction.AS_CHECK_BOX) {
			public void run() {
				UiPlugin.getDefault().getPreferenceStore().setValue("PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE", detailsAction.isChecked()); //$NON-NLS-1$
			}
		};
		// Initial checked state comes from the preference; later outside changes arrive through
		// propertyChangeListener.
		detailsAction.setChecked(UiPlugin.getDefault().getPreferenceStore().getBoolean("PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE")); //$NON-NLS-1$
		getViewSite().getActionBars().getMenuManager().add(changeLogAction);
		getViewSite().getActionBars().getMenuManager().add(detailsAction);
	}

	/**
	 * Called from the background change log job. The operation's prompt must run on the UI thread,
	 * so it is posted with asyncExec. It is skipped if the view was closed in the meantime, and
	 * the save job is queued only when prompt returns true.
	 */
	private void createChangeLog(final StructuralChangesViewInput input, final SnapshotSyncReport syncReport) {
		final Shell shell = getSite().getShell();
		final GenerateChangeLogRepositoryOperation operation = new GenerateChangeLogRepositoryOperation(input, currentInput.snapshotId, syncReport, FlowType.Outgoing,
				shell);
		shell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!parent.isDisposed() && operation.prompt()) {
					runner.enqueue(Messages.CopyChangeLogDialog_SAVE_CHANGELOG_JOB_NAME, operation);
				}
			}
		});
	}

	/**
	 * One drop-down entry labelled with the input's label. Selecting it calls open, and since the
	 * input is already in history, the list order is kept.
	 */
	private void createNavigationMenuItem(Menu menu, final Input input) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(input.label);
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				open(input);
			}
		});
	}

	/**
	 * Runs at most one refresh at a time. The job rebuilds the summary from the current snapshot
	 * and change sets, then copies every field into the existing Input, so the object in history
	 * and in currentInput keeps its identity. openView is called with force false, so the view
	 * shows the result only if its current input still equals it. The flag is cleared in finally,
	 * so a failed or cancelled refresh does not block later ones.
	 */
	private void refresh() {
		if (currentInput != null && !refreshBoolean.get()) {
			refreshBoolean.set(true);
			final Input inputToRefresh = currentInput;
			Operation refreshOperation = new RepositoryOperation(currentInput.snapshotId.getRepository()) {
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
					try {
						// Refetches with a page size of 2048.
						Input input = consolidateChanges(currentInput.snapshotId.getRepository(), currentInput.snapshotId, currentInput.changeSetHandles, monitor, 2048);
						inputToRefresh.snapshotId = input.snapshotId;
						inputToRefresh.context = input.context;
						inputToRefresh.changeSetHandles = input.changeSetHandles;
						inputToRefresh.report = input.report;
						inputToRefresh.output = input.output;
						inputToRefresh.componentNamespaces = input.componentNamespaces;
						inputToRefresh.inaccessibleItems = input.inaccessibleItems;
						inputToRefresh.label = input.label;
						// This view is passed as the source, so showView reuses this instance
						// while it is open.
						openView(ChangeSummaryView.this, inputToRefresh, false);
					} finally {
						refreshBoolean.set(false);
					}
				}
			};
			runner.enqueue(Messages.ChangeSummaryView_aggregateOperationTitle, refreshOperation);
		}
		// Runs whether or not a refresh was queued.
		updateEnablement();
	}

	/**
	 * Delegates to the tree, passing the external flag through unchanged.
	 */
	public void openSelection(IStructuredSelection selection, boolean external) {
		aggregateChangesTree.openSelection(selection, external);
	}

	/**
	 * Builds a new ChangeSetInput on each call; it needs an open input, because currentInput is
	 * dereferenced.
	 */
	public StructuralChangesViewInput getStructuralChangesInput() {
		return new ChangeSetInput(currentInput.snapshotId, currentInput.changeSetHandles);
	}

	/* package */Input getInput() {
		// showView compares a candidate view's displayed input through this accessor.
		return currentInput;
	}

	/**
	 * Returns the namespace of the first component report, in report order, that lists itemId as a
	 * changed versionable, as a parent folder, or as the component id itself; returns null when no
	 * report matches.
	 */
	public ItemNamespace getItemNamespace(UUID itemId) {
		for (IConsolidatedChangesComponentReport report : currentInput.report.getReports()) {
			UUID componentId = report.getComponentId();
			if (report.getChangesReport(itemId) != null || //
					report.getParentFolderIds().contains(itemId) || //
					componentId.equals(itemId)) {
				return currentInput.componentNamespaces.get(componentId);
			}
		}
		return null;
	}

	public IContextHandle getContext() {
		return currentInput.context;
	}

	public SnapshotId getSnapshotId() {
		return currentInput.snapshotId;
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * History is updated before currentInput changes because removeEarlyHistory needs the index of
	 * the old current input. The tree is filled before the warnings, and findUnresolvedPaths reads
	 * the same output. layout(true, true) comes last so the rows excluded or shown by the warning
	 * methods are laid out again.
	 */
	public void open(Input input) {
		removeEarlyHistory(input);
		currentInput = input;
		updateEnablement();
		setContentDescription(currentInput.label);
		setInput();
		showPagingWarning(currentInput.report.getReports());
		showInaccessibleItemsWarning(currentInput.inaccessibleItems);
		showInaccessibleComponentsWarning(currentInput.report.getInaccessibleComponentCount());
		findUnresolvedPaths();
		parent.layout(true, true);
	}

	/**
	 * An input already in history, by equals, is a navigation and changes nothing. Otherwise the
	 * entries newer than the current one are dropped, the new input goes to index 0 and the list
	 * is cut to HISTORY_SIZE. Example: [D, C, B, A] with C current; opening E removes D, giving
	 * [E, C, B, A]. With no current input, or with the current one at index 0, nothing is dropped.
	 */
	private void removeEarlyHistory(Input input) {
		if (!history.contains(input)) { // If in history, can't be after current index
			int index = history.indexOf(currentInput);
			if (index > 0) { // Don't compress end of list if no current or if at end of list
				for (int i = index - 1; i >= 0; i--) {
					// Removing from index - 1 down to 0 keeps the indexes still to be visited
					// unchanged while the list shrinks.
					history.remove(i);
				}
			}
			history.add(0, input);
			if (history.size() > HISTORY_SIZE) { // Keep history manageable
				// One removal is enough because each call adds at most one entry.
				history.remove(HISTORY_SIZE);
			}
		}
	}

	/**
	 * The change log action needs an input; the null check allows calling this before
	 * createMenuActions has run.
	 */
	private void updateEnablement() {
		updateHistoryActionsEnablement();
		if (changeLogAction != null) {
			changeLogAction.setEnabled(currentInput != null);
		}
	}

	/**
	 * Updates Enablement of the "Back" and "Forward" history actions. Note: History changing buttons ("Back" and "Forward")
	 * are disabled at the end/start of the history.
	 * That way those buttons are disabled if the user scrolled to current (most recent) view in the "Whats Changed" view
	 * or if the user scrolled back through the history buttons to the oldest stored Input
	 * or if no linear history is present (only one page was opened in the "Whats Changed" view).
	 * To summarize, When using History changing buttons, while having a history, then disabling a button means that it IS NOT AVAILABLE.
	 */
	private void updateHistoryActionsEnablement() {
		// Returns until both toolbar actions exist.
		if (backAction == null || forwardAction == null) {
			return;
		}

		// Fewer than two entries leaves both actions disabled. Example with [C, B, A]: C current
		// enables only back, A current enables only forward, and B enables both.
		if (history != null && history.size() >= 2) {
			final int posListCurrent = this.history.indexOf(currentInput);

			if (posListCurrent == 0) {
				backAction.setEnabled(true);
				forwardAction.setEnabled(false);
			} else if (posListCurrent == this.history.size() - 1) {
				backAction.setEnabled(false);
				forwardAction.setEnabled(true);
			} else {
				backAction.setEnabled(true);
				forwardAction.setEnabled(true);
			}
		} else {
			backAction.setEnabled(false);
			forwardAction.setEnabled(false);
		}
	}

	private void setInput() {
		// refreshing/operations may be occuring, thus we may have selection and expansion on the root so we set the input
		// and the selection and expansion to what viewer has object wise, not the calculated input trees
		Object[] elements = viewer.getExpandedElements();
		// The tree gets the snapshot before the entries, and then the expanded elements captured
		// beforehand are restored.
		aggregateChangesTree.setSnapshot(currentInput.snapshotId);
		aggregateChangesTree.show(currentInput.output, currentInput.report.getInaccessibleComponentCount());
		viewer.setExpandedElements(elements);
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		// Clearing and then restoring the selection makes the viewer apply it again to the newly
		// shown elements.
		aggregateChangesTree.getTreeViewer().setSelection(StructuredSelection.EMPTY);
		aggregateChangesTree.getTreeViewer().setSelection(selection);
	}

	/**
	 * Stops at the first parent entry that reports its path as outside the context and shows the
	 * row; if no such entry exists, the row is hidden.
	 */
	private void findUnresolvedPaths() {
		for (CombinedChangeSetsComponentEntry component : currentInput.output) {
			for (CombinedChangeSetsParentEntry parent : component.getParentEntries()) {
				if (!parent.isPathInContext()) {
					showUnresolvedPathsWarning(true);
					return;
				}
			}
		}
		showUnresolvedPathsWarning(false);
	}

	/**
	 * Public entry with no source view; it goes through the private overload to the default page
	 * size of 2048 and then to schedule.
	 */
	public static void open(SnapshotId snapshotId, List<? extends IChangeSetHandle> changeSets) {
		open(null, snapshotId, changeSets);
	}

	private static void open(ChangeSummaryView view, SnapshotId snapshotId, List<? extends IChangeSetHandle> changeSets) {
		open(view, snapshotId, changeSets, 2048);
	}

	/**
	 * Same as the two-argument form, but lets the caller choose how many entries each report page
	 * may hold.
	 */
	public static void open(SnapshotId snapshotId, List<? extends IChangeSetHandle> changeSets, int pageSize) {
		schedule(null, snapshotId.getRepository(), snapshotId, changeSets, pageSize);
	}

	private static void open(ChangeSummaryView view, SnapshotId snapshotId, List<? extends IChangeSetHandle> changeSets, int pageSize) {
		schedule(view, snapshotId.getRepository(), snapshotId, changeSets, pageSize);
	}

	/**
	 * Rejects more than 2048 change sets, whatever pageSize is, by posting an error dialog to the
	 * UI thread and returning. Otherwise a fresh JobRunner runs consolidateChanges in the
	 * background, and openView shows the result with force true, so the chosen view switches to
	 * it.
	 */
	private static void schedule(final ChangeSummaryView view, final ITeamRepository repo, final SnapshotId snapshotId, final List<? extends IChangeSetHandle> changeSets,
			final int pageSize) {

		final int selectionSize = changeSets.size();
		if (selectionSize > 2048) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					showFetchSizeExceededWarning(selectionSize);
				}
			});
			return;
		}

		JobRunner runner = new JobRunner(true);
		runner.enqueue(Messages.ChangeSummaryView_aggregateOperationTitle, new RepositoryOperation(repo) {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				final Input input = consolidateChanges(repo, snapshotId, changeSets, monitor, pageSize);
				openView(view, input, true);
			}
		});
	}

	/**
	 * The message is bound with the selected count and the limit, for example 3000 and 2048.
	 */
	private static void showFetchSizeExceededWarning(int selectionSize) {
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		MessageDialog.openError(shell, Messages.ChangeSummaryView_fetchSizeExceededErrorDialogTitle, NLS.bind(
				Messages.ChangeSummaryView_fetchSizeExceededErrorDialogMessage, Integer.valueOf(selectionSize), Integer.toString(2048)));
	}

	/**
	 * Consolidates changes based on the change sets selected and the initial snapshot.
	 * 
	 * @param repo
	 * @param snapshotId
	 * @param changeSets
	 *            - List of ChangeSets whose changes will be consolidated
	 * @param monitor
	 * @param pageSize
	 * @return consolidated changes based on the change sets selected and the initial snapshot
	 * @throws TeamRepositoryException
	 */

	public static Input consolidateChanges(ITeamRepository repo, final SnapshotId snapshotId, final List<? extends IChangeSetHandle> changeSets, IProgressMonitor monitor, int pageSize)
			throws TeamRepositoryException {
		// Progress uses 20 units: 1 to load the snapshot, 8 for the report, 1 for a replacement
		// snapshot, 8 for parent paths, 1 for namespaces and 1 for parsing. The report is fetched
		// with at most pageSize entries per page.
		SubMonitor sub = SubMonitor.convert(monitor, 20);
		ISnapshot snapshot = snapshotId.getSnapshot(sub.newChild(1));
		IChangeSetHandle[] changeSetHandles = changeSets.toArray(new IChangeSetHandle[changeSets.size()]);
		IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
		final IConsolidatedChangesReport report = wm.getConsolidatedChanges(changeSetHandles, IPagedFetchDescriptor.FACTORY.maxEntries(pageSize), sub.newChild(8));
		final Collection<IConsolidatedChangesComponentReport> reports = report.getReports();
		SnapshotId actualSnapshotId = snapshotId;
		// When the given snapshot yields no context, a default one is requested for the components
		// in the report. A workspace or baseline result replaces the snapshot id and the snapshot
		// is reloaded, so namespaces and the label refer to that context.
		IContextHandle context = getWorkspace(actualSnapshotId);
		if (context == null) {
			List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>(reports.size());
			for (IConsolidatedChangesComponentReport changeSetsReport : reports) {
				if (changeSetsReport != null) {
					UUID componentId = changeSetsReport.getComponentId();
					componentHandles.add((IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(componentId, null));
				}
			}
			context = ComponentSyncUtil.getDefaultChangeSummaryContext(repo, componentHandles);
			if (context != null) {
				if (context instanceof IWorkspaceHandle) {
					actualSnapshotId = WorkspaceId.create(repo, (IWorkspaceHandle) context);
				} else if (context instanceof IBaselineHandle) {
					actualSnapshotId = BaselineId.create(repo, (IBaselineHandle) context);
				}
				snapshot = actualSnapshotId.getSnapshot(sub.newChild(1));
			}
		}
		List<IConsolidatedChangeSetsPathReport> pathReports = null;
		if (context != null) {
			pathReports = calculateParentPaths(wm, context, reports, sub.newChild(8));
			if (pathReports == null) {
				// failed calculating paths due to permission denied exception
				context = null;
			}
		}
		Map<UUID, ItemNamespace> componentNamespaces = createComponentNamespaces(snapshot, reports, sub.newChild(1));
		List<CombinedChangeSetsComponentEntry> output = parse(repo, reports, pathReports, sub.newChild(1));
		// The label names the snapshot only when a context survived; otherwise it uses the
		// unknown-context wording.
		String label = computeContentDescription(changeSets.size(), context == null ? null : snapshot.getName());
		long inaccessible = 0L;
		// Example: reports with counts 2 and 3 give 5, which open shows with the plural items
		// warning.
		for (IConsolidatedChangesComponentReport changeSetsReport : report.getReports()) {
			inaccessible += changeSetsReport.getInaccessibleCount();
		}
		Input input = new Input();
		input.snapshotId = actualSnapshotId;
		input.context = context;
		input.changeSetHandles = changeSets;
		input.report = report;
		input.output = output;
		input.componentNamespaces = componentNamespaces;
		input.inaccessibleItems = inaccessible;
		input.label = label;

		return input;
	}

	/**
	 * Picks one of four messages: singular or plural by change set count, and known or unknown
	 * context by whether name is null. Example: 3 change sets on a snapshot named "Main" bind 3
	 * and "Main" into the known-context plural text; a count of 0 also uses the plural form.
	 */
	private static String computeContentDescription(int numChangeSets, String name) {
		if (numChangeSets == 1) {
			if (name == null) {
				return Messages.ChangeSummaryView_contentDescriptionUnknownContextSingular;
			}
			return NLS.bind(Messages.ChangeSummaryView_contentDescriptionKnownContextSingular, name);
		}
		if (name == null) {
			return NLS.bind(Messages.ChangeSummaryView_contentDescriptionUnknownContextPlural, numChangeSets);
		}
		return NLS.bind(Messages.ChangeSummaryView_contentDescriptionKnownContextPlural, numChangeSets, name);
	}

	/**
	 * Makes one entry per component report, keyed by component id and looked up in the snapshot by
	 * the component's item id, with one progress unit each. A later report for the same component
	 * id replaces the earlier entry.
	 */
	private static Map<UUID, ItemNamespace> createComponentNamespaces(ISnapshot snapshot, Collection<IConsolidatedChangesComponentReport> reports, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor sub = SubMonitor.convert(monitor, reports.size());
		Map<UUID, ItemNamespace> componentNamespaces = new HashMap<UUID, ItemNamespace>();
		for (IConsolidatedChangesComponentReport report : reports) {
			UUID componentId = report.getComponentId();
			IItemHandle component = IComponent.ITEM_TYPE.createItemHandle(componentId, null);
			ItemNamespace itemNamespace = snapshot.getNamespaceFor(ItemId.create(component), sub.newChild(1));
			componentNamespaces.put(componentId, itemNamespace);
		}
		return componentNamespaces;
	}

	/**
	 * WorkspaceId gives its workspace; a NamespaceSetId with exactly one workspace or baseline
	 * namespace gives that namespace's context; BaselineId gives the handle of its id;
	 * HistoryReferenceId gives its workspace. Everything else, including namespace sets of zero or
	 * several namespaces, gives null, which makes consolidateChanges look for a default context.
	 */
	private static IContextHandle getWorkspace(SnapshotId snapshotId) {
		if (snapshotId instanceof WorkspaceId) {
			return ((WorkspaceId) snapshotId).getWorkspaceHandle();
		}
		if (snapshotId instanceof NamespaceSetId) {
			Set<ItemNamespace> namespaces = ((NamespaceSetId) snapshotId).getNamespaces();
			if (namespaces.size() == 1) {
				ItemNamespace namespace = namespaces.iterator().next();
				if (namespace instanceof WorkspaceNamespace) {
					return ((WorkspaceNamespace) namespace).getContextHandle();
				} else if (namespace instanceof BaselineNamespace) {
					return ((BaselineNamespace) namespace).getContextHandle();
				}
			}
		} else if (snapshotId instanceof BaselineId) {
			return (IContextHandle) ((BaselineId) snapshotId).getId().toHandle();
		} else if (snapshotId instanceof HistoryReferenceId) {
			return ((HistoryReferenceId) snapshotId).getWorkspaceHandle();
		}
		return null;
	}

	/**
	 * Makes one server call per component report, passing the context, that component's change
	 * sets, all its parent folder ids and the versionable handles of those parent folders that
	 * were themselves changed. Cancellation is checked before each call. A
	 * PermissionDeniedException is logged and null is returned, discarding the results for earlier
	 * components; callers then drop the context.
	 */
	public static List<IConsolidatedChangeSetsPathReport> calculateParentPaths(IWorkspaceManager wm, IContextHandle context, Collection<IConsolidatedChangesComponentReport> reports,
			IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor sub = SubMonitor.convert(monitor, reports.size());
		List<IConsolidatedChangeSetsPathReport> pathReports = new ArrayList<IConsolidatedChangeSetsPathReport>(reports.size());
		for (IConsolidatedChangesComponentReport report : reports) {
			if (sub.isCanceled()) {
				throw new OperationCanceledException();
			}
			Collection<UUID> parentIds = report.getParentFolderIds();
			List<IVersionableHandle> changedParents = new ArrayList<IVersionableHandle>(parentIds.size());
			Iterator<UUID> iterator = parentIds.iterator();
			while (iterator.hasNext()) {
				UUID uuid = iterator.next();
				IConsolidatedItemChanges changesReport = report.getChangesReport(uuid);
				if (changesReport != null) {
					changedParents.add(changesReport.getVersionableHandle());
				}
			}
			IChangeSetHandle[] changeSets = new IChangeSetHandle[report.getChangeSetIds().size()];
			Iterator<UUID> changeSetIterator = report.getChangeSetIds().iterator();
			// The iterator advances in step with the array, whose length was taken from the same
			// collection's size.
			for (int j = 0; j < changeSets.length; j++) {
				changeSets[j] = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(changeSetIterator.next(), null);
			}
			try {
				IConsolidatedChangeSetsPathReport pathReport = wm.calculateParentPaths(context, changeSets, parentIds.toArray(new UUID[parentIds.size()]),
						changedParents.toArray(new IVersionableHandle[changedParents.size()]), sub.newChild(1));
				pathReports.add(pathReport);
			} catch (PermissionDeniedException e) {
				StatusManager manager = StatusManager.getManager();
				manager.handle(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e), StatusManager.LOG); //$NON-NLS-1$
				return null;
			}
		}
		return pathReports;
	}

	/**
	 * Read by showView on other instances when it chooses one to reuse.
	 */
	private boolean isPinned() {
		return pinned;
	}

	/**
	 * Runs on the UI thread as a WorkbenchJob against the active page of the active window. force
	 * is true for new summaries; refresh passes false so that a view which has since moved to a
	 * different input is not switched back. A PartInitException becomes the job's returned status,
	 * with the same severity and message.
	 */
	private static void openView(final ChangeSummaryView source, final Input input, final boolean force) {
		WorkbenchJob job = new WorkbenchJob(PlatformUI.getWorkbench().getDisplay(), Messages.ChangeSummaryView_openViewOperationTitle) {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					ChangeSummaryView view = showView(source, page, input);
					if (force || input.equals(view.currentInput)) {
						view.open(input);
					}
				} catch (PartInitException e) {
					IStatus initStatus = e.getStatus();
					return new Status(initStatus.getSeverity(), "com.ibm.team.filesystem.ide.ui", initStatus.getMessage(), e); //$NON-NLS-1$
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Chooses a view in this order: the source view while it is still open on the page; any
	 * created view already showing an equal input; otherwise the last created, unpinned view in
	 * reference order, or, failing that, the first reference whose part is not created yet. When
	 * no matching reference exists at all, a new view is opened.
	 */
	private static ChangeSummaryView showView(ChangeSummaryView source, IWorkbenchPage page, Input input) throws PartInitException {

		if (source != null) {
			// If the user stepped through the history for this instance of the page, then the history opened matters 
			// and we try to reuse the source view - otherwise we let search for pinned or existing views below
			IViewSite site = source.getViewSite();
			IViewReference reference = page.findViewReference(site.getId(), site.getSecondaryId());
			// getPart(false) does not create the part; the identity check confirms that the
			// reference still belongs to source.
			if (reference != null && reference.getPart(false) == source) {
				// source hasn't been closed, so use it
				page.activate(source);
				return source;
			}
		}

		// Find the first available view instance to reuse
		IViewReference openView = null;
		for (IViewReference ref : page.getViewReferences()) {
			if (VIEW_ID.equals(ref.getId())) {
				ChangeSummaryView view = (ChangeSummaryView) ref.getPart(false);
				if (view != null) {
					// only consider this view if it's been created
					if (input.equals(view.getInput())) {
						// again don't create if found so reuse it
						page.activate(view);
						return view;
					}
					if (view.isPinned()) {
						// If this view is pinned, don't reuse
						continue;
					}
					openView = ref;
				}
				// A reference whose part is not created yet is taken only if nothing was chosen
				// before it; a later created, unpinned view replaces it.
				if (openView == null) {
					openView = ref;
				}
			}
		}

		// Reuse openView if one was found
		if (openView != null) {
			// getPart(true) creates a view that so far existed only as a reference.
			ChangeSummaryView view = (ChangeSummaryView) openView.getPart(true);
			page.activate(view);
			return view;
		}

		// open a new view
		if (page.findView(VIEW_ID) == null) {
			// first time the view is opened, use default
			return (ChangeSummaryView) page.showView(VIEW_ID);
		}

		// A time-based secondary id opens an additional instance next to the existing, possibly
		// pinned, ones.
		return (ChangeSummaryView) page.showView(VIEW_ID, Long.toString(System.currentTimeMillis()), IWorkbenchPage.VIEW_ACTIVATE);
	}

	/**
	 * Returns the item's changes sorted by the last change date of their change sets.
	 */
	private static List<IConsolidatedChangeInfo> getSortedChanges(final IConsolidatedChangesComponentReport report, IConsolidatedItemChanges changesReport) {

		// Sorting a copy leaves the report's list untouched. Ascending order puts the change from
		// the most recently changed change set last, which getFinalState relies on.
		List<IConsolidatedChangeInfo> changes = new ArrayList<IConsolidatedChangeInfo>(changesReport.getChanges());
		Collections.sort(changes, new Comparator<IConsolidatedChangeInfo>() {
			public int compare(IConsolidatedChangeInfo o1, IConsolidatedChangeInfo o2) {
				return report.getChangeSetInfo(o1.getChangeSetId()).getLastChangeDate().compareTo(report.getChangeSetInfo(o2.getChangeSetId()).getLastChangeDate());
			}
		});
		return Collections.unmodifiableList(changes);
	}

	/**
	 * Builds the entry and adds one review entry per change in date order, then names and places
	 * it. An item with no known parent gets the component root label if it is a folder with a
	 * unique ending state; otherwise it gets the unknown-file fallback and unresolved paths.
	 * Otherwise setItemName and setItemParent set the initial values. When moves and renames can
	 * be trusted, the first rename and the first reparent in date order set the final name or
	 * parent, with the before state as the source.
	 */
	private static CombinedChangeSetsItemEntry createItemEntry(//
			IConsolidatedChangesComponentReport report, //
			IConsolidatedItemChanges changesReport, //
			List<IConsolidatedChangeInfo> changes, //
			Map<UUID, CombinedChangeSetsParentEntry> parentEntries, //
			CombinedChangeSetsParentEntry unresolvedParentEntry) {
		CombinedChangeSetsItemEntry itemEntry = new CombinedChangeSetsItemEntry(unresolvedParentEntry, changesReport);

		// add all the actual review entry changes to the item entry
		for (IConsolidatedChangeInfo change : changes) {
			itemEntry.addReviewEntry(createReviewEntry(report.getChangeSetInfo(change.getChangeSetId()), itemEntry.getVersionableHandle(), change));
		}

		if (changesReport.getParents().isEmpty()) {
			boolean isFolder = IFolder.ITEM_TYPE.equals(changesReport.getVersionableHandle().getItemType());
			if (isFolder && changesReport.getUniqueEndingStateId() != null) {
				itemEntry.setName(Messages.ChangeSummaryView_componentRootFolderLabel);
			} else {
				itemEntry.setFallbackName(Messages.ChangeSummaryView_unknownFileLabel);
				itemEntry.setPath(Messages.ChangeSummaryView_unresolvedParentFolderLabel);
				itemEntry.setSourcePath(Messages.ChangeSummaryView_unresolvedParentFolderLabel);
			}
			return itemEntry;
		}
		setItemName(changesReport, changes, itemEntry);
		setItemParent(changesReport, parentEntries, itemEntry);
		if (considerMovesAndRenames(changesReport)) {
			/*
			 * If renamed, show the final name and use the name before the rename as the source name.
			 */
			for (IConsolidatedChangeInfo change : changes) {
				if (isRename(change.getKind())) {
					// The displayed name becomes the report's final name, and the source name
					// becomes the name in that rename's before state.
					itemEntry.setName(changesReport.getNames().get(changesReport.getFinalNameIndex()));
					itemEntry.setSourceName(changesReport.getNames().get(change.getBeforeState().getNameIndex()));
					break;
				}
			}
			/*
			 * If reparented, show the final parent's path and use the parent before the move as the source path.
			 */
			for (IConsolidatedChangeInfo change : changes) {
				if (isReparent(change.getKind())) {
					UUID parent = changesReport.getParents().get(changesReport.getFinalParentIndex());
					// Example: parents [P, Q] with final index 1 and before index 0 show Q's path,
					// with P's path as the source path.
					itemEntry.setPath(parentEntries.get(parent).getPath());
					itemEntry.setPathUUID(parent);
					UUID prevParent = changesReport.getParents().get(change.getBeforeState().getParentIndex());
					itemEntry.setSourcePath(parentEntries.get(prevParent).getPath());
					itemEntry.setSourcePathUUID(prevParent);
					break;
				}
			}
		}
		return itemEntry;
	}

	/**
	 * True when bit value 4 of kind is set, regardless of other bits, so kind 12 counts as both a
	 * rename and a reparent.
	 */
	private static boolean isRename(int kind) {
		if ((kind & 4) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * True when bit value 8 of kind is set; kind 8 alone is a reparent but not a rename.
	 */
	private static boolean isReparent(int kind) {
		if ((kind & 8) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Adds one merge handle per merge state, or null where the state has no id, so positions line
	 * up with getMergeStates.
	 */
	private static CombinedChangeSetsItemReviewEntry createReviewEntry(//
			IConsolidatedChangeSetInfo changeSetInfo, //
			IVersionableHandle versionable, //
			IConsolidatedChangeInfo change) {
		CombinedChangeSetsItemReviewEntry review = new CombinedChangeSetsItemReviewEntry(versionable, change, changeSetInfo);
		for (IConsolidatedStateInfo state : change.getMergeStates()) {
			UUID stateId = state.getStateId();
			review.addMerge(stateId == null ? null : createVersionableHandle(versionable, stateId));
		}
		return review;
	}

	/**
	 * Same item type, origin and item id as the given handle, but pointing at another state.
	 */
	private static IVersionableHandle createVersionableHandle(IVersionableHandle versionableHandle, UUID stateId) {
		return (IVersionableHandle) versionableHandle.getItemType().createItemHandle(versionableHandle.getOrigin(), versionableHandle.getItemId(), stateId);
	}

	/**
	 * Prefers the final parent and falls back to the initial one; -1 from both stays -1.
	 */
	private static int calculateParentIndex(IConsolidatedItemChanges changesReport) {
		int index = changesReport.getFinalParentIndex();
		return index == -1 ? changesReport.getInitialParentIndex() : index;
	}

	/**
	 * A single parent is used directly at index 0, whatever the indexes say. With several parents
	 * the final or initial index is used, and -1 leaves the path unset. Path and source path start
	 * equal; createItemEntry overrides them for a reparent.
	 */
	private static void setItemParent(IConsolidatedItemChanges changesReport, Map<UUID, CombinedChangeSetsParentEntry> parentEntries, CombinedChangeSetsItemEntry itemEntry) {

		List<UUID> parents = changesReport.getParents();
		int parentIndex = parents.size() == 1 ? 0 : calculateParentIndex(changesReport);
		if (parentIndex != -1) {
			UUID parentUUID = parents.get(parentIndex);
			itemEntry.setPath(parentEntries.get(parentUUID).getPath());
			itemEntry.setSourcePath(itemEntry.getPath());
			itemEntry.setPathUUID(parentUUID);
			itemEntry.setSourcePathUUID(itemEntry.getPathUUID());
		}
	}

	/**
	 * Prefers the initial name and falls back to the final one, the opposite order from
	 * calculateParentIndex. Example: initial -1 and final 2 give 2.
	 */
	private static int calculateNameIndex(IConsolidatedItemChanges changesReport) {
		int index = changesReport.getInitialNameIndex();
		return index == -1 ? changesReport.getFinalNameIndex() : index;
	}

	/**
	 * With an index, the name at that index is used. Without one, a single name is taken as is;
	 * with several, the name from the newest change's final state is used as the real name only
	 * for a single line of descent, and otherwise only as a fallback.
	 */
	private static void setItemName(IConsolidatedItemChanges changesReport, List<IConsolidatedChangeInfo> changeInfos, CombinedChangeSetsItemEntry itemEntry) {

		int nameIndex = calculateNameIndex(changesReport);
		List<String> names = changesReport.getNames();
		if (nameIndex == -1) {
			if (names.size() == 1) {
				itemEntry.setName(names.get(0));
				itemEntry.setSourceName(itemEntry.getName());
			} else {
				String finalName = getLastName(changesReport, changeInfos);
				if (changesReport.isSingleLineOfDescent()) {
					itemEntry.setName(finalName);
					itemEntry.setSourceName(itemEntry.getName());
				} else {
					itemEntry.setFallbackName(finalName);
				}
			}
		} else {
			itemEntry.setName(names.get(nameIndex));
			itemEntry.setSourceName(itemEntry.getName());
		}
	}

	private static String getLastName(IConsolidatedItemChanges changesReport, List<IConsolidatedChangeInfo> changeInfos) {
		IConsolidatedStateInfo finalState = getFinalState(changeInfos);
		// Unknown-file label when no change carries a usable state.
		return finalState == null ? Messages.ChangeSummaryView_unknownFileLabel : changesReport.getNames().get(finalState.getNameIndex());
	}

	/**
	 * Looks only at the last change, the newest after getSortedChanges: its after state, else its
	 * before state, else its newest merge state with an id, else null. It expects at least one
	 * change, since an empty list makes get(-1) throw.
	 */
	private static IConsolidatedStateInfo getFinalState(List<IConsolidatedChangeInfo> changeInfos) {
		IConsolidatedChangeInfo changeInfo = changeInfos.get(changeInfos.size() - 1);
		IConsolidatedStateInfo afterState = changeInfo.getAfterState();
		if (afterState == null) {
			IConsolidatedStateInfo beforeState = changeInfo.getBeforeState();
			if (beforeState == null) {
				List<IConsolidatedStateInfo> mergeStates = changeInfo.getMergeStates();
				for (int i = mergeStates.size() - 1; i >= 0; i--) {
					IConsolidatedStateInfo mergeState = mergeStates.get(i);
					if (mergeState.getStateId() != null) {
						return mergeState;
					}
				}
				return null;
			}
			return beforeState;
		}
		return afterState;
	}

	/**
	 * Moves and renames are trusted only for a single line of descent with known unique starting
	 * and ending states.
	 */
	private static boolean considerMovesAndRenames(IConsolidatedItemChanges report) {
		if (report.isSingleLineOfDescent() && report.getUniqueStartingStateId() != null && report.getUniqueEndingStateId() != null) {
			return true;
		}
		return false;
	}

	// builds one entry per component report, sorted by component name
	public static List<CombinedChangeSetsComponentEntry> parse(ITeamRepository repo, Collection<IConsolidatedChangesComponentReport> reports,
			List<IConsolidatedChangeSetsPathReport> pathReports, final IProgressMonitor monitor) {
		// Each report is matched to its path report by component id; with null path reports, every
		// parent is built unresolved. Subcomponent entries are computed from the parent entries
		// before those are attached, and an IOException or TeamRepositoryException there is logged
		// without stopping the component. Components are sorted by name with case-sensitive
		// String.compareTo.
		List<CombinedChangeSetsComponentEntry> componentEntries = new ArrayList<CombinedChangeSetsComponentEntry>();
		for (IConsolidatedChangesComponentReport report : reports) {
			UUID componentId = report.getComponentId();
			IConsolidatedChangeSetsPathReport matchingPathReport = null;
			if (pathReports != null) {
				for (IConsolidatedChangeSetsPathReport pathReport : pathReports) {
					if (pathReport.getComponentId().equals(componentId)) {
						matchingPathReport = pathReport;
						break;
					}
				}
			}

			CombinedChangeSetsComponentEntry componentEntry = new CombinedChangeSetsComponentEntry(componentId, report.getComponentName(), report.getInaccessibleCount());
			List<CombinedChangeSetsParentEntry> parentEntries = parse(componentEntry, report, matchingPathReport);

			// check to see if component entry has subcomponents and create a list of combined subcomponent entries and add it to component entry
			try {
				List<CombinedSubcomponentChangeEntry> subcomponentEntries = computeSubcomponentChangeEntries(report, parentEntries, repo, monitor);
				if (subcomponentEntries != null) {
					componentEntry.addAllSubcomponentChangeEntries(subcomponentEntries);
				}
			} catch (IOException e) {
				StatusUtil.log("com.ibm.team.filesystem.ide.ui", e); //$NON-NLS-1$
			} catch (TeamRepositoryException e) {
				StatusUtil.log("com.ibm.team.filesystem.ide.ui", e); //$NON-NLS-1$
			}

			componentEntry.addAllParentEntries(parentEntries);
			componentEntries.add(componentEntry);
		}
		Collections.sort(componentEntries, new Comparator<CombinedChangeSetsComponentEntry>() {

			public int compare(CombinedChangeSetsComponentEntry o1, CombinedChangeSetsComponentEntry o2) {
				return (o1.getComponentName().compareTo(o2.getComponentName()));
			}
		});
		return (componentEntries);
	}

	// creates a fake file handle from its 2 id parts
	private static IFileItemHandle makeFileHandle(UUID itemId, UUID stateId) {
		// Only the item id and state id are set on the new handle; extractComponentItemIds fetches
		// the full state from them.
		FileItemHandle fileHandle = (FileItemHandle) FilesystemFactory.eINSTANCE.createFileItemHandle();
		fileHandle.setStateId(stateId);
		fileHandle.setItemId(itemId);
		return fileHandle;
	}

	// extract component item ids contained in structured file
	public static List<String> extractComponentItemIds(ITeamRepository repo, IFileItemHandle fileHandle, IProgressMonitor monitor) throws IOException, TeamRepositoryException {
		// Progress is 30 to fetch the file, 30 to copy its content into a local buffer and 40 to
		// parse the ids out of it. The buffer is disposed in finally, and disposal errors are
		// ignored. A null fetch result gives an empty list.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		DisposableInputStreamProvider inputStream = null;
		try {
			IWorkspaceManager wsManager = SCMPlatform.getWorkspaceManager(repo);
			IFileItem fileItem = (IFileItem) wsManager.versionableManager().fetchCompleteState(fileHandle, progress.newChild(30));
			if (fileItem != null) {
				inputStream = TemporaryOutputStream.createLocalBuffer(new FileContentInputStreamProvider(repo, fileItem, fileItem.getContent()), progress.newChild(30));
				return SubComponentUtil.extractComponentItemIds(inputStream, progress.newChild(40));
			}
		} finally {
			if (inputStream != null) {
				try {
					inputStream.dispose();
				} catch (Exception e) {
					// Don't care
				}
			}
			progress.done();
		}
		return new ArrayList<String>();
	}

	// removes all the component ids contained in the second list from first list if not null
	private static List<String> removeComponentIdsOfSecondListFromFirstList(List<String> firstListComponentIds, List<String> secondListComponentIds) {
		// Example: first [a, b, c] and second [b] give [a, c]; a null second list gives a copy of
		// the first; a null first list gives null. removeAll drops every occurrence.
		List<String> diffOfCompIds = null;
		if (firstListComponentIds != null) {
			diffOfCompIds = new ArrayList<String>(firstListComponentIds);
			if (secondListComponentIds != null) {
				diffOfCompIds.removeAll(secondListComponentIds);
			}
		}
		return diffOfCompIds;
	}

	// using the 2 fake file handles (oldStateId, newStateId) we extract the component ids contained in both files
	// and generate the component ids added and removed in newStateId
	public static void getSubComponentInfo(ITeamRepository repo, UUID fileItemId, UUID oldStateId, UUID newStateId, List<String> subComponentsAdded, List<String> subComponentsRemoved,
			IProgressMonitor monitor) throws IOException, TeamRepositoryException {
		// A null state id counts as an empty id list, so a newly created file reports all its ids
		// as added and a deleted one reports all as removed. Example: before [a, b] and after [b,
		// c] add c and remove a. Results are appended to the caller's lists.
		List<String> beforeSubCompIds;
		List<String> afterSubCompIds;
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		if (oldStateId != null) {
			IFileItemHandle oldFile = makeFileHandle(fileItemId, oldStateId);
			beforeSubCompIds = extractComponentItemIds(repo, oldFile, progress.newChild(50));
		} else {
			beforeSubCompIds = new ArrayList<String>();
		}
		if (newStateId != null) {
			IFileItemHandle newFile = makeFileHandle(fileItemId, newStateId);
			afterSubCompIds = extractComponentItemIds(repo, newFile, progress.newChild(50));
		} else {
			afterSubCompIds = new ArrayList<String>();
		}

		// generate the component ids that has been added
		List<String> subCompAdded = removeComponentIdsOfSecondListFromFirstList(afterSubCompIds, beforeSubCompIds);
		if (subCompAdded != null) {
			subComponentsAdded.addAll(subCompAdded);
		}

		// generate the component ids that has been removed
		List<String> subCompRemoved = removeComponentIdsOfSecondListFromFirstList(beforeSubCompIds, afterSubCompIds);
		if (subCompRemoved != null) {
			subComponentsRemoved.addAll(subCompRemoved);
		}
	};

	// maps the component item id strings to component handles, skipping ids that are not valid UUIDs
	private static Map<UUID, IComponentHandle> getComponentHandles(ITeamRepository repo, List<String> componentItemIds) {
		// Ids that fail UUID.valueOf are skipped silently, and duplicate ids collapse to one key.
		// Handles are created against repo.
		Map<UUID, IComponentHandle> result = new HashMap<UUID, IComponentHandle>();
		for (String componentItemId : componentItemIds) {
			try {
				UUID uuid = UUID.valueOf(componentItemId);
				result.put(uuid, (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo, uuid, null));
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Looks at the first item named .subcomponent_info in parent entry order and stops after it,
	 * comparable or not, so each component contributes at most one such file. Its estimated
	 * initial and final contents are compared, and the added and removed components are fetched
	 * with the permission-aware fetch. One entry is made per component, holding its fetched item
	 * or null. Progress is half comparison and half fetch.
	 */
	private static List<CombinedSubcomponentChangeEntry> computeSubcomponentChangeEntries(IConsolidatedChangesComponentReport report, List<CombinedChangeSetsParentEntry> parentEntries,
			ITeamRepository repo, IProgressMonitor monitor) throws IOException, TeamRepositoryException {
		List<CombinedSubcomponentChangeEntry> entries = new ArrayList<CombinedSubcomponentChangeEntry>();
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// gets .subcomponent_info file information for the subcomponent methods and other informations
		parentLoop: for (CombinedChangeSetsParentEntry parentEntry : parentEntries) {
			for (CombinedChangeSetsItemEntry itemEntry : parentEntry.getItemEntries()) {
				if (itemEntry != null && ".subcomponent_info".equals(itemEntry.getName())) { //$NON-NLS-1$
					if (itemEntry.isComparable()) {
						List<String> subComponentsAddedIds = new ArrayList<String>();
						List<String> subComponentsRemovedIds = new ArrayList<String>();
						UUID initialState = itemEntry.getEstimatedInitialState();
						UUID finalState = itemEntry.getEstimatedFinalState();
						getSubComponentInfo(repo, itemEntry.getItemId(), initialState, finalState, subComponentsAddedIds, subComponentsRemovedIds, progress.newChild(50));

						Map<UUID, IComponentHandle> subCompsAdded = getComponentHandles(repo, subComponentsAddedIds);
						Map<UUID, IComponentHandle> subCompsRemoved = getComponentHandles(repo, subComponentsRemovedIds);

						// fetch all components associated with the subcomponent info
						Map<UUID, IComponent> fetchedComponents = new HashMap<UUID, IComponent>();
						List<IComponentHandle> handlesToFetch = new ArrayList<IComponentHandle>();
						handlesToFetch.addAll(subCompsAdded.values());
						handlesToFetch.addAll(subCompsRemoved.values());
						// A fetch failure leaves fetchedComponents empty; entries are still built
						// from the handles, with a null component.
						try {
							IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(//
									handlesToFetch, //
									0, //
									progress.newChild(50));
							for (Object o : fetchResult.getRetrievedItems()) {
								if (o instanceof IComponent) {
									IComponent component = (IComponent) o;
									fetchedComponents.put(component.getItemId(), component);
								}
							}
						} catch (TeamRepositoryException e) {
							// We'll settle for the handles and not fetched components but we must not stop
						}

						CombinedSubcomponentChangeEntry.ChangeType changeType = CombinedSubcomponentChangeEntry.ChangeType.Addition;
						// add subcomponent change entry for additions
						for (Map.Entry<UUID, IComponentHandle> componentEntry : subCompsAdded.entrySet()) {
							IComponent component = fetchedComponents.get(componentEntry.getKey());
							CombinedSubcomponentChangeEntry combinedSubcomponentEntry = new CombinedSubcomponentChangeEntry(repo, componentEntry.getValue(), component, changeType, itemEntry);
							entries.add(combinedSubcomponentEntry);
						}

						changeType = CombinedSubcomponentChangeEntry.ChangeType.Removal;
						// add subcomponent change entry for removals
						for (Map.Entry<UUID, IComponentHandle> componentEntry : subCompsRemoved.entrySet()) {
							IComponent component = fetchedComponents.get(componentEntry.getKey());
							CombinedSubcomponentChangeEntry combinedSubcomponentEntry = new CombinedSubcomponentChangeEntry(repo, componentEntry.getValue(), component, changeType, itemEntry);
							entries.add(combinedSubcomponentEntry);
						}
					}
					// Leaves both loops once the first matching file has been handled.
					break parentLoop;
				}
			}
		}
		// Sort these entries first by comparing identical change types and then compare components by name
		Collections.sort(entries, new Comparator<CombinedSubcomponentChangeEntry>() {
			// Additions sort before removals. Within one type, components with fetched items come
			// first, ordered by case-insensitive name, followed by those without items, ordered by
			// item id.
			public int compare(CombinedSubcomponentChangeEntry o1, CombinedSubcomponentChangeEntry o2) {
				if (!o1.getChangeType().equals(o2.getChangeType())) {
					if (o1.getChangeType().equals(CombinedSubcomponentChangeEntry.ChangeType.Addition)) {
						return -1;
					} else {
						return 1;
					}
				} else {
					if ((o1.getComponent() != null) && (o2.getComponent() != null)) {
						return (o1.getComponent().getName().compareToIgnoreCase(o2.getComponent().getName()));
					} else if (o1.getComponent() != null) {
						return -1;
					} else if (o2.getComponent() != null) {
						return 1;
					} else {
						return o1.getComponentHandle().getItemId().compareTo(o2.getComponentHandle().getItemId());
					}
				}
			}
		});
		return entries;
	}

	/**
	 * Makes a parent entry per parent folder id, files each item under the parent chosen by
	 * getParentEntry or under the unresolved bucket, drops empty parents and sorts the rest. The
	 * bucket is stored under the null key, which HashMap accepts, so the same removal and sort
	 * steps cover it. It is added after the items, so it is removed when nothing landed in it.
	 */
	private static List<CombinedChangeSetsParentEntry> parse(//
			CombinedChangeSetsComponentEntry component, //
			final IConsolidatedChangesComponentReport report, //
			IConsolidatedChangeSetsPathReport pathReport) {
		final CombinedChangeSetsParentEntry unresolvedParentEntry = new CombinedChangeSetsParentEntry(component, Messages.ChangeSummaryView_unresolvedParentFolderLabel, true);
		Map<UUID, CombinedChangeSetsParentEntry> result = new HashMap<UUID, CombinedChangeSetsParentEntry>();

		// Create a node for each parent folder; the ones left without items are removed below
		for (UUID parentId : report.getParentFolderIds()) {
			result.put(parentId, createParentEntry(component, pathReport, parentId));
		}

		for (UUID changedItemId : report.getVersionableIds()) {
			IConsolidatedItemChanges changesReport = report.getChangesReport(changedItemId);
			List<IConsolidatedChangeInfo> changes = getSortedChanges(report, changesReport);
			CombinedChangeSetsParentEntry parentEntry = getParentEntry(result, changesReport, changes);
			if (null == parentEntry) {
				parentEntry = unresolvedParentEntry;
			}
			CombinedChangeSetsItemEntry itemEntry = createItemEntry(report, changesReport, changes, result, unresolvedParentEntry);
			parentEntry.addItemEntry(itemEntry);
		}
		result.put(null, unresolvedParentEntry);
		for (Iterator<Map.Entry<UUID, CombinedChangeSetsParentEntry>> iter = result.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<UUID, CombinedChangeSetsParentEntry> entry = iter.next();
			if (entry.getValue().getItemEntries().length == 0) {
				iter.remove();
			}
		}

		// Order: the unresolved bucket first, then parents whose path is the unresolved label,
		// then the rest by path text, for example "src" before "test".
		List<CombinedChangeSetsParentEntry> parentEntries = new ArrayList<CombinedChangeSetsParentEntry>(result.values());
		Collections.sort(parentEntries, new Comparator<CombinedChangeSetsParentEntry>() {
			public int compare(CombinedChangeSetsParentEntry e1, CombinedChangeSetsParentEntry e2) {
				String p1 = e1.getPath();
				String p2 = e2.getPath();
				if (unresolvedParentEntry == e1)
					return -1;
				if (unresolvedParentEntry == e2)
					return 1;
				if (Messages.ChangeSummaryView_unresolvedParentFolderLabel.equals(p1))
					return -1;
				if (Messages.ChangeSummaryView_unresolvedParentFolderLabel.equals(p2))
					return 1;
				return p1.compareTo(p2);
			}
		});

		// Sort the items for all parent entries
		for (CombinedChangeSetsParentEntry e : parentEntries) {
			// Items inside each parent are ordered by the entry's own sort.
			e.sort();
		}
		return parentEntries;
	}

	/**
	 * Without a path report, the entry gets the unresolved label and false for the in-context
	 * argument. With a report that lacks paths or a best index, it gets the label and the report's
	 * in-context flag. Otherwise the best path is used with its first character dropped unless it
	 * is one character long: "/src/main" becomes "src/main", while "/" stays "/".
	 */
	private static CombinedChangeSetsParentEntry createParentEntry(CombinedChangeSetsComponentEntry component, IConsolidatedChangeSetsPathReport pathReport, UUID parentId) {
		if (pathReport == null) {
			CombinedChangeSetsParentEntry parentEntry = new CombinedChangeSetsParentEntry(component, Messages.ChangeSummaryView_unresolvedParentFolderLabel, false);
			parentEntry.setFolderItemId(parentId);
			return parentEntry;
		}
		IConsolidatedParentPathInfo parentPathInfo = pathReport.getParentInfo(parentId);
		List<String> possiblePaths = parentPathInfo.getPossiblePaths();
		int bestPathIndex = parentPathInfo.getBestPathIndex();
		if (possiblePaths.size() == 0 || bestPathIndex == -1) {
			CombinedChangeSetsParentEntry parentEntry = new CombinedChangeSetsParentEntry(component, Messages.ChangeSummaryView_unresolvedParentFolderLabel, parentPathInfo
					.isPathInContext());
			parentEntry.setFolderItemId(parentId);
			return parentEntry;
		}
		String path = possiblePaths.get(bestPathIndex);
		// if the length is 1, the path is '/'
		if (path.length() != 1) {
			path = path.substring(1);
		}
		CombinedChangeSetsParentEntry parentEntry = new CombinedChangeSetsParentEntry(component, path, parentPathInfo.isPathInContext());
		parentEntry.setFolderItemId(parentId);
		return parentEntry;
	}

	/**
	 * No parents gives null, so parse uses the unresolved bucket, and one parent is used directly.
	 * With several, the final or initial index is used; if both are -1, the parent from the newest
	 * change's final state is used. A parent id absent from the map also yields null.
	 */
	private static CombinedChangeSetsParentEntry getParentEntry(Map<UUID, CombinedChangeSetsParentEntry> result, IConsolidatedItemChanges changesReport,
			List<IConsolidatedChangeInfo> changeInfos) {
		List<UUID> parents = changesReport.getParents();
		switch (parents.size()) {
		case 0:
			return null;
		case 1:
			return result.get(parents.get(0));
		default:
			int index = calculateParentIndex(changesReport);
			if (index == -1) {
				UUID lastParent = getLastParent(changesReport, changeInfos);
				return lastParent == null ? null : result.get(lastParent);
			}
			return result.get(parents.get(index));
		}
	}

	private static UUID getLastParent(IConsolidatedItemChanges changesReport, List<IConsolidatedChangeInfo> changeInfos) {
		IConsolidatedStateInfo finalState = getFinalState(changeInfos);
		// Null when no change carries a usable state.
		return finalState == null ? null : changesReport.getParents().get(finalState.getParentIndex());
	}

}
