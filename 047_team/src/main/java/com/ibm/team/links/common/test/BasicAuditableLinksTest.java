/*
 * Drives the link repository through helper() from the base test class. Tests build links between
 * item references or URI references, save them, and query them by source, target or either
 * endpoint. They then archive or delete the links and check the active results against the full
 * state history. createItemLink and createURILink build a link and assert what a fresh link must
 * report, and saveAndDeleteLinks runs a save, fetch, compare and delete round trip. Several tests
 * assert that nothing matches their references before saving, and they delete what they saved so
 * later queries start from an empty state.
 */
package com.ibm.team.links.common.test;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.test.framework.AbstractCommonLinkTest;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.tests.utils.AssertExceptionUtil;
import com.ibm.team.repository.common.validation.PropertyConstraintException;
import com.ibm.team.repository.internal.tests.Team;
import com.ibm.team.repository.tests.common.IProblem;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;

/**
 * JUnit 3 style test case: each public void testXxx method is one test, and each gets its name
 * through the constructor.
 */
public class BasicAuditableLinksTest extends AbstractCommonLinkTest {

	/**
	 * Passes the test method name up to the base test class.
	 */
	public BasicAuditableLinksTest(String name) {
		super(name);
	}

	/**
	 * Tests the creation, retrieval and deletion of medium sized link URI's
	 */
	public void testMediumURIs() throws Exception {
		// Use intermediate length strings
		String longURI = getLongUri(300);//$NON-NLS-1$
		assertTrue(longURI.length() > 250);
		String shortURI = "local://short.org";//$NON-NLS-1$

		// CreateURIReference objects and links
        IReference ref1 = IReferenceFactory.INSTANCE.createReferenceFromURI(new URI(longURI));
		IReference ref2 = IReferenceFactory.INSTANCE.createReferenceFromURI(new URI(shortURI));
		// The link exists only in memory until saveLink persists it.
		ILink link = helper().createLink("test", ref1, ref2);//$NON-NLS-1$
		// Any exception from save or delete becomes a test failure, so a repository limit below
		// about 314 characters would show up here.
		try
		{
			helper().saveLink(link);
			helper().deleteLink(link);
		}
		catch(Exception e)
		{
			fail("Should be possible to save the link with medium uri strings");//$NON-NLS-1$
		}
	}

   /**
    * Tests that saving a link with a URI longer than 1000 characters is
	* rejected with a PropertyConstraintException
    */
	public void testLargeURIs() throws Exception
	{
		// getLongUri(1050) stops after 66 segments (7 + 1056 = 1063) and adds "org", giving 1066
		// characters.
		String longURI = getLongUri(1050);//$NON-NLS-1$
		assertTrue(longURI.length() > 1000);
		String shortURI = "local://short.org";//$NON-NLS-1$

		// CreateURIReference objects and links
		IReference ref1 = IReferenceFactory.INSTANCE.createReferenceFromURI(new URI(longURI));
        IReference ref2 = IReferenceFactory.INSTANCE.createReferenceFromURI(new URI(shortURI));
		ILink link = helper().createLink("test", ref1, ref2);//$NON-NLS-1$
		try
		{
				// If the save wrongly succeeds, the link is deleted before fail runs. fail throws
				// an assertion error rather than PropertyConstraintException, so the catch below
				// does not swallow it.
				helper().saveLink(link);
				helper().deleteLink(link);
			fail("Shouldn't have been possible to save the link");//$NON-NLS-1$
		}
		catch(PropertyConstraintException e)
		{
			// Asserts that the rejection text contains the "Link URI Details:" label.
			AssertExceptionUtil.assertExceptionMessageContains(e, "Link URI Details:");//$NON-NLS-1$
		}
	}

	private String getLongUri(int len) {
		// 1100 is only an initial capacity: the buffer grows if len needs more, and for len 1050
		// the result of 1066 fits.
		StringBuffer longURIBuffer = new StringBuffer(1100);
		longURIBuffer.append("http://");//$NON-NLS-1$
		while (longURIBuffer.length() < len)
			longURIBuffer.append("long.uri.indeed.");//$NON-NLS-1$
		longURIBuffer.append("org");//$NON-NLS-1$
		String longURI = longURIBuffer.toString();
		return longURI;
	}

