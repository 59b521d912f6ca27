package com.ibm.team.vvc.server.common.services.jfs.internal;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.http.client.handlers.ClientRequestHandler;
import com.ibm.team.jfs.app.http.internal.params.ThreadParams;
import com.ibm.team.jfs.internal.app.servlet.util.EntitySerializationUtil;
import com.ibm.team.jfs.internal.app.servlet.util.RequestWrapper;
import com.ibm.team.jfs.internal.app.servlet.util.ResponseWrapper;
import com.ibm.team.jfs.internal.app.servlet.util.ServletUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * A {@link ClientRequestHandler} that tries to dispatch a HTTP request
 * locally through the servlet container.
 * <p>
 * If the request cannot be dispatched locally, this handler returns
 * <code>null</code>, so other request handlers can be used.
 * <p>
 * This handler enables JFS URIs to be addressable when using JFS HTTP
 * Client API inside the server. Note that this handler will only handle
 * requests to paths within the same context as the source request.
 * 
 */
public class LocalDispatchingRequestHandler implements ClientRequestHandler {

	private static final Log logger = LogFactory
			.getLog(LocalDispatchingRequestHandler.class);

	/**
	 * The handler keeps no instance state; all its logic is static, so this one instance is
	 * shared.
	 */
	public static final ClientRequestHandler INSTANCE = new LocalDispatchingRequestHandler();

	/**
	 * Handles the specified method by locally dispatching a copy of the
	 * request to a local module that contains the specified path of the
	 * request; if the request cannot be dispatched successfully, returns
	 * <code>null</code> such that other handlers can be chained and tried.
	 * 
	 * @param host
	 *            Target host of the dispatched request.
	 * @param request
	 *            HTTP request to be dispatched.
	 * @param context
	 *            Execution context.
	 * @return {@link HttpResponse} object if the request was locally
	 *         processed, a <code>null</code> object otherwise.
	 * @throws IOException
	 *             I/O problems occur during dispatching.
	 */
	private static HttpResponse dispatch(HttpHost host, HttpRequest request,
			HttpContext context) throws ClientProtocolException, IOException,
			HttpException {

		// Make sure the entity of the request has been completely
		// serialized
		EntitySerializationUtil.serializeEntity(request);

		HttpResponse response = null;

		ServletContext sourceContext = getServletContext();
		if (sourceContext == null) {
			return null;
		}

		String sourceURI = request.getRequestLine().getUri();
		HttpParams sourceParams = request.getParams();

		String targetContextName = ServletUtil.getContext(request
				.getRequestLine().getUri());
		if (logger.isDebugEnabled()) {
			logger.debug(MessageFormat.format("Target context: {0}",
					targetContextName)); //$NON-NLS-1$
		}

		// Per the servlet API, getContext may return null when the container restricts
		// cross-context access; that case falls back to other handlers.
		ServletContext targetContext = sourceContext
				.getContext(targetContextName);
		if (targetContext == null) {
			if (logger.isDebugEnabled()) {
				logger.debug(MessageFormat.format(
						"Servlet context for context {0} not found.", //$NON-NLS-1$
						targetContextName));
			}
			return null;
		}

		String sourceRealPath = sourceContext.getRealPath("/"); //$NON-NLS-1$
		String targetRealPath = targetContext.getRealPath("/"); //$NON-NLS-1$

		if (logger.isDebugEnabled()) {
			logger.debug(MessageFormat.format(
					"Source context real path root: {0}", sourceRealPath));
			logger.debug(MessageFormat.format(
					"Target context real path root: {0}", targetRealPath));
		}

		// Only loopback dispatch is allowed: the target must be the same context as the source, or
		// share its real path root. Anything else is left to other handlers.
		if (!sourceContext.equals(targetContext)
				&& !sourceRealPath.equals(targetRealPath)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Only local loopback dispatching supported."); //$NON-NLS-1$
			}
			return null;
		}

		String contextRelativePath = ServletUtil.getContextRelativePath(
				sourceURI, targetContextName, false);

		// RequestDispatcher paths must start with '/', so the slash is prepended to the
		// context-relative path.
		contextRelativePath = '/' + contextRelativePath;
		logger.debug(MessageFormat.format("Context-relative path: {0}", //$NON-NLS-1$
				contextRelativePath));

