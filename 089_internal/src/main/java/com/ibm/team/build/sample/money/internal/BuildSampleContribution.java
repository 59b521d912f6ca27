/*
 * Seeds a build server with sample content in three stages that contributeArtifacts runs in a
 * fixed order: twelve build definitions, then three build engines, then a set of sample build
 * results. Each definition and engine is stored in the sample context under its Build constant as
 * soon as it is created. Engines later fetch their supported definitions through
 * context.resolveArtifact with those same constants, and results name engines and definitions by
 * constant too, so the stage order matters. Every property write goes through the addProperty
 * overloads, which update an existing entry rather than add a duplicate. Result start times and
 * durations are randomised around the current time, so labels differ between runs.
 */
package com.ibm.team.build.sample.money.internal;

import static com.ibm.team.calm.foundation.sample.lpa.money.constants.Build.*;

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
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Build;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Release;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.SourceControl;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Team;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.WorkItem;
import com.ibm.team.lpa.sample.sdk.service.AbstractSampleContribution;
import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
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
 * This class is responsible for contributing build samples to server.
 *
 */
@SuppressWarnings("restriction")
public class BuildSampleContribution extends AbstractSampleContribution {

    /**
     * Milliseconds in one day: 1000 * 60 * 60 * 24 = 86,400,000. The product is computed in int
     * arithmetic, which is fine because it stays below Integer.MAX_VALUE (2,147,483,647) before it
     * is widened to long.
     */
    private static final long DAY = 1000 * 60 * 60 * 24;
    /**
     * Passed as the first argument of publishFile for archived results of every definition that
     * isVisualStudio rejects; the five Visual Studio definitions use FILE_JKE_ZIP_VS instead.
     */
    private static final String FILE_JKE_ZIP_JAVA = "jke.zip"; //$NON-NLS-1$

    private static final String FILE_JKE_ZIP_VS = "jke_csharp_client.zip"; //$NON-NLS-1$
    /**
     * One pattern shared by the build label and the published file name in initBuildResult, so
     * both carry the same stamp for a result: an eight-digit date block, a dash, then a four-digit
     * 24-hour time block.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmm"); //$NON-NLS-1$
    /**
     * Environment variable read while configuring Visual Studio definitions to prefill the
     * javaPath property.
     */
    private static final String JAVA_HOME = "JAVA_HOME"; //$NON-NLS-1$


    /**
     * Creates definitions before engines because contributeBuildEngine resolves each definition
     * from the context by its constant, and creates engines before results because initBuildResult
     * names both an engine and a definition for every result.
     */
    public void contributeArtifacts(ISampleContext context, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // ENGINE_DEV is stored in the context by contributeBuildEngine, so a non-null value means
        // an earlier call already got through the definitions and at least the first engine;
        // returning here keeps a repeated call from creating a second set of items.
        if (context.getArtifact(Build.ENGINE_DEV) != null) {
            return;
        }

        // definitions
        contributeBuildDefinition(Build.DEFINITION_QA_MAINTENANCE, context);
        contributeBuildDefinition(Build.DEFINITION_PRODUCTION, context);
        contributeBuildDefinition(Build.DEFINITION_DEV, context);
        contributeBuildDefinition(Build.DEFINITION_QA, context);
        contributeBuildDefinition(Build.DEFINITION_BRM_CONTINUOUS, context);
        contributeBuildDefinition(Build.DEFINITION_EEM_CONTINUOUS, context);
        contributeBuildDefinition(Build.DEFINITION_QA_MAINTENANCE_VS, context);
        contributeBuildDefinition(Build.DEFINITION_PRODUCTION_VS, context);
        contributeBuildDefinition(Build.DEFINITION_DEV_VS, context);
        contributeBuildDefinition(Build.DEFINITION_QA_VS, context);
        contributeBuildDefinition(Build.DEFINITION_BRM_CONTINUOUS_VS, context);
        contributeBuildDefinition(Build.DEFINITION_DEV_ANDROID, context);

        // build engines
        contributeBuildEngine(Build.ENGINE_DEV, context);
        contributeBuildEngine(Build.ENGINE_PRODUCTION, context);
        contributeBuildEngine(Build.ENGINE_DEV_ANDROID, context);

        // build results
        try {
            // Only IllegalArgumentException and IOException are wrapped here; a
            // TeamRepositoryException from the result stage passes straight through.
            contributeBuildResults(context);
        } catch (IllegalArgumentException e) {
            // Both wrappers keep the original message and attach the original exception as the
            // cause, so callers see a single checked exception type with the full trace.
            throw new TeamRepositoryException(e.getMessage(), e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        }

    }


    /**
     * Builds and saves one definition. A switch picks its source workspace and label prefix. Then
     * it configures either an MSBuild/MSTest setup (Visual Studio variants) or an Ant setup (all
     * others), adds the Jazz SCM element, and applies the Android-specific overrides or the plain
     * SCM properties. Only the save at the end writes to the server, so every addProperty call
     * before it edits the in-memory definition.
     */
    protected IBuildDefinition contributeBuildDefinition(Build definition,
            ISampleContext context) throws TeamRepositoryException {
        ITeamBuildService teamBuildService =
                (ITeamBuildService) getService(ITeamBuildService.class);

        BuildConfigurationRegistry buildConfigurationRegistry =
                BuildConfigurationRegistry.getInstance();

        // Both are assigned on every switch path, including default, which lets the compiler
        // accept their later use without an initial value.
        String labelPrefix;
        IWorkspace workspace;
        // Each Visual Studio variant reuses the workspace and prefix of its Java counterpart, for
        // example DEFINITION_QA_VS gets the JKE QA workspace and "Q" just like DEFINITION_QA. BRM
        // and EEM continuous builds share the prefix "C" but have separate workspaces.
        switch (definition) {
        case DEFINITION_QA_MAINTENANCE:
            workspace =
                    (IWorkspace) context
                            .resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_QA_MAINTENANCE);
            labelPrefix = "M"; //$NON-NLS-1$
            break;
        case DEFINITION_PRODUCTION:
            workspace =
                    (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_PRODUCTION);
            labelPrefix = "P"; //$NON-NLS-1$
            break;
        case DEFINITION_DEV:
            workspace = (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_DEV);
            labelPrefix = "I"; //$NON-NLS-1$
            break;
        case DEFINITION_DEV_ANDROID:
            workspace =
                    (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_DEV_ANDROID);
            labelPrefix = "I"; //$NON-NLS-1$
            break;
        case DEFINITION_QA:
            workspace = (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_QA);
            labelPrefix = "Q"; //$NON-NLS-1$
            break;
        case DEFINITION_BRM_CONTINUOUS:
            workspace =
                    (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_BRM_CONTINUOUS);
            labelPrefix = "C"; //$NON-NLS-1$
            break;
        case DEFINITION_EEM_CONTINUOUS:
            workspace =
                    (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_EEM_CONTINUOUS);
            labelPrefix = "C"; //$NON-NLS-1$
            break;
        case DEFINITION_QA_MAINTENANCE_VS:
            workspace =
                    (IWorkspace) context
                            .resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_QA_MAINTENANCE);
            labelPrefix = "M"; //$NON-NLS-1$
            break;
        case DEFINITION_PRODUCTION_VS:
            workspace =
                    (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_PRODUCTION);
            labelPrefix = "P"; //$NON-NLS-1$
            break;
        case DEFINITION_DEV_VS:
            workspace = (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_DEV);
            labelPrefix = "I"; //$NON-NLS-1$
            break;
        case DEFINITION_QA_VS:
            workspace = (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_QA);
            labelPrefix = "Q"; //$NON-NLS-1$
            break;
        case DEFINITION_BRM_CONTINUOUS_VS:
            workspace =
                    (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_BRM_CONTINUOUS);
            labelPrefix = "C"; //$NON-NLS-1$
            break;
        // Any constant not listed falls back to the production workspace and prefix "P", so the
        // method still produces a complete definition rather than failing.
        default: // should never happen, this is invalid definition
            workspace =
                    (IWorkspace) context.resolveArtifact(SourceControl.WORKSPACE_BUILD_JKE_PRODUCTION);
            labelPrefix = "P"; //$NON-NLS-1$
        }

