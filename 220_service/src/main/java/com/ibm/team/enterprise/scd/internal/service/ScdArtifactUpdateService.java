/*
 * Applies field updates to stored scan configurations, scan results and scan requests through the
 * repository item service. Each public update builds an IUpdateRunnable that fetches the complete
 * item, changes a working copy and saves it. runAsRetryable reruns that runnable after a failure,
 * so every attempt fetches fresh state before saving. The single-property methods wrap their value
 * in one-element arrays and delegate to the generic multi-property updates, which map property
 * names onto setters.
 */
package com.ibm.team.enterprise.scd.internal.service;

import com.ibm.team.enterprise.scd.common.model.ILastScanResult;
import com.ibm.team.enterprise.scd.common.model.ILastScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultContribution;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResultPruningPolicy;
import com.ibm.team.enterprise.scd.common.model.IScanScheduleEntry;
import com.ibm.team.enterprise.scd.common.model.IScanSummary;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.common.model.ScanStatus;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("restriction")
public class ScdArtifactUpdateService extends AbstractScdService implements IScdArtifactUpdateService {
	
	
	/**
	 * Total attempts, the first included; after a failed attempt runAsRetryable only tries again
	 * while the attempt count is at most this.
	 */
	private static final int MAX_RETRIES = 5;
	
	@Override
	public IScanConfiguration updateScanConfigurationLastScanResult(final IScanResult scanResult) throws TeamRepositoryException {
		// The reference to the last result is created only when the configuration has none; if a
		// handle exists, only the last-result item is rewritten and the configuration returned as
		// fetched.
		return runAsRetryable(new IUpdateRunnable<IScanConfiguration>() {
			public IScanConfiguration run() throws TeamRepositoryException {
				IScanConfiguration scanConfiguration = fetchCompleteItem(scanResult.getScanConfiguration());
				ILastScanResult lastResult = null;
				ILastScanResultHandle lastResultHandle = scanConfiguration.getLastBackgroundScanResult();
				boolean hasLastResult = lastResultHandle != null;
				if (hasLastResult) {
					// The quiet fetch may yield null, which the next check turns into a brand-new
					// last-result item.
					lastResult = (ILastScanResult) ScdServiceUtil.fetchCompleteQuietly(repositoryItemService, lastResultHandle);
				}
				if (lastResult == null) {
					lastResult = (ILastScanResult) ILastScanResult.ITEM_TYPE.createItem();
				}
				// Fetched items must be changed through a working copy before saving, and a
				// freshly created item goes through the same path.
				lastResult = (ILastScanResult) lastResult.getWorkingCopy();
				lastResult.setScanStartTime(scanResult.getScanStartTime());
				lastResult.setScanFinishTime(scanResult.getScanFinishTime());
				lastResult.setStatus(scanResult.getStatus());
				lastResult.setScanResult(scanResult);
				
				lastResult = (ILastScanResult) repositoryItemService.saveItem(lastResult);
				// Only a configuration that had no handle at all is resaved; a handle whose fetch
				// returned null still gets a new last-result item saved, but the configuration is
				// left unchanged.
				if (!hasLastResult) {
					// set the reference!
					scanConfiguration = (IScanConfiguration) scanConfiguration.getWorkingCopy();
					scanConfiguration.setLastBackgroundScanResult(lastResult);
					scanConfiguration = (IScanConfiguration) repositoryItemService.saveItem(scanConfiguration);
				}
				return scanConfiguration;
			}
		});
	}

	
	@Override
	public IScanConfiguration updateScanConfiguration(final IScanConfigurationHandle scanConfigurationHandle, final String[] propertyNames, final Object[] propertyValues) throws TeamRepositoryException {
		return runAsRetryable(new IUpdateRunnable<IScanConfiguration>() {			
			public IScanConfiguration run() throws TeamRepositoryException {
				IScanConfiguration scanConfiguration = fetchCompleteItem(scanConfigurationHandle);
				IScanConfiguration workingCopy = (IScanConfiguration) scanConfiguration.getWorkingCopy();
				// Names and values are parallel arrays: a value array shorter than the name array
				// throws ArrayIndexOutOfBoundsException, and an empty name array saves an
				// unchanged copy.
				for (int i = 0; i < propertyNames.length; i++) {
					workingCopy = internalUpdateScanConfiguration(workingCopy, propertyNames[i], propertyValues[i]);
				}
				scanConfiguration = (IScanConfiguration) repositoryItemService.saveItem(workingCopy);
				return scanConfiguration;
			}			
		});
	}
		
	
	/**
	 * Each name picks one setter and its value is cast to that setter's type, so a mismatched
	 * value throws ClassCastException, which the retry loop does not catch; names not listed leave
	 * the working copy unchanged.
	 */
	private IScanConfiguration internalUpdateScanConfiguration(IScanConfiguration workingCopy, String propertyName, Object propertyValue) {
		if (IScanConfiguration.PROPERTY_LAST_BACKGROUND_SCAN_RESULT.equals(propertyName)) {
			workingCopy.setLastBackgroundScanResult((ILastScanResultHandle) propertyValue);
		} else if (IScanConfiguration.PROPERTY_BACKGROUND_SCAN_ENABLED.equals(propertyName)) {
			workingCopy.setBackgroundScanEnabled((Boolean) propertyValue);
		} else if (IScanConfiguration.PROPERTY_SCAN_SCHEDULE_ENTRY.equals(propertyName)) {
			workingCopy.setScanScheduleEntry((IScanScheduleEntry) propertyValue);
		} else if (IScanConfiguration.PROPERTY_BACKGROUND_SCAN_ONLY_IF_CHANGES.equals(propertyName)) {
			workingCopy.setBackgroundScanOnlyIfChanges((Boolean) propertyValue);
		} else if (IScanConfiguration.PROPERTY_MAX_WAIT_TIME_TO_SCAN.equals(propertyName)) {
			workingCopy.setMaxWaitTimeToScan((Long) propertyValue);
		} else if (IScanConfiguration.PROPERTY_CONTINUE_ON_ERROR.equals(propertyName)) {
			workingCopy.setContinueOnError((Boolean) propertyValue);
		} else if (IScanConfiguration.PROPERTY_PRUNING_POLICY.equals(propertyName)) {
			workingCopy.setScanResultPruningPolicy((IScanResultPruningPolicy) propertyValue);
		}
		return workingCopy;
	}


