/*
 * Serves REST requests for test configurations: it lists and links asset configurations to a
 * versioned test plan, generates configuration combinations from JSON-encoded environment data,
 * saves new configurations, and bulk-creates test case and test suite execution records.
 * Plan-to-configuration relations are links of type "com.ibm.rqm.planning.environments", created
 * or deleted together with an audit event that names the configuration. Generation runs in three
 * steps: createBuildPolicy and createConfigs parse the request's JSON strings, and the
 * configuration service builds the environments, each of which is wrapped in a DTO with a new
 * UUID. The logger and the group map are set in activate and cleared in deactivate, so requests
 * are only served between those two calls.
 */
package com.ibm.rqm.configuration.service.internal.rest;

import com.ibm.logging.icl.Level;
import com.ibm.rational.test.lm.catalog.common.ISavedConfigurationRestService;
import com.ibm.rational.test.lm.common.MultiUUIDParam;
import com.ibm.rational.test.lm.common.ProjectAreaWrapper;
import com.ibm.rational.test.lm.common.model.AssetConfiguration;
import com.ibm.rational.test.lm.common.model.ChannelHandle;
import com.ibm.rational.test.lm.common.rest.dto.AssetConfigurationDTO;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.configuration.builder.BuildPolicy;
import com.ibm.rqm.configuration.builder.TestConfiguration;
import com.ibm.rqm.configuration.builder.TestConfigurationItem;
import com.ibm.rqm.configuration.builder.TestConfigurationType;
import com.ibm.rqm.configuration.common.service.ITestConfigurationService;
import com.ibm.rqm.configuration.common.service.rest.ITestConfigurationRestService;
import com.ibm.rqm.configuration.common.web.rest.dto.RestFactory;
import com.ibm.rqm.configuration.common.web.rest.dto.TestConfigurationDTO;
import com.ibm.rqm.configuration.common.web.rest.dto.TestConfigurationGroupDTO;
import com.ibm.rqm.configuration.internal.Messages;
import com.ibm.rqm.execution.common.service.rest.ITestSuiteExecutionRecordRestService;
import com.ibm.rqm.execution.common.service.rest.ITestcaseExecutionRecordRestService;
import com.ibm.rqm.history.common.service.IAuditEventService;
import com.ibm.rqm.integration.common.DuplicateResourceException;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.service.ITestPlanService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.common.web.rest.dto.ExecutionEnvironmentDTO;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.internal.registry.LinkTypeRegistry;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Rqm configuration rest service implementation
 */
public class TestConfigurationRestService extends AbstractService implements ITestConfigurationRestService {

    /** characters used to split the platform types */
    public static final String TYPES_SPLITER = "\\|";
    /** characters used to split the device variables */
    public static final String VARIABLES_SPLITER = ",";
    /** the default group name*/
    public static final String DEFAULT_GROUPNAME = "default";
    /** value for empty data */
    public static final String EMPTY_VALUE = "-1";

    /**
     * the map of id to TestConfigurationGroupDTO
     */
    Map<UUID, TestConfigurationGroupDTO> idToConfigurationGroup;

    /**
     * Static, so it is shared by every instance. It is assigned in activate and set to null in
     * deactivate, and each public method traces through it first, so a call made outside that
     * window fails immediately.
     */
    private static ITracer logger;

    /**
     * super.activate runs first, and then the group map and the tracer are created.
     */
    @Override
    public void activate() {
        super.activate();
        // The map is used by postDeleteTestConfiguration, which looks up groups in it by UUID.
        idToConfigurationGroup = new HashMap<UUID, TestConfigurationGroupDTO>();

        logger = RlmTracer.getTracer("com.ibm.rqm.configuration.service");
    }

    /**
     * Clears this class's state before the superclass deactivates, which reverses the order used
     * in activate.
     */
    @Override
    public void deactivate() {
        logger = null;
        idToConfigurationGroup = null;

        super.deactivate();
    }

    protected ITracer getLogger() {
        return logger;
    }

