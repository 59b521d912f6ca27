/*
 * Creates a new repository workspace that flows with an existing stream, and can also load it and
 * hand it to a UI part. repositoryRun opens the stream in its own repository, then calls one of
 * two static createWorkspace overloads. One overload creates the workspace with the stream as its
 * seed. The other creates it without copying components and then adds only the chosen component
 * handles. Both overloads then apply the read scope and add collaboration flows through
 * addTemplateFlows. If setPartResult was called beforehand, the part receives the workspace on the
 * display thread, and when loading is requested LoadAction.checkout loads its components.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.ide.ui.internal.actions.load.LoadAction;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class JoinOperation extends RepositoryOperation {

    private Display display;
    private Shell shell;
    private ITeamRepository streamRepo; // repository containing stream
    private ItemId<IWorkspace> streamId;
    private ITeamRepository repo; // repository to get the new workspace
    private String workspaceName;
    private String description;
    /**
     * Holds IComponentHandle elements, cast in the component loop; it is read only when
     * allComponentsChosen is false.
     */
    private List componentsToAdd;
    /**
     * This Boolean and loadWorkspace are auto-unboxed in repositoryRun, so a null value there
     * throws NullPointerException.
     */
    private Boolean allComponentsChosen;
    private Boolean loadWorkspace;
    /**
     * Stays null unless setPartResult is called, and then no part is notified.
     */
    private IPartResult<AbstractPlaceWrapper> partResult;
    private final IReadScope scope;
    
    /**
     * Creates a new workspace (including template flows), and assigns the specified scope
     */
    public static IWorkspaceConnection createWorkspace(ITeamRepository repo, IWorkspaceConnection stream, String workspaceName,
            String description, IReadScope scope, IProgressMonitor monitor) throws TeamRepositoryException {
        // Splits the work as 90 for creation, 3 for visibility and 7 for flows.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IWorkspaceManager wsManager = SCMPlatform.getWorkspaceManager(repo);
    
        IWorkspaceConnection workspace = wsManager.createWorkspace(repo.loggedInContributor(), workspaceName,
                                                                   description, stream, stream, progress.newChild(90));
        // make it visible
        workspace.setOwnerAndVisibility(IScmService.NOOP_OWNER, scope, progress.newChild(3));  
        addTemplateFlows(workspace, stream, progress.newChild(7));
        return workspace;
    }
    
    /**
     * Adds the necessary template flows to the flow table of the workspace.
     */
    private static void addTemplateFlows(IWorkspaceConnection workspace, IWorkspaceConnection stream, 
                                         IProgressMonitor monitor) throws TeamRepositoryException {
        // Edits a working copy of the flow table and then commits it with setFlowTable.
        IFlowTable flowTable = workspace.getFlowTable().getWorkingCopy();
        // set up collaboration flows between the workspace and the stream
        FlowTableUtil.addCollaboration(flowTable, workspace, stream);
        workspace.setFlowTable(flowTable, monitor);        
    }

    
    public static IWorkspaceConnection createWorkspace(ITeamRepository repo, IWorkspaceConnection stream, String workspaceName,
                                                       String description, IReadScope scope, List components,
                                                       IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IWorkspaceManager wsManager = SCMPlatform.getWorkspaceManager(repo);
        List parentFlow = new ArrayList();
        parentFlow.add(stream.getResolvedWorkspace());
        // create the workspace, avoiding the copying of components
        IWorkspaceConnection workspace = wsManager.createWorkspace(repo.loggedInContributor(), workspaceName,
                                                                   description, stream, null, progress.newChild(10));
        // now add the components in a second step
        SubMonitor componentsProgress = progress.newChild(80);
        // Rescales the 80-unit child to one unit per component; an empty list leaves zero work.
        componentsProgress.setWorkRemaining(components.size());
        IFlowNodeConnection.IComponentOpFactory factory = workspace.componentOpFactory();
        List compAdds = new ArrayList();
        for (Iterator iComponents = components.iterator(); iComponents.hasNext();) {
            IComponentHandle handle = (IComponentHandle)iComponents.next();
            // Builds one add operation per handle, sourced from the stream, and collects them so a
            // single applyComponentOperations call sends them all.
            compAdds.add(factory.addComponent(handle, stream, false));
        }
        workspace.applyComponentOperations(compAdds, componentsProgress.newChild(1)); 
        // make it visible
        workspace.setOwnerAndVisibility(IScmService.NOOP_OWNER, scope, progress.newChild(3));
        addTemplateFlows(workspace, stream, progress.newChild(7));
        return workspace;
    }
    
    public JoinOperation(Shell shell, ITeamRepository repo, ITeamRepository streamRepo, ItemId<IWorkspace>streamId, String workspaceName, String description, 
            IReadScope scope, List componentsToAdd, Boolean allComponentsChosen, Boolean loadWorkspace) {
        // Passes both repositories as a set, so when repo and streamRepo are equal the set holds
        // one entry.
        super(createRepoSet(repo, streamRepo));
        this.shell = shell;
        // Captures the display so repositoryRun can post UI work to it through asyncExec.
        this.display = shell.getDisplay();

        this.streamRepo = streamRepo;
        this.streamId = streamId;
        this.repo = repo;
        this.workspaceName = workspaceName;
        this.description = description;
        this.componentsToAdd = componentsToAdd;
        this.allComponentsChosen = allComponentsChosen;
        this.loadWorkspace = loadWorkspace;
        this.scope = scope;
    }
    
    private static HashSet<ITeamRepository> createRepoSet(ITeamRepository repo,
                                                          ITeamRepository streamRepo) {
        HashSet<ITeamRepository> set = new HashSet<ITeamRepository>();
        set.add(repo);
        set.add(streamRepo);
        return set;
    }

    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
        SubMonitor progress = SubMonitor.convert(monitor, NLS.bind(Messages.JoinOperation_1, new Object[]{workspaceName}), 100);
        // Opening the stream connection takes 20 of the 100 units.
        IWorkspaceConnection stream = SCMPlatform.getWorkspaceManager(streamRepo).getWorkspaceConnection((IWorkspaceHandle)streamId.toHandle(), progress.newChild(20));
        // Resets the remaining work to 100 after the 20-unit fetch, so that creation (90) and the
        // optional load (10) together fill the whole remainder.
        progress.setWorkRemaining(100);
        // Declared final so that the anonymous Runnable below can capture it.
        final IWorkspaceConnection workspace;
        
        // True takes the overload that copies components from the stream, and false takes the one
        // that adds only componentsToAdd.
        if (allComponentsChosen) {
            workspace = createWorkspace(repo, stream, workspaceName, description, scope, progress.newChild(90));
        }else {
            workspace = createWorkspace(repo, stream, workspaceName, description, scope, componentsToAdd, progress.newChild(90));
        }
        
        if (partResult != null) {
            // asyncExec does not wait, so the part may get its result after repositoryRun has
            // returned.
            display.asyncExec(new Runnable() {
                public void run() {
                    partResult.setResult(AbstractPlaceWrapper.newWrapper(workspace.getResolvedWorkspace()));
                }
            });
        }
        if (loadWorkspace) {
            // load items from the workspace
            LoadAction.checkout(display, shell, workspace, workspace.getComponents(), new JobRunner(true), progress.newChild(10));
        }
        progress.done();
    }

    /**
     * Has effect only when called before the operation runs, since repositoryRun is the only
     * reader of this field.
     */
    public void setPartResult(IPartResult<AbstractPlaceWrapper> partResult) {
        this.partResult = partResult;
    }

}
