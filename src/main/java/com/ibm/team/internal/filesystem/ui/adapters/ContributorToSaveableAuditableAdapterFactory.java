/*
 * Wraps a contributor in a saveable object, ignoring the requested adapter type. The wrapper's
 * save writes that contributor through the contributor manager of whichever repository is passed
 * in.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.internal.filesystem.ui.util.ISaveableAuditable;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;

import org.eclipse.core.runtime.IProgressMonitor;

public class ContributorToSaveableAuditableAdapterFactory extends EclipseAdapterFactory {

    @Override
    public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
        final IContributor contributor = (IContributor) adaptableObject;
        // The contributor is captured when the adapter is made. The repository is chosen only when
        // save is called, so the same adapter can save to any repository.
        return new ISaveableAuditable() {
          @Override
          public void save(ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
            repository.contributorManager().saveContributor(contributor, monitor);
          }
        };
    }

}