	/**
	 * Tests the methods on ILink that simply perform some kind of link verification
	 */
	public void testBasicLinkMethods() throws TeamRepositoryException
	{
		ILink link = createItemLink("test");//$NON-NLS-1$

		// resolve() yields the endpoint item, and a new reference is built from it. The rebuilt
		// reference is a separate object whose details match, so the getOtherRef calls below are
		// given details-equal references rather than the link's own objects.
		IReference srcClone = helper().referenceFactory().createReferenceToItem((IItemHandle) link.getSourceRef()
				.resolve());
		IReference trgClone = helper().referenceFactory().createReferenceToItem((IItemHandle) link.getTargetRef()
				.resolve());

		assertTrue(srcClone.sameDetailsExcludingCommentAs(link.getSourceRef()));
		assertTrue(trgClone.sameDetailsExcludingCommentAs(link.getTargetRef()));

		// Passing the source clone must return the target and the reverse; the asserts below
		// compare by details, ignoring comments.
		IReference actTrg = link.getOtherRef(srcClone);
		IReference actSrc = link.getOtherRef(trgClone);

		assertTrue(actTrg.sameDetailsExcludingCommentAs(link.getTargetRef()));
		assertTrue(actSrc.sameDetailsExcludingCommentAs(link.getSourceRef()));

		// A URI reference matching neither endpoint, which getOtherRef must reject with
		// IllegalArgumentException.
		URI uri = URI.create("http://me.not.exist");//$NON-NLS-1$
		IReference noRef = helper().referenceFactory().createReferenceFromURI(uri);
		try
		{
			link.getOtherRef(noRef);
			fail("Should throw IllegalArgumentException");//$NON-NLS-1$
		}
		catch(IllegalArgumentException e)
		{// Desired exception thrown
		}
	}

	/**
	 * Tests the methods on ILinkCollection that simply perform some kind of link interpretation
	 */
	public void testLinkCollection() throws TeamRepositoryException
	{
		// Declared outside the try so the finally block can delete whatever links were added, even
		// if a later step fails.
		ArrayList links = new ArrayList(4);
		try
		{

			IReferenceFactory rf = helper().referenceFactory();
			// The four links share this source. The later ones take clones of src, so each link
			// holds its own reference object with the same details.
			IReference src = rf.createReferenceToItem(IProblem.ITEM_TYPE.createItem());

			// Two links of type "test" and two of type "testa", which gives the 2, 2 and 0 counts
			// checked by getLinksById below.
			links.add(helper().createLink("test",//$NON-NLS-1$
					src, rf.createReferenceToItem(IProblem.ITEM_TYPE.createItem())));
			links.add(helper().createLink("test",//$NON-NLS-1$
					src.makeClone(), rf.createReferenceToItem(IProblem.ITEM_TYPE.createItem())));
			links.add(helper().createLink("testa",//$NON-NLS-1$
					src.makeClone(), rf.createReferenceToItem(IProblem.ITEM_TYPE.createItem())));
			links.add(helper().createLink("testa",//$NON-NLS-1$
					src.makeClone(), rf.createReferenceToItem(IProblem.ITEM_TYPE.createItem())));

			helper().saveLinks(links);
			// All four links match, since every source is src or a clone of it.
			ILinkCollection rs = helper().findLinksBySource(src);

			assertEquals(rs.size(), links.size());
			// checkLinks runs on the collection itself and then on a list filled from its
			// iterator, so both views must hold the same links.
			checkLinks(links, rs);
			ArrayList l = new ArrayList(links.size());
			for (Iterator i = rs.iterator(); i.hasNext();)
			{
				l.add(i.next());
			}
			checkLinks(links, l);
			Collection l1 = rs.getLinksById("test");//$NON-NLS-1$
			assertEquals(2, l1.size());
			Collection l2 = rs.getLinksById("testa");//$NON-NLS-1$
			assertEquals(2, l2.size());
			// An unknown type id gives an empty collection, with size 0.
			Collection l3 = rs.getLinksById("SOMELINKNAME");//$NON-NLS-1$
			assertEquals(0, l3.size());
			Collection lNames = rs.getLinkTypeIds();
			assertEquals(2, lNames.size());
			// A second call must still report the same 2 type ids.
			lNames = rs.getLinkTypeIds();
			assertEquals(2, lNames.size());
		}
		finally
		{
			// Deletes the saved links even when an assertion above has failed.
			helper().deleteLinks(links);
		}
	}

