/*
 * Cleans up after an application is migrated in a hybrid setup, with one entry point run on the
 * application and another on the JTS. On the application, finalizeApplicationMigration walks the
 * storage areas returned by Queries.getAllApplicationStorageAreasQuery and picks a handler for
 * each by URI prefix and auth key. Each handler deletes or rewrites the storage area, deleting
 * large sets of child items in batched write transactions. On the JTS,
 * finalizeHybridApplicationMigrationOnJTS resolves the application's consumer key from the friends
 * configuration, marks its storage areas for deferred deletion and removes its index directory. It
 * then replaces each storage area's content so that indexing is off. Service handles are cached in
 * lazily filled fields, and all timings and counts go to a log named after the component.
 */
package com.ibm.team.jfs.sdk.storage.internal;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.indexing.service.IHttpIndexingService;
import com.ibm.team.jfs.indexing.service.internal.IndexingContext;
import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.service.internal.DeferredDeletionMarker;
import com.ibm.team.jfs.resource.service.internal.IResourceServiceInternal;
import com.ibm.team.jfs.resource.service.internal.util.ItemResultWrapper;
import com.ibm.team.jfs.resource.service.internal.util.Queries;
import com.ibm.team.jfs.sdk.common.IllegalResourceException;
import com.ibm.team.jfs.sdk.storage.internal.nls.Messages;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AbstractFinalizeApplicationMigrationParticipant;
import com.ibm.team.repository.migration.ApplicationMigrationInfo;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.AuthContext;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Application migration cleanup on the JTS and application for Hybrid.
 * <p>
 * On the application the following are deleted:
 * <ul>
 * <li>Storage areas
 * <li>Resources within the storage areas
 * <li>Baselines, reindex requests and changes
 * </ul>
 * <p>
 * On the JTS:
 * <ul>
 * <li>Application related resource indexes are deleted.
 * <li>Application related storage areas are marked for deferred deletion and set up so that their clean up can be
 * finished later.
 * </ul>
 */
public class HybridApplicationMigrationCleanupParticipant extends AbstractFinalizeApplicationMigrationParticipant {
    /**
     * To set the JTS URL when running a test inside the JVM.
     */
    public static String TEST_JTS_URL = null;

    /**
     * Upper bound on the child items deleted in one write transaction. With 25000 children, a
     * storage area is cleared in three transactions of 10000, 10000 and 5000.
     */
    private static final int BATCH_SIZE = 10000;
    /**
     * Service handles are filled on first use by the getters below and reused afterwards; they are
     * null until then, so code here reads them only through the getters.
     */
    private IServerQueryService serverQueryService;
    private IResourceServiceInternal resourceServiceInternal;
    private IRepositoryItemService repositoryItemService;

    /**
     * Looks the query service up through getService on the first call and returns the cached
     * instance on later calls.
     */
    public IServerQueryService getServerQueryService() {
        if (serverQueryService == null)
            serverQueryService = (IServerQueryService) getService(IServerQueryService.class);
        return serverQueryService;
    }

    /**
     * Same lazy lookup and caching as getServerQueryService, for the internal resource service.
     */
    public IResourceServiceInternal getResourceServiceInternal() {
        if (resourceServiceInternal == null)
            resourceServiceInternal = (IResourceServiceInternal) getService(IResourceServiceInternal.class);
        return resourceServiceInternal;
    }

    /**
     * Same lazy lookup and caching, for the repository item service.
     */
    public IRepositoryItemService getRepositoryItemService() {
        if (repositoryItemService == null)
            repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        return repositoryItemService;
    }

    /**
     * Loads the complete item for a handle. An ItemNotFoundException yields null instead of
     * failing, and every caller skips null results.
     */
    private IApplicationStorageArea fetchApplicationStorageArea(IItemHandle storageAreaHandle)
            throws TeamRepositoryException {
        IApplicationStorageArea storageArea;
        try {
            storageArea = (IApplicationStorageArea) getRepositoryItemService().fetchItem(storageAreaHandle,
                    IRepositoryItemService.COMPLETE);
        } catch (ItemNotFoundException e) {
            storageArea = null;
        }
        return storageArea;
    }

