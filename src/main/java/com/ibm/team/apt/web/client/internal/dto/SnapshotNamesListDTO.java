/*
 * Snapshot names and ids held in two separate string arrays, plus a result index.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class SnapshotNamesListDTO {
	public int resultIndex;

	public String[] names;
	public String[] ids;
}
