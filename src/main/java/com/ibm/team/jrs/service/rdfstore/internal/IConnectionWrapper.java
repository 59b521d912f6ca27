/*
 * Wraps a JDBC Connection, exposing it through get and managing it through connect, disconnect and
 * release.
 */
package com.ibm.team.jrs.service.rdfstore.internal;

import java.sql.Connection;
import java.sql.SQLException;

public interface IConnectionWrapper {

    public Connection get();

    public void connect() throws SQLException;

    public void disconnect() throws SQLException;

    public void release();

}
