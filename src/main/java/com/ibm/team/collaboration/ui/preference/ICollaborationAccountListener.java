/*
 * Callback through which an account control reports a status.
 */
package com.ibm.team.collaboration.ui.preference;

import org.eclipse.core.runtime.IStatus;

public interface ICollaborationAccountListener{

    public void statusChanged(final IStatus status);
}
