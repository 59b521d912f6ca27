/*
 * Declares the modelled REST interface for listing cluster members, fetching one node's details,
 * asking about cluster membership and node status, and deleting an inactive node. Calls aimed at a
 * single node receive that node's id through ParamsID.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.distributed.AllowProxyingToClusterNodes;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;
import com.ibm.team.repository.service.internal.dto.ClusterMemberInfoDTO;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

public interface IClusterMemberRestService extends ITeamModelledRestService {

	/**
	 * Parameter wrapper whose single public id field names the node that postDeleteInactiveNode
	 * and getNodeStatus act on.
	 */
	public final static class ParamsID implements IParameterWrapper {
		public String id;
	}

	public StatusDTO[] postDeleteInactiveNode(ParamsID id)
			throws TeamRepositoryException;

	public ClusterMemberDTO[] getClusterMembers() throws TeamRepositoryException;

	/**
	 * Get a subset of the known information about the running cluster node
	 */
	@AllowProxyingToClusterNodes
	public ClusterMemberInfoDTO getClusterMemberInfo();
	
    public Boolean getIsInCluster() throws TeamRepositoryException;
    
    public final static String CNODE_ID_PARAM= "humanReadableNodeId"; //$NON-NLS-1$
	/**
	 * Returns the node's state as its integer ordinal rather than as the enum.
	 */
	Integer getNodeStatus(ParamsID id)
			throws TeamRepositoryException;
}
