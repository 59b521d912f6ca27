/*
 * Shows a combined summary of many change sets as a tree grouped by component, then by parent
 * folder, then by changed item, with one entry under each item for every change set that touched
 * it. The static entry points check the selection size and run consolidateChanges in a background
 * job. That job fetches the consolidated report, picks a workspace or baseline context, resolves
 * parent folder paths and builds the entry tree through parse, then openView and showView hand the
 * resulting Input to a view on the UI thread. Each view keeps a newest-first history of up to ten
 * Inputs for back and forward navigation, and a pin flag that stops other openings from reusing
 * it. Above the tree sits a strip of warning rows for paging, inaccessible items, inaccessible
 * components and unresolved paths. Changing the context or refreshing recomputes an existing Input
 * in place on a background runner, and the view shows it again only if it still shows that input.
 */
package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineId;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.WORKSPACES_OR_STREAMS;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.GenerateChangeLogRepositoryOperation;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.StructuralChangesViewInput;
import com.ibm.team.jface.internal.ImagePool;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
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
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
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
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.WorkbenchJob;
import org.eclipse.ui.statushandlers.StatusManager;

public class ChangeSummaryView extends ViewPart {

    /**
     * Primary view ID; showView matches open views against it and also uses it, with a time-based
     * secondary ID, to open further instances.
     */
    public static final String VIEW_ID = "com.ibm.team.filesystem.ce.ChangeSummaryView"; //$NON-NLS-1$
    
    private TreeViewer viewer;
    private AggregateChangesTree aggregateChangesTree;
    private Action detailsAction;
    /**
     * Input on display; null until the first open. Several public getters read it without a null
     * check, so they expect open to have run first.
     */
    private Input currentInput;
    /**
     * Last path recomputation enqueued by recomputePaths, kept so that a newer request can dequeue
     * it if it has not yet run.
     */
    private Operation changeContextOperation;
    /**
     * True while a refresh operation is queued or running; refresh ignores further requests until
     * the operation's finally block clears it.
     */
    private AtomicBoolean refreshBoolean = new AtomicBoolean(false);
    /**
     * Snapshot chosen by the latest context change. The queued operation reads it when it runs,
     * not when it was built, so picking two streams in quick succession uses the later choice.
     */
    private AtomicReference<SnapshotId> atomicSnapshot = new AtomicReference<SnapshotId>();
    /**
     * Newest first: index 0 is the most recently opened new input and higher indices are older.
     * Back moves to a higher index, forward to a lower one, and removeEarlyHistory caps the list
     * at ten entries.
     */
    private List<Input> history = new ArrayList<ChangeSummaryView.Input>();
    private Action backAction;
    private Action forwardAction;
    /**
     * Toggled by the pin toolbar action. showView skips pinned views when looking for one to
     * reuse, but a pinned view whose input equals the requested one is still reused.
     */
    private boolean pinned = false;
    
    private Composite parent;
    /**
     * Strip of warning rows placed by popupLayout next to the tree; it is visible only while at
     * least one of its four warning rows is visible.
     */
    private Composite toasterComposite;
    private PopupLayout popupLayout;
    private Composite pagingWarningComposite;
    private Composite inaccessibleItemsComposite;
    private Label inaccessibleItemsLabel;
    private Composite inaccessibleComponentsComposite;
    private Label inaccessibleComponentsLabel;
    private Composite unresolvedPathsWarningComposite;
    /**
     * The warning image and form colours are created in createToaster and released in dispose.
     */
    private Image warningImage;
    private FormColors formColors;
    
    /**
     * Runs this view's background repository operations against the part site; context changes,
     * refreshes and change log generation all go through it.
     */
    private IOperationRunner runner;
    
