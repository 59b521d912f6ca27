package com.ibm.team.enterprise.internal.build.ui.browser;

import com.ibm.team.enterprise.build.ui.editors.EnterpriseBrowserEditor;
import com.ibm.team.repository.client.ITeamRepository;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for actions/handlers
 * 
 *
 */
public interface IBrowserAction {

	/**
	 * Returns the ID of the action
	 * 
	 * @return the ID
	 */
	public String getId();
	
	/**
	 * Sets the ID of the action
	 * 
	 * @param id the ID
	 */
	public void setId(String id);
	
	/**
	 * Tests if an action handles a URI
	 * 
	 * @param uri the URI to test
	 * @return true if it can handle the URI, false otherwise
	 */
	public boolean canSupport(URI uri);
	
	/**
	 * Runs/invokes an action with the URI to handle
	 * 
	 * @param uri the URI to handle
	 * @param browser the browser attached to the action. Can be used to display 
	 * user dialog if necessary
	 * @param monitor the progress monitor
	 * @param repository the repository
	 */
    public void run(URI uri, EnterpriseBrowserEditor browser, IProgressMonitor monitor, ITeamRepository repository);
}
