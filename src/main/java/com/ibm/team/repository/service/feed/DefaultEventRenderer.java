package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.service.AbstractService;

/**
 * This is the default renderer. The default implementation simply returns the original entry as passed in through
 * renderFeedEntry(IFeedFactory, IFeedEntry, IChangeEvent).
 */
public class DefaultEventRenderer extends AbstractService implements IChangeEventRenderer
{
    /**
     * Shared instance. The class has no fields, so one object can serve every caller.
     * renderFeedEntry returns the entry unchanged and ignores the factory and the event.
     */
    public static DefaultEventRenderer INSTANCE = new DefaultEventRenderer();
    
    /*
     * @see
     * com.ibm.team.repository.service.feed.IChangeEventRenderer#renderFeedEntry(com.ibm.team.repository.service.feed
     * .IFeedFactory, com.ibm.team.repository.service.feed.IFeedEntry, com.ibm.team.repository.common.IChangeEvent)
     */
    @Override
    public IFeedEntry renderFeedEntry(IFeedFactory feedFactory, IFeedEntry responseEntry, IChangeEvent changeEvent)
    {
        // By default, don't render - assume that the renderer has already set up the object
        // properly.
        return responseEntry;
    }
}
