/*
 * Handles HTTP POST requests that create or edit work items by turning request parameters into
 * calls on the work item save service and serializing the report it returns. Every request must
 * name a project area; a request without an itemId creates a work item, and one with an itemId is
 * an update that must also carry a stateId. Updates go down a fixed order of checks: several
 * distinct attribute identifiers lead to a single-item multi-attribute edit, an updateLinks
 * parameter leads to a link edit, and otherwise the first attribute identifier selects a state
 * change, a multi-value edit or a single-value edit. Creates serialize operationReportDTO, while
 * every update path serializes multiOperationReportDTO.
 */
package com.ibm.team.qp.views.services.internal.rest;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.RequestHandler;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.server.util.ResponseUtil;
import com.ibm.team.qp.views.services.internal.IWorkItemSaveService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no instance state, only parameter-name constants, so each request is handled from its own
 * parameters and session context alone.
 */
public class WorkItemSaveRestService extends RequestHandler {
    
    /**
     * attributeIdentifiers and attributeValues are read as parallel arrays that are paired by
     * index wherever a map is built from them.
     */
    private static final String PARAM_ITEM_ID = "itemId";
    private static final String PARAM_STATE_ID = "stateId";
    private static final String PARAM_PROJECT_AREA = "projectAreaItemId";
    private static final String PARAM_ATTRIBUTE_ID = "attributeIdentifiers";
    private static final String PARAM_VALUE_ID = "attributeValues";
    private static final String PARAM_VALUE_LABEL = "attributeValueLabels";
    private static final String PARAM_UPDATE_LINKS = "updateLinks";
    /**
     * "action" is matched against attribute identifier values rather than read as a parameter, and
     * internalResolution is only looked up as a key in the attribute map built from the request.
     */
    private static final String PARAM_VALUE_ACTION = "action";
    private static final String PARAM_VALUE_RESOLUTION = "internalResolution";
    
    
    /**
     * The service is fetched through the inherited getService on each call rather than held in a
     * field.
     */
    private IWorkItemSaveService getWorkItemSaveService() {
        return (IWorkItemSaveService) getService(IWorkItemSaveService.class);
    }
    
    /**
     * The project area check runs before the create-or-update choice, so a request missing it
     * fails with 400 whichever path it would have taken.
     */
    public void handlePost(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        try {       
            validateRequest(uri, request, response, sessionContext);
            if (isUpdateRequest(request)) {
                handleUpdate(uri, request, response, sessionContext);
            } else {
                handleCreate(uri, request, response, sessionContext);
            }
        } catch (TeamRepositoryException e) {
            // Repository failures from any handler surface here and leave as HTTP exceptions;
            // HttpException and IOException pass through unchanged.
            throw RequestUtil.toHttpException(e);
        }
    }
        
