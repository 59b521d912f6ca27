/*
 * Drives project create, update and delete calls against the project service through a shared HTTP
 * client, asserting the expected status of each reply. A create or update is followed by a full
 * read of the project list and a search for the project's URI, so the returned object reflects
 * what the server stored rather than what was sent. Creation learns the URI from the
 * Content-Location header; update and delete reuse the URI already held in the ProjectObject.
 */
package com.ibm.team.lpa.tests.http.nonapi;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertNotNull;

import com.ibm.team.lpa.tests.common.clients.HttpClientHelper;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class ProjectHelper {
    
    private HttpClientHelper fHttpClient;

    public ProjectHelper(HttpClientHelper httpClient) {
        fHttpClient = httpClient;
    }

    ProjectObject createProject() throws Exception {
        return createProject(randomProjectName());
    }

    ProjectObject createProject(String projectName) throws Exception {
        return createProject(projectName, "");
    }

    /**
     * Returns null if the new URI does not appear in the project list read back right after
     * creation.
     */
    public ProjectObject createProject(String projectName, String projectDescription) throws Exception {
        String uri = sendProjectCreationRequest(projectName, projectDescription);
        return getProjectByUri(uri);
    }

    /**
     * The PUT reply is expected to be 204 with no body, so the updated state is read back from the
     * list by the unchanged URI.
     */
    public ProjectObject updateProject(ProjectObject project, String newName, String newDescription) throws Exception {
        sendProjectUpdateRequest(project, newName, newDescription);
        return getProjectByUri(project.getUri());
    }

    public void deleteProject(ProjectObject project) throws Exception {
        sendProjectDeleteRequest(project);
    }

    /**
     * "Project" is 7 characters; with a 13-digit millisecond count the string is 20 long and the
     * cut keeps only the leading 8 digits, so the name changes every 100 seconds and calls within
     * that span give the same name.
     */
    String randomProjectName() {
        return ("Project" + System.currentTimeMillis()).substring(0, 15);
    }

    public String randomDescription() {
        return "This is a project description";
    }

    String sendProjectCreationRequest(String projectName) throws Exception {
        return sendProjectCreationRequest(projectName, "");
    }

    String sendProjectCreationRequest(String projectName, String projectDescription) throws Exception {
        final HttpRequest request = LpaRequestCreator.createProjectPOSTRequest(projectName, projectDescription);
        final HttpResponse response = fHttpClient.sendRequest(request);
        // A status other than 201 or a missing Content-Location header fails the test here, before
        // any lookup.
        assertEquals(HttpStatus.SC_CREATED, response.getStatusLine().getStatusCode());
        final Header contentLocationHeader = response.getFirstHeader("Content-Location");
        assertNotNull(contentLocationHeader);
        final String contentLocation = contentLocationHeader.getValue();
        assertNotNull(contentLocation);
        return contentLocation;
    }

    void sendProjectUpdateRequest(ProjectObject project, String newName, String newDescription) throws Exception {
        final HttpRequest request = LpaRequestCreator.createProjectPutRequest(project, newName, newDescription);
        final HttpResponse response = fHttpClient.sendRequest(request);
        assertEquals(HttpStatus.SC_NO_CONTENT, response.getStatusLine().getStatusCode());
    }

    void sendProjectDeleteRequest(ProjectObject project) throws Exception {
        final HttpRequest request = LpaRequestCreator.createProjectDeleteRequest(project);
        final HttpResponse response = fHttpClient.sendRequest(request);
        assertEquals(HttpStatus.SC_NO_CONTENT, response.getStatusLine().getStatusCode());
    }

    /**
     * Scans a fresh GET of all projects for an exact URI match; null when nothing matches, which
     * the delete test relies on.
     */
    ProjectObject getProjectByUri(String uri) throws Exception {
        for (ProjectObject project : getProjects())
            if (project.getUri().equals(uri))
                return project;

        return null;
    }

    /**
     * The list comes back sorted by project name.
     */
    List<ProjectObject> getProjects() throws Exception {
        final HttpResponse response = fHttpClient.sendGetRequest("/lpa/service/com.ibm.team.lpa.common.service.IProjectService/projects");
        return ProjectObject.getProjectObjects(response);        
    }

}
