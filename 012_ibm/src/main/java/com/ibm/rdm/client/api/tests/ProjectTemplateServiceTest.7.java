/*
 * Tests the project-template REST service against a live repository. Each test builds a
 * ProjectTemplate for a project, serializes it to RDF/XML, posts it to the repository's
 * project-templates URL and checks the HTTP response code. The tag test waits on the task tracker
 * for the asynchronous creation, reads the template back and verifies it. It then applies the
 * template to a fresh project with a ProjectTemplateApplicant, waits again and queries for the
 * copied tag. The other tests alter the XML text or point at a non-project URL and expect 403;
 * repository, trackAndDelete and the project helpers come from the superclass.
 */
package com.ibm.rdm.client.api.tests;

import com.hp.hpl.jena.rdf.model.Property;
import com.ibm.rdm.client.api.ProjectServiceClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.TagServiceClient;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.fixture.IProjectTemplateFixture;
import com.ibm.rdm.client.api.tests.fixture.ProjectTemplateFixture;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplate;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplateApplicant;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.tag.Tag;

import java.io.ByteArrayInputStream;

public class ProjectTemplateServiceTest extends AcceptanceTestCase {

	/**
	 * Shared by the tests that poll asynchronous work: given a task-tracker status location it
	 * blocks until the task finishes and returns the resulting resource URL, which is how the
	 * template URL is obtained after a 202.
	 */
	private final IProjectTemplateFixture projectTemplateFixture = new ProjectTemplateFixture(null, this);
    
    /**
     * Round trip for tags: capture the tags of one project in a template, apply the template to a
     * second project, and check that exactly one tag arrives with the public tag's title,
     * description and scope.
     */
    public void testCreateProjectTemplateTags() throws Exception{
        // Source project whose tags the template captures; it is separate from the primary test
        // project used as resource context below.
        String projectArea = createSecondaryProject().getUrl();
        
        String tagName = "public_tag1";
        String tagDesc = "tag1";
        
        // One public and one private tag are created; the assertions after applying expect a
        // single tag matching the public one, so the private tag must not be copied.
        String tag = createTag(tagName, tagDesc, Scope.PUBLIC, projectArea); 
        // Registered for cleanup at the end of the test, as is every resource created below.
        trackAndDelete.add(tag);
        
        String tag1 = createTag("private_tag1", "tag1", Scope.PRIVATE, projectArea);
        trackAndDelete.add(tag1);
        think();
        
        ProjectTemplate template = new ProjectTemplate();
        template.setProjectUrl(projectArea);
        // Restricting the content to hasTags means only tags are captured into the template.
        template.addContent(new Property[]{RRMProjectTemplates.hasTags});
        
        // Timestamps keep title and description unique between runs against the same repository.
        String title = String.valueOf(System.currentTimeMillis());
        template.setTitle(title);
        String description2 = String.valueOf(System.currentTimeMillis());
        template.setDescription(description2);
        
        String templateContents = template.getXmlString();
                
        
        //Create the project template
        String projectTemplatesUrl = repository.getProjectTemplatesUrl();

        RestMethodObject restMethodObject = new RestMethodObject();
        // The create request runs in the context of the primary project from getProject(), not of
        // projectArea, which is only named inside the template body.
        restMethodObject.setResourceContext(getProject());

        think();        
        String projectTemplateStatus = ResourceServiceClient.createResource(projectTemplatesUrl, 
        		templateContents.getBytes(CharSet.Utf8.toString()), 
        		HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);    
        // 202 Accepted: creation is asynchronous, so the returned string is a status location, not
        // the template URL.
        assertEquals(202, restMethodObject.getResponseCode());

        // Must finish before the template is read or applied, because the template URL only exists
        // once the task completes.
        String projectTemplateUrl = projectTemplateFixture.waitUntilTaskTrackerComplete(projectTemplateStatus);

        trackAndDelete.add(projectTemplateUrl);
                
        //Get the created project template
        byte[] resource = ResourceServiceClient.getResource(projectTemplateUrl, repository, restMethodObject);
        
        //Verify that the created project template matches
        ProjectTemplate targetTemplate = new ProjectTemplate();        
        targetTemplate.setResourceURL(projectTemplateUrl);
        targetTemplate.deserialize(new ByteArrayInputStream(resource));
            
        // Compares the template that was sent with the one the server stored.
        verifyCreatedProjectTemplate(template, targetTemplate);
        
        //Create a new project
        String projectWithTemplateApplied = createSecondaryProject().getUrl();

        //Apply the template from the original project to the new project
        ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(projectWithTemplateApplied);

        // A fresh RestMethodObject so the apply request carries no resource context and the
        // response code checked next comes only from this call.
        restMethodObject = new RestMethodObject();
        
        // The applicant body names the target project; posting it to the template's own URL,
        // rather than to the templates collection, applies the template.
        byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
        //Apply project template
        String statusLocation = ResourceServiceClient.createResource(projectTemplateUrl, new ByteArrayInputStream(bytes), bytes.length, 
        		HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject); 
        // Applying is asynchronous as well and answers 202 with a status location.
        assertEquals(202, restMethodObject.getResponseCode());
        assertNotNull(statusLocation);
        
        // The returned URL is not needed here; the call only waits for the apply task to end.
        projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation);
        think();
        System.out.println("wait another 5s");
        // Adds a fixed 5-second pause after the task tracker reports completion, before the query
        // runs.
        Thread.sleep(5000);
        
