// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid.server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import com.ibm.websphere.objectgrid.GridConfiguration;
import com.ibm.websphere.objectgrid.LocalGrids;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectGridRuntimeException;
import com.ibm.websphere.objectgrid.deployment.DeploymentPolicy;

/**
 * Gives the grid server of this process and its settings. The server holds its grids in this process
 * (see {@link LocalGrids}).
 */
public final class ServerFactory {

	private static final ServerProperties SERVER_PROPERTIES = new ServerProperties();
	private static final CatalogServerProperties CATALOG_PROPERTIES = new CatalogServerProperties();
	private static LocalServer server;

	private ServerFactory() {
	}

	public static ServerProperties getServerProperties() {
		return SERVER_PROPERTIES;
	}

	public static CatalogServerProperties getCatalogProperties() {
		return CATALOG_PROPERTIES;
	}

	/** The server of this process, started when first asked for (again after it has stopped). */
	public static synchronized Server getInstance() {
		if (server == null || server.stopped.getCount() == 0)
			server = new LocalServer();
		return server;
	}

	private static final class LocalServer implements Server {
		final CountDownLatch stopped = new CountDownLatch(1);
		final List<LocalContainer> containers = new ArrayList<LocalContainer>();

		public synchronized Container createContainer(DeploymentPolicy policy) throws ObjectGridException {
			if (stopped.getCount() == 0)
				throw new ObjectGridException("The server has stopped");
			if (!(policy instanceof GridConfiguration))
				throw new ObjectGridException("Not a deployment policy of this server: " + policy);
			LocalContainer c = new LocalContainer(this, LocalGrids.start((GridConfiguration)policy));
			containers.add(c);
			return c;
		}

		public void stopServer() {
			List<LocalContainer> l;
			synchronized (this) {
				l = new ArrayList<LocalContainer>(containers);
			}
			for (LocalContainer c : l)
				c.teardown();
			stopped.countDown();
		}

		public void waitFor() {
			try {
				stopped.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static final class LocalContainer implements Container {
		final LocalServer server;
		List<ObjectGrid> grids;

		LocalContainer(LocalServer server, List<ObjectGrid> grids) {
			this.server = server;
			this.grids = grids;
		}

		public void teardown() {
			List<ObjectGrid> g;
			synchronized (this) {
				g = grids;
				grids = null;
			}
			synchronized (server) {
				server.containers.remove(this);
			}
			if (g != null)
				try {
					LocalGrids.stop(g);
				} catch (ObjectGridException e) {
					throw new ObjectGridRuntimeException(e);
				}
		}
	}
}
