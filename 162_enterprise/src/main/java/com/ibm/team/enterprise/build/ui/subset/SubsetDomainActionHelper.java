/*
 * Contributes build-subset actions to the context menu of a single selected enterprise-extensions
 * node, after the actions the superclass contributes. contributeActions checks the selection, and
 * contributeSubsetNodeActions then picks actions by the node's shape. A node with children gets
 * new and search actions, plus a filter action when it has no parent; a childless BuildSubsetNode
 * gets preview and duplicate actions. Each action is an anonymous Action whose run opens an
 * editor, dialog, view or background job, using the part site captured in the constructor. The
 * filter action keeps its settings in the plugin preference store under keys suffixed with the
 * project area UUID, and refreshes the tree only when those settings change what is shown.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.subset.views.BuildSubsetFilesView;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainActionHelper;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * Adds actions to the RTC Enterprise Build context menu.
 */
@SuppressWarnings({ "restriction", "deprecation", "nls" })
public class SubsetDomainActionHelper extends EnterpriseExtensionsDomainActionHelper
{
    // Copies of the constructor arguments: fMenuManager receives the appended actions, fSelection
    // decides which actions are offered, and fPartSite supplies the page and shell the actions
    // open into.
    private IMenuManager fMenuManager;
    private IStructuredSelection fSelection;
    private IWorkbenchPartSite fPartSite;