        // Definitions and engines in this file all get the same owning process area, resolved from
        // the Team constant.
        IProcessArea owner =
                (IProcessArea) context.resolveArtifact(Team.RTC_BUSINESS_RECOVERY_MATTERS);

        IBuildDefinition buildDefinition = BuildItemFactory.createBuildDefinition(owner);

        // Stores a reference for the new definition under its Build constant before the id is
        // assigned and before the save; contributeBuildEngine relies on this entry when it
        // resolves definitions by the same constant.
        context.putArtifact(definition, new InternalOSLCReference(Location.itemLocation(
                buildDefinition, getRequestRepositoryURL()).toAbsoluteUri(),
                buildDefinition.getId()));

        buildDefinition.setIgnoreWarnings(true);

        // find a free (unique) name
        String computedId = definition.getName();
        // Appends a numeric suffix until the server reports no definition with that id. If "X" and
        // "X.1" both exist, the loop checks "X", tries "X.1" (i = 0), then "X.2" (i = 1), finds it
        // free and stops; if "X" is free the body never runs.
        for (int i = 0; teamBuildService.getBuildDefinition(computedId) != null; ++i) {
            computedId = NLS.bind("{0}.{1}", definition.getName(), i + 1); //$NON-NLS-1$
        }
        buildDefinition.setId(computedId);

        // common properties
        String fetchDestination = new StringBuilder("${outputRootDirectory}") //$NON-NLS-1$
                .append(File.separator).append("${buildLabel}").toString(); //$NON-NLS-1$

