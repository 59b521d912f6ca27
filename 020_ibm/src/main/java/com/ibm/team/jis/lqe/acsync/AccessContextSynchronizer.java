/*
 * Runs the access context permission sync on a fixed-delay schedule, and cleans up after removed
 * access contexts. The scheduler base calls createNewRunnable, which stores the task controller
 * and returns this object. Each run then checks the stored configuration and wires the JTS user
 * helper, a per-run REST helper factory, the key-value-backed task state and an LQESyncHelper into
 * a SyncTask, which it runs. The removal callback builds its own LQESyncHelper to delete the user
 * group tied to the removed context.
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
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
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

public class AccessContextSynchronizer extends FixedIntervalService 
                                       implements Runnable, IAccessContextListener {

    /**
     * Hands out one ClmReportableRestHelper per application base URI, built lazily and cached for
     * the lifetime of the factory; run creates a new factory on each pass.
     */
    private static final class ReportableRestHelperFactory implements IReportableRestHelperFactory {

        private final HttpClient                          httpClient;
        private final Map<String, IHttpContextFactory>    httpContextFactoryMap;
        /**
         * Cache keyed by application base URI; only successful lookups are stored here.
         */
        private final Map<String, IReportableRestHelper>  helpers;
        private final ITaskController                     taskController;
        
        public ReportableRestHelperFactory(HttpClient httpClient, 
                                           Map<String, IHttpContextFactory> httpContextFactoryMap, 
                                           ITaskController taskController) {
            this.httpClient           = httpClient;
            this.httpContextFactoryMap= httpContextFactoryMap;
            this.helpers              = new HashMap<String, IReportableRestHelper>();
            this.taskController       = taskController;
        }
        
        @Override
        public IReportableRestHelper createHelper(String appBaseUri) {
            // Only URIs not yet cached search the factory map, so repeated calls for the same
            // application reuse one helper.
            if (!helpers.containsKey(appBaseUri)) {
                IHttpContextFactory factory = null;
                String prefixUri = new StringBuilder(String.valueOf(appBaseUri)).append("/").toString();
                // The first key with that prefix in the map's iteration order wins.
                for (Map.Entry<String, IHttpContextFactory> factoryEntry : httpContextFactoryMap.entrySet()) {
                    if (factoryEntry.getKey().startsWith(prefixUri)) {
                        factory = factoryEntry.getValue();
                        break;
                    }
                }
                // With no matching context factory nothing is cached, so the method returns null
                // and a later call searches again.
                if (factory != null) {
                    helpers.put(appBaseUri, new ClmReportableRestHelper(appBaseUri, httpClient, factory, taskController));
                }
            }
            return helpers.get(appBaseUri);
        }
    }
    
    private static final Log log = LogFactory.getLog( AccessContextSynchronizer.class );
    
    /**
     * Holds the HTTP context factories for authenticated requests, keyed by name: run looks up a
     * JTS entry under "lqe.httpcontextmap.jts", and the helper factory matches other entries by
     * application URI prefix.
     */
    private final Map<String, IHttpContextFactory>      httpContextFactoryMap;
    private final IInboundAuthConfig                    inboundAuthConfig;
    private final HttpClient httpClient;
    private final ISyncTaskConfig                       config;
    private final IKVStoreReader<ConfigStoreId>         lqeConfigReader;
    private final IKeyValueStore<AcsyncTaskStateStoreId> syncTaskKeyValueStore;
    private final IResourceGroupPermissionsStore        rgpStore;
    private final AccessContextRGProvider               rgProvider;
    private final IUserGroupStore                       userGroupStore;
    
    /**
     * Set by createNewRunnable; run refuses to work while it is still null.
     */
    private ITaskController                             taskController;
    
    
    public AccessContextSynchronizer(final int repeatInterval, final Map<String, IHttpContextFactory> httpContextFactoryMap,
                                     final IInboundAuthConfig inboundAuthConfig, final IResourceGroupPermissionsStore rgpStore,
                                     final AccessContextRGProvider rgProvider, final IUserGroupStore userGroupStore,
                                     final IKeyValueStore<AcsyncTaskStateStoreId> syncTaskKeyValueStore,
                                     final IKVStoreReader<ConfigStoreId> lqeConfigReader) {
        // The interval is in minutes, and fixed-delay scheduling counts it from the end of one
        // pass to the start of the next.
        super( AccessContextSynchronizer.class.getSimpleName(), repeatInterval, TimeUnit.MINUTES, SchedulingPolicy.FIXED_DELAY );
        this.httpContextFactoryMap = httpContextFactoryMap;
        this.inboundAuthConfig = inboundAuthConfig;
        this.lqeConfigReader = lqeConfigReader;
        this.syncTaskKeyValueStore = syncTaskKeyValueStore;
        this.rgProvider = rgProvider;
        this.rgpStore = rgpStore;
        this.userGroupStore = userGroupStore;
        
        // All outgoing sync requests share the admin HTTP client obtained once here.
        this.httpClient = HttpClientManager.getAdminHttpClient();
        this.config = new SyncTaskConfig();
    }

    @Override
    protected Runnable createNewRunnable(ITaskController taskController) {
        // Returning this means every schedule reuses the same object, and run reads whichever
        // controller was stored last.
        this.taskController  = taskController;
        return this;
    }
    
    /**
     * Synchronized so two calls on this object never run a pass at the same time.
     */
    public synchronized void run() {
        // Thrown outside the try, so unlike sync failures this error is not caught and logged
        // here.
        if (taskController == null) {
            throw new IllegalStateException();
        }
        
        try {
            if (shouldRun()) { 
                log.trace("Starting synchronization of access context permissions.");
                // The JTS root URL comes from the inbound auth config and is passed to the JTS
                // user helper.
                String jtsUrl = inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL);
                
                IUserHelper jtsUserHelper = new JtsUserHelper(jtsUrl, httpClient, 
                                                              httpContextFactoryMap.get("lqe.httpcontextmap.jts"), 
                                                              taskController);
                
                IReportableRestHelperFactory reportableRestHelper = new ReportableRestHelperFactory(httpClient, 
                                                                                                    httpContextFactoryMap, 
                                                                                                    taskController);
                
                // Progress lives in the key-value store rather than in fields, so it carries over
                // between passes even though every helper here is rebuilt each time.
                ISyncTaskState state = new SyncTaskStateKV(syncTaskKeyValueStore);
                // A new sync helper per pass also means its user group name cache is reloaded from
                // the store at the start of each pass.
                ISyncHelper syncHelper = new LQESyncHelper(httpClient, httpContextFactoryMap, rgpStore, rgProvider, userGroupStore);
                SyncTask syncTask = new SyncTask(config, state, syncHelper, jtsUserHelper, reportableRestHelper, taskController);
                
                syncTask.run();
                log.trace("Finished synchronization of access context permissions.");
            } else {
                log.trace("Access context synchronization is not configured to run.");
            }
        } catch (Exception e) {
            log.error(Messages.getServerString("AccessContextSynchronizer.errorDuringSynchronization"), e);
        }
    }

    /**
     * Returns false only when the access control 2.0 flag is off or the query config says to
     * ignore access control. For example, enabled=true with ignore=false runs, but enabled=true
     * with ignore=true does not.
     */
    private boolean shouldRun() {
        try {
            IAppConfig appConfig = ConfigUtil.getAppConfig(lqeConfigReader);
            IQueryConfig queryConfig = ConfigUtil.getQueryConfig(lqeConfigReader);
            // Should not run if it's explicitly not enabled
            if (!appConfig.get(IAppConfig.LQE_ACCESS_CONTROL_20_Enabled) || 
                    queryConfig.get(IQueryConfig.LQE_IGNORE_ACCESS_CONTROL)) {
                return false;
            } 
        } catch (JSONException e) {
            return true;
        }
        return true;
    }
    
    
    /**
     * Updates and additions trigger nothing here.
     */
    public void accessContextUpdated(IResourceGroup updated) { }

    public void accessContextAdded(IResourceGroup added) { }

    @Override
    public void accessContextRemoved(IResourceGroup removed) {
        // See if we have a matching user group to delete
        if (removed instanceof AccessContextRG) {
            // Other resource group types, and access contexts with no context id, are ignored.
            AccessContextRG acRG = (AccessContextRG) removed;
            if (acRG.getContextId() != null) {
                // A fresh helper, so the group lookup reads the current group list from the store
                // instead of a cache left by a sync pass.
                final LQESyncHelper syncHelper = new LQESyncHelper(httpClient, httpContextFactoryMap,
                                                                   rgpStore, rgProvider, userGroupStore);
                syncHelper.accessContextDeleted(new AccessContext(acRG.getGroupId(), acRG.getContextId(), acRG.isPublic()));
            }
        }
    }
}
