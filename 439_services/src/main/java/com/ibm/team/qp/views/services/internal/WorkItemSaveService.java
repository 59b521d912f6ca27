/*
 * Turns bulk work item edits (attribute values, state actions, links, multi-value attributes,
 * creation) into serialized per-item post parameters and sends them through the work item REST
 * service, returning the report in a SaveResult. Each public method builds one ParmsPostWorkItem2
 * per work item through prepareWorkItemParams, serializes it to JSON by reflecting over its public
 * fields, collects the strings into a ParmsPostWorkItemN and posts it. updateAttributeValue alone
 * may split the items into several posts, one per resolved value identifier, and merges the
 * reports back into input order. Services are looked up from the session context on each call, and
 * no mutable state is kept between calls.
 */
package com.ibm.team.qp.views.services.internal;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IValuesResolver;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.rest.IWorkItemRestService;
import com.ibm.team.workitem.common.internal.rest.IWorkItemRestService.ParmsPostWorkItem2;
import com.ibm.team.workitem.common.internal.rest.IWorkItemRestService.ParmsPostWorkItemN;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap;
import com.ibm.team.workitem.common.internal.web.rest.dto.MultiOperationReportDTO;
import com.ibm.team.workitem.common.internal.web.rest.dto.OperationReportDTO;
import com.ibm.team.workitem.common.internal.web.rest.dto.RestFactory;
import com.ibm.team.workitem.common.internal.web.rest.dto.WorkItemDTO;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import org.eclipse.core.runtime.IStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Holds only constants, so one instance can serve concurrent calls; every request-specific value
 * travels through method parameters.
 */
public class WorkItemSaveService extends AbstractService implements IWorkItemSaveService {

	/**
	 * Compared by isAutoAdd and isNotValidUpdateOperation; it is the only attribute for which
	 * doNotAutoAdd is sent as false.
	 */
	public static final String RANKING_ATTRIBUTE = "com.ibm.team.apt.attribute.planitem.newRanking._pm7NmRYUEd6L1tNIGdz5qQ"; //$NON-NLS-1$
	/**
	 * Pseudo attribute key that lets a state action ride in the same map as real attributes;
	 * prepareWorkItemParams removes it and moves its value into params.action so it is never sent
	 * as an attribute identifier.
	 */
	private static final String ACTION_IDENTIFIER = "action"; //$NON-NLS-1$

	/**
	 * Unlike the other public methods, repository failures are not thrown but turned into an error
	 * report. If a later group fails, the error report replaces everything merged so far.
	 */
	public SaveResult updateAttributeValue(List<IWorkItemHandle> workItemHandles, List<IProjectAreaHandle> projectAreaHandles, String attributeId, String attributeValueId, String attributeValueLabel, ISessionContext sessionContext) {
		SaveResult saveResult = new SaveResult();
		try {
			IWorkItemRestService workItemRestService = getWorkItemRestService(sessionContext);
			// Example: items a1 and a2 in project area A, b1 in B, label "High"; if "High"
			// resolves to different identifiers per area the map is {idA: [a1, a2], idB: [b1]},
			// giving two posts, otherwise one key and one post.
			Map<String, List<IWorkItemHandle>> workItemsByValueId = groupByAttributeValueId(workItemHandles, projectAreaHandles, attributeId, attributeValueId, attributeValueLabel, sessionContext);
			for (Entry<String, List<IWorkItemHandle>> entry : workItemsByValueId.entrySet()) {
				ParmsPostWorkItemN params = prepareUpdateAttributeParams(entry.getValue(), attributeId, entry.getKey());
				MultiOperationReportDTO reportDTO = workItemRestService.postWorkItemN(params);
				// The first group's report is taken as is; from the second group on, merging also
				// reorders the work item entries to follow workItemHandles.
				saveResult.multiOperationReportDTO = mergeReportDTO(saveResult.multiOperationReportDTO, reportDTO, workItemHandles);
			}
			return saveResult;
		} catch (TeamRepositoryException e) {
			saveResult.multiOperationReportDTO = RestFactory.eINSTANCE.createMultiOperationReportDTO();
			saveResult.multiOperationReportDTO.setSeverity(IStatus.ERROR);
			saveResult.multiOperationReportDTO.setMessage(e.getMessage());
		}
		return saveResult;
	}

