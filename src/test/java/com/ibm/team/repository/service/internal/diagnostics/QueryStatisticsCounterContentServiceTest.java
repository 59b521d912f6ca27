package com.ibm.team.repository.service.internal.diagnostics;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The old query statistics counter page sends its readers on to the query statistics page of the
 * debug services, under the server's context root.
 */
public class QueryStatisticsCounterContentServiceTest {

	@Test
	public void redirectsToTheQueryStatisticsPage() throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getContextPath()).thenReturn("/jts"); //$NON-NLS-1$
		HttpServletResponse response = mock(HttpServletResponse.class);

		new QueryStatisticsCounterContentService().perform_GET("", request, response); //$NON-NLS-1$

		verify(response).sendRedirect("/jts/repodebug/database/queryStats"); //$NON-NLS-1$
	}
}
