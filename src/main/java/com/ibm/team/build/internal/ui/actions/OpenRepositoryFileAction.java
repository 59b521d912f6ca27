/*
 * Action that opens a build's repository file in an editor. The base class holds the site,
 * repository, file name and content, and run passes all four to RepositoryFileHelper. The label is
 * shared with OpenURLAction, while the tooltip differs.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.internal.ui.helper.RepositoryFileHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;

import org.eclipse.ui.IWorkbenchPartSite;

public class OpenRepositoryFileAction 
	extends AbstractRepositoryFileAction {

	/**
	 * Constructs an instance of the action for the given set of arguments.
	 */
	public OpenRepositoryFileAction(IWorkbenchPartSite partSite, ITeamRepository teamRepository, String fileName, IContent content) {
		super(partSite, teamRepository, fileName, content);
	}
	
    public void run() {
    	RepositoryFileHelper.openRepositoryFile(getFileName(), getContent(), getTeamRepository(), getPartSite());
    }

	public String getText() {
		return BuildUIActionMessages.OpenFileAction_OPEN;
	}
	
    public String getToolTipText() {
    	return BuildUIActionMessages.OpenFileAction_OPEN_FILE_IN_EDITOR_TOOLTIP;
    }
}
