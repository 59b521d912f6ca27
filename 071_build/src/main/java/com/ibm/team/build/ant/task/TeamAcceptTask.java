package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.common.ChangeSetInfo;
import com.ibm.team.build.internal.scm.AcceptReport;
import com.ibm.team.build.internal.scm.SourceControlUtility;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * Ant task that accepts all incoming changes into a repository workspace named by name or UUID,
 * then optionally writes the accepted change sets to a file, sets Ant properties and attaches the
 * resulting snapshot to a build result.
 */
public final class TeamAcceptTask extends AbstractTeamBuildTask
{

    /**
     * Creates an accept task.
     */
    public TeamAcceptTask()
    {
        super();
    }

    @Override
    protected void collectAntAttributes(List antAttributes)
    {
        // Every attribute is optional here; the rule that exactly one of workspaceName and
        // workspaceUUID is given is enforced in validateAttribute instead.
        antAttributes.add(new AntAttribute(TeamAcceptTask.WORKSPACE_NAME, fWorkspaceName, false));
        antAttributes.add(new UUIDAntAttribute(TeamAcceptTask.WORKSPACE_UUID, fWorkspaceUUID, false));
        antAttributes.add(new FileAntAttribute(TeamAcceptTask.CHANGE_SET_FILE, fChangeSetFile, false, false));
        antAttributes.add(new AntAttribute(TeamAcceptTask.SNAPSHOT_NAME, fSnapshotName, false));
        antAttributes.add(new AntAttribute(TeamAcceptTask.SNAPSHOT_UUID_PROPERTY, fSnapshotUUIDProperty, false));
        antAttributes.add(new AntAttribute(TeamAcceptTask.CHANGES_ACCEPTED_PROPERTY, fChangesAcceptedProperty, false));
        antAttributes.add(new UUIDAntAttribute(TeamAcceptTask.BUILD_RESULT_UUID, fBuildResultUUID, false));
    }

    @Override
    protected void doExecute() throws Exception
    {
        ITeamRepository teamRepository = getTeamRepository();
        IWorkspace workspace = getWorkspace(teamRepository);

        // The returned report may carry no snapshot, so every later use of getSnapshot() is
        // guarded against null.
        AcceptReport acceptReport =
            SourceControlUtility.acceptAllIncoming(teamRepository, workspace, fSnapshotName, getProgressMonitor());
        IChangeSetHandle[] changeSetHandles = acceptReport.getAcceptChangeSets();

        if (isVerbose())
        {
            log(NLS.bind(AntMessages.TeamAcceptTask_ACCEPTED_CHANGE_SETS, Integer.valueOf(changeSetHandles.length)));
            log(NLS.bind(AntMessages.TeamAcceptTask_DISCARDED_CHANGE_SETS, Integer.valueOf(acceptReport.getDiscardChangeSets().length)));
            log(NLS.bind(AntMessages.TeamAcceptTask_NEW_COMPONENTS, Integer.valueOf(acceptReport.getComponentAdds().length)));
            log(NLS.bind(AntMessages.TeamAcceptTask_DROPPED_COMPONENTS, Integer.valueOf(acceptReport.getComponentRemovals().length)));
            if (acceptReport.getSnapshot() != null)
            {
                log(NLS.bind(AntMessages.TeamAcceptTask_CREATED_SNAPSHOT, acceptReport.getSnapshot().getName()));
            }
        }
        // The file is written whenever the attribute is set, even if no change sets were accepted.
        if (fChangeSetFile != null)
        {
        	ChangeSetInfo changeSetInfo = new ChangeSetInfo(changeSetHandles, workspace);
            changeSetInfo.serialize(fChangeSetFile);
            if (isVerbose())
            {
                log(NLS.bind(AntMessages.TeamAcceptTask_CHANGE_SETS_SERIALIZED, fChangeSetFile.getAbsolutePath()));
            }
        }
        
        if (fChangesAcceptedProperty != null)
        {
            int changesAccepted = acceptReport.getChangesAcceptedCount();
            // With zero accepted changes the property stays unset, so a build can test for
            // incoming changes by the property's presence alone.
            if (changesAccepted > 0)
            {
                getProject().setProperty(fChangesAcceptedProperty, String.valueOf(changesAccepted)); 
            }
        }
        
        // Add the snapshot to the build result and publish its UUID
        IBaselineSet snapshot = acceptReport.getSnapshot();
        // The build result was already checked during attribute validation; here it only receives
        // the snapshot if one was actually created.
        if (snapshot != null)
        {
            if (fBuildResultUUID != null)
            {
                addSnapshotContribution(snapshot);
            }
            if (fSnapshotUUIDProperty != null)
            {
                // The property value is the snapshot's item UUID as a string.
                getProject().setProperty(fSnapshotUUIDProperty, snapshot.getItemId().getUuidValue()); 
            }
        }
    }

