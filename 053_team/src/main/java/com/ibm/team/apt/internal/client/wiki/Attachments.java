/*
 * Turns wiki page attachments into wiki markup: an image reference when the content type is one of
 * the listed image types, a link otherwise, with the name escaped so its characters are not read
 * as token boundaries. It also unwraps resolved attachments into plain ones, and asks the
 * repository whether an attachment's page is predefined, which costs a partial fetch of the owning
 * page.
 */
package com.ibm.team.apt.internal.client.wiki;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.wiki.transformer.Token;
import com.ibm.team.workitem.common.model.IAttachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Utility methods for working with Wiki page attachments.
 */
@SuppressWarnings("nls")
public class Attachments {

    /**
     * Matched exactly and case-sensitively against the content type, so image/PNG or a type
     * carrying parameters becomes a link. The list from Arrays.asList is fixed-size, so add or
     * remove throws.
     */
    public static final List<String> IMAGE_CONTENT_TYPES;
    static {
        IMAGE_CONTENT_TYPES = Arrays.asList("image/jpeg", "image/jpg", "image/png", "image/gif");
    }

    public static String asWiki(ResolvedWikiPageAttachment attachment) {
        return asWiki(attachment.getAttachment());
    }

    public static String asWiki(IWikiPageAttachment attachment) {
        Assert.isNotNull(attachment);
        boolean image = IMAGE_CONTENT_TYPES.contains(attachment.getContent().getContentType());
        StringBuilder text = new StringBuilder();
        text.append(image ? Token.IMG_START.wiki : Token.LINK_START.wiki);
        text.append(escapeName(attachment.getName(), image));
        text.append(image ? Token.IMG_END.wiki : Token.LINK_END.wiki);
        return text.toString();
    }

    /**
     * Create an image reference to an attachment.
     * @param attachment the attachment to reference
     * @param link the link that precedes the attachment id.
     */
    public static String asWiki(IAttachment attachment, String link) {
        Assert.isNotNull(attachment);
        StringBuilder text = new StringBuilder();
        text.append(Token.IMG_START.wiki);
        // Neither link nor id is escaped; a null link becomes the text null through string
        // concatenation.
        text.append(link + " " + attachment.getId());
        text.append(Token.IMG_END.wiki);
        return text.toString();
    }

    /**
     * Puts a tilde before each character that equals the first character of the opening or closing
     * token. With a 10-character name the builder starts at capacity 11 and grows if more tildes
     * are needed.
     */
    private static String escapeName(String name, boolean image) {
        int len = name.length();
        StringBuilder text = new StringBuilder((int) (len * 1.1f));
        for (int i = 0; i < len; i++) {
            char c = name.charAt(i);
            String start = image ? Token.IMG_START.wiki : Token.LINK_START.wiki;
            String end = image ? Token.IMG_END.wiki : Token.LINK_END.wiki;
            if (start.indexOf(c) == 0 || end.indexOf(c) == 0)
                text.append('~');
            text.append(c);
        }
        return text.toString();
    }

    /** Convenience method to unwrap the IWikiPageAttachment from the ResolvedWikiPageAttachment */
    public static List<IWikiPageAttachment> getAttachments(List<ResolvedWikiPageAttachment> attachments) {
        // Sized to the input and filled in the same order; an empty input gives an empty list.
        List<IWikiPageAttachment> list = new ArrayList<IWikiPageAttachment>(attachments.size());
        Iterator<ResolvedWikiPageAttachment> iter = attachments.iterator();
        while (iter.hasNext()) {
            list.add(iter.next().getAttachment());
        }
        return list;
    }

    public static boolean isPredefined(IWikiPageAttachment attachment, IProgressMonitor monitor) throws TeamRepositoryException {
        IItemManager manager = PlanningClientPlugin.getTeamRepository(attachment).itemManager();
        // fetch the owner of the owning page; a page without an owner is predefined
        IWikiPageHandle ownerHandle = attachment.getOwner();
        // Only the owner property is fetched, which keeps the request small.
        IWikiPage owner = (IWikiPage)manager.fetchPartialItem(ownerHandle, 0, Arrays.asList(IWikiPage.OWNER_PROPERTY), monitor);
        return owner.getOwner() == null;
    }
}
