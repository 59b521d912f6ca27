/*
 * Seeds a sample repository with build definitions, build engines and build results, and registers
 * the definitions and engines under Build constants in the shared ISampleContext so later steps
 * can resolve them. contributeArtifacts runs everything in a fixed order: twelve definitions, then
 * three engines that resolve those definitions from the context, then fourteen results made
 * through initBuildResult and BuildResultBuilder. Each definition is configured from either an
 * MSBuild template plus an MSTest element or an Ant template, and every one also gets the jazzscm
 * element. Properties are set through addProperty overloads, which create a property only when it
 * is missing and always overwrite its value. Definition and engine ids get a numeric suffix when
 * the plain id is already taken on the server.
 */
package com.ibm.team.build.sample.money.internal.legacy;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.builddefinition.BuildConfigurationRegistry;
import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildSchedule;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.BuildFactory;
import com.ibm.team.build.internal.common.model.BuildScheduleEntry;
import com.ibm.team.build.internal.common.model.impl.BuildScheduleEntryImpl;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.sample.money.constants.Build;
import com.ibm.team.calm.foundation.sample.money.constants.Release;
import com.ibm.team.calm.foundation.sample.money.constants.SourceControl;
import com.ibm.team.calm.foundation.sample.money.constants.Team;
import com.ibm.team.calm.foundation.sample.money.constants.WorkItem;
import com.ibm.team.calm.foundation.sample.service.AbstractSampleContribution;
import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IWorkspace;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Contributes build artifacts for the JKE Repository Walkthrough. These artifacts
 * represent the execution of the build system that corresponds to the work recorded
 * in the repository. These include
 * <p>
 * <ul>
 *  <li> Various build definitions used in development, QA and production</li>
 *  <li> Build engines corresponding to machines that run the build</li>
 *  <li> Build results that correspond to continuous builds in BRM, integration builds,
 *       QA maintenance builds, QA builds and production builds as used throughout
 *       the sample.</li>
 * </ul>
 *
 */
public class BuildSampleContribution extends AbstractSampleContribution {

	/**
	 * The duration of one day in milliseconds.
	 */
	private static final long DAY= 86400000;

	/**
	 * The file name of a published file representing a build of the Java source.
	 */
	private static final String FILE_JKE_ZIP_JAVA=
		"jke.zip"; //$NON-NLS-1$

	/**
	 * The file name of a published file representing a build of the C# client.
	 */
	private static final String FILE_JKE_ZIP_VS=
		"jke_csharp_client.zip"; //$NON-NLS-1$

	/**
	 * The date format for build result suffixes.
	 */
	private static final SimpleDateFormat DATE_FORMAT=
		new SimpleDateFormat("yyyyMMdd-HHmm"); //$NON-NLS-1$

	/**
	 * The name of the environment variable holding the Java home used for build definitions.
	 */
	private static final String JAVA_HOME = "JAVA_HOME"; //$NON-NLS-1$

	/**
	 * Create a new instance.
	 */
	public BuildSampleContribution() {
	}

	/**
	 * {@inheritDoc}
	 */
	public void contributeArtifacts(ISampleContext context, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// skip if the build artifacts have already been contributed
		if (context.getArtifact(Build.ENGINE_DEV) != null) {
			// ENGINE_DEV is put into the context only after all twelve definitions have been
			// contributed, so finding it means an earlier run got that far, and the whole
			// contribution is skipped instead of creating copies with suffixed ids.
			return;
		}
		// Definitions come first because contributeBuildEngine resolves them from the context by
		// these same Build constants, so they must already be registered when the engines are
		// built.
		contributeBuildDefinition(Build.DEFINITION_QA_MAINTENANCE, context);
		contributeBuildDefinition(Build.DEFINITION_PRODUCTION, context);
		contributeBuildDefinition(Build.DEFINITION_DEV, context);
		contributeBuildDefinition(Build.DEFINITION_QA, context);
		contributeBuildDefinition(Build.DEFINITION_BRM_CONTINUOUS, context);
		contributeBuildDefinition(Build.DEFINITION_EEM_CONTINUOUS, context);

		// The five definitions that isVisualStudio recognizes take the MSBuild branch in
		// contributeBuildDefinition; all others, including the Android one, take the Ant branch.
		contributeBuildDefinition(Build.DEFINITION_QA_MAINTENANCE_VS, context);
		contributeBuildDefinition(Build.DEFINITION_PRODUCTION_VS, context);
		contributeBuildDefinition(Build.DEFINITION_DEV_VS, context);
		contributeBuildDefinition(Build.DEFINITION_QA_VS, context);
		contributeBuildDefinition(Build.DEFINITION_BRM_CONTINUOUS_VS, context);

		// The Android definition also gets its own SCM settings, Ant overrides and an hourly
		// schedule inside contributeBuildDefinition.
		contributeBuildDefinition(Build.DEFINITION_DEV_ANDROID, context);

		// A switch in contributeBuildEngine fixes which definitions each engine supports;
		// ENGINE_DEV is the first engine contributed and is also the marker checked at the top of
		// this method.
		contributeBuildEngine(Build.ENGINE_DEV, context);
		contributeBuildEngine(Build.ENGINE_PRODUCTION, context);
		contributeBuildEngine(Build.ENGINE_DEV_ANDROID, context);

		// Results come last because each one names an engine and a definition contributed above.
		try {
			contributeBuildResults(context);
		} catch (IllegalArgumentException e) {
			// Argument and I/O errors raised while building results are rethrown as
			// TeamRepositoryException with the original kept as the cause, so callers only see the
			// declared exception type.
			throw new TeamRepositoryException(e.getMessage(), e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getMessage(), e);
		}
	}

