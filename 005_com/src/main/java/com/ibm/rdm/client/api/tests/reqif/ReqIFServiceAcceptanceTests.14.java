/*
 * Acceptance tests that drive ReqIF import and export against a live server through ReqIFFixture.
 * Each test either imports a package file into a new project or builds artifacts in an existing
 * project and exports them. It then checks the parsed package objects, the raw exported XML, or
 * server resources found by query, model fetch or describe. The fixture returns results as untyped
 * lists, so tests cast the first element of createdProjects, reqIFPackages, reqIFPackageBytes or
 * reqIFPackageMetadatas. Reimport tests reuse the project URL from the first import's FixtureData,
 * so the second import always targets the same project.
 */
package com.ibm.rdm.client.api.tests.reqif;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rdm.client.api.BaseJenaServiceClient;
import com.ibm.rdm.client.api.ResourceServiceClient;
import com.ibm.rdm.client.api.RestMethodObject;
import com.ibm.rdm.client.api.query.QueryServiceClient;
import com.ibm.rdm.client.api.tests.AcceptanceTest;
import com.ibm.rdm.client.api.tests.fixture.IOperationsFixture;
import com.ibm.rdm.client.api.tests.fixture.OperationsFixture;
import com.ibm.rdm.client.api.tests.fixture.expectation.RestExpectation;
import com.ibm.rdm.client.api.tests.fixture.expectation.StatusCodeExpectation;
import com.ibm.rdm.client.api.tests.modules.ModuleFixture;
import com.ibm.rdm.client.api.tests.requirements.RequirementFixture;
import com.ibm.rdm.client.api.tests.util.ProjectTypeSystemBuilder;
import com.ibm.rdm.client.api.tests.util.TestProjectTypeSystem;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRS30;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reqif.LinkType;
import com.ibm.rdm.fronting.server.common.reqif.ReqIfPackage;
import com.ibm.rdm.fronting.server.common.reqif.SpecObject;
import com.ibm.rdm.fronting.server.common.reqif.SpecObjectType;
import com.ibm.rdm.fronting.server.common.reqif.SpecObjectTypeExtension;
import com.ibm.rdm.fronting.server.common.reqif.SpecRelation;
import com.ibm.rdm.fronting.server.common.reqif.WrappedResource;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFDefinition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acceptance tests for import/export of reqIF packages
 */
public class ReqIFServiceAcceptanceTests extends ReqIfAcceptanceTestCase {

    /**
     * The fixture we'll be using to make the server calls and stuff for us!
     */
    ReqIFFixture reqifFixture = null;
    /**
     * Used only by the module test, to fetch a module and its structure bindings; every call there
     * expects HTTP 200.
     */
    private ModuleFixture modules;
    /**
     * Resolves the same-as format type URL from which the ArtifactFormat queries are built; the
     * module test sets its repository to the test repository before that call.
     */
    private RequirementFixture requirementsFixture;
    
