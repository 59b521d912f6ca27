/*
 * Collects projects and artifacts into a DataSource; both methods append to its lists rather than
 * replace them.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.xml.DataSource;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact;
import com.ibm.rational.doors.rrbridge.xml.Project;

import java.util.List;

class DataSourceBuilder {
    private final DataSource dataSource;

    DataSourceBuilder(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Despite the name, each call adds one more project.
     */
    public void setProject(Project project) {
        dataSource.getProject().add(project);
    }

    /**
     * Adds all given artifacts in list order, after any added earlier.
     */
    public void addArtifacts(List<Artifact> artifactList) {
        dataSource.getArtifact().addAll(artifactList);
    }

    public DataSource getPojo() {
        return dataSource;
    }
}