	public SaveResult updateState(List<IWorkItemHandle> workItemHandles, List<IProjectAreaHandle> projectAreaHandles, String actionId, String resolution, ISessionContext sessionContext) throws TeamRepositoryException {
		SaveResult saveResult = new SaveResult();
		// Every item receives the same action and, when given, the same resolution.
		ParmsPostWorkItemN params = prepareStateParams(workItemHandles, actionId, resolution);
		saveResult.multiOperationReportDTO = getWorkItemRestService(sessionContext).postWorkItemN(params);
		return saveResult;
	}

	public SaveResult updateLinks(List<IWorkItemHandle> workItemHandles, List<IProjectAreaHandle> projectAreaHandles, String[] updateLinks, ISessionContext sessionContext) throws TeamRepositoryException {
		SaveResult saveResult = new SaveResult();
		ParmsPostWorkItemN params = perpareLinkParams(workItemHandles, updateLinks);
		saveResult.multiOperationReportDTO = getWorkItemRestService(sessionContext).postWorkItemN(params);
		return saveResult;
	}

	public SaveResult updateMultiValueAttributes(List<IWorkItemHandle> workItemHandles, List<IProjectAreaHandle> projectAreaHandles, String attributeId, String[] attributeValueIds, ISessionContext sessionContext) throws TeamRepositoryException {
		SaveResult saveResult = new SaveResult();
		// Only tags, the ranking attribute and subscriptions pass; any other attribute is rejected
		// before any request is built.
		if (isNotValidUpdateOperation(attributeId)) {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("WorkItemSaveService.UpdateMultiValueUnsupportedAttribute"), (Object) attributeId)); //$NON-NLS-1$
		}
		// attributeValueIds is read by position, so value i goes to item i; an array shorter than
		// the handle list ends in an ArrayIndexOutOfBoundsException.
		ParmsPostWorkItemN params = prepareUpdateMultiValueAttributeParams(workItemHandles, attributeId, attributeValueIds);
		saveResult.multiOperationReportDTO = getWorkItemRestService(sessionContext).postWorkItemN(params);
		return saveResult;
	}

	public SaveResult createWorkItem(Map<String, String> attributeIdToValue, String linkValue, IProjectAreaHandle projectHandle, ISessionContext sessionContext) throws TeamRepositoryException {
		SaveResult saveResult = new SaveResult();
		// No work item handle is passed, so no item or state id is set and the post creates a new
		// item in projectHandle; a single link is wrapped in a one-element array, and null means
		// no links.
		ParmsPostWorkItem2 params = prepareWorkItemParams(attributeIdToValue, (linkValue != null) ? new String[] { linkValue } : null, null, projectHandle, true);
		OperationReportDTO reportDTO = getWorkItemRestService(sessionContext).postWorkItem2(params);
		saveResult.operationReportDTO = reportDTO;
		return saveResult;
	}

	public SaveResult updateMultiAttributes(IWorkItemHandle workItemHandle, Map<String, String> attributeIdToValue, String[] updateLinks, IProjectAreaHandle projectAreaHandle, ISessionContext sessionContext) throws TeamRepositoryException {
		SaveResult saveResult = new SaveResult();
		ParmsPostWorkItem2 workItemParams = prepareWorkItemParams(attributeIdToValue, updateLinks, workItemHandle, projectAreaHandle, true);
		// A single item is still posted through postWorkItemN so the result has the same
		// multi-operation report shape as the bulk methods.
		ParmsPostWorkItemN params = wrapParam2(workItemParams);
		saveResult.multiOperationReportDTO = getWorkItemRestService(sessionContext).postWorkItemN(params);
		return saveResult;
	}

	/**
	 * The same one-entry map is used for every item; prepareWorkItemParams copies it, so per-item
	 * handling cannot change it. Auto-add is allowed only when attributeId is the ranking
	 * attribute.
	 */
	private ParmsPostWorkItemN prepareUpdateAttributeParams(List<IWorkItemHandle> workItemHandles, String attributeId, String attributeValue) throws TeamRepositoryException {
		ParmsPostWorkItemN params = new ParmsPostWorkItemN();
		List<String> workItemsParas = new ArrayList<String>();
		Map<String, String> attributeIdToValue = new HashMap<String, String>();
		attributeIdToValue.put(attributeId, attributeValue);
		for (IWorkItemHandle workItem : workItemHandles) {
			ParmsPostWorkItem2 workItemParams = prepareWorkItemParams(attributeIdToValue, workItem, null, !isAutoAdd(attributeId));
			workItemsParas.add(serializeParams(workItemParams));
		}
		params.postWorkItemParams = workItemsParas.toArray(new String[workItemsParas.size()]);
		return params;
	}

	private ParmsPostWorkItemN prepareUpdateMultiValueAttributeParams(List<IWorkItemHandle> workItemHandles, String attributeId, String[] attributeValue) throws TeamRepositoryException {
		ParmsPostWorkItemN params = new ParmsPostWorkItemN();
		List<String> workItemsParas = new ArrayList<String>();
		for (int i = 0; i < workItemHandles.size(); i++) {
			Map<String, String> attributeIdToValue = new HashMap<String, String>();
			attributeIdToValue.put(attributeId, attributeValue[i]);
			ParmsPostWorkItem2 workItemParams = prepareWorkItemParams(attributeIdToValue, workItemHandles.get(i), null, !isAutoAdd(attributeId));
			workItemsParas.add(serializeParams(workItemParams));
		}
		params.postWorkItemParams = workItemsParas.toArray(new String[workItemsParas.size()]);
		return params;
	}

	private ParmsPostWorkItemN prepareStateParams(List<IWorkItemHandle> workItemHandles, String actionId, String resolution) throws TeamRepositoryException {
		ParmsPostWorkItemN params = new ParmsPostWorkItemN();
		List<String> workItemsParas = new ArrayList<String>();
		Map<String, String> attributeIdToValueMap = new HashMap<String, String>();
		// The action is stored under the pseudo key and extracted again in prepareWorkItemParams;
		// resolution is sent as an ordinary attribute only when non-null.
		attributeIdToValueMap.put(ACTION_IDENTIFIER, actionId);
		if (resolution != null) {
			attributeIdToValueMap.put(IWorkItem.RESOLUTION_PROPERTY, resolution);
		}
		for (IWorkItemHandle workItem : workItemHandles) {
			ParmsPostWorkItem2 workItemParams = prepareWorkItemParams(attributeIdToValueMap, workItem, null, true);
			workItemsParas.add(serializeParams(workItemParams));
		}
		params.postWorkItemParams = workItemsParas.toArray(new String[workItemsParas.size()]);
		return params;
	}

	/**
	 * Each item gets an empty attribute map, so the serialized request carries only the item and
	 * state ids, the links and doNotAutoAdd.
	 */
	private ParmsPostWorkItemN perpareLinkParams(List<IWorkItemHandle> workItemHandles, String[] updateLinks) throws TeamRepositoryException {
		ParmsPostWorkItemN params = new ParmsPostWorkItemN();
		List<String> workItemsParas = new ArrayList<String>();
		for (IWorkItemHandle workItem : workItemHandles) {
			ParmsPostWorkItem2 workItemParams = prepareWorkItemParams(Collections.<String, String> emptyMap(), updateLinks, workItem, null, true);
			workItemsParas.add(serializeParams(workItemParams));
		}
		params.postWorkItemParams = workItemsParas.toArray(new String[workItemsParas.size()]);
		return params;
	}

	/**
	 * Convenience overload for callers that send no link updates.
	 */
	private ParmsPostWorkItem2 prepareWorkItemParams(Map<String, String> attributeIdToValue, IWorkItemHandle workItemHandle, IProjectAreaHandle projectHandle, boolean doNotAutoAdd) {
		return prepareWorkItemParams(attributeIdToValue, null, workItemHandle, projectHandle, doNotAutoAdd);
	}

	/**
	 * The caller's map is copied first so removing the action key never alters a map shared across
	 * items or owned by the caller.
	 */
	private ParmsPostWorkItem2 prepareWorkItemParams(Map<String, String> attributeIdToValue, String[] updateLinks, IWorkItemHandle workItemHandle, IProjectAreaHandle projectHandle, boolean doNotAutoAdd) {
		attributeIdToValue = new HashMap<String, String>(attributeIdToValue);
		String actionId = attributeIdToValue.remove(ACTION_IDENTIFIER);
		ParmsPostWorkItem2 params = new ParmsPostWorkItem2();
		// Both arrays come from the same unmodified copy, so position i of attributeIdentifiers
		// pairs with position i of attributeValues.
		params.attributeIdentifiers = attributeIdToValue.keySet().toArray(new String[attributeIdToValue.size()]);
		params.attributeValues = attributeIdToValue.values().toArray(new String[attributeIdToValue.size()]);
		if (projectHandle != null) {
			params.projectAreaItemId = projectHandle.getItemId().getUuidValue();
		}
		if (workItemHandle != null) {
			params.itemId = workItemHandle.getItemId().getUuidValue();
			// The handle's state id is sent with the item id, so both must be present on every
			// handle passed for an update.
			params.stateId = workItemHandle.getStateId().getUuidValue();
		}
		if (actionId != null) {
			params.action = actionId;
		}
		// Leaving updateLinks null keeps the field out of the JSON, since serializeParams skips
		// null fields.
		if (updateLinks != null) {
			params.updateLinks = updateLinks;
		}
		params.doNotAutoAdd = doNotAutoAdd;
		return params;
	}

	private ParmsPostWorkItemN wrapParam2(ParmsPostWorkItem2 workItemParams) throws TeamRepositoryException {
		ParmsPostWorkItemN params = new ParmsPostWorkItemN();
		List<String> workItemsParas = new ArrayList<String>();
		workItemsParas.add(serializeParams(workItemParams));
		params.postWorkItemParams = workItemsParas.toArray(new String[workItemsParas.size()]);
		return params;
	}

	/**
	 * Reflects over every public field of ParmsPostWorkItem2: null fields are omitted, array
	 * fields become JSON arrays element by element, and other values are put as they are. Any
	 * reflection failure is rethrown as a TeamRepositoryException, so one bad field aborts the
	 * whole request.
	 */
	private String serializeParams(ParmsPostWorkItem2 params) throws TeamRepositoryException {
		JSONObject jsonParams = new JSONObject();
		for (Field field : ParmsPostWorkItem2.class.getFields()) {
			try {
				Object value = field.get(params);
				if (value != null) {
					if (field.getType().isArray()) {
						JSONArray arrayValue = new JSONArray();
						for (Object element : (Object[]) value) {
							arrayValue.add(element);
						}
						jsonParams.put(field.getName(), arrayValue);
					} else {
						jsonParams.put(field.getName(), value);
					}
				}
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
		}
		return jsonParams.toString(false);
	}

	/**
	 * With no earlier report the new one is returned unchanged. Otherwise a non-OK new report
	 * overwrites severity, message, operation name and problem code, so the last failing group's
	 * status is the one kept, and its work item entries are appended before reordering.
	 */
	private MultiOperationReportDTO mergeReportDTO(MultiOperationReportDTO source, MultiOperationReportDTO target, List<IWorkItemHandle> inputWorkItems) {
		if (source == null) {
			return target;
		}
		if (target.getSeverity() != IStatus.OK) {
			source.setSeverity(target.getSeverity());
			source.setMessage(target.getMessage());
			source.setOperationName(target.getOperationName());
			source.setProblemCode(target.getProblemCode());
		}
		source.getWorkItems().addAll(target.getWorkItems());
		return orderWorkItemDtosByInput(source, inputWorkItems);

	}

	/**
	 * Entries are indexed by item id, the list is cleared, and entries are re-added in the order
	 * of inputWorkItems; entries whose id is not among the inputs are dropped, and duplicate ids
	 * keep only the last entry seen.
	 */
	private MultiOperationReportDTO orderWorkItemDtosByInput(MultiOperationReportDTO report,
			List<IWorkItemHandle> inputWorkItems) {
		Map<String, WorkItemDTO> groupByWorkItem = groupByWorkItem(report.getWorkItems());
		report.getWorkItems().clear();
		for (IWorkItemHandle workItem : inputWorkItems) {
			if (groupByWorkItem.containsKey(workItem.getItemId().getUuidValue())) {
				report.getWorkItems().add(groupByWorkItem.get(workItem.getItemId().getUuidValue()));
			}
		}
		return report;
	}

	private Map<String, WorkItemDTO> groupByWorkItem(List<WorkItemDTO> workItemDtos) {
		Map<String, WorkItemDTO> groupByWorkItem = new HashMap<String, WorkItemDTO>();
		for (WorkItemDTO workItemDTO : workItemDtos) {
			groupByWorkItem.put(workItemDTO.getItemId(), workItemDTO);
		}
		return groupByWorkItem;
	}

	/**
	 * Resolves each handle with the small profile to learn its project area, then reuses the index
	 * to add the original handle, so it relies on the resolved list matching workItemHandles
	 * position for position.
	 */
	private ItemHandleAwareHashMap<IProjectAreaHandle, ArrayList<IWorkItemHandle>> groupWorkItemsByProjectArea(List<IWorkItemHandle> workItemHandles, ISessionContext sessionContext) throws TeamRepositoryException {
		ItemHandleAwareHashMap<IProjectAreaHandle, ArrayList<IWorkItemHandle>> workItemsByProjectArea = new ItemHandleAwareHashMap<IProjectAreaHandle, ArrayList<IWorkItemHandle>>();
		IAuditableServer auditableServer = (IAuditableServer) sessionContext.getServiceProvider().getService(IAuditableServer.class);
		List<IWorkItem> resolvedWorkItems = auditableServer.resolveAuditables(workItemHandles, IWorkItem.SMALL_PROFILE, null);
		for (int i = 0; i < resolvedWorkItems.size(); i++) {
			IProjectAreaHandle projectArea = resolvedWorkItems.get(i).getProjectArea();
			ArrayList<IWorkItemHandle> list = workItemsByProjectArea.get(projectArea);
			if (list == null) {
				list = new ArrayList<IWorkItemHandle>();
				workItemsByProjectArea.put(projectArea, list);
			}
			list.add(workItemHandles.get(i));
		}
		return workItemsByProjectArea;
	}

	/**
	 * Returns a map from value identifier to the work items that should receive it.
	 */
	private Map<String, List<IWorkItemHandle>> groupByAttributeValueId(List<IWorkItemHandle> workItemHandles, List<IProjectAreaHandle> projectAreaHandles, String attributeId,
			String attributeValueId, String attributeValueLabel, ISessionContext sessionContext) throws TeamRepositoryException {
		Map<String, List<IWorkItemHandle>> workItemsByValueId = new HashMap<String, List<IWorkItemHandle>>();
		ItemHandleAwareHashMap<IProjectAreaHandle, ArrayList<IWorkItemHandle>> workItemsByProjectArea = groupWorkItemsByProjectArea(workItemHandles, sessionContext);
		// When all items share one project area or no label is supplied, no per-area resolution is
		// needed and every item gets attributeValueId in a single group.
		if (workItemsByProjectArea.keySet().size() == 1 || attributeValueLabel == null || attributeValueLabel.isEmpty()) {
			workItemsByValueId.put(attributeValueId, workItemHandles);
			return workItemsByValueId;
		}
		IWorkItemServer workItemServer = (IWorkItemServer) sessionContext.getServiceProvider().getService(IWorkItemServer.class);
		String attributeType = null;
		for (IProjectAreaHandle projectArea : workItemsByProjectArea.keySet()) {
			// The attribute type is checked in each project area; a type differing from the first
			// area's aborts the whole update with an exception.
			String currentType = workItemServer.findAttribute(projectArea, attributeId, null).getAttributeType();
			if (attributeType == null) {
				attributeType = currentType;
			} else if (!attributeType.equals(currentType)) {
				throw new TeamRepositoryException(Messages.getString("WorkItemSaveService.AttributeTypeMismatch")); //$NON-NLS-1$
			}
			String valueIdentifier = resolveAttributeValueLabel(attributeId, attributeValueLabel, attributeValueId, attributeType, projectArea, sessionContext);
			List<IWorkItemHandle> workItems = workItemsByValueId.get(valueIdentifier);
			if (workItems == null) {
				workItems = new ArrayList<IWorkItemHandle>();
				workItemsByValueId.put(valueIdentifier, workItems);
			}
			// Areas whose label resolves to the same identifier share one list, so they are posted
			// together.
			workItems.addAll(workItemsByProjectArea.get(projectArea));
		}
		return workItemsByValueId;
	}

	/**
	 * Only enumeration attributes and the "type" attribute are resolved by label within the given
	 * project area; for any other type the supplied identifier is returned unchanged.
	 */
	private String resolveAttributeValueLabel(String attributeId, String attributeValueLabel, String valueIdentifier, String attributeType, IProjectAreaHandle projectArea, ISessionContext sessionContext)
			throws TeamRepositoryException {
		if (AttributeTypes.isEnumerationAttributeType(attributeType) || "type".equals(attributeType)) { //$NON-NLS-1$
			IAttributeTypeServiceProvider attributeTypeServiceProvider = (IAttributeTypeServiceProvider) getService(IAttributeTypeServiceProvider.class);
			IValuesResolver<Object> valuesResolverService = (IValuesResolver) attributeTypeServiceProvider.getServiceFor(attributeType, IValuesResolver.class, this, sessionContext);
			List<Object> resolvedValues = valuesResolverService.resolveLabelsToValuesIgnoreMissing(attributeId, Arrays.asList(new String[] { attributeValueLabel }), projectArea, sessionContext);
			// Missing labels are ignored by the resolver, so an empty result means the label does
			// not exist in this project area and the update fails.
			if (resolvedValues.isEmpty()) {
				throw new TeamRepositoryException(NLS.bind(Messages.getString("WorkItemSaveService.LabelNotPresetCrossProject"), (Object) attributeValueLabel)); //$NON-NLS-1$
			}
			// Enumeration values come back as Identifier objects and are converted to their string
			// form; for "type" the first resolved value is already a String.
			if (AttributeTypes.isEnumerationAttributeType(attributeType)) {
				return ((Identifier) resolvedValues.get(0)).getStringIdentifier();
			}
			return (String) resolvedValues.get(0);
		}
		return valueIdentifier;
	}

	private boolean isAutoAdd(String attributeId) {
		return RANKING_ATTRIBUTE.equals(attributeId);
	}

	private IWorkItemRestService getWorkItemRestService(ISessionContext sessionContext) {
		return (IWorkItemRestService) sessionContext.getServiceProvider().getService(IWorkItemRestService.class);
	}

	/**
	 * Returns true for every attribute except tags, ranking and subscriptions, the only ones
	 * updateMultiValueAttributes accepts.
	 */
	private boolean isNotValidUpdateOperation(String attributeId) {
		if (!IWorkItem.TAGS_PROPERTY.equals(attributeId) && !RANKING_ATTRIBUTE.equals(attributeId) && !IWorkItem.SUBSCRIPTIONS_PROPERTY.equals(attributeId)) {
			return true;
		}
		return false;
	}
}
