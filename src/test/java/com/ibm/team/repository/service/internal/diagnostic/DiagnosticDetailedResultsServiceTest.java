package com.ibm.team.repository.service.internal.diagnostic;

import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The download of the detailed diagnostic results is for administrators: anyone else is answered
 * 403 and no result is read.
 */
public class DiagnosticDetailedResultsServiceTest {

	@Test
	public void refusesTheDownloadToAUserWhoIsNoAdministrator() throws Exception {
		IPermissionService permissions = mock(IPermissionService.class);
		doThrow(new PermissionDeniedException("not an administrator")).when(permissions).assertPermission("JazzAdmins"); //$NON-NLS-1$ //$NON-NLS-2$
		IDiagnosticResultService results = mock(IDiagnosticResultService.class);
		Map<String, Object> services = new HashMap<String, Object>();
		services.put(IPermissionService.class.getName(), permissions);
		services.put(IDiagnosticResultService.class.getName(), results);
		services.put(IServerDescriptionService.class.getName(), mock(IServerDescriptionService.class));
		services.put(IContentService.class.getName(), mock(IContentService.class));
		DiagnosticDetailedResultsService service = new DiagnosticDetailedResultsService();
		service.bindRequiredServices(services);
		HttpServletResponse response = mock(HttpServletResponse.class);

		service.perform_GET("", mock(HttpServletRequest.class), response); //$NON-NLS-1$

		verify(response).sendError(HttpServletResponse.SC_FORBIDDEN, "not an administrator"); //$NON-NLS-1$
		verifyNoInteractions(results);
	}
}
