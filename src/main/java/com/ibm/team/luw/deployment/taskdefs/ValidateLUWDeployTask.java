/*
 * Points the LUW runtime root at a restore target. When the definition version check passes and
 * the restore mapping file exists, it parses that file as a container mapping and sets
 * team.deploy.luw.runtimeRoot.dir to one of the mapped target containers.
 */
package com.ibm.team.luw.deployment.taskdefs;

import com.ibm.team.enterprise.automation.parsers.ContainerMappingDocument;
import com.ibm.team.enterprise.deployment.toolkit.util.CheckDeploymentVersions;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class ValidateLUWDeployTask extends Task {

    private String restoreMappingFilePath = null;
    
    public void execute() throws BuildException {
    	Project project = getProject();
    	boolean DefinitionVersionGreaterThan30 = CheckDeploymentVersions.isDefinitionVersionGreaterThan30(project);
    	if(DefinitionVersionGreaterThan30){
    		// restoreMappingFilePath must be set through the setter first, because new File
    		// rejects a null path.
    		File restoreMappingFile = new File(restoreMappingFilePath);
    		if(restoreMappingFile.exists()){
    			String targetContainer = this.getRestoreContainerMapping();
    			// An empty mapping yields null, and in that case the property is left unchanged.
    			if(targetContainer!=null)
    				project.setProperty("team.deploy.luw.runtimeRoot.dir", targetContainer);
    		}
    	}
    }
    
    
	private String getRestoreContainerMapping(){
		ContainerMappingDocument parser = new ContainerMappingDocument();
    	// Load the mapping file
    	FileInputStream fileInput = null;
    	try{
	    	fileInput = new FileInputStream(restoreMappingFilePath);
    	}catch(Exception e){
    		System.out.println(restoreMappingFilePath + " cannot be found.");
    	}
		parser.parse(fileInput);
		Properties properties = parser.getContainerMappingProperties();
		
		// the last mapped target container wins
		String targetContainer = null;
		// Properties is a Hashtable, so the order of the values, and thus which target comes last,
		// follows hash order rather than file order.
		Collection<Object> targets = properties.values();
		for(Object target : targets){
			targetContainer = (String) target;
		}
		
		return targetContainer;
    }


	/**
	 * @param restoreMappingFilePath the restoreMappingFilePath to set
	 */
	public void setRestoreMappingFilePath(String restoreMappingFilePath) {
		this.restoreMappingFilePath = restoreMappingFilePath;
	}
}
