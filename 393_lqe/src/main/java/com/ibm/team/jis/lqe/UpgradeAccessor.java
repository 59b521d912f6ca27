/*
 * Gives upgrade code access to the running application's shared state by reading servlet context
 * attributes and by building configuration objects from the config key-value store, whose reader
 * is looked up by store id. Most getters are thin attribute lookups. The config getters turn any
 * failure into an unchecked IllegalStateException. getDiscoveryHelper prefers a helper already
 * stored in the context and otherwise derives one from the inbound auth settings. upgradeCompleted
 * is the handoff at the end of an upgrade: it checks the stored data version, moves temporary auth
 * properties from the file configuration into the store, then either starts services or enters
 * configuration mode and waits for auth config changes.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.auth.inbound.AuthConfigHelper;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.props.TableNames;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IVersion;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeUtil;
import com.ibm.team.jis.lqe.maintenance.upgrade.VersionUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.sql.DataSource;

import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An implementation of the upgrade accessor.
 *
 */
public class UpgradeAccessor implements IUpgradeAccessor {
    private static final Log logger = LogFactory.getLog(UpgradeAccessor.class);

    /**
     * Servlet context behind every attribute and store lookup; the constructor guarantees it is
     * not null.
     */
    private final ServletContext sc;
    /**
     * Built once from the context path and returned as-is by getTableNames, so every caller shares
     * the same instance.
     */
    private final TableNames tableNames;

    /**
     * Create a new UpgradeAccessor for the given servlet context
     *
     * @param sc a non null servlet context
     * @throws IllegalArgumentException  if the {@code sc} is null
     */
    public UpgradeAccessor(ServletContext sc) {
        if (sc == null) {
            throw new IllegalArgumentException("sc must not be null"); //$NON-NLS-1$
        }
        this.sc = sc;
        tableNames = new TableNames(sc.getContextPath());
    }

