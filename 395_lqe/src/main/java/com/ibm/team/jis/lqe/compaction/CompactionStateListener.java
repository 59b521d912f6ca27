/*
 * Listens for key-value store changes and starts an index compaction when this node's compaction
 * state entry is added or updated with a non-empty progress value. added delegates to updated, and
 * removals are ignored. updated parses the JSON value into a CompactionState and pulls the config
 * store, data directory and dataset providers from the servlet context. It collects each
 * provider's partition config and hands them to a CompactionTask run on a new thread.
 */
package com.ibm.team.jis.lqe.compaction;

import com.ibm.team.integration.lqe.lib.dataset.IDataPartitionConfig;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class CompactionStateListener implements IKVStoreChangeListener
{
  private static final Log logger = LogFactory.getLog(CompactionStateListener.class);
  private ServletContext sc;
  private ICompactionController compactionListener;
  private IMetrics metrics;
  /**
   * Identifies this node; only the state key built from it is acted on.
   */
  private String nodeId;

  public CompactionStateListener(String nodeId, ServletContext sc, ICompactionController compactionListener, IMetrics metrics)
  {
    this.sc = sc;
    this.metrics = metrics;
    this.compactionListener = compactionListener;
    this.nodeId = nodeId;
  }

  /**
   * if added, attempt to do compaction
   * @see com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener#added(com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair)
   */
  @Override
  public void added(KeyValuePair added)
  {
    updated(added);
  }

  /**
   * if updated, attempt to do compaction
   * @see com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener#updated(com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair)
   */
  @Override
  public void updated(KeyValuePair updated)
  {
    ICompactionState state = null;

    // only perform on my node
    if (!updated.key.equals(new CompactionStateKey(nodeId).toString())) {
      // Entries keyed to other nodes end here, so each node reacts only to its own state.
      return;
    }

    try {
      // read my state info
      state = new CompactionState(updated.value);
      String progress = state.getProgress();
      IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
      // These lookups run before the progress check, so they happen even when no compaction
      // starts; the providers attribute must be set or the loop below fails.
      File dataDir = (File) sc.getAttribute("lqe.appDataDirectory"); //$NON-NLS-1$
      @SuppressWarnings("unchecked")
      Map<String, IDatasetProvider> datasetProviders =
        (Map<String, IDatasetProvider>)sc.getAttribute("lqe.indexDatasetProviders"); //$NON-NLS-1$
      // A HashSet, so providers sharing an equal partition config yield one entry and that
      // partition is compacted once.
      Collection<IDataPartitionConfig> dpconfigs = new HashSet<IDataPartitionConfig>();
      for (IDatasetProvider dp : datasetProviders.values()) {
        dpconfigs.add(dp.getDataPartitionConfig());
      }

      // do compaction if a progress value is set
      if (progress != null && !progress.isEmpty()) {
        // Each run gets a fresh TaskController, and the node id comes from the parsed state value
        // rather than the field.
        CompactionTask task = new CompactionTask(new TaskController(), state.getNodeId(),
          dpconfigs, lqeConfigStore, dataDir, compactionListener, metrics);

        // The thread is not kept, so this call returns at once while the task reports its own
        // status through the controller.
        Thread t = new Thread(task, "lqe." + CompactionTask.class.getSimpleName()); //$NON-NLS-1$
        t.start();
      }
    }
    catch (JSONException e) {
      // A malformed state value is logged and no compaction starts.
      logger.error(Messages.getServerString("CompactionStateListener.json"), e); //$NON-NLS-1$
    }
  }

  /**
   * Removing the state entry triggers nothing here.
   */
  @Override
  public void removed(String keyRemoved)
  {
    // ignore
  }
}
