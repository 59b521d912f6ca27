/*
 * Wires the application's shared services into the servlet context at startup and tears them down
 * at shutdown. initializeAuth picks an inbound auth handler and a discovery helper from
 * lqe.authType and stores them as context attributes. initialize calls it first, then reads the
 * discovery helper back to build the license checker and mailer. It goes on to create metrics, the
 * history scrubber, the index dataset, the indexer, the backup objects and the maintenance
 * scheduler, publishing each under an lqe.* attribute. lqe.appState is set to READY_FOR_BUSINESS
 * only as the final step, so initialize returns early once startup has completed and shutdown
 * releases services only in that state.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.team.jis.lqe.acp.AcpChallengePolicy;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthHandler;
import com.ibm.team.jis.lqe.auth.inbound.cba.InboundContainerBasedAuthHandler;
import com.ibm.team.jis.lqe.auth.inbound.jlipdelegated.InboundJlipBasicAuthHandler;
import com.ibm.team.jis.lqe.auth.inbound.jlipdelegated.InboundJlipFormAuthHandler;
import com.ibm.team.jis.lqe.auth.inbound.jtsdelegated.InboundJtsDelegatedAuthHandler;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.IBackupConfig;
import com.ibm.team.jis.lqe.config.IBackupState;
import com.ibm.team.jis.lqe.config.IConfigPropertyListenerRegistrar;
import com.ibm.team.jis.lqe.config.INotificationConfig;
import com.ibm.team.jis.lqe.config.IVocabularyManifest;
import com.ibm.team.jis.lqe.config.impl.BackupConfig;
import com.ibm.team.jis.lqe.config.impl.BackupState;
import com.ibm.team.jis.lqe.config.impl.DataSources;
import com.ibm.team.jis.lqe.config.impl.NotificationConfig;
import com.ibm.team.jis.lqe.config.impl.VocabularyManifest;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.dataset.tdb.LQETripleStoreBuilder;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jlip.JlipAuthServerDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jlip.JlipRegistryHelper;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.espresso.IIndexer;
import com.ibm.team.jis.lqe.espresso.Indexer;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.license.ILicenseChecker;
import com.ibm.team.jis.lqe.license.JtsLicenseChecker;
import com.ibm.team.jis.lqe.license.LicenseNotGrantedException;
import com.ibm.team.jis.lqe.maintenance.BackupUtils;
import com.ibm.team.jis.lqe.maintenance.HistoryScrubber;
import com.ibm.team.jis.lqe.maintenance.HistoryScrubberConfigListener;
import com.ibm.team.jis.lqe.maintenance.MaintenanceScheduler;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.metrics.MetricsStore;
import com.ibm.team.jis.lqe.notifications.IMailer;
import com.ibm.team.jis.lqe.notifications.INotifier;
import com.ibm.team.jis.lqe.notifications.JtsMailer;
import com.ibm.team.jis.lqe.notifications.Notifier;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.security.Principal;

import javax.management.MBeanServer;
import javax.servlet.ServletContext;

import org.apache.commons.configuration.Configuration;
import org.apache.jena.atlas.lib.AlarmClock;

/**
 * Handles LQE bootstrap-time initialization and shutdown.
 */
public class AppInitializer {

