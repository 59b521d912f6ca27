/*
 * Holds one history metric definition (id, name, SPARQL query text and resource shape) and
 * converts it to and from UTF-8 JSON bytes under the keys id, name, sparql and shape. A missing
 * key reads back as null, toBytes writes through ConfigUtil.put with a null default, and only the
 * id can change after construction.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.history.IHistoryMetricConfig;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class HistoryMetricConfig implements IHistoryMetricConfig {
	private String id;
	private static final String ID = "id"; //$NON-NLS-1$

	private final String name;
	private static final String NAME = "name"; //$NON-NLS-1$

	private final String sparql;
	private static final String SPARQL = "sparql"; //$NON-NLS-1$

	/**
	 * Stored under the shape key and returned by getResourceShape.
	 */
	private final String shape;
	private static final String SHAPE = "shape"; //$NON-NLS-1$

	/**
	 * Each field falls back to null when its key is absent.
	 */
	public HistoryMetricConfig(byte[] serialized) throws JSONException {
		if (serialized == null) {
			throw new IllegalArgumentException("serialized must not be null"); //$NON-NLS-1$
		}
		final JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
		this.id = ConfigUtil.getString(json, ID, null);
		this.name = ConfigUtil.getString(json, NAME, null);
		this.sparql = ConfigUtil.getString(json, SPARQL, null);
		this.shape = ConfigUtil.getString(json, SHAPE, null);
	}

	public HistoryMetricConfig(String id, String name, String sparql, String shape) {
		this.id = id;
		this.name = name;
		this.sparql = sparql;
		this.shape = shape;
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

	/**
	 * Uses the byte constructor's keys, so its output parses back into the same field values.
	 */
	public byte[] toBytes() throws JSONException {
		final JSONObject json = new JSONObject();
		ConfigUtil.put(json, ID, id, null);
		ConfigUtil.put(json, NAME, name, null);
		ConfigUtil.put(json, SPARQL, sparql, null);
		ConfigUtil.put(json, SHAPE, shape, null);
		return json.toString().getBytes(Consts.UTF_8);
	}

	@Override
	public String getResourceShape() {
		return shape;
	}
}
