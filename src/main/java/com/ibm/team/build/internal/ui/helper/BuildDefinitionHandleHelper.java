package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;

/**
 * Holds the effective build definition ID and the effective build definition handle.
 */
public class BuildDefinitionHandleHelper {

	protected IBuildDefinitionHandle fBuildDefinitionHandle;
	
	protected String fBuildDefinitionId;
	
	/**
	 * Holds the effective build definition ID and the effective build definition handle.
	 * 
	 * @param id the effective build definition ID
	 * @param buildDefinitionHandle the effective build definition handle
	 */
	public BuildDefinitionHandleHelper(String id, IBuildDefinitionHandle buildDefinitionHandle) {
		// Only the constructor validates: the ID must be non-empty and the handle non-null. The
		// handle has no setter and stays non-null, but the ID can be changed later.
		ValidationHelper.validateNotEmpty("id", id); //$NON-NLS-1$
		ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle); //$NON-NLS-1$
		
		fBuildDefinitionId = id;
		fBuildDefinitionHandle = buildDefinitionHandle;
	}

	/**
	 * Gets the effective build definition ID
	 * @return the effective build definition ID
	 */
	public String getBuildDefinitionId() {
		return fBuildDefinitionId;
	}

	/**
	 * Sets the effective build definition ID
	 * @param id the effective build definition ID to set
	 */
	public void setBuildDefinitionId(String id) {
		// There is no validation here, so the ID may become null or empty after construction.
		fBuildDefinitionId = id;
	}

	/**
	 * Gets the effective build definition handle
	 * @return the effective build definition handle
	 */
	public IBuildDefinitionHandle getBuildDefinitionHandle() {
		return fBuildDefinitionHandle;
	}
	
}
