package com.ibm.team.qp.views.services.internal.data.renderers;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.views.services.data.IRenderer;
import com.ibm.team.qp.views.services.data.IRequest;
import com.ibm.team.qp.views.services.data.IResponse;
import com.ibm.team.qp.views.services.data.renderers.Messages;
import com.ibm.team.qp.views.services.internal.data.JSONObjectResponse;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.query.rest.dto.UIItemDTO;
import com.ibm.team.workitem.common.internal.rest.IWorkItemRestService;
import com.ibm.team.workitem.common.internal.web.rest.dto.UIItemSetDTO;

/**
 * Returns, for one project area, the selectable values of work item attributes as a JSON object
 * keyed by attribute name.
 */
public class WorkItemAttributeValuesData implements IRenderer
{
    @Override
    public IResponse render(IRequest request, ISessionContext sessionContext) throws TeamRepositoryException
    {
        // Only projectArea is required. The attribute list is optional.
        if (!request.isParameterSet("projectArea")) //$NON-NLS-1$
            throw new TeamRepositoryException(NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), "projectArea")); //$NON-NLS-1$
        
        IWorkItemRestService.ParmsGetAllValues params = new IWorkItemRestService.ParmsGetAllValues();
        // The service parameters are strings, so the flag is passed as the text "true".
        params.newWorkItem = "true"; //$NON-NLS-1$
        params.projectAreaItemId = request.getParameter("projectArea"); //$NON-NLS-1$
        // With no attribute parameter, the service receives an empty id array rather than null.
        params.ids = request.isParameterSet("attribute") ? request.getParameterValues("attribute") : new String[0]; //$NON-NLS-1$
        IWorkItemRestService workItemRestService = (IWorkItemRestService)sessionContext.getServiceProvider().getService(IWorkItemRestService.class);
        UIItemSetDTO[] uiItemSetDTOs = workItemRestService.postGetAllValues(params);
        JSONObject attributes = getAttributes(uiItemSetDTOs);
        // The response is built in debug mode only when the servlet request asks for it.
        return new JSONObjectResponse(attributes, RequestUtil.inDebugMode(request.getServletRequest()));
    }
    
    /**
     * Get a JSONObject containing all attribute values
     * @param uiItemSetDTOs The items we want to convert
     * @return A JSONObject mapping attribute to a JSONArray containing item properties
     */
    private JSONObject getAttributes(UIItemSetDTO[] uiItemSetDTOs)
    {
        JSONObject attributes = new JSONObject();
        for (UIItemSetDTO uiItemSetDTO : uiItemSetDTOs)
        {
            JSONArray values = getValues(uiItemSetDTO);
            // Entries are keyed by attribute name. If two sets share a name, the later set
            // replaces the earlier one.
            attributes.put(uiItemSetDTO.getAttributeName(), values);
        }
        return attributes;
    }
    
    /**
     * Get a JSONArray of attribute values
     * @param uiItemSetDTO The items we want to convert
     * @return A JSONArray containing the values of all items
     */
    private JSONArray getValues(UIItemSetDTO uiItemSetDTO)
    {
        JSONArray values = new JSONArray();
        for (UIItemDTO uiItemDTO : uiItemSetDTO.getUiItems())
        {
            JSONObject value = getValue(uiItemDTO);
            values.add(value);
        }
        return values;
    }
    
    /**
     * Get a JSONObject containing all properties of the specified item
     * @param uiItemDTO The item we want to convert
     * @return The item in JSONObject form
     */
    private JSONObject getValue(UIItemDTO uiItemDTO)
    {
        // Only these eight item properties are copied. Any other data on the DTO is left out of
        // the response.
        JSONObject value = new JSONObject();
        value.put("arguments", uiItemDTO.getArguments());
        value.put("iconUrl", uiItemDTO.getIconUrl());
        value.put("id", uiItemDTO.getId());
        value.put("itemType", uiItemDTO.getItemType());
        value.put("label", uiItemDTO.getLabel());
        value.put("name", uiItemDTO.getName());
        value.put("stateId", uiItemDTO.getStateId());
        value.put("validationRegex", uiItemDTO.getValidationRegex());
        return value;
    }
}
