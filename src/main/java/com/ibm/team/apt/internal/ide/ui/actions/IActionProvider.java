/*
 * Looks up an action by its identifier.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import org.eclipse.jface.action.Action;

public interface IActionProvider {
    public Action getAction(String id);

}
