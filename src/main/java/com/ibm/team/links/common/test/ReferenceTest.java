/*
 * Exercises references built by the shared IReferenceFactory, both to in-memory items and from
 * URIs. It covers resolution, the item/URI kind flags, round-tripping a reference to a URI, and
 * the comment and extra-info defaults. It also checks the two comparisons, sameDetailsAs and
 * sameDetailsExcludingCommentAs, as well as cloning and the absent owning link. The tests use
 * createItemReference and assertIsA from AbstractLinkTest and get every reference through
 * refFactory. Any inherited path that reaches helper fails at once.
 */
package com.ibm.team.links.common.test;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.test.framework.AbstractLinkTest;
import com.ibm.team.links.common.test.framework.ILinkTestHelper;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;

import java.net.URI;

public class ReferenceTest extends AbstractLinkTest {
	
	public ReferenceTest(String name) {
		super(name);
	}
	
	/**
	 * Every test here builds its references through this shared factory instance.
	 */
	@Override 
	protected IReferenceFactory refFactory() {
		return IReferenceFactory.INSTANCE;
	}

	/**
	 * These tests need no link test helper; anything that calls it fails with
	 * UnsupportedOperationException.
	 */
	@Override 
	protected ILinkTestHelper helper() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * An item reference must turn into a relative URI that Location parses back into an item
	 * handle with the same item id. That gives a round trip from reference to URI to handle.
	 */
	public void testCreateURI() throws Exception {
		IItemReference ref1 = createItemReference(IContributor.ITEM_TYPE);
		assertNotNull(ref1.getReferencedItem());
		URI uri1 = ref1.createURI();
		assertNotNull(uri1);
		Location loc1 = Location.location(uri1);
		assertNotNull(loc1);
		assertNotNull(loc1.getItemHandle());
		assertFalse(loc1.isAbsolute());
		assertEquals(ref1.getReferencedItem().getItemId(), loc1.getItemHandle().getItemId());
	}

	public void testItemReferences() {
		// The contributor is created in memory from its item type; setName only gives it some
		// content.
		IContributor sourceItem = (IContributor) IContributor.ITEM_TYPE.createItem();
		sourceItem.setName("source");

		IReference sourceRef = this.refFactory().createReferenceToItem(sourceItem);

		Object resolvedSource = sourceRef.resolve();
		assertIsA(IContributor.class, resolvedSource);
		assertEquals(sourceItem.getItemId(), ((IContributor)resolvedSource).getItemId());

		assertTrue( sourceRef.isItemReference());
		assertFalse( sourceRef.isURIReference());
		// assertSame requires resolve to hand back the very item object the reference holds.
		assertSame(resolvedSource, ((IItemReference)sourceRef).getReferencedItem());
	}

	public void testURIReferences() {
		// A relative URI of the form itemOid/Contributor/<uuid> resolves to a ContributorHandle
		// rather than a full item. createURI must then return a URI equal to the one given.
		URI sourceURI = URI.create("itemOid/Contributor/" + Contributor.ADMIN_UUID.getUuidValue());

		IReference sourceRef = this.refFactory().createReferenceFromURI(sourceURI);

		Object resolvedSource = sourceRef.resolve();
		assertIsA(ContributorHandle.class, resolvedSource);
		assertEquals(sourceURI, sourceRef.createURI());

		assertFalse( sourceRef.isItemReference());
		assertTrue( sourceRef.isURIReference());
	}

	public void testCommentAndExtraInfo() {
		IContributor item1 = (IContributor) IContributor.ITEM_TYPE.createItem();
		item1.setName("source");

		IReference ref1a = this.refFactory().createReferenceToItem(item1);
		// When no comment or extra info is passed, the comment is the empty string and the extra
		// info is null.
		assertEquals("", ref1a.getComment());
		assertEquals(null, ref1a.getExtraInfo());

		IReference ref1b = this.refFactory().createReferenceToItem(item1, "comment1", "extraInfo1");
		assertEquals("comment1", ref1b.getComment());
		assertEquals("extraInfo1", ref1b.getExtraInfo());

		// compare ignoring comment and extra info
		assertTrue (ref1a.sameDetailsExcludingCommentAs(ref1b));
		// sameDetailsAs also compares comment and extra info, so "" versus "comment1" makes these
		// two differ.
		assertFalse (ref1a.sameDetailsAs(ref1b));
	}

