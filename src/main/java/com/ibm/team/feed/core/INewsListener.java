/*
 * Callbacks notified with a NewsEvent when news is received, changes state, or is removed.
 */
package com.ibm.team.feed.core;

public interface INewsListener {

    public void newsReceived(NewsEvent event);
    public void newsStateChanged(NewsEvent event);
    public void newsRemoved(NewsEvent event);
    
}
