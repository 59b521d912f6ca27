package com.ibm.team.workitem.web.ui.internal.module;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.jazz.util.BodyClickListener;
import com.ibm.jdojo.jazz.util.ResizeNotifier;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.repository.web.client.session.Session;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.calm.foundation.web.calmdialogs.ModuleContext;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.workitem.web.client.WorkItemUtil;
import com.ibm.team.workitem.web.ui.internal.page.WorkItemViewConfiguration;

import net.galbenia.web.opensocial.features.rpc.Rpc;

/**
 * <p>
 * This module provides access to many global browser APIs.
 * </p>
 * <p>
 * The public methods of this module are <code>static</code>.
 * </p>
 * 
 */
public class WindowContext extends DojoObject {

	
	/**
	 * Document of an iframe, exposing its URL
	 */
    public static class IFrameDocument extends Document {
        public String URL;
    }

    /**
     * Prefix of the local storage keys holding recent items
     */
	public static final String RECENT_PREFIX = "com_ibm_team_workitem_web_internal_RECENT_";
	
	/**
	 * The number of items kept for each recent category name
	 */
	public static final int RECENT_VALUES_MAX_SIZE = 5; 

    

	/**
	 * Marker that determines if we are running in the context of a Jazz Gadget
	 */
	public static boolean isGadget = false;
	private static WorkItemViewConfiguration _viewConfigSingleton;
	
	public static class UniqueReferencedArtifactUri {
        /**
         * The action that was requested to be performed.
         * 
         *   Values will include:
         *      com.ibm.team.workitem.viewWorkItem
         *      com.ibm.team.workitem.runSavedQuery 
         *      com.ibm.team.workitem.editQuery
         */
	    public String action;

	    /**
	     * identifier for a work item
	     */
	    public String id;
	    
	     /**
         * identifier for a work item
         */
        public String itemId;

        /**
         * identifier of the project area
         */
        public String projectAreaItemId;
        
        /**
         * used for query type
         */
        public String q;
        
        public String tq;
        
        /**
         * used for query type
         */
        public String ts;
        
        /**
         * used for query type
         */
        public String type;
        
        /**
         * used for query type
         */
        public String tab;
		
		/**
         * original context from which URI was generated.
         */
		public String originalContext;
	}
	
	 /**
     * Provides the properties for handleError
     */
	public static final class ParmsHandleError {
		public String summaryMessage;
		public String detailsMessage;
	}
	
	
	/**
	 * Clients can register a handler to be called when an anchor element on
	 * the document body is click
	 */
	public static interface IBodyClickHandler {
		
		/**
		 * 
		 * @param e event metadata
		 * @return the handler's result for the click
		 */
		public boolean handleBodyClick(IBodyClickHandlerEvent e);
	}
	
	
	/**
	 * The event that results from a body click
	 */
	public static class IBodyClickHandlerEvent {
		/**
		 * the window the click came from
		 */
		public Window callerWindow;
		public String target;	 //fully qualified target url of the click
	}
	
	/**
	 * A handler for window events
	 */
	public static interface WindowEventHandler {
		public void handle(Event e);
	}
	
    
	/**
	 * An object that knows how to destroy itself and cleanup resources
	 */
	public static interface IDestroyable {
		/**
		 * @param preserveDom flag to allow destruction without changing
		 * the dom.
		 */
		public void destroy(boolean preserveDom);
	}
	
	
	/**
	 * A handle that can be destroyed
	 */
	public static interface IDestroyableHandle extends IDestroyable {
		
	}
	
	
	 /**
     * A recently used item as kept in local storage
     */
	public static final class RecentItem {
		public String id;  		//repo id
		public String label;
		
		@SuppressWarnings("unused")
		public int internal_recent_rank;
	}
	
	

