/*
 * Builds flow entries for a mix of explicitly chosen workspaces and all streams owned by chosen
 * process areas, and adds them to the diagram through the inherited add-nodes flow. Callers fill
 * the two maps with addProcessArea and addWorkspace before the command runs. getHandles then
 * merges both sources, and the superclass filters and places the result. Nodes go at the location
 * set here, or at the superclass default when none was set.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.RemoteDescriptor;
import com.ibm.team.scm.common.internal.ScmFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.draw2d.geometry.Point;

/**
 * Command to add a node for either a repository workspace or stream.
 */
public class AddConnectionsCommand extends AddFlowNodesCommand {
    /**
     * Placement point for new nodes; null until setLocation is called, in which case getLocation
     * falls back to the superclass.
     */
    private Point location;

    /**
     * Both maps are keyed by item UUID, so adding the same handle twice keeps one entry, and the
     * later handle replaces the earlier one.
     */
    private Map<UUID, IProcessAreaHandle> processAreasMap = new HashMap<UUID, IProcessAreaHandle>();
    private Map<UUID, IWorkspaceHandle> workspacesMap = new HashMap<UUID, IWorkspaceHandle>();

    public void addProcessArea(IProcessAreaHandle projectArea) {
        processAreasMap.put(projectArea.getItemId(), projectArea);
    }

    public void addWorkspace(IWorkspaceHandle workspace) {
        workspacesMap.put(workspace.getItemId(), workspace);
    }

    /**
     * Counts only the explicitly added workspaces; process areas and the streams they own are not
     * included.
     */
    public int workspacesSize() {
        return workspacesMap.size();
    }

    /**
     * Owned streams are fetched from the server first, then the explicit workspaces are appended.
     * Each one becomes a FlowEntry whose remote descriptor points at the current repository's URI
     * and id, so every node is tied to the connected repository.
     */
    protected List<? extends IFlowEntry> getHandles(IProgressMonitor monitor) throws TeamRepositoryException {
        List<IWorkspaceHandle> workspaces = new ArrayList<IWorkspaceHandle>(getStreamsOwnedByProcessAreas(getUtil().getRepository(), processAreasMap.values(), monitor));
        workspaces.addAll(workspacesMap.values());
        List<IFlowEntry> flowNodes = new ArrayList<IFlowEntry>();
        for (Object workspaceObj : workspaces) {
            IWorkspaceHandle workspace = (IWorkspaceHandle) workspaceObj;
            FlowEntry entry = ScmFactory.eINSTANCE.createFlowEntry();
            entry.setTargetWorkspace(workspace);
            RemoteDescriptor desc = ScmFactory.eINSTANCE.createRemoteDescriptor();
            desc.setRepoURI(getUtil().getRepository().getRepositoryURI());
            desc.setRepoRoot(getUtil().getRepository().getId());
            entry.setRemoteDescriptor(desc);
            flowNodes.add(entry);
        }
        return flowNodes;
    }

    protected String getTaskName() {
        return Messages.ShowFlowVisAction_ShowingFlowsJobName;
    }

    /**
     * Returns an empty list without any server call when no process areas were added, so plain
     * workspace additions cost no query.
     */
    private static List<IWorkspace> getStreamsOwnedByProcessAreas(ITeamRepository repo, Collection<IProcessAreaHandle> processAreas, IProgressMonitor monitor) throws TeamRepositoryException {
        if (processAreas.isEmpty()) {
            return Collections.emptyList();
        }

        // The 100 work units are split evenly between the search and the fetch.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IWorkspaceSearchCriteria crit = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
        crit.getFilterByOwnerOptional().addAll(processAreas);
        IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repo);
        // Integer.MAX_VALUE leaves the result count effectively unbounded.
        List<IWorkspaceHandle> handles = mgr.findWorkspaces(crit, Integer.MAX_VALUE, progress.newChild(50));

        // retrieve items in completion
        IFetchResult result = repo.itemManager().fetchCompleteItemsPermissionAware(handles, 0, progress.newChild(50));
        // Only items that were actually retrieved and are IWorkspace instances are kept; handles
        // the fetch did not return are dropped.
        List<IWorkspace> streams = new ArrayList<IWorkspace>(result.getRetrievedItems().size());
        for (Object o : result.getRetrievedItems()) {
            if (o instanceof IWorkspace) {
                streams.add((IWorkspace) o);
            }
        }
        return streams;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    /**
     * An explicit location wins; otherwise the inherited default of (16, 16) is used.
     */
    protected Point getLocation() {
        if (location != null) {
            return location;
        }
        return super.getLocation();
    }
}
