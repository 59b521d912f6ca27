package com.ibm.team.jis.lqe.compaction;

import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
import com.ibm.team.jis.lqe.health.metrics.IHealthMetricsKV;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.DataPartitionUtil;
import com.ibm.team.jis.lqe.util.NodeUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Static helpers for compaction: reading per-node config and state from the config store, building
 * the LQELoader child process, cleaning up after an interrupted run at startup, and removing the
 * replaced index TDB.
 */
public final class CompactionUtils {
	
	public static final Log logger = LogFactory.getLog(CompactionUtils.class);
	
	
	/**
	 * Create a compaction config object for the specific store and node id
	 *
	 * @param lqeConfigStore
	 *                  reference to the config KV store
	 * @param nodeId
	 *                  The node ID for which to retrieve the compaction configuration
	 * @return A compaction config object with the compaction config for the node
	 *         if no config is found the default config will be returned
	 */
	public static ICompactionConfig getConfig(IKeyValueStore<ConfigStoreId> lqeConfigStore, String nodeId) throws IOException {
		if(lqeConfigStore == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		// A missing key leaves kvp null, which selects DEFAULT_CONFIG. Stored JSON that cannot be
		// parsed surfaces as an IOException rather than a default.
		KeyValuePair kvp = null;
		try {
			kvp = lqeConfigStore.get(new CompactionConfigKey(nodeId).toString());
		} catch (KeyNotFoundException e) {
			// Do nothing, no config found
		}
		try {
			return kvp == null ? CompactionConfig.DEFAULT_CONFIG : new CompactionConfig(kvp.value);
		} catch (JSONException e) {
			throw new IOException("An internal error occured while deserializing metadata.", e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Create a compaction state object for the specific store and node id
	 *
	 * @param lqeConfigStore
	 *                  reference to the config KV store
	 * @param nodeId
	 *                  The node ID for which to retrieve the compaction state
	 * @return The instance of {@link ICompactionState} with the compaction state
	 *         of the specific node or the default state object
	 *         if no compaction state for the node is found in the store.
	 */
	public static ICompactionState getState(IKeyValueStore<ConfigStoreId> lqeConfigStore, String nodeId) throws IOException {
		if(lqeConfigStore == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		// As with getConfig, a missing key yields the shared DEFAULT_STATE instance.
		KeyValuePair kvp = null;
		try {
			kvp = lqeConfigStore.get(new CompactionStateKey(nodeId).toString());
		} catch (KeyNotFoundException e) {
			// Do nothing, no state found
		}
		try {
			return kvp == null ? CompactionState.DEFAULT_STATE : new CompactionState(kvp.value);
		} catch (JSONException e) {
			throw new IOException("An internal error occured while deserializing metadata.", e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Create a Map containing the compaction configs for all compactable nodes in this LQE app
	 *
	 * @param reader
	 *                  the compaction config Kv store reader for the main Config Store
	 * @return A map with the node IDs as the key and the compaction config as the value
	 */
	public static Map<String, ICompactionConfig> getAllConfigs(IKeyValueStore<ConfigStoreId> reader) throws IOException {
		if(reader == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		Set<String> nodes;
		try {
			// retrieve the nodes from the config store
			nodes = NodeUtil.getNodesFromStorage(reader).keySet();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	
		// retrieve the compaction configs in the compaction KV store
		// This is to find the configs of the nodes which have custom configs
		List<KeyValuePair> kvps = reader.find(new CompactionConfigKey("%").toString(), null, null); //$NON-NLS-1$
		// Every stored config is kept, even for a node id absent from the node set. One
		// unparseable entry fails the whole call.
		Map<String, ICompactionConfig> compactionConfigs = new HashMap<>();
		for (final KeyValuePair kvp : kvps) {
			try {
				compactionConfigs.put(CompactionConfigKey.fromKey(kvp.key).getNodeId(), new CompactionConfig(kvp.value));
			} catch (JSONException e) {
				throw new IOException("An internal error occured while deserializing metadata.", e); //$NON-NLS-1$
			}
		}
	
		// Fill in the default Compaction configs for all other nodes
		for (String nodeId : nodes) {
			if (!compactionConfigs.containsKey(nodeId)) {
				compactionConfigs.put(nodeId, CompactionConfig.DEFAULT_CONFIG);
			}
		}
		return compactionConfigs;
	}
	
	/**
	 * Get a map of all states for nodes in this LQE app
	 *
	 * @param lqeConfigStore
	 *                  The compaction state KV store for the main Config Store
	 * @return A map with the node IDs and their last compaction states
	 */
	public static Map<String, ICompactionState> getAllStates(IKeyValueStore<ConfigStoreId> lqeConfigStore) throws IOException {
		if(lqeConfigStore == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		Set<String> nodes;
		try {
			// retrieve the nodes from the config store
			nodes = NodeUtil.getNodesFromStorage(lqeConfigStore).keySet();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	
		// retrieve the compaction states in the compaction KV store
		// This is to find the states of the nodes which were running compaction (possibly)
		List<KeyValuePair> kvps = lqeConfigStore.find(new CompactionStateKey("%").toString(), null, null); //$NON-NLS-1$
		// Same merge as getAllConfigs. Stored states win, and one bad entry aborts the call.
		Map<String, ICompactionState> compactionStates = new HashMap<>();
		for (final KeyValuePair kvp : kvps) {
			try {
				compactionStates.put(CompactionStateKey.fromKey(kvp.key).getNodeId(), new CompactionState(kvp.value));
			} catch (JSONException e) {
				throw new IOException("An internal error occured while deserializing metadata.", e); //$NON-NLS-1$
			}
		}
	
		// Fill in the default Compaction states for all other nodes
		for (String nodeId : nodes) {
			if (!compactionStates.containsKey(nodeId)) {
				compactionStates.put(nodeId, CompactionState.DEFAULT_STATE);
			}
		}
		return compactionStates;
	}
	
	/**
	 * Create a new ProcessBuilder for the LQELoader command line to execute
	 * compaction at runtime
	 *
	 * @param dumpFile
	 *                  The File to include as an argument
	 * @param compactDir
	 *                  The File to include as an argument
	 * @param maxHeapMB
	 *                  The maximum heap size of the compaction process in MB
	 * @return A ProcessBuilder for the compaction process
	 * @throws CompactionException
	 */
	public static ProcessBuilder getProcessBuilder(final File dumpFile, final File compactDir, final int maxHeapMB) throws CompactionException, IOException {
		
		if (compactDir == null || dumpFile == null) {
			throw new IllegalArgumentException("Invalid arguments for compaction process builder operation");
		}
		// Positional arguments to LQELoader: dump file first, then the output directory.
		final List<String> arguments = new ArrayList<>();
		arguments.add(dumpFile.getAbsolutePath());
		arguments.add(compactDir.getAbsolutePath());

		// Locate the java executable of the running JVM
		final File javaBin = new File(System.getProperty("java.home"), "bin"); //$NON-NLS-1$ //$NON-NLS-2$
		final File javaExec = new File(javaBin, "java");                       //$NON-NLS-1$
		final String jvm = javaExec.getCanonicalPath();
		
		final List<String> command = new ArrayList<>();
		command.add(jvm);
		// For example, maxHeapMB 2048 gives "-Xmx2048m".
		command.add(String.format("-Xmx%dm", maxHeapMB));
		// The main class is named directly with no -cp option, so the child finds its classes only
		// through the CLASSPATH environment variable set below.
		command.add(LQELoader.class.getName());
		command.addAll(Arrays.asList(arguments.toArray(new String[arguments.size()])));

		try {
			// A non-empty lqe.compactionClasspath system property replaces the classpath derived
			// from this class's location.
			String classpath = System.getProperty("lqe.compactionClasspath"); //$NON-NLS-1$
	
			if (classpath == null || classpath.isEmpty()) {
				// Need to get the local classpath
				// first try to get folder path of this class, assume running in web container
				String name = CompactionUtils.class.getCanonicalName();
				// For example, com.ibm.team.jis.lqe.compaction.CompactionUtils becomes
				// com/ibm/team/jis/lqe/compaction/CompactionUtils, and ".class" is appended for
				// the resource lookup.
				name = name.replace(".", "/"); //$NON-NLS-1$ //$NON-NLS-2$
				URL classUrl = CompactionUtils.class.getClassLoader().getResource(name + ".class"); //$NON-NLS-1$
				URI classUri = classUrl.toURI();
	
				String classUriString;
				// The "file:" form is kept so that URI.create and new File(URI) further down can
				// parse the WEB-INF prefix.
				if ("file".equals(classUri.getScheme())) { //$NON-NLS-1$
					// just use the URI as the path
					classUriString = classUri.toString();
				} else {
					// Has to be an embedded container of some sort
					// so just use the path directly. Expecting to be in
					// a jar inside a war
					classUriString = classUrl.getPath();
				}
				logger.trace("classUriString: " + classUriString); //$NON-NLS-1$
				// Find the WEB-INF folder
				String webInf = null;
				// lastIndexOf takes the last "/WEB-INF" in the path.
				int index = classUriString.lastIndexOf("/WEB-INF"); //$NON-NLS-1$
				if (index == -1) {
					throw new CompactionException("Unable to find WEB-INF folder for creating classpath");
				}
				// For example, "file:/srv/app/WEB-INF/lib/x.jar!/..." or
				// "file:/srv/app/WEB-INF/classes/com/..." becomes "file:/srv/app/WEB-INF".
				webInf = classUriString.substring(0, index + "/WEB-INF".length()); //$NON-NLS-1$
				logger.trace("webInf: " + webInf); //$NON-NLS-1$
	
				File classpathBase = new File(URI.create(webInf));
	
				logger.trace("classpathBase: " + classpathBase); //$NON-NLS-1$
	
				// Use WEB-INF/lib folder in classpath first
				File classpathLib = new File(classpathBase, "lib"); //$NON-NLS-1$
				logger.trace("classpathLib: " + classpathLib.getPath()); //$NON-NLS-1$
	
				if (classpathLib.exists()) {
					classpath = new File(classpathLib, "*").getPath(); //$NON-NLS-1$
				} else {
					throw new CompactionException(
							MessageFormat.format("Unable to find LQE library folder for classpath at ${0}",
									classpathLib.getCanonicalPath()));
				}
	
				// Next, use WEB-INF/classes folder in classpath
				File classpathClasses = new File(classpathBase, "classes"); //$NON-NLS-1$
				logger.trace("classpathClasses: " + classpathClasses.getCanonicalPath()); //$NON-NLS-1$
	
				if (classpathClasses.exists()) {
					// WEB-INF/classes is appended after the lib jars, so classes from the jars are
					// found first.
					classpath += System.getProperty("path.separator") + classpathClasses.getCanonicalPath(); //$NON-NLS-1$
				}
	
			}
	
			logger.trace("Computed classpath: " + classpath); //$NON-NLS-1$

			final ProcessBuilder processBuilder = new ProcessBuilder(command);
			Map<String, String> environment = processBuilder.environment();
			// The builder's environment is a copy of this process's environment, so setting
			// CLASSPATH affects only the child.
			environment.put("CLASSPATH", classpath);
			
			return processBuilder;
		} catch (Exception e) {
			throw new CompactionException(CompactionException.Reason.PROCESS_FAIL, e);
		}
		
	}
	
	/**
	 * Collect the latest compaction metric of each node from an IHealthMetricsKV object
	 *
	 * @param metricskv
	 *                  the health metrics KV object to read from
	 * @return A map with the node IDs as the key and the latest compaction metric json as the value
	 */
	public static final Map<String, JSONObject> getLatestCompactionMetrics(IHealthMetricsKV metricskv) {
		// "%" as nodeId requests compaction metrics for all nodes.
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("nodeId", "%");
		LinkedHashMap<String, Object> compactionMetrics = metricskv.getMetrics(HealthMetricType.compaction, params);
		
		Map<String, Long> latest = new HashMap<>();
		Map<String, JSONObject> latestJson = new HashMap<>();
		for (String key : compactionMetrics.keySet()) {
			try {
				String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId");
				JSONObject metricJson = new JSONObject((String) compactionMetrics.get(key));
				// endTime is expected to deserialize as a Long.
				long time = (long) metricJson.get("endTime");
				// Keeps the newest metric per node. When end times are equal, the first one seen
				// is kept.
				if(!latest.containsKey(nodeId) || time > latest.get(nodeId)) {
					latest.put(nodeId, time);
					latestJson.put(nodeId, metricJson);
				}
			} catch (JSONException e) {
				logger.error(Messages.getServerString("Web.compactionMetrics"), e);
			}
		}
		return latestJson;
	}
	
	/**
	 * Check if compaction was running prior to shutdown
	 * If compaction was running, there may be residual dump and compacted TDB state that needs to be cleaned up
	 * since that compaction process did not finish successfully
	 *
	 * @param lqeConfigStore
	 *                  the config KV store for this LQE app
	 * @param nodeId
	 *                  The node ID for which the state is being retrieved
	 * @throws JSONException
	 * @throws IOException
	 */	
	public static void getStateAtStartup(IKeyValueStore<ConfigStoreId> lqeConfigStore, String nodeId, IDispatcher<HealthMetric> metrics, File dataDir) throws IOException, JSONException {
		if(lqeConfigStore == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		
		if (nodeId == null) { 
			throw new IllegalArgumentException("nodeId can not be null");
		}
		
		if (dataDir == null) {
			throw new IllegalArgumentException("App data directory cannot be null");
		}
		
		if (metrics == null) {
			throw new IllegalArgumentException("Metrics Store can not be null");
		}

		// With no stored state for the node, KeyNotFoundException is raised and startup does
		// nothing.
		try {
			// Retrieve the state
			KeyValuePair compactionStateKvp = lqeConfigStore.get(new CompactionStateKey(nodeId).toString());
			// Preparing counts as in progress here, so both phases trigger cleanup.
			CompactionState compactionState = new CompactionState(compactionStateKvp.value);
			// check whether a compaction was in progress
			if(compactionState.isPreparing() || compactionState.isRunning()) {
				// Compaction was running - need to find the dump file and compacted dir for deletion
				lqeConfigStore.forceSet(compactionStateKvp.key, CompactionState.DEFAULT_STATE.toBytes());
				List<KeyValuePair> kvps = lqeConfigStore.find(new DataPartitionConfigKey("%").toString(), null, null); //$NON-NLS-1$
				for (final KeyValuePair kvp : kvps) {
					DataPartitionConfig dpconfig = new DataPartitionConfig(kvp.value);
					// Normalized against dataDir before its TDB location is read.
					DataPartitionUtil.normalizeDataPartitionConfig(dataDir, dpconfig);
					
					// get tdb location
					final File tdbLoc = new File(dpconfig.getTdbLocation());
					
					// check "_" + dpconfig.getName() + "_compacted_*" to find compacted dir
					File[] compactedDirs = dataDir.listFiles(new FileFilter() {
						@Override
						public boolean accept(final File pathname) {
							if (pathname.isDirectory() &&
									pathname.getName().matches(String.format("_%s_compacted_.*", dpconfig.getName()))) {
								return true;
							}
							return false;
						}
					});
					
					for(File compactedDir : compactedDirs) {
						FileUtils.deleteDirectory(compactedDir);
					}
					
					File[] oldIndexTdb = dataDir.listFiles(new FileFilter() {
						@Override
						public boolean accept(final File pathname) {
							return pathname.getName().matches(String.format("_%s_old_.*", dpconfig.getName()));
						}
					});
					
					// The old TDB is restored only when exactly one "_<partition>_old_..." entry
					// exists. With zero or several entries, the files are left as they are.
					if(oldIndexTdb.length == 1) {
						repairIndexTdb(oldIndexTdb[0], tdbLoc);
					}
					
				}
				// delete dump.nquads.gz file
				File dumpFile = new File(dataDir, "dump.nquads.gz"); //$NON-NLS-1$
				if(dumpFile.exists()) {
					dumpFile.delete();
				}
				long time = System.currentTimeMillis();
				logger.error(Messages.getServerString("CompactionTask.fatal"));
				// Start and end are both the current time. Sizes of -1 become empty strings in
				// writeMetric.
				writeMetric(time, time, "failed", -1, -1, "", CompactionException.Reason.SHUTDOWN, nodeId, metrics);
			}
		} catch (KeyNotFoundException e) {
			// Nothing to do, no state found
		}
	}
	
	/**
	 * If a Compaction failed, there may be an indexTDB with a name "_<partitionName>_old_..."
	 * The best strategy is to rename this indexTDB to its correct original name and delete the corrupt/unusable indexTDB
	 * 
	 * @param oldIndexTdb
	 * 			  The TDB location with the old indexTDB
	 * @param indexTdb
	 * 			  The supposedly corrupted indexTDB
	 * @throws IOException
	 */
	private static void repairIndexTdb(File oldIndexTdb, File indexTdb) throws IOException {
		// The current TDB is deleted first so that the old one can be renamed into its place.
		// Nothing happens if the old TDB is gone.
		if(oldIndexTdb.exists()) {
			if(indexTdb.exists()) {
				FileUtils.deleteDirectory(indexTdb);
			}
			oldIndexTdb.renameTo(indexTdb);
		}
	}
	
	/**
	 * Write the compaction results to the metrics store
	 *
	 * @param start
	 *                  The time in milliseconds when the operation started
	 * @param end
	 *                  The time in milliseconds when the operation finished
	 * @param status
	 *                  String representing success or failed
	 * @param sizeNew
	 *                  The size of the compacted index TDB in bytes
	 * @param sizeOld
	 *                  The size of the old index TDB in bytes
	 * @param nid
	 *                  The node ID that the compaction job was run for
	 * @param exitmessage
	 *                  The exit details (if compaction failed) or an empty string if success
	 * @param reason
	 *                  The reason recorded for the compaction result
	 */
	private static void writeMetric(long start, long end, String status, long sizeNew, long sizeOld, String exitmessage, CompactionException.Reason reason, String nid, IDispatcher<HealthMetric> metrics) {
		// Non-positive sizes become "". Positive sizes are formatted by commons-io, which rounds
		// down: for example, 1536 bytes gives "1 KB". A null exit message is stored as "".
		CompactionTaskMetrics metric = new CompactionTaskMetrics(status,
				start, end,
				sizeNew > 0 ? FileUtils.byteCountToDisplaySize(sizeNew) : "", //$NON-NLS-1$
				sizeOld > 0 ? FileUtils.byteCountToDisplaySize(sizeOld) : "", //$NON-NLS-1$
				nid, exitmessage != null ? exitmessage : "", //$NON-NLS-1$
				reason.name());
		// The metric is timestamped with the end time.
		HealthMetric m = new HealthMetric(HealthMetricType.compaction, metric.toString(false), end);
		metrics.push(m);
	}

	/**
	 * perform the compaction operation
	 * 
	 * @param dataDir
	 *            The File representing the application data dir
	 * @param indexLoc
	 *            The File where the index TDB is located
	 * @param compactDir
	 *            The File location for writing the compacted TDB into
	 * @return The File containing the dump file for restore operation later
	 * @throws CompactionException
	 */
	public static File performCompaction(File dataDir, File indexLoc, File compactDir, final int maxHeapMB)
			throws CompactionException {
		File dumpFile = null;
		try { 
			if(indexLoc == null || compactDir == null) {
				throw new IllegalArgumentException("Invalid arguments for compaction operation");
			}
			
			// Get the dump
			dumpFile = new File(dataDir, "dump.nquads.gz"); //$NON-NLS-1$
			// delete dumpFile if it already exists
			if (dumpFile.exists()) {
				dumpFile.delete();
			}
			
			// perform dump
			LQEDump.performDump(indexLoc, dumpFile);
			
			// Compaction
			final ProcessBuilder processBuilder = getProcessBuilder(dumpFile, compactDir, maxHeapMB);
			Process process = processBuilder.start();
			InputStream bytesRead = null;
			try {
				process.waitFor();
				// On a non-zero exit, the child's stderr text becomes the exception message.
				if (process.exitValue() != 0) {
					bytesRead = process.getErrorStream();
					String e = IOUtils.toString(bytesRead, "UTF-8"); //$NON-NLS-1$
					throw new CompactionException(CompactionException.Reason.COMPACTION_FAIL, e);
				}
			} finally {
				if (bytesRead != null) {
					bytesRead.close();
				}
				// Called after the process has exited, or after waitFor was interrupted, so no
				// child process is left behind.
				process.destroy();
			}
		} catch (Exception e) {
			throw new CompactionException(CompactionException.Reason.COMPACTION_FAIL, e);
		}

		// The dump file is left on disk for a later restore. The caller is responsible for
		// deleting it.
		return dumpFile;
	}
	
	/**
	 * Delete the old TDB directory after the compaction has been applied
	 * @param oldIndexTdb
	 * 			  The File representing the old TDB to be deleted
	 * @param indexLoc
	 * 			  The new active TDB
	 * @throws CompactionException
	 */
	public static void deleteOldIndexTdb(File oldIndexTdb, File indexLoc) throws CompactionException {
		// Let's delete oldIndexTdb
		for (int i = 0; i <= 10; i++) {
			try {
				if (i > 0) {
					// wait 2 seconds
					Thread.sleep(2000);
				}
				if (oldIndexTdb.exists() && indexLoc.exists()) {
					// Attempts 0 to 9 delete immediately. The last attempt only schedules deletion
					// for JVM exit.
					if (i < 10) {
						FileUtils.deleteDirectory(oldIndexTdb);
						return;
					} else {
						FileUtils.forceDeleteOnExit(oldIndexTdb);
						return;
					}
				}
			} catch (IOException IOe) {
				// IOExceptions are swallowed and retried until the last attempt, which rethrows
				// them as INDEXTDB_DELETE.
				if (i == 10) {
					throw new CompactionException(CompactionException.Reason.INDEXTDB_DELETE, IOe);
				}
			} catch (InterruptedException e) {
				// On interrupt, deletion is scheduled for JVM exit and the loop continues with the
				// next attempt.
				try {
					if (oldIndexTdb.exists() && indexLoc.exists()) {
						FileUtils.forceDeleteOnExit(oldIndexTdb);
					}
				} catch (IOException IOe) {
					throw new CompactionException(CompactionException.Reason.INDEXTDB_DELETE, IOe);
				}
			}
		}
	}

}
