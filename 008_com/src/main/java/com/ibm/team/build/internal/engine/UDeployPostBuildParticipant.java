package com.ibm.team.build.internal.engine;

import com.ibm.team.build.common.builddefinition.PasswordType;
import com.ibm.team.build.common.builddefinition.UDeployConfigurationElement;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.engine.AbstractPostBuildParticipant;
import com.ibm.team.build.internal.PasswordHelper;
import com.ibm.team.build.internal.publishing.LinkPublisher;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.torrotix.ds.jenkins.plugins.urbandeploypublisher.PropsHelper;
import com.torrotix.ud.client.ApplicationClient;
import com.torrotix.ud.client.ComponentClient;
import com.torrotix.ud.client.UDRestException;
import com.torrotix.ud.client.VFSClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Post-build participant that integrates with TorroTix Deploy:
 * 
 * <ol>
 * <li>Creates a component version</li>
 * <li>Publishes the build result as a link to the component version</li>
 * <li>Adds files that exist on the build server to the component version</li>
 * <li>Associates any custom property name-value pairs to the component version</li>
 * <li>Adds URL links (for example, URL links to documents such as requirements documents) to the component version</li>
 * <li>Requests a process for an application</li>
 * </ol>
 * 
 * @see AbstractPostBuildParticipant
 */
public class UDeployPostBuildParticipant extends AbstractPostBuildParticipant {

	// Plugin configuration properties
	private boolean fDebugEnabled = false;
	private boolean fPersonalBuildsEnabled = false;
	private int fTimeout;
	private boolean fEnabled;
	private UDeployConfigurationElement.TriggerPolicy fTriggerPolicy = null;
	private boolean fAbortOnIncompleteActivityEnabled;
	private URI fServerURI = null;
	private String fUser = null;
	private PasswordType fPasswordType = null;
	private String fPassword = null;
	private File fPasswordFile = null;
	private String fComponent = null;
	private String fVersion = null;
	private File fBaseDirectory = null;
	private String[] fIncludeFiles = null;
	private String[] fExcludeFiles = null;
	private Map<String, String> fProperties = null;
	private Map<String, URI> fLinks = null;
	private boolean fProcessEnabled;
	private String fApplication = null;
	private String fEnvironment = null;
	private String fProcess = null;

	// Constants
	private static final int DEFAULT_TIMEOUT = 480; // 8 minutes
	private static final String PROPERTY_VERSION_LINK_LABEL = "team.udeploy.versionLinkLabel";
	
	// Internal use only
	private String fReadPassword = null;

	/* Logging helper functions */
	public void error(String message) {
		super.log("ERROR: " + message);
	}

	public void warning(String message) {
		super.log("WARNING: " + message);
	}

	public void info(String message) {
		super.log("INFO: " + message);
	}

	public void debug(String message) {
		// Messages logged before setDebug runs in postBuild are dropped unless enableDebug was
		// called beforehand.
		if (fDebugEnabled) {
			super.log("DEBUG: "  + message);
		}
	}

	/**
	 * Invokes TorroTix Deploy plugin [<i>postBuild</i>].
	 * Integrates builds with TorroTix Deploy:
	 * 
	 * <ul>
	 * <li>Creates a component version</li>
	 * <li>Publishes the build result as a link to the component version</li>
	 * <li>Adds the files generated from the build artifacts to the component version</li>
	 * <li>Associates any custom property name-value pairs to the component version</li>
	 * <li>Adds URL links (for example, URL links to documents such as requirements documents) to the component version</li>
	 * <li>Requests a process for an application (if deployments are enabled).</li>
	 * </ul>
	 * 
	 * If the parameters are invalid i.e. required parameters are not provided, no values specified for some / all of the parameters,
	 * a valid component version cannot be created or application process cannot be deployed, Jazz build fails and detailed information/errors are logged
	 * into the Jazz build log.
	 * 
	 * @see AbstractPostBuildParticipant
	 * @see BuildStatus
	 */
	@Override
	public BuildStatus postBuild(IProgressMonitor monitor) throws Exception {
		try {
			// Retrieve the debug/personal builds/timeout flags at the beginning before printing debug messages
			setDebug(getBuildRequest());
			setPersonalBuilds(getBuildRequest());
			setTimeout(getBuildRequest());
			debug("Post-build Deploy started.");

			// Skip personal builds only if indicated in the build definition
			IBuildResult buildResult = (IBuildResult) getTeamRepository().itemManager().fetchCompleteItem(getBuildRequest().getBuildResult(), 1, monitor);
			// This check runs before validation, so personal builds are skipped even when the
			// configuration is invalid.
			if (buildResult.isPersonalBuild() && !isPersonalBuildsEnabled()) {
				info(NLS.bind(Messages.UDeployPostBuildParticipant_PERSONAL_BUILDS_DISABLED, "team.udeploy.personalBuilds", String.valueOf(true)));
				return BuildStatus.OK;
			}

			// Validate the configuration properties before doing any work
			validate();

			// Exit if plugin is disabled
			if (!fEnabled) {
				info(Messages.UDeployPostBuildParticipant_DISABLED);
				return BuildStatus.OK;
			}
			debug("Post-build Deploy enabled");

			// Trigger plugin only if conditions are met, depending on the trigger policy
			BuildStatus buildStatus = buildResult.getStatus();
			// ERROR skips the work under NO_ERRORS and NO_WARNINGS; WARNING skips it only under
			// NO_WARNINGS; ALWAYS never skips. A skip returns OK, not ERROR.
			if (buildStatus == BuildStatus.ERROR) {
				if (fTriggerPolicy.equals(UDeployConfigurationElement.TriggerPolicy.NO_ERRORS) || fTriggerPolicy.equals(UDeployConfigurationElement.TriggerPolicy.NO_WARNINGS)) {
					info(Messages.UDeployPostBuildParticipant_TRIGGER_POLICY_ABORTED_DUE_TO_ERROR);
					return BuildStatus.OK;
				}
			} else {
				if (buildStatus == BuildStatus.WARNING) {
					if (fTriggerPolicy.equals(UDeployConfigurationElement.TriggerPolicy.NO_WARNINGS)) {
						info(Messages.UDeployPostBuildParticipant_TRIGGER_POLICY_ABORTED_DUE_TO_WARNING);
						return BuildStatus.OK;
					}
				}
			}

			// Exit if there are incomplete activities, and the property abortOnIncompleteActivityEnabled is set to true
			if (fAbortOnIncompleteActivityEnabled) {
				// Activities are fetched only when the flag is set. If any are incomplete, they
				// are listed in the log and the build still reports OK.
				List<IBuildActivity> incompleteActivities = getIncompleteActivities(buildResult, monitor);
				if (incompleteActivities.size() > 0) {
					if (incompleteActivities.size() > 0) {
						info(Messages.UDeployPostBuildParticipant_ABORTED_DUE_TO_INCOMPLETE_ACTIVITIES);
						PrintWriter log = getBuildLog();
						for (IBuildActivity instance : incompleteActivities) {
							log.println(NLS.bind(Messages.UDeployPostBuildParticipant_INCOMPLETE_ACTIVITY, instance.getLabel()));
						}
					}
					return BuildStatus.OK;
				}
			}

			// Integrate Team Build with Deploy
			publish();
			
			// Trigger application deployment if enabled
			if (fProcessEnabled) {
				process();
			}

		} catch (Exception e) {
			// Any failure in validation, publishing or deployment turns the result into ERROR. The
			// stack trace is printed only when debug is enabled.
			error(e.getLocalizedMessage());
			if (fDebugEnabled) {
				e.printStackTrace(getBuildLog());
			}
			return BuildStatus.ERROR;
		} finally {
			debug("Post-build Deploy completed.");
		}

		return BuildStatus.OK;
	}