    /**
     * Keeps the details-pane menu check box in step with the preference, whose new value may
     * arrive either as a Boolean or as its String form; other value types are ignored.
     */
    private IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            if ("PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE".equals(event.getProperty())) { //$NON-NLS-1$
                Object newValue = event.getNewValue();
                if (newValue instanceof Boolean) {
                    detailsAction.setChecked(((Boolean) newValue).booleanValue());
                } else if (newValue instanceof String) {
                    detailsAction.setChecked(Boolean.parseBoolean((String) newValue));
                }
            }
        }
    };
    
    /**
     * The tree's control is registered as the popup layout's main control before the toaster is
     * created as a second child of the same parent. The viewer becomes the site's selection
     * provider so the registered context menu receives tree selections, and the preference
     * listener added here is removed again in dispose.
     */
    public void createPartControl(Composite parent) {
        this.parent = parent;
        popupLayout = new PopupLayout();
        parent.setLayout(popupLayout);
        runner = new PartSiteJobRunner(getSite(), false);
        aggregateChangesTree = new AggregateChangesTree(getSite().getPage(), runner);
        Control mainControl = aggregateChangesTree.createControls(parent);
        popupLayout.setMainControl(mainControl);
        viewer = aggregateChangesTree.getTreeViewer();
        
        createToaster(parent);
        getSite().setSelectionProvider(viewer);
        
        createContextMenu();
        createToolBarActions();
        createMenuActions();
        
        UiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(propertyChangeListener);
        
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.view_changesummary"); //$NON-NLS-1$
    }
    
    /**
     * Releases what createPartControl and createToaster acquired: the preference listener, the
     * warning image and the form colours. The null checks cover a view disposed before its
     * controls were created.
     */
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
     * Builds the hidden warning strip: a separator, then the paging, inaccessible items,
     * inaccessible components and unresolved paths rows in that order. The background colour is
     * applied last so that it reaches every child created above.
     */
    private void createToaster(Composite parent) {
        formColors = new FormColors(parent.getDisplay());
        warningImage = ImagePool.WARN_ICON.createImage();
        
        toasterComposite = new Composite(parent, 2);
        // Stays hidden until one of the show methods finds a row to display.
        toasterComposite.setVisible(false);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        toasterComposite.setLayout(layout);
        
        Label separator = new Label(toasterComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
        separator.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
        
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
     * Recurses into nested composites so that the labels and links inside each warning row also
     * get the colour, not only the row composites themselves.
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
     * Two columns, icon then text, with no outer margin and the standard vertical spacing below
     * each row so that stacked warnings stay apart.
     */
    private GridLayout createToasterItemLayout() {
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.marginBottom = LayoutConstants.getSpacing().y;
        return layout;
    }
    
    /**
     * The row's link opens the current snapshot and change sets in the change explorer. It reads
     * currentInput when clicked, so it follows whatever input is on display at that moment.
     */
    private void createPagingWarning() {
        pagingWarningComposite = new Composite(toasterComposite, SWT.NONE);
        pagingWarningComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        pagingWarningComposite.setLayout(createToasterItemLayout());
        
        Label warningLabel = new Label(pagingWarningComposite, SWT.HORIZONTAL);
        warningLabel.setImage(warningImage);
        GridData data = new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false);
        data.horizontalIndent = 5;
        warningLabel.setLayoutData(data);
        
        Link hyperlink = new Link(pagingWarningComposite, SWT.NONE);
        hyperlink.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, true, false));
        hyperlink.setText(Messages.ChangeSummaryView_pagingWarningText);
        hyperlink.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                ChangesViewConverter.openChangeExplorer(getSite().getPage(), new ChangeSetInput(currentInput.snapshotId, currentInput.changeSetHandles));
            }
        });
    }
    
    /**
     * The label text is set later by showInaccessibleItemsWarning, which picks the singular or
     * plural message from the count.
     */
    private void createInaccessibleItemsWarning() {
        inaccessibleItemsComposite = new Composite(toasterComposite, SWT.NONE);
        inaccessibleItemsComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        inaccessibleItemsComposite.setLayout(createToasterItemLayout());
        
        Label warningLabel = new Label(inaccessibleItemsComposite, SWT.HORIZONTAL);
        warningLabel.setImage(warningImage);
        GridData data = new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false);
        data.horizontalIndent = 5;
        warningLabel.setLayoutData(data);
        
        inaccessibleItemsLabel = new Label(inaccessibleItemsComposite, SWT.LEFT | SWT.WRAP);
        inaccessibleItemsLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, true, false));
    }
    
    /**
     * Same layout as the items row; showInaccessibleComponentsWarning fills the label from the
     * report's inaccessible component count.
     */
    private void createInaccessibleComponentsWarning() {
        inaccessibleComponentsComposite = new Composite(toasterComposite, SWT.NONE);
        inaccessibleComponentsComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        inaccessibleComponentsComposite.setLayout(createToasterItemLayout());
        
        Label warningLabel = new Label(inaccessibleComponentsComposite, SWT.HORIZONTAL);
        warningLabel.setImage(warningImage);
        GridData data = new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false);
        data.horizontalIndent = 5;
        warningLabel.setLayoutData(data);
        
        inaccessibleComponentsLabel = new Label(inaccessibleComponentsComposite, SWT.LEFT | SWT.WRAP);
        inaccessibleComponentsLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, true, false));
    }
    
    /**
     * The row's link starts the same context selection as the toolbar action, so the user can
     * choose a stream against which the parent folder paths are calculated again.
     */
    private void createUnresolvedPathsWarning() {
        unresolvedPathsWarningComposite = new Composite(toasterComposite, SWT.NONE);
        unresolvedPathsWarningComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        unresolvedPathsWarningComposite.setLayout(createToasterItemLayout());
        
        Label warningLabel = new Label(unresolvedPathsWarningComposite, SWT.HORIZONTAL);
        warningLabel.setImage(warningImage);
        GridData data = new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false);
        data.horizontalIndent = 5;
        warningLabel.setLayoutData(data);
        
        Link hyperlink = new Link(unresolvedPathsWarningComposite, SWT.NONE);
        hyperlink.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, true, false));
        hyperlink.setText(Messages.ChangeSummaryView_unableToResolveLinkText);
        hyperlink.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                changeContext();
            }
        });
    }
    
    /**
     * Lets the user pick a stream from the current input's repository and recomputes paths against
     * that stream's workspace. Nothing happens when no input is open or when the dialog returns no
     * selection.
     */
    private void changeContext() {
        if (currentInput != null) {
            Input input = currentInput;
            ITeamRepository repository = input.snapshotId.getRepository();
            AbstractPlaceWrapper workspaceOrStream = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(getSite().getShell(), repository, null, null, WORKSPACES_OR_STREAMS.STREAMS, true, null, null);
            if (workspaceOrStream != null) {
                recomputePaths(input, WorkspaceId.create(repository, workspaceOrStream.getWorkspace()));
            }
        }
    }
    
    /**
     * Dequeues any earlier recomputation that is still waiting, then enqueues a new one. The
     * operation updates the given Input object in place rather than building a new one, so history
     * entries and equality checks keep pointing at the same object.
     */
    private void recomputePaths(final Input input, final SnapshotId snapshotId) {
        if (changeContextOperation != null) {
            runner.dequeue(changeContextOperation);
        }
        
        changeContextOperation = new RepositoryOperation(input.snapshotId.getRepository()) {
            
            private SnapshotId getSnapshot() {
                return atomicSnapshot.get();
            }

            // Cancels the work as soon as the view has switched to another input, so results for a
            // stale input are neither computed nor stored.
            private void checkInput() {
                if (input != currentInput) {
                    throw new OperationCanceledException();
                }
            }

            // Progress is split into 10 units: 1 to load the snapshot, 8 for the parent path
            // calculation and 1 for the component namespaces. The consolidated report already held
            // by the input is reused; only the paths, namespaces, context, entry tree and label
            // are rebuilt.
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                checkInput();
                SnapshotId currentSnapshot = getSnapshot();
                final SubMonitor subMonitor = SubMonitor.convert(monitor, 10);
                ISnapshot snapshot = currentSnapshot.getSnapshot(subMonitor.newChild(1));
                IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(currentSnapshot.getRepository());
                Collection<IConsolidatedChangesComponentReport> reports = input.report.getReports();
                
                // Only a workspace context is used here. A snapshot that does not resolve to a
                // single workspace leaves the context null, so every parent folder is parsed
                // without a path report and shows as unresolved.
                IWorkspaceHandle workspace = getWorkspace(currentSnapshot);
                List<IConsolidatedChangeSetsPathReport> pathReports = null;
                if (workspace != null) {
                    pathReports = calculateParentPaths(workspaceManager, workspace, reports, subMonitor.newChild(8));
                    if (pathReports == null) {
                        // must have failed as permission was denied
                        workspace = null;
                    }
                }
                // Checked again after the long path calculation, before anything on the shared
                // input is modified.
                checkInput();
                input.componentNamespaces = createComponentNamespaces(snapshot, reports, subMonitor.newChild(1));
                input.snapshotId = currentSnapshot;
                input.context = workspace;
                input.output = parse(reports, pathReports);
                // The label names the snapshot only when a context survived; for example, 3 change
                // sets with no context produce the plural unknown-context message with 3 bound
                // into it.
                input.label = computeContentDescription(input.changeSetHandles.size(), (input.context == null) ? null : snapshot.getName());
                // The new snapshot can make this input equal to an older history entry. Such
                // duplicates are removed while this very object is kept, and i is stepped back so
                // that the element sliding into the removed slot is not skipped.
                for (int i = 0; i < history.size(); i++) {
                    Input storedInput = history.get(i);
                    if (storedInput.equals(input)) {
                        if (storedInput != input) {
                            history.remove(i);
                            i--;
                        }
                    }
                }
                // Opening has to happen on the UI thread, and only if the user has not moved to
                // another input while the job was pending.
                WorkbenchJob job = new WorkbenchJob(PlatformUI.getWorkbench().getDisplay(), Messages.ChangeSummaryView_pathCalculationOperationTitle) {
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        if (input == currentInput) {
                            open(input);
                        }
                        return Status.OK_STATUS;
                    }
                };
                job.schedule();
            }
        };

        // Set after the operation is built but before it is enqueued, so the value is in place
        // when the operation first reads it.
        atomicSnapshot.set(snapshotId);
        runner.enqueue(Messages.ChangeSummaryView_pathCalculationOperationTitle, changeContextOperation);
    }
    
    /**
     * The row is shown when any component report still carries a next-page descriptor, meaning
     * more entries remain beyond the page that was fetched. Setting exclude together with
     * visibility keeps a hidden row from taking space in the grid, and the strip is shown whenever
     * any row is visible.
     */
    private void showPagingWarning(Collection<IConsolidatedChangesComponentReport> reports) {
        IPagedFetchDescriptor nextPageDescriptor = null;
        for (final IConsolidatedChangesComponentReport report : reports) {
            nextPageDescriptor = report.getNextPageDescriptor();
            if (nextPageDescriptor != null) {
                break;
            }
        }
        boolean show = (nextPageDescriptor != null);
        GridData data = (GridData) pagingWarningComposite.getLayoutData();
        data.exclude = !show;
        pagingWarningComposite.setVisible(show);
        toasterComposite.setVisible(pagingWarningComposite.getVisible() || inaccessibleItemsComposite.getVisible() || inaccessibleComponentsComposite.getVisible() || unresolvedPathsWarningComposite.getVisible());
    }
    
    /**
     * Only toggles the row; the long overload below also recomputes the strip's visibility.
     */
    private void showInaccessibleItemsWarning(boolean show) {
        GridData data = (GridData) inaccessibleItemsComposite.getLayoutData();
        data.exclude = !show;
        inaccessibleItemsComposite.setVisible(show);
    }
    
    /**
     * Zero hides the row, one uses the singular text, and larger counts bind the number into the
     * plural text; for example, 7 gives the plural message with "7".
     */
    private void showInaccessibleItemsWarning(long numInaccessibleItems) {
        if (numInaccessibleItems == 0L) {
            showInaccessibleItemsWarning(false);
        } else if (numInaccessibleItems == 1L) {
            showInaccessibleItemsWarning(true);
            inaccessibleItemsLabel.setText(Messages.ChangeSummaryView_inaccessibleItemsWarningTextSingular);
        } else {
            showInaccessibleItemsWarning(true);
            inaccessibleItemsLabel.setText(NLS.bind(Messages.ChangeSummaryView_inaccessibleItemsWarningTextPlural, Long.toString(numInaccessibleItems)));
        }
        toasterComposite.setVisible(pagingWarningComposite.getVisible() || inaccessibleItemsComposite.getVisible() || inaccessibleComponentsComposite.getVisible() || unresolvedPathsWarningComposite.getVisible());
    }
    
    private void showInaccessibleComponentsWarning(boolean show) {
        GridData data = (GridData) inaccessibleComponentsComposite.getLayoutData();
        data.exclude = !show;
        inaccessibleComponentsComposite.setVisible(show);
    }
    
    /**
     * Same three cases as for items: 0 hides the row, 1 uses the singular text, and any larger
     * count is bound into the plural text.
     */
    private void showInaccessibleComponentsWarning(int numInaccessibleComponents) {
        if (numInaccessibleComponents == 0) {
            showInaccessibleComponentsWarning(false);
        } else if (numInaccessibleComponents == 1) {
            showInaccessibleComponentsWarning(true);
            inaccessibleComponentsLabel.setText(Messages.ChangeSummaryView_inaccessibleComponentsWarningTextSingular);
        } else {
            showInaccessibleComponentsWarning(true);
            inaccessibleComponentsLabel.setText(NLS.bind(Messages.ChangeSummaryView_inaccessibleComponentsWarningTextPlural, Long.toString(numInaccessibleComponents)));
        }
        toasterComposite.setVisible(pagingWarningComposite.getVisible() || inaccessibleItemsComposite.getVisible() || inaccessibleComponentsComposite.getVisible() || unresolvedPathsWarningComposite.getVisible());
    }
    
    /**
     * Unlike the two boolean helpers above, this one also updates the strip's visibility, because
     * findUnresolvedPaths calls it directly.
     */
    private void showUnresolvedPathsWarning(boolean show) {
        GridData data = (GridData) unresolvedPathsWarningComposite.getLayoutData();
        data.exclude = !show;
        unresolvedPathsWarningComposite.setVisible(show);
        toasterComposite.setVisible(pagingWarningComposite.getVisible() || inaccessibleItemsComposite.getVisible() || inaccessibleComponentsComposite.getVisible() || unresolvedPathsWarningComposite.getVisible());
    }

    /**
     * The menu holds only the additions group, so its items come from contributions registered
     * against this view's site and viewer.
     */
    private void createContextMenu() {
        MenuManager menuMgr = new MenuManager();
        menuMgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        viewer.getControl().setMenu(menuMgr.createContextMenu(viewer.getControl()));
        getViewSite().registerContextMenu(menuMgr, viewer);
    }

    /**
     * Adds the refresh, context selection, collapse, expand, history navigation and pin actions to
     * the view toolbar. Back and forward start disabled; updateHistoryActionsEnablement turns them
     * on once the history has two entries.
     */
    private void createToolBarActions() {
        
        Action refreshAction = new Action(null, ImagePool.REFRESH) {
            @Override
            public void run() {
                refresh();
            }
        };
        refreshAction.setToolTipText(Messages.ChangeSummaryView_refresh);
        getViewSite().getActionBars().getToolBarManager().add(refreshAction);
        
        getViewSite().getActionBars().getToolBarManager().add(new Separator());

        Action selectContextAction = new Action(null, com.ibm.team.internal.filesystem.ui.ImagePool.SUMMARY_CHANGE_CONTEXT) {
            @Override
            public void run() {
                changeContext();
            }
        };
        selectContextAction.setToolTipText(Messages.ChangeSummaryView_selectContextAction);
        getViewSite().getActionBars().getToolBarManager().add(selectContextAction);
        
        Action collapseAllAction = new Action(null, PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_ELCL_COLLAPSEALL")) { //$NON-NLS-1$
            @Override
            public void run() {
                viewer.collapseAll();
            }
        };
        collapseAllAction.setToolTipText(Messages.ChangeSummaryView_collapseAll);
        getViewSite().getActionBars().getToolBarManager().add(collapseAllAction);
        
        Action expandAllAction = new Action(null, ImagePool.EXPAND_ALL) {
            @Override
            public void run() {
                viewer.expandAll();
            }
        };
        expandAllAction.setToolTipText(Messages.ChangeSummaryView_expandAll);
        getViewSite().getActionBars().getToolBarManager().add(expandAllAction);
        
        getViewSite().getActionBars().getToolBarManager().add(new Separator());

        backAction = new Action(null, com.ibm.team.repository.rcp.ui.internal.ImagePool.BACK) {
            @Override
            public void run() {
                // Back moves to the next older entry, which sits one index higher in the
                // newest-first history.
                Input input = history.get(history.indexOf(currentInput) + 1);
                open(input);
            }
        };
        backAction.setMenuCreator(new IMenuCreator() {
            private Menu menu;
            
            // Only the toolbar drop-down form is supported; the variant that takes a menu as
            // parent returns null.
            public Menu getMenu(Menu parent) {
                return null;
            }
            
            // The same menu is reused between openings, but its items are rebuilt each time so
            // that it lists the current older entries, nearest first. With history [C, B, A] and
            // current C, the menu shows B then A.
            public Menu getMenu(Control parent) {
                if (menu == null) {
                    menu = new Menu(parent);
                }
                for (MenuItem item : menu.getItems()) {
                    item.dispose();
                }
                int currentIndex = history.indexOf(currentInput);
                for (int i = currentIndex + 1; i < history.size(); i++) {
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
            @Override
            public void run() {
                // Forward moves to the next newer entry, which sits one index lower.
                Input input = history.get(history.indexOf(currentInput) - 1);
                open(input);
            }
        };
        forwardAction.setMenuCreator(new IMenuCreator() {
            private Menu menu;
            
            public Menu getMenu(Menu parent) {
                return null;
            }
            
            // Lists the newer entries nearest first, walking from just below the current index
            // down to 0. With history [C, B, A] and current A, the menu shows B then C.
            public Menu getMenu(Control parent) {
                if (menu == null) {
                    menu = new Menu(parent);
                }
                for (MenuItem item : menu.getItems()) {
                    item.dispose();
                }
                int currentIndex = history.indexOf(currentInput);
                for (int i = currentIndex - 1; i >= 0; i--) {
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
        
        // Only flips the flag that showView consults when choosing a view to reuse.
        Action pinAction = new Action(null, IAction.AS_CHECK_BOX) {
            @Override
            public void run() {
                pinned = !pinned;
            }
        };
        pinAction.setImageDescriptor(com.ibm.team.repository.rcp.ui.internal.ImagePool.PIN_VIEW);
        pinAction.setToolTipText(com.ibm.team.repository.rcp.ui.internal.Messages.AbstractViewWithInput_3);
        getViewSite().getActionBars().getToolBarManager().add(pinAction);
    }
    
    /**
     * Adds the change log and details pane entries to the view menu. The details check box starts
     * from the preference, and toggling it writes the preference back, which in turn reaches
     * propertyChangeListener.
     */
    private void createMenuActions() {
        
        Action changeLogAction = new Action(Messages.StructuralChangesView_saveChangeLog, com.ibm.team.internal.filesystem.ui.ImagePool.CREATE_CHANGELOG) {
            @Override
            public void run() {
                // Builds a change-set input from the current snapshot and change sets and computes
                // its sync report in the background; the report then feeds createChangeLog.
                // Nothing happens when no input is open.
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
        
        detailsAction = new Action(Messages.ChangeSummaryView_showDetailsPaneAction, IAction.AS_CHECK_BOX) {
            @Override
            public void run() {
                UiPlugin.getDefault().getPreferenceStore().setValue("PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE", detailsAction.isChecked()); //$NON-NLS-1$
            }
        };
        detailsAction.setChecked(UiPlugin.getDefault().getPreferenceStore().getBoolean("PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE")); //$NON-NLS-1$

        getViewSite().getActionBars().getMenuManager().add(changeLogAction);
        getViewSite().getActionBars().getMenuManager().add(detailsAction);
    }
    
    /**
     * Runs from the background operation, so the prompt is posted to the UI thread with asyncExec,
     * and the save operation is enqueued only when the prompt returns true. The change log treats
     * the changes as outgoing relative to the current snapshot.
     */
    private void createChangeLog(StructuralChangesViewInput input, SnapshotSyncReport syncReport) {
        final Shell shell = getSite().getShell();
        final GenerateChangeLogRepositoryOperation operation = new GenerateChangeLogRepositoryOperation(
                input,
                currentInput.snapshotId,
                syncReport,
                FlowType.Outgoing,
                shell);
        
        shell.getDisplay().asyncExec(new Runnable() {
            public void run() {
                if (operation.prompt()) {
                    runner.enqueue(Messages.CopyChangeLogDialog_SAVE_CHANGELOG_JOB_NAME, operation);
                }
            }
        });
    }
    
    /**
     * Each history menu item shows the stored label and reopens that exact Input object; open then
     * finds it already in the history and does not add it again.
     */
    private void createNavigationMenuItem(Menu menu, final Input input) {
        MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
        menuItem.setText(input.label);
        menuItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                open(input);
            }
        });
    }
    
    /**
     * Recomputes the current input from the repository with a page size of 2048 and copies every
     * field of the result into the existing Input object, so the history keeps the same object.
     * The flag is cleared in finally, so it blocks a second refresh only until this one ends, even
     * if it fails. Passing false to openView shows the result only if the view still displays an
     * equal input.
     */
    private void refresh() {
        if (currentInput != null && !refreshBoolean.get()) {
            refreshBoolean.set(true);
            final Input inputToRefresh = currentInput;
            Operation refreshOperation = new RepositoryOperation(currentInput.snapshotId.getRepository()) {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
                        OperationFailedException {
                    try {
                        Input input = consolidateChanges(currentInput.snapshotId.getRepository(), currentInput.snapshotId, currentInput.changeSetHandles, monitor, 2048);
                        
                        inputToRefresh.snapshotId = input.snapshotId;
                        inputToRefresh.context = input.context;
                        inputToRefresh.changeSetHandles = input.changeSetHandles;
                        inputToRefresh.report = input.report;
                        inputToRefresh.changeInfos = input.changeInfos;
                        inputToRefresh.output = input.output;
                        inputToRefresh.componentNamespaces = input.componentNamespaces;
                        inputToRefresh.inaccessibleItems = input.inaccessibleItems;
                        inputToRefresh.label = input.label;
                        
                        openView(ChangeSummaryView.this, inputToRefresh, false);
                    } finally {
                        refreshBoolean.set(false);
                    }
                }
            };
            runner.enqueue(Messages.ChangeSummaryView_aggregateOperationTitle, refreshOperation);
        }
    }
    
    /**
     * Delegates to the tree, which handles opening of the selected entries.
     */
    public void openSelection(IStructuredSelection selection) {
        aggregateChangesTree.openSelection(selection);
    }
    
    /**
     * Reads currentInput without a null check, so callers may only use it once an input is open.
     */
    public StructuralChangesViewInput getStructuralChangesInput() {
        return new ChangeSetInput(currentInput.snapshotId, currentInput.changeSetHandles);
    }
    
    Input getInput() {
        return currentInput;
    }
    
    /**
     * Finds the component whose report has changes for the item, lists the item as a parent
     * folder, or is the item itself, and returns that component's namespace from the current
     * input. The first matching report wins; null means that no component claims the item.
     */
    public ItemNamespace getItemNamespace(UUID itemId) {
        for (final IConsolidatedChangesComponentReport report : currentInput.report.getReports()) {
            UUID componentId = report.getComponentId();
            if (report.getChangesReport(itemId) != null || report.getParentFolderIds().contains(itemId) || componentId.equals(itemId)) {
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
     * removeEarlyHistory has to run before currentInput is replaced, because it trims the history
     * relative to the old current entry. After the tree is filled, each warning row is recomputed
     * from the new input, and the parent is laid out with all its descendants so that rows newly
     * excluded or included are placed correctly.
     */
    public void open(Input input) {
        removeEarlyHistory(input);
        currentInput = input;
        updateHistoryActionsEnablement();
        setContentDescription(currentInput.label);
        setInput();
        showPagingWarning(currentInput.report.getReports());
        showInaccessibleItemsWarning(currentInput.inaccessibleItems);
        showInaccessibleComponentsWarning(currentInput.report.getInaccessibleComponentCount());
        findUnresolvedPaths();
        parent.layout(true, true);
    }
    
    /**
     * Inputs already in the history are left where they are, which back, forward and the history
     * menus rely on. A new input drops every entry newer than the current one, is inserted at
     * index 0, and pushes out the oldest entry once there are more than ten: with ten entries,
     * adding an eleventh removes the one now at index 10.
     */
    private void removeEarlyHistory(Input input) {
        if (!history.contains(input)) {
            int index = history.indexOf(currentInput);
            if (index > 0) {
                for (int i = index - 1; i >= 0; i--) {
                    history.remove(i);
                }
            }
            history.add(0, input);
            if (history.size() > 10) {
                // at some point we need to cap the history
                history.remove(10);
            }
        }
    }
    
    /**
     * Index 0 is the newest entry, so only back applies there; the last index is the oldest, so
     * only forward applies there. Fewer than two entries disable both actions.
     */
    private void updateHistoryActionsEnablement() {
        if (history.size() >= 2) {
            int index = history.indexOf(currentInput);
            if (index == 0) {
                backAction.setEnabled(true);
                forwardAction.setEnabled(false);
            } else if (index == history.size() - 1) {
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
    
    /**
     * The expanded elements are captured before the tree is given the new entries and are restored
     * afterwards, to carry the expansion across the reload. The change infos and snapshot are
     * handed to the tree before the entries are opened.
     */
    private void setInput() {
        Object[] expandedElements = viewer.getExpandedElements();
        aggregateChangesTree.setChangeInfos(currentInput.changeInfos);
        aggregateChangesTree.setSnapshot(currentInput.snapshotId);
        aggregateChangesTree.open(currentInput.output, currentInput.report.getInaccessibleComponentCount());
        viewer.setExpandedElements(expandedElements);
        
        // Reset the selection to force the viewer to update its details pane.
        IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
        aggregateChangesTree.getTreeViewer().setSelection(StructuredSelection.EMPTY);
        aggregateChangesTree.getTreeViewer().setSelection(selection);
    }
    
    /**
     * Shows the warning as soon as one parent folder entry in any component lies outside the
     * context. The unresolved-parent entry that parse creates is marked in context, so items
     * without a parent do not trigger the warning on their own.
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
     * Public entry point using the default page size of 2048, which is also the largest selection
     * that schedule accepts.
     */
    public static void open(SnapshotId snapshotId, List<? extends IChangeSetHandle> changeSets) {
        open(null, snapshotId, changeSets);
    }
    
    private static void open(ChangeSummaryView view, SnapshotId snapshotId, List<? extends IChangeSetHandle> changeSets) {
        open(view, snapshotId, changeSets, 2048);
    }
    
    public static void open(SnapshotId snapshotId, List<? extends IChangeSetHandle> changeSets, int pageSize) {
        schedule(null, snapshotId.getRepository(), snapshotId, changeSets, pageSize);
    }
    
    private static void open(final ChangeSummaryView view, final SnapshotId snapshotId, final List<? extends IChangeSetHandle> changeSets, final int pageSize) {
        schedule(view, snapshotId.getRepository(), snapshotId, changeSets, pageSize);
    }
    
    /**
     * Selections over 2048 change sets are rejected up front with an error dialog posted through
     * asyncExec: 2048 is accepted and 2049 is not. Otherwise a new job runner consolidates the
     * changes in the background and opens the result, forcing it into the chosen view even if that
     * view shows another input. A null view lets showView choose one.
     */
    private static void schedule(final ChangeSummaryView view, final ITeamRepository repo, final SnapshotId snapshotId, final List<? extends IChangeSetHandle> changeSets, final int pageSize) {
        final int selectionSize = changeSets.size();
        if (selectionSize > 2048) {
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    showFetchSizeExceededWarning(selectionSize);
                }
            });
            return;
        }
        JobRunner runner = new JobRunner(true);
        runner.enqueue(Messages.ChangeSummaryView_aggregateOperationTitle, new RepositoryOperation(repo) {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                Input input = consolidateChanges(repo, snapshotId, changeSets, monitor, pageSize);
                openView(view, input, true);
            }
        });
    }
    
    /**
     * The message reports both the selection size and the 2048 limit.
     */
    private static void showFetchSizeExceededWarning(int selectionSize) {
        Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
        MessageDialog.openError(shell, Messages.ChangeSummaryView_fetchSizeExceededErrorDialogTitle, NLS.bind(Messages.ChangeSummaryView_fetchSizeExceededErrorDialogMessage, Integer.valueOf(selectionSize), Integer.toString(2048)));
    }
    
    /**
     * Builds a complete Input for a selection: it fetches the consolidated report, chooses a
     * context, resolves parent paths, creates component namespaces, builds the entry tree and the
     * change-info map, and sums the inaccessible counts. Progress uses 19 units: 1 for the
     * snapshot, 8 for the report, 1 for reloading the snapshot when a default context is chosen, 8
     * for parent paths and 1 for namespaces.
     */
    public static Input consolidateChanges(final ITeamRepository repo, SnapshotId snapshotId, List<? extends IChangeSetHandle> changeSets, IProgressMonitor monitor, int pageSize) throws TeamRepositoryException {
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 19);
        ISnapshot snapshot = snapshotId.getSnapshot(subMonitor.newChild(1));
        IChangeSetHandle[] changeSetHandles = changeSets.toArray(new IChangeSetHandle[changeSets.size()]);
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
        // The fetch is limited by maxEntries(pageSize); showPagingWarning later checks the
        // reports' next-page descriptors.
        IConsolidatedChangesReport report = workspaceManager.getConsolidatedChanges(changeSetHandles, IPagedFetchDescriptor.FACTORY.maxEntries(pageSize), subMonitor.newChild(8));
        
        IContextHandle context = null;
        Collection<IConsolidatedChangesComponentReport> reports = report.getReports();
        // A workspace snapshot, or a namespace set holding exactly one workspace namespace,
        // supplies the context directly.
        context = getWorkspace(snapshotId);
        // Otherwise a default context is looked up from the affected components, and the snapshot
        // is switched to that workspace or baseline so that the label and namespaces come from it.
        // If no default exists, the context stays null and the given snapshot is kept.
        if (context == null) {
            // try and find context based on components affected
            List<IComponentHandle> components = new ArrayList<IComponentHandle>(reports.size());
            for (final IConsolidatedChangesComponentReport changeSetsReport : reports) {
                if (changeSetsReport != null) {
                    components.add((IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(changeSetsReport.getComponentId(), null));
                }
            }
            context = ComponentSyncUtil.getDefaultChangeSummaryContext(repo, components);
            if (context != null) {
                if (context instanceof IWorkspaceHandle) {
                    snapshotId = WorkspaceId.create(repo, (IWorkspaceHandle)context);
                } else if (context instanceof IBaselineHandle) {
                    snapshotId = BaselineId.create(repo, (IBaselineHandle)context);
                }
                snapshot = snapshotId.getSnapshot(subMonitor.newChild(1));
            }
        }
        
        List<IConsolidatedChangeSetsPathReport> pathReports = null;
        // If permission is denied for any component, the whole context is discarded, so the label
        // drops the snapshot name and every parent path shows as unresolved.
        if (context != null) {
            pathReports = calculateParentPaths(workspaceManager, context, reports, subMonitor.newChild(8));
            if (pathReports == null) {
                // must have failed as permission was denied
                context = null;
            }
        }
        
        Map<UUID, ItemNamespace> componentNamespaces = createComponentNamespaces(snapshot, reports, subMonitor.newChild(1));
        List<CombinedChangeSetsComponentEntry> entries = parse(reports, pathReports);
        Map<CombinedChangeSetsItemReviewEntry, IConsolidatedChangeInfo> changeInfos = createChangeInfos(reports, entries);

        String label = computeContentDescription(changeSets.size(), (context == null) ? null : snapshot.getName());
        
        // Sums the per-component inaccessible counts; a nonzero total shows the inaccessible items
        // warning.
        long inaccessibleCount = 0;
        for (final IConsolidatedChangesComponentReport changeSetsReport : report.getReports()) {
            inaccessibleCount += changeSetsReport.getInaccessibleCount();
        }
        
        final Input input = new Input();
        input.snapshotId = snapshotId;
        input.context = context;
        input.changeSetHandles = changeSets;
        input.report = report;
        input.changeInfos = changeInfos;
        input.output = entries;
        input.componentNamespaces = componentNamespaces;
        input.inaccessibleItems = inaccessibleCount;
        input.label = label;
        return input;
    }
    
    /**
     * Chooses among four messages by the count and by whether a context name is known: 1 with a
     * name gives the known singular text, and 5 without a name gives the unknown plural text with
     * 5 bound. Any count other than 1, including 0, uses the plural forms.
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
     * Creates one namespace per component report, keyed by component ID, with one progress unit
     * per report; a repeated component ID replaces the earlier map entry.
     */
    private static Map<UUID, ItemNamespace> createComponentNamespaces(ISnapshot snapshot, Collection<IConsolidatedChangesComponentReport> reports, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor subMonitor = SubMonitor.convert(monitor, reports.size());
        Map<UUID, ItemNamespace> componentNamespaces = new HashMap<UUID, ItemNamespace>();
        for (final IConsolidatedChangesComponentReport report : reports) {
            UUID componentId = report.getComponentId();
            IItemHandle component = IComponent.ITEM_TYPE.createItemHandle(componentId, null);
            ItemNamespace itemNamespace = snapshot.getNamespaceFor(ItemId.create(component), subMonitor.newChild(1));
            componentNamespaces.put(componentId, itemNamespace);
        }
        return componentNamespaces;
    }
    
    /**
     * Returns a workspace handle only for a workspace snapshot, or for a namespace set holding
     * exactly one namespace that is a workspace namespace. Baselines, sets with several namespaces
     * and anything else give null.
     */
    private static IWorkspaceHandle getWorkspace(SnapshotId snapshotId) {
        if (snapshotId instanceof WorkspaceId) {
            return ((WorkspaceId) snapshotId).getWorkspaceHandle();
        }
        if (snapshotId instanceof NamespaceSetId) {
            NamespaceSetId namespaceSetId = (NamespaceSetId) snapshotId;
            Set<ItemNamespace> namespaces = namespaceSetId.getNamespaces();
            if (namespaces.size() == 1) {
                ItemNamespace namespace = namespaces.iterator().next();
                if (namespace instanceof WorkspaceNamespace) {
                    return (IWorkspaceHandle) ((WorkspaceNamespace) namespace).getWorkspaceId().toHandle();
                }
            }
        }
        return null;
    }
    
    /**
     * Asks the workspace manager, once per component report, for the paths of that component's
     * parent folders in the given context. Returns one path report per component in report order.
     * If any call is denied permission, the error is logged, the reports already gathered are
     * dropped and null is returned. Cancellation is checked before each component.
     */
    public static List<IConsolidatedChangeSetsPathReport> calculateParentPaths(IWorkspaceManager workspaceManager, IContextHandle context, Collection<IConsolidatedChangesComponentReport> reports, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor subMonitor = SubMonitor.convert(monitor, reports.size());
        List<IConsolidatedChangeSetsPathReport> pathReports = new ArrayList<IConsolidatedChangeSetsPathReport>(reports.size());
        for (final IConsolidatedChangesComponentReport report : reports) {
            if (subMonitor.isCanceled()) {
                throw new OperationCanceledException();
            }
            
            // get parent folders
            Collection<UUID> parentIds = report.getParentFolderIds();
            // Parent folders that were themselves changed are also passed as versionable handles
            // taken from their change reports; the others are sent by ID only.
            List<IVersionableHandle> changedParents = new ArrayList<IVersionableHandle>(parentIds.size());
            for (UUID uuid : parentIds) {
                IConsolidatedItemChanges changesReport = report.getChangesReport(uuid);
                if (changesReport != null) {
                    changedParents.add(changesReport.getVersionableHandle());
                }
            }
            // get change sets
            IChangeSetHandle[] changeSets = new IChangeSetHandle[report.getChangeSetIds().size()];
            // The change-set ID collection is iterated once to fill an array sized from the same
            // collection, so both reads have to report the same number of IDs.
            Iterator<UUID> changeSetIterator = report.getChangeSetIds().iterator();
            for (int j = 0; j < changeSets.length; j++) {
                changeSets[j] = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(changeSetIterator.next(), null);
            }
            try {
                IConsolidatedChangeSetsPathReport pathReport = workspaceManager.calculateParentPaths(context,
                        changeSets,
                        parentIds.toArray(new UUID[parentIds.size()]),
                        changedParents.toArray(new IVersionableHandle[changedParents.size()]),
                        subMonitor.newChild(1));
                pathReports.add(pathReport);
            } catch (PermissionDeniedException e) {
                StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e), StatusManager.LOG); //$NON-NLS-1$
                return null;
            }
        }
        return pathReports;
    }
    
    private boolean isPinned() {
        return pinned;
    }
    
    /**
     * Runs on the UI thread through a workbench job. With force, the chosen view opens the input
     * in every case; without it, as after a refresh, the view opens it only if its current input
     * equals it. A PartInitException becomes the job's returned status, carrying the severity and
     * message of the exception's status.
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
                    IStatus status = e.getStatus();
                    return new Status(status.getSeverity(), "com.ibm.team.filesystem.ide.ui", status.getMessage(), e); //$NON-NLS-1$
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }
    
    /**
     * Picks the view in which to show an input. A given source view is reused if it is still the
     * part behind its own reference on this page. Otherwise the order is: a view already showing
     * an equal input, even if pinned; then an unpinned view to reuse; then the primary view if
     * none is open; and finally a new instance with a time-based secondary ID.
     */
    private static ChangeSummaryView showView(final ChangeSummaryView source, IWorkbenchPage page, Input input) throws PartInitException {
        if (source != null) {
            IViewSite site = source.getViewSite();
            IViewReference reference = page.findViewReference(site.getId(), site.getSecondaryId());
            if (reference != null && reference.getPart(false) == source) {
                page.activate(source);
                return source;
            }
        }
        // try and find a view with the same input
        // else, reuse an unpinned view
        // else, open a new view
        IViewReference unpinned = null;
        // A restored, unpinned view replaces any earlier choice, so the last one found wins. A
        // view that was never restored (getPart(false) returns null) is kept only if nothing has
        // been chosen yet, and pinned views are skipped.
        for (IViewReference candidate : page.getViewReferences()) {
            if (VIEW_ID.equals(candidate.getId())) {
                ChangeSummaryView view = (ChangeSummaryView) candidate.getPart(false); // don't restore it
                if (view != null) {
                    if (input.equals(view.getInput())) {
                        page.activate(view);
                        return view;
                    }
                    if (view.isPinned()) {
                        continue;
                    }
                    unpinned = candidate;
                }
                if (unpinned == null) {
                    unpinned = candidate;
                }
            }
        }
        if (unpinned != null) {
            // getPart(true) restores the chosen view if it has not been created yet.
            ChangeSummaryView view = (ChangeSummaryView) unpinned.getPart(true);
            page.activate(view);
            return view;
        }
        // If no instance exists at all, the primary one is shown; if instances exist but all of
        // them are pinned, a new secondary instance is created.
        if (page.findView(VIEW_ID) == null) {
            return (ChangeSummaryView) page.showView(VIEW_ID);
        }
        return (ChangeSummaryView) page.showView(VIEW_ID, Long.toString(System.currentTimeMillis()), IWorkbenchPage.VIEW_ACTIVATE);
    }
    
    /**
     * Links each per-change-set entry to the change info it came from. It looks up the item's
     * change report in every component report and takes the first change whose change-set ID
     * matches the entry's. If several component reports hold the same item, a later match
     * overwrites an earlier one.
     */
    public static Map<CombinedChangeSetsItemReviewEntry, IConsolidatedChangeInfo> createChangeInfos(Collection<IConsolidatedChangesComponentReport> reports, List<CombinedChangeSetsComponentEntry> components) {
        Map<CombinedChangeSetsItemReviewEntry, IConsolidatedChangeInfo> changeInfos = new HashMap<CombinedChangeSetsItemReviewEntry, IConsolidatedChangeInfo>();
        for (CombinedChangeSetsComponentEntry component : components) {
            for (CombinedChangeSetsParentEntry parent : component.getParentEntries()) {
                for (CombinedChangeSetsItemEntry item : parent.getItemEntries()) {
                    for (CombinedChangeSetsItemReviewEntry review : item.getReviewEntries()) {
                        for (IConsolidatedChangesComponentReport report : reports) {
                            IConsolidatedItemChanges changesReport = report.getChangesReport(item.getItemId());
                            if (changesReport != null) {
                                for (IConsolidatedChangeInfo info : changesReport.getChanges()) {
                                    if (info.getChangeSetId().equals(review.getChangeSetItemId())) {
                                        changeInfos.put(review, info);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return changeInfos;
    }
    
    /**
     * Orders an item's changes from the oldest change set to the newest by last change date. The
     * change-set IDs are sorted first, then each change is ranked by the position of its
     * change-set ID in that list. If A changed on day 2 and B on day 1, the list is [B, A] and B's
     * change comes first. Changes from the same change set compare equal and keep their relative
     * order, because Collections.sort is stable.
     */
    private static List<IConsolidatedChangeInfo> getSortedChanges(final IConsolidatedChangesComponentReport report, IConsolidatedItemChanges changesReport) {
        List<IConsolidatedChangeInfo> changes = new ArrayList<IConsolidatedChangeInfo>(changesReport.getChanges());
        final List<UUID> changeSetItemIds = new ArrayList<UUID>(changes.size());
        for (IConsolidatedChangeInfo change : changes) {
            changeSetItemIds.add(change.getChangeSetId());
        }
        Collections.sort(changeSetItemIds, new Comparator<UUID>() {
            public int compare(UUID object1, UUID object2) {
                return report.getChangeSetInfo(object1).getLastChangeDate().compareTo(
                        report.getChangeSetInfo(object2).getLastChangeDate());
            }
        });
        Collections.sort(changes, new Comparator<IConsolidatedChangeInfo>() {
            public int compare(IConsolidatedChangeInfo object1, IConsolidatedChangeInfo object2) {
                UUID uuid1 = object1.getChangeSetId();
                UUID uuid2 = object2.getChangeSetId();
                for (UUID u : changeSetItemIds) {
                    if (u.equals(uuid1)) {
                        return u.equals(uuid2)? 0 : -1;
                    }
                    if (u.equals(uuid2)) {
                        return 1;
                    }
                }
                return 0;
            }
        });
        return changes;
    }
    
    /**
     * Builds one item entry from its change report, attaches it to its parent folder entry or to
     * the shared unresolved entry, and adds one per-change-set entry for each change in date
     * order. An item counts as incomplete when it has more than one change and those changes do
     * not form a single line of descent.
     */
    private static void createItemEntry(IConsolidatedChangesComponentReport report, IConsolidatedChangeSetsPathReport pathReport, Map<UUID, CombinedChangeSetsParentEntry> parentEntries, CombinedChangeSetsParentEntry unresolvedParentEntry, UUID changedItemId) {
        IConsolidatedItemChanges changesReport = report.getChangesReport(changedItemId);
        List<IConsolidatedChangeInfo> changes = getSortedChanges(report, changesReport);
        CombinedChangeSetsItemEntry itemEntry = new CombinedChangeSetsItemEntry();
        itemEntry.setEstimatedInitialState(changesReport.getUniqueStartingStateId());
        itemEntry.setEstimatedFinalState(changesReport.getUniqueEndingStateId());
        itemEntry.setIncomplete((changes.size() > 1) && !changesReport.isSingleLineOfDescent());
        itemEntry.setVersionableHandle(changesReport.getVersionableHandle());
        itemEntry.setItemId(changesReport.getVersionableHandle().getItemId());
        itemEntry.setVersionIdentifier(changesReport.getEndingVersionableIdentifier());
        CombinedChangeSetsParentEntry parentEntry = getParentEntry(parentEntries, changesReport, changes);
        // Items whose parent cannot be determined go under the unresolved entry, stored under the
        // null key so that the later emptiness sweep and sorting treat it like any other parent
        // entry.
        if (parentEntry == null) {
            parentEntry = unresolvedParentEntry;
            parentEntries.put(null, parentEntry);
        }
        itemEntry.setParent(parentEntry);
        parentEntry.addItemEntry(itemEntry);
        for (IConsolidatedChangeInfo change : changes) {
            createReviewEntry(report, itemEntry, change);
        }
        // With no parents recorded, a folder that has an ending state is labelled as the component
        // root; anything else gets the unknown-file fallback name and the unresolved path.
        if (changesReport.getParents().isEmpty()) {
            // shouldn't happen for files but could happen with folders
            boolean isFolder = IFolder.ITEM_TYPE.equals(changesReport.getVersionableHandle().getItemType());
            if (isFolder && changesReport.getUniqueEndingStateId() != null) {
                itemEntry.setName(Messages.ChangeSummaryView_componentRootFolderLabel);                        
            } else {
                itemEntry.setFallbackName(Messages.ChangeSummaryView_unknownFileLabel);
                itemEntry.setPath(Messages.ChangeSummaryView_unresolvedParentFolderLabel);
                itemEntry.setSourcePath(Messages.ChangeSummaryView_unresolvedParentFolderLabel);
            }
        } else {
            setItemName(changesReport, changes, itemEntry);
            setItemParent(report, pathReport, changesReport, parentEntries, itemEntry);
            // Rename and reparent details are filled in only for a single line of descent that has
            // both a starting and an ending state. The first change flagged as a rename supplies
            // the final and source names, and the first flagged as a reparent supplies the final
            // and source parent paths.
            if (changesReport.isSingleLineOfDescent() && !resetSourcePath(changesReport)) {
                for (IConsolidatedChangeInfo change : changes) {
                    if (isRename(change.getKind())) {
                        itemEntry.setName(changesReport.getNames().get(changesReport.getFinalNameIndex()));
                        itemEntry.setSourceName(changesReport.getNames().get(change.getBeforeState().getNameIndex()));
                        break;
                    }
                }
                for (IConsolidatedChangeInfo change : changes) {
                    if (isReparent(change.getKind())) {
                        UUID parentId = changesReport.getParents().get(changesReport.getFinalParentIndex());
                        IConsolidatedParentPathInfo parentPathInfo = (pathReport == null)? null : pathReport.getParentInfo(parentId);
                        itemEntry.setPath(getEscapedPath(parentEntries, parentId, parentPathInfo));
                        itemEntry.setPathUUID(parentId);
                        UUID sourceParentId = changesReport.getParents().get(change.getBeforeState().getParentIndex());
                        IConsolidatedParentPathInfo sourceParentPathInfo = (pathReport == null)? null : pathReport.getParentInfo(sourceParentId);
                        itemEntry.setSourcePath(getEscapedPath(parentEntries, sourceParentId, sourceParentPathInfo));
                        itemEntry.setSourcePathUUID(sourceParentId);
                        break;
                    }
                }
            }
        }
        
        if (itemEntry.getPath() != null) {
            itemEntry.setPath(itemEntry.getPath());
            itemEntry.setSourcePath(itemEntry.getSourcePath());
        }
    }
    
    /**
     * Tests the bit with value 4 in the change kind; a kind of 12 has both this bit and the
     * reparent bit set.
     */
    private static boolean isRename(int kind) {
        // rename flag
        if ((kind & 4) != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Tests the bit with value 8 in the change kind; a kind of 4 alone fails this test.
     */
    private static boolean isReparent(int kind) {
        // reparent flag
        if ((kind & 8) != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Uses the best path for the parent when one exists. It falls back to the path already stored
     * on the parent's entry when the path info is missing, its path list is empty or its best
     * index is -1.
     */
    private static String getPath(Map<UUID, CombinedChangeSetsParentEntry> parentEntries, UUID parentId, IConsolidatedParentPathInfo parentPathInfo) {
        if (parentPathInfo == null) {
            return parentEntries.get(parentId).getPath();
        }
        List<String> possiblePaths = parentPathInfo.getPossiblePaths();
        int bestPathIndex = parentPathInfo.getBestPathIndex();
        if (possiblePaths.isEmpty() || bestPathIndex == -1) {
            return parentEntries.get(parentId).getPath();
        }
        return possiblePaths.get(bestPathIndex);
    }
    
    /**
     * Strips a leading slash unless the path is only one character long: "/src/ui" becomes
     * "src/ui", while "/" stays as it is. A path that does not start with a slash is returned
     * unchanged.
     */
    private static String getEscapedPath(Map<UUID, CombinedChangeSetsParentEntry> parentEntries, UUID parentId, IConsolidatedParentPathInfo parentPathInfo) {
        String path = getPath(parentEntries, parentId, parentPathInfo);
        if (path.length() == 1) {
            return path;
        }
        if (path.charAt(0) == '/') {
            return path.substring(1);
        }
        return path;
    }
    
    /**
     * Copies the change-set metadata (date, comment, author, active flag) and the change's before
     * and after states into a per-change-set entry. Each merge state becomes a handle to that
     * state of the same item, or null when the merge state has no ID, and the merges keep their
     * list order.
     */
    private static void createReviewEntry(IConsolidatedChangesComponentReport report, CombinedChangeSetsItemEntry itemEntry, IConsolidatedChangeInfo change) {
        IConsolidatedChangeSetInfo changeSetInfo = report.getChangeSetInfo(change.getChangeSetId());
        IConsolidatedStateInfo afterState = change.getAfterState();
        CombinedChangeSetsItemReviewEntry review = new CombinedChangeSetsItemReviewEntry();
        review.setVersionableHandle(itemEntry.getVersionableHandle());
        review.setChangeSetItemId(change.getChangeSetId());
        review.setTimestamp(changeSetInfo.getLastChangeDate());
        review.setComment(changeSetInfo.getComment());
        review.setAuthor(changeSetInfo.getAuthor());
        review.setBefore(getStateUUID(change.getBeforeState()));
        review.setAfter(getStateUUID(afterState));
        review.setKind(change.getKind());
        review.setActive(changeSetInfo.isActive());
        if (afterState != null) {
            review.setVersionIdentifier(afterState.getVersionableIdentifier());
        }
        for (IConsolidatedStateInfo state : change.getMergeStates()) {
            UUID stateId = state.getStateId();
            review.addMerge(stateId == null? null : createVersionableHandle(review.getVersionableHandle(), stateId));
        }
        itemEntry.addReviewEntry(review);
    }
    
    /**
     * Has the same item type, origin and item ID as the given handle, but points at the given
     * state.
     */
    private static IVersionableHandle createVersionableHandle(IVersionableHandle versionableHandle, UUID stateId) {
        return (IVersionableHandle) versionableHandle.getItemType().createItemHandle(versionableHandle.getOrigin(), versionableHandle.getItemId(), stateId);
    }
    
    private static UUID getStateUUID(IConsolidatedStateInfo state) {
        return (state == null)? null : state.getStateId();
    }
    
    /**
     * Prefers the initial parent index when initial is true and the final one otherwise, falling
     * back to the other index when the preferred one is -1. It returns -1 only when both are -1.
     */
    private static int calculateParentIndex(IConsolidatedItemChanges changesReport, boolean initial) {
        if (initial) {
            int index = changesReport.getInitialParentIndex();
            return (index == -1)? changesReport.getFinalParentIndex() : index;
        }
        int index = changesReport.getFinalParentIndex();
        return (index == -1)? changesReport.getInitialParentIndex() : index;
    }
    
    /**
     * Sets the path and the source path to the same parent, chosen by the initial parent index.
     * When no index is known, the parent is used only if the report lists exactly one; with
     * several candidates the path stays unset. The reparent step in createItemEntry may later
     * override the source path.
     */
    private static void setItemParent(IConsolidatedChangesComponentReport report, IConsolidatedChangeSetsPathReport pathReport, IConsolidatedItemChanges changesReport, Map<UUID, CombinedChangeSetsParentEntry> parentEntries, CombinedChangeSetsItemEntry itemEntry) {
        int parentIndex = calculateParentIndex(changesReport, true);
        List<UUID> parents = changesReport.getParents(); 
        if (parentIndex == -1) {
            if (parents.size() == 1) {
                UUID parentId = parents.get(0);
                IConsolidatedParentPathInfo parentPathInfo = (pathReport == null)? null : pathReport.getParentInfo(parentId);
                itemEntry.setPath(getEscapedPath(parentEntries, parentId, parentPathInfo));
                itemEntry.setSourcePath(itemEntry.getPath());
                itemEntry.setPathUUID(parentId);
                itemEntry.setSourcePathUUID(itemEntry.getPathUUID());
            }
        } else {
            UUID parentUUID = parents.get(parentIndex);
            IConsolidatedParentPathInfo parentPathInfo = (pathReport == null)? null : pathReport.getParentInfo(parentUUID);
            itemEntry.setPath(getEscapedPath(parentEntries, parentUUID, parentPathInfo));
            itemEntry.setSourcePath(itemEntry.getPath());
            itemEntry.setPathUUID(parentUUID);
            itemEntry.setSourcePathUUID(itemEntry.getPathUUID());
        }
    }
    
    /**
     * Returns the initial name index, else the final one, else -1.
     */
    private static int calculateNameIndex(IConsolidatedItemChanges changesReport) {
        int index = changesReport.getInitialNameIndex();
        return (index == -1)? changesReport.getFinalNameIndex() : index;
    }
    
    /**
     * With a known index, the name and the source name are the same entry from the names list.
     * Without one, a single listed name is used. Otherwise the name is taken from the newest
     * change's final state: it becomes the real name for a single line of descent, and only the
     * fallback name when the changes do not form one.
     */
    private static void setItemName(IConsolidatedItemChanges changesReport, List<IConsolidatedChangeInfo> changeInfos, CombinedChangeSetsItemEntry itemEntry) {
        int nameIndex = calculateNameIndex(changesReport);
        List<String> names = changesReport.getNames();
        if (nameIndex == -1) {
            if (names.size() == 1) {
                itemEntry.setName(names.get(0));
                itemEntry.setSourceName(itemEntry.getName());
            } else {
                String name = getLastName(changesReport, changeInfos);
                if (changesReport.isSingleLineOfDescent()) {
                    itemEntry.setName(name);
                    itemEntry.setSourceName(itemEntry.getName());
                } else {
                    itemEntry.setFallbackName(name);
                }
            }
        } else { 
            itemEntry.setName(names.get(nameIndex));
            itemEntry.setSourceName(itemEntry.getName());
        }
    }
    
    /**
     * Falls back to the unknown-file label when no final state can be found.
     */
    private static String getLastName(IConsolidatedItemChanges changesReport, List<IConsolidatedChangeInfo> changeInfos) {
        IConsolidatedStateInfo finalState = getFinalState(changeInfos);
        return (finalState == null)? Messages.ChangeSummaryView_unknownFileLabel : changesReport.getNames().get(finalState.getNameIndex());
    }
    
    /**
     * Looks at the last change, which after getSortedChanges belongs to the newest change set. It
     * returns that change's after state, else its before state, else the last merge state that has
     * a state ID, else null. The list must not be empty.
     */
    private static IConsolidatedStateInfo getFinalState(List<IConsolidatedChangeInfo> changeInfos) {
        IConsolidatedChangeInfo changeInfo = changeInfos.get(changeInfos.size() - 1);
        IConsolidatedStateInfo afterState = changeInfo.getAfterState();
        if (afterState == null) {
            IConsolidatedStateInfo beforeState = changeInfo.getBeforeState();
            if (beforeState == null) {
                List<IConsolidatedStateInfo> mergeStates = changeInfo.getMergeStates();
                for (int i = mergeStates.size() - 1; i>= 0; i--) {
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
     * True only for a single line of descent whose unique starting or ending state is missing;
     * createItemEntry then skips the rename and reparent details.
     */
    private static boolean resetSourcePath(IConsolidatedItemChanges report) {
        if (report.isSingleLineOfDescent()) {
            if (report.getUniqueStartingStateId() == null || report.getUniqueEndingStateId() == null) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds one component entry per report, pairing it with the path report of the same component
     * ID when path reports exist, and sorts the components by name. A null list of path reports,
     * as with no context or after a permission failure, parses every component without paths.
     */
    public static List<CombinedChangeSetsComponentEntry> parse(Collection<IConsolidatedChangesComponentReport> reports, List<IConsolidatedChangeSetsPathReport> pathReports) {
        List<CombinedChangeSetsComponentEntry> componentEntries = new ArrayList<CombinedChangeSetsComponentEntry>();
        for (final IConsolidatedChangesComponentReport report : reports) {
            UUID componentId = report.getComponentId();
            CombinedChangeSetsComponentEntry componentEntry = new CombinedChangeSetsComponentEntry(componentId, report.getComponentName(), report.getInaccessibleCount());
            if (pathReports != null) {
                IConsolidatedChangeSetsPathReport match = null;
                for (IConsolidatedChangeSetsPathReport pathReport : pathReports) {
                    if (pathReport.getComponentId().equals(componentId)) {
                        match = pathReport;
                        break;
                    }
                }
                componentEntry.addAll(parse(componentEntry, report, match));
            } else {
                componentEntry.addAll(parse(componentEntry, report, null));
            }
            componentEntries.add(componentEntry);
        }
        Collections.sort(componentEntries, new Comparator<CombinedChangeSetsComponentEntry>() {
            public int compare(CombinedChangeSetsComponentEntry entry1, CombinedChangeSetsComponentEntry entry2) {
                return entry1.getComponentName().compareTo(entry2.getComponentName());
            }
        });
        return componentEntries;
    }
    
    /**
     * Creates parent entries for all parent folder IDs and attaches each changed item. It then
     * drops the parent entries that received no items, sorts the rest by path with unresolved ones
     * first, and sorts the items inside each parent.
     */
    private static List<CombinedChangeSetsParentEntry> parse(CombinedChangeSetsComponentEntry component, IConsolidatedChangesComponentReport report, IConsolidatedChangeSetsPathReport pathReport) {
        // Marked in context so that it never raises the unresolved paths warning by itself.
        final CombinedChangeSetsParentEntry unresolvedParentEntry = new CombinedChangeSetsParentEntry(component);
        unresolvedParentEntry.setPathInContext(true);
        unresolvedParentEntry.setPath(Messages.ChangeSummaryView_unresolvedParentFolderLabel);
        Map<UUID, CombinedChangeSetsParentEntry> result = new HashMap<UUID, CombinedChangeSetsParentEntry>();
        
        for (UUID parentId : report.getParentFolderIds()) {
            result.put(parentId, createParentEntry(component, report, pathReport, parentId));
        }
        for (UUID changedItemId : report.getVersionableIds()) {
            createItemEntry(report, pathReport, result, unresolvedParentEntry, changedItemId);
        }
        // Removes parent entries that received no item; Iterator.remove avoids a
        // ConcurrentModificationException while deleting during iteration.
        Iterator<Map.Entry<UUID, CombinedChangeSetsParentEntry>> it = result.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().getItemEntries().length == 0) {
                it.remove();
            }
        }
        
        List<CombinedChangeSetsParentEntry> parentEntries = new ArrayList<CombinedChangeSetsParentEntry>(result.values());
        // Entries labelled as unresolved sort before all others, and the rest compare by path
        // string, so "src" comes before "src/ui".
        Collections.sort(parentEntries, new Comparator<CombinedChangeSetsParentEntry>() {
            public int compare(CombinedChangeSetsParentEntry e1, CombinedChangeSetsParentEntry e2) {
                String p1 = e1.getPath();
                String p2 = e2.getPath();
                if (Messages.ChangeSummaryView_unresolvedParentFolderLabel.equals(p1)) {
                    return -1;
                }
                if (Messages.ChangeSummaryView_unresolvedParentFolderLabel.equals(p2)) {
                    return 1;
                }
                return p1.compareTo(p2);
            }
        });
        for (CombinedChangeSetsParentEntry e : parentEntries) {
            e.sort();
        }
        return parentEntries;
    }
    
    /**
     * Without a path report, the folder is marked out of context and labelled unresolved, which
     * findUnresolvedPaths turns into the warning. With one, the in-context flag comes from the
     * report, and the best path has its first character dropped unless it is only one character
     * long: "/src" becomes "src", while "/" stays.
     */
    private static CombinedChangeSetsParentEntry createParentEntry(CombinedChangeSetsComponentEntry component, IConsolidatedChangesComponentReport report, IConsolidatedChangeSetsPathReport pathReport, UUID parentId) {
        CombinedChangeSetsParentEntry parentEntry = new CombinedChangeSetsParentEntry(component);
        parentEntry.setFolderItemId(parentId);
        if (pathReport == null) {
            parentEntry.setPathInContext(false);
            parentEntry.setPath(Messages.ChangeSummaryView_unresolvedParentFolderLabel);
        } else {
            IConsolidatedParentPathInfo parentPathInfo = pathReport.getParentInfo(parentId);
            List<String> possiblePaths = parentPathInfo.getPossiblePaths();
            int bestPathIndex = parentPathInfo.getBestPathIndex();
            parentEntry.setPathInContext(parentPathInfo.isPathInContext());
            if (possiblePaths.size() == 0 || bestPathIndex == -1) {
                parentEntry.setPath(Messages.ChangeSummaryView_unresolvedParentFolderLabel);
            } else {
                String path = possiblePaths.get(bestPathIndex);
                if (path.length() != 1) {
                    path = path.substring(1);
                }
                parentEntry.setPath(path);
            }
        }
        return parentEntry;
    }
    
    /**
     * Zero parents give null, which sends the item to the unresolved entry, and one parent is
     * looked up directly. With several, the final parent index is used, falling back to the
     * initial index and then to the parent of the newest change's final state. A parent ID that is
     * absent from the map also yields null.
     */
    private static CombinedChangeSetsParentEntry getParentEntry(Map<UUID, CombinedChangeSetsParentEntry> result, IConsolidatedItemChanges changesReport, List<IConsolidatedChangeInfo> changeInfos) {
        List<UUID> parents = changesReport.getParents();
        switch (parents.size()) {
        case 0:
            return null;
        case 1:
            return result.get(parents.get(0));
        default:
            int index = calculateParentIndex(changesReport, false);
            if (index == -1) {
                UUID lastParent = getLastParent(changesReport, changeInfos);
                return (lastParent == null)? null : result.get(lastParent); 
            }
            return result.get(parents.get(index));
        }
    }
    
    /**
     * Returns null when the changes have no final state; otherwise it maps that state's parent
     * index into the report's parent list.
     */
    private static UUID getLastParent(IConsolidatedItemChanges changesReport, List<IConsolidatedChangeInfo> changeInfos) {
        IConsolidatedStateInfo finalState = getFinalState(changeInfos);
        return (finalState == null)? null : changesReport.getParents().get(finalState.getParentIndex());
    }
    
    /**
     * Holds everything a view needs to show one selection: the request (snapshot and change sets),
     * the consolidated report, and the structures built from it. Refresh and recomputePaths change
     * instances in place, and the history and showView rely on equals to recognise the same
     * selection.
     */
    public static class Input {
        private List<? extends IChangeSetHandle> changeSetHandles;
        private IConsolidatedChangesReport report;
        private SnapshotId snapshotId;
        private IContextHandle context;
        /**
         * Maps each per-change-set entry to its source change info; it is handed to the tree in
         * setInput.
         */
        private Map<CombinedChangeSetsItemReviewEntry, IConsolidatedChangeInfo> changeInfos;
        /**
         * Component ID to namespace, read by getItemNamespace.
         */
        private Map<UUID, ItemNamespace> componentNamespaces;
        /**
         * Component entries, sorted by name, that the tree displays.
         */
        private List<CombinedChangeSetsComponentEntry> output;
        private String label;
        /**
         * Sum of the component reports' inaccessible counts.
         */
        private long inaccessibleItems;
        
        /**
         * Combines the hash of the change-set list with that of the snapshot ID, using the usual
         * multiplier of 31.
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
         * Two inputs are equal when their snapshot IDs are equal and every change set of this one
         * has a change set with the same item ID in the other, regardless of order, so [A, B] and
         * [B, A] on the same snapshot are equal. The sizes are compared first only when the
         * snapshot ID is non-null.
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
                if (!snapshotId.equals(other.snapshotId)) {
                    return false;
                }
                if (changeSetHandles.size() != other.changeSetHandles.size()) {
                    return false;
                }
            }        
            for (IChangeSetHandle changeSetHandle : changeSetHandles) {
                boolean found = false;
                for (IChangeSetHandle otherChangeSetHandle : other.changeSetHandles) {
                    if (changeSetHandle.sameItemId(otherChangeSetHandle)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        }
    }
}
