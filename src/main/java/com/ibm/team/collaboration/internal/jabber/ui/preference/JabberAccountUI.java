/*
 * Plugs the Jabber account editor into the collaboration preference UI. createControl builds a new
 * JabberAccountControl on the given parent, passing the listener and configuration through
 * unchanged.
 */
package com.ibm.team.collaboration.internal.jabber.ui.preference;

import com.ibm.team.collaboration.ui.preference.CollaborationAccountControlConfiguration;
import com.ibm.team.collaboration.ui.preference.ICollaborationAccountControl;
import com.ibm.team.collaboration.ui.preference.ICollaborationAccountListener;
import com.ibm.team.collaboration.ui.preference.ICollaborationAccountUI;

import org.eclipse.swt.widgets.Composite;

public final class JabberAccountUI implements ICollaborationAccountUI {
	public ICollaborationAccountControl createControl(Composite parent, ICollaborationAccountListener listener,
			CollaborationAccountControlConfiguration configuration) {
		return new JabberAccountControl(parent, listener, configuration);
	}
}
