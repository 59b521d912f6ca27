package com.ibm.team.workitem.rcp.ui.internal.feed;

import com.ibm.team.feed.core.ChannelEvent;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.internal.IFeedService;

/**
 * Migrate channel url locations which still refer to the old IFeedService name
 * to the current service name.
 * 
 */
@Deprecated
public class FeedServiceMoveFeedMigrationHandler extends AbstractFeedMigrationHandler {


    private static final String OLD_FEEDSERVICE_NAME = "com.ibm.team.repository.service.feed.IFeedService"; //$NON-NLS-1$

    
    /*
     * @see com.ibm.team.workitem.rcp.ui.internal.feed.AbstractFeedMigrationHandler#getMigrationId()
     */
    @Override
	public int getMigrationId() {
    	return 1;
    }

    
    /*
     * @see com.ibm.team.workitem.rcp.ui.internal.feed.AbstractFeedMigrationHandler#migrate(com.ibm.team.repository.client.ITeamRepository, com.ibm.team.feed.core.model.Channel[])
     */
    @Override
	public void migrate(ITeamRepository repo, Channel[] channels) {  
    	for (Channel channel : channels) {
    		String url = channel.getUrl();
    		// Only the first occurrence of the old service name is replaced. For example,
    		// "x/com.ibm.team.repository.service.feed.IFeedService/y" becomes "x/" +
    		// IFeedService.SERVICE_NAME + "/y".
    		if (url.indexOf(OLD_FEEDSERVICE_NAME) != -1) {
    			
    			int start = url.indexOf(OLD_FEEDSERVICE_NAME);
    			int end = start + OLD_FEEDSERVICE_NAME.length();
    			String prefix = url.substring(0, start);
    			String suffix = url.substring(end);
    			StringBuilder newUrl= new StringBuilder(prefix);
    			newUrl.append(IFeedService.SERVICE_NAME);
    			newUrl.append(suffix);
    			
                /* It's possible that another channel with this url has already been created.
                 * This channel is going to replace that one. Remove the old one from the FeedManager.
                 */
                Channel alreadyCreated = FeedManager.getDefault().getChannel(newUrl.toString());
                // Removing the existing channel first means two channels never share the new url.
                if (alreadyCreated != null) {
                	FeedManager.getDefault().removeChannel(alreadyCreated);
                }

                /* Keep the previous url and switch the channel to the new one */
                channel.setPreviousURL(url);
                // The old url is saved before the switch, so it stays available through the
                // previous URL.
                channel.setUrl(newUrl.toString());

                /* Notify listeners that the channel has been edited */
                FeedManager.getDefault().fireChannelEditedEvent(new ChannelEvent(channel, true));    	
            }
        	
        }
    }
    
    
}
