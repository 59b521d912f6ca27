/*
 * Turns an approval change event into email notifications by comparing the previous and new
 * approval descriptors and their approvals. diff matches descriptors by id, then for each removed,
 * added or changed descriptor picks a text generator from the factory and passes it, with the
 * fetched approvers, to notify. notify adds the test asset owner and originator when set, runs the
 * list through the recipient filter and sends through the mail client. Approver handles become
 * contributors through the repository service, and a handle that fails to fetch is dropped from
 * the recipients.
 */
package com.ibm.rqm.common.service.approval.notification.diff;

import com.ibm.rqm.common.Approvals;
import com.ibm.rqm.common.service.approval.notification.event.ApprovalChangeEvent;
import com.ibm.rqm.common.service.approval.notification.mail.EmailClient;
import com.ibm.rqm.common.service.approval.notification.mail.EmailUser;
import com.ibm.rqm.common.service.approval.notification.mail.RecipientFilter;
import com.ibm.rqm.common.service.approval.notification.mail.text.TextGenerator;
import com.ibm.rqm.common.service.approval.notification.mail.text.TextGeneratorFactory;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.internal.model.ApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ApprovalDifferencer {

    /**
     * Sender passed to every mail sent by notify.
     */
    private final EmailUser from;
    /**
     * Owner and originator are added as recipients of every notification when non-null, on top of
     * the approvers chosen by diff.
     */
    private final IContributor testAssetOwner;
    private final IContributor testAssetOriginator;
    private final EmailClient mailClient;
    private final IRepositoryItemService repoService;
    private final RecipientFilter recipientFilter;
    private final TextGeneratorFactory textGeneratorFactory;
    private final Log log;

    public ApprovalDifferencer(EmailUser from, IContributor testAssetOwner, IContributor testAssetOriginator,
            EmailClient mailClient, IRepositoryItemService repoService, RecipientFilter recipientFilter,
            TextGeneratorFactory textGeneratorFactory) {
        // Uses the logger registered for this class; the other constructor lets a caller supply
        // its own log.
        this(from, testAssetOwner, testAssetOriginator, mailClient, repoService, recipientFilter, textGeneratorFactory,
                LogFactory.getLog(ApprovalDifferencer.class));
    }

    public ApprovalDifferencer(EmailUser from, IContributor testAssetOwner, IContributor testAssetOriginator,
            EmailClient mailClient, IRepositoryItemService repoService, RecipientFilter recipientFilter,
            TextGeneratorFactory textGeneratorFactory, Log log) {
        this.from = from;
        this.testAssetOwner = testAssetOwner;
        this.testAssetOriginator = testAssetOriginator;
        this.mailClient = mailClient;
        this.repoService = repoService;
        this.recipientFilter = recipientFilter;
        this.textGeneratorFactory = textGeneratorFactory;
        this.log = log;
    }

    /**
     * A descriptor counts as pending when its cumulative state id equals the pending state id; a
     * null cumulative state yields false rather than an exception.
     */
    private boolean isPending(IApprovalDescriptor approvalDescriptor) {
        return WorkItemApprovals.PENDING_STATE.getIdentifier().equals(approvalDescriptor.getCumulativeStateIdentifier());
    }

    private boolean isPending(String newStateId) {
        return WorkItemApprovals.PENDING_STATE.getIdentifier().equals(newStateId);
    }

    /**
     * Checks a single approval's own state, whereas the descriptor overload below checks the
     * cumulative state.
     */
    private boolean isRejected(IApproval next) {
        return WorkItemApprovals.REJECTED_STATE.getIdentifier().equals(next.getStateIdentifier());
    }

    private boolean isRejected(IApprovalDescriptor descriptor) {
        return WorkItemApprovals.REJECTED_STATE.getIdentifier().equals(descriptor.getCumulativeStateIdentifier());
    }

    /**
     * True if name, type or due date differ; state changes are handled separately through
     * hasCumulativeStateChanged.
     */
    private boolean hasDescriptionChanged(IApprovalDescriptor newDescriptor, IApprovalDescriptor oldDescriptor) {
        if (hasNameChanged(oldDescriptor, newDescriptor) || hasTypeChanged(oldDescriptor, newDescriptor)
                || hasDueDateChanged(oldDescriptor, newDescriptor)) {
            return true;
        }
        return false;
    }

    /**
     * Null-safe: both null gives false, old null with new set gives true, and old set with new
     * null or different gives true.
     */
    private boolean hasNameChanged(IApprovalDescriptor oldDescriptor, IApprovalDescriptor newDescriptor) {
        if (oldDescriptor.getName() == null && newDescriptor.getName() != null || oldDescriptor.getName() != null
                && !oldDescriptor.getName().equals(newDescriptor.getName())) {
            return true;
        }
        return false;
    }

    /**
     * Calls equals on the old type id directly, so the old descriptor's type id must not be null.
     */
    private boolean hasTypeChanged(IApprovalDescriptor oldDescriptor, IApprovalDescriptor newDescriptor) {
        return !oldDescriptor.getTypeIdentifier().equals(newDescriptor.getTypeIdentifier());
    }

    /**
     * Same pattern as hasNameChanged but keyed on the new date: a set new date that differs, or a
     * cleared date that had a value, counts as a change; both null does not.
     */
    private boolean hasDueDateChanged(IApprovalDescriptor oldDescriptor, IApprovalDescriptor newDescriptor) {
        if (newDescriptor.getDueDate() != null && !newDescriptor.getDueDate().equals(oldDescriptor.getDueDate())
                || newDescriptor.getDueDate() == null && oldDescriptor.getDueDate() != null) {
            return true;
        }
        return false;
    }

    /**
     * The old cumulative state id must be non-null, as equals is called on it directly.
     */
    private boolean hasCumulativeStateChanged(IApprovalDescriptor oldDescriptor, IApprovalDescriptor newDescriptor) {
        return !oldDescriptor.getCumulativeStateIdentifier()
                .equals(newDescriptor.getCumulativeStateIdentifier());
    }

    /**
     * Compares the previous and new approval state of the event and notifies
     * the interested users about the changes.
     * 
     * @param approvalEvent
     */
    public void diff(ApprovalChangeEvent approvalEvent) {
        // "the old approvals" may be null and map to empty list
        IApprovals oldApprovals = approvalEvent.getPreviousApprovalState() != null ? approvalEvent
                .getPreviousApprovalState().getApprovals() : null;
        // "the new approvals" should never be null
        IApprovals newApprovals = approvalEvent.getNewApprovalState().getApprovals();

        // With no previous state the old list is empty, so every new descriptor is treated as
        // added and none as removed.
        List<IApprovalDescriptor> oldDescriptors = oldApprovals != null ? oldApprovals.getDescriptors()
                : Collections.<IApprovalDescriptor> emptyList();
        List<IApprovalDescriptor> newDescriptors = newApprovals.getDescriptors();

        // compute the differences of the descriptors
        // descriptors are compared by id, not by equals
        for (IApprovalDescriptor removed : subtract(oldDescriptors, newDescriptors)) {
            List<IContributor> interestedUsers = fetch(extractApprovers(oldApprovals.getContents(removed)));
            // A pending descriptor is announced even when no approver could be fetched; then only
            // the owner and originator added by notify receive it.
            if (!interestedUsers.isEmpty() || isPending(removed)) {
                TextGenerator textGenerator = textGeneratorFactory.newApprovalRemovedTextGenerator(approvalEvent, removed);
                notify(textGenerator, interestedUsers);
            }
        }

        for (IApprovalDescriptor newDescriptor : newDescriptors) {
            // old descriptor only for reference when the descriptor 
            // has changed
            IApprovalDescriptor oldDescriptor = find(oldDescriptors, newDescriptor);
            // A found old descriptor implies a non-empty old list, so oldApprovals is non-null
            // here.
            List<IApproval> oldContents = oldDescriptor!=null ? oldApprovals.getContents(oldDescriptor)
                    : Collections.<IApproval> emptyList();
            List<IApproval> newContents = newApprovals.getContents(newDescriptor);
            // Approvers of the descriptor as it is now; they receive the state and description
            // change mails further down.
            List<IContributor> approvers = fetch(extractApprovers(newContents));

            if( oldDescriptor==null ) {
                // this is a new descriptor.
                final List<IContributor> interestedUsers = approvers;
                if (!interestedUsers.isEmpty()) {
                    TextGenerator textGenerator = textGeneratorFactory.newApprovalAddedTextGenerator(approvalEvent,
                            newDescriptor);
                    notify(textGenerator, interestedUsers);
                }
                continue;
            }
            // The descriptor is existing need to check the actual approvals contents
            // for changes
            List<IApproval> added = subtract(newContents, oldContents);
            if (!added.isEmpty()) {
                List<IContributor> interestedUsers = fetch(extractApprovers(added));
                if (!interestedUsers.isEmpty()) {
                    TextGenerator textGenerator = textGeneratorFactory.newApprovalAddedTextGenerator(approvalEvent,
                            newDescriptor);
                    notify(textGenerator, interestedUsers);
                }
            }
            List<IApproval> removed = subtract(oldContents, newContents);
            if (!removed.isEmpty()) {
                List<IContributor> interestedUsers = fetch(extractApprovers(removed));
                // Removal mails go to the removed approvers; as above, a pending descriptor still
                // sends when none of them could be fetched.
                if (!interestedUsers.isEmpty() || isPending(newDescriptor)) {
                    TextGenerator textGenerator = textGeneratorFactory.newApprovalRemovedTextGenerator(approvalEvent,
                            newDescriptor);
                    notify(textGenerator, interestedUsers);
                }
            }
            // Only a move to a non-pending cumulative state is announced, for example pending to
            // approved or rejected; a move back to pending sends nothing.
            if (hasCumulativeStateChanged(oldDescriptor, newDescriptor)
                    && !isPending(newDescriptor.getCumulativeStateIdentifier())) {
                // The rejector name is filled only for a rejected state, and is empty otherwise or
                // when no rejecting approver could be fetched.
                String rejectorName = isRejected(newDescriptor) ? 
                        determineNameOfFirstRejector(newApprovals.getContents(newDescriptor)) : "";
                TextGenerator textGenerator = textGeneratorFactory.newCumulativeStateChangeTextGenerator(approvalEvent,
                        newDescriptor, rejectorName);
                notify(textGenerator, approvers);
            }
            // Name, type or due date edits go to the current approvers and can produce a second
            // mail for the same descriptor in the same event.
            if (hasDescriptionChanged(newDescriptor, oldDescriptor)) {
                TextGenerator textGenerator = textGeneratorFactory.newApprovalDescriptionChangeTextGenerator(approvalEvent,
                        oldDescriptor, newDescriptor);
                notify(textGenerator, approvers);
            }
        }
    }

    // returns the name of the first rejector
    private String determineNameOfFirstRejector(List<IApproval> approvals) {
        // Takes the first fetchable rejector in the order of the approvals list, or an empty
        // string when there is none.
        List<IContributor> rejectors = determineRejectors(approvals);
        return !rejectors.isEmpty() ? rejectors.get(0).getName() : "";
    }

    /**
     * Collects approvals whose own state is rejected, then fetches their approvers; handles that
     * fail to fetch are left out, so the result can be shorter than the number of rejected
     * approvals.
     */
    private List<IContributor> determineRejectors(List<IApproval> approvals) {
        List<IContributor> rejectors = new java.util.ArrayList<IContributor>();
        List<IApproval> rejectedApprovals = new java.util.ArrayList<IApproval>();
        for (IApproval approval : approvals) {
            if (isRejected(approval)) {
                rejectedApprovals.add(approval);
            }
        }
        List<IContributorHandle> rejectorHandles = new java.util.ArrayList<IContributorHandle>();
        for (IApproval approval : rejectedApprovals) {
            rejectorHandles.add(approval.getApprover());
        }
        for (IContributor rejector : fetch(rejectorHandles)) {
            rejectors.add(rejector);
        }
        return rejectors;
    }

    /**
     * Fetches each handle completely and keeps input order, duplicates included; a handle whose
     * fetch throws TeamRepositoryException is dropped, so the result may hold fewer entries than
     * the input.
     */
    private List<IContributor> fetch(List<IContributorHandle> contributorHandles) {
        List<IContributor> contributors = new ArrayList<IContributor>();
        for (IContributorHandle handle : contributorHandles) {
            try {
                contributors.add((IContributor) repoService.fetchItem(handle, IRepositoryItemService.COMPLETE));
            } catch (TeamRepositoryException e) {
                // contributors that cannot be fetched are skipped
            }
        }
        return contributors;
    }

    private void notify(TextGenerator textGenerator, List<IContributor> interestedUsers) {
        try {
            // Text is built before any recipient is added; a TeamRepositoryException here or in
            // send is logged and only this notification is skipped, while diff carries on with the
            // others.
            String subject = textGenerator.generateSubject();
            String body = textGenerator.generateBody();
            String htmlBody = textGenerator.generateHtmlBody();
            // The given list is extended in place, so callers must pass a modifiable list, as the
            // lists built by fetch are.
            if (testAssetOwner != null) {
                interestedUsers.add(testAssetOwner);
            }
            if (testAssetOriginator != null) {
                interestedUsers.add(testAssetOriginator);
            }
            mailClient.send(subject, body, htmlBody, from, recipientFilter.filter(interestedUsers));
        } catch (TeamRepositoryException e) {
            log.error("An unexpected exception occurred while trying to notify users", e);
        }
    }

    /**
     * One handle per approval in list order, duplicates included, since one approver can appear on
     * several approvals.
     */
    private List<IContributorHandle> extractApprovers(List<IApproval> approvals) {
        List<IContributorHandle> contributorHandles = new java.util.ArrayList<IContributorHandle>();
        for (IApproval approval : approvals) {
            contributorHandles.add(approval.getApprover());
        }
        return contributorHandles;
    }

    /**
     * Returns a new list where newList-oldList is contained.
     * 
     * oldList may be null. In this case the newList is added as a whole and returned.
     * 
     * newList may be null. In this case an empty List is returned.
     * 
     * @param newList
     * @param oldList
     * @return List
     */
    private List<IApprovalDescriptor> subtract(Collection<IApprovalDescriptor> newList, Collection<IApprovalDescriptor> oldList) {
        // Returns the descriptors of the first argument whose id is not found in the second; diff
        // passes old first and new second to get removed descriptors. A null second argument
        // copies the whole first list.
        List<IApprovalDescriptor> added = new ArrayList<IApprovalDescriptor>();
        if (oldList == null) {
            added.addAll(newList);
            return added;
        }
        if (newList == null) {
            return added;
        }
        for (IApprovalDescriptor element : newList) {
            if (!contains(oldList, element)) {
                added.add(element);
            }
        }

        return added;
    }

    private boolean contains(Collection<IApprovalDescriptor> comparelist, IApprovalDescriptor element) {
        if (find(comparelist, element) != null) {
            return true;
        }
        return false;
    }

    /**
     * Linear search returning the matching element from comparelist itself, not the argument,
     * which is how diff obtains the old descriptor instance.
     */
    private IApprovalDescriptor find(Collection<IApprovalDescriptor> comparelist, IApprovalDescriptor element) {
        for (IApprovalDescriptor current : comparelist) {
            if (approvalDescriptorEquals(current, element)) {
                return current;
            }
        }
        return null;
    }

    /**
     * Both arguments are cast to ApprovalDescriptor, so any other IApprovalDescriptor
     * implementation raises ClassCastException.
     */
    private boolean approvalDescriptorEquals(IApprovalDescriptor left, IApprovalDescriptor right) {
        // ID is only unique, so the two may be notthe same instance
        if (((ApprovalDescriptor)left).getId()==((ApprovalDescriptor)right).getId()) {
            return true;
        }
        return false;
    }

    /**
     * only the descriptor id and the approver are compared. Others not.
     * 
     * @param newList
     * @param oldList
     * @return List<IApproval>
     */
    private List<IApproval> subtract(List<IApproval> newList, List<IApproval> oldList) {
        // A match needs the same descriptor id and the same approver item id, so state changes are
        // ignored. Example: old [A pending] and new [A approved, B pending] on one descriptor
        // gives [B pending]. A null oldList returns newList itself rather than a copy.
        List<IApproval> added = new ArrayList<IApproval>();
        if (oldList == null) {
            return newList;
        }
        if (newList == null) {
            return added;
        }
        for (IApproval approval : newList) {
            boolean found = false;
            for (IApproval compareApproval : oldList) {
                // ApprovalDescriptor is no item, so it has no sameItemId
                if (approvalDescriptorEquals(Approvals.getDescriptor(approval),
                        Approvals.getDescriptor(compareApproval)) && approval.getApprover()
                            .sameItemId(compareApproval.getApprover())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                added.add(approval);
            }
        }
        return added;
    }
}
