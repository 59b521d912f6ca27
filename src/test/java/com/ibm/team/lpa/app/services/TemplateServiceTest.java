package com.ibm.team.lpa.app.services;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class TemplateServiceTest {

	@Test
	public void postWithoutTemplateOrActionAnswersBadRequestInTheDojoBody() throws Exception {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getMethod()).thenReturn("POST");
		when(request.getParameterNames()).thenReturn(Collections.<String>emptyEnumeration());
		HttpServletResponse response = mock(HttpServletResponse.class);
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

		// The LPA service hands "templates" requests to the template service.
		new LifecycleProjectService().perform_POST("templates", request, response);

		String html = body.toString("UTF-8");
		assertTrue(html, html.startsWith("<html><body><textarea>"));
		assertTrue(html, html.contains("\"statusCode\":400"));
	}
}
