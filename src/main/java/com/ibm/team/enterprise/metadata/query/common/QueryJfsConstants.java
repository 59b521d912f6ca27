/*
 * Namespaces and slug key prefixes for stored queries and attributes; each prefix ends in = so
 * that a value can be appended to it.
 */
package com.ibm.team.enterprise.metadata.query.common;

public interface QueryJfsConstants {
    static final String METADATA_QUERY_NAMESPACE = "teamz_query";
    static final String SLUG_QUERY_ID = "_queryId=";
    static final String SLUG_PROJECT_AREA_UUID = "_projectAreaUUID=";
  
    static final String METADATA_ATTRIBUTE_NAMESPACE = "teamz_attribute";
    static final String SLUG_ATTRIBUTE_ID = "_attributeId=";
 
}
