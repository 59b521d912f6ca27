/*
 * Runs the shared multiple-link tests on the client by delegating to a MultipleAuditableLinksTest
 * prepared in setUp, and adds one client-only test for link events. That test registers a listener
 * for save and delete events, saves and deletes one link singly and two links as a batch, waits
 * for the link manager's event source to go idle, and then checks the six recorded events in
 * order.
 */
package com.ibm.team.links.client.test;

import com.ibm.team.links.client.ILinkEvent;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.test.MultipleAuditableLinksTest;
import com.ibm.team.links.common.test.framework.AbstractCommonLinkTest;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.tests.common.IProblem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClientMultipleAuditableLinksTest extends AbstractLinkClientTest {
	/**
	 * Built from the test name during field initialization, after super(name) has run; setUp gives
	 * it the client helper before each test.
	 */
	private MultipleAuditableLinksTest commonTest = new MultipleAuditableLinksTest(getName());
	
	public ClientMultipleAuditableLinksTest(String name) {
		super(name);
	}
	
	protected AbstractCommonLinkTest commonTest() {
		return commonTest;
	}
	
	public void testLinkEventListener() throws Exception {
		final List<ILinkEvent> eventLinks = new ArrayList<ILinkEvent>();
		
		// Snapshots an event's source, type and link so the list keeps its own event objects after
		// the listener returns.
		class LinkEventCopy extends Event implements ILinkEvent {
			private static final long serialVersionUID = 1L;

			private ILink link;

			public LinkEventCopy(ILinkEvent e) {
				super(e.getEventSource(), e.getEventType());
				link = e.getLink();
			}

			public ILink getLink() {
				return link;
			}
		}

		IListener listener = new IListener() {

			// Every event delivered here is cast to ILinkEvent; only the two link event types are
			// subscribed below, and each batch is appended in delivery order.
			public void handleEvents(List events) {
				Iterator i = events.iterator();
				while (i.hasNext()) {
					ILinkEvent e = (ILinkEvent) i.next();
					eventLinks.add(new LinkEventCopy(e));
				}
			}
		};

		// Registered before any link is saved, so the first save is already observed.
		linkManager.addGenericListener("com.ibm.team.links.LinkDeletedEvent",listener);
		linkManager.addGenericListener("com.ibm.team.links.LinkSaveEvent",listener);

		IReference r1 = createItemReference(IContributor.ITEM_TYPE);
		IReference r2 = createItemReference(IProblem.ITEM_TYPE);

		// A link from r1 to itself; saving and then deleting it yields event 0 (save) and event 1
		// (delete).
		ILink link1 =linkManager.createLink("test", r1, r1);
		linkManager.saveLink(link1, null);
		linkManager.deleteLink(link1, null);
		
		ILink link2 =linkManager.createLink("testb", r2, r2);
		ILink link3 =linkManager.createLink("testa", r1, r1);
		List<ILink> links = new ArrayList<ILink>(2);
		links.add(link2);
		links.add(link3);
		// Batch calls yield one event per link in list order: saves of link2 and link3 as events 2
		// and 3, then their deletes as events 4 and 5.
		linkManager.saveLinks(links, null);
		linkManager.deleteLinks(links, null);
		
		// Blocks until the link manager's event source is no longer busy, so all six events are in
		// the list before it is checked; the cast requires the link manager to be an EventSource.
		waitFor((EventSource) linkManager);
		assertEquals(6, eventLinks.size());

		// Each check pairs an expected event type with the link it should carry, following the
		// sequence above.
		ILinkEvent event = eventLinks.get(0);
		assertEquals(event.getEventType(),"com.ibm.team.links.LinkSaveEvent");
		checkLink(link1, event.getLink());

		event = eventLinks.get(1);
		assertEquals(event.getEventType(),"com.ibm.team.links.LinkDeletedEvent");
		checkLink(link1, event.getLink());

		event = eventLinks.get(2);
		assertEquals(event.getEventType(),"com.ibm.team.links.LinkSaveEvent");
		checkLink(link2, event.getLink());

		event = eventLinks.get(3);
		assertEquals(event.getEventType(),"com.ibm.team.links.LinkSaveEvent");
		checkLink(link3, event.getLink());

		event = eventLinks.get(4);
		assertEquals(event.getEventType(),"com.ibm.team.links.LinkDeletedEvent");
		checkLink(link2, event.getLink());

		event = eventLinks.get(5);
		assertEquals(event.getEventType(),"com.ibm.team.links.LinkDeletedEvent");
		checkLink(link3, event.getLink());
	}

	/**
	 * Test the query links by reference method.
	 * 
	 * @throws Exception
	 */
	public void testFindLinksByReferences() throws Exception {
		// The methods below each run the shared test method of the same or a close name against
		// the client repository.
		commonTest.testFindLinksByReferences();
	}
	
	public void testLotsOfQueryArgs() throws Exception {
		commonTest.testLotsOfQueryArgs();
	}
	
	public void testUnknownLinks() throws Exception {
		commonTest.testUnknownLinks();
	}
	
	public void testFindIgnoreUriQueryParams() throws Exception {
		commonTest.testFindIgnoreUriQueryParams();
	}
	
	/**
	 * Unlike its neighbours this delegate declares no checked exception, matching the shared
	 * method.
	 */
	public void testCheckLinks() {
		commonTest.testCheckLinks();
	}

	public void testDeleteLinks() throws TeamRepositoryException {
		commonTest.testDeleteLinks();
	}
	
	public void testFindAllByEndpoint() throws TeamRepositoryException {
		commonTest.testFindAllByEndpoint();
	}

	public void testFindAllBySource() throws TeamRepositoryException {
		commonTest.testFindAllBySource();
	}

	public void testFindAllByTarget() throws TeamRepositoryException {
		commonTest.testFindAllByTarget();
	}
	
	public void testFindSeveralByEndpoint() throws TeamRepositoryException {
		commonTest.testFindSeveralByEndpoint();
	}
	
	public void testFindSeveralByEndpoints() throws TeamRepositoryException {
		commonTest.testFindSeveralByEndpoints();
	}
	
	public void testFindSeveralBySource() throws TeamRepositoryException {
		commonTest.testFindSeveralBySource();
	}
	
	public void testFindSeveralBySources() throws TeamRepositoryException {
		commonTest.testFindSeveralBySources();
	}
	
	public void testFindSeveralByTarget() throws TeamRepositoryException {
		commonTest.testFindSeveralByTarget();
	}
	
	public void testFindSeveralByTargets() throws TeamRepositoryException {
		commonTest.testFindSeveralByTargets();
	}
	
	public void testFindSeveralOfDifferentTypesByEndpoint() throws TeamRepositoryException {
		commonTest.testFindSeveralOfDifferentTypesByEndpoint();
	}
	
	public void testFindSeveralOfDifferentTypesByEndpoints() throws TeamRepositoryException {
		commonTest.testFindSeveralOfDifferentTypesByEndpoints();
	}
	
	public void testFindSeveralOfDifferentTypesBySource() throws TeamRepositoryException {
		commonTest.testFindSeveralOfDifferentTypesBySource();
	}
	
	public void testFindSeveralOfDifferentTypesBySources() throws TeamRepositoryException {
		commonTest.testFindSeveralOfDifferentTypesBySources();
	}
	
	public void testFindSeveralOfDifferentTypesByTarget() throws TeamRepositoryException {
		commonTest.testFindSeveralOfDifferentTypesByTarget();
	}
	
	public void testFindSeveralOfDifferentTypesByTargets() throws TeamRepositoryException {
		commonTest.testFindSeveralOfDifferentTypesByTargets();
	}
	
	public void testFindByEndpoint() throws TeamRepositoryException {
		commonTest.testFindByEndpoint();
	}
	
	public void testFindBySource() throws TeamRepositoryException {
		commonTest.testFindBySource();
	}
	
	public void testFindByTarget() throws TeamRepositoryException {
		commonTest.testFindByTarget();
	}
	
	public void testURIReferenceLinks() throws Exception {
		commonTest.testURIReferenceLinks();
	}
	
	public void testFindByName() throws Exception {
		commonTest.testFindByName();
	}

	public void testFindByItemType() throws Exception {
		commonTest.testFindByItemType();
	}
	
	/**
	 * Runs the content-type variant of the shared URI reference query test.
	 */
	public void testURIReferenceQuery() throws Exception {
		commonTest.testURIReferenceWithContentTypeQuery();
	}
	
	/**
	 * Runs the shared content-type URI query test that ignores URI query parameters.
	 */
	public void testURIRefQueryWithContentTypesIgnoreUriQueryParams() throws Exception {
		commonTest.testURIReferenceQueryWithContentTypesIgnoreUriQueryParams();
	}
	
	public void testLotsOfQueryArgs2() throws Exception {
		commonTest.testLotsOfQueryArgs2();
	}
}
