/*
 * Checks the contributor service configuration when case-insensitive user IDs are turned on. A
 * fast check returns only a generic warning. A full check takes the contributor, query and item
 * services from the supplied service map, pages through all contributors and folds each user ID to
 * one case. It reports an error when two non-archived IDs collide. Results are keyed by property
 * name, and the map stays empty when the property is off or nothing is wrong.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

/**
 * Validates the properties of the contributor service.
 */
public class ContributorServicePropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {

    private Log LOGGER = LogFactory.getLog(ContributorService.class);

    /** Upper bound on the number of contributors examined during validation. */
    private static final int MAX_USER_IDS_TO_CHECK = 100005;

    /**
     * Throws UnsupportedOperationException whatever the arguments, even in fast mode where no
     * service would be used.
     */
    @Override
    public Map<String, IStatus> validateProperties(final Map<String, Object> properties, final boolean fast) {
        // Validation needs the service dependencies passed to the other overload.
       throw new UnsupportedOperationException("Service dependencies are needed to validate the configuration properties for " + getClass().getName());
    }

    @Override
    public Map<String, IStatus> validateProperties(final Map<String, Object> properties, final boolean fast,
            final Map<String, Object> services) {
        // Capacity of one because only the caseInsensitiveUserIds entry can ever be added.
        final Map<String, IStatus> statuses = new HashMap<String, IStatus>(1);
        Object p;

        p = properties.get("caseInsensitiveUserIds");
        IStatus status = null;
        // Only Boolean.TRUE counts. A missing value, Boolean.FALSE or the string "true" leaves
        // status null, so no entry is made.
        if (Boolean.TRUE.equals(p)) {
            // Fast mode skips the repository scan entirely and returns a warning in its place.
            if (fast) {
                status = createWarning(Messages.getClientString("ContributorServicePropertyValidator.caseInsentiveModeWarning")); //$NON-NLS-1$
            } else {
                status = isCaseInsensitiveValid(services);
            }
        }
        // isCaseInsensitiveValid returns null on success, so a passing full check adds nothing to
        // the map.
        if (status != null) {
            statuses.put("caseInsensitiveUserIds", status);
        }

        return statuses;
    }

