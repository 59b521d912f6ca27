/*
 * Tests the reporting ETL resource feed for a project made from the reporting testing template. It
 * checks every page of artifact XML for page counts, project links, custom attribute values,
 * collection links and module bindings. setUp uploads the template once per JVM run, then finds or
 * creates the reporting project and records its URL and a start time. Each test takes the project
 * id from that URL and passes a fresh validator to the fixture's retrieveAllPages. Because the
 * validator's counter and flags persist across validateDocument calls, the test can check the page
 * total and call assertNonDeadCode once retrieval returns.
 */
package com.ibm.rdm.client.api.tests.publish;

import com.ibm.rdm.client.api.Project;
import com.ibm.rdm.client.api.tests.ServerTestCase;
import com.ibm.rdm.fronting.server.common.util.XPathParser;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Test the reporting ETL resources data dump for a project created from the reporting testing template
 */
public class PublishCustomProjectTests extends ReportTestCase
{
	/**
	 * Exact artifact count that a full dump of a freshly created project must produce, summed over
	 * all pages.
	 */
	private final static int EXPECTED_TOTAL_PROJECT_RESOURCES = 771;
	
	/**
	 * One instance is meant to span one whole paged retrieval, since its total and flags carry
	 * over between validateDocument calls. Each flag starts true and is cleared only by the branch
	 * that checks one named collection, view or module.
	 */
	static public class ReportingResourcesValidator implements IReportingXMLValidator
	{
		private int totalArtifacts = 0;
		private String projectId = null;
		private boolean collectionNotTested = true;
		private boolean secondCollectionNotTested = true;
		private boolean viewNotTested = true;
		private boolean testModuleNotTested = true;
		private boolean secondaryModuleNotTested = true;
		
		public ReportingResourcesValidator(String projectUUID)
		{
			projectId = projectUUID;
		}
		public int getTotalArtifacts()
		{
			return totalArtifacts;
		}
		
		
		/**
		 * Call only after every page has been validated; it fails on the first branch that never
		 * matched an artifact on any page.
		 */
		public void assertNonDeadCode (){
			//try to catch any dead code
			assertFalse ("Code for collection 'Requirement Artifacts' not executed!",collectionNotTested);
			assertFalse ("Code for collection 'Requirements Starting with 2' not executed!",secondCollectionNotTested);
			assertFalse ("Code for view 'Module Requirements' not executed!",viewNotTested);
			assertFalse ("Code for 'Test Module' not executed!",testModuleNotTested);
			assertFalse ("Code for 'Secondary Module' not executed!",secondaryModuleNotTested);
		}