	/**
	 * Validates build properties and determines if post-build participant is currently enabled, depending on the trigger policy.
	 * @throws Exception
	 */
	private void validate() throws Exception {
		try {
			debug("Post-build Deploy validate started.");

			// Read Jazz build properties
			IBuildRequest buildRequest = getBuildRequest();

			// General/common settings
			setEnabled(buildRequest);

			// Read the remaining settings only if plugin is enabled
			if (fEnabled) {
				setTriggerPolicy(buildRequest);
				setAbortOnIncompleteActivityEnabled(buildRequest);
				setServerURI(buildRequest);
				setUser(buildRequest);
				// The password type must be read before the password and the password file,
				// because it decides which of those two is required.
				setPasswordType(buildRequest);
				setPassword(buildRequest);
				setPasswordFile(buildRequest);
				setComponent(buildRequest);
				setVersion(buildRequest);
				setBaseDirectory(buildRequest);
				setIncludeFiles(buildRequest);
				setExcludeFiles(buildRequest);
				setProperties(buildRequest);
				setLinks(buildRequest);
				setProcessEnabled(buildRequest);
				// Application, environment and process are read, and required, only when
				// deployment is enabled.
				if (fProcessEnabled) {
					setApplication(getBuildRequest());
					setEnvironment(getBuildRequest());
					setProcess(getBuildRequest());
				}

				// If the password file property is used instead, 
				// use the decoded/decrypted password read from the file
				fReadPassword = getPassword();
			}

			info(Messages.UDeployPostBuildParticipant_VALIDATE_SUCCESS);
		} catch (Exception e) {
			error(Messages.UDeployPostBuildParticipant_VALIDATE_FAILURE);
			throw e;
		}
	}

	/**
	 * Returns the transmittable password. This is the plain-text password if that what was selected in the plugin properties 
	 *  otherwise it is the password read from the file.
	 * 
	 * @return the transmittable password
	 * @throws Exception
	 */
	private String getPassword() throws Exception {
		String password = fPassword;

		// For PASSWORD_FILE the file is read on every call; for any other type the plain-text
		// property is returned.
		if (fPasswordType.equals(PasswordType.PASSWORD_FILE)) {
			password = readPasswordFile();
		}
		return password;
	}

	/**
	 * Returns the password read from the password file. 
	 * Reads password file, decodes/decrypts its content. 
	 * If unable to read the password file or file is invalid format, 
	 * an error is reported and the exception is rethrown. 
	 * 
	 * @return password read from file
	 * @throws Exception
	 */
	private String readPasswordFile() throws Exception, IOException {
		debug("Read password file started.");

		String password = null;

		try {
			// Nothing to read if no password file is set
			if (fPasswordFile != null) {
				// FileNotFoundException must be caught before IOException because it is a subclass
				// of it. Each failure is logged with the file path and rethrown, and the outer
				// catch then adds a general failure message.
				try {
					password = PasswordHelper.getPassword(fPasswordFile);
					info(Messages.UDeployPostBuildParticipant_READ_PASSWORD_FILE_SUCCESS);
				} catch (FileNotFoundException e) {
					error(NLS.bind(Messages.UDeployPostBuildParticipant_READ_PASSWORD_FILE_NOT_FOUND, fPasswordFile.getAbsolutePath()));
					throw e;
				} catch (IOException e) {
					error(NLS.bind(Messages.UDeployPostBuildParticipant_READ_PASSWORD_FILE_INVALID, fPasswordFile.getAbsolutePath()));
					throw e;
				} catch (IllegalArgumentException e) {
					error(NLS.bind(Messages.UDeployPostBuildParticipant_READ_PASSWORD_FILE_INVALID, fPasswordFile.getAbsolutePath()));
					throw e;
				} catch (Exception e) {
					error(NLS.bind(Messages.UDeployPostBuildParticipant_READ_PASSWORD_FILE_ERROR, fPasswordFile.getAbsolutePath()));
					throw e;
				}
			}//END valid file check
		} catch (Exception e) {
			error(Messages.UDeployPostBuildParticipant_READ_PASSWORD_FILE_FAILURE);
			throw e;
		}

		return password;
	}

