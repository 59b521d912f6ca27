/*
 * Shows a server page for picking or creating a work item inside a modal SWT shell with an
 * embedded browser, and records the location of the item the page returns. open() calls create(),
 * which builds the page URL from decoded properties, installs the cookies and loads the page, then
 * centers the shell and runs an event loop until the shell is disposed. The page and this class
 * talk through window.name: it is set to a return URL once the page loads, and when the browser
 * reaches that URL the JSON left in window.name goes to processResult, which stores the result and
 * closes the shell. Callers call open() first and then getSelectedWorkItemNamedLocation().
 */
package com.ibm.team.workitem.capture.internal;

import com.ibm.team.workitem.capture.internal.json.JSONArray;
import com.ibm.team.workitem.capture.internal.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class RemoteItemDialog {
	
	static final String WI_PICKER_DIALOG = "_ajax-modules/com.ibm.team.workitem.WIPicker"; //$NON-NLS-1$
	static final String WI_CREATOR_DIALOG = "_ajax-modules/com.ibm.team.workitem.WICreationDialog"; //$NON-NLS-1$
	static final String WI_PROJECT_AREA_PARAM = "?projectAreaId="; //$NON-NLS-1$
	static final String DC_TITLE_PARAM = "&dc%3Aname="; //$NON-NLS-1$
	static final String DC_DESCRIPTION_PARAM = "&dc%3Adescription="; //$NON-NLS-1$
	private static final String RDF_RESOURCE = "rdf:resource"; //$NON-NLS-1$
	private static final String OSLC_CM_RESULTS = "oslc_cm:results"; //$NON-NLS-1$
	private static final String OSLC_WINDOW_NAME_1_0 = "#oslc-windowName-1.0"; //$NON-NLS-1$
	private static final String PROTOCOL = "comBrowser://"; //$NON-NLS-1$

	enum Mode {PICK_WORKITEM, CREATE_WORKITEM};
	private final String fTitle;
	private final Point fSize;
	private final Mode fMode;
	private final Shell fParent;
	/**
	 * Set only by processResult, from the rdf:resource of a single result; stays null on cancel.
	 */
	private String fWorkItemLocation;
	private Shell fBrowserShell;
	/**
	 * Stays CANCEL unless a parsed response holds exactly one entry under oslc_cm:results.
	 */
	private int fReturnCode = SWT.CANCEL;
	/**
	 * Holds a JSON parse failure so that getSelectedWorkItemNamedLocation can rethrow it after the
	 * dialog has closed.
	 */
	private IOException fException;

	RemoteItemDialog(Shell parent, String title, Point size, Mode mode) {
		fParent = parent;
		fTitle = title;
		fSize = size;
		fMode = mode;
	}
	
	int open() {
		create();
		// create() builds no shell when required properties are missing
		if (fBrowserShell == null) {
			return fReturnCode;
		}
		fBrowserShell.open();
		Point size = fBrowserShell.getSize();
		Rectangle monitorArea = fBrowserShell.getMonitor().getClientArea();
		// Centers the shell on its monitor's client area; for example, an area at x=0 that is 1920
		// wide and a shell 800 wide give locX = 960 - 400 + 0 = 560.
		int locX = ((monitorArea.width / 2) - (size.x / 2)) + monitorArea.x;
		int locY = ((monitorArea.height / 2) - (size.y / 2)) + monitorArea.y;
		fBrowserShell.setLocation(locX, locY);
		runEventLoop(fBrowserShell);
		return fReturnCode;
	}
	
	private void create() {
		String repoUrl = Base64.getDecodedSystemProperty(CaptureUploader.PROPERTY_REPOSITORY_URL);
		String projectAreaId = Base64.getDecodedSystemProperty(CaptureUploader.PROPERTY_PROJECT_ID);
		String dcTitle = Base64.getDecodedSystemProperty(CaptureUploader.PROPERTY_DC_TITLE);
		String dcDescription = Base64.getDecodedSystemProperty(CaptureUploader.PROPERTY_DC_DESCRIPTION);
		String cookies = Base64.getDecodedSystemProperty(CaptureUploader.PROPERTY_COOKIES_ID);
		// Without any one of these, no shell is built and open() returns CANCEL.
		if(repoUrl == null || projectAreaId == null || cookies == null) {
			return;
		}
		if (!repoUrl.endsWith("/")) { //$NON-NLS-1$
			repoUrl += "/"; //$NON-NLS-1$
		}

		String url;
		if(fMode == Mode.PICK_WORKITEM) {
			url = repoUrl + WI_PICKER_DIALOG + WI_PROJECT_AREA_PARAM + projectAreaId + OSLC_WINDOW_NAME_1_0;
		} else {
			// The title and description values are appended as they come, and the window-name
			// fragment is added last so that it ends the URL in both modes.
			url = repoUrl + WI_CREATOR_DIALOG + WI_PROJECT_AREA_PARAM + projectAreaId;
			if (dcTitle != null && dcTitle.length() != 0) {
				url+=DC_TITLE_PARAM + dcTitle;
			}
			if(dcDescription != null && dcDescription.length() != 0) {
				url+=DC_DESCRIPTION_PARAM + dcDescription;
			}
			url+=OSLC_WINDOW_NAME_1_0;
		}
		final String requestURL = url;
		// The return location differs from the request URL only in its fragment, e.g.
		// "...#oslc-windowName-1.0-return-location", so isEqualURL can tell the two apart.
		final String returnURL = requestURL + "-return-location";
		
		fBrowserShell = new Shell(fParent, SWT.APPLICATION_MODAL | SWT.MAX | SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.RESIZE);
		fBrowserShell.setText(fTitle);
        fBrowserShell.setImages(fParent.getImages());
		fBrowserShell.setLayout(new FillLayout());
		// computeTrim turns the wanted client size fSize into the outer shell size, including
		// borders and title bar.
		Rectangle trim = fBrowserShell.computeTrim(0, 0, fSize.x, fSize.y);
		fBrowserShell.setSize(trim.width, trim.height);
		
        final Browser browser = new Browser(fBrowserShell, SWT.NONE);
        browser.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Closing the shell ends runEventLoop, leaving fReturnCode at CANCEL.
				if(e.character == SWT.ESC) {
					fBrowserShell.close();
				}
			}
        });
        browser.addLocationListener(new LocationListener() {
        
        	public void changed(LocationEvent event) {
        		// Once the requested page has loaded, its scrollbars are hidden and window.name is
        		// set to the return URL, which the page can later navigate to.
        		if (isEqualURL(event.location, requestURL)) {
        			browser.execute("document.getElementsByTagName('body')[0].style.overflow='hidden'");
        			setWindowName(returnURL);
        		}
       		
        		if (isEqualURL(event.location, returnURL)) {
        			String result = getWindowName();
        			processResult(result, event);
        		}
        	}

        	// The return location is checked both before and after navigation; processResult
        	// clears event.doit, which here stops the browser from loading that location.
        	public void changing(LocationEvent event) {
        		if (isEqualURL(event.location, returnURL)) {
            		String result = getWindowName();
        			processResult(result, event);
        		}
        	}
        	
        	private void setWindowName(String newLocation) {
        		// The location is placed inside single quotes in the script.
        		String command = "window.name= '" + newLocation + "';";
        		browser.execute(command);
        	}
        	
        	// Reads window.name by copying it, prefixed with PROTOCOL, into window.status and
        	// catching the status text; this relies on the status event arriving during execute,
        	// because the listener is removed right after.
        	private String getWindowName() {
        		StatusTextListenerImpl listener = new StatusTextListenerImpl();
        		browser.addStatusTextListener(listener);
        		try {
        			String command = "window.status= '" + PROTOCOL + "' + window.name;";
        			browser.execute(command);
        			return listener.result;
        		} finally {
        			browser.removeStatusTextListener(listener);
        		}
        	}
        
        	class StatusTextListenerImpl implements StatusTextListener {
        		public String result;
        		public void changed(StatusTextEvent event) {
        			String text = event.text;
        			result = text.startsWith(PROTOCOL) ? text.substring(PROTOCOL.length()) : null;
        		}
        	}
   
        });

        // A cookie string such as "a=1; b=2" becomes "a=1" and "b=2", each set for the repository
        // URL before the page loads.
        String[] cookieValues = cookies.split(Pattern.quote("; ")); //$NON-NLS-1$
        for(String cookieValue : cookieValues) {
        	Browser.setCookie(cookieValue, repoUrl);
        }
        browser.setUrl(requestURL);
	}

	/**
	 * A null result is ignored and leaves the shell open; a parse failure is stored in fException
	 * and also leaves it open.
	 */
	private void processResult(String result, LocationEvent event) {
		if(result != null) {
			try {
				JSONObject response = JSONObject.parse(new StringReader(result));
				// Any response that parses stops the navigation and closes the shell, but only
				// exactly one result gives OK; that result may still lack rdf:resource, giving OK
				// with a null location.
				if (response.containsKey(OSLC_CM_RESULTS)) {
					Object results = response.get(OSLC_CM_RESULTS);
					if (results instanceof JSONArray) {
						JSONArray resultObj = (JSONArray) results;
						if (resultObj.size() == 1) {
								JSONObject wiObj = (JSONObject) resultObj.get(0);
								if (wiObj.containsKey(RDF_RESOURCE)) {
									fWorkItemLocation = (String)wiObj.get(RDF_RESOURCE);
								}
							fReturnCode = SWT.OK;
						}
					}
				}
				event.doit = false;
				// The close is deferred with asyncExec so that it runs after the browser callback
				// has returned.
				fBrowserShell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						fBrowserShell.close();
					}
				});
			} catch (IOException e) {
				fException = e;
			}
		}
	}
	
	/**
	 * A stored parse failure is thrown in place of a location; the method returns null when
	 * nothing was selected.
	 */
	String getSelectedWorkItemNamedLocation() throws IOException {
		if(fException != null) {
			throw fException;
		}
		return fWorkItemLocation;
	}

    /**
     * Dispatches events until the shell is disposed; anything thrown while dispatching is dropped
     * and the loop goes on, and display.update() then flushes pending paints.
     */
    private void runEventLoop(Shell loopShell) {
        //Use the display provided by the shell if possible
        Display display;
        if (loopShell == null) {
            display = Display.getCurrent();
        } else {
            display = loopShell.getDisplay();
        }
        while (true) {
            try {
                if (loopShell != null && !loopShell.isDisposed() ) {
                    if (!display.readAndDispatch()) display.sleep();
                } else {
                    break;
                }
            } catch (Throwable e) {
                continue;
            }
        }
        display.update();
    }

    /* Adds the scheme's default port when none is given, so that a URI with an implicit
    * default port and one with the same port given explicitly compare as equal.
    */
   private static URI getURI(String uriString) throws URISyntaxException {
       URI uri = new URI(uriString);
       if (uri.getPort() == -1) {
           int port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80; //$NON-NLS-1$
           return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), port,
                   uri.getPath(), uri.getQuery(), uri.getFragment());
       }
       return uri;
   }

   private static boolean isEqualURL(String url1, String url2) {
       // Identical strings match without parsing; if either string cannot be parsed as a URI,
       // different strings never match.
       if (url1.equals(url2)) return true;
       try {
           return getURI(url1).equals(getURI(url2));
       } catch (URISyntaxException e) {
           return false;
       }

   }
	
}
