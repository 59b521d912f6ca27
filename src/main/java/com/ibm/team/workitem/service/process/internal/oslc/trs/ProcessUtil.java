/*
 * Builds workflow DTOs and WorkItemType objects from process configuration elements, and compares
 * them field by field. findWorkflowDefinitions descends from workflowDefinition elements to their
 * workflows and then to the resolutions, actions and states inside each workflow.
 * findWorkitemTypes makes two passes: first it groups custom attributes by category, then it
 * builds the types and looks up each one's workflow id in the workflow binding data. All string
 * comparisons go through isSameString, so null and blank values count as equal. States,
 * resolutions and action ids must match in order, aliases are sorted before comparison, and custom
 * attributes are matched by identifier.
 */
package com.ibm.team.workitem.service.process.internal.oslc.trs;

import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;
import com.ibm.team.workitem.service.process.internal.dto.model.Action;
import com.ibm.team.workitem.service.process.internal.dto.model.DtoFactory;
import com.ibm.team.workitem.service.process.internal.dto.model.Resolution;
import com.ibm.team.workitem.service.process.internal.dto.model.ResolutionReference;
import com.ibm.team.workitem.service.process.internal.dto.model.State;
import com.ibm.team.workitem.service.process.internal.dto.model.Workflow;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkflowDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Util class which can read the process definition xml to construct the workflows.
 *
 */
public class ProcessUtil {

	/**
	 * Data point id that AbstractWorkflowBaseCollection uses to fetch the workflow configuration
	 * for a project area.
	 */
	public static final String WORK_ITEM_WORKFLOW_CONFIGURATION_DATA_POINT = "com.ibm.team.workitem.configuration.workflow"; //$NON-NLS-1$
	/**
	 * The element and attribute names that follow are compared exactly, case included, with
	 * getName() and getAttribute() of configuration elements.
	 */
	public static final String RESOLUTION_ELEMENT = "resolution";
	public static final String STATE_ELEMENT = "state";
	public static final String WORKFLOW_DEFINITION_ELEMENT = "workflowDefinition";
	public static final String ACTION_ELEMENT = "action";
	public static final String WORK_ITEM_TYPES_CONFIGURATION_DATA_POINT = "com.ibm.team.workitem.configuration.workItemTypes"; //$NON-NLS-1$
	public static final String WORK_ITEM_WORKFLOW_BINDINGS_CONFIGURATION_DATA_POINT = "com.ibm.team.workitem.configuration.workflowBinding"; //$NON-NLS-1$
	public static final String TYPE_ELEMENT = "type";
	public static final String CUSTOM_ATTRIBUTES_ELEMENT = "customAttributes";
	public static final String CUSTOM_ATTRIBUTE_ELEMENT = "customAttribute";
	public static final String ATTRIBUTE_DEFINITIONS_ELEMENT = "attributeDefinitions";
	public static final String ATTRIBUTE_DEFINITION_ELEMENT = "attributeDefinition";
	public static final String ID_ATTRIBUTE = "id";
	public static final String CATEGORY_ATTRIBUTE = "category";
	public static final String NAME_ATTRIBUTE = "name";
	public static final String ICON_ATTRIBUTE = "icon";
	public static final String DIMMEDICON_ATTRIBUTE = "dimmedicon";
	public static final String ALIAS_ELEMENT = "alias";
	public static final String DEPENDSON_ELEMENT = "dependsOn";
	
