package com.ibm.team.repository.service.tests.serverrename;

import com.ibm.team.jfs.app.util.jpimapping.URIPair;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.tests.internal.urlmapping.AbstractJPIMappingServiceTest;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@Secure
public class LinkServiceServerRenameTests extends AbstractJPIMappingServiceTest {

	List<URIPair> fURLMappings;
	UUID fMappingEventId;
	
	String fLinkType = "testa";
	
	List<ILink> fLinks;
	
	/**
	 * Link service library
	 */
	ILinkServiceLibrary fLinkService;
	
	public LinkServiceServerRenameTests(String s)
	{
		super(s);		
	}

	/**
	 * Standard setup function
	 */
	@Override
	public void setUp() throws Exception
	{
		super.setUp();
		
		// create the URL mappings which should be passed into rename service
		fURLMappings = new ArrayList<URIPair>();
		fMappingEventId = UUID.generate();
		fURLMappings.add(new URIPair("https://localhost:9443/jts", "https://jtshost:9443/jts"));
		fURLMappings.add(new URIPair("https://localhost:9443/jazz", "https://ccmhost:9443/jazz"));
		fURLMappings.add(new URIPair("https://localhost:9443/qm", "https://qmhost:9443/qm"));
		fURLMappings.add(new URIPair("https://localhost:9443/rm", "https://rmhost:9443/rm"));
		
		fLinkService = (ILinkServiceLibrary) getService(ILinkService.class).getServiceLibrary(ILinkServiceLibrary.class);
		createExtraneousLinks();
	}


	@Override
	public void tearDown() throws Exception {
		super.tearDown();
				
		if (fLinks != null) {
			Iterator<ILink> iter = fLinks.iterator();
			while (iter.hasNext()) {
				ILink link = iter.next();
				getUnlockedRepositoryItemService().deleteItem(link);
			}
		}

	}

	/**
	 * Create a link from an item reference to a URI reference with the originating URI, and check that
	 * findLinks finds the link without a server rename.
	 * 
	 * @throws Exception
	 */
	public void testFindLinksNoServerRename() throws Exception {
		
		IItemHandle item = IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);		
		IItemReference item1 = IReferenceFactory.INSTANCE.createReferenceToItem(item);
		
		String cURIstring = "https://localhost:9443/jazz/resource/itemName/com.ibm.team.workitem.WorkItem/34";
		URI cURI = URI.create(cURIstring);
		IURIReference c = IReferenceFactory.INSTANCE.createReferenceFromURI(cURI);
		
		// Create a link
		ILink link = fLinkService.createLink(fLinkType, item1, c);
		