    /**
     * Perform some validation on the build result to see that adding the
     * snapshot contribution is OK
     * 
     * @throws IllegalAntAttributeException
     *             if the build result UUID is incorrect
     * @throws TeamRepositoryException
     *             if there was an error looking up the build information from
     *             the server
     */
    private void validateOKToAddSnapshotContribution() throws IllegalAntAttributeException, TeamRepositoryException
    {
        // Check that the build result UUID is valid

        if (fBuildResultUUID != null)
        {
            // If you want to add a build result contribution then let's make
            // sure the build result provided is
            // for a real build result
            if (fSnapshotName == null)
            {
                // Without a snapshot name this only warns and returns, so none of the build result
                // checks below run.
                log(AntMessages.TeamAcceptTask_SNAPSHOT_NAME_MUST_BE_SET, Project.MSG_WARN);
                return;
            }

            UUID buildResultUuid = null;
            try
            {
                // A malformed UUID string is reported as an attribute error rather than a raw
                // IllegalArgumentException.
                buildResultUuid = UUID.valueOf(fBuildResultUUID);
            }
            catch (IllegalArgumentException e)
            {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamAcceptTask_NOT_VALID_BUILD_RESULT_ID,
                                fBuildResultUUID), e);
            }

            IItem item = null;
            IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(buildResultUuid, null);
            try
            {
            	item = getTeamRepository().itemManager().fetchCompleteItem(buildResultHandle, 1, getProgressMonitor());
            }
            catch (ItemNotFoundException e)
            {
            	throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamAcceptTask_BUILD_RESULT_NOT_FOUND,
            					fBuildResultUUID), e);
            }

            if (!(item instanceof IBuildResult))
            {
                throw new IllegalAntAttributeException(NLS.bind(
                                AntMessages.TeamAcceptTask_WRONG_ITEM_TYPE_BUILD_RESULT, fBuildResultUUID, item.getItemType().getName()));
            }

            // A build result may hold only one snapshot contribution, so a second accept against
            // the same result fails here, before any changes are accepted. The type id must match
            // the one set in addSnapshotContribution.
            IBuildResultContribution[] buildResultContributions = getTeamBuildClient().getBuildResultContributions(buildResultHandle, "buildSnapshot", getProgressMonitor()); //$NON-NLS-1$
            if (buildResultContributions.length > 0)
            {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamAcceptTask_MULTIPLE_SNAPSHOTS_NOT_ALLOWED, fBuildResultUUID));
            }
        }

    }

    /**
     * The workspace check runs when either workspace attribute is validated and requires exactly
     * one of them. The build result check contacts the repository at validation time, and
     * repository errors are rethrown as BuildException.
     */
    @Override
    protected void validateAttribute(AntAttribute theAttribute) throws IllegalAntAttributeException
    {
        // Do workspace name and uuid validation
        if (isAttribute(theAttribute, TeamAcceptTask.WORKSPACE_NAME) ||
            isAttribute(theAttribute, TeamAcceptTask.WORKSPACE_UUID))
        {
            if (fWorkspaceName != null && fWorkspaceUUID != null)
            {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamFetchTask_ILLEGAL_TO_SPECIFY_WORKSPACE_NAME_AND_UUID,
                                new String[] { TeamAcceptTask.WORKSPACE_NAME, TeamAcceptTask.WORKSPACE_UUID }));
            }

            if (fWorkspaceName == null && fWorkspaceUUID == null)
            {
                throw new IllegalAntAttributeException(NLS.bind(AntMessages.TeamFetchTask_WORKSPACE_REQUIRED,
                                new String[] { TeamAcceptTask.WORKSPACE_NAME, TeamAcceptTask.WORKSPACE_UUID }));
            }
        }

        if (isAttribute(theAttribute, TeamAcceptTask.BUILD_RESULT_UUID))
        {
            try
            {
                validateOKToAddSnapshotContribution();
            }
            catch (TeamRepositoryException e)
            {
                throw new BuildException(e);
            }
        }
        
        // The superclass validation runs last, after the task-specific rules.
        super.validateAttribute(theAttribute);
    }
    
    /**
     * Records the snapshot on the build result named by fBuildResultUUID. The type id
     * "buildSnapshot" is what validateOKToAddSnapshotContribution looks for, so the two strings
     * must stay equal.
     */
    private void addSnapshotContribution(IBaselineSet snapshot) throws IllegalArgumentException, TeamRepositoryException
    {
        // add a build result contribution
        IBuildResultHandle resultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(fBuildResultUUID), null);
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setExtendedContributionTypeId("buildSnapshot"); //$NON-NLS-1$
        // The contribution is marked as not impacting the primary result.
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(NLS.bind(AntMessages.TeamAcceptTask_SNAPSHOT_CONTRIBUTION_LABEL, snapshot.getName()));
        contribution.setExtendedContribution(snapshot);
        getTeamBuildClient().addBuildResultContribution(resultHandle, contribution, getProgressMonitor());
    }


    /**
     * Sets the workspace name attribute.
     * 
     * @param workspaceName
     *            workspace name.
     */
    public void setWorkspaceName(String workspaceName)
    {
        fWorkspaceName = workspaceName;
    }

    /**
     * Sets the location to create the change set outgoing change sets file.
     * 
     * @param changeSetFile
     *            file to contain the change set uuid's of the change sets that
     *            were accepted.
     */
    public void setChangeSetFile(File changeSetFile)
    {
        // The file is written only when this is set; see doExecute.
        fChangeSetFile = changeSetFile;
    }

    /**
     * Sets the snapshot name attribute
     * 
     * @param snapshotName
     *            name to use for snapshot.
     */
    public void setSnapshotName(String snapshotName)
    {
        fSnapshotName = snapshotName;
    }

    /**
     * Sets the ant property used to return the UUID of the snapshot
     * 
     * @param antProperty
     *            name of ant property, the snapshot UUID will be set as the
     *            value
     */
    public void setSnapshotUUIDProperty(String antProperty)
    {
        fSnapshotUUIDProperty = antProperty;
    }

    /**
     * Sets the Build result UUID.  The task will validate the build result exists in the repository.
     * 
     * @param buildResultUUID
     *            the build result UUID
     */
    public void setBuildResultUUID(String buildResultUUID)
    {
        fBuildResultUUID = buildResultUUID;
    }
    
    /**
     * Sets the ant property used to return the number of changes accepted.
     * 
     * @param changesAcceptedProperty name of property to provide number of changes accepted.
     */
    public void setChangesAcceptedProperty(String changesAcceptedProperty)
    {
        fChangesAcceptedProperty = changesAcceptedProperty;
    }
    
    /**
     * Sets the workspace UUID attribute.
     * 
     * @param workspaceUUID
     *            a string representation of the workspace UUID
     */
    public void setWorkspaceUUID(String workspaceUUID)
    {
    	fWorkspaceUUID = workspaceUUID;
    }

    
    /**
     * @return fetched workspace
     */
    private IWorkspace getWorkspace(ITeamRepository teamRepository) throws TeamRepositoryException
    {
    	IWorkspace workspace = null;
    	
        // fetch the workspace using a UUID
    	UUID workspaceUuid = null;
    	if (fWorkspaceUUID != null)
    	{
    		try
    		{
    			workspaceUuid = UUID.valueOf(fWorkspaceUUID);
    		}
    		catch (IllegalArgumentException e)
    		{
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
    		
            if (!(item instanceof IWorkspace))
            {
                throw new TeamBuildException(NLS.bind(AntMessages.TeamFetchTask_WRONG_TYPE, fWorkspaceUUID, item.getItemType().getName()));
            }
            workspace = (IWorkspace) item;
    	}
    	else if (fWorkspaceName != null)
    	{
            workspace = SourceControlUtility.getWorkspace(teamRepository, fWorkspaceName);
            // A null return means no workspace with that name was found.
            if (workspace == null)
            {
                throw new BuildException(NLS.bind(AntMessages.TeamAcceptTask_COULD_NOT_FIND_WORKSPACE, fWorkspaceName));
            }    		
    	}
    	
    	return workspace;
    }    
    
    /**
     * Each field stays null until Ant calls the matching setter, and null means the attribute was
     * not given.
     */
    private String fWorkspaceName;
    private String fWorkspaceUUID;
    private File fChangeSetFile;
    private String fSnapshotName;
    private String fSnapshotUUIDProperty;
    private String fBuildResultUUID;
    private String fChangesAcceptedProperty;

    // ant attribute names used.
    public static final String BUILD_RESULT_UUID = "buildResultUUID"; //$NON-NLS-1$
    /**
     * Ant maps an attribute to the setter of the same name, so these names must stay in step with
     * the setters. They are also used for isAttribute checks and in error messages.
     */
    public static final String WORKSPACE_NAME = "workspaceName"; //$NON-NLS-1$
    public static final String WORKSPACE_UUID = "workspaceUUID"; //$NON-NLS-1$
    public static final String CHANGE_SET_FILE = "changeSetFile"; //$NON-NLS-1$
    public static final String SNAPSHOT_NAME = "snapshotName"; //$NON-NLS-1$
    public static final String SNAPSHOT_UUID_PROPERTY = "snapshotUUIDProperty"; //$NON-NLS-1$
    public static final String CHANGES_ACCEPTED_PROPERTY = "changesAcceptedProperty"; //$NON-NLS-1$

}
