/*
 * Base for actions on one selected SVN revision that work with work items; subclasses supply the
 * SVNWorkItemAdapter that reads the selection. The action is enabled only when the adapter yields
 * a revision reference for a single selected element. getTeamRepository finds the team repository
 * in steps: ask the adapter, then probe every logged-in repository for the SVN URL, then prompt
 * the user on the UI thread. A repository found by probing or prompting is linked to the element,
 * the SVN URL can be registered on it, and the repository is logged in before being returned.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.workitems;

import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.internal.ClientProviderFactory;
import com.ibm.team.scm.common.providers.ProviderFactory;
import com.ibm.team.scm.svn.client.ISvnClientLibrary;
import com.ibm.team.scm.svn.common.ISvnRepository;
import com.ibm.team.scm.svn.rcp.ui.internal.ActionDelegate;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;
import com.ibm.team.scm.svn.rcp.ui.internal.Utils;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public abstract class AbstractWorkItemAction extends ActionDelegate {

	/**
	 * Result of a prompt: the chosen team repository and whether the SVN URL should be registered
	 * on it.
	 */
	private class TeamRepositoryConnectionWrapper {
		ITeamRepository repository;
		boolean createConnecton;
	}

	/**
	 * Returns an empty array, never null, when the picker is cancelled.
	 */
	public static IWorkItemHandle[] openWorkItemPicker(final Shell parent, IWorkbenchPage page, ITeamRepository repository) {
		WorkItemSelectionDialog dialog= new WorkItemSelectionDialog(parent, repository, true); 
        dialog.setTitle(SVNRCPMessages.AbstractWorkItemAction_0); 
        if (dialog.open() == Window.OK) {
            return (IWorkItemHandle[])dialog.getResult();
        } else {
        	return new IWorkItemHandle[0];
        }
	}

	@Override
	public boolean isEnabled() {
		IURIReference ref = getSelectedRevisionReference(getSelection());
		if (ref != null) {
			return true;
		} else {
			return false;
		}
	}

	public static ProviderFactory getProviderFactory(ITeamRepository repository) {
		return new ClientProviderFactory(repository);
	}

	protected ITeamRepository getTeamRepository(UIContext context, IStructuredSelection selection, IProgressMonitor monitor) throws TeamRepositoryException {
		// An empty or multiple selection yields null without any lookup.
		if (selection.size() == 1) {
			Object firstElement = selection.getFirstElement();
			ITeamRepository teamRepository = getWorkItemAdapter().getTeamRepository(firstElement);
			if (teamRepository == null) {
				String url = getWorkItemAdapter().getRepositoryUrl(firstElement);
				if (url != null) {
					teamRepository = findConnectedTeamRepository(url, monitor);
				}
				if (teamRepository == null) {
					TeamRepositoryConnectionWrapper wrapper = promptForTeamRepository(context, firstElement);
					if (wrapper != null) {
						teamRepository = wrapper.repository;
						// The SVN URL is registered only when it is known and the dialog asked for
						// a connection.
						if (teamRepository != null && url != null && wrapper.createConnecton) {
							createSvnComponent(teamRepository, url, monitor);
						}
					}
				}
				if (teamRepository != null) {
					// Linking lets later calls get the repository straight from the adapter,
					// skipping the probe and prompt.
					getWorkItemAdapter().linkProjectToRepository(firstElement, teamRepository);
				}
			}
			if (teamRepository != null) {
				// Login happens however the repository was found, so callers get a connected
				// repository or null.
				if (!teamRepository.loggedIn()) {
					teamRepository.login(monitor);
				}
			}
			return teamRepository;
		}
		return null;
	}

	private ITeamRepository findConnectedTeamRepository(String url, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		TeamRepositoryException exception = null;
		// 100 ticks per repository; with 3 repositories the total is 300 and each logged-in one
		// consumes 100 while being probed.
		SubMonitor progress = SubMonitor.convert(monitor, 100 * repositories.length);
		for (int i = 0; i < repositories.length; i++) {
			ITeamRepository teamRepository= repositories[i];
			if (teamRepository.loggedIn()) {
				ISvnClientLibrary clientLibrary = Utils.getClientLibrary(teamRepository);
				try {
					ISvnRepository repo = clientLibrary.getRepository(url, true, progress.newChild(100));
					if (repo == null) {
						continue;
					}
					return teamRepository;
				} catch (TeamRepositoryException e) {
					// The failure is remembered and the loop goes on; it is thrown only if no
					// repository matched, the last failure winning.
					exception = e;
				}
			}
		}
		if (exception != null) {
			throw exception;
		}
		return null;
	}

	private void createSvnComponent(ITeamRepository teamRepository, String url, IProgressMonitor monitor) throws TeamRepositoryException {
		ISvnClientLibrary clientLibrary = Utils.getClientLibrary(teamRepository);
		clientLibrary.createRepository(url, monitor);
	}

	private TeamRepositoryConnectionWrapper promptForTeamRepository(final UIContext context, final Object revision) {
		final TeamRepositoryConnectionWrapper[] repo = new TeamRepositoryConnectionWrapper[1];
		// A null current display means this is not the UI thread, so the dialog runs through
		// syncExec, which blocks until it closes; the array carries the result out of the
		// Runnable.
		if (Display.getCurrent() == null) {
			context.getDisplay().syncExec(new Runnable() {
				public void run() {
					repo[0] = internalPromptForRepository(context, revision);
				}
			});
		} else {
			repo[0] = internalPromptForRepository(context, revision);
		}
		return repo[0];
	}

	protected TeamRepositoryConnectionWrapper internalPromptForRepository(UIContext context, Object revision) {
		final IProject project= getWorkItemAdapter().getProject(revision);
		// Without a project the dialog works from the URL alone and always asks for a connection;
		// with one, the bugtraq dialog lets the user decide.
		if (project == null) {
			String url = getWorkItemAdapter().getRepositoryUrl(revision);
			PromptForTeamRepositoryDialog dialog= new PromptForTeamRepositoryDialog(context.getShell(), url);
			if (dialog.open() == Window.OK) {
				TeamRepositoryConnectionWrapper wrapper = new TeamRepositoryConnectionWrapper();
				wrapper.repository = dialog.getTeamRepository();
				wrapper.createConnecton = true;
				return wrapper;
			}
		} else {
			PromptForBugtraqPropertiesDialog dialog= new PromptForBugtraqPropertiesDialog(context.getShell(), project, getWorkItemAdapter());
			if (dialog.open() == Window.OK) {
				TeamRepositoryConnectionWrapper wrapper = new TeamRepositoryConnectionWrapper();
				wrapper.repository = dialog.getTeamRepository();
				wrapper.createConnecton = dialog.isCreateConnection();
				return wrapper;
			}
		}
		// Cancelling either dialog returns null, so getTeamRepository skips linking.
		return null;
	}

	protected IURIReference getSelectedRevisionReference(IStructuredSelection selection) {
		if (selection.size() == 1) {
			Object firstElement = selection.getFirstElement();
			return getWorkItemAdapter().getSelectedRevisionReference(firstElement);
		}
		return null;
	}
	
	protected abstract SVNWorkItemAdapter getWorkItemAdapter();
	
}
