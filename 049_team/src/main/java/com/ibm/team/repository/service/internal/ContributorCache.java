/*
 * Caches a contributor's item id and archived flag for each user id, finding them with a data
 * query on the contributor model. One TransactionalCache field holds the entries, and
 * ContributorCacheHelper is its policy: on a miss for one key, the helper's computeValue calls
 * executeQuery. get reads through the caller's current transaction status. invalidateAfterTxn and
 * replace first check the transaction and then change the entry inside it. Lookups return Futures,
 * and getCacheInfo unwraps their failures so that callers see the original exception types.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.ITransactionalCache;
import com.ibm.team.repository.service.internal.rdb.TransactionalCache;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class ContributorCache {
    /**
     * Value held for one user id, with no setters, so it keeps the item id and archived flag given
     * to the constructor.
     */
    static class UserCacheInfo {
        private UUID itemId;

        private boolean isArchived;

        public UserCacheInfo(UUID itemId, boolean isArchived) {
            this.itemId = itemId;
            this.isArchived = isArchived;
        }

        public UUID getItemId() {
            return itemId;
        }

        public boolean isArchived() {
            return isArchived;
        }
    }

    /**
     * Cache policy: each key is used unchanged as the internal key, only single-key computation is
     * supported, the hit, miss, add and invalidate callbacks do nothing, and no extra info is
     * kept.
     */
    private static class ContributorCacheHelper
            implements
            TransactionalCache.Policy<String, String, UserCacheInfo, IQueryService, Object> {

        public ContributorCacheHelper() {
        }

        /**
         * Goes through executeQuery, so an unknown user id gives null and a user id shared by
         * several contributors raises TeamRepositoryException.
         */
        public UserCacheInfo computeValue(String key, IQueryService context)
                throws TeamRepositoryException {
            UserCacheInfo cacheInfo = executeQuery(context, key);

            return cacheInfo;
        }

        public void computeValues(Collection<String> keys, IQueryService context,
                TransactionalCache.ComputeCallback<String, UserCacheInfo> callback) throws TeamRepositoryException {
            // Batch computation is not supported; only the single-key path in computeValue
            // computes values.
            throw new UnsupportedOperationException();
        }

        public String toInternalKey(String key) {
            return key;
        }

        public void cacheAdded(String key) {
        }

        public void cacheAutoUpdated(String key) {
        }

        public void cacheHit(String key) {
        }

        public void cacheInvalidated(String key) {
        }

        public void cacheMiss(String key) {
        }

        public Object computeExtraInfo(String key, UserCacheInfo value) {
            return null;
        }

        public void extraInfoChanged(String key, Object oldExtraInfo, Object newExtraInfo) {
        }
    }

    /**
     * Keyed by user id, with the query service passed as the context for computing a missing
     * value.
     */
    private final ITransactionalCache<String, UserCacheInfo, IQueryService> cache =
            new TransactionalCache<String, UserCacheInfo, IQueryService>(
                    new ContributorCacheHelper());

    UserCacheInfo get(String userId, IInternalTransactionService txnSvc, IQueryService queryService)
            throws InterruptedException, TeamRepositoryException {
        // The status is read once and reused on every retry of the loop below.
        ITransactionStatus currentStatus = txnSvc.getCurrentTransactionStatus();

        Future<UserCacheInfo> future;

        // repeat until we get a valid Future
        do {
            future = cache.get(userId, queryService, currentStatus);
        } while (future.isCancelled());

        // Blocks until the value is ready; getCacheInfo decides how a failed computation reaches
        // the caller.
        return getCacheInfo(future);
    }

    void invalidateAfterTxn(String userId, IInternalTransactionService txnSvc,
            IQueryService queryService) throws IllegalStateException {
        // The transaction is checked before its status is read, so the invalidation is recorded
        // against the current transaction.
        txnSvc.checkValidTransaction(6);
        ITransactionStatus currentStatus = txnSvc.getCurrentTransactionStatus();

        cache.invalidateInTxn(userId, currentStatus);
    }

    void replace(String userId, UUID itemId, boolean isArchived,
            IInternalTransactionService txnSvc) throws IllegalStateException {
        txnSvc.checkValidTransaction(4);
        ITransactionStatus currentStatus = txnSvc.getCurrentTransactionStatus();

        UserCacheInfo info = new UserCacheInfo(itemId, isArchived);
        // Puts the given values into the cache for this user id within the current transaction,
        // without running the query.
        cache.replaceInTxn(userId, info, currentStatus);
    }

    /**
     * InterruptedException from get passes straight through. Throwing the cause again inside a
     * nested try lets TeamRepositoryException, RuntimeException and Error escape unchanged, and
     * any other checked cause is wrapped in UndeclaredThrowableException because this method
     * cannot declare it.
     */
    protected static UserCacheInfo getCacheInfo(Future<UserCacheInfo> f)
            throws InterruptedException, TeamRepositoryException {
        try {
            UserCacheInfo result = f.get();

            return result;
        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();

            try {
                throw cause;
            } catch (TeamRepositoryException ex) {
                throw ex;
            } catch (RuntimeException ex) {
                throw ex;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new UndeclaredThrowableException(ex);
            }
        }
    }

    /**
     * Built once and shared: it selects item id as column 0 and archived as column 1 for rows
     * whose userId equals the single string argument.
     */
    private static final IDataQuery CONTRIBUTOR_BY_USERID_QUERY = createContributorByUserIdQuery();

    private static IDataQuery createContributorByUserIdQuery() {
        final BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;

        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(contributorQueryModel);

        query.select(contributorQueryModel.itemId(), contributorQueryModel.archived());
        query.filter(contributorQueryModel.userId()._eq(query.newStringArg()));

        return query;
    }

    protected static UserCacheInfo executeQuery(IQueryService queryService, String userId)
            throws TeamRepositoryException {
        IDataQueryPage page;
        try {
            // At most 10 rows are asked for, which is enough to tell zero, one or several matches
            // apart.
            page = queryService.queryData(CONTRIBUTOR_BY_USERID_QUERY, new Object[] { userId }, 10);
        } catch (TeamRepositoryException e) {
            String message = NLS.bind("Error querying for contributor: {0}", new Object[] { userId });
            throw new TeamRepositoryException(message, e);
        }

        // Zero rows give null, one row gives its columns 0 and 1, and two or more rows raise an
        // error, so each user id must match at most one contributor.
        if (page.getResultSize() == 0) {
            // no contributor found
            return null;
        } else if (page.getResultSize() == 1) {
            final IDataRow row = page.getRow(0);

            UUID itemId = row.getUUID(0);
            boolean archived = row.getBoolean(1);
            return new UserCacheInfo(itemId, archived);
        } else {
            String message =
                    NLS.bind("Found more than one contributor with userId ''{0}''",
                            new Object[] { userId });
            throw new TeamRepositoryException(message);
        }
    }
}
