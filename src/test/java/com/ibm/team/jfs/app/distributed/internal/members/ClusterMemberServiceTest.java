package com.ibm.team.jfs.app.distributed.internal.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.distributed.InMemoryDataService;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberData;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberRemovedHandler;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberService.NodeDeleteStatus;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberService.NodeDeleteStatusCode;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberService.NodeState;

/**
 * A node of a cluster registers itself and is listed as active; deleting it is held back while a
 * removed-node handler fails, and goes through once the handler is gone.
 */
public class ClusterMemberServiceTest {

	@Test
	public void registersListsAndDeletesANode() throws Exception {
		ClusterMemberService service = new ClusterMemberService();
		service.setDistributedDataService(new InMemoryDataService() {
			@Override
			public boolean isInCluster() {
				return true;
			}

			@Override
			public String humanReadableNodeId() {
				return "node1"; //$NON-NLS-1$
			}
		});
		IConfigurationPropertiesService configuration = mock(IConfigurationPropertiesService.class);
		when(configuration.getString("com.ibm.team.repository.cluster.nodeHeartbeatTime")).thenReturn("30"); //$NON-NLS-1$ //$NON-NLS-2$
		service.setConfigurationPropertiesService(configuration);
		service.activate();

		assertEquals("node1", service.addClusterMember("host1.example.org")); //$NON-NLS-1$ //$NON-NLS-2$
		IClusterMemberData[] members = service.getClusterMembers();
		assertEquals(1, members.length);
		assertEquals("node1", members[0].getNodeID()); //$NON-NLS-1$
		assertEquals("host1.example.org", members[0].getURL()); //$NON-NLS-1$
		assertSame(NodeState.ACTIVE, members[0].getNodeStatus());

		final InvocationTargetException failure = new InvocationTargetException(null);
		IClusterMemberRemovedHandler handler = new IClusterMemberRemovedHandler() {
			public void clusterNodeRemoved(String nodeId) throws InvocationTargetException {
				throw failure;
			}
		};
		service.addClusterMemberRemovedHandler(handler);
		NodeDeleteStatus held = service.deleteInactiveNode("node1"); //$NON-NLS-1$
		assertSame(NodeDeleteStatusCode.LISTENER_FAILURE_RETRY, held.getCode());
		assertSame(failure, held.getErrors()[0]);
		assertEquals(1, service.getNodesCount());

		service.removeClusterMemberRemovedHandler(handler);
		assertSame(NodeDeleteStatusCode.NODE_REMOVED, service.deleteInactiveNode("node1").getCode()); //$NON-NLS-1$
		assertEquals(0, service.getNodesCount());
		service.deactivate();
	}
}
