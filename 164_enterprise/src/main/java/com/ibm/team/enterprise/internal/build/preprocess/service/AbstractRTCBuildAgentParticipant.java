package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.rational.brinonix.buildagent.service.AbstractBuildAgentParticipant;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.preprocess.service.IBuildableFilesAndOutputsExtensionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;

import java.util.List;
import java.util.Map;

/**
 * Abstract agent participant for RTC agent participant implementations. This
 * class provides the basic functionality required by those implementations.
 * 
 */
public abstract class AbstractRTCBuildAgentParticipant extends AbstractBuildAgentParticipant implements
		IBuildableFilesAndOutputsExtensionContext {

	/* Environment variables */

	protected static final String ENV_HOME = "${HOME}"; //$NON-NLS-1$
	protected static final String ENV_JAVA_HOME = "${JAVA_HOME}"; //$NON-NLS-1$
	protected static final String ENV_BLD_TOOLKIT = "${BLD_TOOLKIT}"; //$NON-NLS-1$
	protected static final String ENV_ANT_HOME = "${ANT_HOME}"; //$NON-NLS-1$
	protected static final String ENV_SCM_TOOLS = "${SCM_TOOLS}"; //$NON-NLS-1$
	protected static final String ENV_FA_CLASSPATH = "${FA_CLASSPATH}"; //$NON-NLS-1$
	protected static final String ENV_FA_JAVA_OPTIONS = "${FA_JAVA_OPTIONS}"; //$NON-NLS-1$

	protected static final String FILE_SEPARATOR_ZOS = "/"; //$NON-NLS-1$

	/**
	 * Subclasses whose command line goes through getCommandLineString must return a non-null list.
	 */
	protected List<String> getCommandLine(IBuildRequest buildRequest) throws Exception {
		return null;
	}

	protected void validateProperties(IBuildRequest buildRequest) throws Exception {
		validateWorkingDir(buildRequest);
	}

	private void validateWorkingDir(IBuildRequest buildRequest) throws Exception {
		// The result is discarded, so only an exception thrown by an override fails validation.
		getWorkingDirectory(buildRequest);
	}

	protected String getWorkingDirectory(IBuildRequest buildRequest) throws Exception {
		return ENV_HOME;
	}

	protected final String getCommandLineString(IBuildRequest buildRequest) throws Exception {
		StringBuffer sb = new StringBuffer();

		List<String> commands = getCommandLine(buildRequest);
		// Entries are joined with single spaces and no quoting, so ["java", "-classpath", "a b"]
		// becomes "java -classpath a b".
		for (String command : commands) {
			// avoid a trailing space
			if (sb.length() > 0) {
				sb.append(" "); //$NON-NLS-1$
			}
			sb.append(command);
		}
		return sb.toString();
	}

	/**
	 * Start a top level activity in the build stream for the request
	 * 
	 * @param label
	 *            The label of the activity
	 * @return An activity id that can be passed to {{@link #completeActivity(String)}
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	protected final String startActivity(String label) throws IllegalArgumentException, TeamRepositoryException {
		return startActivity(label, null);
	}

	/**
	 * Start an activity in the build stream for the request, optionally creating parent if one does not exist
	 * 
	 * @param label
	 *            The label of the activity. Sub activities should be of the form 'parent.child'.
	 * @param parentLabel
	 *            A parent label if this activity is a child activity of another
	 * @return An activity id that can be passed to {{@link #completeActivity(String)}
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	protected final String startActivity(String label, String parentLabel) throws IllegalArgumentException,
			TeamRepositoryException {
		// Stays null when the team build service is unavailable.
		String buildActivityId = null;
		IInternalTeamBuildService internalTeamBuildService = getService(IInternalTeamBuildService.class);
		if (internalTeamBuildService != null) {
			IBuildActivityId id = internalTeamBuildService.startBuildActivityWithoutProcess(getBuildRequest()
					.getBuildResult(), label, parentLabel, false);
			buildActivityId = id.getId();
		}
		return buildActivityId;
	}

	/**
	 * Complete build stream activity started with {@link #startActivity(String)}
	 * 
	 * @param buildActivityId
	 *            An id that was returned by a call to {{@link #startActivity(String)
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	protected final void completeActivity(String buildActivityId) throws IllegalArgumentException,
			TeamRepositoryException {
		IInternalTeamBuildService internalTeamBuildService = getService(IInternalTeamBuildService.class);
		// A null id, as returned by startActivity without the service, is ignored, so it can be
		// passed straight back.
		if (internalTeamBuildService != null && buildActivityId != null) {
			internalTeamBuildService.completeBuildActivityWithoutProcess(getBuildRequest().getBuildResult(),
					buildActivityId);
		}
	}

	public boolean shouldBuild() throws Exception {
		// Returns false by default; participants that decide whether a build
		// should run override this method.
		return false;
	}
	
	public void addRequiredServiceToRegisterMap(String serviceName, Map<String, Object> toRegisterServices) throws TeamServiceRegistryException {
		// A null service name or a null map makes this a no-op.
		if (serviceName != null && toRegisterServices != null)
		{
			//If the IBuildableFilesAndOutputsExtensionContext has already updated the registered service map
			//no need to go to the OsgiServicesManager again to look for it.
			if (this.getService(serviceName) == null)
			{
				Object object = OsgiServicesManager.INSTANCE.getService(serviceName, null);
				// Whatever the lookup returns is stored under serviceName.
				toRegisterServices.put(serviceName, object);
			}
		}
	}
}
