/*
 * Base class for server diagnostics. execute first checks a per-diagnostic "disabled" flag kept as
 * a repository property. It then gets an empty result working copy from the result service, runs
 * the subclass hook executeTest, records how long it took and saves the result. Any Throwable is
 * logged once per distinct stack and turned into a saved error result. Subclasses can write bulk
 * output through a temporary-file stream and must later call closeStreamForServiceContent, which
 * stores the file as content and deletes it.
 */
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

public abstract class AbstractDiagnostic extends AbstractService implements IDiagnostic {

	public static final String JAZZ_CSS_FILE = "jazz.css";

	private static final String NLS_ERROR_DURING_EXECUTION = "AbstractDiagnostic.ErrorDuringExecution";

	private static final String NLS_EXCEPTION_THROWN_IN_DIAGNOSTIC = "AbstractDiagnostic.ExceptionThrownInDiagnostic";

	/**
	 * Used when executeTest hands back a result that is no longer a working copy; the catch in
	 * execute then turns it into a saved error result.
	 */
	private static final String SUBCLASSES_SHOULD_NOT_SAVE_RESULT = "Subclasses of AbstractDiagnostic should not save the result item during executeTest()";

	/**
	 * Shared by the stream methods: each getNewStreamForServiceContent call replaces this and
	 * serviceContentStream, so closeStreamForServiceContent acts on the most recently opened file.
	 */
	private File tempResultsFile;

	private OutputStream serviceContentStream;

	/**
	 * Logs a given failure's stack trace once instead of on every run of the diagnostic.
	 */
	private LoggedStackTraceTracker loggedStackTraceTracker = new LoggedStackTraceTracker();
	
	@Override
	public String getId() {
		// The fully qualified class name is the key for result lookups, empty working copies and
		// the disabled property.
		return getClass().getName();
	}
	
	@Override
	public String getServiceFileExtension() {
		return "txt";
	}
	
	public static List<Class<?>> getRequiredPrerequisiteServiceClasses() {
		List<Class<?>> classes = new ArrayList<Class<?>>(3);
		classes.add(IDiagnosticResultService.class);
		classes.add(IPersistentMappingService.class);
		classes.add(IInternalTransactionService.class);
		return classes;
	}
	
