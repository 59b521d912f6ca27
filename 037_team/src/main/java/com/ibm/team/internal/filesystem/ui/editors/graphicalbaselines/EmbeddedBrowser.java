/*
 * Hosts an SWT Browser inside a parent composite and bridges JavaScript on the page with Java code
 * in the client. The page calls the entry function with a JSON string, either to list or to call
 * EmbeddedFunctions registered through addCallback. A call is run later on the UI thread, and its
 * result goes back through a named JavaScript callback. After each navigation, console output and
 * window errors are rerouted into the plug-in log. setupNetworking can also route the page's xhr
 * requests through the repository's REST client: each request is first checked against the
 * repository origin, and the response is pushed back into the page in base64 chunks. The browser
 * field, the functions map and url are shared by these paths, so the expected order is
 * constructor, addCallback, createWidget, setupNetworking, then setUrl, and finally dispose.
 */
package com.ibm.team.internal.filesystem.ui.editors.graphicalbaselines;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.json.IJSONSerializable;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection;
import com.ibm.team.repository.transport.client.RemoteTeamServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

public class EmbeddedBrowser {

	/**
	 * Global function name under which javascriptEntry is exposed on every page; the page must
	 * pass exactly one JSON string argument to it.
	 */
	private static final String JAVASCRIPT_ENTRY = "_richClientEntryPoint"; //$NON-NLS-1$

	/**
	 * Hook for extra setup of the native browser; setBrowserCreationParticipant invokes it
	 * straight away when a browser already exists.
	 */
	public static abstract class BrowserCreationParticipant {

		public abstract void configureBrowserOnCreation(Browser b);
	}
	/**
	 * Protocol keys and values: an incoming message carries op ("call" or "getFunctions"), name,
	 * args, returnCallback and requestId; a reply carries result plus, depending on the case,
	 * return, error_message, exception and requestId.
	 */
	private static final String INCOMING_OP_GET_FUNCTIONS = "getFunctions"; //$NON-NLS-1$
	private static final String RESULT_SUCCEEDED = "succeeded"; //$NON-NLS-1$

	private static final String RESULT_PROTOCOL_ERROR = "protoError"; //$NON-NLS-1$

	private static final String OUTGOING_RESULT = "result"; //$NON-NLS-1$

	private static final String INCOMING_OP = "op"; //$NON-NLS-1$

	private static final String INCOMING_OP_CALL = "call"; //$NON-NLS-1$

	private static final String INCOMING_ARGS = "args"; //$NON-NLS-1$

	private static final String INCOMING_CALL_NAME = "name"; //$NON-NLS-1$

	private static final String INCOMING_RETURN_CALLBACK = "returnCallback"; //$NON-NLS-1$

	private static final String INCOMING_REQUEST_ID = "requestId"; //$NON-NLS-1$

	/**
	 * Result code sent when the requested name has no registered EmbeddedFunction; the reply then
	 * carries no error message.
	 */
	private static final String RESULT_NAME_LOOKUP_FAIL = "name_lookup_fail"; //$NON-NLS-1$

	private static final String OUTGOING_RETURN = "return"; //$NON-NLS-1$

	/**
	 * Result code produced by createExceptionData, sent together with the stack trace lines and a
	 * message.
	 */
	private static final String RESULT_EXCEPTION_ERROR = "exceptionError"; //$NON-NLS-1$
	private static final String OUTGOING_EXCEPTION = "exception"; //$NON-NLS-1$
	private static final String OUTGOING_ERROR_MESSAGE = "error_message"; //$NON-NLS-1$
	private static final String OUTGOING_REQUEST_ID = "requestId"; //$NON-NLS-1$

	private final Composite parent;
	/**
	 * Maps the name the page uses to its EmbeddedFunction; filled by addCallback, read by
	 * javascriptEntry and doGetNames; registering a name again replaces the earlier function.
	 */
	private final Map<String, EmbeddedFunction> functions= new HashMap<String, EmbeddedBrowser.EmbeddedFunction>();
	/**
	 * Stays null when the native browser could not be created, in which case apology is the
	 * visible control instead.
	 */
	private Browser browser;
	private BrowserFunction browserFunction;
	private BrowserFunction eclipseLogFunction;
	/**
	 * Created by setupNetworking and replaced on each later call; it is disposed together with the
	 * other functions in dispose.
	 */
	private BrowserFunction richClientXhrFunction;
	private Link apology;
	/**
	 * Page to show; also read by the apology link, which opens it externally, and by the log
	 * function, which uses it to decide whether info messages are logged.
	 */
	private String url;
	private String noUrlApology;
	private BrowserCreationParticipant creationParticipant;

	public EmbeddedBrowser(Composite parent) {
		this.parent = parent;
	}

