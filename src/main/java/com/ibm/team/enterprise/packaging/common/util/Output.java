/*
 * Mutable record of one build output: a dataset and member, or a build path and file, with its
 * timestamp, work item number and UUID, output type, language definition, deploy type and deletion
 * flag. The constructors differ only in which of these fields they set; each one marks the output
 * as an exact match. CreateShiplistUtil reads these fields to build manifest resources. equals and
 * hashCode compare dataset and member, adding outputType when this object has one.
 */
package com.ibm.team.enterprise.packaging.common.util;

/**
 * Represents an output dataset, file, or member
 */
public class Output {
	
	private String fDataSet;   
	private String fMember;       
	private String fTimestamp;    
	private String fWorkItemNumber; 
	private String fWorkItemUUID;
	private String fOutputType;
	private String fLanguageDefUUID;
	private String fLanguageDefName;
	/**
	 * False unless the seven-argument constructor with isDeletion or setIsDeletion sets it.
	 */
	private boolean fIsDeletion;
	/**
	 * Stays null until setDeployType gets a non-empty value.
	 */
	private String fDeployType;
	private boolean fIsExactMatch;
	
	/**
	 * Five strings set dataset, member, timestamp, work item number and UUID; the six-string
	 * constructor inserts an output type as its third argument instead.
	 */
	public Output(String dataSet, String member, String timestamp, String workItemNumber, String workItemUUID){
		setDataSetName(dataSet);
		setMember(member);
		setTimestamp(timestamp);
		setWorkItem(workItemNumber);
		setWorkItemUUID(workItemUUID);
		setIsExactMatch(true);
	}
	
	/**
	 * Like the five-string constructor plus a language definition UUID and name; the output type
	 * stays null, so equals ignores type.
	 */
	public Output(String dataSet, String member, String timestamp, String workItemNumber, String workItemUUID, 
					String languageDefUUID, String languageDefName){
		setDataSetName(dataSet);
		setMember(member);
		setTimestamp(timestamp);
		setWorkItem(workItemNumber);
		setWorkItemUUID(workItemUUID);
		setLanguageDefUUID(languageDefUUID);
		setLanguageDefName(languageDefName);
		setIsExactMatch(true);
	}
	
	public Output(String buildPath, String buildFile, String outputType, String timestamp, String workItemNumber, String workItemUUID){
		setDataSetName(buildPath);
		setMember(buildFile);
		setOutputType(outputType);
		setTimestamp(timestamp);
		setWorkItem(workItemNumber);
		setWorkItemUUID(workItemUUID);
		setIsExactMatch(true);
	}
	
	/**
	 * The only constructor that sets the deletion flag.
	 */
	public Output(String buildPath, String buildFile, String outputType, String timestamp, String workItemNumber, String workItemUUID, boolean isDeletion){
		setDataSetName(buildPath);
		setMember(buildFile);
		setOutputType(outputType);
		setTimestamp(timestamp);
		setWorkItem(workItemNumber);
		setWorkItemUUID(workItemUUID);
		setIsDeletion(isDeletion);
		setIsExactMatch(true);
	}
	
	/**
	 * Sets an output type and a language definition, so equality also compares the type.
	 */
	public Output(String buildPath, String buildFile, String outputType, String timestamp, String workItemNumber, String workItemUUID,
			String languageDefUUID, String languageDefName){
		setDataSetName(buildPath);
		setMember(buildFile);
		setOutputType(outputType);
		setTimestamp(timestamp);
		setWorkItem(workItemNumber);
		setWorkItemUUID(workItemUUID);
		setLanguageDefUUID(languageDefUUID);
		setLanguageDefName(languageDefName);
		setIsExactMatch(true);
	}

	public void setDataSetName(String fDataSet) {
		this.fDataSet = fDataSet;
	}

	public String getDataSetName() {
		return fDataSet;
	}

	public void setMember(String fMember) {
		this.fMember = fMember;
	}

	public String getMember() {
		return fMember;
	}

	public void setTimestamp(String fTimestamp) {
		this.fTimestamp = fTimestamp;
	}

	public String getTimestamp() {
		return fTimestamp;
	}

	public void setWorkItem(String fWorkItem) {
		this.fWorkItemNumber = fWorkItem;
	}

	public String getWorkItem() {
		return fWorkItemNumber;
	}
	
	public void setWorkItemUUID(String fWorkItemUUID) {
		this.fWorkItemUUID = fWorkItemUUID;
	}

	public String getWorkItemUUID() {
		return fWorkItemUUID;
	}

    public void setOutputType(String outputType) {
        this.fOutputType = outputType;
        
    }

    public String getOutputType() {
        return fOutputType;
    }

	public void setLanguageDefUUID(String fLanguageDefUUID) {
		this.fLanguageDefUUID = fLanguageDefUUID;
	}

	public String getLanguageDefUUID() {
		return fLanguageDefUUID;
	}

	public void setLanguageDefName(String fLanguageDefName) {
		this.fLanguageDefName = fLanguageDefName;
	}

	public String getLanguageDefName() {
		return fLanguageDefName;
	}

	public void setIsDeletion(boolean isDeletion) {
		this.fIsDeletion = isDeletion;
	}

	public boolean isDeletion() {
		return fIsDeletion;
	}

	public String getDeployType() {
		return fDeployType;
	}

	public void setDeployType(String deployType) {
		// A null or empty value is ignored and the previous one kept: after "X" and then "",
		// getDeployType still returns "X".
		if (deployType != null && !"".equals(deployType))
			this.fDeployType = deployType;
	}

	/**
	 * Being an exact match means that this output was only linked 
	 * to a file with same container name, same resource name and outputType if present.
	 * @return
	 */
	public boolean isExactMatch() {
		return fIsExactMatch;
	}

	public void setIsExactMatch(boolean isExactMatch) {
		this.fIsExactMatch = isExactMatch;
	}

    @Override
    public boolean equals(Object other) {
    	// Any non-null argument is cast to Output, so comparing with another type throws
    	// ClassCastException.
    	if (other == null) return false;
    	
        // Whether outputType is compared depends on this object: when this output has no type,
        // only dataset and member are compared, whatever type the other one has.
        if (fOutputType != null) {
        	if (fDataSet.equals(((Output)other).getDataSetName())   
        				&& fMember.equals(((Output)other).getMember())
        				&& fOutputType.equals(((Output)other).getOutputType())) {
            	return true;
        	}
        	
        	return false;
        }
    	
    	if (fDataSet.equals(((Output)other).getDataSetName())   
    				&& fMember.equals(((Output)other).getMember())) {
        	return true;
    	}
        return false;
    }
    
    @Override
    public int hashCode(){
        String hashString;
        if (fOutputType != null) {
        	// Fields are concatenated and hashed; dataset "HLQ.LOAD", member "PGM1" and no type
        	// hash the string "HLQ.LOADPGM1". A null field is added as the text "null" rather than
        	// throwing.
        	hashString = fDataSet+fMember+fOutputType;
        } else {
        	hashString = fDataSet+fMember;
        }
        return hashString.hashCode();
        
    }
}
