/*
 * Embeds an SWT Browser in a parent Composite, or a clickable Link when no browser can be created,
 * and bridges the page's JavaScript to Java through BrowserFunctions. createWidget registers a
 * JSON entry point and a console logger. setupNetworking adds handlers for network and item-fetch
 * requests, whose page-side stubs are injected each time a load completes. setRepository copies
 * the repository's HTTP cookies into the browser and queues discovery of the authorization server,
 * which extends the allowed location prefixes and finally sets authDiscoveryComplete. Until
 * discovery is done and the repository is logged in, URL loads and cookie updates wait in the
 * IOperationRunner queue; afterwards they go straight to the display thread.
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

import org.apache.commons.logging.Log;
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
 * Serves as the browser's ProgressListener, feeding load percentages into a BrowserProgress job,
 * and as a repository login participant, so each login of the bound repository re-copies its
 * cookies into the browser.
 */
public class EmbeddedBrowser implements ProgressListener, ITeamRepository.ILoginParticipant {

    /**
     * Response header read by getAuthServer from a HEAD request to the repository URI plus
     * AUTHENTICATED_IDENTITY; any non-null value switches oidcEnabled on and drives the prefix
     * additions in determineAuthURLs.
     */
    private static final String JSA_AUTH_URL_HEADER = "X-JSA-AUTHORIZATION-URL"; //$NON-NLS-1$
    /**
     * Stripped from the end of the discovered authorization URL. For a value ending in
     * /oidc/endpoint/jazzop the remaining prefix ends in /oidc, which is allowed itself, and then
     * has OIDC_SUFFIX swapped for JAZZOP_SUFFIX to allow the sibling /jazzop path too.
     */
    private static final String JAZZOP_ENDPOINT = "/endpoint/jazzop"; //$NON-NLS-1$
    private static final String AUTHENTICATED_IDENTITY = "authenticated/identity"; //$NON-NLS-1$
    private static final String JSA_SUFFIX = "jsa"; //$NON-NLS-1$
    private static final String OIDC_SUFFIX = "oidc"; //$NON-NLS-1$
    private static final String JAZZOP_SUFFIX = "jazzop"; //$NON-NLS-1$
    private static final String OIDC_INTERCEPT_SERVICE = "service/com.ibm.team.repository.service.internal.oidc.IOidcUiInterceptService"; //$NON-NLS-1$
    
    // used to disable rich client networking support.
    public boolean DISABLE_RICH_CLIENT_NETWORKING = System.getProperty("com.ibm.team.filesystem.ide.ui.editors.disableRichClientNetwork", "false") //$NON-NLS-1$ //$NON-NLS-2$
        .equalsIgnoreCase("true"); //$NON-NLS-1$

    // style bit for the Microsoft Edge browser.
    private static final int EDGE = 1 << 18;
    
    /**
     * Background job showing page-load activity. Its run loop polls the shared progress value
     * every 250 ms while the browser is alive and the monitor is not cancelled, and ends once the
     * value leaves the range 0 to 99. setProgress(100), called from startProgress or
     * reportProgress, is how a job is told to stop.
     */
    private class BrowserProgress extends Job {

        public BrowserProgress(String jobName) {
            super(jobName);
        }

        /**
         * Written on the display thread through setProgress and read on the job's own thread;
         * volatile plus the synchronized blocks keep the job from reading a stale value.
         */
        private volatile int progress = 0;
        
