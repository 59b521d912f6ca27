/*
 * Fetches a repository workspace, chosen by name or by UUID, into a local directory, and can
 * record that workspace on a build result as a contribution. Ant fills the fields through the
 * setters, collectAntAttributes declares the attributes, and validateAttribute enforces that
 * exactly one of name or UUID is given and that the build result can take a workspace
 * contribution. doExecute resolves the workspace with getWorkspace, updates the local copy area
 * between FileSystemCore startUp and shutDown, and only then adds the "buildWorkspace"
 * contribution. The validation and the contribution code use the same contribution type id and
 * must stay in step.
 */
package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.scm.SourceControlUtility;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.eclipse.osgi.util.NLS;

/**
 * Ant task that fetches a Repository workspace by specifying a name or UUID.
 * 
 * <team:fetch workspaceName="workspace" destination="path"/>
 */
public final class TeamFetchTask extends AbstractTeamBuildTask
{

    /**
     * Creates a fetch task.
     */
    public TeamFetchTask()
    {
        super();
    }
    
    protected void collectAntAttributes(List antAttributes)
    {
        antAttributes.add(new AntAttribute(TeamFetchTask.WORKSPACE_NAME, fWorkspaceName, false));
        antAttributes.add(new UUIDAntAttribute(TeamFetchTask.WORKSPACE_UUID, fWorkspaceUUID, false));
        antAttributes.add(new FileAntAttribute(TeamFetchTask.DESTINATION, fDestination, true, false));
        antAttributes.add(new UUIDAntAttribute(TeamFetchTask.BUILD_RESULT_UUID, fBuildResultUUID, false));
    }

    protected void doExecute() throws Exception
    {
        // The file system core is started before the workspace lookup and the copy-area update,
        // and is shut down in the finally block below.
        FileSystemCore.startUp();
        ITeamRepository teamRepository = getTeamRepository();
        // Validation guarantees that one of the name or UUID is set, so the workspace is non-null
        // here; getWorkspace returns null only when both are absent.
        IWorkspace workspace = getWorkspace(teamRepository);

        if (isVerbose())
        {
            String message = NLS.bind(AntMessages.TeamFetchTask_FETCH_WORKSPACE_TO_PATH, new String[]
            {
                workspace.getName(), fDestination.getAbsolutePath()
            });
            log(message);
        }

        try
        {
            // Shutdown sits in the finally so the core is stopped even when this update throws.
            SourceControlUtility.updateFileCopyArea(teamRepository, workspace, fDestination.getAbsolutePath(), getProgressMonitor());
        }
        finally
        {
            FileSystemCore.shutDown();
        }
        
        // The contribution is added only after the update returned normally; if the fetch throws,
        // the build result is left unchanged.
        if (fBuildResultUUID != null) {
        	addWorkspaceContribution(workspace);
        }
    }

