/*
 * Contract for creating a team repository connection, given a shell.
 */
package com.ibm.team.collaboration.ui.preference;

import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.widgets.Shell;

public interface ICollaborationPreferenceUI{

    public ITeamRepository createRepositoryConnection(final Shell shell);
}
