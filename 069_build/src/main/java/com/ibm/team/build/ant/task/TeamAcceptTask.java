package com.ibm.team.build.ant.task;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.build.internal.common.ChangeSetInfo;
import com.ibm.team.build.internal.scm.AcceptReport;
import com.ibm.team.build.internal.scm.BuildWorkspaceDescriptor;
import com.ibm.team.build.internal.scm.SourceControlUtility;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * Implementation of an ANT task that launches a team accept.
 * <p>
 * This task can be configured with these attributes:
 * <ul>
 * <li>{@link #WORKSPACE_NAME workspaceName} - the workspace name (required if {@link #WORKSPACE_UUID workspaceUUID} not set)</li>
 * <li>{@link #WORKSPACE_UUID workspaceUUID} - the workspace UUID (required only if {@link #WORKSPACE_NAME workspaceName} not set)</li>
 * <li>{@link #CHANGE_SET_FILE changeSetFile} - file that change sets accepted can be serialized to (optional).</li>
 * <li>{@link #SNAPSHOT_NAME snapshotName} - the name a snapshot should be created with (optional)</li>
 * <li>{@link #SNAPSHOT_UUID_PROPERTY snapshotUUIDProperty} - the ant property name in which to store the resulting snapshot's UUID (if created)</li>
 * <li>{@link #CHANGES_ACCEPTED_PROPERTY changesAcceptedProperty} - the ant property name in which to store count of changes accepted (optional)</li>
 * <li>{@link #BUILD_RESULT_UUID buildResultUUID} - the UUID of the build result so it can be associated with the snapshot (optional)</li>
 * <li>{@link #CUSTOM_ITERATION_PROPERTY customIteration} - the custom iteration reference path. (optional)</li>
 * </ul>
 * </p>
 * <p>
 * Sample invocations:
 * <pre>
 *    &lt;taskdef name=&quot;teamAccept&quot; classname=&quot;com.ibm.team.build.ant.task.TeamAcceptTask&quot;/&gt;
 *    &lt;target name=&quot;test&quot;&gt;
 *      &lt;teamAccept repositoryAddress=&quot;https://203.0.113.10:9443/jazz&quot;
 *          userId=&quot;builduser&quot;
 *          password=&quot;pwd&quot;
 *          workspaceUUID=&quot;theWorkspaceId&quot;
 *          changeSetFile=&quot;check_arch_project/testing/accepted.txt&quot;
 *          /&gt;
 *    &lt;/target&gt;
 * </pre>
 * <pre>
 *    &lt;taskdef name=&quot;teamAccept&quot; classname=&quot;com.ibm.team.build.ant.task.TeamAcceptTask&quot;/&gt;
 *    &lt;target name=&quot;test&quot;&gt;
 *      &lt;teamAccept repositoryAddress=&quot;https://203.0.113.10:9443/jazz&quot;
 *          userId=&quot;builduser&quot;
 *          password=&quot;pwd&quot;
 *          buildResultUUID=&quot;theBuildResult&quot;
 *          snapshotUUIDProperty=&quot;snapshotUUID&quot;
 *          workspaceName=&quot;The Workspace&quot;
 *          snapshotName=&quot;My Snapshot&quot;
 *          changeSetFile=&quot;theAcceptedFile.txt&quot;/&gt;
 *    &lt;/target&gt;
 * </pre>
 * <pre>
 *    &lt;taskdef name=&quot;teamAccept&quot; classname=&quot;com.ibm.team.build.ant.task.TeamAcceptTask&quot;/&gt;
 *    &lt;target name=&quot;test&quot;&gt;
 *      &lt;teamAccept repositoryAddress=&quot;https://203.0.113.10:9443/jazz&quot;
 *          userId=&quot;builduser&quot;
 *          password=&quot;pwd&quot;
 *          workspaceName=&quot;The Workspace&quot;
 *          changesAcceptedProperty=&quot;changesAccepted&quot;/&gt;
 *    &lt;/target&gt;
 * </pre>
 * </p>
 */
public final class TeamAcceptTask extends AbstractTeamBuildTask {
	
	/**
	 * An optional attribute specifying the UUID of the build result to be associated 
	 * with the snapshot. 
     * 
     */
	public static final String BUILD_RESULT_UUID = "buildResultUUID"; //$NON-NLS-1$
	
	/**
	 * The workspace name (which must be unique).  Mandatory attribute unless
	 * {@link #WORKSPACE_UUID workspaceUUID} is set.
	 */
	public static final String WORKSPACE_NAME = "workspaceName"; //$NON-NLS-1$
	
	/**
	 * The UUID of the workspace. This attribute is
	 * required if the {@link #WORKSPACE_NAME workspaceName} attribute is not set.
	 */
	public static final String WORKSPACE_UUID = "workspaceUUID"; //$NON-NLS-1$
	
	/**
	 * Optional attribute.  The file location to store the change sets that 
	 * were accepted (in {@link Serializable} format)
	 */
	public static final String CHANGE_SET_FILE = "changeSetFile"; //$NON-NLS-1$
	
	/**
	 * Optional attribute.  The name of the snapshot to create
	 */
	public static final String SNAPSHOT_NAME = "snapshotName"; //$NON-NLS-1$

	/**
	 * Optional attribute.  The Ant property name that will hold the UUID
	 * of the snapshot created (may be null - if null then the snapshot
	 * UUID will not be stored)
	 */
	public static final String SNAPSHOT_UUID_PROPERTY = "snapshotUUIDProperty"; //$NON-NLS-1$

	/**
	 * Optional attribute.  The Ant property name to save the number of changes
	 * accepted.
	 */
	public static final String CHANGES_ACCEPTED_PROPERTY = "changesAcceptedProperty"; //$NON-NLS-1$
	
    /**
     * The custom iteration reference path (optional).
     * This property is optional, and is used to publish the snapshot to the
     * given custom iteration reference path.
     */
	public static final String CUSTOM_ITERATION_PROPERTY = "customIteration"; //$NON-NLS-1$
		
	/**
	 * The workspace name for the workspace to accept into
	 */
	private String fWorkspaceName;
	
	/**
	 * This is the alternative to fWorkspaceName, and validateAttribute requires exactly one of the
	 * two.
	 */
	private String fWorkspaceUUID;
	/**
	 * The optional file to save "accept changes" 
	 */
	private File fChangeSetFile;
	
	/**
	 * The name of the snapshot to be created
	 */
	private String fSnapshotName;
	
    // ant property where to place the snapshot UUID back into
    private String fSnapshotUUIDProperty;
    
    /**
     * When this is set, a created snapshot is added to this build result as a contribution and
     * associated with it.
     */
    private String fBuildResultUUID;
    
    /**
     * This names the Ant property for the accepted-change count. The property is set only when the
     * count is above zero.
     */
    private String fChangesAcceptedProperty;
    
    /** The custom iteration reference path. */
    private String fCustomIteration;
    
	/* (non-Javadoc)
	 * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#collectAntAttributes(java.util.List)
	 */
	protected void collectAntAttributes (List antAttributes) {
		// Neither workspace attribute is marked required here. validateAttribute enforces that
		// exactly one of them is present.
		antAttributes.add(new AbstractTeamBuildTask.AntAttribute(  WORKSPACE_NAME, fWorkspaceName, false ));
		antAttributes.add(new AbstractTeamBuildTask.UUIDAntAttribute( WORKSPACE_UUID, fWorkspaceUUID, false));		
		antAttributes.add(new AbstractTeamBuildTask.FileAntAttribute(  CHANGE_SET_FILE, fChangeSetFile, false, false ));
		antAttributes.add(new AbstractTeamBuildTask.AntAttribute( SNAPSHOT_NAME, fSnapshotName, false ));
		antAttributes.add(new AbstractTeamBuildTask.AntAttribute( SNAPSHOT_UUID_PROPERTY, fSnapshotUUIDProperty, false ));
		antAttributes.add(new AbstractTeamBuildTask.AntAttribute( CHANGES_ACCEPTED_PROPERTY, fChangesAcceptedProperty, false ));
		// Validating this attribute triggers the repository checks in
		// validateOKToAddSnapshotContribution.
		antAttributes.add(new UUIDAntAttribute( BUILD_RESULT_UUID, fBuildResultUUID, false ));
		antAttributes.add(new AbstractTeamBuildTask.AntAttribute( CUSTOM_ITERATION_PROPERTY, fCustomIteration, false ));
	}
    
	/* (non-Javadoc)
	 * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#doExecute()
	 */
	protected void doExecute() throws Exception {
		// against what workspace to accept?
		// this will be the workspace passed in as an attribute
		ITeamRepository teamRepository = getTeamRepository();
		// Both the UUID and the name are passed on, and validation has left only one of them
		// non-null.
		BuildWorkspaceDescriptor buildWorkspace = new BuildWorkspaceDescriptor(teamRepository, fWorkspaceUUID, fWorkspaceName);

		// perform the accept
		AcceptReport result = SourceControlUtility.acceptAllIncoming(getRepositoryManager(), buildWorkspace, fSnapshotName, getProgressMonitor());
		
		// The change sets are read once and reused for the verbose count and for the serialized
		// file.
		IChangeSetHandle[] changeSetHandles = result.getAcceptChangeSets();
		
		// log some counting information if necessary
		if (isVerbose()) {
			log(NLS.bind(AntMessages.TeamAcceptTask_ACCEPTED_CHANGE_SETS, Integer.valueOf(changeSetHandles.length)));
			log(NLS.bind(AntMessages.TeamAcceptTask_DISCARDED_CHANGE_SETS, Integer.valueOf(result.getDiscardChangeSets().length)));
			log(NLS.bind(AntMessages.TeamAcceptTask_NEW_COMPONENTS, Integer.valueOf(result.getComponentAdds().length)));
			log(NLS.bind(AntMessages.TeamAcceptTask_DROPPED_COMPONENTS, Integer.valueOf(result.getComponentRemovals().length)));
			// The snapshot is null when none was created, so it is checked before its name is
			// read.
			if (result.getSnapshot() != null) {
				log(NLS.bind(AntMessages.TeamAcceptTask_CREATED_SNAPSHOT, result.getSnapshot().getName()));
			}
		}
		
		// serialize the change sets if requested
		if (fChangeSetFile != null) {
			// The change sets are stored with the workspace handle so a reader knows which
			// workspace they were accepted into.
			ChangeSetInfo acceptedInfo = new ChangeSetInfo(changeSetHandles, buildWorkspace.getWorkspaceHandle());
			acceptedInfo.serialize(fChangeSetFile);
			
			if (isVerbose()) {
				log(NLS.bind(AntMessages.TeamAcceptTask_CHANGE_SETS_SERIALIZED, fChangeSetFile.getAbsolutePath()));
			}
		}
		
		// save out the number of changes accepted in an ant property
		if (fChangesAcceptedProperty != null) {
			int changesAccepted = result.getChangesAcceptedCount();
			// A count of zero leaves the property unset, so a build script can use if or unless to
			// test whether anything was accepted.
			if (changesAccepted > 0) {
				getProject().setProperty(fChangesAcceptedProperty, String.valueOf(changesAccepted));
			}
		}

		// associate a snapshot if one has been created
		IBaselineSet newSnapshot = result.getSnapshot();
		// Without a snapshot, neither the build result nor the snapshot UUID property is touched.
		if (newSnapshot != null) {
			if (fBuildResultUUID != null){
				// The contribution is added first, and the snapshot is then linked to the result
				// and the iteration, in the same order as SnapshotPublisherTask.
				addSnapshotContribution(newSnapshot);
				IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
						UUID.valueOf(fBuildResultUUID),
						null);
				
		    	SourceControlUtility.associateBuildResultToSnapshot(teamRepository, newSnapshot, buildResultHandle,  null, getProgressMonitor());
		    	SourceControlUtility.associateIterationToSnapshot(teamRepository, newSnapshot, buildResultHandle,  fCustomIteration, null, getProgressMonitor());
			}
			
			// This is set independently of the build result, so the UUID is available even when no
			// result was given.
			if(fSnapshotUUIDProperty!=null){
				getProject().setProperty(fSnapshotUUIDProperty, newSnapshot.getItemId().getUuidValue());
			}
		}
	}
	
    /**
     * Check to make sure ok to add a snapshot contribution to this build result
     * @throws AbstractTeamBuildTask.IllegalAntAttributeException
     * @throws TeamRepositoryException
     */
    private void validateOKToAddSnapshotContribution()
            throws AbstractTeamBuildTask.IllegalAntAttributeException, TeamRepositoryException {
        // All checks below apply only when a build result UUID was given.
        if (fBuildResultUUID!=null) {
        	if (fSnapshotName == null) {
            	// Log a warning and then return as we can't add a snapshot contribution
            	// without a name for it. 
    			log(AntMessages.TeamAcceptTask_SNAPSHOT_NAME_MUST_BE_SET, Project.MSG_WARN);    			
        		// A missing snapshot name only logs a warning, and the remaining checks on the
        		// build result are skipped.
        		return;
        	}
        	UUID buildResultUuid = null;
        	try {
        	buildResultUuid = UUID.valueOf( fBuildResultUUID );
        	}
        	catch (IllegalArgumentException e) {
                // A malformed UUID is reported as an attribute error naming the value, rather than
                // as a bare IllegalArgumentException.
                throw new AbstractTeamBuildTask.IllegalAntAttributeException(
                		NLS.bind(AntMessages.TeamAcceptTask_NOT_VALID_BUILD_RESULT_ID, fBuildResultUUID), e);
        	}
            IItem buildResult = null;
            IBuildResultHandle buildResultHandle = 
            	(IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
            			buildResultUuid, 
            			null );
	        try {
                // REFRESH fetches the current state, so the type and contribution checks see what
                // the repository holds.
                buildResult = getTeamRepository().itemManager().fetchCompleteItem( buildResultHandle,
                		IItemManager.REFRESH, getProgressMonitor() );
            } catch (ItemNotFoundException ex) {
                throw new AbstractTeamBuildTask.IllegalAntAttributeException(NLS.bind(
                        AntMessages.TeamAcceptTask_BUILD_RESULT_NOT_FOUND, fBuildResultUUID), ex);
            }
	        // This rejects a UUID that names an item other than a build result, and the message
	        // includes that item's type name.
	        if( !( buildResult instanceof IBuildResult ) ) {
	            throw new AbstractTeamBuildTask.IllegalAntAttributeException(NLS.bind(
                    AntMessages.TeamAcceptTask_WRONG_ITEM_TYPE_BUILD_RESULT, 
                    fBuildResultUUID, buildResult.getItemType().getName()));
	        }
	        
            // check for existing snapshot contribution(s) on the build result
            IBuildResultContribution[] currContributions = getTeamBuildClient().getBuildResultContributions(buildResultHandle, "buildSnapshot", getProgressMonitor()); //$NON-NLS-1$
            // Any existing buildSnapshot contribution rejects the attribute, because this task
            // only adds a contribution and never replaces one.
            if (currContributions.length > 0) {
                // error, we cannot have multiple snapshot contributions on the build result
                throw new AbstractTeamBuildTask.IllegalAntAttributeException(NLS.bind(
                        AntMessages.TeamAcceptTask_MULTIPLE_SNAPSHOTS_NOT_ALLOWED, fBuildResultUUID));   
            }
        } 
    }	   

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#validateAttribute(com.ibm.team.build.ant.task.AbstractTeamBuildTask.AntAttribute)
	 */
	protected void validateAttribute( AntAttribute theAttribute )
			throws com.ibm.team.build.ant.task.AbstractTeamBuildTask.IllegalAntAttributeException {
		// exactly one of workspaceName / workspaceUUID must be set
		if (isAttribute( theAttribute, WORKSPACE_NAME)
				|| isAttribute( theAttribute, WORKSPACE_UUID))
		{
			// This runs whenever either workspace attribute is validated, so the error appears
			// whichever of the two is processed first.
			if (fWorkspaceName != null 
					&& fWorkspaceUUID != null)
			{
				throw new com.ibm.team.build.ant.task.AbstractTeamBuildTask.IllegalAntAttributeException(
						NLS.bind( 
								AntMessages.TeamFetchTask_ILLEGAL_TO_SPECIFY_WORKSPACE_NAME_AND_UUID, 
								new String[] {WORKSPACE_NAME, WORKSPACE_UUID} ) );
			}
			if (fWorkspaceName == null 
					&& fWorkspaceUUID == null){
				throw new com.ibm.team.build.ant.task.AbstractTeamBuildTask.IllegalAntAttributeException(
						NLS.bind( 
								AntMessages.TeamFetchTask_WORKSPACE_REQUIRED, 
								new String[] {WORKSPACE_NAME, WORKSPACE_UUID} ) );
			}
		}
		if (isAttribute( theAttribute, BUILD_RESULT_UUID)) {
			try {
				validateOKToAddSnapshotContribution();
			} catch (TeamRepositoryException e) {
				// validateAttribute may only declare IllegalAntAttributeException, so repository
				// errors are rethrown as BuildException.
				throw new BuildException(e);
			}
		}
		// The checks specific to this task run before the superclass's checks for the same
		// attribute.
		super.validateAttribute( theAttribute );
	}

    /**
     * Add the snapshot contribution to the build result
   	 * @param newSnapshot  the newly created snapshot
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    private void addSnapshotContribution(IBaselineSet newSnapshot)
            throws IllegalArgumentException, TeamRepositoryException {
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
				UUID.valueOf(fBuildResultUUID),
            		null);

        // add a snapshot contribution to the build result
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        // This is the same type ID that validation looks up, so a second run against this result
        // is rejected.
        contribution.setExtendedContributionTypeId("buildSnapshot"); //$NON-NLS-1$
        // we don't allow a snapshot contribution to be a primary contribution of a build result
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(NLS.bind(AntMessages.TeamAcceptTask_SNAPSHOT_CONTRIBUTION_LABEL, newSnapshot.getName()));
        contribution.setExtendedContribution(newSnapshot);
	    getTeamBuildClient().addBuildResultContribution(buildResultHandle, contribution, getProgressMonitor());
	}
	
	/**
	 * Accessor that sets the workspace name for incoming changes
	 * 
	 * @param workspaceName
	 *            The name of the workspace that will be accepted into (must be unique)
	 */
	public void setWorkspaceName(String workspaceName) {
		fWorkspaceName = workspaceName;
	}
	
	/**
	 * Specify the file name to keep the Serializable form of accepted change sets
	 * 
	 * @param changeSetFile
	 *         The location to save the {@link Serializable} form of the change sets
	 *         accepted 
	 */
	public void setChangeSetFile(File changeSetFile) {
		fChangeSetFile = changeSetFile;
	}
	
	/**
	 * The name that the snapshot created for this build result should be
	 * labeled with
	 * 
	 * @param snapshotName
	 *            The name for the snapshot
	 */
	public void setSnapshotName(String snapshotName) {
		this.fSnapshotName = snapshotName;
	}
	
	/**
	 * Set the Ant property name that will be used to set the snapshot UUID generated 
	 * from this task
	 * 
	 * @param antProperty
	 *            The name of the Ant property to set the snapshot UUID value in
	 */
	public void setSnapshotUUIDProperty(String antProperty) {
		fSnapshotUUIDProperty = antProperty;
	}
	
	/**
	 * Set the UUID of the build result
	 * 
	 * @param buildResultUUID
	 */
	public void setBuildResultUUID(String buildResultUUID) {
		fBuildResultUUID = buildResultUUID;
	}

	/**
	 * Set the Ant property to store the number of changes accepted
	 * 
	 * @param changesAcceptedProperty
	 */
	public void setChangesAcceptedProperty(String changesAcceptedProperty) {
		this.fChangesAcceptedProperty = changesAcceptedProperty;
	}

	/**
	 * @param workspaceUUID the workspaceUUID to set
	 */
	public void setWorkspaceUUID(String workspaceUUID) {
		fWorkspaceUUID = workspaceUUID;
	}
	
	/**
	 * This is passed unchanged to associateIterationToSnapshot and is used only when a build
	 * result UUID is set.
	 */
	public void setCustomIteration(String customIteration) {
		this.fCustomIteration = customIteration;
	}
}