    /**
     * Runs on the application and dispatches each storage area by URI prefix. Storage areas and
     * changes are deleted with their children unless their auth key is this application's consumer
     * key. Baselines are deleted if foreign and rewritten if owned, reindex requests are always
     * deleted, and other prefixes are left alone. The summed count is only logged.
     */
    @Override
    public void finalizeApplicationMigration() throws TeamRepositoryException {
        Log log = getMigrationLog();
        log.debug("Cleaning up JTS resources on the application"); //$NON-NLS-1$
        long start = System.currentTimeMillis();
        long count = 0;
        // With no application id, the key is the app token of the current AuthContext.
        // getConsumerKey throws if that is null, so appConsumerKey is non-null below and the
        // equals calls cannot fail on it.
        String appConsumerKey = getConsumerKey(null);
        IJPIMappingService jpiMappingService = (IJPIMappingService) getService(IJPIMappingService.class);
        String jtsURL;
        // When TEST_JTS_URL is set, it replaces the JTS URI that the server description service
        // would report.
        if (TEST_JTS_URL != null) {
            /*
             * when running a test inside the JVM the application is using the same
             * IServerDescriptionService as the JTS
             */
            jtsURL = TEST_JTS_URL;
        } else {
            IServerDescriptionService serverDescriptionService = (IServerDescriptionService) getService(IServerDescriptionService.class);
            jtsURL = serverDescriptionService.getJazzTeamServerURI();
        }
        // Both URLs go through the same urlToJpi mapping, so the pair later handed to
        // updateBaseline is in matching form.
        jtsURL = jpiMappingService.urlToJpi(jtsURL);

        String applicationURL = getPublicRepositoryURL();
        applicationURL = jpiMappingService.urlToJpi(applicationURL);
        log.debug(NLS.bind("jtsURL={0}, applicationURL={1}", jtsURL, new Object[] { applicationURL })); //$NON-NLS-1$

        // The query result is closed in the finally block even when a handler throws; a throw from
        // any handler ends the whole pass.
        IItemQuery query = Queries.getAllApplicationStorageAreasQuery();
        IItemQueryResult results = getServerQueryService().queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
        try {
            while (results.hasNext()) {
                IItemHandle storageAreaHandle = results.nextHandle();
                IApplicationStorageArea storageArea = fetchApplicationStorageArea(storageAreaHandle);
                // Handles whose item no longer exists are skipped rather than failing the pass.
                if (storageArea == null)
                    continue;
                String uri = storageArea.getUri();
                // The prefix checks are exclusive, so each storage area gets at most one handler.
                // A storage area owned by this application adds nothing to count.
                if (uri.startsWith("storage/")) { //$NON-NLS-1$
                    if (!appConsumerKey.equals(storageArea.getAuthKey()))
                        // skip app storage area
                        count += deleteStorageAreaAndResources(storageArea);
                } else if (uri.startsWith("baselines/")) { //$NON-NLS-1$
                    // A baseline owned by another key is deleted. One owned by this application is
                    // kept, and its content has the JTS URL replaced by the application URL.
                    if (!appConsumerKey.equals(storageArea.getAuthKey()))
                        count += deleteBaseline(storageArea);
                    else
                        count += updateBaseline(storageArea, jtsURL, applicationURL);
                } else if (uri.startsWith("reindex/")) { //$NON-NLS-1$
                    // Reindex requests are deleted whatever their auth key.
                    count += deleteReindexRequest(storageArea);
                } else if (uri.startsWith("changes/")) { //$NON-NLS-1$
                    // A change is deleted together with its actions and resources only when
                    // another key owns it.
                    if (!appConsumerKey.equals(storageArea.getAuthKey()))
                        // skip app change
                        count += deleteChangeAndActionsAndResources(storageArea);
                }
            }
        } finally {
            results.close();
        }
        long duration = System.currentTimeMillis() - start;
        log.debug(NLS.bind("Cleaned up {0} resources in {1} ms", count, duration)); //$NON-NLS-1$
    }