        //Make sure the contents of the template were applied
        restMethodObject = new RestMethodObject();        
        // Finds resources that are part of the tags collection and whose resource context is the
        // new project, i.e. only tags created by applying the template.
        QueryResults queryResults = QueryServiceClient.query("dc:isPartOf=<" + repository.getTagsUrl() + 
        		"> and jazz:resourceContext=<" + projectWithTemplateApplied + ">"  , null, null, repository, restMethodObject);        
        // Exactly one result: the public tag was copied and the private one was not.
        assertEquals(1, queryResults.getResults().size());
        //Track the new resources for deletion
        String newTagUrl =  ((Result) queryResults.getResults().get(0)).getBindingByName("resource").getUri();       
        trackAndDelete.add(newTagUrl);
        
        //Verify it copied over the tag attributes       
        restMethodObject = new RestMethodObject();
        Tag tag2 = TagServiceClient.getTag(newTagUrl, repository, restMethodObject);
        
        // Compared with the values passed when the source tag was created, so the copy keeps
        // title, description and scope.
        assertEquals(tagName, tag2.getTitle());
        assertEquals(tagDesc, tag2.getDescription());
        assertEquals(Scope.PUBLIC, tag2.getScope());        
        think();
    }
    
    /**
     * Checks that the server rejects a tags template whose boolean values are not valid.
     */
    public void testCreateProjectTemplateWithInvalidTags() throws Exception{
        String projectArea = createSecondaryProject().getUrl();
        
        ProjectTemplate template = new ProjectTemplate();
        template.setProjectUrl(projectArea);
        template.addContent(new Property[]{RRMProjectTemplates.hasTags});
        
        String title = String.valueOf(System.currentTimeMillis());
        template.setTitle(title);
        String description2 = String.valueOf(System.currentTimeMillis());
        template.setDescription(description2);
        
        String templateContents = template.getXmlString();
                
        // "true"+1 concatenates to "true1", so every occurrence of true and false anywhere in the
        // XML becomes true1 or false1; the timestamp title and description contain only digits and
        // stay unchanged.
        templateContents=templateContents.replace("true","true"+1).replace("false", "false"+1);
        
        //Create the project template
        String projectTemplatesUrl = repository.getProjectTemplatesUrl();

        RestMethodObject restMethodObject = new RestMethodObject();
        // No resource context is set on this request, unlike the successful create in the tag
        // test.
        ResourceServiceClient.createResource(projectTemplatesUrl, templateContents.getBytes(CharSet.Utf8.toString()), HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);    
        // The server is expected to refuse the malformed values with 403.
        assertEquals(403, restMethodObject.getResponseCode());
    }
    
    /**
     * Follows the same create, verify and apply steps as the tag test but for link types, and it
     * stops after waiting for the apply task without checking the result.
     */
    public void XtestCreateProjectTemplateLinkTypes() throws Exception{
    	fail();
        String projectArea = createSecondaryProject().getUrl();
        
        think();
        
        ProjectTemplate template = new ProjectTemplate();
        template.setProjectUrl(projectArea);
        // Only link types are captured in this template.
        template.addContent(new Property[]{RRMProjectTemplates.hasLinkTypes});
        
        String title = String.valueOf(System.currentTimeMillis());
        template.setTitle(title);
        String description2 = String.valueOf(System.currentTimeMillis());
        template.setDescription(description2);
        
        String templateContents = template.getXmlString();        
        
        //Create the project template
        String projectTemplatesUrl = repository.getProjectTemplatesUrl();

        RestMethodObject restMethodObject = new RestMethodObject();
        think();        
        String projectTemplateStatus = ResourceServiceClient.createResource(projectTemplatesUrl, 
        		templateContents.getBytes(CharSet.Utf8.toString()), 
        		HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);    
        assertEquals(202, restMethodObject.getResponseCode());

        // Blocks until creation finishes and yields the template URL used for the apply request.
        String projectTemplateUrl = projectTemplateFixture.waitUntilTaskTrackerComplete(projectTemplateStatus);

        trackAndDelete.add(projectTemplateUrl);
                
        //Get the created project template
        byte[] resource = ResourceServiceClient.getResource(projectTemplateUrl, repository, restMethodObject);
        
        //Verify that the created project template matches
        ProjectTemplate targetTemplate = new ProjectTemplate();        
        targetTemplate.setResourceURL(projectTemplateUrl);
        targetTemplate.deserialize(new ByteArrayInputStream(resource));
            
        verifyCreatedProjectTemplate(template, targetTemplate);
        
        //Create a new project
        String projectWithTemplateApplied = createSecondaryProject().getUrl();

        //Apply the template from the original project to the new project
        ProjectTemplateApplicant applicant = new ProjectTemplateApplicant(projectWithTemplateApplied);

        restMethodObject = new RestMethodObject();
        
        byte[] bytes = applicant.getXmlString().getBytes(CharSet.Utf8.toString());
        //Apply project template
        String statusLocation = ResourceServiceClient.createResource(projectTemplateUrl, new ByteArrayInputStream(bytes), bytes.length, 
        		HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject); 
        assertEquals(202, restMethodObject.getResponseCode());
        assertNotNull(statusLocation);
        
        projectTemplateFixture.waitUntilTaskTrackerComplete(statusLocation);
        think();
        System.out.println("wait another 5s");
        Thread.sleep(5000);
    }
    
    /**
     * Checks that a template whose RDF type name has been changed is refused.
     */
    public void testCreateProjectTemplateWithInvalidType(){
        try {
            // A fixed literal URL is used instead of a created project, so no project is created
            // by this test.
            String projectArea = "http://emptyAboutUrlWorkaround";
            
            ProjectTemplate template = new ProjectTemplate();
            template.setProjectUrl(projectArea);
            template.addContent(new Property[]{RRMProjectTemplates.hasFolders});
            
            template.setTitle(String.valueOf(System.currentTimeMillis()));
            template.setDescription(String.valueOf(System.currentTimeMillis()));
            
            //Corrupt the template's type
            String templateContents = template.getXmlString().replace("ProjectTemplate", "ProjectTemplate1");
            
            //Create the project template
            String projectTemplatesUrl = repository.getProjectTemplatesUrl();

            // The template text here has every "ProjectTemplate" replaced by "ProjectTemplate1",
            // so the server sees an unknown type and should answer 403.
            RestMethodObject restMethodObject = new RestMethodObject();
            ResourceServiceClient.createResource(projectTemplatesUrl, 
            		templateContents.getBytes(CharSet.Utf8.toString()), 
            		HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);    
            assertEquals(403, restMethodObject.getResponseCode());
            
            restMethodObject = new RestMethodObject();
            // Attempts to delete the literal project URL; the response code of this call is not
            // checked.
            ProjectServiceClient.deleteProject(projectArea, repository, restMethodObject);
        } catch (Exception e) {
            // Any exception is reported as a test failure carrying its message.
            e.printStackTrace();
            fail(e.getMessage());
        }
    }
    
    /**
     * Same as the invalid-type test except the XML is left intact, so the 403 here can only come
     * from the project URL not naming a real project.
     */
    public void testCreateProjectTemplateWithInvalidProject(){
        try {
            String projectArea = "http://emptyAboutUrlWorkaround";
            
            ProjectTemplate template = new ProjectTemplate();
            template.setProjectUrl(projectArea);
            template.addContent(new Property[]{RRMProjectTemplates.hasFolders});
            
            template.setTitle(String.valueOf(System.currentTimeMillis()));
            template.setDescription(String.valueOf(System.currentTimeMillis()));
            
            String templateContents = template.getXmlString();
            
            //Create the project template
            String projectTemplatesUrl = repository.getProjectTemplatesUrl();

            RestMethodObject restMethodObject = new RestMethodObject();
            ResourceServiceClient.createResource(projectTemplatesUrl, 
            		templateContents.getBytes(CharSet.Utf8.toString()), 
            		HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);    
            assertEquals(403, restMethodObject.getResponseCode());
            
            restMethodObject = new RestMethodObject();
            ProjectServiceClient.deleteProject(projectArea, repository, restMethodObject);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is reported as a test failure carrying its message.
            fail(e.getMessage());
        }
    }
    
    /**
     * Uses a real project but renames the content property, checking that unknown content kinds
     * are refused.
     */
    public void testCreateProjectTemplateWithOtherContent(){
        try {
            String projectArea = createSecondaryProject().getUrl();
            
            ProjectTemplate template = new ProjectTemplate();
            template.setProjectUrl(projectArea);
            template.addContent(new Property[]{RRMProjectTemplates.hasFolders});
            
            template.setTitle(String.valueOf(System.currentTimeMillis()));
            template.setDescription(String.valueOf(System.currentTimeMillis()));
            
            String templateContents = template.getXmlString();
            //Replace the content property with an unknown one
            templateContents = templateContents.replace("hasFolders", "hasFolders1");
            
            //Create the project template
            String projectTemplatesUrl = repository.getProjectTemplatesUrl();

            RestMethodObject restMethodObject = new RestMethodObject();
            ResourceServiceClient.createResource(projectTemplatesUrl, 
            		templateContents.getBytes(CharSet.Utf8.toString()), 
            		HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);    
            // Renaming hasFolders to hasFolders1 in the XML produces an undefined property, which
            // should be rejected with 403.
            assertEquals(403, restMethodObject.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
            fail(e.getMessage());
        }
    }
    
    /**
     * A valid project with two content properties, hasFolders and enumEntries, but with an archive
     * URL set; creation is expected to be refused with 403.
     */
    public void testCreateProjectTemplateWithArchiveUrl(){
        try {
            String projectArea = createSecondaryProject().getUrl();
            
            ProjectTemplate template = new ProjectTemplate();
            template.setProjectUrl(projectArea);
            template.addContent(new Property[]{RRMProjectTemplates.hasFolders, RRMType.enumEntries});
            
            template.setTitle(String.valueOf(System.currentTimeMillis()));
            template.setDescription(String.valueOf(System.currentTimeMillis()));
            // The archive URL is the same fixed literal used as the project URL in the
            // invalid-project tests.
            template.setArchive("http://emptyAboutUrlWorkaround");
            
            String templateContents = template.getXmlString();
            
            //Create the project template
            String projectTemplatesUrl = repository.getProjectTemplatesUrl();

            RestMethodObject restMethodObject = new RestMethodObject();
            ResourceServiceClient.createResource(projectTemplatesUrl, 
            		templateContents.getBytes(CharSet.Utf8.toString()), 
            		HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);    
            assertEquals(403, restMethodObject.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
            fail(e.getMessage());
        }
    }
    
    /**
     * Like the invalid-tags test but for folders: boolean values in a folders template are made
     * invalid.
     */
    public void testCreateProjectTemplateWithInvalidFolderValue(){
        try {
            String projectArea = createSecondaryProject().getUrl();
            
            ProjectTemplate template = new ProjectTemplate();
            template.setProjectUrl(projectArea);
            template.addContent(new Property[]{RRMProjectTemplates.hasFolders});
            
            template.setTitle(String.valueOf(System.currentTimeMillis()));
            template.setDescription(String.valueOf(System.currentTimeMillis()));
            
            String templateContents = template.getXmlString();
            // Every "true" becomes "true1" and every "false" becomes "false1" throughout the XML,
            // so any boolean folder setting in the body is no longer a valid boolean.
            templateContents = templateContents.replace("true", "true1").replace("false", "false1");
            
            //Create the project template
            String projectTemplatesUrl = repository.getProjectTemplatesUrl();

            RestMethodObject restMethodObject = new RestMethodObject();
            ResourceServiceClient.createResource(projectTemplatesUrl, 
            		templateContents.getBytes(CharSet.Utf8.toString()), 
            		HttpContentTypes.RdfXml.getMimeType(), null, repository, restMethodObject);    
            // Invalid folder values are expected to be refused with 403.
            assertEquals(403, restMethodObject.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
            fail(e.getMessage());
        }
    }
    
    public void testCreateProjectTemplateOnProjectInProgress(){
    }
    
    public void testCreateProjectTemplateOnArchivedProject(){
    }
}