    /**
     * Returns an error status when conflicting IDs are found. Returns a warning when a service is
     * missing, the scan hits its limit or the query fails. Returns null when the scan finished
     * with no conflict.
     */
    private IStatus isCaseInsensitiveValid(Map<String, Object> services) {

        String missingService = null;

        IInternalDbContributorService contribService = (IInternalDbContributorService) services.get(IInternalDbContributorService.class.getName());
        IServerQueryService queryService = null;
        IRepositoryItemService itemService = null;

        // Services are looked up in a fixed order and only the first missing one is reported; the
        // ones after it are never fetched.
        if (contribService == null) {
            missingService = IInternalDbContributorService.class.getName();
        } else {
            queryService = (IServerQueryService) services.get(IServerQueryService.class.getName());
            if (queryService == null) {
                missingService = IServerQueryService.class.getName();
            } else {
                itemService = (IRepositoryItemService) services.get(IRepositoryItemService.class.getName());
                if (itemService == null) {
                    missingService = IRepositoryItemService.class.getName();
                }
            }
        }
        // A missing service is reported as a warning, not an error, both in the server log and in
        // the returned status.
        if (missingService != null) {
            LOGGER.warn(NLS.bind(Messages.getServerString("ContributorServicePropertyValidator.missingService"),
                    missingService));
            final String msg = Messages.getClientString("ContributorServicePropertyValidator.missingService");
            return createWarning(NLS.bind(msg, missingService));
        }

        /*
         * We're in case-insensitive mode, so look for user IDs that differ
         * just by case. Each conflicting user ID is logged. At most
         * MAX_USER_IDS_TO_CHECK contributors are examined; if there are more,
         * a warning is returned instead.
         */
        try {
            IItemQueryResult aResult = queryService.queryItems(createAllContributorsQuery(),
                    IServerQueryService.EMPTY_PARAMETERS);
            try {
                // Keys are case-folded user IDs; each value records whether the contributor stored
                // under that key was archived.
                final HashMap<String, Boolean> userIds = new HashMap<String, Boolean>(MAX_USER_IDS_TO_CHECK);
                final Set<String> conflicts = new HashSet<String>();
                final int BATCH_SIZE = 1000;

                int num = 0;
                boolean tooMany = false;
                // Paging stops once the count reaches the limit. Handles come in batches of 1000
                // and are resolved to complete items, and only the items the permission-aware
                // fetch returns are counted.
                while (aResult.hasNext() && num < MAX_USER_IDS_TO_CHECK) {
                    Object[] candidates = aResult.nextHandles(BATCH_SIZE);
                    candidates = itemService.fetchItemsPermissionAware(candidates, IRepositoryItemService.COMPLETE)
                            .getRetrievedItems();
                    for (Object result : candidates) {
                        ++num;
                        if (num > MAX_USER_IDS_TO_CHECK) {
                            // We can count more items than we process. This
                            // flag lets us know that we couldn't fully
                            // validate the set of user IDs and that we should
                            // report what we verified, not the full store.
                            tooMany = true;
                            break;
                        }
                        final IContributor contributor = (IContributor) result;
                        final String userId = contributor.getUserId();
                        // Upper-casing before lower-casing also folds characters whose case
                        // mapping changes length. For example, "Straße" becomes "STRASSE" and then
                        // "strasse", so it collides with "strasse". Locale.ROOT keeps the result
                        // independent of the server locale.
                        final String caseInsensitiveId = userId.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT);
                        final Boolean bb = userIds.get(caseInsensitiveId);
                        // available is true when the key is unseen or its stored holder was
                        // archived.
                        final boolean available = bb == null || bb.booleanValue();
                        /*
                         * Two archived user IDs that differ only by case do
                         * not conflict.
                         */
                        if (userIds.containsKey(caseInsensitiveId)
                                && !(available && contributor.isArchived())) {
                            // Worked cases: active "bob" then archived "Bob" conflicts because the
                            // stored value is false. Archived "bob" then archived "Bob" does not
                            // conflict, and the else branch stores true again. Archived "bob" then
                            // active "Bob" conflicts because the current one is not archived.
                            final String msg = Messages.getServerString("ContributorServicePropertyValidator.conflictingUserId.log");
                            LOGGER.error(NLS.bind(msg, userId));
                            conflicts.add(userId);
                        } else {
                            // A conflicting contributor never overwrites the stored entry; it is
                            // only added to conflicts.
                            userIds.put(caseInsensitiveId, contributor
                                    .isArchived());
                        }
                    }
                }
                // Conflicts take priority over the size limit, so a partial scan still returns an
                // error if any collision was seen.
                if (!conflicts.isEmpty()) {
                    LOGGER.error(Messages.getServerString("ContributorServicePropertyValidator.conflictingUserIds"));
                    return createError(Messages.getClientString("ContributorServicePropertyValidator.conflictingUserIds"));
                } else if (aResult.hasNext() || tooMany) {
                    LOGGER.warn(NLS.bind(Messages.getServerString("ContributorServicePropertyValidator.tooManyUsers"),
                            MAX_USER_IDS_TO_CHECK));
                    return createWarning(NLS.bind(Messages.getClientString("ContributorServicePropertyValidator.tooManyUsers"),
                            MAX_USER_IDS_TO_CHECK));
                }
            } finally {
                // The result is closed on every path, including the early returns above.
                aResult.close();
            }
        } catch (TeamRepositoryException e) {
            // A query or fetch failure yields a warning, not an error, and the exception itself is
            // not logged.
            LOGGER.warn(Messages.getServerString("ContributorServicePropertyValidator.enumerationProblem"));
            return createWarning(Messages.getClientString("ContributorServicePropertyValidator.enumerationProblem"));
        }

        return null;
    }
    
    /**
     * Builds an item query over the contributor root model with no filter, so it matches all
     * contributors.
     */
    private IItemQuery createAllContributorsQuery() {
        // Find all contributors
        BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;    
        IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(contributorQueryModel);
        return query;
    }
}