    @Override
    public String getNodeId() {
        // Returns null when the attribute is not set; a value of another type stored under this
        // name fails the cast with ClassCastException.
        return (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$
    }

    @Override
    public IAppConfig getAppConfig() {
        try {
            // Each config getter looks the config reader up again on every call and wraps any
            // exception, checked or not, in IllegalStateException with the original as its cause.
            return ConfigUtil.getAppConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IInboundAuthConfig getInboundAuthConfig() {
        try {
            return ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IIndexerConfig getIndexerConfig() {
        try {
            return ConfigUtil.getIndexerConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IDatasetProviderConfig getDatasetProviderConfig() {
        try {
            return ConfigUtil.getDatasetProviderConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IQueryConfig getQueryConfig() {
        try {
            return ConfigUtil.getQueryConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, IHttpContextFactory> getHttpContextFactoryMap() {
        // The cast is unchecked, so the key and value types of the stored map are not verified
        // here; a wrong type shows up only when an entry is used.
        return (Map<String, IHttpContextFactory>) sc.getAttribute("lqe.httpContextFactoryMap"); //$NON-NLS-1$
    }

    @Override
    public File getAppDataDirectory() {
        return (File) sc.getAttribute("lqe.appDataDirectory"); //$NON-NLS-1$
    }

    @Override
    public DataSource getJDBCDataSource() {
        return (DataSource) sc.getAttribute("lqe.jdbcDataSource"); //$NON-NLS-1$
    }

    @Override
    public <S extends IKeyValueStoreId> IKVStoreReader<S> findReader(S name) {
        return SCUtil.lookupReaderByName(sc, name);
    }

    @Override
    public <S extends IKeyValueStoreId> IKeyValueStore<S> findStore(S name) {
        return SCUtil.lookupStoreByName(sc, name);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Collection<IKVStoreReader<?>> getReaders() {
        // If the readers attribute is not set, this is null and values() throws
        // NullPointerException.
        Map<String, IKVStoreReader<?>> configs = (Map<String, IKVStoreReader<?>>) sc.getAttribute(
                "lqe.kv.readers"); //$NON-NLS-1$
        // Map.values() is a view backed by the map, so later changes to the registered readers
        // show through the returned collection.
        return configs.values();
    }

    @Override
    public TableNames getTableNames() {
        return tableNames;
    }

    @SuppressWarnings("nls")
    @Override
    public IDiscoveryHelper getDiscoveryHelper() {
        // A helper stored in the context takes priority; a helper derived from the auth config is
        // not stored back, so each such call builds a new one.
        IDiscoveryHelper dh = (IDiscoveryHelper) sc.getAttribute("lqe.discoveryHelper");
        if (dh == null) {
            IInboundAuthConfig inboundAuthConfig = getInboundAuthConfig();
            // A missing auth config, a missing auth type, or a missing discovery URL all leave dh
            // null, so callers must handle a null result.
            if (inboundAuthConfig != null && inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE) != null) {
                IInboundAuthConfig.AuthType authType = (IInboundAuthConfig.AuthType) inboundAuthConfig
                        .get(IInboundAuthConfig.LQE_AUTH_TYPE);
                String jtsDiscovery = null;
                // JTS and JSA auth keep the discovery service URL under different keys; any other
                // auth type yields no URL and so no helper.
                switch (authType) {
                    case JTS:
                        jtsDiscovery = (String) inboundAuthConfig.get(IInboundAuthConfig.JTS_DISCOVERY_SERVICE);
                        break;
                    case JSA:
                        jtsDiscovery = (String) inboundAuthConfig
                                .get(IInboundAuthConfig.JSA_JTS_DISCOVERY_SERVICE);
                        break;
                    default:
                        break;
                }
                if (jtsDiscovery != null) {
                    dh = new JtsDiscoveryHelper(jtsDiscovery);
                }
            }
        }
        return dh;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void upgradeCompleted() {
        try {
            // If the version recorded in the config store still calls for an upgrade, the method
            // logs and returns without starting services or changing the app state.
            IVersion dataVersion = VersionUtil.getVersionFromReader(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
            if (UpgradeUtil.requiresUpgrade(dataVersion)) {
                logger.error(Messages.getServerString("UpgradServlet.invalidUpgrade")); //$NON-NLS-1$
                return;
            }

            FileConfiguration fileConfig = (FileConfiguration) sc.getAttribute("lqe.fileconfig"); //$NON-NLS-1$
            // A missing file configuration counts as not being in config mode, and a missing key
            // defaults to false.
            boolean configMode = fileConfig == null ? false : fileConfig.getBoolean("lqe.configMode", false); //$NON-NLS-1$

            Map<String, IKVStoreReader<?>> readers = (Map<String, IKVStoreReader<?>>) sc
                    .getAttribute("lqe.kv.readers"); //$NON-NLS-1$
            IKVStoreReader<ConfigStoreId> lqeConfigReader = (IKVStoreReader<ConfigStoreId>) readers
                    .get(StoreIdFactory.Config);
            IKeyValueStore<ConfigStoreId> lqeStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
            InboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(lqeConfigReader);

            /**
             * Move the temporary auth properties from the file configuration into the KV store, reconfiguring
             * TRS OAuth first where needed.
             */
            Map<String, String> tempAuthParams = AuthConfigHelper.getTempAuthProperties(fileConfig);
            // Order matters here: TRS OAuth is reconfigured before the new values are saved, and
            // the temporary properties are removed from the file only after the save returns, so
            // an exception in either step leaves them in the file.
            if (!tempAuthParams.isEmpty()) {
                AuthConfigHelper.reconfigureTrsOAuthIfNecessary(inboundAuthConfig, tempAuthParams, lqeStore);
                AuthConfigHelper.saveConfig(inboundAuthConfig, tempAuthParams, lqeStore);
                AuthConfigHelper.removeTempAuthProperties(fileConfig);
            }
            /* Upgrade is completed: start the services if auth is configured and we are not in config mode. */
            if (!configMode && AuthConfigHelper.isAuthConfigured(inboundAuthConfig)) {
                AppInitializer.initializeServices(sc);
            } else { // Otherwise wait for inbound auth config changes in the KV store
                // The state is set before the listener is registered, so the status servlet
                // reports configuration mode while the app waits.
                sc.setAttribute("lqe.appState", Constants.AppState.CONFIGURATION_MODE); //$NON-NLS-1$
                logger.trace("Registering app initialization listener"); //$NON-NLS-1$
                // The listener is keyed on the inbound auth config entry of the config reader and
                // is given the servlet context.
                lqeConfigReader.registerListener(InboundAuthConfig.KEY, new InitializeAppListener(sc));
            }
        } catch (Exception e) {
            // Any failure in the handoff is logged and sets INIT_FAILED rather than being
            // rethrown, so the caller does not see it.
            sc.setAttribute("lqe.appState", Constants.AppState.INIT_FAILED); //$NON-NLS-1$
            logger.error(Messages.getServerString("UpgradeAccessor.startup.err"), e); //$NON-NLS-1$
        }
    }

    @Override
    public boolean isLinkIndexProvider() {
        return ConfigUtil.isLinkIndexProvider(sc);
    }

    @Override
    public String getContextPath() {
        return sc.getContextPath();
    }

}
