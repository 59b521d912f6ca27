/*
 * History-view input for a single versionable item, or for a whole namespace when no focus item is
 * set, within a workspace, snapshot or repository namespace. All constructors funnel into the
 * six-argument one, which fixes the namespace, focus item, selection tester, optional display
 * name, repository and whether the namespace has a versionable tree. The name is resolved lazily
 * from the namespace context and cached under the instance lock. createQuery feeds these values
 * into a HistoryViewQuery. getAllStatesInput widens to the item's history across the repository;
 * getBiggerInput drops the focus item, or, with no item, moves to the workspace component's
 * baselines. Equality and hashing use the focus item and namespace only.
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

@SuppressWarnings("restriction")
public class VersionableHistoryInput extends AbstractHistoryViewInput {

    /**
     * The focus item; null means the history covers the whole namespace rather than one item.
     */
    private AbstractFileSystemItemWrapper itemId;
    /**
     * Null until getWorkspaceName fetches it from the namespace context, unless a constructor
     * supplies it.
     */
    private String namespaceName = null;
    private ITeamRepository repository;
    /**
     * -1 marks "not yet computed"; the cached value is never reset, and only the constructor
     * assigns the fields it is built from.
     */
    private int cachedHashcode = -1;
	/**
	 * Whether the namespace has a versionable tree, fixed at construction; it gates both
	 * getAllStatesInput and getBiggerInput.
	 */
	private boolean hasCachedConfig;
	private IFilter selectionTester;
	private ItemNamespace namespace;
    
    public VersionableHistoryInput(AbstractFileSystemItemWrapper place) {
        this(place, place.getWorkspace(), null);
    }
    
    public VersionableHistoryInput(AbstractFileSystemItemWrapper place, String workspaceName) {
        this(place, place.getWorkspace(), workspaceName);
    }
    
    /**
     * Uses the item's own workspace as the namespace and builds the selection tester from its file
     * item.
     */
    private VersionableHistoryInput(AbstractFileSystemItemWrapper place, ItemNamespace namespace, String namespaceName) {
        this(namespace, place, new FileStateSelectionTester(place.getFileItem()), namespaceName, namespace.getRepository(), namespace.hasVersionableTree());
    }

	/**
	 * Builds the focus wrapper from the state, name and timeline, then uses that wrapper's
	 * workspace as the namespace.
	 */
	public VersionableHistoryInput(ItemNamespace timeline, ItemId item, String versionableName, StateId state, String workspaceName) {
	    this(AbstractFileSystemItemWrapper.newWrapper( state, versionableName, timeline), workspaceName);
	}
	
	/**
	 * No focus item, so this input shows the history of the whole namespace.
	 */
	public VersionableHistoryInput(ItemNamespace context, IFilter selectionTester) {
		this(context, null, selectionTester);
	}
	
	public VersionableHistoryInput(ItemNamespace namespace, AbstractFileSystemItemWrapper focusItem, IFilter selection, String name, boolean hasConfig) {
	    this(namespace, focusItem, selection, name, namespace.getRepository(), hasConfig);
	}

	public VersionableHistoryInput(ItemNamespace context, AbstractFileSystemItemWrapper focusItem, IFilter selectionTester) {
		this(context, focusItem, selectionTester, null, context.getRepository(), context.hasVersionableTree());
	}
	
	
	public VersionableHistoryInput(ItemNamespace context, AbstractFileSystemItemWrapper focusItem, IFilter selection, String name, ITeamRepository repository, boolean hasConfig) {
		super();
		itemId = focusItem;
		namespace = context;
		selectionTester = selection;
		namespaceName = name;
		this.repository = repository;
		hasCachedConfig = hasConfig;
	}
	
	public ItemNamespace getNamespace() {
		return namespace;
	}
	
	public IFilter getSelectionTester() {
		return selectionTester;
	}
	
	public AbstractFileSystemItemWrapper getFocusItem() {
	    return itemId;
	}
	
	public ItemNamespace getContextComputer() {
	    return namespace;
	}
	
	@Override
	public boolean equals(Object obj) {
	    // Uses instanceof, so a subclass can compare equal; repository, name, tester and the
	    // config flag are ignored.
	    if (obj instanceof VersionableHistoryInput) {
	        VersionableHistoryInput input = (VersionableHistoryInput) obj;      
	        if(!NullUtil.equals(input.itemId, itemId) || !NullUtil.equals(namespace, input.namespace)){
	            return false;
	        }
	        return true;
	    }
	    return false;
	}
	
	@Override
	public int hashCode() {
	    // The hash is the sum of the focus item's and namespace's hashes, the same two fields
	    // equals compares, computed on first use.
	    if (cachedHashcode == -1) {
	        cachedHashcode = NullUtil.hashCode(itemId)
	            + NullUtil.hashCode(namespace);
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
	 * Get the name of the current workspace or snapshot
	 * 
	 * @param monitor
	 * @return
	 * @throws TeamRepositoryException
	 */
	public synchronized String getWorkspaceName(IProgressMonitor monitor) throws TeamRepositoryException {
	    // Synchronized so the null check and the assignment of the fetched name happen under one
	    // lock.
	    if (namespaceName == null) {
	    	IItemContext context = getNamespace().getContext(monitor);
	    	namespaceName = context.getName();
	    }
	    return namespaceName;
	}
	
	public synchronized String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException {
	    // Only with a known repository and two or more connected repositories is the label
	    // included; then a null focus item gives "namespace name, repo" and an item gives "item,
	    // namespace name, repo".
	    if (repository != null && TeamPlatform.getTeamRepositoryService().getTeamRepositories().length > 1) {
	        String repoName = RepositoryUtils.getLabel(repository);
	
	        if (itemId == null) {
	            return NLS.bind(Messages.VersionableHistoryInput_1, getWorkspaceName(monitor), repoName);
	        } else {
	            return NLS.bind(Messages.VersionableHistoryInput_0,
	                new Object[] {itemId.getName(), getWorkspaceName(monitor), repoName});
	        }
	    } else {
	        // A single repository drops the label; with no focus item the bare namespace name is
	        // the title.
	        if (itemId == null) {
	            return getWorkspaceName(monitor);
	        } else {
	            return NLS.bind(Messages.FileHistoryInput_0, itemId.getName(), getWorkspaceName(monitor));
	        }
	    }
	}
	
	public ISetWithListeners createQuery(IOperationRunner runner, int maxResults) {
	    // maxResults passes through so the query can cap how many entries it loads.
	    return new HistoryViewQuery(getRepository(), getContextComputer(), getFocusItem(), runner, maxResults);
	}
	
	@Override
	public AbstractHistoryViewInput getInputForNamespace(
	        ItemNamespace collaboratorPlace, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// The collaborator context is fetched once for both its name and whether it has a
		// versionable tree; 30 of the 100 ticks are given to it.
		IItemContext collaboratorContext = collaboratorPlace.getContext(progress.newChild(30));
		return new VersionableHistoryInput(collaboratorPlace, getFocusItem(), null, collaboratorContext.getName(), collaboratorContext.getVersionableTree() != null);
	}
	
	@Override
	public AbstractHistoryViewInput getAllStatesInput(IProgressMonitor monitor) {
		// Widening needs both a focus item and a namespace with a versionable tree; otherwise
		// null.
		if (getFocusItem() != null && hasConfiguration()) {
			// Moves the same item to the repository namespace; the false flag means the new input
			// gives null from both getAllStatesInput and getBiggerInput.
			return new VersionableHistoryInput(RepositoryNamespace.create(getRepository()), getFocusItem(), null, ContextNameUtil.getContextName(getRepository()), false);
		}
		return null;
	}
	
	@Override
	public String getBiggerInputDescription() {
		// Picks the text for whichever case getBiggerInput takes: one message when a focus item
		// would be dropped, another otherwise.
		if (getFocusItem() != null) {
			return Messages.FileHistoryInput_1;
		} else {
			return Messages.FileHistoryInput_2;
		}
	}

	@Override
	public AbstractHistoryViewInput getBiggerInput(IProgressMonitor monitor) throws TeamRepositoryException {
		if (getFocusItem() != null && hasConfiguration()) {
			// Keeps the namespace but drops the focus item, so the history widens from one item to
			// the whole namespace; the name may be fetched here.
			VersionableHistoryInput newInput = new VersionableHistoryInput(getContextComputer(), null, null, getWorkspaceName(monitor), getRepository(), true);
			return newInput;
		} else if (hasConfiguration() && namespace instanceof WorkspaceNamespace) {
			WorkspaceNamespace wn = (WorkspaceNamespace) namespace;
			// Ticks split 40 for the context, 40 for the component id and 20 for fetching the
			// component.
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			IItemContext context = namespace.getContext(progress.newChild(40));
			IConnection connection = context.getConnection();
			String workspaceName = context.getName();
			// The connection's name is preferred; the context name is kept when there is no
			// connection.
			if (connection != null) {
				workspaceName = connection.getName();
			}
			ItemId<IComponent> componentId = namespace.fetchComponentId(progress.newChild(40));
			// The component is fetched only for its name, which the baselines input shows in its
			// title.
			IComponent component = (IComponent) RepoFetcher.fetchCurrent(getRepository(), componentId, progress.newChild(20));
			BaselinesInWorkspaceHistoryInput input = new BaselinesInWorkspaceHistoryInput(wn, workspaceName, component.getName());
			return input;
		}
		return null;
	}
	
}
