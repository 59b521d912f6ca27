/*
 * Prepares the database tables behind a group of key-value stores, builds the stores over one data
 * source, wraps some of them in buffered readers, and later shuts those readers down.
 * createReaders expects the map that createStores returns. Both maps are keyed by store id, so a
 * reader can be fetched with the same id as the store it wraps. ensureTables creates the tables
 * the stores are built over, from the same TableNames. Shutting down the stores themselves is left
 * to the caller.
 */
package com.ibm.team.jis.lqe.util;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreTable;
import com.ibm.team.integration.lqe.lib.kvstore.id.AcsyncTaskStateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.CacheStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateErrorStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.kvstore.reader.KVStoreBufferedReader;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.props.ConfigPropertyFactory;
import com.ibm.team.jis.lqe.config.props.TableNames;
import com.ibm.team.jis.lqe.dataset.tdb.config.rdb.RDBConfigDataTables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * Utilities for creating KeyValueStore and tables required for them to function
 */
public final class KVFactory
{

	/**
	 * Every member is static, so the class is used only through its static methods.
	 */
	private KVFactory()
	{
		// prevent instantiation
	}
	
    /**
     * Takes a TableNames object and ensures the required tables exist.
     * 
     * @param ds - the data source (non null)
     * @param tableNames - table descriptions (non null)
     * @return true if KV tables were created, false if they already existed
     * @throws Exception
     */
    public static boolean ensureTables(final DataSource ds, final TableNames tableNames) throws Exception
    {
        // Only the config table's createIfMissing result becomes the return value. The results for
        // the metrics, vocab, selection and error tables are discarded, so true means the config
        // table was new, whatever happened to the others.
        final boolean createKVTables = 
        	KeyValueStoreTable.createIfMissing(ds, tableNames.getConfigTable());
        KeyValueStoreTable.createIfMissing(ds, tableNames.getMetricsTable());
        KeyValueStoreTable.createIfMissing(ds, tableNames.getVocabTable());
        // The configuration selection tables are built through RDBConfigDataTables rather than
        // KeyValueStoreTable, and this call takes the data source as its last argument. An
        // exception from any step propagates, and the tables after it are not attempted.
        RDBConfigDataTables.createIfMissing(tableNames.getConfigSelectionsTable(), tableNames.getConfigSelectsTable(), ds);
        KeyValueStoreTable.createIfMissing(ds, tableNames.getErrorsTable());
        return createKVTables;
    }