	/**
	 * Orchestrates publication (or integration of build to Deploy.
	 * <ol>
	 * <li>Creates a component version</li>
	 * <li>Publishes the build result as a link to the component version</li>
	 * <li>Adds the contents from the specified include/exclude list to the component version</li>
	 * <li>Associates any custom property name-value pairs to the component version</li>
	 * <li>Adds URL links (for example, URL links to documents such as requirements documents) to the component version</li>
	 * </ol>
	 */
	private void publish() throws Exception {
		// The version is created first, and its id is needed for the link and the properties. A
		// failure to create the version or to add files aborts the publish. Failures in the link,
		// the properties or the URL links are only logged as warnings.
		try {
			debug("Post-build Deploy publish started.");

			// Create a component version, returns component version UUID
			String versionId = createComponentVersion();

			// Publish the build result to Team Build as a link to the component version
			publishBuildResultLink(versionId);

			// Add the contents from the specified include/exclude list to the component version
			addVersionFiles();

			// Associate any custom property name-value pairs to the component version
			setVersionProperties(versionId);
			
			// Add URL links (for example, URL links to documents such as requirements documents) to the component version
			addVersionLinks();

			info(Messages.UDeployPostBuildParticipant_PUBLISH_SUCCESS);
		} catch (Exception e) {
			error(Messages.UDeployPostBuildParticipant_PUBLISH_FAILURE);
			throw e;
		}
	}

	/**
	 * Creates a component version.
	 * 
	 * @return the component version UUId
	 */
	private String createComponentVersion() throws Exception {
		String versionId = null;
		debug("Create component version started.");

		try {
			// Create server side component version
			ComponentClient componentClient = createComponentClient(fServerURI, fUser, fReadPassword, fTimeout);
			// The returned id is used only for the build result link and the version properties.
			// Files and links are addressed by component and version name.
			versionId = componentClient.createComponentVersion(fVersion, fComponent);

			info(Messages.UDeployPostBuildParticipant_CREATE_COMPONENT_VERSION_SUCCESS);
		} catch (Exception e) {
			error(NLS.bind(Messages.UDeployPostBuildParticipant_CREATE_COMPONENT_VERSION_FAILURE, fComponent, fVersion));
			throw e;
		}

		return versionId;
	}

	/**
	 * Publishes a link to the component version from the Team Build result.
	 * <p>
	 * The link label has the following variables which can be used:
	 * <ul>
	 * <li>${team.udeploy.component}</li>
	 * <li>${team.udeploy.version}</li>
	 * </ul>
	 * 
	 * @param versionId UDeploy version Id
	 */
	private void publishBuildResultLink(String versionId) throws Exception {
		debug("Publish build result link started.");

		String uri = String.format("%s/#version/%s", fServerURI, versionId);

		// The component and version are added to a copy of the build properties so the label can
		// refer to them as ${team.udeploy.component} and ${team.udeploy.version}.
		Map<String, String> buildProperties = new HashMap<String, String>(getBuildProperties());
		buildProperties.put("team.udeploy.component", fComponent);
		buildProperties.put("team.udeploy.version", fVersion);
		String versionLinkLabel = buildProperties.get(PROPERTY_VERSION_LINK_LABEL);

		// If no build result link label, use default value
		if (versionLinkLabel == null) {
			String componentVariable = String.format("${%s}", "team.udeploy.component");
			String versionVariable = String.format("${%s}", "team.udeploy.version");
			// The default label is stored with its variables still unresolved. The substitution
			// step below then fills them in along with any user-supplied label.
			buildProperties.put(PROPERTY_VERSION_LINK_LABEL, NLS.bind(Messages.UDeployPostBuildParticipant_PUBLISH_BUILD_RESULT_LINK_LABEL, componentVariable, versionVariable));
		}

		// Process any build property variables specified in the link label property
		PropertyVariableHelper.substituteBuildPropertyVariables(buildProperties, getBuildPropertiesMeta());
		String label = buildProperties.get(PROPERTY_VERSION_LINK_LABEL);

		try {
			BuildResultClient buildResultClient = createBuildResultClient(getTeamRepository(), getBuildRequest().getBuildResult());
			buildResultClient.publishLink(BuildStatus.OK, uri, label);

			info(Messages.UDeployPostBuildParticipant_PUBLISH_BUILD_RESULT_LINK_SUCCESS);
		} catch (Exception e) {
			// A failure to publish the link is only reported as a warning
			warning(NLS.bind(Messages.UDeployPostBuildParticipant_PUBLISH_BUILD_RESULT_LINK_FAILURE, uri, label));
			warning(e.getLocalizedMessage());

			if (fDebugEnabled) {
				e.printStackTrace(getBuildLog());
			}
		}
	}

