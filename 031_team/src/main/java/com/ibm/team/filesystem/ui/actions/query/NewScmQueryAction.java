/*
 * Base action for creating a new SCM query. Subclasses supply the empty editor input, the job name
 * and the way to open the matching editor, and run ties these together. run builds the input on
 * the calling thread. A background repository operation then reads the first selected element to
 * choose the default repository, the owner, and whether the query goes into the root folder or a
 * given parent folder. Afterwards it always schedules openQueryEditor on the UI thread, even when
 * no repository was found or a fetch failed, so the editor opens with whatever the input received.
 */
package com.ibm.team.filesystem.ui.actions.query;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditorInput;
import com.ibm.team.filesystem.ui.domain.MyWorkspacesDomain;
import com.ibm.team.filesystem.ui.domain.StreamsDomain;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.filesystem.ui.queries.ScmQueryItemsNode;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.filesystem.ui.wrapper.ProcessAreaWrapper;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public abstract class NewScmQueryAction extends AbstractActionDelegate {

	/**
	 * Called once per run, before the operation is enqueued. The operation fills in the returned
	 * input, which is then passed to openQueryEditor.
	 */
	public abstract ScmQueryEditorInput getQueryEditorInput();

	public abstract String getJobName();

	public abstract void openQueryEditor(IWorkbenchPage page, ScmQueryEditorInput input);

	@Override
	public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection selection) {
		final ScmQueryEditorInput input = getQueryEditorInput();
		getOperationRunner().enqueue(getJobName(), new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				// On an empty selection this is null, none of the branches match, and the editor
				// opens with the input unchanged.
				Object selectedItem = selection.getFirstElement();
				if ((selectedItem instanceof DomainSubtreeRoot)) {
					DomainSubtreeRoot dsr = (DomainSubtreeRoot)selectedItem;
					Domain domain = dsr.getDomain();
					ITeamRepository repo = null;
					IItemHandle handle = null;
					
					// In the streams domain, a team or project area category supplies both the
					// repository and the owner handle. Any other category leaves repo and handle
					// null for the fallback below.
					if (domain instanceof StreamsDomain) {
						if (dsr.getCategoryElement() instanceof ITeamAreaHandle) {
							handle = (ITeamAreaHandle)dsr.getCategoryElement();
							repo = ClientRepositoryUtil.getRepository(handle);
							input.setAddToRootFolder(true);
						} else if (dsr.getCategoryElement() instanceof IProjectAreaHandle) {
							handle = (IProjectAreaHandle)dsr.getCategoryElement();
							repo = ClientRepositoryUtil.getRepository(handle);
							input.setAddToRootFolder(true);
						}
					} else if (domain instanceof MyWorkspacesDomain) {
						final MyWorkspacesDomain myStuffDomain = (MyWorkspacesDomain)domain;
						
						List<Object> childElements = new ArrayList<Object>();
						// The content provider is queried through syncExec so that it runs on the
						// UI thread. This background thread waits until the list is filled before
						// scanning it.
						shell.getDisplay().syncExec(new Runnable() {
							@Override
							public void run() {
								childElements.addAll(Arrays.asList(myStuffDomain.getContentProvider().getElements(myStuffDomain.getRoot())));
							}
						});
						// Only the first query-items node decides the repository. The owner handle
						// stays null, so the owner becomes the logged-in contributor.
						for (Object o : childElements) {
							if (o instanceof ScmQueryItemsNode) {
								ScmQueryItemsNode queryFolderNode = (ScmQueryItemsNode)o;
								repo = queryFolderNode.getRepository();
								input.setAddToRootFolder(true);
								break;
							}
						}
					}
					
					// When the domain gave no repository, the first one registered with the
					// platform is used, if there is one. Without any repository, neither a default
					// repository nor an owner is set on the input.
					if (repo == null) {
						ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
						if (repos.length > 0 && (repos[0] != null)) {
							repo = repos[0];
						}
					}
					if (repo != null) {
						input.setDefaultRepository(repo);
						
						try {
							// Progress is split into 20 units for login and 80 for the owner
							// fetch. When already logged in, setWorkRemaining(80) rescales the 100
							// unclaimed units so the 80-unit fetch fills the whole bar.
							SubMonitor progress = SubMonitor.convert(monitor, 100);
							if (!repo.loggedIn()) {
								repo.login(progress.newChild(20));
							}
							progress.setWorkRemaining(80);
							if (handle != null) {
								IProcessArea processArea = (IProcessArea)repo.itemManager().fetchCompleteItem(handle, 0, progress.newChild(80));
								input.setOwner(new ProcessAreaWrapper(processArea, repo));
							} else {
								IContributor user = (IContributor)repo.itemManager().fetchCompleteItem(repo.loggedInContributor(), 0, progress.newChild(80));
								input.setOwner(new ContributorWrapper(repo, user));
							}
							
						} catch (TeamRepositoryException e) {
							// A failed login or fetch is only logged. The editor still opens, with
							// the default repository set but no owner.
							StatusUtil.log(this, e);
						}
					}
				} else if (selectedItem instanceof RepositoryNode) {
					// A repository node targets the root folder, and its owner is always the
					// logged-in contributor.
					RepositoryNode node = (RepositoryNode)selectedItem;
					ITeamRepository repo = node.getRepository();
					input.setDefaultRepository(repo);
					input.setAddToRootFolder(true);
					try {
						SubMonitor progress = SubMonitor.convert(monitor, 100);
						if (!repo.loggedIn()) {
							repo.login(progress.newChild(20));
						}
						progress.setWorkRemaining(80);
						IContributor user = (IContributor)repo.itemManager().fetchCompleteItem(repo.loggedInContributor(), 0, progress.newChild(80));
						input.setOwner(new ContributorWrapper(repo, user));
					} catch (TeamRepositoryException e) {
						StatusUtil.log(this, e);
					}
				} else if (selectedItem instanceof ScmQueryItemsNode) {
					// This branch does not set the root-folder flag. The owner is the node's
					// process area when it has one, and the logged-in contributor otherwise.
					ScmQueryItemsNode queryNode = (ScmQueryItemsNode)selectedItem;
					ITeamRepository repo = queryNode.getRepository();
					input.setDefaultRepository(repo);
					try {
						SubMonitor progress = SubMonitor.convert(monitor, 100);
						if (!repo.loggedIn()) {
							repo.login(progress.newChild(20));
						}
						progress.setWorkRemaining(80);
						if (queryNode.getProcessArea() != null) {
							IProcessArea processArea = (IProcessArea)repo.itemManager().fetchCompleteItem(queryNode.getProcessArea(), 0, progress.newChild(80));
							input.setOwner(new ProcessAreaWrapper(processArea, repo));
						} else {
							IContributor user = (IContributor)repo.itemManager().fetchCompleteItem(repo.loggedInContributor(), 0, progress.newChild(80));
							input.setOwner(new ContributorWrapper(repo, user));
						}
					} catch (TeamRepositoryException e) {
						StatusUtil.log(this, e);
					}
				} else if (selectedItem instanceof FolderNode) {
					// A folder node places the query inside that folder, and the owner follows the
					// type of the folder's own owner.
					FolderNode folderNode = (FolderNode)selectedItem;
					ITeamRepository repo = folderNode.getRepo();
					input.setDefaultRepository(repo);
					input.setParentFolder(folderNode.getItem());
					try {
						SubMonitor progress = SubMonitor.convert(monitor, 100);
						if (!repo.loggedIn()) {
							repo.login(progress.newChild(20));
						}
						progress.setWorkRemaining(80);
						if (folderNode.getOwner() instanceof IProcessAreaHandle) {
							IProcessArea processArea = (IProcessArea)repo.itemManager().fetchCompleteItem(folderNode.getOwner(), 0, progress.newChild(80));
							input.setOwner(new ProcessAreaWrapper(processArea, repo));
						} else if (folderNode.getOwner() instanceof IContributorHandle) {
							IContributor user = (IContributor)repo.itemManager().fetchCompleteItem(folderNode.getOwner(), 0, progress.newChild(80));
							input.setOwner(new ContributorWrapper(repo, user));
						} else {
							// When the folder's owner is neither a process area nor a contributor
							// handle, the logged-in contributor is used.
							IContributor user = (IContributor)repo.itemManager().fetchCompleteItem(repo.loggedInContributor(), 0, progress.newChild(80));
							input.setOwner(new ContributorWrapper(repo, user));
						}
					} catch (TeamRepositoryException e) {
						StatusUtil.log(this, e);
					}
				}
				
				final ScmQueryEditorInput input2 = input;
				// Reached whichever branch ran, including when none matched. asyncExec opens the
				// editor on the UI thread without blocking the operation.
				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						openQueryEditor(page, input2);
					}
				});
			}
		});
	}
}