	/**
	 * Set by initialize and stopped and cleared by shutdown; it is static, so it is a class-wide
	 * instance rather than a per-context attribute.
	 */
	private static HistoryScrubber _scrubber;
	/**
	 * Held only until shutdown drops the reference; nothing in this class reads it after it is
	 * registered.
	 */
	private static HistoryScrubberConfigListener _scrubberConfigListener;

	
	/**
	 * Chooses the inbound auth handler and discovery helper for lqe.authType and stores them as
	 * lqe.inboundAuthHandler and lqe.discoveryHelper. Both attributes are written only after a
	 * handler is built, so an unrecognized auth type throws IllegalStateException and leaves
	 * nothing set. The handler attribute is also the guard that makes a repeat call a no-op. For
	 * the container-based type, and for the discovery-URL path of the jlipdelegated type,
	 * lqe.discoveryHelper is stored as null.
	 */
	public static void initializeAuth(ServletContext sc) {
		if (sc.getAttribute("lqe.inboundAuthHandler") != null) return;		// auth has already been initialized
		
		Configuration config = (Configuration)sc.getAttribute("lqe.configuration");
		ILQEDatabaseConfiguration inboundAuthStorage = SCUtil.lookupConfigByName(sc, "lqe.oauth.accessTokens");
		
		IDiscoveryHelper dh = null;
		IInboundAuthHandler ah;
		String authType = config.getString("lqe.authType");
		if ("lqe.auth.type.jtsdelegated".equals(authType)) {
			dh = new JtsDiscoveryHelper(config.getString("jts.discoveryService"));
			ILQEDatabaseConfiguration requestTokenStorage = SCUtil.lookupConfigByName(sc, "lqe.oauth.requestTokens");
			IHttpContextFactory httpContextFactory = (IHttpContextFactory)sc.getAttribute("lqe.httpContextFactory");
			ah = new InboundJtsDelegatedAuthHandler(config, requestTokenStorage, inboundAuthStorage, httpContextFactory, (JtsDiscoveryHelper)dh);
		} else if ("lqe.auth.type.jlipdelegated".equals(authType)) {
			String jlipRegistryUrl = config.getString("jlip.registryUrl");		// user can either specify the location of the jlip registry service or a discovery URL (from which the jlip registry location is then determined)
			String jlipAuthType = config.getString("jlip.authType");
			
			// A registry URL takes precedence, and the auth-server discovery URL is read only when
			// jlip.registryUrl is absent. On either path jlip.authType must be form or basic, or
			// startup fails.
			if (jlipRegistryUrl != null) {
				dh = new JlipRegistryHelper(jlipRegistryUrl, HttpClientManager.getAdminHttpClient());
				if ("jlip.auth.type.form".equals(jlipAuthType)) {
					ah = new InboundJlipFormAuthHandler(config, inboundAuthStorage, (JlipRegistryHelper)dh);
				} else if ("jlip.auth.type.basic".equals(jlipAuthType)) {
					ah = new InboundJlipBasicAuthHandler(config, inboundAuthStorage, (JlipRegistryHelper)dh);
				} else {
					throw new IllegalStateException("LQE is configured with an unrecognized JLIP auth type: "+(jlipAuthType==null ? "null" : jlipAuthType));
				}
			} else {
				// This helper is published under its own attribute because dh stays null on this
				// path, so lqe.discoveryHelper will not carry it.
				JlipAuthServerDiscoveryHelper asdh = new JlipAuthServerDiscoveryHelper(config.getString("jlip.authServerDiscoveryUrl"), HttpClientManager.getAdminHttpClient());
				sc.setAttribute("lqe.jlip.asDiscoveryHelper", asdh);
				if ("jlip.auth.type.form".equals(jlipAuthType)) {
					ah = new InboundJlipFormAuthHandler(config, inboundAuthStorage, asdh);
				} else if ("jlip.auth.type.basic".equals(jlipAuthType)) {
					ah = new InboundJlipBasicAuthHandler(config, inboundAuthStorage, asdh);
				} else {
					throw new IllegalStateException("LQE is configured with an unrecognized JLIP auth type: "+(jlipAuthType==null ? "null" : jlipAuthType));
				}
			}
		} else if ("lqe.auth.type.containerbased".equals(authType)) {
			// Container-based auth is built without a discovery helper or token storage, so dh
			// remains null.
			ah = new InboundContainerBasedAuthHandler();
		} else {
			throw new IllegalStateException("LQE is configured with an unrecognized authentication type: "+(authType==null ? "null" : authType));
		}
		sc.setAttribute("lqe.inboundAuthHandler", ah);
		sc.setAttribute("lqe.discoveryHelper", dh);
	}
	
