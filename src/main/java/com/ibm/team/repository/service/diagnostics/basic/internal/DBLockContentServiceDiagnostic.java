package com.ibm.team.repository.service.diagnostics.basic.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.internal.diagnostics.IDBLockContentService;

import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A diagnostic component that will return the current DB lock values in an HTML file.
 */
public class DBLockContentServiceDiagnostic extends AbstractDiagnostic {

	/**
	 * The diagnostic ID for DB locks.
	 */
	public static final String ID = "com.ibm.team.repository.service.diagnostics.basic.internal.dbLockCounterContentServiceDiagnostic"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.diagnostic.AbstractDiagnostic#executeTest(com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void executeTest(IDiagnosticTestResult resultWorkingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		if(monitor.isCanceled()) { return; }
		
		// The stream is opened before writing; it must be closed through
		// closeStreamForServiceContent to produce the stored content.
		OutputStream contentStream = getNewStreamForServiceContent();
		
		IContent content;
		try {
			getDBLockContentService().writeContentToStream(contentStream);
		}
		finally {
			// Closing in finally releases the stream even if writing fails; the exception still
			// propagates, and no status or output is set.
			content = closeStreamForServiceContent(getContentService());
		}
		
		// Status is OK whenever writing succeeds; a failed write surfaces as an exception, not as
		// an ERROR status.
		resultWorkingCopy.setServiceFileOutput(content);
		
		// we can always consider this test as successful
		resultWorkingCopy.setStatus("OK"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.diagnostic.IDiagnostic#getId()
	 */
	public String getId() {
		return ID;
	}
	
	/*
	 * @see com.ibm.team.repository.service.diagnostic.AbstractDiagnostic#getServiceFileExtension()
	 */
	@Override
	public String getServiceFileExtension() {
		// This matches the HTML that the DB lock content service writes.
		return "html"; //$NON-NLS-1$
	}
	
	private IContentService getContentService() {
		return getService(IContentService.class);
	}
	
	private IDBLockContentService getDBLockContentService() {
		return getService(IDBLockContentService.class);
	}

}
