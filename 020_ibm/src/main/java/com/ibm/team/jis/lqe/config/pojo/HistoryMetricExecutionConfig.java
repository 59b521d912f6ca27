/*
 * Carries how and where a history metric runs: its id and name, an optional schedule, the set of
 * global configurations, the ids of enabled jobs, the query and storage partitions, and one more
 * identifier field. The byte constructor parses JSON, including an older single-configuration key,
 * but toBytes writes only the newer array form, so a record saved again loses the singular key.
 * Both sets are created empty when the fields are initialized, and their getters return them live,
 * so a caller that changes them alters what toBytes writes.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.history.IHistoryMetricExecutionConfig;
import com.ibm.team.integration.lqe.lib.history.schedule.ISchedule;
import com.ibm.team.integration.lqe.lib.history.schedule.ScheduleFactory;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;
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
    private static final String ID = "id";

    /**
     * This older single-value key is still read when the plural key is absent, but toBytes never
     * writes it.
     */
    @Deprecated
    private static final String GLOBAL_CONFIGURATION = "globalConfiguration";
    private Set<String> globalConfigurations = new HashSet<>();
    private static final String GLOBAL_CONFIGURATIONS = "globalConfigurations";

    private ISchedule schedule;

    private static final String SCHEDULE = "schedule";

    private Set<String> enabledJobIds = new HashSet<>();
    private static final String ENABLED_JOBS = "enabledJobIds";

    private final String queryPartition;
    private static final String QUERY_PARTITION = "queryPartition";

    private final String storagePartition;
    private static final String STORAGE_PARTITION = "storagePartition";

    private final String cloudantId;
    private static final String CLOUDANT_ID = "cloudantId";

    private final String name;
    private static final String NAME_KEY = "name";

    public HistoryMetricExecutionConfig(byte[] serialized) throws JSONException {
        if (serialized == null) {
            throw new IllegalArgumentException("serialized must not be null");
        }
        JSONObject json = new LqeJsonObject(new ByteArrayInputStream(serialized));
        this.id = ConfigUtil.getString(json, ID, null);
        // The schedule stays null when the key is missing. toBytes then omits it, so a null
        // schedule is kept through a write and re-read.
        if (json.containsKey(SCHEDULE)) {
            this.schedule = ScheduleFactory.fromJson(json.getJSONObject(SCHEDULE));
        } else {
            this.schedule = null;
        }

        // Ids are added to a set, so duplicate entries in the stored array collapse to one.
        if (json.containsKey(ENABLED_JOBS)) {
            JSONArray enabledJobs = json.getJSONArray(ENABLED_JOBS);
            for (int i = 0; i < enabledJobs.length(); i++) {
                this.enabledJobIds.add(enabledJobs.getString(i));
            }
        }

        // The fallback order is the plural array if present, else the deprecated single value,
        // else a fixed default identifier. The set therefore holds at least one entry when the
        // plural key is absent, while an empty plural array leaves it empty.
        if (json.containsKey(GLOBAL_CONFIGURATIONS)) {
            JSONArray globalConfigs = json.getJSONArray(GLOBAL_CONFIGURATIONS);
            for (int i = 0; i < globalConfigs.length(); i++) {
                this.globalConfigurations.add(globalConfigs.getString(i));
            }
        }
        else {
            this.globalConfigurations.add(ConfigUtil.getString(json, GLOBAL_CONFIGURATION, "http://galbenia.net/ns/lqe/metrics/gensym/no-configuration"));
        }

        this.queryPartition = ConfigUtil.getString(json, QUERY_PARTITION, null);
        this.storagePartition = ConfigUtil.getString(json, STORAGE_PARTITION, null);
        this.cloudantId = ConfigUtil.getString(json, CLOUDANT_ID, null);
        this.name = ConfigUtil.getString(json, NAME_KEY, null);
    }

    /**
     * This constructor leaves globalConfigurations and enabledJobIds as the empty sets from their
     * initializers. They can be filled afterwards only through the sets the getters return.
     */
    public HistoryMetricExecutionConfig(String id, ISchedule schedule, String queryPartition, String storagePartition, String cloudantId, String name) {
        this.id = id;
        this.schedule = schedule;
        this.queryPartition = queryPartition;
        this.storagePartition = storagePartition;
        this.cloudantId = cloudantId;
        this.name = name;
    }

    @Override
    public ISchedule getSchedule() {
        return schedule;
    }

    @Override
    public Set<String> getGlobalConfigurations() {
        return globalConfigurations;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Set<String> getEnabledJobIds() {
        return enabledJobIds;
    }

    @Override
    public String getQueryPartition() {
        return queryPartition;
    }

    @Override
    public String getStoragePartition() { return storagePartition; }

    @Override
    public String getCloudantId() { return cloudantId; }

    public byte[] toBytes() throws JSONException {
        JSONObject json = new JSONObject();
        ConfigUtil.put(json, ID, this.id, null);
        ConfigUtil.put(json, NAME_KEY, this.name, null);
        if (schedule != null) {
            ConfigUtil.put(json, SCHEDULE, schedule.toJson(), null);
        }
        // Each set is wrapped in a new JSONArray in the set's iteration order, which HashSet does
        // not fix, so element order in the output may vary.
        ConfigUtil.put(json, GLOBAL_CONFIGURATIONS, new JSONArray(globalConfigurations), null);
        ConfigUtil.put(json, ENABLED_JOBS, new JSONArray(enabledJobIds), null);
        ConfigUtil.put(json, QUERY_PARTITION, this.queryPartition, null);
        ConfigUtil.put(json, STORAGE_PARTITION, this.storagePartition, null);
        ConfigUtil.put(json, CLOUDANT_ID, this.cloudantId, null);

        return json.toString().getBytes(Consts.UTF_8);
    }

    @Override
    public String getName() {
        return name;
    }
}