        // configure build engine specific stuff
        if (isVisualStudio(definition)) {
            // get msbuild config template
            IBuildDefinitionTemplate msBuildTemplate =
                    buildConfigurationRegistry
                            .getBuildDefinitionTemplate("com.ibm.team.build.msbuild"); //$NON-NLS-1$
            // The template has to be applied first; the msbuild element is fetched from the
            // definition only afterwards, and the following element-level properties are written
            // onto that element.
            buildDefinition.initializeConfiguration(msBuildTemplate);
            IBuildConfigurationElement msBuildElement =
                    buildDefinition.getConfigurationElement("com.ibm.team.build.msbuild"); //$NON-NLS-1$

            // fetchDestination above is "${outputRootDirectory}" plus a separator plus
            // "${buildLabel}", so here it points to a per-label folder under this Windows
            // directory. File.separator is the one of the JVM running this code, not of the build
            // machine.
            addProperty(buildDefinition, "outputRootDirectory", "C:\\JKEBuild", //$NON-NLS-1$ //$NON-NLS-2$
                    "Directory to build the JKE Sample Application in", true); //$NON-NLS-1$

            // The command path is the placeholder ${MSBuildPath}, whose value comes from the
            // definition-level property added next; changing one name without the other leaves the
            // placeholder unresolved.
            addProperty(msBuildElement, "com.ibm.team.build.msbuild.buildCmd", "MSbuild"); //$NON-NLS-1$ //$NON-NLS-2$
            addProperty(msBuildElement, "com.ibm.team.build.msbuild.buildCmdPath", //$NON-NLS-1$
                    "${MSBuildPath}"); //$NON-NLS-1$
            addProperty(buildDefinition, "MSBuildPath", "C:\\Windows\\Microsoft.NET\\Framework\\v3.5", //$NON-NLS-1$ //$NON-NLS-2$
                    "Fully qualified folder location of msbuild.exe", true); //$NON-NLS-1$
            // VSVersion is referenced by the solution, log, test metadata and test result file
            // names; with the default 2010 the solution becomes JKESolution_2010.sln and the log
            // JKESolution_2010_build.log.
            addProperty(buildDefinition, "VSVersion", "2010", //$NON-NLS-1$ //$NON-NLS-2$
                    "Visual Studio Version Number (2005, 2008 or 2010)", true); //$NON-NLS-1$
            addProperty(msBuildElement, "com.ibm.team.build.msbuild.solutionFile", //$NON-NLS-1$
                    "JKESolution_${VSVersion}.sln"); //$NON-NLS-1$
            addProperty(msBuildElement, "com.ibm.team.build.msbuild.buildConfiguration", "Release"); //$NON-NLS-1$ //$NON-NLS-2$
            addProperty(msBuildElement, "com.ibm.team.build.msbuild.buildType", "Build"); //$NON-NLS-1$ //$NON-NLS-2$
            addProperty(msBuildElement, "com.ibm.team.build.msbuild.buildOutput", //$NON-NLS-1$
                    "JKESolution_${VSVersion}_build.log"); //$NON-NLS-1$

            // Each appended argument ends with a space so that the next one starts as a separate
            // token; the placeholders refer to team.scm.fetchDestination and to the javaPath,
            // antLaunchPath and toolKitPath properties defined below.
            StringBuilder additionalArgs = new StringBuilder();
            additionalArgs.append("/property:fetchDestination=\"${team.scm.fetchDestination}\" "); //$NON-NLS-1$
            additionalArgs.append("/property:javaHome=\"${javaPath}\" "); //$NON-NLS-1$
            additionalArgs.append("/property:antJarPath=\"${antLaunchPath}\" "); //$NON-NLS-1$
            additionalArgs.append("/property:jazzBuildToolkit=\"${toolKitPath}\" "); //$NON-NLS-1$
            addProperty(msBuildElement, "com.ibm.team.build.msbuild.additionalArg",  //$NON-NLS-1$
                    additionalArgs.toString());

            // attempt to replace values from env
            String javaHomePath = System.getenv(JAVA_HOME);
            // Uses JAVA_HOME when it is set. When it is missing the value is empty and the last
            // flag marks the property as required, so the user is prompted for it; when it is set
            // the property is not marked required.
            addProperty(buildDefinition, "javaPath", //$NON-NLS-1$

                    javaHomePath != null ? javaHomePath : "", "Fully qualified folder location of a JDK", true, //$NON-NLS-1$ //$NON-NLS-2$
                    javaHomePath == null);

            addProperty(
                    buildDefinition,
                    "antLaunchPath", //$NON-NLS-1$
                    "C:\\jbe\\jazz\\buildsystem\\buildengine\\eclipse\\plugins\\org.apache.ant_1.7.1.v20090120-1145\\lib\\ant-launcher.jar", //$NON-NLS-1$
                    "Fully qualified file location of ant-launcher.jar from the Jazz Build Engine", //$NON-NLS-1$
                    true);
            addProperty(buildDefinition, "toolKitPath", //$NON-NLS-1$
                    "C:\\jbe\\jazz\\buildsystem\\buildtoolkit", //$NON-NLS-1$
                    "Fully qualified folder location of the Jazz Build Engine Build Toolkit", true); //$NON-NLS-1$

            // On Windows this resolves to
            // ${outputRootDirectory}\${buildLabel}\JKESolution\jkebuild.properties, the same
            // JKESolution folder that is used as the MSBuild working directory next.
            addProperty(msBuildElement, "com.ibm.team.build.msbuild.propertiesFile", //$NON-NLS-1$
                    fetchDestination
                            + File.separator + "JKESolution" + File.separator + "jkebuild.properties"); //$NON-NLS-1$ //$NON-NLS-2$

            addProperty(msBuildElement, "com.ibm.team.build.msbuild.workingDir", //$NON-NLS-1$
                    fetchDestination
                            + File.separator + "JKESolution"); //$NON-NLS-1$

            // get mstest config template
            IBuildConfigurationElement msTestElement =
                    buildConfigurationRegistry
                            .getBuildConfigurationElement("com.ibm.team.build.mstest.config"); //$NON-NLS-1$
            // The MSTest element is initialised after the MSBuild template, so the definition
            // carries both configurations.
            buildDefinition.initializeConfiguration(msTestElement);
            // Like the MSBuild command path, this refers to a definition-level property
            // (MSTestPath) through a ${...} placeholder instead of holding the path directly.
            addProperty(msTestElement, "com.ibm.team.build.mstest.msTestPath", "${MSTestPath}"); //$NON-NLS-1$ //$NON-NLS-2$

            addProperty(
                    buildDefinition,
                    "MSTestPath", //$NON-NLS-1$
                    "C:\\Program Files\\Microsoft Visual Studio 9.0\\Common7\\IDE\\mstest.exe", //$NON-NLS-1$
                    "Fully qualified file location of mstest.exe", true); //$NON-NLS-1$
            // Test metadata and result file names follow the VSVersion property, giving
            // JKESolution_2010.vsmdi and JKESolution_2010.trx with the default value.
            addProperty(msTestElement, "com.ibm.team.build.mstest.mstestFile", //$NON-NLS-1$
                    "JKESolution_${VSVersion}.vsmdi"); //$NON-NLS-1$
            addProperty(msTestElement, "com.ibm.team.build.mstest.mstestResultFile", //$NON-NLS-1$
                    "JKESolution_${VSVersion}.trx"); //$NON-NLS-1$
            addProperty(msTestElement, "com.ibm.team.build.mstest.workingDir", //$NON-NLS-1$
                    fetchDestination
                            + File.separator + "JKESolution"); //$NON-NLS-1$

        } else {

            // get ant config template
            IBuildDefinitionTemplate antTemplate =
                    buildConfigurationRegistry
                            .getBuildDefinitionTemplate("com.ibm.team.build.ant"); //$NON-NLS-1$
            // Every non-Visual Studio definition, DEFINITION_DEV_ANDROID included, gets the Ant
            // template here, which is why the Android block further down can fetch the Ant element
            // without initialising it again.
            buildDefinition.initializeConfiguration(antTemplate);
            IBuildConfigurationElement antElement =
                    buildDefinition.getConfigurationElement("com.ibm.team.build.ant"); //$NON-NLS-1$

            // Unlike the Visual Studio branch, the output root here is a relative directory name,
            // so fetchDestination becomes JKEBuild followed by the build label.
            addProperty(buildDefinition, "outputRootDirectory", "JKEBuild", //$NON-NLS-1$ //$NON-NLS-2$
                    "Directory to build the JKE Sample Application in", true); //$NON-NLS-1$
            // Resolves to
            // ${outputRootDirectory}/${buildLabel}/JKEBuildScripts/sample.jke.build/build.xml with
            // the local separator, that is a script inside the fetched source tree.
            String buildFile =
                    fetchDestination
                            + File.separator + "JKEBuildScripts" + File.separator + "sample.jke.build" + File.separator + "build.xml"; //$NON-NLS-1$ //$NON-NLS-2$
            // Adds one jar from the fetched JKEBuildScripts/libs folder to Ant's classpath with
            // -lib.
            String antArgs =
                    "-lib " + fetchDestination + File.separator + "JKEBuildScripts" + File.separator + "libs" + File.separator + "ecj-3.5.2.jar"; //$NON-NLS-1$ //$NON-NLS-2$

            addProperty(antElement, "com.ibm.team.build.ant.buildFile", buildFile); //$NON-NLS-1$
            addProperty(antElement, "com.ibm.team.build.ant.antArgs", antArgs); //$NON-NLS-1$

        }// end isVisualStudio

