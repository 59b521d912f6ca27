/*
 * Applies changes from a key-value store of vocabulary models to the node's index dataset and
 * state store. Each callback looks up the node id, dataset provider and state store from the
 * servlet context at call time, so those attributes must be set before events arrive. Additions
 * are handled as updates, and removals parse the key to find the vocabulary URL. Any exception is
 * logged with the node id and not rethrown.
 */
package com.ibm.team.jis.lqe.vocab;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VocabularyListener implements IKVStoreChangeListener {

  public static final Log logger = LogFactory.getLog(VocabularyListener.class);

  private final ServletContext sc;

  /**
   * Rejects a null context because every lookup below reads from it.
   */
  public VocabularyListener(ServletContext sc) {
    if (sc == null) {
      throw new IllegalArgumentException("sc must not be null");
    }
    this.sc = sc;
  }

  private String getNodeId() {
    return (String) sc.getAttribute("lqe.node.id");
  }

  private IDatasetProvider getDataset() {
    return (IDatasetProvider) sc.getAttribute("lqe.indexDatasetProvider");
  }

  private IKeyValueStore<StateStoreId> getStateStore() {
    return SCUtil.lookupStoreByName(sc, StoreIdFactory.State);
  }

  @Override
  public void removed(final String keyRemoved) {
    try {
      // The removed key carries the vocabulary URL, so no value is needed to undo it.
      final VocabularyModelKey modelKey = VocabularyModelKey.fromKey(keyRemoved);
      final String uri = modelKey.getUrl();
      VocabularyUtil.remove(getNodeId(), uri, getDataset(), getStateStore());
    } catch (final Exception e) {
      logger.error(MessageFormat.format(Messages.getServerString("VocabularyListener.error"),
          new Object[] { getNodeId() }), e);
    }

  }

  @Override
  public void added(final KeyValuePair added) {
    // Adding and updating share one path, so a first write is handled like a replacement.
    updated(added);
  }

  @Override
  public void updated(final KeyValuePair added) {
    try {
      VocabularyUtil.update(getNodeId(), added, getDataset(), getStateStore());
    } catch (final Exception e) {
      logger.error(MessageFormat.format(Messages.getServerString("VocabularyListener.error"),
          new Object[] { getNodeId() }), e);
    }

  }
}
