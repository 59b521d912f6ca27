package com.ibm.team.enterprise.metadata.common.scanner;

/**
 * Chooses metadata scanners.
 */
public interface IFileMetadataScannerFilter {

	/**
	 * @param scanner a scanner
	 * @return whether the scanner is chosen
	 */
	boolean accept(IFileMetadataScanner scanner);
}
