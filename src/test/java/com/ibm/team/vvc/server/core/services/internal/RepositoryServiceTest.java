package com.ibm.team.vvc.server.core.services.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;

import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.RequestContext;

public class RepositoryServiceTest {

	private BasicHttpRequest request;
	private HttpResponse response;
	private RepositoryService service;

	@Before
	public void setUp() {
		request = new BasicHttpRequest("POST", "/vvc/logout");
		request.getParams().setParameter("com.ibm.team.jfs.request.context.path", "/vvc");
		response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 500, "not yet");
		ConfigService config = mock(ConfigService.class);
		when(config.getJtsUrl()).thenReturn("https://jts.example.org/jts");
		RequestContext context = mock(RequestContext.class);
		when(context.getRequest()).thenReturn(request);
		when(context.getResponse()).thenReturn(response);
		when(context.getConfigService()).thenReturn(config);
		service = new RepositoryService(context);
	}

	@Test
	public void logoutExpiresTheTokenCookiesOnTheContextPath() {
		request.addHeader("Cookie", "jfs-oauth-access-token=token1; jfs-oauth-access_token-secret=secret1");

		service.clearCookies();

		assertEquals(200, response.getStatusLine().getStatusCode());
		assertEquals("https://jts.example.org/jts/service/com.ibm.team.repository.service.internal.ILogoutRestService",
				response.getFirstHeader("X-rmps-logout-url").getValue());
		Header[] cookies = response.getHeaders("Set-Cookie");
		assertEquals(2, cookies.length);
		assertTrue(cookies[0].getValue(), cookies[0].getValue().startsWith("jfs-oauth-access-token="));
		assertTrue(cookies[1].getValue(), cookies[1].getValue().startsWith("jfs-oauth-access_token-secret="));
		for (Header cookie : cookies) {
			assertTrue(cookie.getValue(), cookie.getValue().contains("/vvc"));
			assertTrue(cookie.getValue(), cookie.getValue().contains("1970"));
		}
	}

	@Test
	public void logoutWithoutATokenSetsNoCookie() {
		request.addHeader("Cookie", "JSESSIONID=abc");

		service.clearCookies();

		assertEquals(200, response.getStatusLine().getStatusCode());
		assertEquals(0, response.getHeaders("Set-Cookie").length);
		assertEquals("https://jts.example.org/jts/service/com.ibm.team.repository.service.internal.ILogoutRestService",
				response.getFirstHeader("X-rmps-logout-url").getValue());
	}
}
