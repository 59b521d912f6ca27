package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Base of the actions on a file held in the repository: keeps the part site, repository, file name
 * and content given at construction for the subclass's run.
 */
public abstract class AbstractRepositoryFileAction extends Action implements IAction {

    private final IWorkbenchPartSite fPartSite;
    private final ITeamRepository fTeamRepository;
    private final String fFileName;
    private final IContent fContent;

    public AbstractRepositoryFileAction(IWorkbenchPartSite partSite, ITeamRepository teamRepository, String fileName,
            IContent content) {
        fPartSite = partSite;
        fTeamRepository = teamRepository;
        fFileName = fileName;
        fContent = content;
    }

    public IWorkbenchPartSite getPartSite() {
        return fPartSite;
    }

    public ITeamRepository getTeamRepository() {
        return fTeamRepository;
    }

    public String getFileName() {
        return fFileName;
    }

    public IContent getContent() {
        return fContent;
    }
}
