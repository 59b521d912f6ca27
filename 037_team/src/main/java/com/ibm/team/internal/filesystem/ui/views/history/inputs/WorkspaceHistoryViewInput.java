/*
 * Input for a workspace history page embedded from the server, adaptable to the history page
 * source that shows it. It holds the repository, the workspace, an optional component and a result
 * count. From these it builds the page URI: the base repository URI, the page path, optional debug
 * parameters, and then a fragment with the workspace id, the component id and the result count.
 * The built URI is cached. locationChanged replaces it when the browser moves within the page, and
 * setMaxResults clears it.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.internal.filesystem.ui.views.history.WorkspaceHistoryPageSource;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.team.ui.history.IHistoryPageSource;

public class WorkspaceHistoryViewInput implements IAdaptable {
	
	/**
	 * The page on the server to embed
	 */
	public static final String SHOW_WORKSPACE_HISTORY_PAGE = "/scm/ShowWorkspaceHistory"; //$NON-NLS-1$

	/**
	 * The repository and the workspace are never null after construction, because the constructor
	 * rejects null.
	 */
	private ITeamRepository fRepo;
	private IWorkspace fWorkspace;
	/**
	 * Optional; when null, no componentId is added to the URI.
	 */
	private IComponent fComponent;
	/**
	 * Compared in equals but left out of hashCode, so equal inputs still hash alike.
	 */
	private int maxResults;
	/**
	 * The cached page URI, or null when it must be rebuilt on the next getUri call.
	 */
	private String uri;
	
	public WorkspaceHistoryViewInput(ITeamRepository repo, IWorkspace workspace) {
		this(repo, workspace, null);
	}

	public WorkspaceHistoryViewInput(ITeamRepository repo, IWorkspace workspace, IComponent component) {
		if (repo == null || workspace == null)
			throw new IllegalArgumentException("Argument must not be null"); //$NON-NLS-1$
		fRepo = repo;
		fWorkspace = workspace;
		fComponent = component;
	}
	
	public ITeamRepository getRepository() {
		return fRepo;
	}
	
	public IWorkspace getWorkspace() {
		return fWorkspace;
	}
	
	public IComponent getComponent() {
		return fComponent;
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapterType) {
		if (adapterType == IHistoryPageSource.class) {
			// Only IHistoryPageSource is supported; every other adapter type gets null.
			return WorkspaceHistoryPageSource.getInstance_2();
		}
		return null;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses the repository id and item ids rather than object identity, matching
		// equals, which compares by id.
		result = prime * result + ((fRepo == null) ? 0 : fRepo.getId().hashCode());
		result = prime * result + ((fWorkspace == null) ? 0 : fWorkspace.getItemId().hashCode());
		result = prime * result + ((fComponent == null) ? 0 : fComponent.getItemId().hashCode());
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
		WorkspaceHistoryViewInput other = (WorkspaceHistoryViewInput) obj;
		if (fRepo == null) {
			if (other.fRepo != null)
				return false;
		} else if (other.fRepo == null || !fRepo.getId().equals(other.fRepo.getId())) {
			return false;
		}
		if (fWorkspace == null) {
			if (other.fWorkspace != null)
				return false;
		} else if (!fWorkspace.sameItemId(other.fWorkspace)) {
			return false;
		}
		if (fComponent == null) {
			if (other.fComponent != null)
				return false;
		} else if (!fComponent.sameItemId(other.fComponent)) {
			return false;
		}
		if (maxResults != other.maxResults) 
			return false;
		return true;
	}

	/**
	 * Returns the URI of the current repository, without a trailing slash or "/secure" suffix.
	 */
	public String getBaseUri() {
		String uri = fRepo.getRepositoryURI();
		// The trailing slash is removed first, so a URI ending in "/secure/" loses the slash and
		// then the "/secure" suffix. At most one of each is removed.
		if (uri.endsWith("/")) { //$NON-NLS-1$
			uri = uri.substring(0, uri.length() -1);
		}
		if (uri.endsWith("/secure")) { //$NON-NLS-1$
			uri = uri.substring(0, uri.length() - "/secure".length()); //$NON-NLS-1$
		} 
		return uri;
	}
	
	public String getUri() {
		// The cached value is returned as it is, including a location stored by locationChanged.
		if (uri != null)
			return uri;
		uri = getEmbeddedHistoryUri();
		return uri;
	}
	
	private String getEmbeddedHistoryUri() {
		String uri = getBaseUri();
		// Boolean.getBoolean is true only when this system property is set to "true"; debug
		// parameters are then added to the page query.
		boolean debug = Boolean.getBoolean("com.ibm.team.filesystem.WorkspaceHistoryView.debug"); //$NON-NLS-1$
		uri += SHOW_WORKSPACE_HISTORY_PAGE + (debug ? "?debug=true&firebug=true" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		String workspaceId = getWorkspace().getItemId().getUuidValue();
		// The workspace id starts the fragment after "#"; each later parameter is appended with
		// "&".
		uri += "#workspaceId="+workspaceId; //$NON-NLS-1$
		if (fComponent != null) {
			String componentId = getComponent().getItemId().getUuidValue();
			uri += "&componentId="+componentId; //$NON-NLS-1$
		}
		// the default result count is left out of the URI
		if (maxResults != 100) {
			uri += "&maxResults="+maxResults; //$NON-NLS-1$
		}
		return uri;
	}
	
	public void locationChanged(String location) {
		// The embedded URI is rebuilt on each call from the current fields. A location is kept
		// only if it extends that URI, for example with changed fragment parameters; locations
		// elsewhere are ignored.
		if (location.startsWith(getEmbeddedHistoryUri())) {
			uri = location;
		}
	}
	
	public void setMaxResults(int maxResults) {
		// Only a real change clears the cached URI; setting the same value keeps any location
		// recorded by locationChanged.
		if (this.maxResults != maxResults) {
			this.maxResults = maxResults;
			uri = null;
		}
	}

}
