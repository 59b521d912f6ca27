/*
 * Maps a process aspect id to a new editor instance. The project and team variants of permissions,
 * operations and events share the same editor classes, so they differ only by id. Any other id
 * raises IllegalArgumentException with the id appended to the message.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

public class AspectEditorFactory implements IProcessAspectEditorFactory {

	/**
	 * Each call returns a new editor. A null id throws NullPointerException from equals before any
	 * branch is matched.
	 */
	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		if (processAspectId.equals("roles")) { //$NON-NLS-1$
			return new RoleDefinitionsAspectEditor();
		} else if (processAspectId.equals("project.initialization")) { //$NON-NLS-1$
			return new ProjectInitializationAspectEditor();
		} else if (processAspectId.equals("project.permissions")) { //$NON-NLS-1$
			return new PermissionsAspectEditor();
		} else if (processAspectId.equals("project.operations")) { //$NON-NLS-1$
			return new OperationsAspectEditor();
		} else if (processAspectId.equals("project.events")) { //$NON-NLS-1$
			return new EventsAspectEditor();
		} else if (processAspectId.equals("team.permissions")) { //$NON-NLS-1$
			return new PermissionsAspectEditor();
		} else if (processAspectId.equals("team.operations")) { //$NON-NLS-1$
			return new OperationsAspectEditor();
		} else if (processAspectId.equals("team.events")) { //$NON-NLS-1$
			return new EventsAspectEditor();
		} else if (processAspectId.equals("com.ibm.team.process.service.configurationData.teamInvitation")) { //$NON-NLS-1$
			return new TeamInvitationConfigurationDataAspectEditor();
		}
		// Reached only when no id matched.
		throw new IllegalArgumentException(Messages.ProjectAspectEditorFactory_4 + processAspectId);
	}

}
