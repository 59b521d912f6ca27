/*
 * Builds feed entries for change events: an entry is produced only for events in the
 * build-result-changed category whose item is a build result that can be fetched, and every other
 * event yields null. renderFeedEntry calls getBuildResult, which reads just the status through the
 * repository item service inside a runnable passed to the inherited runWithoutException. A result
 * with ERROR status gets a "major" severity element in the team.feed namespace. The entry passed
 * in is changed in place and returned, not copied.
 */
package com.ibm.team.build.internal.service.feed;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.service.AbstractTeamBuildService;
import com.ibm.team.build.internal.service.ITeamBuildRunnable;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.feed.IChangeEventRenderer;
import com.ibm.team.repository.service.feed.IFeedEntry;
import com.ibm.team.repository.service.feed.IFeedFactory;
import com.ibm.team.repository.service.feed.IFeedText;

public class BuildFeedRenderer extends AbstractTeamBuildService implements IChangeEventRenderer {

    public BuildFeedRenderer() {
        super();
    }

    /**
     * <p>
     * Renders feed entries for build result change events. Entries for build results with
     * an error status are marked with a major severity.
     * </p>
     */
    public IFeedEntry renderFeedEntry(final IFeedFactory feedFactory, final IFeedEntry initialEntry, final IChangeEvent event) {
    	IFeedEntry result= null;
    	// Events of any other category skip the fetch and return null.
    	if (event.getCategory().equals("com.ibm.team.build.category.BuildResultChanged")) //$NON-NLS-1$
        {
            IBuildResult buildResult= getBuildResult(event);
            if (buildResult != null) {
                BuildStatus buildStatus= buildResult.getStatus();
                // Only ERROR adds severity; any other status still returns the entry unchanged
                // below.
                if (buildStatus == BuildStatus.ERROR) {
                    // this change event affects a build result which errored out
                    initialEntry.addNamespace("team.feed", "http://www.ibm.com/team/Feed"); //$NON-NLS-1$ //$NON-NLS-2$
                    IFeedText severity= feedFactory.createText("major", IFeedText.Type.TEXT); //$NON-NLS-1$
                    initialEntry.addTextElement("team.feed:severity", severity); //$NON-NLS-1$
                }
                result= initialEntry;
            }
        }       
        // Null tells the caller this renderer contributes no entry for the event.
        return result;
    }

    private IBuildResult getBuildResult(final IChangeEvent event)
    {
        // A one-element array lets the anonymous runnable hand the fetched item back, since a
        // local captured by an inner class must be final.
        final IBuildResult[] buildResult = new IBuildResult[1];
        final IItemHandle item= event.getItem();
        // Items that are not build result handles are never fetched, so the slot stays null.
        if (item != null && item instanceof IBuildResultHandle)
        {
            final IRepositoryItemService service= (IRepositoryItemService) getService(IRepositoryItemService.class);
            ITeamBuildRunnable runnable= new ITeamBuildRunnable()
            {
                /* (non-Javadoc)
                 * @see com.ibm.team.build.internal.service.ITeamBuildRunnable#run()
                 */
                public Object run() throws TeamRepositoryException 
                {
                    try
                    {
                        // Only the status property is requested, the single field renderFeedEntry
                        // reads.
                        buildResult[0] = (IBuildResult)service.fetchItem(item, new String[] { IBuildResult.PROPERTY_BUILD_STATUS } );
                        return buildResult[0];
                    }
                    catch(ItemNotFoundException e)
                    {
                        // A deleted or missing result is not an error here; the slot stays null
                        // and no entry is rendered.
                        return null;
                    }
                }
            };
            
            runWithoutException(Messages.getServerString("BuildFeedRenderer.0"), runnable); //$NON-NLS-1$
        }
        
        return buildResult[0];
    }
    
}
