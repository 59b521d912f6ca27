/*
 * Sets up a build definition and a build engine for the JUnit project during repository setup,
 * reusing either one if a saved item with the same id already exists. contributeArtifacts wraps
 * createBuildDefinitions with progress reporting. createBuildDefinitions needs a team area and a
 * build workspace already registered in the setup context. It saves the definition before the
 * engine and then registers both back into the context. The addProperty overloads set a named
 * property, creating it first if it is absent.
 */
package com.ibm.team.build.setup.junit.internal;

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
import com.ibm.team.build.setup.junit.constants.JUnitBuildDefinition;
import com.ibm.team.build.setup.junit.constants.JUnitBuildEngine;
import com.ibm.team.filesystem.setup.junit.constants.JUnitWorkspaces;
import com.ibm.team.foundation.setup.client.IProjectSetupContribution;
import com.ibm.team.foundation.setup.client.ProcessDescription;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.setup.junit.constants.JUnitTeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("restriction")
public class BuildContribution implements IProjectSetupContribution {

    /**
     * Adds nothing to the process description; this contribution only creates repository items.
     */
    public void contributeToProcessSpec(ISetupContext setup, ProcessDescription processSpec, IProgressMonitor monitor) throws TeamRepositoryException {

    }

    public void contributeArtifacts(ISetupContext setup, ProcessDescription processDescription, IProgressMonitor monitor) throws TeamRepositoryException {
        // Reserves 100 ticks, of which createBuildDefinitions is handed 25 through a child
        // monitor.
        SubMonitor progress = SubMonitor.convert(monitor, Messages.BuildContribution_PROGRESS, 100);
        try {
            createBuildDefinitions(setup, progress.newChild(25));
        } catch (Exception e) {
            // Every failure, including a TeamRepositoryException, is wrapped in a new
            // TeamRepositoryException.
            throw new TeamRepositoryException(e);
        } finally {
            monitor.done();
        }
    }

