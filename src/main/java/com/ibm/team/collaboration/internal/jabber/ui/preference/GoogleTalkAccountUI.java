/*
 * Entry point for the Google Talk account UI: each createControl call builds a new
 * GoogleTalkAccountControl in the given parent, wired to the listener and configuration.
 */
package com.ibm.team.collaboration.internal.jabber.ui.preference;

import com.ibm.team.collaboration.ui.preference.CollaborationAccountControlConfiguration;
import com.ibm.team.collaboration.ui.preference.ICollaborationAccountControl;
import com.ibm.team.collaboration.ui.preference.ICollaborationAccountListener;
import com.ibm.team.collaboration.ui.preference.ICollaborationAccountUI;

import org.eclipse.swt.widgets.Composite;

public final class GoogleTalkAccountUI implements ICollaborationAccountUI {

    /**
     * The widgets are created by the control's constructor, so the returned control is already
     * placed in the parent.
     */
    public ICollaborationAccountControl createControl(Composite parent, ICollaborationAccountListener accountListener, CollaborationAccountControlConfiguration configuration) {
        return new GoogleTalkAccountControl(parent, accountListener, configuration);
    }

}
