/*
 * Hosts an SWT Browser and bridges its JavaScript to Java: the page sends JSON requests to one
 * global entry function, and those requests are dispatched to registered EmbeddedFunction handlers
 * whose results are pushed back through a named JavaScript callback. Injected scripts route
 * console output, window errors and alerts into the plug-in log. Unless a system property turns it
 * off, hooks are installed after each load that let page requests and item fetches run through the
 * repository connection. Repository cookies are copied into the browser by reflection, and a
 * queued operation probes the repository for an authorization server to widen the allowed location
 * prefixes. setRepository should come before setUrl or refresh, since page loads read the
 * repository field.
 */
package com.ibm.team.internal.filesystem.ui.web.common;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IRepositoryRemoteService;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectJSONMarshaller;
import com.ibm.team.repository.common.json.IJSONSerializable;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.common.util.Base64;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.transport.client.RemoteTeamServer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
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

/**
 * Listens to its own browser's progress so it can drive the progress job and install the
 * networking hooks when a page finishes. It is also a login participant of its repository, so
 * cookies are copied again after every login.
 */
@SuppressWarnings("restriction")
public class EmbeddedBrowser implements ProgressListener, ITeamRepository.ILoginParticipant {

	/**
	 * Response header read by getAuthServer from a HEAD request; its presence is what sets
	 * oidcEnabled and triggers the extra allowed prefixes.
	 */
	private static final String JSA_AUTH_URL_HEADER       = "X-JSA-AUTHORIZATION-URL"; //$NON-NLS-1$
	/**
	 * Tail that determineAuthURLs strips from the header value to get the authorization page
	 * prefix; values without this tail add no prefixes.
	 */
	private static final String JAZZOP_ENDPOINT           = "/endpoint/jazzop"; //$NON-NLS-1$
	/**
	 * Path appended to the slash-terminated repository URL for the HEAD probe in
	 * determineAuthURLs.
	 */
	private static final String AUTHENTICATED_IDENTITY    = "authenticated/identity"; //$NON-NLS-1$
	/**
	 * Suffixes appended to repository, public or authorization roots when determineAuthURLs builds
	 * allowed location prefixes.
	 */
	private static final String JSA_SUFFIX = "jsa"; //$NON-NLS-1$
	private static final String OIDC_SUFFIX = "oidc"; //$NON-NLS-1$
	private static final String JAZZOP_SUFFIX = "jazzop"; //$NON-NLS-1$
	/**
	 * Repository-relative service path that determineAuthURLs allows under both the repository URL
	 * and the public URI root.
	 */
	private static final String OIDC_INTERCEPT_SERVICE = "service/com.ibm.team.repository.service.internal.oidc.IOidcUiInterceptService"; //$NON-NLS-1$

	/**
	 * Read once per instance from a system property; it is true only when the property equals
	 * "true" in any letter case. When true, the networking and item-manager scripts and functions
	 * are never installed, and the creation participant sets both flag cookies to "false".
	 */
	public boolean DISABLE_RICH_CLIENT_NETWORKING = System.getProperty(
        "com.ibm.team.filesystem.ide.ui.editors.disableRichClientNetwork",
        "false").equalsIgnoreCase("true");

	/**
	 * Keys and values of the JSON replies sent to JavaScript: every reply carries "result" set to
	 * one of the four result values, plus "return", "exception", "error_message" or "requestId" as
	 * the case needs.
	 */
	private static final String OUTGOING_RESULT = "result"; //$NON-NLS-1$
	private static final String OUTGOING_RETURN = "return"; //$NON-NLS-1$
	private static final String RESULT_NAME_LOOKUP_FAIL = "name_lookup_fail"; //$NON-NLS-1$
	private static final String RESULT_SUCCEEDED = "succeeded"; //$NON-NLS-1$
	private static final String RESULT_PROTOCOL_ERROR = "protoError"; //$NON-NLS-1$
	private static final String RESULT_EXCEPTION_ERROR = "exceptionError"; //$NON-NLS-1$
	private static final String OUTGOING_EXCEPTION = "exception"; //$NON-NLS-1$
	private static final String OUTGOING_ERROR_MESSAGE = "error_message"; //$NON-NLS-1$
	private static final String OUTGOING_REQUEST_ID = "requestId"; //$NON-NLS-1$

	/**
	 * Function name the page calls to say it is ready; installReadyCallback treats it like a
	 * finished page load.
	 */
	private static final String EMBEDDED_BROWSER_READY = "onReady"; //$NON-NLS-1$

	/**
	 * Keys of the incoming request JSON: "op" is "call" or "getFunctions"; a call names the
	 * function, carries "args", and may give "returnCallback" together with "requestId".
	 */
	private static final String INCOMING_OP = "op"; //$NON-NLS-1$
	private static final String INCOMING_OP_CALL = "call"; //$NON-NLS-1$
	private static final String INCOMING_OP_GET_FUNCTIONS = "getFunctions"; //$NON-NLS-1$
	private static final String INCOMING_ARGS = "args"; //$NON-NLS-1$
	private static final String INCOMING_CALL_NAME = "name"; //$NON-NLS-1$
	private static final String INCOMING_RETURN_CALLBACK = "returnCallback"; //$NON-NLS-1$
	private static final String INCOMING_REQUEST_ID = "requestId"; //$NON-NLS-1$

	/**
	 * Global JavaScript function registered by createRichClientEntryPoint; the page passes exactly
	 * one JSON string to it.
	 */
	private static final String JAVASCRIPT_ENTRY = "_richClientEntryPoint"; //$NON-NLS-1$

	private final Composite parent;
	/**
	 * Current progress job, guarded by the synchronized startProgress and reportProgress; it is
	 * cleared once it reaches 100 so later progress events do nothing.
	 */
	private BrowserProgress progressJob;

	/**
	 * Hook run by update just before each browser.setUrl, with the repository URL stripped of a
	 * trailing slash and "/secure", so cookies can be set for that base.
	 */
	public abstract static class BrowserCreationParticipant {
		public abstract void configureBrowserOnCreation(Browser browser, String baseUri);
	}

	/**
	 * May be null, in which case repositoryRunWithProgress loads pages directly instead of
	 * queueing them.
	 */
	private IOperationRunner opRunner = null;
	/**
	 * Starts empty, so shouldAllowLocationChange accepts only blank locations until createWidget
	 * installs the built-in prefixes. determineAuthURLs later replaces the list and extends it on
	 * the runner's thread.
	 */
	private List<String> allowedPrefixes = Collections.emptyList();

	/**
	 * Job that shows page load progress. It polls the shared progress value every 250 ms instead
	 * of being pushed updates, and it ends once the value leaves the 0..99 range, the browser is
	 * disposed, or the job is cancelled.
	 */
	private class BrowserProgress extends Job {
		public BrowserProgress(String name) {
			super(name);
		}

		/**
		 * Percentage written from the UI thread through setProgress and read by run; 100 makes the
		 * job finish on its next poll.
		 */
		private volatile int progress = 0;

		/* (non-Javadoc)
		 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		@Override
		protected IStatus run(IProgressMonitor progressMonitor) {
			// 100 work units, so the page's percentage maps directly onto the monitor.
			SubMonitor monitor = SubMonitor.convert(progressMonitor, 100);
			while (browser != null && !browser.isDisposed() && !monitor.isCanceled()) {
				int currentProgress;
				synchronized (this) {
					currentProgress = progress;
				}
				try {
					// Example: progress 40 sets the remaining work to 60, and progress 75 later
					// sets it to 25, which moves the bar forward; a value of 100 or a negative
					// value ends the loop.
					if (currentProgress >= 0 && currentProgress < 100) {
						monitor.setWorkRemaining(100 - currentProgress);
						// An interrupted sleep just loops again, so only the conditions checked by
						// the loop end the job.
						Thread.sleep(250);
					} else {
						break;
					}
				} catch (InterruptedException e) {
					// ignore
				}
			}
			monitor.done();
			// The only return, so cancellation or disposal also end with an OK status.
			return new Status(Status.OK, "com.ibm.team.filesystem.ide.ui", "");
		}

		/**
		 * Called through startProgress and reportProgress; setting 100 is how a job is told to
		 * stop.
		 */
		public void setProgress(int newProgress) {
			synchronized (this) {
				progress = newProgress;
			}
		}

	}

