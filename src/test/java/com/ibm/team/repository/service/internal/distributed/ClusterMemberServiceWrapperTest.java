package com.ibm.team.repository.service.internal.distributed;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.jfs.app.distributed.IDistributedDataService;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberData;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberService.NodeState;
import com.ibm.team.repository.service.internal.dto.ClusterMemberDTO;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The repository's cluster member service lists the members of the jfs registry as DTOs: the node
 * id, the address and the state's ordinal, in the registry's order.
 */
public class ClusterMemberServiceWrapperTest {

	@Test
	public void listsTheRegistryMembersAsDtos() throws Exception {
		com.ibm.team.jfs.app.distributed.members.IClusterMemberService registry =
				mock(com.ibm.team.jfs.app.distributed.members.IClusterMemberService.class);
		IClusterMemberData[] registered = new IClusterMemberData[] {
				member("node1", "https://host1:9443/jts", NodeState.ACTIVE), //$NON-NLS-1$ //$NON-NLS-2$
				member("node2", "https://host2:9443/jts", NodeState.STALE) }; //$NON-NLS-1$ //$NON-NLS-2$
		when(registry.getClusterMembers()).thenReturn(registered);
		Map<String, Object> services = new HashMap<String, Object>();
		services.put(com.ibm.team.jfs.app.distributed.members.IClusterMemberService.class.getName(), registry);
		services.put(IDistributedDataService.class.getName(), mock(IDistributedDataService.class));
		ClusterMemberServiceWrapper service = new ClusterMemberServiceWrapper();
		service.bindRequiredServices(services);

		ClusterMemberDTO[] members = service.getClusterMembers();

		assertEquals(2, members.length);
		assertEquals("node1", members[0].getHumanReadableNodeId()); //$NON-NLS-1$
		assertEquals("https://host1:9443/jts", members[0].getUrl()); //$NON-NLS-1$
		assertEquals(NodeState.ACTIVE.ordinal(), members[0].getNodeStatus());
		assertEquals("node2", members[1].getHumanReadableNodeId()); //$NON-NLS-1$
		assertEquals(NodeState.STALE.ordinal(), members[1].getNodeStatus());
	}

	private static IClusterMemberData member(String nodeId, String url, NodeState state) {
		IClusterMemberData member = mock(IClusterMemberData.class);
		when(member.getNodeID()).thenReturn(nodeId);
		when(member.getURL()).thenReturn(url);
		when(member.getNodeStatus()).thenReturn(state);
		return member;
	}
}