	/**
	 * Converts URL that uses project area oids name to location URL. 
	 * For example: converts {@code <context>/resource/itemOid/com.ibm.team.workitem.WorkItem/6825684784535552}
	 *  to {@code <context>/web/projects/JRS%20Project%201#action=com.ibm.team.workitem.viewWorkItem&itemId=6825684784535552}
	 */
	public static String _convertOidUrlToLocationUrl(String parmsUrl) {		
		//convert id resource URL to item name resource URL
		parmsUrl = _convertNameUrlToLocationUrl(parmsUrl);
		
		// If URL is not work item oid resource URL, skip the conversion
		String currentHostWithContext = WindowContext.getFrontsideURL();
        if (parmsUrl.indexOf(currentHostWithContext) != 0) {
        	return parmsUrl;
        }
        int i = parmsUrl.indexOf(OID_PART);
		if (i == -1) {
			return parmsUrl;
		}
		
		// If project area name in not available, skip the conversion
		String projectAreaName = WindowContext.getCurrentProjectAreaName();
		if (projectAreaName == null) {
			return parmsUrl;
		}
		
		String encodedProjectAreaName = BrowserEnvironment.encodeURIComponent(projectAreaName);
        String result = currentHostWithContext + "/" + WEB_PROJECTS_PART + encodedProjectAreaName;
        if (BrowserEnvironment.window.location.href.indexOf("?debug=true") != -1) {
            result += "?debug=true";
        }        
        // Get the work item ID
		String itemId = parmsUrl.substring(i + OID_PART.length() + 1, parmsUrl.length());
		
		// Construct the location URL
        result += "#action=com.ibm.team.workitem.viewWorkItem&itemId=" + itemId;		
		return result;
	}


	/**
	 * Registers handler to be called with the fully qualified target url when
	 * an element on the document body is clicked.
	 */
	public static DestroyableBodyClickHandle addBodyClickRedirectionListener(final IBodyClickHandler handler) {
		Deferred.IDeferredHandler<String> clickHandler = new Deferred.IDeferredHandler<String>() {
			public String handle(String context) {
				IBodyClickHandlerEvent event = new IBodyClickHandlerEvent();
				event.target = fullyQualifyUrl(context);
				boolean result = handler.handleBodyClick(event);
				return "" + result;
			}
		};
		DestroyableBodyClickHandle handle = new DestroyableBodyClickHandle();
		handle.clickHandle = BodyClickListener.register(clickHandler, 999);
		return handle;
	}
    
	
	/**
	 * Create an event handler that uses callerHandler and the callerOrigin
	 * for checking that messages posted by postMessage are coming from
	 * a trusted location.
	 * <p>
	 * This method uses the postMessage API if available, otherwise it falls
	 * back to handling hash changes.
	 * </p>
	 * <p>
	 * In the case of postMessage, events are only delivered to callerHandler
	 * if callerOrigin contains the event's origin.
	 * </p>
	 * <p>
	 * In the case of hash change handling, callerOrigin is ignored. The
	 * subscription is scoped by caller.
	 * </p>
	 * 
	 */
	public static IDestroyableHandle addMessageEventHandler(DojoObject caller, IEventHandler<MessageEvent> callerHandler, String callerOrigin) {
		if (WindowContext.isPostMessageAvailable()) {
			return _addPostMessageEventHandler(callerHandler, callerOrigin);
		} else {
			return _addHashMessageEventHandler(caller, callerHandler, callerOrigin);
		}
	}
	
	/**
	 * Returns true if PostMessage is available, that is when the browser is not
	 * IE or is IE newer than version 7.
	 */
	@Inline("(!dojo.isIE || dojo.isIE>7)")
	public static native boolean isPostMessageAvailable();
	
