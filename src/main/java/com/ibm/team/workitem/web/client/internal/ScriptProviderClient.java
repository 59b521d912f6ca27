/*
 * Loads, per project area, the provider scripts served by the script provider REST service and
 * evaluates them in the page. Callers go through the shared INSTANCE, which keeps one Deferred per
 * project area id. Repeated calls get back that same Deferred, so each area is requested at most
 * once, even after a failure. The response is a single text body of scripts joined by a fixed
 * delimiter; each script is evaluated separately, and the Deferred resolves once all of them have
 * been tried.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.IoArgs;
import com.ibm.jdojo.base.IoCallbackArgs;
import com.ibm.jdojo.base.XhrArgs;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.jazz.web.client.Xhr;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;

public class ScriptProviderClient extends DojoObject {
    public static ScriptProviderClient INSTANCE = new ScriptProviderClient();

    public static Deferred<Void> fetchProviderScripts(String projectAreaId) {
        return INSTANCE._doFetchProviderScripts(projectAreaId);
    }

    /**project area id -> Deferred<Void> */
    private JSMap<Deferred<Void>> _fetchedScripts = new JSMap<Deferred<Void>>();

	/**
	 * Separates scripts in the response body. Splitting on it yields one entry per script, and
	 * empty entries are skipped.
	 */
	private static final String SCRIPT_DELIMITER = "\r\n\r\n--a1a1bf4aa1b34a2db01610882541df6b----\r\n\r\n"; //$NON-NLS-1$
    
    private Deferred<Void> _doFetchProviderScripts(final String projectAreaId) {
        Deferred<Void> deferred = _fetchedScripts.get(projectAreaId);
        if (deferred == null) {
            deferred = new Deferred<Void>();
            // The Deferred is stored before the request starts, so a call made while loading waits
            // on the same one instead of sending a second request.
            _fetchedScripts.put(projectAreaId, deferred);
            _loadProviderScripts(projectAreaId, deferred);
        }
        return deferred;
    }
    
    private void _onScriptsLoaded(String response, Deferred<Void> deferred) {
    	
    	String[] scripts=JSStrings.split(response, SCRIPT_DELIMITER);
    	
    	for(int i = 0; i < scripts.length; i++){
    		String code = scripts[i];
    		
    		if(code.length() > 0){
	    		try{
	    			
	    			// on IE, strip the sourceURL annotation before evaluating
	    			if(dojo.isIE()) {
	    				// Keeps only the text before the first "//@ sourceURL" marker, so the
	    				// marker and everything after it are dropped before eval.
	    				code = JSStrings.split(code,"//@ sourceURL")[0]; //$NON-NLS-1$
	    			}
	    			
	    			BrowserEnvironment.eval(code);
	    		}catch(Exception e){
	    			Console.log("Problems loading script " + getDojoModuleName(code) + "\n" + e + "\n" + code); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    		}
    		}
    	}
    	
    	// Resolves even when some scripts failed; only a failed request rejects.
    	deferred.resolve(null);
    }
    
    /**
     * Returns the text between the first dojo.provide(" and the next "), so dojo.provide("a.b")
     * gives a.b. If either marker is missing, it returns "unknown".
     */
    private String getDojoModuleName(String code){
    	String prefix = "dojo.provide(\""; //$NON-NLS-1$
    	int start = code.indexOf(prefix);
    	
    	if(start != -1){
    		start += prefix.length();
    		int end = code.indexOf("\")", start); //$NON-NLS-1$
    		if(end != -1){
    			return code.substring(start, end);
    		}
    	}
    	
    	return "unknown"; //$NON-NLS-1$
    }
    
    private void _onScriptsLoadFailed(Object error, Deferred<Void> deferred) {
        Console.error("Failed to load work item process attachment scripts: "+error); //$NON-NLS-1$
        deferred.reject(new JSError(error));
    }

    private void _loadProviderScripts(String projectAreaId, final Deferred<Void> deferred) {     
    	
    	
    	String url = TeamServerClient._getServicePrefix();
    	url+= "com.ibm.team.workitem.service.internal.rest.IScriptProviderService"; //$NON-NLS-1$
    	url+="?projectAreaItemId=" + projectAreaId; //$NON-NLS-1$
        XhrArgs args = new XhrArgs();
        args.url = url;
        // The body is read as plain text so that it can be split on the delimiter.
        args.handleAs = "text"; //$NON-NLS-1$
        args.load = new IoArgs.IIOCallback() {
            public void call(Object response, IoCallbackArgs callbackArgs) {
                _onScriptsLoaded(String.valueOf(response), deferred);
            }
        };
        args.error = new IoArgs.IIOCallback() {
            public void call(Object error, IoCallbackArgs callbackArgs) {
                _onScriptsLoadFailed(error, deferred);	
            }
        };
        Xhr.xhrGet(args);
    }
}