    /**
     * Round-trips a package whose link labels contain the XML-special characters < and >. The
     * labels must come back unescaped from the parsed package and from the server, and escaped as
     * &lt; and &gt; in the raw exported XML.
     */
    public void testLinkLabelEncoding() throws Exception {
        // required encoding of two xml entity characters in the link label
        ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport("LinkLabelEncoding.reqifz");

        // Only index 0 of each fixture list is read. The lists hold plain Object values, hence the
        // casts.
        ReqIfPackage reqifPackage = (ReqIfPackage) returnData.reqIFPackages.get(0);
        String projectUrl = (String) returnData.createdProjects.get(0);
        // Exactly one relation must exist; its type reference is the key that the loop below
        // matches against link type identifiers.
        ArrayList<SpecRelation> specRelations = reqifPackage.getSpecRelations();
        assertEquals(1, specRelations.size());
        // Stays null if no link type identifier equals the relation's typeRef, and the label
        // lookup below then throws NullPointerException, failing the test.
        LinkType foundLinkType = null;
        ArrayList<LinkType> linkTypes = reqifPackage.getLinkTypes();
        for (LinkType linkType : linkTypes) {
            if(linkType.getIdentifier().equals(specRelations.get(0).getTypeRef())) {
                foundLinkType = linkType;
                break;
            }            
        }
        // Labels read from the parsed package must already be unescaped, holding the literal < and
        // > characters.
        String subjectElementLabel = foundLinkType.getExtendedMetadata().getSubjectToObjectLabel();
        assertEquals("Technical < > Functional Specification", subjectElementLabel);
        String objectElementLabel = foundLinkType.getExtendedMetadata().getObjectToSubjectLabel();
        assertEquals("Functional < > Technical Specification", objectElementLabel);
        // The exported bytes are a zipped package, so they are unzipped and decoded as UTF-8
        // before the XML text is searched.
        byte[] bs = (byte[]) returnData.reqIFPackageBytes.get(0);
        byte[] unzippedBytesForReqifPackage = ReqIFFixture.getUnzippedBytesForReqifPackage(bs);
        String reqifPackageStr = new String(unzippedBytesForReqifPackage, "UTF-8");
        
        // In the serialized XML the characters must appear as entities, since a bare < inside
        // element text is not well-formed XML.
        assertTrue(reqifPackageStr.contains("<rm:SUBJECT-TO-OBJECT-LABEL>Technical &lt; &gt; Functional Specification</rm:SUBJECT-TO-OBJECT-LABEL>"));
        assertTrue(reqifPackageStr.contains("<rm:OBJECT-TO-SUBJECT-LABEL>Functional &lt; &gt; Technical Specification</rm:OBJECT-TO-SUBJECT-LABEL>"));
        
        think();
        
        RestMethodObject rmo1 = new RestMethodObject(getCurrentConfiguration());
        // Matches link types in this project whose dc:title begins with Functional, and exactly
        // one must be found. Its URI is taken from the result's resource binding.
        QueryResults queryResults = QueryServiceClient.query(null, "rdf:type=<" + RRMType.LinkType.getURI() + "> and jazz:resourceContext=<" + projectUrl + "> and dc:title=\"Functional*\"", null, null, 512, repository, rmo1);        
        assertEquals(1, queryResults.getResults().size());
        
        String linktTypeUri = ((Result) queryResults.getResults().get(0)).getBindingByName("resource").getUri();

        // A fresh RestMethodObject, so the response code checked next belongs to the model fetch
        // alone and not to the earlier query.
        rmo1 = new RestMethodObject(getCurrentConfiguration());
        Model model = BaseJenaServiceClient.getModel(linktTypeUri, getRepository(), rmo1);
        assertEquals(200, rmo1.getResponseCode());
        
        // The labels stored on the server resource under the RRS30 properties must hold the same
        // unescaped text as the parsed package.
        Statement property = model.getResource(linktTypeUri).getProperty(RRS30.subjectToObjectLabel);        
        assertEquals("Technical < > Functional Specification", property.getString());
                
        property = model.getResource(linktTypeUri).getProperty(RRS30.objectToSubjectLabel);        
        assertEquals("Functional < > Technical Specification", property.getString());
    }
    
    /**
     * Imports the ArtifactFormats package, then checks that the import report of the single
     * resulting metadata entry contains no errors.
     */
    public void testArtifactFormats() throws Exception {
        ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImport("ArtifactFormats.reqifz", true, false);
        assertEquals(1, returnData.reqIFPackageMetadatas.size());
        assertNoErrorsInReport((String) returnData.reqIFPackageMetadatas.get(0), reqifFixture);
    }
    
    /**
     * Same pattern as testArtifactFormats, applied to the InvalidEmptyUserAttributes package: the
     * import report must contain no errors.
     */
    public void testInvalidEmptyUserAttributeValues() throws Exception {
        ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImport("InvalidEmptyUserAttributes.reqifz", true, false);
        assertEquals(1, returnData.reqIFPackageMetadatas.size());
        assertNoErrorsInReport((String) returnData.reqIFPackageMetadatas.get(0), reqifFixture);
    }
    
    /**
     * Same pattern, applied to the ModuleReuse package: one metadata entry, whose report contains
     * no errors.
     */
    public void testModuleArtifactANDCoreArtifactsIncludedSeparately() throws Exception {
        ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImport("ModuleReuse.reqifz", true, false);
        assertEquals(1, returnData.reqIFPackageMetadatas.size());
        assertNoErrorsInReport((String) returnData.reqIFPackageMetadatas.get(0), reqifFixture);
    }

