/*
 * Publishes each history metric's resource shape to the advisor's dispatcher so it can be stored
 * with the history data. sync reads every stored history metric config and passes each one to
 * update. update parses the config's Turtle shape into a Jena model and adds an access-context
 * triple for the metric's URI. It then pushes the model as a HistoryMetric when a usable
 * dispatcher exists. Configs without a shape, or with a shape that fails to parse, are skipped and
 * nothing is pushed for them.
 */
package com.ibm.team.jis.lqe.history;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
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
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jena.riot.Lang;
import org.apache.wink.json4j.JSONException;

public class ResourceShapeUtil {
	
	private final static Log logger = LogFactory.getLog(ResourceShapeUtil.class);

	/**
	 * Predicate of the access-context triple that update adds to every shape it dispatches.
	 */
	private static final Property ACCESS_CONTEXT_PROPERTY = ResourceFactory.createProperty("http://open-services.net/ns/core/acc#", "accessContext");

	/**
	 * Object of that access-context triple.
	 */
	private static final Resource AUTHENTICATED_USERS = ResourceFactory.createResource("http://galbenia.net/ns/jrs#AuthenticatedUsers");
	
	
	public static void sync(IKeyValueStore<ConfigStoreId> lqeConfigStore, IHistoryAdvisor advisor) {
		if (lqeConfigStore == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		if (advisor == null) {
			throw new IllegalArgumentException("advisor can not be null");
		}
		// The try wraps the whole loop, so a JSON or store failure ends the sync with a warning
		// and later entries are not updated.
		try {
			// The key built from "%" is the pattern given to find, and each returned value is
			// parsed as a HistoryMetricConfig.
			for (KeyValuePair kvp : lqeConfigStore.find(new HistoryMetricConfigKey("%").toString(),null,null)) {
				update(advisor,new HistoryMetricConfig(kvp.value));

			}
		} catch (JSONException e) {
			logger.warn(Messages.getServerString("ResourceShapeUtil.warn.json"),e);
		} catch (KeyValueStoreException e) {
			logger.warn(Messages.getServerString("ResourceShapeUtil.warn.net"),e);
		}
	}
	
	public static void update(IHistoryAdvisor advisor,IHistoryMetricConfig config) {
		if (advisor == null) {
			throw new IllegalArgumentException("advisor can not be null");
		}
		if (config == null) {
			throw new IllegalArgumentException("config can not be null");
		}
		final String shape = config.getResourceShape();
		// Enumeration configs are built with a null shape, so they return here silently; only a
		// METRIC_QUERY config without a shape logs a warning.
		if ((shape == null) || (shape.isEmpty())) {
			if (config.getType() == IHistoryMetricConfig.MetricConfigType.METRIC_QUERY) {
				logger.warn(MessageFormat.format(Messages.getServerString("ResourceShapeUtil.warn.shape"), config.getId()));
			}
			return;
		}
		final Model model = ModelUtil.createDefaultModel();
		try {
			// Parsed as Turtle with a null base URI; any Throwable is logged and the method
			// returns before dispatching.
			model.read(new StringReader(shape), null, Lang.TTL.getName());
		} catch (Throwable t) {
			logger.error("",t);
			return;
		}
		// The id is appended with no separator, so a root ending in "/history/" and id "Date" give
		// ".../history/Date".
		final String uri = advisor.getHistoryRootUrl() + config.getId();
		model.add(model.createResource(uri), ACCESS_CONTEXT_PROPERTY, AUTHENTICATED_USERS);
		final IDispatcher<HistoryMetric> dispatcher = advisor.getDispatcher();
		// A null or unavailable dispatcher means the shape is dropped and only logged at debug
		// level.
		if (dispatcher==null||!dispatcher.isAvailable()) {
			logger.debug(MessageFormat.format("The resource shape for the history job with id, {0}, could not be saved because there are no storage destinations.", config.getId()));
			return;
		}
		
		// Only the data partition name is set; the other execution settings are left null.
		final IHistoryMetricExecutionConfig executionConfig = new HistoryMetricExecutionConfig(null, null, null, DataPartitionConfigKey.HISTORY_KEY.getName(), null, null);
		// queue the metric up for dispatchment to the target data source
		dispatcher.push (new HistoryMetric(uri, model, config, executionConfig));			
	}
}