    /**
     * Removes one configuration, found by params.itemId, from the cached group whose UUID is
     * params.groupId. The group must already be in idToConfigurationGroup, because the lookup
     * result is used without a null check. Only the first matching entry is removed and then
     * returned; if no entry matches, the list is left unchanged and null is returned.
     */
    @Override
    public TestConfigurationDTO postDeleteTestConfiguration(ParamsDeleteConfiguration params) throws TeamRepositoryException {
        getLogger().trace(getClass(), "postDeleteTestConfiguration", Util.paramsToString(params)); //$NON-NLS-1$

        // Get our group by its ID
        TestConfigurationGroupDTO group = idToConfigurationGroup.get(UUID.valueOf(params.groupId));

        // Loop through it to find the requested configuration (by its ID)
        List<TestConfigurationDTO> list = group.getConfigurations();
        // The loop uses an index so the match can be removed with list.remove(i). It returns right
        // after the removal, so the shifted indices are never read.
        for (int i = 0; i < list.size(); i++) {
            TestConfigurationDTO config = list.get(i);

            // The match is case-insensitive, so an item id given in upper case still matches a
            // stored lower-case UUID string.
            if (config.getId().getUuidValue().equalsIgnoreCase(params.itemId)) {
                // Found it! Remove it from the list
                list.remove(i);

                getLogger().trace(getClass(), "postDeleteTestConfiguration", Util.paramsToString(params)); //$NON-NLS-1$
                return config;
            }
        }

        // Couldn't find it
        getLogger().trace(getClass(), "postDeleteTestConfiguration", Util.paramsToString(params)); //$NON-NLS-1$
        return null;
    }

    /**
     * Returns asset configurations with their details in one of two ways. If a test plan UUID is
     * given, it returns the configurations linked from that plan, optionally filtered by channel.
     * Otherwise it returns every configuration of the process area, and the channel id is passed
     * through to the saved-configuration service. The FINEST check avoids building the parameter
     * string when that trace level is off.
     */
    @Override
    public AssetConfigurationDTO[] getConfigurations(ParamsGetConfiguration params) throws TeamRepositoryException {
        getLogger().traceEntry(getClass(), "getConfigurations"); //$NON-NLS-1$
        if (getLogger().isEnabled(Level.FINEST)) {
            getLogger().trace(getClass(), "getConfigurations", Util.paramsToString(params)); //$NON-NLS-1$
        }

        // Get the configuration service we'll be using from the LM common project
        ISavedConfigurationRestService configSvc = (ISavedConfigurationRestService) getService(ISavedConfigurationRestService.class);

        List<AssetConfigurationDTO> results = new ArrayList<AssetConfigurationDTO>();

        // The value EMPTY_VALUE ("-1") counts as no plan, so a request with testsPlanUUID "-1"
        // falls through to the process-area branch.
        if (RestUtils.isParameterSet(params.testsPlanUUID) && !params.testsPlanUUID.equals(EMPTY_VALUE)) {
            // Plan ID overrides process area ID

            // Get the VTP handle
            IVersionedTestPlanHandle handle =
                (IVersionedTestPlanHandle) IVersionedTestPlan.ITEM_TYPE.createItemHandle(UUID.valueOf(params.testsPlanUUID), null);

            // Now get the link service library services
            ILinkService linkService = (ILinkService) getService(ILinkService.class);
            // The link service library supplies both the reference factory and the link query that
            // follow.
            ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);

            IReference src = linkServiceLibrary.referenceFactory().createReferenceToItem(handle);
            // Looks up links whose source is the plan, restricted to the environments link type.
            ILinkQueryPage resultPage = linkServiceLibrary.findLinksBySource("com.ibm.rqm.planning.environments", src); //$NON-NLS-1$

            // getAllLinksFromHereOn gathers the remaining pages, so links past the first page are
            // included. The result is then filtered again by the same link type id.
            Collection<ILink> links = resultPage.getAllLinksFromHereOn().getLinksById("com.ibm.rqm.planning.environments"); //$NON-NLS-1$

            // Pull out the IDs for the loop
            List<UUID> configUUIDs = new ArrayList<UUID>();
            IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);

            for (ILink link : links) {
                // The target reference resolves to the handle of the linked asset configuration.
                IItemHandle resolved = (IItemHandle) link.getTargetRef().resolve();

                // Checking the channel needs the full item, so each linked configuration is
                // fetched here. Without a channel filter, no fetch is needed and every link target
                // is kept.
                if (RestUtils.isParameterSet(params.channelUUID)) {
                    AssetConfiguration config = (AssetConfiguration) rSvc.fetchItem(resolved, null);

                    List<ChannelHandle> channels = config.getChannels();
                    for (ChannelHandle channel : channels) {
                        // The UUIDs are compared as exact strings, unlike the case-insensitive
                        // match in postDeleteTestConfiguration. The break ensures that a
                        // configuration listing the channel more than once is added only once.
                        if (channel.getItemId().getUuidValue().equals(params.channelUUID)) {
                            configUUIDs.add(resolved.getItemId());
                            break;
                        }
                    }
                } else {
                    configUUIDs.add(resolved.getItemId());
                }
            }