	/**
	 * Called during LQE application start up time to initialize the objects and classes that support the
	 * operation of LQE, and to start the indexer and the maintenance scheduler.
	 * 
	 * @param sc
	 * @throws Exception
	 */
	public static void initialize(ServletContext sc) throws Exception {
		
		// get objects needed for initialization from servlet context. 
		ILQEDatabaseConfiguration metricsConfig = SCUtil.lookupConfigByName(sc, "lqe.config.metrics");
		ILQEDatabaseConfiguration dbconfig = SCUtil.lookupConfigByName(sc, "lqe.config");
		ILQEDatabaseConfiguration userprefconfig = SCUtil.lookupConfigByName(sc, "lqe.config.userprefs");
		// Request token storage is looked up here so the scrubber can age it out below.
		ILQEDatabaseConfiguration requestTokenStorage = SCUtil.lookupConfigByName(sc, "lqe.oauth.requestTokens");
		ICache<String, String> hashCache = (ICache<String,String>)sc.getAttribute("lqe.hashCache");
		ICache<String, byte[]> blobCache = (ICache<String,byte[]>)sc.getAttribute("lqe.blobCache");
		IConfigPropertyListenerRegistrar propListenerRegistrar = (IConfigPropertyListenerRegistrar)sc.getAttribute("lqe.configListenerRegistrar");
		Configuration config = (Configuration)sc.getAttribute("lqe.configuration");
		IHttpContextFactory httpContextFactory = (IHttpContextFactory)sc.getAttribute("lqe.httpContextFactory");
		Constants.AppState appState = (Constants.AppState)sc.getAttribute("lqe.appState");
		
		if (appState == Constants.AppState.READY_FOR_BUSINESS) {		// if we are already completely initialized...
			return;		// ...simply bow out and gracefully return
		}

		// Must run before the discovery helper is read back on the next line. It does nothing if
		// an earlier call already set up auth.
		initializeAuth(sc);
		
		IDiscoveryHelper dh = (IDiscoveryHelper)sc.getAttribute("lqe.discoveryHelper");
		ILicenseChecker licenseChecker;
		IMailer mailer;
		String authType = config.getString("lqe.authType");
		if ("lqe.auth.type.jtsdelegated".equals(authType)) {
			// The cast holds because initializeAuth builds a JtsDiscoveryHelper for this same
			// lqe.authType value.
			licenseChecker = new JtsLicenseChecker((JtsDiscoveryHelper)dh, config.getString("jts.rootServices"), httpContextFactory);
			mailer = new JtsMailer(httpContextFactory, (JtsDiscoveryHelper)dh);
		} else if ("lqe.auth.type.jlipdelegated".equals(authType) || "lqe.auth.type.containerbased".equals(authType)) {		// no JTS-specific mechanisms available for this style of auth, so bypass
			// Anonymous checker whose confirmOperationAllowed never throws, so every license check
			// passes for these auth types.
			licenseChecker = new ILicenseChecker() {
				public void confirmOperationAllowed(String operation, Principal user, String acceptLang)
						throws LicenseNotGrantedException, IOException {};
			};
			mailer = new IMailer() {		// mailing is disabled for this style of auth
				public String getDefaultFromValue() { return "lqe"; };
				public void send(String smtpMessage) throws IOException { return; };
				public boolean isMailerEnabled() throws IOException { return false; };
				public String getMailerAdminUrl() throws IOException { return null; };
				public Model getMailerStatus() throws IOException { return ModelFactory.createDefaultModel(); };
			};
		} else {
			throw new IllegalStateException("LQE is configured with an unrecognized authentication type: "+(authType==null ? "null" : authType));
		}
		sc.setAttribute("lqe.licenseChecker", licenseChecker);
		sc.setAttribute("lqe.mailer", mailer);
		
		INotificationConfig notificationConfig = new NotificationConfig(dbconfig, hashCache, blobCache);
		sc.setAttribute("lqe.notificationConfig", notificationConfig);
		INotifier notifier = new Notifier(notificationConfig, mailer);
		// The metrics store is published under the same name used above to look up its database
		// configuration. shutdown reads it back from this attribute as an IMetricsStore.
		IMetricsStore metrics = new MetricsStore(metricsConfig, notifier);
		sc.setAttribute("lqe.config.metrics", metrics);

		_scrubber = new HistoryScrubber(config, "lqe.metrics.scrubberPeriod");		// create and start a HistoryScrubber to remove old metrics from the store at regular intervals
		propListenerRegistrar.registerPropertyListener(_scrubber);		// register the scrubber as a listener for lqe.metrics.scrubberPeriod config changes
		_scrubberConfigListener = new HistoryScrubberConfigListener(_scrubber, config, metricsConfig);
		propListenerRegistrar.registerPropertyListener(_scrubberConfigListener);		// register a listener that handles the scrubber for us when lqe.metrics.* changes
		_scrubber.start();
		_scrubber.addStore("lqeScrubTargetMetrics", metricsConfig, "%",		// create the scrubbable target for the metrics store.  Use lqe.metrics.maxAge as our oldest record age, and don't apply any constraint on the maximum number.
				config.getLong("lqe.metrics.maxAge"), -1);
		// Request tokens age out after 24*60*60*1000 = 86,400,000, which is one day when read as
		// milliseconds, with no count limit.
		_scrubber.addStore("lqeScrubTargetRequestTokens", requestTokenStorage, "%", 24*60*60*1000, -1);
		// These are narrower targets on the same metrics store. They cover only entries matching
		// the query or sparqlquery metric pattern, and they are capped at
		// lqe.metrics.maxQueryMetricCount in addition to the shared maximum age.
		_scrubber.addStore("lqeScrubTargetQueryMetrics", metricsConfig, "metric; type=\"query\"%", config.getLong("lqe.metrics.maxAge"), config.getInt("lqe.metrics.maxQueryMetricCount"));
		_scrubber.addStore("lqeScrubTargetSparqlQueryLog", metricsConfig, "metric; type=\"sparqlquery\"%", config.getLong("lqe.metrics.maxAge"), config.getInt("lqe.metrics.maxQueryMetricCount"));
		
		// Loads the index dataset using the lqe.appDirectory File attribute, with an
		// access-control challenge policy backed by user-preference storage and the metrics store
		// created above.
		IDatasetProvider indexDatasetProvider = LQETripleStoreBuilder.loadIndexDataset(((File)sc.getAttribute("lqe.appDirectory")), config, httpContextFactory, new AcpChallengePolicy(userprefconfig, hashCache, blobCache), metrics);
		sc.setAttribute("lqe.indexDatasetProvider", indexDatasetProvider);
		propListenerRegistrar.registerPropertyListener(indexDatasetProvider);

		IVocabularyManifest namespaceManifest = new VocabularyManifest(dbconfig, hashCache, blobCache, indexDatasetProvider);
		sc.setAttribute("lqe.namespaceManifest", namespaceManifest);
		
		// The platform MBeanServer outlives this web application, and registerMBean throws
		// InstanceAlreadyExistsException for a name already taken. A stale registration from an
		// earlier start is therefore removed first.
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		if (mbs.isRegistered(Constants.ONAME_INDEX_DATASET_METRICS)) mbs.unregisterMBean(Constants.ONAME_INDEX_DATASET_METRICS);		// unregister any previous MBean stat provider for LQE
		mbs.registerMBean(indexDatasetProvider, Constants.ONAME_INDEX_DATASET_METRICS);		// and register the one we're about to use

		// Built over the same dataset provider and metrics store, and started before it is
		// published under lqe.indexer.
		Indexer indexer = new Indexer(new DataSources(dbconfig, hashCache, blobCache), indexDatasetProvider, HttpClientManager.getIndexerHttpClient(), httpContextFactory, config, metrics);
		indexer.start();
		sc.setAttribute("lqe.indexer", indexer);		// cache the indexer
		
		// BackupConfig comes from a static instance method while BackupState is constructed fresh.
		// Both are published before the startup review uses them.
		IBackupConfig backupConfig = BackupConfig.instance(dbconfig, hashCache, blobCache);
		sc.setAttribute("lqe.backup.config", backupConfig);
		IBackupState backupState = new BackupState(dbconfig, hashCache, blobCache);
		sc.setAttribute("lqe.backup.state", backupState);
		BackupUtils.reviewBackupStateAtStartup(backupState, backupConfig, metrics);		// review the backup state at startup

		// The coordinator receives the whole servlet context, so it can reach every attribute
		// published above, all of which are set by this point.
		MaintenanceCoordinator maintainer = new MaintenanceCoordinator(sc);
		sc.setAttribute("lqe.maintainer", maintainer);
		
		// The scheduler is the last service started and is built over the dataset provider, backup
		// state and backup config created above.
		MaintenanceScheduler scheduler = new MaintenanceScheduler(maintainer, indexDatasetProvider, new ConfigBackupRestoreAdvisor(sc), metrics, backupState, backupConfig);
		scheduler.start();
		sc.setAttribute("lqe.scheduler", scheduler);
		
		// Set last, so if any earlier step throws, the state stays unset. The early return above
		// will then not trigger on the next call, and shutdown will skip releasing services.
		sc.setAttribute("lqe.appState", Constants.AppState.READY_FOR_BUSINESS);
	}
	
