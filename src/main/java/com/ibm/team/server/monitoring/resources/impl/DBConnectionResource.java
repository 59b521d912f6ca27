/*
 * Tracks each JDBC Connection as a monitoring resource through a static, insertion-ordered map
 * from Connection to resource. Lookup, create-on-demand and removal are all synchronized on that
 * map. Each resource is named by the connection's database URL and carries a random UUID, so
 * connections to the same URL still get distinct identifiers and JMX names. The owning pool
 * supplies the pool name used in the registration name.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.server.monitoring.oslc.schemas.SmarterServer;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IDBConnectionResource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.management.ObjectName;

public class DBConnectionResource 
extends AbstractManagedResource 
implements IDBConnectionResource {

	private static final long serialVersionUID = 1L;
protected static Map<Connection, DBConnectionResource> connections = new LinkedHashMap<Connection, DBConnectionResource>();

/**
 * Returns the existing resource for the connection, or creates and registers a new one. If
 * creation fails, for instance because reading the metadata URL throws SQLException, the stack
 * trace is printed and null is returned. The notify wakes one thread, if any, that is waiting on
 * the map's monitor.
 */
static synchronized DBConnectionResource instance(Connection connection, JDBCPoolResource pool) {
	DBConnectionResource instance = null;
	try {
		synchronized (connections) {
			if ((instance = connections.get(connection)) == null) {
				instance = new DBConnectionResource(connection, pool);
				connections.put(connection, instance);
				connections.notify();
			} 
		}
	} catch (Exception ex) {
		ex.printStackTrace();
		return null;
	}
	return instance;
}

/**
 * Lookup only: returns null for a connection that was never registered or has been removed.
 */
static synchronized DBConnectionResource instance(Connection connection) {
	DBConnectionResource result = null;
	
	synchronized (connections) {
		result = connections.get(connection);
	}
	return result;
}

public static synchronized DBConnectionResource remove(Connection connection, JDBCPoolResource pool) {
	DBConnectionResource connResource;
	
	synchronized (connections) {
		connResource = connections.remove(connection);
	}
	return connResource;
}

private UUID id = null;
private JDBCPoolResource pool = null;
DBConnectionResource(Connection connection, JDBCPoolResource pool)  throws SQLException {
	super(connection.getMetaData().getURL());
	this.pool = pool;
	this.id = UUID.randomUUID();
}

	public String getType() {
		return "Pool";
	}

	public Resource getResourceType() {
		return SmarterServer.DatabaseConnection;
	}
	
	@Override
	public String getIdentifier() {
		return this.id.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.impl.AbstractManagedResource#setOwnerResource(com.ibm.team.server.monitoring.resources.IActiveResource)
	 */
	@Override
	public void setOwnerResource(IActiveResource owner) {
		
	}
	
	private String getPoolName() {
		return pool.getName();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.impl.AbstractManagedResource#computeRegistrationName(java.lang.String)
	 */
	@Override
	public String computeRegistrationName(String context) {
		// For "default", pool "main" and URL "u" give
		// type=Pool,name="main",connectionname="u",id=<uuid>. The type segment comes from getType,
		// which returns "Pool". Other contexts defer to the superclass.
		if (context.equals("default")) {
			String poolName;
			StringBuffer buffer;
			buffer = new StringBuffer();
			poolName = getPoolName();
			buffer.append(new StringBuilder("type=").append(getType()).append(",").toString());
			if (poolName != null) {
				buffer.append("name=");
				buffer.append(ObjectName.quote(poolName));
				buffer.append(",connectionname=");
				buffer.append(ObjectName.quote(getName()));
				buffer.append(",id=");
				buffer.append(getIdentifier());
			}
			return buffer.toString();
		} else
			return super.computeRegistrationName(context);
	}

}