	/**
	 * Only top-level elements named workflowDefinition are read; all other top-level elements are
	 * ignored. Every child of a definition is treated as a workflow, whatever its name.
	 */
	public static List<WorkflowDefinition> findWorkflowDefinitions(IProjectAreaHandle projectAreaHandle, ConfigurationDataElement data) {
		IProcessConfigurationElement [] elements = data.getElements();
		List <WorkflowDefinition> workflowDefinitions = new ArrayList<WorkflowDefinition>();
		for (int i=0; i < elements.length; i++) {
			IProcessConfigurationElement elm = elements[i];
			if (WORKFLOW_DEFINITION_ELEMENT.equals(elm.getName())) {
				WorkflowDefinition wfd = DtoFactory.eINSTANCE.createWorkflowDefinition();
				wfd.setId(elm.getAttribute(ID_ATTRIBUTE));
				// Workflows are added to the list returned here, and nothing is set back on wfd
				// afterward.
				List<Workflow> workflows = wfd.getWorkflows();
				IProcessConfigurationElement [] workflowElems = elm.getChildren();
				for (int j=0; j < workflowElems.length; j++) {
					IProcessConfigurationElement workflowElem =workflowElems[j];
					Workflow workflow = DtoFactory.eINSTANCE.createWorkflow();
					workflow.setName(workflowElem.getAttribute(NAME_ATTRIBUTE));
					workflow.setDescription(workflowElem.getAttribute("description"));
					workflow.setReopenActionId(workflowElem.getAttribute("reopenActionId"));
					workflow.setResolveActionId(workflowElem.getAttribute("resolveActionId"));
					workflow.setStartActionId(workflowElem.getAttribute("startActionId"));
					List<Resolution> resolutions = workflow.getResolutions();
					List<Action> actions = workflow.getActions();
					List<State> states = workflow.getStates();
					// The id, name, icon and description are read before the element name is
					// checked; children that are not a resolution, action or state are read and
					// then dropped.
					for (IProcessConfigurationElement workflowChildElem : workflowElem.getChildren()) {
						String elemName = workflowChildElem.getName();
						String id = workflowChildElem.getAttribute(ID_ATTRIBUTE);
						String name = workflowChildElem.getAttribute(NAME_ATTRIBUTE);
						String icon = workflowChildElem.getAttribute(ICON_ATTRIBUTE);
						String description = workflowChildElem.getAttribute("description"); 
						if (RESOLUTION_ELEMENT.equals(elemName)) {
							Resolution resolution = DtoFactory.eINSTANCE.createResolution();
							resolution.setId(id);
							resolution.setName(name);
							resolution.setIcon(icon);
							resolution.setDescription(description);
							String group = workflowChildElem.getAttribute("group");
							// When the group attribute is missing, the resolution keeps whatever
							// group it was created with.
							if (group != null)
								resolution.setGroup(group);
							resolutions.add(resolution);
						} else if (ACTION_ELEMENT.equals(elemName)) {
							Action action = DtoFactory.eINSTANCE.createAction();
							action.setId(id);
							action.setName(name);
							action.setIcon(icon);
							action.setDescription(description);
							action.setState(workflowChildElem.getAttribute("state"));
							List<ResolutionReference> resolutionRefs = action.getResolutions(); 
							// Each child of an action becomes a resolution reference, kept in
							// document order, with its own id and an optional group.
							for (IProcessConfigurationElement resolutionIdElem:workflowChildElem.getChildren()) {
								ResolutionReference rr = DtoFactory.eINSTANCE.createResolutionReference();
								rr.setId(resolutionIdElem.getAttribute("id"));
								
								String group = resolutionIdElem.getAttribute("group");
								if (group != null)
									rr.setGroup(group);
								
								resolutionRefs.add(rr);
							}
							actions.add(action);
						} else if (STATE_ELEMENT.equals(elemName)) {
							State state = DtoFactory.eINSTANCE.createState();
							state.setId(id);
							state.setName(name);
							state.setIcon(icon);
							state.setDescription(description);
							// Unlike the resolution branch, the state's group is set even when the
							// attribute is missing.
							state.setGroup(workflowChildElem.getAttribute("group"));
							// Only the exact text "true" turns this on; "TRUE", "yes" or a missing
							// attribute all give false.
							state.setShowResolution("true".equals(workflowChildElem.getAttribute("showResolution")));
							List<String> actionIds = state.getActionIds();
							// Each child of a state adds its id attribute to actionIds in document
							// order, so isSameState sees that order.
							for (IProcessConfigurationElement actionIdElem : workflowChildElem.getChildren()) {
								actionIds.add(actionIdElem.getAttribute("id"));								
							}
							states.add(state);
						}
					}
					workflows.add(workflow);
				}
				workflowDefinitions.add(wfd);
			}			
		}
		return workflowDefinitions;
	}
	
