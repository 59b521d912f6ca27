/*
 * Hosts a web-based OSLC picker inside a resizable dialog and turns what the page posts back into
 * a set of OSLCReference objects. createDialogArea builds an embedded Browser, loads the picker
 * URL with a postMessage protocol fragment, and shows a progress monitor until the page finishes
 * loading. Once the page is at that URL, registerMessageHandler injects script that copies each
 * posted message into window.oslcResult and the page title. The title listener reads that value
 * and passes it through performMessagePosted, which either resizes the dialog or parses the result
 * and closes the dialog. getReferences is meaningful only after the dialog has closed.
 */
package com.ibm.team.calm.foundation.rcp.ui.linking;

import com.ibm.team.calm.foundation.common.Size;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.common.linking.PickerDescription;
import com.ibm.team.calm.foundation.rcp.ui.internal.CALMFoundationRCPUIPlugin;
import com.ibm.team.calm.foundation.rcp.ui.internal.linking.Messages;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.UriUtil;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.browser.VisibilityWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The Linking Picker dialog displays cross-lifecycle pickers to the user.
 */
@SuppressWarnings("restriction")
public class OSLCPickerDialog extends Dialog
{
    /** The protocol used to communicate between the picker and calm */
    private static final String PROTOCOL = "comBrowser://"; //$NON-NLS-1$

    /** The message prefix that indicates a result */
    private static final String OSLC_RESPONSE_MESSAGE = "oslc-response:"; //$NON-NLS-1$

    /**
     * Prefix, after the protocol prefix is removed, of a message whose JSON body carries new size
     * hints.
     */
    private static final String OSLC_RESIZE_MESSAGE = "oslc-resize:"; //$NON-NLS-1$

    /**
     * JSON keys read from a resize message body; a missing or non-string value counts as "no
     * change".
     */
    private static final String OSLC_PARAM_WIDTH = "oslc:hintWidth"; //$NON-NLS-1$

    private static final String OSLC_PARAM_HEIGHT = "oslc:hintHeight"; //$NON-NLS-1$

    /**
     * Supplies the title, picker URL, result namespace and initial size hints.
     */
    private final PickerDescription fPickerDescription;

    private Browser fBrowser;

    /**
     * Stays null until a non-empty result message is processed, so closing the dialog with Escape
     * or the window close button leaves getReferences returning null.
     */
    private Collection<OSLCReference> fResult;

    /**
     * Assigned in createDialogArea; processResize returns early while it is still null.
     */
    private Composite fContainer;

    /**
     * Set once the message handlers have been injected; the title listener considers
     * re-registering only after this.
     */
    private boolean registered;

    /**
     * Set when a title other than the picker URL is seen, and cleared once the handlers have been
     * injected again.
     */
    private boolean reRegisterRequested;

    /**
     * Enabled by setting the system property named after this class with ".debug" appended to
     * true; debug output is then logged as warnings.
     */
    private static final boolean DEBUG = Boolean.getBoolean(OSLCPickerDialog.class.getName() + ".debug"); //$NON-NLS-1$

    /**
     * Constructs the dialog
     * 
     * @param parentShell the parent shell
     * @param pickerDescription the description of this picker
     */
    public OSLCPickerDialog(Shell parentShell, PickerDescription pickerDescription)
    {
        super(parentShell);
        // Adds SWT.RESIZE so the user can resize the dialog and processResize can change its
        // bounds.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        fPickerDescription = pickerDescription;
    }

    /**
     * Get the references as filled by this dialog.
     * 
     * @return the references that are the result of the user's selection
     */
    public Collection<OSLCReference> getReferences()
    {
        return fResult;
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText(fPickerDescription.getTitle());
    }

