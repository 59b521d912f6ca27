package com.ibm.team.enterprise.metadata.common.scanner;

/**
 * The type of the value of a general metadata property that a scanner reports. The server sends
 * the names of its own value types, which these constants match.
 */
public enum IMetadataValueType {
	STRING, BOOLEAN, NUMBER, LIST
}
