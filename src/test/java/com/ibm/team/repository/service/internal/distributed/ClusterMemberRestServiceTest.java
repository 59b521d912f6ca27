package com.ibm.team.repository.service.internal.distributed;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.jfs.app.distributed.members.IClusterMemberService.NodeDeleteStatus;
import com.ibm.team.jfs.app.distributed.members.IClusterMemberService.NodeDeleteStatusCode;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Deleting an inactive node over REST answers one error status for each removed-node handler
 * that failed, each carrying the delete's outcome code.
 */
public class ClusterMemberRestServiceTest {

	@Test
	public void reportsTheHandlersThatFailedTheDelete() throws Exception {
		IClusterMemberService members = mock(IClusterMemberService.class);
		Throwable failure = new IllegalStateException("handler failed"); //$NON-NLS-1$
		when(members.deleteInactiveNode("node2")).thenReturn( //$NON-NLS-1$
				new NodeDeleteStatus(NodeDeleteStatusCode.LISTENER_FAILURE_RETRY, new Throwable[] { failure }));
		Map<String, Object> services = new HashMap<String, Object>();
		services.put(IClusterMemberService.class.getName(), members);
		services.put(IClusterMemberDetailsService.class.getName(), mock(IClusterMemberDetailsService.class));
		ClusterMemberRestService rest = new ClusterMemberRestService();
		rest.bindRequiredServices(services);

		IClusterMemberRestService.ParamsID params = new IClusterMemberRestService.ParamsID();
		params.id = "node2"; //$NON-NLS-1$
		StatusDTO[] statuses = rest.postDeleteInactiveNode(params);

		assertEquals(1, statuses.length);
		assertEquals(StatusCode.ERROR_LITERAL, statuses[0].getCode());
		assertEquals(IllegalStateException.class.getName(), statuses[0].getInterfaceName());
		assertEquals((long) NodeDeleteStatusCode.LISTENER_FAILURE_RETRY.ordinal(), statuses[0].getId());
	}
}
