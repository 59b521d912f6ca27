package com.ibm.team.repository.service;

/**
 * Overrides of base methods narrow their contracts here. URI formats differ: getPublicUriRoot has
 * no trailing slash, so callers add one before a path. The JTS URIs end with a slash, so paths are
 * appended directly. getJazzTeamServerURI may choose among several JTS and differ from
 * getConfiguredJazzTeamServerURI. isThisApplication is documented as true only when the server is
 * neither standalone nor the JTS. getCrossServerTimeout is in seconds, and zero or negative means
 * the plain TCP timeout applies.
 */
public interface IServerDescriptionService extends IBaseServerDescriptionService  {
	/**
	 * Root URI that we should prepend to all URIs that leave this server.
	 * This is taken from the publicURI service name, or root of the request,
	 * or localhost.
	 * @return server public URI, starting with scheme, ending without /
	 */
	@Override
    String getPublicUriRoot();

	/**
	 * URI to the JTS this server uses, if this server is a JTS then it is the same as
	 * getConfiguredJazzTeamServerURI().
	 * This slash (/) terminates the path of this URI so that you can just append
	 * things to it.
	 * @return URL to fully qualified URL to JTS
	 */
	String getConfiguredJazzTeamServerURI();
		
	/**
	 * URI to the JTS this server uses, if this server is a JTS then it is the same as
	 * getConfiguredJazzTeamServerURI().
	 * This slash (/) terminates the path of this URI so that you can just append
	 * things to it.
	 * 
	 * If there a multiple JTS, this method will discover the  most responsive one and return this as
	 * the JTS URI
	 * 
	 * @return URL to fully qualified URL to JTS
	 */
	String getJazzTeamServerURI();
	/**
	 * Root of context to service discovery
	 * @return URL to Service Discovery service
	 */
	String getJazzTeamServerDiscoveryService();
	/**
	 * Name of realm requested by JTS
	 * @return realm name, or null if there is no default/expected realm
	 */
	@Override
    String getAuthRealmName();
	/**
	 * true if this server is the JTS or runtime.
	 * Don't use this to determine if this server
	 * authenticates users itself.
	 * @return true if this is the JTS
	 */
	boolean isThisJazzTeamServer();
	/**
	 * true if this server uses a runtime or JTS.   Note that standalone mode does not
	 * imply application mode - the server may be emulating a JTS or Runtime
	 * @return true if this is standalone
	 */
	boolean isThisStandalone();
	
	/**
	 * @return true if this server is not standalone, and not the JTS
	 */
	boolean isThisApplication();
	/**
	 * C.f. capabilities.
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
	
	/**
	 * @return the configured timeout in seconds for requests involving 
	 * cross-server invocations.  Negative or zero value means plain TCP timeout is used 
	 */
	int getCrossServerTimeout();
	
}
