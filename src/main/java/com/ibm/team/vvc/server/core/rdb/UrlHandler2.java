/*
 * Registers the same conversion for Java String values only where the JDBC type is VARCHAR.
 */
package com.ibm.team.vvc.server.core.rdb;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;

@MappedTypes(String.class)
@MappedJdbcTypes(JdbcType.VARCHAR)
public class UrlHandler2 extends UrlHandler {

}
