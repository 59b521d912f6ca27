package com.ibm.team.qp.workitem.services.internal.types.valuesets;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.service.IAuditableServer;

/**
 * Without a text to look for (or with "/" alone), the iteration picker offers all iterations of the
 * project area below its development lines, archived ones left out.
 */
public class IterationValueSetProviderTest {

	@Test
	public void aSlashOffersAllIterationsThatAreNotArchived() throws TeamRepositoryException {
		IAuditableServer server= mock(IAuditableServer.class);
		IProjectAreaHandle projectArea= mock(IProjectAreaHandle.class);
		IIteration release= mock(IIteration.class);
		IIteration sprint= mock(IIteration.class);
		IIteration oldSprint= mock(IIteration.class);
		when(oldSprint.isArchived()).thenReturn(true);
		when(release.getChildren()).thenReturn(new IIterationHandle[] { sprint, oldSprint });
		IDevelopmentLine line= mock(IDevelopmentLine.class);
		when(line.getIterations()).thenReturn(new IIterationHandle[] { release });
		IProjectArea area= mock(IProjectArea.class);
		when(area.getDevelopmentLines()).thenReturn(new IDevelopmentLineHandle[] { line });
		when(server.resolveAuditable(eq(projectArea), any(), any())).thenReturn(area);
		doReturn(Collections.singletonList(line)).when(server).resolveAuditables(eq(Arrays.<IDevelopmentLineHandle> asList(line)), any(), any());
		doReturn(Collections.singletonList(release)).when(server).resolveAuditables(eq(Arrays.<IIterationHandle> asList(release)), any(), any());
		doReturn(Arrays.asList(sprint, oldSprint)).when(server).resolveAuditables(eq(Arrays.<IIterationHandle> asList(sprint, oldSprint)), any(), any());
		IServiceProvider services= mock(IServiceProvider.class);
		when(services.getService(IAuditableServer.class)).thenReturn(server);
		ISessionContext session= mock(ISessionContext.class);
		when(session.getServiceProvider()).thenReturn(services);

		List<IIteration> values= new IterationValueSetProvider().fetchValueSet("target", new FilterOptions().containsFilter(" / "), projectArea, session); //$NON-NLS-1$ //$NON-NLS-2$

		assertEquals(Arrays.asList(release, sprint), values);
	}
}
