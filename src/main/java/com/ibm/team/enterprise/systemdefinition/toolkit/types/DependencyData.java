package com.ibm.team.enterprise.systemdefinition.toolkit.types;

import org.apache.tools.ant.types.DataType;

/**
 * <p>
 * Purpose:
 * Ant DataType holding the attributes of one dependency data element nested in a source code data
 * rule: the logical name, file type, path and reference type of a dependency of the matched files.
 * </p>
 */
public class DependencyData extends DataType {

	/**
	 * An attribute left out of the element stays null here.
	 */
	private String fileType;
	private String logicalName;
	private String path;
	private String referenceType;

	/**
	 * Get the file type
	 * 
	 * @return the fileType
	 */
	public String getFileType() {
		return fileType;
	}

	/**
	 * Set the file type
	 * 
	 * @param fileType
	 */
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/**
	 * Get the logical name
	 * 
	 * @return the logicalName
	 */
	public String getLogicalName() {
		return logicalName;
	}

	/**
	 * Set the logical name
	 * 
	 * @param logicalName
	 */
	public void setLogicalName(String logicalName) {
		this.logicalName = logicalName;
	}

	/**
	 * Get the path
	 * 
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Set the path
	 * 
	 * @param path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Get the reference type
	 * 
	 * @return the referenceType
	 */
	public String getReferenceType() {
		return referenceType;
	}

	/**
	 * Set the reference type
	 * 
	 * @param referenceType
	 */
	public void setReferenceType(String referenceType) {
		this.referenceType = referenceType;
	}
}
