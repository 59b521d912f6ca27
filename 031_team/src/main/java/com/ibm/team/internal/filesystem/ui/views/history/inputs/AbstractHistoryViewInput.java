package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IFilter;

/**
 * Represents the input to a History View.
 */
public abstract class AbstractHistoryViewInput {

	/**
	 * namespace is expected to be non-null, because getRepository() and getNamespaceName()
	 * dereference it.
	 */
	protected ItemNamespace namespace;
	private IFilter selectionTester;
	/**
	 * itemId is null for inputs that cover a whole namespace rather than a single item.
	 */
	protected AbstractFileSystemItemWrapper itemId;
	
	public AbstractHistoryViewInput(ItemNamespace context, IFilter selectionTester) {
		this(context, null, selectionTester);
	}
	
	public AbstractHistoryViewInput(AbstractFileSystemItemWrapper itemId, IFilter selectionTester) {
		// The namespace is taken from the item's workspace, so itemId must not be null here.
		this(itemId.getWorkspace(), itemId, selectionTester);
	}

	private AbstractHistoryViewInput(ItemNamespace context, AbstractFileSystemItemWrapper itemId, IFilter selectionTester) {
		this.namespace = context;
		this.itemId = itemId;
		this.selectionTester = selectionTester;
	}

	public final ItemNamespace getNamespace() {
		return namespace;
	}
	
	public final ITeamRepository getRepository() {
		return namespace.getRepository();
	}
	
	/**
	 * Returns an input that has the same workspace/repository as the namespace.
	 * (Used only for WorkspaceItemInputs, need to return null in other cases).
	 * @param namespace
	 * @return
	 */
	public abstract AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(ItemNamespace namespace);
	
	/**
	 * Returns a view input for all repositories in the system.
	 * 
	 * @return a view input, or null if not applicable.
	 */
	public abstract AbstractHistoryViewInput getAllStatesInput();

	
	/**
	 * Returns a description of a bigger input than this one.  The description
	 * depends on the type of this input.
	 * 
	 * @return
	 */
	public abstract String getBiggerInputDescription();

	/**
	 * Computes a bigger input for this history, if it is possible.
	 * @return an input more general than this one, or null if no more general input is available.
	 */
	public abstract AbstractHistoryViewInput getBiggerInput();

	public final IFilter getSelectionTester() {
		return selectionTester;
	}
	public final AbstractFileSystemItemWrapper getFocusItem() {
		return itemId;
	}
	
	public abstract String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException;
	
	protected String getNamespaceName(IProgressMonitor monitor) throws TeamRepositoryException {
		// Resolving the context may need the repository, which is why the monitor is passed.
		IItemContext context = getNamespace().getContext(monitor);
		return context.getName();
	}

	/**
	 * Creates the query that will populate the history view's table.
	 * @param runner
	 * @return
	 */
	public abstract ISetWithListeners createQuery(IOperationRunner runner, int maxResults);
			
	// Options to determine which columns will be shown for inputs of this type
	public boolean getShowCommentColumn() {return true;}
	public boolean getShowCreatorColumn() {return true;}
	public boolean getShowDateModifiedColumn() {return true;}
	/**
	 * MergesColumn reads this to decide its default visibility. The merge graph is off unless a
	 * subclass turns it on.
	 */
	public boolean getShowMergeGraphColumn() {return false;}
	public boolean getShowBaselineDescriptionColumn() {return false;}
	public boolean getShowDateAddedColumn() {return false;}
	public boolean getShowAddedByColumn() {return false;}
	public boolean getShowVersionIdColumn() {return false;}
	
	

	
	/**
	 * Combines only itemId and namespace, matching equals. The selection tester is ignored. Worked
	 * example: with hashes a and b, the result is 31*(31*1+a)+b.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
		result = prime * result
				+ ((namespace == null) ? 0 : namespace.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so two different subclasses with the same item and namespace are
		// never equal.
		if (getClass() != obj.getClass())
			return false;
		AbstractHistoryViewInput other = (AbstractHistoryViewInput) obj;
		if (itemId == null) {
			if (other.itemId != null)
				return false;
		} else if (!itemId.equals(other.itemId))
			return false;
		if (namespace == null) {
			if (other.namespace != null)
				return false;
		} else if (!namespace.equals(other.namespace))
			return false;
		return true;
	}


}