	/**
	 * Compare all states of two workflow definitions.
	 * States must be in the same order.
	 * @param wd1
	 * @param wd2
	 * @return true if the state set of wd1 is the same as that of wd2.
	 */
	public static boolean hasSameStates(WorkflowDefinition wd1, WorkflowDefinition wd2) {
		// States from all workflows are joined in workflow order and then state order. For
		// example, [w1:{s1,s2}] and [w1:{s1}, w2:{s2}] both join to [s1,s2] and can compare equal.
		List<State> states1 = new ArrayList<State>();
		for (Workflow wf : wd1.getWorkflows()) {
			if (wf.getStates() != null)
				states1.addAll(wf.getStates());
		}
		List<State>states2 = new ArrayList<State>();
		for (Workflow wf : wd2.getWorkflows()) {
			if (wf.getStates() != null)
				states2.addAll(wf.getStates());
		}
		// Two definitions with no states are equal; if only one side has states, they differ.
		if (states1 == null || states1.size() == 0) {
			if (states2 == null || states2.size() == 0)
				return true;
			return false;
		}
		if (states2 == null || states1.size() != states2.size())
			return false;
			
		// States are compared by position, so the same states in a different order make the
		// definitions differ.
		for (int i=0; i<states1.size(); i++) {
			State state1 = states1.get(i);
			State state2 = states2.get(i);
			if (!isSameState(state1, state2))
				return false;
		}
		return true;
	}
	
	/**
	 * Compare two States. All attributes and actionIds are compared.
	 * Actions must be in the same order.
	 * @param state1
	 * @param state2
	 * @return
	 */
	public static boolean isSameState(State state1, State state2) {
		// Compares six string fields and then the action ids; showResolution is not compared.
		if (!isSameString(state1.getId(), state2.getId())) return false;
		if (!isSameString(state1.getName(), state2.getName())) return false;
		if (!isSameString(state1.getDescription(), state2.getDescription())) return false;
		if (!isSameString(state1.getGroup(), state2.getGroup())) return false;
		if (!isSameString(state1.getIcon(), state2.getIcon())) return false;
		if (!isSameString(state1.getIconUrl(), state2.getIconUrl())) return false;
		List<String> actions1 = state1.getActionIds();
		List<String> actions2 = state2.getActionIds();
		// Empty action lists on both sides make the states equal; if only one side is empty, they
		// differ. Otherwise the ids must match in order.
		if (actions1 == null || actions1.size() == 0) {
			if (actions2 == null || actions2.size() == 0)
				return true;
			return false;
		}
		if (actions2 == null || actions1.size() != actions2.size())
			return false;
			
		for (int i=0; i<actions1.size(); i++) {
			String actionId1 = actions1.get(i);
			String actionId2 = actions2.get(i);
			if (!isSameString(actionId1, actionId2))
				return false;
		}
		return true;
	}

	/**
	 * Compare two strings. Null string is the same as input with the length of 0.
	 * @param val1
	 * @param val2
	 * @return true if val1 is the same as val2.
	 */
	private static boolean isSameString(String val1, String val2) {
		// A value is blank when it is null or only whitespace, so null and "  " are equal.
		// Non-blank values are compared exactly without trimming, so "a" and "a " differ.
		if (val1 == null || val1.trim().length() == 0) {
			if (val2 == null || val2.trim().length() == 0)
				return true;
			return false;
		}
		return val1.equals(val2);
	}

