package com.ibm.team.process.internal.client;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;

import org.junit.Test;

import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.internal.common.service.IAccessGroupService;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.UUID;

/**
 * The access group of a read context is asked of the server's access group service, and handed
 * out as the client's shared copy.
 */
public class AccessGroupClientServiceTest {

	@Test
	public void theRepositoryMakesTheAccessGroupClient() {
		TeamPlatform.startup();
		try {
			TeamRepository repository = new TeamRepository("https://groups.invalid/ccm", 5); //$NON-NLS-1$
			assertTrue(repository.getClientLibrary(IAccessGroupClientService.class) instanceof AccessGroupClientService);
		} finally {
			TeamPlatform.shutdown();
		}
	}

	@Test
	public void theGroupOfAContextIsTheSharedCopyOfTheServersAnswer() throws Exception {
		UUID contextId = UUID.generate();
		IAccessGroup answered = mock(IAccessGroup.class);
		IAccessGroup shared = mock(IAccessGroup.class);
		IAccessGroupService remote = mock(IAccessGroupService.class);
		when(remote.getAccessGroupForGroupContextId(contextId)).thenReturn(answered);
		IItemManager itemManager = mock(IItemManager.class);
		when(itemManager.applyItemUpdates(Collections.singletonList(answered))).thenReturn(Collections.singletonList(shared));
		TeamRepository repository = mock(TeamRepository.class);
		when(repository.itemManager()).thenReturn(itemManager);
		IClientLibraryContext context = mock(IClientLibraryContext.class);
		when(context.teamRepository()).thenReturn(repository);
		when(context.getServiceInterface(IAccessGroupService.class)).thenReturn(remote);
		when(context.callCancelableService(any(), any())).thenAnswer(call -> ((IServiceRunnable<?>) call.getArgument(0)).run(call.getArgument(1)));

		AccessGroupClientService client = new AccessGroupClientService(context);

		assertSame(shared, client.getAccessGroupForGroupContextId(contextId, null));
		assertNull(client.getAccessGroupForGroupContextId(UUID.generate(), null));
	}
}
