/*
 * Holds one node's name, its memory and CPU watermarks and its Health Center port, and converts
 * them to and from compact JSON bytes. The byte constructor reads back what toBytes writes, using
 * the short keys declared below, and any key that is absent falls back to the interface default.
 * Values stored as JSON strings are parsed as integers too. equals and hashCode cover all six
 * fields, so two nodes with the same name but different settings are not equal.
 */
package com.ibm.team.integration.lqe.lib.nodeutils.pojo;

import com.ibm.team.integration.lqe.lib.nodeutils.INode;

import java.io.ByteArrayInputStream;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class Node implements INode {

	/**
	 * JSON keys shared by toBytes and the byte constructor; if one is renamed, bytes written under
	 * the old key read back as the default value instead.
	 */
	public static final String KEY_NAME = "name";

	public static final String KEY_MEM_LOW = "memLo";

	public static final String KEY_MEM_HIGH = "memHi";

	public static final String KEY_CPU_LOW = "cpuLo";

	public static final String KEY_CPU_HIGH = "cpuHi";

	public static final String KEY_HC_PORT = "port";

	private final String name;
	private Integer memoryLow;
	private Integer memoryHigh;
	private Integer cpuLow;
	private Integer cpuHigh;
	private Integer hcPort;

	/**
	 * Rejects a null or empty name, then starts every setting at its interface default.
	 */
	public Node(String name) {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("token can not be null");
		}
		this.name = name;
		this.memoryLow = Node.DEFAULT_MEM_LOW;
		this.memoryHigh = Node.DEFAULT_MEM_HIGH;
		this.cpuLow = Node.DEFAULT_CPU_LOW;
		this.cpuHigh = Node.DEFAULT_CPU_HIGH;
		this.hcPort = Node.DEFAULT_HC_PORT;
	}

	public Node(String name, int memoryLow, int memoryHigh, int cpuLow, int cpuHigh, int hcPort) {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("token can not be null");
		}
		this.name = name;
		this.memoryLow = memoryLow;
		this.memoryHigh = memoryHigh;
		this.cpuLow = cpuLow;
		this.cpuHigh = cpuHigh;
		this.hcPort = hcPort;
	}

	/**
	 * Only the name is read with getString; each numeric field goes through getInteger, so a
	 * partial object such as {"name":"n1"} yields a node with all defaults.
	 */
	public Node(byte[] serialized) throws JSONException {
		if (serialized == null)
			throw new IllegalArgumentException("serialized must not be null");
		JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
		this.name = json.getString(KEY_NAME);
		this.memoryLow = getInteger(json, KEY_MEM_LOW, Node.DEFAULT_MEM_LOW);
		this.memoryHigh = getInteger(json, KEY_MEM_HIGH, Node.DEFAULT_MEM_HIGH);
		this.cpuLow = getInteger(json, KEY_CPU_LOW, Node.DEFAULT_CPU_LOW);
		this.cpuHigh = getInteger(json, KEY_CPU_HIGH, Node.DEFAULT_CPU_HIGH);
		this.hcPort = getInteger(json, KEY_HC_PORT, Node.DEFAULT_HC_PORT);
	}

	/**
	 * Accepts both number and string forms: {"cpuLo":40} goes through getInt and {"cpuLo":"40"}
	 * through Integer.parseInt, and both give 40. A string that is not a number throws
	 * NumberFormatException, and an absent key returns defaultValue.
	 */
	private static Integer getInteger(JSONObject json, String key, Integer defaultValue) throws JSONException {
		if (json.containsKey(key)) {
			return json.get(key) instanceof String ? Integer.parseInt((String) json.get(key)) : json.getInt(key);
		}
		return defaultValue;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Combines the same six fields that equals compares, with multiplier 31, so nodes that are
	 * equal always share a hash code.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cpuHigh == null) ? 0 : cpuHigh.hashCode());
		result = prime * result + ((cpuLow == null) ? 0 : cpuLow.hashCode());
		result = prime * result + ((hcPort == null) ? 0 : hcPort.hashCode());
		result = prime * result + ((memoryHigh == null) ? 0 : memoryHigh.hashCode());
		result = prime * result + ((memoryLow == null) ? 0 : memoryLow.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Node other = (Node) obj;
		if (cpuHigh == null) {
			if (other.cpuHigh != null)
				return false;
		} else if (!cpuHigh.equals(other.cpuHigh))
			return false;
		if (cpuLow == null) {
			if (other.cpuLow != null)
				return false;
		} else if (!cpuLow.equals(other.cpuLow))
			return false;
		if (hcPort == null) {
			if (other.hcPort != null)
				return false;
		} else if (!hcPort.equals(other.hcPort))
			return false;
		if (memoryHigh == null) {
			if (other.memoryHigh != null)
				return false;
		} else if (!memoryHigh.equals(other.memoryHigh))
			return false;
		if (memoryLow == null) {
			if (other.memoryLow != null)
				return false;
		} else if (!memoryLow.equals(other.memoryLow))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	/**
	 * Writes all six keys, defaults included, so passing the result to the byte constructor gives
	 * a Node equal to this one; toString(false) produces the non-indented form.
	 */
	public byte[] toBytes() throws JSONException {
		JSONObject json = new JSONObject();

		json.put(KEY_NAME, getName());
		json.put(KEY_MEM_LOW, memoryLow);
		json.put(KEY_MEM_HIGH, memoryHigh);
		json.put(KEY_CPU_LOW, cpuLow);
		json.put(KEY_CPU_HIGH, cpuHigh);
		json.put(KEY_HC_PORT, hcPort);

		return json.toString(false).getBytes();

	}

	@Override
	public Integer getMemoryLowWatermark() {
		return memoryLow;
	}

	@Override
	public Integer getCpuLowWatermark() {
		return cpuLow;
	}

	@Override
	public Integer getMemoryHighWatermark() {
		return memoryHigh;
	}

	@Override
	public Integer getCpuHighWatermark() {
		return cpuHigh;
	}

	@Override
	public Integer getHealthCenterPort() {
		return hcPort;
	}

}