	/**
	 * Find workflowDefinition by the workflow definition id.
	 * @param workflowDefinitions
	 * @param workflowId
	 * @return
	 */
	public static WorkflowDefinition findWorkflowDefinition(Collection<WorkflowDefinition> workflowDefinitions,
			String workflowId) {
		// Returns the first definition whose id equals workflowId, or null if none does. A null
		// workflowId never matches, and definitions with a null id are skipped.
		for (WorkflowDefinition workflowDefinition : workflowDefinitions) {
			if (workflowDefinition.getId() != null && workflowDefinition.getId().equals(workflowId)) {
				return workflowDefinition;
			}
		}
		return null;
	}

	/**
	 * Compare all Resolution of two workflow definitions.
	 * Resolutions must be in the same order.
	 * @param wd1
	 * @param wd2
	 * @return true if the Resolution set of wd1 is the same as that of wd2.
	 */
	public static boolean hasSameResolutions(WorkflowDefinition wd1, WorkflowDefinition wd2) {
		// Resolutions from all workflows are joined in order, exactly as hasSameStates does with
		// states.
		List<Resolution> resolutions1 = new ArrayList<Resolution>();
		for (Workflow wf : wd1.getWorkflows()) {
			if (wf.getResolutions() != null)
				resolutions1.addAll(wf.getResolutions());
		}
		List<Resolution>resolutions2 = new ArrayList<Resolution>();
		for (Workflow wf : wd2.getWorkflows()) {
			if (wf.getResolutions() != null)
				resolutions2.addAll(wf.getResolutions());
		}
		if (resolutions1 == null || resolutions1.size() == 0) {
			if (resolutions2 == null || resolutions2.size() == 0)
				return true;
			return false;
		}
		if (resolutions2 == null || resolutions1.size() != resolutions2.size())
			return false;
			
		// Compared by position, so reordered resolutions make the definitions differ.
		for (int i=0; i<resolutions1.size(); i++) {
			Resolution resolution1 = resolutions1.get(i);
			Resolution resolution2 = resolutions2.get(i);
			if (!isSameResolution(resolution1, resolution2))
				return false;
		}
		return true;
	}

	/**
	 * Compare two Resolutions. All attributes are compared.
	 * @param resolution1
	 * @param resolution2
	 * @return
	 */
	public static boolean isSameResolution(Resolution resolution1, Resolution resolution2) {
		// Compares the same six string fields as isSameState; a resolution has no action ids to
		// check.
		if (!isSameString(resolution1.getId(), resolution2.getId())) return false;
		if (!isSameString(resolution1.getName(), resolution2.getName())) return false;
		if (!isSameString(resolution1.getDescription(), resolution2.getDescription())) return false;
		if (!isSameString(resolution1.getGroup(), resolution2.getGroup())) return false;
		if (!isSameString(resolution1.getIcon(), resolution2.getIcon())) return false;
		if (!isSameString(resolution1.getIconUrl(), resolution2.getIconUrl())) return false;
		return true;
	}
	
	/**
	 * Find workitemType by the type id.
	 * @param workitemTypes
	 * @param workitemTypeId
	 * @return
	 */
	public static WorkItemType findWorkitemType(Collection<WorkItemType> workitemTypes, String workitemTypeId) {
		// Linear scan that returns the first type whose identifier equals workitemTypeId, or null
		// if none does.
		for (WorkItemType workitemType : workitemTypes) {
			if (workitemType.getIdentifier() != null && workitemType.getIdentifier().equals(workitemTypeId)) {
				return workitemType;
			}
		}
		return null;
	}

	/**
	 * Compare all attributes of two workitem types.
	 * @param workitemType1
	 * @param workitemType2
	 * @return true if the type of workitemType1 is the same as that of workitemType2.
	 */
	public static boolean isSameWorkitemType(WorkItemType workitemType1, WorkItemType workitemType2) {
		// Stops at the first difference, checking the string fields first, then the aliases and
		// then the custom attributes.
		if (!isSameString(workitemType1.getIdentifier(), workitemType2.getIdentifier())) return false;
		if (!isSameString(workitemType1.getCategory(), workitemType2.getCategory())) return false;
		if (!isSameString(workitemType1.getWorkflowId(), workitemType2.getWorkflowId())) return false;
		if (!isSameString(workitemType1.getDisplayName(), workitemType2.getDisplayName())) return false;
		if (!isSameString(workitemType1.getDimmedIcon(), workitemType2.getDimmedIcon())) return false;
		if (!isSameString(workitemType1.getIcon(), workitemType2.getIcon())) return false;
		if (!hasSameAliases(workitemType1, workitemType2)) return false;
		if (!hasSameAttributes(workitemType1, workitemType2)) return false;
		return true;
	}
	