	@Override
	public IScanConfiguration updateSyncWorkspace(IScanConfigurationHandle scanConfigurationHandle, IWorkspaceHandle syncWorkspaceHandle) throws TeamRepositoryException {
		// Goes through the generic property path and its retry loop with one name and one value.
		return updateScanConfiguration(scanConfigurationHandle, new String[] { IScanConfiguration.PROPERTY_SYNC_WORKSPACE },
				new Object[] { syncWorkspaceHandle });
	}

	
	@Override
	public IScanConfiguration updateScanWorkspace(IScanConfigurationHandle scanConfigurationHandle, IWorkspaceHandle scanWorkspaceHandle) throws TeamRepositoryException {
		return updateScanConfiguration(scanConfigurationHandle, new String[] { IScanConfiguration.PROPERTY_SCAN_WORKSPACE },
				new Object[] { scanWorkspaceHandle });
	}
	


	@Override
	public IScanResult[] updateScanResults(final IScanRequest[] scanRequests, final String[] propertyNames, final Object[] propertyValues) throws TeamRepositoryException {
		return runAsRetryable(new IUpdateRunnable<IScanResult[]>() {			
			public IScanResult[] run() throws TeamRepositoryException {
				// Results line up with requests by index; an entry stays null when its scan result
				// cannot be fetched.
				IScanResult[] scanResults = new IScanResult[scanRequests.length];
				// All requests are handled in one run, so a retry repeats the whole batch,
				// refetching and resaving results already saved by the failed attempt.
				for (int i = 0; i < scanRequests.length; i++) {
					IScanRequest scanRequest = scanRequests[i];
					IScanResult scanResult = (IScanResult) ScdServiceUtil.fetchCompleteQuietly(repositoryItemService, scanRequest.getScanResult());
					if (scanResult != null) {
						IScanResult workingCopy = (IScanResult) scanResult.getWorkingCopy();
						for (int j = 0; j < propertyNames.length; j++) {
							workingCopy = internalUpdateScanResult(workingCopy, propertyNames[j], propertyValues[j]);
						}
						scanResult = (IScanResult) repositoryItemService.saveItem(workingCopy);
					}
					scanResults[i] = scanResult;
				}
				return scanResults;
			}
		});
	}
	
