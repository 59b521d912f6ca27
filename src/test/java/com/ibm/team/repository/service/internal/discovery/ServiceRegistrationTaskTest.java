package com.ibm.team.repository.service.internal.discovery;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.IFriendFactory;
import com.ibm.team.jfs.app.friendsconfig.internal.InMemoryFriendsConfigStorage;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The service registration task records the service contributions of the JTS and of each friend,
 * and forgets those of applications that are no longer friends.
 */
public class ServiceRegistrationTaskTest {

	@Test
	public void registersTheFriendsAndForgetsFormerOnes() throws Exception {
		IServerDescriptionService description = mock(IServerDescriptionService.class);
		when(description.providesCoreIntegrationServices()).thenReturn(true);
		when(description.getPublicUriRoot()).thenReturn("https://jazz.example.org:9443/jts"); //$NON-NLS-1$
		IFriend ccm = IFriendFactory.INSTANCE.createFriend("ccm", "CCM", Collections.<String> emptyList(), //$NON-NLS-1$ //$NON-NLS-2$
				URI.create("https://jazz.example.org:9443/ccm/rootservices"), "key", "secret", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IInternalFriendsService friends = mock(IInternalFriendsService.class);
		when(friends.getFriendsConfig()).thenReturn(
				new FriendsConfig(new InMemoryFriendsConfigStorage(Collections.singletonList(ccm))));
		IDiscoveryUpdateService discovery = mock(IDiscoveryUpdateService.class);
		when(discovery.getAllApplicationIdentifiers()).thenReturn(new String[] { "ccm", "qm" }); //$NON-NLS-1$ //$NON-NLS-2$
		Map<String, Object> services = new HashMap<String, Object>();
		services.put(IServerDescriptionService.class.getName(), description);
		services.put(IInternalFriendsService.class.getName(), friends);
		services.put(IDiscoveryUpdateService.class.getName(), discovery);
		ServiceRegistrationTask task = new ServiceRegistrationTask();
		task.bindRequiredServices(services);

		task.runTask();

		verify(discovery).updateJtsServiceContributions(false);
		verify(discovery).updateServiceContributions("https://jazz.example.org:9443/ccm/rootservices", "ccm", "CCM", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				false, false);
		verify(discovery).removeServiceContributions("qm"); //$NON-NLS-1$
		verify(discovery, never()).removeServiceContributions("ccm"); //$NON-NLS-1$
	}
}
