package com.ibm.team.enterprise.metadata.scanner;

/**
 * The type of the value of a general metadata property that a scanner reports.
 */
public enum IMetadataValueType {
	STRING, BOOLEAN, NUMBER, LIST
}