	 /**
     * Add a resize listener to be notified when the window is resized.
     */
    public static IDestroyableHandle addResizeListener(final DojoObject context, Window.IDeferredRunnable callback) {
        ResizeNotifier.ResizeNotifierParameters parms = new ResizeNotifier.ResizeNotifierParameters();
        parms.context = context;
        parms.callback = callback;
        parms.force  = true;
        
        DestroyableResizeNotifierHandle result = new DestroyableResizeNotifierHandle();
        result.resizeNotifierHandle = ResizeNotifier.register(parms);
        
        return result; 
    }
	
	
	 /**
     * Converts artifact URI to direct resource URL
     * @param artifactUri - an instance of the artifact URI
     */
	public static String convertArtifactUrlToResourceUrl(UniqueReferencedArtifactUri artifactUri) {
        String currentHostWithContext = WindowContext.getFrontsideURL();
        String result = null;
        if (WindowContext.isWorkItemArtifactUri(artifactUri)) {
            if (artifactUri.id != null) {
                result = currentHostWithContext + "/" + NAME_PART + "/" + artifactUri.id;
            } 
            else if (artifactUri.itemId != null) {
				result = currentHostWithContext + "/" + OID_PART + "/" + artifactUri.itemId;
			}
        } else if (WindowContext.isQueryArtifactUri(artifactUri)) {
            if (artifactUri.id != null) {
            	result = currentHostWithContext + "/" + OID_PART_FOR_QUERY + "/" + artifactUri.id;
            }
        }
        return result;
	}
	
	
	/**
	 * Forwards the url to the given window by posting a message carrying
	 * the frame id and the url to open.
	 */
	public static void forwardUrlToParentWindow(Window targetWindow, String targetUrl, String originUrl, String frameId) {
		String message = "frameId=" + frameId + "&openUrl=" + targetUrl;
		
		// Fall back to an empty origin when none is given
		originUrl = (originUrl == null) ? "" : originUrl; 
		postMessage(targetWindow, message, originUrl);
	}
	
	
	/**
	 * If URL starts with '#', return the full URL starting with ${context root}.
	 * <p>
	 * For example, if "#OpenQueryPage" is provided
	 * <p> 
	 * then
	 *     <code>"https://localhost:8080/jazz?debug=true#OpenQueryPage"</code> 
	 *     
	 * when the current page runs in debug mode.
	 * 
	 */
	public static String fullyQualifyUrl(String url) {
	  if (url.indexOf("#") == 0) {
		if (BrowserEnvironment.window.location.href.indexOf("?debug=true") != -1) {
			url = getFrontsideURL() + "?debug=true" + url;
		} else {
			url = getFrontsideURL() + url;
		}
	  }
	  return url;
	}
	
	
	/**
	 * Returns the URI path pointing to the application's about page 
	 */
	  public static String getApplicationAboutUri(){
		  return WindowContext.getFrontsideURL() + "/" + "application-about";
	  }
	  
	  
	 /**
	  * Public interface to the shared project area
	  */
	  public static ProcessClient.ProjectAreaDTO getCurrentProjectArea() {
	      ProcessClient.ProjectAreaDTO projectAreaDTO = (ProcessClient.ProjectAreaDTO)context.get();
	        return projectAreaDTO;
	 }


	/**
	 * Public interface to the shared project area
	 */
	public static String getCurrentProjectAreaName() {
		ProcessClient.ProjectAreaDTO projectAreaDTO = (ProcessClient.ProjectAreaDTO) context.get();
		return projectAreaDTO.name;
	}


	/**
	 * Get the root location of the server
	 * <p>
	 * For example: <code>"https://localhost:8080/jazz"</code>
	 * </p>
	 */
	public static String getFrontsideURL() {
		String url = (String) dojo.getObject("net.galbenia.ajax.BootstrapProperties.FRONTSIDE_URL");

		if (url != null) {
			return url;
		}

		return BrowserEnvironment.window.location.href;

	}
	
	/**
	 * Scopes a local storage key to the authenticated user, so that
	 * users sharing a browser do not see each other's values.
	 */
	public static String getLocalStorageId(String key) {
		String currentContributorItemId = Session.getAuthenticatedContributor().itemId;
		return currentContributorItemId + "_" + key;
	}
	
	/**
	 * Gets values from local storage. 
	 * @see setLocalStorageValue
	 */	
	@SuppressWarnings("unchecked")
	public static Object[] getLocalStorageValues(String key) {
		if (BrowserEnvironment.window.localStorage == null) {
			return new Object[0];
		}
		
		// The resetLocalStorage=true url parameter clears the local storage
		if (BrowserEnvironment.window.location.href.indexOf("resetLocalStorage=true") != -1) {
			BrowserEnvironment.window.localStorage.clear();
			return new Object[0];
		}
		
		key = getLocalStorageId(key);
		String valueString = BrowserEnvironment.window.localStorage.getItem(key);	
		if( valueString == null || valueString.length() == 0){
			return new Object[0];
		}
        Object[] result = (Object[]) dojo.fromJson(valueString);
		return (Object[])result;
	}
	
