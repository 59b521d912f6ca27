package com.ibm.team.enterprise.metadata.common.scanner;

import java.util.Map;

/**
 * A metadata scanner as the server describes it to clients: its name, label, namespace, the
 * dependency types it reports and the types of its general metadata.
 */
public interface IFileMetadataScanner {

	/**
	 * @return the scanner's id
	 */
	String getName();

	/**
	 * @return the label shown for the scanner
	 */
	String getLabel();

	/**
	 * @return the namespace of the metadata the scanner writes
	 */
	String getNamespace();

	/**
	 * @return the dependency types the scanner reports, separated by commas, or <code>null</code>
	 */
	String getDependencyTypes();

	/**
	 * @return the general metadata's types by id, or <code>null</code> if the scanner reports no
	 *         general metadata
	 */
	Map<String, IMetadataValueType> getGeneralMetadataTypes();
}
