package com.ibm.team.repository.service.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

import org.junit.Test;

/**
 * The server status service answers the status of each service asked for, in the order asked:
 * a service the server does not provide is reported as an error, with the reason.
 */
public class ServerStatusRestServiceTest {

	@Test
	public void reportsAnUnknownServiceAsAnError() throws Exception {
		IServerStatusRestService.ParamsServiceNames params = new IServerStatusRestService.ParamsServiceNames();
		params.jsonString = "{\"serviceNames\":[\"com.example.INoSuchService\"]}"; //$NON-NLS-1$

		StatusDTO[] statuses = new ServerStatusRestService().postStatusForServices(params);

		assertEquals(1, statuses.length);
		assertEquals("com.example.INoSuchService", statuses[0].getInterfaceName()); //$NON-NLS-1$
		assertEquals(StatusCode.ERROR_LITERAL, statuses[0].getCode());
		assertNotNull(statuses[0].getStacktrace());
	}
}
