package com.ibm.team.enterprise.automation.taskdefs;

import com.ibm.team.enterprise.automation.toolkit.ValidateManifest;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

public class ValidateManifestTask extends Task{
	
	protected String baseDir = null;
	protected String filePath = null;
	protected String schemaXSDPath = null;

	/**
	 * Class constructor.
	 */
	public ValidateManifestTask() {
		super();
	}

	/**
	 * Set the base directory. Set via Ant.
	 * 
	 * @param baseDir string - Name of the base directory
	 */
	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	/**
	 * Execution point for the Ant task.
	 * 
	 * @throws BuildException if an error happen
	 */
	@Override
	public void execute() throws BuildException{
		
		//check the filePath value
		if (filePath == null || filePath.length() == 0)
		  //get this from the build properties
		  filePath = getProject().getProperty("manifest"); //$NON-NLS-1$
		
		File manifestFile = new File(filePath);
		
		// Works the same way: the attribute wins, otherwise the "schema" project property is used.
		if (schemaXSDPath == null || schemaXSDPath.length() == 0)
		  schemaXSDPath = getProject().getProperty("schema"); //$NON-NLS-1$
		
		File schemaFile = new File(schemaXSDPath);
		
	  String errorTxt = ""; //$NON-NLS-1$
		// Both files must exist. Otherwise the build fails before any validation starts.
		if (manifestFile.exists() && schemaFile.exists()){
			try {
	      // Only the constructor is called. Any exception it throws is reported as a validation
	      // error, with the cause kept.
	      new ValidateManifest(filePath, schemaXSDPath);
      } catch (Exception e) {
        errorTxt = NLS.bind(Messages.ValidateManifestTask_SHIPLIST_VALIDATION_ERROR, e.getMessage());
        throw new BuildException(errorTxt, e);
      }
		}else{
			errorTxt = Messages.ValidateManifestTask_MANIFEST_OR_SCHEMA_NOTFOUND;
			throw new BuildException(errorTxt);
		}
	}
	
	public void setSchemaPath(String schema) {
		this.schemaXSDPath = schema;
	}
	
	public void setManifestPath(String manifest) {
		this.filePath = manifest;
	}

	/**
	 * Decide if the deploy definition version is later than 3.0.0.
	 *
	 * @return isDefinitionVersionGreaterThan30 - boolean
	 */
  @SuppressWarnings("unused")
  private boolean isDefinitionVersionGreaterThan30(Project project){
  	if (project.getProperty("com.team.deploy.definition.version") != null) { //$NON-NLS-1$
  		if (project.getProperty("com.team.deploy.definition.version").compareTo("3.0.0") > 0) {  //$NON-NLS-1$//$NON-NLS-2$
  		  return true;
  		} else {
  		  return false;
  		}
  	} else {
  		return false;
  	}
  }
	
}