	/**
	 * Add files that exist on the build server to a component version.
	 * <p>
	 * A component version points to a version of the build artifacts for that build.
	 * <p>
	 * The artifacts are typically located on a Jazz Team Build staging drive.
	 */
	private void addVersionFiles() throws Exception {
		debug("Add component version files started.");

		try {
			VFSClient vfsClient = createVFSClient(fServerURI, fUser, fReadPassword, fTimeout);

			// Add files only if at least one include filter is given
			if (fIncludeFiles.length > 1 || !fIncludeFiles[0].isEmpty()) {
				vfsClient.addVersionfFiles(fComponent, fVersion, fBaseDirectory, fIncludeFiles, fExcludeFiles);
			}

			info(Messages.UDeployPostBuildParticipant_ADD_VERSION_FILES_SUCCESS);
		} catch (Exception e) {
			error(NLS.bind(Messages.UDeployPostBuildParticipant_ADD_VERSION_FILES_FAILURE, new Object[] {fComponent, fVersion, fBaseDirectory.getAbsolutePath(), Arrays.toString(fIncludeFiles), Arrays.toString(fExcludeFiles)}));
			// Exceptions wrapped in an InvocationTargetException are unwrapped so the caller sees
			// the real cause. A wrapped Throwable that is not an Exception is rethrown still
			// wrapped.
			if (e instanceof InvocationTargetException) {
				InvocationTargetException ite = (InvocationTargetException)e;
				Throwable target = ite.getTargetException();
				if (target instanceof Exception) {
					Exception targetException = (Exception)target;
					throw targetException;
				}
			}
			throw e;
		}
	}

	/**
	 * Sets version property name-value pairs on a component version.
	 * 
	 * @param   versionId the version identifier
	 * @throws  Exception
	 */
	private void setVersionProperties(String versionId) throws Exception
	{
		debug("Set version properties started.");

		try {
			PropsHelper propsHelper = createPropsHelper(fServerURI, fUser, fReadPassword, fTimeout);
			propsHelper.setComponentVersionProperties(this, fComponent, fVersion, versionId, fProperties);

			info(Messages.UDeployPostBuildParticipant_SET_VERSION_PROPERTIES_SUCCESS);
		} catch (Exception e) {
			// A failure here is only a warning, so the build result is not changed to ERROR.
			warning(NLS.bind(Messages.UDeployPostBuildParticipant_SET_VERSION_PROPERTIES_FAILURE, new Object[] {fComponent, fVersion, fProperties}));
			warning(e.getLocalizedMessage());

			if (fDebugEnabled) {
				e.printStackTrace(getBuildLog());
			}
		}
	}
	
	/**
	 * Adds the configured URL links to a component version.
	 */
	private void addVersionLinks() {

		debug("Add version links started.");

		ComponentClient componentClient = createComponentClient(fServerURI, fUser, fReadPassword, fTimeout);

		// Each link is added independently, so one failure is logged and the remaining links are
		// still tried. An empty map adds nothing.
		for (Map.Entry<String, URI> link : fLinks.entrySet()) {

			try {
				componentClient.addVersionLink(fVersion, fComponent, link.getKey(), link.getValue());
				
				info(Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_SUCCESS);
			} catch (Exception e) {
				
				// Replace the generic server error with a message about missing version link support
				if (e instanceof UDRestException) {
					UDRestException udre = (UDRestException) e;
					// Only this exact server error text is replaced. The exception is changed in
					// place before its message is logged below; any other error is logged
					// unchanged.
					if (udre.getError().equals("Error processing command: null")) {
						udre.setError(Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_SUPPORT_ERROR);
					}
				}
				warning(NLS.bind(Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_FAILURE, new Object[] {fComponent, fVersion, link.getKey(), link.getValue()}));
				warning(e.getLocalizedMessage());

				if (fDebugEnabled) {
					e.printStackTrace(getBuildLog());
				}
			}
		}
	}
	
	/**
	 * Queues an automated deployment of the specified version.
	 * @throws Exception
	 */
	private void process() throws Exception {
		try {
			debug("Post-build Deploy process started.");

			// Request application process
			requestApplicationProcess();

			info(Messages.UDeployPostBuildParticipant_PROCESS_SUCCESS);
		} catch (Exception e) {
			error(Messages.UDeployPostBuildParticipant_PROCESS_FAILURE);
			throw e;
		}
	}

	/**
	 * Queues an automated deployment of the specified version.
	 * 
	 * @throws Exception
	 */
	private void requestApplicationProcess() throws Exception {
		debug("Request application process started.");

		try {
			ApplicationClient applicationClient = createApplicationClient(fServerURI, fUser, fReadPassword, fTimeout);

			// Exactly one component is deployed, with the single version created by this build.
			Map<String, List<String>> versions = Collections.singletonMap(fComponent, Collections.singletonList(fVersion));

			// The build label comes from getBuildLabel, which returns a placeholder message
			// instead of failing if the build result has been removed.
			applicationClient.requestApplicationProcess(fApplication, fProcess, getBuildLabel(getTeamRepository(), getBuildRequest().getBuildResult(), null), fEnvironment, null, false, versions);

			info(Messages.UDeployPostBuildParticipant_REQUEST_APPLICATION_PROCESS_SUCCESS);
		} catch (Exception e) {
			error(NLS.bind(Messages.UDeployPostBuildParticipant_REQUEST_APPLICATION_PROCESS_FAILURE, new Object[] {fApplication, fEnvironment, fProcess}));
			throw e;
		}
	}

