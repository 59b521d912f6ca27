/*
 * Replaces a workspace's contents with a component state chosen in the embedded browser. run reads
 * the selected state, the target workspace and an optional list of component IDs from the first
 * browser argument. It rejects a missing state or workspace, then enqueues a repository job. The
 * job builds a UI context from the active page and wraps it in a workspace-update warning handler
 * whose three dilemma callbacks use the replace-specific prompts. It then connects to the target
 * workspace and drives a workspace rollback operation on it, and reports a repository error in an
 * error dialog.
 */
package com.ibm.team.internal.filesystem.ui.views.history.hooks;

import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.IWorkspaceRollbackOperation;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
import com.ibm.team.internal.filesystem.ui.web.common.AbstractRichClientHook;
import com.ibm.team.internal.filesystem.ui.web.common.EmbeddedBrowser;
import com.ibm.team.internal.filesystem.ui.web.common.SimpleJSONdeSerializer;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto2.WorkspaceComponentState;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Performs a replace-in-workspace operation using the selected state as the
 * contents from which to populate the target workspace.
 */
public class ReplaceInWorkspaceHook extends AbstractRichClientHook {

    public static final String NAME = "replaceInWorkspace"; //$NON-NLS-1$

    /**
     * Keys of the JSON object passed as the first browser argument; each is resolved against the
     * hook's repository by SimpleJSONdeSerializer.getField.
     */
    private static final String FIELD_SELECTED_STATE = "selectedState"; //$NON-NLS-1$
    private static final String FIELD_WORKSPACE = "workspace"; //$NON-NLS-1$
    private static final String FIELD_COMPONENT_IDS = "componentIds"; //$NON-NLS-1$

    public ReplaceInWorkspaceHook(ITeamRepository repo, IWorkbenchPartSite site, IOperationRunner operationRunner) {
        super(repo, site, operationRunner);
    }

    @Override
    public void run(EmbeddedBrowser browser, String name, EmbeddedBrowser.BrowserArguments callArgs, final EmbeddedBrowser.EmbeddedFunctionCallback callback) {

        /* get parameters passed in from browser */
        final JSONObject jsonArgs = (JSONObject)callArgs.getUntyped(0, null);
        final WorkspaceComponentState selectedState = (WorkspaceComponentState) SimpleJSONdeSerializer.getField(FIELD_SELECTED_STATE, jsonArgs, getRepository());
        final IWorkspaceHandle workspace = (IWorkspaceHandle) SimpleJSONdeSerializer.getField(FIELD_WORKSPACE, jsonArgs, getRepository());
        // The component list is optional and may be null; the cast is unchecked because the
        // deserializer returns an untyped value.
        @SuppressWarnings("unchecked")
        List<IComponentHandle> componentFilter = (List<IComponentHandle>) SimpleJSONdeSerializer.getField(FIELD_COMPONENT_IDS, jsonArgs, getRepository());

        // State and workspace are required, so a missing one fails on the calling thread before
        // any job is enqueued, while a null component filter is allowed through.
        if (selectedState == null || workspace == null) {
            throw new IllegalArgumentException();
        }

        /* run the job */
        getOperationRunner().enqueue(Messages.ReplaceInWorkspace_JOBNAME, new RepositoryOperation(getRepository()) {

            @Override
            public void repositoryRun(IProgressMonitor progress, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                // The 100 progress units are split 20 for opening the workspace connection, 10 for
                // rollback and 70 for run, which uses up all 100.
                final SubMonitor monitor = SubMonitor.convert(progress, 100);

                // The context is taken when the job runs, not when it was enqueued; with no active
                // page or window the job ends without touching the workspace.
                UIContext context = getUIContext();
                if (context == null)
                    return;

                WarnWorkspaceUpdate dilemmaHandler = new WarnWorkspaceUpdate(context, Messages.ReplaceWorkspaceWithFlowTarget_1) {
                    @Override
                    public int noBackupBaselineForComponent(Collection<ConfigurationFacade> configurations, IProgressMonitor monitor) {
                        return noBackupBaselineForReplace(configurations, monitor);
                    }
                    // With no filter or an empty one this returns 0 without prompting; otherwise
                    // the replace prompt gets an empty list as its fourth argument.
                    @Override
                    public int componentInMultipleHierarchies(IWorkspaceConnection workspace, Collection<IComponentHandle> selectedComponents, Collection<IComponentHandle> subcomponents, IProgressMonitor monitor) {
                        // only ask about components when a component filter was given
                        if (componentFilter != null && componentFilter.size() != 0)
                            return componentInMultipleHierarchiesForReplace(workspace, selectedComponents, subcomponents, Collections.EMPTY_LIST, monitor);
                        return 0;
                    }
                    @Override
                    public int inaccessibleComponentsNotInSeedWorkspace(Collection<ConfigurationFacade> inaccessibleComponents, IProgressMonitor monitor) {
                        return inaccessibleComponentsNotInSeedWorkspaceForReplace(inaccessibleComponents, monitor);
                    }
                };

                try {
                    IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(getRepository());
                    // The handle from the browser becomes a live connection, which the rollback
                    // operation needs instead of a bare handle.
                    IWorkspaceConnection workspaceConnection = workspaceManager.getWorkspaceConnection(workspace, monitor.newChild(20));

                    /* create and run the operation */
                    IWorkspaceRollbackOperation op = IOperationFactory.instance.getWorkspaceRollbackOperation(dilemmaHandler);
                    // The operation first gets the connection, the selected state and the
                    // possibly-null component filter through rollback, and run is only called
                    // after that.
                    op.rollback(workspaceConnection, getRepository(), selectedState, componentFilter, monitor.newChild(10));
                    op.run(monitor.newChild(70));
                } catch (final TeamRepositoryException e) {
                    // Dialogs must be opened on the SWT display thread, so the error is posted
                    // there with asyncExec instead of being shown from the job.
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openError(getWorkbenchPartSite().getShell(), Messages.ReplaceInWorkspace_JOBNAME, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns null when there is no active workbench page or the page has no window; otherwise it
     * builds a page context from that window's shell and the shell's display.
     */
    private UIContext getUIContext() {
        IWorkbenchPage activePage = JFaceUtils.getWorkbenchPage();
        if (activePage == null || activePage.getWorkbenchWindow() == null)
            return null;
        IWorkbenchWindow workbenchWindow = activePage.getWorkbenchWindow();
        return UIContext.createPageContext(workbenchWindow.getShell().getDisplay(), workbenchWindow.getShell(), activePage);
    }
}