	/**
	 * Contribute a build definition in the role identified by the given constant.
	 */
	protected IBuildDefinition contributeBuildDefinition(Build name, ISampleContext context) throws TeamRepositoryException {
		// The build service both probes for existing ids and saves the finished definition.
		ITeamBuildService service= (ITeamBuildService) getService(ITeamBuildService.class);
		BuildConfigurationRegistry buildConfigurationRegistry = BuildConfigurationRegistry.getInstance();
		IWorkspace workspace;
		String buildLabelPrefix;
		// Both variables stay unexpanded here for the build to resolve; outputRootDirectory is
		// defined as a property further down. File.separator comes from the machine running this
		// code, so on Windows this becomes ${outputRootDirectory}\${buildLabel}.
		final String teamScmFetchDestination = "${outputRootDirectory}" + File.separator + "${buildLabel}"; //$NON-NLS-1$ //$NON-NLS-2$
		// Always true; depending on which addProperty overload receives it, it sets the
		// generic-edit flag, the required flag, or both.
		boolean isRequired = true;

		// Picks the source workspace whose UUID becomes team.scm.workspaceUUID, and the one-letter
		// label prefix. Paired Ant and MSBuild definitions share both; for example, DEFINITION_DEV
		// and DEFINITION_DEV_VS both use the dev workspace and I.
		switch (name) {
		case DEFINITION_QA_MAINTENANCE:
			workspace = (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_QA_MAINTENANCE);
			buildLabelPrefix = "M"; //$NON-NLS-1$
			break;
		case DEFINITION_PRODUCTION:case DEFINITION_PRODUCTION_VS:
			workspace = (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_PRODUCTION);
			buildLabelPrefix = "P"; //$NON-NLS-1$
			break;
		case DEFINITION_DEV:
			workspace = (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_DEV);
			buildLabelPrefix = "I"; //$NON-NLS-1$
			break;
		case DEFINITION_DEV_ANDROID:
			workspace = (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_DEV_ANDROID);
			buildLabelPrefix = "I"; //$NON-NLS-1$
			break;
		case DEFINITION_QA:
			workspace = (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_QA);
			buildLabelPrefix = "Q"; //$NON-NLS-1$
			break;
		case DEFINITION_BRM_CONTINUOUS:case DEFINITION_BRM_CONTINUOUS_VS:
			workspace = (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_BRM_CONTINUOUS);
			buildLabelPrefix = "C"; //$NON-NLS-1$
			break;
		case DEFINITION_EEM_CONTINUOUS:
			workspace = (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_EEM_CONTINUOUS);
			buildLabelPrefix = "C"; //$NON-NLS-1$
			break;
		case DEFINITION_QA_MAINTENANCE_VS:
			workspace = (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_QA_MAINTENANCE);
			buildLabelPrefix = "M"; //$NON-NLS-1$
			break;
		case DEFINITION_DEV_VS:
			workspace = (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_DEV);
			buildLabelPrefix = "I"; //$NON-NLS-1$
			break;
		case DEFINITION_QA_VS:
			workspace = (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_QA);
			buildLabelPrefix = "Q"; //$NON-NLS-1$
			break;
		// No constant passed by contributeArtifacts reaches this branch; it also ensures workspace
		// and buildLabelPrefix are assigned on every path, which Java requires before their use
		// below.
		default:
			workspace = (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_PRODUCTION);
			buildLabelPrefix = "P"; //$NON-NLS-1$
			break;
		}

		// The new definition is created under this team process area, the same one the engines
		// use.
		final IProcessArea team= (IProcessArea) context.resolveArtifact(Team.RTC_BUSINESS_RECOVERY_MATTERS);
		final IBuildDefinition buildDefinition = BuildItemFactory.createBuildDefinition(team);
		// The definition is registered under its Build constant before its id is chosen and before
		// it is saved. The reference combines the item's location under the request repository URL
		// with whatever getId returns at this point.
		context.putArtifact(name, new OSLCReference(Location.itemLocation(buildDefinition,
				getRequestRepositoryURL()).toAbsoluteUri(), buildDefinition.getId()));

		buildDefinition.setIgnoreWarnings(true);

		String definitionId = name.getName();
		// Finds the first free id: the bare name, then name.1, name.2 and so on. If name and
		// name.1 already exist on the server, the loop ends with count at 2 and the id name.2.
		for (int count = 0; service.getBuildDefinition(definitionId) != null;) {
			definitionId= NLS.bind("{0}.{1}", name.getName(), ++count); //$NON-NLS-1$
		}
		buildDefinition.setId(definitionId);

		// MSBuild definitions start from the MSBuild template and gain an MSTest element; every
		// other definition starts from the Ant template.
		if (isVisualStudio(name)){

			IBuildDefinitionTemplate vsTemplate = buildConfigurationRegistry
			.getBuildDefinitionTemplate("com.ibm.team.build.msbuild");
			// The template is applied first, and the MSBuild element is then read back from the
			// definition to receive the builder properties below.
			buildDefinition.initializeConfiguration(vsTemplate);
			// Get the build definition configuration element for this MSBuild builder
			IBuildConfigurationElement element = buildDefinition.getConfigurationElement("com.ibm.team.build.msbuild");

			// Sets the build output folder
			addProperty(buildDefinition, "outputRootDirectory", "C:\\JKEBuild", "Directory to build the JKE Sample Application in", isRequired);
			// Element properties refer to definition properties through ${...}; here buildCmdPath
			// resolves to the MSBuildPath definition property added on the next line.
			addProperty(element, "com.ibm.team.build.msbuild.buildCmd", "MSbuild");
			addProperty(element, "com.ibm.team.build.msbuild.buildCmdPath", "${MSBuildPath}");
			// This five-argument overload treats its last argument as the generic-edit flag.
			// MSBuildPath, VSVersion and the other properties set this way are therefore editable,
			// while their required flag stays at its default.
			addProperty(buildDefinition, "MSBuildPath", "C:\\Windows\\Microsoft.NET\\Framework\\v3.5", "Fully qualified folder location of msbuild.exe", isRequired);
			addProperty(buildDefinition, "VSVersion", "2010", "Visual Studio Version Number (2005, 2008 or 2010)", isRequired);
			// With VSVersion at its 2010 value the solution resolves to JKESolution_2010.sln; the
			// build log and the MSTest files below follow the same naming.
			addProperty(element, "com.ibm.team.build.msbuild.solutionFile", "JKESolution_${VSVersion}.sln");
			addProperty(element, "com.ibm.team.build.msbuild.buildConfiguration", "Release");
			addProperty(element, "com.ibm.team.build.msbuild.buildType", "Build");
			addProperty(element, "com.ibm.team.build.msbuild.buildOutput", "JKESolution_${VSVersion}_build.log");

			// Each switch ends with a space so the /property: arguments stay separated in the
			// final string. Together they pass the fetch destination and three definition
			// properties to MSBuild.
			StringBuilder additionalMsBuildArgs = new StringBuilder();
			additionalMsBuildArgs.append("/property:fetchDestination=\"${team.scm.fetchDestination}\" ");
			additionalMsBuildArgs.append("/property:javaHome=\"${javaPath}\" ");
			additionalMsBuildArgs.append("/property:antJarPath=\"${antLaunchPath}\" ");
			additionalMsBuildArgs.append("/property:jazzBuildToolkit=\"${toolKitPath}\" ");
			addProperty(element, "com.ibm.team.build.msbuild.additionalArg", additionalMsBuildArgs.toString());

			// Read from the environment of the process running this contribution, not of a build
			// engine; getenv returns null when the variable is unset.
			String javaPath = System.getenv(JAVA_HOME);
			// The sixth argument makes javaPath required only when JAVA_HOME is missing. When the
			// variable is unset the value is empty and required; when it is set the value is its
			// path and the property is not required. The fifth argument makes it editable either
			// way.
			addProperty(buildDefinition, "javaPath", javaPath != null ? javaPath : "", "Fully qualified folder location of a JDK", isRequired, javaPath == null);
			addProperty(buildDefinition, "antLaunchPath", "C:\\jbe\\jazz\\buildsystem\\buildengine\\eclipse\\plugins\\org.apache.ant_1.7.1.v20090120-1145\\lib\\ant-launcher.jar", "Fully qualified file location of ant-launcher.jar from the Jazz Build Engine", isRequired);
			addProperty(buildDefinition, "toolKitPath", "C:\\jbe\\jazz\\buildsystem\\buildtoolkit", "Fully qualified folder location of the Jazz Build Engine Build Toolkit", isRequired);
			// The properties file and the working directory both sit in the JKESolution folder of
			// the fetched source, e.g.
			// ${outputRootDirectory}\${buildLabel}\JKESolution\jkebuild.properties with a
			// backslash separator.
			addProperty(element, "com.ibm.team.build.msbuild.propertiesFile", teamScmFetchDestination + File.separator + "JKESolution" + File.separator + "jkebuild.properties");
			addProperty(element, "com.ibm.team.build.msbuild.workingDir", teamScmFetchDestination + File.separator + "JKESolution");


			// Get the build definition configuration element for this MSTest builder
			IBuildConfigurationElement element2 = buildConfigurationRegistry
				.getBuildConfigurationElement("com.ibm.team.build.mstest.config");
			// The MSTest element comes from the registry and is added with
			// initializeConfiguration; its properties are then written to that element2 object.
			buildDefinition.initializeConfiguration(element2);
			// msTestPath points at the MSTestPath definition property added on the next line, in
			// the same ${...} pattern as the MSBuild command path.
			addProperty(element2, "com.ibm.team.build.mstest.msTestPath", "${MSTestPath}");
			addProperty(buildDefinition, "MSTestPath", "C:\\Program Files\\Microsoft Visual Studio 9.0\\Common7\\IDE\\mstest.exe", "Fully qualified file location of mstest.exe", isRequired);
			addProperty(element2, "com.ibm.team.build.mstest.mstestFile", "JKESolution_${VSVersion}.vsmdi");
			addProperty(element2, "com.ibm.team.build.mstest.mstestResultFile", "JKESolution_${VSVersion}.trx");
			addProperty(element2, "com.ibm.team.build.mstest.workingDir", teamScmFetchDestination + File.separator + "JKESolution");
	} else {
			// Ant branch, used for every definition that isVisualStudio rejects. This includes the
			// Android one, whose build file and arguments are overwritten further down.
			final IBuildDefinitionTemplate template= buildConfigurationRegistry
				.getBuildDefinitionTemplate("com.ibm.team.build.ant");
			buildDefinition.initializeConfiguration(template);
			IBuildConfigurationElement element = buildDefinition.getConfigurationElement("com.ibm.team.build.ant");

			// Here outputRootDirectory is the relative JKEBuild, whereas the MSBuild branch uses
			// an absolute drive path.
			addProperty(buildDefinition, "outputRootDirectory", "JKEBuild", "Directory to build the JKE Sample Application in", isRequired);
			// The build file and the -lib jar both live under JKEBuildScripts in the fetched
			// source. With a slash separator the build file is
			// ${outputRootDirectory}/${buildLabel}/JKEBuildScripts/sample.jke.build/build.xml.
			String buildFile = teamScmFetchDestination + File.separator + "JKEBuildScripts" + File.separator + "sample.jke.build" + File.separator + "build.xml";
			String antArgs = "-lib " + teamScmFetchDestination + File.separator + "JKEBuildScripts" + File.separator + "libs" + File.separator + "ecj-3.5.2.jar";
			addProperty(element, "com.ibm.team.build.ant.buildFile", buildFile);
			addProperty(element, "com.ibm.team.build.ant.antArgs", antArgs);
		}
		// Add the configuration element into the build definition
		IBuildConfigurationElement element = buildConfigurationRegistry
				.getBuildConfigurationElement("com.ibm.team.build.jazzscm");
		// Every definition, whichever branch it took, gets the jazzscm element in addition to its
		// builder element.
		buildDefinition.initializeConfiguration(element);
		// Set the build label prefix
		addProperty(buildDefinition, "buildLabelPrefix", buildLabelPrefix, isRequired);
		// The Android definition keeps the Ant element from the earlier branch but gets its own
		// property set, a fetch destination under load instead of outputRootDirectory, and an
		// hourly schedule.
		if (name == Build.DEFINITION_DEV_ANDROID){
			// Passing isRequired twice makes these properties both editable and required; the
			// four-argument calls that follow make theirs editable but not required.
			addProperty(buildDefinition, "androidSDKPath", "<enter Android SDK path>", "", isRequired, isRequired);
			addProperty(buildDefinition, "antHome", "<enter Ant path>", "", isRequired, isRequired);
			addProperty(buildDefinition, "appCenterAdminID", "appcenteradmin", isRequired);
			addProperty(buildDefinition, "appCenterAdminPass", "<enter Application Center admin password>", isRequired);
			addProperty(buildDefinition, "appCenterContext", "applicationcenter", isRequired);
			addProperty(buildDefinition, "appCenterHost", "localhost:9090", isRequired);
			addProperty(buildDefinition, "buildUserID", "build", isRequired);
			addProperty(buildDefinition, "buildUserPass", "<enter build user password>", isRequired);
			addProperty(buildDefinition, "javaHome", "<enter path to Java 1.6>", "", isRequired, isRequired);
			addProperty(buildDefinition, "mobilePlatform", "Android", isRequired);
			addProperty(buildDefinition, "wlAdapter1", "JKEAdapter", isRequired);
			addProperty(buildDefinition, "wlAdapter2", "JKELegacyAdapter", isRequired);
			addProperty(buildDefinition, "wlApp", "JKEMobile", isRequired);
			addProperty(buildDefinition, "wlContext", "worklight", isRequired);
			addProperty(buildDefinition, "wlHost", "localhost:9090", isRequired);
			addProperty(buildDefinition, "wlProject", "JKEBankMobile", isRequired);
			addProperty(buildDefinition, "wlTestHost", "10.0.2.2:9090", isRequired);

			// These team.scm properties use the three-argument overload, so they are neither
			// editable nor required; the UUID comes from the workspace chosen in the switch.
			addProperty(buildDefinition, "team.scm.workspaceUUID", workspace.getItemId().getUuidValue());
			addProperty(buildDefinition, "team.scm.fetchDestination", "load" + File.separator + "${buildLabel}");
			addProperty(buildDefinition, "team.scm.deleteDestinationBeforeFetch", "true");
			addProperty(buildDefinition, "team.scm.createFoldersForComponents", "false");
			addProperty(buildDefinition, "team.scm.includeComponents", "");
			addProperty(buildDefinition, "team.scm.componentLoadRules", "");
			addProperty(buildDefinition, "team.scm.acceptBeforeFetch", "true");
			addProperty(buildDefinition, "team.scm.buildOnlyIfChanges", "true");

			// Re-reads the Ant element set up in the Ant branch. Because addProperty overwrites
			// existing values, the buildFile and antArgs set there are replaced rather than
			// duplicated.
			element = buildDefinition.getConfigurationElement("com.ibm.team.build.ant");
			String buildFile = "load" + File.separator + "${buildLabel}" + File.separator + "JKEBuildScripts" + File.separator + "sample.jke.build" + File.separator + "android_build.xml";
			// Three -lib options, each naming a jar under JKEBuildScripts/libs in the
			// load/${buildLabel} folder, separated by the leading space of each following
			// fragment.
			String antArgs = "-lib load" + File.separator + "${buildLabel}" + File.separator +
				"JKEBuildScripts" + File.separator + "libs" + File.separator + "worklight-ant.jar" +
				" -lib load" + File.separator + "${buildLabel}" + File.separator + "JKEBuildScripts" + File.separator + "libs" + File.separator + "applicationcenterdeploytool.jar" +
				" -lib load" + File.separator + "${buildLabel}" + File.separator + "JKEBuildScripts" + File.separator + "libs" + File.separator  + "json4j.jar";
			addProperty(element, "com.ibm.team.build.ant.buildFile", buildFile);
			addProperty(element, "com.ibm.team.build.ant.targets", "");
			addProperty(element, "com.ibm.team.build.ant.includeToolkit", "true");
			// antHome and javaHome point at the definition properties of the same names added
			// above, so each resolves to the value stored there.
			addProperty(element, "com.ibm.team.build.ant.antHome", "${antHome}");
			addProperty(element, "com.ibm.team.build.ant.antArgs", antArgs);
			addProperty(element, "com.ibm.team.build.ant.workingDir", "");
			addProperty(element, "com.ibm.team.build.ant.javaHome", "${javaHome}");
			addProperty(element, "com.ibm.team.build.ant.javaVMArgs", "");
			addProperty(element, "com.ibm.team.build.ant.propertiesFile", "load" + File.separator + "${buildLabel}" + File.separator  +"build.props");

			// Only the Android definition gets a schedule; all other definitions leave theirs
			// unchanged.
			setBuildSchedule(buildDefinition.getBuildSchedule()); 
		}
		else {
			// Non-Android definitions fetch into the destination built from outputRootDirectory at
			// the start, so their builder paths above, which share that prefix, point into the
			// fetched source.
			addProperty(buildDefinition, "team.scm.fetchDestination", teamScmFetchDestination);
			addProperty(buildDefinition, "team.scm.workspaceUUID", workspace.getItemId().getUuidValue());
			addProperty(buildDefinition, "team.scm.acceptBeforeFetch", "true");
			addProperty(buildDefinition, "team.scm.deleteDestinationBeforeFetch", "true");
		}
		// Saving is the last step, after the id, the elements and all properties are set; the
		// saved definition is also returned to the caller.
		service.save(buildDefinition);
		return buildDefinition;
	}

