/*
 * Carries descriptive data for one input: its name, versionable handle, compile type, URL and an
 * optional version id, each readable and replaceable through a getter and setter pair.
 */
package com.ibm.team.enterprise.packaging.common.util;

import com.ibm.team.scm.common.IVersionableHandle;

public class VerboseInput {

	private String fName;
	private String fVersionId;
	private IVersionableHandle fVersionable;
	private String fCompileType;
	private String fUrl;
	
	/**
	 * The version id is not a constructor argument, so getVersionId returns null until
	 * setVersionId is called.
	 */
	public VerboseInput(String name, IVersionableHandle versionable, String compileType, String url) {
		this.fName = name;
		this.fVersionable = versionable;
		this.fCompileType = compileType;
		this.fUrl = url;
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		this.fName = name;
	}

	public String getVersionId() {
		return fVersionId;
	}

	public void setVersionId(String versionId) {
		this.fVersionId = versionId;
	}

	public String getCompileType() {
		return fCompileType;
	}

	public void setCompileType(String compileType) {
		this.fCompileType = compileType;
	}

	public String getUrl() {
		return fUrl;
	}

	public void setUrl(String url) {
		this.fUrl = url;
	}

	public IVersionableHandle getVersionable() {
		return fVersionable;
	}

	public void setVersionable(IVersionableHandle handle) {
		this.fVersionable = handle;	
	}
	
}
