package com.ibm.team.build.extensions.client;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

import org.junit.Test;

public class BuildItemFetchTest {

	/**
	 * A build definition is fetched from the repository the first time it is asked for and comes from the build
	 * cache afterwards, also for a fetcher that does not fetch.
	 */
	@Test
	public void fetchedDefinitionIsServedFromTheCacheAfterwards() throws Exception {
		ITeamRepository repository = mock(ITeamRepository.class);
		when(repository.getId()).thenReturn(UUID.generate());
		IItemManager itemManager = mock(IItemManager.class);
		when(repository.itemManager()).thenReturn(itemManager);
		IProjectAreaHandle projectArea = mock(IProjectAreaHandle.class);
		when(projectArea.getItemId()).thenReturn(UUID.generate());

		IBuildDefinition definition = mock(IBuildDefinition.class);
		when(definition.getItemId()).thenReturn(UUID.generate());
		when(definition.getId()).thenReturn("nightly"); //$NON-NLS-1$
		when(itemManager.fetchCompleteItem(any(IItemHandle.class), anyInt(), any())).thenReturn(definition);

		BuildItemFetch notFetching = new BuildItemFetch(repository, projectArea, null, null, false);
		assertNull(notFetching.execute(definition));
		assertTrue(notFetching.hasItemsToFetch());

		BuildItemFetch fetching = new BuildItemFetch(repository, projectArea, null, null, true);
		assertSame(definition, fetching.execute(definition));
		assertSame(definition, fetching.execute(definition));
		assertSame(definition, new BuildItemFetch(repository, projectArea, null, null, false).execute(definition));
		verify(itemManager, times(1)).fetchCompleteItem(any(IItemHandle.class), anyInt(), any());
	}
}
