package com.ibm.team.enterprise.metadata.scanner;

import com.ibm.team.enterprise.metadata.scanner.common.IPropertyProvider;

import java.io.InputStream;
import java.util.Map;

/**
 * A scanner that reads a file's content and reports its metadata. Scanners are contributed to the
 * server; the scanner factory creates each one and sets the attributes of its contribution on it.
 */
public interface IFileMetadataScanner {

	/**
	 * Scans a file.
	 *
	 * @param fileContent the file's content
	 * @param properties properties of the scanned file, from the scanner's property provider
	 * @return the metadata found
	 * @throws Exception if the file cannot be scanned
	 */
	IScannerData scan(InputStream fileContent, Map<String, String> properties) throws Exception;

	/**
	 * @return the general metadata's types by id, or <code>null</code> if this scanner returns no
	 *         general metadata
	 */
	Map<String, IMetadataValueType> getGeneralMetadataTypes();

	String getName();

	void setName(String name);

	String getLabel();

	void setLabel(String label);

	String getType();

	void setType(String type);

	String getClassname();

	void setClassname(String classname);

	String getExcludeFiles();

	void setExcludeFiles(String excludeFiles);

	String getNamespace();

	void setNamespace(String namespace);

	String getDependencyTypes();

	void setDependencyTypes(String dependencyTypes);

	String getCategory();

	void setCategory(String category);

	/**
	 * @return the provider of the properties of the files this scanner scans, or <code>null</code>
	 */
	IPropertyProvider getPropertyProvider();

	void setPropertyProviderClass(IPropertyProvider propertyProvider);
}
