/*
 * Registers a new SVN repository URL with a team repository. It resolves the team repository from
 * a single selected element and prompts for a URL with live validation. It then queues a
 * background operation that logs in if needed and hands the URL to createRepository. The action is
 * enabled only when the selection resolves to a team repository.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.view;

import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.svn.rcp.ui.internal.ActionDelegate;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;
import com.ibm.team.scm.svn.rcp.ui.internal.Utils;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class NewRepositoryAction extends ActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		final ITeamRepository repository = getTeamRepository(selection);
		if (repository == null) {
			return;
		}
		// A null URL means the dialog was not confirmed with OK, so nothing is queued.
		final String url = promptForUrl(shell);
		if (url == null) {
			return;
		}
		UIContext context = getContext();
		context.getUserOperationRunner().enqueue(NLS.bind(SVNRCPMessages.NewRepositoryAction_0, url), new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				// Login happens inside the queued operation, off the UI thread, so a team
				// repository that is not yet connected can still be used.
				if (!repository.loggedIn()) {
					repository.login(monitor);
				}
				createRepository(repository, url, monitor);
			}
		});
	}
	
	/**
	 * Only a single-element selection resolves. A team repository is returned as is, an SVN
	 * wrapper through its owner, and a navigator domain root through Utils. Anything else, or more
	 * than one element, gives null.
	 */
	private ITeamRepository getTeamRepository(IStructuredSelection selection) {
		if (selection.size() == 1) {
			Object o = selection.getFirstElement();
			if (o instanceof ITeamRepository) {
				return (ITeamRepository) o;
			}
			if (o instanceof SvnRepositoryWrapper) {
				SvnRepositoryWrapper wrapper = (SvnRepositoryWrapper) o;
				return wrapper.getRepository();
			}
			if (o instanceof DomainSubtreeRoot) {
				DomainSubtreeRoot root = (DomainSubtreeRoot) o;
				return Utils.getTeamRepository(root);
			}
		}
		return null;
	}
	
	private String promptForUrl(Shell shell) {
		InputDialog dialog =  new InputDialog(shell, SVNRCPMessages.NewRepositoryAction_1, SVNRCPMessages.NewRepositoryAction_2, "", new IInputValidator() { //$NON-NLS-1$
			// Returns null for acceptable text, or otherwise an error message. Empty text also
			// returns null.
			public String isValid(String newText) {
				if (newText.length() > 0) {
					try {
						URI uri = new URI(newText);
						if (!isSupportedScheme(uri.getScheme())) {
							return NLS.bind(SVNRCPMessages.NewRepositoryAction_4, uri.getScheme());
						}
						if (uri.isOpaque()) {
							return SVNRCPMessages.NewRepositoryAction_5;
						}
						if (uri.getHost() == null || uri.getHost().length() == 0) {
							return SVNRCPMessages.NewRepositoryAction_6;
						}
						if (uri.getFragment() != null && uri.getFragment().length() <= 0) {
							return SVNRCPMessages.NewRepositoryAction_7;
						}
						if (uri.getQuery() != null && uri.getQuery().length() <= 0) {
							return SVNRCPMessages.NewRepositoryAction_8;
						}
						if (!isValidPath(uri.getPath())) {
							return NLS.bind(SVNRCPMessages.NewRepositoryAction_9, uri.getPath());
						}
						return null;
					} catch (URISyntaxException e) {
						return SVNRCPMessages.NewRepositoryAction_10;
					}
				}
				return null;
			}

			private boolean isValidPath(String path) {
				return true;
			}

			private boolean isSupportedScheme(String scheme) {
				// Accepts exact lowercase matches only; equals is case-sensitive, so "HTTP" is
				// rejected as unsupported.
				if (scheme == null || !(scheme.equals("http") || scheme.equals("https") || scheme.equals("svn") || scheme.equals("svn+ssh"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					return false;
				}
				return true;
			}
		});
		
		// OK returns the entered text, and any other result returns null.
		int result = dialog.open();
		if (result == Window.OK) {
			return dialog.getValue();
		}
		return null;

	}
	
	@Override
	public boolean isEnabled() {
		// Uses the same resolution as run, so the action is enabled exactly when run would find a
		// team repository.
		ITeamRepository repository = getTeamRepository(getSelection());
		if (repository != null) {
			return true;
		}
		return false;
	}

}
