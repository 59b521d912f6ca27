/*
 * Sets up a z/OS package definition, a deployment definition and a test build engine for the
 * mortgage sample, but only once per context. contributeArtifacts first builds both definitions,
 * then the engine, then calls setEngineActive with false for the dev and test engines. The order
 * matters because each later step resolves an earlier artifact from the shared ISampleContext. The
 * deployment definition reads the package definition's UUID, and the new engine looks up the
 * deployment definition. Both definitions get a free id, a z/OS template configuration, Ant
 * settings and format properties before being saved through ITeamBuildService.
 */
package com.ibm.team.enterprise.service.sample.money.internal;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.builddefinition.BuildConfigurationRegistry;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.builddefinition.BuildDefinitionTemplateExtension;
import com.ibm.team.build.internal.common.builddefinition.BuildDefinitionTemplateExtensionManager;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.EnterpriseExtensions;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Team;
import com.ibm.team.enterprise.service.sample.money.internal.core.InternalOSLCReference;
import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * The build-definition template classes and ITeamBuildService come from internal packages, so
 * restriction warnings are suppressed for the whole class.
 */
@SuppressWarnings("restriction")
public class EnterpriseDeploymentSampleContribution extends EnterpriseBuildSampleContribution {    
		
    @Override
    public void contributeArtifacts(final ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException
    {
        // Without the mortgage dev stream there is nothing to attach deployment artifacts to, so
        // the contribution does nothing.
        if (context.getArtifact(EnterpriseExtensions.STREAM_MORTGAGE_DEV) == null) { 
            return;
        }

        // The package definition artifact exists only after an earlier run, so this check makes
        // repeated calls no-ops instead of creating second definitions and engines.
        if (context.getArtifact(EnterpriseExtensions.DEFINITION_PACKAGE_MORTGAGE_TEST) != null) {
        	
        	return;
        }

        contributeDefinitions(context, monitor);
        
        // Must follow contributeDefinitions, since the engine resolves the deployment definition
        // artifact registered there.
        contributeBuildEngine(EnterpriseExtensions.ENGINE_RATIONAL_BUILD_AGENT_TEST, context);
        
        // Both engines are passed false after setup, the dev engine included.
        setEngineActive(context, EnterpriseExtensions.ENGINE_RATIONAL_BUILD_AGENT_DEV, false);
        setEngineActive(context, EnterpriseExtensions.ENGINE_RATIONAL_BUILD_AGENT_TEST, false);
    }

    private void contributeDefinitions(ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {
        // One unit of work covers both definitions; the monitor is only marked done after both are
        // saved.
        monitor = SubMonitor.convert(monitor, Messages.EnterpriseDeploymentSampleContribution_1, 1);
        
        // Contribute ZOS package definition
        contributePackageDefinition(EnterpriseExtensions.DEFINITION_PACKAGE_MORTGAGE_TEST, EnterpriseExtensions.DEFINITION_MORTGAGE_TEST, context);

        // Contribute ZOS deployment definition
        contributeDeploymentDefinition(EnterpriseExtensions.DEFINITION_DEPLOY_MORTGAGE_TEST, EnterpriseExtensions.DEFINITION_PACKAGE_MORTGAGE_TEST, context);
        
        monitor.done();
    }
    
    private IBuildDefinition contributePackageDefinition(EnterpriseExtensions definition, EnterpriseExtensions sourceDefinitionArtifact, ISampleContext context)
        throws TeamRepositoryException {

        ITeamBuildService service = getService(ITeamBuildService.class);
        IProcessArea owner = (IProcessArea) context.resolveArtifact((IArtifactIdentifier) Team.RTC_RELEASE_ENGINEERING);

        IBuildDefinition buildDefinition = BuildItemFactory.createBuildDefinition(owner);
        // The artifact is registered before saving, and the reference uses the item location of
        // the new definition. Once the definition is saved, later steps can resolve it from the
        // context, as contributeDeploymentDefinition does.
        context.putArtifact(definition, new InternalOSLCReference(Location.itemLocation(buildDefinition, getRequestRepositoryURL()).toAbsoluteUri(), buildDefinition.getId()));

        buildDefinition.setIgnoreWarnings(true);

        // Append a counter to the id until it is not taken yet
        String computedId = definition.getName();
        int i = 0;
        // Each probe is a repository lookup; ++i makes the first suffix 1. If the name N and N.1
        // are both taken, the loop tries N.1, then N.2, and stops at the first id with no
        // definition.
        while (service.getBuildDefinition(computedId) != null) {
            computedId = NLS.bind("{0}.{1}", definition.getName(), new Object[] { ++i }); //$NON-NLS-1$
        }

        buildDefinition.setId(computedId);

        final String PACKAGING_TEMPLATE_ID_ZOS = "com.ibm.team.enterprise.packaging.nonseq.zos"; //$NON-NLS-1$
        BuildDefinitionTemplateExtension template = BuildDefinitionTemplateExtensionManager.getInstance().
                getBuildDefinitionTemplate(PACKAGING_TEMPLATE_ID_ZOS);
        // The template configures the definition before any property is set, so the values below
        // are applied on top of it.
        buildDefinition.initializeConfiguration(template);

        // Properties for package definition
        
        // Reference to source build definition
        buildDefinition.setProperty("team.package.common.buildDefinition.uuid", ((IBuildDefinition) context.resolveArtifact(sourceDefinitionArtifact)).getItemId().getUuidValue() );

        // Definition format version
        setBuildProperty("team.package.common.definition.version", "4.0", buildDefinition , false); //$NON-NLS-1$ //$NON-NLS-2$

        // Filesystem type
        setBuildProperty("team.package.common.filesystem", "zos", buildDefinition , false); //$NON-NLS-1$ //$NON-NLS-2$

        // package output directory
        buildDefinition.setProperty("team.package.common.packageRoot.dir", "${directory.root}/package" ); //$NON-NLS-1$ //$NON-NLS-2$

        // package script
        buildDefinition.setProperty("team.package.zos.script", "${ispf.gateway.script}" ); //$NON-NLS-1$ //$NON-NLS-2$

        // Ant properties
        IBuildConfigurationElement antElement = buildDefinition.getConfigurationElement("com.ibm.team.build.ant"); //$NON-NLS-1$
        // addProperty replaces an existing value with the same name, so these two settings win
        // over anything the template supplied.
        addProperty(antElement, "com.ibm.team.build.ant.buildFile", "${BLD_TOOLKIT}/scripts/enterprise/packaging/package.xml" ); //$NON-NLS-1$ //$NON-NLS-2$
        addProperty(antElement, "com.ibm.team.build.ant.antArgs", "-listener com.ibm.team.enterprise.packaging.toolkit.PackageCleanupListener" ); //$NON-NLS-1$ //$NON-NLS-2$
                
        // The definition is saved before it is added to the engine, so the engine is saved with a
        // link to a stored definition.
        service.save(buildDefinition);

        //Now set supported build engines
        IBuildEngine be = ((IBuildEngine) context.resolveArtifact(EnterpriseExtensions.ENGINE_RATIONAL_BUILD_AGENT_DEV)).getWorkingCopy();
        
        // The engine from the context is changed only through its working copy, which is what gets
        // saved next.
        be.getSupportedBuildDefinitions().add(buildDefinition);
        
        service.save(be);      
        
        return buildDefinition;

    }
    
    /**
     * Creates a new property on every call and appends it, with no check for an existing name, so
     * calling it twice with one name leaves two entries. When editAllowed is false, generic
     * editing is switched off. When it is true, the factory default is left as it is.
     */
    private void setBuildProperty(String name, String value, IBuildDefinition definition, boolean editAllowed){
    	IBuildProperty buildProperty = BuildItemFactory.createBuildProperty();
    	if (!editAllowed){
    		buildProperty.setGenericEditAllowed(false);
    	}
    	buildProperty.setName(name);
    	buildProperty.setValue(value);
    	definition.getProperties().add(buildProperty);
   }

    /**
     * Follows the same steps as the package definition, but it resolves the package definition
     * from the context for its UUID. It therefore fails to link unless contributePackageDefinition
     * has already run and saved.
     */
    private IBuildDefinition contributeDeploymentDefinition(EnterpriseExtensions definition, EnterpriseExtensions packageDefinitionArtifact, ISampleContext context)
        throws TeamRepositoryException
    {
        ITeamBuildService service = getService(ITeamBuildService.class);

        BuildConfigurationRegistry.getInstance();
        IProcessArea owner = (IProcessArea) context.resolveArtifact((IArtifactIdentifier) Team.RTC_RELEASE_ENGINEERING);

        IBuildDefinition buildDefinition = BuildItemFactory.createBuildDefinition(owner);
        context.putArtifact(definition, new InternalOSLCReference(Location.itemLocation(buildDefinition, getRequestRepositoryURL()).toAbsoluteUri(), buildDefinition.getId()));

        buildDefinition.setIgnoreWarnings(true);

        // Append a counter to the id until it is not taken yet
        String computedId = definition.getName();
        int i = 0;
        while (service.getBuildDefinition(computedId) != null) {
            // Same id probing as for the package definition; with N taken the first candidate is
            // N.1.
            computedId = NLS.bind("{0}.{1}", definition.getName(), new Object[] { ++i }); //$NON-NLS-1$
        }

        buildDefinition.setId(computedId);


        final String DEPLOY_TEMPLATE_ID_ZOS = "com.ibm.team.enterprise.deployment.nonseq.zos"; //$NON-NLS-1$
        BuildDefinitionTemplateExtension template = BuildDefinitionTemplateExtensionManager.getInstance().
                getBuildDefinitionTemplate(DEPLOY_TEMPLATE_ID_ZOS);
        // The deployment template id differs from the packaging one, so the configuration elements
        // used below come from a different template.
        buildDefinition.initializeConfiguration(template);

        // Properties for deploy definition
        
        // Reference to package definition
        buildDefinition.setProperty("team.deploy.common.packagedefinitionUUID", ((IBuildDefinition) context.resolveArtifact(packageDefinitionArtifact)).getItemId().getUuidValue() );

        // remote package directory
        buildDefinition.setProperty("team.deploy.common.remotePackageRoot.dir", "${directory.root}/package" ); //$NON-NLS-1$ //$NON-NLS-2$

        // local package directory
        buildDefinition.setProperty("team.deploy.common.localPackageRoot.dir", "${directory.root}/deploy" ); //$NON-NLS-1$ //$NON-NLS-2$
        
        // load method
        buildDefinition.setProperty("team.deploy.common.loadMethod", "Copy" ); //$NON-NLS-1$ //$NON-NLS-2$

        // Definition format version
        setBuildProperty("team.deploy.common.definition.version", "4.0", buildDefinition, false); //$NON-NLS-1$ //$NON-NLS-2$

        // Filesystem type
        setBuildProperty("team.deploy.common.filesystem", "zos", buildDefinition, false); //$NON-NLS-1$ //$NON-NLS-2$

        // Ant properties
        IBuildConfigurationElement antElement = buildDefinition.getConfigurationElement("com.ibm.team.build.ant"); //$NON-NLS-1$
        // Points Ant at the deployment script and cleanup listener instead of the packaging ones.
        addProperty(antElement, "com.ibm.team.build.ant.buildFile", "${BLD_TOOLKIT}/scripts/enterprise/deployment/deploy.xml" ); //$NON-NLS-1$ //$NON-NLS-2$
        addProperty(antElement, "com.ibm.team.build.ant.antArgs", "-listener com.ibm.team.enterprise.deployment.toolkit.DeploymentCleanupListener" ); //$NON-NLS-1$ //$NON-NLS-2$
                
        service.save(buildDefinition);

        return buildDefinition;
    }

    /**
     * Sets a configuration property on the element, creating it if it does not exist yet.
     */
    private void addProperty(IBuildConfigurationElement element, String name, String value) {
        // Looking the property up by name first keeps a single entry per name. The value is
        // overwritten whether the property already existed or was just created.
        IConfigurationProperty property = element.getConfigurationProperty(name);
        if(property == null) {
            property = BuildItemFactory.createConfigurationProperty();
            property.setName(name);
            element.getConfigurationProperties().add(property);
        }
        property.setValue(value);
    }
    
    /**
     * Creates the test engine and lets it run the deployment definition. It then sets
     * directory.root and ispf.gateway.script, the names that the definitions' ${...} values refer
     * to.
     */
    private IBuildEngine contributeBuildEngine(final EnterpriseExtensions engine, final ISampleContext context) throws TeamRepositoryException, TeamBuildException {
        ITeamBuildService service = getService(ITeamBuildService.class);
        
        IBuildEngine buildEngine = createBuildEngine(engine, context, service);
        
        List<IBuildDefinition> supportedDefinitions = new ArrayList<IBuildDefinition>();
        // The deployment definition is resolved from the context, so contributeDefinitions must
        // have run first, or this adds whatever resolveArtifact returns.
        supportedDefinitions.add((IBuildDefinition) context.resolveArtifact(EnterpriseExtensions.DEFINITION_DEPLOY_MORTGAGE_TEST));
                
        for (IBuildDefinition definition : supportedDefinitions) {
        	buildEngine.getSupportedBuildDefinitions().add(definition);
        }
        
        // The engine supplies these values, so builds that refer to ${ispf.gateway.script} and
        // ${directory.root} pick up these paths.
        buildEngine.setProperty("ispf.gateway.script", "/etc/jazz/ccm/startispf.sh" ); //$NON-NLS-1$ //$NON-NLS-2$
        buildEngine.setProperty("directory.root", "/u/build" ); //$NON-NLS-1$ //$NON-NLS-2$

        // One save stores the supported definitions and both properties together.
        service.save(buildEngine);
        
        return buildEngine;
    }

}