    @SuppressWarnings("deprecation")
    protected void createBuildDefinitions(ISetupContext context, IProgressMonitor monitor)
        throws TeamRepositoryException {
        ITeamRepository repo = context.getTeamRepository();
        ITeamBuildClient buildClient = ClientFactory.getTeamBuildClient(repo);

        // Both lookups depend on artifacts registered earlier in the same setup context; a null
        // result means that step did not run, and the checks below stop with a message naming the
        // missing artifact.
        ITeamArea teamArea = (ITeamArea) context.getArtifact(JUnitTeamArea.JUnit);
        IWorkspaceConnection buildWorkspace = (IWorkspaceConnection) context.getArtifact(JUnitWorkspaces.Build);

        if (teamArea == null)
            throw new TeamRepositoryException(NLS.bind(Messages.BuildContribution_NO_TEAM_AREA,
                new Object[] { "JUnitTeamArea.Junit" })); //$NON-NLS-1$
        if (buildWorkspace == null)
            throw new TeamRepositoryException(NLS.bind(Messages.BuildContribution_NO_WORKSPACE,
                new Object[] { "JUnitWorkspaces.Build" })); //$NON-NLS-1$

        // Lookup by id makes a rerun reuse the saved definition. An existing definition is
        // registered as it is, and none of the settings below are applied to it.
        IBuildDefinition buildDefinition = buildClient.getBuildDefinition(JUnitBuildDefinition.JUnit.getId(), monitor);
        if (buildDefinition == null) {
            // Ignore compile warnings
            buildDefinition = BuildItemFactory.createBuildDefinition();
            buildDefinition.setId(JUnitBuildDefinition.JUnit.getId());
            buildDefinition.setTeamArea(teamArea);
            buildDefinition.setIgnoreWarnings(true);

            IBuildDefinitionTemplate template = BuildConfigurationRegistry.getInstance().getBuildDefinitionTemplate(
                "com.ibm.team.build.ant"); //$NON-NLS-1$
            // The ant template comes first, then the Jazz SCM element is layered onto the same
            // definition. The ant element is read back only after both initializations, so the
            // properties below go onto the configured element.
            buildDefinition.initializeConfiguration(template);
            IBuildConfigurationElement jazzScmElement = BuildConfigurationRegistry.getInstance()
                .getBuildConfigurationElement("com.ibm.team.build.jazzscm"); //$NON-NLS-1$
            buildDefinition.initializeConfiguration(jazzScmElement);
            IBuildConfigurationElement antElement = buildDefinition.getConfigurationElement("com.ibm.team.build.ant"); //$NON-NLS-1$

            // This relative folder is used both as the SCM fetch target and as the root of the ant
            // paths, so the two stay consistent.
            final String fetchDestination = "sandbox"; //$NON-NLS-1$

            // Assumes the releng folder contains build.xml
            String buildFilePath = fetchDestination + File.separator + "releng" + File.separator + "build.xml"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // With a '/' separator the path is sandbox/releng/build.xml, and the antArgs value
            // below becomes -lib sandbox/releng/compiler/ecj.jar.
            addProperty(antElement, "com.ibm.team.build.ant.buildFile", buildFilePath); //$NON-NLS-1$
            //Assumes the releng/compiler folder contains ecj.jar
            addProperty(antElement, "com.ibm.team.build.ant.antArgs", "-lib " + fetchDestination + File.separator + "releng" + File.separator + "compiler" + File.separator + "ecj.jar");

            addProperty(buildDefinition, "team.scm.fetchDestination", fetchDestination); //$NON-NLS-1$


            // The workspace is identified by its resolved item UUID, not by its name.
            String workspaceUUID = buildWorkspace.getResolvedWorkspace().getItemId().getUuidValue();
            addProperty(buildDefinition, "team.scm.workspaceUUID", workspaceUUID); //$NON-NLS-1$
            addProperty(buildDefinition, "team.scm.acceptBeforeFetch", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            addProperty(buildDefinition, "team.scm.deleteDestinationBeforeFetch", "true"); //$NON-NLS-1$ //$NON-NLS-2$

            // Set label prefix to "I"
            addProperty(buildDefinition, "buildLabelPrefix", "I", true);



            // The definition must be saved before the engine, because a new engine lists it among
            // its supported definitions.
            buildClient.save(buildDefinition, monitor);
        }

        // Register the JUnit build definition
        context.registerArtifact(JUnitBuildDefinition.JUnit, buildDefinition);

        // Create or get the JUnit build engine
        IBuildEngine buildEngine = buildClient.getBuildEngine(JUnitBuildEngine.JUnit.getId(), monitor);
        // As with the definition, an existing engine is reused unchanged, so it is not linked to a
        // newly created definition.
        if (buildEngine == null) {
            buildEngine = BuildItemFactory.createBuildEngine();
            buildEngine.setId(JUnitBuildEngine.JUnit.getId());
            buildEngine.setTeamArea(teamArea);
            buildEngine.setActive(true);
            buildEngine.setMonitoringThreshold(3);
            buildEngine.getSupportedBuildDefinitions().add(buildDefinition);
            buildClient.save(buildEngine, monitor);
        }

        // Register the JUnit build engine
        context.registerArtifact(JUnitBuildEngine.JUnit, buildEngine);
    }

    /**
     * Reuses a property with the same name when one exists, so repeated calls overwrite its value
     * instead of adding duplicates.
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

    private void addProperty(IBuildDefinition buildDefinition, String name, String value, boolean isGenericEditAllowed) {
        IBuildProperty property = buildDefinition.getProperty(name);
        if (property == null) {
            property = BuildItemFactory.createBuildProperty();
            property.setName(name);
            // The generic-edit flag is set only when the property is created; an existing property
            // keeps its current flag and only its value changes.
            property.setGenericEditAllowed(isGenericEditAllowed);

            buildDefinition.getProperties().add(property);
        }
        property.setValue(value);
    }
    
    /**
     * Defaults to generic edit not allowed; only the label prefix above uses the four-argument
     * form with true.
     */
    private void addProperty(IBuildDefinition buildDefinition, String name, String value) {
        addProperty(buildDefinition, name, value, false);
    }
}