		// Save link
		link = (ILink) getUnlockedRepositoryItemService().saveItem(link);
		try {
			// Do find
			ILinkQueryPage results = findLinks(cURIstring);
			
			// Verify results
			verifyResults(results, link);
		} finally {
			getUnlockedRepositoryItemService().deleteItem(link);
		}
	}
	
	/**
	 * Create a link between two URI references, then do server rename and check that
	 * findLinks finds the link using the renamed URI.
	 * 
	 * @throws Exception
	 */
	public void testFindLinksTwoURIReferences() throws Exception {
		
		// Create reference for link
		String cURIstring = "https://localhost:9443/jazz/resource/itemName/com.ibm.team.workitem.WorkItem/34";
		URI cURI = URI.create(cURIstring);
		IURIReference a = IReferenceFactory.INSTANCE.createReferenceFromURI(cURI);
		IURIReference b = IReferenceFactory.INSTANCE.createReferenceFromURI(cURI);		
		
		// Create a link
		ILink link = fLinkService.createLink(fLinkType, a, b);
		
		// Save link
		link = (ILink) getUnlockedRepositoryItemService().saveItem(link);
		try {
			// Do rename
			doServerRename();
			cURIstring = "https://ccmhost:9443/jazz/resource/itemName/com.ibm.team.workitem.WorkItem/34";
			
			// Do find
			ILinkQueryPage results = findLinks(cURIstring);
			
			// Verify results
			verifyResults(results, link);
		} finally {
			getUnlockedRepositoryItemService().deleteItem(link);
		}
	}
	
	/**
	 * Create a link between an item reference and a URI reference, then do server rename and check that
	 * findLinks finds the link using the renamed URI.  Specifically testing when the URI reference is the target of the link.
	 * 
	 * @throws Exception
	 */
	public void testFindLinksURIReferenceIsTarget() throws Exception {
		
		// Create reference for link
		IItemHandle item = IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);		
		IItemReference b = IReferenceFactory.INSTANCE.createReferenceToItem(item);
		
		String cURIstring = "https://localhost:9443/jazz/resource/itemName/com.ibm.team.workitem.WorkItem/34";
		URI cURI = URI.create(cURIstring);
		IURIReference a = IReferenceFactory.INSTANCE.createReferenceFromURI(cURI);
		
		// Create a link
		ILink link = fLinkService.createLink(fLinkType, b, a);
		
		// Save link
		link = (ILink) getUnlockedRepositoryItemService().saveItem(link);
		try {
			// Do rename
			doServerRename();
			cURIstring = "https://ccmhost:9443/jazz/resource/itemName/com.ibm.team.workitem.WorkItem/34";
			
			// Do find
			ILinkQueryPage results = findLinks(cURIstring);
			
			// Verify results
			verifyResults(results, link);
		} finally {
			getUnlockedRepositoryItemService().deleteItem(link);
		}
	}
	
	/**
	 * Create a link between a URI reference and an item reference, then do server rename and check that
	 * findLinks finds the link using the renamed URI.  Specifically testing when the URI reference is the source of the link.
	 * 
	 * @throws Exception
	 */
	public void testFindLinksURIReferenceIsSource() throws Exception {
		
		// Create reference for link
		String cURIstring = "https://localhost:9443/jazz/resource/itemName/com.ibm.team.workitem.WorkItem/34";
		URI cURI = URI.create(cURIstring);
		IURIReference a = IReferenceFactory.INSTANCE.createReferenceFromURI(cURI);
		
		IItemHandle item = IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);		
		IItemReference b = IReferenceFactory.INSTANCE.createReferenceToItem(item);
		
		// Create a link
		ILink link = fLinkService.createLink(fLinkType, a, b);
		
		// Save link
		link = (ILink) getUnlockedRepositoryItemService().saveItem(link);
		try {
			// Do rename
			doServerRename();
			cURIstring = "https://ccmhost:9443/jazz/resource/itemName/com.ibm.team.workitem.WorkItem/34";
			
			// Do find
			ILinkQueryPage results = findLinks(cURIstring);
			
			// Verify results
			verifyResults(results, link);
		} finally {
			getUnlockedRepositoryItemService().deleteItem(link);
		}
	}
	/**
	 * Test that we can do a findLinks passing a lot of things for either target 
	 * or source
	 * @throws Exception
	 */
	public void testFindLinkWithManyReferencesNoServerRename() throws Exception {
		
		// Create reference for link
		String cURIstring = "https://localhost:9443/jazz/resource/itemName/com.ibm.team.workitem.WorkItem/34";
		URI cURI = URI.create(cURIstring);
		IURIReference a = IReferenceFactory.INSTANCE.createReferenceFromURI(cURI);
		
		IItemHandle item = IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);		
		IItemReference b = IReferenceFactory.INSTANCE.createReferenceToItem(item);
		
		// Create a link
		ILink link = fLinkService.createLink(fLinkType, a, b);
		
		// Save link
		link = (ILink) getUnlockedRepositoryItemService().saveItem(link);
		try {
			// Do find
			cURIstring = "https://localhost:9443/jazz/resource/itemName/com.ibm.team.workitem.WorkItem/34";
			ILinkQueryPage results = findLinksUsingManyReferences(cURIstring);
			
			// Verify results
			verifyResults(results, link);
		} finally {
			getUnlockedRepositoryItemService().deleteItem(link);
		}
	}
	
	/**
	 * Test that we can do a findLinks passing a lot of things for either target 
	 * or source
	 * @throws Exception
	 */
	public void testFindLinkWithManyReferencesAfterServerRename() throws Exception {
		
		// Create reference for link
		String cURIstring = "https://localhost:9443/jazz/resource/itemName/com.ibm.team.workitem.WorkItem/34";
		URI cURI = URI.create(cURIstring);
		IURIReference a = IReferenceFactory.INSTANCE.createReferenceFromURI(cURI);
		
		IItemHandle item = IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);		
		IItemReference b = IReferenceFactory.INSTANCE.createReferenceToItem(item);
		
		// Create a link
		ILink link = fLinkService.createLink(fLinkType, a, b);
		
		// Save link
		link = (ILink) getUnlockedRepositoryItemService().saveItem(link);
		try {
			// Do rename
			doServerRename();
			
			// Do find
			cURIstring = "https://ccmhost:9443/jazz/resource/itemName/com.ibm.team.workitem.WorkItem/34";
			ILinkQueryPage results = findLinksUsingManyReferences(cURIstring);
			
			// Verify results
			verifyResults(results, link);
		} finally {
			getUnlockedRepositoryItemService().deleteItem(link);
		}
	}
	
	/**
	 * Do a server rename using the configured URL mappings.
	 * @throws Exception If there is any problem doing the server rename.
	 */
	private void doServerRename() throws Exception {
		MappingEvent mappingEvent = createMappingEvent(fURLMappings, fMappingEventId);
		
		serverRename(mappingEvent.getEventId().getUuidValue(), fURLMappings, mappingEvent.getModified().getTime());
	}
	
	/**
	 * Do a findLinks using the specified URI as the source and target reference
	 * 
	 * @throws Exception
	 */
	private ILinkQueryPage findLinks(String uri) throws Exception {
		IURIReference cRef  = IReferenceFactory.INSTANCE.createReferenceFromURI(URI.create(uri));		
		IReference[] cRefs = new IReference[] {cRef};
		return fLinkService.findLinks(new String[] {fLinkType}, false, cRefs, null, true, cRefs, null, true);
	}
	
