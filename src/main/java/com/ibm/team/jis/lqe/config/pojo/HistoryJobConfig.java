/*
 * Holds one history job's definition (query text, shape, partitions, global configuration,
 * schedule and cloudant id) and converts it to and from the UTF-8 JSON bytes kept in the config
 * store. The byte constructor and toBytes use the same key constants, so a config survives a round
 * trip, but keys outside these are not kept. Only the id can change after construction, through
 * setId, so a caller can assign one after parsing.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.history.IHistoryJobConfig;
import com.ibm.team.integration.lqe.lib.history.schedule.ISchedule;
import com.ibm.team.integration.lqe.lib.history.schedule.ScheduleFactory;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class HistoryJobConfig implements IHistoryJobConfig{

	private String id;
	/**
	 * Each constant is the JSON key of the field declared just before it, shared by the byte
	 * constructor and toBytes.
	 */
	private static final String ID = "id"; //$NON-NLS-1$
	private final String name;
	private static final String NAME = "name"; //$NON-NLS-1$
	private final String sparql;
	private static final String SPARQL = "sparql"; //$NON-NLS-1$
	private final String shape;
	private static final String SHAPE = "shape"; //$NON-NLS-1$
	private final String queryPartition;
	private static final String QUERY_PARTITION = "queryPartition"; //$NON-NLS-1$
	private final String storagePartition;
	private static final String STORAGE_PARTITION = "storagePartition"; //$NON-NLS-1$
	private final String globalConfiguration;
	private static final String GLOBAL_CONFIGURATION = "globalConfiguration"; //$NON-NLS-1$
	private final ISchedule schedule;
	private static final String SCHEDULE = "schedule"; //$NON-NLS-1$
	private final String cloudantId;
	private static final String CLOUDANT_ID = "cloudantId"; //$NON-NLS-1$

	public HistoryJobConfig(byte[] serialized) throws JSONException {

		// A null array is rejected with IllegalArgumentException, which HistoryJobResourceServlet
		// reports as 400.
		if (serialized == null) {
			throw new IllegalArgumentException("serialized must not be null");
		}

		JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));

		// Each string is read with null passed as its default, so a key the JSON lacks leaves that
		// field null.
		this.id = ConfigUtil.getString(json, ID, null);
		this.name = ConfigUtil.getString(json, NAME, null);
		this.sparql = ConfigUtil.getString(json, SPARQL, null);
		this.shape = ConfigUtil.getString(json, SHAPE, null);
		this.queryPartition = ConfigUtil.getString(json, QUERY_PARTITION, null);
		this.storagePartition = ConfigUtil.getString(json, STORAGE_PARTITION, null);
		this.globalConfiguration = ConfigUtil.getString(json, GLOBAL_CONFIGURATION, null);
		// The schedule is parsed only when its key is present; otherwise it stays null and toBytes
		// leaves it out.
		if(json.containsKey(SCHEDULE)){
			this.schedule = ScheduleFactory.fromJson(json.getJSONObject(SCHEDULE));
		} else {
			this.schedule = null;
		}
		this.cloudantId = ConfigUtil.getString(json, CLOUDANT_ID, null);
	}

	public HistoryJobConfig(
			String id,
			String name,
			String sparql,
			String shape,
			String queryPartition,
			String storagePartition,
			String globalConfiguration,
			ISchedule schedule,
			String cloudantId) {

		this.id = id;
		this.name = name;
		this.sparql = sparql;
		this.shape = shape;
		this.queryPartition = queryPartition;
		this.storagePartition = storagePartition;
		this.globalConfiguration = globalConfiguration;
		this.schedule = schedule;
		this.cloudantId = cloudantId;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * HistoryJobCollectionServlet uses this to give a random UUID to a posted job that has no id.
	 */
	public void setId(String id){
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getSparql() {
		return sparql;
	}

	public String getQueryPartition() {
		return queryPartition;
	}

	public String getStoragePartition() {
		return storagePartition;
	}

	public String getGlobalConfiguration(){
		return globalConfiguration;
	}

	public ISchedule getSchedule() {
		return schedule;
	}

	public byte[] toBytes() throws JSONException {

		JSONObject json = new JSONObject();
		ConfigUtil.put(json, ID, id, null);
		ConfigUtil.put(json, NAME, name, null);
		ConfigUtil.put(json, SPARQL, sparql, null);
		ConfigUtil.put(json, SHAPE, shape, null);
		ConfigUtil.put(json, QUERY_PARTITION, queryPartition, null);
		ConfigUtil.put(json, STORAGE_PARTITION, storagePartition, null);
		ConfigUtil.put(json, GLOBAL_CONFIGURATION, globalConfiguration, null);
		// A null schedule is skipped rather than written.
		if(schedule != null){
			ConfigUtil.put(json, SCHEDULE, schedule.toJson(), null);
		}
		ConfigUtil.put(json, CLOUDANT_ID, cloudantId,null);

		// Encoded as UTF-8, the charset HistoryJobResourceServlet also uses when turning JSON text
		// into bytes.
		return json.toString().getBytes(Consts.UTF_8);
	}
	
	@Override
	public String getCloudantId(){
		return this.cloudantId;
	}

	/**
	 * The shape field is exposed only under this interface name.
	 */
	@Override
	public String getResourceShape() {
		return shape;
	}
}
