package com.ibm.team.enterprise.internal.process.participants;

import com.ibm.team.enterprise.internal.common.common.process.BuildDefinitionElement;
import com.ibm.team.enterprise.internal.common.common.process.CategoryElement;
import com.ibm.team.enterprise.internal.common.common.process.StateElement;
import com.ibm.team.enterprise.internal.common.common.process.TypeElement;
import com.ibm.team.enterprise.common.common.process.IAdditionalProcessDataParameter;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ModifyWorkItemStateParticipant extends AbstractPromotionParticipant implements IOperationParticipant {

    @Override
    protected void execute(AdvisableOperation operation, IProcessConfigurationElement config, IParticipantInfoCollector collector, 
                    IAdditionalProcessDataParameter parameter, IProgressMonitor monitor) throws TeamRepositoryException {
        
        // The build definition's item UUID is the key used to pick the matching buildDefinition
        // element below.
        String buildUUID = parameter.getBuildDefinition().getItemId().getUuidValue();
        // The participant's settings live under the first child of config; its children are the
        // buildDefinition elements.
        IProcessConfigurationElement participantConfig = config.getChildren()[0];
        IProcessConfigurationElement[] buildDefinitionElements = participantConfig.getChildren();
        
        // A definition-specific element takes priority. The default element is used only when no
        // element's uuid matches this build.
        IProcessConfigurationElement buildDefinitionElement = getConfiguration(buildUUID, buildDefinitionElements);
        boolean isDefaultConfiguration = buildDefinitionElement == null;
        if (isDefaultConfiguration) {
            buildDefinitionElement = getDefaultConfiguration(buildDefinitionElements);
        }
        
        BuildDefinitionElement buildDefinitionConfig = readConfiguration(buildDefinitionElement);
        IWorkItemServer workItemService = (IWorkItemServer) getService(IWorkItemServer.class);
        IWorkItemHandle[] workItemHandles = parameter.getWorkItems();
        // Handles are resolved with the full profile so that project area, type and state can be
        // read for each item.
        List<IWorkItem> workItems = workItemService.getAuditableCommon().resolveAuditables(Arrays.asList(workItemHandles), 
                        IWorkItem.FULL_PROFILE, null);
        
        for (IWorkItem workItem : workItems) {
            changeWorkItemState(workItem, buildDefinitionConfig, workItemService);
        }
        
    }
    
    /**
     * Returns the first buildDefinition element that carries a default attribute, or null if there
     * is none. Only the attribute's presence counts, not its value.
     */
    private IProcessConfigurationElement getDefaultConfiguration(IProcessConfigurationElement[] buildDefinitionElements) {
        for (IProcessConfigurationElement buildDefinitionElement : buildDefinitionElements) {
            if (isDefaultConfiguration(buildDefinitionElement)) {
                return buildDefinitionElement;
            }
        }
        return null;
    }
    
    private boolean isDefaultConfiguration(IProcessConfigurationElement buildDefinitionElement) {
        if (buildDefinitionElement.getName().equals("buildDefinition")) {
            if (buildDefinitionElement.getAttribute("default") != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Default elements are skipped, so a default element is never chosen by uuid, even if it has
     * one.
     */
    private IProcessConfigurationElement getConfiguration(String buildUUID, IProcessConfigurationElement[] buildDefinitionElements) {
        for (IProcessConfigurationElement buildDefinitionElement : buildDefinitionElements) {
            if (buildDefinitionElement.getName().equals("buildDefinition")) {
                if (buildDefinitionElement.getAttribute("default") == null) {
                    String uuid = buildDefinitionElement.getAttribute("uuid");
                    if (uuid.equals(buildUUID)) {
                        return buildDefinitionElement;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Category, type and state entries are keyed by their IMemento.internal.id attribute. The uuid
     * stays null when the element has none, as a default element may not.
     */
    private BuildDefinitionElement readConfiguration(IProcessConfigurationElement buildDefinitionElement) {
        String uuidValue = buildDefinitionElement.getAttribute("uuid");
        UUID uuid = null;
        if (uuidValue != null) {
            uuid = UUID.valueOf(uuidValue);
        }
        BuildDefinitionElement buildDefinitionConfig = new BuildDefinitionElement(uuid, null, new ArrayList());
        
        // Read configuration
        // Categories
        for (IProcessConfigurationElement categoryElement : buildDefinitionElement.getChildren()) {
            CategoryElement category = new CategoryElement(categoryElement.getAttribute("IMemento.internal.id"));
            // Only children named type or state are read; any other child of a category is
            // ignored.
            for (IProcessConfigurationElement childElement : categoryElement.getChildren()) {
                
                // Type
                if (childElement.getName().equals("type")) {
                    TypeElement type = new TypeElement(category, childElement.getAttribute("IMemento.internal.id"), null, 
                                    null, null, Collections.EMPTY_LIST);
                    
                    // State
                    for (IProcessConfigurationElement stateElement : childElement.getChildren()) {
                        type.addState(new StateElement(stateElement.getAttribute("IMemento.internal.id"), null, null, null));
                    }
                    
                    category.addType(type);
                } else if (childElement.getName().equals("state")) {
                    // A state placed directly under a category is stored at category level;
                    // changeWorkItemState reads only the states nested under a type.
                    category.addState(new StateElement(childElement.getAttribute("IMemento.internal.id"), null, null, null));
                }
                
            }
            buildDefinitionConfig.addCategory(category);
        }
        return buildDefinitionConfig;
    }

    /**
     * Leaves the item unchanged when its type cannot be found, when no category or type entry
     * matches, or when the type entry lists no states.
     */
    private void changeWorkItemState(IWorkItem workItem, BuildDefinitionElement buildDefinitionElement, IWorkItemServer workItemService) throws TeamRepositoryException {

        IWorkItemType workItemType = workItemService.findWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType(), null);
        if (workItemType == null) {
            return;
        }
        
        String workItemStateId = getState(workItem.getState2());
        String categoryId = workItemType.getCategory();
        String workItemTypeId = workItemType.getIdentifier();
        CategoryElement categoryElement = buildDefinitionElement.getCategory(categoryId);
        if (categoryElement != null) {
            TypeElement typeConfig = categoryElement.getType(workItemTypeId);
            if (typeConfig != null) {
                if (typeConfig.getStates().size() == 0) {
                    return;
                }
                // Only the first configured state is used as the target. An item already in that
                // state is not saved again.
                StateElement stateElement = (StateElement) typeConfig.getStates().get(0);
                if (!stateElement.getIdentifier().equals(workItemStateId)) {
                    saveNewState(workItem, stateElement, workItemService);
                }
            }
        }
    }
    
    private void saveNewState(IWorkItem workItem, StateElement newState, IWorkItemServer workItemService) {
        try {
            IWorkItem workItemWC = (IWorkItem) workItem.getWorkingCopy();
            workItemWC.setState2(Identifier.create(IState.class, getIdentifierState(newState.getIdentifier())));
            workItemService.saveWorkItem2(workItemWC, null, null);
        } catch (TeamRepositoryException ex) {
            
        }
    }
    
    /**
     * Numeric state ids get an s prefix so they compare with configured ids. For example, 3
     * becomes s3, while a non-numeric id is returned trimmed.
     */
    private String getState(Identifier<IState> state) {
        String identifier = state.getStringIdentifier().trim();
        try {
            Integer.parseInt(identifier);
        } catch (NumberFormatException ex) {
            return identifier;
        }
        return Character.valueOf('s') + identifier;
    }
    
    /**
     * This reverses getState: s3 becomes 3. A lone s is returned unchanged because the length must
     * be at least 2.
     */
    private String getIdentifierState(String state) {
        String identifier = state.trim();
        if (identifier.startsWith("s") && identifier.length() >= 2) {
            return identifier.substring(1);
        }
        return identifier;
    }
    
}
