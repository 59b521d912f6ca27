/*
 * A list of snapshots with a result index and a total snapshot count.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class SnapshotListDTO {
	public int resultIndex;
	public int totalSnapshots;

	public SnapshotDTO[] snapshots;
}