	/**
	 * Enables the schedule and replaces its entries with 24 new ones, one per hour from 0 to 23,
	 * each at minute 1 on all seven days. Builds are thus requested at 00:01, 01:01 and so on up
	 * to 23:01 every day.
	 */
	private void setBuildSchedule(IBuildSchedule buildSchedule) {
		List<BuildScheduleEntry> entries = new ArrayList<BuildScheduleEntry>();
		BuildScheduleEntry bse;
		buildSchedule.setScheduleEnabled(true);
		for(int hour = 0; hour < 24; hour++){
			// Each entry wraps a freshly created schedule object from the model factory. The
			// entries are collected into a new list that replaces any existing entries in a single
			// call.
			bse = new BuildScheduleEntryImpl(BuildFactory.eINSTANCE.createBuildSchedule());
			bse.setBuildHour(hour);
			bse.setBuildMinute(1);
			bse.setBuildOnMonday(true);
			bse.setBuildOnTuesday(true);
			bse.setBuildOnWednesday(true);
			bse.setBuildOnThursday(true);
			bse.setBuildOnFriday(true);
			bse.setBuildOnSaturday(true);
			bse.setBuildOnSunday(true);
			entries.add(bse);
		}
		buildSchedule.setBuildScheduleEntries(entries);
	}

