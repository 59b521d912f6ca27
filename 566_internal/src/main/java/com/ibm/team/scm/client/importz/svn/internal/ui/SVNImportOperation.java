/*
 * Runs a Subversion import and, before an archive import, makes sure a component mapping is
 * present. It loads the repository structure, checks the mapping against the repository tree, and
 * opens a prompt wizard on the UI thread when the mapping is missing, empty or leaves paths
 * unmatched, or when author mappings need prompting. The import is cancelled unless the dialog
 * ends with OK and a non-empty mapping results.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.svn.internal.ISVN2ComponentPathMapping;
import com.ibm.team.scm.client.importz.svn.internal.SVNImportData;
import com.ibm.team.scm.client.importz.svn.internal.SVNImportMessages;
import com.ibm.team.scm.client.importz.svn.internal.SVNMigrationFactory;
import com.ibm.team.scm.client.importz.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.ui.ImportOperation;

import java.io.IOException;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class SVNImportOperation extends ImportOperation {
	public SVNImportOperation(ImportConfiguration configuration, IImportData importData) {
		super(SVNImportMessages.SVNImportOperation_0, new SVNMigrationFactory(), importData, configuration);
	}

	public SVNImportOperation(SVNMigrationFactory factory, IImportData importData, ImportConfiguration configuration) {
		super(SVNImportMessages.SVNImportOperation_1, factory, importData, configuration);
	}

	/**
	 * Blocks until the dialog closes; only an OK result counts as success, so Cancel or closing
	 * the window gives false.
	 */
	boolean promptForInfo(SVNImportData data, boolean hasUnmatchedPaths, boolean isAdmin) {
		SVNImportPromptWizard wizard = new SVNImportPromptWizard(getConfiguration(), data, hasUnmatchedPaths, isAdmin);
		WizardDialog dialog = new WizardDialog(null, wizard);
		int result = dialog.open();
		if (result == Window.OK) {
			return true;
		}
		return false;
	}

	protected void promptToConfigureArchiveImport(IImportData importData, final boolean isAdmin, SubMonitor monitor) throws TeamRepositoryException {
		final SVNImportData sid = (SVNImportData) importData;
		try {
			sid.ensureRepositoryStructureAvailable(monitor);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		if (monitor.isCanceled())
			throw new OperationCanceledException();
		ISVN2ComponentPathMapping componentMapping = sid.getComponentMapping();
		boolean hasUnmatchedPaths = false;
		// Example: a mapping whose getUnmatchedPaths returns two paths sets both hasUnmatchedPaths
		// and prompt to true, while a null mapping prompts without checking paths.
		boolean prompt = componentMapping == null || componentMapping.isEmpty();
		if (!prompt) {
			String[] unmatchedPaths = componentMapping.getUnmatchedPaths(sid.getRepositoryTree());
			hasUnmatchedPaths = unmatchedPaths.length > 0;
			prompt = hasUnmatchedPaths;
		}

		prompt |= shouldPromptForAuthorMappings();

		final boolean unmatched = hasUnmatchedPaths;
		// The array lets the anonymous Runnable write its result back, and it stays true when no
		// prompt runs.
		final boolean[] ok = new boolean[] { true };
		if (prompt) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					ok[0] = promptForInfo(sid, unmatched, isAdmin);
				}
			});
		}
		// Rechecked after any prompt, so even an OK dialog cancels the import when no non-empty
		// mapping is set.
		if (!ok[0] || sid.getComponentMapping() == null || sid.getComponentMapping().isEmpty()) {
			throw new OperationCanceledException();
		}
	}

}