    protected void validateAttribute(AntAttribute theAttribute) throws IllegalAntAttributeException
    {
        // Do workspace name and uuid validation
        if (isAttribute(theAttribute,TeamFetchTask.WORKSPACE_NAME) || 
        		isAttribute(theAttribute,TeamFetchTask.WORKSPACE_UUID))
        {
            // Both fields are checked whichever of the two attributes triggered validation, so the
            // one-of-two rule holds whatever order the attributes are validated in, e.g. name "ws"
            // plus any UUID fails here, and neither set fails below.
            if (fWorkspaceName != null && fWorkspaceUUID != null)
            {
                throw new IllegalAntAttributeException(NLS.bind(
                                AntMessages.TeamFetchTask_ILLEGAL_TO_SPECIFY_WORKSPACE_NAME_AND_UUID, new String[]
                                {
                                    TeamFetchTask.WORKSPACE_NAME, TeamFetchTask.WORKSPACE_UUID
                                }));
            }

            if (fWorkspaceName == null && fWorkspaceUUID == null)
            {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamFetchTask_WORKSPACE_REQUIRED, new String[]
                {
                    TeamFetchTask.WORKSPACE_NAME, TeamFetchTask.WORKSPACE_UUID
                }));
            }
        } 
        // Repository lookups can throw TeamRepositoryException, which this signature does not
        // allow, so it is wrapped in an Ant BuildException.
        if (isAttribute(theAttribute,TeamFetchTask.BUILD_RESULT_UUID)) {
            try
            {
                validateIsOKToAddWorkspaceContribution();
            }
            catch (TeamRepositoryException e) 
            {
                throw new BuildException(e);
            }
        }
        
        // The base class checks run after the task-specific rules.
        super.validateAttribute(theAttribute);
    }
    
    /**
     * Perform some validation on the build result to see that adding the workspace contribution is OK
     * 
     * @throws IllegalAntAttributeException if the build result UUID is incorrect
     * @throws TeamRepositoryException if there was an error looking up the build information from the server
     */
    private void validateIsOKToAddWorkspaceContribution() throws IllegalAntAttributeException, TeamRepositoryException {
        if (fBuildResultUUID != null)
        {
            UUID buildResultUuid = null;
            try
            {
            	// A malformed UUID string makes valueOf throw IllegalArgumentException, which is
            	// reported as a bad attribute value instead of a runtime error.
            	buildResultUuid = UUID.valueOf(fBuildResultUUID);
            }
            catch (IllegalArgumentException e)
            {
            	throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamAcceptTask_NOT_VALID_BUILD_RESULT_ID,
            					fBuildResultUUID), e);
            }

            IItem item = null;
            // The handle carries only the UUID, so the item must be fetched to learn whether it
            // exists and what type it has.
            IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(buildResultUuid, null);
            try
            {
            	item = getTeamRepository().itemManager().fetchCompleteItem(buildResultHandle, 1, getProgressMonitor());
            }
            catch (ItemNotFoundException e)
            {
            	// A UUID that names no item is reported as a missing build result.
            	throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamAcceptTask_BUILD_RESULT_NOT_FOUND,
            					fBuildResultUUID), e);
            }

            // The UUID may belong to an item of another type; its type name is included in the
            // error.
            if (!(item instanceof IBuildResult))
            {
                throw new IllegalAntAttributeException(NLS.bind(
                                AntMessages.TeamAcceptTask_WRONG_ITEM_TYPE_BUILD_RESULT, fBuildResultUUID, item.getItemType().getName()));
            }

            // The "buildWorkspace" id must match the one set in addWorkspaceContribution; any
            // existing contribution of that type causes a rejection, so a result records at most
            // one fetched workspace.
            IBuildResultContribution[] buildResultContributions = getTeamBuildClient().getBuildResultContributions(buildResultHandle, "buildWorkspace", getProgressMonitor()); //$NON-NLS-1$
            if (buildResultContributions.length > 0) {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamFetchTask_MULTIPLE_WORKSPACES, fBuildResultUUID));
            }
        }
    }

    /**
     * Sets the destination.
     * 
     * @param destination
     *            path to the local destination directory.
     */
    public void setDestination(File destination)
    {
        fDestination = destination;
    }

    /**
     * Sets the workspace name.
     * 
     * @param workspaceName
     *            the name of the workspace.
     */
    public void setWorkspaceName(String workspaceName)
    {
        fWorkspaceName = workspaceName;
    }

    /**
     * Sets the workspace UUID. 
     * 
     * @param workspaceUUID the UUID for the workspace
     */
    public void setWorkspaceUUID(String workspaceUUID) 
    {
        fWorkspaceUUID = workspaceUUID;
    }

    /**
     * Set the build result UUID to enable remembering what workspace was fetched.
     * 
     * @param buildResultUUID
     *            the build result UUID
     */
    public void setBuildResultUUID(String buildResultUUID)
    {
        fBuildResultUUID = buildResultUUID;
    }
    
    /**
     * Get the workspace.
     * 
     * @return fetched workspace
     */
    private IWorkspace getWorkspace(ITeamRepository teamRepository) throws TeamRepositoryException
    {
    	IWorkspace workspace = null;
    	
        // fetch the workspace using a UUID
    	UUID workspaceUuid = null;
    	// A UUID takes precedence over a name; validation already forbids setting both.
    	if (fWorkspaceUUID != null)
    	{
    		try
    		{
    			workspaceUuid = UUID.valueOf(fWorkspaceUUID);
    		}
    		catch (IllegalArgumentException e)
    		{
    			// Workspace lookup failures are raised as TeamBuildException, while the name path
    			// below raises BuildException.
    			throw new TeamBuildException(NLS.bind(AntMessages.TeamFetchTask_INVALID_UUID, fWorkspaceUUID), e);
    		}
    		
    		IItem item = null;
    		IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(workspaceUuid, null);
    		try
    		{
    			item = getTeamRepository().itemManager().fetchCompleteItem(workspaceHandle,
    							1, getProgressMonitor());
    		}
    		catch (ItemNotFoundException e)
    		{
    			throw new TeamBuildException(NLS.bind(AntMessages.TeamFetchTask_MISSING_WORKSPACE, fWorkspaceUUID), e);
    		}
    		
            // As with the build result, a valid UUID may name a non-workspace item.
            if (!(item instanceof IWorkspace))
            {
                throw new TeamBuildException(NLS.bind(AntMessages.TeamFetchTask_WRONG_TYPE, fWorkspaceUUID, item.getItemType().getName()));
            }
            workspace = (IWorkspace) item;
    	}
    	else if (fWorkspaceName != null)
    	{
            // The name lookup returns null when no workspace matches, which is turned into an
            // explicit failure.
            workspace = SourceControlUtility.getWorkspace(teamRepository, fWorkspaceName);
            if (workspace == null)
            {
                throw new BuildException(NLS.bind(AntMessages.TeamAcceptTask_COULD_NOT_FIND_WORKSPACE, fWorkspaceName));
            }    		
    	}
        
        return workspace;
    }

    /**
     * Called only when fBuildResultUUID is set and has already passed validation, so the UUID
     * parse here is expected to succeed.
     */
    private void addWorkspaceContribution(IWorkspace workspace) throws IllegalArgumentException, TeamRepositoryException {
        // add a build result contribution
        IBuildResultHandle resultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(fBuildResultUUID), null);
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId("buildWorkspace"); //$NON-NLS-1$
        // The contribution is marked as not impacting the primary result.
        contribution.setImpactsPrimaryResult(false);
        // The label is the plain workspace name and the workspace item itself is attached as the
        // extended contribution.
        contribution.setLabel(workspace.getName());
        contribution.setExtendedContribution(workspace);
        
        getTeamBuildClient().addBuildResultContribution(resultHandle, contribution, getProgressMonitor());
    }
    
    
    /**
     * A null field means the attribute was not given in the build file; the setters are the only
     * writers.
     */
    private String fWorkspaceName = null;
    private String fWorkspaceUUID = null;
    private String fBuildResultUUID = null;
    private File fDestination = null;

    // ant attribute names used.
    public static final String BUILD_RESULT_UUID = "buildResultUUID"; //$NON-NLS-1$
    /**
     * These names are reported in validation messages and must correspond to the setter names,
     * since Ant maps an attribute such as workspaceName to setWorkspaceName.
     */
    public static final String WORKSPACE_NAME = "workspaceName"; //$NON-NLS-1$
    public static final String WORKSPACE_UUID = "workspaceUUID"; //$NON-NLS-1$
    public static final String DESTINATION = "destination"; //$NON-NLS-1$

}
