/*
 * Checks the helper's followLinks traversal against small, hand-built graphs of links between item
 * handles. setUp creates fresh handles A, B, C, D, X and Y. Each test saves links through
 * saveLink, which records every link in createdLinks so tearDown can delete them through the
 * helper. Queries go through the varargs followLinks wrapper, which separates type ids from
 * handles. The expected results show that "up" walks from a link's target to its source and "down"
 * from source to target, level after level, and that they hold only links of the requested types,
 * including on shared nodes, repeated targets and cycles.
 */
package com.ibm.team.links.common.test;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.test.framework.AbstractLinkTest;
import com.ibm.team.links.common.test.framework.ILinkTestHelper;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.internal.tests.LogEvent;
import com.ibm.team.repository.tests.common.IFichier;
import com.ibm.team.repository.tests.common.ILogContributor;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFollowLinksTest extends AbstractLinkTest {

	private final List<ILink> createdLinks = new ArrayList<ILink>();

	private static final String TYPE1 = "links.test.hierarchy.type1";

	private static final String TYPE2 = "links.test.hierarchy.type2";

	private static final String TYPE3 = "links.test.hierarchy.type3";

	public AbstractFollowLinksTest(String name) {
		super(name);
	}

	/**
	 * Uses the helper's own reference factory, so the references saveLink builds come from the
	 * helper under test.
	 */
	@Override
	protected IReferenceFactory refFactory() {
		ILinkTestHelper helper = helper();
		IReferenceFactory result = helper.referenceFactory();
		return result;
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// The handles are rebuilt before every test, so links saved by one test never share nodes
		// with another.
		A = createSimpleHandle();
		B = createAuditableHandle();
		C = createUnmanagedHandle();
		D = createSimpleHandle();

		X = createSimpleHandle();
		Y = createUnmanagedHandle();
	}

	@Override
	protected void tearDown() throws Exception {

		// Runs even when a test fails, so every link saved through saveLink is deleted before the
		// parent's teardown.
		ILinkTestHelper helper = helper();
		helper.deleteLinks(createdLinks);

		super.tearDown();
	}

	public void testArgValidation() throws TeamRepositoryException {
		ILinkTestHelper helper = helper();

		try {
			// Both direction flags being false must raise IllegalArgumentException even though the
			// type and handle are valid.
			followLinks(false, false, TYPE2, B);
			fail("Must specify up or down");
		} catch (IllegalArgumentException expected) {
			// expected
		}

		try {
			// A null or empty type-id array, and below a null or empty handle array, must each
			// raise IllegalArgumentException.
			helper.followLinks(true, false, null, new IItemHandle[] { B });
			fail("Must specify link type ids");
		} catch (IllegalArgumentException expected) {
			// expected
		}

		try {
			helper.followLinks(false, true, new String[0], new IItemHandle[] { B });
			fail("Must specify link type ids");
		} catch (IllegalArgumentException expected) {
			// expected
		}

		try {
			helper.followLinks(true, false, new String[] { TYPE1 }, null);
			fail("Must specify handles");
		} catch (IllegalArgumentException expected) {
			// expected
		}

		try {
			helper.followLinks(false, true, new String[] { TYPE1 }, new IItemHandle[0]);
			fail("Must specify handles");
		} catch (IllegalArgumentException expected) {
			// expected
		}

	}

	public void testMissingTree() throws TeamRepositoryException {
		ILinkCollection result;

		// B has no TYPE2 link, so every direction must give a non-null, empty collection.
		saveLink(A, TYPE1, B);
		saveLink(B, TYPE1, C);
		saveLink(X, TYPE2, Y);

		result = followLinks(true, false, TYPE2, B);
		assertNotNull(result);
		assertEquals(0, result.size());
		result = followLinks(false, true, TYPE2, B);
		assertNotNull(result);
		assertEquals(0, result.size());
		result = followLinks(true, true, TYPE2, B);
		assertNotNull(result);
		assertEquals(0, result.size());

	}

	public void testOneLevelTree() throws TeamRepositoryException {
		ILink link1;
		ILink link2;
		ILink content[];
		ILinkCollection result;

		link1 = saveLink(A, TYPE1, B);
		link2 = saveLink(C, TYPE1, B);
		saveLink(D, TYPE2, B);

		// Up from B follows links whose target is B, giving link1 (A to B) and link2 (C to B) but
		// not D's TYPE2 link. Down from B finds nothing because B is the source of no TYPE1 link,
		// while down from A finds link1.
		result = followLinks(true, false, TYPE1, B);
		content = new ILink[] { link1, link2 };
		assertNotNull(result);
		assertEquals(content.length, result.size());
		checkLinks(content, result);

		result = followLinks(false, true, TYPE1, B);
		assertNotNull(result);
		assertEquals(0, result.size());

		result = followLinks(false, true, TYPE1, A);
		content = new ILink[] { link1 };
		assertNotNull(result);
		assertEquals(content.length, result.size());
		checkLinks(content, result);

	}

	public void testIndependentTwoLevelTree() throws TeamRepositoryException {
		ILink link1;
		ILink link2;
		ILink link4;
		ILink link5;
		ILink content[];
		ILinkCollection result;

		link1 = saveLink(X, TYPE2, A);
		link2 = saveLink(A, TYPE1, C);
		saveLink(C, TYPE3, D);
		link4 = saveLink(Y, TYPE1, B);
		link5 = saveLink(B, TYPE1, D);
		saveLink(A, TYPE3, C);

		// Up from C climbs two levels through link2 (A) then link1 (X), and up from D through
		// link5 (B) then link4 (Y); the TYPE3 links are not expected. From A and B, up alone stops
		// at link1 and link4, and adding down picks up link2 and link5.
		result = followLinks(true, false, TYPE1, TYPE2, C, D);
		content = new ILink[] { link1, link2, link4, link5 };
		assertNotNull(result);
		checkLinks(content, result);

		result = followLinks(true, false, TYPE1, TYPE2, A, B);
		content = new ILink[] { link1, link4 };
		assertNotNull(result);
		checkLinks(content, result);

		result = followLinks(true, true, TYPE1, TYPE2, A, B);
		content = new ILink[] { link1, link2, link4, link5 };
		assertNotNull(result);
		checkLinks(content, result);

	}

	public void testSharedTwoLevelTree() throws TeamRepositoryException {
		ILink link1;
		ILink link2;
		ILink link3;
		ILink link4;
		ILink content[];
		ILinkCollection result;

		link1 = saveLink(X, TYPE1, A);
		link2 = saveLink(A, TYPE1, C);
		link3 = saveLink(Y, TYPE1, A);
		link4 = saveLink(A, TYPE1, D);
		saveLink(Y, TYPE3, A);

		// Up from C and D both reach A, through link2 and link4, and A's parents X and Y add link1
		// and link3. Starting at A in both directions gives the same four links, two up and two
		// down.
		result = followLinks(true, true, TYPE1, C, D);
		content = new ILink[] { link1, link2, link3, link4 };
		assertNotNull(result);
		checkLinks(content, result);

		result = followLinks(true, true, TYPE1, A);
		content = new ILink[] { link1, link2, link3, link4 };
		assertNotNull(result);
		checkLinks(content, result);

	}

	public void testAlreadyFoundTarget() throws TeamRepositoryException {
		ILink link1;
		ILink link2;
		ILink link3;
		ILink link4;
		ILink content[];
		ILinkCollection result;

		link1 = saveLink(A, TYPE1, B);
		link2 = saveLink(B, TYPE1, C);
		link3 = saveLink(C, TYPE1, D);
		link4 = saveLink(A, TYPE1, D);

		// Up from D reaches C, which is also a start handle, and A, which is also reached from C
		// through B; the expected set still lists each of the four links once.
		result = followLinks(true, false, TYPE1, C, D);
		content = new ILink[] { link1, link2, link3, link4 };
		assertNotNull(result);
		checkLinks(content, result);

		result = followLinks(true, true, TYPE1, A);
		content = new ILink[] { link1, link2, link3, link4 };
		assertNotNull(result);
		checkLinks(content, result);

	}

	public void testCycles() throws TeamRepositoryException {
		ILink link1;
		ILink link2;
		ILink link3;
		ILink link4;
		ILink content[];
		ILinkCollection result;

		link1 = saveLink(A, TYPE1, A);
		link2 = saveLink(C, TYPE1, B);
		link3 = saveLink(B, TYPE1, C);
		link4 = saveLink(C, TYPE2, C);

		// Self-links A to A and C to C plus the loop B to C to B: up from A and B must return
		// these four links rather than circle.
		result = followLinks(true, false, TYPE1, TYPE2, A, B);
		content = new ILink[] { link1, link2, link3, link4 };
		assertNotNull(result);
		checkLinks(content, result);

		result = followLinks(true, true, TYPE1, TYPE2, A, B);
		content = new ILink[] { link1, link2, link3, link4 };
		assertNotNull(result);
		checkLinks(content, result);
	}

	public void testManyAncestors() throws TeamRepositoryException {
		List<ILink> expectedLinks = new ArrayList<ILink>();
		// One type id plus 300 start handles. Each pass builds a chain a to b to c and starts at
		// its middle b, so up and down together should yield both links of every chain, 600 in
		// all.
		int count = 301;
		Object[] args = new Object[count];
		args[0] = TYPE1;
		for (int ndx = 1; ndx <= 300; ndx++) {
			IItemHandle a = createSimpleHandle();
			IItemHandle b = createSimpleHandle();
			IItemHandle c = createSimpleHandle();
			ILink link1 = saveLink(a, TYPE1, b);
			ILink link2 = saveLink(b, TYPE1, c);

			expectedLinks.add(link1);
			expectedLinks.add(link2);

			args[ndx] = b;
		}

		ILinkCollection result = followLinks(true, true, args);

		ILink content[] = expectedLinks.toArray(new ILink[] {});
		assertNotNull(result);
		checkLinks(content, result);

	}

	private ILinkCollection followLinks(boolean up, boolean down, Object... args)
			throws TeamRepositoryException {
		// Any String is a link type id and anything else is cast to IItemHandle, so the order may
		// be mixed. For example, (TYPE1, TYPE2, C, D) gives types {TYPE1, TYPE2} and handles {C,
		// D}, and an argument of another type fails with ClassCastException.
		List<String> linkTypeIds = new ArrayList<String>();
		List<IItemHandle> itemHandles = new ArrayList<IItemHandle>();
		for (Object arg : args) {
			if (arg instanceof String)
				linkTypeIds.add((String) arg);
			else
				itemHandles.add((IItemHandle) arg);
		}

		String[] types = linkTypeIds.toArray(new String[] {});
		IItemHandle[] handles = itemHandles.toArray(new IItemHandle[] {});

		ILinkTestHelper helper = helper();
		ILinkCollection result = helper.followLinks(up, down, types, handles);

		return result;
	}

	private ILink saveLink(IItemHandle from, String linkTypeId, IItemHandle to)
			throws TeamRepositoryException {
		IItemReference srcRef = this.refFactory().createReferenceToItem(from);
		IItemReference tgtRef = this.refFactory().createReferenceToItem(to);
		// The type id is stored as the link's name. The link is saved before makeImmutable and
		// protect, and tests compare this local object with the traversal results.
		AuditableLink result = (AuditableLink) ILink.ITEM_TYPE.createItem();
		result.setName(linkTypeId);
		result.setSourceRef(srcRef);
		result.setTargetRef(tgtRef);
		helper().saveLink(result);
		result.makeImmutable();
		result.protect();
		createdLinks.add(result);
		return result;
	}

	private IItemHandle createSimpleHandle() {
		// Both arguments are freshly generated UUIDs, so every handle is distinct; the three
		// create methods differ only in item type.
		IItemHandle result = LogEvent.ITEM_TYPE.createItemHandle(UUID.generate(), UUID.generate());
		return result;
	}

	private IItemHandle createAuditableHandle() {
		IItemHandle result = ILogContributor.ITEM_TYPE
				.createItemHandle(UUID.generate(), UUID.generate());
		return result;
	}

	private IItemHandle createUnmanagedHandle() {
		IItemHandle result = IFichier.ITEM_TYPE.createItemHandle(UUID.generate(), UUID.generate());
		return result;
	}

	private IItemHandle	A;
	private IItemHandle	B;
	private IItemHandle	C;
	private IItemHandle	D;
	private IItemHandle	X;
	private IItemHandle	Y;
}