            // Create a multi-param and fetch them
            MultiUUIDParam uuidParam = new MultiUUIDParam();
            // If there are no links, or the channel filter removes every match, an empty UUID
            // array is passed on.
            uuidParam.uuid = configUUIDs.toArray(new UUID[configUUIDs.size()]);

            AssetConfigurationDTO[] configDTOs = configSvc.postConfigurationsWithDetails(uuidParam);
            // If the service returns null or an empty array, nothing is added, and the method
            // returns an empty array.
            if (configDTOs != null && configDTOs.length > 0) {
                results.addAll(Arrays.asList(configDTOs));
            }
        } else {
            // Grab any/all associated with the process area

            ProjectAreaWrapper projectAreaWrapper = new ProjectAreaWrapper();
            // processArea must be a valid UUID string; UUID.valueOf parses it.
            projectAreaWrapper.projectAreaItemId = UUID.valueOf(params.processArea);
            projectAreaWrapper.channelId = params.channelUUID;

            AssetConfigurationDTO[] configurationDTOs = configSvc.getAllWithDetails(projectAreaWrapper);
            results.addAll(Arrays.asList(configurationDTOs));
        }

        getLogger().traceExit(getClass(), "getConfigurations"); //$NON-NLS-1$
        // The DTOs are returned in the order the service produced them.
        return results.toArray(new AssetConfigurationDTO[results.size()]);
    }

    /**
     * Applies link changes to the test plan given by testsPlanUUID. For each UUID in
     * addedConfigurations it creates an auditable environments link and records an "added" audit
     * event. For each UUID in deletedConfigurations it deletes the matching environments links and
     * records a "removed" audit event per deleted link. Additions are handled before deletions, so
     * a UUID in both lists ends up unlinked.
     */
    @Override
    public void postConfigurations(ParamsPostConfiguration params) throws TeamRepositoryException {
        getLogger().trace(getClass(), "postConfigurations", Util.paramsToString(params)); //$NON-NLS-1$

        // Get the VTP
        IVersionedTestPlanHandle handle =
            (IVersionedTestPlanHandle) IVersionedTestPlan.ITEM_TYPE.createItemHandle(UUID.valueOf(params.testsPlanUUID), null);

        // The target item type comes from the link type's target endpoint, so handles built from
        // bare UUIDs get the item type that the link expects.
        ILinkType linkType = LinkTypeRegistry.INSTANCE.getLinkType("com.ibm.rqm.planning.environments"); //$NON-NLS-1$
        // The same itemType is used to build the handles for both the added and the deleted
        // configurations.
        ItemType itemType = (ItemType) linkType.getTargetEndPointDescriptor().getReferencedItemType();

        ITestPlanService testPlanService = (ITestPlanService) getService(ITestPlanService.class);

        // Create the links for any added configurations
        if (RestUtils.isParameterSet(params.addedConfigurations)) {
            for (String uuid : params.addedConfigurations) {
                // Each entry must be a valid UUID string, otherwise UUID.valueOf fails before any
                // link is created for it. Links created for earlier entries remain in place.
                IItemHandle target = ItemUtil.createItemHandle(itemType, UUID.valueOf(uuid), null);

                // add link
                testPlanService.createAuditableLink("com.ibm.rqm.planning.environments", handle, target); //$NON-NLS-1$

                // get asset configuration LPA to show the name of added asset configuration
                IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
                // The full item is fetched only to read its "name" property for the audit message.
                IItem item = service.fetchItem(target, IRepositoryItemService.COMPLETE);
                String name = (String) ((Item) item).getPropertyValue("name"); //$NON-NLS-1$
                // The name fills the localized "Asset_Configuration_added" message.
                String message = Messages.getString("Asset_Configuration_added", new Object[] { name }); //$NON-NLS-1$

                // create "added" audit event
                IAuditEventService auditService = (IAuditEventService) getService(IAuditEventService.class);

                // The event is recorded against the plan handle, not the configuration, so it
                // appears in the plan's history.
                auditService.createEvent(handle, message);
            }
        }

        // Delete the links for any removed configurations
        if (RestUtils.isParameterSet(params.deletedConfigurations)) {
            // Need the link service and the library
            ILinkService linkService = (ILinkService) getService(ILinkService.class);
            ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);

            // For each removed UUID, the links are looked up by their target reference.
            for (String uuid : params.deletedConfigurations) {
                IItemHandle target = ItemUtil.createItemHandle(itemType, UUID.valueOf(uuid), null);

                // Create our reference we'll use to find all links with the assert configuration as a target
                IReference targetRef = linkServiceLibrary.referenceFactory().createReferenceToItem(target);

                // Get the list of matching links
                ILink[] result = (ILink[]) ((ILinkService) getService(ILinkService.class)).findAuditableLinksByNamesByTarget(
                        new String[] { "com.ibm.rqm.planning.environments" }, //$NON-NLS-1$
                        targetRef);

                // Remove all of 'em
                for (int j = 0; j < result.length; j++) {
                    // Each deleted link gets its own fetch and audit event, so two matching links
                    // produce two "removed" events.
                    linkServiceLibrary.deleteLink(result[j]);

                    // get asset configuration LPA to show the name of removed asset configuration
                    IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
                    // The configuration item is fetched again after the link is deleted, so this
                    // depends on the item itself still existing.
                    IItem item = service.fetchItem(target, IRepositoryItemService.COMPLETE);
                    String name = (String) ((Item) item).getPropertyValue("name"); //$NON-NLS-1$
                    String message = Messages.getString("Asset_Configuration_removed", new Object[] { name }); //$NON-NLS-1$

                    // create "removed" audit event
                    IAuditEventService auditService = (IAuditEventService) getService(IAuditEventService.class);

                    auditService.createEvent(handle, message);
                }
            }
        }

        // Nothing to return
        getLogger().trace(getClass(), "postConfigurations", Util.paramsToString(params)); //$NON-NLS-1$
    }

    /**
     * Builds configuration combinations without saving them. The build policy and the per-type
     * candidate values are parsed from the request's JSON strings, buildConfigurations produces
     * the environments, and each environment is wrapped in a new TestConfigurationDTO inside one
     * new group. The group is returned to the caller.
     */
    @Override
    public TestConfigurationGroupDTO postGenerateTestConfigurations(ParamsPostGenerateTestConfigurations params)
            throws TeamRepositoryException {
        getLogger().trace(getClass(), "postGenerateTestConfigurations", Util.paramsToString(params)); //$NON-NLS-1$

        // This service is not used later in the method.
        IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);

        TestConfigurationGroupDTO group = RestFactory.eINSTANCE.createTestConfigurationGroupDTO();

        ITestConfigurationService configService = (ITestConfigurationService) getService(ITestConfigurationService.class);

        // Parse or format errors in the policy inputs come out of createBuildPolicy as
        // TeamRepositoryException. JSON read errors in createConfigs are only traced.
        BuildPolicy policy = createBuildPolicy(params);
        Map<TestConfigurationType, List<TestConfigurationItem>> configs = createConfigs(params);

        List<ExecutionEnvironmentDTO> ewiConfigurations = configService.buildConfigurations(configs, policy);

        for (ExecutionEnvironmentDTO config : ewiConfigurations) {
            TestConfigurationDTO configDTO = RestFactory.eINSTANCE.createTestConfigurationDTO();

            // A random UUID is generated per DTO, so generating twice from the same input gives
            // different ids.
            configDTO.setId(UUID.generate());
            configDTO.setExecutionEnvironment(config);

            group.getConfigurations().add(configDTO);
        }

        getLogger().trace(getClass(), "postGenerateTestConfigurations", Util.paramsToString(params)); //$NON-NLS-1$
        return group;
    }

    /**
     * Saves one configuration per entry of newConfigurations and returns the created DTOs in the
     * same order. newConfigurationNames is a parallel array that must be at least as long as
     * newConfigurations. All configurations are placed in the single process area given by
     * processArea.
     */
    @Override
    public AssetConfigurationDTO[] postCreateConfigurations(ParamsNewConfigurations params) throws TeamRepositoryException {
        getLogger().trace(getClass(), "postCreateConfigurations", Util.paramsToString(params)); //$NON-NLS-1$

        ISavedConfigurationRestService service = (ISavedConfigurationRestService) getService(ISavedConfigurationRestService.class);

        List<AssetConfigurationDTO> configDTOList = new ArrayList<AssetConfigurationDTO>();
        for (int i = 0; i < params.newConfigurations.length; i++) {
            ISavedConfigurationRestService.SavedConfigurationParameters configParams =
                new ISavedConfigurationRestService.SavedConfigurationParameters();
            configParams.configuration = params.newConfigurations[i];
            configParams.name = params.newConfigurationNames[i];
            configParams.projectAreaItemId = UUID.valueOf(params.processArea);

            // Configurations are saved one at a time. An exception from a later entry ends the
            // method after the earlier ones have already been saved.
            configDTOList.add(service.postCreateConfiguration(configParams));
        }

        getLogger().trace(getClass(), "postCreateConfigurations", Util.paramsToString(params)); //$NON-NLS-1$
        return configDTOList.toArray(new AssetConfigurationDTO[configDTOList.size()]);
    }

    /**
     * Creates one test case execution record per usable entry of tcIds and returns how many were
     * created. The other per-entry arrays (configs, owners, weights, priorities, estimates,
     * custAttribs, phaseIds, defScriptIds) are indexed in parallel with tcIds and must be at least
     * as long. Example: tcIds ["a","-1","b"] results in two service calls and a return value of at
     * most 2.
     */
    @Override
    public int postCreateExecutionWorkitems(ParamsNewExecutionWorkitems params) throws TeamRepositoryException {
        getLogger().trace(getClass(), "postCreateExecutionWorkitems", Util.paramsToString(params)); //$NON-NLS-1$

        int count = 0;

        ITestcaseExecutionRecordRestService service =
            (ITestcaseExecutionRecordRestService) getService(ITestcaseExecutionRecordRestService.class);
        for (int i = 0; i < params.tcIds.length; i++) {

            // Entries that are null or "-1" are skipped without reading any of the parallel arrays
            // at that index.
            if (params.tcIds[i] != null && !EMPTY_VALUE.equals(params.tcIds[i])) {

                ITestcaseExecutionRecordRestService.ParametersPostExecWorkItem parametersPostExecWorkItem =
                    new ITestcaseExecutionRecordRestService.ParametersPostExecWorkItem();
                // In configs, phaseIds and defScriptIds, the value "-1" becomes null, meaning
                // none.
                parametersPostExecWorkItem.testConfig = params.configs[i].equals(EMPTY_VALUE) ? null : params.configs[i];
                parametersPostExecWorkItem.testCase = params.tcIds[i];
                // Names are used only if the names array has exactly as many entries as tcIds;
                // otherwise every record gets a null name.
                parametersPostExecWorkItem.name = (params.names != null && params.names.length == params.tcIds.length) ? params.names[i]
                    : null;
                // These two flags ask the service for a new record with a unique name rather than
                // reuse of an existing one.
                parametersPostExecWorkItem.buildUniqueName = true;
                parametersPostExecWorkItem.newExecutionWorkItem = true;

                parametersPostExecWorkItem.owner = params.owners[i];
                parametersPostExecWorkItem.weight = params.weights[i];
                parametersPostExecWorkItem.executionPriority = params.priorities[i];
                parametersPostExecWorkItem.estimate = params.estimates[i];
                parametersPostExecWorkItem.projectArea = params.projectArea;
                // The team area is set only if the array and its entry at index i are both
                // present; otherwise the field keeps its default.
                if (RestUtils.isParameterSet(params.tArea) && RestUtils.isParameterSet(params.tArea[i])) {
                    parametersPostExecWorkItem.teamArea = params.tArea[i];
                }

                parametersPostExecWorkItem.customAttributesJson = params.custAttribs[i];
                parametersPostExecWorkItem.testPhase = params.phaseIds[i].equals(EMPTY_VALUE) ? null : params.phaseIds[i];
                parametersPostExecWorkItem.testPlanItemId = params.vTpId;

                // Set the script, if any specified
                parametersPostExecWorkItem.defaultScript = params.defScriptIds[i].equals(EMPTY_VALUE) ? null : params.defScriptIds[i];
                // A categories array shorter than tcIds gives null categories for the entries past
                // its end, instead of failing on the index.
                if (RestUtils.isParameterSet(params.categories)) {
                    parametersPostExecWorkItem.categories = params.categories.length > i ? params.categories[i] : null;
                }

                if (RestUtils.isParameterSet(params.sortableCategories)) {
                    parametersPostExecWorkItem.sortableCategories = params.sortableCategories.length > i ? params.sortableCategories[i]
                        : null;
                }

                // The record is only created here; isExecution stays false.
                parametersPostExecWorkItem.isExecution = false;
                try {
                    // Only a non-null result is counted. A DuplicateResourceException skips the
                    // entry, and any other exception ends the whole batch.
                    if (service.postWorkItemEx(parametersPostExecWorkItem) != null) {
                        count++;
                    }
                } catch (DuplicateResourceException e) {
                    // duplicates are skipped and not counted
                }
            }
        }

        getLogger().trace(getClass(), "postCreateExecutionWorkitems", Util.paramsToString(params)); //$NON-NLS-1$
        return count;
    }

    /**
     * Parses the REST call parameters and produces a build policy
     * 
     * @param params
     *            the build parameters
     * @return the build policy
     * @throws TeamRepositoryException
     */
    private BuildPolicy createBuildPolicy(ParamsPostGenerateTestConfigurations params) throws TeamRepositoryException {
        // Builds the BuildPolicy from the request. A NumberFormatException or IOException is
        // traced and rethrown as a TeamRepositoryException that keeps only the message. Includes,
        // excludes and weights are set only if their parameters are non-null.
        getLogger().trace(getClass(), "createBuildPolicy", Util.paramsToString(params)); //$NON-NLS-1$

        BuildPolicy policy = new BuildPolicy();
        try {
            // maximum interaction level
            int interactionLevel = Integer.parseInt(params.interactionLevel);
            // An interaction level of -1 means the number of environment types. Example: with
            // executionEnvTypes ["OS","Browser","DB"], the value "-1" becomes 3.
            if (interactionLevel == -1) {
                String jsonArrV = params.executionEnvTypes;
                interactionLevel = JSONArray.parse(new StringReader(jsonArrV)).toArray().length;
            }
            policy.setInteractionLevel(interactionLevel);
            // random select test case
            policy.setRandomSelectTestCase(params.isRandomSelectCase);

            // configurations to include
            if (params.includes != null) {
                // Includes use the same type order as executionEnvTypes: element j of each inner
                // array is read as the value for type j.
                List<TestConfiguration> includes = getAdvancedProperties(params.executionEnvTypes, params.includes);
                policy.setIncludes(includes);
            }

            // configurations to exclude
            if (params.excludes != null) {
                List<TestConfiguration> excludes = getAdvancedProperties(params.executionEnvTypes, params.excludes);
                policy.setExcludes(excludes);
            }

            // the execution weight
            if (params.weightsJsonString != null) {
                // Weights are keyed by type name; see parserWeightParameter.
                policy.setWeights(parserWeightParameter(params.executionEnvTypes, params.weightsJsonString));
            }
        } catch (NumberFormatException e) {
            getLogger().trace(getClass(), "createBuildPolicy", e.getMessage(), e); //$NON-NLS-1$
            throw new TeamRepositoryException(e.getMessage());
        } catch (IOException e) {
            getLogger().trace(getClass(), "createBuildPolicy", e.getMessage(), e); //$NON-NLS-1$
            throw new TeamRepositoryException(e.getMessage());
        }

        getLogger().trace(getClass(), "createBuildPolicy", Util.paramsToString(params)); //$NON-NLS-1$
        return policy;
    }

    /**
     * Keeps the type-weight relational of the entry weights
     * 
     * @param pattern
     *            the types as a JSON array
     * @param weights
     *            the weights per type as a JSON array of arrays
     * 
     * @return the parameter parsed result
     */
    private Map<String, List<Integer>> parserWeightParameter(String pattern, String weights) {
        // Pairs the i-th weight array with the i-th type name. Example: pattern ["OS","DB"] and
        // weights [[1,2],[3]] give {OS:[1,2], DB:[3]}. A parse IOException is traced, and the map
        // is returned as far as it was filled.
        getLogger().trace(getClass(), "parserWeightParameter", Util.paramsToString(pattern, weights)); //$NON-NLS-1$

        Map<String, List<Integer>> retMap = new HashMap<String, List<Integer>>();

        try {
            Object[] types = JSONArray.parse(new StringReader(pattern)).toArray();
            Object[] values = JSONArray.parse(new StringReader(weights)).toArray();

            for (int i = 0; i < values.length; i++) {
                JSONArray value = (JSONArray) values[i];
                ArrayList<Integer> weight = new ArrayList<Integer>();
                for (int j = 0; j < value.toArray().length; j++) {
                    // The JSON parser returns whole numbers as Long; they are narrowed to int
                    // here.
                    weight.add((int) ((Long) value.get(j)).intValue());
                }
                // Types are keyed by their string form, so a type name that repeats overwrites the
                // earlier weights.
                retMap.put(types[i].toString(), weight);
            }
        } catch (IOException e) {
            getLogger().trace(getClass(), "parserWeightParameter", e.getMessage(), e); //$NON-NLS-1$
        }

        getLogger().trace(getClass(), "parserWeightParameter", Util.paramsToString(pattern, weights)); //$NON-NLS-1$
        return retMap;
    }

    /**
     * Map included/excluded values to TestConfiguration objects
     * 
     * @param pattern
     *            the types as a JSON array
     * @param values
     *            the configurations as a JSON array of arrays
     * 
     * @return the TestConfiguration list
     */
    private List<TestConfiguration> getAdvancedProperties(String pattern, String values) {
        // Turns each inner JSON array into one TestConfiguration, pairing element j with type j.
        // An element is either a plain string or an object whose "value" field holds the string.
        // Example: types ["OS","Browser"] and values [["Linux",{"value":"Firefox"}]] give one
        // configuration with the items (OS, Linux) and (Browser, Firefox). A parse IOException is
        // traced, and the list collected so far is returned.
        getLogger().trace(getClass(), "getAdvancedProperties", Util.paramsToString(pattern, values)); //$NON-NLS-1$

        List<TestConfiguration> retList = new ArrayList<TestConfiguration>();

        try {
            Object[] types = JSONArray.parse(new StringReader(pattern)).toArray();
            Object[] items = JSONArray.parse(new StringReader(values)).toArray();

            for (int i = 0; i < items.length; i++) {
                JSONArray item = (JSONArray) items[i];
                TestConfiguration config = new TestConfiguration();
                for (int j = 0; j < item.toArray().length; j++) {
                    String value;
                    Object object = item.get(j);
                    if (object instanceof String) {
                        value = (String) object;
                    } else {
                        JSONObject jsonObj = (JSONObject) object;
                        value = (String) jsonObj.get("value"); //$NON-NLS-1$
                    }
                    // The type comes from the position in the inner array, so the values must
                    // follow the same order as executionEnvTypes.
                    TestConfigurationItem configItem = new TestConfigurationItem(types[j].toString(), value);
                    config.addConfigurationItem(configItem);

                }
                retList.add(config);
            }
        } catch (IOException e) {
            getLogger().trace(getClass(), "getAdvancedProperties", e.getMessage(), e); //$NON-NLS-1$
        }

        getLogger().trace(getClass(), "getAdvancedProperties", Util.paramsToString(pattern, values)); //$NON-NLS-1$
        return retList;
    }

    /**
     * Maps each execution environment type to its candidate values
     * 
     * @param params
     *            the build parameters
     * @return the candidate items per type
     * @throws TeamRepositoryException
     */
    private Map<TestConfigurationType, List<TestConfigurationItem>> createConfigs(ParamsPostGenerateTestConfigurations params)
            throws TeamRepositoryException {
        // Maps each environment type to its candidate values. resourceInfomation is a JSON array
        // of arrays in parallel with executionEnvTypes, and it must have at least as many entries.
        // Example: types ["OS"] and resourceInfomation [["Linux",{"value":"Windows"}]] give OS →
        // [(OS, Linux), (OS, Windows)]. A parse IOException is traced, and the partly filled map
        // is returned.
        getLogger().trace(getClass(), "createConfigs", Util.paramsToString(params)); //$NON-NLS-1$

        // A TreeMap without a comparator requires TestConfigurationType to be Comparable. Entries
        // are ordered by that comparison, not by input order, and keys that compare equal replace
        // each other.
        Map<TestConfigurationType, List<TestConfigurationItem>> configs = new TreeMap<TestConfigurationType, List<TestConfigurationItem>>();

        try {
            JSONArray typesJSON = JSONArray.parse(new StringReader(params.executionEnvTypes));
            Object[] types = typesJSON.toArray();
            JSONArray jsonArray = JSONArray.parse(new StringReader(params.resourceInfomation));
            Object[] values = jsonArray.toArray();

            for (int i = 0; i < types.length; i++) {
                JSONArray value = (JSONArray) values[i];
                List<TestConfigurationItem> items = new ArrayList<TestConfigurationItem>();
                // The type is built from the raw JSON element, while the items use its string
                // form.
                TestConfigurationType type = new TestConfigurationType(types[i]);
                for (int j = 0; j < value.toArray().length; j++) {
                    String objValue;
                    Object object = value.get(j);
                    if (object instanceof String) {
                        objValue = (String) object;
                    } else {
                        JSONObject jsonObj = (JSONObject) object;
                        objValue = (String) jsonObj.get("value"); //$NON-NLS-1$
                    }
                    TestConfigurationItem item = new TestConfigurationItem(types[i].toString(), objValue);
                    items.add(item);
                }
                // If a type has an empty candidate array, it is still added with an empty list.
                configs.put(type, items);
            }
        } catch (IOException e) {
            getLogger().trace(getClass(), "createConfigs", e.getMessage(), e); //$NON-NLS-1$
        }

        getLogger().trace(getClass(), "createConfigs", Util.paramsToString(params)); //$NON-NLS-1$
        return configs;
    }

    /**
     * Creates one test suite execution record per entry of tSuiteIds and returns how many were
     * created. Unlike postCreateExecutionWorkitems, no entry is skipped. The parallel arrays,
     * including tArea, must be non-null and at least as long as tSuiteIds. A
     * DuplicateResourceException skips an entry without counting it, and any other exception ends
     * the batch.
     */
    @Override
    public int postCreateSuiteExecutionRecords(ParamsNewSuiteExecutionRecords params) throws TeamRepositoryException {
        getLogger().trace(getClass(), "postCreateSuiteExecutionRecords", Util.paramsToString(params)); //$NON-NLS-1$

        int count = 0;

        ITestSuiteExecutionRecordRestService service =
            (ITestSuiteExecutionRecordRestService) getService(ITestSuiteExecutionRecordRestService.class);

        // The plan id is parsed once, outside the loop, and is shared by every record. If vTpId is
        // not set, the records get no plan.
        UUID testPlanItemId = com.ibm.rqm.common.service.util.RestUtils.isParameterSet(params.vTpId) ? UUID.valueOf(params.vTpId) : null;

        for (int i = 0; i < params.tSuiteIds.length; i++) {

            ITestSuiteExecutionRecordRestService.ParametersPostTSER parametersPostExecWorkItem =
                new ITestSuiteExecutionRecordRestService.ParametersPostTSER();
            // A configuration of "-1" becomes null; any other value must be a valid UUID string.
            parametersPostExecWorkItem.configurationItemId = params.configs[i].equals(EMPTY_VALUE) ? null
                : UUID.valueOf(params.configs[i]);
            parametersPostExecWorkItem.suiteVersionableItemId = UUID.valueOf(params.tSuiteIds[i]);
            // As with test cases, names are used only if the names array has exactly one entry per
            // suite.
            parametersPostExecWorkItem.name = (params.names != null && params.names.length == params.tSuiteIds.length) ? params.names[i]
                : null;

            parametersPostExecWorkItem.newTestExecutionSuite = true;

            // An owner of "unassigned" becomes null, meaning no owner.
            parametersPostExecWorkItem.owner = params.owners[i].equals("unassigned") ? null : params.owners[i]; //$NON-NLS-1$
            parametersPostExecWorkItem.weight = params.weights[i];
            parametersPostExecWorkItem.executionPriority = params.priorities[i];
            parametersPostExecWorkItem.estimate = params.estimates[i];

            parametersPostExecWorkItem.testPhaseItemId = params.phaseIds[i].equals(EMPTY_VALUE) ? null : params.phaseIds[i];
            parametersPostExecWorkItem.versionedTestPlanItemId = testPlanItemId;
            parametersPostExecWorkItem.projectArea = params.projectArea;
            // Unlike the test case path, tArea itself is indexed without checking it first, so the
            // array must be present.
            parametersPostExecWorkItem.teamArea = RestUtils.isParameterSet(params.tArea[i]) ? params.tArea[i] : null;
            parametersPostExecWorkItem.customAttributesJson = params.custAttribs[i];

            if (RestUtils.isParameterSet(params.categories)) {
                parametersPostExecWorkItem.categories = params.categories.length > i ? params.categories[i] : null;
            }

            if (RestUtils.isParameterSet(params.sortableCategories)) {
                parametersPostExecWorkItem.sortableCategories = params.sortableCategories.length > i ? params.sortableCategories[i]
                    : null;
            }

            parametersPostExecWorkItem.isExecution = false;
            try {
                // Only a non-null result counts toward the returned total.
                if (service.postTestSuiteExecutionRecordEx(parametersPostExecWorkItem) != null) {
                    count++;
                }
            } catch (DuplicateResourceException e) {
                // duplicates are skipped and not counted
            }
        }

        getLogger().trace(getClass(), "postCreateSuiteExecutionRecords", Util.paramsToString(params)); //$NON-NLS-1$
        return count;
    }
}
