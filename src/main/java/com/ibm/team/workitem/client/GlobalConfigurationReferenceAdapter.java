package com.ibm.team.workitem.client;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.process.common.IProjectAreaHandle;

/**
 * The global configuration that the queries of a project area are run in, as an element of the
 * query views: the project area and the reference to its global configuration, or null when none
 * is set.
 */
public class GlobalConfigurationReferenceAdapter {

	private final IProjectAreaHandle fProjectArea;
	private final OSLCReference fGlobalConfigurationReference;

	/**
	 * @param projectArea the project area
	 * @param globalConfigurationReference the reference to its global configuration, or null when
	 *            none is set
	 */
	public GlobalConfigurationReferenceAdapter(IProjectAreaHandle projectArea, OSLCReference globalConfigurationReference) {
		fProjectArea= projectArea;
		fGlobalConfigurationReference= globalConfigurationReference;
	}

	public IProjectAreaHandle getProjectArea() {
		return fProjectArea;
	}

	/**
	 * @return the reference to the global configuration, or null when none is set
	 */
	public OSLCReference getGlobalConfigurationReference() {
		return fGlobalConfigurationReference;
	}
}