    /**
     * Builds three artifact types that differ only in their object-type roles and creates one
     * artifact of each in a new folder. It exports them, imports the export into a new project,
     * and checks that every type's roles survive the round trip.
     */
    @AcceptanceTest
    public void testModuleHeadingExport() throws Exception {
        String projectUrl = getProject();
        // The project's type system supplies the Text artifact format value, which all three types
        // share.
        TestProjectTypeSystem typeSystem = ProjectTypeSystemBuilder.buildProjectTypeSystem(repository, projectUrl, getCurrentConfiguration());
        RequirementFixture reqFixture = new RequirementFixture(this);
        IOperationsFixture operationsFixture = new OperationsFixture(this);
        reqFixture.setRepository(repository);
        
        String artifactFormatType = typeSystem.getWellKnownArtifactFormatsValue(RRMType.ArtifactFormats.Text);
       
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        rmo.setResourceContext(projectUrl);
        // Only the three trailing booleans differ between the calls: false,false,true for
        // moduleHeadingType, false,true,true for the combined type, and false,false,false for
        // noObjectRolesType. The assertions below expect one, two and zero roles for these types,
        // in that order.
        String moduleHeadingType = reqFixture.getPredefinedRequirementTypeUrl(repository, projectUrl, getCurrentConfiguration(), 
                artifactFormatType, 0, false, false, true, typeSystem, "moduleHeadingType");
        
        rmo = new RestMethodObject(getCurrentConfiguration());
        rmo.setResourceContext(projectUrl);
        String moduleHeadingAndGlossaryTermType = reqFixture.getPredefinedRequirementTypeUrl(repository, projectUrl, getCurrentConfiguration(), 
                artifactFormatType, 0, false, true, true, typeSystem, "moduleHeadingAndGlossaryTermType");
        
        rmo = new RestMethodObject(getCurrentConfiguration());
        rmo.setResourceContext(projectUrl);
        String noObjectRolesType = reqFixture.getPredefinedRequirementTypeUrl(repository, projectUrl, getCurrentConfiguration(), 
                artifactFormatType, 0, false, false, false, typeSystem, "noObjectRolesType");
       
        ArrayList<String> artifacts = new ArrayList<String>();
        // The folder is created at the root, and 201 is passed as the expected status for it and
        // for each requirement created inside it.
        String folder = operationsFixture.createFolder(repository, projectUrl, getRootFolder(repository), "", projectUrl, 201);
        
        artifacts.add(operationsFixture.createRequirementInFolder(repository, projectUrl, "", moduleHeadingType, folder, 201));
        artifacts.add(operationsFixture.createRequirementInFolder(repository, projectUrl, "", moduleHeadingAndGlossaryTermType, folder, 201));
        artifacts.add(operationsFixture.createRequirementInFolder(repository, projectUrl, "", noObjectRolesType, folder, 201));

        // The default definition covers exactly the three artifact URIs collected above.
        ReqIFDefinition defaultReqIfDef = reqifFixture.getDefaultReqIFDefinition(artifacts);
        String exportedPackageUri = reqifFixture.exportPackage(defaultReqIfDef, projectUrl);
     
        think();
        
        // The package already exported on the server is imported into a new project and exported
        // again; only the first resulting package is inspected.
        ReqIFFixture.FixtureData fixtureData = reqifFixture.createProjAndImportExistingPackageThenExport(exportedPackageUri, projectUrl, true);
        ReqIfPackage reqIfPackage = (ReqIfPackage) fixtureData.reqIFPackages.get(0);
        ArrayList<SpecObjectType> specObjectTypes = reqIfPackage.getSpecObjectTypes();
        
        // Counts matched type names; it must end at exactly 3, one per expected type. Types with
        // any other long name are skipped.
        int found = 0;
        for (SpecObjectType s : specObjectTypes) {
            if(s.getLongName().equals("moduleHeadingType")) {
                SpecObjectTypeExtension ext = s.getExtendedMetadata();
                assertEquals(ext.getObjectTypeRoles().size(), 1);
                assertTrue(ext.getObjectTypeRoles().contains(RRMType.objectTypeRolesModuleHeading.getURI()));
                found++;
            } else if(s.getLongName().equals("moduleHeadingAndGlossaryTermType")) {
                SpecObjectTypeExtension ext = s.getExtendedMetadata();
                assertEquals(ext.getObjectTypeRoles().size(), 2);
                assertTrue(ext.getObjectTypeRoles().contains(RRMType.objectTypeRolesModuleHeading.getURI()));
                assertTrue(ext.getObjectTypeRoles().contains(RRMType.objectTypeRolesGlossaryTerm.getURI()));
                found++;
            } else if(s.getLongName().equals("noObjectRolesType")) {
                SpecObjectTypeExtension ext = s.getExtendedMetadata();
                // size() is called directly on the role list, so the role-less type must export an
                // empty list and not a null one.
                assertEquals(ext.getObjectTypeRoles().size(), 0);
                found++;
            }
        }
        
        assertEquals("One or more of the artifact types were not present in the req if pacakage", found, 3);
    }
    