	/**
	 * Converts artifact URI to location URL
	 * @param artifactUri - an instance of the artifact URI
	 */
	public static String getLocationUrlFromArtifactUrl(UniqueReferencedArtifactUri artifactUri) {
		String projectAreaName = WindowContext.getCurrentProjectAreaName();
		if (projectAreaName == null) {
			return BrowserEnvironment.window.location.href;
		}
		
        String currentHostWithContext = WindowContext.getFrontsideURL();
        String suffix = getLocationUrlSuffixFromArtifactUrl(artifactUri, projectAreaName);
		String result = currentHostWithContext + suffix;
		return result;
	}
	
	
	/**
	 * Given an artifact URL, replaces everything from "resource/" on with the location suffix.
	 * <p> 
	 * For example: 
	 *     "http://localhost:9080/jazz/resource/itemOid/com.ibm.team.workitem.WorkItem/13451345" => "http://localhost:9080/jazz/" followed by the suffix
	 * If there is no "resource/" found in the artifactUrl, the suffix is appended to the whole artifactUrl.
	 *     
	 */
	public static String getLocationUrlFromArtifactUrlWithLocationSuffix(String artifactUrl,String locationSuffix){
		String result = "";
		String[] split = JSStrings.split(artifactUrl, RESOURCE_PART);
		if ((split.length) > 0)
			result = split[0] + locationSuffix;
		else
			result = artifactUrl;
		
		return result;
	}
		
	/**
	 * Builds the location url suffix for the artifact URI. If projectAreaName is null,
	 * the name of the current project area is used. The name is encoded with
	 * encodeURIComponent() here.
	 */
	public static String getLocationUrlSuffixFromArtifactUrl(UniqueReferencedArtifactUri artifactUri, String projectAreaName) {
		if (projectAreaName == null) {
			projectAreaName = WindowContext.getCurrentProjectAreaName();
			if (projectAreaName == null) {
				return WEB_PROJECTS_PART;
			}
		}

        String result = WEB_PROJECTS_PART + BrowserEnvironment.encodeURIComponent(projectAreaName);
        String action = artifactUri.action;
        if (action == "com.ibm.team.workitem.editQuery") {
        	action = "com.ibm.team.workitem.runSavedQuery";
        }
        result += "#action=" + action;
        if (artifactUri.id != null) {
            result += "&id=" + artifactUri.id;
        } else if (artifactUri.itemId != null) {
			result += "&itemId=" + artifactUri.itemId;
		}
		return result;
	}

	/**
	 * Given a location URL, retrieve the part starting with "web/projects/".
	 * <p> 
	 * For example: 
	 *     "http://localhost:9080/jazz/web/projects/Insurance Portal#com.ibm.team.workitem.viewWorkItem&itemId=6825684784535552" => 
	 *     	"web/projects/Insurance Portal#com.ibm.team.workitem.viewWorkItem&itemId=6825684784535552" as the output
	 *     	
	 * If "web/projects/" is not found in the location Url, the location url is returned instead.
	 *     
	 */
	public static String getLocationUrlSuffixFromLocationUrl(String locationUrl) {
		String result = "";
		String[] split = JSStrings.split(locationUrl, WEB_PROJECTS_PART);
		if ((split.length) > 1)
			result = WEB_PROJECTS_PART + split[1];
		else
			result = locationUrl;
		
		return result;
	}
	
	/**
	 * Returns the current <code>window.onbeforeunload</code> handler.
	 */
	@Inline("window.onbeforeunload")
	public static native ModuleContext getOnBeforeUnload();
	
	   
    public static String getRecentId(String itemId)
	{
		return RECENT_PREFIX + itemId;
	}
    
	/**
	 * This method returns the array of Recent items for the given category name. If it does not exist, an empty array is returned
	 * @param itemId an item ID
	 * @return An array of item IDs
	 */
    public static Object[] getRecentItems(String itemId){
    	String recentId = getRecentId(itemId);
    	Object[] recentItems = getLocalStorageValues(recentId);
    	return recentItems;
    }

