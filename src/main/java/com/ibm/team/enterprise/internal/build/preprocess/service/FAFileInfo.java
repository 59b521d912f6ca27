/*
 * Mutable holder of string fields describing a file: component name, path, source and object
 * library definition UUIDs, data set definition UUID, file UUID and file state UUID. Every field
 * starts null until its setter is called, and equals compares only the file UUID.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

@SuppressWarnings("restriction")
public class FAFileInfo {

	@Override
	/**
	 * Equality is based off the file uuid
	 */
	public boolean equals(Object o){
		// Two instances are equal when their file UUIDs are equal, whatever their other fields
		// hold. This object's fileUUID must be set, because equals is called on it.
		if(o instanceof FAFileInfo){
			if(fileUUID.equals(((FAFileInfo)o).getFileUUID())){
			    return true;
			}
		}
		return false;
	}

	private String componentName = null;
	private String filePath = null;
	private String sourceLibDefinitionUUID = null;
	private String objectLibDefinitionUUID = null;
	private String dataSetDefinitionUUID = null;

	private String fileUUID = null;
	private String fileStateUUID = null;

	
	public String getComponentName(){
	    return componentName;
	}
	public String getDataSetDefinitionUUID(){
	    return dataSetDefinitionUUID;
	}
	
	public String getFilePath(){
	    return filePath;
	}

	public String getFileStateUUID(){
	    return fileStateUUID;
	}
	
	public String getFileUUID(){
	    return fileUUID;
	}
	
	public String getObjectLibDefinitionUUID(){
	    return objectLibDefinitionUUID;
	}

	public String getSourceLibDefinitionUUID(){
	    return sourceLibDefinitionUUID;
	}
	
	/**
	 * True when either the source library definition UUID or the data set definition UUID is set.
	 * Only both being null gives false, and an empty string counts as set.
	 */
	public boolean hasSourceResourceDefinition(){
		if(sourceLibDefinitionUUID == null && dataSetDefinitionUUID == null){
			return false;
		}
		return true;
	}
	
	public void setFilePath(String filePath){
	    this.filePath = filePath;
	}

	public void setFileUUID(String fileUUID){
	    this.fileUUID = fileUUID;
	}
	
	public void setFileStateUUID(String fileStateUUID){
	    this.fileStateUUID = fileStateUUID;
	}


	public void setComponentName(String componentName){
	    this.componentName = componentName;
	}
	
	 public void setObjectLibDefinitionUUID(String objectLibDefinitionUUID){
	     this.objectLibDefinitionUUID = objectLibDefinitionUUID;
	 }

	public void setSourceLibDefinitionUUID(String sourceLibDefinitionUUID){
        this.sourceLibDefinitionUUID = sourceLibDefinitionUUID;
    }

	 public void setDataSetDefinitionUUID(String dataSetDefinitionUUID){
	     this.dataSetDefinitionUUID = dataSetDefinitionUUID;
	 }
	 

}