private ILinkQueryPage findLinksUsingManyReferences(String uri) throws Exception {
		
		// Create an array of lots of references
		List<IReference> refList = new LinkedList<IReference>();
		
		IURIReference cRef  = IReferenceFactory.INSTANCE.createReferenceFromURI(URI.create(uri));
		refList.add(cRef);
		
		for (int i = 0; i < 50; i++) {
			cRef = IReferenceFactory.INSTANCE.createReferenceFromURI(URI.create(uri + "_" + i));
			refList.add(cRef);
		}
		IReference[] cRefs = refList.toArray(new IReference[refList.size()]);
		return fLinkService.findLinks(new String[] {fLinkType}, false, cRefs, null, true, cRefs, null, true);
	}
	
	/**
	 * Verify that the result passed in has exactly 1 link which is the supplied source link. 
	 * @throws Exception
	 */
	private void verifyResults(ILinkQueryPage results, ILink sourceLink) throws Exception {
		// Test the query page
		assertEquals(1, results.getResultSize());
		
		ILink resultLink = (ILink) results.getLinks().getLinksById(fLinkType)
											.iterator().next();

		assertNotNull(resultLink);
				
		assertTrue(sourceLink.sameItemId(resultLink));
	}
	
	private void createExtraneousLinks() throws Exception {
		
		IItemHandle item1 = IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);
		IItemHandle item2 = IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);
		
		String uriString1 = "https://localhost:9443/jazz/resource/itemName/com.ibm.team.workitem.WorkItem/35";
		String uriString2 = "https://localhost:9443/jazz/resource/itemName/com.ibm.team.workitem.WorkItem/36";
		
		
		// Save off what we end up creating
		fLinks = new LinkedList<ILink>();
		
		IReference a = null;
		IReference c = null;
		ILink link = null;
		
		a = IReferenceFactory.INSTANCE.createReferenceToItem(item1);
		c = IReferenceFactory.INSTANCE.createReferenceFromURI(URI.create(uriString1));
		link = fLinkService.createLink(fLinkType, a, c);
		fLinks.add((ILink) getUnlockedRepositoryItemService().saveItem(link));
		
		a = IReferenceFactory.INSTANCE.createReferenceFromURI(URI.create(uriString1));
		c = IReferenceFactory.INSTANCE.createReferenceToItem(item1);
		link = fLinkService.createLink(fLinkType, a, c);
		fLinks.add((ILink) getUnlockedRepositoryItemService().saveItem(link));
		
		a = IReferenceFactory.INSTANCE.createReferenceToItem(item1);
		c = IReferenceFactory.INSTANCE.createReferenceToItem(item2);
		link = fLinkService.createLink(fLinkType, a, c);
		fLinks.add((ILink) getUnlockedRepositoryItemService().saveItem(link));
		
		a = IReferenceFactory.INSTANCE.createReferenceFromURI(URI.create(uriString1));
		c = IReferenceFactory.INSTANCE.createReferenceFromURI(URI.create(uriString2));
		link = fLinkService.createLink(fLinkType, a, c);
		fLinks.add((ILink) getUnlockedRepositoryItemService().saveItem(link));
		
		// Make links of another type but with the same URI the tests search for
		String uriString3 = "https://localhost:9443/jazz/resource/itemName/com.ibm.team.workitem.WorkItem/34";
		String linkType2 = "testb";
		a = IReferenceFactory.INSTANCE.createReferenceFromURI(URI.create(uriString3));
		c = IReferenceFactory.INSTANCE.createReferenceToItem(item1);
		link = fLinkService.createLink(linkType2, a, c);
		fLinks.add((ILink) getUnlockedRepositoryItemService().saveItem(link));
		
		a = IReferenceFactory.INSTANCE.createReferenceToItem(item1);
		c = IReferenceFactory.INSTANCE.createReferenceFromURI(URI.create(uriString3));
		link = fLinkService.createLink(linkType2, a, c);
		fLinks.add((ILink) getUnlockedRepositoryItemService().saveItem(link));
	}
}
