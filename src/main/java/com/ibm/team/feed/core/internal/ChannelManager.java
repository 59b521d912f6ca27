package com.ibm.team.feed.core.internal;

import com.ibm.team.feed.core.ChannelEvent;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.INewsListener;
import com.ibm.team.feed.core.INewsManagerListener;
import com.ibm.team.feed.core.model.Channel;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A channel manager allows to deal with multiple channel selections and to attach
 * news listeners to be notified once a selected channel is checked for new
 * content.
 * <p>
 * Optionally a news listener can be attached which will automatically be added 
 * to all selected channels.
 * </p>
 * <p>
 * Listeners are automatically removed from channels, selections are removed
 * once {@link ChannelManager#dispose()} is called.
 * </p> 
 */
public class ChannelManager {

    /**
     * Selection is kept as channel URLs, so a URL may be selected before the feed manager knows a
     * channel with it.
     */
    private final HashSet<String> fSelectedChannels = new HashSet<String>();
    private INewsListener fNewsListener;
    private final INewsManagerListener fNewsManagerListener = new INewsManagerListener() {
        public void channelAdded(ChannelEvent event) {
        };
        public void channelRemoved(ChannelEvent event) {
            fSelectedChannels.remove(event.getChannel());
        };
    };

    /**
     * Creates a new channel manager.
     */
    public ChannelManager() {
        // Registers with the global feed manager, so each channel manager must be disposed to
        // unregister again.
        FeedManager.getDefault().addNewsManagerListener(fNewsManagerListener);
    }

    /**
     * Selects the channel considering the supplied channel url.
     * 
     * @param channelUrl the URL of the channel to select
     */
    public void selectChannel(String channelUrl) {
        // Records the URL only; unlike selectChannel(Channel), it attaches no news listener.
        fSelectedChannels.add(channelUrl);
    }
    
    /**
     * Selects the channel referred by the supplied full qualified channel object 
     * and optionally adds the associated news listener.
     * 
     * @param channel the channel to select
     */
    public void selectChannel(Channel channel) {
        // channel must not be null here, unlike in deselectChannel.
        fSelectedChannels.add(channel.getUrl());
        if (fNewsListener != null) {
            // A listener set later is attached to this channel by setNewsListener instead.
            FeedManager.getDefault().addNewsListener(channel, fNewsListener);
        }
    }
    
    /**
     * Checks if the channel is selected or not.
     * 
     * @param channel the channel
     * @return <code>true</code> if the channel is selected, 
     * <code>false</code> otherwise
     */
    public boolean isChannelSelected(Channel channel) {
        if (channel == null) {
            return false;
        }
        if (fSelectedChannels.contains(channel.getUrl())) {
            return true;
        }
        return false;
    }
    
    /**
     * Checks if the channel is selected or not and considering the
     * supplied channel url.
     * 
     * @param url the url of the channel
     * @return <code>true</code> if the channel is selected, <code>false</code>
     * otherwise
     */
    public boolean isChannelSelected(String url) {
        return fSelectedChannels.contains(url);
    }
    
    /**
     * Deselects the supplied channel, which triggers deselection of an associated
     * news listener if registered. 
     * 
     * @param channel the channel
     */
    public void deselectChannel(Channel channel) {
        if (channel == null) {
            return;
        }
        fSelectedChannels.remove(channel.getUrl());
        if (fNewsListener != null) {
            FeedManager.getDefault().removeNewsListener(channel, fNewsListener);
        }
    }
    
    /**
     * Deselects all channels and triggers deselection of the associated
     * news listener in all non deselected channels.
     */
    public void deselectAllChannels() {
        // Same as dispose, so this also unregisters the news manager listener.
        dispose();
    }
    
    /**
     * Returns a set of the selected channel urls.
     * 
     * @return the set of the channel urls
     */
    public HashSet<String> getSelectedChannelUrls() {
        // Returns a copy, so callers and the loops below can iterate while the selection changes.
        return new HashSet<String>(fSelectedChannels);
    }
    
    /**
     * Sets a news listener which gets added (if not already) to all selected channels.
     * 
     * @param newsListener the news listener
     */
    public void setNewsListener(INewsListener newsListener) {
        if (fNewsListener != null) {
            // dispose removes the old listener from the selected channels, clears the selection
            // and unregisters the manager listener.
            dispose();
        }
        fNewsListener = newsListener;
        FeedManager newsManager = FeedManager.getDefault();
        Iterator<String> iterator = getSelectedChannelUrls().iterator();
        while (iterator.hasNext()) {
            // make sure to do not get a null value because the channel has already
            // been removed from the news manager
            Channel channel = newsManager.getChannel(iterator.next());
            if (channel != null) {
                newsManager.addNewsListener(channel, fNewsListener);
            }
        }
    }
    
    /**
     * Disposes the channel manager, which deselects all channels and
     * therefore also removes a registered news listener.
     * However does not dispose the news listener itself. 
     */
    public void dispose() {
        if (fSelectedChannels == null) {
            return;
        }
        FeedManager newsManager = FeedManager.getDefault();
        newsManager.removeNewsManagerListener(fNewsManagerListener);
        if (fNewsListener != null) {
            Iterator<String> iterator = getSelectedChannelUrls().iterator();
            while (iterator.hasNext()) {
                // make sure to do not get a null value because the channel has already
                // been removed from the news manager
                Channel channel = newsManager.getChannel(iterator.next());
                if (channel != null) {
                    newsManager.removeNewsListener(channel, fNewsListener);
                }
            }
        }
        // Cleared only after the loop, which needs the URLs to find the channels to detach from.
        fSelectedChannels.clear();
    }

}
