/*
 * Promotes work items through the service's `promoteWorkItems6` inside a process runnable. A
 * preflight flag read from the properties array decides how the response is used. In preflight
 * mode the first client object holds an XML report, which is converted into report data and can
 * also be written to HTML and XML files through the client. Otherwise the first client object, if
 * there is one, becomes the result. `PromotionClient.promoteWorkItems6` builds this runnable,
 * executes it and then returns `reportData`.
 */
package com.ibm.team.enterprise.internal.promotion.client;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.promotion.common.IPromotionService;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.teamz.internal.langdef.common.helper.StringHelperUtil;
import com.ibm.teamz.langdef.common.model.IStringHelper;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

class PromoteWorkItemsRunnable extends ProcessRunnable {

    /**
     * Read by `PromotionClient.promoteWorkItems6` after execution. It stays null when a
     * non-preflight response carries no client objects.
     */
    public Object reportData;
    private final PromotionClient client;
    private final String[] properties;
    private final IWorkItemHandle[] workItemHandles;
    private final IBuildDefinitionHandle promotionBuildDefinition;
    private final IBuildProperty[] newAndModifiedBuildProperties;
    private final IBuildProperty[] deletedProperties;
    /**
     * Either report file may be null. When both are null, no files are written.
     */
    private final File htmlReportFile;
    private final File xmlReportFile;

    PromoteWorkItemsRunnable(PromotionClient client, String[] properties, IWorkItemHandle[] workItemHandles,
            IBuildDefinitionHandle promotionBuildDefinition, IBuildProperty[] newAndModifiedBuildProperties,
            IBuildProperty[] deletedProperties, File htmlReportFile, File xmlReportFile) {
        this.client = client;
        this.properties = properties;
        this.workItemHandles = workItemHandles;
        this.promotionBuildDefinition = promotionBuildDefinition;
        this.newAndModifiedBuildProperties = newAndModifiedBuildProperties;
        this.deletedProperties = deletedProperties;
        this.htmlReportFile = htmlReportFile;
        this.xmlReportFile = xmlReportFile;
    }

    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
        IObjectsResponse response;
        // The flag comes from the fourth element only. For example, {"a","b","c","TRUE"} gives
        // true because `parseBoolean` ignores case. {"a","b","c","yes"} gives false, and any array
        // with three or fewer entries gives false without reading index 3.
        boolean preflight = properties.length > 3 && Boolean.parseBoolean(properties[3]);

        // The whole properties array, including the entry that sets preflight, goes to the service
        // together with the new, modified and deleted build properties.
        response = client.getService(IPromotionService.class).promoteWorkItems6(workItemHandles,
                promotionBuildDefinition, properties, newAndModifiedBuildProperties, deletedProperties);

        if (preflight) {
            // The ClientObjects[0] is an IStringHelper containing
            // the raw XML report
            String reportXml = StringHelperUtil.toString((IStringHelper) response.getClientObjects()[0]);
            // Conversion uses the client's repository. The result replaces the raw XML as the
            // value handed back to the caller.
            reportData = new ReportConversion(client.getRepository()).toReportInfo(reportXml);
            if (htmlReportFile != null || xmlReportFile != null) {
                // The file outputs are built from the same raw XML that was just converted, so the
                // files and `reportData` describe the same report.
                client.generateReports(reportXml, htmlReportFile, xmlReportFile);
            }
        }
        else {
            // the ClientObjects[0] is a possibly empty
            // IBuildRequest for the request ID
            if (response.getClientObjects().length > 0) {
                // The length check keeps an empty response from failing here; `reportData` then
                // stays null.
                reportData = response.getClientObjects()[0];
            }
        }
        return response.getOperationReport();
    }
}