	/**
	 * Returns the control to lay out: the new browser, or a wrapping link with an error text if
	 * constructing the browser threw anything, including errors such as a missing native library,
	 * since Throwable is caught.
	 */
	public Control createWidget(int browserStyle) {
		try {
			browser = new Browser(parent, browserStyle);
		} catch (Throwable e) {
			apology = new Link(parent, SWT.CENTER | SWT.WRAP);
			apology.setText(Messages.EmbeddedBrowser_ERROR_COULD_NOT_INSTANTIATE_BROWSER);
			apology.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event event) {
					if (url != null) {
						Program.launch(url);
					}
				}
			});
			return apology;
		}

		// Attaches an empty pop-up menu to the browser control.
		browser.setMenu(new Menu(browser));

		// Setup communication from js context to java
		browserFunction = createRichClientEntryPoint();
		eclipseLogFunction = createLogFunction();

		// Insert the console catching code.
		installEclipseConsole();
		// Each navigation gives the page a fresh window object, so the console hooks are installed
		// again whenever the location changes; the script's own guards keep repeated runs on the
		// same window from redefining its helpers.
		browser.addLocationListener(new LocationListener() {

			@Override
			public void changing(LocationEvent event) {
			}

			@Override
			public void changed(LocationEvent event) {
				installEclipseConsole();
			}
		});

		// update needs the browser in place, so it comes last; it either shows the no-url text or
		// starts loading the target url.
		tweakSafari();
		update();
		return browser;
	}

	/**
	 * Any exception from javascriptEntry is logged and converted into an exceptionError JSON
	 * string, so the page always receives a string reply rather than a JavaScript exception.
	 */
	private BrowserFunction createRichClientEntryPoint() {
		return new BrowserFunction(browser, JAVASCRIPT_ENTRY) {

			@Override
			public Object function(Object[] arguments) {
				try {
					return javascriptEntry(arguments);
				} catch (Exception e) {
					StatusUtil.log(this, e);
					JSONObject retVal= createExceptionData(e);
					return serialize(retVal);
				}
			}
		};
	}

	private BrowserFunction createLogFunction() {
		return new BrowserFunction(browser, "eclipselog") { //$NON-NLS-1$

			@Override
			public Object function(Object[] arguments) {
				// arg0: type
				// arg1: parameters
				String type= (String) arguments[0];
				Object[] parameters= (Object[]) arguments[1];
				// An unrecognised type keeps this default, so it is logged as an error.
				int statusType= IStatus.ERROR;
				if (type.equals("info")) { //$NON-NLS-1$
					if (url == null || url.indexOf("?debug=true") != -1) { //$NON-NLS-1$
						statusType= IStatus.INFO;
					} else {
						return null;
					}
				} else if (type.equals("warn")) { //$NON-NLS-1$
					statusType= IStatus.WARNING;
				} else if (type.equals("error")) { //$NON-NLS-1$
					statusType= IStatus.ERROR;
				} else if (type.equals("windowerror")) { //$NON-NLS-1$
					// message, file, line and column of the error
					if (parameters.length >= 4 && parameters[0] instanceof String && parameters[1] instanceof String && parameters[2] instanceof Number && parameters[3] instanceof Number) {
						String msg= parameters[0].toString();
						String file= parameters[1].toString();
						int line= ((Number) parameters[2]).intValue();
						int column= ((Number) parameters[3]).intValue();
						Status status= new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", msg + " file:" + file + ":" + line + ":" + column); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						UiPlugin.getDefault().getLog().log(status);
					} else {
						UiPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Embedded browser error: " + parameters[0].toString())); //$NON-NLS-1$ //$NON-NLS-2$
					}
					return null;
				}

				// Joins the remaining parameters with single spaces, skipping empty strings and
				// empty arrays; for example ["a","","b"] gives "a b".
				StringBuffer logMessage= new StringBuffer();
				for (Object o : parameters) {
					// Skip empty arrays and empty strings
					if (o instanceof Object[] && ((Object[]) o).length == 0) {
						continue;
					} else if (o instanceof String && ((String) o).isEmpty()) {
						continue;
					}
					if (logMessage.length() != 0) {
						logMessage.append(' ');
					}
					if (o instanceof Object[]) {
						// Anything array like is discarded.
						Arrays.toString((Object[]) o);
					} else {
						logMessage.append(o.toString());
					}
				}

				UiPlugin.getDefault().getLog().log(new Status(statusType, "com.ibm.team.filesystem.ide.ui", logMessage.toString())); //$NON-NLS-1$
				return null;
			}
		};
	}

	/**
	 * Patches the browser console and error handlers in order to capture console
	 * statements and export them to eclipse.
	 */
	private void installEclipseConsole() {
		// Nothing is injected into pages without a URL or into about: pages.
		if (browser.getUrl() == null || browser.getUrl().startsWith("about:")) { //$NON-NLS-1$
			return;
		}

		StringBuilder script= new StringBuilder();

		// Wrap our functions with an eclipselog -- and only if they are not
		// already defined.
		script.append("if (!('_eclipsefilterdomnodes' in window)) {                                 "); //$NON-NLS-1$
		script.append("   _eclipsefilterdomnodes = function(input) {                                "); //$NON-NLS-1$
		script.append("      for (var idx = 0; idx < input.length; idx++) {                         "); //$NON-NLS-1$
		script.append("         if (typeof input[idx] === 'object') {                               "); //$NON-NLS-1$
		script.append("            if (('message' in input[idx]) && ('filename' in input[idx]) &&   "); //$NON-NLS-1$
		script.append("                ('lineno' in input[idx]) && ('colno' in input[idx]))         "); //$NON-NLS-1$
		script.append("            {                                                                "); //$NON-NLS-1$
		script.append("               input[idx] = input[idx].message + ' ' + input[idx].filename   "); //$NON-NLS-1$
		script.append("                  + ':' + input[idx].lineno + ':' + input[idx].colno;        "); //$NON-NLS-1$
		script.append("            } else {                                                         "); //$NON-NLS-1$
		script.append("               input[idx] = '' + input[idx];                                 "); //$NON-NLS-1$
		script.append("            }                                                                "); //$NON-NLS-1$
		script.append("         }                                                                   "); //$NON-NLS-1$
		script.append("      }                                                                      "); //$NON-NLS-1$
		script.append("      return input;                                                          "); //$NON-NLS-1$
		script.append("   };                                                                        "); //$NON-NLS-1$
		script.append("}                                                                            "); //$NON-NLS-1$
		// Each forwarding function is defined only if the window lacks it, so a page or an earlier
		// run can keep its own definition.
		script.append("if (!('_eclipsewindowhandler' in window)) { _eclipsewindowhandler = function() { eclipselog('windowerror', _eclipsefilterdomnodes(arguments)); }; }"); //$NON-NLS-1$
		script.append("if (!('_eclipselog' in window))   {_eclipselog   = function() { eclipselog('info',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
		script.append("if (!('_eclipsedebug' in window)) {_eclipsedebug = function() { eclipselog('info',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
		script.append("if (!('_eclipseerror' in window)) {_eclipseerror = function() { eclipselog('error', _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
		script.append("if (!('_eclipseinfo' in window))  {_eclipseinfo  = function() { eclipselog('info',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
		script.append("if (!('_eclipsewarn' in window))  {_eclipsewarn  = function() { eclipselog('warn',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$

		// Patch the default console methods to forward messages to eclipse.
		script.append("if (!('firebuglite' in console)) { console.error = _eclipseerror; }"); //$NON-NLS-1$
		script.append("if (!('firebuglite' in console)) { console.warn  = _eclipsewarn;  }"); //$NON-NLS-1$
		script.append("if (!('firebuglite' in console)) { console.log   = _eclipselog;   }"); //$NON-NLS-1$
		script.append("if (!('firebuglite' in console)) { console.info  = _eclipseinfo;  }"); //$NON-NLS-1$
		script.append("if (!('firebuglite' in console)) { console.debug = _eclipsedebug; }"); //$NON-NLS-1$

		// Hook the window error handler to make it up to eclipse if possible.
		script.append("window.onerror = _eclipsewindowhandler;                     "); //$NON-NLS-1$
		script.append("window.removeEventListener('error', _eclipsewindowhandler); "); //$NON-NLS-1$
		script.append("window.addEventListener('error', _eclipsewindowhandler);    "); //$NON-NLS-1$

		// Replays console calls the page queued before the hooks existed, each entry being
		// [methodName, argumentsArray], and then empties the queue so that nothing is replayed
		// twice.
		script.append("if ('_consoleStack' in window) {                                                           "); //$NON-NLS-1$
		script.append("   _consoleStack.forEach(function(entry) { console[entry[0]].apply(console, entry[1]); }); "); //$NON-NLS-1$
		script.append("   window._consoleStack = [];                                                              "); //$NON-NLS-1$
		script.append("}                                                                                          "); //$NON-NLS-1$

		script.append("if ('_errorStack' in window) {                                                             "); //$NON-NLS-1$
		// Entries of _errorStack are onerror argument lists, replayed through the handler
		// installed above.
		script.append("   _errorStack.forEach(function(entry)   { window.onerror.apply(window, entry); });        "); //$NON-NLS-1$
		script.append("   window._errorStack = [];                                                                "); //$NON-NLS-1$
		script.append("}                                                                                          "); //$NON-NLS-1$

		// execute returns false when the script could not be run; the failure is only logged, and
		// the page works without forwarding.
		if (!browser.execute(script.toString())) {
			UiPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Unable to install console and error handlers.")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private String getBaseUri(ITeamRepository repo) {
		String uriToFix= repo.getRepositoryURI();
		if (uriToFix.endsWith("/")) { //$NON-NLS-1$
			// Strip trailing slash so the sub path can be added.
			uriToFix= uriToFix.substring(0, uriToFix.length() - 1);
		}
		if (uriToFix.endsWith("/secure")) { //$NON-NLS-1$
			// Strip the /secure sub path.
			uriToFix= uriToFix.substring(0, uriToFix.length() - "/secure".length()); //$NON-NLS-1$
		}

		String uri= uriToFix;
		return uri;
	}

	/**
	 * Copies the cookies of the repository's cookie store into the embedded browser.
	 */
	public static void updateBrowserCredentials(String uri, ITeamRepository repo) {
		try {
			// The cookie store is reachable through the repository's teamServer field.
			Field teamServerField= TeamRepository.class.getDeclaredField("teamServer"); //$NON-NLS-1$
			teamServerField.setAccessible(true);

			// getCookieStore is not part of a public interface, so it is called through reflection.
			ITeamServer ts= (ITeamServer) teamServerField.get(repo);
			Method getCookieStoreMethod= RemoteTeamServer.class.getDeclaredMethod("getCookieStore"); //$NON-NLS-1$
			getCookieStoreMethod.setAccessible(true);

			CookieStore store= (CookieStore) getCookieStoreMethod.invoke(ts);
			for (Cookie cookie : store.getCookies()) {
				String nvp= cookie.getName() + "=" + cookie.getValue(); //$NON-NLS-1$
				boolean set= Browser.setCookie(nvp, uri);
				if (!set) {
					LoggingHelper.log(
							FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Unable to set cookie: " + cookie.getName(), null)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

		} catch (Exception e) {
			LoggingHelper.log(
					FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Unable to initialize cookies", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Enables support for the rich client networking interface, where the page
	 * is able to perform xhr calls even when the server doesn't allow CORS. This
	 * is performed by funneling all xhr calls through the client who then forwards the
	 * xhr call.
	 */
	public void setupNetworking(final ITeamRepository repository, final IOperationRunner opRunner) {
		// Cookies are copied even when rich client networking is disabled, so ordinary page
		// requests still carry the session.
		updateBrowserCredentials(repository.getRepositoryURI(), repository);

		// Read once from a system property when the class is loaded; when true, only the cookies
		// are copied.
		if (DISABLE_RICH_CLIENT_NETWORKING) {
			return;
		}

		// Networking may be set up again; dispose the previous function.
		if (richClientXhrFunction != null) {
			richClientXhrFunction.dispose();
		}

		// This base is used both for the marker cookie and for the origin check on every forwarded
		// request.
		final String uri= getBaseUri(repository);
		// Replaces any earlier participant; since it runs at once when a browser exists, the
		// "_richClientNetwork=true" cookie is set for the base uri right away.
		setBrowserCreationParticipant(new BrowserCreationParticipant() {

			@Override
			public void configureBrowserOnCreation(Browser b) {
				Browser.setCookie("_richClientNetwork=true", uri); //$NON-NLS-1$
			}
		});

		// addLocationListener ignores the listener while no browser exists, so this method expects
		// createWidget to have produced a browser. The listener installs the page side of the
		// bridge after every navigation to real content, skipping empty, about: and javascript:
		// locations.
		addLocationListener(new LocationListener() {

			@Override
			public void changing(LocationEvent event) {
			}

			@Override
			public void changed(LocationEvent event) {
				String location= event.location;
				if (location == null || location.length() == 0) {
					return;
				}
				if (location.startsWith("about:") || location.startsWith("javascript:")) { //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}

				StringBuilder script= new StringBuilder();
				// Table of pending requests handed over to the client.
				script.append("if (!('_eclipseClientXhrRequest' in window)) {          "); //$NON-NLS-1$
				script.append("   window._eclipseClientXhrRequest = {};                         "); //$NON-NLS-1$
				script.append("   window._eclipseClientXhrRequestNum = 0;                       "); //$NON-NLS-1$
				script.append("}                                                         "); //$NON-NLS-1$

				// Route xhr calls of the page out to the client side.
				script.append("if (!('_richClientXhr' in window)) {                                                       "); //$NON-NLS-1$
				script.append("   window._richClientXhr = function(request) {                                             "); //$NON-NLS-1$
				script.append("      try {                                                                                "); //$NON-NLS-1$
				script.append("         console.log('Begin rich client network request ' + request.url);                  "); //$NON-NLS-1$
				script.append("         var requestId = _eclipseClientXhrRequestNum++;                                    "); //$NON-NLS-1$
				script.append("         _eclipseClientXhrRequest['' + requestId] = request;                               "); //$NON-NLS-1$
				script.append("         _eclipseClientXhr(requestId);                                                     "); //$NON-NLS-1$
				script.append("      } catch (e) { console.error(e); }                                                    "); //$NON-NLS-1$
				script.append("   };                                                                                      "); //$NON-NLS-1$
				script.append("}                                                                                          "); //$NON-NLS-1$

				// If the page has registered any existing requests then flush them.
				script.append("if ('_richClientRequests' in window) {                           "); //$NON-NLS-1$
				script.append("   for (var idx = 0; idx < _richClientRequests.length; idx++) {  "); //$NON-NLS-1$
				script.append("      _richClientXhr(_richClientRequests[idx]);                  "); //$NON-NLS-1$
				script.append("   }                                                             "); //$NON-NLS-1$
				script.append("   _richClientRequests = [];                                     "); //$NON-NLS-1$
				script.append("}                                                                "); //$NON-NLS-1$

				if (!browser.execute(script.toString())) {
					LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Rich client networking support could not be installed.")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		});

		// Capture backend network requests.
		// arg[0] = number
		// function (number)
		richClientXhrFunction= new BrowserFunction(browser, "_eclipseClientXhr") { //$NON-NLS-1$
			@Override
			public Object function(final Object[] arguments) {
				super.function(arguments);
				if (arguments.length != 1) {
					UiPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Eclipse rich client xhr called with insufficient arguments.")); //$NON-NLS-1$ //$NON-NLS-2$
					return Integer.valueOf(0);
				}

				// BrowserFunction callbacks run on the UI thread, so this is the UI display; the
				// queued operation uses it to hand the result back.
				final Display display= Display.getCurrent();
				// Keep the browser the request came from for the asynchronous reply.
				final Browser browser= EmbeddedBrowser.this.browser;
				try {
					final Long requestId= ((Number) arguments[0]).longValue();
					// For id 3 this gives the expression "_eclipseClientXhrRequest['' + 3]";
					// releaseRequest sets that slot to null once the request is finished.
					final String request= "_eclipseClientXhrRequest['' + " + requestId + "]"; //$NON-NLS-1$ //$NON-NLS-2$
					final String releaseRequest= request + " = null;"; //$NON-NLS-1$

					// Gather request data from the JS side to build up a java request.
					final String url= (String) browser.evaluate("return " + request + ".url;"); //$NON-NLS-1$ //$NON-NLS-2$
					final String requestMethod= (String) browser.evaluate("return " + request + ".method;"); //$NON-NLS-1$ //$NON-NLS-2$
					final String deferred= request + ".deferred"; //$NON-NLS-1$
					if (url == null || requestMethod == null) {
						browser.execute(releaseRequest);
						browser.execute(deferred + ".reject(new Error('Request url or method not set.'));"); //$NON-NLS-1$
						return Integer.valueOf(0);
					}

					final URI requestUri= URI.create(url);
					// Only relative URLs or URLs with the repository's scheme, host and port are
					// forwarded, so the repository session is used only for that server.
					if (!isRepositoryOrigin(requestUri, uri)) {
						browser.execute(releaseRequest);
						browser.execute(deferred + ".reject(new Error('Request url is not on the repository server.'));"); //$NON-NLS-1$
						return Integer.valueOf(0);
					}

					// Post data is copied as slices of 1024 characters; for a length of 2500 the
					// slices are [0,1024), [1024,2048) and [2048,2500). Events are dispatched
					// between slices so the UI stays responsive, and the joined text is then
					// encoded as UTF-8.
					boolean hasPostData= (Boolean) browser.evaluate("return ('postData' in " + request + ") && " + request + ".postData != null;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

					StringBuilder postDataBuffer= new StringBuilder();
					if (hasPostData) {
						// The post data is transferred in chunks as javascript strings.
						int chunkSize= 1024;
						long length= ((Number) browser.evaluate("return " + request + ".postData.length;")).longValue(); //$NON-NLS-1$ //$NON-NLS-2$
						for (int i= 0; i < length; i+= chunkSize) {
							String chunk= (String) browser.evaluate("return " + request + ".postData.slice(" + i + "," + Math.min(i + chunkSize, length) + ");"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
							postDataBuffer.append(chunk);
							display.readAndDispatch();
						}
					}
					final byte[] postData= postDataBuffer.toString().getBytes("UTF-8"); //$NON-NLS-1$
					postDataBuffer= null;

					// The headers travel as one JSON string made by JSON.stringify and are parsed
					// into a JSONObject here.
					final JSONObject requestHeaders= JSONObject.parse(new StringReader((String) browser.evaluate("return JSON.stringify(" + request + ".headers)"))); //$NON-NLS-1$ //$NON-NLS-2$

					// The network work runs as an operation outside this callback; the method
					// returns before the request is sent, and every later browser access goes
					// through display.syncExec.
					opRunner.enqueue(Messages.GraphicalBaselinesPage_PerformRichClientNetworkRequest, new Operation() {

						@Override
						public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
							Exception exception= null;

							// A failed login is recorded in exception, which stops the request
							// loop below before its first attempt.
							if (!repository.loggedIn()) {
								try {
									repository.login(monitor);
								} catch (Exception e) {
									UiPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
									exception= e;
								}
							}

							ITeamRawRestServiceClient rawClient= repository.getRawRestServiceClient();
							IRawRestClientConnection connection= null;
							IRawRestClientConnection.Response response= null;
							try {
								// At most two attempts are made. A 401 response triggers logout
								// and login, then one retry. For example, 401 followed by 200
								// leaves the 200 response, while two 401s leave the second 401
								// (after a second re-login). A failed re-login ends the loop with
								// exception set.
								for (int retries= 0; retries < 2 && exception == null; ++retries) {
									connection= getConnectionWithHeaders(requestHeaders, rawClient, requestUri);
									if ("GET".equalsIgnoreCase(requestMethod)) { //$NON-NLS-1$
										response= connection.doGet();
									} else if ("POST".equalsIgnoreCase(requestMethod)) { //$NON-NLS-1$
										response= connection.doPost(new ByteArrayInputStream(postData), postData.length, (String) requestHeaders.get("Content-Type")); //$NON-NLS-1$
									} else {
										LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", NLS.bind("Method {0} is not supported in rich client networking.", requestMethod))); //$NON-NLS-1$ //$NON-NLS-2$
										return;
									}

									if (response.getStatusCode() != 401) {
										break;
									}

									// Log in again to refresh the session, then retry.
									try {
										repository.logout();
										repository.login(monitor);
									} catch (Exception e) {
										exception= e;
										break;
									}
								}
							} catch (Exception e) {
								LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
								exception= e;
							}

							// Without a response the page sees status code -1 and an empty status
							// text.
							int statusCode= response != null ? response.getStatusCode() : -1;
							String statusText= response != null ? response.getStatusText() : ""; //$NON-NLS-1$

							ByteArrayOutputStream baos= new ByteArrayOutputStream();

							if (exception == null) {
								InputStream responseStream= response.getResponseStream();
								try {
									byte[] buffer= new byte[1024 * 4];
									int bytesRead= 0;
									while ((bytesRead= responseStream.read(buffer)) != -1) {
										baos.write(buffer, 0, bytesRead);
									}
									responseStream.close();
									baos.close();
								} catch (IOException e) {
									LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
									exception= e;
								}
							}

							// Headers are read before the response is closed; without a response
							// an empty map is used.
							final Map<String, String> responseHeaders= response != null ? response.getAllResponseHeaders() : Collections.<String, String> emptyMap();
							if (response != null) {
								response.close();
							}

							// True when login, the request or reading the body failed; the page's
							// deferred is then rejected instead of resolved.
							final boolean networkError= exception != null;
							// syncExec blocks the operation until the browser has been updated;
							// nothing is written if the browser has been disposed in the meantime.
							display.syncExec(new Runnable() {

								@Override
								public void run() {
									if (browser.isDisposed()) {
										return;
									}

									// The response object is built on the stored request:
									// statusCode, statusText and responseHeaders, with text values
									// escaped for single-quoted JavaScript strings.
									String response= request + ".response"; //$NON-NLS-1$
									browser.execute(response + " = {};"); //$NON-NLS-1$
									String payload= response + ".responseText"; //$NON-NLS-1$
									browser.execute(payload + " = '';"); //$NON-NLS-1$

									if (statusCode != -1) {
										StringBuilder script= new StringBuilder();
										script.append(response + ".statusCode = " + statusCode + ";"); //$NON-NLS-1$ //$NON-NLS-2$
										script.append(response + ".statusText = '" + escapeJavascriptString(statusText) + "';"); //$NON-NLS-1$ //$NON-NLS-2$
										browser.execute(script.toString());
									} else {
										StringBuilder script= new StringBuilder();
										script.append(response + ".statusCode = -1;"); //$NON-NLS-1$
										script.append(response + ".statusText = '';"); //$NON-NLS-1$
										browser.execute(script.toString());
									}

									// Fixup the response headers
									browser.execute(response + ".responseHeaders = {};"); //$NON-NLS-1$
									for (Map.Entry<String, String> header : responseHeaders.entrySet()) {
										browser.execute(response + ".responseHeaders['" + escapeJavascriptString(header.getKey()) + "'] = '" + escapeJavascriptString(header.getValue()) + "';"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									}

									// Transfer the body over the responseText section.

									// Choose a chunk size small enough to NOT break sending down query variables.
									int chunkSize= 1024 * 4;
									boolean success= browser.execute(payload + " = '';"); //$NON-NLS-1$
									// The body is sent base64 encoded and decoded again on the javascript side.
									byte[] bodyBytes= baos.toByteArray();
									bodyBytes= Base64.encode(bodyBytes);
									for (int i= 0; i < bodyBytes.length / chunkSize + 1; ++i) {
										success &= browser.execute(payload + " += '" + new String(Arrays.copyOfRange(bodyBytes, i * chunkSize, Math.min(bodyBytes.length, ((i + 1) * chunkSize)))) + "'"); //$NON-NLS-1$ //$NON-NLS-2$
										if (!success) {
											LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Unable to transfer block of text for rich client networking to the web browser.")); //$NON-NLS-1$ //$NON-NLS-2$
											browser.execute(releaseRequest);
											return;
										}
										display.readAndDispatch();
									}

									// atob turns the accumulated base64 text back into the raw
									// body as a string.
									browser.execute(payload + " = window.atob(" + payload + ");"); //$NON-NLS-1$ //$NON-NLS-2$

									// The deferred is settled exactly once here, then the table
									// slot is released.
									if (networkError) {
										StringBuilder script= new StringBuilder();
										script.append(deferred + ".reject(new Error('Network error'));"); //$NON-NLS-1$
										script.append(releaseRequest);
										browser.execute(script.toString());
									} else {
										browser.execute(deferred + ".resolve(" + payload + ");"); //$NON-NLS-1$ //$NON-NLS-2$
										browser.execute(releaseRequest);
									}
								}
							});
						}

						// Copies every string-keyed header onto a new connection for the request
						// URI; each value is cast to String.
						private IRawRestClientConnection getConnectionWithHeaders(JSONObject headers, ITeamRawRestServiceClient rawClient, URI uri) throws URISyntaxException {
							IRawRestClientConnection connection= rawClient.getConnection(uri);
							if (headers != null) {
								for (Object k : headers.keySet()) {
									if (k instanceof String) {
										connection.addRequestHeader((String) k, (String) headers.get(k));
									}
								}
								return connection;
							} else {
								return connection;
							}
						}
					});
				} catch (IOException e) {
					UiPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
					return Integer.valueOf(0);
				}

				return Integer.valueOf(1);
			}
		};
	}

	/**
	 * Answers whether a request uri is relative or has the scheme, host and port
	 * of the repository.
	 */
	private static boolean isRepositoryOrigin(URI requestUri, String baseUri) {
		if (!requestUri.isAbsolute() && requestUri.getRawAuthority() == null) {
			return true;
		}
		URI base= URI.create(baseUri);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(requestUri.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(requestUri.getHost())
				&& effectivePort(base) == effectivePort(requestUri);
	}

	/**
	 * Fills in the default port 443 for https and 80 for http when none is given; any other scheme
	 * without a port gives -1.
	 */
	private static int effectivePort(URI u) {
		if (u.getPort() != -1) {
			return u.getPort();
		}
		if ("https".equalsIgnoreCase(u.getScheme())) { //$NON-NLS-1$
			return 443;
		}
		if ("http".equalsIgnoreCase(u.getScheme())) { //$NON-NLS-1$
			return 80;
		}
		return -1;
	}

	/**
	 * Escapes a value for use inside a single quoted javascript string.
	 */
	private static String escapeJavascriptString(String value) {
		if (value == null) {
			return String.valueOf(value);
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	public static final boolean DISABLE_RICH_CLIENT_NETWORKING= System.getProperty("com.ibm.team.filesystem.ide.ui.editors.disableRichClientNetwork", "false").equalsIgnoreCase("true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * When the browser is backed by Safari, change the application name of the user
	 * agent through reflection.
	 */
	private void tweakSafari() {
		Field webBrowserField= null;
		Object webBrowser;
		try {
			webBrowserField= browser.getClass().getDeclaredField("webBrowser"); //$NON-NLS-1$
			webBrowserField.setAccessible(true);
			webBrowser= null;
		} catch (NoSuchFieldException e) {
			return;
		} catch (SecurityException e) {
			return;
		}

		try {
			webBrowser= webBrowserField.get(browser);
		} catch (IllegalArgumentException e) {
			return;
		} catch (IllegalAccessException e) {
			return;
		}

		// The raw Class type is kept because only its name and class loader are used.
		Class browserClass= webBrowser.getClass();
		if ("org.eclipse.swt.browser.Safari".equals(browserClass.getName())) { //$NON-NLS-1$
			try {
				// The code generates a call like:
				//    WebView.setApplicationNameForUserAgent(NSString.stringWith(String))

				Class<?> webViewClass= browserClass.getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.WebView");  //$NON-NLS-1$
				Class<?> nssStringClass= browserClass.getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.NSString"); //$NON-NLS-1$
				Method setApplicationNameForUserAgentMethod= webViewClass.getDeclaredMethod("setApplicationNameForUserAgent", new Class<?>[] { nssStringClass }); //$NON-NLS-1$
				Field webViewField= browserClass.getDeclaredField("webView"); //$NON-NLS-1$
				Method nssStringWith= nssStringClass.getDeclaredMethod("stringWith", new Class<?>[] { String.class }); //$NON-NLS-1$

				webViewField.setAccessible(true);
				Object /*WebView*/webView= webViewField.get(webBrowser);
				Object /*NSString*/nsString= nssStringWith.invoke(nssStringClass, new Object[]{ "Version/7 Safari/601.3.9" }); //$NON-NLS-1$
				setApplicationNameForUserAgentMethod.invoke(webView, new Object[]{ nsString });
			} catch (ClassNotFoundException e) {
			} catch (NoSuchFieldException e) {
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Adds the listener only if a browser was created; otherwise the call does nothing.
	 */
	public void addLocationListener(LocationListener listener) {
		if (browser != null) {
			browser.addLocationListener(listener);
		}
	}

	/**
	 * Runs synchronously inside the page's call and returns a JSON string. For a call such as
	 * {"op":"call","name":"open","args":[1],"returnCallback":"cb","requestId":"7"}, it returns
	 * {"result":"succeeded"} at once, meaning only that the call was dispatched. Later it runs
	 * cb('...') with {"result":"succeeded","return":...,"requestId":"7"} or the exception data.
	 */
	protected String javascriptEntry(final Object[] arguments) {
		if (arguments.length != 1) {
			JSONObject error= new JSONObject();
			error.put(OUTGOING_RESULT, RESULT_PROTOCOL_ERROR);
			error.put(OUTGOING_ERROR_MESSAGE, Messages.EmbeddedBrowser_ERROR_NEED_ONE_ARGUMENT);
			return serialize(error);
		}

		JSONObject args;
		try {
			args= JSONObject.parse(new StringReader((String) arguments[0]));
		} catch (IOException ioException) {
			JSONObject error= new JSONObject();
			error.put(OUTGOING_RESULT, RESULT_PROTOCOL_ERROR);
			error.put(OUTGOING_ERROR_MESSAGE, Messages.EmbeddedBrowser_ERROR_ARG_PARSE_ERROR);
			return serialize(error);
		}

		JSONObject retVal= new JSONObject();
		final boolean callbackRequested;
		Object op= args.get(INCOMING_OP);
		if (INCOMING_OP_CALL.equals(op)) {
			// A value of args that is not a JSON object or array causes a ClassCastException,
			// which the entry-point wrapper turns into an exceptionError reply.
			final BrowserArguments callArgs= new BrowserArguments((IJSONSerializable) args.get(INCOMING_ARGS));
			final String fnName= (String) args.get(INCOMING_CALL_NAME);
			final EmbeddedFunction fn= functions.get(fnName);
			if (fn == null) {
				JSONObject error= new JSONObject();
				error.put(OUTGOING_RESULT, RESULT_NAME_LOOKUP_FAIL);
				return serialize(error);
			}

			final String retCallback= (String) args.get(INCOMING_RETURN_CALLBACK);
			final String requestID= (String) args.get(INCOMING_REQUEST_ID);

			final Display currentDisplay= Display.getCurrent();
			callbackRequested= retCallback != null;
			// A requestId without a callback is accepted; a callback without a requestId is a
			// protocol error, since the page could not match the reply to its request.
			if (retCallback != null && requestID == null) {
				JSONObject error= new JSONObject();
				error.put(OUTGOING_RESULT, RESULT_PROTOCOL_ERROR);
				error.put(OUTGOING_ERROR_MESSAGE, Messages.EmbeddedBrowser_ERROR_MISSING_ASYNC_CALL_ID);
				return serialize(error);
			}
			retVal.put(OUTGOING_RESULT, RESULT_SUCCEEDED);
			// Make sure to execute the function call outside of the normal javascript event.
			// Without this javascript -> java -> javascript calls dead lock waiting on the
			// javascript to complete -- but of course the final javascript is spun out until the
			// java function returns.
			currentDisplay.asyncExec(new Runnable() {

				@Override
				public void run() {
					EmbeddedFunctionCallback callback= new EmbeddedFunctionCallback() {

						@Override
						public void setResult(JSONObject result, Exception error) {
							// Functions may report a result even when the page asked for none;
							// that is only logged as a warning, and nothing is sent to the page.
							if (!callbackRequested) {
								UiPlugin.getDefault().getLog().log(new Status(IStatus.WARNING, "com.ibm.team.filesystem.ide.ui", "Function call to " + fnName + " does not expect a return value.")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							}

							JSONObject resultToReport;
							if (error == null) {
								resultToReport= new JSONObject();
								resultToReport.put(OUTGOING_RESULT, RESULT_SUCCEEDED);
								resultToReport.put(OUTGOING_RETURN, result);
							} else {
								UiPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", error.getMessage(), error)); //$NON-NLS-1$
								resultToReport= createExceptionData(error);
							}
							resultToReport.put(OUTGOING_REQUEST_ID, requestID);

							if (callbackRequested) {
								String script= retCallback + "('" + serialize(resultToReport) + "');"; //$NON-NLS-1$ //$NON-NLS-2$
								// Posting the script again keeps browser.execute out of the caller
								// of setResult. Because Display.asyncExec may be called from any
								// thread, the callback may also be invoked from a background
								// thread.
								currentDisplay.asyncExec(new Runnable() {

									@Override
									public void run() {
										browser.execute(script);
									}
								});
							}
						}
					};

					// An exception thrown by run is sent to the callback directly with execute;
					// this report carries no requestId.
					try {
						fn.run(EmbeddedBrowser.this, fnName, callArgs, callback);
					} catch (Exception e) {
						UiPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$

						if (callbackRequested) {
							JSONObject errorToReport= createExceptionData(e);
							String script= retCallback + "('" + serialize(errorToReport) + "');"; //$NON-NLS-1$ //$NON-NLS-2$
							browser.execute(script);
						}
					}
				}
			});
		} else if (INCOMING_OP_GET_FUNCTIONS.equals(op)) {
			retVal.put(OUTGOING_RESULT, RESULT_SUCCEEDED);
			doGetNames(retVal);
		} else {
			retVal.put(OUTGOING_RESULT, RESULT_PROTOCOL_ERROR);
			retVal.put(OUTGOING_ERROR_MESSAGE, NLS.bind(Messages.EmbeddedBrowser_ERROR_UNKNOWN_OP, op));
		}

		return serialize(retVal);
	}

	/**
	 * Wraps the call arguments, which may arrive as a JSON array or as an object keyed by index
	 * strings.
	 */
	public static class BrowserArguments {
		private final IJSONSerializable args;

		private BrowserArguments(IJSONSerializable args) {
			this.args= args;
		}

		/**
		 * Retrieves a value from the arguments list. This function only works for selecting
		 * serializable types -- number, string, boolean, and objects/arrays.
		 */
		public <T> T getUntyped(int idx, T undef) {
			try {
				if (!(args instanceof JSONArray)) {
					if (((JSONObject) args).containsKey(Integer.toString(idx))) {
						return (T) ((JSONObject) args).get(Integer.toString(idx));
					}
					return undef;
				} else {
					try {
						return (T) ((JSONArray) args).get(idx);
					} catch (IndexOutOfBoundsException e) {
						// Yes, we are just eating the exception here.
					}
				}
			} catch (ClassCastException e) {
			}
			return undef;
		}

		/**
		 * Counts array elements or object keys; any other value counts as 0.
		 */
		public int size() {
			if (args instanceof JSONArray) {
				return ((JSONArray) args).size();
			} else if (args instanceof JSONObject) {
				return ((JSONObject) args).size();
			}
			return 0;
		}
	}

	/**
	 * Lists the registered names as an object mapping each name to itself, for example
	 * {"open":"open"}, under the return key.
	 */
	private void doGetNames(JSONObject retVal) {
		JSONObject names= new JSONObject();

		for (String name : functions.keySet()) {
			names.put(name, name);
		}
		retVal.put(OUTGOING_RETURN, names);
	}

	/**
	 * Builds an exceptionError reply: one string per stack frame, and the exception message, or
	 * the class name when the message is null.
	 */
	private static JSONObject createExceptionData(Exception e) {
		JSONObject retVal= new JSONObject();

		JSONArray jsonException= new JSONArray();
		for (StackTraceElement stackEntry : e.getStackTrace()) {
			String stackMessage= stackEntry.toString();
			jsonException.add(stackMessage);
		}
		retVal.put(OUTGOING_EXCEPTION, jsonException);
		retVal.put(OUTGOING_RESULT, RESULT_EXCEPTION_ERROR);
		if (e.getMessage() != null) {
			retVal.put(OUTGOING_ERROR_MESSAGE, e.getMessage());
		} else {
			retVal.put(OUTGOING_ERROR_MESSAGE, e.getClass().getName());
		}
		return retVal;
	}

	/**
	 * If writing fails, a fixed fallback string is returned instead of the JSON.
	 */
	private String serialize(JSONObject returnObj) {
		StringWriter writer= new StringWriter();
		try {
			returnObj.serialize(writer);
		} catch (IOException e) {
			LoggingHelper.error("com.ibm.team.filesystem.rcp.ui", "Exception serializing message", e); //$NON-NLS-1$ //$NON-NLS-2$
			return "{'exception_message': 'failedToSerialize'}"; //$NON-NLS-1$
		}
		return writer.toString();
	}

	public static interface EmbeddedFunctionCallback {
		/**
		 * Reports the result of a function call back to the embedded web browser.
		 *
		 * @param result The serializable object to return. This parameter will be ignored if
		 *     the error is set.
		 * @param error The error to return to the embedded web browser. If this option is
		 *     set this error is passed back.
		 */
		public void setResult(JSONObject result, Exception error);
	}

	/**
	 * run is invoked on the UI thread through asyncExec, and may report its result through the
	 * callback later.
	 */
	public abstract static class EmbeddedFunction {
		/**
		 * The function call arguments are passed in as serializable json objects.
		 *
		 * An exception raised in a EmbeddedFunction will be returned to the
		 * calling page as a js error with the normal exception information.
		 */
		public abstract void run(EmbeddedBrowser browser, String name, BrowserArguments callArgs, EmbeddedFunctionCallback callback);
	}

	/**
	 * Throws IllegalStateException when isCurrentlyDisplayed reports true; otherwise it registers
	 * fn under javascriptEntry's lookup name, replacing any earlier function with that name.
	 */
	public void addCallback(String javascriptName, EmbeddedFunction fn) {
		if (isCurrentlyDisplayed()) {
			throw new IllegalStateException(Messages.EmbeddedBrowser_ERROR_INIT_ERROR);
		}
		functions.put(javascriptName, fn);
	}

	/**
	 * Storing the url first matters, because update and the apology link read the field.
	 */
	public void setUrl(String url) {
		this.url= url;
		update();
	}

	/**
	 * Without a browser, the apology link text is appended to the current text on each call: "A"
	 * becomes "A  " followed by the link message. The parent is then laid out again.
	 */
	private void update() {
		if (browser == null) {
			String text= apology.getText();
			if (text != null) {
				apology.setText(text + "  " + Messages.EmbeddedBrowser_APOLOGY_WITH_LINK); //$NON-NLS-1$
			} else {
				apology.setText(Messages.EmbeddedBrowser_APOLOGY_WITH_LINK);
			}
			apology.getParent().layout();
			return;
		}

		if (url == null) {
			// The no-url text is inserted into the HTML body as is.
			browser.setText(NLS.bind("<html><body>{0}</body></html>", noUrlApology)); //$NON-NLS-1$
		} else {
			// Load a place holder page first and set the real url once it has
			// finished loading.
			ProgressListener pl= new ProgressListener() {

				@Override
				public void completed(ProgressEvent event) {
					browser.setUrl(url);
					browser.removeProgressListener(this);
				}

				@Override
				public void changed(ProgressEvent event) {
				}
			};
			browser.addProgressListener(pl);
			browser.setText("<html/>"); //$NON-NLS-1$
		}
	}

	private boolean isCurrentlyDisplayed() {
		if (browser != null && apology != null) {
			return true;
		}
		return false;
	}

	public void setNoUrlApology(String string) {
		noUrlApology= string;
	}

	/**
	 * Replaces any earlier participant; when the browser already exists, the new participant is
	 * applied to it immediately.
	 */
	public void setBrowserCreationParticipant(BrowserCreationParticipant browserCreationParticipant) {
		this.creationParticipant= browserCreationParticipant;
		if (browser != null) {
			creationParticipant.configureBrowserOnCreation(browser);
		}
	}

	/**
	 * The isDisposed checks keep each function from being disposed twice, including a function
	 * already disposed together with the browser.
	 */
	public void dispose() {
		if (browser != null) {
			browser.dispose();
		}
		if (browserFunction != null && !browserFunction.isDisposed()) {
			browserFunction.dispose();
		}
		if (eclipseLogFunction != null && !eclipseLogFunction.isDisposed()) {
			eclipseLogFunction.dispose();
		}
		if (richClientXhrFunction != null && !richClientXhrFunction.isDisposed()) {
			richClientXhrFunction.dispose();
		}
	}

	/**
	 * Reloads the current page; does nothing when only the apology link exists.
	 */
	public void refresh() {
		if (browser != null) {
			browser.refresh();
		}
	}

	/**
	 * Returns null when browser creation failed or createWidget has not been called.
	 */
	public Browser getBrowser() {
		return browser;
	}
}
