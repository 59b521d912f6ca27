/*
 * Builds a new build subset aspect editor for the single aspect id it recognizes, and returns null
 * for every other id.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

public class BuildSubsetAspectEditorFactory implements
		IProcessAspectEditorFactory {

	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		// This id matches the one BuildSubsetAspectEditor writes into its memento on save, so the
		// two strings must change together.
		if ("com.ibm.team.enterprise.process.configuration.build.subsets".equals(processAspectId)) { //$NON-NLS-1$
			return new BuildSubsetAspectEditor();
		}
		return null;
	}

}
