package com.ibm.team.jfs.app.distributed.objectgrid;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.objectgrid.internal.Messages;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.deployment.DeploymentPolicy;
import com.ibm.websphere.objectgrid.deployment.DeploymentPolicyFactory;
import com.ibm.websphere.objectgrid.server.Container;
import com.ibm.websphere.objectgrid.server.Server;
import com.ibm.websphere.objectgrid.server.ServerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple implementation of a cache service that is backed by a grid client and a locally running server.
 * The server is started and stopped in the same java process as the client.
 */
public class LocalContainerCacheService extends CacheService {
	
	/**
	 * Logs under CacheService's category, not this class's.
	 */
	private static final Log log = LogFactory.getLog(CacheService.class);
	
	private Server server;
	private Container container;
	private ICacheServiceListener listener;

	/**
	 * Constructs a LocalContainerCacheService using the default catalog servers URL
	 * @param startCatalogServer
	 */
	LocalContainerCacheService(boolean startCatalogServer) {
		super(startCatalogServer);
	}
	
	/**
	 * Constructs a LocalContainerCacheService using the given catalog servers URL
	 * @param catalogServerURL the URL to use when communicating with the catalog service.
	 * @param startCatalogServer
	 */
	LocalContainerCacheService(String catalogServerURL, boolean startCatalogServer) {
		super(catalogServerURL, startCatalogServer);
	}
	
	/**
	 * Constructs a LocalContainerCacheService using the given catalog servers URL
	 * @param catalogServerURL the URL to use when communicating with the catalog service.
	 */
	LocalContainerCacheService(String catalogServerURL) {
		super(catalogServerURL);
	}

	/**
	 * Installs an event listener.
	 * 
	 * @param listener the event listener instance, or null to have no listener.  There is only one listener per cache service.
	 */
	public void setListener(ICacheServiceListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Starts the ObjectGrid server and creates its container.
	 */
	public void start() {
		log.info(Messages.getServerString("LocalContainerCacheService.0")); //$NON-NLS-1$
		
		if (listener != null)
			listener.cacheServerStarting();
		
		// replace the current thread's context class loader with one that can see only the ObjectGrid class loader.
		Thread currentThread = Thread.currentThread();
		ClassLoader oldLoader = currentThread.getContextClassLoader();
		try {
			// ObjectGrid resolves its classes through the context loader. The old loader is
			// restored in finally even if container creation fails.
			currentThread.setContextClassLoader(ServerFactory.class.getClassLoader());
			
			// start the server, and don't wait for it to be started
			server = ServerFactory.getInstance();
			try {
				// The deployment policy comes from jazz-grid.xml, resolved next to this class.
				DeploymentPolicy deploymentPolicy = DeploymentPolicyFactory.createDeploymentPolicy(null, this.getClass().getResource("jazz-grid.xml")); //$NON-NLS-1$
				container = server.createContainer(deploymentPolicy);
			} catch (ObjectGridException e) {
				// start() declares no checked exceptions, so the grid failure is wrapped.
				// cacheServerStarted() is then never called.
				throw new RuntimeException(new DistributedOperationException(e));
			}
		} finally {
			currentThread.setContextClassLoader(oldLoader);
		}
		
		if (listener != null)
			listener.cacheServerStarted();

		log.info(Messages.getServerString("LocalContainerCacheService.2")); //$NON-NLS-1$
	}

	/**
	 * Shuts down the ObjectGrid server and waits for it to be stopped. 
	 */
	@Override
	public void shutdown() {
		if (listener != null)
			listener.cacheServerStopping();
		
		// start() must have run first, or container and server are null. The container is torn
		// down before the server stops. waitFor() blocks until the server has stopped.
		container.teardown();
		server.stopServer();
		server.waitFor();
		
		if (listener != null)
			listener.cacheServerStopped();
	}

}
