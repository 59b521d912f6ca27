/*
 * Runs a cluster-health diagnostic that writes a status of "OK", "WARN" or "ERROR" and a localized
 * description into the result working copy. The checks run in a fixed order: cluster membership,
 * then the member list, inactive nodes, stale nodes, the MQTT broker connection and the callback
 * monitoring counters. Each failing check sets its result and returns at once, so later checks
 * never run. Only a run that passes every check reaches the final "OK".
 */
package com.ibm.team.repository.service.mqtt.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.internal.distributed.IClusterMemberService;
import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;
import com.ibm.team.repository.service.mqtt.nls.Messages;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Diagnostic to verify cluster state
 * 
 * 
 */
public class ClusterDiagnostic extends AbstractDiagnostic {
	/**
	 * Returned by getId to identify this diagnostic.
	 */
	public static final String ID = "com.ibm.team.repository.service.clustering.ClusterDiagnostic";

	@Override
	protected void executeTest(IDiagnosticTestResult resultWorkingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		// A cancelled monitor ends the test without setting any status on the result.
		if (monitor.isCanceled()) {
			return;
		}
		IDistributedOperationService dos = getService(IDistributedOperationService.class);
		// A server outside a cluster has nothing to verify, so it reports "OK" and skips all the
		// cluster checks.
		if (!dos.isInCluster()) {
			resultWorkingCopy.setStatus("OK");
			resultWorkingCopy.setLongStatusDescription(Messages.getClientString("ClusterDiagnostic.NotInCluster"));
			return;
		}
		
		IClusterMemberService service = getService(IClusterMemberService.class);
		ClusterMemberDTO[] result = service.getClusterMembers();
		// Verify information
		if(result == null || result.length == 0) {
			// A cluster with no members at all, whether the array is null or empty, counts as an
			// error.
			resultWorkingCopy.setStatus("ERROR");
			resultWorkingCopy.setLongStatusDescription(Messages.getClientString("ClusterDiagnostic.NoClusterMembers"));
			return;
		}
		// We have some members; are they all active?
		boolean areThereInActiveNodes = false;
		// The loop stops at the first member with status 0, because one inactive node is enough to
		// report "ERROR".
		for(int i = 0; i < result.length; i++) {
			int status = result[i].getNodeStatus();
			// A node status of 0 marks an inactive node
			if(status == 0) {
				areThereInActiveNodes = true;
				break;
			}
		}
		if(areThereInActiveNodes) {
			resultWorkingCopy.setStatus("ERROR");
			resultWorkingCopy.setLongStatusDescription(Messages.getClientString("ClusterDiagnostic.NodesDown"));
			return;			
		}
		// Are there any stale nodes?
		List<String> staleNodes = service.getStaleNodes();
		// Stale nodes are reported only as a warning, after every member has been found active.
		if(staleNodes != null && staleNodes.size() > 0) {
			resultWorkingCopy.setStatus("WARN");
			resultWorkingCopy.setLongStatusDescription(Messages.getClientString("ClusterDiagnostic.NodesInactive"));
			return;			
		}
		// Test the mqtt connection
		IDebugMqttService mqttService = getService(IDebugMqttService.class);
		boolean isConnected = mqttService.isConnectedToBroker();
		if(!isConnected) {
			resultWorkingCopy.setStatus("ERROR");
			// The node id from the cluster member service is bound into the message that names the
			// disconnected node.
			resultWorkingCopy.setLongStatusDescription(NLS.bind(Messages.getClientString("ClusterDiagnostic.NoMqttBroker"), service.getNodeId()));
			return;						
		}
		// Are we messing up badly on callback costs?
		IStatus countersStatus = mqttService.getMonitoringCounters();
		if(!countersStatus.isOK()) {
			// An ERROR severity maps to "ERROR". Any other non-OK severity maps to "WARN". The
			// status message is bound into the description.
			resultWorkingCopy.setStatus(countersStatus.getSeverity() == IStatus.ERROR ? "ERROR" : "WARN");
			resultWorkingCopy.setLongStatusDescription(
					NLS.bind(Messages.getClientString("ClusterDiagnostic.Slow.Expl"), countersStatus.getMessage()));
			return;									
		}		
		
		// If we got this far then everything seems okay
		resultWorkingCopy.setStatus("OK");
		resultWorkingCopy.setLongStatusDescription(Messages.getClientString("ClusterDiagnostic.OK"));
	}

	@Override
	public String getId() {
		return ID;
	}

}
