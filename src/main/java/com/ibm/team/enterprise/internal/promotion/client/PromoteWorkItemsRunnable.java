/*
 * Runs a work item promotion whose options are passed as separate booleans through the service's
 * promoteWorkItems2 call. The outcome is kept in reportData for PromotionClient.promoteWorkItems2,
 * which reads it once the process service has executed this runnable. The preflight flag given at
 * construction is sent to the service and also chooses how the response is read. It is read either
 * as report XML, converted and optionally saved as HTML and XML files, or as a plain result object
 * taken from the first client object.
 */
package com.ibm.team.enterprise.internal.promotion.client;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.promotion.common.IPromotionService;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.teamz.internal.langdef.common.helper.StringHelperUtil;
import com.ibm.team.enterprise.langdef.common.model.IStringHelper;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

/*
 * Invokes promoteWorkItems2 and collects the report data
 */
class PromoteWorkItemsRunnable extends ProcessRunnable {
    /**
     * Filled by run; it stays null if run has not executed or if a non-preflight response has no
     * client objects.
     */
    public Object reportData;
    final PromotionClient promotionClient;
    private final IWorkItemHandle[] workItemHandles;
    private final IBuildDefinitionHandle promotionBuildDefinition;
    private final boolean promoteBinary; 
    private final boolean includeWorkItemChildren;
    private final boolean considerIgnoreChanges;
    /**
     * Fixed at construction, so the flag the service sees and the branch taken on its response
     * always agree.
     */
    private final boolean preflight;
    private final File htmlReportFile;
    private final File xmlReportFile;

    PromoteWorkItemsRunnable(PromotionClient promotionClient, IWorkItemHandle[] workItemHandles,
            IBuildDefinitionHandle promotionBuildDefinition, boolean promoteBinary, boolean includeWorkItemChildren,
            boolean considerIgnoreChanges, boolean preflight, File htmlReportFile, File xmlReportFile) {

        this.promotionClient = promotionClient;
        this.workItemHandles = workItemHandles;
        this.promotionBuildDefinition = promotionBuildDefinition; 
        this.promoteBinary = promoteBinary;
        this.includeWorkItemChildren = includeWorkItemChildren;
        this.considerIgnoreChanges = considerIgnoreChanges;
        this.preflight = preflight;
        this.htmlReportFile = htmlReportFile;
        this.xmlReportFile =xmlReportFile;
    }

    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
        // All four flags are forwarded in this order. PromotionClient.promoteWorkItems calls
        // through here with considerIgnoreChanges set to false.
        IObjectsResponse response = promotionClient.getService(IPromotionService.class).promoteWorkItems2(workItemHandles, promotionBuildDefinition, promoteBinary, includeWorkItemChildren, considerIgnoreChanges, preflight); 

        if (preflight) {
            // Conversion to report data follows
            IStringHelper xmlContent = (IStringHelper) response.getClientObjects()[0];
            String reportXml = StringHelperUtil.toString(xmlContent);
            // A new ReportConversion is built for each run from the client's current repository.
            reportData = (new ReportConversion(promotionClient.getRepository())).toReportInfo(reportXml);
            if (htmlReportFile != null || xmlReportFile != null) {
               // Both files are written from the same XML string that was just converted, so the
               // saved reports match reportData.
               promotionClient.generateReports(reportXml, htmlReportFile, xmlReportFile);
            }

        } else {
            if (response.getClientObjects().length > 0 ){
                reportData = response.getClientObjects()[0];
            }
        }

        // Only the operation report is returned; the promotion result travels back through
        // reportData instead.
        return response.getOperationReport();
    }
}
