/*
 * Tests compact rendering of a text artifact whose attributes carry several values. Each test
 * creates an enum type, attribute definitions and an object type, then posts an example
 * requirement of that type. It adds attribute values to the local Jena model and PUTs the whole
 * model back before checking the rendered fragments. The first test mixes enum and user values,
 * then shrinks the enum to see a dropped literal vanish. The second assigns many enum values to
 * check that the list is truncated. Created server resources are registered in trackAndDelete.
 */
package com.ibm.rdm.client.api.tests.compactrender;

import static com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements.hasAttrDef;
import static com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements.hasAttrVal;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.TypeServiceTest;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.types.AttributeDefinition;

/**
 * test compact rendering for text artifacts with multi-valued attributes
 *
 */	@AcceptanceTest
public class TextMultiValueCompactRenderingTest extends ArtifactCompactRenderingTestCase {
	
	public TextMultiValueCompactRenderingTest(String name) {
		super(name);
	}

	
	public void testTextCompactRendering() throws Exception {

		RequirementServiceTest reqsTest = new RequirementServiceTest();
		TypeServiceTest typeService = new TypeServiceTest();
		
		RestMethodObject rmo;
		
		String enumProperty;
		{
			rmo = createProjectContextRMO();
			// The count passed here, 5, is lowered to 4 by the update at the end of the test.
			enumProperty = TypeServiceTest.createEnumType(repository, XSD.xstring, 5, rmo);
			trackAndDelete.add(enumProperty);
		}

		String ad1;
		String ad2;
		
		{
			rmo = createProjectContextRMO();

			String name = "AttributeDefinition1 "+String.valueOf(System.currentTimeMillis());
			AttributeDefinition.DefaultValue defaultValue = new AttributeDefinition.DefaultValue("", XSDDatatype.XSDstring);
			ad1 = typeService.createAttributeDefinition(name, enumProperty, false, true, defaultValue, rmo);
			trackAndDelete.add(ad1);

			// Built on the well-known User attribute type, so ad2 takes user references; unlike
			// ad1, it has no default value.
			String contactType = TypeServiceTest.createPrimitiveType(RRMType.WellKnownAttributeType.User.getResource(), repository, rmo);
			trackAndDelete.add(contactType);
			
			name = "AttributeDefinition2 "+String.valueOf(System.currentTimeMillis());
			ad2 = typeService.createAttributeDefinition(name, contactType, false, true, null, rmo);
			trackAndDelete.add(ad2);
		
		}
		
		// The object type combines both definitions, and the example requirement is posted with it
		// and must return 201.
		String type = typeService.createObjectType(createProjectContextRMO(), new String[]{ad1, ad2});
		
		Model requirementList = reqsTest.createExampleRequirementModel(type,getProject());
		String requirement = reqsTest.postRequirement(requirementList, getProject(), 201);
		trackAndDelete.add(requirement);

		
		Resource baseResource = reqsTest.getBaseResource(requirementList);
		
		{
			// Each value is one node linked from the artifact by hasAttrVal and naming its
			// definition by hasAttrDef; repeating the node gives ad1 several values.
			Resource attrVal = requirementList.createResource();
			
			baseResource.addProperty(hasAttrVal, attrVal);
			attrVal.addProperty(hasAttrDef, requirementList.createResource(ad1));
			// Enum values are the enum type URL plus a fragment. They go in as 3, 4, 2, but the
			// expected text lists titles in ascending order.
			String enumVal = enumProperty+"#enumId3";
			attrVal.addProperty(RDF.value, requirementList.createResource(enumVal));
			
			attrVal = requirementList.createResource();
			baseResource.addProperty(hasAttrVal, attrVal);
			attrVal.addProperty(hasAttrDef, requirementList.createResource(ad1));
			enumVal = enumProperty+"#enumId4";
			attrVal.addProperty(RDF.value, requirementList.createResource(enumVal));
			
			attrVal = requirementList.createResource();
			baseResource.addProperty(hasAttrVal, attrVal);
			attrVal.addProperty(hasAttrDef, requirementList.createResource(ad1));
			enumVal = enumProperty+"#enumId2";
			attrVal.addProperty(RDF.value, requirementList.createResource(enumVal));
					
		}

		
		for(int i=0; i<2; i++) {
			// Users are the JFS users URL plus the login with 1 or 2 appended. The first check
			// expects them as bare ids after the linked current user.
			String user = testProperties.getJfsServer()+"users/"+testProperties.getUser()+(i+1);	
			Resource attrVal = requirementList.createResource();
			baseResource.addProperty(hasAttrVal, attrVal);
			attrVal.addProperty(hasAttrDef, requirementList.createResource(ad2));
			attrVal.addProperty(RDF.value, requirementList.createResource(user));
		}


		{
			rmo = createProjectContextRMO();
			
			
			// Only the local model holds the new values until this update sends the full model; a
			// 200 confirms the server accepted it.
			BaseJenaServiceClient.updateModel(repository, rmo, requirement, HttpContentTypes.RdfXml.getMimeType(), requirementList);
			assertEquals(200, rmo.getResponseCode());		
		}
		
		// Nothing else in this method creates the comments or links whose counts the checks below
		// expect.
		compactRenderingFixture.decorateArtifactForCompactRendering(requirement);
		String title = null;
		String icon = "richtext.gif";
		
		String user = testProperties.getUser();
		String userDisplayName = testProperties.getUserDisplayName();
		String userUrl = testProperties.getJfsServer()+"users/"+user;
		String userLink = "<a target=\"_top\" href=\""+userUrl+"\">"+userDisplayName+"</a>";
		String user1 = user+"1";
		String user2 = user+"2";
			
		compactRenderingFixture.checkCompactRendering("text", false, requirement, title, icon, new String[] {userLink+", "+user1+", "+user2, "enum title 0, enum title 2, enum title 3, enum title 4", "Comments (7)", "Link From (1):", "Link To (3):"});
			
		{
			// Reuses rmo from the update above. The next check expects the same text without "enum
			// title 4", so the rendering follows the enum's current literals, not only the values
			// stored on the artifact.
			new TypeServiceTest().updateEnumType(repository, enumProperty, XSD.xstring, 4, rmo, getProject());
		}
		
		compactRenderingFixture.checkCompactRendering("text", false, requirement, title, icon, new String[] {userLink+", "+user1+", "+user2, "enum title 0, enum title 2, enum title 3", "Comments (7)", "Link From (1):", "Link To (3):"});
		

	}
	
