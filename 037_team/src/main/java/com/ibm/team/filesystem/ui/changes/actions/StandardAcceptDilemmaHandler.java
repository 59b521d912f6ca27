/*
 * Answers the questions an accept or resume operation raises by asking the user through the UI
 * context's display and shell. reportFailure fetches the failed change sets and checks their
 * authors. It then opens a modal part chosen by the failure reason and the accept type, and either
 * returns APPLY_CONTENT or cancels. selectWorkspaces first takes target workspaces from the
 * preferred namespace map and prompts only for the components left over. Every dialog here runs
 * through syncExec, so the calling thread waits for the user's answer before going on.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.operations.ResumeDilemmaHandler;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.ShareablesUtil;
import com.ibm.team.internal.filesystem.ui.util.WarnResumeUser;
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
    
    private UIContext context;
    
    private StandardApplyPatchDilemmaHandler patchDilemmaHandler;

    /**
     * Starts empty, so unless setPreferredNamespaces is called, every component in
     * selectWorkspaces falls through to the workspace prompt.
     */
    private Map<ItemId<IComponent>, ItemNamespace> preferredNamespaces = NewCollection.hashMap();
    
    private WarnResumeUser resumeProblemHandler;
    
    /**
     * Decides between the resume and non-resume dialog variants when reportFailure gets GAPS or
     * NWAYFORKS.
     */
    private AcceptType acceptType;

    public enum AcceptType {
        RESUME, ACCEPT_CHANGESETS, ACCEPT_COMBINED
    };
    
    /**
     * Defaults to a plain change set accept with the accepting title, so GAPS and NWAYFORKS
     * failures get the non-resume parts.
     */
    public StandardAcceptDilemmaHandler(UIContext context) {
        this(context, Messages.StandardAcceptDilemmaHandler_AcceptingChangeSetsTitle, AcceptType.ACCEPT_CHANGESETS);
    }

    /**
     * operationName is handed only to the resume warner; the patch handler is built here once and
     * returned by getPatchDilemmaHandler.
     */
    public StandardAcceptDilemmaHandler(UIContext context, String operationName, AcceptType acceptType) {
        this.context = context;
        this.patchDilemmaHandler = new StandardApplyPatchDilemmaHandler(context);
        this.resumeProblemHandler = new WarnResumeUser(context.getShell(), operationName);
        this.acceptType = acceptType;
    }
    
    public void setPreferredNamespaces(Map<ItemId<IComponent>, ItemNamespace> namespaces) {
        this.preferredNamespaces = namespaces;
    }
    
    /**
     * This can only return APPLY_CONTENT: every other dialog outcome, including closing the
     * dialog, ends in OperationCanceledException, so the initial SKIP never reaches the caller.
     */
    @Override
    public FailureAction reportFailure(List<ItemLocator<IChangeSet>> failures,
            FailureReason reason, IProgressMonitor monitor)
            throws OperationCanceledException, OperationFailedException,
            TeamRepositoryException {
        
        // Allots 100 units but uses 50 of them, and only for active change sets; the other reasons
        // do no fetching before the dialog.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        boolean allOwnedByMe = true;
        // Ownership matters only for active change sets, where it picks the "your active change
        // sets" wording; the fetch runs on the calling thread before the UI work.
        if(reason == FailureReason.ACTIVE_CHANGE_SETS) {
            Map<ItemLocator<IChangeSet>, IChangeSet> fetchedChangeSets = ItemFetcher.fetchCurrents(failures, false, progress.newChild(50));
            // A single change set authored by someone else clears the flag; if nothing is fetched,
            // the flag stays true.
            for (IChangeSet nextChange : fetchedChangeSets.values()) {
                if (!ownedByMe(nextChange)) {
                    allOwnedByMe = false;
                }
            }
        }
        final boolean finalAllOwnedByCurrentContributor = allOwnedByMe;
        
        // A one-element array lets the dialog callback inside the Runnable pass its answer back
        // out, since captured locals must be final.
        final FailureAction[] returnCode = new FailureAction[1];
        returnCode[0] = FailureAction.SKIP;
        final AcceptType type = getAcceptType();
        context.getDisplay().syncExec(new Runnable() {
            public void run() {
                IPartFactory part;
                if(reason == FailureReason.ACTIVE_CHANGE_SETS) {
                    if (finalAllOwnedByCurrentContributor) {
                        part = AcceptFailedPart.acceptFailedYourActivePart();
                    } else {
                        part = AcceptFailedPart.acceptFailedActivePart();
                    }
                } else if(reason == FailureReason.GAPS && type !=  AcceptType.RESUME) {
                	part = AcceptFailedPart.acceptFailedGapsPart();
                } else if(reason == FailureReason.GAPS && type ==  AcceptType.RESUME) {
                	part = AcceptFailedPart.acceptFailedResumeGapsPart();
                } else if(reason == FailureReason.NWAYFORKS && type !=  AcceptType.RESUME) {
                	part = AcceptFailedPart.acceptFailedNWayForkPart();
                } else if(reason == FailureReason.NWAYFORKS && type ==  AcceptType.RESUME) {
                	part = AcceptFailedPart.acceptFailedResumeNWayForkPart();
                } else { 
                    part = AcceptFailedPart.acceptFailedUnknownPart();
                }
                
                Parts.openModalDialog(context.getShell(), new IPartResult() {
                    @SuppressWarnings("synthetic-access")
                    public void setResult(Object result) {
                        // The result is compared by identity with the apply-patch value; any other
                        // choice leaves SKIP in place, which then turns into cancellation.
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
     * Compares the contributor logged in to the change set's own repository with the change set's
     * author using equals.
     */
    private boolean ownedByMe(IChangeSet nextChange) {
        ITeamRepository repository = ClientRepositoryUtil.getRepository(nextChange);
        return Repositories.getLoggedInContributor(repository).equals(ChangeSetUtil.getAuthor(nextChange));
    }
    
    @Override
    public ResumeDilemmaHandler getResumeProblemHandler() {
        return resumeProblemHandler;
    }
    
    /**
     * Only a namespace that is a WorkspaceNamespace counts as a preference; a missing entry or
     * another kind of namespace sends the component to the prompt. Example: for components A and
     * B, where only A maps to a workspace namespace, A is taken directly and the prompt asks about
     * B alone.
     */
    @SuppressWarnings("synthetic-access")
    @Override
    public Map<ItemId<IComponent>, WorkspaceNamespace> selectWorkspaces(Set<ItemId<IComponent>> components) throws TeamRepositoryException {
        Map<ItemId<IComponent>, WorkspaceNamespace> result = NewCollection.hashMap();
        Set<ItemId<IComponent>> remain = NewCollection.hashSet();
        for (ItemId<IComponent> next : components) {
            ItemNamespace namespace = preferredNamespaces.get(next);
            if (namespace instanceof WorkspaceNamespace) {
                result.put(next, (WorkspaceNamespace) namespace);
                continue;
            }
            remain.add(next);
        }
        // Skips the selection dialog entirely when every component already has a preferred
        // workspace.
        if (remain.isEmpty()) {
            return result;
        }
        
        Map<ItemId<IComponent>, WorkspaceNamespace> otherResults = ShareablesUtil.selectTargetWorkspaces(context,  	
        		remain, true, false, Messages.PendingChangesUtil_2);
        // Loops over the leftovers rather than the dialog's map, so each one gets a key; a
        // component the dialog returned nothing for maps to null.
        for (ItemId<IComponent> next : remain) {
            WorkspaceNamespace nextResult = otherResults.get(next);
            result.put(next, nextResult);
        }
        return result;
    }
    
    @Override
    public ApplyPatchDilemmaHandler getPatchDilemmaHandler() {
        return patchDilemmaHandler;
    }

    public AcceptType getAcceptType() {
        return acceptType;
    }

    /**
     * Only informs the user that change sets already in the history are skipped; nothing here
     * throws, so the operation goes on.
     */
    @Override
    public void alreadyInHistoryFound()
            throws OperationCanceledException, OperationFailedException {
        context.getDisplay().syncExec(new Runnable() {
            @SuppressWarnings("synthetic-access")
            public void run() {
                MessageDialogFactory.showMessage(context.getShell(), 1, Messages.StandardAcceptDilemmaHandler_SkippingChangeSetsTitle, Messages.StandardAcceptDilemmaHandler_SkippingChangeSetsMessage);
            }
        });    
    }

    /**
     * The user may either complete and resume or cancel; cancelling, or any false result from the
     * dialog, throws OperationCanceledException instead of returning a value.
     */
    @Override
    public OverlappingSuspendedResult overlappingSuspendedFound(
            List<ItemLocator<IChangeSet>> allOverlappingSuspended,
            IProgressMonitor newChild) throws OperationCanceledException {
        
        final boolean[] dialogResult = new boolean[1];
        
        context.getDisplay().syncExec(new Runnable() {
            public void run() {
                dialogResult[0] = JFaceUtils.showMessageBlocking(
                        Messages.StandardAcceptDilemmaHandler_ChangeSetOverlapTitle,
                        Messages.StandardAcceptDilemmaHandler_OverlappingChangesMessage, 
                        new String [] {Messages.StandardAcceptDilemmaHandler_CompleteResumeLabel,
                                       Messages.StandardAcceptDilemmaHandler_CancelLabel}, 1);
            }
        });
        if (dialogResult[0]) {
            return OverlappingSuspendedResult.COMPLETE_AND_RESUME;
        }
        throw new OperationCanceledException();
    }
}
