/*
 * Declares client calls whose bodies are native, so their implementations lie outside Java. Each
 * call takes a ServiceResponseHandler typed with the DTO its result arrives as. For example,
 * fetchTeamLoad yields an IterationPlanTeamLoadResultDTO holding IterationPlanProgressDTO entries
 * in loadInfos, and postModifyPlan yields an OperationReportDTO.
 */
package com.ibm.team.apt.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.web.client.internal.dto.AttachedPageDTO;
import com.ibm.team.apt.web.client.internal.dto.IterationPlanTeamLoadResultDTO;
import com.ibm.team.apt.web.client.internal.dto.OperationReportDTO;
import com.ibm.team.apt.web.client.internal.items.UIItemStore;

@Stub
public class PlanningClient extends DojoObject {

    public static native void previewAttachedPage(ServiceResponseHandler<AttachedPageDTO> responseHandler, String wikiSource, String wikiId, String pageContent);

    /**
     * The type parameter ties the handler's result type to this call, and the service to invoke is
     * named by a facade class name string and a method name string.
     */
    public static native <T> void doInvokeService(ServiceResponseHandler<T> responseHandler, String serviceFacadeClassName, String serviceMethodName, Object params, UIItemStore uiItemStore);

    public static native void fetchTeamLoad(ServiceResponseHandler<IterationPlanTeamLoadResultDTO> responseHandler, String[] planItemIds);

    public static native void postModifyPlan(ServiceResponseHandler<OperationReportDTO> responseHandler, ModifyPlanParams modifyPlanParams);

    @SuppressWarnings("nls")
    public class ModifyPlanParams {
        public String itemId;
        public String label;
        public String teamArea;
        public String iteration;
        public String planTypeId;
        public IReference[] planLinks;

        public boolean alwaysLoadAllExecutionItems;
    }
}
