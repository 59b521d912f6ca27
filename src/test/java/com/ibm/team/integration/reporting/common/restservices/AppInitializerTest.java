package com.ibm.team.integration.reporting.common.restservices;

import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.jfs.app.ServletThreadContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.client.HttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.junit.After;
import org.junit.Test;

public class AppInitializerTest {

	@After
	public void unbind() {
		ServletThreadContext.getCurrent().setServletRequest(null);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void theRequestsClientIsKeptForTheApplication() throws Exception {
		HttpClient client = mock(HttpClient.class);
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getAttribute("httpClient")).thenReturn(client);
		ServletThreadContext.getCurrent().setServletRequest(request);

		HttpParams params = new BasicHttpParams();
		new AppInitializer().init(params, null);

		assertSame(client, params.getParameter("httpClient"));
	}
}
