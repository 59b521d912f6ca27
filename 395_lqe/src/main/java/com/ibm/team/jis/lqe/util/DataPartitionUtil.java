/*
 * Helpers for data partition configuration and dataset metrics. One stores a default partition
 * record in the config store. Another returns a copy of a partition config whose index and
 * text-index locations are canonical paths, resolved against an app data directory. The last two
 * build JMX names for dataset metrics beans and return proxies for the registered beans, keyed by
 * each bean's name property.
 */
package com.ibm.team.jis.lqe.util;

import com.ibm.team.integration.lqe.lib.dataset.DatasetMetricsMXBean;
import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.wink.json4j.JSONException;

public class DataPartitionUtil {

	public static void createDefaultPartition(IKeyValueStore<ConfigStoreId> lqeConfigStore)
			throws KeyValueStoreException, KeyAlreadyExistsException, JSONException{
		DataPartitionConfig dataPartitionConfig = new DataPartitionConfig(DataPartitionConfigKey.DEFAULT_KEY.getName(),"indexTdb",
				"textIndex", null, null, true);
		// Any KeyValueStoreException or KeyAlreadyExistsException from the store's add call goes
		// straight to the caller.
		lqeConfigStore.add(DataPartitionConfigKey.DEFAULT_KEY.toString(), dataPartitionConfig.toBytes());
	}

	public static IDataPartitionConfig normalizeDataPartitionConfig(File appDataDir, IDataPartitionConfig dpconfig)
			throws IOException {
		// Only the two locations are rewritten; name, ask filter, construct transformer and the
		// vocabulary flag are copied unchanged.
		return new DataPartitionConfig(dpconfig.getName(), normalizeDir(appDataDir, dpconfig.getTdbLocation()),
				normalizeDir(appDataDir, dpconfig.getTextIndexLocation()), dpconfig.getAskFilter(),
				dpconfig.getConstructTransformer(), dpconfig.includeVocabularies());
	}

	private static String normalizeDir(File appDataDir, String fileLoc)
			throws IOException {
		// A missing location stays null instead of resolving to appDataDir itself.
		if (fileLoc == null) {
			return null;
		}
		File dir = new File(fileLoc);
		// Absolute paths ignore appDataDir; a relative "indexTdb" under "/data" becomes
		// "/data/indexTdb", with ".." segments resolved.
		if (dir.isAbsolute()) {
			return dir.getCanonicalPath();
		}
		return new File(appDataDir, fileLoc).getCanonicalPath();
	}

	public static ObjectName getDatasetMBeanName(String datasetName) {
		return ObjectNameFactory.createObjectName("DatasetMetrics", datasetName);
	}

	public static Map<String, DatasetMetricsMXBean> getDatasetMetricsMXBeans(MBeanServer mbs) {
		Map<String, DatasetMetricsMXBean> mbeans = new HashMap<String, DatasetMetricsMXBean>();
		// Passing "*" as the dataset name makes a pattern, so the query can match beans for every
		// dataset.
		ObjectName any = getDatasetMBeanName("*");
		final Set<ObjectInstance> beanSet = mbs.queryMBeans(any, null);
		for (ObjectInstance instance : beanSet) {
			// The map key is the bean name's "name" property, and a repeated key keeps the last
			// proxy.
			mbeans.put(instance.getObjectName().getKeyProperty("name"),
					JMX.newMXBeanProxy(mbs, instance.getObjectName(), DatasetMetricsMXBean.class)
					);
		}
		return mbeans;
	}
}
