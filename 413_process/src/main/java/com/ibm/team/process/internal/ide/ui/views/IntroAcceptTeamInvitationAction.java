/*
 * Accepts a team invitation when started from the intro. It first moves the intro out of the way,
 * then opens the team artifacts navigator, then runs the inherited acceptance.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.config.IIntroURL;
import org.eclipse.ui.intro.config.IntroURLFactory;

public class IntroAcceptTeamInvitationAction extends AcceptTeamInvitationActionDelegate {
	
	public void run(IAction action) {
		IIntroURL url = IntroURLFactory.createIntroURL("http://org.eclipse.ui.intro/switchToLaunchBar"); //$NON-NLS-1$
		// createIntroURL returns null when the URL is not usable; in that case the current intro
		// is put into standby instead.
		if (url != null) {
			url.execute();
		} else {
			final IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
			introManager.setIntroStandby(introManager.getIntro(), true);
		}
		final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The view is shown only when a page is active. Failure to open it is logged, and the
		// invitation is still accepted.
		if (activePage != null) {
			try {
				activePage.showView("com.ibm.team.process.rcp.ui.teamArtifactsNavigator"); //$NON-NLS-1$
			} catch (PartInitException e) {
				ProcessIdeUIPlugin.getDefault().log(e);
			}
		}
		acceptInvitation();
	}
}
