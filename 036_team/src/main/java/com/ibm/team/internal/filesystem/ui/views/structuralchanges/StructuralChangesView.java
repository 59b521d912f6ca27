/*
 * Shows, as a tree, the differences between the incoming and outgoing snapshots of a
 * StructuralChangesViewInput, and lets the user filter, expand, open, drag and export those
 * changes. A new input goes through inputChanged to refreshView. refreshView runs a background
 * repository job that loads snapshot names, the header, the sync report, the component nodes and,
 * when enabled, component hierarchies. It then returns to the UI thread to store the report, pick
 * a filter mode through forceMode and rebuild the tree in updateTreeInput. The shared filter value
 * links the three radio actions to filterListener, so any change to it rebuilds the tree provider.
 * selectedSnapshot, chosen in the resolve-paths dialog, replaces the outgoing snapshot for path
 * resolution and naming, and a count of unresolved folder nodes controls a warning strip under the
 * tree.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetId;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineSnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceSnapshot;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.internal.util.ComponentHierarchyCompareResult;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FallbackPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.filesystem.rcp.ui.internal.RcpUiPlugin;
import com.ibm.team.filesystem.ui.actions.TanActions;
import com.ibm.team.filesystem.ui.changes.actions.OpenFileChangeInExternalCompareAction;
import com.ibm.team.filesystem.ui.changes.views.LocalSynchronizeDecorator;
import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetLinkWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.changes.CustomSimpleTreeViewer;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;
import com.ibm.team.internal.filesystem.ui.patches.ChangeFolder;
import com.ibm.team.internal.filesystem.ui.util.MenuUtil;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesBaselineNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesEquivalentChangeSetsContainerNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesPlaceholderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFileNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewSymbolicLinkNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries.ComponentsInSyncReportQuery;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.menus.ActionExtContributionItem;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;
import com.ibm.team.repository.rcp.ui.internal.menus.RadioAction;
import com.ibm.team.repository.rcp.ui.internal.menus.SeparatorExt;
import com.ibm.team.repository.rcp.ui.internal.query.PopupLayout;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingSelectionProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.FilteredSelectionProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreePathRunnable;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.openactions.OpenAction;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.LoggedInRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.AbstractViewWithInput;
import com.ibm.team.repository.rcp.ui.parts.IContextMenuHandler;
import com.ibm.team.repository.rcp.ui.parts.IGlobalActionHandler;
import com.ibm.team.repository.rcp.ui.parts.IPartSite;
import com.ibm.team.repository.rcp.ui.parts.IPartSiteServices;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.IRunnableWithResult;
import com.ibm.team.repository.rcp.ui.wizards.WizardUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IHierarchyResult;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;

/**
 * View which displays the changes between a pair of snapshots (a ChangeSet, for example).
 */
public class StructuralChangesView extends AbstractViewWithInput {
    /**
     * Default radio labels: the "missing" text labels the incoming action and the "added" text the
     * outgoing one; clearCustomStreamLabels puts these back after setCustomStreamLabels has
     * replaced them with stream-specific text.
     */
    private static final String NLS_SHOW_MISSING_CHANGES = Messages.StructuralChangesView_showIncomingChangesRadio; 
    private static final String NLS_SHOW_ADDED_CHANGES = Messages.StructuralChangesView_showOutgoingChangesRadio; 
    private static final String NLS_EXPAND_COMPONENTS = Messages.StructuralChangesView_expandComponentsAction; 
    private static final String NLS_EXPAND_TO_CHANGE_SETS = Messages.StructuralChangesView_expandToChangeSetsAction; 
    public static final String ID = "com.ibm.team.filesystem.ui.changes.views.ChangeExplorerView"; //$NON-NLS-1$
    /**
     * Its tree provider is replaced on every updateTreeInput call; the one given in the
     * constructor returns null children, so the tree has no real content until the first sync
     * report is computed.
     */
    private SimpleTreeViewer treeViewer;
    /**
     * Component nodes keyed by component item id; the background job in refreshView clears and
     * refills it, and updateTreeInput hands it, and its key set, to the tree provider when
     * component hierarchies are enabled.
     */
    private Map<UUID, StructuralChangesComponentNode> structuralChangesMap = new HashMap<UUID, StructuralChangesComponentNode>();
    /**
     * Connections and hierarchies are reset to null at the start of each refresh and filled only
     * when hierarchies are enabled: a workspace side gets both a connection and a hierarchy, a
     * baseline-set side gets only a hierarchy.
     */
    private IWorkspaceConnection incomingConnection;
    private IWorkspaceConnection outgoingConnection;
    private IHierarchyResult incomingHierarchy;
    private IHierarchyResult outgoingHierarchy;

    /**
     * Every change to the filter value rebuilds the tree provider for the new flow type; forceMode
     * changes the filter, so it can trigger this too.
     */
    private IChangeListener filterListener = new IChangeListener() {
        public void changed(Object source, Object property) {
            updateTreeInput();
        }
    };
    /**
     * Written only on the UI thread at the end of refreshView; it is the tree input and is also
     * handed to the change-log operation.
     */
    private SnapshotSyncReport currentSyncReport;
    private StructuralChangesViewInput input;
    /**
     * Shared by the incoming, outgoing and all-changes radio actions, each bound with its own
     * FlowType; it starts at Both.
     */
    private WritableValue filter = new WritableValue(FlowType.Both);
    private RadioAction incomingAction;
    private RadioAction outgoingAction;
    private RadioAction noFilterAction;
    private PushAction swapHierarchiesAction;
    private PushAction selectContextAction;
    private PushAction expandComponentsAction;
    private PushAction expandToChangeSetsAction;
    private PushAction collapseAllAction;
    private PushAction changeLogAction;
    private PushAction expandAllContextMenuAction;
    private Composite popupParent;
    private Composite unresolvedPathsWarning;
    /**
     * Number of unresolved folder nodes the viewer currently knows; the warning strip is visible
     * while it is above zero, and it also picks the explanation text in the resolve-paths dialog.
     */
    private int unresolvedCount;
    /**
     * Reset to an empty id for each new input; once the user picks a context it stands in for the
     * input's outgoing snapshot in path resolution, the header, the outgoing name and the snapshot
     * pair.
     */
    private SnapshotId selectedSnapshot;
    private StructuralChangesViewLabelProvider labelProvider;
    /**
     * Runs the repository jobs for this view; refreshView cancels its earlier jobs before queuing
     * a new one.
     */
    private LoggedInRunner loggedInRunner;
    private PushAction refreshAction;
    private Image warningImage;
    /**
     * Both preference listeners are registered in the constructor and removed in dispose.
     */
    private IPropertyChangeListener versionIdentifierPreferenceListener;
    private Preferences.IPropertyChangeListener fileSystemResourcesPluginPreferenceListener;

