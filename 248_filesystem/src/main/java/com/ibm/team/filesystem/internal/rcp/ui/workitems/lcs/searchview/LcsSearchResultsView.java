/*
 * Shows the results of a locate-change-sets search as a tree and opens the chosen results in
 * editors. openSearchView builds a title from the search targets and hands the input to
 * AbstractSearchAction. The constructor builds the tree viewer, its context menu, drag support,
 * tooltips and a refresh action, then passes the input to setInput. refresh runs the search again
 * for the same targets in a background repository operation and posts the new input back to the
 * display thread through setInput. Opening a tree row or a tooltip dispatches on the element's
 * type to a workspace, snapshot, work item or change summary editor.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.actions.OpenChangeSummaryFromLcsSearchView;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultAbstractWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultChangeSetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultSnapshotEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultWorkItemEntry;
import com.ibm.team.filesystem.ui.views.SnapshotEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.rcp.ui.IRefreshable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.menus.AbstractActionExt;
import com.ibm.team.repository.rcp.ui.internal.menus.ActionExtContributionItem;
import com.ibm.team.repository.rcp.ui.internal.menus.IMenuExt;
import com.ibm.team.repository.rcp.ui.internal.menus.MenuExt;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSearchPageSite;
import com.ibm.team.repository.rcp.ui.internal.viewers.MenuManagerWithDefaultAdditions;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.AbstractPart;
import com.ibm.team.repository.rcp.ui.parts.IContextMenuHandler;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.IMenuProvider;
import com.ibm.team.repository.rcp.ui.parts.IReusablePart;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A reusable, refreshable part whose toolbar and view menu both come from fMenu; it must be hosted
 * in a site that adapts to IContextMenuHandler.
 */
public class LcsSearchResultsView extends AbstractPart implements IReusablePart, IRefreshable, IMenuProvider {

    /**
     * Current results; setInput replaces it, and refresh searches its targets again.
     */
    private LcsSearchResultsViewInput fInput;
    /**
     * Shows fInput's model roots and also acts as the site's selection provider and drag source.
     */
    private TreeViewer fTreeViewer;
    /**
     * Context menu with the expand and collapse actions, emptied and released in dispose.
     */
    private MenuManager fPopupMenu;
    /**
     * Holds only the refresh action and is returned for both toolbar and menu contributions.
     */
    private MenuExt fMenu;

