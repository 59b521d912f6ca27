package com.ibm.team.enterprise.automation.manifest;

/**
 * A container of a manifest: its name, type, change type, work item, "missing" mark and the
 * resources it holds. As with Resource, every text value is stored as given and stays null until
 * its setter runs.
 */
public class Container extends ResourceContainer {

	private String name;
	private String type;
	private String changeType;
	private String workItemId;
	private String workitemUUID;
	private String missing;

	public Container() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChangeType() {
		return changeType;
	}

	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}

	public String getWorkItemId() {
		return workItemId;
	}

	public void setWorkItemId(String workItemId) {
		this.workItemId = workItemId;
	}

	public String getWorkitemUUID() {
		return workitemUUID;
	}

	public void setWorkitemUUID(String workitemUUID) {
		this.workitemUUID = workitemUUID;
	}

	public String getMissing() {
		return missing;
	}

	public void setMissing(String missing) {
		this.missing = missing;
	}
}