	/*
	 * Tests the creation of IAuditableLink
	 */
	public void testAuditableItemLinkCreation() throws TeamRepositoryException
	{
		ILink link = createItemLink("test");//$NON-NLS-1$
		saveAndDeleteLinks(link);
	}

	/*
	 * Tests the creation of IAuditableLink
	 */
	public void testAuditableURILinkCreation() throws TeamRepositoryException
	{
		ILink link = createURILink("test");//$NON-NLS-1$
		saveAndDeleteLinks(link);
	}
	
	public void testSaveLinkWithoutContext() throws TeamRepositoryException {
	    ILink link = createURILink("test");
	    // The link is an EMF object, so eUnset clears its item context id attribute, and the save
	    // below runs with no context set.
	    EObject eObject = (EObject) link;
		eObject.eUnset(RepositoryPackage.eINSTANCE.getItem_ContextId());
	    saveAndDeleteLinks(link);
	}
	
	public void testArchiveLink() throws TeamRepositoryException
	{
		ILink link = createItemLink("test");//$NON-NLS-1$
		String linkTypeId = link.getLinkTypeId();
		IReference source = link.getSourceRef();
		IReference target = link.getTargetRef();
		ILink savedLink = null;
		// Precondition: no link of this type exists yet for either endpoint.
		Collection savedLinks = helper().findLinksBySource(linkTypeId, source);
		assertEquals(0, savedLinks.size());
		savedLinks = helper().findLinksByTarget(linkTypeId, target);
		assertEquals(0, savedLinks.size());

		helper().saveLink(link);
		savedLinks = helper().findLinksBySource(linkTypeId, source);
		assertEquals(1, savedLinks.size());
		savedLinks = helper().findLinksByTarget(linkTypeId, target);
		assertEquals(1, savedLinks.size());
		savedLink = (ILink) savedLinks.iterator().next();

		// findAllLinkStates returns every stored state of links at the reference, archived ones
		// included, so after one save there is one state.
		ILinkCollection history = helper().findAllLinkStates(source);
		assertEquals(1, history.size());
		history = helper().findAllLinkStates(target);
		assertEquals(1, history.size());
	
		// After archiving, the link is gone from the active source and target queries, but the
		// history grows to two states.
		helper().archiveLink(savedLink);

		savedLinks = helper().findLinksBySource(linkTypeId, source);
		assertEquals(0, savedLinks.size());
		savedLinks = helper().findLinksByTarget(linkTypeId, target);
		assertEquals(0, savedLinks.size());
		history = helper().findAllLinkStates(source);
		assertEquals(2, history.size());
		history = helper().findAllLinkStates(target);
		assertEquals(2, history.size());

		// The test relies on the order of the history collection: index 0 is the state from the
		// save and index 1 the archived state.
		ILink[] links = (ILink[]) history.toArray(new ILink[history.size()]);
		assertFalse(links[0].isArchived());

		assertTrue(links[1].isArchived());

		// Deleting the archived link must leave the active queries empty as well.
		helper().deleteLink(savedLink);

		Collection deletedLinks = helper().findLinksBySource(linkTypeId, source);
		assertEquals(0, deletedLinks.size());
		deletedLinks = helper().findLinksByTarget(linkTypeId, target);
		assertEquals(0, deletedLinks.size());

	}

