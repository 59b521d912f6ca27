/*
 * Runs integration checks against a live server through a shared static HTTP client. One test asks
 * for priority and workflow-state resources with redirect=process-info and expects a 302 whose
 * Location is the process-info URL with the query string kept. It then fetches that URL, parses
 * the body as RDF and checks the linked URIs. Two other tests PUT a new resource of type T, read
 * it back, unmarshal it with the shared JAXB unmarshaller and pass it to a per-type assertion. The
 * static URLs, client and unmarshaller are read but not assigned here, so they need values before
 * any test runs.
 */
package com.ibm.rqm.xml.tests;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import java.util.List;
import javax.xml.bind.Unmarshaller;

import junit.framework.Assert;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.junit.Test;

@SuppressWarnings("all")
public abstract class AbstractJaxbHelperTest<T> {
    /**
     * Project-level base URL. Resource names such as "priority" are concatenated straight onto it,
     * so any path separator has to be part of the value.
     */
    protected static String baseUrlProj1;
    /**
     * Cross-project base URL, checked with the same redirect and fetch steps as the project-level
     * one.
     */
    protected static String baseUrlCrossProj;
    /**
     * Expected redirect target for cross-project requests. It is also the prefix every hasPriority
     * and hasWorkflowState URI must start with, including those in project-level models.
     */
    protected static String baseProcessInfoUrl;
    /**
     * Expected redirect target for project-level requests, and the URL the project-level
     * process-info models are fetched from.
     */
    protected static String baseProcessInfoUrlProj1;

    // jaxb helper unmarshaller instance
	protected static Unmarshaller unmarshaller;
    
	// true if the test should fail when a feature is not implemented
    protected static boolean FAIL_IF_NOT_IMPLEMENTED = false;

    //http client (httpclient plus config helper capable)
    protected static ConfigAwareJRSHttpsClient httpclient;
  
