package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.queries.HistoryViewQuery;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IFilter;

/**
 * Initialization data required to populate the history view
 */
public abstract class AbstractHistoryViewInput {

    protected ItemNamespace namespace;
    private IFilter selectionTester;
    protected AbstractFileSystemItemWrapper itemId;

    /**
     * Input with no focus item; only namespace and selection tester are set.
     */
    public AbstractHistoryViewInput(ItemNamespace context, IFilter selectionTester) {
        this(context,null, selectionTester);
    }

    public AbstractHistoryViewInput(AbstractFileSystemItemWrapper itemId, IFilter selectionTester) {
        // The namespace is taken from the wrapper's workspace, so the wrapper must be non-null.
        this(itemId.getWorkspace(), itemId, selectionTester);
    }

    private AbstractHistoryViewInput(ItemNamespace context, AbstractFileSystemItemWrapper itemId, IFilter selectionTester) {
        this.namespace = context;
        this.itemId = itemId;
        this.selectionTester= selectionTester;
    }
    /**
     * Returns the namespace in which to display history
     *
     * @return the namespace in which to display the history which may be <code>null</code> to indicate a namespace is not required for the history or cannot be
     *         computed
     */
    public final ItemNamespace getNamespace() {
        return namespace;
    }

    /**
     * @return the repository in which to display the history
     */
    public final ITeamRepository getRepository() {
        // Requires a non-null namespace even though getNamespace documents null as possible.
        return namespace.getRepository();
    }

    public abstract AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(ItemNamespace namespace);

    /**
     * Returns the history input that shows all object states in the input's repository
     *
     * return the history for all object states or <code>null</code> if there is no "all object states" history available for this input type
     * @see #getNamespace() .getRepository()
     */
    public abstract AbstractHistoryViewInput getAllStatesInput();
    
    public abstract String getBiggerInputDescription();
    
    public abstract AbstractHistoryViewInput getBiggerInput();

    /**
     * @return the selection tester, or <code>null</code> if there is none
     */
    public final IFilter getSelectionTester() {
        return selectionTester;
    }

    /**
     * @return the focus of the history view indicate the specific object selected to generate this request
     */
    public final AbstractFileSystemItemWrapper getFocusItem() {
        return itemId;
    }

    public abstract String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException;

    protected String getNamespaceName(IProgressMonitor monitor) throws TeamRepositoryException {
        // May contact the repository to resolve the namespace context.
        IItemContext context = getNamespace().getContext(monitor);
        return context.getName();
    }

    /**
     * Each call builds a new query over this input's repository, namespace and focus item, limited
     * to maxResults.
     */
    public ISetWithListeners createQuery(IOperationRunner runner, int maxResults) {
        HistoryViewQuery historyViewQuery = new HistoryViewQuery(getRepository(), getNamespace(), getFocusItem(), runner, maxResults);
        return historyViewQuery;
    }

    /**
     * Default column set: comment, creator and date modified are shown, the rest hidden;
     * subclasses override per input type.
     */
    public boolean getShowCommentColumn() {
        return true;
    }
    
    public boolean getShowCreatorColumn() {
        return true;
    }
    
    public boolean getShowDateModifiedColumn() {
        return true;
    }

    public boolean getShowMergeGraphColumn() {
        return false;
    }

    public boolean getShowBaselineDescriptionColumn() {
        return false;
    }

    public boolean getShowDateAddedColumn() {
        return false;
    }
    
    public boolean getShowAddedByColumn() {
        return false;
    }
    
    public boolean getShowVersionIdColumn() {
        return false;
    }
    
    /**
     * Uses only the focus item and namespace; the selection tester is ignored. With both null the
     * result is 31 * (31 * 1 + 0) + 0 = 961.
     */
    @Override
    public int hashCode() {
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
        // Exact class comparison, so inputs of different subclasses are never equal even with the
        // same item and namespace.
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
