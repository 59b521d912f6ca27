/*
 * Combines the Jazz statement type with the JDBC prepared statement type, adding no methods.
 */
package com.ibm.team.repository.service.internal.rdb;

import java.sql.PreparedStatement;

public interface IJazzPreparedStatement extends IJazzStatement, PreparedStatement {

}
