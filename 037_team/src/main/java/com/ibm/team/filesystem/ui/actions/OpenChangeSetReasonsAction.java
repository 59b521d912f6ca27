/*
 * Opens the work items and change requests recorded as reasons for the selected change sets. run
 * collects change-set wrappers from the selection. openLinks gathers their distinct repositories
 * for a RepositoryOperation, and in the background looks up each change set's links of two link
 * types. If no such links exist it shows a message; otherwise it opens each link target one at a
 * time, with a context URI built from the link's item location. createURI turns a link target into
 * a URI, or into null for target kinds it cannot handle.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.providers.ProviderFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenChangeSetReasonsAction extends AbstractActionDelegate {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
		// Get a list of the changeSets being opened and make it consumable for links API
		List<ChangeSetInContextWrapper> changeSets = AdapterUtil.adaptList(ss.toList(), ChangeSetInContextWrapper.class);
		List<ChangeSetWrapper> wrappers = NewCollection.arrayList();
		for (ChangeSetInContextWrapper next : changeSets) {
			wrappers.add(next);
		}
		// Context-aware wrappers are preferred: the plain ChangeSetWrapper adaptation is used only
		// when no element adapted, so in a mixed selection only the context-aware elements are
		// kept.
		if (wrappers.isEmpty()) {
			wrappers.addAll(AdapterUtil.adaptList(ss.toList(), ChangeSetWrapper.class));
		}

		openLinks(getContext(), wrappers);
	}

	private void openLinks(UIContext context, final List<ChangeSetWrapper> changeSets) {
		// The HashSet drops duplicate repositories, and wrappers without a repository are left out
		// before the set is given to RepositoryOperation.
		Collection<ITeamRepository> repos = new HashSet<ITeamRepository>();
		for (ChangeSetWrapper changeSet : changeSets) {
			ITeamRepository repo = changeSet.getRepository();
			if (repo != null) {
				repos.add(repo);
			}
		}
		
		context.getUserOperationRunner().enqueue(Messages.OpenChangeSetReasonsAction_OpeningWorkItemsJobName, new RepositoryOperation(repos) {

			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
				try {
					// One unit per change set, used by each findLinks call; opening the links
					// further down reports to the raw monitor instead.
					SubMonitor progress = SubMonitor.convert(monitor, changeSets.size());
					// Now spin through the change sets and get the reason work item links
					List<ILink> reasonReferences = new ArrayList<ILink>();
					for (ChangeSetWrapper wrapper : changeSets) {
						ProviderFactory factory = (ProviderFactory) SCMPlatform.getClientLibrary(wrapper.getChangeSet(),
								ProviderFactory.class);
						// Two link type ids are queried, the work-item change-set link and the
						// OSLC change-request link, so both kinds of reason are collected.
						List<ILink> links = ChangeSetLinks.findLinks(factory, wrapper.getChangeSet(), new String[] {
								"com.ibm.team.filesystem.workitems.change_set", //$NON-NLS-1$
								"com.ibm.team.filesystem.oslc_cm.change_request.change_set" }, progress.newChild(1)); //$NON-NLS-1$
						reasonReferences.addAll(links);
					}
	
					if (reasonReferences.isEmpty()) {
						// If there are no links before we attempt to open, show a message
						JFaceUtils.showMessage(Messages.OpenChangeSetReasonsAction_NothingToShowMessageTitle,
								Messages.OpenChangeSetReasonsAction_NoWorkItemsMessage, MessageDialog.NONE);
						return;
					}
	
					for (ILink reference : reasonReferences) {
						// The link origin is cast to ITeamRepository, and its repository URI is
						// the base for both the target URI and the context location.
						ITeamRepository repo = (ITeamRepository) reference.getOrigin();
						
						// This will create externalized URI for link targets we support - otherwise null is returned
						URI uri = createURI(repo.getRepositoryURI(), reference);
	
						// A link whose target is neither a URI reference nor an item reference
						// gives null and is skipped without a message.
						if (uri != null) {
							// This is the root location of the context.
							URI context = Location.itemLocation(reference, repo.getRepositoryURI()).toAbsoluteUri();
							// Each link gets its own Hyperlinks.open call, with a
							// StandardContextProvider carrying a URIReference named "context" that
							// points at the link's item location.
							Hyperlinks.open(uri, new StandardContextProvider(null, new URIReference("context", "", context)),  //$NON-NLS-1$//$NON-NLS-2$
									monitor);
						}
					}
				} catch (TeamRepositoryException e) {
					// A repository failure stops processing the remaining links, and links already
					// opened stay open.
					problems.reportProblem(StatusUtil.newStatus(this, "Problems opening work items", e)); //$NON-NLS-1$
				}
			}
		});
	}

	/**
	 * URI references return their stored URI directly, item references build one with createURI,
	 * and any other target kind returns null, which the caller treats as "skip".
	 */
	private URI createURI(String repositoryURI, ILink link) throws IllegalStateException, TeamRepositoryException {
		IReference reference = link.getTargetRef();
		URI other = null;
		// There may be ILink targets we cannot reproduce URIs for, so they are ignored
		if (reference.isURIReference()) {
			other = ((IURIReference) reference).getURI();
		} else if (reference.isItemReference()) {
			other = ((IItemReference) reference).createURI();
		}
		return other;
	}
}
