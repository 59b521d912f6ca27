/*
 * Writes the state cache counter report into a stored content file with an html extension, and
 * sets the status to OK once writing returns.
 */
package com.ibm.team.repository.service.diagnostics.basic.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.internal.counters.IStateCacheCounterContentService;

import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class StateCacheCounterContentServiceDiagnostic extends AbstractDiagnostic {

	public static final String ID = "com.ibm.team.repository.service.diagnostics.basic.internal.stateCacheCounterContentServiceDiagnostic"; //$NON-NLS-1$

	@Override
	protected void executeTest(IDiagnosticTestResult resultWorkingCopy, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// A cancelled run returns before opening any stream and sets no status.
		if (monitor.isCanceled()) {
			return;
		}

		OutputStream contentStream = getNewStreamForServiceContent();
		IContent content;
		try {
			// The counter service writes straight into the content stream. The finally block
			// closes the stream even if writing throws, and the exception still propagates.
			getStateCacheCounterContentService().writeContentToStream(contentStream);
		} finally {
			content = closeStreamForServiceContent(getContentService());
		}
		resultWorkingCopy.setServiceFileOutput(content);

		resultWorkingCopy.setStatus("OK"); //$NON-NLS-1$
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getServiceFileExtension() {
		return "html"; //$NON-NLS-1$
	}

	private IContentService getContentService() {
		return getService(IContentService.class);
	}

	private IStateCacheCounterContentService getStateCacheCounterContentService() {
		return getService(IStateCacheCounterContentService.class);
	}

}