        @Override
        protected IStatus run(IProgressMonitor progressMonitor) {
            SubMonitor monitor = SubMonitor.convert(progressMonitor, 100);
            while (browser != null && !browser.isDisposed() && !monitor.isCanceled()) {
                int currentProgress;
                synchronized (this) {
                    currentProgress = progress;
                }
                try {
                    // Example: progress 40 sets the remaining work to 60 and sleeps. Progress 100,
                    // the completion signal, or any negative value ends the loop at the next poll.
                    if (currentProgress >= 0 && currentProgress < 100) {
                        monitor.setWorkRemaining(100 - currentProgress);
                        // Interrupts are swallowed so the loop simply re-checks disposal,
                        // cancellation and progress; the worst-case delay before the job notices
                        // completion is one 250 ms sleep.
                        Thread.sleep(250);
                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    // Ignore, got interrupted but will continue checking for cancellation
                } 
            }
            monitor.done();
            // Returns OK whether the loop ended by completion, cancellation or browser disposal,
            // so the job never reports an error to the user.
            return new Status(IStatus.OK, "com.ibm.team.filesystem.ide.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        public void setProgress(int newProgress) {
            synchronized (this) {
                progress = newProgress;
            }
        }
        
    }

    // Javascript call result keys
    private static final String OUTGOING_RESULT = "result"; //$NON-NLS-1$
    /**
     * Keys and values of the JSON replies written back to the page by javascriptEntry,
     * createExceptionData and the function callback; the page distinguishes success, unknown name,
     * protocol error and Java exception by the "result" value.
     */
    private static final String OUTGOING_RETURN = "return"; //$NON-NLS-1$
    private static final String RESULT_NAME_LOOKUP_FAIL = "name_lookup_fail"; //$NON-NLS-1$
    private static final String RESULT_SUCCEEDED = "succeeded"; //$NON-NLS-1$
    private static final String RESULT_PROTOCOL_ERROR = "protoError"; //$NON-NLS-1$
    private static final String RESULT_EXCEPTION_ERROR = "exceptionError"; //$NON-NLS-1$
    private static final String OUTGOING_EXCEPTION = "exception"; //$NON-NLS-1$
    private static final String OUTGOING_ERROR_MESSAGE = "error_message"; //$NON-NLS-1$
    private static final String OUTGOING_REQUEST_ID = "requestId"; //$NON-NLS-1$
    
    // Repository standard callback
    private static final String EMBEDDED_BROWSER_READY = "onReady"; //$NON-NLS-1$

    // Javascript invoke arguments
    private static final String INCOMING_OP = "op"; //$NON-NLS-1$
    /**
     * Values of the "op" key understood by javascriptEntry: "call" dispatches to a function
     * registered with addCallback, "getFunctions" lists the registered names, and any other value
     * yields a protocol error naming the op.
     */
    private static final String INCOMING_OP_CALL = "call"; //$NON-NLS-1$
    private static final String INCOMING_OP_GET_FUNCTIONS = "getFunctions"; //$NON-NLS-1$
    private static final String INCOMING_ARGS = "args"; //$NON-NLS-1$
    private static final String INCOMING_CALL_NAME = "name"; //$NON-NLS-1$
    private static final String INCOMING_RETURN_CALLBACK = "returnCallback"; //$NON-NLS-1$
    private static final String INCOMING_REQUEST_ID = "requestId"; //$NON-NLS-1$
    
    /**
     * Global JavaScript name bound by createRichClientEntryPoint; the page calls it with exactly
     * one argument, a JSON string describing the request.
     */
    private static final String JAVASCRIPT_ENTRY = "_richClientEntryPoint"; //$NON-NLS-1$

    /**
     * Hook run by update on the display thread just before each browser.setUrl, given the
     * repository base URI from getBaseUri; setupNetworking installs one that sets cookies for that
     * URI.
     */
    public static abstract class BrowserCreationParticipant {
        public abstract void configureBrowserOnCreation(Browser browser, String baseURI);
    }
    
    /**
     * Wraps the "args" value of a call request. The page may send it as a JSON array or as a JSON
     * object whose keys are decimal indexes, and getUntyped reads both shapes by position.
     */
    public static class BrowserArguments {

        private final IJSONSerializable args;

        private BrowserArguments(IJSONSerializable args) {
            this.args = args;
        }

        /*
         * Extract a value from the arguments.  This value can be String, Number, JSONObject or JSONArray
         * but will come back as Object.
         */
        @SuppressWarnings("unchecked")
        public <T> T getUntyped(int idx, T undef) {
            // For an array the index is positional and an out-of-range index returns undef. For an
            // object the key is Integer.toString(idx), so index 2 looks up "2". The
            // ClassCastException catch covers args of some other JSON type; the cast to T is
            // unchecked, so a wrong element type only surfaces at the caller.
            try {
                if (args instanceof JSONArray) {
                    try {
                        return (T) ((JSONArray) args).get(idx);
                    } catch (IndexOutOfBoundsException e) {
                        // ignore
                        return undef;
                    }
                } else if (((JSONObject) args).containsKey(Integer.toString(idx))) {
                    return (T) ((JSONObject) args).get(Integer.toString(idx));
                } else {
                    return undef;
                }
            } catch (ClassCastException e) {
                return undef;
            }
        }

        /**
         * Counts elements or keys; any other args value, including null, counts as 0.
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
     * Java implementation of a function the page can call by name. javascriptEntry runs it on the
     * display thread and it reports back through the callback whenever it is done, possibly later.
     * EmbeddedBrowser.setRepository forwards the new repository to every registered function
     * through the setRepository hook, which does nothing by default.
     */
    public static abstract class EmbeddedFunction {

        abstract public void run(EmbeddedBrowser source, String key, BrowserArguments args, EmbeddedFunctionCallback callback);

        protected void setRepository(ITeamRepository repository) {
        }
    }

    /**
     * Given to each EmbeddedFunction run. A null exception sends
     * {"result":"succeeded","return":result}; otherwise exception data is sent. Either way the
     * reply reaches the page only if it supplied a returnCallback.
     */
    public interface EmbeddedFunctionCallback {
        public void setResult(JSONObject result, Exception exception);
    }

    /**
     * Queue for repository work. When null, repositoryRunWithProgress and runBrowserOperation skip
     * the queue and post straight to the display thread.
     */
    private IOperationRunner opRunner = null;
    /**
     * Location prefixes accepted by shouldAllowLocationChange. The list is empty until
     * createWidget, is reset to four fixed schemes by initAllowedPrefixes, and is extended with
     * authorization URLs by determineAuthURLs.
     */
    private List<String> allowedPrefixes = Collections.emptyList();
    private final Composite parent;
    /**
     * Shown instead of the browser when createWidget fails; update adds link text to it and a
     * click opens the current url outside the application.
     */
    private Link apology;
    private Browser browser;
    private BrowserProgress progressJob;
    private BrowserFunction eclipseLogFunction;
    private BrowserFunction richClientXhrFunction;
    private BrowserFunction richClientItemManagerFunction;
    /**
     * Functions callable from the page through the entry point, keyed by the name the page sends;
     * filled by addCallback and listed by doGetNames.
     */
    private final Map<String, EmbeddedFunction> functions = new HashMap<String, EmbeddedFunction>();
    private String url;
    private String jobName;
    /**
     * Text wrapped in an HTML body and shown by update whenever url is null.
     */
    private String noUrlApology;
    private BrowserCreationParticipant creationParticipant;
    private ITeamRepository repository;
    private BrowserFunction browserFunction;
    /**
     * Set to true once the authorization header is found during discovery.
     */
    private boolean oidcEnabled = false;
    /**
     * Written on the operation thread by determineAuthURLs and read on the display thread, hence
     * volatile. While false, loads and cookie updates are routed through opRunner rather than
     * posted directly.
     */
    private volatile boolean authDiscoveryComplete = false;
    
    private Log log;
    
    /**
     * Only stores its arguments; createWidget must be called before setUrl or any other method
     * that touches the widget.
     */
    public EmbeddedBrowser(Composite parent, IOperationRunner opRunner) {
        this.parent = parent;
        this.opRunner = opRunner;
    }

    /**
     * Builds the widget and wires it up in order. The entry point and logger functions are bound
     * before update loads any page, so the page can call them from the start. The console is
     * re-injected after every navigation. Returns the browser, or the apology Link when the native
     * browser cannot be created, in which case no functions are bound.
     */
    public Control createWidget(int browserStyle) {
        try {
            browser = new Browser(parent, browserStyle);
        } catch (Throwable e) {
            // Throwable is caught because SWT reports a missing or failing native browser engine
            // with SWTError, not an Exception.
            StatusUtil.log(this, "Error initializing browser: " + e.getMessage()); //$NON-NLS-1$
            apology = new Link(parent, 16777280);
            apology.setText(Messages.EmbeddedBrowser_ERROR_COULD_NOT_INSTANTIATE_BROWSER);
            apology.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    // The link uses the url current at click time; with no url set the click does
                    // nothing.
                    if (url != null) {
                        Program.launch(url);
                    }
                }
            });
            return apology;
        }

        browser.setMenu(new Menu(browser));
        // Progress listener to provide progress/activity feedback
        browser.addProgressListener(this);
        // Only these two functions are bound at creation; the network and item-manager functions
        // are added later by setupNetworking.
        browserFunction = createRichClientEntryPoint();
        eclipseLogFunction = createLogFunction();
        initAllowedPrefixes();
        
        // addCallback accepts this registration because apology is still null, so the
        // isCurrentlyDisplayed check inside it passes.
        installReadyCallback();
        installEclipseConsole();
        
        browser.addLocationListener(new LocationListener() {
            @Override
            public void changing(LocationEvent event) {
                // nothing
            }
            
            @Override
            public void changed(LocationEvent event) {
                // Each new page starts without the overridden console, so it is injected again;
                // the script's "in window" guards keep helpers that already exist on the page.
                installEclipseConsole();
            }
        });
      
        tweakSafari();
        
        // Loads url if one was set before creation, otherwise shows the noUrlApology text.
        update();
        
        return browser;
    }
    
    /**
     * Replaces the list with a new one holding only the data:, about:, javascript: and res:
     * schemes, dropping any authorization prefixes from an earlier discovery.
     */
    private void initAllowedPrefixes() {
        allowedPrefixes = new ArrayList<String>();
        allowedPrefixes.add("data:"); //$NON-NLS-1$
        allowedPrefixes.add("about:"); //$NON-NLS-1$
        allowedPrefixes.add("javascript:"); //$NON-NLS-1$
        allowedPrefixes.add("res:"); //$NON-NLS-1$
    }

    /**
     * A page that calls onReady through the entry point gets the same treatment as a native
     * load-complete event: completed(null) reports 100 percent and injects the network stubs.
     */
    private void installReadyCallback() {
        addCallback(EMBEDDED_BROWSER_READY, new EmbeddedFunction() {
            @Override
            public void run(EmbeddedBrowser source, String key, BrowserArguments args, EmbeddedFunctionCallback callback) {
                if (isTracingEnabled()) {
                    trace("Browser ready callback invoked"); //$NON-NLS-1$
                }
                completed(null);
            }
        });
    }

