package com.ibm.team.repository.client.tests.internal;

import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.common.transport.LenientCertificateValidator;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import junit.framework.TestCase;

/**
 * Abstract base class for client tests where two repositories are used,
 * but may be the same instance:
 * 
 * <ul>
 * <li>the <em>source</em> repository<br/>
 * The source repository is considered to be the currently deployed repository.
 * This is from where the current state of the stored 
 * {@link IRepositoryItem repository items} is fetched
 * 
 * <li>the <em>target</em> repository<br/>
 * The target repository is considered to be a new repository (of a new 
 * deployment). This is where {@link IRepositoryItem repository items} are saved.</li>
 * </ul>
 * 
 * The source and the target repository is created from the following system properties. 
 * <pre>
 * source.server.uri=[uri for the source repository, defaults to https://localhost:9443/jazz]
 * source.server.user=[username for a valid user at the source repository, defaults to ADMIN]
 * source.server.password=[password for a valid user at the source repository, defaults to ADMIN]
 * target.server.uri=[uri for the target repository, defaults to https://127.0.0.1:9444/jazz]
 * target.server.user=[username for a valid user at the target repository, defaults to ADMIN]
 * target.server.password=[password for a valid user at the target repository, defaults to ADMIN]
 * </pre>
 * 
 */
public class AbstractCrossRepositoryClientTest extends TestCase {

	/**
	 * These values are read once, when the class is loaded, so the system properties must be set
	 * before then; changing them later has no effect.
	 */
	protected static final String SOURCE_SERVER_URI = System.getProperty("source.server.uri", "https://localhost:9443/jazz"); //$NON-NLS-1$
	protected static final String SOURCE_SERVER_USER = System.getProperty("source.server.user", "ADMIN"); //$NON-NLS-1$
	protected static final String SOURCE_SERVER_PASSWORD = System.getProperty("source.server.password", "ADMIN"); //$NON-NLS-1$
	
	/**
	 * The target defaults to a different host name and port than the source, but both may point at
	 * the same repository instance.
	 */
	protected static final String TARGET_SERVER_URI = System.getProperty("target.server.uri", "https://127.0.0.1:9444/jazz"); //$NON-NLS-1$
	protected static final String TARGET_SERVER_USER = System.getProperty("target.server.user", "ADMIN"); //$NON-NLS-1$
	protected static final String TARGET_SERVER_PASSWORD = System.getProperty("target.server.password", "ADMIN"); //$NON-NLS-1$
	
	private ITeamServer sourceServer;
    private ITeamServer targetServer;
    
	/**
	 * Both servers are recreated for every test, and their connections are closed again in
	 * tearDown.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		
		sourceServer=createServer(SOURCE_SERVER_URI, SOURCE_SERVER_USER, SOURCE_SERVER_PASSWORD);
		targetServer=createServer(TARGET_SERVER_URI, TARGET_SERVER_USER, TARGET_SERVER_PASSWORD);
	}
	
	protected void tearDown() throws Exception {
		// The source is closed before the target, and both are closed before the superclass tears
		// down.
		sourceServer.closeConnections();
		targetServer.closeConnections();
		
		super.tearDown();
	}
	
	protected ITeamServer getSourceServer() {
		return sourceServer;
	}
	
	protected ITeamServer getTargetServer() {
		return targetServer;
	}
	
	/**
	 * Creates a new team server.
	 *  
	 * For server URLs with a https schema a lenient certificate validator is set up.
	 * @param repositoryURI the server URI 
	 * @param user the user name
	 * @param password the user password 
	 * @return the newly created TeamServer
	 */
	private ITeamServer createServer(String repositoryURI, String user, String password) {
		// The lenient certificate validator is passed for every URI, whatever its scheme.
		ITeamServer server=TeamServerFactory.INSTANCE.newTeamServerFromURL(repositoryURI, LenientCertificateValidator.INSTANCE);
		server.setCredentials(user, password);
		// 3600000 ms is one hour, so long cross-repository calls are not cut off by the socket
		// timeout.
		server.getConfiguration().setSocketTimeout(3600000);
		return server;
	}
}
