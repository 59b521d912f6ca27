package com.ibm.team.repository.debug;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * A GET on the debug service's system properties page, by an administrator, is answered with the
 * properties of the server's JVM.
 */
public class SystemPropertiesServiceTest {

	@Test
	public void answersWithTheJvmProperties() throws Exception {
		System.setProperty("com.ibm.team.repository.debug.test.color", "green"); //$NON-NLS-1$ //$NON-NLS-2$
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getMethod()).thenReturn("GET"); //$NON-NLS-1$
		when(request.getPathInfo()).thenReturn("/"); //$NON-NLS-1$
		when(request.getHeader("Accept")).thenReturn("application/json"); //$NON-NLS-1$ //$NON-NLS-2$
		when(request.isUserInRole("JazzAdmins")).thenReturn(true); //$NON-NLS-1$
		when(request.getContextPath()).thenReturn("/jazz"); //$NON-NLS-1$
		when(request.getServletPath()).thenReturn("/repodebug/systemProperties"); //$NON-NLS-1$
		when(request.getRequestURI()).thenReturn("/jazz/repodebug/systemProperties/"); //$NON-NLS-1$
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter body = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(body));

		try {
			new SystemPropertiesService().service(request, response);
		} finally {
			System.clearProperty("com.ibm.team.repository.debug.test.color"); //$NON-NLS-1$
		}

		verify(response, never()).setStatus(anyInt());
		assertTrue(body.toString(), body.toString().contains("\"com.ibm.team.repository.debug.test.color\":\"green\"")); //$NON-NLS-1$
		assertTrue(body.toString(), body.toString().contains("\"java.version\":\"" + System.getProperty("java.version") + "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
