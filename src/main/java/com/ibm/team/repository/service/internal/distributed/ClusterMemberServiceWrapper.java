/*
 * Exposes cluster membership operations to repository callers by forwarding each call to the
 * distributed member service or data service, both looked up in activate. activate must therefore
 * run before any other method, since both delegates stay null until then. Where the delegate
 * throws DistributedOperationException, the exception is wrapped in TeamRepositoryException.
 * getClusterMembers also converts the delegate's member data into ClusterMemberDTO objects.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedDataService;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberData;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;

import java.util.ArrayList;
import java.util.List;

public class ClusterMemberServiceWrapper extends AbstractService implements IClusterMemberService {

	public ClusterMemberServiceWrapper() {
	}

	/**
	 * The full-fat cluster member service component we are wrapping here.
	 */
	private com.ibm.team.jfs.app.distributed.members.IClusterMemberService m_clusterMemberService = null;
	/**
	 * Used only by getIsInCluster; every other method goes through the member service.
	 */
	private IDistributedDataService m_distributedDataService = null;

	@Override
	protected void activate() {
		super.activate();
		m_clusterMemberService = getService(com.ibm.team.jfs.app.distributed.members.IClusterMemberService.class);
		m_distributedDataService = getService(IDistributedDataService.class);
	}

	@Override
	public void addClusterMemberEventually(String ipOrHostName) {
		// Unlike addClusterMember, no exception wrapping is done here, so the host name is handed
		// straight to the delegate.
		m_clusterMemberService.addClusterMemberEventually(ipOrHostName);
	}

	@Override
	public String addClusterMember(String iporHostName) throws TeamRepositoryException {

		try {
			return m_clusterMemberService.addClusterMember(iporHostName);
		} catch (DistributedOperationException doe) {
			throw new TeamRepositoryException(doe);
		}
	}

	@Override
	public ClusterMemberDTO[] getClusterMembers() throws TeamRepositoryException {
		try {

			// An empty array from the delegate gives an empty DTO array, not null.
			IClusterMemberData[] data = m_clusterMemberService.getClusterMembers();

			// convert to a different kind of data object

			ArrayList<ClusterMemberDTO> clusterMembers = new ArrayList<ClusterMemberDTO>();

			for (IClusterMemberData clusterMemberData : data) {

				ClusterMemberDTO dto = DtoFactory.eINSTANCE.createClusterMemberDTO();
				dto.setHumanReadableNodeId(clusterMemberData.getNodeID());
				String url = clusterMemberData.getURL();
				// A null URL is not passed to the DTO, which keeps whatever URL value a freshly
				// created DTO has.
				if (url != null) {
					dto.setUrl(url);
				}
				// The status is stored as its enum ordinal, so the first NodeStatus constant
				// becomes 0; reordering the constants changes the numbers callers receive.
				dto.setNodeStatus(clusterMemberData.getNodeStatus().ordinal());

				clusterMembers.add(dto);
			}

			// The array is sized to the list, so toArray fills it directly rather than allocating
			// a second one.
			return clusterMembers.toArray(new ClusterMemberDTO[clusterMembers.size()]);
		} catch (DistributedOperationException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public String getNodeId() {
		return m_clusterMemberService.getNodeId();
	}

	@Override
	public com.ibm.team.jfs.app.distributed.members.IClusterMemberService.NodeDeleteStatus deleteInactiveNode(String id) throws TeamRepositoryException {
		try {
			return m_clusterMemberService.deleteInactiveNode(id);
		} catch (DistributedOperationException doe) {
			throw new TeamRepositoryException(doe);
		}
	}

	@Override
	public boolean getIsInCluster() {
		// Membership is answered by the data service rather than the member service.
		return m_distributedDataService.isInCluster();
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
	public com.ibm.team.jfs.app.distributed.members.IClusterMemberService.NodeState getNodeStatus(String id) throws TeamRepositoryException {
		try {
			return m_clusterMemberService.getNodeStatus(id);
		} catch (DistributedOperationException doe) {
			throw new TeamRepositoryException(doe);
		}
	}
}
