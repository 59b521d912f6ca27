/*
 * Reads history metric configurations from a key-value config store, parses each one's Turtle
 * resource shape into an RDF model and pushes the result to the history advisor's dispatcher. sync
 * walks every stored config found under the "%" key pattern and hands each one to update, which
 * does the per-config work. Bad input, parse failures or a missing dispatcher are logged rather
 * than thrown. Only null arguments raise exceptions.
 */
package com.ibm.team.jis.lqe.history;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.history.HistoryMetric;
import com.ibm.team.integration.lqe.lib.history.IHistoryAdvisor;
import com.ibm.team.integration.lqe.lib.history.IHistoryMetricConfig;
import com.ibm.team.integration.lqe.lib.history.IHistoryMetricExecutionConfig;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfigKey;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricExecutionConfig;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.StringReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jena.riot.Lang;
import org.apache.wink.json4j.JSONException;

public class ResourceShapeUtil {

   private static final Log logger = LogFactory.getLog(ResourceShapeUtil.class);

   /**
    * A JSON or store failure ends the loop at that config. Configs already handled stay pushed,
    * and the rest are skipped with a warning.
    */
   public static void sync(IKeyValueStore<ConfigStoreId> lqeConfigStore, IHistoryAdvisor advisor) {
      if (null == lqeConfigStore)
         throw new IllegalArgumentException("store can not be null");
      if (null == advisor)
         throw new IllegalArgumentException("advisor can not be null");
      try {
         // The "%" key pattern is passed to find, with both other arguments null, to match every
         // history metric config key.
         for (KeyValuePair kvp: lqeConfigStore.find(new HistoryMetricConfigKey("%").toString(), null, null)) {
            IHistoryMetricConfig config = new HistoryMetricConfig(kvp.value);
            ResourceShapeUtil.update(advisor, config);
         }
      } catch (JSONException e) {
         logger.warn(Messages.getServerString("ResourceShapeUtil.warn.json"), e);
      } catch (KeyValueStoreException e) {
         logger.warn(Messages.getServerString("ResourceShapeUtil.warn.net"), e);
      }
   }

   /**
    * Returns quietly, pushing nothing, when the shape is null or empty, when it fails to parse, or
    * when no dispatcher is available.
    */
   public static void update(IHistoryAdvisor advisor, IHistoryMetricConfig config) {
      if (advisor == null)
         throw new IllegalArgumentException("advisor can not be null");
      if (config == null)
         throw new IllegalArgumentException("config can not be null");

      String shape = config.getResourceShape();
      if (shape == null || shape.isEmpty()) {
         logger.warn(MessageFormat.format(Messages.getServerString("ResourceShapeUtil.warn.shape"), config.getId()));
         return;
      }

      Model model = ModelUtil.createDefaultModel();
      // Throwable is caught so that any parse failure is logged and ends this config only, without
      // reaching the caller.
      try {
         model.read(new StringReader(shape), null, Lang.TTL.getName());
      } catch (Throwable th) {
         logger.error("", th);
         return;
      }
      // Plain concatenation adds no separator, so a root "r/" and id "m1" give "r/m1".
      String uri = advisor.getHistoryRootUrl() + config.getId();
      IDispatcher<HistoryMetric> dispatcher = advisor.getDispatcher();
      if (dispatcher == null || !dispatcher.isAvailable()) {
         logger.debug(MessageFormat.format(
               "The resource shape for the history job with id, {0}, could not be saved because there are no storage destinations.",
               config.getId()));
      } else {
         // Only the data partition name is set, to the history key. Every other execution setting
         // is null.
         IHistoryMetricExecutionConfig executionConfig = new HistoryMetricExecutionConfig(null,
               null,
               null,
               null,
               DataPartitionConfigKey.HISTORY_KEY.getName(),
               null);
         HistoryMetric history = new HistoryMetric(uri, model, config, executionConfig);
         dispatcher.push(history);
      }
   }

}
