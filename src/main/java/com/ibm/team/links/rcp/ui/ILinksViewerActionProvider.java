package com.ibm.team.links.rcp.ui;

import com.ibm.team.repository.common.IItemHandle;

/**
 * Defines the interface that controls the initiation of model
 * actions upon model-element events such as opening an element
 * or closing an open element.
 */
public interface ILinksViewerActionProvider {
    /**
     * Called when the given nodeItemHandle node in
     * the currently displayed diagram is opened.
     * 
     * @param nodeItemHandle An item handle.
     */
    public void openItem(IItemHandle nodeItemHandle);
    
    /**
     *  Called when the given nodeItemHandle node in
     *  the currently displayed diagram is closed.
     *
     * @param nodeItemHandle An item handle.
     */
    public void closeItem(IItemHandle nodeItemHandle);    
}
