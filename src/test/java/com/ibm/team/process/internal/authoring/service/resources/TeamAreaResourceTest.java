/*
 * Checks that a HEAD request on the team-area resource takes the UUID from the path and asks the
 * process service, found as a peer service of the context, for the URI of a team-area handle with
 * that id. It then checks that the resource answers that URI in the Location header with status
 * 200.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.UUID;

public class TeamAreaResourceTest {

	/**
	 * The team area item type of the process model makes the handle that the process service is
	 * asked for the team area's URI.
	 */
	@Test
	public void headAnswersTheLocationOfTheTeamAreaOfTheId() throws Exception {
		UUID teamAreaId = UUID.generate();
		IProcessServerService processService = mock(IProcessServerService.class);
		// The stub answers any handle, so the checks after the call, not the stubbing, decide
		// which handle the resource built.
		when(processService.getURIForProcessArea(any(IProcessAreaHandle.class))).thenReturn("https://localhost/jazz/process/team-areas/" + teamAreaId.getUuidValue()); //$NON-NLS-1$
		IServiceContext context = mock(IServiceContext.class);
		when(context.getPeerService(IProcessServerService.class)).thenReturn(processService);
		HttpServletResponse response = mock(HttpServletResponse.class);

		new TeamAreaResource().head("team-areas/" + teamAreaId.getUuidValue(), mock(HttpServletRequest.class), response, context); //$NON-NLS-1$

		// The captor takes the handle passed to the service, whose type, item type and id must
		// match the team area of the path.
		ArgumentCaptor<IProcessAreaHandle> handle = ArgumentCaptor.forClass(IProcessAreaHandle.class);
		verify(processService).getURIForProcessArea(handle.capture());
		assertTrue(handle.getValue() instanceof ITeamAreaHandle);
		assertEquals(ITeamArea.ITEM_TYPE, handle.getValue().getItemType());
		assertEquals(teamAreaId, handle.getValue().getItemId());
		// The header carries the service's answer unchanged.
		verify(response).setHeader("Location", "https://localhost/jazz/process/team-areas/" + teamAreaId.getUuidValue()); //$NON-NLS-1$ //$NON-NLS-2$
		verify(response).setStatus(HttpServletResponse.SC_OK);
	}
}