	@Override
	public IScanResult updateScanResult(final IScanResultHandle scanResultHandle, final String[] propertyNames, final Object[] propertyValues) throws TeamRepositoryException{
		return runAsRetryable(new IUpdateRunnable<IScanResult>() {
			public IScanResult run() throws TeamRepositoryException {
				// A handle that cannot be fetched gives null instead of an exception.
				IScanResult scanResult = (IScanResult) ScdServiceUtil.fetchCompleteQuietly(repositoryItemService, scanResultHandle);
				if (scanResult != null) {
					IScanResult workingCopy = (IScanResult) scanResult.getWorkingCopy();
					for (int i = 0; i < propertyNames.length; i++) {
						workingCopy = internalUpdateScanResult(workingCopy, propertyNames[i], propertyValues[i]);
					}
					scanResult = (IScanResult) repositoryItemService.saveItem(workingCopy);
				}
				return scanResult;
			}
		});
	}
	/**
	 * Same name-to-setter mapping as the configuration version: values are cast to each setter's
	 * type and unknown names are ignored.
	 */
	private IScanResult internalUpdateScanResult(IScanResult workingCopy, String propertyName, Object propertyValue) {
		if (IScanResult.PROPERTY_LABEL.equals(propertyName)) {
			workingCopy.setLabel((String) propertyValue);
		} else if (IScanResult.PROPERTY_SCAN_FINISH_TIME.equals(propertyName)) {
			workingCopy.setScanFinishTime((Long) propertyValue);
		} else if (IScanResult.PROPERTY_SCAN_START_TIME.equals(propertyName)) {
			workingCopy.setScanStartTime((Long) propertyValue);
		} else if (IScanResult.PROPERTY_STATE.equals(propertyName)) {
			workingCopy.setState((ScanState) propertyValue);
		} else if (IScanResult.PROPERTY_STATUS.equals(propertyName)) {
			workingCopy.setStatus((ScanStatus) propertyValue);
		} else if (IScanResult.PROPERTY_SCAN_LOG.equals(propertyName)) {
			workingCopy.setScanLog((IScanResultContribution) propertyValue);
		} else if (IScanResult.PROPERTY_SCAN_SUMMARY.equals(propertyName)) {
			workingCopy.setScanSummary((IScanSummary) propertyValue);
		}
		return workingCopy;
	}


	@Override
	public IScanResult[] updateScanResultLabel(IScanRequest[] scanRequests, String label) throws TeamRepositoryException {
		// Each single-field variant below wraps one name and one typed value and applies them to
		// every request.
		return updateScanResults(scanRequests, new String[] { IScanResult.PROPERTY_LABEL }, new String[] { label });
	}

	
	@Override
	public IScanResult[] updateScanResultStartTime(IScanRequest[] scanRequests, long startTime) throws TeamRepositoryException {
		return updateScanResults(scanRequests, new String[] { IScanResult.PROPERTY_SCAN_START_TIME }, new Long[] { startTime });
	}

	
	@Override
	public IScanResult[] updateScanResultFinishTime(IScanRequest[] scanRequests, long finishTime) throws TeamRepositoryException {
		return updateScanResults(scanRequests, new String[] { IScanResult.PROPERTY_SCAN_FINISH_TIME }, new Long[] { finishTime });
	}

	@Override
	public IScanResult[] updateScanResultState(IScanRequest[] scanRequests, ScanState scanState) throws TeamRepositoryException {
		return updateScanResults(scanRequests, new String[] { IScanResult.PROPERTY_STATE }, new ScanState[] { scanState });
	}
	
	@Override
	public IScanResult updateScanResultState2(IScanResultHandle scanResultHandle, ScanState scanState) throws TeamRepositoryException {
		// Targets one result by its handle rather than through scan requests.
		return updateScanResult(scanResultHandle, new String[] { IScanResult.PROPERTY_STATE }, new ScanState[] { scanState });
	}