	/**
	 * By setting a spans text content to a text string the browser will
	 * automatically escape the text in such a way as to preserve the characters 
	 * from an html perspective preventing an XSS injection attack. 
	 */
	public static String getSafeText(String text) {
		HTMLElement span = (HTMLElement) BrowserEnvironment.window.document.createElement("span");
		span.appendChild(BrowserEnvironment.window.document.createTextNode(text));
     	return span.innerHTML;
	}

	/**
	 * Get the document and iframe element scroll points
	 */
    public static WorkItemUtil.ScrollPoint getScrollPoint() {
    	return WorkItemUtil.getScrollPoint();
    }


	/**
	 * Read the unique referenced artifact identifier from the location hash or the given uri
	 */
	public static UniqueReferencedArtifactUri getUniqueReferencedArtifactUri(String fullUriString) {
	    String context;
	    if(fullUriString == null)
		    context = BrowserEnvironment.window.location.hash;
	    else{
	    	int index =fullUriString.indexOf("#");
	        context = fullUriString.substring(index);
	    }
	    context = JSStrings.replace(context, new JSRegExp("#"), "");
	    UniqueReferencedArtifactUri result =(UniqueReferencedArtifactUri) dojo.queryToObject(context);

	    return result;
	}
	
	/**
	 * @param parms
	 * @return false
	 */
	public static boolean handleError(ParmsHandleError parms) {	
		BrowserEnvironment.window.alert(parms.summaryMessage + ". " + parms.detailsMessage);
		return false;
	}
	
	
	
	/**
	 * Returns true if the action of the URI runs or edits a saved query.
	 * 
	 * @return boolean
	 */
	public static boolean isQueryArtifactUri(UniqueReferencedArtifactUri uriObject) {
		String action = uriObject.action;
		if(action == "com.ibm.team.workitem.runSavedQuery" || action == "com.ibm.team.workitem.editQuery") {
			return true;
		}
		return false;
	}
	

	/**
	 * Returns true if it is a single work item page
	 * 
	 * @return boolean
	 */
	public static boolean isWorkItemArtifactUri(
	        UniqueReferencedArtifactUri uriObject) {
		if(uriObject.action == "com.ibm.team.workitem.viewWorkItem") {
			return true;
		}
		return false;
	}

	/**
	 * Posts a string on the message queue using postMessage;
	 * <p>
	 * This method is marked ({@link Inline}), so callers can sometimes inline the call for performance.
	 * </p>
	 */
	@Inline("var win=${aWindow};win.postMessage(${data}, ${origin})")
	private static native void nativePostMessage(Window aWindow, String data, String origin);
	
	/**
	 * Posts a string on the message queue using postMessage.  If postMessage is not available, then
	 * the top window is sent to callerOrigin with the data as hash.
	 */
	public static void postMessage(Window targetWindow, String data, String callerOrigin) {
		if (WindowContext.isPostMessageAvailable()) {
			data = (data != null) ? data : ""; 
			callerOrigin = (callerOrigin != null) ? callerOrigin : ""; 
			nativePostMessage(targetWindow, data, callerOrigin);
		} else {
		      Console.debug("Post Message Not available");
			String currentHash = callerOrigin.indexOf("#") == (callerOrigin.length() - 1) ? "" : "#";
			BrowserEnvironment.window.top.location.replace(callerOrigin + currentHash + data);
		}
	}

	/**
	 * Publishes the given value on the "/dojo/hashchange" topic
	 * @param parm the value to publish
	 */
	public static void publishHashChange(String parm) {
		dojo.publish("/dojo/hashchange", new String[] {parm});
	}
	
	/**
	 * This method replaces the window location by doing navigation in an appropriate manner,
	 * including consideration of gadget context
	 * @param targetUrl The URL to navigate to
	 */
	public static void replaceWindowLocation(String targetUrl) {
		setWindowLocation3(WindowContext.isGadget, false, targetUrl, null, null, true);			
	}
	

