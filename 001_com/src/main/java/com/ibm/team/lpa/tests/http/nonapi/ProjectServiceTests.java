/*
 * JUnit tests of project create, update and delete, each run against a fresh ProjectHelper built
 * in setUp. Created projects are passed to trackAndDelete, and the constructor registers how a
 * ProjectObject is deleted under its class name.
 */
package com.ibm.team.lpa.tests.http.nonapi;

import com.ibm.team.lpa.tests.common.clients.HttpClientHelper;

public class ProjectServiceTests extends LPATestCase {
    
    protected HttpClientHelper httpClient = new HttpClientHelper();

    ProjectHelper helper = null;

    public ProjectServiceTests() {
        // The anonymous helper reads the helper field when delete is called, not when it is
        // registered, so it works only after setUp has set that field.
        deleteHelpers.put(ProjectObject.class.getName(), new DeleteHelper<ProjectObject>() {
            public void delete(ProjectObject resource) throws Exception {
                helper.deleteProject(resource);
            }
        });
    }

    @Override
    protected void setUp() throws Exception {
        helper = new ProjectHelper(httpClient);
    }

    public void testCreateProject() throws Exception {
        final String projectName = helper.randomProjectName();
        final ProjectObject project = helper.createProject(projectName);

        assertNotNull(project);

        trackAndDelete(project);
        assertEquals(projectName, project.getName());
        // The project was created with an empty description, which comes back as "" rather than
        // null.
        assertEquals(0, project.getDescription().length());        
    }

    public void testUpdateProject() throws Exception {
        String projectName = helper.randomProjectName();
        String projectDescription = helper.randomDescription();

        ProjectObject project = helper.createProject(projectName, projectDescription);

        assertNotNull(project);
        trackAndDelete(project);
        assertEquals(projectName, project.getName());
        assertEquals(projectDescription, project.getDescription());

        projectName = helper.randomProjectName();
        // randomDescription returns the same fixed text on each call, so only the name can differ
        // after the update.
        projectDescription = helper.randomDescription();

        project = helper.updateProject(project, projectName, projectDescription);
        assertEquals(projectName, project.getName());
        assertEquals(projectDescription, project.getDescription());
    }

    public void testDeleteProject() throws Exception {
        final String projectName = helper.randomProjectName();
        final ProjectObject project = helper.createProject(projectName);

        assertNotNull(project);
        helper.deleteProject(project);
        // getProjectByUri gives null once the URI is gone from the project list.
        assertNull(helper.getProjectByUri(project.getUri()));
    }

}