    /**
     * Takes a TableNames object, and constructs and returns all of the KV Stores backed by the
     * tables defined by the table names.
     * Note that the user still needs to handle shutting the stores down when they are done with
     * them.
     * 
     * @param ds - the data source (non null)
     * @param tableNames - table descriptions (non null)
     * @return map of stores by Id.
     */
    public static Map<IKeyValueStoreId, IKeyValueStore<? extends IKeyValueStoreId>> createStores(

    final DataSource ds, final TableNames tableNames)
    {
        // Unlike ensureTables, this method checks its arguments and fails fast with
        // IllegalArgumentException on null.
        if (ds == null)
            throw new IllegalArgumentException("data source must not be null");
        if (tableNames == null)
            throw new IllegalArgumentException("tableNames must not be null");
        
        // ConcurrentHashMap rejects null keys and values, so a store whose getStoreId returned
        // null would make put throw NullPointerException. It also lets the returned map be shared
        // across threads.
        final Map<IKeyValueStoreId, IKeyValueStore<? extends IKeyValueStoreId>> kvStores = new ConcurrentHashMap<>();

        // Six stores (Temp, UserPrefs, Config, State, Cache, AcSync) are built over the same
        // config table and differ only in the StoreIdFactory id they are given. StateError,
        // Metrics and Vocab each get their own table.
        final IKeyValueStore<TempStoreId> tempKVStore = new KeyValueStore<>(
        	ds, tableNames.getConfigTable(), StoreIdFactory.Temp);
        final IKeyValueStore<UserPrefsStoreId> userPrefKVStore = new KeyValueStore<>(
        	ds, tableNames.getConfigTable(), StoreIdFactory.UserPrefs);
        final IKeyValueStore<ConfigStoreId> configKVStore = new KeyValueStore<>(
        	ds, tableNames.getConfigTable(), StoreIdFactory.Config);
        final IKeyValueStore<StateStoreId> stateKVStore = new KeyValueStore<>(
        	ds, tableNames.getConfigTable(), StoreIdFactory.State);
        final IKeyValueStore<StateErrorStoreId> stateErrorsKVStore = new KeyValueStore<>(
        	ds, tableNames.getErrorsTable(), StoreIdFactory.StateError);
        final IKeyValueStore<CacheStoreId> cacheKVStore = new KeyValueStore<>(
        	ds, tableNames.getConfigTable(), StoreIdFactory.Cache);
        final IKeyValueStore<AcsyncTaskStateStoreId> syncKVStore = new KeyValueStore<>(
        		ds, tableNames.getConfigTable(), StoreIdFactory.AcSync);
        final IKeyValueStore<MetricsStoreId> metricsKVStore = new KeyValueStore<>(
            ds, tableNames.getMetricsTable(), StoreIdFactory.Metrics);
        final IKeyValueStore<VocabStoreId> vocabKVStore = new KeyValueStore<>(
            ds, tableNames.getVocabTable(), StoreIdFactory.Vocab);

        // Each store is keyed by the id it reports, while createReaders looks stores up by the
        // StoreIdFactory constants, so the reported id must equal the constant passed at
        // construction for those lookups to succeed. Nine distinct ids give nine entries; if two
        // ids were equal, the later put would replace the earlier store.
        kvStores.put(tempKVStore.getStoreId(), tempKVStore);
        kvStores.put(userPrefKVStore.getStoreId(), userPrefKVStore);
        kvStores.put(configKVStore.getStoreId(), configKVStore);
        kvStores.put(stateKVStore.getStoreId(), stateKVStore);
        kvStores.put(stateErrorsKVStore.getStoreId(), stateErrorsKVStore);
        kvStores.put(cacheKVStore.getStoreId(), cacheKVStore);
        kvStores.put(metricsKVStore.getStoreId(), metricsKVStore);
        kvStores.put(vocabKVStore.getStoreId(), vocabKVStore);
        kvStores.put(syncKVStore.getStoreId(), syncKVStore);
        
        return kvStores;
    }

