/*
 * Answers the questions an accept of change sets raises, showing each one to the user through
 * dialogs run synchronously on the display of the given UIContext. A failure is mapped to one
 * dialog part by its reason, by the accept type and, for active change sets, by whether the
 * logged-in contributor authored every fetched change set. Any choice other than applying the
 * patch cancels the operation. Target workspaces come first from the preferred namespace map, and
 * only the components left over are put to the user. Patch questions go to a companion handler
 * built in the constructor.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.ShareablesUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.parts.IPartFactory;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class StandardAcceptDilemmaHandler extends AcceptDilemmaHandler {

	/**
	 * Kind of accept being run; RESUME selects the resume variants of the gap and fork dialogs in
	 * reportFailure.
	 */
	public enum AcceptType {
		RESUME,
		ACCEPT_CHANGESETS,
		ACCEPT_COMBINED
	}
	
	private UIContext context;
	private StandardApplyPatchDilemmaHandler patchDilemmaHandler;
	
	/**
	 * Keyed by component; only values that are WorkspaceNamespace instances let a component skip
	 * the selection dialog. It starts empty, so every component is asked about until
	 * setPreferredNamespaces replaces the map.
	 */
	private Map<ItemId<IComponent>, ItemNamespace> preferredNamespaces = NewCollection.hashMap();
	private AcceptType acceptType;
	
	public StandardAcceptDilemmaHandler(UIContext context) {
		this(context, Messages.StandardAcceptDilemmaHandler_AcceptingChangeSetsTitle, AcceptType.ACCEPT_CHANGESETS);
	}
	
	public StandardAcceptDilemmaHandler(UIContext context, String operationName, AcceptType acceptType) {
		this.context = context;
		// The patch handler gets the same context, so its dialogs open on the same display and
		// shell.
		this.patchDilemmaHandler = new StandardApplyPatchDilemmaHandler(context);
		this.acceptType = acceptType;
	}
	
	public void setPreferredNamespaces(Map<ItemId<IComponent>, ItemNamespace> namespaces) {
		// The reference is stored as given, so later changes to the caller's map are seen here.
		this.preferredNamespaces  = namespaces;
	}
	
	public AcceptType getAcceptType() {
		return acceptType;
	}
	
	/**
	 * Shows one modal dialog and returns APPLY_CONTENT only when the user picks the apply-patch
	 * choice; every other result ends in OperationCanceledException, so SKIP is never returned.
	 */
	public FailureAction reportFailure(List<ItemLocator<IChangeSet>> failures, final FailureReason reason, IProgressMonitor monitor) throws OperationCanceledException, OperationFailedException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		boolean allOwnedByMe = true;
		// Only active change set failures need authorship, so only they pay for fetching the
		// current change sets, which takes half of the progress.
		if (reason == FailureReason.ACTIVE_CHANGE_SETS) {
			Map<ItemLocator<IChangeSet>, IChangeSet> fetchedChangeSets = ItemFetcher.fetchCurrents(failures, false, progress.newChild(50));
			for(IChangeSet nextChange : fetchedChangeSets.values()) {
				// A single change set by another author is enough to pick the general
				// active-change-set dialog over the one for the user's own.
				if (!ownedByMe(nextChange)) {
					allOwnedByMe = false;
				}
			}
		}
		final boolean finalAllOwnedByCurrentContributor = allOwnedByMe;
		
		// Array cells let the anonymous runnables, which can only capture final locals, write the
		// user's choice back; SKIP stays when no apply-patch result arrives.
		final FailureAction[] returnCode= new FailureAction[] { FailureAction.SKIP };
		final AcceptType type = getAcceptType();
		
		// syncExec blocks this thread until the runnable finishes, so returnCode is settled before
		// the check below.
		context.getDisplay().syncExec(new Runnable() {
			public void run() {
				IPartFactory part;
				if (reason == FailureReason.ACTIVE_CHANGE_SETS) {
					if (finalAllOwnedByCurrentContributor) {
						part = AcceptFailedPart.acceptFailedYourActivePart();
					} else {
						part = AcceptFailedPart.acceptFailedActivePart();	
					}
				} else if (reason == FailureReason.GAPS && type != AcceptType.RESUME) {
					part = AcceptFailedPart.acceptFailedGapsPart();
				} else if (reason == FailureReason.GAPS && type == AcceptType.RESUME) {
					part = AcceptFailedPart.acceptFailedResumeGapsPart();
				} else if (reason == FailureReason.NWAYFORKS && type != AcceptType.RESUME) {
					part = AcceptFailedPart.acceptFailedNWayForkPart();
				} else if (reason == FailureReason.NWAYFORKS && type == AcceptType.RESUME) {
					part = AcceptFailedPart.acceptFailedResumeNWayForkPart();
				} else {
					part = AcceptFailedPart.acceptFailedUnknownPart();
				}
				Parts.openModalDialog(context.getShell(), new IPartResult() {
	
					public void setResult(Object result) {
						// Compared by identity with the part's apply-patch value, not with equals.
						if (result == AcceptFailedPart.APPLY_PATCH.getValue()) {
							returnCode[0] = FailureAction.APPLY_CONTENT;
						}
					}
				}, part);
			}
		});
		
		if (returnCode[0] != FailureAction.APPLY_CONTENT) {
			throw new OperationCanceledException();
		}
		
		return returnCode[0];
	}
	
	/**
	 * True when the logged-in contributor for the change set's repository equals the change set's
	 * author.
	 */
	private boolean ownedByMe(IChangeSet nextChange) {
		ITeamRepository repository = ClientRepositoryUtil.getRepository(nextChange);
		return Repositories.getLoggedInContributor(repository).equals(ChangeSetUtil.getAuthor(nextChange));
	}
	
	/**
	 * Fills the map in two passes: preferred workspaces first, then one selection dialog for all
	 * the rest. Example: with components A and B where only A has a preferred workspace, A is
	 * taken from the map and the dialog asks only about B.
	 */
	public Map<ItemId<IComponent>, WorkspaceNamespace> selectWorkspaces(Set<ItemId<IComponent>> components) throws TeamRepositoryException {
		Map<ItemId<IComponent>, WorkspaceNamespace> result = NewCollection.hashMap();
		
		Set<ItemId<IComponent>> remain = NewCollection.hashSet();
		
		for(ItemId<IComponent> next : components) {
			ItemNamespace namespace = preferredNamespaces.get(next);
			if (namespace instanceof WorkspaceNamespace) {
				result.put(next, (WorkspaceNamespace)namespace);
			} else {
				remain.add(next);
			}
		}
		
		// Skips the dialog when every component had a preferred workspace, which includes an empty
		// components set.
		if (remain.isEmpty()) {
			return result;
		}
		
		Map<ItemId<IComponent>, WorkspaceNamespace> otherResults = ShareablesUtil.selectTargetWorkspaces(context, remain, true, false, Messages.PendingChangesUtil_2);
		
		// Each remaining component gets a key even when the dialog gave it no workspace; its value
		// is then null.
		for(ItemId<IComponent> next : remain) {
			WorkspaceNamespace nextResult = otherResults.get(next);
			result.put(next, nextResult);	
		}
		
		return result;
	}
	
	public ApplyPatchDilemmaHandler getPatchDilemmaHandler() {
		return patchDilemmaHandler;
	}

	/**
	 * Runs the message on the UI thread and returns only after that call finishes, since syncExec
	 * waits.
	 */
	public void alreadyInHistoryFound() throws OperationCanceledException, OperationFailedException {
		context.getDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialogFactory.showMessage(context.getShell(), 1, Messages.StandardAcceptDilemmaHandler_SkippingChangeSetsTitle, Messages.StandardAcceptDilemmaHandler_SkippingChangeSetsMessage);
			}
		});
	}
	
	/**
	 * A true result from the blocking two-button message returns COMPLETE_AND_RESUME; anything
	 * else cancels the operation.
	 */
	public OverlappingSuspendedResult overlappingSuspendedFound(List<ItemLocator<IChangeSet>> allOverlappingSuspended, IProgressMonitor newChild) throws OperationCanceledException {
		final boolean[] dialogResult = new boolean[1];
		context.getDisplay().syncExec(new Runnable() {
			public void run() {
				dialogResult[0] = JFaceUtils.showMessageBlocking(Messages.StandardAcceptDilemmaHandler_ChangeSetOverlapTitle, Messages.StandardAcceptDilemmaHandler_OverlappingChangesMessage, new String[] { Messages.StandardAcceptDilemmaHandler_CompleteResumeLabel, Messages.StandardAcceptDilemmaHandler_CancelLabel }, 1);
			}
		});
		
		if (dialogResult[0]) {
			return OverlappingSuspendedResult.COMPLETE_AND_RESUME;
		}
		
		throw new OperationCanceledException();
	}
}
