package com.ibm.team.projectmove.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Collections;

import org.junit.Test;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatusCode;
import com.ibm.team.repository.common.IItemHandle;

/**
 * What a link handler tells the move about a link of the moved project areas: by default the link
 * stays behind; a handler that copies it names the link in its status.
 */
public class AbstractProjectMoveLinkHandlerTest {

	private static class CopyingLinkHandler extends AbstractProjectMoveLinkHandler {
		@Override
		public LinkCopyStatus preCopyLinkToTarget(AuditableLink link, java.util.List<IItemHandle> projectAreasMoved, String targetRepositoryURL) {
			return createLinkStatus(link, LinkCopyStatusCode.COPY_LINK_AND_FIX_SOURCE_LITERAL);
		}
	}

	@Test
	public void aHandlerThatDoesNotOverrideLeavesTheLinkBehind() throws Exception {
		AbstractProjectMoveLinkHandler handler = new AbstractProjectMoveLinkHandler() {
		};
		AuditableLink link = (AuditableLink) ILink.ITEM_TYPE.createItem();
		LinkCopyStatus status = handler.preCopyLinkToTarget(link, Collections.<IItemHandle> emptyList(), "https://target:9443/ccm"); //$NON-NLS-1$
		assertSame(LinkCopyStatusCode.IGNORE_LINK_LITERAL, status.getStatusCode());
		assertNull(status.getLinkToCopy());
	}

	@Test
	public void aCopiedLinkIsNamedInItsStatus() throws Exception {
		AuditableLink link = (AuditableLink) ILink.ITEM_TYPE.createItem();
		LinkCopyStatus status = new CopyingLinkHandler().preCopyLinkToTarget(link, Collections.<IItemHandle> emptyList(), "https://target:9443/ccm"); //$NON-NLS-1$
		assertEquals(LinkCopyStatusCode.COPY_LINK_AND_FIX_SOURCE_LITERAL, status.getStatusCode());
		assertSame(link, status.getLinkToCopy());
	}
}
