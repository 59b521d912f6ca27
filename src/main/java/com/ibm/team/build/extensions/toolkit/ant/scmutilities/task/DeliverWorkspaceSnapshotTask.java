/*
 * Resolves a repository workspace by UUID, picks a target stream, compares the two, logs what
 * differs and delivers the workspace's outgoing baselines to that stream. The UUID comes from the
 * task attribute, or from the Ant project property when the attribute is null. The stream is found
 * by exact name when one is given, otherwise it is the workspace's default deliver flow target.
 * The repo, wsManager, wsConnection and syncReport fields are filled in that order within
 * doProcess, and the comparison has to come before the delivery because delivery is handed the
 * same sync report.
 */
package com.ibm.team.build.extensions.toolkit.ant.scmutilities.task;

import com.ibm.team.build.extensions.client.util.SCMBaseline;
import com.ibm.team.build.extensions.client.util.SCMProperties;
import com.ibm.team.build.extensions.client.util.SCMWorkspace;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.Collections;
import java.util.List;

import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.NullProgressMonitor;

/*******************************************************************************
 * Delivers the outgoing baselines of a workspace to a stream, either the
 * named stream or the workspace's default deliver flow target.
 ******************************************************************************/
@SuppressWarnings("rawtypes")
public class DeliverWorkspaceSnapshotTask extends AbstractExtensionsTeamTask implements IDebugAnt {
	
	/**
	 * The BASELINE and SNAPSHOT patterns take one of the direction messages below as their first
	 * binding, then the workspace name, then a count.
	 */
	private static final String MSG_BASELINE            = Common.COMMON_STATUS_SNAPSHOT_BASELINES;
	private static final String MSG_BSL_INCOMING        = Common.COMMON_STATUS_SNAPSHOT_BASELINES_INCOMING;
	private static final String MSG_BSL_OUTGOING        = Common.COMMON_STATUS_SNAPSHOT_BASELINES_OUTGOING;
	private static final String MSG_SNAPSHOT            = Common.COMMON_STATUS_SNAPSHOT_CHANGESETS;
	private static final String MSG_SNP_INCOMING        = Common.COMMON_STATUS_SNAPSHOT_CHANGESETS_INCOMING;
	private static final String MSG_SNP_OUTGOING        = Common.COMMON_STATUS_SNAPSHOT_CHANGESETS_OUTGOING;

	/**
	 * Set by the comparison in doProcess, then read for the counts, the baseline names and the
	 * delivery itself.
	 */
	private IChangeHistorySyncReport	syncReport;
	private ITeamRepository				repo;             //  Repository
	private IWorkspaceConnection        wsConnection;     //  Workspace connection
	private IWorkspaceManager   		wsManager;        //  SCM workspace manager

	private NullProgressMonitor			monitor;
	private DebuggerAnt					dbg;
	private String 						simpleName;

	//  User properties
	private String streamName;                //  Stream's name
	/**
	 * Only a null value triggers the fallback to the project property in doProcess.
	 */
	private String workspaceUUID;             //  Workspace UUID
	
    /**************************************************************************
     * Compares the workspace with the target stream, logs the incoming and
     * outgoing baselines and change sets, and delivers the outgoing baselines.
     *  
     * @throws  TeamRepositoryException
     **************************************************************************/
    @Override
	protected void doProcess() throws TeamRepositoryException {
		if(dbg.isFlow()) Debug.enter(dbg, simpleName);

		//  Validate - Input properties
		if(workspaceUUID == null) workspaceUUID = getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);
		// Runs after the fallback, so a missing attribute with no property, or a blank value from
		// either source, all end here.
		if(!Verification.isNonBlank(workspaceUUID)) {
			throw new TeamRepositoryException(Common.COMMON_REQUIRED_WORKSPACEUUID);
		}
		
