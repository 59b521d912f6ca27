/*
 * Adds an id string to the common UI item fields.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class SnapshotTypeDTO extends UIItemDTO {
	public String id;
}
