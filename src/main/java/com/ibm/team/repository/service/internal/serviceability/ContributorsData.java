/*
 * Plain holder for unarchived, archived and total counts. Total is stored on its own, and nothing
 * here keeps it equal to archived plus unarchived.
 */
package com.ibm.team.repository.service.internal.serviceability;

public class ContributorsData {

	private int unarchived;
	private int archived;
	private int total;

	public int getUnarchived() {
		return unarchived;
	}

	public void setUnarchived(int unarchived) {
		this.unarchived = unarchived;
	}

	public int getArchived() {
		return archived;
	}

	public void setArchived(int archived) {
		this.archived = archived;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
