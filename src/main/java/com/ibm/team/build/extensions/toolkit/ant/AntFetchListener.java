/*
 * Captures one Ant project's property tables at the moment a sub-build finishes, so AntFetch can
 * read them after the nested build returns. Only subBuildFinished does work; every other build
 * event is ignored.
 */
package com.ibm.team.build.extensions.toolkit.ant;

import java.util.Hashtable;
import java.util.Map;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.SubBuildListener;

public class AntFetchListener implements SubBuildListener {

    private final Project newProject;
    private Map<String, Object> properties;
    private Map<String, Object> userProperties;

    public AntFetchListener(Project newProject) {
    	this.newProject = newProject;
    }



	@Override
	public void subBuildFinished(BuildEvent event) {
        // Copies into new Hashtables, so the snapshot no longer follows later changes to the child
        // project. Until this event fires, both getters return null.
        properties = new Hashtable<>(this.newProject.getProperties());
        userProperties = new Hashtable<>(this.newProject.getUserProperties());
	}



	@Override
	public void subBuildStarted(BuildEvent event) {
		
	}



	@Override
	public void buildFinished(BuildEvent event) {
		
	}



	@Override
	public void buildStarted(BuildEvent event) {

	}



	@Override
	public void messageLogged(BuildEvent event) {
		
	}



	@Override
	public void targetFinished(BuildEvent event) {
		
	}



	@Override
	public void targetStarted(BuildEvent event) {
		
	}



	@Override
	public void taskFinished(BuildEvent event) {
		
	}



	@Override
	public void taskStarted(BuildEvent event) {
		
	}



	public final Map<String, Object> getProperties() {
        return properties;
    }

    public final Map<String, Object> getUserProperties() {
        return userProperties;
    }
}
