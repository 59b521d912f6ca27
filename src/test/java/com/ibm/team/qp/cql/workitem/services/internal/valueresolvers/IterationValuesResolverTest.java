package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.service.IAuditableServer;

/**
 * Iteration labels are paths: the development line's id, then the iterations' ids down to the
 * iteration, a "/" inside an id written "//".
 */
public class IterationValuesResolverTest {

	private IProjectAreaHandle fProjectArea;
	private IAuditableServer fServer;
	private ISessionContext fSession;
	private IIteration fRelease;
	private IIteration fSprint;

	@Before
	public void setUp() throws TeamRepositoryException {
		fProjectArea= mock(IProjectAreaHandle.class);
		fServer= mock(IAuditableServer.class);
		IDevelopmentLine line= mock(IDevelopmentLine.class);
		when(line.getId()).thenReturn("Main"); //$NON-NLS-1$
		fRelease= iteration("Release 1/2", null, line); //$NON-NLS-1$
		fSprint= iteration("Sprint 2", fRelease, null); //$NON-NLS-1$
		when(fRelease.getChildren()).thenReturn(new IIterationHandle[] { fSprint });
		when(line.getIterations()).thenReturn(new IIterationHandle[] { fRelease });
		IProjectArea area= mock(IProjectArea.class);
		IDevelopmentLineHandle lineHandle= line;
		when(area.getDevelopmentLines()).thenReturn(new IDevelopmentLineHandle[] { lineHandle });
		when(fServer.resolveAuditable(eq(fProjectArea), any(), any())).thenReturn(area);
		when(fServer.resolveAuditable(eq(line), any(), any())).thenReturn(line);
		doReturn(Collections.singletonList(line)).when(fServer).resolveAuditables(eq(Arrays.asList(lineHandle)), any(), any());
		doReturn(Collections.singletonList(fRelease)).when(fServer).resolveAuditables(eq(Arrays.<IIterationHandle> asList(fRelease)), any(), any());
		doReturn(Collections.singletonList(fSprint)).when(fServer).resolveAuditables(eq(Arrays.<IIterationHandle> asList(fSprint)), any(), any());
		IServiceProvider services= mock(IServiceProvider.class);
		when(services.getService(IAuditableServer.class)).thenReturn(fServer);
		fSession= mock(ISessionContext.class);
		when(fSession.getServiceProvider()).thenReturn(services);
	}

	private IIteration iteration(String id, IIteration parent, IDevelopmentLine line) throws TeamRepositoryException {
		IIteration iteration= mock(IIteration.class);
		when(iteration.getId()).thenReturn(id);
		when(iteration.getParent()).thenReturn(parent);
		when(iteration.getDevelopmentLine()).thenReturn(line);
		when(fServer.resolveAuditable(eq(iteration), any(), any())).thenReturn(iteration);
		return iteration;
	}

	@Test
	public void labelIsThePathFromTheDevelopmentLine() throws TeamRepositoryException {
		List<String> labels= new IterationValuesResolver().resolveValuesToLabels("target", Arrays.<IIterationHandle> asList(fSprint), fProjectArea, fSession); //$NON-NLS-1$
		assertEquals(1, labels.size());
		assertTrue(labels.get(0), labels.get(0).contains("/Main/Release 1//2/Sprint 2")); //$NON-NLS-1$
	}

	@Test
	public void pathsResolveDownTheChildrenAndUnknownOnesAreLeftOut() throws TeamRepositoryException {
		List<IIterationHandle> values= new IterationValuesResolver().resolveLabelsToValuesIgnoreMissing("target", //$NON-NLS-1$
				Arrays.asList("/Main/Release 1//2/Sprint 2", "/Main/Release 1//2", "/Main/Sprint 2", "/Other/Release 1//2"), fProjectArea, fSession); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(Arrays.<IIterationHandle> asList(fSprint, fRelease), values);
	}
}
