/*
 * Builds the upgrade steps still needed for a given starting version. Each block compares the
 * starting version with a threshold version. When the start is strictly older, the block registers
 * a freshly built list of handlers under a version key. The TreeMap's VersionComparator orders the
 * keys, so a caller iterating the result sees the groups sorted by version whatever the insertion
 * order was. Within each list, handlers keep the order they were added. Every call constructs new
 * handler objects, carrying the table names, store ids, key patterns and transformers each step
 * needs, so nothing is shared between calls.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
import com.ibm.team.jis.lqe.config.pojo.DatasetProviderConfig;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IndexerConfig;
import com.ibm.team.jis.lqe.config.pojo.NotificationConfig;
import com.ibm.team.jis.lqe.config.pojo.QueryConfig;
import com.ibm.team.jis.lqe.config.pojo.Version;
import com.ibm.team.jis.lqe.config.props.ConfigPropertyFactory;
import com.ibm.team.jis.lqe.config.props.TableNames;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.AuthConfig2001Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.BackupConfig20S9Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.BackupNodeId20S10Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.BackupNow20Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.BatchSize60M9Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.DropLegacyTablesHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.KVStoreJsonValueHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.LuceneReindexHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.MergeQueryStringIntoQueryMetricHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.MetricsStoreMoveHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.MetricsStoreNodeIdHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.RemoveMetricsPrefixHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.RemoveProxy60M10Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.RenameAppConfigKeysHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.RenameTrsDescriptionKeyHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.SelectionsRdbMoveHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.ShapeSupportHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.StateErrorStoreMoveHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.StateStoreMoveHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.StateStoreNodeIdHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.StoreRefactorHandler20S10;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.StoreTableHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.TrsOperationHandler20S10;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.Vocab20Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.Vocab601M2Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.Vocab601M3Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.Vocab601M5Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.Vocab601RC1Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.Vocab60M11Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.Vocab60M8Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.VocabDbHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.AccessTokenTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.AppConfigTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.BackupConfigTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.BackupStateTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.DatasetProviderConfigTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.InboundAuthConfigTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.IndexerConfigTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.NotificationConfigTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.QueryConfigTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.ResourceErrorTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.StringTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.TrsDescriptionTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.TrsStateTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.UserPreferencesTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.VersionTransformer;
import com.ibm.team.jis.lqe.maintenance.upgrade.transformer.VocabTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Factory for creating the IUpgradeHandlers, keyed by version, needed to
 * upgrade from the given version.
 */
public class UpgradeHandlerFactory {

