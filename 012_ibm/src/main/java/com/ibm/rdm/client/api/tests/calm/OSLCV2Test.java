/*
 * Exercises the OSLC 2.0 requirements interface of a running server as JUnit 3 tests built on
 * OSLCTestCase. The usual pattern creates requirements, collections or folders through helpers,
 * reads them back over OSLC, edits the Jena model or the serialized text, writes it back with PUT
 * or POST, and re-reads to check what the server kept. Link tests compare the OSLC view with the
 * link and query services, and content-negotiation tests send raw GETs with chosen Accept and
 * OSLC-Core-Version headers. State such as repository, repo and contentType is inherited,
 * getRequestHeaderAttributes adds OSLC-Core-Version 2.0 to the header maps it builds, and
 * validateHeaders requires that header, skipping the base checks only while the folderTest flag is
 * set.
 */
package com.ibm.rdm.client.api.tests.calm;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.ClientFactory;
import com.ibm.rdm.client.api.HTTP;
import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.RRCRestClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.WrappedResourceServiceClient;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.ServerSetupTestCase;
import com.ibm.rdm.client.api.tests.TypeServiceTest;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestDataHelper;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.client.api.tests.views.model.JazzViewTestModelGenerator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.JFSFoundationVocabulary;
import com.ibm.rdm.fronting.server.common.jena.core.OSLCModel;
import com.ibm.rdm.fronting.server.common.jena.core.OslcCoreV10;
import com.ibm.rdm.fronting.server.common.jena.core.OslcRmV20;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.types.AttributeDefinition;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.core.RDFUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class OSLCV2Test extends OSLCTestCase {

    /**
     * JUnit 3 name constructor: the name selects the test method to run, and the shared view model
     * generator instance is handed to OSLCTestCase with it.
     */
    public OSLCV2Test(String name) {
        super(name,JazzViewTestModelGenerator.getInstance());
    }
	
    /**
     * Creates a requirement with an empty name so the server has to produce the title itself, then
     * checks that dc:title is a substring of the primary text. The assertions read the model
     * fetched before the PUT; the PUT only has to go through with that unchanged model.
     */
    public void testRequirementWithServerGeneratedTitle() throws Exception
    {
    	String name = "";
    	String resourceLocation = createBasicRequirement(name);
    	think();
    	Resource res = doOSLCGetAndValidate(resourceLocation, contentType);
    	doOSLCPut(resourceLocation, res, contentType);
    	Statement statement = res.getProperty(OSLCModel.jazz_rmPrimarytext);
    	assertNotNull(statement);
    	// Each way the values can be unreadable fails with its own message, so a non-literal
    	// primary text, a null string and a non-literal title are told apart.
    	if (statement.getObject().isLiteral()) {
    		String newValue = statement.getLiteral().getString();
    		if (newValue != null) {
    			Statement titleStatement = res.getProperty(DCTerms.title);
    			assertNotNull(titleStatement);
        		if (titleStatement.getObject().isLiteral()) {
        			String titleValue = titleStatement.getLiteral().getString();
        				// Containment, not equality: a title "abc" passes against a primary text
        				// "x abc y".
        				assertTrue(newValue.contains(titleValue));
        		}
        		else {
        			fail("Title is not a Litearal value");
        		}
    		}
    		else {
    			fail("Primary Text is null");
    		}
    	}
    	else {
    		fail("Primary Text is not a Litearal value");
    	}
    }
	
	/**
	 * Full round trip on one requirement: two links are posted, the fetched model is PUT back
	 * unchanged and re-read, then title, description, primary text and links are all rewritten in
	 * one PUT, and a raw GET confirms the primary-text edit was stored.
	 */
	public void testRequirement() throws Exception
	{
		String name = "OSLC_V2_TEST_" + System.currentTimeMillis();
		String resourceLocation = createBasicRequirement(name);
		think();
		// The links exist before the first GET, so the unchanged PUT that follows must accept a
		// model that already carries them.
		postAndAssertOSLCLink(OSLCLinkType.ImplementedBy, resourceLocation, CALMQueryServiceTest.RTC_1_RESOLVED, "Link1");
		postAndAssertOSLCLink(OSLCLinkType.ValidatedBy, resourceLocation, CALMQueryServiceTest.RTC_2_OPEN, "Link2");
		Resource res = doOSLCGetAndValidate(resourceLocation, contentType);
		doOSLCPut(resourceLocation, res, contentType);
		res = doOSLCGetAndValidate(resourceLocation, contentType);
		// The literal mixes every XML-reserved character (&, >, <, double and single quote) and
		// goes through XMLUtil.escapeStringForXML before it is set, so the PUT has to carry that
		// text.
		changePropertyValue(res, DCTerms.title, XMLUtil.escapeStringForXML("CHANGE Title & > < \" ' End"));
		changePropertyValue(res, DCTerms.description, XMLUtil.escapeStringForXML("CHANGE Description  & > < \" ' End"));
		
		Statement statement = res.getProperty(OSLCModel.jazz_rmPrimarytext);
    	assertNotNull(statement);
    	if (statement.getObject().isLiteral()) {
    		String newValue = statement.getLiteral().getString();
    		// Rewrites every ": Donor" in the primary text to ": OSLC_Donor"; the contains check
    		// on the raw GET output later proves the edit was stored. If the primary text has no
    		// ": Donor", replaceAll returns it unchanged and that check fails.
    		newValue = newValue.replaceAll(": Donor", ": OSLC_Donor");
    		changePropertyValue(res, OSLCModel.jazz_rmPrimarytext, newValue);
    	}
		
		// Existing links are dropped before three new ones are added, so the PUT replaces the link
		// set instead of extending it; the third link also carries a label.
		removeLinks(res);
		addLink(res, OSLCLinkType.ImplementedBy, "https://www.something.com");
		addLink(res, OSLCLinkType.ValidatedBy, "https://www.yahoo.com");
		addLink(res, OSLCLinkType.ElaboratedBy, "https://www.google.com", "google");
		doOSLCPut(resourceLocation, res, contentType);
		// The raw string is searched because the assertion is about the stored text, not about
		// model structure.
		String contents = doOSLCGet(resourceLocation, contentType);
		assertTrue(contents.contains(": OSLC_Donor"));
		res = doOSLCGetAndValidate(resourceLocation, contentType);
	}

    /**
     * Returns the last resource, in Jena's iteration order, that has an oslc allowedValues
     * statement, or null when the model has none; earlier matches are overwritten by later ones.
     * Its one caller here ignores the return value.
     */
    private Resource getTypeResource(Model model) {
        Resource typedResource = null;
        Property prop = model.getProperty("http://open-services.net/ns/core#allowedValues");
        ResIterator listResourcesWithProperty = model.listResourcesWithProperty(prop);
        while (listResourcesWithProperty.hasNext()) {
            typedResource = listResourcesWithProperty.nextResource();
        }
        return typedResource;
    }
	
    /**
     * Fetches a requirement's instance shape and checks how enumerations are described: a property
     * description whose propertyDefinition is oslc:instanceShape must have exactly one
     * oslc:allowedValue, and one with an oslc:allowedValues resource must list exactly #enumId0
     * and #enumId1. At least one allowedValues description must be found or the test fails.
     */
    public void testEnumAttributeResourceShape() throws Exception
    {
        String name = "OSLC_V2_TEST_" + System.currentTimeMillis();
        String resourceLocation = createComplexRequirement(name);
        think();
        
        // Get the requirement and extract the project specific resource shape URI
        Resource res = doOSLCGetAndValidate(resourceLocation, contentType);
        // Model.getProperty returns null when the requirement has no oslc:instanceShape, so such a
        // requirement fails here with a NullPointerException rather than an assertion message.
        String shapeLocation = res.getModel().getProperty(res, OSLCModel.instanceShape).getResource().getURI();

        //         Get the resource shape
        RRCRestClient client = new RRCRestClient( false );
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", HttpContentTypes.RdfXml.getMimeType());
        headers.put("OSLC-Core-Version", "2.0");
        RestResponse response = client.performGet(getOSLCRepo(), shapeLocation, headers);
        assertEquals(200, response.getResponseCode());
        InputStream stream = response.getStream();
        byte[] bytes = StreamUtil.toBytes( stream );
        String xml = new String( bytes, "UTF-8" );
            	
        Model shapeModel = getModel();
        // Parsed with an empty base URI, so any relative URI in the shape has nothing to resolve
        // against; the shape resource is then looked up by its absolute location.
        shapeModel.read( new ByteArrayInputStream( xml.getBytes() ), "" );  
        Resource shape = shapeModel.getResource(shapeLocation);
        
        System.out.println("----Validating Shape Properties----");

        // Verify that property allowedValues exists when there is no #instanceShape propertyDefinition
        // otherwise there is only one allowedValue, the URI for the #instanceShape
        Boolean foundEnumAttr = false;
        // Each oslc:property statement points at one property description of the shape; both
        // checks below run on that description.
        StmtIterator propertyStmts = shape.listProperties(OSLCModel.property);
        while (propertyStmts.hasNext()) {
        	Statement propertyStmt = propertyStmts.nextStatement();
        	Resource oslcProperty = propertyStmt.getResource();
        	
        	// Calling equals on the constant means a null from RDFUtil.getValue simply does not
        	// match. The continue skips both checks for this property, because its choices are the
        	// two text formats, not enum ids.
        	if ("http://www.ibm.com/xmlns/rdm/types/ArtifactFormat".equals(RDFUtil.getValue(oslcProperty, OSLCModel.propertyDefinition))) {
    			// skip this one as it is not an enum
    			// this type of enum just has the option of html or XHTML
    			continue;
        	} else if (oslcProperty.hasProperty(OSLCModel.allowedValue)) 
        	{
        		// Counts the oslc:allowedValue statements by scanning every statement of the
        		// property description.
        		int allowCount = 0;
            	StmtIterator attrStmts = oslcProperty.listProperties();
            	while (attrStmts.hasNext()) {

            		Statement attrStmt = attrStmts.nextStatement();
            		Property predicate = attrStmt.getPredicate();

            		if (predicate.equals(OSLCModel.allowedValue)) {
            			allowCount++;
            		}
        		}
            	
            	// if attribute definition is #instanceShape then allowedValue count should be 1
            	if (oslcProperty.getProperty(OSLCModel.propertyDefinition).getObject().asResource().equals(OSLCModel.instanceShape)) {
            		assertEquals("instanceShape allowedValue count in resource shape does not match",1, allowCount);
            	}
        	} 
        	
        	// if enum attribute, allowedValues should contain expected allowed values of the enum
        	if (oslcProperty.hasProperty(OSLCModel.allowedValues))
        	{
                // Only fragments are compared, so the check does not depend on the enum type URL
                // before the '#'.
                List<String> expectedValues = Arrays.asList("#enumId0", "#enumId1");
                List<String> actualValues = new ArrayList<String>();
            	StmtIterator attrStmts = oslcProperty.listProperties();
            	while (attrStmts.hasNext()) {
            		
            		Statement attrStmt = attrStmts.nextStatement();
            		Property attrPredicate = attrStmt.getPredicate();
            		
            		if (attrPredicate.equals(OSLCModel.allowedValues)) {
            			
            			Resource allowedValues = attrStmt.getObject().asResource();
            			StmtIterator allowedValuesStmts = allowedValues.listProperties();
            			while (allowedValuesStmts.hasNext()) {
            				Statement allowedValueStmt = allowedValuesStmts.nextStatement();
            				Property allowedValuePredicate = allowedValueStmt.getPredicate();
            				if (allowedValuePredicate.equals(OSLCModel.allowedValue)) {
            					String uri = allowedValueStmt.getResource().getURI();
            					// Keeps the URI from its first '#', e.g. "<type URL>#enumId1"
            					// becomes "#enumId1"; a URI without '#' makes indexOf return -1
            					// and substring throw StringIndexOutOfBoundsException.
            					actualValues.add(uri.substring(uri.indexOf("#")));
            				}
            			}
            		}
            	}
    			// Set once any allowedValues description is met; the final assertion needs at
    			// least one.
    			foundEnumAttr = true;
            	// Size plus containsAll: a list of exactly two that contains both expected
            	// fragments must be exactly those two, while "#enumId0" twice with "#enumId1"
            	// missing fails containsAll.
            	assertEquals("enum attribute allowedValue count in resource shape does not match",expectedValues.size(),actualValues.size());
                assertTrue ( actualValues.containsAll( expectedValues ) );
        	}
        }
        
        assertTrue(foundEnumAttr);
    }
    
    /**
     * Creates a ten-value enum, an attribute definition on it, an object type using that
     * definition and a requirement holding three values of the attribute, then checks that the
     * OSLC view lists all three and that one OSLC PUT can add one value and drop another. The
     * edited model is finally POSTed as a new requirement.
     */
    public void testRequirementMultiValueAttributes() throws Exception {
    	TypeServiceTest typeService = new TypeServiceTest();
    	RestMethodObject rmo = this.createProjectContextRMO();
    	
        RequirementServiceTest rst = new RequirementServiceTest();
    	
    	// Later steps use the fragments #enumId0 to #enumId3 of this type.
    	int ENUM_VALUE_COUNT = 10;
    	
    	String enumType = TypeServiceTest.createEnumType(repository, XSD.xstring, ENUM_VALUE_COUNT, rmo);
        this.think();
    	
    	// RestMethodObject also receives the call's response code, as read after updateModel, so
    	// each server call gets a fresh one instead of reusing the previous object.
    	rmo = this.createProjectContextRMO();
    	
    	String name = "AttributeDefinition " + String.valueOf(System.currentTimeMillis());
        String definition1 = typeService.createAttributeDefinition(name, enumType, false, true, new AttributeDefinition.DefaultValue("", XSDDatatype.XSDstring), rmo); 

        RRCRestClient client = getOSLCClient();
        // The new attribute definition is fetched through the OSLC client with the version 2.0
        // headers this class adds, and must answer 200.
        RestResponse response = client.performGet(getOSLCRepo(), definition1, this.getRequestHeaderAttributes(HTTP.Method.GET, this.contentType));
        think();
        int responseCode = response.getResponseCode();
        assertEquals(200, responseCode);
        
        InputStream stream = response.getStream();
        byte[] bytes = StreamUtil.toBytes(stream);
        String xml = new String(bytes, "UTF-8");
        Model typeModel = getModel();
        typeModel.read(new ByteArrayInputStream(xml.getBytes()), "");
        // Return value ignored; the definition model is only parsed and searched.
        getTypeResource(typeModel);
        String typeLocation = typeService.createObjectType(this.createProjectContextRMO(), new String[] { definition1 });
        
        // Create RRC requirement
        Model reqModel = rst.createExampleRequirementModel(typeLocation, "MyReq" + System.currentTimeMillis(), "MyDescription" + System.currentTimeMillis(), TestDataHelper.examplePrimaryText, this.getProject());
        String requirementLocation = rst.postRequirement(reqModel, this.getProject(), 201);
        
        Resource reqResource = rst.getBaseResource(reqModel);
        
        // Add multiple enum values
        Resource hasAttrDefResource = reqModel.createResource();
        reqResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
        hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, reqModel.createResource(definition1));
        String newValueEnum = enumType + "#enumId2";
        hasAttrDefResource.addProperty(RDF.value, reqModel.createResource(newValueEnum));
 	
        hasAttrDefResource = reqModel.createResource();
        reqResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
        hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, reqModel.createResource(definition1));
        newValueEnum = enumType + "#enumId3";
        hasAttrDefResource.addProperty(RDF.value, reqModel.createResource(newValueEnum));
 	
        hasAttrDefResource = reqModel.createResource();
        reqResource.addProperty(RRMRequirements.hasAttrVal, hasAttrDefResource);
        hasAttrDefResource.addProperty(RRMRequirements.hasAttrDef, reqModel.createResource(definition1));
        newValueEnum = enumType + "#enumId0";
        hasAttrDefResource.addProperty(RDF.value, reqModel.createResource(newValueEnum));
 	
        rmo = this.createProjectContextRMO();
        // The three values are written through the base requirement service rather than OSLC, so
        // the OSLC GET below checks how stored multiple values are rendered.
        BaseJenaServiceClient.updateModel(repository, rmo, requirementLocation, HttpContentTypes.RdfXml.getMimeType(), reqModel);
        assertEquals(200, rmo.getResponseCode());
        this.think();
        
    	// Links are added after the update so the later OSLC PUTs must carry attribute values and
    	// links together.
    	postAndAssertOSLCLink(OSLCLinkType.ImplementedBy, requirementLocation, CALMQueryServiceTest.RTC_1_RESOLVED, "Link1");
    	postAndAssertOSLCLink(OSLCLinkType.ValidatedBy, requirementLocation, CALMQueryServiceTest.RTC_2_OPEN, "Link2");
    	
        // Get OSLC version in order to see if multiple values now exist
        Resource res = doOSLCGetAndValidate(requirementLocation, contentType);
        // The OSLC predicate for the attribute is rebuilt from the last path segment of the
        // definition URL, e.g. ".../types/_abc" gives "<types URL>/_abc"; the test thus expects
        // the OSLC view to name attributes under the repository's types URL.
        String definitionID = definition1.substring(definition1.lastIndexOf('/')+1);
        Property attDefProperty = res.getModel().getProperty(repository.getTypesUrl() + "/" + definitionID);
        StmtIterator listProperties = res.listProperties(attDefProperty);
        List<String> expectedValues = Arrays.asList(enumType + "#enumId0", enumType + "#enumId2", enumType + "#enumId3");
		List<String> actualValues = new ArrayList<String>();
		while (listProperties.hasNext()) {
			Statement next = (Statement) listProperties.next();
			String uri = next.getResource().getURI();
			actualValues.add(uri);
		}
		// List order is not significant; size and containsAll together require exactly the three
		// stored values.
		assertEquals(expectedValues.size(), actualValues.size());
		assertTrue(actualValues.containsAll(expectedValues));
	
		// update using OSLC
		doOSLCPut(requirementLocation, res, contentType);
		res = doOSLCGetAndValidate(requirementLocation, contentType);
		
		changePropertyValue(res, DCTerms.title, "TestingNameChange");
		changePropertyValue(res, DCTerms.description, "Testing Description Change");	
		// Adds #enumId1 as a fourth value; the loop below finds the #enumId2 statement to remove,
		// leaving 0, 1 and 3.
		res.addProperty(attDefProperty, res.getModel().createResource(enumType + "#enumId1"));
		
		listProperties = res.listProperties(attDefProperty);
		Statement next = null;
		// The loop stops at the #enumId2 statement so next refers to it; if #enumId2 were absent,
		// next would be the last statement listed, and with no statements it would stay null.
		while (listProperties.hasNext())
		{
			next = (Statement) listProperties.next();
			String uri = next.getResource().getURI();
			if (uri.equals(enumType + "#enumId2")) 
				break;
		}

		// Removing the statement deletes only that one value triple from the model; the other
		// values of the attribute remain.
		res.getModel().remove(next);

		removeLinks(res);
		addLink(res, OSLCLinkType.ImplementedBy, "https://www.something.com");
		addLink(res, OSLCLinkType.ValidatedBy, "https://www.yahoo.com");
		addLink(res, OSLCLinkType.ElaboratedBy, "https://www.google.com", "google");
		doOSLCPut(requirementLocation, res, contentType);

		res = doOSLCGetAndValidate(requirementLocation, contentType);
		
		listProperties = res.listProperties(attDefProperty);
		// After the PUT the attribute must hold exactly #enumId0, #enumId1 and #enumId3, proving
		// both the addition and the removal reached the server.
		expectedValues = Arrays.asList(enumType + "#enumId0", enumType + "#enumId1", enumType + "#enumId3");
		actualValues = new ArrayList<String>();
		while (listProperties.hasNext()) {
			next = (Statement) listProperties.next();
			String uri = next.getResource().getURI();
			actualValues.add(uri);
		}
		assertEquals(expectedValues.size(), actualValues.size());
		assertTrue(actualValues.containsAll(expectedValues));
        
        // POSTs the whole edited model, which still names the original requirement as subject, to
        // the creation factory; the location it returns must then validate.
        String resourceLocation = this.doOSLCPost(getModelString(res.getModel(), contentType), contentType);
        res = doOSLCGetAndValidate(resourceLocation, contentType);
    }
    
    /**
     * Asks for a partial representation: oslc.properties limits the reply to dcterms:title and
     * oslc_rm:validatedBy, and oslc.prefix defines those prefixes. Three links are posted, but
     * only the validatedBy target and the title are asserted.
     */
    public void testRequirementWithOslcPropertiesAndLinks() throws Exception
    {
    	String name = "OSLC_V2_TEST_" + System.currentTimeMillis();
    	String resourceLocation = createBasicRequirement(name);
    	
    	postAndAssertOSLCLink(OSLCLinkType.ImplementedBy, resourceLocation, CALMQueryServiceTest.RTC_1_RESOLVED,
    			"Link1");
    	postAndAssertOSLCLink(OSLCLinkType.ValidatedBy, resourceLocation, CALMQueryServiceTest.RTC_2_OPEN,
    			"Link2");
    	postAndAssertOSLCLink(OSLCLinkType.ElaboratedBy, resourceLocation, CALMQueryServiceTest.RTC_7_RESOLVED,
    			"Link3");
    	think();
    	
    	String resourceLocationWithProps = createOslcPropertiesUrl(resourceLocation, "oslc.prefix", oslcCommonPrefix(),
    			"oslc.properties", "dcterms:title, oslc_rm:validatedBy");

    	Resource reqResource = doOSLCGetModel(resourceLocationWithProps, contentType, resourceLocation);
    	
    	String validatedByLinkTypeUri = OSLCLinkType.ValidatedBy.getWellKnownURI();
    	// The predicate is built from the link type's well-known URI, so the check works on the
    	// model whatever prefix the server used when writing.
    	Property validatedByProp = reqResource.getModel().createProperty(validatedByLinkTypeUri);
    	
    	Resource RtcResource = reqResource.getModel().createResource( CALMQueryServiceTest.RTC_2_OPEN );
    	assertTrue("Returned does not assert property : oslc_rm:validatedBy = " + CALMQueryServiceTest.RTC_2_OPEN,
    			reqResource.hasProperty( validatedByProp, RtcResource ));
    	
    	// hasProperty with a String object matches a plain literal equal to name.
    	assertTrue("Returned resource has property : dcterms:title = " + name,
    			reqResource.hasProperty(DCTerms.title, name));
    }
    
    /**
     * Creates a collection over three fixed URLs under the resources URL and requests it with
     * oslc.properties selecting title, uses, instanceShape and serviceProvider; the reply must
     * list all three uses targets and include a shape and a service provider.
     */
    public void testRequirementCollectionWithOslcProperties() throws Exception
    {
    	
    	OSLCProperties props = getProperties();
    	String name = "OSLC_V2_COLLECTION_TEST_" + System.currentTimeMillis();
    	props.addProperty(DCTerms.title, name);
    	
    	RequirementServiceTest requirementService = new RequirementServiceTest();
    	List<String> containedResources = new ArrayList<String>();
    	containedResources.add(repository.getResourcesUrl() + "/rrc1");
    	containedResources.add(repository.getResourcesUrl() + "/rrc2");
    	containedResources.add(repository.getResourcesUrl() + "/rrc3");
    	String resourceLocation = requirementService.createExampleCollection(name,containedResources,getProject());	
    	think();

    	String resourceLocationWithProps = createOslcPropertiesUrl(resourceLocation, "oslc.prefix", oslcCommonPrefix(),
    			"oslc.properties", "dcterms:title, oslc_rm:uses, oslc:instanceShape, oslc:serviceProvider");

    	Resource collectionResource = doOSLCGetModel(resourceLocationWithProps, contentType, resourceLocation);
    	
    	// Counts uses statements; the count must equal the number of targets, so a missing or
    	// extra target fails.
    	int usesCount = 0;
    	StmtIterator usesProps = collectionResource.listProperties(OslcRmV20.uses);
    	while (usesProps.hasNext())
    	{
    		usesCount++;
    		usesProps.next();
    	}
        assertEquals("Should return all collection artifacts.", containedResources.size(), usesCount);

        Resource rrc1 = collectionResource.getModel().createResource(repository.getResourcesUrl() + "/rrc1");
    	assertTrue("Returned collection oslc_rm:uses=" + rrc1.getURI(),
    			collectionResource.hasProperty(OslcRmV20.uses, rrc1));
    	Resource rrc2 = collectionResource.getModel().createResource(repository.getResourcesUrl() + "/rrc2");
    	assertTrue("Returned collection oslc_rm:uses=" + rrc2.getURI(),
    			collectionResource.hasProperty(OslcRmV20.uses, rrc2));
    	Resource rrc3 = collectionResource.getModel().createResource(repository.getResourcesUrl() + "/rrc3");
    	assertTrue("Returned collection oslc_rm:uses=" + rrc3.getURI(),
    			collectionResource.hasProperty(OslcRmV20.uses, rrc3));
    	
    	assertTrue("Returned collection has an oslc:instanceShape",
    			collectionResource.hasProperty(OslcCoreV10.instanceShape));
    	assertTrue("Returned collection has an oslc:serviceProvider",
    			collectionResource.hasProperty(OslcCoreV10.serviceProvider));
    }
    
    /**
     * Follows a collection's uses count through four states: 3 after creation, 2 after one member
     * requirement is deleted, 0 after an OSLC PUT with every uses statement removed, and 1 after a
     * PUT that adds one back. The drop from 3 to 2 requires the server to drop a deleted artifact
     * from the collection without the collection being edited.
     */
    public void testRequirementCollectionMembership() throws Exception
    {
    	OSLCProperties props = getProperties();
    	String name = "OSLC_V2_COLLECTION_TEST_" + System.currentTimeMillis();
    	props.addProperty(DCTerms.title, name);
    	// The three requirements share one name and are told apart only by their locations.
    	String artifactLocation1 = createBasicRequirement(name);
    	String artifactLocation2 = createBasicRequirement(name);
    	String artifactLocation3 = createBasicRequirement(name);
    	
    	RequirementServiceTest requirementService = new RequirementServiceTest();
    	List<String> containedResources = new ArrayList<String>();
    	containedResources.add(artifactLocation1);
    	containedResources.add(artifactLocation2);
    	containedResources.add(artifactLocation3);
    	String resourceLocation = requirementService.createExampleCollection(name,containedResources,getProject());	
    	
    	think();
    	Resource collectionResource = doOSLCGetAndValidate(resourceLocation, contentType);
    	
    	int usesCount = 0;
    	StmtIterator usesProps = collectionResource.listProperties(OslcRmV20.uses);
    	while (usesProps.hasNext())
    	{
    		usesCount++;
    		usesProps.next();
    	}
    	
    	assertEquals("Incorrect number of artifacts in collection " + resourceLocation, 3, usesCount);
    	
    	// Deleted via OSLC with an expected 200; the collection is not touched before it is
    	// counted again.
    	doOSLCDel(artifactLocation1, contentType, 200);
    	
    	think();
        collectionResource = doOSLCGetAndValidate(resourceLocation, contentType);
    	
    	usesCount = 0;
    	usesProps = collectionResource.listProperties(OslcRmV20.uses);
    	while (usesProps.hasNext())
    	{
    		usesCount++;
    		usesProps.next();
    	}
    	
    	assertTrue("Incorrect number of artifacts in collection " + resourceLocation, usesCount == 2);
    	
    	// remove all artifacts in collection, set usesCount == 0
    	collectionResource = collectionResource.removeAll(OslcRmV20.uses);
    	doOSLCPut(resourceLocation, collectionResource, contentType);

    	think();

    	collectionResource = doOSLCGetAndValidate(resourceLocation, contentType);

    	usesCount = 0;
    	usesProps = collectionResource.listProperties(OslcRmV20.uses);
    	while (usesProps.hasNext())
    	{
    		usesCount++;
    		usesProps.next();
    	}
    	
    	assertTrue("Incorrect number of artifacts in collection " + resourceLocation, usesCount == 0);
    	
    	// add artifact to collection
    	collectionResource = collectionResource.addProperty(OslcRmV20.uses, collectionResource.getModel().createResource(artifactLocation2));
    	doOSLCPut(resourceLocation,  collectionResource,  contentType);
    	
    	think();
    	
    	collectionResource = doOSLCGetAndValidate(resourceLocation, contentType);

    	usesCount = 0;
    	usesProps = collectionResource.listProperties(OslcRmV20.uses);
    	while (usesProps.hasNext())
    	{
    		usesCount++;
    		usesProps.next();
    	}
    	
    	assertTrue("Incorrect number of artifacts in collection " + resourceLocation, usesCount == 1);
    }

    /**
     * Builds the oslc.prefix value as comma-separated name=<namespace> pairs, e.g.
     * "rdf=<...>,dcterms=<...>"; the oslc.properties strings in this class use the dcterms, oslc
     * and oslc_rm names defined here. The value is URL-encoded later by param, so its angle
     * brackets and commas need no escaping here.
     */
    protected String oslcCommonPrefix()
    {
    	return "rdf=<" + XmlNamespaces.Rdf.getURL() + ">"
    	+ "," + "dcterms=<" + XmlNamespaces.DcTerms.getURL() + ">"
    	+ "," + "nav=<" + XmlNamespaces.RRMNavigation.getURL() + ">"
    	+ "," + "rrmCollection=<" + XmlNamespaces.RRMCollection.getURL() + ">"
    	+ "," + "oslc=<" + XmlNamespaces.OSLC_Core.getURL() + ">"
    	+ "," + "oslc_rm=<" + XmlNamespaces.OSLC_RM_20.getURL() + ">";
    }

    /**
     * Appends name/value pairs, taken two at a time from params, to resourceUrl after '?', joined
     * by '&', with each value URL-encoded; e.g. ("u", "oslc.properties", "a, b") gives
     * "u?oslc.properties=a%2C+b". An odd number of params throws ArrayIndexOutOfBoundsException on
     * the last name, and no params leave a trailing '?'.
     */
    public String createOslcPropertiesUrl(String resourceUrl, String... params) throws Exception {
    	StringBuilder oslcQuery = new StringBuilder(resourceUrl + "?");
    	for ( int i = 0; i < params.length; i=i+2 ) {
    		// The separator goes before every pair except the first, so no '&' directly follows
    		// the '?'.
    		if ( i > 0 ) 
    			oslcQuery.append("&");
    		String name =  params[i];
    		String value =  params[i+1];
			oslcQuery.append( param( name, value ) );
    	}
    	
    	return oslcQuery.toString();
    }

    /**
     * Only the value is encoded, using the charset name CharSet.Utf8 supplies; the name is
     * inserted as given, and the dotted oslc.* names used here need no encoding.
     */
    protected static String param(String name, String value) throws Exception
    {
        return name + "=" + URLEncoder.encode(value, CharSet.Utf8.getJavaNioCanonicalForm());
    }
	
	/**
	 * Collection round trip: checks all three uses targets, removes the first by PUT and checks it
	 * is gone while the other two remain, then rewrites title, description and links in one more
	 * PUT.
	 */
	public void testRequirementCollection() throws Exception
	{
		OSLCProperties props = getProperties();
		String name = "OSLC_V2_COLLECTION_TEST_" + System.currentTimeMillis();
		props.addProperty(DCTerms.title, name);
		RequirementServiceTest requirementService = new RequirementServiceTest();
    	List<String> containedResources = new ArrayList<String>();
    	containedResources.add(repository.getResourcesUrl() + "/rrc1");
    	containedResources.add(repository.getResourcesUrl() + "/rrc2");
    	containedResources.add(repository.getResourcesUrl() + "/rrc3");
    	String resourceLocation = requirementService.createExampleCollection(name,containedResources,getProject());
    	think();
        
        // These calls pass no label, using the shorter postAndAssertOSLCLink overload.
        postAndAssertOSLCLink(OSLCLinkType.ImplementedBy, resourceLocation, CALMQueryServiceTest.RTC_1_RESOLVED);
        
        postAndAssertOSLCLink(OSLCLinkType.ImplementedBy, resourceLocation, CALMQueryServiceTest.RTC_2_OPEN);
		
		Resource res = doOSLCGetAndValidate(resourceLocation, contentType);
		Iterator<String> iterator = containedResources.iterator();
		while (iterator.hasNext()) {
			String string = iterator.next();
			assertTrue(res.hasProperty(OSLCModel.uses, res.getModel().getResource(string)));
		}
		// remove(0) both drops the first target from the expected list and returns it, so the loop
		// below checks only the two that should remain.
		String removedResource = containedResources.remove(0);
		removeProperty(res, OSLCModel.uses, removedResource);
		
		doOSLCPut(resourceLocation, res, contentType);
		res = doOSLCGetAndValidate(resourceLocation, contentType);
		
		assertFalse(res.hasProperty(OSLCModel.uses, res.getModel().getResource(removedResource)));
		iterator = containedResources.iterator();
		while (iterator.hasNext()) {
			String string = iterator.next();
			assertTrue(res.hasProperty(OSLCModel.uses, res.getModel().getResource(string)));
		}
		
		changePropertyValue(res, DCTerms.title, "NewName");
		changePropertyValue(res, DCTerms.description, "Add a description");
		removeLinks(res);
		addLink(res, OSLCLinkType.SpecifiedBy, "http://www.google.com");
		addLink(res, OSLCLinkType.AffectedBy, "http://www.something.com");
		addLink(res, OSLCLinkType.TrackedBy, "http://www.amazon.com");
		doOSLCPut(resourceLocation, res, contentType);
		res = doOSLCGetAndValidate(resourceLocation, contentType);
		
	}
	
	/**
	 * Adds commenter1 to the project under the role at index 2 of project.getRoles(), switches the
	 * inherited repo field to a connection signed in as commenter1, then adds two links by OSLC
	 * PUT. No assertion follows the PUT, so any status check comes from doOSLCPut itself.
	 */
	public void testUpdateLinksWithCommenterRole() throws Exception
	{
		String name = "OSLC_V2_TEST_" + System.currentTimeMillis();
		String resourceLocation = createBasicRequirement(name);
		think();

		String projectURL = getProject();
		Project project = getProjectByUrl(projectURL);
		// Falls back to getProjectPojo when no project is found for the URL.
		if (project == null) {
			project = getProjectPojo();
		}
		String membersUrl = project.getMembersUrl();
		verifyUsersExist(new ServerSetupTestCase.User[] { ServerSetupTestCase.User.COMMENTER1 });
		// The role is chosen by position, so the test relies on the order of the role list; a
		// project with fewer than three roles throws ArrayIndexOutOfBoundsException.
		String roleUrl = project.getRoles()[2].getUrl();
		String content = getMembersContent(repository, roleUrl, new String[] { "commenter1" });
		RRCRestClient client = new RRCRestClient();
		ByteArrayInputStream inputStream = new ByteArrayInputStream(content.getBytes("UTF-8"));
		RestResponse restResponse = client.performPost(repository.getJfsRepository(), membersUrl, inputStream, "application/xml", null);
		// Membership is posted to repository.getJfsRepository() with a plain client and must
		// return 201 before the user switch.
		assertEquals(201, restResponse.getResponseCode());
		
		// From here on, calls that read repo run as commenter1; the requirement itself was created
		// before the switch.
		repo = ClientFactory.INSTANCE.createRepository("commenter", testProperties.getServer(), "commenter1", "commenter1");

		Resource res = doOSLCGetAndValidate(resourceLocation, contentType);
		addLink(res, OSLCLinkType.ImplementedBy, "https://www.something.com");
		addLink(res, OSLCLinkType.ValidatedBy, "https://www.yahoo.com");
		doOSLCPut(resourceLocation, res, contentType);
	}
	
	/**
	 * Posts the factory XML with a nav:parent pointing at a folder URL that does not exist, the
	 * real folder URL plus a suffix, and expects 403.
	 */
	public void testRequirementFactoryWithNotFoundFolder() throws Exception
	{
		// Shadows the inherited contentType so this test posts plain application/xml.
		String contentType = HttpContentTypes.ApplicationXml.getMimeType();
		String xml = getXML("data/OSLC/V2/factoryReq1.xml");
		
		String folderName = "OSLC2_FOLDER_" + System.currentTimeMillis();
		String location = createFolder(null, folderName);
		think();
		// Text edits on the template: the first replaceAll adds a nav namespace declaration right
		// after the closing quote of the template's public 1.0 namespace URI, and the second
		// inserts nav:parent after </dc:created>. Both patterns are regular expressions, so their
		// dots also match any character.
		xml = xml.replaceAll("www.ibm.com/xmlns/rm/public/1.0/\"", "www.ibm.com/xmlns/rm/public/1.0/\"\n" +
				 "xmlns:nav=\"http://galbenia.net/ns/rm/navigation#\"");

		// If the template has no </dc:created>, nothing is inserted and the post carries no parent
		// at all.
		xml =  xml.replaceAll("</dc:created>", "</dc:created>\n<nav:parent rdf:resource=\"" + location + "_WONT_FIND_THS" + "\"/>");

		doOSLCPost(xml, contentType, 403, null);
	}
	
	/**
	 * Sets an attribute value as a resource (rdf:resource) rather than a literal through an OSLC
	 * PUT, then checks that the value URI and the edited title appear in the raw GET.
	 */
	public void testUpdatewithAttrUsingRDFinDataType() throws Exception {
		String projectUrl = getProject();
		// The type system is built for the project before an object type is taken from m; the
		// attribute set later is named by its own URI, not through this type.
		ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectUrl);
		String user_Req_ObjectType = m.getProjectTypes(1).getObjectType(1);

		String name =  "OSLC_V2_TEST_" + System.currentTimeMillis();
		
		Properties props = new Properties();
		props.put(DCTerms.title.getURI(), name);
		props.put(DCTerms.description.getURI(), "Description for req with multivalue attribute");
		
		String resourceLocation = createRequirement(user_Req_ObjectType, props);
		
		Resource res = doOSLCGetAndValidate(resourceLocation, contentType);
		changePropertyValue(res, DCTerms.title, XMLUtil.escapeStringForXML("CHANGE Title & > < \" ' End"));
	
		//change the attr val using rdf type i.e <rdf:resource rdf:resource = ""
		res.addProperty(res.getModel().createProperty("http://universal.fake/types/UPriority"), res.getModel().createResource("http://universal.fake/types/values/lowPriority"));
		
		doOSLCPut(resourceLocation, res, contentType);
		String contents = doOSLCGet(resourceLocation, contentType);
		// Checks only "CHANGE Title", the part before the escaped characters, so the test passes
		// however those characters are serialized.
		assertTrue(contents.contains("CHANGE Title"));
		assertTrue(contents.contains("http://universal.fake/types/values/lowPriority"));
		
	}
	
	/**
	 * Same edit as the normal-resource test below, but on a wrapped binary resource: a JPEG is
	 * uploaded into a new folder, given a link, then its title, description and a text attribute
	 * are set by one OSLC PUT.
	 */
	public void testUpdatePropertiesToWrappedResources() throws Exception {
		String projectURL = getProject();
		ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectURL);
		
		String objectTypeURL = m.getProjectTypes(1).getObjectType(1);

		byte[] byteArray = getByteArrayFromFile("data/image1.jpg");

		String folderUrl = createFolder(null);
		think();
		RestMethodObject restMethodObject = createProjectContextRMO();
		String binarycontentType = "image/jpeg";
		// The upload reports through restMethodObject: its response code must be 201 and its
		// location is the new resource.
		WrappedResourceServiceClient.createWrappedResourceInFolder(byteArray, binarycontentType, repository, folderUrl, getProject(), objectTypeURL, restMethodObject);
		assertEquals(201, restMethodObject.getResponseCode());
		String resourceLocation = restMethodObject.getLocation();
		
		// The one call here that hands think the modification timestamp header from the upload
		// response.
		think((String)restMethodObject.getResponseHeaderAttributes().get("X-Last-Modified-XSD"));
		
		postAndAssertOSLCLink(OSLCLinkType.ImplementedBy, resourceLocation, CALMQueryServiceTest.RTC_1_RESOLVED, "Link1");
		
		Resource res = doOSLCGetAndValidate(resourceLocation, contentType);
		
		changePropertyValue(res, DCTerms.title, XMLUtil.escapeStringForXML("CHANGE Title & > < \" ' End"));
		changePropertyValue(res, DCTerms.description, XMLUtil.escapeStringForXML("CHANGE Description  & > < \" ' End"));
		
		// addProperty with a String adds a plain literal, so the value appears in the raw output
		// as text.
		res.addProperty(res.getModel().createProperty("http://universal.fake/types/UText"),"Set with OSLC");
		
		doOSLCPut(resourceLocation, res, contentType);
		
		String contents = doOSLCGet(resourceLocation, contentType);
		assertTrue(contents.contains("CHANGE Title"));
		assertTrue(contents.contains("Set with OSLC"));
	}
	
	/**
	 * Counterpart of the wrapped-resource test for a requirement created from the same object type
	 * with a title and description: link, edit title, description and a text attribute by PUT,
	 * then check the raw GET.
	 */
	public void testUpdatePropertiesToNormalResources() throws Exception {
		String projectURL = getProject();
		ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectURL);
		
		String objectTypeURL = m.getProjectTypes(1).getObjectType(1);

		String name =  "OSLC_V2_TEST_" + System.currentTimeMillis();
		
		Properties props = new Properties();
		props.put(DCTerms.title.getURI(), name);
		props.put(DCTerms.description.getURI(), "Description for req with multivalue attribute");
		
		String resourceLocation = createRequirement(objectTypeURL, props);
		think();

		
		postAndAssertOSLCLink(OSLCLinkType.ImplementedBy, resourceLocation, CALMQueryServiceTest.RTC_1_RESOLVED, "Link1");
		
		Resource res = doOSLCGetAndValidate(resourceLocation, contentType);
		
		changePropertyValue(res, DCTerms.title, XMLUtil.escapeStringForXML("CHANGE Title & > < \" ' End"));
		changePropertyValue(res, DCTerms.description, XMLUtil.escapeStringForXML("CHANGE Description  & > < \" ' End"));
		
		res.addProperty(res.getModel().createProperty("http://universal.fake/types/UText"),"Set with OSLC");
		
		doOSLCPut(resourceLocation, res, contentType);
		
		String contents = doOSLCGet(resourceLocation, contentType);
		assertTrue(contents.contains("CHANGE Title"));
		assertTrue(contents.contains("Set with OSLC"));
	}
	
	
	/**
	 * Covers the creation factories end to end: a folder is created from a template, a requirement
	 * is posted into it, moved by a PUT that swaps the parent folder URL, then deleted, and
	 * finally a separate requirement is posted through the factory from an edited OSLC model.
	 */
	public void testRequirementFactory() throws Exception
	{
		// Test create new requirement with folder
		String folderXML = getXML("data/OSLC/V2/folderFactory.xml");
		// The parent folder URL reuses the last path segment of the project URL, e.g. project
		// ".../p1" gives "<folders URL>/p1", so this relies on the root folder sharing the
		// project's id.
		String parentFolder = repository.getFoldersUrl() + "/" + getProject().substring(getProject().lastIndexOf("/")+1);
		folderXML = folderXML.replaceAll("REPLACE WITH ACTUAL PARENT FOLDER", parentFolder);
		String folderName =  "OSLC2_FOLDER_" + System.currentTimeMillis();
		folderXML = folderXML.replaceAll("OSLC_Folder_name", folderName);
		// The project URL is appended to the query as is, unlike values built by param.
		String postURLwithParms = repository.getFoldersUrl() + "/" + "?projectURL=" + getProject();

        // Expects 201; the returned location is the new folder, used as nav:parent below.
        String location = doComplexOSLCPost(postURLwithParms, folderXML, HttpContentTypes.RdfXml.getMimeType(), 201);
		
		String contentType = HttpContentTypes.ApplicationXml.getMimeType();
		
		String xml = getXML("data/OSLC/V2/factoryReq1.xml");
		xml =  xml.replaceAll("www.ibm.com/xmlns/rm/public/1.0/\"", "www.ibm.com/xmlns/rm/public/1.0/\"\n" +
				 "xmlns:nav=\"http://galbenia.net/ns/rm/navigation#\"");

		xml =  xml.replaceAll("</dc:created>", "</dc:created>\n<nav:parent rdf:resource=\"" + location + "\"/>");

        String resourceLocation = doOSLCPost(xml, contentType);
		
		//Test that Requirements Link to Folders
		String contents = doOSLCGet(resourceLocation, contentType);
		// The requirement's representation must mention the folder it was posted into.
		assertTrue(contents.contains(location));

		//Test that the value added through the factory can be re-posted/put through OSLC
		contents = doOSLCGet(resourceLocation, contentType);
		assertTrue(contents.contains("oslc_rm:Requirement"));
		assertTrue(contents.contains("http://www.something.com"));
		assertTrue(contents.contains("http://www.google.com"));
		assertTrue(contents.contains("Link1"));
		assertTrue(contents.contains("Link2"));
		
		//Test Putting with folder move
		String folderName2 =  "OSLC2_FOLDER2_" + System.currentTimeMillis();
		String location2 = createFolder(null, folderName2);
		
		// Moves the requirement by editing the serialized text: every occurrence of the old folder
		// URL becomes the new one, and the string is PUT back. replaceAll treats the old URL as a
		// regular expression, where each dot matches any character.
		contents = contents.replaceAll(location, location2);
		
		doOSLCPut(resourceLocation, contents, HttpContentTypes.ApplicationXml.getMimeType());
		
		contents = doOSLCGet(resourceLocation, contentType);
		assertTrue(contents.contains(location2));
		
		// Deleted with an expected 200 before the last part reuses the resourceLocation variable.
		doOSLCDel(resourceLocation, contentType, 200);
		
		resourceLocation = createBasicRequirement("Created Requirement");
		think();
		Resource res = doOSLCGetAndValidate(resourceLocation, contentType);
		changePropertyValue(res, DCTerms.title, "TestingNameChange");
		changePropertyValue(res, DCTerms.description, "Testing Description Change");	
		addLink(res, OSLCLinkType.ImplementedBy, "https://www.something.com");
		addLink(res, OSLCLinkType.ValidatedBy, "https://www.yahoo.com");
		addLink(res, OSLCLinkType.SpecifiedBy, "https://www.google.com");
		// doOSLCPost with a Resource posts its model to the factory and returns the new location,
		// which then has to validate.
		resourceLocation = doOSLCPost(res, contentType);
		doOSLCGetAndValidate(resourceLocation, contentType);
	}
	
	/**
	 * Creates a folder whose name contains XML-reserved characters, checks the name comes back in
	 * escaped form, creates a child folder under it, then follows the parent's subfolders resource
	 * and checks it lists the child.
	 */
	public void testFolderCreationandRetrival() throws Exception
	{
		// Create folder 
		String folderXML = getXML("data/OSLC/V2/folderFactory.xml");
		String parentFolder = repository.getFoldersUrl() + "/" + getProject().substring(getProject().lastIndexOf("/")+1);
		folderXML = folderXML.replaceAll("REPLACE WITH ACTUAL PARENT FOLDER", parentFolder);
		folderXML = folderXML.replaceAll("OSLC_Folder_name", XMLUtil.escapeStringForXML("<Folder & Name>"));
		String postURLwithParms = repository.getFoldersUrl() + "/" + "?projectURL=" + getProject();

        String folderLocation = doComplexOSLCPost(postURLwithParms, folderXML, HttpContentTypes.RdfXml.getMimeType(), 201);

        String folderContent = doOSLCGet(folderLocation, HttpContentTypes.RdfXml.getMimeType());
        assertTrue("Folder does not contains the proper name", folderContent.contains(XMLUtil.escapeStringForXML("<Folder & Name>")));
        
		// Create folder in folder 
		folderXML = getXML("data/OSLC/V2/folderFactory.xml");
		// The template is reloaded and only the parent placeholder is replaced, so the child keeps
		// the template's own name text.
		folderXML = folderXML.replaceAll("REPLACE WITH ACTUAL PARENT FOLDER", folderLocation);
        String folderLocation2 = doComplexOSLCPost(postURLwithParms, folderXML, HttpContentTypes.RdfXml.getMimeType(), 201);

		think();
        
        // Read folder and check it has properties
        Resource folderResource = this.doOSLCGetModel(folderLocation, contentType);
        assertNotNull(folderResource);
        // Looks up the subfolders property in the OSLC_RMNAV namespace; getPropertyResourceValue
        // returns null when it is absent or not a resource, which the next assertion catches.
        Resource subFoldersRes = folderResource.getPropertyResourceValue(folderResource.getModel().createProperty(XmlNamespaces.OSLC_RMNAV.getURL(), "subfolders"));
        assertNotNull(subFoldersRes);
        String subFolderUri = subFoldersRes.getURI();
        assertNotNull(subFolderUri);
        // folderTest is raised only around this GET so validateHeaders skips the superclass checks
        // for the subfolders listing while still requiring OSLC-Core-Version 2.0. If the GET
        // throws, the flag stays set, but JUnit 3 runs each test on its own instance.
        folderTest = true;
        String subFoldersContent = doOSLCGet(subFolderUri, HttpContentTypes.RdfXml.getMimeType());
        folderTest = false;
        assertNotNull(subFoldersContent);
        assertTrue("SubFolders does not contains child folder", subFoldersContent.contains(folderLocation2));
	}
	
	/**
	 * Posts a copy of an existing requirement's model to the OSLC factory three ways: with
	 * projectURL it must return 201, without projectURL 400, and with projectURL but no
	 * oslc:instanceShape 403.
	 */
	public void testRequirementFactorywithNoType() throws Exception 
	{
		String resourceLocation = createComplexRequirement("Created Requirement" + System.currentTimeMillis());
		think();
		Resource res = doOSLCGetAndValidate(resourceLocation, contentType);
		

		changePropertyValue(res, DCTerms.title, "TestingNameChange");
		changePropertyValue(res, DCTerms.description, "Testing Description Change");	
		
		String params = repository.getOSLCUrl() + "?projectURL=" + getProject();
		// The model fetched from the original requirement is serialized and posted as is, so its
		// subject still names that requirement.
		resourceLocation = doComplexOSLCPost(params, getModelString(res.getModel(), contentType), contentType, 201);
		
		res = doOSLCGetAndValidate(resourceLocation, contentType);
		//test with no type
		params = repository.getOSLCUrl();
		
		resourceLocation = doComplexOSLCPost(params, getModelString(res.getModel(), contentType), contentType, 400);
		
		//test with no oslc:instanceShape
		params = repository.getOSLCUrl() + "?projectURL=" + getProject();
		
		// removeAll edits the model itself, so the body serialized below names no shape at all.
		res.removeAll(OSLCModel.instanceShape);
		resourceLocation = doComplexOSLCPost(params, getModelString(res.getModel(), contentType), contentType, 403);
		
	}
	
	/**
	 * With the server property import.mode set to true, posts a requirement whose X-RM-Creator
	 * header names user1, then asks the query service for the creator and expects user1's URL. The
	 * owning-context header and query parameters tie the post to the current project and a new
	 * object type with no attributes.
	 */
	public void testRequirementFactoryImpersonation() throws Exception
	{
		setServerProp("import.mode", "true");
		verifyUsersExist(new ServerSetupTestCase.User[]{ServerSetupTestCase.User.USER1});
		
		String xml = getXML("data/OSLC/V2/factoryReq1.xml");
		RRCRestClient client = getOSLCClient();
		Map<String, String> requestHeaderAttributes = getRequestHeaderAttributes(HTTP.Method.POST, contentType);
		String projectUrl = getProject();
		requestHeaderAttributes.put("net.galbenia.jfs.owning-context", projectUrl);
		requestHeaderAttributes.put("X-RM-Creator", repository.getUsersUrl() + "/" + "user1");
		String objectTypeUrl = createObjectType("Type", new ArrayList<String>());
		String params = "?projectURL=" + getProject() + "&objectType=" + objectTypeUrl;
		RestResponse restResponse = client.performPost(repository, repository.getOSLCUrl() + params, new ByteArrayInputStream(xml.getBytes("UTF-8")), 
				HttpContentTypes.ApplicationXml.getMimeType(), requestHeaderAttributes);
		// The Location of the POST response is the new requirement.
		String resourceLocation = restResponse.getLocation().toString();
		assertNotNull(resourceLocation);
		
		think();
		
		// Reads creator through QueryServiceClient on requirementsRepository, apart from the OSLC
		// view, and compares the first "creator" entry with user1's URL.
		DescribeResult describeResource = QueryServiceClient.describeResource(
				resourceLocation, requirementsRepository, createProjectContextRMO());
		String value = describeResource.getFirstDescribeEntry("creator").getValue();
		assertEquals(repository.getUsersUrl() + "/" + "user1", value);
		
		String contents = doOSLCGet(resourceLocation, HttpContentTypes.ApplicationXml.getMimeType());
		assertTrue(contents.contains("oslc_rm:Requirement"));
		assertTrue(contents.contains("http://www.something.com"));
		assertTrue(contents.contains("http://www.google.com"));
		
		// Repeats the factory re-post from an edited OSLC model, now with import.mode still set.
		resourceLocation = createBasicRequirement("Created Requirement");
		think();
		Resource res = doOSLCGetAndValidate(resourceLocation, contentType);
		changePropertyValue(res, DCTerms.title, "TestingNameChange");
		changePropertyValue(res, DCTerms.description, "Testing Description Change");	
		addLink(res, OSLCLinkType.ImplementedBy, "https://www.something.com");
		addLink(res, OSLCLinkType.ValidatedBy, "https://www.yahoo.com");
		addLink(res, OSLCLinkType.SpecifiedBy, "https://www.google.com");
		resourceLocation = doOSLCPost(res, contentType);
		doOSLCGetAndValidate(resourceLocation, contentType);
	}

    /**
     * Posts a collection template to the factory and checks the GET text for the collection type,
     * three link targets and at least one oslc_rm:uses.
     */
    public void testCollectionFactory() throws Exception
    {
    	String contentType = HttpContentTypes.ApplicationXml.getMimeType();
        String xml = getXML("data/OSLC/V2/collectionFactory1.xml");
        String resourceLocation = doOSLCPost(xml, contentType);
        
        String contents = doOSLCGet(resourceLocation, contentType);
        assertTrue(contents.contains("oslc_rm:RequirementCollection"));
        assertTrue(contents.contains("http://www.something.com"));
        assertTrue(contents.contains("http://www.google.com"));
        assertTrue(contents.contains("http://www.bob.com"));
        assertTrue(contents.contains("oslc_rm:uses"));
    }
    
    /**
     * Reads as RDF/XML, adds three labelled links and PUTs with the inherited contentType, then
     * reads back as RDF/XML, so the model is read and written in possibly different formats.
     */
    public void testOSLCWriter() throws Exception
    {
		String name = "OSLC_V2_TEST_" + System.currentTimeMillis();
		String resourceLocation = createBasicRequirement(name);
		think();
		Resource res = doOSLCGetAndValidate(resourceLocation, HttpContentTypes.RdfXml.getMimeType());
		addLink(res, OSLCLinkType.ImplementedBy, "https://www.something.com", "IBM");
		addLink(res, OSLCLinkType.ValidatedBy, "https://www.yahoo.com", "Yahoo");
		addLink(res, OSLCLinkType.SpecifiedBy, "https://www.google.com", "Google");
		doOSLCPut(resourceLocation, res, contentType);
		doOSLCGetAndValidate(resourceLocation, HttpContentTypes.RdfXml.getMimeType());
    }
    
    /**
     * Checks that labels survive OSLC PUTs: every stored link must have a label containing Test1
     * or Test2, both after the first PUT and after PUTting the same model again. The links are
     * then replaced by unlabelled ones, and the raw output must hold only the new targets and
     * neither label.
     */
    public void testLinkLabels() throws Exception
    {
		String name = "OSLC_V2_TEST_" + System.currentTimeMillis();
		String resourceLocation = createBasicRequirement(name);
		think();
		// Add links with labels
		Resource res = doOSLCGetAndValidate(resourceLocation, contentType);
		addLink(res, OSLCLinkType.ImplementedBy, "http://www.something.com", "Test1");
		addLink(res, OSLCLinkType.ValidatedBy, "http://www.google.com", "Test2");
		doOSLCPut(resourceLocation, res, contentType);
		doOSLCGetAndValidate(resourceLocation, contentType);
		// The map is keyed by link location; only its keys are used, to fetch each link's label.
		Map<String, Resource> linksForResource = getLinksForResource(resourceLocation);
		Iterator<String> iterator = linksForResource.keySet().iterator();
		while (iterator.hasNext()) {
			String linkLocation = iterator.next();
			String label = getLinkLabel(linkLocation);
			assertTrue(label.contains("Test1") || label.contains("Test2"));
		}
		// PUTs the unchanged model a second time; labels must still match afterwards.
		doOSLCPut(resourceLocation, res, contentType);
		think();
		linksForResource = getLinksForResource(resourceLocation);
		iterator = linksForResource.keySet().iterator();
		while (iterator.hasNext()) {
			String linkLocation = iterator.next();
			String label = getLinkLabel(linkLocation);
			assertTrue(label.contains("Test1") || label.contains("Test2"));
		}
		removeLinks(res);
		// add links without labels
		addLink(res, OSLCLinkType.ImplementedBy, "http://www.bob.com");
		addLink(res, OSLCLinkType.ValidatedBy, "http://www.dog.com");
		doOSLCPut(resourceLocation, res, HttpContentTypes.RdfXml.getMimeType());
		String contents = doOSLCGet(resourceLocation, HttpContentTypes.RdfXml.getMimeType());
		assertTrue(contents.contains("http://www.bob.com"));
		assertTrue(contents.contains("http://www.dog.com"));
		assertFalse(contents.contains("http://www.something.com"));
		assertFalse(contents.contains("http://www.google.com"));
		assertFalse(contents.contains("Test1"));
		assertFalse(contents.contains("Test2"));
    }
    
    /**
     * After an OSLC PUT adds labelled elaboratedBy and specifiedBy links, reads the link service's
     * view of links whose source is the requirement and checks how each is stored: project
     * context, a dc:title attribute under the project-scoped definition, a project-scoped
     * predicate, object URL, label and subject. Exactly two links must be found.
     */
    public void testBackEndLinksFromLinkCreation() throws Exception
    {
		String name = "OSLC_V2_TEST_" + System.currentTimeMillis();
		String resourceLocation = createBasicRequirement(name);
		think();
		Resource res = doOSLCGetAndValidate(resourceLocation, contentType);
		addLink(res, OSLCLinkType.ElaboratedBy, "http://www.yahoo.com", "yahoo");
		addLink(res, OSLCLinkType.SpecifiedBy, "http://www.google.com", "google");
		doOSLCPut(resourceLocation, res, HttpContentTypes.RdfXml.getMimeType());
		
		think();
		String linkServiceUrl = repository.getLinks20Url();
		// The source URL is URL-encoded so its slashes and colons survive as one query value.
		linkServiceUrl += "?source=" + URLEncoder.encode(resourceLocation, CharSet.Utf8.getJavaNioCanonicalForm());
		RestResponse response = getResourceResponse( linkServiceUrl );
		assertEquals(200, response.getResponseCode());
		
		Model responseModel = RRS30.createModel();
		responseModel.read(response.getStream(), "");
		// Links are the resources typed as RRS30.linkClass; each is read as a reified statement
		// through rdf:subject, rdf:predicate and rdf:object.
		ResIterator links = responseModel.listResourcesWithProperty(RDF.type, RRS30.linkClass);
		String currentProjectContext = getProject();
		// The type system is built for the current project so the well-known dc:title and OSLC
		// link property URIs can be mapped to the project's own type URLs, which the stored links
		// are compared against.
		TestProjectTypeSystem projectTypeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, currentProjectContext);
		Resource projectScopedDcTitleType = projectTypeSystem.getWellKnownType(DCTerms.getURI() + "title" );
		
		Property oslcElaboratedByProperty = responseModel.createProperty("http://open-services.net/ns/rm#elaboratedBy");
		Property oslcSpecifiedByProperty = responseModel.createProperty("http://open-services.net/ns/rm#specifiedBy");
		Resource wellKnownOslcElaboratedByType = projectTypeSystem.getWellKnownType(oslcElaboratedByProperty.getURI());
		Resource wellKnownOslcSpecifiedByType = projectTypeSystem.getWellKnownType(oslcSpecifiedByProperty.getURI());
		
		int linkCount = 0;
		while (links.hasNext())
		{
			Resource linkResource = links.nextResource();
			// getProperty returns null for a missing statement, so a link without a context,
			// attribute value or predicate ends the test with a NullPointerException rather than
			// an assertion message.
			Statement ctxStmt = linkResource.getProperty(JFSFoundationVocabulary.resourceContext);
			String actualContext = ctxStmt.getResource().getURI();
			assertEquals("Created Link context matches created requirement", currentProjectContext, actualContext);
			
			Statement hasAttrValStatement = linkResource.getProperty(RRS30.hasAttrVal);
			Resource atttrValBNode = hasAttrValStatement.getObject().asResource();
			Statement hasAttrDefStmt = atttrValBNode.getProperty(RRS30.hasAttrDef);
			String projectScopedAttrDefUrl = hasAttrDefStmt.getResource().getURI();
			assertEquals("Link asserts the Project Scoped AttrDef for dc:title", projectScopedDcTitleType.getURI(), projectScopedAttrDefUrl);
			
			Statement predicateStmt = linkResource.getProperty(RDF.predicate);
			Statement objectStmt = linkResource.getProperty(RDF.object);
			String objectUrl = objectStmt.getResource().getURI();
			
			// The predicate decides which target and label are expected; a link with any other
			// predicate fails the test.
			if (predicateStmt.getResource().getURI().equals(wellKnownOslcElaboratedByType.getURI()))
			{
				assertEquals("http://www.yahoo.com", objectUrl);
				assertEquals("yahoo", linkResource.getProperty(DCTerms.title).getObject().asLiteral().getString());
			}
			else if (predicateStmt.getResource().getURI().equals(wellKnownOslcSpecifiedByType.getURI()))
			{
				assertEquals("http://www.google.com", objectUrl);
				assertEquals("google", linkResource.getProperty(DCTerms.title).getObject().asLiteral().getString());
			}
			else 
			{
				fail("The predicate <" + predicateStmt + "> was not an expected project sccoped Link Type.");
			}
			
			Statement subjectStmt = linkResource.getProperty(RDF.subject);
			String subjectUrl = subjectStmt.getResource().getURI();
			assertEquals("subject is the OSLC requirement", resourceLocation, subjectUrl);
			
			linkCount++;
		}
		
		// Two links were added by the PUT, so exactly two are expected.
		assertEquals("The expected number of links were returned.", 2, linkCount);
    }
    
    /**
     * Requests the requirement as application/xml, first without and then with the
     * OSLC-Core-Version request header. Both replies must be 200, have exactly that Content-Type
     * and carry OSLC-Core-Version 2.0, so the server answers in 2.0 form even when the client
     * names no version.
     */
    public void testXMLContentNegotion() throws Exception
    {
    	String name = "OSLC_V2_TEST_" + System.currentTimeMillis();
    	String resourceLocation = createBasicRequirement(name);
    	think();     
    	RRCRestClient client = new RRCRestClient( false );
    	//test no version number
    	Map<String, String> headers = new HashMap<String, String>();
    	headers.put("Accept", HttpContentTypes.ApplicationXml.getMimeType());
    	RestResponse response = client.performGet(
    				getOSLCRepo(), resourceLocation, headers);
    	Map<String, String> responseHeaders = response.getResponseHeaders();
    	assertEquals(200, response.getResponseCode());
    	// Exact string match: a Content-Type with an added parameter such as a charset would fail.
    	assertEquals("Content types do not match", HttpContentTypes.ApplicationXml.getMimeType(), responseHeaders.get("Content-Type"));
    	assertEquals("Response missing OSLC-Core-Version Header", "2.0", responseHeaders.get("OSLC-Core-Version"));
    	byte[] bytes = StreamUtil.toBytes( response.getStream() );
        String contents = new String( bytes, "UTF-8" );
        System.out.println(contents);
        assertTrue(contents.contains("oslc_rm:Requirement"));
        assertTrue(contents.contains(resourceLocation));
        
        //test with version number
        headers = new HashMap<String, String>();
    	headers.put("Accept", HttpContentTypes.ApplicationXml.getMimeType());
    	headers.put("OSLC-Core-Version", "2.0");
    	response = client.performGet(
    				getOSLCRepo(), resourceLocation, headers );
    	responseHeaders = response.getResponseHeaders();
    	assertEquals(200, response.getResponseCode());
    	assertEquals("Content types do not match", HttpContentTypes.ApplicationXml.getMimeType(), responseHeaders.get("Content-Type"));
    	assertEquals("Response missing OSLC-Core-Version Header", "2.0", responseHeaders.get("OSLC-Core-Version"));
    	bytes = StreamUtil.toBytes( response.getStream() );
        contents = new String( bytes, "UTF-8" );
        System.out.println(contents);
        assertTrue(contents.contains("oslc_rm:Requirement"));
        assertTrue(contents.contains(resourceLocation));
    }
    
    /**
     * Same two requests as the XML test but with RDF/XML; the body check looks for rdf:Description
     * instead of oslc_rm:Requirement.
     */
    public void testRDFContentNegotiation() throws Exception
    {
    	String name = "OSLC_V2_TEST_" + System.currentTimeMillis();
    	String resourceLocation = createBasicRequirement(name);
    	think();     
    	RRCRestClient client = new RRCRestClient( false );
    	//test no version number
    	Map<String, String> headers = new HashMap<String, String>();
    	headers.put("Accept", HttpContentTypes.RdfXml.getMimeType());
    	RestResponse response = client.performGet(
    			getOSLCRepo(), resourceLocation, headers);
    	Map<String, String> responseHeaders = response.getResponseHeaders();
    	assertEquals(200, response.getResponseCode());
    	assertEquals("Content types do not match", HttpContentTypes.RdfXml.getMimeType(), responseHeaders.get("Content-Type"));
    	assertEquals("Response missing OSLC-Core-Version Header", "2.0", responseHeaders.get("OSLC-Core-Version"));
    	byte[] bytes = StreamUtil.toBytes( response.getStream() );
        String contents = new String( bytes, "UTF-8" );
        System.out.println(contents);
        assertTrue(contents.contains("rdf:Description"));
        assertTrue(contents.contains(resourceLocation));
    	
    	//test with version number
    	headers = new HashMap<String, String>();
    	headers.put("Accept", HttpContentTypes.RdfXml.getMimeType());
    	headers.put("OSLC-Core-Version", "2.0");
    	response = client.performGet(
    			getOSLCRepo(), resourceLocation, headers );
    	responseHeaders = response.getResponseHeaders();
    	assertEquals(200, response.getResponseCode());
    	assertEquals("Content types do not match", HttpContentTypes.RdfXml.getMimeType(), responseHeaders.get("Content-Type"));
    	assertEquals("Response missing OSLC-Core-Version Header", "2.0", responseHeaders.get("OSLC-Core-Version"));
    	bytes = StreamUtil.toBytes( response.getStream() );
        contents = new String( bytes, "UTF-8" );
        System.out.println(contents);
        assertTrue(contents.contains("rdf:Description"));
        assertTrue(contents.contains(resourceLocation));
    }
    
    /**
     * Unsupported media types: HTML without a version header must be refused with 403, and JSON
     * with version 2.0 must get 406; the two requests differ in both media type and version
     * header.
     */
    public void testInvalidContentNegotion() throws Exception
    {
    	String name = "OSLC_V2_TEST_" + System.currentTimeMillis();
    	String resourceLocation = createBasicRequirement(name);
    	think();     
    	RRCRestClient client = new RRCRestClient( false );
    	//test no version number
    	Map<String, String> headers = new HashMap<String, String>();
    	headers.put("Accept", HttpContentTypes.HTML.getMimeType());
    	RestResponse response = client.performGet(
    				getOSLCRepo(), resourceLocation, headers);
    	assertEquals(403, response.getResponseCode());
    	
        headers = new HashMap<String, String>();
    	headers.put("Accept", HttpContentTypes.Json.getMimeType());
    	headers.put("OSLC-Core-Version", "2.0");
    	response = client.performGet(
    				getOSLCRepo(), resourceLocation, headers );
    	assertEquals(406, response.getResponseCode());
    }
    
    /**
     * Internal links between two requirements must show up in the OSLC RDF/XML as triples whose
     * predicate is the link type in the RRS30Types namespace and whose object is the target.
     * Extraction is checked absent before its link is posted and present after; external links
     * added later appear under the oslc_rm prefix, while AffectedBy, never added, does not.
     */
    public void testRequirementInternalLinks() throws Exception
    {
    	String name = "OSLC_V2_TEST_" + System.currentTimeMillis();
    	String resourceLocation = createBasicRequirement(name);
    	think();
    	
    	String name2 = "OSLC_V2_TEST_" + System.currentTimeMillis();
    	String resourceLocationTarget = createBasicRequirement(name2);
    	think();
    	
    	// Each link type URL is looked up in the project's types through its sameAs URI, so the
    	// posted links use project types while the OSLC view is expected to name them in the
    	// shared namespace.
    	String decompLinkUrl = getSameAsTypeUrl("http://www.ibm.com/xmlns/rdm/types/Decomposition", repository, getProject());
    	String linkLinkUrl = getSameAsTypeUrl("http://www.ibm.com/xmlns/rdm/types/Link", repository, getProject());
    	String extractionLinkUrl = getSameAsTypeUrl("http://www.ibm.com/xmlns/rdm/types/Extraction", repository, getProject());
    	
    	postAndAssertInternalLink(decompLinkUrl, resourceLocation, resourceLocationTarget, "DecompLink1");
    	postAndAssertInternalLink(linkLinkUrl, resourceLocation, resourceLocationTarget, "LinkLink2");
    	think();
    	
    	RRCRestClient client = new RRCRestClient( false );
    	Map<String, String> headers = new HashMap<String, String>();
    	headers.put("Accept", HttpContentTypes.RdfXml.getMimeType());
    	headers.put("OSLC-Core-Version", "2.0");
    	
    	
    	RestResponse response = client.performGet(getOSLCRepo(), resourceLocation, headers);
    	InputStream stream = response.getStream();
    	// The stream is parsed before the status check, so a non-200 reply may fail during parsing
    	// instead of on the assertion.
    	Model model = RDFWriterUtil.deserializeModelFromUTF8Stream(stream);
    	assertEquals(200, response.getResponseCode());
    	// A null subject, and at the Extraction check a null object cast to RDFNode, act as Jena
    	// wildcards; the cast picks the contains overload that takes an RDFNode.
    	assertTrue(model.contains(null, model.createProperty(XmlNamespaces.RRS30Types.getURL(), "Decomposition"), model.createResource(resourceLocationTarget)));
    	assertTrue(model.contains(null, model.createProperty(XmlNamespaces.RRS30Types.getURL(), "Link"), model.createResource(resourceLocationTarget)));
    	assertFalse(model.contains(null, model.createProperty(XmlNamespaces.RRS30Types.getURL(), "Extraction"), (RDFNode)null));
    	
    	postAndAssertInternalLink(extractionLinkUrl, resourceLocation, resourceLocationTarget, "ExtractionLink3");
    	postAndAssertOSLCLink(OSLCLinkType.ImplementedBy, resourceLocation, CALMQueryServiceTest.RTC_1_RESOLVED,
    	"Link4");
		postAndAssertOSLCLink(OSLCLinkType.ValidatedBy, resourceLocation, CALMQueryServiceTest.RTC_2_OPEN,
		"Link5");
		postAndAssertOSLCLink(OSLCLinkType.ElaboratedBy, resourceLocation, CALMQueryServiceTest.RTC_7_RESOLVED,
		"Link6");
		
		String content2 = doOSLCGet(resourceLocation, HttpContentTypes.RdfXml.getMimeType());
		model = RDFWriterUtil.deserializeModelFromUTF8Stream(StreamUtil.stringToUTFByteStream(content2));
		assertTrue(model.contains(null, model.createProperty(XmlNamespaces.RRS30Types.getURL(), "Decomposition"), model.createResource(resourceLocationTarget)));
    	assertTrue(model.contains(null, model.createProperty(XmlNamespaces.RRS30Types.getURL(), "Link"), model.createResource(resourceLocationTarget)));
    	assertTrue(model.contains(null, model.createProperty(XmlNamespaces.RRS30Types.getURL(), "Extraction"), model.createResource(resourceLocationTarget)));
    	// These checks search the serialized text for the prefixed element name, so they depend on
    	// the server writing the prefix held in OSLC_RM_PROPERTY_NS_PREFIX.
    	assertTrue(content2.contains(OSLC_RM_PROPERTY_NS_PREFIX + ":" + OSLCLinkType.ImplementedBy.toString()));
    	assertTrue(content2.contains(OSLC_RM_PROPERTY_NS_PREFIX + ":" + OSLCLinkType.ValidatedBy.toString()));
    	assertTrue(content2.contains(OSLC_RM_PROPERTY_NS_PREFIX + ":" + OSLCLinkType.ElaboratedBy.toString()));
    	assertFalse(content2.contains(OSLC_RM_PROPERTY_NS_PREFIX + ":" + OSLCLinkType.AffectedBy.toString()));
    }
    
    /**
     * Checks that an OSLC PUT adding external links keeps internal links created beforehand: the
     * model is read, two external links are added, the PUT must answer 200, and the re-read output
     * must still hold both internal links to the target next to the new ones.
     */
    public void testBackLinkingWithInternalLinks() throws Exception
    {
    	String name = "OSLC_V2_TEST_" + System.currentTimeMillis();
    	String resourceLocation = createBasicRequirement(name);
    	
    	String name2 = "OSLC_V2_TEST_" + System.currentTimeMillis();
    	String resourceLocationTarget = createBasicRequirement(name2);
    	think();
    	
    	String decompLinkUrl = getSameAsTypeUrl("http://www.ibm.com/xmlns/rdm/types/Decomposition", repository, getProject());
    	String linkLinkUrl = getSameAsTypeUrl("http://www.ibm.com/xmlns/rdm/types/Link", repository, getProject());
    	
    	postAndAssertInternalLink(decompLinkUrl, resourceLocation, resourceLocationTarget, "DecompLink1");
    	postAndAssertInternalLink(linkLinkUrl, resourceLocation, resourceLocationTarget, "LinkLink2");
    	
    	Resource res = doOSLCGetModel(resourceLocation, contentType);
    	addLink(res, OSLCLinkType.ElaboratedBy, "http://www.yahoo.com", "yahoo");
		addLink(res, OSLCLinkType.SpecifiedBy, "http://www.google.com", "google");
		RestResponse response = doOSLCPut(resourceLocation, res, contentType);
		assertEquals(200, response.getResponseCode());
		
		String content = doOSLCGet(resourceLocation, contentType);
		Model model = RDFWriterUtil.deserializeModelFromUTF8Stream(StreamUtil.stringToUTFByteStream(content));
		assertTrue(model.contains(null, model.createProperty(XmlNamespaces.RRS30Types.getURL(), "Decomposition"), model.createResource(resourceLocationTarget)));
    	assertTrue(model.contains(null, model.createProperty(XmlNamespaces.RRS30Types.getURL(), "Link"), model.createResource(resourceLocationTarget)));
		
		// The target must also appear as an rdf:resource attribute value in the text, not only as
		// a parsed triple.
		assertTrue(content.contains("rdf:resource=\"" + resourceLocationTarget + "\""));
		assertTrue(content.contains(OSLC_RM_PROPERTY_NS_PREFIX + ":" + OSLCLinkType.ElaboratedBy.toString()));
		assertTrue(content.contains("http://www.yahoo.com"));
		assertTrue(content.contains(OSLC_RM_PROPERTY_NS_PREFIX + ":" + OSLCLinkType.SpecifiedBy.toString()));
		assertTrue(content.contains("http://www.google.com"));
    }
	
    /**
     * Every header map built through this method gets OSLC-Core-Version 2.0, overwriting any value
     * the superclass set; callers in this class, such as the attribute-definition GET, therefore
     * send it.
     */
    @Override
    public Map<String, String> getRequestHeaderAttributes(HTTP.Method method, String contentType)
	{
        Map<String, String> atts = super.getRequestHeaderAttributes( method, contentType );
        atts.put( "OSLC-Core-Version", "2.0" );
		return atts;
	}
    
    /**
     * Supplies the model that shape and attribute-definition responses are read into in this
     * class, from OSLCModel.initializeRRMModel20.
     */
    protected Model getModel()
    {
        return OSLCModel.initializeRRMModel20();
    }
    
	/**
	 * When true, validateHeaders skips the superclass checks; it is set only around the subfolders
	 * GET in the folder test.
	 */
	private boolean folderTest = false;
	
	/**
	 * Runs the superclass checks unless folderTest is set, then always requires the
	 * OSLC-Core-Version header with value 2.0; a missing header fails on assertNotNull before the
	 * value is compared.
	 */
	@Override
	protected void validateHeaders(Map<String, String> headers) {
		if (folderTest == false)
			super.validateHeaders(headers);
		
        String coreVersion = headers.get( "OSLC-Core-Version" );
        assertNotNull( "Missing OSLC Core Version Header", coreVersion );
        assertEquals( "OSLC-Core-Version header is not correct", "2.0", coreVersion );
	}
}
