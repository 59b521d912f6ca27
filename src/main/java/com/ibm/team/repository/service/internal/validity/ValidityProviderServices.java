/*
 * Sends this server's validity records to a shared validity server over REST. It also exposes the
 * REST clients, the sync status and the content-hash providers used for that exchange. The nested
 * property validator writes a static provider URI, and that URI decides whether syncing happens at
 * all. When the provider is remote, activation restores a persisted sync point and starts a daemon
 * thread. That thread queries every validity record modified after the sync point, page by page,
 * and posts each page as JSON, saving the latest modified time after each post. The sync point is
 * stored in repository properties under a key that includes the provider URI, so each provider
 * address keeps its own progress.
 */
package com.ibm.team.repository.service.internal.validity;

import com.ibm.juno.client.RestCall;
import com.ibm.juno.client.RestCallException;
import com.ibm.juno.client.RestCallInterceptor;
import com.ibm.juno.client.RestClient;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.parser.Parser;
import com.ibm.juno.core.serializer.Serializer;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.annotation.AccessPolicy;
import com.ibm.team.repository.service.annotation.ConfigProperty;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.annotation.UpdatePolicy;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdb.RepoProperties;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextImpl;
import com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoImpl;
import com.ibm.team.repository.service.internal.validitymodel.query.BaseContentHashToVersionMappingQueryModel;
import com.ibm.team.repository.service.internal.validitymodel.query.BaseValidityInfoQueryModel;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IClientResponse;
import com.ibm.team.repository.service.validity.IContentHashProvider;
import com.ibm.team.repository.service.validity.IValidityClientService;
import com.ibm.team.repository.service.validity.IValidityProviderServices;

import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The service declares every service later fetched through getService. Its single configuration
 * property is optional and marked as needing a service restart, which matches how the provider URI
 * is read: only during activate or an explicit sync.
 */
@Service(
        requiredServices = {IAuthenticatingClientService.class, IServerQueryService.class, IQueryService.class, IRepositoryItemService.class, ITransactionService.class,
            IPersistentMappingService.class, IInternalTransactionService.class, IServerDescriptionService.class},
        configProperties = {
            @ConfigProperty(name = ValidityProviderServices.TSP_validityServiceProviderUri, type = "STRING", required = false, updatePolicy = UpdatePolicy.SERVICE_RESTART_REQUIRED, accessPolicy = AccessPolicy.OPEN, description = "%ValidityProviderServices.property.validityProviderUri.description", displayableName = "%ValidityProviderServices.property.validityProviderUri.displayableName") },
        configPropertyValidator = ValidityProviderServices.PropertyValidator.class)
