/*
 * After a promotion, decides from the process configuration whether to request a build of the
 * promotion definition's target build definition, and requests it. It picks the buildDefinition
 * element whose uuid matches the promotion build definition and falls back to the element with a
 * default attribute. It then reads that element's runBuild and useSubset children. With useSubset
 * on, it creates a buildable subset from the operation's work items and requests the target build
 * with the subset's label as a property. If the subset has no files, or useSubset is off, it
 * requests a plain build of the target definition.
 */
package com.ibm.team.enterprise.internal.process.participants;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequestParams;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetServiceAPI;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.common.common.process.IAdditionalProcessDataParameter;
import com.ibm.team.enterprise.promotion.common.build.PromotionBuildPropertyFactory;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class RunTargetBuildParticipant extends AbstractPromotionParticipant {

    @Override
    protected void execute(AdvisableOperation operation, IProcessConfigurationElement config, IParticipantInfoCollector collector, 
                    IAdditionalProcessDataParameter parameter, IProgressMonitor monitor) throws TeamRepositoryException {
        
        String buildUUID = parameter.getBuildDefinition().getItemId().getUuidValue();
        
        // Only the first child of the participant configuration is read; it is expected to hold
        // the per-build-definition elements.
        IProcessConfigurationElement participantConfig = config.getChildren()[0];
        IProcessConfigurationElement[] buildDefinitionElements = participantConfig.getChildren();
        IProcessConfigurationElement buildDefinitionConfig = getConfiguration(buildUUID, buildDefinitionElements);
        if (buildDefinitionConfig == null) {
            // The result can still be null when no default element exists; isRunBuildEnabled
            // treats null as disabled, so no build is requested.
            buildDefinitionConfig = getDefaultConfiguration(buildDefinitionElements);
        }
        
        if (!isRunBuildEnabled(buildDefinitionConfig)) {
            return;
        }
        
        // The lookup is keyed by the promotion build definition's UUID and yields null when that
        // definition cannot be fetched.
        IBuildDefinition targetBuildDef = getTargetBuildDefinition(buildUUID);
        if (targetBuildDef == null) {
            return;
        }

        // Check if useSubset option is enabled or not
        if (isUseSubsetEnabled(buildDefinitionConfig)) {
            IWorkItemHandle[] workItems = parameter.getWorkItems();
            // A false result means the subset held no buildable files, so control falls through to
            // an ordinary build request and the target still runs.
            if (runTargetBuildWithSubset(targetBuildDef, workItems)) {
                return;
            }
        }
        
        runTargetBuild(targetBuildDef);
    }
    
    /**
     * Requests a non-personal build of the target with its stored properties unchanged. Duplicates
     * are allowed, so an already queued request for the same definition does not stop this one.
     */
    private void runTargetBuild(IBuildDefinition targetBuildDef) throws TeamRepositoryException {
        
        IBuildRequestParams buildRequest = BuildItemFactory.createBuildRequestParams();
        buildRequest.setBuildDefinition(targetBuildDef);
        buildRequest.setAllowDuplicateRequests(true);
        buildRequest.setPersonalBuild(false);
        
        ITeamBuildRequestService buildRequestService = (ITeamBuildRequestService) getService(ITeamBuildRequestService.class);
        buildRequestService.requestBuild2(buildRequest);
    }

    private boolean runTargetBuildWithSubset(IBuildDefinition targetBuildDef, IWorkItemHandle[] workItems) throws TeamRepositoryException {
        IBuildableSubsetServiceAPI subsetService = (IBuildableSubsetServiceAPI) getService(IBuildableSubsetServiceAPI.class);
        
        String name = getUniqueName();
        // The random name from getUniqueName gives each promotion its own subset, built from the
        // given work items for the target definition.
        IBuildableSubset2 subset = subsetService.createBuildableSubsetFromWorkItems(name, null, null, targetBuildDef, workItems, false, false);
        
        // An empty subset is not passed to the build; returning false tells execute to request a
        // plain build instead.
        if (subset.getBuildableFileDescs().isEmpty()) {
            return false;
        }

        List<IBuildProperty> buildProps = targetBuildDef.getProperties();
        IBuildProperty subsetProp = BuildItemFactory.createBuildProperty();
        subsetProp.setName("team.enterprise.build.ant.buildableSubset");
        subsetProp.setValue(subset.getLabel());

        IBuildProperty subsetIsTempProp = BuildItemFactory.createBuildProperty();
        subsetIsTempProp.setName("isSubsetTemporary");
        subsetIsTempProp.setValue("true");

        // The request carries copies of all target definition properties plus the subset label and
        // a flag marking the subset as temporary, all added as new or modified build properties.
        List<IBuildProperty> newBuildProps = new ArrayList(buildProps);
        newBuildProps.add(subsetProp);
        newBuildProps.add(subsetIsTempProp);

        IBuildRequestParams buildRequest = BuildItemFactory.createBuildRequestParams();
        buildRequest.setBuildDefinition(targetBuildDef);
        buildRequest.getNewOrModifiedBuildProperties().addAll(newBuildProps);
        buildRequest.setAllowDuplicateRequests(true);
        buildRequest.setPersonalBuild(false);
        
        ITeamBuildRequestService buildRequestService = (ITeamBuildRequestService) getService(ITeamBuildRequestService.class);
        buildRequestService.requestBuild2(buildRequest);

        return true;
    }
    
    /**
     * Uses the string form of a freshly generated repository UUID, so repeated calls give
     * different names.
     */
    private String getUniqueName() {
        return UUID.generate().getUuidValue();
    }
    
    private IBuildDefinition getTargetBuildDefinition(String promotionBuildUUID) throws TeamRepositoryException {
        IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IBuildDefinitionHandle promotionDefinitionHandle = 
                        (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(promotionBuildUUID), null);
        // Both configuration elements and properties are fetched, because the promotion settings
        // below are resolved from them.
        IBuildDefinition promotionBuildDefinition = (IBuildDefinition) repositoryItemService.fetchItem(promotionDefinitionHandle, 
                        new String[] { IBuildDefinition.PROPERTY_CONFIGURATION_ELEMENTS, IBuildDefinition.PROPERTY_PROPERTIES});
        if (promotionBuildDefinition != null) {
            // Get ID of Promotion Build element 
            String elementId = PromotionBuildPropertyFactory.getInstance().resolvePropertyId("com.ibm.team.enterprise.promotion.build", promotionBuildDefinition);
            // The target definition's UUID is stored as a property value under the promotion build
            // configuration element whose id was resolved just above.
            String targetDefinitionUUID = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue("team.enterprise.promotion.targetDefinition", elementId, promotionBuildDefinition);
            IBuildDefinitionHandle targetDefinitionHandle = 
                            (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(targetDefinitionUUID), null);
            // Only the properties of the target are fetched, which is what
            // runTargetBuildWithSubset copies into its request.
            return (IBuildDefinition) repositoryItemService.fetchItem(targetDefinitionHandle, new String[] { IBuildDefinition.PROPERTY_PROPERTIES});
        }
        return null;
    }
    
    /**
     * Returns the first element named buildDefinition that has a default attribute, whatever that
     * attribute's value; an element with default="false" still counts as the default.
     */
    private IProcessConfigurationElement getDefaultConfiguration(IProcessConfigurationElement[] buildDefinitionElements) {
        for (IProcessConfigurationElement buildDefinitionElement : buildDefinitionElements) {
            String attribute = buildDefinitionElement.getAttribute("default");
            if (attribute != null) {
                if (buildDefinitionElement.getName().equals("buildDefinition")) {
                    return buildDefinitionElement;
                }
            }
        }
        return null;
    }
    
    /**
     * Elements that carry a default attribute are skipped here. Among the rest, the first one
     * named buildDefinition whose uuid attribute equals buildUUID is returned, and null when none
     * matches.
     */
    private IProcessConfigurationElement getConfiguration(String buildUUID, IProcessConfigurationElement[] buildDefinitionElements) {
        for (IProcessConfigurationElement buildDefinitionElement : buildDefinitionElements) {
            String attribute = buildDefinitionElement.getAttribute("default");
            if (attribute == null) {
                String uuid = buildDefinitionElement.getAttribute("uuid");
                if (uuid.equals(buildUUID)) {
                    if (buildDefinitionElement.getName().equals("buildDefinition")) {
                        return buildDefinitionElement;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Only the first runBuild child counts. parseBoolean yields true only for "true" in any letter
     * case, so a missing value attribute, any other text, no runBuild child or a null element all
     * give false.
     */
    private boolean isRunBuildEnabled(IProcessConfigurationElement buildDefinitionElement) {
        if (buildDefinitionElement != null) {
            for (IProcessConfigurationElement configChild : buildDefinitionElement.getChildren()) {
                if (configChild.getName().equals("runBuild")) {
                    return Boolean.parseBoolean(configChild.getAttribute("value"));
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Reads the useSubset child the same way isRunBuildEnabled reads runBuild: the first matching
     * child decides, and anything but "true" in any letter case means no subset is used.
     */
    private boolean isUseSubsetEnabled(IProcessConfigurationElement buildDefinitionElement) {
        if (buildDefinitionElement != null) {
            for (IProcessConfigurationElement configChild : buildDefinitionElement.getChildren()) {
                if (configChild.getName().equals("useSubset")) {
                    return Boolean.parseBoolean(configChild.getAttribute("value"));
                }
            }
            return false;
        }
        return false;
    }
    
}