    public StructuralChangesView(IPartSite site, StructuralChangesViewInput initialInput) {
        super(site, StructuralChangesViewInput.class, initialInput);
        loggedInRunner = new LoggedInRunner(site.getOperationRunner());
        WidgetFactoryContext context = site.getContext();
        WidgetToolkit toolkit = context.getToolkit();
        Composite parent = site.getParent();
        // The context-menu registration below depends on this handler, so construction fails at
        // once when the site cannot provide one.
        IContextMenuHandler cmh = (IContextMenuHandler) Adapters.getAdapter(site, IContextMenuHandler.class);
        if(cmh == null)
            throw new IllegalArgumentException("This view can only be hosted in a site that supports context menus");  //$NON-NLS-1$
        IGlobalActionHandler gah = (IGlobalActionHandler) Adapters.getAdapter(site,IGlobalActionHandler.class);
        IPartSiteServices pss = (IPartSiteServices) Adapters.getAdapter(site,IPartSiteServices.class);
        // Holds both the tree and the hidden unresolved-paths warning; the PopupLayout set further
        // down treats the tree as its main control.
        popupParent = toolkit.createComposite(parent);
        Tree tree = new Tree(popupParent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        CustomTreeViewer customTreeViewer = new CustomTreeViewer(tree);
        // This provider returns null children, so the tree stays empty until updateTreeInput
        // installs a real provider.
        treeViewer = new CustomSimpleTreeViewer(customTreeViewer,
                new ITreeProvider() {
                    public ISetWithListeners getChildren(Object element) {
                        return null;
                    }
                });
        TanActions.addTanActions(gah, treeViewer.getContextMenu(), pss.getPart().getSite(), treeViewer.getSelectionProvider(), IMenuOperationTarget.ALL_TYPES);
        ContextMenuHelper.addNewSubmenu(treeViewer.getContextMenu(), false);
        // The label provider shares the viewer's known elements; its conversion maps tree nodes to
        // the model objects used by hover, double-click and context-menu handling.
        labelProvider = new StructuralChangesViewLabelProvider(treeViewer.getKnownElements(), site.getOperationRunner(), true);
        customTreeViewer.init(new DecoratingLabelProvider(labelProvider, new LocalSynchronizeDecorator(true)));
        treeViewer.setProgressService(site);        
        // Each known element is mapped through the label provider's conversion, except
        // equivalent-change-set container nodes, which pass through unchanged, so menu
        // contributions receive model objects instead of view nodes.
        ConvertingSet convertingSet = new ConvertingSet(treeViewer.getKnownElements(), new IConversion() {
            public Object createAdapter(Object source) {
                if (source instanceof StructuralChangesEquivalentChangeSetsContainerNode)
                    return source;
                return labelProvider.getConversion().computeResult(source);
            }
        }, true);
        // The same menu is registered twice: once with the converted selection, and once with the
        // raw selection, from which OSLC link wrappers are dropped unless their resolved target is
        // an IItem.
        cmh.registerContextMenu(treeViewer.getContextMenu(), new ConvertingSelectionProvider(treeViewer.getSelectionProvider(),convertingSet));
        cmh.registerContextMenu(treeViewer.getContextMenu(), new FilteredSelectionProvider(treeViewer.getSelectionProvider(),new IFilter() {
            public boolean select(Object toTest) {
                if(toTest instanceof OslcLinkWrapper) {
                    OslcLinkWrapper wrapper = (OslcLinkWrapper) toTest;
                    return wrapper.getResolvedTarget() instanceof IItem;
                } else {
                    return true;
                }
            }
        }));
        treeViewer.setSorter(StructuralChangesViewComparator.getComparator());
        // Keeps unresolvedCount in step with the viewer: a folder node with a null or unresolved
        // path lowers the count when removed and raises it when added, and resolved folders are
        // skipped. Removals are handled before additions, so a diff that removes two unresolved
        // folders and adds one moves the count from 2 down to 0 and back up to 1, and the warning
        // ends up shown.
        treeViewer.getKnownElements().addListener(new ISetListener<Object>() {
            public void changed(SetDiff<Object> diff) {
                for (Object object : diff.getRemovals()) {
                    if(object instanceof StructuralChangesViewFolderNode) {
                        StructuralChangesViewFolderNode node = (StructuralChangesViewFolderNode) object;
                        if(node.getPath() != null && node.getPath().isResolved())
                            continue;
                        reportUnresolved(false);
                    }
                }
                for (Object object : diff.getAdditions()) {
                    if(object instanceof StructuralChangesViewFolderNode) {
                        StructuralChangesViewFolderNode node = (StructuralChangesViewFolderNode) object;
                        if(node.getPath() != null && node.getPath().isResolved())
                            continue;
                        reportUnresolved(true);
                    }
                }
            }
        });
        // Hover shows the same converted model object that the context menu and double-click use.
        treeViewer.setHoverProvider(new IConversion() {
            public Object createAdapter(Object source) {
                return labelProvider.getConversion().computeResult(source);
            }
        });        
        if (pss != null) {
            // Container-like objects toggle their expansion; any other object is opened, either in
            // the external compare tool when that tool applies to it or with an OpenAction on the
            // page.
            treeViewer.setDoubleClickHandler(new ITreePathRunnable() {
                public void run(TreePath selectedObject, Shell targetShell) {
                    Object newSelection = labelProvider.getConversion().computeResult(selectedObject.getLastSegment());
                    // An element the conversion cannot map is ignored.
                    if (newSelection == null)
                        return;
                    if (newSelection instanceof BaselineWrapper ||
                        newSelection instanceof IComponent ||
                        newSelection instanceof ChangeFolder ||
                        newSelection instanceof ChangeSetWrapper ||
                        newSelection instanceof ComponentWrapper ||
                        newSelection instanceof ContributorPlaceComponentWrapper ||
                        newSelection instanceof StructuralChangesPlaceholderNode)
                    {
                        treeViewer.toggleExpandedState(selectedObject);
                    } else
                    {
                        // Convert the ChangeSetLinkWrapper to its item.
                        if (newSelection instanceof ChangeSetLinkWrapper) {
                            newSelection = ((ChangeSetLinkWrapper) newSelection).getItem();
                        }
                        // The choice depends on the converted object, which for a change-set link
                        // is already the linked item.
                        if (ExternalCompareToolUtils.shouldUseExternalCompareTool(newSelection)) {
                            OpenFileChangeInExternalCompareAction action = new OpenFileChangeInExternalCompareAction();
                            action.run(targetShell, pss.getPage(), new StructuredSelection(newSelection));
                        }
                        else {
                            OpenAction openAction = new OpenAction(pss.getPage());
                            openAction.run(newSelection, targetShell); 
                        }
                    }
                }
            });
        }
        GridDataFactory.fillDefaults().grab(true, true).applyTo(treeViewer.getControl());
        
        // Created hidden; reportUnresolved shows it once an unresolved folder appears.
        unresolvedPathsWarning = createUnresolvedPathsWarning(popupParent, context);
        
        PopupLayout layout = new PopupLayout();
        layout.setMainControl(treeViewer.getControl());
        popupParent.setLayout(layout);
        
        // Passes forceRefresh true so computeSyncReport is asked to recompute; the immediate
        // treeViewer.refresh acts on the current tree before the background job finishes.
        refreshAction = new PushAction(ImagePool.REFRESH_ICON, Messages.StructuralChangesView_refreshAction, new Runnable() {
            public void run() {
                refreshView(input, Display.getCurrent(), true);
                treeViewer.refresh();
            }
        });

        addDragSupport(treeViewer);
        // Each radio action is tied to the shared filter with its own FlowType; forceMode later
        // enables or disables them to match the sync report.
        outgoingAction = new RadioAction(ImagePool.SHOW_OUTGOING, NLS_SHOW_ADDED_CHANGES, FlowType.Outgoing, filter);
        incomingAction = new RadioAction(ImagePool.SHOW_INCOMING, NLS_SHOW_MISSING_CHANGES, FlowType.Incoming, filter);
        noFilterAction = new RadioAction(ImagePool.SHOW_INCOMING_OUTGOING, Messages.StructuralChangesView_showAllChangesRadio, FlowType.Both, filter); 
        // Builds a new SnapshotCompareInput from the current pair and sets it;
        // shouldSetInputIfEqual always accepts a SnapshotCompareInput, so the view recomputes even
        // when the new input equals the old one.
        swapHierarchiesAction = new PushAction(ImagePool.SWAP_HIERARCHIES, Messages.StructuralChangesView_swapHierarchiesAction, new Runnable() {
            public void run() {
                if (input instanceof SnapshotCompareInput) {
                    setInput(SnapshotCompareInput.create(input.getIncoming(), input.getOutgoing()));
                }
            }
        });
        // Set again after each refresh, because it depends on the input type and on the hierarchy
        // preference.
        swapHierarchiesAction.setEnabled(areComponentHierarchiesEnabled());
        // Opens the resolve-paths dialog; inputChanged enables it only for change-set and
        // change-history inputs.
        selectContextAction = new PushAction(ImagePool.SUMMARY_CHANGE_CONTEXT, Messages.ChangeSummaryView_selectContextAction, new Runnable() {
            public void run() {
                resolvePaths();
            }
        });
        expandComponentsAction = new PushAction(ImagePool.EXPANDCOMPONENTS_ICON, NLS_EXPAND_COMPONENTS, new Runnable() {
            public void run() {
                expandComponents();
            }
        });
        expandToChangeSetsAction = new PushAction(ImagePool.EXPANDTOCHANGES_ICON, NLS_EXPAND_TO_CHANGE_SETS, new Runnable() {
            public void run() {
                expandToChangeSets();
            }
        });
        collapseAllAction = new PushAction(ImagePool.COLLAPSEALL_ICON, Messages.StructuralChangesView_collapseAllAction, new Runnable() {
            public void run() {
                collapseAll();
            }
        });
        changeLogAction = new PushAction(ImagePool.HISTORY_OF_STREAM, Messages.StructuralChangesView_saveChangeLog, new Runnable() {
            public void run() {
                // selectedSnapshot is null only before the first input, so the action does nothing
                // until an input has been set.
                if (selectedSnapshot == null)
                    return;
                // The operation gets the current input, the chosen context snapshot, the latest
                // sync report and the active filter, and is queued only when its prompt returns
                // true.
                GenerateChangeLogRepositoryOperation operation = new GenerateChangeLogRepositoryOperation(input, selectedSnapshot, currentSyncReport, (FlowType) filter.getValue(), getControlSite().getShell());
                if (operation.prompt()) {
                    getControlSite().getOperationRunner().enqueue(Messages.CopyChangeLogDialog_SAVE_CHANGELOG_JOB_NAME, operation);
                }
            }
        });
        // Stays disabled until a refresh finishes, and then stays disabled for port-exploration
        // inputs.
        changeLogAction.setEnabled(false);
        changeLogAction.setImage(ImagePool.CREATE_CHANGELOG);
        // Context-menu action that expands the selected nodes together with all of their
        // descendants.
        expandAllContextMenuAction = new PushAction(Messages.StructuralChangesView_expandChildrenAction, new Runnable() {
            public void run() {
                expandAllContextAction();
            }
        });
        treeViewer.getContextMenu().add(new ActionExtContributionItem(expandAllContextMenuAction));
        // Named group in the context menu that other contributions can add to.
        treeViewer.getContextMenu().add(new Separator("relatedArtifactsGroup")); //$NON-NLS-1$
        // Added only after the actions exist, because updateTreeInput, which this listener calls,
        // sets text on expandComponentsAction and expandToChangeSetsAction.
        filter.addListener(filterListener);
        // The site sees the raw tree selection; the converted selections are used only for the
        // context menus.
        site.setSelectionProvider(treeViewer.getSelectionProvider());
        // Port-exploration inputs get their own help context; inputChanged repeats this choice for
        // every new input.
        String helpID = input instanceof ChangeSetPortExplorationInput ? "com.ibm.team.filesystem.ide.ui.view_changeexplorerforlinks" : "com.ibm.team.filesystem.ide.ui.view_changeexplorer"; //$NON-NLS-1$  //$NON-NLS-2$
        PlatformUI.getWorkbench().getHelpSystem().setHelp(popupParent, helpID);
        if (versionIdentifierPreferenceListener == null) {
            // Either version-identifier preference only changes labels, so a viewer refresh is
            // enough; a disposed control is skipped.
            versionIdentifierPreferenceListener = new IPropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    String property = event.getProperty();
                    if ("pref_show_version_identifiers_change_explorer".equals(property) || "pref_show_version_identifiers_repository_id".equals(property)) { //$NON-NLS-1$ //$NON-NLS-2$
                        if (!treeViewer.getControl().isDisposed()) {
                            treeViewer.refresh();
                        }
                    }
                }
            };
            RcpUiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(versionIdentifierPreferenceListener);
            if (fileSystemResourcesPluginPreferenceListener == null) {
                // Unlike the label preferences, this one reruns refreshView with forceRefresh, so
                // the report, the hierarchies and the tree provider are all rebuilt rather than
                // only relabeled.
                fileSystemResourcesPluginPreferenceListener = new Preferences.IPropertyChangeListener() {
                    public void propertyChange(Preferences.PropertyChangeEvent event) {
                        String property = event.getProperty();
                        if ("show_components_in_hierarchy".equals(property)) { //$NON-NLS-1$
                            if (!treeViewer.getControl().isDisposed()) {
                                refreshView(input, Display.getCurrent(), true);
                                treeViewer.refresh();
                            }
                        }
                    }
                };
            }
            FileSystemResourcesPlugin.getDefault().getPluginPreferences().addPropertyChangeListener(fileSystemResourcesPluginPreferenceListener);
        }
        