	/**
	 * Returns the build label.
	 */
	protected String getBuildLabel(ITeamRepository teamRepository, IBuildResultHandle buildResultHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		IBuildResult buildResult;
		try {
			buildResult = (IBuildResult) teamRepository.itemManager().fetchCompleteItem(buildResultHandle, 1, monitor);
			IBuildDefinition buildDefinition = (IBuildDefinition) teamRepository.itemManager().fetchCompleteItem(buildResult.getBuildDefinition(), 1, monitor);
			return NLS.bind(Messages.BuildLoop_BUILD_LABEL, buildDefinition.getId(), buildResult.getLabel());
		} catch (ItemNotFoundException e) {// If removed
			return Messages.AutoDeliverPostBuildParticipant_BUILD_NOT_AVAILABLE;
		}
	}

	/**
	 * Creates a client for publishing links to the build result.
	 * 
	 * @see com.ibm.team.build.internal.publishing.LinkPublisher
	 */
	protected BuildResultClient createBuildResultClient(ITeamRepository teamRepository, IBuildResultHandle buildResultHandle) {
		// Overriding this factory, and the client factories below, replaces the client used by the
		// matching step.
		return new BuildResultClient(teamRepository, buildResultHandle);
	}

	/**
	 * Appends a link to the build result. 
	 */
	public static class BuildResultClient {
		private ITeamRepository fTeamRepository;
		private IBuildResultHandle fBuildResultHandle;

		/**
		 * Creates a build result client.
		 * @param teamRepository the connection to the repository. cannot be null.
		 * @param buildResultHandle the build result handle. cannot be null.
		 */
		public BuildResultClient(ITeamRepository teamRepository, IBuildResultHandle buildResultHandle) {
			fTeamRepository = teamRepository;
			fBuildResultHandle = buildResultHandle;
		}

		/**
		 * The caller always passes BuildStatus.OK, so the link does not affect the build result
		 * status.
		 */
		public void publishLink(BuildStatus buildStatus, String uri, String label) throws Exception {
			LinkPublisher publisher = new LinkPublisher(uri, label);
			publisher.publish(fBuildResultHandle, buildStatus, fTeamRepository);
		}
	}

	/**
	 * Creates a TorroTix Deploy component client.
	 */
	protected ComponentClient createComponentClient(URI serverURI, String user, String password, int timeout) {
		return new ComponentClient(serverURI, user, password, timeout);
	}

	/**
	 * Creates a TorroTix Deploy client for virtual file system.
	 */
	protected VFSClient createVFSClient(URI serverURI, String user, String password, int timeout) {
		return new VFSClient(serverURI, user, password, timeout);
	}

	/**
	 * Creates a TorroTix Deploy props helper.
	 */
	protected PropsHelper createPropsHelper(URI serverURI, String user, String password, int timeout) {
		return new PropsHelper(serverURI, user, password, timeout);
	}
	
	/**
	 * Creates a TorroTix Deploy application client.
	 */
	protected ApplicationClient createApplicationClient(URI serverURI, String user, String password, int timeout) {
		return new ApplicationClient(serverURI, user, password, timeout);
	}
	
	/**
	 * Enables post-build participant debugging.
	 */
	public void enableDebug() {
		fDebugEnabled = true;
	}

	/**
	 * Retrieves the build debug property and sets the build debug flag.
	 * 
	 * @see #enableDebug()
	 */
	private void setDebug(IBuildRequest buildRequest) throws Exception {
		
		// Only read the property if not explicitly set via the API
		if (!fDebugEnabled) {
			// A property can only turn debug on. If enableDebug was called, the property is not
			// read at all.
			IBuildProperty element = buildRequest.getBuildDefinitionInstance().getProperty("team.udeploy.debug");
			if (element != null && Boolean.parseBoolean(element.getValue())) {
				fDebugEnabled = true;
			}
		}
	}

	public boolean isDebugEnabled() {
		return fDebugEnabled;
	}

	/**
	 * Enables build to proceed on personal builds, which are excluded by default from post-integration by this plugin.
	 */
	public void enablePersonalBuilds() {
		fPersonalBuildsEnabled = true;
	}

	
	/**
	 * Retrieves the personal builds property and sets the build personal builds flag.
	 * 
	 * @see #enablePersonalBuilds()
	 */
	private void setPersonalBuilds(IBuildRequest buildRequest) throws Exception {
		
		// Only read the property if not explicitly set via the API
		if (!fPersonalBuildsEnabled) {
			// As with debug, the property can only turn personal builds on, never off.
			IBuildProperty element = buildRequest.getBuildDefinitionInstance().getProperty("team.udeploy.personalBuilds");
			if (element != null && Boolean.parseBoolean(element.getValue())) {
				fPersonalBuildsEnabled = true;
			}
		}
	}

	/**
	 * Sets the connection timeout to the specified value.
	 * 
	 * @param timeout the timeout passed to the clients. If zero, it is read from the build properties.
	 */
	public void setTimeout(int timeout) {
		// This value is used as-is by the clients. Only the property path below converts seconds
		// to milliseconds.
		fTimeout = timeout;
	}

