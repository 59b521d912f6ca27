/*
 * Marker type over the JDBC result set that adds no methods of its own.
 */
package com.ibm.team.repository.service.internal.rdb;

import java.sql.ResultSet;

public interface IJazzResultSet extends ResultSet {

}