    /**
     * Cleans up the resources of the given application on the JTS: its storage areas are marked for deferred
     * deletion, its indexes are deleted and its storage areas are updated for the deferred clean up.
     * <p>
     * 
     * {@inheritDoc}
     */
    @Override
    public void finalizeHybridApplicationMigrationOnJTS(ApplicationMigrationInfo applicationInfo)
            throws TeamRepositoryException {
        Log log = getMigrationLog();
        log.debug("Cleaning up application resources on the JTS"); //$NON-NLS-1$
        long start = System.currentTimeMillis();

        String applicationId = applicationInfo.getApplicationId();
        IPersistentMappingService persistentMappingService = (IPersistentMappingService) getService(IPersistentMappingService.class);
        IInternalTransactionService transactionService = (IInternalTransactionService) getService(IInternalTransactionService.class);
        // Looks the key up among the configured friends by application id. getConsumerKey throws
        // when no friend has that id, so the later steps run only with a non-null key.
        String key = getConsumerKey(applicationId);
        if (key != null) {
            DeferredDeletionMarker marker = new DeferredDeletionMarker(transactionService, persistentMappingService);
            /*
             * Mark storage areas associated with this application for deferred clean up
             */
            marker.markDeletionNeeded(key);
        }

        /*
         * Important - ensure that indexes are deleted before storage areas are set for deletion
         */
        deleteApplicationIndexes(applicationId, key);

        /*
         * Update storage areas last
         */
        updateAppApplicationStorageAreas(key);

        long duration = System.currentTimeMillis() - start;
        log.debug(NLS.bind("Cleaned up in {0} ms", duration)); //$NON-NLS-1$
    }

    /**
     * Linear scan of the friends list: the first friend whose id equals applicationId supplies the
     * key. Null is returned when none matches, which getConsumerKey turns into an exception.
     */
    private String findConsumerKeyForApplicationId(String applicationId) throws TeamRepositoryException {
        IInternalFriendsService internalFriendsService = getInternalFriendService();
        FriendsConfig friendsConfig = internalFriendsService.getFriendsConfig();
        List<IFriend> friends = friendsConfig.getFriends();
        for (IFriend friend : friends) {
            if (friend.getId().equals(applicationId))
                return friend.getOauthConsumerKey();
        }
        return null;
    }

    /**
     * Removes the index directory that the indexing service reports for the consumer key. A
     * missing directory means there is nothing to do. An IOException from the removal is rethrown
     * as a TeamRepositoryException naming the application id and the directory; applicationId is
     * used only for that message.
     */
    private void deleteApplicationIndexes(final String applicationId, String consumerKey) throws TeamRepositoryException {
        IHttpIndexingService httpIndexingService = (IHttpIndexingService) getService(IHttpIndexingService.class);
        File indexRootFile = new File(httpIndexingService.getConsumerIndexRoot(consumerKey));
        if (!indexRootFile.exists())
            return;
        Log log = getMigrationLog();
        // The path is resolved once and reused by both log messages.
        String path = getCanonicalPath(indexRootFile);
        log.debug(NLS.bind("Deleting application indexes located in {0}", path)); //$NON-NLS-1$
        long start = System.currentTimeMillis();
        try {
            IndexingContext.rmdir(indexRootFile, null);
        } catch (IOException e) {
            String pattern = Messages.getServerString("HybridApplicationMigrationCleanupParticipant.CannotDeleteApplicationIndexes"); //$NON-NLS-1$ 
            String s = getCanonicalPath(indexRootFile);
            String message = NLS.bind(pattern, applicationId, s);
            throw new TeamRepositoryException(message, e);
        }
        long duration = System.currentTimeMillis() - start;
        log.debug(NLS.bind("Deleted application indexes located in {0} in {1} ms", path, duration)); //$NON-NLS-1$
    }