	/**
	 * Retrieves the connection timeout property and sets the connection timeout flag.
	 * @see #setTimeout(int)
	 */
	private void setTimeout(IBuildRequest buildRequest) throws Exception {
		
		// Only get the property if the connection timeout is not set explicitly
		if (fTimeout == 0) {
			
			// Get timeout in seconds
			int timeout = DEFAULT_TIMEOUT;
			// The property is in seconds. A missing or unparsable value keeps 480, and zero or a
			// negative value also falls back to 480. The result is stored in milliseconds; for
			// example, 30 becomes 30000.
			IBuildProperty element = buildRequest.getBuildDefinitionInstance().getProperty("team.udeploy.timeout");
			if (element != null) {
				try {
					timeout = Integer.parseInt(element.getValue());
				} catch (NumberFormatException e) {
				}
			}
			
			// Convert timeout to milliseconds
			fTimeout = (timeout > 0) ? timeout * 1000 : DEFAULT_TIMEOUT * 1000;
		}
		debug(String.format("%s: %s", "team.udeploy.timeout", fTimeout));
	}

	public boolean isPersonalBuildsEnabled() {
		return fPersonalBuildsEnabled;
	}

	/**
	 * Sets the enabled flag for the post-build participant based on the specified settings.
	 * 
	 * @param buildRequest build request to retrieve property from
	 */
	protected void setEnabled(IBuildRequest buildRequest) throws Exception {
		String propertyValue = getPropertyValue(buildRequest, "team.udeploy.enabled", false);
		
		// The participant is enabled when the property is missing or empty (both arrive here as
		// "") or equals "true" in any case. Any other text, such as "yes", disables it.
		fEnabled = ((propertyValue == null) || propertyValue.isEmpty() || Boolean.parseBoolean(propertyValue));
		debug(String.format("%s: %s", "team.udeploy.enabled", fEnabled));
	}

