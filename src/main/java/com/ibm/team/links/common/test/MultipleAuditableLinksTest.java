package com.ibm.team.links.common.test;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.test.framework.AbstractCommonLinkTest;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.tests.common.IProblem;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import junit.framework.AssertionFailedError;

/**
 * Tests a complex set of links.
 * Creates a complex collection of several <em>testa</em> and <em>testb</em> 
 * links in the test repository, and reads them back with <em>findBy</em> 
 * methods.  Includes tests for multiple sources for a single link, and single 
 * source for multiple links.
 */
public class MultipleAuditableLinksTest extends AbstractCommonLinkTest 
	{	
	/**
	 * sourceRef[i] and targetRef[i] refer to sourceItems[i] and targetItems[i]. All four arrays
	 * are filled in createSeveralLinks.
	 */
	protected IContributor[] sourceItems = new IContributor[2];
	protected IContributor[] targetItems = new IContributor[3];
	protected IReference[] sourceRef = new IReference[2];
	protected IReference[] targetRef = new IReference[3];
	
	// links:		                     source		            target
	protected ILink l00a;		// testa    sourceItem[0]		    targetItem[0]
	protected ILink l01a;		// testa    sourceItem[0]		    targetItem[1]
	protected ILink l02b;		// testb    sourceItem[0]		    targetItem[2]
	protected ILink l10a;		// testa    sourceItem[1]		    targetItem[0]
	protected ILink lt1t2a;	    // testa    targetItem[1]		    targetItem[2]
	protected ILink lt2t1b;	    // testb    targetItem[2]		    targetItem[1]
	protected ILink l1dummya;	// testa    sourceItem[1]		    dummy
	protected ILink lt0dummya;	// testa    targetItem[0]		    dummy
	
	/**
	 * Built with Arrays.asList, so it is fixed-size. Its order differs from the field
	 * declarations: lt0dummya comes before l1dummya.
	 */
	protected List<ILink> allLinks;

	public MultipleAuditableLinksTest(String name) 
		{
		super(name);
		}

	@Override
    protected void setUp() throws Exception 
		{
		super.setUp();
		// allLinks stays null until createSeveralLinks has filled it, so the call must come before
		// saveLinks.
		createSeveralLinks();
		// The fixture links are saved again before every test method.
		helper().saveLinks(allLinks);
		}

	
	public void testFindLinksByReferences() throws Exception 
		{
		
		ArrayList<ILink> links = new ArrayList<ILink>();
		
		IContributor cont1 = (IContributor)IContributor.ITEM_TYPE.createItem();
		IItemReference ref1 = IReferenceFactory.INSTANCE.createReferenceToItem(cont1);
		IContributor cont2 = (IContributor)IContributor.ITEM_TYPE.createItem();
		IItemReference ref2 = IReferenceFactory.INSTANCE.createReferenceToItem(cont2);
		createItemReference(IContributor.ITEM_TYPE);

		links.add(helper().createLink("test", createItemReference(IContributor.ITEM_TYPE), createItemReference(IContributor.ITEM_TYPE)));
		links.add(helper().createLink("test",createItemReference(IContributor.ITEM_TYPE), ref1.makeClone()));	// [1] this one should be returned
		links.add(helper().createLink("test",ref1.makeClone(), createItemReference(IContributor.ITEM_TYPE)));		// [2] this one should be returned
		// This link has ref1 at both ends, yet it is expected once in the results below.
		links.add(helper().createLink("testa",ref1.makeClone(), ref1.makeClone()));									// [3] this one should be returned
		links.add(helper().createLink("testa",createItemReference(IContributor.ITEM_TYPE), ref1.makeClone()));  	// [4] this one should be returned
		links.add(helper().createLink("testb",ref2.makeClone(), createItemReference(IContributor.ITEM_TYPE)));  	// [5] this one should be returned
		links.add(helper().createLink("testb",createItemReference(IContributor.ITEM_TYPE), createItemReference(IContributor.ITEM_TYPE)));
		
		helper().saveLinks(links);

        // A link matches when ref1 or ref2 is at either end. The first and last links use only
        // fresh references and must not be returned.
        ILinkCollection result = helper().findLinks(new IItemReference[] { ref1, ref2 });
        checkLinks(new ILink[] { links.get(1), links.get(2), links.get(3), links.get(4), links.get(5) }, result);
		
		result = helper().findLinks(new IItemReference[] { ref1 });
        checkLinks(new ILink[] { links.get(1), links.get(2), links.get(3), links.get(4) }, result);
		
		result = helper().findLinks(new IItemReference[] { ref2 });
		checkLinks(new ILink[] { links.get(5) }, result);
		
		// A fresh reference to an item that is never saved matches no link.
		result = helper().findLinks(new IItemReference[] { createItemReference(IContributor.ITEM_TYPE) });
		assertEquals(0, result.size());
		
		// And now cleanup.
		helper().deleteLinks(links);
		
		}
	
	public void testLotsOfQueryArgs() throws TeamRepositoryException {
	    
	    String[] linkTypeIds = createLinkTypeIds(55);
        IReference[] sourceRefs = createRandomRefs(120);
        IReference[] targetRefs = createRandomRefs(130);
        // The link type ids are fresh UUIDs that no saved link can carry, so this call must return
        // nothing. It checks that this many arguments are accepted, not what they match.
        ILinkCollection result = helper().findLinks(linkTypeIds, false, sourceRefs, IContributor.ITEM_TYPE, true, targetRefs, IRepositoryRoot.ITEM_TYPE, false);
        assertTrue(result.isEmpty());

        try {
            // This differs from the call above only in the second boolean (now true) and a null
            // target item type. With 55 types and 250 references it must throw
            // TeamRepositoryException rather than run.
            helper().findLinks(linkTypeIds, true, sourceRefs, IContributor.ITEM_TYPE, true, targetRefs, null, false);
            fail("Expected a failure due to unsupported complexity");
        } catch (TeamRepositoryException e) {
            // Expected
        }
	}
	
    /**
     * Random UUID strings, so the ids never match a registered or saved link type.
     */
    private String[] createLinkTypeIds(int size) {
        String[] result = new String[size];
        for (int ndx = 0; ndx < size; ndx++) {
            result[ndx] = UUID.generate().getUuidValue();
        }
        return result;
    }
	
    /**
     * Each entry is an item reference with a fresh UUID or a URI reference, picked by an unseeded
     * Random, so the mix changes from run to run. The port is ndx + 1, so size 130 gives ports 1
     * to 130 and every URI is distinct.
     */
    private IReference[] createRandomRefs(int size) {
        IReference[] result = new IReference[size];
        Random rnd = new Random();
        for (int ndx = 0; ndx < size; ndx++) {
            IReference ref = null;
            if (rnd.nextBoolean()) {
                // handle reference
                IItemHandle handle = IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);
                ref = IReferenceFactory.INSTANCE.createReferenceToItem(handle);
            } else {
                // uri reference
                String uriString = new StringBuilder("http://example.com:").append(ndx + 1).append("/path?queryparam1=value1").toString(); //$NON-NLS-1$
                ref = IReferenceFactory.INSTANCE.createReferenceFromURI(URI.create(uriString));
            }
            result[ndx] = ref;
        }
        return result;
    }
	
	/**
	 * Test that storing and retrieving unregistered link type links does not cause a crash
	 * @throws TeamRepositoryException 
	 */
	public void testUnknownLinks() throws TeamRepositoryException 
		{
		String unknownLink = "UNKNOWN LINK TYPE";  //$NON-NLS-1$
		
		IReference src = createItemReference(IContributor.ITEM_TYPE);
		// Both references are fresh, so only the link saved below can involve them.
		IReference trg = createItemReference(IContributor.ITEM_TYPE);
		
		ILink link = helper().createLink(unknownLink, src, trg);
		// Links of a type that is not registered are stored through a separate helper call. None
		// of the four searches below may return such a link, with or without the type id.
		helper().saveUnregisteredLink(link);
		
		ILinkCollection links = helper().findLinksBySource(src);
		assertEquals(0, links.size());
		
		links = helper().findLinksBySource(unknownLink, src);
		assertEquals(0, links.size());
		
		links = helper().findLinksByTarget(trg);
		assertEquals(0, links.size());
		
		links = helper().findLinksByTarget(unknownLink, trg);
		assertEquals(0, links.size());
		
		helper().deleteLink(link);
		}
	
	/**
	 * Test finding links with the Query portion of URI being ignored/filtered out
	 * 
	 * @throws TeamRepositoryException 
	 */
	public void testFindIgnoreUriQueryParams() throws Exception 
		{
		String[] uriStrings = new String[5];
		URI[] uri = new URI[5];
		IReference[] ref = new IReference[5];
		ILink[] link = new ILink[5];
		
		// large variety of uri's
		uriStrings[0] = "http://uri.com:80/path1?param1=Val%20One&param2=ValTwo&param2=ValThree"; //$NON-NLS-1$
		uriStrings[1] = "http://uri.com:80/path1?queryparam1"; //$NON-NLS-1$
		uriStrings[2] = "http://uri.com:80/path1"; //$NON-NLS-1$
		uriStrings[3] = "http://uri.com:80/path1"; //$NON-NLS-1$
		uriStrings[4] = "http://different.com/pathone/path2"; //$NON-NLS-1$

		try 
			{
			uri[0] = new URI(uriStrings[0]);
			uri[1] = new URI(uriStrings[1]);
			uri[2] = new URI(uriStrings[2]);
			uri[3] = new URI(uriStrings[3]);
			uri[4] = new URI(uriStrings[4]);
			} 
		catch (Exception e) 
			{
			fail("Invalid URI: " + e.getMessage()); //$NON-NLS-1$
			}

		ref[0] = IReferenceFactory.INSTANCE.createReferenceFromURI(uri[0]);
		ref[1] = IReferenceFactory.INSTANCE.createReferenceFromURI(uri[1]);
		ref[2] = IReferenceFactory.INSTANCE.createReferenceFromURI(uri[2]);
		ref[3] = IReferenceFactory.INSTANCE.createReferenceFromURI(uri[3]);
		ref[4] = IReferenceFactory.INSTANCE.createReferenceFromURI(uri[4]);

		// One item reference serves as the far end of every link below, so only the URI end tells
		// the links apart.
		IReference other = createItemReference(IContributor.ITEM_TYPE); 

		// Test URI as a source
		link[0] = createLinkWithClonedReferences("test", ref[0], other); //$NON-NLS-1$
		link[1] = createLinkWithClonedReferences("testa", ref[1], other); //$NON-NLS-1$
		link[2] = createLinkWithClonedReferences("testb", ref[2], other); //$NON-NLS-1$
		link[3] = createLinkWithClonedReferences("test", ref[3], other); //$NON-NLS-1$
		link[4] = createLinkWithClonedReferences("testa", ref[4], other); //$NON-NLS-1$

		// Arrays.asList is a view of the array, so the list reflects the current elements of link.
		helper().saveLinks(Arrays.asList(link));
		
		// Test search with no filtering
		ILinkCollection links = helper().findLinksBySource(IReferenceFactory.INSTANCE.createReferenceFromURI(uri[3]));
		
		// uri[2] and uri[3] are the same string, so an exact match finds link[2] and link[3].
		// link[0] and link[1] differ only in the query part.
		checkLinks(new ILink[] { link[2], link[3] }, links);
		
		// Test search with query filtering works
		links = helper().findLinksBySource(IReferenceFactory.INSTANCE.createReferenceFromURI(uri[3]), true);
		// With query parts ignored, the four uri.com links share scheme, host, port and path and
		// all match. link[4] has a different host and path.
		checkLinks(new ILink[] {link[0], link[1], link[2], link[3]}, links);
		
		links = helper().findLinksBySource(IReferenceFactory.INSTANCE.createReferenceFromURI(uri[1]), true);
		// The search reference here has a query part of its own. It still matches all four, so the
		// query part is dropped on the search side as well.
		checkLinks(new ILink[] {link[0], link[1], link[2], link[3]}, links);
		
		// These links are removed before the same references are reused in the target-side links
		// below.
		helper().deleteLinks(Arrays.asList(link));

		// Test URI as a target
		link[0] = createLinkWithClonedReferences("test", other, ref[0]); //$NON-NLS-1$
		link[1] = createLinkWithClonedReferences("testa", other, ref[1]); //$NON-NLS-1$
		link[2] = createLinkWithClonedReferences("testb", other, ref[2]); //$NON-NLS-1$
		link[3] = createLinkWithClonedReferences("test", other, ref[3]); //$NON-NLS-1$
		link[4] = createLinkWithClonedReferences("testa", other, ref[4]); //$NON-NLS-1$

		helper().saveLinks(Arrays.asList(link));
		
		// Test search with no filtering
		links = helper().findLinksByTarget(IReferenceFactory.INSTANCE.createReferenceFromURI(uri[3]));
		checkLinks(new ILink[] { link[2], link[3] }, links);
		
		// Test search with query filtering works
		links = null;
		links = helper().findLinksByTarget(IReferenceFactory.INSTANCE.createReferenceFromURI(uri[3]), true);
		checkLinks(new ILink[] { link[0], link[1], link[2], link[3] }, links);

		links = helper().findLinksByTarget(IReferenceFactory.INSTANCE.createReferenceFromURI(uri[2]), true);
		// uri[2] is the same string as uri[3], so this search gives the same result as the one
		// above.
		checkLinks(new ILink[] { link[0], link[1], link[2], link[3] }, links);

		helper().deleteLinks(Arrays.asList(link));
		}
	
	public void testFindByItemType() throws Exception 
		{
		// Every saved "test" and "testa" link is removed first, including the "testa" links that
		// setUp saved with contributor sources and targets. The item-type searches below match any
		// stored link of those types, so leftovers would show up as unexpected results.
		ILinkCollection fordel = helper().findLinks(new String[] { "test", "testa" }); //$NON-NLS-1$ //$NON-NLS-2$

		helper().deleteLinks(fordel);
		
		IContributor[] conts = new IContributor[] { (IContributor)IContributor.ITEM_TYPE.createItem(), (IContributor)IContributor.ITEM_TYPE.createItem(), (IContributor)IContributor.ITEM_TYPE.createItem() };
		// Three IProblem items give a second item type to filter on.
		IProblem[] teams = new IProblem[] { (IProblem)IProblem.ITEM_TYPE.createItem(), (IProblem)IProblem.ITEM_TYPE.createItem(), (IProblem)IProblem.ITEM_TYPE.createItem() };
    		
		ArrayList<ILink> links = new ArrayList<ILink>();
		links.add(helper().createLink("test",  iref(conts[0]), iref(conts[2]))); //$NON-NLS-1$
		links.add(helper().createLink("test",  iref(conts[0]), iref(teams[0]))); //$NON-NLS-1$
		links.add(helper().createLink("test",  iref(conts[0]), iref(teams[1]))); //$NON-NLS-1$
		links.add(helper().createLink("test",  iref(conts[1]), iref(conts[0]))); //$NON-NLS-1$
		links.add(helper().createLink("test",  iref(conts[1]), iref(teams[0]))); //$NON-NLS-1$
		links.add(helper().createLink("test",  iref(conts[1]), iref(teams[2]))); //$NON-NLS-1$
		links.add(helper().createLink("test",  iref(teams[2]), iref(teams[0]))); //$NON-NLS-1$
		// add a non-RI
		links.add(helper().createLink("test",  iref(conts[0]), uref("http://test.me.com"))); //$NON-NLS-1$ //$NON-NLS-2$
		
		// other links...
		links.add(helper().createLink("testa", iref(conts[0]), iref(conts[1]))); //$NON-NLS-1$
		links.add(helper().createLink("testa", iref(conts[0]), iref(conts[2]))); //$NON-NLS-1$
		links.add(helper().createLink("testa", iref(conts[0]), iref(teams[0]))); //$NON-NLS-1$
		links.add(helper().createLink("testa", iref(teams[2]), iref(teams[0]))); //$NON-NLS-1$
		links.add(helper().createLink("testa", iref(teams[0]), iref(conts[2]))); //$NON-NLS-1$
		links.add(helper().createLink("testa", iref(teams[1]), iref(conts[2]))); //$NON-NLS-1$
		links.add(helper().createLink("testa", iref(teams[2]), iref(conts[2]))); //$NON-NLS-1$
		// add a non-RI
		links.add(helper().createLink("testa", uref("http://test.me.com"), iref(teams[0]))); //$NON-NLS-1$ //$NON-NLS-2$
		
		helper().saveLinks(links);

		ILinkCollection results = helper().findLinksBySourceItemType(new String[] { "test" }, IContributor.ITEM_TYPE); //$NON-NLS-1$
		// Only the source item type counts, so link 7 matches despite its URI target, and link 6,
		// with an IProblem source, does not.
		checkLinks(new ILink[] { links.get(0), links.get(1), links.get(2), links.get(3), links.get(4), links.get(5), links.get(7)}, results);
		
		results = helper().findLinksBySourceItemType(new String[] { "testa" }, IProblem.ITEM_TYPE); //$NON-NLS-1$
		// Link 15 has a URI source and is not an item of any type, so it is left out.
		checkLinks(new ILink[] { links.get(11), links.get(12), links.get(13), links.get(14) }, results);
		
		results = helper().findLinksBySourceItemType(new String[] { "test", "testa" }, IProblem.ITEM_TYPE); //$NON-NLS-1$ //$NON-NLS-2$
		// Two type ids combine: link 6 is of type "test", links 11 to 14 of type "testa".
		checkLinks(new ILink[] { links.get(6), links.get(11), links.get(12), links.get(13), links.get(14) }, results);
		
		results = helper().findLinksByTargetItemType(new String[] { "test" }, IProblem.ITEM_TYPE); //$NON-NLS-1$
		// Link 6 has an IProblem source as well as an IProblem target and is still found, because
		// only the target type is checked.
		checkLinks(new ILink[] { links.get(1), links.get(2), links.get(5), links.get(6), links.get(4) }, results);

		results = helper().findLinksByTargetItemType(new String[] { "testa" }, IProblem.ITEM_TYPE); //$NON-NLS-1$
		// Link 15 is included through its IProblem target even though its source is a URI.
		checkLinks(new ILink[] { links.get(10), links.get(11), links.get(15) }, results);

		results = helper().findLinksByTargetItemType(new String[] { "testa", "test" }, IContributor.ITEM_TYPE); //$NON-NLS-1$ //$NON-NLS-2$
        // Links 0 and 3 are of type "test"; 8, 9, 12, 13 and 14 are of type "testa". All have
        // contributor targets.
        checkLinks(new ILink[] { links.get(0), links.get(3), links.get(8), links.get(9), links.get(12), links.get(13), links.get(14) }, results);

		helper().deleteLinks(links);
		}
	
	public void testFindByName() throws TeamRepositoryException
	    {
		logger.debug ("testFindByName...");

		// create one ref that's a URI ref
		URI uri1 = URI.create("http://ref1"+System.currentTimeMillis());
		// The timestamp makes the URI different on each run, so links left in the repository by
		// earlier runs cannot match.
		IReference r1 = helper().referenceFactory().createReferenceFromURI(uri1);
		
		// and one that is not, but still identifies a resource.
		IReference r2   = createItemReference(IContributor.ITEM_TYPE); 
		
		// the following plink should not be found by the findLinks...
		ILink plink3 = createLinkWithClonedReferences("perfTest3", r2, r2);
		
		ArrayList<ILink> all = new ArrayList<ILink>();
		all.add (createLinkWithClonedReferences("perfTest1", r1, r1));
		all.add (createLinkWithClonedReferences("perfTest1", r1, r2));
		all.add (createLinkWithClonedReferences("perfTest1", r2, r1));
		all.add (createLinkWithClonedReferences("perfTest2", r2, r2));
		all.add (plink3);
		
		try
			{
			helper().saveLinks(all);
			
			// remove the last one.
			all.remove(all.size()-1);
			
			// plink3 was saved but is no longer in "all", so this check also proves that a
			// "perfTest3" link is not returned.
			ILinkCollection	found = helper().findLinks(new String[]{"perfTest1", "perfTest2"});
			checkLinks(all, found);
			}
		finally
			{
			// cleanup...
			all.add(plink3);
			helper().deleteLinks(all);
			}
	    }

	
	/**
	 * Check that URI references are handled properly
	 * @throws Exception 
	 */
	public void testURIReferenceLinks() throws Exception 
		{
		// Timestamped URIs keep earlier runs from adding extra matches.
		URI uri1 = URI.create("http://ref1"+System.currentTimeMillis());
		URI uri2 = URI.create("http://ref2"+System.currentTimeMillis());

		IReference uriRef1 = helper().referenceFactory().createReferenceFromURI(uri1);
		
		// with comments...
		IReference uriRef2      = helper().referenceFactory().createReferenceFromURI(uri2, "ref2");
		// Same URI as uriRef2 but a different comment.
		IReference uriRef2prime = helper().referenceFactory().createReferenceFromURI(uri2, "ref2 with comment");

		ILink link = helper().createLink("testa", uriRef1, uriRef2);
		helper().saveLink(link);

		// uriRef2prime differs from the saved target only in its comment, and exactly one link is
		// found. The comment takes no part in matching.
		ILinkCollection links = helper().findLinksByTarget("testa", uriRef2prime);
		assertEquals(1, links.size());

		for (Iterator<ILink> i = links.iterator(); i.hasNext();) 
			{
			ILink l = i.next();

			IReference src = l.getSourceRef();
			IReference trg = l.getTargetRef();

			assertEquals("testa", l.getLinkTypeId());
			assertTrue(src.sameDetailsAs(uriRef1));
			assertTrue(trg.sameDetailsAs(uriRef2));
			}
		helper().deleteLink(link);
		}
	
	/**
	 * Test the checkLinks() method itself.
	 */
	public void testCheckLinks() {
		// This test only exercises checkLinks on in-memory links and never queries the repository.
		logger.debug("testCheckLinks:");

		checkLinks( new ILink[] { l00a, l01a }, new ILink[] { l00a, l01a });
		// The order of the two arrays does not matter.
		checkLinks( new ILink[] { l00a, l01a }, new ILink[] { l01a, l00a });

		boolean ok = false;
		try {
			// One link is missing and one is unexpected here. The assertion requires the
			// unexpected-link message, which is the one checkLinks reports in that case.
			checkLinks( new ILink[] { l00a, l01a }, new ILink[] { l00a, l10a });
		} catch (AssertionFailedError e) {
			ok = e.getMessage().startsWith("Unexpected link found: "); //$NON-NLS-1$
		}
		assertTrue(ok);

		ok = false;
		try {
			// A missing link is reported with a count of the expected links not found.
			checkLinks( new ILink[] { l00a, l01a }, new ILink[] { l00a });
		} catch (AssertionFailedError e) {
			ok = e.getMessage().startsWith("1 expected link(s) not found"); //$NON-NLS-1$
		}
		assertTrue(ok);

		ok = false;
		try {
			checkLinks( new ILink[] { l00a, l01a }, new ILink[] { l00a, l01a, l10a });
		} catch (AssertionFailedError e) {
			ok = e.getMessage().startsWith("Unexpected link found: "); //$NON-NLS-1$
		}
		assertTrue(ok);
	}

	public void testFindByEndpoint() throws TeamRepositoryException {
		// targetItems[1] is the target of l01a and the source of lt1t2a, so both are found. lt2t1b
		// also touches it but is of type "testb".
		ILinkCollection links = findByEndPoint("testa", targetItems[1]); //$NON-NLS-1$
		checkLinks(new ILink[] { l01a, lt1t2a }, links);
	}

	public void testFindSeveralByEndpoint() throws TeamRepositoryException {
		ILinkCollection links = findByEndPoint(new String[] { "testa", "testb" }, targetItems[1]); //$NON-NLS-1$ //$NON-NLS-2$
		checkLinks( new ILink[] { l01a, lt1t2a, lt2t1b }, links);
	}

	public void testFindSeveralOfDifferentTypesByEndpoint()
			throws TeamRepositoryException {
		ILinkCollection links = findByEndPoint(new String[] { "testa", "testb" }, targetItems[1]); //$NON-NLS-1$ //$NON-NLS-2$
		checkLinks( new ILink[] { l01a, lt1t2a, lt2t1b }, links);
	}

	public void testFindSeveralByEndpoints() throws TeamRepositoryException {
		// Every endpoint in targetItems is passed. lt0dummya is found through targetItems[0] as
		// its source, while l1dummya has neither end in targetItems.
		ILinkCollection links = findByEndPoints(new String[] { "testa", "testb" }, targetItems); //$NON-NLS-1$ //$NON-NLS-2$
		checkLinks( new ILink[] { l00a, l01a, l02b, l10a, lt1t2a, lt2t1b,
						lt0dummya }, links);

		// Only targetItems[2] is passed, and it is an endpoint of l02b, lt1t2a and lt2t1b.
		links = findByEndPoints(new String[] { "testa", "testb" }, new IContributor[] { targetItems[2] }); //$NON-NLS-1$ //$NON-NLS-2$
		checkLinks(new ILink[] { l02b, lt1t2a, lt2t1b }, links);

		// No saved link has this type, whatever its sources.
		links = findBySources(new String[] { "testUnused" }, targetItems); //$NON-NLS-1$
		assertEquals(0, links.size());
	}

	public void testFindSeveralOfDifferentTypesByEndpoints() throws TeamRepositoryException {
		// Links whose endpoints are all target items, such as lt1t2a, are not returned.
		ILinkCollection links = findByEndPoints(new String[] { "testa", "testb" }, sourceItems); //$NON-NLS-1$ //$NON-NLS-2$
		checkLinks( new ILink[] { l00a, l01a, l02b, l10a, l1dummya }, links);
	}

	public void testFindAllByEndpoint() throws TeamRepositoryException {
		ILinkCollection links = findAllByEndpoint(targetItems[1]);
		checkLinks( new ILink[] { l01a, lt1t2a, lt2t1b }, links);
	}

	public void testFindBySource() throws TeamRepositoryException {
		ILinkCollection links = findBySource("testa", sourceItems[0]); //$NON-NLS-1$
		checkLinks(  new ILink[] { l00a, l01a }, links);
	}

	public void testFindSeveralBySource() throws TeamRepositoryException {
		ILinkCollection links = findBySource(new String[] { "testa", "testb" },  //$NON-NLS-1$ //$NON-NLS-2$
				sourceItems[0]); 
		checkLinks(new ILink[] { l00a, l01a, l02b }, links);
	}

	public void testFindSeveralOfDifferentTypesBySource()
			throws TeamRepositoryException {
		ILinkCollection links = findBySource(new String[] { "testa", "testb" },  //$NON-NLS-1$ //$NON-NLS-2$
				sourceItems[0]);
		checkLinks(  new ILink[] { l00a, l01a, l02b }, links);
	}

	public void testFindSeveralBySources() throws TeamRepositoryException {
		ILinkCollection links = findBySources(new String[] { "testa", "testb" },  //$NON-NLS-1$ //$NON-NLS-2$
				sourceItems);
		checkLinks( new ILink[] { l00a, l01a, l02b, l10a, l1dummya }, links);

		links = findBySources(new String[] { "testa", "testb" },  //$NON-NLS-1$ //$NON-NLS-2$
				new IContributor[] { sourceItems[0] });
		checkLinks( new ILink[] { l00a, l01a, l02b }, links);

		links = findBySources(new String[] { "testUnused" },  //$NON-NLS-1$
				sourceItems);
		assertEquals(0, links.size());
	}

	public void testFindSeveralOfDifferentTypesBySources() throws TeamRepositoryException {
		ILinkCollection links = findBySources(new String[] { "testa", "testb" },  //$NON-NLS-1$ //$NON-NLS-2$
				sourceItems);
		checkLinks( new ILink[] { l00a, l01a, l02b, l10a, l1dummya }, links);
	}

	public void testFindAllBySource() throws TeamRepositoryException {
		ILinkCollection links = findAllBySource(sourceItems[0]);
		checkLinks( new ILink[] { l00a, l01a, l02b }, links);
	}

	public void testFindByTarget() throws TeamRepositoryException {
		ILinkCollection links = findByTarget("testa", targetItems[0]); //$NON-NLS-1$
		checkLinks(  new ILink[] { l00a, l10a }, links);
	}

	public void testFindSeveralByTarget() throws TeamRepositoryException {
		ILinkCollection links = findByTarget(new String[] { "testa", "testb" },  //$NON-NLS-1$ //$NON-NLS-2$
				targetItems[0]);
		checkLinks(  new ILink[] { l00a, l10a }, links);
	}

	public void testFindSeveralOfDifferentTypesByTarget() throws TeamRepositoryException {
		ILinkCollection links = findByTarget(new String[] { "testa", "testb" },  //$NON-NLS-1$ //$NON-NLS-2$
				targetItems[2]);
		// lt2t1b is left out because targetItems[2] is its source, not its target.
		checkLinks( new ILink[] { l02b, lt1t2a }, links);
	}

	public void testFindSeveralByTargets() throws TeamRepositoryException {
		ILinkCollection links = findByTargets(new String[] { "testa", "testb" },  //$NON-NLS-1$ //$NON-NLS-2$
				targetItems);
		checkLinks( new ILink[] { l00a, l01a, l02b, l10a, lt1t2a, lt2t1b },
						links);

		links = findByTargets(new String[] { "testa", "testb" },  //$NON-NLS-1$ //$NON-NLS-2$
				new IContributor[] { targetItems[0] });
		checkLinks(  new ILink[] { l00a, l10a }, links);
	}

	public void testFindSeveralOfDifferentTypesByTargets() throws TeamRepositoryException {
		ILinkCollection links = findByTargets(new String[] { "testa", "testb" },  //$NON-NLS-1$ //$NON-NLS-2$
				targetItems);
		checkLinks( new ILink[] { l00a, l01a, l02b, l10a, lt1t2a, lt2t1b }, links);
	}

	public void testFindAllByTarget() throws TeamRepositoryException {
		ILinkCollection links = findAllByTarget(targetItems[0]);
		checkLinks(  new ILink[] { l00a, l10a }, links);
	}

	public void testDeleteLinks() throws TeamRepositoryException 
		{
		// Each saved link must be found before deletion, otherwise the zero counts after
		// deleteLinks would prove nothing.
		for (Iterator<ILink> iter = allLinks.iterator(); iter.hasNext(); ) 
			{
			ILink link = iter.next();
			ILinkCollection deletedLinks = helper().findLinksByTarget(link.getLinkTypeId(), link.getTargetRef());
			assertTrue(deletedLinks.size() != 0);
			}   
		helper().deleteLinks(allLinks);
		// Two links share dummyRef as their target. Both have type "testa", so this search returns
		// zero only if both were deleted.
		for (Iterator<ILink> iter = allLinks.iterator(); iter.hasNext(); ) 
			{
			ILink link = iter.next();
			ILinkCollection deletedLinks = helper().findLinksByTarget(link.getLinkTypeId(), link.getTargetRef());
			assertEquals(0, deletedLinks.size());
			}   
		}

	/**
	 * Test finding links using URI references with some query strings
	 * @throws TeamRepositoryException 
	 */
	public void testURIReferenceWithContentTypeQuery() throws TeamRepositoryException 
		{
		// The timestamps on uri1 and uri2 make them unique to this run.
		logger.debug ("testURIReferenceQuery...");

		// create one ref that's a URI ref
		URI uri1 = URI.create("http://ref1"+System.currentTimeMillis());
		URI uri2 = URI.create("http://ref2"+System.currentTimeMillis());

		// Here are some URIs using the same URI but with different content types 
		IReference r1 = helper().referenceFactory().createReferenceFromURI(uri1, "",null, "x-application/testQuery+xml");
		// r1 to r4 share uri1 and differ only in content type; r3 has none.
		IReference r2 = helper().referenceFactory().createReferenceFromURI(uri1, "",null, "x-application/testQuery2+xml");
		IReference r3 = helper().referenceFactory().createReferenceFromURI(uri1, "",null, null);
		IReference r4 = helper().referenceFactory().createReferenceFromURI(uri1, "",null, "x-application/testQuery4+xml");

		IReference contributorRef = createItemReference(IContributor.ITEM_TYPE); 

		List<ILink> links = new ArrayList<ILink>(4);
		links.add(helper().createLink("perfTest1", contributorRef, r1));
		links.add(helper().createLink("perfTest1", contributorRef, r2));
		links.add(helper().createLink("perfTest1", contributorRef, r3));
		links.add(helper().createLink("perfTest1", contributorRef, r4));

		try
			{
			// Save all links
			helper().saveLinks(links);

			// find all links by endpoint (do not take content types into account)
			ILinkCollection linkCollection = helper().findLinksByEndPoint(contributorRef);
			assertNotNull(linkCollection);
			// All four links share contributorRef as their source, so an endpoint search on it
			// ignores the content types of the other ends.
			assertTrue("Must return 4 links", linkCollection.size() == 4);
			
			// find all links by URI but with content type
			IReference queryReference = 
				helper().referenceFactory().createReferenceFromURI(uri1, "",null, "x-application/testQuery+xml");

			// Only r1 carries this content type, so one link matches even though all four share
			// uri1.
			linkCollection = helper().findLinksByEndPoint(queryReference);
			assertNotNull(linkCollection);
			assertTrue("Must return 1 link", linkCollection.size() == 1);
			
			// find all links by URI but without content type
			queryReference = helper().referenceFactory().createReferenceFromURI(uri1, "",null, null);

			// A reference with a null content type matches all four links, whatever content type
			// they were saved with.
			linkCollection = helper().findLinksByEndPoint(queryReference);
			assertNotNull(linkCollection);
			assertTrue("Must return 1 link", linkCollection.size() == 4);
						
			// find all links by different URI but without content type
			queryReference = helper().referenceFactory().createReferenceFromURI(uri2, "",null, null);

			// uri2 is never used in a saved link.
			linkCollection = helper().findLinksByEndPoint(queryReference);
			assertNotNull(linkCollection);
			assertTrue("Must return 0 link", linkCollection.size() == 0);
			
			// find all links by different URI but with content type
			queryReference = helper().referenceFactory().createReferenceFromURI(uri2, "",null, "x-application/testQuery3+xml");

			linkCollection = helper().findLinksByEndPoint(queryReference);
			assertNotNull(linkCollection);
			assertTrue("Must return 0 link", linkCollection.size() == 0);

			// find all links by same URI but with another content type not in the resident links
			queryReference = helper().referenceFactory().createReferenceFromURI(uri1, "",null, "x-application/testQuery5+xml");

			// uri1 has saved links, but none with this content type.
			linkCollection = helper().findLinksByEndPoint(queryReference);
			assertNotNull(linkCollection);
			assertTrue("Must return 0 link", linkCollection.size() == 0);

			}
		finally
			{
			// cleanup...
			helper().deleteLinks(links);
			}
	
		}
	
	/**
	 * Test finding links using URI references and querying with content types and an ignore uri query filter
	 * @throws TeamRepositoryException 
	 */
	public void testURIReferenceQueryWithContentTypesIgnoreUriQueryParams() throws Exception 
		{
		String[] uriStrings = new String[5];
		URI[] uri = new URI[5];
		IReference[] ref = new IReference[5];
		ILink[] link = new ILink[5];

		// large variety of uri's
		uriStrings[0] = "http://uri.com:80/path1?param1=Val%20One&param2=ValTwo&param2=ValThree"; //$NON-NLS-1$
		uriStrings[1] = "http://uri.com:80/path1?queryparam1"; //$NON-NLS-1$
		uriStrings[2] = "http://uri.com:80/path1"; //$NON-NLS-1$
		uriStrings[3] = "http://uri.com:80/path1"; //$NON-NLS-1$
		uriStrings[4] = "http://different.com/pathone/path2"; //$NON-NLS-1$

		try 
			{
			uri[0] = new URI(uriStrings[0]);
			uri[1] = new URI(uriStrings[1]);
			uri[2] = new URI(uriStrings[2]);
			uri[3] = new URI(uriStrings[3]);
			uri[4] = new URI(uriStrings[4]);
			} 
		catch (Exception e) 
			{
			fail("Invalid URI: " + e.getMessage()); //$NON-NLS-1$
			}

		// query portion in the URI with a null content type 
		ref[0] = IReferenceFactory.INSTANCE.createReferenceFromURI(uri[0],"", null, null);

		// query portion in the URI with NO content type
		ref[1] = IReferenceFactory.INSTANCE.createReferenceFromURI(uri[1]);

		// no query portion in the URI with a null content type
		ref[2] = IReferenceFactory.INSTANCE.createReferenceFromURI(uri[2],"", null, null);

		// with a content type 
		ref[3] = IReferenceFactory.INSTANCE.createReferenceFromURI(uri[3],"",null,"x-application/testQuery2+xml");
		// ref[4] has the same content type as ref[3] but a different host and path.
		ref[4] = IReferenceFactory.INSTANCE.createReferenceFromURI(uri[4],"",null,"x-application/testQuery2+xml");

		IReference other = createItemReference(IContributor.ITEM_TYPE); 

		// Test URI as a source
		link[0] = createLinkWithClonedReferences("test", ref[0], other); //$NON-NLS-1$
		link[1] = createLinkWithClonedReferences("testa", ref[1], other); //$NON-NLS-1$
		link[2] = createLinkWithClonedReferences("testb", ref[2], other); //$NON-NLS-1$
		link[3] = createLinkWithClonedReferences("test", ref[3], other); //$NON-NLS-1$
		link[4] = createLinkWithClonedReferences("testa", ref[4], other); //$NON-NLS-1$

		helper().saveLinks(Arrays.asList(link));

		// Search without content types or filtering
		ILinkCollection links = helper().findLinksBySource(IReferenceFactory.INSTANCE.createReferenceFromURI(uri[2]));
		
		// The search reference has no content type, yet link[3], saved with one, still matches.
		// uri[2] and uri[3] are the same string.
		checkLinks(new ILink[] { link[2], link[3] }, links);

		// Test search with content types 
		links = helper().findLinksBySource(ref[3]);
		// With a content type on the search reference, link[2], saved with a null content type, no
		// longer matches.
		checkLinks(new ILink[] { link[3] }, links);

		// Test search with query filtering works
		links = helper().findLinksBySource(ref[2], true);
		// Ignoring the query part matches links 0 to 3 whatever their content type, because they
		// share scheme, host, port and path.
		checkLinks(new ILink[] { link[0], link[1], link[2], link[3] }, links);

		// Test content types with query filtering
		links = helper().findLinksBySource(ref[3], true);
		// link[4] has the same content type but a different host and path, so only link[3] matches
		// even with the query part ignored.
		checkLinks(new ILink[] { link[3] }, links);

		// Test query filtering with no content types
		links = helper().findLinksBySource(ref[1], true);
		checkLinks(new ILink[] { link[0], link[1], link[2], link[3] }, links);
		
		helper().deleteLinks(Arrays.asList(link));

		// Test URI as a target
		link[0] = createLinkWithClonedReferences("test", other, ref[0]); //$NON-NLS-1$
		link[1] = createLinkWithClonedReferences("testa", other, ref[1]); //$NON-NLS-1$
		link[2] = createLinkWithClonedReferences("testb", other, ref[2]); //$NON-NLS-1$
		link[3] = createLinkWithClonedReferences("test", other, ref[3]); //$NON-NLS-1$
		link[4] = createLinkWithClonedReferences("testa", other, ref[4]); //$NON-NLS-1$

		helper().saveLinks(Arrays.asList(link));
		
		// Test search no content types or filtering
		links = helper().findLinksByTarget(IReferenceFactory.INSTANCE.createReferenceFromURI(uri[2]));
		checkLinks(new ILink[] { link[2], link[3] }, links);
		
		// Test content types, no filtering
		links = helper().findLinksByTarget(ref[3]);
		checkLinks(new ILink[] { link[3] }, links);

		// Test search with query filtering works and no content types
		links = helper().findLinksByTarget(ref[2], true);
		checkLinks(new ILink[] { link[0], link[1], link[2], link[3] }, links);

		// Test content types and filtering
		links = helper().findLinksByTarget(ref[3], true);
		checkLinks(new ILink[] { link[3] }, links);
		
		// Test filtering works and content type not set 
		links = helper().findLinksByTarget(ref[1], true);
		checkLinks(new ILink[] { link[0], link[1], link[2], link[3] }, links);

		helper().deleteLinks(Arrays.asList(link));
		}
	
	public void testLotsOfQueryArgs2() throws TeamRepositoryException {
		        
        // 70 link type ids, against 55 in testLotsOfQueryArgs.
        String[] linkTypeIds = createLinkTypeIds(70);

           IReference[] sourceRefs = createRandomRefs(1);
           URI uri1 = URI.create("http://ref1"+System.currentTimeMillis());
           URI uri2 = URI.create("http://ref2"+System.currentTimeMillis());

           IReference r1 = helper().referenceFactory().createReferenceFromURI(uri1, "",null, "x-application/testQuery+xml");
           IReference r2 = helper().referenceFactory().createReferenceFromURI(uri2, "",null, "x-application/testQuery+xml");
           IReference r3 = helper().referenceFactory().createReferenceFromURI(uri2, "",null, null);
           // r2 and r3 share uri2 but differ in content type.
           IReference[] targetRefs = new IReference[] { r1, r2, r3 };
       
           ILinkCollection result = helper().findLinks(linkTypeIds, false, sourceRefs, IContributor.ITEM_TYPE, true, targetRefs, null, false);
           assertTrue(result.isEmpty());
           // The result is not checked; the call, which uses the target references on both ends,
           // only has to complete without throwing.
           helper().findLinks(linkTypeIds, false, targetRefs, null, true, targetRefs, null, false);

           try {
               // Only the second boolean differs from the first call above, and that alone must
               // make the query too complex and throw TeamRepositoryException.
               helper().findLinks(linkTypeIds, true, sourceRefs, IContributor.ITEM_TYPE, true, targetRefs, null, false);
               fail("Should not allow to perform query with 76 parameters");
           } catch (TeamRepositoryException e) {
               // Expect a failure
           }
           
           IReference[] newTargetRefs = new IReference[] { r1, r3 };
           // The same call that fails above must succeed once r2 is dropped, so with these
           // arguments the limit lies between two and three target references.
           helper().findLinks(linkTypeIds, true, sourceRefs, IContributor.ITEM_TYPE, true, newTargetRefs, null, false);
       
       }
	

    /**
	 * make a bunch of fun linkes that will be used in multiple tests.
	 * 
	 */
	private void createSeveralLinks() throws TeamRepositoryException 
		{
		logger.debug("items:");
		for (int i = 0; i < sourceItems.length; i++) 
			{
			IContributor c = (IContributor)IContributor.ITEM_TYPE.createItem();
			c.setName("source" + i);
			sourceItems[i] = c;
			sourceRef[i] = refFactory().createReferenceToItem(c);
			logger.debug("   " + c);
			}
		for (int i = 0; i < targetItems.length; i++) {
			IContributor c = (IContributor)IContributor.ITEM_TYPE
					.createItem();
			c.setName("target" + i);
			targetItems[i] = c;
			targetRef[i] = refFactory().createReferenceToItem(c);
			logger.debug("   " + c);
		}

		// dummy belongs to neither sourceItems nor targetItems, so the links that reach it are
		// found only from their other end.
		IContributor dummy = (IContributor)IContributor.ITEM_TYPE.createItem();
		IReference dummyRef = refFactory().createReferenceToItem(dummy);

		// The table of links at the top of the class must be kept in step with these calls,
		// because the expected arrays in the find tests rely on it.
		l00a = createLinkWithClonedReferences("testa", sourceRef[0], targetRef[0]);
		l01a = createLinkWithClonedReferences("testa", sourceRef[0], targetRef[1]);
		l02b = createLinkWithClonedReferences("testb", sourceRef[0], targetRef[2]);
		l10a = createLinkWithClonedReferences("testa", sourceRef[1], targetRef[0]);
		lt1t2a = createLinkWithClonedReferences("testa", targetRef[1], targetRef[2]);
		lt2t1b = createLinkWithClonedReferences("testb", targetRef[2], targetRef[1]);
		l1dummya = createLinkWithClonedReferences("testa", sourceRef[1], dummyRef);
		lt0dummya = createLinkWithClonedReferences("testa", targetRef[0],
				dummyRef);

		allLinks = Arrays.asList(new ILink[] { l00a, l01a, l02b, l10a,
				lt1t2a, lt2t1b, lt0dummya, l1dummya });
		}
	
	public ILinkCollection findByEndpoint(String linkTypeId, IContributor endpoint) throws TeamRepositoryException 
		{
		logger.debug("findAllByEndPoint finding all " + linkTypeId + " links from " + endpoint.getName());
		
		// A fresh reference is built on every call. Links saved with other reference objects to
		// the same item are still found.
		ILinkCollection links = helper().findLinksByEndPoint(linkTypeId, refFactory().createReferenceToItem(endpoint));
		return links;
		}
	
	/**
	 * return all links of a given type from given endpoint.
	 * 
	 * @param linkTypeId
	 * @param endpoint
	 * @return
	 * @throws TeamRepositoryException
	 */
	protected ILinkCollection findByEndPoint( String linkTypeId, IContributor endpoint ) throws TeamRepositoryException
		{
		logger.debug("findAllByEndPoint finding all " + linkTypeId +" links from " + endpoint.getName() );
		
		ILinkCollection links = helper().findLinksByEndPoint(linkTypeId, refFactory().createReferenceToItem(endpoint));
		
		return links;
		}

	/**
	 * return all links of a the given linkTypeIds from given endpoint.
	 * 
	 * @param linkTypeIds
	 * @param endpoint
	 * @return
	 * @throws TeamRepositoryException
	 */
	protected ILinkCollection findByEndPoint( String[] linkTypeIds, IContributor endpoint ) throws TeamRepositoryException
		{
		// The check avoids building the Arrays.toString message when debug logging is off.
		if ( logger.isDebugEnabled() )
			logger.debug("findByEndPoint finding " + Arrays.toString(linkTypeIds) +" links from " + endpoint.getName() );
		
		ILinkCollection links = helper().findLinksByEndPoint(linkTypeIds, refFactory().createReferenceToItem(endpoint));
		
		return links;
		}

	/**
	 * return all links of a the given linkTypeIds from given endpoints
	 * 
	 * @param linkTypeIds
	 * @param endpoints
	 * @return
	 * @throws TeamRepositoryException
	 */
	protected ILinkCollection findByEndPoints( String[] linkTypeIds, IContributor[] endpoints ) throws TeamRepositoryException
		{
		if ( logger.isDebugEnabled() )
			logger.debug("findByEndPoints finding " + Arrays.toString(linkTypeIds) +" links from " + Arrays.toString(endpoints) );
		
		// One fresh reference per endpoint, in the same order as endpoints.
		IReference[] sourceRefs = new IReference[endpoints.length];
		for (int i = 0; i < endpoints.length; i++)
			sourceRefs[i] = refFactory().createReferenceToItem(endpoints[i]);		
		
		ILinkCollection links = helper().findLinksByEndPoint(linkTypeIds, sourceRefs);
												
		return links;
		}

	
	/**
	 * return all links of a any type from given endpoint.
	 * 
	 * @param endpoint
	 * @return
	 * @throws TeamRepositoryException
	 */
	public ILinkCollection findAllByEndpoint(IContributor endpoint) throws TeamRepositoryException {
		logger.debug("findAllByEndPoint finding all links from "+endpoint.getName());

		ILinkCollection links = helper().findLinksByEndPoint(refFactory().createReferenceToItem(endpoint));

		return links;
	}

	/**
	 * return all links of a given type from given source.
	 * 
	 * @param linkTypeId
	 * @param source
	 * @return
	 * @throws TeamRepositoryException
	 */
	protected ILinkCollection findBySource( String linkTypeId, IContributor source ) throws TeamRepositoryException
		{
		logger.debug("findAllBySource finding all " + linkTypeId +" links from " + source.getName() );
		
		ILinkCollection links = helper().findLinksBySource(linkTypeId, refFactory().createReferenceToItem(source));
		
		return links;
		}
	
	/**
	 * return all links of a the given linkTypeIds from given source.
	 * 
	 * @param linkTypeIds
	 * @param source
	 * @return
	 * @throws TeamRepositoryException
	 */
	protected ILinkCollection findBySource( String[] linkTypeIds, IContributor source ) throws TeamRepositoryException
		{
		if ( logger.isDebugEnabled() )
			logger.debug("findBySource finding " + Arrays.toString(linkTypeIds) +" links from " + source.getName() );
		
		ILinkCollection links = helper().findLinksBySource(linkTypeIds, refFactory().createReferenceToItem(source));
		
		return links;
		}
														
	/**
	 * return all links of a the given linkTypeIds from given sources
	 * 
	 * @param linkTypeIds
	 * @param sources
	 * @return
	 * @throws TeamRepositoryException
	 */
	protected ILinkCollection findBySources( String[] linkTypeIds, IContributor[] sources ) throws TeamRepositoryException
		{
		if ( logger.isDebugEnabled() )
			logger.debug("findSeveralBySources finding " + Arrays.toString(linkTypeIds) +" links from " + Arrays.toString(sources) );
		
		IReference[] sourceRefs = new IReference[sources.length];
		for (int i = 0; i < sources.length; i++)
			sourceRefs[i] = refFactory().createReferenceToItem(sources[i]);		
		
		ILinkCollection links = helper().findLinksBySource(linkTypeIds, sourceRefs);
												
		return links;
		}

	/**
	 * return all links of a any type from given source.
	 * 
	 * @param source
	 * @return
	 * @throws TeamRepositoryException
	 */
	protected ILinkCollection findAllBySource( IContributor source ) throws TeamRepositoryException
		{
		logger.debug("findAllBySource finding all links from " + source.getName() );
		
		ILinkCollection links = helper().findLinksBySource(refFactory().createReferenceToItem(source));
		
		return links;
		}
		
	/**
	 * return all links of a given type to given target.
	 * 
	 * @param linkTypeId
	 * @param target
	 * @return
	 * @throws TeamRepositoryException
	 */
	protected ILinkCollection findByTarget( String linkTypeId, IContributor target ) throws TeamRepositoryException
		{
		logger.debug("findAllByTarget finding all " + linkTypeId +" links from " + target.getName() );
		
		ILinkCollection links = helper().findLinksByTarget(linkTypeId, refFactory().createReferenceToItem(target));
		
		return links;
		}
	
	/**
	 * return all links of the given linkTypeIds to given target.
	 * 
	 * @param linkTypeIds
	 * @param target
	 * @return
	 * @throws TeamRepositoryException
	 */
	protected ILinkCollection findByTarget( String[] linkTypeIds, IContributor target ) throws TeamRepositoryException
		{
		if ( logger.isDebugEnabled() )
			logger.debug("findSeveralByTarget finding " + Arrays.toString(linkTypeIds) +" links from " + target.getName() );
		
		ILinkCollection links = helper().findLinksByTarget(linkTypeIds, refFactory().createReferenceToItem(target));
		
		return links;
		}
	
	/**
	 * return all links of the given linkTypeIds to given targets
	 * 
	 * @param linkTypeIds
	 * @param targets
	 * @return
	 * @throws TeamRepositoryException
	 */
	protected ILinkCollection findByTargets( String[] linkTypeIds, IContributor[] targets ) throws TeamRepositoryException
		{
		if ( logger.isDebugEnabled() )
			logger.debug("findSeveralByTargets finding " + Arrays.toString(linkTypeIds) +" links from " + Arrays.toString(targets) );
		
		IReference[] targetRefs = new IReference[targets.length];
		for (int i = 0; i < targets.length; i++)
			targetRefs[i] = refFactory().createReferenceToItem(targets[i]);
		
		ILinkCollection links = helper().findLinksByTarget(linkTypeIds, targetRefs);
												
		return links;
		}

	/**
	 * return all links of a any type to given target.
	 * 
	 * @param target
	 * @return
	 * @throws TeamRepositoryException
	 */
	protected ILinkCollection findAllByTarget( IContributor target ) throws TeamRepositoryException
		{
		logger.debug("findAllByTarget finding all links to " + target.getName() );
		
		ILinkCollection links = helper().findLinksByTarget(refFactory().createReferenceToItem(target));
		
		return links;
		}
	
	}