	/**
	 * Implemented inside javascriptEntry. Calls made after the browser or display is disposed are
	 * ignored, and calls for a request that gave no returnCallback are only logged as warnings.
	 */
	public interface EmbeddedFunctionCallback {
		/**
		 * @param o
		 *            JSON result object
		 * @param e
		 *            Exception. null to indicate this operation was successful
		 */
		void setResult(JSONObject o, Exception e);
	}

	/**
	 * Handlers registered by name with addCallback. run is invoked on the UI thread through
	 * asyncExec and must call the callback to answer JavaScript. setRepository does nothing by
	 * default and is called for every registered function by EmbeddedBrowser.setRepository.
	 */
	public abstract static class EmbeddedFunction {
		/**
		 * Implement this to receive the request to run this function from javascript
		 * @param name the name the function was called by
		 * @param callArgs
		 *            Arguments passed to the browser
		 * @param callback
		 *            Callback to set the result, must be called at some point to return the value to javascript.
		 */
		public abstract void run(EmbeddedBrowser source, String name, BrowserArguments callArgs, EmbeddedFunctionCallback callback);

		/**
		 * @param repository
		 */
		protected void setRepository(ITeamRepository repository) {
		}
	}

	/**
	 * Keyed by the name JavaScript passes in "name"; a later addCallback with the same name
	 * replaces the earlier handler. doGetNames lists these keys.
	 */
	private final Map<String, EmbeddedFunction> functions = new HashMap<String, EmbeddedFunction>();
	/**
	 * Stays null when createWidget could not create the browser, in which case apology is shown
	 * instead and most methods do nothing.
	 */
	private Browser browser;
	/**
	 * Functions are kept so dispose can release them; the network and item-manager ones are
	 * recreated by each setupNetworking call.
	 */
	private BrowserFunction browserFunction;
	private BrowserFunction eclipseLogFunction;
	private BrowserFunction richClientXhrFunction;
	private BrowserFunction richClientItemManagerFunction;
	private Link apology;
	/**
	 * url and jobName are what update loads next; noUrlApology is shown as HTML when url is null.
	 */
	private String url;
	private String jobName;
	private String noUrlApology;
	private BrowserCreationParticipant creationParticipant;
	private ITeamRepository repository;
	/**
	 * Set to true on the runner's thread when the probe finds the authorization header; no code
	 * here sets it back to false.
	 */
	private boolean oidcEnabled = false;
	/**
	 * Volatile because the runner's thread writes it and the UI thread reads it in
	 * repositoryRunWithProgress; while it is false, page loads go through the operation runner.
	 */
	private volatile boolean authDiscoveryComplete = false;

	/**
	 * Only stores its arguments; no widget exists until createWidget runs.
	 */
	public EmbeddedBrowser(Composite parent, IOperationRunner opRunner) {
		this.parent = parent;
		this.opRunner = opRunner;
	}

