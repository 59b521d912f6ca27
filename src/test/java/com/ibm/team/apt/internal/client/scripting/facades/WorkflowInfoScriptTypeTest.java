/*
 * Checks how WorkflowInfoScriptType lists a mocked workflow's state IDs and picks its start state.
 * Before each test a script Context is entered on the current thread and given a mocked
 * environment whose type context answers any type lookup with a mocked constructor function; after
 * it the Context is left, so setup, test and teardown share one thread.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.IDojoTypeContext;
import com.ibm.team.rtc.common.scriptengine.internal.types.ITypeConstructorFunction;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;

/**
 * A plan script reads a work item type's workflow: its states in the order a work item passes
 * them, and the state it starts in.
 */
public class WorkflowInfoScriptTypeTest {

	private Context fContext;
	private IWorkflowInfo fWorkflow;

	@SuppressWarnings("unchecked")
	@Before
	public void enterEnvironment() {
		IDojoTypeContext types = mock(IDojoTypeContext.class);
		when(types.getTypeConstructorFunction(any())).thenReturn(mock(ITypeConstructorFunction.class));
		IScriptEnvironment environment = mock(IScriptEnvironment.class);
		when(environment.adapt(IDojoTypeContext.class)).thenReturn(types);
		fContext = Context.enter();
		fContext.putThreadLocal(IScriptEnvironment.CurrentEnvironmentAccessor.ENVIRONMENT_KEY, environment);

		// Workflow order: done (closed), new (open), inProgress, verified (closed).
		fWorkflow = mock(IWorkflowInfo.class);
		Identifier<IState> done = state("s3"), open = state("s1"), inProgress = state("s2"), verified = state("s4");
		when(fWorkflow.getAllStateIds()).thenReturn(new Identifier[] { done, open, inProgress, verified });
		// Group numbers are 1 for open, 4 for in progress and 2 for closed, so the expected order
		// does not follow the numbers: sorting by them would give s1, s3, s4, s2.
		when(fWorkflow.getStateGroup(done)).thenReturn(2);
		when(fWorkflow.getStateGroup(open)).thenReturn(1);
		when(fWorkflow.getStateGroup(inProgress)).thenReturn(4);
		when(fWorkflow.getStateGroup(verified)).thenReturn(2);
	}

	@After
	public void exitEnvironment() {
		Context.exit();
	}

	private static Identifier<IState> state(String id) {
		return Identifier.create(IState.class, id);
	}

	private WorkflowInfoScriptType script() {
		return new WorkflowInfoScriptType(fContext, fContext.initStandardObjects(), fWorkflow);
	}

	@Test
	public void statesComeOpenThenInProgressThenClosed() {
		// The two closed states keep their workflow order, s3 before s4.
		assertArrayEquals(new String[] { "s1", "s2", "s3", "s4" }, script().getStateIds());
	}

	@Test
	public void withoutStartActionTheFirstOpenStateIsTheStart() {
		// No start action is stubbed, so the mock answers null and the first open state, s1, is
		// used.
		assertEquals("s1", script().getStartStateId());
	}

	@Test
	public void startActionGivesItsResultStateWithoutPrefix() {
		Identifier<IWorkflowAction> start = Identifier.create(IWorkflowAction.class, "a1");
		when(fWorkflow.getStartActionId()).thenReturn(start);
		when(fWorkflow.getActionResultState(start)).thenReturn(state("s2"));
		// The expected "2" is the result state s2 without its leading letter.
		assertEquals("2", script().getStartStateId());
	}
}
