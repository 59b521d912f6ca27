/*
 * Declares the cluster membership operations that the REST and details services call: adding
 * members, listing them, reporting this node's ID, deleting inactive nodes and querying node
 * state.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;

import java.util.List;

public interface IClusterMemberService {

	public void addClusterMemberEventually(String ipOrHostName);

	public String addClusterMember(String iporHostName)
			throws TeamRepositoryException;

	public ClusterMemberDTO[] getClusterMembers()
			throws TeamRepositoryException;

	/**
	 * @return The humanReadable node ID of the node reporting to the registry.
	 */
	public String getNodeId();

	/**
	 * The status and state types are fully qualified because they belong to another interface that
	 * has this one's simple name.
	 */
	public com.ibm.team.jfs.app.distributed.members.IClusterMemberService.NodeDeleteStatus deleteInactiveNode(String nodeId) throws TeamRepositoryException ;

	public boolean getIsInCluster();
	
	public List<String> getStaleNodes() throws TeamRepositoryException;

	public com.ibm.team.jfs.app.distributed.members.IClusterMemberService.NodeState getNodeStatus(String id) throws TeamRepositoryException;
}
