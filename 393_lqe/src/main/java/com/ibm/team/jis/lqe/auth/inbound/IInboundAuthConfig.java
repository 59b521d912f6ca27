/*
 * Typed property ids and the auth-type enum for the inbound authentication settings, which
 * AuthConfigHelper reads, checks and persists through the inherited IPropertiesConfig accessors.
 */
package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;
import com.ibm.team.integration.lqe.lib.utils.props.IPropertiesConfig;

public interface IInboundAuthConfig extends IPropertiesConfig {

	/**
	 * The mode decides which credential group isAuthConfigured requires; CONTAINER requires none.
	 */
	public static enum AuthType {
		JTS,
		JSA,
		CONTAINER
	}

	// property keys
	public final static String LQE_AUTH_TYPE_VALUE_JTSDELEGATED = "lqe.auth.type.jtsdelegated";
	public final static String LQE_AUTH_TYPE_VALUE_JSADELEGATED = "lqe.auth.type.jsadelegated";
	public final static String LQE_AUTH_TYPE_VALUE_CONTAINERBASED = "lqe.auth.type.containerbased";
		
	/**
	 * Holds an AuthType value rather than a string, so callers compare it against the enum
	 * constants.
	 */
	public static final ConfigPropertyId<AuthType> LQE_AUTH_TYPE = new ConfigPropertyId<AuthType>("lqe.authType", null); 

	public static final ConfigPropertyId<String> JTS_CONSUMER_KEY = new ConfigPropertyId<String>("jts.consumerKey", null);
	public static final ConfigPropertyId<String> JTS_CONSUMER_SECRET = new ConfigPropertyId<String>("jts.consumerSecret", null); 
	public static final ConfigPropertyId<String> JTS_DISCOVERY_SERVICE = new ConfigPropertyId<String>("jts.discoveryService", null);
	public static final ConfigPropertyId<String> JTS_ROOT_SERVICES = new ConfigPropertyId<String>("jts.rootServices", null); 
	/**
	 * Written in both JTS and JSA modes; the license and group-role requests use it as their base
	 * URL.
	 */
	public static final ConfigPropertyId<String> JTS_ROOT_URL = new ConfigPropertyId<String>("jts.rootUrl", null);

	public static final ConfigPropertyId<String> JSA_AUTHSERVER_URL = new ConfigPropertyId<String>("jsa.authServerUrl", null);
	public static final ConfigPropertyId<String> JSA_CLIENT_ID = new ConfigPropertyId<String>("jsa.authServerClientId", null);
	public static final ConfigPropertyId<String> JSA_SECRET = new ConfigPropertyId<String>("jsa.authServerSecret", null);
	/**
	 * Discovery service for JSA mode, filled by populateConfig but not required by
	 * isAuthConfigured.
	 */
	public static final ConfigPropertyId<String> JSA_JTS_DISCOVERY_SERVICE = new ConfigPropertyId<String>("jsa.discoveryServiceUrl", null);
  
}
