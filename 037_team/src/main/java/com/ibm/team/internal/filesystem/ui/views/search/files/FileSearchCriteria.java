/*
 * Holds the parameters of a file search (repository, workspace or stream, optional component, name
 * pattern, case flag and result limit) and turns them into a query and a display title. The full
 * constructor validates its arguments and derives ItemIds from the handles. The handle setters
 * keep those ItemIds in step, while the ItemId setters change only the ids. getQuery hands this
 * object to a FileSearchQuery, which writes its own result limit back through setMaxResults before
 * fetching. getSearchName fetches the current workspace and component from the repository so their
 * names can appear in the title.
 */
package com.ibm.team.internal.filesystem.ui.views.search.files;

import com.ibm.team.filesystem.common.internal.util.StringUtils;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class FileSearchCriteria extends AbstractSearchInput<AbstractFileSystemItemWrapper> {

	private ITeamRepository repo;
	private IWorkspaceHandle workspaceHandle;
	private IComponentHandle componentHandle;
	/**
	 * These start as ItemId null items rather than Java null; the handle setters below store Java
	 * null instead when given a null handle, so both forms can reach getSearchName.
	 */
	private ItemId<IWorkspace> workspaceItemId = ItemId.getNullItem(IWorkspace.ITEM_TYPE);
	private ItemId<IComponent> componentItemId = ItemId.getNullItem(IComponent.ITEM_TYPE);
	private String fileNamePattern = ""; //$NON-NLS-1$
	private boolean caseSensitive = false;
	private int maxResults; 	
	
	public FileSearchCriteria(ITeamRepository repo) {
		this.repo = repo;
	}

	/**
	 * Requires a repository, a workspace handle with item id and type, and a non-empty pattern,
	 * throwing IllegalArgumentException otherwise; the component handle may be null or incomplete.
	 */
	public FileSearchCriteria(ITeamRepository repo, IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle, String fileNamePattern, boolean caseSensitive, int maxResults) {
		if(repo == null)
			throw new IllegalArgumentException("Repository cannot be null"); //$NON-NLS-1$
		this.repo = repo;
		if(workspaceHandle == null || workspaceHandle.getItemId() == null || workspaceHandle.getItemType() == null)
			throw new IllegalArgumentException("workspace handle or workspacehandle's itemId or itemType cannot be null"); //$NON-NLS-1$
		if(StringUtils.isEmpty(fileNamePattern ))
			throw new IllegalArgumentException("fileNamePattern cannot be null or empty");//$NON-NLS-1$
		this.workspaceHandle = workspaceHandle;
		this.componentHandle = componentHandle;
		this.fileNamePattern = fileNamePattern;
		this.caseSensitive = caseSensitive;
		this.maxResults = maxResults;
		this.workspaceItemId = new ItemId<IWorkspace>(workspaceHandle);
		// An incomplete component handle gives a null component id, so getSearchName fetches only
		// the workspace and picks the messages that carry no component name.
		this.componentItemId = (componentHandle == null || componentHandle.getItemId() == null || componentHandle.getItemType() == null) ? null : new ItemId<IComponent>(componentHandle);
	}

	@Override
	public String getSearchName(IProgressMonitor progress) throws TeamRepositoryException {
		String searchName = ""; //$NON-NLS-1$
		String bindValues[] = new String[4];
		IWorkspace foundWorkspace = null;
		IComponent foundComponent = null;
		Map<ItemId<IItem>, IItem> fetchResult  = null;
		boolean isStream = false;
		boolean componentPresent = false;
		
		if(repo == null)
			throw new IllegalArgumentException("Repository cannot be null"); //$NON-NLS-1$
		if (workspaceItemId != null) { 
			if(componentItemId != null) {
				 // One fetchCurrents call retrieves both items, and the returned map is keyed by
				 // the same ItemIds, so the lookups below use the fields directly; a component
				 // missing from the result leaves componentPresent false.
				 fetchResult = RepoFetcher.fetchCurrents(repo,progress, workspaceItemId, componentItemId);
				 foundComponent = (IComponent)fetchResult.get(componentItemId);
				 componentPresent = (foundComponent != null);
			} else { 
				fetchResult = RepoFetcher.fetchCurrents(repo,progress, workspaceItemId);
			} 
			foundWorkspace = (IWorkspace)fetchResult.get(workspaceItemId);
			// isStream chooses the stream wording over the workspace wording in the messages
			// below.
			isStream = ( foundWorkspace != null && foundWorkspace.isStream());
		}
		// With an empty pattern no message is chosen and the empty title is returned.
		if(!StringUtils.isEmpty(fileNamePattern)) {
			bindValues[0] = fileNamePattern;
			String repoName = RepositoryUtils.getLabel(repo);
			// Eight message variants exist: with or without component, stream or workspace, case
			// sensitive or not. Example: a component in a stream with caseSensitive false selects
			// searchNameText7, bound to pattern, component, stream and repository label.
			if (componentPresent) {
				bindValues[1] = foundComponent.getName();
				bindValues[2] = foundWorkspace.getName();
				bindValues[3] = repoName;
				if (isStream){
					//pattern, component, stream, repoName
					searchName = caseSensitive?
							Messages.FileSearchCriteria_searchNameText3:Messages.FileSearchCriteria_searchNameText7;
				} else {
					//pattern, component, workspace, repoName
					searchName = caseSensitive?
							Messages.FileSearchCriteria_searchNameText1:Messages.FileSearchCriteria_searchNameText5;
				} 
			} else {
				// Without a component only three values are bound and the fourth slot of
				// bindValues stays null.
				bindValues[1] = foundWorkspace.getName();
				bindValues[2] = repoName;
				if (isStream){
					//pattern, stream, repoName
					searchName = caseSensitive?
							Messages.FileSearchCriteria_searchNameText4:Messages.FileSearchCriteria_searchNameText8;
				} else {
					//pattern, workspace, repoName
					searchName = caseSensitive?
							Messages.FileSearchCriteria_searchNameText2:Messages.FileSearchCriteria_searchNameText6;
				} 
			}
			// NLS.bind replaces {0}, {1} and so on in the chosen message with bindValues in order.
			searchName = NLS.bind(searchName,bindValues);	
		}
		return searchName;
	}

	@Override
	public ISetWithListeners<AbstractFileSystemItemWrapper> getQuery(IOperationRunner operationRunner, boolean removingResults) {
		FileSearchQuery result = new FileSearchQuery(operationRunner, this);
		// Auto update is turned off when the caller is removing results.
		result.setAutoUpdate(!removingResults);
		return result;
	}

	public ITeamRepository getRepo() {
		return repo;
	}

	public FileSearchCriteria setRepo(ITeamRepository repo) {
		this.repo = repo;
		if(repo == null)
			throw new IllegalArgumentException("Repository cannot be null"); //$NON-NLS-1$
		return this;
	}

	public IWorkspaceHandle getWorkspaceHandle() {
		return workspaceHandle;
	}

	public FileSearchCriteria setWorkspaceHandle(IWorkspaceHandle workspaceHandle) {
		this.workspaceHandle = workspaceHandle;
		// Keeps workspaceItemId in step with the handle; a null handle clears both.
		this.workspaceItemId = (workspaceHandle != null) ? new ItemId<IWorkspace>(workspaceHandle) : null;
		return this;
	}

	public IComponentHandle getComponentHandle() {
		return componentHandle;
	}

	public FileSearchCriteria setComponentHandle(IComponentHandle componentHandle) {
		this.componentHandle = componentHandle;
		this.componentItemId = (componentHandle != null) ? new ItemId<IComponent>(componentHandle) : null;
		return this;
	}

	public ItemId<IWorkspace> getWorkspaceItemId() {
		return workspaceItemId;
	}

	/**
	 * Changes only the id; workspaceHandle keeps its previous value, while getSearchName reads the
	 * id.
	 */
	public FileSearchCriteria setWorkspaceItemId(ItemId<IWorkspace> workspaceItemId) {
		this.workspaceItemId = workspaceItemId;
		return this;
	}

	public ItemId<IComponent> getComponentItemId() {
		return componentItemId;
	}
	
	public FileSearchCriteria setComponentItemId(ItemId<IComponent> componentItemId) {
		this.componentItemId = componentItemId;
		return this;
	}

	public String getFileNamePattern() {
		return fileNamePattern;
	}

	public FileSearchCriteria setFileNamePattern(String fileNamePattern) {
		this.fileNamePattern = fileNamePattern;
		return this;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public FileSearchCriteria setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
		return this;
	}

	public int getMaxResults() {
		return maxResults;
	}
	
	/**
	 * FileSearchQuery.fetchResult also calls this, overwriting the value with its own limit before
	 * each fetch.
	 */
	public FileSearchCriteria setMaxResults(int maxResults) {
		this.maxResults = maxResults;
		return this;
	}
}
