/*
 * Reworks the stored data partition and TRS configuration so a shapes partition sits beside the
 * default one, then recovers vocabularies. When the accessor is not a link index provider, every
 * data partition config is read from the config key-value store into a map keyed by partition
 * name. The "default" entry is rewritten, and the "shapes" entry is rewritten or created. Next,
 * each stored TRS config takes its title and type from the matching discovered provider. Partition
 * failures leave the method as unchecked exceptions, while TRS and vocabulary failures are only
 * logged, and one work unit is reported at the end.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import com.hp.hpl.jena.update.UpdateException;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.props.TableNames;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.TRSProvider;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler;
import com.ibm.team.jis.lqe.maintenance.upgrade.UpgradeException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.DataPartitionUtil;
import com.ibm.team.jis.lqe.vocab.VocabularyUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * ShapeSupportHandler - Upgrade handler to modify default DP and create shape
 * partition
 * 
 */

public class ShapeSupportHandler implements IUpgradeHandler {

	/**
	 * logger - placeholder for the Log
	 */
	private static final Log logger = LogFactory.getLog(ShapeSupportHandler.class.getName());

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#getTotalWorkUnits()
	 */
	@Override
	public int getTotalWorkUnits() {
		// One work unit, matching the single monitor.worked() call at the very end of doUpgrade.
		return 1;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeHandler#doUpgrade(java.util.Properties, com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor, com.ibm.team.integration.lqe.lib.utils.task.IMonitor)
	 */
	@Override
	public void doUpgrade(Properties upgradeProperties, IUpgradeAccessor provider, IMonitor monitor) throws UpgradeException {
		DataSource dataSource = provider.getJDBCDataSource();
		TableNames tableNames = provider.getTableNames();

		// Both the partition step and the TRS step read and write through this one store over the
		// config table, so they share its connection source.
		IKeyValueStore<ConfigStoreId> lqeConfigStore = new KeyValueStore<ConfigStoreId>(dataSource,
				tableNames.getConfigTable(), StoreIdFactory.Config);

		// update TRS information
		if (!provider.isLinkIndexProvider()) {
			//----------------------------------------
			//  Update the configuration of DPs
			//----------------------------------------
			// update default partition.  Update Shape partition (or create if it doesn't exist)
			try {
				monitor.setMessage(Messages.getServerString("ShapeSupportHandler.messageUpdatingPartitions"));
				// Building the key with "%" as the name gives a wildcard pattern, so find returns
				// every stored data partition config.
				List<KeyValuePair> dataPartitionConfigKvps = lqeConfigStore.find(new DataPartitionConfigKey("%").toString(), null, null);
				Map<String, DataPartitionConfig> dataPartitionConfigs = new HashMap<String, DataPartitionConfig>();
				for (KeyValuePair kvp : dataPartitionConfigKvps) {
					DataPartitionConfig dataPartitionConfig = new DataPartitionConfig(kvp.value);
					// The map is keyed by each config's own name, not its store key; two entries
					// with the same name leave only the later one.
					dataPartitionConfigs.put(dataPartitionConfig.getName(), dataPartitionConfig);
				}
				
				// Progress is reported as 0, 1 and 2 of 2, one step for the default partition and
				// one for the shapes partition.
				monitor.setMessage(MessageFormat.format(Messages.getServerString("ShapeSupportHandler.messageUpdatingPartitionsProcessed"), new Object[] { 0, 2 }));
				DataPartitionConfig defaultConfig = dataPartitionConfigs.get("default");
				// modify existing default data partition
				if (defaultConfig != null) {
					defaultConfig.setAskFilter(null);
					defaultConfig.setConstructTransformer(DatasetConstants.DEFAULT_PARTITION_CONSTRUCTOR);
					// The default partition copies the source graph, while the shapes partition
					// below is set not to.
					defaultConfig.setCopySourceGraph(true);
					
					try {
						// forceSet writes under the fixed DEFAULT_KEY, overwriting whatever value
						// is stored there.
						lqeConfigStore.forceSet(DataPartitionConfigKey.DEFAULT_KEY.toString(),
								defaultConfig.toBytes());
					} catch (KeyValueStoreException e) {
						// UpdateException is unchecked, since doUpgrade declares only
						// UpgradeException. It also escapes the outer catch below, so it ends the
						// upgrade before the TRS and vocabulary steps.
						throw new UpdateException(Messages.getServerString("ShapeSupportHandler.errorUpdatingDefaultPartition"), e);
					} catch (JSONException e) {
						throw new UpdateException(Messages.getServerString("ShapeSupportHandler.errorUpdatingDefaultPartition"), e);
					}
				}
				
				monitor.setMessage(MessageFormat.format(Messages.getServerString("ShapeSupportHandler.messageUpdatingPartitionsProcessed"), new Object[] { 1, 2 }));
				DataPartitionConfig shapesConfig = dataPartitionConfigs.get("shapes");
				// An absent shapes partition is built from scratch by DataPartitionUtil; an
				// existing one is reset in place with the settings below.
				if(shapesConfig==null){
					// Add Shape DP
					try {
						DataPartitionUtil.createShapePartition(lqeConfigStore);
					} catch (KeyValueStoreException e) {
						throw new UpdateException(Messages.getServerString("ShapeSupportHandler.errorCreatingShapePartition"), e);
					} catch (KeyAlreadyExistsException e) {
						throw new UpdateException(Messages.getServerString("ShapeSupportHandler.errorCreatingShapePartition"), e);
					} catch (JSONException e) {
						throw new UpdateException(Messages.getServerString("ShapeSupportHandler.errorCreatingShapePartition"), e);
					}
				}else{
					shapesConfig.setAskFilter(null);
					shapesConfig.setConstructTransformer(DatasetConstants.SHAPE_PARTITION_CONSTRUCTOR);
					// Same reset as the default partition except copySourceGraph is false and the
					// shape constructor is used.
					shapesConfig.setCopySourceGraph(false);
					
					try {
						// Written under the fixed SHAPE_KEY, overwriting the stored entry.
						lqeConfigStore.forceSet(DataPartitionConfigKey.SHAPE_KEY.toString(),
								shapesConfig.toBytes());
					} catch (KeyValueStoreException e) {
						throw new UpdateException(Messages.getServerString("ShapeSupportHandler.errorUpdatingShapePartition"), e);
					} catch (JSONException e) {
						throw new UpdateException(Messages.getServerString("ShapeSupportHandler.errorUpdatingShapePartition"), e);
					}
					
				}
				monitor.setMessage(MessageFormat.format(Messages.getServerString("ShapeSupportHandler.messageUpdatingPartitionsProcessed"), new Object[] { 2, 2 }));

				
			} catch (KeyValueStoreException e) {
				// Failures from reading or parsing the partition configs land here and also end
				// the whole upgrade, so one unreadable config stops every later step.
				throw new UpdateException(Messages.getServerString("ShapeSupportHandler.errorUpdatingPartitions"), e);
			} catch (JSONException e) {
				throw new UpdateException(Messages.getServerString("ShapeSupportHandler.errorUpdatingPartitions"), e);
			}
			
			
			try {
				//----------------------------------------
				//  Update TRS metadata
				//----------------------------------------
				monitor.setMessage(Messages.getServerString("ShapeSupportHandler.messageUpdatingTrsMetadata"));
				IDiscoveryHelper dh = provider.getDiscoveryHelper();
				// Without a discovery helper the TRS step is skipped with a warning and the
				// upgrade goes on.
				if (dh != null) {
					// The "%" wildcard makes this find return every stored TRS config.
					List<KeyValuePair> kvps = lqeConfigStore.find(new TrsConfigKey("%").toString(), null, null);
					// Providers are keyed by TRS URL, which is matched against each stored
					// config's URL below.
					Map<String, TRSProvider> providers = dh.getTrackedResourceSetProviders();

					// update TRS metadata
					int processed = 0;
					// The count advances after every entry, whether it was updated, skipped or
					// failed: with 3 configs the messages read 0/3, 1/3, 2/3, 3/3.
					monitor.setMessage(MessageFormat.format(Messages.getServerString("ShapeSupportHandler.messageUpdatingTrsMetadataProcessed"), new Object[] { 0, kvps.size() }));
					for (KeyValuePair kvp : kvps) {
						// Each entry has its own try, so a bad entry is logged and the loop moves
						// on to the next.
						try {
							TrsConfig trs = new TrsConfig(kvp.value);
							TRSProvider trsProvider = providers.get(trs.getUrl());
							// Configs whose URL matches no discovered provider are left unchanged.
							if (trsProvider != null) {
								trs.setTitle(trsProvider.getOriginalTitle());
								trs.setType(trsProvider.getOriginalType());

								// The entry is rewritten under a key rebuilt from the config's
								// URL.
								lqeConfigStore.forceSet(new TrsConfigKey(trs.getUrl()).toString(), trs.toBytes());
							}
						} catch (JSONException e) {
							logger.warn(Messages.getServerString("ShapeSupportHandler.errorUpdatingDataSource"), e);	//$NON-NLS-1$
						} catch (KeyValueStoreException e) {
							logger.warn(Messages.getServerString("ShapeSupportHandler.errorUpdatingDataSource"), e);	//$NON-NLS-1$
						}
						monitor.setMessage(MessageFormat.format(Messages.getServerString("ShapeSupportHandler.messageUpdatingTrsMetadataProcessed"), new Object[] { ++processed, kvps.size() }));
					}
				} else {
					// This should never happen but log an error just in case.
					logger.warn(Messages.getServerString("ShapeSupportHandler.errorMissingDiscoveryHelper"));
				}
			} catch (KeyValueStoreException e) {
				// A failure of the find or of fetching providers abandons the rest of the TRS step
				// with a warning; vocabulary recovery still runs.
				logger.warn(Messages.getServerString("ShapeSupportHandler.errorUpdatingTrsMetadata"), e);
			} catch (IOException e) {
				logger.warn(Messages.getServerString("ShapeSupportHandler.errorUpdatingTrsMetadata"), e);
			}
		}

		//----------------------------------------
		//  Recover vocabularies
		//----------------------------------------
		try{
			// Vocabulary recovery runs for every provider, including link index providers.
			monitor.setMessage(Messages.getServerString("ShapeSupportHandler.messageRecoveringVocabularies"));
			IKVStoreReader<VocabStoreId> lqeVocabReader = provider.findReader(StoreIdFactory.Vocab);
			VocabularyUtil.recoverVocabularies(lqeVocabReader);
		} catch (Exception e){
			// Any exception during recovery is logged and swallowed, so it never fails the
			// upgrade.
			logger.warn(Messages.getServerString("ShapeSupportHandler.errorRecoveringVocabularies"), e);
		}
		
		
		
		//----------------------------------------
		//  Done
		//----------------------------------------
		monitor.worked();
	}
	
}
