/*
 * Callback that receives a CommandLinkEvent when one of the viewer's command links is activated.
 */
package com.ibm.team.apt.internal.ide.ui.jface;

public interface ICommandLinkListener {

    public void selected(CommandLinkEvent e);
}
