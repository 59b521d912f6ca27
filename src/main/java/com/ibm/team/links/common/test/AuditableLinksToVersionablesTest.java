/*
 * Checks that a link between two IFichier items can be created, saved, found and resolved through
 * the test helper. testAuditableItemLink runs doTestItemLink with type id "test", expects the link
 * to have an item id, then deletes it. doTestItemLink builds the link, checks that its ends
 * resolve, saves it, and queries it by source and by target, with and without a type id.
 */
package com.ibm.team.links.common.test;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.test.framework.AbstractCommonLinkTest;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.tests.common.IFichier;

import java.util.Collection;

public class AuditableLinksToVersionablesTest extends AbstractCommonLinkTest {

	public AuditableLinksToVersionablesTest(String name) {
		super(name);
	}

	public void testAuditableItemLink() throws TeamRepositoryException {
		ILink link = doTestItemLink("test");
		assertNotNull(link.getItemId());
		helper().deleteLink(link);
	}

	protected ILink doTestItemLink(String linkTypeId) throws TeamRepositoryException {

		// The source is created here but given no contents, while the target gets contents through
		// createFichier; both ends must still resolve to items with the same ids.
		IFichier source = (IFichier) IFichier.ITEM_TYPE.createItem();
		IFichier target = createFichier("target");
		ILink link = helper().createLink(linkTypeId,
				refFactory().createReferenceToItem(source),
				refFactory().createReferenceToItem(target));
		logger.debug("createItemLink() created:  " + link);
		IFichier linkSource = (IFichier) link.getSourceRef().resolve();
		IFichier linkTarget = (IFichier) link.getTargetRef().resolve();
		assertEquals(linkTypeId, link.getLinkTypeId());
		assertEquals(source.getItemId(), linkSource.getItemId());
		assertEquals(target.getItemId(), linkTarget.getItemId());
		ILink savedLink;
		savedLink = null;
		helper().saveLink(link);

		Collection savedLinks = helper().findLinksBySource(linkTypeId,
				refFactory().createReferenceToItem(source));
		// The source is a new item, so exactly one link of this type should start from it. That
		// saved copy must match the in-memory link through checkLink and through its references'
		// details.
		assertEquals(1, savedLinks.size());
		savedLink = (ILink) savedLinks.iterator().next();

		checkLink(link, savedLink);
		assertEquals(source.getItemId(), ((IItemHandle) savedLink.getSourceRef().resolve())
				.getItemId());
		assertEquals(target.getItemId(), ((IItemHandle) savedLink.getTargetRef().resolve())
				.getItemId());
		assertTrue(link.getSourceRef().sameDetailsAs(savedLink.getSourceRef()));
		assertTrue(link.getTargetRef().sameDetailsAs(savedLink.getTargetRef()));

		
		IReference sourceReference = refFactory().createReferenceToItem(source);
		IReference targetReference = refFactory().createReferenceToItem(target);
		
		// The typed lookups below use the literal "test", so they match the saved link only when
		// linkTypeId is "test", as in testAuditableItemLink.
		Collection links1 = helper().findLinksBySource("test",sourceReference);
		checkTargetItemReferencesOfLinks(new IItemHandle[]{target}, links1);
		
		Collection links2 = helper().findLinksByTarget("test",targetReference);
		checkSourceItemReferencesOfLinks(new IItemHandle[]{source}, links2);
		
		Collection foundLinks = helper().findLinksBySource(sourceReference);
		checkLinks(new ILink[]{link}, foundLinks);
		
		foundLinks = helper().findLinksByTarget(targetReference);
		checkLinks(new ILink[]{link}, foundLinks);

		return link;
	}

    protected IFichier createFichier(String contents) throws TeamRepositoryException {
        IFichier file = (IFichier) IFichier.ITEM_TYPE.createItem();
        helper().setFileContents(file, contents);
        return file;
    }
	
}
