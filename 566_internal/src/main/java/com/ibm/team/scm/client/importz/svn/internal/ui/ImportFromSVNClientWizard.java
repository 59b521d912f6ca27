/*
 * Wizard built around an SVNImportOperation supplied by the caller, so both its configuration and
 * its operation come from that object and neither is created here.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.importz.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.ui.ImportOperation;

public class ImportFromSVNClientWizard extends AbstractImportFromSVNWizard {

	private final SVNImportOperation operation;

	public ImportFromSVNClientWizard(UIContext context, SVNImportOperation operation) {
		this.operation = operation;
		// The context is set in the constructor so the wizard has it before any page or operation
		// uses it.
		setContext(context);
	}

	protected ImportConfiguration createConfiguration() {
		return operation.getConfiguration();
	}

	protected ImportOperation createImportOperation() {
		return operation;
	}
}
