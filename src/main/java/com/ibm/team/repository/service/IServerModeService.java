package com.ibm.team.repository.service;

/**
 * This service identifies what mode the server is running in.
 * It thus determines whether a repository should run in
 * standalone or application mode, and then the 
 * details of which server to offload to for other features.
 * 
 * The IServerDescription interface provides server
 * capability discovery, with URLs pointing to where to
 * go for those features.
 */
public interface IServerModeService {
	/**
	 * The mode names are plain strings. getServerModeString may add extra detail to a mode name,
	 * so an exact match against these can fail.
	 */
	final static String MODE_JTS = "JTS";
	final static String MODE_APPLICATION = "APPLICATION";
	final static String MODE_STANDALONE="STANDALONE";
	
	
	/**
	 * true if this server is the JTS or S2S, etc.
	 * Don't use this to determine if this server
	 * authenticates users itself.
	 * @return true if this is the JTS
	 */
	boolean isThisJazzTeamServer();
	/**
	 * true if this server uses a S2S or JTS.
	 * @return true if this is standalone
	 */
	boolean isThisStandalone();
	
	/**
	 * @return true if this server is not standalone, and not the JTS
	 */
	boolean isThisApplication();
	
	/**
	 * @return true if this server provides core integration services to other hosts.
	 */
	boolean providesCoreIntegrationServices();	
	
	/**
	 * Get a name for the server mode. May also have extra information
	 * for more complex cases, such as separate status and self service URIs.
	 * @return a string naming the server mode.
	 */
	String getServerModeString();
	
	/**
	 * Gets the raw, unprocessed configuration property setting used to
	 * configure this server.
	 * @return a string with the configuration setting, or null if default
	 */
	String getRawServerModeConfigProperty();
}
