/*
 * Holds a saved snapshot together with a previousSnapshot string.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class SnapshotSaveResultDTO {
	public SnapshotDTO snapshot;
	public String previousSnapshot;
}
