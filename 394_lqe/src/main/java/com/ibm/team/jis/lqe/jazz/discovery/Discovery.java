package com.ibm.team.jis.lqe.jazz.discovery;

import com.ibm.team.jis.lqe.http.HostUtil;
import com.ibm.team.jis.lqe.nls.Messages;

import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;

/**
 * Utility class for working with the Discovery service.
 * 
 * <p>
 * Clients use the {@link #getHelper(Configuration, String)} method to obtain a new instance of the
 * {@link IDiscoveryHelper} class, and then use the helper to access Discovery services. 
 * </p>
 */
public class Discovery{

	/**
	 * Default time (10 minutes) to cache the Discovery response. 
	 */
	private static int refresh = 10 * 60;
	
	/**
	 * All helpers. 
	 */
	private static ConcurrentMap<String,IDiscoveryHelper> helpers = 
		new ConcurrentHashMap<String, IDiscoveryHelper>();
    
	private static Log logger = LogFactory.getLog(Discovery.class);
	
	/**
	 * Return a new instance of {@link IDiscoveryHelper} for the specified
	 * URI.
	 *
	 * @param uri URI of the Service Registry.
	 * @param localAddress URL of this JTS server.
	 * @return new instance of {@link IDiscoveryHelper}.
	 */
	public static IDiscoveryHelper getLocalHelper(Configuration config, String uri, String localAddress) {
		HttpHost vHost = null;
		if (localAddress != null) {
			try {
				// If localAddress cannot be parsed, the error is logged and vHost stays null. The
				// caller then gets the same shared helper as a call with no local address.
				vHost = HostUtil.uriToHost(localAddress);			
			} catch (URISyntaxException e) {
				logger.error(MessageFormat.format(Messages.getServerString("jazz.discovery.Discovery.hostError"), localAddress), e);		
			}			
		}
		return getHelper(config, uri, vHost);
	}	
	
	private static IDiscoveryHelper getHelper(Configuration config, String uri, HttpHost vHost){
		if(uri == null || uri.length() == 0)
			throw new IllegalArgumentException("uri must not be null or empty");
		// Only the host name of vHost goes into the key. Two virtual hosts that differ only by
		// port or scheme share one helper.
		String key = computeHashKey(uri,vHost);
		IDiscoveryHelper helper = helpers.get(key);
		if (helper == null) {
			helper = new DiscoveryHelper(config, uri,vHost);			
			// Two threads may both build a helper for the same key. putIfAbsent keeps the first
			// one registered and the other is dropped, so each key maps to a single helper.
			IDiscoveryHelper otherHelper = helpers.putIfAbsent(key,helper);
			if(otherHelper != null)
				helper = otherHelper;
		}
		return helper;
	}
	
	private static String computeHashKey(String uri, HttpHost vHost){
		return uri+(vHost!=null?";"+vHost.getHostName():":");
	}
	
	public static IDiscoveryHelper getHelper(Configuration config, String uri) {
		return getLocalHelper(config, uri, null);
	}
	/**
	 * Release the {@link IDiscoveryHelper}. Future use
	 * of the helper will result in undefined behavior.
	 * @param helper to release.
	 */
	public static void releaseHelper(IDiscoveryHelper helper) {
		// Removal is by value. A later getHelper call for the same URI and host builds a fresh
		// helper with an empty cache.
		if(helper == null) throw new IllegalArgumentException("helper must not be null");
		// helpers are keyed by URI and virtual host, so remove by value
		helpers.values().remove(helper);
	}
	
	/**
	 * Set the time in seconds to cache discovery results.
	 * The value is used by all instances of {@link IDiscoveryHelper}.
	 * The default value is 600.
	 * @param seconds the time to cache the discovery response.
	 */
	public static void setRefreshInterval(int seconds){
		// Negative values are ignored. Zero is accepted and makes every helper treat cached
		// entries as expired, which turns caching off.
		if(seconds >= 0)
			refresh = seconds;
	}
	
	/**
	 * Return the current time to cache the discovery response.
	 * @return refresh period in seconds.
	 */
	public static int getRefreshInterval(){
		return refresh;
	}
	
    private Discovery(){}

}
