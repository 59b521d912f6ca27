/*
 * Tests the reporting ETL publish feeds for a project built from a custom template. setUp creates
 * the repository, deletes and re-uploads the template archive, then finds or creates the reporting
 * project and picks a start time. Each test passes a feed URL and a validator to the fixture,
 * which hands every parsed XML page to the validator. ReportingResourcesValidator adds up artifact
 * counts across pages and records which expected collections and modules it saw, so the test can
 * check the total and that coverage once paging ends. Attribute, collection and module checks
 * compare against fixed counts and values.
 */
package com.ibm.rdm.client.api.tests.publish;

import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.RestResponse;
import com.ibm.rdm.client.api.tests.ProjectTemplateServiceTest;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.services.RRCConstants;

import java.net.URI;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PublishCustomProjectTests extends ReportTestCase {

	/**
	 * Artifact total summed over every page; both the full feed and the modified-since feed must
	 * reach it.
	 */
	private static final int EXPECTED_TOTAL_PROJECT_RESOURCES = 771;
	/**
	 * Holds state across pages, so use one instance per paged retrieval: totalArtifacts only grows
	 * and the flags only go from true to false.
	 */
	public static class ReportingResourcesValidator implements IReportingXMLValidator {

		private int totalArtifacts = 0;
		private String projectId = null;
		/**
		 * Each flag starts true and is cleared when its matching artifact is validated on some
		 * page; assertNonDeadCode fails for any flag still true.
		 */
		private boolean collectionNotTested = true;
		private boolean secondCollectionNotTested = true;
		private boolean viewNotTested = true;
		private boolean testModuleNotTested = true;
		private boolean secondaryModuleNotTested = true;
		
		public ReportingResourcesValidator(String projectUUID) {
			this.projectId = projectUUID;
		}

		public int getTotalArtifacts() {
			return totalArtifacts;
		}
		
		/**
		 * Call only after the last page, because an expected artifact may appear on any page.
		 */
		public void assertNonDeadCode() {
			assertFalse("Code for collection 'Requirement Artifacts' not executed!", collectionNotTested);
			assertFalse("Code for collection 'Requirements Starting with 2' not executed!", secondCollectionNotTested);
			assertFalse("Code for view 'Module Requirements' not executed!", viewNotTested);
			assertFalse("Code for 'Test Module' not executed!", testModuleNotTested);
			assertFalse("Code for 'Secondary Module' not executed!", secondaryModuleNotTested);
		}
		
		/**
		 * Runs once per page: adds the page's artifact count to the running total, then checks
		 * project data and type-specific content of each artifact.
		 */
		public void validateDocument(Document doc) throws Exception {
			System.out.println("Validating resources page");
			NodeList artifacts = XPathParser.findNodes("/dataSource/artifact",
					doc);
			System.out.println("Checking artifact elements");
			assertNotNull(artifacts);
			int pageArtifacts = artifacts.getLength();
			System.out.println("Data page has " + pageArtifacts + " artifacts");
			this.totalArtifacts += pageArtifacts;
			NodeList projectUrls = XPathParser.findNodes(
					"/dataSource/artifact/location/project/alternative", doc);
			System.out.println("Checking artifacts project data");
			
			assertNotNull(projectUrls);
			// Requires exactly one project alternative element per artifact, checked before the
			// empty-page return, so an empty page passes with zero of each.
			assertEquals(pageArtifacts, projectUrls.getLength());
			if ( pageArtifacts == 0 ) {
				return;
			}
			// Only the first URL is checked against the repository prefix; the loop checks the
			// project-id suffix of every artifact.
			Node urlNode = projectUrls.item(0);
			assertNotNull(urlNode);
			String value = urlNode.getTextContent();
			assertNotNull(value);
			value = value.trim();
			assertTrue(value.startsWith(repository.getJfsRepository()
					.getUrlString()));
			assertTrue(value.endsWith(projectId));
			for ( int i = 0; i < artifacts.getLength(); i++ ) {
				Node artifactNode = artifacts.item(i);
				assertNotNull(artifactNode);
				ReportResource artifact = new ReportResource(artifactNode);
				System.out.println("Validating " + artifact.getTitle());
				assertNotNull(artifact.getTitle());
				assertNotNull(artifact.getFormat());
				assertNotNull(artifact.getProjectAltUrl());
				assertTrue(artifact.getProjectAltUrl().endsWith(projectId));
				ObjectType objectType = artifact.getObjectType();
				assertNotNull(objectType);
				assertNotNull(objectType.getProjectAreaItemId());
				assertTrue("Requirement type project does not match the page project!", 
						projectId.equals(objectType.getProjectAreaItemId()));
				assertNotNull(objectType.getName());
				// Requirements get custom attribute checks, and the one titled "Embedded" must
				// also have non-empty primary text containing "embedded text".
				if ( "Requirement".equals(objectType.getName()) ) {
					System.out.println(artifact.getTitle() + " is a Requirement");
					if ( "Embedded".equals(artifact.getTitle()) ) {
						assertFalse("Primary text should not be empty", 
								PublishFixture.isNullOrEmpty(artifact.getPrimaryText()));
						assertTrue(String.format("Primary text %s should contain 'embedded text'", artifact.getPrimaryText()) , 
								artifact.getPrimaryText().contains("embedded text"));
					}
					List<CustomAttribute> attributes = objectType.getCustomAttributes();
					assertNotNull(attributes);
					for(CustomAttribute customAttribute : attributes){
						assertAttribute(customAttribute);
					}
				} 
				// Collections are dispatched on type name first; any other collection type is
				// matched by a title containing "Module Requirements". For example, "Requirement
				// Artifacts" expects 250 links of which 249 are untyped, so exactly one typed
				// link.
				if ( "Collection".equals(artifact.getFormat()) ) {
					System.out.println("Validation collection like artifact named " + artifact.getTitle());
					if ( "Requirements Collection".equals(objectType.getName()) ) {
						assertEquals("Requirement Artifacts", artifact.getTitle());
						assertCollection(artifact, 250, 249);
						collectionNotTested = false;
					} else if ( "Personal Collection".equals(objectType.getName()) ) {
						assertEquals("Requirements Starting with 2", artifact.getTitle());
						assertCollection(artifact, 61, 61);
						secondCollectionNotTested = false;
					} else if ( artifact.getTitle().contains("Module Requirements") ) {
						assertCollection(artifact, 250, 250);
						viewNotTested = false;
					}
				} else if ( "Module".equals(artifact.getFormat()) ) {
					if ( "Requirements Module".equals(objectType.getName()) ) {
						if ( "Test Module".equals(artifact.getTitle()) ) {
							assertModule(artifact, 250);
							testModuleNotTested = false;
						} else {
							assertModule(artifact, 10);
							secondaryModuleNotTested = false;
						}
					}
				}
			}
		}
		
		
		/**
		 * Retrieves predefined type from customAttribute
		 * If predefined type doesn't match known types, sets return value to UnknownAttributeType.
		 */
		private static RequirementAttributes getType(CustomAttribute attribute) {
			
			// Exact, case-sensitive match on display name; a null attribute name never equals a
			// constant's name, so it falls through to UnknownAttributeType.
			for( RequirementAttributes predefinedType : RequirementAttributes.values() ) {
				
				if( predefinedType.getAttributeName().equals(attribute.getName()) ) {
					
					return predefinedType;
				}
			}
		
			return RequirementAttributes.UnknownAttributeType;
		}


		/**
		 * Each known attribute must carry a fixed value, compared as an exact string. Unknown
		 * attributes reach the default branch, which only logs to stderr and never fails the test.
		 */
		public static void assertAttribute(CustomAttribute customAttribute) {
			
			switch(getType(customAttribute)) {
			
			case BooleanAttribute: {
				
				// new Boolean(String) is true only for "true" in any case, so null or any other
				// text fails this assertion.
				assertTrue( new Boolean(customAttribute.getValue()));
				break;
			}
			
			case DateAttribute: {
				
				assertTrue("Unexpected value for date which should default to \"2014-06-29\"", "2014-06-29".equals(customAttribute.getValue()));
				break;
			}
			
			case DateTimeAttribute: {					
				
				assertTrue("Unexpected datetime value which should default to \"2014-07-31T18:45:00Z\"", "2014-07-31T18:45:00Z".equals(customAttribute.getValue()));
				break;
			}
			
			case DurationAttribute: {
				
				assertTrue("Unexpected duration which should default to 10 days", "P10D".equals(customAttribute.getValue()));
				break;
			}
			
			case FloatAttribute: {
				
				assertTrue("123.45".equals(customAttribute.getValue()));
				break;
			}
			
			case IntegerAttribute:	{
				
				assertTrue("0".equals(customAttribute.getValue()));
				break;
			}
			
			case StringAttribute: {
				
				assertTrue("Simple text value".equals(customAttribute.getValue()));
				break;
			}
			
			case TimeAttribute:	{
				
				assertTrue("10:45:00".equals(customAttribute.getValue()));
				break;
			}
			
			case VisibilityAttribute: {
				
				// Visibility is checked through its enumeration literal name, not through
				// getValue.
				assertTrue(customAttribute.getIsEnumeration());
				assertTrue("Unexpected visibility value which should default to medium", "Medium".equals(customAttribute.getLiteralName()));
				break;
			}
			
			// Also reached for UnknownAttributeType, which getType returns when no name matches.
			default: {						
				
				System.err.println(RequirementAttributes.UnknownAttributeType.getAttributeName() + " detected: " + customAttribute.getName());
				System.err.println("Value: " + customAttribute.getValue());
				break;
			}
		}
}
		
		/**
		 * @param artifact The collection like artifact
		 * @param noOfLinks The expected number of links
		 * @param noOfMembers Expected number of member links (links without a type)
		 */
		public static void assertCollection(ReportResource artifact, int noOfLinks, int noOfMembers) {
			System.out.println("Validating the membership links for " + artifact.getTitle());
			// The size check comes first, so a wrong count fails with both numbers in the message
			// before membership is counted.
			List<Link> links = artifact.getLinks();
			assertTrue(
					String.format(
							"Unexpected number of links for collection %s; should be %s, but was %s", 
							artifact.getTitle(), 
							noOfLinks,
							links.size()),
							links.size() == noOfLinks);
			// Links with a null or empty type count as members and typed links as non-members;
			// with (61, 61), for example, all 61 links must be untyped.
			int memberLinks = 0;
			int nonMemberLinks = 0;
			for ( Link link : links ) {
				if ( PublishFixture.isNullOrEmpty(link.getType()) ) {
					memberLinks++;
				} else {
					nonMemberLinks++;
				}
			}
			assertTrue("Number of collection members does not match the expected " + noOfMembers, memberLinks == noOfMembers);
			assertTrue("Total collection links does not match expected " + noOfLinks, (memberLinks + nonMemberLinks) == noOfLinks);
		}
		
		/**
		 * @param artifact The module like artifact
		 * @param noOfMembers The expected number of members
		 */
		public static void assertModule(ReportResource artifact, int noOfMembers) {
			System.out.println("Validating the membership links for " + artifact.getTitle());
			// Checks the binding count, then that every binding's module URL equals the artifact
			// URL as an exact string.
			List<ContextBinding> bindings = artifact.getBindings();
			assertTrue(
					String.format(
							"Unexpected number of members for module %s; should be %s, but was %s", 
							artifact.getTitle(), 
							noOfMembers,
							bindings.size()),
							bindings.size() == noOfMembers);
			for ( ContextBinding binding : bindings ) {
				assertTrue(
						String.format(
								"Binding %s does not point to the expected module %s, but %s", 
								binding.getUrl(),
								artifact.getUrl(),
								binding.getModuleUrl()), 
								artifact.getUrl().equals(binding.getModuleUrl()));
			}
		}

		/**
		 * Maps custom attribute display names to the cases in assertAttribute;
		 * UnknownAttributeType is the fallback returned by getType.
		 */
		enum RequirementAttributes {
			
			BooleanAttribute("Boolean Attribute"), 
			DateAttribute("Date Attribute"), 
			DateTimeAttribute("DateTime Attribute"), 
			DurationAttribute("Duration Attribute"), 
			FloatAttribute("Float Attribute"),
			IntegerAttribute("Integer Attribute"), 
			StringAttribute("String Attribute"), 
			TimeAttribute("Time Attribute"), 
			VisibilityAttribute("Visibility Attribute"),
			UnknownAttributeType("Unknown Attribute Type");
			
			private String attributeName;
			
			private RequirementAttributes(String attributeName) {
				
				this.attributeName = attributeName;
			}
			
			public String getAttributeName() {
				
				return this.attributeName;
			}
		}		
	}
	
	/**
	 * Modified-since time for the delta resources feed, set in setUp.
	 */
	private Date start = null;
	private PublishFixture __publish = new PublishFixture(this);
	private String projectUrl = null;
	
	@Override
	protected void setUp() throws Exception {
		// Kept when the project has to be created, so the delta feed covers everything created
		// from here on.
		start = Calendar.getInstance().getTime(); // start with the current date 
		createRepository();
		updateTemplate();
		Project project = repository.getProject(__publish.getReportingProjectName());
		// A missing project is created through the fixture, which returns its URL; an existing
		// project supplies its own URL.
		if ( project == null ) {
			System.out.println(String.format("Project %s needs to be created", __publish.getReportingProjectName()));
			projectUrl = __publish.getReportingProjectCreateIfNotPresent();
		} else {
			System.out.println(String.format("Project %s exists", __publish.getReportingProjectName()));
			// Calendar.HOUR is the 12-hour field, so setting HOUR 0 together with AM_PM 0 (AM)
			// gives local midnight of today; milliseconds are not cleared, so 15:42:10.123 becomes
			// 00:00:00.123 on the same day.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.AM_PM, 0);
			start = cal.getTime();
			System.out.println(String.format("Start time set to %s", start));
			projectUrl = project.getUrl();
		}
	}
	
	/**
	 * The link types feed must have one project element whose about URL lies in the repository and
	 * ends with the project id, with as many LinkType elements and titles as the fixture's name
	 * list, each title in that list.
	 */
	public void testGetProjectLinkTypes() throws Exception {
		System.out.print("ETL: Getting the link types for project ");
		// The project id is taken from the project URL by the fixture and used both to build the
		// feed URL and to check returned URLs.
		String projectId = PublishFixture.getSlug(projectUrl);
		assertNotNull(projectId);
		System.out.println(projectId);
		__publish.retrieveAllPages(
				__publish.getPublishLinkTypesETLUrl(projectId),
				new IReportingXMLValidator() {
					public void validateDocument(Document doc) throws Exception {
						System.out.println("Validating link types page");
						NodeList projects = XPathParser.findNodes("/dataSource/project", doc);
						System.out.println("Checking project elements");
						assertNotNull(projects);
						assertEquals(1, projects.getLength());
						NodeList projectUrls = XPathParser.findNodes("/dataSource/project/about", doc);
						System.out.println("Checking project about element");
						assertNotNull(projectUrls);
						assertEquals(1, projectUrls.getLength());
						Node urlNode = projectUrls.item(0);
						assertNotNull(urlNode);
						String value = urlNode.getTextContent();
						assertNotNull(value);
						value = value.trim();
						assertTrue(value.startsWith(repository.getJfsRepository().getUrlString()));
						assertTrue(value.endsWith(projectId));
						System.out.print("Checking the number of link types: ");
						NodeList linkTypes = XPathParser.findNodes("/dataSource/project/LinkType", doc);
						assertEquals(PublishFixture.getReportingLinkTypeNames().size(), linkTypes.getLength());
						System.out.println(linkTypes.getLength());
						NodeList linkTypeTitles = XPathParser.findNodes("/dataSource/project/LinkType/title", doc);
						assertEquals(PublishFixture.getReportingLinkTypeNames().size(), linkTypeTitles.getLength());
						System.out.println("Checking the link type titles");
						for( int i = 0; i < linkTypeTitles.getLength(); i++ ) {
							Node titleNode = linkTypeTitles.item(i);
							assertNotNull(titleNode);
							String title = titleNode.getTextContent();
							assertNotNull(title);
							title = title.trim();
							System.out.print(title);
							assertTrue(PublishFixture.getReportingLinkTypeNames().contains(title));
							System.out.println(" OK");
						}
					}
				},
				projectId);
	}
	
	/**
	 * A null date asks for the full resources feed; the total and all five artifact flags are
	 * checked after the last page.
	 */
	public void testGetFullResourcesPages() throws Exception {
		System.out.print("ETL: Getting the resources for project ");
		String projectId = PublishFixture.getSlug(projectUrl);
		assertNotNull(projectId);
		System.out.println(projectId);
		ReportingResourcesValidator validator = new ReportingResourcesValidator(projectId);
		__publish.retrieveAllPages(
				__publish.getPublishResourcesETLUrl(null, projectId, true),
				validator,
				projectId);
		assertEquals(EXPECTED_TOTAL_PROJECT_RESOURCES, validator.getTotalArtifacts());
		validator.assertNonDeadCode();
	}
	
	/**
	 * Same checks as the full feed, but from the start time chosen in setUp, so the same total of
	 * resources must fall after that time.
	 */
	public void testGetDeltaResourcesPages() throws Exception {
		System.out.print("ETL: Getting the resources for project ");
		String projectId = PublishFixture.getSlug(projectUrl);
		assertNotNull(projectId);
		System.out.println(projectId);
		ReportingResourcesValidator validator = new ReportingResourcesValidator(projectId);
		__publish.retrieveAllPages(
				__publish.getPublishResourcesETLUrl(start, projectId, true),
				validator,
				projectId);
		assertEquals(EXPECTED_TOTAL_PROJECT_RESOURCES, validator.getTotalArtifacts());
		validator.assertNonDeadCode();
	}
	
	/**
	 * Deletes any existing template of this name from the public context, then uploads the archive
	 * from data/ as a jar named after the file without ".archive".
	 */
	private void updateTemplate() throws Exception {
		final String templateName = "Reporting Tests Template";
		System.out.println("Deleting template " + templateName);
		String projectTemplateUrl = ProjectTemplateServiceTest.queryForProjectTemplate(templateName);
		if ( projectTemplateUrl != null ) {
			deleteResource(projectTemplateUrl,
					repository, 
					this.repository.getUrlString() + "_PUBLIC_CONTEXT", 
					"*");
		}
		else {
			System.out.println("Template not found");
		}
		final String archiveFileName = "ReportingTestsTemplate.archive";
		System.out.println("Creating template " + templateName);
		byte[] templateArchiveBytes = getByteArrayFromFile("data/" + archiveFileName);
		// Posts to the project templates service with private=*; the response must have status
		// 201.
		RestResponse response = this.postResourceBytesReturnResponse(
				this.repository.getUrlString() + String.format("%s?private=*", RRCConstants.Service.ProjectTemplates.getName()),
				templateArchiveBytes,
				HttpContentTypes.Jar.getMimeType(),
				archiveFileName.replace(".archive", ""),
				projectUrl,
				201,
				true
				);
		URL templateUrl = response.getLocation();
		assertNotNull(templateUrl);
		
		// Building a URI throws URISyntaxException if the Location header is not a valid URI,
		// which fails setUp.
		new URI(templateUrl.toString());
	}
}