public class ValidityProviderServices extends AbstractService implements IValidityProviderServices {
    // Besides checking the value, this validator writes the static validityServiceURI, so
    // validation is also what sets the provider address read by activate, isLocalProvider and
    // every sync. The result map always holds exactly one entry, keyed by the property name.
    public static class PropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {
        @Override
        public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
            String uri;
            Map<String, IStatus> result = new HashMap<String, IStatus>();
            uri = (String) properties.get(TSP_validityServiceProviderUri);
            IStatus status = null;
            // A null or empty value is valid and clears the provider URI, which turns syncing off
            // and makes isLocalProvider return true.
            if (!StringUtils.isEmpty(uri)) {
                try {
                    // normalize drops "." segments and resolves ".." against earlier segments, so
                    // a path like "/a/./b/../c" is stored as "/a/c". If URI.create throws, the
                    // previous static URI is left unchanged.
                    validityServiceURI = URI.create(uri).normalize();
                    status = Status.OK_STATUS;
                } catch (Exception e) {
                    status = new Status(IStatus.ERROR, PLUGIN_ID, msgs.getClientString("ValidityProviderServices.invalidProviderURL"));
                }
            } else {
                status = Status.OK_STATUS;
                validityServiceURI = null;
            }
            result.put(TSP_validityServiceProviderUri, status);
            return result;
        }
    }

    // Started in activate and stopped in deactivate; getContentHashProviders reads its current
    // providers.
    private ContentHashProviderProviderRegistry contenHashProviderRegistry = ContentHashProviderProviderRegistry.INSTANCE;

    // Stays null until a sync starts or fails; getStatus reports null as OK, so a server that
    // never synced shows OK.
    private IStatus syncStatus = null;
    // Page size for the modified-time query; each page's records are fetched and posted together.
    private static final int MERGE_ITEM_BULK_SIZE = 200;
    // Prefix of the repository property key; the full key is this prefix, then "#", then the
    // provider URI string.
    private static final String SYNC_POINT = "VALIDITY_SYNC_TIMESTAMP";
    private static final String PLUGIN_ID = "com.ibm.team.repository.service";
    private static Messages msgs = Messages.getMessages(ValidityProviderServices.class);
    // Modified time, in milliseconds, of the last record placed in a sync batch. The query returns
    // only records strictly newer than this value, so 0 means start from the beginning.
    private long lastMergedTimestamp = 0;
    // Static, so the value written by the property validator is shared by every instance of this
    // service.
    private static URI validityServiceURI;
    static final String TSP_validityServiceProviderUri = "validityServiceProviderUri";

    @Override
    public URI getSharedValidityServiceProverUri() throws TeamRepositoryException {
        return validityServiceURI;
    }

    // Queries, then bulk-fetches, each page of changed validity records. For each record it
    // collects all its stored states, with contributor name, context name and description, and the
    // versions of both content hashes. It then posts the batch and persists the new sync point
    // before fetching the next page. A failed post throws before saveSyncPoint, so the persisted
    // point stays at the last page that was accepted.
    public void sendToSharedValidityServer() throws TeamRepositoryException, RestCallException {
        IValidityClientService.ValidityInfoWithMetadata validity;
        IValidityClientService.ValidityInfoStates state;
        List<IValidityClientService.ValidityInfo> results = new ArrayList<IValidityClientService.ValidityInfo>();
        // The first page holds records modified after lastMergedTimestamp, in ascending modified
        // order, with at most 200 handles.
        IItemQueryPage queryResult = getService(IQueryService.class).queryItems(queryAll(new Timestamp(lastMergedTimestamp)), new Object[] {}, MERGE_ITEM_BULK_SIZE);
        // With nothing new, the method returns without touching syncStatus; the sync thread in
        // activate sets OK afterwards.
        if (queryResult.getSize() == 0) {
            return;
        }
        // A WARNING status marks the sync as running, so getStatus shows progress while pages are
        // still being sent.
        syncStatus = new Status(IStatus.WARNING, PLUGIN_ID, msgs.getClientString("ValidityProviderServices.syncInProgress"));
        while (queryResult.getSize() > 0) {
            IItemHandle[] validityHandles = queryResult.handlesAsArray();
            IItem[] items = getService(IRepositoryItemService.class).fetchItems(validityHandles, IRepositoryItemService.COMPLETE);
            for (IItem item : items) {
                ArrayList<IValidityClientService.ValidityInfoStates> states = new ArrayList<IValidityClientService.ValidityInfoStates>();
                ValidityInfoImpl validityInfo = (ValidityInfoImpl) item;
                // Handles for every stored state of this record; each becomes a ValidityInfoStates
                // entry nested in the record sent.
                IItemHandle[] validityStateHandles = getService(IRepositoryItemService.class).fetchAllStates((IAuditableHandle) item);
                for (IItemHandle handle : validityStateHandles) {
                    IItem stateItem = getService(IRepositoryItemService.class).fetchState((IAuditableHandle) handle, IRepositoryItemService.COMPLETE);
                    IContributor contrib = (IContributor) getService(IRepositoryItemService.class).fetchItem(validityInfo.getModifiedBy(), IRepositoryItemService.COMPLETE);
                    ValidityInfoImpl validityInfoImpl = (ValidityInfoImpl) stateItem;
                    ValidityContextImpl valiContext = (ValidityContextImpl) getService(IRepositoryItemService.class).fetchItem(validityInfoImpl.getValidityContext(),
                                    IRepositoryItemService.COMPLETE);
                    // Each state carries the link type, description, source and target concept ids
                    // and hashes, status value, context name and description, modified date,
                    // contributor name and the version lists of both hashes.
                    state =
                            new IValidityClientService.ValidityInfoStates(validityInfoImpl.getLinktype(), validityInfoImpl.getValidityDescription(),
                                    validityInfoImpl.getSourceConceptId(), validityInfoImpl.getSourceContentHash(), validityInfoImpl.getTargetConceptId(),
                                    validityInfoImpl.getTargetContentHash(), validityInfoImpl.getStatus().getValue(), valiContext.getName(), valiContext.getDescription(),
                                    validityInfoImpl.getModified(), contrib.getName(), getAllVersion(validityInfoImpl.getSourceContentHash()), getAllVersion(validityInfoImpl.getTargetContentHash()));
                            
                    states.add(state);
                }
                IContributor contrib = (IContributor) getService(IRepositoryItemService.class).fetchItem(validityInfo.getModifiedBy(), IRepositoryItemService.COMPLETE);
                ValidityContextImpl valiContext = (ValidityContextImpl) getService(IRepositoryItemService.class).fetchItem(validityInfo.getValidityContext(),
                                IRepositoryItemService.COMPLETE);
                validity =
                        new IValidityClientService.ValidityInfoWithMetadata(validityInfo.getLinktype(), validityInfo.getValidityDescription(), validityInfo.getSourceConceptId(),
                                validityInfo.getSourceContentHash(), validityInfo.getTargetConceptId(), validityInfo.getTargetContentHash(), validityInfo.getStatus().getValue(),
                                valiContext.getName(), valiContext.getDescription(), validityInfo.getModified(), contrib.getName(),
                                (IValidityClientService.ValidityInfoStates[]) states.toArray(new IValidityClientService.ValidityInfoStates[0]), getAllVersion(validityInfo.getSourceContentHash()), getAllVersion(validityInfo.getTargetContentHash()));
                results.add(validity);
                // Because the query sorts by modified time ascending, the last record in a page
                // leaves this field at that page's newest modified time.
                lastMergedTimestamp = validity.date.getTime();
            }
            // The functional-user client is used only when the system property checked in
            // getRestClient allows it; otherwise this posts as the current user. The body is the
            // collected list serialized as JSON, and the request goes to the provider URI with
            // "/synchronizeSharedProvider" appended.
            getRestClient(true).doPost(
                validityServiceURI + "/synchronizeSharedProvider", results.toArray(new IValidityClientService.ValidityInfo[0])
            ).execute();
            // Persisting only after execute returns means a restart resumes from the last page the
            // provider accepted.
            saveSyncPoint(lastMergedTimestamp, validityServiceURI.toString());
            // Ends the loop after the last page, so no fetchPage call is made past the end of the
            // result.
            if (!queryResult.hasNext()) {
                break;
            }
            // Continues the same query from its token at the next start position, again with at
            // most 200 items.
            queryResult = (IItemQueryPage) getService(IQueryService.class).fetchPage(queryResult.getToken(), queryResult.getNextStartPosition(), MERGE_ITEM_BULK_SIZE);
        }
        syncStatus = new Status(IStatus.OK, PLUGIN_ID, msgs.getClientString("ValidityProviderServices.syncCompleted"));
    }

    // Builds a query for validity records whose modified time is strictly greater than the given
    // time, oldest first. The strict comparison keeps the record at exactly the saved time from
    // being sent again.
    private IItemQuery queryAll(Timestamp time) {
        BaseValidityInfoQueryModel.ValidityInfoQueryModel model = BaseValidityInfoQueryModel.ValidityInfoQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        query.filter(model.modified()._gt(time));
        query.orderByAsc(model.modified());
        return query;
    }

    /**
     * Creates a new RestClient instance.
     * 
     * @param serializer The pre-instantiated serializer to associate with this client.
     * @param parser The pre-instantiated parser to associate with this client.
     * @return A new REST client instance.
     */
    private RestClient createClient2(final boolean useFunctionalUser, Serializer<?> serializer, Parser<?> parser) {
        // The anonymous subclass replaces the client's transport: every request goes through the
        // authenticating client service and returns that service's response. useFunctionalUser
        // picks between sending as the application and sending as the current user.
        return new RestClient(serializer, parser) {
            @Override
            protected HttpResponse execute(HttpUriRequest req) throws Exception {
                IAuthenticatingClientService authService = getService(IAuthenticatingClientService.class);
                IClientResponse response;
                if (useFunctionalUser) {
                    response = authService.sendAsApplicationWithResponse(null, req);
                } else {
                    response = authService.sendWithResponse(null, req, true);
                }
                return response.getResponse();
            }
        };
    }

    // Used by the interceptor in internalGetRestClient to log each REST call at debug level, and
    // by activate for sync errors.
    private static JazzLog log = JazzLog.getLog(ValidityProvider.class);

    // Volatile so the double-checked locking in the getters publishes a fully built client; each
    // field is built at most once per instance.
    private volatile RestClient userClient;
    private volatile RestClient functionalClient;

    /**
     * Creates a new RestClient instance.
     * 
     * @param serializer The serializer to use on this client.
     * @param parser The parser to use on this client.
     * @return A new REST client instance.
     * @throws TeamRepositoryException
     */
    private RestClient createClient(boolean useFunctionalUser, Class<? extends Serializer<?>> serializer, Class<? extends Parser<?>> parser) throws TeamRepositoryException {
        try {
            return createClient2(useFunctionalUser, serializer.newInstance(), parser.newInstance());
        } catch (InstantiationException e) {
            throw new TeamRepositoryException(e);
        } catch (IllegalAccessException e) {
            throw new TeamRepositoryException(e);
        }
    }

    @Override
    public RestClient getRestClient(boolean useFunctionalUser) throws TeamRepositoryException {
        // Boolean.getBoolean reads a JVM system property and is true only for the value "true",
        // ignoring case. If the property is absent, getRestClient(true) returns the user client.
        boolean allowFunctionalUser = Boolean.getBoolean("com.ibm.team.repository.validity.allowFunctionalUser");
        if (useFunctionalUser && allowFunctionalUser) {
            return getRestFunctionalClient();
        }
        return getRestClient();
    }

    @Override
    public RestClient getRestFunctionalClient() throws TeamRepositoryException {
        // The unsynchronized check skips locking once the client exists; the second check inside
        // the lock stops two threads from both building one.
        if (functionalClient == null) {
            synchronized (this) {
                if (functionalClient == null) {
                    functionalClient = internalGetRestClient(true);
                }
            }
        }
        return functionalClient;
    }

    // Same lazy, double-checked construction as getRestFunctionalClient, but for the client that
    // sends as the current user.
    private RestClient getRestClient() throws TeamRepositoryException {
        if (userClient == null) {
            synchronized (this) {
                if (userClient == null) {
                    userClient = internalGetRestClient(false);
                }
            }
        }
        return userClient;
    }

    private RestClient internalGetRestClient(boolean useFunctionalUser) throws TeamRepositoryException {
        // The Referer header becomes the public URI root, then "/service/", then the runtime class
        // name. "N/A" is used when the server has no public root.
        String refererUri = "N/A";
        String publicUri = getService(IServerDescriptionService.class).getPublicUriRoot();
        if (publicUri != null) {
            refererUri = publicUri + "/service/" + getClass().getName();
        }
        RestClient client =
                createClient(useFunctionalUser, JsonSerializer.class, JsonParser.class).setProperty("BeanContext.ignoreUnknownBeanProperties", Boolean.TRUE).setHeader("Referer",
                        refererUri);
        client.addInterceptor(new RestCallInterceptor() {
            @Override
            public void onConnect(RestCall restCall, int statusCode, HttpRequest req, HttpResponse res) {
                log.debug(restCall);
            }

        });
        return client;
    }

    @Override
    protected void activate() {
        super.activate();
        contenHashProviderRegistry.start();
        // With no provider URI configured, no sync point is restored and no thread starts.
        if (validityServiceURI != null) {
            try {
                // A provider on this same server returns early, so no sync thread is created.
                if (isLocalProvider()) {
                    // there is no need to synchronize to itself
                    return;
                }
            } catch (Exception e2) {
                // If isLocalProvider throws, for example on a public root URI.create rejects, an
                // error status is recorded and activation still goes on to restore the sync point
                // and sync.
                syncStatus =
                        new Status(IStatus.ERROR, PLUGIN_ID, msgs.getClientString("ValidityProviderServices.invalidProviderURL"));
            }
            try {
                // A failure reading the stored sync point sets an ERROR status and is rethrown
                // unchecked, so activate fails before any thread starts.
                lastMergedTimestamp = restoreSyncPoint(validityServiceURI.toString());
            } catch (TeamRepositoryException e1) {
                syncStatus = new Status(IStatus.ERROR, PLUGIN_ID, msgs.getClientString("ValidityProviderServices.syncError"), e1);
                log.error(e1);
                throw new RuntimeException(e1);
            }
            // The sync runs on its own thread, so activation does not wait for network calls or
            // paging. Errors set an ERROR status, get logged, and end the thread with an unchecked
            // exception.
            Thread syncSharedValidityThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendToSharedValidityServer();
                        // This sets OK even when sendToSharedValidityServer returned early with
                        // nothing to send.
                        syncStatus = new Status(IStatus.OK, PLUGIN_ID, msgs.getClientString("ValidityProviderServices.syncCompleted"));
                    } catch (RestCallException e) {
                        syncStatus = new Status(IStatus.ERROR, PLUGIN_ID, msgs.getClientString("ValidityProviderServices.syncError"), e);
                        log.error(e);
                        throw new RuntimeException(e);
                    } catch (TeamRepositoryException e) {
                        syncStatus = new Status(IStatus.ERROR, PLUGIN_ID, msgs.getClientString("ValidityProviderServices.syncError"), e);
                        log.error(e);
                        throw new RuntimeException(e);
                    }
                }
            }, "Sync Shared validity Thread");
            // As a daemon thread, it does not keep the JVM alive during shutdown.
            syncSharedValidityThread.setDaemon(true);
            syncSharedValidityThread.start();
        }
    }

    @Override
    protected void deactivate() {
        contenHashProviderRegistry.stop();
    }

    // Writes the time as a decimal string into repository properties through the transaction's
    // connection. The key combines SYNC_POINT and the provider URI, so each provider keeps its own
    // sync point.
    private void saveSyncPoint(final long timeStamp, final String providerURI) throws TeamRepositoryException {
        final RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(getService(IPersistentMappingService.class).getSchema());
        getService(IInternalTransactionService.class).runInTransaction(false, new IRepositoryRunnable<Object>() {
            @Override
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                RepoProperties properties = new RepoProperties(rewriter, mediator.getTxConnection());
                properties.put(SYNC_POINT + "#" + providerURI, Long.toString(timeStamp));
                return null;
            }
        });
    }

    // Reads the same per-provider key and returns 0 when it is absent, which makes the first sync
    // send every record. A stored value that is not a decimal long makes Long.parseLong throw.
    private long restoreSyncPoint(final String provider) throws TeamRepositoryException {
        final RepositoryQueryRewriter rewriter = new RepositoryQueryRewriter(getService(IPersistentMappingService.class).getSchema());
        Long lastSyncTimeStamp = getService(IInternalTransactionService.class).runInTransaction(true, new IRepositoryRunnable<Long>() {
            @Override
            public Long run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                RepoProperties properties = new RepoProperties(rewriter, mediator.getTxConnection());
                if (properties.containsKey(SYNC_POINT + "#" + provider)) {
                    return Long.parseLong(properties.get(SYNC_POINT + "#" + provider));
                }
                return 0L;
            }
        });
        return lastSyncTimeStamp;
    }

    @Override
    public boolean isLocalProvider() {
        if (validityServiceURI == null) {
            return true;
        }
        // URI.create throws if the public root is null or not a valid URI; activate catches this,
        // but resyncSharedProvider does not.
        URI localServer = URI.create(getService(IServerDescriptionService.class).getPublicUriRoot());
        URI remoteServer = validityServiceURI;
        boolean startsWith = HostUtil.authorityEquivalent(localServer, remoteServer);
        if (startsWith) {
            startsWith = UriUtil.startsWithPath(remoteServer, localServer);
        }
        return startsWith;
    }

    @Override
    public void resyncSharedProvider() throws TeamRepositoryException {
        lastMergedTimestamp = 0;
        try {
            if (validityServiceURI != null && !isLocalProvider()) {
                sendToSharedValidityServer();
            }
        } catch (RestCallException e) {
            throw new TeamRepositoryException(e);
        }
    }

    @Override
    public IStatus getStatus() {
        // Reports OK before any sync has started.
        if (syncStatus == null) {
            return Status.OK_STATUS;
        }
        return syncStatus;
    }

    // Returns the distinct versions mapped to a content hash, in the order the query returns them;
    // the array is empty when the hash has no mapping.
    private String[] getAllVersion(String contentHash) throws TeamRepositoryException {
        ArrayList<String> result = new ArrayList<String>();
        IDataQueryResult queryResult = getService(IServerQueryService.class).queryData(queryContentHashVersionItemInfo(contentHash), new Object[] {});
        while (queryResult.hasNext()) {
            IDataRow row = queryResult.nextDataRow();
            // Column 0 is the only selected column, the version.
            result.add(row.getString(0));
        }
        return result.toArray(new String[0]);
    }

    private IDataQuery queryContentHashVersionItemInfo(String contentHash) {
        BaseContentHashToVersionMappingQueryModel.ContentHashToVersionMappingQueryModel model = BaseContentHashToVersionMappingQueryModel.ContentHashToVersionMappingQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
        query.filter(model.contentHash()._eq(contentHash));
        query.select(model.version());
        // distinct collapses repeated mappings of the same version for one hash into a single row.
        query.distinct();
        return query;
    }

    @Override
    public List<IContentHashProvider> getContentHashProviders() throws TeamRepositoryException {
        // Delegates to the registry started in activate.
        return contenHashProviderRegistry.getIContentHashProviderProviders();
    }
}
