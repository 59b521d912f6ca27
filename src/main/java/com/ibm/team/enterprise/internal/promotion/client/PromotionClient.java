/*
 * Implements the client side of the promotion API by forwarding each operation to the remote
 * IPromotionService obtained from the client library context. Most calls are wrapped in an
 * IServiceRunnable and sent through callCancelableService. The work item promotion and status
 * calls instead build one of the promotion runnables, run it through the process client service,
 * and return the reportData that runnable left behind. For preflight results those runnables call
 * back into generateReports to write the report XML as indented XML and as HTML produced by a
 * bundled stylesheet. A few summary queries call the service directly.
 */
package com.ibm.team.enterprise.internal.promotion.client;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.internal.promotion.common.CssNlsHelper;
import com.ibm.team.enterprise.promotion.client.IPromotionClient;
import com.ibm.team.enterprise.promotion.common.IPromotionService;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.teamz.internal.langdef.common.helper.StringHelperUtil;
import com.ibm.team.enterprise.langdef.common.model.IStringHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ResourceBundle;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Client for promotion operations.
 */
public class PromotionClient extends EventSource implements IPromotionClient {
    /**
     * Context given at construction; the repository, service lookups and cancelable calls all go
     * through it.
     */
    private IClientLibraryContext fContext;

    public PromotionClient(IClientLibraryContext context) {
        fContext = context;
    }

    protected IClientLibraryContext getContext() {
        return fContext;
    }

    protected ITeamRepository getRepository() {
        // The promotion runnables use this repository to build ReportConversion and to look up the
        // process client service.
        return fContext.teamRepository();
    }

    protected <T> T getService(Class<T> clazz) {
        // Unchecked cast of the context's service proxy to the requested interface type.
        return (T) getContext().getServiceInterface(clazz);
    }

    protected <T> T callCancelableService(IProgressMonitor progressMonitor, IServiceRunnable<T> serviceRunnable)
            throws TeamRepositoryException {
        // Runs the runnable through the context with whatever monitor the caller supplies, which
        // in several methods here is null.
        return (T) getContext().callCancelableService(serviceRunnable, progressMonitor);
    }

    @Override
    public String processBuildMapsforPromotion(final IBuildResultHandle sourceBuildResult,
            final IBuildDefinitionHandle targetBuildDefinition, final IBaselineHandle[] baselineHandles,
            IProgressMonitor monitor) throws TeamRepositoryException {

        // The caller's monitor is handed on here, and the XML string from the service is returned
        // unchanged.
        return callCancelableService(monitor, new IServiceRunnable<String>() {
            public String run(IProgressMonitor monitor) throws TeamRepositoryException {
                String promotionInfoXML = PromotionClient.this.getService(IPromotionService.class)
                        .processBuildMapsforPromotion(sourceBuildResult, targetBuildDefinition, baselineHandles);
                return promotionInfoXML;
            };
        });
    }

