/*
 * Runs the promoteWorkItems6 service call, which adds lists of new or changed and deleted build
 * properties to a property-driven promotion. It stores the outcome in reportData for
 * PromotionClient.promoteWorkItems6. Result handling matches the other promotion runnables: a
 * preflight flag read from the fourth property selects conversion of report XML, and otherwise the
 * first client object is kept. Unlike them, it records cancellation, and repository failures
 * caused by a GapException, in the one-slot caughtException array shared with the client instead
 * of throwing them. The client then rethrows them after the process service returns.
 */
package com.ibm.team.enterprise.internal.promotion.client;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.promotion.common.IPromotionService;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.GapException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.teamz.internal.langdef.common.helper.StringHelperUtil;
import com.ibm.team.enterprise.langdef.common.model.IStringHelper;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

class PromoteWorkItemsWithPropertiesRunnable extends ProcessRunnable {
    public Object reportData;
    final PromotionClient promotionClient;
    private final String[] properties;
    private final IWorkItemHandle[] workItemHandles;
    private final IBuildDefinitionHandle promotionBuildDefinition;
    /**
     * Passed to the service alongside the plain string properties, together with
     * deletedProperties.
     */
    private final IBuildProperty[] newAndModifiedBuildProperties;
    private final IBuildProperty[] deletedProperties;
    private final File htmlReportFile;
    private final File xmlReportFile;
    /**
     * One-element array owned by PromotionClient.promoteWorkItems6; slot 0 stays null unless run
     * caught one of the two recorded exception kinds.
     */
    private final Exception[] caughtException;

    PromoteWorkItemsWithPropertiesRunnable(PromotionClient promotionClient, String[] properties,
            IWorkItemHandle[] workItemHandles, IBuildDefinitionHandle promotionBuildDefinition,
            IBuildProperty[] newAndModifiedBuildProperties, IBuildProperty[] deletedProperties, File htmlReportFile,
            File xmlReportFile, Exception[] caughtException) {

        this.promotionClient = promotionClient;
        this.properties = properties;
        this.workItemHandles = workItemHandles;
        this.promotionBuildDefinition = promotionBuildDefinition;
        this.newAndModifiedBuildProperties = newAndModifiedBuildProperties;
        this.deletedProperties = deletedProperties;
        this.htmlReportFile = htmlReportFile;
        this.xmlReportFile = xmlReportFile;
        this.caughtException = caughtException;
    }

    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
        try {
        // The fourth property holds the preflight flag
        boolean preflight = properties.length > 3 ? Boolean.parseBoolean(properties[3]) : false;
        IObjectsResponse response = promotionClient.getService(IPromotionService.class).promoteWorkItems6(
                workItemHandles, promotionBuildDefinition, properties, newAndModifiedBuildProperties,
                deletedProperties);

        if (preflight) {
            // Conversion to report data follows
            IStringHelper xmlContent = (IStringHelper) response.getClientObjects()[0];
            String reportXml = StringHelperUtil.toString(xmlContent);
            // If conversion throws a TeamRepositoryException, it goes through the catch below like
            // a failure from the service call.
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
        } catch (OperationCanceledException e) {
            caughtException[0] = e;
        } catch (TeamRepositoryException e) {
            // Only failures whose direct cause is a GapException are recorded; every other
            // TeamRepositoryException propagates out of run unchanged.
            if (e.getCause() instanceof GapException) {
                caughtException[0] = e;
            } else {
                throw e;
            }
        }
        // Reached only after an exception was recorded in caughtException.
        return null;
    }

}
