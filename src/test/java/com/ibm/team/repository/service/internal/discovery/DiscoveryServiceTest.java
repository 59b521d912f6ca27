package com.ibm.team.repository.service.internal.discovery;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The discovery service takes no POST: it answers 405 with an error report marked as coming from
 * a discovery service, compressed for a client that accepts gzip.
 */
public class DiscoveryServiceTest {

	@Test
	public void refusesAPostWithAnErrorReport() throws Exception {
		DiscoveryService service = new DiscoveryService();
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getHeaders("Accept")).thenReturn(Collections.enumeration(Arrays.asList("text/plain"))); //$NON-NLS-1$ //$NON-NLS-2$
		when(request.getHeaders("Accept-Encoding")).thenReturn(Collections.enumeration(Arrays.asList("gzip, deflate"))); //$NON-NLS-1$ //$NON-NLS-2$
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			@Override
			public void write(int b) {
				body.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener) {
			}
		});

		service.perform_POST("", request, response); //$NON-NLS-1$

		verify(response).setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		verify(response).setHeader("X-Jazz-Discovery-Service", ""); //$NON-NLS-1$ //$NON-NLS-2$
		verify(response).setHeader("Content-Encoding", "gzip"); //$NON-NLS-1$ //$NON-NLS-2$
		GZIPInputStream report = new GZIPInputStream(new ByteArrayInputStream(body.toByteArray()));
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (int b = report.read(); b != -1; b = report.read()) {
			text.write(b);
		}
		assertTrue(text.toString("UTF-8"), text.toString("UTF-8").contains("405")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