    /**
     * Runs on the JTS after the indexes are gone. Each storage area that the storage-areas query
     * returns for this consumer key has its content replaced through updateStorageArea. Handles
     * with no item are skipped and not counted.
     */
    private void updateAppApplicationStorageAreas(String appConsumerKey) throws TeamRepositoryException {
        Log log = getMigrationLog();
        log.debug("Updating storage areas to prepare deferred clean up of these storage areas"); //$NON-NLS-1$
        long start = System.currentTimeMillis();
        long count = 0;
        // The consumer key is the single query parameter.
        Object[] parms = new Object[] { appConsumerKey };
        IItemQuery query = Queries.getStorageAreasQuery();
        IItemQueryResult results = getServerQueryService().queryItems(query, parms);
        try {
            while (results.hasNext()) {
                IItemHandle storageAreaHandle = results.nextHandle();
                IApplicationStorageArea storageArea = fetchApplicationStorageArea(storageAreaHandle);
                if (storageArea == null)
                    continue;
                updateStorageArea(storageArea);
                count++;
            }
        } finally {
            results.close();
        }
        long duration = System.currentTimeMillis() - start;
        log.debug(NLS.bind("Updated {0} storage areas to prepare deferred deletion of these storage areas in {1} ms",
                count, duration)); //$NON-NLS-1$
    }

    /**
     * Deletes the baseline item directly, outside any batch transaction. An already missing item
     * is ignored and the method still returns 1, so the caller's count includes it.
     */
    private long deleteBaseline(IApplicationStorageArea baseline) throws TeamRepositoryException {
        String uri = baseline.getUri();
        Log log = getMigrationLog();
        log.debug(NLS.bind("Deleting baseline {0}", uri)); //$NON-NLS-1$
        long start = System.currentTimeMillis();
        try {
            getRepositoryItemService().deleteItem(baseline);
        } catch (ItemNotFoundException ignore) {
            // nothing to delete
        }
        long duration = System.currentTimeMillis() - start;
        log.debug(NLS.bind("Deleted baseline {0} in {1} ms", uri, duration)); //$NON-NLS-1$
        return 1;
    }

    /**
     * Same as deleteBaseline, for a reindex request: an already missing item is ignored and 1 is
     * returned regardless.
     */
    private long deleteReindexRequest(IApplicationStorageArea reindexRequest) throws TeamRepositoryException {
        String uri = reindexRequest.getUri();
        Log log = getMigrationLog();
        log.debug(NLS.bind("Deleting reindex request {0}", uri)); //$NON-NLS-1$
        long start = System.currentTimeMillis();
        try {
            getRepositoryItemService().deleteItem(reindexRequest);
        } catch (ItemNotFoundException ignore) {
            // nothing to delete
        }
        long duration = System.currentTimeMillis() - start;
        log.debug(NLS.bind("Deleted reindex request {0} in {1} ms", uri, duration)); //$NON-NLS-1$
        return 1;
    }