	/**
	 * tests archiving of links that are deleted while autoLinkArchiving is enabled
	 */
	public void testDeleteLinksOnAutoArchivedTypes() throws TeamRepositoryException
	{
		// The test expects auto-archiving to be off at the start, and it sets the flag back to
		// false near the end.
		assertFalse(helper().isAutoLinkArchivingEnabled());
		helper().setAutoLinkArchivingEnabled(true);
		assertTrue(helper().isAutoLinkArchivingEnabled());

		/*
		 * Two links from source to target and two links from target to source
		 */
	
		Team source = (Team) Team.ITEM_TYPE.createItem();
		// The source is a Team item and the target is a contributor, so the links join two
		// different item types.
		source.setName("source");//$NON-NLS-1$
		IContributor target = (IContributor) IContributor.ITEM_TYPE.createItem();
		target.setName("target");//$NON-NLS-1$
		// All four links are of type "test". The first two run source to target, and the last two
		// run target to source.
		ILink[] links = { helper().createLink("test", refFactory().createReferenceToItem(//$NON-NLS-1$
				source), refFactory().createReferenceToItem(target)),
				helper().createLink(
						"test",refFactory().createReferenceToItem(//$NON-NLS-1$
						source), refFactory().createReferenceToItem(target)),

				helper().createLink(
						"test", refFactory().createReferenceToItem(//$NON-NLS-1$
						target), refFactory().createReferenceToItem(source)),
				helper().createLink(
						"test", refFactory().createReferenceToItem(//$NON-NLS-1$
						target), refFactory().createReferenceToItem(source))
				};

		// sourceRef and targetRef come from links[0]. Links 2 and 3 have the ends swapped, so only
		// endpoint queries find all four.
		String linkTypeId = links[0].getLinkTypeId();
		IReference sourceRef = links[0].getSourceRef();
		IReference targetRef = links[0].getTargetRef();
		Collection savedLinks = helper().findLinksBySource(linkTypeId, sourceRef);
		assertEquals(0, savedLinks.size());
		savedLinks = helper().findLinksByTarget(linkTypeId, targetRef);
		assertEquals(0, savedLinks.size());

		
		helper().saveLinks(Arrays.asList(links));
		// findLinksByEndPoint matches either end, so it finds all 4 links, two from each
		// direction.
		savedLinks = helper().findLinksByEndPoint(sourceRef);
		assertEquals(4, savedLinks.size());
		ILink[] savedLink = (ILink[]) savedLinks.toArray(new ILink[0]);

		ILinkCollection history = helper().findAllLinkStates(sourceRef);
		assertEquals(4, history.size());
		history = helper().findAllLinkStates(targetRef);
		assertEquals(4, history.size());
	
		// Two links go through deleteLink and two through deleteLinks, so both delete paths are
		// checked for archiving.
		helper().deleteLink(savedLink[0]);
		helper().deleteLinks(Arrays.asList(new ILink[] { savedLink[1] }));
		helper().deleteLink(savedLink[2]);
		helper().deleteLinks(Arrays.asList(new ILink[] { savedLink[3] }));

		// No active links remain for any query after the four deletions.
		savedLinks = helper().findLinksBySource(linkTypeId, sourceRef);
		assertEquals(0, savedLinks.size());
		savedLinks = helper().findLinksByTarget(linkTypeId, targetRef);
		assertEquals(0, savedLinks.size());
        savedLinks = helper().findLinksByEndPoint(sourceRef);
        assertEquals(0, savedLinks.size());
        savedLinks = helper().findLinksByEndPoint(targetRef);
        assertEquals(0, savedLinks.size());
		// 8 states: 4 from the saves plus 4 archived states written by the deletions while
		// auto-archiving is on.
		history = helper().findAllLinkStates(sourceRef);
		assertEquals(8, history.size());

		// As in testArchiveLink, the order matters: the four unarchived states come first, then
		// the four archived ones.
		savedLink = (ILink[]) history.toArray(new ILink[history.size()]);
		assertFalse(savedLink[0].isArchived());
		assertFalse(savedLink[1].isArchived());
		assertFalse(savedLink[2].isArchived());
		assertFalse(savedLink[3].isArchived());
		assertTrue(savedLink[4].isArchived());
		assertTrue(savedLink[5].isArchived());
		assertTrue(savedLink[6].isArchived());
		assertTrue(savedLink[7].isArchived());

		// The target side must show the same 8 states in the same order.
		history = helper().findAllLinkStates(targetRef);
		assertEquals(8, history.size());

		savedLink = (ILink[]) history.toArray(new ILink[history.size()]);
		assertFalse(savedLink[0].isArchived());
		assertFalse(savedLink[1].isArchived());
		assertFalse(savedLink[2].isArchived());
		assertFalse(savedLink[3].isArchived());
		assertTrue(savedLink[4].isArchived());
		assertTrue(savedLink[5].isArchived());
		assertTrue(savedLink[6].isArchived());
		assertTrue(savedLink[7].isArchived());

		// Restores the flag to the state asserted at the start of the test.
		helper().setAutoLinkArchivingEnabled(false);
		assertFalse(helper().isAutoLinkArchivingEnabled());

	}
	
