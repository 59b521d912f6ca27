/*
 * Builds an account control in a parent composite from a listener and a configuration.
 */
package com.ibm.team.collaboration.ui.preference;

import org.eclipse.swt.widgets.Composite;

public interface ICollaborationAccountUI{

    public ICollaborationAccountControl createControl(final Composite parent, final ICollaborationAccountListener listener, final CollaborationAccountControlConfiguration configuration);
}
