/*
 * Opens the web profile page of the input's contributor in a workbench browser. run takes the
 * repository's public URI root, falling back to its repository URI, trims trailing slashes and
 * appends the profile action with the contributor's UUID; run(IAction) forwards to it. Browser and
 * URL failures are logged, not rethrown.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.resource.AbstractContributorResourceInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.browser.IWebBrowser;

public class OpenWorkDetailsAction extends ActionDelegate implements IObjectActionDelegate {

	private AbstractContributorResourceInput fInput;
	
	public OpenWorkDetailsAction(AbstractContributorResourceInput input) {
		this.fInput = input;
	}


	public void run() {
		if (fInput != null) {
			IContributor contributor = fInput.getContributor();
			ITeamRepository repository = fInput.getTeamRepository();
			String root = repository.publicUriRoot();
			if (root == null)
				root = repository.getRepositoryURI();
			// Every trailing slash is removed so the appended path does not double it; a root
			// ending in jazz// becomes one ending in jazz.
			while (root.endsWith("/")) //$NON-NLS-1$
				root = root.substring(0, root.length() - 1);
			String webURL = root + "/web/projects" + "#action=com.ibm.team.repository.viewUserProfile&itemId=" //$NON-NLS-1$ //$NON-NLS-2$
					+ contributor.getItemId().getUuidValue();
			// browser style flags
			int style = 14;
			// The browser id is the contributor's UUID, so opening the same contributor again
			// requests the same id.
			String browserId = contributor.getItemId().getUuidValue();
			try {
				IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport()
						.createBrowser(style, browserId, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
				browser.openURL(new URL(webURL));
			} catch (PartInitException e) {
				PlanningUIPlugin.log(e);
			} catch (MalformedURLException e) {
				PlanningUIPlugin.log(e);
			}
		}
	}
	
	@Override
	public void run(IAction action) {
		run();
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

	}

}
