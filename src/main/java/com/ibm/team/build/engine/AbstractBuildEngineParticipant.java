package com.ibm.team.build.engine;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.engine.util.BuildPropertyMetaData;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.IBuildActivities;
import com.ibm.team.build.internal.common.model.IBuildActivitiesHandle;
import com.ibm.team.build.internal.engine.Messages;
import com.ibm.team.build.internal.scm.RepositoryManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Common superclass for participants that are invoked by the engine.
 * 
 * <p>
 * Participants extend one of the following classes:
 * <ul>
 * <li>{@link AbstractPreBuildParticipant}</li>
 * <li>{@link AbstractBuildParticipant}</li>
 * <li>{@link AbstractPostBuildParticipant}</li>
 * </ul>
 * </p>
 */
public abstract class AbstractBuildEngineParticipant {

	private PrintWriter fBuildLog;
	private ITeamRepository fTeamRepository;
	private RepositoryManager fRepositoryManager;

	private IBuildEngine fEngine;
	private IBuildRequest fRequest;
	private String fConfigurationElementId;

	private Map<String, String> fBuildProperties;
	private Map<String, BuildPropertyMetaData> fBuildPropertiesMeta;
	private boolean fVerbose;
	private long fBuildStartTime;
    /**
     * Pattern gives zero-padded fields and a 24-hour clock. Each participant instance owns its own
     * formatter, which is used only by formatMessage.
     */
    private final SimpleDateFormat fDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$

    /**
	 * @deprecated use
	 *             {@link #initialize(IBuildRequest, IBuildEngine, ITeamRepository, PrintWriter, Map, Map, boolean, long)}
	 *             instead.
	 */
	@Deprecated
	public void initialize(IBuildRequest request, IBuildEngine engine,
			ITeamRepository teamRepository, PrintWriter buildLogWriter,
			Map<String, String> buildProperties, boolean verbose,
			long buildStartTime) {
		// Passes null metadata. The full initializer turns that into an empty map, so
		// getBuildPropertiesMeta never returns null after either overload runs.
		initialize(request, engine, teamRepository, buildLogWriter, buildProperties, null, verbose, buildStartTime);
	}

	/**
	 * Initialize this instance by assigning it to a build engine execution context.
     * 
	 * @param request
	 *            Build request for which the build is being executed
	 * @param engine
	 *            The build engine which is executing the build
	 * @param teamRepository
	 *            The repository for which the build is being executed
	 * @param buildLogWriter
	 *            The stream for writing the log
	 * @param buildProperties
	 *            All build properties
	 * @param buildPropertiesMeta
	 *            build property meta data
	 * @param verbose
	 *            A flag that indicates if participants should add details to the build log
	 * @param buildStartTime
	 *            The time at which the build started in milliseconds
	 */
    public void initialize(IBuildRequest request, IBuildEngine engine,
            ITeamRepository teamRepository, PrintWriter buildLogWriter,
            Map<String, String> buildProperties, Map<String, BuildPropertyMetaData> buildPropertiesMeta, boolean verbose,
            long buildStartTime) {
		fRequest = request;
		fEngine = engine;
		fTeamRepository = teamRepository;
		fBuildLog = buildLogWriter;
		fBuildProperties = buildProperties;
        // An empty map stands in for absent metadata, so lookups need no null check on the map
        // itself.
        fBuildPropertiesMeta = (buildPropertiesMeta == null) ? new HashMap<String, BuildPropertyMetaData>()
                : buildPropertiesMeta;
		fVerbose = verbose;
		fBuildStartTime = buildStartTime;

		// Must follow the assignment of fTeamRepository, because it reads getTeamRepository().
		// Calling initialize again replaces any manager set through setRepositoryManager.
		fRepositoryManager = RepositoryManager.createWith(getTeamRepository());
	}

	/**
	 * Interrupt that allows the participant to stop processing.
	 *
	 * @throws Exception
	 *             An exception during the interrupt processing.
	 */
	public void interrupt() throws Exception {
		// default is to do nothing on interrupt
	}

	/**
	 * Get the ID of the build configuration element associated with this
	 * participant.
	 * 
	 * @return ID of the build configuration element as specified in the build
	 *         definition, or null if there is no build configuration element
	 *         associated with this participant.
	 */
	public String getConfigurationElementId() {
		// Null until setConfigurationElementId is called.
		return fConfigurationElementId;
	}

	/**
	 * Set the ID of the build configuration element associated with this
     * participant.
	 * 
	 * @param configurationElementId
	 *            ID of the build configuration element as specified in the build
	 *            definition
	 */
	public void setConfigurationElementId(String configurationElementId) {
		fConfigurationElementId = configurationElementId;
	}

