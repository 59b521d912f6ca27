/*
 * Fetches the status of an earlier promotion request by its id and leaves the outcome in
 * reportData, which PromotionClient.getPromoteWorkItemStatus reads once the process service has
 * run this runnable. A request id ending in "_preflight" marks a preflight result. Its first
 * client object holds report XML, which ReportConversion turns into report data and
 * generateReports writes out when a target file is given. For any other id the first client object
 * is passed through as it is.
 */
package com.ibm.team.enterprise.internal.promotion.client;

import com.ibm.team.enterprise.promotion.common.IPromotionService;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.teamz.internal.langdef.common.helper.StringHelperUtil;
import com.ibm.team.enterprise.langdef.common.model.IStringHelper;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

class PromoteWorkItemStatusRunnable extends ProcessRunnable {
    /**
     * Result handed back to the caller; it stays null when the service returns no response, or
     * when a non-preflight response has no client objects.
     */
    public Object reportData;
    /**
     * Supplies the service proxy, the repository for ReportConversion and the report file writer.
     */
    final PromotionClient promotionClient;
    private final String requestId;
    private final File htmlReportFile;
    private final File xmlReportFile;

    PromoteWorkItemStatusRunnable(PromotionClient promotionClient, String requestId, File htmlReportFile,
            File xmlReportFile) {

        this.promotionClient = promotionClient;
        this.requestId = requestId;
        this.htmlReportFile = htmlReportFile;
        this.xmlReportFile = xmlReportFile;

    }

    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
        IObjectsResponse response = promotionClient.getService(IPromotionService.class).getPromoteWorkItemStatus(
                requestId);
        // Cleared before any branch, so a run that gets a null response never leaves an earlier
        // result in place.
        reportData = null;
        if (response != null) {
            // For example "42_preflight" gives true, while "42" or a null id gives false.
            boolean preflight = (requestId != null && requestId.endsWith("_preflight")); //$NON-NLS-1$
            if (preflight) {
                IStringHelper xmlContent = (IStringHelper) response.getClientObjects()[0];
                String reportXml = StringHelperUtil.toString(xmlContent);
                reportData = (new ReportConversion(promotionClient.getRepository())).toReportInfo(reportXml);
                if (htmlReportFile != null || xmlReportFile != null) {
                    promotionClient.generateReports(reportXml, htmlReportFile, xmlReportFile);
                }

            } else {
                if (response.getClientObjects().length > 0) {
                    reportData = response.getClientObjects()[0];
                }
            }

            return response.getOperationReport();
        }
        // With a null response there is no operation report, and reportData stays null.
        return null;

    }

}
