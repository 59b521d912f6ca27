package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFileHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.util.BuildMapQueries;
import com.ibm.team.enterprise.build.common.util.DeleteFilesUtils;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessRequest;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessService;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildChangesReport;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildImpactsReport;
import com.ibm.team.enterprise.build.preprocess.service.IBuildableFilesAndOutputsExtensionContext;
import com.ibm.team.enterprise.build.preprocess.service.IConfigurationPropertyProviderService;
import com.ibm.team.enterprise.build.preprocess.service.IProcessBuildableFilesAndOutputs;
import com.ibm.team.enterprise.build.preprocess.service.IProcessBuildableFilesAndOutputs2;
import com.ibm.team.enterprise.build.preprocess.service.ProcessBuildableFilesAndOutputsExtensionFactory;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetServiceAPI;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.dependencyset.common.IDependencySetService;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildResultUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildableFilesUtilFactory;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.EntepriseBuildQueries;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.EnterpriseBuildUtils;
import com.ibm.team.enterprise.rdf.query.common.IDependencyQueryService;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.SourceControlUtility;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IBaseServerDescriptionService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.internal.dto.ComponentChangeSetEntry;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractPreprocessService extends AbstractService implements IEntepriseBuildPreprocessService,
        IBuildableFilesAndOutputsExtensionContext {

    /** The logger to use for logging messages */
    protected static final EnterpriseLog logger = new EnterpriseLog(EnterpriseBuildPreprocessService.class);

    /** The slash character. */
    protected static final String FILE_SEPARATOR = "/"; //$NON-NLS-1$

    /** One empty string */
    protected static final String EMPTY = ""; //$NON-NLS-1$

    /** Path Element Slug */
    protected static final String ITEM_ID_SLUG = "itemId="; //$NON-NLS-1$

    /** UTF-8 */
    protected static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

    /** Default list of properties that are dependency impacting properties */
    protected static final List<String> DEPENDENCY_IMPACTED_PROPERTIES = Arrays.asList("team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$

    /**
     * Tracks registration of buildable and outputs extensions
     *
     * @see #initBuildableAndOutputsExtensionPoints()
     */
    protected boolean isBuildableExtensionsRegistered = false;

    /** Server side versioned content service. */
    protected IServerSideVersionedContentService fServerSideVersionedContentService;

    /** The remote repository item service. */
    protected IRepositoryItemService fRepositoryItemService;

    /** The scm service. */
    protected IScmService fScmService;

    /** Content layer service. */
    protected IContentService fContentService;

    /** internal team build service. */
    protected IInternalTeamBuildService fInternalTeamBuildService;
    
    /** The build service. */
    protected ITeamBuildService fTeamBuildService;
    
    /** Link service. */
    protected ILinkService fLinkService;
    
    /** query service */
    protected IQueryService fQueryService;
    
    /** Build map service. */
    protected IBuildMapService fBuildMapService;
    
    /** Query dependency service. */
    protected IDependencyQueryService fDependencyQueryService;
    
    /** The dependency set service. */
    protected IDependencySetService fDependencySetService;
    
    /** The configuration property provider service. */
    protected IConfigurationPropertyProviderService fConfigurationPropertyProviderService;
    
    /** The base service. */
    protected IBaseServerDescriptionService fBaseService;
    
    /** System definition service. */
    protected IServerSideSystemDefinitionService fSystemDefinitionService;
    
    /** Buildable subset service. */
    protected IBuildableSubsetServiceAPI fBuildableSubsetService;

    /**
     * This is the activate method called by the OSGi framework; it is invoked each time a new service instance needs to be created. This method should
     * initialize the created instance.
     */
    @Override
    protected void activate() {
        // The superclass activation runs first, before any services are looked up through
        // getService.
        super.activate();

        // add all the services required by this service
        fRepositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        fScmService = (IScmService) getService(IScmService.class);
        fContentService = (IContentService) getService(IContentService.class);
        fInternalTeamBuildService = (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);
        fLinkService = (ILinkService) getService(ILinkService.class);
        fQueryService = (IQueryService) getService(IQueryService.class);
        fBuildMapService = (IBuildMapService) getService(IBuildMapService.class);
        fSystemDefinitionService = (IServerSideSystemDefinitionService) getService(IServerSideSystemDefinitionService.class);
        fBuildableSubsetService = (IBuildableSubsetServiceAPI) getService(IBuildableSubsetServiceAPI.class);
        fDependencyQueryService = (IDependencyQueryService) getService(IDependencyQueryService.class);
        fTeamBuildService = (ITeamBuildService) getService(ITeamBuildService.class);
        fDependencySetService = (IDependencySetService) getService(IDependencySetService.class);
        fConfigurationPropertyProviderService = (IConfigurationPropertyProviderService) getService(IConfigurationPropertyProviderService.class);
        fServerSideVersionedContentService = (IServerSideVersionedContentService) getService(IServerSideVersionedContentService.class);
        fBaseService = (IBaseServerDescriptionService) getService(IBaseServerDescriptionService.class);
    }

    /**
     * Retrieves all IProcessBuildableFilesAndOutputs extensions and registers the services they require.
     */
    public void initBuildableAndOutputsExtensionPoints() {

        // This may be called repeatedly; only the first call does any registration.
        enter("initBuildableAndOutputsExtensionPoints"); //$NON-NLS-1$

        // return if we've already registered extensions
        if (isBuildableExtensionsRegistered) {
            exit("initBuildableAndOutputsExtensionPoints - already registered"); //$NON-NLS-1$
            return;
        }

        // register the services that are required by the extensions

        List<IProcessBuildableFilesAndOutputs> processBuildableFilesExtensions = ProcessBuildableFilesAndOutputsExtensionFactory.getInstance().getExtensions();
        // Even with no extensions, the registered flag is set below, so a later call does not
        // search again.
        if (processBuildableFilesExtensions == null || processBuildableFilesExtensions.isEmpty()) {
            logger.debug("Noop since there is no buildableFilesAndOutputs extension found"); //$NON-NLS-1$
        } else {

            // contains the map of services that need to be registered
            Map<String, Object> toRegisterServices = new HashMap<String, Object>();

            // track registered services
            Set<String> alreadyLoaded = new HashSet<String>();

            // first, go through and fetch all the services that are requested to be
            // registered
            for (IProcessBuildableFilesAndOutputs processBuildableFilesExtension : processBuildableFilesExtensions) {
                
                // Extensions with no required services contribute nothing to register.
                if (processBuildableFilesExtension.getRequiredServices() != null) {
                    try {
                        // try and retrieve the service
                        for (String requiredServiceName : processBuildableFilesExtension.getRequiredServices()) {
                            // Each service name is handled once across all extensions. Null names
                            // are skipped.
                            if (!alreadyLoaded.contains(requiredServiceName) && requiredServiceName != null) {
                                // Services this service can already see are not registered again.
                                if (getService(requiredServiceName) == null) {
                                    // The service is obtained from the OSGi services manager by
                                    // name, for the registration below.
                                    Object object = OsgiServicesManager.INSTANCE.getService(requiredServiceName, null);
                                    toRegisterServices.put(requiredServiceName, object);
                                }
                                
                                // track the service
                                alreadyLoaded.add(requiredServiceName);
                            }
                        }
                    } catch (TeamServiceRegistryException e) {
                        // A lookup failure skips the remaining names of that extension, but other
                        // extensions are still processed.
                        logger.error(e.getLocalizedMessage(), e);
                    }
                }
            }

            // if there are services to register, register them
            if (!toRegisterServices.isEmpty()) {
                // All collected services are bound in a single call.
                bindRequiredServices(toRegisterServices);
            }
        }

        // indicate we are registered
        isBuildableExtensionsRegistered = true;

        // The flag was set just before this, even if some lookups failed, so failed services are
        // not retried.
        exit("initBuildableAndOutputsExtensionPoints"); //$NON-NLS-1$
    }

    /**
     * Compute the outputs of the build maps of the given files, grouped by their input build file.
     * 
     * @param impactsToReview
     *            - the UUIDs of the files whose outputs are to be reviewed
     * @param buildDefUUid
     *            - the build definition UUID
     * @return the outputs per input build file
     * @throws TeamRepositoryException
     */
    protected final Map<IInputBuildFile, List<IOutputBuildFile>> computeBuildableOutputs(Set<UUID> impactsToReview, UUID buildDefUUid) throws TeamRepositoryException {
        enter("computeBuildableOutputs"); //$NON-NLS-1$

        // The map is keyed by each build map's input file. Files whose build map has no outputs
        // get no entry.
        Map<IInputBuildFile, List<IOutputBuildFile>> outputs = new HashMap<IInputBuildFile, List<IOutputBuildFile>>();
        for (UUID uuid : impactsToReview) {
            IBuildMapHandle buildMapHandle = fBuildMapService.getBuildMapHandle(uuid, buildDefUUid);
            // Files without a build map for this definition are skipped silently.
            if (buildMapHandle == null) {
                logger.debug("no build map found for this file - continue to next file"); //$NON-NLS-1$
                continue;
            }

            IBuildMap buildMap = fBuildMapService.fetchComplete(buildMapHandle);
            // The build map is fetched complete, so the output handles below can be cast to full
            // output objects.
            List<IOutputBuildFileHandle> outputHandles = buildMap.getOutputs();
            if (outputHandles == null) {
                logger.debug("no outputs found for this file - continue to next file"); //$NON-NLS-1$
                continue;
            }
            for (IOutputBuildFileHandle outputHandle : outputHandles) {
                // The same input entry collects every output of the build map.
                IInputBuildFile self = (IInputBuildFile) buildMap.getSelf();
                IOutputBuildFile buildFile = (IOutputBuildFile) outputHandle;
                List<IOutputBuildFile> outs = outputs.get(self);
                if (outs == null) {
                    outs = new ArrayList<IOutputBuildFile>();
                    outputs.put(self, outs);
                }
                outs.add(buildFile);
            }
        }

        exit("computeBuildableOutputs"); //$NON-NLS-1$
        return outputs;
    }

    /**
     * Compare the end-build properties and detect changes. Save the fact in the build request report.
     * 
     * @param report
     * @throws TeamRepositoryException
     */
    protected final void computeBuildPropertiesChanges(EnterpriseBuildChangesReport report) throws TeamRepositoryException {

        enter("computeBuildPropertiesChanges"); //$NON-NLS-1$

        // Without a previous successful result the flag is left as it was. This method only ever
        // sets it to true.
        if (report.getPreviousSuccessfulBuildResult() == null) {
            logger.debug("No previous successul build result");//$NON-NLS-1$
            exit("computeBuildPropertiesChanges"); //$NON-NLS-1$
            return;
        }

        List<IBuildProperty> oldProperties = getBuildRequest(report.getPreviousSuccessfulBuildResult()).getBuildDefinitionInstance().getProperties();
        boolean isOldTeamzBuildResult = isOldTeamzBuildResult(oldProperties);
        // The previous result's definition instance may use teamz names, so the teamz flag is
        // computed first and passed on for name mapping.
        if (haveBuildPropertiesChanged(report.getManagedBuildProperties(), oldProperties, report.isPersonalBuild(), isOldTeamzBuildResult)) {
            report.setBuildPropertiesChanged(true);
        }

        exit("computeBuildPropertiesChanges"); //$NON-NLS-1$
    }
    
    
    /**
     * Compare the code changes for the given request and its old one (basically, if there's code changes between a newer and older build).
     * 
     * @param requestReport
     * @param oldRequest
     * @return
     * @throws TeamRepositoryException
     */
    protected final boolean haveCodeChangesChanged(IEntepriseBuildPreprocessRequest requestReport, IEntepriseBuildPreprocessRequest oldRequest) throws TeamRepositoryException {

        enter("haveCodeChangesChanged"); //$NON-NLS-1$
        IBaselineSet oldSnapshot = oldRequest.getBuildResultSnapshot();
        try {
            // Without a snapshot on the old request, nothing can be compared, so a change is
            // assumed.
            if (oldSnapshot == null) {
                logger.log(NLS.bind(Messages.AbstractPreprocessService_17, oldRequest.getBuildResult().getLabel()));
                return true;
            }
            
            // Entries that are not baseline handles are ignored. An old snapshot with no baselines
            // reports no code change.
            for(Object obj: oldSnapshot.getBaselines()){
                if(obj instanceof IBaselineHandle){
                    IBaselineHandle blHandle = (IBaselineHandle)obj;
                    // A workspace is resolved to its stream, so the comparison is always made
                    // against a stream.
                    IWorkspace stream = requestReport.getWorkspace().isStream() ? requestReport.getWorkspace() : Utils.getWorkspaceStream(requestReport.getWorkspace(), fRepositoryItemService);
                    IChangeHistorySyncReport report = fScmService.compareWorkspaceToBaseline(stream, blHandle, null, null);
                    
                    // A baseline counts as unchanged only when there are neither incoming nor
                    // outgoing change sets.
                    if (report.incomingChangeSets().isEmpty() && report.outgoingChangeSets().isEmpty()){
                        continue;
                    }
                    logger.log(NLS.bind(Messages.AbstractPreprocessService_18, oldRequest.getBuildResult().getLabel()));
                    return true;
                }
            }
            
            return false;

        } finally {
            exit("haveCodeChangesChanged"); //$NON-NLS-1$
        }
    }

    /**
     * Compare the two sets of properties and see if any properties have changed that would affect the build.
     * 
     * @param propertiesA
     *            The first set of properties
     * @param propertiesB
     *            The second set of properties
     * @return true if any properties have changed, false otherwise.
     */
    protected final boolean haveBuildPropertiesChanged(Map<String, String> propertiesA, List<IBuildProperty> propertiesB, boolean isPersonalBuild,
            boolean isOldTeamzBuildResult) {

        enter("haveBuildPropertiesChanged"); //$NON-NLS-1$

        // Only properties present in the old result are compared. A property that exists only in
        // the new build never counts as a change.
        for (IBuildProperty oldProperty : propertiesB) {
            String name = oldProperty.getName();
            String newPropertyValue = null;

            // If the old build result was a teamz build, corresponding teamenterprise props might not exist
            if (isOldTeamzBuildResult) {
                // Old teamz names are mapped so they are looked up under the team enterprise names
                // of the current build.
                name = getCorrespondingTeamEnterpriseProperty(name);
            }

            // get the new property value
            newPropertyValue = propertiesA.get(name);

            // Check to see if the new property does not exist or it is different than the old property
            if ((newPropertyValue == null || !newPropertyValue.equals(oldProperty.getValue()))
                    && isDependencyImpactingProperty(oldProperty, name, isPersonalBuild)) {
                // a significant property has changed
                logger.log(NLS.bind(Messages.BuildableFilesGenerator_PROPERTY_MISSING, name));
                exit("haveBuildComponentsChanged(4) - true"); //$NON-NLS-1$
                return true;
            }
        }

        exit("haveBuildPropertiesChanged"); //$NON-NLS-1$
        return false;
    }

    /**
     * Determine if a build property is impacting dependencies
     * 
     * @param buildProperty
     *            - build property
     * @param enterprisePropertyName
     * 
     * @return true if we consider this change dependency impacting, false otherwise
     */
    protected final boolean isDependencyImpactingProperty(IBuildProperty buildProperty, String enterprisePropertyName, boolean isPersonalBuild) {

        // The property-kind test runs first, so dataset definition, translator and search path
        // properties count as impacting even in personal builds.
        enter("isDependencyImpactingProperty"); //$NON-NLS-1$

        // if this is a dataset definition, a translator or a search path, assume it is impacting dependencies
        if ("com.ibm.teamz.build.property.dataset.definition".equals(buildProperty.getKind()) || "com.ibm.teamz.build.property.translator".equals(buildProperty.getKind()) //$NON-NLS-1$ //$NON-NLS-2$
                || "com.ibm.team.enterprise.ibmi.build.property.searchpath".equals(buildProperty.getKind())) { //$NON-NLS-1$
            logger.debug(NLS.bind("{0} is considered a dependency impacting property because it is either dataset definition, translator or search path property types.", enterprisePropertyName)); //$NON-NLS-1$
            return true;
        }

        // ignore the team.enterprise.scm.resourcePrefix for personal builds
        if (isPersonalBuild && "team.enterprise.scm.resourcePrefix".equals(buildProperty.getName())) { //$NON-NLS-1$
            logger.debug(NLS.bind("{0} is not considered a dependency impacting property because this is a personal build.", enterprisePropertyName)); //$NON-NLS-1$
            return false;
        }
   
        // The lookup uses the old property's own name, not the mapped name passed in for logging.
        boolean result = DEPENDENCY_IMPACTED_PROPERTIES.contains(buildProperty.getName());

        if (result) {
            logger.debug(NLS.bind("{0} is considered a dependency impacting property.", enterprisePropertyName)); //$NON-NLS-1$
        }
        exit("isDependencyImpactingProperty"); //$NON-NLS-1$
        return result;

    }

    /**
     * This method returns the team enterprise property name that corresponds to a teamz property name. Names that do not start with the teamz prefix are returned
     * unchanged. This allows teamz and teamenterprise build results to be compared for changes between builds.
     * 
     * @param enterpriseProperty
     *            property name to get the corresponding team enterprise property for
     */
    private String getCorrespondingTeamEnterpriseProperty(String enterpriseProperty) {

        enter("getCorrespondingTeamEnterpriseProperty"); //$NON-NLS-1$

        try {
            // Handle teamz.scm.dataset.prefix -> team.enterprise.scm.resourcePrefix
            if (enterpriseProperty.equals("teamz.scm.dataset.prefix")) { //$NON-NLS-1$
                // This exact name maps to a differently shaped name, so it must be checked before
                // the generic prefix rule.
                return "team.enterprise.scm.resourcePrefix"; //$NON-NLS-1$
            } else if (enterpriseProperty.startsWith("teamz.")) { //$NON-NLS-1$
                // String.replace changes every occurrence. For example, "teamz.scm.foo" becomes
                // "team.enterprise.scm.foo".
                return enterpriseProperty.replace("teamz.", "team.enterprise."); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                return enterpriseProperty;
            }
        } finally {
            exit("getCorrespondingTeamEnterpriseProperty"); //$NON-NLS-1$
        }
    }

    /**
     * Checks to see if the old build result was from a teamz build, not teamenterprise
     * 
     * @param buildProperties
     *            - list of build properties from the old build result
     */
    protected final boolean isOldTeamzBuildResult(List<IBuildProperty> buildProperties) {

        enter("isOldTeamzBuildResult");//$NON-NLS-1$

        for (IBuildProperty buildProperty : buildProperties) {
            // The first template id property found decides. The result is true only for the teamz
            // dependency template.
            if(buildProperty.getName().equals("com.ibm.team.build.internal.template.id")){ //$NON-NLS-1$
                exit("isOldTeamzBuildResult");//$NON-NLS-1$
                return buildProperty.getValue().equals("com.ibm.teamz.build.dependency.template"); //$NON-NLS-1$
            }
        }

        exit("isOldTeamzBuildResult");//$NON-NLS-1$
        return false;
    }

    /**
     * Get the build request for the build result handle.
     * 
     * @param buildResultHandle
     * @return the build request or <code>null</code> if it is not found.
     * @throws TeamRepositoryException
     */
    protected final IBuildRequest getBuildRequest(IBuildResultHandle buildResultHandle) throws TeamRepositoryException {

        enter("getBuildRequest"); //$NON-NLS-1$
        IItem resultItem = fRepositoryItemService.fetchItem(buildResultHandle, null);

        IBuildRequest buildRequest = null;
        // A fetch that returns a non-result item, or nothing, gives a null request rather than an
        // exception.
        if (resultItem != null && resultItem instanceof IBuildResult) {
            buildRequest = getBuildRequest((IBuildResult)resultItem);
        }

        exit("getBuildRequest"); //$NON-NLS-1$
        return buildRequest;
    }

    /**
     * Get the build request for the build result handle.
     * 
     * @param buildResult
     *            - the build result to get the build request for
     * @return the build request or <code>null</code> if it is not found.
     * 
     * @throws TeamRepositoryException
     */
    protected final IBuildRequest getBuildRequest(IBuildResult buildResult) throws TeamRepositoryException {

        enter("getBuildRequest"); //$NON-NLS-1$
        IBuildRequestHandle[] buildRequestHandles = (IBuildRequestHandle[]) buildResult.getBuildRequests().toArray();
        IItem[] buildRequests = Utils.getItemsFromRepository(fRepositoryItemService, buildRequestHandles, null);
        IBuildRequest buildRequest = null;
        for (IItem request : buildRequests) {
            IBuildRequest br = (IBuildRequest) request;
            // The first request with the requestBuild action wins. Null entries from the fetch are
            // skipped before their action is read.
            if (request != null && br.getBuildAction().getAction().equals("com.ibm.team.build.action.requestBuild")) { //$NON-NLS-1$
                buildRequest = br;
                break;
            }
        }
        exit("getBuildRequest - " + buildRequest); //$NON-NLS-1$

        return buildRequest;
    }
    
    /**
     * Compute whether the build components changed between the previous successful build and the current build, and record it in the report.
     * 
     * @param report
     *            the changes report
     * @throws TeamRepositoryException
     */
    protected final void computeBuildComponentsChanges(EnterpriseBuildChangesReport report) throws TeamRepositoryException {

        enter("computeBuildComponentsChanges"); //$NON-NLS-1$

        // Without stored build components from the previous build, a change is assumed.
        if (report.getPreviousSuccessfulBuildComponents() == null) {
            logger.log(Messages.BuildableFilesGenerator_NO_BUILD_COMPONENTS_XML);
            exit("computeBuildComponentsChanges(2) - true"); //$NON-NLS-1$
            report.setBuildComponentsChanged(true);
            return;
        }

        // A null second request compares against the previous successful build components.
        if (!isBuildComponentsMatch(report, null)) {
            logger.log(Messages.BuildableFilesGenerator_BUILD_COMPONENTS_CHANGED);
            exit("computeBuildComponentsChanges(3) - true"); //$NON-NLS-1$
            report.setBuildComponentsChanged(true);
            return;
        }
        exit("computeBuildComponentsChanges - true"); //$NON-NLS-1$
        report.setBuildComponentsChanged(false);
    }
    
    

    /**
     * Compute if the build components match between two preprocess requests.
     * We take care of the false-positive case where the customer may have slightly different names for an excluded component.
     * 
     * @param requestReport
     *            the current request
     * @param report2
     *            the request to compare with; if <code>null</code>, the previous successful build components of requestReport are used.
     * @return true if the build components match with no significant differences, false if there is a significant difference between the lists
     */
    protected final boolean isBuildComponentsMatch(IEntepriseBuildPreprocessRequest requestReport, IEntepriseBuildPreprocessRequest report2) {

        enter("isBuildComponentsMatch"); //$NON-NLS-1$

        BuildComponents bComps1 = requestReport.getBuildComponents();
        // A null second request means the comparison is against the previous successful build of
        // the first.
        BuildComponents bComps2 = report2 == null ? requestReport.getPreviousSuccessfulBuildComponents() : report2.getBuildComponents();

        // The raw comparison already returns false when any previously excluded component is
        // missing. The steps below add the subset slug checks on top of it.
        if(!isBuildComponentsMatchRaw(bComps1,bComps2)){//does the raw comparison: simple resource matching at this time
            return false;
        }
        
        //For subset, the name can be null.
        String oldBuildableSubsetName = bComps2.getBuildableSubsetName();
        String newBuildableSubsetName = bComps1.getBuildableSubsetName();
        
        String oldBuildableSubsetSlug = bComps2.getBuildableSubsetSlug();
        String newBuildableSubsetSlug = bComps1.getBuildableSubsetSlug();
        
        //Compute the slug if not available
        if(oldBuildableSubsetName!= null && !oldBuildableSubsetName.isEmpty() && (oldBuildableSubsetSlug == null || oldBuildableSubsetSlug.isEmpty())){
            // A slug missing from the stored components is derived from the subset name and the
            // build definition UUID. This lets a result that stored only the name still be
            // compared by slug.
            oldBuildableSubsetSlug = BuildableSubsetUtil.getSlug(oldBuildableSubsetName, requestReport.getBuildResult().getBuildDefinition().getItemId().getUuidValue());
        }
        if(newBuildableSubsetName!= null && !newBuildableSubsetName.isEmpty() && (newBuildableSubsetSlug == null || newBuildableSubsetSlug.isEmpty())){
            newBuildableSubsetSlug = BuildableSubsetUtil.getSlug(newBuildableSubsetName, requestReport.getBuildResult().getBuildDefinition().getItemId().getUuidValue());
        }
        
        // first if not same state (set vs unset)
        if((oldBuildableSubsetSlug == null) != (newBuildableSubsetSlug == null)) {
            logger.log(Messages.SUBSET_HAS_CHANGED);
            exit("isBuildComponentsMatch"); //$NON-NLS-1$
            return false;
        }
        
        // secondly if there is now a set and it's different slug
        if(oldBuildableSubsetSlug != null && !oldBuildableSubsetSlug.equals(newBuildableSubsetSlug)) {
            logger.log(Messages.SUBSET_HAS_CHANGED);
            exit("isBuildComponentsMatch"); //$NON-NLS-1$
            return false;
        }

        // This repeats the excluded-component check so that excluded components that disappeared
        // from the workspace can be told apart from those still present.
        Set<String> oldExcludedComponents = bComps2.getExcludedComponents();
        Set<String> currentExcludedComponents = bComps1.getExcludedComponents();

        Set<String> missingExcludedComponents = getMissingExcludedComponents(oldExcludedComponents, currentExcludedComponents);

        // If there are any missing excluded components, check to see if it is
        // a rename
        if (!missingExcludedComponents.isEmpty()) {
            // Missing excluded components count as a change only if one of them is still in the
            // workspace. A component no longer there is treated as a renamed exclusion.
            if (areAnyMissingExcludedComponentsInWorkspace(requestReport.getWorkspace(), missingExcludedComponents)) {
                logger.log(Messages.EXCLUDED_COMPONENTS_HAVE_CHANGED);
                exit("isBuildComponentsMatch"); //$NON-NLS-1$
                return false;
            }
        }
        exit("isBuildComponentsMatch"); //$NON-NLS-1$

        return true;
    }

    
    /**
     * Perform a Raw (physical) comparison of the Buildcomponents (System definition, resource def, etc)
     * 
     * Comparing the subset names if they are set
     * 
     * @param bComps1
     * @param bComps2
     * @return
     */
    protected final boolean isBuildComponentsMatchRaw(BuildComponents bComps1, BuildComponents bComps2){
        enter("isBuildComponentsMatchRaw"); //$NON-NLS-1$

        // Check to see if the language definition lists match
        if (!compareSystemDefinitionStates(bComps1.getLangDefStateIDs(), bComps2.getLangDefStateIDs(), "languagedefinition")) { //$NON-NLS-1$
            return false;
        }

        // Check to see if the translator lists match
        if (!compareSystemDefinitionStates(bComps1.getTranslatorStateIDs(), bComps2.getTranslatorStateIDs(), "translator")) { //$NON-NLS-1$
            return false;
        }

        // Check to see if the resource definition lists match
        if (!compareSystemDefinitionStates(bComps1.getResourceDefStateIDs(), bComps2.getResourceDefStateIDs(), "resourcedefinition")) { //$NON-NLS-1$
            return false;
        }
        
        // Check to see if the search path list match
        if (!compareSystemDefinitionStates(bComps1.getSearchPathDefStateIDs(), bComps2.getSearchPathDefStateIDs(), "searchpath")) { //$NON-NLS-1$
            return false;
        }
        
        String oldBuildableSubsetName = bComps2.getBuildableSubsetName();
        String newBuildableSubsetName = bComps1.getBuildableSubsetName();
        
        String oldBuildableSubsetRevision = bComps2.getBuildableSubsetRevision();
        String newBuildableSubsetRevision = bComps1.getBuildableSubsetRevision();
        
        // Names and revisions are compared only when both sides have them. A subset appearing or
        // disappearing is not caught here; it is left to the slug check in isBuildComponentsMatch.
        if(oldBuildableSubsetName!= null && newBuildableSubsetName != null && !oldBuildableSubsetName.equals(newBuildableSubsetName)
                || oldBuildableSubsetRevision != null && newBuildableSubsetRevision!= null && !oldBuildableSubsetRevision.equals(newBuildableSubsetRevision)){
            logger.log(Messages.SUBSET_HAS_CHANGED);
            
            exit("isBuildComponentsMatchRaw"); //$NON-NLS-1$
            return false;
        }
        
        
        Set<String> oldExcludedComponents = bComps2.getExcludedComponents();
        Set<String> currentExcludedComponents = bComps1.getExcludedComponents();

        Set<String> missingExcludedComponents = getMissingExcludedComponents(oldExcludedComponents, currentExcludedComponents);

        // If there are any missing excluded components, check to see if it is
        // a rename. we do not here.
        if (!missingExcludedComponents.isEmpty()) {
            logger.log(Messages.EXCLUDED_COMPONENTS_HAVE_CHANGED);
            exit("isBuildComponentsMatchRaw");//$NON-NLS-1$
            return false;
         }
        
        exit("isBuildComponentsMatchRaw");//$NON-NLS-1$
        return true;
    }
    
    /**
     * Gets the missing excluded components.
     * 
     * @param previousExcludedComponents
     *            Previous build components
     * @param currentExcludedComponents
     *            Current build components
     * @return Missing excluded components from the current build components
     */
    protected final Set<String> getMissingExcludedComponents(Set<String> previousExcludedComponents, Set<String> currentExcludedComponents) {

        enter("getMissingExcludedComponents"); //$NON-NLS-1$

        // If there were no previous components, return immediately
        if (previousExcludedComponents == null || previousExcludedComponents.size() == 0) {
            // Collections.emptySet() is immutable, so callers must not add to the returned set.
            return Collections.emptySet();
        } else {
            // By default, the missing components are all the previous
            // excluded components
            Set<String> missingComponents = previousExcludedComponents;
            // When the current set is null or empty, the previous set itself is returned, not a
            // copy, so callers must not modify the result. A new set is built only when there is
            // something to subtract.
            if (currentExcludedComponents != null && currentExcludedComponents.size() > 0) {
                // Set the return set to a new set so that the previous
                // component set is not modified
                missingComponents = new HashSet<String>();
                // If there were current components, iterate through the
                // list of components to find which ones are missing
                for (String previousExcludedComponent : previousExcludedComponents) {
                    if (!currentExcludedComponents.contains(previousExcludedComponent)) {
                        missingComponents.add(previousExcludedComponent);
                    }
                }
            }
            exit("getMissingExcludedComponents"); //$NON-NLS-1$

            return missingComponents;
        }
    }

    /**
     * Check to see if any of the missing excluded components are among the current components in the workspace.
     * 
     * @param workspace
     *            Current workspace for parsing components
     * @param missingComponents
     *            Missing components from the build component list
     * @return True if any of the missing components match components in the current workspace, false otherwise
     */
    protected final boolean areAnyMissingExcludedComponentsInWorkspace(IWorkspace workspace, Set<String> missingComponents) {

        enter("areAnyMissingExcludedComponentsInWorkspace"); //$NON-NLS-1$

        try {
            // Get the component handles for the current workspace
            IComponentHandle[] componentHandles = fScmService.getComponentsForWorkspace(workspace, null);
            Set<String> currentComponentInWorkspace = new HashSet<String>();
            for (IComponentHandle componentHandle : componentHandles) {
                currentComponentInWorkspace.add(componentHandle.getItemId().getUuidValue());
            }
            // Iterate through all of the missing components and see if any
            // of the current workspace components uuids match the missing
            // component uuids
            for (String missingComponent : missingComponents) {
                if (currentComponentInWorkspace.contains(missingComponent)) {
                    exit("areAnyMissingExcludedComponentsInWorkspace"); //$NON-NLS-1$
                    return true;
                }
            }
        } catch (Exception e) {
            logger.error(Messages.AbstractPreprocessService_60, e);
        } finally {
            exit("areAnyMissingExcludedComponentsInWorkspace"); //$NON-NLS-1$
        }

        return false;
    }
    

    /**
     * Compare the states id of a certain system definition element type with what was found at previous build
     * 
     * @param oldSystemDefinitionStates
     *            - retrieved previous build properties
     * @param newSystemDefinitionStates
     *            - from current build request
     * @param type
     *            - type of system definition
     * @return true if the system definition elements are the same, false otherwise
     */
    private boolean compareSystemDefinitionStates(Map<String, String> oldSystemDefinitionStates, Map<String, String> newSystemDefinitionStates, String type) {

        enter("compareSystemDefinitionStates"); //$NON-NLS-1$

        // if there's not the same amount, then we can return false right-away
        if (oldSystemDefinitionStates.size() != newSystemDefinitionStates.size()) {
            // Differing sizes fail the comparison immediately. Only the type name decides which
            // message is logged; an unknown type logs nothing.
            if ("translator".equals(type)) //$NON-NLS-1$
                logger.log(Messages.TRANSLATOR_LISTS_NOT_MATCH);
            else if ("resourcedefinition".equals(type)) //$NON-NLS-1$
                logger.log(Messages.RESOURCE_DEFINITION_LISTS_NOT_MATCH);
            else if ("languagedefinition".equals(type)) //$NON-NLS-1$
                logger.log(Messages.LANGUAGE_DEFINITION_LISTS_NOT_MATCH);
            else if ("searchpath".equals(type)) //$NON-NLS-1$
                logger.log(Messages.SEARCH_PATH_LISTS_NOT_MATCH);
            return false;
        }

        // otherwise each of the ones in the new request should match on uuid and state
        for (String uuid : newSystemDefinitionStates.keySet()) {
            String newState = newSystemDefinitionStates.get(uuid);
            String oldState = oldSystemDefinitionStates.get(uuid);

            if (oldState == null)
                return false;
            // A state difference alone does not fail the comparison. The element is looked up and
            // may be excused as non-impacting, or as a z/OS translator marked to be ignored once.
            if (!newState.equals(oldState)) {
                ISystemDefinition sd = retrieveSystemDefinitionBasedOnType(uuid, type);
                // If the element can no longer be retrieved, its state difference is ignored and
                // the comparison continues.
                if (sd != null) {
                    // Check if the changed system definition can be ignored
                    if (sd.isNonImpacting()) {
                        logger.log(NLS.bind(Messages.AbstractPreprocessService_63, sd.getName()));
                    } else if ("translator".equals(sd.getType()) && ISystemDefinition.Platform.zos.name().equals(sd.getPlatform()) //$NON-NLS-1$
                            && sd.isIgnoredOnceForBuild()) {
                        logger.log(NLS.bind(Messages.AbstractPreprocessService_64, sd.getName()));
                    } else {
                        logger.log(NLS.bind(Messages.SYSTEM_DEFINITION_HAS_CHANGED, sd.getName()));
                        return false;
                    }
                }
            }
        }

        exit("compareSystemDefinitionStates"); //$NON-NLS-1$
        return true;
    }

    /**
     * Retrieve the system definition object based on its uuid and type
     * 
     * @param uuidValue
     * @param type
     * @return null if something went wrong or if the system definition was not found. Otherwise, return the system definition object
     */
    private ISystemDefinition retrieveSystemDefinitionBasedOnType(String uuidValue, String type) {

        enter("retrieveSystemDefinitionBasedOnType"); //$NON-NLS-1$

        try {
            // The type strings must match those passed by isBuildComponentsMatchRaw. An unknown
            // type falls through and returns null.
            if (type.equals("languagedefinition")) { //$NON-NLS-1$
                return fSystemDefinitionService.getLanguageDefinition(UUID.valueOf(uuidValue));
            } else if (type.equals("translator")) { //$NON-NLS-1$
                return fSystemDefinitionService.getTranslator(UUID.valueOf(uuidValue));
            } else if (type.equals("resourcedefinition")) { //$NON-NLS-1$
                return fSystemDefinitionService.getResourceDefinition(UUID.valueOf(uuidValue));
            } else if (type.equals("searchpath")) { //$NON-NLS-1$
                return fSystemDefinitionService.getSearchPath(UUID.valueOf(uuidValue));
            }
        } catch (TeamRepositoryException e) {
            logger.error(Messages.AbstractPreprocessService_67, e);
        } finally {
            exit("retrieveSystemDefinitionBasedOnType"); //$NON-NLS-1$
        }

        return null;
    }

    /**
     * Compute the parser output files impacted by the given outputs.
     * 
     * @param outputsToReview
     * @param buildDefUUid
     * @param impactsScope
     * @return the UUIDs of the impacted parser output files
     */
    protected final List<UUID> computeImpactedOutputs(List<IOutputBuildFile> outputsToReview, UUID buildDefUUid, List<UUID> impactsScope) throws TeamRepositoryException {

        enter("computeImpactedOutputs"); //$NON-NLS-1$

        List<UUID> impacts = new ArrayList<UUID>();
        for (IOutputBuildFile outputFile : outputsToReview) {
            logger.debug("Querying parser outputs for output " + outputFile.getBuildFile()); //$NON-NLS-1$

            // only if it is a consumable asset, query for associated parser output
            if (!outputFile.isConsumableAsSource()) {
                // Outputs that cannot be consumed as source have no parser outputs to query.
                continue;
            }

            // The query is limited to the given scope. The resulting rows carry the parser output
            // file UUID in column 0.
            IDataQueryPage results = BuildMapQueries.queryParserOutputFiles(fQueryService, buildDefUUid, outputFile, impactsScope);
            while (true) {
                for (int i = 0; i < results.getSize(); i++) {
                    UUID parserOutputFileUUID = results.getRow(i).getUUID(0);
                    if (parserOutputFileUUID != null) {
                        impacts.add(parserOutputFileUUID);
                    }
                }
                if (results.hasNext()) {
                	// Later pages are fetched 512 rows at a time until the token reports no more.
                	results = (IDataQueryPage) fQueryService.fetchPage(results.getToken(), results.getNextStartPosition(),
                            512);
                } else {
                    break;
                }
            }
        }

        exit("computeImpactedOutputs"); //$NON-NLS-1$
        return impacts;
    }

    /**
     * Retrieves the parser outputs that where built in the previous build result
     * 
     * @param previousBuildResult
     * @return a set of previous parser outputs files set to be rebuilt
     * @throws TeamRepositoryException
     */
    protected final Set<UUID> fetchPreviousParserOutputs(IBuildResult previousBuildResult) throws TeamRepositoryException {

        enter("fetchPreviousParserOutputs"); //$NON-NLS-1$

        // retrieve list of files from the parser outputs XML file of the build result
        Set<UUID> prevOutputs = new HashSet<UUID>();
        // A previous result without the parserOutputs.xml contribution yields an empty set, not an
        // error.
        if (fileContributionExists(previousBuildResult, new String[] { "parserOutputs.xml" })) { //$NON-NLS-1$
            try {
                InputStream is = BuildResultUtil.getDownloadedFileInBuildResult("parserOutputs.xml", previousBuildResult, fTeamBuildService, //$NON-NLS-1$
                        fContentService);
                // Namespace awareness is needed, since the elements are looked up by namespace
                // below.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                // do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                factory.setExpandEntityReferences(false);
                Document doc = factory.newDocumentBuilder().parse(is);

                // gather the parser outputs files set to be build in previous build
                NodeList fileElements = doc.getElementsByTagNameNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "file"); //$NON-NLS-1$ //$NON-NLS-2$
                for (int i = 0; i < fileElements.getLength(); i++) {
                    Element fileElement = (Element) fileElements.item(i);
                    String fileUuid = fileElement.getAttributeNS("http://www.ibm.com/team/enterprise/build/buildablefiles/1.0/", "uuid"); //$NON-NLS-1$ //$NON-NLS-2$
                    // An attribute that is not a valid UUID aborts the loop. The UUIDs gathered
                    // before it stay in the set, and the error is logged rather than thrown.
                    prevOutputs.add(UUID.valueOf(fileUuid));
                }

            } catch (Exception e) {
                logger.error(NLS.bind(Messages.BuildableFilesGenerator_WARNING_PREVIOUS_PARSER_OUTPUTS_FETCH_ERROR, previousBuildResult.getLabel(), e.getMessage()));
            }
        } else {
            logger.debug(NLS.bind("No parser outputs file ({0}) found in previous build result {1}", "parserOutputs.xml", previousBuildResult //$NON-NLS-1$ //$NON-NLS-2$
                    .getLabel()));
        }

        exit("fetchPreviousParserOutputs"); //$NON-NLS-1$
        return prevOutputs;
    }

    /**
     * Gather list of files that are found as outputs in the previous build result. That list will be fed to the tool
     * 
     * @throws TeamRepositoryException
     */
    protected final void gatherListOfPreviousParserOutputFiles(EnterpriseBuildImpactsReport report, List<UUID> resultScope) throws TeamRepositoryException {

        enter("gatherListOfPreviousParserOutputFiles"); //$NON-NLS-1$
        // look up the last complete build result
        IBuildResult previousBuildResult = BuildResultUtil.getLastCompleteTeamBuild(report.getBuildResult(), fQueryService, fTeamBuildService, fContentService,
                fRepositoryItemService, true, false);

        // Earlier parser outputs are carried over only when the last complete build ended in
        // ERROR.
        if (previousBuildResult != null && previousBuildResult.getStatus() == BuildStatus.ERROR) {

            // get the outputs from the previous failed build result and add them to the list
            Set<UUID> prevParserOuts = fetchPreviousParserOutputs(previousBuildResult);
            if (resultScope != null) {
                // A null scope means no restriction; otherwise only UUIDs in the scope are kept.
                prevParserOuts.retainAll(resultScope);
            }

            // These files are recorded with the INDIRECT_PREV impact type, apart from other
            // impacts.
            report.addImpactedFiles(new ArrayList<UUID>(prevParserOuts), IEnterpriseBuildImpactsReport.ImpactType.INDIRECT_PREV);
        }

        if (logger.isDebugEnabled()) {
            logger.debug(NLS.bind("Number of previous parser output files: {0}", report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.INDIRECT_PREV).size())); //$NON-NLS-1$
            if (report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.INDIRECT_PREV).size() > 0) {
                StringBuffer buffer = new StringBuffer("Parser output file UUIDs="); //$NON-NLS-1$
                for (UUID uuid : report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.INDIRECT_PREV)) {
                    buffer.append(uuid.getUuidValue() + ","); //$NON-NLS-1$
                }
                // The trailing comma left by the loop is dropped.
                logger.debug(buffer.substring(0, buffer.length() - 1));
            }
        }

        exit("gatherListOfPreviousParserOutputFiles"); //$NON-NLS-1$
    }

    /**
     * Gather list of files whose changed user-scd's where created after since previous complete build result. That list will be fed to the dependency compare tool.
     * 
     * @throws TeamRepositoryException
     */
    protected final void gatherListOfFilesWithChangedUserData(EnterpriseBuildImpactsReport report, List<UUID> resultScope) throws TeamRepositoryException {

        enter("gatherListOfFilesWithChangedUserData"); //$NON-NLS-1$
        // Only user data changed since the start of the previous successful build is queried, so
        // that result must not be null.
        String changedUserDataQuery = EnterpriseBuildImpactsReport.getChangedUserDataQuery(getPublicRepositoryURL(), report.getPreviousSuccessfulBuildResult()
                .getBuildStartTime());

        // rtcq: query for all files which have changed user data
        String results = fDependencyQueryService.runSELECTQuery(changedUserDataQuery);

        if (results == null) {
            return;
        }
        List<SelectResult> selectResults = null;
        try {
            SelectResultFeedParser parser = new SelectResultFeedParser();
            // An empty result set returns early without the summary logging below.
            selectResults = parser.parse(new ByteArrayInputStream(results.getBytes(UTF_8)));
            if (selectResults.size() == 0) {
                return;
            }
        } catch (Exception e) {
            // Any parse failure is rethrown as a build exception, so an unreadable query result
            // fails the preprocessing.
            throw new TeamBuildException(NLS.bind(Messages.BuildableFilesGenerator_ErrorQueryingChangedUserData, e));
        }

        // stores the files with changed user data
        for (SelectResult selectResult : selectResults) {
            List<Binding> bindings = selectResult.getBindings();
            UUID fileUUID = null;
            for (Binding binding : bindings) {
                // Bindings other than "resource" are skipped, so a row without one contributes no
                // file.
                if (!binding.getName().equals("resource")) { //$NON-NLS-1$
                    continue;
                }
                String resourceString = binding.getValue();
                int index = resourceString.indexOf(ITEM_ID_SLUG);
                // The UUID is taken as everything after the slug. For example, a resource ending
                // in "?itemId=_x1" yields "_x1". An index of 0, or no slug at all, leaves the file
                // unrecorded.
                if (index > 0) {
                    fileUUID = UUID.valueOf(resourceString.substring(index + ITEM_ID_SLUG.length()));
                }
                // Only the first "resource" binding of a row is examined, whether or not it
                // contained a UUID.
                break;
            }

            if (fileUUID != null) {
                if (resultScope != null) {
                    if (resultScope.contains(fileUUID)) {
                        report.addImpactedFile(fileUUID, IEnterpriseBuildImpactsReport.ImpactType.USER_SCD);
                    }
                } else {
                    report.addImpactedFile(fileUUID, IEnterpriseBuildImpactsReport.ImpactType.USER_SCD);
                }
            }
        }

        logger.debug(NLS.bind("Number of files for dependency compare after looking for changed user data: {0}", report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.USER_SCD).size())); //$NON-NLS-1$
        if (report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.USER_SCD).size() > 0) {
            StringBuffer buffer = new StringBuffer("Dependency set compare file UUIDs="); //$NON-NLS-1$
            for (UUID uuid : report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.USER_SCD)) {
                buffer.append(uuid.getUuidValue() + ","); //$NON-NLS-1$
            }
            logger.debug(buffer.substring(0, buffer.length() - 1));
        }

        exit("gatherListOfFilesWithChangedUserData"); //$NON-NLS-1$
    }

    /**
     * Gather list of files whose dependencies have potentially changed in new files since last complete build result. That list will be fed to the dependency compare
     * tool.
     * 
     * @throws TeamRepositoryException
     */
    protected final void gatherListOfFilesWithPotentialChangedDependencies(EnterpriseBuildImpactsReport report, List<UUID> resultScope) throws TeamRepositoryException {

        enter("gatherListOfFilesWithPotentialChangedDependencies"); //$NON-NLS-1$

        // log the number of new files
        logger.debug(NLS.bind("Number of new files = {0}", report.getAllFilesUUIDByChange(IEnterpriseBuildChangesReport.FileChangeReason.NEW_FILE).size()));//$NON-NLS-1$
        
        // Files are only gathered when the report has new files.
        if (report.getAllFilesUUIDByChange(IEnterpriseBuildChangesReport.FileChangeReason.NEW_FILE).size() > 0) {
            // iterate through new files
            for (UUID uuid : report.getAllFilesUUIDByChange(IEnterpriseBuildChangesReport.FileChangeReason.NEW_FILE)) {

                // only consider files that belong to the subset in the case of a subset build
                if (report.isSubsetBuild() && !report.getSubsetsFilesUUID().contains(uuid)) {
                    logger.debug(NLS.bind("Ignoring new file with UUID = {0} as it doesn't belong to the subset being built", uuid)); //$NON-NLS-1$
                    continue;
                }

                // rtcq: if there is a file with the same dependency, need to add to list of files for
                // dependency compare
                String baselineURL = (String)report.getManagedBuildProperties().get("team.enterprise.dependencyBaselineURL"); //$NON-NLS-1$
                // These managed properties bound the query to dependency data modified since the
                // recorded baseline.
                String baselineLastModified = (String)report.getManagedBuildProperties().get("team.enterprise.dependencyBaselineLastModified"); //$NON-NLS-1$
                String sameDependencyQuery = EntepriseBuildQueries.getSameDependencyQuery(uuid.getUuidValue());

                // rtcq: query for files with same dependency
                logger.debug(NLS.bind("sameDependencyQuery = {0}", sameDependencyQuery)); //$NON-NLS-1$
                // A null result skips this new file. An empty result also skips it, inside the
                // parse block below.
                String results = fDependencyQueryService.runSELECTQueryWithModifiedSince(sameDependencyQuery, baselineURL, baselineLastModified);
                logger.debug(NLS.bind("results = {0}", results)); //$NON-NLS-1$
                if (results == null) {
                    continue;
                }
                List<SelectResult> selectResults = null;
                try {
                    SelectResultFeedParser parser = new SelectResultFeedParser();
                    selectResults = parser.parse(new ByteArrayInputStream(results.getBytes(UTF_8)));
                    if (selectResults.size() == 0) {
                        continue;
                    }
                } catch (Exception e) {
                    // A parse failure for any new file aborts the whole gathering.
                    throw new TeamBuildException(NLS.bind(Messages.BuildableFilesGenerator_ErrorQueryingNewFileImpact, e));
                }

                // store the files with same dependency as new file
                Set<String> sameDependencyFileUUIDs = new HashSet<String>();
                for (SelectResult selectResult : selectResults) {
                    List<Binding> bindings = selectResult.getBindings();
                    String sameDependencyFileUUID = null;
                    for (Binding binding : bindings) {
                        if (binding.getName().equals("fileItemId")) { //$NON-NLS-1$
                            sameDependencyFileUUID = binding.getValue();
                            break;
                        }
                    }
                    // The new file itself is excluded. Using a set means each file with the same
                    // dependency is expanded only once.
                    if (sameDependencyFileUUID != null && !sameDependencyFileUUID.equals(uuid.getUuidValue())) {
                        sameDependencyFileUUIDs.add(sameDependencyFileUUID);
                    }
                }

                // for each file with same dependency found, find all files which have potential changed
                // dependencies
                for (String dependencyFileUUID : sameDependencyFileUUIDs) {
                    // Each matching file is queried for the files whose dependency sets may now
                    // resolve differently, 512 rows per page.
                    IDataQueryPage buildMapsQueryResults = fQueryService.queryData(EntepriseBuildQueries.getPotentialChangedDependencySetFilesQuery(),
                            new Object[] { UUID.valueOf(dependencyFileUUID) }, 512);

                    // store the files with potential changed dependencies from new files
                    // this list will be fed to the dependency compare tool
                    while (true) {
                        for (int i = 0; i < buildMapsQueryResults.getSize(); i++) {
                            // A null scope adds every row; otherwise only rows inside the scope
                            // are added.
                            if (resultScope != null) {
                                if (resultScope.contains(buildMapsQueryResults.getRow(i).getUUID(0))) {
                                    report.addImpactedFile(buildMapsQueryResults.getRow(i).getUUID(0), IEnterpriseBuildImpactsReport.ImpactType.SCD);
                                }
                            } else {
                                report.addImpactedFile(buildMapsQueryResults.getRow(i).getUUID(0), IEnterpriseBuildImpactsReport.ImpactType.SCD);
                            }
                        }
                        if (buildMapsQueryResults.hasNext()) {
                        	buildMapsQueryResults = (IDataQueryPage) fQueryService.fetchPage(buildMapsQueryResults.getToken(),
                                    buildMapsQueryResults.getNextStartPosition(), 512);
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        logger.debug(NLS.bind("Number of files with potential changed dependencies from new files: {0}", report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.SCD).size())); //$NON-NLS-1$
        if (report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.SCD).size() > 0) {
            StringBuffer buffer = new StringBuffer("Dependency set compare file UUIDs="); //$NON-NLS-1$
            for (UUID uuid : report.getImpactedFilesUUIDByType(IEnterpriseBuildImpactsReport.ImpactType.SCD)) {
                buffer.append(uuid.getUuidValue() + ","); //$NON-NLS-1$
            }
            logger.debug(buffer.substring(0, buffer.length() - 1));
        }
        exit("gatherListOfFilesWithPotentialChangedDependencies"); //$NON-NLS-1$
    }

    /**
     * Add programs to build based on content from the extension point
     * 
     * @param report
     * @throws TeamRepositoryException
     */
    protected final void gatherListOfFilesFromExtensions(EnterpriseBuildChangesReport report) throws TeamRepositoryException {
        enter("gatherListOfFilesFromExtensions"); //$NON-NLS-1$

        // contains the list of processors that will be used to process the extensions
        List<IProcessBuildableFilesAndOutputs> extensions = ProcessBuildableFilesAndOutputsExtensionFactory.getInstance().getExtensions();
        if (extensions != null && !extensions.isEmpty()) {

            // register all the known extensions and services. This will ensure that all the required services
            // are there.
            initBuildableAndOutputsExtensionPoints();

            for (IProcessBuildableFilesAndOutputs processBuildableFilesExtension : extensions) {
                // Only extensions implementing the second interface contribute files; others are
                // only used for service registration.
                if (processBuildableFilesExtension instanceof IProcessBuildableFilesAndOutputs2) {
                    List<IBuildableFileDesc2> buildableFileDescs = null;
                    // Without a log, hand the extension a writer that discards its output.
                    if (EnterpriseLog.get() == null) {
                        // When no log is available, extensions receive a writer that discards
                        // everything written to it.
                        PrintWriter writer = new PrintWriter(new OutputStream() {
                            @Override
                            public void write(int b) throws IOException {
                                // nothing
                            }
                        });

                        buildableFileDescs = ((IProcessBuildableFilesAndOutputs2) processBuildableFilesExtension).getAdditionalFilesToBuild(report.getBuildRequest(),
                                report.getManagedBuildProperties(), writer, this);
                    } else {
                        buildableFileDescs = ((IProcessBuildableFilesAndOutputs2) processBuildableFilesExtension).getAdditionalFilesToBuild(report.getBuildRequest(),
                                report.getManagedBuildProperties(), EnterpriseLog.get(), this);
                    }

                    // if there is a processor that is willing to handle the context, have it return the
                    // buildable files
                    if (buildableFileDescs != null) {
                        // add always build list for this particular extension
                        report.getAlwaysBuildFilesFromExtensions().addAll(buildableFileDescs);

                        // keep the mapping of component handles to configurations
                        Map<UUID, IConfigurationUtility> componentConfigurationMap = new HashMap<UUID, IConfigurationUtility>();
                        // Every descriptor is already on the always-build list at this point. The
                        // filters below only decide whether a file is also added as a changed
                        // file.
                        for (IBuildableFileDesc2 buildableFileDesc : buildableFileDescs) {
                            UUID buildableFileItemUUID = buildableFileDesc.getFileItem().getItemId();

                            // skip files already computed from change sets
                            if (!report.getAllChangedFilesUUID().contains(buildableFileItemUUID)) {

                                // attempt to resolve the buildable's component in which exists the build
                                // file
                                // first, check on the buildable file descriptor
                                IComponentHandle compHandle = buildableFileDesc.getComponent() == null ? SourceControlUtility.resolveComponentInWorkspace(fScmService,
                                        report.getWorkspace(), buildableFileDesc.getFileItem()) : buildableFileDesc.getComponent();

                                // verify that it is valid.
                                if (compHandle == null) {
                                    // A file whose component cannot be resolved in the workspace
                                    // is not added as a changed file.
                                    continue;
                                }

                                // get the configuration utility for this item
                                IConfigurationUtility configuration = componentConfigurationMap.get(compHandle.getItemId());
                                // One configuration is created per component and reused for the
                                // rest of this extension's descriptors. A new cache is started for
                                // each extension.
                                if (configuration == null) {
                                    configuration = new ConfigurationUtility(compHandle, fScmService, fServerSideVersionedContentService, report.getWorkspace());
                                    componentConfigurationMap.put(compHandle.getItemId(), configuration);
                                }
                                IVersionable v = VersionableCacheUtility.getVersionableCacheUtility().fetchVersionable(configuration, buildableFileDesc.getFileItem());

                                // keep a track of the file being explicitly added to report
                                if (v != null && report.addChangedFile(v, configuration.getComponentHandle().getItemId(), IEnterpriseBuildChangesReport.FileChangeReason.ALWAYS_BUILD)) {
                                    logger.debug(NLS.bind("Adding {0} ({1}) to the list of always build programs", v.getName(), v.getItemId())); //$NON-NLS-1$
                                }
                            }

                        }
                    }
                }
            }
        }
        exit("gatherListOfFilesFromExtensions"); //$NON-NLS-1$
    }

    /**
     * This method compares the local components with the remote components and provide back the newly added ones.
     * 
     * @param syncReport
     * @param ignoredComponents
     * @return
     * @throws TeamRepositoryException
     */
    protected final List<IComponentHandle> gatherAddedComponents(IChangeHistorySyncReport syncReport, List<UUID> ignoredComponents) throws TeamRepositoryException {

        enter("gatherAddedComponents"); //$NON-NLS-1$

        List<IComponentHandle> localComponents = syncReport.localComponents();
        List<IComponentHandle> remoteComponents = syncReport.remoteComponents();
        List<IComponentHandle> addedComponentHandles = new ArrayList<IComponentHandle>();
        for (IComponentHandle localComponent : localComponents) {
            // The ignored component list must not be null. Components present both locally and
            // remotely are not counted as added.
            if (!isFoundInList(localComponent, remoteComponents) && !ignoredComponents.contains(localComponent.getItemId())) {
                addedComponentHandles.add(localComponent);
            }
        }

        // The count is only logged when debug logging is on, even though it goes to the normal
        // log.
        if (logger.isDebugEnabled()) {
            
            logger.log(NLS.bind(Messages.AbstractPreprocessService_99, addedComponentHandles.size()));
        

            if (addedComponentHandles.size() > 0) {
                IItem[] componentItems = Utils.getItemsFromRepository(fRepositoryItemService, addedComponentHandles.toArray(new IComponentHandle[addedComponentHandles.size()]),
                        new String[] { IComponent.NAME_PROPERTY });
                StringBuffer buffer = new StringBuffer("Added components: "); //$NON-NLS-1$
                for (IItem componentItem : componentItems) {
                    buffer.append(((IComponent) componentItem).getName() + ","); //$NON-NLS-1$
                }
                logger.debug(buffer.toString());
            }
        }

        exit("gatherAddedComponents"); //$NON-NLS-1$
        return addedComponentHandles;
    }

    /**
     * Iterate through files from a component and add them to the report
     * 
     * @param configuration
     *            - used to query the files
     * @param alwaysLoad
     *            - if true, add files to the list to always load from stream
     * @param report
     */
    public void gatherAllFilesFromComponent(IConfigurationUtility configuration, boolean alwaysLoad, IEnterpriseBuildChangesReport report) throws TeamRepositoryException {

        enter("gatherAllFilesFromComponent"); //$NON-NLS-1$

        // get all children of root
        Map<String, IVersionableHandle> childrenMap = configuration.childEntriesForRoot();

        if (childrenMap != null) {
            // gather project from folder
            gatherAllFilesFromProject(configuration, childrenMap, alwaysLoad, (EnterpriseBuildChangesReport) report);
        }
        exit("gatherAllFilesFromComponent"); //$NON-NLS-1$

    }

    /**
     * Recursively iterate through folder to find all children
     * 
     * @param configuration
     * @param folder
     * @throws TeamRepositoryException
     */
    protected final void gatherAllFilesFromFolder(IConfigurationUtility configuration, IVersionable folder, boolean alwaysLoad, EnterpriseBuildChangesReport report)
            throws TeamRepositoryException {

        enter("gatherAllFilesFromFolder"); //$NON-NLS-1$

        // get all children of folder
        Map<String, IVersionableHandle> childrenMap = configuration.childEntries((IFolderHandle) folder);
        List<IVersionable> children = VersionableCacheUtility.getVersionableCacheUtility().fetchVersionables(configuration, new ArrayList<IVersionableHandle>(childrenMap.values()));

        // iterate through the children of folder
        for (IVersionable v : children) {
            // Folders are processed recursively, so nested folder depth is limited only by the
            // call stack.
            if (v instanceof IFolderHandle) {
                // delegate recursively to the children folder
                gatherAllFilesFromFolder(configuration, v, alwaysLoad, report);
            } else if (v instanceof IFileItemHandle) {
                if (v != null) {
                    Map<String, String> properties = v.getUserProperties();
                    boolean ignoreChange = false;

                    // check if the ignoreForDependencyBuild user property is true
                    if (properties.containsKey("team.enterprise.build.changes.ignoreForDependencyBuild") //$NON-NLS-1$
                        && Boolean.parseBoolean(properties.get("team.enterprise.build.changes.ignoreForDependencyBuild"))) { //$NON-NLS-1$
                        ignoreChange = true;                        
                    }
                    // In always-load mode the file is only considered for loading; it is never
                    // reported as changed, and the ignore property has no effect.
                    if (alwaysLoad) {
                        // add to always load map if user property equals true
                        if (v.getUserProperties().containsKey("team.enterprise.build.alwaysload") && Boolean.parseBoolean((String) v.getUserProperties().get("team.enterprise.build.alwaysload"))) { //$NON-NLS-1$ //$NON-NLS-2$
                        	FAFileInfo fi = gatherFileInfo(v, configuration, report);
                        	// A file is added to the always-load list only if it resolved a source
                        	// resource definition.
                        	if (fi.hasSourceResourceDefinition()) {
                        		report.addFileLoad(v, IEnterpriseBuildChangesReport.FileLoadForceOpts.ALWAYS_LOAD);
                        	}
                        }
                    } else if (!ignoreChange) {
						// add to changed files list
						report.addChangedFile(v, configuration.getComponentHandle().getItemId(),
								IEnterpriseBuildChangesReport.FileChangeReason.MODIFIED_FILE);

						// A file in a newly added component is reported both as modified and as
						// new.
						if (configuration.isNewlyAddedComponent()) {
							// add newly added file to changed files list IF it's a new component
							report.addChangedFile(v, configuration.getComponentHandle().getItemId(),
									IEnterpriseBuildChangesReport.FileChangeReason.NEW_FILE);
						}
                        //In a full push personal minimal load, we don't load the files at creation
                        if(report.isPersonalBuild() && !report.isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.FULL_MINIMUM_LOAD)) {
                            // Personal builds without FULL_MINIMUM_LOAD also queue each file's
                            // load details.
                            FAFileInfo fi = gatherFileInfo(v, configuration, report);
                            report.addFileToLoad(fi);
                        }
                    }
                }
            }
        }
        exit("gatherAllFilesFromFolder"); //$NON-NLS-1$
    }

    /**
     * Iterate through project to find non empty folders
     * 
     * @param configuration
     * @param childrenMap
     * @throws TeamRepositoryException
     */
    protected final void gatherAllFilesFromProject(IConfigurationUtility configuration, Map<String, IVersionableHandle> childrenMap, boolean alwaysLoad,
            EnterpriseBuildChangesReport report) throws TeamRepositoryException {

        enter("gatherAllFilesFromProject"); //$NON-NLS-1$

        // Only folders directly under the component root are descended into. Files at the root
        // level are never gathered.
        List<IVersionable> projects = VersionableCacheUtility.getVersionableCacheUtility().fetchVersionables(configuration, new ArrayList<IVersionableHandle>(childrenMap.values()));
        for (IVersionable v : projects) {
            if (v instanceof IFolderHandle) {
                gatherAllFilesFromFolder(configuration, v, alwaysLoad, report);
            }
        }
        exit("gatherAllFilesFromProject"); //$NON-NLS-1$
    }
    
    /**
     * Collect the load information (UUIDs, resource definitions, component name and path) of a file.
     * 
     * @param versionable
     * @param configurationUtility
     * @param report
     * @return the file information
     * @throws TeamRepositoryException
     */
    protected final FAFileInfo gatherFileInfo(IVersionable versionable, IConfigurationUtility configurationUtility, EnterpriseBuildChangesReport report) throws TeamRepositoryException {
    	
    	enter("gatherFileInfo - "+versionable.getName()); //$NON-NLS-1$
    	FAFileInfo fi = new FAFileInfo();
    	
        IFileItem file = (IFileItem) versionable;
        IFolderHandle folderHandle = file.getParent();
        // A file without a parent returns the empty info object instead of throwing.
        if (folderHandle == null) {
        	return fi;
        }
        
        IFolder folder = (IFolder) VersionableCacheUtility.getVersionableCacheUtility().fetchVersionable(configurationUtility, folderHandle);        
        
        Object[] projectAndPath = configurationUtility.getProjectAndPath(file);
        IFolder project = (IFolder) projectAndPath[0];
        String path = (String) projectAndPath[1];
        IComponent component = (IComponent) fRepositoryItemService.fetchItem(configurationUtility.getComponentHandle(),
                new String[] { IComponent.NAME_PROPERTY });
        if (project == null) {
            // A file not under any project folder cannot be given a path, so the whole gathering
            // fails.
            throw new TeamRepositoryException(NLS.bind(Messages.BuildableFilesGenerator_INVALID_FILE_PATH_ROOT, file.getName(), component.getName()));
        }
        
        String fileUUID = versionable.getItemId().getUuidValue();  
        
        fi.setFileUUID(fileUUID);
        
        String fileStateUUID = versionable.getStateId().getUuidValue();
        fi.setFileStateUUID(fileStateUUID);
        
        String dataSetDefUUID = (String) folder.getUserProperties().get("team.enterprise.resource.definition"); //$NON-NLS-1$
        // A resource definition on the file's own folder takes precedence. Otherwise the project's
        // source library, object library and resource definition are used.
        if (dataSetDefUUID != null) {
            fi.setDataSetDefinitionUUID(dataSetDefUUID);
        } else {
            fi.setSourceLibDefinitionUUID((String) project.getUserProperties().get("team.enterprise.source.library")); //$NON-NLS-1$
            fi.setObjectLibDefinitionUUID((String) project.getUserProperties().get("team.enterprise.object.library")); //$NON-NLS-1$
            fi.setDataSetDefinitionUUID((String) project.getUserProperties().get("team.enterprise.resource.definition")); //$NON-NLS-1$
        }
        
        fi.setComponentName(component.getName());
        // For example, project "P" with path "src/a.cbl" gives "P/src/a.cbl".
        fi.setFilePath(project.getName() + FILE_SEPARATOR + path);
        
        exit("gatherFileInfo"); //$NON-NLS-1$
        return fi;
    }

    /**
     * For each change, determine if it's a file We will also throw back the added files and deleted files
     * 
     * @param changes
     * @param changesUUIDToItems
     * @param isIncoming
     * @param configuration
     * @param report
     * @throws TeamRepositoryException
     */
    protected final void gatherFilesFromChangeSet(Map<IChange, IVersionable> changes, Map<UUID, List<Integer>> changesUUIDToItems, boolean isIncoming,
            IConfigurationUtility configuration, EnterpriseBuildChangesReport report) throws TeamRepositoryException {

        enter("gatherFilesFromChangeSet"); //$NON-NLS-1$

        // PERF - batched
        List<IVersionableHandle> newChanges = new ArrayList<IVersionableHandle>();
        List<IVersionableHandle> modChanges = new ArrayList<IVersionableHandle>();

        // iterate through each change set from the configuration
        for (Map.Entry<IChange, IVersionable> changeEntry : changes.entrySet()) {

            // Maps all the linked work items to changed files in change sets
            IVersionableHandle beforeState = isIncoming ? changeEntry.getKey().afterState() : changeEntry.getKey().beforeState();
            // For incoming change sets the before and after states are swapped. An incoming
            // addition is therefore recorded as a deletion here, and an incoming deletion as an
            // addition, which matches the comparison direction against the workspace.
            IVersionableHandle afterState = isIncoming ? changeEntry.getKey().beforeState() : changeEntry.getKey().afterState();

            // Linked work items are attached only when the versionable fetched for the change is
            // in the same state the change ends in. Changes whose item has an empty work item list
            // are skipped.
            if (changesUUIDToItems.get(changeEntry.getKey().item().getItemId()) != null && changesUUIDToItems.get(changeEntry.getKey().item().getItemId()).size() > 0
                    && (afterState != null && afterState.getStateId().equals(changeEntry.getValue().getStateId()))) {
                report.addVersionableWorkItems(changeEntry.getValue(), changesUUIDToItems.get(changeEntry.getKey().item().getItemId()));
            }

            // A missing before state, in the possibly swapped view, means the file was added. It
            // is only queued here and fetched in one batch after the loop.
            if (beforeState == null) {
                // File has been added, record it
                newChanges.add(changeEntry.getValue());
            } else if (afterState == null) {
                // File has been deleted, record it
                UUID versionableUUID = changeEntry.getValue().getItemId();
                boolean shouldInclude = true;
                // With STRICT_SUBSET_DELETIONS on a subset request, a deletion is kept only if the
                // subset lists the same file item in the same component. A request without a
                // subset then keeps no deletions at all.
                if (report.isSubSetRequest() && report.getBuildRequestFlags().contains(IEntepriseBuildPreprocessRequest.RequestFlag.STRICT_SUBSET_DELETIONS)) {
                    shouldInclude = false;
                    List<IBuildableFileDesc2> bFiles = report.getSubset() == null ? Collections.EMPTY_LIST : report.getSubset().getBuildableFileDescs();
                    for (IBuildableFileDesc2 fileDesc : bFiles) {
                        if (fileDesc.getFileItem().getItemId().equals(versionableUUID) && fileDesc.getComponent().getItemId().equals(configuration.getComponentHandle().getItemId())) {
                            shouldInclude = true;
                            break;
                        }
                    }
                }
                if (shouldInclude) {
                    IVersionable tempVersionable = changeEntry.getValue();

                    // This check always passes here, because a null before state was handled by
                    // the branch above. The fetch gets the deleted state so its name can be
                    // reported; if the fetch fails, the current versionable's name is used
                    // instead.
                    if (beforeState != null) {
                        try {
                            tempVersionable = ((IScmService) getService(IScmService.class)).fetchState(beforeState, IRepositoryItemService.COMPLETE, null);
                        } catch (Exception e) {
                            // keep the current versionable
                        }
                    }
                    // add to report
                    report.addChangedFile(changeEntry.getValue(), configuration.getComponentHandle().getItemId(), IEnterpriseBuildChangesReport.FileChangeReason.DELETED_FILE);
                    // add to list of deletions
                    report.addDeletedBuildableFile(DeleteFilesUtils.createDeletedBuildableFile(changeEntry.getValue().getItemId().getUuidValue(), tempVersionable.getName()));

                    logger.debug(NLS.bind(Messages.AbstractPreprocessService_111, tempVersionable.getName(), changeEntry.getValue().getItemId().getUuidValue()));
                } else {
                    logger.log(NLS.bind(Messages.AbstractPreprocessService_112, versionableUUID));
                }
            } else {
                // File has been modified, extract the next state
                modChanges.add(afterState);
            }
        }

        // fetch all versionables from modChanges list
        List<IVersionable> modVersions = VersionableCacheUtility.getVersionableCacheUtility().fetchVersionables(configuration, modChanges);

        // Add modified files
        report.addChangedFiles(modVersions, configuration.getComponentHandle().getItemId(), IEnterpriseBuildChangesReport.FileChangeReason.MODIFIED_FILE);

        // fetch all versionables from newChanges list
        List<IVersionable> newVersions = VersionableCacheUtility.getVersionableCacheUtility().fetchVersionables(configuration, newChanges);

        // Add new files
        report.addChangedFiles(newVersions, configuration.getComponentHandle().getItemId(), IEnterpriseBuildChangesReport.FileChangeReason.NEW_FILE);

        // gather all files of this particular config
        List<IVersionable> changedFiles = new ArrayList<IVersionable>();
        // Deleted files are not path checked or loaded; only modified and new files are.
        changedFiles.addAll(modVersions);
        changedFiles.addAll(newVersions);

        // Verifies the file path
        verifyFilePath(changedFiles, report, configuration);
        
        //In a full push personal minimal load, we don't load the files at creation
        if(report.isPersonalBuild() && !report.isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.FULL_MINIMUM_LOAD)) {
            // Load details are gathered file by file. A file with no project fails the whole call
            // through gatherFileInfo.
            for (IVersionable v : modVersions) {
                FAFileInfo fi = gatherFileInfo(v, configuration, report);
                report.addFileToLoad(fi);
            }
            
            for (IVersionable v : newVersions) {
                FAFileInfo fi = gatherFileInfo(v, configuration, report);
                report.addFileToLoad(fi);
            }
        } 
            
        exit("gatherFilesFromChangeSet"); //$NON-NLS-1$
    }
    
    
    /**
     * Only continue to verify the file path if it is a Zdnature enterprise extensions project
     * 
     * @param project
     * @param report
     * @param configurationUtility
     * @return
     * @throws TeamRepositoryException
     */
    private boolean isInterestedProject(IFolder project, EnterpriseBuildChangesReport report,
                            final IConfigurationUtility configurationUtility) throws TeamRepositoryException {
        IVersionableHandle dotProjectFileHandle = null;
        if (project != null) {
            // Get the .project VersionableHandle
            Map<String, IVersionableHandle> children = configurationUtility.childEntries(project);
            dotProjectFileHandle = children.get(".project"); //$NON-NLS-1$
        }

        try {
            // A project without a .project file is never checked.
            if (dotProjectFileHandle == null) {
                return false;
            }

            IFileItem dotProjectFile = (IFileItem) VersionableCacheUtility.getVersionableCacheUtility().fetchVersionable(configurationUtility, dotProjectFileHandle);

            IFileContent content = dotProjectFile.getContent();
            ByteArrayOutputStream baos = configurationUtility.getFileOutputStream(dotProjectFile);
            // The content is decoded with the encoding recorded on the .project file itself.
            String contentString = baos.toString(content.getCharacterEncoding());
            if (contentString == null) {
                return false;
            }
            // Product natures are defined in dotProjectFile: zOS and iSeries projects should contain the key
            
            if (                (contentString.contains("com.ibm.teamz.zcomponent.zComponent") && ISystemDefinition.Platform.zos.equals(report.getPlatform())) ||    // Verify file path for Z enterprise extensions projects, but not for other platforms (Linux, Windows)
                                (contentString.contains("com.ibm.etools.iseries.perspective.nature") && ISystemDefinition.Platform.ibmi.equals(report.getPlatform()))   // Verify file path for iSeries projects but not for other Platforms
               ) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any failure while reading the file is logged and treated as a project that is not
            // checked.
            logger.error("An error occurred while trying to determine if project is Enterprise Extensions project", e);
            return false;
        }
    }

    /**
     * Verifies the file path
     * 
     * @param changedFiles
     * @param report
     * @throws TeamRepositoryException
     */
    private void verifyFilePath(List<IVersionable> changedFiles, EnterpriseBuildChangesReport report, IConfigurationUtility configurationUtility)
            throws TeamRepositoryException {
        enter("verifyFilePath"); //$NON-NLS-1$

        // store the component project UUIDs already checked against their .project files
        // so the check is not repeated for files of the same project
        List<String> interestedProjects = new ArrayList<String>();
        List<String> notInterestedProjects = new ArrayList<String>();

        // Files without a parent folder are skipped without any check.
        for (int i = 0; i < changedFiles.size(); i++) {
            IVersionable versionable = changedFiles.get(i);
            IFileItem file = (IFileItem) versionable;
            IFolderHandle folderHandle = file.getParent();
            if (folderHandle != null) {

                IFolder folder = (IFolder) VersionableCacheUtility.getVersionableCacheUtility().fetchVersionable(configurationUtility, folderHandle);
                Object[] projectAndPath = configurationUtility.getProjectAndPath(file);
                IFolder project = (IFolder) projectAndPath[0];
                String path = (String) projectAndPath[1];

                if (project == null) {
                    IComponent component = (IComponent) fRepositoryItemService.fetchItem(configurationUtility.getComponentHandle(),
                            new String[] { IComponent.NAME_PROPERTY });
                    // A changed file outside any project fails the whole change gathering.
                    throw new TeamRepositoryException(NLS.bind(Messages.BuildableFilesGenerator_INVALID_FILE_PATH_ROOT, file.getName(), component.getName()));
                }

                // Ensure we have a project (zdnature or enterprise extensions project)
                // verify from the cached components uuid & folder (project) uuid as a key entry 
                String uniqueName = configurationUtility.getComponentHandle().getItemId().getUuidValue() + project.getItemId().getUuidValue(); 
                // The key concatenates the component and project UUIDs, so each project's .project
                // file is read at most once per call.
                if (interestedProjects.contains(uniqueName) || notInterestedProjects.contains(uniqueName)) {
                    if (notInterestedProjects.contains(uniqueName)) {
                        continue;
                    }
                } else {
                    if (!isInterestedProject(project, report, configurationUtility)) {
                        notInterestedProjects.add(uniqueName);
                        continue;
                    } else {
                        interestedProjects.add(uniqueName);
                    }
                }

                // only files with a language definition are checked
                String langDef = getLanguageDefinitionUuid(versionable);
                // Files without a language definition, whether set explicitly or derived from the
                // name, are not path checked.
                if (langDef != null && !"".equals(langDef)) { //$NON-NLS-1$
                    String dataSetDefUUID = (String) folder.getUserProperties().get("team.enterprise.resource.definition"); //$NON-NLS-1$
                    boolean originalDual = logger.isDualLoggingEnabled();

                    // On z/OS the warning is issued when the folder has no resource definition. On
                    // other platforms it is issued when the folder is not directly under the
                    // project. Dual logging is forced for the warning, then restored.
                    if (ISystemDefinition.Platform.zos == report.getPlatform()) {
                        // warn only if dataSetDefUUID is null
                        if (dataSetDefUUID == null) {
                            // always dual logging for this warning
                            logger.setDualLogging(true);
                            logger.warn(NLS.bind(Messages.BuildableFilesGenerator_INVALID_FILE_PATH, file.getName(), path));
                            logger.setDualLogging(originalDual);
                        }
                    } else {
                        // parentage check
                        if (folder.getParent() == null
                                || (folder.getParent() != null && folder.getParent().getItemId() != null && !folder.getParent().getItemId().equals(project.getItemId()))) {
                            // always dual logging for this warning
                            logger.setDualLogging(true);
                            logger.warn(NLS.bind(Messages.BuildableFilesGenerator_INVALID_FILE_PATH, file.getName(), path));
                            logger.setDualLogging(originalDual);
                        }
                    }
                }
            }
        }
        exit("verifyFilePath"); //$NON-NLS-1$
    }

    /**
     * Gather all the changes that have occurred from a change set.
     * 
     * @param changeSetHandles
     *            : list of change sets
     * @param isIncoming
     *            : incoming changes
     * @param report
     * @throws TeamRepositoryException
     */
    protected final void gatherFilesFromChangeSets(List<IChangeSetHandle> changeSetHandles, boolean isIncoming, EnterpriseBuildChangesReport report)
            throws TeamRepositoryException {
        enter("gatherFilesFromChangeSets"); //$NON-NLS-1$

        Map<UUID, List<IChangeSet>> changesPerComponent = new HashMap<UUID, List<IChangeSet>>();

        // get the list of excluded or promoted components
        List<UUID> ignoredComponents = report.isPromotion() ? report
                .getIgnoredComponentsPerReason(IEntepriseBuildPreprocessRequest.ComponentIgnoreReason.PROMOTED) : report
                .getIgnoredComponentsPerReason(IEntepriseBuildPreprocessRequest.ComponentIgnoreReason.EXCLUDED);

        // Handles that do not fetch as change sets are dropped.
        IItem[] items = fRepositoryItemService.fetchItems(changeSetHandles.toArray(new IChangeSetHandle[changeSetHandles.size()]), null);
        for (IItem iItem : items) {
            if (iItem instanceof IChangeSet) {
                IChangeSet cs = (IChangeSet) iItem;
                // don't consider if change belongs to component excluded from build
                if (ignoredComponents == null || !ignoredComponents.contains(cs.getComponent().getItemId())) {
                    // Promotion builds skip promoted components; other builds skip excluded ones.
                    // A null list skips nothing.
                    List<IChangeSet> changes = changesPerComponent.get(cs.getComponent().getItemId());
                    if (changes == null) {
                        changes = new ArrayList<IChangeSet>();
                        changesPerComponent.put(cs.getComponent().getItemId(), changes);
                    }
                    changes.add(cs);
                }
            }
        }

        // now we need to load and process all the change sets per component
        for (Map.Entry<UUID, List<IChangeSet>> entry : changesPerComponent.entrySet()) {
            // One configuration is built per component, so all change sets of a component are
            // processed together.
            IComponentHandle compHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(entry.getKey(), null);
            IConfigurationUtility configuration = new ConfigurationUtility(compHandle, fScmService, fServerSideVersionedContentService, report.getWorkspace());
            gatherFilesFromConfig(entry.getValue(), configuration, isIncoming, report);

        }
        exit("gatherFilesFromChangeSets"); //$NON-NLS-1$
    }

    /**
     * Gather the changed/added/deleted files for this config. This should be done config-based instead of component-based because it is possible that the same
     * component could have multiple flow targets and therefore multiple configuration handles.
     * 
     * @param changes
     * @param config
     * @param isIncoming
     * @param report
     * @throws TeamRepositoryException
     */
    protected final void gatherFilesFromConfig(List<IChangeSet> changes, IConfigurationUtility config, boolean isIncoming, EnterpriseBuildChangesReport report)
            throws TeamRepositoryException {

        // Ignored changes are filtered out before work items are linked and files gathered.
        // Filtered changes therefore never reach the changed-file lists.
        enter("gatherFilesFromConfig"); //$NON-NLS-1$

        // extract the versionables per change set
        Map<IChangeSet, Map<IChange, IVersionable>> changesWithVersions = gatherVersionablesPerChange(changes, config);

        // filter out the ignore changes
        filterToIgnoreChanges(changesWithVersions, config, report);

        // gather map linking changes to items for assessing merges to defects
        Map<UUID, List<Integer>> changesToItemsMap = getLinkedWorkItemsToChange(new ArrayList<IChangeSet>(changesWithVersions.keySet()));

        // add all the versionables to one map because the change sets have been broken out into individual
        // components.
        Map<IChange, IVersionable> changesMap = new HashMap<IChange, IVersionable>();
        // Change sets of one configuration are merged into one map, so the file gathering below
        // sees each change once.
        for (Map<IChange, IVersionable> map : changesWithVersions.values()) {
            changesMap.putAll(map);
        }

        // now gather the files that have been changed, added, or deleted
        gatherFilesFromChangeSet(changesMap, changesToItemsMap, isIncoming, config, report);

        exit("gatherFilesFromConfig"); //$NON-NLS-1$
    }

    /**
     * Filter out the changes to ignore.
     * 
     * @param changesWithVersions - list of versionables for a particular configuration
     * 
     * @throws TeamRepositoryException
     */
    protected final void filterToIgnoreChanges(Map<IChangeSet, Map<IChange, IVersionable>> changesWithVersions, IConfigurationUtility config, EnterpriseBuildChangesReport report)
            throws TeamRepositoryException {
        enter("filterToIgnoreChanges"); //$NON-NLS-1$

        // Removal goes through the iterator so the inner map can shrink while it is being
        // iterated.
        for (Iterator<Map.Entry<IChangeSet, Map<IChange, IVersionable>>> mainIterator = changesWithVersions.entrySet().iterator(); mainIterator.hasNext();) {
            for (Iterator<Map.Entry<IChange, IVersionable>> iterator = mainIterator.next().getValue().entrySet().iterator(); iterator.hasNext();) {
                IVersionable v = iterator.next().getValue();
                Map<String, String> properties = v.getUserProperties();

                // check if the ignoreForDependencyBuild user property is true
                if (properties.containsKey("team.enterprise.build.changes.ignoreForDependencyBuild") //$NON-NLS-1$
                    && Boolean.parseBoolean(properties.get("team.enterprise.build.changes.ignoreForDependencyBuild"))) { //$NON-NLS-1$
                    
                    // remove this change from the map to exclude ignorable changes
                    iterator.remove();

                    // log that the changes to this versionable are being ignore
                    logger.log(NLS.bind(Messages.BuildableFilesGenerator_CHANGE_IGNORED, v.getName()));
                }
                
                // Load options are recorded even for changes just removed as ignored. Files
                // without alwaysload set to true are marked IGNORE_LOAD.
                if(v.getUserProperties().containsKey("team.enterprise.build.alwaysload")) { //$NON-NLS-1$
                    if (Boolean.parseBoolean((String)v.getUserProperties().get("team.enterprise.build.alwaysload"))) { //$NON-NLS-1$
                        report.addFileLoad(v, IEnterpriseBuildChangesReport.FileLoadForceOpts.ALWAYS_LOAD);
                    } else {
                        report.addFileLoad(v, IEnterpriseBuildChangesReport.FileLoadForceOpts.IGNORE_LOAD);
                    }
                } else {
                    report.addFileLoad(v, IEnterpriseBuildChangesReport.FileLoadForceOpts.IGNORE_LOAD);
                }
                //In a full push personal minimal load, we don't load the files at creation
                if(report.isPersonalBuild() && !report.isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.FULL_MINIMUM_LOAD)) {
                    // Personal builds without FULL_MINIMUM_LOAD also add PERSONAL_LOAD for files
                    // that resolve a source resource definition.
                    FAFileInfo fi = gatherFileInfo(v, config, report);
                    
                    //For push, always loaded
                    if (fi.hasSourceResourceDefinition()) {
                    	report.addFileLoad(v, IEnterpriseBuildChangesReport.FileLoadForceOpts.PERSONAL_LOAD);
                    }
                }

            }
        }
        exit("filterToIgnoreChanges"); //$NON-NLS-1$
    }

    /**
     * Determine if the build result was created from a personal build.
     * 
     * @param buildResultHandle
     * @return
     * @throws TeamRepositoryException
     */
    protected final boolean isPersonalBuild(IBuildResultHandle buildResultHandle) throws TeamRepositoryException {

        enter("isPersonalBuild"); //$NON-NLS-1$

        // Only the personal build and request properties are fetched, which is enough for the flag
        // read below.
        IBuildResult buildResult = (IBuildResult) fRepositoryItemService.fetchItem(buildResultHandle, new String[] {
                IBuildResult.PROPERTY_PERSONAL_BUILD, IBuildResult.PROPERTY_BUILD_REQUESTS });

        exit("isPersonalBuild"); //$NON-NLS-1$
        return buildResult.isPersonalBuild();
    }

    /**
     * Return the label prefix from the build definition instance
     * 
     * @return the label prefix
     */
    protected final String getLabelPrefix(IBuildRequest buildRequest) {
        for (Object object : buildRequest.getBuildDefinitionInstance().getProperties()) {
            IBuildProperty property = (IBuildProperty) object;
            if (property.getName().equals("buildLabelPrefix")) { //$NON-NLS-1$
                return property.getValue();
            }
        }

        // A definition without buildLabelPrefix gives the empty string rather than null.
        return EMPTY;
    }

    /**
     * Read the contribution snapshot from the first contribution.
     * 
     * @param contributions
     *            array of IBuildResultContributions
     * 
     * @return The snapshot handle or <code>null</code> if the snapshot handle is not found.
     */
    protected final IBaselineSetHandle getSnapshotFromBuildContrib(IBuildResultContribution[] contributions) {
        IBaselineSetHandle snapshot = null;
        // Only the first contribution is read; an empty array gives null.
        if (contributions.length > 0) {
            snapshot = (IBaselineSetHandle) contributions[0].getExtendedContribution();
        }
        return snapshot;
    }

    /**
     * Verify if the system definition is set sanely by valid value. Check if the language definition's uuid is valid If not valid, throws an exception for treatment.
     * 
     * @param languageDefId
     * @param versionable
     * @param componentHandle
     * @return true if valid definition found
     * @throws TeamRepositoryException
     *             if languageDefId is not valid
     */
    protected final boolean verifyLanguageValidDefinition(String languageDefId, IVersionable versionable, IComponentHandle componentHandle) throws TeamRepositoryException {

        enter("verifyLanguageValidDefinition"); //$NON-NLS-1$
        // An empty or missing ID is rejected before any lookup.
        if (languageDefId == null || languageDefId.length() == 0) {
            throw new TeamRepositoryException(Messages.BuildableFilesGenerator_LanguageDefinitionNotSet);
        }

        ILanguageDefinition def = fSystemDefinitionService.getLanguageDefinition(UUID.valueOf(languageDefId));

        // check if the languageDefId is valid
        if (def == null) {
            // Without a versionable, the less detailed message is used. The component name stays
            // empty if it cannot be fetched.
            if (versionable == null) {
                throw new TeamRepositoryException(Messages.BuildableFilesGenerator_SystemDefinitionInvalid);
            }
            String versionableName = versionable.getName();
            String componentName = EMPTY;
            if (componentHandle != null) {
                IComponent component = (IComponent) fRepositoryItemService.fetchItem(componentHandle, new String[] { IComponent.NAME_PROPERTY });
                if (component != null) {
                    componentName = component.getName();
                }
            }
            throw new TeamRepositoryException(NLS.bind(Messages.BuildableFilesGenerator_SystemDefinitionInvalid2, new String[] { versionableName, componentName,
                    languageDefId }));
        }

        // This method never returns false; an invalid definition always throws.
        exit("verifyLanguageValidDefinition"); //$NON-NLS-1$
        return true;
    }

    /**
     * Create a new dependency set.
     * 
     * @param bf
     * @param internalReport
     * @param filesNoDependecnyCache
     * @return IDependencySet
     * @throws Exception
     */
    protected final IDependencySet createDependencySet(BuildableFile bf, EnterpriseBuildAnalysisReport internalReport, Set<String> filesNoDependecnyCache)
            throws Exception {
        enter("createDependencySet"); //$NON-NLS-1$

        IDependencySet ds = fDependencySetService.buildDependencySetWithLogging(bf.getVersionable(), bf.getLanguageDefinition().getUuid(), bf.getComponentHandle(),
                internalReport.getWorkspace(), internalReport.getManagedBuildProperties(), VersionableCacheUtility.getVersionableCacheUtility().getVersionableCache(), null,
                filesNoDependecnyCache);
        exit("createDependencySet"); //$NON-NLS-1$
        return ds;
    }

    /**
     * Returns the language definition uuid for a source file. This method will check if a user property has been set. If this property is not set we try to determine
     * the language definition using the file name.
     * 
     * @param v
     *            is the file whose language definition uuid is to be determined.
     * @return the language definition uuid.
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    protected final String getLanguageDefinitionUuid(IVersionable v) throws IllegalArgumentException, TeamRepositoryException {
        enter("getLanguageDefinitionUuid"); //$NON-NLS-1$

        // look for string UUID for the Language Definition
        String uuid = (String) v.getUserProperties().get("team.enterprise.language.definition"); //$NON-NLS-1$
        // A blank user property counts as unset. If no default exists for the file name, the
        // original null or blank value is returned.
        if (uuid == null || uuid.trim().equals("")) { //$NON-NLS-1$
            // try extension related language definition
            ILanguageDefinition ld = fSystemDefinitionService.getDefaultLanguageDefinition(v.getName());
            if (ld != null) {
                uuid = ld.getUuid();
            }
        }
        exit("getLanguageDefinitionUuid"); //$NON-NLS-1$
        return uuid;
    }

    /**
     * Get the language definition object for a uuid
     * 
     * @param langDefUuid
     *            is the language definition uuid
     * @return the language definition
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    protected final ILanguageDefinition getLanguageDefinition(String langDefUuid, String stateId, boolean isRebuild) throws IllegalArgumentException, TeamRepositoryException {
        enter("getLanguageDefinition"); //$NON-NLS-1$

        try {
            if (isRebuild) {
                if (stateId == null) {
                    // use the latest state; only language definitions without translators are accepted

                    ILanguageDefinition ld = fSystemDefinitionService.getLanguageDefinition(UUID.valueOf(langDefUuid));
                    // For a rebuild without a state, a missing definition or one with translators
                    // throws.
                    if (ld == null || ((ld.getTranslators() != null) && (ld.getTranslators().size() > 0))) {
                        throw new TeamBuildException(Messages.AbstractBuildFileGenerator_1 + langDefUuid);
                    }
                    return ld;
                } else {
                    // use the specified stateId
                    return fSystemDefinitionService.getLanguageDefinitionWithRevision(UUID.valueOf(langDefUuid), stateId);
                }
            } else {
                return fSystemDefinitionService.getLanguageDefinition(UUID.valueOf(langDefUuid));
            }
        } finally {
            exit("getLanguageDefinition"); //$NON-NLS-1$
        }
    }

    /**
     * Get the effective object libraries for the language definition.
     * 
     * @param languageDefinition the language definition
     * @param objectLibUUID the object library UUID (from the Buildable File)
     * @param sourceLibUUID the source library UUID (from the Buildable File)
     * @param internalReport the internal report
     * @return the ResourceDefinition objects describing the libraries.
     * @throws TeamRepositoryException
     */
    protected final ArrayList<IResourceDefinition> getEffectiveObjectLibUUID(ILanguageDefinition languageDefinition, String objectLibUUID, String sourceLibUUID,
            EnterpriseBuildAnalysisReport internalReport) throws TeamRepositoryException {
        enter("getEffectiveObjectLibUUID"); //$NON-NLS-1$

        ArrayList<IResourceDefinition> objLibs = new ArrayList<IResourceDefinition>();
        String objlibInString = null;
        // Object libraries are resolved only when a source library is given; otherwise the list
        // stays empty.
        if (sourceLibUUID != null) {
            // resolve the object library for the platform of the build
            String buildDefinitionId = internalReport.getBuildDefinition().getItemId().getUuidValue();
            objlibInString = BuildableFilesUtilFactory.getInstance().getBuildableFilesUtil(internalReport.getPlatform().toString()).resolveObjectLibrary(languageDefinition,
                    internalReport.getManagedBuildProperties(), buildDefinitionId, fSystemDefinitionService, objectLibUUID);
        }

        // If object libraries were resolved we must find them
        if (objlibInString != null) {
            // The resolved value is a whitespace-separated list of UUIDs, each looked up in turn.
            // For example, "u1 u2" adds two entries.
            StringTokenizer st = new StringTokenizer(objlibInString);
            while (st.hasMoreTokens()) {
                objLibs.add(fSystemDefinitionService.getResourceDefinition(UUID.valueOf(st.nextToken())));
            }
        }

        exit("getEffectiveObjectLibUUID"); //$NON-NLS-1$
        return objLibs;
    }

    /**
     * Return the language definition to associate with this file
     * 
     * @param file
     *            to check
     * @param platform
     *            to use
     * @return the language definition or null
     */
    protected final ILanguageDefinition getLanguageDefinitionForFile(IVersionable file, ISystemDefinition.Platform platform) throws Exception {
        enter("getLanguageDefinitionForFile"); //$NON-NLS-1$
        try {
            // Get the language definition for this file
            String languageDefUUID = getLanguageDefinitionUuid(file);
            // A null ID gives null. An ID that names no definition is passed to the platform check
            // as null.
            if (languageDefUUID == null) {
                return null;
            }
            ILanguageDefinition ld = fSystemDefinitionService.getLanguageDefinition(UUID.valueOf(languageDefUUID));
            // A definition for another platform is treated as if none were found.
            return EnterpriseBuildUtils.verifySystemDefinitionPlatform(ld, platform) ? ld : null;
        } finally {
            exit("getLanguageDefinitionForFile"); //$NON-NLS-1$
        }
    }
    

    /**
     * Determine whether the workspace flows to the same stream as the workspace recorded in the properties of the old snapshot.
     * 
     * @param wksHandle
     *            of the target workspace on the incoming build request
     * @param propertiesFromOldSnapshot
     *            the properties of the old snapshot
     * @param repoService
     *            the repository service
     * @return true if both flow to the same stream, if no properties are given or if a stream cannot be resolved; false otherwise
     * @throws TeamRepositoryException
     */
    protected final boolean isWorkspaceFlowingToSameStream(IWorkspaceHandle wksHandle, Properties propertiesFromOldSnapshot, IRepositoryItemService repoService)
            throws TeamRepositoryException {
        enter("isWorkspaceFlowingToSameStream"); //$NON-NLS-1$
        try {
            // Missing properties are treated as the same stream, so the caller does not force a
            // full rebuild on that basis.
            if (propertiesFromOldSnapshot == null) {
                return true;
            }
            // Get the old workspace uuid from the snapshot
            String oldWorkspaceUUID = propertiesFromOldSnapshot.getProperty("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
            // Results from teamz builds store the workspace under the older key.
            if (oldWorkspaceUUID == null) {
                oldWorkspaceUUID = propertiesFromOldSnapshot.getProperty("teamz.scm.workspaceUUID"); //$NON-NLS-1$
            }
            if (oldWorkspaceUUID == null) {
                return false;
            }

            // Compare the old workspace uuid to the current workspace uuid
            if (wksHandle.getItemId().equals(oldWorkspaceUUID)) {
                return true;
            }

            // Check if the old workspace resolves to a stream
            IWorkspaceHandle oldWorkspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(oldWorkspaceUUID), null);
            IWorkspace oldWorkspaceStream = null;
            try {
                // A deleted old workspace is reported and treated as a different stream.
                oldWorkspaceStream = Utils.getWorkspaceStream(oldWorkspaceHandle, repoService);
            } catch (ItemNotFoundException e) {
                logger.log(Messages.BuildableFilesGenerator_WORKSPACE_IN_PREVIOUS_RESULT_DELETED);
                return false;
            }

            // Get the current workspace stream
            IWorkspace currentWorkspaceStream = Utils.getWorkspaceStream(wksHandle, repoService);
            // If either stream cannot be resolved, the workspaces are treated as flowing to the
            // same stream.
            if (oldWorkspaceStream == null || currentWorkspaceStream == null || oldWorkspaceStream.sameItemId(currentWorkspaceStream)) {
                return true;
            }

            logger.log(Messages.BuildableFilesGenerator_DIFFERENT_STREAM);
            return false;
        } finally {
            exit("isWorkspaceFlowingToSameStream"); //$NON-NLS-1$
        }
    }

    protected final void addFlag(EnumSet<IEntepriseBuildPreprocessRequest.RequestFlag> flags, IEntepriseBuildPreprocessRequest.RequestFlag flag) {
        if(flags == null){
            flags = EnumSet.of(flag);
        }else{
            flags.add(flag);
        }
    }

    /**
     * Extract the change and the associated versionable from the change set for a given configuration.
     * 
     * @param changesets
     * @param config
     * @return IChanges mapped against their corresponding versioned items(if not null)
     * @throws TeamRepositoryException
     */
    protected final Map<IChangeSet, Map<IChange, IVersionable>> gatherVersionablesPerChange(List<IChangeSet> changesets, IConfigurationUtility config)
            throws TeamRepositoryException {
        enter("gatherVersionablesPerChange"); //$NON-NLS-1$
        // Handles are collected from all change sets so the versionables can be fetched in one
        // batch.
        List<IVersionableHandle> handles = new ArrayList<IVersionableHandle>();
        Map<UUID, IChange> changesMap = new HashMap<UUID, IChange>();
        Map<UUID, IChangeSet> changeSetsMap = new HashMap<UUID, IChangeSet>();
        for (IChangeSet changeset : changesets) {
            for (IChange ch : (List<IChange>) changeset.changes()) {
                IVersionableHandle vh = (IVersionableHandle) ch.item();
                // Only file items are kept. Folder and other versionable changes never reach the
                // report.
                if (vh == null || !(vh instanceof IFileItemHandle)) {
                    continue;
                }
                handles.add(vh);
                // If the same file appears in several change sets, this map ends up holding the
                // last change seen. The change-set map below keeps the first change set seen, so
                // the file is filed under the first change set but paired with the last change.
                changesMap.put(vh.getItemId(), ch);
                if (!changeSetsMap.containsKey(vh.getItemId())) {
                    changeSetsMap.put(vh.getItemId(), changeset);
                }
            }
        }

        List<IVersionable> versionables = VersionableCacheUtility.getVersionableCacheUtility().fetchVersionables(config, new ArrayList<IVersionableHandle>(handles));

        // A LinkedHashMap keeps change sets in the order their first versionable came back from
        // the batch fetch.
        Map<IChangeSet, Map<IChange, IVersionable>> versMap = new LinkedHashMap<IChangeSet, Map<IChange, IVersionable>>();

        // Versionables without a matching change are only logged, not included.
        for (IVersionable versionable : versionables) {
            IChange change = changesMap.get(versionable.getItemId());
            if (change != null) {
                IChangeSet cs = changeSetsMap.get(change.item().getItemId());
                if (cs != null) {
                    Map<IChange, IVersionable> innerMap = versMap.get(cs);
                    if (innerMap == null) {
                        innerMap = new HashMap<IChange, IVersionable>();
                        versMap.put(cs, innerMap);
                    }
                    innerMap.put(change, versionable);
                }
            } else {
                logger.debug(NLS.bind("Change not found for versionable {0}", versionable.getName())); //$NON-NLS-1$
            }
        }

        exit("gatherVersionablesPerChange"); //$NON-NLS-1$
        return versMap;
    }

    /**
     * extract a list of IChangeSetHandle from the change sets of a sync report
     * 
     * @param componentChangeSets
     * @return
     */
    protected final List<IChangeSetHandle> getChangeHandlesFromSyncReport(Object[] componentChangeSets) {
        enter("getChangeHandlesFromSyncReport"); //$NON-NLS-1$
        List<IChangeSetHandle> changeHandles = new ArrayList<IChangeSetHandle>();
        // Entries of any other type are ignored. A component entry with no change sets adds
        // nothing.
        for (Object change : componentChangeSets) {
            if (change instanceof IChangeSetHandle) {
                changeHandles.add((IChangeSetHandle)change);
            }else if( change instanceof ComponentChangeSetEntry){
                ComponentChangeSetEntry e = (ComponentChangeSetEntry)change;

                if (e.getChangeSets() != null) {
                    changeHandles.addAll(e.getChangeSets());
                }
            }
        }
        exit("getChangeHandlesFromSyncReport"); //$NON-NLS-1$
        return changeHandles;
    }
    
    /**
     * Map the changed items of the given change sets to the ids of the work items linked to those change sets.
     * 
     * @param changeSets List of changes as IChangeSet(s)
     * @return A map from changed item UUIDs to the linked work item ids
     * @throws TeamRepositoryException
     */
    protected final Map<UUID, List<Integer>> getLinkedWorkItemsToChange(List<IChangeSet> changeSets) throws TeamRepositoryException {
        
        enter("getLinkedWorkItemsToChange");//$NON-NLS-1$

        List<IChangeSet> reviewList = new ArrayList<IChangeSet>(changeSets);

        Map<UUID, List<Integer>> changesToItems = new HashMap<UUID, List<Integer>>();

        // Link summaries are requested for every change set in one call.
        IChangeSetLinkSummary[] linkSummaries = fScmService.getChangeSetLinkSummaries((IChangeSet[]) changeSets.toArray(new IChangeSet[changeSets.size()]), null, null);

        for (IChangeSetLinkSummary linkSummary : linkSummaries) {
            // create workitems set
            Set<Integer> workItems = new HashSet<Integer>();
            List<ILinkHandle> linkHandles = linkSummary.getLinks();
            IItem[] links = Utils.getItemsFromRepository(fRepositoryItemService, linkHandles.toArray(new ILinkHandle[linkHandles.size()]), IRepositoryItemService.COMPLETE);
            for (IItem linkItem : links) {
                ILink link = (ILink) linkItem;
                // Only change-set-to-work-item links are considered; other link types are ignored.
                if (link.getLinkTypeId().equals("com.ibm.team.filesystem.workitems.change_set")) { //$NON-NLS-1$
                    if (link.getTargetRef().isItemReference()) {
                        IItemHandle workItemHandle = (IItemHandle) link.getTargetRef().resolve();
                        if (workItemHandle != null) {
                            try {
                                // Only the ID is fetched. A work item that no longer exists is
                                // skipped without failing.
                                IWorkItem workItem = (IWorkItem) fRepositoryItemService.fetchItem(workItemHandle, new String[] { IWorkItem.ID_PROPERTY });
                                if (workItem != null) {
                                    workItems.add(workItem.getId());
                                }
                            } catch (ItemNotFoundException e) {
                                // work item not found. Just keep iterating with no work item
                            }
                        }
                    }
                }
            }

            // Change sets with no linked work item leave their items unmapped.
            if (!workItems.isEmpty()) {
                for (Iterator<IChangeSet> iter = reviewList.iterator(); iter.hasNext();) {
                    IChangeSet cs = iter.next();
                    if (cs.getItemId().equals(linkSummary.getChangeSet().getItemId())) {

                        // maps all changes in change set with the linked work items, and remove from review list
                        List<IChange> changes = cs.changes();
                        for (IChange change : changes) {
                            // Each item gets its own copy of the IDs. A later change set touching
                            // the same item replaces the earlier mapping.
                            changesToItems.put(change.item().getItemId(), new ArrayList<Integer>(workItems));
                        }
                        // A change set is removed once mapped, so later summaries do not rescan
                        // it.
                        iter.remove();
                        break;
                    }
                }
            }
        }

        exit("getLinkedWorkItemsToChange");//$NON-NLS-1$
        return changesToItems;
    }
    
    /**
     * Acquire the last simulation build if it is required; that is, if the previous build
     * was in fact a simulation build.....under certain circumstances.
     * 
     * @param buildResult
     * @return - the most recent simulation build to use.
     * @throws TeamRepositoryException
     */
    public IBuildResult getLatestSimulationBuild(IBuildResult buildResult) throws TeamRepositoryException {

        enter("getLatestSimulationBuild"); //$NON-NLS-1$

        try {
            if (buildResult == null) {
                logger.debug("Cannot compute a simulation build for a null build result"); //$NON-NLS-1$
                return null;
            }
            // search backwards for the previous result from this same build
            // definition and it is prior to this build result
            IBaseBuildResultQueryModel.IBuildResultQueryModel queryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
            IItemQuery itemQuery = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
            IPredicate one = queryModel.buildDefinition()._eq(itemQuery.newItemHandleArg());
            IPredicate two = queryModel.buildStartTime()._lt(itemQuery.newLongArg());
            itemQuery.filter(one._and(two));
            itemQuery.orderByDsc(queryModel.buildStartTime());
            // Each query returns at most the single most recent earlier result. The loop walks
            // backwards one build at a time by moving the start-time bound.
            itemQuery.setResultLimit(1);
            while (true) {
                // get the most recent previous build result, if any
                IItemQueryPage queryPage;
                // On every pass the bound is the start time of the result examined last, because
                // buildResult is reassigned before each new iteration.
                queryPage = fQueryService.queryItems(itemQuery, new Object[] { buildResult.getBuildDefinition(), buildResult.getBuildStartTime() },
                        1);
                IItemHandle[] itemHandles = queryPage.handlesAsArray();
                if (itemHandles.length > 0) { // found one
                    IBuildResult previousResult = (IBuildResult) fRepositoryItemService.fetchItem(itemHandles[0],
                            new String[] { IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS, IBuildResult.PROPERTY_BUILD_DEFINITION, IBuildResult.PROPERTY_BUILD_START_TIME,
                                    IBuildResult.PROPERTY_BUILD_REQUESTS, IBuildResult.PROPERTY_BUILD_STATE });

                    // Check to see if the previous result has a snapshot
                    IBuildResultContribution[] previousContributions = fInternalTeamBuildService.getBuildResultContributions(previousResult,
                            new String[] { "buildSnapshot" }); //$NON-NLS-1$
                    IBaselineSetHandle previousSnapshotHandle = null;
                    if (previousContributions.length > 0) {
                        previousSnapshotHandle = (IBaselineSetHandle) previousContributions[0].getExtendedContribution();
                    }

                    // Only continue with comparison if the previous result has a
                    // snapshot
                    if (previousSnapshotHandle != null) {
                        // check if the previous build result was a simulation
                        // build; if not, keep searching further back
                        Properties propertiesFromOldSnapshot = gatherPropertiesFromBuildResult(previousResult);

                        if (propertiesFromOldSnapshot != null
                                && Boolean.parseBoolean(propertiesFromOldSnapshot.getProperty("team.enterprise.build.ant.simulationMode"))) { //$NON-NLS-1$
                            // previous build result is a simulation build
                            // result
                            switch (previousResult.getState()) {
                            // A completed simulation build, or one in any state not listed below,
                            // is used as is.
                            case COMPLETED:
                            default:
                                // use this simulation build going forward
                                return previousResult;
                            // A canceled or incomplete simulation build is used only if it
                            // published simulationRegistry.xml as an artifact. Otherwise the
                            // search goes further back.
                            case CANCELED:
                            case INCOMPLETE:
                                // see if the simulation registry artifact exists in the build
                                // result and if so use it going forward
                                boolean foundFile = false;
                                previousContributions = fInternalTeamBuildService.getBuildResultContributions(previousResult,
                                        new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });
                                if (previousContributions.length > 0) {
                                    for (IBuildResultContribution contribution : previousContributions) {
                                        String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
                                        if ("simulationRegistry.xml".equals(fileName)) { //$NON-NLS-1$
                                            foundFile = true;
                                            break;
                                        }
                                    }
                                }
                                if (!foundFile) {
                                    // This continue applies to the enclosing while loop, not the
                                    // switch, so the search resumes from this older result.
                                    buildResult = previousResult;
                                    // keep looking in the previous build results
                                    continue;
                                } else {
                                    return previousResult;
                                }
                            }
                        }
                        // A result with a snapshot that was not a simulation build does not stop
                        // the search. The walk continues to older results until none remain.
                        buildResult = previousResult;
                    } else {
                        buildResult = previousResult;
                    }
                } else {
                    // no previous simulation build found
                    break;
                }
            }
        } finally {
            exit("getLatestSimulationBuild"); //$NON-NLS-1$
        }
        // returning null to indicate there was no previous simulation build
        return null;
    }
    
    /**
     * Checks if the component list passed in contains a match for the component handle passed in. If the list is found to contain a match, true is returned,
     * otherwise false is returned.
     * 
     * @param aComponentHandle
     *            The handle we are searching for
     * @param componentHandles
     *            The list of components that we are attempting to find a match in
     * @return True if the list passed in as a parameter contains a match for the component equals, false otherwise.
     */
    protected final boolean isFoundInList(IComponentHandle aComponentHandle, List<IComponentHandle> componentHandles) {

        enter("isFoundInList"); //$NON-NLS-1$

        try {
            // Matching is by item ID only, not by the handle instance.
            for (IComponentHandle componentHandle : componentHandles) {
                if (aComponentHandle.sameItemId(componentHandle)) {
                    return true;
                }
            }
            return false;

        } finally {
            exit("isFoundInList"); //$NON-NLS-1$
        }

    }

    /**
     * Get list of change sets from list of handles
     * 
     * @param handles
     * @return
     * @throws TeamRepositoryException
     */
    protected final List<IChangeSet> getChangeSetFromHandles(List<IChangeSetHandle> handles) throws TeamRepositoryException {

        enter("getChangeSetFromHandles"); //$NON-NLS-1$

        List<IChangeSet> changes = new ArrayList<IChangeSet>();
        // Items that do not fetch as change sets are dropped, so the result can be shorter than
        // the input.
        IItem[] items = fRepositoryItemService.fetchItems(handles.toArray(new IChangeSetHandle[handles.size()]), null);
        for (IItem iItem : items) {
            if (iItem instanceof IChangeSet) {
                IChangeSet cs = (IChangeSet) iItem;
                changes.add(cs);
            }
        }

        exit("getChangeSetFromHandles"); //$NON-NLS-1$
        return changes;
    }

    /**
     * Logs a message whenever a method is entered
     * 
     * @param methodName
     *            the name of the method which is being entered
     */
    protected final void enter(String methodName) {
        // Enter and exit messages share the "PreprocessService" prefix with +/- markers, so calls
        // can be paired in debug logs.
        logger.debug("+PreprocessService." + methodName); //$NON-NLS-1$
    }

    /**
     * Logs a message whenever a method is exited
     * 
     * @param methodName
     *            the name of the method which is being exited
     */
    protected final void exit(String methodName) {
        logger.debug("-PreprocessService." + methodName); //$NON-NLS-1$
    }   
}
