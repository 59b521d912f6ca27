/*
 * Maps a process aspect id to a new editor instance. Three exact ids each yield a fresh editor of
 * their own kind, and any other id raises IllegalArgumentException with a localized message that
 * names the id.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver.editors;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

import org.eclipse.osgi.util.NLS;

public class ProcessDefinitionsAspectEditorFactory implements IProcessAspectEditorFactory {
	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		// Matching is exact and case-sensitive through equals, so a null id throws
		// NullPointerException before any branch is tried.
		if (processAspectId.equals("com.ibm.team.process.server.setUpProject")) //$NON-NLS-1$
			return new SetupProjectAspectEditor();
		else if (processAspectId.equals("com.ibm.team.process.definitions.server.createInvitationWorkItems")) //$NON-NLS-1$
			return new CreateWorkItemsAspectEditor();
		else if (processAspectId.equals("com.ibm.team.process.server.createTeamAreas")) //$NON-NLS-1$
			return new CreateTeamAreasAspectEditor();
		else
			throw new IllegalArgumentException(NLS.bind(Messages.ProcessDefinitionsAspectEditorFactory_0, processAspectId));
	}
}
