/*
 * Mutable holder for one logical dependency: name, reference type, file type code and path.
 * Equality and hashing use the trimmed values of all four.
 */
package com.ibm.team.enterprise.internal.dependencyset.service.utils;

import com.ibm.team.enterprise.build.common.dependencyset.ILogicalDependency;

public class LogicalDependency implements ILogicalDependency {
	private String fFileTypeCD;
	private String fName;
	private String fType;
	private String fPath;
	
	public LogicalDependency() {
	}
    public LogicalDependency(String name, String type, String fileTypeCd, String path) {
    	this.fName = name; 
    	this.fType = type; 
    	this.fFileTypeCD = fileTypeCd;
    	this.fPath = path;
	}

	public void setFileTypeCD(String fileTypeCD) {
		this.fFileTypeCD = fileTypeCD;
	}
	
	public void setName(String name) {
		this.fName = name;
	}
	
	public void setType(String type) {
		this.fType = type;
	}
	
	public void setPath(String path) {
		this.fPath = path;
	}
	
	public String getFileTypeCD() {
		return fFileTypeCD;
	}

	public String getName() {
		return fName;
	}

	public String getType() {
		return fType;
	}

	public String getPath() {
		return fPath;
	}

	/**
	 * Hashes the concatenation of the four trimmed fields, matching equals, which compares the
	 * same trimmed fields; all four must be non-null. Changing a field through a setter while the
	 * object is a map key changes its hash.
	 */
	public int hashCode() {
		return (new String(fName.trim() + fFileTypeCD.trim()+fType.trim()+fPath.trim())).hashCode();
	}
	
	/**
	 * Accepts any ILogicalDependency implementation, comparing through its getters, so equal
	 * values from different classes compare equal.
	 */
	public boolean equals(Object that) {
		if(!(that instanceof ILogicalDependency)) {
			return false;
		} else if(((ILogicalDependency)that).getName().trim().equals(fName.trim()) &&
				((ILogicalDependency)that).getType().trim().equals(fType.trim()) &&
				((ILogicalDependency)that).getFileTypeCD().trim().equals(fFileTypeCD.trim()) &&
				((ILogicalDependency)that).getPath().trim().equals(fPath.trim())) {
				return true;
		}else {
			return false;
		}
	}
}
