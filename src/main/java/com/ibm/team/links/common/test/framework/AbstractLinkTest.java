/*
 * Shared JUnit base for link tests. It defines the link type ids the tests use, builds references
 * to items and URIs, and provides assertions that compare expected links or items with query
 * results. Subclasses supply refFactory() and helper(). createItemReference and
 * createLinkWithClonedReferences go through them, while iref and uref use the global
 * IReferenceFactory.INSTANCE. Each comparison puts the expected elements in a HashMap keyed by
 * item id, removes each match as it is found, and fails on any unmatched or leftover element, so
 * the order of results does not matter.
 */
package com.ibm.team.links.common.test.framework;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Superclass for the shared tests (common and system link).
 */
public abstract class AbstractLinkTest extends TestCase
{
    public static final String LINK1 = "test";
    public static final String LINK2 = "testa";
	public static final String LINK3 = "testb";
    public static final String LINK4 = "testUnused";

    public static final String PLINK1 = "perfTest1";
    public static final String INV_PLINK1 = "inversePerfTest1";
    public static final String PLINK2 = "perfTest2";
    public static final String INV_PLINK2 = "inversePerfTest2";
    public static final String PLINK3 = "perfTest3";
    public static final String PLINK4 = "perfTest4";

    public static final String CONTRIBUTORS_LINK = "com.ibm.team.links.test.contributors";

    public static final String CONTENT_TYPE_LINK = "com.ibm.team.links.test.contributorsWithContentType";

    public static final String PARTIAL_LINK = "com.ibm.team.links.common.test.partial";
    public static final String PARTIAL_LINK2 = "com.ibm.team.links.common.test.partial2";

    public static final String CONSTRAINED_NOT_SET_LT = "constrainedNotSet";
    public static final String CONSTRAINED_TRUE_LT = "constrainedTrue";
    public static final String CONSTRAINED_FALSE_LT = "constrainedFalse";

    public static final String INTERNAL_NOT_SET_LT = "internalNotSet";
    public static final String INTERNAL_TRUE_LT = "internalTrue";
    public static final String INTERNAL_FALSE_LT = "internalFalse";

	public static final String INVALID_ITEM_TYPE_LINK = "com.ibm.team.links.common.test.invalidItemTypeLink";

    /**
     * An unmodifiable list of ten ids. LINK4, the inverse, constrained and internal ids,
     * PARTIAL_LINK2 and INVALID_ITEM_TYPE_LINK are not in it.
     */
    public static final List<String> ALL_TEST_LINK_TYPE_IDS =
        Collections.unmodifiableList(Arrays.asList(new String[] {
            LINK1, LINK2,
            LINK3, PLINK1, PLINK2, PLINK3, PLINK4,
            CONTRIBUTORS_LINK, CONTENT_TYPE_LINK, PARTIAL_LINK, }));

    /**
     * Static and shared by all tests; the comparison methods log each element they find at debug
     * level.
     */
    public static final Log logger = LogFactory.getLog(AbstractLinkTest.class);

    protected abstract IReferenceFactory refFactory();

    protected abstract ILinkTestHelper helper();

    public AbstractLinkTest(String name)
    {
        super(name);
    }
    /**
     * Create an ItemReference to some random IItem.
     *
     * @param type  The type of item to create.
     * @return A reference to the IItem.
     */
    protected IItemReference createItemReference(IItemType type)
    {
        // Each call creates a new item of the given type and references it through the subclass's
        // refFactory() rather than the global factory.
        return refFactory().createReferenceToItem(type.createItem());
    }

    /**
     * Create a link using clones of source and target.
     *
     * @param linkTypeId  The link type of the link to create.
     * @param src         Source endpoint.
     * @param tgt         Target endpoint.
     * @return The new link (not yet saved).
     */
    protected ILink createLinkWithClonedReferences(String linkTypeId,
                                                   IReference src,
                                                   IReference tgt)
        throws TeamRepositoryException
    {
        IReference sourceClone = src.makeClone();
        IReference targetClone = tgt.makeClone();
        final ILinkTestHelper helper = helper();
        // Goes through helper(), so in AbstractCommonLinkTest the link joins the teardown list
        // only once it is saved.
        ILink link = helper.createLink(linkTypeId, sourceClone, targetClone);

        return link;
    }

    protected static void checkLink(ILink expected, ILink actual)
    {
        // Endpoints are compared with sameDetailsAs, not equals. Only the id, the link type and
        // the two endpoints are checked.
        assertEquals(expected.getItemId(), actual.getItemId());
        assertEquals(expected.getLinkTypeId(), actual.getLinkTypeId());

        assertTrue(expected.getSourceRef().sameDetailsAs(actual.getSourceRef()));
        assertTrue(expected.getTargetRef().sameDetailsAs(actual.getTargetRef()));
    }

