package com.ibm.team.enterprise.deployment.taskdefs;

import com.ibm.team.enterprise.deployment.toolkit.util.CheckDeploymentVersions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Converts the restore container mapping (containerMapper.xml) to the
 * IBM-1047 encoding, or uses the restore container mapping (map.mf)
 * as it is for older definition versions.
 * 
 *
 */
public class ConvertContainerMappingTask extends Task {
	
	/**
	 * Class constructor
	 *
	 */
	public ConvertContainerMappingTask() {
		super();
	}
	
	/**
	 * Executes the task logic to convert the restore container mapping file
	 *  and set its path in the build properties.
	 * 
	 * @throws BuildException
	 */
	public void execute() throws BuildException {
		
		// Set only when the mapping path was defaulted into the package for versions above 3.0. A
		// file supplied through the property is never deleted.
		boolean deleteContainerMapping = false;
		Project proj = getProject();
		
		String packageDir = proj.getProperty("team.deploy.common.deployPackage.dir");	

		// An unset or blank package directory sets restoreMappingPath to "" and converts nothing.
		if(packageDir != null && packageDir.trim().length() > 0) {
			
			String restoreMappingPath = proj.getProperty("team.deploy.common.restoreMappingPath");
		
			//if there is no mapping path in build file then generate the one in package
			if((restoreMappingPath == null) || (restoreMappingPath.trim().length() < 1)){
				//check DZDefinition >3.0
				if(CheckDeploymentVersions.isDefinitionVersionGreaterThan30(proj)) {
					//DZDefinition>3.0
					restoreMappingPath = packageDir + File.separator + "containerMapper.xml";
					deleteContainerMapping = true;
				} else {
					restoreMappingPath = packageDir + File.separator + "map.mf";
				}
			}

			File originalRestoreMappingFile = new File(restoreMappingPath);
			
			try {
				if(originalRestoreMappingFile.exists()) {
					if(CheckDeploymentVersions.isDefinitionVersionGreaterThan30(proj)) {
						//DZDefinition>3.0
						File tempConvertedRestoreMappingFile = new File(packageDir + File.separator + "Temp_containerMapper.xml");
						
						
					    // Reads with the platform default charset and rewrites line by line as
					    // IBM-1047 into a temporary file. The source may itself be
					    // packageDir/containerMapper.xml, which is the final target.
					    BufferedReader reader = new BufferedReader(new FileReader(originalRestoreMappingFile));
					    OutputStreamWriter osWriter = new OutputStreamWriter(new FileOutputStream(tempConvertedRestoreMappingFile), "IBM-1047");
					    BufferedWriter writer = new BufferedWriter(osWriter);

					    String line = reader.readLine();
					    while(line != null)
					    {
					    	writer.write(line);
					    	// newLine writes the platform line separator, so the original line
					    	// endings are not kept.
					    	writer.newLine();
					    	line = reader.readLine();
					    }
					    writer.close();
					    reader.close();
					    
					    //delete the user mapping file if it was generated in package
					    if(deleteContainerMapping == true) {
					    	// The generated original is removed before the rename, so the target
					    	// name is free.
					    	originalRestoreMappingFile.delete();
					    }
					    
					    File convertedRestoreMappingFile = new File(packageDir + File.separator + "containerMapper.xml");
						tempConvertedRestoreMappingFile.renameTo(convertedRestoreMappingFile);
						
						proj.setProperty("team.deploy.restoreMappingPath", packageDir + File.separator + "containerMapper.xml");
					} else {
						//DZDefinition<=3.0
						proj.setProperty("team.deploy.restoreMappingPath", originalRestoreMappingFile.getAbsolutePath());
					}
				} // end: (originalRestoreMappingFile.exists())
				else { // there is no restore container mapping
					// With no mapping file, the property is set to an empty string rather than
					// left unset.
					proj.setProperty("team.deploy.restoreMappingPath", "");
				}
			} catch (Exception e) {
				// Any read, write or encoding failure becomes a BuildException with the same
				// message.
				throw new BuildException(e.getMessage(), e);
			}
				
		} else {
			proj.setProperty("team.deploy.restoreMappingPath", "");	
		}
	}
}
