/*
 * Checks that running the action on a selection of one logged-out repository ends in a login call
 * on that repository.
 */
package com.ibm.team.workitem.ide.ui.tools;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

public class ValidateRepositoryInUIActionTest {

	@Test
	public void runLogsTheSelectedRepositoryInBeforeTheJobRuns() throws Exception {
		ITeamRepository repository = mock(ITeamRepository.class);
		when(repository.loggedIn()).thenReturn(false);
		IAction action = mock(IAction.class);
		ValidateRepositoryInUIAction delegate = new ValidateRepositoryInUIAction();
		delegate.selectionChanged(action, new StructuredSelection(repository));

		delegate.run(action);

		// The login may happen off the calling thread, so verify with timeout polls for up to five
		// seconds instead of checking once right after run returns.
		verify(repository, timeout(5000)).login(any(IProgressMonitor.class));
	}
}
