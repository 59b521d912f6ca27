package com.ibm.team.internal.filesystem.ui.web.common;

import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;

/**
 * A rich client request is a means of allowing web page scripts to make server requests using the
 * rich client's http stack.
 * 
 * <p>This class is responsible for bridging the gap between a web page request and making the actual 
 * rich client request.  The request url, method, headers and post data are read from the page's
 * request object, the request is performed by the rich client, and the result is handed back to the page.</p>
 */
public class RichClientRequest {
	/*
	 * Script expressions referring to the request object on the web page.
	 */
	final String XHR_REQUEST;
	/**
	 * XHR_DEFERRED names the page's deferred, which is settled once per request. XHR_RELEASE is a
	 * statement that clears the slot.
	 */
	final String XHR_DEFERRED;
	final String XHR_RELEASE;
	final String XHR_CHECK;
	
	/*
	 * The browser the request is for.
	 */
	private Browser browser;
	
	/*
	 * Repository used to query for connection and the content patch for making requests.
	 */
	private ITeamRepository repository;
	
	/*
	 * Operation runner used to run the request operation.
	 */
	private IOperationRunner opRunner;
	
	/*
	 * The display to dispatch operations on.
	 */
	private Display display;
	
	/*
	 * The reference URL (soon to be requested).  Fetched on the browser's thread.
	 */
	private URI requestUri;
	
	/*
	 * The HTTP method of the request.
	 */
	private String requestMethod;


	/*
	 * Create a new rich client request to make rich client requests for the given browser.
	 * @param browser
	 */
	public RichClientRequest(Long requestId, Browser browser, ITeamRepository repository, IOperationRunner opRunner) {
		this.browser = browser;
		this.opRunner = opRunner;
		this.repository = repository;
		this.display = browser.getDisplay();
		
		// The numeric id is coerced to a string key. Id 42 gives _eclipseClientXhrRequest['' +
		// 42].
		this.XHR_REQUEST = "_eclipseClientXhrRequest[" + "'' + " + requestId + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		this.XHR_DEFERRED = XHR_REQUEST + ".deferred"; //$NON-NLS-1$
		this.XHR_RELEASE = XHR_REQUEST + " = null;"; //$NON-NLS-1$
		// The page answers only while its request slot still carries the hash stamped by
		// initialize; {0} becomes that hash. A missing map, a released slot, or a slot reused by a
		// later request under the same id all make the check false.
		this.XHR_CHECK = "('_eclipseClientXhrRequest' in window && " + XHR_REQUEST + " && " + XHR_REQUEST + ".hash == {0})"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}


