/*
 * Obtains one team repository for a caller and hands it back through an IPartResult callback
 * rather than a return value. When the repository service knows exactly one repository, that
 * repository is delivered without any dialog. Otherwise a dialog lists only the logged-in
 * repositories from the nested query, and the first entry of the chosen list is passed on. A
 * result that is not a list, or an empty selection, delivers nothing, so the callback may never
 * fire.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.ui.queries.KnownTeamRepositoryQuery;
import com.ibm.team.filesystem.ui.queries.SetWithListenersPartFactory;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class RepositoryPicker {
	
	/**
	 * Narrows the known-repository query to repositories whose loggedIn() is true, rebuilding the
	 * set from the repository service on every getElements call.
	 */
	private static class KnownOnlineTeamRepositoryQuery extends KnownTeamRepositoryQuery {
		public KnownOnlineTeamRepositoryQuery() {
			super();
		}
		
		@Override
		public Set<ITeamRepository> getElements() {
			//return the known teamRepositories that are logged in
			ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();

			Set<ITeamRepository> result = new HashSet<ITeamRepository>();
			for (int i = 0; i < repositories.length; i++) {
				ITeamRepository teamRepository = repositories[i];
				if (teamRepository.loggedIn()) {
					result.add(teamRepository);
				}
			}
			return result;
		}
	}

	
	/**
	 * Must run on the UI thread, because Display.getCurrent() returns null on other threads and
	 * the single-repository branch uses that display.
	 */
	public static void pickRepository(Shell shell, final String message, final IPartResult<ITeamRepository> result) {
		Display display = Display.getCurrent();
		final ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		// With one known repository the choice is made for the user even if it is not logged in;
		// asyncExec defers the callback so it runs after this method has returned.
		if (repositories.length == 1)
		{
			display.asyncExec(new Runnable() {
				public void run() {
					result.setResult(repositories[0]);
				}
			});
		}
		else
		{
			IPartFactory partFactory = new SetWithListenersPartFactory(new KnownOnlineTeamRepositoryQuery(), Messages.RepositoryPicker_0, message);
			// The raw adapter unwraps the dialog's list result and forwards only its first
			// element, cast to ITeamRepository.
			Parts.openDialog(shell, new IPartResult() {
				public void setResult(Object value) {
					if (value instanceof List) {
						List selection = (List) value;
						if (!selection.isEmpty()) {
							result.setResult((ITeamRepository) selection.iterator().next());
						}
					}
				}	
			}, partFactory);
			
		}

	}

}
