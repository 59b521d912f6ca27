/*
 * Times client link operations with PerformanceTestRunner: testFindLinks saves one link between
 * two references and then measures four lookups of it, by source or target, with and without the
 * link type id. doCreateLinks wraps the inherited bulk creation in a runner but is not run as a
 * test.
 */
package com.ibm.team.links.client.test;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.tests.performance.PerformanceTestRunner;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.tests.common.IProblem;

import java.util.Collection;

public class ClientLinksPerformanceTest extends AbstractLinksPerformanceTest {

	/**
	 * Sub-class must provide constructor that takes a string parameter for super class
	 * 
	 * @param name
	 */
	public ClientLinksPerformanceTest(String name) {
		super(name);
	}
	
	public void setUp() throws Exception {
		super.setUp();
	}

	/*	 
	 * NOTE: Method name starting with do will get excluded from test.
	 */
	public void doCreateLinks() throws Exception {
		// Times createAndSaveLinks, which saves NO_TOTAL_SRC_REFS times NO_LINKS_FROM_ONE_SRC_REF,
		// that is 20 x 8 = 160 links.
		new PerformanceTestRunner() {
			protected void test() throws Exception {				
				createAndSaveLinks();
			}
		}.run(this, 1, 1);	
	}
	
	public void testFindLinks() throws Exception {
		final String qryLink = getLinkName(1);
		
		// Each query below asserts exactly one result, so these endpoints must carry only the link
		// saved next.
		final IReference qrySrcRef = createItemReference(IProblem.ITEM_TYPE);
		
		final IReference qryTrgRef = createItemReference(IContributor.ITEM_TYPE);

		ILink link = linkManager.createLink(qryLink, qrySrcRef, qryTrgRef);
		linkManager.saveLink(link, null);
		
		new PerformanceTestRunner() {
			protected void test() throws Exception {				
				Collection links = null;
				links=linkManager.findLinksBySource(qryLink, qrySrcRef, null).getAllLinksFromHereOn();
				assertEquals(1, links.size());
			}
			// The tag labels the timing results for this scenario.
			protected String getScenarioTag() {
				return "findLinksBySource(linkTypeId, srcRef)";
			}
		}.run(this, 5, 1);
		
		// Same source reference without a link type filter; still one link.
		new PerformanceTestRunner() {
			protected void test() throws Exception {				
				Collection links = linkManager.findLinksBySource(qrySrcRef, null).getAllLinksFromHereOn();
				assertEquals(1, links.size());
			}
			protected String getScenarioTag() {
				return "findLinksBySource(srcRef)";
			}
		}.run(this, 5, 1);		
		
		// Lookups from the target end, first filtered by link type id, then not.
		new PerformanceTestRunner() {
			protected void test() throws Exception {				
				Collection links = linkManager.findLinksByTarget(qryLink, qryTrgRef, null).getAllLinksFromHereOn();
				assertEquals(1, links.size());
			}
			protected String getScenarioTag() {
				return "findLinksByTarget(linkTypeId, srcRef)";
			}
		}.run(this, 5, 1);
		
		new PerformanceTestRunner() {
			protected void test() throws Exception {				
				Collection links = linkManager.findLinksByTarget(qryTrgRef, null).getAllLinksFromHereOn();
				assertEquals(1, links.size());
			}
			protected String getScenarioTag() {
				return "findLinksByTarget(srcRef)";
			}
		}.run(this, 5, 1);
	}
}
