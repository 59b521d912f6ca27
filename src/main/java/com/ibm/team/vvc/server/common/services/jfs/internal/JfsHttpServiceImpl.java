/*
 * Sends requests to JFS through the configured JazzHttpClient. POST, PUT, DELETE, GET and HEAD
 * requests are built by the create*Request helpers and all go through execute0, which follows
 * 301/302 redirects, retries refused OAuth timestamps and socket timeouts, and turns failures into
 * ServerRuntimeException. Transaction state lives in thread-locals, so each thread has its own
 * transaction. startTransaction records a change URI, every request built while it is set gets a
 * change parameter, and commitTransaction or cancelTransaction posts COMMIT or ROLLBACK to that
 * URI. Listener notifications raised during a transaction are queued and delivered only after a
 * commit.
 */
package com.ibm.team.vvc.server.common.services.jfs.internal;

import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.jfs.app.http.HttpGoneException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.client.methods.JfsDelete;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.jfs.app.http.client.methods.JfsHead;
import com.ibm.team.jfs.app.http.client.methods.JfsPost;
import com.ibm.team.jfs.app.http.client.methods.JfsPut;
import com.ibm.team.jfs.app.http.internal.context.BasicHttpContextMap;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthBadRequestException;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.internal.ServiceUtil;
import com.ibm.team.vvc.server.common.services.jfs.JfsBulkOperation;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.shared.common.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.EntityEnclosingRequestWrapper;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;

public final class JfsHttpServiceImpl implements JfsHttpService {

	/**
	 * Change URI of the current thread's open transaction, or null when none is open;
	 * adjustForTransaction and notify both read it.
	 */
	private static final ThreadLocal<String> jfsChangeUri = new ThreadLocal<String>();
	/**
	 * TRUE only while removeFromTransaction is running its Runnable on this thread; requests built
	 * then skip the change parameter.
	 */
	private static final ThreadLocal<Boolean> transactionsRemovals = new ThreadLocal<Boolean>();
	/**
	 * Notifications queued on this thread while a transaction is open, kept in the order they were
	 * raised.
	 */
	private static final ThreadLocal<Collection<EventInfo>> pendingNotifications = new ThreadLocal<Collection<EventInfo>>();

	private static final String COMMIT = "COMMIT";
	private static final String ROLLBACK = "ROLLBACK";

	/**
	 * Counts retries, not executions: attempt starts at 1 and may climb to 4, so a request can be
	 * executed up to four times.
	 */
	private static final int MAX_NUMBER_OF_OAUTH_RETRIES = 3;

	private static final ServerLog LOG = ServerLog.getLog(JfsHttpServiceImpl.class);

	/**
	 * Supplies the HTTP context, config service and servlet request/response to every call, so
	 * setRequestContext must run before any request.
	 */
	RequestContext context;

	/**
	 * Releases the response through HttpResponseUtil.finalize; a null response, left by a call
	 * that threw early, is skipped.
	 */
	public void cleanup(HttpResponse response) {
		if (response != null) {
			HttpResponseUtil.finalize(response);
		}
	}

