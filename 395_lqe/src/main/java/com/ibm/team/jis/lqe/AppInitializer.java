/*
 * Starts up and shuts down the LQE services of one node, passing every shared object through
 * servlet context attributes named "lqe.*". initialize reads the key-value stores and readers from
 * the servlet context and returns early once the app state is READY_FOR_BUSINESS. Otherwise it
 * calls initializeAuth and then builds services in dependency order: metrics, load monitor,
 * scrubber, data sources, resource group providers, user group synchronizer, dataset provider,
 * indexer, backup scheduler, heartbeat and vocabularies. Config listeners are registered as it
 * goes, and it marks the app ready as its last step. shutdown reads the same attributes back and
 * stops each service it finds, then shuts down the HTTP connection managers; the static _scrubber
 * is the one piece of state kept outside the servlet context.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.auth.jlip.IJlipAuthServerDiscoveryHelper;
import com.ibm.team.integration.lqe.lib.auth.jlip.JlipAuthServerDiscoveryHelper;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.backup.BackupScheduler;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryResultCache;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryResultCache;
import com.ibm.team.integration.lqe.lib.httpclient.util.HttpClientUtil;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.OAuthHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.IIndexer;
import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.Indexer;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.CacheStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.kvstoreutils.HistoryScrubber;
import com.ibm.team.integration.lqe.lib.metrics.Metric;
import com.ibm.team.integration.lqe.lib.metrics.MetricsDispatcher;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.nodeutils.heartbeat.Heartbeat;
import com.ibm.team.integration.lqe.lib.nodeutils.heartbeat.NodeStatusProvider;
import com.ibm.team.integration.lqe.lib.nodeutils.lock.KVLock;
import com.ibm.team.integration.lqe.lib.nodeutils.pojo.NodeKey;
import com.ibm.team.integration.lqe.lib.notify.IMailer;
import com.ibm.team.integration.lqe.lib.notify.INotificationConfig;
import com.ibm.team.integration.lqe.lib.notify.INotifier;
import com.ibm.team.integration.lqe.lib.notify.Notifier;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.usergroup.ILDAPConnectionStore;
import com.ibm.team.integration.lqe.lib.usergroup.IUserGroupStore;
import com.ibm.team.integration.lqe.lib.usergroup.IUserSearchService;
import com.ibm.team.integration.lqe.lib.usergroup.LDAPConnectionStore;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupStore;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupSynchronizer;
import com.ibm.team.integration.lqe.lib.usergroup.event.IEvent;
import com.ibm.team.integration.lqe.lib.usergroup.event.KVEvent;
import com.ibm.team.integration.lqe.lib.utils.IErrorIdProvider;
import com.ibm.team.integration.lqe.lib.utils.ILock;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthHandler;
import com.ibm.team.jis.lqe.auth.inbound.cba.InboundContainerBasedAuthHandler;
import com.ibm.team.jis.lqe.auth.inbound.jlipdelegated.InboundJlipBasicAuthHandler;
import com.ibm.team.jis.lqe.auth.inbound.jlipdelegated.InboundJlipFormAuthHandler;
import com.ibm.team.jis.lqe.auth.inbound.jtsdelegated.InboundJtsDelegatedAuthHandler;
import com.ibm.team.jis.lqe.backup.BackupAdvisor;
import com.ibm.team.jis.lqe.backup.BackupConfigListener;
import com.ibm.team.jis.lqe.backup.BackupListener;
import com.ibm.team.jis.lqe.backup.BackupStateListener;
import com.ibm.team.jis.lqe.backup.BackupUtils;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.BackupConfig;
import com.ibm.team.jis.lqe.config.pojo.BackupState;
import com.ibm.team.jis.lqe.config.pojo.DatasetProviderConfig;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.config.pojo.NotificationConfig;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.dataset.tdb.LQETripleStoreBuilder;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jlip.JlipDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.heartbeat.HeartbeatConfigListener;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpContextFactoryUtil;
import com.ibm.team.jis.lqe.http.JtsOAuthAccessTokenProvider;
import com.ibm.team.jis.lqe.indexer.DataSources;
import com.ibm.team.jis.lqe.indexer.HttpContextFactoryMapListener;
import com.ibm.team.jis.lqe.indexer.IndexerUtil;
import com.ibm.team.jis.lqe.license.ILicenseChecker;
import com.ibm.team.jis.lqe.license.JtsLicenseChecker;
import com.ibm.team.jis.lqe.load.LoadMonitor;
import com.ibm.team.jis.lqe.metrics.DatasetAndMemoryMetricsReporter;
import com.ibm.team.jis.lqe.metrics.IMetricsKV;
import com.ibm.team.jis.lqe.metrics.MetricFormatterFactory;
import com.ibm.team.jis.lqe.metrics.MetricsKV;
import com.ibm.team.jis.lqe.metrics.MetricsNotifier;
import com.ibm.team.jis.lqe.metrics.SysInfoMetric;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.notifications.JtsMailer;
import com.ibm.team.jis.lqe.notifications.NotificationConfigListener;
import com.ibm.team.jis.lqe.resourcegroups.AccessContextListFetcher;
import com.ibm.team.jis.lqe.resourcegroups.AccessContextRGProvider;
import com.ibm.team.jis.lqe.resourcegroups.DataSourceRGProvider;
import com.ibm.team.jis.lqe.resourcegroups.ResourceGroupProvider;
import com.ibm.team.jis.lqe.usergroup.JtsUserSearchService;
import com.ibm.team.jis.lqe.usergroup.UserGroupSynchronizerListener;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.LQEErrorIdProvider;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.vocab.VocabularyListener;
import com.ibm.team.jis.lqe.vocab.VocabularyModelKey;
import com.ibm.team.jis.lqe.vocab.VocabularyUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.jena.atlas.lib.AlarmClock;
import org.apache.wink.json4j.JSONException;

/**
 * Controls the setup and shutdown of LQE.
 * 
 */

