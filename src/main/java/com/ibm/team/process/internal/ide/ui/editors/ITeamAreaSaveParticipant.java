package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.ITeamArea;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A listener which can be populated during registration to process post save activities. 
 *
 */
public interface ITeamAreaSaveParticipant {

    /**
     * Lets the saveParticipant provider process the saved teamArea. 
     * @param teamArea
     * @param monitor
     * @return a status summarizing the outcome, to be returned to the caller of the team area save method.
     * Severities may be of informational or some warning nature only.
     */
    public IStatus teamAreaSaved(ITeamArea teamArea, IProgressMonitor monitor);
}