		@Override
		public void validateDocument(Document doc) throws Exception
		{
			String prefix = "/dataSource/artifact";
			System.out.println("Validating resources page");
			NodeList artifacts = XPathParser.findNodes(prefix, doc);
			System.out.println("Checking artifact elements");
			assertNotNull(artifacts);
			int pageArtifacts = artifacts.getLength();
			System.out.println("Data page has "+pageArtifacts+" artifacts");
			// Running total across pages, e.g. pages of 100, 100 and 50 artifacts leave 250.
			totalArtifacts += pageArtifacts;
			
			
			//check to see if there's an alternative url for each project
			NodeList projectUrls = XPathParser.findNodes(prefix + "/location/project/alternative",doc);
			System.out.println ("Checking artifacts project data");
			assertNotNull(projectUrls);
			// Every artifact must carry a project alternative URL, so a page of 50 artifacts needs
			// exactly 50 matching nodes.
			assertEquals(pageArtifacts,projectUrls.getLength());
			
			// An empty page passes once the counts agree; the return is needed because item(0)
			// below would have nothing to read.
			if (pageArtifacts == 0){
				return;
			}
			
			//Retrieve the first alternative url from the list
			Node urlNode = projectUrls.item(0);
			assertNotNull(urlNode);
			String value = urlNode.getTextContent();
			assertNotNull(value);
			value = value.trim();
			// Only the first URL is checked against the repository prefix; the per-artifact loop
			// checks just the project suffix.
			assertTrue(value.startsWith(repository.getUrlString()));
			assertTrue(value.endsWith(projectId));

			for (int i=0; i<artifacts.getLength(); i++)
			{
				Node artifactNode = artifacts.item(i);
				assertNotNull(artifactNode);
				
				//Retrieve the artifact information
				ReportResource artifact = new ReportResource( artifactNode);
				System.out.println("Validating "+ artifact.getTitle());
				assertNotNull(artifact.getTitle());
				assertNotNull(artifact.getFormat());
				assertNotNull(artifact.getProjectAltUrl());
				assertTrue(artifact.getProjectAltUrl().endsWith(projectId));
				
				//Retrieve the specific type information
				ObjectType objectType = artifact.getObjectType();
				assertNotNull(objectType);
				assertNotNull(objectType.getProjectAreaItemId());
				// Every artifact's type must belong to the same project as the page, not merely
				// share the id suffix.
				assertTrue("Requirement type project does not match the page project!",projectId.equals(objectType.getProjectAreaItemId()));
				assertNotNull(objectType.getName());
				if ("Requirement".equals(objectType.getName())){
					System.out.println (artifact.getTitle()+" is a Requirement");
					// Only the artifact titled Embedded has its primary text checked, and it must
					// contain the phrase from the template.
					if ("Embedded".equals(artifact.getTitle())){
						assertFalse("Primary text should not be empty", PublishFixture.isNullOrEmpty(artifact.getPrimaryText()));
						assertTrue(String.format("Primary text %s should contain 'embedded text'",artifact.getPrimaryText()), artifact.getPrimaryText().contains("embedded text"));
					}
					// Each custom attribute on a requirement is compared with the default value
					// the template gives that attribute.
					List<CustomAttribute> attributes = objectType.getCustomAttributes();
					assertNotNull(attributes);
					for (CustomAttribute attribute : attributes) {
						assertAttribute(attribute);
					}
				}
				//test the module and collection types
				if ("Collection".equals(artifact.getFormat())){
					System.out.println("Validation collection like artifact named "+artifact.getTitle());
					if ("Requirements Collection".equals(objectType.getName())){
						assertEquals("Requirement Artifacts",artifact.getTitle());
						// 250 links with 249 members means exactly one link has a non-empty type
						// and is counted as a non-member.
						assertCollection(artifact, 250, 249);
						collectionNotTested = false;
					} else if ("Personal Collection".equals(objectType.getName())){
						assertEquals("Requirements Starting with 2",artifact.getTitle());
						assertCollection(artifact, 61, 61);
						secondCollectionNotTested = false;
					} else if (artifact.getTitle().contains("Module Requirements")){
						assertCollection(artifact, 250, 250);
						viewNotTested = false;
					}
				} else if ("Module".equals(artifact.getFormat())){
					// A Requirements Module titled Test Module needs 250 bindings; every other
					// module of that type needs exactly 10.
					if ("Requirements Module".equals(objectType.getName())){
						if ("Test Module".equals(artifact.getTitle())){
							assertModule(artifact,250);
							testModuleNotTested = false;
						} else {
							assertModule(artifact,10);
							secondaryModuleNotTested = false;
						}
					}
				}
			}
		}

		/**
		 * Linear search by display name; an unmatched name yields UnknownAttributeType, which
		 * sends the attribute to the logging default branch instead of failing.
		 */
		static private RequirementAttributes getType (CustomAttribute attribute){
			
			for (RequirementAttributes type : RequirementAttributes.values()) {
				if (type.getAttributeName().equals(attribute.getName())){
					return type;
				}
			}
			return RequirementAttributes.UnknownAttributeType;
		}
		
