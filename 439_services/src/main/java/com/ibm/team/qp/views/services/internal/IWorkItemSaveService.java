package com.ibm.team.qp.views.services.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.web.rest.dto.MultiOperationReportDTO;
import com.ibm.team.workitem.common.internal.web.rest.dto.OperationReportDTO;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;
import java.util.Map;

/**
 * Bulk and single work item updates and work item creation, each reporting its outcome through a
 * SaveResult.
 */
public interface IWorkItemSaveService {

    /**
     * Carries the report of a single operation or of several operations. Both fields are public
     * and start as null.
     */
    static class SaveResult {
        public OperationReportDTO operationReportDTO;
        public MultiOperationReportDTO multiOperationReportDTO;
    }

    /**
     * Updates the given attribute id with the given value for each of the workitems specified in the list
     */
    public SaveResult updateAttributeValue(List<IWorkItemHandle> workItemHandles,
            List<IProjectAreaHandle> projectAreas, String attributeId, String value, String multiAttrValueSetOperationMode, ISessionContext sessionContext);

    /**
     * Updates the state of each of the given work items; the comment parameter is passed along with the change
     */
    SaveResult updateState(List<IWorkItemHandle> handles, List<IProjectAreaHandle> projectAreaHandleLits,
            String state, String comment, ISessionContext sessionContext) throws TeamRepositoryException;

    /**
     * Updates the links of each of the given work items
     */
    SaveResult updateLinks(List<IWorkItemHandle> handles, List<IProjectAreaHandle> projectAreaHandles,
            String[] stringArr, ISessionContext sessionContext) throws TeamRepositoryException;

    /**
     * create a new work item, use attributes to set workitem values
     */
    SaveResult createWorkItem(Map<String,String> attributes, String viewId, IProjectAreaHandle projectAreaHandle, ISessionContext session) throws TeamRepositoryException;

    /**
     * Sets the given multi-value attribute values on each of the work item
     * See {@link #updateAttributeValue} for more details
     */
    SaveResult updateMultiValueAttributes(List<IWorkItemHandle> workItemHandles,
            List<IProjectAreaHandle> projectAreaHandles, String attributeId, String[] stringArray,
            ISessionContext loginSessionContext) throws TeamRepositoryException;

    /**
     * set multiple attributes at once on a single workitem using set operation logic for multi-select fields
     */
    SaveResult updateMultiAttributes(
            IWorkItemHandle workItemHandle,
            Map<String,String> attributes,
            String[] multiValueAttributes,
            IProjectAreaHandle projectAreaHandle,
            ISessionContext sessionContext) throws TeamRepositoryException;

}
