package com.ibm.team.enterprise.metadata.scanner.common;

import com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner;

/**
 * Base of the metadata scanners: holds the attributes that the scanner factory sets from the
 * scanner's contribution. Subclasses scan.
 */
public abstract class AbstractFileMetadataScanner implements IFileMetadataScanner {

	private String name;
	private String label;
	private String type;
	private String classname;
	private String excludeFiles;
	private String namespace;
	private String dependencyTypes;
	private String category;
	private IPropertyProvider propertyProvider;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getExcludeFiles() {
		return excludeFiles;
	}

	public void setExcludeFiles(String excludeFiles) {
		this.excludeFiles = excludeFiles;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getDependencyTypes() {
		return dependencyTypes;
	}

	public void setDependencyTypes(String dependencyTypes) {
		this.dependencyTypes = dependencyTypes;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public IPropertyProvider getPropertyProvider() {
		return propertyProvider;
	}

	public void setPropertyProviderClass(IPropertyProvider propertyProvider) {
		this.propertyProvider = propertyProvider;
	}
}