    /**
     * Deletes the resources under a storage area in write transactions of at most BATCH_SIZE
     * items, then deletes the storage area itself inside the last transaction. Returns 1 plus the
     * number of child handles processed, not-found ones included. For 25000 children, three
     * transactions run and 25001 is returned; with no children, the storage area alone is deleted
     * and 1 is returned.
     */
    private long deleteStorageAreaAndResources(final IApplicationStorageArea storageArea) throws TeamRepositoryException {
        final IRepositoryItemService itemService = getRepositoryItemService();
        String uri = storageArea.getUri();
        Log log = getMigrationLog();
        log.debug(NLS.bind("Deleting storage area {0}", uri)); //$NON-NLS-1$
        long start = System.currentTimeMillis();
        // The query parameter is the storage area URI with "/%" appended, e.g. "storage/abc/%" for
        // "storage/abc".
        Object[] parameters = new Object[] { uri + "/%" }; //$NON-NLS-1$
        IItemQuery itemQuery = Queries.getResourcesForStorageAreaQuery();
        // The wrapper is shared with the anonymous transaction runnables, which keep pulling from
        // it across transactions; it is closed once, in the finally block.
        final ItemResultWrapper aResult = new ItemResultWrapper(getServerQueryService().queryItems(itemQuery,
                parameters));
        long count = 0;
        try {
            // The empty result is handled separately because the batch loop would never run and so
            // would never reach the in-transaction delete of the storage area.
            if (aResult.hasNext()) {
                while (aResult.hasNext()) {
                    Long increment = runWriteTransaction(new ITransactionRunnable<Long>() {
                        public Long run() throws TeamRepositoryException {
                            long deleted = 0;
                            // Stops after BATCH_SIZE handles so that one transaction holds a
                            // bounded number of deletions; the outer loop starts a new transaction
                            // for the rest.
                            while (aResult.hasNext() && deleted < BATCH_SIZE) {
                                IItemHandle itemHandle = aResult.nextHandle();
                                try {
                                    itemService.deleteItemInTxn(itemHandle);
                                } catch (ItemNotFoundException ignore) {
                                    // item already deleted
                                }
                                // Counted even when the item was already gone, so the total counts
                                // handles rather than confirmed deletions.
                                ++deleted;
                            }
                            // delete storage area at the end
                            if (!aResult.hasNext()) {
                                try {
                                    itemService.deleteItemInTxn(storageArea);
                                } catch (ItemNotFoundException ignore) {
                                    // item already deleted
                                }
                            }
                            return deleted;
                        }
                    });
                    count += increment;
                }
            } else {
                // delete storage area
                try {
                    itemService.deleteItem(storageArea);
                } catch (ItemNotFoundException ignore) {
                    // nothing to delete
                }
            }
        } finally {
            aResult.close();
        }
        long duration = System.currentTimeMillis() - start;
        log.debug(NLS.bind("Deleted storage area {0} and {1} resources in {2} ms", uri, count, duration)); //$NON-NLS-1$
        // The extra 1 accounts for the storage area itself.
        return 1 + count;
    }

    /**
     * Same batching as deleteStorageAreaAndResources, applied to a change and the items that the
     * change query returns for it. The change is deleted in the transaction that drains the
     * result, or alone when the result is empty. Returns 1 plus the number of handles processed.
     */
    private long deleteChangeAndActionsAndResources(final IApplicationStorageArea change)
            throws TeamRepositoryException {
        final IRepositoryItemService itemService = getRepositoryItemService();
        String uri = change.getUri();
        Log log = getMigrationLog();
        log.debug(NLS.bind("Deleting change {0}", uri)); //$NON-NLS-1$
        long start = System.currentTimeMillis();
        // Two patterns are passed: the change URI followed by "/%" and by "?%", e.g.
        // "changes/c1/%" and "changes/c1?%".
        Object[] parameters = new Object[] { uri + "/%", uri + "?%" }; //$NON-NLS-1$ //$NON-NLS-2$
        IItemQuery itemQuery = Queries.getActionsAndResourcesForChangeQuery();
        final ItemResultWrapper aResult = new ItemResultWrapper(getServerQueryService().queryItems(itemQuery,
                parameters));
        long count = 0;
        try {
            if (aResult.hasNext()) {
                while (aResult.hasNext()) {
                    Long increment = runWriteTransaction(new ITransactionRunnable<Long>() {
                        public Long run() throws TeamRepositoryException {
                            long deleted = 0;
                            while (aResult.hasNext() && deleted < BATCH_SIZE) {
                                IItemHandle itemHandle = aResult.nextHandle();
                                try {
                                    itemService.deleteItemInTxn(itemHandle);
                                } catch (ItemNotFoundException ignore) {
                                    // item already deleted
                                }
                                ++deleted;
                            }
                            // delete change at the end
                            if (!aResult.hasNext()) {
                                try {
                                    itemService.deleteItemInTxn(change);
                                } catch (ItemNotFoundException ignore) {
                                    // item already deleted
                                }
                            }
                            return deleted;
                        }
                    });
                    count += increment;
                }
            } else {
                // delete change
                try {
                    itemService.deleteItem(change);
                } catch (ItemNotFoundException ignore) {
                    // nothing to delete
                }
            }
        } finally {
            aResult.close();
        }
        long duration = System.currentTimeMillis() - start;
        log.debug(NLS.bind("Deleted change {0} and {1} change resources in {2} ms", uri, count, duration)); //$NON-NLS-1$
        return 1 + count;
    }

