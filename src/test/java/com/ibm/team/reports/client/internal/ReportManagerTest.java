/*
 * Starts the team platform, gets a repository for a local URL, and builds a ReportManager through
 * ReportsClientLibraryFactory over a mocked client library context with a mocked report service.
 * Each fetch stubs the service's answer with copies of descriptors and checks what the manager
 * returns against the repository's item manager.
 */
package com.ibm.team.reports.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.ItemImpl;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.service.IReportService;

/**
 * The report manager's fetch of report descriptors, as the client library factory makes it: what
 * the report service answers is merged into the repository's item cache, and the callers get the
 * cached instances in the order of the answer.
 */
public class ReportManagerTest {

	private ITeamRepository repository;
	private IReportService service;
	private ReportManager manager;

	@Before
	public void start() throws Exception {
		TeamPlatform.startup();
		repository = TeamPlatform.getTeamRepositoryService().getTeamRepository("https://localhost/jazz/"); //$NON-NLS-1$
		service = mock(IReportService.class);
		IClientLibraryContext context = mock(IClientLibraryContext.class);
		when(context.teamRepository()).thenReturn(repository);
		when(context.getServiceInterface(IReportService.class)).thenReturn(service);
		// The context runs each service runnable at once with the given monitor, so the fetch
		// calls the mocked service on the test thread.
		when(context.callCancelableService(any(), any())).thenAnswer(call -> ((IServiceRunnable<?>) call.getArgument(0)).run(call.getArgument(1)));
		manager = (ReportManager) new ReportsClientLibraryFactory().createClientLibrary(context);
	}

	@After
	public void stop() {
		// Pairs each startup in start with a shutdown.
		TeamPlatform.shutdown();
	}

	/** A descriptor as the server sends it: a whole state of its own. */
	private static IReportDescriptor sent(IReportDescriptor state) {
		// The copy is a separate instance whose working-copy flag is cleared; the test compares
		// its item id with the original's.
		IReportDescriptor copy = (IReportDescriptor) ((ItemImpl) state).getWorkingCopy();
		((ItemImpl) copy).setWorkingCopy(false);
		return copy;
	}

	private List<IReportDescriptor> fetch(IReportDescriptor... answer) throws Exception {
		// Any call with null filters answers the given array; the manager is called with nulls, 0
		// and no monitor.
		when(service.fetchReportDescriptors(isNull(), isNull(), isNull(), isNull(), isNull(), anyInt())).thenReturn(answer);
		return manager.fetchReportDescriptors(null, null, null, null, 0, (IProgressMonitor) null);
	}

	@Test
	public void fetchedDescriptorsAreTheCachedInstancesInTheOrderSent() throws Exception {
		IReportDescriptor a = (IReportDescriptor) IReportDescriptor.ITEM_TYPE.createItem();
		IReportDescriptor b = (IReportDescriptor) IReportDescriptor.ITEM_TYPE.createItem();
		// Each descriptor gets a new state id and is marked complete before its copies are sent.
		for (IReportDescriptor d : new IReportDescriptor[] { a, b }) {
			((ItemImpl) d).setStateId(UUID.generate());
			((ItemImpl) d).setComplete(true);
		}
		List<IReportDescriptor> first = fetch(sent(a), sent(b));
		assertEquals(a.getItemId(), first.get(0).getItemId());
		// The returned descriptor is the instance the item manager shares for a.
		assertSame(first.get(0), repository.itemManager().getSharedItemIfKnown(a));

		IReportDescriptor bAgain = sent(b);
		List<IReportDescriptor> second = fetch(bAgain, sent(a));
		// With the order reversed, the manager returns the instances from the first fetch rather
		// than the sent copy of b, in the order of the second answer.
		assertNotSame(bAgain, second.get(0));
		assertSame(first.get(1), second.get(0));
		assertSame(first.get(0), second.get(1));
	}
}
