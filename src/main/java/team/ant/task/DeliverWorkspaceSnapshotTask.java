/*
 * Delivers a workspace's outgoing baselines to a stream. The workspace comes from the
 * workspaceUUID attribute or, failing that, the project's SCM workspace UUID property. The target
 * is the stream named by streamName, which must match exactly one stream, or otherwise the
 * workspace's default deliver flow target. The two are compared into a sync report, incoming and
 * outgoing counts are logged, and each outgoing baseline is named before delivery.
 */
package team.ant.task;

import com.ibm.team.build.extensions.client.util.SCMBaseline;
import com.ibm.team.build.extensions.client.util.SCMProperties;
import com.ibm.team.build.extensions.client.util.SCMWorkspace;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTeamTask;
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

import org.eclipse.core.runtime.NullProgressMonitor;

public class DeliverWorkspaceSnapshotTask extends AbstractExtensionsTeamTask implements IDebugAnt {

    /**
     * Each message template is filled with a direction key (incoming or outgoing), the workspace
     * name and a count.
     */
    private static final String MSG_BASELINE = Common.COMMON_STATUS_SNAPSHOT_BASELINES;
    private static final String MSG_BSL_INCOMING = Common.COMMON_STATUS_SNAPSHOT_BASELINES_INCOMING;
    private static final String MSG_BSL_OUTGOING = Common.COMMON_STATUS_SNAPSHOT_BASELINES_OUTGOING;
    private static final String MSG_SNAPSHOT = Common.COMMON_STATUS_SNAPSHOT_CHANGESETS;
    private static final String MSG_SNP_INCOMING = Common.COMMON_STATUS_SNAPSHOT_CHANGESETS_INCOMING;
    private static final String MSG_SNP_OUTGOING = Common.COMMON_STATUS_SNAPSHOT_CHANGESETS_OUTGOING;

    /**
     * Set during doProcess; the sync report is needed both for logging and for the deliver call.
     */
    private IChangeHistorySyncReport syncReport;
    private ITeamRepository repo;
    private IWorkspaceConnection wsConnection;
    private IWorkspaceManager wsManager;
    private NullProgressMonitor monitor;

    private String streamName;
    private String workspaceUUID;

    protected void doProcess() throws TeamRepositoryException {

        if (dbg.isFlow())
            Debug.enter(dbg, new String[] { cls });

        // An attribute value takes precedence over the project property.
        if (workspaceUUID == null)
            workspaceUUID = getProject().getProperty(SCMProperties.SCM_WORKSPACE_UUID);

        // A blank UUID is rejected as well as a missing one.
        if (!Verification.isNonBlank(workspaceUUID))
            throw new TeamRepositoryException(Common.COMMON_REQUIRED_WORKSPACEUUID);

        repo = getTeamRepository();
        wsManager = SCMPlatform.getWorkspaceManager(repo);
        wsConnection = SCMWorkspace.getWorkspaceConnectionByUUID(repo, workspaceUUID, monitor, dbg);

        IWorkspaceConnection streamWorkspaceConnection = null;

        // A named stream overrides the workspace's default deliver flow.
        if (Verification.isNonBlank(streamName)) {

            // Kind 1 restricts the search to streams
            IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(1);
            criteria.setExactName(streamName);

            // Exact-name search with no result cap, so an ambiguous name is detected rather than
            // silently resolved.
            List<IWorkspaceHandle> streamWorkspaceHandles = wsManager.findWorkspaces(criteria, Integer.MAX_VALUE, monitor);

            // Exactly one match is required; zero or several abort the task.
            if (streamWorkspaceHandles.size() == 0)
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTFOUND_STREAMNAME, streamName));
            if (streamWorkspaceHandles.size() > 1)
                throw new TeamRepositoryException(NLS.bind(Common.COMMON_NOTUNIQUE_STREAMNAME, streamName, streamWorkspaceHandles.size()));

            IWorkspaceHandle streamWorkspaceHandle = (IWorkspaceHandle) streamWorkspaceHandles.get(0);
            IWorkspace streamWorkspace = SCMWorkspace.getWorkspace(repo, streamWorkspaceHandle, monitor, dbg);
            streamWorkspaceConnection = wsManager.getWorkspaceConnection(streamWorkspace, monitor);

        } else {

            // Without a stream name, the delivery target is the workspace's default deliver flow.
            IFlowNodeHandle flowNodeHandle = wsConnection.getFlowTable().getDefaultDeliverFlow().getFlowNode();

            // The flow target must be a workspace handle before it can be cast and resolved into a
            // connection.
            if (flowNodeHandle == null || !(flowNodeHandle instanceof IWorkspaceHandle))
                throw new TeamRepositoryException(Common.COMMON_REQUIRED_DEFAULTFLOW);

            IWorkspace streamWorkspace = SCMWorkspace.getWorkspace(repo, (IWorkspaceHandle) flowNodeHandle, monitor, dbg);
            streamWorkspaceConnection = wsManager.getWorkspaceConnection(streamWorkspace, monitor);
        }

        // The report lists baselines and change sets that differ between the workspace and the
        // target stream.
        syncReport = wsConnection.compareTo(streamWorkspaceConnection, 1, Collections.EMPTY_LIST, monitor);

        // All four counts are logged at Ant's info level (2).
        log(NLS.bind(MSG_BASELINE, MSG_BSL_OUTGOING, wsConnection.getName(), syncReport.outgoingBaselines().size()), 2);
        log(NLS.bind(MSG_BASELINE, MSG_BSL_INCOMING, wsConnection.getName(), syncReport.incomingBaselines().size()), 2);
        log(NLS.bind(MSG_SNAPSHOT, MSG_SNP_OUTGOING, wsConnection.getName(), syncReport.outgoingChangeSets().size()), 2);
        log(NLS.bind(MSG_SNAPSHOT, MSG_SNP_INCOMING, wsConnection.getName(), syncReport.incomingChangeSets().size()), 2);

        // Entries that are not baseline handles are skipped; each remaining one is fetched so its
        // name can be logged.
        for (Object baselineHandle : syncReport.outgoingBaselines()) {

            if (!(baselineHandle instanceof IBaselineHandle))
                continue;

            IBaseline baseline = SCMBaseline.getBaseline(repo, (IBaselineHandle) baselineHandle, dbg);
            log(NLS.bind(Common.COMMON_STATUS_DELIVERING_BASELINE, baseline.getName()), 2);
        }

        // Delivers only the outgoing baselines from the report; the empty list means no separate
        // change sets are passed.
        wsConnection.deliver(streamWorkspaceConnection, syncReport, syncReport.outgoingBaselines(), Collections.EMPTY_LIST, monitor);

        if (dbg.isFlow())
            Debug.leave(dbg, new String[] { cls });
    }

    /*
     * Ant Task getters and setters
     */

    protected final String getStreamName() {
        return streamName;
    }

    /**
     * Ant calls the setters for task attributes; each stores the value and traces it when flow
     * debugging is on.
     */
    public final void setStreamName(String streamName) {
        this.streamName = streamName;

        if (dbg.isFlow())
            Debug.inout(dbg, new String[] { cls, new MethodName() { }.getName(), this.streamName });
    }

    protected final String getWorkspaceUUID() {
        return workspaceUUID;
    }

    public final void setWorkspaceUUID(String workspaceUUID) {
        this.workspaceUUID = workspaceUUID;

        if (dbg.isFlow())
            Debug.inout(dbg, new String[] { cls, new MethodName() { }.getName(), this.workspaceUUID });
    }
}
