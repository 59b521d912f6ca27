package com.ibm.team.enterprise.metadata.scanner.common;

import java.util.Map;

/**
 * Supplies the properties that a scanner is given with the content of a file.
 */
public interface IPropertyProvider {

	/**
	 * @param file the file to be scanned
	 * @return the file's properties by name
	 * @throws Exception if the properties cannot be read
	 */
	Map<String, String> getProperties(ScanFileDesc file) throws Exception;
}