	/**
	 * The time at which the build started. See
	 * {@link System#currentTimeMillis()}
	 * 
	 * @return long value representing the start time
     */
	public long getBuildStartTime() {
		return fBuildStartTime;
	}

	/**
	 * Returns the build log writer.
	 * 
	 * @return the build log for this execution
	 */
	protected PrintWriter getBuildLog() {
		return fBuildLog;
	}

	/**
	 * Returns the team repository for this build
	 * 
	 * @return the repository for this build
	 */
	protected ITeamRepository getTeamRepository() {
		return fTeamRepository;
    }

	/**
     * Returns the RepositoryManager associated with the TeamRepository
	 * 
	 * @return the repository manager for the repository being built
	 */
	protected RepositoryManager getRepositoryManager() {
		return fRepositoryManager;
	}

	/**
	 * Returns the build engine for the request being processed
	 *
	 * @return the build engine associated with this request
	 */
	protected IBuildEngine getBuildEngine() {
		return fEngine;
	}

	/**
	 * Returns the build request being processed
	 *
	 * @return the request being handled
	 */
	protected IBuildRequest getBuildRequest() {
		return fRequest;
	}

	/**
	 * Returns the build properties that are defined for this request.
	 *
	 * @return the set of build properties
	 */
	protected Map<String, String> getBuildProperties() {
		return fBuildProperties;
	}
    
    /**
     * Returns the list of build configuration elements defined in the build
     * definition for this request.
     */
    protected List<IBuildConfigurationElement> getBuildConfigurationElements() {
        // Reads through the request on every call. Needs initialize to have run, otherwise
        // fRequest is null and this throws NullPointerException.
        return fRequest.getBuildDefinitionInstance().getConfigurationElements();
    }

    /**
     * Returns the meta data associated with each build property
     */
    protected Map<String, BuildPropertyMetaData> getBuildPropertiesMeta() {
        return fBuildPropertiesMeta;
    }

	/**
	 * Returns the verbosity flag for the request being processed
	 *
	 * @return indicate if participant should be providing additional details to the build log
	 */
	protected boolean isVerbose() {
		return fVerbose;
	}

	/**
     * Allow the repository manager being used to be overridden.
	 *
	 * @param repositoryManager the manager to use in overriding the one normally obtained via the repository connection
	 */
	public void setRepositoryManager(RepositoryManager repositoryManager) {
		// Call this after initialize, because initialize always creates a new manager and would
		// discard this one.
		fRepositoryManager = repositoryManager;
	}

	/**
     * Format a message to be logged. Message is prefixed with the current
     * timestamp.
     * 
     * @param message
     *            the text of the message to be logged
     * 
     * @return the formatted message
     */
    protected String formatMessage(String message) {
		// Uses the current wall-clock time, not fBuildStartTime, so each line shows when it was
		// logged.
		String timestamp = fDateFormat.format(new Date(System.currentTimeMillis()));
		return NLS.bind(Messages.BuildLoop_LOG_PREFIX, timestamp, message);
	}

	/**
	 * Log a message to the build result's log.
	 *
     * @param message
     *            the message to be logged
     */
    protected void log(String message) {
        // Needs initialize to have run with a non-null log writer.
        getBuildLog().println(formatMessage(message));
    }

    /**
     * Returns the activities of the given build result that are neither
     * complete nor auto-complete.
     */
    protected List<IBuildActivity> getIncompleteActivities(IBuildResult result, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IBuildActivity> incompleteActivities = new ArrayList<IBuildActivity>();

		// The cast requires the internal BuildResult implementation. Any other IBuildResult
		// implementation fails here with ClassCastException.
		IBuildActivitiesHandle activitiesHandle = ((BuildResult)result).getBuildActivities();
		// With no activities handle, the empty list is returned and the repository is never
		// queried.
		if (activitiesHandle != null) {
			IBuildActivities buildActivities = (IBuildActivities)getTeamRepository()
				.itemManager()
				.fetchCompleteItem(activitiesHandle, 2, monitor);

			for (IBuildActivity activity : buildActivities.getActivities()) {
				// Auto-complete activities are left out even when they are not yet complete.
				if (!activity.isComplete() && !activity.isAutoComplete()) {
					incompleteActivities.add(activity);
				}
			}

			// Always a new list, which is empty when every activity is complete or auto-complete.
			return incompleteActivities;
		}

		return incompleteActivities;
	}
}