	/**
	 * Send an Rpc request to the gadget container to pass on to the specified 
	 * remote service.
	 *  @param remoteServiceName the name of the remote service to invoke
	 *  @param callback a component function to post the response to, or null
	 *  @param var_args any number of Object arguments to be passed to the service
	 */
	public static void rpcCallToContainer(String remoteServiceName, Object callback, Object var_args1, Object var_args2, Object var_args3) {
		Rpc.call("", remoteServiceName, callback, var_args1, var_args2, var_args3);
	}
	
	
	public static void rpcCallToGadget(String targetGadgetId, String remoteServiceName, Object callback, Object var_args1, Object var_args2, Object var_args3) {
		Rpc.call(targetGadgetId, remoteServiceName, callback, var_args1, var_args2, var_args3);
	}
	

	/**
	 * Dispatches a navigate request to the parent container. If the container
	 * returns a url, the window navigates to it. Fails gracefully, always returning true.
	  */
	public static boolean rpcNavigateTo(String parmsUrl) {
		//Fail gracefully and return true if unable to make the 
		//rpc call
		try {
			Rpc.IRpcCallback onReturnCallback = new Rpc.IRpcCallback() {
				public Object run(String url, String ignore) {
					if (url != null) {
						BrowserEnvironment.window.location.href = url;
					}
					return null;
				}
			};
			parmsUrl = _convertOidUrlToLocationUrl(parmsUrl);
			
			rpcCallToContainer("com_ibm_team_workitem_rpc_requestNavigateToWithVeto", onReturnCallback, parmsUrl, null, null);
		} catch (JavaScriptException e1) {
			Console.log("gadgets.rpc call failed: requestNavigateTo from WorkItemGadget");
		}
		return true;

	}


	/**
	 * Send the new title to the gadget container.
	 */
	public static void rpcSetTitle(String title) {
		try {
			rpcCallToContainer("set_title", null, title, null, null);
		} catch (JavaScriptException e) {
			Console.log("[WindowContext] gadgets.rpc call failed: set_title from WorkItemGadget");
		}
	}
	
	/**
	 * Allows Bricklets to store values on the local device, scoped to the authenticated user.
	 * See http://www.w3.org/TR/webstorage/
	 */
	public static void setLocalStorageValue( String key, String value) {
		if (BrowserEnvironment.window.localStorage == null) {
			return;
		}
		
		// The resetLocalStorage=true url parameter clears the local storage
		if (BrowserEnvironment.window.location.href.indexOf("resetLocalStorage=true") != -1) {
			BrowserEnvironment.window.localStorage.clear();
			return;
		}
		
		key = getLocalStorageId(key);
		BrowserEnvironment.window.localStorage.setItem(key, value);
	}
	
	/**
	 * Sets the return value of the current window event.
	 * <p>
	 * This method is marked ({@link Inline}), so callers can sometimes inline the call for performance.
	 * </p>
	 */
	@Inline("(window.event.returnValue= ${value})")
	public static native void setWindowEventReturnValue(String value);
	
	
	
	
	/**
	 * This method sets the window location by doing navigation in an appropriate manner,
	 * including consideration of gadget context
	 * @param isGadget Flag indicating Gadget context, which navigates through the gadget container
	 * @param isFramed Flag indicating if the page is framed, which forwards the url to the parent window
	 * @param targetUrl The URL to navigate to
	 * @param originUrl In the case of framed, used to specify that the parent is receiving the message from this particular origin
	 */
	public static void setWindowLocation(boolean isGadget, boolean isFramed, String targetUrl, String originUrl, String frameId) {
		setWindowLocation3(isGadget, isFramed, targetUrl, originUrl, frameId, false);
	}
	
	/**
	 * This method sets the window location by doing navigation in an appropriate manner,
	 * including consideration of gadget context
	 * @param targetUrl The URL to navigate to
	 */
	public static void setWindowLocation2(String targetUrl) {
		setWindowLocation3(WindowContext.isGadget, false, targetUrl, null, null, false);			
	}
	
