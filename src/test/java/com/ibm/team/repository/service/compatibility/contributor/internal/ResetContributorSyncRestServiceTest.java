package com.ibm.team.repository.service.compatibility.contributor.internal;

import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.service.IServerDescriptionService;

/**
 * A GET on the reset service deletes the contributor sync timestamps of an application, so that
 * the next sync starts from scratch.
 */
public class ResetContributorSyncRestServiceTest {

	private static final String SYNC_CATEGORY = "com.ibm.team.repository.service.internal.ContributorSynchronizer.contributor_synchronization"; //$NON-NLS-1$

	@Test
	public void clearsTheSyncTimestamps() throws Exception {
		IChangeEvent first = mock(IChangeEvent.class);
		IChangeEvent second = mock(IChangeEvent.class);
		IChangeEventService events = mock(IChangeEventService.class);
		when(events.findByQuery(eq(Collections.singletonList(SYNC_CATEGORY)), any(), any(), any(), anyBoolean(), any(), any(), anyInt()))
				.thenReturn(Arrays.asList(first, second));

		ResetContributorSyncRestService service = service(events);
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter body = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(body));
		service.perform_GET("", mock(HttpServletRequest.class), response); //$NON-NLS-1$

		verify(events).delete(first);
		verify(events).delete(second);
		verify(response).setStatus(HttpServletResponse.SC_OK);
		assertTrue(body.toString(), body.toString().startsWith("Request to run an initial user sync processed.")); //$NON-NLS-1$
	}

	private static ResetContributorSyncRestService service(IChangeEventService events) {
		IServerDescriptionService description = mock(IServerDescriptionService.class);
		when(description.providesCoreIntegrationServices()).thenReturn(false);
		Map<String, Object> services = new HashMap<String, Object>();
		services.put(IServerDescriptionService.class.getName(), description);
		services.put(IChangeEventService.class.getName(), events);
		ResetContributorSyncRestService service = new ResetContributorSyncRestService() {
			@Override
			public String getComponentId() {
				return "com.ibm.team.repository"; // no service registry here: the log is named after the component //$NON-NLS-1$
			}
		};
		service.bindRequiredServices(services);
		return service;
	}
}
