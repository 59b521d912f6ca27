/*
 * Runs ETL publish feeds across two projects page by page: link types, resources with and without
 * link info, links only, and modified-since variants of these. setUp records the start time before
 * it ensures the two projects exist, so objects created there fall after start. Pages are fetched
 * through the fixture with no validator. Two tests create and then delete requirements or links,
 * pausing between steps, before fetching a modified-since feed in which the deletions should
 * appear.
 */
package com.ibm.rdm.client.api.tests.publish;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PublishETLTests extends ReportTestCase {

	private PublishFixture __publish = new PublishFixture(this);
	private String project1Url = null;  
	private String project2Url = null;
	private Date start = null;
	
	@Override
	protected void setUp() throws Exception {
		// Taken before the projects are ensured, so the modified-since tests also cover anything
		// created by the calls below.
		start = Calendar.getInstance().getTime(); // start with the current date 
		createRepository();
		project1Url = __publish.getJKEProjectCreateIfNotPresent();
		project2Url = __publish.getMeterProjectCreateIfNotPresent();
	}
	
	public void testGetAllLinkTypesPages() throws Exception {
		start("testGetAllLinkTypesPages");
		System.out.println("ETL: Getting link types pages...");
		__publish.retrieveAllPages(__publish.getPublishLinkTypesETLUrl());
	}
	
	public void testGetAllResourcesPages() throws Exception {
		start("testGetAllResourcesPages");
		System.out.println("ETL: Getting resources pages...");
		__publish.retrieveAllPages(__publish.getPublishResourcesETLUrl(null));
	}
	
	public void testGetNoLinksResourcesPages() throws Exception {
		start("testGetNoLinksResourcesPages");
		System.out.println("ETL: Getting resources pages without link info...");
		__publish.retrieveAllPages(__publish.getPublishResourcesNoLinksETLUrl(null, false));
	}
	
	public void testGetLinksOnlyResourcesPages() throws Exception {
		start("testGetLinksOnlyResourcesPages");
		System.out.println("ETL: Getting link info for resources pages...");
		__publish.retrieveAllPages(__publish.getPublishResourcesLinksOnlyETLUrl(null));
	}
	
	public void testGetModifiedResourcesPages() throws Exception {
		start("testGetModifiedResourcesPages");
		System.out.println("ETL: Getting resources pages modified since " + start);
		__publish.retrieveAllPages(__publish.getPublishResourcesETLUrl(start));
	}
	
	public void testGetModifiedNoLinksResourcesPages() throws Exception {
		start("testGetModifiedNoLinksResourcesPages");
		System.out.println("ETL: Getting resources pages (without link info) modified since " + start);
		__publish.retrieveAllPages(__publish.getPublishResourcesNoLinksETLUrl(start, false));
	}
	
	public void testGetModifiedLinksOnlyResourcesPages() throws Exception {
		start("testGetModifiedLinksOnlyResourcesPages");
		System.out.println("ETL: Getting resources pages (link info only) modified since " + start);
		__publish.retrieveAllPages(__publish.getPublishResourcesLinksOnlyETLUrl(start));
	}
	
	public void testGetDeletedResourcesForETL() throws Exception {
		int numReqs = 110;
		System.out.println("ETL: Creating " + numReqs + " requirements ");
		// The requirements are created in the first project, and their locations are used below
		// for deletion.
		List<String> locations = createRequirements(numReqs, null, project1Url);
		thinkPlus(10000);
		System.out.println("ETL: Deleting the newly created requirements");
		for( String location : locations ) {
			deleteResource(location);
		}
		thinkPlus(15000);
		__publish.retrieveAllPages(__publish.getPublishResourcesETLUrl(start));
	}
	
	public void testGetDeletedResourceLinksForETL() throws Exception {
		int numReqs = 220;
		System.out.println("ETL: Creating " + numReqs + " requirements");
		List<String> locations = createRequirements(numReqs, null, project2Url);
		// Timestamp taken before the links are created
		Date modifiedSince = Calendar.getInstance().getTime();
		thinkPlus(10000);
		// 120 is only the initial capacity; 220 requirements give 219 links, and the list grows to
		// hold them.
		List<String> links = new ArrayList<String>(120);
		String linkType = getSameAsTypeUrl("http://www.ibm.com/xmlns/rdm/types/Link", project2Url);
		System.out.println("ETL: Linking the new requirements");
		// Links each requirement to the next; the last has no successor, so n requirements give n
		// - 1 links.
		for( int i = 0; i < locations.size(); i++ ) {
			if ( i < (locations.size() - 1) ) {
				String source = locations.get(i);
				String target = locations.get(i + 1);
				String link = ResourcesTest.createLink(linkType, source, target, repository, project2Url, true);
				System.out.println("Link " + i + " created: " + link);
				links.add(link);
			}
		}
		thinkPlus(15000);
		System.out.println("Deleting the new links...");
		for( String link : links ) {
			deleteResource(link, project2Url);
		}
		thinkPlus(15000);
		// Uses modifiedSince, taken after the requirements were created, rather than start from
		// setUp.
		__publish.retrieveAllPages(__publish.getPublishResourcesETLUrl(modifiedSince));
	}
	
	/**
	 * Logs the test name with the current UTC time; this method and the start field share a name,
	 * but Java keeps methods and fields apart.
	 */
	private void start(String test) {
		System.out.println(test + " started at " + getCurrentUTCDate());
	}
}
