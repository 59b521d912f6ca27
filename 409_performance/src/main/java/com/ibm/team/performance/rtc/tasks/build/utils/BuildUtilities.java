/*
 * Sets up an Ant-based build definition and a build engine that supports it, on the repository
 * held in the shared RTCUserState. Each is created only when a lookup by id finds none.
 * createBuildDefinitions logs in through login when the state has no repository yet, and writes
 * the result back to the state. A new definition is configured from the Ant template plus the Jazz
 * SCM element, then filled in through the addProperty overloads. Each overload updates an existing
 * property or appends a new one. The definition step runs before the engine step because the new
 * engine's supported-definitions list takes that definition object, whether it was fetched or just
 * saved.
 */
package com.ibm.team.performance.rtc.tasks.build.utils;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.builddefinition.BuildConfigurationRegistry;
import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.model.BuildFactory;
import com.ibm.team.build.internal.common.model.BuildResultPruningPolicy;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuildUtilities {

	/**
	 * Shared state: supplies the repository, project area, workspace id and login details, and
	 * receives the repository when createBuildDefinitions has to log in.
	 */
	private RTCUserState userState;

	public BuildUtilities(RTCUserState userState) {
		this.userState = userState;
	}

	/**
	 * Creates the Ant build definition and the build engine if they don't exist yet.
	 * Required info in userState: projectArea and details.workspaceId; logs in first when teamRepository is not set.
	 * 
	 * @param buildEngineId
	 * @param buildDefinitionId
	 * @param m_monitor
	 * @throws Exception
	 */
	public void createBuildDefinitions(String buildEngineId, String buildDefinitionId, IProgressMonitor m_monitor) throws Exception {
		ITeamRepository repo = userState.teamRepository;
		// The new repository is stored in userState, so later callers sharing the state reuse this
		// login instead of logging in again.
		if (repo == null) {
			userState.teamRepository = login(m_monitor);
			repo = userState.teamRepository;
		}
		ITeamBuildClient buildClient = ClientFactory.getTeamBuildClient(repo);

		// Both checks run before any lookup or save, so a missing project area or workspace fails
		// without creating anything.
		if (userState.projectArea == null)
			throw new Exception("Unknown project area" + (userState.projectName != null ? userState.projectName : userState.details.streamdId));

		String workspaceId = userState.details.workspaceId;
		if (workspaceId == null)
			throw new TeamRepositoryException("No workspace pre-created");

		// A definition found by id is left as it is, properties included, and is still passed to a
		// newly created engine.
		IBuildDefinition buildDefinition = buildClient.getBuildDefinition(buildDefinitionId, m_monitor);
		if (buildDefinition == null) {
			buildDefinition = BuildItemFactory.createBuildDefinition(userState.projectArea);
			buildDefinition.setId(buildDefinitionId);
			buildDefinition.setIgnoreWarnings(true);

			IBuildDefinitionTemplate template = BuildConfigurationRegistry.getInstance().getBuildDefinitionTemplate("com.ibm.team.build.ant"); 
			buildDefinition.initializeConfiguration(template);

			IBuildConfigurationElement jazzScmElement = BuildConfigurationRegistry.getInstance().getBuildConfigurationElement("com.ibm.team.build.jazzscm");
			buildDefinition.initializeConfiguration(jazzScmElement);

			IBuildConfigurationElement antElement = buildDefinition.getConfigurationElement("com.ibm.team.build.ant");
			
			String fetchDestination = "sandbox";

			String buildFilePath = fetchDestination + File.separator + "releng" + File.separator + "build.xml";
			addProperty(antElement, "com.ibm.team.build.ant.buildFile", buildFilePath);
			addProperty(antElement, "com.ibm.team.build.ant.antArgs", "-lib "  + fetchDestination + File.separator + "releng" + File.separator + "compiler" + File.separator + "ecj.jar");

			addProperty(buildDefinition, "team.scm.fetchDestination", fetchDestination);
			addProperty(buildDefinition, "team.scm.workspaceUUID", workspaceId);
			addProperty(buildDefinition, "team.scm.acceptBeforeFetch", "true");
			addProperty(buildDefinition, "team.scm.deleteDestinationBeforeFetch", "true");
			// Only this property is created with generic edit allowed; the others go through the
			// three-argument overload, which passes false.
			addProperty(buildDefinition, "buildLabelPrefix", "I", true);

			// Setup the build definition to periodically prune old results
			BuildResultPruningPolicy policy = BuildFactory.eINSTANCE.createBuildResultPruningPolicy();
			policy.setEnabled(true);
			// Pruning keeps the 10 most recent successful results and the 5 most recent failed
			// ones.
			policy.setSuccessfulResultsToKeep(10);
			policy.setFailedResultsToKeep(5);
			buildDefinition.setBuildResultPruningPolicy(policy);

			buildClient.save(buildDefinition, m_monitor);
		}

		// An existing engine is used unchanged; it is not checked for support of this definition.
		IBuildEngine buildEngine = buildClient.getBuildEngine(buildEngineId, m_monitor);
		if (buildEngine == null) { 
			buildEngine = BuildItemFactory.createBuildEngine(userState.projectArea);
			buildEngine.setId(buildEngineId);
			buildEngine.setActive(true);
			buildEngine.setMonitoringThreshold(3);
			buildEngine.getSupportedBuildDefinitions().add(buildDefinition);

			buildClient.save(buildEngine, m_monitor);
		}
	}

	/**
	 * Looks the property up by name first, so a repeated call overwrites the value instead of
	 * adding a duplicate entry.
	 */
	private void addProperty(IBuildConfigurationElement element, String name, String value) {
		IConfigurationProperty property = element.getConfigurationProperty(name);
		if (property == null) {
			property = BuildItemFactory.createConfigurationProperty();
			property.setName(name);
			element.getConfigurationProperties().add(property);
		}
		property.setValue(value);
	}	

	/**
	 * The edit flag is applied only when the property is new; for an existing one, only the value
	 * changes.
	 */
	private void addProperty(IBuildDefinition buildDefinition, String name, String value, boolean isGenericEditAllowed) {
		IBuildProperty property = buildDefinition.getProperty(name);
		if (property == null) {
			property = BuildItemFactory.createBuildProperty();
			property.setName(name);
			property.setGenericEditAllowed(isGenericEditAllowed);
			buildDefinition.getProperties().add(property);
		}
		property.setValue(value);
	}

	private void addProperty(IBuildDefinition buildDefinition, String name, String value) {
		addProperty(buildDefinition, name, value, false);
	}
	
	/**
	 * Answers login challenges with the username and password copied from userState.details when
	 * this method runs, so later changes to details have no effect. A failed login surfaces as
	 * TeamRepositoryException. The caller decides whether to store the returned repository; this
	 * method does not.
	 */
	public ITeamRepository login (IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(userState.details.repoUrl);
		final String finalUser = userState.details.username;
		final String finalPassword = userState.details.password;
		repository.registerLoginHandler(new ITeamRepository.ILoginHandler() {
			public ILoginInfo challenge(ITeamRepository repository) {
				return new ITeamRepository.ILoginHandler.ILoginInfo() {
					public String getUserId() {
						return finalUser;
					}

					public String getPassword() {
						return finalPassword;
					}
				};
			}
		});

		repository.login(monitor);

		return repository;
	}
}
