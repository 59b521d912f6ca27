/*
 * Mocks the repository so that callCancelableService runs the given runnable at once and the
 * remote service answers with a prepared FetchResult. A partial state and a complete state are
 * passed to applyItemUpdatesOrRefresh. Only the partial one may be fetched again, in a single
 * call. The answer keeps the input order, with the fetched item in the partial's place, and the
 * fetched item also becomes the shared item in the cache.
 */
package com.ibm.team.repository.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IRepositoryRemoteService;
import com.ibm.team.repository.common.model.FetchResult;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.impl.ItemImpl;
import com.ibm.team.reports.common.IReportDescriptor;

/**
 * Items that can't be merged into the item cache (a partial state) are fetched again whole, and
 * take their place in the answer.
 */
public class ItemManagerApplyOrRefreshTest {

	/**
	 * Each call makes a new report-descriptor item with a fresh state id, flagged complete or
	 * partial.
	 */
	private static IItem state(boolean complete) {
		ItemImpl item = (ItemImpl) IReportDescriptor.ITEM_TYPE.createItem();
		item.setStateId(UUID.generate());
		item.setComplete(complete);
		return item;
	}

	@Test
	public void aPartialStateIsFetchedAgainWholeInItsPlace() throws Exception {
		TeamRepository repository = mock(TeamRepository.class);
		IRepositoryRemoteService remote = mock(IRepositoryRemoteService.class);
		when(repository.getServiceInterface(IRepositoryRemoteService.class)).thenReturn(remote);
		// Runs the service runnable synchronously with the monitor argument, so the refetch
		// happens inside the call under test.
		when(repository.callCancelableService(any(), any())).thenAnswer(call -> ((IServiceRunnable<?>) call.getArgument(0)).run(call.getArgument(1)));
		// Stubbed so the manager gets a statistics object; Mockito would otherwise answer null.
		when(repository.statistics()).thenReturn(mock(Statistics.class));
		IItem whole = state(true);
		IItem partial = state(false);
		// A working copy of the partial item shares its item id and, once marked complete, stands
		// for the server's full answer.
		IItem fetched = (IItem) ((ItemImpl) partial).getWorkingCopy();
		((ItemImpl) fetched).setComplete(true);
		FetchResult answer = RepositoryFactory.eINSTANCE.createFetchResult();
		answer.getRetrievedItems().add(fetched);
		ArgumentCaptor<IItemHandle[]> asked = ArgumentCaptor.forClass(IItemHandle[].class);
		// The captor records the handle array of every fetch call; the second argument must be
		// null.
		when(remote.fetchOrRefreshItems(asked.capture(), isNull())).thenReturn(answer);
		ItemManager manager = new ItemManager(repository);

		List result = manager.applyItemUpdatesOrRefresh(Arrays.asList(partial, whole), null);

		// Exactly one fetch, for one handle: the complete item is not asked for again.
		assertEquals(1, asked.getAllValues().size());
		assertEquals(1, asked.getValue().length);
		assertEquals(partial.getItemId(), asked.getValue()[0].getItemId());
		assertSame(fetched, result.get(0));
		assertTrue(((IItem) result.get(0)).isComplete());
		// The complete item passes through untouched, in its original position.
		assertSame(whole, result.get(1));
		assertSame(fetched, manager.getSharedItemIfKnown(partial));
	}
}
