// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

import java.net.URL;

/**
 * Connects clients to grids.
 */
public interface ObjectGridManager {

	/**
	 * Connects to the catalog service at the endpoints ("host:port,..."). The security configuration
	 * and the grid XML override may be null.
	 */
	ClientClusterContext connect(String catalogServiceEndpoints, Object securityProps, URL overRideObjectGridXml) throws ConnectException;

	ObjectGrid getObjectGrid(ClientClusterContext ccc, String objectGridName) throws ObjectGridException;
}
