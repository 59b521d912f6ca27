package com.ibm.team.internal.filesystem.ui.web.common;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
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
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.RemoteTeamServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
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
 * A wrapper for the SWT Broswer widget written to work around various bugs & limitations.
 */
public class EmbeddedBrowser implements ProgressListener, ITeamRepository.ILoginParticipant {

    /**
     * This class is called when the Eclipse Browser Widget is instantiated and the newly-minted Browser instance
     * is passed to configureBrowserOnCreation().
     */
    public static abstract class BrowserCreationParticipant {
        /**
         * Configures a newly created browser.
         *
         * @param browser
         * @param baseUri The base URI for the browser
         */
        public abstract void configureBrowserOnCreation(Browser browser, String baseUri);
    }

    private IOperationRunner opRunner = null;

    //If this system property is set to true, the rich client networking support will not be enabled.
    public static final boolean DISABLE_RICH_CLIENT_NETWORKING = System
        .getProperty("com.ibm.team.filesystem.ide.ui.editors.disableRichClientNetwork", "false").equalsIgnoreCase("true")
        ? true
        : false;

    /**
     * The class that allows invoking progress reporting from the Job API for the whole embedded browser
     */
    @SuppressWarnings("restriction")
    private class BrowserProgress extends Job {
        public BrowserProgress(String name) {
            super(name);
        }

        private volatile int progress = 0;

        @Override
        protected IStatus run(IProgressMonitor progressMonitor) {
            SubMonitor monitor = SubMonitor.convert(progressMonitor, 100);

            while (browser != null && !browser.isDisposed() && !monitor.isCanceled()) {
                //Busy wait, pulling the current number on progress we have.
                int currentProgress;
                synchronized (this) {
                    currentProgress = progress;
                }
                //Pass the progress onto eclipse via the monitor
                try {
                    if (currentProgress >= 0 && currentProgress < 100) {
                        monitor.setWorkRemaining(100 - currentProgress);
                        // We know how much progress we've made so far, wait for progress to change
                        // before we ask again.
                        Thread.sleep(250);
                    } else {
                        // Done; stop polling.
                        break;
                    }
                } catch (InterruptedException ie) {
                    //Do nothing. Keep on poking.
                }
            }

            monitor.done();
            return new Status(IStatus.OK, "com.ibm.team.filesystem.ide.ui", "");
        }

        /**
         * Report step by step progress reported by the embedded browser via its listener.
         * @param newProgress The % completion.
         */
        public void setProgress(int newProgress) {
            synchronized (this) {
                progress = newProgress;
            }
        }
    }

    /**
     * A function that can be called from the JavaScript layer of the browser.
     */
    public static abstract class EmbeddedFunction {
        public abstract void run(EmbeddedBrowser browser,
                                 String name,
                                 BrowserArguments callArgs,
                                 EmbeddedFunctionCallback callback);

        protected void setRepository(ITeamRepository repository) {};
    }

    private final Composite parent;

    private final Map<String, EmbeddedFunction> functions = new HashMap<String, EmbeddedFunction>();

    private Browser browser;
    private BrowserFunction browserFunction;
    private BrowserFunction eclipseLogFunction;
    private BrowserFunction richClientXhrFunction;
    private BrowserFunction richClientItemManagerFunction;

    private Link apology;
    private String url;
    private String jobName;
    private String noUrlApology;

    private BrowserCreationParticipant creationParticipant;
    private ITeamRepository repository;

    /** Keys and values of the JSON protocol reported back to the browser **/
    private static final String OUTGOING_RESULT = "result";
    private static final String OUTGOING_RETURN = "return";
    private static final String RESULT_NAME_LOOKUP_FAIL = "name_lookup_fail";
    private static final String RESULT_SUCCEEDED = "succeeded";
    private static final String RESULT_PROTOCOL_ERROR = "protoError";
    private static final String RESULT_EXCEPTION_ERROR = "exceptionError";
    private static final String OUTGOING_EXCEPTION = "exception";
    private static final String OUTGOING_ERROR_MESSAGE = "error_message";
    private static final String OUTGOING_REQUEST_ID = "requestId";
    private static final String EMBEDDED_BROWSER_READY = "onReady";

    //The operation the client is requesting
    private static final String INCOMING_OP = "op";
    private static final String INCOMING_OP_CALL = "call";
    private static final String INCOMING_OP_GET_FUNCTIONS = "getFunctions";

    //The name of the function to call and the arguments to pass to it
    private static final String INCOMING_ARGS = "args";
    private static final String INCOMING_CALL_NAME = "name";

    //The name of the function via which the return value should be reported to the browser
    private static final String INCOMING_RETURN_CALLBACK = "returnCallback";

    //The ID of the call being made; reported back with the result
    private static final String INCOMING_REQUEST_ID = "requestId";

    private static final String JAVASCRIPT_ENTRY = "_richClientEntryPoint";

    /**
     * @param parent The Composite that will contain the SWT Browser.
     */
    public EmbeddedBrowser(Composite parent, IOperationRunner opRunner) {
        this.parent = parent;
        this.opRunner = opRunner;
    }

