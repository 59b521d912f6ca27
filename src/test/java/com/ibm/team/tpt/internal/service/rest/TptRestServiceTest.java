package com.ibm.team.tpt.internal.service.rest;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;

import org.junit.Test;

import com.ibm.team.tpt.common.internal.ITptService;
import com.ibm.team.tpt.common.internal.rest.ITptRestService;

/**
 * The REST call the web client makes to learn whether time tracking is enabled in a project area
 * answers with the text "true" or "false" from the time tracking service.
 */
public class TptRestServiceTest {

	@Test
	public void answersWhetherTimeTrackingIsEnabled() throws Exception {
		ITptService tpt = mock(ITptService.class);
		when(tpt.fetchTimeTrackingInfo("_pa1")).thenReturn(true); //$NON-NLS-1$
		TptRestService service = new TptRestService();
		service.bindRequiredServices(Collections.<String, Object> singletonMap(ITptService.class.getName(), tpt));

		ITptRestService.ParmsGet parms = new ITptRestService.ParmsGet();
		parms.projectAreaItemId = "_pa1"; //$NON-NLS-1$
		assertEquals("true", service.getProjectTimetrackingInfo(parms)); //$NON-NLS-1$
	}
}
