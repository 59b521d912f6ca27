/*
 * Wraps template service calls: deploying templates, listing or fetching them, downloading a
 * template's file, uploading a file and deleting a template. Every request goes through the shared
 * HttpClientHelper. Calls that change state assert their expected status before returning the
 * response, so tests can check it again. Listing and fetching return TemplateObject lists parsed
 * and sorted by title.
 */
package com.ibm.team.lpa.tests.http.nonapi;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertNotNull;
import static junit.framework.Assert.assertTrue;

import com.ibm.team.lpa.tests.common.clients.HttpClientHelper;

import java.io.File;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class TemplateHelper {

    private HttpClientHelper fHttpClient;

    public TemplateHelper(HttpClientHelper httpClient) {
        fHttpClient = httpClient;
    }

    public HttpResponse deployTemplates() throws Exception {
        final HttpResponse deployResponse = sendDeployTemplateRequest();

        return deployResponse;
    }

    /**
     * Returns a list even for one id, as parsed from the reply; the reply status is not asserted
     * here.
     */
    public List<TemplateObject> getTemplate(String templateId) throws Exception {
        final HttpResponse response = fHttpClient.sendGetRequest("/lpa/service/template/1.0/templates/" + templateId);
        return TemplateObject.getTemplateObjects(response);
    }

    /**
     * Uses the first parsed template; an empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public File downloadTemplateFile(String templateId) throws Exception {
        final TemplateObject templateObject = getTemplate(templateId).get(0);
        return downloadTemplateFile(templateObject);
    }

    public File downloadTemplateFile(TemplateObject template) throws Exception {
        assertNotNull(template);
        // The reply status is not checked; whatever body comes back is written to the temporary
        // file.
        final HttpResponse response = fHttpClient.sendGetRequest("/lpa/service/template/1.0/templates/" + template.getId() + "/file");
        File file = HttpResponseUtil.writeToTempFile(response);
        assertNotNull(file);

        return file;
    }

    public HttpResponse uploadTemplate(File templateFile) throws Exception {
        final HttpRequest request = LpaRequestCreator.createTemplateUploadRequest(templateFile);
        final HttpResponse response = fHttpClient.sendRequest(request);
        final int statusCode = response.getStatusLine().getStatusCode();
        // Both 201 and 409 pass here, so a caller must assert which of the two it expects; any
        // other status fails the test.
        assertTrue(statusCode == HttpStatus.SC_CREATED || statusCode == HttpStatus.SC_CONFLICT);

        return response;
    }

    public List<TemplateObject> getTemplates() throws Exception {
        final HttpResponse response = fHttpClient.sendGetRequest("/lpa/service/template/1.0/templates");
        return TemplateObject.getTemplateObjects(response);
    }

    public HttpResponse deleteTemplate(TemplateObject template) throws Exception {
        final HttpResponse response = sendTemplateDeleteRequest(template);

        return response;
    }

    /**
     * Expects 204; a deploy that returns anything else fails the test before the caller sees the
     * response.
     */
    private HttpResponse sendDeployTemplateRequest() throws Exception {
        final HttpRequest request = LpaRequestCreator.createTemplateDeployRequest();
        final HttpResponse response = fHttpClient.sendRequest(request);
        assertEquals(HttpStatus.SC_NO_CONTENT, response.getStatusLine().getStatusCode());

        return response;
    }

    /**
     * Expects 204 for a deletion; the response is still returned for callers that check it again.
     */
    private HttpResponse sendTemplateDeleteRequest(TemplateObject template) throws Exception {
        final HttpRequest request = LpaRequestCreator.createTemplateDeleteRequest(template);
        final HttpResponse response = fHttpClient.sendRequest(request);
        assertEquals(HttpStatus.SC_NO_CONTENT, response.getStatusLine().getStatusCode());

        return response;
    }

}
