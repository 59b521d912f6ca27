/*
 * Maps a process aspect id to a newly built dashboard aspect editor, one for templates and one for
 * entries; any other id is rejected.
 */
package com.ibm.team.dashboard.internal.rcp.ui.editor;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

import org.eclipse.osgi.util.NLS;

public class DashboardsAspectEditorFactory implements IProcessAspectEditorFactory {

	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		// A null id throws NullPointerException from equals here, before the
		// IllegalArgumentException below is reached.
		if (processAspectId.equals("com.ibm.team.dashboard.configuration.templates")) //$NON-NLS-1$
			return new DashboardTemplatesAspectEditor();
		else if (processAspectId.equals("com.ibm.team.dashboard.configuration.entries")) //$NON-NLS-1$
			return new DashboardEntriesAspectEditor();
		throw new IllegalArgumentException(NLS.bind(Messages.DashboardsAspectEditorFactory_UnknownID, processAspectId));
	}
}