	/**
	 * tests link creation requiring link type endpoint retrieval
	 * @throws TeamRepositoryException
	 */
	public void testCreationByEndpoint() throws TeamRepositoryException
	{
		// Create URI references...
		String sourceURI = new StringBuilder("test://source").append( //$NON-NLS-1$
				System.currentTimeMillis()).toString();
		// Both URIs get a millisecond timestamp suffix. Source and target may share the same
		// value, but their prefixes keep them different.
		String targetURI = new StringBuilder("test://target").append( //$NON-NLS-1$
				System.currentTimeMillis()).toString();

		IReference source = refFactory().createReferenceFromURI(URI.create(sourceURI));
		IReference target = refFactory().createReferenceFromURI(URI.create(targetURI));

		// The endpoint id "target" names the role of the second reference, so the first reference
		// becomes the source.
		ILink link = helper().createLink("test", //$NON-NLS-1$
				source, "target", target);
		assertEquals("test", link.getLinkTypeId());//$NON-NLS-1$
		assertEquals(sourceURI, ((IURIReference)link.getSourceRef()).getURI().toString());
		assertEquals(targetURI, ((IURIReference)link.getTargetRef()).getURI().toString());
		// The arguments are swapped here, with target first and "source" as the role of the second
		// one. The asserts show that the roles come from the endpoint id, not the argument order:
		// the source URI still ends up as the source.
		link = helper().createLink("test", //$NON-NLS-1$
				target.makeClone(), "source", source.makeClone());
		assertEquals("test", link.getLinkTypeId());//$NON-NLS-1$
		assertEquals(sourceURI, ((IURIReference)link.getSourceRef()).getURI().toString());
		assertEquals(targetURI, ((IURIReference)link.getTargetRef()).getURI().toString());
		try
		{
			// An endpoint id that the link type does not define must raise
			// IllegalArgumentException.
			helper().createLink("test", //$NON-NLS-1$
					target.makeClone(), "nonexistent", source.makeClone());
			fail("createlink should fail will endpoint id 'nonexistent'");//$NON-NLS-1$
		}
		catch(IllegalArgumentException e)
		{
			// Good - should fail in this case..
		}

	}


	/*
	 * Creates an link from a URI reference
	 */
	protected ILink createURILink(String linkTypeId) throws TeamRepositoryException
	{
		// Same timestamp scheme as in testCreationByEndpoint, so repeated runs get new URIs.
		String sourceURI = new StringBuilder("test://source").append( //$NON-NLS-1$
				System.currentTimeMillis()).toString();
		String targetURI = new StringBuilder("test://target").append( //$NON-NLS-1$
				System.currentTimeMillis()).toString();

		IReference source = refFactory().createReferenceFromURI(URI.create(sourceURI));
		IReference target = refFactory().createReferenceFromURI(URI.create(targetURI));

		ILink link = helper().createLink(linkTypeId, source, 
				target);
		logger.debug(new StringBuilder("createURILink() created:  ").append( //$NON-NLS-1$
				link).toString());

		// The created link must carry the given type id and exactly the URIs it was built from.
		assertEquals(linkTypeId, link.getLinkTypeId());
		assertEquals(sourceURI, ((IURIReference)link.getSourceRef()).getURI().toString());
		assertEquals(targetURI, ((IURIReference)link.getTargetRef()).getURI().toString());
		return link;
	}