	/**
	 * This method sets the window location by doing navigation in an appropriate manner,
	 * including consideration of gadget context
	 * @param isGadget Flag indicating Gadget context, which navigates through the gadget container
	 * @param isFramed Flag indicating if the page is framed, which forwards the url to the parent window
	 * @param targetUrl The URL to navigate to
	 * @param originUrl In the case of framed, used to specify that the parent is receiving the message from this particular origin
	 * @param isReplace true to replace the current location instead of navigating to the new one
	 */
	public static void setWindowLocation3(boolean isGadget, boolean isFramed, String targetUrl, String originUrl, String frameId, boolean isReplace) {
		if (isGadget) {
			WindowContext.rpcNavigateTo(targetUrl);
		} else if (isFramed) {
			targetUrl = fullyQualifyUrl(targetUrl);
			forwardUrlToParentWindow(windowParent(), targetUrl, originUrl, frameId);
		} else {
			// If PW allows this navigation, set the window location.
		    // If PW vetoes this navigation, nothing is done here. 
			if (!PlatformUI.getWorkbench().shouldVetoNavigation(targetUrl)) {           
                if (!isReplace){
                    BrowserEnvironment.window.location.href = targetUrl;
                }else{
                    BrowserEnvironment.window.location.replace(targetUrl);
                }
            }
		}		
	}


	
	/**
	 *  Register a listener for location hash changes, scoped to the caller
	 *  componentx.
	 */
	public static DestroyableSubscribeHandle subscribeToHashChange(DojoObject caller, dojo.ITopicListener callback) {
		DestroyableSubscribeHandle result = new DestroyableSubscribeHandle();
		result.subscribeHandle = dojo.subscribe("/dojo/hashchange", caller, callback);
		return result;
	}	


	/**
	 * Touches the corresponding recent item id in local storage with the new item. 
	 * @param itemId  an item id
	 * @param newItem a web representation of an item
	 */
	public static void touchRecentItem(String itemId, Object newItem){
		Object[] recentItems = getRecentItems(itemId);
		Object[] noDuplicateRecentValues = new Object[0];
		for (int i = 0; i < recentItems.length; i++) {
            if (((RecentItem)recentItems[i]) != newItem) {
            	JSArrays.push(noDuplicateRecentValues,recentItems[i]);            	
            } 
		}
		recentItems = new Object[0];
		if (noDuplicateRecentValues.length >= RECENT_VALUES_MAX_SIZE) {
			for (int i = 0; i < noDuplicateRecentValues.length - 1; i++) {
				JSArrays.push(recentItems,noDuplicateRecentValues[i]);            	
            } 
		} else {
			recentItems = noDuplicateRecentValues;
		}
		itemId = getRecentId(itemId);
		JSArrays.splice(recentItems, 0, 0, newItem);			
		String recentItemsString = dojo.toJson(recentItems, false);
		setLocalStorageValue(itemId, recentItemsString);
	}
	
	
	/**
	 * Returns the parent window, or the window itself if there is no parent.
	 * <p>
	 * This method is marked ({@link Inline}), so callers can sometimes inline the call for performance.
	 * </p>
	 */
	@Inline("(window.parent || window)")
	public static native Window windowParent();
	
	public static class DestroyableConnectHandle extends DojoObject implements IDestroyableHandle {
		public ConnectHandle connectHandle;

		public void destroy(boolean preserveDom) {
			if (this.connectHandle != null) {
				dojo.disconnect(this.connectHandle);
			}
		}
	}
	
	/**
	 * 
	 * Make sure the caller's origin is from a certain origin.
	 * @return true if allowed
	 */
	private static boolean _checkOrigin(String fragment, String origin) {
	      if (fragment == null || fragment.length() == 0 || fragment == "null" || origin == null) {
	      	return false;
	      }
	      int index = origin.indexOf(fragment);
	      while (index != -1) {
	      	if (!_isOriginChar(origin, index - 1) && !_isOriginChar(origin, index + fragment.length())) {
	      		return true;
	      	}
	      	index = origin.indexOf(fragment, index + 1);
	      }
		return false;
		}

	/**
	 * Returns true if the character at index is one that can continue a
	 * scheme, host or port, so that a match ending or starting there is
	 * only part of a longer origin.
	 */
	private static boolean _isOriginChar(String text, int index) {
		if (index < 0 || index >= text.length()) {
			return false;
		}
		String originChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.-_:+";
		return originChars.indexOf(text.substring(index, index + 1)) != -1;
	}
		