	/**
	 * Compare all custom attributes of two workitem types.
	 * The order of each attribute is not important.
	 * @param workitemType1
	 * @param workitemType2
	 * @return true if the custom attributes of workitemType1 are the same as those of workitemType2.
	 */
	public static boolean hasSameAttributes(WorkItemType workitemType1, WorkItemType workitemType2) {
		// Matches attributes by identifier rather than by position, so lists [a,b] and [b,a] are
		// equal when each matched pair has the same type and display name.
		List<CustomAttribute> attributes1 = workitemType1.getCustomAttributes();
		List<CustomAttribute> attributes2 = workitemType2.getCustomAttributes();
		if (attributes1 == null || attributes1.size() == 0) {
			if (attributes2 == null || attributes2.size() == 0)
				return true;
			return false;
		}
		if (attributes2 == null || attributes1.size() != attributes2.size())
			return false;
			
		for (int i=0; i<attributes1.size(); i++) {
			CustomAttribute attribute1 = attributes1.get(i);
			// An attribute with no identifier finds no match, so the two types compare as
			// different.
			CustomAttribute attribute2 = findAttribute(attributes2, attribute1.getIdentifier());
			if (attribute2 == null)
				return false;
			if (!isSameAttribute(attribute1, attribute2))
				return false;
		}
		return true;
	}
	
	/**
	 * Compare Identifier, FieldType and Name
	 * @param attribute1
	 * @param attribute2
	 * @return
	 */
	private static boolean isSameAttribute(CustomAttribute attribute1,
			CustomAttribute attribute2) {
		// Identifier, type and display name all follow the blank-equals-null rule of isSameString.
		if (!isSameString(attribute1.getIdentifier(), attribute2.getIdentifier())) return false;
		if (!isSameString(attribute1.getType(), attribute2.getType())) return false;
		if (!isSameString(attribute1.getDisplayName(), attribute2.getDisplayName())) return false;
		return true;
	}

	/**
	 * Returns the first attribute whose identifier equals the given one exactly; a null identifier
	 * always returns null.
	 */
	private static CustomAttribute findAttribute(
			List<CustomAttribute> attributes, String identifier) {
		for (CustomAttribute attribute : attributes) {
			if (attribute.getIdentifier() != null && attribute.getIdentifier().equals(identifier))
				return attribute;
		}
		return null;
	}

	/**
	 * The order of aliases does not matter: for example, ["Defect","Bug"] and ["Bug","Defect"]
	 * both sort to ["Bug","Defect"] and compare equal.
	 */
	public static boolean hasSameAliases(WorkItemType workitemType1, WorkItemType workitemType2) {
		List<String> aliases1 = workitemType1.getAliases();
		List<String> aliases2 = workitemType2.getAliases();
		if (aliases1 == null || aliases1.size() == 0) {
			if (aliases2 == null || aliases2.size() == 0)
				return true;
			return false;
		}
		if (aliases2 == null || aliases1.size() != aliases2.size())
			return false;
		
		// Sorting copies leaves the work item types' own alias lists in their original order.
		aliases1 = new ArrayList<String>(aliases1);
		aliases2 = new ArrayList<String>(aliases2);
		Collections.sort(aliases1);
		Collections.sort(aliases2);
		
		for (int i=0; i<aliases1.size(); i++) {
			String alias1 = aliases1.get(i);
			String alias2 = aliases2.get(i);
			if (!isSameString(alias1, alias2))
				return false;
		}
		return true;
	}

