/*
 * Gives code outside this package its store ids, because the id constructors shown here are
 * package-private. Each constant is the one shared instance for its kind of store, and stores and
 * their readers are looked up by it.
 */
package com.ibm.team.integration.lqe.lib.kvstore.id;

/**
 * One shared instance per store id type, created when the class loads.
 */
public class StoreIdFactory {

	/**
	 * Each id carries the fixed name its constructor passes to AbstractStoreId. For example,
	 * AcSync names "lqe.acsynctaskstate" and Cache names "lqe.cache".
	 */
	public final static AcsyncTaskStateStoreId AcSync = new AcsyncTaskStateStoreId();
	public final static CacheStoreId Cache = new CacheStoreId();
	public final static ConfigStoreId Config = new ConfigStoreId();
	public final static MetricsStoreId Metrics = new MetricsStoreId();
	public final static QueueStoreId Queue = new QueueStoreId();
	public final static SelectionsStoreId Selections = new SelectionsStoreId();
	public final static StateStoreId State = new StateStoreId();
	public final static StateErrorStoreId StateError = new StateErrorStoreId();
	public final static TempStoreId Temp = new TempStoreId();
	public final static UserPrefsStoreId UserPrefs = new UserPrefsStoreId();
	public final static VocabStoreId Vocab = new VocabStoreId();

}
