package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.common.IProcessDefinition;

/**
 * 
 * Context class holding any data for the export process wizard
 * 
 */

public class ExportProcessDefinitionContext extends AbstractWizardContext {

	/* selected process definition to export */
	public IProcessDefinition fDefinition;
	public String fDirectoryPath;
	public String fArchivePath;
	
	/**
	 * Resets every field, including the repository, so the context can be reused for another
	 * export.
	 */
	@Override
	public void clear() {
		fTeamRepository = null;
		fDefinition = null;
		fDirectoryPath = null;
		fArchivePath = null;
	}
}
