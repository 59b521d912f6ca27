/*
 * IChannelListener with both callbacks empty, for subclasses to override selectively.
 */
package com.ibm.team.feed.core;

public class ChannelAdapter implements IChannelListener {

    public void channelEdited(ChannelEvent event) {}
    public void channelStatusChanged(ChannelEvent event) {}

}
