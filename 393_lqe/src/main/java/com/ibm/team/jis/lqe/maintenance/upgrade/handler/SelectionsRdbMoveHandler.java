/*
 * Moves configuration selections out of a legacy per-context key-value table into the RDB config
 * data provider, then drops that table. doUpgrade reads the "default" data partition config to
 * find the TDB location, and does nothing when that config is absent. Each legacy entry has the
 * URL parsed from its key and its gzip-compressed object-stream value decoded into an etag and a
 * set of selected URIs. These become a Jena model passed to graphUpdated, after which the entry is
 * deleted. The provider is opened before the loop and closed in a finally block, and store, IO and
 * JSON errors are wrapped in UpgradeException.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreTable;
import com.ibm.team.integration.lqe.lib.kvstore.id.AbstractStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
import com.ibm.team.jis.lqe.config.props.TableNames;
import com.ibm.team.jis.lqe.dataset.tdb.config.rdb.RDBConfigDataProvider;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.DataPartitionUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.sql.DataSource;

import org.apache.wink.json4j.JSONException;

public class SelectionsRdbMoveHandler implements IUpgradeHandler {

	/**
	 * The %s is filled by createTableName with the sanitized context path.
	 */
	private static final String KV_TABLE_NAME_LQE_SELECTIONS = "kv_table_%s_selections";

	@Override
	public int getTotalWorkUnits() {
		return 1;
	}

	@Override
	public void doUpgrade(Properties upgradeProperties,
			IUpgradeAccessor provider, IMonitor monitor)
			throws UpgradeException {

		monitor.setTitle(Messages.getServerString("SelectionsRdbMoveHandler.title")); //$NON-NLS-1$

		try {
			// Open the legacy selections store; its contents are moved and the table is dropped afterwards.
			DataSource ds = provider.getJDBCDataSource();
			// For example, a context path "/my-app" gives "kv_table_my_app_selections".
			String legacySelectionsTable = createTableName(provider.getContextPath());
			// Unchecked cast, since KeyValueStore is constructed here without its type argument.
			IKeyValueStore<LegacySelectionsStoreId> selectionsStore = (IKeyValueStore<LegacySelectionsStoreId>) new KeyValueStore(ds, legacySelectionsTable, new LegacySelectionsStoreId());

			IKeyValueStore<ConfigStoreId> configStore = provider.findStore(StoreIdFactory.Config);
			File appDataDir = provider.getAppDataDirectory();
			TableNames tableNames = provider.getTableNames();

			// Get the default data partition config
			KeyValuePair kvp;
			try {
				// Only the partition named "default" is consulted, and its TDB location is the one
				// handed to the config data provider.
				kvp = configStore.get(new DataPartitionConfigKey("default").toString());
			} catch (KeyNotFoundException e) {
				// No default data partition config, so there is nothing to move.
				monitor.worked();
				return;
			}
			// The stored partition config is normalized against the application data directory
			// before its TDB location is read.
			IDataPartitionConfig defaultDataPartitionConfig = DataPartitionUtil.normalizeDataPartitionConfig(appDataDir, new DataPartitionConfig(kvp.value));

			RDBConfigDataProvider configDataProvider = new RDBConfigDataProvider(tableNames.getConfigSelectionsTable(), tableNames.getConfigSelectsTable(), defaultDataPartitionConfig.getTdbLocation(), ds);
			// Must be opened before graphUpdated is called, and the finally block closes it even
			// if the loop or the table drop throws.
			configDataProvider.open();
			try {
				// Every returned entry's key must carry a "url" parameter, because fromKey reads
				// it back with StorageKeyFactory.
				List<KeyValuePair> selectionsKvps = selectionsStore.find(new LegacySelectionsKey("%").toString(), null, null);
				for (KeyValuePair selectionsKvp : selectionsKvps) {
					LegacySelectionsKey key = LegacySelectionsKey.fromKey(selectionsKvp.key);
					LegacySelections selections = LegacySelections.create(selectionsKvp.value);
					configDataProvider.graphUpdated(key.getUrl(), getModel(key, selections));
					// Deleted only after graphUpdated returns, so an entry whose move throws stays
					// in the legacy table. The drop below runs only when every entry went through.
					selectionsStore.forceDelete(selectionsKvp.key);
				}
				// Remove the old table.
				KeyValueStoreTable.dropIfExists(ds, legacySelectionsTable);
			} finally {
				configDataProvider.close();
			}

		} catch (KeyValueStoreException e) {
			throw new UpgradeException(Messages.getServerString("SelectionsRdbMoveHandler.error.KeyValueStoreException"), e); //$NON-NLS-1$
		} catch (IOException e) {
			throw new UpgradeException(Messages.getServerString("SelectionsRdbMoveHandler.error.IOException"), e); //$NON-NLS-1$
		} catch (JSONException e) {
			throw new UpgradeException(Messages.getServerString("SelectionsRdbMoveHandler.error.JSONException"), e); //$NON-NLS-1$
		}

		monitor.worked();
	}

	/**
	 * Rejects null or empty paths, strips one leading slash and replaces each hyphen with an
	 * underscore before formatting.
	 */
	private String createTableName(String contextPath) {
		if (contextPath == null || contextPath.isEmpty()) {
			throw new IllegalArgumentException("context path can not be null or empty"); //$NON-NLS-1$
		}

		String context = contextPath.startsWith("/") ? contextPath.substring(1) : contextPath; //$NON-NLS-1$
		context = context.replaceAll("-", "_"); //$NON-NLS-1$ //$NON-NLS-2$

		return String.format(KV_TABLE_NAME_LQE_SELECTIONS, context);
	}

	/**
	 * Store id with the fixed name "lqe.selections"; it is passed to KeyValueStore along with the
	 * legacy table name.
	 */
	private class LegacySelectionsStoreId extends AbstractStoreId {
		private static final String NAME = "lqe.selections"; //$NON-NLS-1$

		/**
		 * Create a new LegacySelectionsStoreId
		 */
		LegacySelectionsStoreId() {
			super(NAME);
		}
	}


	/**
	 * Decoded form of one legacy value: an etag plus the set of selected resource URIs.
	 */
	private static class LegacySelections {
		private final String etag;
		private final Set<String> selected;

		public static LegacySelections create(byte[] serialized) throws IOException {
			String etag;
			Set<String> selected;

			try (ByteArrayInputStream bais = new ByteArrayInputStream(serialized);
					GZIPInputStream gzipis = new GZIPInputStream(bais);
					ObjectInputStream ois = new ObjectInputStream(gzipis)
			){
				// Stream layout is an int count, a UTF etag, then that many UTF strings. A count
				// of 2 with two equal strings yields a one-element set, and a negative count makes
				// the HashSet constructor throw IllegalArgumentException.
				final int size = ois.readInt();
				etag = ois.readUTF();
				selected = new HashSet<String>(size);

				for (int i = 0; i < size; i++) {
					selected.add(ois.readUTF());
				}
			}

			// The streams are closed by try-with-resources before this line, so a truncated stream
			// fails with an IOException rather than returning partial data.
			return new LegacySelections(etag, selected);
		}


		public LegacySelections(String etag, Set<String> selected) {
			this.etag = etag;
			this.selected = selected;
		}


		public Set<String> getSelected() {
			return selected;
		}


		public String getEtag() {
			return etag;
		}
	}

	/**
	 * Builds one resource at the key's URL typed as CONFIG_SELECTIONS_RESOURCE. It gets an etag
	 * property only when the etag is non-null, and one selects property pointing to a new resource
	 * for each selected URI.
	 */
	private static Model getModel(LegacySelectionsKey key, LegacySelections selections) {
		Model model = ModelFactory.createDefaultModel();
		Resource resource = model.createResource(key.getUrl(), DatasetConstants.CONFIG_SELECTIONS_RESOURCE);

		if (selections.getEtag() != null) {
			resource.addProperty(DatasetConstants.TRS_ETAG_PROPERTY, selections.getEtag());
		}

		for (String selected : selections.getSelected()) {
			resource.addProperty(DatasetConstants.CONFIG_SELECTS_PROPERTY, model.createResource(selected));
		}

		return model;
	}

	/**
	 * toString encodes the type "selections" and a single "url" parameter through
	 * StorageKeyFactory, and fromKey reads that parameter back, so the two are inverses for keys
	 * built this way.
	 */
	public static class LegacySelectionsKey {

		private final static String TYPE = "selections"; //$NON-NLS-1$

		private final String url;

		public LegacySelectionsKey(final String url) {
			if (url == null) {
				throw new IllegalArgumentException("nodeId can not be null"); //$NON-NLS-1$
			}

			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		@Override
		public String toString() {
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("url", url);
			return StorageKeyFactory.createStorageKey(TYPE, params);
		}

		public static LegacySelectionsKey fromKey(final String key) {
			if (key == null) {
				throw new IllegalArgumentException("key cannot be null"); //$NON-NLS-1$
			}

			return new LegacySelectionsKey(StorageKeyFactory.getParamFromKey(key, "url"));
		}

		/**
		 * Hash and equality depend on the url alone, consistent with each other.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((url == null) ? 0 : url.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LegacySelectionsKey other = (LegacySelectionsKey) obj;
			if (url == null) {
				if (other.url != null)
					return false;
			} else if (!url.equals(other.url))
				return false;
			return true;
		}
	}
}
