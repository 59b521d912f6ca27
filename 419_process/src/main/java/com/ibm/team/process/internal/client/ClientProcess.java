/*
 * Runs operation advice and initializers for one project area on the client, reading items,
 * content and iteration data through the repository managers and the process service held by a
 * ClientProcessContext. The three public advise methods pass modes 0, 1 and 2 into doAdvise, which
 * delegates to the superclass with most of the progress budget. When the superclass throws
 * StaleConfigurationDataException, the affected areas are re-fetched, fProjectArea is replaced,
 * and advice is re-run only if the operation allows it. All instances share one static process
 * model cache. Content strings are memoized only when the process service is a
 * ProcessClientService.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineConfiguration;
import com.ibm.team.process.common.IIterationConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessContainerHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ISimpleMap;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationConfigurationInfo;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.ProjectOperation;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.common.service.StaleConfigurationDataException;
import com.ibm.team.process.internal.common.CurrentIterationInfo;
import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.process.internal.common.advice.OperationReport;
import com.ibm.team.process.internal.common.advice.runtime.IDynamicActionProviderInitializer;
import com.ibm.team.process.internal.common.advice.runtime.ILicenseChecker;
import com.ibm.team.process.internal.common.advice.runtime.OperationAdviceManager;
import com.ibm.team.process.internal.common.model.settings.OperationBehaviorConfiguration;
import com.ibm.team.process.internal.common.util.AbstractProcess;
import com.ibm.team.process.internal.common.util.ProcessModelCache;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Client-side implementation of <code>IClientProcess</code>.
 * @see com.ibm.team.process.client.IClientProcess
 */

public class ClientProcess extends AbstractProcess implements IClientProcess {

    private final ClientProcessContext fContext;

    /**
     * Static, so every ClientProcess in the JVM shares the same model cache regardless of project
     * area.
     */
    private static final ProcessModelCache fgModelCache = new ProcessModelCache(100);

    public ClientProcess(IProjectArea projectArea, ClientProcessContext context) {
        super(projectArea, fgModelCache);
        fContext = context;
    }

    private ClientProcessContext getContext() {
        return fContext;
    }

    /**
     * A null line configuration yields an empty array rather than null, so callers can iterate
     * directly; the monitor is not used.
     */
    public IIterationConfiguration[] getIterationConfigurations(IDevelopmentLineConfiguration lineConfiguration, IProgressMonitor monitor) throws TeamRepositoryException {
        if (lineConfiguration != null) {
            return lineConfiguration.getIterations();
        }
        return new IIterationConfiguration[0];
    }