    /**
     * Each resource kind goes through two phases at both project and cross-project level. First a
     * non-followed request must answer 302 with an exact Location. Then a direct GET of the
     * process-info URL must answer 200, and its ProcessInfo root must link to at least one URI
     * under baseProcessInfoUrl.
     */
    @Test
    public void testProcessInfo()throws Exception{
    	GetMethod getMethod = new GetMethod(this.baseUrlProj1 + "priority");    	
    	// Redirects must not be followed, or the client would return the target's status and the
    	// 302 and its Location header could not be checked.
    	getMethod.setFollowRedirects(false);
    	appendQueryString(getMethod, "redirect=process-info");
    	// add "modifiedSince" query string parameter as well. Server side should preserve while redirecting 
    	appendQueryString(getMethod, "modifiedSince=2002-10-10T12:00:00-05:00");
    	
    	httpclient.executeMethod(getMethod); 
    	checkStatusCode(getMethod, 302);
    	String locationHeader = getMethod.getResponseHeader("Location").getValue();
    	// queryString parameter order can be vary while encoding although its not harming
    	try{
    	    // The server may re-encode the query, so the colons in the timestamp appear as %3A.
    	    // Both parameter orders are accepted, and only a mismatch on the second order fails
    	    // the test.
    	    Assert.assertEquals(this.baseProcessInfoUrlProj1 + "priority" + "?redirect=process-info&modifiedSince=2002-10-10T12%3A00%3A00-05%3A00", locationHeader);
    	}catch(AssertionError e){
    		Assert.assertEquals(this.baseProcessInfoUrlProj1 + "priority" + "?modifiedSince=2002-10-10T12%3A00%3A00-05%3A00&redirect=process-info", locationHeader);
    	}
    	
    	// A second request without the timestamp checks that the Location carries just the
    	// redirect parameter and adds nothing.
    	getMethod = new GetMethod(this.baseUrlProj1 + "priority");    	
    	getMethod.setFollowRedirects(false);
    	appendQueryString(getMethod, "redirect=process-info");
    	
    	httpclient.executeMethod(getMethod); 
    	checkStatusCode(getMethod, 302);
    	locationHeader = getMethod.getResponseHeader("Location").getValue();
    	Assert.assertEquals(this.baseProcessInfoUrlProj1 + "priority" + "?redirect=process-info", locationHeader);
    	    	
    	// Fetches the process-info URL directly with no redirect parameter, so a 200 with an RDF
    	// body is expected rather than another 302.
    	getMethod = new GetMethod(this.baseProcessInfoUrlProj1 + "priority");    	
    	httpclient.executeMethod(getMethod); 
    	checkStatusCode(getMethod, 200);
    	// The request's own URI is passed along with the body so the model is read against the URL
    	// it came from.
    	Model processInfoModel = readResourceModel(getMethod.getResponseBodyAsStream(), getMethod.getURI().toString(),
                null, true);
    	Resource processInfoResource = getRootResource(processInfoModel, "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/ProcessInfo");
    	Assert.assertNotNull(processInfoResource);
    	// A null object in listStatements matches any object, which collects every hasPriority
    	// link from the root resource.
    	List<Statement> hasPriorityStatements = processInfoModel.listStatements(processInfoResource, 
    			processInfoModel.createProperty("http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/", "hasPriority"), 
    			(RDFNode) null).toList();
    	// An empty list fails the test, so the process-info model must expose at least one
    	// priority.
    	Assert.assertTrue(hasPriorityStatements.size() > 0);
        for (Statement hasPriorityStatement : hasPriorityStatements) {
            // asResource fails on a literal object, so each link must point to a resource and not
            // to a plain value.
            String priorityUri = hasPriorityStatement.getObject().asResource().getURI();
            Assert.assertNotNull(priorityUri);
            // Project-level URIs are also checked against the cross-project base, so they must
            // live under it.
            Assert.assertTrue(priorityUri.startsWith(this.baseProcessInfoUrl));
        }
        
        // Cross project level resource test
    	getMethod = new GetMethod(this.baseUrlCrossProj + "priority");    	
    	// Same redirect check for the cross-project URL. Here the target is baseProcessInfoUrl
    	// rather than the project-level one.
    	getMethod.setFollowRedirects(false);
    	appendQueryString(getMethod, "redirect=process-info");
    	
    	httpclient.executeMethod(getMethod); 
    	checkStatusCode(getMethod, 302);
    	locationHeader = getMethod.getResponseHeader("Location").getValue();
    	Assert.assertEquals(this.baseProcessInfoUrl + "priority" + "?redirect=process-info", locationHeader);
    	    	
    	getMethod = new GetMethod(this.baseProcessInfoUrl + "priority");    	
    	httpclient.executeMethod(getMethod); 
    	checkStatusCode(getMethod, 200);
    	processInfoModel = readResourceModel(getMethod.getResponseBodyAsStream(), getMethod.getURI().toString(),
                null, true);
    	processInfoResource = getRootResource(processInfoModel, "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/ProcessInfo");
    	Assert.assertNotNull(processInfoResource);
    	hasPriorityStatements = processInfoModel.listStatements(processInfoResource, 
    			processInfoModel.createProperty("http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/", "hasPriority"), 
    			(RDFNode) null).toList();
    	Assert.assertTrue(hasPriorityStatements.size() > 0);
        for (Statement hasPriorityStatement : hasPriorityStatements) {
            String priorityUri = hasPriorityStatement.getObject().asResource().getURI();
            Assert.assertNotNull(priorityUri);
            Assert.assertTrue(priorityUri.startsWith(this.baseProcessInfoUrl));
        }
        
        // Workflow state resource test
    	getMethod = new GetMethod(this.baseUrlProj1 + "workflowstate");    	
    	// Repeats the priority sequence for workflow states, checking hasWorkflowState links
    	// instead.
    	getMethod.setFollowRedirects(false);
    	appendQueryString(getMethod, "redirect=process-info");
    	
    	httpclient.executeMethod(getMethod); 
    	checkStatusCode(getMethod, 302);
    	locationHeader = getMethod.getResponseHeader("Location").getValue();
    	Assert.assertEquals(this.baseProcessInfoUrlProj1 + "workflowstate" + "?redirect=process-info", locationHeader);
    	    	
    	getMethod = new GetMethod(this.baseProcessInfoUrlProj1 + "workflowstate");    	
    	httpclient.executeMethod(getMethod); 
    	checkStatusCode(getMethod, 200);
    	processInfoModel = readResourceModel(getMethod.getResponseBodyAsStream(), getMethod.getURI().toString(),
                null, true);
    	processInfoResource = getRootResource(processInfoModel, "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/ProcessInfo");
    	Assert.assertNotNull(processInfoResource);
    	List<Statement> hasWorkflowStateStatements = processInfoModel.listStatements(processInfoResource, 
    			processInfoModel.createProperty("http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/", "hasWorkflowState"), 
    			(RDFNode) null).toList();
    	Assert.assertTrue(hasWorkflowStateStatements.size() > 0);
        for (Statement hasWorkflowStateStatement : hasWorkflowStateStatements) {
            String workflowStateUri = hasWorkflowStateStatement.getObject().asResource().getURI();
            Assert.assertNotNull(workflowStateUri);
            Assert.assertTrue(workflowStateUri.startsWith(this.baseProcessInfoUrl));
        }
        
        // Cross project level resource test
    	getMethod = new GetMethod(this.baseUrlCrossProj + "workflowstate");    	
    	// Cross-project workflow states, expected to redirect to and be listed under
    	// baseProcessInfoUrl.
    	getMethod.setFollowRedirects(false);
    	appendQueryString(getMethod, "redirect=process-info");
    	
    	httpclient.executeMethod(getMethod); 
    	checkStatusCode(getMethod, 302);
    	locationHeader = getMethod.getResponseHeader("Location").getValue();
    	Assert.assertEquals(this.baseProcessInfoUrl + "workflowstate" + "?redirect=process-info", locationHeader);
    	    	
    	getMethod = new GetMethod(this.baseProcessInfoUrl + "workflowstate");    	
    	httpclient.executeMethod(getMethod); 
    	checkStatusCode(getMethod, 200);
    	processInfoModel = readResourceModel(getMethod.getResponseBodyAsStream(), getMethod.getURI().toString(),
                null, true);
    	processInfoResource = getRootResource(processInfoModel, "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/ProcessInfo");
    	Assert.assertNotNull(processInfoResource);
    	hasWorkflowStateStatements = processInfoModel.listStatements(processInfoResource, 
    			processInfoModel.createProperty("http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/", "hasWorkflowState"), 
    			(RDFNode) null).toList();
    	Assert.assertTrue(hasWorkflowStateStatements.size() > 0);
        for (Statement hasWorkflowStateStatement : hasWorkflowStateStatements) {
            String workflowStateUri = hasWorkflowStateStatement.getObject().asResource().getURI();
            Assert.assertNotNull(workflowStateUri);
            Assert.assertTrue(workflowStateUri.startsWith(this.baseProcessInfoUrl));
        }
          	
    }

