/*
 * Checks when content may be fetched directly. A request passes with a prevention header equal to
 * its session id, or with a Referer whose host matches the server name without regard to case,
 * unless an override set through setCouldBeSCRFAttack decides instead. Services whose interface
 * carries AllowDirectContentFetch pass too. The warning page shown instead answers 400 with an
 * escaped link back to the requested URL.
 */
package com.ibm.team.repository.service.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

public class SecurityHelperTest {

	/**
	 * The annotation sits on the interface, not the class, so FetchableService passing shows that
	 * implemented interfaces are looked at.
	 */
	@AllowDirectContentFetch
	interface IFetchable {
	}

	static class FetchableService implements IFetchable {
	}

	@After
	public void tearDown() {
		// The override is static state; resetting it to null after each test stops one test's
		// setting from changing another's result.
		SecurityHelper.setCouldBeSCRFAttack(null);
	}

	private static HttpServletRequest request(String preventHeader, String referer) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpSession session = mock(HttpSession.class);
		when(session.getId()).thenReturn("session-1");
		when(request.getSession()).thenReturn(session);
		when(request.getHeader(SecurityHelper.CSRF_PREVENT_HEADER)).thenReturn(preventHeader);
		when(request.getHeader("Referer")).thenReturn(referer);
		when(request.getHeaderNames()).thenReturn(Collections.enumeration(Arrays.asList("Accept")));
		when(request.getServerName()).thenReturn("jazz.example.org");
		return request;
	}

	@Test
	public void aRequestWithoutProofOfOriginMayBeForged() {
		assertFalse(SecurityHelper.isSafeToAllowDirectContentFetch(request(null, null)));
		// A prevention header naming another session counts as no proof.
		assertFalse(SecurityHelper.isSafeToAllowDirectContentFetch(request("other-session", null)));
		assertTrue(SecurityHelper.isSafeToAllowDirectContentFetch(request("session-1", null)));
		// The host JAZZ.example.org matches the server name jazz.example.org, so case is ignored.
		assertTrue(SecurityHelper.isSafeToAllowDirectContentFetch(request(null, "https://JAZZ.example.org/jts/web")));
	}

	@Test
	public void theThreadsOverrideDecides() {
		// FALSE lets a request with neither header through, and TRUE refuses one whose header
		// matches the session, so the override wins over the headers.
		SecurityHelper.setCouldBeSCRFAttack(Boolean.FALSE);
		assertTrue(SecurityHelper.isSafeToAllowDirectContentFetch(request(null, null)));
		SecurityHelper.setCouldBeSCRFAttack(Boolean.TRUE);
		assertFalse(SecurityHelper.isSafeToAllowDirectContentFetch(request("session-1", null)));
	}

	@Test
	public void directFetchIsAllowedForAnnotatedServices() {
		assertTrue(SecurityHelper.isSafeToAllowDirectContentFetch(FetchableService.class));
		assertFalse(SecurityHelper.isSafeToAllowDirectContentFetch(SecurityHelperTest.class));
	}

	@Test
	public void theContentWarningLinksBackToTheRequest() throws Exception {
		final ByteArrayOutputStream page = new ByteArrayOutputStream();
		HttpServletRequest request = request(null, null);
		when(request.getContextPath()).thenReturn("/jts");
		when(request.getRequestURL()).thenReturn(new StringBuffer("https://jazz.example.org/jts/content/1"));
		when(request.getQueryString()).thenReturn("a=1&b=2");
		HttpServletResponse response = mock(HttpServletResponse.class);
		// Collects every byte the page writes so the HTML can be checked after the call.
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			@Override
			public void write(int b) {
				page.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener) {
			}
		});
		SecurityHelper.showContentWarningDialog(request, response);
		verify(response).setStatus(HttpServletResponse.SC_BAD_REQUEST);
		String html = page.toString("UTF-8");
		// The link is the request URL, a question mark and the query string, with & written as
		// &amp; in the HTML.
		assertTrue(html, html.contains("<a href=\"https://jazz.example.org/jts/content/1?a=1&amp;b=2\">Open the content</a>"));
		assertFalse(html, html.contains("{"));
		assertEquals(-1, html.indexOf("_NoId"));
	}
}
