/*
 * Builds a specification model with two timelines and a mocked definition working copy whose
 * process state text marks iteration m2 current. It then asks TextModelBasedProcessStateProvider
 * which iteration of a timeline is current and which iterations count as current or completed. The
 * provider reaches the state through the ProcessStateModelHandle the working copy returns, so
 * specification and state are separate texts matched by timeline and iteration ids.
 */
package com.ibm.team.process.internal.ide.ui.settings.outline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.common.IIterationConfiguration;
import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationModel;

import org.eclipse.jface.text.Document;
import org.junit.Before;
import org.junit.Test;

/**
 * The current and completed iterations of a process specification, read from the timelines of the
 * definition's process state through its state model handle.
 */
public class TextModelBasedProcessStateProviderTest {

	/**
	 * Timeline main holds r1, with milestones m1, m2 and m3, then r2; timeline other holds only x.
	 */
	private static final String SPECIFICATION = "<process-specification xmlns=\"http://com.ibm.team.process\">" //$NON-NLS-1$
			+ "<team-configuration><timeline id=\"main\">" //$NON-NLS-1$
			+ "<iteration id=\"r1\"><iteration id=\"m1\"/><iteration id=\"m2\"/><iteration id=\"m3\"/></iteration>" //$NON-NLS-1$
			+ "<iteration id=\"r2\"/></timeline>" //$NON-NLS-1$
			+ "<timeline id=\"other\"><iteration id=\"x\"/></timeline></team-configuration></process-specification>"; //$NON-NLS-1$

	/**
	 * The state names only timeline main and marks only m2 current.
	 */
	private static final String STATE = "<process-state xmlns=\"http://com.ibm.team.process\">" //$NON-NLS-1$
			+ "<timeline id=\"main\"><iteration id=\"r1\"><iteration id=\"m1\"/><iteration id=\"m2\" current=\"true\"/>" //$NON-NLS-1$
			+ "<iteration id=\"m3\"/></iteration><iteration id=\"r2\"/></timeline></process-state>"; //$NON-NLS-1$

	private DevelopmentLineConfiguration fMain;
	private DevelopmentLineConfiguration fOther;
	private TextModelBasedProcessStateProvider fProvider;

	@Before
	public void setUp() {
		ProcessSpecificationModel specification = new ProcessSpecificationModel();
		// The assert requires initialize to answer null for this text before the timelines are
		// read.
		assertNull(specification.initialize(SPECIFICATION));
		DevelopmentLineConfiguration[] lines = specification.getRoot().getTeamConfiguration().getDevelopmentLineConfigurations();
		// The timelines come back in document order: main first, other second.
		fMain = lines[0];
		fOther = lines[1];

		IProcessDefinitionWorkingCopy workingCopy = mock(IProcessDefinitionWorkingCopy.class);
		when(workingCopy.getProcessState()).thenReturn(new Document(STATE));
		// The handle wraps the same working copy, so it reads STATE through getProcessState.
		when(workingCopy.getProcessStateModel()).thenReturn(new ProcessStateModelHandle(workingCopy));
		fProvider = new TextModelBasedProcessStateProvider(workingCopy);
	}

	@Test
	public void currentIterationFollowsTheStateOfItsTimeline() {
		assertEquals("m2", fProvider.getCurrentIteration(fMain).getId()); //$NON-NLS-1$
		// A timeline the state does not name has no current iteration.
		assertNull(fProvider.getCurrentIteration(fOther));
	}

	@Test
	public void ancestorsOfTheCurrentIterationAreCurrentAndEarlierSiblingsCompleted() {
		IIterationConfiguration r1 = fMain.getIterations()[0];
		IIterationConfiguration r2 = fMain.getIterations()[1];
		IIterationConfiguration[] milestones = r1.getChildIterations();

		// r1 is not marked in the state; it counts as current as the parent of m2, while m1 and r2
		// do not.
		assertTrue(fProvider.isCurrentIteration(r1));
		assertTrue(fProvider.isCurrentIteration(milestones[1]));
		assertFalse(fProvider.isCurrentIteration(milestones[0]));
		assertFalse(fProvider.isCurrentIteration(r2));

		// Only m1, the milestone before m2, is completed; m3 follows m2, r1 holds the current
		// milestone, and r2 follows r1.
		assertTrue(fProvider.isCompletedIteration(milestones[0]));
		assertFalse(fProvider.isCompletedIteration(milestones[1]));
		assertFalse(fProvider.isCompletedIteration(milestones[2]));
		assertFalse(fProvider.isCompletedIteration(r1));
		assertFalse(fProvider.isCompletedIteration(r2));
	}
}
