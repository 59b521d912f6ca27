package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.internal.filesystem.ui.views.history.WorkspaceHistoryPageSource;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Locale;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.team.ui.history.IHistoryPageSource;

/**
 * This class holds the four pieces of information history view is
 * interested in: repository, workspace, component, and maximum
 * number of results.
 *
 */
@SuppressWarnings("restriction")
public class WorkspaceHistoryViewInput implements IAdaptable {

	/**
	 * Page path appended to the base URI to form the embedded history page address.
	 */
	public static final String SHOW_WORKSPACE_HISTORY_PAGE = "/scm/ShowWorkspaceHistory"; //$NON-NLS-1$

	private ITeamRepository fRepo;
	private IWorkspace fWorkspace;
	private IComponent fComponent; // May be null
	
	/**
	 * Starts at 0, and 0 differs from 100, so "&maxResults=0" is appended until setMaxResults is
	 * called.
	 */
	private int maxResults;
	/**
	 * Cached page URI. setMaxResults clears it, and locationChanged can replace it with the page's
	 * current location.
	 */
	private String uri;
	
	/**
	 * Create an input for the team repository and workspace.
	 * @param repo
	 * @param workspace
	 */
	public WorkspaceHistoryViewInput(ITeamRepository repo,
			IWorkspace workspace) {
		this(repo, workspace, null);
	}
	
	/**
	 * Create an input for team repository, repository workspace,
	 * and component.
	 * @param repo
	 * @param workspace
	 * @param component potentially <code>null</code>
	 */
	public WorkspaceHistoryViewInput(ITeamRepository repo,
			IWorkspace workspace, IComponent component) {
		// Repository and workspace are required; only the component may be null.
		if (repo != null && workspace != null) {
			fRepo = repo;
			fWorkspace = workspace;
			fComponent = component;
		}
		else
			throw new IllegalArgumentException("Argument must not be null"); //$NON-NLS-1$

	}

	/**
	 * Return the receiver's team repository.
	 * @return
	 */
	public ITeamRepository getRepository() {
		return fRepo;
	}

	/**
	 * Return the receiver's associated workspace.
	 * @return
	 */
	public IWorkspace getWorkspace() {
		return fWorkspace;
	}

	/**
	 * Return the receiver's associated component.
	 * @return component or <code>null</code>
	 */
	public IComponent getComponent() {
		return fComponent;
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapterType) {
		if (adapterType == IHistoryPageSource.class)
			return WorkspaceHistoryPageSource.getInstance();
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes repository and item ids rather than object identity, matching equals. maxResults
		// and uri are left out, which stays consistent with equals.
		result = prime * result
				+ ((fRepo == null) ? 0 : fRepo.getId().hashCode());
		result = prime * result
				+ ((fWorkspace == null) ? 0 : fWorkspace.getItemId().hashCode());
		result = prime
				* result
				+ ((fComponent == null) ? 0 : fComponent.getItemId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final WorkspaceHistoryViewInput other = (WorkspaceHistoryViewInput) obj;
		if (fRepo == null) {
			if (other.fRepo != null)
				return false;
		} else if (other.fRepo == null || !fRepo.getId().equals(other.fRepo.getId()))
			return false;
		if (fWorkspace == null) {
			if (other.fWorkspace != null)
				return false;
		} else if (!fWorkspace.sameItemId(other.fWorkspace))
			return false;
		if (fComponent == null) {
			if (other.fComponent != null)
				return false;
		} else if (!fComponent.sameItemId(other.fComponent))
			return false;
		
		if (maxResults != other.maxResults)
			return false;
		
		return true;
	}
	
	/**
	 * The trailing "/" is stripped first, so a URI ending in "/secure/" loses both parts.
	 */
	public String getBaseUri() {
		String uri = fRepo.getRepositoryURI();
		if (uri.endsWith("/")) { //$NON-NLS-1$
			// Remove trailing "/"
			uri = uri.substring(0, uri.length() - 1);
		}
		final String secure = "/secure"; //$NON-NLS-1$
		if (uri.endsWith(secure)) { // remove /secure
			uri = uri.substring(0, uri.length() - secure.length());
		}
		return uri;
	}
	
	public String getUri() {
		if (uri != null) {
			return uri;
		}
		uri = getEmbeddedHistoryUri();
		return uri;
	}

	private String getEmbeddedHistoryUri() {
		String embeddedUri = getBaseUri();
		
		boolean debug = Boolean.getBoolean("com.ibm.team.filesystem.WorkspaceHistoryView.debug"); //$NON-NLS-1$
		
		embeddedUri += SHOW_WORKSPACE_HISTORY_PAGE + (debug ? "?debug=true&firebug=true" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		String nl = System.getProperty("osgi.nl"); //$NON-NLS-1$
		if (nl != null) {
			// osgi.nl uses underscores, so "de_DE" becomes "de-DE" and yields country=DE&lang=de.
			// The "&" or "?" depends on whether the debug parameters already opened the query
			// string.
			Locale locale = Locale.forLanguageTag(nl.replace('_', '-'));
			embeddedUri += debug ? "&" : "?"; //$NON-NLS-1$ //$NON-NLS-2$
			embeddedUri += "country=" + locale.getCountry() + "&lang=" + locale.getLanguage(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		String workspaceId = getWorkspace().getItemId().getUuidValue();
		// The ids go after "#", in the fragment, not in the query string.
		embeddedUri += "#workspaceId=" + workspaceId; //$NON-NLS-1$
		if (fComponent != null) {
			String componentId = getComponent().getItemId().getUuidValue();
			embeddedUri += "&componentId=" + componentId; //$NON-NLS-1$
		}
		        
		// only pass the result count when it differs from the default page size
		if (maxResults != 100) {
			embeddedUri += "&maxResults=" + maxResults;  //$NON-NLS-1$
		}
		return embeddedUri;
	}

	public void locationChanged(String locationInHistoryPage) {
		// Only a location inside this input's page is kept. The prefix is rebuilt on each call, so
		// it reflects the current maxResults.
		if (locationInHistoryPage.startsWith(getEmbeddedHistoryUri())) {
			uri = locationInHistoryPage;
		}
	}

	public void setMaxResults(int maxResults) {
		// The cached URI is cleared only when the value actually changes.
		if (this.maxResults != maxResults) {
			this.maxResults = maxResults;
			uri = null;
		}
	}
}