	/**
	 * Called during LQE application shutdown time so that any class
	 * or thread that holds onto actual resources or needs to reclaim/cleanup resources
	 * can do so gracefully.
	 * 
	 * @param sc
	 */
	public static void shutdown(ServletContext sc) {

		Constants.AppState appState = (Constants.AppState)sc.getAttribute("lqe.appState");
		
		if (appState == Constants.AppState.READY_FOR_BUSINESS) {	// if we have been set up, go ahead and shutdown resources that may need to be shutdown
			// Services are released in order: the scheduler and indexer first, then the dataset
			// they were built over, then the scrubber, and finally the metrics store.
			MaintenanceScheduler scheduler = (MaintenanceScheduler)sc.getAttribute("lqe.scheduler");
			if (scheduler != null) scheduler.shutdown();

			IIndexer indexer = (IIndexer)sc.getAttribute("lqe.indexer");
			// Each step catches and prints its own exception, so one failing component does not
			// stop the remaining ones from being released.
			if (indexer != null) try {
				indexer.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
			}

			IDatasetProvider indexDatasetProvider = (IDatasetProvider)sc.getAttribute("lqe.indexDatasetProvider");
			// The dataset is closed only if it is still open. The AlarmClock release runs only
			// after a successful close, because a DatasetProviderException skips it.
			if ((indexDatasetProvider != null) && (indexDatasetProvider.isOpen())) {
				try {
					indexDatasetProvider.close();
					AlarmClock.get().release();		// release Jena's AlarmClock
				} catch (DatasetProviderException e) {
					e.printStackTrace();
				}
			}
			
			if (_scrubber != null) {
				try {
					_scrubber.shutdown();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			IMetricsStore stringMetrics = (IMetricsStore) sc.getAttribute("lqe.config.metrics");
			if (stringMetrics != null) {
				try {
					stringMetrics.shutdown();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Runs even when startup never completed, so the HTTP connection managers are shut down on
		// every call.
		HttpClientManager.shutdownConnectionManagers();
		
		// Clearing the statics lets a later initialize in the same class loader build a new
		// scrubber.
		_scrubber = null;
		_scrubberConfigListener = null;
	}

}
