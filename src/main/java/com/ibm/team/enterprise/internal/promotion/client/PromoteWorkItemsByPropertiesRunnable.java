/*
 * Runs a property-driven promotion of work items against a promotion build definition through the
 * service's promoteWorkItems4 call. The outcome is stored in reportData, which
 * PromotionClient.promoteWorkItems4 reads after the process service has executed this runnable.
 * The same properties array goes to the service and also decides, through its fourth element,
 * whether the response is a preflight report. A preflight result is report XML that
 * ReportConversion turns into report data and that can be written to HTML and XML files. A real
 * promotion passes the first returned client object through.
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
 * Invokes promoteWorkItems4 with the given properties and collects the report data
 */
class PromoteWorkItemsByPropertiesRunnable extends ProcessRunnable {
    /**
     * Left null when a non-preflight promotion returns no client objects.
     */
    public Object reportData;
    final PromotionClient promotionClient;
    private final String[] properties;
    private final IWorkItemHandle[] workItemHandles;
    private final IBuildDefinitionHandle promotionBuildDefinition;
    private final File htmlReportFile;
    private final File xmlReportFile;

    PromoteWorkItemsByPropertiesRunnable(PromotionClient promotionClient, String[] properties,
            IWorkItemHandle[] workItemHandles, IBuildDefinitionHandle promotionBuildDefinition, File htmlReportFile,
            File xmlReportFile) {

        this.promotionClient = promotionClient;
        this.properties = properties;
        this.workItemHandles = workItemHandles;
        this.promotionBuildDefinition = promotionBuildDefinition;
        this.htmlReportFile = htmlReportFile;
        this.xmlReportFile = xmlReportFile;
    }

    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
        // The fourth property holds the preflight flag
        boolean preflight = properties.length > 3 ? Boolean.parseBoolean(properties[3]) : false;
        IObjectsResponse response = promotionClient.getService(IPromotionService.class).promoteWorkItems4(
                workItemHandles, promotionBuildDefinition, properties);

        if (preflight) {
            // Conversion to report data follows
            IStringHelper xmlContent = (IStringHelper) response.getClientObjects()[0];
            // StringHelperUtil turns the wrapped helper object into the XML text that both
            // ReportConversion and the file reports use.
            String reportXml = StringHelperUtil.toString(xmlContent);
            reportData = (new ReportConversion(promotionClient.getRepository())).toReportInfo(reportXml);
            // Reports are generated only when at least one of the two files was requested;
            // generateReports then skips whichever file is null.
            if (htmlReportFile != null || xmlReportFile != null) {
                promotionClient.generateReports(reportXml, htmlReportFile, xmlReportFile);
            }

        } else {
            if (response.getClientObjects().length > 0) {
                // Only the first client object is kept, and any further objects in the response
                // are dropped.
                reportData = response.getClientObjects()[0];
            }
        }

        return response.getOperationReport();
    }

}
