/*
 * Runs an import from an SVN dump file through the generic ImportOperation and supplies the
 * dump-file hooks. Before importing, it makes sure the repository structure is built from the
 * dump. It then decides whether the user must map paths to components or authors, and shows a
 * prompt wizard on the UI thread when needed. The import is cancelled if the user declines or no
 * mapping results. The repository tree is closed after the workspace import, even if that import
 * fails.
 */
package com.ibm.team.scm.client.importz.svn.internal.ui;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IMigrationFactory;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.internal.ui.ImportOperation;
import com.ibm.team.scm.client.importz.svn.internal.ISVN2ComponentPathMapping;
import com.ibm.team.scm.client.importz.svn.internal.SVNDumpFileImportData;
import com.ibm.team.scm.client.importz.svn.internal.SVNDumpFileMigrationFactory;
import com.ibm.team.scm.client.importz.svn.internal.SVNImportMessages;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class SVNDumpFileImportOperation extends ImportOperation {

	public SVNDumpFileImportOperation(ImportConfiguration configuration, IImportData importData) {
		super(SVNImportMessages.SVNImportOperation_0,
			new SVNDumpFileMigrationFactory(),
			importData,
			configuration);
	}

	public SVNDumpFileImportOperation(SVNDumpFileMigrationFactory factory, IImportData importData,
			ImportConfiguration configuration) {
		super(SVNImportMessages.SVNImportOperation_1,
				factory, importData, configuration);
	}
	
	/**
	 * Prompt for unmatched repository path to component mapping
	 * 
	 * @return true if user wants to continue
	 */
	boolean promptForInfo(final SVNDumpFileImportData data, final boolean hasUnmatchedPaths, final boolean isAdmin) {
		SVNImportPromptWizard wizard = new SVNImportPromptWizard(getConfiguration(), data, hasUnmatchedPaths, isAdmin);
		// A null parent shell gives the dialog no owning window. open blocks until the dialog
		// closes, and only OK counts as continuing.
		WizardDialog dialog = new WizardDialog(null, wizard);
		int result = dialog.open();
		if (result == Window.OK) {
			return true;
		}
		return false;
	}
	
	protected void initializeData() {
		super.initializeData();
		// Incremental baseline settings are copied into the import data only when the
		// configuration reports support for them.
		if(getConfiguration().isIncrementalBaselinesSupported())
			((SVNDumpFileImportData)getImportData()).setCreateIncrementalBaselines(getConfiguration().isCreateIncrementalBaselines());
	}

	protected void promptToConfigureArchiveImport(IImportData importData, final boolean isAdmin, SubMonitor monitor) throws TeamRepositoryException {
		final SVNDumpFileImportData sid = (SVNDumpFileImportData) importData;
		
		// build the repository structure if needed
		try {
			sid.ensureRepositoryStructureAvailable(monitor);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		
		if (monitor.isCanceled())
			throw new OperationCanceledException();
		
		ISVN2ComponentPathMapping componentMapping = sid.getComponentMapping();
		
		// For example, a stored mapping with two unmatched paths sets both flags. A complete
		// mapping triggers a prompt only if author mappings still need input.
		boolean shouldPrompt = (componentMapping == null || componentMapping.isEmpty());
		boolean hasUnmatchedPaths = false;
		if (!shouldPrompt) {
			String[] unmatchedPaths = componentMapping.getUnmatchedPaths(sid.getRepositoryStructure());
			hasUnmatchedPaths = unmatchedPaths.length > 0;
			shouldPrompt = hasUnmatchedPaths; //if any paths need a mapping then lets prompt
		}
		shouldPrompt |= shouldPromptForAuthorMappings(monitor);
		final boolean prompt = shouldPrompt;
		final boolean unmatched = hasUnmatchedPaths;
		
		// The one-element array lets the runnable, which can only capture final variables, pass
		// the wizard result back. It stays true when no prompt is shown.
		final boolean ok[] = new boolean[] {true};
		if (prompt) { //if any paths are invalid or if there is no stored component path mapping then prompt
			// syncExec runs the wizard on the display thread and waits for it to finish, so ok
			// holds the answer before the check below.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					ok[0] = promptForInfo(sid, unmatched, isAdmin);
				}
			});
		}
		// The mapping is read again after any prompt. A missing or empty mapping cancels the
		// operation even when the user pressed OK.
		if (!ok[0] || sid.getComponentMapping() == null || sid.getComponentMapping().isEmpty()) {
			throw new OperationCanceledException();
		}
	}
	
	protected Set<String> extractAuthorsFromArchiveFile(IImportData importData, IProgressMonitor monitor)
			throws IOException, TeamRepositoryException {
		SVNDumpFileImportData sid = (SVNDumpFileImportData) importData;
		
		// build the repository structure if needed
		try {
			// An IOException from building the structure is rethrown wrapped in a
			// TeamRepositoryException.
			sid.ensureRepositoryStructureAvailable(monitor);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		
		if (monitor.isCanceled())
			throw new OperationCanceledException();
		
		ISVN2ComponentPathMapping componentMapping = sid.getComponentMapping();
		// Only authors under the mapped repository paths are collected, and copying them into a
		// HashSet drops duplicates.
		Collection<String> couple = sid.getRepositoryTree().getAuthors(componentMapping.getRepositoryPaths());
		Set<String> result = new HashSet<String>(couple.size());
		result.addAll(couple);
		return result;
	}

	protected void importIntoWorkspace(IMigrationFactory migFactory, IImportData importData, SubMonitor monitor)
			throws TeamRepositoryException, FileSystemException {
		try {
			super.importIntoWorkspace(migFactory, importData, monitor);
		} finally {
			SVNDumpFileImportData sid = (SVNDumpFileImportData) importData;
			if(sid.getRepositoryTree() != null)
				sid.getRepositoryTree().close();
		}
	}
}
