/*
 * Marker type over the JDBC statement that adds no methods of its own.
 */
package com.ibm.team.repository.service.internal.rdb;

import java.sql.Statement;

public interface IJazzStatement extends Statement {

}
