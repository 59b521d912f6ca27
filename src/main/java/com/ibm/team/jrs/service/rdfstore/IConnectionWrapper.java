/*
 * Handle to one pooled JDBC connection, which can be reconnected, closed or released.
 */
package com.ibm.team.jrs.service.rdfstore;

import java.sql.Connection;
import java.sql.SQLException;

public interface IConnectionWrapper {
	public void release();
	
	public void connect() throws SQLException;
	public void disconnect() throws SQLException;
	
	public Connection get();
}
