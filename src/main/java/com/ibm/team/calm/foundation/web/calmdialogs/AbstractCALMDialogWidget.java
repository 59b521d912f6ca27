/*
 * Reads the dialog arguments from the page's query string, resolves the requested project area
 * through CalmDialogContext, and hands it to a subclass to build the dialog content. The
 * constructor parses the arguments. postCreate shows a loading message and starts the asynchronous
 * lookup. On success _openDialog runs; otherwise _handleError alerts and closes. Subclasses swap
 * the loading message for their content with _setContentWidget and finish with _close, which packs
 * the picked items into JSON and sends it through the RemoteChooserResponder; updateSize uses the
 * same responder for resize requests.
 */
package com.ibm.team.calm.foundation.web.calmdialogs;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.jazz.ajax.BootstrapProperties;
import com.ibm.jdojo.jazz.ui.RemoteChooserResponder;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.calm.foundation.web.internal.calmdialogs.CalmDialogContext;

/**
 * Base class for dialog widgets that resolve a project area from the page arguments
 * and send the selected items back through a remote chooser responder.
 *
 */
public abstract class AbstractCALMDialogWidget extends _Widget implements _Templated {
	
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.calm.foundation.web", "calmdialogs/templates/AbstractCALMDialogWidget.html");
	
	/**
	 * Query-string arguments keyed by parameter name; _initializeContext reads projectAreaName and
	 * projectAreaId from it.
	 */
	protected JSMap<String> _dialogArguments;
	
	private HTMLElement _loadingMessage;
	
	/**
	 * Not assigned in this class; _setContentWidget moves _loadingMessage out of this node, so the
	 * loading message must be its child by then.
	 */
	private HTMLElement _itemPickerNode;
	
	private RemoteChooserResponder _responder;
	
	
	public AbstractCALMDialogWidget() {
		super();

		// The leading '?' is stripped so that queryToObject sees only the name=value pairs.
		String searchString= JSStrings.replace(
				BrowserEnvironment.window.location.search,
				new JSRegExp("^\\?"), //$NON-NLS-1$
				""); //$NON-NLS-1$
		
		// In a query string '+' means a space, and as '%20' it decodes to one, e.g.
		// 'projectAreaName=My+Area' yields 'My Area'.
		searchString= JSStrings.replace(searchString,"+","%20"); //$NON-NLS-1$ //$NON-NLS-2$
		
		_dialogArguments= (JSMap<String>) dojo.queryToObject(searchString);
		
		_responder= new RemoteChooserResponder();
	}

	public void postCreate() {
		super.postCreate();
		
        HTMLElement body = dojo.body();
        dojo.style(body, CSSAttributeName.MIN_WIDTH, "200px"); //$NON-NLS-1$ 
        dojo.style(body, CSSAttributeName.BACKGROUND, "none"); //$NON-NLS-1$ 
        
        parser.replaceChildren(_loadingMessage, BrowserEnvironment.window.document.createTextNode("Loading..."));
        
		// Started after the loading text is set, so that text shows while the asynchronous lookup
		// runs.
		_initializeContext();
	}

	
	private void _initializeContext() {
		final String name= (String) _dialogArguments.get("projectAreaName"); //$NON-NLS-1$
		final String itemId= (String) _dialogArguments.get("projectAreaId"); //$NON-NLS-1$
		
		CalmDialogContext.initialize(itemId, name).then(new Promise.IDeferredHandler<Object[]>() {
			public Object[] handle(Object[] object){
			
				// The first element of the resolved array is the project area, or null when none
				// matched.
				ProcessClient.ProjectAreaDTO pa= (ProcessClient.ProjectAreaDTO) object[0];
				
				if(pa == null) {
					// The name is preferred in the message; with no name, an id of '_x1' gives "No
					// project area '_x1' found."
					String msg= JSStrings.substitute("No project area '${0}' found.", name != null ? name : itemId); //$NON-NLS-1$
					_handleError(msg);
					return object;
				}
				
				// open dialog
				_openDialog(pa);

				return object;
				}
			}
		)
		.otherwise(new Promise.IDeferredHandler<JSError>() {
			// Runs when the promise from CalmDialogContext.initialize rejects; the error is
			// returned unchanged.
			public JSError handle(JSError object) {
					_handleError("Can not initialize context. Can not evaluate contributors or project areas");
					return object;
				}
			}
		);
		
	}
	
