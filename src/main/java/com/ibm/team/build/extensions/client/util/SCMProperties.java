package com.ibm.team.build.extensions.client.util;

import com.ibm.team.build.internal.engine.IRequestHandlerProperties;
import com.ibm.team.enterprise.build.common.IFileAgentJazzScmConfigurationElement;
import com.ibm.team.enterprise.common.common.IEnterprisePropertyConstants;

/**
 * The names of the build properties that the build engine sets for the source control part of a
 * build (the source control and the enterprise file agent configurations) and that the
 * toolkit tasks read when they are not given as attributes. Names ending in _EE belong to the
 * enterprise configuration.
 */
public class SCMProperties {

	/** UUID of the build workspace of the source control configuration. */
	public static final String SCM_WORKSPACE_UUID = "team.scm.workspaceUUID"; //$NON-NLS-1$

	/** UUID of the snapshot the build took of its workspace. */
	public static final String SCM_SNAPSHOT_UUID = "team.scm.snapshotUUID"; //$NON-NLS-1$

	/** UUID of the build result of the running build. */
	public static final String SCM_BUILDRESULT_UUID = IRequestHandlerProperties.PROPERTY_BUILD_RESULT_UUID;

	/** Whether the running build is a personal build. */
	public static final String SCM_PERSONALBUILD_BOOLEAN = IRequestHandlerProperties.PROPERTY_PERSONAL_BUILD;

	/** The prefix the enterprise configuration puts before the data sets it loads. */
	public static final String SCM_RESOURCEPREFIX_STRING = IFileAgentJazzScmConfigurationElement.PROPERTY_RESOURCE_PREFIX;

	/** The folder the enterprise configuration loads the workspace into. */
	public static final String SCM_FETCHDESTINATION_STRING_EE = IFileAgentJazzScmConfigurationElement.PROPERTY_FETCH_DESTINATION;

	/** Whether the enterprise configuration creates a folder for each component it loads. */
	public static final String SCM_CREATEFOLDERS_BOOLEAN_EE = IFileAgentJazzScmConfigurationElement.PROPERTY_CREATE_FOLDERS_FOR_COMPONENTS;

	/** Whether the whole workspace is loaded before the build. */
	public static final String SCM_FETCHWORKSPACE_BOOLEAN = IFileAgentJazzScmConfigurationElement.PROPERTY_FETCH_WORKSPACE_BEFORE_BUILD;

	/** The prefix of the file properties (and build properties) that hold build variables. */
	public static final String SCM_BUILDVARIABLE_STRING = IEnterprisePropertyConstants.USER_VARIABLE_PREFIX;

	private SCMProperties() {
		// constants only
	}
}
