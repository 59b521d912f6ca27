/*
 * Describes how a history metric run is set up and converts it to and from UTF-8 JSON bytes. It
 * holds an id, a global configuration URI, an optional schedule, the enabled job ids, the query
 * and storage partitions and a Cloudant connection id. The byte constructor hands the schedule
 * object to ScheduleFactory.fromJson, and toBytes writes the same keys, with schedule.toJson for
 * the schedule. A missing global configuration reads back as a fixed URI, which toBytes also gives
 * ConfigUtil.put as the default. The id and global configuration can be replaced later, and
 * getEnabledJobIds hands out the set itself.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.history.IHistoryMetricExecutionConfig;
import com.ibm.team.integration.lqe.lib.history.schedule.ISchedule;
import com.ibm.team.integration.lqe.lib.history.schedule.ScheduleFactory;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class HistoryMetricExecutionConfig implements IHistoryMetricExecutionConfig {
	private String id;
	private static final String ID = "id"; //$NON-NLS-1$

	private String globalConfiguration;
	private static final String GLOBAL_CONFIGURATION = "globalConfiguration"; //$NON-NLS-1$

	/**
	 * Null means no schedule; toBytes then leaves the key out, so a missing schedule stays missing
	 * after a round trip.
	 */
	private ISchedule schedule;
	private static final String SCHEDULE = "schedule"; //$NON-NLS-1$

	/**
	 * Set here so both constructors start with an empty set; the field-based constructor adds
	 * nothing, and a job id given twice is kept once.
	 */
	private Set<String> enabledJobIds = new HashSet<String>();
	private static final String ENABLED_JOBS = "enabledJobIds"; //$NON-NLS-1$

	private final String queryPartition;
	private static final String QUERY_PARTITION = "queryPartition"; //$NON-NLS-1$

	private final String storagePartition;
	private static final String STORAGE_PARTITION = "storagePartition"; //$NON-NLS-1$

	private final String cloudantId;
	private static final String CLOUDANT_ID = "cloudantId"; //$NON-NLS-1$

	/**
	 * Absent string keys leave their fields null, except the global configuration, which takes the
	 * fixed URI default.
	 */
	public HistoryMetricExecutionConfig(byte[] serialized) throws JSONException {
		if (serialized == null) {
			throw new IllegalArgumentException("serialized must not be null"); //$NON-NLS-1$
		}
		final JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
		this.id = ConfigUtil.getString(json, ID, null);
		this.globalConfiguration = ConfigUtil.getString(json, GLOBAL_CONFIGURATION, "http://galbenia.net/ns/lqe/metrics/gensym/no-configuration"); //$NON-NLS-1$
		if (json.containsKey(SCHEDULE)) {
			this.schedule =  ScheduleFactory.fromJson(json.getJSONObject(SCHEDULE));
		} else {
			this.schedule = null;
		}
		// Each array element is read as a string and added to the set.
		if (json.containsKey(ENABLED_JOBS)) {
			final JSONArray enabledJobs = json.getJSONArray(ENABLED_JOBS);
			for (int i = 0; i < enabledJobs.length(); i++) {
				this.enabledJobIds.add(enabledJobs.getString(i));
			}
		}
		this.queryPartition = ConfigUtil.getString(json, QUERY_PARTITION, null);
		this.storagePartition = ConfigUtil.getString(json, STORAGE_PARTITION, null);
		this.cloudantId = ConfigUtil.getString(json, CLOUDANT_ID, null);
	}

	public HistoryMetricExecutionConfig(String id, String globalConfiguration, ISchedule schedule, String queryPartition, String storagePartition, String cloudantId) {
		this.id = id;
		this.globalConfiguration = globalConfiguration;
		this.schedule = schedule;
		this.queryPartition = queryPartition;
		this.storagePartition = storagePartition;
		this.cloudantId = cloudantId;
	}

	@Override
	public ISchedule getSchedule() {
		return schedule;
	}

	@Override
	public String getGlobalConfiguration() {
		return globalConfiguration;
	}

	public void setGlobalConfiguration(String gc) {
		this.globalConfiguration = gc;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the field itself, so changes a caller makes show up in later toBytes output.
	 */
	@Override
	public Set<String> getEnabledJobIds() {
		return enabledJobIds;
	}

	@Override
	public String getQueryPartition() {
		return queryPartition;
	}

	@Override
	public String getStoragePartition() {
		return storagePartition;
	}

	@Override
	public String getCloudantId() {
		return cloudantId;
	}

	public byte[] toBytes() throws JSONException {
		final JSONObject json = new JSONObject();
		ConfigUtil.put(json, ID, id, null);
		ConfigUtil.put(json, GLOBAL_CONFIGURATION, globalConfiguration, "http://galbenia.net/ns/lqe/metrics/gensym/no-configuration"); //$NON-NLS-1$
		if (this.schedule != null) {
			ConfigUtil.put(json, SCHEDULE, this.schedule.toJson(), null);
		}
		// Passed to ConfigUtil.put even when empty, with elements in HashSet iteration order.
		ConfigUtil.put(json, ENABLED_JOBS, new JSONArray(this.enabledJobIds), null);
		ConfigUtil.put(json, QUERY_PARTITION, queryPartition, null);
		ConfigUtil.put(json, STORAGE_PARTITION, storagePartition, null);
		ConfigUtil.put(json, CLOUDANT_ID, cloudantId, null);
		return json.toString().getBytes(Consts.UTF_8);
	}

}
