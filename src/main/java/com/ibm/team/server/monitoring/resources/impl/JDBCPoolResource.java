/*
 * Exposes a JDBC connection pool to monitoring. On top of the pool statistics from PoolResource,
 * it publishes the database connection properties as a JMX TabularData table, along with the
 * pool's idle time and the connection maximum age. The constructor builds the table type and
 * registers it for getDatabaseProperties in the shared attributes map. It then fills one row per
 * property from the database provider. Per-connection resources are created through
 * ResourceFactory and dropped from DBConnectionResource's static registry.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.AbstractPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionFactory;
import com.ibm.team.repository.service.internal.rdb.IConnectionLeakWrapper;
import com.ibm.team.repository.service.internal.rdb.JDBCConnectionPool;
import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.resources.IDBConnectionResource;
import com.ibm.team.server.monitoring.resources.IJDBCPoolResource;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Properties;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

import org.apache.commons.logging.Log;

public class JDBCPoolResource 
extends PoolResource<IConnectionLeakWrapper> 
implements IJDBCPoolResource {
	private static final long serialVersionUID = 1L;
	/**
	 * Static and reassigned by every constructor call, so each instance's table is built from
	 * whatever type is current at that moment.
	 */
	private static TabularType propertyTableType;
	private static final OpenType[] itemTypes = {SimpleType.STRING, SimpleType.STRING};
	private static final String[] itemNames = {"key", "value"};
	private static final String[] itemKeys = {"key"};
	private static final String[] itemDescriptions = { "Jazz Application Property Key", "Jazz Application Property Value" };
	private TabularDataSupport openData = null;
	private static final Log LOGGER = Activator.getLog(JDBCPoolResource.class);
	
	private JDBCConnectionPool.IConnectionConfigurationProvider connectionConfigurationProvider;

	JDBCPoolResource(
				JDBCConnectionPool pool,
				IConnectionFactory<IConnectionLeakWrapper> connectionFactory,
				IDbProvider aDbProvider,
				JDBCConnectionPool.IConnectionConfigurationProvider connectionConfigurationProvider) {
			
		super((AbstractPool) pool);
		this.connectionConfigurationProvider = connectionConfigurationProvider;
		
		try {
			CompositeType propertyType; 
			Method method;
			Class clazz = this.getClass();
			propertyType = new CompositeType("key", "Jazz Application Property", itemNames, itemDescriptions, itemTypes);
			// Rows are indexed by the "key" item, so each property key can appear only once in the
			// table.
			propertyTableType = new TabularType("properties", "List of Properties", propertyType, itemKeys);
			method = clazz.getMethod("getDatabaseProperties");
			// Lets getAttributeInfo report the table type for the getDatabaseProperties getter.
			attributes.put(method, propertyTableType);
			
			this.openData = new TabularDataSupport(propertyTableType);
			CompositeType entryType = propertyTableType.getRowType();
			Properties props = aDbProvider.dbConnectionProperties();
			for (Object propkey : props.keySet()) {
				try {
					// Values are converted with toString to match the STRING item type. A row that
					// fails validation is logged and skipped without stopping the loop.
					this.openData.put(new CompositeDataSupport(entryType, itemNames, new Object[] {propkey, props.get(propkey).toString()} )); 
				} catch (OpenDataException ex) {
					LOGGER.error("Error processing database properties", ex);
				}
			}
		} catch (Exception ex) {
			// Any other failure is only printed, and construction still completes.
			ex.printStackTrace();
		}
	}
	
	public long getConnectionMaxAgeInMilliseconds() {
			if (connectionConfigurationProvider != null) {
				return connectionConfigurationProvider.getConnectionMaxAgeInMs();
			}
			else {
				return 0;
			} 
	}
	
	public long getIdleTime() {
		if (this.pool == null) 
			return 0;
		// The cast holds because the pool handed to the constructor is a JDBCConnectionPool.
		return ((JDBCConnectionPool) this.pool).getIdleTime();
	}


	public TabularDataSupport getDatabaseProperties() {
		// Returns a copy so callers cannot add rows to or remove rows from the stored table.
		return (TabularDataSupport) this.openData.clone();
	}
	
	public IDBConnectionResource createConnection(Connection connection) {
		return ResourceFactory.newDBConnectionResource(connection, this);
	}

	public IDBConnectionResource  getConnection(Connection connection) {
		return ResourceFactory.newDBConnectionResource(connection, this);	
	}

	public DBConnectionResource discardConnection(Connection connection) {
		return DBConnectionResource.remove(connection, this);
	}

}
