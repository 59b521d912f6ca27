package com.ibm.team.process.internal.ide.ui.editors;

import java.util.List;

/**
 * Implemented by editors that can highlight a mixed list of process configuration items.
 */
public interface IProcessConfigurationEditSupport {
    
    /**
     * highlights and shows these items
     * 
     * @param items list of {@link Object}, for each {@link Object} either an {@link IConfigurableNodeHandle}, an {@link IRoleHandle}, a permission
     * or a role custom attribute handle
     */
    void selectAndReveal(List items);

}
