/*
 * One snapshot's name, comment, ids, created and modified strings, process item, creator,
 * implementation names and type as public fields.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class SnapshotDTO {
	public String name;

	public String comment;

	public String itemId;

	public String created;
	public String modified;

	public ProcessItemDTO processItem;

	public String creator;

	public String stateId;

	public String labelProviderImplementation;

	public String computerImplementation;

	public String type;
}