    @Override
    public void finalizeTargetBuildMaps(final String promotionInfoXML, IProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        // The runnable is typed Object only to satisfy IServiceRunnable; it returns null because
        // the service method returns nothing.
        callCancelableService(null, new IServiceRunnable<Object>() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                PromotionClient.this.getService(IPromotionService.class).finalizeTargetBuildMaps(promotionInfoXML);
                return null;
            }
        });
    }

    @Override
    public String finalizeTargetBuildMaps2(final String promotionInfoXML, IProgressMonitor progressMonitor)
            throws TeamRepositoryException {

        return callCancelableService(null, new IServiceRunnable<String>() {
            public String run(IProgressMonitor monitor) throws TeamRepositoryException {
                return PromotionClient.this.getService(IPromotionService.class)
                        .finalizeTargetBuildMaps2(promotionInfoXML);
            }
        });
    }

    @Override
    public IBaselineSetHandle getBaselineSetForBuildResult(final IBuildResultHandle sourceBuildResult,
            IProgressMonitor progressMonitor) throws TeamRepositoryException {

        // Returns the baseline set handle from the service as it is.
        return callCancelableService(null, new IServiceRunnable<IBaselineSetHandle>() {
            public IBaselineSetHandle run(IProgressMonitor monitor) throws TeamRepositoryException {
                return PromotionClient.this.getService(IPromotionService.class).getBaselineSetForBuildResult(
                        sourceBuildResult);
            }

        });
    }

    @Override
    public void updateTargetStream(final IWorkspaceHandle targetStreamHandle,
            final IBaselineHandle[] baselineHandles, IProgressMonitor progressMonitor) throws TeamRepositoryException {

        // Applies the baselines to the target stream through the service; nothing is returned to
        // the caller.
        callCancelableService(null, new IServiceRunnable<Object>() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                PromotionClient.this.getService(IPromotionService.class).updateTargetStream(targetStreamHandle,
                        baselineHandles);
                return null;
            }
        });

    }

    @Override
    public void updateTargetStream2(final IWorkspaceHandle targetStreamHandle,
            final IBuildDefinitionHandle promotionBuildDefinitionHandle, final IBuildResultHandle buildResultHandle,
            final IBaselineHandle[] baselineHandles, IProgressMonitor progressMonitor) throws TeamRepositoryException {

        callCancelableService(null, new IServiceRunnable<Object>() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                // Compared with updateTargetStream, this also sends the promotion build definition
                // and the build result.
                PromotionClient.this.getService(IPromotionService.class).updateTargetStream2(targetStreamHandle,
                        promotionBuildDefinitionHandle, buildResultHandle, baselineHandles);
                return null;
            }
        });
    }

    @Override
    public void deleteTemporaryBuildMaps(final String promotionInfoXML, IProgressMonitor progressMonitor)
            throws TeamRepositoryException {

        callCancelableService(null, new IServiceRunnable<Object>() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                PromotionClient.this.getService(IPromotionService.class).deleteTemporaryBuildMaps(promotionInfoXML);
                return null;
            }
        });
    }

    @Override
    public boolean isTargetStreamUpdated(final IWorkspaceHandle targetStreamHandle,
            final IBaselineHandle[] baselineHandles, IProgressMonitor monitor) throws TeamRepositoryException {

        // The runnable is typed Object, so the service's boolean comes back boxed and is cast to
        // Boolean and then unboxed on return.
        return (Boolean) callCancelableService(null, new IServiceRunnable<Object>() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                return PromotionClient.this.getService(IPromotionService.class).isTargetStreamUpdated(
                        targetStreamHandle, baselineHandles);
            }
        });
    }

    @Override
    public Object promoteWorkItems(final IWorkItemHandle[] workItemHandles,
            final IBuildDefinitionHandle promotionBuildDefinition, final boolean promoteBinary,
            final boolean includeWorkItemChildren, final boolean preflight, final File htmlReportFile,
            final File xmlReportFile, IProgressMonitor monitor) throws TeamRepositoryException {

        // Delegates with considerIgnoreChanges set to false and keeps every other argument.
        return promoteWorkItems2(workItemHandles, promotionBuildDefinition, promoteBinary, includeWorkItemChildren,
                false, preflight, htmlReportFile, xmlReportFile, monitor);
    }

    @Override
    public Object promoteWorkItems2(final IWorkItemHandle[] workItemHandles,
            final IBuildDefinitionHandle promotionBuildDefinition, final boolean promoteBinary,
            final boolean includeWorkItemChildren, final boolean considerIgnoreChanges, final boolean preflight,
            final File htmlReportFile, final File xmlReportFile, IProgressMonitor monitor)
            throws TeamRepositoryException {

        // The report data produced inside the process operation becomes the value that
        // callCancelableService returns.
        return callCancelableService(monitor, new IServiceRunnable<Object>() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                // A new runnable is built for each call because it carries its own reportData.
                PromoteWorkItemsRunnable runnable = new PromoteWorkItemsRunnable(PromotionClient.this, workItemHandles,
                        promotionBuildDefinition, promoteBinary, includeWorkItemChildren, considerIgnoreChanges,
                        preflight, htmlReportFile, xmlReportFile);
                // The process client service is looked up from the repository's client libraries,
                // not from the context's service interfaces.
                IProcessClientService processService = (IProcessClientService) getRepository().getClientLibrary(
                        IProcessClientService.class);
                // runnable.run fills reportData while this executes under the named operation, and
                // the field is read only after execute returns.
                processService.execute(runnable, Messages.PromotionClient_PROMOTE_WORK_ITEMS_OPERATION_NAME, monitor);
                return runnable.reportData;
            }
        });

    }

    @Override
    public Object promoteWorkItems4(final IWorkItemHandle[] workItemHandles,
            final IBuildDefinitionHandle promotionBuildDefinition, final String[] properties,
            final File htmlReportFile, final File xmlReportFile, IProgressMonitor monitor)
            throws TeamRepositoryException {

        return callCancelableService(monitor, new IServiceRunnable<Object>() {

            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                // The properties array is passed on as given; its fourth element selects preflight
                // handling inside the runnable.
                PromoteWorkItemsByPropertiesRunnable runnable = new PromoteWorkItemsByPropertiesRunnable(
                        PromotionClient.this, properties, workItemHandles, promotionBuildDefinition, htmlReportFile,
                        xmlReportFile);
                IProcessClientService processService = (IProcessClientService) getRepository().getClientLibrary(
                        IProcessClientService.class);
                processService.execute(runnable, Messages.PromotionClient_PROMOTE_WORK_ITEMS_OPERATION_NAME, monitor);
                return runnable.reportData;
            }
        });
    }

    @Override
    public Object promoteWorkItems6(final IWorkItemHandle[] workItemHandles,
            final IBuildDefinitionHandle promotionBuildDefinition, final String[] properties,
            final IBuildProperty[] newAndModifiedBuildProperties, final IBuildProperty[] deletedProperties,
            final File htmlReportFile, final File xmlReportFile, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Shared one-slot holder that the runnable fills instead of throwing. It is created before
        // the runnable so that the runnable and this method see the same array.
        final Exception[] caughtException = new Exception[1];

        return callCancelableService(monitor, new IServiceRunnable<Object>() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {

                PromoteWorkItemsWithPropertiesRunnable runnable = new PromoteWorkItemsWithPropertiesRunnable(
                        PromotionClient.this, properties, workItemHandles, promotionBuildDefinition,
                        newAndModifiedBuildProperties, deletedProperties, htmlReportFile, xmlReportFile,
                        caughtException);
                IProcessClientService processService = (IProcessClientService) getRepository().getClientLibrary(
                        IProcessClientService.class);
                processService.execute(runnable, Messages.PromotionClient_PROMOTE_WORK_ITEMS_OPERATION_NAME, monitor);
                // OperationCanceledException is a RuntimeException, so a recorded cancellation is
                // rethrown here after execute has returned.
                if (caughtException[0] instanceof RuntimeException) {
                    throw (RuntimeException) caughtException[0];
                }

                // A recorded gap-related TeamRepositoryException is rethrown as is. When slot 0 is
                // still null, neither check matches and reportData is returned.
                if (caughtException[0] instanceof TeamRepositoryException) {
                    throw (TeamRepositoryException) caughtException[0];
                }

                return runnable.reportData;
            }

        });
    }

    /**
     * Writes one or both report files from the same XML text and skips a null file. Each branch
     * parses the text from a fresh byte stream because one transform consumes a stream.
     */
    final void generateReports(String xmlReportContent, File htmlReportFile, File xmlReportFile)
            throws TeamRepositoryException {
        try {
            TransformerFactory factory = TransformerFactory.newInstance();

            if (xmlReportFile != null) {
                // The text is encoded as UTF-8 bytes so that the parser reads it with a known
                // encoding.
                Source xmlSource = new StreamSource(new ByteArrayInputStream(xmlReportContent.getBytes("UTF-8"))); //$NON-NLS-1$
                Result xmlResult = new StreamResult(xmlReportFile);
                // A transformer without a stylesheet copies its input, which is serialised again
                // here with indentation.
                Transformer transformer = factory.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
                // Xalan's namespace-qualified indent-amount property sets the indentation width to
                // three spaces; other processors may ignore a namespace-qualified property.
                transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3"); //$NON-NLS-1$ //$NON-NLS-2$
                transformer.transform(xmlSource, xmlResult);
            }
            if (htmlReportFile != null) {
                FileOutputStream fos = new FileOutputStream(htmlReportFile); 
                Source xmlSource = new StreamSource(new ByteArrayInputStream(xmlReportContent.getBytes("UTF-8"))); //$NON-NLS-1$
                // The report.xsl stylesheet is loaded from the classpath beside this class and
                // passed through CssNlsHelper.getTranslatedContent with the package's messages
                // bundle before it is compiled.
                InputStream is = (new CssNlsHelper(ResourceBundle.getBundle("com.ibm.team.enterprise.internal.promotion.client.messages"))) //$NON-NLS-1$
                    .getTranslatedContent(getClass().getResourceAsStream("report.xsl")); //$NON-NLS-1$
                Source xslSource = new StreamSource(is);
                Transformer transformer = factory.newTransformer(xslSource);
                // The HTML is the result of applying that stylesheet to the report XML.
                transformer.transform(xmlSource, new StreamResult(fos));
                fos.close();
            }
        } catch (Exception e) {
            // Any failure, including encoding, I/O and transformer errors, is rethrown as a
            // TeamRepositoryException that carries only the message text.
            throw new TeamRepositoryException(e.getLocalizedMessage());
        }
    }

    @Override
    public String getWorkItemPromotionSummary(final IWorkItemHandle[] workItemHandles,
            final boolean includeWorkItemChildren, IProgressMonitor monitor) throws TeamRepositoryException {

        // Calls the service directly on the caller's thread, outside callCancelableService and
        // without the monitor.
        return getService(IPromotionService.class).getWorkItemPromotionSummary(workItemHandles,
                includeWorkItemChildren);
    }

    @Override
    public String getWorkItemPromotionSummary2(final IWorkItemHandle[] workItemHandles,
            final boolean includeWorkItemChildren, final boolean includeImpacted,
            final String[] excludedImpactedFiles, final IBuildDefinition promotionDefinition,
            IProgressMonitor monitor) throws TeamRepositoryException {

        // Same direct call, adding impacted-file options and the promotion definition.
        return getService(IPromotionService.class).getWorkItemPromotionSummary2(workItemHandles,
                includeWorkItemChildren, includeImpacted, excludedImpactedFiles, promotionDefinition);

    }

    @Override
    public String getImpactedFiles(final IWorkItemHandle[] workItemHandles, final boolean includeWorkItemChildren,
            final String[] excludedImpactedFiles, final IBuildDefinition promotionDefinition,
            IProgressMonitor monitor) throws TeamRepositoryException {

        return getService(IPromotionService.class).getImpactedFiles(workItemHandles, includeWorkItemChildren,
                excludedImpactedFiles, promotionDefinition);
    }

    @Override
    public String finalizeTargetBuildMaps3(final String promotionInfoXML, IProgressMonitor progressMonitor)
            throws TeamRepositoryException {

        return callCancelableService(null, new IServiceRunnable<String>() {
            public String run(IProgressMonitor monitor) throws TeamRepositoryException {
                // The string from the service is returned unchanged.
                return PromotionClient.this.getService(IPromotionService.class)
                        .finalizeTargetBuildMaps3(promotionInfoXML);
            }
        });
    }

    @Override
    public String finalizeTargetBuildMaps4(final String promotionInfoXML,
            final IBuildResultHandle promotionBuildResult, IProgressMonitor progressMonitor)
            throws TeamRepositoryException {

        return callCancelableService(null, new IServiceRunnable<String>() {
            public String run(IProgressMonitor monitor) throws TeamRepositoryException {
                // Sends the promotion build result together with the info XML.
                return PromotionClient.this.getService(IPromotionService.class).finalizeTargetBuildMaps4(
                        promotionInfoXML, promotionBuildResult);
            }
        });
    }

    @Override
    public String getFinalizeBuildMapStatus(final String requestId, final boolean isSupressBuildMapLinks,
            IProgressMonitor progressMonitor) throws TeamRepositoryException {

        return callCancelableService(null, new IServiceRunnable<String>() {
            public String run(IProgressMonitor monitor) throws TeamRepositoryException {
                // The status string for the request id comes straight from the service.
                return PromotionClient.this.getService(IPromotionService.class).getFinalizeBuildMapStatus(requestId,
                        isSupressBuildMapLinks);
            }
        });
    }

    @Override
    public String promoteWorkItems3(final IWorkItemHandle[] workItemHandles,
            final IBuildDefinitionHandle promotionBuildDefinition, final boolean promoteBinary,
            final boolean includeWorkItemChildren, final boolean considerIgnoreChanges, final boolean preflight,
            IProgressMonitor monitor) throws TeamRepositoryException {

        return callCancelableService(monitor, new IServiceRunnable<String>() {
            public String run(IProgressMonitor monitor) throws TeamRepositoryException {
                // Unlike promoteWorkItems2, this returns the service's string result directly,
                // without a process operation, report conversion or report files.
                return PromotionClient.this.getService(IPromotionService.class).promoteWorkItems3(workItemHandles,
                        promotionBuildDefinition, promoteBinary, includeWorkItemChildren, considerIgnoreChanges,
                        preflight);
            }
        });
    }

    @Override
    public String promoteWorkItems5(final IWorkItemHandle[] workItemHandles,
            final IBuildDefinitionHandle promotionBuildDefinition, final String[] properties,
            IProgressMonitor monitor) throws TeamRepositoryException {

        return callCancelableService(monitor, new IServiceRunnable<String>() {

            public String run(IProgressMonitor monitor) throws TeamRepositoryException {
                // This variant also returns the raw service string, with no preflight handling on
                // the client.
                return PromotionClient.this.getService(IPromotionService.class).promoteWorkItems5(workItemHandles,
                        promotionBuildDefinition, properties);
            }
        });
    }

    @Override
    public Object getPromoteWorkItemStatus(final String requestId, final File htmlReportFile,
            final File xmlReportFile, IProgressMonitor monitor) throws TeamRepositoryException {

        // Same process-operation pattern as the promotion calls; the runnable treats ids ending in
        // _preflight as preflight reports.
        return callCancelableService(monitor, new IServiceRunnable<Object>() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                PromoteWorkItemStatusRunnable runnable = new PromoteWorkItemStatusRunnable(PromotionClient.this,
                        requestId, htmlReportFile, xmlReportFile);
                IProcessClientService processService = (IProcessClientService) getRepository().getClientLibrary(
                        IProcessClientService.class);
                processService.execute(runnable, Messages.PromotionClient_PROMOTE_WORK_ITEMS_OPERATION_NAME, monitor);
                return runnable.reportData;
            }

        });

    }

    @Override
    public IChangeSetHandle[] checkForGaps(final IWorkItemHandle[] workItemHandles,
            final boolean includeWorkItemChildren,
            final IBuildDefinitionHandle promotionDefinitionHandle, IProgressMonitor monitor)
            throws TeamRepositoryException {
        return callCancelableService(monitor, new IServiceRunnable<IChangeSetHandle[]>() {

            public IChangeSetHandle[] run(IProgressMonitor monitor) throws TeamRepositoryException {
                // Returns the change set handles from the service unchanged.
                return PromotionClient.this.getService(IPromotionService.class).checkForGaps(workItemHandles,
                        includeWorkItemChildren, promotionDefinitionHandle);
            }
        });
    }

    @Override
    public String deleteTemporaryBuildMaps2(final String promotionInfoXML, IProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        return callCancelableService(null, new IServiceRunnable<String>() {

            public String run(IProgressMonitor monitor) throws TeamRepositoryException {
                // Returns the service's string result, unlike deleteTemporaryBuildMaps, which
                // returns nothing.
                return PromotionClient.this.getService(IPromotionService.class).deleteTemporaryBuildMaps2(
                        promotionInfoXML);
            }
        });
    }

    @Override
    public int getDeletingTemporaryBuildMapsStatus(String processId) throws TeamRepositoryException {
        return callCancelableService(null, new IServiceRunnable<Integer>() {

            public Integer run(IProgressMonitor monitor) throws TeamRepositoryException {
                // Reuses the promotion status query with the process id and reads the status from
                // its first client object.
                IObjectsResponse response = PromotionClient.this.getService(IPromotionService.class).getPromoteWorkItemStatus(processId);
                // Checks for a null response and an empty object array before indexing.
                if (response != null && response.getClientObjects().length > 0) {
                    IStringHelper reportData = (IStringHelper) response.getClientObjects()[0];
                    if (reportData != null) {
                        // For example a helper holding "3" returns 3; text that is not a decimal
                        // integer makes Integer.parseInt throw NumberFormatException.
                        return Integer.parseInt(StringHelperUtil.toString(reportData));
                    }
                }
                // -1 means no status was available: there was no response, no client objects, or a
                // null first object.
                return -1;
            }
        });
    }
}