	public void testMultiValueTruncateCompactRendering() throws Exception {

		RequirementServiceTest reqsTest = new RequirementServiceTest();
		TypeServiceTest typeService = new TypeServiceTest();
		RestMethodObject rmo;
		
		String enumProperty;
		{
			rmo = createProjectContextRMO();
			// There are 15 literals here, and the loop below assigns 14 of them.
			enumProperty = TypeServiceTest.createEnumType(repository, XSD.xstring, 15, rmo);
			trackAndDelete.add(enumProperty);
		}
		
		String ad1;
		
		{
			rmo = createProjectContextRMO();

			String name = "AttributeDefinition1 "+String.valueOf(System.currentTimeMillis());
			ad1 = typeService.createAttributeDefinition(name, enumProperty, false, true, new AttributeDefinition.DefaultValue("", XSDDatatype.XSDstring), rmo);
			trackAndDelete.add(ad1);
		
		}
		
		String type = typeService.createObjectType(createProjectContextRMO(), new String[]{ad1});
		trackAndDelete.add(type);
		
		Model requirementList = reqsTest.createExampleRequirementModel(type,getProject());
		String requirement = reqsTest.postRequirement(requirementList, getProject(), 201);
		trackAndDelete.add(requirement);

		
		Resource baseResource = reqsTest.getBaseResource(requirementList);
		
		// i runs from 1 to 14, attaching enumId1 through enumId14 to ad1.
		for(int i=1;i<15;i++) {
			Resource attrVal = requirementList.createResource();
			
			baseResource.addProperty(hasAttrVal, attrVal);
			attrVal.addProperty(hasAttrDef, requirementList.createResource(ad1));
			String enumVal = enumProperty+"#enumId" + i;
			attrVal.addProperty(RDF.value, requirementList.createResource(enumVal));		
					
		}

		{
			rmo = createProjectContextRMO();
			
			
			BaseJenaServiceClient.updateModel(repository, rmo, requirement, HttpContentTypes.RdfXml.getMimeType(), requirementList);
			assertEquals(200, rmo.getResponseCode());		
		}

		compactRenderingFixture.decorateArtifactForCompactRendering(requirement);
		
		String title = null;
		String icon = "richtext.gif";
			
		// Only the "5 More" marker is asserted for the values, so the check confirms truncation
		// without naming which titles stay visible.
		compactRenderingFixture.checkCompactRendering("text", false, requirement, title, icon,  new String[] {"5 More", "Comments (7)", "Link From (1):", "Link To (3):"});
			
	}

}