    /**
     * Create all the kv store readers listed below
     * @param kvStores requires stores for User Prefs, Vocab, Config, Cache, State and Temp
     * @return map of readers by Id.
     */
    public static Map<IKeyValueStoreId, IKVStoreReader<? extends IKeyValueStoreId>> createReaders(

        final Map<IKeyValueStoreId, IKeyValueStore<? extends IKeyValueStoreId>> kvStores)
    {
        // An empty map is rejected, but a non-empty map that lacks one of the six needed ids is
        // not; the missing store then comes back as null from get.
        if(kvStores == null || kvStores.isEmpty()) {
            throw new IllegalArgumentException("kvStores must not be null or empty");
        }

        // Stores:
        @SuppressWarnings("unchecked")
        final IKeyValueStore<TempStoreId> tempKVStore = (IKeyValueStore<TempStoreId>)kvStores.get(StoreIdFactory.Temp);

        @SuppressWarnings("unchecked")
        final IKeyValueStore<UserPrefsStoreId> userPrefKVStore = (IKeyValueStore<UserPrefsStoreId>)kvStores.get(StoreIdFactory.UserPrefs);

        @SuppressWarnings("unchecked")
        final IKeyValueStore<ConfigStoreId> configKVStore = (IKeyValueStore<ConfigStoreId>)kvStores.get(StoreIdFactory.Config);

        @SuppressWarnings("unchecked")
        final IKeyValueStore<StateStoreId> stateKVStore = (IKeyValueStore<StateStoreId>)kvStores.get(StoreIdFactory.State);

        @SuppressWarnings("unchecked")
        final IKeyValueStore<CacheStoreId> cacheKVStore = (IKeyValueStore<CacheStoreId>)kvStores.get(StoreIdFactory.Cache);

        @SuppressWarnings("unchecked")
        final IKeyValueStore<VocabStoreId> vocabKVStore = (IKeyValueStore<VocabStoreId>)kvStores.get(StoreIdFactory.Vocab);

        // Readers
        final Map<IKeyValueStoreId, IKVStoreReader<? extends IKeyValueStoreId>> readers = new ConcurrentHashMap<>();

        // Each reader's refresh rate is the default value of its configuration property, not a
        // value configured at run time, cast to Integer, so a default of another type throws
        // ClassCastException. UserPrefs, Config, Vocab, Cache, State and Temp get readers; the
        // Metrics, StateError and AcSync stores get none.
        final IKVStoreReader<UserPrefsStoreId> userPrefReader = new KVStoreBufferedReader<UserPrefsStoreId>(userPrefKVStore,
            (Integer)ConfigPropertyFactory.FACTORY.getProperty(IAppConfig.LQE_KVREADER_USERPREFS_REFRESH_RATE).getDefaultValue());
        // Reader keys mirror the store keys. If the store was missing from the input map,
        // userPrefKVStore is null, and this getStoreId call throws NullPointerException unless the
        // reader constructor has already failed.
        readers.put(userPrefKVStore.getStoreId(), userPrefReader);

        final IKVStoreReader<ConfigStoreId> lqeConfigReader = new KVStoreBufferedReader<ConfigStoreId>(configKVStore,
            (Integer)ConfigPropertyFactory.FACTORY.getProperty(IAppConfig.LQE_KVREADER_REFRESH_RATE).getDefaultValue());
        readers.put(configKVStore.getStoreId(), lqeConfigReader);

        final IKVStoreReader<VocabStoreId> vocabReader = new KVStoreBufferedReader<VocabStoreId>(vocabKVStore,
            (Integer)ConfigPropertyFactory.FACTORY.getProperty(IAppConfig.LQE_KVREADER_VOCAB_REFRESH_RATE).getDefaultValue());
        readers.put(vocabKVStore.getStoreId(), vocabReader);

        final IKVStoreReader<CacheStoreId> lqeCacheReader = new KVStoreBufferedReader<CacheStoreId>(cacheKVStore,
            (Integer)ConfigPropertyFactory.FACTORY.getProperty(IAppConfig.LQE_KVREADER_CACHE_REFRESH_RATE).getDefaultValue());
        readers.put(cacheKVStore.getStoreId(), lqeCacheReader);

        final IKVStoreReader<StateStoreId> stateReader = new KVStoreBufferedReader<StateStoreId>(stateKVStore,
            (Integer)ConfigPropertyFactory.FACTORY.getProperty(IAppConfig.LQE_KVREADER_STATE_REFRESH_RATE).getDefaultValue());
        readers.put(stateKVStore.getStoreId(), stateReader);

        final IKVStoreReader<TempStoreId> tempReader = new KVStoreBufferedReader<TempStoreId>(tempKVStore,
            (Integer)ConfigPropertyFactory.FACTORY.getProperty(IAppConfig.LQE_KVREADER_TEMP_REFRESH_RATE).getDefaultValue());
        readers.put(tempKVStore.getStoreId(), tempReader);

        return readers;
    }

    /**
     * Shuts down all KV Store readers
     * 
     * @param readers (non null)
     */
    public static void shutdownReaders(final Map<IKeyValueStoreId, IKVStoreReader<? extends IKeyValueStoreId>> readers)
    {
        // Only the readers are shut down; the stores they wrap stay open and remain the caller's
        // responsibility.
        if (readers == null)
            throw new IllegalArgumentException("readers must not be null");
        if (readers != null)
        {
            // Readers are shut down in the map's iteration order. If one shutdown throws, the loop
            // stops and the remaining readers are left running.
            for (IKVStoreReader<?> reader : readers.values())
                reader.shutdown();
        }
    }

}
