package com.ibm.team.enterprise.metadata.scanner.common;

/**
 * Constants of the metadata scanners.
 */
public interface IMetadataScannerConstants {
}
