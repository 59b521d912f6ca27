/*
 * JUnit tests of the template service that deploy templates, list them, delete one, download one
 * and upload files. Each test gets a new HttpClientHelper and TemplateHelper from setUp, and the
 * constructor registers how a TemplateObject is deleted under its class name.
 */
package com.ibm.team.lpa.tests.http.nonapi;

import com.ibm.team.lpa.tests.common.clients.HttpClientHelper;

import java.io.File;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class TemplateServiceTests extends LPATestCase {

    protected HttpClientHelper httpClient;
    TemplateHelper helper;

    public TemplateServiceTests() {
        // The anonymous helper reads the helper field at delete time, so it relies on setUp having
        // run.
        deleteHelpers.put(TemplateObject.class.getName(), new DeleteHelper<TemplateObject>() {
            public void delete(TemplateObject resource) throws Exception {
                helper.deleteTemplate(resource);
            }
        });
    }

    @Override
    protected void setUp() throws Exception {
        httpClient = new HttpClientHelper();
        helper = new TemplateHelper(httpClient);
    }

    public void testDeployAndGetTemplates() throws Exception {
        HttpResponse result = helper.deployTemplates();
        // deployTemplates has already asserted 204; this repeats the check on the returned
        // response.
        assertEquals(HttpStatus.SC_NO_CONTENT, result.getStatusLine().getStatusCode());

        final List<TemplateObject> templates = helper.getTemplates();
        assertFalse(templates.isEmpty());
    }

    public void testDownloadTemplateThatDoesNotExist() throws Exception {
        // Bypasses TemplateHelper so the raw 404 status can be checked; the helper's download
        // methods do not return the response.
        HttpResponse result = httpClient.sendGetRequest("/lpa/service/template/1.0/templates/invalidid/file");
        assertEquals(HttpStatus.SC_NOT_FOUND, result.getStatusLine().getStatusCode());
    }

    public void testDeleteTemplate() throws Exception {
        helper.deployTemplates();
        // Deletes the first template in title order; deploying first makes the list non-empty.
        final TemplateObject templateObject = helper.getTemplates().get(0);
        HttpResponse delResult = helper.deleteTemplate(templateObject);
        assertEquals(HttpStatus.SC_NO_CONTENT, delResult.getStatusLine().getStatusCode());
    }

    public void testDownloadTemplateAndUploadDuplicate() throws Exception {
        helper.deployTemplates();
        final TemplateObject templateObject = helper.getTemplates().get(0);
        final File templateFile = helper.downloadTemplateFile(templateObject);
        final HttpResponse response = helper.uploadTemplate(templateFile);
        // Uploading a file downloaded from a deployed template is expected to be refused as a
        // duplicate with 409; uploadTemplate on its own would also accept 201.
        assertEquals(HttpStatus.SC_CONFLICT, response.getStatusLine().getStatusCode());
    }

    public void testDownloadAndUploadTemplate() throws Exception {
        // createTempFile adds its own random part to the prefix and creates an empty file, so the
        // upload is of an empty file whose name did not exist before; the test expects 201 rather
        // than the 409 a duplicate gets.
        final File newFile = File.createTempFile("some_unique_random_" + System.currentTimeMillis(), "zip");
        assertTrue(newFile.exists());

        final HttpResponse response = helper.uploadTemplate(newFile);
        assertEquals(HttpStatus.SC_CREATED, response.getStatusLine().getStatusCode());
    }
}