	@Override
	public IScanResult[] updateScanResultStatus(IScanRequest[] scanRequests, ScanStatus scanStatus) throws TeamRepositoryException {
		return updateScanResults(scanRequests, new String[] { IScanResult.PROPERTY_STATUS }, new ScanStatus[] { scanStatus });
	}

	
	@Override
	public IScanResult updateScanResultScanLog(IScanRequest scanRequest, IScanResultContribution scanLog) throws TeamRepositoryException {
		// Takes element 0 of the batch result; if every attempt failed, runAsRetryable returns
		// null and this indexing throws NullPointerException.
		return updateScanResults(new IScanRequest[] { scanRequest }, new String[] { IScanResult.PROPERTY_SCAN_LOG }, 
				new IScanResultContribution[] { scanLog })[0];
	}
	
	@Override
	public IScanResult[] updateScanResultSummary(IScanRequest[] scanRequests, IScanSummary scanSummary) throws TeamRepositoryException {
		return updateScanResults(scanRequests, new String[] { IScanResult.PROPERTY_SCAN_SUMMARY }, new IScanSummary[] { scanSummary });
	}

	
	@Override
	public IScanRequest[] markRequestsProcessed(final List<IScanRequest> scanRequests) {
		return runAsRetryable(new IUpdateRunnable<IScanRequest[]>() {
			public IScanRequest[] run() throws TeamRepositoryException {
				// Entries stay null for requests that could not be fetched, keeping positions
				// aligned with the input list.
				IScanRequest[] results = new IScanRequest[scanRequests.size()];
				for (int i = 0; i < scanRequests.size();i++) {
					IScanRequest scanRequest = (IScanRequest) ScdServiceUtil.fetchCompleteQuietly(repositoryItemService, scanRequests.get(i));
					if (scanRequest != null) {
						scanRequest = (IScanRequest) scanRequest.getWorkingCopy();
						scanRequest.setProcessed(true);
						results[i] = (IScanRequest) repositoryItemService.saveItem(scanRequest);
					} else {
						results[i] = scanRequest;
					}
				}
				return results;
			}
		});
	}
	

	// ===========================================================
	// Internal
	// ===========================================================

	protected <T> T fetchCompleteItem(IItemHandle itemHandle) throws TeamRepositoryException {
		// Unchecked cast: T is inferred from the caller's assignment, so a handle of the wrong
		// kind fails with ClassCastException at that assignment.
		return (T) repositoryItemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
	}

	/**
	 * Run the operation, attempt to retry in case of optimistic lock failure
	 */
	protected <T> T runAsRetryable(IUpdateRunnable<T> runnable) {
		// Starts as failed so that the loop runs at least once.
		boolean transactionFailed = true;
		int numAttempts = 1;
		
		T runnableResult = null;
		
		// With five attempts, a runnable that keeps failing runs five times with a one-second
		// pause after each failure, about five seconds in all, before giving up.
		while( numAttempts <= MAX_RETRIES && transactionFailed ){
			try{
				// Only a completed run assigns the result, so when every attempt fails the method
				// returns null rather than throwing.
				runnableResult = runnable.run();
				
				transactionFailed = false;
			} catch(RetryableDatabaseException exception){
				handleRetryableException(exception, numAttempts);
			} catch(StaleDataException exception){
				handleRetryableException(exception, numAttempts);
			} catch(TeamRepositoryException exception){
				handleRetryableException(exception, MAX_RETRIES);
			}
			
			numAttempts++;
		}
		
		return runnableResult;
	}
	
	/**
	 * Waits one second before the caller's next attempt, and logs the error with the class name
	 * and retry limit when the given attempt number equals MAX_RETRIES.
	 */
	protected void handleRetryableException(TeamRepositoryException exception, int numAttempts) {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			
		}
		
		if(numAttempts == MAX_RETRIES){
			error(NLS.bind(Messages.getCommonString("AbstractUpdateService.ERROR1"), new Object[] {className,
					Integer.toString(MAX_RETRIES), exception.getMessage() }), exception);
		} 
	}

	/**
	 * Holds one fetch-modify-save unit; it may run several times, so each run should fetch its own
	 * copies rather than reuse state from an earlier run.
	 */
	public interface IUpdateRunnable<T> {
		T run() throws TeamRepositoryException;
	}
	
}