	/**
	 * Sets a configuration element property, creating it if it does not exist yet.
	 *
	 * @param configElement
	 * @param name
	 * @param value
	 */
	private void addProperty(IBuildConfigurationElement configElement, String name, String value) {
		// Looks the property up by name first, so repeated calls for the same name update one
		// property instead of appending duplicates.
		IConfigurationProperty property= configElement.getConfigurationProperty(name);
		if (property == null) {
			property= BuildItemFactory.createConfigurationProperty();
			property.setName(name);
			configElement.getConfigurationProperties().add(property);
		}
		// The value is written on both paths, so a property that already came from a template or
		// an earlier call is overwritten.
		property.setValue(value);
	}

	/**
	 * Sets a build definition property, creating it if it does not exist yet.
	 *
	 * @param buildDefinition
	 * @param name
	 * @param value
	 */
	private void addProperty(IBuildDefinition buildDefinition, String name, String value) {
		// Default isGenericEditAllowed to false...
		addProperty(buildDefinition, name, value, false);
	}

	/**
	 * Sets a build definition property without description, creating it if it does not exist yet.
	 *
	 * @param buildDefinition
	 * @param name
	 * @param value
	 * @param isGenericEditAllowed
	 */
	private void addProperty(IBuildDefinition buildDefinition, String name, String value, boolean isGenericEditAllowed) {
		// Routes through the six-argument overload with no description and required false, so the
		// caller supplies only the generic-edit flag.
		addProperty(buildDefinition, name, value, null, isGenericEditAllowed, false);
	}