    /**
     * Falls back to the absolute path when canonical resolution throws, so callers always get a
     * path for log and error messages.
     */
    private String getCanonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    /*
     * Returns the consumer key for application migration cleanup
     */
    private String getConsumerKey(String applicationId) throws TeamRepositoryException {
        // With a null applicationId, the current AuthContext's app token is used as the key as it
        // stands; otherwise the key is looked up among the friends. A null result in either case
        // throws, with applicationId, possibly null, bound into the message.
        String consumerKey;
        if (applicationId == null) {
            String keyAndSecret = AuthContext.getCurrent().getAppToken();
            consumerKey = keyAndSecret;
            getMigrationLog().debug("Getting consumer key from AuthContext"); //$NON-NLS-1$
        } else {
            consumerKey = findConsumerKeyForApplicationId(applicationId);
            getMigrationLog().debug(
                    NLS.bind("Found consumer key {0} for application id {1}", consumerKey, applicationId)); //$NON-NLS-1$
        }
        if (consumerKey == null) {
            String pattern = Messages.getServerString("HybridApplicationMigrationCleanupParticipant.ConsumerKeyNotFound"); //$NON-NLS-1$
            String message = NLS.bind(pattern, applicationId);
            throw new TeamRepositoryException(message);
        }
        return consumerKey;
    }

    /**
     * Looks the friends service up on every call; unlike the other services, it is not cached.
     */
    private IInternalFriendsService getInternalFriendService() {
        return (IInternalFriendsService) getService(IInternalFriendsService.class);
    }

    /**
     * Runs the runnable through ITransactionService.runInTransaction with false as the first
     * argument. Returns its Long result, which here is the number of handles the batch processed.
     */
    private Long runWriteTransaction(ITransactionRunnable<Long> writeTransaction) throws TeamRepositoryException {
        return (Long) ((ITransactionService) getService(ITransactionService.class))
                .runInTransaction(false, writeTransaction);
    }

