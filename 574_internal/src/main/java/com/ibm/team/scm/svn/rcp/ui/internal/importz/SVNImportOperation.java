/*
 * Starts an SVN import from the UI. importFromSVN parses the URL and finds the repository root,
 * prompting for a password when authentication fails. It then rebases the chosen folder paths onto
 * that root, builds a path mapping and opens the import wizard with a new SVNImportData. When
 * locating the root throws SVNException or TeamRepositoryException, the error is logged and shown
 * in an error dialog, and no wizard opens. The constructor hands an SVNMigrationFactory to the
 * base ImportOperation under the name "SVN".
 */
package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;
import com.ibm.team.scm.client.importz.internal.ui.ImportOperation;
import com.ibm.team.scm.client.importz.svn.internal.ISVN2ComponentPathMapping;
import com.ibm.team.scm.client.importz.svn.internal.SimpleSVN2ComponentPathMapping;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

public class SVNImportOperation extends ImportOperation {

	public static void importFromSVN(UIContext context, String repositoryUrl, String[] folderPaths) {
		ISVN2ComponentPathMapping mapping;
		SVNRepositoryInfo repository;
		try {
			SVNURL originalURL = SVNURL.parseURIDecoded(repositoryUrl);
			// The URL may point below the repository root, so the root is resolved first and the
			// mapping paths are then expressed relative to it.
			repository = getRepositoryRoot(originalURL);
			String relativePath = repository.getRelativePath(originalURL);
			// Example: a URL of .../repo/trunk whose root is .../repo gives relativePath "trunk",
			// so folder "src" is joined onto "trunk". A URL equal to the root gives an empty
			// relativePath, and folderPaths are used unchanged.
			if (relativePath.length() > 0) {
				String[] newFolderPaths = new String[folderPaths.length];
				for (int i = 0; i < folderPaths.length; i++) {
					String path = folderPaths[i];
					newFolderPaths[i] = PathUtils.appendPath(relativePath, path);
				}
				mapping = SimpleSVN2ComponentPathMapping.createForPaths(newFolderPaths);
			} else {
				mapping = SimpleSVN2ComponentPathMapping.createForPaths(folderPaths);
			}
		} catch (SVNException e) {
			IStatus status = StatusUtil.newStatus("com.ibm.team.scm.client.importz.svn", e); //$NON-NLS-1$
			StatusUtil.log(status);
			ErrorDialog.openError(context.getShell(), null, null, status);
			return;
		} catch (TeamRepositoryException e) {
			IStatus status = StatusUtil.newStatus("com.ibm.team.scm.client.importz.svn", e); //$NON-NLS-1$
			StatusUtil.log(status);
			ErrorDialog.openError(context.getShell(), null, null, status);
			return;
		}
		// The default user starts as null here.
		SVNImportData data = new SVNImportData(repository, mapping, null);
		ImportFromSVNClientWizard wizard = new ImportFromSVNClientWizard(context, data);
		WizardDialog dialog = new WizardDialog(context.getShell(), wizard);
		dialog.create();
		dialog.open();
	}

	/**
	 * Loops, creating a connection and asking the server for its root. On
	 * SVNAuthenticationException, a PasswordDialog fills in the shared Credentials object, and the
	 * loop retries only if the user pressed OK. The same Credentials instance is then passed to
	 * SVNRepositoryInfo, so later connections reuse what the user entered.
	 */
	private static SVNRepositoryInfo getRepositoryRoot(final SVNURL originalURL) throws SVNException, TeamRepositoryException {
		final Credentials credentials = new Credentials();
		// Single-element arrays let the anonymous Runnable write results back, because the locals
		// it captures must be final.
		final boolean tryAgain[] = { true };
		while (tryAgain[0]) {
			SVNRepository repository;
			try {
				repository = SVNRepositoryFactory.create(originalURL);
				credentials.updateAuthentication(repository);
				return new SVNRepositoryInfo(repository.getRepositoryRoot(true), credentials);
			} catch (final SVNAuthenticationException e) {
				tryAgain[0] = false;
				final boolean[] canceled = new boolean[1];
				// syncExec runs the dialog on the UI thread and blocks until it returns, so both
				// flags are set before they are read below.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						PasswordDialog dialog = new PasswordDialog(originalURL.toString(), credentials, e.getMessage());
						tryAgain[0] = dialog.open() == Window.OK;
						canceled[0] = !tryAgain[0];
					}
				});
				
				// When the dialog returns OK, tryAgain is true and canceled is false, so the loop
				// retries. Any other result sets canceled and ends in OperationCanceledException.
				if (canceled[0]) {
					throw new OperationCanceledException();
				}
				//If we can't try again, throw up the original exception
				if (!tryAgain[0]) {
					throw new TeamRepositoryException(e);
				}
			}
		}
		//If we fall out of the loop without returning, we have been canceled
		throw new OperationCanceledException();
	}
	
	public SVNImportOperation(IImportData importData, ImportConfiguration configuration) {
		super("SVN", new SVNMigrationFactory(), importData, configuration); //$NON-NLS-1$
	}
}