	/**
	 * Sets a build definition property that is not required, creating it if it does not exist yet.
	 *
	 * @param buildDefinition
	 * @param name
	 * @param value
	 * @param description
	 * @param isGenericEditAllowed
	 */
	private void addProperty(IBuildDefinition buildDefinition, String name, String value, String description, boolean isGenericEditAllowed) {
		// isRequired defaults to false
		addProperty(buildDefinition, name, value, description, isGenericEditAllowed, false);
	}

	/**
	 * Sets a build definition property. Description, edit and required flags are only
	 * applied when the property is newly created.
	 *
	 * @param buildDefinition
	 * @param name
	 * @param value
	 * @param description
	 * @param isGenericEditAllowed
	 * @param isRequired
	 */
	private void addProperty(IBuildDefinition buildDefinition, String name, String value, String description, boolean isGenericEditAllowed, boolean isRequired) {

		// An existing property keeps its original description, edit flag and required flag; only
		// its value changes, as in the element overload above.
		IBuildProperty property= buildDefinition.getProperty(name);
		if (property == null) {
			property = BuildItemFactory.createBuildProperty();
			property.setName(name);
			property.setGenericEditAllowed(isGenericEditAllowed);
			if (description != null)
				property.setDescription(description);
			// setRequired is called only for true, so passing false leaves whatever default the
			// factory-created property has.
			if (isRequired)
				property.setRequired(isRequired);

			buildDefinition.getProperties().add(property);
		}
		// The value is set last and unconditionally, which covers both new and existing
		// properties.
		property.setValue(value);
	}

