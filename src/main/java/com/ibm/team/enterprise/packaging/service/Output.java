/*
 * Plain mutable holder for the five strings describing one output: data set name, member,
 * timestamp, work item number and work item UUID.
 */
package com.ibm.team.enterprise.packaging.service;

/**
 * Holds the data set, member, timestamp and work item of one output.
 * 
 */
public class Output {
    
    private String fDataSet;
    private String fMember;
    private String fTimestamp;
    private String fWorkItemNumber;
    private String fWorkItemUUID;

    /**
     * Assigns each argument through its matching setter, so any change to a setter also applies at
     * construction; values, including null, are stored as given.
     */
    public Output(String datasetName,
                  String memberName,
                  String timestamp,
                  String workItemNumber,
                  String workItemUUID)
    {
        setDataSetName(datasetName);
        setMember(memberName);
		setTimestamp(timestamp);
		setWorkItem(workItemNumber);
		setWorkItemUUID(workItemUUID);
	}
    
	public void setDataSetName(String name) {
        fDataSet = name;
	}

    public String getDataSetName() {
        return fDataSet;
    }

    public void setMember(String member) {
		fMember = member;
	}

	public String getMember() {
		return fMember;
	}

	public void setTimestamp(String time) {
	    fTimestamp = time;
	}

	public String getTimestamp() {
	    return fTimestamp;
	}
	
	/**
	 * Sets only the work item number; the UUID is held separately and never derived from it.
	 */
	public void setWorkItem(String workitem) {
	    fWorkItemNumber = workitem;
	}

	public String getWorkItem() {
	    return fWorkItemNumber;
   }

	public void setWorkItemUUID(String workitemUUID) {
        fWorkItemUUID = workitemUUID;
    }

    public String getWorkItemUUID() {
        return fWorkItemUUID;
   }
 
}
