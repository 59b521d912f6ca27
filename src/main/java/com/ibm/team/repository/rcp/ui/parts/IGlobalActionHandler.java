package com.ibm.team.repository.rcp.ui.parts;

import com.ibm.team.repository.rcp.ui.internal.menus.IActionExt;

/**
 * A handler for a part to put a global action on an action bar manager.
 *
 */
public interface IGlobalActionHandler {
    /**
     * Add a global action handler to the handler associated with this part, for globalActionId
     * @param globalActionId
     * @param handler
     */
    void setGlobalActionHandler(String globalActionId, IActionExt handler);

    /**
     * Clear the actionhandler installed on the specified global action.
     * @param globalActionId
     */
    void clearGlobalActionHandler(String globalActionId);
}
