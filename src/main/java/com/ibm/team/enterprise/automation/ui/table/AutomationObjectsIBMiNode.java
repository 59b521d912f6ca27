package com.ibm.team.enterprise.automation.ui.table;

/**
 * <p>
 * A model class to represent objects in the tree viewer.
 */
public class AutomationObjectsIBMiNode implements IAutomationObjectsNode {

	private String object;
	private String objectType;
	private String objectSubType;
	private String library;
	private String modified;
	private String typeOfChange;
	private String workItemNumber;
	private String workItemUUID;
	private String resourceType;
	/**
	 * Derived only in setResourceType; there is no separate setter, so it cannot drift from
	 * resourceType.
	 */
	private boolean hfs;

	/**
	 * Constructor
	 * 
	 * @param object
	 *            - object name
	 * @param objectType
	 *            - object type
	 * @param library
	 *            - library
	 * @param modified
	 *            - modified date
	 * @param typeOfChange
	 *            - type of change
	 * @param workItemNumber
	 *            - work item number
	 * @param workItemUUID 
	 * @param resourceType 
	 */
	public AutomationObjectsIBMiNode(String object, String objectType, String objectSubType, String library,
			                        String modified, String typeOfChange, String workItemNumber, String workItemUUID, String resourceType) {
		// The setters are used so that setResourceType also computes the HFS flag.
		setObject(object);
		setObjectType(objectType);
		setObjectSubType(objectSubType);
		setLibrary(library);
		setModified(modified);
		setTypeOfChange(typeOfChange);
		setWorkItemNumber(workItemNumber);
		setWorkItemUUID(workItemUUID);
		setResourceType(resourceType);
	}

	/**
	 * @param object
	 *            the object to set
	 */
	public void setObject(String object) {
		this.object = object;
	}

	/**
	 * @return the object
	 */
	public String getObject() {
		return object;
	}

	/**
	 * @param objectType
	 *            the objectType to set
	 */
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	/**
	 * @return the objectType
	 */
	public String getObjectType() {
		return objectType;
	}

	/**
	 * @param objectSubType
	 *            the objectSubType to set
	 */
	public void setObjectSubType(String objectSubType) {
		this.objectSubType = objectSubType;
	}

	/**
	 * @return the objectSubType
	 */
	public String getObjectSubType() {
		return objectSubType;
	}

	/**
	 * @param library
	 *            the library to set
	 */
	public void setLibrary(String library) {
		this.library = library;
	}

	/**
	 * @return the library
	 */
	public String getLibrary() {
		return library;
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

	public void setWorkItemUUID(String workItemUUID) {
		this.workItemUUID = workItemUUID;
	}

	public String getWorkItemUUID() {
		return workItemUUID;
	}
	
	public void setResourceType(String type) {
		resourceType = type;
		// Only the exact, case-sensitive "file" counts as HFS; "directory", "FILE" and null all
		// give false. Z nodes also accept "directory".
		hfs = "file".equals(type);
	}
	
	public String getResourceType() {
		return resourceType;
	}

	/**
	 * The IBMi content provider uses this to choose the HFS or library objects category.
	 */
	public boolean isHFS() {
		return hfs;
	}
}
