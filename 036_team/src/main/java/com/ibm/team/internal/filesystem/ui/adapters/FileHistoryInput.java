/*
 * Describes the history view input for one file or folder, or for a whole namespace when there is
 * no focus item. It stores the namespace, focus item, selection tester, repository, a flag for
 * whether the namespace has a versionable tree, and a namespace name that is fetched lazily from
 * the namespace context when not supplied. createQuery passes the repository, namespace, focus
 * item and batch size to a HistoryViewQuery. The navigation methods build new inputs:
 * getInputForNamespace keeps the item in another namespace, getAllStatesInput moves it to the
 * repository namespace, and getBiggerInput drops the item or, for a workspace with no item,
 * switches to BaselinesInWorkspaceHistoryInput.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.ContextNameUtil;
import com.ibm.team.filesystem.ui.inputs.AbstractHistoryViewInput;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewQuery;
import com.ibm.team.repository.client.ITeamRepository;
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

/**
 * This encapsulates all input that the history view needs.
 * Each input tracks the history of an item in an associated namespace 
 */
public class FileHistoryInput extends AbstractHistoryViewInput {

	/**
	 * The item (on disk).
	 */
	private FileItemWrapper itemId;
    /**
     * Null until a constructor supplies it or getWorkspaceName fetches it; read and written under
     * the instance lock.
     */
    private String namespaceName = null;
    private ITeamRepository repository;
    /**
     * The value -1 marks the hash as not yet computed; the hashed fields are not reassigned after
     * construction, so the cached value stays valid.
     */
    private int cachedHashcode=-1;
    /**
     * Set from whether the namespace has a versionable tree; both getAllStatesInput and
     * getBiggerInput return null when it is false.
     */
    private boolean hasCachedConfig;
    private IFilter selectionTester;
    private ItemNamespace namespace;
    
	public FileHistoryInput(FileItemWrapper focusItem) {
		// Uses the item's own workspace as namespace and builds a selection tester for its file
		// item; the name is left null for later lookup.
		this(focusItem, focusItem.getWorkspace(), null);
	}
	public FileHistoryInput(FileItemWrapper focusItem, String workspaceName){
		this(focusItem, focusItem.getWorkspace(), workspaceName);
	}
	private FileHistoryInput(FileItemWrapper focusItem, ItemNamespace namespace, String workspaceName){
		this(namespace,focusItem, new FileStateSelectionTester(focusItem.getFileItem()), workspaceName, namespace.getRepository(), namespace.hasVersionableTree());
	}
	/**
	 * This constructor is used if the workspace name is already known
	 */
	public FileHistoryInput(ItemNamespace timeline, ItemId item, String versionableName, StateId state, String workspaceName){
		// The item is identified by the state and name wrapped in a new FileItemWrapper in the
		// given namespace.
		this(new FileItemWrapper(state, versionableName, timeline), workspaceName);
	}
	
	/**
	 * A null focus item makes this input show the history of the whole namespace.
	 */
	public FileHistoryInput(ItemNamespace context, IFilter selectionTester) {
		this(context,null,selectionTester);
	}
	public FileHistoryInput(ItemNamespace namespace, FileItemWrapper focusItem, IFilter selection, String name, boolean hasConfig) {
		this(namespace, focusItem, selection, name, namespace.getRepository(), hasConfig);
	}
	/**
	 * The configuration flag is taken from the namespace's hasVersionableTree, and the name is
	 * left for lazy lookup.
	 */
	public FileHistoryInput(ItemNamespace context, FileItemWrapper focusItem, IFilter selectionTester) {
		this(context,focusItem, selectionTester, null, context.getRepository(), context.hasVersionableTree());
	}

