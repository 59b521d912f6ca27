/*
 * Extends the workbench web browser editor so that some navigations are handled by registered
 * browser actions instead of being loaded. Once the browser control exists, a location listener
 * checks each location about to load. It picks a repository from the editor input, else guesses
 * one from the URI, else takes a connected one. It then hands the URI to the first action that
 * supports it and cancels the browser's own navigation.
 */
package com.ibm.team.enterprise.build.ui.editors;

import com.ibm.team.enterprise.internal.build.ui.browser.BrowserActionFactory;
import com.ibm.team.enterprise.internal.build.ui.browser.IBrowserAction;
import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.internal.browser.WebBrowserEditor;

/**
 * Enterprise browser editor location change listener
 * 
 */

@SuppressWarnings("restriction")
public class EnterpriseBrowserEditor extends WebBrowserEditor {

	/**
	 * Inside the anonymous listener, this means the listener, so this field carries the editor
	 * passed to action.run.
	 */
	private EnterpriseBrowserEditor instance = this;

	/**
	 * @see org.eclipse.ui.internal.browser.WebBrowserEditor#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// Must follow super.createPartControl, which creates webBrowser.
		webBrowser.getBrowser().addLocationListener(new LocationListener() {
			public void changed(LocationEvent event) {
			}

			public void changing(LocationEvent event) {
				String location = event.location;
				try {
					URI uri = new URI(location);
					// check if there is a IBrowserAction that can handle the URI
					List<IBrowserAction> actions = BrowserActionFactory.getInstance().getActions();
					ITeamRepository repository = null;
					IEditorInput input = getEditorInput();
					if (input instanceof EnterpriseBrowserEditorInput) {
						repository = ((EnterpriseBrowserEditorInput) input).getRepository();
					}
					if (repository == null) {
						repository = ClientURIUtils.guessTeamRepository(uri);
					}
					if (repository == null) {
						repository = getConnectedTeamRepository();
					}
					for (IBrowserAction action : actions) {
						if (action.canSupport(uri)) {
							// Cancelling stops the browser from loading the location itself. The
							// break means only the first supporting action runs.
							event.doit = false;
							action.run(uri, instance, null, repository);
							break;
						}
					}
				} catch (URISyntaxException e) {
					// A location that is not valid URI syntax is only printed, and the browser
					// loads it normally.
					e.printStackTrace();
				}
			}
		});
	}

	protected ITeamRepository getConnectedTeamRepository() {
		ITeamRepository teamRepositories[] = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (ITeamRepository teamRepository : teamRepositories) {
			if (teamRepository.loggedIn()) {
				return teamRepository;
			}
		}
		// Prefers the first logged-in repository, else the first known one, or null when none
		// exist.
		return (teamRepositories.length > 0) ? teamRepositories[0] : null;
	}

}