    @Override
    protected Control createButtonBar(Composite parent)
    {
        // With no button bar there is no OK or Cancel button; the dialog closes on a result, on
        // Escape, or through the window controls.
        return null;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        fContainer = (Composite) super.createDialogArea(parent);

        GridData gd = (GridData) fContainer.getLayoutData();
        // 500 and 200 are passed to the picker description as fallback pixel sizes for its width
        // and height hints.
        gd.widthHint = fPickerDescription.getWidthHintInPixels(500);
        gd.heightHint = fPickerDescription.getHeightHintInPixels(200);
        GridLayout layout = (GridLayout) fContainer.getLayout();
        // Zero margins let the browser fill the whole dialog area.
        layout.marginHeight = 0;
        layout.marginWidth = 0;

        // The fragment tells the page which OSLC postMessage protocol to use: the "oslc" namespace
        // gets the core 1.0 fragment and every other namespace gets the older fragment.
        final String protocol = "oslc".equals(fPickerDescription.getResultNamespace()) ? "#oslc-core-postMessage-1.0" : "#oslc-postMessage-1.0"; //$NON-NLS-1$ //$NON-NLS-2$
        final String url = fPickerDescription.getPickerURL() + protocol;

        final Composite composite = new Composite(fContainer, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // A StackLayout shows one child at a time: the progress panel first, then the browser once
        // loading completes.
        composite.setLayout(new StackLayout());
        fBrowser = new Browser(composite, SWT.NONE);

        // Progress monitor stuff
        final Composite progress = new Composite(composite, SWT.NONE);
        progress.setLayout(new GridLayout());
        final ProgressMonitorPart monitor = new ProgressMonitorPart(progress, new GridLayout());

        monitor.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
        ((StackLayout) composite.getLayout()).topControl = progress;
        monitor.beginTask(Messages.OSLCPickerDialog_PROGRESS_TASK, 5);

        // Windows the page opens, such as login pop-ups, are given their own shell and Browser;
        // assigning event.browser makes the new content load there instead of being dropped.
        fBrowser.addOpenWindowListener(new OpenWindowListener() {
            public void open(WindowEvent event)
            {
                // Create a minimal shell
                Shell shell = new Shell(fBrowser.getShell());
                shell.setLayout(new FillLayout());

                // Create a Browser in the new shell
                final Browser logInBrowser = new Browser(shell, SWT.NONE);
                event.browser = logInBrowser;

                logInBrowser.addVisibilityWindowListener(new VisibilityWindowListener() {
                    public void show(WindowEvent event)
                    {
                        Shell shell = logInBrowser.getShell();
                        if (event.location != null)
                        {
                            shell.setLocation(event.location);
                        }
                        // Whenever the page requests any size, the shell is sized to a fixed 650
                        // by 500 rather than to the requested size.
                        if (event.size != null)
                        {
                            shell.setSize(650, 500);
                        }
                        shell.open();
                    }

                    /**
                     * Nothing to do on hide.
                     */
                    public void hide(WindowEvent event)
                    {

                    }
                });
                logInBrowser.addCloseWindowListener(new CloseWindowListener() {
                    public void close(WindowEvent event)
                    {
                        // Closing the pop-up shell disposes the Browser it hosts.
                        Browser browser = (Browser) event.widget;
                        Shell shell = browser.getShell();
                        shell.close();
                    }
                });
            }
        });

        fBrowser.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent evt)
            {
                // Escape closes the dialog without setting a result.
                if (evt.character == SWT.ESC)
                {
                    close();
                }
            }

            public void keyReleased(KeyEvent evt)
            {
                // Nothing to do.
            }
        });

        fBrowser.addProgressListener(new ProgressListener() {

            public void completed(ProgressEvent event)
            {
                // The progress panel is disposed after the first completed event, so later
                // completions skip it and only bring the browser to the top again.
                if (!progress.isDisposed())
                {
                    monitor.done();
                    progress.dispose();
                }
                fBrowser.setVisible(true);
                ((StackLayout) composite.getLayout()).topControl = fBrowser;
            }

            public void changed(ProgressEvent evt)
            {
                if (!monitor.isDisposed())
                {
                    // The monitor is disposed together with the progress panel, so progress events
                    // after the first completion are ignored.
                    monitor.worked(evt.current);
                }
            }
        });
        fBrowser.addTitleListener(new TitleListener() {

            // Holds the last raw message handled; window.oslcResult keeps its value, so every
            // later title change reads the same string again and would otherwise process it
            // repeatedly.
            private String fLastMessage = null;

            public void changed(TitleEvent event)
            {
                try
                {
                    debug("Title changed: " + event.title); //$NON-NLS-1$
                    // The injected script stores each message in window.oslcResult and also
                    // assigns it to the title, so a title change is the signal to read the value
                    // back from the page.
                    String result = (String) fBrowser.evaluate("return window.oslcResult;"); //$NON-NLS-1$
                    if (result == null)
                    {
                        // no result available
                        if (registered && event.title != null)
                        {
                            // A title matching or contained in the picker URL is taken to mean the
                            // picker page is showing again; a different title is taken to mean
                            // another page has been shown, whose script state may no longer hold
                            // the injected handlers.
                            if (event.title.equals(url) || url.contains(event.title))
                            {
                                // if we are registered and the title area has been updated with the url, attempt to
                                // re-register.
                                if (reRegisterRequested)
                                {
                                    debug("Reregistering event handlers"); //$NON-NLS-1$
                                    registerMessageHandler();
                                    reRegisterRequested = false;
                                }
                            }
                            else
                            {
                                debug("Title change has triggered need to reregister handlers"); //$NON-NLS-1$
                                reRegisterRequested = true;
                            }

                        }
                    }
                    else
                    {
                        textChanged(result);
                    }
                }
                catch (Exception e)
                {
                    // Evaluation can fail, for example while a page is still loading; the failure
                    // is logged only in debug mode and the next title change tries again.
                    debug("Exception obtaining OSLC result", e); //$NON-NLS-1$
                }
            }

            private void textChanged(String text)
            {
                debug("Message recieved: " + text); //$NON-NLS-1$
                if (!text.equals(fLastMessage))
                {
                    // Only strings written by the injected script carry the protocol prefix; the
                    // prefix is removed before the message is dispatched.
                    if (text.startsWith(PROTOCOL))
                    {
                        performMessagePosted(text.substring(PROTOCOL.length()));
                    }
                }
                fLastMessage = text;
            }
        });
        fBrowser.addLocationListener(new LocationListener() {

            public void changing(LocationEvent event)
            {
            }

            public void changed(LocationEvent event)
            {
                debug("Location changed: " + event.location); //$NON-NLS-1$
                // When the browser lands on the bare picker URL, it is reloaded with the protocol
                // fragment so the page knows how to reply; isEqualURL treats a missing port as the
                // scheme's default port.
                if (isEqualURL(event.location, fPickerDescription.getPickerURL()))
                {
                    debug("Setting URL: " + url); //$NON-NLS-1$
                    fBrowser.setUrl(url);
                }
                else if (isEqualURL(event.location, url))
                {
                    // Handlers are injected only after the browser reaches the fragment URL, so
                    // the page's own script has already loaded.
                    debug("Registering event handlers"); //$NON-NLS-1$
                    registerMessageHandler();
                }
            }
        });

        // Starts loading the picker; the location listener above then drives registration.
        fBrowser.setUrl(url);
        applyDialogFont(fContainer);
        return fContainer;
    }

    private void registerMessageHandler()
    {
        // Replacing window.postMessage catches pages that call it directly; each message is
        // prefixed and written both to window.oslcResult and to the title so the title listener
        // fires.
        if (!fBrowser.execute("window.postMessage= function(e) { var r= 'comBrowser://' + e; window.oslcResult= r; window.document.title= r; }")) //$NON-NLS-1$
        {
            warn("Failed to set window.postMessage. OSLC dialogs may not work properly"); //$NON-NLS-1$
        }
        // The listener also catches messages dispatched as events, but drops any whose origin is
        // not the current page's protocol and host.
        if (!fBrowser.execute("window.addEventListener('message', function(e) { if (e.origin !== window.location.protocol + '//' + window.location.host) { return; } var r= 'comBrowser://' + e.data; window.oslcResult= r; window.document.title= r; })")) //$NON-NLS-1$
        {
            warn("Failed to window.addEventListener. OSLC dialogs may not work properly"); //$NON-NLS-1$
        }
        // Set even when an injection fails, because execute failures are only logged.
        registered = true;
    }

    /**
     * Issue debug message
     * 
     * @param message a message
     * @param e an exception, may be <code>null</code>
     */
    protected void debug(String message, Exception e)
    {
        // Messages are logged only when the debug system property is enabled, and then at warning
        // level.
        if (DEBUG)
        {
            warn(message, e);
        }
    }

    /**
     * Issue debug message
     * 
     * @param message a message
     */
    protected void debug(String message)
    {
        debug(message, null);
    }

    /**
     * Issue warning message
     * 
     * @param message a message
     */
    private void warn(String message)
    {
        warn(message, null);
    }

    /**
     * Issue warning message
     * 
     * @param message a message
     * @param e an exception, may be <code>null</code>
     */
    protected void warn(String message, Exception e)
    {
        // Logs through the plug-in's log under its own plug-in id, with status code 0.
        IStatus status = new Status(IStatus.WARNING, "com.ibm.team.calm.foundation.rcp.ui", 0, message, e); //$NON-NLS-1$
        CALMFoundationRCPUIPlugin.getDefault().log(status);
    }

    /**
     * Processes the message posted by the Browser control.
     * 
     * @param text the message text
     */
    protected void performMessagePosted(String text)
    {
        // The two prefixes are checked independently, and a message matching neither prefix is
        // ignored.
        if (text.startsWith(OSLC_RESPONSE_MESSAGE))
        {
            String input = text.substring(OSLC_RESPONSE_MESSAGE.length());
            processResult(input);
        }
        if (text.startsWith(OSLC_RESIZE_MESSAGE))
        {
            String input = text.substring(OSLC_RESIZE_MESSAGE.length());
            processResize(input);
        }
    }

    /**
     * Processes a resize request
     * 
     * @param sizeString to parse
     */
    protected void processResize(String sizeString)
    {
        try
        {
            if (fContainer == null)
            {
                return;
            }

            // The body is expected to be JSON such as
            // {"oslc:hintWidth":"600px","oslc:hintHeight":"400px"}.
            JSONObject newSizeObj = JSONObject.parse(new StringReader(sizeString));

            Object widthObj = newSizeObj.get(OSLC_PARAM_WIDTH);
            Object heightObj = newSizeObj.get(OSLC_PARAM_HEIGHT);

            // A missing or non-string value becomes "-1px", which gives -1 below and leaves that
            // dimension unchanged.
            String widthStr = (widthObj instanceof String ? (String) widthObj : "-1px"); //$NON-NLS-1$
            String heightStr = (heightObj instanceof String ? (String) heightObj : "-1px"); //$NON-NLS-1$

            boolean hasChanged = false;

            // use Size to parse the values then extract the information in pixels
            Size newSize = Size.parse(widthStr, heightStr, new Size(-1, -1, Size.SizeUnit.px));

            GridData gridData = (GridData) fContainer.getLayoutData();

            int newWidth = newSize.getWidth(Size.SizeUnit.px);
            int newHeight = newSize.getHeight(Size.SizeUnit.px);

            // check and change the width if it is valid and different
            if (newWidth != -1 && gridData.widthHint != newWidth)
            {
                gridData.widthHint = newWidth;
                hasChanged = true;
            }

            // check and change the height if it is valid and different
            if (newHeight != -1 && gridData.heightHint != newHeight)
            {
                gridData.heightHint = newHeight;
                hasChanged = true;
            }

            if (hasChanged)
            {
                // initializeBounds recomputes the shell's size from the updated hints, so the
                // dialog grows or shrinks to match.
                initializeBounds();
            }
        }
        catch (IOException e)
        {
            // if a parsing error occurs, just keep existing size
        }
    }

    /**
     * Processes the contents of a posted result message.
     * 
     * @param data the text body of the message.
     * @return <code>true</code> if the result was accepted, false otherwise
     */
    protected boolean processResult(String data)
    {
        // An empty body is rejected, and the dialog stays open and keeps waiting.
        if (data.length() != 0)
        {
            fResult = parseReferencesFromJson(data);
            // The return code is set before closing so callers see OK and can read getReferences.
            setReturnCode(OK);
            // Closing is posted to the display's event queue so it runs after the current browser
            // callback has returned, not while the browser is still dispatching the event.
            getParentShell().getDisplay().asyncExec(new Runnable() {
                public void run()
                {
                    close();
                }
            });
            return true;
        }
        else
        {
            return false;
        }
    }

    private Collection<OSLCReference> parseReferencesFromJson(String data)
    {
        String namespace = fPickerDescription.getResultNamespace();
        // Keys are prefixed with the picker's namespace; for namespace "oslc_cm" they are
        // "oslc_cm:results" and "oslc_cm:label", with "rdf:resource" used for the link.
        String resultsKey = namespace + ":results"; //$NON-NLS-1$
        JSONObject jsResult = null;
        try
        {
            jsResult = JSONObject.parse(new StringReader(data));
        }
        catch (IOException ex)
        {
            // On a parse error the raw data is logged, jsResult stays null, and an empty set is
            // returned.
            String message = MessageFormat.format(Messages.OSLCPickerDialog_ERROR_DIALOG_RESULT, data);
            IStatus status = new Status(IStatus.ERROR, "com.ibm.team.calm.foundation.rcp.ui", IStatus.ERROR, message, ex); //$NON-NLS-1$
            CALMFoundationRCPUIPlugin.getDefault().log(status);
        }
        if (jsResult != null)
        {
            String labelKey = namespace + ":label"; //$NON-NLS-1$
            String resourceKey = "rdf:resource"; //$NON-NLS-1$
            Object object = jsResult.get(resultsKey);

            // For oslc_rm, a result without the prefixed array is looked up again under full RDF
            // and RM URIs, and both item keys switch to their URI forms.
            if (!(object instanceof JSONArray) && "oslc_rm".equals(namespace)) //$NON-NLS-1$
            {
                // for oslc_rm, fall back to the keys without the namespace prefix
                object = jsResult.get("http://open-services.net/xmlns/rm/1.0/web/results"); //$NON-NLS-1$
                resourceKey = "http://www.w3.org/1999/02/22-rdf-syntax-ns#resource"; //$NON-NLS-1$
                labelKey = "http://www.w3.org/2000/01/rdf-schema#label"; //$NON-NLS-1$
            }
            if (object instanceof JSONArray)
            {
                JSONArray jsElements = (JSONArray) object;
                // Collected into a HashSet, so references that OSLCReference treats as equal are
                // kept only once.
                Collection<OSLCReference> result = new HashSet<OSLCReference>();

                for (Object cur : jsElements)
                {
                    // Array entries that are not JSON objects, and objects that cannot be turned
                    // into references, are skipped without stopping the loop.
                    if (cur instanceof JSONObject)
                    {
                        OSLCReference curRef = parseReferenceFromJson((JSONObject) cur, labelKey, resourceKey);
                        if (curRef != null)
                        {
                            result.add(curRef);
                        }
                    }
                }
                return result;
            }
        }
        // Returned when parsing failed or no results array was found; the set is immutable.
        return Collections.emptySet();
    }

    private OSLCReference parseReferenceFromJson(JSONObject jsObject, String labelKey, String resourceKey)
    {
        Object url = jsObject.get(resourceKey);
        Object label = jsObject.get(labelKey);
        // Both the resource and the label must be strings; otherwise the failure is logged with
        // the resource value, which may be null, and null is returned.
        if (url instanceof String && label instanceof String)
        {
            try
            {
                URI uri = new URI((String) url);
                return new OSLCReference(uri, (String) label);
            }
            catch (URISyntaxException ex)
            {
                // An unparsable resource URI is logged and yields null, so that entry is left out.
                IStatus status = new Status(IStatus.ERROR, "com.ibm.team.calm.foundation.rcp.ui", IStatus.ERROR, Messages.OSLCPickerDialog_ERROR_INVALID_URL, ex); //$NON-NLS-1$
                CALMFoundationRCPUIPlugin.getDefault().log(status);
                return null;
            }
        }
        else
        {
            String message = MessageFormat.format(Messages.OSLCPickerDialog_ERROR_CANNOT_CREATE_REFERENCE_FROM_JSON, url);
            IStatus status = new Status(IStatus.ERROR, "com.ibm.team.calm.foundation.rcp.ui", IStatus.ERROR, message, null); //$NON-NLS-1$
            CALMFoundationRCPUIPlugin.getDefault().log(status);
        }
        return null;
    }

    private static URI getURI(String uriString) throws URISyntaxException
    {
        URI uri = new URI(uriString);
        int port = uri.getPort();
        if (port == -1)
        {
            port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80; //$NON-NLS-1$
        }
        // use the default port when none is given and leave the query empty
        return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), port, uri.getPath(), "", uri.getFragment()); //$NON-NLS-1$
    }

    /**
     * Do a multi-value shallow comparison of query parameters
     * 
     * @param q1 first query
     * @param q2 second query
     * @return <code>true</code> if both queries are equivalent
     */
    private static boolean isEqualQuery(String q1, String q2)
    {
        if (q1 != null && q2 != null)
        {
            // Each map goes from a parameter name to all of its values, so repeated names such as
            // "a=1&a=2" give an array of two values.
            Map<String, String[]> m1 = UriUtil.parseQueryParameters(q1);
            Map<String, String[]> m2 = UriUtil.parseQueryParameters(q2);
            // A different number of distinct names means the queries differ.
            if (m1.size() != m2.size())
            {
                return false;
            }

            Entry<String, String[]> entry1;
            String[] values1;
            String[] values2;

            for (Iterator<Entry<String, String[]>> iter = m1.entrySet().iterator(); iter.hasNext();)
            {
                entry1 = iter.next();
                values1 = entry1.getValue();
                values2 = m2.get(entry1.getKey());

                if (values1 != null && values2 != null)
                {
                    if (values1.length != values2.length)
                    {
                        return false;
                    }

                    // sort to make sure values appear in same order for comparison
                    Arrays.sort(values1);
                    Arrays.sort(values2);
                    if (!Arrays.equals(values1, values2))
                    {
                        return false;
                    }
                }
                else
                {
                    return values1 == values2;
                }
            }
            return true;
        }
        else if (q1 == q2)
        {
            // Two null queries are equal, while a null query and a non-null one are not.
            return true;
        }
        return false;
    }

    /**
     * Compares two urls by their endpoints, using the default port when none is given.
     * 
     * @param url1 first url
     * @param url2 second url
     * @return <code>true</code> if the urls are deemed equal, <code>false</code> otherwise
     */
    private static boolean isEqualURL(String url1, String url2)
    {
        // Identical strings match at once, even if neither one parses as a URI.
        if (url1.equals(url2))
        {
            return true;
        }
        try
        {
            URI uri1 = getURI(url1);
            URI uri2 = getURI(url2);

            if (uri1.equals(uri2) && isEqualQuery(uri1.getQuery(), uri2.getQuery()))
            {
                return true;
            }
        }
        catch (URISyntaxException e)
        {
            // A string that is not a valid URI matches nothing but an identical string.
            return false;
        }
        return false;
    }
}
