/*
 * Builds content-assist proposals from the work item editor history. sessionStarted creates a
 * label provider, and computeCompletionProposals relies on it being there. That method walks the
 * first history entries and keeps those from the context's repository, or all of them when no
 * repository is known. It labels each kept entry and passes the list to filter. Each proposal
 * resolves its entry to a fuller work item only when resolve is called. sessionEnded disposes the
 * label provider again.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.AbstractContentAssistProposalComputer;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContextProviderContentAssistContext;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ReferenceInsertionStrategy;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ResolvableProposal;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.TeamContextProvider;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

public class WorkItemHistoryProposalComputer extends AbstractContentAssistProposalComputer {
	
	/**
	 * Caps how many history entries are inspected, not how many proposals survive, because the
	 * repository check runs inside the capped loop: with 30 entries whose first 20 belong to
	 * another repository, no proposal is produced.
	 */
	private static final int MAX_PROPOSALS = 20;

	/**
	 * Supplies the fallback image and text for the standard label provider. The text is read from
	 * the entry's description, so elements must be WorkItemEditorHistoryEntry, and the image
	 * belongs to fManager, which dispose releases.
	 */
	private static final class FallBackLabelProvider extends LabelProvider {
		
		private LocalResourceManager fManager = new LocalResourceManager(JFaceResources.getResources());

		public Image getImage(Object element) {
			return fManager.createImageWithDefault(ImagePool.WORKITEM_TITLE);
		}

		public String getText(Object element) {
			return ((WorkItemEditorHistoryEntry)element).getDescription();
		}

		public void dispose() {
			super.dispose();
			fManager.dispose();
		}
	}


	private static final class WorkItemHistoryEntryProposal extends ResolvableProposal {
		
		private WorkItemHistoryEntryProposal(String displayString, Image image, Object element, ReferenceInsertionStrategy insertionStrategy) {
			super(displayString, image, element, insertionStrategy);
		}

		/**
		 * Returns the handle's full state when it already carries one. Otherwise it fetches the
		 * small profile through the auditable client, but only when the origin repository is
		 * logged in. A fetch failure is logged and, like a missing or logged-out repository, falls
		 * back to returning the bare handle.
		 */
		protected Object resolve(Object element, IProgressMonitor monitor) throws CoreException {
			IWorkItemHandle workItem = ((WorkItemEditorHistoryEntry)element).getWorkItem();
			IItem fullState = workItem.getFullState();
			if (fullState != null) {
				return fullState;
			}
			
			ITeamRepository teamRepository = (ITeamRepository) workItem.getOrigin();
			if (teamRepository != null && teamRepository.loggedIn()) {
				IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
				try {
					return auditableClient.resolveAuditable(workItem, IWorkItem.SMALL_PROFILE, monitor);
				}
				catch (TeamRepositoryException e) {
					WorkItemRCPUIPlugin.getDefault().log(e.getLocalizedMessage(), e);
				}
			}
			return workItem;
		}
	}

	private final ReferenceInsertionStrategy fInsertionStrategy;
	/**
	 * Created in sessionStarted, then disposed and set to null in sessionEnded, so it is null
	 * outside a session.
	 */
	private StandardLabelProvider fStandardLabelProvider;

	public WorkItemHistoryProposalComputer(ReferenceInsertionStrategy insertionStrategy) {
		fInsertionStrategy = insertionStrategy;
	}
	
	public void sessionStarted() {
		super.sessionStarted();
		fStandardLabelProvider = new StandardLabelProvider(new FallBackLabelProvider(), new ElementRemovedNotifierImpl());
	}
	
	public List<ICompletionProposal> computeCompletionProposals(ContentAssistContext context) {

		// Stays null unless the context exposes a TeamContextProvider; null turns off the
		// repository check below.
		ITeamRepository teamRepository = null; 
		if(context instanceof ContextProviderContentAssistContext) {
			ContentAssistContextProvider contextProvider = ((ContextProviderContentAssistContext)context).getContextProvider();
			if (contextProvider instanceof TeamContextProvider) {
				teamRepository = ((TeamContextProvider)contextProvider).getTeamRepository();
			}
		}
			
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		WorkItemEditorHistoryEntry[] historyEntries = ClientModel.getHistoryManager().getHistoryEntries();
		for (int i = 0; i < historyEntries.length && i < MAX_PROPOSALS; i++) {
			WorkItemEditorHistoryEntry entry = historyEntries[i];
			
			// Compares the repository URI with the repository recorded in the history entry; with
			// no known repository every inspected entry passes.
			if (teamRepository == null || teamRepository.getRepositoryURI().equals(entry.getRepository())) {
				// The description is the starting text; updateLabel may replace both text and
				// image.
				ViewerLabel label = new ViewerLabel(entry.getDescription(), null);
				fStandardLabelProvider.updateLabel(label, entry);
				result.add(new WorkItemHistoryEntryProposal(label.getText(), label.getImage(), entry, fInsertionStrategy));
			}
		}
		return filter(context, result);
	}

	public void sessionEnded() {
		if (fStandardLabelProvider != null) {
			fStandardLabelProvider.dispose();
			fStandardLabelProvider = null;
		}
		// The null check lets sessionEnded run without a preceding sessionStarted, or twice,
		// without disposing anything twice.
		super.sessionEnded();
	}

}
