package com.ibm.team.repository.client.internal;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Test;

import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IRepositoryRemoteService;

public class ItemManagerFetchByLocationTest {

	/**
	 * A location that names no item is not found (the service gives no handle for it).
	 */
	@Test(expected = ItemNotFoundException.class)
	public void aLocationOfNoItemIsNotFound() throws Exception {
		TeamRepository repository = mock(TeamRepository.class);
		IRepositoryRemoteService remote = mock(IRepositoryRemoteService.class);
		when(repository.getServiceInterface(IRepositoryRemoteService.class)).thenReturn(remote);
		when(repository.callCancelableService(any(), any())).thenAnswer(call -> ((IServiceRunnable<?>) call.getArgument(0)).run(call.getArgument(1)));
		when(repository.statistics()).thenReturn(mock(Statistics.class));
		when(remote.fetchHandlesByLocation(any())).thenReturn(new IItemHandle[1]);
		IItemHandle contributor = IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);
		Location location = Location.itemLocation(contributor, "https://host/jts/"); //$NON-NLS-1$

		new ItemManager(repository).fetchCompleteItem(location, 0, null);
	}
}
