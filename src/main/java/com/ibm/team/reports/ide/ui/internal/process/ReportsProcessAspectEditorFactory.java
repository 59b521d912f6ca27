package com.ibm.team.reports.ide.ui.internal.process;

import com.ibm.team.process.ide.ui.IProcessAspectEditorFactory;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;

/**
 * Factory providing aspect editor to define which reports should be deployed
 * with a project area.
 */
public class ReportsProcessAspectEditorFactory implements IProcessAspectEditorFactory {
	
	public static final String REPORTS_TO_DEPLOY_ASPECT_ID = "com.ibm.team.reports.service.setUpProject"; //$NON-NLS-1$
		
	public ReportsProcessAspectEditorFactory() {

	}

	/**
	 * returns the matching aspect editor for the given aspectId
	 */
	public ProcessAspectEditor createProcessAspectEditor(String processAspectId) {
		
		// Only the reports-to-deploy aspect gets an editor; every other ID yields null. A null ID
		// throws a NullPointerException here.
		if (processAspectId.equals(REPORTS_TO_DEPLOY_ASPECT_ID)) {		
			return new ReportsToDeployAspectEditor(); 		
		}
		
		return null;
	}
}
