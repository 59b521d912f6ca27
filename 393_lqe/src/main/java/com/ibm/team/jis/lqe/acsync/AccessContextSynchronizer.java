/*
 * Synchronizes access context permissions by running a SyncTask at a fixed interval given in
 * minutes. The base service passes a task controller to createNewRunnable and runs this object.
 * Each run first checks the configuration. It then builds a JTS user helper and a fresh factory of
 * reportable REST helpers, and runs the sync task with the long-lived sync helper, task config and
 * state kept in the key-value store. As an access context listener it ignores additions and
 * updates; on removal it clears that context's sync state. run and the removal handler are
 * synchronized on this instance, so they never overlap.
 */
package com.ibm.team.jis.lqe.acsync;

import com.ibm.team.integration.lqe.lib.acsync.ISyncTaskConfig;
import com.ibm.team.integration.lqe.lib.acsync.ISyncTaskState;
import com.ibm.team.integration.lqe.lib.acsync.SyncTask;
import com.ibm.team.integration.lqe.lib.acsync.accesscontext.AccessContext;
import com.ibm.team.integration.lqe.lib.acsync.accesscontext.ISyncHelper;
import com.ibm.team.integration.lqe.lib.acsync.reportablerest.ClmReportableRestHelper;
import com.ibm.team.integration.lqe.lib.acsync.reportablerest.IReportableRestHelper;
import com.ibm.team.integration.lqe.lib.acsync.reportablerest.IReportableRestHelperFactory;
import com.ibm.team.integration.lqe.lib.acsync.reportablerest.IUserHelper;
import com.ibm.team.integration.lqe.lib.acsync.reportablerest.JtsUserHelper;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.AcsyncTaskStateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.resourcegroups.AccessContextRG;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.usergroup.IUserGroupStore;
import com.ibm.team.integration.lqe.lib.utils.service.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resourcegroups.AccessContextRGProvider;
import com.ibm.team.jis.lqe.resourcegroups.IAccessContextListener;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.wink.json4j.JSONException;

/**
 * A service used to synchronize LQE access contexts with the corresponding ACC instances.
 *
 */
public class AccessContextSynchronizer extends FixedIntervalService implements Runnable, IAccessContextListener {
    private static final Log log = LogFactory.getLog(AccessContextSynchronizer.class);

    /**
     * Builds one reportable REST helper per application base URI, using the HTTP context factory
     * whose key starts with that URI plus a slash.
     */
    private static final class ReportableRestHelperFactory implements IReportableRestHelperFactory {
        private final HttpClient httpClient;
        private final Map<String, IHttpContextFactory> httpContextFactoryMap;
        private final Map<String, IReportableRestHelper> helpers;
        private final ITaskController taskController;

        public ReportableRestHelperFactory(HttpClient httpClient,
                Map<String, IHttpContextFactory> httpContextFactoryMap, ITaskController taskController) {
            this.httpClient = httpClient;
            this.httpContextFactoryMap = httpContextFactoryMap;
            // Cache of built helpers keyed by base URI; run creates a new factory each time, so
            // the cache lasts for one sync run.
            this.helpers = new HashMap<String, IReportableRestHelper>();
            this.taskController = taskController;
        }

        @Override
        public IReportableRestHelper createHelper(String appBaseUri) {
            // A URI with no matching factory is never cached, so each such call scans the map
            // again and returns null.
            if (!helpers.containsKey(appBaseUri)) {
                IHttpContextFactory factory = null;
                // For a base of /ccm the prefix is /ccm/, which matches a key /ccm/x but not
                // /ccm2/x; a null base becomes the text "null/" through String.valueOf.
                String prefixUri = new StringBuilder(String.valueOf(appBaseUri)).append("/").toString(); //$NON-NLS-1$
                // The first matching entry wins; if several keys match, which one comes first
                // depends on the map's iteration order.
                for (Map.Entry<String, IHttpContextFactory> entry : httpContextFactoryMap.entrySet()) {
                    if (entry.getKey().startsWith(prefixUri)) {
                        factory = entry.getValue();
                        break;
                    }
                }
                if (factory != null) {
                    helpers.put(appBaseUri, new ClmReportableRestHelper(appBaseUri, httpClient, factory, taskController));
                }
            }
            return helpers.get(appBaseUri);
        }
    }

    private final Map<String, IHttpContextFactory> httpContextFactoryMap;
    private final IInboundAuthConfig inboundAuthConfig;
    private final ISyncHelper syncHelper;
    private final HttpClient httpClient;
    private final ISyncTaskConfig config;
    private final ISyncTaskState state;
    private final IKVStoreReader<ConfigStoreId> lqeConfigReader;

    /**
     * Set by createNewRunnable; run refuses to proceed while it is still null.
     */
    private ITaskController taskController;

