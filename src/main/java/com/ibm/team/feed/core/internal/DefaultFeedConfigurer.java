/*
 * Seeds the feed manager with one preconfigured channel whenever the configurer is run, setting
 * its URL, title, update interval, colour and download flag before registering it.
 */
package com.ibm.team.feed.core.internal;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.IFeedManagerConfigurer;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedFactory;

/**
 * The feed configurer provides the initial channel configuration of these 
 * Eclipse Planet channels:
 * <ul>
 * <li>Eclipse Planet</li>
 * </ul>  
 */
public class DefaultFeedConfigurer implements IFeedManagerConfigurer {

    public void configure(FeedManager manager) {
        
        Channel channel = FeedFactory.eINSTANCE.createChannel();
        channel.setUrl("http://www.planeteclipse.org/planet/rss20.xml");
        channel.setTitle("Planet Eclipse");
        channel.setUpdateInterval(15);
        channel.setColor(10);
        channel.setForceDownload(false);
        
        // The channel is built first but added only when no channel with this URL is registered
        // yet, so running configure again keeps the existing channel and its settings.
        if (manager.getChannel("http://www.planeteclipse.org/planet/rss20.xml") == null) {
            manager.addChannel(channel);
        }
        
    }

}