    /**
     * Injects the page side of rich client networking. It creates a request map and counter once,
     * defines _richClientXhr to store each request under a string id and pass that id to the Java
     * function _eclipseClientXhr, and replays any requests the page queued in _richClientRequests
     * before the stub existed. Because completed runs this after every load, the guards keep the
     * existing counter and map intact.
     */
    private void installClientXhrHandler() {
        if (DISABLE_RICH_CLIENT_NETWORKING) {
            return;
        }
        
        if (browser == null || browser.isDisposed()) {
            return;
        }
        
        // install the rich client xhr callback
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
        script.append("if ('_richClientRequests' in window) {                           "); //$NON-NLS-1$
        script.append("   for (var idx = 0; idx < _richClientRequests.length; idx++) {  "); //$NON-NLS-1$
        script.append("      _richClientXhr(_richClientRequests[idx]);                  "); //$NON-NLS-1$
        script.append("   }                                                             "); //$NON-NLS-1$
        script.append("   _richClientRequests = [];                                     "); //$NON-NLS-1$
        script.append("}                                                                "); //$NON-NLS-1$

        // A failed injection is only logged; page requests then stay queued in
        // _richClientRequests.
        if (!browser.execute(script.toString())) { 
            LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Rich client networking support could not be installed.")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    /**
     * Same pattern as installClientXhrHandler for item fetching. Each request is stored under a
     * numeric id and sent to the Java function _eclipseClientItemManager, which later reads its
     * itemHandles and flags and settles its deferred. Requests queued earlier in
     * _richClientItemManagerRequests are replayed and the queue is emptied.
     */
    private void installClientItemManager() {
        if (DISABLE_RICH_CLIENT_NETWORKING) {
            return;
        }
        
        if (browser == null || browser.isDisposed()) {
            return;
        }
        
        // install the rich client item manager callback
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

        if (!browser.execute(script.toString())) { 
            LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Rich client item manager support could not be installed.")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    /**
     * Binds _richClientEntryPoint. Any exception from javascriptEntry, including a non-string
     * argument that fails the String cast, is logged and returned as serialized exception data, so
     * the page receives a JSON string rather than a JavaScript error.
     */
    private BrowserFunction createRichClientEntryPoint() {
        return new BrowserFunction(browser, JAVASCRIPT_ENTRY) {
            @Override
            public Object function(Object[] arguments) {
                if (isTracingEnabled()) {
                    String message = "Entry point " + JAVASCRIPT_ENTRY + " invoked with parameters: "; //$NON-NLS-1$ //$NON-NLS-2$
                    for (Object arg : arguments) {
                        message += arg + ", "; //$NON-NLS-1$
                    }
                    trace(message);
                }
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
     * Binds eclipselog, which the injected console overrides call with a level and an argument
     * array. Info messages are dropped while url is set and lacks the literal "?debug=true".
     * "warn" maps to WARNING, and "error" and unknown levels map to ERROR. The outer catch logs
     * any failure in handling the call, such as a missing argument.
     */
    private BrowserFunction createLogFunction() {
        return new BrowserFunction(browser, "eclipselog") { //$NON-NLS-1$
            @Override 
            public Object function(Object[] arguments) {
                if (isTracingEnabled()) {
                    String message = "Entry point eclipselog invoked with parameters: "; //$NON-NLS-1$
                    for (Object arg : arguments) {
                        message += arg + ", "; //$NON-NLS-1$
                    }
                    trace(message);
                }
                try {
                    String type = (String) arguments[0];
                    int statusType = IStatus.ERROR;
                    Object[] parameters = (Object[]) arguments[1];
                    if (type.equals("info")) { //$NON-NLS-1$
                        statusType = IStatus.INFO;
                        if (url != null && url.indexOf("?debug=true") == -1) { //$NON-NLS-1$
                            // Don't print info unless debugging
                            return null;
                        }
                    } else if (type.equals("warn")) { //$NON-NLS-1$
                        statusType = IStatus.WARNING;
                    } else if (type.equals("error")) { //$NON-NLS-1$
                        statusType = IStatus.ERROR;
                    } else if (type.equals("windowerror")) { //$NON-NLS-1$
                        // Matches the window.onerror signature (message, source, line, column).
                        // For example, ("boom", "app.js", 3, 7) is logged as "boom
                        // file:app.js:3:7"; any other shape logs only the first parameter.
                        if (parameters.length >= 4 &&
                            parameters[0] instanceof String && 
                            parameters[1] instanceof String &&
                            parameters[2] instanceof Number && 
                            parameters[3] instanceof Number) {
                            String msg = parameters[0].toString();
                            String file = parameters[1].toString();
                            int line = ((Number) parameters[2]).intValue();
                            int column = ((Number) parameters[3]).intValue();
                            IStatus status = new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui",
                                msg + " file:" + file + ":" + line + ":" + column); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            UiPlugin.getDefault().getLog().log(status);
                            return null;
                        } else {
                            UiPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui",
                                "Embedded browser error: " + parameters[0].toString())); //$NON-NLS-1$ //$NON-NLS-2$
                            return null;
                        }
                    } else {
                        statusType = IStatus.ERROR;
                    }
                    // Joins parameters with single spaces, skipping empty arrays and empty strings
                    // and printing nested arrays with Arrays.toString. For example, ["a", "",
                    // ["x","y"]] logs as "a [x, y]".
                    StringBuffer logMessage = new StringBuffer();
                    for (Object param : parameters) {
                        if (param instanceof Object[] && ((Object[]) param).length == 0) {
                            continue;
                        } else if (param instanceof String && ((String) param).isEmpty()) {
                            continue;
                        }
                        if (logMessage.length() != 0) {
                            logMessage.append(' ');
                        }
                        if (param instanceof Object[]) {
                            logMessage.append(Arrays.toString((Object[]) param));
                        } else {
                            logMessage.append(param.toString());
                        }
                    }
                    UiPlugin.getDefault()
                        .getLog()
                        .log(new Status(statusType, "com.ibm.team.filesystem.ide.ui", logMessage.toString())); //$NON-NLS-1$
                } catch (Exception e) {
                    UiPlugin.getDefault().getLog()
                        .log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
                }
                return null;
            }
        };
    }
    
    /**
     * Redirects page diagnostics into the workbench log. It is skipped for pages with no URL or an
     * about: URL. _eclipsefilterdomnodes turns error-event objects into "message file:line:col"
     * strings and other objects into JSON text. The console methods are replaced unless a
     * 'firebuglite' console is present, window errors and alert are routed to eclipselog, and
     * messages the page buffered in _consoleStack and _errorStack before injection are replayed
     * and cleared.
     */
    private void installEclipseConsole() {
       
        if (browser.getUrl() == null || browser.getUrl().startsWith("about:")) { //$NON-NLS-1$
            return;
        }
        
        // install the eclipse console 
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
        // Edge does not recognize the argument parameter so convert to an array first
        if (isEdge()) {
            script.append("      return [...input];                                                     "); //$NON-NLS-1$
        } else {
            script.append("      return input;                                                          "); //$NON-NLS-1$
        }
        script.append("   };                                                                        "); //$NON-NLS-1$
        script.append("}                                                                            "); //$NON-NLS-1$
        script.append("if (!('_eclipsewindowhandler' in window)) { _eclipsewindowhandler = function() { eclipselog('windowerror', _eclipsefilterdomnodes(arguments)); }; }"); //$NON-NLS-1$
        script.append("if (!('_eclipselog' in window))   {_eclipselog   = function() { eclipselog('info',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
        script.append("if (!('_eclipsedebug' in window)) {_eclipsedebug = function() { eclipselog('info',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
        script.append("if (!('_eclipseerror' in window)) {_eclipseerror = function() { eclipselog('error', _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
        script.append("if (!('_eclipseinfo' in window))  {_eclipseinfo  = function() { eclipselog('info',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
        script.append("if (!('_eclipsewarn' in window))  {_eclipsewarn  = function() { eclipselog('warn',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
        script.append("if (!('firebuglite' in console)) { console.error = _eclipseerror; }");//$NON-NLS-1$
        script.append("if (!('firebuglite' in console)) { console.warn  = _eclipsewarn;  }");//$NON-NLS-1$
        script.append("if (!('firebuglite' in console)) { console.log   = _eclipselog;   }");//$NON-NLS-1$
        script.append("if (!('firebuglite' in console)) { console.info  = _eclipseinfo;  }");//$NON-NLS-1$
        script.append("if (!('firebuglite' in console)) { console.debug = _eclipsedebug; }");//$NON-NLS-1$
        script.append("window.onerror = _eclipsewindowhandler;                     "); //$NON-NLS-1$
        // Removing the same handler before adding it keeps repeated injections on one page from
        // registering it twice.
        script.append("window.removeEventListener('error', _eclipsewindowhandler); "); //$NON-NLS-1$
        script.append("window.addEventListener('error', _eclipsewindowhandler);    "); //$NON-NLS-1$
        script.append("window.alert = _eclipseerror;");//$NON-NLS-1$
        script.append("if ('_consoleStack' in window) {                                                           "); //$NON-NLS-1$
        script.append("   _consoleStack.forEach(function(entry) { console[entry[0]].apply(console, entry[1]); }); "); //$NON-NLS-1$
        script.append("   window._consoleStack = [];                                                              "); //$NON-NLS-1$
        script.append("}                                                                                          "); //$NON-NLS-1$
        script.append("if ('_errorStack' in window) {                                                             "); //$NON-NLS-1$
        script.append("   _errorStack.forEach(function(entry)   { window.onerror.apply(window, entry); });        "); //$NON-NLS-1$
        script.append("   window._errorStack = [];                                                                "); //$NON-NLS-1$
        script.append("}                                                                                          "); //$NON-NLS-1$

        if (!browser.execute(script.toString())) { 
            UiPlugin.getDefault()
                .getLog()
                .log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Unable to install console and error handlers.")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    /**
     * Determine if the browser instance represents Microsoft Edge.
     * @return true if browser represents Edge, false if it does not
     */
    private boolean isEdge() {
        // The Edge style bit is set only when the caller passed it to createWidget, so this
        // reflects the requested style.
        if ((browser.getStyle() & EDGE) != 0) {
            return true;
        }
        
        return false;
    }

    /**
     * Removes one trailing slash and then a trailing /secure, in that order. For example
     * ".../ccm/secure/" becomes ".../ccm", and ".../ccm/" becomes ".../ccm".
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
     * newRepository must be non-null because it is dereferenced at once. The login participant
     * moves from the old repository to the new one and cookies are copied. Discovery is restarted
     * only when the URI string changes, so ".../ccm" and ".../ccm/" count as different
     * repositories. Every registered function is then told about the new repository.
     */
    public void setRepository(ITeamRepository newRepository){
        ITeamRepository oldRepository = repository;
        if(repository != null){
            repository.removeLoginParticipant(this);
        }
        repository = newRepository;
        newRepository.addLoginParticipant(this);
        updateBrowserCredentials(newRepository);
        
        if (oldRepository == null || !oldRepository.getRepositoryURI().equals(newRepository.getRepositoryURI())) {
            // different repositories need to recalculate the authentication urls
            determineAuthURLs(newRepository);
        }
        
        for (EmbeddedFunction function : functions.values()) {
            function.setRepository(newRepository);
        }
    }

    /**
     * Routed through runBrowserOperation, so before discovery completes and the repository is
     * logged in the cookie copy waits in the opRunner queue, and it always runs on the display
     * thread.
     */
    private void updateBrowserCredentials(final ITeamRepository repository){
        if (repository == null) {
            return;
        }
        if (isTracingEnabled()) {
            trace(NLS.bind(
                "Requesting browser credential update for repository {0}", repository.getRepositoryURI())); //$NON-NLS-1$
        }
        runBrowserOperation(() -> internalUpdateBrowserCredentials(repository));
    }
    
    private void internalUpdateBrowserCredentials(final ITeamRepository repository) {
        try {
            if (isTracingEnabled()) {
                trace(NLS.bind("Starting to update browser credential for repository {0}", //$NON-NLS-1$
                    repository.getRepositoryURI()));
            }
            Field teamServerField = TeamRepository.class.getDeclaredField("teamServer");
            teamServerField.setAccessible(true);
            ITeamServer teamServer = (ITeamServer) teamServerField.get(repository);
            Method getCookieStoreMethod = RemoteTeamServer.class.getDeclaredMethod("getCookieStore"); //$NON-NLS-1$
            getCookieStoreMethod.setAccessible(true);
            CookieStore store = (CookieStore) getCookieStoreMethod.invoke(teamServer);
            for (Cookie cookie : store.getCookies()) {
                String nameValuePair = cookie.getName() + "=" + cookie.getValue(); //$NON-NLS-1$
                // The four-argument URI constructor requires a path starting with "/" when a host
                // is given; otherwise it throws URISyntaxException, which ends the loop through
                // the outer catch.
                String cookieURI = new URI("https", cookie.getDomain(), cookie.getPath(), null).toString();//$NON-NLS-1$
                // A cookie the browser rejects is logged and the loop moves on to the next one.
                boolean set = Browser.setCookie(nameValuePair, cookieURI);
                if (!set) {
                    LoggingHelper
                        .log(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", //$NON-NLS-1$
                            "Unable to set cookie: " + nameValuePair, null));
                }
            }
            if (isTracingEnabled()) {
                trace(NLS.bind("Done updating browser credential for repository {0}", //$NON-NLS-1$
                    repository.getRepositoryURI()));
            }
        } catch (Exception e) {
                LoggingHelper.log(FileSystemStatusUtil.getStatusFor(
                        IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Unable to initialize cookies", e)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Synchronized with reportProgress because both swap progressJob. The running job is told to
     * finish by setting 100 before a new one is scheduled, so at most one job is tracked; a null
     * jobName leaves no job.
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
     * The reference is dropped at 100 so later progress events cannot touch a job that has already
     * been told to finish.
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
     * Integer percentage: 3 of 8 units reports 37. Events with total 0 or less are ignored, which
     * also avoids division by zero.
     */
    @Override
    public void changed(ProgressEvent event) {
        if (isTracingEnabled()) {
            trace("Browser load has in progress: " + event.toString()); //$NON-NLS-1$
        }
        if (event.total > 0) {
            reportProgress(event.current * 100 / event.total);
        }
    }
    /**
     * Called by the browser at the end of each load and by the onReady callback with a null event.
     * Both paths report 100 and re-inject the network stubs, which return early when networking is
     * disabled or the browser is gone.
     */
    @Override
    public void completed(ProgressEvent event) {
        if (isTracingEnabled()) {
            trace("Browser load has completed"); //$NON-NLS-1$
        }
        reportProgress(100);
        installClientXhrHandler();
        installClientItemManager();
        
    }
    
    /**
     * Requires a repository, otherwise it does nothing. It copies cookies and installs a creation
     * participant that tells the page, through two cookies on the base URI, whether rich
     * networking is on. Unless networking is disabled and a browser exists, it then rebinds
     * _eclipseClientXhr and _eclipseClientItemManager. Their page-side stubs are injected at the
     * next load completion.
     */
    @SuppressWarnings({"unchecked", "rawtypes" })
    public void setupNetworking() {
        if (repository == null) {
            return;
        }
        updateBrowserCredentials(repository);
        
        // Create the callback to set appropriate cookies on the browser
        setBrowserCreationParticipant(new BrowserCreationParticipant() {
            @Override
            public void configureBrowserOnCreation(Browser b, String baseURI) {
                // String.valueOf on the negated flag yields "true" or "false", so the page sees
                // "false" when the system property disables networking.
                Browser.setCookie("_richClientNetwork=" + String.valueOf(!DISABLE_RICH_CLIENT_NETWORKING).toLowerCase(), baseURI); //$NON-NLS-1$
                Browser.setCookie("_richClientItemManager=" + String.valueOf(!DISABLE_RICH_CLIENT_NETWORKING).toLowerCase(), baseURI); //$NON-NLS-1$
            }
        });
       
        
        
        // install the rich client xhr handler
        if (DISABLE_RICH_CLIENT_NETWORKING) {
            return;
        }
        
        // Disposing the earlier bindings lets setupNetworking be called again, for example after a
        // repository change, without binding the same name twice.
        if (richClientXhrFunction != null) {
            richClientXhrFunction.dispose();
            richClientXhrFunction = null;
        }
 
        if (richClientItemManagerFunction != null) {
            richClientItemManagerFunction.dispose();
            richClientItemManagerFunction = null;
        }
        
        if (browser == null) {
            return;
        }
        
        // Receives the numeric request id pushed by _richClientXhr and hands it, with the browser,
        // repository and opRunner, to RichClientRequest, returning whatever performRequest
        // returns. Guard failures and IOExceptions return 0.
        richClientXhrFunction = new BrowserFunction(browser, "_eclipseClientXhr") {
            @Override
            public Object function(Object[] arguments) {
                super.function(arguments);
                if (isTracingEnabled()) {
                    String message = "Entry point _eclipseClientXhr invoked with parameters: "; //$NON-NLS-1$
                    for (Object arg : arguments) {
                        message += arg + ", "; //$NON-NLS-1$
                    }
                    trace(message);
                }
                
                if (repository == null) {
                    return Integer.valueOf(0);
                }
                
                if (browser == null || browser.isDisposed()) {
                    return Integer.valueOf(0);
                }
                
                // set things up
                if (arguments.length != 1) {
                    UiPlugin.getDefault().getLog()
                        .log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Eclipse rich client xhr called with insufficient arguments.")); //$NON-NLS-1$ //$NON-NLS-2$
                    return Integer.valueOf(0);
                }
                
                try {
                    // SWT passes JavaScript numbers to Java as Double, hence the Number cast
                    // before converting to a long id.
                    Long requestId = ((Number)arguments[0]).longValue();
                    // perform the work 
                    RichClientRequest request = new RichClientRequest(requestId, getBrowser(), repository, opRunner);
                    return request.performRequest();
                } catch (IOException e) {
                    UiPlugin.getDefault()
                        .getLog()
                        .log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
                }
                
                
                return Integer.valueOf(0);
            }
        };
        
        // Returns 1 as soon as the work is scheduled, and the page receives items through the
        // request's deferred. The flow runs on the display thread once authorization allows, reads
        // the request, fetches items in an opRunner operation, then posts back to the display
        // thread to write a Base64 payload in chunks and resolve or reject the deferred.
        richClientItemManagerFunction = new BrowserFunction(browser, "_eclipseClientItemManager") {
            @Override
            public Object function(Object[] arguments) {
                if (isTracingEnabled()) {
                    String message = "Entry point _eclipseClientItemManager invoked with parameters: "; //$NON-NLS-1$
                    for (Object arg : arguments) {
                        message += arg + ", "; //$NON-NLS-1$
                    }
                    trace(message);
                }
                
                if (repository == null) {
                    return Integer.valueOf(0);
                }
                
                // set things up
                if (arguments.length != 1) {
                    UiPlugin.getDefault().getLog()
                        .log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Eclipse rich client item manager called with insufficient arguments.")); //$NON-NLS-1$ //$NON-NLS-2$
                    return Integer.valueOf(0);
                }

                Long requestId = ((Number)arguments[0]).longValue();
                final Display display = browser.getDisplay();
                if (display.isDisposed() || browser.isDisposed()) {
                    return Integer.valueOf(0);
                }
                
                runBrowserOperation(() -> {
                    if (browser.isDisposed()) {
                        return;
                    }
                    
                    JSONObject requestObj = null;
                    try{
                        
                        // Reads the stored request as JSON text through evaluate; a parse or
                        // evaluation failure is logged.
                        requestObj = JSONObject.parse(new StringReader((String)browser.evaluate("return JSON.stringify(_eclipseClientItemManagerRequest[" + requestId + "]);"))); //$NON-NLS-1$ //$NON-NLS-2$
                    } catch (Exception e) {
                        LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
                    }
                    
                    final String cleanRequest = "_eclipseClientItemManagerRequest[" + requestId + "] = null;"; //$NON-NLS-1$ //$NON-NLS-2$
                    final String deferred = "_eclipseClientItemManagerRequest[" + requestId + "].deferred"; //$NON-NLS-1$ //$NON-NLS-2$
                    // Expected request shape:
                    // {"itemHandles":[{"itemId":...,"itemType":...,"itemNs":...}], "flags":"..."}.
                    final JSONArray itemHandles = (JSONArray) requestObj.get("itemHandles"); //$NON-NLS-1$
                    final String flags = (String) requestObj.get("flags"); //$NON-NLS-1$
                    opRunner.enqueue(Messages.EmbeddedBrowser_PerformRichClientNetworkRequest, new RepositoryOperation(repository) {
                        @Override
                        public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                            throws TeamRepositoryException, OperationFailedException {
                            if (browser == null || browser.isDisposed()) {
                                return;
                            }
                            SubMonitor progress = SubMonitor.convert(monitor, 100);
                            List<IItemHandle> nativeItemHandles = new ArrayList<>();
                            for (Object itemHandleObject : itemHandles.toArray()) {
                                JSONObject itemHandle = (JSONObject) itemHandleObject;
                                UUID itemId = UUID.valueOf((String) itemHandle.get("itemId")); //$NON-NLS-1$
                                IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType((String) itemHandle.get("itemType"),
                                (String) itemHandle.get("itemNs") ); //$NON-NLS-1$ //$NON-NLS-2$
                                // Handles whose type and namespace are not registered are left
                                // out, so the reply has one entry per handle whose type resolved.
                                if (itemType != null) {
                                    IItemHandle nativeItemHandle = itemType.createItemHandle(itemId, null);
                                    nativeItemHandles.add(nativeItemHandle);
                                }
                            }
                            
                            // flags
                            int nativeFlags = 0;
                            if (flags != null) {
                                if (flags.contains("refresh")) { //$NON-NLS-1$
                                    // refresh flag of the item manager
                                    nativeFlags |= 1;
                                }
                            }
                            Exception exception = null;
                            List<IItem> fetchedItems = Collections.emptyList();
                            // Fetch progress is given 10 of 100 units. On NotLoggedInException one
                            // login and one retry are attempted, and an exception from that retry
                            // replaces the original.
                            try {
                                fetchedItems = repository.itemManager().fetchCompleteItems(nativeItemHandles,  nativeFlags, progress.newChild(10));
                            } catch (TeamRepositoryException e) {
                                if (e instanceof NotLoggedInException) {
                                    try {
                                        repository.login(progress.newChild(10));
                                        fetchedItems = repository.itemManager().fetchCompleteItems(nativeItemHandles,  nativeFlags, progress.newChild(10));
                                    } catch (TeamRepositoryException e2) {
                                        e = e2;
                                    }
                                }
                                LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
                                exception = e;
                            }
                            
                            StringWriter writer = new StringWriter();
                            JSONArray resultItems = new JSONArray();
                            EObjectJSONMarshaller marshaller = (EObjectJSONMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.JSON_LITERAL);
                            
                            // return the fetched items in the order of the requested handles
                            for (int i = 0; i < nativeItemHandles.size(); i++) {
                                IItem item = null;
                                IItemHandle handle = nativeItemHandles.get(i);
                                if (handle != null) {
                                    for (IItem fetchedItem : fetchedItems) {
                                        if (null != fetchedItem && fetchedItem.getItemId().equals(nativeItemHandles.get(i).getItemId())) {
                                            item = fetchedItem;
                                            break;
                                        }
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
                            }
                            try {
                                resultItems.serialize(writer);
                                writer.close();
                            } catch (IOException e) {
                                LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
                                exception = e;
                            }
                            
                            // The JSON text is sent as Base64 of its UTF-8 bytes, and the page
                            // rebuilds it with window.atob before JSON.parse.
                            byte[] encoded = new byte[0];
                            try {
                                encoded = Base64.encode(writer.toString().getBytes("UTF-8")); //$NON-NLS-1$
                            } catch (UnsupportedEncodingException e) {
                                LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
                                exception = e;
                            }
                            
                            // final copies so they can be referenced from within the inner class.
                            final byte[] bodyBytes = encoded;
                            final String request = "_eclipseClientItemManagerRequest[" + requestId + "]"; //$NON-NLS-1$ //$NON-NLS-2$
                            final String payload = "_eclipseClientItemManagerRequest[" + requestId + "].payload";  //$NON-NLS-1$//$NON-NLS-2$
                            final Exception exceptionFinal = exception;
                            final Display display = browser.getDisplay();
                            if (!display.isDisposed() && !browser.isDisposed()) { 
                            display.asyncExec(new Runnable() { 
                                @Override
                                public void run() { 
                                    if (browser.isDisposed()) {
                                        return;
                                    }
                                    // Stops if the page has navigated away or no longer holds this
                                    // request, so no script runs against a page that did not ask
                                    // for it.
                                    boolean checkRequest = (boolean)browser.evaluate("return ('_eclipseClientItemManagerRequest' in window) && typeof " + request + " != undefined;"); //$NON-NLS-1$ //$NON-NLS-2$
                                    if (!checkRequest) {
                                        return;
                                    }
                                    if (exceptionFinal == null) {
                                        // The loop runs length/4096 + 1 times. For 10000 bytes
                                        // that is 3 chunks: 0-4095, 4096-8191 and 8192-9999. For
                                        // 8192 bytes it is also 3, with an empty final chunk that
                                        // appends ''.
                                        final int chunkSize = 4096;
                                        // The payload is reset first, and success is combined with
                                        // &= so a failed reset or any failed chunk rejects the
                                        // deferred with status 500 and clears the request.
                                        boolean success = browser.execute(payload + " = '';"); //$NON-NLS-1$
                                        for (int i = 0; i < bodyBytes.length / chunkSize + 1; i++) {
                                            if (browser.isDisposed() || display.isDisposed()) {
                                                return;
                                            }
                                            success &= browser.execute(payload + " += '" + new String(Arrays.copyOfRange(bodyBytes, i * chunkSize, Math.min(bodyBytes.length, (i+1) * chunkSize))) + "'"); //$NON-NLS-1$ //$NON-NLS-2$
                                            if (!success) {
                                                LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Unable to transfer block of text for rich client item manager to the web browser.")); //$NON-NLS-1$ //$NON-NLS-2$
                                                browser.execute(deferred + ".reject({'status':500, 'message':'Unable to transfer block of text for rich client item manager to the web browser.'});"); //$NON-NLS-1$
                                                // clean up.
                                                browser.execute(cleanRequest);
                                                return;
                                            }
                                            // let the display process some events which could affect the current abort of browser execution.
                                            display.readAndDispatch();
                                        }
                                        // perform JSON parse to object
                                        browser.execute(payload + " = JSON.parse(window.atob(" + payload + "));"); //$NON-NLS-1$ //$NON-NLS-2$
                                        browser.execute(deferred + ".resolve(" + payload + ");"); //$NON-NLS-1$ //$NON-NLS-2$
                                        // clean up.
                                        browser.execute(cleanRequest);
                                    } else {
                                        // escape the message so it stays inside the javascript string literal
                                        String message = String.valueOf(exceptionFinal.getMessage()).replace("\\", "\\\\") //$NON-NLS-1$ //$NON-NLS-2$
                                            .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                                        // A null exception message becomes the text "null" through
                                        // String.valueOf; for example "it's" is sent as it\'s.
                                        browser.execute(deferred + ".reject({'status':500, 'message':'" + message + "'});"); //$NON-NLS-1$ //$NON-NLS-2$
                                        // clean up.
                                        browser.execute(cleanRequest);
                                    }
                                }
                            });
                        }
                    }});
                });
                
                
                return Integer.valueOf(1);
            }
        };
    }
    
    /**
     * Uses reflection to read Browser's private webBrowser field. On macOS only, it loads the
     * internal cocoa WebView and NSString classes from that object's class loader and sets the
     * application name that the web view adds to its user agent. Every reflective failure returns
     * early or is ignored, leaving the default user agent.
     */
    private void tweakSafari() {
        // Report a Safari 7 user agent from the macOS web view
        Field webBrowserField = null;
        Object webBrowser;
        try {
            webBrowserField = ((Object) browser).getClass().getDeclaredField("webBrowser"); //$NON-NLS-1$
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
        Class browserClass = webBrowser.getClass();
        
        if (!"macosx".equals(Platform.getOS())) { //$NON-NLS-1$
            return;
        }
        try {
            Class<?> webViewClass = browserClass.getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.WebView"); //$NON-NLS-1$
            Class<?> nssStringClass = browserClass.getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.NSString"); //$NON-NLS-1$
            Method setApplicationNameForUserAgentMethod = webViewClass.getDeclaredMethod("setApplicationNameForUserAgent", nssStringClass); //$NON-NLS-1$
            Field webViewField = browserClass.getDeclaredField("webView"); //$NON-NLS-1$
            Method nssStringWith = nssStringClass.getDeclaredMethod("stringWith", String.class); //$NON-NLS-1$
            webViewField.setAccessible(true);
            Object webView = webViewField.get(webBrowser);
            Object nsString = nssStringWith.invoke(nssStringClass, 
                "Version/7 Safari/601.3.9"); //$NON-NLS-1$
            setApplicationNameForUserAgentMethod.invoke(webView, nsString);
        } catch (ClassNotFoundException e) {
            // ignore
        } catch (NoSuchFieldException e) {
            // ignore
        } catch (SecurityException e) {
            // ignore
        } catch (NoSuchMethodException e) {
            // ignore
        } catch (IllegalArgumentException e) {
            // ignore
        } catch (IllegalAccessException e) {
            // ignore
        } catch (InvocationTargetException e) {
            // ignore
        }
        
    }

    /**
     * Does nothing when the browser could not be created.
     */
    public void addLocationListener(LocationListener l) {
        if (browser != null) {
            browser.addLocationListener(l);
        }
    }

    /**
     * An empty or null location is allowed; otherwise the location must start with one of
     * allowedPrefixes, case-sensitively. Before discovery finishes only data:, about:, javascript:
     * and res: pass; afterwards URLs under the discovered authorization and repository paths pass
     * too.
     */
    public boolean shouldAllowLocationChange(LocationEvent event) {
        String location = event.location;
        if (location == null || location.length() == 0) {
            return true;
        }
        for (String prefix : allowedPrefixes) {
            if (location.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles one JSON string {op, name, args, returnCallback, requestId} and returns a JSON
     * string at once. For "call", a reply of "succeeded" means only that the function was found
     * and queued: it runs later through asyncExec on the display thread, and its result arrives by
     * calling returnCallback with the JSON reply and the echoed requestId.
     */
    @SuppressWarnings("unchecked")
    protected String javascriptEntry(Object[] arguments) {
        if (browser == null || browser.isDisposed() || browser.getDisplay().isDisposed()) {
            JSONObject error = new JSONObject();
            error.put(OUTGOING_RESULT, RESULT_PROTOCOL_ERROR);
            error.put(OUTGOING_ERROR_MESSAGE, Messages.EmbeddedBrowser_ERROR_BROWSER_IS_DISPOSED);
        }

        if (arguments.length != 1) {
            JSONObject error = new JSONObject();
            error.put(OUTGOING_RESULT, RESULT_PROTOCOL_ERROR);
            error.put(OUTGOING_ERROR_MESSAGE, Messages.EmbeddedBrowser_ERROR_NEED_ONE_ARGUMENT);
            return serialize(error);
        }

        JSONObject args;
        try {
            args = JSONObject.parse(new StringReader((String) arguments[0]));
        } catch (IOException e) {
            JSONObject error = new JSONObject();
            error.put(OUTGOING_RESULT, RESULT_PROTOCOL_ERROR);
            error.put(OUTGOING_ERROR_MESSAGE, Messages.EmbeddedBrowser_ERROR_ARG_PARSE_ERROR);
            return serialize(error);
        }

        final JSONObject retVal = new JSONObject();
        Object op = args.get(INCOMING_OP);
        if (INCOMING_OP_CALL.equals(op)) {
            final BrowserArguments callArgs = new BrowserArguments((IJSONSerializable) args.get(INCOMING_ARGS));
            final String fnName = (String) args.get(INCOMING_CALL_NAME);
            // An unknown function name returns name_lookup_fail with no message.
            EmbeddedFunction fn = functions.get(fnName);
            if (fn == null) {
                JSONObject error = new JSONObject();
                error.put(OUTGOING_RESULT, RESULT_NAME_LOOKUP_FAIL);
                return serialize(error);
            }
            final String retCallback = (String) args.get(INCOMING_RETURN_CALLBACK);
            final String requestID = (String) args.get(INCOMING_REQUEST_ID);
            final Display currentDisplay = browser.getDisplay();
            final boolean callbackRequested = retCallback != null;
            // A return callback without a requestId is refused, because the page matches late
            // replies to its calls by that id.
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
            }
            // Posted rather than run inline, so the function never runs inside the page's own call
            // into Java and the entry point returns first.
            currentDisplay.asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (browser.isDisposed()) {
                        return;
                    }
                    @SuppressWarnings("synthetic-access")
                    EmbeddedFunctionCallback callback = new EmbeddedFunctionCallback() {
                        @Override
                        @SuppressWarnings("synthetic-access")
                        public void setResult(JSONObject result, Exception error) {
                            if (currentDisplay.isDisposed() || browser.isDisposed()) {
                                return;
                            }
                            // A result reported when the page asked for no callback is only logged
                            // as a warning and then dropped.
                            if (!callbackRequested) {
                                UiPlugin
                                    .getDefault()
                                    .getLog()
                                    .log(new Status(IStatus.WARNING, "com.ibm.team.filesystem.ide.ui", "Function call to " + fnName + " does not expect a return value.")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            }
                            JSONObject resultToReport;
                            if (error == null) {
                                resultToReport = new JSONObject();
                                resultToReport.put(OUTGOING_RESULT, RESULT_SUCCEEDED);
                                resultToReport.put(OUTGOING_RETURN, result);
                            } else {
                                UiPlugin.getDefault()
                                    .getLog()
                                    .log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", error.getMessage(), error)); //$NON-NLS-1$
                                resultToReport = createExceptionData(error);
                            }
                            resultToReport.put(OUTGOING_REQUEST_ID, requestID);
                            if (callbackRequested) {
                                // The page callback receives the reply as a single string
                                // argument, for example
                                // cb('{"result":"succeeded","return":{...},"requestId":"7"}'); and
                                // is posted again so it runs on the display thread even if
                                // setResult was called elsewhere.
                                final String script = retCallback + "('" + serialize(resultToReport) + "');"; //$NON-NLS-1$ //$NON-NLS-2$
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
                    // An exception thrown directly by run is logged and, when a callback was
                    // requested, reported immediately; this code already runs on the display
                    // thread, so no further asyncExec is needed.
                    try {
                        fn.run(EmbeddedBrowser.this, fnName, callArgs, callback);
                    } catch (Exception e) {
                        UiPlugin.getDefault().getLog()
                            .log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
                        if (callbackRequested) {
                            JSONObject errorToReport = createExceptionData(e);
                            errorToReport.put(OUTGOING_REQUEST_ID, requestID);
                            final String script = retCallback + "('" + serialize(errorToReport) + "');"; //$NON-NLS-1$ //$NON-NLS-2$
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

    @SuppressWarnings("unchecked")
    private void doGetNames(JSONObject retVal) {
        JSONObject names = new JSONObject();
        for (String name : functions.keySet()) {
            names.put(name, name);
        }
        retVal.put(OUTGOING_RETURN, names);
    }

    @SuppressWarnings({"unchecked" })
    private static JSONObject createExceptionData(Exception e) {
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
     * Returns the compact JSON text, or a fixed fallback string when serialization throws
     * IOException, so callers always get a string to pass to the page.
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
     * A second registration under the same name replaces the first. It throws while
     * isCurrentlyDisplayed is true, that is, only when both browser and apology are set.
     */
    public void addCallback(String javascriptName, EmbeddedFunction fn) {
        if (isCurrentlyDisplayed()) {
            throw new IllegalStateException(Messages.EmbeddedBrowser_ERROR_INIT_ERROR);
        }
        functions.put(javascriptName, fn);
    }

    public void setUrl(String url) {
        setUrl(url, null);
    }

    /**
     * Needs createWidget first, because update reads either apology or browser. jobName also names
     * the progress job and the queued operations used by later browser work.
     */
    public void setUrl(String url, String jobName) {
        this.url = url;
        this.jobName = jobName;
        if (isTracingEnabled()) {
            trace(NLS.bind("URL set to {0}", url));
        }
        update();
    }
    
    /**
     * In the fallback path the link text is appended only once, checked with indexOf so repeated
     * calls do not duplicate it, and then the parent is laid out again. In the browser path a set
     * url is loaded through repositoryRunWithProgress, so it waits for discovery and login, and
     * the creation participant runs right before setUrl.
     */
    private void update() {
        if (browser == null) {
            String text = apology.getText();
            if (text != null) {
                if (text.indexOf(Messages.EmbeddedBrowser_APOLOGY_WITH_LINK) == -1) {
                    apology.setText(text + Messages.EmbeddedBrowser_APOLOGY_WITH_LINK);
                }
            } else {
                apology.setText(Messages.EmbeddedBrowser_APOLOGY_WITH_LINK);
            }
            apology.getParent().layout();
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
                        if (isTracingEnabled()) {
                            trace(NLS.bind("Updated to URL {0}", url));
                        }
                    }
                });
            }
        }
    }
    
    /**
     * The direct path is taken when discovery is complete and the repository is logged in, or when
     * opRunner is null (&& binds tighter than ||). Otherwise an operation is queued, and when it
     * runs it posts the same step to the display thread. Both paths start the progress job just
     * before running browserRunner.
     */
    private void repositoryRunWithProgress(final String jobName, final Runnable browserRunner) {
        if (browser == null || browser.isDisposed()) {
            return;
        }
        final Display display = browser.getDisplay();
        if (authDiscoveryComplete && repository.loggedIn() || opRunner == null) {
            if (display.isDisposed()) {
                return;
            }
            
            display.asyncExec(() -> {
                startProgress(jobName);
                browserRunner.run();
            });
            
        } else {
            opRunner.enqueue(jobName, new RepositoryOperation(repository) {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                    throws TeamRepositoryException, OperationFailedException {
                    if (display.isDisposed()) {
                        return;
                    }
                    
                    display.asyncExec(() -> {
                        startProgress(jobName);
                        browserRunner.run();
                    });
                }});
        }

    }
    
    /**
     * Same gate as repositoryRunWithProgress without a progress job; a queued operation is named
     * after jobName, or "" when none is set.
     */
    private void runBrowserOperation(final Runnable browserRunner) {
        if (browser == null || browser.isDisposed()) {
            return;
        }
        final Display display = browser.getDisplay();
        if (authDiscoveryComplete && repository.loggedIn() || opRunner == null) {
            if (display.isDisposed()) {
                return;
            }
            display.asyncExec(browserRunner);
        } else {
            opRunner.enqueue(jobName == null ? "" : jobName, new RepositoryOperation(repository) { //$NON-NLS-1$
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                    throws TeamRepositoryException, OperationFailedException {
                    if (display.isDisposed()) {
                        return;
                    }
                    display.asyncExec(browserRunner);
                }
            });
        }
    }
    
    private boolean isCurrentlyDisplayed() {
        if (browser == null || apology == null)
            return false;
        else
            return true;
    }

    public void setNoUrlApology(String string) {
        this.noUrlApology = string;
    }

    public void setBrowserCreationParticipant(BrowserCreationParticipant browserCreationParticipant) {
        this.creationParticipant = browserCreationParticipant;
    }

    /**
     * The function bindings are disposed before the browser widget. The finally block removes the
     * login participant even if a dispose call throws, so the repository stops calling back into
     * this object.
     */
    public void dispose() {
        try {
            dispose(browserFunction);
            browserFunction = null;
            dispose(eclipseLogFunction);
            eclipseLogFunction = null;
            dispose(richClientXhrFunction);
            richClientXhrFunction = null;
            dispose(richClientItemManagerFunction);
            richClientItemManagerFunction = null;
            if (browser != null && !browser.isDisposed()) {
                browser.dispose();
                browser = null;
            }
        } finally {
            if (repository != null) {
                repository.removeLoginParticipant(this);
                repository = null;
            }
        }
    }

    private void dispose(BrowserFunction f) {
        if (f == null) {
            return;
        }
        // BrowserFunction.dispose() may throw a NullPointerException when the widget is already disposed.
        try {
            f.dispose();
        } catch (NullPointerException ignore) {
            ;
        }
    }

    /**
     * Runs through repositoryRunWithProgress, then re-copies cookies synchronously on the display
     * thread so they are in place before the reload. A non-null targetUrl replaces url. If the
     * browser already shows url it reloads in place; otherwise update() schedules the load as a
     * second pass, which starts another progress job.
     */
    public void refresh(final String targetUrl, final String refreshJobName) {
        if (browser == null) {
            return;
        }
        if (isTracingEnabled()) {
            trace(NLS.bind("Refresh of {1} requested for repository {0}", (repository == null ? "<no repository>" : repository.getRepositoryURI()),targetUrl));
        }
        repositoryRunWithProgress(refreshJobName, new Runnable() {
            @Override
            public void run() {
                if (isTracingEnabled()) {
                    trace(NLS.bind("Starting refresh of {1} for repository {0}", (repository == null ? "<no repository>" : repository.getRepositoryURI()),targetUrl));
                }
   
                internalUpdateBrowserCredentials(repository);
                
                if (targetUrl != null) {
                    url = targetUrl;
                }

                if (browser.getUrl().equals(url)) {
                    browser.refresh();
                } else {
                    update();
                }
                
                if (isTracingEnabled()) {
                    trace(NLS.bind("Refresh of {1} for repository {0} completed", (repository == null ? "<no repository>" : repository.getRepositoryURI()),targetUrl));
                }
            }
        });
    }

    public Browser getBrowser() {
        return browser;
    }

    /**
     * Only a login of the bound repository, compared by id, triggers a cookie copy, so session
     * cookies from the new login reach the browser.
     */
    @Override
    public void handleLogin(final ITeamRepository loggedInRepository) {
        if (repository == null || (!repository.getId().equals(loggedInRepository.getId()))) {
            return;
        }
        
        updateBrowserCredentials(loggedInRepository);
    }

    /**
     * Logout leaves the browser's cookies and the current page as they are.
     */
    @Override
    public void handleLogout(ITeamRepository repository) {
    }
    
    /**
     * Clears authDiscoveryComplete first so loads and cookie updates go through the queue until
     * the new prefixes exist. The queued operation resets the prefixes, sends a HEAD request for
     * the authorization URL, and sets the flag again even if the request failed, in which case
     * only the fixed schemes remain. Example: for repoUrl ".../ccm/" it allows ".../ccm/jsa" and
     * ".../ccm/service/...IOidcUiInterceptService".
     */
    private void determineAuthURLs(final ITeamRepository repository) {
        if (isTracingEnabled()) {
            trace(NLS.bind(
                "Requesting determination of authentication URLs for repository {0}", //$NON-NLS-1$
                repository == null ? "<no repository>" : repository.getRepositoryURI())); //$NON-NLS-1$
        }
        authDiscoveryComplete = false;
        opRunner.enqueue(Messages.EmbeddedBrowser_configuringBrowser, new RepositoryOperation(repository) {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                throws TeamRepositoryException, OperationFailedException {
                if (isTracingEnabled()) {
                    trace(NLS.bind(
                        "Starting to determine authentication URLs for repository {0}", //$NON-NLS-1$
                        repository == null ? "<no repository>" : repository.getRepositoryURI())); //$NON-NLS-1$
                }
                initAllowedPrefixes();
                
                String repoUrl = repository.getRepositoryURI();
                // A trailing slash is added so the relative suffixes below join as path segments,
                // for example ".../ccm" becomes ".../ccm/" before "jsa" is appended.
                if (!repoUrl.endsWith("/")) { //$NON-NLS-1$
                    repoUrl += "/"; //$NON-NLS-1$
                }

                IClientLibraryContext context = (IClientLibraryContext) repository;
                IRepositoryRemoteService remoteService = (IRepositoryRemoteService) context.getServiceInterface(IRepositoryRemoteService.class);
                // The public URI root, when the server reports one, gets the same jsa and
                // intercept-service prefixes as the repository URI.
                String publicUriRoot = remoteService.getPublicUriRoot();

                String authServerUrl = null;
                try {
                    authServerUrl = getAuthServer(repoUrl + AUTHENTICATED_IDENTITY);
                } catch (Exception e) {
                    LoggingHelper.log(new Status(
                        IStatus.ERROR,
                        "com.ibm.team.filesystem.ide.ui", e.getMessage(), e)); //$NON-NLS-1$
                }
                if (authServerUrl != null) {
                    oidcEnabled = true;
                    if (authServerUrl.endsWith(JAZZOP_ENDPOINT)) {
                        String authPrefix = authServerUrl.substring(0, authServerUrl.length() - JAZZOP_ENDPOINT.length());
                        allowedPrefixes.add(authPrefix);
                        allowedPrefixes.add(repoUrl + JSA_SUFFIX);
                        allowedPrefixes.add(repoUrl + OIDC_INTERCEPT_SERVICE);
                        // add the public uri support if applicable
                        if (publicUriRoot != null) {
                            allowedPrefixes.add(publicUriRoot + "/" + JSA_SUFFIX); //$NON-NLS-1$
                            allowedPrefixes.add(publicUriRoot + "/" + OIDC_INTERCEPT_SERVICE); //$NON-NLS-1$
                        }
                        if (authPrefix.endsWith(OIDC_SUFFIX)) {
                            String authServer = authPrefix.substring(0, authPrefix.length() - OIDC_SUFFIX.length());
                            allowedPrefixes.add(authServer + JAZZOP_SUFFIX);                            
                        }
                    }
                }
                authDiscoveryComplete = true;
                if (isTracingEnabled()) {
                    trace(NLS.bind(
                        "Done determining authentication URLs for repository {0}", //$NON-NLS-1$
                        repository == null ? "<no repository>" : repository.getRepositoryURI())); //$NON-NLS-1$
                }
            }
        });
    }

    public boolean isOidcEnabled() {
        return oidcEnabled;
    }

    /**
     * Builds a fresh HTTP client for each call, sends a HEAD request and returns the first value
     * of JSA_AUTH_URL_HEADER, or null when the response lacks it. The client is closed by
     * try-with-resources, and any failure propagates to determineAuthURLs, which logs it.
     */
    String getAuthServer(String url) throws Exception {
        // Use the default SSL certificate trust and host name verification
        HttpClientBuilder builder = HttpClients.custom();

        try (CloseableHttpClient httpClient = builder.build()) {
            HttpHead head = new HttpHead(url);
            HttpResponse executed = httpClient.execute(head);
            Header jsaURL = executed.getFirstHeader(JSA_AUTH_URL_HEADER);
            return jsaURL == null ? null : jsaURL.getValue();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Creates the logger on first use; it is kept for the life of this object.
     */
    private void initLogging() {
        if (log == null) {
            log = LoggingHelper.getLog(getClass());
        }
    }
    
    /**
     * Also creates the logger, and every trace call in this class is guarded by this check, so log
     * is set before trace dereferences it.
     */
    private boolean isTracingEnabled() {
        initLogging();
        return log.isTraceEnabled();
    }

    private void trace(String message) {
        log.trace(message);
    }

}
