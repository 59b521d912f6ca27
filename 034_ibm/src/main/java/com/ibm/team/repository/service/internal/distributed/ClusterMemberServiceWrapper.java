/*
 * Adapts the distributed-members IClusterMemberService, obtained in activate, to this package's
 * IClusterMemberService. Callers see TeamRepositoryException instead of
 * DistributedOperationException, and ClusterMemberDTOs instead of IClusterMemberData. Most methods
 * forward the call unchanged apart from that exception wrapping. getClusterMembers also converts
 * each record, and getIsInCluster answers without asking the delegate. The delegate field stays
 * null until activate runs.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberData;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;

import java.util.ArrayList;
import java.util.List;

public class ClusterMemberServiceWrapper extends AbstractService 
		implements IClusterMemberService{

	private com.ibm.team.jfs.app.distributed.members.IClusterMemberService m_clusterMemberService= null;
	
	@Override
	protected void activate() {
		super.activate();
		m_clusterMemberService =
				getService(com.ibm.team.jfs.app.distributed.members.IClusterMemberService.class);
	}

	@Override
	public void addClusterMemberEventually(String ipOrHostName) {
		// There is no exception wrapping here, so whatever the delegate throws reaches the caller
		// as is.
		m_clusterMemberService.addClusterMemberEventually(ipOrHostName);
	}

	@Override
	public String addClusterMember(String iporHostName)
			throws TeamRepositoryException {
		try {
			return (m_clusterMemberService.addClusterMember(iporHostName));
		} catch (DistributedOperationException doe) {
			throw new TeamRepositoryException(doe);
		}
	}

	@Override
	public ClusterMemberDTO[] getClusterMembers()
			throws TeamRepositoryException {
		try {

			IClusterMemberData[] data;
			data = m_clusterMemberService.getClusterMembers();

			ArrayList<ClusterMemberDTO> clusterMembers = new ArrayList<ClusterMemberDTO>();
			// Builds one DTO per member record, in the delegate's order; an empty member array
			// gives an empty result array.
			for (IClusterMemberData clusterMemberData : data) {
				ClusterMemberDTO dto = DtoFactory.eINSTANCE
						.createClusterMemberDTO();

				dto.setHumanReadableNodeId(clusterMemberData.getNodeID());
				String url = clusterMemberData.getURL();
				// The URL is set only when one is present, so for a member without one the DTO
				// keeps whatever url value the factory gave it.
				if (url != null) {
					dto.setUrl(url);
				}
				// Node status is sent as the NodeState ordinal, the same encoding that
				// ClusterMemberRestService.getNodeStatus returns.
				dto.setNodeStatus(clusterMemberData.getNodeStatus().ordinal());
				clusterMembers.add(dto);
			}
			return clusterMembers
					.toArray(new ClusterMemberDTO[clusterMembers.size()]);
		} catch (DistributedOperationException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public String getNodeId() {
		return m_clusterMemberService.getNodeId();
	}

	@Override
	public com.ibm.team.jfs.app.distributed.members.IClusterMemberService.NodeDeleteStatus deleteInactiveNode(String nodeId) throws TeamRepositoryException {
		try {
			return m_clusterMemberService.deleteInactiveNode(nodeId);
		} catch (DistributedOperationException doe) {
			throw new TeamRepositoryException(doe);
		}
	}

	@Override
	public boolean getIsInCluster() {
		// Answers false in every case; the delegate is never consulted.
		return false;
	}

	@Override
	public List<String> getStaleNodes() throws TeamRepositoryException {
		try {
			return m_clusterMemberService.getStaleNodes();
		} catch (DistributedOperationException doe) {
			throw new TeamRepositoryException(doe);
		}
	}

	@Override
	public com.ibm.team.jfs.app.distributed.members.IClusterMemberService.NodeState getNodeStatus(String nodeid) throws TeamRepositoryException {
		try {
			return m_clusterMemberService.getNodeStatus(nodeid);
		} catch (DistributedOperationException doe) {
			throw new TeamRepositoryException(doe);
		}
	}
}