    @Override
    public IOperationReport advise(AdvisableOperation operation, IProgressMonitor monitor) throws TeamRepositoryException {
        // Mode 0 advises without executing; a cancellation is rethrown wrapped in a
        // RuntimeException, unlike the other two entry points, which let it propagate unchanged.
        try {
            return doAdvise(operation, 0, null, getProgressMonitor(monitor));
        } catch (TeamOperationCanceledException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public IOperationReport adviseAndExecute(AdvisableOperation operation,IProgressMonitor monitor) throws TeamRepositoryException {
        // Mode 1 advises and then executes the operation.
        return doAdvise(operation, 1, null, getProgressMonitor(monitor));
    }

    @Override
    public IOperationReport reAdviseAndExecute(AdvisableOperation operation, IOperationReport oldReport, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Mode 2 passes the previous report through to the superclass along with the operation.
    	return doAdvise(operation, 2, oldReport, getProgressMonitor(monitor));
	}
    
    /**
     * The monitor must be non-null and not yet begun; the public callers normalise it with
     * getProgressMonitor. Of the 1000 units, 998 go to the superclass run, 1 to configuration
     * validation after a cancellation and 1 to stale-data handling.
     */
    @Override
	protected IOperationReport doAdvise(
			AdvisableOperation operation, int mode, IOperationReport oldReport,
			IProgressMonitor monitor) throws TeamRepositoryException {
    	monitor.beginTask("", 1000);
		try
		{
			try
			{
				return super.doAdvise(operation, mode, oldReport, new SubProgressMonitor(monitor, 998));
			}
			catch(TeamOperationCanceledException e)
			{
				// On cancellation, the first report carrying an ERROR info is located so the
				// process service can validate that operation's configuration before the original
				// exception is rethrown; the cast assumes the found report is an OperationReport.
				IOperationReport report = e.getReport();
				IOperationReport failedOperationReport = findFailedOperationReport(report);
				if(failedOperationReport != null && failedOperationReport.getOperation() != null)
				{
					IOperationConfigurationInfo configurationInfo = ((OperationReport) failedOperationReport).getOperationConfigurationInfo();
					fContext.getProcessService().validateConfigurationInfo(configurationInfo, new SubProgressMonitor(monitor, 1));
				}
				throw e;
			}
		} 
    	catch (StaleConfigurationDataException e) {
    		return handleStaleConfigurationData(operation, e, mode, oldReport, false, new SubProgressMonitor(monitor, 1));
    	}
    }
    
    /**
     * Depth-first search for the report that owns the first ERROR info. A participant report with
     * an ERROR returns its owning operation report, and its children are not searched. An
     * operation report checks its own infos before its nested reports, in order. Null and other
     * report types yield null. Example: an operation report with no errors and nested reports
     * [participant with WARNING, participant with ERROR] returns the second participant's
     * operation report.
     */
    private IOperationReport findFailedOperationReport(IProcessReport report)
    {
    	if(report instanceof IParticipantReport)
    	{
    		IParticipantReport participantReport = (IParticipantReport) report;
    		IReportInfo[] infos = participantReport.getInfos();
    		for(int i = 0; i < infos.length; i++)
    		{
    			IReportInfo info = infos[i];
    			int severity = info.getSeverity();
    			if(severity == IStatus.ERROR)
    			{
    				return participantReport.getOperationReport();
    			}
    		}
    		
    		return null;
    	}
    	
    	if(report instanceof IOperationReport)
    	{
    		IOperationReport operationReport = (IOperationReport) report;
    		IReportInfo[] infos = operationReport.getInfos();
    		for(int i = 0; i < infos.length; i++)
    		{
    			IReportInfo info = infos[i];
    			int severity = info.getSeverity();
    			if(severity == IStatus.ERROR)
    			{
    				return operationReport;
    			}
    		}
    		
    		IProcessReport[] nestedReports = operationReport.getNestedReports();
    		for(int i = 0; i < nestedReports.length; i++)
    		{
    			IOperationReport failedReport = findFailedOperationReport(nestedReports[i]);
    			if(failedReport != null)
    			{
    				return failedReport;
    			}
    		}
    		
    		return null;
    	}
    	
		return null;
	}

	protected OperationAdviceManager getOperationAdviceManager() {
    	// The cast assumes ProcessClient hands back an OperationAdviceManager instance.
    	return (OperationAdviceManager)ProcessClient.getOperationAdviceManager();
	}

    protected CurrentIterationInfo[] getCurrentIterationInfos(IDevelopmentLine line, IProgressMonitor monitor) throws TeamRepositoryException {
    	return fContext.getProcessService().getCurrentIterationInfos(line, monitor);
    }
    
    /**
     * With a ProcessClientService, a cache miss (null) downloads the content and stores it under
     * the same key, so later calls for that content skip the download; any other service type
     * downloads on every call.
     */
    protected String createStringFromContent(IContent content, IProgressMonitor monitor) throws TeamRepositoryException {
    	IProcessItemService processService = getContext().getProcessService();
    	if (processService instanceof ProcessClientService) { 
    		ProcessClientService client = (ProcessClientService) processService;
    		ContentCache cache = client.getContentCache();
    		String value = cache.get(content);
    		if (value != null)
    			return value;
    		else {
    			value = retrieveContent(content, monitor);
    			cache.put(content, value);
    			return value;
    		}
    	}
    	
		return retrieveContent(content, monitor);
    }

	/**
	 * The whole content is buffered in memory before decoding with the content's own declared
	 * encoding; an unknown encoding name surfaces as a TeamRepositoryException.
	 */
	private String retrieveContent(IContent content, IProgressMonitor monitor)	throws TeamRepositoryException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		getContentManager().retrieveContent(content, stream, monitor);
		try
		{
			return new String(stream.toByteArray(), content.getCharacterEncoding());
		} catch (UnsupportedEncodingException e)
		{
			throw new TeamRepositoryException(e);
		}
	}   

	protected IContentManager getContentManager() {
		return getContext().getTeamRepository().contentManager();
	}
	
	protected IItemManager getItemManager() {
		return getContext().getTeamRepository().itemManager();
	}

    protected IItem fetchCompleteItem(IItemHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        // Flags 0 here, in contrast to the IItemManager.REFRESH flag used when recovering from
        // stale data.
        return getItemManager().fetchCompleteItem(handle, 0, monitor);
    }
    
	protected IDevelopmentLine getDevelopmentLine(IProcessArea processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		// Normalises the monitor before it reaches the process service.
		monitor = getProgressMonitor(monitor);
		return fContext.getProcessService().getDevelopmentLine(processArea, monitor);
	}
	
	protected IContributorHandle getContributor() {
		return getContext().getTeamRepository().loggedInContributor();
	}

	protected ILicenseChecker getLicenseChecker() {
		// The returned checker never throws, so license assertions made during client-side advice
		// always pass.
		return new ILicenseChecker() {
			public void assertLicense(String operationId, IProgressMonitor monitor) throws TeamRepositoryException {
				return;
			}
		};
	}

	protected IDynamicActionProviderInitializer getDynamicActionInitializer() {
		// no dynamic action initializer on the client
		return null;
	}

	/**
	 * Mirrors doAdvise: 990 units go to the initializer run and 10 to stale-data recovery, which
	 * re-advises in mode 1 with no old report.
	 */
	@Override
	public IOperationReport executeInitializer(ProjectOperation initializer, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor = getProgressMonitor(monitor);
		monitor.beginTask("", 1000);
		try {
			return super.executeInitializer(initializer, new SubProgressMonitor(monitor, 990));
		} catch (StaleConfigurationDataException e) {
		    return handleStaleConfigurationData(initializer, e, 1, null, true, new SubProgressMonitor(monitor, 10));
		}
	}

	/**
	 * Recovers only when the exception's data is an IProcessArea; any other data, or an operation
	 * that cannot re-run, rethrows the original exception after any refresh already done.
	 */
	private IOperationReport handleStaleConfigurationData(AdvisableOperation operation, StaleConfigurationDataException exception, int mode,
			IOperationReport oldReport, boolean isInitializer, IProgressMonitor monitor) throws TeamRepositoryException {
		Object data = exception.getData();
		if (data instanceof IProcessArea) {
		    IProcessArea affectedArea = (IProcessArea) data;
		    assertSameProjectArea(affectedArea);
		    // Appending the project area puts it last, so the final fetched item below is its
		    // refreshed copy; the path list returned must therefore accept additions.
		    List areaHandles = computeTeamAreaPath(affectedArea);
		    areaHandles.add(getProjectArea());
			List items = getItemManager().fetchCompleteItems(areaHandles, IItemManager.REFRESH, new SubProgressMonitor(monitor, 10));
			Object lastItem = items.get(items.size() - 1);
			// A null last item means the project area could not be fetched, so fProjectArea is
			// left untouched and recovery stops.
			if (lastItem == null)
				throw new TeamRepositoryException(Messages.getString("ClientProcess.1")); //$NON-NLS-1$
			// Replacing the field makes later lookups in this instance use the refreshed project
			// area.
			fProjectArea = (IProjectArea) lastItem; 
			
		    IProcessContainerHandle handle = getProcessProviderHandle(fProjectArea, new SubProgressMonitor(monitor, 10));
		    // The process provider container is refreshed only when one is found for the refreshed
		    // project area.
		    if (handle != null)
		    	getItemManager().fetchCompleteItem(handle, IItemManager.REFRESH, new SubProgressMonitor(monitor, 10));
		    if (operation.canReRun()) {
    			OperationAdviceManager manager = (OperationAdviceManager) ProcessClient.getOperationAdviceManager();
    			OperationBehaviorConfiguration behavior = null;
    			// Initializers keep this empty map, since only their behavior configuration is
    			// recomputed.
    			ISimpleMap permissions = new ItemHandleAwareHashMap();
    			try {
    		    	if (isInitializer) {
    		    		behavior = getInitializationBehaviorConfiguration(operation.getOperationIdentifier(), new SubProgressMonitor(monitor, 50));
    		    	} else  {
        				permissions = getPermissionsMap(operation, new SubProgressMonitor(monitor, 25));
    		    		behavior = getBehaviorConfiguration(operation, new SubProgressMonitor(monitor, 25));
    		    	}
        		} catch (TeamRepositoryException e) {
        			// Failures are logged rather than thrown, so advice still runs with whatever
        			// was computed, possibly a null behavior or empty permissions.
        			InternalProcessClient.log(e);
        		}
		        // Re-advises in mode 1 whatever the incoming mode, reusing the caller's old report
		        // and spending 920 of the sub-monitor's units.
		        return manager.advise(operation, 1, permissions, behavior, oldReport, getLicenseChecker(), getDynamicActionInitializer(), new SubProgressMonitor(monitor, 920));
		     }
		}
		throw exception;
	}

	protected IProcessAttachment doGetProcessAttachment(
			IProcessContainer processContainer, String attachmentPath,
			IProgressMonitor monitor) throws TeamRepositoryException {
		    return fContext.getProcessService().getProcessAttachment(processContainer, attachmentPath, monitor);
	}

	protected IItem[] fetchCompleteItems(IItemHandle[] handles,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Converts the array to a list for the item manager and back to an array in the order the
		// manager returns, fetching with flags 0.
		List items = getItemManager().fetchCompleteItems(Arrays.asList(handles), 0, monitor);
		return (IItem[])items.toArray(new IItem[items.size()]);
	}
}