	public void testSameDetails() {
		IContributor item1 = (IContributor) IContributor.ITEM_TYPE.createItem();
		item1.setName("source");
		IReference ref1a = this.refFactory().createReferenceToItem(item1);
		IReference ref1b = this.refFactory().createReferenceToItem(item1);

		// Two references made from one item are separate objects yet equal in details, so the
		// comparison is by content, not identity.
		assertNotSame(ref1a, ref1b);
		assertTrue (ref1a.sameDetailsAs(ref1b));
		assertTrue(ref1a.sameDetailsExcludingCommentAs(ref1b));

		// ref1c and ref1d differ only in their comment, so they match when comments are excluded
		// and differ otherwise.
		IReference ref1c = this.refFactory().createReferenceToItem(item1, "comment1");
		assertFalse (ref1c.sameDetailsAs(ref1a));
		assertTrue(ref1c.sameDetailsExcludingCommentAs(ref1a));

		IReference ref1d = this.refFactory().createReferenceToItem(item1, "comment2");
		assertFalse (ref1c.sameDetailsAs(ref1d));
		assertTrue(ref1c.sameDetailsExcludingCommentAs(ref1d));

		IContributor item2 = (IContributor) IContributor.ITEM_TYPE.createItem();
		item2.setName("target");
		IReference ref2 = this.refFactory().createReferenceToItem(item2);
		// A different item has a different item id, so the references differ even with comments
		// excluded.
		assertFalse(ref1a.sameDetailsAs(ref2));
		assertFalse(ref1a.sameDetailsExcludingCommentAs(ref2));

		URI uri3 = URI.create("test://source");
		IReference ref3a = this.refFactory().createReferenceFromURI(uri3);
		IReference ref3b = this.refFactory().createReferenceFromURI(uri3);

		assertNotSame(ref3a, ref3b);
		assertTrue (ref3a.sameDetailsAs(ref3b));
		
		URI uri4 = URI.create("test://target");
		IReference ref4 = this.refFactory().createReferenceFromURI(uri4);
		assertFalse (ref3a.sameDetailsAs(ref4));

		// An item reference and a URI reference must not compare as having the same details.
		assertFalse (ref1a.sameDetailsAs(ref3a));
		
		//verify contenttype is checked
		IReference uri5 = this.refFactory().createReferenceFromURI(uri3,"comment","extraInfo","x-application/oslcworkitem+xml");
		IReference uri6 = this.refFactory().createReferenceFromURI(uri3,"comment","extraInfo","x-application/oslcchangeset+xml");
		// Both references share URI, comment and extra info; only the content type differs, and
		// that alone must make sameDetailsAs false.
		assertFalse (uri5.sameDetailsAs(uri6));
	}

	public void testClone() {
		IContributor item1 = (IContributor) IContributor.ITEM_TYPE.createItem();
		item1.setName("source");
		IReference ref1a = this.refFactory().createReferenceToItem(item1);
		IReference ref1b = ref1a.makeClone();

		assertNotSame(ref1a, ref1b);
		assertTrue (ref1a.sameDetailsAs(ref1b));

		URI uri3 = URI.create("test://source");
		IReference ref3a = this.refFactory().createReferenceFromURI(uri3);
		IReference ref3b = ref3a.makeClone();

		assertNotSame(ref3a, ref3b);
		assertTrue (ref3a.sameDetailsAs(ref3b));

		IURIReference uri4 = this.refFactory().createReferenceFromURI(uri3,"comment","extraInfo","x-application/oslcworkitem+xml");
		// makeClone is typed as returning IReference, so the cast is needed to read the content
		// type, which the clone must keep.
		IURIReference uri5 = (IURIReference) uri4.makeClone();
		assertTrue (uri5.getContentType().equals("x-application/oslcworkitem+xml"));
		assertTrue(uri4.sameDetailsAs(uri5));
		
		
		assertFalse (ref1a.sameDetailsAs(ref3a));
	}

	public void testGetLink() {
		URI sourceURI = URI.create("test://source");
		IReference sourceRef = this.refFactory().createReferenceFromURI(sourceURI);

		// A reference created on its own from a URI belongs to no link, so getLink returns null.
		assertNull(sourceRef.getLink());
	}

}
