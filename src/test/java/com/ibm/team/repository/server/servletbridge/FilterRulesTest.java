/*
 * The request helper mocks a request from a user agent and header name/value pairs, with a fixed
 * server name, context path, English locale and a session whose id is S1. The login helper runs
 * LoginFilter and returns the page it wrote, or null. It checks that the chain runs exactly when
 * nothing was written and that a blocked request gets status 400. The tests cover which browser
 * logins pass, how message keys are looked up, and how BridgeFilter delegates.
 */
package com.ibm.team.repository.server.servletbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.ibm.team.repository.server.servletbridge.nls.Messages;

/**
 * The filters' rules: the bridge filter hands requests to the framework's filter, and the login
 * filter blocks browser logins that may come from another site.
 */
public class FilterRulesTest {

	/**
	 * Headers alternate name and value; an odd count would index past the array when reading the
	 * last value.
	 */
	private HttpServletRequest request(String userAgent, String... headers) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getHeader("user-agent")).thenReturn(userAgent);
		for (int i = 0; i < headers.length; i += 2) {
			when(request.getHeader(headers[i])).thenReturn(headers[i + 1]);
		}
		// Collects only the names, at even positions, for getHeaderNames.
		String[] names = new String[headers.length / 2];
		for (int i = 0; i < names.length; i++) {
			names[i] = headers[2 * i];
		}
		when(request.getHeaderNames()).thenReturn(Collections.enumeration(Arrays.asList(names)));
		when(request.getServerName()).thenReturn("localhost");
		when(request.getContextPath()).thenReturn("/jazz");
		when(request.getLocales()).thenReturn(Collections.enumeration(Arrays.asList(Locale.ENGLISH)));
		HttpSession session = mock(HttpSession.class);
		// S1 is the session id that a CSRF header must name for the request to pass.
		when(session.getId()).thenReturn("S1");
		when(request.getSession()).thenReturn(session);
		return request;
	}

	/** Runs the login filter; answers the page it wrote, or null where the request went on. */
	private String login(HttpServletRequest request) throws IOException, ServletException {
		HttpServletResponse response = mock(HttpServletResponse.class);
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Captures whatever the filter writes; isReady and setWriteListener have to be implemented
		// to subclass the stream.
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}
			public boolean isReady() {
				return true;
			}
			public void setWriteListener(WriteListener listener) {
			}
		});
		FilterChain chain = mock(FilterChain.class);
		new LoginFilter().doFilter(request, response, chain);
		// An empty body means the filter let the request through, so the chain must have run once.
		if (body.size() == 0) {
			verify(chain).doFilter(request, response);
			return null;
		}
		verify(chain, never()).doFilter(request, response);
		// A blocked request must not reach the chain and is answered with 400.
		verify(response).setStatus(HttpServletResponse.SC_BAD_REQUEST);
		return new String(body.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void loginFilterBlocksBrowserLoginsFromElsewhere() throws Exception {
		// A browser with no other evidence is blocked, and the page links back to the context
		// root.
		String page = login(request("Mozilla/5.0"));
		assertTrue(page, page.contains("<title>Access blocked</title>"));
		assertTrue(page, page.contains("href=\"/jazz/\""));

		// A non-browser agent passes, as does a browser sending the client header, a CSRF header
		// with the current session id, or a Referer on the server's host name, even on another
		// port.
		assertEquals(null, login(request("curl/8.0")));
		assertEquals(null, login(request("Mozilla/5.0", "X-Com-IBM-Team-Client", "1")));
		assertEquals(null, login(request("Mozilla/5.0", "X-Jazz-CSRF-Prevent", "id=S1")));
		assertEquals(null, login(request("Mozilla/5.0", "Referer", "https://localhost:9443/jazz/web")));
		// A CSRF header naming another session, or a Referer from another host, is blocked.
		assertTrue(login(request("Mozilla/5.0", "X-Jazz-CSRF-Prevent", "id=S2")) != null);
		assertTrue(login(request("Mozilla/5.0", "Referer", "https://other.invalid/page")) != null);
		// A Referer that is no URI at all is taken as one from elsewhere.
		assertTrue(login(request("Mozilla/5.0", "Referer", "http://local host/a b")) != null);
	}

	@Test
	public void messageKeyWithTheWrongPrefixIsReported() {
		try {
			// A client key without the _NoId prefix throws, and the message names the corrected
			// key.
			Messages.getClientString("LoginFilter.CSRFWarning.Title", null);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("It should be \"_NoId.LoginFilter.CSRFWarning.Title\""));
		}
		// Unknown keys are not errors: the client form wraps the key in "!" and the server form in
		// "{!" and "}".
		assertEquals("!Nothing.Here!", Messages.getClientString("Nothing.Here", null));
		assertEquals("{!Nothing.Here}", Messages.getServerString("Nothing.Here", "x"));
	}

	@Test
	public void bridgeFilterHandsRequestsToTheFrameworksFilter() throws Exception {
		// The property is set for this test only and cleared in the finally block, so other tests
		// never see it.
		System.setProperty("com.ibm.team.repository.server.servletbridge.noWarmup", "true");
		try {
			BridgeFilter bridge = new BridgeFilter();
			FilterConfig config = mock(FilterConfig.class);
			bridge.init(config);
			HttpServletRequest request = request("Mozilla/5.0");
			HttpServletResponse response = mock(HttpServletResponse.class);
			FilterChain chain = mock(FilterChain.class);

			// Before a delegate is set, the request goes straight down the chain.
			bridge.doFilter(request, response, chain);
			verify(chain).doFilter(request, response);

			Filter delegate = mock(Filter.class);
			// Setting the delegate initialises it with the config that the bridge received in
			// init.
			BridgeFilter.setFilter(delegate);
			verify(delegate).init(config);
			bridge.doFilter(request, response, chain);
			verify(delegate).doFilter(request, response, chain);

			// Clearing the delegate sends requests down the chain again, hence the second chain
			// call.
			BridgeFilter.setFilter(null);
			bridge.doFilter(request, response, chain);
			verify(chain, org.mockito.Mockito.times(2)).doFilter(request, response);
		} finally {
			System.clearProperty("com.ibm.team.repository.server.servletbridge.noWarmup");
		}
	}
}
