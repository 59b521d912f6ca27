/*
 * Holds one history metric definition (id, name, SPARQL query, resource shape and type) and
 * converts it to and from JSON bytes. The byte constructor reads each key through ConfigUtil with
 * null defaults, and toBytes writes the same five keys back as UTF-8 JSON text. Name and type are
 * fixed once built, while the id, query and shape setters change what the next toBytes call
 * writes.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.history.IHistoryMetricConfig;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class HistoryMetricConfig implements IHistoryMetricConfig {

    private String id;
    private static final String ID = "id";

    private final String name;
    private static final String NAME = "name";

    private String sparql;
    private static final String SPARQL = "sparql";

    private String shape;
    private static final String SHAPE = "shape";
    
    private final MetricConfigType type;
    private static final String TYPE = "type";

    public HistoryMetricConfig(byte[] serialized) throws JSONException {
        if (serialized == null) {
            throw new IllegalArgumentException("serialized must not be null");
        }
        // The whole array is parsed as one JSON object, so malformed input fails here with
        // JSONException before any field is set.
        JSONObject json = new LqeJsonObject(new ByteArrayInputStream(serialized));
        this.id = ConfigUtil.getString(json, ID, null);
        this.name = ConfigUtil.getString(json, NAME, null);
        this.sparql = ConfigUtil.getString(json, SPARQL, null);
        this.shape = ConfigUtil.getString(json, SHAPE, null);

        // A missing type key falls back to METRIC_QUERY, but a present name that matches no enum
        // constant makes valueOf throw IllegalArgumentException.
        this.type = MetricConfigType.valueOf(ConfigUtil.getString(json, TYPE, MetricConfigType.METRIC_QUERY.name()));
    }

    public HistoryMetricConfig(String id, String name, String sparql, String shape, MetricConfigType type) {
        this.id = id;
        this.name = name;
        this.sparql = sparql;
        this.shape = shape;
        this.type = type;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSparql() {
        return sparql;
    }

    public void setSparql(String sparql) {
        this.sparql = sparql;
    }

    public byte[] toBytes() throws JSONException {
        JSONObject json = new JSONObject();
        ConfigUtil.put(json, ID, this.id, null);
        ConfigUtil.put(json, NAME, this.name, null);
        ConfigUtil.put(json, SPARQL, this.sparql, null);
        ConfigUtil.put(json, SHAPE, this.shape, null);
        // Requires a non-null type, since name() is called on it directly; the other four fields
        // are passed as they are, nulls included.
        ConfigUtil.put(json, TYPE, this.type.name(), null);

        return json.toString().getBytes(Consts.UTF_8);
    }

    @Override
    public String getResourceShape() {
        return shape;
    }

    public void setResourceShape(String resourceShape) {
        this.shape = resourceShape;
    }

    @Override
    public MetricConfigType getType() {
        return type;
    }

}