	/**
	 * Makes two passes over the elements because a type element can come before the
	 * customAttributes element for its category.
	 */
	public static List<WorkItemType> findWorkitemTypes(IProjectAreaHandle projectArea, ConfigurationDataElement data, IProcessConfigurationData workflowBinding) {
		IProcessConfigurationElement [] elements = data.getElements();
		List <WorkItemType> workitemTypes = new ArrayList<WorkItemType>();
		Map<String, List<CustomAttribute>> category2AttributesMap = new HashMap<String, List<CustomAttribute>>();
		for (int i=0; i < elements.length; i++) {
			IProcessConfigurationElement elm = elements[i];
			if (CUSTOM_ATTRIBUTES_ELEMENT .equals(elm.getName())) {
				String category = elm.getAttribute(CATEGORY_ATTRIBUTE);
				// customAttributes elements with no category or a blank category are skipped.
				// Several elements with the same category add to one shared list.
				if (category != null && category.trim().length() > 0) {
					List<CustomAttribute> attributes = category2AttributesMap.get(category);
					if (attributes == null) {
						attributes = new ArrayList<CustomAttribute>();
						category2AttributesMap.put(category, attributes);
					}
					IProcessConfigurationElement [] attrs = elm.getChildren();
					for (int j=0; j < attrs.length; j++) {
						IProcessConfigurationElement attr =attrs[j];
						String attributeId = attr.getAttribute(ID_ATTRIBUTE); 
						String displayName = attr.getAttribute(NAME_ATTRIBUTE); 
						String typeId = attr.getAttribute("type"); 
						attributes.add(new CustomAttribute(attributeId, displayName, typeId));
					}
				}
			}
		}
		for (int i=0; i < elements.length; i++) {
			IProcessConfigurationElement elm = elements[i];
			if (TYPE_ELEMENT.equals(elm.getName())) {
				String identifier = elm.getAttribute(ID_ATTRIBUTE);
				String category = elm.getAttribute(CATEGORY_ATTRIBUTE);
				String displayName = elm.getAttribute(NAME_ATTRIBUTE);
				IProcessConfigurationElement [] aliases = elm.getChildren();
				List<String> aliasesList = new ArrayList<String>();
				if (aliases != null) {
					for (IProcessConfigurationElement element : aliases) {
						String name;
						// Only children named alias count, and an alias without a name attribute
						// is dropped.
						if (element.getName().equals(ALIAS_ELEMENT)) {
							name = element.getAttribute(NAME_ATTRIBUTE);
							if (name != null)
								aliasesList.add(name);
						}
					}
				}
				String icon = elm.getAttribute(ICON_ATTRIBUTE);
				String dimmedIcon  = elm.getAttribute(DIMMEDICON_ATTRIBUTE);
				// Types in the same category share one list instance; a category with no custom
				// attributes gives null, which hasSameAttributes treats as empty.
				List<CustomAttribute> customAttributes = category2AttributesMap.get(category);
				workitemTypes.add(new WorkItemType(identifier, category, getWorkflowId(category, workflowBinding), customAttributes, displayName, aliasesList, icon, dimmedIcon));
			}
		}
		return workitemTypes;
	}
	
	/**
	 * Returns the workflowId of the first binding element whose workItemCategoryId equals
	 * category. For example, a binding {workItemCategoryId "task", workflowId "taskWF"} gives
	 * "taskWF" for category "task". It returns null when there is no match, or when the category
	 * or the binding is null.
	 */
	private static String getWorkflowId(String category, IProcessConfigurationData workflowBinding) {
		String workflowId = null;
		if (category == null || workflowBinding == null) return workflowId;
		IProcessConfigurationElement [] elements = workflowBinding.getElements();
		if (elements == null) return workflowId;
		int num = elements.length;
		for (int i=0; i<num; i++) {
			String type = elements[i].getAttribute("workItemCategoryId");
			if (category.equals(type)) {
				workflowId = elements[i].getAttribute("workflowId");
				break;
			}
		}
		return workflowId;
	}
}
