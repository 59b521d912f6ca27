/*
 * Build agent participant that adds no commands to the agent and uses shouldBuild to skip a build
 * only when the configured workspace has nothing incoming. shouldBuild reads two build definition
 * properties, fetches the workspace through getWorkspace, and asks SourceControlUtility for an
 * accept report. The build proceeds when any of four kinds of incoming change exists, or whenever
 * either property is missing.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.services.common.utils.AcceptReport;
import com.ibm.team.enterprise.services.common.utils.SourceControlUtility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Decides whether a build is needed by checking the build workspace for incoming changes.
 */
@SuppressWarnings("restriction")
public class FileAgentJazzScmPreBuildAgentParticipant extends AbstractRTCBuildAgentParticipant {

    /**
     * Generates no commands on the build agent.
     * @throws Exception on failure
     */
    public List<BuildAgentCmdBlock> generateCmds() throws Exception {
        // Returns a new empty list, so this participant contributes no command blocks.
        List<BuildAgentCmdBlock> cmds = new ArrayList<BuildAgentCmdBlock>();
        return cmds;
    }
    
    /**
     * Check for incoming if team.enterprise.scm.buildOnlyIfChanges is set and
     * team.enterprise.scm.workspaceUUID is set.
     * 
     * @throws Exception
     */
    @Override
    public boolean shouldBuild() throws Exception {
        IRepositoryItemService repositoryItemService = getService(IRepositoryItemService.class);
        IScmService scmService = getService(IScmService.class);
        
        // get "check if changes" property
        IBuildProperty property = getBuildRequest().getBuildDefinitionInstance().getProperty("team.enterprise.scm.buildOnlyIfChanges"); //$NON-NLS-1$
        // Any value other than exactly "true" builds without checking for changes.
        if (property == null || !property.getValue().equals("true")) //$NON-NLS-1$
            return true;
                        
        // get worksspace uuid
        property = getBuildRequest().getBuildDefinitionInstance().getProperty("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
        // A missing or empty workspace UUID also builds without checking.
        if (property == null || property.getValue().length() <= 0)
            return true;

        IWorkspace workspace = getWorkspace(property.getValue(), repositoryItemService);
        // check for incoming
        getBuildLog().print(NLS.bind(Messages.FileAgentJazzScmPreBuildAgentParticipant_CHECKING_FOR_CHANGES, workspace.getName()));
        AcceptReport report = SourceControlUtility.checkForIncoming(repositoryItemService, scmService, workspace, null);
        // Accepted change sets, discarded change sets, component additions and component removals
        // all count. For example, two incoming change sets plus one component addition give 3, so
        // the build runs. Only zero in all four returns false.
        int changes = report.getAcceptChangeSets().length;
        changes += report.getDiscardChangeSets().length;
        changes += report.getComponentAdds().length;
        changes += report.getComponentRemovals().length;
        if (changes > 0)
            getBuildLog().println(NLS.bind(Messages.FileAgentJazzScmPreBuildAgentParticipant_FOUND_CHANGES, changes));
        else 
            getBuildLog().println(Messages.FileAgentJazzScmPreBuildAgentParticipant_NO_CHANGES);
        
        if (changes > 0)
            return true;  
        
        return false;
    }
    
    /**
     * @param uuid
     * @param repositoryItemService
     * @return
     * @throws TeamRepositoryException
     */
    private IWorkspace getWorkspace(String uuid, IRepositoryItemService repositoryItemService)
            throws TeamRepositoryException {
        // Builds a workspace handle from the property's UUID text and fetches the complete item
        // with it.
        IWorkspaceHandle ownerHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE
                .createItemHandle(UUID.valueOf(uuid), null);
        IWorkspace workspace = (IWorkspace) repositoryItemService.fetchItem(ownerHandle,
                IRepositoryItemService.COMPLETE);
        return workspace;
    }


}
