package com.ibm.team.enterprise.build.extensions.common;

import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;

/**
 * Utility interface
 */

public interface IBuildFileItemContentItem {

	/**
	 * @return fileVersionable
	 */
	public IVersionable getFileVersionable();

	/**
	 * @param fileVersionable
	 */
	public void setFileVersionable(IVersionable fileVersionable);
	
	/**
	 * @return fileVersionableIdentifier
	 */
	public IVersionableIdentifier getFileVersionableIdentifier();

	/**
	 * @param fileVersionableIdentifier
	 */
	public void setFileVersionableIdentifier(IVersionableIdentifier fileVersionableIdentifier);

	/**
	 * @return fileBuildReason
	 */
	String getBuildReason();

	/**
	 * @param string the build reason
	 */
	void setBuildReason(String string);

	/**
	 * @return true or false
	 */
	public boolean isChanged();

	/**
	 * @param changed
	 */
	public void setChanged(boolean changed);

	/**
	 * @return fileChange
	 */
	public IChange getChange();

	/**
	 * @param change
	 */
	public void setChange(IChange change);

	/**
	 * @return fileComponent
	 */
	public IComponentHandle getComponentHandle();
	
	/**
	 * @return fileComponent
	 */
	public IComponent getComponent();

	/**
	 * @param component
	 */
	public void setComponentHandle(IComponentHandle component);

	/**
	 * @param component
	 */
	public void setComponent(IComponent component);
}