	/**
	 * Imports a package with an invalid attribute, takes counts, imports the same file again into
	 * that project, and compares. The second import must add no artifact types, attribute
	 * definitions or attribute types.
	 */
	@AcceptanceTest
	public void testRepeatedFailingImportsDoNotDuplicateTypes() throws Exception {
		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImport("RequirementsWithInvalidAttribute.reqif", false, false);
		String projectUrl = (String) returnData.createdProjects.get(0);
		think();
		// Baseline counts after the first import. Each query filters by rdf:type and restricts
		// results to this project through jazz:resourceContext.
		int countArtifactTypes = reqifFixture.countQueryResults(" rdf:type=<" + RRMType.ObjectType + "> and " + 
												 "jazz:resourceContext=<" + projectUrl + ">");
		int countAttributeDefinition = reqifFixture.countQueryResults(" rdf:type=<" + RRMType.AttributeDefinition + "> and " + 
												 "jazz:resourceContext=<" + projectUrl + ">");
		int countAttributeTypes = reqifFixture.countQueryResults(" rdf:type=<" + RRMType.AttributeType + "> and " + 
				 "jazz:resourceContext=<" + projectUrl + ">");
		// The second import of the same file, this time into the existing project rather than a
		// new one.
		reqifFixture.uploadAndImport("RequirementsWithInvalidAttribute.reqif", projectUrl, false);
		int countArtifactTypesAfter = reqifFixture.countQueryResults(" rdf:type=<" + RRMType.ObjectType + "> and " + 
				 "jazz:resourceContext=<" + projectUrl + ">");
		// Equal before and after counts mean the second import created none of these resources.
		assertEquals("Unexpected extra artifact types found after second import", countArtifactTypes, countArtifactTypesAfter);
		int countAttributeDefinitionAfter = reqifFixture.countQueryResults(" rdf:type=<" + RRMType.AttributeDefinition + "> and " + 
		"jazz:resourceContext=<" + projectUrl + ">");
        assertEquals("Unexpected extra attribute definitions found after second import", countAttributeDefinition, countAttributeDefinitionAfter);
        int countAttributeTypesAfter = reqifFixture.countQueryResults(" rdf:type=<" + RRMType.AttributeType + "> and " + 
		        "jazz:resourceContext=<" + projectUrl + ">");
        assertEquals("Unexpected extra attribute types found after second import", countAttributeTypes, countAttributeTypesAfter);
	}
	
	/**
	 * Same before and after comparison as the type test, applied to navigation folders in the
	 * project.
	 */
	@AcceptanceTest
	public void testRepeatedFailingImportsDoNotDuplicateFolders() throws Exception {
		ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImport("RequirementsWithInvalidAttribute.reqif", false, false);
		String projectUrl = (String) returnData.createdProjects.get(0);
		think();
		int countFolders = reqifFixture.countQueryResults(" rdf:type=<http://com.ibm.rdm/navigation#folder> and " + 
												 "jazz:resourceContext=<" + projectUrl + ">");
		reqifFixture.uploadAndImport("RequirementsWithInvalidAttribute.reqif", projectUrl, false);
		int countFoldersAfter = reqifFixture.countQueryResults(" rdf:type=<http://com.ibm.rdm/navigation#folder> and " + 
											 "jazz:resourceContext=<" + projectUrl + ">");
        assertEquals("Unexpected extra folders found after second import", countFolders, countFoldersAfter);
        // Without this check, equal counts of zero or one would also pass. It ensures the first
        // import actually produced several folders.
        assertTrue(countFolders > 1);
	}

