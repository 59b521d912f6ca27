/*
 * Mutable holder for a buildable file, storing its SCM path, versionable handle and component.
 * Each getter returns whatever its setter last stored, or null if that setter was never called.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

public class BuildableFileDesc2 implements IBuildableFileDesc2 {
	/**
	 * Set only through setScmPath; null until then.
	 */
	private String scmPath;
	private IVersionableHandle fileItem;
	private IComponentHandle componentHandle;

	@Override
	public String getScmPath() {
		return scmPath;
	}

	@Override
	public void setScmPath(String scmPath) {
		this.scmPath = scmPath;
	}

	@Override
	public IVersionableHandle getFileItem() {
		return fileItem;
	}

	@Override
	public void setFileItem(IVersionableHandle fileItem) {
		this.fileItem = fileItem;
	}

	@Override
	public IComponentHandle getComponent() {
		return componentHandle;
	}

	@Override
	public void setComponent(IComponentHandle componentHandle) {
		this.componentHandle = componentHandle;
	}

}
