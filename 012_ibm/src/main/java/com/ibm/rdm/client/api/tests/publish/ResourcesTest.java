/*
 * Integration tests for the publish resources report. Each test creates data in the repository:
 * requirements, links, folders, custom types and attribute definitions. It then fetches the report
 * under the repository's publish path, where each /dataSource/artifact element becomes one
 * ReportResource, and compares the parsed values with what was created or with values read back
 * through the query service's describe call. think() sits between creating data and reading the
 * report, so the report can reflect the new data. The public static createLink and buildLinkModel
 * helpers post a link as an RDF model with any repository and project.
 */
package com.ibm.rdm.client.api.tests.publish;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.FolderServiceClient;
import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.ProjectServiceClient;
import com.ibm.rdm.client.api.Repository;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.TypeServiceTest;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.ContainedResource;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourcesTest extends DocTypeTestCase
{
    public ResourcesTest( String name )
    {
        super( name );
    }

    void assertSchema() throws Exception
    {
    }
    
    String getURI() 
    {
        return "resources";
    }
 
    /**
     * All three createResource overloads pass null as the second createRequirements argument; this
     * one fills in the test's default project.
     */
    List<String> createResource( int num ) throws Exception
    {
    	return createResource(num, getProject());
    }
    
    List<String> createResource( int num, String project ) throws Exception
    {
    	return createRequirements(num, null, project);
    }
    
    List<String> createResource( int num, String project, String folder ) throws Exception
    {
    	return createRequirements(num, null, project, folder);
    }

    /**
     * A link is reported on both of its ends, and every link between a pair of requirements counts
     * separately.
     */
    public void testLinks() throws Exception {
    	String projectUrl = this.getProject();
    	List<String> locations = createRequirements(2, null, projectUrl);
    	this.trackAndDelete.addAll(locations);
    	String location1 = locations.get(0);
    	String location2 = locations.get(1);
    	
    	String linkTypeUrl = getSameAsTypeUrl("http://www.ibm.com/xmlns/rdm/types/Link", projectUrl);
    	// Links location1 to location2 with the Link type; the private createLink asserts a 201
    	// and waits afterwards.
    	this.createLink(linkTypeUrl, location1, location2,projectUrl);
    	
    	ReportResource reportResource = this.getReportResource(location1);
    	// location1 lists location2 as its only link.
    	this.assertReportLinks(reportResource, Arrays.asList(new String[] {location2}));
    	
    	reportResource = this.getReportResource(location2);
    	// The same link also appears from the target's side, so location2 lists location1.
    	this.assertReportLinks(reportResource, Arrays.asList(new String[] {location1}));
    
    	linkTypeUrl = getSameAsTypeUrl("http://www.ibm.com/xmlns/rdm/types/Decomposition", projectUrl);
    	this.createLink(linkTypeUrl, location1, location2,projectUrl);
    	
    	reportResource = this.getReportResource(location1);
    	// A second link of the Decomposition type joins the same pair, so location1 now lists
    	// location2 twice, once for each link.
    	this.assertReportLinks(reportResource, Arrays.asList(new String[] {location2, location2}));
    
    }
  
    /**
     * Takes the number of requirements to create and returns two strings: the number of artifacts
     * in the report and the request time in whole seconds.
     */
    public String[] testPerformance( int numReqs ) throws Exception
    {
        // The folder is tracked for removal; the requirements created inside it are not added
        // separately.
        String folder = createFolder( null, "Performance Test" );
        trackAndDelete.add( folder );
        createRequirements( numReqs, "Performance Artifact", getProject(), folder );
        think();
        
        // The same wildcard publish URL is used by deleteAll and by both archive tests.
        String url = repository.getUrlString() + "publish/resources/*";
         
        // Only the HTTP request is timed; the XML parsing below is left out of the measurement.
        long start = System.currentTimeMillis();
        RestResponse response = getResourceResponse(url);
        long end = System.currentTimeMillis();
        
        Document xmlDoc = XMLUtil.parse( response.getStream(), false );
        // The count covers every artifact in the response, not only the requirements created here.
        NodeList nodes = XPathParser.findNodes( "/dataSource/artifact", xmlDoc );
        List<ReportResource> reportResources = new ArrayList<ReportResource>();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item( i );
            ReportResource reportResource = new ReportResource( node );
            reportResources.add( reportResource );
        }
        int num = reportResources.size();
        // Integer division truncates, so 2999 ms prints as 2 s, and anything under 1000 ms prints
        // as 0 s.
        System.out.println( "Publish request - " + num + " resources: " + (end-start)/1000 + " s" );
        return new String[] { String.valueOf(num), String.valueOf( (end-start)/1000 ) };
    }
   
    /**
     * Creates a requirement with a known title and description and puts it in a folder. The
     * report's title, description and format must then equal both the expected strings and the
     * values read back through describe.
     */
    public void testNameDescription() throws Exception {
        RequirementServiceTest reqTest = new RequirementServiceTest();
        String requirementTypeURL = RequirementServiceTest.getPredefinedRequirementTypeUrl(getProject());
        this.trackAndDelete.add(requirementTypeURL);

        String parentFolder = createFolder(null, "blah");
        ContainedResources containedResources = new ContainedResources();
        
        // The current time is appended so the title is distinct from those of earlier runs.
        String requirementName = "myName" + System.currentTimeMillis();
        String requirementDescription = "mydescription";
        Model reqModel = reqTest.createExampleRequirementModel( requirementTypeURL, requirementName
        		, requirementDescription
        		, String.format("<div xmlns=\"http://www.w3.org/1999/xhtml\"><div>We Go Deeper DivingCo. %s </div></div>", ""), getProject() );
        // postRequirement is given 201 as the expected status, and the returned location is used
        // as the requirement's URL.
        String location = reqTest.postRequirement( reqModel, getProject(), 201);
        assertNotNull(location);
        this.trackAndDelete.add(location);
        
        ContainedResource containedResource = new ContainedResource();
        containedResource.setResource(location);
        containedResources.getContainedResource().add(containedResource);
        RestMethodObject rmo = new RestMethodObject();        
        // Adds the requirement to the new folder with a single ContainedResources request.
        FolderServiceClient.addContainedResources(parentFolder, containedResources, repository, rmo);
        this.trackAndDelete.add(parentFolder);
        
        think();
        ReportResource reportResource = this.getReportResource(location);
        this.assertResource(reportResource);
        assertEquals(requirementName, reportResource.getTitle());
        assertEquals(requirementDescription, reportResource.getDescription());
        // Cross-checks the report against the repository's own data through describe, not only
        // against the input strings.
        assertEquals(getAttributeValue(reportResource.getUrl(), "http://purl.org/dc/terms/title"), reportResource.getTitle());
        assertEquals(getAttributeValue(reportResource.getUrl(), "http://purl.org/dc/terms/description"), reportResource.getDescription());
        String format = getAttributeValue(reportResource.getUrl(), RRMType.WellKnownAttributeDefinition.ArtifactFormat.getResource().getURI());
        // The stored format is a URI, and the report holds only its fragment: for a value ending
        // "#Text" the expected format is "Text". Without a '#', indexOf returns -1, so the whole
        // string is compared.
        assertEquals(format.substring(format.indexOf('#') + 1), reportResource.getFormat());        
    }   
    
    /**
     * Builds a string primitive type and a string enum type, gives each an attribute definition,
     * and combines both in a new object type. It then creates a requirement of that type and
     * checks the object type and custom attributes shown in its report.
     */
    public void testCustomAttributes() throws Exception {
        TypeServiceTest typeService = new TypeServiceTest();
        RestMethodObject rmo = createProjectContextRMO();
        Project project = getProjectPojo();
        String projectUrl = project.getUrl();
        rmo.setResourceContext(projectUrl);
        String type1 = typeService.createPrimitiveType(XSD.xstring, rmo);
        String definition1 = typeService.createAttributeDefinition(type1, rmo);
        this.trackAndDelete.add(type1);
        this.trackAndDelete.add(definition1);
        
        String type2 = typeService.createEnumType(XSD.xstring, rmo);
        String definition2 = typeService.createAttributeDefinition(type2, rmo);
        this.trackAndDelete.add(type2);
        this.trackAndDelete.add(definition2);
        
        String typeLocation = typeService.createObjectType(rmo, new String[] {definition1, definition2});
        this.trackAndDelete.add(typeLocation);
        
        RequirementServiceTest reqTest = new RequirementServiceTest();
        Model reqModel = reqTest.createExampleRequirementModel( typeLocation, getProject() );
        String requirementLocation = reqTest.postRequirement( reqModel, projectUrl, 201 );
        this.trackAndDelete.add(requirementLocation);
        
        think();
        ReportResource reportResource = this.getReportResource(requirementLocation);
        // Item ids are the last path segment of a URL: for ".../types/T1" the id is "T1". The
        // project id is derived the same way.
        this.assertObjectType(reportResource.getObjectType(),
        		typeLocation.substring(typeLocation.lastIndexOf("/") + 1), 
        		getAttributeValue(typeLocation, "http://purl.org/dc/terms/title"),
        		projectUrl.substring(projectUrl.lastIndexOf("/") + 1),
        		project.getName());
        // The expected value is read from the requirement, using the definition URL as the
        // attribute; getAttributeValue resolves it to the definition's matching property.
        this.assertCustomAttribute(reportResource.getObjectType().getCustomAttributes(),
        		definition1.substring(definition1.lastIndexOf("/") + 1), 
        		getAttributeValue(definition1, "http://purl.org/dc/terms/title"),
        		XSD.xstring,
        		getAttributeValue(requirementLocation, definition1));
        // The enum attribute's value is the URL of an enum literal. Its last segment, title and
        // rdf:value become the expected literal id, literal name and value.
        String newValueEnum = getAttributeValue(requirementLocation, definition2);
        this.assertCustomAttribute(reportResource.getObjectType().getCustomAttributes(), 
        		definition2.substring(definition1.lastIndexOf("/") + 1), 
        		getAttributeValue(definition2, "http://purl.org/dc/terms/title"), 
        		XSD.xstring, 
        		newValueEnum.substring(newValueEnum.lastIndexOf("/") + 1),
        		getAttributeValue(newValueEnum, "http://purl.org/dc/terms/title"),
        		getAttributeValue(newValueEnum, RDF.value.getLocalName()));
    }
    
    private void assertObjectType(ObjectType objectType, String itemId, String title, String projectAreaItemId, String projectAreaName) {
		assertEquals(itemId, objectType.getItemId());
		assertEquals(title, objectType.getName());
		assertEquals(projectAreaItemId, objectType.getProjectAreaItemId());
		assertEquals(projectAreaName, objectType.getProjectAreaName());
    }
    
    /**
     * Checks only the entries whose itemId equals itemId. If none matches, nothing is asserted and
     * the method returns normally; if several match, each is checked.
     */
    private void assertCustomAttribute(List<CustomAttribute> customAttributes, String itemId, String title, Resource datatype, String literalId, String literalName, String value) {
    	for(CustomAttribute customAttribute:customAttributes) {
    		if(customAttribute.getItemId().equals(itemId)) { // this ensures that we filter particular customAttribute and validate
	    		assertEquals(title, customAttribute.getName());
	    		assertEquals(datatype.getURI(), customAttribute.getDatatype());
	    		assertEquals(literalId, customAttribute.getLiteralId());
	    		assertEquals(literalName, customAttribute.getLiteralName());
	    		assertEquals(value, customAttribute.getValue());
    		}
    	}
    }   

	/**
	 * Same filter as the overload above, without the enum literal fields.
	 */
	private void assertCustomAttribute(List<CustomAttribute> customAttributes, String itemId, String title, Resource datatype, String value) {
    	for(CustomAttribute customAttribute:customAttributes) {
    		if(customAttribute.getItemId().equals(itemId)) { // this ensures that we filter particular customAttribute and validate
	    		assertEquals(title, customAttribute.getName());
	    		assertEquals(datatype.getURI(), customAttribute.getDatatype());
	    		assertEquals(value, customAttribute.getValue());
    		}
    	}
    }   
    
    /**
     * Returns the value of one attribute of the resource at location. It first turns the attribute
     * into the property URI the resource uses, then returns the value of the first describe entry
     * of the resource that matches that property. It returns null when no property is found or no
     * entry matches.
     */
    private String getAttributeValue(String location, String attribute) {
        RestMethodObject rmo = new RestMethodObject();        
    	// Both resources are described up front with the same RestMethodObject, even when a
    	// well-known attribute makes the attribute's own description unneeded.
    	Map<String, DescribeResult> describeAttr = QueryServiceClient.describeResource(attribute, null, true, requirementsRepository, rmo);
         Map<String, DescribeResult> describeResource = QueryServiceClient.describeResource(location, null, true, requirementsRepository, rmo);
        
        /**
         * **********************************
         * We first need to compute the matching property from the attribute name.
         * If the attribute name is one of the commonly used properties, we can directly use it.
         * Otherwise we DESCRIBE the attribute and take its matching property.
         * **********************************
         */
        
        String matchingAttrUrl = null;
        
        // Title, description and artifact format are used directly as their own property.
        if (attribute.equals("http://purl.org/dc/terms/title")) {
        	matchingAttrUrl = "http://purl.org/dc/terms/title";
        }
        else if (attribute.equals("http://purl.org/dc/terms/description")) {
        	matchingAttrUrl = "http://purl.org/dc/terms/description";
        }
        else if (attribute.equals(RRMType.WellKnownAttributeDefinition.ArtifactFormat.getResource().getURI())) {
        	matchingAttrUrl = RRMType.WellKnownAttributeDefinition.ArtifactFormat.getResource().getURI();
        }        
        else if (attribute.equals(RDF.value.getLocalName())) {
        	matchingAttrUrl = RDF.value.getURI();
        }
        else {
        	// Any other attribute must carry a matchingProperty entry in its description; without
        	// one, matchingAttrUrl stays null and the method returns null.
        	DescribeResult describeResultAttr = describeAttr.get(attribute);
	        if (describeResultAttr != null) {
	            DescribeEntry matchPropForAttrDescEntry = describeResultAttr.getFirstDescribeEntry(RRMType.matchingProperty.getLocalName());
	            if (matchPropForAttrDescEntry != null) {
	                matchingAttrUrl = matchPropForAttrDescEntry.getValue();
	            }
	        }
        }
        
        if (matchingAttrUrl != null) {
	        // The describe map is keyed by resource URL, so this looks up the entry for location
	        // itself.
	        DescribeResult describeResult = describeResource.get(location);
	        
	        // Match the entry by its namespace and local name against the matching property
	        Collection<DescribeEntry> describeEntryList = describeResult.getDescribeEntryList();
	        for (DescribeEntry entry : describeEntryList)	{
	        	if ((matchingAttrUrl.startsWith(entry.getNamespace())) && (matchingAttrUrl.endsWith(entry.getName())))
	        	{
	        		return entry.getValue();
	        	}
	        }
        }
        return null;
    }
    
    /**
     * Collects the "resource" binding URI of each result and removes duplicates through a HashSet,
     * so the order of the returned list is not specified.
     */
    private List<String> getUniqueURIListFromResults(List<Result> results) {
    	List<String> uriList = new ArrayList<String>();
        for (Result result : results) {
            Binding binding = result.getBindingByName("resource");
            uriList.add(binding.getUri());
        }       
        Set<String> set = new HashSet<String>(uriList);
        return new ArrayList<String>(set);       	
    }
    
    /*
     * Archived projects are not shown in publish
     */
    public void xtestArchive1() throws Exception
    {
        String name = String.valueOf(System.currentTimeMillis());
        // The project is named after the current time, so looking it up by name finds the project
        // just created.
        this.createProjectArea(name);
        Project project = this.repository.getProject(name);
        
        // Uses the two-argument createRequirements, unlike the three-argument form used by the
        // named tests.
        String location = (String) this.createRequirements(1, project.getUrl()).get(0);

        RestMethodObject rmo = new RestMethodObject();
        // Deletion must return 200 before the report is read.
        ProjectServiceClient.deleteProject(project.getUrl(), repository, rmo);
        assertEquals(200, rmo.getResponseCode());
        
        String url = this.repository.getUrlString() + "publish/resources/*";
    	List<ReportResource> reportResources = getReportResources(url);
    	for (ReportResource reportResource : reportResources) {
        	if (location.equals(reportResource.getUrl())) {
        		fail("Resource is in an archived project");
        	}
        }
     }    
    
    /*
     * Archived projects are not shown in publish
     */
    public void xtestArchive2() throws Exception
    {
        String name = String.valueOf(System.currentTimeMillis());
        this.createProjectArea(name);
        Project project = this.repository.getProject(name);
        
        String location = (String) this.createRequirements(1, project.getUrl()).get(0);

        RestMethodObject rmo = new RestMethodObject();
        ProjectServiceClient.deleteProject(project.getUrl(), repository, rmo);
        assertEquals(200, rmo.getResponseCode());
        
        String url = this.repository.getUrlString() + "publish/resources/*";
    	List<ReportResource> reportResources = getReportResources(url);
    	for (ReportResource reportResource : reportResources) {
        	if (location.equals(reportResource.getUrl())) {
        		fail("Resource is in an archived project");
        	}
        }
    	
        location = (String) this.createRequirements(1, null).get(0);
 
        // Only the call is made here; its result is not checked.
        getReportResource(location);
     }     
    
    /**
     * Parses the whole wildcard report first, then deletes the URL of each artifact one at a time.
     */
    public void deleteAll() throws Exception
    {
    	String url = repository.getUrlString() + "publish/resources/*";
		
    	RestResponse response = getResourceResponse(url);
    	
        Document xmlDoc = XMLUtil.parse( response.getStream(), false );
        NodeList nodes = XPathParser.findNodes( "/dataSource/artifact", xmlDoc );
        List<ReportResource> reportResources = new ArrayList<ReportResource>();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item( i );
            ReportResource reportResource = new ReportResource( node );
            reportResources.add( reportResource );
        }
        for (ReportResource resource : reportResources) {
        	deleteResource(resource.getUrl());
        }
    }
    
    // not a real test - counts the artifacts returned by the given publish URL
    public int countResources(String url) throws Exception
    {
    	// Like testPerformance, only the request itself is timed, in whole seconds.
    	long start = System.currentTimeMillis();
    	RestResponse response = getResourceResponse(url);
    	long end = System.currentTimeMillis();
        System.out.println("Time: " + (end-start)/1000 + " s");

        Document xmlDoc = XMLUtil.parse( response.getStream(), false );
        NodeList nodes = XPathParser.findNodes( "/dataSource/artifact", xmlDoc );
        List<ReportResource> reportResources = new ArrayList<ReportResource>();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item( i );
            ReportResource reportResource = new ReportResource( node );
            reportResources.add( reportResource );
        }
        
        return reportResources.size();
    }
    
 /**
  * Passes failOnError as true, so any status other than 201 fails the test, then waits so later
  * report reads can see the link.
  */
 private void createLink( String linkType, String source , String target,String projectUrl) throws Exception {
    	
     createLink(linkType, source, target, repository, projectUrl, true);
     this.think();
	}
    
    /**
     * Posts a link model as RDF/XML to the repository's links URL within projectUrl's context. It
     * returns the Location header on 201, otherwise null. With failOnError false, a failed request
     * returns null instead of failing the test.
     */
    public static String createLink(String linkType, String source, String target, Repository repository, String projectUrl, boolean failOnError)	throws IOException {
    	
    	String url = repository.getLinksUrl();
    	RestMethodObject rmo = new RestMethodObject();
    	rmo.setResourceContext(projectUrl);
    	
    	// The link resource is built with an empty URL; the address of the new link is read from
    	// the Location response header instead.
    	Model rdfModel = buildLinkModel("", source, target, linkType);
    	
    	BaseJenaServiceClient.createModel(repository, rmo, url, rdfModel, HttpContentTypes.RdfXml.getMimeType());
    	if (failOnError)
    	{
    		assertEquals(201, rmo.getResponseCode());
    	}
    	
    	String location = null;
    	if ((201 == rmo.getResponseCode()) ) 
    	{
    		Map<String,String> responseHeaderAttributes = rmo.getResponseHeaderAttributes();
    		location = responseHeaderAttributes.get("Location");
    		return location;
    	}
    	return null;
    	
    }
    
    /**
     * Models the link as an RDF reified statement: source as rdf:subject, link type as
     * rdf:predicate, target as rdf:object, with the resource typed as the link class.
     */
    public static Model buildLinkModel(String linkUrl, String subjectUrl, String objectUrl, String predicateUrl) {
    	Model linkModel = RRS30.createModel();
    	linkModel.createResource(linkUrl, RRS30.linkClass)
    		.addProperty(RDF.type, RRS30.linkClass)
    		.addProperty(RDF.subject, linkModel.createResource(subjectUrl))
    		.addProperty(RDF.object, linkModel.createResource(objectUrl))
    		.addProperty(RDF.predicate, linkModel.createResource(predicateUrl));
    	
    	return linkModel;
    }
    
    /**
     * Test the validity of the modifiedSince URI parameter.  Does not test the filtering, just the parameter.
     * 
     * @throws Exception
     **/
    public void testSimpleModifiedSince() throws Exception {
    	String date = "1899-12-31T00:00:00.000Z";
    	// The project id is the last path segment: "a/b/p1" gives "p1". With no '/', lastIndexOf
    	// returns -1, so the whole string is kept.
    	String projectURI = getProject().substring((getProject().lastIndexOf('/')) + 1);
    	// URLEncoder percent-encodes the colons in the timestamp so it passes as one query value.
    	String reportUrl = repository.getUrlString() + "publish/resources/*?projectURI=" + projectURI + "&modifiedSince="+URLEncoder.encode(date, "UTF8");
    	getReportResources(reportUrl);
    }
    
    /**
     * The date is taken before both batches, so all six requirements are newer than it. The test
     * checks that the second batch is listed, and that a malformed date gets status 400.
     */
    public void testFilterByModifiedSince() throws Exception
    {
    	// create 3 requirements
        int numReqs = 3;
    	
    	// save a URI we can get filtered results for (new Date))
    	String systemDate = getCurrentLocaleDate();

        List<String> locations = createRequirements(numReqs, null, this.getProject());
        trackAndDelete.addAll(locations);

        locations.clear();
    	// Setup more resources after the date was created (should be returned by modifiedSince)          
        locations = createRequirements(numReqs, null, this.getProject());
        trackAndDelete.addAll(locations);

        // give the server a moment to index them
        think();
        
    	// get data since then 
        String reportUrl = repository.getUrlString() + "publish/resources?modifiedSince="+URLEncoder.encode(systemDate, "UTF8");
        // The filtered report can also hold other resources changed since the date, so only a
        // lower bound on its size is checked below.
        List<ReportResource> reportResources = getReportResources(reportUrl, true);
        
        // assert data is in the right location
        assertResourceFound(reportUrl, locations.toArray(new String[locations.size()]));
        
        // verify the count
        assertTrue(reportResources.size() >= numReqs);
        
        // an invalid date is rejected with 400
        reportUrl = repository.getUrlString() + "publish/resources?modifiedSince=D"+URLEncoder.encode(systemDate, "UTF8");
        RestResponse restResponse = this.getResourceResponse(reportUrl,400);
        assertEquals(400, restResponse.getResponseCode());
    }
    
    /**
     * Modified since test case, but with a UTC date.
     * 
     * @throws Exception
     */
    public void testFilterByModifiedSinceUTC() throws Exception {
    	int numReqs = 3;
    	// create first bunch of resources (too old to be returned by modifiedSince)  
        List<String> locations = createRequirements(numReqs, null, this.getProject());
        trackAndDelete.addAll(locations);

        locations.clear();
    	// save a URI we can get filtered results for (new Date) with UTC
    	String systemDate = getCurrentUTCDate();

    	// Setup more resources after the date was created (should be returned by modifiedSince)
        locations = createRequirements(numReqs, null, this.getProject());
        trackAndDelete.addAll(locations);

        // give the server a moment to index them
        think();
        
    	// get data since then 
        String reportUrl = repository.getUrlString() + "publish/resources?modifiedSince="+URLEncoder.encode(systemDate, "UTF8");
        List<ReportResource> reportResources = getReportResources(reportUrl, true);
        
        // assert data is in the right location
        assertResourceFound(reportUrl, locations.toArray(new String[locations.size()]));
        
        // verify the count
        assertTrue(reportResources.size() >= numReqs);
        
        // an invalid date is rejected with 400
        reportUrl = repository.getUrlString() + "publish/resources?modifiedSince=D"+URLEncoder.encode(systemDate, "UTF8");
        // The expected 400 is passed to getResourceResponse; no separate assertion on the returned
        // response follows.
        this.getResourceResponse(reportUrl,400);
    }
    
    
}
