/*
 * Runs a nested Ant build through the standard Ant task, then copies chosen properties from the
 * child project back into the calling project. init takes the child project from the parent class
 * and registers an AntFetchListener on it. When the sub-build finishes, that listener holds
 * snapshots of the child's properties. execute runs the build, then looks up each comma-separated
 * name from the return attribute.
 */
package com.ibm.team.build.extensions.toolkit.ant;

import com.ibm.team.build.extensions.common.util.StringUtil;

import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Ant;

/**
 * Ant task that gets a property from a nested build.xml file and returns a
 * specified property to the parent build.xml property table.
 * 
 * Structure of task: <code>
 *  
 *  &lt;antfetch antfile="sub.xml" target="fetch" return="propertyA, [propertyB]"/&gt; 
 * </code>
 */

public class AntFetch extends Ant {

    private AntFetchListener listener;
    private Project newProject;

    private String returnProperties;

    @Override
    public void init() {
        super.init();
        
        this.newProject = getNewProject();
        this.listener = new AntFetchListener(this.newProject);
        this.newProject.addBuildListener(this.listener);
    }


	@Override
	public void execute() throws BuildException {

        super.execute();
        
        // Without a return attribute the task behaves as a plain nested build.
        if (this.returnProperties != null) {
            Map<String,Object> tmpProperties = this.listener.getProperties();
            Map<String,Object> userProperties = this.listener.getUserProperties();
            
            String[] array = this.returnProperties.split(",");
            
            for (String key : array) {
            	key = StringUtil.stripBoth(key);
            	// Each name passes through StringUtil.stripBoth first. A name in the child's
            	// ordinary properties is set as an ordinary property in the parent. Otherwise it
            	// is copied from the user properties as a user property. A name found in neither
            	// map is skipped silently.
            	if (tmpProperties.containsKey(key)) {
            		this.getProject().setProperty(key,(String)tmpProperties.get(key));
            	}
            	else if (userProperties.containsKey(key)) {
            		this.getProject().setUserProperty(key,(String)userProperties.get(key));
            	}
            }
        }
	}
	
	
    public final String getReturn() {
        return returnProperties;
    }
    
    public final void setReturn(String returnProperties) {
        this.returnProperties = returnProperties;
    }


}
