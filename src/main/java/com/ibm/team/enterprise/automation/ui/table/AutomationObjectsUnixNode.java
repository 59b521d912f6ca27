package com.ibm.team.enterprise.automation.ui.table;

/**
 * <p>
 * A model class to represent objects in the tree viewer.
 */
public class AutomationObjectsUnixNode implements IAutomationObjectsNode {

	/**
	 * This node has no resource type or HFS flag; the Unix content provider puts every node in its
	 * single HFS category.
	 */
	private String fileName;
	private String directory;
	private String modified;
	private String typeOfChange;
	private String workItemNumber;
	
	/**
	 * Constructor
	 * 
	 * @param fileName
	 *            - object name
	 * @param directory
	 *            - directory
	 * @param modified
	 *            - modified date
	 * @param typeOfChange
	 *            - type of change
	 * @param workItemNumber
	 *            - work item number
	 */
	public AutomationObjectsUnixNode(String fileName, String directory,
			                        String modified, String typeOfChange, String workItemNumber) {
		setFileName(fileName);
		setDirectory(directory);
		setModified(modified);
		setTypeOfChange(typeOfChange);
		setWorkItemNumber(workItemNumber);
	}

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * @param directory
	 *            the directory to set
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * @return the directory
	 */
	public String getDirectory() {
		return directory;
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
	 * Always null, so a UUID passed through the interface setter cannot be read back from a Unix
	 * node.
	 */
	public String getWorkItemUUID() {
		// not supported for unix resources
		return null;
	}
	
	/**
	 * The value is discarded; the setter exists only to satisfy the interface.
	 */
	public void setWorkItemUUID(String workItemUUID) {
		// not supported for unix resources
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
}