	/**
	 * Looks up an imported data type by title among the project's type resources, that is, those
	 * dc:isPartOf the repository's types URL. It then inspects the raw serialized resource as
	 * UTF-8 text.
	 */
	public void testImportDataTypeWithEmptyEnumValueTitle() throws Exception {
        ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImport("emptyEnumValueTitle.reqif", true, false);
        String projectUrl = (String) returnData.createdProjects.get(0);
        think();
        RestMethodObject rmo = new RestMethodObject(getCurrentConfiguration());
        
        // we're expecting a data type called "Approval Status" created by the project import
        QueryResults queryResults = QueryServiceClient.query("resourceContext = <" + projectUrl + 
        		"> and dc:isPartOf = <" + repository.getTypesUrl() + "> and dc:title=\"Approval Status\"", null, null, repository, rmo);
        // Exactly one data type with that title must exist in the project.
        assertEquals(1, queryResults.getResults().size());
        Result result = (Result) queryResults.getResults().get(0);
        String uri = result.getBindingByName("resource").getUri();
        byte[] resource = ResourceServiceClient.getResource(uri, repository, new RestMethodObject(getCurrentConfiguration()));
        String str = new String(resource, "UTF-8");
        // an empty enum value title must be stored as "<dcterms:title>[undefined]</dcterms:title>"
        assertTrue(str.contains("<dcterms:title>[undefined]</dcterms:title>"));
        // Both the blank-title and empty-element forms are rejected; each pattern carries a
        // leading space before the tag.
        assertFalse(str.contains(" <dcterms:title> </dcterms:title>"));
        assertFalse(str.contains(" <dcterms:title></dcterms:title>"));
	}
	