    protected void checkSourceItemReferencesOfLinks(final IItemHandle[] allExpected, final Collection links)
    {
        final boolean getSources = true; // we check source refs
        checkItemReferences(allExpected, getRefsOfLinks(links, getSources));
    }
    protected void checkTargetItemReferencesOfLinks(final IItemHandle[] allExpected, final Collection links)
    {
        final boolean getSources = false; // we check target refs
        checkItemReferences(allExpected, getRefsOfLinks(links, getSources));
    }
    protected void checkItemReferences(final IItemHandle[] allExpected, final Collection allActual)
    {
        final Map expectedMap = new HashMap();
        // Expected handles with the same item id collapse into one entry, so a duplicate in
        // allExpected counts only once.
        for (int i = 0; i < allExpected.length; i++)
            expectedMap.put(allExpected[i].getItemId(), allExpected[i]);

        for (final Iterator iter = allActual.iterator(); iter.hasNext();) {
            final IReference actual = (IReference)iter.next();
            // Each actual reference must resolve to an IItemHandle; any other result throws
            // ClassCastException instead of failing with a message.
            final IItemHandle actualItem = (IItemHandle) actual.resolve();

            logger.debug("   found:  " + actualItem);

            // A matched entry is removed, so a second actual with the same id fails as unexpected.
            // For example, expected {A, B} with actual [A, A] fails on the second A.
            final Object expected = expectedMap.get(actualItem.getItemId());
            if (expected != null)
                expectedMap.remove(actualItem.getItemId());
            else
                fail("Unexpected reference found: " + actual);
        }
        // Ids left here were never returned. An empty expected array with an empty actual
        // collection passes.
        if (expectedMap.size() != 0)
            fail(expectedMap.size() + " expected reference(s) not found");
    }

    /**
     * @param links
     * @return the list with all duplicate ids removed
     */
    public static List<ILink> removeDups(Collection<ILink> links) {
    	// Keeps the first link for each item id, in input order. Each check scans the kept list,
    	// so n distinct links take n*(n-1)/2 comparisons.
    	ArrayList<ILink> nodups = new ArrayList<ILink>();
        for (ILink l : links) {
        	ILink found = find(nodups, l);
    		if (found == null) {
    			nodups.add(l);
    		}
    	}		
    	return nodups;
    }

	private static ILink find(List<ILink> links, ILink link) {
		for (ILink l : links) {
			if (l.getItemId().equals(link.getItemId())) {
				return l;
			}
		}
		return null;
	}

    /**
     * Check all links, i.e., make sure that all links
     * match up one-to-one.
     *
     * @param allExpected  The collection of unique expected links.
     * @param allActual    The collection of unique actual links.
     */
    public static void checkLinks(ILink[] allExpected, Collection allActual)
    {
        final Map expectedMap = new HashMap();
        // Same matching as checkItemReferences, but each matched pair is also compared field by
        // field in checkLink.
        for (int i = 0; i < allExpected.length; i++)
            expectedMap.put(getKeyItemId(allExpected[i]), allExpected[i]);

        for (final Iterator iter = allActual.iterator(); iter.hasNext();) {
            final ILink actual = (ILink)iter.next();

            logger.debug("   found:  " + actual);

            final ILink expected = (ILink) expectedMap.get(getKeyItemId(actual));
            if (expected != null) {
                checkLink(expected, actual);
                expectedMap.remove(getKeyItemId(actual));
            } else
            {
                fail("Unexpected link found: " + actual);
            }

        }
        if (expectedMap.size() != 0)
            fail(expectedMap.size() + " expected link(s) not found");
        // Catches what the map cannot. Duplicate ids in allExpected collapse into one entry, so
        // expected [L1, L1] against actual [L1] passes the loop and then fails here, 2 against 1.
        assertEquals(allExpected.length, allActual.size());
    }

    public static UUID getKeyItemId(final ILink link)
    {
        // Defines link identity for every checkLinks overload, so changing it changes how all of
        // them match.
        return link.getItemId();
    }

    protected void checkLinks(ILink[] allExpected, ILink[] allActual)
    {
        checkLinks(allExpected, Arrays.asList(allActual));
    }

    protected void checkLinks(Collection allExpected, Collection allActual)
    {
        final ILink[] links = new ILink[allExpected.size()];
        // Copies into an ILink[]. An element that is not an ILink makes System.arraycopy throw
        // ArrayStoreException.
        System.arraycopy(allExpected.toArray(), 0, links, 0, links.length);
        checkLinks(links, allActual);
    }

    /**
     * @return {@link Collection<IReference>}
     */
    private Collection getRefsOfLinks(final Collection links, final boolean isSource)
    {
        final ArrayList refs = new java.util.ArrayList();

        for (final Iterator i = links.iterator(); i.hasNext();)
        {
            final ILink link = (ILink)i.next();
            // Keeps the order of the links; the flag picks the source or the target reference for
            // every link.
            refs.add(isSource ? link.getSourceRef() : link.getTargetRef());
        }
        return refs;
    }

    protected IReference iref(IItem item)
    {
        // Uses the global IReferenceFactory.INSTANCE, not refFactory(), so it does not depend on
        // the helper the subclass supplies.
        return IReferenceFactory.INSTANCE.createReferenceToItem(item);
    }

    protected IReference uref(String uriText)
    {
        // URI.create throws IllegalArgumentException for malformed text.
        final URI uri = URI.create(uriText);
        return IReferenceFactory.INSTANCE.createReferenceFromURI(uri);
    }

    public void assertIsA(Class<?> cls, Object o)
    {
        // Null gets its own message because o.getClass() in the next branch would throw on it.
        if( o == null )
        {
            fail("Expected a '" + cls.getName() + "', not null");
        }
        else if( !cls.isInstance(o) )
        {
            fail("Expected a '" + cls.getName() + "', not a '" + o.getClass().getName() + "'");
        }
    }
}
