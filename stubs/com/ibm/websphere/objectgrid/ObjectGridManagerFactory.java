// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

import java.net.URL;

/**
 * Gives the grid manager. In this stand-in every grid is held in this process, so connecting to a
 * catalog service only notes its endpoints, and a client's grid shares the maps of the container's
 * grid of the same name.
 */
public final class ObjectGridManagerFactory {

	private static final ObjectGridManager MANAGER = new ObjectGridManager() {
		public ClientClusterContext connect(final String endpoints, Object securityProps, URL overRideObjectGridXml) throws ConnectException {
			if (endpoints == null || endpoints.trim().isEmpty())
				throw new ConnectException("No catalog service endpoints given");
			return new ClientClusterContext() {
				@Override
				public String toString() {
					return "ClientClusterContext[" + endpoints + "]";
				}
			};
		}

		public ObjectGrid getObjectGrid(ClientClusterContext ccc, String objectGridName) throws ObjectGridException {
			if (ccc == null)
				throw new ObjectGridException("Not connected to a catalog service");
			return LocalGrids.clientGrid(objectGridName);
		}
	};

	private ObjectGridManagerFactory() {
	}

	public static ObjectGridManager getObjectGridManager() {
		return MANAGER;
	}
}
