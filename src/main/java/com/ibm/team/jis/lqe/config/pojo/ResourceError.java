package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.indexer.IResourceError;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Error record for one resource URL, stored as JSON. Every field is optional and starts as null,
 * both here and in the no-argument constructor.
 */
public class ResourceError implements IResourceError {

	private static final String URL = "url";
	private static final String STATUS_CODE = "statusCode";
	private static final String DESCRIPTION = "description";
	private static final String ERROR_ID = "errorId";
	private static final String AFTER_RETRIES = "afterRetries";
	private static final String TIMESTAMP = "timestamp";
	
	private String url;
	private Integer statusCode;
	private String description;
	private Integer errorId;
	private Integer afterRetries;
	private Long timestamp;

	public ResourceError() {
	}
	
	/**
	 * Deserializes the resource error from the serialized byte array.
	 * @param serialized A serialized form in JSON. Can be generated from calling toBytes on an existing ResourceError.
	 * @throws JSONException if the deserialization fails.
	 */
	public ResourceError(byte[] serialized) throws JSONException {
		if (serialized == null) throw new IllegalArgumentException("serialized must not be null");
		
		// Every key is read with a null default, so a field absent from the JSON stays null, just
		// as in a ResourceError built with the no-argument constructor.
		JSONObject jsonObject = new JSONObject(
				new ByteArrayInputStream(serialized));
		this.url = ConfigUtil.getString(jsonObject, URL, null);
		this.statusCode = ConfigUtil.getInteger(jsonObject, STATUS_CODE, null);
		this.description = ConfigUtil.getString(jsonObject, DESCRIPTION, null);
		this.errorId = ConfigUtil.getInteger(jsonObject, ERROR_ID, null);
		this.afterRetries = ConfigUtil.getInteger(jsonObject, AFTER_RETRIES, null);
		this.timestamp = ConfigUtil.getLong(jsonObject, TIMESTAMP, null);
	}
	
	/**
	 * Serializes the ResourceError to JSON form for storage purposes.
	 * @return the serialized byte array of the ResourceError. Can be used to re-instantiate ResourceError using the constructor form.
	 * @throws JSONException if the serialization fails.
	 */
	public byte[] toBytes() throws JSONException {
		// Fields are written with a null default, and the constructor reads them back with the
		// same null default. This lets toBytes output round-trip through ResourceError(byte[]).
		JSONObject jobj = new JSONObject();
		ConfigUtil.put(jobj, URL, url, null);
		ConfigUtil.put(jobj, STATUS_CODE, statusCode, null);
		ConfigUtil.put(jobj, DESCRIPTION, description, null);
		ConfigUtil.put(jobj, ERROR_ID, errorId, null);
		ConfigUtil.put(jobj, AFTER_RETRIES, afterRetries, null);
		ConfigUtil.put(jobj, TIMESTAMP, timestamp, null);
		// UTF-8 is named explicitly so the bytes are the same on every platform, matching the
		// bytes the constructor parses.
		return jobj.toString().getBytes(Consts.UTF_8);
	}

	@Override
	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public Integer getStatusCode() {
		return this.statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public Integer getErrorId() {
		return this.errorId;
	}

	public void setErrorId(Integer errorId) {
		this.errorId = errorId;
	}

	@Override
	public Integer getAfterRetries() {
		return this.afterRetries;
	}

	public void setAfterRetries(Integer retries) {
		this.afterRetries = retries;
	}

	@Override
	public Long getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	
}