	/**
	 * Creates name under location only if it does not exist yet, checking with a HEAD on
	 * location/name first. It returns true only on 201. A 409 means another creator got there
	 * between the check and the POST, so it is logged and reported as false. Any other status is
	 * passed to ErrorUtils.handleErrorResponse, whose JfsHttpException is rethrown wrapped.
	 */
	public boolean conditionallyPostResource(String location, String name, String securityContext, HttpEntity entity, String contentType, Options options, Header... headers) throws ServerRuntimeException {
		ServiceUtil.checkNotEmpty("location", location);
		ServiceUtil.checkNotEmpty("name", name);
		ServiceUtil.checkNotNull("entity", entity);

		String fullLocation = UrlUtils.appendSegmentToUrl(location, name);
		if (exists(fullLocation)) {
			return false;
		}

		HttpResponse response = null;
		try {
			response = postResource(location, name, securityContext, entity, contentType, options, headers);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_CREATED) {
				return true;
			} else if (status == HttpStatus.SC_CONFLICT) {
				// conflict means somebody created it... ignore that
				LOG.debug(String.format("%s got created potentially in another thread", location)); //$NON-NLS-1$
			} else {
				try {
					ErrorUtils.handleErrorResponse(response, null);
				} catch (JfsHttpException e) {
					throw new ServerRuntimeException(e);
				}
			}
			return false;
		} finally {
			cleanup(response);
		}
	}

	/**
	 * The bulk operation keeps this instance, so it shares this service's request context and
	 * thread's transaction.
	 */
	public JfsBulkOperation createBulkOperation() {
		return new JfsBulkOperationImpl(this);
	}

	JfsPost createCreateRequest(String location, String name, String securityContext, HttpEntity entity, String contentType, Header... headers) {
		JfsPost request;
		try {
			// The change parameter is added before the JfsPost is built, so the request URI
			// already targets the open transaction.
			location = adjustForTransaction(location);
			request = new JfsPost(location, name, securityContext);
		} catch (URISyntaxException e) {
			throw new ServerRuntimeException(e);
		}
		// Caller headers are added before Content-Type is set, so setHeader below replaces any
		// Content-Type among them.
		if (headers != null) {
			for (Header header : headers) {
				request.addHeader(header);
			}
		}
		// When no content type is given, the entity's own Content-Type header is used; if neither
		// is present, no header is set.
		if (entity != null && (contentType == null || contentType.length() == 0)) {
			Header header = entity.getContentType();
			if (header != null) {
				contentType = header.getValue();
			}
		}
		if (contentType != null && contentType.length() != 0) {
			// CR and LF are stripped so the value cannot break the header line.
			request.setHeader(HttpHeaders.CONTENT_TYPE, HttpUtils.removeCRLF(contentType));
		}
		if (entity != null) {
			request.setEntity(entity);
		}
		return request;
	}

	JfsDelete createDeleteRequest(String location, String ifMatch, Header... headers) {
		JfsDelete request;
		try {
			location = adjustForTransaction(location);
			request = new JfsDelete(location, ifMatch);
		} catch (URISyntaxException e) {
			throw new ServerRuntimeException(e);
		}
		if (headers != null) {
			for (Header header : headers) {
				request.addHeader(header);
			}
		}
		return request;
	}

	/**
	 * Builds the HEAD request used by exists, with no Accept value.
	 */
	JfsHead createExistsRequest(String location) {
		ServiceUtil.checkNotNull("location", location); //$NON-NLS-1$
		try {
			location = adjustForTransaction(location);
			JfsHead request = new JfsHead(location, null);
			return request;
		} catch (URISyntaxException e) {
			throw new ServerRuntimeException(e);
		}
	}

	JfsGet createReadRequest(String location, String accept, Header... headers) {
		ServiceUtil.checkNotNull("location", location); //$NON-NLS-1$
		JfsGet request;
		try {
			location = adjustForTransaction(location);
			request = new JfsGet(location, accept);
		} catch (URISyntaxException e) {
			throw new ServerRuntimeException(e);
		}
		if (headers != null) {
			for (Header header : headers) {
				request.addHeader(header);
			}
		}

		return request;
	}

	public HttpResponse postResource(String location, String name, String securityContext, HttpEntity entity, String contentType, Options options, Header... headers) throws ServerRuntimeException {
		JfsPost request = createCreateRequest(location, name, securityContext, entity, contentType, headers);
		return execute0(request, options);
	}

	/**
	 * Same header handling as createCreateRequest, but entity is required here.
	 */
	JfsPut createUpdateRequest(String location, String securityContext, HttpEntity entity, String contentType, Header... headers) {
		ServiceUtil.checkNotNull("location", location); //$NON-NLS-1$
		ServiceUtil.checkNotNull("entity", entity); //$NON-NLS-1$

		JfsPut request;
		try {
			location = adjustForTransaction(location);
			request = new JfsPut(location, securityContext);
		} catch (URISyntaxException e) {
			throw new ServerRuntimeException(e);
		}
		if (headers != null) {
			for (Header header : headers) {
				request.addHeader(header);
			}
		}
		if (entity != null && (contentType == null || contentType.length() == 0)) {
			Header header = entity.getContentType();
			if (header != null) {
				contentType = header.getValue();
			}
		}
		if (contentType != null && contentType.length() != 0) {
			request.setHeader(HttpHeaders.CONTENT_TYPE, HttpUtils.removeCRLF(contentType));
		}

		request.setEntity(entity);

		return request;
	}

	public HttpResponse deleteResource(String location, String ifMatch, Options options, Header... headers) throws ServerRuntimeException {
		JfsDelete request = createDeleteRequest(location, ifMatch,
				headers);
		return execute0(request, options);
	}

	/**
	 * Public entry for prebuilt requests; these skip the create*Request helpers, so no change
	 * parameter is added.
	 */
	public HttpResponse execute(HttpUriRequest request, Options options) throws ServerRuntimeException {
		return execute0(request, options);
	}

	/**
	 * Runs the request and returns the response only for statuses below 300, and the caller must
	 * then release it with cleanup. A 301 or 302 is followed by resolving its Location header
	 * against the old URI and looping again; redirects do not use up retries. On other statuses,
	 * ErrorUtils.handleErrorResponse is called, and any exception not handled below is wrapped in
	 * ServerRuntimeException.
	 */
	private HttpResponse execute0(HttpUriRequest request, Options options) throws ServerRuntimeException {
		String requestUri = request.getURI().toString();
		HttpHost host = HttpUtils.getHost(requestUri);

		HttpContext httpContext = context.getHttpContext();
		// A static application context is wrapped in a BasicHttpContextMap before use.
		if (httpContext instanceof IAppStaticContext) {
			httpContext = new BasicHttpContextMap(httpContext);
		}
		if (httpContext == null) {
			// Fall back to a context with an empty access token and the configured consumer properties
			httpContext = new BasicHttpContextMap();
			OAuthContextUtil.setOAuthAccessToken(httpContext, new OAuthAccessToken("", ""));
			OAuthContextUtil.setOAuthConsumerProperties(httpContext, context.getConfigService().getOAuthConsumerProperties());
		}

		// Decide whether we should convert URLs
		if (options == null) {
			options = JfsHttpService.Options.DEFAULT;
		}
		// Request content can only be converted for methods that carry a body, such as POST and
		// PUT.
		if (request instanceof HttpEntityEnclosingRequestBase) {
			if (options.convertURLsInRequest()) {
				HttpUtils.convertRequestContent((HttpEntityEnclosingRequestBase) request);
			}
		}

		// A refused OAuth timestamp and a socket timeout share this counter, so together they
		// allow at most three retries.
		int attempt = 1;
		for (;;) {
			// Set to false only on the successful return path, which hands response ownership to
			// the caller; every other exit releases it in finally.
			boolean finalizeResponse = true;
			HttpResponse response = null;
			try {
				response = getJazzClient(context).execute(host, request, httpContext);
				int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode < 300) {
					// valid response
					if (options.convertURLsInResponse() && !HttpHead.METHOD_NAME.equalsIgnoreCase(request.getMethod())) {
						HttpUtils.convertResponseContent(requestUri, response);
					}
				} else if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY || statusCode == HttpStatus.SC_MOVED_PERMANENTLY) {
					URI oldUri = URI.create(request.getRequestLine().getUri());
					// For example, a relative Location such as ../x is resolved against the
					// current request URI before the request is rewrapped.
					URI newUri = oldUri.resolve(response.getFirstHeader("Location").getValue()); //$NON-NLS-1$
					request = resetUri(newUri, request);

					HttpResponseUtil.finalize(response);
					continue;
				} else {
					ErrorUtils.handleErrorResponse(response, null);
				}

				finalizeResponse = false;
				return response;
			} catch (final OAuthBadRequestException e) {
				// Only a 400 whose message contains timestamp_refused is retried; any other OAuth
				// bad request is wrapped and thrown at once.
				if (e.getStatusCode() == HttpStatus.SC_BAD_REQUEST && e.getMessage().contains("timestamp_refused")) {
					if (attempt <= MAX_NUMBER_OF_OAUTH_RETRIES) {
						attempt++;
						// Waits 2000 ms times the new attempt number, so retries wait 4, 6 and
						// then 8 seconds, 18 seconds in total.
						waitForAttempt(attempt);
						if (LOG.isWarnEnabled()) {
							LOG.warn("JFS request attempt #{0}", attempt); //$NON-NLS-1$
						}
						// retry
						HttpResponseUtil.finalize(response);
						continue;
					} else {
						if (LOG.isErrorEnabled()) {
							LOG.error("Oauth timestamp refused. Please relogin.");
						}
						throw new ServerRuntimeException(
							       "Oauth timestamp refused. Server attempted to execute request more than 3 times. Server restart is recommended"); //$NON-NLS-1$
					}

				}
				throw new ServerRuntimeException(e);
			} catch (final OAuthInvalidOrExpiredTokenException e) {

				// Starts user authorization through the current servlet request and response
				// before failing the call.
				HttpUtils.authorizeUser(context.getRequest(), context.getResponse(), context.getConfigService());
				throw new ServerRuntimeException(e);

			} catch (SocketTimeoutException e) {
				if (attempt <= MAX_NUMBER_OF_OAUTH_RETRIES) {
					attempt++;
					waitForAttempt(attempt);
					// retry
					HttpResponseUtil.finalize(response);
					continue;
				} else {
					throw new ServerRuntimeException("Timed out while waiting to execute request.", e);
				}
			} catch (ServerRuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new ServerRuntimeException(e);
			} finally {
				if (finalizeResponse) {
					HttpResponseUtil.finalize(response);
				}
			}
		}
	}

	/**
	 * Answers with a HEAD request. A wrapped HttpNotFoundException or HttpGoneException means
	 * false; any other failure propagates.
	 */
	public boolean exists(String location) throws ServerRuntimeException {
		HttpUriRequest request = createExistsRequest(location);
		HttpResponse response = null;

		try {
			response = execute0(request, null);
		} catch (ServerRuntimeException e) {
			Throwable cause = e.getRuntimeCause();
			if (cause instanceof HttpNotFoundException || cause instanceof HttpGoneException) {
				return false;
			} else {
				throw e;
			}
		} finally {
			cleanup(response);
		}

		return true;
	}

	/**
	 * A null context, config service or client all lead to the same ServerRuntimeException.
	 */
	private static JazzHttpClient getJazzClient(RequestContext context) {
		if (context != null) {
			ConfigService configService = context.getConfigService();
			if (configService != null) {
				JazzHttpClient jfsHttpClient = configService.getJfsHttpClient();
				if (jfsHttpClient != null) {
					return jfsHttpClient;
				}
			}
		}

		throw new ServerRuntimeException("Cannot obtain JazzHttpClient.");

	}

	public HttpResponse getResource(String location, String accept, Options options, Header... headers) throws ServerRuntimeException {
		JfsGet request = createReadRequest(location, accept, headers);
		return execute0(request, options);
	}

	// Wraps the request so that its URI can be replaced with the redirect target
	private static HttpUriRequest resetUri(URI newUri, HttpUriRequest request) throws ProtocolException {
		RequestWrapper wrapper;
		if (request instanceof HttpEntityEnclosingRequest) {
			wrapper = new EntityEnclosingRequestWrapper((HttpEntityEnclosingRequest) request);

		} else {
			wrapper = new RequestWrapper(request);
		}
		wrapper.setURI(newUri);
		return wrapper;
	}

	public void setRequestContext(RequestContext context) {
		this.context = context;
	}

	public HttpResponse putResource(String location, String securityContext, HttpEntity entity, String contentType, Options options, Header... headers) throws ServerRuntimeException {
		JfsPut request = createUpdateRequest(location, securityContext, entity, contentType,
				headers);
		return execute0(request, options);
	}

	/**
	 * For example, attempt 3 sleeps 6000 ms; an interrupt ends the wait and fails the request.
	 */
	private static void waitForAttempt(int attempt) {
		int waitTime = 2000 * (attempt);
		try {
			Thread.sleep(waitTime);
		} catch (InterruptedException e) {
			throw new ServerRuntimeException(e);
		}
	}

	/**
	 * POSTs to the changes service and keeps the Location header of the reply as this thread's
	 * transaction URI.
	 */
	public void startTransaction() {
		HttpResponse response = null;
		try {
			String changesUri = context.getConfigService().getChangesServiceUrl();
			// Built directly rather than through createCreateRequest, so no change parameter is
			// appended.
			JfsPost postRequest = new JfsPost(changesUri, null, null);
			response = execute0(postRequest, null);
			String transactionUri = response.getFirstHeader(HttpHeaders.LOCATION).getValue();
			jfsChangeUri.set(transactionUri);
		} catch (URISyntaxException e) {
			throw new ServerRuntimeException(e);
		} finally {
			cleanup(response);
		}
	}

	/**
	 * Rolls back the open transaction and drops queued notifications without sending them.
	 */
	public void cancelTransaction() {
		finishTransaction(false);
		// no new notifications shall be sent
		pendingNotifications.set(null);
	}

	/**
	 * Notifications are sent only after the COMMIT POST returns; if it throws, none of them are
	 * delivered.
	 */
	public void commitTransaction() {
		finishTransaction(true);
		Collection<EventInfo> infos = pendingNotifications.get();
		if (infos != null) {
			for (EventInfo info : infos) {
				doNotify(info.listeners, info.operation, info.objects);
			}
			pendingNotifications.set(null);
		}
	}

	/**
	 * Throws if this thread has no open transaction. The URI is cleared only after the POST
	 * succeeds, so a failed commit still leaves it available for a rollback.
	 */
	private void finishTransaction(boolean commit) {
		String transaction = jfsChangeUri.get();
		if (transaction == null) {
			throw new ServerRuntimeException("Transaction is not started.");
		}

		HttpResponse response = null;
		try {
			// Posts straight to the transaction URI, so the request carries no change parameter of
			// its own.
			JfsPost postRequest = new JfsPost(transaction, null, null);
			postRequest.setHeader(HttpHeaders.CONTENT_TYPE, "text/plain");
			postRequest.setEntity(new StringEntity(commit ? COMMIT : ROLLBACK));
			response = execute0(postRequest, null);
			jfsChangeUri.set(null);
		} catch (URISyntaxException e) {
			throw new ServerRuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new ServerRuntimeException(e);
		} finally {
			cleanup(response);
		}
	}

	/**
	 * Runs the Runnable with the removal flag set on this thread, so requests it builds are not
	 * tied to the open transaction; the flag is removed in finally even if the Runnable throws.
	 */
	public void removeFromTransaction(Runnable runnable) {
		try {
			transactionsRemovals.set(Boolean.TRUE);
			runnable.run();
		} finally {
			transactionsRemovals.remove();
		}
	}

	/**
	 * Starts a transaction, runs the Runnable, and commits it. A RuntimeException from the
	 * Runnable or from the commit triggers a rollback and is then rethrown.
	 */
	public void runInTransaction(Runnable runnable) {
		startTransaction();
		try {
			runnable.run();
			commitTransaction();
		} catch (RuntimeException e) {
			cancelTransaction();
			throw e;
		}
	}

	/**
	 * Appends change=<transaction URI> to location while a transaction is open and the removal
	 * flag is not set.
	 */
	private String adjustForTransaction(String location) {
		Boolean removed = transactionsRemovals.get();
		if (removed != null && removed.booleanValue()) {
			// change is removed from operation
			return location;
		}

		String changeUri = jfsChangeUri.get();
		if (changeUri != null) {
			StringBuilder buffer = new StringBuilder(location);
			// For example, /r becomes /r?change=/c/1, while /r?a=b becomes /r?a=b&change=/c/1.
			buffer.append(location.indexOf('?') < 0 ? '?' : '&');
			buffer.append("change=").append(changeUri); //$NON-NLS-1$
			location = buffer.toString();
		}
		return location;
	}

	/**
	 * Delivers the event at once when no transaction is open; otherwise it is queued for
	 * commitTransaction.
	 */
	public void notify(Collection<Listener<?>> listeners, String operation, Collection<?> objects) {
		String transaction = jfsChangeUri.get();
		if (transaction == null) {
			doNotify(listeners, operation, objects);
		} else {
			Collection<EventInfo> infos = pendingNotifications.get();
			if (infos == null) {
				infos = new LinkedList<EventInfo>();
				pendingNotifications.set(infos);
			}
			infos.add(new EventInfo(listeners, operation, objects));
		}
	}

	// Invokes the Listener method named by the operation on every listener
	private void doNotify(Collection<Listener<?>> listeners, String operation, Collection<?> objects) {
		// Takes the first public Listener method whose name equals operation and invokes it with
		// (objects, context); an operation matching no method notifies nobody.
		for (Method method : Listener.class.getMethods()) {
			if (!method.getName().equals(operation)) {
				continue;
			}

			for (Listener<?> listener : listeners) {
				try {
					method.invoke(listener, objects, context);
				} catch (Exception e) {
					// Each listener's failure is caught on its own, so the remaining listeners are
					// still called.
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Holds the arguments of one deferred notify call until the transaction commits.
	 */
	private static final class EventInfo {
		final Collection<Listener<?>> listeners;
		final String operation;
		final Collection<?> objects;

		EventInfo(Collection<Listener<?>> listeners, String operation, Collection<?> objects) {
			super();
			this.listeners = listeners;
			this.operation = operation;
			this.objects = objects;
		}
	}

}
