package com.ibm.team.feed.core;

import com.ibm.team.feed.core.model.Channel;

/**
 * Channel Event.  This event is fired when a channel has had a status change (such as 
 * isLoading or a configuration change) .  It carries the affected channel and whether 
 * a redraw is requested.
 */
public class ChannelEvent {

    /**
     * Public and not final, so a listener can change the redraw request after the event is built.
     */
    public boolean redraw;
    private final Channel fChannel;
    
    public ChannelEvent(Channel source) {
        // Defaults to no redraw requested.
        this(source, false);
    }
    
    public ChannelEvent(Channel source, boolean redraw) {
    	this.redraw = redraw;
        this.fChannel = source;
    }
    
    public Channel getChannel() {
        return fChannel;
    }
}
