/*
 * Stores the configurations of the default and shape data partitions in the config store, rebuilds
 * a partition config with its storage paths resolved against the application data directory, and
 * gathers dataset metrics MXBean proxies from an MBean server. The metrics map is ordered by
 * dataset name, with the default partition placed after all others.
 */
package com.ibm.team.jis.lqe.util;

import com.ibm.team.integration.lqe.lib.dataset.DatasetMetricsMXBean;
import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.wink.json4j.JSONException;

public class DataPartitionUtil {
	/**
	 * the default partition always comes last.
	 */
	private final static class DatasetMBeanNameComparator implements Comparator<String> {

		/**
		 * Name of the default partition, compared against each MBean's name key property.
		 */
		private final static String dName = DataPartitionConfigKey.DEFAULT_KEY.getName();
		
		@Override
		public int compare(String left, String right) {
			// Two default names compare equal, so the TreeMap keeps a single entry for that key.
			if(left.equals(dName) && right.equals(dName))
				return 0;
			// The default name sorts after any other, e.g. compare("alpha", default) returns -1
			// and "alpha" comes first.
			if(left.equals(dName))
				return 1;
			if(right.equals(dName))
				return -1;
			// Names other than the default keep natural String order.
			return left.compareTo(right);
			
		}
		
	}

	public static void createDefaultPartition(IKeyValueStore<ConfigStoreId> lqeConfigStore, boolean isLinkIndexProvider) throws KeyValueStoreException, KeyAlreadyExistsException, JSONException  {
		// For a link index provider the construct transformer is null and copySourceGraph is
		// false; otherwise the default partition constructor is used and the source graph is
		// copied.
		DataPartitionConfig dataPartitionConfig = new DataPartitionConfig(DataPartitionConfigKey.DEFAULT_KEY.getName(),
				"indexTdb", "textIndex", null, isLinkIndexProvider?null : DatasetConstants.DEFAULT_PARTITION_CONSTRUCTOR , true, !isLinkIndexProvider); //$NON-NLS-1$ //$NON-NLS-2$
		// The config is stored as bytes under the key's string form, so a partition that already
		// exists may surface as KeyAlreadyExistsException.
		lqeConfigStore.add(DataPartitionConfigKey.DEFAULT_KEY.toString(), dataPartitionConfig.toBytes());
	}

	public static void createShapePartition(IKeyValueStore<ConfigStoreId> lqeConfigStore) throws KeyValueStoreException, KeyAlreadyExistsException, JSONException  {
		DataPartitionConfig dataPartitionConfig = new DataPartitionConfig(DataPartitionConfigKey.SHAPE_KEY.getName(),
				"shapeTdb", "shapeText", null, DatasetConstants.SHAPE_PARTITION_CONSTRUCTOR , true, false); //$NON-NLS-1$ //$NON-NLS-2$
		lqeConfigStore.add(DataPartitionConfigKey.SHAPE_KEY.toString(), dataPartitionConfig.toBytes());
	}

	/**
	 * Returns a new config; only the TDB and text index locations change, e.g. "indexTdb" becomes
	 * the canonical path of appDataDir/indexTdb.
	 */
	public static IDataPartitionConfig normalizeDataPartitionConfig(File appDataDir, IDataPartitionConfig dpconfig) throws IOException {
		return new DataPartitionConfig(dpconfig.getName(), normalizeDir(appDataDir, dpconfig.getTdbLocation()), 
				normalizeDir(appDataDir, dpconfig.getTextIndexLocation()), dpconfig.getAskFilter(), dpconfig.getConstructTransformer(), dpconfig.includeVocabularies(), dpconfig.copySourceGraph());

	}
	
	private static String normalizeDir(File appDataDir, String fileLoc) throws IOException {
		// A missing location stays null rather than resolving to appDataDir itself.
		if(fileLoc == null)
			return null;
		File dir = new File(fileLoc);
		// Absolute paths are only canonicalized and ignore appDataDir.
		if(dir.isAbsolute())
			return dir.getCanonicalPath();
		return new File(appDataDir, fileLoc).getCanonicalPath();
	}
	
	public static ObjectName getDatasetMBeanName(String datasetName) {
		return ObjectNameFactory.createObjectName("DatasetMetrics", datasetName);
	}

	public static Map<String, DatasetMetricsMXBean> getDatasetMetricsMXBeans(MBeanServer mbs) {
		Map<String, DatasetMetricsMXBean> mbeans = new TreeMap<String, DatasetMetricsMXBean>(new DatasetMBeanNameComparator());
	
		// The "*" name pattern matches dataset metrics MBeans of any dataset name.
		for (ObjectInstance instance : mbs.queryMBeans(getDatasetMBeanName("*"), null)) {
			mbeans.put(instance.getObjectName().getKeyProperty("name"), JMX.newMXBeanProxy(mbs, instance.getObjectName(), DatasetMetricsMXBean.class)); //$NON-NLS-1$ 
		}

		return mbeans;
	}
}
