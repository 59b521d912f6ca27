package com.ibm.team.process.internal.ide.ui.editors.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;

import org.eclipse.jface.text.Document;
import org.junit.Test;

/**
 * The process configuration editor reads the iteration structure of a process definition from
 * its process state: timelines, iterations and the iteration types they name.
 */
public class ProcessStateModelIterationStructureProxyTest {

	@Test
	public void showsTheIterationTypesTheStateDefines() {
		IProcessDefinitionWorkingCopy workingCopy = mock(IProcessDefinitionWorkingCopy.class);
		when(workingCopy.getProcessState()).thenReturn(new Document("<process-state xmlns=\"http://com.ibm.team.process\">" //$NON-NLS-1$
				+ "<iteration-types><iteration-type id=\"release\" name=\"Release\"/><iteration-type id=\"sprint\"/></iteration-types>" //$NON-NLS-1$
				+ "<timeline id=\"main\" projectTimeline=\"true\"><iteration id=\"r1\" iterationType=\"release\">" //$NON-NLS-1$
				+ "<iteration id=\"s1\"/></iteration></timeline></process-state>")); //$NON-NLS-1$
		ProcessStateModelHandle handle = new ProcessStateModelHandle(workingCopy);
		handle.reconcile();

		ProcessStateModelIterationStructureProxy structure = new ProcessStateModelIterationStructureProxy(handle);

		IIterationTypeProxy[] types = structure.getAllIterationTypes();
		assertEquals(2, types.length);
		assertEquals("Release", types[0].getName()); //$NON-NLS-1$
		// A type without a name shows its id.
		assertEquals("sprint", types[1].getName()); //$NON-NLS-1$
		IIterationProxy release = structure.getProjectDevelopmentLine().getIterations()[0];
		assertEquals("release", release.getIterationType().getId()); //$NON-NLS-1$
		assertNull(release.getChildIterations()[0].getIterationType());
	}
}