        // Remove the enterprise menu contribution from the context menu
        Menu menu = treeViewer.getContextMenu().getMenu();
        // The entry is removed each time the menu is about to show, after the menu has been
        // filled, so it never appears in this view's context menu.
        treeViewer.getContextMenu().addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                treeViewer.getContextMenu().remove("com.ibm.team.enterprise.menu2"); //$NON-NLS-1$
            }
        });
        // put the default double-click item in boldface
        menu.addMenuListener(new MenuAdapter() {
            // A disabled item never becomes the default; the default is set to null then, and a
            // selection that is not structured leaves the previous default in place.
            public void menuShown(MenuEvent e) {
                ISelection selection = treeViewer.getSelectionProvider().getSelection();
                if (selection instanceof IStructuredSelection) {
                    MenuItem menuItem = getDefaultMenuItem(menu, (IStructuredSelection) selection);
                    if (menuItem != null && !menuItem.isEnabled())
                        menuItem = null;
                    menu.setDefaultItem(menuItem);
                }
            }
        });
    }
    
    /**
     * Locate the default menu item for the current selection.
     */
    private MenuItem getDefaultMenuItem(Menu menu, IStructuredSelection selection) {
        // Only a single selected file or symbolic-link node gets a bold default; the item looked
        // up is the external-compare action when that tool applies to the selection and the plain
        // open action otherwise, matching the double-click behavior.
        if (selection != null && selection.size() == 1) {
            Object o = selection.getFirstElement();
            if (o instanceof StructuralChangesViewFileNode || o instanceof StructuralChangesViewSymbolicLinkNode) {
                if (ExternalCompareToolUtils.shouldUseExternalCompareTool(selection)) {
                    return MenuUtil.findItemForAction(menu, "com.ibm.team.filesystem.common.changemodel.FileChange.actions.OpenFileChangeInExternalCompareAction"); //$NON-NLS-1$
                }
                else {
                    return MenuUtil.findItemForAction(menu, "com.ibm.team.filesystem.ui.changes.actions.conflict.OpenAction"); //$NON-NLS-1$
                }
            }
        }
        // Any other selection, including an empty or multiple one, has no default item.
        return null;
    }
    
    private void addDragSupport(final SimpleTreeViewer viewer) {
        // Drags carry the local selection and allow copy, move, link and default operations; the
        // adapter decides what the drag provides.
        int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT;
        Transfer[] transfers = new Transfer[] { LocalSelectionTransfer.getTransfer() };
        viewer.addDragSupport(operations, transfers, new StructuralChangesDragTargetAdapter(viewer));
    }

    /**
     * Report that an unresolved path has either been added or removed.
     * 
     * @param added Flags whether an unresolved path has been added or removed.
     */
    protected void reportUnresolved(boolean added) {
        // Adds or removes one and shows the warning while the count is above zero: starting at 0,
        // one addition gives 1 and shows it, and one removal brings it back to 0 and hides it.
        if(added)
            unresolvedCount++;
        else
            unresolvedCount--;
        showUnresolvedPathsWarning(unresolvedCount > 0);
    }

    /**
     * Create the unresolved paths warning area.
     * 
     * @param parent The parent composite.
     * @param context The context for access to resources and widget creation.
     * 
     * @return The created control (pre-filled with widgets, but set to be not visible)
     */
    private Composite createUnresolvedPathsWarning(Composite parent, WidgetFactoryContext context) {
        // Lays out a two-column grid: a separator spanning both columns, then the warning icon and
        // a link that opens the resolve-paths dialog.
        WidgetToolkit toolkit = context.getToolkit();
        Composite result = toolkit.createComposite(parent);
        
        // Kept in a field; the site's resources create it.
        warningImage = getSite().getResources().createImageWithDefault(ImagePool.WARNING_ICON);
        
        Label separator = toolkit.createLabel(result, "", SWT.HORIZONTAL | SWT.SEPARATOR); //$NON-NLS-1$
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(separator);

        Label warningLabel = toolkit.createLabel(result, "", SWT.HORIZONTAL); //$NON-NLS-1$
        warningLabel.setImage(warningImage);
        GridDataFactory.fillDefaults().indent(5, 0).align(SWT.BEGINNING, GridData.CENTER).applyTo(warningLabel);
        
        Link hyperlink = new Link(result, SWT.NONE);
        hyperlink.setText(Messages.StructuralChangesView_unableToResolveLink);
        hyperlink.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                resolvePaths();
            }
        });
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, GridData.CENTER).applyTo(hyperlink);
        // Matches the link's background to the separator's so the strip reads as one band.
        hyperlink.setBackground(separator.getBackground());
        
        // Adds the standard vertical spacing as a bottom margin only.
        GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0, 0, 0, LayoutConstants.getSpacing().y).generateLayout(result);
        
        result.setVisible(false);
        
        return result;
    }

    /**
     * Shows or hides the warning that some paths could not be resolved.
     */
    public void showUnresolvedPathsWarning(boolean shouldBeVisible) {
        // Returns early when the state already matches, so repeated count changes cause no
        // relayout.
        if(shouldBeVisible == unresolvedPathsWarning.getVisible())
            return;
        unresolvedPathsWarning.setVisible(shouldBeVisible);
        // Marks the warning as changed so its size is recomputed, then lays out the parent without
        // flushing the other children's caches.
        popupParent.changed(new Control[] {unresolvedPathsWarning});
        popupParent.layout(false);
    }

    /**
     * Expands all nodes in the view that are nodes in a matching tree path.
     */
    protected void expandAllContextAction() {
        // Expands each element that has a path starting with one of the selected paths, comparing
        // segments by equality (null comparer). With A/B selected, an element at A/B/C matches and
        // expands, while one at A/D does not.
        ITreeSelection treeSelection = treeViewer.getSelection();
        final TreePath[] paths = treeSelection.getPaths();
        treeViewer.expandMatching(new IFilter() {
            public boolean select(Object toTest) {
                List<TreePath> testPaths = treeViewer.getPathsToElement(toTest);
                for (TreePath next : testPaths) {
                    for (int i = 0; i < paths.length; i++) {
                        TreePath nextSelection = paths[i];
                        if(next.startsWith(nextSelection, null))
                            return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Collapses all nodes in the view.
     */
    protected void collapseAll() {
        treeViewer.collapseAll();
    }

    /**
     * Expands all component nodes in the view.
     */
    protected void expandComponents() {
        // Matches only component-level nodes (component, placeholder, workspace-component and
        // baseline-hierarchy), so expansion stops at components.
        treeViewer.expandMatching(new IFilter() {
            public boolean select(Object toTest) {
                if (toTest instanceof StructuralChangesComponentNode ||
                    toTest instanceof StructuralChangesPlaceholderNode ||
                    toTest instanceof WorkspaceComponentWrapper ||
                    toTest instanceof BaselineHierarchyWrapper)
                {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Expands the view so all {@link ChangeSetWrapper}s are visible.
     */
    protected void expandToChangeSets() {
        // Adds baseline nodes and baseline wrappers to the component-level types, so the change
        // sets under baselines become visible.
        treeViewer.expandMatching(new IFilter() {
            public boolean select(Object toTest) {
                if (toTest instanceof StructuralChangesComponentNode ||
                    toTest instanceof StructuralChangesPlaceholderNode ||
                    toTest instanceof WorkspaceComponentWrapper ||
                    toTest instanceof BaselineHierarchyWrapper ||
                    toTest instanceof StructuralChangesBaselineNode ||
                    toTest instanceof BaselineWrapper)
                {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Updates the tree input and tree provider from the current sync report and filter.
     */
    protected void updateTreeInput() {
        // The input is set even when the view input is null, so the tree is reset before the early
        // return.
        treeViewer.setInput(currentSyncReport);
        if (input == null) {
            return;
        }
        
        FlowType flowType = (FlowType) filter.getValue();
        // Incoming mode uses the incoming repository; Outgoing and Both use the outgoing one.
        ITeamRepository repository = flowType == FlowType.Incoming ? input.getIncoming().getRepository() : input.getOutgoing().getRepository();
        
        if(input instanceof ChangeSetPortExplorationInput) {
            // Port-exploration inputs get their own provider and never receive the
            // component-hierarchy data.
            treeViewer.setTreeProvider(new ChangeSetPortExplorationTreeProvider(repository, 
                                                                                flowType, 
                                                                                getControlSite().getOperationRunner(), 
                                                                                getPathResolver(), getSnapshotPair()));
        } else {
            ChangesTreeProvider changesTreeProvider = new ChangesTreeProvider(repository, flowType, getSnapshotPair(), 
                                                                              getPathResolver(), true, getControlSite().getOperationRunner()); 
            if (areComponentHierarchiesEnabled()) {
                changesTreeProvider.setStructuralChangesMap(structuralChangesMap);
                // Hierarchy comparison is set up only when both sides produced a hierarchy;
                // outgoing is the left side and incoming the right, limited to the components in
                // structuralChangesMap.
                if (outgoingHierarchy != null && incomingHierarchy != null) {
                    changesTreeProvider.setLeftConnection(outgoingConnection);
                    changesTreeProvider.setRightConnection(incomingConnection);
                    changesTreeProvider.setHierarchiesCompareResult(new ComponentHierarchyCompareResult(outgoingHierarchy, incomingHierarchy, structuralChangesMap.keySet()));
                }
            }
            treeViewer.setTreeProvider(changesTreeProvider);
        }
        treeViewer.expandMatching(null);
        // Action texts are reset on every rebuild; tooltips drop the mnemonic markers from the
        // same strings.
        expandComponentsAction.setText(NLS_EXPAND_COMPONENTS); 
        expandComponentsAction.setTooltip(LegacyActionTools.removeMnemonics(NLS_EXPAND_COMPONENTS)); 
        expandToChangeSetsAction.setText(NLS_EXPAND_TO_CHANGE_SETS); 
        expandToChangeSetsAction.setTooltip(LegacyActionTools.removeMnemonics(NLS_EXPAND_TO_CHANGE_SETS)); 
    }
    
    private SnapshotId getOutgoingSnapshotId() {
        // The input's outgoing snapshot is used until the user picks a context; selectedSnapshot
        // must already be set, which inputChanged guarantees.
        if (selectedSnapshot.isEmpty())
            return input.getOutgoing();
        else
            return selectedSnapshot;
    }
    
    private SnapshotPair getSnapshotPair() {
        // Pairs the input's incoming snapshot with the outgoing one, or with the chosen context in
        // its place.
        return new SnapshotPair(input.getIncoming(), getOutgoingSnapshotId());
    }
    
    /**
     * Creates a path resolver that tries the outgoing snapshot first, then the incoming snapshot.
     */
    private IPathResolver getPathResolver() {
        // Order matters: the outgoing (or chosen context) snapshot is tried first and the incoming
        // snapshot only as a fallback.
        List<IPathResolver> pathResolvers = new ArrayList<IPathResolver>();
        pathResolvers.add(SnapshotPathResolver.create(getOutgoingSnapshotId()));
        pathResolvers.add(SnapshotPathResolver.create(input.getIncoming()));
        return new FallbackPathResolver(pathResolvers, true);
    }
    
    @Override
    public void addMenuEntries(List output) {
        // The view menu adds the change-log action after the common actions; the toolbar uses the
        // same common actions without it.
        output.add(new SeparatorExt());
        addCommonActions(output);
        output.add(changeLogAction);

        super.addMenuEntries(output);
    }

    public void addCommonActions(List output) {
        output.add(refreshAction);
        output.add(new SeparatorExt());
        output.add(swapHierarchiesAction);
        output.add(new SeparatorExt());
        output.add(outgoingAction);
        output.add(incomingAction);
        output.add(noFilterAction);
        output.add(new SeparatorExt());
        output.add(selectContextAction);
        output.add(collapseAllAction);
        output.add(expandComponentsAction);
        output.add(expandToChangeSetsAction);
        output.add(new SeparatorExt());
    }
    
    @Override
    public void addToolbarEntries(List output) {
        addCommonActions(output);

        super.addToolbarEntries(output);
    }
    
    @Override
    protected boolean shouldSetInputIfEqual(Object currentInput, Object newInput) {
        // A snapshot-compare input is always applied again, even when it equals the current one,
        // so inputChanged and a recompute follow.
        if (newInput instanceof SnapshotCompareInput)
            return true;
        return super.shouldSetInputIfEqual(currentInput, newInput);
    }

    @Override
    protected void inputChanged(Object item) {
        // Must run on the UI thread: the current Display is captured for the background job to
        // post results back to.
        final Display display = Display.getCurrent();
        final StructuralChangesViewInput input = (StructuralChangesViewInput) item;
        this.input = input;
        // Resetting to an empty id drops any context picked for the previous input, so naming and
        // path resolution fall back to the input's outgoing snapshot.
        selectedSnapshot = SnapshotId.createEmptyId(input.getRepository());
        if (input instanceof ChangeSetInput || input instanceof ChangeHistorySyncReportInput) {
            // Allow selecting the context for resolving paths
            selectContextAction.setEnabled(true);
        } else {
            selectContextAction.setEnabled(false);
        }
        // Passes forceRefresh false, unlike the refresh action and the hierarchy-preference
        // listener.
        refreshView(input, display, false);
        
        // Update the help context for the new input.
        if (popupParent != null) {
            String helpID = input instanceof ChangeSetPortExplorationInput ? "com.ibm.team.filesystem.ide.ui.view_changeexplorerforlinks" : "com.ibm.team.filesystem.ide.ui.view_changeexplorer";  //$NON-NLS-1$//$NON-NLS-2$
            PlatformUI.getWorkbench().getHelpSystem().setHelp(popupParent, helpID);
        }
        super.inputChanged(item);
    }

    private void refreshView(final StructuralChangesViewInput item, final Display display, final boolean forceRefresh) {
        // Works from the input field; item is used only for the pending description. The parent
        // control and display are captured so UI updates can be posted from the job.
        final Control c = getSite().getParent();
        if (input == null) {
            return;
        }
        final StructuralChangesViewInput newInput = input;
        // A one-slot array lets the background thread read the query that the syncExec block
        // creates on the UI thread.
        final ComponentsInSyncReportQuery[] query = new ComponentsInSyncReportQuery[1];
        // Cancelling earlier jobs first lets the latest input's computation run on its own.
        loggedInRunner.cancelAll();
        loggedInRunner.enqueue(input.getRepository(), Messages.StructuralChangesView_computingInputJobName, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // Progress budget of 100: 5 each for the two names and the header, 30 for the sync
                // report, 10 for the query, plus 5 or 10 for each hierarchy side. With two
                // baseline-set sides this adds up to 75.
                SubMonitor pm = SubMonitor.convert(monitor, 100);
                SWTUtil.greedyExec(display, c, new Runnable() {
                    public void run() {
                        setInputDescription(item, Messages.StructuralChangesView_pendingDescription);
                    }
                });
                SnapshotId incomingId = newInput.getIncoming();
                SnapshotId outgoingId = newInput.getOutgoing();
                // Names are loaded in the background and handed to the label provider before the
                // report is computed.
                final String incomingName = incomingId.getSnapshot(pm.newChild(5)).getName();
                final String outgoingName = getOutgoingName(selectedSnapshot, newInput, pm.newChild(5));
                labelProvider.setStreamNames(incomingName, outgoingName);
                updateHeader(selectedSnapshot, newInput, display, c, pm.newChild(5));
                final SnapshotSyncReport syncReport = newInput.computeSyncReport(forceRefresh, pm.newChild(30));
                
                final FlowType flowType = (FlowType) filter.getValue();
                final ITeamRepository repository = flowType == FlowType.Incoming ? newInput.getIncoming().getRepository() : newInput.getOutgoing().getRepository();
                
                display.syncExec(new Runnable() {
                    public void run() {
                        // The query always uses FlowType.Both; the filter only decides which
                        // repository is passed, and getPathResolver reads input and
                        // selectedSnapshot at this point.
                        query[0] = new ComponentsInSyncReportQuery(repository, newInput.getIncoming().getRepository(), syncReport, FlowType.Both, 
                                        getPathResolver(),selectedSnapshot, getControlSite().getOperationRunner());
                    }
                });
                try {
                    // Cleared first so components from an earlier input do not remain; if the
                    // query fails the exception is reported, the map stays empty, and the job goes
                    // on.
                    structuralChangesMap.clear();
                    List<StructuralChangesComponentNode> structuralChangesComponentNodes = query[0].computeResult(pm.newChild(10));
                    for (StructuralChangesComponentNode node : structuralChangesComponentNodes) {
                        structuralChangesMap.put(node.getComponent().getItemId(), node);
                    }
                } catch (InvocationTargetException e) {
                    problems.reportException(e);
                }
                // Reset every time so that old hierarchies are not reused when hierarchies are off
                // or a side is neither a workspace nor a baseline set.
                incomingConnection = null;
                outgoingConnection = null;
                incomingHierarchy = null;
                outgoingHierarchy = null;
                if (areComponentHierarchiesEnabled()) {
                    if (incomingId instanceof WorkspaceId) {
                        incomingConnection = (IWorkspaceConnection) incomingId.getConnection(pm.newChild(5));
                        incomingHierarchy = incomingConnection.getComponentHierarchy(null);
                    } else if (incomingId instanceof BaselineSetId) {
                        incomingHierarchy = SCMPlatform.getWorkspaceManager(newInput.getIncoming().getRepository()).getBaselineSetHierarchy(
                                (IBaselineSetHandle) incomingId.getIdentifyingHandle(), pm.newChild(10));
                    }
                    if (outgoingId instanceof WorkspaceId) {
                        outgoingConnection = (IWorkspaceConnection) outgoingId.getConnection(pm.newChild(5));
                        outgoingHierarchy = outgoingConnection.getComponentHierarchy(null);
                    } else if (outgoingId instanceof BaselineSetId) {
                        outgoingHierarchy = SCMPlatform.getWorkspaceManager(newInput.getOutgoing().getRepository()).getBaselineSetHierarchy(
                                (IBaselineSetHandle) outgoingId.getIdentifyingHandle(), pm.newChild(10));
                    }
                }
                
                SWTUtil.greedyExec(display, c, new Runnable() {
                    public void run() {
                        // The report is stored and the actions updated on the UI thread, after
                        // every slow step has finished.
                        currentSyncReport = syncReport;
                        swapHierarchiesAction.setEnabled(areComponentHierarchiesEnabled());
                        if (getStructuralChangesInput() instanceof ChangeSetPortExplorationInput) {
                            changeLogAction.setEnabled(false);
                        } else {
                            changeLogAction.setEnabled(true);
                        }
                        
                        // Update the description if there are no changes
                        if (currentSyncReport.getIncoming().isEmpty() && currentSyncReport.getOutgoing().isEmpty()) {
                            String description = NLS.bind(Messages.StructuralChangesView_noChangesDescription, incomingName, outgoingName);
                            setInputDescription(newInput, description);
                        }
                        
                        // A flow type forced by the input takes priority. Otherwise an empty
                        // incoming side selects Outgoing, an empty outgoing side selects Incoming,
                        // and otherwise Both; for example, 0 incoming and 3 outgoing changes give
                        // Outgoing with the incoming radio disabled, and both sides empty also
                        // give Outgoing.
                        FlowType inputFlowType = newInput.forceMode();
                        if (inputFlowType != null) {
                            // Stream-specific labels are used only when the two snapshot ids
                            // differ.
                            if (!incomingId.equals(outgoingId)) {
                                setCustomStreamLabels(incomingName, outgoingName, newInput);
                            } else {
                                clearCustomStreamLabels();
                            }
                            forceMode(inputFlowType);
                        } else {
                            if (currentSyncReport.getIncoming().isEmpty()) {
                                clearCustomStreamLabels();
                                forceMode(FlowType.Outgoing);
                            } else if (currentSyncReport.getOutgoing().isEmpty()) {
                                clearCustomStreamLabels();
                                forceMode(FlowType.Incoming);
                            } else {
                                if (!incomingId.equals(outgoingId)) {
                                    setCustomStreamLabels(incomingName, outgoingName, newInput);
                                } else {
                                    clearCustomStreamLabels();
                                }
                                forceMode(FlowType.Both);
                            }
                        }
                        // Rebuilds the tree with the new report, alongside any rebuild that
                        // forceMode started through filterListener.
                        updateTreeInput();
                    }
                });
            }
        });
    }

    private void setCustomStreamLabels(String incomingName, String outgoingName, StructuralChangesViewInput input) {
        // Radio texts name the streams, with mnemonics removed for tooltips; node labels come from
        // the input when it supplies them and are formatted from the stream names otherwise.
        String incomingString = NLS.bind(Messages.StructuralChangesView_showIncomingActionDetailed, incomingName); 
        incomingAction.setText(incomingString); 
        incomingAction.setTooltip(LegacyActionTools.removeMnemonics(incomingString)); 
        String outgoingString = NLS.bind(Messages.StructuralChangesView_showOutgoingActionDetailed, outgoingName); 
        outgoingAction.setText(outgoingString); 
        outgoingAction.setTooltip(LegacyActionTools.removeMnemonics(outgoingString)); 
        String incomingNodeLabel = input.getCustomIncomingNodeLabel();
        if (incomingNodeLabel == null)
            incomingNodeLabel = NLS.bind(Messages.StructuralChangesView_incomingNodeLabel, incomingName);
        String outgoingNodeLabel = input.getCustomOutgoingNodeLabel();
        if (outgoingNodeLabel == null)
            outgoingNodeLabel = NLS.bind(Messages.StructuralChangesView_outgoingNodeLabel, outgoingName);
        labelProvider.setCustomContextLabels(incomingNodeLabel, outgoingNodeLabel);
    }

    private void clearCustomStreamLabels() {
        // Restores the generic radio texts and removes the custom node labels from the label
        // provider.
        incomingAction.setText(NLS_SHOW_MISSING_CHANGES); 
        incomingAction.setTooltip(NLS_SHOW_MISSING_CHANGES); 
        outgoingAction.setText(NLS_SHOW_ADDED_CHANGES); 
        outgoingAction.setTooltip(NLS_SHOW_ADDED_CHANGES); 
        labelProvider.clearCustomContextLabels();
    }

    private String getOutgoingName(ISnapshot snapshot) throws TeamRepositoryException {
        return snapshot.getName();
    }

    private String getOutgoingName(SnapshotId newSelectedSnapshot, StructuralChangesViewInput newInput, IProgressMonitor monitor) 
        throws TeamRepositoryException 
    {
        ISnapshot snapshot = getOutgoingSnapshot(newSelectedSnapshot, newInput, monitor);
        return getOutgoingName(snapshot);
    }

    private ISnapshot getOutgoingSnapshot(SnapshotId newSelectedSnapshot, StructuralChangesViewInput newInput, IProgressMonitor monitor) 
        throws TeamRepositoryException 
    {
        // A non-empty chosen context wins; otherwise the input's outgoing snapshot is loaded.
        if (newSelectedSnapshot != null && !newSelectedSnapshot.isEmpty())
            return newSelectedSnapshot.getSnapshot(monitor);
        SnapshotId Id = newInput.getOutgoing();
        return Id.getSnapshot(monitor);
    }

    private void updateHeader(SnapshotId newSelectedSnapshot, StructuralChangesViewInput newInput, Display display, final Control c, IProgressMonitor monitor) throws TeamRepositoryException {
        // Progress is split evenly between computing the title and loading the outgoing snapshot.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        String title = newInput.computeName(progress.newChild(50));
        ISnapshot snapshot = getOutgoingSnapshot(newSelectedSnapshot, newInput, progress.newChild(50));
        String outgoingName = getOutgoingName(snapshot);
        final String contentDescription;
        // With hierarchies enabled, or with a workspace or baseline outgoing snapshot, the header
        // adds the outgoing name to the title; any other snapshot shows the title alone.
        if (areComponentHierarchiesEnabled()) {
            contentDescription = NLS.bind(Messages.StructuralChangesView_titleDecoration, title, outgoingName);
        } else if (snapshot instanceof WorkspaceSnapshot || snapshot instanceof BaselineSnapshot) {
            contentDescription = NLS.bind(Messages.StructuralChangesView_titlePathDecoration, title, outgoingName);
        } else {
            contentDescription = title;
        }
        SWTUtil.greedyExec(display, c, new Runnable() {
            public void run() {
                setInputDescription(newInput, contentDescription);
            }
        });
    }
    
    /**
     * Open the PathResolverSelectionPage dialog and handle the results.
     */
    protected void resolvePaths() {
        // Without an input there is nothing to resolve against, so a message is shown instead of
        // the dialog.
        if (input == null) {
            MessageDialogFactory.showMessage(getControlSite().getShell(), StatusUtil.newStatus(this, Messages.StructuralChangesView_noInputResolveError));
            return;
        }
        final Control c = getSite().getParent();
        final Display display = Display.getCurrent();
        // The dialog explains unresolved paths differently depending on whether any are currently
        // counted.
        String dialogDescription = unresolvedCount > 0 ? 
                Messages.PathResolverSelectionPage_unresolvedPathsExplanationText2 
                : 
                Messages.PathResolverSelectionPage_unresolvedPathsExplanationText1;
        
        final PathResolverSelectionPage page = new PathResolverSelectionPage("page1", selectedSnapshot, 22, dialogDescription); //$NON-NLS-1$
        
        WizardUtil.open(getControlSite().getShell(), Messages.StructuralChangesView_resolvePathsDialogTitle, page, new IRunnableWithResult<Boolean>() {
            public Boolean run() {
                // Nothing happens unless a different snapshot was chosen. If it was, the header is
                // recomputed in the background and the tree is rebuilt at once against the new
                // context, reusing the stored sync report.
                SnapshotId newSelectedSnapshot = page.getSelectedSnapshot();
                if (!newSelectedSnapshot.equals(selectedSnapshot)) {
                    selectedSnapshot = newSelectedSnapshot;
                    loggedInRunner.enqueue(input.getRepository(), Messages.StructuralChangesView_computingInputJobName, new RepositoryOperation() {
                        public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                            updateHeader(selectedSnapshot, input, display, c, monitor);
                        }
                    });
                    updateTreeInput();
                }
                // Always returns true, whether or not the context changed.
                return true;
            }
        }, "com.ibm.team.filesystem.ide.ui.wizard_resolvepaths"); //$NON-NLS-1$
    }

    private void forceMode(FlowType filter) {
        // Outgoing disables the incoming and all-changes radios, Incoming disables the outgoing
        // and all-changes radios, and Both enables all three; the filter is then set, which can
        // rebuild the tree.
        incomingAction.setEnabled(!filter.equals(FlowType.Outgoing));
        outgoingAction.setEnabled(!filter.equals(FlowType.Incoming));
        noFilterAction.setEnabled(filter.equals(FlowType.Both));
        this.filter.setValue(filter);
    }

    /**
     * Returns the current input for this view.
     * @return the current input for this view.
     */
    public StructuralChangesViewInput getStructuralChangesInput()
    {
        return input;
    }
    
    @Override
    public void dispose() {
        // Stops the repository jobs and unregisters both preference listeners before the
        // superclass disposal.
        loggedInRunner.dispose();
        if(versionIdentifierPreferenceListener != null) {
            RcpUiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(versionIdentifierPreferenceListener);
            versionIdentifierPreferenceListener = null;
        }
        if (fileSystemResourcesPluginPreferenceListener != null) {
            FileSystemResourcesPlugin.getDefault().getPluginPreferences().removePropertyChangeListener(fileSystemResourcesPluginPreferenceListener);
            fileSystemResourcesPluginPreferenceListener = null;
        }
        super.dispose();
    }

    /**
     * @return true if the input type and the preference setting indicate that component hierarchies should be shown, false otherwise
     */
    private boolean areComponentHierarchiesEnabled() {
        // Both conditions must hold: the input must be a SnapshotCompareInput and the hierarchy
        // preference must be on. This is called from the UI thread and from the refresh job.
        boolean isCorrectInputType = input instanceof SnapshotCompareInput;
        boolean isComponentPrefEnabled = ComponentSyncUtil.shouldShowComponentHierarchies();
        if (isCorrectInputType && isComponentPrefEnabled)
            return true;
        return false;
    }
}