	public FileHistoryInput(ItemNamespace context, FileItemWrapper focusItem, IFilter selection, String name, ITeamRepository repository,
			boolean hasConfig) {
		this.itemId = focusItem;
		this.namespace = context;
		this.selectionTester = selection;
		this.namespaceName = name;
		this.repository = repository;
		this.hasCachedConfig = hasConfig;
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
	public FileItemWrapper getFocusItem() {
		return itemId;
	}
	public ItemNamespace getContextComputer() {
		return namespace;
	}
	@Override
	public boolean equals(Object obj) {
		// Equality rests on the focus item and namespace alone; selection tester, name, repository
		// and flag are ignored. The instanceof test lets subclass instances match too.
		if (obj instanceof FileHistoryInput) {
			FileHistoryInput input = (FileHistoryInput)obj;
			if (NullUtil.equals(input.itemId, itemId) && NullUtil.equals(namespace, input.namespace)) {
				return true;
			}
		}
		return false;
	}
	@Override
	public int hashCode() {
		if (cachedHashcode==-1) {
			cachedHashcode= NullUtil.hashCode(itemId) + NullUtil.hashCode(namespace);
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
	 * Answers the name of the namespace, fetching it from the namespace context if not yet known.
	 * @throws TeamRepositoryException
	 */
	public synchronized String getWorkspaceName(IProgressMonitor monitor) throws TeamRepositoryException {
		// Only the first call asks the namespace context for its name; later calls reuse it, and
		// the lock keeps concurrent callers from fetching twice.
		if (namespaceName==null) {
			IItemContext context = getNamespace().getContext(monitor);
			namespaceName = context.getName();
		}
		return namespaceName;
	}
	@Override
	synchronized public String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException {
		// With no focus item the title is just the namespace name; otherwise the message combines
		// the item's name with it.
		if (itemId == null)
			return getWorkspaceName(monitor);
		return  NLS.bind(Messages.FileHistoryInput_0, itemId.getName(), getWorkspaceName(monitor));
	}
	@Override
	public ISetWithListeners createQuery(IOperationRunner runner, int batchSize) {
	      return new HistoryViewQuery(getRepository(), getContextComputer(), getFocusItem(), runner, batchSize);
	}
	@Override
	public AbstractHistoryViewInput getInputForNamespace(ItemNamespace collaboratorPlace, IProgressMonitor monitor) throws TeamRepositoryException{
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Uses 30 of 100 progress units; the context supplies the new name and whether the target
        // has a versionable tree. The selection tester is not carried over.
        IItemContext collaboratorContext = collaboratorPlace.getContext(progress.newChild(30));
	    return new FileHistoryInput(collaboratorPlace, getFocusItem(), null,collaboratorContext.getName(), collaboratorContext.getVersionableTree()!=null);
	  }
	@Override
	public AbstractHistoryViewInput getAllStatesInput(IProgressMonitor monitor) {
		// The new input sits in the repository namespace with its flag false, so from it both
		// getAllStatesInput and getBiggerInput answer null: a file in a workspace with a tree
		// widens once to the repository, then no further.
		if (getFocusItem() != null && hasConfiguration()) {
			return new FileHistoryInput(RepositoryNamespace.create(getRepository()), getFocusItem(), null, ContextNameUtil.getContextName(getRepository()), false);
		}
		return null;
	}
	@Override
	public String getBiggerInputDescription() {
		if (getFocusItem() != null) {
			return Messages.FileHistoryInput_1;
		}
		return Messages.FileHistoryInput_2;
	}
	@Override
	public AbstractHistoryViewInput getBiggerInput(IProgressMonitor monitor) throws TeamRepositoryException {
		// Keeps the namespace, name and repository but drops the item and tester and sets the flag
		// true; calling getBiggerInput again on that result reaches the branch below if the
		// namespace is a workspace.
		if (getFocusItem() != null && hasConfiguration()) {
			// widen from the focus item to the history of the whole namespace
			FileHistoryInput newInput = new FileHistoryInput(getContextComputer(),null,null, getWorkspaceName(monitor), getRepository(), true);
			return newInput;
		}
		// Reached only with no focus item, since the branch above already handles an item with the
		// flag set.
		if (hasConfiguration() && namespace instanceof WorkspaceNamespace) {
			WorkspaceNamespace wn = (WorkspaceNamespace)namespace;
			
	        SubMonitor progress = SubMonitor.convert(monitor, 100);
			// The progress is split 40 for the context, 40 for the component id and 20 for the
			// fetch; the connection's name is preferred over the context name when a connection
			// exists.
			IItemContext context = namespace.getContext(progress.newChild(40));
			IConnection connection = context.getConnection();
			String workspaceName = context.getName();
			if(connection != null)
				workspaceName = connection.getName();
			
			ItemId<IComponent> componentId = namespace.fetchComponentId(progress.newChild(40));
			// The component is fetched only for its name, which titles the baselines input.
			IComponent component = (IComponent)RepoFetcher.fetchCurrent(getRepository(), componentId, progress.newChild(20));
			BaselinesInWorkspaceHistoryInput input = new BaselinesInWorkspaceHistoryInput(wn, workspaceName,component.getName());
			return input;
		}
		// Returned when the flag is false, or with no item outside a workspace namespace, such as
		// the repository namespace.
		return null;
	}
}
