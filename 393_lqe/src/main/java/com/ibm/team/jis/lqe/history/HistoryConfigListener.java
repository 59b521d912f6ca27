/*
 * Keeps history jobs in step with changes to their config store entries. An added entry only has
 * its resource shape pushed, an updated one first has its scheduled job cancelled and then its
 * shape pushed again, and a removed one is only cancelled. Cancelling works on the job id parsed
 * back from the store key.
 */
package com.ibm.team.jis.lqe.history;

import com.ibm.team.integration.lqe.lib.history.HistoryJobScheduler;
import com.ibm.team.integration.lqe.lib.history.IHistoryAdvisor;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreChangeListener;
import com.ibm.team.jis.lqe.config.pojo.HistoryJobConfig;
import com.ibm.team.jis.lqe.config.pojo.HistoryJobConfigKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class HistoryConfigListener implements IKVStoreChangeListener {

	private static final Log logger = LogFactory.getLog(HistoryConfigListener.class);
	
	private final HistoryJobScheduler scheduler;
	private final IHistoryAdvisor advisor;

	/**
	 * No null checks: a null scheduler fails on the first update or removal, and a null advisor
	 * makes ResourceShapeUtil.update throw.
	 */
	public HistoryConfigListener(HistoryJobScheduler scheduler, IHistoryAdvisor advisor) {
		this.scheduler = scheduler;
		this.advisor = advisor;
	}

	/**
	 * A new entry leaves the scheduler untouched; only its shape is sent.
	 */
	public void added(KeyValuePair added) {
		try {
			ResourceShapeUtil.update(this.advisor, new HistoryJobConfig(added.value));
		} catch (JSONException e) {
			logger.error("", e); //$NON-NLS-1$
		}
	}

	public void updated(KeyValuePair updated) {
		// cancel the current history job
		//
		handleUpdatedJob(updated.key);

		// unpack configuration for resource shape processing
		//
		try {
			// A parse failure is only logged, and the cancellation above has already happened, so
			// the job stays cancelled.
			ResourceShapeUtil.update(this.advisor, new HistoryJobConfig(updated.value));
		} catch (JSONException e) {
			logger.error("", e); //$NON-NLS-1$
		}
	}

	public void removed(String keyRemoved) {
		handleUpdatedJob(keyRemoved);
	}

	private void handleUpdatedJob(String value) {
		// fromKey turns the stored key string back into a key object so cancelJob gets the plain
		// job id.
		HistoryJobConfigKey key = HistoryJobConfigKey.fromKey(value);
		
		this.scheduler.cancelJob(key.getJobId());
	}
}
