/*
 * Holds the settings for one Cloudant connection (id, name, url, username, password) and converts
 * them to and from JSON bytes. The byte-array constructor parses a JSON object and reads each
 * field under its key constant, and toBytes writes the same five keys back out. After
 * construction, only id can change, through setId.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.history.ICloudantConnection;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;

import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class CloudantConnection implements ICloudantConnection {
	/**
	 * Not final, unlike the other fields, because setId can reassign it after construction.
	 */
	private String id;
	private static final String ID = "id"; //$NON-NLS-1$

	private final String name;
	private static final String NAME = "name"; //$NON-NLS-1$

	private final String url;
	private static final String URL = "url"; //$NON-NLS-1$

	private final String username;
	private static final String USERNAME = "username"; //$NON-NLS-1$

	private final String password;
	public static final String PASSWORD = "password"; //$NON-NLS-1$

	public CloudantConnection(byte[] serialized) throws JSONException {
		if (serialized == null) {
			throw new IllegalArgumentException("serialized must not be null"); //$NON-NLS-1$
		}
		// The whole array must hold one JSON object, and malformed input surfaces as
		// JSONException.
		final JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
		// Each lookup passes null as its default, so a field whose key gets no value stays null.
		this.id = ConfigUtil.getString(json, ID, null);
		this.name = ConfigUtil.getString(json, NAME, null);
		this.url = ConfigUtil.getString(json, URL, null);
		this.username = ConfigUtil.getString(json, USERNAME, null);
		this.password = ConfigUtil.getString(json, PASSWORD, null);
	}

	public byte[] toBytes() throws JSONException {
		final JSONObject json = new JSONObject();
		ConfigUtil.put(json, ID, id, null);
		ConfigUtil.put(json, NAME, name, null);
		ConfigUtil.put(json, URL, url, null);
		ConfigUtil.put(json, USERNAME, username, null);
		ConfigUtil.put(json, PASSWORD, password, null);
		// The JSON text is encoded as UTF-8 bytes.
		return json.toString().getBytes(Consts.UTF_8);
	}

	public CloudantConnection(String id, String name, String url, String username, String password) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.username = username;
		this.password = password;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getPassword() {
		return password;
	}
}
