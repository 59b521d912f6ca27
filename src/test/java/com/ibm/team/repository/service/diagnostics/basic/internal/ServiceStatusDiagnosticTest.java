package com.ibm.team.repository.service.diagnostics.basic.internal;

import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.internal.IServerStatusRestService;
import com.ibm.team.repository.service.internal.dto.ComponentStatusDTO;
import com.ibm.team.repository.service.internal.dto.ServiceStatusDTO;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

/**
 * The service status diagnostic lists the services that are not OK, and fails when one of them is
 * in error.
 */
public class ServiceStatusDiagnosticTest {

	@Test
	public void reportsTheServiceInError() throws Exception {
		List<ServiceStatusDTO> services = Arrays.asList(
				service("com.example.IGoodService", 0, "running"), //$NON-NLS-1$ //$NON-NLS-2$
				service("com.example.IBrokenService", 1, "failed to start")); //$NON-NLS-1$ //$NON-NLS-2$
		ComponentStatusDTO component = mock(ComponentStatusDTO.class);
		when(component.getServiceStatuses()).thenReturn(services);
		IServerStatusRestService serverStatus = mock(IServerStatusRestService.class);
		when(serverStatus.getComponentsAndStatus()).thenReturn(new ComponentStatusDTO[] {component});
		IContent content = mock(IContent.class);
		IContentService contentService = mock(IContentService.class);
		when(contentService.storeText(eq("text/plain"), anyString(), isNull())).thenReturn(content); //$NON-NLS-1$

		ServiceStatusDiagnostic diagnostic = new ServiceStatusDiagnostic();
		diagnostic.bindOptionalService(IServerStatusRestService.class.getName(), serverStatus);
		diagnostic.bindOptionalService(IContentService.class.getName(), contentService);
		IDiagnosticTestResult result = mock(IDiagnosticTestResult.class);

		diagnostic.executeTest(result, mock(IProgressMonitor.class));

		verify(result).setServiceFileOutput(content);
		verify(result).setStatus("ERROR"); //$NON-NLS-1$
		ArgumentCaptor<String> description = ArgumentCaptor.forClass(String.class);
		verify(result).setLongStatusDescription(description.capture());
		assertTrue(description.getValue(), description.getValue().contains("com.example.IBrokenService: failed to start")); //$NON-NLS-1$
		assertTrue(description.getValue(), !description.getValue().contains("IGoodService")); //$NON-NLS-1$
	}

	private static ServiceStatusDTO service(String interfaceName, int code, String message) {
		StatusDTO status = mock(StatusDTO.class);
		when(status.getInterfaceName()).thenReturn(interfaceName);
		when(status.getCode()).thenReturn(StatusCode.get(code));
		when(status.getMessage()).thenReturn(message);
		ServiceStatusDTO service = mock(ServiceStatusDTO.class);
		when(service.getStatus()).thenReturn(status);
		return service;
	}
}
