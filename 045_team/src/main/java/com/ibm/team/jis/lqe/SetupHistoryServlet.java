/*
 * Seeds the configuration store with a metrics-history data partition, the default metric jobs and
 * an execution config that enables all of them, then registers the metric vocabulary, but only
 * once the application state is READY_FOR_BUSINESS. doPost does all the work and doGet delegates
 * to it. Each create helper adds one key and treats a KeyAlreadyExistsException as already done,
 * so a repeated request still answers OK. Order matters: the partition is created and waited for
 * before any job or execution config is stored. Any exception becomes a 500 with a JSON "error"
 * body, and any other application state becomes a 503 with no body.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.core.common.http.HttpConstants;
import com.ibm.team.integration.lqe.lib.history.schedule.DailySchedule;
import com.ibm.team.integration.lqe.lib.indexer.IIndexer;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.VocabStoreId;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfig;
import com.ibm.team.jis.lqe.config.pojo.DataPartitionConfigKey;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricConfigKey;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricExecutionConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryMetricExecutionConfigKey;
import com.ibm.team.jis.lqe.history.PartitionConfigFactory;
import com.ibm.team.jis.lqe.history.jobs.MetricConfigFactory;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.vocab.VocabularyUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.EnumSet;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * This servlet is used to set up the default metric history configurations if no history configurations exist for historical execution in
 * the configuration store.<br>
 * <br>
 */
public class SetupHistoryServlet extends AbstractServlet {

	/* Serialization version. */
	private static final long   serialVersionUID	= 2858493360756389981L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET is handled exactly like POST, so either method runs the setup; both are listed in
		// getAllowedMethods.
		doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			ServletContext sc = getServletContext();
			Constants.AppState appState = (Constants.AppState)sc.getAttribute("lqe.appState");
			// A null attribute, such as before the application state is published, or any state
			// other than READY_FOR_BUSINESS, skips the setup and falls through to the 503.
			if (appState != null && appState.equals(Constants.AppState.READY_FOR_BUSINESS)) {

				IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
				IIndexer indexer = (IIndexer)sc.getAttribute("lqe.indexer"); 
				// The same name is used for the partition created below and is handed to the
				// execution config.
				String name = DataPartitionConfigKey.HISTORY_KEY.getName(); 
				String query = DataPartitionConfigKey.DEFAULT_KEY.getName();

				// The schedule is built with every DailySchedule.WeekDay value. The enabled job id
				// list is filled by the loop below before the config is stored.
				HistoryMetricExecutionConfig executionConfig = new HistoryMetricExecutionConfig(
						URLEncoder.encode("http://galbenia.net/ns/lqe/metrics/gensym/no-configuration", "UTF-8"),
						"http://galbenia.net/ns/lqe/metrics/gensym/no-configuration",
						new DailySchedule(true, 0, 0, EnumSet.allOf(DailySchedule.WeekDay.class)),
						query, name, null);

				// This runs before the jobs because createPartition blocks until the indexer
				// reports the partition as a target.
				createPartition(lqeConfigStore, name, indexer);

				for (HistoryMetricConfig job : MetricConfigFactory.getDefaultMetricConfigs()) {
					createJob(lqeConfigStore, job);
					// Each default job id is enabled, even when createJob found its key already
					// present.
					executionConfig.getEnabledJobIds().add(job.getId());
				}

				// This is stored after the loop so the serialized bytes carry every enabled job
				// id.
				createExecutionConfig(lqeConfigStore, executionConfig);

				IKeyValueStore<VocabStoreId> vocabStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Vocab);
				VocabularyUtil.registerVocabulary(vocabStore, "http://galbenia.net/ns/lqe/metric#", null, "/vocab/lqe-metric.xml");

				JSONObject resp = new JSONObject();
				resp.put("status", "OK");
				response.setContentType(ContentType.APPLICATION_JSON.toString());
				response.getWriter().write(resp.toString(false));
				response.setStatus(HttpServletResponse.SC_OK);
				return;
			}
			response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			return;			
		} catch (Exception e) {
			// Any failure, such as a store error or an interrupted wait, is reported as 500 with
			// the exception message under "error". A JSONException while writing that body is
			// rethrown as an IOException.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType(ContentType.APPLICATION_JSON.toString());
			JSONObject resp = new JSONObject();
			try {
				resp.put("error", e.getMessage());
				resp.write(response.getWriter());
			} catch (JSONException jsonEx) {
				throw new IOException(jsonEx);
			}
		}
	}

	/**
	 * Create execution configuration
	 * 
	 * @param lqeConfigStore
	 * @param executionConfig
	 * @throws KeyValueStoreException
	 * @throws JSONException
	 */
	private void createExecutionConfig(IKeyValueStore<ConfigStoreId> lqeConfigStore,
			HistoryMetricExecutionConfig executionConfig) throws KeyValueStoreException, JSONException {
		try {
			// The key is derived from the config's id, so a second setup request hits the same key
			// and is absorbed by the catch below.
			String key = new HistoryMetricExecutionConfigKey(executionConfig.getId()).toString();
			lqeConfigStore.add(key.toString(), executionConfig.toBytes());
		} catch(KeyAlreadyExistsException e) {
			// already existed
		}
	}

	/**
	 * Create new job
	 * 
	 * @param lqeConfigStore
	 * @param job
	 * @throws IOException
	 * @throws JSONException
	 */
	private void createJob(IKeyValueStore<ConfigStoreId> lqeConfigStore, HistoryMetricConfig job)
			throws IOException, JSONException {
		try {
			// The key is derived from the job id. A job that is already stored is skipped silently
			// rather than failing the whole request.
			String key = new HistoryMetricConfigKey(job.getId()).toString();
			lqeConfigStore.add(key.toString(), job.toBytes());
		} catch(KeyAlreadyExistsException e) {
			// already existed
		}
	}

	/**
	 * Create new partition
	 * 
	 * @param lqeConfigStore
	 * @param name
	 * @param indexer
	 * @throws IOException
	 * @throws JSONException
	 * @throws InterruptedException
	 */
	private void createPartition(IKeyValueStore<ConfigStoreId> lqeConfigStore, String name, IIndexer indexer)
			throws IOException, JSONException, InterruptedException {
		try {
			DataPartitionConfig cfg = PartitionConfigFactory.newMetricsHistoryPartitionConfig(name);
			DataPartitionConfigKey configKey = new DataPartitionConfigKey(name);
			// If the partition key already exists, add throws before the wait loop, so repeat
			// calls return at once. On first creation the loop polls the indexer once a second
			// with no time limit until the name appears among its targets.
			lqeConfigStore.add(configKey.toString(), cfg.toBytes());

			// Wait until the partition is available
			while (!indexer.getTargets().contains(name))
				Thread.sleep(1 * 1000);

		} catch(KeyAlreadyExistsException e) {
			// already existed
		}
	}

	@Override
	protected String[] getAllowedMethods() {
		return new String[] { HttpConstants.HttpMethod.POST.name(), HttpConstants.HttpMethod.GET.name() };
	}

}
