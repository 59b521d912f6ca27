/*
 * Base for link performance tests that fill the repository with links: createAndSaveLinks makes
 * NO_TOTAL_SRC_REFS problem references and, for each, one fresh contributor target plus
 * NO_LINKS_FROM_ONE_SRC_REF links cycling over the perfTest link type ids. Every saved link
 * records its source in sourceReferences under its link type id.
 */
package com.ibm.team.links.client.test;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.tests.common.IProblem;

import java.util.HashMap;

public abstract class AbstractLinksPerformanceTest extends AbstractLinkClientTest{
	protected final String LINK_NAME_PREFIX = "perfTest";
	
	// the test will create a total of (NO_TOTAL_SRC_REFS * NO_LINKS_FROM_ONE_SRC_REF) links
	protected final int NO_LINK_TYPES = 4;
	protected final int NO_TOTAL_SRC_REFS = 20;
	protected final int NO_LINKS_FROM_ONE_SRC_REF = 8;
	/**
	 * Keys are link type ids, so each later save overwrites earlier ones; after createAndSaveLinks
	 * it holds 4 entries, each pointing to the last source reference.
	 */
	protected HashMap sourceReferences = new HashMap();
	
	public AbstractLinksPerformanceTest(String name) {
		super(name);
	}


	/**
	 * Save links in repo. For each of the link name, 2 links are saved with the same (src,trg)
	 * 
	 * @throws TeamRepositoryException
	 */
	protected void createAndSaveLinks() throws TeamRepositoryException {
		assertTrue(true);
		
		message("Total no of source refs: "+NO_TOTAL_SRC_REFS);
		message("Total no of link types specified: "+NO_LINK_TYPES);
		message("Total no of links from one source reference: "+NO_LINKS_FROM_ONE_SRC_REF);
		message("Total no of links that will be created: "+NO_TOTAL_SRC_REFS * NO_LINKS_FROM_ONE_SRC_REF);
		
		IReference src;
		for (int i=0; i<NO_TOTAL_SRC_REFS; i++) {
			src = createItemReference(IProblem.ITEM_TYPE);
			createLinksFrom(src);
		}
	}

	/**
	 * Does nothing here; subclasses may override it to print progress.
	 */
	protected void message (String msg) {
	}

	/**
	 * Both ends must be item references, otherwise the casts throw ClassCastException.
	 */
	protected String getLinkDetail(ILink link) {
		IReference src = link.getSourceRef();
		IReference trg = link.getTargetRef();
		
		String s = ((IItemReference) src).getReferencedItem().getItemId().getUuidValue();
		String t = ((IItemReference) trg).getReferencedItem().getItemId().getUuidValue();
		return "SRC:"+s+"->"+link.getLinkTypeId()+"->"+"TRG:"+t;
	}
	
	protected String getLinkName(int i) {
		return LINK_NAME_PREFIX+i;
	}
	
	private void createLinksFrom(IReference src) throws TeamRepositoryException {
		IReference trg = createItemReference(IContributor.ITEM_TYPE);
		
		// cycle through the link types until enough links exist for this source
		for (int x=0; x<NO_LINKS_FROM_ONE_SRC_REF;) {
			// With 8 links and 4 types, x runs 0..7 and the ids go perfTest1..perfTest4 twice, all
			// between the same src and trg; NO_LINK_TYPES must be at least 1 or x never advances.
			for (int i=1; i<=NO_LINK_TYPES && x<NO_LINKS_FROM_ONE_SRC_REF; i++, x++) {
				String linkTypeId = getLinkName(i);
				createAndSaveLink(linkTypeId, src, trg);
			}
		}
	}
	
	private ILink createAndSaveLink(String linkTypeId, IReference src, IReference trg) throws TeamRepositoryException {
		ILink link = linkManager.createLink(linkTypeId, src, trg);
		linkManager.saveLink(link, null);
		sourceReferences.put(link.getLinkTypeId(), src);
		return link;
	}
}