		static public void assertAttribute (CustomAttribute customAttribute){
			RequirementAttributes type = getType(customAttribute);
			switch(type){
			case BooleanAttribute:
				// new Boolean(String) is true only for "true" in any letter case, so any other
				// value, including null, fails.
				assertTrue(new Boolean(customAttribute.getValue()));
				break;
			case ColorAttribute:
				{	
					assertTrue (customAttribute.getIsEnumeration());
					assertTrue (customAttribute.getIsMultiValued());
					// Although the attribute is multi-valued, only the single literal name exposed
					// by the wrapper is compared.
					assertTrue("The expected value for the color attribute is either black or white", 
								"White".equals(customAttribute.getLiteralName()) || "Black".equals(customAttribute.getLiteralName()));
					break;
				}
			case DateAttribute:
				{
					// Values are compared as exact strings, so a different date format for the
					// same day fails.
					assertTrue("Unexpected value for date which should default to \"2014-06-29\"",("2014-06-29".equals(customAttribute.getValue())));	
					break;
				}
			case DateTimeAttribute:
				{
					assertTrue("Unexpected datetime value which should default to \"2014-07-31T18:45:00Z\"",("2014-07-31T18:45:00Z".equals(customAttribute.getValue())));
					break;
				}
			case DurationAttribute:
				{
					assertTrue("Unexpected duration which should default to 10 days",("P10D".equals(customAttribute.getValue())));
					break;
				}
			case FloatAttribute:
				assertTrue("123.45".equals(customAttribute.getValue()));
				break;
			case IntegerAttribute:
				assertTrue("0".equals(customAttribute.getValue()));
				break;
			case StringAttribute:
				assertTrue("Simple text value".equals(customAttribute.getValue()));
				break;
			case TimeAttribute:
				{
					assertTrue("10:45:00".equals(customAttribute.getValue()));
					break;
				}
			case VisibilityAttribute: 
				{
					assertTrue(customAttribute.getIsEnumeration());
					assertTrue("Unexpected visibility value which should default to medium","Medium".equals(customAttribute.getLiteralName()));
					break;
				}
			// Attributes with no matching constant only print to stderr and never fail the test.
			default:
				System.err.println(RequirementAttributes.UnknownAttributeType.getAttributeName()+" detected: "+customAttribute.getName());
				System.err.println("Value: "+customAttribute.getValue());
				break;
			}
		}

		/**
		 * A link with a null or empty type counts as a member and any typed link as a non-member;
		 * the total size must match first.
		 */
		public static void assertCollection (ReportResource artifact, int noOfLinks, int noOfMembers){
			System.out.println("Validating the membership links for "+artifact.getTitle());
			List<Link> links = artifact.getLinks();
			assertTrue(String.format("Unexpected number of links for collection %s; should be %s, but was %s", artifact.getTitle(),noOfLinks,links.size()),links.size()==noOfLinks);
			int memberLinks = 0;
			int nonMemberLinks = 0;
			for (Link link : links) {
				if (PublishFixture.isNullOrEmpty(link.getType())){
					memberLinks++;
				} else {
					nonMemberLinks++;
				}
			}
			assertTrue("Number of collection members does not match the expected " + noOfMembers, memberLinks==noOfMembers);
			assertTrue("Total collection links does not match expected " + noOfLinks, memberLinks+nonMemberLinks==noOfLinks);
		}
		
		/**
		 * Each binding's module URL must equal the module artifact's own URL, and the binding
		 * count must equal noOfMembers.
		 */
		public static void assertModule (ReportResource artifact, int noOfMembers){
			System.out.println("Validating the membership links for "+artifact.getTitle());
			List<ContextBinding> bindings = artifact.getBindings();
			assertTrue(String.format("Unexpected number of members for module %s; should be %s, but was %s", artifact.getTitle(),noOfMembers,bindings.size()),bindings.size()==noOfMembers);
			for (ContextBinding binding : bindings) {
				assertTrue(String.format("Binding %s does not point to the expected module %s, but %s", binding.getUrl(),artifact.getUrl(),binding.getModuleUrl()),(artifact.getUrl().equals(binding.getModuleUrl())));
			}
		}
		
		/**
		 * Maps the template's attribute display names to the cases checked in assertAttribute.
		 */
		enum RequirementAttributes {
			BooleanAttribute("Boolean Attribute"),
		    ColorAttribute("Color Attribute"),
		    DateAttribute("Date Attribute"),
		    DateTimeAttribute("DateTime Attribute"),
		    DurationAttribute ("Duration Attribute"),
		    FloatAttribute ("Float Attribute"),
		    IntegerAttribute("Integer Attribute"),
		    StringAttribute("String Attribute"),
		    TimeAttribute("Time Attribute"),
		    VisibilityAttribute("Visibility Attribute"),
		    UnknownAttributeType("Unknown Attribute Type");

		    private String attributeName;
		    
