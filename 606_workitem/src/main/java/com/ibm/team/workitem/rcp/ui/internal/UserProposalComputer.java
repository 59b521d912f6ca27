package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.AbstractContentAssistProposalComputer;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContextProviderContentAssistContext;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ReferenceInsertionStrategy;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.TeamContextProvider;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.workitem.common.internal.model.DefaultModel;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IComments;
import com.ibm.team.workitem.common.model.ISubscriptions;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

/**
 * Content assist proposal computer for user (contributor) names. This
 * computer provides proposals for the contributors connected to the work item
 * as well as the contributors known by each repository in the context.
 */
public class UserProposalComputer extends AbstractContentAssistProposalComputer {

	/*
	 *  Upper bound on the number of proposals computed in one request.
	 */
	private static final int MAX_PROPOSALS = 500;
	
	/**
	 * Attached label provider. Can only be accessed while a session is active.
	 */
	private StandardLabelProvider fStandardLabelProvider;
	private final ReferenceInsertionStrategy fInsertionStrategy;
	private final boolean fInsertAsLink;
	
	/**
	 * This constructor always inserts hyperlinks; use the two-argument constructor to insert user
	 * IDs instead.
	 */
	public UserProposalComputer(ReferenceInsertionStrategy insertionStrategy) {
		fInsertionStrategy = insertionStrategy;
		fInsertAsLink = true;
	}
	
	/**
	 * Creates a new user proposal computer using the specified insertion strategy.
	 * @param insertionStrategy the insertion strategy used for inserting references
	 * @param insertAsLink - if true, it will insert the link. If false, it will insert the user ID.
	 */
	public UserProposalComputer(ReferenceInsertionStrategy insertionStrategy, boolean insertAsLink) {
		fInsertionStrategy = insertionStrategy;
		fInsertAsLink = insertAsLink;
	}
	
	/**
	 * Label provider that gives every element the same user image and the contributor's name.
	 * getText casts its argument, so it accepts only IContributor elements.
	 */
	private static final class FallbackLabelProvider extends LabelProvider {
		private LocalResourceManager fManager;

		/**
		 * Creates a new fallback label provider.
		 */
		public FallbackLabelProvider() {
			// nothing to do
		}
		
		@Override
		public Image getImage(Object element) {
			// The resource manager is created on the first image request, so no image resources
			// are allocated if no image is ever asked for.
			if(fManager == null)
				fManager = new LocalResourceManager(JFaceResources.getResources());
			
			return fManager.createImageWithDefault(ImagePool.USER);
		}
		
		@Override
		public String getText(Object element) {
			IContributor contributor = (IContributor) element;
			
			return contributor.getName();
		}
		
		@Override
		public void dispose() {
			super.dispose();
			
			// Disposing the manager releases its images. Setting it to null lets a later getImage
			// call create a new manager.
			if(fManager != null) {
				fManager.dispose();
				fManager = null;
			}
		}
	}
	
	private static final class UserProposal extends UserResolvableProposal {
		
		private IContributorHandle fContributorHandle;
		private final boolean fInsertAsLink;
		
		/**
		 * @see UserResolvableProposal#UserResolvableProposal(String, Image, Object, ReferenceInsertionStrategy, ITeamRepository)
		 */
		public UserProposal(String displayString, Image image, IContributorHandle element, ReferenceInsertionStrategy insertionStrategy, ITeamRepository repository, boolean insertAsLink) {
			super(displayString, image, element, insertionStrategy, repository);
			
			fContributorHandle = element;
			fInsertAsLink = insertAsLink;
		}
		
		/**
		 * Valid if the display string contains the typed prefix, ignoring case.
		 */
		@Override
		public boolean isValidFor(IDocument document, int offset) {
			try {
				String prefix = getPrefix(document, offset);
				// In user ID mode the typed '@' is dropped, so "@jd" matches any display text that
				// contains "jd".
				if (!fInsertAsLink && (prefix.length() > 0 && prefix.charAt(0) == '@'))
					prefix = prefix.substring(1);
				// The match is a case-insensitive substring match, not a prefix match. An empty
				// prefix matches every proposal.
				return getDisplayString().toLowerCase().contains(prefix.toLowerCase());
			} catch (BadLocationException e) {
				WorkItemRCPUIPlugin.getDefault().log(e.getMessage(), e);
				return false;
			}
		}
		