	/**
	 * This method can be used to control whether a diagnostic gets executed based on something
	 * in the product configuration.
	 */
	@Override
	public boolean shouldExecute() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		// Depends only on shouldExecute; the user-set disabled flag is checked separately in
		// execute.
		return shouldExecute();
	}
	
	@Override
	public final boolean isDisabledByUser() throws TeamRepositoryException {
		IRepositoryRunnable<Boolean> runnable = new IRepositoryRunnable<Boolean>() {
			public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
				RepoProperties properties = new RepoProperties(getRewriter(), mediator.getTxConnection());
				String key = disabledRepoPropertyKey();
				// A missing key counts as enabled, and only the exact value "true" disables, so
				// "TRUE" or any other text also counts as enabled.
				if (!properties.containsKey(key)) {
					return false;
				}
				String value = properties.get(key);
				if (value.equals("true")) {
					return true;
				}
				return false;
			}
		};
		// The first argument is true here and false in setDisabledByUser, the method that writes
		// the property.
		return getInternalTransactionService().runInTransaction(true, runnable);
	}
	
	@Override
	public final void setDisabledByUser(final boolean disabled) throws TeamRepositoryException {
		IRepositoryRunnable<Object> runnable = new IRepositoryRunnable<Object>() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
				RepoProperties properties = new RepoProperties(getRewriter(), mediator.getTxConnection());
				String key = disabledRepoPropertyKey();
				String value;
				if (disabled) {
					value = "true";
				} else {
					value = "false";
				}
				// A value is always written, so re-enabling stores "false" instead of removing the
				// key.
				properties.put(key, value);
				return null;
			}
		};
		getInternalTransactionService().runInTransaction(false, runnable);
	}
	
	private String disabledRepoPropertyKey() {
		// For a class a.b.FooCheck the key is "a.b.FooCheck.disabled".
		return new StringBuilder(String.valueOf(getId())).append(".disabled").toString();
	}
	
	private RepositoryQueryRewriter getRewriter() {
		return new RepositoryQueryRewriter(getPersistentMappingService().getSchema());
	}
	
	public IDiagnosticTestResult execute(IProgressMonitor monitor) throws TeamRepositoryException {
		// Returns null and saves nothing when disabled or already cancelled.
		if (isDisabledByUser()) {
			return null;
		}
		if (monitor.isCanceled()) return null;
		IDiagnosticTestResult workingCopy;
		
		try {
			workingCopy = getResultEmptyWorkingCopy();
			long startTimeMs = System.currentTimeMillis();
			executeTest(workingCopy, monitor);
			long endTimeMs = System.currentTimeMillis();
			
			// Saving inside executeTest leaves a non-working-copy result, which would bypass the
			// timing and save steps below.
			if (! workingCopy.isWorkingCopy()) {
				throw new TeamRepositoryException(SUBCLASSES_SHOULD_NOT_SAVE_RESULT);
			}
			// Integer division truncates: 1999 ms gives 1 second, and anything under 1000 ms gives
			// 0.
			int durationSeconds = (int)((endTimeMs - startTimeMs) / 1000);
			workingCopy.setExecutionDuration(durationSeconds);
		} catch (Throwable e) {
			String nlsMessage = NLS.bind(Messages.getServerString(NLS_ERROR_DURING_EXECUTION), getId(), new Object[] { e.getMessage() });
			loggedStackTraceTracker.logUniqueStack(getLog(), nlsMessage, e);
			return buildExceptionResult(e);
		}
		// Cancellation during the test discards the finished result without saving it.
		if (monitor.isCanceled()) return null;
		IDiagnosticTestResult savedResult = saveResult(workingCopy);
		return savedResult;
	}

	private IDiagnosticTestResult buildExceptionResult(Throwable e) throws TeamRepositoryException {
		// Starts from a fresh working copy so that partial state from the failed test is not
		// saved, with duration 0 and status ERROR.
		IDiagnosticTestResult workingCopy = getResultEmptyWorkingCopy();
		workingCopy.setExecutionDuration(0);
		workingCopy.setStatus(IDiagnosticTestResult.STATUS_ERROR);
		String longDescriptionPattern = Messages.getClientString(NLS_EXCEPTION_THROWN_IN_DIAGNOSTIC);
		String longDescription = NLS.bind(longDescriptionPattern, e.toString(), new Object[0]);
		workingCopy.setLongStatusDescription(longDescription);
		IDiagnosticTestResult savedResult = saveResult(workingCopy);
		
		return savedResult;
	}

	protected final IDiagnosticTestResult getResultEmptyWorkingCopy() throws TeamRepositoryException {
		return getDiagnosticResultService().getResultEmptyWorkingCopy(getId());
	}

	/**
	 * Default marks the result OK; subclasses override this to fill in status and descriptions,
	 * and must not save the result themselves.
	 */
	protected void executeTest(IDiagnosticTestResult resultWorkingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		resultWorkingCopy.setStatus(IDiagnosticTestResult.STATUS_OK);
	}
	
	protected final IDiagnosticTestResult saveResult(IDiagnosticTestResult resultWorkingCopy) throws TeamRepositoryException {
		// Keeps an execution time the test set itself; otherwise stamps the current time just
		// before saving.
		if (resultWorkingCopy.getExecutionTime() == null) {
			resultWorkingCopy.setExecutionTime(new Timestamp(System.currentTimeMillis()));
		}
		return getDiagnosticResultService().saveResult(resultWorkingCopy);
	}
	
	protected final OutputStream getStreamForServiceContent() throws TeamRepositoryException {
		// Creation is lazy and locked so that concurrent callers share one stream; the field is
		// read after the lock is released.
		synchronized(this) {
		    	if (serviceContentStream == null) {
					getNewStreamForServiceContent();
				}
		}
		
		return serviceContentStream;
	}
	
	protected final OutputStream getNewStreamForServiceContent() throws TeamRepositoryException {
		try {
			tempResultsFile = createTempFile(getId());
			serviceContentStream = new FileOutputStream(tempResultsFile);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		
		return serviceContentStream;
	}
	
	/**
	 * Requires an open stream from one of the two methods above; otherwise serviceContentStream
	 * and tempResultsFile are null.
	 */
	protected final IContent closeStreamForServiceContent(IContentService contentService) throws TeamRepositoryException {
		try {
			serviceContentStream.close();
			// The file is read twice: once to compute the hash passed to storeContent3, and again
			// as the content stream, with its length taken from the file.
			InputStream hashStream = new FileInputStream(tempResultsFile);
			HashCode contentHashCode;
			try {
				contentHashCode = HashCode.createHashCode(hashStream);
			} finally {
				hashStream.close();
			}
			InputStream tempInputStream = new FileInputStream(tempResultsFile);
			return contentService.storeContent3("text/plain", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, tempInputStream, tempResultsFile.length(), null, contentHashCode);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} finally {
			// Runs on success and failure alike, so the temporary file never outlives this call.
			tempResultsFile.delete();
		}
	}

	private File createTempFile(String name) throws IOException {
		// A null suffix gives the default ".tmp"; File.createTempFile throws
		// IllegalArgumentException for a prefix shorter than three characters.
		File tempFile = File.createTempFile(name, null);
		return tempFile;
	}

	protected final IDiagnosticTestResult getPreviousResult() throws TeamRepositoryException {
		// Looks up the stored result for this diagnostic id on the current node.
		return getDiagnosticResultService().getResultForThisNode(getId());
	}
	
	private IDiagnosticResultService getDiagnosticResultService() {
		return getService(IDiagnosticResultService.class);
	}

	private IPersistentMappingService getPersistentMappingService() {
		return getService(IPersistentMappingService.class);
	}

	private IInternalTransactionService getInternalTransactionService() {
		return getService(IInternalTransactionService.class);
	}

}
