package com.ibm.team.repository.service.internal.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.service.internal.IServletConfigurationService;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The root services document is served with its %variable% placeholders replaced by the server's
 * public URL, the authentication server, the user server and the realm, and with an entity tag.
 */
public class RootServicesServiceTest {

	@Test
	public void fillsInTheServerUrlsOfTheDocument() throws Exception {
		IDefaultRootServiceService defaults = mock(IDefaultRootServiceService.class);
		when(defaults.getPublicRepositoryUrl("https://host:9443/ccm/")).thenReturn("https://host:9443/ccm/"); //$NON-NLS-1$ //$NON-NLS-2$
		when(defaults.getAuthServerUrl("https://host:9443/ccm")).thenReturn("https://host:9443/jts"); //$NON-NLS-1$ //$NON-NLS-2$
		when(defaults.getJazzTeamServerUrl()).thenReturn("https://host:9443/jts"); //$NON-NLS-1$
		when(defaults.getAuthRealmName()).thenReturn("JazzRealm"); //$NON-NLS-1$
		Map<String, Object> services = new HashMap<String, Object>();
		services.put(IDefaultRootServiceService.class.getName(), defaults);
		services.put(IServletConfigurationService.class.getName(), mock(IServletConfigurationService.class));
		services.put(IServerRenameProgressService.class.getName(), mock(IServerRenameProgressService.class));
		services.put(IServerRenameRootServicesService.class.getName(), mock(IServerRenameRootServicesService.class));
		services.put(IProvisionService.class.getName(), mock(IProvisionService.class));
		RootServicesService service = new RootServicesService();
		service.bindRequiredServices(services);

		BaseDiscoveryDocumentService.Content content = service.bindContent(
				"<s><a>%server-URL%</a><b>%auth-domains%</b><c>%user-server-URL%</c><d>%realm-name%</d></s>", //$NON-NLS-1$
				"https://host:9443/ccm/"); //$NON-NLS-1$

		assertEquals("<s><a>https://host:9443/ccm</a><b>https://host:9443/jts</b><c>https://host:9443/jts</c>" //$NON-NLS-1$
				+ "<d>JazzRealm</d></s>", content.getContent()); //$NON-NLS-1$
		assertNotNull(content.getEtag());
	}
}
