/*
 * Plain mutable holder that is filled through its setters and read through its getters;
 * IApplicationMetricsService.getProjectMetrics returns a list of these.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

/**
 * One project area: its id, name, whether it is archived, and how many contributors, team areas and development lines it has.
 */
public class ProjectData {

    private String projectUUID;
    private String name;
    private boolean archived;
    private int numContributors;
    private int numTeams;
    private int numDevelopmentLines;

    /**
     * Every field keeps its Java default until a setter fills it: null strings, false for archived
     * and zero for the counts.
     */
    public ProjectData() {
        super();
    }

    public String getProjectUUID() {
        return projectUUID;
    }

    public void setProjectUUID(String projectUUID) {
        this.projectUUID = projectUUID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public int getNumContributors() {
        return numContributors;
    }

    public void setNumContributors(int numContributors) {
        this.numContributors = numContributors;
    }

    public int getNumTeams() {
        return numTeams;
    }

    public void setNumTeams(int numTeams) {
        this.numTeams = numTeams;
    }

    public int getNumDevelopmentLines() {
        return numDevelopmentLines;
    }

    public void setNumDevelopmentLines(int numDevelopmentLines) {
        this.numDevelopmentLines = numDevelopmentLines;
    }
}
