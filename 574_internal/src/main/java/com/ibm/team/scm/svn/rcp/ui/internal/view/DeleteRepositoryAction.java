/*
 * Deletes the SVN repositories selected in the view. It collects the selected SvnRepositoryWrapper
 * entries and ignores any other objects; if none are found, it does nothing. It asks for
 * confirmation with a message that names the single URL or gives the count. It then queues one
 * background operation that calls deleteRepository for each wrapper in turn, through that
 * wrapper's client library.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.view;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.svn.client.ISvnClientLibrary;
import com.ibm.team.scm.svn.rcp.ui.internal.ActionDelegate;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class DeleteRepositoryAction extends ActionDelegate {
	
	@Override
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Final so that the queued operation can still read the list after run returns.
		final List<SvnRepositoryWrapper> repos = new ArrayList<SvnRepositoryWrapper>();
		for (Iterator iter = selection.iterator(); iter.hasNext();) {
			Object o = iter.next();
			if (o instanceof SvnRepositoryWrapper) {
				SvnRepositoryWrapper wrapper = (SvnRepositoryWrapper) o;
				repos.add(wrapper);
			}
		}
		if (repos.isEmpty()) {
			return;
		}
		String message;
		// Example: selecting one wrapper shows its URL in the question, while selecting three
		// binds the count 3 into the plural message.
		if (repos.size() == 1) {
			message = NLS.bind(SVNRCPMessages.DeleteRepositoryAction_0, repos.get(0).getSvnRepository().getUrl());
		} else {
			message = NLS.bind(SVNRCPMessages.DeleteRepositoryAction_1, repos.size());
		}
		
		boolean confirmed = MessageDialog.openQuestion(shell, SVNRCPMessages.DeleteRepositoryAction_2, message);
		if (!confirmed) {
			return;
		}
		getContext().getUserOperationRunner().enqueue(SVNRCPMessages.DeleteRepositoryAction_3, new RepositoryOperation() {
				@Override
				public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
					// Allots 100 work units per repository, each handed to its own child monitor,
					// so two repositories give 200 units in total.
					SubMonitor progress = SubMonitor.convert(monitor, repos.size() * 100);
					for (Iterator iter = repos.iterator(); iter.hasNext();) {
						SvnRepositoryWrapper svnRepositoryWrapper = (SvnRepositoryWrapper) iter.next();
						ITeamRepository repository = svnRepositoryWrapper.getRepository();
						ISvnClientLibrary clientLibrary = getClientLibrary(repository);
						// The client library is looked up per wrapper from that wrapper's own team
						// repository. The true flag is passed through as given.
						clientLibrary.deleteRepository(svnRepositoryWrapper.getSvnRepository(), true, progress.newChild(100));
					}
				}
			});
	}
	
	@Override
	public boolean isEnabled() {
		// Always enabled, because run itself returns early when nothing in the selection
		// qualifies.
		return true;
	}
	
}