    /**
     * Returns a map from version key to the ordered handlers for that step, selected by comparing
     * from against each threshold with a strict less-than. A from equal to a threshold skips that
     * block: under the Comparator contract, compare of equal values is 0, so that step counts as
     * done. If from is at or past every threshold, the result is an empty map, never null.
     * Example: from equal to V60M10 skips the V60M10 block, but includes V60M11 when that compares
     * greater.
     */
    public static final Map<IVersion, List<IUpgradeHandler>> createHandlers(IVersion from) {

        // Keys are ordered and matched by VersionComparator rather than by equals, so a put with a
        // key that compares equal to an existing one replaces that key's list.
        Map<IVersion, List<IUpgradeHandler>> handlers = new TreeMap<IVersion, List<IUpgradeHandler>>(
                new VersionComparator());
        
        // Checked before the first comparison, so VersionComparator is never handed a null from;
        // the map built above is simply discarded.
        if (from == null) {
            throw new IllegalArgumentException("from version can not be null");
        }

        // Provide ordered list of handlers to run when upgrading between
        // supported versions.

        List<IUpgradeHandler> upgradeHandlers = new ArrayList<IUpgradeHandler>();
        // One TableNames instance is shared by every StoreTableHandler below, which take their
        // target metrics or config table name from it.
        TableNames tableNames = new TableNames("lqe");

        // Gated on V103S11 but stored under the V10 key, so any from older than V103S11 gets a
        // Lucene reindex group at the position V10 takes in the comparator's order.
        if (new VersionComparator().compare(from, Version.V103S11) < 0) {
            // Each block starts a new list because put stores the list reference itself. Reusing
            // one list would make several version keys share and accumulate the same handlers.
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            upgradeHandlers.add(new LuceneReindexHandler());
            handlers.put(Version.V10, upgradeHandlers);
        }
        
        // Uses the same V103S11 threshold as the reindex block above, so the two groups are always
        // selected together.
        if (new VersionComparator().compare(from, Version.V103S11) < 0) {
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            upgradeHandlers.add(new AuthConfig2001Handler());
            handlers.put(Version.V103S11, upgradeHandlers);
        }

        // The only handler registered under V103S05, added for any from older than that version.
        if (new VersionComparator().compare(from, Version.V103S05) < 0) {
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            upgradeHandlers.add(new Vocab20Handler());
            handlers.put(Version.V103S05, upgradeHandlers);
        }

        if (new VersionComparator().compare(from, Version.V104S6) < 0) {
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Carries rows from LQE_STRING_CONFIG into the metrics table under the Metrics store
            // id and its name, limited by the "metric%" pattern and passed through a
            // StringTransformer.
            upgradeHandlers.add(new StoreTableHandler("LQE_STRING_CONFIG", tableNames
                    .getMetricsTable(), StoreIdFactory.Metrics.getName(), StoreIdFactory.Metrics,
                    "metric%", new StringTransformer()));
            handlers.put(Version.V104S6, upgradeHandlers);
        }

        if (new VersionComparator().compare(from, Version.V104S7) < 0) {
            /*
             * Transform LQE_BLOB_CONFIG table rows for accesstoken, userpreferences
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Both handlers in this step read LQE_BLOB_CONFIG into the config table under the
            // UserPrefs store. They differ only in the key pattern and transformer: access tokens
            // here, user preferences next.
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), StoreIdFactory.UserPrefs.getName(),
                    StoreIdFactory.UserPrefs, "accesstoken%", new AccessTokenTransformer()));
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), StoreIdFactory.UserPrefs.getName(),
                    StoreIdFactory.UserPrefs, "userpreferences%", new UserPreferencesTransformer()));
            handlers.put(Version.V104S7, upgradeHandlers);
        }

        if (new VersionComparator().compare(from, Version.V104S7_20131120) < 0) {
            /*
             * Transform LQE_BLOB_CONFIG table rows and change id
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Unlike the other StoreTableHandlers, the store name is the literal
            // "lqe.oauth.accessTokens" rather than a StoreIdFactory name, and the pattern is the
            // bare "%".
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), "lqe.oauth.accessTokens", StoreIdFactory.UserPrefs,
                    "%", new StringTransformer()));
            handlers.put(Version.V104S7_20131120, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V104S7_20131203) < 0) {
            /*
             * Transform LQE_BLOB_CONFIG table backup rows
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Backup state and backup configuration rows go to the Config store in two separate
            // passes, each with its own pattern and transformer.
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), StoreIdFactory.Config.getName(),
                    StoreIdFactory.Config, "backupstate%", new BackupStateTransformer()));
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), StoreIdFactory.Config.getName(), StoreIdFactory.Config,
                    "backupconfig%", new BackupConfigTransformer()));
            handlers.put(Version.V104S7_20131203, upgradeHandlers);
        }

        if (new VersionComparator().compare(from, Version.V104S8) < 0) {
            /*
             * Transform LQE_BLOB_CONFIG table rows for config
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Notification configuration is handled first. The five following handlers all use the
            // same "appconfig%" pattern.
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), StoreIdFactory.Config.getName(),
                    StoreIdFactory.Config, "notificationconfig%", new NotificationConfigTransformer()));
            // Each of the five "appconfig%" handlers is its own pass over the same pattern, with a
            // different transformer per configuration type. Adding or removing one only changes
            // which pass runs, in this list order.
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), StoreIdFactory.Config.getName(), StoreIdFactory.Config,
                    "appconfig%", new AppConfigTransformer()));
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), StoreIdFactory.Config.getName(), StoreIdFactory.Config,
                    "appconfig%", new InboundAuthConfigTransformer()));
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), StoreIdFactory.Config.getName(), StoreIdFactory.Config,
                    "appconfig%", new IndexerConfigTransformer()));
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), StoreIdFactory.Config.getName(), StoreIdFactory.Config,
                    "appconfig%", new DatasetProviderConfigTransformer()));
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), StoreIdFactory.Config.getName(), StoreIdFactory.Config,
                    "appconfig%", new QueryConfigTransformer()));
            
            // All six Config-store handlers are registered together under V104S8, so they run as
            // one group.
            handlers.put(Version.V104S8, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V104S9) < 0) {
            /*
             * Transform LQE_BLOB_CONFIG table rows for namespacemanifest
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Namespace manifest rows go through a VocabTransformer into the Config store.
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), StoreIdFactory.Config.getName(),
                    StoreIdFactory.Config, "namespacemanifest%", new VocabTransformer()));
            
            handlers.put(Version.V104S9, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V104S9_20140115) < 0) {
            /*
             * Transform LQE_BLOB_CONFIG table rows for resourceerror,version
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Two independent passes into the Config store, one for "resourceerror%" rows and one
            // for "releaseversion%" rows, each with its own transformer.
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), StoreIdFactory.Config.getName(),
                    StoreIdFactory.Config, "resourceerror%", new ResourceErrorTransformer()));
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), StoreIdFactory.Config.getName(),
                    StoreIdFactory.Config, "releaseversion%", new VersionTransformer()));
            
            handlers.put(Version.V104S9_20140115, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V20S9) < 0) {
            /*
             * Rename app config keys of inbound auth and query configurations.
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();

            // Make sure that the inbound auth keys are upgraded to the new
            // storage keys introduced.
            upgradeHandlers.add(new RenameAppConfigKeysHandler(InboundAuthConfig.KEY,
                    null, RenameAppConfigKeysHandler.s9InboundAuthConfigKeyChange));
            // Same handler type as the inbound auth rename. It takes the QueryConfig key and its
            // own key-change table, with the same null second argument.
            upgradeHandlers.add(new RenameAppConfigKeysHandler(QueryConfig.KEY,
                    null, RenameAppConfigKeysHandler.s9QueryConfigKeyChange));
            
            handlers.put(Version.V20S9, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V20S9_20140121) < 0) {
            /*
             * Backup execution progress schema change
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // The only step registered under V20S9_20140121.
            upgradeHandlers.add(new BackupNow20Handler());
            handlers.put(Version.V20S9_20140121, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V20S9_20140124) < 0) {
            /*
             * Rename app config keys of AppConfig
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Registered apart from the V20S9 key renames, under V20S9_20140124, so it is selected
            // only for from values older than that later threshold.
            upgradeHandlers.add(new RenameAppConfigKeysHandler(AppConfig.KEY, null,
                    RenameAppConfigKeysHandler.s9AppConfigKeyChange));
                
            handlers.put(Version.V20S9_20140124, upgradeHandlers);
        }

        if (new VersionComparator().compare(from, Version.V20S9_20140128) < 0) {
            /*
             * Transform backup configuration and LQE_BLOB_CONFIG table rows
             * for trsdescription
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // BackupConfig20S9Handler comes before the trsdescription row transform in this list.
            upgradeHandlers.add(new BackupConfig20S9Handler());
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), StoreIdFactory.Config.getName(),
                    StoreIdFactory.Config, "trsdescription%", new TrsDescriptionTransformer()));
           
            handlers.put(Version.V20S9_20140128, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V20S10) < 0) {
            /*
             * Transform LQE_BLOB_CONFIG table rows for trsstate,
             * then drop the legacy tables
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Trsstate rows are transformed into the Config store before the next handler in the
            // list.
            upgradeHandlers.add(new StoreTableHandler("LQE_BLOB_CONFIG", tableNames
                    .getConfigTable(), StoreIdFactory.Config.getName(),
                    StoreIdFactory.Config, "trsstate%", new TrsStateTransformer()));
            // Placed last in the list, after the trsstate transform, matching the "then drop"
            // order the block comment gives. Moving it earlier would reverse that order.
            upgradeHandlers.add(new DropLegacyTablesHandler());
            handlers.put(Version.V20S10, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V20S10_20140204) < 0) {
            /*
             * 1. Remove metrics store key prefixes
             * 2. Move inbound auth type from document field to json data value
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Runs before the auth type move in this group's list.
            upgradeHandlers.add(new RemoveMetricsPrefixHandler());
            // The auth type's storage key is resolved from ConfigPropertyFactory while
            // createHandlers runs, not when the handler later executes. The last two arguments
            // pass the literal "JSA" alongside AuthType.JSA's string form.
            upgradeHandlers.add(new KVStoreJsonValueHandler(StoreIdFactory.Config,
                    InboundAuthConfig.KEY, ConfigPropertyFactory.FACTORY.getProperty(
                            IInboundAuthConfig.LQE_AUTH_TYPE.toString()).getStorageKey(),
                            "JSA", IInboundAuthConfig.AuthType.JSA.toString())); 
            handlers.put(Version.V20S10_20140204, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V20S10_20140205) < 0) {
            /*
             * 1. Move the state store
             * 2. Move the metrics store
             * 3. Rename app config keys of DatasetProviderConfig
             * 4. Rename app config keys of IndexerConfig
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // The state store move is listed before the metrics store move, and both come before
            // the key renames that follow in the list.
            upgradeHandlers.add(new StateStoreMoveHandler());
            upgradeHandlers.add(new MetricsStoreMoveHandler());
            // The DatasetProviderConfig and IndexerConfig renames each pair a config KEY with its
            // own key-change table, with null as the second argument like the other renames.
            upgradeHandlers.add(new RenameAppConfigKeysHandler(DatasetProviderConfig.KEY,
                    null, RenameAppConfigKeysHandler.s10DatasetProviderConfigKeyChange));
            upgradeHandlers.add(new RenameAppConfigKeysHandler(IndexerConfig.KEY,
                    null, RenameAppConfigKeysHandler.s10IndexerConfigKeyChange));           
            handlers.put(Version.V20S10_20140205, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V20S10_20140207) < 0) {
            /*
             * 1. Merging query metric document and indexing string document
             * 2. Change app config keys of NotificationConfig
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // The query string merge is listed ahead of the NotificationConfig key rename.
            upgradeHandlers.add(new MergeQueryStringIntoQueryMetricHandler());
            // Follows the same rename pattern as the earlier RenameAppConfigKeysHandler entries,
            // using the NotificationConfig key and its change table.
            upgradeHandlers.add(new RenameAppConfigKeysHandler(NotificationConfig.KEY,
                    null, RenameAppConfigKeysHandler.s10NotificationConfigKeyChange));

            handlers.put(Version.V20S10_20140207, upgradeHandlers);
        }

        if (new VersionComparator().compare(from, Version.V20S10_20140212) < 0) {
            /*
             * 1. Add store node Id to State, Metrics stores
             * 2. Upgrade TrsOperations
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // The state store node id step is listed first, then the metrics store step, then the
            // TRS operation upgrade.
            upgradeHandlers.add(new StateStoreNodeIdHandler());
            upgradeHandlers.add(new MetricsStoreNodeIdHandler());
            upgradeHandlers.add(new TrsOperationHandler20S10());

            handlers.put(Version.V20S10_20140212, upgradeHandlers);
        }

        if (new VersionComparator().compare(from, Version.V20S10_20140213) < 0) {
            /*
             * 1. Restore nodeIds in BackupStates.
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // The only handler under V20S10_20140213, restoring node ids in backup states for any
            // from older than it.
            upgradeHandlers.add(new BackupNodeId20S10Handler());

            handlers.put(Version.V20S10_20140213, upgradeHandlers);
        }
        if (new VersionComparator().compare(from, Version.V20S10_20140214) < 0) {
            /*
             * 1. Rename the TRS description key.
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Registered under V20S10_20140214 when from is older than that version.
            upgradeHandlers.add(new RenameTrsDescriptionKeyHandler());

            handlers.put(Version.V20S10_20140214, upgradeHandlers);
        }

        if (new VersionComparator().compare(from, Version.V20S10_20140214) < 0) {
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            upgradeHandlers.add(new RenameTrsDescriptionKeyHandler());

            handlers.put(Version.V20S10_20140214, upgradeHandlers);
        }

        if (new VersionComparator().compare(from, Version.V20S10_20140219) < 0) {
            /*
             * 1. Database changes to support namespaces.
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // The only handler under V20S10_20140219, selected for any from older than it.
            upgradeHandlers.add(new VocabDbHandler());

            handlers.put(Version.V20S10_20140219, upgradeHandlers);
        }

        if (new VersionComparator().compare(from, Version.V20S10_20140221) < 0) {
            /*
             * Refactor stores
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // The store refactor is registered under V20S10_20140221, the same threshold that
            // gates the reindex block below.
            upgradeHandlers.add(new StoreRefactorHandler20S10());

            handlers.put(Version.V20S10_20140221, upgradeHandlers);
        }

        // Shares the V20S10_20140221 threshold with the store refactor block, so the refactor and
        // the reindex are always selected together for the same from values.
        if (new VersionComparator().compare(from, Version.V20S10_20140221) < 0) {
            /*
             * Reindex Lucene, registered under V201S2_20140605
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            upgradeHandlers.add(new LuceneReindexHandler());
            handlers.put(Version.V201S2_20140605, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V60M8) < 0) {
            /*
             * Reset vocabulary namespaces
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Each vocabulary reset from here on is its own single-handler group, keyed by the
            // milestone version its block tests.
            upgradeHandlers.add(new Vocab60M8Handler());
            handlers.put(Version.V60M8, upgradeHandlers);
        }

        if (new VersionComparator().compare(from, Version.V60M9) < 0) {
            /*
             * Reset indexer batch size of existing app configs
             */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // The batch size reset applies to app configs that already exist, for any from older
            // than V60M9.
            upgradeHandlers.add(new BatchSize60M9Handler());
            handlers.put(Version.V60M9, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V60M10) < 0) {
            /*
            * Remove stored proxy properties
            */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // The only handler under V60M10, removing stored proxy properties for any from older
            // than it.
            upgradeHandlers.add(new RemoveProxy60M10Handler());
            handlers.put(Version.V60M10, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V60M11) < 0) {
            /*
            * Reset vocabulary namespaces
            */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Same pattern as the V60M8 vocabulary reset, with a handler specific to this
            // milestone.
            upgradeHandlers.add(new Vocab60M11Handler());
            handlers.put(Version.V60M11, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V601M2) < 0) {
            /*
            * Reset vocabulary namespaces
            */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Single-handler group under V601M2 for the vocabulary namespace reset.
            upgradeHandlers.add(new Vocab601M2Handler());
            handlers.put(Version.V601M2, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V601M3) < 0) {
            /*
            * Reset vocabulary namespaces
            */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Single-handler group under V601M3 for the vocabulary namespace reset.
            upgradeHandlers.add(new Vocab601M3Handler());
            handlers.put(Version.V601M3, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V601M5) < 0) {
            /*
            * 1. Move the state error store
            * 2. Support shape data store
            * 3. Reset vocabulary namespaces
            */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // Three handlers share this group. The state error store move is listed first, then
            // shape support, then the vocabulary reset.
            upgradeHandlers.add(new StateErrorStoreMoveHandler());
            upgradeHandlers.add(new ShapeSupportHandler());
            upgradeHandlers.add(new Vocab601M5Handler());
            handlers.put(Version.V601M5, upgradeHandlers);
        }
        
        if (new VersionComparator().compare(from, Version.V601RC1) < 0) {
            /*
            * Reset vocabulary namespaces
            */
            upgradeHandlers = new ArrayList<IUpgradeHandler>();
            // The vocabulary reset is listed before the selections move in this group.
            upgradeHandlers.add(new Vocab601RC1Handler());
            /*
             * Move the selections to RDB store
             */
            upgradeHandlers.add(new SelectionsRdbMoveHandler());
            handlers.put(Version.V601RC1, upgradeHandlers);
        }

        // The caller receives the mutable TreeMap itself. When no threshold exceeds from, it is
        // empty.
        return handlers;
    }

}
