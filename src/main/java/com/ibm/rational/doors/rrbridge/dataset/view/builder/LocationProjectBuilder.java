/*
 * Sets the about URI on a location's Project and returns that same Project from getPojo.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact.Location.Project;
import com.ibm.xmlns.rrm._1.ObjectFactory;

import java.net.URI;

class LocationProjectBuilder {
    private final Project project;

    public LocationProjectBuilder(Project project, ObjectFactory rrmObjectFactory) {
        this.project = project;
    }

    /**
     * Stores the URI's string form through the string overload.
     */
    public void setAbout(URI uri) {
        setAbout(uri.toString());
    }

    public void setAbout(String projectUri) {
        project.setAbout(projectUri);
    }

    public Project getPojo() {
        return project;
    }
}