	/**
	 * Contributes a build engine in the role identified by the given constant.
	 */
	private IBuildEngine contributeBuildEngine(Build name, ISampleContext context)
			throws TeamRepositoryException, TeamBuildException {
		// Follows the same steps as contributeBuildDefinition: collect the supported definitions,
		// create the engine under the team, register it in the context, choose a free id and save.
		final ITeamBuildService service= (ITeamBuildService) getService(ITeamBuildService.class);
		final List<IBuildDefinition> supportedDefinitions= new ArrayList<IBuildDefinition>();
		// ENGINE_PRODUCTION serves the QA maintenance and production definitions of both kinds,
		// ENGINE_DEV the remaining Ant and MSBuild definitions, and ENGINE_DEV_ANDROID only the
		// Android one. There is no default, so any other constant yields an engine with no
		// supported definitions.
		switch (name) {
		case ENGINE_PRODUCTION:
			supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(Build.DEFINITION_QA_MAINTENANCE));
			supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(Build.DEFINITION_PRODUCTION));
			supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(Build.DEFINITION_QA_MAINTENANCE_VS));
			supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(Build.DEFINITION_PRODUCTION_VS));
			break;
		case ENGINE_DEV:
			supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(Build.DEFINITION_DEV));
			supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(Build.DEFINITION_QA));
			supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(Build.DEFINITION_BRM_CONTINUOUS));
			supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(Build.DEFINITION_EEM_CONTINUOUS));
			supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(Build.DEFINITION_DEV_VS));
			supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(Build.DEFINITION_QA_VS));
			supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(Build.DEFINITION_BRM_CONTINUOUS_VS));
			break;
		case ENGINE_DEV_ANDROID:
			supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(Build.DEFINITION_DEV_ANDROID));
			break;
		}

		final IProcessArea team= (IProcessArea) context.resolveArtifact(Team.RTC_BUSINESS_RECOVERY_MATTERS);
		final IBuildEngine buildEngine= BuildItemFactory.createBuildEngine(team);
		// Registered before its id is set, as definitions are; contributeArtifacts later checks
		// ENGINE_DEV in the context to decide whether to skip.
		context.putArtifact(name, new OSLCReference(Location.itemLocation(buildEngine,
				getRequestRepositoryURL()).toAbsoluteUri(), buildEngine.getId()));

		String engineId= name.getName();
		// The same suffix search as for definitions: engine, engine.1, engine.2, stopping at the
		// first id for which the service returns no engine.
		for (int count= 0; service.getBuildEngine(engineId) != null;) {
			engineId= NLS.bind("{0}.{1}", name.getName(), ++count); //$NON-NLS-1$
		}
		buildEngine.setId(engineId);
		buildEngine.setActive(true);
		buildEngine.setMonitoringThreshold(3);

		// The definitions resolved from the context are attached one by one to the engine's
		// supported-definitions list before the single save.
		for (IBuildDefinition definition : supportedDefinitions) {
			buildEngine.getSupportedBuildDefinitions().add(definition);
		}
		service.save(buildEngine);
		return buildEngine;
	}

	/**
	 * Contributes build results for each role.
	 */
	private void contributeBuildResults(ISampleContext context) throws TeamRepositoryException, IllegalArgumentException, IOException {
		// The call order here and inside each method sets the order in which results are created;
		// each method builds its results independently from the shared context.
		contributeBRMResults(context);
		contributeIntegrationResults(context);
		contributeQAMaintenanceResults(context);
		contributeQAResults(context);
		contributeProductionResults(context);
	}

	/**
	 * Contributes build results for the BRM role.
	 */
	private void contributeBRMResults(ISampleContext context) throws TeamRepositoryException, IllegalArgumentException, IOException {

		{
			// The earliest BRM result. getCalendar(-14) puts its start between 15 and 14 days
			// before now, and the label is C followed by the formatted start time. Publish is
			// false, so no file is attached.
			final BuildResultBuilder builder=
				initBuildResult(context, Build.RESULT_BRM_FIRST, Build.ENGINE_DEV,
						Build.DEFINITION_BRM_CONTINUOUS, -14, "C", false) //$NON-NLS-1$
				.addReportedWorkItem(WorkItem.TBI_SPRINT_1)
				.addIncludedWorkItem(WorkItem.TASK_3)
				.addIncludedWorkItem(WorkItem.TASK_14)
				.addIncludedWorkItem(WorkItem.TASK_17)
				.includeCompileResults()
				.includeTestResults(BuildStatus.OK)
				.workspace(SourceControl.WORKSPACE_BUILD_BRM_CONTINUOUS)
				.snapshot(SourceControl.SNAPSHOT_BRM_FIRST)
				.tags("tested") //$NON-NLS-1$
				.status(BuildStatus.OK);
			// The surrounding braces limit each builder variable to its own block, which lets
			// every block reuse the same name.
			builder.build();
		}

		{
			// Second BRM result, roughly a week old, recorded as failing: both the test results
			// and the overall status are ERROR, and it carries no tags.
			final BuildResultBuilder builder=
				initBuildResult(context, Build.RESULT_BRM_SECOND, Build.ENGINE_DEV,
						Build.DEFINITION_BRM_CONTINUOUS, -7, "C", false) //$NON-NLS-1$
				.addReportedWorkItem(WorkItem.TBI_SPRINT_1)
				.addIncludedWorkItem(WorkItem.TASK_21)
				.includeCompileResults()
				.includeTestResults(BuildStatus.ERROR)
				.workspace(SourceControl.WORKSPACE_BUILD_BRM_CONTINUOUS)
				.snapshot(SourceControl.SNAPSHOT_BRM_SECOND)
				.status(BuildStatus.ERROR);
			builder.build();
		}

		{
			// Newest BRM result, one to two days old. It is the only Ant BRM result with publish
			// set, so jke.zip is published under a jke-java-C name with the time stamp.
			final BuildResultBuilder builder=
				initBuildResult(context, Build.RESULT_BRM_THIRD, Build.ENGINE_DEV,
						Build.DEFINITION_BRM_CONTINUOUS, -1, "C", true) //$NON-NLS-1$
				.addReportedWorkItem(WorkItem.TBI_SPRINT_1)
				.addIncludedWorkItem(WorkItem.TASK_10)
				.includeCompileResults()
				.includeTestResults(BuildStatus.OK)
				.workspace(SourceControl.WORKSPACE_BUILD_BRM_CONTINUOUS)
				.snapshot(SourceControl.SNAPSHOT_BRM_THIRD)
				.tags("ready_for_test, tested, iteration_1") //$NON-NLS-1$
				.status(BuildStatus.OK);
			builder.build();
		}

		{
			// MSBuild counterpart built from the same workspace and snapshot as the second Ant
			// result, but reported OK and published. Its file is jke_csharp_client.zip, published
			// under a jke-client-C name.
			final BuildResultBuilder builder=
				initBuildResult(context, Build.RESULT_BRM_VS_FIRST, Build.ENGINE_DEV,
						Build.DEFINITION_BRM_CONTINUOUS_VS, -7, "C", true) //$NON-NLS-1$
				.addReportedWorkItem(WorkItem.TBI_SPRINT_1)
				.addIncludedWorkItem(WorkItem.TASK_21)
				.includeCompileResults()
				.includeTestResults(BuildStatus.OK)
				.workspace(SourceControl.WORKSPACE_BUILD_BRM_CONTINUOUS)
				.snapshot(SourceControl.SNAPSHOT_BRM_SECOND)
				.tags("ready_for_test, tested, iteration_1") //$NON-NLS-1$
				.status(BuildStatus.OK);
			builder.build();
		}

	}

	/*
	* Handles generation of build results for the integration build scenario.
	*/
	private void contributeIntegrationResults(ISampleContext context) throws TeamRepositoryException, IllegalArgumentException, IOException {

		{
			final BuildResultBuilder builder=
				initBuildResult(context, Build.RESULT_INTEGRATION_FIRST, Build.ENGINE_DEV,
						Build.DEFINITION_DEV, -14, "I", false) //$NON-NLS-1$
				.addReportedWorkItem(WorkItem.TBI_SPRINT_1)
				.addIncludedWorkItem(WorkItem.TASK_3)
				.addIncludedWorkItem(WorkItem.TASK_14)
				.addIncludedWorkItem(WorkItem.TASK_17)
				.includeCompileResults()
				.includeTestResults(BuildStatus.OK)
				.workspace(SourceControl.WORKSPACE_BUILD_JKE_DEV)
				.snapshot(SourceControl.SNAPSHOT_BRM_FIRST)
				.tags("ready_for_test, tested, integration") //$NON-NLS-1$
				.status(BuildStatus.OK);
			builder.build();
		}

		{
			// Newest integration result and the only result in this class linked to a release,
			// through release(Release.SPRINT_1); it is also tagged release_candidate.
			final BuildResultBuilder builder=
				initBuildResult(context, Build.RESULT_INTEGRATION_SECOND, Build.ENGINE_DEV,
						Build.DEFINITION_DEV, -1, "I", true) //$NON-NLS-1$
				.addReportedWorkItem(WorkItem.TBI_SPRINT_1)
				.addIncludedWorkItem(WorkItem.TASK_21)
				.addIncludedWorkItem(WorkItem.TASK_10)
				.includeCompileResults()
				.includeTestResults(BuildStatus.OK)
				.workspace(SourceControl.WORKSPACE_BUILD_JKE_DEV)
				.snapshot(SourceControl.SNAPSHOT_BRM_THIRD)
				.tags("tested, iteration_1, integration, release_candidate") //$NON-NLS-1$
				.status(BuildStatus.OK)
				.release(Release.SPRINT_1);
			builder.build();
		}

		{
			// MSBuild integration result from the second BRM snapshot, published under a
			// jke-client-I name.
			final BuildResultBuilder builder=
				initBuildResult(context, Build.RESULT_INTEGRATION_VS_FIRST, Build.ENGINE_DEV,
						Build.DEFINITION_DEV_VS, -7, "I", true) //$NON-NLS-1$
				.addReportedWorkItem(WorkItem.TBI_SPRINT_1)
				.addIncludedWorkItem(WorkItem.TASK_3)
				.addIncludedWorkItem(WorkItem.TASK_14)
				.addIncludedWorkItem(WorkItem.TASK_17)
				.includeCompileResults()
				.includeTestResults(BuildStatus.OK)
				.workspace(SourceControl.WORKSPACE_BUILD_JKE_DEV)
				.snapshot(SourceControl.SNAPSHOT_BRM_SECOND)
				.tags("ready_for_test, tested, integration") //$NON-NLS-1$
				.status(BuildStatus.OK);
			builder.build();
		}

	}

	/*
	* Handles generation of build results for the QA maintenance build scenario.
	*/
	private void contributeQAMaintenanceResults(ISampleContext context) throws TeamRepositoryException, IllegalArgumentException, IOException {

		{
			// Runs on the production engine and includes all five tasks seen in the earlier
			// results, built from the third BRM snapshot.
			final BuildResultBuilder builder=
				initBuildResult(context, Build.RESULT_QA_MAINTENANCE_FIRST, Build.ENGINE_PRODUCTION,
						Build.DEFINITION_QA_MAINTENANCE, -1, "M", false) //$NON-NLS-1$
				.addReportedWorkItem(WorkItem.TBI_SPRINT_1)
				.addIncludedWorkItem(WorkItem.TASK_3)
				.addIncludedWorkItem(WorkItem.TASK_14)
				.addIncludedWorkItem(WorkItem.TASK_17)
				.addIncludedWorkItem(WorkItem.TASK_21)
				.addIncludedWorkItem(WorkItem.TASK_10)
				.includeCompileResults()
				.includeTestResults(BuildStatus.OK)
				.workspace(SourceControl.WORKSPACE_BUILD_JKE_QA_MAINTENANCE)
				.snapshot(SourceControl.SNAPSHOT_BRM_THIRD)
				.tags("tested, iteration_1, qa_maintenance") //$NON-NLS-1$
				.status(BuildStatus.OK);
			builder.build();
		}

		{
			// Day offset 0 places this result within the last day. It reports the next sprint's
			// work item, includes no tasks, and fails with ERROR for both tests and status.
			final BuildResultBuilder builder=
				initBuildResult(context, Build.RESULT_QA_MAINTENANCE_SECOND_FAILED, Build.ENGINE_PRODUCTION,
						Build.DEFINITION_QA_MAINTENANCE, 0, "M", false) //$NON-NLS-1$
				.addReportedWorkItem(WorkItem.TBI_SPRINT_2)
				.includeCompileResults()
				.includeTestResults(BuildStatus.ERROR)
				.workspace(SourceControl.WORKSPACE_BUILD_JKE_QA_MAINTENANCE)
				.snapshot(SourceControl.SNAPSHOT_QA_MAINTENANCE_FIRST)
				.tags("qa_maintenance") //$NON-NLS-1$
				.status(BuildStatus.ERROR);
			builder.build();
		}

		{
			// MSBuild counterpart of the first QA maintenance result, with the same work items,
			// snapshot and tags, but published.
			final BuildResultBuilder builder=
				initBuildResult(context, Build.RESULT_QA_MAINTENANCE_VS_FIRST, Build.ENGINE_PRODUCTION,
						Build.DEFINITION_QA_MAINTENANCE_VS, -1, "M", true) //$NON-NLS-1$
				.addReportedWorkItem(WorkItem.TBI_SPRINT_1)
				.addIncludedWorkItem(WorkItem.TASK_3)
				.addIncludedWorkItem(WorkItem.TASK_14)
				.addIncludedWorkItem(WorkItem.TASK_17)
				.addIncludedWorkItem(WorkItem.TASK_21)
				.addIncludedWorkItem(WorkItem.TASK_10)
				.includeCompileResults()
				.includeTestResults(BuildStatus.OK)
				.workspace(SourceControl.WORKSPACE_BUILD_JKE_QA_MAINTENANCE)
				.snapshot(SourceControl.SNAPSHOT_BRM_THIRD)
				.tags("tested, iteration_1, qa_maintenance") //$NON-NLS-1$
				.status(BuildStatus.OK);
			builder.build();
		}

	}

	/*
	* Handles generation of build results for the QA build scenario.
	*/
	private void contributeQAResults(ISampleContext context) throws TeamRepositoryException, IllegalArgumentException, IOException {

		{
			// QA results run on the dev engine, which lists the QA definitions among those it
			// supports, and they use prefix Q and the QA workspace.
			final BuildResultBuilder builder=
				initBuildResult(context, Build.RESULT_QA_FIRST, Build.ENGINE_DEV,
						Build.DEFINITION_QA, -1, "Q", false) //$NON-NLS-1$
				.addReportedWorkItem(WorkItem.TBI_SPRINT_1)
				.addIncludedWorkItem(WorkItem.TASK_3)
				.addIncludedWorkItem(WorkItem.TASK_14)
				.addIncludedWorkItem(WorkItem.TASK_17)
				.addIncludedWorkItem(WorkItem.TASK_21)
				.addIncludedWorkItem(WorkItem.TASK_10)
				.includeCompileResults()
				.includeTestResults(BuildStatus.OK)
				.workspace(SourceControl.WORKSPACE_BUILD_JKE_QA)
				.snapshot(SourceControl.SNAPSHOT_BRM_THIRD)
				.tags("tested, iteration_1, qa") //$NON-NLS-1$
				.status(BuildStatus.OK);
			builder.build();
		}

		{
			// Published MSBuild QA result; its work items, snapshot and tags match the Ant one
			// above.
			final BuildResultBuilder builder=
				initBuildResult(context, Build.RESULT_QA_VS_FIRST, Build.ENGINE_DEV,
						Build.DEFINITION_QA_VS, -1, "Q", true) //$NON-NLS-1$
				.addReportedWorkItem(WorkItem.TBI_SPRINT_1)
				.addIncludedWorkItem(WorkItem.TASK_3)
				.addIncludedWorkItem(WorkItem.TASK_14)
				.addIncludedWorkItem(WorkItem.TASK_17)
				.addIncludedWorkItem(WorkItem.TASK_21)
				.addIncludedWorkItem(WorkItem.TASK_10)
				.includeCompileResults()
				.includeTestResults(BuildStatus.OK)
				.workspace(SourceControl.WORKSPACE_BUILD_JKE_QA)
				.snapshot(SourceControl.SNAPSHOT_BRM_THIRD)
				.tags("tested, iteration_1, qa") //$NON-NLS-1$
				.status(BuildStatus.OK);
			builder.build();
		}

	}

	/*
	* Handles generation of build results for the production build scenario.
	*/
	private void contributeProductionResults(ISampleContext context) throws TeamRepositoryException, IllegalArgumentException, IOException {

		{
			// Production results use day offset 0, so they start within the last day; they run on
			// the production engine with prefix P.
			final BuildResultBuilder builder=
				initBuildResult(context, Build.RESULT_PRODUCTION_FIRST, Build.ENGINE_PRODUCTION,
						Build.DEFINITION_PRODUCTION, 0, "P", false) //$NON-NLS-1$
				.addReportedWorkItem(WorkItem.TBI_SPRINT_1)
				.addIncludedWorkItem(WorkItem.TASK_3)
				.addIncludedWorkItem(WorkItem.TASK_14)
				.addIncludedWorkItem(WorkItem.TASK_17)
				.addIncludedWorkItem(WorkItem.TASK_21)
				.addIncludedWorkItem(WorkItem.TASK_10)
				.includeCompileResults()
				.includeTestResults(BuildStatus.OK)
				.workspace(SourceControl.WORKSPACE_BUILD_JKE_PRODUCTION)
				.snapshot(SourceControl.SNAPSHOT_BRM_THIRD)
				.tags("ready_for_test, tested, iteration_1, production") //$NON-NLS-1$
				.status(BuildStatus.OK);
			builder.build();
		}

		{
			// Published MSBuild production result; the Ant one above is not published.
			final BuildResultBuilder builder=
				initBuildResult(context, Build.RESULT_PRODUCTION_VS_FIRST, Build.ENGINE_PRODUCTION,
						Build.DEFINITION_PRODUCTION_VS, 0, "P", true) //$NON-NLS-1$
				.addReportedWorkItem(WorkItem.TBI_SPRINT_1)
				.addIncludedWorkItem(WorkItem.TASK_3)
				.addIncludedWorkItem(WorkItem.TASK_14)
				.addIncludedWorkItem(WorkItem.TASK_17)
				.addIncludedWorkItem(WorkItem.TASK_21)
				.addIncludedWorkItem(WorkItem.TASK_10)
				.includeCompileResults()
				.includeTestResults(BuildStatus.OK)
				.workspace(SourceControl.WORKSPACE_BUILD_JKE_PRODUCTION)
				.snapshot(SourceControl.SNAPSHOT_BRM_THIRD)
				.tags("ready_for_test, tested, iteration_1, production") //$NON-NLS-1$
				.status(BuildStatus.OK);
			builder.build();
		}

	}

	/**
	 * Helper method to initialize a build result builder using default values
	 * for the specified build definition.
	 */
	private BuildResultBuilder initBuildResult(ISampleContext context, Build name, Build engine, Build definition, long days, String prefix, boolean publish)
			throws TeamRepositoryException {
		// One calendar drives both the start time and the stamp text, so the label and the
		// published file name share the same stamp.
		final Calendar calendar= getCalendar(days);
		// The duration is 5 minutes plus up to 2 random minutes, i.e. from 300000 up to just under
		// 420000. The compound += casts the double sum back to long.
		long duration= 5 * 60 * 1000;
		duration += 2 * 60 * 1000 * Math.random();
		// Definitions recognized by isVisualStudio publish the C# zip with client in the name; all
		// others publish the Java zip with java.
		final String createdFile= (isVisualStudio(definition) ? FILE_JKE_ZIP_VS : FILE_JKE_ZIP_JAVA);
		final String buildClient= isVisualStudio(definition) ? "client" : "java"; //$NON-NLS-1$ //$NON-NLS-2$
		final String fileName= "jke-" + buildClient + "-" + prefix + DATE_FORMAT.format(calendar.getTime()) + ".zip"; //$NON-NLS-1$ //$NON-NLS-2$
		final String label= prefix + DATE_FORMAT.format(calendar.getTime());

		// The builder is chained with the result's own constant, its engine and definition
		// constants, and the computed start time, duration and label; activities and an optional
		// published file are added next.
		BuildResultBuilder builder= new BuildResultBuilder(context, this)
				.predefined(name)
				.engine(engine)
				.definition(definition)
				.startTime(calendar.getTimeInMillis())
				.duration(duration)
				.label(label);

		if (isVisualStudio(definition)) {
			// Activity lengths are integer thirds: 51000/3 is 17000, 15000/3 is 5000, 6000/3 is
			// 2000 and 18000/3 is 6000. The seven MSBuild activities and the six Ant activities
			// below both add up to 39000.
			builder = builder
					.addActivity("Pre-build setup", 51000/3) // $NON-NLS-1$
					.addActivity("Compiling Solution \"JKESolution_2010.sln\"", 15000/3) // $NON-NLS-1$
					.addActivity("Compiling JKEBusinessData_Project", 6000/3) // $NON-NLS-1$
					.addActivity("Compiling JKEService_Project", 6000/3) // $NON-NLS-1$
					.addActivity("Compiling JKECSharpUI_Project", 18000/3) // $NON-NLS-1$
					.addActivity("Compiling JKETests_Project", 6000/3) // $NON-NLS-1$
					.addActivity("Creating final packaging file", 15000/3); // $NON-NLS-1$
		} else {
			// The Ant sequence has a testing step, where 30000/3 gives 10000, and two 1000 steps
			// for the output structure and the jar.
			builder =	builder
                 .addActivity("Pre-build setup", 51000/3) // $NON-NLS-1$
				 .addActivity("Compiling", 15000/3) // $NON-NLS-1$
				 .addActivity("Testing", 30000/3) // $NON-NLS-1$
				 .addActivity("Creating output structure", 3000/3) // $NON-NLS-1$
				 .addActivity("Creating Jar file", 3000/3) // $NON-NLS-1$
				 .addActivity("Creating final packaging file", 15000/3); // $NON-NLS-1$
		}
		// Only results built with publish true get a file; the description text differs by client
		// type.
		if (publish) {
			if (isVisualStudio(definition)){
				builder= builder.publishFile(createdFile, fileName, "JKE Banking Business Recovery that Matters (C# Client)"); //$NON-NLS-1$
			} else {
				builder= builder.publishFile(createdFile, fileName, "JKE Banking Business Recovery that Matters (Java Client and Server)"); //$NON-NLS-1$
			}
		}
		return builder;
	}

	/**
	 * Returns <code>true</code> if the given definition is a Visual Studio definition
	 * and <code>false</code> if it is an Ant definition.
	 */
	private boolean isVisualStudio(Build definition) {
		// isVisualStudio returns true for exactly these five constants. Every other Build
		// constant, including DEFINITION_DEV_ANDROID, returns false and so takes the Ant path in
		// contributeBuildDefinition and initBuildResult.
		return (definition == Build.DEFINITION_BRM_CONTINUOUS_VS ||
			definition == Build.DEFINITION_DEV_VS ||
			definition == Build.DEFINITION_PRODUCTION_VS ||
			definition == Build.DEFINITION_QA_VS ||
			definition == Build.DEFINITION_QA_MAINTENANCE_VS);

	}

	/**
	 * Returns a calendar instance representing the current time plus the given
	 * number of days, moved back by a random amount of up to one day.
	 */
	private Calendar getCalendar(long days) {
		final Calendar calendar= Calendar.getInstance();
		// days is a signed offset: -7 moves the time back seven spans of DAY milliseconds, and 0
		// keeps the current time.
		long timestamp= System.currentTimeMillis() + days * DAY;
		// Math.random lies in [0, 1), so up to just under one day is subtracted. For days -7 the
		// result falls after eight days ago and at or before seven days ago; the cast truncates
		// the double back to whole milliseconds.
		timestamp= (long) (timestamp - DAY * Math.random());
		// The calendar from getInstance uses the default time zone and locale; only its instant is
		// replaced here.
		calendar.setTimeInMillis(timestamp);
		return calendar;
	}

}