		RequestDispatcher rd = targetContext
				.getRequestDispatcher(contextRelativePath);

		if (rd == null) {
			if (logger.isDebugEnabled()) {
				logger.debug(MessageFormat
						.format("RequestDispatcher for context-relative path {0} not found.", //$NON-NLS-1$
								contextRelativePath));
			}
			return null;
		}

		// The status starts as 200 OK with the source request's protocol version. If an early
		// return below is taken, this response is discarded.
		response = new BasicHttpResponse(RequestParams.getVersion(sourceParams),
				HttpServletResponse.SC_OK, "OK"); //$NON-NLS-1$

		HttpServletRequest sourceRequest = getServletRequest();
		if (sourceRequest == null) {
			return null;
		}

		HttpServletResponse sourceResponse = getServletResponse();
		if (sourceResponse == null) {
			return null;
		}

		// Remove Accept-Encoding headers while dispatching; they are
		// restored afterwards
		Header[] originalAcceptEncodingHeaders = request
				.getHeaders("Accept-Encoding");
		// The target servlet is dispatched without Accept-Encoding so it is not asked for an
		// encoded body. The original headers are re-added in finally.
		request.removeHeaders("Accept-Encoding");

		ResponseWrapper responseWrapper = new ResponseWrapper(host, response,
				sourceResponse);
		RequestWrapper requestWrapper = new RequestWrapper(request,
				sourceRequest, sourceContext, targetContext);

		// Get a copy of the current servlet thread context
		ServletThreadContext servletThreadContext = ServletThreadContext
				.getCurrent();
		HttpServlet currServlet = servletThreadContext.getServlet();
		HttpServletRequest currServletRequest = servletThreadContext
				.getServletRequest();
		HttpServletResponse currServletResponse = servletThreadContext
				.getServletResponse();
		ClientRequestHandler currServletDispatchingHandler = servletThreadContext
				.getServletDispatchingHandler();
		HttpParams currThreadParams = ThreadParams.get();
		HttpContext currThreadContext = ThreadContext.get();

		// Get a copy of the current attributes on the sourceRequest
		Map<String, Object> currAttributeSnapshot = new HashMap<String, Object>();
		// Forwarding may add or change attributes on the current servlet request. The finally
		// block removes them all and puts this snapshot back.
		Enumeration<String> attributeEnum = currServletRequest
				.getAttributeNames();
		while (attributeEnum.hasMoreElements()) {
			String attrMame = attributeEnum.nextElement();
			currAttributeSnapshot.put(attrMame,
					currServletRequest.getAttribute(attrMame));
		}

		try {
			// Dispatch the request by forwarding it
			rd.forward(requestWrapper, responseWrapper);
		} catch (Exception e) { // ServletException or IOException
			if (logger.isDebugEnabled()) {
				logger.debug(
						MessageFormat
								.format("Error dispatching request. Target context: {0} Context-relative path: {1}", //$NON-NLS-1$
										targetContextName, contextRelativePath),
						e);
			}
			return null;
		} finally {
			// Cleanup whatever was added to the attributes
			ArrayList<String> attrsToCleanUp = new ArrayList<String>();
			attributeEnum = currServletRequest.getAttributeNames();
			while (attributeEnum.hasMoreElements()) {
				attrsToCleanUp.add(attributeEnum.nextElement());
			}
			for (String attr : attrsToCleanUp) {
				currServletRequest.removeAttribute(attr);
			}

			// Add back attributes from the current saved snapshot
			for (String attr : currAttributeSnapshot.keySet()) {
				currServletRequest.setAttribute(attr,
						currAttributeSnapshot.get(attr));
			}

			// restore accept encoding headers
			for (Header header : originalAcceptEncodingHeaders) {
				request.addHeader(header);
			}

			// Restore servlet thread context
			servletThreadContext.setServlet(currServlet);
			servletThreadContext.setServletRequest(currServletRequest);
			servletThreadContext.setServletResponse(currServletResponse);
			servletThreadContext
					.setServletDispatchingHandler(currServletDispatchingHandler);
			ThreadParams.set(currThreadParams);
			ThreadContext.set(currThreadContext);
		}

		// The captured bytes are read only after finalizeContent. The entity is then rebuilt from
		// those bytes against this response.
		responseWrapper.finalizeContent();