		    private RequirementAttributes (String attributeName){
		    	this.attributeName = attributeName;
		    }
		    public String getAttributeName (){
		    	return attributeName;
		    }
		};
		
	}
	
	/**
	 * Static so the template upload happens once per JVM, even though each test method runs on its
	 * own instance.
	 */
	private static boolean templateUpdated = false;
	/**
	 * Holds the test configuration and project helpers for this instance; setUp may replace its
	 * configuration.
	 */
	private final PublishFixture __publish = new PublishFixture(this);
	private String projectUrl = null;
	private Date start = null;
	
	@Override
	protected void setUp() throws Exception
	{	
		// Taken before setup work, so for a newly created project the delta test's cutoff precedes
		// every artifact created here.
		start=Calendar.getInstance().getTime();
		super.setUp();
		think();
		if (templateUpdated){
			System.out.println("Template already updated for the current run");
		} else {
			updateTemplate("Reporting Testing Template", "ReportingTestsTemplate.archive", __publish.getTestConfiguration());
			templateUpdated = true;
		}
		
		//check to see if the target project exists
		Project project = repository.getProject(__publish.getReportingProjectName());
		// A missing project is created from the template; start keeps its pre-setup value.
		if (project == null){
			System.out.println(String.format("Project %s needs to be created",__publish.getReportingProjectName()));
			projectUrl = __publish.getReportingProjectCreateIfNotPresent();
		} else {
			System.out.println(String.format("Project %s exists",__publish.getReportingProjectName()));
			//strip off the time of day
			java.util.Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.AM_PM, 0);
			start=cal.getTime();
			
			System.out.println(String.format("Start time set to %s",start));
			projectUrl = project.getUrl();
			 // The configuration is rebuilt from the existing project's URL so later ETL calls
			 // target that project.
			 __publish.setTestConfiguration(getDefaultConfiguration(repository, projectUrl));
		}
	}

	/**
	 * Test retrieving a specific project's link types feed
	 * @throws Exception If problems parsing results
	 */
	public void testGetProjectLinkTypes() throws Exception
	{
		System.out.print("ETL: Getting the link types for project ");
		// The slug of the project URL is the id used in ETL URLs and expected at the end of every
		// project URL in the feed.
		String projectId = PublishFixture.getSlug(projectUrl);
		assertNotNull(projectId);
		System.out.println(projectId);
		//link types are retrieved per project and complete
		__publish.retrieveAllPages(__publish.getPublishLinkTypesETLUrl(projectId), new LinkTypesXMLValidator(projectId), projectId, false);				
	}

	public void testGetFullResourcesPages() throws Exception{
		System.out.print("ETL: Getting the resources for project ");
		String projectId = PublishFixture.getSlug(projectUrl);
		assertNotNull(projectId);
		System.out.println(projectId);
		//test the default etl url
		String url = __publish.getPublishResourcesETLUrl(null, null,false);
		ServerTestCase.getResourceResponse(url, __publish.getTestConfiguration());
		//test the project/ full dump
		ReportingResourcesValidator validator = new ReportingResourcesValidator (projectId);
		// Full project dump with no date cutoff; every page goes through the same validator, so
		// its total covers the whole feed.
		__publish.retrieveAllPages(__publish.getPublishResourcesETLUrl(null, projectId, true), validator, projectId, false);
		//for a fresh project there'll be a total of exactly expected artifacts
		assertEquals(EXPECTED_TOTAL_PROJECT_RESOURCES, validator.getTotalArtifacts());
		validator.assertNonDeadCode();
	}
	
	public void testGetDeltaResourcesPages() throws Exception{
		System.out.print("ETL: Getting the project resources modified since "+start);
		String projectId = PublishFixture.getSlug(projectUrl);
		assertNotNull(projectId);
		System.out.println(projectId);
		ReportingResourcesValidator validator = new ReportingResourcesValidator (projectId);
		// Delta dump from start, which is either the pre-setup time or today's midnight, depending
		// on how setUp found the project.
		__publish.retrieveAllPages(__publish.getPublishResourcesETLUrl(start, projectId, true), validator, projectId, false);
		//so there should at least be the expected number of resources
		int deltaExpected = 781;
		assertTrue(deltaExpected <= validator.getTotalArtifacts());
		validator.assertNonDeadCode();
	}
}