		@Override
		public void apply(IDocument document, char trigger, int offset) {
			// resolveAndInsert works on an array, so this single handle is wrapped in a
			// one-element array.
			IContributorHandle[] contributorHandle = new IContributorHandle[] { fContributorHandle };
			resolveAndInsert(document, offset, contributorHandle, NLS.bind(Messages.UserProposalComputer_RESOLVE_PROGRESS_LABEL, getDisplayString()), fInsertAsLink);
		}

		@Override
		protected String getPrefix(IDocument doc, int offset) throws BadLocationException {
			if(doc == null || offset > doc.getLength())
				return null;
			int length = 0;
			// search back for white space or '@'. We include '@' because a
			// username may contain white space.
			while (--offset >= 0 && !Character.isWhitespace(doc.getChar(offset))) {
				if (doc.getChar(offset) == '@')
					return doc.get(offset, length + 1);
				length++;
			}

			// After the scan, offset points at the whitespace or at -1, so offset + 1 is the first
			// character of the word. For "hi jo" with the caret at 5, this returns "jo".
			return doc.get(offset + 1, length);
		}
	}

	@Override
	public void sessionStarted() {
		super.sessionStarted();
		
		// addToResultList needs this provider, so proposals can be computed only between
		// sessionStarted and sessionEnded.
		fStandardLabelProvider = new StandardLabelProvider(new FallbackLabelProvider(), new ElementRemovedNotifierImpl());
	}

	public List<ICompletionProposal> computeCompletionProposals(ContentAssistContext context) {
		ArrayList<ICompletionProposal> result = new ArrayList<ICompletionProposal>();

		ITeamRepository[] teamRepositories = null;
		IWorkItem workItem = null;
		
		// First see if we have the content assist context so we can find the team repository and the work item.
		if(context instanceof ContextProviderContentAssistContext) {
			ContentAssistContextProvider contextProvider = ((ContextProviderContentAssistContext) context).getContextProvider();
			if(contextProvider instanceof TeamContextProvider) {
				// A team context limits the search to that one repository. A null repository is
				// skipped by the loop below.
				teamRepositories = new ITeamRepository[] { ((TeamContextProvider)contextProvider).getTeamRepository() };
			} 
			if (contextProvider instanceof WorkItemContextProvider){
				WorkItemContextProvider workItemContextProvider = (WorkItemContextProvider)contextProvider;
				if (workItemContextProvider != null)
					workItem = ((WorkItemContextProvider)contextProvider).getWorkItem();
			}
		}
		
		// if no team repositories have been detected use all connected repositories
		if(teamRepositories == null) {
			// Without a team context, every connected repository is searched.
			teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		}
		
		// The label lets the proposal limit stop the search across all repositories, not only the
		// current one.
		outer: for (ITeamRepository tr : teamRepositories) {
			if (tr != null) {
				List<IContributor> possibleProposals = null;
				// Contributors linked to the work item are added first, so they come before the
				// other known contributors in the list passed to filter.
				if (workItem != null)
					possibleProposals = getContributorsConnectedToTheWorkItem(workItem, tr);
				else
					possibleProposals = new ArrayList<IContributor>();
				
				// We are adding the contributors known by the item manager.
				List<IContributor> knownContributors = tr.itemManager().getKnownSharedItems(IContributor.ITEM_TYPE);
				possibleProposals.addAll(knownContributors);
				
				// A new ignore list is made for each repository. Duplicates are therefore removed
				// only within one repository.
				ItemHandleAwareHashSet<IContributorHandle> ignoreList = new ItemHandleAwareHashSet<IContributorHandle>();
				
				// Adding the logged in contributor to the ignore list since one would probably never want to reference himself
				IContributor loggedInContributor = tr.loggedInContributor();
				if (loggedInContributor != null)
					ignoreList.add(loggedInContributor);
								
				for(IContributor contributor : possibleProposals) {
					// The limit is checked before each add, so the result never holds more than
					// MAX_PROPOSALS (500) entries. The limit applies before filter runs.
					if (result.size() >= MAX_PROPOSALS) {
						break outer;
					}
					if (canAdd(tr, contributor, ignoreList)){
						addToResultList(result, tr, contributor);
						// Adding the contributor to the ignore list to avoid duplicate contributors
						ignoreList.add(contributor);
					}
				}
			}
		}
		
		return filter(context, result);
	}
	