    /**
     * Get a widget for for this browser. If it has not been created it will be created when this method is called.
     * @param browserStyle The style of the browser, for use when it is first instantiated. This style will not be
     *        changed on subsequent calls to createWidget.
     * @return a Control that loads this control
     */
    public Control createWidget(int browserStyle) {
        try {
            browser = new Browser(parent, browserStyle);
        } catch (Throwable t) {
            //Fall back and inform the user.
            StatusUtil.log(this, "Error initializing browser: " + t.getMessage()); //$NON-NLS-1$

            apology = new Link(parent, 16777280);
            apology.setText(Messages.EmbeddedBrowser_ERROR_COULD_NOT_INSTANTIATE_BROWSER);
            apology.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    //Open external browser, if possible.
                    if (url != null) {
                        Program.launch(url);
                    }
                }
            });

            return apology;
        }

        browser.setMenu(new Menu(browser)); //Disable right click menu
        browser.addProgressListener(this);

        browserFunction = createRichClientEntryPoint();
        eclipseLogFunction = createLogFunction();

        installReadyCallback();
        installEclipseConsole();
        browser.addLocationListener(new LocationListener() {
            public void changing(LocationEvent event) {}

            public void changed(LocationEvent event) {
                // Every time the URL changes, the console handlers have to be reinstalled.
                installEclipseConsole();
            }
        });

        tweakSafari();
        update();

        return browser;
    }

    /**
     * Installs a Java callback to receive a signal from the browser when the document is ready.
     */
    private void installReadyCallback() {
        this.addCallback(EMBEDDED_BROWSER_READY, new EmbeddedFunction() {
            @Override
            public void run(EmbeddedBrowser browser,
                            String name,
                            BrowserArguments callArgs,
                            EmbeddedFunctionCallback callback) {
                completed(null);
            }
        });
    }

    /**
     * Install the client-side xhr bridge if not already installed. Replays any queued messages, such as ones that may
     * be received while the call client-side document was loading.
     */
    private void installClientXhrHandler() {
        if (DISABLE_RICH_CLIENT_NETWORKING) { //Disabled
            return;
        }

        if (browser == null || browser.isDisposed())
            return;
        StringBuilder script = new StringBuilder();
        script.append("if (!('_eclipseClientXhrRequest' in window)) {          "); //$NON-NLS-1$
        script
            .append("   window._eclipseClientXhrRequest = {};                         "); //$NON-NLS-1$
        script.append("   window._eclipseClientXhrRequestNum = 0;                       "); //$NON-NLS-1$
        script.append("}                                                         "); //$NON-NLS-1$
        script.append("if (!('_richClientXhr' in window)) {                                                       "); //$NON-NLS-1$
        script.append("   window._richClientXhr = function(request) {                                             "); //$NON-NLS-1$
        script.append("      try {                                                                                "); //$NON-NLS-1$
        script.append("         console.log('Begin rich client network request ' + request.url);                  "); //$NON-NLS-1$
        script.append("         var requestId = _eclipseClientXhrRequestNum++;                                    "); //$NON-NLS-1$
        script
            .append("         _eclipseClientXhrRequest['' + requestId] = request;                               "); //$NON-NLS-1$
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

        if (!browser.execute(script.toString())) {
            LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Rich client networking support could not be installed."));
        }
    }

    private void installClientItemManager() {
        if (DISABLE_RICH_CLIENT_NETWORKING) { //Disabled
            return;
        }

        if (browser == null || browser.isDisposed())
            return;
        StringBuilder script = new StringBuilder();
        script.append("if (!('_eclipseClientItemManagerRequest' in window)) {          "); //$NON-NLS-1$
        script
            .append("   window._eclipseClientItemManagerRequest = {};                "); //$NON-NLS-1$
        script.append("   window._eclipseClientItemManagerRequestNum = 0;              "); //$NON-NLS-1$
        script.append("}                                                               "); //$NON-NLS-1$
        script.append("if (!('_richClientItemManager' in window)) {                    "); //$NON-NLS-1$
        script.append("   window._richClientItemManager = function(request) {          "); //$NON-NLS-1$
        script.append("      try {                                                     "); //$NON-NLS-1$
        script.append("         console.log('Begin rich client item manager request ');"); //$NON-NLS-1$
        script.append("         var requestId = _eclipseClientItemManagerRequestNum++; "); //$NON-NLS-1$
        script
            .append("         _eclipseClientItemManagerRequest['' + requestId] = request; "); //$NON-NLS-1$
        script
            .append("         _eclipseClientItemManager(requestId);                       "); //$NON-NLS-1$
        script
            .append("      } catch (e) { console.error(e); }                              "); //$NON-NLS-1$
        script
            .append("   };                                                                "); //$NON-NLS-1$
        script
            .append("}                                                                    "); //$NON-NLS-1$
        script
            .append("if ('_richClientItemManagerRequests' in window) {                           "); //$NON-NLS-1$
        script
            .append("   for (var idx = 0; idx < _richClientItemManagerRequests.length; idx++) {  "); //$NON-NLS-1$
        script
            .append("      _richClientItemManager(_richClientItemManagerRequests[idx]);          "); //$NON-NLS-1$

        script
            .append("   }                                                                        "); //$NON-NLS-1$
        script
            .append("   _richClientItemManagerRequests = [];                                     "); //$NON-NLS-1$
        script
            .append("}                                                                           "); //$NON-NLS-1$
        if (!browser.execute(script.toString())) {
            LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui",
                "Rich client item manager support could not be installed."));
        }

    }

    /**
     * Creates a BrowserFunction that forwards its input to javascriptEntry and returns the result.
     * @return the function that was created
     */
    private BrowserFunction createRichClientEntryPoint() {
        return new BrowserFunction(browser, JAVASCRIPT_ENTRY) {
            @Override
            public Object function(Object[] arguments) {
                try {
                    return javascriptEntry(arguments);
                } catch (Exception e) {
                    StatusUtil.log(this, e);

                    // Unlikely -- we really shouldn't be getting exceptions, just errors encoded into the JSON
                    // data
                    JSONObject retVal = EmbeddedBrowser.createExceptionData(e);
                    return serialize(retVal);
                }
            }
        };
    }

    /**
     * A function that can take JS console objects and forward them back to Java with the same level.
     */
    private BrowserFunction createLogFunction() {
        return new BrowserFunction(browser, "eclipselog") { //$NON-NLS-1$
            @Override
            public Object function(Object[] arguments) {
                String type = (String) arguments[0];
                Object[] parameters = (Object[]) arguments[1];

                int statusType = Status.ERROR;

                if (type.equals("info")) { // $NON-NLS-1$
                    // The info level is used for debugging messages. If the ?debug=true URL was not specified dont
                    // log them.
                    if (url == null || url.indexOf("?debug=true") != -1) {
                        statusType = Status.INFO;
                    } else {
                        return null;
                    }
                } else if (type.equals("warn")) {
                    statusType = Status.WARNING;
                } else if (type.equals("error")) { // $NON-NLS-1$
                    statusType = Status.ERROR;
                } else if (type.equals("windowerror")) {
                    //Check if we have a valid error.
                    if (parameters.length >= 4 && parameters[0] instanceof String && parameters[1] instanceof String
                        && parameters[2] instanceof Number && parameters[3] instanceof Number) {
                        String msg = parameters[0].toString();
                        String file = parameters[1].toString();
                        int line = ((Number) parameters[2]).intValue();
                        int column = ((Number) parameters[3]).intValue();

                        Status status = new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", msg + " file:" + file + ":"
                            + line + ":" + column);
                        UiPlugin.getDefault().getLog().log(status);
                    } else {
                        UiPlugin.getDefault()
                            .getLog()
                            .log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Embedded browser error: "
                                + parameters[0].toString()));
                    }
                    return null;
                }
                //Concatenate the contents of <parameters> onto a single string.
                StringBuffer msg = new StringBuffer();
                for (Object o : parameters) {
                    if (!(o instanceof Object[] && ((Object[]) o).length == 0)
                        && !(o instanceof String && ((String) o).isEmpty())) {
                        if (msg.length() != 0)
                            msg.append(' ');
                        if (o instanceof Object[]) {
                            msg.append(Arrays.toString((Object[]) o));
                        } else {
                            msg.append(o.toString());
                        }
                    }
                }

                UiPlugin.getDefault().getLog().log(new Status(statusType, "com.ibm.team.filesystem.ide.ui", msg.toString()));

                return null;
            }
        };
    }

    /**
     * Install handlers for browser non-fatal errors and console logs into the current location of the browser.
     * Each time the location of the browser is changed, reinstalling the handlers is necessary.
     */
    private void installEclipseConsole() {
        if (browser.getUrl() == null || browser.getUrl().startsWith("about:")) {
            return;
        }
        StringBuilder script = new StringBuilder();

        // JSON doesn't stringify DOM nodes, so we'll include something like the error if it exists.
        script
            .append("if (!('_eclipsefilterdomnodes' in window)) {                                 "); //$NON-NLS-1$
        script
            .append("   _eclipsefilterdomnodes = function(input) {                                "); //$NON-NLS-1$
        script
            .append("      for (var idx = 0; idx < input.length; idx++) {                         "); //$NON-NLS-1$
        script
            .append("         if (typeof input[idx] === 'object') {                               "); //$NON-NLS-1$
        script
            .append("            if (('message' in input[idx]) && ('filename' in input[idx]) &&   "); //$NON-NLS-1$
        script
            .append("                ('lineno' in input[idx]) && ('colno' in input[idx]))         "); //$NON-NLS-1$
        script
            .append("            {                                                                "); //$NON-NLS-1$
        script
            .append("               input[idx] = input[idx].message + ' ' + input[idx].filename   "); //$NON-NLS-1$
        script
            .append("                  + ':' + input[idx].lineno + ':' + input[idx].colno;        "); //$NON-NLS-1$
        script
            .append("            } else {                                                         "); //$NON-NLS-1$
        script
            .append("               input[idx] = JSON.stringify(input[idx]);                      "); //$NON-NLS-1$
        script
            .append("            }                                                                "); //$NON-NLS-1$
        script
            .append("         }                                                                   "); //$NON-NLS-1$
        script
            .append("      }                                                                      "); //$NON-NLS-1$
        script
            .append("      return input;                                                          "); //$NON-NLS-1$
        script
            .append("   };                                                                        "); //$NON-NLS-1$
        script
            .append("}                                                                            "); //$NON-NLS-1$
        script
            .append("if (!('_eclipsewindowhandler' in window)) { _eclipsewindowhandler = function() { eclipselog('windowerror', _eclipsefilterdomnodes(arguments)); }; }"); //$NON-NLS-1$
        script
            .append("if (!('_eclipselog' in window))   {_eclipselog   = function() { eclipselog('info',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
        script
            .append("if (!('_eclipsedebug' in window)) {_eclipsedebug = function() { eclipselog('info',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
        script
            .append("if (!('_eclipseerror' in window)) {_eclipseerror = function() { eclipselog('error', _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
        script
            .append("if (!('_eclipseinfo' in window))  {_eclipseinfo  = function() { eclipselog('info',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$
        script
            .append("if (!('_eclipsewarn' in window))  {_eclipsewarn  = function() { eclipselog('warn',  _eclipsefilterdomnodes(arguments)); };}"); //$NON-NLS-1$

        // Bind all of the desired console objects, unless firebug lite has taken over the console
        script.append("if (!('firebuglite' in console)) { console.error = _eclipseerror; }"); //$NON-NLS-1$
        script.append("if (!('firebuglite' in console)) { console.warn  = _eclipsewarn;  }"); //$NON-NLS-1$
        script.append("if (!('firebuglite' in console)) { console.log   = _eclipselog;   }"); //$NON-NLS-1$
        script.append("if (!('firebuglite' in console)) { console.info  = _eclipseinfo;  }"); //$NON-NLS-1$
        script.append("if (!('firebuglite' in console)) { console.debug = _eclipsedebug; }"); //$NON-NLS-1$

        // Bind the error function
        script.append("window.onerror = _eclipsewindowhandler;                     "); //$NON-NLS-1$
        script.append("window.removeEventListener('error', _eclipsewindowhandler); "); //$NON-NLS-1$
        script.append("window.addEventListener('error', _eclipsewindowhandler);    "); //$NON-NLS-1$

        // Route alerts to the error log
        script.append("window.alert = _eclipseerror;"); //$NON-NLS-1$

        // Replay anything that was buffered while our handlers were not installed
        script.append("if ('_consoleStack' in window) {                                                           "); //$NON-NLS-1$
        script
            .append("   _consoleStack.forEach(function(entry) { console[entry[0]].apply(console, entry[1]); }); "); //$NON-NLS-1$
        script.append("   window._consoleStack = [];                                                              "); //$NON-NLS-1$
        script.append("}                                                                                          "); //$NON-NLS-1$
        script.append("if ('_errorStack' in window) {                                                             "); //$NON-NLS-1$
        script.append("   _errorStack.forEach(function(entry)   { window.onerror.apply(window, entry); });        "); //$NON-NLS-1$
        script.append("   window._errorStack = [];                                                                "); //$NON-NLS-1$
        script.append("}                                                                                          "); //$NON-NLS-1$

        if (!browser.execute(script.toString())) {
            UiPlugin.getDefault().getLog()
                .log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Unable to install console and error handlers."));
        }
    }

    /**
     * @param repo ITeamRepository to use
     * @return The base URI for the repository, which is the repositoryURI with anything trailing
     *         'secure' removed
     */
    private String getBaseUri(ITeamRepository repo) {
        String uriToFix = repo.getRepositoryURI();
        if (uriToFix.endsWith("/")) {
            uriToFix = uriToFix.substring(0, uriToFix.length() - 1);
        }
        if (uriToFix.endsWith("/" + "secure")) {
            uriToFix = uriToFix.substring(0, uriToFix.length() - ("/" + "secure").length());
        }
        final String uri = uriToFix;
        return uri;
    }

    /**
     * This causes the JS layer to have access to the repository via the HTTP API
     * @param newRepository The repository to be connected from the JS layer.
     */
    public void setRepository(ITeamRepository newRepository) {
        if (this.repository != null) {
            repository.removeLoginParticipant(this);
        }
        this.repository = newRepository;
        repository.addLoginParticipant(this);
        updateBrowserCredentials(repository);

        for (EmbeddedFunction function : functions.values()) {
            function.setRepository(newRepository);
        }
    }

    /**
     * Obtain the cookies from a TeamRepository and inject them into the WebView backing this
     * control.
     *
     * @param repository a repository which contains the cookies which will be used by this
     *            EmbeddedBrowser.
     */
    private void updateBrowserCredentials(ITeamRepository repository) {
        if (repository == null) {
            return;
        }

        try {
            final Field teamServerField = TeamRepository.class.getDeclaredField("teamServer");
            teamServerField.setAccessible(true);
            final ITeamServer ts = (ITeamServer) teamServerField.get(repository);

            final Method getCookieStoreMethod = RemoteTeamServer.class.getDeclaredMethod("getCookieStore");
            getCookieStoreMethod.setAccessible(true);
            final CookieStore store = (CookieStore) getCookieStoreMethod.invoke(ts);

            for (final Cookie cookie : store.getCookies()) {
                final String nvp = cookie.getName() + "=" + cookie.getValue();
                final boolean set = Browser.setCookie(nvp, repository.getRepositoryURI());
                if (!set) {
                    LoggingHelper.log(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui",
                        "Unable to set cookie: " + cookie.getName(), null));
                }
            }
        } catch (Exception e) {
            LoggingHelper.log(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui",
                "Unable to initialize cookies", e));
        }
    }

    private BrowserProgress progressJob = null;

    /**
     * Begin to report progress in a cancelable manner via Eclipse 'job' APIs.
     *
     * @param jobName The name of the job to display on the progress widget (or null to stop progress reporting)
     */
    private synchronized void startProgress(String jobName) {
        if (progressJob != null) {
            progressJob.setProgress(100);
            progressJob = null;
        }

        if (jobName != null) {
            this.progressJob = new BrowserProgress(jobName);
            progressJob.schedule();
        }
    }

    /**
     * Report the latest percentage complete for this job
     *
     * @param progress The percentage complete
     */
    private synchronized void reportProgress(int progress) {
        if (progressJob != null) {
            progressJob.setProgress(progress);
            if (progress == 100) {
                this.progressJob = null;
            }
        }
    }

    /** @see org.eclipse.swt.browser.ProgressListener#changed(org.eclipse.swt.browser.ProgressEvent) */
    public void changed(ProgressEvent event) {
        if (event.total > 0) {
            reportProgress(event.current / event.total * 100);
        }
    }

    /** Installs handlers on a brand spanking new document
     * @see org.eclipse.swt.browser.ProgressListener#completed(org.eclipse.swt.browser.ProgressEvent) */
    public void completed(ProgressEvent event) {
        // Force any outstanding progress job to stop, by reporting 100%.
        reportProgress(100);

        // Install the client<->server xhr handler into the client document
        // (if we don't do this, the networking may not work)
        installClientXhrHandler();
        installClientItemManager();
    }

    /**
     * Enable rich client networking if setRepository() was called; otherwise this call is ignored.
     * This opens a channel for JavaScript to make async network and item manager requests using the
     * Java network layer.
     *
     * Authentication failures (401 or 302 responses) are repaired by logging into the repository again.
     *
     * Requests that were queued before the handlers were installed are read from the window variables
     * _richClientRequests and _richClientItemManagerRequests. A network request is a JS object with the
     * fields 'url', 'method' (GET or POST), 'headers' and, for POST, 'postData', and a 'deferred' that is
     * resolved or rejected with the result.
     */
    public void setupNetworking() {
        if (repository == null)
            return; //Nothing to be done.

        // Ensure that cookies are up-to-date before requesting a page
        updateBrowserCredentials(repository);

        if (DISABLE_RICH_CLIENT_NETWORKING) { //Disabled
            return;
        }

        if (richClientXhrFunction != null) {
            richClientXhrFunction.dispose();
            richClientXhrFunction = null;
        }

        if (richClientItemManagerFunction != null) {
            richClientItemManagerFunction.dispose();
            richClientItemManagerFunction = null;
        }

        if (browser == null)
            return;

        this.setBrowserCreationParticipant(new BrowserCreationParticipant() {
            @Override
            public void configureBrowserOnCreation(Browser b, String baseURI) {
                Browser.setCookie("_richClientNetwork=true", baseURI);
                Browser.setCookie("_richClientItemManager=true", baseURI);
            }
        });

        richClientXhrFunction = new BrowserFunction(browser, "_eclipseClientXhr") {
            @Override
            public Object function(Object[] arguments) {
                super.function(arguments);
                if (repository == null || browser == null || browser.isDisposed())
                    return 0; //It's either too early, or too late.
                if (arguments.length != 1) {
                    UiPlugin
                        .getDefault()
                        .getLog()
                        .log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui",
                            "Eclipse rich client xhr called with insufficient arguments."));

                    return 0;
                }

                /* As this call starts from the JS world, we need to get out of the immediate JS call
                 * stack for all of the JS commands we issue. */

                final Browser browser = EmbeddedBrowser.this.browser;
                final Display display = browser.getDisplay();

                try {
                    final Long requestId = ((Number) arguments[0]).longValue();

                    final String request = "_eclipseClientXhrRequest['' + " + requestId + "]";
                    final String deferred = request + ".deferred";
                    final String releaseRequest = request + " = null;";

                    final long hash = new Random().nextLong();

                    // Extract the url & method from the JS request object
                    final StringBuilder script = new StringBuilder();
                    {
                        script.append("if (" + request + ".url == null || " + request + ".method == null) {"); //$NON-NLS-1$
                        script.append(releaseRequest);
                        script.append(deferred
                            + ".reject(new Error('Request url or method not set.'));");
                        script.append("return null;");
                        script.append("} else {");
                        script.append(request + ".hash = " + hash + ";");
                        script.append("return [" + request + ".url, " + request + ".method];");
                        script.append("}");
                    }

                    final Object[] urlAndMethod = (Object[]) browser.evaluate(script.toString());
                    if (urlAndMethod == null) {
                        // The request was already rejected in the browser.
                        return 0;
                    }
                    final String url = (String) urlAndMethod[0];
                    final String requestMethod = (String) urlAndMethod[1];

                    final URI requestUri = URI.create(url);
                    if (!isRepositoryUri(requestUri, repository)) {
                        LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui",
                            NLS.bind("Request url {0} is not on the repository server.", url)));
                        browser.execute(deferred
                            + ".reject(new Error('Request url is not on the repository server.'));"
                            + releaseRequest);
                        return 0;
                    }
                    Method getMethod = null;
                    final String[] rawPath = requestUri.getPath().split("/");
                    if (rawPath != null && rawPath.length >= 5) {
                        try {
                            final Class<?> serviceClass = Class.forName(rawPath[3]);
                            for (Method m : serviceClass.getDeclaredMethods()) {
                                if (m.getName().equalsIgnoreCase(requestMethod + rawPath[4])) {
                                    getMethod = m;
                                    break;
                                }
                            }
                        } catch (ClassNotFoundException fallback) {
                            getMethod = null;
                        }
                    }
                    final Method serviceMethod = getMethod;

                    // Extract the postData, if any
                    final boolean hasPostData = (Boolean) browser
                        .evaluate("return ('postData' in " + request + ") && " + request + ".postData != null;");

                    StringBuilder postDataBuffer = new StringBuilder();
                    // postData, if it's there, is read in blocks.
                    final int maxChunkSize = 1024;
                    if (hasPostData) {
                        final long length = ((Number) browser.evaluate("return " + request + ".postData.length;"))
                            .longValue();

                        for (int offset = 0; offset < length; offset += maxChunkSize) {
                            if (browser.isDisposed() || display.isDisposed())
                                return 0;

                            final String chunk = (String) browser.evaluate("return " + request + ".postData.slice("
                                + offset + "," + Math.min(offset + maxChunkSize, length) + ");");
                            postDataBuffer.append(chunk);

                            display.readAndDispatch(); //Allow the evaluate() above to escape its confines
                        }
                    }
                    final byte[] postData = postDataBuffer.toString().getBytes("UTF-8");
                    postDataBuffer = null;

                    final JSONObject requestHeaders = JSONObject.parse(new StringReader(
                        (String) browser.evaluate("return JSON.stringify(" + request + ".headers)")));

                    opRunner
                        .enqueue(
                            Messages.EmbeddedBrowser_PerformRichClientNetworkRequest,
                            new RepositoryOperation(repository) {
                                @Override
                                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                                        throws TeamRepositoryException, OperationFailedException {

                                    if (browser.isDisposed())
                                        return;

                                    SubMonitor progress = SubMonitor.convert(monitor, 100);
                                    final ITeamRawRestServiceClient rawClient = repository.getRawRestServiceClient();
                                    ITeamRawRestServiceClient.IRawRestClientConnection connection = null;
                                    ITeamRawRestServiceClient.IRawRestClientConnection.Response response = null;
                                    Exception exception = null;

                                    try {
                                        for (int retries = 0; retries < 2 && exception == null; retries++) {
                                            connection = getConnectionWithHeaders(requestHeaders, rawClient,
                                                requestUri);
                                            long startTime = System.currentTimeMillis();
                                            if ("GET".equalsIgnoreCase(requestMethod)) {
                                                response = connection.doGet();
                                            } else if ("POST".equalsIgnoreCase(requestMethod)) {
                                                response = connection.doPost(new ByteArrayInputStream(postData),
                                                    postData.length,
                                                    (String) requestHeaders.get("Content-Type"));
                                            } else {
                                                LoggingHelper
                                                    .log(new Status(
                                                        IStatus.ERROR,
                                                        "com.ibm.team.filesystem.ide.ui",
                                                        NLS.bind(
                                                            "Method {0} is not supported in rich client networking.",
                                                            requestMethod)));
                                                return;
                                            }

                                            if (response.getStatusCode() == 401 ||
                                                response.getStatusCode() == 302) {
                                                // Log out and log in so that we can give the client new a new
                                                // cookie
                                                try {
                                                    repository.logout();
                                                    repository.login(progress.newChild(5));
                                                } catch (Exception e) {
                                                    exception = e;
                                                    break;
                                                }
                                                progress.setWorkRemaining(10);
                                            } else {
                                                // Update connection statistics
                                                if (serviceMethod != null) {
                                                    final IStatistics stats = repository.statistics();
                                                    long elapsedTime = System.currentTimeMillis() - startTime;
                                                    final String serviceName = serviceMethod.getDeclaringClass().getName();

                                                    stats.incStatisticValue("com.ibm.team.repository.statistics.service",
                                                        serviceName, "serviceElapsedTime",
                                                        elapsedTime);

                                                    stats.incStatisticValue("com.ibm.team.repository.statistics.service",
                                                        serviceName,
                                                        "totalServiceElapsedTime",
                                                        elapsedTime);

                                                    stats.incStatisticValue("com.ibm.team.repository.statistics.serviceMethod",
                                                        serviceMethod,
                                                        "serviceMethodElapsedTime",
                                                        elapsedTime);

                                                    stats.incStatisticValue("com.ibm.team.repository.statistics.serviceMethod",
                                                        serviceMethod,
                                                        "serviceMethodCallCount", 1L);

                                                    stats.incStatisticValue("com.ibm.team.repository.totalContext", repository,
                                                        "totalServiceCallCount", 1L);

                                                    stats.incStatisticValue("com.ibm.team.repository.totalContext", repository,
                                                        "totalServiceElapsedTime",
                                                        elapsedTime);
                                                }
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e
                                            .getMessage(), e));
                                        exception = e;
                                    }

                                    final int statusCode = (response != null) ?
                                        response.getStatusCode() : -1;
                                    final String statusText = (response != null) ? response.getStatusText() : "";

                                    //Capture the entire response, so that we don't hold up the browser while we stream it.
                                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    if (exception == null) {
                                        final InputStream responseStream = response.getResponseStream();
                                        try {
                                            byte[] buffer = new byte[4096];
                                            int bytesRead = 0;
                                            while ((bytesRead = responseStream.read(buffer)) != -1) {
                                                baos.write(buffer, 0, bytesRead);
                                            }
                                            responseStream.close();
                                            baos.close();
                                        } catch (IOException e) {
                                            LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e
                                                .getMessage(), e));
                                            exception = e;
                                        }
                                    }
                                    final Map<String, String> responseHeaders = (response != null) ? response
                                        .getAllResponseHeaders() : Collections.<String, String> emptyMap();
                                    if (response != null) {
                                        response.close();
                                    }
                                    final boolean networkError = exception != null;

                                    // Check that the request still exists and is ours before
                                    // bothering with the actual invocation
                                    final String checkRequestString = "('_eclipseClientXhrRequest' in window && "
                                        + request + " && " + request + ".hash == " + hash + ")";

                                    if (display.isDisposed())
                                        return;
                                    display.asyncExec(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (browser.isDisposed())
                                                return;

                                            final String response = request + ".response";
                                            final String payload = response + ".responseText";

                                            final StringBuilder script = new StringBuilder();
                                            script.append("if (" + checkRequestString + ") { ");
                                            script.append(response + " = {};");
                                            script.append(payload + " = '';");
                                            if (statusCode != -1) {
                                                script.append(response + ".statusCode = " + statusCode + ";");
                                                script.append(response + ".statusText = '"
                                                    + escapeJavaScript(statusText) + "';");
                                            } else {
                                                script.append(response + ".statusCode = -1;");
                                                script.append(response + ".statusText = '';");
                                            }
                                            script.append(response + ".responseHeaders = {};");
                                            for (Map.Entry<String, String> header : responseHeaders.entrySet()) {
                                                script.append(response + ".responseHeaders['" + escapeJavaScript(header.getKey())
                                                    + "'] = '" + escapeJavaScript(header.getValue()) + "';");
                                            }
                                            script.append(payload + " = '';");
                                            script.append("return true; ");
                                            script.append("} else { return false; }");

                                            if (!(Boolean) browser.evaluate(script.toString())) {
                                                // The request is no longer there to receive the result.
                                                return;
                                            }

                                            // Result code + headers are now initialized. Time to transfer the body.

                                            final int maxChunkSize = 4096;
                                            final byte bodyBytes[] = Base64.encode(baos.toByteArray());

                                            for (int i = 0; i < (bodyBytes.length / maxChunkSize) + 1; i++) {
                                                if (browser.isDisposed() || display.isDisposed())
                                                    return;

                                                script.setLength(0); //Reset the stringbuilder
                                                script.append("if (" + checkRequestString + ") { ");
                                                script
                                                    .append(payload
                                                        + " += '"
                                                        + new String(Arrays.copyOfRange(
                                                            bodyBytes,
                                                            i * maxChunkSize,
                                                            (int) Math.min(bodyBytes.length,
                                                                (i + 1) * maxChunkSize))) + "';");
                                                script.append("return true;");
                                                script.append("} else { return false; }");

                                                // Send the served body data to the browser by streaming it
                                                // into a dummy window variable standing by to receive it
                                                if (!(Boolean) browser.evaluate(script.toString())) {
                                                    // The request is no longer there to receive the result.
                                                    LoggingHelper
                                                        .log(new Status(
                                                            IStatus.ERROR,
                                                            "com.ibm.team.filesystem.ide.ui",
                                                            "Unable to transfer block of text for rich client networking to the web browser."));
                                                    browser.execute(releaseRequest);
                                                    return;
                                                }
                                                /* Allow the occasional
                                                 * evaluate() call above to
                                                 * escape its confines.
                                                 * If we don't do this, we'll
                                                 * block JS progress at this
                                                 * level until the widget gets
                                                 * a chance to breathe; which
                                                 * may be a while.
                                                 */
                                                display.readAndDispatch();
                                            }

                                            // Deserialize the body data we streamed up, and fulfill the promise
                                            // dependent on it

                                            script.setLength(0); //Reset the stringbuilder
                                            script.append("if (" + checkRequestString + ") { ");
                                            script.append(payload + " = window.atob(" + payload + ");");
                                            if (networkError) {
                                                script.append(deferred + ".reject(new Error('Network error'));");
                                            } else {
                                                script.append(deferred + ".resolve(" + payload + ");");
                                            }
                                            script.append(releaseRequest);
                                            script.append("}");
                                            browser.execute(script.toString());
                                        }
                                    });

                                    return;
                                }

                                private ITeamRawRestServiceClient.IRawRestClientConnection getConnectionWithHeaders(final JSONObject headers,
                                                                                          final ITeamRawRestServiceClient rawClient,
                                                                                          final URI uri)
                                        throws URISyntaxException {
                                    final ITeamRawRestServiceClient.IRawRestClientConnection connection = rawClient.getConnection(uri);
                                    if (headers != null) {
                                        for (Object k : headers.keySet()) {
                                            if (k instanceof String) {
                                                final String key = (String) k;
                                                connection.addRequestHeader(key, (String) headers.get(k));
                                            }
                                        }
                                    }
                                    return connection;
                                }
                            });
                } catch (IOException fallback) {
                    UiPlugin
                        .getDefault()
                        .getLog()
                        .log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", fallback.getMessage(), fallback));
                    return 0;
                }

                return 1; //We'll call back async
            }
        };

        richClientItemManagerFunction = new BrowserFunction(browser, "_eclipseClientItemManager") {
            @Override
            public Object function(Object[] arguments) {
                if (repository == null)
                    return 0; //It's too early
                if (arguments.length != 1) {
                    UiPlugin
                        .getDefault()
                        .getLog()
                        .log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui",
                            "Eclipse rich client item manager called with insufficient arguments."));

                    return 0;
                }

                //Get the item system's request object
                final Long requestId = ((Number) arguments[0]).longValue();

                final JSONObject requestObj;
                try {
                    requestObj = JSONObject
                        .parse(new StringReader((String) browser
                            .evaluate("return JSON.stringify(_eclipseClientItemManagerRequest[" + requestId + "]);")));
                } catch (Exception e) {
                    LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e));
                    return 0;
                }

                //Extract the item manager request parameters
                final String cleanRequest = "_eclipseClientItemManagerRequest[" + requestId + "] = null;";
                final String deferred = "_eclipseClientItemManagerRequest[" + requestId + "].deferred";
                final JSONArray itemHandles = (JSONArray) requestObj.get("itemHandles");
                final String flags = (String) requestObj.get("flags");

                opRunner.enqueue(
                    Messages.EmbeddedBrowser_PerformRichClientNetworkRequest,
                    new RepositoryOperation(repository) {
                        @Override
                        public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                                throws TeamRepositoryException, OperationFailedException {
                            if (browser == null || browser.isDisposed())
                                return; // Well... this is awkward

                            SubMonitor progress = SubMonitor.convert(monitor, 100);
                            final List<IItemHandle> nativeItemHandles = new ArrayList<IItemHandle>();
                            //Deserialize the item handles
                            for (Object o : itemHandles.toArray()) {
                                final JSONObject itemHandle = (JSONObject) o;
                                final UUID itemId = UUID.valueOf((String) itemHandle.get("itemId"));
                                final IItemType itemType = IItemType.IRegistry.INSTANCE.getItemType(
                                    (String) itemHandle.get("itemType"), (String) itemHandle.get("itemNs"));

                                if (itemType != null) { //Handles of unknown item types are skipped
                                    final IItemHandle nativeItemHandle = itemType.createItemHandle(itemId, null);
                                    nativeItemHandles.add(nativeItemHandle);
                                }
                            }

                            //Get the request type
                            int nativeFlags = 0;
                            if (flags == null) {
                                nativeFlags = 0;
                            } else if (flags.contains("refresh")) {
                                nativeFlags |= 1; // refresh flag of the item manager
                            }

                            // Fetch the items we requested with the flags requested
                            List<IItem> fetchedItems = Collections.emptyList();
                            Exception exception = null;
                            try {
                                fetchedItems = repository.itemManager().fetchCompleteItems(nativeItemHandles,
                                    nativeFlags, progress.newChild(10));

                            } catch (TeamRepositoryException e1) {
                                TeamRepositoryException i = e1;
                                boolean recovered = false;
                                if (i instanceof NotLoggedInException) {
                                    try {
                                        repository.login(progress.newChild(10));
                                        fetchedItems = repository.itemManager().fetchCompleteItems(nativeItemHandles,
                                            nativeFlags, progress.newChild(10));
                                        recovered = true;
                                    } catch (TeamRepositoryException e) {
                                        i = e;
                                    }
                                }
                                if (!recovered) {
                                    LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", i.getMessage(), i));
                                    exception = i;
                                }
                            }

                            // Collect the output of the item manager
                            final StringWriter writer = new StringWriter();
                            final JSONArray resultItems = new JSONArray();
                            final EObjectJSONMarshaller marshaller =
                                (EObjectJSONMarshaller) MarshalFactory.eINSTANCE
                                    .getMarshaller(MarshallerType.JSON_LITERAL);
                            for (int i = 0; i < nativeItemHandles.size(); i++) {
                                IItem item = null;
                                final IItemHandle handle = nativeItemHandles.get(i);
                                if (handle != null) {
                                    for (IItem fetchedItem : fetchedItems) {
                                        if (fetchedItem != null &&
                                            fetchedItem.getItemId().equals(nativeItemHandles.get(i).getItemId())) {
                                            item = fetchedItem;
                                            break;
                                        }
                                    }

                                    if (item == null) {
                                        // Note in the array that we aren't there
                                        resultItems.add(null);
                                    } else {
                                        // Marshal it to JSON and add it to our array
                                        try {
                                            final JSONObject json = (JSONObject) marshaller.marshalObjectToJSON(item);
                                            resultItems.add(json);
                                        } catch (Exception e) {
                                            LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e
                                                .getMessage(), e));
                                            exception = e;
                                        }
                                    }
                                } else {
                                    // Null in, null out.
                                    resultItems.add(null);
                                }
                            }
                            try {
                                resultItems.serialize(writer);
                                writer.close();
                            } catch (IOException e) {
                                LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e));
                                exception = e;
                            }

                            // Serialize it to base64
                            byte[] b = new byte[0];
                            try {
                                b = Base64.encode(writer.toString().getBytes("UTF-8"));
                            } catch (UnsupportedEncodingException e1) {
                                LoggingHelper.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e1.getMessage(), e1));
                                exception = e1;
                            }
                            final byte[] bodyBytes = b;

                            // Invoke a callback in the browser, outside of this thread and its locks.
                            final String request = "_eclipseClientItemManagerRequest[" + requestId + "]";
                            final String payload = request + ".payload";
                            final Exception exceptionFinal = exception;
                            final Display display = browser.getDisplay();
                            if (display.isDisposed() || browser.isDisposed())
                                return;
                            display.asyncExec(new Runnable() {
                                @Override
                                public void run() {
                                    if (browser.isDisposed())
                                        return;

                                    if (!(Boolean) browser
                                        .evaluate("return ('_eclipseClientItemManagerRequest' in window) && typeof "
                                            + request + " != undefined;")) {
                                        return; //The requesting window is dead.
                                    }

                                    if (exceptionFinal == null) {
                                        // We have reported no exception. Report the raw result
                                        final int maxChunkSize = 4096;

                                        boolean success = browser.execute(payload + " = '';");

                                        for (int i = 0; i < (bodyBytes.length / maxChunkSize) + 1; i++) {
                                            if (browser.isDisposed() || display.isDisposed())
                                                return;
                                            success &= browser.execute(payload
                                                + " += '"
                                                + new String(Arrays.copyOfRange(bodyBytes, i * maxChunkSize,
                                                    (int) Math.min(bodyBytes.length, (i + 1) * maxChunkSize))) + "'");

                                            if (!success) { // If we couldn't report due to an unloaded/dead request,
                                                break; // we're done.
                                            }
                                            // Give the browser a breather before reporting the next chunk
                                            display.readAndDispatch(); // Allow the evaluate() call above to escape its
                                                                       // confines.
                                        }
                                        if (!success) {
                                            LoggingHelper
                                                .log(new Status(
                                                    IStatus.ERROR,
                                                    "com.ibm.team.filesystem.ide.ui",
                                                    "Unable to transfer block of text for rich client item manager to the web browser."));
                                            browser
                                                .execute(deferred
                                                    + ".reject({'status':500, 'message':'Unable to transfer block of text for rich client item manager to the web browser.'});");
                                            browser.execute(cleanRequest);
                                            return;
                                        }
                                        browser.execute(payload + " = JSON.parse(window.atob(" + payload + "));");

                                        // Call resolve with the result
                                        browser.execute(deferred + ".resolve(" + payload + ");");
                                    } else {
                                        // We have an exception. Reject the promise with information about
                                        // what went wrong.
                                        browser.execute(deferred + ".reject({'status':500, 'message':'"
                                            + escapeJavaScript(exceptionFinal.getMessage()) + "'});");

                                    }

                                    //Clean up the request
                                    browser.execute(cleanRequest);
                                }
                            });
                        }
                    });
                return 1;
            }
        };
    }

    /**
     * Tells whether a request URI addresses the server of the given repository. Relative URIs without
     * an authority are resolved by the repository client and always address the repository.
     */
    private static boolean isRepositoryUri(URI uri, ITeamRepository repo) {
        if (!uri.isAbsolute() && uri.getRawAuthority() == null) {
            return true;
        }
        final URI base = URI.create(repo.getRepositoryURI());
        final String scheme = uri.getScheme() != null ? uri.getScheme() : base.getScheme();
        if (scheme == null || !scheme.equalsIgnoreCase(base.getScheme())) {
            return false;
        }
        if (uri.getHost() == null || !uri.getHost().equalsIgnoreCase(base.getHost())) {
            return false;
        }
        return effectivePort(uri.getPort(), scheme) == effectivePort(base.getPort(), base.getScheme());
    }

    private static int effectivePort(int port, String scheme) {
        if (port != -1) {
            return port;
        }
        if ("https".equalsIgnoreCase(scheme)) {
            return 443;
        }
        if ("http".equalsIgnoreCase(scheme)) {
            return 80;
        }
        return -1;
    }

    /**
     * Escapes a value for use inside a quoted JavaScript string literal.
     */
    private static String escapeJavaScript(Object value) {
        String text = String.valueOf(value);
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '\\':
                escaped.append("\\\\");
                break;
            case '\'':
                escaped.append("\\'");
                break;
            case '"':
                escaped.append("\\\"");
                break;
            case '\n':
                escaped.append("\\n");
                break;
            case '\r':
                escaped.append("\\r");
                break;
            default:
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * On Mac OS X, set the application name reported in the user agent of the Safari WebView.
     */
    private void tweakSafari() {
        final Field webBrowserField;
        try {
            webBrowserField = browser.getClass().getDeclaredField("webBrowser");
            webBrowserField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            return; // Well, shucks.
        } catch (SecurityException e) {
            return; // Well, shucks.
        }

        Object webBrowser = null;
        try {
            webBrowser = webBrowserField.get(browser);
        } catch (IllegalArgumentException e) {
            return; // Well, shucks.
        } catch (IllegalAccessException e) {
            return; // Well, shucks.
        }

        final Class<?> webBrowserClass = webBrowser.getClass();

        if ("macosx".equals(Platform.getOS())) {
            try {
                final Class<?> webViewClass =
                    webBrowserClass.getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.WebView");
                final Class<?> nssStringClass =
                    webBrowserClass.getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.NSString");
                final Method setUserAgentString =
                    webViewClass.getDeclaredMethod("setApplicationNameForUserAgent", nssStringClass);
                final Field webView = webBrowserClass.getDeclaredField("webView");
                final Method nssStringWith = nssStringClass.getDeclaredMethod("stringWith", String.class);

                webView.setAccessible(true);

                final Object theView = webView.get(webBrowser);
                final Object nsString = nssStringWith.invoke(nssStringClass, "Version/7 Safari/601.3.9");
                setUserAgentString.invoke(theView, nsString);
            } catch (ClassNotFoundException fail) {
            } catch (NoSuchFieldException fail) {
            } catch (SecurityException fail) {
            } catch (NoSuchMethodException fail) {
            } catch (IllegalArgumentException fail) {
            } catch (IllegalAccessException fail) {
            } catch (InvocationTargetException fail) {
            }
        }
    }

    /**
     * Attach a location listener to the browser, if it was created.
     * @see org.eclipse.swt.browser.Browser#addLocationListener(org.eclipse.swt.browser.LocationListener)
     */
    public void addLocationListener(LocationListener l) {
        if (browser != null) {
            browser.addLocationListener(l);
        }
    }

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
        final JSONObject args;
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
            final EmbeddedFunction fn = functions.get(fnName);
            if (fn == null) {
                JSONObject error = new JSONObject();
                error.put(OUTGOING_RESULT, RESULT_NAME_LOOKUP_FAIL);
                return serialize(error);
            }

            /* The returnCallback is the name of a JavaScript function that is called with the serialized
               result of the call. The requestId is reported back with the result to tie it to the request. */
            final String retCallback = (String) args.get(INCOMING_RETURN_CALLBACK);
            final String requestID = (String) args.get(INCOMING_REQUEST_ID);
            final Display currentDisplay = browser.getDisplay();
            final boolean callbackRequested = retCallback != null;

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
            currentDisplay.asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (browser.isDisposed())
                        return;
                    EmbeddedFunctionCallback callback = new EmbeddedFunctionCallback() {
                        @Override
                        public void setResult(JSONObject result, Exception error) {
                            if (currentDisplay.isDisposed() || browser.isDisposed()) {
                                return;
                            }

                            if (!callbackRequested) {
                                UiPlugin
                                    .getDefault()
                                    .getLog()
                                    .log(new Status(IStatus.WARNING, "com.ibm.team.filesystem.ide.ui",
                                        "Function call to " + fnName + " does not expect a return value."));
                            }

                            final JSONObject resultToReport;
                            if (error == null) {
                                resultToReport = new JSONObject();
                                resultToReport.put(OUTGOING_RESULT, RESULT_SUCCEEDED);
                                resultToReport.put(OUTGOING_RETURN, result);
                            } else {
                                UiPlugin
                                    .getDefault()
                                    .getLog()
                                    .log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", error.getMessage(), error));
                                resultToReport = createExceptionData(error);
                            }
                            //Tie the response back to the request
                            resultToReport.put(OUTGOING_REQUEST_ID, requestID);

                            if (callbackRequested) {
                                final String script = retCallback + "('" + serialize(resultToReport) + "');";

                                /*
                                 * We need to asyncExec again, because this may arrive from another thread.
                                 */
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
                    try {
                        fn.run(EmbeddedBrowser.this, fnName, callArgs, callback);
                    } catch (Exception e) {
                        UiPlugin
                            .getDefault()
                            .getLog()
                            .log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e));

                        if (callbackRequested) {
                            JSONObject errorToReport = createExceptionData(e);
                            errorToReport.put(OUTGOING_REQUEST_ID, requestID);

                            final String script = retCallback + "('" + serialize(errorToReport) + "');";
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
            //No 'return' parameter since we couldn't call a function
        }

        //Marshall the JSONObject into a string that can be deserialized into a JS object on another thread
        return serialize(retVal);
    }

    /**
     * A bare wrapper that keeps client code from having to deal with raw JSON.
     */
    static public class BrowserArguments {
        private final IJSONSerializable args;

        private BrowserArguments(IJSONSerializable args) {
            this.args = args;
        }

        public <T> T getUntyped(int idx, T undef) {
            try {
                if (args instanceof JSONArray) {
                    try {
                        return (T) ((JSONArray) args).get(idx);
                    } catch (IndexOutOfBoundsException e) {
                        return undef;
                    }
                } else if (((JSONObject) args).containsKey(Integer.toString(idx))) {
                    return (T) ((JSONObject) args).get(Integer.toString(idx));
                }
                return undef;
            } catch (ClassCastException e) {
                return undef;
            }
        }

        public int size() {
            if (args instanceof JSONArray) {
                return ((JSONArray) args).size();
            } else if (args instanceof JSONObject) {
                return ((JSONObject) args).size();
            } else {
                return 0;
            }
        }
    }

    /**
     * Puts the names of all registered functions into the return value.
     *
     * @param retVal
     */
    private void doGetNames(JSONObject retVal) {
        final JSONObject names = new JSONObject();
        for (String name : functions.keySet()) {
            names.put(name, name);
        }
        retVal.put(OUTGOING_RETURN, names);
    }

    /**
     * Once some exception occurs, encode its salient details in as a JSONObject suitable for reporting to JavaScript
     * @param e The exception to encode into the object
     * @return An object that will indicate that a host-level exception occurred
     */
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

    private String serialize(JSONObject returnObj) {
        final StringWriter writer = new StringWriter();
        try {
            returnObj.serialize(writer);
        } catch (IOException e) {
            LoggingHelper.error("com.ibm.team.filesystem.rcp.ui", "Exception serializing message", e);
            return "{'exception_message': 'failedToSerialize'}";
        }
        return writer.toString();
    }

    public static interface EmbeddedFunctionCallback {
        /**
         * Report the result of a function call to JavaScript.
         *
         * @param result The JSON object to return to javascript.
         * @param e An exception to report, if non-null the result will be ignored.
         */
        public abstract void setResult(JSONObject result, Exception e);
    }

    /**
     * Add a function to the JS layer of this control.
     *
     * Adding functions while the control is displayed will throw an IllegalStateException.
     *
     * @param javascriptName The JS name that will be used to call into the java host.
     * @param fn A EmbeddedFunction instance whose run method specifies the code to run when this is called.
     */
    public void addCallback(String javascriptName, EmbeddedFunction fn) {
        if (this.isCurrentlyDisplayed())
            throw new IllegalStateException(Messages.EmbeddedBrowser_ERROR_INIT_ERROR);
        functions.put(javascriptName, fn);
    }

    /**
     * Set the URL to use and load it into the control.
     *
     * @param url
     */
    public void setUrl(String url) {
        setUrl(url, null);
    }

    /**
     * Set the URL to use and load it into the control. This allows the job name to be set immediately as well as
     * the URL.
     *
     * @param url The URL to load into this control.
     * @param jobName The name to display as a job name for this control.
     */
    public void setUrl(String url, String jobName) {
        this.url = url;
        this.jobName = jobName;
        update();
    }

    /** Actually load the URL into the control, or set the fallback text to the URL where appropriate. */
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
                browser.setText(NLS.bind("<html><body>{0}</body></html>", noUrlApology));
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

    private void repositoryRunWithProgress(final String jobName, final Runnable browserRunner) {
        if (browser != null && !browser.isDisposed()) {
            if (repository.loggedIn() || opRunner == null) {
                startProgress(jobName);
                browserRunner.run();
            } else {
                final Display display = browser.getDisplay();
                opRunner.enqueue(jobName, new RepositoryOperation(repository) {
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
            }
        }
    }

    /** True if both the browser and the apology have been created. */
    private boolean isCurrentlyDisplayed() {
        if (browser == null || apology == null) { return false; }
        return true;
    }

    public void setNoUrlApology(String string) {
        noUrlApology = string;
    }

    public void setBrowserCreationParticipant(BrowserCreationParticipant browserCreationParticipant) {
        this.creationParticipant = browserCreationParticipant;
    }

    /** Dispose any created widgets owned by this control */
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
     * Refresh the current contents of the browser, either by reloading the URL if the URL has not changed, or
     * loading the new URL otherwise.
     *
     * @param url The URL to set before refreshing this component. If the value is null the current URL is kept.
     * @param jobName The name of the job to display while this is loading
     */
    public void refresh(final String url, String jobName) {
        if (browser != null) {
            repositoryRunWithProgress(jobName, new Runnable() {
                @Override
                public void run() {
                    updateBrowserCredentials(repository);
                    if (url != null) {
                        EmbeddedBrowser.this.url = url;
                    }
                    if (browser.getUrl().equals(EmbeddedBrowser.this.url)) {
                        // The URL is unchanged, so reload the current page.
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

    @Override
    public void handleLogin(ITeamRepository loggedInRepository) {
        if (repository != null && repository.getId().equals(loggedInRepository.getId())) {
            updateBrowserCredentials(loggedInRepository);
        }
    }

    @Override
    public void handleLogout(ITeamRepository repository) {}
}
