package com.ibm.team.enterprise.internal.metadata.client.scanner;

import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.common.scanner.IMetadataValueType;

import java.util.Map;

/**
 * A metadata scanner as read on the client from the scanner service's description.
 */
public class FileMetadataScannerInfo implements IFileMetadataScanner {

	private final String name;
	private final String label;
	private final String classname;
	private final String type;
	private final String excludeFiles;
	private final String namespace;
	private final String dependencyTypes;
	private final String categories;
	private Map<String, IMetadataValueType> generalMetadataTypes;

	public FileMetadataScannerInfo(String name, String label, String classname, String type, String excludeFiles,
			String namespace, String dependencyTypes, String categories) {
		this.name = name;
		this.label = label;
		this.classname = classname;
		this.type = type;
		this.excludeFiles = excludeFiles;
		this.namespace = namespace;
		this.dependencyTypes = dependencyTypes;
		this.categories = categories;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getDependencyTypes() {
		return dependencyTypes;
	}

	public Map<String, IMetadataValueType> getGeneralMetadataTypes() {
		return generalMetadataTypes;
	}

	public void setGeneralMetadataTypes(Map<String, IMetadataValueType> generalMetadataTypes) {
		this.generalMetadataTypes = generalMetadataTypes;
	}
}
