package com.ibm.team.repository.service.diagnostics.basic.internal;

import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.internal.diagnostics.DBLockContentService;
import com.ibm.team.repository.service.internal.diagnostics.IDBLockContentService;
import com.ibm.team.repository.service.internal.diagnostics.IFetchDBLockStatusService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.Test;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

/**
 * The DB lock diagnostic stores the page of the database's lock status as its output and passes.
 */
public class DBLockContentServiceDiagnosticTest {

	@Test
	public void storesTheLockStatusPage() throws Exception {
		IFetchDBLockStatusService locks = mock(IFetchDBLockStatusService.class);
		when(locks.fetchDBLockStatus()).thenReturn("REPOSITORY.ITEM_STATES: 2 row locks"); //$NON-NLS-1$
		DBLockContentService page = new DBLockContentService();
		page.bindRequiredServices(Collections.<String, Object> singletonMap(IFetchDBLockStatusService.class.getName(), locks));

		final ByteArrayOutputStream stored = new ByteArrayOutputStream();
		final IContent content = mock(IContent.class);
		IContentService contentService = mock(IContentService.class);
		when(contentService.storeContent3(anyString(), anyString(), any(LineDelimiter.class), any(InputStream.class), anyLong(), (UUID) any(), any(HashCode.class)))
				.thenAnswer(new Answer<IContent>() {
					public IContent answer(InvocationOnMock invocation) throws Throwable {
						InputStream in = (InputStream) invocation.getArguments()[3];
						byte[] buffer = new byte[4096];
						int read;
						while ((read = in.read(buffer)) > 0) {
							stored.write(buffer, 0, read);
						}
						in.close();
						return content;
					}
				});

		DBLockContentServiceDiagnostic diagnostic = new DBLockContentServiceDiagnostic();
		diagnostic.bindOptionalService(IContentService.class.getName(), contentService);
		diagnostic.bindOptionalService(IDBLockContentService.class.getName(), page);
		IDiagnosticTestResult result = mock(IDiagnosticTestResult.class);

		diagnostic.executeTest(result, mock(IProgressMonitor.class));

		verify(result).setServiceFileOutput(content);
		verify(result).setStatus("OK"); //$NON-NLS-1$
		String html = stored.toString("UTF-8"); //$NON-NLS-1$
		assertTrue(html, html.contains("<pre>")); //$NON-NLS-1$
		assertTrue(html, html.contains("REPOSITORY.ITEM_STATES: 2 row locks")); //$NON-NLS-1$
	}
}