	/**
	 * Sets the trigger policy based on the specified settings.
	 * 
	 * @param buildRequest build request to retrieve property from
	 */
	private void setTriggerPolicy(IBuildRequest buildRequest) throws Exception {
		
		// By default, post-integration is always performed (i.e. regardless of status)
		fTriggerPolicy = UDeployConfigurationElement.TriggerPolicy.ALWAYS;
		
		String propertyValue = getPropertyValue(buildRequest, "team.udeploy.triggerPolicy", false);

		if (propertyValue.length() > 0) {
			try {
				// The value is upper-cased with the root locale so it matches the constant names
				// regardless of the case entered. An unknown name leaves ALWAYS in place.
				fTriggerPolicy = UDeployConfigurationElement.TriggerPolicy.valueOf(propertyValue.trim().toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException e) {
				// Ignore exception and trigger by default
			}
		}
		debug(String.format("%s: %s", "team.udeploy.triggerPolicy", fTriggerPolicy));
	}

	/**
	 * Sets the abort on incomplete activity flag based on the specified settings.
	 * @param buildRequest build request to retrieve property from
	 */
	protected void setAbortOnIncompleteActivityEnabled(IBuildRequest buildRequest) throws Exception {
		String propertyValue = getPropertyValue(buildRequest, "team.udeploy.abortOnIncompleteActivityEnabled", false);
		fAbortOnIncompleteActivityEnabled = Boolean.parseBoolean(propertyValue);
		debug(String.format("%s: %s", "team.udeploy.abortOnIncompleteActivityEnabled", fAbortOnIncompleteActivityEnabled));
	}

	/**
	 * Retrieves the Deploy server URI from the provided properties. 
	 * If a value is not supplied or is not a valid URI, an exception is thrown. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setServerURI(IBuildRequest buildRequest) throws Exception {
		String propertyValue = getPropertyValue(buildRequest, "team.udeploy.serverURI", true);

		// Trailing slashes are stripped before parsing, so a value ending in "//" loses both
		// slashes. This matters because the version link is built by appending "/#version/" to
		// this URI; without stripping, that link would contain a double slash.
		propertyValue = propertyValue.replaceAll("/*$", "");

		try {
			fServerURI = new URI(propertyValue);
		} catch (URISyntaxException e) {
			error(NLS.bind(Messages.UDeployPostBuildParticipant_SERVER_URI_INVALID_URI_SYNTAX, propertyValue));
			throw e;
		}
		
		debug(String.format("%s: %s", "team.udeploy.serverURI", fServerURI));
	}

	/**
	 * Retrieves the user from the provided properties. 
	 * If a value is not supplied, an exception is thrown. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setUser(IBuildRequest buildRequest) throws Exception {
		fUser = getPropertyValue(buildRequest, "team.udeploy.userName", true);
		debug(String.format("%s: %s", "team.udeploy.userName", fUser));
	}

	/**
	 * Retrieves the password type from the provided properties. 
	 * If the value is not a valid password type, PasswordType.PASSWORD is used. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setPasswordType(IBuildRequest buildRequest) throws Exception {
		 fPasswordType = PasswordType.PASSWORD;
		String propertyValue = getPropertyValue(buildRequest, "team.udeploy.passwordType", false);
		try {
			// valueOf is case-sensitive, so an empty value, an unknown name or a different case
			// keeps PASSWORD.
			fPasswordType = PasswordType.valueOf(propertyValue);
		} catch (IllegalArgumentException e) {
			// Ignore exception and keep the default password type
		}
		debug(String.format("%s: %s", "team.udeploy.passwordType", fPasswordType.name()));
	}

	/**
	 * Retrieves the password from the provided properties. 
	 * If a value is required but not supplied, an exception is thrown. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setPassword(IBuildRequest buildRequest) throws Exception {
		// The value is required only when the password type is PasswordType.PASSWORD
		fPassword = getPropertyValue(buildRequest, "team.udeploy.password", fPasswordType.equals(PasswordType.PASSWORD));

		// Log the masked password
		String maskedPassword = "********";
		// A fixed mask is logged in place of the value, so the password never appears in the debug
		// output.
		debug(String.format("%s: %s", "team.udeploy.password", maskedPassword));
	}

	/**
	 * Retrieves the password file from the provided properties. 
	 * If a value is required but not supplied, an exception is thrown. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setPasswordFile(IBuildRequest buildRequest) throws Exception {
		// The value is required only when the password type is PasswordType.PASSWORD_FILE
		String propertyValue = getPropertyValue(buildRequest, "team.udeploy.passwordFile", fPasswordType.equals(PasswordType.PASSWORD_FILE));
		// An empty value only occurs when the type is not PASSWORD_FILE, since in that case an
		// empty value throws first. After this line the field is never null.
		fPasswordFile = propertyValue.isEmpty() ? new File(".") : new File(propertyValue);
		debug(String.format("%s: %s", "team.udeploy.passwordFile", fPasswordFile));
	}

	/**
	 * Retrieves the component from the provided properties. 
	 * If a value is not supplied, an exception is thrown. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setComponent(IBuildRequest buildRequest) throws Exception {
		fComponent = getPropertyValue(buildRequest, "team.udeploy.component", true);
		debug(String.format("%s: %s", "team.udeploy.component", fComponent));
	}

	/**
	 * Retrieves the version from the provided properties. 
	 * If a value is not supplied, an exception is thrown. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setVersion(IBuildRequest buildRequest) throws Exception {
		fVersion = getPropertyValue(buildRequest, "team.udeploy.version", true);
		debug(String.format("%s: %s", "team.udeploy.version", fVersion));
	}

	/**
	 * Retrieves the base directory from the provided properties. 
	 * If a value is not supplied, the current directory is used. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setBaseDirectory(IBuildRequest buildRequest) throws Exception {
		String propertyValue = getPropertyValue(buildRequest, "team.udeploy.baseDirectory", false);
		fBaseDirectory = propertyValue.isEmpty() ? new File(".") : new File(propertyValue);
		debug(String.format("%s: %s", "team.udeploy.baseDirectory", fBaseDirectory));
	}

	/**
	 * Retrieves the include file patterns (one per line) from the provided properties. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setIncludeFiles(IBuildRequest buildRequest) throws Exception {
		String propertyValue = getPropertyValue(buildRequest, "team.udeploy.includeFiles", false);
		fIncludeFiles = propertyValue.split("\n");

		for (int i = 0; i < fIncludeFiles.length; i++) {
			fIncludeFiles[i] = fIncludeFiles[i].trim();
		}
		debug(String.format("%s: %s", "team.udeploy.includeFiles", Arrays.toString(fIncludeFiles)));
	}

	/**
	 * Retrieves the exclude file patterns (one per line) from the provided properties. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setExcludeFiles(IBuildRequest buildRequest) throws Exception {
		String propertyValue = getPropertyValue(buildRequest, "team.udeploy.excludeFiles", false);
		fExcludeFiles = propertyValue.split("\n");

		for (int i = 0; i < fExcludeFiles.length; i++) {
			fExcludeFiles[i] = fExcludeFiles[i].trim();
		}
		debug(String.format("%s: %s", "team.udeploy.excludeFiles", Arrays.toString(fExcludeFiles)));
	}

	/**
	 * Retrieves the property name-value pairs from the provided properties. 
	 * Lines that are not valid name-value pairs are reported as warnings. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setProperties(IBuildRequest buildRequest) throws Exception {
		String propertyValue = getPropertyValue(buildRequest, "team.udeploy.properties", false);

		// Process any build property variables specified in the properties
		Map<String, String> buildProperties = new HashMap<String, String>(getBuildProperties());
		// The raw value is placed under its own key in a copy of the build properties, so the
		// helper resolves any ${...} variables in it. The build properties themselves are not
		// modified.
		buildProperties.put("team.udeploy.properties", propertyValue);
		PropertyVariableHelper.substituteBuildPropertyVariables(buildProperties, getBuildPropertiesMeta());
		propertyValue = buildProperties.get("team.udeploy.properties");

		String[] propertyLines = propertyValue.split("\n");
		fProperties = new LinkedHashMap<String, String>();

		for (int i = 0; i < propertyLines.length; i++) {
			int index = propertyLines[i].indexOf("=");

			// A line counts as a pair only when "=" is not its first character and is not its
			// last. For example, "a=b" gives index 1 and length 3, so it is accepted; "=b" and
			// "a=" are rejected. Only the first "=" splits the line, so in "k=x=y" the value is
			// "x=y". A later duplicate name overwrites the earlier value but keeps its original
			// position in the map.
			boolean areNameValuePairsPresent = (index >= 1) && (propertyLines[i].length() != (index + 1));
			if (areNameValuePairsPresent) {
				String name = (propertyLines[i].substring(0, index)).trim();
				String value = (propertyLines[i].substring(index + 1, propertyLines[i].length())).trim();
				fProperties.put(name, value);
			} else {
				// Empty lines are skipped silently. Any other line that is not a pair, including
				// one made only of spaces, is reported as a warning and dropped.
				if (!(propertyLines[i].length() == 0)) {
					warning(NLS.bind(Messages.UDeployPostBuildParticipant_SET_VERSION_PROPERTY_INVALID_SYNTAX, propertyLines[i]));
				}
			}
		}

		debug(String.format("%s: %s", "team.udeploy.properties", fProperties));
	}

	/**
	 * Retrieves the link name-value pairs from the provided properties. 
	 * Lines that are not valid name-value pairs or URIs are reported as warnings. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setLinks(IBuildRequest buildRequest) throws Exception {
		String propertyValue = getPropertyValue(buildRequest, "team.udeploy.links", false);

		// Process any build property variables specified in the links
		Map<String, String> buildProperties = new HashMap<String, String>(getBuildProperties());
		buildProperties.put("team.udeploy.links", propertyValue);
		PropertyVariableHelper.substituteBuildPropertyVariables(buildProperties, getBuildPropertiesMeta());
		propertyValue = buildProperties.get("team.udeploy.links");

		String[] linkLines = propertyValue.split("\n");
		fLinks = new LinkedHashMap<String, URI>();
		
		for (int i = 0; i < linkLines.length; i++) {
			
			int index = linkLines[i].indexOf("=");

			// Lines are split into name and value with the same rule as setProperties. A value
			// that is not a valid URI is reported and dropped, and parsing continues with the next
			// line.
			boolean areNameValuePairsPresent = (index >= 1) && (linkLines[i].length() != (index + 1));
			if (areNameValuePairsPresent) {
			
				String linkName = (linkLines[i].substring(0, index)).trim();
				String linkString = (linkLines[i].substring(index + 1, linkLines[i].length())).trim();

				try {
					URI link = new URI(linkString);
					fLinks.put(linkName, link);
				} catch (URISyntaxException e) {
					warning(NLS.bind(Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_INVALID_URI_SYNTAX, linkLines[i]));
				}
			} else {
				
				if (!(linkLines[i].length() == 0)) {
					warning(NLS.bind(Messages.UDeployPostBuildParticipant_ADD_VERSION_LINK_INVALID_SYNTAX, linkLines[i]));
				}
			}
		}

		debug(String.format("%s: %s", "team.udeploy.links", fLinks));
	}

	/**
	 * Retrieves the deploy enabled flag from the provided properties. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setProcessEnabled(IBuildRequest buildRequest) throws Exception {
		String propertyValue = getPropertyValue(buildRequest, "team.udeploy.deployEnabled", false);
		fProcessEnabled = Boolean.parseBoolean(propertyValue);
		debug(String.format("%s: %s", "team.udeploy.deployEnabled", fProcessEnabled));
	}

	/**
	 * Retrieves the application from the provided properties. 
	 * If a value is not supplied, an exception is thrown. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setApplication(IBuildRequest buildRequest) throws Exception {
		fApplication = getPropertyValue(buildRequest, "team.udeploy.application", true);
		debug(String.format("%s: %s", "team.udeploy.application", fApplication));
	}

	/**
	 * Retrieves the environment from the provided properties. 
	 * If a value is not supplied, an exception is thrown. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setEnvironment(IBuildRequest buildRequest) throws Exception {
		fEnvironment = getPropertyValue(buildRequest, "team.udeploy.environment", true);
		debug(String.format("%s: %s", "team.udeploy.environment", fEnvironment));
	}

	/**
	 * Retrieves the process from the provided properties. 
	 * If a value is not supplied, an exception is thrown. 
	 * 
	 * @param  buildRequest build request to read properties from
	 * @throws Exception
	 */
	protected void setProcess(IBuildRequest buildRequest) throws Exception {
		fProcess = getPropertyValue(buildRequest, "team.udeploy.process", true);
		debug(String.format("%s: %s", "team.udeploy.process", fProcess));
	}
	
	/**
	 * Retrieves value for a particular property. 
	 * This utility method checks if the specified property is defined for the build definition, 
	 * is non-empty, and can be retrieved successfully from the Jazz Team Build server.
	 * If a property is not found or empty and the parameter "validate" is true, an error is thrown. 
	 * <p>
	 * If the parameter "validate" is true and if the specified property is missing from the configuration element, 
	 * a {@link MissingPropertyException} exception is thrown. 
	 * <p>
	 * If the parameter "validate" is true and if the value of the property is missing from the configuration element,
	 * an {@link InvalidPropertyValueException InvalidPropertyValueException} is thrown.
	 * 
	 * @param  buildRequest build request to read properties from
	 * @param  propertyName name of the property to retrieve
	 * @param  validate whether an exception should be thrown when a valid value cannot be determined
	 * @return the property's value or empty string if the property is not defined (and validate is false)
	 * @throws Exception
	 */
	protected String getPropertyValue(IBuildRequest buildRequest, String propertyName, boolean validate) throws Exception {
		// A missing property with validate false returns "". A required property that is missing
		// throws MissingPropertyException. A required property that is present but blank after
		// trimming throws InvalidPropertyValueException.
		String propertyValue = "";

		// Every property is read from the same configuration element of the build definition
		// instance.
		IBuildConfigurationElement element = buildRequest.getBuildDefinitionInstance().getConfigurationElement("com.ibm.team.build.udeploy");
		IConfigurationProperty property = element.getConfigurationProperty(propertyName);

		if (property == null) {
			if (validate) {
				// Throw an exception if a required property is not found
				throw new MissingPropertyException(NLS.bind(Messages.CommandLineBuildParticipant_MISSING_PROPERTY_IN_CONFIG_ELEMENT, propertyName, "com.ibm.team.build.udeploy"));
			}		
		} else {
			propertyValue = property.getValue();
			
			// The value is trimmed before the emptiness check, so whitespace alone counts as
			// empty. With validate false, a null value is returned as null.
			if (propertyValue != null) {
				propertyValue = propertyValue.trim();
			}

			boolean isPropertyValueNull = (propertyValue == null) || propertyValue.isEmpty();
			if (isPropertyValueNull && validate) {
				throw new InvalidPropertyValueException(propertyName, propertyValue, buildRequest.getBuildDefinitionInstance().getBuildDefinitionId());
			}
		}
		return propertyValue;
	}

}
