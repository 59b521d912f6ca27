/*
 * Mocks a repository whose process item service finds one open and one archived project area; the
 * open one has two root team areas, and only one of them has a development line. The tests check
 * which of these ProcessAreaContentProvider keeps under its archived and development-line
 * settings.
 */
package com.ibm.team.process.internal.rcp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.Before;
import org.junit.Test;

/**
 * The process-area tree of the selection dialogs, as they build it without a viewer: which areas
 * the archived and development-line filters keep.
 */
public class ProcessAreaContentProviderTest {

	private ITeamRepository repository;
	private IProjectArea open;
	private IProjectArea archived;
	private ITeamArea withLine;
	private ITeamArea withoutLine;
	private ProcessAreaContentProvider provider;

	@Before
	public void setUp() throws Exception {
		repository = mock(ITeamRepository.class);
		IItemManager manager = mock(IItemManager.class);
		when(repository.itemManager()).thenReturn(manager);
		IProcessItemService service = mock(IProcessItemService.class);
		when(repository.getClientLibrary(IProcessItemService.class)).thenReturn(service);
		open = mock(IProjectArea.class);
		archived = mock(IProjectArea.class);
		// Only the archived area reports itself archived, and only the open one names the
		// repository as its origin; the mocks answer false and null otherwise.
		when(archived.isArchived()).thenReturn(true);
		when(open.getOrigin()).thenReturn(repository);
		when(service.findAllProjectAreas(any(), any())).thenReturn(Arrays.asList(open, archived));

		withLine = mock(ITeamArea.class);
		withoutLine = mock(ITeamArea.class);
		ITeamAreaHierarchy hierarchy = mock(ITeamAreaHierarchy.class);
		when(open.getTeamAreaHierarchy()).thenReturn(hierarchy);
		// A LinkedHashSet keeps the roots in the order the expected children list them.
		when(hierarchy.getRoots()).thenReturn(new LinkedHashSet<ITeamAreaHandle>(Arrays.asList(withLine, withoutLine)));
		// withoutLine gets no stub, so the hierarchy mock answers null as its development line.
		when(hierarchy.getDevelopmentLine(withLine)).thenReturn(mock(IDevelopmentLineHandle.class));
		// The fetch answers a trailing null after the two areas; the expected children hold two
		// entries, so that null must not reach them.
		when(manager.fetchCompleteItems(eq(Arrays.asList(withLine, withoutLine)), anyInt(), any())).thenReturn(Arrays.asList(withLine, withoutLine, null));
		when(manager.fetchCompleteItems(eq(Collections.emptyList()), anyInt(), any())).thenReturn(Collections.emptyList());
		provider = new ProcessAreaContentProvider();
	}

	@Test
	public void repositoryShowsArchivedProjectAreasOnlyWhenAsked() {
		// By default the archived project area is left out.
		assertArrayEquals(new Object[] { open }, provider.getElements(repository));
		provider.setIncludeArchived(true);
		assertArrayEquals(new Object[] { open, archived }, provider.getElements(repository));
	}

	@Test
	public void projectAreaShowsItsRootTeamAreasAndDropsThoseWithoutLineWhenAsked() {
		assertArrayEquals(new Object[] { withLine, withoutLine }, provider.getChildren(open));
		// With these settings the team area without a development line is dropped; before this
		// call, both roots show.
		provider.setFilters(false, false);
		assertArrayEquals(new Object[] { withLine }, provider.getChildren(open));
	}
}