		//  Step - Get the Workspace details
		repo            		= getTeamRepository();                      //  Repository
		wsManager       		= SCMPlatform.getWorkspaceManager(repo);    //  Workspace manager
		// The source workspace is looked up by UUID and its connection is kept for the comparison
		// and the delivery.
		wsConnection    		= SCMWorkspace.getWorkspaceConnectionByUUID(repo, workspaceUUID, monitor, dbg);        //  Workplace
		IWorkspaceConnection streamWorkspaceConnection = null;
		// A non-blank stream name takes precedence over the default deliver flow.
		if(Verification.isNonBlank(streamName)) {
		    //  Search streams by exact name
		    IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
		    criteria.setExactName(streamName);
		    // Integer.MAX_VALUE as the result limit returns every match, so the uniqueness check
		    // below sees the full count.
		    List<IWorkspaceHandle> streamWorkspaceHandles = wsManager.findWorkspaces(criteria, Integer.MAX_VALUE, monitor);
		    // No stream with that exact name fails with the name in the message.
		    if(streamWorkspaceHandles.size() == 0) {
		        throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_STREAMNAME, streamName));
		    }
		    // Duplicates fail too: two streams with the same name report the name and a count of
		    // 2.
		    if(streamWorkspaceHandles.size() > 1) {
		        throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTUNIQUE_STREAMNAME, streamName, streamWorkspaceHandles.size()));
		    }
	        // Exactly one handle is left at this point.
	        IWorkspaceHandle streamWorkspaceHandle = streamWorkspaceHandles.get(0);
	        IWorkspace streamWorkspace = SCMWorkspace.getWorkspace(repo, streamWorkspaceHandle, monitor, dbg);
	        streamWorkspaceConnection = wsManager.getWorkspaceConnection(streamWorkspace, monitor);
		} else {
		    // Without a stream name, the target is the node of the workspace's default deliver
		    // flow.
		    IFlowNodeHandle flowNodeHandle = wsConnection.getFlowTable().getDefaultDeliverFlow().getFlowNode();
		    // The flow node must be a workspace handle; a null node or another kind of flow node
		    // fails with the default-flow error.
		    if(flowNodeHandle == null || !(flowNodeHandle instanceof IWorkspaceHandle)) {
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_DEFAULTFLOW);
		    }
		    IWorkspace streamWorkspace = SCMWorkspace.getWorkspace(repo, (IWorkspaceHandle)flowNodeHandle, monitor, dbg);
            streamWorkspaceConnection = wsManager.getWorkspaceConnection(streamWorkspace, monitor);
		}
		
		//  Step - Compare the workspace with the stream
		syncReport = wsConnection.compareTo(streamWorkspaceConnection, 1, Collections.EMPTY_LIST, monitor);
		// Logs four counts from the report: outgoing and incoming baselines, then outgoing and
		// incoming change sets, each with the workspace name.
		log(NLS.bind(MSG_BASELINE,
				MSG_BSL_OUTGOING,
				wsConnection.getName(),
				syncReport.outgoingBaselines().size()), Project.MSG_INFO);
		log(NLS.bind(MSG_BASELINE,
				MSG_BSL_INCOMING,
				wsConnection.getName(),
				syncReport.incomingBaselines().size()), Project.MSG_INFO);
		log(NLS.bind(MSG_SNAPSHOT,
				MSG_SNP_OUTGOING,
				wsConnection.getName(),
				syncReport.outgoingChangeSets().size()), Project.MSG_INFO);
		log(NLS.bind(MSG_SNAPSHOT,
		        MSG_SNP_INCOMING,
		        wsConnection.getName(),
		        syncReport.incomingChangeSets().size()), Project.MSG_INFO);
		// This loop only logs; entries that are not baseline handles are skipped, and each
		// remaining one costs a fetch to read its name. The delivery after the loop still passes
		// the report's whole outgoing baseline list.
		for(Object obj : syncReport.outgoingBaselines()) {
		    if(!(obj instanceof IBaselineHandle)) continue;
		    IBaseline baseline = SCMBaseline.getBaseline(repo, (IBaselineHandle)obj, dbg);
            log(NLS.bind(Common.COMMON_STATUS_DELIVERING_BASELINE, baseline.getName()), Project.MSG_INFO);
		}

        //  Step - Deliver the changes to the flow target
		wsConnection.deliver(streamWorkspaceConnection, syncReport, syncReport.outgoingBaselines(), Collections.EMPTY_LIST, monitor);
		// Reached only when the delivery returns without throwing.
		if(dbg.isFlow()) Debug.leave(dbg, simpleName);
		
	}           // End "{}" doProcess ()
	
	/**
	 * Returns the name as set; a null or blank value means the default deliver flow is used.
	 */
	protected final String getStreamName() {
		return this.streamName;
	}
	
	/**************************************************************************
     * Set the input stream name
     * 
     * @param   streamName
     **************************************************************************/
	public final void setStreamName(String streamName) {
		// The name is matched exactly against stream names when doProcess runs.
		this.streamName = streamName;
		// The new value is traced only when flow debugging is on.
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.streamName);
	}
	
	/**************************************************************************
     * Get the input workspace UUID
     * 
     * @return  workspaceUUID
     **************************************************************************/
	protected final String getWorkspaceUUID() {
		return this.workspaceUUID;
	}
	
	/**************************************************************************
     * Set the input workspace UUID
     * 
     * @param   workspaceUUID
     **************************************************************************/
	public final void setWorkspaceUUID(String workspaceUUID) {
		// Any non-null value, even a blank one, suppresses the project property fallback, so a
		// blank value fails validation instead of using the property.
		this.workspaceUUID = workspaceUUID;
		if(dbg.isFlow()) Debug.inout(dbg, simpleName, new MethodName() {}.getName(), this.workspaceUUID);
	}
	
}       // End "class" DeliverWorkspaceSnapshotTask
