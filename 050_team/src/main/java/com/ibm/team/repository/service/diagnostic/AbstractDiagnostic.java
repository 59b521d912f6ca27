package com.ibm.team.repository.service.diagnostic;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.diagnostic.IDiagnosticResultService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.rdb.RepoProperties;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.util.LoggedStackTraceTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDiagnostic extends AbstractService implements IDiagnostic {
	public static final String JAZZ_CSS_FILE = "jazz.css";

	private static final String NLS_ERROR_DURING_EXECUTION = "AbstractDiagnostic.ErrorDuringExecution"; //$NON-NLS-1$
	private static final String NLS_EXCEPTION_THROWN_IN_DIAGNOSTIC = "AbstractDiagnostic.ExceptionThrownInDiagnostic"; //$NON-NLS-1$
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDiagnostic.class);
	
    /*
     * Helper to track unique stack traces so that log won't get flooded with exceptions thrown when test is persistently failing.
     */
    private LoggedStackTraceTracker loggedStackTraceTracker = new LoggedStackTraceTracker();
	private static final String SUBCLASSES_SHOULD_NOT_SAVE_RESULT = "Subclasses of AbstractDiagnostic should not save the result item during executeTest()";
	
	private File tempResultsFile;
	private OutputStream serviceContentStream;
	
	/**
	 * Returns getClass().getName()
	 * 
	 * @see com.ibm.team.repository.service.AbstractService#getId()
	 */
	@Override
	public String getId() {
		return getClass().getName();
	}

	/**
	 * Returns "txt"
	 * 
	 * @see com.ibm.team.repository.service.AbstractService#getServiceFileExtension()
	 */
	@Override
	public String getServiceFileExtension() {
		return "txt";
	}

	/**
	 * @return A list of classes identifying services required by all AbstractDiagnostic service implementations.
	 */
	public static List<Class<?>> getRequiredPrerequisiteServiceClasses() {
		List<Class<?>> classes = new ArrayList<Class<?>>(3);
		classes.add(IDiagnosticResultService.class);
		classes.add(IPersistentMappingService.class);
		classes.add(IInternalTransactionService.class);
		return classes;
	}

	/**
	 * @return  True when {@link #shouldExecute} returns true
	 */
	public boolean isEnabled() {
		return shouldExecute();
	}
	
	/**
	 * Reads the disabled value from the repo properties. Its repo property key
	 * is {@code <the diagnostic id>.disabled} and it has a value of "true" or "false".
	 * If the repo property is not present no user preference exists for this diagnostic.
	 */
	public final boolean isDisabledByUser() throws TeamRepositoryException {
		IRepositoryRunnable<Boolean> runnable = new IRepositoryRunnable<Boolean>() {
			public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator)txMediator;
				RepoProperties properties = new RepoProperties(getRewriter(), mediator.getTxConnection());
				String key = disabledRepoPropertyKey();
				// A missing key means no user preference, so the diagnostic counts as enabled.
				if (!properties.containsKey(key)) {
					return false; 
				}
				String value = properties.get(key);
				// Only the exact string "true" disables; "TRUE" or any other stored text reads as
				// enabled.
				if (value.equals("true")) {
					return true;
				} else {
					return false;
				}
			}
		};
		return getInternalTransactionService().runInTransaction(true, runnable).booleanValue();
	}
	
	/**
	 * Returns true by default.  Subclasses should override and add any repo specific checks.
	 * 
	 * @return  True by default, override for diagnostics that only apply to specific situations.
	 * 
	 * @see com.ibm.team.repository.service.diagnostic.IDiagnostic#shouldExecute()
	 */
	public boolean shouldExecute() {
		return true;
	}

	/**
	 * Stores the Boolean disabled value in the repo properties. Its repo property key
	 * is {@code <the diagnostic id>.disabled}. 
	 * 
	 * @param disabled  Flag for diagnostic, "true" or "false" will be stored in repo properties
	 * 
	 * @see com.ibm.team.repository.service.diagnostic.IDiagnostic#setDisabledByUser(boolean)
	 */
	public final void setDisabledByUser(final boolean disabled) throws TeamRepositoryException {
		IRepositoryRunnable<Object> runnable = new IRepositoryRunnable<Object>() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator)txMediator;
				RepoProperties properties = new RepoProperties(getRewriter(), mediator.getTxConnection());
				String key = disabledRepoPropertyKey();
				String value;
				if (disabled) {
					value = "true"; 
				} else {
					value = "false"; 
				}
				properties.put(key, value);
				return null;
			}
		};
		getInternalTransactionService().runInTransaction(false, runnable);
	}

	private String disabledRepoPropertyKey() {
		// Example: id "x.MyDiagnostic" gives key "x.MyDiagnostic.disabled". The id is the class
		// name, so renaming a subclass leaves its stored preference under the old key.
		return new StringBuilder(String.valueOf(getId())).append(".disabled").toString();
	}

	private RepositoryQueryRewriter getRewriter() {
		return new RepositoryQueryRewriter(getPersistentMappingService().getSchema());
	}

	/**
	 * If {@link #isDisabledByUser} simply returns null.
	 * 
	 * If the monitor is canceled before this method is completed, simply return null.
	 * 
	 * If an exception is thrown, report this in a result item.
	 * 
	 * Also records the duration of test execution in the result.
	 * 
	 * @param monitor The monitor being used. Never null!!  It should be used by the diagnostic to support cancellation.
	 * 
	 * @see com.ibm.team.repository.service.diagnostic.IDiagnostic#execute(IProgressMonitor)
	 */
	@Override
	public IDiagnosticTestResult execute(IProgressMonitor monitor) throws TeamRepositoryException {
		// Checked first. It runs its own transaction, and when disabled no result is created or
		// saved.
		if (isDisabledByUser()) {
			return null;
		}
		
		// Cancelled before any work starts: no result is created or saved.
		if (monitor.isCanceled()){
			return null;
		}
		
		IDiagnosticTestResult workingCopy;
		// Catches Throwable, so Errors as well as exceptions become a saved ERROR result instead
		// of propagating.
		try {
			workingCopy = getResultEmptyWorkingCopy();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(new StringBuilder().append("AbstractDiagnostic class about to execute the test for : ").append(getId()).toString());
			}
			long startTimeMs = System.currentTimeMillis();
			executeTest(workingCopy, monitor);
			long endTimeMs = System.currentTimeMillis();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(new StringBuilder("AbstractDiagnostic class has finished executing the test for : ").append(getId()).toString());
			}
			// A subclass must leave the copy as a working copy. This throw is caught below and
			// reported as an ERROR result.
			if (!workingCopy.isWorkingCopy()) {
				throw new TeamRepositoryException(SUBCLASSES_SHOULD_NOT_SAVE_RESULT);
			}
			
			// Integer division truncates: 1999 ms records 1 second, and any run under one second
			// records 0.
			int durationSeconds = (int) ((endTimeMs - startTimeMs) / 1000);
			workingCopy.setExecutionDuration(durationSeconds);
		} catch (Throwable e) {
			// Need a result rather than just propagating the original exception.

			String pattern = Messages.getServerString(NLS_ERROR_DURING_EXECUTION);
			String message = NLS.bind(pattern, getId(), new Object[]{e.getMessage()});
			
			// Log each distinct stack only once so a persistently failing diagnostic doesn't flood the log.
			loggedStackTraceTracker.logUniqueStack(getLog(), message, e);
			// Runs inside the catch, so a failure while saving the error result propagates to the
			// caller.
			return buildExceptionResult(e);
		}
		
		// Cancellation during the test discards this result. Anything the subclass already saved
		// through saveResult stays saved.
		if (monitor.isCanceled()) {
			return null;
		}
		
        IDiagnosticTestResult savedResult = saveResult(workingCopy);
		return savedResult;
	}
	
	private IDiagnosticTestResult buildExceptionResult(Throwable e) throws TeamRepositoryException {
		IDiagnosticTestResult workingCopy = getResultEmptyWorkingCopy();
		
		// Fixed at 0 because the failed run's timing is not kept.
		workingCopy.setExecutionDuration(0);
		workingCopy.setStatus("ERROR");
		String longDescriptionPattern = Messages.getClientString(NLS_EXCEPTION_THROWN_IN_DIAGNOSTIC);
		String longDescription = NLS.bind(longDescriptionPattern, e.toString(), new Object[0]);
		workingCopy.setLongStatusDescription(longDescription);
		
		IDiagnosticTestResult savedResult = saveResult(workingCopy);
		return savedResult;
	}

	/**
	 * Calls getDiagnosticResultService().getResultEmptyWorkingCopy(getId())
	 * 
	 * @return An empty result working copy for getId().
	 */
    protected final IDiagnosticTestResult getResultEmptyWorkingCopy() throws TeamRepositoryException {
    	return getDiagnosticResultService().getResultEmptyWorkingCopy(getId());
	}

	/**
	 * You should override this method to provide your own test. 
	 * 
	 * The default implementation sets the status to "OK".
	 * 
	 * For long running tests, you may call saveResult() at intervals. Checking the monitor for cancellation
	 * before each call to saveResult() will allow you to cancel the execution.
	 * 
	 * @param resultWorkingCopy  Result working copy obtained from getResultEmptyWorkingCopy
	 * @param monitor		 The monitor being used and never null!!  It should be used by the diagnostic to support cancellation.
	 */
    protected void executeTest(IDiagnosticTestResult resultWorkingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
    	resultWorkingCopy.setStatus("OK");
    }
    
	/**
	 * Subsequent calls will save and re-save the result
	 * 
	 * @param resultWorkingCopy	The result working copy.
	 * @return					The current saved copy of the result.
	 */
    protected final IDiagnosticTestResult saveResult(IDiagnosticTestResult resultWorkingCopy) throws TeamRepositoryException {
    	// Stamped only when absent, so re-saving the same copy keeps the first time.
    	if (resultWorkingCopy.getExecutionTime() == null)
    		resultWorkingCopy.setExecutionTime(new Timestamp(System.currentTimeMillis()));
		return getDiagnosticResultService().saveResult(resultWorkingCopy);
	}
    
	/**
	 * Subclass should obtain a stream from this method, write it's service content, and then close.  
	 */
	protected final OutputStream getStreamForServiceContent() throws TeamRepositoryException {
		// The lock makes concurrent first callers share one stream. The field is returned after
		// the lock is released.
		synchronized(this) {
			if (serviceContentStream == null)
				getNewStreamForServiceContent();
		}
		return serviceContentStream;
	}
	
	/**
	 * Creates a new temporary file and opens a stream on it for the service content.
	 */
	protected final OutputStream getNewStreamForServiceContent() throws TeamRepositoryException {
		// Each call creates a new temp file and replaces both fields. closeStreamForServiceContent
		// works on whichever was opened last.
		try {
			tempResultsFile = createTempFile(getId());
			serviceContentStream = new FileOutputStream(tempResultsFile);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		return serviceContentStream;
	}
	
	/**
	 * This method should only be called once.  The sub-class should simply call it 
	 * it within executeTest() so that the generated content stream can be closed,
	 * stored and deleted before the test result executionTime is update.
	 */
	protected final IContent closeStreamForServiceContent(IContentService contentService) throws TeamRepositoryException {
		try {
			// Closed first so every written byte is in the file before it is hashed and read.
			serviceContentStream.close();
			HashCode contentHashCode;
			// The file is read twice: once for the hash, then again as the stored content, with
			// that hash passed alongside.
			InputStream hashStream = new FileInputStream(tempResultsFile);
			try {
				contentHashCode  = HashCode.createHashCode(hashStream);
			} finally {
				hashStream.close();
			}
			InputStream tempInputStream = new FileInputStream(tempResultsFile);
			return contentService.storeContent3("text/plain", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, tempInputStream, tempResultsFile.length(), null, contentHashCode);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} finally {
			// The temp file is deleted whether storing succeeds or fails.
			tempResultsFile.delete();
		}
	}
	
	private File createTempFile(String name) throws IOException {
		// The id is the prefix. File.createTempFile needs at least three prefix characters, and a
		// null suffix gives ".tmp".
		File tempFile = File.createTempFile(name, null);
		return tempFile;
	}


	/**
	 * This method should be used by diagnostic tests which take a long time to run.
	 * 
	 * @return The previous result this test populated on this node.
	 */
	protected final IDiagnosticTestResult getPreviousResult() throws TeamRepositoryException {
		return getDiagnosticResultService().getResultForThisNode(getId());
	}

	/**
	 * Returns the diagnostic result service.
	 */
	private IDiagnosticResultService getDiagnosticResultService() {
		return getService(IDiagnosticResultService.class);
	}

	/**
	 * Returns the persistent mapping service.
	 */
	private IPersistentMappingService getPersistentMappingService() {
		return getService(IPersistentMappingService.class);
	}
	
	/**
	 * Returns the internal transaction service.
	 */
	private IInternalTransactionService getInternalTransactionService() {
		return getService(IInternalTransactionService.class);
	}
}