	/**
	 * Return a list of contributors connected to the work item that are known to the item manager.
	 * @param workItem The work item
	 * @param tr The team repository connected to this work item
	 * @return List of contributors
	 */
	private List<IContributor>  getContributorsConnectedToTheWorkItem(IWorkItem workItem, ITeamRepository tr) {
		// The list is built in this order: commenters from the last comment back, then owner,
		// creator, subscribers and approvers. Only contributors already known to the item manager
		// are included, so nothing is fetched here. Duplicates remain and are removed later by the
		// ignore list.
		List<IContributor> contributorsConnectedToWorkItem = new ArrayList<IContributor>();
		// comments
		if (workItem.isPropertySet(IWorkItem.COMMENTS_PROPERTY))
		{
			IComments comments = workItem.getComments();
			IComment[] contents = comments.getContents();
			for (int i = contents.length - 1; i >= 0; i--) {
				IItem commenter = tr.itemManager().getSharedItemIfKnown(contents[i].getCreator());
				if (commenter instanceof IContributor)
					contributorsConnectedToWorkItem.add((IContributor)commenter);
			}
		} 
		
		// owner
		IItem owner = tr.itemManager().getSharedItemIfKnown(workItem.getOwner());
		if (owner instanceof IContributor)
			contributorsConnectedToWorkItem.add((IContributor)owner);
		
		// creator
		IItem creator = tr.itemManager().getSharedItemIfKnown(workItem.getCreator());
		if (creator instanceof IContributor)
			contributorsConnectedToWorkItem.add((IContributor)creator);
		
		// subscribers
		ISubscriptions subscriptions = workItem.getSubscriptions();
		IContributorHandle[] handles =subscriptions.getContents();
		for (IContributorHandle subscriberHandle : handles) { 
			IItem subscriber = tr.itemManager().getSharedItemIfKnown(subscriberHandle);
			if (subscriber instanceof IContributor)
				contributorsConnectedToWorkItem.add((IContributor)subscriber);
		}
		
		//approvers
		if (workItem.isPropertySet(IWorkItem.APPROVALS_PROPERTY))
		{
			IApprovals approvals = workItem.getApprovals();
			List<IApproval> approvalsList = approvals.getContents();
			for (IApproval approval : approvalsList)
			{
				IItem approver = tr.itemManager().getSharedItemIfKnown(approval.getApprover());
				if (approver instanceof IContributor)
					contributorsConnectedToWorkItem.add((IContributor)approver);
			}
		}
		return contributorsConnectedToWorkItem;
	}
	
	/**
	 * Check if we can add this contributor in the collection of the completion proposals.
	 * @param tr
	 * @param contributor
	 * @param ignoreList
	 * @return true if we can add the contributor
	 */
	private boolean canAdd(ITeamRepository tr, IContributor contributor, ItemHandleAwareHashSet<IContributorHandle> ignoreList) {
		// Null, archived and null-contributor entries are rejected, as are contributors already
		// proposed or the logged-in user.
		if (contributor == null)
			return false;
		if (contributor.isArchived())
			return false;
		if (DefaultModel.NULL_CONTRIBUTOR_ITEM_ID.equals(contributor.getItemId()))
			return false;
		if(ignoreList.contains(contributor))
			return false;
		
		return true;
	}
	
	/**
	 * Produce a completion proposal for contributor, and add to the result list
	 * @param result
	 * @param tr
	 * @param contributor
	 */
	private void addToResultList(ArrayList<ICompletionProposal> result, ITeamRepository tr, IContributor contributor) {
		ViewerLabel label = new ViewerLabel("", null); //$NON-NLS-1$
		fStandardLabelProvider.updateLabel(label, contributor);
		
		// In user ID mode the display text combines the user ID and the name. isValidFor matches
		// the typed prefix against this combined text.
		if (!fInsertAsLink)
			label.setText(NLS.bind(Messages.UserProposalComputer_PROPOSAL_TEXT, contributor.getUserId(), label.getText()));
		
		result.add(new UserProposal(label.getText(), label.getImage(), contributor, fInsertionStrategy, tr, fInsertAsLink));
	}

	@Override
	public void sessionEnded() {
		// The null check makes sessionEnded harmless when no session was started or when it is
		// called twice.
		if(fStandardLabelProvider != null) {
			fStandardLabelProvider.dispose();
			fStandardLabelProvider = null;
		}
		
		super.sessionEnded();
	}
}
