/*
 * Builds the schedule of upgrade steps that bring stored data forward from a given starting
 * version. Each guarded block compares the start with one threshold version. When the start sorts
 * before that threshold, the block puts a fresh list of handlers under a version key in a TreeMap
 * ordered by VersionComparator. The caller iterates that map in comparator order and runs each
 * list's handlers in the order they were added. A start that passes no guard yields an empty map.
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
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.AuthConfig2001Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.BackupConfig20S9Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.BackupNodeId20S10Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.BackupNow20Handler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.DropLegacyTablesHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.KVStoreJsonValueHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.LuceneReindexHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.MergeQueryStringIntoQueryMetricHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.MetricsStoreMoveHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.MetricsStoreNodeIdHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.RemoveMetricsPrefixHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.RenameAppConfigKeysHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.RenameTrsDescriptionKeyHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.StateStoreMoveHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.StateStoreNodeIdHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.StoreRefactorHandler20S10;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.StoreTableHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.TrsOperationHandler20S10;
import com.ibm.team.jis.lqe.maintenance.upgrade.handler.Vocab20Handler;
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

public class UpgradeHandlerFactory {

	/**
	 * Rejects a null start with IllegalArgumentException. Example: if from sorts before
	 * V20S10_20140221 but not before V20S10_20140219, only the last two guards pass. The result
	 * then holds StoreRefactorHandler20S10 under V20S10_20140221 and LuceneReindexHandler under
	 * V201S2_20140605.
	 */
	public final static Map<IVersion,List<IUpgradeHandler>> createHandlers(IVersion from){
		// Keys sort by VersionComparator, so lists run in version order whatever order the blocks
		// below insert them. A put under a key already present replaces the earlier list.
		Map<IVersion,List<IUpgradeHandler>> handlers = new TreeMap<IVersion,List<IUpgradeHandler>>(new VersionComparator());
		
		if (from == null){
			throw new IllegalArgumentException("from version can not be null");
		}

		// Every block below assigns a new list before adding to it, so no two keys share one list
		// object.
		List<IUpgradeHandler> upgradeHandlers = new ArrayList<IUpgradeHandler>();
		
    // Lucene reindexing upgrade.
    if ( new VersionComparator().compare(from,Version.V103S11) < 0 ) {
    	// The guard tests V103S11, but the reindex step is stored under the V10 key, so its place
    	// in the run order follows V10.
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	upgradeHandlers.add(new LuceneReindexHandler());
      handlers.put(Version.V10,upgradeHandlers);
    }		
		
    // config changes for 2.0.0.1 dependencies.
    if ( new VersionComparator().compare(from,Version.V103S11) < 0 ) {
    	// Shares the V103S11 guard with the block above but uses a different key, so both entries
    	// are kept.
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	upgradeHandlers.add(new AuthConfig2001Handler());
      handlers.put(Version.V103S11,upgradeHandlers);
    }

    // config changes for 2.0 dependencies.
    if ( new VersionComparator().compare(from,Version.V103S05) < 0 ) {
    	// Its guard is independent of the two V103S11 guards: a start may pass this test and fail
    	// those, or the reverse, depending on how it compares with each threshold.
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	upgradeHandlers.add(new Vocab20Handler());
      handlers.put(Version.V103S05,upgradeHandlers);
    }

    // KVStore read change
    if ( new VersionComparator().compare(from,Version.V104S6) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	
    	// StoreTableHandler takes two table names, a store name, the store id, a key pattern
    	// ending in the % wildcard, and a transformer for the values. This one targets the metrics
    	// store with a plain string transformer.
    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_STRING_CONFIG",
    					"kv_table_lqe_metrics",
    					StoreIdFactory.Metrics.getName(), 
    					StoreIdFactory.Metrics, 
    					"metric%",
    					new StringTransformer() 
    			)
    	);

    	handlers.put(Version.V104S6,upgradeHandlers);
    }

    // KVStore read change
    if ( new VersionComparator().compare(from,Version.V104S7) < 0 ) {
    	// Builds two handlers over the same tables and UserPrefs store that differ only in key
    	// pattern and transformer. The access token rows are handled before the user preference
    	// rows.
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();

    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					StoreIdFactory.UserPrefs.getName(), 
    					StoreIdFactory.UserPrefs, 
    					"accesstoken%",
    					new AccessTokenTransformer() 
    			)
    	);
    	
    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					StoreIdFactory.UserPrefs.getName(), 
    					StoreIdFactory.UserPrefs, 
    					"userpreferences%",
    					new UserPreferencesTransformer() 
    			)
    	);
    	
    	handlers.put(Version.V104S7,upgradeHandlers);
    }
    
    // KVStore read change
    if ( new VersionComparator().compare(from,Version.V104S7_20131120) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();

    	// Unlike the other table handlers, this one passes a literal store name rather than the
    	// store id's own name. Its pattern is a bare %, with no prefix, so it is not limited to
    	// one key family.
    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					"lqe.oauth.accessTokens", 
    					StoreIdFactory.UserPrefs, 
    					"%",
    					new StringTransformer() 
    			)
    	);
    	
    	handlers.put(Version.V104S7_20131120,upgradeHandlers);
    }

    // KVStore read change
    if ( new VersionComparator().compare(from,Version.V104S7_20131203) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();

    	// Both handlers target the Config store; the backup state pattern is handled before the
    	// backup config pattern.
    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					StoreIdFactory.Config.getName(), 
    					StoreIdFactory.Config, 
    					"backupstate%",
    					new BackupStateTransformer() 
    			)
    	);
    	
    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					StoreIdFactory.Config.getName(), 
    					StoreIdFactory.Config, 
    					"backupconfig%",
    					new BackupConfigTransformer() 
    			)
    	);
    	
    	handlers.put(Version.V104S7_20131203,upgradeHandlers);
    }

    // KVStore read change
    if ( new VersionComparator().compare(from,Version.V104S8) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();

    	// The first handler uses the notificationconfig pattern. The next four all use appconfig
    	// and differ only in transformer, so the appconfig rows are visited once per transformer,
    	// in list order.
    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					StoreIdFactory.Config.getName(), 
    					StoreIdFactory.Config, 
    					"notificationconfig%",
    					new NotificationConfigTransformer() 
    			)
    	);

    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					StoreIdFactory.Config.getName(), 
    					StoreIdFactory.Config, 
    					"appconfig%",
    					new AppConfigTransformer() 
    			)
    	);

    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					StoreIdFactory.Config.getName(), 
    					StoreIdFactory.Config, 
    					"appconfig%",
    					new InboundAuthConfigTransformer() 
    			)
    	);

    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					StoreIdFactory.Config.getName(), 
    					StoreIdFactory.Config, 
    					"appconfig%",
    					new IndexerConfigTransformer() 
    			)
    	);

    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					StoreIdFactory.Config.getName(), 
    					StoreIdFactory.Config, 
    					"appconfig%",
    					new DatasetProviderConfigTransformer() 
    			)
    	);

    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					StoreIdFactory.Config.getName(), 
    					StoreIdFactory.Config, 
    					"appconfig%",
    					new QueryConfigTransformer() 
    			)
    	);

    	handlers.put(Version.V104S8,upgradeHandlers);
    }

    // KVStore read change
    if ( new VersionComparator().compare(from,Version.V104S9) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();

    	// Namespace manifest rows in the Config store go through the vocabulary transformer.
    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					StoreIdFactory.Config.getName(), 
    					StoreIdFactory.Config, 
    					"namespacemanifest%",
    					new VocabTransformer() 
    			)
    	);

    	handlers.put(Version.V104S9,upgradeHandlers);
    }

    // KVStore read change
    if ( new VersionComparator().compare(from,Version.V104S9_20140115) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();

    	// Resource error rows are handled before release version rows, each with its own
    	// transformer.
    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					StoreIdFactory.Config.getName(), 
    					StoreIdFactory.Config, 
    					"resourceerror%",
    					new ResourceErrorTransformer() 
    			)
    	);

    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					StoreIdFactory.Config.getName(), 
    					StoreIdFactory.Config, 
    					"releaseversion%",
    					new VersionTransformer() 
    			)
    	);

    	handlers.put(Version.V104S9_20140115,upgradeHandlers);
    }

    // config changes for 2.0 S9.
    if ( new VersionComparator().compare(from,Version.V20S9) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	// Each RenameAppConfigKeysHandler gets a config record key, null as its second argument,
    	// and one of the rename tables defined on that handler class. The inbound auth rename runs
    	// before the query config rename.
    	upgradeHandlers.add(new RenameAppConfigKeysHandler(InboundAuthConfig.KEY,null,RenameAppConfigKeysHandler.s9InboundAuthConfigKeyChange));
    	upgradeHandlers.add(new RenameAppConfigKeysHandler(QueryConfig.KEY,null,RenameAppConfigKeysHandler.s9QueryConfigKeyChange));
      handlers.put(Version.V20S9,upgradeHandlers);
    }

    // config changes for 2.0 S9 dev.
    if ( new VersionComparator().compare(from,Version.V20S9_20140121) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	// A single dedicated handler with no arguments forms this step.
    	upgradeHandlers.add(new BackupNow20Handler());
      handlers.put(Version.V20S9_20140121,upgradeHandlers);
    }

    // config changes for 2.0 S9.
    if ( new VersionComparator().compare(from,Version.V20S9_20140124) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	// Same rename handler as the earlier step, applied to the main app config record with its
    	// own rename table.
    	upgradeHandlers.add(new RenameAppConfigKeysHandler(AppConfig.KEY,null,RenameAppConfigKeysHandler.s9AppConfigKeyChange));
      handlers.put(Version.V20S9_20140124,upgradeHandlers);
    }

    // KVStore read change for 2.0
    if ( new VersionComparator().compare(from,Version.V20S9_20140128) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	// Mixes a dedicated handler with a table handler in one list, so BackupConfig20S9Handler
    	// runs before the trsdescription rows are read.
    	upgradeHandlers.add(new BackupConfig20S9Handler());

    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					StoreIdFactory.Config.getName(), 
    					StoreIdFactory.Config, 
    					"trsdescription%",
    					new TrsDescriptionTransformer() 
    			)
    	);

    	handlers.put(Version.V20S9_20140128,upgradeHandlers);
    }


    // KVStore read change for 2.0
    if ( new VersionComparator().compare(from,Version.V20S10) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();

    	// DropLegacyTablesHandler is added after this handler in the same list, so the trsstate
    	// rows are handled before the legacy tables are dropped.
    	upgradeHandlers.add(
    			new StoreTableHandler(
    					"LQE_BLOB_CONFIG",
    					"kv_table_lqe",
    					StoreIdFactory.Config.getName(), 
    					StoreIdFactory.Config, 
    					"trsstate%",
    					new TrsStateTransformer() 
    			)
    	);
    	// drop tables not needed anymore.
    	upgradeHandlers.add(new DropLegacyTablesHandler());
    	handlers.put(Version.V20S10,upgradeHandlers);
    }

    // remove metrics prefix, change auth provider type
    if ( new VersionComparator().compare(from,Version.V20S10_20140204) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	// The prefix removal runs before the JSON value change on the inbound auth record.
    	upgradeHandlers.add(new RemoveMetricsPrefixHandler());
    	// The arguments give the store, the record key, a dotted JSON path, then the string JLIP
    	// and the name of the JSA auth type.
    	upgradeHandlers.add(
    			new KVStoreJsonValueHandler(
    					StoreIdFactory.Config,
    					InboundAuthConfig.KEY,
    					"authProvider.type", 
    					("JLIP"), 
    					(IInboundAuthConfig.AuthType.JSA.toString())
    			)
    	);
      handlers.put(Version.V20S10_20140204,upgradeHandlers);
    }

    if ( new VersionComparator().compare(from,Version.V20S10_20140205) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	// The state and metrics store moves run before the key renames for the dataset provider
    	// and indexer configs.
    	upgradeHandlers.add(new StateStoreMoveHandler());
    	upgradeHandlers.add(new MetricsStoreMoveHandler());
    	upgradeHandlers.add(new RenameAppConfigKeysHandler(DatasetProviderConfig.KEY,null,RenameAppConfigKeysHandler.s10DatasetProviderConfigKeyChange));
    	upgradeHandlers.add(new RenameAppConfigKeysHandler(IndexerConfig.KEY,null,RenameAppConfigKeysHandler.s10IndexerConfigKeyChange));
      handlers.put(Version.V20S10_20140205,upgradeHandlers);
    }

    if ( new VersionComparator().compare(from,Version.V20S10_20140207) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	// Query string merging runs before the notification config key rename in this step.
    	upgradeHandlers.add(new MergeQueryStringIntoQueryMetricHandler());
    	upgradeHandlers.add(new RenameAppConfigKeysHandler(NotificationConfig.KEY,null,RenameAppConfigKeysHandler.s10NotificationConfigKeyChange));
      handlers.put(Version.V20S10_20140207,upgradeHandlers);
    }

    //put the node id into the keys of the state and metrics stores
    if ( new VersionComparator().compare(from,Version.V20S10_20140212) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	// Each node id handler targets one store, and both run before the TRS operation handler.
    	upgradeHandlers.add(new StateStoreNodeIdHandler());
    	upgradeHandlers.add(new MetricsStoreNodeIdHandler());
    	upgradeHandlers.add(new TrsOperationHandler20S10());
      handlers.put(Version.V20S10_20140212,upgradeHandlers);
    }

    //fix the nodeid in for backup
    if ( new VersionComparator().compare(from,Version.V20S10_20140213) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	// Guarded and keyed by the next version after the node id step, so it sorts after that
    	// step in the map.
    	upgradeHandlers.add(new BackupNodeId20S10Handler());
      handlers.put(Version.V20S10_20140213,upgradeHandlers);
    }

    //rename trs description key
    if ( new VersionComparator().compare(from,Version.V20S10_20140214) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	// A single handler with no arguments forms this step.
    	upgradeHandlers.add(new RenameTrsDescriptionKeyHandler());
      handlers.put(Version.V20S10_20140214,upgradeHandlers);
    }

    //rename trs description key
    if ( new VersionComparator().compare(from,Version.V20S10_20140214) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	upgradeHandlers.add(new RenameTrsDescriptionKeyHandler());
      handlers.put(Version.V20S10_20140214,upgradeHandlers);
    }

    //vocab db
    if ( new VersionComparator().compare(from,Version.V20S10_20140219) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	// Vocabulary storage handler, alone under its own version key.
    	upgradeHandlers.add(new VocabDbHandler());
      handlers.put(Version.V20S10_20140219,upgradeHandlers);
    }

    //store refactoring
    if ( new VersionComparator().compare(from,Version.V20S10_20140221) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	// Store refactoring runs alone under V20S10_20140221.
    	upgradeHandlers.add(new StoreRefactorHandler20S10());
      handlers.put(Version.V20S10_20140221,upgradeHandlers);
    }
    
    // Lucene reindexing upgrade.
    if ( new VersionComparator().compare(from,Version.V20S10_20140221) < 0 ) {
    	upgradeHandlers = new ArrayList<IUpgradeHandler>();
    	upgradeHandlers.add(new LuceneReindexHandler());
      // Shares the V20S10_20140221 guard with the block above but is stored under V201S2_20140605.
      // It therefore forms a separate step instead of replacing the store refactor list.
      handlers.put(Version.V201S2_20140605,upgradeHandlers);
    }
   		
		// The map may be empty; UpgradeTask refuses to run in that case.
		return handlers;
	}
	
}
