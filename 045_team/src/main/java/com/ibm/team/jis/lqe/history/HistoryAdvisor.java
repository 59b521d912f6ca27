/*
 * Looks up history-job configuration and shared resources through the servlet context given to the
 * constructor. Each config lookup fetches the config key-value store from that context, reads the
 * JSON value stored under a typed key and wraps it in a config object. A missing key returns null
 * without logging, and any other failure is logged and also returns null. Dataset providers and
 * the dispatcher come from servlet context attributes, so they must be registered there before
 * these methods are called.
 */
package com.ibm.team.jis.lqe.history;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.history.HistoryMetric;
import com.ibm.team.integration.lqe.lib.history.ICloudantConnection;
import com.ibm.team.integration.lqe.lib.history.IHistoryAdvisor;
import com.ibm.team.integration.lqe.lib.history.IHistoryMetricConfig;
import com.ibm.team.integration.lqe.lib.history.IHistoryMetricExecutionConfig;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.jis.lqe.config.pojo.CloudantConnection;
import com.ibm.team.jis.lqe.config.pojo.CloudantConnectionKey;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfigKey;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricExecutionConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricExecutionConfigKey;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

/**
 * Provides access to configuration and global resources
 */
public final class HistoryAdvisor implements IHistoryAdvisor {

   private static final Log logger = LogFactory.getLog(HistoryAdvisor.class.getName());

   /**
    * The servlet context is the only state; stores and attributes are looked up through it on
    * every call rather than held here.
    */
   private final ServletContext sc;

   public HistoryAdvisor(ServletContext sc) {
      if (null == sc)
         throw new IllegalArgumentException("sc must not be null");
      this.sc = sc;
   }

   @Override
   public String getHistoryRootUrl() {
      // Fixed root that ResourceShapeUtil joins to a metric config id to form a graph URI; the
      // trailing slash separates the two parts.
      return "http://galbenia.net/ns/lqe/metrics/gensym/";
   }

   @Override
   public IHistoryMetricConfig getMetricConfig(String id) {
      try {
         IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
         KeyValuePair kvp = lqeConfigStore.get(new HistoryMetricConfigKey(id).toString());
         return new HistoryMetricConfig(kvp.value);
      } catch (KeyNotFoundException e) {
         return null;
      } catch (Throwable e) {
         // Parse or store failures are logged here and reported to the caller only as null, the
         // same as a missing key.
         logger.error("", e);
         return null;
      }
   }

   @Override
   public IHistoryMetricExecutionConfig getExecutionConfig(String id) {
      try {
         IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
         KeyValuePair kvp = lqeConfigStore.get(new HistoryMetricExecutionConfigKey(id).toString());
         return new HistoryMetricExecutionConfig(kvp.value);
      } catch (KeyNotFoundException e) {
         return null;
      } catch (Throwable e) {
         logger.error("", e);
         return null;
      }
   }

   @Override
   public IDatasetProvider getDataset(String name) {
      @SuppressWarnings("unchecked")
      Map<String, IDatasetProvider> datasetProviders = (Map<String, IDatasetProvider>) sc
            .getAttribute("lqe.indexDatasetProviders");
      // A null name selects the provider registered under "default"; the attribute map must
      // already be set in the context.
      return datasetProviders.get(name == null ? "default" : name);
   }

   @Override
   public IDispatcher<HistoryMetric> getDispatcher() {
      // Returns null when the attribute is unset; ResourceShapeUtil treats that as having no
      // storage destination.
      return (IDispatcher<HistoryMetric>) sc.getAttribute("lqe.history");
   }

   @Override
   public Set<IHistoryMetricExecutionConfig> getAllExecutionConfigs() {
      IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
      // The id "%" makes the key's string form a pattern that find matches against
      // execution-config keys; failures from the reader or store are not caught here and reach the
      // caller.
      List<KeyValuePair> kvps = lqeConfigReader.find(new HistoryMetricExecutionConfigKey("%").toString());
      Set<IHistoryMetricExecutionConfig> allConfigs = new HashSet<>(kvps.size());
      for (KeyValuePair kvp: kvps) {
         try {
            allConfigs.add(new HistoryMetricExecutionConfig(kvp.value));
         } catch (JSONException e) {
            logger.error("", e);
         }
      }
      return allConfigs;
   }

   @Override
   public ICloudantConnection getCloudantConfig(String id) {
      try {
         IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
         KeyValuePair kvp = lqeConfigStore.get(new CloudantConnectionKey(id).toString());
         // CloudantHistoryDispatcher treats a null result as an unconfigured instance, logs a
         // warning and reports the push as failed.
         return new CloudantConnection(kvp.value);
      } catch (KeyNotFoundException e) {
         return null;
      } catch (Throwable e) {
         logger.error("", e);
         return null;
      }
   }

}
