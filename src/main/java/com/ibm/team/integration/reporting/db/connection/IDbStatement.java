package com.ibm.team.integration.reporting.db.connection;

import java.sql.Statement;

/**
 * A statement made through a pooled connection, which the connection watches until it is closed.
 */
public interface IDbStatement extends Statement {
}
