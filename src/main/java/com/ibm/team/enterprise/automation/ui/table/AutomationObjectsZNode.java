package com.ibm.team.enterprise.automation.ui.table;

/**
 * <p>
 * A model class to represent objects in the tree viewer.
 */
public class AutomationObjectsZNode implements IAutomationObjectsNode {

	private String member;
	private String pds;
	private String modified;
	private String typeOfChange;
	private String workItemNumber;
	private String workItemUUID;
	private String resourceType;
	/**
	 * Derived only in setResourceType, so it always matches resourceType.
	 */
	private boolean hfs;

	/**
	 * Constructor
	 * 
	 * @param member - member name
	 * @param pds - partitioned data set
	 * @param modified - modified date
	 * @param typeOfChange - type of change
	 * @param workItemNumber - work item number
	 * @param workItemUUID 
	 * @param resourceType 
	 */
	public AutomationObjectsZNode(String member, String pds, String modified, String typeOfChange, String workItemNumber,
											String workItemUUID, String resourceType) {
		setMember(member);
		setPDS(pds);
		setModified(modified);
		setTypeOfChange(typeOfChange);
		setWorkItemNumber(workItemNumber);
		setWorkItemUUID(workItemUUID);
		// Called through the setter so the HFS flag is computed together with the type.
		setResourceType(resourceType);
	}

	/**
	 * @param name
	 *            the member to set
	 */
	public void setMember(String name) {
		member = name;
	}

	/**
	 * @return the member
	 */
	public String getMember() {
		return member;
	}

	/**
	 * @param host
	 *            the pds to set
	 */
	public void setPDS(String host) {
		// The parameter is named host, but its value is stored as the PDS.
		pds = host;
	}

	/**
	 * @return the pds
	 */
	public String getPDS() {
		return pds;
	}

	/**
	 * @param modified
	 *            the modified to set
	 */
	public void setModified(String modified) {
		this.modified = modified;
	}

	/**
	 * @return the modified date
	 */
	public String getModified() {
		return modified;
	}

	public void setWorkItemNumber(String workItemNumber) {
		this.workItemNumber = workItemNumber;
	}

	public String getWorkItemNumber() {
		return workItemNumber;
	}

	public void setWorkItemUUID(String workItemUUID) {
		this.workItemUUID = workItemUUID;
	}

	public String getWorkItemUUID() {
		return workItemUUID;
	}
	/**
	 * @param typeOfChange
	 *            the typeOfChange to set
	 */
	public void setTypeOfChange(String typeOfChange) {
		this.typeOfChange = typeOfChange;
	}

	/**
	 * @return the typeOfChange
	 */
	public String getTypeOfChange() {
		return typeOfChange;
	}

	public void setResourceType(String type) {
		resourceType = type;
		// Both "file" and "directory" count as HFS; the comparison is exact and case-sensitive,
		// and null gives false, so such nodes land in the MVS category.
		hfs = "file".equals(type) || "directory".equals(type);
	}

	public String getResourceType() {
		return resourceType;
	}

	public boolean isHFS() {
		return hfs;
	}
}