	/**
	 * Imports a module whose two entries reference one wrapped resource. It checks on the server
	 * that both bindings share one artifact, and in the re-exported package that both spec objects
	 * share one wrapped resource and one core object.
	 */
	public void testImportModuleReferencingSameWrappedResourceTwice() throws Exception {
        ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImportThenExport("samemodule.reqifz");
        String projectUrl = (String) returnData.createdProjects.get(0);
        think();
        requirementsFixture.setRepository(repository);
        // The filter value is the same-as format type URL, then #, then the Module format name, so
        // only module artifacts match; the project must hold exactly one.
        QueryResults queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl) + "#" + RRMType.ArtifactFormats.Module.getName() + 
                "> and jazz:resourceContext=<" + projectUrl + ">", null, null, 512, repository, new RestMethodObject(getCurrentConfiguration()));
        assertEquals(1, queryResults.getResults().size());
        String moduleUri = ((Result) queryResults.getResults().get(0)).getBindingByName("resource").getUri();
        
        Module module = modules.getModule(moduleUri, "m1", new RestExpectation[] {new StatusCodeExpectation(new int[] {200})});
        // The module's structure URL yields the root binding, whose children are the module's
        // entries: two here.
        Binding structure = modules.getBinding(module.getStructure().getUrl(), new RestExpectation[] {new StatusCodeExpectation(new int[] {200})});
        List<Binding> children = structure.getChildren();
        assertEquals(2, children.size());
    
        // Each child is fetched again by its URL so that its bound artifact can be read.
        Binding binding1 = modules.getBinding(children.get(0).getUrl(), new RestExpectation[] {new StatusCodeExpectation(new int[] {200})});
        Binding binding2 = modules.getBinding(children.get(1).getUrl(), new RestExpectation[] {new StatusCodeExpectation(new int[] {200})});
        
        assertNotNull(binding1.getBoundArtifact());
        assertNotNull(binding2.getBoundArtifact());
        
        // Both entries must bind the same artifact, so the shared resource was imported once and
        // not duplicated.
        assertEquals(binding1.getBoundArtifact(), binding2.getBoundArtifact());
        // On the export side there must be one wrapped resource and two spec objects carrying the
        // same wrapped resource ID. Both must also reference the single core spec object.
        ReqIfPackage reqIfPackage = (ReqIfPackage) returnData.reqIFPackages.get(0);
        HashMap<String, WrappedResource> wrappedResources = reqIfPackage.getWrappedResources();
        assertEquals(1, wrappedResources.size());
        
        assertEquals(2, reqIfPackage.getSpecObjects().size());
        String wrappedResourceID1 = ((SpecObject) reqIfPackage.getSpecObjects().get(0)).getExtendedMetadata().getWrappedResourceID();
        String wrappedResourceID2 = ((SpecObject) reqIfPackage.getSpecObjects().get(1)).getExtendedMetadata().getWrappedResourceID();
        assertEquals(wrappedResourceID1, wrappedResourceID2);
        assertEquals(1, reqIfPackage.getCoreSpecObject().size());
        assertEquals(((SpecObject) reqIfPackage.getSpecObjects().get(0)).getExtendedMetadata().getCoreSpecObjectRef(), ((SpecObject) reqIfPackage.getSpecObjects().get(1)).getExtendedMetadata().getCoreSpecObjectRef());
	}
    
    /**
     * Imports one package, then a second package twice into the same project. After each reimport
     * it checks that the art1 artifact still holds four values for the multi-valued enum
     * attribute.
     */
    public void testEnumReimport() throws Exception {
        // import once
        ReqIFFixture.FixtureData returnData = reqifFixture.createProjAndImport("a1(16).reqifz", true, false);
        String projectUrl = (String) returnData.createdProjects.get(0);
        think();
        
        // import again to see if enum data is lost
        reqifFixture.uploadAndImport("a1(17).reqifz", projectUrl, true);
        
        // discover the attribute
        RestMethodObject rmo = new RestMethodObject();
        // Besides the title filter, the query asks for the dc:title and rm:matchingProperty
        // columns; the matchingProperty binding gives the property URI under which artifacts store
        // the attribute's values.
        QueryResults queryResults = QueryServiceClient.query("resourceContext = <" + projectUrl + 
                "> and dc:isPartOf = <" + repository.getTypesUrl() + "> and dc:title=\"ChuckStringMultiEnumAttr\"", 
                new String[] {"dc:title", "rm:matchingProperty"}, null, repository, rmo);
        assertEquals(1, queryResults.getResults().size());
        String multiStrAttrMatchingProperty = ((Result) queryResults.getResults().get(0)).getBindingByName("matchingProperty").getUri();
        // Keeps the text after the final slash: a URI ending in /types/abc yields abc. If there is
        // no slash, lastIndexOf returns -1 and the whole string is kept.
        String matchingPropertyValue = multiStrAttrMatchingProperty.substring(multiStrAttrMatchingProperty.lastIndexOf('/') + 1);
        // discover the art1 resource
        queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl) + "#" + RRMType.ArtifactFormats.Text.getName() + 
        ">" + " and jazz:resourceContext=<" + projectUrl +">" + " and dc:title=\"art1*\"", null, null, 512, repository, new RestMethodObject());
        // The title prefix art1* must match exactly one Text-format artifact in the project.
        assertEquals(1, queryResults.getResults().size());
        String textResource = ((Result) queryResults.getResults().get(0)).getBindingByName("resource").getUri();
        DescribeResult describeResource = QueryServiceClient.describeResource(textResource, repository, new RestMethodObject());
        // Describe entries are filtered by the property id; the test expects 4 entries.
        DescribeEntry[] describeEntries = describeResource.getDescribeEntries(matchingPropertyValue);
        assertEquals(4, describeEntries.length);

        // import a third time
        reqifFixture.uploadAndImport("a1(17).reqifz", projectUrl, true);

        // discover the attribute
        rmo = new RestMethodObject();
        // The attribute and artifact are looked up again, not reused, so the check still follows
        // them if reimport changes the matchingProperty or the artifact URI.
        queryResults = QueryServiceClient.query("resourceContext = <" + projectUrl + 
                "> and dc:isPartOf = <" + repository.getTypesUrl() + "> and dc:title=\"ChuckStringMultiEnumAttr\"", 
                new String[] {"dc:title", "rm:matchingProperty"}, null, repository, rmo);
        assertEquals(1, queryResults.getResults().size());
        multiStrAttrMatchingProperty = ((Result) queryResults.getResults().get(0)).getBindingByName("matchingProperty").getUri();
        matchingPropertyValue = multiStrAttrMatchingProperty.substring(multiStrAttrMatchingProperty.lastIndexOf('/') + 1);
        // discover the art1 resource
        queryResults = QueryServiceClient.query("rmTypes:ArtifactFormat=<" + requirementsFixture.getSameAsTypeUrl(RRMType.WellKnownTypes.Format.getNamespace(), repository, projectUrl) + "#" + RRMType.ArtifactFormats.Text.getName() + 
        ">" + " and jazz:resourceContext=<" + projectUrl +">" + " and dc:title=\"art1*\"", null, null, 512, repository, new RestMethodObject());
        assertEquals(1, queryResults.getResults().size());
        textResource = ((Result) queryResults.getResults().get(0)).getBindingByName("resource").getUri();
        describeResource = QueryServiceClient.describeResource(textResource, repository, new RestMethodObject());
        describeEntries = describeResource.getDescribeEntries(matchingPropertyValue);
        // The same count of 4 after the third import shows that repeating the import leaves the
        // stored values unchanged.
        assertEquals(4, describeEntries.length);
    }
}