	public static class DestroyableSubscribeHandle extends DojoObject implements IDestroyableHandle {
		public dojo.SubscribeHandle subscribeHandle;

		public void destroy(boolean preserveDom) {
			if (this.subscribeHandle != null) {
				dojo.unsubscribe(this.subscribeHandle);
			}
		}
	}
	
	public static class MessageEvent extends Event {
		public String data;
		public String lateEventId;
		
		public String origin; //The origin of the event.
		
		public String [] ports;
		
		/**
		 * The source of the event.
		 */
		public Window source;
		
	}
		

	public static class DestroyableBodyClickHandle extends DojoObject implements IDestroyableHandle {
		public BodyClickListener.BodyClickListenerHandle clickHandle;

		public void destroy(boolean preserveDom) {
			if (this.clickHandle != null) {
				BodyClickListener.unregister(this.clickHandle);
			}
		}
	}
	
	public static class DestroyableResizeNotifierHandle extends DojoObject implements IDestroyableHandle {
		public String resizeNotifierHandle;

		public void destroy(boolean preserveDom) {
			if (this.resizeNotifierHandle != null) {
				ResizeNotifier.unregister(this.resizeNotifierHandle);
			}
		}
	}
	
	
	private static String _convertNameUrlToLocationUrl(String parmsUrl) {
		String currentHostWithContext = WindowContext.getFrontsideURL();
        if (parmsUrl.indexOf(currentHostWithContext) != 0) {
        	return parmsUrl;
        }
        int i = parmsUrl.indexOf(NAME_PART);
		if (i == -1) {
			return parmsUrl;
		}
		
		String projectAreaName = WindowContext.getCurrentProjectAreaName();
		if (projectAreaName == null) {
			return parmsUrl;
		}
		
        String result = currentHostWithContext + "/" + WEB_PROJECTS_PART + BrowserEnvironment.encodeURIComponent(projectAreaName);
        if (BrowserEnvironment.window.location.href.indexOf("?debug=true") != -1) {
            result += "?debug=true";
        }
		
        String id = parmsUrl.substring(i + NAME_PART.length() + 1, parmsUrl.length());
		
        result += "#action=com.ibm.team.workitem.viewWorkItem&id=" + id;
		
		return result;
	}
	
	private static IDestroyableHandle _addHashMessageEventHandler(final DojoObject caller, final IEventHandler<MessageEvent> callerHandler,final String callerOrigin) {
		dojo.ITopicListener hashChangeHandler = new dojo.ITopicListener() {
			public void topicInvoked(Object... args) {
				MessageEvent event = new MessageEvent();
				event.data = BrowserEnvironment.window.location.hash;
				callerHandler.handle(event);
			}
		};

		return subscribeToHashChange(caller, hashChangeHandler);
	}
	
	private static IDestroyableHandle _addPostMessageEventHandler(final IEventHandler<MessageEvent> callerHandler,final String callerOrigin) {
		DestroyableConnectHandle result = new DestroyableConnectHandle();
		IEventHandler<Event> localHandler = new IEventHandler<Event>(){
			public void handle(Event e) {
				MessageEvent me = (MessageEvent) e;
				if(!_checkOrigin(me.origin, callerOrigin)) {
					BrowserEnvironment.window.alert("WindowContext event cancelled because of origin mismatch. Data: " + me.data + " origin:" + me.origin);
					return;
				}
				callerHandler.handle(me);
			}
			
		};
		result.connectHandle = dojo.connect(BrowserEnvironment.window, "message", localHandler);
		return result;
	}
	
	private static final String NAME_PART = "resource/itemName/com.ibm.team.workitem.WorkItem";
	private static final String OID_PART = "resource/itemOid/com.ibm.team.workitem.WorkItem";
	private static final String OID_PART_FOR_QUERY = "resource/itemOid/com.ibm.team.workitem.query.QueryDescriptor";
    private static final String RESOURCE_PART = "resource/";
    private static final String WEB_PROJECTS_PART = "web/projects/";

}
