package com.ibm.team.apt.api.common.repository;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;

/**
 * Every per-end getter takes the Endpoint to read, so comment, icon, URI and item handle are each
 * read for one end.
 */
public interface ILink extends IUIItem
{
    public IUIItemHandle<ILinkType> getLinkType();

    /**
     * @return the raw content of the user-entered comment on the specified endpoint of this link. The comment may contain URI-encoded CRLFs. Returns null
     *         if the symmetric link has no comment.
     */
    public String getComment(Endpoint endpoint);

    /**
     * @return the URL of the image icon which should be displayed associated to the specified endpoint of this link. Returns null this link does not have
     *         an icon on the specified endpoint.
     */
    public String getIconUrl(Endpoint endpoint);

    /**
     * @return the URI of the specified endpoint of this link
     */
    public String getUri(Endpoint endpoint);
    
    /**
     * Handle of the item at the given end of this link.
     */
    public IUIItemHandle<IUIItem> getItemHandle(Endpoint endpoint);

}