    /**
     * Create a new {@link AccessContextSynchronizer}.
     *
     * @param repeatInterval
     *            the following execution interval in minutes
     * @param httpContextFactoryMap
     *            the map of LQE HTTP context factories
     * @param inboundAuthConfig
     *            the LQE application inbound auth config
     * @param rgpStore
     *            the LQE resource group permissions store
     * @param rgProvider
     *            the access context resource group provider
     * @param userGroupStore
     *            the LQE user group store
     * @param syncTaskKeyValueStore
     *            the key-value store used to store synchronization task state
     * @param lqeConfigReader
     *            the reader used to read LQE application configuration
     */
    public AccessContextSynchronizer(int repeatInterval, Map<String, IHttpContextFactory> httpContextFactoryMap,
            IInboundAuthConfig inboundAuthConfig, IResourceGroupPermissionsStore rgpStore,
            AccessContextRGProvider rgProvider, IUserGroupStore userGroupStore,
            IKeyValueStore<AcsyncTaskStateStoreId> syncTaskKeyValueStore, IKVStoreReader<ConfigStoreId> lqeConfigReader) {
        super(AccessContextSynchronizer.class.getSimpleName(), repeatInterval, TimeUnit.MINUTES);
        this.httpContextFactoryMap = httpContextFactoryMap;
        this.inboundAuthConfig = inboundAuthConfig;
        this.lqeConfigReader = lqeConfigReader;
        // The admin HTTP client is shared by the sync helper and by the helpers that each run
        // creates.
        this.httpClient = HttpClientManager.getAdminHttpClient();
        syncHelper = new LQESyncHelper(httpClient, httpContextFactoryMap, rgpStore, rgProvider, userGroupStore);
        config = new SyncTaskConfig();
        // Sync state lives in the key-value store, so it persists across runs.
        state = new SyncTaskStateKV(syncTaskKeyValueStore);
    }

    @Override
    protected Runnable createNewRunnable(ITaskController taskController) {
        // Returns this same object, so every run uses the controller from the most recent call.
        this.taskController = taskController;
        return this;
    }

    @SuppressWarnings("nls")
    @Override
    public synchronized void run() {
        if (taskController == null) {
            // Running before a controller has been supplied is a usage error and throws before
            // anything else runs.
            throw new IllegalStateException();
        }

        try {
            if (shouldRun()) {
                log.trace("Starting synchronization of access context permissions.");
                String jtsUrl = (String) inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL);
                IUserHelper jtsUserHelper = new JtsUserHelper(jtsUrl, httpClient,
                        httpContextFactoryMap.get("lqe.httpcontextmap.jts"), taskController);
                IReportableRestHelperFactory reportableRestHelperFactory = new ReportableRestHelperFactory(httpClient,
                        httpContextFactoryMap, taskController);
                SyncTask syncTask = new SyncTask(config, state, syncHelper, jtsUserHelper,
                        reportableRestHelperFactory, taskController);
                syncTask.run();
                log.trace("Finished synchronization of access context permissions.");
            } else {
                log.trace("Access context synchronization is not configured to run.");
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown, so they do not reach the service that invoked
            // run.
            log.error(Messages.getServerString("AccessContextSynchronizer.errorDuringSynchronization"), e);
        }
    }

    private boolean shouldRun() {
        try {
            IAppConfig appConfig = ConfigUtil.getAppConfig(lqeConfigReader);
            IQueryConfig queryConfig = ConfigUtil.getQueryConfig(lqeConfigReader);

            // Sync is skipped when access control 2.0 is disabled or when queries ignore access
            // control. A null setting makes unboxing throw NullPointerException, which is not a
            // JSONException, so it escapes to run and is logged there.
            if (!((Boolean) appConfig.get(IAppConfig.LQE_ACCESS_CONTROL_20_Enabled))
                    || (Boolean) queryConfig.get(IQueryConfig.LQE_IGNORE_ACCESS_CONTROL)) {
                // Returns false only in this case; a JSONException while reading the config lets
                // the sync run.
                return false;
            }
        } catch (JSONException e) {
            // If we fail to read app configuration, we can't know for sure that we shouldn't run
            return true;
        }
        return true;
    }

    @Override
    public void accessContextUpdated(IResourceGroup updated) {
        // No need to sync
    }

    @Override
    public void accessContextAdded(IResourceGroup added) {
        // No need to sync
    }

    @Override
    public synchronized void accessContextRemoved(IResourceGroup removed) {
        // Clean up the sync state
        if (removed instanceof AccessContextRG) {
            // Only access context groups that have a context id get their sync state cleared; the
            // cast to LQESyncHelper holds because the constructor always creates that type.
            AccessContextRG acRG = (AccessContextRG) removed;
            if (acRG.getContextId() != null) {
                ((LQESyncHelper) syncHelper).accessContextDeleted(
                        new AccessContext(acRG.getGroupId(), acRG.getContextId(), acRG.isPublic()));
            }
        }
    }
}