    /**
     * Reads the baseline content into memory and decodes it with the content's own character
     * encoding. Replaces every occurrence of jtsURL with applicationURL and saves the result as
     * new content on a working copy; content with two occurrences of jtsURL ends with two of
     * applicationURL and no other change. An unsupported encoding is logged and the baseline is
     * left as it was, yet 1 is still returned.
     */
    private long updateBaseline(IApplicationStorageArea baseline, String jtsURL, String applicationURL)
            throws TeamRepositoryException {
        String uri = baseline.getUri();
        Log log = getMigrationLog();
        log.debug(NLS.bind("Updating baseline {0}", uri)); //$NON-NLS-1$
        long start = System.currentTimeMillis();

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        IContent oldContent = baseline.getContent();
        IResourceServiceInternal resourceService = getResourceServiceInternal();
        // Copies the stored bytes of the old content into output, so the whole baseline is held in
        // memory.
        resourceService.basicRetrieveContent(oldContent, output);
        String encoding = oldContent.getCharacterEncoding();
        try {
            String content = output.toString(encoding);
            // String.replace swaps every literal occurrence; it does not treat jtsURL as a
            // pattern.
            content = content.replace(jtsURL, applicationURL);
            // Changes go on a working copy, and the stored item is only updated by the saveItem
            // call below.
            IApplicationStorageArea workingCopy = (IApplicationStorageArea) baseline.getWorkingCopy();
            byte[] bytes = content.getBytes(encoding);
            IContent newContent;
            try {
                newContent = resourceService.basicSaveContent(workingCopy.getContentType(), encoding, bytes.length,
                        new ByteArrayInputStream(content.getBytes(encoding)));
            } catch (IllegalResourceException e) {
                // Wrapped so that callers only ever see TeamRepositoryException.
                throw new TeamRepositoryException(e);
            }
            workingCopy.setContent(newContent);
            getRepositoryItemService().saveItem(workingCopy);
        } catch (UnsupportedEncodingException e) {
            getMigrationLog().error(e.getMessage(), e);
        }

        long duration = System.currentTimeMillis() - start;
        log.debug(NLS.bind("Updated baseline {0} in {1} ms", uri, duration)); //$NON-NLS-1$
        return 1;
    }

    // replace the storage area content with an RDF document that disables indexing
    private void updateStorageArea(IApplicationStorageArea storageArea) throws TeamRepositoryException {
        // The try also covers the UTF-8 encoding step, whose UnsupportedEncodingException is an
        // IOException and is rethrown as a TeamRepositoryException.
        try {
            getMigrationLog().debug(NLS.bind("Deferring clean up of {0}", storageArea.getUri())); //$NON-NLS-1$

            //@formatter:off
            String newXmlRDF =
                "<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" +//$NON-NLS-1$
                "      xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +//$NON-NLS-1$
                "      xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n" +//$NON-NLS-1$
                "      rdf:about=\"\">\n" +//$NON-NLS-1$
                "<indexer>none</indexer>\n" + //$NON-NLS-1$
                "</StorageArea> \n"; //$NON-NLS-1$
            //@formatter:on

            byte[] bytes = newXmlRDF.getBytes("UTF-8"); //$NON-NLS-1$
            IResourceServiceInternal resourceService = getResourceServiceInternal();
            IContent newContent;
            try {
                // Stored as application/rdf+xml in UTF-8, the same encoding used for bytes, with
                // null as the last argument.
                newContent = resourceService.saveContent("application/rdf+xml", "UTF-8", new ByteArrayInputStream(bytes), //$NON-NLS-1$ //$NON-NLS-2$
                        bytes.length, null);
            } catch (IllegalResourceException e) {
                throw new TeamRepositoryException(e);
            }
            // The working copy gets the new content, an archived flag of false and a copied-from
            // URI marker, set through the Resource implementation class. saveItem then persists
            // all three together.
            IResource workingCopy = (IResource) storageArea.getWorkingCopy();
            workingCopy.setContent(newContent);
            workingCopy.setArchived(false);
            ((com.ibm.team.jfs.resource.internal.Resource) workingCopy).setCopiedFromUri("RESOURCE_TO_IGNORE");//$NON-NLS-1$
            getRepositoryItemService().saveItem(workingCopy);
            // log again that we deferred clean up and indexing is disabled
            getMigrationLog().debug(NLS.bind("Deferred clean up of {0}. Indexing is disabled", storageArea.getUri())); //$NON-NLS-1$
        } catch (IOException e) {
            throw new TeamRepositoryException(e.getMessage(), e);
        }
    }

    /**
     * Builds the log name from the component id plus ".migration.cleanup" on each call, so every
     * method here logs to the same category.
     */
    public Log getMigrationLog() {
        return LogFactory.getLog(getComponentId() + ".migration.cleanup"); //$NON-NLS-1$
    }
}
