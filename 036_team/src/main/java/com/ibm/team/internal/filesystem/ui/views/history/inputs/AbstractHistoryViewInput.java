/*
 * Describes what a history view shows: an item namespace, an optional focus item and an optional
 * selection filter, with subclasses supplying the query, the display name, related inputs and
 * column flags. The two public constructors both funnel into the private one. When a wrapper is
 * given, its workspace becomes the namespace, which keeps the focus item and namespace consistent.
 * Callers get the result set from createQuery, a label from computeInputName, and the visible
 * columns from the getShow flags. At this level, equality and hashing use only the namespace and
 * focus item, so inputs differing only in selection filter compare equal.
 */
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

public abstract class AbstractHistoryViewInput {
	
	/**
	 * Shared with subclasses, which cast it to a narrower namespace type; getRepository and
	 * getNamespaceName both read it.
	 */
	protected ItemNamespace namespace;
	private IFilter selectionTester;
	/**
	 * Null when the input was built from a namespace alone; it is returned by getFocusItem and
	 * takes part in equals and hashCode.
	 */
	protected AbstractFileSystemItemWrapper itemId;
	
	public AbstractHistoryViewInput(ItemNamespace context, IFilter selectionTester) {
		this(context, null, selectionTester);
	}

	public AbstractHistoryViewInput(AbstractFileSystemItemWrapper itemId, IFilter selectionTester) {
		// The wrapper is dereferenced at once, so passing a null wrapper throws
		// NullPointerException before any field is set.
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
		// Delegates to the namespace, so a null namespace throws NullPointerException here.
		return namespace.getRepository();
	}
	
	/**
	 * Rebuilds the equivalent input for another namespace; the workspace-based subclasses return
	 * null when the namespace is not a WorkspaceNamespace.
	 */
	public abstract AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(ItemNamespace collaboratorPlace);
	
	/**
	 * Returns a wider input covering all states, or null when there is none; for example, the
	 * workspace baselines input widens to the repository-wide baselines input of the same
	 * component.
	 */
	public abstract AbstractHistoryViewInput getAllStatesInput();
	
	// [assert] return this input for getBiggerInput, may be null if no input of greater context is available.
	// [assert] if null, then also getBiggerInputDescription should return null to avoid presenting 
	// a meaningless button to the user
	public abstract String getBiggerInputDescription();
	public abstract AbstractHistoryViewInput getBiggerInput();
	
	public final IFilter getSelectionTester() {
		return selectionTester;
	}
	
	/**
	 * @return The item whose state the history view will attempt to bring to the 
	 * front if any item of that state is part of this query.
	 */
	public final AbstractFileSystemItemWrapper getFocusItem() {
		return itemId;
	}
	
	public abstract String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Resolves the namespace's item context with the given monitor and returns its name;
	 * subclasses pass a SubMonitor child so this lookup counts toward their own progress.
	 */
	protected String getNamespaceName(IProgressMonitor monitor) throws TeamRepositoryException {
		IItemContext context = getNamespace().getContext(monitor);
		return context.getName();
	}
	
	/**
	 * pageSize is only a hint: the repository baselines input ignores it, while the workspace
	 * configuration input passes it to its paged query.
	 */
	public abstract ISetWithListeners createQuery(final IOperationRunner runner, int pageSize);
	
	// field list properties
	public boolean getShowCommentColumn() { return true; }
	public boolean getShowCreatorColumn() { return true; }
	public boolean getShowDateModifiedColumn() { return true; }
	/**
	 * Columns from here on are off by default; a subclass turns one on by overriding its single
	 * flag.
	 */
	public boolean getShowMergeGraphColumn() { return false; }
	public boolean getShowBaselineDescriptionColumn() { return false; }
	public boolean getShowDateAddedColumn() { return false; }
	public boolean getShowAddedByColumn() { return false; }
	public boolean getShowVersionIdColumn() { return false; }
	public boolean getShowPlannedForColumn() { return true; }
	
	@Override
	public int hashCode() {
		// Combines the two fields with the usual multiplier 31, null counting as 0; with both
		// fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
		result = prime * result + ((namespace == null) ? 0 : namespace.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes rather than using instanceof, so two different subclasses with
		// the same namespace and item are never equal.
		if (getClass() != obj.getClass())
			return false;
		AbstractHistoryViewInput other = (AbstractHistoryViewInput) obj;
		// Two null focus items count as equal; otherwise the wrapper's own equals decides.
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
