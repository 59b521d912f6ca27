package com.ibm.team.repository.servlet.internal.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.team.repository.service.internal.util.IRequestHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class BatchRequestProcessorTest {

	private static final String BOUNDARY = "batch_42";

	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	private HttpServletRequest batchRequest(String method, String contentType, String body) throws IOException {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getMethod()).thenReturn(method);
		when(request.getHeader("Content-Type")).thenReturn(contentType);
		when(request.getContentType()).thenReturn(contentType);
		when(request.getCharacterEncoding()).thenReturn("UTF-8");
		final InputStream in = new ByteArrayInputStream(body.getBytes("UTF-8"));
		when(request.getInputStream()).thenReturn(new ServletInputStream() {
			@Override
			public int read() throws IOException {
				return in.read();
			}

			@Override
			public boolean isFinished() {
				return false;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(ReadListener readListener) {
			}
		});
		return request;
	}

	private HttpServletResponse batchResponse() throws IOException {
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(response.getBufferSize()).thenReturn(8192);
		when(response.getCharacterEncoding()).thenReturn("UTF-8");
		when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
			@Override
			public void write(int b) {
				output.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener writeListener) {
			}
		});
		return response;
	}

	private static String part(String contentId, String requestLineAndHeaders, String body) {
		return "--" + BOUNDARY + "\r\n"
				+ "Content-Type: application/http\r\n"
				+ "Content-ID: " + contentId + "\r\n"
				+ "\r\n"
				+ requestLineAndHeaders + "\r\n"
				+ "\r\n"
				+ body;
	}

	/** Answers each part with its method, path and body, read through the part request. */
	private static class EchoHandler implements IRequestHandler {
		public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			StringBuilder body = new StringBuilder();
			Reader reader = new InputStreamReader(request.getInputStream(), "UTF-8");
			int c;
			while ((c = reader.read()) != -1) {
				body.append((char) c);
			}
			response.setContentType("text/plain");
			response.getWriter().print(request.getMethod() + " " + request.getRequestURI() + " [" + body.toString().trim() + "]");
		}

		public void handleException(HttpServletRequest request, HttpServletResponse response, int status, String message, Throwable t, boolean log) {
		}
	}

	@Test
	public void eachPartIsServedAndAnsweredUnderItsContentId() throws Exception {
		String body = part("first", "GET /jazz/service/a?x=1 HTTP/1.1\r\nHost: localhost", "")
				+ "\r\n"
				+ part("second", "PUT /jazz/service/b HTTP/1.1\r\nHost: localhost\r\nContent-Type: text/plain\r\nContent-Length: 5", "hello")
				+ "\r\n--" + BOUNDARY + "--\r\n";
		HttpServletResponse response = batchResponse();

		new BatchRequestProcessor().process(
				batchRequest("POST", "multipart/http;version=1.1;msgtype=request;boundary=" + BOUNDARY, body),
				response, new EchoHandler());

		verify(response).setContentType("multipart/http;version=1.1;msgtype=response;boundary=" + BOUNDARY);
		verify(response, never()).sendError(org.mockito.ArgumentMatchers.anyInt(), anyString());
		String out = output.toString("UTF-8");
		int first = out.indexOf("Content-ID: first");
		int second = out.indexOf("Content-ID: second");
		assertTrue(out, first >= 0 && second > first);
		assertTrue(out, out.indexOf("GET /jazz/service/a []") > first);
		assertTrue(out, out.indexOf("PUT /jazz/service/b [hello]") > second);
		assertTrue(out, out.contains("HTTP/1.1 200"));
		assertTrue(out, out.endsWith("--" + BOUNDARY + "--\r\n"));
	}

	@Test
	public void onlyPostIsAccepted() throws Exception {
		HttpServletResponse response = batchResponse();
		new BatchRequestProcessor().process(batchRequest("GET", "multipart/http;boundary=" + BOUNDARY, ""), response, new EchoHandler());
		verify(response).sendError(eq(HttpServletResponse.SC_METHOD_NOT_ALLOWED), anyString());
	}

	@Test
	public void otherMediaTypesAreRejected() throws Exception {
		HttpServletResponse response = batchResponse();
		new BatchRequestProcessor().process(batchRequest("POST", "multipart/mixed;boundary=" + BOUNDARY, ""), response, new EchoHandler());
		verify(response).sendError(eq(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE), anyString());
	}

	@Test
	public void aBatchWithoutBoundaryIsABadRequest() throws Exception {
		HttpServletResponse response = batchResponse();
		new BatchRequestProcessor().process(batchRequest("POST", "multipart/http;version=1.1", ""), response, new EchoHandler());
		verify(response).sendError(eq(HttpServletResponse.SC_BAD_REQUEST), anyString());
		assertEquals(0, output.size());
	}

	@Test
	public void aForceOrderingValueOtherThanTrueOrFalseIsABadRequest() throws Exception {
		HttpServletRequest request = batchRequest("POST", "multipart/http;boundary=" + BOUNDARY, "");
		when(request.getHeader("X-Jazz-Force-Ordering")).thenReturn("sometimes");
		HttpServletResponse response = batchResponse();
		new BatchRequestProcessor().process(request, response, new EchoHandler());
		verify(response).sendError(eq(HttpServletResponse.SC_BAD_REQUEST), anyString());
	}

	@Test
	public void aPartWithoutContentIdStopsTheBatch() throws Exception {
		String body = "--" + BOUNDARY + "\r\nContent-Type: application/http\r\n\r\nGET /jazz/a HTTP/1.1\r\n\r\n\r\n--" + BOUNDARY + "--\r\n";
		HttpServletResponse response = batchResponse();
		new BatchRequestProcessor().process(batchRequest("POST", "multipart/http;boundary=" + BOUNDARY, body), response, new EchoHandler());
		verify(response).sendError(eq(HttpServletResponse.SC_BAD_REQUEST), anyString());
	}

	@Test
	public void theBoundaryParameterMayBeQuoted() {
		assertEquals("ab C", BatchRequestProcessor.extractContentTypeParam("multipart/http; boundary=\"ab C\"", "boundary"));
		assertEquals("xyz", BatchRequestProcessor.extractContentTypeParam("multipart/http;boundary=xyz;version=1.1", "boundary"));
		assertEquals(null, BatchRequestProcessor.extractContentTypeParam("multipart/http;boundary=", "boundary"));
	}
}
