package com.ibm.team.process.internal.ide.ui.editors;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;

import org.eclipse.jface.text.Document;
import org.junit.Test;

/**
 * The iterations page of a process definition lists the timelines of its process state.
 */
public class IterationsStateContentProviderTest {

	@Test
	public void listsTheTimelinesOfTheResolvedState() {
		IProcessDefinitionWorkingCopy workingCopy = mock(IProcessDefinitionWorkingCopy.class);
		when(workingCopy.getProcessState()).thenReturn(new Document("<process-state xmlns=\"http://com.ibm.team.process\">" //$NON-NLS-1$
				+ "<timeline id=\"main\" projectTimeline=\"true\"><iteration id=\"r1\" current=\"true\"/></timeline>" //$NON-NLS-1$
				+ "<timeline id=\"maintenance\"/></process-state>")); //$NON-NLS-1$
		ProcessStateModelHandle handle = new ProcessStateModelHandle(workingCopy);
		handle.reconcile();

		Object[] elements = new IterationsStateContentProvider().getElements(handle);

		assertEquals(2, elements.length);
		IDevelopmentLineState main = (IDevelopmentLineState) elements[0];
		assertEquals("main", main.getId()); //$NON-NLS-1$
		assertEquals("r1", main.getIterations()[0].getId()); //$NON-NLS-1$
		assertEquals("maintenance", ((IDevelopmentLineState) elements[1]).getId()); //$NON-NLS-1$
		// Before the handle holds a model, and for any other input, the page is empty.
		assertEquals(0, new IterationsStateContentProvider().getElements(new ProcessStateModelHandle(workingCopy)).length);
		assertEquals(0, new IterationsStateContentProvider().getElements("main").length); //$NON-NLS-1$
	}
}
