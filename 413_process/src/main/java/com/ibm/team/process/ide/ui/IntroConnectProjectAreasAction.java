package com.ibm.team.process.ide.ui;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.config.IIntroURL;
import org.eclipse.ui.intro.config.IntroURLFactory;

/**
 * Action to launch the connect project areas page as a modal dialog.
 * Intro is displayed and switched to launch bar.
 * 
 */
public class IntroConnectProjectAreasAction extends ConnectProjectAreasAction {

	@Override
	public void run(IAction action) {
		// Show intro, switched to launch bar; otherwise put the intro on standby
		final IIntroURL introUrl = IntroURLFactory.createIntroURL("http://org.eclipse.ui.intro/switchToLaunchBar"); //$NON-NLS-1$
		// createIntroURL returns null when the string is not a valid intro URL. In that case the
		// intro is put on standby instead.
		if (introUrl != null) {
			introUrl.execute();
		} else {
			final IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
			introManager.setIntroStandby(introManager.getIntro(), true);
		}
		
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page != null) {
			try {
				// If the view cannot be opened, the failure is logged and the wizard still opens.
				page.showView("com.ibm.team.process.rcp.ui.teamArtifactsNavigator"); //$NON-NLS-1$
			} catch (PartInitException e) {
				ProcessIdeUIPlugin.getDefault().log(e);
			}
		}
		
		// The wizard opens only after the intro and navigator have been arranged.
		connectProjectAreas();
	}
}