    /**
     * The input is cast without a check, so an input of any other type fails here with a
     * ClassCastException; a null input leaves fInput null, which setInput and refresh both
     * tolerate.
     */
    public LcsSearchResultsView(IControlSite site, Object input) {
        super(site, input);
        fInput = (LcsSearchResultsViewInput) input;
        // The adapter is checked before any widget is created, so an unsuitable site fails before
        // the tree exists.
        IContextMenuHandler cmh = (IContextMenuHandler) Adapters.getAdapter(site, IContextMenuHandler.class);
        if (cmh == null) {
            throw new IllegalArgumentException("This view can only be hosted in a site that supports context menus"); //$NON-NLS-1$
        }
        // SWT.MULTI allows several rows to be selected, which lets handleOpenTreeElements open
        // several change sets in one change summary.
        Tree tree = new Tree(site.getParent(), SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        fTreeViewer = new TreeViewer(tree);
        fTreeViewer.setLabelProvider(new LcsSearchResultsViewTreeLabelProvider(new ElementRemovedNotifierImpl()));
        fTreeViewer.setContentProvider(new LcsSearchResultsViewTreeProvider());
        fTreeViewer.setComparator(new LcsSearchResultsViewTreeComparator());
        fTreeViewer.addOpenListener(getOpenListener());
        addTreeTooltipSupport();

        // Create the popup menu
        fPopupMenu = new MenuManagerWithDefaultAdditions();
        ContextMenuHelper.buildStandardContextMenuGroups(fPopupMenu);
        ContextMenuHelper.addNewSubmenu(fPopupMenu, false);
        fPopupMenu.createContextMenu(fTreeViewer.getControl());
        // Showing the menu on MenuDetect makes both a right-click and the keyboard menu key open
        // the popup over the tree.
        fTreeViewer.getTree().addListener(SWT.MenuDetect, new Listener() {
            public void handleEvent(Event event) {
                fPopupMenu.getMenu().setVisible(true);
            }
        });

        // Expand all and collapse all are plain push actions that forward to the private helpers
        // below.
        PushAction expandAllContextMenuAction = new PushAction(Messages.LcsSearchResultsView_ExpandAllAction, new Runnable() {
            @Override
            public void run() {
                expandAllContextAction();
            }
        });
        fPopupMenu.add(new ActionExtContributionItem(expandAllContextMenuAction));

        PushAction collapseAllContextMenuAction = new PushAction(Messages.LcsSearchResultsView_CollapseAllAction, new Runnable() {
            @Override
            public void run() {
                collapseAllContextAction();
            }
        });
        fPopupMenu.add(new ActionExtContributionItem(collapseAllContextMenuAction));
        // Publishing the viewer as the site's selection provider exposes the selected tree
        // elements to the rest of the workbench.
        site.setSelectionProvider(fTreeViewer);
        if (cmh != null) {
            // The menu is registered under this class's fully qualified name, together with the
            // viewer that supplies its selection.
            cmh.registerContextMenu(getClass().getName(), fPopupMenu, fTreeViewer);
        }

        // LocalSelectionTransfer carries the dragged selection within the running workbench
        // instead of serialising it.
        fTreeViewer.addDragSupport(DND.DROP_DEFAULT | DND.DROP_LINK | DND.DROP_COPY, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new LcsSearchResultsViewTreeDragAdapter(fTreeViewer));

        // PUSH style makes this a plain button rather than a toggle; running it calls refresh on
        // this view.
        AbstractActionExt fRefreshAction = new AbstractActionExt(ImagePool.REFRESH_ICON, ImagePool.REFRESH_ICON, Messages.LcsSearchResultsView_RefreshActionLabel,
                Messages.LcsSearchResultsView_RefreshActionTooltip) {
            public void run() {
                LcsSearchResultsView.this.refresh();
            }

            public int getStyle() {
                return SWT.PUSH;
            }
        };
        fMenu = new MenuExt();
        fMenu.add(fRefreshAction);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(site.getParent(), "com.ibm.team.filesystem.ide.ui.view_locatechangesetsresults"); //$NON-NLS-1$
        // Going through setInput gives the first display the same auto-expand rule as later
        // refreshes.
        setInput(fInput);
    }

    /**
     * Does nothing when the display is disposed or there are no targets. With two or more targets
     * the generic multi title is kept. With exactly one, the single title is bound with the
     * target's kind and name, e.g. a lone stream target gives the single title filled with the
     * stream label and that stream's name.
     */
    public static void openSearchView(Display display, LcsSearchResultsViewInput input) {
        if (!display.isDisposed()) {
            java.util.List<SearchTargetsControlInput.SearchTargetEntry> searchTargets = input.getSearchTargets();
            if (searchTargets.size() > 0) {
                String title = Messages.LcsSearchResultsView_SearchViewTitleMulti;
                if (searchTargets.size() == 1) {
                    // Both stay empty if the target is none of the four known kinds, and the
                    // single title is then bound with two empty values.
                    String type = ""; //$NON-NLS-1$
                    String name = ""; //$NON-NLS-1$
                    SearchTargetsControlInput.SearchTargetEntry searchTarget = searchTargets.get(0);
                    if (searchTarget instanceof SearchTargetsControlInput.SearchTargetStreamEntry) {
                        SearchTargetsControlInput.SearchTargetStreamEntry stream = (SearchTargetsControlInput.SearchTargetStreamEntry) searchTarget;
                        type = Messages.LcsSearchResultsView_Stream;
                        name = stream.getStream().getName();
                    } else if (searchTarget instanceof SearchTargetsControlInput.SearchTargetRepositoryWorkspaceEntry) {
                        SearchTargetsControlInput.SearchTargetRepositoryWorkspaceEntry workspace = (SearchTargetsControlInput.SearchTargetRepositoryWorkspaceEntry) searchTarget;
                        type = Messages.LcsSearchResultsView_Workspace;
                        name = workspace.getRepositoryWorkspace().getName();
                    } else if (searchTarget instanceof SearchTargetsControlInput.SearchTargetSnapshotEntry) {
                        SearchTargetsControlInput.SearchTargetSnapshotEntry snapshot = (SearchTargetsControlInput.SearchTargetSnapshotEntry) searchTarget;
                        type = Messages.LcsSearchResultsView_Snapshot;
                        name = snapshot.getSnapshot().getName();
                    } else if (searchTarget instanceof SearchTargetsControlInput.SearchTargetBaselineEntry) {
                        SearchTargetsControlInput.SearchTargetBaselineEntry baseline = (SearchTargetsControlInput.SearchTargetBaselineEntry) searchTarget;
                        type = Messages.LcsSearchResultsView_Baseline;
                        name = baseline.getBaseline().getName();
                    }
                    title = NLS.bind(Messages.LcsSearchResultsView_SearchViewTitleSingle, type, name);
                }
                AbstractSearchAction.openSearch(display, ImagePool.LOCATE_CHANGE_SETS, title, input, LcsSearchResultsView.class);
            }
        }
    }

    /**
     * Toolbar and menu contributions share the same MenuExt, so the refresh action appears in
     * both.
     */
    public IMenuExt getToolbarContributions() {
        return fMenu;
    }

    public IMenuExt getMenuContributions() {
        return fMenu;
    }

    /**
     * removeAll runs before dispose so the manager drops its contributed items first. The tree
     * control is disposed only if it exists and is not already disposed, so a control that was
     * already disposed is skipped.
     */
    @Override
    protected void dispose() {
        // cleanup
        if (fPopupMenu != null) {
            fPopupMenu.removeAll();
            fPopupMenu.dispose();
        }
        if (fTreeViewer != null) {
            if (fTreeViewer.getControl() != null) {
                if (!fTreeViewer.getControl().isDisposed()) {
                    fTreeViewer.getControl().dispose();
                }
            }
        }
    }

    @Override
    public boolean canRefresh() {
        // Always true, even without input; refresh then simply does nothing.
        return true;
    }

    /**
     * Nothing happens without input or with an empty target list. The new
     * LcsSearchResultsViewInput is built inside the repository operation with its progress
     * monitor, so the UI thread does not wait; only the finished input is posted back.
     */
    public void refresh() {
        if (fInput != null && fInput.getSearchTargets().size() > 0) {
            final List<SearchTargetsControlInput.SearchTargetEntry> searchTargets = fInput.getSearchTargets();
            IControlSite controlSite = getControlSite();
            // The display is captured here, on the UI thread, because the operation runs elsewhere
            // and must post its result back through it.
            final Display display = controlSite.getShell().getDisplay();
            controlSite.getOperationRunner().enqueue(Messages.LcsSearchResultsView_RefreshingSearchResultViewJobName, new RepositoryOperation() {
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                    final LcsSearchResultsViewInput newInput = new LcsSearchResultsViewInput(searchTargets, monitor);
                    // asyncExec is needed because setInput touches SWT widgets, which may only be
                    // used on the display thread.
                    display.asyncExec(new Runnable() {
                        public void run() {
                            // The display can be disposed between enqueueing the operation and its
                            // completion, in which case the result is dropped.
                            if (!display.isDisposed()) {
                                LcsSearchResultsView.this.setInput(newInput);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setInput(Object newInput) {
        // Inputs of any other type, including null, are ignored and the current results stay
        // shown.
        if (newInput instanceof LcsSearchResultsViewInput) {
            fInput = (LcsSearchResultsViewInput) newInput;
            fTreeViewer.setInput(newInput);
            // Only small result sets are expanded: 5 roots are all expanded, 6 stay collapsed, and
            // a null root list means no expansion.
            if (fInput.getModelRoots() != null && fInput.getModelRoots().size() <= 5) {
                fTreeViewer.expandAll();
            }
        }
    }

    /**
     * The null check keeps the action harmless if it runs without a viewer.
     */
    private void expandAllContextAction() {
        if (fTreeViewer != null) {
            fTreeViewer.expandAll();
        }
    }

    private void collapseAllContextAction() {
        if (fTreeViewer != null) {
            fTreeViewer.collapseAll();
        }
    }

    /**
     * Only structured, non-empty selections reach handleOpenTreeElements; any other selection is
     * ignored.
     */
    private IOpenListener getOpenListener() {
        return new IOpenListener() {
            public void open(OpenEvent event) {
                ISelection selection = event.getSelection();
                if (selection instanceof IStructuredSelection) {
                    IStructuredSelection structuredSelection = (IStructuredSelection) selection;
                    List elements = structuredSelection.toList();
                    if (elements != null && elements.size() > 0) {
                        handleOpenTreeElements(elements);
                    }
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private void handleOpenTreeElements(List elements) {
        List<LcsSearchResultChangeSetEntry> changeSetEntries = new ArrayList<LcsSearchResultChangeSetEntry>();
        for (Object element : elements) {
            if (element instanceof LcsSearchResultAbstractWorkspaceEntry) {
                LcsSearchResultAbstractWorkspaceEntry workspaceEntry = (LcsSearchResultAbstractWorkspaceEntry) element;
                openWorkspaceEditor(workspaceEntry.getWorkspace());
            } else if (element instanceof LcsSearchResultSnapshotEntry) {
                LcsSearchResultSnapshotEntry snapshotEntry = (LcsSearchResultSnapshotEntry) element;
                openSnapshotEditor(snapshotEntry.getSnapshot());
            } else if (element instanceof LcsSearchResultBaselineEntry) {
                // no baseline editor so do nothing
            } else if (element instanceof LcsSearchResultWorkItemEntry) {
                LcsSearchResultWorkItemEntry workItemEntry = (LcsSearchResultWorkItemEntry) element;
                IWorkItem workItem = workItemEntry.getWorkItem();
                openWorkItemEditor(workItem);
            } else if (element instanceof LcsSearchResultChangeSetEntry) {
                changeSetEntries.add((LcsSearchResultChangeSetEntry) element);
            }
        }
        if (changeSetEntries.size() > 0) {
            openChangeSetsInChangeSummary(changeSetEntries);
        }
    }

    /**
     * Prefers the window and page of a hosting search page site, falling back to the active window
     * and its active page; nothing opens if either is still missing.
     */
    private void openChangeSetsInChangeSummary(java.util.List<LcsSearchResultChangeSetEntry> changeSets) {
        if (changeSets.size() > 0) {
            IWorkbenchWindow workbench = null;
            IWorkbenchPage page = null;
            if (getControlSite() instanceof PartSearchPageSite) {
                PartSearchPageSite searchPageSite = (PartSearchPageSite) getControlSite();
                workbench = searchPageSite.getWorkbenchWindow();
                page = searchPageSite.getPage();
            }
            if (workbench == null) {
                workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            }
            if (workbench != null) {
                if (page == null) {
                    page = workbench.getActivePage();
                }
            }
            if (workbench != null && page != null) {
                // let the action delegate's enablement decide whether the selection can be opened
                OpenChangeSummaryFromLcsSearchView actionDelegate = new OpenChangeSummaryFromLcsSearchView();
                // init must come before selectionChanged and run, since the delegate needs the
                // window for both.
                actionDelegate.init(workbench);
                // tempAction only receives the enablement the delegate sets; it is never added to
                // a menu or run.
                final Action tempAction = new Action() {
                };
                // The selection holds the LcsSearchResultChangeSetEntry rows themselves, not
                // IChangeSet objects.
                IStructuredSelection ss = new StructuredSelection(changeSets);
                actionDelegate.selectionChanged(tempAction, ss);
                if (tempAction.isEnabled()) {
                    actionDelegate.run(workbench.getShell(), page, ss);
                }
            }
        }
    }

    /**
     * Unlike the change summary path, the editor helpers always use the active window and page and
     * do nothing when either is missing.
     */
    private void openWorkspaceEditor(IWorkspace workspace) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
            IWorkbenchPage page = window.getActivePage();
            if (page != null) {
                // The workspace is wrapped with AbstractPlaceWrapper so the team place editor can
                // open it for editing.
                TeamPlacePart2.open(page, TeamPlaceEditorInput.newForEdit(AbstractPlaceWrapper.newWrapper(workspace)));
            }
        }
    }

    private void openSnapshotEditor(IBaselineSet snapshot) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
            IWorkbenchPage page = window.getActivePage();
            if (page != null) {
                TeamPlacePart2.open(page, SnapshotEditorInput.newForEdit(snapshot));
            }
        }
    }

    private void openWorkItemEditor(IWorkItem workItem) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
            IWorkbenchPage page = window.getActivePage();
            if (page != null) {
                WorkItemUI.openEditor(page, workItem);
            }
        }
    }

    /**
     * Used by the tooltip path with a list of IChangeSet rather than search entries; an empty list
     * opens nothing.
     */
    private void openChangeSetsInChangeSummary(SnapshotId context, java.util.List<IChangeSet> changeSets) {
        if (changeSets.size() > 0) {
            if (context == null) {
                // With no context given, the outgoing context is derived from the change sets
                // themselves through ChangeSetInput.
                context = new ChangeSetInput(changeSets).getOutgoing();
            }
            ChangeSummaryView.open(context, changeSets);
        }
    }

    /**
     * The TooltipSupport is not stored; the hover behaviour comes from the three overrides below.
     */
    private void addTreeTooltipSupport() {
        @SuppressWarnings("unused")
        TooltipSupport treeTooltipSupport = new TooltipSupport(fTreeViewer.getTree(), true, true) {
            @Override
            public Object getElement(Control control, int x, int y) {
                // Workspace, snapshot and baseline rows are swapped for their wrappers, so the
                // hover and openRequested receive the wrapper rather than the tree row.
                Object data = super.getElement(control, x, y);
                if (data instanceof LcsSearchResultAbstractWorkspaceEntry) {
                    LcsSearchResultAbstractWorkspaceEntry workspaceEntry = (LcsSearchResultAbstractWorkspaceEntry) data;
                    return workspaceEntry.getWrapper();
                } else if (data instanceof LcsSearchResultSnapshotEntry) {
                    LcsSearchResultSnapshotEntry snapshotEntry = (LcsSearchResultSnapshotEntry) data;
                    return snapshotEntry.getWrapper();
                } else if (data instanceof LcsSearchResultBaselineEntry) {
                    LcsSearchResultBaselineEntry baselineEntry = (LcsSearchResultBaselineEntry) data;
                    return baselineEntry.getWrapper();
                } else if (DomainAdapterUtils.getDomainAdapter(data) == null && data instanceof IModelAccessor) {
                    return ((IModelAccessor) data).getModelInstance();
                }
                return data;
            }

            // Only the kinds that openRequested turns into an editor are marked openable;
            // everything else, baselines included, is not.
            protected void hoverToolTipOpened() {
                Object element = getElement();
                if (element instanceof AbstractPlaceWrapper || element instanceof LcsSearchResultSnapshotEntry || element instanceof IWorkItem || element instanceof IChangeSet) {
                    setOpenable(true);
                } else {
                    setOpenable(false);
                }
            }

            // Dispatches on the element returned by getElement, so workspaces arrive as
            // AbstractPlaceWrapper and work items or change sets as unwrapped model instances.
            protected void openRequested(Object element) {
                if (element instanceof AbstractPlaceWrapper) {
                    AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) element;
                    openWorkspaceEditor(wrapper.getWorkspace());
                } else if (element instanceof LcsSearchResultSnapshotEntry) {
                    LcsSearchResultSnapshotEntry snapshotEntry = (LcsSearchResultSnapshotEntry) element;
                    openSnapshotEditor(snapshotEntry.getSnapshot());
                } else if (element instanceof LcsSearchResultBaselineEntry) {
                    // no baseline editor so do nothing
                } else if (element instanceof IWorkItem) {
                    IWorkItem workItem = (IWorkItem) element;
                    openWorkItemEditor(workItem);
                } else if (element instanceof IChangeSet) {
                    // A single change set is wrapped in a list with a null context, so the change
                    // summary derives its context from that one change set.
                    java.util.List<IChangeSet> changeSets = new ArrayList<IChangeSet>();
                    IChangeSet changeSet = (IChangeSet) element;
                    changeSets.add(changeSet);
                    openChangeSetsInChangeSummary(null, changeSets);
                }
            }

        };
    }
}
