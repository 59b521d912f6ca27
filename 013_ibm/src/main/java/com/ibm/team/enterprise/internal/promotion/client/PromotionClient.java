/*
 * Client-side front end to the promotion service: it looks up `IPromotionService` through the
 * client library context and forwards each request to it. Most methods wrap the service call in an
 * `IServiceRunnable` passed to `callCancelableService`. The metadata and work item promotion
 * methods and the status query go one step further: they execute a `ProcessRunnable` through
 * `IProcessClientService`, and the runnable's `run` stores its result in a public field that the
 * wrapper reads after `execute` returns. The summary and impacted-files queries call the service
 * directly. `generateReports` turns server-supplied report XML into an indented XML file and an
 * HTML file built from `report.xsl`.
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
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.teamz.internal.langdef.common.helper.StringHelperUtil;
import com.ibm.teamz.langdef.common.model.IStringHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ResourceBundle;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.runtime.IProgressMonitor;

public class PromotionClient extends EventSource implements IPromotionClient {

    /**
     * Set once in the constructor. Every service lookup, repository lookup and cancelable call
     * goes through it.
     */
    private IClientLibraryContext fContext;

    /**
     * @param context
     *            context for the client library
     */
    public PromotionClient(IClientLibraryContext context) {
        fContext = context;
    }

    /**
     * @return context for the client library
     */
    protected IClientLibraryContext getContext() {
        return fContext;
    }

    /**
     * @return repository on which the client library was obtained
     */
    protected ITeamRepository getRepository() {
        // The repository is used to look up `IProcessClientService` for the process runnables and
        // is handed to `ReportConversion`.
        return fContext.teamRepository();
    }

    /**
     * @return the optional service of the specified interface
     */
    protected <T> T getService(Class<T> clazz) {
        // Unchecked cast of whatever the context returns for the interface. Every promotion call
        // here passes `IPromotionService.class`.
        return (T) getContext().getServiceInterface(clazz);
    }

    /**
     * Calls an optional service in a cancelable way.
     * 
     * @param progressMonitor
     *            the optional modifiable progress monitor
     * @param serviceRunnable
     *            the runnable to call the service
     * @return result
     * @throws TeamRepositoryException
     */
    protected Object callCancelableService(IProgressMonitor progressMonitor, IServiceRunnable serviceRunnable)
            throws TeamRepositoryException {
        // The context method takes the runnable first and the monitor second, the reverse of this
        // method's parameters.
        return getContext().callCancelableService(serviceRunnable, progressMonitor);
    }

    public String processBuildMapsforPromotion(final IBuildResultHandle sourceBuildResult,
            final IBuildDefinitionHandle targetBuildDefinition, final IBaselineHandle[] baselineHandles,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // The service returns the promotion info XML. The cast converts the Object returned by
        // `callCancelableService` back to String.
        return (String) callCancelableService(monitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                String promotionInfoXML = getService(IPromotionService.class).processBuildMapsforPromotion(sourceBuildResult,
                        targetBuildDefinition, baselineHandles);
                return promotionInfoXML;
            }
        });
    }

    /*
     * {@link IPromotionClient#promoteMetadata(IBuildResultHandle,
     * IWorkspaceHandle, IWorkspaceHandle, IBaselineHandle[], IProgressMonitor)}
     */
    public String promoteMetadata(IBuildResultHandle sourceBuildResultHandle, IWorkspaceHandle sourceStreamHandle,
            IWorkspaceHandle targetStreamHandle, IBaselineHandle[] baselineHandles, IProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        // The public entry point forwards all arguments unchanged to the private implementation.
        return internalPromoteMetadata(sourceBuildResultHandle, sourceStreamHandle, targetStreamHandle, baselineHandles, progressMonitor);
    }

    private String internalPromoteMetadata(final IBuildResultHandle sourceBuildResultHandle,
            final IWorkspaceHandle sourceStreamHandle, final IWorkspaceHandle targetStreamHandle,
            final IBaselineHandle[] baselineHandles, final IProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        // Pass the promoteMetadata operation into the process service
        return (String) callCancelableService(progressMonitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                // A new runnable is created per call because the result is held in its own public
                // field.
                PromoteMetadataRunnable runnable = new PromoteMetadataRunnable(PromotionClient.this,
                        sourceBuildResultHandle, sourceStreamHandle, targetStreamHandle, baselineHandles);
                IProcessClientService processService = (IProcessClientService) getRepository().getClientLibrary(
                        IProcessClientService.class);
                // The next line reads `fMetadataInfo`, so this method relies on `run` having set
                // it during `execute`; if it was not set, null is returned.
                processService.execute(runnable, Messages.PromotionClient_PROMOTE_METADATA_OPERATION_NAME, monitor);
                return runnable.fMetadataInfo;
            }
        });
    }

    public void finalizeTargetBuildMaps(final String promotionInfoXML, IProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        // A null monitor is passed, so `progressMonitor` is not forwarded. The runnable returns
        // null and the service call has no result to pass on.
        callCancelableService(null, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                getService(IPromotionService.class).finalizeTargetBuildMaps(promotionInfoXML);
                return null;
            }
        });
    }
    
    public String finalizeTargetBuildMaps2(final String promotionInfoXML, IProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        // Same call pattern as `finalizeTargetBuildMaps`, except the service's String result is
        // returned to the caller.
        return (String) callCancelableService(null, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                return getService(IPromotionService.class).finalizeTargetBuildMaps2(promotionInfoXML);
            }
        });
    }

    public IBaselineSetHandle getBaselineSetForBuildResult(final IBuildResultHandle sourceBuildResult,
            IProgressMonitor progressMonitor) throws TeamRepositoryException {
        // Null monitor here as well. The Object result is cast back to the baseline set handle the
        // service returned.
        return (IBaselineSetHandle) callCancelableService(null, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                return getService(IPromotionService.class).getBaselineSetForBuildResult(sourceBuildResult);
            }
        });
    }

    public void updateTargetStream(final IWorkspaceHandle targetStreamHandle,
            final IBaselineHandle[] baselineHandles, IProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        // The progress monitor is not forwarded; only the stream and baseline handles reach the
        // service.
        callCancelableService(null, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                getService(IPromotionService.class).updateTargetStream(targetStreamHandle, baselineHandles);
                return null;
            }
        });
    }

    @Override
    public void updateTargetStream2(final IWorkspaceHandle targetStreamHandle, final IBuildDefinitionHandle promotionBuildDefinitionHandle, 
    		final IBuildResultHandle buildResultHandle,final IBaselineHandle[] baselineHandles, IProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        callCancelableService(null, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {                		
        		// Compared with `updateTargetStream`, this also sends the promotion build
        		// definition and the build result handle.
        		getService(IPromotionService.class).updateTargetStream2(targetStreamHandle, promotionBuildDefinitionHandle, buildResultHandle, baselineHandles);
                return null;
            }
        });
		
	}

	public void deleteTemporaryBuildMaps(final String promotionInfoXML, IProgressMonitor progressMonitor)
            throws TeamRepositoryException {
        // Takes the same promotion info XML string that the finalize methods take, and discards
        // the service result.
        callCancelableService(null, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                getService(IPromotionService.class).deleteTemporaryBuildMaps(promotionInfoXML);
                return null;
            }
        });
    }

	public boolean isTargetStreamUpdated(final IWorkspaceHandle targetStreamHandle, final IBaselineHandle[] baselineHandles, 
		IProgressMonitor monitor) throws TeamRepositoryException {
		// The cast to primitive boolean unboxes the service result, so a null result would raise a
		// `NullPointerException` here.
		return (boolean) callCancelableService(null, new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				return getService(IPromotionService.class).isTargetStreamUpdated(targetStreamHandle, baselineHandles);
			}
		});
	}

	/**
     * Same as promoteWorkItems2 without considering ignored changes.
     */
    public Object promoteWorkItems(IWorkItemHandle[] workItemHandles, IBuildDefinitionHandle promotionBuildDefinition,
            boolean promoteBinary, boolean includeWorkItemChildren, boolean preflight, File htmlReportFile,
            File xmlReportFile, IProgressMonitor monitor) throws TeamRepositoryException {
        // `considerIgnoreChanges` is fixed to false; every other argument is forwarded in the same
        // order.
        return promoteWorkItems2(workItemHandles, promotionBuildDefinition, promoteBinary, includeWorkItemChildren,
                false, preflight, htmlReportFile, xmlReportFile, monitor);
    }

    public Object promoteWorkItems2(final IWorkItemHandle[] workItemHandles,
            final IBuildDefinitionHandle promotionBuildDefinition, final boolean promoteBinary,
            final boolean includeWorkItemChildren, final boolean considerIgnoreChanges, final boolean preflight,
            final File htmlReportFile, final File xmlReportFile, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Pass the promoteWorkItems operation into the process service
        return callCancelableService(monitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                // The name resolves to the local class declared just below in this anonymous
                // class, not the package-level class of the same name. That is why the no-argument
                // constructor applies.
                PromoteWorkItemsRunnable runnable = new PromoteWorkItemsRunnable();
                IProcessClientService processService = (IProcessClientService) getRepository().getClientLibrary(
                        IProcessClientService.class);
                processService.execute(runnable, Messages.PromotionClient_PROMOTE_WORK_ITEMS_OPERATION_NAME, monitor);
                return runnable.reportData;
            }

            // The local class takes its inputs from the enclosing method's final parameters, so it
            // needs no fields except its result.
            class PromoteWorkItemsRunnable extends ProcessRunnable {
                public Object reportData;

                public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
                    IObjectsResponse response;
                    // Preflight selects `promoteWorkItems3`, which also receives the flag and
                    // returns an XML report. The non-preflight path calls `promoteWorkItems`
                    // without the flag.
                    if (preflight) {
                        response = getService(IPromotionService.class).promoteWorkItems3(workItemHandles,
                                promotionBuildDefinition, promoteBinary, includeWorkItemChildren, considerIgnoreChanges,
                                preflight);

                        // The ClientObjects[0] is an IStringHelper containing
                        // the raw XML report
                        String reportXml = StringHelperUtil.toString((IStringHelper) response.getClientObjects()[0]);
                        // `reportData` becomes the converted report object rather than the raw XML
                        // string.
                        reportData = new ReportConversion(getRepository()).toReportInfo(reportXml);

                        if (htmlReportFile != null || xmlReportFile != null) {
                            // Calls `generateReports` on the enclosing `PromotionClient` instance.
                            generateReports(reportXml, htmlReportFile, xmlReportFile);
                        }
                    } else {
                        response = getService(IPromotionService.class).promoteWorkItems(workItemHandles,
                                promotionBuildDefinition, promoteBinary, includeWorkItemChildren, considerIgnoreChanges);

                        // there may not be any client object, for example, when
                        // there are no work items to promote.
                        if (response.getClientObjects().length > 0) {
                            // The ClientObjects[0] is a possibly empty
                            // IStringHelper for the request ID
                            reportData = response.getClientObjects()[0];
                        }
                    }
                    // The operation report goes back to the process service. The outer `run` then
                    // returns `reportData`.
                    return response.getOperationReport();
                }
            }
        });
    }
    
    public Object promoteWorkItems4(final IWorkItemHandle[] workItemHandles,
            final IBuildDefinitionHandle promotionBuildDefinition, final String[] properties, final File htmlReportFile,
            final File xmlReportFile, IProgressMonitor monitor) 
            throws TeamRepositoryException {
        // Pass the promoteWorkItems operation into the process service
        return callCancelableService(monitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                // Again the local class below shadows the package-level
                // `PromoteWorkItemsRunnable`.
                PromoteWorkItemsRunnable runnable = new PromoteWorkItemsRunnable();
                IProcessClientService processService = (IProcessClientService) getRepository().getClientLibrary(
                        IProcessClientService.class);
                processService.execute(runnable, Messages.PromotionClient_PROMOTE_WORK_ITEMS_OPERATION_NAME, monitor);
                return runnable.reportData;
            }

            class PromoteWorkItemsRunnable extends ProcessRunnable {
                public Object reportData;

                public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
                    IObjectsResponse response;
                    // The properties array is passed through as is. Unlike the other runnables,
                    // this one has no preflight branch.
                    response = getService(IPromotionService.class).promoteWorkItems5(workItemHandles,
                            promotionBuildDefinition, properties);

                    // the ClientObjects[0] is a possibly empty
                    // IBuildRequest for the request ID
                    reportData = response.getClientObjects()[0];
                    return response.getOperationReport();
                }
            }
        });
    }
    
    public Object promoteWorkItems6(final IWorkItemHandle[] workItemHandles,
            final IBuildDefinitionHandle promotionBuildDefinition, final String[] properties, 
            final IBuildProperty[] newAndModifiedBuildProperties,
            final IBuildProperty[] deletedProperties,
            final File htmlReportFile,
            final File xmlReportFile, 
            IProgressMonitor monitor) throws TeamRepositoryException {
        // Pass the promoteWorkItems operation into the process service
        return callCancelableService(monitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                // This anonymous class declares no local runnable, so the name resolves to the
                // package-level class and its eight-argument constructor. Passing
                // `PromotionClient.this` lets that class reach `getService`, `getRepository` and
                // `generateReports`.
                PromoteWorkItemsRunnable runnable = new PromoteWorkItemsRunnable(PromotionClient.this, properties,
                        workItemHandles, promotionBuildDefinition, newAndModifiedBuildProperties, deletedProperties,
                        htmlReportFile, xmlReportFile);
                IProcessClientService processService = (IProcessClientService) getRepository().getClientLibrary(
                        IProcessClientService.class);
                processService.execute(runnable, Messages.PromotionClient_PROMOTE_WORK_ITEMS_OPERATION_NAME, monitor);
                // The result is whatever the package-level runnable stored: converted report data
                // in preflight mode, otherwise the first client object or null.
                return runnable.reportData;
            }
        });        
    }

    /**
     * Package-private and final so the package-level runnable can call it. Each non-null target is
     * written on its own: the XML file through an identity transform with indentation, the HTML
     * file by applying `report.xsl` to the same XML. Any exception, including I/O and transform
     * errors, is rethrown as a `TeamRepositoryException` carrying only the localized message.
     */
    final void generateReports(String xmlReportContent, 
    		File htmlReportFile, 
    		File xmlReportFile) throws TeamRepositoryException {
        try {
			// One factory serves both transforms, so the attribute set below applies to both the
			// XML and HTML outputs.
			TransformerFactory factory = TransformerFactory.newInstance();
			// the report content comes from the server; do not resolve external DTDs
			try {
				factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
			} catch (IllegalArgumentException e) {
				// attribute not supported by this transformer implementation
			}

            if (xmlReportFile != null) {
	            // Each branch builds its own source from the string, because a stream-backed
	            // source is consumed by a transform.
	            Source xmlSource = new StreamSource(new ByteArrayInputStream(xmlReportContent.getBytes("UTF-8"))); //$NON-NLS-1$
	            Result xmlResult = new StreamResult(xmlReportFile);
	            // `newTransformer()` without a stylesheet copies the input unchanged, so the only
	            // change in the XML file is the re-serialisation with indentation.
	            Transformer transformer = factory.newTransformer();
	            transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
	            // This Xalan-specific output key sets three spaces per nesting level. Processors
	            // that do not know the key may ignore it, leaving only `OutputKeys.INDENT`.
	            transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3"); //$NON-NLS-1$ //$NON-NLS-2$
	            transformer.transform(xmlSource, xmlResult);
            }
            
            if (htmlReportFile != null) {
	            // The HTML file is opened before the stylesheet is loaded and compiled.
	            FileOutputStream fos = new FileOutputStream(htmlReportFile);
	            Source xmlSource = new StreamSource(new ByteArrayInputStream(xmlReportContent.getBytes("UTF-8"))); //$NON-NLS-1$
				// `report.xsl` is loaded from the classpath relative to this class. It is passed
				// through `CssNlsHelper`, together with the client messages bundle, before being
				// used as the stylesheet.
				InputStream is = new CssNlsHelper(ResourceBundle.getBundle("com.ibm.team.enterprise.internal.promotion.client.messages")) //$NON-NLS-1$
						.getTranslatedContent(getClass().getResourceAsStream("report.xsl")); //$NON-NLS-1$
				Source xslSource = new StreamSource(is);
	            Transformer transformer = factory.newTransformer(xslSource);
	            // The HTML output goes to the already opened stream, which is closed on the next
	            // line.
	            transformer.transform(xmlSource, new StreamResult(fos));
	            fos.close();
            }
		} catch (Exception e) {
			// Only the message is kept; the original exception is not attached as a cause.
			throw new TeamRepositoryException(e.getLocalizedMessage());
		}
    }
    @Override
    public String getWorkItemPromotionSummary(IWorkItemHandle[] workItemHandles, 
    		boolean includeWorkItemChildren, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Called directly rather than through `callCancelableService`, and the monitor argument is
    	// not used.
    	return getService(IPromotionService.class).getWorkItemPromotionSummary(workItemHandles, includeWorkItemChildren);
    }

	@Override
	public String getWorkItemPromotionSummary2(IWorkItemHandle[] workItemHandles, 
			boolean includeWorkItemChildren, boolean includeImpacted, String[] excludedImpactedFiles, 
			IBuildDefinition promotionDefinition, IProgressMonitor monitor) throws TeamRepositoryException {
		// Also a direct call with the monitor unused. The exclusion list and the promotion
		// definition are forwarded as given.
		return getService(IPromotionService.class).getWorkItemPromotionSummary2(workItemHandles, 
				includeWorkItemChildren, includeImpacted, excludedImpactedFiles, promotionDefinition);
	}

	@Override
	public String getImpactedFiles(IWorkItemHandle[] workItemHandles, boolean includeWorkItemChildren, 
			String[] excludedImpactedFiles, IBuildDefinition promotionDefinition, IProgressMonitor monitor) 
					throws TeamRepositoryException {
		// Direct call like the summary methods; the monitor is not used.
		return getService(IPromotionService.class).getImpactedFiles(workItemHandles, includeWorkItemChildren, 
				excludedImpactedFiles, promotionDefinition);
	}

	@Override
	public String finalizeTargetBuildMaps3(final String promotionInfoXML, IProgressMonitor progressMonitor)
			throws TeamRepositoryException {
		// Null monitor, matching the other finalize methods; the service's String is returned.
		return (String) callCancelableService(null, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                return getService(IPromotionService.class).finalizeTargetBuildMaps3(promotionInfoXML);
            }
        });
	}

	@Override
	public String getFinalizeBuildMapStatus(String requestId, boolean isSupressBuildMapLinks,
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		return (String) callCancelableService(null, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                // `requestId` and `isSupressBuildMapLinks` are not declared final but can be used
                // inside the anonymous class because they are never reassigned.
                return getService(IPromotionService.class).getFinalizeBuildMapStatus(requestId, isSupressBuildMapLinks);
            }
        });
	}

	@Override
	public String promoteWorkItems3(final IWorkItemHandle[] workItemHandles, final IBuildDefinitionHandle promotionBuildDefinition,
			final boolean promoteBinary, final boolean includeWorkItemChildren, final boolean considerIgnoreChanges,
			final boolean preflight, IProgressMonitor monitor) throws TeamRepositoryException {
		// Unlike `promoteWorkItems2`, this returns the service result directly as a String, with
		// no process runnable and no report conversion.
		return (String) callCancelableService(monitor, new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				return getService(IPromotionService.class).promoteWorkItems3(workItemHandles, promotionBuildDefinition, 
						promoteBinary, includeWorkItemChildren, considerIgnoreChanges, preflight);
			}
		});
	}

	@Override
	public String promoteWorkItems5(final IWorkItemHandle[] workItemHandles, 
			final IBuildDefinitionHandle promotionBuildDefinition, final String[] properties, IProgressMonitor monitor) 
					throws TeamRepositoryException {
		return (String) callCancelableService(monitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                // Returns the service's result as a String without running a process runnable.
                return getService(IPromotionService.class)
                		.promoteWorkItems5(workItemHandles, promotionBuildDefinition, properties);
            }
        });
	}
	
	/**
	 * Queries a promotion by request id. When the response carries a client object, its XML is
	 * converted and can be written to report files. Otherwise the method returns null.
	 */
	@Override
    public Object getPromoteWorkItemStatus(final String requestId, final File htmlReportFile, 
    		final File xmlReportFile, IProgressMonitor monitor) throws TeamRepositoryException {
        // Pass the promoteWorkItems operation into the process service
        return callCancelableService(monitor, new IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                // The local class declared below shadows the package-level runnable, as in
                // `promoteWorkItems2`.
                PromoteWorkItemsRunnable runnable = new PromoteWorkItemsRunnable();
                IProcessClientService processService = (IProcessClientService) getRepository().getClientLibrary(
                        IProcessClientService.class);
                processService.execute(runnable, Messages.PromotionClient_PROMOTE_WORK_ITEMS_OPERATION_NAME, monitor);
                return runnable.reportData;
            }

            class PromoteWorkItemsRunnable extends ProcessRunnable {
                public Object reportData;

                public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
                    IObjectsResponse response;
                    
					response = getService(IPromotionService.class).getPromoteWorkItemStatus(requestId);

					if (response.getClientObjects().length > 0) { // promotion might not be in progress or completed
						// The raw XML is read with `getStringValue` directly rather than through
						// `StringHelperUtil` as in the other runnables.
						String reportXml = ((IStringHelper) response.getClientObjects()[0]).getStringValue(); // the raw XML report
						reportData = new ReportConversion(getRepository()).toReportInfo(reportXml);
						if (htmlReportFile != null || xmlReportFile != null) {
							generateReports(reportXml, htmlReportFile, xmlReportFile);
						}
					}
                    
                    // The operation report is returned even when no client object came back and
                    // `reportData` stayed null.
                    return response.getOperationReport();
                }
            }
        });
    }
}
