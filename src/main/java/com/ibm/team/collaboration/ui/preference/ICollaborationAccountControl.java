/*
 * Contract for an account preference widget: it exposes its SWT control, reads and writes account
 * info, and can be disposed.
 */
package com.ibm.team.collaboration.ui.preference;

import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;

import org.eclipse.swt.widgets.Control;

public interface ICollaborationAccountControl{

    public void dispose();

    public CollaborationAccountInfo getAccountInfo();

    public Control getControl();

    public void setAccountInfo(final CollaborationAccountInfo info);
}
