/*
 * Handles clicks on hyperlinks whose data is a build result contribution by offering to save the
 * file content attached to that contribution. linkActivated reads the contribution's extended
 * content and file-name property. Only when the content exists and has a positive raw length does
 * it pass them, with the repository, to RepositoryFileHelper using the editor site's shell. The
 * hover status-line behaviour comes from StatusLineHyperlinkListener.
 */
package com.ibm.team.build.internal.ui.editors.result;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.ui.helper.RepositoryFileHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;

import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class FileContentHyperlinkListener extends StatusLineHyperlinkListener
		implements Listener {

	private final ITeamRepository fTeamRepository;

	public FileContentHyperlinkListener(IEditorPart part, ITeamRepository teamRepository) {
		super(part);
		fTeamRepository = teamRepository;

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkActivated(org.eclipse.ui.forms.events.HyperlinkEvent)
	 */
	public void linkActivated(HyperlinkEvent e) {
		// Assumes the hyperlink's data was set to an IBuildResultContribution; any other data
		// fails with a ClassCastException.
		IBuildResultContribution contribution = (IBuildResultContribution)((Hyperlink) e.getSource()).getData();
		IContent content = contribution.getExtendedContributionData();
		String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
		// Absent or zero-length content makes the click do nothing, without any message.
		if (content != null &&  content.getRawLength() > 0) {
			saveRepositoryFile(fileName, content, fTeamRepository, getEditorPart().getEditorSite());
		}
	}
	/**
	 * A hook that subclasses can override to handle the file another way.
	 */
	protected void saveRepositoryFile(String name, IContent content,ITeamRepository teamRepository, IEditorSite site) {
		RepositoryFileHelper.saveRepositoryFile(name, content, teamRepository, site.getShell());

	}
}
