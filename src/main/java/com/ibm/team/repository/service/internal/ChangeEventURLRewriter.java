/*
 * Rewrites URLs in a change event's description through the JPI mapping service. On save, URLs are
 * converted to JPI form; on fetch, JPI form is converted back to URLs. Both directions go through
 * rewrite, which leaves the event untouched when there are no mappings, when the description is
 * unset or null, or when the conversion returns the same text.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.IRepositoryItemURLRewriter;

public class ChangeEventURLRewriter implements
        IRepositoryItemURLRewriter<IChangeEvent>
{

    public void rewriteItemOnSave(IJPIMappingService mappingService, IChangeEvent item)
            throws TeamRepositoryException
    {
        rewrite(mappingService, item, true);
    }

    public void rewriteItemOnFetch(IJPIMappingService mappingService, IChangeEvent item)
            throws TeamRepositoryException
    {
        rewrite(mappingService, item, false);
    }

    private void rewrite(IJPIMappingService mappingService, IChangeEvent item, boolean toJPI) throws TeamRepositoryException
    {
        if (!mappingService.hasMappings())
            return;
        
        if (item.isPropertySet(IChangeEvent.DESCRIPTION_PROPERTY))
        {
            String description = item.getDescription();
            if (description == null)
                return;
            
            String newDescription;
            if (toJPI)
                newDescription = URLRewriterUtil.urlToJpi(mappingService, description);
            else
                newDescription = URLRewriterUtil.jpiToUrl(mappingService, description);
            
            if (!newDescription.equals(description))
                item.setDescription(newDescription);
        }
    }
}
