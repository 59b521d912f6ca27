package com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.util;

import com.ibm.team.build.extensions.common.BuildEngineConfigurationDetails;
import com.ibm.team.build.extensions.common.IBuildEngineConfigurationDetails;
import com.ibm.team.build.extensions.common.IBuildEngineProperty;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

/**
 * Class for creating build engine configuration details and properties.
 *
 */
public class BuildEngineFactoryBorc {

	/* Disable default constructor. */
	private BuildEngineFactoryBorc() {

	}

	/**
	 * Use this method to create build engine configuration element details
	 * based on the elementId.
	 * 
	 * @param id
	 *            Build engine ID.
	 * @return {@link IBuildEngineConfigurationDetails}.
	 * @throws TeamRepositoryException
	 *             thrown if build engine ID is invalid.
	 */
	public static IBuildEngineConfigurationDetails createElementDetails(
			String id) throws TeamRepositoryException {
		// An invalid ID throws before any details object is constructed.
		if (!BuildEngineConfigurationDetails.isElementValid(id)) {
			throw new TeamRepositoryException(NLS.bind(
					Common.COMMON_NOTFOUND_BUILDELEMENT, LogString.valueOf(id),
					new Object[] {}));
		}
		return new BuildEngineConfigurationDetails(id);
	}

	/**
	 * Use this method to create build engine configuration element details for
	 * buildconfiguration elements of type
	 * IBuildOrchestratorEngineConfigElement.
	 * 
	 * @return {@link IBuildEngineConfigurationDetails}.
	 */
	public static IBuildEngineConfigurationDetails createBorcElementDetails() {
		// The hard-coded ID skips the isElementValid check that createElementDetails performs.
		return new BuildEngineConfigurationDetails(
				"com.ibm.team.enterprise.smpe.common.build.IBuildOrchestratorEngineConfigElement");
	}

	/**
	 * Factory method to create {@link IBuildEngineProperty} from a property
	 * name.
	 * 
	 * @param name
	 *            property name.
	 * @param dbg
	 *            {@link IDebugger}.
	 * @return {@link IBuildEngineProperty}.
	 */
	public static IBuildEngineProperty createConfigPropertyBorc(String name, IDebugger dbg) {
		IBuildEngineProperty result = new BuildEngineConfigurationPropertyBorc(
				name, dbg);
		// After these two calls, the property holds the kind and the default value from the BORC
		// tables. Null works as the collector because neither method reads it.
		result.validateName(null);
		result.validateValue(null);
		return result;
	}

}