	/*
	 * Creates a link between two item references
	 */
	protected ILink createItemLink(String linkTypeId) throws TeamRepositoryException
	{
		// Both contributors are created in memory, and nothing in this method saves them.
		IContributor source = (IContributor) IContributor.ITEM_TYPE.createItem();
		source.setName("source");//$NON-NLS-1$
		IContributor target = (IContributor) IContributor.ITEM_TYPE.createItem();
		target.setName("target");//$NON-NLS-1$

		ILink link = helper().createLink(linkTypeId,
				refFactory().createReferenceToItem(source), refFactory().createReferenceToItem(target));
		logger.debug(new StringBuilder("createItemLink() created:  ").append( //$NON-NLS-1$
				link).toString());

		// The link already has an item id before any save.
		assertNotNull(link.getItemId());

		assertEquals(linkTypeId, link.getLinkTypeId());
		assertEquals(source.getItemId(), ((IItem)link.getSourceRef().resolve()).getItemId());
		assertEquals(target.getItemId(), ((IItem)link.getTargetRef().resolve()).getItemId());
		// Fresh references to each contributor must still lead getOtherRef to the opposite end.
		assertEquals(target.getItemId(), ((IItem)link.getOtherRef(refFactory()
				.createReferenceToItem(source)).resolve()).getItemId());
		assertEquals(source.getItemId(), ((IItem)link.getOtherRef(refFactory()
				.createReferenceToItem(target)).resolve()).getItemId());

		// Endpoint descriptor tests
		assertEquals(linkTypeId, link.getLinkType().getLinkTypeId());
		// These literal expectations, including the "test/source" and "test/target" display names,
		// only hold when linkTypeId is "test", which every caller passes.
		assertEquals("source", link.getThisEndpointDescriptor(refFactory() //$NON-NLS-1$
				.createReferenceToItem(source)).getId());
		assertEquals("target", link.getThisEndpointDescriptor(refFactory() //$NON-NLS-1$
				.createReferenceToItem(target)).getId());
		assertEquals("target", link.getOtherEndpointDescriptor(refFactory() //$NON-NLS-1$
				.createReferenceToItem(source)).getId());
		assertEquals("source", link.getOtherEndpointDescriptor(refFactory() //$NON-NLS-1$
				.createReferenceToItem(target)).getId());
		assertEquals("test/target", link.getOtherEndpointDisplayName(refFactory()//$NON-NLS-1$
				.createReferenceToItem(source)));
		assertEquals("test/source", link.getOtherEndpointDisplayName(refFactory()//$NON-NLS-1$
				.createReferenceToItem(target)));
		
		// collection membership test
		assertSame(link, link.getSourceRef().getLink());
		// Both endpoint references report the link that holds them as the same object.
		assertSame(link, link.getTargetRef().getLink());

		return link;
	}

	/*
	 * Saves the given link, checks the fetched copy against it, then deletes it
	 */
	protected void saveAndDeleteLinks(ILink link) throws TeamRepositoryException
	{
		// Captures the type and references before saving, because the queries and comparisons
		// below use them.
		String linkTypeId = link.getLinkTypeId();
		IReference source = link.getSourceRef();
		IReference target = link.getTargetRef();
		ILink savedLink = null;
		Collection savedLinks = helper().findLinksBySource(linkTypeId, source);
		// Precondition: no link of this type is stored yet for this source.
		assertEquals(0, savedLinks.size());

		helper().saveLink(link);
		savedLinks = helper().findLinksBySource(linkTypeId, source);
		assertEquals(1, savedLinks.size());
		// Exactly one link must be found after the save.
		savedLink = (ILink) savedLinks.iterator().next();
		logger.debug(new StringBuilder("testAuditableLinkSave() retrieved:  ")//$NON-NLS-1$
				.append(savedLink).toString());
		// Besides checkLink, sameDetailsAs also compares comments, unlike the comment-free check
		// in testBasicLinkMethods.
		checkLink(link, savedLink);
		assertTrue(source.sameDetailsAs(savedLink.getSourceRef()));
		assertTrue(target.sameDetailsAs(savedLink.getTargetRef()));

		helper().deleteLink(savedLink);

		// The query finds nothing once the fetched copy is deleted.
		Collection deletedLinks = helper().findLinksBySource(linkTypeId, source);
		assertEquals(0, deletedLinks.size());
	}

}
