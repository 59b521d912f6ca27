package com.ibm.team.jis.lqe.rest;

import java.sql.Timestamp;

import org.apache.wink.json4j.JSONObject;

/**
 * One JSON resource that the query engine's REST servlets serve: its entity, the entity tag of
 * the stored version, its id (the last segment of its URL within a collection) and when it was
 * last stored. Resources order by id, so that a collection can be hashed independently of the
 * order its members were read in.
 */
public class Resource implements Comparable<Resource> {

	private final JSONObject entity;
	private final String eTag;
	private final String id;
	private final Timestamp lastModified;

	/**
	 * @param entity the JSON entity
	 * @param eTag the entity tag
	 * @param id the id of the resource within its collection
	 * @param lastModified when the resource was last stored, or null when that isn't known
	 */
	public Resource(JSONObject entity, String eTag, String id, Timestamp lastModified) {
		this.entity = entity;
		this.eTag = eTag;
		this.id = id;
		this.lastModified = lastModified;
	}

	public JSONObject getEntity() {
		return entity;
	}

	public String getETag() {
		return eTag;
	}

	public String getId() {
		return id;
	}

	public Timestamp getLastModified() {
		return lastModified;
	}

	/**
	 * Orders by id (a resource without an id first), then by entity tag.
	 */
	public int compareTo(Resource other) {
		int result = compare(id, other.id);
		return result != 0 ? result : compare(eTag, other.eTag);
	}

	private static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}
}
