/*
 * Turns the Turtle resource shape held in a history job config into an RDF model and pushes it
 * through the advisor's dispatcher as a HistoryMetric. The metric's graph URI is the advisor's
 * root URL followed by the job id. sync applies update to every history job config in the store,
 * and update handles one config. Apart from the null-argument checks, failures are logged rather
 * than thrown.
 */
package com.ibm.team.jis.lqe.history;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.history.HistoryMetric;
import com.ibm.team.integration.lqe.lib.history.IHistoryAdvisor;
import com.ibm.team.integration.lqe.lib.history.IHistoryJobConfig;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.jis.lqe.config.pojo.HistoryJobConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryJobConfigKey;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.StringReader;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.jena.riot.Lang;
import org.apache.wink.json4j.JSONException;

public class ResourceShapeUtil {

	private static final Log logger = LogFactory.getLog(ResourceShapeUtil.class);

	public static void sync(final IKeyValueStore<ConfigStoreId> lqeConfigStore, 
							final IHistoryAdvisor advisor) {
		
		if (lqeConfigStore == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		if (advisor == null) {
			throw new IllegalArgumentException("advisor can not be null");
		}

		try {
	
			// The "%" pattern selects all history job keys; a JSONException from any entry ends
			// the loop, so entries after it are not updated.
			List<KeyValuePair> historyJobs = lqeConfigStore.find(new HistoryJobConfigKey("%").toString(), null, null); //$NON-NLS-1$
	
			for (KeyValuePair kvp : historyJobs) {

				update(advisor, new HistoryJobConfig(kvp.value));
			}
		}
		catch (JSONException e) {
			logger.warn(Messages.getServerString("ResourceShapeUtil.warn.json"), e); //$NON-NLS-1$
		}
		catch (KeyValueStoreException e) {
			logger.warn(Messages.getServerString("ResourceShapeUtil.warn.net"), e); //$NON-NLS-1$
		}
	}

	public static void update(final IHistoryAdvisor advisor, final IHistoryJobConfig config) {
		if (advisor == null) {
			throw new IllegalArgumentException("advisor can not be null");
		}
		if (config == null) {
			throw new IllegalArgumentException("config can not be null");
		}
		
		//
		// only look for resource shapes in the config if they are defined
		//
		String shape = config.getResourceShape();
		
		// With no shape there is nothing to store, so a warning with the job id is logged and
		// nothing is pushed.
		if (shape == null || shape.isEmpty()) {
	
			logger.warn(MessageFormat.format(Messages.getServerString("ResourceShapeUtil.warn.shape"), config.getId())); //$NON-NLS-1$
			return;
		}
		
		Model model = ModelUtil.createDefaultModel();
		{
			try {
				// The shape is parsed as Turtle with a null base URI; any parse error is logged
				// and the method returns without pushing.
				model.read(new StringReader(shape), null, Lang.TTL.getName());
			}
			catch (Throwable t) {
				logger.error("", t); //$NON-NLS-1$
				
				return;
			}
		}
		
		// String.valueOf turns a null root into "null" instead of throwing; e.g. root "R/" and id
		// "j1" give "R/j1".
		String uri = new StringBuilder(String.valueOf(advisor.getHistoryRootUrl())).append(config.getId()).toString();
	
		IDispatcher<HistoryMetric> dispatcher = advisor.getDispatcher();
		// With no dispatcher, or one that reports itself unavailable, the shape is dropped with a
		// debug message; the result of push is not checked.
		if (dispatcher == null || !dispatcher.isAvailable()) { 

			logger.debug(MessageFormat.format("The resource shape for the history job with id, {0}, could not be saved because there are no storage destinations.", config.getId()));

			return;
		}
		else {
			dispatcher.push(new HistoryMetric(uri, model, config));
		}
	}
}
