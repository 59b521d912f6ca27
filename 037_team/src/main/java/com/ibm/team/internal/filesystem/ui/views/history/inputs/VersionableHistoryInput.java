/*
 * Supplies the history view with an input for one versionable item, or for a whole namespace when
 * there is no focus item. Each instance holds the namespace, the optional focus item, the
 * selection filter, the repository and a configuration flag. The display name is resolved lazily
 * from the namespace context. createQuery turns these fields into a HistoryViewQuery.
 * getInputForNamespace, getAllStatesInput and getBiggerInput build new inputs from the same item
 * under another namespace, under the repository namespace, without the item, or as a
 * baselines-in-workspace input.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.ContextNameUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.FileStateSelectionTester;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.history.queries.HistoryViewQuery;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.osgi.util.NLS;

public class VersionableHistoryInput extends AbstractHistoryViewInput {
	
	/**
	 * Null means the input covers the whole namespace; computeInputName, getBiggerInput and
	 * getAllStatesInput branch on this.
	 */
	private AbstractFileSystemItemWrapper itemId;
	
	private ItemNamespace namespace;
	private IFilter selectionTester;
	/**
	 * Stays null until getWorkspaceName reads it from the namespace context, unless a constructor
	 * supplies it.
	 */
	private String namespaceName = null;
	private ITeamRepository repository;
	/**
	 * -1 marks the hash as not yet computed; a sum that happens to equal -1 is simply recomputed
	 * on each call.
	 */
	private int cachedHashcode = -1;
	/**
	 * Whether the namespace has a versionable tree; getAllStatesInput and getBiggerInput return
	 * null or switch branches on it.
	 */
	private boolean hasCachedConfig;
	/**
	 * Passed to each query from createQuery and copied into the input built by getAllStatesInput.
	 */
	private boolean showIntermediate;

	public VersionableHistoryInput(AbstractFileSystemItemWrapper focusItem) {
		// The namespace is the focus item's own workspace, and the name is resolved later.
		this(focusItem, focusItem.getWorkspace(), null);
	}
	
	public VersionableHistoryInput(AbstractFileSystemItemWrapper focusItem,
			String workspaceName) {
		this(focusItem, focusItem.getWorkspace(), workspaceName);
	}

	private VersionableHistoryInput(AbstractFileSystemItemWrapper focusItem,
			ItemNamespace namespace, String namespaceName) {
		// The selection tester matches the focus item's file item; the repository and
		// configuration flag are read from the namespace.
		this(namespace, focusItem, 
				new FileStateSelectionTester(focusItem.getFileItem()), namespaceName,
				namespace.getRepository(), namespace.hasVersionableTree());
	}
	
	/**
	 * Create an input for a versionable item. This may be suitable for
	 * history browsing or compare view.
	 * 
	 * @param timeline
	 * @param item
	 * @param versionableName
	 * @param state
	 * @param workspaceName
	 */
	public VersionableHistoryInput(ItemNamespace timeline, ItemId item, String versionableName, 
			StateId state, String workspaceName) {
		// The wrapper is built from the state, name and timeline, and the delegate then uses the
		// wrapper's workspace as the namespace.
		this(AbstractFileSystemItemWrapper.newWrapper(state, versionableName, timeline), workspaceName);
	}
	
	/**
	 * Create an input for a namespace.
	 * 
	 * @param context
	 * @param selectionTester
	 */
	public VersionableHistoryInput(ItemNamespace context, IFilter selectionTester) {
		// With a null focus item the input describes the namespace as a whole.
		this(context, null, selectionTester);
	}

	/**
	 * Common constructor.
	 * 
	 * @param namespace
	 * @param focusItem
	 * @param selection
	 * @param name
	 * @param hasConfig
	 */
	public VersionableHistoryInput(ItemNamespace namespace,
								   AbstractFileSystemItemWrapper focusItem,
								   IFilter selection,
								   String name,
								   boolean hasConfig) {
		this(namespace, focusItem, selection, name, namespace.getRepository(), hasConfig);
	}

	public VersionableHistoryInput(ItemNamespace context, AbstractFileSystemItemWrapper focusId, IFilter selectionTester
			) {
		// Passes a null name so getWorkspaceName fetches it when first needed.
		this(context, focusId, selectionTester, null, context.getRepository(), context.hasVersionableTree());
		
	}

	public VersionableHistoryInput(ItemNamespace context, AbstractFileSystemItemWrapper focusId, IFilter selectionTester, String name,
			ITeamRepository repository, boolean hasConfig) {
		this.itemId = focusId;
		this.namespace = context;
		this.selectionTester = selectionTester;
		this.namespaceName = name;
		this.repository = repository;
		this.hasCachedConfig = hasConfig;
		showIntermediate = false;
	}
	
	@Override
	public ItemNamespace getNamespace() {
		return namespace;
	}
	
	@Override
	public IFilter getSelectionTester() {
		return selectionTester;
	}
	
	@Override
	public AbstractFileSystemItemWrapper getFocusItem() {
		return itemId;
	}
	
	public ItemNamespace getContextComputer() {
		return namespace;
	}
	
	
	public void setSearchIntermediate(boolean showIntermediate) {
		this.showIntermediate = showIntermediate;
	}

	
	@Override
	public boolean equals(Object obj) {
		// Only the focus item and namespace decide equality; the filter, name, repository and
		// flags are ignored, which matches hashCode.
		if(! (obj instanceof VersionableHistoryInput) ) {
			return false;
		}
		VersionableHistoryInput input = (VersionableHistoryInput)obj;
		if(NullUtil.equals(input.itemId, itemId) && NullUtil.equals(namespace, input.namespace)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		if(cachedHashcode == -1) {
			// Caching is sound because itemId and namespace are assigned only in the constructor.
			cachedHashcode = NullUtil.hashCode(itemId) + NullUtil.hashCode(namespace);
		}
		return cachedHashcode;
	}

	@Override
	public ITeamRepository getRepository() {
		return repository;
	}
	
	public boolean hasConfiguration() {
		return hasCachedConfig;
	}

	/**
	 * Synchronized so concurrent callers share one stored name; once a non-null name is stored,
	 * the context is not fetched again.
	 */
	public synchronized String getWorkspaceName(IProgressMonitor monitor) throws TeamRepositoryException {
		if(namespaceName == null) {
			IItemContext context = getNamespace().getContext(monitor);
			namespaceName = context.getName();
		}
		return namespaceName;
	}

	@Override
	public synchronized String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException {
		// The repository label is added only when the platform has more than one repository. For
		// example, with two repositories and a focus item, the message binds the item name,
		// workspace name and label.
		if(repository != null && TeamPlatform.getTeamRepositoryService().getTeamRepositories().length > 1) {
			String repoName = RepositoryUtils.getLabel(repository);
			if(itemId == null) {
				return NLS.bind(Messages.VersionableHistoryInput_1, getWorkspaceName(monitor), repoName);
			}
			return NLS.bind(Messages.VersionableHistoryInput_0, new Object[] { itemId.getName(), getWorkspaceName(monitor), repoName });
		} else { 
			// With a single repository and no focus item, the title is just the workspace name.
			if(itemId == null) {
				return getWorkspaceName(monitor);
			}
			return NLS.bind(Messages.FileHistoryInput_0, itemId.getName(), getWorkspaceName(monitor));
		}
	}

	@Override
	public ISetWithListeners createQuery(IOperationRunner runner, int resultsPerPage) {
		HistoryViewQuery historyViewQuery = new HistoryViewQuery(getRepository(), getContextComputer(), getFocusItem(),
				runner, resultsPerPage);
		historyViewQuery.setSearchIntermediates(showIntermediate);
		return historyViewQuery;
	}

	@Override
	public AbstractHistoryViewInput getInputForNamespace(ItemNamespace collaboratorPlace, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Of the 100 units, only 30 are consumed, by the context fetch.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IItemContext collaboratorContext = collaboratorPlace.getContext(progress.newChild(30));
		// The selection filter is dropped, the name comes from the collaborator's context, and the
		// configuration flag is true only if that context has a versionable tree.
		return new VersionableHistoryInput(collaboratorPlace, getFocusItem(), null,
				collaboratorContext.getName(),
				collaboratorContext.getVersionableTree() != null);	
	}

	
	@Override
	public AbstractHistoryViewInput getAllStatesInput(IProgressMonitor monitor) {
		// This applies only when there is a focus item in a namespace with configuration;
		// otherwise the result is null.
		if(getFocusItem() != null && hasConfiguration()) {
			// The configuration flag is false, so the new input returns null from its own
			// getAllStatesInput and getBiggerInput.
			VersionableHistoryInput versionableHistoryInput = new VersionableHistoryInput(RepositoryNamespace.create(getRepository()),
					getFocusItem(), null, ContextNameUtil.getContextName(getRepository()), false);
			versionableHistoryInput.setSearchIntermediate(showIntermediate);
			return versionableHistoryInput;
		}
		return null;
	}
	

	
	@Override
	public String getBiggerInputDescription() {
		// The message is chosen only by whether there is a focus item, although getBiggerInput may
		// still return null.
		if(getFocusItem() != null) {
			return Messages.FileHistoryInput_1;
		} else {
			return Messages.FileHistoryInput_2;
		}		
	}

	@Override
	public AbstractHistoryViewInput getBiggerInput(IProgressMonitor monitor) throws TeamRepositoryException {
		if(getFocusItem() != null && hasConfiguration()) {
			// Drops the focus item but keeps the namespace, name and repository, so the result
			// shows the whole namespace with configuration.
			VersionableHistoryInput newInput = new VersionableHistoryInput(getContextComputer(), null, null, getWorkspaceName(monitor), getRepository(), true);
			return newInput;
		} else if(hasConfiguration() && namespace instanceof WorkspaceNamespace){
			WorkspaceNamespace wn = (WorkspaceNamespace) namespace;
			// The 100 units are split 40 for the context, 40 for the component id and 20 for the
			// component fetch.
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			IItemContext context = namespace.getContext(progress.newChild(40));
			IConnection connection = context.getConnection();
			String workspaceName = context.getName();
			// The connection's name, when there is one, takes the place of the context's name.
			if (connection != null) {
				workspaceName = connection.getName();
			}
			ItemId<IComponent> componentId = namespace.fetchComponentId(progress.newChild(40));
			// The component is fetched only to get its name for the baselines input.
			IComponent component = RepoFetcher.fetchCurrent(this.getRepository(), componentId, progress.newChild(20));
			BaselinesInWorkspaceHistoryInput input = new BaselinesInWorkspaceHistoryInput(wn, workspaceName, component.getName());
			return input;
		}
		// Null is returned, for example, for an input without configuration.
		return null;
	}
	

}