        // get JazzSCM config template
        IBuildConfigurationElement jazzScmElement =
                buildConfigurationRegistry
                        .getBuildConfigurationElement("com.ibm.team.build.jazzscm"); //$NON-NLS-1$
        // The Jazz SCM element comes after the engine-specific one for both kinds of definition;
        // the team.scm.* properties added below are stored on the definition itself.
        buildDefinition.initializeConfiguration(jazzScmElement);

        // Uses the letter chosen in the switch; initBuildResult receives the same letter from its
        // callers, so sample result labels start like the labels this definition would produce.
        addProperty(buildDefinition, "buildLabelPrefix", labelPrefix, true); //$NON-NLS-1$

        // The Android definition has already been through the Ant branch above, so here its values
        // are replaced rather than added: the addProperty overloads find existing entries by name
        // and only change their value.
        if (definition == Build.DEFINITION_DEV_ANDROID) {
            // Placeholder text the user must replace. The empty string is a non-null description,
            // so it is stored, and the final flag marks the property as required because it is
            // newly created here.
            addProperty(buildDefinition, "androidSDKPath", "<enter Android SDK path>",  //$NON-NLS-1$//$NON-NLS-2$
                    "", true, true);//$NON-NLS-1$
            addProperty(buildDefinition, "antHome", "<enter Ant path>", "", true, true);  //$NON-NLS-1$//$NON-NLS-2$
            // Plain values that stay editable in the generic property editor; none of them is
            // marked required.
            addProperty(buildDefinition, "appCenterAdminID", "appcenteradmin", true);  //$NON-NLS-1$//$NON-NLS-2$
            addProperty(buildDefinition, "appCenterAdminPass", "admin", true);  //$NON-NLS-1$//$NON-NLS-2$
            addProperty(buildDefinition, "appCenterContext", "applicationcenter", true); //$NON-NLS-1$//$NON-NLS-2$
            addProperty(buildDefinition, "appCenterHost", "localhost:9090", true); //$NON-NLS-1$//$NON-NLS-2$
            addProperty(buildDefinition, "buildUserID", "build", true);  //$NON-NLS-1$//$NON-NLS-2$
            addProperty(buildDefinition, "buildUserPass", "build", true); //$NON-NLS-1$//$NON-NLS-2$
            addProperty(buildDefinition, "javaHome", "<enter path to Java 1.6>", "", true, true); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            addProperty(buildDefinition, "mobilePlatform", "Android", true);  //$NON-NLS-1$//$NON-NLS-2$
            addProperty(buildDefinition, "wlAdapter1", "JKEAdapter", true);  //$NON-NLS-1$//$NON-NLS-2$
            addProperty(buildDefinition, "wlAdapter2", "JKELegacyAdapter", true);  //$NON-NLS-1$//$NON-NLS-2$
            addProperty(buildDefinition, "wlApp", "JKEMobile", true);  //$NON-NLS-1$//$NON-NLS-2$
            addProperty(buildDefinition, "wlContext", "worklight", true);  //$NON-NLS-1$//$NON-NLS-2$
            addProperty(buildDefinition, "wlHost", "localhost:9090", true); //$NON-NLS-1$//$NON-NLS-2$
            addProperty(buildDefinition, "wlProject", "JKEBankMobile", true); //$NON-NLS-1$//$NON-NLS-2$
            addProperty(buildDefinition, "wlTestHost", "10.0.2.2:9090", true); //$NON-NLS-1$//$NON-NLS-2$

            // Identifies the source workspace to the SCM step by its item UUID; workspace was
            // resolved in the switch above, so this dereference needs that artifact to exist in
            // the context.
            addProperty(buildDefinition, "team.scm.workspaceUUID", workspace.getItemId() //$NON-NLS-1$
                    .getUuidValue());

            // Fetches into load/<label>, a path relative to the working location, instead of the
            // outputRootDirectory-based path that the other definitions use.
            addProperty(buildDefinition, "team.scm.fetchDestination",  //$NON-NLS-1$
                    "load".concat(File.separator).concat("${buildLabel}")); //$NON-NLS-1$//$NON-NLS-2$

            addProperty(buildDefinition, "team.scm.deleteDestinationBeforeFetch", //$NON-NLS-1$
                    "true"); //$NON-NLS-1$

            addProperty(buildDefinition, "team.scm.createFoldersForComponents",  //$NON-NLS-1$
                    "false"); //$NON-NLS-1$

            // Both are set to empty strings so that the keys exist with no content.
            addProperty(buildDefinition, "team.scm.includeComponents", ""); //$NON-NLS-1$ //$NON-NLS-2$

            addProperty(buildDefinition, "team.scm.componentLoadRules", ""); //$NON-NLS-1$ //$NON-NLS-2$

            // Accepting incoming changes before fetching, together with building only when there
            // are changes, lets the hourly schedule below skip runs when nothing new arrived.
            addProperty(buildDefinition, "team.scm.acceptBeforeFetch", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            addProperty(buildDefinition, "team.scm.buildOnlyIfChanges", "true"); //$NON-NLS-1$ //$NON-NLS-2$

            // configure the ANT build file to execute
            IBuildConfigurationElement antElement = buildDefinition.getConfigurationElement("com.ibm.team.build.ant"); //$NON-NLS-1$
            // Overwrites the build.xml path that the Ant branch stored earlier with
            // android_build.xml under the load/<label> tree; because the element-level addProperty
            // reuses the entry found by name, the element still holds a single buildFile property.
            addProperty(antElement, "com.ibm.team.build.ant.buildFile", "load".concat(File.separator).concat("${buildLabel}").concat(File.separator).concat("JKEBuildScripts").concat(File.separator).concat("sample.jke.build").concat(File.separator).concat("android_build.xml")); //$NON-NLS-1$ //$NON-NLS-2$
            addProperty(antElement, "com.ibm.team.build.ant.targets", ""); //$NON-NLS-1$ //$NON-NLS-2$
            addProperty(antElement, "com.ibm.team.build.ant.includeToolkit", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            // Both antHome here and javaHome below point to the required definition-level
            // placeholders added above.
            addProperty(antElement, "com.ibm.team.build.ant.antHome", "${antHome}"); //$NON-NLS-1$ //$NON-NLS-2$

            // Three -lib options, each naming one jar in load/<label>/JKEBuildScripts/libs; the
            // leading space before each later "-lib" keeps the options separate. This replaces the
            // single-jar antArgs set in the Ant branch.
            String antArgs =
                "-lib load" + File.separator + "${buildLabel}"  //$NON-NLS-1$ //$NON-NLS-2$
                    + File.separator + "JKEBuildScripts" + File.separator + "libs"  //$NON-NLS-1$ //$NON-NLS-2$
                    + File.separator + "worklight-ant.jar" + " -lib load" + File.separator  //$NON-NLS-1$ //$NON-NLS-2$
                        + "${buildLabel}" + File.separator + "JKEBuildScripts" + File.separator + "libs"  //$NON-NLS-1$ //$NON-NLS-2$
                        + File.separator + "applicationcenterdeploytool.jar" + " -lib load"  //$NON-NLS-1$ //$NON-NLS-2$
                        + File.separator + "${buildLabel}" + File.separator + "JKEBuildScripts" //$NON-NLS-1$ //$NON-NLS-2$
                        + File.separator + "libs" + File.separator + "json4j.jar"; //$NON-NLS-1$ //$NON-NLS-2$

            addProperty(antElement, "com.ibm.team.build.ant.antArgs", antArgs); //$NON-NLS-1$
            addProperty(antElement, "com.ibm.team.build.ant.workingDir", ""); //$NON-NLS-1$ //$NON-NLS-2$
            addProperty(antElement, "com.ibm.team.build.ant.javaHome", "${javaHome}"); //$NON-NLS-1$ //$NON-NLS-2$
            addProperty(antElement, "com.ibm.team.build.ant.javaVMArgs", ""); //$NON-NLS-1$ //$NON-NLS-2$
            addProperty(antElement, "com.ibm.team.build.ant.propertiesFile", "load".concat(File.separator).concat("${buildLabel}").concat(File.separator).concat("build.props")); //$NON-NLS-1$ //$NON-NLS-2$

            // Only the Android definition gets a schedule; every other definition is saved without
            // one being set here.
            setBuildSchedule(buildDefinition.getBuildSchedule());

        } else {
            // Default SCM settings for all non-Android definitions: fetch into the per-label
            // folder under outputRootDirectory and clear it first.
            addProperty(buildDefinition, "team.scm.fetchDestination", fetchDestination); //$NON-NLS-1$

            addProperty(buildDefinition, "team.scm.workspaceUUID", workspace.getItemId() //$NON-NLS-1$
                    .getUuidValue());

            addProperty(buildDefinition, "team.scm.acceptBeforeFetch", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            addProperty(buildDefinition, "team.scm.deleteDestinationBeforeFetch", //$NON-NLS-1$
                    "true"); //$NON-NLS-1$
        }

        // save definition changes
        teamBuildService.save(buildDefinition);

        // Returned after the save; contributeArtifacts ignores this value and relies on the
        // context entry stored earlier.
        return buildDefinition;
    }

    /**
     * Enables the schedule and replaces its entries with 24 new ones, one for each hour 0 to 23 at
     * minute 1 on all seven weekdays, so runs fall at 00:01, 01:01 and so on up to 23:01 every
     * day.
     */
    private void setBuildSchedule(IBuildSchedule schedule) {
        List<BuildScheduleEntry> entries = new ArrayList<BuildScheduleEntry>();
        schedule.setScheduleEnabled(true);
        // Each pass creates a fresh entry; reusing one object would leave 24 references to the
        // same hour.
        for (int i = 0; i < 24; ++i) {
            BuildScheduleEntry entry =
                    new BuildScheduleEntryImpl(BuildFactory.eINSTANCE.createBuildSchedule());
            entry.setBuildHour(i);
            entry.setBuildMinute(1);
            entry.setBuildOnMonday(true);
            entry.setBuildOnTuesday(true);
            entry.setBuildOnWednesday(true);
            entry.setBuildOnThursday(true);
            entry.setBuildOnFriday(true);
            entry.setBuildOnSaturday(true);
            entry.setBuildOnSunday(true);
            entries.add(entry);
        }
        // The list replaces the schedule's entries, so calling this twice does not double them.
        schedule.setBuildScheduleEntries(entries);
    }

    /**
     * Element-level setter: looks the property up by name on the configuration element and creates
     * it only when missing. The value is always written, so a second call with the same name
     * overwrites the first value instead of adding a second entry.
     */
    private void addProperty(IBuildConfigurationElement element, String propName, String propValue) {
        // reuse existing entry for the property if it exists.
        IConfigurationProperty property = element.getConfigurationProperty(propName);
        if (property == null) {
            property = BuildItemFactory.createConfigurationProperty();
            property.setName(propName);
            element.getConfigurationProperties().add(property);
        }
        property.setValue(propValue);
    }

    /**
     * Shortest form: no description, not editable in the generic editor, not required.
     */
    private void addProperty(IBuildDefinition buildDefinition, String propName, String propValue) {
        addProperty(buildDefinition, propName, propValue, false);
    }

    /**
     * Adds the edit flag; the description stays null and the property is not marked required.
     */
    private void addProperty(IBuildDefinition buildDefinition, String propName, String propValue,
            boolean genericEditAllowed) {
        addProperty(buildDefinition, propName, propValue, null, genericEditAllowed, false);
    }

    /**
     * Adds a description but never marks the property required.
     */
    private void addProperty(IBuildDefinition buildDefinition, String propName, String propValue,
            String description, boolean genericEditAllowed) {
        addProperty(buildDefinition, propName, propValue, description, genericEditAllowed, false);
    }

    /**
     * The single overload that does the work; the others fill in defaults and call it. Name, edit
     * flag, description and required flag are applied only when the property does not exist yet.
     * Later calls with the same name only change the value, so flags passed in a repeat call are
     * ignored.
     */
    private void addProperty(IBuildDefinition buildDefinition, String propName, String propValue,
            String description, boolean genericEditAllowed, boolean markAsRequired) {
        // reuse existing entry for the property if it exists.
        IBuildProperty property = buildDefinition.getProperty(propName);
        if (property == null) {
            property = BuildItemFactory.createBuildProperty();
            property.setName(propName);
            property.setGenericEditAllowed(genericEditAllowed);
            // A null description leaves the field untouched, while an empty string is stored as
            // given.
            if (description != null) {
                property.setDescription(description);
            }

            if (markAsRequired) {
                property.setRequired(true);
            }

            buildDefinition.getProperties().add(property);
        }
        // Runs for new and existing properties alike, so the last call for a name decides its
        // value.
        property.setValue(propValue);
    }


    /**
     * Creates one engine, stores it in the context, gives it a free id, activates it and lists the
     * definitions it may run. All twelve definitions are spread across the three engines, each
     * exactly once: seven on ENGINE_DEV, four on ENGINE_PRODUCTION and one on ENGINE_DEV_ANDROID.
     */
    private IBuildEngine contributeBuildEngine(Build engine, ISampleContext context)
            throws TeamRepositoryException, TeamBuildException {
        ITeamBuildService teamBuildService =
                (ITeamBuildService) getService(ITeamBuildService.class);

        List<IBuildDefinition> definitions = new ArrayList<IBuildDefinition>();
        // Definitions are resolved from the context by the constants contributeBuildDefinition
        // stored them under, so every definition listed here must already have been contributed.
        switch (engine) {
        case ENGINE_DEV:
            definitions.add((IBuildDefinition) context.resolveArtifact(DEFINITION_DEV));
            definitions.add((IBuildDefinition) context.resolveArtifact(DEFINITION_QA));
            definitions.add((IBuildDefinition) context.resolveArtifact(DEFINITION_BRM_CONTINUOUS));
            definitions.add((IBuildDefinition) context.resolveArtifact(DEFINITION_EEM_CONTINUOUS));
            definitions.add((IBuildDefinition) context.resolveArtifact(DEFINITION_DEV_VS));
            definitions.add((IBuildDefinition) context.resolveArtifact(DEFINITION_QA_VS));
            definitions
                    .add((IBuildDefinition) context.resolveArtifact(DEFINITION_BRM_CONTINUOUS_VS));
            break;
        case ENGINE_PRODUCTION:
            definitions
                    .add((IBuildDefinition) context.resolveArtifact(DEFINITION_QA_MAINTENANCE));
            definitions.add((IBuildDefinition) context.resolveArtifact(DEFINITION_PRODUCTION));
            definitions
                    .add((IBuildDefinition) context.resolveArtifact(DEFINITION_QA_MAINTENANCE_VS));
            definitions.add((IBuildDefinition) context.resolveArtifact(DEFINITION_PRODUCTION_VS));
            break;
        case ENGINE_DEV_ANDROID:
            definitions.add((IBuildDefinition) context.resolveArtifact(DEFINITION_DEV_ANDROID));
            break;
        // Any other constant gets an empty list, and the engine is still created and saved with no
        // supported definitions.
        default:
            // nothing
        }

        IProcessArea owner =
                (IProcessArea) context.resolveArtifact(Team.RTC_BUSINESS_RECOVERY_MATTERS);

        IBuildEngine buildEngine = BuildItemFactory.createBuildEngine(owner);

        // Stored under the engine constant before id and save; contributeArtifacts checks the
        // ENGINE_DEV entry to tell that contribution has already run.
        context.putArtifact(engine, new InternalOSLCReference(Location.itemLocation(buildEngine,
                getRequestRepositoryURL()).toAbsoluteUri(), buildEngine.getId()));

        // find a free (unique) name
        String computedId = engine.getName();
        // Same free-id search as for definitions: the base name first, then name.1, name.2 and so
        // on until the server reports none with that id.
        for (int i = 0; teamBuildService.getBuildEngine(computedId) != null; ++i) {
            computedId = NLS.bind("{0}.{1}", engine.getName(), i + 1); //$NON-NLS-1$
        }
        buildEngine.setId(computedId);

        buildEngine.setActive(true);
        buildEngine.setMonitoringThreshold(3);
        // Adds each resolved definition in switch order to the engine's supported list before the
        // single save below.
        for (IBuildDefinition definition : definitions) {
            buildEngine.getSupportedBuildDefinitions().add(definition);
        }
        teamBuildService.save(buildEngine);

        return buildEngine;
    }


    /**
     * Runs the five groups in a fixed order; a failure in one group stops the later groups, and
     * the caller wraps IO and argument errors.
     */
    private void contributeBuildResults(ISampleContext context) throws TeamRepositoryException,
            IllegalArgumentException, IOException {
        contributeBRMResults(context);
        contributeIntegrationResults(context);
        contributeQAMaintenanceResults(context);
        contributeQAResults(context);
        contributeProductionResults(context);
    }

    // COMMON RESULTS

    private void contributeBRMResults(ISampleContext context) throws TeamRepositoryException,
            IllegalArgumentException, IOException {
        // One builder variable is reassigned for each result, and build is called on each chain
        // before the next one starts.
        BuildResultBuilder builder;

        // BRM - first
        builder =
                initBuildResult(context, RESULT_BRM_FIRST, ENGINE_DEV, DEFINITION_BRM_CONTINUOUS,
                        -14, "C", false) //$NON-NLS-1$
                        .addReportedWorkItem(WorkItem.TBI_SPRINT_1)
                        .addIncludedWorkItem(WorkItem.TASK_3)
                        .addIncludedWorkItem(WorkItem.TASK_14)
                        .addIncludedWorkItem(WorkItem.TASK_17)
                        .includeCompileResults()
                        .includeTestResults(BuildStatus.OK)
                        .workspace(SourceControl.WORKSPACE_BUILD_BRM_CONTINUOUS)
                        .snapshot(SourceControl.SNAPSHOT_BRM_FIRST).tags("tested") //$NON-NLS-1$
                        .status(BuildStatus.OK);
        // First BRM continuous result: started 14 to 15 days back, compile and test results
        // included with OK status, tagged, and not archived.
        builder.build();

        // BRM - second
        builder =
                initBuildResult(context, RESULT_BRM_SECOND, ENGINE_DEV, DEFINITION_BRM_CONTINUOUS,
                        -7, "C", false) //$NON-NLS-1$
                        .addReportedWorkItem(WorkItem.TBI_SPRINT_1)
                        .addIncludedWorkItem(WorkItem.TASK_21)
                        .includeCompileResults()
                        .includeTestResults(BuildStatus.ERROR)
                        .workspace(SourceControl.WORKSPACE_BUILD_BRM_CONTINUOUS)
                        .snapshot(SourceControl.SNAPSHOT_BRM_SECOND).status(BuildStatus.ERROR); 
        // Second BRM result, about a week back: test results and overall status are both ERROR,
        // and it carries no tags and no archive.
        builder.build();

        // BRM - third
        builder =
                initBuildResult(context, RESULT_BRM_THIRD, ENGINE_DEV, DEFINITION_BRM_CONTINUOUS,
                        -1, "C", true) //$NON-NLS-1$
                        .addReportedWorkItem(WorkItem.TBI_SPRINT_1)
                        .addIncludedWorkItem(WorkItem.TASK_10)
                        .includeCompileResults()
                        .includeTestResults(BuildStatus.OK)
                        .workspace(SourceControl.WORKSPACE_BUILD_BRM_CONTINUOUS)
                        .snapshot(SourceControl.SNAPSHOT_BRM_THIRD)
                        .tags("ready_for_test, tested, iteration_1") //$NON-NLS-1$
                        .status(BuildStatus.OK);
        // Third BRM result, started within the past two days, is the only BRM Java result with
        // archive set, so it passes the Java zip name to publishFile.
        builder.build();

        // BRM - VS first
        builder =
                initBuildResult(context, RESULT_BRM_VS_FIRST, ENGINE_DEV,
                        DEFINITION_BRM_CONTINUOUS_VS, -7, "C", true) //$NON-NLS-1$
                        .addReportedWorkItem(WorkItem.TBI_SPRINT_1)
                        .addIncludedWorkItem(WorkItem.TASK_21)
                        .includeCompileResults()
                        .includeTestResults(BuildStatus.OK)
                        .workspace(SourceControl.WORKSPACE_BUILD_BRM_CONTINUOUS)
                        .snapshot(SourceControl.SNAPSHOT_BRM_SECOND)
                        .tags("ready_for_test, tested, iteration_1") //$NON-NLS-1$
                        .status(BuildStatus.OK);
        // Visual Studio counterpart: the _VS definition selects the Visual Studio activity list
        // and the C# zip in initBuildResult, but it uses the BRM workspace and the second BRM
        // snapshot.
        builder.build();

    }

    /**
     * Integration results use the DEV definitions on ENGINE_DEV with prefix "I", matching the
     * label prefix given to DEFINITION_DEV and DEFINITION_DEV_VS.
     */
    private void contributeIntegrationResults(ISampleContext context)
            throws TeamRepositoryException, IllegalArgumentException, IOException {
        BuildResultBuilder builder;

        // Integration - first
        builder =
                initBuildResult(context, RESULT_INTEGRATION_FIRST, ENGINE_DEV, DEFINITION_DEV, -14,
                        "I", false) //$NON-NLS-1$
                        .addReportedWorkItem(WorkItem.TBI_SPRINT_1)
                        .addIncludedWorkItem(WorkItem.TASK_3)
                        .addIncludedWorkItem(WorkItem.TASK_14)
                        .addIncludedWorkItem(WorkItem.TASK_17)
                        .includeCompileResults()
                        .includeTestResults(BuildStatus.OK)
                        .workspace(SourceControl.WORKSPACE_BUILD_JKE_DEV)
                        .snapshot(SourceControl.SNAPSHOT_BRM_FIRST)
                        .tags("ready_for_test, tested, integration")  //$NON-NLS-1$
                        .status(BuildStatus.OK);
        // Oldest integration result (-14 days), not archived, built from the first BRM snapshot.
        builder.build();

        // Integration - second
        builder =
                initBuildResult(context, RESULT_INTEGRATION_SECOND, ENGINE_DEV, DEFINITION_DEV, -1,
                        "I", true) //$NON-NLS-1$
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
        // Most recent integration result; unlike the others in this file it also calls release
        // with the Sprint 1 release constant, and it is archived.
        builder.build();

        // Integration VS- first
        builder =
                initBuildResult(context, RESULT_INTEGRATION_VS_FIRST, ENGINE_DEV, DEFINITION_DEV_VS, -7, //$NON-NLS-1$
                        "I", true) //$NON-NLS-1$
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
        // Visual Studio integration result from about a week back, archived, with the same work
        // items as the first integration result.
        builder.build();

    }

    /**
     * QA maintenance results go to ENGINE_PRODUCTION, which is the engine that lists the QA
     * maintenance definitions, and use prefix "M".
     */
    private void contributeQAMaintenanceResults(ISampleContext context)
            throws TeamRepositoryException, IllegalArgumentException, IOException {
        BuildResultBuilder builder;

        // QA Maintenance - first
        builder =
                initBuildResult(context, RESULT_QA_MAINTENANCE_FIRST, ENGINE_PRODUCTION,
                        DEFINITION_QA_MAINTENANCE, -1, "M", false) //$NON-NLS-1$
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
        // Recent successful maintenance build that includes all five tasks and the third BRM
        // snapshot; not archived.
        builder.build();

        // QA Maintenance - second failed
        builder =
                initBuildResult(context,
                        RESULT_QA_MAINTENANCE_SECOND_FAILED, ENGINE_PRODUCTION,
                        DEFINITION_QA_MAINTENANCE, 0, "M", false) //$NON-NLS-1$
                        .addReportedWorkItem(WorkItem.TBI_SPRINT_2)
                        .includeCompileResults()
                        .includeTestResults(BuildStatus.ERROR)
                        .workspace(SourceControl.WORKSPACE_BUILD_JKE_QA_MAINTENANCE)
                        .snapshot(SourceControl.SNAPSHOT_QA_MAINTENANCE_FIRST)
                        .tags("qa_maintenance") //$NON-NLS-1$
                        .status(BuildStatus.ERROR);
        // A daysDiff of 0 places this failed result within the last 24 hours, after the successful
        // one above; compile and test results are recorded with ERROR status.
        builder.build();

        // QA Maintenance VS - first
        builder =
                initBuildResult(context, RESULT_QA_MAINTENANCE_VS_FIRST, ENGINE_PRODUCTION, //$NON-NLS-1$
                        DEFINITION_QA_MAINTENANCE_VS, -1, "M", true) //$NON-NLS-1$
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
        // Archived Visual Studio maintenance result with the same work items, snapshot and tags as
        // the first Java one.
        builder.build();
    }

    /**
     * QA results run on ENGINE_DEV, which lists DEFINITION_QA and DEFINITION_QA_VS, with prefix
     * "Q".
     */
    private void contributeQAResults(ISampleContext context) throws TeamRepositoryException,
            IllegalArgumentException, IOException {
        BuildResultBuilder builder;

        // QA - first
        builder =
                initBuildResult(context, RESULT_QA_FIRST, ENGINE_DEV, DEFINITION_QA, -1, "Q", false) //$NON-NLS-1$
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
        // Java QA result, not archived.
        builder.build();

        // QA VS - first
        builder =
                initBuildResult(context, RESULT_QA_VS_FIRST, ENGINE_DEV, DEFINITION_QA_VS, -1, "Q", //$NON-NLS-1$
                        true)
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
        // Visual Studio QA result; archive is true here, so it publishes the C# zip.
        builder.build();
    }

    /**
     * Production results use ENGINE_PRODUCTION with prefix "P" and daysDiff 0, so both start
     * within the last 24 hours.
     */
    private void contributeProductionResults(ISampleContext context)
            throws TeamRepositoryException, IllegalArgumentException, IOException {
        BuildResultBuilder builder;

        // Production - first
        builder =
                initBuildResult(context, RESULT_PRODUCTION_FIRST, ENGINE_PRODUCTION,
                        DEFINITION_PRODUCTION, 0, "P", false) //$NON-NLS-1$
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
        // Java production result, not archived.
        builder.build();

        // Production VS - first
        builder =
                initBuildResult(context, RESULT_PRODUCTION_VS_FIRST, ENGINE_PRODUCTION, //$NON-NLS-1$
                        DEFINITION_PRODUCTION_VS, 0, "P", true) //$NON-NLS-1$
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
        // Visual Studio production result, archived with the C# zip.
        builder.build();

    }

    /**
     * Starts a result builder with the fields every sample result shares (predefined constant,
     * engine, definition, start time, duration, label), a list of activities, and an optional
     * published zip. Callers then chain work items, compile and test results, workspace, snapshot,
     * tags and status, and call build.
     */
    private BuildResultBuilder initBuildResult(ISampleContext context, Build result, Build engine,
            Build definition, long daysDiff, String prefix, boolean archive)
            throws TeamRepositoryException {
        // The start falls within the 24 hours that end daysDiff days from now; see getCalendar.
        Calendar startDate = getCalendar(daysDiff);
        // Five minutes plus up to just under two random minutes: between 300,000 and 420,000
        // milliseconds, because Math.random is below 1.
        long duration = 5 * 60 * 1000;
        duration += (long) (2 * 60 * 1000 * Math.random());

        // Selects the word inside the published file name: "client" for the five Visual Studio
        // definitions and "java" for every other one.
        String kindOfClient = (isVisualStudio(definition))? "client" : "java";
        // For prefix "Q" on a Java definition this reads jke-java-Q followed by the timestamp and
        // .zip; it reuses the start time, so it matches the label.
        String file = "jke-" + kindOfClient + "-" + prefix + DATE_FORMAT.format(startDate.getTime()) + ".zip"; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
        // The label is the prefix letter followed by the start timestamp in DATE_FORMAT, so two
        // results with the same prefix started in the same minute would get the same label.
        String label = prefix + DATE_FORMAT.format(startDate.getTime());

        // The builder receives this contribution as well as the context.
        BuildResultBuilder builder = new BuildResultBuilder(context, this);
        builder =
                builder.predefined(result)
                        .engine(engine)
                        .definition(definition)
                        .startTime(startDate.getTimeInMillis())
                        .duration(duration)
                        .label(label);
        // Both activity lists share the pre-build and final packaging steps, and their values add
        // up to 39,000 either way: 17,000 + 5,000 + 2,000 + 2,000 + 6,000 + 2,000 + 5,000 for
        // Visual Studio.
        if (isVisualStudio(definition)) {
            builder =
                    builder.addActivity("Pre-build setup", 17000) //$NON-NLS-1$
                            .addActivity(
                                    "Compiling Solution \"JKESolution_2010.sln\"", 5000) //$NON-NLS-1$
                            .addActivity("Compiling JKEBusinessData_Project", 2000).addActivity( //$NON-NLS-1$
                                    "Compiling JKEService_Project", 2000) //$NON-NLS-1$
                            .addActivity("Compiling JKECSharpUI_Project", 6000).addActivity( //$NON-NLS-1$
                                    "Compiling JKETests_Project", 2000) //$NON-NLS-1$
                            .addActivity("Creating final packaging file", 5000); //$NON-NLS-1$
        } else {
            // Java and Ant list: 17,000 + 5,000 + 10,000 + 1,000 + 1,000 + 5,000 = 39,000.
            builder =
                    builder.addActivity("Pre-build setup", 17000) //$NON-NLS-1$
                            .addActivity("Compiling", 5000) //$NON-NLS-1$
                            .addActivity("Testing", 10000) //$NON-NLS-1$
                            .addActivity("Creating output structure", 1000) //$NON-NLS-1$
                            .addActivity("Creating Jar file", 1000) //$NON-NLS-1$
                            .addActivity("Creating final packaging file", 5000); //$NON-NLS-1$
        }

        // When archive is false no file is published and the generated file name is unused.
        if (archive) {
            if (isVisualStudio(definition)) {
                builder =
                    builder.publishFile(FILE_JKE_ZIP_VS, file,
                                    "JKE Banking Business Recovery that Matters (C# Client)"); //$NON-NLS-1$
            }
            else {
                builder =
                    builder.publishFile(FILE_JKE_ZIP_JAVA, file,
                                    "JKE Banking Business Recovery that Matters (Java Client and Server)"); //$NON-NLS-1$
            }
        }
        // The builder is returned unbuilt; each caller finishes the chain and calls build itself.
        return builder;
    }

    /**
     * True only for the five _VS definition constants; DEFINITION_DEV_ANDROID and the Java
     * definitions return false and so take the Ant and Java paths in this file.
     */
    private boolean isVisualStudio(Build definition) {
        return (definition == Build.DEFINITION_BRM_CONTINUOUS_VS) ||
                (definition == Build.DEFINITION_DEV_VS) ||
                (definition == Build.DEFINITION_PRODUCTION_VS) ||
                (definition == Build.DEFINITION_QA_VS) ||
                (definition == Build.DEFINITION_QA_MAINTENANCE_VS);
    }

    /**
     * Returns the current time shifted by daysDiff whole days and then moved back by a random
     * fraction of a day.
     */
    private Calendar getCalendar(long daysDiff) {
        Calendar date = Calendar.getInstance();
        long time = System.currentTimeMillis();
        // All callers pass zero or negative values, so this moves the time back: -7 subtracts
        // 604,800,000 ms.
        time += daysDiff * DAY;
        // The double product is cast back to long by the compound assignment. The result lies in
        // the 24 hours that end at now + daysDiff days: daysDiff -1 gives a time between one and
        // two days ago, and 0 a time within the last day.
        time -= DAY * Math.random();
        date.setTimeInMillis(time);
        return date;
    }

}
