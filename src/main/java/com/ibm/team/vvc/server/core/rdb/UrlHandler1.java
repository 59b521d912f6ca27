/*
 * Registers the URL conversion for Java String values, with no JDBC type named.
 */
package com.ibm.team.vvc.server.core.rdb;

import org.apache.ibatis.type.MappedTypes;

@MappedTypes(String.class)
public class UrlHandler1 extends UrlHandler {

}
