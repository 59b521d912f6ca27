/*
 * Saves a repository content item to a file. The base class holds the part site, repository, file
 * name and content, and run passes them to the repository file helper with the site's shell as
 * parent. The text and tooltip come from overridden getters that return action messages.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.internal.ui.helper.RepositoryFileHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;

import org.eclipse.ui.IWorkbenchPartSite;

public class SaveRepositoryFileAction extends AbstractRepositoryFileAction {

    public SaveRepositoryFileAction(IWorkbenchPartSite partSite, ITeamRepository teamRepository, String fileName,
            IContent content) {
        super(partSite, teamRepository, fileName, content);
    }

    @Override
    public void run() {
        RepositoryFileHelper.saveRepositoryFile(getFileName(), getContent(), getTeamRepository(),
                getPartSite().getShell());
    }

    @Override
    public String getText() {
        return BuildUIActionMessages.SaveFileAction_SAVE_AS;
    }

    @Override
    public String getToolTipText() {
        return BuildUIActionMessages.SaveRepositoryFileAction_SAVE_AS_TOOLTIP;
    }

}
