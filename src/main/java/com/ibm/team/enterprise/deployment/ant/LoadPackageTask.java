/*
 * Ant task that creates the target directory and picks a load method from LoadMethodFactory by its
 * type name. It hands that method the source and target locations and the project, fills each
 * property the method declares as required from Ant project properties, and then runs its load.
 */
package com.ibm.team.enterprise.deployment.ant;

import com.ibm.team.build.common.BuildItemFactory;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Mkdir;
import org.eclipse.osgi.util.NLS;

public class LoadPackageTask extends Task {

    private File packageSourceLocation;
    private File packageTargetLocation;
    private String loadMethodType;
    
    public void execute() throws BuildException {
    	// Create target dir if it doesn't exist.
        Mkdir mkdir = new Mkdir();
        mkdir.setDir(packageTargetLocation);        
        // The directory is created before the method lookup, so it exists even when the type turns
        // out to be unsupported.
        mkdir.execute();
        
        // The factory returns one shared instance per type, so the setters below overwrite
        // whatever a previous run left on it.
        ILoadMethod loadMethod = LoadMethodFactory.getInstance().getLoadMethod(loadMethodType);
        if(null == loadMethod) {
        	throw new BuildException(Messages.LoadPackageTask_NO_LOAD_METHOD_SUPPORT + loadMethodType);
        }
        
        loadMethod.setPackageSourceLocation(packageSourceLocation);
        loadMethod.setPackageTargetLocation(packageTargetLocation);
        loadMethod.setProject(getProject());
        
        List<String> requiredProperties = loadMethod.getRequiredPropertyNames();
        if(null != requiredProperties) {
	        for(String requiredPropertyName: requiredProperties) {
	        	String value = (String)this.getProject().getProperty(requiredPropertyName);
	        	// A required property missing from the Ant project stops the task with a message
	        	// naming both the property and the load method type.
	        	if(null == value) {
	        		throw new BuildException(NLS.bind(Messages.LoadPackageTask_MISSING_LOAD_PROPERTY, requiredPropertyName, loadMethod.getType()));
	        	}
	            loadMethod.setProperty(BuildItemFactory.createBuildProperty(requiredPropertyName, value));
	        }
        }
      
        loadMethod.load();
    }

    /**
     * Set the source of the packages to deploy
     *
     * @param location source
     */
    public void setPackageSourceLocation(File location) {
    	packageSourceLocation = location;
    }
    
    /**
     * Set the destination for the deployed package
     *
     * @param location destination
     */
    public void setPackageTargetLocation(File location) {
        this.packageTargetLocation = location;
    }
    

    /**
     * Configure which load method should be run
     *
     * @param loadMethodType
     */
    public void setLoadMethodType(String loadMethodType) {
        this.loadMethodType = loadMethodType;
    }
}