	/**
	 * This returns 1 immediately. The request is read and queued later on the UI thread, and
	 * outcomes reach the page only through resolve or reject.
	 */
	public int performRequest() throws UnsupportedEncodingException, IOException {
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					// This must run first. It stamps the hash on the page object and fills
					// requestUri and requestMethod, which every later step relies on.
					final long hash = initialize();
					if (requestUri == null || requestMethod == null) {
						reject(hash, new IllegalArgumentException());
						return;
					}
					// Headers are serialized to JSON text because evaluate hands back only
					// strings, numbers, booleans and arrays, not script objects.
					Reader headerReader = new StringReader((String) browser.evaluate("return JSON.stringify(" + XHR_REQUEST + ".headers)")); //$NON-NLS-1$ //$NON-NLS-2$
					final JSONObject headers = JSONObject.parse(headerReader);
					
					final byte[] postData = getPostData();
					
					RepositoryOperation op = getRepositoryOperation(hash, postData, headers);
					opRunner.enqueue(Messages.EmbeddedBrowser_PerformRichClientNetworkRequest, op);				
				} catch (IOException e) {
					UiPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e));  //$NON-NLS-1$
					return;
				}
			}
		});
		return 1;
	}

	/*
	 * Get an operation to perform the rich client request, respond, and handle any errors.
	 */
	private RepositoryOperation getRepositoryOperation(final long hash, final byte[] postData, final JSONObject requestHeaders) {
		RepositoryOperation op = new RepositoryOperation(repository) {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				// If the browser is gone there is no page left to answer, so the request is
				// skipped.
				if (browser.isDisposed()) {
					return;
				}
				// The request gets 90 of 100 units. Processing the response is queued to the UI
				// thread and reports no progress.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				Response response = null;
				try {
					response = doRequest(requestHeaders, postData, progress.newChild(90));
					int statusCode = response.getStatusCode();
					String statusText = response.getStatusText();
					Map<String, String> headers = response.getAllResponseHeaders();
					ByteArrayOutputStream baos = getResponseBytes(response);
					
					// Null status text and null headers are normalized because processResponse
					// escapes the text and iterates the headers.
					processResponse(hash, statusCode, statusText != null ? statusText : "",  //$NON-NLS-1$
							baos, headers != null ? headers : Collections.<String, String>emptyMap());
				} catch (Exception e) {
					reject(hash, e);
				} finally {
					// The body is fully copied into baos before this point, so closing the
					// response does not affect the delivery that is still queued.
					if (response != null) {
						response.close();
					}
				}
			}
			
			@Override
			protected void ensureLoggedIn(IProgressMonitor monitor) throws TeamRepositoryException {
				try {
					// A login failure rejects the page's promise and is then rethrown so the
					// operation runner still reports it.
					super.ensureLoggedIn(monitor);
				} catch (Exception e) {
					reject(hash, e);
					throw e;
				}
			}
		};
		return op;
	}

	/*
	 * Perform the request on the rich client's stack
	 */
	@SuppressWarnings("resource")
	private Response doRequest(JSONObject requestHeaders, byte[] postData, IProgressMonitor monitor) throws TeamServiceException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ITeamRawRestServiceClient rawClient = repository.getRawRestServiceClient();
		IRawRestClientConnection connection = null;
		Response response = null;
		if (progress.isCanceled()) {
			throw new OperationCanceledException();
		}
		// This makes at most two attempts. A 401 or 302 logs out, logs in again and retries once.
		// If the second attempt also returns 401 or 302, that response is returned as is and no
		// statistics are recorded.
		for (int i=0; i<2; i++) {
			connection = getConnectionWithHeaders(requestHeaders, rawClient, requestUri);
			long startTime = System.currentTimeMillis();
			if ("GET".equalsIgnoreCase(requestMethod)) { //$NON-NLS-1$
				response = connection.doGet();
			} else if ("POST".equalsIgnoreCase(requestMethod)) { //$NON-NLS-1$
				// Content-Type is passed separately to doPost. It is also added as an ordinary
				// header when the connection is built.
				response = connection.doPost(new ByteArrayInputStream(postData),
								postData.length,
								(String) requestHeaders.get("Content-Type")); //$NON-NLS-1$
			} else {
				throw new TeamRepositoryException(NLS.bind("Method {0} is not supported in rich client networking.", requestMethod)); //$NON-NLS-1$
			}
			if (response.getStatusCode() == 401 || response.getStatusCode() == 302) {
				// re-authenticate
				repository.logout();
				repository.login(progress.newChild(5));
				if (progress.isCanceled()) {
					throw new OperationCanceledException();
				}
				// This leaves room on the monitor for the retried request.
				progress.setWorkRemaining(50);
				continue;
			}
			// Timing is recorded only for a response that was not an authentication challenge.
			trackStatistics(startTime, System.currentTimeMillis());
			progress.done();
			break;
		}
		return response;
	}
	
	/*
	 * Gets a connection for the rich client to use, having cloned the headers.
	 */
	private IRawRestClientConnection getConnectionWithHeaders(JSONObject headers,
			ITeamRawRestServiceClient rawClient, URI url)
			throws TeamRepositoryException {
		try {
			IRawRestClientConnection connection = rawClient.getConnection(url);
			if (headers != null) {
				for (Object k : headers.keySet()) {
					if (k instanceof String) {
						String key = (String) k;
						connection.addRequestHeader(key, (String) headers.get(k));
					}
				}
			}
			return connection;
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		}		
	}

	/*
	 * Reject the request with exception e.  This is similar to the native network exceptions 
	 * such as an error on failing to contact a server (eg. dns error).
	 */
	protected void reject(final long hash, final Exception e) {
		// The failure is logged before the display check, so it is recorded even when the UI is
		// gone.
		LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
		if (display.isDisposed()) {
			return;
		}
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				if (browser.isDisposed()) {
					return;
				}
				
				String checkReq = XHR_CHECK.replace("{0}", String.valueOf(hash)); //$NON-NLS-1$
				final String XHR_RESULT = XHR_REQUEST + ".response"; //$NON-NLS-1$
				// Exceptions without a message are reported as "cancelled". The text is escaped
				// because it goes inside single-quoted literals.
				final String msg = escapeJavaScript(e.getMessage() != null ? e.getMessage() : "cancelled");  //$NON-NLS-1$
				StringBuilder sb = new StringBuilder();
				sb.append("(function(){                                                    \r\n"); //$NON-NLS-1$
				// XHR_DEFERRED is also required. The slot is released afterwards so that later
				// results fail the check.
				sb.append("   if (" + checkReq + " && " + XHR_DEFERRED + ") {    \r\n"); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append("     " + XHR_RESULT + " = {};                                     \r\n"); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append("     " + XHR_RESULT + ".status = -1;                              \r\n");//$NON-NLS-1$
				sb.append("     " + XHR_RESULT + ".statusText = 'error';                     \r\n");//$NON-NLS-1$
				sb.append("     " + XHR_RESULT + ".responseText = '" + msg + "';    \r\n");//$NON-NLS-1$ //$NON-NLS-2$
				sb.append("     var error = new Error();                                   \r\n");//$NON-NLS-1$
				sb.append("     error.name = '" + e.getClass().getName() + "';             \r\n");//$NON-NLS-1$//$NON-NLS-2$
				sb.append("     error.message = '"+ msg+ "';                    \r\n");//$NON-NLS-1$//$NON-NLS-2$
				sb.append("     " + XHR_DEFERRED + ".reject(error);                        \r\n");//$NON-NLS-1$
				sb.append("     " + XHR_RELEASE + "                                        \r\n");//$NON-NLS-1$
				sb.append("   }                                                            \r\n");//$NON-NLS-1$
				sb.append("})();                                                           \r\n");//$NON-NLS-1$
				browser.evaluate(sb.toString());
			}
		});
	}

	/*
	 * Escape a value for use inside a quoted JavaScript string literal.
	 */
	private static String escapeJavaScript(String value) {
		String text = String.valueOf(value);
		// Backslashes are doubled first so the backslashes added by the later replacements are not
		// doubled again. For example, a'b becomes a\'b. A null value becomes the text "null".
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				.replace("\r", "\\r").replace("\n", "\\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/*
	 * Get POST data from the web page.
	 */
	private byte[] getPostData() throws UnsupportedEncodingException {
		boolean hasPostData = (boolean) browser.evaluate("return ('postData' in " + XHR_REQUEST + ") && " + XHR_REQUEST + ".postData != null;"); //$NON-NLS-1$

		StringBuilder postDataBuffer = new StringBuilder();
		if (hasPostData) {
			// Slices count JavaScript string units, not bytes. A length of 2500 reads [0,1024),
			// [1024,2048) and [2048,2500).
			int chunkSize = 1024;
			Number n = (Number) browser.evaluate("return " + XHR_REQUEST + ".postData.length;"); //$NON-NLS-1$

			long length = n.longValue();
			for (int i=0; i<length; i+= chunkSize) {
				// A null result means the browser or display went away mid-read.
				if (isDisposed()) {
					return null;
				}
				String chunk = (String) browser.evaluate(
						"return " + XHR_REQUEST + ".postData.slice(" + i + "," + Math.min(i + chunkSize, length) + ");"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				postDataBuffer.append(chunk);
				
				/*
				 * Let the web browser get a chance to operate
				 */
				display.readAndDispatch();
			}
		}

		// The UTF-8 encoding can make the byte count larger than the character count read from the
		// page.
		byte[] postData = postDataBuffer.toString().getBytes("UTF-8");  //$NON-NLS-1$
		postDataBuffer = null;
		
		return postData;
	}
	
	/*
	 * @return true if the browser or associated display has been disposed
	 */
	private boolean isDisposed() {
		if (browser.isDisposed() || display.isDisposed()) {
			return true;
		}
		return false;
	}
	
	/*
	 * Initialize this request for processing
	 * @return the request identifier
	 */
	private long initialize() {
		// A fresh random value per call identifies this run of the request. Results from an older
		// run that arrive after the slot was reused fail the check instead of settling the wrong
		// promise.
		SecureRandom rnd = new SecureRandom();
		long hash = rnd.nextLong();
		StringBuilder sb = new StringBuilder();
		// The script returns null when there is no pending request, or after it has rejected and
		// cleared a request lacking url or method. The slot is then gone, so the Java-side reject
		// that follows fails XHR_CHECK and the page is not rejected twice.
		sb.append("if (" + XHR_REQUEST + " == null || " + XHR_DEFERRED + " == null)                \r\n"); //$NON-NLS-1$//$NON-NLS-2$
		sb.append("    return null;                                                                \r\n"); //$NON-NLS-1$
		sb.append("if (" + XHR_REQUEST + ".url == null || " + XHR_REQUEST + ".method == null) {    \r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("    " + XHR_DEFERRED + ".reject(new Error('Request url or method not set.'));   \r\n"); //$NON-NLS-1$
		sb.append("    " + XHR_REQUEST + " = null;                                                 \r\n"); //$NON-NLS-1$
		sb.append("    return null;                                                                \r\n"); //$NON-NLS-1$
		sb.append("} else {                                                                        \r\n"); //$NON-NLS-1$
		sb.append("    " + XHR_REQUEST + ".hash = " + hash + ";                                    \r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("    return [" + XHR_REQUEST + ".url, " + XHR_REQUEST + ".method];               \r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("}                                                                               \r\n"); //$NON-NLS-1$
		
		Object[] result = (Object[]) browser.evaluate(sb.toString());
		if (result != null) {
			String url = (String) result[0];
			requestUri = URI.create(url);
			requestMethod  = (String) result[1];
		}
		return hash;
	}
	
	/*
	 * Track statistics for the request.
	 * @param startTime
	 * @param endTime
	 */
	private void trackStatistics(long startTime, long endTime) {
		long elapsedTime = endTime - startTime;

		// Get service name and method name
		Method serviceMethod = null;
		// A path like /ccm/service/com.x.IFoo/bar splits into "", "ccm", "service", "com.x.IFoo",
		// "bar". Segment 3 is taken as a class name, and a method named method plus segment 4 (GET
		// and bar match getBar, ignoring case) is looked up. Statistics are kept only when both
		// resolve.
		String[] pathSegments = requestUri.getPath().split("/"); //$NON-NLS-1$
		if (pathSegments != null && pathSegments.length >= 5) {
			try {
				// An unknown class means no statistics are recorded. The request itself is not
				// affected.
				Class<?> klass = Class.forName(pathSegments[3]);
				Method[] methods = klass.getDeclaredMethods();
				for (Method m : methods) {
					if (m.getName().equalsIgnoreCase(requestMethod + pathSegments[4])) {
						serviceMethod = m;
						break;
					}
				}
			} catch (ClassNotFoundException e) {}
		}

		// Increment statistics
		if (serviceMethod != null) {
			IStatistics stats = repository.statistics();
			String serviceName = serviceMethod.getDeclaringClass().getName();
			stats.incStatisticValue("com.ibm.team.repository.statistics.service", serviceName, "serviceElapsedTime", elapsedTime); //$NON-NLS-1$ //$NON-NLS-2$
			stats.incStatisticValue("com.ibm.team.repository.statistics.service", serviceName, "totalServiceElapsedTime", elapsedTime);//$NON-NLS-1$ //$NON-NLS-2$
			stats.incStatisticValue("com.ibm.team.repository.statistics.serviceMethod", serviceMethod, "serviceMethodElapsedTime", elapsedTime);//$NON-NLS-1$ //$NON-NLS-2$
			stats.incStatisticValue("com.ibm.team.repository.statistics.serviceMethod", serviceMethod, "serviceMethodCallCount", 1L);//$NON-NLS-1$ //$NON-NLS-2$
			stats.incStatisticValue("com.ibm.team.repository.totalContext", repository, "totalServiceCallCount", 1L);//$NON-NLS-1$ //$NON-NLS-2$
			stats.incStatisticValue("com.ibm.team.repository.totalContext", repository, "totalServiceElapsedTime", elapsedTime);//$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/*
	 * Gets all of the response bytes from the rich client's stack
	 */
	private ByteArrayOutputStream getResponseBytes(Response response) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int c = 0;
		
		try(InputStream is = response.getResponseStream()) {
			while((c=is.read(buf))!=-1) {
				baos.write(buf,0,c);
			}
		}
		
		return baos;
	}
	
	/*
	 * Process response headers that need to be set on the browser.
	 */
	private void processHeaders(Map<String, String> responseHeaders) {
		 // The header map holds one value per name, so at most one cookie is set.
		 if (responseHeaders.containsKey("Set-Cookie")) { //$NON-NLS-1$
			String cookie = responseHeaders.get("Set-Cookie"); //$NON-NLS-1$
			Browser.setCookie(cookie, repository.getRepositoryURI());
		}
	}

	/*
	 * Process the response obtained from the rich client's stack and set the data on the browser.
	 */
	private void processResponse(final long hash, final int statusCode, final String statusText, final ByteArrayOutputStream baos,
			final Map<String, String> responseHeaders) {
		// asyncExec on a disposed display throws, so disposal is checked first.
		if (display.isDisposed()) {
			return;
		}
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				if (browser.isDisposed()) {
					return;
				}
				processHeaders(responseHeaders);
				String checkReq = XHR_CHECK.replace("{0}", String.valueOf(hash)); //$NON-NLS-1$
				final String XHR_RESULT = XHR_REQUEST + ".response"; //$NON-NLS-1$
				final String XHR_BODY = XHR_RESULT + ".responseText"; //$NON-NLS-1$
				
				// Set up the result object
				StringBuilder sb = new StringBuilder();
				// A false result means the slot was released or reused, and the body is not sent.
				sb.append("if (" + checkReq + ") { ");//$NON-NLS-1$ //$NON-NLS-2$
				sb.append(XHR_RESULT + " = {};");  //$NON-NLS-1$
				sb.append(XHR_BODY + " = '';");  //$NON-NLS-1$
				sb.append(XHR_RESULT + ".statusCode = " + statusCode + ";");  //$NON-NLS-1$ //$NON-NLS-2$
				sb.append(XHR_RESULT + ".statusText = '" + escapeJavaScript(statusText) + "';");  //$NON-NLS-1$ //$NON-NLS-2$
				sb.append(XHR_RESULT + ".responseHeaders = {};");  //$NON-NLS-1$
				for (Map.Entry<String, String> entry : responseHeaders.entrySet()) {
					sb.append(XHR_RESULT + ".responseHeaders['" + escapeJavaScript(entry.getKey()) + "'] = '" + escapeJavaScript(entry.getValue()) + "';");//$NON-NLS-1$ //$NON-NLS-2$
				}
				sb.append(XHR_BODY + " = '';");//$NON-NLS-1$
				sb.append("return true; ");  //$NON-NLS-1$
				sb.append("} else { return false; }");//$NON-NLS-1$
				// Execute data transfer script
				if (!(boolean)browser.evaluate(sb.toString())) {
					return;
				}

				// Load in the bytes.  
				int chunkSize = 4096;
				// Base64 output uses only letters, digits, '+', '/' and '=', so chunks can go
				// inside a single-quoted literal unescaped. The count bytes.length / chunkSize + 1
				// runs one extra, empty slice on exact multiples: 8192 bytes gives three passes,
				// the last appending ''.
				byte[] bytes = Base64.encode(baos.toByteArray());
				for (int i=0; i< bytes.length / chunkSize + 1; i++) {
					if (isDisposed()) {
						return;
					}
					// Write the chunk
					sb = new StringBuilder();
					sb.append("if (" + checkReq + ") { ");//$NON-NLS-1$ //$NON-NLS-2$
					sb.append(XHR_BODY + " += '" + new String(Arrays.copyOfRange(bytes, i*chunkSize, Math.min(bytes.length, (i+1)*chunkSize))) + "';");//$NON-NLS-1$ //$NON-NLS-2$
					sb.append("return true;");//$NON-NLS-1$
					sb.append("} else { return false; }");  //$NON-NLS-1$
					boolean moreData = (boolean)browser.evaluate(sb.toString());
					if (!moreData) {
						LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Unable to transfer block of text for rich client networking to the web browser.")); //$NON-NLS-1$ //$NON-NLS-2$
						// The slot is released so that later chunks or the final resolve find
						// nothing to act on.
						browser.execute(XHR_RELEASE);
						return;
					}
					// Let the browser a chance to do some work.
					display.readAndDispatch();
				}

				// Resolve the request on the webpage
				sb = new StringBuilder();
				sb.append("if (" + checkReq + ") { ");//$NON-NLS-1$ //$NON-NLS-2$
				// atob yields one character per byte, without UTF-8 decoding, so the page receives
				// the raw body bytes as a binary string.
				sb.append(XHR_BODY + " = window.atob(" + XHR_BODY + ");"); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append(XHR_DEFERRED + ".resolve(" + XHR_BODY + ");"); //$NON-NLS-1$ //$NON-NLS-2$
				sb.append(XHR_RELEASE); 
				sb.append("}");//$NON-NLS-1$
				browser.execute(sb.toString());
			}
		});
	}
}