	/**
	 * Contributor has been authenticated/ project areas retrieved and 
	 * we have found a valid project area
	 *  
	 * @param pa
	 */
	protected void _openDialog(ProcessClient.ProjectAreaDTO pa) {
		assert false : "_openDialog must be implemented by sub classes";
	}
	
	/**
	 * An initialization error occurred. 
	 * @param msg
	 */
	protected void _handleError(String msg) {
		// After the alert, _close with a null result array sends an empty result list back through
		// the responder.
		BrowserEnvironment.window.alert(msg);
		_close(null, null);
	}
	

	protected void _setContentWidget(HTMLElement domNode) {
		// Works only once: after the first call the loading message is no longer a child, and
		// removeChild throws.
		_itemPickerNode.removeChild(_loadingMessage);
		_itemPickerNode.appendChild(domNode);
	}
	
	protected int _getHeight() {
		return _itemPickerNode.clientHeight;
	}

	/**
	 * Returns the namespace prefix for the return values when the OSLC core protocol is not used.
	 * @return {String} namespace
	 */
	protected abstract String _getReturnNamespace();
	
	
	public static class PickerResult {
		public String url;
		public String summary;
	}
	
	/**
	 * Return true if this is windowName-1.0 or postMessage-1.0
	 * 
	 * @return
	 */
	private boolean isOSLCCoreProtocol() {
		String protocol= BrowserEnvironment.window.location.hash;
		
		// Only these two exact hash values select the core protocol; any other hash, including an
		// empty one, uses the subclass namespace.
		if (!"#oslc-core-windowName-1.0".equals(protocol) && !"#oslc-core-postMessage-1.0".equals(protocol)) {
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * Bundle return value of selector dialog into return URI.
	 * 
	 * @param resultArray
	 * @param returnMessage
	 */
	protected void _close(PickerResult[] resultArray, String returnMessage) {
		
		// Stays empty when resultArray is null, as it is when called from _handleError.
		Object[] newItems= new Object[0];
		
		boolean isOSLCCore= isOSLCCoreProtocol();
		
		String returnNamespace= isOSLCCore ? "oslc" : _getReturnNamespace();
		
		if (resultArray != null) {
			for (int i= 0; i < resultArray.length; i++) {
				PickerResult item= resultArray[i];
				JSMap<Object> newItem= new JSMap<Object>();
				
				newItem.put("rdf:resource", item.url); //$NON-NLS-1$
				// With namespace 'x', each item becomes {'rdf:resource': url, 'x:label': summary};
				// in core mode the prefix is 'oslc'.
				newItem.put(returnNamespace + ":label", item.summary); //$NON-NLS-1$
				
				JSArrays.push(newItems, newItem);
			}
		}
		
		JSMap<Object> response= new JSMap<Object>();
		// A core protocol response carries only 'oslc:results'; the message key is added only
		// under the subclass namespace.
		if (!isOSLCCore) {
			response.put(returnNamespace + ":message", returnMessage); //$NON-NLS-1$
		}
		response.put(returnNamespace + ":results", newItems); //$NON-NLS-1$
		
		_responder.sendResponse(dojo.toJson(response, false));
	}


	protected void updateSize( String width, String height) {
		_responder.sendResize(width, height);
	}
	
	 protected String getApplicationURL(){
		 String url= BootstrapProperties.FRONTSIDE_URL;
		 // Without a configured front-side URL, the address is built from the current page's
		 // protocol and host plus the Ajax context root.
		 if (url == null) {		         
			 url= BrowserEnvironment.window.location.protocol + "//" + BrowserEnvironment.window.location.host + Ajax.contextRoot();
		 }
		 // Ensures a single trailing '/', so a context root like '/ccm' becomes '/ccm/'; an empty
		 // string is returned as is.
		 if (url.length() > 0 && url.charAt(url.length() - 1) != '/') {
		        url+= '/';
		 }
		 return url; 
	 }

}
