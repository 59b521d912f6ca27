package com.ibm.team.vvc.server.common.services.jfs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

import com.ibm.team.jfs.app.ServletThreadContext;

public class LocalDispatchingRequestHandlerTest {

	private ServletContext context;
	private HttpServletRequest servedRequest;
	private HttpServletResponse servedResponse;
	private HttpServlet servlet;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private String forwardedPath;

	@Before
	public void bindServlet() {
		context = mock(ServletContext.class);
		when(context.getContext("/vvc")).thenReturn(context);
		when(context.getRealPath("/")).thenReturn("/apps/vvc");
		when(context.getContextPath()).thenReturn("/vvc");
		servlet = mock(HttpServlet.class);
		when(servlet.getServletContext()).thenReturn(context);
		servedRequest = mock(HttpServletRequest.class);
		attributes.put("kept", "value");
		when(servedRequest.getAttributeNames()).thenAnswer(new Answer<Object>() {
			public Object answer(InvocationOnMock invocation) {
				return Collections.enumeration(new HashMap<String, Object>(attributes).keySet());
			}
		});
		when(servedRequest.getAttribute(any(String.class))).thenAnswer(new Answer<Object>() {
			public Object answer(InvocationOnMock invocation) {
				return attributes.get(invocation.getArgument(0));
			}
		});
		doAnswer(new Answer<Object>() {
			public Object answer(InvocationOnMock invocation) {
				attributes.remove(invocation.getArgument(0));
				return null;
			}
		}).when(servedRequest).removeAttribute(any(String.class));
		doAnswer(new Answer<Object>() {
			public Object answer(InvocationOnMock invocation) {
				attributes.put((String) invocation.getArgument(0), invocation.getArgument(1));
				return null;
			}
		}).when(servedRequest).setAttribute(any(String.class), any());
		servedResponse = mock(HttpServletResponse.class);
		ServletThreadContext current = ServletThreadContext.getCurrent();
		current.setServlet(servlet);
		current.setServletRequest(servedRequest);
		current.setServletResponse(servedResponse);
	}

	@After
	public void unbind() {
		ServletThreadContext current = ServletThreadContext.getCurrent();
		current.setServlet(null);
		current.setServletRequest(null);
		current.setServletResponse(null);
	}

	@Test
	public void requestToTheSameContextIsServedByTheContainer() throws Exception {
		RequestDispatcher dispatcher = mock(RequestDispatcher.class);
		when(context.getRequestDispatcher("/service/items")).thenReturn(dispatcher);
		doAnswer(new Answer<Object>() {
			public Object answer(InvocationOnMock invocation) throws Exception {
				HttpServletRequest request = (HttpServletRequest) invocation.getArgument(0, ServletRequest.class);
				HttpServletResponse response = (HttpServletResponse) invocation.getArgument(1, ServletResponse.class);
				request.setAttribute("added", "by servlet");
				BufferedReader reader = request.getReader();
				String body = reader.readLine();
				response.setStatus(201);
				response.setContentType("text/plain;charset=UTF-8");
				response.setHeader("ETag", "\"1\"");
				PrintWriter writer = response.getWriter();
				writer.print(request.getMethod() + " " + request.getRequestURI() + " " + request.getQueryString() + " "
						+ request.getParameter("q") + " " + request.getHeader("Accept-Encoding") + " " + body);
				return null;
			}
		}).when(dispatcher).forward(any(ServletRequest.class), any(ServletResponse.class));

		BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest("POST", "https://host:9443/vvc/service/items?q=1", HttpVersion.HTTP_1_1);
		request.addHeader("Accept-Encoding", "gzip");
		request.setEntity(new StringEntity("payload", "UTF-8"));

		HttpResponse response = LocalDispatchingRequestHandler.INSTANCE.handle(new HttpHost("host", 9443, "https"), request, null);

		assertEquals(201, response.getStatusLine().getStatusCode());
		assertEquals("\"1\"", response.getFirstHeader("ETag").getValue());
		assertEquals("POST /vvc/service/items q=1 1 null payload", EntityUtils.toString(response.getEntity()));
		// what the dispatch changed is put back
		assertEquals("gzip", request.getFirstHeader("Accept-Encoding").getValue());
		assertEquals(Collections.singletonMap("kept", (Object) "value"), attributes);
		assertSame(servedRequest, ServletThreadContext.getCurrent().getServletRequest());
	}

	@Test
	public void requestToAnotherApplicationIsLeftToOtherHandlers() throws Exception {
		ServletContext other = mock(ServletContext.class);
		when(other.getRealPath("/")).thenReturn("/apps/other");
		when(context.getContext("/other")).thenReturn(other);

		HttpResponse response = LocalDispatchingRequestHandler.INSTANCE.handle(new HttpHost("host"),
				new BasicHttpRequest("GET", "https://host/other/x", HttpVersion.HTTP_1_1), null);

		assertNull(response);
	}

	@Test
	public void nothingIsDispatchedOutsideAServlet() throws Exception {
		ServletThreadContext.getCurrent().setServlet(null);

		assertNull(LocalDispatchingRequestHandler.INSTANCE.handle(new HttpHost("host"),
				new BasicHttpRequest("GET", "https://host/vvc/x", HttpVersion.HTTP_1_1), null));
	}

	@Test
	public void pathWithoutDispatcherIsLeftToOtherHandlers() throws Exception {
		when(context.getRequestDispatcher(any(String.class))).thenAnswer(new Answer<Object>() {
			public Object answer(InvocationOnMock invocation) {
				forwardedPath = invocation.getArgument(0);
				return null;
			}
		});
		HttpResponse response = LocalDispatchingRequestHandler.INSTANCE.handle(new HttpHost("host"),
				new BasicHttpRequest("GET", "https://host/vvc/unknown?x=1", HttpVersion.HTTP_1_1), null);

		assertNull(response);
		assertEquals("/unknown", forwardedPath);
	}
}