public class AppInitializer
{
	/**
	 * Only shutdown writes to this logger: a debug line before each step and the exception from
	 * any step that fails.
	 */
	private static final Log logger = LogFactory.getLog(AppInitializer.class.getName());
	/**
	 * Static so that shutdown can reach the scrubber built by initialize, which is never stored as
	 * a servlet context attribute; initialize assigns it and shutdown sets it back to null once
	 * done.
	 */
	private static HistoryScrubber _scrubber;

	/**
	 * This method initializes only inbound authentication. It does nothing if inbound
	 * authentication has already been initialized.
	 * 
	 * @param sc
	 *            the servlet context
	 */
	@SuppressWarnings("unchecked")
	public static void initializeAuth(ServletContext sc) throws Exception
	{
		// If already initialized auth, don't do it again
		if (sc.getAttribute("lqe.inboundAuthHandler") != null)
		{
			// The handler attribute is set only at the end of this method, so a call that threw
			// part way leaves it null and the next call runs the whole setup again.
			return;
		}

		// The inbound auth config is read once, through the Config store reader; this method does
		// not react to later changes of it.
		IInboundAuthConfig inboundAuthConfig = (IInboundAuthConfig) ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));

		// Create the inbound authentication handler based on the config
		IInboundAuthHandler ah = null;
		// Stays null for container-based auth and for JSA without a registry, so
		// "lqe.discoveryHelper" can hold null after this method.
		IDiscoveryHelper dh = null;
		// A null auth type matches no branch and reaches the final else, which throws with "null"
		// in the message.
		IInboundAuthConfig.AuthType authType = inboundAuthConfig.getAuthType();

		// The user prefs store goes to the JTS, JSA FORM and JSA BASIC handlers; the temp store
		// below goes only to the JTS and FORM handlers.
		IKeyValueStore<UserPrefsStoreId> userPrefKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);
		IKeyValueStore<TempStoreId> tempKVStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);

		if (IInboundAuthConfig.AuthType.JTS == authType)
		{
			// initialize later casts the "lqe.discoveryHelper" attribute back to
			// JtsDiscoveryHelper for the license checker, mailer and user search service, so the
			// JTS branch must store this concrete type.
			dh = new JtsDiscoveryHelper(inboundAuthConfig.getJtsDiscoveryService());

			// Create an http context factory for communicating with JTS using the JTS oauth set up
			// and add it to the http context factory map
			Map<String, IHttpContextFactory> httpContextFactoryMap = (Map<String, IHttpContextFactory>) sc.getAttribute("lqe.httpContextFactoryMap");
			// Built from the same consumer key and secret that the JTS handler receives, so
			// outbound calls to JTS and inbound delegation share one OAuth consumer.
			IHttpContextFactory jtsHttpContextFactory = new OAuthHttpContextFactory(new OAuthConsumerProperties(inboundAuthConfig.getJtsConsumerKey(),
					inboundAuthConfig.getJtsConsumerSecret()), new JtsOAuthAccessTokenProvider(), null);
			// The map must already be in the servlet context under "lqe.httpContextFactoryMap", or
			// this put throws NullPointerException; initialize reads this entry back by the same
			// key.
			httpContextFactoryMap.put("lqe.httpcontextmap.jts", jtsHttpContextFactory);

			ah = new InboundJtsDelegatedAuthHandler(inboundAuthConfig.getJtsConsumerKey(), inboundAuthConfig.getJtsConsumerSecret(), tempKVStore, userPrefKVStore,
					jtsHttpContextFactory, (JtsDiscoveryHelper) dh);
		}
		else if (IInboundAuthConfig.AuthType.JSA == authType)
		{
			// Get the type of oauth
			IInboundAuthConfig.JsaAuthType jlipAuthType = inboundAuthConfig.getJsaAuthType();
			// Assigned in both sub-branches below and then published as
			// "lqe.jlip.asDiscoveryHelper".
			IJlipAuthServerDiscoveryHelper asdh = null;
			// Discover the AS to talk to if needed
			if (inboundAuthConfig.useJsaRegistry())
			{
				String jlipRegistryUrl = inboundAuthConfig.getJsaRegistryUrl();
				// With a registry, a single JlipDiscoveryHelper acts as both the general discovery
				// helper and the auth server discovery helper. It gets its own DefaultHttpClient
				// built on a new connection manager rather than a client from HttpClientManager.
				dh = new JlipDiscoveryHelper(jlipRegistryUrl, new DefaultHttpClient(HttpClientUtil.createConnectionManager(null), HttpClientUtil.getDefaultHttpParams()));
				asdh = (JlipDiscoveryHelper) dh;

				// FORM and BASIC differ in that the FORM handler also receives the temp store.
				if (IInboundAuthConfig.JsaAuthType.FORM == jlipAuthType)
				{
					ah = new InboundJlipFormAuthHandler(inboundAuthConfig.getJsaAuthServerClientId(), inboundAuthConfig.getJsaAuthServerClientSecret(),
							inboundAuthConfig.getJsaAuthServerRealmName(), tempKVStore, userPrefKVStore, asdh);
				}
				else if (IInboundAuthConfig.JsaAuthType.BASIC == jlipAuthType)
				{
					ah = new InboundJlipBasicAuthHandler(inboundAuthConfig.getJsaAuthServerClientId(), inboundAuthConfig.getJsaAuthServerClientSecret(),
							inboundAuthConfig.getJsaAuthServerRealmName(), userPrefKVStore, asdh);
				}
				else
				{
					// Reached for a null JSA auth type as well, which the message prints as
					// "null".
					throw new IllegalStateException("LQE is configured with an unrecognized JLIP auth type: "
							+ (null == jlipAuthType ? "null" : jlipAuthType));
				}
			}
			else
			{
				// Without a registry only the auth server discovery URL is used, dh stays null,
				// and the admin HTTP client from HttpClientManager carries the requests.
				asdh = new JlipAuthServerDiscoveryHelper(inboundAuthConfig.getJsaAuthServerDiscoveryUrl(), HttpClientManager.getAdminHttpClient());
				// Create the inbound auth handler
				if (IInboundAuthConfig.JsaAuthType.FORM == jlipAuthType)
				{
					ah = new InboundJlipFormAuthHandler(inboundAuthConfig.getJsaAuthServerClientId(), inboundAuthConfig.getJsaAuthServerClientSecret(),
							inboundAuthConfig.getJsaAuthServerRealmName(), tempKVStore, userPrefKVStore, asdh);
				}
				else if (IInboundAuthConfig.JsaAuthType.BASIC == jlipAuthType)
				{
					ah = new InboundJlipBasicAuthHandler(inboundAuthConfig.getJsaAuthServerClientId(), inboundAuthConfig.getJsaAuthServerClientSecret(),
							inboundAuthConfig.getJsaAuthServerRealmName(), userPrefKVStore, asdh);
				}
				else
				{
					throw new IllegalStateException("LQE is configured with an unrecognized JLIP auth type: "
							+ (null == jlipAuthType ? "null" : jlipAuthType));
				}
			}
			// Put the auth server discovery helper in the servlet context
			sc.setAttribute("lqe.jlip.asDiscoveryHelper", asdh);
		}
		else if (IInboundAuthConfig.AuthType.CONTAINER == authType)
		{
			// The container-based handler takes no stores or discovery helper, so dh stays null
			// here too.
			ah = new InboundContainerBasedAuthHandler();
		}
		else
		{
			// Something is in the AppConfig about an auth type but it isn't recognized
			throw new IllegalStateException("LQE is configured with an unrecognized authentication type: "
					+ (null == authType ? "null" : authType));
		}

		// Add the AuthHandler & Discovery Helper to the servlet context
		sc.setAttribute("lqe.inboundAuthHandler", ah);
		// initialize reads this attribute right after calling initializeAuth; the handler
		// attribute set just above is the one that guards against running setup twice.
		sc.setAttribute("lqe.discoveryHelper", dh);
	}

	/**
	 * This method loads information from the ServletContext and LQE settings and initializes all of
	 * the core jis-lqe services.
	 * 
	 * @param sc
	 *            the servlet context
	 */
	@SuppressWarnings("unchecked")
	public static void initialize(ServletContext sc) throws Exception
	{
		// Writable stores, used where this method must write: LDAP connections, backup state
		// review, the heartbeat, locks, the scrubber and caches.
		IKeyValueStore<ConfigStoreId> lqeConfigStore = (IKeyValueStore<ConfigStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		IKeyValueStore<MetricsStoreId> metricsStore = (IKeyValueStore<MetricsStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
		IKeyValueStore<TempStoreId> tempStore = (IKeyValueStore<TempStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Temp);
		IKeyValueStore<CacheStoreId> cacheStore = (IKeyValueStore<CacheStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Cache);
		IKeyValueStore<VocabStoreId> vocabStore = (IKeyValueStore<VocabStoreId>) SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab);

		// Readers are used for lookups and for registerListener, which ties config changes to the
		// services built below.
		IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
		IKVStoreReader<StateStoreId> lqeStateReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.State);
		IKVStoreReader<CacheStoreId> cacheReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Cache);
		IKVStoreReader<VocabStoreId> vocabReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Vocab);
		IKVStoreReader<UserPrefsStoreId> userReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.UserPrefs);
		// Read once here; later changes reach the running services only through the listeners
		// registered in this method.
		IAppConfig appConfig = (IAppConfig) ConfigUtil.getAppConfig(lqeConfigReader);
		IInboundAuthConfig inboundAuthConfig = (IInboundAuthConfig) ConfigUtil.getInboundAuthConfig(lqeConfigReader);

		// Shared map of HTTP context factories. initializeAuth may already have put the JTS entry
		// in it, this method adds one entry per TRS URL, and the map goes on to the ACL fetcher,
		// dataset provider and indexer.
		Map<String, IHttpContextFactory> httpContextFactoryMap = (Map<String, IHttpContextFactory>) sc.getAttribute("lqe.httpContextFactoryMap");
		// Register the HttpContextFactoryMapListener
		lqeConfigReader.registerListener(new TrsConfigKey("%").toString(), new HttpContextFactoryMapListener(httpContextFactoryMap, sc));

		Constants.AppState appState = (Constants.AppState) sc.getAttribute("lqe.appState");

		// If already initialized, don't do it again
		if (appState == Constants.AppState.READY_FOR_BUSINESS)
		{
			// Returns before any service is created. Because READY_FOR_BUSINESS is set only as the
			// final step, a throw part way leaves the state unchanged and the next call starts
			// over.
			return;
		}

		// Initialize inbound authentication
		AppInitializer.initializeAuth(sc);
		// Retrieve the discovery helper set up by initializeAuth()
		IDiscoveryHelper dh = (IDiscoveryHelper) sc.getAttribute("lqe.discoveryHelper");

		// These four stay null unless auth is JTS. The nulls are still stored as attributes, and a
		// null notifier means no MetricsNotifier is registered.
		ILicenseChecker licenseChecker = null;
		IMailer mailer = null;
		INotifier notifier = null;
		IUserSearchService searchService = null;

		// If we are using JTS then set up the JTS-backed services using the JTS http context factory
		IInboundAuthConfig.AuthType authType = (IInboundAuthConfig.AuthType) inboundAuthConfig.getAuthType();

		if (IInboundAuthConfig.AuthType.JTS == authType)
		{
			// Reads the factory that initializeAuth put under this key in its JTS branch.
			IHttpContextFactory httpContextFactory = httpContextFactoryMap.get("lqe.httpcontextmap.jts");
			licenseChecker = new JtsLicenseChecker((JtsDiscoveryHelper) dh, inboundAuthConfig.getJtsRootServices(), httpContextFactory);
			mailer = new JtsMailer(httpContextFactory, (JtsDiscoveryHelper) dh);
			searchService = new JtsUserSearchService(httpContextFactory, (JtsDiscoveryHelper) dh);
			// A missing notification config key yields a default NotificationConfig (see
			// getNotificationConfig). The notifier itself is not stored in the servlet context and
			// is reachable only through the listener and the metrics notifier.
			notifier = new Notifier(getNotificationConfig(lqeConfigReader), mailer);
			// Register the NotificationConfigListener
			lqeConfigReader.registerListener(INotificationConfig.KEY, new NotificationConfigListener(notifier));
		}

		// Add the license checker to the servlet context
		sc.setAttribute("lqe.licenseChecker", licenseChecker);
		// Add the mailer to the servlet context
		sc.setAttribute("lqe.mailer", mailer);
		// No attribute is set for the notifier, unlike the license checker, mailer and search
		// service.
		sc.setAttribute("lqe.userSearchService", searchService);

		// Create the Node Status Provider
		String nodeId = (String) sc.getAttribute("lqe.node.id");
		// Uses the heartbeat interval and the number of missed heartbeats allowed. The same
		// provider goes to each KVLock below (scrubber, ACL fetcher, user group synchronizer) and
		// is stored later as "lqe.nodeStatusProvider".
		NodeStatusProvider nodeStatusProvider = new NodeStatusProvider(nodeId, lqeConfigReader, appConfig.getHeartbeatInterval(), appConfig.getMissedHeartbeatsAllowed());
		
		// Create metrics
		IMetricsKV metricskv = new MetricsKV(nodeId, metricsStore);
		// The dispatcher forwards pushed metrics to each registered sink. The KV sink is always
		// registered; the notifier sink is registered only when a notifier exists.
		MetricsDispatcher metrics = new MetricsDispatcher();

		// we always get these...
		metrics.register(metricskv);

		// and we add these if we have a notifier
		if (notifier != null)
		{
			// Reached only under JTS auth, since that branch alone creates a notifier.
			metrics.register(new MetricsNotifier(notifier, new MetricFormatterFactory()));
		}

		// just do this once, and have the string ready
		metrics.push(new Metric("sysinfo", new SysInfoMetric(ManagementFactory.getOperatingSystemMXBean(),
				ManagementFactory.getRuntimeMXBean()).toString(false)));

		// The push rate is taken in SECONDS, while the load monitor below takes its refresh rate
		// in MILLISECONDS.
		DatasetAndMemoryMetricsReporter dsmMetricsReporter = new DatasetAndMemoryMetricsReporter(metrics, appConfig.getMemoryAndDatasetMetricsPushRate(),
				TimeUnit.SECONDS);
		// Started before being stored, so shutdown can find and stop it through
		// "lqe.datasetAndMemoryMetricsReporter".
		dsmMetricsReporter.start();
		sc.setAttribute("lqe.datasetAndMemoryMetricsReporter", dsmMetricsReporter);
		sc.setAttribute("lqe.metrics.kv", metricskv);
		sc.setAttribute("lqe.metrics", metrics);

		// This node's config, looked up by the node id from the "lqe.node.id" attribute and shared
		// with the load monitor and its listener.
		INode nodeConfig = NodeUtil.getNode(lqeConfigReader, nodeId);
		IQueryConfig queryConfig = (IQueryConfig) ConfigUtil.getQueryConfig(lqeConfigReader);

		// Receives the app, query and node configs now; the listeners registered below pass later
		// changes to it.
		LoadMonitor loadMonitor = new LoadMonitor(metrics, appConfig.getMonitorRefreshRate(), TimeUnit.MILLISECONDS, appConfig, queryConfig, nodeConfig);
		loadMonitor.start();

		sc.setAttribute("lqe.loadMonitor", loadMonitor);

		// Listens only on this node's key and holds the same nodeConfig and loadMonitor instances
		// used above.
		lqeConfigReader.registerListener(new NodeKey(nodeId).toString(), new NodeConfigListener(nodeConfig, loadMonitor));

		// configure and start up the scrubber
		ILock scrubLock = new KVLock(cacheStore, "lqeScrubber", nodeId, nodeStatusProvider);
		// The appConfigListener must already be in the servlet context, or the next line throws
		// NullPointerException; it receives the scrubber so that app config changes can reach it.
		_scrubber = new HistoryScrubber(scrubLock, appConfig.getMetricsScrubberPeriod());
		AppConfigListener appConfigListener = (AppConfigListener) sc.getAttribute("lqe.appConfigListener");
		appConfigListener.setHistoryScrubber(_scrubber);
		// Started before any targets are added; each add call names a target, a store, a key
		// pattern with "%" wildcards, a max age and a count limit.
		_scrubber.start();
		// Of the metric targets, only the query metrics pass a count limit from config; the other
		// two pass -1.
		_scrubber.addMetricStore("lqeScrubTargetMetrics", metricsStore, "%order=%", appConfig.getMetricsMaxAge(), -1);
		_scrubber.addMetricStore("lqeScrubTargetQueryMetrics", metricsStore, "query;%", appConfig.getMetricsMaxAge(), appConfig.getMaxQueryMetricCount());
		_scrubber.addMetricStore("lqeScrubTargetMetrics", metricsStore, "load%", appConfig.getMetricsMaxAge(), -1);
		// Request tokens are kept for one day
		_scrubber.addTempStore("lqeScrubTargetRequestTokens", tempStore, "%", 86400000L, -1);

		// Reads the node id from the attribute again, which is the same value as nodeId, and loads
		// the data sources from the config and state readers.
		DataSources datasources = new DataSources((String) sc.getAttribute("lqe.node.id"), lqeConfigReader, lqeStateReader);
		// datasources contains a list of string url <--> trsdescription pairs
		// Go through the list of trsdescriptions and load the httpcontextfactories
		for (ITrsDescription trsDesc : datasources.getTrsDescriptions().values())
		{
			// Each TRS URL becomes a key in the shared factory map, and a URL equal to an existing
			// key replaces that entry.
			httpContextFactoryMap.put((String) trsDesc.getUrl(), HttpContextFactoryUtil.createFactory(trsDesc, sc));
		}
		// Do some sanity checks to ensure that we have a usable set of data sources
		IndexerUtil.checkDataSourceOnStartup(datasources);

		// Create & start up the resource group providers
		ResourceGroupPermissionsStore rgpStore = new ResourceGroupPermissionsStore(lqeConfigReader);
		// The same permissions store is passed to the dataset provider below.
		sc.setAttribute("lqe.rgpStore", rgpStore);

		// Create the error id provider
		IErrorIdProvider errorIdProvider = new LQEErrorIdProvider();

		// Create the datasource-based RG provider
		DataSourceRGProvider dsRGProvider = new DataSourceRGProvider(datasources);

		// Create the acr resource RG provider
		AccessContextRGProvider acRGProvider = new AccessContextRGProvider(cacheReader);
		// The lock name matches the attribute under which the fetcher is stored, and it is taken
		// in the cache store under this node's id.
		ILock aclFetcherLock = new KVLock(cacheStore, "lqe.acrgIndexer", nodeId, nodeStatusProvider);
		// The fetcher writes access context data into cacheStore, while acRGProvider reads the
		// same store through cacheReader.
		AccessContextListFetcher aclFetcher = new AccessContextListFetcher(datasources, acRGProvider, cacheStore, metricskv,
				HttpClientManager.getIndexerHttpClient(), httpContextFactoryMap, appConfig.getAclRefreshRateMinutes(), aclFetcherLock, errorIdProvider);
		// Started before being handed to the app config listener, so a refresh-rate change can
		// reach a fetcher that is already running.
		aclFetcher.start();
		appConfigListener.setAclFetcher(aclFetcher);
		// Store the ACL fetcher in the servlet context
		sc.setAttribute("lqe.acrgIndexer", aclFetcher);

		// Create the parent RG provider
		ResourceGroupProvider rgProvider = new ResourceGroupProvider(dsRGProvider, acRGProvider);
		// Combines the data-source and access-context providers and goes to the dataset provider.
		sc.setAttribute("lqe.rgProvider", rgProvider);

		// Set up the UserGroupSynchronizer for the LQE admin user group store
		IUserGroupStore userGroupStore = new UserGroupStore(lqeConfigReader);
		// The LDAP connection store gets the writable config store, while UserGroupStore above
		// gets only the reader.
		ILDAPConnectionStore ldapConnStore = new LDAPConnectionStore(lqeConfigStore);
		// A lock in the cache store under this node's id, checked against the node status
		// provider.
		ILock synchLock = new KVLock(cacheStore, "lqe.userGroupSynchronizer", nodeId, nodeStatusProvider);
		// Restart event keyed in the cache reader; its name matches the attribute it is stored
		// under below.
		IEvent synchRestartEvent = new KVEvent(cacheReader, "lqe.userGroupSynchronizer.restart.event");
		// Minutes, matching the TimeUnit.MINUTES passed to the synchronizer.
		int synchIntervalMinutes = appConfig.getLdapGroupSynchIntervalMinutes();

		// No start call is made here; the synchronizer is handed to a listener that is registered
		// for both AppConfig changes and the restart event.
		UserGroupSynchronizer userGroupSynch = new UserGroupSynchronizer(userGroupStore, ldapConnStore, synchLock, synchIntervalMinutes, TimeUnit.MINUTES, metrics);

		// Create & register the user group synchronizer listener for start up
		// & config changes
		UserGroupSynchronizerListener synchListener = new UserGroupSynchronizerListener(userGroupSynch);
		// AppConfig.KEY gets a second listener later, the HeartbeatConfigListener.
		lqeConfigReader.registerListener(AppConfig.KEY, synchListener);
		synchRestartEvent.registerListener(synchListener);

		sc.setAttribute("lqe.userGroupStore", userGroupStore);
		sc.setAttribute("lqe.ldapConnectionStore", ldapConnStore);
		sc.setAttribute("lqe.userGroupSynchronizer", userGroupSynch);
		sc.setAttribute("lqe.userGroupSynchronizer.restart.event", synchRestartEvent);

		// Create the dataset
		IDatasetProviderConfig datasetProviderConfig = (IDatasetProviderConfig) ConfigUtil.getDatasetProviderConfig(lqeConfigReader);
		// Created and stored in every case, but passed to the dataset provider only when access
		// control 2.0 is enabled; the other branch passes null.
		IQueryResultCache resultCache = new QueryResultCache(cacheStore);
		sc.setAttribute("lqe.queryResultCache", resultCache);
		IDatasetProvider indexDatasetProvider = null;

		// Both branches read the query config again rather than reusing queryConfig, and they take
		// different argument orders. Only the non-2.0 branch receives the user prefs reader.
		if (appConfig.isAccessControl20Enabled())
		{
			// Load the Index dataset with caching
			indexDatasetProvider = LQETripleStoreBuilder.loadIndexAccessControl20Dataset((File) sc.getAttribute("lqe.appDataDirectory"), datasetProviderConfig,
					(IQueryConfig) ConfigUtil.getQueryConfig(lqeConfigReader), (Map<String, IHttpContextFactory>) httpContextFactoryMap, rgProvider, rgpStore,
					userGroupStore, metrics, metricskv, errorIdProvider, loadMonitor, resultCache);
		}
		else
		{
			// Load the Index dataset without a result cache
			indexDatasetProvider = LQETripleStoreBuilder.loadIndexDataset((File) sc.getAttribute("lqe.appDataDirectory"), datasetProviderConfig,
					(IQueryConfig) ConfigUtil.getQueryConfig(lqeConfigReader), (Map<String, IHttpContextFactory>) httpContextFactoryMap, userReader, metrics, metricskv,
					errorIdProvider, rgProvider, rgpStore, userGroupStore, loadMonitor, null);
		}

		// Register the DatasetProviderConfigListener now that the dataset provider has been created
		lqeConfigReader.registerListener(DatasetProviderConfig.KEY, new DatasetProviderConfigListener(datasetProviderConfig, indexDatasetProvider));

		// Now that we have an instance of the dataset provider, we can instantiate & register the
		// QueryConfigListener
		lqeConfigReader.registerListener(QueryConfig.KEY, new QueryConfigListener(queryConfig, indexDatasetProvider, loadMonitor));
		
		// Stored before JMX registration, so shutdown can close the provider even if registerMBean
		// throws.
		sc.setAttribute("lqe.indexDatasetProvider", indexDatasetProvider);

		// JMX for dataset metrics
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		// registerMBean throws InstanceAlreadyExistsException when the name is taken, so any MBean
		// still registered under this name in the JVM is removed first.
		if (mbs.isRegistered(Constants.ONAME_INDEX_DATASET_METRICS))
		{
			mbs.unregisterMBean(Constants.ONAME_INDEX_DATASET_METRICS);
		}
		// The dataset provider itself is registered as the MBean, so it must be a compliant MBean
		// or NotCompliantMBeanException is thrown.
		mbs.registerMBean(indexDatasetProvider, Constants.ONAME_INDEX_DATASET_METRICS);

		// Read once; the IndexerConfigListener registered below, which covers every key starting
		// with IndexerConfig.KEY, handles later changes.
		IIndexerConfig indexerConfig = ConfigUtil.getIndexerConfig(lqeConfigReader);
		// Launch a standard indexer to generate the TRS threads
		Indexer indexer = new Indexer(datasources, indexDatasetProvider, HttpClientManager.getIndexerHttpClient(), httpContextFactoryMap, indexerConfig, metrics,
				errorIdProvider);

		// Register the IndexerConfigListener with the LQE config store. Create one listener but
		// have it listen for all indexer configuration keys.
		lqeConfigReader.registerListener(IndexerConfig.KEY + "%", new IndexerConfigListener(indexerConfig, sc));
		// Start the indexer
		indexer.start();
		// Add our Indexer to the servlet context
		sc.setAttribute("lqe.indexer", indexer);

		// Set up the backup cycle.
		BackupUtils.reviewBackupStateAtStartup(lqeConfigStore, metrics);
		// Also stored as "lqe.maintainer"; the scheduler calls back into it with the servlet
		// context.
		BackupListener backupListener = new BackupListener(sc);
		sc.setAttribute("lqe.maintainer", backupListener);
		// The advisor gets the dataset provider so that backups can consult the index built above.
		BackupScheduler scheduler = new BackupScheduler(nodeId, backupListener, new BackupAdvisor(sc, nodeId, indexDatasetProvider), metrics);
		// and start the scheduler threads
		scheduler.start();
		// Stored after start, so shutdown finds it even though config and state are set only
		// afterwards.
		sc.setAttribute("lqe.scheduler", scheduler);
		// Config and state are read from the writable config store after the scheduler threads
		// start. reviewBackupStateAtStartup runs before both reads, so the scheduler sees the
		// state as it stands after that review.
		scheduler.setConfig(BackupUtils.getConfig(lqeConfigStore));
		scheduler.setState(BackupUtils.getState(lqeConfigStore));
		// Later changes to the backup config and state keys reach the same scheduler through these
		// two listeners.
		lqeConfigReader.registerListener(BackupConfig.KEY, new BackupConfigListener(scheduler));
		lqeConfigReader.registerListener(BackupState.KEY, new BackupStateListener(scheduler));

		// Register a listener to watch for changes to the AppConfig
		// so we can update the monitors that need this information.
		Heartbeat heartbeat = new Heartbeat(nodeId, lqeConfigStore, appConfig.getHeartbeatInterval());
		// No start call is made here; shutdown stops it through this attribute.
		sc.setAttribute("lqe.heartbeat", heartbeat);
		sc.setAttribute("lqe.nodeStatusProvider", nodeStatusProvider);
		
		// The listener updates both the heartbeat and the node status provider when AppConfig
		// changes, keeping their interval settings in step.
		lqeConfigReader.registerListener(AppConfig.KEY, new HeartbeatConfigListener(heartbeat, nodeStatusProvider));

		// Vocabularies are registered in the store before being synced into the index dataset for
		// this node.
		VocabularyUtil.registerVocabularies(vocabStore);
		VocabularyUtil.syncVocabularies(nodeId, vocabReader, lqeStateReader, indexDatasetProvider);
		// Register a listener on the vocabulary model key
		vocabReader.registerListener(new VocabularyModelKey("%").toString(), new VocabularyListener(sc));

		// Update the status to ready for business
		sc.setAttribute("lqe.appState", Constants.AppState.READY_FOR_BUSINESS);
	}

	/**
	 * Shuts down the services started by initialize.
	 * 
	 * @param sc
	 *            the servlet context
	 */
	public static void shutdown(ServletContext sc)
	{
		// Each service is looked up, shut down inside its own try and skipped when absent, so one
		// failing or missing service does not stop the rest.
		UserGroupSynchronizer synch = (UserGroupSynchronizer) sc.getAttribute("lqe.userGroupSynchronizer");
		if (synch != null)
		{
			logger.debug("Shutting down user group synchronizer");
			try
			{
				synch.shutdown();
			}
			catch (Exception e)
			{
				// The exception is logged with an empty message and shutdown continues with the
				// next service.
				logger.error("", e); //$NON-NLS-1$
			}
		}

		DatasetAndMemoryMetricsReporter dsmMetricsReporter = (DatasetAndMemoryMetricsReporter) sc.getAttribute("lqe.datasetAndMemoryMetricsReporter");
		if (dsmMetricsReporter != null)
		{
			logger.debug("Shutting down dataset and memory metrics reporter");
			try
			{
				dsmMetricsReporter.shutdown();
			}
			catch (Exception e)
			{
				logger.error("", e); //$NON-NLS-1$
			}
		}
		
		LoadMonitor loadMonitor = (LoadMonitor) sc.getAttribute("lqe.loadMonitor");
		if (loadMonitor != null)
		{
			logger.debug("Shutting down load monitor");
			try
			{
				loadMonitor.shutdown();
			}
			catch (Exception e)
			{
				logger.error("", e); //$NON-NLS-1$
			}
		}

		Heartbeat heartbeat = (Heartbeat) sc.getAttribute("lqe.heartbeat");
		if (heartbeat != null)
		{
			logger.debug("Shutting down heartbeat");
			try
			{
				heartbeat.shutdown();
			}
			catch (Exception e)
			{
				logger.error("", e); //$NON-NLS-1$
			}
		}

		BackupScheduler scheduler = (BackupScheduler) sc.getAttribute("lqe.scheduler");
		if (scheduler != null)
		{
			logger.debug("Shutting down backup scheduler");
			try
			{
				scheduler.shutdown();
			}
			catch (Exception e)
			{
				logger.error("", e); //$NON-NLS-1$
			}
		}

		AccessContextListFetcher aclFetcher = (AccessContextListFetcher) sc.getAttribute("lqe.acrgIndexer");
		if (aclFetcher != null)
		{
			logger.debug("Shutting down acl fetcher");
			try
			{
				aclFetcher.shutdown();
			}
			catch (Exception e)
			{
				logger.error("", e); //$NON-NLS-1$
			}
		}

		IIndexer indexer = (IIndexer) sc.getAttribute("lqe.indexer");
		if (indexer != null)
		{
			logger.debug("Shutting down indexer");
			try
			{
				// Uses shutdownNow rather than a graceful shutdown.
				indexer.shutdownNow();
			}
			catch (Exception e)
			{
				logger.error("", e); //$NON-NLS-1$
			}
		}

		IDatasetProvider indexDatasetProvider = (IDatasetProvider) sc.getAttribute("lqe.indexDatasetProvider");
		// Closes only an open provider. The Jena AlarmClock is released only after close succeeds,
		// because a DatasetProviderException skips it.
		if (null != indexDatasetProvider && indexDatasetProvider.isOpen())
		{
			logger.debug("Shutting down dataset provider");
			try
			{
				indexDatasetProvider.close();
				// Release any Jena background threads
				AlarmClock.get().release();
			}
			catch (DatasetProviderException e)
			{
				logger.error("", e); //$NON-NLS-1$
			}
		}

		// Comes from the static field, not an attribute, so it is present only if initialize got
		// as far as creating it.
		if (_scrubber != null)
		{
			logger.debug("Shutting down scrubber");
			try
			{
				_scrubber.shutdown();
			}
			catch (Exception e)
			{
				logger.error("", e); //$NON-NLS-1$
			}
		}

		MetricsDispatcher metrics = (MetricsDispatcher) sc.getAttribute("lqe.metrics");
		if (metrics != null)
		{
			try
			{
				logger.debug("Shutting down metrics displatcher");
				// The dispatcher stops after every producer of metrics above has stopped.
				metrics.shutdown();
			}
			catch (Exception e)
			{
				logger.error("", e); //$NON-NLS-1$
			}
		}

		// Shut down the connection managers after all of the other services have been shut down
		HttpClientManager.shutdownConnectionManagers();
		// Cleared so a second shutdown call skips the scrubber.
		_scrubber = null;
	}

	/**
	 * Builds the notification config from the JSON stored under INotificationConfig.KEY, falling
	 * back to defaults when the key is absent.
	 */
	private static INotificationConfig getNotificationConfig(IKVStoreReader<ConfigStoreId> reader) throws IOException
	{
		if (null == reader)
		{
			// Checked before any read, so a null reader fails with IllegalArgumentException
			// instead of a NullPointerException.
			throw new IllegalArgumentException("reader can not be null");
		}

		KeyValuePair kvp = null;

		kvp = reader.get(INotificationConfig.KEY);
		try
		{
			if (null == kvp)
			{
				// No stored value means the default configuration, so notifications can still be
				// set up on a fresh install.
				return new NotificationConfig();
			}
			else
			{
				// Parses the stored value, so malformed JSON raises JSONException.
				return new NotificationConfig(kvp.value);
			}
		}
		catch (JSONException e)
		{
			// A JSON parse failure is wrapped as an IOException, with a localized message and the
			// cause kept.
			throw new IOException(Messages.getServerString("AppInitializer.notif0"), e);
		}
	}
}
