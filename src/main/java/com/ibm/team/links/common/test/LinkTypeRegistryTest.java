/*
 * Checks the shared link type registry singleton, ILinkTypeRegistry.INSTANCE, against link types
 * that must already be registered under test ids. It covers lookup by id, the split between a null
 * id (throws) and an unknown id (returns null), and the endpoint descriptors of fully and partly
 * typed link types. It also checks what the constrained and internal flags read as when set or
 * unset. Each test reads the registry on its own, and setUp adds nothing, so the tests need no
 * call order and share no state beyond the singleton.
 */
package com.ibm.team.links.common.test;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.common.test.framework.AbstractLinkTest;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.tests.common.IProblem;

import java.util.Collection;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;

public class LinkTypeRegistryTest extends TestCase {

	public LinkTypeRegistryTest(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testBasic() throws Exception {
		// Every id in the shared test list must resolve to a link type that reports that same id
		// back, so a registry keying types under a different id fails here.
		for (String id : AbstractLinkTest.ALL_TEST_LINK_TYPE_IDS) {
			ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(id);
			assertNotNull(linkType);
			assertEquals(id, linkType.getLinkTypeId());
		}
		Collection<ILinkType> allEntries = ILinkTypeRegistry.INSTANCE.allEntries();
		// The registry may hold more types than the test list, so only a lower bound on the count
		// is asserted. Every entry must then be found again by its own id, which keeps allEntries
		// and getLinkType consistent.
		assertTrue(allEntries.size() >= AbstractLinkTest.ALL_TEST_LINK_TYPE_IDS.size());
		for (ILinkType lt : allEntries) {
			String id = lt.getLinkTypeId();
			assertNotNull(ILinkTypeRegistry.INSTANCE.getLinkType(id));
		}

		// A null id breaks a precondition and must raise IllegalArgumentException. An unknown but
		// non-null id, checked next, must instead return null without throwing.
		try {
			ILinkTypeRegistry.INSTANCE.getLinkType(null);
			fail("Must throw illegal argument exception");
		} catch (IllegalArgumentException e) {
		}

		String nonexitentId = "com.ibm.team.links.test.nonexistent";
		ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(nonexitentId);
		assertNull ("Must return a null link type", linkType);
	}

	/**
	 * Reads the source endpoint of the contributors test type; the display name must come back as
	 * the literal text "Containing Team", the same value testCompleteTypedLinkType expects.
	 */
	public void testDisplayNameIsTranslated( ) {
		ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.links.test.contributors");
		IEndPointDescriptor descriptor = linkType.getSourceEndPointDescriptor();

		String expectedDisplayName = "Containing Team";
		String actualDisplayName = descriptor.getDisplayName();

		Assert.assertEquals( expectedDisplayName, actualDisplayName );
	}
	
	/**
	 * The id must not count as registered. Only isRegistered is asserted: getLinkType may throw
	 * IllegalArgumentException, which is caught, or it may return, since no fail follows the call.
	 */
	public void testInvalidItemType() throws Exception {
		String id = "com.ibm.team.links.common.test.invalidItemTypeLink";
		assertFalse(ILinkTypeRegistry.INSTANCE.isRegistered(id));
		try {
			ILinkTypeRegistry.INSTANCE.getLinkType(id);
		} catch (IllegalArgumentException e) {
		}
	}
	
	/**
	 * In a fully typed link type, both endpoint descriptors point back to their owning link type.
	 * The source end is a single-valued reference to IProblem items, and the target end is a
	 * multi-valued reference to IContributor items.
	 */
	public void testCompleteTypedLinkType() {
		String id = "com.ibm.team.links.test.contributors";
		ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(id);
		assertNotNull(linkType);
		IEndPointDescriptor src = linkType.getSourceEndPointDescriptor();
		assertNotNull(src);
		assertEquals(linkType, src.getLinkType());
		IEndPointDescriptor trg = linkType.getTargetEndPointDescriptor();
		assertNotNull(trg);
		assertEquals(linkType, trg.getLinkType());

		assertEquals("containingTeam", src.getId());
		assertEquals("Containing Team", src.getDisplayName());
		// The icon path is compared exactly here, while the partial-type tests only match a suffix
		// of the icon's string form.
		assertEquals("/icons/generic.gif", src.getIcon().getPath());
		assertTrue(src.isSingleValued());
		assertTrue(src.isItemReference());
		assertEquals(IProblem.ITEM_TYPE, src.getReferencedItemType());

		assertEquals("allContributors", trg.getId());
		assertEquals("All Contributors", trg.getDisplayName());
		assertEquals("/icons/generic.gif", trg.getIcon().getPath());
		assertTrue(trg.isMultiValued());
		assertTrue(trg.isItemReference());
		assertEquals(IContributor.ITEM_TYPE, trg.getReferencedItemType());
	}
	
	/**
	 * The target end refers by URL rather than by item, so isItemReference is false and its
	 * accepted types come from getURLContentTypes. Only containment is checked, so the list may
	 * hold further content types.
	 */
	public void testCompleteTypedLinkWithContentType() {
		String id = "com.ibm.team.links.test.contributorsWithContentType";
		ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(id);
		assertNotNull(linkType);
		IEndPointDescriptor trg = linkType.getTargetEndPointDescriptor();
		assertNotNull(trg);
		assertEquals(linkType, trg.getLinkType());

		assertEquals("externalContributors", trg.getId());
		assertEquals("External Contributors", trg.getDisplayName());
		assertEquals("/icons/generic.gif", trg.getIcon().getPath());
		assertTrue(trg.isMultiValued());
		assertFalse(trg.isItemReference());
		List<String> contentTypes = trg.getURLContentTypes();
		assertTrue(contentTypes.contains("x-application/oslccontributor+xml"));
		assertTrue(contentTypes.contains("x-application/oslcuser+xml"));
	}
	
	/**
	 * Endpoint attributes that are not declared fall back to defaults: null id, "display" name,
	 * generic icon, single-valued, no referenced item type. This test and the next one expect the
	 * same defaults on both ends.
	 */
	public void testPartialTypedLinkTypeWithSource() {
		String id = "com.ibm.team.links.common.test.partial2";
		ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(id);
		assertNotNull(linkType);
		IEndPointDescriptor src = linkType.getSourceEndPointDescriptor();
		assertNull(src.getId());
		assertEquals("display", src.getDisplayName());
		// Matching on the suffix of toString lets any prefix before "icons/generic.gif" pass.
		assertTrue(src.getIcon().toString().endsWith("icons/generic.gif"));
		assertTrue(src.isSingleValued());
		assertNull(src.getReferencedItemType());
		assertFalse(src.isItemReference());
		
		IEndPointDescriptor trg = linkType.getTargetEndPointDescriptor();		
		assertNull(trg.getId());
		assertEquals("display", trg.getDisplayName());
		assertTrue(trg.getIcon().toString().endsWith("icons/generic.gif"));
		assertTrue(trg.isSingleValued());
		assertNull(trg.getReferencedItemType());
		assertFalse(trg.isItemReference());
	}
	
	public void testPartialTypedLinkTypeWithTarget() {
		String id = "com.ibm.team.links.common.test.partial";
		ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(id);
		assertNotNull(linkType);
		IEndPointDescriptor src = linkType.getSourceEndPointDescriptor();
		assertNull(src.getId());
		assertEquals("display", src.getDisplayName());
		assertTrue(src.getIcon().toString().endsWith("icons/generic.gif"));
		assertTrue(src.isSingleValued());
		assertNull(src.getReferencedItemType());
		assertFalse(src.isItemReference());
		
		IEndPointDescriptor trg = linkType.getTargetEndPointDescriptor();		
		assertNull(trg.getId());
		assertEquals("display", trg.getDisplayName());
		assertTrue(trg.getIcon().toString().endsWith("icons/generic.gif"));
		assertTrue(trg.isSingleValued());
		assertNull(trg.getReferencedItemType());
		assertFalse(trg.isItemReference());
	}
	
	/**
	 * An unset constrained flag must read as true, so only an explicit false turns it off.
	 */
	public void testConstrainedAttribute() {
		checkConstrainedAttribute("constrainedNotSet", true);
		checkConstrainedAttribute("constrainedTrue", true);
		checkConstrainedAttribute("constrainedFalse", false);
	}
	
	/**
	 * The id is looked up as given; if it were not registered, linkType would be null and the call
	 * below would throw NullPointerException instead of failing an assertion.
	 */
	private void checkConstrainedAttribute(String id, boolean expectedValue) {
		ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(id);
		boolean actualValue = linkType.isConstrained();
		assertEquals(expectedValue, actualValue);
	}
	
	/**
	 * Unlike constrained, an unset internal flag must read as false, so only an explicit true
	 * turns it on.
	 */
	public void testInternalAttribute() {
		checkInternalAttribute("internalNotSet", false);
		checkInternalAttribute("internalTrue", true);
		checkInternalAttribute("internalFalse", false);
	}
	
	/**
	 * Same lookup-and-compare as checkConstrainedAttribute, applied to isInternal.
	 */
	private void checkInternalAttribute(String id, boolean expectedValue) {
		ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(id);
		boolean actualValue = linkType.isInternal();
		assertEquals(expectedValue, actualValue);
	}
	
}
