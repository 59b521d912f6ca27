/*
 * Registers the binary-aware handler for BigInteger properties, whatever JDBC type they declare.
 */
package com.ibm.team.vvc.server.core.rdb;

import java.math.BigInteger;

import org.apache.ibatis.type.MappedTypes;

@MappedTypes(BigInteger.class)
public class BigIntegerTypeHandler1 extends BigIntegerTypeHandler {
}
