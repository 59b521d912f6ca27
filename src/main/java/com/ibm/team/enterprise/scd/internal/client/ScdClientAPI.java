/*
 * Client-side implementation of IScdClientAPI that forwards each operation to the internal
 * IScdService obtained from the library context. Property files sent to the service are first
 * converted to TransportFile objects and then serialized to an XML string through TransportUtil;
 * data read back arrives as XML and is parsed the same way in reverse. Every read, write and
 * delete runs inside an IServiceRunnable passed with the caller's monitor to the context's
 * cancelable-call mechanism. Scanning is the exception: it calls the service directly and wraps
 * the result in an anonymous IScanResultAPI view.
 */
package com.ibm.team.enterprise.scd.internal.client;

import com.ibm.team.enterprise.scd.client.IScdClientAPI;
import com.ibm.team.enterprise.scd.common.api.IScanResultAPI;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyFactory;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyFile;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultContribution;
import com.ibm.team.enterprise.scd.common.model.IScanSummary;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.common.model.ScanStatus;
import com.ibm.team.enterprise.scd.internal.common.IScdService;
import com.ibm.team.enterprise.scd.internal.common.api.ScdPropertyFactory;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportFile;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportUtil;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ScdClientAPI implements IScdClientAPI {
	/**
	 * Set once by the constructor; it is the only source of the service proxy and of cancelable
	 * calls.
	 */
	private IClientLibraryContext context;
	
	public ScdClientAPI(IClientLibraryContext context) {
		this.context = context;
	}
	
	/**
	 * Looked up on every call rather than cached, so each operation asks the context for the
	 * current service proxy.
	 */
	private IScdService getScdInternalService() {
		return (IScdService) context.getServiceInterface(IScdService.class);
	}

	/**
	 * Hands the runnable and monitor to the context and casts its untyped result to T without
	 * checking; a runnable declared for the wrong type fails only where the caller uses the value.
	 */
	protected <T> T callCancelableService(IProgressMonitor monitor, IServiceRunnable<T> serviceRunnable)
			throws TeamRepositoryException {
		return (T) context.callCancelableService(serviceRunnable, monitor);
	}
		
	/**
	 * The service answers with one XML string; it is parsed into TransportFile objects, converted
	 * to property files and copied into an array, so an empty list yields a zero-length array.
	 */
	public IScdPropertyFile[] getSourceCodeData(final IWorkspaceHandle stream, final IFileItemHandle[] files , IProgressMonitor monitor) throws TeamRepositoryException{
		IScdPropertyFile[] propertyFiles = callCancelableService(monitor, new IServiceRunnable<IScdPropertyFile[]>() {
			public IScdPropertyFile[] run(IProgressMonitor monitor) throws TeamRepositoryException {
				String transportFileString = getScdInternalService().getSourceCodeDataAPI(stream,files);
				List<TransportFile> transportFiles = TransportUtil.fromXML(transportFileString);
				return TransportUtil.toScdPropertyFiles(transportFiles).toArray(new IScdPropertyFile[0]);
			}
		});
		return propertyFiles;
	}
	
	/**
	 * Both flags are passed to the service unchanged; the raw runnable returns null because there
	 * is nothing to report.
	 */
	public void deleteSourceCodeData(final IWorkspaceHandle stream, final IFileItemHandle[] files,
			final boolean scanPropertiesOnly, final int maxUpdateWaitTime, IProgressMonitor monitor) throws TeamRepositoryException {
		callCancelableService(monitor, new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				getScdInternalService().deleteSourceCodeDataAPI(stream, files, scanPropertiesOnly,maxUpdateWaitTime);
				return null;
			}
		});
		
	}
	
	/**
	 * A null scdFiles array makes Arrays.asList throw NullPointerException inside the runnable,
	 * before anything reaches the service.
	 */
	public void appendSourceCodeData(final IWorkspaceHandle stream, final IScdPropertyFile[] scdFiles, final int maxUpdateWaitTime,final boolean createScdIfNeeded,IProgressMonitor monitor) throws TeamRepositoryException {
		callCancelableService(monitor, new IServiceRunnable() {
				public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
					List<TransportFile> tFiles = TransportUtil.fromScdPropertyFiles(Arrays.asList(scdFiles));
					String transportFileString = TransportUtil.toXML(tFiles);
					getScdInternalService().appendSourceCodeDataAPI(stream, transportFileString,maxUpdateWaitTime,createScdIfNeeded);
					return null;
				}
		});
	}
	
	/**
	 * Uses the same XML serialization as appendSourceCodeData and differs only in the service
	 * method it calls.
	 */
	public void replaceSourceCodeData(final IWorkspaceHandle stream, final IScdPropertyFile[] scdFiles, final int maxUpdateWaitTime,final boolean createScdIfNeeded,IProgressMonitor monitor) throws TeamRepositoryException {
		callCancelableService(monitor, new IServiceRunnable() {
				public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
					List<TransportFile> tFiles = TransportUtil.fromScdPropertyFiles(Arrays.asList(scdFiles));
					String transportFileString = TransportUtil.toXML(tFiles);
					getScdInternalService().replaceSourceCodeDataAPI(stream, transportFileString, maxUpdateWaitTime,createScdIfNeeded);
					return null;
				}
		});
	}
	
	/**
	 * Same serialization again, but this service call takes no createScdIfNeeded flag.
	 */
	public void setSourceCodeData(final IWorkspaceHandle stream, final IScdPropertyFile[] scdFiles, final int maxUpdateWaitTime, IProgressMonitor monitor) throws TeamRepositoryException {
		callCancelableService(monitor, new IServiceRunnable() {
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {	
				List<TransportFile> tFiles = TransportUtil.fromScdPropertyFiles(Arrays.asList(scdFiles));
				String transportFileString = TransportUtil.toXML(tFiles);
				getScdInternalService().setSourceCodeDataAPI(stream, transportFileString,maxUpdateWaitTime);
				return null;
			}
		});
	}
	
	/**
	 * Runs synchronously without a monitor, so it cannot be cancelled the way the runnable-based
	 * methods can.
	 */
	public IScanResultAPI scanFiles(IVersionableHandle[] versionableHandles, IWorkspaceHandle workspaceHandle, boolean continueOnError) throws TeamRepositoryException {
		final IScanResult scanResult = getScdInternalService().scanFiles(versionableHandles, workspaceHandle, continueOnError);
		IScanResultContribution scanResultContribution = scanResult.getScanLog();
		// The log stream is opened once, before the wrapper is built, and is null when there is no
		// log contribution or it has no data; the result's origin must be an ITeamRepository, or
		// the cast throws ClassCastException.
		final InputStream logContents = scanResultContribution == null || scanResultContribution.getContributionData() == null ? null :
				(((ITeamRepository) scanResult.getOrigin()).contentManager().retrieveContentStream(scanResultContribution.getContributionData(), null));
		// Every getter except getScanLog reads from the captured scanResult on each call, and
		// getScanLog returns the same stream opened above.
		return new IScanResultAPI() {
			public String getLabel() { return scanResult.getLabel(); }
			public ScanStatus getStatus() { return scanResult.getStatus(); }
			public ScanState getState() { return scanResult.getState(); }
			public long getScanFinishTime() { return scanResult.getScanFinishTime(); }
			public long getScanStartTime() { return scanResult.getScanStartTime(); }
			public InputStream getScanLog() { return logContents; }
			public IScanSummary getScanSummary() { return scanResult.getScanSummary(); }
		};
	}

	/**
	 * Creates a new factory on each call; no instance is shared.
	 */
	public IScdPropertyFactory createScdPropertyFactory() {
		return new ScdPropertyFactory();
	}
}
