package com.ibm.team.feed.core;

/**
 * Listener that acts as an event callback when a channel is edited or changes 
 * status (such as http errors, etc)
 */
public interface IChannelListener {

    /**
     * Fired when the channel has been edited
     * 
     * @param event
     */
    public void channelEdited(ChannelEvent event);

    /**
     * Fired when channel has config change (such as isLoading)
     * 
     * @param event
     */
    public void channelStatusChanged(final ChannelEvent event);
}