	/**
	 * Any Throwable from the Browser constructor, such as a missing native engine, is logged, and
	 * a Link is returned whose selection opens url in the system's external program. On success,
	 * the entry and log functions, the ready callback, the console hooks and the user-agent change
	 * are installed, and update shows the current url or the no-url text.
	 */
	public Control createWidget(int browserStyle) {
		try {
			browser = new Browser(parent, browserStyle);
		} catch (Throwable e) {
			StatusUtil.log(this, "Error initializing browser: " + e.getMessage());
			apology = new Link(parent, 16777280);
			apology.setText(Messages.EmbeddedBrowser_ERROR_COULD_NOT_INSTANTIATE_BROWSER);
			apology.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// url is read at click time, so a later setUrl changes where the link goes.
					if (url != null) {
						Program.launch(url);
					}
				}
			});
			return apology;
		}

		// Sets a menu with no items as the browser's context menu.
		browser.setMenu(new Menu(browser));
		browser.addProgressListener(this);
		// Registered before any page loads, so pages can call the entry point and the log function
		// from their first script.
		browserFunction = createRichClientEntryPoint();
		eclipseLogFunction = createLogFunction();
		initAllowedPrefixes();

		installReadyCallback();

		// Installed now and again after every location change, because each new page starts with a
		// fresh window and loses the injected globals.
		installEclipseConsole();
		browser.addLocationListener(new LocationListener() {
			@Override
			public void changing(LocationEvent event) {
			}

			@Override
			public void changed(LocationEvent event) {
				installEclipseConsole();
			}
		});

		tweakSafari();
		update();
		return browser;
	}

	/**
	 * Resets the allowed location prefixes to the built-in ones.
	 */
	private void initAllowedPrefixes() {
		// A new list replaces the old one rather than clearing it; determineAuthURLs calls this on
		// the runner's thread before adding the repository-specific prefixes.
		allowedPrefixes = new ArrayList<String>();
		allowedPrefixes.add("about:"); //$NON-NLS-1$
		allowedPrefixes.add("javascript:"); //$NON-NLS-1$
		allowedPrefixes.add("res:"); //$NON-NLS-1$

	}

	private void installReadyCallback() {
		// Ignores its arguments and never calls the callback; the page uses it only as a
		// notification.
		addCallback(EMBEDDED_BROWSER_READY, new EmbeddedFunction() {
			@Override
			public void run(EmbeddedBrowser browser, String name, BrowserArguments callArgs, EmbeddedFunctionCallback callback) {
				// Passing null is fine because completed never reads the event.
				completed(null);
			}
		});
	}

	
	/**
	 * Defines window._richClientXhr, which stores each request object in a map under a counter id
	 * and calls Java with only the id. It then drains any requests the page queued in
	 * _richClientRequests before the hook existed. The "in window" guards keep repeated installs,
	 * made on every completed load, from resetting the map or the counter.
	 */
	private void installClientXhrHandler() {
		if (DISABLE_RICH_CLIENT_NETWORKING) return;
		if (browser != null && !browser.isDisposed()) {
			// Maps cannot be passed from eclipse->javascript, so instead have a map then pass references to the map around
			//
			StringBuilder script = new StringBuilder();
			script.append("if (!('_eclipseClientXhrRequest' in window)) {          "); //$NON-NLS-1$
			script.append("   window._eclipseClientXhrRequest = {};                         "); //$NON-NLS-1$
			script.append("   window._eclipseClientXhrRequestNum = 0;                       "); //$NON-NLS-1$
			script.append("}                                                         "); //$NON-NLS-1$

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

			// Requests made before this script ran are replayed through the new hook, and the
			// queue is emptied so they are not sent twice.
			script.append("if ('_richClientRequests' in window) {                           "); //$NON-NLS-1$
			script.append("   for (var idx = 0; idx < _richClientRequests.length; idx++) {  "); //$NON-NLS-1$
			script.append("      _richClientXhr(_richClientRequests[idx]);                  "); //$NON-NLS-1$
			script.append("   }                                                             "); //$NON-NLS-1$
			script.append("   _richClientRequests = [];                                     "); //$NON-NLS-1$
			script.append("}                                                                "); //$NON-NLS-1$

			// A failed install is only logged; the page keeps any fallback it has.
			if (!browser.execute(script.toString()))
				LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Rich client networking support could not be installed.")); //$NON-NLS-1$
		}
	}

	
	/**
	 * Same pattern as installClientXhrHandler for item fetches: requests are parked in a page-side
	 * map under a counter id, only the id crosses to Java, and requests queued earlier in
	 * _richClientItemManagerRequests are replayed.
	 */
	private void installClientItemManager() {
		if (DISABLE_RICH_CLIENT_NETWORKING) return;
		if (browser != null && !browser.isDisposed()) {
			// Maps cannot be passed from eclipse->javascript, so instead have a map then pass references to the map around
			//
			StringBuilder script = new StringBuilder();
			script.append("if (!('_eclipseClientItemManagerRequest' in window)) {          "); //$NON-NLS-1$
			script.append("   window._eclipseClientItemManagerRequest = {};                "); //$NON-NLS-1$
			script.append("   window._eclipseClientItemManagerRequestNum = 0;              "); //$NON-NLS-1$
			script.append("}                                                               "); //$NON-NLS-1$

			script.append("if (!('_richClientItemManager' in window)) {                    "); //$NON-NLS-1$
			script.append("   window._richClientItemManager = function(request) {          "); //$NON-NLS-1$
			script.append("      try {                                                     "); //$NON-NLS-1$
			script.append("         console.log('Begin rich client item manager request ');"); //$NON-NLS-1$
			script.append("         var requestId = _eclipseClientItemManagerRequestNum++; "); //$NON-NLS-1$
			script.append("         _eclipseClientItemManagerRequest['' + requestId] = request; "); //$NON-NLS-1$
			script.append("         _eclipseClientItemManager(requestId);                       "); //$NON-NLS-1$
			script.append("      } catch (e) { console.error(e); }                              "); //$NON-NLS-1$
			script.append("   };                                                                "); //$NON-NLS-1$
			script.append("}                                                                    "); //$NON-NLS-1$

			script.append("if ('_richClientItemManagerRequests' in window) {                           "); //$NON-NLS-1$
			script.append("   for (var idx = 0; idx < _richClientItemManagerRequests.length; idx++) {  "); //$NON-NLS-1$
			script.append("      _richClientItemManager(_richClientItemManagerRequests[idx]);          "); //$NON-NLS-1$
			script.append("   }                                                                        "); //$NON-NLS-1$
			script.append("   _richClientItemManagerRequests = [];                                     "); //$NON-NLS-1$
			script.append("}                                                                           "); //$NON-NLS-1$

			if (!browser.execute(script.toString()))
				LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Rich client item manager support could not be installed.")); //$NON-NLS-1$
		}
	}

	/**
	 * Any exception from javascriptEntry is logged and turned into an exception report string, so
	 * the page always gets a JSON reply instead of a script error.
	 */
	private BrowserFunction createRichClientEntryPoint() {
		return new BrowserFunction(browser, JAVASCRIPT_ENTRY) {
			@Override
			public Object function(Object[] arguments) {
				try {
					return javascriptEntry(arguments);
				} catch (Exception e) {
					StatusUtil.log(this, e);
					JSONObject retVal = createExceptionData(e);
					return serialize(retVal);
				}
			}
		};
	}

	/**
	 * Expects arguments[0] to be the level and arguments[1] an array of values. "info" is logged
	 * only when url is null or contains "?debug=true"; "windowerror" has its own format; any other
	 * level falls through and is logged as an error.
	 */
	private BrowserFunction createLogFunction() {
		return new BrowserFunction(browser, "eclipselog") { //$NON-NLS-1$
			@Override
			public Object function(Object[] arguments) {
				String type = (String) arguments[0];
				Object[] parameters = (Object[]) arguments[1];
				int statusType = Status.ERROR;
				if (type.equals("info")) { //$NON-NLS-1$
					// Example: a url ending in "?debug=true" logs info messages, while one ending
					// in "?x=1&debug=true" drops them, because only the exact substring
					// "?debug=true" counts.
					if (url != null && url.indexOf("?debug=true") == -1) //$NON-NLS-1$
						return null;
					statusType = Status.INFO;
				} else if (type.equals("warn")) { //$NON-NLS-1$
					statusType = Status.WARNING;
				} else if (type.equals("error")) { //$NON-NLS-1$
					statusType = Status.ERROR;
				} else if (type.equals("windowerror")) { //$NON-NLS-1$
					// Matches the message, file, line and column that onerror passes; any other
					// shape logs only its first value.
					if (parameters.length >= 4
					 && parameters[0] instanceof String
					 && parameters[1] instanceof String
					 && parameters[2] instanceof Number
					 && parameters[3] instanceof Number) {
						String msg = parameters[0].toString();
						String file = parameters[1].toString();
						int line = ((Number) parameters[2]).intValue();
						int column = ((Number) parameters[3]).intValue();
						Status status = new Status(Status.ERROR,
							"com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
							msg + " file:" + file + ":" + line + ":" + column); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						UiPlugin.getDefault().getLog().log(status);
					} else {
						UiPlugin.getDefault().getLog().log(new Status(
							Status.ERROR, "com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
							"Embedded browser error: " + parameters[0].toString())); //$NON-NLS-1$
					}
					return null;
				}
				StringBuffer logMessage = new StringBuffer();
				// Joins values with single spaces, skipping empty strings and empty arrays and
				// printing arrays through Arrays.toString. Example: the values "load", "" and "ok"
				// become "load ok".
				for (Object value : parameters) {
					if ((value instanceof Object[]
							&& ((Object[]) value).length == 0)
					 || (value instanceof String
					 		&& ((String) value).isEmpty())) {
						continue;
					}
					if (logMessage.length() != 0) {
						logMessage.append(' ');
					}
					if (value instanceof Object[]) {
						logMessage.append(Arrays.toString((Object[]) value));
					} else {
						logMessage.append(value.toString());
					}
				}
				UiPlugin.getDefault().getLog().log(new Status(statusType, "com.ibm.team.filesystem.ide.ui", logMessage.toString())); //$NON-NLS-1$
				return null;
			}
		};
	}

	/**
	 * Skipped for null and about: locations. The script defines a filter that turns
	 * error-event-like objects into "message file:line:col" text and other objects into JSON,
	 * points the console methods and window errors at eclipselog, turns alert into error logging,
	 * and replays entries the page queued in _consoleStack and _errorStack before the hooks
	 * existed.
	 */
	private void installEclipseConsole() {
		if (browser.getUrl() == null || browser.getUrl().startsWith("about:")) { //$NON-NLS-1$
			return;
		}
		StringBuilder script = new StringBuilder();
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
		script.append("               input[idx] = JSON.stringify(input[idx]);                      "); //$NON-NLS-1$
		script.append("            }                                                                "); //$NON-NLS-1$
		script.append("         }                                                                   "); //$NON-NLS-1$
		script.append("      }                                                                      "); //$NON-NLS-1$
		script.append("      return input;                                                          "); //$NON-NLS-1$
		script.append("   };                                                                        "); //$NON-NLS-1$
		script.append("}                                                                            "); //$NON-NLS-1$
		script.append("if (!('_eclipsewindowhandler' in window)) { _eclipsewindowhandler = function() { eclipselog('windowerror', _eclipsefilterdomnodes(arguments)); }; }"); //$NON-NLS-1$
		script.append("if (!('_eclipselog' in window))   {_eclipselog   = function() { eclipselog('info',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
		script.append("if (!('_eclipsedebug' in window)) {_eclipsedebug = function() { eclipselog('info',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
		script.append("if (!('_eclipseerror' in window)) {_eclipseerror = function() { eclipselog('error', _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
		script.append("if (!('_eclipseinfo' in window))  {_eclipseinfo  = function() { eclipselog('info',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
		script.append("if (!('_eclipsewarn' in window))  {_eclipsewarn  = function() { eclipselog('warn',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
		// Console methods are replaced only when the console lacks the marker property tested
		// here.
		script.append("if (!('firebuglite' in console)) { console.error = _eclipseerror; }"); //$NON-NLS-1$
		script.append("if (!('firebuglite' in console)) { console.warn  = _eclipsewarn;  }"); //$NON-NLS-1$
		script.append("if (!('firebuglite' in console)) { console.log   = _eclipselog;   }"); //$NON-NLS-1$
		script.append("if (!('firebuglite' in console)) { console.info  = _eclipseinfo;  }"); //$NON-NLS-1$
		script.append("if (!('firebuglite' in console)) { console.debug = _eclipsedebug; }"); //$NON-NLS-1$
		script.append("window.onerror = _eclipsewindowhandler;                     "); //$NON-NLS-1$
		// Removing the handler before adding it keeps repeated installs on the same window from
		// registering it twice.
		script.append("window.removeEventListener('error', _eclipsewindowhandler); "); //$NON-NLS-1$
		script.append("window.addEventListener('error', _eclipsewindowhandler);    "); //$NON-NLS-1$
		script.append("window.alert = _eclipseerror;"); //$NON-NLS-1$
		// Each queued entry is [methodName, argsArray] for the console and an argument list for
		// onerror; the stacks are emptied so nothing is logged twice.
		script.append("if ('_consoleStack' in window) {                                                           "); //$NON-NLS-1$
		script.append("   _consoleStack.forEach(function(entry) { console[entry[0]].apply(console, entry[1]); }); "); //$NON-NLS-1$
		script.append("   window._consoleStack = [];                                                              "); //$NON-NLS-1$
		script.append("}                                                                                          "); //$NON-NLS-1$
		script.append("if ('_errorStack' in window) {                                                             "); //$NON-NLS-1$
		script.append("   _errorStack.forEach(function(entry)   { window.onerror.apply(window, entry); });        "); //$NON-NLS-1$
		script.append("   window._errorStack = [];                                                                "); //$NON-NLS-1$
		script.append("}                                                                                          "); //$NON-NLS-1$
		if (!browser.execute(script.toString()))
			UiPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Unable to install console and error handlers.")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Strips one trailing slash and then a trailing "/secure", in that order. Example:
	 * "/ccm/secure/" becomes "/ccm/secure" and then "/ccm", while "/ccm/secure/x" is left
	 * unchanged.
	 */
	private String getBaseUri(ITeamRepository repo) {
		String uriToFix = repo.getRepositoryURI();
		if (uriToFix.endsWith("/")) { //$NON-NLS-1$
			uriToFix = uriToFix.substring(0, uriToFix.length() - 1);
		}
		if (uriToFix.endsWith("/secure")) { //$NON-NLS-1$
			uriToFix = uriToFix.substring(0, uriToFix.length() - "/secure".length()); //$NON-NLS-1$
		}
		final String uri = uriToFix;
		return uri;
	}

	/**
	 * Moves this login participant from the old repository to the new one, copies cookies, and
	 * passes the repository to every registered function. Authorization discovery runs again only
	 * when the repository URI changes, so setting the same repository again keeps the current
	 * prefixes. newRepository must not be null, because it is used without a check.
	 */
	public void setRepository(ITeamRepository newRepository) {
		final ITeamRepository oldRepository = repository;
		if (repository != null) {
			repository.removeLoginParticipant(this);
		}
		repository = newRepository;
		newRepository.addLoginParticipant(this);
		updateBrowserCredentials(newRepository);
		if (oldRepository == null || !oldRepository.getRepositoryURI().equals(newRepository.getRepositoryURI())) {
			determineAuthURLs(newRepository);
		}
		for (EmbeddedFunction function : functions.values()) {
			function.setRepository(newRepository);
		}
	}

	/**
	 * Reads TeamRepository's private teamServer field and calls RemoteTeamServer's non-public
	 * getCookieStore by reflection, then copies each cookie as name=value into the browser's
	 * global cookie storage. A cookie the browser refuses is logged and the loop goes on; any
	 * other failure, such as a missing member or a failed cast, is logged and nothing is thrown.
	 */
	private void updateBrowserCredentials(ITeamRepository repository) {
		if (repository == null) {
			return;
		}
		IStatus status = null;
		try {
			Field teamServerField = TeamRepository.class.getDeclaredField("teamServer"); //$NON-NLS-1$
			teamServerField.setAccessible(true);
			ITeamServer teamServer = (ITeamServer) teamServerField.get(repository);
			Method getCookieStoreMethod = RemoteTeamServer.class.getDeclaredMethod("getCookieStore"); //$NON-NLS-1$
			getCookieStoreMethod.setAccessible(true);
			CookieStore store = (CookieStore) getCookieStoreMethod.invoke(teamServer);
			for (Cookie cookie : store.getCookies()) {
				String nameValuePair = cookie.getName() + "=" + cookie.getValue(); //$NON-NLS-1$
				// The cookie URL is built from the https scheme and the cookie's own domain and
				// path.
				String cookieURI = new URI("https", cookie.getDomain(), cookie.getPath(), null).toString(); //$NON-NLS-1$
				boolean set = Browser.setCookie(nameValuePair, cookieURI);
				if (!set) {
					status = FileSystemStatusUtil.getStatusFor(
							IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
							"Unable to set cookie: " + nameValuePair, null); //$NON-NLS-1$
					LoggingHelper.log(status);
				}
			}
		} catch (Exception e) {
			status = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
				"Unable to initialize cookies", e); //$NON-NLS-1$
			LoggingHelper.log(status);
		}
	}

	/**
	 * Ends any previous job by setting it to 100, so it stops on its next poll, then schedules a
	 * new job under jobName. A null jobName shows no progress at all.
	 */
	private synchronized void startProgress(String jobName) {
		if (progressJob != null) {
			progressJob.setProgress(100);
			progressJob = null;
		}
		if (jobName != null) {
			progressJob = new BrowserProgress(jobName);
			progressJob.schedule();
		}
	}

	/**
	 * At 100 the job is detached, so further events do nothing until the next startProgress.
	 */
	private synchronized void reportProgress(int progress) {
		if (progressJob != null) {
			progressJob.setProgress(progress);
			if (progress == 100) {
				progressJob = null;
			}
		}
	}

	/**
	 * Example: current 3 of total 4 reports 75. The long cast keeps current * 100 from overflowing
	 * int for large byte counts, and a total of 0 or less (unknown size) is ignored.
	 */
	@Override
	public void changed(ProgressEvent event) {
		if (event.total > 0) {
			reportProgress((int) ((long) event.current * 100 / event.total));
		}
	}

	/**
	 * Also reached from the page's onReady call with a null event. The networking hooks are
	 * installed after every load because each new page loses the earlier globals.
	 */
	@Override
	public void completed(ProgressEvent event) {
		reportProgress(100);
		installClientXhrHandler();
		installClientItemManager();
	}

	/**
	 * Does nothing without a repository. It copies cookies again and replaces any earlier creation
	 * participant with one that sets two flag cookies on the base URI before every navigation. It
	 * then disposes the old network functions and, when networking is enabled and a browser
	 * exists, creates new ones bound to the current browser.
	 */
	public void setupNetworking() {
		if (repository == null) return;
		// Force cookie update
		updateBrowserCredentials(repository);

		// Update the cookie
		setBrowserCreationParticipant(new BrowserCreationParticipant() {
			@Override
			public void configureBrowserOnCreation(Browser browser, String baseUri) {
				Browser.setCookie(
					"_richClientNetwork=" + String.valueOf(!DISABLE_RICH_CLIENT_NETWORKING).toLowerCase(), //$NON-NLS-1$
					baseUri);
				Browser.setCookie(
					"_richClientItemManager=" + String.valueOf(!DISABLE_RICH_CLIENT_NETWORKING).toLowerCase(), //$NON-NLS-1$
					baseUri);
			} 
		});
		
		if (DISABLE_RICH_CLIENT_NETWORKING) 
			return;
		
		if (richClientXhrFunction != null) {
			richClientXhrFunction.dispose();
			richClientXhrFunction = null;
		}
		if (richClientItemManagerFunction != null) {
			richClientItemManagerFunction.dispose();
			richClientItemManagerFunction = null;
		}
		
		if (browser == null) return;
		richClientXhrFunction = new BrowserFunction(browser, "_eclipseClientXhr") { //$NON-NLS-1$
			@Override
			public Object function(Object[] arguments) {
				super.function(arguments);
				// 0 tells the page the request was not handled; otherwise the page receives
				// whatever performRequest returns.
				if (repository == null || browser == null || browser.isDisposed())
					return 0;
				if (arguments.length != 1) {
					UiPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
						"Eclipse rich client xhr called with insufficient arguments.")); //$NON-NLS-1$
					return 0;
				} 
				try {
					// JavaScript numbers arrive as Number, so the counter id is read through
					// longValue; RichClientRequest gets the id, browser, repository and runner to
					// serve that request.
					Long requestId = ((Number) arguments[0]).longValue();
					RichClientRequest request = new RichClientRequest(requestId, getBrowser(), repository, opRunner);
					return request.performRequest();
				} catch (IOException ioException) {
					UiPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", ioException.getMessage(), ioException)); //$NON-NLS-1$
					return 0;
				}
			}
		};
		// Reads the request parked under the id by stringifying it inside the page, then queues a
		// repository operation that fetches the items and writes the result back. It returns 1 at
		// once to mean "queued" and 0 on failure, and the data arrives later through the request's
		// deferred.
		richClientItemManagerFunction = new BrowserFunction(browser, "_eclipseClientItemManager") { //$NON-NLS-1$
			@Override
			public Object function(Object[] arguments) {
				if (repository == null) return 0;
				if (arguments.length != 1) {
					UiPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
						"Eclipse rich client item manager called with insufficient arguments.")); //$NON-NLS-1$
					return 0;
				}

				// Parse the request.
				Long requestId = ((Number) arguments[0]).longValue();
				JSONObject requestObj = null;
				try {
					// evaluate runs the text as a function body, so "return" is needed to get the
					// JSON string back.
					String json = (String) browser.evaluate("return JSON.stringify(_eclipseClientItemManagerRequest[" + requestId + "]);"); //$NON-NLS-1$ //$NON-NLS-2$
					requestObj = JSONObject.parse(new StringReader(json));
				} catch (Exception e) {
					LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
					return 0;
				}

				// Expand the request into arguments for fetchCompleteItems()
				final String cleanRequest = "_eclipseClientItemManagerRequest[" + requestId + "] = null;"; //$NON-NLS-1$ //$NON-NLS-2$
				final String deferred = "_eclipseClientItemManagerRequest[" + requestId + "].deferred"; //$NON-NLS-1$ //$NON-NLS-2$
				final JSONArray itemHandles = (JSONArray) requestObj.get("itemHandles"); //$NON-NLS-1$
				final String flags = (String) requestObj.get("flags"); //$NON-NLS-1$

				opRunner.enqueue(Messages.EmbeddedBrowser_PerformRichClientNetworkRequest,
						new RepositoryOperation(repository) {
					@Override
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
							throws TeamRepositoryException, OperationFailedException {

						// Runs on the operation runner's thread; the browser may already be gone
						// by then.
						if (browser == null || browser.isDisposed())
							return;

						SubMonitor progress = SubMonitor.convert(monitor, 100);

						// Parse the handles into handle objects
						List<IItemHandle> nativeItemHandles = new ArrayList<IItemHandle>();
						// Each handle is an object with itemId, itemType and itemNs. Handles whose
						// type is not registered are dropped, so the result array has one entry
						// per recognised handle.
						for (Object handleObject : itemHandles.toArray()) {
							JSONObject itemHandle = (JSONObject) handleObject;
							UUID itemId = UUID.valueOf((String) itemHandle.get("itemId")); //$NON-NLS-1$
							IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(
									(String) itemHandle.get("itemType"), (String) itemHandle.get("itemNs")); //$NON-NLS-1$ //$NON-NLS-2$
							if (itemType != null) {
								IItemHandle nativeItemHandle = itemType.createItemHandle(itemId, null);
								nativeItemHandles.add(nativeItemHandle);
							}
						}
						// Handle the flags
						int nativeFlags = 0;
						// Any flags string containing "refresh" sets bit 1; for example
						// "refresh,other" gives 1 and a null flags string gives 0.
						if (flags != null && flags.contains("refresh")) { //$NON-NLS-1$
							// item manager refresh flag
							nativeFlags |= 1;
						}

						// Perform the fetch.
						Exception exception = null;
						List<IItem> fetchedItems = java.util.Collections.emptyList();
						// A NotLoggedInException leads to one login and one more fetch; a failure
						// there replaces the exception that gets logged and reported.
						try {
							fetchedItems = repository.itemManager()
								.fetchCompleteItems(nativeItemHandles, nativeFlags, progress.newChild(10));
						} catch (TeamRepositoryException e) {
							if (e instanceof NotLoggedInException) {
								try {
									repository.login(progress.newChild(10));
									fetchedItems = repository.itemManager()
											.fetchCompleteItems(nativeItemHandles, nativeFlags, progress.newChild(10));
								} catch (TeamRepositoryException e2) {
									e = e2;
								}
							}
							LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
							exception = e;
						}
						// Transform response into JSON
						StringWriter writer = new StringWriter();
						JSONArray resultItems = new JSONArray();
						@SuppressWarnings("unchecked")
						EObjectJSONMarshaller marshaller = (EObjectJSONMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.JSON_LITERAL);

						// Each handle is matched by item id through a linear search of the fetched
						// items. Missing items become null entries, and an item that fails to
						// marshal is left out, with its exception recorded.
						for (int i = 0; i < nativeItemHandles.size(); i++) {
							IItem item = null;
							IItemHandle handle = nativeItemHandles.get(i);
							if (handle != null) {
								for (IItem fetchedItem : fetchedItems) {
									if (fetchedItem != null && fetchedItem.getItemId().equals(nativeItemHandles.get(i).getItemId())) {
										item = fetchedItem;
										break;
									}
								}
								if (item == null) {
									resultItems.add(null);
								} else {
									try {
										JSONObject json = (JSONObject) marshaller.marshalObjectToJSON(item);
										resultItems.add(json);
									} catch (Exception e) {
										LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
										exception = e;
									}
								}
							} else {
								resultItems.add(null);
							}
						}
						// Serialises the array to JSON text; an exception recorded by any earlier
						// step sends the page down the reject path below.
						try {
							resultItems.serialize(writer);
							writer.close();
						} catch (IOException e) {
							LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
							exception = e;
						}
						byte[] encoded = new byte[0];
						try {
							// Base64 output uses only characters that are safe inside the
							// single-quoted literal below, and the page decodes it with atob.
							encoded = Base64.encode(writer.toString().getBytes("UTF-8")); //$NON-NLS-1$
						} catch (UnsupportedEncodingException e) {
							LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
							exception = e;
						}
						final byte[] bodyBytes = encoded;

						// Transfer response back to _eclipseClientItemManagerRequest
						final String request = "_eclipseClientItemManagerRequest[" + requestId + "]"; //$NON-NLS-1$ //$NON-NLS-2$
						final String payload = "_eclipseClientItemManagerRequest["+requestId+"].payload"; //$NON-NLS-1$ //$NON-NLS-2$
						final Exception exceptionFinal = exception;
						// All browser calls must happen on the UI thread, so delivery is handed to
						// the display with asyncExec.
						Display display = browser.getDisplay();
						if (display.isDisposed() || browser.isDisposed()) {
							return;
						}
						display.asyncExec(new Runnable() {
							@Override
							public void run() {
								if (browser.isDisposed())
									return;
								// check request is active before initiating callbacks
								boolean checkRequest = ((Boolean) browser.evaluate(
										"return ('_eclipseClientItemManagerRequest' in window) && typeof " + request + " != undefined;")).booleanValue(); //$NON-NLS-1$ //$NON-NLS-2$
								if (!checkRequest) return;

								if (exceptionFinal == null) {

									// The payload is built in the page by appending 4096-byte
									// pieces. Example: 10000 bytes take 10000/4096 + 1 = 3 rounds
									// (4096, 4096 and 1808 bytes), and 8192 bytes also take 3
									// rounds, the last appending nothing. readAndDispatch between
									// rounds keeps the UI responsive; any failed round rejects
									// with status 500 and frees the slot.
									int chunkSize = 4096;
									boolean success = browser.execute(payload + " = '';"); //$NON-NLS-1$
									for (int i = 0; i < bodyBytes.length / chunkSize + 1; i++) {
										if (browser.isDisposed() || display.isDisposed()) {
											return;
										}
										success &= browser.execute(payload + " += '" + //$NON-NLS-1$
										new String(Arrays.copyOfRange(bodyBytes, i * chunkSize, Math.min(bodyBytes.length, (i + 1) * chunkSize))) + "'"); //$NON-NLS-1$
										if (!success) {
											LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
													"Unable to transfer block of text for rich client item manager to the web browser.")); //$NON-NLS-1$
											browser.execute(deferred + ".reject({'status':500, 'message':'Unable to transfer block of text for rich client item manager to the web browser.'});"); //$NON-NLS-1$
											browser.execute(cleanRequest);
											return;
										}
										display.readAndDispatch();
									}
									// Once all pieces are in, the page decodes and parses the
									// payload, resolves the deferred with the item array, and then
									// frees the slot.
									browser.execute(payload + " = JSON.parse(window.atob(" + payload + "));"); //$NON-NLS-1$ //$NON-NLS-2$
									browser.execute(deferred + ".resolve(" + payload + ");"); //$NON-NLS-1$ //$NON-NLS-2$
									browser.execute(cleanRequest);  // cleanup
								} else {
									// escape the message so it stays inside the javascript string literal
									String message = String.valueOf(exceptionFinal.getMessage())
											.replace("\\", "\\\\").replace("'", "\\'") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
											.replace("\n", "\\n").replace("\r", "\\r"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
									// The reject object carries status 500 and the exception
									// message, escaped just above.
									browser.execute(deferred + ".reject({'status':500, 'message':'" + message + "'});"); //$NON-NLS-1$ //$NON-NLS-2$
									browser.execute(cleanRequest);
								}
							}
						});
					}
				});
				// 1 is returned before the operation runs; it only means the request was queued.
				return 1;
			}

			};
	}

	/**
	 * Reaches Browser's private webBrowser delegate by reflection. On macOS only, it loads the
	 * internal WebView and NSString classes through the delegate's class loader and sets the
	 * application name part of the user agent to a fixed string. Any reflection failure returns
	 * quietly, and other systems are left unchanged.
	 */
	private void tweakSafari() {
		Field webBrowserField = null;
		Object webBrowser;
		try {
			webBrowserField = browser.getClass().getDeclaredField("webBrowser"); //$NON-NLS-1$
			webBrowserField.setAccessible(true);
			webBrowser = null;
		} catch (NoSuchFieldException e) {
			return;
		} catch (SecurityException e) {
			return;
		}
		try {
			webBrowser = webBrowserField.get(browser);
		} catch (IllegalArgumentException e) {
			return;
		} catch (IllegalAccessException e) {
			return;
		}

		// classloader
		final Class<?> browserClass = webBrowser.getClass();

		if ("macosx".equals(Platform.getOS())) { //$NON-NLS-1$
			// mac
			try {
				final Class<?> webViewClass = browserClass.getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.WebView"); //$NON-NLS-1$
				final Class<?> nssStringClass = browserClass.getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.NSString"); //$NON-NLS-1$
				final Method setApplicationNameForUserAgentMethod = webViewClass.getDeclaredMethod(
						"setApplicationNameForUserAgent", new Class[] { nssStringClass }); //$NON-NLS-1$
				final Field webViewField = browserClass.getDeclaredField("webView"); //$NON-NLS-1$
				final Method nssStringWith = nssStringClass.getDeclaredMethod("stringWith", new Class[] { String.class }); //$NON-NLS-1$
				webViewField.setAccessible(true);
				Object webView = webViewField.get(webBrowser);
				Object nsString = nssStringWith.invoke(nssStringClass, "Version/7 Safari/601.3.9"); //$NON-NLS-1$
				setApplicationNameForUserAgentMethod.invoke(webView, nsString);
			} catch (ClassNotFoundException e) {
				// has to be ok
			} catch (NoSuchFieldException e) {
				// has to be ok
			} catch (SecurityException e) {
				// has to be ok
			} catch (NoSuchMethodException e) {
				// has to be ok
			} catch (IllegalArgumentException e) {
				// has to be ok
			} catch (IllegalAccessException e) {
				// has to be ok
			} catch (InvocationTargetException e) {
				// has to be ok
			}
		}
	}

	/**
	 * Does nothing when the browser could not be created.
	 */
	public void addLocationListener(LocationListener listener) {
		if (browser != null) {
			browser.addLocationListener(listener);
		}
	}

	/**
	 * Not called here; a caller's LocationListener can use it to veto navigation. Blank locations
	 * pass, and any other location passes only if it starts with an allowed prefix. Example:
	 * "about:blank" passes with the built-in list, while a repository page passes only after
	 * determineAuthURLs has added a prefix that matches it.
	 */
	public boolean shouldAllowLocationChange(LocationEvent event) {
		String location = event.location;
		if (location == null || location.length() == 0) {
			// blank is ok
			return true;
		}
		for (String prefix : allowedPrefixes) {
			if (location.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}


	/* Javascript entry point
	 *
	 * Maps to _richClientEntryPoint(stringified_json) in .js.
	 */
	protected String javascriptEntry(final Object[] arguments) {
		// Validates the browser and the single JSON string argument, then dispatches on "op". For
		// "call", the function runs later on the UI thread and this reply only says the call was
		// accepted; the real result goes to retCallback with the requestId. "getFunctions" answers
		// synchronously, and any other op gets a protocol error.
		if (browser == null || browser.isDisposed() || browser.getDisplay().isDisposed()) {
			JSONObject error = new JSONObject();
			error.put(OUTGOING_RESULT, RESULT_PROTOCOL_ERROR);
			error.put(OUTGOING_ERROR_MESSAGE, Messages.EmbeddedBrowser_ERROR_BROWSER_IS_DISPOSED);
			return serialize(error);
		}
		if (arguments.length != 1) {
			JSONObject error = new JSONObject();
			error.put(OUTGOING_RESULT, RESULT_PROTOCOL_ERROR);
			error.put(OUTGOING_ERROR_MESSAGE, Messages.EmbeddedBrowser_ERROR_NEED_ONE_ARGUMENT);
			return serialize(error);
		}
		final JSONObject args;
		try {
			// A non-string argument throws ClassCastException here, which the entry wrapper turns
			// into an exception report.
			args = JSONObject.parse(new StringReader((String) arguments[0]));
		} catch (IOException parseException) {
			JSONObject error = new JSONObject();
			error.put(OUTGOING_RESULT, RESULT_PROTOCOL_ERROR);
			error.put(OUTGOING_ERROR_MESSAGE, Messages.EmbeddedBrowser_ERROR_ARG_PARSE_ERROR);
			return serialize(error);
		}
		JSONObject retVal = new JSONObject();
		Object op = args.get(INCOMING_OP);
		if (INCOMING_OP_CALL.equals(op)) {
			final BrowserArguments callArgs = new BrowserArguments((IJSONSerializable) args.get(INCOMING_ARGS));
			final String fnName = (String) args.get(INCOMING_CALL_NAME);
			final EmbeddedFunction function = functions.get(fnName);
			// Unknown names return name_lookup_fail without an error message.
			if (function == null) {
				JSONObject error = new JSONObject();
				error.put(OUTGOING_RESULT, RESULT_NAME_LOOKUP_FAIL);
				return serialize(error);
			}
			final String retCallback = (String) args.get(INCOMING_RETURN_CALLBACK);
			final String requestID = (String) args.get(INCOMING_REQUEST_ID);
			final Display currentDisplay = browser.getDisplay();            
			final boolean callbackRequested = (retCallback != null);
			// The requestId is what lets the page match an asynchronous reply to its call, so a
			// callback without one is refused before anything runs.
			if (retCallback != null && requestID == null) {
				JSONObject error = new JSONObject();
				error.put(OUTGOING_RESULT, RESULT_PROTOCOL_ERROR);
				error.put(OUTGOING_ERROR_MESSAGE, Messages.EmbeddedBrowser_ERROR_MISSING_ASYNC_CALL_ID);
				return serialize(error);
			}
			retVal.put(OUTGOING_RESULT, RESULT_SUCCEEDED);
			if (currentDisplay.isDisposed() || browser.isDisposed()) {
				JSONObject error = new JSONObject();
				error.put(OUTGOING_RESULT, RESULT_PROTOCOL_ERROR);
				error.put(OUTGOING_ERROR_MESSAGE, Messages.EmbeddedBrowser_ERROR_BROWSER_IS_DISPOSED);
				return serialize(error);
			}
			// Deferred with asyncExec so this entry returns before the function runs, rather than
			// running it inside the browser's own call.
			currentDisplay.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (browser.isDisposed()) {
						return;
					}
					// setResult may be called from any thread: apart from the disposal checks, it
					// touches the browser only through a further asyncExec.
					final EmbeddedFunctionCallback callback = new EmbeddedFunctionCallback() {
						@Override
						public void setResult(JSONObject o, Exception e) {
							if (currentDisplay.isDisposed() || browser.isDisposed()) {
								return;
							}
							if (!callbackRequested) {
								UiPlugin.getDefault().getLog().log(new Status(
										IStatus.WARNING, "com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
										"Function call to " + fnName + " does not expect a return value.")); //$NON-NLS-1$ //$NON-NLS-2$
							}
							JSONObject resultToReport;
							if (e == null) {
								resultToReport = new JSONObject();
								resultToReport.put(OUTGOING_RESULT, RESULT_SUCCEEDED);
								resultToReport.put(OUTGOING_RETURN, o);
							} else {
								UiPlugin.getDefault().getLog().log(new Status(
										IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
										e.getMessage(), e));
								resultToReport = createExceptionData(e);
							}
							resultToReport.put(OUTGOING_REQUEST_ID, requestID);
							if (callbackRequested) {
								// Example: returnCallback "done" with a successful result runs
								// done('{"result":"succeeded","return":...,"requestId":"7"}') in
								// the page.
								final String script = retCallback + "('" + serialize(resultToReport) + "');"; //$NON-NLS-1$//$NON-NLS-2$
								currentDisplay.asyncExec(new Runnable() {
									@Override
									public void run() {
										if (!browser.isDisposed()) {
											browser.execute(script);
										}
									}
								});
							}
						}
					};
					// Already on the UI thread here, so an exception thrown by run is reported
					// straight to the page when a callback was requested.
					try {
						function.run(EmbeddedBrowser.this, fnName, callArgs, callback);
					} catch (Exception e) {
						UiPlugin.getDefault().getLog().log(new Status(
								IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
						// Some kind of exception happened inside the callback, report it to the javascript.
						if (callbackRequested) {
							JSONObject errorToReport = createExceptionData(e);
							errorToReport.put(OUTGOING_REQUEST_ID, requestID);
							String script = retCallback + "('" + serialize(errorToReport) + "');"; //$NON-NLS-1$ //$NON-NLS-2$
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
	 * Arguments that are passed to the browser and presented to embedded functions.
	 * Valid types:
	 * 	String
     * 	null
     * 	Boolean
     *	Double
     *	Map<String, Any> where Any is further restricted (values are only of the valid types, keys are strings).
     *	List<Any> where Any is restricted to valid types.
	 *
	 */
	public static class BrowserArguments {
		
		/**
		 * The "args" value of the request, held as a JSON array or object.
		 */
		private final IJSONSerializable args;
		
		private BrowserArguments(IJSONSerializable args) {
			this.args = args;
		}
		
		/**
		 * For an array, idx is the position; for an object, it is the key as a string, so idx 2
		 * reads key "2". Missing entries give undef. The cast to T is unchecked, so a wrong
		 * element type shows up at the caller's assignment, not here.
		 */
		@SuppressWarnings("unchecked")
		public <T> T getUntyped(int idx, T undef) {
			try {
				if(!(args instanceof JSONArray)) {
					if(!(((JSONObject)args).containsKey(Integer.toString(idx))))
						return undef;
					return (T) ((JSONObject)args).get(Integer.toString(idx));
				}
				try {
					return (T) ((JSONArray)args).get(idx);
				} catch(IndexOutOfBoundsException e1) {
					return undef;
				}
			} catch (ClassCastException e) {
				return undef;
			}
		}
		
		/**
		 * Counts array elements or object keys, and gives 0 for anything else.
		 */
		public int size()
		{
			if(args instanceof JSONArray) {
				return ((JSONArray)args).size();
			}
			if(args instanceof JSONObject) {
				return ((JSONObject)args).size();
			}
			return 0;
		}
	}

    /* Implements 'getFunctions'
     *
     * Puts the names of the registered functions under 'return' in retVal.
     */
    private void doGetNames(JSONObject retVal) {
        // Names are both keys and values, so the object acts as a set. Example: onReady and open
        // give {"onReady":"onReady","open":"open"}.
        JSONObject names = new JSONObject();
		for (String name : functions.keySet()) {
			names.put(name, name);
		}
		retVal.put(OUTGOING_RETURN, names);
	}

	/**
	 * Sends each stack frame as a string. When the exception has no message, its class name takes
	 * the message's place; for example, a bare NullPointerException reports
	 * "java.lang.NullPointerException".
	 */
	private static JSONObject createExceptionData(Exception e) {
		// Build an exception report for the javascript
		JSONObject retVal = new JSONObject();
		JSONArray jsonException = new JSONArray();
		for (StackTraceElement stackEntry : e.getStackTrace()) {
			String stackMessage = stackEntry.toString();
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
	 * When serialising fails, the error is logged and a fixed fallback text is returned instead of
	 * throwing.
	 */
	private String serialize(JSONObject returnObj) {
		StringWriter writer = new StringWriter();
		try {
			returnObj.serialize(writer);
		} catch (IOException e) {
			LoggingHelper.error("com.ibm.team.filesystem.rcp.ui", "Exception serializing message", e); //$NON-NLS-1$ //$NON-NLS-2$
			return "{'exception_message': 'failedToSerialize'}"; //$NON-NLS-1$
		}
		return writer.toString();
	}

	/**
	 * Refuses new names while isCurrentlyDisplayed is true; otherwise a name added after a page
	 * has loaded is still found by later calls and by getFunctions.
	 */
	public void addCallback(String javascriptName, EmbeddedFunction function) {
		if (isCurrentlyDisplayed())
			throw new IllegalStateException(Messages.EmbeddedBrowser_ERROR_INIT_ERROR);
		functions.put(javascriptName, function);
	}

	/**
	 * With no job name, loading shows no progress job.
	 */
	public void setUrl(String url) {
		setUrl(url, null);
	}

	public void setUrl(String url, String jobName) {
		this.url = url;
		this.jobName = jobName;
		update();
	}

	/**
	 * Without a browser, the apology link gets the link message appended once (the indexOf check
	 * prevents repeats), and its parent is laid out again. With a browser, a null url shows
	 * noUrlApology as HTML; otherwise the creation participant runs and the page loads through
	 * repositoryRunWithProgress.
	 */
	private void update() {
		if (browser == null) {
			/* No embedded browser, provide a help widget instead */
			String text = apology.getText();
			if (text != null) {
				if (text.indexOf(Messages.EmbeddedBrowser_APOLOGY_WITH_LINK) == -1) {
					apology.setText(text + Messages.EmbeddedBrowser_APOLOGY_WITH_LINK);
				}
			} else {
				apology.setText(Messages.EmbeddedBrowser_APOLOGY_WITH_LINK);
			}
			apology.getParent().layout();
			return;
		} else {
			if (url == null) {
				browser.setText(NLS.bind("<html><body>{0}</body></html>", noUrlApology)); //$NON-NLS-1$
			} else {
				repositoryRunWithProgress(jobName, new Runnable() {
					@Override
					public void run() {
						if (creationParticipant != null) {
							creationParticipant.configureBrowserOnCreation(browser, getBaseUri(repository));
						}
						browser.setUrl(url);
					}
				});
			}
		}
	}

	/**
	 * While discovery is incomplete or the repository is logged out, and a runner exists, the load
	 * is queued as a repository operation whose body only hops back to the UI thread; the browser
	 * work therefore waits until the runner has run that operation. Otherwise progress starts and
	 * the runner runs at once on the caller's thread.
	 */
	private void repositoryRunWithProgress(String jobName, final Runnable browserRunner) {
		if (browser != null && !browser.isDisposed()) {
			if ((!authDiscoveryComplete || !repository.loggedIn()) && opRunner != null) {
				final Display display = browser.getDisplay();
				opRunner.enqueue(jobName,
						new RepositoryOperation(repository) {
					@Override
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
							throws TeamRepositoryException, OperationFailedException {
						if (!display.isDisposed()) {
							display.asyncExec(new Runnable() {
								@Override
								public void run() {
									startProgress(jobName);
									browserRunner.run();
								}
							});
						}
					}
				});
			} else {
				startProgress(jobName);
				browserRunner.run();
			}
		}
	}

	/**
	 * True only when both browser and apology are set.
	 */
	private boolean isCurrentlyDisplayed() {
		if (browser == null || apology == null) {
			return false;
		}
		return true;
	}

	public void setNoUrlApology(String text) {
		this.noUrlApology = text;
	}

	public void setBrowserCreationParticipant(BrowserCreationParticipant browserCreationParticipant) {
		this.creationParticipant = browserCreationParticipant;
	}

	/**
	 * Disposes the browser, then each function not already disposed, then detaches from the
	 * repository's login notifications.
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
		if (richClientItemManagerFunction != null && !richClientItemManagerFunction.isDisposed()) {
			richClientItemManagerFunction.dispose();
		}
		if (repository != null) {
			repository.removeLoginParticipant(this);
		}
	}

	/**
	 * Runs through the same discovery and login gate as update. It copies cookies again,
	 * optionally switches to targetUrl, and reloads in place when the browser already shows that
	 * url; otherwise update loads it.
	 */
	public void refresh(final String targetUrl, String refreshJobName) {
		if (browser != null) {
			repositoryRunWithProgress(refreshJobName, new Runnable() {
				@Override
				public void run() {
					updateBrowserCredentials(repository);
					if (targetUrl != null) {
						url = targetUrl;
					}
					// An exact string comparison; a null url never matches, so update then shows
					// the no-url text.
					if (browser.getUrl().equals(url)) {
						/* same url, reload it */
						browser.refresh();
					} else {
						update();
					}
				}
			});
		}
	}

	public Browser getBrowser() {
		return browser;
	}

	/**
	 * Logins to other repositories are ignored by id; a matching login copies the new session
	 * cookies into the browser.
	 */
	@Override
	public void handleLogin(ITeamRepository loggedInRepository) {
		if (repository == null || !repository.getId().equals(loggedInRepository.getId())) {
			return;
		}
		updateBrowserCredentials(loggedInRepository);
	}

	@Override
	public void handleLogout(ITeamRepository repository) {
	}
	
	/**
	 * Clears the discovery flag, then queues an operation on the runner that rebuilds the built-in
	 * prefixes, makes sure the repository URL ends in "/", reads the public URI root, and sends a
	 * HEAD request to the identity path. When the authorization header is present, oidcEnabled is
	 * set, and if its value ends with the jazzop endpoint, the authorization page prefix and the
	 * repository and public auth and service paths are allowed.
	 */
	private void determineAuthURLs(ITeamRepository repository) {
		authDiscoveryComplete = false;
		opRunner.enqueue(Messages.EmbeddedBrowser_configuringBrowser, new RepositoryOperation(repository) {

			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
					OperationFailedException {
				initAllowedPrefixes();
				String repoUrl = repository.getRepositoryURI();
				if (!repoUrl.endsWith("/")) repoUrl += "/"; //$NON-NLS-1$ //$NON-NLS-2$
				IClientLibraryContext context = (IClientLibraryContext)repository;
				IRepositoryRemoteService remoteService = (IRepositoryRemoteService) context.getServiceInterface(IRepositoryRemoteService.class);
				String publicUriRoot = remoteService.getPublicUriRoot();

				
				String authServerUrl = null;
				try {
					authServerUrl = getAuthServer(repoUrl + AUTHENTICATED_IDENTITY);
				} catch(Exception e) {
					LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
							e.getMessage(), e));
				}
				if (authServerUrl != null) {
					oidcEnabled = true;
					
					// Worked example with hosts left out: the value "/auth/oidc/endpoint/jazzop"
					// gives the prefix "/auth/oidc"; because that ends in "oidc", "/auth/" plus
					// "jazzop" = "/auth/jazzop" is allowed as well.
					if (authServerUrl.endsWith(JAZZOP_ENDPOINT)) {
						String authPrefix = authServerUrl.substring(0, authServerUrl.length() - JAZZOP_ENDPOINT.length());
						// add the auth page 
						allowedPrefixes.add(authPrefix);
						// add the repository auth servlet
						allowedPrefixes.add(repoUrl + JSA_SUFFIX);
						// add the repository intercept service
						allowedPrefixes.add(repoUrl + OIDC_INTERCEPT_SERVICE);
						// add the public URI auth servlet
						if (publicUriRoot != null) {
							allowedPrefixes.add(publicUriRoot + "/" + JSA_SUFFIX); //$NON-NLS-1$
						}
						// add the public oidc intercept service
						if (publicUriRoot != null) {
							allowedPrefixes.add(publicUriRoot + "/" + OIDC_INTERCEPT_SERVICE); //$NON-NLS-1$
						}
						if (authPrefix.endsWith(OIDC_SUFFIX)) {
							// if it is an oidc auth url, add the oidc intercept 
							String authServer = authPrefix.substring(0, authPrefix.length() - OIDC_SUFFIX.length());
							allowedPrefixes.add(authServer + JAZZOP_SUFFIX);
						}
					}
				}
				// Set even when the probe failed or found no header, so later loads skip the
				// runner once the repository is logged in.
				authDiscoveryComplete = true;
			}

		});
	}

	/**
	 * True once any probe has found the authorization header.
	 */
	public boolean isOidcEnabled() {
		return oidcEnabled;
	}
	
	/**
	 * Checks whether this client is configured to use OIDC.
	 * @param url the URL to check
	 * @return the value of the {@code X-JSA-AUTHORIZATION-URL} if OIDC is configured, {@code null} otherwise
	 * @throws Exception Thrown if a problem occurs while attempting to access the given URL
	 */
	String getAuthServer(String url) throws Exception {
		// Builds a new default client for each call and closes it with try-with-resources. It
		// returns the first header's value or null; request failures propagate to
		// determineAuthURLs, which logs them.
		HttpClientBuilder builder = HttpClients.custom();
		try (CloseableHttpClient client = builder.build()) {
			HttpResponse response = client.execute(new HttpHead(url));
			Header jsaURL = response.getFirstHeader(JSA_AUTH_URL_HEADER);
			return jsaURL == null ? null : jsaURL.getValue();
		}
	}
}