    /**
     * Creates a resource from getFirstJaxbResource under a fresh id, reads it back and hands the
     * unmarshalled object to assertPriority.
     */
    @Test
    public void testPriority() throws Exception {
        // When the feature is unsupported and FAIL_IF_NOT_IMPLEMENTED is false, the test returns
        // early and counts as passed.
        if ( !supportsPriority() && !FAIL_IF_NOT_IMPLEMENTED)
            return;

        // A new id per run makes the PUT target a resource that may not exist yet, so either 201
        // or 303 can come back.
        String id = generateId();

        // create one
        PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1), id);
        RequestEntity reqEntity = createRequestEntity(getFirstJaxbResource());
        put.setRequestEntity(reqEntity);

        int responseCode = httpclient.executeMethod(put);
        checkStatusCode(put, new int[] { 201, 303 });

        GetMethod get = null;
        // On 303 the resource is read from the Content-Location header of the PUT response.
        // Otherwise a GET is built from the same base URL and id used for the PUT.
        if (responseCode == 303) {
            get = new GetMethod(put.getResponseHeader("Content-Location").getValue());
        } else {
            get = getGetMethod(getResourceUrl(baseUrlProj1), id);
        }

        httpclient.executeMethod(get);
        checkStatusCode(get, 200);

        // The unchecked cast to T fails only when the unmarshalled object is used as a T, which
        // happens inside assertPriority.
        T resource = (T) unmarshaller.unmarshal(get.getResponseBodyAsStream());
        assertPriority(resource);

    }
    
    

    /**
     * Same create-and-read-back flow as testPriority, gated by supportsScriptStepCount and checked
     * with assertScriptStepCount.
     */
    @Test
    public void testScriptStepCount() throws Exception {
    	if ( !supportsScriptStepCount() && !FAIL_IF_NOT_IMPLEMENTED)
            return;
    	
    	String id = generateId();

        // create one
        PutMethod put = getPutMethod(getResourceUrl(baseUrlProj1), id);
        RequestEntity reqEntity = createRequestEntity(getFirstJaxbResource());
        put.setRequestEntity(reqEntity);

        int responseCode = httpclient.executeMethod(put);
        // Only 201 and 303 are accepted for the create, matching the two ways the read-back URL is
        // chosen below.
        checkStatusCode(put, new int[] { 201, 303 });

        GetMethod get = null;
        if (responseCode == 303) {
            get = new GetMethod(put.getResponseHeader("Content-Location").getValue());
        } else {
            get = getGetMethod(getResourceUrl(baseUrlProj1), id);
        }

        httpclient.executeMethod(get);
        checkStatusCode(get, 200);

        // The body is unmarshalled with the shared static unmarshaller, which has to be bound to
        // the class used for T.
        T resource = (T) unmarshaller.unmarshal(get.getResponseBodyAsStream());
        assertScriptStepCount(resource);

    }


}
