/*
 * Builds a per-user snapshot (first user id, e-mail address, contributor and contributor-record
 * handles, and the item ids of all identities) for a given contributor. The private constructor
 * leaves createContext as the only way to get an instance. createContext first resolves the
 * contributor and repository-item services into static fields. It then looks up the contributor
 * record by an identity made from the contributor's item id, fetches the full record, and copies
 * its fields. It rejects the record unless one of its identities matches that contributor.
 */
package com.ibm.team.git.service.internal.util;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

/**
 *
 *         Class to manage the context of the current user
 */
public class UserContext {

    private static Log _trace = GitCommonPlugin.getComponentLogger();

    /**
     * Static caches shared by every UserContext. Each is filled on the first createContext call
     * from that call's service and reused unchanged by all later calls, whatever service they
     * pass.
     */
    private static IContributorService contributorSvc = null;
    private static IRepositoryItemService repoItemSvc = null;

    private String userId = null;

    private String emailAddress = null;

    private IContributorHandle hContributor = null;
    private IContributorRecordHandle hContributorRecord = null;

    // Identities (Items Id)
    private UUID[] identitiesItemIds = null;

    /**
     * Constructor
     *
     * @param userId
     * @param emailAddress
     * @param hContributor
     * @param hContributorRecord
     * @param identities
     */
    private UserContext(String userId, String emailAddress, IContributorHandle hContributor,
            IContributorRecordHandle hContributorRecord, UUID[] identities) {

        this.userId = userId;
        this.emailAddress = emailAddress;
        this.hContributor = hContributor;
        this.hContributorRecord = hContributorRecord;
        // The array reference is stored as given, so the getter hands out this same array to every
        // caller.
        this.identitiesItemIds = identities;
    }

    /**
     *
     * @return the user id
     */
    public String getUserId() {
        return userId;
    }

    /**
     *
     * @return the user e-mail address
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     *
     * @return the current user contributor handle
     */
    public IContributorHandle getContributorHandle() {
        return hContributor;
    }

    /**
     *
     * @return the current user contributor record handle
     */
    public IContributorRecordHandle getContributorRecordHandle() {
        return hContributorRecord;
    }

    /**
     *
     * @return the current user identities (item-id)
     */
    public UUID[] getContributorIdentitiesItemIds() {
        return identitiesItemIds;
    }

    /**
     *
     * @param svc
     * @param hContributor
     * @return the context of the given contributor
     */
    public static UserContext createContext(AbstractService svc, IContributorHandle hContributor)
            throws TeamRepositoryException {
        GitServiceUtils.Assert(
                ((svc != null) && (hContributor != null)),
                NLS.bind(Messages.getServerString("illegal.argument.method.message"), //$NON-NLS-1$
                        "UserContext.createContext()"), //$NON-NLS-1$
                IllegalArgumentException.class);

        if (contributorSvc == null)
            contributorSvc = GitServiceUtils.GetService(svc, IContributorService.class);

        if (repoItemSvc == null)
            repoItemSvc = GitServiceUtils.GetService(svc, IRepositoryItemService.class);

        // The identity wraps the contributor's own item id, so the lookup yields the record that
        // owns this contributor.
        IContributorRecordHandle hContributorRecord = contributorSvc
                .fetchContributorRecordByIdentity(IContributorIdentity.FACTORY.create(hContributor.getItemId()));

        // The COMPLETE profile asks for the full item, since the user ids, identities and e-mail
        // address are all read from it.
        IContributorRecord cr = (IContributorRecord) repoItemSvc.fetchItem(hContributorRecord,
                IRepositoryItemService.COMPLETE);
        // Stays null when the record's user-id list is null or empty. Only the first entry is
        // kept, so with ids [a, b] the context holds a.
        String userId = null;
        List<IContributorUserId> userIds = cr.getUserIds();
        if (userIds != null) {
            if (userIds.size() > 0)
                userId = userIds.get(0).getUserId();
        }

        // Rebuilds the identities
        int i = 0;
        List<IContributorIdentity> identitiesList = cr.getIdentities();
        // Sized to the identity count. The loop visits each element once and advances i after each
        // one, so every slot gets filled.
        UUID[] identities = new UUID[identitiesList.size()];
        boolean found = false;
        Iterator iterator = identitiesList.iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            IContributorIdentity id = (IContributorIdentity) o;
            identities[i] = id.getId();
            // Checks if the identity matches the contributor
            if (identities[i].equals(hContributor.getItemId()))
                found = true;
            i++;
        }

        // For example, identities [A, B] with contributor item id C leave found false. The error
        // is then logged and thrown instead of returning a context whose identities do not include
        // the contributor.
        if (!found) {
            String exMsg = NLS.bind(Messages.getServerString("internal.error.message"), //$NON-NLS-1$
                    "UserContext.createContext(): No matching Contributor identity"); //$NON-NLS-1$
            _trace.error(exMsg);
            throw new TeamRepositoryException(exMsg);
        }

        return new UserContext(userId, cr.getEmailAddress(), hContributor, hContributorRecord, identities);
    }
}