		InputStream serializedEntityStream = new ByteArrayInputStream(
				responseWrapper.getResponseStream().toByteArray());
		HttpEntity entity = EntitySerializationUtil.deserializeEntity(
				response, serializedEntityStream);

		response.setEntity(entity);

		logHttpMessage(response);

		return response;
	}

	/**
	 * Returns null when already inside a local dispatch. That is the case when the thread's
	 * request is a RequestWrapper or directly wraps one, so nested dispatch is refused. Only one
	 * wrapper level is inspected.
	 */
	private static HttpServletRequest getServletRequest() {
		ServletThreadContext servletThreadContext = ServletThreadContext
				.getCurrent();

		HttpServletRequest sourceRequest = servletThreadContext
				.getServletRequest();
		if (sourceRequest == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failed to find source HttpServletRequest in ServletThreadContext."); //$NON-NLS-1$
			}
			return null;
		}

		if (sourceRequest instanceof RequestWrapper) {
			if (logger.isDebugEnabled()) {
				logger.debug("Recursive dispatching is not supported."); //$NON-NLS-1$
			}
			return null;
		}

		if (sourceRequest instanceof HttpServletRequestWrapper) {
			ServletRequest wrapped = ((HttpServletRequestWrapper) sourceRequest)
					.getRequest();
			if (wrapped instanceof RequestWrapper) {
				if (logger.isDebugEnabled()) {
					logger.debug("Recursive dispatching is not supported."); //$NON-NLS-1$
				}
				return null;
			}
		}

		return sourceRequest;
	}

	private static HttpServletResponse getServletResponse() {
		ServletThreadContext servletThreadContext = ServletThreadContext
				.getCurrent();

		HttpServletResponse sourceResponse = servletThreadContext
				.getServletResponse();
		if (sourceResponse == null && logger.isDebugEnabled()) {
			logger.debug("Failed to find source HttpServletResponse in ServletThreadContext."); //$NON-NLS-1$
		}

		return sourceResponse;
	}

	/**
	 * The source context comes from the servlet bound to this thread; null when no servlet is
	 * bound.
	 */
	private static ServletContext getServletContext() {
		ServletContext sourceContext = null;

		ServletThreadContext servletThreadContext = ServletThreadContext
				.getCurrent();

		HttpServlet servlet = servletThreadContext.getServlet();
		if (servlet != null) {
			sourceContext = servlet.getServletContext();
		}

		if (sourceContext == null && logger.isDebugEnabled()) {
			logger.debug("Failed to find servlet context in ServletThreadContext."); //$NON-NLS-1$
		}

		return sourceContext;
	}

	/**
	 * Debug-only trace: ">> " prefixes request lines, "<< " prefixes status lines, and "-- " marks
	 * other messages. Each header goes on its own line.
	 */
	private static void logHttpMessage(HttpMessage message) {
		if (message == null || !logger.isDebugEnabled()) {
			return;
		}

		String direction = "-- "; //$NON-NLS-1$
		if (message instanceof HttpRequest) {
			// Received HTTP request
			direction = ">> "; //$NON-NLS-1$
			HttpRequest request = (HttpRequest) message;
			logger.debug(direction + request.getRequestLine().toString());
		} else if (message instanceof HttpResponse) {
			// HTTP response sent
			direction = "<< "; //$NON-NLS-1$
			HttpResponse response = (HttpResponse) message;
			logger.debug(direction + response.getStatusLine().toString());
		}

		if (message.getAllHeaders().length > 0) {
			for (Header header : message.getAllHeaders()) {
				logger.debug(String.format(direction + "     %s: %s", //$NON-NLS-1$
						header.getName(), header.getValue()));
			}
		} else {
			logger.debug(direction + "     <no headers>"); //$NON-NLS-1$
		}
	}

	/**
	 * A null result means the request was not handled locally. HttpException is converted to
	 * ClientProtocolException, an IOException, to fit this signature.
	 */
	public HttpResponse handle(HttpHost target, HttpRequest request,
			HttpContext context) throws IOException {
		HttpResponse response = null;
		try {
			response = LocalDispatchingRequestHandler.dispatch(target, request,
					context);
		} catch (HttpException e) {
			throw new ClientProtocolException(e);
		}
		return response;
	}

}
