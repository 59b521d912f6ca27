/*
 * Registers and unregisters this application's scope event receiver with the server, and derives
 * that receiver URI from the executor's app URL. The URI is cached in two static fields shared by
 * all instances. ExecutorClient.execute reads the same value for its X-No-Scope-Callback header.
 * Register and unregister lock the class object, which is the same monitor that the static
 * synchronized getEventReceiverUri holds, so cache updates and these server calls run one at a
 * time.
 */
package com.ibm.team.vvc.sdk.core.clients.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.IScopeEventRestriction;
import com.ibm.team.vvc.sdk.core.models.internal.VvcRuntimeException;
import com.ibm.team.vvc.sdk.internal.Logger;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.events.ScopeEventLog;
import com.ibm.team.vvc.shared.core.models.events.ScopeEventRestriction;

import java.net.URI;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class ScopeEventLogClient extends AbstractVvcClient<ScopeEventLog> {
	/**
	 * Single-entry cache keyed by the last app URL seen; a different app URL replaces both fields.
	 */
	private static String CachedAppUrl = null, CachedEventReceiverUri = null;
	
	public static synchronized String getEventReceiverUri(IRequestExecutor executor){
		String appUrl = executor.getAppUrl();
		if(appUrl == null) {
			return null;
		}
		// A cache hit needs an exact string match with the previous app URL.
		if(appUrl.equals(CachedAppUrl)){
			return CachedEventReceiverUri;
		}
		
		// The key is stored before a slash is added, so it matches the raw value the executor
		// returns.
		CachedAppUrl = appUrl;
		if(!appUrl.endsWith("/")) {
			appUrl += "/";
		}
		CachedEventReceiverUri = URI.create(appUrl).resolve("vvcEventReceiver").toString();
		return CachedEventReceiverUri;
	}
	
	public ScopeEventLogClient(IRequestExecutor executor){
		super(executor, ScopeEventLog.class);
	}
	
	public void register(){
		this.register(null);
	}
	
	public void register(IScopeEventRestriction restriction){
		synchronized(ScopeEventLogClient.class) {
			String eventReceiverUri = getEventReceiverUri(this.executor);
			String requestUri = UrlUtils.appendSegmentToUrl("scopeEvents", "register");
			requestUri = UrlUtils.appendParamToUrl(requestUri, "eventReceiver", eventReceiverUri, true);
			HttpEntity entity = null;
			String restrictionSpace = null;
			// Only a ScopeEventRestriction becomes a JSON body; null or any other implementation
			// registers without a body, and the debug log calls that unrestricted.
			if(restriction instanceof ScopeEventRestriction) {
				ScopeEventRestriction r = (ScopeEventRestriction) restriction;
				try{
					entity = new StringEntity(r.toJson(), "UTF-8");
					restrictionSpace = r.confSpace;
				}catch(UnsupportedCharsetException exception){
					throw new VvcRuntimeException(exception);
				}
			}

			this.doPost(requestUri, true, entity, null);
			if(Logger.isDebugEnabled()) {
				if(entity != null) {
					Logger.debug("Registered scope event URI %s (restricted to %s)", eventReceiverUri, restrictionSpace);					
				}else {
					Logger.debug("Registered scope event URI %s (unrestricted)", eventReceiverUri);					
				}
			}
		}
	}
	
	public void unregister(){
		unregister(null);
	}
	
	public void unregister(String configurationSpace){
		synchronized(ScopeEventLogClient.class) {
			
			String url = "scopeEvents/unregister";
			String eventReceiverUri = getEventReceiverUri(executor);
			url = UrlUtils.appendParamToUrl(url, "eventReceiver", eventReceiverUri, true);
			// Without a configuration space, the request names only the receiver.
			if(configurationSpace != null) {
				url = UrlUtils.appendParamToUrl(url, "configurationSpace", configurationSpace, true);
			}
			this.doDelete(url, true);
			Logger.debug("Unregistered scope event URI %s", eventReceiverUri);
		}
	}
}
