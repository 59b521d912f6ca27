/*
 * Registers the same binary-aware BigInteger handling for mappings that declare the VARCHAR JDBC
 * type.
 */
package com.ibm.team.vvc.server.core.rdb;

import java.math.BigInteger;

import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;

@MappedTypes(BigInteger.class)
@MappedJdbcTypes(JdbcType.VARCHAR)
public class BigIntegerTypeHandler2 extends BigIntegerTypeHandler {
}
