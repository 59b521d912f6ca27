package com.ibm.team.repository.service.internal.serviceability.metrics;

/**
 * Holder for project counts. The setters do not check that total equals unarchived plus archived.
 */
public class ProjectSummaryData {

	private int unarchived;
	private int archived;
	private int total;
	
	public ProjectSummaryData() {
		super();
	}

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