    public SubsetDomainActionHelper(IMenuManager menuManager, IStructuredSelection selection, IWorkbenchPartSite partSite)
    {
        // The same three arguments go to the superclass, whose contributeActions runs first in
        // contributeActions below.
        super(menuManager, selection, partSite);
        this.fMenuManager = menuManager;
        this.fSelection = selection;
        this.fPartSite = partSite;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainActionHelper#contributeActions()
     */
    @Override
    public void contributeActions()
    {
        // Superclass contributions are made first, so subset actions appended to a group land
        // after anything the superclass put in that same group.
        super.contributeActions();

        // An empty selection gets only the superclass actions.
        if (fSelection.isEmpty())
        {
            return;
        }
        Object element = this.fSelection.getFirstElement();
        // A multi-selection gets no subset actions, even when every element is a node; only
        // exactly one AbstractEnterpriseExtensionsNode qualifies.
        if (this.fSelection.size() == 1 && element instanceof AbstractEnterpriseExtensionsNode)
        {
            contributeSubsetNodeActions((AbstractEnterpriseExtensionsNode) element);
        }
    }

    // Chooses actions by node shape. A node with children is treated as a container of subsets,
    // and a childless node as a single subset. The group ids decide where in the menu each action
    // lands.
    private void contributeSubsetNodeActions(AbstractEnterpriseExtensionsNode node)
    {
        if (node.hasChildren())
        {
            fMenuManager.appendToGroup("jazz.open.group", getNewSubsetAction(node));
            fMenuManager.appendToGroup("jazz.open.group", getSearchSubsetAction(node));
            // The filter action is offered only on a top-level node, one with no parent, which is
            // also the node the filter action refreshes afterwards.
            if (node.getParent() == null)
            {
                fMenuManager.appendToGroup("jazz.refactoring.group", getFilterSubsetsAction(node));
            }
        }
        else
        {
            // Childless nodes of any other type get no actions here.
            if (node instanceof BuildSubsetNode)
            {
                fMenuManager.appendToGroup("jazz.open.group", getPreviewSubsetAction((BuildSubsetNode) node));
                fMenuManager.appendToGroup("jazz.refactoring.group", getDuplicateSubsetAction((BuildSubsetNode) node));
            }
        }
    }

    // Builds the action that opens the buildable-subset editor on a fresh input made from the
    // selected container node. A failure to open is printed to the error stream rather than logged
    // through the plugin.
    private Action getNewSubsetAction(final AbstractEnterpriseExtensionsNode selectedNode)
    {
        String label = Messages.BuildSubsetNode_ACTION_NEW;

        return new Action(label)
        {
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.jface.action.Action#run()
             */
            @Override
            public void run()
            {
                // The page is looked up when the action runs, not when the menu is built.
                IWorkbenchPage page = fPartSite.getPage();
                try
                {
                    BuildSubsetEditorInput newEditorInput = new BuildSubsetEditorInput(selectedNode);
                    // The editor id must match an editor registered with the workbench, or
                    // openEditor throws and the catch below prints it.
                    page.openEditor(newEditorInput, "com.ibm.team.enterprise.build.ui.subset.editors.BuildableSubsetEditor"); //$NON-NLS-1$
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
    }

    // Builds the action that opens SubsetSearchDialog for the node's repository and project area;
    // the dialog's return code is not examined here.
    private Action getSearchSubsetAction(final AbstractEnterpriseExtensionsNode selectedNode)
    {
        String label = Messages.BuildSubsetNode_ACTION_SEARCH;

        return new Action(label)
        {
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.jface.action.Action#run()
             */
            @Override
            public void run()
            {
                try
                {
                    ITeamRepository teamRepository = selectedNode.getTeamRepository();
                    IProjectAreaHandle paHandle = selectedNode.getProjectAreaHandle();
                    SubsetSearchDialog searchDialog = new SubsetSearchDialog(fPartSite.getShell(), teamRepository, paHandle, selectedNode);
                    searchDialog.open();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
    }

    // Builds the action that edits the per-project-area subset filter: whether filtering is on,
    // and which build definitions are in the filter list.
    private Action getFilterSubsetsAction(final AbstractEnterpriseExtensionsNode selectedNode)
    {
        String label = Messages.BuildSubsetNode_ACTION_FILTER;

        return new Action(label)
        {
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.jface.action.Action#run()
             */
            @Override
            public void run()
            {
                try
                {
                    IProjectAreaHandle projectArea = selectedNode.getProjectAreaHandle();
                    BuildSubsetFiltersDialog dialog = new BuildSubsetFiltersDialog(fPartSite.getShell(), projectArea);
                    // Cancelling the dialog leaves the preferences and the tree untouched.
                    if (dialog.open() == Window.OK)
                    {
                        // Filter checkbox enabled or disabled?
                        String origFilterList = Activator.getDefault().getPreferenceStore()
                            .getString("team.enterprise.build.subsets.filtered.list." + projectArea.getItemId().getUuidValue());
                        boolean origFilterEnabled = Activator.getDefault().getPreferenceStore()
                            .getBoolean("team.enterprise.build.subsets.filtered.enabled." + projectArea.getItemId().getUuidValue());
                        // Set when a change affects what the tree shows: a change to the enabled
                        // flag always counts, while a change to the list counts only while
                        // filtering is enabled.
                        boolean refresh = false;
                        // The enabled flag is stored as soon as it differs, whatever happens to
                        // the list below.
                        if (dialog.isFilterEnabled() != origFilterEnabled)
                        {
                            refresh = true;
                            Activator.getDefault().getPreferenceStore()
                                .setValue("team.enterprise.build.subsets.filtered.enabled." + projectArea.getItemId().getUuidValue(), dialog.isFilterEnabled());
                        }

                        // Filter list modified?
                        Object[] result = dialog.getResult();
                        // When getResult returns null, the stored list is left as it was.
                        if (result != null)
                        {
                            // The capacity is only an initial size hint; the builder grows past it
                            // when needed.
                            StringBuilder filterBuf = new StringBuilder(result.length * 24);
                            for (Object next : result)
                            {
                                // Only build definitions add to the list; each UUID is followed by
                                // a comma, so definitions A and B give the string "A,B,".
                                if (next instanceof IBuildDefinition)
                                {
                                    filterBuf.append(((IBuildDefinition) next).getItemId().getUuidValue());
                                    filterBuf.append(',');
                                }
                            }
                            if (filterBuf.length() == 0)
                            {
                                // No filterers so append a comma as a placeholder
                                filterBuf.append(',');
                            }
                            String filterString = filterBuf.toString();
                            // The comparison is on the exact string, so the same definitions in
                            // another order count as a change and are written back.
                            if (!filterString.equals(origFilterList))
                            {
                                Activator.getDefault().getPreferenceStore()
                                    .setValue("team.enterprise.build.subsets.filtered.list." + projectArea.getItemId().getUuidValue(), filterString);
                                // A changed list while filtering is off is saved for later without
                                // redrawing the tree.
                                if (dialog.isFilterEnabled())
                                {
                                    refresh = true;
                                }
                            }
                        }

                        // Refresh the build subsets tree if anything changed
                        if (refresh)
                        {
                            ((EnterpriseExtensionsDomainContentProvider) selectedNode.getDomain().getContentProvider()).getTreeViewer().refresh(selectedNode, true);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Unlike the new and search actions, failures here go to the plugin log.
                    Activator.getDefault().logError(e);
                }
            }

            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.jface.action.Action#getImageDescriptor()
             */
            @Override
            public ImageDescriptor getImageDescriptor()
            {
                // Supplies the filter icon shown beside the menu label.
                return Activator.getImageDescriptor("icons/elcl16/filter.gif");
            }
        };
    }

    // Builds the action that shows the files of the node's subset in BuildSubsetFilesView. It
    // passes the subset's working copy, cast back to ISubset, instead of the subset itself.
    private Action getPreviewSubsetAction(final BuildSubsetNode node)
    {
        String label = Messages.BuildableSubsetEditor_ACTION_PREVIEW;
        return new Action(label)
        {
            @Override
            public void run()
            {
                try
                {
                    BuildSubsetFilesView.displayBuildSubsetFilesView((ISubset) node.getBuildableSubset().getWorkingCopy(), node.getTeamRepository(), true,
                        false, null);
                }
                catch (Exception e)
                {
                    // Any failure while getting the working copy or showing the view is logged,
                    // and no view is shown.
                    Activator.getDefault().logError(e);
                }
            }

            @Override
            public ImageDescriptor getImageDescriptor()
            {
                return Activator.getImageDescriptor("icons/elcl16/preview.gif"); //$NON-NLS-1$
            }
        };
    }

    // Builds the action that duplicates a subset. A background Job builds an editor input from the
    // subset's build definition, files and criteria references, then opens that input in the UI
    // thread.
    private Action getDuplicateSubsetAction(final BuildSubsetNode node)
    {
        String label = Messages.BuildSubsetNode_ACTION_DUPLICATE;
        return new Action(label)
        {
            @Override
            public void run()
            {
                try
                {
                    // The job name carries the node label, so the progress display shows which
                    // subset is being copied.
                    new Job(NLS.bind(Messages.BuildSubsetNode_ACTION_DUPLICATE_JOB, node.getLabel()))
                    {
                        @Override
                        protected IStatus run(IProgressMonitor monitor)
                        {
                            try
                            {
                                ISubset subset = node.getBuildableSubset();
                                // validate this subset still exists
                                if (subset == null)
                                {
                                    // A missing subset becomes a TeamRepositoryException, so the
                                    // catch below turns it into an ERROR status carrying that
                                    // message.
                                    throw new TeamRepositoryException(NLS.bind(Messages.BuildableSubsetEditor_NOT_EXIST, node.getLabel()));
                                }
                                // create new editor input that contains this subset's information
                                IBuildDefinitionHandle buildDefHandle = subset.getBuildDefinition();
                                // The input gets the same build definition, file descriptions,
                                // criteria references, repository and project area as the source
                                // subset; its first argument is null here.
                                final BuildSubsetEditorInput editorInput = new BuildSubsetEditorInput(null, buildDefHandle, subset.getFileDescs(), subset
                                    .getCriteria().getReferences(), node.getTeamRepository(), node.getProjectAreaHandle());
                                // The new input is given the source node's parent, the container
                                // the original sits under; the cast assumes that parent is an
                                // AbstractEnterpriseExtensionsNode.
                                editorInput.setSubsetNode((AbstractEnterpriseExtensionsNode) node.getParent());

                                // open the editor in the UI thread
                                Display.getDefault().asyncExec(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Uses the active page of the active workbench window when
                                        // the runnable runs, not the part site the menu came from.
                                        EditSubsetActionDelegate.run(editorInput, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
                                    }
                                });
                                // OK is returned as soon as the runnable is queued, so a failure
                                // while opening the editor is not reported in this status.
                                return Status.OK_STATUS;
                            }
                            catch (Exception e)
                            {
                                // Failures inside the job come back as an ERROR status with the
                                // plugin id, which the job framework then reports.
                                return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", e.getMessage(), e);
                            }
                        }
                    }.schedule();
                }
                catch (Exception e)
                {
                    // Only failures while creating or scheduling the job reach this catch; errors
                    // inside the job become its status instead.
                    Activator.getDefault().logError(e);
                }
            }
        };
    }
}