    /**
     * Both attributeIdentifiers and attributeValues are required for a create, but updateLinks is
     * optional and read as a single value, unlike the update paths that read all of its values.
     */
    private void handleCreate(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException, TeamRepositoryException {
        if (!RequestUtil.isParameterSet(PARAM_ATTRIBUTE_ID, request)) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages
                    .getString("RequestParameters.MISSING_PARAM"), PARAM_ATTRIBUTE_ID)); //$NON-NLS-1$
        }
    
        if (!RequestUtil.isParameterSet(PARAM_VALUE_ID, request)) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages
                    .getString("RequestParameters.MISSING_PARAM"), PARAM_VALUE_ID)); //$NON-NLS-1$
        }
        
        String[] attributeIds = RequestUtil.getStringValues(PARAM_ATTRIBUTE_ID, request);
        String[] valueIds = RequestUtil.getStringValues(PARAM_VALUE_ID, request);
        
        // Stays null when updateLinks is absent, and the null is passed on to createWorkItem.
        String linkCommand = null;
        if (isLinkUpdateRequest(request)) {
            linkCommand = RequestUtil.getStringValue(PARAM_UPDATE_LINKS, request);
        }
        
        Map<String, String> attributeIdToValue = createAttributeIdToValueMapping(attributeIds, valueIds);
        // Create takes a single project area handle, while most update paths read project areas as
        // a list.
        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) RequestUtil.getItemHandleValue(PARAM_PROJECT_AREA, request, IProjectArea.ITEM_TYPE);
        IWorkItemSaveService.SaveResult saveResult = getWorkItemSaveService().createWorkItem(attributeIdToValue, linkCommand, projectAreaHandle, sessionContext);
        
        ResponseUtil.serialize(saveResult.operationReportDTO, request, response);
    }

    /**
     * The order of checks decides the path: a request with two distinct attributes and updateLinks
     * goes to the multi-attribute edit, which forwards the links along with the attribute values.
     */
    private void handleUpdate(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException, TeamRepositoryException {
        validateRequestForUpdate(uri, request, response, sessionContext);
        if (isMultipleAttributeUpdateRequest(request)) {
            handleMultiAttributeUpdate(request, response, sessionContext);
        } else if (isLinkUpdateRequest(request)) {
            handleLinkUpdate(request, response, sessionContext);
        } else {
            handleUpdate(request, response, sessionContext);
        }
    }
    
    /**
     * Reached only when at most one distinct attribute identifier is present, so attributeIds[0]
     * stands for the whole request; attributeIdentifiers=[owner, owner] ends up here with owner.
     */
    private void handleUpdate(HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException, TeamRepositoryException {
        if (!RequestUtil.isParameterSet(PARAM_ATTRIBUTE_ID, request)) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages
                    .getString("RequestParameters.MISSING_PARAM"), PARAM_ATTRIBUTE_ID)); //$NON-NLS-1$
        }    
        String[] attributeIds = RequestUtil.getStringValues(PARAM_ATTRIBUTE_ID, request);
        // An attribute identifier equal to "action" marks a workflow state change rather than an
        // ordinary attribute edit.
        if (PARAM_VALUE_ACTION.equals(attributeIds[0])) {
            handleStateUpdate(request, response, sessionContext);
        } else if (isMultiValueUpdate(request)) {
            handleMultiValueUpdate(request, response, sessionContext, attributeIds[0]);
        } else {
            handleAttributeUpdate(request, response, sessionContext, attributeIds[0]);
        }
    }

    /**
     * Project area is the one parameter that both creates and updates need.
     */
    private void validateRequest(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {   
        if (!RequestUtil.isParameterSet(PARAM_PROJECT_AREA, request)) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages
                    .getString("RequestParameters.MISSING_PARAM"), PARAM_PROJECT_AREA)); //$NON-NLS-1$
        }
    }
    
    /**
     * The presence of itemId alone separates updates from creates.
     */
    private boolean isUpdateRequest(HttpServletRequest request) {
        return RequestUtil.isParameterSet(PARAM_ITEM_ID, request);
    }
    
    /**
     * stateId is required because getWorkItems builds each work item handle from itemId and
     * stateId together.
     */
    private void validateRequestForUpdate(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        if (!RequestUtil.isParameterSet(PARAM_STATE_ID, request)) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages
                    .getString("RequestParameters.MISSING_PARAM"), PARAM_STATE_ID)); //$NON-NLS-1$
        }
    }
    
    /**
     * More than one attributeValues entry for a single attribute counts as a multi-value edit;
     * attributeValues=[a, b] gives true, and a missing parameter gives false.
     */
    private boolean isMultiValueUpdate(HttpServletRequest request) {
        String[] values = RequestUtil.getStringValues(PARAM_VALUE_ID, request);
        return values != null ? (RequestUtil.getStringValues(PARAM_VALUE_ID, request).length > 1) : false;
    }
    
    private boolean isLinkUpdateRequest(HttpServletRequest request) {
        return RequestUtil.isParameterSet(PARAM_UPDATE_LINKS, request);
    }
    
    /**
     * Counts distinct identifiers, so duplicates collapse: [owner, owner] gives a set of size 1
     * and false, while [owner, priority] gives size 2 and true.
     */
    private boolean isMultipleAttributeUpdateRequest(HttpServletRequest request) {
        boolean hasParam = RequestUtil.isParameterSet(PARAM_ATTRIBUTE_ID, request);
        if (!hasParam) {
            return false;
        }
        
        Set<String> attributeSet = new HashSet<String>(Arrays.asList(RequestUtil.getStringValues(PARAM_ATTRIBUTE_ID, request)));
        if (attributeSet.size() > 1) {
            return true;
        }
        
        return false;
    }

    /**
     * Only one value and its optional label are read here, since isMultiValueUpdate has already
     * sent requests with several values elsewhere.
     */
    private void handleAttributeUpdate(HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext, String attributeId) throws HttpException, TeamRepositoryException, IOException {
        List<IProjectAreaHandle> projectAreas = getProjectAreas(request);
        List<IWorkItemHandle> workItemHandles = getWorkItems(request);
        
        String valueId = RequestUtil.getStringValue(PARAM_VALUE_ID, request);
        String valueLabel = RequestUtil.getStringValue(PARAM_VALUE_LABEL, request);
        
        IWorkItemSaveService.SaveResult saveResult = getWorkItemSaveService().updateAttributeValue(workItemHandles, projectAreas, attributeId, valueId, valueLabel, sessionContext);
        ResponseUtil.serialize(saveResult.multiOperationReportDTO, request, response);
    }
    
    /**
     * All attributeValues entries are passed as one array, to be applied to the single attribute
     * on every listed work item.
     */
    private void handleMultiValueUpdate(HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext, String attributeId) throws HttpException, TeamRepositoryException, IOException {
        List<IProjectAreaHandle> projectAreaHandles = getProjectAreas(request);
        List<IWorkItemHandle> workItemHandles = getWorkItems(request);
        String[] valueIds = RequestUtil.getStringValues(PARAM_VALUE_ID, request);
        
        IWorkItemSaveService.SaveResult saveResult = getWorkItemSaveService().updateMultiValueAttributes(workItemHandles, projectAreaHandles, attributeId, valueIds, sessionContext);
        ResponseUtil.serialize(saveResult.multiOperationReportDTO, request, response);
    }
    
    /**
     * Every updateLinks value is forwarded, so one request can carry several link commands for all
     * listed work items.
     */
    private void handleLinkUpdate(HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException, TeamRepositoryException {
        List<IProjectAreaHandle> projectAreas = getProjectAreas(request);
        List<IWorkItemHandle> workItemHandles = getWorkItems(request);
        String[] updateLinksValue = RequestUtil.getStringValues(PARAM_UPDATE_LINKS, request);
        
        IWorkItemSaveService.SaveResult saveResult = getWorkItemSaveService().updateLinks(workItemHandles, projectAreas, updateLinksValue, sessionContext);
        ResponseUtil.serialize(saveResult.multiOperationReportDTO, request, response);
    }

    /**
     * A value is required here even though the generic single-attribute path does not check for
     * one, because the action comes from the attribute-to-value map.
     */
    private void handleStateUpdate(HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException, TeamRepositoryException {
        if (!RequestUtil.isParameterSet(PARAM_VALUE_ID, request)) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, NLS.bind(Messages
                    .getString("RequestParameters.MISSING_PARAM"), PARAM_VALUE_ID)); //$NON-NLS-1$
        }
              
        List<IProjectAreaHandle> projectAreas = getProjectAreas(request);
        List<IWorkItemHandle> workItemHandles = getWorkItems(request);
        String[] attributeIds = RequestUtil.getStringValues(PARAM_ATTRIBUTE_ID, request);
        String[] valueIds = RequestUtil.getStringValues(PARAM_VALUE_ID, request);
        
        Map<String, String> attributeIdToValue = createAttributeIdToValueMapping(attributeIds, valueIds);
        String action = attributeIdToValue.get(PARAM_VALUE_ACTION);
        // Null when no internalResolution identifier appears among the attribute identifiers.
        String resolution = attributeIdToValue.get(PARAM_VALUE_RESOLUTION);
        
        IWorkItemSaveService.SaveResult saveResult = getWorkItemSaveService().updateState(workItemHandles, projectAreas, action, resolution, sessionContext);
        ResponseUtil.serialize(saveResult.multiOperationReportDTO, request, response);
    }
    
    /**
     * Several attributes can only be edited on one work item at a time; more than one item handle
     * is rejected with 400, so the first handle is the only one used.
     */
    private void handleMultiAttributeUpdate(HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException, TeamRepositoryException {
        List<IWorkItemHandle> workItemHandles = getWorkItems(request);
        if (workItemHandles.size() > 1) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, Messages.getString("RequestParameters.BULK_EDIT_NOT_SUPPORTED")); //$NON-NLS-1$
        }
        
        String[] attributeIds = RequestUtil.getStringValues(PARAM_ATTRIBUTE_ID, request);
        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) RequestUtil.getItemHandleValue(PARAM_PROJECT_AREA, request, IProjectArea.ITEM_TYPE);
        String[] valueIds = RequestUtil.getStringValues(PARAM_VALUE_ID, request);
        // Links are optional here and passed as null when absent.
        String[] updateLinks = RequestUtil.isParameterSet(PARAM_UPDATE_LINKS, request) ? RequestUtil.getStringValues(PARAM_UPDATE_LINKS, request) : null;
        
        Map<String, String> attributeIdToValue = createAttributeIdToValueMapping(attributeIds, valueIds);
        
        IWorkItemSaveService.SaveResult saveResult = getWorkItemSaveService().updateMultiAttributes(workItemHandles.get(0), attributeIdToValue, updateLinks, projectAreaHandle, sessionContext);
        ResponseUtil.serialize(saveResult.multiOperationReportDTO, request, response);
    }
    
    /**
     * Work item handles are built from the itemId values together with their stateId values,
     * giving one handle per listed item.
     */
    private List<IWorkItemHandle> getWorkItems(HttpServletRequest request) throws HttpException {
        return RequestUtil.getItemHandleValues(PARAM_ITEM_ID, PARAM_STATE_ID, request, IWorkItem.ITEM_TYPE);
    }
    
    private List<IProjectAreaHandle> getProjectAreas(HttpServletRequest request) throws HttpException {
        // Project areas carry no state parameter, so null is passed in its place.
        return RequestUtil.getItemHandleValues(PARAM_PROJECT_AREA, null, request, IProjectArea.ITEM_TYPE);
    }
    
    /**
     * Pairs identifiers with values by index, so attributeValues must be at least as long as
     * attributeIds; a repeated identifier keeps its last value, e.g. ids [a, a] with values [1, 2]
     * map a to 2.
     */
    private Map<String, String> createAttributeIdToValueMapping(String[] attributeIds, String[] attributeValues) {
        Map<String, String> attributeIdToValue = new HashMap<String, String>();
        
        for (int i = 0; i < attributeIds.length; i++) {
            attributeIdToValue.put(attributeIds[i], attributeValues[i]);
        }
        return attributeIdToValue;
    }
}
